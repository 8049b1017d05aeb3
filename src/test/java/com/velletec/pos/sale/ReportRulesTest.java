/*
 * Checks report rules on data seeded by ReportData, or on a device logged in through
 * VoucherDevice. printedWith changes the A4 format and printer type, launches the print screen,
 * and reads which adapter the shadow print manager captured. view opens a voucher's detail screen
 * to inspect its buttons. The remaining tests build list reports and count their rows, first with
 * and then without a party filter or a settings flag.
 */
package com.velletec.pos.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velletec.pos.sale.activity.LedgerOutstandingActivity;
import com.velletec.pos.sale.activity.OverDueSummaryReportActivity;
import com.velletec.pos.sale.activity.TransactionReportActivity;
import com.velletec.pos.sale.activity.TransactionsReportDetailsActivity;
import com.velletec.pos.sale.printers.regularprinter.PrintDocumentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Rules the report jobs rest on: print layout by format code, which controls a voucher view offers, party and bill filters. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPrintManager.class})
public class ReportRulesTest {

    // The voucher number depends on the party: 11 gives S/0031 and 12 gives S/0032. Every bill is
    // dated today and holds the two lines traced in ReportData, for 123.58.
    static long bill(int party, String name, int status) {
        return ReportData.sale("S/00" + (20 + party), DeviceState.dateFromToday(0), party, name, status,
                new Object[]{101, "Bath Soap", "3401", 1, 50.0, 18.0},
                new Object[]{102, "Rice 1kg", "1006", 1, 61.5, 5.0});
    }

    // The update has no WHERE clause, so every CommonSettings row gets the format, and the cache
    // is reloaded after it. The shadow is reset before each launch so that adapters.get(0) is the
    // adapter from this launch and not an earlier one.
    static String printedWith(long id, String a4Format, String printerType) {
        ContentValues s = new ContentValues();
        s.put("A4Format", a4Format);
        MRApplication.db.update("CommonSettings", s, null, null);
        MRApplication.dbUtils.loadSettings();
        MRApplication.dbUtils.saveAppSetting("DeviceServerId", printerType);
        ShadowPrintManager.reset();
        // The ID extra is sent as an int, so the row id is narrowed.
        Robolectric.buildActivity(PrintDocumentActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrintDocumentActivity.class)
                .putExtra("TYPE", "SALES").putExtra("ID", (int) id).putExtra("FROM", "REPORT")).setup();
        return ShadowPrintManager.adapters.get(0).getClass().getSimpleName();
    }

    @Test
    public void formatCodesPickTheA4LayoutAndType26PrintsA5() {
        ReportData.device("http://127.0.0.1:9/app");
        long id = bill(11, "Anand Stores", 1);
        // A4Format 3 maps to layout 3, 7 to layout 5 and 9 to layout 7.
        assertEquals("PrintSalesFormat3", printedWith(id, "3", ""));
        assertEquals("PrintSalesFormat5", printedWith(id, "7", ""));
        assertEquals("PrintSalesFormat7", printedWith(id, "9", ""));
        // codes without a layout of their own fall to layout 1
        assertEquals("PrintSalesFormat1", printedWith(id, "2", ""));
        assertEquals("PrintSalesFormat1", printedWith(id, "5", ""));
        // the A5 printer type wins over any A4 format
        assertEquals("A5PrintSalesFormat1", printedWith(id, "8", "26"));
    }

    // Opens the detail screen for one voucher; REQUEST picks the voucher kind and ID its row.
    static TransactionsReportDetailsActivity view(String request, long id) {
        return Robolectric.buildActivity(TransactionsReportDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TransactionsReportDetailsActivity.class).putExtra("REQUEST", request).putExtra("ID", (int) id)).setup().get();
    }

    @Test
    public void eInvoiceNeedsTheLicenceFlagAndAnEInvoiceVoucher() {
        ReportData.device("http://127.0.0.1:9/app");
        long id = bill(11, "Anand Stores", 0);
        // Visible because sale() stores INDEIDetails 'Yes' and device() turns on IEI.
        assertEquals(View.VISIBLE, view("SALES", id).findViewById(R.id.btnEInvoice).getVisibility());
        MRApplication.db.execSQL("UPDATE SalesMaster SET INDEIDetails='No' WHERE _id=?", new Object[]{id});
        assertEquals(View.GONE, view("SALES", id).findViewById(R.id.btnEInvoice).getVisibility());
        // Puts 'Yes' back, so that in the next check only the licence flag differs.
        MRApplication.db.execSQL("UPDATE SalesMaster SET INDEIDetails='Yes' WHERE _id=?", new Object[]{id});
        // Replaces the whole flag set, with IEI now 0 and UAE, AR and LS left out.
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"IEI\":0}");
        assertEquals(View.GONE, view("SALES", id).findViewById(R.id.btnEInvoice).getVisibility());
        // share is offered for bills but not for delivery notes
        assertEquals(View.VISIBLE, view("SALES", id).findViewById(R.id.btnShare).getVisibility());
        assertEquals(View.GONE, view("DELIVERYNOTE", id).findViewById(R.id.btnShare).getVisibility());
    }

    @Test
    public void aPartysReportListsOnlyThatPartysBills() {
        ReportData.device("http://127.0.0.1:9/app");
        bill(11, "Anand Stores", 1);
        bill(12, "Bharat Agencies", 1);
        TransactionReportActivity all = Robolectric.buildActivity(TransactionReportActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TransactionReportActivity.class).putExtra("FROM", "SALES")).setup().get();
        // Without a party filter, the bills of both parties are listed.
        assertEquals(2, Screens.rows(Screens.reach(all.findViewById(R.id.listView))));
        TransactionReportActivity one = Robolectric.buildActivity(TransactionReportActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TransactionReportActivity.class).putExtra("FROM", "SALES").putExtra("XFROM", 1).putExtra("LID", 12).putExtra("LNAME", "Bharat Agencies")).setup().get();
        ListView list = one.findViewById(R.id.listView);
        assertEquals(1, Screens.rows(list));
        assertTrue(Screens.hasRow(list, "Bharat Agencies"));
    }

    @Test
    public void aBillPastTheShippedCreditPeriodIsOverdue() {
        // The server is only needed for the login and is stopped before any screen is built.
        backoffice.BackOfficeServer server = backoffice.BackOfficeServer.start(0);
        VoucherDevice.loggedIn(server);
        server.stop();
        LedgerOutstandingTest.bill(2, "S/0041", 45, -900);   // Anand Stores, 30 days' credit
        ListView list = Robolectric.buildActivity(OverDueSummaryReportActivity.class).setup().get().findViewById(R.id.listView);
        // The expected 15 Days equals 45 less the 30 days' credit noted on the line above.
        assertTrue(Screens.shows(Screens.reach(list).getAdapter().getView(0, null, list), "15 Days"));
        // By default the filter shows All and the search box shows its hint.
        assertEquals("All", Screens.reach((android.widget.TextView) list.getRootView().findViewById(R.id.btnDropDown)).getText().toString());
        assertEquals("Search", Screens.reach((android.widget.EditText) list.getRootView().findViewById(R.id.etSearch)).getHint().toString());
    }

    @Test
    public void creditBillsAreListedOnlyWithCrDrReferences() {
        ReportData.device("http://127.0.0.1:9/app");
        // An OutstandingMaster row for party 11 with FIN of -300.
        ContentValues om = new ContentValues();
        om.put("ID", 1);
        om.put("PartyID", 11);
        om.put("Party", "Anand Stores");
        om.put("FIN", -300.0);
        om.put("CompanyId", 1);
        ReportData.full("OutstandingMaster", om);
        LedgerOutstandingTest.bill(11, "S/0031", 20, -500);
        LedgerOutstandingTest.bill(11, "ADV/01", 5, 200);   // an advance: credit balance
        // The same intent is used for both launches, so only the setting changes between them.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LedgerOutstandingActivity.class).putExtra("LID", 11);
        assertEquals(1, Screens.rows(Screens.reach(Robolectric.buildActivity(LedgerOutstandingActivity.class, i).setup().get().findViewById(R.id.listView))));
        // Updates every CommonSettings row and reloads the cache. With the setting off the list
        // has one row, and with it on it has two.
        MRApplication.db.execSQL("UPDATE CommonSettings SET CrDrRefInReceipt='Yes'");
        MRApplication.dbUtils.loadSettings();
        assertEquals(2, Screens.rows(Screens.reach(Robolectric.buildActivity(LedgerOutstandingActivity.class, i).setup().get().findViewById(R.id.listView))));
    }
}
