package app.printer.bluetooth;

import android.util.Log;

import com.velletec.pos.sale.BuildConfig;

/**
 * Debug logging of the Bluetooth printer classes; quiet unless BuildConfig.DEBUG is set.
 */
final class DebugLog {
    private static final String TAG = "PrinterLib";

    private DebugLog() {
    }

    static void log(String message) {
        if (BuildConfig.DEBUG) Log.d(TAG, message);
    }

    /** Logs the calling method's name. */
    static void trace() {
        if (!BuildConfig.DEBUG) return;
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack.length > 3) Log.d(TAG, stack[3].getClassName() + "." + stack[3].getMethodName());
    }

    static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    static void exception(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    static void logException(Throwable e) {
        exception(e);
    }

    /** Device lists show the MAC address under the name only in debug builds. */
    static boolean showAddress() {
        return BuildConfig.DEBUG;
    }

    /** Upper-case hex, each byte followed by a space: {0x1B, 0x00} gives "1B 00 ". */
    static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X ", b & 0xFF));
        return sb.toString();
    }
}
