/*
 * Handles a tap on an already paired device: it stops discovery, saves the address found at the
 * tapped row, then clears pendingFlush and closes the dialog. Unlike the new-device path, busy is
 * not set, and any failure during lookup or saving is ignored.
 */
package app.printer.bluetooth;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class PairedDeviceClickListener implements AdapterView.OnItemClickListener {

    private DeviceScanner scanner;

    PairedDeviceClickListener(DeviceScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DebugLog.log("Paired Device OnItemClick");
        scanner.bluetoothAdapter.cancelDiscovery();

        try {
            String address = (String) scanner.pairedDevices.get(position);
            Log.i("PrinterLib", "Paired Device Address : " + address);
            DebugLog.log("Paired Device Address : " + address);
            BluetoothPrinter.INSTANCE.saveDevice(address);
        } catch (Exception ignore) { }

        BluetoothPrinter.pendingFlush = false;
        scanner.dialog.cancel();
    }
}
