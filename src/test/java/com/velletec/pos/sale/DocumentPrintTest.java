/*
 * Runs once per document type in the table, writing that type's voucher through PrintData and
 * printing it on the Sunmi printer screen with a report period and filter. The first test checks
 * that the printed text holds the company name and every expected string. The second prints twice
 * on one screen, clears the sent text between the jobs, and compares how often the first expected
 * string appears in each. The report types reuse the sale, order and petty-expense vouchers.
 */
package com.velletec.pos.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velletec.pos.sale.printers.sunmiwithmac.PrintSOSunmiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.util.Arrays;
import java.util.Collection;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * The other document types: each TYPE takes its own builder in the printer screens
 * (shown on the Sunmi built-in printer, whose text the service stand-in keeps): its title, number,
 * lines and total reach the printer. Reports are printed for the period and filter the report screen passes.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DocumentPrintTest {
    /**
     * TYPE extra that picks the builder in the printer screen.
     */
    private final String type;
    /**
     * Writes the document rows the chosen builder prints.
     */
    private final Runnable voucher;
    /**
     * Strings that must each appear in the printed text; the first one is also counted in the
     * double-print test.
     */
    private final String[] expected;

    public DocumentPrintTest(String type, Runnable voucher, String[] expected) {
        this.type = type;
        this.voucher = voucher;
        this.expected = expected;
    }

    /**
     * "{0}" names each run after its document type.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> documents() {
        return Arrays.asList(new Object[][]{
                {"ORDER", (Runnable) PrintData::order, new String[]{"SO/0009", "Coconut Oil", "581.00", "651.00"}},
                {"SALESRETURN", (Runnable) PrintData::salesReturn, new String[]{"SR/0004", "Bath Soap", "50.00", "59.00"}},
                {"RECEIPT", (Runnable) PrintData::receipt, new String[]{"RECEIPT", "R/0003", "Anand Stores", "Received By : Cash", "311.00"}},
                {"STOCKTRANSFER", (Runnable) PrintData::stockTransfer, new String[]{"ST/0002", "Van 1", "Bath Soap", "Rice 1kg"}},
                {"STOCKREQUEST", (Runnable) PrintData::stockRequest, new String[]{"SQ/0005", "Coconut Oil", "24"}},
                {"GRN/GRV", (Runnable) PrintData::goodsReceipt, new String[]{"GRN/0003", "Bharat Agencies", "Rice 1kg", "50"}},
                {"PETTYEXPENSE", (Runnable) PrintData::pettyExpense, new String[]{"PE/0001", "Fuel", "850.00", "970.00"}},
                {"SALESREPORT", (Runnable) PrintData::sale, new String[]{"DATE : 2026-12-01 to 2026-12-31", "S/0027", "Anand Stores", "311.00"}},
                {"ORDERREPORT", (Runnable) PrintData::order, new String[]{"SO/0009", "Anand Stores", "651.00"}},
                {"PETTYEXPENSEREPORT", (Runnable) PrintData::pettyExpense, new String[]{"PE/0001", "970.00"}},
        });
    }

    @Test
    public void printsOnTheDevice() {
        // Device state comes first so that the voucher below is written on top of it.
        PrintData.device("8", "");
        voucher.run();

        // The trailing arguments are key/value extras in turn: FILTER ALL, LNAME empty, then the
        // period bounds the report header prints.
        String text = ReceiptPrintTest.sunmiReceipt(type, 1, "FILTER", "ALL", "LNAME", "", "FROMDATE", "2026-12-01", "TODATE", "2026-12-31");

        // The printed text is the failure message, so a miss shows what actually printed.
        assertTrue(text, text.contains("Test Traders"));
        for (String e : expected) assertTrue(e + " in\n" + text, text.contains(e));
    }

    /** Print pressed twice on one screen: the second job holds the document once, as a single print does. */
    @Test
    public void printedTwiceHoldsTheDocumentOnce() {
        PrintData.device("8", "");
        voucher.run();
        // The same extras as the first test, so the single job and the repeated one can be
        // compared.
        String[] extras = {"FILTER", "ALL", "LNAME", "", "FROMDATE", "2026-12-01", "TODATE", "2026-12-31"};
        String once = ReceiptPrintTest.sunmiReceipt(type, 1, extras);

        Activity screen = ReceiptPrintTest.open(PrintSOSunmiActivity.class, type, 1, extras);
        ReceiptPrintTest.print(screen);
        // Drops the first job's text, so that again holds only the second print.
        IWoyouService.Stub.clearSent();
        ReceiptPrintTest.print(screen);
        String again = IWoyouService.Stub.sentText();

        // Split with limit -1 keeps trailing empty pieces, so the count is always occurrences plus
        // one; for example, "a SO/0009 b SO/0009" gives 3 pieces for 2 occurrences.
        assertEquals(again, once.split(expected[0], -1).length, again.split(expected[0], -1).length);
    }
}
