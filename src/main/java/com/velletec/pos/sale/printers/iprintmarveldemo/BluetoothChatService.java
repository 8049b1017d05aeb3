/*
 * Runs the link as a small state machine. connect() starts a ConnectThread; when it succeeds, it
 * hands its socket to connected(), which starts a ConnectedThread and moves to STATE_CONNECTED. A
 * failed connect or a lost link goes through failed(), which sends a toast, drops both threads and
 * returns to STATE_LISTEN. start() and stop() drop any threads and move to STATE_LISTEN or
 * STATE_NONE. The state and both thread fields are shared with the worker threads and are changed
 * only while holding the service's lock.
 */
package com.velletec.pos.sale.printers.iprintmarveldemo;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps one Bluetooth serial (RFCOMM) link to a printer for BluetoothChat: connects on a worker
 * thread, reads the printer's replies on another and reports to the screen's Handler with the
 * BluetoothChat.MESSAGE_* codes (state changes carry the state in arg1).
 */
public class BluetoothChatService {
    private static final String TAG = "BluetoothChatService";
    /**
     * UUID of the service record that ConnectThread creates its RFCOMM socket for.
     */
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Handler handler;
    /**
     * Changed only through setState, so the handler hears of every change.
     */
    private int state = STATE_NONE;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;

    public BluetoothChatService(Context context, Handler handler) {
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int newState) {
        state = newState;
        // arg1 carries the new state; arg2 is unused and set to -1.
        handler.obtainMessage(BluetoothChat.MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }

    /** Drops any link and waits for a printer to be chosen. */
    public synchronized void start() {
        cancelThreads();
        setState(STATE_LISTEN);
    }

    public synchronized void connect(BluetoothDevice device) {
        // Closes any earlier attempt or link first, so at most one worker thread is current. A
        // ConnectThread replaced here finds it is no longer connectThread and neither reports nor
        // keeps its socket.
        cancelThreads();
        connectThread = new ConnectThread(device);
        connectThread.start();
        // The state is set after the thread starts, but the thread's success and failure paths
        // both need this lock, so they cannot report before this method returns.
        setState(STATE_CONNECTING);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    public void write(byte[] data) {
        ConnectedThread link;
        // The link is captured under the lock and written outside it, so a slow write does not
        // hold up state changes. A write while not connected is dropped without notice.
        synchronized (this) {
            if (state != STATE_CONNECTED) return;
            link = connectedThread;
        }
        link.write(data);
    }

    public void write(byte data) {
        write(new byte[] { data });
    }

    /**
     * Callers hold the lock. It closes sockets and clears the fields but sends no state change;
     * callers do that.
     */
    private void cancelThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        // Cleared without cancel() because the socket now belongs to the new ConnectedThread and
        // must stay open. The device name is sent before STATE_CONNECTED.
        connectThread = null;
        if (connectedThread != null) connectedThread.cancel();
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        Message msg = handler.obtainMessage(BluetoothChat.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothChat.DEVICE_NAME, deviceName(device));
        msg.setData(bundle);
        handler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    @SuppressLint("MissingPermission")
    private static String deviceName(BluetoothDevice device) {
        try {
            return device.getName();
        } catch (SecurityException e) {
            return device.getAddress();
        }
    }

    /**
     * Called from both worker threads. ConnectedThread calls it without the lock, so the threads
     * are dropped inside a synchronized block here.
     */
    private void failed(String text) {
        Message msg = handler.obtainMessage(BluetoothChat.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothChat.TOAST, text);
        msg.setData(bundle);
        handler.sendMessage(msg);
        synchronized (this) {
            cancelThreads();
        }
        setState(STATE_LISTEN);
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private BluetoothSocket socket;

        ConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            try {
                socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // Discovery is cancelled before connect(), which blocks until the link is up or
                // fails.
                if (adapter != null) adapter.cancelDiscovery();
                socket.connect();
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "connect failed", e);
                // The socket is closed first. Failure is reported only if this thread is still the
                // current attempt, so a superseded attempt neither toasts nor resets the state.
                cancel();
                synchronized (BluetoothChatService.this) {
                    if (connectThread != this) return;
                    failed("Unable to connect device");
                }
                return;
            }
            synchronized (BluetoothChatService.this) {
                // Superseded between a successful connect and taking the lock: the new socket is
                // closed and discarded.
                if (connectThread != this) {
                    cancel();
                    return;
                }
                connected(socket, device);
            }
        }

        void cancel() {
            try {
                if (socket != null) socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private InputStream in;
        private OutputStream out;
        private volatile boolean cancelled;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                // If the streams cannot be obtained, in and out stay null. run() and write() then
                // get a NullPointerException, which they catch like an IOException, and run()
                // reports a lost connection.
                Log.e(TAG, "no streams", e);
            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            while (!cancelled) {
                try {
                    int n = in.read(buffer);
                    if (n < 0) throw new IOException("link closed");
                    // The buffer is reused by the next read, so a clone is sent. arg1 says how
                    // many bytes are valid; a 3-byte reply gives arg1 = 3 with a 1024-byte array.
                    handler.obtainMessage(BluetoothChat.MESSAGE_READ, n, -1, buffer.clone()).sendToTarget();
                } catch (IOException | NullPointerException e) {
                    // cancel() sets cancelled before closing the socket, so a read that fails
                    // because of a deliberate close reports nothing.
                    if (!cancelled) failed("Device connection was lost");
                    return;
                }
            }
        }

        void write(byte[] data) {
            try {
                out.write(data);
                out.flush();
                // The same array is echoed to the screen, and only after write and flush
                // succeeded.
                handler.obtainMessage(BluetoothChat.MESSAGE_WRITE, -1, -1, data).sendToTarget();
            } catch (IOException | NullPointerException e) {
                Log.e(TAG, "write failed", e);
            }
        }

        void cancel() {
            cancelled = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
