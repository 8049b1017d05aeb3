package com.velletec.pos.sale;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.velletec.pos.sale.printers.printerUtils.SunmiPrintHelper;
import com.velletec.pos.sale.printers.sunmiwithmac.PrintSOSunmiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * J28 branch A: a voucher printed on each printer family that DeviceServerId selects, from the
 * intent the report screens' dispatch builds (TYPE, ID, FROM=REPORT, ISESTIMATE), on a registered,
 * logged-in device. Each test reads back what reached the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintTest {

    static <T extends Activity> T open(Class<T> screen, String type, int id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        i.putExtra("TYPE", type);
        i.putExtra("ID", id);
        i.putExtra("FROM", "REPORT");
        i.putExtra("ISESTIMATE", false);
        T a = Robolectric.buildActivity(screen, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static void print(Activity a) {
        a.findViewById(R.id.btnPrint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sale's header, both lines, totals and amount in words, as a 42/48-column receipt has them. */
    static void assertSaleReceipt(String text) {
        assertTrue(text, text.contains("Test Traders"));
        assertTrue(text, text.contains("TAX INVOICE"));
        assertTrue(text, text.contains("S/0027"));
        assertTrue(text, text.contains("Anand Stores"));
        assertTrue(text, text.contains("Bath Soap(3401)"));
        assertTrue(text, text.contains("Rice 1kg(1006)"));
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
        IWoyouService.Stub service = new IWoyouService.Stub();
        Intent bind = new Intent(IWoyouService.SERVICE_ACTION).setPackage(IWoyouService.SERVICE_PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(IWoyouService.SERVICE_PACKAGE, "woyou.aidlservice.jiuiv5.PrinterService"), service);
        SunmiPrintHelper.getInstance().initSunmiPrinterService(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        IWoyouService.Stub.clearSent();

        print(open(PrintSOSunmiActivity.class, "SALES", PrintData.SALE));

        String text = IWoyouService.Stub.sentText();
        assertSaleReceipt(text);
    }
}
