/*
 * Connects to one Bluetooth device on a background thread over an insecure RFCOMM socket built
 * from BluetoothPrinter.SPP_UUID. If the socket could not be created or connect() fails, it calls
 * connectionFailed and then startListening on BluetoothPrinter.INSTANCE. On success it clears
 * printer.connectThread and passes the socket and device to onSocketConnected. cancel() may be
 * called from another thread to close the socket.
 */
package app.printer.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

final class ConnectThread extends Thread {

    private BluetoothPrinter printer;

    private final BluetoothSocket socket;
    private final BluetoothDevice device;

    public ConnectThread(BluetoothPrinter printer, BluetoothDevice device) {
        this.printer = printer;

        this.device = device;
        BluetoothSocket tmp = null;

        try {
            tmp = device.createInsecureRfcommSocketToServiceRecord(BluetoothPrinter.SPP_UUID);
        } catch (IOException e) {
            DebugLog.error("create() failed", e);
        }
        // Stays null when creation threw, and run() checks for that before connecting.
        socket = tmp;
    }

    public final void cancel() {
        DebugLog.trace();
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            DebugLog.error("close() of connect socket failed", e);
        }
    }

    public final void run() {
        setName("ConnectThread");

        // Discovery is stopped first because an active scan slows down or disrupts RFCOMM
        // connections.
        printer.bluetoothAdapter.cancelDiscovery();

        if (socket == null) {
            printer.connectionFailed();
            BluetoothPrinter.INSTANCE.startListening();
            return;
        }

        try {
            socket.connect();
        } catch (IOException e) {
            DebugLog.log("*** Connect IOE - 1 ***");
            DebugLog.log("Error " + e.getMessage());

            printer.connectionFailed();

            try {
                socket.close();
            } catch (IOException e2) {
                DebugLog.log("*** Connect IOE - 2 ***");

            }

            BluetoothPrinter.INSTANCE.startListening();

            return;
        }

        synchronized (BluetoothPrinter.INSTANCE) {
            printer.connectThread = null;
        }

        printer.onSocketConnected(socket, device);
    }
}
