package com.velletec.pos.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velletec.pos.sale.printers.sunmi.PrintSOSunmi;
import com.velletec.pos.sale.printers.sunmi.PrintSOSunmi80mm;
import com.velletec.pos.sale.printers.sunmiwithmac.PrintSOSunmi80Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * The Sunmi printer screens (codes 4-10): documents the other printer tests do not
 * reach, printed on plain data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPrinterDevice.class)
public class SunmiPrintTest {

    /** Code 6 with the printer's MAC address kept as PrinterAddress (Settings offers address or name): the sale prints. */
    @Test
    public void bluetoothPrinterFoundByItsAddress() {
        PrintData.device("6", ReceiptPrintTest.PRINTER);
        PrintData.sale();
        ReceiptPrintTest.pairedPrinter();
        ShadowPrinterDevice.clear();

        ReceiptPrintTest.print(ReceiptPrintTest.open(PrintSOSunmi.class, "SALES", PrintData.SALE));

        DeviceState.idleUntil(() -> ShadowPrinterDevice.received().contains("Only"));
        ReceiptPrintTest.assertSaleReceipt(ShadowPrinterDevice.received());
    }

    /** A slow Bluetooth printer (codes 6 and 7): Print returns while the printer is connecting, and the sale prints once it answers. */
    @Test
    public void slowBluetoothPrinterDoesNotHoldTheScreen() {
        PrintData.device("6", "BTPrinter");
        PrintData.sale();
        ReceiptPrintTest.pairedPrinter();
        for (Class<? extends Activity> screen : List.of(PrintSOSunmi.class, PrintSOSunmi80mm.class)) {
            ShadowPrinterDevice.clear();
            ShadowPrinterDevice.slow();
            Screens.click(ReceiptPrintTest.open(screen, "SALES", PrintData.SALE), screen == PrintSOSunmi.class ? R.id.btnPrint : R.id.completesale_printbtn);
            assertEquals("the screen waited for the printer", "", ShadowPrinterDevice.received());
            ShadowPrinterDevice.answer();
            DeviceState.idleUntil(() -> ShadowPrinterDevice.received().contains("Only"));
            ReceiptPrintTest.assertSaleReceipt(ShadowPrinterDevice.received());
        }
    }

    /** With the print limit on (codes 6 and 7): a sale sent to a printer that is off is not counted; printed, it is. */
    @Test
    public void saleNotPrintedIsNotCounted() {
        PrintData.device("6", "BTPrinter");
        MRApplication.db.execSQL("UPDATE CommonSettings SET LimitPrintCount='Yes', PrintCount=2");
        MRApplication.dbUtils.loadSettings();
        PrintData.sale();
        ReceiptPrintTest.pairedPrinter();
        for (Class<? extends Activity> screen : List.of(PrintSOSunmi.class, PrintSOSunmi80mm.class)) {
            ShadowPrinterDevice.off();
            printOnBluetooth(screen);
        }
        assertEquals(0, MRApplication.dbUtils.getPrintCount("SALES", PrintData.SALE));

        printOnBluetooth(PrintSOSunmi80mm.class);
        assertTrue(ShadowPrinterDevice.received().contains("S/0027"));
        assertEquals(1, MRApplication.dbUtils.getPrintCount("SALES", PrintData.SALE));
    }

    /** Prints the sale on a Sunmi Bluetooth screen over a new connection, until Print is enabled again. */
    private static void printOnBluetooth(Class<? extends Activity> screen) {
        ShadowPrinterDevice.clear();
        View print = ReceiptPrintTest.open(screen, "SALES", PrintData.SALE).findViewById(screen == PrintSOSunmi.class ? R.id.btnPrint : R.id.completesale_printbtn);
        Screens.click(print);
        DeviceState.idleUntil(print::isEnabled);
    }

    /** Code 10 with the UAE print format: the sales order is printed. */
    @Test
    public void uaeOrderOn80mm() {
        PrintData.device("10", "");
        MRApplication.db.execSQL("UPDATE CommonSettings SET UAEBTPrintFormat='Yes'");
        MRApplication.dbUtils.loadSettings();
        PrintData.order();

        String text = sunmi80("ORDER", PrintData.ORDER);

        assertTrue(text, text.contains("SO/0009") && text.contains("Coconut Oil") && text.contains("651.00"));
    }

    /** Code 10, the expense report over a period that also holds a voucher without lines: both vouchers print. */
    @Test
    public void expenseReportWithAVoucherWithoutLines() {
        PrintData.device("10", "");
        PrintData.pettyExpense();
        PrintData.expenseWithoutLines();

        String text = sunmi80("PETTYEXPENSEREPORT", 1, "FILTER", "ALL", "FROMDATE", "2026-12-01", "TODATE", "2026-12-31");

        assertTrue(text, text.contains("PE/0001") && text.contains("Fuel") && text.contains("PE/0002"));
    }

    /** Code 10 with e-invoicing (IEI): an e-invoiced sales return prints its IRN. */
    @Test
    public void salesReturnIrnOn80mm() {
        PrintData.device("10", "");
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"SRR\":0,\"IEI\":1}");
        PrintData.salesReturn();
        MRApplication.db.execSQL("UPDATE SalesReturnMaster SET INDEIDetails='Yes',INDEIIRNNumber=?,INDEIQREncryptedData=? WHERE _id=?",
                new Object[]{"b7d21dca80e743321740b001fd70953e8738d109865d28ba4013750f2046f229", "eyJhbGciOiJSUzI1NiJ9.e-invoice", PrintData.RETURN});

        String text = sunmi80("SALESRETURN", PrintData.RETURN);

        assertTrue(text, text.contains("IRN NUMBER (Sales Return)\nb7d21dca80e743321740b001fd70953e8738d109865d28ba4013750f2046f229"));
    }

    /** Code 10, the godown item report in detail: stock out and sales return print under S.OUT and S.RT. */
    @Test
    public void godownItemReportColumns() {
        PrintData.device("10", "");
        PrintData.godownStock();

        String text = sunmi80("STOCKITEM", 0, "FILTER", "", "ISGODOWN", true, "ISGODOWNSUMMARY", false);

        assertTrue(text, text.contains("      50      10       4      20       1       0\n"));
    }

    /** A combined entry (SRR) of the sale and the sales return, id 5: the invoice has the company name and its tax title. */
    @Test
    public void combinedEntryInvoice() {
        combinedEntry();

        String text = ReceiptPrintTest.sunmiReceipt("SALES", 5);

        assertTrue(text, text.contains("Test Traders") && text.contains("TAX INVOICE"));
    }

    /** The same combined entry printed as an estimate: the sale's lines stay on it. */
    @Test
    public void combinedEntryEstimate() {
        combinedEntry();

        String text = ReceiptPrintTest.sunmiReceipt("SALES", 5, "ISESTIMATE", "true");

        assertTrue(text, text.contains("Bath Soap") && text.contains("Rice 1kg") && text.contains("311.00"));
    }

    /** Code 8 with single-entry (SRR) sales: combined entry 5 holds sale 1 and sales return 1. */
    private static void combinedEntry() {
        PrintData.device("8", "");
        PrintData.combinedEntry(true);
    }

    /** Prints on the Sunmi 80 mm built-in printer (its printer service bound); the text it got. */
    private static String sunmi80(String type, int id, Object... extras) {
        ReceiptPrintTest.bindSunmiService();

        Intent i = new Intent(RuntimeEnvironment.getApplication(), PrintSOSunmi80Activity.class)
                .putExtra("TYPE", type).putExtra("ID", id).putExtra("FROM", "REPORT");
        for (int k = 0; k < extras.length; k += 2) {
            if (extras[k + 1] instanceof Boolean) i.putExtra((String) extras[k], (boolean) extras[k + 1]);
            else i.putExtra((String) extras[k], (String) extras[k + 1]);
        }
        Activity screen = Robolectric.buildActivity(PrintSOSunmi80Activity.class, i).setup().get();
        DeviceState.idle();
        Screens.click(screen, R.id.btn_print);
        DeviceState.idle();
        return IWoyouService.Stub.sentText();
    }
}
