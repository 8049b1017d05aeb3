/*
 * Checks that the settings screen stores device settings and shows them again when reopened.
 * Before each test, the setup fills the database with what a login brings for one company. That is
 * a common setting that allows changing the voucher date, the matching user right, two printer
 * models and two bank ledgers. The settings are reloaded after the inserts. The single test then
 * works the screen as a user would, through printer and Bluetooth pickers, salesman fields, a bank
 * picker, a date dialog and checkboxes. It asserts the stored app settings, and then that a second
 * instance of the screen reads them back.
 */
package com.velletec.pos.sale;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;

import com.velletec.pos.sale.activity.BluetoothDeviceList;
import com.velletec.pos.sale.activity.Settings;
import com.velletec.pos.sale.activity.selections.SelectPrinterModelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device settings (printer, salesmen, default bank and date, cash drawer, second screen) are stored and read back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Spinners behave as on a device, so the pickers on this screen populate their lists.
        DeviceState.realSpinners();
        DeviceState.loggedIn("http://127.0.0.1:1/app", 30, "0");
        // What the login brings for this company: common settings (vouchers may change date),
        // the user's rights (CVD: change voucher date), the printer list and the bank ledgers.
        ContentValues cs = new ContentValues();
        cs.put("CompanyId", 1);
        cs.put("ChangeVchDate", "Yes");
        // Without this row the default date field would not let a date be chosen, whatever the
        // user's rights.
        MRApplication.db.insert("CommonSettings", null, cs);
        DeviceState.rights("{\"CVD\":1}");
        // Printer rows keyed by server ID. The first is a Bluetooth model with a cash drawer and a
        // second screen; the second has neither.
        printer(5, "Bixolon", "SPP-R200", "BT", "2 inch", "Yes", "Yes");
        printer(9, "Rugtek", "RP82", "USB", "3 inch", "No", "No");
        bank(1, "State Bank");
        bank(2, "Canara Bank");
        // Settings are loaded only after every row above is inserted, so the screen sees them.
        MRApplication.dbUtils.loadSettings();
    }

    /**
     * Inserts one active printer model with a 32-character line. The screen later copies its
     * server ID and connection type into the app settings.
     */
    static void printer(int id, String make, String model, String type, String size, String drawer, String screen) {
        ContentValues p = new ContentValues();
        p.put("ServerId", id);
        p.put("PrinterManufacture", make);
        p.put("PrinterModel", model);
        p.put("ConnectionType", type);
        p.put("PrinterSize", size);
        p.put("CharCount", 32);
        p.put("FontSizeAdjust", "No");
        p.put("Drawer", drawer);
        p.put("SecondScreen", screen);
        p.put("Active", "Yes");
        MRApplication.db.insert("PrinterMasterDetails", null, p);
    }

    /**
     * Inserts a bank ledger for company 1, which is the company the common settings row uses.
     */
    private static void bank(int id, String name) {
        ContentValues b = new ContentValues();
        b.put("ID", id);
        b.put("BankName", name);
        b.put("CompanyId", 1);
        MRApplication.db.insert("BankLedger", null, b);
    }

    /** A tap on the right-hand drawable of a field (the device-list button). */
    static void tapRightIcon(EditText field) {
        // Down and up share one timestamp and land 2 pixels inside the field's right edge and 5
        // below its top, where the right-hand drawable sits.
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, field.getWidth() - 2, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, field.getWidth() - 2, 5, 0));
    }

    /**
     * Reads back a stored app setting by key, as the app itself would.
     */
    private static String setting(String key) {
        return MRApplication.dbUtils.getAppSetting(key);
    }

    @Test
    public void bluetoothPrinterSalesmenBankDateDrawerAndScreenAreStoredAndReadBack() {
        // Two bonded devices are placed on the shadow Bluetooth adapter, so the device list screen
        // has rows to pick from.
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Set<BluetoothDevice> paired = new LinkedHashSet<>();
        for (String[] d : new String[][]{{"00:11:22:33:44:55", "Counter Printer"}, {"66:77:88:99:AA:BB", "Van Printer"}}) {
            BluetoothDevice device = adapter.getRemoteDevice(d[0]);
            shadowOf(device).setName(d[1]);
            paired.add(device);
        }
        shadowOf(adapter).setBondedDevices(paired);

        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Screens.click(settings, R.id.etDeviceOrPrinter);
        // Picking the model writes it into the field as make and model joined by a bar.
        Screens.choose(settings, SelectPrinterModelActivity.class, R.id.listView, "Bixolon");
        assertEquals("Bixolon|SPP-R200", ((EditText) settings.findViewById(R.id.etDeviceOrPrinter)).getText().toString());

        // With the printer switch on and no address yet, saving must be refused with the prompt
        // checked next.
        Screens.click(settings, R.id.swPrinter);
        Screens.click(settings, R.id.btnSaveSettings);
        assertEquals("Enter Printer Address", ShadowToast.getTextOfLatestToast());

        // The right-hand icon of the address field starts the Bluetooth device list, and the
        // second paired device is picked.
        tapRightIcon(settings.findViewById(R.id.etPrinterAddress));
        Screens.choose(settings, BluetoothDeviceList.class, R.id.bluetooth_device_list_devices, "Van Printer");
        // The screen then asks a question in an alert, and it is answered with the positive
        // button.
        AlertDialog how = ShadowAlertDialog.getLatestAlertDialog();
        Screens.click(how.getButton(DialogInterface.BUTTON_POSITIVE));
        DeviceState.idle();

        Screens.type(settings, R.id.etSalesMan1, "Ravi");
        Screens.type(settings, R.id.etSalesMan1Mob, "9800000011");
        Screens.type(settings, R.id.etSalesMan2, "Suma");
        Screens.click(settings, R.id.swsalesmanNarration);
        Screens.click(settings, R.id.swDefaultBank);
        Screens.click(settings, R.id.etDefaultBank);
        // Turning on the default bank switch and tapping the field opens the select-fields list,
        // where the second bank is picked.
        Screens.pick(settings, "Canara Bank");
        Screens.click(settings, R.id.swDefaultDate);
        Screens.click(settings, R.id.etDefaultDate);
        DeviceState.idle();
        // The default date dialog is found by its fragment tag. Its month argument is zero-based,
        // so 0 becomes the first month in the stored text.
        DialogFragment picker = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("Default Vch Date");
        DatePickerDialog dateDialog = (DatePickerDialog) picker.getDialog();
        dateDialog.updateDate(2026, 0, 7);
        Screens.click(dateDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        DeviceState.idle();
        Screens.click(settings, R.id.cbCashDrawer);
        Screens.click(settings, R.id.cbSecordScreen);
        Screens.type(settings, R.id.etTearGapTop, "2");
        Screens.click(settings, R.id.btnSaveSettings);
        // A successful save shows this toast and finishes the screen.
        assertEquals("Settings Updated", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());

        assertEquals("Yes", setting("IsPrinter"));
        assertEquals("66:77:88:99:AA:BB", setting("PrinterAddress"));
        // Server ID 5 and type BT come from the chosen model's printer row, not from the Bluetooth
        // device.
        assertEquals("5", setting("DeviceServerId"));
        assertEquals("BT", setting("PrinterCommType"));
        assertEquals("Bixolon", setting("Printer"));
        assertEquals("Yes", setting("CashDrawer"));
        assertEquals("Yes", setting("SecondScreen"));
        // Only the first salesman's name is stored under this key; the second is checked on the
        // reopened screen.
        assertEquals("Ravi", setting("SalesMan"));
        assertEquals("Canara Bank", setting("DF_Bank_1"));
        assertEquals("2026-01-07", setting("DF_VCH_DATE_1"));
        assertEquals("2", setting("TearGapTop"));

        // Opened again, the screen shows what was stored.
        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        // A new screen instance fills its fields from the stored settings, so each entry made
        // above must show again.
        assertEquals("66:77:88:99:AA:BB", ((EditText) again.findViewById(R.id.etPrinterAddress)).getText().toString());
        assertEquals("Suma", ((EditText) again.findViewById(R.id.etSalesMan2)).getText().toString());
        assertTrue(((Switch) again.findViewById(R.id.swDefaultBank)).isChecked());
        assertEquals("Canara Bank", ((EditText) again.findViewById(R.id.etDefaultBank)).getText().toString());
        assertTrue(((Switch) again.findViewById(R.id.swDefaultDate)).isChecked());
        assertEquals("2026-01-07", ((EditText) again.findViewById(R.id.etDefaultDate)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.cbCashDrawer)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cbSecordScreen)).isChecked());
        assertEquals("2", ((EditText) again.findViewById(R.id.etTearGapTop)).getText().toString());
    }
}
