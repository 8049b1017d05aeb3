package com.velletec.pos.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;

import com.velletec.pos.sale.printers.printerUtils.SunmiPrintHelper;
import com.velletec.pos.sale.printers.sunmiwithmac.PrintSOSunmiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import woyou.aidlservice.jiuiv5.IWoyouService;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.TextView;

import com.epson.epos2.printer.Printer;
import com.rt.printerlibrary.printer.RTPrinter;
import com.sewoo.port.android.BluetoothPort;
import com.velletec.pos.sale.printers.bpos.PrinterBPOSBT80Activity;
import com.velletec.pos.sale.printers.epson.PrinterEpsonTMP80Activity;
import com.velletec.pos.sale.printers.gprinter.GpAidl;
import com.velletec.pos.sale.printers.gprinter.GprinterActivity;
import com.velletec.pos.sale.printers.rugtek.PrinterBP02Activity;
import com.velletec.pos.sale.printers.rugtek.PrinterRP82Activity;
import com.velletec.pos.sale.printers.sewoo.PrinterSewoo3InchActivity;
import com.velletec.pos.sale.printers.tvs.PrintfManager;
import com.velletec.pos.sale.printers.tvs.PrinterTVS58Activity;
import com.velletec.pos.sale.printers.thermalprinter.ThermalPrinterActivity;
import com.velletec.pos.sale.printers.sunmi.PrintSOSunmi;
import com.velletec.pos.sale.printers.ngxprinter.PrinterNgx2InchActivity;
import com.velletec.pos.sale.printers.ngxprinter.PrinterNgx3InchActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * A voucher printed on each printer family that DeviceServerId selects, from the
 * intent the report screens' dispatch builds (TYPE, ID, FROM=REPORT, ISESTIMATE), on a registered,
 * logged-in device. Each test reads back what reached the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPrinterDevice.class)
public class ReceiptPrintTest {

    static final String PRINTER = "00:11:22:AA:BB:CC";

    /** A paired, switched-on Bluetooth printer named "BTPrinter" at PRINTER, with the app allowed to use it. */
    static BluetoothDevice pairedPrinter() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(PRINTER);
        shadowOf(device).setName("BTPrinter");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /** The print screen as the report screens start it; extras: the report's own name/value pairs. */
    static <T extends Activity> T open(Class<T> screen, String type, int id, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        i.putExtra("TYPE", type);
        i.putExtra("ID", id);
        i.putExtra("FROM", "REPORT");
        i.putExtra("ISESTIMATE", false);
        for (int k = 0; k < extras.length; k += 2) {
            if (extras[k].equals("ISESTIMATE")) i.putExtra("ISESTIMATE", Boolean.parseBoolean(extras[k + 1]));
            else i.putExtra(extras[k], extras[k + 1]);
        }
        T a = Robolectric.buildActivity(screen, i).setup().get();
        DeviceState.idle();
        return a;
    }

    static void print(Activity a) {
        Screens.click(a, R.id.btnPrint);
        DeviceState.idle();
    }

    /** The sale's header, both lines, totals and amount in words, as each receipt layout has them. */
    static void assertSaleReceipt(String text) {
        assertTrue(text, text.contains("Test Traders"));
        assertTrue(text, text.contains("TAX INVOICE"));
        assertTrue(text, text.contains("S/0027"));
        assertTrue(text, text.contains("Anand Stores"));
        assertTrue(text, text.contains("Bath Soap"));
        assertTrue(text, text.contains("Rice 1kg"));
        assertTrue(text, text.matches("(?s).*2\\.000 .*100\\.00.*"));
        assertTrue(text, text.contains("184.50"));
        assertTrue(text, text.contains("284.50"));
        assertTrue(text, text.contains("311.00"));
        assertTrue(text, text.contains("Amount(in words) : Indian Rupees Three Hundred Eleven"));
    }

    /** Codes 8/9 (and 4/5, 15): the Sunmi built-in printer through its printer service. */
    @Test
    public void sunmiBuiltInPrinter() {
        PrintData.device("8", "");
        PrintData.sale();

        assertSaleReceipt(sunmiReceipt("SALES", PrintData.SALE));
    }

    /** Prints the voucher on the Sunmi built-in printer (service bound as on a Sunmi terminal); the text it got. */
    static String sunmiReceipt(String type, int id, String... extras) {
        bindSunmiService();
        print(open(PrintSOSunmiActivity.class, type, id, extras));
        return IWoyouService.Stub.sentText();
    }

    /** Binds the Sunmi printer service as on a Sunmi terminal, with nothing sent yet. */
    static void bindSunmiService() {
        IWoyouService.Stub service = new IWoyouService.Stub();
        Intent bind = new Intent(IWoyouService.SERVICE_ACTION).setPackage(IWoyouService.SERVICE_PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(IWoyouService.SERVICE_PACKAGE, "woyou.aidlservice.jiuiv5.PrinterService"), service);
        SunmiPrintHelper.getInstance().initSunmiPrinterService(RuntimeEnvironment.getApplication());
        DeviceState.idle();
        IWoyouService.Stub.clearSent();
    }

    /** Codes 1/2: Epson TM-P20/P80 through the ePOS2 SDK over Bluetooth ("BT:" + PrinterAddress). */
    @Test
    public void epsonPrinter() {
        PrintData.device("2", PRINTER);
        PrintData.sale();
        pairedPrinter();
        Printer.clearSent();

        print(open(PrinterEpsonTMP80Activity.class, "SALES", PrintData.SALE));

        assertSaleReceipt(Printer.sentText());
    }

    /** Code 2 with e-invoicing (IEI): an e-invoiced sale prints its IRN under its QR code. */
    @Test
    public void epsonPrintsTheEInvoiceIrn() {
        PrintData.device("2", PRINTER);
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"SRR\":0,\"IEI\":1}");
        PrintData.sale();
        MRApplication.db.execSQL("UPDATE SalesMaster SET INDEIDetails='Yes',INDEIIRNNumber=?,INDEIQREncryptedData=? WHERE _id=?",
                new Object[]{"a5c12dca80e743321740b001fd70953e8738d109865d28ba4013750f2046f229", "eyJhbGciOiJSUzI1NiJ9.e-invoice", PrintData.SALE});
        pairedPrinter();
        Printer.clearSent();

        print(open(PrinterEpsonTMP80Activity.class, "SALES", PrintData.SALE));

        String text = Printer.sentText();
        assertTrue(text, text.contains("IRN NUMBER\na5c12dca80e743321740b001fd70953e8738d109865d28ba4013750f2046f229"));
        assertEquals(1, Printer.sentImages().size()); // the QR code
    }

    /** Codes 13/14: TVS through its print manager, connected to PrinterAddress. */
    @Test
    public void tvsPrinter() {
        PrintData.device("13", PRINTER);
        PrintData.sale();
        pairedPrinter();
        PrintfManager.clearSent();

        print(open(PrinterTVS58Activity.class, "SALES", PrintData.SALE));

        assertSaleReceipt(PrintfManager.sentText());
    }

    /** Codes 16/17: Sewoo over its Bluetooth port to the paired printer. */
    @Test
    public void sewooPrinter() {
        PrintData.device("16", PRINTER);
        PrintData.sale();
        pairedPrinter();
        BluetoothPort.clearSent();

        PrinterSewoo3InchActivity screen = open(PrinterSewoo3InchActivity.class, "SALES", PrintData.SALE);
        DeviceState.idleUntil(() -> screen.findViewById(R.id.btnPrint).isEnabled()); // connected on a background task
        print(screen);

        assertSaleReceipt(new String(BluetoothPort.sent(), StandardCharsets.ISO_8859_1));
    }

    /** Code 19: Gprinter through its bound print service. */
    @Test
    public void gprinter() {
        PrintData.device("19", PRINTER);
        PrintData.sale();
        pairedPrinter();
        GpAidl.GpService.Stub service = new GpAidl.GpService.Stub(RuntimeEnvironment.getApplication());
        Intent bind = new Intent("com.gprinter.aidl.GpPrintService").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), "com.velletec.pos.sale.printers.gprinter.GpPrintService"), service);
        GpAidl.GpService.Stub.clearSent();

        print(open(GprinterActivity.class, "SALES", PrintData.SALE));

        assertSaleReceipt(GpAidl.GpService.Stub.sentText());
    }

    /** Code 19, the print limit on with no limit set (0, shown as "NA"): the sale prints and is counted. */
    @Test
    public void gprinterWithoutLimitCountPrints() {
        PrintData.device("19", PRINTER);
        ContentValues limit = new ContentValues();
        limit.put("LimitPrintCount", "Yes");
        limit.put("PrintCount", 0);
        MRApplication.db.update("CommonSettings", limit, null, null);
        MRApplication.dbUtils.loadSettings();
        PrintData.sale();
        bindGprinterService();

        print(open(GprinterActivity.class, "SALES", PrintData.SALE));

        assertSaleReceipt(GpAidl.GpService.Stub.sentText());
        assertEquals(1, MRApplication.dbUtils.getPrintCount("SALES", PrintData.SALE));
    }

    /** Code 19, the expense report: an expense line whose particulars hold a double quote is printed with the rest. */
    @Test
    public void gprinterExpenseReportWithQuoteInParticulars() {
        PrintData.device("19", PRINTER);
        PrintData.pettyExpense();
        ContentValues tyre = new ContentValues();
        tyre.put("Particulars", "Tyre 10\" rim");
        MRApplication.db.update("PettyExpenseDetails", tyre, "Particulars=?", new String[]{"Tea"});
        bindGprinterService();

        print(open(GprinterActivity.class, "PETTYEXPENSEREPORT", 1, "FILTER", "ALL", "FROMDATE", "2026-12-01", "TODATE", "2026-12-31"));

        String text = GpAidl.GpService.Stub.sentText();
        assertTrue(text, text.contains("PE/0001") && text.contains("Fuel") && text.contains("Tyre 10\" rim") && text.contains("970.00"));
    }

    /**
     * With the print limit on, a sale the printer did not take is not counted: on Gprinter (code 19) whose
     * port was closed after it connected, and on NGX 3-inch (code 12) whose link broke while sending.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void failedPrintIsNotCounted() throws Exception {
        PrintData.device("19", PRINTER);
        MRApplication.db.execSQL("UPDATE CommonSettings SET LimitPrintCount='Yes', PrintCount=2");
        MRApplication.dbUtils.loadSettings();
        PrintData.sale();
        GpAidl.GpService.Stub gprinter = bindGprinterService();
        GprinterActivity gprinterScreen = open(GprinterActivity.class, "SALES", PrintData.SALE);
        gprinter.closePort(0);
        DeviceState.idle();
        print(gprinterScreen);

        PrinterNgx3InchActivity ngxScreen = open(PrinterNgx3InchActivity.class, "SALES", PrintData.SALE);
        DeviceState.idleUntil(() -> ngxScreen.findViewById(R.id.btnPrint).isEnabled()); // connected
        ShadowPrinterDevice.cutOff();
        print(ngxScreen);

        assertEquals("", GpAidl.GpService.Stub.sentText());
        assertEquals(0, MRApplication.dbUtils.getPrintCount("SALES", PrintData.SALE));
    }

    /** A paired printer and the Gprinter print service bound in the app's package, nothing sent yet. */
    private static GpAidl.GpService.Stub bindGprinterService() {
        pairedPrinter();
        GpAidl.GpService.Stub service = new GpAidl.GpService.Stub(RuntimeEnvironment.getApplication());
        Intent bind = new Intent("com.gprinter.aidl.GpPrintService").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), "com.velletec.pos.sale.printers.gprinter.GpPrintService"), service);
        GpAidl.GpService.Stub.clearSent();
        return service;
    }

    /** Code 20: BPOS BT80 through its SDK connection. */
    @Test
    public void bposPrinter() {
        PrintData.device("20", PRINTER);
        PrintData.sale();
        pairedPrinter();
        printersdk.PrinterConnection.clearSent();

        print(open(PrinterBPOSBT80Activity.class, "SALES", PrintData.SALE));

        assertSaleReceipt(printersdk.ThermalPrinter.sentText());
    }

    /** Codes 22 (BP02) and 25 (RP82): Rugtek through the RT SDK over Bluetooth. */
    @Test
    public void rugtekPrinter() {
        PrintData.device("22", PRINTER);
        PrintData.sale();
        pairedPrinter();
        RTPrinter.clearSent();

        print(open(PrinterBP02Activity.class, "SALES", PrintData.SALE));

        assertSaleReceipt(RTPrinter.sentText());
    }

    /** Code 25 with PrinterCommType USB: Rugtek RP82 through the RT SDK over the USB printer the app selected. */
    @Test
    public void rugtekPrinterOverUsb() {
        PrintData.device("25", "");
        PrintData.sale();
        MRApplication.dbUtils.saveAppSetting("PrinterCommType", "USB");
        UsbDevice usbPrinter = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(usbPrinter, "mName", "/dev/bus/usb/001/002");
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(usbPrinter, true);
        MRApplication.setSelectedUSBDevices(usbPrinter);
        RTPrinter.clearSent();

        print(open(PrinterRP82Activity.class, "SALES", PrintData.SALE));

        assertSaleReceipt(RTPrinter.sentText());
    }

    /** Code 27: a generic thermal printer over a Bluetooth serial socket to PrinterAddress. */
    @Test
    public void thermalPrinter() {
        PrintData.device("27", PRINTER);
        PrintData.sale();
        pairedPrinter();
        ShadowPrinterDevice.clear();

        ThermalPrinterActivity screen = open(ThermalPrinterActivity.class, "SALES", PrintData.SALE);
        DeviceState.idleUntil(() -> screen.findViewById(R.id.btnPrint).isEnabled());
        print(screen);

        DeviceState.idleUntil(() -> ShadowPrinterDevice.received().contains("Only"));
        assertSaleReceipt(ShadowPrinterDevice.received());
    }

    /** Codes 6/7: Sunmi over Bluetooth, the paired printer found by the name kept as PrinterAddress. */
    @Test
    public void sunmiBluetoothPrinter() {
        PrintData.device("6", "BTPrinter");
        PrintData.sale();
        pairedPrinter();
        ShadowPrinterDevice.clear();

        print(open(PrintSOSunmi.class, "SALES", PrintData.SALE));

        DeviceState.idleUntil(() -> ShadowPrinterDevice.received().contains("Only"));
        assertSaleReceipt(ShadowPrinterDevice.received());
    }

    /**
     * Codes 11/12: NGX through app.printer.bluetooth's BluetoothPrinter, which draws the receipt text
     * into a picture (real drawing: native graphics) and sends it as image rows, so the test
     * sees image rows with ink, not text. The 3-inch screen draws 72 mm wide, so its 42-column
     * lines reach past the 48 bytes of a 2-inch row.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ngxPrinter() {
        PrintData.device("12", PRINTER);
        PrintData.sale();
        pairedPrinter();
        ShadowPrinterDevice.clear();

        PrinterNgx3InchActivity screen = open(PrinterNgx3InchActivity.class, "SALES", PrintData.SALE);
        DeviceState.idleUntil(() -> screen.findViewById(R.id.btnPrint).isEnabled()); // connected
        print(screen);

        DeviceState.idleUntil(() -> ShadowPrinterDevice.received().length() > 10000);
        String rows = ShadowPrinterDevice.received();
        assertTrue(rows.contains("\u001b10\u0000")); // image row command
        int ink = 0;
        for (int k = 0; k < rows.length(); k++) if (rows.charAt(k) != 0) ink++;
        assertTrue("no printed dots", ink > 5000);
        int widest = 0;
        for (int k = rows.indexOf("\u001b1"); k >= 0; k = rows.indexOf("\u001b1", k + 4 + rows.charAt(k + 2))) widest = Math.max(widest, rows.charAt(k + 2));
        assertTrue("widest row " + widest, widest > 48);
    }

    /** Code 22 with SRR: a combined entry, whose id is not its sale's, prints the company name and the sale's TAX INVOICE title. */
    @Test
    public void rugtekCombinedEntryHeader() {
        PrintData.device("22", PRINTER);
        PrintData.combinedEntry(false);
        pairedPrinter();
        RTPrinter.clearSent();

        print(open(PrinterBP02Activity.class, "SALES", 5));

        String text = RTPrinter.sentText();
        assertTrue(text, text.contains("Test Traders") && text.contains("TAX INVOICE") && text.contains("Bath Soap"));
    }

    /** Code 22 with SRR: the estimate of a combined entry that holds a sales return still prints the sale above the balance. */
    @Test
    public void rugtekCombinedEstimateKeepsTheSale() {
        PrintData.device("22", PRINTER);
        PrintData.combinedEntry(true);
        pairedPrinter();
        RTPrinter.clearSent();

        print(open(PrinterBP02Activity.class, "SALES", 5, "ISESTIMATE", "true"));

        String text = RTPrinter.sentText();
        assertTrue(text, text.contains("NO.S/0027") && text.contains("Bath Soap") && text.contains("311.00"));
    }

    /** Code 22 with the extra field in print: a line's extra-field quantity and count are printed under its name. */
    @Test
    public void rugtekPrintsTheExtraField() {
        PrintData.device("22", PRINTER);
        ContentValues setting = new ContentValues();
        setting.put("XFieldInPrint", "Yes");
        MRApplication.db.update("CommonSettings", setting, null, null);
        MRApplication.dbUtils.loadSettings();
        PrintData.sale();
        ContentValues box = new ContentValues();
        box.put("XField", "Box");
        box.put("XQty", 2);
        box.put("XCount", 12);
        MRApplication.db.update("SalesDetails", box, "ItemName=?", new String[]{"Bath Soap"});
        pairedPrinter();
        RTPrinter.clearSent();

        print(open(PrinterBP02Activity.class, "SALES", PrintData.SALE));

        String text = RTPrinter.sentText();
        assertTrue(text, text.contains("Bath Soap(3401)                           \n    2.0   12.0\n"));
    }

    /** Code 22, the expense report: a voucher without detail lines is listed with the others and counted in the total. */
    @Test
    public void rugtekExpenseReportWithAVoucherWithoutLines() {
        PrintData.device("22", PRINTER);
        PrintData.pettyExpense();
        PrintData.expenseWithoutLines();
        pairedPrinter();
        RTPrinter.clearSent();

        print(open(PrinterBP02Activity.class, "PETTYEXPENSEREPORT", 1, "FILTER", "ALL", "FROMDATE", "2026-12-01", "TODATE", "2026-12-31"));

        String text = RTPrinter.sentText();
        assertTrue(text, text.contains("PE/0001") && text.contains("PE/0002") && text.contains("Fuel") && text.contains("1010.00"));
    }

    /** Codes 16/17: a stock transfer prints its date, godowns, item names, quantities and units. */
    @Test
    public void sewooStockTransfer() {
        PrintData.device("16", PRINTER);
        PrintData.stockTransfer();
        pairedPrinter();
        BluetoothPort.clearSent();

        PrinterSewoo3InchActivity screen = open(PrinterSewoo3InchActivity.class, "STOCKTRANSFER", PrintData.TRANSFER);
        DeviceState.idleUntil(() -> screen.findViewById(R.id.btnPrint).isEnabled());
        print(screen);

        String text = new String(BluetoothPort.sent(), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.contains("DATE 17-12-2026") && text.contains("Bath Soap") && text.contains("Rice 1kg")
                && text.matches("(?s).*10(\\.0+)? +Nos.*"));
    }

    /** Codes 16/17 with SRR: the estimate of a combined entry, whose id is not its sale's, prints that sale. */
    @Test
    public void sewooCombinedEstimatePrintsTheSale() {
        PrintData.device("16", PRINTER);
        PrintData.combinedEntry(false);
        pairedPrinter();
        BluetoothPort.clearSent();

        PrinterSewoo3InchActivity screen = open(PrinterSewoo3InchActivity.class, "SALES", 5, "ISESTIMATE", "true");
        DeviceState.idleUntil(() -> screen.findViewById(R.id.btnPrint).isEnabled());
        print(screen);

        String text = new String(BluetoothPort.sent(), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.contains("S/0027") && text.contains("Bath Soap") && text.contains("Rice 1kg"));
    }

    /** Code 27 with the UAE print format: a sales order prints. */
    @Test
    public void thermalPrinterUaeOrder() {
        PrintData.device("27", PRINTER);
        ContentValues uae = new ContentValues();
        uae.put("UAEBTPrintFormat", "Yes");
        MRApplication.db.update("CommonSettings", uae, null, null);
        MRApplication.dbUtils.loadSettings();
        PrintData.order();
        pairedPrinter();
        ShadowPrinterDevice.clear();

        ThermalPrinterActivity screen = open(ThermalPrinterActivity.class, "ORDER", PrintData.ORDER);
        DeviceState.idleUntil(() -> screen.findViewById(R.id.btnPrint).isEnabled());
        print(screen);

        DeviceState.idleUntil(() -> ShadowPrinterDevice.received().contains("Coconut Oil"));
        assertTrue(ShadowPrinterDevice.received(), ShadowPrinterDevice.received().contains("SO/0009"));
    }

    /** Code 27 with e-invoicing (IEI): an e-invoiced sales return prints its IRN. */
    @Test
    public void thermalPrinterSalesReturnIrn() {
        PrintData.device("27", PRINTER);
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"SRR\":0,\"IEI\":1}");
        PrintData.salesReturn();
        MRApplication.db.execSQL("UPDATE SalesReturnMaster SET INDEIDetails='Yes',INDEIIRNNumber=?,INDEIQREncryptedData=? WHERE _id=?",
                new Object[]{"b7d23edb91f854432851c112ae06a64f9849e21a976e39cb5124861f3157e33a", "eyJhbGciOiJSUzI1NiJ9.e-invoice", PrintData.RETURN});
        pairedPrinter();
        ShadowPrinterDevice.clear();

        ThermalPrinterActivity screen = open(ThermalPrinterActivity.class, "SALESRETURN", PrintData.RETURN);
        DeviceState.idleUntil(() -> screen.findViewById(R.id.btnPrint).isEnabled());
        print(screen);

        DeviceState.idleUntil(() -> ShadowPrinterDevice.received().contains("b7d23edb91f854432851c112ae06a64f9849e21a976e39cb5124861f3157e33a"));
        assertTrue(ShadowPrinterDevice.received().contains("IRN NUMBER"));
    }

    /** Code 27: a petty expense voucher printed a second time comes out as the first did, not after a copy of it. */
    @Test
    public void thermalPrinterExpenseVoucherReprint() {
        PrintData.device("27", PRINTER);
        PrintData.pettyExpense();
        pairedPrinter();
        ThermalPrinterActivity screen = open(ThermalPrinterActivity.class, "PETTYEXPENSE", PrintData.EXPENSE);
        DeviceState.idleUntil(() -> screen.findViewById(R.id.btnPrint).isEnabled());
        ShadowPrinterDevice.clear();
        print(screen);
        DeviceState.idleUntil(() -> ShadowPrinterDevice.received().contains("Tea"));
        long settled = System.currentTimeMillis() + 1000;
        DeviceState.idleUntil(() -> System.currentTimeMillis() > settled);
        String first = ShadowPrinterDevice.received();
        ShadowPrinterDevice.clear();

        print(screen);

        DeviceState.idleUntil(() -> ShadowPrinterDevice.received().length() >= first.length());
        long settledAgain = System.currentTimeMillis() + 1000;
        DeviceState.idleUntil(() -> System.currentTimeMillis() > settledAgain);
        assertEquals(first, ShadowPrinterDevice.received());
    }

    /** Codes 13/14, the expense report: a voucher without detail lines is listed with the others and counted in the total. */
    @Test
    public void tvsExpenseReportWithAVoucherWithoutLines() {
        PrintData.device("13", PRINTER);
        PrintData.pettyExpense();
        PrintData.expenseWithoutLines();
        pairedPrinter();
        PrintfManager.clearSent();

        print(open(PrinterTVS58Activity.class, "PETTYEXPENSEREPORT", 1, "FILTER", "ALL", "FROMDATE", "2026-12-01", "TODATE", "2026-12-31"));

        String text = PrintfManager.sentText();
        assertTrue(text, text.contains("PE/0001") && text.contains("PE/0002") && text.contains("Fuel") && text.contains("1010.00"));
    }

    /** Code 25 with SRR: the estimate of a combined entry that holds a sales return still prints the sale above the balance. */
    @Test
    public void rugtekRp82CombinedEstimateKeepsTheSale() {
        PrintData.device("25", PRINTER);
        MRApplication.dbUtils.saveAppSetting("PrinterCommType", "BT");
        PrintData.combinedEntry(true);
        pairedPrinter();
        RTPrinter.clearSent();

        print(open(PrinterRP82Activity.class, "SALES", 5, "ISESTIMATE", "true"));

        String text = RTPrinter.sentText();
        assertTrue(text, text.contains("Bath Soap") && text.contains("311.00"));
    }

    /** Code 25, the expense report: a voucher without detail lines and a line whose particulars hold a double quote print with the rest. */
    @Test
    public void rugtekRp82ExpenseReportWithAVoucherWithoutLinesAndAQuote() {
        PrintData.device("25", PRINTER);
        MRApplication.dbUtils.saveAppSetting("PrinterCommType", "BT");
        PrintData.pettyExpense();
        PrintData.expenseWithoutLines();
        MRApplication.db.execSQL("UPDATE PettyExpenseDetails SET Particulars='Tyre 10\" rim' WHERE Particulars='Tea'");
        pairedPrinter();
        RTPrinter.clearSent();

        print(open(PrinterRP82Activity.class, "PETTYEXPENSEREPORT", 1, "FILTER", "ALL", "FROMDATE", "2026-12-01", "TODATE", "2026-12-31"));

        String text = RTPrinter.sentText();
        assertTrue(text, text.contains("PE/0002") && text.contains("Tyre 10\" rim") && text.contains("1010.00"));
    }

    /** Code 27, the expense report: a voucher without detail lines and a line whose particulars hold a double quote print with the rest. */
    @Test
    public void thermalPrinterExpenseReportWithAVoucherWithoutLinesAndAQuote() {
        PrintData.device("27", PRINTER);
        PrintData.pettyExpense();
        PrintData.expenseWithoutLines();
        MRApplication.db.execSQL("UPDATE PettyExpenseDetails SET Particulars='Tyre 10\" rim' WHERE Particulars='Tea'");
        pairedPrinter();
        ShadowPrinterDevice.clear();

        ThermalPrinterActivity screen = open(ThermalPrinterActivity.class, "PETTYEXPENSEREPORT", 1, "FILTER", "ALL", "FROMDATE", "2026-12-01", "TODATE", "2026-12-31");
        DeviceState.idleUntil(() -> screen.findViewById(R.id.btnPrint).isEnabled());
        print(screen);

        DeviceState.idleUntil(() -> ShadowPrinterDevice.received().contains("Total Expense AMT"));
        String text = ShadowPrinterDevice.received();
        assertTrue(text, text.contains("PE/0002") && text.contains("Tyre 10\" rim") && text.contains("1010.00"));
    }

    /** Code 20 with SRR: the estimate of a combined entry, whose id is not its sale's, prints that sale. */
    @Test
    public void bposCombinedEstimatePrintsTheSale() {
        PrintData.device("20", PRINTER);
        PrintData.combinedEntry(false);
        pairedPrinter();
        printersdk.PrinterConnection.clearSent();

        print(open(PrinterBPOSBT80Activity.class, "SALES", 5, "ISESTIMATE", "true"));

        String text = printersdk.ThermalPrinter.sentText();
        assertTrue(text, text.contains("S/0027") && text.contains("Bath Soap") && text.contains("Rice 1kg"));
    }

    /** Code 11 for an unregistered company: the estimate prints through its totals without an error shown. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ngx2InchEstimateOfAnUnregisteredCompany() {
        PrintData.device("11", PRINTER);
        MRApplication.db.execSQL("UPDATE CompanyMaster SET CompanyType='Unregistered'");
        PrintData.sale();
        pairedPrinter();

        PrinterNgx2InchActivity screen = open(PrinterNgx2InchActivity.class, "SALES", PrintData.SALE, "ISESTIMATE", "true");
        DeviceState.idleUntil(() -> screen.findViewById(R.id.btnPrint).isEnabled()); // connected
        print(screen);

        assertEquals("", ((TextView) screen.findViewById(R.id.tvMessage)).getText().toString());
    }

    /** Codes 13/14, the godown item report: the stock out (4) prints under S.OUT and the sales return (1) under S.RT. */
    @Test
    public void tvsGodownItemReportColumns() {
        PrintData.device("13", PRINTER);
        PrintData.godownStock();
        pairedPrinter();
        PrintfManager.clearSent();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PrinterTVS58Activity.class).putExtra("TYPE", "STOCKITEM")
                .putExtra("ID", 0).putExtra("FROM", "REPORT").putExtra("FILTER", "").putExtra("ISGODOWN", true).putExtra("ISGODOWNSUMMARY", false);
        PrinterTVS58Activity screen = Robolectric.buildActivity(PrinterTVS58Activity.class, i).setup().get();
        DeviceState.idle();

        print(screen);

        String text = PrintfManager.sentText();
        assertTrue(text, text.contains("      50      10       4      20\n       1       0      37     Nos\n"));
    }
}
