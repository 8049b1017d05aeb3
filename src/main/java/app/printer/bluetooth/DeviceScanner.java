/*
 * Holds the shared device-picker state: the Bluetooth adapter, the list adapter of shown device
 * rows, address lists indexed like those rows, and the dialog. The discovery receiver and both
 * click listeners are built with this single instance and read and write these fields.
 * checkBTPermissions asks for location and storage permissions at runtime. stopDiscovery ends a
 * scan and unregisters the receiver.
 */
package app.printer.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.os.Build;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.List;

enum DeviceScanner {
    INSTANCE;

    BluetoothAdapter bluetoothAdapter;

    ArrayAdapter deviceAdapter;
    List pairedDevices;
    /**
     * Filled by the discovery receiver in step with deviceAdapter, so a clicked row position maps
     * to its address.
     */
    List newDeviceAddresses;

    AlertDialog dialog;

    private final BroadcastReceiver discoveryReceiver = new DiscoveryReceiver(this);

    private AdapterView.OnItemClickListener pairedClickListener = new PairedDeviceClickListener(this);

    private AdapterView.OnItemClickListener newDeviceClickListener = new NewDeviceClickListener(this);

    void checkBTPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT > 22) {
            // a sum other than zero means at least one permission is not granted
            if (activity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION")
                    + activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION")
                    + activity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE")
                    + activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                // The result arrives in the activity's permission callback under request code
                // 1001.
                activity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"}, 1001);
            }
            return;
        }
        Log.d("PrinterLib", "checkBTPermissions: No need to check permissions. SDK version < LOLLIPOP.");
    }

    public final void stopDiscovery() {
        DebugLog.trace();
        BluetoothPrinter.pendingFlush = false;
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        BluetoothPrinter printer = BluetoothPrinter.INSTANCE;
        if (printer.dialogs.context != null) {
            try {
                // While a pairing is in progress the receiver stays registered, because it handles
                // the bond-state change that starts the connection. Unregistering a receiver that
                // is not registered throws IllegalArgumentException, which is ignored.
                if (!printer.busy) {
                    printer.dialogs.context.unregisterReceiver(discoveryReceiver);
                }
            } catch (IllegalArgumentException e) {
            }
        }

    }

}
