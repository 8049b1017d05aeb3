// Stand-in for the Sewoo printer SDK's request handler (the loop that serves the port's incoming
// data while a connection is open) for runs and tests. PrinterSewoo3InchActivity starts it on a
// thread after connecting; the stand-in port answers status requests itself, so the loop only
// waits while the port stays connected.
package com.sewoo.request.android;

import com.sewoo.port.android.BluetoothPort;

public class RequestHandler implements Runnable {
    @Override
    public void run() {
        try {
            while (BluetoothPort.getInstance().isConnected()) Thread.sleep(200L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
