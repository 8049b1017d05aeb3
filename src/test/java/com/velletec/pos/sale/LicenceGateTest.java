/*
 * Robolectric tests that drive the launcher MainActivity against a local BackOfficeServer and
 * check where the gate leads: registration, login, home, admin home, or a dialog that stops the
 * app. Each test sets up the device through DeviceState and builds MainActivity. It then reads
 * either the class name of the next started activity or the latest alert dialog. A fresh server is
 * started before each test and stopped after it, and tests read its URL into settings and its
 * received requests by method name.
 */
package com.velletec.pos.sale;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.velletec.pos.sale.activity.AdminHomeActivity;
import com.velletec.pos.sale.activity.AppLogin;
import com.velletec.pos.sale.activity.HomeActivity;
import com.velletec.pos.sale.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App start, licence gate, and the screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class LicenceGateTest {
    private BackOfficeServer server;

    @Before
    public void startServer() {
        server = BackOfficeServer.start(0);
    }

    @After
    public void stopServer() {
        DeviceState.settle();
        server.stop();
    }

    private MainActivity start() {
        // setup() runs create, start and resume, so the gate code in those callbacks has already
        // run when this returns; tests that wait on a server reply still idle afterwards.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String next(MainActivity activity) {
        // getNextStartedActivity removes the recorded intent it returns, so null here means the
        // gate has started nothing (yet).
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        Screens.click(dialog.getButton(button));
        // Idling after the click lets the button handler, and anything it posts, run before the
        // test asserts.
        DeviceState.idle();
    }

    @Test
    public void firstRunTakesTheCountriesFromTheRegistrationHostAndGoesToRegistration() {
        // Only the registration host is configured; on first run the countries and states come
        // from it, 2 countries and 21 states in this server's data.
        MRApplication.dbUtils.saveAppSetting("RegistrationApiUrl", server.url());
        MainActivity main = start();
        // MainActivity finishes once it has started Registration, so waiting for isFinishing also
        // waits out the download.
        DeviceState.idleUntil(main::isFinishing);
        assertEquals(Registration.class.getName(), next(main));
        assertEquals(2, LoginTest.count("SELECT * FROM countryMaster"));
        assertEquals(21, LoginTest.count("SELECT * FROM state"));
    }

    @Test
    public void registeredLoggedInDeviceWithTimeLeftGoesHome() {
        DeviceState.loggedIn(server.url(), 30, "0");
        // The online test shows that the activation request is made online; offline, the route
        // depends only on the stored licence and login state.
        DeviceState.offline();
        assertEquals(HomeActivity.class.getName(), next(start()));
    }

    // ---- the rules the gate rests on

    @Test
    public void onlineTheActivationCheckRunsAndTheRefusalStopsTheApp() {
        DeviceState.loggedIn(server.url(), 30, "0");
        MainActivity main = start();
        // The refusal dialog appears only after the server's reply, so the test idles until some
        // dialog exists.
        DeviceState.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, server.received("Android_MPOS_ActivationNew").size());
        assertTrue(message(dialog).startsWith("Activation refused"));
        assertNull(next(main));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void tenDaysOrLessLeftWarnsFirst() {
        // With 9 passed as time left the warning appears, and with 10 it does not, so the boundary
        // lies between these two values.
        DeviceState.loggedIn(server.url(), 9, "0");
        DeviceState.offline();
        MainActivity main = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App expired within 10 days", message(dialog));
        assertNull(next(main));
        // Dismissing the warning with the negative button lets the gate carry on to home.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(HomeActivity.class.getName(), next(main));
    }

    @Test
    public void elevenDaysLeftPassesWithoutWarning() {
        DeviceState.loggedIn(server.url(), 10, "0");
        DeviceState.offline();
        assertEquals(HomeActivity.class.getName(), next(start()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void expiredLicenceStopsTheApp() {
        // -1 as time left gives the expired dialog, and its negative button ends the app without
        // starting any screen.
        DeviceState.loggedIn(server.url(), -1, "0");
        DeviceState.offline();
        MainActivity main = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App expired Contact support Team", message(dialog));
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertNull(next(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void registeredButLoggedOutGoesToLogin() {
        DeviceState.registered(server.url(), 30);
        DeviceState.offline();
        assertEquals(AppLogin.class.getName(), next(start()));
    }

    @Test
    public void adminGoesToTheAdminHome() {
        // The third argument "1", against "0" elsewhere, routes to the admin home.
        DeviceState.loggedIn(server.url(), 30, "1");
        DeviceState.offline();
        assertEquals(AdminHomeActivity.class.getName(), next(start()));
    }
}
