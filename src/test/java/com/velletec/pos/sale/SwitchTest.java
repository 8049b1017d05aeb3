/*
 * Drives the company and godown switches from the home screen's drawer header through Robolectric,
 * against a local back-office server started for each test. Every test starts as user 2 of company
 * 1 with GSW and CSW set to 1 and the CSW right granted. It taps a header button, reads the picker
 * intent the home screen started, and hands a chosen row back through receiveResult. Assertions
 * then read the app settings, the local tables and the requests the server recorded. Teardown
 * settles background work before it stops the server, so late calls still reach a running server.
 */
package com.velletec.pos.sale;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.velletec.pos.sale.activity.CompanyList;
import com.velletec.pos.sale.activity.HomeActivity;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

import static com.velletec.pos.sale.LoginTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Select and switch company, select and switch godown, from the home screen's drawer header. */
@RunWith(RobolectricTestRunner.class)
public class SwitchTest {
    /**
     * Started on port 0 with the two-company data from TestData; it records each request and
     * upload so tests can read the fields the app sent.
     */
    private BackOfficeServer server;
    private HomeActivity home;

    /**
     * The session and the PartyMaster copy must be in place before HomeActivity is built, because
     * the screen reads them when it is created. With party masters present, the home screen must
     * not offer the master sync, which the final assertNull checks.
     */
    @Before
    public void homeWithMasters() throws Exception {
        server = BackOfficeServer.start(0, TestData.withSecondCompanyAndPrinter());
        TestData.session(server);
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"GSW\":1,\"CSW\":1}");
        DeviceState.rights("{\"CSW\":1}");
        DeviceState.copy(server, "PartyMaster");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(MasterSyncTest.syncPrompt());
    }

    @After
    public void stopServer() {
        // Waits for pending background work before stopping the server, so nothing still in flight
        // hits a closed port.
        DeviceState.settle();
        server.stop();
    }

    private void tapHeader(int id) {
        // Opens the drawer and clicks a view inside its first header, where the switch buttons
        // live.
        Screens.click(HomeSessionTest.openDrawer(home).getHeaderView(0).findViewById(id));
    }

    private Intent pickerOpened(Class<?> screen) {
        // Robolectric queues a launch made for result in both the for-result list and the plain
        // started list. The plain entry is drained on the next line so later
        // getNextStartedActivity checks do not see it again.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), pick.getComponent().getClassName());
        return pick;
    }

    /**
     * Clicks the row with the given text. The picker must finish with RESULT_OK, and its result
     * intent is what the test passes back to the home screen.
     */
    private static Intent choose(Activity picker, ListView list, String name) {
        Screens.clickRow(list, name);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void switchCompany() {
        tapHeader(R.id.btnSwitch);
        Intent pick = pickerOpened(CompanyList.class);
        CompanyList companies = Robolectric.buildActivity(CompanyList.class, pick).setup().get();
        ListView list = companies.findViewById(R.id.lvItems);
        // The picker fills its list asynchronously. Two rows means both company 1 and company 2
        // from TestData are offered.
        DeviceState.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, choose(companies, list, "Second Traders"));

        // The switch is complete once company 2's CommonSettings row exists locally. The five
        // voucher types checked next are the five that TestData adds for company 2 at Main
        // Location.
        DeviceState.idleUntil(() -> count("SELECT * FROM CommonSettings WHERE CompanyId=2") == 1);
        assertEquals("2", MRApplication.dbUtils.getCompanyId());
        assertEquals("Second Traders", MRApplication.dbUtils.getCompanyName());
        assertEquals("2", server.received("Android_MPOS_LoggedVoucherDetails50").get(0).get("companyId"));
        assertEquals(5, count("SELECT * FROM VoucherTypeMaster WHERE CompanyId=2 AND Godown='Main Location'"));
        TextView header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tvCompanyName);
        // The header shows the company as "name (id)".
        assertEquals("Second Traders (2)", header.getText().toString());
        // the new company has no masters yet: the home screen offers the master sync
        DeviceState.idleUntil(() -> MasterSyncTest.syncPrompt() != null);
    }

    @Test
    public void switchBackToACompanyWithNumberingStaysLocal() {
        // Makes company 2 current, then returns company 1 through a hand-built result. Company 1
        // already has voucher numbering from the session, so the switch must send no
        // LoggedVoucherDetails50 request.
        MRApplication.dbUtils.saveAppSetting("CompanyID", "2");
        tapHeader(R.id.btnSwitch);
        Intent pick = pickerOpened(CompanyList.class);
        Intent chosen = new Intent().putExtra("CompanyID", 1).putExtra("NAME", "Demo Traders");
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, chosen);
        assertEquals("1", MRApplication.dbUtils.getCompanyId());
        assertEquals(0, server.received("Android_MPOS_LoggedVoucherDetails50").size());
    }

    @Test
    public void pendingVouchersBlockTheSwitch() {
        // A SalesMaster row with Status 0 for the logged-in user and company counts as pending, so
        // both switch buttons must refuse with a toast.
        MRApplication.db.execSQL("INSERT INTO SalesMaster(CompanyId,UserId,Status,VoucherNo) VALUES(1,2,0,'S-1')");
        tapHeader(R.id.btnSwitch);
        assertEquals("Please send all pending invoices", ShadowToast.getTextOfLatestToast());
        tapHeader(R.id.btnSwitch3);
        assertEquals("Please upload all pending transactions", ShadowToast.getTextOfLatestToast());
        // Drains every started intent. None may name a component, so neither picker was opened.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void switchGodown() {
        tapHeader(R.id.btnSwitch3);
        Intent pick = pickerOpened(SelectFieldsActivity.class);
        // The godown picker is told to use the ROUTEFORSWITCHING filter. It must fetch godowns
        // from the server once, and a single row shows the current godown was left out.
        assertEquals("ROUTEFORSWITCHING", pick.getStringExtra("FILTER"));
        SelectFieldsActivity godowns = Robolectric.buildActivity(SelectFieldsActivity.class, pick).setup().get();
        ListView list = godowns.findViewById(R.id.listView);
        // the godowns come from the server; the current one is not offered
        DeviceState.idleUntil(() -> server.received("Android_MPOS_GetGodownMaster1").size() == 1
                && list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, choose(godowns, list, "Van 1"));

        DeviceState.idleUntil(() -> "Van 1".equals(MRApplication.dbUtils.getGodown()));
        assertEquals("Van 1", server.received("Android_MPOS_LoggedVoucherDetails50").get(0).get("godown"));
        // The switch pulls the new godown's voucher numbering. Sixteen VoucherTypeMaster rows for
        // Van 1 must arrive, and afterwards the home screen must still hold its container.
        DeviceState.idleUntil(() -> count("SELECT * FROM VoucherTypeMaster WHERE CompanyId=1 AND Godown='Van 1'") == 16);
        assertNotNull(home.findViewById(R.id.container));
    }
}
