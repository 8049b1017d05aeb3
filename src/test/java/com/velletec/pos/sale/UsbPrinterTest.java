/*
 * Drives the settings screen and the home screen under Robolectric to check how a USB receipt
 * printer is chosen, stored and picked up again. setUp seeds a logged-in device, a CommonSettings
 * row and two printer models (one Bluetooth, one USB), then reloads settings. It also keeps the
 * shadowed UsbManager that both tests add devices to. The first test follows a pick from the model
 * list through the USB device list to the saved settings. The second stores a USB address directly
 * and checks that the home screen selects, ignores or clears a device as attach and detach
 * broadcasts arrive.
 */
package com.velletec.pos.sale;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.EditText;
import android.widget.ListView;

import com.velletec.pos.sale.activity.HomeActivity;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A USB receipt printer is attached and chosen in the settings. */
@RunWith(RobolectricTestRunner.class)
public class UsbPrinterTest {
    /**
     * Robolectric's UsbManager for the test application; devices added through its shadow appear
     * in its device list.
     */
    private UsbManager usb;

    @Before
    public void setUp() {
        DeviceState.realSpinners();
        DeviceState.loggedIn("http://127.0.0.1:1/app", 30, "0");
        android.content.ContentValues cs = new android.content.ContentValues();
        cs.put("CompanyId", 1);
        // All seed rows are written before loadSettings runs at the end of setUp, so the loaded
        // settings include them.
        MRApplication.db.insert("CommonSettings", null, cs);
        // Model 9 is the USB model that the first test picks; its 9 is later expected back as the
        // device server id.
        SettingsTest.printer(5, "Bixolon", "SPP-R200", "BT", "2 inch", "Yes", "Yes");
        SettingsTest.printer(9, "Rugtek", "RP82", "USB", "3 inch", "No", "No");
        MRApplication.dbUtils.loadSettings();
        usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /** A USB device as the system reports it. */
    static UsbDevice device(int n, int vendor, int product, String name) {
        // Builds the device through the platform's UsbDevice.Builder, so each n gives its own bus
        // path and the serial "SN" + n, which the serial reader hands to any calling package.
        return new UsbDevice.Builder("/dev/bus/usb/001/00" + n, vendor, product, 7, 1, 2, "Maker", name, "1.0",
                new UsbConfiguration[0], "SN" + n, false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "SN" + n;
            }
        });
    }

    @Test
    public void attachedUsbPrinterIsListedChosenAndKept() {
        // A non-printer device is attached with permission before Settings opens, so the USB list
        // starts with one row.
        UsbDevice scanner = device(2, 0x05e0, 0x1200, "Scanner");
        shadowOf(usb).addOrUpdateUsbDevice(scanner, true);

        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Screens.click(settings, R.id.etDeviceOrPrinter);
        Screens.choose(settings, SelectPrinterModelActivity.class, R.id.listView, "Rugtek");
        Screens.click(settings, R.id.btnSaveSettings);
        // Saving after choosing a USB model but before any USB device is picked is refused with
        // this toast.
        assertEquals("Select Device Details", ShadowToast.getTextOfLatestToast());

        SettingsTest.tapRightIcon(settings.findViewById(R.id.etUSBPrinter));
        // The launch intent is kept so the list's result can be delivered back to Settings as the
        // answer to that same request.
        Intent open = shadowOf(settings).getNextStartedActivity();
        USBDeviceList list = Robolectric.buildActivity(USBDeviceList.class, open).setup().get();
        ListView devices = list.findViewById(R.id.lvPairedDevice);
        assertEquals(1, Screens.rows(Screens.reach(devices)));

        // The printer (the adapter the receiver knows: vendor 0x067b, product 0x2303) is plugged in while the list is open.
        UsbDevice printer = device(5, 0x067b, 0x2303, "RP82 Printer");
        // The second argument grants no permission, unlike the scanner's true.
        shadowOf(usb).addOrUpdateUsbDevice(printer, false);
        // The attach broadcast is sent while the list screen is open.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, printer));
        // The broadcast's delivery is queued; idle runs it before the rows are counted, giving 1 +
        // 1 = 2.
        DeviceState.idle();
        assertEquals(2, Screens.rows(devices));

        Screens.clickRow(devices, "RP82 Printer");
        // Clicking the row finishes the list with a result, which the test hands to Settings for
        // the stored intent.
        shadowOf(settings).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        String id = String.valueOf(printer.getDeviceId());
        // The field holds the system device id as text, not the device name.
        assertEquals(id, ((EditText) settings.findViewById(R.id.etUSBPrinter)).getText().toString());
        Screens.click(settings, R.id.btnSaveSettings);
        // Once a device is picked the save goes through and the screen finishes.
        assertTrue(settings.isFinishing());

        assertEquals("USB", MRApplication.dbUtils.getAppSetting("PrinterCommType"));
        assertEquals(id, MRApplication.dbUtils.getPrinterUsbAddress());
        assertEquals("No", MRApplication.dbUtils.getAppSetting("IsPrinter"));
        assertEquals("9", MRApplication.dbUtils.getDeviceServerId());
        // The app-wide selection is the very UsbDevice instance that was clicked, and so is the
        // device in the selected config bean.
        assertSame(printer, MRApplication.getSelectedUSBDevices());
        assertSame(printer, MRApplication.getSelectedUSBConfigBean().device);
    }

    @Test
    public void homeScreenTakesTheStoredUsbPrinterWhenItIsPluggedIn() {
        // Port 0 lets the system pick a free port; the finally block stops the server even when an
        // assertion fails.
        BackOfficeServer server = BackOfficeServer.start(0);
        try {
            TestData.session(server);
            DeviceState.copy(server, "PartyMaster");
            UsbDevice printer = device(5, 0x067b, 0x2303, "RP82 Printer");
            UsbDevice keyboard = device(6, 0x046d, 0xc31c, "Keyboard");
            MRApplication.dbUtils.saveAppSetting("PrinterCommType", "USB");
            // The stored address is the printer's device id, the same form the settings screen
            // saves.
            MRApplication.dbUtils.saveAppSetting("PrinterUSBAddress", String.valueOf(printer.getDeviceId()));
            // The selection is cleared before HomeActivity starts, so any device found afterwards
            // was chosen by the home screen.
            MRApplication.setSelectedUSBDevices(null);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            assertNull(MRApplication.getSelectedUSBDevices());

            // Another device is ignored; the printer is selected; unplugging clears it.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, keyboard));
            DeviceState.idle();
            assertNull(MRApplication.getSelectedUSBDevices());
            // The printer is added to the manager with permission before its attach broadcast,
            // unlike the ignored keyboard.
            shadowOf(usb).addOrUpdateUsbDevice(printer, true);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, printer));
            DeviceState.idle();
            assertSame(printer, MRApplication.getSelectedUSBDevices());
            assertSame(printer, MRApplication.getSelectedUSBConfigBean().device);
            // Detaching the selected printer clears the selection back to null.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, printer));
            DeviceState.idle();
            assertNull(MRApplication.getSelectedUSBDevices());

            // The drawer's settings entry opens the settings screen, where the printer is chosen.
            ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                    .performIdentifierAction(R.id.nav_settings, 0);
            // Only the class of the next started activity is checked; the settings screen is not
            // started here.
            assertEquals(Settings.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
