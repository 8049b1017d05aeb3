/*
 * Handles a tap on a newly discovered device: it stops discovery, looks up the address by row
 * position, marks the printer busy and saves the device. It then clears pendingFlush and closes
 * the dialog whatever happened.
 */
package app.printer.bluetooth;

import android.view.View;
import android.widget.AdapterView;

final class NewDeviceClickListener implements AdapterView.OnItemClickListener {

    private DeviceScanner scanner;

    NewDeviceClickListener(DeviceScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent,
                                  View view,
                                  int position,
                                  long id) {

        DebugLog.log("New Device OnItemClick");
        scanner.bluetoothAdapter.cancelDiscovery();

        try {
            String address = (String) scanner.newDeviceAddresses.get(position);

            DebugLog.log("New Device Address : " + address);
            BluetoothPrinter printer = BluetoothPrinter.INSTANCE;
            // Set before saveDevice so the bond-state handler connects once the device is bonded,
            // and so stopDiscovery keeps that receiver registered in the meantime.
            printer.busy = true;
            printer.saveDevice(address);

        } catch (IndexOutOfBoundsException e) {
            DebugLog.error("ERROR in New Device", e);
            DebugLog.logException(e);
        } catch (Exception e) {
            DebugLog.error("ERROR in New Device", e);
            DebugLog.logException(e);
        }

        BluetoothPrinter.pendingFlush = false;
        scanner.dialog.cancel();
    }
}
