/*
 * Checks the visit register report screen against a back-office server whose VisitManagement table
 * the test fills. Each test starts the server on a free port and points the device at it. tearDown
 * settles pending work before stopping the server. The one test loads the user's visits, widens
 * the from-date to bring an older visit in, filters by purpose and then tries an offline refresh.
 */
package com.velletec.pos.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velletec.pos.sale.activity.VisitRegisterReportActivity;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

/** The user's customer visits of a period, from the back office, filtered by purpose. */
@RunWith(RobolectricTestRunner.class)
public class VisitRegisterReportTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        ReportData.device(server.url());
    }

    @After
    public void tearDown() {
        DeviceState.settle();
        server.stop();
    }

    /**
     * Adds one visit to the server's VisitManagement table, dated daysAgo days before today, with
     * check-in at 10:05 and check-out at 10:40 that day. TripId and LID are the same on every row,
     * and the remark is "visit " plus the id.
     */
    void visit(int id, String user, String party, int daysAgo, String purpose) {
        String day = DeviceState.dateFromToday(-daysAgo);
        Map<String, String> v = new LinkedHashMap<>();
        v.put("VisitId", String.valueOf(id));
        v.put("userId", user);
        v.put("TripId", "0");
        v.put("LID", "11");
        v.put("LedgerName", party);
        v.put("CheckInTime", day + " 10:05:00");
        v.put("CheckOutTime", day + " 10:40:00");
        v.put("Remarks", "visit " + id);
        v.put("PurposeOfVisit", purpose);
        server.table("VisitManagement").add(v);
    }

    /**
     * Counts through the adapter, so every item counts and not only laid-out children; the count
     * is 0 while no adapter is set.
     */
    static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void visitsOfAPeriodByPurpose() {
        // Visits 801 to 803 belong to user 7 (two today, one ten days back) and 804 to user 9, so
        // the first load shows only 801 and 802.
        visit(801, "7", "Anand Stores", 0, "REGULAR");
        visit(802, "7", "Bharat Agencies", 0, "COLLECTION");
        visit(803, "7", "Anand Stores", 10, "REGULAR");
        visit(804, "9", "Other Users Party", 0, "REGULAR");

        VisitRegisterReportActivity screen = Robolectric.buildActivity(VisitRegisterReportActivity.class).setup().get();
        Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = page.getView().findViewById(R.id.visit_list);
        // The screen asks the server and fills the list later, so the wait needs both a request
        // and the two rows.
        DeviceState.idleUntil(() -> !server.received("Android_MPOS_GetVisitReport").isEmpty() && rows(list) == 2);
        assertEquals("7", server.received("Android_MPOS_GetVisitReport").get(0).get("userId"));
        // a customer visit shows its orders and receipts, another purpose the contact instead
        assertTrue(Screens.row(list, r -> Screens.shows(r, "Anand Stores")).findViewById(R.id.tvOrderCount).isShown());
        assertFalse(Screens.row(list, r -> Screens.shows(r, "Bharat Agencies")).findViewById(R.id.tvOrderCount).isShown());

        // a fortnight back brings the older visit in
        Screens.click(page.getView(), R.id.btnFromDate);
        // The main looper runs once so the date picker fragment has been added before it is looked
        // up by its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("From Date");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -14);
        ((android.app.DatePickerDialog.OnDateSetListener) picker).onDateSet((DatePicker) null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.dismiss();
        // The new range brings a second request, and the list grows to 3 rows.
        DeviceState.idleUntil(() -> server.received("Android_MPOS_GetVisitReport").size() >= 2 && rows(list) == 3);

        // purpose filter: only the regular visits
        Spinner filter = Screens.reach(page.getView().findViewById(R.id.spFilter));
        assertEquals("REGULAR", filter.getAdapter().getItem(1));
        // as a spinner reports a pick: with the row view it shows
        filter.getOnItemSelectedListener().onItemSelected(filter, filter.getAdapter().getView(1, null, filter), 1, 1);
        // Of 801, 802 and 803 only 801 and 803 are REGULAR, so 2 rows remain.
        assertEquals(2, rows(list));

        // offline: a pull to refresh keeps the list and says why
        DeviceState.offline();
        ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
        assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());
        // Still 2 requests: neither the filter nor the offline refresh sent a new one.
        assertEquals(2, server.received("Android_MPOS_GetVisitReport").size());
        assertEquals(2, rows(list));
    }
}
