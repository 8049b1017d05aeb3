package connection;

import com.sewoo.port.android.BluetoothPort;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Byte sink of the ESC/POS driver: everything EscPosPrinter and VietnameseEncoder produce goes
 * through here to the shared printer port. The port is looked up on every write, so a sink made
 * before the port connects writes to it once it is connected.
 */
public class OutputSink {
    public static OutputSink create() {
        return new OutputSink();
    }

    public void write(byte[] data) {
        write(data, true);
    }

    /** flush: push the bytes out at once (status requests are written with false). */
    public void write(byte[] data, boolean flush) {
        OutputStream out = BluetoothPort.getInstance().getOutputStream();
        try {
            out.write(data);
            if (flush) out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
