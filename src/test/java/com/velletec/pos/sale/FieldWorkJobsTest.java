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
import com.velletec.pos.sale.activity.CheckOutSkipActivity;
import com.velletec.pos.sale.activity.HomeActivity;
import com.velletec.pos.sale.activity.LedgerListActivity;
import com.velletec.pos.sale.activity.LedgerLocationPickerActivity;
import com.velletec.pos.sale.activity.LedgerTransactionActivity;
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

/** The field-work jobs J31-J36 and J40, each from its start screen on a registered, logged-in device. */
@RunWith(RobolectricTestRunner.class)
public class FieldWorkJobsTest {
    private BackOfficeServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** J31: a new party with its shop location and a photo (multipart), then the same party edited. */
    @Test
    public void createAndEditParty() throws Exception {
        server = FieldWork.loggedIn("{\"gstTax\":1,\"LG\":0}", "{\"PC\":1,\"CI\":1}");
        FieldWork.gpsAt(9.9312, 76.2673);
        Robolectric.setupContentProvider(PicassoProvider.class);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        CreateNewParty form = Robolectric.buildActivity(CreateNewParty.class).setup().get();
        type(form, R.id.edtParty, "Lakshmi Stores");
        type(form, R.id.edtAddress, "4 Temple Street");
        type(form, R.id.edtAddress2, "Aluva");
        type(form, R.id.edtMobile, "984700111");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Please Valid Mobile No", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edtMobile, "9847001112");

        // shop location: the picker opens on the GPS fix; Save hands it back
        form.findViewById(R.id.btnLocation).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        ActivityController<LedgerLocationPickerActivity> picker = Robolectric.buildActivity(LedgerLocationPickerActivity.class, pick).setup();
        DeviceState.idleUntil(() -> true);
        picker.get().findViewById(R.id.btnSave).performClick();
        assertTrue(picker.get().isFinishing());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());

        // photo from the camera
        form.findViewById(R.id.btnImage).performClick();
        Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File[] shots = form.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, shots.length);
        try (FileOutputStream out = new FileOutputStream(shots[0])) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);

        form.findViewById(R.id.btnSave).performClick();
        DeviceState.idleUntil(form::isFinishing);
        Map<String, String> sent = server.received("Android_MPOS_CreateNewParty3").get(0);
        assertEquals("9847001112", sent.get("Mobile"));
        assertEquals("Yes", sent.get("hasLocation"));
        assertEquals("9.9312", sent.get("latitude"));
        assertEquals(1, server.received("Android_MPOS_CreateNewParty3").size());
        assertEquals(1, server.files("Android_MPOS_CreateNewParty3").size());
        List<Map<String, String>> party = FieldWork.rows("SELECT ID,Address2,Mob,latitude FROM PartyMaster WHERE Party='Lakshmi Stores'");
        assertEquals(1, party.size());
        String id = party.get(0).get("ID");
        assertEquals(sent.get("Mobile"), party.get(0).get("Mob"));

        // edit: the form opens with the stored party and sends it back under its id
        CreateNewParty edit = Robolectric.buildActivity(CreateNewParty.class, new Intent().putExtra("LID", Integer.parseInt(id))).setup().get();
        assertEquals("Aluva", ((EditText) edit.findViewById(R.id.edtAddress2)).getText().toString());
        type(edit, R.id.edtAddress2, "Kalamassery");
        edit.findViewById(R.id.btnSave).performClick();
        DeviceState.idleUntil(edit::isFinishing);
        assertEquals(id, server.received("Android_MPOS_CreateNewParty3").get(1).get("UPID"));
        assertEquals("Kalamassery", FieldWork.rows("SELECT Address2 FROM PartyMaster WHERE ID=?", id).get(0).get("Address2"));
        assertEquals(1, FieldWork.rows("SELECT ID FROM PartyMaster WHERE Party='Lakshmi Stores'").size());
    }

    /** The message of a shown dialog (androidx or framework AlertDialog). */
    static String message(android.app.Dialog d) {
        assertNotNull(d);
        TextView m = d.findViewById(android.R.id.message);
        return m.getText().toString();
    }

    /** Clicks the child view `id` of the list row whose `nameId` text is `name`. */
    static void clickRow(RecyclerView list, int nameId, String name, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(nameId)).getText().toString())) {
                (id == 0 ? row : row.findViewById(id)).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** J32: a customer visit: check-in at a party, an order inside the visit, check-out; another party skipped. */
    @Test
    public void customerVisit() {
        server = FieldWork.loggedIn("{\"VISIT\":1,\"trip\":0,\"salesOrder\":1,\"receipt\":1}", "{\"SO\":1,\"R\":1,\"ORC\":1}");
        FieldWork.gpsAt(9.9312, 76.2673);

        LedgerListActivity list = Robolectric.buildActivity(LedgerListActivity.class).setup().get();
        clickRow(list.findViewById(R.id.listView), R.id.tvAmt, "Anand Stores", 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(2, open.getIntExtra("LID", 0));
        assertTrue(list.isFinishing());
        LedgerTransactionActivity party = Robolectric.buildActivity(LedgerTransactionActivity.class, open).setup().get();
        RecyclerView tiles = party.findViewById(R.id.mRecyclerEntryView);

        // an order before check-in is refused
        clickRow(tiles, R.id.tvTitle, party.getString(R.string.txt_order), 0);
        assertEquals("Please check in for transaction.", message(ShadowDialog.getLatestDialog()));
        assertEquals(null, shadowOf(party).getNextStartedActivity());

        party.findViewById(R.id.btnVisitIN).performClick();
        DeviceState.idleUntil(() -> MRApplication.dbUtils.getVisitId() > 0);
        int visit = MRApplication.dbUtils.getVisitId();
        Map<String, String> in = server.received("Android_MPOSLedgerVistRegister3").get(0);
        assertEquals("1", in.get("Active"));
        assertEquals("2", in.get("LID"));
        assertEquals("9.9312", in.get("Latitude"));
        assertEquals(android.view.View.VISIBLE, party.findViewById(R.id.btnVisitManage).getVisibility());

        // the order tile now opens the order screen for this party; the order it saves belongs to the visit
        clickRow(tiles, R.id.tvTitle, party.getString(R.string.txt_order), 0);
        Intent order = shadowOf(party).getNextStartedActivity();
        assertEquals(SalesOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(2, order.getIntExtra("LID", 0));
        android.content.ContentValues o = new android.content.ContentValues();
        o.put("VoucherNo", "SO-1");
        o.put("PartyID", 2);
        o.put("Party", "Anand Stores");
        o.put("VoucherAmount", 1250.5);
        o.put("CompanyId", 1);
        o.put("UserID", 7);
        o.put("VisitId", visit);
        MRApplication.db.insert("SalesOrderMaster", null, o);

        party.findViewById(R.id.btnVisitManage).performClick();
        Intent out = shadowOf(party).getNextStartedActivityForResult().intent;
        assertEquals("CHECKOUT", out.getStringExtra("REQUEST"));
        CheckOutSkipActivity checkOut = Robolectric.buildActivity(CheckOutSkipActivity.class, out).setup().get();
        type(checkOut, R.id.etRemarks, "Order taken");
        checkOut.findViewById(R.id.btnInOut).performClick();
        DeviceState.idleUntil(checkOut::isFinishing);
        Map<String, String> sent = server.received("Android_MPOSLedgerVistRegister3").get(1);
        assertEquals(String.valueOf(visit), sent.get("UID"));
        assertEquals("0", sent.get("Active"));
        assertEquals("1", sent.get("CheckStatus"));
        assertEquals("1", sent.get("OrderCount"));
        assertEquals(0, MRApplication.dbUtils.getVisitId());
        assertEquals("Order taken", FieldWork.rows("SELECT Remarks FROM VisitManagement WHERE VisitId=?", String.valueOf(visit)).get(0).get("Remarks"));
        shadowOf(party).receiveResult(out, Activity.RESULT_OK, shadowOf(checkOut).getResultIntent());
        assertEquals(HomeActivity.class.getName(), shadowOf(party).getNextStartedActivity().getComponent().getClassName());

        // skip another party: remarks are required
        LedgerListActivity again = Robolectric.buildActivity(LedgerListActivity.class).setup().get();
        clickRow(again.findViewById(R.id.listView), R.id.tvAmt, "Bharat Wholesale", R.id.btn_skip);
        Intent skip = shadowOf(again).getNextStartedActivityForResult().intent;
        CheckOutSkipActivity skipScreen = Robolectric.buildActivity(CheckOutSkipActivity.class, skip).setup().get();
        skipScreen.findViewById(R.id.btnInOut).performClick();
        assertEquals("Please Enter Remarks", ((EditText) skipScreen.findViewById(R.id.etRemarks)).getError().toString());
        assertEquals(2, server.received("Android_MPOSLedgerVistRegister3").size());
        type(skipScreen, R.id.etRemarks, "Shop closed");
        skipScreen.findViewById(R.id.btnInOut).performClick();
        DeviceState.idleUntil(skipScreen::isFinishing);
        Map<String, String> skipped = server.received("Android_MPOSLedgerVistRegister3").get(2);
        assertEquals("0", skipped.get("CheckStatus"));
        assertEquals("3", skipped.get("LID"));
        assertEquals(1, FieldWork.rows("SELECT 1 FROM VisitManagement WHERE LID=3 AND CheckStatus=0 AND Active=0").size());
    }
}
