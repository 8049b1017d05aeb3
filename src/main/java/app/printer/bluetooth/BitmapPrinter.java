package app.printer.bluetooth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

/**
 * Renders text and images as 1-bit rows sized to the print width (default 384 dots).
 */
public final class BitmapPrinter {


    private static int printWidth = 384;
    private static int layoutWidth = 384;

    /**
     * Draws text onto a white bitmap that is layoutWidth wide and as tall as the wrapped text
     * needs. Without a paint, it uses black 16 px text.
     */
    protected static Bitmap textToBitmap(String text, Layout.Alignment alignment, TextPaint paint) {


        // Get a TextPaint instance for printing and for calculating text size
        TextPaint printPaint = new TextPaint();

        if (paint != null) {
            // Be sure to call set(), not assign!
            printPaint.set(paint);
        } else {
            // Text color
            printPaint.setColor(Color.BLACK);

            // Text size in pixels
            printPaint.setTextSize(16);
        }

        printPaint.getStyle();


        // Create the layout. note the use of deprecated constructor here
        StaticLayout layout = new StaticLayout(text,
                printPaint,
                layoutWidth,
                alignment,
                1.0F,
                0.0F,
                false);



        // Create bitmap large enough for our layout
        Bitmap bitmap = Bitmap.createBitmap(layoutWidth,
                layout.getHeight(),
                Bitmap.Config.ARGB_8888); // note this bitmap format


        // Create a canvas to use for drawing onto the bitmap
        Canvas canvas = new Canvas(bitmap);

        // Set the canvas background for printing (e.g. white for thermal printer)
        // otherwise the canvas may not be cleared to white by default
        canvas.drawColor(Color.WHITE);

        // Draw the layout text onto the canvas (mutating the bitmap)
        layout.draw(canvas);

        return bitmap;
    }

    /**
     * Width is always forced to printWidth. Height shrinks only when x is wider: x=768, y=1000,
     * printWidth=384 gives ratio 0.768 and y=500.
     */
    protected static Point scaledSize(int x, int y) {
        Point point = new Point();

        float ratio = (float) x / y;
        DebugLog.log(" x : " + x + " y : " + y);
        if (x > printWidth) {
            DebugLog.log("into fix  width");
            y = (int) ((float) printWidth / ratio);
        }

        point.x = printWidth;
        point.y = y;
        DebugLog.log(" af f  x : " + point.x + " y : " + point.y);
        return point;
    }

    /**
     * Packs the image into one bit per pixel, 8 pixels per byte, with the first pixel in bit 0.
     * 384×500 gives 24000 bytes.
     */
    protected static byte[] convertToBytes(Bitmap bitmap, int height) {

        DebugLog.trace();

        bitmap = scaleToPrintWidth(bitmap);

        /* take sub image */
        int w = bitmap.getWidth();
        // A height of zero or less, or at least the image height, means the whole image.
        if (height <= 0 || height >= bitmap.getHeight()) {
            height = bitmap.getHeight();
        }

        int imgSize = w * height / 8;
        DebugLog.log("img w : " + w);
        DebugLog.log("img h : " + height);
        DebugLog.log("img size : " + imgSize);

        byte[] d = new byte[imgSize];

        int k = 0, bitIndex = 0, b = 0;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < w; i++) {
                // Only pixels whose red value is exactly 0 become printed dots. Anything lighter
                // stays blank.
                int pixel = bitmap.getPixel(i, j);
                // red channel used as grey level
                int grey = Color.red(pixel);

                // trick to convert to binary pixels
                grey = grey == 0 ? 1 : 0;

                // run through each 8 bits in a byte
                b |= grey << bitIndex;

                if (bitIndex == 7) {
                    d[k++] = (byte) b;
                    bitIndex = 0;
                    b = 0;
                } else {
                    bitIndex++;
                }
            }
        }

        return d;
    }

    static void setPrintWidth(int width) {
        printWidth = width;
        layoutWidth = width;
    }

    protected static byte[] bitmapToBytes(Bitmap bitmap) {
        return convertToBytes(bitmap, 0);
    }


    /**
     * Narrower images are centred on a white canvas. A 200-wide image is drawn at
     * x=(384-200)/2=92. Wider images are scaled down to printWidth, keeping their aspect ratio.
     */
    private static Bitmap scaleToPrintWidth(Bitmap bitmap){

        Bitmap d = null;

        if(bitmap.getWidth() <= printWidth){
            d = Bitmap.createBitmap(printWidth, bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(d);
            comboImage.drawColor(Color.WHITE);

            Log.i("PrinterLib", "BitmapWidht: " + bitmap.getWidth());
            comboImage.drawBitmap(bitmap,(printWidth-bitmap.getWidth())/2f,0f, null);

        }else {

            Point point = scaledSize(bitmap.getWidth(), bitmap.getHeight());
            d = Bitmap.createScaledBitmap(bitmap, point.x, point.y, false);
        }

        return d;
    }
}
