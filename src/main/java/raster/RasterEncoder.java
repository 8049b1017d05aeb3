package raster;

/**
 * Packs a grey-level matrix (matrix[row][column]) into printer bit images, one bit per dot, a set
 * bit printing black. Keeps the size of the last encoded image for the command headers.
 */
public class RasterEncoder {
    private int widthDots;
    private int heightDots;
    private int xBlocks;
    private int yBlocks;

    /**
     * Downloaded bit image layout (GS *): column by column, each column (height / 8) bytes, the
     * image padded to whole blocks of 8 dots. width() and height() give the size in such blocks.
     */
    public byte[] encodeBits(int[][] matrix, int threshold) {
        size(matrix);
        xBlocks = (widthDots + 7) / 8;
        yBlocks = (heightDots + 7) / 8;
        byte[] data = new byte[xBlocks * 8 * yBlocks];
        for (int x = 0; x < xBlocks * 8; x++) {
            for (int yb = 0; yb < yBlocks; yb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int y = yb * 8 + bit;
                    if (y < heightDots && x < widthDots && matrix[y][x] < threshold) b |= 0x80 >> bit;
                }
                data[x * yBlocks + yb] = (byte) b;
            }
        }
        return data;
    }

    /** Raster layout (GS v 0): row by row, (width + 7) / 8 bytes a row, dots below threshold black. */
    public byte[] encodeNormal(int[][] matrix, int threshold, int mode) {
        return raster(matrix, threshold, false);
    }

    /** As encodeNormal with black and white swapped. */
    public byte[] encodeInverted(int[][] matrix, int threshold, int mode) {
        return raster(matrix, threshold, true);
    }

    public int width() {
        return xBlocks;
    }

    public int height() {
        return yBlocks;
    }

    public int byteWidthLow() {
        return ((widthDots + 7) / 8) & 0xFF;
    }

    public int byteWidthHigh() {
        return ((widthDots + 7) / 8) >> 8 & 0xFF;
    }

    public int heightLow() {
        return heightDots & 0xFF;
    }

    public int heightHigh() {
        return heightDots >> 8 & 0xFF;
    }

    private byte[] raster(int[][] matrix, int threshold, boolean invert) {
        size(matrix);
        int rowBytes = (widthDots + 7) / 8;
        byte[] data = new byte[rowBytes * heightDots];
        for (int y = 0; y < heightDots; y++) {
            for (int x = 0; x < widthDots; x++) {
                boolean black = matrix[y][x] < threshold;
                if (black != invert) data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        return data;
    }

    private void size(int[][] matrix) {
        heightDots = matrix.length;
        widthDots = heightDots == 0 ? 0 : matrix[0].length;
    }
}
