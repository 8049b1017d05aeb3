package com.velletec.pos.sale;


import android.app.Activity;

import com.epson.epos2.printer.Printer;
import com.rt.printerlibrary.printer.RTPrinter;
import com.velletec.pos.sale.printers.epson.PrinterEpsonTMP20Activity;
import com.velletec.pos.sale.printers.rugtek.PrinterRP82Activity;
import com.velletec.pos.sale.printers.sunmi.PrintSOSunmi80mm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Supplier;

/**
 * The other screens of a family (their own layout width, print button and
 * connection code): the sale reaches the printer from Epson TM-P20, Sunmi 80 mm over Bluetooth
 * and Rugtek RP82 over Bluetooth.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = ShadowPrinterDevice.class)
public class PrinterVariantsTest {
    private final String code;
    private final Class<? extends Activity> screen;
    private final int printButton;
    private final String address;
    private final Supplier<String> printed;

    public PrinterVariantsTest(String code, Class<? extends Activity> screen, int printButton, String address, Supplier<String> printed) {
        this.code = code;
        this.screen = screen;
        this.printButton = printButton;
        this.address = address;
        this.printed = printed;
    }

    /**
     * The name pattern puts the row's printer code into each run's name, for example "code 25".
     */
    @Parameters(name = "code {0}")
    public static Collection<Object[]> screens() {
        // The Sunmi row stores the paired printer's name "BTPrinter" as the address instead of the
        // MAC address. It reads from ShadowPrinterDevice rather than from an SDK buffer.
        return Arrays.asList(new Object[][]{
                {"1", PrinterEpsonTMP20Activity.class, R.id.btPrint, ReceiptPrintTest.PRINTER, (Supplier<String>) Printer::sentText},
                {"7", PrintSOSunmi80mm.class, R.id.completesale_printbtn, "BTPrinter", (Supplier<String>) ShadowPrinterDevice::received},
                {"25", PrinterRP82Activity.class, R.id.btnPrint, ReceiptPrintTest.PRINTER, (Supplier<String>) RTPrinter::sentText},
        });
    }

    @Test
    public void saleReachesThePrinter() {
        PrintData.device(code, address);
        PrintData.sale();
        // PrinterCommType BT keeps the RP82 row on Bluetooth, because that screen can also print
        // over USB.
        MRApplication.dbUtils.saveAppSetting("PrinterCommType", "BT");
        ReceiptPrintTest.pairedPrinter();
        ShadowPrinterDevice.clear();
        Printer.clearSent();
        RTPrinter.clearSent();

        Activity printScreen = ReceiptPrintTest.open(screen, "SALES", PrintData.SALE);
        // The click waits until the print button is enabled, which this test takes as the
        // connection being made.
        DeviceState.idleUntil(() -> printScreen.findViewById(printButton).isEnabled()); // connected
        Screens.click(printScreen, printButton);
        DeviceState.idle();

        // Printing can go on after the click, so this polls until the captured text holds "Only"
        // before checking the whole receipt.
        DeviceState.idleUntil(() -> printed.get().contains("Only"));
        ReceiptPrintTest.assertSaleReceipt(printed.get());
    }
}
