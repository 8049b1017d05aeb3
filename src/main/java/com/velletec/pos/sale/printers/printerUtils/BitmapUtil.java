/*
 * Turns text into a barcode or QR code bitmap with ZXing. A numeric format code picks a
 * BarcodeFormat, and MultiFormatWriter encodes the text into a bit matrix. That matrix is copied
 * pixel by pixel into an RGB_565 Bitmap of the requested size. Null or empty text, or an encoding
 * failure, yields null instead of an exception.
 */
package com.velletec.pos.sale.printers.printerUtils;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class BitmapUtil {
    //Create bitmap
    public static Bitmap generateBitmap(String content, int formatType, int widthPix, int heightPix) {
        if (content == null || content.equals("")) {
            return null;
        }
        BarcodeFormat barcodeFormat;
        // Codes 0 to 9 map to fixed formats at the requested width and height, e.g. 2 gives EAN_13
        // and 9 gives QR_CODE.
        switch (formatType) {
            case 0:
                barcodeFormat = BarcodeFormat.UPC_A;
                break;
            case 1:
                barcodeFormat = BarcodeFormat.UPC_E;
                break;
            case 2:
                barcodeFormat = BarcodeFormat.EAN_13;
                break;
            case 3:
                barcodeFormat = BarcodeFormat.EAN_8;
                break;
            case 4:
                barcodeFormat = BarcodeFormat.CODE_39;
                break;
            case 5:
                barcodeFormat = BarcodeFormat.ITF;
                break;
            case 6:
                barcodeFormat = BarcodeFormat.CODABAR;
                break;
            case 7:
                barcodeFormat = BarcodeFormat.CODE_93;
                break;
            case 8:
                barcodeFormat = BarcodeFormat.CODE_128;
                break;
            case 9:
                barcodeFormat = BarcodeFormat.QR_CODE;
                break;
            default:
                barcodeFormat = BarcodeFormat.QR_CODE;
                // Any other code also falls back to QR_CODE but forces a square image, e.g. code
                // 12 with 300x100 becomes 300x300.
                heightPix = widthPix;
                break;
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // Hints ask the encoder to read the content as GBK and to use level H error correction.
        hints.put(EncodeHintType.CHARACTER_SET, "GBK");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // highest error correction level
        try {
            BitMatrix bitMatrix = writer.encode(content, barcodeFormat, widthPix, heightPix, hints);
            // The buffer is row-major: pixel (x, y) sits at y * widthPix + x, so with width 200
            // the point (5, 2) is index 405.
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0;y < heightPix;y++) {
                for (int x = 0;x < widthPix;x++) {
                        // set bits become black pixels, the rest white
                    if (bitMatrix.get(x,y)) {
                        // 0 is black; RGB_565 has no alpha channel, so the zero alpha byte does
                        // not matter.
                        pixels[y * widthPix + x] = 0;
                    }
                    else {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }
                }
            }
            // Stride equals widthPix because the rows are packed with no gap between them.
            Bitmap bitmap = Bitmap.createBitmap(pixels,0, widthPix, widthPix,heightPix,Bitmap.Config.RGB_565);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }
}
