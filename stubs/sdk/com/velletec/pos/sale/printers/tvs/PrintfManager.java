// Stand-in for the TVS 58 mm Bluetooth printer SDK's print manager for runs and tests. It sits in
// the package where PrinterTVS58Activity names it (unqualified). Only the members the screen
// calls, written from its calls. defaultConnection(mac) "connects" to any well-formed Bluetooth
// address; everything printed is kept: sent() lists each call, sentText() gives the receipt text
// as it would come out (tab spaces and line wraps included) and sentImages() the bitmaps.
package com.velletec.pos.sale.printers.tvs;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PrintfManager {
    private static PrintfManager instance;
    private static final List<String> SENT = new ArrayList<>();
    private static final StringBuilder TEXT = new StringBuilder();
    private static final List<Bitmap> IMAGES = new ArrayList<>();

    private boolean connected;

    private PrintfManager() {
    }

    public static synchronized PrintfManager getInstance(Context context) {
        if (instance == null) instance = new PrintfManager();
        return instance;
    }

    /** Column at which the middle of a centred text lies on a line of cols characters. */
    public static int getTextCenterLeft(int cols, String text) {
        return cols / 2;
    }

    public void defaultConnection(String mac) {
        connected = mac != null && BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase());
    }

    public boolean isConnect() {
        return connected;
    }

    public void disConnect(String reason) {
        connected = false;
    }

    public void printf_bold_size(String text, int size, boolean bold) {
        if (!connected) return;
        synchronized (SENT) {
            SENT.add("text:size=" + size + ",bold=" + bold + ":" + text);
            TEXT.append(text);
        }
    }

    public void printTabSpace(int spaces) {
        if (!connected) return;
        synchronized (SENT) {
            SENT.add("space:" + spaces);
            for (int i = 0; i < spaces; i++) TEXT.append(' ');
        }
    }

    public void printfWrap(int lines) {
        if (!connected) return;
        synchronized (SENT) {
            SENT.add("wrap:" + lines);
            for (int i = 0; i < lines; i++) TEXT.append('\n');
        }
    }

    public void printBitmap(Bitmap bitmap) {
        if (!connected || bitmap == null) return;
        synchronized (SENT) {
            SENT.add("image:" + bitmap.getWidth() + "x" + bitmap.getHeight());
            IMAGES.add(bitmap);
        }
    }

    public static List<String> sent() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    public static String sentText() {
        synchronized (SENT) {
            return TEXT.toString();
        }
    }

    public static List<Bitmap> sentImages() {
        synchronized (SENT) {
            return new ArrayList<>(IMAGES);
        }
    }

    public static void clearSent() {
        synchronized (SENT) {
            SENT.clear();
            TEXT.setLength(0);
            IMAGES.clear();
        }
    }
}
