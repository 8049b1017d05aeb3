/*
 * Checked exception that init throws when the device has no default Bluetooth adapter.
 */
package app.printer.bluetooth;

public class BluetoothNotSupportedException extends Exception {
    @Override
    public String toString() {
        return "Bluetooth Not Supported on this device";
    }
}
