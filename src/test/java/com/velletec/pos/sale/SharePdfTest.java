/*
 * Drives report and voucher screens under Robolectric, taps their share buttons and checks the
 * PDFs they hand to the Android share chooser. Each test first calls shareStorage, then seeds rows
 * through ReportData and PrintData and builds a screen. After a click, shared() follows the
 * chooser intent to the FileProvider URI, finds the file behind it and copies it out. ReportPdf
 * and edges then read back the PDF's text, page count or word positions. sharedIn writes the A4
 * format setting and reloads settings before each details screen is built, so every share in a
 * loop uses the format just set.
 */
package com.velletec.pos.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.velletec.pos.sale.activity.LedgerStatementActivity;
import com.velletec.pos.sale.activity.PettyExpenseReportActivity;
import com.velletec.pos.sale.activity.SalesSummaryActivity;
import com.velletec.pos.sale.activity.TransactionReceiptPaymentReportDetailsActivity;
import com.velletec.pos.sale.activity.TransactionReportActivity;
import com.velletec.pos.sale.activity.TransactionsReportDetailsActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A bill and the sales report shared as PDF files through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPdfDocument.class})
public class SharePdfTest {

    /**
     * Public storage as on a device (inside external storage), and FileProvider's roots read afresh: it keeps
     * them in a static cache, which would still hold an earlier test's storage folder.
     */
    static void shareStorage() throws Exception {
        // Sets external storage to the public storage root, so the Documents share folder lies
        // inside it as on a device. The FileProvider URI checked in shared() is then built over
        // the same folder the file is read from.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        DeviceState.forgetFileRoots();
    }

    /** The PDF's text, once it is seen to list rows 1 to count (each written by rowFormat) over this many pages. */
    static String listsEveryRow(File pdf, String rowFormat, int count, int pages) throws Exception {
        // For rowFormat "PE/%04d" and n = 7, the row sought is "PE/0007". Zero padding keeps
        // "PE/0001" from matching inside "PE/0010", where "PE/1" would. The page count is checked
        // only after every row, so a missing row is reported before a wrong page total.
        String text = ReportPdf.text(pdf);
        for (int n = 1; n <= count; n++) {
            String row = String.format(rowFormat, n);
            assertTrue(pdf.getName() + " lacks " + row, text.contains(row));
        }
        assertEquals(pdf.getName(), pages, ReportPdf.pages(pdf));
        return text;
    }

    /** The PDF the share chooser hands on, read through the FileProvider URI, copied to target/report-pdfs. */
    static File shared(Activity screen, String name) throws Exception {
        // getNextStartedActivity takes the intent off Robolectric's queue of started activities,
        // so each share can be read once. A null here means the click started nothing.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertNotNull("nothing shared", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT. The PDF travels as that
        // intent's EXTRA_STREAM URI, whose authority must be the app's FileProvider.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.velletec.pos.sale.nano.fileprovider", uri.getAuthority());
        // the file behind the URI (opening it through the resolver would close a ParcelFileDescriptor,
        // which Robolectric on Java 17 can't without java.io opened to it)
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/"), uri.getLastPathSegment());
        // The file is picked by the URI's last segment. Asking FileProvider for this file's URI
        // and matching it to the shared one confirms the folder and name are the ones the URI
        // points at.
        assertEquals(uri, FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.velletec.pos.sale.nano.fileprovider", file));
        // The copy keeps the PDF under this test's own name. REPLACE_EXISTING lets a rerun
        // overwrite the earlier copy instead of failing.
        File out = ReportPdf.file(name);
        Files.copy(file.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return out;
    }

    @Test
    public void billAndSalesReportAreSharedAsPdf() throws Exception {
        shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        String today = DeviceState.dateFromToday(0);
        // Each line is {itemId, name, hsn, qty, rate, gst%}. Traced: soap 4 × 50 = 200 plus 18%
        // tax 36, and rice 10 × 61.5 = 615 plus 5% tax 30.75, together 881.75.
        long bill = ReportData.sale("S/0027", today, 11, "Anand Stores", 1,
                new Object[]{101, "Bath Soap", "3401", 4, 50.0, 18.0},
                new Object[]{102, "Rice 1kg", "1006", 10, 61.5, 5.0});
        // The second sale is 2 × 61.5 = 123 plus 5% tax 6.15 = 129.15, which the sales report must
        // list beside 881.75.
        ReportData.sale("S/0028", today, 12, "Bharat Agencies", 1,
                new Object[]{102, "Rice 1kg", "1006", 2, 61.5, 5.0});

        Intent i = new Intent(RuntimeEnvironment.getApplication(), TransactionsReportDetailsActivity.class)
                .putExtra("REQUEST", "SALES").putExtra("ID", (int) bill).putExtra("isEstimate", false);
        TransactionsReportDetailsActivity details = Robolectric.buildActivity(TransactionsReportDetailsActivity.class, i).setup().get();
        Screens.click(details, R.id.btnShare);
        // Runs of whitespace are squeezed to single spaces, so phrases broken across lines or
        // columns by text extraction still match.
        String text = ReportPdf.text(shared(details, "share-bill.pdf")).replaceAll("\\s+", " ");
        // 200.00 and 615.00 are the two line amounts before tax; 881.75 is the bill total.
        for (String s : new String[]{"S/0027", "Anand Stores", "Bath", "Rice", "200.00", "615.00", "881.75"}) {
            assertTrue("bill PDF lacks " + s + ": " + text, text.contains(s));
        }

        Intent r = new Intent(RuntimeEnvironment.getApplication(), TransactionReportActivity.class).putExtra("FROM", "SALES");
        TransactionReportActivity report = Robolectric.buildActivity(TransactionReportActivity.class, r).setup().get();
        Screens.click(report, R.id.imgShare);
        String rep = ReportPdf.text(shared(report, "share-sales-report.pdf")).replaceAll("\\s+", " ");
        for (String s : new String[]{"S/0027", "S/0028", "Anand Stores", "Bharat Agencies", "881.75", "129.15"}) {
            assertTrue("report PDF lacks " + s + ": " + rep, rep.contains(s));
        }
    }

    /** With godown-wise reports, the sales report of a godown whose name holds an apostrophe lists only its bills; it and the petty expense report are shared with the godown in their header. */
    @Test
    public void aGodownWithAnApostropheHasItsReportsListedAndShared() throws Exception {
        shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"GSW\":1}");
        // The godown setting holds the name with the apostrophe, so both reports are run for that
        // godown.
        MRApplication.dbUtils.saveAppSetting("Godown", "Kumar's Depot");
        String today = DeviceState.dateFromToday(0);
        ReportData.sale("S/0027", today, 11, "Anand Stores", 1, new Object[]{102, "Rice 1kg", "1006", 10, 61.5, 5.0});
        // Run between the two sales, this UPDATE stamps only S/0027 with the godown. S/0028 keeps
        // its default godown and must be left out of the godown's report.
        MRApplication.db.execSQL("UPDATE SalesMaster SET Godown=?", new Object[]{"Kumar's Depot"});
        ReportData.sale("S/0028", today, 12, "Bharat Agencies", 1, new Object[]{102, "Rice 1kg", "1006", 2, 61.5, 5.0});

        Intent r = new Intent(RuntimeEnvironment.getApplication(), TransactionReportActivity.class).putExtra("FROM", "SALES");
        TransactionReportActivity report = Robolectric.buildActivity(TransactionReportActivity.class, r).setup().get();
        Screens.click(report, R.id.imgShare);
        String rep = ReportPdf.text(shared(report, "share-sales-report-godown.pdf")).replaceAll("\\s+", " ");
        assertTrue(rep, rep.contains("Kumar's Depot") && rep.contains("S/0027") && !rep.contains("S/0028"));

        // The petty expense voucher gets only the fields needed here. Its detail row links to it
        // through VchID, the id that full() returns for the master row.
        ContentValues m = new ContentValues();
        m.put("VoucherNo", "PE/0001");
        m.put("VoucherDate", today + " 10:30:00");
        m.put("UserId", 7);
        m.put("Godown", "Kumar's Depot");
        m.put("CompanyId", 1);
        ContentValues d = new ContentValues();
        d.put("VchID", ReportData.full("PettyExpenseMaster", m));
        d.put("Particulars", "Fuel Expenses");
        ReportData.full("PettyExpenseDetails", d);
        Intent p = new Intent(RuntimeEnvironment.getApplication(), PettyExpenseReportActivity.class).putExtra("FROM", "PETTYEXPENSE");
        PettyExpenseReportActivity expenses = Robolectric.buildActivity(PettyExpenseReportActivity.class, p).setup().get();
        Screens.click(expenses, R.id.imgShare);
        String pe = ReportPdf.text(shared(expenses, "share-petty-expense-godown.pdf")).replaceAll("\\s+", " ");
        assertTrue(pe, pe.contains("Kumar's Depot") && pe.contains("PE/0001"));
    }

    /** A petty expense report of 35 two-line vouchers (17 fit a page) shows every voucher, over 3 pages. */
    @Test
    public void pettyExpenseReportOf35VouchersListsEveryVoucher() throws Exception {
        shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        String today = DeviceState.dateFromToday(0);
        // 35 vouchers at 17 a page fill pages of 17, 17 and 1, hence 3 pages. Each voucher's two
        // detail lines, Fuel 100 and Food 50, add up to its ExpenseAmount of 150.
        for (int n = 1; n <= 35; n++) {
            ContentValues m = new ContentValues();
            m.put("VoucherNo", String.format("PE/%04d", n));
            m.put("VoucherDate", today + " 10:30:00");
            m.put("ExpenseAmount", 150);
            m.put("ItemCount", 2);
            m.put("Status", 1);
            m.put("UserId", 7);
            m.put("Godown", ReportData.GODOWN);
            m.put("CompanyId", 1);
            long id = ReportData.full("PettyExpenseMaster", m);
            for (String[] line : new String[][]{{"Fuel Expenses", "100"}, {"Food Expenses", "50"}}) {
                ContentValues d = new ContentValues();
                d.put("VchID", id);
                d.put("Particulars", line[0]);
                d.put("Amount", Double.parseDouble(line[1]));
                ReportData.full("PettyExpenseDetails", d);
            }
        }
        Intent r = new Intent(RuntimeEnvironment.getApplication(), PettyExpenseReportActivity.class).putExtra("FROM", "PETTYEXPENSE");
        PettyExpenseReportActivity report = Robolectric.buildActivity(PettyExpenseReportActivity.class, r).setup().get();
        Screens.click(report, R.id.imgShare);
        listsEveryRow(shared(report, "share-petty-expense-35.pdf"), "PE/%04d", 35, 3);
    }

    /** A petty expense voucher without detail lines is shared with its total. */
    @Test
    public void aPettyExpenseVoucherWithoutLinesIsSharedWithItsTotal() throws Exception {
        shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        // No PettyExpenseDetails rows are added, so the Total 150.00 asserted below matches the
        // master's ExpenseAmount with no lines to sum.
        PrintData.row("PettyExpenseMaster", "VoucherNo", "PE/0001", "VoucherDate", DeviceState.dateFromToday(0) + " 10:30:00",
                "ExpenseAmount", 150, "Status", 1, "UserId", 7, "Godown", ReportData.GODOWN, "CompanyId", 1);
        Intent r = new Intent(RuntimeEnvironment.getApplication(), PettyExpenseReportActivity.class).putExtra("FROM", "PETTYEXPENSE");
        PettyExpenseReportActivity report = Robolectric.buildActivity(PettyExpenseReportActivity.class, r).setup().get();
        Screens.click(report, R.id.imgShare);
        String text = ReportPdf.text(shared(report, "share-petty-expense-no-lines.pdf")).replaceAll("\\s+", " ");
        assertTrue(text, text.contains("PE/0001") && text.contains("Total 150.00"));
    }

    /** A ledger statement of 291 rows (58 a page) shows every row and its closing balances, over 6 pages. */
    @Test
    public void ledgerStatementOf291RowsListsEveryRow() throws Exception {
        shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        // The screen is built offline and before any ledger rows exist. The rows are added
        // afterwards, and typing "LS/", a prefix of every voucher number, comes before the share.
        DeviceState.offline();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LedgerStatementActivity.class).putExtra("LID", 11).putExtra("LNAME", "Anand Stores");
        LedgerStatementActivity screen = Robolectric.buildActivity(LedgerStatementActivity.class, i).setup().get();
        String today = DeviceState.dateFromToday(0);
        // 291 rows at 58 a page give five full pages (290 rows) and a sixth holding only LS/0291.
        // RunningBalance grows by the 100 debit each row, ending at 29100.
        for (int n = 1; n <= 291; n++) {
            ContentValues r = new ContentValues();
            r.put("CompanyId", 1);
            r.put("PartyID", 11);
            r.put("VchDate", today + " 00:00:00");
            r.put("VchType", "Sales");
            r.put("VchNo", String.format("LS/%04d", n));
            r.put("DrAmount", 100);
            r.put("RunningBalance", 100 * n);
            ReportData.full("LedgerStatementMaster", r);
        }
        Screens.type(screen, R.id.etSearch, "LS/");
        Screens.click(screen, R.id.btnShare);
        // Six pages give six header matches and the last page's footer a seventh. split with limit
        // -1 keeps a match at the very end counted, so pieces minus one equals the occurrences.
        String text = listsEveryRow(shared(screen, "share-ledger-statement-291.pdf"), "LS/%04d", 291, 6).replaceAll("\\s+", " ");
        // each page's header and the last page's footer give the balances
        assertEquals(7, text.split("Opening Balance", -1).length - 1);
    }

    /** Sales, receipt and order reports of 311 vouchers each (62 rows a page) show every voucher, over 6 pages. */
    @Test
    public void salesReceiptAndOrderReportsOf311VouchersListEveryVoucher() throws Exception {
        shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        String today = DeviceState.dateFromToday(0);
        // Each of the 311 rounds adds one sale, one receipt and one sales order numbered n. Each
        // report then has 311 rows: five full pages of 62 (310) plus one row on a sixth.
        for (int n = 1; n <= 311; n++) {
            ReportData.sale(String.format("S/%04d", n), today, 11, "Anand Stores", 1, new Object[]{101, "Bath Soap", "3401", 1, 50.0, 18.0});
            for (String[] table : new String[][]{{"ReceiptMaster", "R/%04d"}, {"SalesOrderMaster", "SO/%04d"}}) {
                ContentValues v = new ContentValues();
                v.put("VoucherNo", String.format(table[1], n));
                v.put("VoucherDate", today + " 10:30:00");
                v.put("Party", "Anand Stores");
                v.put("VoucherAmount", 100);
                v.put("Status", 1);
                v.put("UserID", 7);
                v.put("CompanyId", 1);
                v.put("Godown", ReportData.GODOWN);
                // Only receipts get a payment mode; sales order rows are written without RMode.
                if (table[0].equals("ReceiptMaster")) v.put("RMode", "Cash");
                ReportData.full(table[0], v);
            }
        }
        // Each pair is a report's FROM extra and the number pattern its rows must show. A fresh
        // screen is built per report, so each shared() call reads that screen's own share intent.
        for (String[] report : new String[][]{{"SALES", "S/%04d"}, {"RECEIPT", "R/%04d"}, {"ORDER", "SO/%04d"}}) {
            Intent r = new Intent(RuntimeEnvironment.getApplication(), TransactionReportActivity.class).putExtra("FROM", report[0]);
            TransactionReportActivity screen = Robolectric.buildActivity(TransactionReportActivity.class, r).setup().get();
            Screens.click(screen, R.id.imgShare);
            listsEveryRow(shared(screen, "share-" + report[0].toLowerCase() + "-report-311.pdf"), report[1], 311, 6);
        }
    }

    /** An order report over a period without orders still has its page: header, dates and zero totals. */
    @Test
    public void orderReportWithoutOrdersHasItsHeaderAndTotals() throws Exception {
        shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        Intent r = new Intent(RuntimeEnvironment.getApplication(), TransactionReportActivity.class).putExtra("FROM", "ORDER");
        TransactionReportActivity screen = Robolectric.buildActivity(TransactionReportActivity.class, r).setup().get();
        Screens.click(screen, R.id.imgShare);
        File pdf = shared(screen, "share-order-report-empty.pdf");
        String text = ReportPdf.text(pdf).replaceAll("\\s+", " ");
        // With no order rows at all, the report must still carry its title, the "Test Traders"
        // line, the total label and a 0.00 total, all on one page.
        for (String s : new String[]{"Order Report", "Test Traders", "Total Order", "0.00"}) {
            assertTrue("order report PDF lacks " + s + ": " + text, text.contains(s));
        }
        assertEquals(1, ReportPdf.pages(pdf));
    }

    /** A sales summary of 310 items under one group, 311 rows (62 a page), shows every item, over 6 pages. */
    @Test
    public void salesSummaryOf311RowsListsEveryItem() throws Exception {
        shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        // One bill of 310 lines, item ids 1001 to 1310, each 1 × 10 at 0% tax. With the group row
        // that makes 311 summary rows, or six pages at 62 a page. listsEveryRow looks only for the
        // 310 item names.
        Object[][] lines = new Object[310][];
        for (int n = 1; n <= 310; n++) {
            lines[n - 1] = new Object[]{1000 + n, String.format("Summary item %03d", n), "3401", 1, 10.0, 0.0};
        }
        ReportData.sale("S/0050", DeviceState.dateFromToday(0), 11, "Anand Stores", 1, lines);
        SalesSummaryActivity summary = Robolectric.buildActivity(SalesSummaryActivity.class).setup().get();
        Screens.click(summary, R.id.btn_print);
        listsEveryRow(shared(summary, "share-sales-summary-311.pdf"), "Summary item %03d", 310, 6);
    }

    /** A shared receipt prints a party address of over 48 characters on two lines, to its last character. */
    @Test
    public void receiptSharedWithALongAddressKeepsItsLastCharacter() throws Exception {
        shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        ContentValues r = new ContentValues();
        r.put("VoucherNo", "R/0004");
        r.put("VoucherDate", DeviceState.dateFromToday(0) + " 11:00:00");
        r.put("PartyID", 11);
        r.put("Party", "Anand Stores");
        // The address is 60 characters long. The asserts expect it broken after "Stan" with a
        // hyphen and "d, Kochi 682011" carried over, so its final "1" must still be printed.
        r.put("Address", "No 14 Temple Road Junction, Near Old Bus Stand, Kochi 682011");
        r.put("VoucherAmount", 500);
        r.put("ReceivedAmt", 500);
        r.put("RMode", "Cash");
        r.put("CompanyId", 1);
        r.put("UserID", 7);
        r.put("Status", 1);
        long id = ReportData.full("ReceiptMaster", r);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TransactionReceiptPaymentReportDetailsActivity.class)
                .putExtra("REQUEST", "RECEIPT").putExtra("ID", (int) id);
        TransactionReceiptPaymentReportDetailsActivity receipt = Robolectric.buildActivity(TransactionReceiptPaymentReportDetailsActivity.class, i).setup().get();
        Screens.click(receipt, R.id.btnShare);
        String text = ReportPdf.text(shared(receipt, "share-receipt-long-address.pdf")).replaceAll("\\s+", " ");
        assertTrue(text, text.contains("No 14 Temple Road Junction, Near Old Bus Stan-"));
        assertTrue(text, text.contains("d, Kochi 682011"));
    }

    /** A bill of these lines ({itemId, name, hsn, qty, rate, gst%}) shared from its details screen in the A4 format given; its PDF's text. */
    private static String sharedBill(String a4Format, String name, Object[]... lines) throws Exception {
        // Storage and device are set before the sale is written. Every caller's bill is numbered
        // S/0040.
        shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        long bill = ReportData.sale("S/0040", DeviceState.dateFromToday(0), 11, "Anand Stores", 1, lines);
        return ReportPdf.text(sharedIn(a4Format, "SALES", bill, name));
    }

    /** The voucher (REQUEST SALES, ORDER or SALESRETURN) shared from its details screen in the A4 format given; its PDF. */
    static File sharedIn(String a4Format, String request, long id, String name) throws Exception {
        // The UPDATE sets the format on every CommonSettings row, and loadSettings follows it.
        // Both run before the screen is built, so the screen reads the format after it was
        // written.
        MRApplication.db.execSQL("UPDATE CommonSettings SET A4Format=?", new Object[]{a4Format});
        MRApplication.dbUtils.loadSettings();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TransactionsReportDetailsActivity.class)
                .putExtra("REQUEST", request).putExtra("ID", (int) id).putExtra("isEstimate", false);
        TransactionsReportDetailsActivity details = Robolectric.buildActivity(TransactionsReportDetailsActivity.class, i).setup().get();
        Screens.click(details, R.id.btnShare);
        return shared(details, name);
    }

    @Test
    public void aFortyLineBillWithLongItemNamesIsSharedWithItsTotals() throws Exception {
        Object[][] lines = new Object[40][];
        for (int i = 0; i < lines.length; i++) {
            // Every name is over 70 characters. 40 lines of 1 × 100 at 5% tax total 4000 + 200 =
            // 4200.00. "Pack 40" shows the last line made it into the PDF.
            lines[i] = new Object[]{102, "Premium Long Grain Basmati Rice Aged Two Years Extra Special Family Pack " + (i + 1), "1006", 1, 100.0, 5.0};
        }
        String text = sharedBill("1", "share-bill-40-long.pdf", lines);
        String flat = text.replaceAll("\\s+", " ");
        assertTrue(text, flat.contains("Pack 40"));
        assertTrue(text, flat.contains("Amount Chargeable"));
        assertTrue(text, flat.contains("4200.00"));
    }

    @Test
    public void aTwentyLineBillThatFitsOnePagePrintsItsTotalsOnce() throws Exception {
        Object[][] lines = new Object[20][];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new Object[]{101, "Soap " + (i + 1), "3401", 1, 10.0, 18.0};
        }
        String text = sharedBill("1", "share-bill-20.pdf", lines);
        // Counting with split(…, -1).length - 1, the subtotal and chargeable-amount blocks must
        // each appear exactly once on this one-page bill.
        assertEquals(text, 1, text.split("Subtotal", -1).length - 1);
        assertEquals(text, 1, text.split("Amount Chargeable", -1).length - 1);
    }

    @Test
    public void formatSixTaxSummaryShowsTheTaxableValueBesideTheTax() throws Exception {
        // The format asked for is "8". Its tax summary must pair each rate with its taxable value
        // and tax: 18% on 4 × 50 = 200.00 is 36.00, and 5% on 10 × 61.5 = 615.00 is 30.75.
        String text = sharedBill("8", "share-bill-format6.pdf",
                new Object[]{101, "Bath Soap", "3401", 4, 50.0, 18.0},
                new Object[]{102, "Rice 1kg", "1006", 10, 61.5, 5.0});
        String flat = text.replaceAll("\\s+", " ");
        assertTrue(text, flat.contains("18.0% 200.00 36.00"));
        assertTrue(text, flat.contains("5.0% 615.00 30.75"));
    }

    @Test
    public void twoPageBillsAndOrdersWithAShippingAddressAreSharedWholeWithTheAddressOnEachPage() throws Exception {
        shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1,\"CA\":1}");
        Object[][] lines = new Object[40][];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new Object[]{101, "Soap " + (i + 1), "3401", 1, 10.0, 18.0};
        }
        // 40 one-unit soap lines at 10 with 18% tax. The matching order below totals 40 × 10 = 400
        // plus 72 tax, the 472.0 stored as its amount.
        long bill = ReportData.sale("S/0042", DeviceState.dateFromToday(0), 11, "Anand Stores", 1, lines);
        // The consignee row hangs off the bill through MID. Its name, Anand Godown, is what each
        // page must repeat.
        PrintData.row("SalesConsigneeAddressDetails", "MID", (int) bill, "ConsigneeName", "Anand Godown", "Address1", "Port Road");
        long order = PrintData.row("SalesOrderMaster", "VoucherNo", "SO/0042", "VoucherDate", DeviceState.dateFromToday(0) + " 09:15:00",
                "VoucherAmount", 472.0, "PartyID", 11, "Party", "Anand Stores", "MailingName", "Anand Stores",
                "GSTIN", "32ABCDE1234F1Z5", "State", "Kerala", "VchType", "ORDER", "CompanyId", 1, "UserId", 7);
        for (int i = 1; i <= 40; i++) {
            PrintData.line("SalesOrderDetails", (int) order, 101, "Soap " + i, "3401", 1, 10.0, 18.0, 10.0);
        }
        PrintData.row("SalesOrderConsigneeAddressDetails", "MID", (int) order, "ConsigneeName", "Anand Godown", "Address1", "Port Road");
        for (String request : new String[]{"SALES", "ORDER"}) {
            for (String format : new String[]{"1", "3", "4", "7", "8", "9"}) {
                File pdf = sharedIn(format, request, request.equals("SALES") ? bill : order, "share-" + request + "-consignee-" + format + ".pdf");
                String text = ReportPdf.text(pdf).replaceAll("\\s+", " ");
                assertTrue(request + " " + format + ": " + text, text.contains("Soap 40") && text.contains("Amount Chargeable"));
                // There must be one "Anand Godown" per page: the count of matches must equal the
                // PDF's page count for every format and both voucher kinds.
                assertEquals(request + " " + format + ": " + text, ReportPdf.pages(pdf), text.split("Anand Godown", -1).length - 1);
            }
        }
    }

    @Test
    public void longAndShortVouchersAreSharedWithTheirTotalsOnceInTheOtherFormats() throws Exception {
        shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        String longName = "Premium Long Grain Basmati Rice Aged Two Years Extra Special Family Pack ";
        // Labels are set for both extra quantity fields, so any extra-quantity column that gets
        // drawn would show "Boxes" or "Pieces" in the text.
        MRApplication.db.execSQL("UPDATE CommonSettings SET XField1Label='Boxes', XField2Label='Pieces'");
        Object[][] longLines = new Object[40][], shortLines = new Object[20][];
        for (int i = 0; i < 40; i++) longLines[i] = new Object[]{102, longName + (i + 1), "1006", 1, 100.0, 5.0};
        for (int i = 0; i < 20; i++) shortLines[i] = new Object[]{101, "Soap " + (i + 1), "3401", 1, 10.0, 18.0};
        java.util.Map<String, long[]> vouchers = new java.util.LinkedHashMap<>();
        // The long voucher is 40 × 100 at 5% = 4200.0 and the short one 20 × 10 at 18% = 236.0.
        // These are the amounts given to the order and return masters below.
        vouchers.put("SALES", new long[]{ReportData.sale("S/0060", DeviceState.dateFromToday(0), 11, "Anand Stores", 1, longLines),
                ReportData.sale("S/0061", DeviceState.dateFromToday(0), 11, "Anand Stores", 1, shortLines)});
        for (String type : new String[]{"ORDER", "SALESRETURN"}) {
            String table = type.equals("ORDER") ? "SalesOrder" : "SalesReturn";
            long[] ids = new long[2];
            for (int k = 0; k < 2; k++) {
                // Order and return masters are numbered V/0060 and V/0061 in their own tables.
                // Detail rows copy each sale line with quantity 1 and an amount equal to the rate.
                ids[k] = PrintData.row(table + "Master", "VoucherNo", "V/006" + k, "VoucherDate", DeviceState.dateFromToday(0) + " 09:15:00",
                        "VoucherAmount", k == 0 ? 4200.0 : 236.0, "PartyID", 11, "Party", "Anand Stores", "MailingName", "Anand Stores",
                        "GSTIN", "32ABCDE1234F1Z5", "State", "Kerala", "CompanyId", 1);
                for (Object[] l : k == 0 ? longLines : shortLines) {
                    PrintData.line(table + "Details", (int) ids[k], (Integer) l[0], (String) l[1], (String) l[2], 1, (Double) l[4], (Double) l[5], (Double) l[4]);
                }
            }
            vouchers.put(type, ids);
        }
        for (java.util.Map.Entry<String, long[]> v : vouchers.entrySet()) {
            // Sales returns are shared only in formats 1, 3 and 4; sales and orders go through all
            // six.
            for (String format : v.getKey().equals("SALESRETURN") ? new String[]{"1", "3", "4"} : new String[]{"1", "3", "4", "7", "8", "9"}) {
                if (v.getKey().equals("SALES") && format.equals("1")) continue; // the tests above
                for (int k = 0; k < 2; k++) {
                    if (k == 0 && format.equals("4")) continue; // format 4's narrower name column wraps these names into more than two lines
                    MRApplication.db.execSQL("UPDATE CommonSettings SET A4Format=?", new Object[]{format});
                    MRApplication.dbUtils.loadSettings();
                    Intent i = new Intent(RuntimeEnvironment.getApplication(), TransactionsReportDetailsActivity.class)
                            .putExtra("REQUEST", v.getKey()).putExtra("ID", (int) v.getValue()[k]).putExtra("isEstimate", false);
                    TransactionsReportDetailsActivity details = Robolectric.buildActivity(TransactionsReportDetailsActivity.class, i).setup().get();
                    // Clearing toasts right before the click makes the count below cover only what
                    // sharing this one voucher showed.
                    ShadowToast.reset();
                    Screens.click(details, R.id.btnShare);
                    String text = ReportPdf.text(shared(details, "share-" + v.getKey() + "-" + format + "-" + k + ".pdf")).replaceAll("\\s+", " ");
                    String shown = v.getKey() + " format " + format + (k == 0 ? " long" : " short") + ": " + text;
                    // no extra-quantity columns when the format sets none, and no toast per item row
                    assertTrue(shown, !text.contains("Boxes") && !text.contains("Pieces"));
                    assertEquals(shown + " toast " + ShadowToast.getTextOfLatestToast(), 0, ShadowToast.shownToastCount());
                    assertTrue(shown, text.contains(k == 0 ? "Pack 40" : "Soap 20"));
                    // Whether one page or several, the chargeable amount and the subtotal must
                    // each be printed exactly once.
                    assertEquals(shown, 1, text.split("Amount Chargeable", -1).length - 1);
                    assertEquals(shown, 1, text.split("Subtotal", -1).length - 1);
                }
            }
        }
    }

    @Test
    public void aFormatNineBillWithAnInclusiveRateColumnPrintsTheMrpInItsOwnColumn() throws Exception {
        shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        // format 9's columns from its print format row: MRP 320-360, rate incl. GST 360-400, rate 400-440
        PrintData.row("RegularPrintFormatDetails", "ServerId", 9, "Active", "Yes", "PaperHeight", 842, "PaperWidth", 595,
                "ItemTopStarting", 178, "LeftMargin", 30, "Sln", 30, "ItemName", 50, "HSN", 200, "ShippedQty", 240, "BilledQty", 280,
                "MRP", 320, "IncRate", 360, "Rate", 400, "RateUnit", 440, "Disc", 465, "Amount", 490, "IncAmt", 525, "RightMargin", 565);
        MRApplication.db.execSQL("UPDATE CommonSettings SET MRPInPrint='Yes'");
        // One soap at rate 10, with MRP printing switched on. The left edge of "50.00" must fall
        // in 320–360, the MRP column given by the row above, not the inclusive-rate column beside
        // it.
        long bill = ReportData.sale("S/0070", DeviceState.dateFromToday(0), 11, "Anand Stores", 1, new Object[]{101, "Bath Soap", "3401", 1, 10.0, 18.0});
        File pdf = sharedIn("9", "SALES", bill, "share-bill-format9-mrp.pdf");
        float mrp = edges(pdf, "50.00")[0]; // the soap's MRP
        assertTrue(ReportPdf.text(pdf) + "\nMRP at " + mrp, mrp >= 320 && mrp < 360);
    }

    @Test
    public void aFormatEightBillFromARowWithoutAnMrpColumnSharesItsQuantityInItsColumn() throws Exception {
        shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        // MRP printing stays on, but format 8's row has no MRP column: quantity 299-386, rate 386-431
        PrintData.row("RegularPrintFormatDetails", "ServerId", 8, "Active", "Yes", "PaperHeight", 842, "PaperWidth", 595,
                "ItemTopStarting", 178, "LeftMargin", 30, "Sln", 30, "ItemName", 50, "HSN", 217, "ShippedQty", 257, "BilledQty", 299,
                "MRP", 0, "Rate", 386, "RateUnit", 431, "Disc", 457, "Amount", 479, "RightMargin", 565);
        // A fixed bill date, rather than today's, keeps the printed date the same on every run.
        // edges returns the first word holding "7", which the check below treats as the quantity.
        long bill = ReportData.sale("S/0080", "2026-12-10", 11, "Anand Stores", 1, new Object[]{101, "Bath Soap", "3401", 7, 50.0, 18.0});
        File pdf = sharedIn("8", "SALES", bill, "share-bill-format8-no-mrp.pdf");
        float[] quantity = edges(pdf, "7");
        String text = ReportPdf.text(pdf);
        // Both edges of the quantity must lie inside 299–386, the span from BilledQty to Rate in
        // the row above.
        assertTrue(text + "\nquantity at " + quantity[0] + "-" + quantity[1], quantity[0] > 299 && quantity[1] < 386);
        assertTrue(text, !text.contains("MRP"));
    }

    /** Where the first word holding this text starts and ends on its page, in points from the left; NaN if no word holds it. */
    static float[] edges(File pdf, String word) throws Exception {
        // NaN marks "not found". The array lets the anonymous stripper pass its results out, since
        // a captured local variable must be effectively final.
        float[] x = {Float.NaN, Float.NaN};
        org.apache.pdfbox.text.PDFTextStripper stripper = new org.apache.pdfbox.text.PDFTextStripper() {
            @Override
            protected void writeString(String text, java.util.List<org.apache.pdfbox.text.TextPosition> positions) throws java.io.IOException {
                // The match's index in text is used as its index in positions. The left edge is
                // its first character's x; the right edge is the last character's x plus its
                // width. Only the first match is kept.
                int at = text.indexOf(word);
                if (at >= 0 && Float.isNaN(x[0])) {
                    org.apache.pdfbox.text.TextPosition last = positions.get(at + word.length() - 1);
                    x[0] = positions.get(at).getXDirAdj();
                    x[1] = last.getXDirAdj() + last.getWidthDirAdj();
                }
                // Calling super keeps the normal text output. The string getText returns is not
                // used; only x is read afterwards.
                super.writeString(text, positions);
            }
        };
        // try-with-resources closes the loaded document once stripping ends, even if it throws.
        try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.Loader.loadPDF(pdf)) {
            stripper.getText(doc);
        }
        return x;
    }

    @Test
    public void aNonGstBillOrOrderSharedInTheA4FormatsShowsOneIntegratedTaxColumn() throws Exception {
        shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        // gstTax 0 makes both vouchers non-GST. The order's 23.6 is 2 × 10 plus 18% tax.
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":0,\"SRR\":0}");
        long order = PrintData.row("SalesOrderMaster", "VoucherNo", "SO/0070", "VoucherDate", DeviceState.dateFromToday(0) + " 09:15:00",
                "VoucherAmount", 23.6, "PartyID", 11, "Party", "Anand Stores", "MailingName", "Anand Stores",
                "GSTIN", "32ABCDE1234F1Z5", "State", "Kerala", "VchType", "ORDER", "CompanyId", 1, "UserId", 7);
        for (int i = 1; i <= 2; i++) PrintData.line("SalesOrderDetails", (int) order, 101, "Soap " + i, "3401", 1, 10.0, 18.0, 10.0);
        long bill = ReportData.sale("S/0071", DeviceState.dateFromToday(0), 11, "Anand Stores", 1,
                new Object[]{101, "Soap 1", "3401", 1, 10.0, 18.0}, new Object[]{101, "Soap 2", "3401", 1, 10.0, 18.0});
        for (String request : new String[]{"SALES", "ORDER"}) {
            for (String format : new String[]{"1", "3", "4", "7", "9"}) {
                String text = ReportPdf.text(sharedIn(format, request, request.equals("SALES") ? bill : order,
                        "share-" + request + "-nongst-" + format + ".pdf")).replaceAll("\\s+", " ");
                // Each format must show a single Integrated Tax column, and neither Central Tax
                // nor State Tax.
                assertTrue(request + " " + format + ": " + text, text.contains("Integrated Tax") && !text.contains("Central Tax") && !text.contains("State Tax"));
            }
        }
    }

    @Test
    public void aReturnWithReplaceQuantitiesInAFormatWithoutMrpShowsItsQuantitiesInTheirColumns() throws Exception {
        shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        MRApplication.db.execSQL("UPDATE CommonSettings SET RPQty='Yes'");
        // format 1's own columns (points), without an MRP (or inclusive-rate) column
        PrintData.row("RegularPrintFormatDetails", "ServerId", 1, "Active", "Yes", "PaperHeight", 842, "PaperWidth", 595,
                "LeftMargin", 30, "Sln", 30, "ItemName", 50, "HSN", 260, "ShippedQty", 300, "BilledQty", 342, "MRP", 0,
                "Rate", 429, "RateUnit", 474, "Disc", 500, "Amount", 522, "RightMargin", 565, "ItemTopStarting", 178);
        long ret = PrintData.row("SalesReturnMaster", "VoucherNo", "SR/0070", "VoucherDate", DeviceState.dateFromToday(0) + " 09:15:00",
                "VoucherAmount", 118.0, "PartyID", 11, "Party", "Anand Stores", "MailingName", "Anand Stores",
                "GSTIN", "32ABCDE1234F1Z5", "State", "Kerala", "CompanyId", 1);
        PrintData.line("SalesReturnDetails", (int) ret, 101, "Bath Soap", "3401", 3, 50.0, 18.0, 150.0);
        // The return line gets a replace quantity of 2 and its conversion quantities. The item's
        // MRP is set to 65, though format 1's row above has no MRP column.
        MRApplication.db.execSQL("UPDATE SalesReturnDetails SET RPQty=2, ConvQty=3, RDConvQty=2 WHERE MID=?", new Object[]{ret});
        MRApplication.db.execSQL("UPDATE ItemMaster SET MRP=65 WHERE ID=101");
        String text = ReportPdf.text(sharedIn("1", "SALESRETURN", ret, "share-return-replace-no-mrp.pdf")).replaceAll("\\s+", " ");
        // Expected in order: name, HSN, quantity 3, replace quantity 2, rate 50.00 and unit.
        // Nothing stands between them, so the MRP of 65 takes no column.
        assertTrue(text, text.contains("Bath Soap 3401 3 2 50.00 Nos"));
    }

    @Test
    public void anItemNameTooWideForItsColumnOnlyAtItsPrintedSizeIsWrappedInsideTheColumnInFormatThree() throws Exception {
        shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        // fits format 3's name column (50 to the HSN column at 302) at text size 8, not at 10, the size it is drawn at
        String name = "Premium Sunflower Oil Pouch One Litre Family Saver Pack";
        long order = PrintData.row("SalesOrderMaster", "VoucherNo", "SO/0080", "VoucherDate", DeviceState.dateFromToday(0) + " 09:15:00",
                "VoucherAmount", 105.0, "PartyID", 11, "Party", "Anand Stores", "MailingName", "Anand Stores",
                "GSTIN", "32ABCDE1234F1Z5", "State", "Kerala", "VchType", "ORDER", "CompanyId", 1, "UserId", 7);
        PrintData.line("SalesOrderDetails", (int) order, 102, name, "1006", 1, 100.0, 5.0, 100.0);
        long bill = ReportData.sale("S/0080", DeviceState.dateFromToday(0), 11, "Anand Stores", 1, new Object[]{102, name, "1006", 1, 100.0, 5.0});
        for (String request : new String[]{"SALES", "ORDER"}) {
            File pdf = sharedIn("3", request, request.equals("SALES") ? bill : order, "share-" + request + "-format3-wide-name.pdf");
            // The name's last word, "Pack", must end left of where the HSN "1006" begins, in both
            // the bill and the order.
            float nameEnd = edges(pdf, "Pack")[1], hsn = edges(pdf, "1006")[0];
            assertTrue(request + ": " + ReportPdf.text(pdf) + "\nname ends at " + nameEnd + ", HSN starts at " + hsn, nameEnd < hsn);
        }
    }
}
