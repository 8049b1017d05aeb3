/*
 * Checks rules that guard the settings and device screens: a default bank is required once its
 * switch is on, a printer model without drawer or second screen clears both, the USB list shows
 * only a printer and drops it on detach, an unanswered import request keeps input locked, and
 * pending SMS stay queued without the feature or a network. Each test first calls device(), which
 * builds a logged-in non-admin state with a bare CommonSettings row for company 1 and two printer
 * models, then loads the settings.
 */
package com.velletec.pos.sale;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;

import com.velletec.pos.sale.activity.ImportRequestActivity;
import com.velletec.pos.sale.activity.Settings;
import com.velletec.pos.sale.activity.USBDeviceList;
import com.velletec.pos.sale.activity.selections.SelectPrinterModelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the settings and device jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {

    @Before
    public void setUp() {
        DeviceState.realSpinners();
    }

    private static void device(String url) {
        // IsAdmin "0" opens the user side rather than the admin side.
        DeviceState.loggedIn(url, 30, "0");
        ContentValues cs = new ContentValues();
        cs.put("CompanyId", 1);
        MRApplication.db.insert("CommonSettings", null, cs);
        // Model 9 (Rugtek) has "No" in the last two flags where model 5 has "Yes"; the drawer test
        // below switches to it.
        SettingsTest.printer(5, "Bixolon", "SPP-R200", "BT", "2 inch", "Yes", "Yes");
        SettingsTest.printer(9, "Rugtek", "RP82", "USB", "3 inch", "No", "No");
        // Called after the inserts so that the rows just written are read before any screen opens.
        MRApplication.dbUtils.loadSettings();
    }

    @Test
    public void aDefaultBankMustBeChosenWhenTheSwitchIsOn() {
        device("http://127.0.0.1:1/app");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Screens.click(settings, R.id.swDefaultBank);
        Screens.click(settings, R.id.btnSaveSettings);
        assertEquals("Add default bank ledger", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        // The save was refused, so the default-bank setting still reads as an empty string.
        assertEquals("", MRApplication.dbUtils.getAppSetting("IS_DF_Bank_1"));
    }

    @Test
    public void aPrinterWithoutDrawerOrSecondScreenTurnsBothOff() {
        device("http://127.0.0.1:1/app");
        // Device 5 is selected with the drawer on, so the screen opens with the cash-drawer box
        // ticked.
        MRApplication.dbUtils.saveAppSetting("DeviceServerId", "5");
        MRApplication.dbUtils.saveAppSetting("CashDrawer", "Yes");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertTrue(((CheckBox) settings.findViewById(R.id.cbCashDrawer)).isChecked());
        Screens.click(settings, R.id.etDeviceOrPrinter);
        // Choosing Rugtek hides the drawer and dual-screen block, unticks the drawer and hides
        // swPrinter.
        Screens.choose(settings, SelectPrinterModelActivity.class, R.id.listView, "Rugtek");
        assertEquals(View.GONE, settings.findViewById(R.id.vwCashDDualScreeen).getVisibility());
        assertFalse(((CheckBox) settings.findViewById(R.id.cbCashDrawer)).isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.swPrinter).getVisibility());
    }

    @Test
    public void theUsbListIgnoresOtherDevicesAndDropsADetachedPrinter() {
        device("http://127.0.0.1:1/app");
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbDevice printer = UsbPrinterTest.device(5, 0x067b, 0x2303, "RP82 Printer");
        // The second argument grants USB permission for the printer.
        shadowOf(usb).addOrUpdateUsbDevice(printer, true);
        USBDeviceList list = Robolectric.buildActivity(USBDeviceList.class, new Intent().putExtra("DEVICETYPE", "USB")).setup().get();
        ListView devices = list.findViewById(R.id.lvPairedDevice);
        assertEquals(1, Screens.rows(devices));

        UsbDevice keyboard = UsbPrinterTest.device(6, 0x046d, 0xc31c, "Keyboard");
        // A keyboard attaching leaves the count at one, so only the printer qualifies; idle lets
        // the broadcast's receiver run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, keyboard));
        DeviceState.idle();
        assertEquals(1, Screens.rows(devices));

        // The printer's detach broadcast removes its row, leaving the list empty.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, printer));
        DeviceState.idle();
        assertEquals(0, Screens.rows(devices));
    }

    @Test
    public void withoutAnAnswerToTheImportRequestNoCodeCanBeEntered() {
        BackOfficeServer server = BackOfficeServer.start(0);
        device(server.url());
        // The server is stopped before the screen opens, so the request goes to a URL nothing
        // answers.
        server.stop();
        ImportRequestActivity screen = Robolectric.buildActivity(ImportRequestActivity.class).setup().get();
        // The failed request is reported by a toast; waiting for it ensures the screen has handled
        // the failure.
        DeviceState.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertFalse(screen.findViewById(R.id.prdlistSave).isEnabled());
        assertFalse(screen.findViewById(R.id.reqConvref).isEnabled());
    }

    @Test
    public void pendingSmsStayWithoutTheSmsFeatureOrWithoutNetwork() {
        BackOfficeServer server = BackOfficeServer.start(0);
        try {
            device(server.url());
            PendingSmsTest.routeSmsTo(server);
            PendingSmsTest.sms(1, "SALES", "9800000031", 300, 0);
            // No SMS feature in the licence.
            PendingSmsTest.askToSend();
            DeviceState.idle();
            // The feature, but no network.
            DeviceState.features("{\"trip\":0,\"VISIT\":0,\"RSMS\":1}");
            DeviceState.offline();
            PendingSmsTest.askToSend();
            DeviceState.idle();
            // After both attempts, one SMS is still pending and the server received no SMS
            // request.
            assertEquals(1, PendingSmsTest.pending());
            assertTrue(server.received("SMS").isEmpty());
        } finally {
            server.stop();
        }
    }
}
