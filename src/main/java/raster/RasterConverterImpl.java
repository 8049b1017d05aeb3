/*
 * Builds every grey-level matrix in one private pass, convert, which the three interface methods
 * call with different flags. Each pass also overwrites the shared threshold field with that
 * image's mean grey, so threshold() reflects only the most recent conversion.
 */
package raster;

import android.graphics.Bitmap;
import android.graphics.Color;

import image.RasterConverter;

/**
 * Grey-level conversion of bitmaps (luma 0.299 R + 0.587 G + 0.114 B).
 */
public class RasterConverterImpl implements RasterConverter {
    private int threshold = 127;

    @Override
    public int[][] toMatrix(Bitmap bitmap) {
        return convert(bitmap, false, -1);
    }

    @Override
    public int[][] toMatrixAlt(Bitmap bitmap) {
        return convert(bitmap, true, -1);
    }

    @Override
    public int[][] toMatrixThreshold(Bitmap bitmap, int threshold) {
        return convert(bitmap, false, threshold);
    }

    @Override
    public int threshold() {
        return threshold;
    }

    private int[][] convert(Bitmap bitmap, boolean transparentWhite, int cut) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[][] matrix = new int[h][w];
        long sum = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                int grey;
                if (transparentWhite && Color.alpha(p) < 128) {
                    grey = 255;
                } else {
                    // Integer luma: white (255,255,255) gives 255000 / 1000 = 255, and pure red
                    // gives 299 * 255 / 1000 = 76.
                    grey = (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000;
                }
                // The mean is summed before any cut, so it stays a true grey mean even under
                // toMatrixThreshold.
                sum += grey;
                if (cut >= 0) grey = grey < cut ? 0 : 255;
                matrix[y][x] = grey;
            }
        }
        // Skipped for an empty bitmap, which avoids dividing by zero and keeps the previous
        // threshold.
        if (w * h > 0) threshold = (int) (sum / ((long) w * h));
        return matrix;
    }
}
