package com.velletec.pos.sale;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A Bluetooth receipt printer at the far end of every RFCOMM socket the app opens: it reads all
 * the bytes the app writes (Robolectric's socket is a pipe that blocks once 1 KB is unread) and
 * keeps them for the test.
 */
@Implements(BluetoothDevice.class)
public class ShadowPrinterDevice extends ShadowBluetoothDevice {
    private static final ByteArrayOutputStream RECEIVED = new ByteArrayOutputStream();
    private static volatile PipedInputStream last;
    private static final Semaphore ANSWER = new Semaphore(0);
    private static volatile boolean slow, off;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return reading(super.createRfcommSocketToServiceRecord(uuid));
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return reading(super.createRfcommSocketToServiceRecord(uuid));
    }

    private static BluetoothSocket reading(BluetoothSocket socket) throws IOException {
        if (off) {
            off = false;
            socket.close();
        }
        if (slow) {
            slow = false;
            ShadowBluetoothSocket s = Shadow.extract(socket);
            s.blockConnect();
            new Thread(() -> {
                try {
                    ANSWER.tryAcquire(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                s.unblockConnect();
            }).start();
        }
        PipedInputStream sink = Shadow.<ShadowBluetoothSocket>extract(socket).getOutputStreamSink();
        last = sink;
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[512];
            try {
                for (int n; (n = sink.read(buf)) >= 0; ) {
                    synchronized (RECEIVED) {
                        RECEIVED.write(buf, 0, n);
                    }
                }
            } catch (IOException endOfConnection) {
                // the writing thread ended or closed the socket
            }
        });
        reader.setDaemon(true);
        reader.start();
        return socket;
    }

    /** The printer connected last is switched off: every write to it fails from now on. */
    static void cutOff() throws IOException {
        last.close();
    }

    /** The next printer connected to is slow: it answers the connect once answer() is called (or after 10 s). */
    static void slow() {
        ANSWER.drainPermits();
        slow = true;
    }

    static void answer() {
        ANSWER.release();
    }

    /** The next printer connected to is switched off: the connect fails. */
    static void off() {
        off = true;
    }

    /** Nothing received yet, and a new socket for the next connection. */
    static void clear() {
        reset();
        synchronized (RECEIVED) {
            RECEIVED.reset();
        }
    }

    /** What the printer received so far, as text (ESC/POS commands left in). */
    static String received() {
        synchronized (RECEIVED) {
            return new String(RECEIVED.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }
}
