/*
 * Checks the rules behind the admin screens against a local BackOfficeServer: editing and deleting
 * a listed company, validation of a new company with UPI on, and opening and deleting a listed
 * user. It also checks how the back key moves between tabs and logs out, and that common settings
 * cannot be saved before they are fetched. Each test builds its own admin home, and results are
 * read both from the screens and from what the server recorded.
 */
package com.velletec.pos.sale;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.velletec.pos.sale.activity.AddNewUser;
import com.velletec.pos.sale.activity.AdminHomeActivity;
import com.velletec.pos.sale.activity.CompanyCreation;
import com.velletec.pos.sale.activity.CompanyList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the admin jobs rest on: editing and deleting, the checks before a save, the back key. */
@RunWith(RobolectricTestRunner.class)
public class AdminRulesTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        DeviceState.realSpinners();
        server = BackOfficeServer.start(0);
        DeviceState.loggedIn(server.url(), 30, "1");
    }

    @After
    public void tearDown() {
        DeviceState.settle();
        server.stop();
    }

    /**
     * Opens the admin home and waits until its list shows the server's single company, so every
     * test starts from a loaded list.
     */
    private static AdminHomeActivity home() {
        AdminHomeActivity home = Robolectric.buildActivity(AdminHomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.listView);
        DeviceState.idleUntil(() -> Screens.rows(list) == 1);
        return home;
    }

    @Test
    public void aListedCompanyOpensForEditingAndCanBeDeleted() {
        AdminHomeActivity home = home();
        Screens.clickRow(home.findViewById(R.id.listView), "Demo Traders");
        CompanyCreation edit = Screens.next(home, CompanyCreation.class);
        assertEquals("Demo Traders", ((EditText) edit.findViewById(R.id.txtCmpName)).getText().toString());
        // For an existing company the ID field is locked and Delete is offered.
        assertFalse(edit.findViewById(R.id.txtID).isEnabled());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnDelete).getVisibility());
        Screens.type(edit, R.id.txtDisplay, "Demo");
        Screens.click(edit, R.id.btnSave);
        DeviceState.idleUntil(edit::isFinishing);
        Map<String, String> sent = server.received("Android_Create_MPOS_CompanyMaster3").get(0);
        // The edit sends the company's ID 1 as UID and re-sends the untouched state, Kerala, along
        // with the changed display name.
        assertEquals("1", sent.get("UID"));
        assertEquals("Kerala", sent.get("State"));
        // The server's single CompanyMaster row now holds the new display name, so the save
        // updated the row rather than adding one.
        assertEquals("Demo", server.table("CompanyMaster").get(0).get("DisplayName"));

        Screens.clickRow(home.findViewById(R.id.listView), "Demo Traders");
        CompanyCreation delete = Screens.next(home, CompanyCreation.class);
        Screens.click(delete, R.id.btnDelete);
        DeviceState.idleUntil(delete::isFinishing);
        // Delete removes the company from the server's table.
        assertTrue(server.table("CompanyMaster").isEmpty());
    }

    @Test
    public void aNewCompanyStartsInTheAdminsStateAndNeedsTheUpiDetailsWhenUpiIsOn() {
        AdminHomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.add_new_);
        CompanyCreation screen = Screens.next(home, CompanyCreation.class);
        Screens.type(screen, R.id.txtID, "C-9");
        Screens.type(screen, R.id.txtCmpName, "Lake Foods");
        Screens.type(screen, R.id.txtDisplay, "Lake");
        // The country and state come from the admin's own company (India, Kerala).
        assertEquals("India", ((EditText) screen.findViewById(R.id.txtCountry)).getText().toString());
        assertEquals("Kerala", ((EditText) screen.findViewById(R.id.txtState)).getText().toString());
        // Ticking UPI reveals the payment-address field, and saving with that field blank is
        // refused.
        Screens.click(screen, R.id.cbisUPID);
        assertTrue(screen.findViewById(R.id.etPa).isShown());
        Screens.click(screen, R.id.btnSave);
        assertEquals("Please Enter Payment Address in UPI", ShadowToast.getTextOfLatestToast());
        // No create request was sent and the screen stays open, so the UPI check stops the save
        // before any request.
        assertTrue(server.received("Android_Create_MPOS_CompanyMaster3").isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aListedUserOpensWithTheirRightsAndCanBeDeleted() {
        // The server's users belong to customer 1.
        MRApplication.dbUtils.saveAppSetting("CustID", "1");
        AdminHomeActivity home = home();
        Screens.click(home, R.id.btnCustomerList);
        DeviceState.idle();
        ListView users = home.findViewById(R.id.user_list);
        DeviceState.idleUntil(() -> Screens.rows(users) == 1);
        Screens.clickRow(users, "Sales Person");
        AddNewUser user = Screens.next(home, AddNewUser.class);
        // The user screen is filled from the server's record: user name sales, the sales right
        // ticked, time-stamp selection unticked.
        assertEquals("sales", ((EditText) user.findViewById(R.id.et_username)).getText().toString());
        assertTrue(((CheckBox) user.findViewById(R.id.cb_sales)).isChecked());
        assertFalse(((CheckBox) user.findViewById(R.id.cb_time_stamp_selection)).isChecked());

        Screens.click(user, R.id.btn_Delele);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Delete only asks for confirmation; the positive button sends the request.
        Screens.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        DeviceState.idleUntil(user::isFinishing);
        Map<String, String> sent = server.received("Android_Delete_MPOS_UserMaster").get(0);
        // The delete sends UPID 2 with UStatus 0. The server marks that user's Status 0 rather
        // than removing the row, so index 1 still exists.
        assertEquals("2", sent.get("UPID"));
        assertEquals("0", sent.get("UStatus"));
        assertEquals("0", server.table("Users").get(1).get("Status"));
    }

    @Test
    public void backOnTheCompanyTabAsksToLogOutAndElsewhereReturnsToIt() {
        ActivityController<AdminHomeActivity> c = Robolectric.buildActivity(AdminHomeActivity.class).setup();
        AdminHomeActivity home = c.get();
        Screens.click(home, R.id.btnCustomerList);
        DeviceState.idle();
        // From the user tab, back returns to the company tab instead of asking to log out.
        home.getOnBackPressedDispatcher().onBackPressed();
        DeviceState.idle();
        assertTrue(home.findViewById(R.id.listView) != null);

        // On the company tab, back shows the logout question.
        home.getOnBackPressedDispatcher().onBackPressed();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Are you want to logout?", ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
        Screens.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        DeviceState.idle();
        assertTrue(home.isFinishing());
        // Confirming the question finishes the home and clears IsAdmin to an empty string.
        assertEquals("", MRApplication.dbUtils.getAppSetting("IsAdmin"));
    }

    @Test
    public void commonSettingsAreSavedOnlyAfterTheyWereFetched() {
        AdminHomeActivity home = home();
        Screens.click(home, R.id.btnSettings);
        DeviceState.idle();
        // The company field opens the CompanyList picker, and Demo Traders is chosen there.
        Screens.click(home, R.id.FSV_etCompany);
        Screens.choose(home, CompanyList.class, R.id.lvItems, "Demo Traders");
        DeviceState.idle();
        // before the search the settings and their save are not offered
        assertFalse(home.findViewById(R.id.FSVSettings).isShown());
        assertFalse(home.findViewById(R.id.btnSaveSettings).isShown());
        // Nothing has been sent to the settings endpoint either.
        assertTrue(server.received("Android_MPOS_Create_CompanyCommonSettingsNew4").isEmpty());
    }
}
