// Stand-in for the Sewoo printer SDK's Bluetooth port (one shared port to a receipt printer) for
// runs and tests. Written from its callers (PrinterSewoo3InchActivity and escpos.connection):
// connect/disconnect/isConnected, and the streams the ESC/POS driver writes to and reads status
// replies from. Everything written is kept and readable through sent(); a DLE EOT status request
// (16, 4, n) is answered with one byte 0, as an idle printer with no error would.
package com.sewoo.port.android;

import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

public class BluetoothPort {
    private static final BluetoothPort INSTANCE = new BluetoothPort();
    private static final ByteArrayOutputStream SENT = new ByteArrayOutputStream();

    private final LinkedBlockingQueue<Integer> replies = new LinkedBlockingQueue<>();
    private volatile boolean connected;
    private boolean autoReconnect;
    private BluetoothDevice device;

    private final OutputStream out = new OutputStream() {
        private int prev1 = -1;
        private int prev2 = -1;

        @Override
        public void write(int b) throws IOException {
            if (!connected) throw new IOException("port not connected");
            synchronized (SENT) {
                SENT.write(b);
            }
            if (prev2 == 16 && prev1 == 4) replies.add(0);
            prev2 = prev1;
            prev1 = b & 0xFF;
        }
    };

    private final InputStream in = new InputStream() {
        @Override
        public int read() {
            Integer b = replies.poll();
            return b == null ? -1 : b;
        }

        @Override
        public int available() {
            return replies.size();
        }
    };

    public static BluetoothPort getInstance() {
        return INSTANCE;
    }

    public void connect(BluetoothDevice device) throws IOException {
        if (device == null) throw new IOException("no device");
        this.device = device;
        connected = true;
    }

    public void disconnect() throws IOException, InterruptedException {
        connected = false;
        device = null;
        replies.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public InputStream getInputStream() {
        return in;
    }

    /** Everything written to the printer so far. */
    public static byte[] sent() {
        synchronized (SENT) {
            return SENT.toByteArray();
        }
    }

    public static void clearSent() {
        synchronized (SENT) {
            SENT.reset();
        }
    }
}
