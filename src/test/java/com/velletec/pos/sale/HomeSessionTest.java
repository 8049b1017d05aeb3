/*
 * Drives the home screen's navigation drawer under Robolectric against a local BackOfficeServer.
 * It covers picking a ledger group through LedgerParentActivity, hiding the switch buttons when
 * the feature string leaves out LG, opening stock transfer from the menu, and logging out with and
 * without an active trip. Each test starts from homeWithParties, which seeds a session, rewrites
 * and copies the party and ledger-group tables onto the device, and builds HomeActivity.
 * stopServer settles pending device work before stopping the server. openDrawer is static so other
 * test classes can open the same drawer.
 */
package com.velletec.pos.sale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.velletec.pos.sale.activity.AppLogin;
import com.velletec.pos.sale.activity.HomeActivity;
import com.velletec.pos.sale.activity.LedgerParentActivity;
import com.velletec.pos.sale.activity.StockTransferActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backoffice.BackOfficeServer;

import static com.velletec.pos.sale.LoginTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose the ledger group and log out, from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeSessionTest {
    /**
     * The back office the screens talk to; logOut reads back the logout call it received.
     */
    private BackOfficeServer server;
    /**
     * Built in setup with LG on; tests that need other features finish it and build their own
     * screen.
     */
    private HomeActivity home;

    @Before
    public void homeWithParties() {
        server = BackOfficeServer.start(0);
        TestData.session(server);
        // two debtors and the cash ledger, each under its group
        for (Map<String, String> party : server.table("PartyMaster")) {
            // The party named Cash goes under Cash-in-Hand and every other party under Sundry
            // Debtors, which gives chooseLedgerGroup two groups besides All.
            party.put("Parent", "Cash".equals(party.get("Party")) ? "Cash-in-Hand" : "Sundry Debtors");
            party.put("IsExpense", "No");
        }
        // Copied after the loop so the device gets the new Parent and IsExpense values.
        DeviceState.copy(server, "PartyMaster");
        DeviceState.copy(server, "LedgerGroup");
        // LG is on here; licenceHidesTheSwitches rebuilds the screen from a features string
        // without it.
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"LG\":1}");
        // setup() runs create, start and resume, so the drawer and its header exist when a test
        // opens it.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        // Lets pending device work finish while the server is still up to answer it.
        DeviceState.settle();
        server.stop();
    }

    private NavigationView drawer() {
        return openDrawer(home);
    }

    /** The user opens the home screen's drawer (the toolbar's menu button). */
    static NavigationView openDrawer(HomeActivity home) {
        ((androidx.drawerlayout.widget.DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START, false);
        // Idles the main looper so the drawer has opened before its views are looked up.
        DeviceState.idle();
        return home.findViewById(R.id.nav_view);
    }

    @Test
    public void chooseLedgerGroup() {
        // btnSwitch2 in the drawer header starts LedgerParentActivity for a result.
        Screens.click(drawer().getHeaderView(0).findViewById(R.id.btnSwitch2));
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(LedgerParentActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is built from the exact intent the home screen sent, so it gets whatever
        // extras came with it.
        LedgerParentActivity groups = Robolectric.buildActivity(LedgerParentActivity.class, pick).setup().get();
        ListView list = groups.findViewById(R.id.listView);
        // "All" and the two groups that have parties
        assertEquals(3, list.getAdapter().getCount());
        Screens.clickRow(list, "Sundry Debtors");
        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());

        // Robolectric does not route results between activities, so the picker's result intent is
        // handed back to the home screen by hand.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(groups).getResultIntent());
        // Once the result arrives, the chosen group's ID, as held in the copied LedgerGroup table,
        // and its name are saved as app settings.
        assertEquals("1", MRApplication.dbUtils.getAppSetting("LedgerGroupID"));
        assertEquals("Sundry Debtors", MRApplication.dbUtils.getAppSetting("LedgerGroupName"));
        // The drawer is opened again so its header shows the saved group.
        TextView shown = drawer().getHeaderView(0).findViewById(R.id.tvLedgerGroup);
        assertTrue(shown.getText().toString().contains("Sundry Debtors"));
    }

    /** A licence without ledger groups and godown switching: the drawer offers neither switch. */
    @Test
    public void licenceHidesTheSwitches() {
        // The setup's screen is finished so that only the screen built with the new features
        // string remains.
        home.finish();
        DeviceState.features("{\"trip\":0,\"VISIT\":0}");
        // isShown also needs every parent to be visible, and the opened drawer gives that, so a
        // false result means the button itself is hidden.
        android.view.View header = openDrawer(Robolectric.buildActivity(HomeActivity.class).setup().get()).getHeaderView(0);
        assertFalse(header.findViewById(R.id.btnSwitch2).isShown());
        assertFalse(header.findViewById(R.id.btnSwitch3).isShown());
    }

    @Test
    public void drawerStockTransferOpensTheTransferScreen() {
        // The drawer's menu rows live in a RecyclerView that NavigationView holds under the
        // material library's own ID.
        androidx.recyclerview.widget.RecyclerView items = drawer().findViewById(com.google.android.material.R.id.design_navigation_view);
        while (shadowOf(home).getNextStartedActivity() != null) { } // the start-up notices' settings screens
        // The row is found by its text, not by its position, so the menu order does not matter.
        Screens.click(Screens.row(items, r -> Screens.shows(r, "Stock transfer")));
        Intent next = shadowOf(home).getNextStartedActivity();
        // The null check turns a missing start into an assertion failure rather than a
        // NullPointerException.
        assertEquals(StockTransferActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void logOut() {
        Screens.click(drawer(), R.id.btnLogout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are  you want to Logout ?", shadowOf(confirm).getMessage().toString());
        Screens.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // Logging out finishes the home screen, so the test waits on isFinishing instead of a
        // fixed number of idles.
        DeviceState.idleUntil(home::isFinishing);

        // The confirmed logout is sent to the server with the session user's ID.
        assertEquals("2", server.received("Android_CreateLogoutUser").get(0).get("UserID"));
        // Logout clears the local login rows and the stored user and company.
        assertEquals(0, count("SELECT * FROM LoginDetails"));
        assertEquals("", MRApplication.dbUtils.getAppUser());
        assertEquals("", MRApplication.dbUtils.getCompanyId());
        Intent next;
        // Started intents without a component are skipped until the login screen's explicit intent
        // is reached.
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertEquals(AppLogin.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logOutIsRefusedDuringATrip() {
        home.finish();
        // With trip on and an active TripManagement row for user 2, the home screen treats the
        // user as being on a trip.
        DeviceState.features("{\"trip\":1,\"VISIT\":0}");
        MRApplication.db.execSQL("INSERT INTO TripManagement(TripId,UserId,Active,StartTime) VALUES(5,2,1,'2026-12-17 08:00:00')");
        HomeActivity onTrip = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.click(openDrawer(onTrip), R.id.btnLogout);
        // The warning is read from the dialog's standard message view.
        TextView warning = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Please Complete Your Trip and Try Again", warning.getText().toString());
        // The refusal leaves the login row in place and sends nothing to the server.
        assertEquals(1, count("SELECT * FROM LoginDetails"));
        assertEquals(0, server.received("Android_CreateLogoutUser").size());
    }
}
