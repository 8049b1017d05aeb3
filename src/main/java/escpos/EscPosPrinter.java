/*
 * Builds ESC/POS byte sequences and writes them to an OutputSink port. It covers text (through a
 * VietnameseEncoder or the chosen charset), barcodes, styled text, bitmaps and printer status
 * queries. A bitmap goes through RasterConverter into a pixel matrix, then RasterEncoder into
 * bytes, then out as a GS v 0 raster image, either plain in 4096-byte chunks or compressed through
 * SpeedJNI in 500-row blocks. The barcode, styled-text and raster paths set alignment first and
 * write alignment 0 afterwards. queryStatus writes a status request, reads the reply with
 * StatusReader using timeoutMs, and stores the decoded value in status for getLastStatus.
 */
package escpos;

import connection.OutputSink;
import connection.StatusReader;
import connection.TimeoutWriter;
import command.EscPosCommands;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfRenderer;
import android.util.Log;

import com.sewoo.jpos.printer.SpeedJNI;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import image.RasterConverter;
import raster.RasterConverterImpl;
import raster.RasterEncoder;

/**
 * ESC/POS command wrapper that writes to the printer port.
 */
public class EscPosPrinter {
  public EscPosPrinter() {
    // The no-argument form behaves like passing "ISO-8859-1", which takes the generic branch and
    // so also sends the encoding command.
    this("ISO-8859-1");
  }
  /**
   * Creates a printer whose text is encoded with the given charset.
   * "VISCII" and "FARSI" select the special text encoders on top of ISO-8859-1.
   */
  public EscPosPrinter(String encode) {
    // Java runs the field initializers below before this body, so those defaults are already in
    // place here. Only the generic branch calls setEncoding, so that branch writes a command to
    // the port at construction time.
    if (encode.equalsIgnoreCase("VISCII")) {
      this.charset = "ISO-8859-1";
      this.commands = new EscPosCommands();
      this.port = OutputSink.create();
      this.textWriter = new VietnameseEncoder(this.port);
      this.viscii = true;
    } else if (encode.equalsIgnoreCase("FARSI")) {
      this.charset = "ISO-8859-1";
      this.commands = new EscPosCommands();
      this.port = OutputSink.create();
      this.textWriter = new VietnameseEncoder(this.port);
      this.farsi = true;
    } else {
      this.charset = encode;
      this.commands = new EscPosCommands();
      this.port = OutputSink.create();
      this.textWriter = new VietnameseEncoder(encode, this.port);
      setEncoding(encode);
      this.viscii = false;
    }
  }
  
  private final String logTag = "ESC/POS";
  
  private final byte[] newline = new byte[] { 10 };
  
  private PdfRenderer pdfRenderer = null;
  
  private Bitmap bitmap = null;
  
  private Canvas canvas = null;
  
  private int cursorX = 0;
  
  private int cursorY = 0;
  
  private final int barcodeWidth = 4;
  
  private final int barcodeHeight = 4;
  
  private final int hriFontSize = 12;
  
  private final int maxPrintWidth = 96;
  
  private int lineSpacing = 0;
  
  private byte alignment = 0;
  
  private int charSpacing = 0;
  
  private boolean bold = false;
  
  private boolean doubleHeight = false;
  
  private boolean inverted = false;
  
  /**
   * Two four-byte command arrays that differ only in their last byte (1 versus 0).
   */
  private byte[] commandSeqFull = new byte[] { 27, 91, 73, 1 };
  
  private byte[] commandSeq = new byte[] { 27, 91, 73, 0 };
  
  private boolean ready = false;
  
  private String charset;
  
  protected EscPosCommands commands;
  
  protected OutputSink port;
  
  private VietnameseEncoder textWriter;
  
  protected SpeedJNI speedJni;
  
  private boolean viscii;
  
  private boolean farsi;
  
  private boolean plainTextOpen;
  
  private int status;
  
  private boolean busy;
  
  private boolean debugEnabled = false;
  
  private int imageMode = 0;
  
  private int rasterMode = 0;
  
  private boolean storeBitmap = false;
  
  private int lastResult = -1;
  
  private final int maxChunkSize = 4096;
  
  private final int blockRows = 500;
  
  // Turns "{C" followed by two-digit decimal values into the command bytes.
  private byte[] parseCommandBytes(String txtCmd) {
    int l = txtCmd.length();
    l -= 2;
    int cmdl = l / 2 + l % 2 + 2;
    byte[] cmd = new byte[cmdl];
    boolean oddLength = (l % 2 > 0);
    // 123 and 67 are the character codes of '{' and 'C', so the "{C" marker is kept in front of
    // the parsed values.
    cmd[0] = 123;
    cmd[1] = 67;
    int src = 2;
    for (int dst = 2; dst < cmdl; dst++) {
      if (dst == cmdl - 1 && oddLength) {
        cmd[dst] = Byte.parseByte(txtCmd.substring(src, src + 1));
      } else {
        cmd[dst] = Byte.parseByte(txtCmd.substring(src, src + 2));
      } 
      src += 2;
    } 
    return cmd;
  }
  
  /**
   * Encodes one segment of mixed text. A segment starting with "{C" is converted to command bytes
   * only while plainTextOpen is true. Otherwise the whole segment is encoded as ordinary text in
   * charset. The segment must be at least two characters long for substring(0, 2).
   */
  private byte[] encodeSegment(String printText) throws UnsupportedEncodingException {
    byte[] data;
    String prefix = printText.substring(0, 2);
    if (!prefix.equals("{C")) {
      data = printText.getBytes(this.charset);
    } else {
      // When another '{' follows the command, everything from that brace onward is encoded as
      // ordinary text and appended after the command bytes.
      int cmdEnd = printText.indexOf("{", 2);
      if (this.plainTextOpen) {
        if (cmdEnd > 0) {
          String part = printText.substring(0, cmdEnd);
          byte[] cmdData = parseCommandBytes(part);
          part = printText.substring(cmdEnd, printText.length());
          byte[] textData = part.getBytes(this.charset);
          data = new byte[cmdData.length + textData.length];
          System.arraycopy(cmdData, 0, data, 0, cmdData.length);
          System.arraycopy(textData, 0, data, cmdData.length, textData.length);
        } else {
          data = parseCommandBytes(printText);
        }  
      } else {
        data = printText.getBytes(this.charset);
      }
    } 
    // A segment ending in '{' turns command parsing off for the next segment; any other ending
    // turns it back on. Because this state carries over between calls, segments must be encoded in
    // order.
    if (printText.charAt(printText.length() - 1) == '{') {
      this.plainTextOpen = false;
    } else {
      this.plainTextOpen = true;
    } 
    return data;
  }
  
  /**
   * Writes the 8-byte GS v 0 header (29, 118, 48, then mode and the low/high bytes of width and
   * height), then the image data. Data longer than 4096 bytes goes out in 4096-byte writes plus
   * one shorter final write; for example, 10000 bytes are sent as 4096, 4096 and 1808. The method
   * always returns 0.
   */
  private int sendRasterImage(int mode, int widthLow, int widthHigh, int heightLow, int heightHigh, byte[] data) {
    byte[] hdr = new byte[8];
    hdr[0] = 29;
    hdr[1] = 118;
    hdr[2] = 48;
    hdr[3] = (byte)mode;
    hdr[4] = (byte)widthLow;
    hdr[5] = (byte)widthHigh;
    hdr[6] = (byte)heightLow;
    hdr[7] = (byte)heightHigh;
    this.port.write(hdr);
    int chunkSize = data.length;
    if (data.length > 4096)
      chunkSize = 4096; 
    if (data.length > chunkSize) {
      int pos = 0;
      int len = data.length;
      while (len > 0) {
        if (len > chunkSize) {
          hdr = new byte[chunkSize];
          System.arraycopy(data, pos, hdr, 0, chunkSize);
          this.port.write(hdr);
          pos += chunkSize;
          len = data.length - pos;
        } else {
          hdr = new byte[len];
          System.arraycopy(data, pos, hdr, 0, len);
          this.port.write(hdr);
          pos += len;
          len = data.length - pos;
        } 
      } 
    } else {
      this.port.write(data);
    } 
    return 0;
  }
  
  // Compresses the raster through SpeedJNI and sends it in blocks of at most 500 rows.
  private int sendRasterImageJni(int mode, int widthLow, int widthHigh, int heightLow, int heightHigh, byte[] data) {
    // Width and height arrive split into low and high bytes. For example, heightLow 32 and
    // heightHigh 3 give 3*256+32 = 800 rows. imgWidth is a byte count per row, so row offsets are
    // multiplied by it.
    int imgHeight = heightHigh * 256 + heightLow;
    int imgWidth = widthHigh * 256 + widthLow;
    int rv = 0;
    if (this.speedJni == null)
      this.speedJni = new SpeedJNI(); 
    if (imgHeight > 500) {
      int chunkBytes = imgWidth * 500;
      int remainingRows = imgHeight;
      int offset = 0;
      while (remainingRows > 0) {
        if (remainingRows > 500) {
          byte[] chunk = new byte[chunkBytes];
          System.arraycopy(data, offset * imgWidth, chunk, 0, chunkBytes);
          // CheckLength compresses the chunk and returns the result length. CopyLength then copies
          // that many bytes out, and ClearLength resets the native state before the next block, so
          // the three calls must stay in this order.
          int jniLength = this.speedJni.CheckLength(chunk, chunk.length);
          byte[] jniData = new byte[jniLength];
          this.speedJni.CopyLength(jniData, jniLength);
          this.speedJni.ClearLength();
          // Full blocks state their height as low byte 500-256 = 244 and high byte 1, which encode
          // 1*256+244 = 500 rows.
          byte[] rasterCmd = this.commands.rasterBlock(mode, widthLow, widthHigh, 500 - 256, 1, jniData, jniLength);
          this.port.write(rasterCmd);
          offset += 500;
          remainingRows = imgHeight - offset;
        } else {
          // The final block carries the remaining row count. For example, 1200 rows go out as 500,
          // 500 and then 200 rows, with low byte 200 and high byte 0.
          int blockLow = remainingRows % 256;
          int blockHigh = remainingRows / 256;
          chunkBytes = imgWidth * remainingRows;
          byte[] chunk = new byte[chunkBytes];
          System.arraycopy(data, offset * imgWidth, chunk, 0, chunkBytes);
          int jniLength = this.speedJni.CheckLength(chunk, chunk.length);
          byte[] jniData = new byte[jniLength];
          this.speedJni.CopyLength(jniData, jniLength);
          this.speedJni.ClearLength();
          byte[] rasterCmd = this.commands.rasterBlock(mode, widthLow, widthHigh, blockLow, blockHigh, jniData, jniLength);
          this.port.write(rasterCmd);
          offset += remainingRows;
          remainingRows = imgHeight - offset;
        } 
      } 
    } else {
      int jniLength = this.speedJni.CheckLength(data, data.length);
      byte[] jniData = new byte[jniLength];
      this.speedJni.CopyLength(jniData, jniLength);
      this.speedJni.ClearLength();
      byte[] rasterCmd = this.commands.rasterBlock(mode, widthLow, widthHigh, heightLow, heightHigh, jniData, jniLength);
      this.port.write(rasterCmd);
      rv = 0;
    } 
    return rv;
  }
  
  /**
   * Splits the text at each "{C" after the current start and encodes each piece through
   * encodeSegment, which is why plainTextOpen is set true first. The output buffer has one byte
   * per input character and is trimmed to the bytes actually produced.
   */
  private byte[] encodeMixedText(String printText) throws UnsupportedEncodingException {
    this.plainTextOpen = true;
    byte[] out = new byte[printText.length()];
    int pos = 0;
    int offset = 0;
    int len = printText.length();
    while (true) {
      // Searching from offset + 1 skips the "{C" the current segment starts with. A "{C" at index
      // 0 produces no empty leading segment, because next > 0 is required before encoding.
      int next = printText.indexOf("{C", offset + 1);
      if (next < 0) {
        byte[] segment = encodeSegment(printText.substring(offset, len));
        System.arraycopy(segment, 0, out, pos, segment.length);
        pos += segment.length;
        byte[] data = new byte[pos];
        System.arraycopy(out, 0, data, 0, pos);
        return data;
      } 
      if (next > 0) {
        byte[] segment = encodeSegment(printText.substring(offset, next));
        System.arraycopy(segment, 0, out, pos, segment.length);
        pos += segment.length;
      } 
      offset = next;
    } 
  }
  
  /**
   * A new StatusReader is made on each call with the current timeoutMs, so callers set timeoutMs
   * before reading.
   */
  private int readResponse(byte[] responseText) throws InterruptedException {
    StatusReader reader = new StatusReader(this.timeoutMs);
    return reader.read(responseText);
  }
  
  /**
   * imageMode 0 uses toMatrix, 1 and 2 use toMatrixThreshold; any other mode returns -1 without
   * writing anything. With storeBitmap set the image goes out as bitmap data followed by
   * printBitmap(0), without alignment commands.
   */
  private int printBitmapWithMode(Bitmap bmp, int alignMode, int choiceFlag, int threshold, int alternate) {
    // The storeBitmap path writes bitmapData followed by printBitmap(0). Otherwise the matrix is
    // encoded as normal or inverted (alternate == 1) raster bytes and sent between an alignment
    // command and a reset to alignment 0. rasterMode picks compressed SpeedJNI blocks when
    // non-zero, or plain chunks when zero.
    int[][] bits;
    RasterConverter rc = new RasterConverterImpl();
    RasterEncoder re = new RasterEncoder();
    switch (this.imageMode) {
      case 0:
        bits = rc.toMatrix(bmp);
        break;
      case 1:
        bits = rc.toMatrixThreshold(bmp, threshold);
        break;
      case 2:
        bits = rc.toMatrixThreshold(bmp, threshold);
        break;
      default:
        bits = null;
        break;
    } 
    int res;
    if (bits != null) {
      byte[] data;
      if (this.storeBitmap) {
        data = re.encodeBits(bits, threshold);
        int widthLow = re.width();
        int heightLow = re.height();
        byte[] prnCmd = this.commands.bitmapData(widthLow, heightLow, data);
        this.port.write(prnCmd);
        prnCmd = this.commands.printBitmap(0);
        this.port.write(prnCmd);
        res = 0;
      } else {
        switch (this.imageMode) {
          case 0:
            // In mode 0 the threshold computed by the converter is called here, but the threshold
            // argument is still what is passed to the encoder.
            rc.threshold();
            if (alternate == 1) {
              data = re.encodeInverted(bits, threshold, this.imageMode);
            } else {
              data = re.encodeNormal(bits, threshold, this.imageMode);
            } 
            break;
          case 1:
          case 2:
            if (alternate == 1) {
              data = re.encodeInverted(bits, threshold, this.imageMode);
            } else {
              data = re.encodeNormal(bits, threshold, this.imageMode);
            } 
            break;
          default:
            data = null;
            break;
        } 
        byte[] prnCmd = this.commands.alignment(alignMode);
        this.port.write(prnCmd);
        if (this.rasterMode != 0) {
          sendRasterImageJni(0, re.byteWidthLow(), re.byteWidthHigh(), re.heightLow(), re.heightHigh(), data);
        } else {
          sendRasterImage(0, re.byteWidthLow(), re.byteWidthHigh(), re.heightLow(), re.heightHigh(), data);
        } 
        prnCmd = this.commands.alignment(0);
        this.port.write(prnCmd);
        res = 0;
      } 
    } else {
      res = -1;
    } 
    return res;
  }
  
  private void setPositionXY(int hPos, int vPos) {
    byte[] xyCmd = this.commands.positionXY(hPos, vPos);
    this.port.write(xyCmd);
  }
  
  /**
   * Maps letter codes 101 to 111 onto barcode system codes 65 to 73. 103 and 105 share 68, and 104
   * and 106 share 67. Any other input returns 0.
   */
  protected int mapLetterToCode(int barcodeType) {
    int code = 0;
    switch (barcodeType) {
      case 107:
        code = 70;
        break;
      case 101:
        code = 65;
        break;
      case 108:
        code = 71;
        break;
      case 103:
      case 105:
        code = 68;
        break;
      case 104:
      case 106:
        code = 67;
        break;
      case 109:
        code = 69;
        break;
      case 110:
        code = 72;
        break;
      case 111:
        code = 73;
        break;
      case 102:
        code = 66;
        break;
    } 
    return code;
  }
  
  private int timeoutMs = 5000;
  
  /**
   * Writes one LF byte per line; a count of zero or less writes nothing.
   */
  public void feedLines(int count) throws UnsupportedEncodingException {
    for (int i = 0; i < count; i++)
      this.port.write(this.newline); 
  }
  
  /**
   * Writes alignment, module width, height and HRI position, then the barcode itself, then
   * alignment 0. Code 73 (from letter 111) runs the text through encodeMixedText, so "{C"
   * sequences become command bytes; every other type is encoded plainly in charset.
   */
  public void printBarcode(String barcodeText, int barcodeType, int height, int width, int alignmentMode, int hri) throws UnsupportedEncodingException {
    byte[] data;
    int code = mapLetterToCode(barcodeType);
    if (code == 73) {
      data = encodeMixedText(barcodeText);
    } else {
      data = barcodeText.getBytes(this.charset);
    } 
    byte[] prnCmd = this.commands.alignment(alignmentMode);
    this.port.write(prnCmd);
    prnCmd = this.commands.barcodeWidth(width);
    this.port.write(prnCmd);
    prnCmd = this.commands.barcodeHeight(height);
    this.port.write(prnCmd);
    prnCmd = this.commands.barcodeTextPosition(hri);
    this.port.write(prnCmd);
    prnCmd = this.commands.printBarcode(code, data.length, data);
    this.port.write(prnCmd);
    prnCmd = this.commands.alignment(0);
    this.port.write(prnCmd);
  }
  
  public int printBitmap(Bitmap bmp, int alignMode) throws IOException {
    return printBitmapScaled(bmp, alignMode, 0);
  }
  
  /**
   * Has three paths. A standardWidth of 4 or more that differs from the bitmap width rescales to
   * that width with the aspect kept; for example, 800x600 at width 576 gives height 576*600/800 =
   * 432. Width and standardWidth both 0 prints the bitmap directly. Otherwise the else branch
   * runs: 0 keeps the size, 1 doubles the width, 2 doubles the height, 3 doubles both, and any
   * other value scales to that width.
   */
  public int printBitmapScaled(Bitmap bmp, int alignMode, int standardWidth) {
    int res = 0;
    int origWidth = bmp.getWidth();
    int origHeight = bmp.getHeight();
    if (origWidth != standardWidth && standardWidth >= 4) {
      int resizeWidth = standardWidth;
      int resizeHeight;
      if (origWidth > resizeWidth) {
        resizeHeight = resizeWidth * origHeight / origWidth;
      } else {
        resizeHeight = resizeWidth * origHeight / origWidth;
      } 
      Bitmap resizedBmp = Bitmap.createScaledBitmap(bmp, resizeWidth, resizeHeight, false);
      printBitmapWithMode(resizedBmp, alignMode, 0, 127, 0);
    } else if (origWidth == standardWidth && standardWidth == 0) {
      // In this direct path, modes 1 and 2 use toMatrixAlt, and the encoder threshold comes from
      // the converter rather than the fixed 127 used by the scaled paths.
      RasterConverter rc = new RasterConverterImpl();
      RasterEncoder re = new RasterEncoder();
      byte[] data;
      int[][] bits;
      switch (this.imageMode) {
        case 0:
          bits = rc.toMatrix(bmp);
          break;
        case 1:
        case 2:
          bits = rc.toMatrixAlt(bmp);
          break;
        default:
          bits = null;
          break;
      } 
      if (bits != null) {
        if (this.storeBitmap) {
          data = re.encodeBits(bits, rc.threshold());
          int widthLow = re.width();
          int heightLow = re.height();
          byte[] prnCmd = this.commands.bitmapData(widthLow, heightLow, data);
          this.port.write(prnCmd);
          prnCmd = this.commands.printBitmap(0);
          this.port.write(prnCmd);
          res = 0;
        } else {
          data = re.encodeNormal(bits, rc.threshold(), this.imageMode);
          byte[] prnCmd = this.commands.alignment(alignMode);
          this.port.write(prnCmd);
          if (this.rasterMode != 0) {
            sendRasterImageJni(0, re.byteWidthLow(), re.byteWidthHigh(), re.heightLow(), re.heightHigh(), data);
          } else {
            sendRasterImage(0, re.byteWidthLow(), re.byteWidthHigh(), re.heightLow(), re.heightHigh(), data);
          } 
          prnCmd = this.commands.alignment(0);
          this.port.write(prnCmd);
          res = 0;
        } 
      } else {
        res = -1;
      } 
    } else {
      Bitmap scaledBmp;
      switch (standardWidth) {
        case 0:
          // printBitmap passes 0, so a bitmap with non-zero width reaches this case and is printed
          // at its own size through printBitmapWithMode.
          scaledBmp = Bitmap.createScaledBitmap(bmp, origWidth, origHeight, false);
          break;
        case 1:
          scaledBmp = Bitmap.createScaledBitmap(bmp, origWidth * 2, origHeight, false);
          break;
        case 2:
          scaledBmp = Bitmap.createScaledBitmap(bmp, origWidth, origHeight * 2, false);
          break;
        case 3:
          scaledBmp = Bitmap.createScaledBitmap(bmp, origWidth * 2, origHeight * 2, false);
          break;
        default:
          int scaledHeight;
          if (origWidth > standardWidth) {
            scaledHeight = standardWidth * origHeight / origWidth;
          } else {
            scaledHeight = standardWidth * origHeight / origWidth;
          } 
          scaledBmp = Bitmap.createScaledBitmap(bmp, standardWidth, scaledHeight, false);
          break;
      } 
      // The scaled paths return res, which stays 0 here; the result of printBitmapWithMode is not
      // passed back.
      printBitmapWithMode(scaledBmp, alignMode, 0, 127, 0);
    } 
    return res;
  }
  
  /**
   * Chooses the text path by constructor mode: VISCII uses convertStringAlt, FARSI uses
   * convertString, and any other encoding uses convertToBuffer.
   */
  public void printText(String printText) throws UnsupportedEncodingException {
    if (this.viscii) {
      this.textWriter.convertStringAlt(printText);
    } else if (this.farsi) {
      this.textWriter.convertString(printText);
    } else {
      this.textWriter.convertToBuffer(printText);
    } 
  }
  
  /**
   * Style bits: 0x1 bold, 0x8 double height, 0x10 reverse, 0x100 double underline and 0x80 single
   * underline. 0x100 wins when both underline bits are set. indent is sent as character spacing.
   */
  public void printStyledText(String printText, int alignMode, int style, int indent) throws UnsupportedEncodingException {
    byte[] prnCmd = this.commands.alignment(alignMode);
    this.port.write(prnCmd);
    if ((style & 0x1) > 0) {
      prnCmd = this.commands.bold(1);
      this.port.write(prnCmd);
    } 
    prnCmd = this.commands.charSpacing(indent);
    this.port.write(prnCmd);
    if ((style & 0x8) > 0) {
      prnCmd = this.commands.doubleHeight(1);
      this.port.write(prnCmd);
    } 
    if ((style & 0x10) > 0) {
      prnCmd = this.commands.reverse(1);
      this.port.write(prnCmd);
    } 
    if ((style & 0x100) > 0) {
      prnCmd = this.commands.underline(2);
      this.port.write(prnCmd);
    } else if ((style & 0x80) > 0) {
      prnCmd = this.commands.underline(1);
      this.port.write(prnCmd);
    } 
    if (this.viscii) {
      this.textWriter.convertUtf16Alt(printText);
    } else if (this.farsi) {
      this.textWriter.convertUtf16(printText);
    } else {
      byte[] data = printText.getBytes(this.charset);
      this.port.write(data);
    } 
    // Collects the reset commands for bold, double height, reverse, alignment and underline into a
    // 256-byte scratch buffer and sends them as one write. Character spacing is not included.
    byte[] setBaseStyle = new byte[256];
    int pos = 0;
    System.arraycopy(this.commands.bold(0), 0, setBaseStyle, 0, (this.commands.bold(0)).length);
    pos += (this.commands.bold(0)).length;
    System.arraycopy(this.commands.doubleHeight(0), 0, setBaseStyle, pos, (this.commands.doubleHeight(0)).length);
    pos += (this.commands.doubleHeight(0)).length;
    System.arraycopy(this.commands.reverse(0), 0, setBaseStyle, pos, (this.commands.reverse(0)).length);
    pos += (this.commands.reverse(0)).length;
    System.arraycopy(this.commands.alignment(0), 0, setBaseStyle, pos, (this.commands.alignment(0)).length);
    pos += (this.commands.alignment(0)).length;
    System.arraycopy(this.commands.underline(0), 0, setBaseStyle, pos, (this.commands.underline(0)).length);
    pos += (this.commands.underline(0)).length;
    byte[] out = new byte[pos];
    System.arraycopy(setBaseStyle, 0, out, 0, pos);
    this.port.write(out);
  }
  
  /**
   * Resets the timeout to 5000 ms before polling, replacing any value left by an earlier
   * queryStatus call.
   */
  public int getStatusDefault() {
    this.timeoutMs = 5000;
    return pollStatus(this.timeoutMs);
  }
  
  /**
   * Calls queryStatus again after a 2-second sleep for as long as it returns 100. Any other result
   * ends the loop and is returned.
   */
  public int pollStatus(int timeout) {
    int result = 0;
    do {
      result = queryStatus(timeout, false);
      if (result == 100) {
        try {
          Thread.sleep(2000L);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        } 
        continue;
      } 
      break;
    } while (result == 100);
    return result;
  }
  
  /**
   * Returns 0 at once while busy. Otherwise it writes the status(5) request, waits 200 ms, and
   * starts a TimeoutWriter thread with the same command while readResponse blocks, interrupting
   * that thread if it is still running afterwards. Results: 256 on a read timeout or an empty
   * reply, -1 on any exception, 128 when the reply begins or ends with bytes 253, 254, otherwise
   * 0, with the last reply byte kept in status.
   */
  public int queryStatus(int timeout, boolean asbMode) {
    byte[] ASBCmd = new byte[] { 29, 97, 0 };
    int asbRv = 0;
    if (this.busy)
      return 0; 
    this.timeoutMs = timeout;
    this.status = 0;
    byte[] responseText = new byte[64];
    this.port.write(this.commands.status(5), false);
    int rv;
    try {
      Thread.sleep(200L);
      Thread timeoutWriteThread = new Thread(new TimeoutWriter(this.commands.status(5), timeout));
      timeoutWriteThread.start();
      rv = readResponse(responseText);
      if (timeoutWriteThread.isAlive())
        timeoutWriteThread.interrupt(); 
      if (rv < 0) {
        Log.e(logTag, "LK_STS_TIMEOUT(DLE EOT) : rv=" + rv);
        return 256;
      } 
    } catch (Exception ex) {
      return -1;
    } 
    if (rv > 0) {
      Log.e(logTag, "rv > 0 = rv=" + rv);
      Log.e(logTag, "status[rv-1]=" + (int) responseText[rv - 1]);
      if (rv >= 2) {
        if ((responseText[0] & 0xFF) == 253 && (responseText[1] & 0xFF) == 254
            || (responseText[rv - 2] & 0xFF) == 253 && (responseText[rv - 1] & 0xFF) == 254) {
          this.status = 128;
          return 128;
        } 
        this.status = responseText[rv - 1] & 0xFF;
      } else {
        this.status = responseText[rv - 1] & 0xFF;
      } 
      if (this.status == 0) {
        Log.e(logTag, "statusVal=" + this.status);
        // When the status byte is 0 and asbMode is set, it sends GS a 255 (29, 97, -1) and reads a
        // reply of at least 4 bytes. Any of bits 0x1C in the second-to-last byte set status to 32,
        // and bit 0x20 in the fourth-from-last byte sets it to 16, overriding 32. Without asbMode,
        // GS a 0 is written instead.
        if (asbMode) {
          ASBCmd[2] = -1;
          if (this.busy) {
            Log.e(logTag, "asbMode=" + this.status);
            return -1;
          } 
          byte[] asbResponse = new byte[64];
          this.port.write(ASBCmd, false);
          try {
            Thread.sleep(200L);
            Thread asbTimeoutWriteThread = new Thread(new TimeoutWriter(ASBCmd, this.timeoutMs));
            asbTimeoutWriteThread.start();
            asbRv = readResponse(asbResponse);
            Log.e(logTag, "ASB(ASB) : rv=" + asbRv);
            if (asbTimeoutWriteThread.isAlive())
              asbTimeoutWriteThread.interrupt(); 
            if (asbRv < 0) {
              Log.e(logTag, "LK_STS_TIMEOUT(ASB) : rv=" + asbRv);
              return 256;
            } 
          } catch (Exception ex) {
            Log.e(logTag, "Exception(ASB) : rv=" + asbRv);
            return -1;
          } 
          if (asbRv >= 4) {
            if ((asbResponse[asbRv - 2] & 0x1C) > 0)
              this.status = 32; 
            if ((asbResponse[asbRv - 4] & 0x20) > 0)
              this.status = 16;
            return 0;
          } 
          return -1;
        } 
        ASBCmd[2] = 0;
        this.port.write(ASBCmd, false);
      } 
      return 0;
    } 
    this.status = 0;
    return 256;
  }
  
  /**
   * Uses the same value for both the horizontal and the vertical position.
   */
  public void setPosition(int mode) {
    setPositionXY(mode, mode);
  }
  
  /**
   * Sends ESC X with 1 when the name equals "UTF-8" ignoring case, and 0 for every other name.
   */
  public void setEncoding(String encoding) {
    byte[] rawCmd = new byte[3];
    rawCmd[0] = 27;
    rawCmd[1] = 88;
    if (encoding.equalsIgnoreCase("UTF-8")) {
      rawCmd[2] = 1;
    } else {
      rawCmd[2] = 0;
    } 
    this.port.write(rawCmd);
  }
  
  /**
   * Returns the value stored by the most recent queryStatus; pollStatus and getStatusDefault
   * update it through that call.
   */
  public int getLastStatus() {
    return this.status;
  }
}
