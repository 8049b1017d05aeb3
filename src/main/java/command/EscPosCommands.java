package command;

/**
 * ESC/POS command bytes for the escpos driver (EscPosPrinter and VietnameseEncoder). Each method
 * returns a fresh array holding one command.
 */
public class EscPosCommands {
    private static final byte ESC = 27;
    private static final byte GS = 29;
    private static final byte DLE = 16;

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public byte[] alignment(int mode) {
        return new byte[] { ESC, 'a', (byte) mode };
    }

    /** ESC E n: emphasised on (1) / off (0). */
    public byte[] bold(int on) {
        return new byte[] { ESC, 'E', (byte) on };
    }

    /** ESC - n: underline off (0), one dot (1), two dots (2). */
    public byte[] underline(int mode) {
        return new byte[] { ESC, '-', (byte) mode };
    }

    /** GS B n: white-on-black printing on (1) / off (0). */
    public byte[] reverse(int on) {
        return new byte[] { GS, 'B', (byte) on };
    }

    /** GS ! n: character size, width factor in the high nibble, height factor in the low one. */
    public byte[] charSize(int size) {
        return new byte[] { GS, '!', (byte) size };
    }

    /** GS ! 1 / GS ! 0: double height on or off. */
    public byte[] doubleHeight(int on) {
        return charSize(on != 0 ? 1 : 0);
    }

    /** ESC SP n: right-side character spacing in dots. */
    public byte[] charSpacing(int dots) {
        return new byte[] { ESC, ' ', (byte) dots };
    }

    /** ESC M n: character font A (0) or B (1). */
    public byte[] selectFont(int font) {
        return new byte[] { ESC, 'M', (byte) font };
    }

    /** ESC ! n: print mode; 0 is the default font, size and emphasis. */
    public byte[] resetFormat(int mode) {
        return new byte[] { ESC, '!', (byte) mode };
    }

    /** ESC d n: print and feed n lines. */
    public byte[] feedLines(int lines) {
        return new byte[] { ESC, 'd', (byte) lines };
    }

    /** ESC J n: print and feed n dots. */
    public byte[] feedUnits(int dots) {
        return new byte[] { ESC, 'J', (byte) dots };
    }

    /** Feeds n lines (unit 0) or n dots (any other unit). */
    public byte[] feedPaper(int n, int unit) {
        return unit == 0 ? feedLines(n) : feedUnits(n);
    }

    /** GS V 66 n: feed n dots and cut partially. */
    public byte[] cutPaper(int feed) {
        return new byte[] { GS, 'V', 66, (byte) feed };
    }

    /** ESC $ / GS $: absolute horizontal, then vertical position in dots. */
    public byte[] positionXY(int h, int v) {
        return new byte[] { ESC, '$', (byte) (h & 0xFF), (byte) (h >> 8 & 0xFF),
                GS, '$', (byte) (v & 0xFF), (byte) (v >> 8 & 0xFF) };
    }

    /** GS w n: barcode module width. */
    public byte[] barcodeWidth(int n) {
        return new byte[] { GS, 'w', (byte) n };
    }

    /** GS h n: barcode height in dots. */
    public byte[] barcodeHeight(int n) {
        return new byte[] { GS, 'h', (byte) n };
    }

    /** GS f n: font of the human readable text. */
    public byte[] barcodeFont(int font) {
        return new byte[] { GS, 'f', (byte) font };
    }

    /** GS H n: human readable text none (0), above (1), below (2), both (3). */
    public byte[] barcodeTextPosition(int position) {
        return new byte[] { GS, 'H', (byte) position };
    }

    /** GS k m n d1..dn: barcode system m (65..73) with n data bytes. */
    public byte[] printBarcode(int system, int length, byte[] data) {
        byte[] cmd = new byte[4 + length];
        cmd[0] = GS;
        cmd[1] = 'k';
        cmd[2] = (byte) system;
        cmd[3] = (byte) length;
        System.arraycopy(data, 0, cmd, 4, length);
        return cmd;
    }

    /** GS * x y d: defines a downloaded bit image of x by y blocks of 8 dots. */
    public byte[] bitmapData(int xBlocks, int yBlocks, byte[] data) {
        byte[] cmd = new byte[4 + data.length];
        cmd[0] = GS;
        cmd[1] = '*';
        cmd[2] = (byte) xBlocks;
        cmd[3] = (byte) yBlocks;
        System.arraycopy(data, 0, cmd, 4, data.length);
        return cmd;
    }

    /** GS / m: prints the downloaded bit image in mode m (0 normal .. 3 quadruple). */
    public byte[] printBitmap(int mode) {
        return new byte[] { GS, '/', (byte) mode };
    }

    /** GS v 0 m xL xH yL yH d: raster bit image, the first length bytes of data. */
    public byte[] rasterBlock(int mode, int widthLow, int widthHigh, int heightLow, int heightHigh, byte[] data, int length) {
        byte[] cmd = new byte[8 + length];
        cmd[0] = GS;
        cmd[1] = 'v';
        cmd[2] = '0';
        cmd[3] = (byte) mode;
        cmd[4] = (byte) widthLow;
        cmd[5] = (byte) widthHigh;
        cmd[6] = (byte) heightLow;
        cmd[7] = (byte) heightHigh;
        System.arraycopy(data, 0, cmd, 8, length);
        return cmd;
    }

    /** DLE EOT n: real-time status request. */
    public byte[] status(int n) {
        return new byte[] { DLE, 4, (byte) n };
    }
}
