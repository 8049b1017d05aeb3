/*
 * Drives the admin flow for adding users against a local BackOfficeServer seeded with a second
 * company, Coast Traders, and its two godowns. Each test opens the admin home on its user list,
 * fills the new-user screen, and may tick companies and godowns in their list screens before
 * saving. The requests the server recorded, and the mapping later stored in the local database,
 * show what was saved. The picker's result is passed to the godown screen by hand through
 * Robolectric shadows.
 */
package com.velletec.pos.sale;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.activity.AddNewUser;
import com.velletec.pos.sale.activity.AdminHomeActivity;
import com.velletec.pos.sale.activity.CompanyList;
import com.velletec.pos.sale.activity.usercompany.UserCompanyListActivity;
import com.velletec.pos.sale.activity.usercompany.UserGodownListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The admin adds users and maps them to companies and godowns. */
@RunWith(RobolectricTestRunner.class)
public class AdminUsersTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        DeviceState.loggedIn(server.url(), 30, "1");
        // The licence allows godown switching (GSW), which shows the godown mapping button.
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"GSW\":1}");
        // A second company on the server, with two godowns.
        server.table("CompanyMaster").add(row("ID", "2", "companyId", "2", "CompanyName", "Coast Traders", "DisplayName", "Coast",
                "Address1", "Beach Road", "Address2", "", "Address3", "", "mobile", "9800000009", "Status", "1", "FinId", "1"));
        // Both godowns belong to company 2, so they are listed only once Coast Traders is picked.
        server.table("GodownMaster").add(row("ID", "21", "CompanyId", "2", "GodownName", "Coast Store"));
        server.table("GodownMaster").add(row("ID", "22", "CompanyId", "2", "GodownName", "Coast Van"));
    }

    @After
    public void tearDown() {
        DeviceState.settle();
        server.stop();
    }

    /**
     * Builds an ordered map from alternating key and value arguments, so it expects an even count.
     */
    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** The admin home, opened on its user list. */
    private ActivityController<AdminHomeActivity> userList() {
        ActivityController<AdminHomeActivity> home = Robolectric.buildActivity(AdminHomeActivity.class).setup();
        // Waits first for the company request and then for the user request, so later steps see
        // both lists loaded.
        DeviceState.idleUntil(() -> !server.received("Android_MPOS_GetCompanyDetails6").isEmpty());
        Screens.click(home.get(), R.id.btnCustomerList);
        DeviceState.idleUntil(() -> !server.received("Android_MPOS_GetUserDetails2").isEmpty());
        return home;
    }

    /** The new-user screen with Biju Thomas's details typed in, under the given user name. */
    private static AddNewUser newUser(AdminHomeActivity home, String username) {
        shadowOf(home).clickMenuItem(R.id.add_new_);
        AddNewUser user = Screens.next(home, AddNewUser.class);
        Screens.type(user, R.id.et_full_name, "Biju Thomas");
        Screens.type(user, R.id.et_username, username);
        Screens.type(user, R.id.et_password, "pw2");
        Screens.type(user, R.id.et_godown, "Main Location");
        return user;
    }

    @Test
    public void adminAddsUsersWithTheirCompaniesAndGodowns() {
        ActivityController<AdminHomeActivity> home = userList();

        // First user: both companies, and the two godowns of the second company.
        shadowOf(home.get()).clickMenuItem(R.id.add_new_);
        AddNewUser user = Screens.next(home.get(), AddNewUser.class);
        Screens.type(user, R.id.et_full_name, "Anu Varghese");
        Screens.type(user, R.id.et_username, "anu");
        Screens.type(user, R.id.et_godown, "Coast Store");
        Screens.click(user, R.id.btn_save);
        // A save without a password sets an error on the field and sends no create request.
        assertEquals("Enter Passwrod", ((EditText) user.findViewById(R.id.et_password)).getError().toString());
        assertTrue(server.received("Android_Create_MPOS_UserMaster2").isEmpty());
        Screens.type(user, R.id.et_password, "pw1");

        Screens.click(user, R.id.btn_company_list);
        UserCompanyListActivity companies = Screens.next(user, UserCompanyListActivity.class);
        Screens.tick(companies.findViewById(R.id.lvItems), "Demo Traders", R.id._cbselect);
        Screens.tick(companies.findViewById(R.id.lvItems), "Coast Traders", R.id._cbselect);
        // Finishing the list returns to the user screen with both ticks kept, as CompanyCount 2
        // below confirms.
        companies.finish();

        Screens.click(user, R.id.btn_Godown_list);
        UserGodownListActivity godowns = Screens.next(user, UserGodownListActivity.class);
        Screens.click(godowns, R.id.etCompany);
        CompanyList picker = Screens.next(godowns, CompanyList.class);
        DeviceState.idleUntil(() -> Screens.rows(picker.findViewById(R.id.lvItems)) == 2);
        Screens.clickRow(picker.findViewById(R.id.lvItems), "Coast Traders");
        // The picker's result code and data are delivered to the godown screen explicitly,
        // together with the intent that started the picker.
        shadowOf(godowns).receiveResult(shadowOf(godowns).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        RecyclerView godownList = godowns.findViewById(R.id.lvItems);
        // The godown list fills in the background; the wait lasts until both of company 2's
        // godowns are present.
        DeviceState.idleUntil(() -> godownList.getAdapter() != null && godownList.getAdapter().getItemCount() == 2);
        Screens.tick(godownList, "Coast Store", R.id._cbselect);
        Screens.tick(godownList, "Coast Van", R.id._cbselect);
        godowns.finish();

        Screens.click(user, R.id.btn_save);
        DeviceState.idleUntil(user::isFinishing);

        // Second user: a user name the server already has is refused, another one is taken.
        AddNewUser second = newUser(home.get(), "sales");
        Screens.click(second, R.id.btn_save);
        // The refusal shows only after the background work runs, hence the wait for the toast.
        DeviceState.idleUntil(() -> "Username already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
        Screens.type(second, R.id.et_username, "biju");
        Screens.click(second, R.id.btn_save);
        DeviceState.idleUntil(second::isFinishing);

        List<Map<String, String>> sent = server.received("Android_Create_MPOS_UserMaster2");
        // Three create requests were sent: anu, the refused sales, and biju. So a name refused by
        // the server still counts as one request.
        assertEquals(3, sent.size());
        assertEquals("2", sent.get(0).get("CompanyCount"));
        assertEquals("2", sent.get(0).get("GodownCount"));
        assertTrue(sent.get(0).get("godowndetails").contains("Coast Van"));

        // Back on the user list: both users, and the first one's mapping as the server now holds it.
        home.pause().resume();
        // A second GetUserDetails2 request shows that resuming reloaded the users.
        DeviceState.idleUntil(() -> server.received("Android_MPOS_GetUserDetails2").size() >= 2);
        ListView list = home.get().findViewById(R.id.user_list);
        DeviceState.idleUntil(() -> Screens.rows(list) == 2);
        // The server's mapping for anu is stored in the local UserGodownMapping table as two rows,
        // with Coast Store first by name.
        try (Cursor c = MRApplication.db.rawQuery("SELECT m.GodownName FROM UserGodownMapping m JOIN UserDetails u ON u.ID=m.UserId"
                + " WHERE u.username='anu' ORDER BY m.GodownName", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Coast Store", c.getString(0));
        }
    }

    @Test
    public void aNewUserTakesNoGodownsOfTheUserOpenedBefore() {
        ActivityController<AdminHomeActivity> home = userList();
        // the sales user (ID 2), mapped to two godowns, is opened as its list row does and left unchanged
        Screens.start(AddNewUser.class, new Intent(home.get(), AddNewUser.class).putExtra("ID", 2)).finish();

        AddNewUser user = newUser(home.get(), "biju");
        Screens.click(user, R.id.btn_save);
        DeviceState.idleUntil(user::isFinishing);
        // GodownCount 0 shows that the new-user screen starts with no godowns, even though the
        // sales user, with two, was opened just before.
        assertEquals("0", server.received("Android_Create_MPOS_UserMaster2").get(0).get("GodownCount"));
    }

    @Test
    public void aCompanyTickedAgainAfterUntickingStaysMapped() {
        ActivityController<AdminHomeActivity> home = userList();
        AddNewUser user = newUser(home.get(), "biju");
        Screens.click(user, R.id.btn_company_list);
        UserCompanyListActivity companies = Screens.next(user, UserCompanyListActivity.class);
        // ticked, unticked, ticked again
        for (int i = 0; i < 3; i++) Screens.tick(companies.findViewById(R.id.lvItems), "Coast Traders", R.id._cbselect);
        companies.finish();
        Screens.click(user, R.id.btn_save);
        DeviceState.idleUntil(user::isFinishing);
        // Three clicks leave the company ticked once, so CompanyCount is 1, not 0 or 2.
        assertEquals("1", server.received("Android_Create_MPOS_UserMaster2").get(0).get("CompanyCount"));
    }

    @Test
    public void godownsOfTheDevicesOwnCompanyAreListed() {
        ActivityController<AdminHomeActivity> home = userList();
        AddNewUser user = newUser(home.get(), "biju");
        Screens.click(user, R.id.btn_Godown_list);
        UserGodownListActivity godowns = Screens.next(user, UserGodownListActivity.class);
        Screens.click(godowns, R.id.etCompany);
        CompanyList picker = Screens.next(godowns, CompanyList.class);
        DeviceState.idleUntil(() -> Screens.rows(picker.findViewById(R.id.lvItems)) == 2);
        // Picking the device's own company fills the company field and lists its two godowns.
        Screens.clickRow(picker.findViewById(R.id.lvItems), "Demo Traders");
        shadowOf(godowns).receiveResult(shadowOf(godowns).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Demo Traders", ((EditText) godowns.findViewById(R.id.etCompany)).getText().toString());
        RecyclerView godownList = godowns.findViewById(R.id.lvItems);
        DeviceState.idleUntil(() -> godownList.getAdapter() != null && godownList.getAdapter().getItemCount() == 2);
    }
}
