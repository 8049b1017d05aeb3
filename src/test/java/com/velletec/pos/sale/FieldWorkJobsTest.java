/*
 * End-to-end tests of the field-work jobs: party creation and editing, customer and other visits,
 * trips with route tracking, the route map, order approval and ledger unblocking. Each test builds
 * its device state through FieldWork or SalesData, drives activities under Robolectric, and hands
 * results between screens with shadow receiveResult calls. Each test then checks three things: the
 * requests the server recorded, the server's own tables, and the local SQLite rows. The single
 * @After settles device work, stops whichever server the test assigned, and clears file roots.
 */
package com.velletec.pos.sale;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.velletec.pos.sale.activity.CreateNewParty;
import com.velletec.pos.sale.activity.AddSalesItemListActivity;
import com.velletec.pos.sale.activity.CheckOutSkipActivity;
import com.velletec.pos.sale.activity.HomeActivity;
import com.velletec.pos.sale.activity.LedgerListActivity;
import com.velletec.pos.sale.activity.LedgerLocationPickerActivity;
import com.velletec.pos.sale.activity.LedgerTransactionActivity;
import com.velletec.pos.sale.activity.OrderApprovalActivity;
import com.velletec.pos.sale.activity.OrderApprovalDetailsActivity;
import com.velletec.pos.sale.activity.OtherVisitActivity;
import com.velletec.pos.sale.activity.OtherVisitEntryActivity;
import com.velletec.pos.sale.activity.TripInOutActivity;
import com.velletec.pos.sale.activity.UserRouteMapActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.velletec.pos.sale.services.LocationTrackService;
import com.velletec.pos.sale.activity.SalesOrderActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The field-work jobs, each from its start screen on a registered, logged-in device. */
@RunWith(RobolectricTestRunner.class)
public class FieldWorkJobsTest {
    /**
     * Each test assigns this field; it stays null if a test fails before that point, which is why
     * stop checks for null.
     */
    private BackOfficeServer server;

    @After
    public void stop() {
        // Device work is settled before the server stops, so anything it waits on can still reach
        // the server.
        DeviceState.settle();
        if (server != null) server.stop();
        DeviceState.forgetFileRoots();
    }

    /** A new party with its shop location and a photo (multipart), then the same party edited. */
    @Test
    public void createAndEditParty() throws Exception {
        server = FieldWork.loggedIn("{\"gstTax\":1,\"LG\":0}", "{\"PC\":1,\"CI\":1}");
        FieldWork.gpsAt(9.9312, 76.2673);
        FieldWork.camera();

        CreateNewParty form = Robolectric.buildActivity(CreateNewParty.class).setup().get();
        Screens.type(form, R.id.edtParty, "Lakshmi Stores");
        Screens.type(form, R.id.edtAddress, "4 Temple Street");
        Screens.type(form, R.id.edtAddress2, "Aluva");
        Screens.type(form, R.id.edtMobile, "984700111");
        Screens.click(form, R.id.btnSave);
        // A nine-digit mobile number is refused with a toast, and the ten-digit number typed next
        // is the one sent.
        assertEquals("Please Valid Mobile No", ShadowToast.getTextOfLatestToast());
        Screens.type(form, R.id.edtMobile, "9847001112");

        // shop location: the picker opens on the GPS fix; Save hands it back
        Screens.click(form, R.id.btnLocation);
        // The picker is built from the for-result intent that the form started, and its result
        // intent is later passed back to the form as RESULT_OK under that same request.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        ActivityController<LedgerLocationPickerActivity> picker = Robolectric.buildActivity(LedgerLocationPickerActivity.class, pick).setup();
        DeviceState.idleUntil(() -> true);
        Screens.click(picker.get(), R.id.btnSave);
        assertTrue(picker.get().isFinishing());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());

        // photo from the camera
        Screens.click(form, R.id.btnImage);
        FieldWork.takePhoto(form);

        Screens.click(form, R.id.btnSave);
        DeviceState.idleUntil(form::isFinishing);
        // hasLocation "Yes" with latitude "9.9312" shows that the picker returned the GPS fix set
        // earlier. One file on the same request shows that the photo travelled as a multipart
        // part.
        Map<String, String> sent = server.received("Android_MPOS_CreateNewParty3").get(0);
        assertEquals("9847001112", sent.get("Mobile"));
        assertEquals("Yes", sent.get("hasLocation"));
        assertEquals("9.9312", sent.get("latitude"));
        assertEquals(1, server.received("Android_MPOS_CreateNewParty3").size());
        assertEquals(1, server.files("Android_MPOS_CreateNewParty3").size());
        // Exactly one local PartyMaster row exists for the new party. Its ID is kept as text and
        // is later parsed into the LID extra for the edit.
        List<Map<String, String>> party = FieldWork.rows("SELECT ID,Address2,Mob,latitude FROM PartyMaster WHERE Party='Lakshmi Stores'");
        assertEquals(1, party.size());
        String id = party.get(0).get("ID");
        assertEquals(sent.get("Mobile"), party.get(0).get("Mob"));
        // and is in the party list at once
        Screens.clickRow(Robolectric.buildActivity(LedgerListActivity.class).setup().get().findViewById(R.id.listView), R.id.tvAmt, "Lakshmi Stores", 0);

        // edit: the form opens with the stored party and sends it back under its id
        CreateNewParty edit = Robolectric.buildActivity(CreateNewParty.class, new Intent().putExtra("LID", Integer.parseInt(id))).setup().get();
        assertEquals("Aluva", ((EditText) edit.findViewById(R.id.edtAddress2)).getText().toString());
        Screens.type(edit, R.id.edtAddress2, "Kalamassery");
        Screens.click(edit, R.id.btnSave);
        DeviceState.idleUntil(edit::isFinishing);
        // The edit is the second request, and its UPID equals the local ID. The count of one local
        // row shows that the edit updated the row in place.
        assertEquals(id, server.received("Android_MPOS_CreateNewParty3").get(1).get("UPID"));
        assertEquals("Kalamassery", FieldWork.rows("SELECT Address2 FROM PartyMaster WHERE ID=?", id).get(0).get("Address2"));
        assertEquals(1, FieldWork.rows("SELECT ID FROM PartyMaster WHERE Party='Lakshmi Stores'").size());
        // a later ledger download brings the party back as edited
        RecyclerView masters = Robolectric.buildActivity(com.velletec.pos.sale.activity.SynchronisationMenuActivity.class).setup().get().findViewById(R.id.my_recycler_view);
        Screens.layout(masters);
        Screens.click(masters.findViewHolderForAdapterPosition(0).itemView);
        DeviceState.idleUntil(() -> "Download Completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Kalamassery", FieldWork.rows("SELECT Address2 FROM PartyMaster WHERE ID=?", id).get(0).get("Address2"));
    }

    /** The message of a shown dialog (androidx or framework AlertDialog). */
    static String message(android.app.Dialog d) {
        // Both AlertDialog flavours put their message in android.R.id.message, so one lookup
        // serves either. A missing dialog fails the assertion instead of raising a
        // NullPointerException.
        assertNotNull(d);
        TextView m = d.findViewById(android.R.id.message);
        return m.getText().toString();
    }

    /** A customer visit: check-in at a party, an order taken inside the visit, check-out; another party skipped. */
    @Test
    public void customerVisit() {
        // This test sets up through SalesData.device instead of FieldWork.loggedIn, then turns
        // VISIT on so that check-in is required before transactions.
        server = BackOfficeServer.start(0);
        SalesData.device(server.url(), "{\"SO\":1,\"ORC\":1,\"CSL\":0}");
        DeviceState.features("{\"VISIT\":1,\"trip\":0,\"salesOrder\":1,\"gstTax\":1,\"AR\":1}");
        FieldWork.gpsAt(9.9312, 76.2673);

        LedgerListActivity list = Robolectric.buildActivity(LedgerListActivity.class).setup().get();
        // Opening a party from the list finishes the list screen and starts the ledger screen with
        // the party's LID.
        Screens.clickRow(list.findViewById(R.id.listView), R.id.tvAmt, SalesData.PARTY_LOCAL_NAME, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(SalesData.PARTY_LOCAL, open.getIntExtra("LID", 0));
        assertTrue(list.isFinishing());
        LedgerTransactionActivity party = Robolectric.buildActivity(LedgerTransactionActivity.class, open).setup().get();
        RecyclerView tiles = party.findViewById(R.id.mRecyclerEntryView);

        // an order before check-in is refused
        Screens.clickRow(tiles, R.id.tvTitle, party.getString(R.string.txt_order), 0);
        // Before check-in the order tile shows a dialog and starts no activity.
        assertEquals("Please check in for transaction.", message(ShadowDialog.getLatestDialog()));
        assertEquals(null, shadowOf(party).getNextStartedActivity());

        Screens.click(party, R.id.btnVisitIN);
        // Check-in is complete once the stored visit id becomes positive. The request carries
        // Active "1" and the latitude of the fix.
        DeviceState.idleUntil(() -> MRApplication.dbUtils.getVisitId() > 0);
        int visit = MRApplication.dbUtils.getVisitId();
        Map<String, String> in = server.received("Android_MPOSLedgerVistRegister3").get(0);
        assertEquals("1", in.get("Active"));
        assertEquals(String.valueOf(SalesData.PARTY_LOCAL), in.get("LID"));
        assertEquals("9.9312", in.get("Latitude"));
        assertEquals(android.view.View.VISIBLE, party.findViewById(R.id.btnVisitManage).getVisibility());

        // the order tile now opens the order screen for this party; the order saved there belongs to the visit
        Screens.clickRow(tiles, R.id.tvTitle, party.getString(R.string.txt_order), 0);
        Intent order = shadowOf(party).getNextStartedActivity();
        assertEquals(SalesOrderActivity.class.getName(), order.getComponent().getClassName());
        ActivityController<SalesOrderActivity> orderScreen = Robolectric.buildActivity(SalesOrderActivity.class, order).setup();
        SalesScreens.pickItems(orderScreen, AddSalesItemListActivity.class, "Bath Soap", "4", "Rice 1kg", "6");
        SalesScreens.confirmSaveUpload(orderScreen.get(), false);
        // The order saved inside the visit stores that visit's id in SalesOrderMaster.VisitId, and
        // its VoucherAmount is kept for the check-out check.
        assertEquals(String.valueOf(visit), SalesData.one("SELECT VisitId FROM SalesOrderMaster"));
        double amount = SalesData.num("SELECT VoucherAmount FROM SalesOrderMaster");

        Screens.click(party, R.id.btnVisitManage);
        Intent out = shadowOf(party).getNextStartedActivityForResult().intent;
        assertEquals("CHECKOUT", out.getStringExtra("REQUEST"));
        CheckOutSkipActivity checkOut = Robolectric.buildActivity(CheckOutSkipActivity.class, out).setup().get();
        Screens.type(checkOut, R.id.etRemarks, "Order taken");
        Screens.click(checkOut, R.id.btnInOut);
        DeviceState.idleUntil(checkOut::isFinishing);
        Map<String, String> sent = server.received("Android_MPOSLedgerVistRegister3").get(1);
        // The check-out is the second visit request. It carries the visit id as UID, Active "0",
        // CheckStatus "1" and an order count of 1. OrderValue is parsed from text and compared
        // with a 0.001 tolerance.
        assertEquals(String.valueOf(visit), sent.get("UID"));
        assertEquals("0", sent.get("Active"));
        assertEquals("1", sent.get("CheckStatus"));
        assertEquals("1", sent.get("OrderCount"));
        assertEquals(amount, Double.parseDouble(sent.get("OrderValue")), 0.001);
        // After check-out the stored visit id returns to 0, and the typed remarks are saved on
        // that visit's VisitManagement row.
        assertEquals(0, MRApplication.dbUtils.getVisitId());
        assertEquals("Order taken", FieldWork.rows("SELECT Remarks FROM VisitManagement WHERE VisitId=?", String.valueOf(visit)).get(0).get("Remarks"));
        // Passing the check-out result back to the party screen sends it on to HomeActivity.
        shadowOf(party).receiveResult(out, Activity.RESULT_OK, shadowOf(checkOut).getResultIntent());
        assertEquals(HomeActivity.class.getName(), shadowOf(party).getNextStartedActivity().getComponent().getClassName());

        // skip another party: remarks are required
        LedgerListActivity again = Robolectric.buildActivity(LedgerListActivity.class).setup().get();
        // The skip path starts from the skip button of the other party's row. Empty remarks set an
        // error on the field and send nothing, so the request count stays at 2.
        Screens.clickRow(again.findViewById(R.id.listView), R.id.tvAmt, SalesData.PARTY_OTHER_NAME, R.id.btn_skip);
        Intent skip = shadowOf(again).getNextStartedActivityForResult().intent;
        CheckOutSkipActivity skipScreen = Robolectric.buildActivity(CheckOutSkipActivity.class, skip).setup().get();
        Screens.click(skipScreen, R.id.btnInOut);
        assertEquals("Please Enter Remarks", ((EditText) skipScreen.findViewById(R.id.etRemarks)).getError().toString());
        assertEquals(2, server.received("Android_MPOSLedgerVistRegister3").size());
        Screens.type(skipScreen, R.id.etRemarks, "Shop closed");
        Screens.click(skipScreen, R.id.btnInOut);
        DeviceState.idleUntil(skipScreen::isFinishing);
        Map<String, String> skipped = server.received("Android_MPOSLedgerVistRegister3").get(2);
        // A skip goes out as CheckStatus "0" for the skipped party and is stored locally with
        // CheckStatus 0 and Active 0.
        assertEquals("0", skipped.get("CheckStatus"));
        assertEquals(String.valueOf(SalesData.PARTY_OTHER), skipped.get("LID"));
        assertEquals(1, FieldWork.rows("SELECT 1 FROM VisitManagement WHERE LID=? AND CheckStatus=0 AND Active=0", String.valueOf(SalesData.PARTY_OTHER)).size());
    }

    /** An other (non-customer) visit from the category menu the server sends, with a photo. */
    @Test
    public void otherVisit() throws Exception {
        server = FieldWork.loggedIn("{\"VISIT\":0,\"trip\":0}", "{\"OV\":1}");
        // The first category row is copied into a new LinkedHashMap so that the seeded row stays
        // unchanged. Four fields are overwritten to make a second category with ServerID 2.
        Map<String, String> dealerMeet = new java.util.LinkedHashMap<>(server.table("AdditionalVisitCategoryMaster").get(0));
        dealerMeet.put("ServerID", "2");
        dealerMeet.put("MenuOrder", "2");
        dealerMeet.put("VisitCategoryName", "Dealer Meet");
        dealerMeet.put("FilterCode", "DM");
        server.table("AdditionalVisitCategoryMaster").add(dealerMeet);
        FieldWork.gpsAt(10.1076, 76.3516);
        FieldWork.camera();

        OtherVisitActivity menu = Robolectric.buildActivity(OtherVisitActivity.class).setup().get();
        // The test waits first for both categories to reach the local table, then for the menu
        // adapter to show both.
        DeviceState.idleUntil(() -> FieldWork.rows("SELECT 1 FROM AdditionalVisitCategoryMaster").size() == 2);
        DeviceState.idleUntil(() -> ((RecyclerView) menu.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount() == 2);
        Screens.clickRow(menu.findViewById(R.id.mRecyclerView), R.id.txtMenuName, "Market Survey", 0);
        Intent open = shadowOf(menu).getNextStartedActivity();
        // Picking "Market Survey" opens the entry screen with MENUID 1.
        assertEquals(1, open.getIntExtra("MENUID", 0));

        OtherVisitEntryActivity entry = Robolectric.buildActivity(OtherVisitEntryActivity.class, open).setup().get();
        Screens.click(entry, R.id.btnSave);
        // Saving without a customer name gives a toast and sends nothing.
        assertEquals("Enter Customer Name", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("Android_MPOSLedgerVistRegister3").isEmpty());
        Screens.type(entry, R.id.etCustomerName, "Green Valley Residents");
        Screens.type(entry, R.id.etPlace, "Aluva");
        Screens.type(entry, R.id.etCountry, "India");
        Screens.type(entry, R.id.etState, "Kerala");
        Screens.type(entry, R.id.etContatctPerson, "Mini");
        Screens.type(entry, R.id.etRemarks, "Survey of 40 homes");
        Screens.click(entry, R.id.btnImage);
        FieldWork.takePhoto(entry);
        Screens.click(entry, R.id.btnSave);
        DeviceState.idleUntil(entry::isFinishing);

        Map<String, String> sent = server.received("Android_MPOSLedgerVistRegister3").get(0);
        // PurposeOfVisit carries the code "MS", not the category name. The place, country and
        // state fields go out as City, Country and State, and the photo arrives as one file.
        assertEquals("MS", sent.get("PurposeOfVisit"));
        assertEquals("Aluva", sent.get("City"));
        assertEquals("India", sent.get("Country"));
        assertEquals("Kerala", sent.get("State"));
        assertEquals("10.1076", sent.get("Latitude"));
        assertEquals(1, server.files("Android_MPOSLedgerVistRegister3").size());
        List<Map<String, String>> visit = FieldWork.rows("SELECT LedgerName,PurposeOfVisit,Active,Remarks FROM VisitManagement");
        assertEquals(1, visit.size());
        assertEquals("Green Valley Residents", visit.get(0).get("LedgerName"));
        assertEquals("Survey of 40 homes", visit.get(0).get("Remarks"));
    }

    /** A trip is started, its route is recorded by LocationTrackService, and on finish the points are uploaded. */
    @Test
    public void tripStartAndFinish() {
        server = FieldWork.loggedIn("{\"trip\":1}", "{\"TFM\":1}");
        FieldWork.gpsAt(9.9312, 76.2673);

        TripInOutActivity start = Robolectric.buildActivity(TripInOutActivity.class).setup().get();
        Screens.click(start, R.id.btn_in_out);
        // An empty starting km is refused with a toast before anything is sent.
        assertEquals("Please Enter Starting Km", ShadowToast.getTextOfLatestToast());
        Screens.type(start, R.id.et_starting_km, "1200");
        Screens.click(start, R.id.btn_in_out);
        DeviceState.idleUntil(start::isFinishing);
        // Starting the trip stores a positive active trip id, sends startKm "1200", and starts
        // LocationTrackService.
        int trip = MRApplication.dbUtils.getActiveTripId();
        assertTrue(trip > 0);
        assertEquals("1200", server.received("Android_MPOSTripManagement4").get(0).get("startKm"));
        Intent service = FieldWork.startedService(LocationTrackService.class);
        assertNotNull(service);

        // the service records the route while the trip runs
        org.robolectric.android.controller.ServiceController<LocationTrackService> tracker = Robolectric.buildService(LocationTrackService.class, service).create();
        // The clock is moved on two minutes before each fix, so every fix is newer than the last.
        // The test waits for at least 3 unsent (Status=0) points for this trip, and then requires
        // exactly 3 rows in the whole table.
        double[][] route = {{9.9400, 76.2700}, {9.9600, 76.2800}, {9.9900, 76.2950}};
        for (double[] p : route) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(2));
            FieldWork.gpsAt(p[0], p[1]);
        }
        DeviceState.idleUntil(() -> FieldWork.rows("SELECT 1 FROM LocationTrackingMaster WHERE Status=0 AND TripId=?", String.valueOf(trip)).size() >= 3);
        assertEquals(3, FieldWork.rows("SELECT 1 FROM LocationTrackingMaster").size());

        TripInOutActivity finish = Robolectric.buildActivity(TripInOutActivity.class).setup().get();
        Screens.type(finish, R.id.et_ending_km, "1150");
        Screens.click(finish, R.id.btn_in_out);
        // An ending km of 1150 is below the starting 1200 and is refused. 1265 is accepted.
        assertEquals("Ending Km should be more than Start Km", ShadowToast.getTextOfLatestToast());
        Screens.type(finish, R.id.et_ending_km, "1265");
        Screens.click(finish, R.id.btn_in_out);
        // Finishing the trip marks all 3 points Status=1 and clears the active trip id. The second
        // trip request carries endKm and the trip id as UID. The third uploaded point is the
        // 9.9900 fix, sent as "9.99".
        DeviceState.idleUntil(() -> FieldWork.rows("SELECT 1 FROM LocationTrackingMaster WHERE Status=1").size() == 3);
        assertEquals(0, MRApplication.dbUtils.getActiveTripId());
        assertEquals("1265", server.received("Android_MPOSTripManagement4").get(1).get("endKm"));
        assertEquals(String.valueOf(trip), server.received("Android_MPOSTripManagement4").get(1).get("UID"));
        assertEquals(3, server.uploads("LocationTrackingMaster").size());
        assertEquals("9.99", server.uploads("LocationTrackingMaster").get(2).get("latitude"));
        tracker.destroy();
    }

    /** Two trips of today, as TripInOutActivity and LocationTrackService leave them. */
    private static void tripsOfToday() {
        // Builds two trips. Trip 501 runs from 08:00 to 08:50 with Active 0 and 2 points. Trip 502
        // starts at 09:00 with an empty endTime, Active 1 and 3 points. The hour is built as "0"
        // plus 8+t, which holds only while 8+t is a single digit. Every point is stored with
        // Status 1.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        double[][][] points = {{{9.93, 76.26}, {9.95, 76.27}}, {{10.01, 76.30}, {10.02, 76.31}, {10.05, 76.33}}};
        for (int t = 0; t < 2; t++) {
            android.content.ContentValues trip = new android.content.ContentValues();
            trip.put("TripId", 501 + t);
            trip.put("userId", 7);
            trip.put("godown", "Main Location");
            trip.put("startKm", 100 * (t + 1));
            trip.put("startTime", today + " 0" + (8 + t) + ":00:00");
            trip.put("endTime", t == 0 ? today + " 08:50:00" : "");
            trip.put("Active", t);
            MRApplication.db.insert("TripManagement", null, trip);
            for (double[] p : points[t]) {
                android.content.ContentValues row = new android.content.ContentValues();
                row.put("TripId", 501 + t);
                row.put("TrackTime", today);
                row.put("latitude", p[0]);
                row.put("longitude", p[1]);
                row.put("Status", 1);
                MRApplication.db.insert("LocationTrackingMaster", null, row);
            }
        }
    }

    /** The route map shows today's newest trip; picking the other trip shows its route. */
    @Test
    public void routeMapOfTrip() {
        server = FieldWork.loggedIn("{\"trip\":1}", "{}");
        tripsOfToday();
        UserRouteMapActivity screen = Robolectric.buildActivity(UserRouteMapActivity.class).setup().get();
        // A one-element array holds the map, because the callback lambda cannot assign a local
        // variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The newest trip today is 502. Its 3 points give 3 markers, the camera targets its last
        // point at 10.05, and with its empty endTime the label ends in " - NA".
        DeviceState.idleUntil(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        assertEquals(3, map[0].getMarkers().size());
        assertEquals(10.05, map[0].getCameraTarget().latitude, 1e-9);
        assertTrue(((TextView) screen.findViewById(R.id.tvTrip)).getText().toString().endsWith(" - NA"));

        Screens.click(screen, R.id.tvTrip);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The trip picker is started with FILTER "TRIP". Returning ID 501 redraws the map with
        // that trip's 2 points, the camera targets its last point at 9.95, and the label shows the
        // returned NAME.
        assertEquals("TRIP", pick.getStringExtra("FILTER"));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("FILTER", "TRIP").putExtra("ID", 501).putExtra("NAME", "morning trip"));
        assertEquals(2, map[0].getMarkers().size());
        assertEquals(9.95, map[0].getCameraTarget().latitude, 1e-9);
        assertEquals("morning trip", ((TextView) screen.findViewById(R.id.tvTrip)).getText().toString());
    }

    private static Map<String, String> row(String... kv) {
        // The arguments are alternating keys and values. An odd count throws
        // ArrayIndexOutOfBoundsException when the last key has no value.
        Map<String, String> m = new java.util.LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Today's orders waiting for approval are listed; one is opened and approved, a reject is called off. */
    @Test
    public void orderApproval() {
        server = FieldWork.loggedIn("{}", "{\"OA\":1}");
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // Two orders dated today are added, but only 9001 gets details. Its items come to 1200 +
        // 1000 = 2200 and its ledger lines to 110 + 50 = 160, which matches its Amount of 2360.00.
        server.table("OrderApprovalMaster").add(row("ServerId", "9001", "CompanyId", "1", "OrderNo", "SO/101", "VchDate", today, "Party", "Anand Stores",
                "Address", "Kochi", "Address2", "", "Address3", "", "Amount", "2360.00", "TImportStatus", "No", "ApprovedBy", "", "ApprovedOn", "", "Godown", "Main Location"));
        server.table("OrderApprovalMaster").add(row("ServerId", "9002", "CompanyId", "1", "OrderNo", "SO/102", "VchDate", today, "Party", "Bharat Wholesale",
                "Address", "Aluva", "Address2", "", "Address3", "", "Amount", "540.00", "TImportStatus", "No", "ApprovedBy", "", "ApprovedOn", "", "Godown", "Main Location"));
        server.table("OrderApprovalDetails").add(row("ServerId", "1", "MasterId", "9001", "ItemId", "1", "ItemName", "Tea 250g", "Qty", "10", "Unit", "Nos", "Rate", "120", "Total", "1200"));
        server.table("OrderApprovalDetails").add(row("ServerId", "2", "MasterId", "9001", "ItemId", "2", "ItemName", "Coffee 200g", "Qty", "5", "Unit", "Nos", "Rate", "200", "Total", "1000"));
        server.table("OrderApprovalLedgerDetails").add(row("ServerId", "1", "MasterId", "9001", "Ledger", "GST 5%", "Amount", "110"));
        server.table("OrderApprovalLedgerDetails").add(row("ServerId", "2", "MasterId", "9001", "Ledger", "Freight", "Amount", "50"));

        OrderApprovalActivity list = Robolectric.buildActivity(OrderApprovalActivity.class).setup().get();
        RecyclerView orders = list.findViewById(R.id.listView);
        DeviceState.idleUntil(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 2);
        Screens.clickRow(orders, R.id.tvVoucherNo, "SO/101", 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        // Opening SO/101 passes its ServerId 9001 as SERVERID.
        assertEquals(9001, open.getIntExtra("SERVERID", 0));

        OrderApprovalDetailsActivity details = Robolectric.buildActivity(OrderApprovalDetailsActivity.class, open).setup().get();
        DeviceState.idleUntil(() -> ((TextView) details.findViewById(R.id.tvItems)).getText().toString().equals("Items :2"));
        // The details screen shows 2 items and one child view per ledger line, so llTaxField has 2
        // children.
        assertEquals(2, ((android.widget.LinearLayout) details.findViewById(R.id.llTaxField)).getChildCount());
        assertEquals("2360.00", ((TextView) details.findViewById(R.id.tvTotAmt)).getText().toString());

        // a reject asked for and called off sends nothing
        Screens.click(details, R.id.btnReject);
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Reject Order: SO/101?", shadowOf(confirm).getMessage().toString());
        // Pressing the negative button of the reject confirmation sends nothing.
        Screens.click(confirm.getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
        assertTrue(server.received("Android_MPOS_CreateOrderApproval").isEmpty());

        Screens.click(details, R.id.btnAccept);
        // Accepting hides the accept button and sends ApproveMsg "Yes". Only order 9001 is marked
        // imported on the server; 9002 stays "No". The local row for 9001 is updated to match.
        DeviceState.idleUntil(() -> details.findViewById(R.id.btnAccept).getVisibility() == android.view.View.GONE);
        assertEquals("Yes", server.received("Android_MPOS_CreateOrderApproval").get(0).get("ApproveMsg"));
        assertEquals("Yes", server.table("OrderApprovalMaster").get(0).get("TImportStatus"));
        assertEquals("No", server.table("OrderApprovalMaster").get(1).get("TImportStatus"));
        assertEquals("Yes", FieldWork.rows("SELECT TImportStatus FROM OrderApprovalMaster WHERE ServerId=9001").get(0).get("TImportStatus"));
    }

    /** An order for a party over its limit of unpaid bills is blocked; an unblocking request is sent, and once approved the order opens. */
    @Test
    public void ledgerUnblockingRequest() {
        server = FieldWork.loggedIn("{\"VISIT\":0,\"salesOrder\":1}", "{\"SO\":1}");
        // The three blocking settings are switched on and then reloaded, since settings are read
        // by loadSettings. Party 2 gets CrNoOfBills=2 and exactly two bills with negative
        // balances.
        MRApplication.db.execSQL("UPDATE CommonSettings SET BillBlocking='Yes',BillBlockInOrder='Yes',OverDueNoOfBillsBlocking='Yes'");
        MRApplication.dbUtils.loadSettings();
        MRApplication.db.execSQL("UPDATE PartyMaster SET CrNoOfBills=2 WHERE ID=2");
        for (String[] bill : new String[][]{{"INV-11", "-1500"}, {"INV-12", "-700"}}) {
            android.content.ContentValues b = new android.content.ContentValues();
            b.put("CompanyId", 1);
            b.put("PartyId", 2);
            b.put("BName", bill[0]);
            b.put("BDate", "2026-10-01");
            b.put("BillBalance", bill[1]);
            MRApplication.db.insert("BillWiseDetails", null, b);
        }

        LedgerTransactionActivity party = Robolectric.buildActivity(LedgerTransactionActivity.class,
                new Intent().putExtra("LID", 2).putExtra("LNAME", "Anand Stores")).setup().get();
        // visits off: no check-in is offered
        assertFalse(party.findViewById(R.id.btnVisitIN).isShown());
        RecyclerView tiles = party.findViewById(R.id.mRecyclerEntryView);
        Screens.clickRow(tiles, R.id.tvTitle, party.getString(R.string.txt_order), 0);
        // The blocked dialog names the party and offers "Request" as its negative button. Pressing
        // it sends RequestId "0", stores a positive local request id, and starts no activity.
        android.app.AlertDialog blocked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Overdue Bill exists for Anand Stores", shadowOf(blocked).getMessage().toString());
        assertEquals("Request", blocked.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Screens.click(blocked.getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
        DeviceState.idleUntil(() -> MRApplication.dbUtils.getUnblockingRequestId(2) > 0);
        assertEquals("0", server.received("Android_MPOS_CreateLedgerUnblockingRequest").get(0).get("RequestId"));
        assertEquals(null, shadowOf(party).getNextStartedActivity());

        // the back office approves the request; Refresh brings the approval and opens the order
        Map<String, String> request = server.table("LedgerUnblockingRequest").get(0);
        assertEquals("2", request.get("LID"));
        request.put("RequestStatus", "1");
        Screens.clickRow(tiles, R.id.tvTitle, party.getString(R.string.txt_order), 0);
        android.app.AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // With a pending request stored, the dialog offers "Refresh" instead. That sends the
        // server's ServerId as RequestId and, once approval is stored, opens the order screen. The
        // single local row shows that refreshing updates the request instead of adding another.
        assertEquals("Refresh", again.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Screens.click(again.getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
        DeviceState.idleUntil(() -> MRApplication.dbUtils.isUnblockingApproved(2));
        assertEquals(request.get("ServerId"), server.received("Android_MPOS_CreateLedgerUnblockingRequest").get(1).get("RequestId"));
        Intent order = shadowOf(party).getNextStartedActivity();
        assertEquals(SalesOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1, FieldWork.rows("SELECT 1 FROM LedgerUnblockingRequest").size());
    }

    /** With both GPS and network location on, a fix from each records one route point, not two. */
    @Test
    public void tripRouteTakesOnePointPerFixWithBothProvidersOn() {
        server = FieldWork.loggedIn("{\"trip\":1}", "{}");
        // tripsOfToday leaves trip 502 active, and all of its seeded points have Status 1. The
        // Status=0 count below therefore includes only points that the tracker records during this
        // test.
        tripsOfToday();
        FieldWork.gpsAt(10.05, 76.33);
        android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        org.robolectric.android.controller.ServiceController<LocationTrackService> tracker = Robolectric.buildService(LocationTrackService.class).create();

        // After two minutes a GPS fix and a nearby network fix arrive together. The test requires
        // exactly one new unsent point for trip 502.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(2));
        FieldWork.gpsAt(10.07, 76.34);
        android.location.Location net = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        net.setLatitude(10.0702);
        net.setLongitude(76.3405);
        net.setAccuracy(40);
        net.setTime(System.currentTimeMillis());
        net.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(net);
        DeviceState.idle();
        assertEquals(1, FieldWork.rows("SELECT 1 FROM LocationTrackingMaster WHERE Status=0 AND TripId=502").size());
        tracker.destroy();
    }
}
