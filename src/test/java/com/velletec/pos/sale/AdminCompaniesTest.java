/*
 * Drives the admin home and company-creation screens against a local BackOfficeServer on a free
 * port. The test adds two companies through the menu and checks the validation toast on an
 * incomplete save. It then checks the requests the server recorded and that a resumed home reloads
 * the list from the server.
 */
package com.velletec.pos.sale;

import android.widget.EditText;
import android.widget.ListView;

import com.velletec.pos.sale.activity.AdminHomeActivity;
import com.velletec.pos.sale.activity.CompanyCreation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The admin creates companies from the admin home; the company list comes from the server. */
@RunWith(RobolectricTestRunner.class)
public class AdminCompaniesTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        // This must follow start, because the URL exists only once the server has picked its port.
        DeviceState.loggedIn(server.url(), 30, "1");
    }

    @After
    public void tearDown() {
        DeviceState.settle();
        server.stop();
    }

    @Test
    public void adminCreatesTwoCompaniesAndTheListShowsThem() {
        ActivityController<AdminHomeActivity> home = Robolectric.buildActivity(AdminHomeActivity.class).setup();
        ListView list = home.get().findViewById(R.id.listView);
        // Waits for the server's starting list of one company before adding any.
        DeviceState.idleUntil(() -> Screens.rows(list) == 1);

        String[][] companies = {{"Harbour Foods", "Harbour", "9800000001"}, {"Hill Stores", "Hill", "9800000002"}};
        for (String[] c : companies) {
            shadowOf(home.get()).clickMenuItem(R.id.add_new_);
            CompanyCreation screen = Screens.next(home.get(), CompanyCreation.class);
            Screens.type(screen, R.id.txtID, "C-" + c[1]);
            Screens.type(screen, R.id.txtCmpName, c[0]);
            Screens.click(screen, R.id.btnSave);
            // Saving with only an ID and a name is refused with this toast.
            assertEquals("Please Enter Company Display Name", ShadowToast.getTextOfLatestToast());
            Screens.type(screen, R.id.txtDisplay, c[1]);
            Screens.type(screen, R.id.txtmobile, c[2]);
            Screens.click(screen, R.id.txtCountry);
            Screens.pick(screen, "India");
            Screens.click(screen, R.id.txtState);
            Screens.pick(screen, "Kerala");
            Screens.click(screen, R.id.btnSave);
            DeviceState.idleUntil(screen::isFinishing);
        }

        List<Map<String, String>> sent = server.received("Android_Create_MPOS_CompanyMaster3");
        assertEquals(2, sent.size());
        assertEquals("Hill Stores", sent.get(1).get("CompanyName"));
        assertEquals("Kerala", sent.get(1).get("State"));
        // UID 0 marks a new company; an edit sends the company's own ID instead, as AdminRulesTest
        // shows with 1.
        assertEquals("0", sent.get(1).get("UID"));

        // Pausing and resuming makes the home fetch the list again. The seeded company plus the
        // two new ones gives 3 rows.
        home.pause().resume();
        DeviceState.idleUntil(() -> Screens.rows(list) == 3);
        // The newest company, Hill, is shown in row 0.
        assertTrue(Screens.shows(Screens.reach(list).getAdapter().getView(0, null, list), "Hill"));
    }
}
