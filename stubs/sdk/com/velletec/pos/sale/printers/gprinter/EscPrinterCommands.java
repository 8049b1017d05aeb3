// Stand-in for the Gprinter SDK's ESC command builder and its result codes, for runs and tests,
// under the name GprinterActivity gives them. Only the members the screen calls, written from its
// calls. Its pieces call the same operation under several names (addText/printText,
// addLineFeed/printAndLineFeed/newLine/lineFeed/addNewLine, ...); each group shares one
// implementation. getCommand() gives the bytes to send through GpAidl.GpService.
package com.velletec.pos.sale.printers.gprinter;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscPrinterCommands {
    private static final Charset TEXT_CHARSET = Charset.forName("GBK");

    /** Result codes of the print service, in the order of the service's int results. */
    public static class PrinterStatus {
        public enum Result {
            SUCCESS, FAILED, TIMEOUT, INVALID_PARAMETERS, DEVICE_ALREADY_OPEN, PORT_NOT_OPEN
        }

        public static String describe(Result result) {
            switch (result) {
                case SUCCESS:
                    return "Success";
                case FAILED:
                    return "Failed";
                case TIMEOUT:
                    return "Timed out";
                case INVALID_PARAMETERS:
                    return "Invalid port parameters";
                case DEVICE_ALREADY_OPEN:
                    return "Port already open";
                default:
                    return "Port is not open";
            }
        }
    }

    public static class EscPrinter {
        public enum Alignment { LEFT, CENTER, RIGHT }

        public enum FontType { FONTA, FONTB }

        public enum ToggleState { OFF, ON }

        private final Vector<Byte> command = new Vector<>();

        public Vector<Byte> getCommand() {
            return command;
        }

        private void add(byte... bytes) {
            for (byte b : bytes) command.add(b);
        }

        public void addText(String text) {
            add(text.getBytes(TEXT_CHARSET));
        }

        public void printText(String text) {
            addText(text);
        }

        /** LF: prints the line and moves to the next. */
        public void addLineFeed() {
            add((byte) 10);
        }

        public void printAndLineFeed() {
            addLineFeed();
        }

        public void newLine() {
            addLineFeed();
        }

        public void lineFeed() {
            addLineFeed();
        }

        public void addNewLine() {
            addLineFeed();
        }

        /** ESC d n: prints and feeds n lines. */
        public void addFeedLines(byte lines) {
            add((byte) 27, (byte) 'd', lines);
        }

        public void feedLines(byte lines) {
            addFeedLines(lines);
        }

        public void feedLine(byte lines) {
            addFeedLines(lines);
        }

        /** ESC a n */
        public void setAlignment(Alignment alignment) {
            add((byte) 27, (byte) 'a', (byte) alignment.ordinal());
        }

        public void selectAlignment(Alignment alignment) {
            setAlignment(alignment);
        }

        /** ESC ! n: font B 0x01, emphasised 0x08, double height 0x10, double width 0x20, underline 0x80. */
        public void setPrintModes(FontType font, ToggleState bold, ToggleState doubleHeight, ToggleState doubleWidth,
                                  ToggleState underline) {
            int n = 0;
            if (font == FontType.FONTB) n |= 0x01;
            if (bold == ToggleState.ON) n |= 0x08;
            if (doubleHeight == ToggleState.ON) n |= 0x10;
            if (doubleWidth == ToggleState.ON) n |= 0x20;
            if (underline == ToggleState.ON) n |= 0x80;
            add((byte) 27, (byte) '!', (byte) n);
        }

        public void setPrintMode(FontType font, ToggleState bold, ToggleState doubleHeight, ToggleState doubleWidth,
                                 ToggleState underline) {
            setPrintModes(font, bold, doubleHeight, doubleWidth, underline);
        }

        public void selectPrintModes(FontType font, ToggleState bold, ToggleState doubleHeight, ToggleState doubleWidth,
                                     ToggleState underline) {
            setPrintModes(font, bold, doubleHeight, doubleWidth, underline);
        }

        public void setFont(FontType font, ToggleState bold, ToggleState doubleHeight, ToggleState doubleWidth,
                            ToggleState underline) {
            setPrintModes(font, bold, doubleHeight, doubleWidth, underline);
        }

        public void setFontStyle(FontType font, ToggleState bold, ToggleState doubleHeight, ToggleState doubleWidth,
                                 ToggleState underline) {
            setPrintModes(font, bold, doubleHeight, doubleWidth, underline);
        }

        public void setTextStyle(FontType font, ToggleState bold, ToggleState doubleHeight, ToggleState doubleWidth,
                                 ToggleState underline) {
            setPrintModes(font, bold, doubleHeight, doubleWidth, underline);
        }

        public void setStyle(FontType font, ToggleState bold, ToggleState doubleHeight, ToggleState doubleWidth,
                             ToggleState underline) {
            setPrintModes(font, bold, doubleHeight, doubleWidth, underline);
        }

        /** ESC ! n with the mode bits as given. */
        public void setMode(byte mode) {
            add((byte) 27, (byte) '!', mode);
        }

        public void setPrintMode(byte mode) {
            setMode(mode);
        }

        /** GS ! n: character width and height factors. */
        public void setCharacterSize(byte size) {
            add((byte) 29, (byte) '!', size);
        }

        /** GS v 0 m: the bitmap scaled to width dots as a raster image, m the density mode. */
        public void addBitmap(Bitmap bitmap, int width, int mode) {
            if (bitmap == null || width <= 0) return;
            int height = Math.max(1, bitmap.getHeight() * width / Math.max(1, bitmap.getWidth()));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
            int rowBytes = (width + 7) / 8;
            add((byte) 29, (byte) 'v', (byte) '0', (byte) mode, (byte) rowBytes, (byte) (rowBytes >> 8),
                    (byte) height, (byte) (height >> 8));
            for (int y = 0; y < height; y++) {
                for (int xb = 0; xb < rowBytes; xb++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int x = xb * 8 + bit;
                        if (x >= width) break;
                        int p = scaled.getPixel(x, y);
                        int luma = (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000;
                        if (Color.alpha(p) >= 128 && luma < 128) b |= 0x80 >> bit;
                    }
                    command.add((byte) b);
                }
            }
        }

        public void printBitmap(Bitmap bitmap, int width, int mode) {
            addBitmap(bitmap, width, mode);
        }

        public void printImage(Bitmap bitmap, int width, int mode) {
            addBitmap(bitmap, width, mode);
        }
    }
}
