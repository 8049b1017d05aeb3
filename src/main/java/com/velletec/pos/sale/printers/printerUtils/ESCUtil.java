package com.velletec.pos.sale.printers.printerUtils;

import android.graphics.Bitmap;

/**
 * ESC/POS command bytes used by BluetoothUtil, SunmiPrintHelper and the Sunmi print screens.
 */
public class ESCUtil {
    public static final byte ESC = 0x1B;
    public static final byte FS = 0x1C;
    public static final byte GS = 0x1D;
    public static final byte LF = 0x0A;

    /** ESC a 1 */
    public static byte[] alignCenter() {
        return new byte[] { ESC, 'a', 1 };
    }

    /** ESC a 0 */
    public static byte[] alignLeft() {
        return new byte[] { ESC, 'a', 0 };
    }

    /** ESC a 2 */
    public static byte[] alignRight() {
        return new byte[] { ESC, 'a', 2 };
    }

    /** ESC E 1 */
    public static byte[] boldOn() {
        return new byte[] { ESC, 'E', 1 };
    }

    /** ESC E 0 */
    public static byte[] boldOff() {
        return new byte[] { ESC, 'E', 0 };
    }

    /** ESC - 1 */
    public static byte[] underlineWithOneDotWidthOn() {
        return new byte[] { ESC, '-', 1 };
    }

    /** ESC - 0 */
    public static byte[] underlineOff() {
        return new byte[] { ESC, '-', 0 };
    }

    /** n line feeds. */
    public static byte[] nextLine(int lines) {
        byte[] result = new byte[Math.max(lines, 0)];
        java.util.Arrays.fill(result, LF);
        return result;
    }

    /** ESC 3 n: line spacing in dots. */
    public static byte[] setLineSpace(int height) {
        return new byte[] { ESC, '3', (byte) height };
    }

    /** FS . : leaves multi-byte character mode. */
    public static byte[] singleByte() {
        return new byte[] { FS, '.' };
    }

    /** FS & : enters multi-byte character mode. */
    public static byte[] singleByteOff() {
        return new byte[] { FS, '&' };
    }

    /** ESC t n: single-byte code page. */
    public static byte[] setCodeSystemSingle(byte charset) {
        return new byte[] { ESC, 't', charset };
    }

    /** FS C n: multi-byte character code system. */
    public static byte[] setCodeSystem(byte charset) {
        return new byte[] { FS, 'C', charset };
    }

    /** GS V 66 0: feed to the cutter and cut. */
    public static byte[] cutter() {
        return new byte[] { GS, 'V', 66, 0 };
    }

    /** ESC p 0 t1 t2: pulse on drawer pin 2 (on 60 x 2 ms, off 255 x 2 ms). */
    public static byte[] DrawerOpen() {
        return new byte[] { ESC, 'p', 0, 60, (byte) 255 };
    }

    /** The bitmap as a raster image command. */
    public static byte[] printBitmap(Bitmap bitmap) {
        return BytesUtil.decodeBitmap(bitmap);
    }
}
