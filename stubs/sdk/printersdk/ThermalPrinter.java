// Stand-in for the BPOS printer SDK's ESC/POS receipt printer for runs and tests. Only the members
// PrinterBPOSBT80Activity calls, written from its calls; they chain, as the screen uses them.
// The screen's pieces call the same operation under several names (printText/addText/addLine,
// feedLines/feed, printImage/printBitmap/addImage, lineFeed/newLine, print/flush); each group
// shares one implementation. Every command goes straight to the connection (readable through
// PrinterConnection.sent()); sentText() gives the printed text with its line feeds.
package printersdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.StandardCharsets;

public class ThermalPrinter {
    private static final StringBuilder TEXT = new StringBuilder();

    private final PrinterConnection connection;

    public ThermalPrinter(PrinterConnection connection) {
        this.connection = connection;
    }

    /**
     * Prints text with alignment (0 left, 1 centre, 2 right) and print-mode bits (8 emphasised,
     * 16 double height, 32 double width), which are reset after the text.
     */
    public ThermalPrinter printText(String text, int align, int style, int size) {
        send(new byte[] { 27, 'a', (byte) align, 27, '!', (byte) (style | size) });
        send(text.getBytes(StandardCharsets.ISO_8859_1));
        send(new byte[] { 27, '!', 0, 27, 'a', 0 });
        if (connection.isConnected()) {
            synchronized (TEXT) {
                TEXT.append(text);
            }
        }
        return this;
    }

    public ThermalPrinter addText(String text, int align, int style, int size) {
        return printText(text, align, style, size);
    }

    public ThermalPrinter addLine(String text, int align, int style, int size) {
        return printText(text, align, style, size);
    }

    public ThermalPrinter feedLines(int lines) {
        for (int i = 0; i < lines; i++) {
            send(new byte[] { 10 });
            if (connection.isConnected()) {
                synchronized (TEXT) {
                    TEXT.append('\n');
                }
            }
        }
        return this;
    }

    public ThermalPrinter feed(int lines) {
        return feedLines(lines);
    }

    public ThermalPrinter lineFeed() {
        return feedLines(1);
    }

    public ThermalPrinter newLine() {
        return feedLines(1);
    }

    /** Prints the bitmap scaled to width dots (keeping its aspect ratio) with the given alignment. */
    public ThermalPrinter printImage(Bitmap bitmap, int align, int width) {
        if (bitmap == null) return this;
        int height = Math.max(1, bitmap.getHeight() * width / Math.max(1, bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
        int rowBytes = (width + 7) / 8;
        byte[] cmd = new byte[8 + rowBytes * height];
        cmd[0] = 29;
        cmd[1] = 'v';
        cmd[2] = '0';
        cmd[4] = (byte) rowBytes;
        cmd[5] = (byte) (rowBytes >> 8);
        cmd[6] = (byte) height;
        cmd[7] = (byte) (height >> 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = scaled.getPixel(x, y);
                int luma = (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000;
                if (Color.alpha(p) >= 128 && luma < 128) cmd[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        send(new byte[] { 27, 'a', (byte) align });
        send(cmd);
        send(new byte[] { 27, 'a', 0 });
        return this;
    }

    public ThermalPrinter printBitmap(Bitmap bitmap, int align, int width) {
        return printImage(bitmap, align, width);
    }

    public ThermalPrinter addImage(Bitmap bitmap, int align, int width) {
        return printImage(bitmap, align, width);
    }

    /** Commands go out as they are given, so there is nothing left to push. */
    public ThermalPrinter print() {
        return this;
    }

    public ThermalPrinter flush() {
        return print();
    }

    private void send(byte[] data) {
        if (connection != null) connection.write(data);
    }

    public static String sentText() {
        synchronized (TEXT) {
            return TEXT.toString();
        }
    }

    static void clearText() {
        synchronized (TEXT) {
            TEXT.setLength(0);
        }
    }
}
