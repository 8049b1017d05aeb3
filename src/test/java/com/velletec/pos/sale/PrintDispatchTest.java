/*
 * Drives TransactionsReportDetailsActivity under Robolectric. PrintData seeds a registered device,
 * its printer settings and sale S/0027, then the details screen is opened and its print button
 * pressed. Each test reads the Intent the screen started and checks its target class and extras.
 * It also checks the receipt text that ReceiptPrintTest renders for that Intent, or the toast
 * shown when nothing starts. pressPrint holds the shared seed, open and click steps. The other
 * tests change the DeviceServerId, IsPrinter or feature settings before or between clicks. Those
 * settings decide which printer screen opens, whether the sale prints as an estimate, or which
 * error toast appears.
 */
package com.velletec.pos.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;

import com.velletec.pos.sale.activity.TransactionsReportDetailsActivity;
import com.velletec.pos.sale.printers.bpos.PrinterBPOSBT80Activity;
import com.velletec.pos.sale.printers.epson.PrinterEpsonTMP20Activity;
import com.velletec.pos.sale.printers.epson.PrinterEpsonTMP80Activity;
import com.velletec.pos.sale.printers.gprinter.GprinterActivity;
import com.velletec.pos.sale.printers.iprintmarveldemo.BluetoothChat;
import com.velletec.pos.sale.printers.ngxprinter.PrinterNgx2InchActivity;
import com.velletec.pos.sale.printers.ngxprinter.PrinterNgx3InchActivity;
import com.velletec.pos.sale.printers.rugtek.PrinterBP02Activity;
import com.velletec.pos.sale.printers.rugtek.PrinterRP82Activity;
import com.velletec.pos.sale.printers.sewoo.PrinterSewoo3InchActivity;
import com.velletec.pos.sale.printers.sunmi.PrintSOSunmi;
import com.velletec.pos.sale.printers.sunmi.PrintSOSunmi80mm;
import com.velletec.pos.sale.printers.sunmiwithmac.PrintSOSunmi80Activity;
import com.velletec.pos.sale.printers.sunmiwithmac.PrintSOSunmiActivity;
import com.velletec.pos.sale.printers.thermalprinter.ThermalPrinterActivity;
import com.velletec.pos.sale.printers.tvs.PrinterTVS58Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Printing from its start screen: a saved sale's details screen, print pressed, the printer screen the
 * DeviceServerId selects, and what that screen sends to the printer; a code with no
 * printer screen ends in "Printer Not Configured".
 */
@RunWith(RobolectricTestRunner.class)
public class PrintDispatchTest {

    /**
     * Seeds the device with the given printer code and ReceiptPrintTest.PRINTER as the address,
     * inserts the sale with _id PrintData.SALE and opens its details with REQUEST "SALES". It then
     * clicks Print and returns the next started Intent, or null when the click started nothing.
     * getNextStartedActivity removes the Intent it returns, so a second read sees only later
     * starts.
     */
    static Intent pressPrint(String deviceServerId) {
        PrintData.device(deviceServerId, ReceiptPrintTest.PRINTER);
        PrintData.sale();
        Intent details = new Intent(RuntimeEnvironment.getApplication(), TransactionsReportDetailsActivity.class)
                .putExtra("REQUEST", "SALES").putExtra("ID", PrintData.SALE);
        TransactionsReportDetailsActivity screen = Robolectric.buildActivity(TransactionsReportDetailsActivity.class, details).setup().get();
        DeviceState.idle();
        Screens.click(screen, R.id.btnPrint);
        DeviceState.idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void saleDetailsPrintOnTheSelectedPrinter() {
        // Code 8 maps to PrintSOSunmiActivity, as the table in eachCodeOpensItsPrinterScreen also
        // lists.
        Intent print = pressPrint("8");

        assertEquals(PrintSOSunmiActivity.class.getName(), print.getComponent().getClassName());
        assertEquals("SALES", print.getStringExtra("TYPE"));
        assertEquals(PrintData.SALE, print.getIntExtra("ID", 0));
        assertEquals("REPORT", print.getStringExtra("FROM"));
        // The default here is true, so this passes only if the screen put ISESTIMATE in the Intent
        // and set it to false.
        assertFalse(print.getBooleanExtra("ISESTIMATE", true));
        // The receipt is rendered from the Intent's own TYPE and ID, so it reflects what the
        // details screen passed on.
        String text = ReceiptPrintTest.sunmiReceipt(print.getStringExtra("TYPE"), print.getIntExtra("ID", 0));
        ReceiptPrintTest.assertSaleReceipt(text);
    }

    /** With estimates allowed (EST), a long press prints the sale as an estimate: the estimate label instead of the invoice title. */
    @Test
    public void longPressPrintsAnEstimate() {
        PrintData.device("8", ReceiptPrintTest.PRINTER);
        // This replaces the feature string that device() set. It keeps trip, VISIT, gstTax and SRR
        // at their earlier values and adds EST=1.
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"SRR\":0,\"EST\":1}");
        PrintData.sale();
        TransactionsReportDetailsActivity screen = Robolectric.buildActivity(TransactionsReportDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TransactionsReportDetailsActivity.class)
                        .putExtra("REQUEST", "SALES").putExtra("ID", PrintData.SALE)).setup().get();
        Screens.reach(screen.findViewById(R.id.btnPrint)).performLongClick();
        Intent print = shadowOf(screen).getNextStartedActivity();
        // The default false means a missing extra fails the test just as an explicit false would.
        assertTrue(print.getBooleanExtra("ISESTIMATE", false));

        String text = ReceiptPrintTest.sunmiReceipt("SALES", PrintData.SALE, "ISESTIMATE", "true");

        // The text is passed as the assertion message, so a failure prints the whole receipt.
        assertTrue(text, text.contains("ESTIMATE") && text.contains("NO.S/0027") && text.contains("Rice 1kg"));
        assertFalse(text, text.contains("TAX INVOICE"));
    }

    /** Branch A, every code: the printer screen it opens (14, 16/17, 4/5 go to the tree's TVS, Sewoo and built-in screens). */
    @Test
    public void eachCodeOpensItsPrinterScreen() {
        // Pairs each DeviceServerId code with the screen class it must open. Codes 4, 5, 8 and 9
        // share PrintSOSunmiActivity, 13 and 14 share PrinterTVS58Activity, and 16 and 17 share
        // PrinterSewoo3InchActivity. Codes such as 15, 18 and 21 are absent, and 21 is tested
        // below as having no screen.
        Object[][] map = {
                {"1", PrinterEpsonTMP20Activity.class}, {"2", PrinterEpsonTMP80Activity.class}, {"3", BluetoothChat.class},
                {"4", PrintSOSunmiActivity.class}, {"5", PrintSOSunmiActivity.class}, {"6", PrintSOSunmi.class},
                {"7", PrintSOSunmi80mm.class}, {"8", PrintSOSunmiActivity.class}, {"9", PrintSOSunmiActivity.class},
                {"10", PrintSOSunmi80Activity.class}, {"11", PrinterNgx2InchActivity.class}, {"12", PrinterNgx3InchActivity.class},
                {"13", PrinterTVS58Activity.class}, {"14", PrinterTVS58Activity.class}, {"16", PrinterSewoo3InchActivity.class},
                {"17", PrinterSewoo3InchActivity.class}, {"19", GprinterActivity.class}, {"20", PrinterBPOSBT80Activity.class},
                {"22", PrinterBP02Activity.class}, {"25", PrinterRP82Activity.class}, {"27", ThermalPrinterActivity.class},
        };
        // Called only to seed the device settings and the sale. The Intent it returns is ignored.
        pressPrint("1");
        // A single screen is reused for every code, so the test expects the screen to read
        // DeviceServerId when Print is clicked, not when the screen is built.
        TransactionsReportDetailsActivity screen = Robolectric.buildActivity(TransactionsReportDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TransactionsReportDetailsActivity.class)
                        .putExtra("REQUEST", "SALES").putExtra("ID", PrintData.SALE)).setup().get();
        for (Object[] code : map) {
            MRApplication.dbUtils.saveAppSetting("DeviceServerId", (String) code[0]);
            Screens.click(screen, R.id.btnPrint);
            // Each read removes the Intent, so every iteration checks only the start caused by its
            // own click.
            Intent print = shadowOf(screen).getNextStartedActivity();
            assertEquals("code " + code[0], ((Class<?>) code[1]).getName(), print.getComponent().getClassName());
        }
    }

    @Test
    public void codeWithoutPrinterScreenIsNotConfigured() {
        // Code 21 has no entry in the table, so no screen starts and the click shows a toast
        // instead.
        assertNull(pressPrint("21"));
        assertEquals("Printer Not Configured", ShadowToast.getTextOfLatestToast());

        // device printer off: a receipt-printer code opens nothing either
        MRApplication.dbUtils.saveAppSetting("IsPrinter", "No");
        // Code 8 opens a screen when IsPrinter is on, so a null result here can only come from
        // IsPrinter being "No".
        MRApplication.dbUtils.saveAppSetting("DeviceServerId", "8");
        // A fresh screen is built after both settings are saved.
        TransactionsReportDetailsActivity screen = Robolectric.buildActivity(TransactionsReportDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TransactionsReportDetailsActivity.class)
                        .putExtra("REQUEST", "SALES").putExtra("ID", PrintData.SALE)).setup().get();
        Screens.click(screen, R.id.btnPrint);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // This message differs from the unconfigured-code toast, which tells the two failure cases
        // apart.
        assertEquals("Printer not added", ShadowToast.getTextOfLatestToast());
    }
}
