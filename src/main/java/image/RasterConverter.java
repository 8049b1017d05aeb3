package image;

import android.graphics.Bitmap;

/**
 * Turns a bitmap into a matrix of grey levels, matrix[row][column], 0 black to 255 white, for
 * the raster encoder.
 */
public interface RasterConverter {
    /** Grey levels of the bitmap. */
    int[][] toMatrix(Bitmap bitmap);

    /** Grey levels of the bitmap with transparent pixels taken as white. */
    int[][] toMatrixAlt(Bitmap bitmap);

    /** Each pixel 0 (darker than threshold) or 255. */
    int[][] toMatrixThreshold(Bitmap bitmap, int threshold);

    /** Threshold that suits the last converted bitmap: its mean grey level, 127 before any. */
    int threshold();
}
