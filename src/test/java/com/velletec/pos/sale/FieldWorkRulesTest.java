/*
 * Robolectric tests that drive the field-work screens (party form, party list, location picker,
 * trip and visit screens) against a local BackOfficeServer. Each test starts a logged-in session
 * through FieldWork.loggedIn with two JSON flag strings, seeds rows into MRApplication.db where
 * needed, builds activities with Robolectric and works them through Screens. It then checks
 * toasts, dialogs, result intents, local rows and the parameter maps the server recorded per
 * endpoint name. The server field and the static MRApplication and DeviceState are the only state
 * the tests share, and stop resets them after each one.
 */
package com.velletec.pos.sale;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;


import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.velletec.pos.sale.activity.CheckOutSkipActivity;
import com.velletec.pos.sale.activity.CreateNewParty;
import com.velletec.pos.sale.activity.LedgerListActivity;
import com.velletec.pos.sale.activity.LedgerLocationPickerActivity;
import com.velletec.pos.sale.activity.LedgerParentActivity;
import com.velletec.pos.sale.activity.LedgerTransactionActivity;
import com.velletec.pos.sale.activity.OtherVisitActivity;
import com.velletec.pos.sale.activity.OtherVisitEntryActivity;
import com.velletec.pos.sale.activity.TripInOutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the field-work jobs rest on: party group and list place, the location picker, trip gates. */
@RunWith(RobolectricTestRunner.class)
public class FieldWorkRulesTest {
    /**
     * Every test assigns this on its first line, so stop can shut down the server that test used.
     */
    private BackOfficeServer server;

    @After
    public void stop() {
        // Device work is settled while the server still runs, and only then is the server stopped.
        // The null check lets this run after a test that threw before assigning server.
        DeviceState.settle();
        if (server != null) server.stop();
        DeviceState.forgetFileRoots();
    }

    /** With ledger groups on, the group comes from LedgerParentActivity ("All" goes out as Sundry Debtors); the list place is not offered. */
    @Test
    public void partyGroupAndListPlace() {
        // The two JSON strings switch flags for the session; the returned server records every
        // request the app sends.
        server = FieldWork.loggedIn("{\"LG\":1}", "{\"PC\":1}");
        CreateNewParty form = Robolectric.buildActivity(CreateNewParty.class).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.ledgerGroupField).getVisibility());

        Screens.click(form, R.id.etLedgerGroup);
        // The form started the group picker for a result; the same intent is kept so receiveResult
        // can answer it below.
        Intent pickGroup = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(LedgerParentActivity.class.getName(), pickGroup.getComponent().getClassName());
        LedgerParentActivity groups = Robolectric.buildActivity(LedgerParentActivity.class, pickGroup).setup().get();
        ListView list = groups.findViewById(R.id.listView);
        // Three group rows are listed, "All" among them.
        assertEquals(3, list.getAdapter().getCount());
        Screens.clickRow(list, "All");
        // The picker hands back the display name "All". The form turns it into "Sundry Debtors"
        // only when it sends, as the Parent assertion below shows.
        assertEquals("All", shadowOf(groups).getResultIntent().getStringExtra("NAME"));
        // Delivers the picker's result to the form as if the picker had finished with RESULT_OK.
        shadowOf(form).receiveResult(pickGroup, Activity.RESULT_OK, shadowOf(groups).getResultIntent());

        // the code does not offer the list place
        assertFalse(form.findViewById(R.id.btnOrderNo).isShown());
        Screens.type(form, R.id.edtParty, "Metro Mart");
        Screens.type(form, R.id.edtAddress, "MG Road");
        Screens.type(form, R.id.edtMobile, "9847002223");
        Screens.click(form, R.id.btnSave);
        // Saving ends with the form finishing, so waiting for that means the create request has
        // been sent.
        DeviceState.idleUntil(form::isFinishing);
        // received returns the parameter maps recorded for that endpoint in call order; index 0 is
        // the first create call.
        Map<String, String> sent = server.received("Android_MPOS_CreateNewParty3").get(0);
        assertEquals("Sundry Debtors", sent.get("Parent"));
        // No list place was offered, so OrderNo goes out as "0". No location was picked, so
        // hasLocation is "No".
        assertEquals("0", sent.get("OrderNo"));
        assertEquals("No", sent.get("hasLocation"));
    }

    /** With ledger groups on, the party list keeps to the chosen group, also one whose name holds an apostrophe. */
    @Test
    public void partyListOfAGroupWithAnApostrophe() {
        server = FieldWork.loggedIn("{\"LG\":1}", "{}");
        // Bound as a parameter so the apostrophe in the group name needs no escaping here.
        MRApplication.db.execSQL("UPDATE PartyMaster SET parent=? WHERE Party=?", new Object[]{"Dealer's Group", "Anand Stores"});
        // Stores the group the list should keep to.
        MRApplication.dbUtils.saveAppSetting("LedgerGroupName", "Dealer's Group");
        LedgerListActivity list = Robolectric.buildActivity(LedgerListActivity.class).setup().get();
        Screens.clickRow(list.findViewById(R.id.listView), R.id.tvAmt, "Anand Stores", 0);
        // Exactly one row means the list was filtered by the apostrophe group and holds only Anand
        // Stores.
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) list.findViewById(R.id.listView)).getAdapter().getItemCount());
    }

    /** The picker without a GPS fix returns nothing until a point is long-pressed; the view mode shows a fixed shop marker. */
    @Test
    public void locationPicker() {
        server = FieldWork.loggedIn("{}", "{}");
        // FROM=PICK opens the picker in choosing mode.
        LedgerLocationPickerActivity pick = Robolectric.buildActivity(LedgerLocationPickerActivity.class,
                new Intent().putExtra("FROM", "PICK")).setup().get();
        // A one-element array lets the callback store the map, since a lambda may only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) pick.getSupportFragmentManager().findFragmentById(R.id.ledger_map)).getMapAsync(m -> map[0] = m);
        // getMapAsync answers on a later looper turn, so the map is waited for.
        DeviceState.idleUntil(() -> map[0] != null);
        // No gpsAt call was made in this test, so the picker reports a lost location.
        assertEquals("Location Lost", ShadowToast.getTextOfLatestToast());
        Screens.click(pick, R.id.btnSave);
        // Saving before any point is chosen is refused with a toast, and the activity stays open.
        assertEquals("No Location Found", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());
        // Two long presses leave one marker: the second press moves the choice instead of adding a
        // marker.
        map[0].longClick(new LatLng(9.95, 76.28));
        map[0].longClick(new LatLng(9.96, 76.29));
        assertEquals(1, map[0].getMarkers().size());
        // The saved latitude comes from where the marker ends up. Dragging it from 9.96 to 9.97
        // makes the result 9.97, not a long-pressed point.
        map[0].dragMarker(map[0].getMarkers().get(0), new LatLng(9.97, 76.30));
        Screens.click(pick, R.id.btnSave);
        // The 1e-9 tolerance compares doubles; the default 0 would fail the check if the extra
        // were absent.
        assertEquals(9.97, shadowOf(pick).getResultIntent().getDoubleExtra("LATITUDE", 0), 1e-9);

        // VIEW mode is given the shop name and its stored coordinates.
        LedgerLocationPickerActivity view = Robolectric.buildActivity(LedgerLocationPickerActivity.class, new Intent()
                .putExtra("FROM", "VIEW").putExtra("SHOP", "Anand Stores").putExtra("LATITUDE", 9.93).putExtra("LONGITUDE", 76.26)).setup().get();
        GoogleMap[] shop = new GoogleMap[1];
        ((SupportMapFragment) view.getSupportFragmentManager().findFragmentById(R.id.ledger_map)).getMapAsync(m -> shop[0] = m);
        // The shop marker is added after the map is ready, so the wait covers both the map and its
        // marker.
        DeviceState.idleUntil(() -> shop[0] != null && !shop[0].getMarkers().isEmpty());
        // In view mode Save is hidden, and the marker carries the shop name and cannot be dragged.
        assertFalse(view.findViewById(R.id.btnSave).isShown());
        assertEquals("Anand Stores", shop[0].getMarkers().get(0).getTitle());
        assertFalse(shop[0].getMarkers().get(0).isDraggable());
    }

    /** With trips on, neither a check-in nor a skip starts before a trip does. */
    @Test
    public void visitsWaitForTrip() {
        server = FieldWork.loggedIn("{\"VISIT\":1,\"trip\":1}", "{}");
        // A GPS fix is set, so the refusals below come from the missing trip and not from
        // location.
        FieldWork.gpsAt(9.93, 76.26);
        LedgerTransactionActivity party = Robolectric.buildActivity(LedgerTransactionActivity.class,
                new Intent().putExtra("LID", 2).putExtra("LNAME", "Anand Stores")).setup().get();
        Screens.click(party, R.id.btnVisitIN);
        assertEquals("Please Trip Start", ShadowToast.getTextOfLatestToast());
        // The refused check-in leaves the button enabled for a later try.
        assertTrue(party.findViewById(R.id.btnVisitIN).isEnabled());

        LedgerListActivity list = Robolectric.buildActivity(LedgerListActivity.class).setup().get();
        // Taps the skip button inside the Bharat Wholesale row of the party list.
        Screens.clickRow(list.findViewById(R.id.listView), R.id.tvAmt, "Bharat Wholesale", R.id.btn_skip);
        assertEquals("Please Trip Start", ShadowToast.getTextOfLatestToast());
        // No activity was started for a result, so the skip screen never opened.
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        // Neither refusal reached the server's visit register endpoint.
        assertTrue(server.received("Android_MPOSLedgerVistRegister3").isEmpty());
    }

    /** A trip is not closed while vouchers wait to be uploaded. */
    @Test
    public void tripEndWaitsForPendingVouchers() {
        server = FieldWork.loggedIn("{\"trip\":1}", "{\"TFM\":1}");
        FieldWork.gpsAt(9.93, 76.26);
        // An active trip 640 that started at 500 km is seeded locally.
        ContentValues trip = new ContentValues();
        trip.put("TripId", 640);
        trip.put("startKm", 500);
        trip.put("startTime", "2026-12-17 08:00:00");
        trip.put("Active", 1);
        MRApplication.db.insert("TripManagement", null, trip);
        // A sales order with Status 0 is the voucher left waiting for upload.
        ContentValues order = new ContentValues();
        order.put("VoucherNo", "SO-7");
        order.put("PartyID", 2);
        order.put("VoucherAmount", 300);
        order.put("CompanyId", 1);
        order.put("UserID", 7);
        order.put("Status", 0);
        MRApplication.db.insert("SalesOrderMaster", null, order);

        TripInOutActivity end = Robolectric.buildActivity(TripInOutActivity.class).setup().get();
        // The start km is read from the active trip; stripping ".00" accepts both "500" and
        // "500.00".
        assertEquals("500", ((EditText) end.findViewById(R.id.et_starting_km)).getText().toString().replace(".00", ""));
        Screens.type(end, R.id.et_ending_km, "560");
        Screens.click(end, R.id.btn_in_out);
        // The pending voucher stops the trip end with an alert dialog.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Transaction pending to server."));
        // No trip request was sent, and trip 640 is still the active one.
        assertTrue(server.received("Android_MPOSTripManagement4").isEmpty());
        assertEquals(640, MRApplication.dbUtils.getActiveTripId());
    }

    /** With photos required, a trip does not start without one, and the odometer and check-in photos go up as multipart. */
    @Test
    public void tripAndCheckInPhotosAreUploaded() throws Exception {
        server = FieldWork.loggedIn("{\"VISIT\":1,\"trip\":1}", "{\"TOI\":1,\"VII\":1}");
        FieldWork.gpsAt(9.93, 76.26);
        // Prepares the camera so takePhoto can hand a photo back to the screens below.
        FieldWork.camera();
        TripInOutActivity start = Robolectric.buildActivity(TripInOutActivity.class).setup().get();
        Screens.type(start, R.id.et_starting_km, "880");
        Screens.click(start, R.id.btn_in_out);
        // With photos required, the first start without an image is refused and nothing is sent.
        assertEquals("Please take an image for trip start", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("Android_MPOSTripManagement4").isEmpty());
        Screens.click(start, R.id.btn_image);
        // Delivers a captured photo to the trip screen before Start is tapped again.
        FieldWork.takePhoto(start);
        Screens.click(start, R.id.btn_in_out);
        DeviceState.idleUntil(start::isFinishing);
        // files returns the uploaded files per endpoint. One file means the odometer photo went up
        // with the multipart start request.
        assertEquals(1, server.files("Android_MPOSTripManagement4").size());
        assertEquals("880", server.received("Android_MPOSTripManagement4").get(0).get("startKm"));
        assertTrue(MRApplication.dbUtils.getActiveTripId() > 0);

        LedgerTransactionActivity party = Robolectric.buildActivity(LedgerTransactionActivity.class,
                new Intent().putExtra("LID", 3).putExtra("LNAME", "Bharat Wholesale")).setup().get();
        // Check-in opens the camera, and the visit is only saved after the photo arrives, so the
        // test waits for a visit id.
        Screens.click(party, R.id.btnVisitIN);
        FieldWork.takePhoto(party);
        DeviceState.idleUntil(() -> MRApplication.dbUtils.getVisitId() > 0);
        assertEquals(1, server.files("Android_MPOSLedgerVistRegister3").size());
        Map<String, String> in = server.received("Android_MPOSLedgerVistRegister3").get(0);
        assertEquals("3", in.get("LID"));
        // The check-in carries the id of the trip started just above.
        assertEquals(String.valueOf(MRApplication.dbUtils.getActiveTripId()), in.get("TripId"));
        // After check-in the manage button becomes visible.
        assertEquals(View.VISIBLE, party.findViewById(R.id.btnVisitManage).getVisibility());
    }

    /** A category marked "by visit" is a check-in first (name only) and a check-out with the details after; the screen reopens in between. */
    @Test
    public void otherVisitByVisitMarking() {
        server = FieldWork.loggedIn("{\"VISIT\":0}", "{\"OV\":1}");
        // server.table rows are editable maps. The first category is marked "by visit" with a
        // mandatory address before the menu screen syncs it.
        server.table("AdditionalVisitCategoryMaster").get(0).put("ByVisitMark", "Yes");
        server.table("AdditionalVisitCategoryMaster").get(0).put("AddressMandatory", "Yes");
        FieldWork.gpsAt(10.10, 76.35);
        OtherVisitActivity menu = Robolectric.buildActivity(OtherVisitActivity.class).setup().get();
        // The menu screen loads categories into the local table; the wait ends once the marked
        // category has arrived.
        DeviceState.idleUntil(() -> FieldWork.rows("SELECT 1 FROM AdditionalVisitCategoryMaster WHERE ByVisitMark='Yes'").size() == 1);

        // MENUID 1 selects the marked category.
        OtherVisitEntryActivity in = Robolectric.buildActivity(OtherVisitEntryActivity.class, new Intent().putExtra("MENUID", 1)).setup().get();
        // In check-in mode the button reads "Check IN" and the details block is hidden, so only
        // the name is asked for.
        assertEquals("Check IN", ((android.widget.TextView) in.findViewById(R.id.btnSave)).getText().toString());
        assertEquals(View.GONE, in.findViewById(R.id.vwOtherVisitFullDetails).getVisibility());
        Screens.type(in, R.id.etCustomerName, "Town Hall");
        Screens.click(in, R.id.btnSave);
        DeviceState.idleUntil(in::isFinishing);
        // The check-in is sent with Active "1" and a local visit id is kept.
        assertEquals("1", server.received("Android_MPOSLedgerVistRegister3").get(0).get("Active"));
        assertTrue(MRApplication.dbUtils.getVisitId() > 0);
        // After check-in the entry screen starts itself again for the check-out step.
        Intent again = shadowOf(in).getNextStartedActivity();
        assertEquals(OtherVisitEntryActivity.class.getName(), again.getComponent().getClassName());

        OtherVisitEntryActivity out = Robolectric.buildActivity(OtherVisitEntryActivity.class, again).setup().get();
        // The reopened screen switches to "Check OUT" only after loading the open visit, so the
        // label is waited for.
        DeviceState.idleUntil(() -> "Check OUT".equals(((android.widget.TextView) out.findViewById(R.id.btnSave)).getText().toString()));
        assertEquals("Town Hall", ((EditText) out.findViewById(R.id.etCustomerName)).getText().toString());
        Screens.click(out, R.id.btnSave);
        // With the address mandatory, check-out is refused until Address1 is filled.
        assertEquals("Enter Address1", ShadowToast.getTextOfLatestToast());
        Screens.type(out, R.id.etAddress1, "Market Road");
        Screens.type(out, R.id.etRemarks, "Stall booked");
        Screens.click(out, R.id.btnSave);
        DeviceState.idleUntil(out::isFinishing);
        // Index 1 is the second register call, the check-out, sent with Active "0" and the
        // details.
        Map<String, String> sent = server.received("Android_MPOSLedgerVistRegister3").get(1);
        assertEquals("0", sent.get("Active"));
        assertEquals("Market Road", sent.get("Address1"));
        // Check-out clears the local visit id back to 0, and the screen returns to the category
        // menu.
        assertEquals(0, MRApplication.dbUtils.getVisitId());
        assertEquals(OtherVisitActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
    }

    /** A party kept without a mobile or phone number opens with no contact shown. */
    @Test
    public void partyWithoutContactNumbersOpens() {
        server = FieldWork.loggedIn("{\"VISIT\":1,\"trip\":0}", "{}");
        // Both contact columns are set to NULL to test the empty case.
        MRApplication.db.execSQL("UPDATE PartyMaster SET Mob=NULL,Phone=NULL WHERE ID=2");
        LedgerTransactionActivity party = Robolectric.buildActivity(LedgerTransactionActivity.class,
                new Intent().putExtra("LID", 2).putExtra("LNAME", "Anand Stores")).setup().get();
        // The contact view shows an empty string, not the text "null".
        assertEquals("", ((android.widget.TextView) party.findViewById(R.id.tvLedgerContact)).getText().toString());
    }

    /** Saving an other visit while offline is refused and Save can be tapped again. */
    @Test
    public void otherVisitSaveOfflineCanBeRetried() {
        server = FieldWork.loggedIn("{\"VISIT\":0,\"trip\":0}", "{\"OV\":1}");
        FieldWork.gpsAt(10.10, 76.35);
        // The menu is built only so its category sync fills the local table.
        Robolectric.buildActivity(OtherVisitActivity.class).setup();
        DeviceState.idleUntil(() -> FieldWork.rows("SELECT 1 FROM AdditionalVisitCategoryMaster").size() == 1);
        OtherVisitEntryActivity entry = Robolectric.buildActivity(OtherVisitEntryActivity.class, new Intent().putExtra("MENUID", 1)).setup().get();
        Screens.type(entry, R.id.etCustomerName, "Town Hall");
        // Save is tried with the device offline.
        DeviceState.offline();
        Screens.click(entry, R.id.btnSave);
        assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());
        // The refusal leaves Save enabled, so it can be tapped again.
        assertTrue(entry.findViewById(R.id.btnSave).isEnabled());
    }

    /** A customer visit left open from an earlier day must be checked out before anything else. */
    @Test
    public void staleVisitForcesCheckOut() {
        server = FieldWork.loggedIn("{\"VISIT\":1,\"trip\":0}", "{}");
        FieldWork.gpsAt(9.93, 76.26);
        // A visit for party 3 is seeded as still checked in, three days before today.
        ContentValues v = new ContentValues();
        v.put("VisitId", 7001);
        v.put("LID", 3);
        v.put("LedgerName", "Bharat Wholesale");
        v.put("CheckStatus", 1);
        v.put("CheckInTime", DeviceState.dateFromToday(-3) + " 10:00:00");
        v.put("Active", 1);
        MRApplication.db.insert("VisitManagement", null, v);
        // Opening a different party, 2, is enough to trigger the warning about the older open
        // visit.
        LedgerTransactionActivity party = Robolectric.buildActivity(LedgerTransactionActivity.class,
                new Intent().putExtra("LID", 2).putExtra("LNAME", "Anand Stores")).setup().get();
        android.app.AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please CheckOut And Continue.", shadowOf(warning).getMessage().toString());
        Screens.click(warning.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        DeviceState.idle();
        // The confirm button starts check-out for the stale visit's party, 3, not for party 2 that
        // was opened.
        Intent out = shadowOf(party).getNextStartedActivityForResult().intent;
        assertEquals("CHECKOUT", out.getStringExtra("REQUEST"));
        assertEquals(3, out.getIntExtra("LID", 0));
    }

    /** A skip the back office does not answer, or one tapped offline, leaves Submit to tap again. */
    @Test
    public void skipNotSentCanBeRetried() throws Exception {
        server = FieldWork.loggedIn("{\"VISIT\":1,\"trip\":0}", "{}");
        FieldWork.gpsAt(9.93, 76.26);
        // REQUEST SKIP opens the screen in skip mode for party 2.
        CheckOutSkipActivity skip = Robolectric.buildActivity(CheckOutSkipActivity.class,
                new Intent().putExtra("REQUEST", "SKIP").putExtra("LID", 2).putExtra("LNAME", "Anand Stores")).setup().get();
        Screens.type(skip, R.id.etRemarks, "Shop closed");
        // Stopping the server makes the first submit fail to connect.
        server.stop();
        Screens.click(skip, R.id.btnInOut);
        // The failure is reported as a toast; after it the progress dialog is closed and Submit is
        // enabled again.
        DeviceState.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(skip.findViewById(R.id.btnInOut).isEnabled());
        // the server answers 503 while it is down: the status is shown and Submit stays open
        com.sun.net.httpserver.HttpServer down = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        down.start();
        // Rewriting AppUrl points the app at that server.
        MRApplication.db.execSQL("UPDATE Registration SET AppUrl=?", new Object[]{"http://127.0.0.1:" + down.getAddress().getPort()});
        Screens.click(skip, R.id.btnInOut);
        // The toast shows the 503 reason phrase, "Service Unavailable".
        DeviceState.idleUntil(() -> "Service Unavailable".equals(ShadowToast.getTextOfLatestToast()));
        down.stop(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(skip.findViewById(R.id.btnInOut).isEnabled());
        // The third case is offline: refused at once with a toast, and Submit stays enabled.
        DeviceState.offline();
        Screens.click(skip, R.id.btnInOut);
        assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(skip.findViewById(R.id.btnInOut).isEnabled());
    }

    /** A party over its credit limit stays blocked on Refresh while its unblocking request waits for approval. */
    @Test
    public void creditLimitBlockHoldsOnRefreshUntilApproved() {
        server = FieldWork.loggedIn("{\"VISIT\":0,\"salesOrder\":1}", "{\"SO\":1}");
        // All three blocking settings are set to Yes, and loadSettings reloads them so the screen
        // reads the new values.
        MRApplication.db.execSQL("UPDATE CommonSettings SET BillBlocking='Yes',BillBlockInOrder='Yes',CreditLimitBlocking='Yes'");
        MRApplication.dbUtils.loadSettings();
        // A limit of 1000 against an open SALES row of -1500 puts party 2 over its limit.
        MRApplication.db.execSQL("UPDATE PartyMaster SET CrLimit=1000 WHERE ID=2");
        MRApplication.db.execSQL("INSERT INTO BillWiseOutstanding(CompanyId,PartyID,VoucherType,AMOUNT,Status) VALUES(1,2,'SALES',-1500,1)");
        LedgerTransactionActivity party = Robolectric.buildActivity(LedgerTransactionActivity.class,
                new Intent().putExtra("LID", 2).putExtra("LNAME", "Anand Stores")).setup().get();
        androidx.recyclerview.widget.RecyclerView tiles = party.findViewById(R.id.mRecyclerEntryView);
        // Tapping the Order tile on a blocked party raises the block dialog.
        Screens.clickRow(tiles, R.id.tvTitle, party.getString(R.string.txt_order), 0);
        // The negative button sends an unblocking request; its id is stored locally once the
        // request is answered.
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
        DeviceState.idleUntil(() -> MRApplication.dbUtils.getUnblockingRequestId(2) > 0);

        Screens.clickRow(tiles, R.id.tvTitle, party.getString(R.string.txt_order), 0);
        android.app.AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // With a request waiting, the same button reads "Refresh".
        assertEquals("Refresh", again.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Screens.click(again.getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
        DeviceState.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Two calls were recorded: the first request and the refresh. The order screen never
        // opens.
        assertEquals(2, server.received("Android_MPOS_CreateLedgerUnblockingRequest").size());
        assertNull(shadowOf(party).getNextStartedActivity());
    }
}
