/*
 * Tests LedgerStatementActivity and LedgerStatementDetailsActivity. The statement screen fetches a
 * party's statement for a date range from the back office and shows opening, period and closing
 * totals, with a running balance on each row. The details screen fetches one voucher's lines by
 * its server master ID. Setup points the device at a fresh BackOfficeServer and sets a features
 * string with LSD on. Tests change the dates through the screen's date-picker fragments with pick.
 * The first test also covers opening the screen offline, and the second uploads a sale and a
 * receipt from this device and follows them into the statement.
 */
package com.velletec.pos.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import com.velletec.pos.sale.activity.LedgerStatementActivity;
import com.velletec.pos.sale.activity.LedgerStatementDetailsActivity;
import com.velletec.pos.sale.activity.ReceiptActivity;
import com.velletec.pos.sale.activity.TransactionsReportDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

/** A party's ledger statement over a period, fetched from the back office, and one voucher's details. */
@RunWith(RobolectricTestRunner.class)
public class LedgerStatementTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        ReportData.device(server.url());
        // the licence shows statement details (LSD)
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"LS\":1,\"LSD\":1,\"IEI\":1}");
    }

    @After
    public void tearDown() {
        DeviceState.settle();
        server.stop();
    }

    /**
     * Clicks the date field, finds the picker fragment by its tag and calls onDateSet directly.
     * The month is passed 1-based and converted to DatePicker's 0-based month, so 11 becomes 10.
     */
    static void pick(LedgerStatementActivity screen, int button, String tag, int y, int m, int d) {
        Screens.click(screen, button);
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        ((android.app.DatePickerDialog.OnDateSetListener) picker).onDateSet((DatePicker) null, y, m - 1, d);
        picker.dismiss();
    }

    static String text(android.app.Activity a, int id) {
        // Reads a TextView's text after Screens.reach has been applied to it.
        return ((TextView) Screens.reach(a.findViewById(id))).getText().toString();
    }

    /** A ledger row of a voucher's details: name, Dr, Cr. */
    static String row(View v) {
        return ((TextView) v.findViewById(R.id.tvLedgerName)).getText() + " " + ((TextView) v.findViewById(R.id.tvDrAmt)).getText()
                + " " + ((TextView) v.findViewById(R.id.tvCrAmt)).getText();
    }

    @Test
    public void statementOverAPeriodWithOpeningAndClosingBalance() {
        // party 2 of the back office: 1500 outstanding, a 2500 sale on 2 Nov and a 1000 receipt on 10 Nov
        DeviceState.offline();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LedgerStatementActivity.class)
                .putExtra("LID", 2).putExtra("LNAME", "Anand Stores");
        LedgerStatementActivity screen = Robolectric.buildActivity(LedgerStatementActivity.class, i).setup().get();
        assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("Android_MPOS_GetLedgerStatementMasterNew1").isEmpty());

        // Back online, each date pick sends a new request.
        VoucherViewTest.online();
        pick(screen, R.id.etFromDate, "From Date", 2026, 11, 5);
        pick(screen, R.id.etToDate, "To Date", 2026, 11, 30);
        ListView list = screen.findViewById(R.id.listView);
        // Waits for at least two requests, one for each date change, and for the list to settle at
        // one row.
        DeviceState.idleUntil(() -> server.received("Android_MPOS_GetLedgerStatementMasterNew1").size() >= 2
                && list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The second request carries the new To date and the party's ID.
        assertEquals("2026-11-30", server.received("Android_MPOS_GetLedgerStatementMasterNew1").get(1).get("ToDate"));
        assertEquals("2", server.received("Android_MPOS_GetLedgerStatementMasterNew1").get(1).get("LedgerId"));
        // the 2 Nov sale falls before the period: opening 1500 + 2500 Dr; the receipt is the period's 1000 Cr
        assertEquals("4000.00", text(screen, R.id.tvOpeingDrAmount));
        assertEquals("1000.00", text(screen, R.id.tvCurrentCrAmount));
        assertEquals("0.00", text(screen, R.id.tvCurrentDrAmount));
        // Closing is the opening 4000 less the period's 1000 credit, which is 3000.
        assertEquals("3000.00", text(screen, R.id.tvClosingDrAmount));
        assertTrue(Screens.hasRow(list, "RC/0001"));

        // the sale of 2 Nov with its ledger lines, opened from a statement that starts on 1 Nov
        pick(screen, R.id.etFromDate, "From Date", 2026, 11, 1);
        // Starting earlier brings the sale into the period, giving two rows and an opening of just
        // the 1500 outstanding.
        DeviceState.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("1500.00", text(screen, R.id.tvOpeingDrAmount));
        // the balance column runs on from the opening: 1500 + 2500 Dr, then less the 1000 Cr
        assertEquals("4000.00", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvRunningBalance)).getText().toString());
        assertEquals("3000.00", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvRunningBalance)).getText().toString());
        Screens.clickRow(list, "SL/0001");
        LedgerStatementDetailsActivity details = Screens.next(screen, LedgerStatementDetailsActivity.class);
        DeviceState.idleUntil(() -> !server.received("Android_MPOS_GetLedgerStatementDetailsWithServerId1").isEmpty());
        // The details screen looks up the voucher by its server master ID, 501 for this sale.
        assertEquals("501", server.received("Android_MPOS_GetLedgerStatementDetailsWithServerId1").get(0).get("ServerMasterId"));
        assertTrue(text(details, R.id.tvVchNo), text(details, R.id.tvVchNo).contains("SL/0001"));
    }

    @Test
    public void anUploadedBillIsADebitAndAnUploadedReceiptACreditAndTheRowsRunOnToTheClosingBalance() {
        // Online from the start, so the statement loads as soon as the screen opens.
        VoucherViewTest.online();
        // party 2 as the back office has it, billed on this device and uploaded from the bill's view
        ReportData.party(2, "Anand Stores", "32ABCDE1234F1Z5");
        // Each line is ID, name, a code, quantity, rate and tax rate, as the totals below bear
        // out: 2 x 50 = 100 taxed at 18 gives 18.00, and 4 x 61.5 = 246 taxed at 5 gives 12.30.
        long id = ReportData.sale("S/0040", DeviceState.dateFromToday(0), 2, "Anand Stores", 0,
                new Object[]{101, "Bath Soap", "3401", 2, 50.0, 18.0},
                new Object[]{102, "Rice 1kg", "1006", 4, 61.5, 5.0});
        TransactionsReportDetailsActivity bill = VoucherViewTest.open("SALES", id);
        // The bill's view uploads the sale from btnEInvoice; the wait ends when the server holds
        // the SalesMaster upload.
        Screens.click(bill, R.id.btnEInvoice);
        DeviceState.idleUntil(() -> !server.uploads("SalesMaster").isEmpty());
        // and a 200 receipt from the party, entered on the receipt screen and uploaded from it
        MRApplication.db.execSQL("UPDATE CommonSettings SET SyncAlert='Yes'");
        // Settings are reloaded after SyncAlert is set so the receipt screen asks to upload on
        // submit.
        MRApplication.dbUtils.loadSettings();
        ReceiptActivity receipt = Screens.start(ReceiptActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReceiptActivity.class).putExtra("LID", 2).putExtra("LNAME", "Anand Stores"));
        Screens.type(receipt, R.id.Rentry_Amount, "200");
        Screens.click(receipt, R.id.btn_Submit);
        MoneyVoucherJobsTest.uploadYes("Do you want to Upload Receipt?");
        DeviceState.idleUntil(() -> !server.uploads("ReceiptMaster").isEmpty());

        Intent i = new Intent(RuntimeEnvironment.getApplication(), LedgerStatementActivity.class)
                .putExtra("LID", 2).putExtra("LNAME", "Anand Stores");
        LedgerStatementActivity screen = Robolectric.buildActivity(LedgerStatementActivity.class, i).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // Two rows: today's sale and the receipt.
        DeviceState.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(Screens.hasRow(list, "S/0040"));
        assertTrue(Screens.hasRow(list, "Receipt"));
        // 100 + 246 and their tax (18.00 + 12.30); the earlier 2500 sale and 1000 receipt make the opening
        assertEquals("376.30", text(screen, R.id.tvCurrentDrAmount));
        assertEquals("200.00", text(screen, R.id.tvCurrentCrAmount));
        assertEquals("3000.00", text(screen, R.id.tvOpeingDrAmount));
        // Closing is 3000 + 376.30 - 200 = 3176.30.
        assertEquals("3176.30", text(screen, R.id.tvClosingDrAmount));
        // the balance column runs on: the last row (the receipt) shows the closing total
        View last = list.getAdapter().getView(Screens.rows(list) - 1, null, list);
        assertEquals(text(screen, R.id.tvClosingDrAmount), ((TextView) last.findViewById(R.id.tvRunningBalance)).getText().toString());

        // the uploaded sale's row opens its item lines, each with its amount
        Screens.clickRow(list, "S/0040");
        LedgerStatementDetailsActivity details = Screens.next(screen, LedgerStatementDetailsActivity.class);
        ListView items = details.findViewById(R.id.listView);
        // Waits for both the details request and the adapter, because the list fills only after
        // the response.
        DeviceState.idleUntil(() -> !server.received("Android_MPOS_GetLedgerStatementDetailsWithServerId1").isEmpty()
                && items.getAdapter() != null);
        Screens.reach(items);
        List<String> lines = new ArrayList<>();
        // Each row's item name and total are joined so all lines are compared in order in one
        // assertion.
        for (int r = 0; r < Screens.rows(items); r++) {
            View row = items.getAdapter().getView(r, null, items);
            lines.add(((TextView) row.findViewById(R.id.tvItemName)).getText() + " " + ((TextView) row.findViewById(R.id.tvTotal)).getText());
        }
        // Line totals are shown without tax: 100.00 and 246.00.
        assertEquals(List.of("Bath Soap 100.00", "Rice 1kg 246.00"), lines);

        // the uploaded receipt's row: the party credited, the account it went to debited
        Screens.clickRow(list, "Receipt");
        LinearLayout money = Screens.next(screen, LedgerStatementDetailsActivity.class).findViewById(R.id.llTaxField2);
        // The receipt's two ledger lines are added as child views of llTaxField2, so the wait is
        // for two children.
        DeviceState.idleUntil(() -> money.getChildCount() == 2);
        Screens.reach(money);
        // row() gives name, Dr and Cr: the party is credited 200 and Cash is debited 200.
        assertEquals("Anand Stores 0.00 200.00", row(money.getChildAt(0)));
        assertEquals("Cash 200.00 0.00", row(money.getChildAt(1)));
    }
}
