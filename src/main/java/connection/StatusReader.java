package connection;

import com.sewoo.port.android.BluetoothPort;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a printer's status reply from the shared port, waiting at most timeoutMs for the first
 * byte.
 */
public class StatusReader {
    private final int timeoutMs;

    public StatusReader(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /** Returns the number of bytes read into buffer, or -1 when nothing came within the timeout. */
    public int read(byte[] buffer) throws InterruptedException {
        InputStream in = BluetoothPort.getInstance().getInputStream();
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (in.available() == 0) {
                if (System.currentTimeMillis() >= end) return -1;
                Thread.sleep(20L);
            }
            int n = 0;
            while (n < buffer.length && in.available() > 0) {
                int b = in.read();
                if (b < 0) break;
                buffer[n++] = (byte) b;
            }
            return n;
        } catch (IOException e) {
            return -1;
        }
    }
}
