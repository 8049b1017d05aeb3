/*
 * Turns a string into an ECC200 Data Matrix BitMatrix in four steps. HighLevelEncoder turns the
 * text into codewords, and SymbolInfo.lookup picks a symbol from their count under the shape and
 * size hints. ErrorCorrection appends the error-correction codewords, and DefaultPlacement lays
 * the bits into the data region. buildMatrix then wraps every region with its edge patterns. The
 * width and height arguments are only checked for being non-negative; the returned matrix is
 * always the symbol size at one pixel per module, with no quiet zone added.
 */
package datamatrix;

import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.common.BitMatrix;

/**
 * This object renders a Data Matrix code as a BitMatrix.
 */
public final class DataMatrixWriter implements Writer {

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType,?> hints) {
    // Empty text, any format other than DATA_MATRIX, and a negative width or height are all
    // rejected with IllegalArgumentException before any encoding work.
    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != BarcodeFormat.DATA_MATRIX) {
      throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
    }

    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
    }

    // These defaults (no shape constraint, no size bounds) are used when hints is null or lacks
    // the matching keys.
    SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
    Dimension minSize = null;
    Dimension maxSize = null;
    if (hints != null) {
      SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
      if (requestedShape != null) {
        shape = requestedShape;
      }
      minSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
      if (minSize == null) {
        minSize = null;
      }
      maxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
      if (maxSize == null) {
        maxSize = null;
      }
    }

    //1. step: Data encodation
    String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);

    // The symbol is chosen from the length of the encoded codeword string, so it must be looked up
    // after high-level encoding and with the same shape and size bounds.
    SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, minSize, maxSize, true);

    //2. step: ECC generation
    String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);

    //3. step: Module placement in Matrix
    DefaultPlacement placement = new DefaultPlacement(codewords,
        symbolInfo.getSymbolDataWidth(),
        symbolInfo.getSymbolDataHeight());
    // place() must run before buildMatrix, which reads the placed bits through getBit.
    placement.place();

    //4. step: low-level encoding
    return buildMatrix(placement, symbolInfo);
  }

  /**
   * Copies a ByteMatrix into a BitMatrix; only cells equal to 1 are set, so any other cell value
   * ends up as a clear bit.
   */
  private static BitMatrix toBitMatrix(ByteMatrix matrix) {
    int w = matrix.getWidth();
    int h = matrix.getHeight();

    BitMatrix bits = new BitMatrix(w, h);
    bits.clear();

    for (int x = 0; x < w; x++) {
      for (int y = 0; y < h; y++) {
        if (matrix.get(x, y) == 1) {
          bits.set(x, y);
        }
      }
    }

    return bits;
  }


  /**
   * Encode the given symbol info to a bit matrix.
   *
   * @param placement The DataMatrix placement.
   * @param symbolInfo The symbol info to encode.
   * @return The bit matrix generated.
   */
  private static BitMatrix buildMatrix(DefaultPlacement placement, SymbolInfo symbolInfo) {
    // Builds the full symbol one data row at a time, inserting edge rows and columns around each
    // data region. At the start of every matrixHeight-row region it emits an alternating row. Each
    // data row gets a solid 1 column before each region's columns, then the data bits, then an
    // alternating column after each region (set on even y). After the region's last row it emits a
    // solid row. Example: one 8x8 region gives 1+8+1 = 10 rows, each 1+8+1 = 10 wide.
    int dataWidth = symbolInfo.getSymbolDataWidth();
    int dataHeight = symbolInfo.getSymbolDataHeight();
    ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

    int matrixY = 0;

    for (int y = 0; y < dataHeight; y++) {
      // Fill the top edge with alternate 0 / 1
      int matrixX;
      // matrixY only moves forward, so the extra edge rows shift every later data row down in the
      // output.
      if ((y % symbolInfo.matrixHeight) == 0) {
        matrixX = 0;
        for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
          matrix.set(matrixX, matrixY, (x % 2) == 0);
          matrixX++;
        }
        matrixY++;
      }
      matrixX = 0;
      for (int x = 0; x < dataWidth; x++) {
        // Fill the left edge with full 1
        if ((x % symbolInfo.matrixWidth) == 0) {
          matrix.set(matrixX, matrixY, true);
          matrixX++;
        }
        matrix.set(matrixX, matrixY, placement.getBit(x, y));
        matrixX++;
        // Fill the right edge with alternate 0 / 1
        if ((x % symbolInfo.matrixWidth) == (symbolInfo.matrixWidth - 1)) {
          // The right-edge column follows the data row parity: even y sets the module and odd y
          // leaves it clear, which gives the alternating pattern down the column.
          matrix.set(matrixX, matrixY, (y % 2) == 0);
          matrixX++;
        }
      }
      matrixY++;
      // Fill the bottom edge with full 1
      if ((y % symbolInfo.matrixHeight) == (symbolInfo.matrixHeight - 1)) {
        matrixX = 0;
        for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
          matrix.set(matrixX, matrixY, true);
          matrixX++;
        }
        matrixY++;
      }
    }
    return toBitMatrix(matrix);
  }

}
