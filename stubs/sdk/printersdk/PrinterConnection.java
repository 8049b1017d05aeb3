// Stand-in for the BPOS printer SDK's printer connection for runs and tests. connect() succeeds
// for any well-formed Bluetooth address and tells the listener status 1 (connected); close()
// tells it 2. Every byte the app prints through ThermalPrinter is kept and readable through
// sent().
package printersdk;

import android.bluetooth.BluetoothAdapter;

import java.io.ByteArrayOutputStream;

public class PrinterConnection {
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_DISCONNECTED = 2;

    private static final ByteArrayOutputStream SENT = new ByteArrayOutputStream();

    private final int type;
    private String address;
    private PrinterConnectStatusListener listener;

    PrinterConnection(int type) {
        this.type = type;
    }

    public void connect(String address, PrinterConnectStatusListener listener) {
        this.listener = listener;
        if (address != null && BluetoothAdapter.checkBluetoothAddress(address.toUpperCase())) {
            this.address = address;
            if (listener != null) listener.onStatus(STATUS_CONNECTED, address);
        } else {
            this.address = null;
            if (listener != null) listener.onStatus(STATUS_DISCONNECTED, address);
        }
    }

    public boolean isConnected() {
        return address != null;
    }

    public void close() {
        String old = address;
        address = null;
        if (old != null && listener != null) listener.onStatus(STATUS_DISCONNECTED, old);
    }

    void write(byte[] data) {
        if (address == null) return;
        synchronized (SENT) {
            SENT.write(data, 0, data.length);
        }
    }

    public static byte[] sent() {
        synchronized (SENT) {
            return SENT.toByteArray();
        }
    }

    public static void clearSent() {
        synchronized (SENT) {
            SENT.reset();
        }
        ThermalPrinter.clearText();
    }
}
