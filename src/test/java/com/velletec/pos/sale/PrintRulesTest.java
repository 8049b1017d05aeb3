package com.velletec.pos.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;

import com.epson.epos2.printer.Printer;

import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.printers.epson.PrinterEpsonTMP20Activity;
import com.velletec.pos.sale.printers.tvs.PrintfManager;
import com.velletec.pos.sale.printers.tvs.PrinterTVS58Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules receipts rest on: amount in words, fixed-width columns and centring, the shipping address block, the print limit. */
@RunWith(RobolectricTestRunner.class)
public class PrintRulesTest {

    /** Indian grouping, the company's decimal currency for the fraction, sign dropped. */
    @Test
    public void amountInWords() {
        PrintData.device("8", "");
        assertEquals("Three Hundred Eleven Only", EnglishNumberToWords.convert(311.0));
        assertEquals("One Thousand Two Hundred Fifty and Fifty Paisa Only", EnglishNumberToWords.convert(1250.50));
        assertEquals("One Crore Twenty Three Lakh Forty Five Thousand Six Hundred Seventy Eight and Five Paisa Only",
                EnglishNumberToWords.convert(12345678.05));
        assertEquals("Zero Only", EnglishNumberToWords.convert(0.0));
        assertEquals("Fifteen Only", EnglishNumberToWords.convert(-15.0));
        assertEquals("Ninety Nine and Ninety Nine Paisa Only", EnglishNumberToWords.convert(99.99f));
    }

    /** Header lines are centred on the paper width; the longer side of an odd gap is on the right. */
    @Test
    public void centring() {
        assertEquals("               Test Traders               ", StringUtils.center("Test Traders", 42));
        assertEquals(" ab  ", StringUtils.center("ab", 5));
        assertEquals("Test Traders", StringUtils.center("Test Traders", 10));
        assertEquals("**ab**", StringUtils.center("ab", 6, '*'));
    }

    /** 42 columns (Sunmi): one item row of Qty/Tax/Rate/Disc/Amount fills the line; 32 columns (TVS 58 mm) puts Amount on a row of its own. */
    @Test
    public void itemColumnsFitThePaper() {
        PrintData.device("8", ReceiptPrintTest.PRINTER);
        PrintData.sale();
        String wide = ReceiptPrintTest.sunmiReceipt("SALES", PrintData.SALE);
        assertTrue(wide, wide.contains("\n      2.000  18%     50.00   0%     100.00\n"));
        assertTrue(wide, wide.contains("-S.Total             :               284.50\n"));

        PrintfManager.clearSent();
        ReceiptPrintTest.pairedPrinter();
        ReceiptPrintTest.print(ReceiptPrintTest.open(PrinterTVS58Activity.class, "SALES", PrintData.SALE));
        String narrow = PrintfManager.sentText();
        assertTrue(narrow, narrow.contains("\n  3.000     5        61.50     0\n                          184.50\n"));
        for (String line : narrow.substring(0, narrow.indexOf("Amount(in words)")).split("\n")) { // free text after it wraps
            assertTrue("wider than 32: [" + line + "]", line.replaceAll("^-{32}", "").length() <= 32);
        }
    }

    /** With consignee addresses on (CA) a sale that has one prints it, indented to the label column, after the buyer. */
    @Test
    public void shippingAddressBlock() {
        PrintData.device("8", "");
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"SRR\":0,\"CA\":1}");
        PrintData.sale();
        ContentValues sale = new ContentValues();
        sale.put("HasConsigneeDetails", "Yes");
        MRApplication.db.update("SalesMaster", sale, "_id=?", new String[]{String.valueOf(PrintData.SALE)});
        PrintData.row("SalesConsigneeAddressDetails", "MID", PrintData.SALE, "ConsigneeName", "Anand Stores Godown",
                "Address1", "Green Villa", "Address2", "", "Address3", "", "City", "Kochi", "Country", "India",
                "State", "Kerala", "PinCode", "682020", "Email", "", "ContactNo", "", "GSTIN", "");

        String text = ReceiptPrintTest.sunmiReceipt("SALES", PrintData.SALE);

        assertTrue(text, text.contains("Shipping Address : \n          Anand Stores Godown\n          Green Villa\n          Kochi,India,Kerala-682020\n"));
        assertTrue(text, text.indexOf("Shipping Address") > text.indexOf("Customer : Anand Stores"));
    }

    /** With a print limit of 2: the first print counts, the second is marked "(Copy)", a third is refused. */
    @Test
    public void printLimit() {
        PrintData.device("8", "");
        ContentValues limit = new ContentValues();
        limit.put("LimitPrintCount", "Yes");
        limit.put("PrintCount", 2);
        MRApplication.db.update("CommonSettings", limit, null, null);
        MRApplication.dbUtils.loadSettings();
        PrintData.sale();

        String first = ReceiptPrintTest.sunmiReceipt("SALES", PrintData.SALE);
        assertTrue(first, first.contains("S/0027") && !first.contains("(Copy)"));
        assertEquals(1, MRApplication.dbUtils.getPrintCount("SALES", PrintData.SALE));
        String second = ReceiptPrintTest.sunmiReceipt("SALES", PrintData.SALE);
        assertTrue(second, second.contains("(Copy)"));

        String third = ReceiptPrintTest.sunmiReceipt("SALES", PrintData.SALE);
        assertEquals("", third);
        assertEquals("Print Limit Exceeded", ShadowToast.getTextOfLatestToast());
        assertEquals(2, MRApplication.dbUtils.getPrintCount("SALES", PrintData.SALE));
    }

    /** The limit on with no count set (0, shown as "NA"): the Epson TM-P20 prints the sale and counts it. */
    @Test
    public void printLimitOfZeroIsNoLimit() {
        PrintData.device("1", ReceiptPrintTest.PRINTER);
        ContentValues limit = new ContentValues();
        limit.put("LimitPrintCount", "Yes");
        limit.put("PrintCount", 0);
        MRApplication.db.update("CommonSettings", limit, null, null);
        MRApplication.dbUtils.loadSettings();
        PrintData.sale();
        ReceiptPrintTest.pairedPrinter();
        Printer.clearSent();

        Activity screen = ReceiptPrintTest.open(PrinterEpsonTMP20Activity.class, "SALES", PrintData.SALE);
        Screens.click(screen, R.id.btPrint);
        DeviceState.idle();

        assertTrue(Printer.sentText(), Printer.sentText().contains("S/0027"));
        assertEquals(1, MRApplication.dbUtils.getPrintCount("SALES", PrintData.SALE));
    }
}
