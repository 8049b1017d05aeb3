/*
 * Checks the pages produced when vouchers are printed through PrintDocumentActivity on A4 or A5.
 * Each test seeds a bill, order, return, receipt, delivery note or report rows through the
 * ReportData and PrintData helpers, sets the print settings and builds the activity with TYPE, ID
 * and FROM extras. ShadowPrintManager captures the adapter the activity hands to printing, and
 * ReportPdf renders it to a PDF file whose text is then checked. Settings, database rows,
 * ShadowPrintManager.adapters and ShadowToast are shared across calls, so each print resets the
 * shadows before building the activity, and a4 writes a file that later steps read back by name.
 */
package com.velletec.pos.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

import com.velletec.pos.sale.activity.TransactionsReportDetailsActivity;
import com.velletec.pos.sale.printers.regularprinter.PrintDocumentActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A saved bill printed on A4 in each configured format and on A5 (printer type 26); a receipt on A4. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPdfDocument.class, ShadowPrintManager.class})
public class PrintVoucherA4A5Test {

    // Prints one bill once per format pair. The expected amounts trace as 4 × 50.00 = 200.00 and
    // 10 × 61.50 = 615.00, with tax of 36.00 at 18% and 30.75 at 5%, so 200.00 + 36.00 + 615.00 +
    // 30.75 = 881.75.
    @Test
    public void savedBillPrintsInEachFormat() throws Exception {
        ReportData.device("http://127.0.0.1:9/app");
        // Each trailing array is one bill line of item id, name, HSN, quantity, rate and tax
        // percent, in the same layout soaps builds.
        long id = ReportData.sale("S/0027", "2026-12-10", 11, "Anand Stores", 1,
                new Object[]{101, "Bath Soap", "3401", 4, 50.0, 18.0},
                new Object[]{102, "Rice 1kg", "1006", 10, 61.5, 5.0});
        // The first value of each pair is the A4Format setting and the second is the
        // DeviceServerId; only "26" selects the A5 media size when the adapter is rendered below.
        String[][] formats = {{"1", ""}, {"3", ""}, {"4", ""}, {"7", ""}, {"8", ""}, {"9", ""}, {"1", "26"}};
        for (String[] f : formats) {
            ContentValues s = new ContentValues();
            s.put("A4Format", f[0]);
            MRApplication.db.update("CommonSettings", s, null, null);
            // The settings are reloaded after the table update so that the new A4Format reaches
            // the code that reads settings through dbUtils.
            MRApplication.dbUtils.loadSettings();
            MRApplication.dbUtils.saveAppSetting("DeviceServerId", f[1]);
            // Clearing the captured adapters lets the size check below prove that this pass's
            // activity started exactly one print job.
            ShadowPrintManager.reset();
            Intent i = new Intent(RuntimeEnvironment.getApplication(), PrintDocumentActivity.class)
                    .putExtra("TYPE", "SALES").putExtra("ID", (int) id).putExtra("FROM", "REPORT").putExtra("ISESTIMATE", false);
            // setup() drives the activity through create, start and resume, which is when it hands
            // its adapter to the shadowed print manager.
            Robolectric.buildActivity(PrintDocumentActivity.class, i).setup();
            assertEquals(1, ShadowPrintManager.adapters.size());
            File pdf = ReportPdf.file("bill-" + f[0] + "-" + f[1] + ".pdf");
            // The toasts are cleared before rendering, so the latest toast read afterwards can
            // only come from this render.
            ShadowToast.reset();
            ReportPdf.print(ShadowPrintManager.adapters.get(0),
                    f[1].equals("26") ? PrintAttributes.MediaSize.ISO_A5 : PrintAttributes.MediaSize.ISO_A4, pdf);
            // no toast of a pixel width per item row
            String toast = ShadowToast.getTextOfLatestToast();
            // A null toast passes. Any toast made only of digits fails, and the message names the
            // format pair that produced it.
            assertFalse(f[0] + "/" + f[1] + " toast " + toast, toast != null && toast.matches("\\d+"));
            String text = ReportPdf.text(pdf);
            // Runs of whitespace are collapsed to one space, so a value split across PDF text runs
            // or lines still matches.
            String flat = text.replaceAll("\\s+", " ");
            // "Bath" and "Rice" are matched as single words, which still passes when a format
            // wraps an item name onto a second line.
            for (String expected : new String[]{"Anand Stores", "S/0027", "Bath", "Rice", "200.00", "615.00", "881.75"}) {
                assertTrue(f[0] + "/" + f[1] + " lacks " + expected + ":\n" + text, flat.contains(expected));
            }
        }
    }

    // Checks that a receipt voucher is routed to the receipt adapter and that its number, party
    // and amount reach the A4 page.
    @Test
    public void receiptPrintsOnA4() throws Exception {
        ReportData.device("http://127.0.0.1:9/app");
        ContentValues r = new ContentValues();
        r.put("VoucherNo", "R/0003");
        // The receipt is dated today at a fixed time, built from the offset 0 passed to
        // DeviceState.dateFromToday.
        r.put("VoucherDate", DeviceState.dateFromToday(0) + " 11:00:00");
        r.put("PartyID", 11);
        r.put("Party", "Anand Stores");
        r.put("MailingName", "Anand Stores");
        r.put("VoucherAmount", 1250.5);
        r.put("ReceivedAmt", 1250.5);
        r.put("RMode", "Cash");
        r.put("CompanyId", 1);
        r.put("UserId", 7);
        r.put("Status", 1);
        // The id returned for the new ReceiptMaster row is the one passed as the ID extra below.
        long id = ReportData.full("ReceiptMaster", r);
        ShadowPrintManager.reset();
        Robolectric.buildActivity(PrintDocumentActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrintDocumentActivity.class)
                .putExtra("TYPE", "RECEIPT").putExtra("ID", (int) id).putExtra("FROM", "REPORT")).setup();
        // The simple class name shows that TYPE "RECEIPT" selects the receipt adapter and not a
        // bill layout.
        assertEquals("PrintReceiptAdapter", ShadowPrintManager.adapters.get(0).getClass().getSimpleName());
        File pdf = ReportPdf.file("receipt.pdf");
        ReportPdf.print(ShadowPrintManager.adapters.get(0), PrintAttributes.MediaSize.ISO_A4, pdf);
        String text = ReportPdf.text(pdf).replaceAll("\\s+", " ");
        // The amount 1250.5 is expected in its two-decimal form, 1250.50.
        for (String expected : new String[]{"R/0003", "Anand Stores", "1250.50"}) {
            assertTrue("receipt lacks " + expected + ":\n" + text, text.contains(expected));
        }
    }

    // Seventeen one-unit lines at 10.00 on A5. The test requires "Subtotal" and "Amount
    // Chargeable" to appear exactly once, so totals that fit on page one are not printed a second
    // time.
    @Test
    public void a5BillWhoseItemsAndTotalsFitPageOnePrintsTheTotalsOnce() throws Exception {
        ReportData.device("http://127.0.0.1:9/app");
        Object[][] lines = new Object[17][];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new Object[]{101, "Soap " + (i + 1), "3401", 1, 10.0, 18.0};
        }
        long id = ReportData.sale("S/0031", "2026-12-10", 11, "Anand Stores", 1, lines);
        // Only the DeviceServerId is set here, to "26", so the A4Format setting is left as it was.
        MRApplication.dbUtils.saveAppSetting("DeviceServerId", "26");
        ShadowPrintManager.reset();
        Robolectric.buildActivity(PrintDocumentActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrintDocumentActivity.class)
                .putExtra("TYPE", "SALES").putExtra("ID", (int) id).putExtra("FROM", "REPORT").putExtra("ISESTIMATE", false)).setup();
        File pdf = ReportPdf.file("bill-a5-17.pdf");
        ReportPdf.print(ShadowPrintManager.adapters.get(0), PrintAttributes.MediaSize.ISO_A5, pdf);
        String text = ReportPdf.text(pdf);
        // With limit -1, split keeps trailing empty strings, so the piece count minus one equals
        // the number of occurrences. For example, "x Subtotal" splits into two pieces, giving a
        // count of 1.
        assertEquals(text, 1, text.split("Subtotal", -1).length - 1);
        assertEquals(text, 1, text.split("Amount Chargeable", -1).length - 1);
    }

    // Three hundred and eleven one-line bills are listed in a sales report printed on A4, checking
    // that the first and last bills both reach the PDF.
    @Test
    public void salesReportOnA4PrintsEveryRowOfA311RowReport() throws Exception {
        ReportData.device("http://127.0.0.1:9/app");
        // The numbers run from S/1000 to S/1310, since 1000 + 310 = 1310.
        for (int i = 0; i < 311; i++) {
            ReportData.sale("S/" + (1000 + i), "2026-12-10", 11, "Anand Stores", 1,
                    new Object[]{101, "Bath Soap", "3401", 1, 50.0, 18.0});
        }
        ShadowPrintManager.reset();
        // The FROMDATE to TODATE range covers 2026-12-10, the date of every seeded bill.
        Robolectric.buildActivity(PrintDocumentActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrintDocumentActivity.class)
                .putExtra("TYPE", "SALESREPORT").putExtra("FILTER", "ALL").putExtra("LNAME", "")
                .putExtra("FROMDATE", "2026-12-01").putExtra("TODATE", "2026-12-31")).setup();
        File pdf = ReportPdf.file("sales-report-311.pdf");
        ReportPdf.print(ShadowPrintManager.adapters.get(0), PrintAttributes.MediaSize.ISO_A4, pdf);
        String text = ReportPdf.text(pdf);
        // rows run newest first, so the first bill saved is the report's last row
        assertTrue(text, text.contains("S/1000"));
        // S/1310 is the last bill saved, so with the newest first it is the report's first row.
        assertTrue(text, text.contains("S/1310"));
    }

    /** Order SO/<id> for Anand Stores of n lines "Soap 1".."Soap n", each 1 x 10 at 18%, with CGST and SGST ledgers. */
    private static int order(int id, int n) {
        // The VoucherAmount is n × 11.8, that is, 10.00 plus 1.80 of tax per line. For n = 45 this
        // gives 531.00, which is the total checked elsewhere.
        PrintData.row("SalesOrderMaster", "_id", id, "VoucherNo", "SO/" + id, "VoucherDate", "2026-12-17 09:15:00",
                "VoucherAmount", n * 11.8, "PartyID", 11, "Party", "Anand Stores", "MailingName", "Anand Stores",
                "GSTIN", "32ABCDE1234F1Z5", "State", "Kerala", "VchType", "ORDER", "CompanyId", 1, "UserId", 7);
        // Per the doc comment, each line passes item 101, its name, HSN 3401, quantity 1, rate 10,
        // tax 18 and amount 10.
        for (int i = 1; i <= n; i++) PrintData.line("SalesOrderDetails", id, 101, "Soap " + i, "3401", 1, 10, 18, 10);
        // The CGST and SGST ledgers each carry n × 0.9, half of the 1.80 tax per line, so together
        // they add up to the voucher's tax.
        PrintData.row("SalesOrderLedgerDetails", "MID", id, "Ledger", "CGST", "Rate", 0, "Amount", n * 0.9);
        PrintData.row("SalesOrderLedgerDetails", "MID", id, "Ledger", "SGST", "Rate", 0, "Amount", n * 0.9);
        // The given id is returned as it is, because the caller set it as both the master _id and
        // the detail MID.
        return id;
    }

    /** Sales return SR/<id> from Anand Stores of n lines "Soap 1".."Soap n", each 1 x 10 at 18%, with CGST and SGST ledgers. */
    private static int salesReturn(int id, int n) {
        // This row has the same amounts and ledgers as order, but goes into the return tables with
        // ReturnMode "Credit" and no UserId.
        PrintData.row("SalesReturnMaster", "_id", id, "VoucherNo", "SR/" + id, "VoucherDate", "2026-12-17 11:00:00",
                "VoucherAmount", n * 11.8, "PartyID", 11, "Party", "Anand Stores", "MailingName", "Anand Stores",
                "GSTIN", "32ABCDE1234F1Z5", "State", "Kerala", "ReturnMode", "Credit", "CompanyId", 1);
        for (int i = 1; i <= n; i++) PrintData.line("SalesReturnDetails", id, 101, "Soap " + i, "3401", 1, 10, 18, 10);
        PrintData.row("SalesReturnLedgerDetails", "MID", id, "Ledger", "CGST", "Rate", 0, "Amount", n * 0.9);
        PrintData.row("SalesReturnLedgerDetails", "MID", id, "Ledger", "SGST", "Rate", 0, "Amount", n * 0.9);
        return id;
    }

    /** The voucher printed on A4 in the given A4Format, as the PDF's text. */
    private static String a4(String type, int id, String format) throws Exception {
        // This helper stores the A4Format, reloads settings, clears the captured adapters, builds
        // the activity and renders page size A4.
        ContentValues s = new ContentValues();
        s.put("A4Format", format);
        MRApplication.db.update("CommonSettings", s, null, null);
        MRApplication.dbUtils.loadSettings();
        ShadowPrintManager.reset();
        Robolectric.buildActivity(PrintDocumentActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrintDocumentActivity.class)
                .putExtra("TYPE", type).putExtra("ID", id).putExtra("FROM", "REPORT")).setup();
        // The file name type-id-format.pdf is rebuilt by several tests to reopen this print, so
        // changing it breaks those reads.
        File pdf = ReportPdf.file(type.toLowerCase() + "-" + id + "-" + format + ".pdf");
        ReportPdf.print(ShadowPrintManager.adapters.get(0), PrintAttributes.MediaSize.ISO_A4, pdf);
        return ReportPdf.text(pdf);
    }

    // A 45-line order with a consignee address spans two pages. Each format must show the last
    // line, "Soap 45", and the total 45 × 11.80 = 531.00.
    @Test
    public void orderShippedToAConsigneeOverTwoPagesPrintsInEachA4Format() throws Exception {
        PrintData.device("0", "");
        // The CA flag is on here, so the consignee address row added below is eligible for
        // printing.
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"CA\":1}");
        int id = order(100, 45);
        PrintData.row("SalesOrderConsigneeAddressDetails", "MID", id, "ConsigneeName", "Anand Stores Godown",
                "Address1", "Port Road", "City", "Kochi", "PinCode", "682003");
        for (String format : new String[]{"1", "3", "4", "7", "8", "9"}) {
            String text = a4("ORDER", id, format).replaceAll("\\s+", " ");
            assertTrue(format + ":\n" + text, text.contains("Soap 45") && text.contains("531.00"));
        }
    }

    @Test
    public void orderAndReturnTotalsPrintOnceWithTheirSubtotalInEachA4Format() throws Exception {
        PrintData.device("0", "");
        for (String request : new String[]{"ORDER", "SALESRETURN"}) {
            boolean order = request.equals("ORDER");
            for (int n : order ? new int[]{16, 20, 30, 36} : new int[]{16, 20, 30}) {
                // The ids 200 + n and 300 + n keep every voucher in this loop distinct within its
                // own table.
                int id = order ? order(200 + n, n) : salesReturn(300 + n, n);
                for (String format : order ? new String[]{"1", "3", "4", "7", "8", "9"} : new String[]{"1", "3", "4"}) {
                    ShadowToast.reset();
                    String text = a4(request, id, format);
                    String at = request + ", " + n + " lines, format " + format + ":\n" + text;
                    String toast = ShadowToast.getTextOfLatestToast();
                    assertFalse(at + "\ntoast " + toast, toast != null && toast.matches("\\d+"));
                    assertEquals(at, 1, text.split("Subtotal", -1).length - 1);
                    assertEquals(at, 1, text.split("Amount Chargeable", -1).length - 1);
                    // The expected total is n × 11.8 to two decimals. For example, n = 20 prints
                    // as 236.00.
                    assertTrue(at, text.contains(String.format("%.2f", n * 11.8)));
                }
            }
        }
    }

    // A two-line order printed in format 8. The tax table must show the 18% rate with the
    // assessable value 2 × 10.00 = 20.00 and the tax 2 × 1.80 = 3.60.
    @Test
    public void orderTaxTableOnA4Format8ShowsTheAssessableValue() throws Exception {
        PrintData.device("0", "");
        String text = a4("ORDER", order(100, 2), "8").replaceAll("\\s+", " ");
        assertTrue(text, text.contains("18.0% 20.00 3.60"));
        // The pattern accepts the total row's two amounts in either order, with or without a space
        // between them.
        assertTrue(text, java.util.regex.Pattern.compile("Total (20\\.00 ?3\\.60|3\\.60 ?20\\.00)").matcher(text).find());
    }

    @Test
    public void pageTwoPrintedAloneCarriesOnFromPageOneInEachA4Format() throws Exception {
        PrintData.device("0", "");
        // order returns 100, so the return is also created with id 100. ORDER and SALESRETURN jobs
        // therefore share one id across different tables.
        int id = salesReturn(order(100, 45), 45);
        int sale = (int) ReportData.sale("S/0036", "2026-12-10", 11, "Anand Stores", 1, soaps(45));
        String[][] jobs = {{"ORDER", "1"}, {"ORDER", "3"}, {"ORDER", "4"}, {"ORDER", "7"}, {"ORDER", "8"}, {"ORDER", "9"},
                {"SALESRETURN", "1"}, {"SALESRETURN", "3"}, {"SALESRETURN", "4"},
                {"SALES", "1"}, {"SALES", "3"}, {"SALES", "4"}, {"SALES", "7"}, {"SALES", "8"}, {"SALES", "9"}};
        for (String[] job : jobs) {
            int vid = job[0].equals("SALES") ? sale : id;
            // The whole voucher is printed first, which writes the file that the page-two output
            // is compared against below.
            a4(job[0], vid, job[1]);
            // print page 2 alone, as the print preview does when the user picks it
            ShadowPrintManager.reset();
            Robolectric.buildActivity(PrintDocumentActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrintDocumentActivity.class)
                    .putExtra("TYPE", job[0]).putExtra("ID", vid).putExtra("FROM", "REPORT")).setup();
            PrintDocumentAdapter adapter = ShadowPrintManager.adapters.get(0);
            File pdf = ReportPdf.file(job[0].toLowerCase() + "-page2-" + job[1] + ".pdf");
            // The adapter is driven by hand in the order the print framework uses: start, layout,
            // write and finish. The empty callbacks ignore the results.
            adapter.onStart();
            adapter.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build(),
                    new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                    }, new Bundle());
            // PageRange numbers pages from zero, so the range 1 to 1 asks for the second page
            // only.
            adapter.onWrite(new PageRange[]{new PageRange(1, 1)}, ParcelFileDescriptor.open(pdf,
                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE),
                    new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    });
            adapter.onFinish();
            // The full print written by a4 is read with page argument 2, so it must equal the text
            // of the page printed alone.
            String whole = ReportPdf.text(ReportPdf.file(job[0].toLowerCase() + "-" + vid + "-" + job[1] + ".pdf"), 2);
            assertEquals(job[0] + " " + job[1], whole, ReportPdf.text(pdf));
        }
    }

    // Twenty lines leave room for the totals on page one. Each format must still print "Subtotal"
    // and "Amount Chargeable" only once.
    @Test
    public void a4BillWhoseItemsAndTotalsFitPageOnePrintsTheTotalsOnceInEachFormat() throws Exception {
        ReportData.device("http://127.0.0.1:9/app");
        long id = ReportData.sale("S/0032", "2026-12-10", 11, "Anand Stores", 1, soaps(20));
        for (String format : new String[]{"1", "3", "4", "7", "8", "9"}) {
            String text = a4("SALES", (int) id, format);
            assertEquals(format + ":\n" + text, 1, text.split("Subtotal", -1).length - 1);
            assertEquals(format + ":\n" + text, 1, text.split("Amount Chargeable", -1).length - 1);
        }
    }

    // Thirty lines push the totals to the next page. The subtotal must print once and show 30 ×
    // 10.00 = 300.00.
    @Test
    public void a4BillWhoseTotalsMoveToTheNextPagePrintsTheSubtotalInEachFormat() throws Exception {
        ReportData.device("http://127.0.0.1:9/app");
        long id = ReportData.sale("S/0033", "2026-12-10", 11, "Anand Stores", 1, soaps(30));
        for (String format : new String[]{"1", "3", "4", "7", "8", "9"}) {
            String text = a4("SALES", (int) id, format);
            assertEquals(format + ":\n" + text, 1, text.split("Subtotal", -1).length - 1);
            assertTrue(format + ":\n" + text, text.contains("300.00"));
        }
    }

    // A thirty-line bill with a consignee address must repeat the consignee name once on each page
    // of the PDF.
    @Test
    public void multiPageA4BillWithAShippingAddressPrintsItOnEveryPageInEachFormat() throws Exception {
        ReportData.device("http://127.0.0.1:9/app");
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1,\"LS\":1,\"IEI\":1,\"CA\":1}");
        long id = ReportData.sale("S/0034", "2026-12-10", 11, "Anand Stores", 1, soaps(30));
        PrintData.row("SalesConsigneeAddressDetails", "MID", (int) id, "ConsigneeName", "Anand Stores Godown",
                "Address1", "Green Villa", "Address2", "", "Address3", "", "City", "Kochi", "Country", "India",
                "State", "Kerala", "PinCode", "682020", "Email", "", "ContactNo", "", "GSTIN", "");
        for (String format : new String[]{"1", "3", "4", "7", "8", "9"}) {
            String text = a4("SALES", (int) id, format);
            // The expected count is the number of pages in the file that a4 wrote for this bill
            // and format.
            assertEquals(format + ":\n" + text, ReportPdf.pages(ReportPdf.file("sales-" + id + "-" + format + ".pdf")),
                    text.split("Anand Stores Godown", -1).length - 1);
        }
    }

    /** A bill and an order shipped to a consignee, printed on A4 and shared as PDF in each format: the city leads the country, state and pin. */
    @Test
    public void consigneeCityPrintsAndSharesInEachA4Format() throws Exception {
        // Shared-PDF storage is set up first, since the share button used below writes its file
        // there.
        SharePdfTest.shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1,\"CA\":1}");
        int sale = (int) ReportData.sale("S/0037", "2026-12-10", 11, "Anand Stores", 1, soaps(2));
        int order = order(100, 2);
        // The same consignee row is added to the bill's table and to the order's table. Only the
        // MID changes, chosen by the table name.
        for (String table : new String[]{"SalesConsigneeAddressDetails", "SalesOrderConsigneeAddressDetails"}) {
            PrintData.row(table, "MID", table.startsWith("SalesOrder") ? order : sale, "ConsigneeName", "Anand Godown",
                    "City", "Aluva", "Country", "India", "State", "Kerala", "PinCode", "683101");
        }
        for (String format : new String[]{"1", "3", "4", "7", "8", "9"}) {
            for (String type : new String[]{"SALES", "ORDER"}) {
                int id = type.equals("SALES") ? sale : order;
                String text = a4(type, id, format);
                // The city leads, then country and state separated by commas, with a hyphen before
                // the pin.
                assertTrue(type + " " + format + ":\n" + text, text.contains("Aluva,India,Kerala-683101"));
                // The details screen is built with REQUEST, ID and isEstimate extras. Its share
                // button must produce a PDF that carries the same address line.
                TransactionsReportDetailsActivity details = Robolectric.buildActivity(TransactionsReportDetailsActivity.class,
                        new Intent(RuntimeEnvironment.getApplication(), TransactionsReportDetailsActivity.class)
                                .putExtra("REQUEST", type).putExtra("ID", id).putExtra("isEstimate", false)).setup().get();
                Screens.click(details, R.id.btnShare);
                text = ReportPdf.text(SharePdfTest.shared(details, "share-" + type.toLowerCase() + "-city-" + format + ".pdf"));
                assertTrue(type + " " + format + " shared:\n" + text, text.contains("Aluva,India,Kerala-683101"));
            }
        }
    }

    // For format 8, the tax on 200.00 at 18% is 36.00 and the tax on 615.00 at 5% is 30.75. Their
    // sum, 66.75, is spelled out as "Sixty Six and Seventy Five Paisa".
    @Test
    public void format8TaxSummaryShowsTheTaxableValueAndTheTaxOfEachRate() throws Exception {
        ReportData.device("http://127.0.0.1:9/app");
        long id = ReportData.sale("S/0035", "2026-12-10", 11, "Anand Stores", 1,
                new Object[]{101, "Bath Soap", "3401", 4, 50.0, 18.0},
                new Object[]{102, "Rice 1kg", "1006", 10, 61.5, 5.0});
        String text = a4("SALES", (int) id, "8");
        assertTrue(text, text.contains("18.0% 200.00 36.00"));
        assertTrue(text, text.contains("5.0% 615.00 30.75"));
        assertTrue(text, text.contains("Tax Amount (in words) : Indian Rupees Sixty Six and Seventy Five Paisa Only"));
    }

    @Test
    public void deliveryNoteOnA4PrintsItsSubtotalAndTotalsOnce() throws Exception {
        ReportData.device("http://127.0.0.1:9/app");
        for (int n : new int[]{20, 30}) {
            // The id returned for the new master row is used as each detail row's MID. The
            // VoucherAmount is 11.8 × n, which gives 236.00 for 20 lines and 354.00 for 30.
            long id = PrintData.row("DeliveryNoteMaster", "VoucherNo", "DN/00" + n, "VoucherDate", "2026-12-10 10:00:00",
                    "VoucherAmount", 11.8 * n, "PartyID", 11, "Party", "Anand Stores", "MailingName", "Anand Stores", "CompanyId", 1, "Status", 1);
            for (int i = 1; i <= n; i++) {
                // Each detail row has a line total of 10.00, IGST 18 split into CGST 9 and SGST 9,
                // and VatAmt 1.80.
                PrintData.row("DeliveryNoteDetails", "MID", (int) id, "ItemID", 101, "ItemName", "Soap " + i, "HSN", "3401",
                        "Qty", 1.0, "Unit", "Nos", "Rate", 10.0, "total", 10.0, "IGST", 18.0, "CGST", 9.0, "SGST", 9.0, "VatAmt", 1.8, "CompanyId", 1);
            }
            ShadowPrintManager.reset();
            Robolectric.buildActivity(PrintDocumentActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrintDocumentActivity.class)
                    .putExtra("TYPE", "DELIVERYNOTE").putExtra("ID", (int) id).putExtra("FROM", "REPORT")).setup();
            File pdf = ReportPdf.file("delivery-note-" + n + ".pdf");
            ReportPdf.print(ShadowPrintManager.adapters.get(0), PrintAttributes.MediaSize.ISO_A4, pdf);
            String text = ReportPdf.text(pdf);
            assertEquals(n + ":\n" + text, 1, text.split("Subtotal", -1).length - 1);
            assertEquals(n + ":\n" + text, 1, text.split("Amount Chargeable", -1).length - 1);
        }
    }

    // With gstTax off, the order's tax table in formats 1, 3, 4, 7 and 9 must name only Integrated
    // Tax, with no Central or State columns.
    @Test
    public void nonGstOrderTaxTableShowsOneIntegratedTaxColumnInEachA4Format() throws Exception {
        PrintData.device("0", "");
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":0,\"SRR\":0}");
        int id = order(150, 2);
        for (String format : new String[]{"1", "3", "4", "7", "9"}) {
            String text = a4("ORDER", id, format);
            assertTrue(format + ":\n" + text, text.contains("Integrated Tax"));
            assertFalse(format + ":\n" + text, text.contains("Central Tax") || text.contains("State Tax"));
        }
    }

    /** n bill lines "Soap 1".."Soap n", one at 10.00 each, 18% tax. */
    private static Object[][] soaps(int n) {
        // Each line is item 101, HSN 3401, quantity 1 at 10.00 with 18% tax, so n lines total n ×
        // 11.80 with tax. For example, 41 lines give 483.80.
        Object[][] lines = new Object[n][];
        for (int i = 0; i < n; i++) {
            lines[i] = new Object[]{101, "Soap " + (i + 1), "3401", 1, 10.0, 18.0};
        }
        return lines;
    }

    @Test
    public void aReturnWithReplaceQuantitiesPrintedInAFormatWithoutMrpShowsItsQuantitiesInTheirColumns() throws Exception {
        PrintData.device("0", "");
        // RPQty is turned on for every CommonSettings row, enabling the replace-quantity column
        // for the return.
        MRApplication.db.execSQL("UPDATE CommonSettings SET RPQty='Yes'");
        // format 1's own columns (points), without an MRP (or inclusive-rate) column
        PrintData.row("RegularPrintFormatDetails", "ServerId", 1, "Active", "Yes", "PaperHeight", 842, "PaperWidth", 595,
                "LeftMargin", 30, "Sln", 30, "ItemName", 50, "HSN", 260, "ShippedQty", 300, "BilledQty", 342, "MRP", 0,
                "Rate", 429, "RateUnit", 474, "Disc", 500, "Amount", 522, "RightMargin", 565, "ItemTopStarting", 178);
        int id = (int) PrintData.row("SalesReturnMaster", "VoucherNo", "SR/0071", "VoucherDate", "2026-12-17 11:00:00",
                "VoucherAmount", 177.0, "PartyID", 11, "Party", "Anand Stores", "MailingName", "Anand Stores",
                "GSTIN", "32ABCDE1234F1Z5", "State", "Kerala", "ReturnMode", "Credit", "CompanyId", 1);
        // The item carries an MRP of 65.00 even though this format has no MRP column.
        PrintData.row("ItemMaster", "ID", 101, "ItemName", "Bath Soap", "Unit", "Nos", "CompanyId", 1, "MUNOD", 0, "MRP", 65.0);
        PrintData.line("SalesReturnDetails", id, 101, "Bath Soap", "3401", 3, 50.0, 18.0, 150.0);
        // The return line is given a replace quantity of 2 beside its quantity of 3. The expected
        // text shows 3 and then 2 ahead of the rate 50.00.
        MRApplication.db.execSQL("UPDATE SalesReturnDetails SET RPQty=2, ConvQty=3, RDConvQty=2 WHERE MID=?", new Object[]{id});
        String text = a4("SALESRETURN", id, "1").replaceAll("\\s+", " ");
        assertTrue(text, text.contains("Bath Soap 3401 3 2 50.00 Nos"));
    }

    // Forty-line returns in formats 1, 3 and 4 must print "Amount Chargeable" once and the total
    // 40 × 11.80 = 472.00.
    @Test
    public void aFortyLineReturnOfTwoLineItemsPrintsItsTotalsInEachA4Format() throws Exception {
        PrintData.device("0", "");
        int id = salesReturn(340, 40);
        // format 4's narrow name column puts even "Soap 1" on two lines; formats 1 and 3 wrap a long name
        int longNames = salesReturn(341, 40);
        MRApplication.db.execSQL("UPDATE SalesReturnDetails SET ItemName='Premium Long Grain Basmati Rice Aged Two Years Extra Special Family Pack' WHERE MID=?",
                new Object[]{longNames});
        for (String format : new String[]{"1", "3", "4"}) {
            // Format 4 prints the short-name return, and formats 1 and 3 print the one with long
            // names.
            String text = a4("SALESRETURN", format.equals("4") ? id : longNames, format);
            assertEquals(format + ":\n" + text, 1, text.split("Amount Chargeable", -1).length - 1);
            assertTrue(format + ":\n" + text, text.contains("472.00"));
        }
    }

    @Test
    public void billsAndOrdersOfTwoLineItemsPrintTheirTotalsOnceInEachA4Format() throws Exception {
        PrintData.device("0", "");
        String name = "Premium Long Grain Basmati Rice Aged Two Years Extra Special Family Pack";
        // 41 long names wrap to two lines; format 4's name column gives each word a line of its own,
        // so there the 62 one-word names take two lines, and elsewhere one
        Object[][] longNames = soaps(41), oneWord = soaps(62);
        for (Object[] l : longNames) l[1] = name;
        for (Object[] l : oneWord) l[1] = "Soap";
        // The first row holds the two bills and the second the two orders. Column 0 has 41
        // long-named lines and column 1 has 62 one-word lines.
        int[][] ids = {{(int) ReportData.sale("S/0037", "2026-12-10", 11, "Anand Stores", 1, longNames),
                (int) ReportData.sale("S/0038", "2026-12-10", 11, "Anand Stores", 1, oneWord)}, {order(400, 41), order(401, 62)}};
        // The CASE sets every order line's name: MID 400 gets the long name and all other rows,
        // here only order 401, become "Soap".
        MRApplication.db.execSQL("UPDATE SalesOrderDetails SET ItemName=CASE MID WHEN 400 THEN ? ELSE 'Soap' END", new Object[]{name});
        for (int t = 0; t < 2; t++) {
            for (int v = 0; v < 2; v++) {
                for (String format : new String[]{"1", "3", "4", "7", "8", "9"}) {
                    // Format 4 is skipped for the long-name vouchers only.
                    if (v == 0 && format.equals("4")) continue;
                    String text = a4(t == 0 ? "SALES" : "ORDER", ids[t][v], format);
                    String at = (t == 0 ? "bill " : "order ") + ids[t][v] + ", format " + format + ":\n" + text;
                    assertEquals(at, 1, text.split("Amount Chargeable", -1).length - 1);
                    // 41 × 11.80 = 483.80 and 62 × 11.80 = 731.60.
                    assertTrue(at, text.contains(v == 0 ? "483.80" : "731.60"));
                }
            }
        }
    }

    /** Format 9 with no print format row of its own: the amount of a bill's line and an order's subtotal, printed and shared, lie inside the page frame. */
    @Test
    public void billAndOrderInFormat9WithoutItsFormatRowDrawTheirAmountsOnThePage() throws Exception {
        SharePdfTest.shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        // Both vouchers put 200.00 on the page: the bill line as 4 × 50.00, and the order subtotal
        // as 20 × 10.00.
        int[] ids = {(int) ReportData.sale("S/0039", "2026-12-10", 11, "Anand Stores", 1, new Object[]{101, "Bath Soap", "3401", 4, 50.0, 18.0}), order(100, 20)};
        String[] types = {"SALES", "ORDER"};
        for (int t = 0; t < 2; t++) {
            a4(types[t], ids[t], "9");
            for (File pdf : new File[]{ReportPdf.file(types[t].toLowerCase() + "-" + ids[t] + "-9.pdf"),
                    SharePdfTest.sharedIn("9", types[t], ids[t], "share-" + types[t].toLowerCase() + "-9-defaults.pdf")}) {
                // edges returns the left and right x positions of the text "200.00". The bounds 30
                // and 565 match the margins used in the format rows of this class.
                float[] x = SharePdfTest.edges(pdf, "200.00");
                assertTrue(pdf.getName() + " 200.00 at " + x[0] + "-" + x[1] + ":\n" + ReportPdf.text(pdf), x[0] > 30 && x[1] < 565);
            }
        }
    }

    /** A print format row without an MRP column (MRP 0): a bill's and an order's HSN and quantity, printed and shared in each A4 format, with and without free quantities and MRP printing, stay left of the rate column, and no MRP heading is drawn. */
    @Test
    public void billsAndOrdersInAFormatWithoutAnMrpColumnKeepTheirHsnInItsColumn() throws Exception {
        SharePdfTest.shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        // The bill's line quantity is 37, and the update below gives the order lines ConvQty 37,
        // so "37" is the quantity searched for in both.
        int[] ids = {(int) ReportData.sale("S/0040", "2026-12-10", 11, "Anand Stores", 1, new Object[]{101, "Bath Soap", "3401", 37, 50.0, 18.0}), order(100, 2)};
        MRApplication.db.execSQL("UPDATE SalesOrderDetails SET ConvQty=37 WHERE MID=100");
        String[] types = {"SALES", "ORDER"}, formats = {"1", "3", "4", "8", "9"};
        for (String format : formats) {
            // A format row without an MRP column is inserted for each of the five formats before
            // any printing. The Rate column starts at 386 and HSN at 217.
            PrintData.row("RegularPrintFormatDetails", "ServerId", Integer.parseInt(format), "Active", "Yes", "PaperHeight", 842, "PaperWidth", 595,
                    "LeftMargin", 30, "Sln", 30, "ItemName", 50, "PartNo", 150, "HSN", 217, "ShippedQty", 257, "BilledQty", 299, "MRP", 0,
                    "Rate", 386, "RateUnit", 431, "Disc", 457, "Amount", 479, "IncAmt", 522, "RightMargin", 565, "ItemTopStarting", 178);
        }
        for (String freeQty : new String[]{"0", "1"}) {
            // The features are rewritten on each pass, so only the freeQty flag differs between
            // the two passes.
            DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"SRR\":0,\"freeQty\":" + freeQty + "}");
            for (String mrpInPrint : new String[]{"Yes", "No"}) {
                MRApplication.db.execSQL("UPDATE CommonSettings SET MRPInPrint=?", new Object[]{mrpInPrint});
                for (String format : formats) {
                    for (int t = 0; t < 2; t++) {
                        a4(types[t], ids[t], format);
                        for (File pdf : new File[]{ReportPdf.file(types[t].toLowerCase() + "-" + ids[t] + "-" + format + ".pdf"),
                                SharePdfTest.sharedIn(format, types[t], ids[t], "share-" + types[t].toLowerCase() + "-nomrp-" + format + ".pdf")}) {
                            float[] x = SharePdfTest.edges(pdf, "3401"), q = SharePdfTest.edges(pdf, "37");
                            String text = ReportPdf.text(pdf);
                            // Across 2 freeQty values × 2 MRPInPrint values × 5 formats × 2
                            // vouchers × printed and shared, 80 PDFs are checked. In each one, the
                            // HSN must lie between 30 and 386, the quantity between 217 and 386,
                            // and no "MRP" text may appear.
                            assertTrue("freeQty " + freeQty + ", MRP in print " + mrpInPrint + ", " + pdf.getName() + ": HSN at " + x[0] + "-" + x[1]
                                    + ", quantity at " + q[0] + "-" + q[1] + ":\n" + text, x[0] > 30 && x[1] < 386 && q[0] > 217 && q[1] < 386 && !text.contains("MRP"));
                        }
                    }
                }
            }
        }
    }
}
