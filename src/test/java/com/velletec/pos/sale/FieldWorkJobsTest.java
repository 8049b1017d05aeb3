package com.velletec.pos.sale;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.squareup.picasso.PicassoProvider;
import com.velletec.pos.sale.activity.CreateNewParty;
import com.velletec.pos.sale.activity.LedgerLocationPickerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
}
