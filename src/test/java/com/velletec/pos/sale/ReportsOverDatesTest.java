/*
 * Seeds bills at dates counted from today through ReportData, then opens the report screens under
 * Robolectric and reads what they list. pickDate drives a screen's date button and answers its
 * picker fragment directly. rows flattens a cursor-backed list into pipe-separated text for the
 * assertions to search. The first test moves the from-date a week back and checks that the sales
 * report and the item-wise summary widen to the two recent bills, then checks the day's summary.
 * The second checks how the day's summary sorts cash-mode bills by their receipt mode when POS
 * collection is on.
 */
package com.velletec.pos.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.velletec.pos.sale.activity.DailySummaryActivity;
import com.velletec.pos.sale.activity.SalesSummaryActivity;
import com.velletec.pos.sale.activity.TransactionReportActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The sales report and the item-wise sales summary over a date range the user picks, and the day's summary. */
@RunWith(RobolectricTestRunner.class)
public class ReportsOverDatesTest {

    /** Clicks the date button and answers its date picker with the day so many days from today. */
    static void pickDate(AppCompatActivity screen, int buttonId, String tag, int daysFromToday) {
        Screens.click(screen, buttonId);
        // Idling lets the fragment transaction started by the click run, so findFragmentByTag can
        // find the picker under the tag.
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        // Calendar.add rolls over into the previous month or year as needed, and Calendar.MONTH is
        // zero-based, as onDateSet takes it.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        ((android.app.DatePickerDialog.OnDateSetListener) picker).onDateSet((DatePicker) null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The listener was called with a null DatePicker, so the screen's handler works from the
        // three numbers alone; dismissing and idling let the reload for the new date finish before
        // the caller reads the list.
        picker.dismiss();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each row is its cursor's columns, each followed by '|', one line per row; a null adapter
     * gives an empty string, and an SQL NULL reads as the text null.
     */
    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        ListAdapter a = Screens.reach(list).getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Cursor c = ((CursorAdapter) a).getCursor();
            c.moveToPosition(i);
            for (int k = 0; k < c.getColumnCount(); k++) b.append(c.getString(k)).append('|');
            b.append('\n');
        }
        return b.toString();
    }

    @Test
    public void salesReportAndSummaryFollowTheDateRange() {
        ReportData.device("http://127.0.0.1:9/app");
        // The item arrays' trailing numbers work out as quantity, rate and tax percent: 4 × 50.0
        // at 18.0 is 236.00.
        ReportData.sale("S/0026", DeviceState.dateFromToday(-5), 12, "Bharat Agencies", 1,
                new Object[]{102, "Rice 1kg", "1006", 2, 61.5, 5.0});
        ReportData.sale("S/0027", DeviceState.dateFromToday(0), 11, "Anand Stores", 0,
                new Object[]{101, "Bath Soap", "3401", 4, 50.0, 18.0},
                new Object[]{102, "Rice 1kg", "1006", 10, 61.5, 5.0});
        ReportData.sale("S/0020", DeviceState.dateFromToday(-40), 11, "Anand Stores", 1,
                new Object[]{101, "Bath Soap", "3401", 100, 50.0, 18.0});

        Intent r = new Intent(RuntimeEnvironment.getApplication(), TransactionReportActivity.class).putExtra("FROM", "SALES");
        TransactionReportActivity report = Robolectric.buildActivity(TransactionReportActivity.class, r).setup().get();
        ListView list = report.findViewById(R.id.listView);
        // The report opens on today only, so S/0027 is its one row.
        assertEquals("today only", 1, Screens.reach(list).getAdapter().getCount());
        pickDate(report, R.id.btnFromDate, "From Date", -7);
        String week = rows(list);
        assertEquals(week, 2, list.getAdapter().getCount());
        assertTrue(week, week.contains("S/0026") && week.contains("S/0027") && !week.contains("S/0020"));

        SalesSummaryActivity summary = Robolectric.buildActivity(SalesSummaryActivity.class).setup().get();
        pickDate(summary, R.id.btn_order_date, "From Date", -7);
        String s = rows(summary.findViewById(R.id.list_sales_summary));
        // one total row per group above its items: Rice 2 + 10 at 61.50, Soap 4 at 50 (the 100 soaps are older)
        assertTrue(s, s.contains("|Rice 1kg|Grocery|12|Nos|738|1|"));
        assertTrue(s, s.contains("|Bath Soap|Grocery|4|Nos|200|1|"));
        assertTrue(s, s.contains("|Grocery|Grocery|16||938|0|"));
        // A 104 would mean the 100 soaps of S/0020 were added to the 4 of S/0027.
        assertFalse(s, s.contains("|104|"));
        // the group's row shows the group's fields only
        ListView summaryList = summary.findViewById(R.id.list_sales_summary);
        Screens.layout(summaryList);
        // Child 0 is the Grocery total row, which sits above its items.
        assertTrue(summaryList.getChildAt(0).findViewById(R.id.tvgrpName).isShown());
        assertFalse(summaryList.getChildAt(0).findViewById(R.id.tvitmName).isShown());

        // the day's summary counts today's bill only
        DailySummaryActivity daily = Robolectric.buildActivity(DailySummaryActivity.class).setup().get();
        // S/0027 alone: 236.00 plus 10 × 61.5 + 5% = 645.75 gives 881.75, all of it credit.
        assertEquals("881.75", ((TextView) Screens.reach(daily.findViewById(R.id.labSTOTAMT))).getText().toString());
        assertEquals("881.75", ((TextView) Screens.reach(daily.findViewById(R.id.labSTScreditAMT))).getText().toString());
        assertEquals("0.00", ((TextView) Screens.reach(daily.findViewById(R.id.labSTScashAMT))).getText().toString());
    }

    @Test
    public void daySummaryUnderPosCollectionCountsPlainCashSalesByTheirMode() {
        ReportData.device("http://127.0.0.1:9/app");
        SalesData.setting("POSCollection", "Yes");
        // cash sales of 59.00 each, taken before POS collection was turned on, by cash, card and on account
        for (String[] s : new String[][]{{"S/0031", "Cash"}, {"S/0032", "Card"}, {"S/0033", "Account"}}) {
            long id = ReportData.sale(s[0], DeviceState.dateFromToday(0), 11, "Anand Stores", 0,
                    new Object[]{101, "Bath Soap", "3401", 1, 50.0, 18.0});
            MRApplication.db.execSQL("UPDATE SalesMaster SET SalesMode='Cash',RMode=? WHERE _id=?", new Object[]{s[1], id});
        }
        DailySummaryActivity daily = Robolectric.buildActivity(DailySummaryActivity.class).setup().get();
        // Cash holds the Cash bill, 59.00; card holds the Card and Account bills, 2 × 59 = 118.00.
        assertEquals("59.00", ((TextView) Screens.reach(daily.findViewById(R.id.labSTScashAMT))).getText().toString());
        assertEquals("118.00", ((TextView) Screens.reach(daily.findViewById(R.id.labSTScardAMT))).getText().toString());
    }
}
