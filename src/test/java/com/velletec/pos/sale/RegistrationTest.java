/*
 * Drives the Registration activity against a local back-office server that is started for each
 * test and stopped afterwards. Each test types a code and clicks register through the shared
 * register helper. A refused code must show the server's message in a dialog, reach the server
 * under the AppCode field, store no registration and keep the screen open. A blank code must be
 * stopped by a toast before any request goes out.
 */
package com.velletec.pos.sale;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activation with a code; the licence server refuses it and the screen says so. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private BackOfficeServer server;
    private Registration screen;

    @Before
    public void open() {
        server = BackOfficeServer.start(0);
        // The URL must be saved before the activity is built two lines down, so the screen starts
        // already pointing at this test's server.
        MRApplication.dbUtils.saveAppSetting("RegistrationApiUrl", server.url());
        DeviceState.noticesSeen();
        screen = Robolectric.buildActivity(Registration.class).setup().get();
    }

    @After
    public void stopServer() {
        // Pending device work is settled while the server is still up, and only then is the server
        // stopped.
        DeviceState.settle();
        server.stop();
    }

    private void register(String code) {
        Screens.type(screen, R.id.txtregistration, code);
        Screens.click(screen, R.id.btnRegister);
    }

    @Test
    public void activationCodeIsRefused() {
        register("TT-501");
        // ProgressDialog is a subclass of AlertDialog, so the latest dialog may be the progress
        // dialog shown while the request runs; the wait ends only when a plain alert replaces it.
        DeviceState.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid Activation Code", shadowOf(dialog).getMessage().toString());
        // The first recorded request to the registration endpoint must carry the code exactly as
        // typed.
        assertEquals("TT-501", server.received("Mpos_registration").get(0).get("AppCode"));
        assertFalse(MRApplication.dbUtils.hasRegistration());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emptyCodeIsNotSent() {
        // A code of only spaces counts as empty, so a toast appears and nothing reaches the
        // server.
        register("  ");
        assertEquals("Please Enter Acpplication Code", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("Mpos_registration").isEmpty());
        // Not even a progress dialog is shown, since no request was started.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
