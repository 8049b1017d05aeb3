package com.velletec.pos.sale.printers.printerUtils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Byte helpers for ESC/POS printing.
 */
public class BytesUtil {
    /**
     * The bitmap as one GS v 0 raster command: (width + 7) / 8 bytes a row, a set bit for every
     * dark pixel (luma below 128, transparent pixels white).
     */
    public static byte[] decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] result = new byte[8 + rowBytes * height];
        result[0] = 0x1D;
        result[1] = 'v';
        result[2] = '0';
        result[3] = 0;
        result[4] = (byte) (rowBytes & 0xFF);
        result[5] = (byte) (rowBytes >> 8 & 0xFF);
        result[6] = (byte) (height & 0xFF);
        result[7] = (byte) (height >> 8 & 0xFF);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int luma = (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000;
                if (Color.alpha(p) >= 128 && luma < 128) {
                    result[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return result;
    }
}
