/*
 * Robolectric tests of AppLogin on a device registered against a BackOfficeServer seeded with a
 * second company and a printer. A login types the credentials and clicks. The app asks the server,
 * stores the session and starts CompanyList for a result. The test hands a company choice back
 * through receiveResult, and the app then downloads that company's voucher numbering, settings,
 * print formats and printers before opening the next screen. Assertions count rows in the local
 * database with count() and read the requests the server recorded.
 */
package com.velletec.pos.sale;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.velletec.pos.sale.activity.AdminHomeActivity;
import com.velletec.pos.sale.activity.AppLogin;
import com.velletec.pos.sale.activity.CompanyList;
import com.velletec.pos.sale.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log in on a registered device; the session, voucher numbers, settings and printers come down. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private BackOfficeServer server;

    @Before
    public void registeredDevice() throws Exception {
        server = BackOfficeServer.start(0, TestData.withSecondCompanyAndPrinter());
        // Registered but not logged in: the state in which LicenceGateTest shows the gate routing
        // to AppLogin.
        DeviceState.registered(server.url(), 30);
    }

    @After
    public void stopServer() {
        DeviceState.settle();
        server.stop();
    }

    /**
     * Doesn't wait after the click. Checks made on the screen show their toast at once (see
     * emptyPasswordIsNotSent), while anything that depends on the server reply must be idled for
     * by the caller.
     */
    private AppLogin logIn(String user, String password) {
        AppLogin login = Robolectric.buildActivity(AppLogin.class).setup().get();
        Screens.type(login, R.id.etUserName, user);
        Screens.type(login, R.id.etPassword, password);
        Screens.click(login, R.id.btnLogin);
        return login;
    }

    /**
     * Returns the number of rows the query yields through Cursor.getCount, not a value read from
     * them; args bind to ? placeholders, and try-with-resources closes the cursor.
     */
    static int count(String sql, String... args) {
        try (Cursor c = MRApplication.db.rawQuery(sql, args)) {
            return c.getCount();
        }
    }

    @Test
    public void logInPickCompanyAndGoHome() {
        AppLogin login = logIn("sales", "1234");
        DeviceState.idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        // startActivityForResult is also recorded among the plain started activities, so this
        // removes the CompanyList intent; otherwise the later wait for a started activity would
        // end at once on it.
        shadowOf(login).getNextStartedActivity();
        assertEquals(CompanyList.class.getName(), pick.getComponent().getClassName());
        // User id "2" is what the server answers for "sales".
        assertEquals("2", MRApplication.dbUtils.getAppUser());
        assertEquals(1, count("SELECT * FROM LoginDetails WHERE username='sales'"));
        assertEquals(3, count("SELECT * FROM UserGodownMapping"));

        // the company list comes from the server; the user picks the second company
        CompanyList companies = Robolectric.buildActivity(CompanyList.class, pick).setup().get();
        ListView list = companies.findViewById(R.id.lvItems);
        // The adapter is filled from the server's company list, so the test waits until both
        // companies are in it.
        DeviceState.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        Screens.clickRow(list, "Second Traders");
        assertEquals(Activity.RESULT_OK, shadowOf(companies).getResultCode());
        Intent chosen = shadowOf(companies).getResultIntent();
        // Choosing a row finishes CompanyList with RESULT_OK and the chosen id, here 2, in
        // CompanyID.
        assertEquals(2, chosen.getIntExtra("CompanyID", 0));

        // The two activities were built separately, so the result is passed back by hand; this is
        // what starts the downloads for the chosen company.
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, chosen);
        DeviceState.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", MRApplication.dbUtils.getCompanyId());
        assertEquals("Second Traders", MRApplication.dbUtils.getCompanyName());
        assertEquals(2, count("SELECT * FROM CompanyMaster"));
        // voucher numbering of the chosen company and godown, its settings, print formats and printers
        assertEquals(5, count("SELECT * FROM VoucherTypeMaster WHERE CompanyId=2 AND Godown='Main Location'"));
        assertEquals(1, count("SELECT * FROM CommonSettings WHERE CompanyId=2"));
        assertEquals(1, count("SELECT * FROM RegularPrintFormatDetails"));
        assertEquals(2, count("SELECT * FROM PrinterMasterDetails"));
        // The voucher-details request carries the chosen company 2 rather than the first company.
        assertEquals("2", server.received("Android_MPOS_LoggedVoucherDetails50").get(0).get("companyId"));
        assertEquals("TT-501", server.received("Android_MPOS_UserLoginNew4").get(0).get("customerCode"));
    }

    @Test
    public void localVoucherNumbersAheadOfTheServerAreKept() {
        // this device already numbered sales of company 2 up to 120; the server knows 10 (SALES) and 20 (ORDER)
        MRApplication.db.execSQL("INSERT INTO VoucherTypeMaster(CompanyId,Godown,VoucherType,SNo,CNo,Prefix,Sufix,Width,FinId,Declaration) VALUES(2,'Main Location','SALES',1,120,'OLD-','',4,1,'')");
        MRApplication.db.execSQL("INSERT INTO VoucherTypeMaster(CompanyId,Godown,VoucherType,SNo,CNo,Prefix,Sufix,Width,FinId,Declaration) VALUES(2,'Main Location','ORDER',1,3,'OLD-','',4,1,'')");
        MRApplication.db.execSQL("INSERT INTO CompanyMaster(ID,companyId,CompanyName,FinId) VALUES(2,2,'Second Traders',1)");
        AppLogin login = logIn("sales", "1234");
        DeviceState.idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).getNextStartedActivity();
        // Skips CompanyList and returns company 2 directly, with NAME carrying the company name
        // beside CompanyID.
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("CompanyID", 2).putExtra("NAME", "Second Traders"));
        DeviceState.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        // ahead: the number stays, the format comes from the server; behind: the server row is taken
        assertEquals(1, count("SELECT * FROM VoucherTypeMaster WHERE CompanyId=2 AND VoucherType='SALES' AND CNo=120 AND Prefix='S2-'"));
        assertEquals(1, count("SELECT * FROM VoucherTypeMaster WHERE CompanyId=2 AND VoucherType='ORDER' AND CNo=20 AND Prefix='S2-'"));
        assertEquals(1, count("SELECT * FROM VoucherTypeMaster WHERE CompanyId=2 AND VoucherType='RECEIPT' AND CNo=30"));
    }

    @Test
    public void cancellingTheCompanyChoiceDropsTheSession() {
        AppLogin login = logIn("sales", "1234");
        DeviceState.idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        // Cancelling the choice deletes the stored login, clears the app user and sends no
        // voucher-details request.
        shadowOf(login).receiveResult(pick, Activity.RESULT_CANCELED, new Intent());
        assertEquals(0, count("SELECT * FROM LoginDetails"));
        // A cleared user reads back as the empty string.
        assertEquals("", MRApplication.dbUtils.getAppUser());
        assertEquals(0, server.received("Android_MPOS_LoggedVoucherDetails50").size());
    }

    @Test
    public void adminGoesToTheAdminHome() {
        AppLogin login = logIn("admin", "admin123");
        // The admin path starts no company choice and finishes the login screen, so isFinishing
        // marks when it is done.
        DeviceState.idleUntil(login::isFinishing);
        assertEquals(AdminHomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", MRApplication.dbUtils.getIsAdmin());
    }

    @Test
    public void wrongPasswordIsRefused() {
        AppLogin login = logIn("sales", "4321");
        DeviceState.idleUntil(() -> "Invalid Username or Password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count("SELECT * FROM LoginDetails"));
        assertNull(shadowOf(login).getNextStartedActivity());
        // After a refusal the login screen stays open for another try.
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyPasswordIsNotSent() {
        // A password of only spaces is refused on the screen before any request, so the toast can
        // be read without idling.
        AppLogin login = logIn("sales", "   ");
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.received("Android_MPOS_UserLoginNew4").size());
    }

    @Test
    public void eachOpenVisitKeepsItsOwnRowOverLogins() {
        for (String id : new String[]{"901", "902"}) {
            // Two active visits for user 2 are added to the server's VisitManagement table, each
            // with its own ledger name.
            Map<String, String> v = new LinkedHashMap<>();
            v.put("VisitId", id);
            v.put("userId", "2");
            v.put("TripId", "0");
            v.put("LedgerName", "Party " + id);
            v.put("CheckStatus", "1");
            v.put("Active", "1");
            server.table("VisitManagement").add(v);
        }
        // two logins: the second finds both visits stored and updates each by its own VisitId
        for (int i = 0; i < 2; i++) {
            // Each login is only taken as far as the company choice, which is all the visit
            // download needs here.
            AppLogin login = logIn("sales", "1234");
            DeviceState.idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        }
        // Exactly one row per VisitId, each with its own ledger name, shows that the second login
        // neither duplicated a visit nor overwrote one visit with the other.
        assertEquals(1, count("SELECT * FROM VisitManagement WHERE VisitId=901 AND LedgerName='Party 901'"));
        assertEquals(1, count("SELECT * FROM VisitManagement WHERE VisitId=902 AND LedgerName='Party 902'"));
    }
}
