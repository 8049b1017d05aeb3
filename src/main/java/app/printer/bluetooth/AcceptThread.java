package app.printer.bluetooth;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

// This thread runs while listening for incoming connections. It runs
// until a connection is established (or until cancelled).
final class AcceptThread extends Thread {
    private final BluetoothServerSocket serverSocket;
    private BluetoothPrinter printer;

    /**
     * With no adapter or a failed listen, serverSocket stays null and run() returns without
     * looping.
     */
    public AcceptThread(BluetoothPrinter service) {
        this.printer = service;
        BluetoothServerSocket tmp = null;
        DebugLog.trace();
        try {
            if (service.bluetoothAdapter != null)
                tmp = service.bluetoothAdapter.listenUsingRfcommWithServiceRecord("NGX-BTP", BluetoothPrinter.SPP_UUID);
        } catch (Exception e) {
            DebugLog.error("listen() failed", e);
        }
        serverSocket = tmp;
    }

    /**
     * Closing the server socket makes a blocked accept() throw, which ends run().
     */
    public final void close2() {
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
            DebugLog.error("close() of server failed", e);
        }
    }

    @Override
    public final void run() {
        BluetoothSocket connectedSocket;
        setName("AcceptThread");
        // State 3 means connected; once it is reached, no further sockets are accepted.
        while (printer.connectionState != 3
                && serverSocket != null) {
            // Listen to the server socket if we're not connected
            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                if (serverSocket == null) throw new Exception();
                connectedSocket = serverSocket.accept();

                if (connectedSocket != null) {
                    // If a connection was accepted
                    synchronized (BluetoothPrinter.INSTANCE) {
                        switch (printer.connectionState) {
                            case 2:
                            case 1:
                                // Situation normal. Start the connected thread.
                                printer.onSocketConnected(connectedSocket, connectedSocket.getRemoteDevice());
                                break;
                            // Falls through to case 0, so both states close the new socket.
                            case 3:
                                // Either not ready or already connected. Terminate new socket.
                            case 0:
                                try {
                                    connectedSocket.close();
                                } catch (Exception e) {
                                    DebugLog.error("Could not close unwanted socket", e);
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log("Accept Exception");
                break;
            }
        }
    }
}
