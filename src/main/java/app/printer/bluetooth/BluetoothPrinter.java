/*
 * Drives one Bluetooth printer connection through a process-wide enum singleton. init or
 * initWithHandler binds the default adapter, the context, the optional Handler and the saved
 * device address. setDeviceAddress stores a device and starts ConnectThread, and an accepted or
 * outgoing link ends in onSocketConnected, which hands the socket to ConnectedThread.
 * connectionState moves between 0 (idle after stopAllThreads), 1 (listening), 2 (connecting), 3
 * (connected) and 4 (failed). It is changed under this instance's monitor, and each change is
 * posted to the Handler. addText buffers rendered bitmap bytes, and printBuffered frames them
 * through printBytes before writeBytes sends them, which happens only in state 3.
 */
package app.printer.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

import lombok.SneakyThrows;

public enum BluetoothPrinter {
    /**
     * The only instance; the constructor argument is not used.
     */
    INSTANCE(0);
    /**
     * Serial Port Profile UUID that AcceptThread passes to listenUsingRfcommWithServiceRecord when
     * it opens its server socket.
     */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    static boolean pendingFlush = false;
    private static byte[] CMD_ESC_A = new byte[]{27, 65};
    private static byte[] CMD_ESC_B = new byte[]{27, 66};
    private static byte[] CMD_ESC_C = new byte[]{27, 67};
    private static byte[] STREAM_START_CMD = new byte[]{27, 37};
    private static byte[] STREAM_END_CMD = new byte[]{27, 38};
    private static byte[] CMD_ESC_G = new byte[]{27, 71};
    private static byte[] CMD_ESC_I = new byte[]{27, 73};
    private static byte[] CMD_ESC_H = new byte[]{27, 72};
    private static byte[] CMD_ESC_E = new byte[]{27, 69};
    /**
     * Starts false, so by default printBytes sends packets without the stream start and end
     * commands around them.
     */
    private static boolean wrapWithMarkers = false;
    static boolean printing = false;
    byte[] header = new byte[4];
    int readIndex = 0;
    BluetoothAdapter bluetoothAdapter = null;
    Handler handler = null;
    ConnectThread connectThread;
    /**
     * Read and written under this object's monitor by setConnectionState, writeBytes and
     * getConnectionState; AcceptThread also reads it in its loop condition without taking the
     * lock.
     */
    int connectionState;
    private AcceptThread acceptThread;
    private ConnectedThread connectedThread;
    private SharedPreferences preferences;
    private String savedDeviceAddress = ""; // Persistent preferred device address
    private int adapterState = 0;
    private String statusText;
    private DeviceScanner helper = DeviceScanner.INSTANCE;
    public PrinterDialogs dialogs = new PrinterDialogs(this);
    private TextPaint textPaint;
    private int lineBytes = 48; // Bytes per printed line
    /**
     * Raw list of boxed Byte values that addText fills and printBuffered drains; printBuffered
     * clears it even when sending fails.
     */
    private List textBuffer;
    boolean busy = false;
    private boolean enableRequested = false;
    ArrayBlockingQueue commandQueue = new ArrayBlockingQueue(1);

    /**
     * Field initializers, dialogs among them, run before this body, so resetState can already
     * reach dialogs here.
     */
    BluetoothPrinter(int nz) {
        this.textBuffer = new ArrayList();
        resetState();
    }

    /**
     * Case-insensitive prefix test using the default locale; a null name returns false, and only
     * the three listed prefixes match.
     */
    static boolean isSupportedDeviceName(String deviceName) {
        return deviceName != null && (deviceName.toUpperCase(Locale.getDefault()).startsWith("BTP") ||
                deviceName.toUpperCase(Locale.getDefault()).startsWith("NDP") ||
                deviceName.toUpperCase(Locale.getDefault()).startsWith("SAPP"));
    }

    // Reports a failed connection attempt and stops all threads
    final void connectionFailed() {
        DebugLog.log("Bluetooth connection failed");
        setConnectionState(4);
        stopAllThreads();
    }

    /**
     * States 1 and 2 show the progress dialog and states 3 and 4 dismiss it, so
     * dialogs.progressDialog must already exist; it exists only after createProgressDialog has
     * received a non-null context through setDeviceAddress. State 0 leaves the dialog alone. The
     * Handler receives what=1 with the new state in arg1.
     */
    final synchronized void setConnectionState(int state) {
        DebugLog.log("conn state " + this.connectionState + " -> " + state);

        connectionState = state;

        switch (state) {
            case 1: // Pending Connection
                dialogs.progressDialog.show();
                break;
            case 2:
                dialogs.progressDialog.show();
                break;
            case 3:
                dialogs.progressDialog.dismiss();
                break;
            case 4: // Failure
                dialogs.progressDialog.dismiss();
        }

        // Notify the activity that there's a change of state
        if (handler != null)
            handler.obtainMessage(1, state, -1).sendToTarget();
    }

    /**
     * Cancels any outgoing attempt and any live connection but keeps an existing AcceptThread, so
     * repeated calls do not open a second server socket; then sets state 1.
     */
    final synchronized void startListening() {
        DebugLog.trace();

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        if (acceptThread == null) {
            acceptThread = new AcceptThread(this);
            acceptThread.start();
        }

        this.setConnectionState(1);
    }

    /**
     * Tears down the connecting, connected and accepting threads in that order and then sets state
     * 0; any exception, including one from setConnectionState, is swallowed, so connectionFailed
     * and disconnect never see it.
     */
    final synchronized void stopAllThreads() {
        DebugLog.trace();

        try {

            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }

            if (connectedThread != null) {
                connectedThread.cancel();
                connectedThread = null;
            }

            if (acceptThread != null) {
                acceptThread.close2();
                acceptThread = null;
            }

            this.setConnectionState(0);
        } catch (Exception ignored) {
        }
    }

    /**
     * The thread reference is copied under the lock and written outside it, so a slow write does
     * not hold up state changes. onSocketConnected assigns connectedThread before it sets state 3.
     * In any other state the bytes are dropped without notice.
     */
    private void writeBytes(byte... bytes) {
        Log.i("NGX", "write: bytes " + bytes.length);
        ConnectedThread r;// Create temporary object
        synchronized (this) { // Synchronize a copy of the ConnectedThread
            if (connectionState != 3)
                return;

            r = connectedThread;
        }

        r.write(bytes);
    }

    /**
     * Returns every connection field to its uninitialized value. Because adapterState becomes 0,
     * the next init runs in full. Passing null to createProgressDialog keeps the existing dialog
     * object.
     */
    private void resetState() {
        DebugLog.log("initClassMembers");
        bluetoothAdapter = null;
        handler = null;
        acceptThread = null;
        connectThread = null;
        connectedThread = null;
        connectionState = 0;
        dialogs.context = null;
        dialogs.createProgressDialog(null);

        preferences = null;

        savedDeviceAddress = "";
        adapterState = 0;
        statusText = "";
        pendingFlush = false;
        busy = false;
    }

    @SneakyThrows
    private void connectSavedDevice() {
        if (adapterState != 1)
            throw new Exception("Bluetooth is turn off");

        if (savedDeviceAddress.length() <= 0) {
            DebugLog.log("No Saved Bluetooth Device");
            return;
        }

        DebugLog.log("Saved Bluetooth Device : " + savedDeviceAddress);
        BluetoothDevice mBluetoothDevice = bluetoothAdapter.getRemoteDevice(savedDeviceAddress);
        if (mBluetoothDevice == null) {
            DebugLog.log("Null device");
            return;
        }
        if (mBluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                mBluetoothDevice.createBond();
            } catch (Exception e) {
                DebugLog.exception(e);
            }

            return;
        }

        connectTo(mBluetoothDevice);
    }

    /**
     * Posts what=10 with the text under print_status, then sets the static printing flag, which
     * beginPrintJob clears.
     */
    final void sendPrintStatus(String status) {
        if (handler != null) {
            Message msg = handler.obtainMessage(10);
            Bundle bundle = new Bundle();
            bundle.putString("print_status", status);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        printing = true;
    }

    /**
     * Stops threads only if init reached an enabled adapter (adapterState above 0), stops
     * discovery if pendingFlush is set, and then resetState clears everything else.
     */
    public final void resetPrinter() {
        DebugLog.trace();

        if (adapterState > 0) {
            stopAllThreads();
        }

        if (pendingFlush) {
            helper.stopDiscovery();
        }

        resetState();
    }

    public final void disconnect() {
        DebugLog.trace();
        stopAllThreads();
    }

    public final synchronized int getConnectionState() {
        DebugLog.trace();
        return connectionState;
    }

    /**
     * Returns true at once without changes when adapterState is non-zero. If Bluetooth was off,
     * adapterState stays 0, so a later call runs the whole setup again. The context is cast to
     * Activity both for the permission check and for startActivityForResult. Request code 2 asks
     * the user to turn Bluetooth on; otherwise adapterState becomes 1, which connectSavedDevice
     * requires.
     */
    public final boolean init(Context context) throws BluetoothNotSupportedException {
        DebugLog.trace();

        if (adapterState != 0) {
            setStatus("Bluetooth Printer is already initialized - " + adapterState);
            return true;
        }

        if (null == context) {
            throw new IllegalArgumentException("Context cannot be Null");
        } else {
            dialogs.context = context;
        }

        // Retrieve Local Bluetooth Adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            throw new BluetoothNotSupportedException();
        } else {
            adapterState = 0;
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The preferred printer address persists under the mBtpDevice key that saveDevice writes;
        // it is empty when none is saved.
        savedDeviceAddress = this.preferences.getString("mBtpDevice", "");
        connectionState = 0;

        try {
            helper.checkBTPermissions((Activity) context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setStatus("Bluetooth Printer is initialized OK");

        // Check if Bluetooth is Enabled
        if (!bluetoothAdapter.isEnabled()) {
            enableRequested = true;
            Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            ((Activity) context).startActivityForResult(enableIntent, 2); //this returns in onActivityResult
        } else {
            adapterState = 1;
        }

        textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(16);

        return true;
    }

    /**
     * The handler is stored before init runs, so the status messages that init posts already reach
     * it; a null handler throws IllegalArgumentException.
     */
    public final boolean initWithHandler(Context context, Handler handler) throws BluetoothNotSupportedException {
        DebugLog.trace();

        if (handler == null) {
            throw new IllegalArgumentException("Handler cannot be Null");
        } else {
            this.handler = handler;
        }

        return init(context);
    }

    public final void close() {
        DebugLog.trace();
        resetPrinter();
    }

    @SneakyThrows
    public final void printBuffered() {
        if (getConnectionState() != 3) {
            setStatus("Not connected to any bluetooth printer");
            throw new Exception("Printer not connected");
        }

        if (textBuffer.size() <= 0) {
            setStatus("No text to print");
            throw new Exception("Nothing to print");
        }

        try {
            byte[] chArray = new byte[textBuffer.size()];

            int index = 0;
            Iterator iterator = textBuffer.iterator();

            while (iterator.hasNext()) {
                byte byteVal = (byte) iterator.next();
                chArray[index++] = byteVal;
            }

            printBytes(chArray);
        } catch (Exception exception) {
            throw exception;
        } finally {
            textBuffer.clear();
        }

    }

    /**
     * Splits data into rows of lineBytes bytes. Each row is framed as the 4-byte header followed
     * by its bytes with trailing zeros cut off. The 2-byte terminator is appended and the whole
     * packet is sent in one write, after a copy is saved to a file. With lineBytes 48 and 100 data
     * bytes, this gives two full rows of 48 and a tail row of 4.
     */
    public final void printBytes(byte[] data) {
        if (wrapWithMarkers)
            beginPrintJob();

        // Line header: ESC '1' followed by a two byte length (low byte first)
        byte[] header = {
                (byte) 0x1b, (byte) 0x31,
                (byte) 0x00, (byte) 0x00,
        };
        byte[] lineBuffer = new byte[4 + lineBytes];
        int lineCount = data.length / lineBytes;
        int lineStart;
        int lineEnd;

        List<Byte> bytes = new ArrayList<>();

        System.arraycopy(header, 0, lineBuffer, 0, header.length);

        // The shared lineBuffer is reused: each copy overwrites every data position and the length
        // bytes are rewritten per row, so no bytes carry over from the previous row.
        for (int i = 0; i < lineCount; i++) {
            lineStart = lineBytes * i;
            System.arraycopy(data, lineStart, lineBuffer, 4, lineBytes);

            // If a row's last non-zero byte is at data offset 9, findLastNonZero returns 14 (4
            // header bytes plus 10) and encodeLength gives 10, so only those 14 bytes are queued.
            // An all-zero row yields 4 and is sent as a bare header with length 0.
            lineEnd = findLastNonZero(lineBuffer);
            byte[] lineLen = encodeLength(lineEnd);

            // The low byte goes into index 2 and the high byte into index 3, matching the header's
            // low-first order; for example, a length of 300 is stored as 44 then 1.
            lineBuffer[2] = lineLen[1];
            lineBuffer[3] = lineLen[0];
            for (int j = 0; j < lineEnd; ++j)
                bytes.add(lineBuffer[j]);
        }

        // The tail row gets its own buffer, sized 4 plus the remainder, so trimming starts at its
        // real end; with 100 bytes and 48 per row, remains is 4.
        int remains = data.length % lineBytes;
        if (remains != 0) {
            lineStart = lineBytes * lineCount;

            lineBuffer = new byte[4 + remains];
            lineBuffer[0] = (byte) 0x1b;
            lineBuffer[1] = (byte) 0x31;

            System.arraycopy(data, lineStart, lineBuffer, 4, remains);

            lineEnd = findLastNonZero(lineBuffer);
            byte[] lineLen = encodeLength(lineEnd);

            lineBuffer[2] = lineLen[1];
            lineBuffer[3] = lineLen[0];
            for (int j = 0; j < lineEnd; ++j)
                bytes.add(lineBuffer[j]);
        }

        // ESC '2' closes the sequence
        bytes.add((byte) 0x1b);
        bytes.add((byte) 0x32);

        byte[] result = new byte[bytes.size()];

        for (int i = 0; i < bytes.size(); ++i)
            result[i] = bytes.get(i);

        // The packet is saved to a file even when writeBytes then drops it because the printer is
        // not connected.
        saveDataToFile(result);
        writeBytes(result);

        if (wrapWithMarkers)
            endPrintJob();
    }

    /**
     * Creates the progress dialog that setConnectionState depends on before saveDevice starts a
     * connection attempt.
     */
    public final void setDeviceAddress(String deviceAddress, Context context) {
        dialogs.createProgressDialog(context);

        saveDevice(deviceAddress);
    }

    /**
     * Sends the stream start command and clears the printing flag that sendPrintStatus sets.
     */
    public final void beginPrintJob() {
        saveDataToFile(STREAM_START_CMD);
        writeBytes(STREAM_START_CMD);
        printing = false;
    }

    public final void endPrintJob() {
        saveDataToFile(STREAM_END_CMD);
        writeBytes(STREAM_END_CMD);
    }

    /**
     * Sets the row width that printBytes uses and the matching pixel width for BitmapPrinter,
     * which is eight times lineBytes in both cases (48 to 384, 72 to 576). PRINT_WIDTH_104MM
     * returns false and changes nothing.
     */
    public final boolean applyPrintWidth(PrintWidth printWidth) {
        int pixels;

        switch (printWidth) {
            case PRINT_WIDTH_48MM:
                lineBytes = 48;
                pixels = 384;
                break;
            case PRINT_WIDTH_72MM:
                lineBytes = 72;
                pixels = 576;
                break;
            default:
                return false;
        }

        BitmapPrinter.setPrintWidth(pixels);
        return true;
    }

    /**
     * Writes a single 0x0a byte directly, bypassing textBuffer and the row framing; it is dropped
     * when not connected.
     */
    public final void feedLine() {
        byte[] b = new byte[]{0x0a};
        writeBytes(b);
    }

    /**
     * Makes one write per line; a zero or negative count sends nothing.
     */
    public final void feedLines(int lines) {
        for (int i = 0; i < lines; ++i)
            feedLine();
    }

    /**
     * Runs the same checks as addText and uses a fresh paint of size 24 with normal alignment; the
     * text is only buffered and still needs printBuffered to go out.
     */
    public final void printLine(String text) {
        if (text == null || text.length() == 0) {
            Toast.makeText(dialogs.context, "Not text to add", Toast.LENGTH_LONG).show();
            return;
        }

        if (getConnectionState() != 3) {
            setStatus("Not connected to any bluetooth printer");
            return;
        }

        TextPaint paint = new TextPaint();
        paint.setTextSize(24);
        addText(text, Layout.Alignment.ALIGN_NORMAL, paint);
    }

    /**
     * The empty-text Toast and the state check both come before rendering, so in any state other
     * than 3 nothing is buffered. The bitmap bytes are appended to textBuffer, so several calls
     * add up to one printBuffered job.
     */
    public final void addText(String text, Layout.Alignment alignment, TextPaint textPaint) {
        if (text == null || text.length() == 0) {
            Toast.makeText(dialogs.context, "No text to add", Toast.LENGTH_LONG).show();
            return;
        }

        if (getConnectionState() != 3) {
            setStatus("Not connected to any bluetooth printer");
            return;
        }

        Bitmap bitmap = BitmapPrinter.textToBitmap(text, alignment, textPaint);
        byte[] encodedBitmap = BitmapPrinter.bitmapToBytes(bitmap);

        for (byte b : encodedBitmap)
            textBuffer.add(Byte.valueOf(b));
    }

    /**
     * Unlike setStatus, the caller chooses the message code, and statusText is left unchanged.
     */
    final void sendStatusMessage(int what, String status) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            Bundle bundle = new Bundle();
            bundle.putString("status_text", status);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Keeps the latest text in statusText and posts it as what=5 under status_text.
     */
    final void setStatus(String status) {
        statusText = status;

        if (handler != null) {
            Message msg = handler.obtainMessage(5);
            Bundle bundle = new Bundle();
            bundle.putString("status_text", status);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * A pending ConnectThread is cancelled only when the state is 2, and any connected thread is
     * cancelled; the AcceptThread keeps running. The new ConnectThread starts before the state
     * moves to 2.
     */
    final synchronized void connectTo(BluetoothDevice device) {
        if (connectionState == 2) {
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
        }


        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        connectThread = new ConnectThread(this, device);
        connectThread.start();
        setConnectionState(2);
    }

    /**
     * AcceptThread calls this while holding the INSTANCE lock. It cancels all three threads, so
     * the server socket is closed once a link exists.
     */
    final synchronized void onSocketConnected(BluetoothSocket socket, BluetoothDevice device) {
        DebugLog.log("bluetooth connection established to : " + device.getAddress());

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        if (acceptThread != null) {
            acceptThread.close2();
            acceptThread = null;
        }

        // connectedThread is assigned before state 3 is set, so writeBytes finds it in place when
        // it sees state 3.
        connectedThread = new ConnectedThread(this, socket);
        connectedThread.start();

        // Posts what=4 with the device name and address before the state message, so the handler
        // learns which device it is first.
        if (handler != null) {
            Message msg = handler.obtainMessage(4);
            Bundle bundle = new Bundle();
            bundle.putString("device_name", device.getName());
            bundle.putString("device_macid", device.getAddress());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        setConnectionState(3);
    }

    /**
     * Each call writes a new file in the app's external Pictures directory, named with a
     * millisecond timestamp. It returns quietly when there is no context or directory and only
     * prints exceptions, so printing never fails because of it. Two calls in the same millisecond
     * write the same file, and the later one replaces the earlier.
     */
    private static void saveDataToFile(byte[] buffer) {
        try {
            String formattedDate = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(new Date());
            Context context = INSTANCE.dialogs.context;
            if (context == null) {
                return;
            }
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                return;
            }
            File file = new File(dir, "Data_" + formattedDate + ".bin");

            if (!file.exists()) {
                file.createNewFile();
            }

            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: lineLen 52 gives dataLen 48, returned high byte first as {0, 48}, and the caller
     * swaps the order; lineLen 4 gives 0.
     */
    private static byte[] encodeLength(int lineLen) {
        // The encoded length leaves out the 4 byte line header
        int dataLen = lineLen - 4;
        byte[] encoded = new byte[2];
        encoded[0] = (byte) (dataLen >>> 8);
        encoded[1] = (byte) dataLen;

        return encoded;
    }

    /**
     * @param data The data to find last non zero from
     * @return The length up to and including the last non zero byte after the header, or 4 if there is none
     */
    private static int findLastNonZero(byte[] data) {
        // Scans backward and stops at index 4, so the header bytes are never examined; data of
        // length 52 whose last non-zero byte is at index 13 returns 14.
        int i;

        for (i = data.length; i > 4; --i)
            if (data[i - 1] != 0) {
                break;
            }

        return i;
    }

    /**
     * The order matters: the address is stored, the current link is torn down, the preference is
     * written, and then connectSavedDevice tries the new device. preferences is set only by init,
     * so init must have run first.
     */
    protected final void saveDevice(String deviceAddress) {
        DebugLog.trace();
        savedDeviceAddress = deviceAddress;

        disconnect();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mBtpDevice", savedDeviceAddress);
        editor.apply();

        connectSavedDevice();
    }
}
