/*
 * Drives the admin's company-settings flow against a BackOfficeServer: opening settings, refusing
 * a search with no company, loading Demo Traders, turning on negative stock in the additional
 * screen, then flipping inclusive rate and display mode and saving. It then checks three places:
 * the request the server received, the row the server stored, and the device's own CommonSettings
 * table. Setup logs in as admin with a licence 30 days out, and teardown lets the app's HTTP calls
 * end before the server stops.
 */
package com.velletec.pos.sale;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.velletec.pos.sale.activity.AdditionalSettingsActivity;
import com.velletec.pos.sale.activity.AdminHomeActivity;
import com.velletec.pos.sale.activity.CompanyList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The admin changes a company's common settings (admin home, settings tab, and the additional settings). */
@RunWith(RobolectricTestRunner.class)
public class CompanySettingsTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        // Must run before any activity is built, so spinner listeners fire after layout with a row
        // view as on a device.
        DeviceState.realSpinners();
        server = BackOfficeServer.start(0);
        // IsAdmin "1" opens the admin side, and server.url() becomes the customer URL the app
        // calls.
        DeviceState.loggedIn(server.url(), 30, "1");
    }

    @After
    public void tearDown() {
        // Waits until OkHttp has no running or queued call and drains the main looper; doing this
        // before stop keeps a late callback out of the next test.
        DeviceState.settle();
        server.stop();
    }

    @Test
    public void adminChangesCommonAndAdditionalSettingsOfACompany() {
        AdminHomeActivity home = Robolectric.buildActivity(AdminHomeActivity.class).setup().get();
        Screens.click(home, R.id.btnSettings);
        // The settings tab's views appear only after the click is handled, so the search button is
        // polled for.
        DeviceState.idleUntil(() -> home.findViewById(R.id.FSV_btnSearch) != null);
        Screens.click(home, R.id.FSV_btnSearch);
        assertEquals("Please Select Company", ShadowToast.getTextOfLatestToast());

        Screens.click(home, R.id.FSV_etCompany);
        Screens.choose(home, CompanyList.class, R.id.lvItems, "Demo Traders");
        DeviceState.idleUntil(() -> "Demo Traders".equals(((EditText) home.findViewById(R.id.FSV_etCompany)).getText().toString()));
        Screens.click(home, R.id.FSV_btnSearch);
        // The settings panel turns visible only once the search answer has been handled.
        DeviceState.idleUntil(() -> home.findViewById(R.id.FSVSettings).getVisibility() == View.VISIBLE);
        Switch inclusiveRate = home.findViewById(R.id.FSVSwInclusiveRate);
        // The loaded inclusive-rate value is off, so the single click below turns it on and the
        // request carries "Yes".
        assertEquals(false, inclusiveRate.isChecked());

        // Additional settings: allow negative stock.
        Screens.click(home, R.id.btnMoreSettings);
        AdditionalSettingsActivity more = Screens.next(home, AdditionalSettingsActivity.class);
        Screens.click(more, R.id.swnegstk);
        Screens.click(more, R.id.btnsave);
        // Saving closes the additional screen, yet its negative-stock choice still travels in the
        // common-settings request sent later.
        assertTrue(more.isFinishing());

        Screens.click(inclusiveRate);
        Screens.click(home, R.id.FSVSwDisplayMode);
        Screens.click(home, R.id.btnSaveSettings);
        // Both conditions are needed: the request must have reached the server and the panel must
        // have hidden again after the save was answered.
        DeviceState.idleUntil(() -> !server.received("Android_MPOS_Create_CompanyCommonSettingsNew4").isEmpty()
                && home.findViewById(R.id.FSVSettings).getVisibility() == View.GONE);

        List<Map<String, String>> sent = server.received("Android_MPOS_Create_CompanyCommonSettingsNew4");
        assertEquals("1", sent.get(0).get("companyId"));
        assertEquals("Yes", sent.get(0).get("InclusiveRate"));
        assertEquals("DashBoard", sent.get(0).get("DisplayMode"));
        assertEquals("Yes", sent.get(0).get("NegativeStock"));
        Map<String, String> stored = server.table("CommonSettings").get(0);
        assertEquals("Yes", stored.get("NegativeStock"));
        // Settings saved for a chosen company go only to the server; the device's table stays
        // empty, as loggedIn writes no CommonSettings row here.
        try (Cursor c = MRApplication.db.rawQuery("SELECT * FROM CommonSettings", null)) {
            assertEquals(0, c.getCount());
        }
    }
}
