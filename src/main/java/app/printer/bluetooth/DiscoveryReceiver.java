/*
 * Receives Bluetooth broadcasts for the device picker. A found device that is not bonded and has a
 * supported name is added once to the scanner's list, and its address is kept in the same order.
 * When discovery finishes, an empty list gets a placeholder row and the progress bar is hidden.
 * When a device becomes bonded while a pairing is in progress, it connects to that device and
 * clears the busy flag.
 */
package app.printer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

final class DiscoveryReceiver extends BroadcastReceiver {

    private DeviceScanner scanner;

    DiscoveryReceiver(DeviceScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);


            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {

                if (BluetoothPrinter.isSupportedDeviceName(device.getName())) {
                    // A row may hold the name alone or the name plus address, depending on
                    // DebugLog.showAddress(). Both forms are checked so a device already listed
                    // under either one is skipped.
                    if (scanner.deviceAdapter.getPosition(device.getName()) < 0
                            && scanner.deviceAdapter.getPosition(
                                    device.getName() + "\n" + device.getAddress()) < 0) {
                        Log.i("PrinterLib", "Position: " + scanner.deviceAdapter.getPosition(device.getName()));
                        if (DebugLog.showAddress()) {
                            scanner.deviceAdapter.add(device.getName() + "\n" + device.getAddress());
                        } else {
                            scanner.deviceAdapter.add(device.getName());
                        }
                        scanner.newDeviceAddresses.add(device.getAddress());
                    }
                }
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            if (scanner.deviceAdapter.getCount() == 0) {
                // The placeholder has no matching entry in newDeviceAddresses.
                scanner.deviceAdapter.add("No devices found");
            }
            BluetoothPrinter.INSTANCE.dialogs.progressBar.setVisibility(View.GONE);
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            BluetoothDevice device =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                BluetoothPrinter printer = BluetoothPrinter.INSTANCE;
                Log.i("PrinterLib", "bConnectingToNewDevice in receiver: " + printer.busy);
                if (printer.busy) {
                    Log.i("PrinterLib", "connect calling");
                    printer.connectTo(device);
                }
                // Cleared on every bonded event, whether or not a connection was started.
                printer.busy = false;
                return;
            }
        }
    }
}
