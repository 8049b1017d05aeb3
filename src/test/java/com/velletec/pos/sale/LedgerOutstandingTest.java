/*
 * Exercises LedgerOutstandingActivity, which shows a party's name, its Tally outstanding, its
 * local outstanding and its open bills. A popup filter narrows the bills by days overdue, and a
 * share button writes a PDF. Bills are seeded through bill into BillWiseDetails, and the PDF is
 * drawn with native graphics and the ShadowPdfDocument shadow, then read back as text through
 * ReportPdf. Two tests start their own BackOfficeServer, and the last follows a credit sale and a
 * part receipt through two syncs. Other test classes reuse syncFromDrawer, receiptBills and
 * billRow.
 */
package com.velletec.pos.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.activity.AddSalesItemListActivity;
import com.velletec.pos.sale.activity.HomeActivity;
import com.velletec.pos.sale.activity.LedgerOutstandingActivity;
import com.velletec.pos.sale.activity.ReceiptActivity;
import com.velletec.pos.sale.activity.SalesActivity;
import com.velletec.pos.sale.activity.TransactionReceiptPaymentReportDetailsActivity;
import com.velletec.pos.sale.activity.TransactionsReportDetailsActivity;
import com.velletec.pos.sale.activity.selections.ReceiptBillWiseSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

/** A party's bill-wise outstanding, filtered by overdue days and shared as PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPdfDocument.class})
public class LedgerOutstandingTest {

    // Adds one bill for the party to BillWiseDetails, dated daysAgo days before today in both
    // BDate and VchDate. BillAmt is the negated balance, so a balance of -1200 gives an amount of
    // 1200, and a zero balance makes a settled bill.
    static void bill(int party, String name, int daysAgo, double balance) {
        ContentValues b = new ContentValues();
        b.put("CompanyId", 1);
        b.put("PartyId", party);
        b.put("BDate", DeviceState.dateFromToday(-daysAgo));
        b.put("VchDate", DeviceState.dateFromToday(-daysAgo));
        b.put("BName", name);
        b.put("BillBalance", balance);
        b.put("BillAmt", -balance);
        b.put("RefInVoucher", "TALLY");
        b.put("Status", 1);
        ReportData.full("BillWiseDetails", b);
    }

    /** Opens the filter's popup menu and clicks the entry with this title. */
    static void filter(LedgerOutstandingActivity screen, String title) {
        Screens.click(screen, R.id.btnFilter);
        ShadowLooper.idleMainLooper();
        // The popup is not part of the activity's view tree, so it is fetched from the
        // application's shadow as the latest popup window.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView());
        // The popup's list is measured and laid out by hand in a 600 by 1200 box so that its rows
        // exist for clickRow.
        items.measure(0, 0);
        items.layout(0, 0, 600, 1200);
        Screens.clickRow(items, title);
        ShadowLooper.idleMainLooper();
        // After a click the filter button shows the chosen title, which confirms the choice was
        // taken.
        assertEquals(title, ((TextView) screen.findViewById(R.id.btnFilter)).getText().toString());
    }

    // Searches the view tree depth-first, starting with the view itself, for the first ListView,
    // and returns null when there is none.
    static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void billsOfAPartyByOverdueDaysAndAsPdf() throws Exception {
        // Prepares the storage that shared files are written to and read back from.
        SharePdfTest.shareStorage();
        // The app URL points at port 9 on the local host, where this test starts no server.
        ReportData.device("http://127.0.0.1:9/app");
        // Party 11 gets a 7-day credit period and a local outstanding of -2600, which the screen
        // shows as Dr 2600.00.
        MRApplication.db.execSQL("UPDATE PartyMaster SET CrPeriod=?, OutStand=? WHERE ID=?", new Object[]{"7 days", -2600.0, 11});
        ContentValues om = new ContentValues();
        om.put("ID", 1);
        om.put("MasterID", 1);
        om.put("PartyID", 11);
        om.put("Party", "Anand Stores");
        // An FIN of -2000 is what appears as the Tally outstanding, Dr 2000.00.
        om.put("FIN", -2000.0);
        om.put("CompanyId", 1);
        ReportData.full("OutstandingMaster", om);
        bill(11, "S/0009", 45, -1200);   // 38 days overdue
        bill(11, "S/0015", 12, -800);    // 5 days overdue
        bill(11, "S/0018", 3, -600);     // within the credit period
        bill(11, "S/0005", 60, 0);       // settled: not listed
        bill(12, "S/0016", 20, -999);    // another party

        LedgerOutstandingActivity screen = Robolectric.buildActivity(LedgerOutstandingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LedgerOutstandingActivity.class).putExtra("LID", 11)).setup().get();
        assertEquals("Anand Stores", ((TextView) screen.findViewById(R.id.tvLedgerName)).getText().toString());
        assertEquals("Dr 2000.00", ((TextView) screen.findViewById(R.id.tvLedgerTallyOutstanding)).getText().toString());
        assertEquals("Dr 2600.00", ((TextView) screen.findViewById(R.id.tvLedgerOutstanding)).getText().toString());
        ListView list = screen.findViewById(R.id.listView);
        // Party 11 has three open bills; the settled bill and party 12's bill are left out.
        assertEquals(3, Screens.reach(list).getAdapter().getCount());

        // >30 Days keeps only S/0009 (38 days overdue). 7 Days keeps only S/0015 (5 days overdue),
        // and S/0018, still inside its credit period, is not listed.
        filter(screen, ">30 Days");
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Screens.hasRow(list, "S/0009"));
        filter(screen, "7 Days");
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Screens.hasRow(list, "S/0015"));

        // the PDF lists every open bill whatever the filter
        Screens.click(screen, R.id.btnShare);
        // Runs of whitespace are collapsed to one space so that text split across lines still
        // matches.
        String pdf = ReportPdf.text(SharePdfTest.shared(screen, "share-outstanding.pdf")).replaceAll("\\s+", " ");
        // Bill amounts show in the PDF as positive figures, for example -1200 as 1200.00.
        for (String s : new String[]{"Anand Stores", "S/0009", "S/0015", "S/0018", "1200.00", "800.00", "600.00"}) {
            assertTrue("outstanding PDF lacks " + s + ": " + pdf, pdf.contains(s));
        }
        assertTrue(pdf, !pdf.contains("S/0005") && !pdf.contains("S/0016"));
    }

    /** A party with a bill of its own but no outstanding row from the server: its PDF fails to draw, and no empty file is shared. */
    @Test
    public void anOutstandingPdfThatFailsToDrawIsNotShared() throws Exception {
        SharePdfTest.shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        // Party 12 has a bill but no OutstandingMaster row, the case in which drawing the PDF
        // fails.
        bill(12, "S/0016", 20, -999);
        LedgerOutstandingActivity screen = Robolectric.buildActivity(LedgerOutstandingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LedgerOutstandingActivity.class).putExtra("LID", 12)).setup().get();
        Screens.click(screen, R.id.btnShare);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theMasterSyncBringsThePartysOutstandingFromTheServer() {
        // The class has no setup, so this test starts its own server and stops it in finally.
        BackOfficeServer server = BackOfficeServer.start(0);
        try {
            TestData.session(server);
            Robolectric.buildActivity(HomeActivity.class).setup();
            // The home screen opens with a sync prompt; answering yes runs the master sync, which
            // ends with a Sync Completed toast.
            Screens.click(MasterSyncTest.syncPrompt().getButton(DialogInterface.BUTTON_POSITIVE));
            DeviceState.idleUntil(() -> "Sync Completed".equals(ShadowToast.getTextOfLatestToast()));

            LedgerOutstandingActivity screen = Robolectric.buildActivity(LedgerOutstandingActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), LedgerOutstandingActivity.class).putExtra("LID", 2)).setup().get();
            assertEquals("Anand Stores", ((TextView) screen.findViewById(R.id.tvLedgerName)).getText().toString());
            // Party 2's outstanding from the server is shown as Dr 1500.00.
            assertEquals("Dr 1500.00", ((TextView) screen.findViewById(R.id.tvLedgerTallyOutstanding)).getText().toString());
            ListView list = screen.findViewById(R.id.listView);
            // Two of party 2's bills come down with the sync.
            assertEquals(2, Screens.rows(list));
            assertTrue(Screens.hasRow(list, "S/0003") && Screens.hasRow(list, "S/0007"));
        } finally {
            server.stop();
        }
    }

    /** The home screen's drawer, Synchronisation: the sync prompt answered Yes, until the sync has completed. */
    static void syncFromDrawer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Toasts are reset first so that an earlier Sync Completed toast cannot end the wait too
        // soon.
        ShadowToast.reset();
        RecyclerView items = HomeSessionTest.openDrawer(home).findViewById(com.google.android.material.R.id.design_navigation_view);
        Screens.click(Screens.row(items, r -> Screens.shows(r, "Synchronisation")));
        Screens.click(MasterSyncTest.syncPrompt().getButton(DialogInterface.BUTTON_POSITIVE));
        DeviceState.idleUntil(() -> "Sync Completed".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A receipt for the party with the amount typed, and its "Select bills" list. */
    static ReceiptBillWiseSelectActivity receiptBills(ReceiptActivity receipt, String amount) {
        Screens.type(receipt, R.id.Rentry_Amount, amount);
        // btnAddItemList opens the bill list for the amount just typed.
        Screens.click(receipt, R.id.btnAddItemList);
        return Screens.next(receipt, ReceiptBillWiseSelectActivity.class);
    }

    /** The bill's row on the receipt's bill list; fails when the list does not offer it. */
    static View billRow(ReceiptBillWiseSelectActivity bills, String bill) {
        View row = Screens.row(bills.findViewById(R.id.recyclerView), r -> Screens.shows(r, bill));
        // Screens.row returns null when no row matches, so the miss is turned into an assertion
        // that names the bill.
        if (row == null) throw new AssertionError("the receipt's bill list does not offer " + bill);
        return row;
    }

    @Test
    public void anUploadedCreditSaleStaysABillAfterTheSyncAndItsReceiptReducesIt() {
        BackOfficeServer server = BackOfficeServer.start(0);
        try {
            // the company's settings: a new sale is a bill to collect, each voucher is offered for upload
            server.table("CommonSettings").get(0).put("NewSaleInReference", "Yes");
            server.table("CommonSettings").get(0).put("SyncAlert", "Yes");
            TestData.session(server);
            DeviceState.features("{\"trip\":0,\"VISIT\":0,\"BWR\":1}");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.CAMERA, android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
            Robolectric.buildActivity(HomeActivity.class).setup();
            Screens.click(MasterSyncTest.syncPrompt().getButton(DialogInterface.BUTTON_POSITIVE));
            DeviceState.idleUntil(() -> "Sync Completed".equals(ShadowToast.getTextOfLatestToast()));

            ActivityController<SalesActivity> sale = SalesScreens.open(SalesActivity.class, SalesScreens.pickParty("SALES", "Anand Stores"));
            SalesScreens.pickItems(sale, AddSalesItemListActivity.class, "Basmati Rice 5kg", "1");
            SalesScreens.confirmSaveUpload(sale.get(), true);
            // uploaded, the bill goes on to its voucher view
            DeviceState.idleUntil(() -> shadowOf(sale.get()).peekNextStartedActivity() != null);
            assertEquals(TransactionsReportDetailsActivity.class.getName(), shadowOf(sale.get()).getNextStartedActivity().getComponent().getClassName());
            // The first sale uploaded from this device carries voucher number SL/0000.
            assertEquals("SL/0000", server.uploads("SalesMaster").get(0).get("VoucherNo"));

            // after the sync the bill is still to collect, in full; part of it is received
            syncFromDrawer();
            ReceiptActivity receipt = MoneyVoucherJobsTest.forParty("RECEIPT", "Anand Stores", ReceiptActivity.class);
            ReceiptBillWiseSelectActivity bills = receiptBills(receipt, "200");
            View bill = billRow(bills, "SL/0000");
            // After the sync the bill is offered in full, Dr 630.00.
            assertEquals("Dr 630.00", ((TextView) bill.findViewById(R.id.tv_billAmount)).getText().toString());
            Screens.click(bill, R.id.cb_check);
            // The bill list is finished and the receipt resumed, as if the user had gone back to
            // it.
            bills.finish();
            Screens.resume(receipt);
            Screens.click(receipt, R.id.btn_Submit);
            MoneyVoucherJobsTest.uploadYes("Do you want to Upload Receipt?");
            DeviceState.idleUntil(() -> shadowOf(receipt).peekNextStartedActivity() != null);
            Screens.next(receipt, TransactionReceiptPaymentReportDetailsActivity.class);
            assertEquals(1, server.uploads("ReceiptMaster").size());

            // after the next sync the bill's pending amount is less by the receipt
            syncFromDrawer();
            bills = receiptBills(MoneyVoucherJobsTest.forParty("RECEIPT", "Anand Stores", ReceiptActivity.class), "100");
            // 630 less the 200 received gives Dr 430.00.
            assertEquals("Dr 430.00", ((TextView) billRow(bills, "SL/0000").findViewById(R.id.tv_billAmount)).getText().toString());
            // Settled inside try so that pending work can still reach the server before it stops.
            DeviceState.settle();
        } finally {
            server.stop();
        }
    }
}
