/*
 * Turns text with in-band formatting markers into printer byte streams and gives each finished
 * stream to an OutputSink in a single write. The text is split at every ESC '|' marker. Matchers
 * for each escape length (3 to 7 chars) consume the escape at the start of each segment, and
 * either append bytes from EscPosCommands or update barcode settings. The rest of the segment is
 * encoded in one of two ways: through one of two 256-entry reverse-lookup tables (convertString,
 * convertStringAlt, convertUtf16, convertUtf16Alt), or through the named charset
 * (convertToBuffer). All converters share outputBytes and outputPos as a scratch buffer, and the
 * barcode fields persist between calls, so calls on one instance must not run concurrently.
 */
package escpos;

import connection.OutputSink;
import command.EscPosCommands;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;

/**
 * The class is package-private and its constructors are protected, so it can only be built from
 * inside the escpos package or by a subclass.
 */
class VietnameseEncoder {
    // printer byte value -> UTF-16 code unit
    private final int[] unicodeTable = new int[256];
    /**
     * Both tables are indexed by the output byte and hold the UTF-16 code unit that byte prints;
     * encoding searches them in reverse. Index 0 is never assigned and stays 0, so a NUL char maps
     * to byte 0. In this table every index from 0x01 to 0x7F maps to itself; unicodeTable does
     * too, except at 0x02, 0x05, 0x06, 0x14, 0x19 and 0x1E. convertUtf16, convertString and
     * appendUtf16Chars search this table, while the Alt-named methods search unicodeTable.
     */
    private final int[] altUnicodeTable = new int[256];
    /**
     * Source of every printer control sequence. Each builder is called once to copy its bytes and
     * again to read their length, so both calls must agree for outputPos to land right after the
     * copied bytes.
     */
    private EscPosCommands escapeTable;
    /**
     * Scratch buffer for one conversion. convertString, convertStringAlt and convertToBuffer
     * reallocate it at the start, with a fixed capacity per input char. Every append helper writes
     * at outputPos without growing the array, so that capacity limits what one call can produce.
     */
    protected byte[] outputBytes;
    /**
     * Receives the finished bytes. The table-based methods write to it at most once per call, and
     * only when they return 0; convertToBuffer writes whenever it returns normally.
     */
    private OutputSink sink;
    /**
     * Charset passed to String.getBytes by convertToBuffer, appendSegment and toBytes; only the
     * two-argument constructor sets it.
     */
    private String charsetName;
    private final char escapeChar = 27;
    /**
     * A single line-feed byte, added before the footer reset sequences when newlineMode is 1.
     */
    private final byte[] newlineBytes = new byte[]{10};
    /**
     * Read only by appendFooterEscape: the value 1 adds newlineBytes before the reset bytes, and
     * any other value adds nothing.
     */
    protected int newlineMode = 0;
    /**
     * fontFace, wideMode, heightValue and rowSpacing are the arguments given to barcodeFont,
     * barcodeWidth, barcodeHeight and barcodeTextPosition when appendSegment prints a barcode. The
     * fB, wB, hB and rB escapes overwrite them. Because they are instance fields, a value set in
     * one call still applies in later segments and later calls until it is changed again.
     */
    protected int fontFace = 0;
    protected int wideMode = 2;
    protected int heightValue = 40;
    protected int rowSpacing = 2;
    /**
     * Barcode type, passed as the first argument of printBarcode. The tB escape sets it to 65 plus
     * its digit (0 to 8). The value 73, which is the default and is also reached by digit 8, makes
     * appendSegment run the data through encodeHexSegments instead of sending plain charset bytes.
     */
    protected int charsetCode = 73;
    /**
     * repeatCount is the number of chars after a dB escape that are taken as barcode data, and
     * hasPendingRepeat marks that such data is still owed. The dB escapes set both together. Only
     * appendSegment clears the flag, and only once a segment has text after its escape. A dB
     * segment with nothing after it therefore leaves the flag set for the next segment, even one
     * in a later call.
     */
    protected int repeatCount = 0;
    /**
     * toBytes sets this after every piece: false when the piece ended in '{', true otherwise. A {C
     * piece is parsed into decimal bytes only while it is true; encodeHexSegments sets it to true
     * before the first piece.
     */
    protected boolean afterBrace = false;
    protected boolean hasPendingRepeat = false;
    /**
     * Next free index in outputBytes. Each append helper advances it by exactly the number of
     * bytes it copied, and the converters send outputBytes from 0 up to outputPos.
     */
    protected int outputPos = 0;

    // returns 2 if a character has no entry in the table
    protected int convertUtf16(String text) {
        // Encodes the whole text through altUnicodeTable with no marker parsing and writes the
        // bytes straight to the sink. When it fails, nothing is written, because the loop breaks
        // out before the write.
        int errorCode = 0;
        boolean status;
        byte[] utf16Bytes;
        try {
            // The encoding chosen here and the byte order used below to rebuild each code unit
            // test the same condition, so on either platform codePoint equals the Java char value.
            // getBytes with an explicit UTF-16BE or UTF-16LE name adds no byte-order mark.
            if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
                utf16Bytes = text.getBytes("UTF-16BE");
            } else {
                utf16Bytes = text.getBytes("UTF-16LE");
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-16BE and UTF-16LE are among the charsets every Java platform must support, so
            // this handler is not expected to run.
            e.printStackTrace();
            utf16Bytes = null;
        }
        // One output byte per UTF-16 code unit. A char outside the Basic Multilingual Plane
        // arrives as two surrogate code units; neither table holds a surrogate value, so such text
        // fails with 2.
        byte[] converted = new byte[utf16Bytes.length / 2];
        int outIdx = 0;
        for (int i = 0; i < utf16Bytes.length; i += 2) {
            int codePoint = 0;
            if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
                // Example for 'A' on a little-endian host: the bytes 0x41, 0x00 give 0x00 * 256 +
                // 0x41 = 0x41. The & 0xFF removes sign extension from Java's signed bytes, so a
                // byte of 0xA0 reads as 160, not as a negative number.
                codePoint = ((utf16Bytes[i] & 0xFF) * 256 + (utf16Bytes[i + 1] & 0xFF)) & 0xFFFF;
            } else {
                codePoint = ((utf16Bytes[i + 1] & 0xFF) * 256 + (utf16Bytes[i] & 0xFF)) & 0xFFFF;
            }
            int idx = 0;
            // Linear scan upward from index 0, and the first index whose entry equals the code
            // unit becomes the output byte; 0x41, for example, stops at index 0x41. Reaching 256
            // without a match sets status to false. Masking the entry with 0xFFFF keeps the
            // comparison in the same 16-bit range as codePoint.
            do {

                if (idx >= 256) {
                    status = false;
                    break;
                }
                if (codePoint == (altUnicodeTable[idx] & 0xFFFF)) {
                    converted[outIdx++] = (byte) idx;
                    status = true;
                    break;
                }
                idx++;
            } while (true);
            // One unmapped code unit aborts the whole text; the chars matched so far stay only in
            // the local array.
            if (!status) {
                errorCode = 2;
                break;
            }
        }
        // Only a fully mapped text reaches the sink, so this method never sends a partial line.
        if (errorCode == 0) {
            sink.write(converted);
        }
        return errorCode;
    }

    /**
     * Follows convertUtf16 step for step but searches unicodeTable, so it accepts a different set
     * of chars above 0x7F. It returns 0 or 2 in the same way and writes nothing when it returns 2.
     */
    protected int convertUtf16Alt(String text) {
        int errorCode = 0;
        boolean status;
        byte[] utf16Bytes;
        try {
            if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
                utf16Bytes = text.getBytes("UTF-16BE");
            } else {
                utf16Bytes = text.getBytes("UTF-16LE");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            utf16Bytes = null;
        }
        byte[] converted = new byte[utf16Bytes.length / 2];
        int outIdx = 0;
        for (int i = 0; i < utf16Bytes.length; i += 2) {
            int codePoint = 0;
            if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
                codePoint = ((utf16Bytes[i] & 0xFF) * 256 + (utf16Bytes[i + 1] & 0xFF)) & 0xFFFF;
            } else {
                codePoint = ((utf16Bytes[i + 1] & 0xFF) * 256 + (utf16Bytes[i] & 0xFF)) & 0xFFFF;
            }
            int idx = 0;
            do {

                if (idx >= 256) {
                    status = false;
                    break;
                }
                // Example: the code unit 0x1EA0 finds its entry at index 0x80 of unicodeTable and
                // goes out as byte 0x80, whereas convertUtf16 has no entry for the same char and
                // fails.
                if (codePoint == (unicodeTable[idx] & 0xFFFF)) {
                    converted[outIdx++] = (byte) idx;
                    status = true;
                    break;
                }
                idx++;
            } while (true);
            if (!status) {
                errorCode = 2;
                break;
            }
        }
        if (errorCode == 0) {
            sink.write(converted);
        }
        return errorCode;
    }

    /**
     * Splits the text at every ESC '|' marker, converts each piece into outputBytes, and sends the
     * buffer to the sink in one write. Text before the first marker goes through appendUtf16Chars.
     * Each segment, from one marker up to the next, goes through appendEncodedChars, which
     * consumes a leading escape and table-encodes the rest with altUnicodeTable. Returns 0, or 2
     * from the first segment with an unmapped char; when it returns 2 the sink is not touched.
     */
    protected int convertString(String rawText) {
        int errorCode = 0; // success
        int totalLen = rawText.length();

        // Six bytes of capacity per input char, shared by the text bytes and every control
        // sequence added for the escapes. Resetting outputPos to 0 means nothing from an earlier
        // call ends up in this result.
        outputBytes = new byte[rawText.length() * 6];
        outputPos = 0;


        int start = 0;
        // Trace for "Hi" + ESC|bC + "Bold" + ESC|N: escIdx is 2, so "Hi" is encoded first. The
        // loop then finds the next marker at 10 and hands ESC|bCBold to appendEncodedChars, where
        // appendEscape4 emits bold(1) and "Bold" is encoded. The last segment, ESC|N, gets the
        // footer reset and then the closing reset.
        int escIdx = rawText.indexOf("\u001b|", start);
        // A marker at index 0 leaves no leading text to encode, so this step runs only for a
        // marker found later in the text.
        if (escIdx > 0) {
            errorCode = appendUtf16Chars(rawText.substring(0, escIdx));
            if (errorCode != 0) {
                return errorCode;
            }
        }
        if (escIdx >= 0) {
            do {
                // Searching from escIdx + 1 skips the marker the current segment starts with, so
                // each segment runs from its own marker to just before the next one.
                int nextEsc = rawText.indexOf("\u001b|", escIdx + 1);
                if (nextEsc < 0) {

                    // The last segment runs to the end of the text. If it fails, the loop breaks
                    // before the reset bytes and the error is returned without a write.
                    errorCode = appendEncodedChars(rawText.substring(escIdx, totalLen));
                    if (errorCode != 0) {
                        break;
                    }


                    // The closing reset is added once, after the last segment, and only when the
                    // text contained a marker: resetFormat(0), reverse(0), alignment(0),
                    // selectFont(0), charSize(0), in that order. The footer escape ESC|N writes
                    // the same list without charSize(0).
                    System.arraycopy(escapeTable.resetFormat(0), 0, outputBytes, outputPos, escapeTable.resetFormat(0).length);
                    outputPos += escapeTable.resetFormat(0).length;
                    System.arraycopy(escapeTable.reverse(0), 0, outputBytes, outputPos, escapeTable.reverse(0).length);
                    outputPos += escapeTable.reverse(0).length;
                    System.arraycopy(escapeTable.alignment(0), 0, outputBytes, outputPos, escapeTable.alignment(0).length);
                    outputPos += escapeTable.alignment(0).length;
                    System.arraycopy(escapeTable.selectFont(0), 0, outputBytes, outputPos, escapeTable.selectFont(0).length);
                    outputPos += escapeTable.selectFont(0).length;
                    System.arraycopy(escapeTable.charSize(0), 0, outputBytes, outputPos, escapeTable.charSize(0).length);
                    outputPos += escapeTable.charSize(0).length;
                    break;
                }
                // A middle segment stops at the next marker; if it fails, the loop breaks out with
                // the error code and skips the closing reset.
                errorCode = appendEncodedChars(rawText.substring(escIdx, nextEsc));
                if (errorCode != 0) {
                    break;
                }
                escIdx = nextEsc;
            } while (true);
        } else {
            // With no marker anywhere, the whole text goes through appendEncodedChars, so its
            // first chars are still offered to the escape matchers, and no closing reset is added.
            errorCode = appendEncodedChars(rawText.substring(0, totalLen));
        }
        
        // outputPos, not the buffer capacity, fixes the length that is sent, so unused capacity
        // never reaches the sink.
        if (errorCode == 0) {
            byte[] finalBytes = new byte[outputPos];
            System.arraycopy(outputBytes, 0, finalBytes, 0, finalBytes.length);
            sink.write(finalBytes);
        }
        return errorCode;
    }

    /**
     * Splits at markers like convertString, but encodes text with String.getBytes(charsetName)
     * instead of a table, so no char can be rejected. Segments go through appendSegment, the only
     * method that turns data after a dB escape into a printBarcode sequence. There is no error
     * code: an unknown charset name surfaces as UnsupportedEncodingException, and the sink is
     * written whenever the method returns normally.
     */
    protected void convertToBuffer(String rawText) throws UnsupportedEncodingException {
        int totalLen = rawText.length();
        // Twenty bytes of capacity per input char. One buffer holds the charset bytes, which can
        // take several bytes per char, plus the escape sequences and any barcode sequences for the
        // whole text.
        outputBytes = new byte[rawText.length() * 20];
        outputPos = 0;
        int start = 0;
        int escIdx = rawText.indexOf("\u001b|", start);
        if (escIdx > 0) {
            // Leading text before the first marker is copied as charset bytes, with no escape
            // matching.
            System.arraycopy(rawText.substring(0, escIdx).getBytes(charsetName), 0, outputBytes, outputPos, rawText.substring(0, escIdx).getBytes(charsetName).length);
            outputPos += rawText.substring(0, escIdx).getBytes(charsetName).length;
        }
        if (escIdx >= 0) {
            do {
                int nextEsc = rawText.indexOf("\u001b|", escIdx + 1);
                if (nextEsc < 0) {

                    // appendSegment returns no status, so the closing reset follows whenever it
                    // returns normally.
                    appendSegment(rawText.substring(escIdx, totalLen));

                    System.arraycopy(escapeTable.resetFormat(0), 0, outputBytes, outputPos, escapeTable.resetFormat(0).length);
                    outputPos += escapeTable.resetFormat(0).length;
                    System.arraycopy(escapeTable.reverse(0), 0, outputBytes, outputPos, escapeTable.reverse(0).length);
                    outputPos += escapeTable.reverse(0).length;
                    System.arraycopy(escapeTable.alignment(0), 0, outputBytes, outputPos, escapeTable.alignment(0).length);
                    outputPos += escapeTable.alignment(0).length;
                    System.arraycopy(escapeTable.selectFont(0), 0, outputBytes, outputPos, escapeTable.selectFont(0).length);
                    outputPos += escapeTable.selectFont(0).length;
                    System.arraycopy(escapeTable.charSize(0), 0, outputBytes, outputPos, escapeTable.charSize(0).length);
                    outputPos += escapeTable.charSize(0).length;
                    break;
                }
                appendSegment(rawText.substring(escIdx, nextEsc));
                escIdx = nextEsc;
            } while (true);
        } else {
            // With no marker, the text is copied as charset bytes only; unlike convertString, no
            // escape matching happens in this case.
            System.arraycopy(rawText.getBytes(charsetName), 0, outputBytes, outputPos, rawText.getBytes(charsetName).length);
            outputPos += rawText.getBytes(charsetName).length;
        }

        // Trims the buffer to outputPos and sends it; this step runs whenever no exception was
        // thrown earlier.
        byte[] finalBytes = new byte[outputPos];
        System.arraycopy(outputBytes, 0, finalBytes, 0, finalBytes.length);
        sink.write(finalBytes);
    }

    /**
     * Mirror of convertString that encodes through appendUtf16AltChars and appendEncodedAltChars,
     * that is, through unicodeTable. The marker splitting, the closing reset, and the 0 or 2
     * result with no write on failure all work the same way.
     */
    protected int convertStringAlt(String rawText) {
        int errorCode = 0;
        int totalLen = rawText.length();
        outputBytes = new byte[rawText.length() * 6];
        outputPos = 0;
        int start = 0;
        int escIdx = rawText.indexOf("\u001b|", start);
        if (escIdx > 0) {
            // Leading text is looked up in unicodeTable here, not in altUnicodeTable as
            // convertString does.
            errorCode = appendUtf16AltChars(rawText.substring(0, escIdx));
            if (errorCode != 0) {
                return errorCode;
            }
        }
        if (escIdx >= 0) {
            do {
                int nextEsc = rawText.indexOf("\u001b|", escIdx + 1);
                if (nextEsc < 0) {

                    // As in convertString, a failure in the last segment skips both the closing
                    // reset and the write.
                    errorCode = appendEncodedAltChars(rawText.substring(escIdx, totalLen));
                    if (errorCode != 0) {
                        break;
                    }

                    System.arraycopy(escapeTable.resetFormat(0), 0, outputBytes, outputPos, escapeTable.resetFormat(0).length);
                    outputPos += escapeTable.resetFormat(0).length;
                    System.arraycopy(escapeTable.reverse(0), 0, outputBytes, outputPos, escapeTable.reverse(0).length);
                    outputPos += escapeTable.reverse(0).length;
                    System.arraycopy(escapeTable.alignment(0), 0, outputBytes, outputPos, escapeTable.alignment(0).length);
                    outputPos += escapeTable.alignment(0).length;
                    System.arraycopy(escapeTable.selectFont(0), 0, outputBytes, outputPos, escapeTable.selectFont(0).length);
                    outputPos += escapeTable.selectFont(0).length;
                    System.arraycopy(escapeTable.charSize(0), 0, outputBytes, outputPos, escapeTable.charSize(0).length);
                    outputPos += escapeTable.charSize(0).length;
                    break;
                }
                errorCode = appendEncodedAltChars(rawText.substring(escIdx, nextEsc));
                if (errorCode != 0) {
                    break;
                }
                escIdx = nextEsc;
            } while (true);
        } else {
            errorCode = appendEncodedAltChars(rawText.substring(0, totalLen));
        }

        if (errorCode == 0) {
            byte[] finalBytes = new byte[outputPos];
            System.arraycopy(outputBytes, 0, finalBytes, 0, finalBytes.length);
            sink.write(finalBytes);
        }
        return errorCode;
    }

    /**
     * Encodes one piece produced by encodeHexSegments. A piece that does not start with {C becomes
     * plain charset bytes. A {C piece becomes raw decimal byte values via hexToBytes, but only
     * while afterBrace is true; if the previous piece ended in '{', it is sent as literal text
     * instead. The last char of the piece then sets afterBrace for the next piece.
     */
    private byte[] toBytes(String segment) throws UnsupportedEncodingException {
        byte[] encoded;

        // substring(0, 2) needs at least two chars, so a one-char piece makes it throw
        // StringIndexOutOfBoundsException.
        if (!segment.substring(0, 2).equals("{C")) {
            encoded = segment.getBytes(charsetName);
        } else {
            // closeIdx is the first '{' after the {C prefix; it ends the digits and starts the
            // literal text.
            int closeIdx = segment.indexOf("{", 2);
            if (!afterBrace) {
                encoded = segment.getBytes(charsetName);
            } else if (closeIdx > 0) {
                // Example: for "{C1234{Babc", closeIdx is 6, so hexToBytes("{C1234") yields '{',
                // 'C', 12, 34, followed by "{Babc" as charset bytes.
                byte[] hexPart = hexToBytes(segment.substring(0, closeIdx));
                byte[] textPart = segment.substring(closeIdx, segment.length()).getBytes(charsetName);
                encoded = new byte[hexPart.length + textPart.length];
                System.arraycopy(hexPart, 0, encoded, 0, hexPart.length);
                System.arraycopy(textPart, 0, encoded, hexPart.length, textPart.length);
            } else {
                // With no further '{', every char after {C is read as a decimal digit.
                encoded = hexToBytes(segment);
            }
        }

        // Example: for the pieces "{C12{" then "{C34", the first ends in '{', so afterBrace
        // becomes false and the second goes out as the literal chars {C34 instead of the byte 34.
        if (segment.charAt(segment.length() - 1) == '{') {
            afterBrace = false;
        } else {
            afterBrace = true;
        }

        return encoded;
    }

    // "{C" followed by two-digit decimal values, the last one may have a single digit
    private byte[] hexToBytes(String hexSegment) {
        // Keeps {C as the first two bytes and turns the digits after it into byte values. The
        // digit count after the prefix, rounded up to whole pairs, gives the number of values:
        // "{C1234" has 4 digits, so 2 values and a 4-byte result.
        int floorTemp = (hexSegment.length() - 2) / 2;
        if ((hexSegment.length() - 2) % 2 != 0) {
            ++floorTemp;
        }
        byte[] result = new byte[floorTemp + 2];

        boolean isOdd;
        // The total length is odd exactly when the digit count after the two-char prefix is odd,
        // and then the final value is a single digit. Example: "{C123" gives '{', 'C', 12, 3.
        if (hexSegment.length() % 2 > 0) {
            isOdd = true;
        } else {
            isOdd = false;
        }
        // 123 and 67 are the ASCII codes for '{' and 'C', so the prefix passes through unchanged.
        result[0] = 123;
        result[1] = 67;

        int cursor = 2;

        for(int idx = 2; idx < result.length; ++idx) {
            if (idx == result.length - 1 && isOdd) {
                // Byte.parseByte parses base 10, so a pair can hold at most 99, and a non-digit
                // throws NumberFormatException.
                result[idx] = Byte.parseByte(hexSegment.substring(cursor, cursor + 1));
            } else {
                result[idx] = Byte.parseByte(hexSegment.substring(cursor, cursor + 2));
            }

            cursor += 2;
        }

        return result;
    }

    /**
     * Encodes one marker-delimited segment for convertToBuffer. The escape matchers are tried from
     * shortest to longest, and the first one to return a non-negative length wins. That many chars
     * are consumed and the rest is copied as charset bytes. If a dB escape left data pending, the
     * rest is first split into barcode data and trailing text. Segments no matcher accepts are
     * copied whole, marker included.
     */
    private void appendSegment(String segment) throws UnsupportedEncodingException {
        int segLen = segment.length();
        // Fewer than three chars cannot hold even the shortest escape, ESC|N, so the segment is
        // copied as it is.
        if (segLen < 3) {

            System.arraycopy(segment.getBytes(charsetName), 0, outputBytes, outputPos, segment.getBytes(charsetName).length);
            outputPos += segment.getBytes(charsetName).length;
        } else {

            // The order of the matchers matters: a longer escape is reached only if no shorter
            // matcher claims its prefix. ESC|10lF, for example, is declined by appendEscape4 and
            // appendEscape5 and then matched by appendEscape6 as feedLines(10), while ESC|120hB
            // falls through to skipHeightEscape. The segLen guards keep each matcher's substring
            // inside the segment.
            int escLen = appendFooterEscape(segment);
            if (escLen < 0 && segLen >= 4) {
                escLen = appendEscape4(segment);
            }
            if (escLen < 0 && segLen >= 5) {
                escLen = appendEscape5(segment);
            }
            if (escLen < 0 && segLen >= 6) {
                escLen = appendEscape6(segment);
            }
            if (escLen < 0 && segLen >= 7) {
                escLen = skipHeightEscape(segment);
            }

            // No matcher accepted the segment, so it goes out as charset bytes including the ESC
            // and '|' chars, and any pending barcode stays pending.
            if (escLen < 0) {

                System.arraycopy(segment.getBytes(charsetName), 0, outputBytes, outputPos, segment.getBytes(charsetName).length);
                outputPos += segment.getBytes(charsetName).length;
            } else if (segLen > escLen) {

                // Example: ESC|5dB12345rest. appendEscape5 sets repeatCount to 5, sets the flag
                // and returns 5. The next five chars, "12345", become the barcode data, and "rest"
                // is copied as text after the barcode sequence.
                if (hasPendingRepeat) {
                    // the next repeatCount characters are the barcode data
                    if (repeatCount != 0) {
                        byte[] hexPrefix;
                        // The segment must hold at least repeatCount chars after the escape;
                        // otherwise substring throws StringIndexOutOfBoundsException.
                        String repeatSegment = segment.substring(escLen, repeatCount + escLen);
                        try {
                            // With charsetCode 73, the data may contain {C pieces, which
                            // encodeHexSegments turns into raw decimal bytes; any other type sends
                            // the data as plain charset bytes.
                            if (charsetCode == 73) {
                                hexPrefix = encodeHexSegments(repeatSegment);
                            } else {
                                hexPrefix = repeatSegment.getBytes(charsetName);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            hexPrefix = null;
                        }

                        // The barcode settings go out before the barcode itself, in this order:
                        // font, width, height, text position. Then printBarcode follows with the
                        // type, the data length and the data bytes.
                        System.arraycopy(escapeTable.barcodeFont(fontFace), 0, outputBytes, outputPos, escapeTable.barcodeFont(fontFace).length);
                        outputPos += escapeTable.barcodeFont(fontFace).length;
                        System.arraycopy(escapeTable.barcodeWidth(wideMode), 0, outputBytes, outputPos, escapeTable.barcodeWidth(wideMode).length);
                        outputPos += escapeTable.barcodeWidth(wideMode).length;
                        System.arraycopy(escapeTable.barcodeHeight(heightValue), 0, outputBytes, outputPos, escapeTable.barcodeHeight(heightValue).length);
                        outputPos += escapeTable.barcodeHeight(heightValue).length;
                        System.arraycopy(escapeTable.barcodeTextPosition(rowSpacing), 0, outputBytes, outputPos, escapeTable.barcodeTextPosition(rowSpacing).length);
                        outputPos += escapeTable.barcodeTextPosition(rowSpacing).length;
                        System.arraycopy(escapeTable.printBarcode(charsetCode, hexPrefix.length, hexPrefix), 0, outputBytes, outputPos, escapeTable.printBarcode(charsetCode, hexPrefix.length, hexPrefix).length);
                        outputPos += escapeTable.printBarcode(charsetCode, hexPrefix.length, hexPrefix).length;
                    }
                    // Cleared even when repeatCount is 0; in that case no barcode is emitted and
                    // all text after the escape is copied as plain bytes below.
                    hasPendingRepeat = false;

                    // Any text after the barcode data follows as ordinary charset bytes.
                    if (segLen > escLen + repeatCount) {
                        System.arraycopy(segment.substring(escLen + repeatCount, segLen).getBytes(charsetName), 0, outputBytes, outputPos, segment.substring(escLen + repeatCount, segLen).getBytes(charsetName).length);
                        outputPos += segment.substring(escLen + repeatCount, segLen).getBytes(charsetName).length;
                    }
                } else {
                    // With no barcode pending, everything after the escape is plain text.
                    System.arraycopy(segment.substring(escLen, segLen).getBytes(charsetName), 0, outputBytes, outputPos, segment.substring(escLen, segLen).getBytes(charsetName).length);
                    outputPos += segment.substring(escLen, segLen).getBytes(charsetName).length;
                }
            }
        }
    }

    /**
     * Table-encodes text through altUnicodeTable into outputBytes at outputPos, rebuilding and
     * scanning code units the same way as convertUtf16. The bytes are collected in a local array
     * and copied only after every char has matched. A return of 2 therefore leaves outputBytes and
     * outputPos unchanged, while 0 means byteLen bytes were appended.
     */
    private int appendUtf16Chars(String text) {
        byte[] utf16Bytes;
        try {
            if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
                utf16Bytes = text.getBytes("UTF-16BE");
            } else {
                utf16Bytes = text.getBytes("UTF-16LE");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            utf16Bytes = null;
        }

        int byteLen = utf16Bytes.length / 2;
        byte[] converted = new byte[byteLen];
        int outIdx = 0;

        for(int i = 0; i < utf16Bytes.length; i += 2) {
            int n1;
            byte n2;
            if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
                n1 = utf16Bytes[i] & 0xff;
                n2 = utf16Bytes[i + 1];
            } else {
                n1 = utf16Bytes[i + 1] & 0xff;
                n2 = utf16Bytes[i];
            }

            // n1 was masked when it was read, and n2 is masked here; either way the result is the
            // unsigned 16-bit code unit. For example, a high byte of 0x1E and a low byte of 0xA0
            // give 0x1EA0.
            int ucs2Char = (n1 * 256 + (n2 & 0xff) & 0xffff);
            boolean found = false;

            for(int j = 0; j < 256; ++j) {
                if (ucs2Char == (altUnicodeTable[j] & 0xffff)) {
                    converted[outIdx++] = (byte) j;
                    found = true;
                    break;
                }
            }

            // Returns on the first unmapped char, before anything has been copied.
            if (!found) {
                return 2;
            }
        }

        // byteLen equals the number of matched chars at this point, because any miss has already
        // returned.
        System.arraycopy(converted, 0, outputBytes, outputPos, byteLen);
        outputPos += byteLen;
        return 0;
    }

    /**
     * Table-based counterpart of appendSegment, used by convertString: it runs the same escape
     * matchers in the same order, then encodes what follows with appendUtf16Chars. It returns 0 or
     * 2. It does not read hasPendingRepeat, so text after a dB escape is encoded as ordinary text
     * and the flag stays set. Escape bytes are appended before the text is checked, but on failure
     * convertString discards the whole buffer.
     */
    private int appendEncodedChars(String segment) {
        int escLen = 0;
        int segLen3 = segment.length();

        if (segLen3 < 3) {
            // Too short for an escape. Here escLen holds the result of appendUtf16Chars, 0 or 2,
            // not a count of consumed chars.
            escLen = appendUtf16Chars(segment);
        } else {
            escLen = appendFooterEscape(segment);
            if (escLen < 0 && segLen3 >= 4) {
                escLen = appendEscape4(segment);
            }
            if (escLen < 0 && segLen3 >= 5) {
                escLen = appendEscape5(segment);
            }
            if (escLen < 0 && segLen3 >= 6) {
                escLen = appendEscape6(segment);
            }
            if (escLen < 0 && segLen3 >= 7) {
                escLen = skipHeightEscape(segment);
            }

            // No escape was recognised, so the whole segment, ESC and '|' included, is
            // table-encoded. Both tables map 0x1B and 0x7C to themselves, so the marker chars pass
            // through as bytes.
            if (escLen < 0) {
                return appendUtf16Chars(segment);
            }

            // An escape that fills the whole segment leaves nothing to encode, and the method
            // returns 0.
            if (segLen3 > escLen) {
                return appendUtf16Chars(segment.substring(escLen, segLen3));
            }
            return 0;
        }

        return escLen;
    }

    /**
     * Same as appendUtf16Chars except that it searches unicodeTable; the Alt conversion path uses
     * it.
     */
    private int appendUtf16AltChars(String text) {
        byte[] utf16Bytes;
        try {
            if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
                utf16Bytes = text.getBytes("UTF-16BE");
            } else {
                utf16Bytes = text.getBytes("UTF-16LE");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            utf16Bytes = null;
        }

        int byteLen = utf16Bytes.length / 2;
        byte[] converted = new byte[byteLen];
        int outIdx = 0;

        for(int i = 0; i < utf16Bytes.length; i += 2) {
            int n1;
            byte n2;
            if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
                n1 = utf16Bytes[i] & 0xff;
                n2 = utf16Bytes[i + 1];
            } else {
                n1 = utf16Bytes[i + 1] & 0xff;
                n2 = utf16Bytes[i];
            }

            int ucs2Char = (n1 * 256 + (n2 & 0xff) & 0xffff);
            boolean found = false;

            for(int j = 0; j < 256; ++j) {
                if (ucs2Char == (unicodeTable[j] & 0xffff)) {
                    converted[outIdx++] = (byte) j;
                    found = true;
                    break;
                }
            }

            if (!found) {
                return 2;
            }
        }

        System.arraycopy(converted, 0, outputBytes, outputPos, byteLen);
        outputPos += byteLen;
        return 0;
    }

    /**
     * Same matcher chain as appendEncodedChars, but the text after the escape is encoded through
     * unicodeTable via appendUtf16AltChars. Returns 0 or 2, and like appendEncodedChars it leaves
     * hasPendingRepeat untouched.
     */
    private int appendEncodedAltChars(String segment) {
        int escLen = 0;
        int segLen3 = segment.length();

        if (segLen3 < 3) {
            escLen = appendUtf16AltChars(segment);
        } else {

            escLen = appendFooterEscape(segment);
            if (escLen < 0 && segLen3 >= 4) {
                escLen = appendEscape4(segment);
            }
            if (escLen < 0 && segLen3 >= 5) {
                escLen = appendEscape5(segment);
            }
            if (escLen < 0 && segLen3 >= 6) {
                escLen = appendEscape6(segment);
            }
            if (escLen < 0 && segLen3 >= 7) {
                escLen = skipHeightEscape(segment);
            }

            if (escLen < 0) {
                return appendUtf16AltChars(segment);
            }

            if (segLen3 > escLen) {
                return appendUtf16AltChars(segment.substring(escLen, segLen3));
            }
            return 0;
        }

        return escLen;
    }

    /**
     * Tries the first five chars against the five-char escapes. On a match it returns 5 after
     * appending the command bytes or updating a field; otherwise it returns -1 and changes
     * nothing. The B-suffixed codes wB, hB, rB, fB, tB and dB only update barcode fields for
     * appendSegment. Exact strings are tried first, then patterns on chars 3 and 4, whose
     * Integer.parseInt throws NumberFormatException when the parsed char is not a digit.
     */
    private int appendEscape5(String segment) {
        String escSeq;
        escSeq = segment.substring(0, 5);

        int processed = -1;

        if (escSeq.equals("\u001b|!bC")) {
            processed = 5;
            // !bC turns bold off with bold(0), the opposite of the four-char bC.
            System.arraycopy(escapeTable.bold(0), 0, outputBytes, outputPos, escapeTable.bold(0).length);
            outputPos += escapeTable.bold(0).length;
        } else if (escSeq.equals("\u001b|1uC")) {
            processed = 5;
            System.arraycopy(escapeTable.underline(1), 0, outputBytes, outputPos, escapeTable.underline(1).length);
            outputPos += escapeTable.underline(1).length;
        } else if (escSeq.equals("\u001b|2uC")) {
            processed = 5;
            System.arraycopy(escapeTable.underline(2), 0, outputBytes, outputPos, escapeTable.underline(2).length);
            outputPos += escapeTable.underline(2).length;
        } else if (escSeq.equals("\u001b|!uC")) {
            processed = 5;
            System.arraycopy(escapeTable.underline(0), 0, outputBytes, outputPos, escapeTable.underline(0).length);
            outputPos += escapeTable.underline(0).length;
        } else if (escSeq.equals("\u001b|0uC")) {
            processed = 5;
            System.arraycopy(escapeTable.underline(0), 0, outputBytes, outputPos, escapeTable.underline(0).length);
            outputPos += escapeTable.underline(0).length;
        } else if (escSeq.charAt(4) == 66 && escSeq.charAt(3) >= 48 && escSeq.charAt(3) <= 57) {
            processed = 5;
            System.arraycopy(escapeTable.printBitmap(0), 0, outputBytes, outputPos, escapeTable.printBitmap(0).length);
            outputPos += escapeTable.printBitmap(0).length;
        } else if (escSeq.equals("\u001b|rvC")) {
            processed = 5;
            System.arraycopy(escapeTable.reverse(1), 0, outputBytes, outputPos, escapeTable.reverse(1).length);
            outputPos += escapeTable.reverse(1).length;
        } else if (escSeq.substring(3, 5).equals("hC")) {
            processed = 5;
            int heightMode = Integer.parseInt(escSeq.substring(2, 3));
            int tableIdx = 0;
            // The default label sits in the middle of the switch, but it only catches unlisted
            // values and breaks at once.
            switch (heightMode) {
                case 2:
                    tableIdx = 16;
                    break;
                case 3:
                    tableIdx = 32;
                    break;
                case 4:
                    tableIdx = 48;
                    break;
                default:
                    break;
                case 5:
                    tableIdx = 64;
                    break;
                case 6:
                    tableIdx = 80;
                    break;
                case 7:
                    tableIdx = 96;
                    break;
                case 8:
                    tableIdx = 112;
            }

            System.arraycopy(escapeTable.charSize(tableIdx), 0, outputBytes, outputPos, escapeTable.charSize(tableIdx).length);
            outputPos += escapeTable.charSize(tableIdx).length;
        } else if (escSeq.substring(3, 5).equals("vC")) {
            // ESC|nvC gives charSize(n - 1) for n from 1 to 8, so 3 gives charSize(2); 0 and 9
            // give charSize(0).
            processed = 5;
            int charSet = Integer.parseInt(escSeq.substring(2, 3));
            int charSetIdx = 0;
            if (charSet >= 1 && charSet <= 8) {
                charSetIdx = charSet - 1;
            }

            System.arraycopy(escapeTable.charSize(charSetIdx), 0, outputBytes, outputPos, escapeTable.charSize(charSetIdx).length);
            outputPos += escapeTable.charSize(charSetIdx).length;
        } else if (escSeq.substring(3, 5).equals("fT")) {
            processed = 5;
            // Only ESC|2fT selects font 1; every other digit selects font 0.
            int fontIdx1 = Integer.parseInt(escSeq.substring(2, 3)) - 1;
            if (fontIdx1 != 1) {
                fontIdx1 = 0;
            }

            System.arraycopy(escapeTable.selectFont(fontIdx1), 0, outputBytes, outputPos, escapeTable.selectFont(fontIdx1).length);
            outputPos += escapeTable.selectFont(fontIdx1).length;
        } else if (escSeq.substring(3, 5).equals("fP")) {
            // The five-char fP ignores its digit and emits feedLines(1).
            processed = 5;
            System.arraycopy(escapeTable.feedLines(1), 0, outputBytes, outputPos, escapeTable.feedLines(1).length);
            outputPos += escapeTable.feedLines(1).length;
        } else if (escSeq.substring(3, 5).equals("lF")) {
            processed = 5;
            int flipLeft5 = Integer.parseInt(escSeq.substring(2, 3));
            System.arraycopy(escapeTable.feedLines(flipLeft5), 0, outputBytes, outputPos, escapeTable.feedLines(flipLeft5).length);
            outputPos += escapeTable.feedLines(flipLeft5).length;
        } else if (escSeq.substring(3, 5).equals("uF")) {
            processed = 5;
            int flipUp5 = Integer.parseInt(escSeq.substring(2, 3));
            System.arraycopy(escapeTable.feedUnits(flipUp5), 0, outputBytes, outputPos, escapeTable.feedUnits(flipUp5).length);
            outputPos += escapeTable.feedUnits(flipUp5).length;
        } else if (escSeq.charAt(4) == 70) {
            processed = 5;
            System.arraycopy(escapeTable.feedPaper(Integer.parseInt(escSeq.substring(2, 4)), 0), 0, outputBytes, outputPos, escapeTable.feedPaper(Integer.parseInt(escSeq.substring(2, 4)), 0).length);
            outputPos += escapeTable.feedPaper(Integer.parseInt(escSeq.substring(2, 4)), 0).length;
        } else if (escSeq.substring(3, 5).equals("wB")) {
            processed = 5;
            wideMode = Integer.parseInt(escSeq.substring(2, 3));
        } else if (escSeq.substring(3, 5).equals("hB")) {
            processed = 5;
            heightValue = Integer.parseInt(escSeq.substring(2, 3));
        } else if (escSeq.substring(3, 5).equals("rB")) {
            processed = 5;
            rowSpacing = Integer.parseInt(escSeq.substring(2, 3));
        } else if (escSeq.substring(3, 5).equals("fB")) {
            processed = 5;
            fontFace = Integer.parseInt(escSeq.substring(2, 3));
        } else if (escSeq.substring(3, 5).equals("tB")) {
            processed = 5;
            int charCode = Integer.parseInt(escSeq.substring(2, 3));
            switch (charCode) {
                case 0:
                    charsetCode = 65;
                    break;
                case 1:
                    charsetCode = 66;
                    break;
                case 2:
                    charsetCode = 67;
                    break;
                case 3:
                    charsetCode = 68;
                    break;
                case 4:
                    charsetCode = 69;
                    break;
                case 5:
                    charsetCode = 70;
                    break;
                case 6:
                    charsetCode = 71;
                    break;
                case 7:
                    charsetCode = 72;
                    break;
                case 8:
                    charsetCode = 73;
            }
        } else if (escSeq.substring(3, 5).equals("dB")) {
            processed = 5;
            repeatCount = Integer.parseInt(escSeq.substring(2, 3));
            hasPendingRepeat = true;
        }

        return processed;
    }

    /**
     * Tries the first four chars against the four-char escapes, returning 4 after appending the
     * command bytes or -1 with nothing appended. The size codes 1C to 4C map to charSize 0, 16, 1
     * and 17. rA, cA and lA map to alignment 2, 1 and 0. uC and bC turn underline and bold on.
     */
    private int appendEscape4(String segment) {
        String escSeq;
        escSeq = segment.substring(0, 4);

        int processed = -1;

        if (escSeq.equals("\u001b|1C")) {
            processed = 4;
            System.arraycopy(escapeTable.charSize(0), 0, outputBytes, outputPos, escapeTable.charSize(0).length);
            outputPos += escapeTable.charSize(0).length;
        } else if (escSeq.equals("\u001b|2C")) {
            processed = 4;
            System.arraycopy(escapeTable.charSize(16), 0, outputBytes, outputPos, escapeTable.charSize(16).length);
            outputPos += escapeTable.charSize(16).length;
        } else if (escSeq.equals("\u001b|3C")) {
            processed = 4;
            System.arraycopy(escapeTable.charSize(1), 0, outputBytes, outputPos, escapeTable.charSize(1).length);
            outputPos += escapeTable.charSize(1).length;
        } else if (escSeq.equals("\u001b|4C")) {
            processed = 4;
            System.arraycopy(escapeTable.charSize(17), 0, outputBytes, outputPos, escapeTable.charSize(17).length);
            outputPos += escapeTable.charSize(17).length;
        } else if (escSeq.equals("\u001b|rA")) {
            processed = 4;
            System.arraycopy(escapeTable.alignment(2), 0, outputBytes, outputPos, escapeTable.alignment(2).length);
            outputPos += escapeTable.alignment(2).length;
        } else if (escSeq.equals("\u001b|cA")) {
            processed = 4;
            System.arraycopy(escapeTable.alignment(1), 0, outputBytes, outputPos, escapeTable.alignment(1).length);
            outputPos += escapeTable.alignment(1).length;
        } else if (escSeq.equals("\u001b|lA")) {
            processed = 4;
            System.arraycopy(escapeTable.alignment(0), 0, outputBytes, outputPos, escapeTable.alignment(0).length);
            outputPos += escapeTable.alignment(0).length;
        } else if (escSeq.equals("\u001b|uC")) {
            processed = 4;
            System.arraycopy(escapeTable.underline(1), 0, outputBytes, outputPos, escapeTable.underline(1).length);
            outputPos += escapeTable.underline(1).length;
        } else if (escSeq.equals("\u001b|bC")) {
            processed = 4;
            System.arraycopy(escapeTable.bold(1), 0, outputBytes, outputPos, escapeTable.bold(1).length);
            outputPos += escapeTable.bold(1).length;
        } else if (escSeq.charAt(3) == 66) {
            processed = 4;
            System.arraycopy(escapeTable.printBitmap(0), 0, outputBytes, outputPos, escapeTable.printBitmap(0).length);
            outputPos += escapeTable.printBitmap(0).length;
        } else if (escSeq.equals("\u001b|fP")) {
            processed = 4;
            System.arraycopy(escapeTable.cutPaper(5), 0, outputBytes, outputPos, escapeTable.cutPaper(5).length);
            outputPos += escapeTable.cutPaper(5).length;
        } else if (escSeq.charAt(3) == 70) {
            processed = 4;
            System.arraycopy(escapeTable.feedPaper(Integer.parseInt(escSeq.substring(2, 3)), 0), 0, outputBytes, outputPos, escapeTable.feedPaper(Integer.parseInt(escSeq.substring(2, 3)), 0).length);
            outputPos += escapeTable.feedPaper(Integer.parseInt(escSeq.substring(2, 3)), 0).length;
        }

        return processed;
    }

    /**
     * Recognises only ESC|nnnhB: it stores the three-digit value in heightValue and returns 7
     * without emitting anything. Example: ESC|120hB sets heightValue to 120. It is reached only
     * after every shorter matcher has declined.
     */
    private int skipHeightEscape(String segment) {
        String escSeq;
        escSeq = segment.substring(0, 7);

        int processed = -1;
        if (escSeq.substring(5, 7).equals("hB")) {
            processed = 7;
            heightValue = Integer.parseInt(escSeq.substring(2, 5));
        }

        return processed;
    }

    /**
     * Matches six-char escapes in four forms: a two-digit number at index 2 followed by lF, uF, hB
     * or dB; fP with two ignored chars before it; or exactly ESC|!rvC, which emits reverse(0).
     * Returns 6 or -1. Example: ESC|10uF gives feedUnits(10), and ESC|12dB sets repeatCount to 12
     * and marks barcode data as pending.
     */
    private int appendEscape6(String segment) {
        String escSeq;
        escSeq = segment.substring(0, 6);

        int processed = -1;
        if (escSeq.substring(4, 6).equals("fP")) {
            processed = 6;
            System.arraycopy(escapeTable.feedLines(1), 0, outputBytes, outputPos, escapeTable.feedLines(1).length);
            outputPos += escapeTable.feedLines(1).length;
        } else if (escSeq.substring(4, 6).equals("lF")) {
            processed = 6;
            int flipLeft6 = Integer.parseInt(escSeq.substring(2, 4));
            System.arraycopy(escapeTable.feedLines(flipLeft6), 0, outputBytes, outputPos, escapeTable.feedLines(flipLeft6).length);
            outputPos += escapeTable.feedLines(flipLeft6).length;
        } else if (escSeq.substring(4, 6).equals("uF")) {
            processed = 6;
            int flipUp6 = Integer.parseInt(escSeq.substring(2, 4));
            System.arraycopy(escapeTable.feedUnits(flipUp6), 0, outputBytes, outputPos, escapeTable.feedUnits(flipUp6).length);
            outputPos += escapeTable.feedUnits(flipUp6).length;
        } else if (escSeq.equals("\u001b|!rvC")) {
            processed = 6;
            System.arraycopy(escapeTable.reverse(0), 0, outputBytes, outputPos, escapeTable.reverse(0).length);
            outputPos += escapeTable.reverse(0).length;
        } else if (escSeq.substring(4, 6).equals("hB")) {
            processed = 6;
            heightValue = Integer.parseInt(escSeq.substring(2, 4));
        } else if (escSeq.substring(4, 6).equals("dB")) {
            processed = 6;
            repeatCount = Integer.parseInt(escSeq.substring(2, 4));
            hasPendingRepeat = true;
        }

        return processed;
    }

    /**
     * Handles ESC|N, the only three-char escape, and is the first matcher every segment of three
     * or more chars meets. It returns 3 after appending an optional line feed and four reset
     * sequences, or -1 with nothing appended.
     */
    private int appendFooterEscape(String segment) {
        String escSeq;
        escSeq = segment.substring(0, 3);

        int processed = -1;
        if (escSeq.equals("\u001b|N")) {
            processed = 3;
            // When newlineMode is 1, the line feed goes before the reset sequences.
            if (newlineMode == 1) {
                System.arraycopy(newlineBytes, 0, outputBytes, outputPos, newlineBytes.length);
                outputPos += newlineBytes.length;
            }

            // Reset order: resetFormat(0), reverse(0), alignment(0), selectFont(0); no charSize
            // sequence is sent here.
            System.arraycopy(escapeTable.resetFormat(0), 0, outputBytes, outputPos, escapeTable.resetFormat(0).length);
            outputPos += escapeTable.resetFormat(0).length;
            System.arraycopy(escapeTable.reverse(0), 0, outputBytes, outputPos, escapeTable.reverse(0).length);
            outputPos += escapeTable.reverse(0).length;
            System.arraycopy(escapeTable.alignment(0), 0, outputBytes, outputPos, escapeTable.alignment(0).length);
            outputPos += escapeTable.alignment(0).length;
            System.arraycopy(escapeTable.selectFont(0), 0, outputBytes, outputPos, escapeTable.selectFont(0).length);
            outputPos += escapeTable.selectFont(0).length;
        }

        return processed;
    }

    /**
     * Encodes barcode data for charsetCode 73. It cuts the data at each {C into pieces and passes
     * each piece through toBytes in order, so afterBrace carries over from one piece to the next.
     * Example: "AB{C1234" becomes the charset bytes of "AB" followed by '{', 'C', 12, 34.
     */
    private byte[] encodeHexSegments(String segment) throws UnsupportedEncodingException {
        int nextStart = 0;
        int curStart = 0;
        // Set first, so the first {C piece of each barcode is decoded no matter how the previous
        // barcode ended.
        afterBrace = true;
        // Sized to the char count. Pieces are appended at prefixLen, and only the used part is
        // returned; a {C piece shrinks, for example the six chars "{C1234" yield four bytes.
        byte[] encoded = new byte[segment.length()];
        int prefixLen = 0;
        int bytesLen = segment.length();

        do {
            // Searching from curStart + 1 skips the {C that the current piece starts with. A {C at
            // index 0 therefore starts the first piece instead of splitting off an empty one.
            nextStart = segment.indexOf("{C", curStart + 1);
            if (nextStart < 0) {
                // The last piece runs to the end of the data, and the result is trimmed to the
                // bytes actually produced.
                byte[] tail = toBytes(segment.substring(curStart, bytesLen));
                System.arraycopy(tail, 0, encoded, prefixLen, tail.length);
                prefixLen += tail.length;
                byte[] out = new byte[prefixLen];
                System.arraycopy(encoded, 0, out, 0, out.length);
                return out;
            }

            if (nextStart > 0) {
                // Piece from the current start up to the next {C, encoded in order so that
                // afterBrace follows the data from left to right.
                byte[] part = toBytes(segment.substring(curStart, nextStart));
                System.arraycopy(part, 0, encoded, prefixLen, part.length);
                prefixLen += part.length;
            }

            curStart = nextStart;
        } while (true);
    }

    /**
     * Builds an encoder for the table-based methods: it fills both lookup tables, creates the
     * command table and keeps the sink. charsetName is left unset, so this instance has no charset
     * for convertToBuffer or the barcode encoding.
     */
    protected VietnameseEncoder(OutputSink sink) {
 // Every index from 0x01 to 0xFF of both tables is filled below, so only index 0 keeps Java's
 // default value of 0.
 unicodeTable[0x01] = 0x0001;
        unicodeTable[0x02] = 0x1EB2;
        unicodeTable[0x03] = 0x0003;
        unicodeTable[0x04] = 0x0004;
        unicodeTable[0x05] = 0x1EB4;
        unicodeTable[0x06] = 0x1EAA;
        unicodeTable[0x07] = 0x0007;
        unicodeTable[0x08] = 0x0008;
        unicodeTable[0x09] = 0x0009;
        unicodeTable[0x0A] = 0x000A;
        unicodeTable[0x0B] = 0x000B;
        unicodeTable[0x0C] = 0x000C;
        unicodeTable[0x0D] = 0x000D;
        unicodeTable[0x0E] = 0x000E;
        unicodeTable[0x0F] = 0x000F;
        unicodeTable[0x10] = 0x0010;
        unicodeTable[0x11] = 0x0011;
        unicodeTable[0x12] = 0x0012;
        unicodeTable[0x13] = 0x0013;
        unicodeTable[0x14] = 0x1EF6;
        unicodeTable[0x15] = 0x0015;
        unicodeTable[0x16] = 0x0016;
        unicodeTable[0x17] = 0x0017;
        unicodeTable[0x18] = 0x0018;
        unicodeTable[0x19] = 0x1EF8;
        unicodeTable[0x1A] = 0x001A;
        unicodeTable[0x1B] = 0x001B;
        unicodeTable[0x1C] = 0x001C;
        unicodeTable[0x1D] = 0x001D;
        unicodeTable[0x1E] = 0x1EF4;
        unicodeTable[0x1F] = 0x001F;
        unicodeTable[0x20] = 0x0020;
        unicodeTable[0x21] = 0x0021;
        unicodeTable[0x22] = 0x0022;
        unicodeTable[0x23] = 0x0023;
        unicodeTable[0x24] = 0x0024;
        unicodeTable[0x25] = 0x0025;
        unicodeTable[0x26] = 0x0026;
        unicodeTable[0x27] = 0x0027;
        unicodeTable[0x28] = 0x0028;
        unicodeTable[0x29] = 0x0029;
        unicodeTable[0x2A] = 0x002A;
        unicodeTable[0x2B] = 0x002B;
        unicodeTable[0x2C] = 0x002C;
        unicodeTable[0x2D] = 0x002D;
        unicodeTable[0x2E] = 0x002E;
        unicodeTable[0x2F] = 0x002F;
        unicodeTable[0x30] = 0x0030;
        unicodeTable[0x31] = 0x0031;
        unicodeTable[0x32] = 0x0032;
        unicodeTable[0x33] = 0x0033;
        unicodeTable[0x34] = 0x0034;
        unicodeTable[0x35] = 0x0035;
        unicodeTable[0x36] = 0x0036;
        unicodeTable[0x37] = 0x0037;
        unicodeTable[0x38] = 0x0038;
        unicodeTable[0x39] = 0x0039;
        unicodeTable[0x3A] = 0x003A;
        unicodeTable[0x3B] = 0x003B;
        unicodeTable[0x3C] = 0x003C;
        unicodeTable[0x3D] = 0x003D;
        unicodeTable[0x3E] = 0x003E;
        unicodeTable[0x3F] = 0x003F;
        unicodeTable[0x40] = 0x0040;
        unicodeTable[0x41] = 0x0041;
        unicodeTable[0x42] = 0x0042;
        unicodeTable[0x43] = 0x0043;
        unicodeTable[0x44] = 0x0044;
        unicodeTable[0x45] = 0x0045;
        unicodeTable[0x46] = 0x0046;
        unicodeTable[0x47] = 0x0047;
        unicodeTable[0x48] = 0x0048;
        unicodeTable[0x49] = 0x0049;
        unicodeTable[0x4A] = 0x004A;
        unicodeTable[0x4B] = 0x004B;
        unicodeTable[0x4C] = 0x004C;
        unicodeTable[0x4D] = 0x004D;
        unicodeTable[0x4E] = 0x004E;
        unicodeTable[0x4F] = 0x004F;
        unicodeTable[0x50] = 0x0050;
        unicodeTable[0x51] = 0x0051;
        unicodeTable[0x52] = 0x0052;
        unicodeTable[0x53] = 0x0053;
        unicodeTable[0x54] = 0x0054;
        unicodeTable[0x55] = 0x0055;
        unicodeTable[0x56] = 0x0056;
        unicodeTable[0x57] = 0x0057;
        unicodeTable[0x58] = 0x0058;
        unicodeTable[0x59] = 0x0059;
        unicodeTable[0x5A] = 0x005A;
        unicodeTable[0x5B] = 0x005B;
        unicodeTable[0x5C] = 0x005C;
        unicodeTable[0x5D] = 0x005D;
        unicodeTable[0x5E] = 0x005E;
        unicodeTable[0x5F] = 0x005F;
        unicodeTable[0x60] = 0x0060;
        unicodeTable[0x61] = 0x0061;
        unicodeTable[0x62] = 0x0062;
        unicodeTable[0x63] = 0x0063;
        unicodeTable[0x64] = 0x0064;
        unicodeTable[0x65] = 0x0065;
        unicodeTable[0x66] = 0x0066;
        unicodeTable[0x67] = 0x0067;
        unicodeTable[0x68] = 0x0068;
        unicodeTable[0x69] = 0x0069;
        unicodeTable[0x6A] = 0x006A;
        unicodeTable[0x6B] = 0x006B;
        unicodeTable[0x6C] = 0x006C;
        unicodeTable[0x6D] = 0x006D;
        unicodeTable[0x6E] = 0x006E;
        unicodeTable[0x6F] = 0x006F;
        unicodeTable[0x70] = 0x0070;
        unicodeTable[0x71] = 0x0071;
        unicodeTable[0x72] = 0x0072;
        unicodeTable[0x73] = 0x0073;
        unicodeTable[0x74] = 0x0074;
        unicodeTable[0x75] = 0x0075;
        unicodeTable[0x76] = 0x0076;
        unicodeTable[0x77] = 0x0077;
        unicodeTable[0x78] = 0x0078;
        unicodeTable[0x79] = 0x0079;
        unicodeTable[0x7A] = 0x007A;
        unicodeTable[0x7B] = 0x007B;
        unicodeTable[0x7C] = 0x007C;
        unicodeTable[0x7D] = 0x007D;
        unicodeTable[0x7E] = 0x007E;
        unicodeTable[0x7F] = 0x007F;

        // Upper half of unicodeTable: the bytes from 0x80 to 0xFF that convertUtf16Alt,
        // convertStringAlt and appendUtf16AltChars can emit beyond the low range.
        unicodeTable[0x80] = 0x1EA0;
        unicodeTable[0x81] = 0x1EAE;
        unicodeTable[0x82] = 0x1EB0;
        unicodeTable[0x83] = 0x1EB6;
        unicodeTable[0x84] = 0x1EA4;
        unicodeTable[0x85] = 0x1EA6;
        unicodeTable[0x86] = 0x1EA8;
        unicodeTable[0x87] = 0x1EAC;
        unicodeTable[0x88] = 0x1EBC;
        unicodeTable[0x89] = 0x1EB8;
        unicodeTable[0x8A] = 0x1EBE;
        unicodeTable[0x8B] = 0x1EC0;
        unicodeTable[0x8C] = 0x1EC2;
        unicodeTable[0x8D] = 0x1EC4;
        unicodeTable[0x8E] = 0x1EC6;
        unicodeTable[0x8F] = 0x1ED0;
        unicodeTable[0x90] = 0x1ED2;
        unicodeTable[0x91] = 0x1ED4;
        unicodeTable[0x92] = 0x1ED6;
        unicodeTable[0x93] = 0x1ED8;
        unicodeTable[0x94] = 0x1EE2;
        unicodeTable[0x95] = 0x1EDA;
        unicodeTable[0x96] = 0x1EDC;
        unicodeTable[0x97] = 0x1EDE;
        unicodeTable[0x98] = 0x1ECA;
        unicodeTable[0x99] = 0x1ECE;
        unicodeTable[0x9A] = 0x1ECC;
        unicodeTable[0x9B] = 0x1EC8;
        unicodeTable[0x9C] = 0x1EE6;
        unicodeTable[0x9D] = 0x0168;
        unicodeTable[0x9E] = 0x1EE4;
        unicodeTable[0x9F] = 0x1EF2;
        unicodeTable[0xA0] = 0x00D5;
        unicodeTable[0xA1] = 0x1EAF;
        unicodeTable[0xA2] = 0x1EB1;
        unicodeTable[0xA3] = 0x1EB7;
        unicodeTable[0xA4] = 0x1EA5;
        unicodeTable[0xA5] = 0x1EA7;
        unicodeTable[0xA6] = 0x1EA9;
        unicodeTable[0xA7] = 0x1EAD;
        unicodeTable[0xA8] = 0x1EBD;
        unicodeTable[0xA9] = 0x1EB9;
        unicodeTable[0xAA] = 0x1EBF;
        unicodeTable[0xAB] = 0x1EC1;
        unicodeTable[0xAC] = 0x1EC3;
        unicodeTable[0xAD] = 0x1EC5;
        unicodeTable[0xAE] = 0x1EC7;
        unicodeTable[0xAF] = 0x1ED1;
        unicodeTable[0xB0] = 0x1ED3;
        unicodeTable[0xB1] = 0x1ED5;
        unicodeTable[0xB2] = 0x1ED7;
        unicodeTable[0xB3] = 0x1EE0;
        unicodeTable[0xB4] = 0x01A0;
        unicodeTable[0xB5] = 0x1ED9;
        unicodeTable[0xB6] = 0x1EDD;
        unicodeTable[0xB7] = 0x1EDF;
        unicodeTable[0xB8] = 0x1ECB;
        unicodeTable[0xB9] = 0x1EF0;
        unicodeTable[0xBA] = 0x1EE8;
        unicodeTable[0xBB] = 0x1EEA;
        unicodeTable[0xBC] = 0x1EEC;
        unicodeTable[0xBD] = 0x01A1;
        unicodeTable[0xBE] = 0x1EDB;
        unicodeTable[0xBF] = 0x01AF;

        unicodeTable[0xC0] = 0x00C0;
        unicodeTable[0xC1] = 0x00C1;
        unicodeTable[0xC2] = 0x00C2;
        unicodeTable[0xC3] = 0x00C3;
        unicodeTable[0xC4] = 0x1EA2;
        unicodeTable[0xC5] = 0x0102;
        unicodeTable[0xC6] = 0x1EB3;
        unicodeTable[0xC7] = 0x1EB5;
        unicodeTable[0xC8] = 0x00C8;
        unicodeTable[0xC9] = 0x00C9;
        unicodeTable[0xCA] = 0x00CA;
        unicodeTable[0xCB] = 0x1EBA;
        unicodeTable[0xCC] = 0x00CC;
        unicodeTable[0xCD] = 0x00CD;
        unicodeTable[0xCE] = 0x0128;
        unicodeTable[0xCF] = 0x1EF3;
        unicodeTable[0xD0] = 0x0110;
        unicodeTable[0xD1] = 0x1EE9;
        unicodeTable[0xD2] = 0x00D2;
        unicodeTable[0xD3] = 0x00D3;
        unicodeTable[0xD4] = 0x00D4;
        unicodeTable[0xD5] = 0x1EA1;
        unicodeTable[0xD6] = 0x1EF7;
        unicodeTable[0xD7] = 0x1EEB;
        unicodeTable[0xD8] = 0x1EED;
        unicodeTable[0xD9] = 0x00D9;
        unicodeTable[0xDA] = 0x00DA;
        unicodeTable[0xDB] = 0x1EF9;
        unicodeTable[0xDC] = 0x1EF5;
        unicodeTable[0xDD] = 0x00DD;
        unicodeTable[0xDE] = 0x1EE1;
        unicodeTable[0xDF] = 0x01B0;
        unicodeTable[0xE0] = 0x00E0;
        unicodeTable[0xE1] = 0x00E1;
        unicodeTable[0xE2] = 0x00E2;
        unicodeTable[0xE3] = 0x00E3;
        unicodeTable[0xE4] = 0x1EA3;
        unicodeTable[0xE5] = 0x0103;
        unicodeTable[0xE6] = 0x1EEF;
        unicodeTable[0xE7] = 0x1EAB;
        unicodeTable[0xE8] = 0x00E8;
        unicodeTable[0xE9] = 0x00E9;
        unicodeTable[0xEA] = 0x00EA;
        unicodeTable[0xEB] = 0x1EBB;
        unicodeTable[0xEC] = 0x00EC;
        unicodeTable[0xED] = 0x00ED;
        unicodeTable[0xEE] = 0x0129;
        unicodeTable[0xEF] = 0x1EC9;
        unicodeTable[0xF0] = 0x0111;
        unicodeTable[0xF1] = 0x1EF1;
        unicodeTable[0xF2] = 0x00F2;
        unicodeTable[0xF3] = 0x00F3;
        unicodeTable[0xF4] = 0x00F4;
        unicodeTable[0xF5] = 0x00F5;
        unicodeTable[0xF6] = 0x1ECF;
        unicodeTable[0xF7] = 0x1ECD;
        unicodeTable[0xF8] = 0x1EE5;
        unicodeTable[0xF9] = 0x00F9;
        unicodeTable[0xFA] = 0x00FA;
        unicodeTable[0xFB] = 0x0169;
        unicodeTable[0xFC] = 0x1EE7;
        unicodeTable[0xFD] = 0x00FD;
        unicodeTable[0xFE] = 0x1EE3;
        unicodeTable[0xFF] = 0x1EEE;
        // altUnicodeTable starts here; indices 0x01 to 0x7F map to themselves.
        altUnicodeTable[0x01] = 0x0001;
        altUnicodeTable[0x02] = 0x0002;
        altUnicodeTable[0x03] = 0x0003;
        altUnicodeTable[0x04] = 0x0004;
        altUnicodeTable[0x05] = 0x0005;
        altUnicodeTable[0x06] = 0x0006;
        altUnicodeTable[0x07] = 0x0007;
        altUnicodeTable[0x08] = 0x0008;
        altUnicodeTable[0x09] = 0x0009;
        altUnicodeTable[0x0A] = 0x000A;
        altUnicodeTable[0x0B] = 0x000B;
        altUnicodeTable[0x0C] = 0x000C;
        altUnicodeTable[0x0D] = 0x000D;
        altUnicodeTable[0x0E] = 0x000E;
        altUnicodeTable[0x0F] = 0x000F;
        altUnicodeTable[0x10] = 0x0010;
        altUnicodeTable[0x11] = 0x0011;
        altUnicodeTable[0x12] = 0x0012;
        altUnicodeTable[0x13] = 0x0013;
        altUnicodeTable[0x14] = 0x0014;
        altUnicodeTable[0x15] = 0x0015;
        altUnicodeTable[0x16] = 0x0016;
        altUnicodeTable[0x17] = 0x0017;
        altUnicodeTable[0x18] = 0x0018;
        altUnicodeTable[0x19] = 0x0019;
        altUnicodeTable[0x1A] = 0x001A;
        altUnicodeTable[0x1B] = 0x001B;
        altUnicodeTable[0x1C] = 0x001C;
        altUnicodeTable[0x1D] = 0x001D;
        altUnicodeTable[0x1E] = 0x001E;
        altUnicodeTable[0x1F] = 0x001F;
        altUnicodeTable[0x20] = 0x0020;
        altUnicodeTable[0x21] = 0x0021;
        altUnicodeTable[0x22] = 0x0022;
        altUnicodeTable[0x23] = 0x0023;
        altUnicodeTable[0x24] = 0x0024;
        altUnicodeTable[0x25] = 0x0025;
        altUnicodeTable[0x26] = 0x0026;
        altUnicodeTable[0x27] = 0x0027;
        altUnicodeTable[0x28] = 0x0028;
        altUnicodeTable[0x29] = 0x0029;
        altUnicodeTable[0x2A] = 0x002A;
        altUnicodeTable[0x2B] = 0x002B;
        altUnicodeTable[0x2C] = 0x002C;
        altUnicodeTable[0x2D] = 0x002D;
        altUnicodeTable[0x2E] = 0x002E;
        altUnicodeTable[0x2F] = 0x002F;
        altUnicodeTable[0x30] = 0x0030;
        altUnicodeTable[0x31] = 0x0031;
        altUnicodeTable[0x32] = 0x0032;
        altUnicodeTable[0x33] = 0x0033;
        altUnicodeTable[0x34] = 0x0034;
        altUnicodeTable[0x35] = 0x0035;
        altUnicodeTable[0x36] = 0x0036;
        altUnicodeTable[0x37] = 0x0037;
        altUnicodeTable[0x38] = 0x0038;
        altUnicodeTable[0x39] = 0x0039;
        altUnicodeTable[0x3A] = 0x003A;
        altUnicodeTable[0x3B] = 0x003B;
        altUnicodeTable[0x3C] = 0x003C;
        altUnicodeTable[0x3D] = 0x003D;
        altUnicodeTable[0x3E] = 0x003E;
        altUnicodeTable[0x3F] = 0x003F;
        altUnicodeTable[0x40] = 0x0040;
        altUnicodeTable[0x41] = 0x0041;
        altUnicodeTable[0x42] = 0x0042;
        altUnicodeTable[0x43] = 0x0043;
        altUnicodeTable[0x44] = 0x0044;
        altUnicodeTable[0x45] = 0x0045;
        altUnicodeTable[0x46] = 0x0046;
        altUnicodeTable[0x47] = 0x0047;
        altUnicodeTable[0x48] = 0x0048;
        altUnicodeTable[0x49] = 0x0049;
        altUnicodeTable[0x4A] = 0x004A;
        altUnicodeTable[0x4B] = 0x004B;
        altUnicodeTable[0x4C] = 0x004C;
        altUnicodeTable[0x4D] = 0x004D;
        altUnicodeTable[0x4E] = 0x004E;
        altUnicodeTable[0x4F] = 0x004F;
        altUnicodeTable[0x50] = 0x0050;
        altUnicodeTable[0x51] = 0x0051;
        altUnicodeTable[0x52] = 0x0052;
        altUnicodeTable[0x53] = 0x0053;
        altUnicodeTable[0x54] = 0x0054;
        altUnicodeTable[0x55] = 0x0055;
        altUnicodeTable[0x56] = 0x0056;
        altUnicodeTable[0x57] = 0x0057;
        altUnicodeTable[0x58] = 0x0058;
        altUnicodeTable[0x59] = 0x0059;
        altUnicodeTable[0x5A] = 0x005A;
        altUnicodeTable[0x5B] = 0x005B;
        altUnicodeTable[0x5C] = 0x005C;
        altUnicodeTable[0x5D] = 0x005D;
        altUnicodeTable[0x5E] = 0x005E;
        altUnicodeTable[0x5F] = 0x005F;
        altUnicodeTable[0x60] = 0x0060;
        altUnicodeTable[0x61] = 0x0061;
        altUnicodeTable[0x62] = 0x0062;
        altUnicodeTable[0x63] = 0x0063;
        altUnicodeTable[0x64] = 0x0064;
        altUnicodeTable[0x65] = 0x0065;
        altUnicodeTable[0x66] = 0x0066;
        altUnicodeTable[0x67] = 0x0067;
        altUnicodeTable[0x68] = 0x0068;
        altUnicodeTable[0x69] = 0x0069;
        altUnicodeTable[0x6A] = 0x006A;
        altUnicodeTable[0x6B] = 0x006B;
        altUnicodeTable[0x6C] = 0x006C;
        altUnicodeTable[0x6D] = 0x006D;
        altUnicodeTable[0x6E] = 0x006E;
        altUnicodeTable[0x6F] = 0x006F;
        altUnicodeTable[0x70] = 0x0070;
        altUnicodeTable[0x71] = 0x0071;
        altUnicodeTable[0x72] = 0x0072;
        altUnicodeTable[0x73] = 0x0073;
        altUnicodeTable[0x74] = 0x0074;
        altUnicodeTable[0x75] = 0x0075;
        altUnicodeTable[0x76] = 0x0076;
        altUnicodeTable[0x77] = 0x0077;
        altUnicodeTable[0x78] = 0x0078;
        altUnicodeTable[0x79] = 0x0079;
        altUnicodeTable[0x7A] = 0x007A;
        altUnicodeTable[0x7B] = 0x007B;
        altUnicodeTable[0x7C] = 0x007C;
        altUnicodeTable[0x7D] = 0x007D;
        altUnicodeTable[0x7E] = 0x007E;
        altUnicodeTable[0x7F] = 0x007F;
        // Upper half of altUnicodeTable, searched by convertUtf16, convertString and
        // appendUtf16Chars.
        altUnicodeTable[0x80] = 0x06F0;
        altUnicodeTable[0x81] = 0x06F1;
        altUnicodeTable[0x82] = 0x06F2;
        altUnicodeTable[0x83] = 0x06F3;
        altUnicodeTable[0x84] = 0x06F4;
        altUnicodeTable[0x85] = 0x06F5;
        altUnicodeTable[0x86] = 0x06F6;
        altUnicodeTable[0x87] = 0x06F7;
        altUnicodeTable[0x88] = 0x06F8;
        altUnicodeTable[0x89] = 0x06F9;
        altUnicodeTable[0x8A] = 0x060C;
        altUnicodeTable[0x8B] = 0x0640;
        altUnicodeTable[0x8C] = 0x061F;
        altUnicodeTable[0x8D] = 0xFE81;
        altUnicodeTable[0x8E] = 0xFE8B;
        altUnicodeTable[0x8F] = 0xFE80;
        altUnicodeTable[0x90] = 0xFE8D;
        altUnicodeTable[0x91] = 0xFE8E;
        altUnicodeTable[0x92] = 0xFE8F;
        altUnicodeTable[0x93] = 0xFE91;
        altUnicodeTable[0x94] = 0xFB56;
        altUnicodeTable[0x95] = 0xFB58;
        altUnicodeTable[0x96] = 0xFE95;
        altUnicodeTable[0x97] = 0xFE97;
        altUnicodeTable[0x98] = 0xFE99;
        altUnicodeTable[0x99] = 0xFE9B;
        altUnicodeTable[0x9A] = 0xFE9D;
        altUnicodeTable[0x9B] = 0xFE9F;
        altUnicodeTable[0x9C] = 0xFB7A;
        altUnicodeTable[0x9D] = 0xFB7C;
        altUnicodeTable[0x9E] = 0xFEA1;
        altUnicodeTable[0x9F] = 0xFEA3;
        altUnicodeTable[0xA0] = 0xFEA5;
        altUnicodeTable[0xA1] = 0xFEA7;
        altUnicodeTable[0xA2] = 0xFEA9;
        altUnicodeTable[0xA3] = 0xFEAB;
        altUnicodeTable[0xA4] = 0xFEAD;
        altUnicodeTable[0xA5] = 0xFEAF;
        altUnicodeTable[0xA6] = 0xFB8A;
        altUnicodeTable[0xA7] = 0xFEB1;
        altUnicodeTable[0xA8] = 0xFEB3;
        altUnicodeTable[0xA9] = 0xFEB5;
        altUnicodeTable[0xAA] = 0xFEB7;
        altUnicodeTable[0xAB] = 0xFEB9;
        altUnicodeTable[0xAC] = 0xFEBB;
        altUnicodeTable[0xAD] = 0xFEBD;
        altUnicodeTable[0xAE] = 0xFEBF;
        altUnicodeTable[0xAF] = 0xFEC1;
        altUnicodeTable[0xB0] = 0x2591;
        altUnicodeTable[0xB1] = 0x2592;
        altUnicodeTable[0xB2] = 0x2593;
        altUnicodeTable[0xB3] = 0x2502;
        altUnicodeTable[0xB4] = 0x2524;
        altUnicodeTable[0xB5] = 0x2561;
        altUnicodeTable[0xB6] = 0x2562;
        altUnicodeTable[0xB7] = 0x2556;
        altUnicodeTable[0xB8] = 0x2555;
        altUnicodeTable[0xB9] = 0x2563;
        altUnicodeTable[0xBA] = 0x2551;
        altUnicodeTable[0xBB] = 0x2557;
        altUnicodeTable[0xBC] = 0x255D;
        altUnicodeTable[0xBD] = 0x255C;
        altUnicodeTable[0xBE] = 0x255B;
        altUnicodeTable[0xBF] = 0x2510;
        altUnicodeTable[0xC0] = 0x2514;
        altUnicodeTable[0xC1] = 0x2534;
        altUnicodeTable[0xC2] = 0x252C;
        altUnicodeTable[0xC3] = 0x251C;
        altUnicodeTable[0xC4] = 0x2500;
        altUnicodeTable[0xC5] = 0x253C;
        altUnicodeTable[0xC6] = 0x255E;
        altUnicodeTable[0xC7] = 0x255F;
        altUnicodeTable[0xC8] = 0x255A;
        altUnicodeTable[0xC9] = 0x2554;
        altUnicodeTable[0xCA] = 0x2569;
        altUnicodeTable[0xCB] = 0x2566;
        altUnicodeTable[0xCC] = 0x2560;
        altUnicodeTable[0xCD] = 0x2550;
        altUnicodeTable[0xCE] = 0x256C;
        altUnicodeTable[0xCF] = 0x2567;
        altUnicodeTable[0xD0] = 0x2568;
        altUnicodeTable[0xD1] = 0x2564;
        altUnicodeTable[0xD2] = 0x2565;
        altUnicodeTable[0xD3] = 0x2559;
        altUnicodeTable[0xD4] = 0x2558;
        altUnicodeTable[0xD5] = 0x2552;
        altUnicodeTable[0xD6] = 0x2553;
        altUnicodeTable[0xD7] = 0x256B;
        altUnicodeTable[0xD8] = 0x256A;
        altUnicodeTable[0xD9] = 0x2518;
        altUnicodeTable[0xDA] = 0x250C;
        altUnicodeTable[0xDB] = 0x2588;
        altUnicodeTable[0xDC] = 0x2584;
        altUnicodeTable[0xDD] = 0x258C;
        altUnicodeTable[0xDE] = 0x2590;
        altUnicodeTable[0xDF] = 0x2580;
        altUnicodeTable[0xE0] = 0xFEC5;
        altUnicodeTable[0xE1] = 0xFEC9;
        altUnicodeTable[0xE2] = 0xFECA;
        altUnicodeTable[0xE3] = 0xFECC;
        altUnicodeTable[0xE4] = 0xFECB;
        altUnicodeTable[0xE5] = 0xFECD;
        altUnicodeTable[0xE6] = 0xFECE;
        altUnicodeTable[0xE7] = 0xFED0;
        altUnicodeTable[0xE8] = 0xFECF;
        altUnicodeTable[0xE9] = 0xFED1;
        altUnicodeTable[0xEA] = 0xFED3;
        altUnicodeTable[0xEB] = 0xFED5;
        altUnicodeTable[0xEC] = 0xFED7;
        altUnicodeTable[0xED] = 0xFB8E;
        altUnicodeTable[0xEE] = 0xFB90;
        altUnicodeTable[0xEF] = 0xFB92;
        altUnicodeTable[0xF0] = 0xFB94;
        altUnicodeTable[0xF1] = 0xFEDD;
        altUnicodeTable[0xF2] = 0xFEFB;
        altUnicodeTable[0xF3] = 0xFEDF;
        altUnicodeTable[0xF4] = 0xFEE1;
        altUnicodeTable[0xF5] = 0xFEE3;
        altUnicodeTable[0xF6] = 0xFEE5;
        altUnicodeTable[0xF7] = 0xFEE7;
        altUnicodeTable[0xF8] = 0xFEED;
        altUnicodeTable[0xF9] = 0xFEE9;
        altUnicodeTable[0xFA] = 0xFEEC;
        altUnicodeTable[0xFB] = 0xFEEB;
        altUnicodeTable[0xFC] = 0xFBFD;
        altUnicodeTable[0xFD] = 0xFBFC;
        altUnicodeTable[0xFE] = 0xFBFE;
        altUnicodeTable[0xFF] = 0x00A0;
        // The command table is created in the constructor, so it exists before any conversion
        // method can run.
        escapeTable = new EscPosCommands();
        this.sink = sink;
    }

    /**
     * Same table setup as the one-argument constructor, plus the charset name used by
     * convertToBuffer, appendSegment and the barcode encoding.
     */
    protected VietnameseEncoder(String charsetName, OutputSink sink) {
 unicodeTable[0x01] = 0x0001;
        unicodeTable[0x02] = 0x1EB2;
        unicodeTable[0x03] = 0x0003;
        unicodeTable[0x04] = 0x0004;
        unicodeTable[0x05] = 0x1EB4;
        unicodeTable[0x06] = 0x1EAA;
        unicodeTable[0x07] = 0x0007;
        unicodeTable[0x08] = 0x0008;
        unicodeTable[0x09] = 0x0009;
        unicodeTable[0x0A] = 0x000A;
        unicodeTable[0x0B] = 0x000B;
        unicodeTable[0x0C] = 0x000C;
        unicodeTable[0x0D] = 0x000D;
        unicodeTable[0x0E] = 0x000E;
        unicodeTable[0x0F] = 0x000F;
        unicodeTable[0x10] = 0x0010;
        unicodeTable[0x11] = 0x0011;
        unicodeTable[0x12] = 0x0012;
        unicodeTable[0x13] = 0x0013;
        unicodeTable[0x14] = 0x1EF6;
        unicodeTable[0x15] = 0x0015;
        unicodeTable[0x16] = 0x0016;
        unicodeTable[0x17] = 0x0017;
        unicodeTable[0x18] = 0x0018;
        unicodeTable[0x19] = 0x1EF8;
        unicodeTable[0x1A] = 0x001A;
        unicodeTable[0x1B] = 0x001B;
        unicodeTable[0x1C] = 0x001C;
        unicodeTable[0x1D] = 0x001D;
        unicodeTable[0x1E] = 0x1EF4;
        unicodeTable[0x1F] = 0x001F;
        unicodeTable[0x20] = 0x0020;
        unicodeTable[0x21] = 0x0021;
        unicodeTable[0x22] = 0x0022;
        unicodeTable[0x23] = 0x0023;
        unicodeTable[0x24] = 0x0024;
        unicodeTable[0x25] = 0x0025;
        unicodeTable[0x26] = 0x0026;
        unicodeTable[0x27] = 0x0027;
        unicodeTable[0x28] = 0x0028;
        unicodeTable[0x29] = 0x0029;
        unicodeTable[0x2A] = 0x002A;
        unicodeTable[0x2B] = 0x002B;
        unicodeTable[0x2C] = 0x002C;
        unicodeTable[0x2D] = 0x002D;
        unicodeTable[0x2E] = 0x002E;
        unicodeTable[0x2F] = 0x002F;
        unicodeTable[0x30] = 0x0030;
        unicodeTable[0x31] = 0x0031;
        unicodeTable[0x32] = 0x0032;
        unicodeTable[0x33] = 0x0033;
        unicodeTable[0x34] = 0x0034;
        unicodeTable[0x35] = 0x0035;
        unicodeTable[0x36] = 0x0036;
        unicodeTable[0x37] = 0x0037;
        unicodeTable[0x38] = 0x0038;
        unicodeTable[0x39] = 0x0039;
        unicodeTable[0x3A] = 0x003A;
        unicodeTable[0x3B] = 0x003B;
        unicodeTable[0x3C] = 0x003C;
        unicodeTable[0x3D] = 0x003D;
        unicodeTable[0x3E] = 0x003E;
        unicodeTable[0x3F] = 0x003F;
        unicodeTable[0x40] = 0x0040;
        unicodeTable[0x41] = 0x0041;
        unicodeTable[0x42] = 0x0042;
        unicodeTable[0x43] = 0x0043;
        unicodeTable[0x44] = 0x0044;
        unicodeTable[0x45] = 0x0045;
        unicodeTable[0x46] = 0x0046;
        unicodeTable[0x47] = 0x0047;
        unicodeTable[0x48] = 0x0048;
        unicodeTable[0x49] = 0x0049;
        unicodeTable[0x4A] = 0x004A;
        unicodeTable[0x4B] = 0x004B;
        unicodeTable[0x4C] = 0x004C;
        unicodeTable[0x4D] = 0x004D;
        unicodeTable[0x4E] = 0x004E;
        unicodeTable[0x4F] = 0x004F;
        unicodeTable[0x50] = 0x0050;
        unicodeTable[0x51] = 0x0051;
        unicodeTable[0x52] = 0x0052;
        unicodeTable[0x53] = 0x0053;
        unicodeTable[0x54] = 0x0054;
        unicodeTable[0x55] = 0x0055;
        unicodeTable[0x56] = 0x0056;
        unicodeTable[0x57] = 0x0057;
        unicodeTable[0x58] = 0x0058;
        unicodeTable[0x59] = 0x0059;
        unicodeTable[0x5A] = 0x005A;
        unicodeTable[0x5B] = 0x005B;
        unicodeTable[0x5C] = 0x005C;
        unicodeTable[0x5D] = 0x005D;
        unicodeTable[0x5E] = 0x005E;
        unicodeTable[0x5F] = 0x005F;
        unicodeTable[0x60] = 0x0060;
        unicodeTable[0x61] = 0x0061;
        unicodeTable[0x62] = 0x0062;
        unicodeTable[0x63] = 0x0063;
        unicodeTable[0x64] = 0x0064;
        unicodeTable[0x65] = 0x0065;
        unicodeTable[0x66] = 0x0066;
        unicodeTable[0x67] = 0x0067;
        unicodeTable[0x68] = 0x0068;
        unicodeTable[0x69] = 0x0069;
        unicodeTable[0x6A] = 0x006A;
        unicodeTable[0x6B] = 0x006B;
        unicodeTable[0x6C] = 0x006C;
        unicodeTable[0x6D] = 0x006D;
        unicodeTable[0x6E] = 0x006E;
        unicodeTable[0x6F] = 0x006F;
        unicodeTable[0x70] = 0x0070;
        unicodeTable[0x71] = 0x0071;
        unicodeTable[0x72] = 0x0072;
        unicodeTable[0x73] = 0x0073;
        unicodeTable[0x74] = 0x0074;
        unicodeTable[0x75] = 0x0075;
        unicodeTable[0x76] = 0x0076;
        unicodeTable[0x77] = 0x0077;
        unicodeTable[0x78] = 0x0078;
        unicodeTable[0x79] = 0x0079;
        unicodeTable[0x7A] = 0x007A;
        unicodeTable[0x7B] = 0x007B;
        unicodeTable[0x7C] = 0x007C;
        unicodeTable[0x7D] = 0x007D;
        unicodeTable[0x7E] = 0x007E;
        unicodeTable[0x7F] = 0x007F;

        unicodeTable[0x80] = 0x1EA0;
        unicodeTable[0x81] = 0x1EAE;
        unicodeTable[0x82] = 0x1EB0;
        unicodeTable[0x83] = 0x1EB6;
        unicodeTable[0x84] = 0x1EA4;
        unicodeTable[0x85] = 0x1EA6;
        unicodeTable[0x86] = 0x1EA8;
        unicodeTable[0x87] = 0x1EAC;
        unicodeTable[0x88] = 0x1EBC;
        unicodeTable[0x89] = 0x1EB8;
        unicodeTable[0x8A] = 0x1EBE;
        unicodeTable[0x8B] = 0x1EC0;
        unicodeTable[0x8C] = 0x1EC2;
        unicodeTable[0x8D] = 0x1EC4;
        unicodeTable[0x8E] = 0x1EC6;
        unicodeTable[0x8F] = 0x1ED0;
        unicodeTable[0x90] = 0x1ED2;
        unicodeTable[0x91] = 0x1ED4;
        unicodeTable[0x92] = 0x1ED6;
        unicodeTable[0x93] = 0x1ED8;
        unicodeTable[0x94] = 0x1EE2;
        unicodeTable[0x95] = 0x1EDA;
        unicodeTable[0x96] = 0x1EDC;
        unicodeTable[0x97] = 0x1EDE;
        unicodeTable[0x98] = 0x1ECA;
        unicodeTable[0x99] = 0x1ECE;
        unicodeTable[0x9A] = 0x1ECC;
        unicodeTable[0x9B] = 0x1EC8;
        unicodeTable[0x9C] = 0x1EE6;
        unicodeTable[0x9D] = 0x0168;
        unicodeTable[0x9E] = 0x1EE4;
        unicodeTable[0x9F] = 0x1EF2;
        unicodeTable[0xA0] = 0x00D5;
        unicodeTable[0xA1] = 0x1EAF;
        unicodeTable[0xA2] = 0x1EB1;
        unicodeTable[0xA3] = 0x1EB7;
        unicodeTable[0xA4] = 0x1EA5;
        unicodeTable[0xA5] = 0x1EA7;
        unicodeTable[0xA6] = 0x1EA9;
        unicodeTable[0xA7] = 0x1EAD;
        unicodeTable[0xA8] = 0x1EBD;
        unicodeTable[0xA9] = 0x1EB9;
        unicodeTable[0xAA] = 0x1EBF;
        unicodeTable[0xAB] = 0x1EC1;
        unicodeTable[0xAC] = 0x1EC3;
        unicodeTable[0xAD] = 0x1EC5;
        unicodeTable[0xAE] = 0x1EC7;
        unicodeTable[0xAF] = 0x1ED1;
        unicodeTable[0xB0] = 0x1ED3;
        unicodeTable[0xB1] = 0x1ED5;
        unicodeTable[0xB2] = 0x1ED7;
        unicodeTable[0xB3] = 0x1EE0;
        unicodeTable[0xB4] = 0x01A0;
        unicodeTable[0xB5] = 0x1ED9;
        unicodeTable[0xB6] = 0x1EDD;
        unicodeTable[0xB7] = 0x1EDF;
        unicodeTable[0xB8] = 0x1ECB;
        unicodeTable[0xB9] = 0x1EF0;
        unicodeTable[0xBA] = 0x1EE8;
        unicodeTable[0xBB] = 0x1EEA;
        unicodeTable[0xBC] = 0x1EEC;
        unicodeTable[0xBD] = 0x01A1;
        unicodeTable[0xBE] = 0x1EDB;
        unicodeTable[0xBF] = 0x01AF;

        unicodeTable[0xC0] = 0x00C0;
        unicodeTable[0xC1] = 0x00C1;
        unicodeTable[0xC2] = 0x00C2;
        unicodeTable[0xC3] = 0x00C3;
        unicodeTable[0xC4] = 0x1EA2;
        unicodeTable[0xC5] = 0x0102;
        unicodeTable[0xC6] = 0x1EB3;
        unicodeTable[0xC7] = 0x1EB5;
        unicodeTable[0xC8] = 0x00C8;
        unicodeTable[0xC9] = 0x00C9;
        unicodeTable[0xCA] = 0x00CA;
        unicodeTable[0xCB] = 0x1EBA;
        unicodeTable[0xCC] = 0x00CC;
        unicodeTable[0xCD] = 0x00CD;
        unicodeTable[0xCE] = 0x0128;
        unicodeTable[0xCF] = 0x1EF3;
        unicodeTable[0xD0] = 0x0110;
        unicodeTable[0xD1] = 0x1EE9;
        unicodeTable[0xD2] = 0x00D2;
        unicodeTable[0xD3] = 0x00D3;
        unicodeTable[0xD4] = 0x00D4;
        unicodeTable[0xD5] = 0x1EA1;
        unicodeTable[0xD6] = 0x1EF7;
        unicodeTable[0xD7] = 0x1EEB;
        unicodeTable[0xD8] = 0x1EED;
        unicodeTable[0xD9] = 0x00D9;
        unicodeTable[0xDA] = 0x00DA;
        unicodeTable[0xDB] = 0x1EF9;
        unicodeTable[0xDC] = 0x1EF5;
        unicodeTable[0xDD] = 0x00DD;
        unicodeTable[0xDE] = 0x1EE1;
        unicodeTable[0xDF] = 0x01B0;
        unicodeTable[0xE0] = 0x00E0;
        unicodeTable[0xE1] = 0x00E1;
        unicodeTable[0xE2] = 0x00E2;
        unicodeTable[0xE3] = 0x00E3;
        unicodeTable[0xE4] = 0x1EA3;
        unicodeTable[0xE5] = 0x0103;
        unicodeTable[0xE6] = 0x1EEF;
        unicodeTable[0xE7] = 0x1EAB;
        unicodeTable[0xE8] = 0x00E8;
        unicodeTable[0xE9] = 0x00E9;
        unicodeTable[0xEA] = 0x00EA;
        unicodeTable[0xEB] = 0x1EBB;
        unicodeTable[0xEC] = 0x00EC;
        unicodeTable[0xED] = 0x00ED;
        unicodeTable[0xEE] = 0x0129;
        unicodeTable[0xEF] = 0x1EC9;
        unicodeTable[0xF0] = 0x0111;
        unicodeTable[0xF1] = 0x1EF1;
        unicodeTable[0xF2] = 0x00F2;
        unicodeTable[0xF3] = 0x00F3;
        unicodeTable[0xF4] = 0x00F4;
        unicodeTable[0xF5] = 0x00F5;
        unicodeTable[0xF6] = 0x1ECF;
        unicodeTable[0xF7] = 0x1ECD;
        unicodeTable[0xF8] = 0x1EE5;
        unicodeTable[0xF9] = 0x00F9;
        unicodeTable[0xFA] = 0x00FA;
        unicodeTable[0xFB] = 0x0169;
        unicodeTable[0xFC] = 0x1EE7;
        unicodeTable[0xFD] = 0x00FD;
        unicodeTable[0xFE] = 0x1EE3;
        unicodeTable[0xFF] = 0x1EEE;
        altUnicodeTable[0x01] = 0x0001;
        altUnicodeTable[0x02] = 0x0002;
        altUnicodeTable[0x03] = 0x0003;
        altUnicodeTable[0x04] = 0x0004;
        altUnicodeTable[0x05] = 0x0005;
        altUnicodeTable[0x06] = 0x0006;
        altUnicodeTable[0x07] = 0x0007;
        altUnicodeTable[0x08] = 0x0008;
        altUnicodeTable[0x09] = 0x0009;
        altUnicodeTable[0x0A] = 0x000A;
        altUnicodeTable[0x0B] = 0x000B;
        altUnicodeTable[0x0C] = 0x000C;
        altUnicodeTable[0x0D] = 0x000D;
        altUnicodeTable[0x0E] = 0x000E;
        altUnicodeTable[0x0F] = 0x000F;
        altUnicodeTable[0x10] = 0x0010;
        altUnicodeTable[0x11] = 0x0011;
        altUnicodeTable[0x12] = 0x0012;
        altUnicodeTable[0x13] = 0x0013;
        altUnicodeTable[0x14] = 0x0014;
        altUnicodeTable[0x15] = 0x0015;
        altUnicodeTable[0x16] = 0x0016;
        altUnicodeTable[0x17] = 0x0017;
        altUnicodeTable[0x18] = 0x0018;
        altUnicodeTable[0x19] = 0x0019;
        altUnicodeTable[0x1A] = 0x001A;
        altUnicodeTable[0x1B] = 0x001B;
        altUnicodeTable[0x1C] = 0x001C;
        altUnicodeTable[0x1D] = 0x001D;
        altUnicodeTable[0x1E] = 0x001E;
        altUnicodeTable[0x1F] = 0x001F;
        altUnicodeTable[0x20] = 0x0020;
        altUnicodeTable[0x21] = 0x0021;
        altUnicodeTable[0x22] = 0x0022;
        altUnicodeTable[0x23] = 0x0023;
        altUnicodeTable[0x24] = 0x0024;
        altUnicodeTable[0x25] = 0x0025;
        altUnicodeTable[0x26] = 0x0026;
        altUnicodeTable[0x27] = 0x0027;
        altUnicodeTable[0x28] = 0x0028;
        altUnicodeTable[0x29] = 0x0029;
        altUnicodeTable[0x2A] = 0x002A;
        altUnicodeTable[0x2B] = 0x002B;
        altUnicodeTable[0x2C] = 0x002C;
        altUnicodeTable[0x2D] = 0x002D;
        altUnicodeTable[0x2E] = 0x002E;
        altUnicodeTable[0x2F] = 0x002F;
        altUnicodeTable[0x30] = 0x0030;
        altUnicodeTable[0x31] = 0x0031;
        altUnicodeTable[0x32] = 0x0032;
        altUnicodeTable[0x33] = 0x0033;
        altUnicodeTable[0x34] = 0x0034;
        altUnicodeTable[0x35] = 0x0035;
        altUnicodeTable[0x36] = 0x0036;
        altUnicodeTable[0x37] = 0x0037;
        altUnicodeTable[0x38] = 0x0038;
        altUnicodeTable[0x39] = 0x0039;
        altUnicodeTable[0x3A] = 0x003A;
        altUnicodeTable[0x3B] = 0x003B;
        altUnicodeTable[0x3C] = 0x003C;
        altUnicodeTable[0x3D] = 0x003D;
        altUnicodeTable[0x3E] = 0x003E;
        altUnicodeTable[0x3F] = 0x003F;
        altUnicodeTable[0x40] = 0x0040;
        altUnicodeTable[0x41] = 0x0041;
        altUnicodeTable[0x42] = 0x0042;
        altUnicodeTable[0x43] = 0x0043;
        altUnicodeTable[0x44] = 0x0044;
        altUnicodeTable[0x45] = 0x0045;
        altUnicodeTable[0x46] = 0x0046;
        altUnicodeTable[0x47] = 0x0047;
        altUnicodeTable[0x48] = 0x0048;
        altUnicodeTable[0x49] = 0x0049;
        altUnicodeTable[0x4A] = 0x004A;
        altUnicodeTable[0x4B] = 0x004B;
        altUnicodeTable[0x4C] = 0x004C;
        altUnicodeTable[0x4D] = 0x004D;
        altUnicodeTable[0x4E] = 0x004E;
        altUnicodeTable[0x4F] = 0x004F;
        altUnicodeTable[0x50] = 0x0050;
        altUnicodeTable[0x51] = 0x0051;
        altUnicodeTable[0x52] = 0x0052;
        altUnicodeTable[0x53] = 0x0053;
        altUnicodeTable[0x54] = 0x0054;
        altUnicodeTable[0x55] = 0x0055;
        altUnicodeTable[0x56] = 0x0056;
        altUnicodeTable[0x57] = 0x0057;
        altUnicodeTable[0x58] = 0x0058;
        altUnicodeTable[0x59] = 0x0059;
        altUnicodeTable[0x5A] = 0x005A;
        altUnicodeTable[0x5B] = 0x005B;
        altUnicodeTable[0x5C] = 0x005C;
        altUnicodeTable[0x5D] = 0x005D;
        altUnicodeTable[0x5E] = 0x005E;
        altUnicodeTable[0x5F] = 0x005F;
        altUnicodeTable[0x60] = 0x0060;
        altUnicodeTable[0x61] = 0x0061;
        altUnicodeTable[0x62] = 0x0062;
        altUnicodeTable[0x63] = 0x0063;
        altUnicodeTable[0x64] = 0x0064;
        altUnicodeTable[0x65] = 0x0065;
        altUnicodeTable[0x66] = 0x0066;
        altUnicodeTable[0x67] = 0x0067;
        altUnicodeTable[0x68] = 0x0068;
        altUnicodeTable[0x69] = 0x0069;
        altUnicodeTable[0x6A] = 0x006A;
        altUnicodeTable[0x6B] = 0x006B;
        altUnicodeTable[0x6C] = 0x006C;
        altUnicodeTable[0x6D] = 0x006D;
        altUnicodeTable[0x6E] = 0x006E;
        altUnicodeTable[0x6F] = 0x006F;
        altUnicodeTable[0x70] = 0x0070;
        altUnicodeTable[0x71] = 0x0071;
        altUnicodeTable[0x72] = 0x0072;
        altUnicodeTable[0x73] = 0x0073;
        altUnicodeTable[0x74] = 0x0074;
        altUnicodeTable[0x75] = 0x0075;
        altUnicodeTable[0x76] = 0x0076;
        altUnicodeTable[0x77] = 0x0077;
        altUnicodeTable[0x78] = 0x0078;
        altUnicodeTable[0x79] = 0x0079;
        altUnicodeTable[0x7A] = 0x007A;
        altUnicodeTable[0x7B] = 0x007B;
        altUnicodeTable[0x7C] = 0x007C;
        altUnicodeTable[0x7D] = 0x007D;
        altUnicodeTable[0x7E] = 0x007E;
        altUnicodeTable[0x7F] = 0x007F;
        altUnicodeTable[0x80] = 0x06F0;
        altUnicodeTable[0x81] = 0x06F1;
        altUnicodeTable[0x82] = 0x06F2;
        altUnicodeTable[0x83] = 0x06F3;
        altUnicodeTable[0x84] = 0x06F4;
        altUnicodeTable[0x85] = 0x06F5;
        altUnicodeTable[0x86] = 0x06F6;
        altUnicodeTable[0x87] = 0x06F7;
        altUnicodeTable[0x88] = 0x06F8;
        altUnicodeTable[0x89] = 0x06F9;
        altUnicodeTable[0x8A] = 0x060C;
        altUnicodeTable[0x8B] = 0x0640;
        altUnicodeTable[0x8C] = 0x061F;
        altUnicodeTable[0x8D] = 0xFE81;
        altUnicodeTable[0x8E] = 0xFE8B;
        altUnicodeTable[0x8F] = 0xFE80;
        altUnicodeTable[0x90] = 0xFE8D;
        altUnicodeTable[0x91] = 0xFE8E;
        altUnicodeTable[0x92] = 0xFE8F;
        altUnicodeTable[0x93] = 0xFE91;
        altUnicodeTable[0x94] = 0xFB56;
        altUnicodeTable[0x95] = 0xFB58;
        altUnicodeTable[0x96] = 0xFE95;
        altUnicodeTable[0x97] = 0xFE97;
        altUnicodeTable[0x98] = 0xFE99;
        altUnicodeTable[0x99] = 0xFE9B;
        altUnicodeTable[0x9A] = 0xFE9D;
        altUnicodeTable[0x9B] = 0xFE9F;
        altUnicodeTable[0x9C] = 0xFB7A;
        altUnicodeTable[0x9D] = 0xFB7C;
        altUnicodeTable[0x9E] = 0xFEA1;
        altUnicodeTable[0x9F] = 0xFEA3;
        altUnicodeTable[0xA0] = 0xFEA5;
        altUnicodeTable[0xA1] = 0xFEA7;
        altUnicodeTable[0xA2] = 0xFEA9;
        altUnicodeTable[0xA3] = 0xFEAB;
        altUnicodeTable[0xA4] = 0xFEAD;
        altUnicodeTable[0xA5] = 0xFEAF;
        altUnicodeTable[0xA6] = 0xFB8A;
        altUnicodeTable[0xA7] = 0xFEB1;
        altUnicodeTable[0xA8] = 0xFEB3;
        altUnicodeTable[0xA9] = 0xFEB5;
        altUnicodeTable[0xAA] = 0xFEB7;
        altUnicodeTable[0xAB] = 0xFEB9;
        altUnicodeTable[0xAC] = 0xFEBB;
        altUnicodeTable[0xAD] = 0xFEBD;
        altUnicodeTable[0xAE] = 0xFEBF;
        altUnicodeTable[0xAF] = 0xFEC1;
        altUnicodeTable[0xB0] = 0x2591;
        altUnicodeTable[0xB1] = 0x2592;
        altUnicodeTable[0xB2] = 0x2593;
        altUnicodeTable[0xB3] = 0x2502;
        altUnicodeTable[0xB4] = 0x2524;
        altUnicodeTable[0xB5] = 0x2561;
        altUnicodeTable[0xB6] = 0x2562;
        altUnicodeTable[0xB7] = 0x2556;
        altUnicodeTable[0xB8] = 0x2555;
        altUnicodeTable[0xB9] = 0x2563;
        altUnicodeTable[0xBA] = 0x2551;
        altUnicodeTable[0xBB] = 0x2557;
        altUnicodeTable[0xBC] = 0x255D;
        altUnicodeTable[0xBD] = 0x255C;
        altUnicodeTable[0xBE] = 0x255B;
        altUnicodeTable[0xBF] = 0x2510;
        altUnicodeTable[0xC0] = 0x2514;
        altUnicodeTable[0xC1] = 0x2534;
        altUnicodeTable[0xC2] = 0x252C;
        altUnicodeTable[0xC3] = 0x251C;
        altUnicodeTable[0xC4] = 0x2500;
        altUnicodeTable[0xC5] = 0x253C;
        altUnicodeTable[0xC6] = 0x255E;
        altUnicodeTable[0xC7] = 0x255F;
        altUnicodeTable[0xC8] = 0x255A;
        altUnicodeTable[0xC9] = 0x2554;
        altUnicodeTable[0xCA] = 0x2569;
        altUnicodeTable[0xCB] = 0x2566;
        altUnicodeTable[0xCC] = 0x2560;
        altUnicodeTable[0xCD] = 0x2550;
        altUnicodeTable[0xCE] = 0x256C;
        altUnicodeTable[0xCF] = 0x2567;
        altUnicodeTable[0xD0] = 0x2568;
        altUnicodeTable[0xD1] = 0x2564;
        altUnicodeTable[0xD2] = 0x2565;
        altUnicodeTable[0xD3] = 0x2559;
        altUnicodeTable[0xD4] = 0x2558;
        altUnicodeTable[0xD5] = 0x2552;
        altUnicodeTable[0xD6] = 0x2553;
        altUnicodeTable[0xD7] = 0x256B;
        altUnicodeTable[0xD8] = 0x256A;
        altUnicodeTable[0xD9] = 0x2518;
        altUnicodeTable[0xDA] = 0x250C;
        altUnicodeTable[0xDB] = 0x2588;
        altUnicodeTable[0xDC] = 0x2584;
        altUnicodeTable[0xDD] = 0x258C;
        altUnicodeTable[0xDE] = 0x2590;
        altUnicodeTable[0xDF] = 0x2580;
        altUnicodeTable[0xE0] = 0xFEC5;
        altUnicodeTable[0xE1] = 0xFEC9;
        altUnicodeTable[0xE2] = 0xFECA;
        altUnicodeTable[0xE3] = 0xFECC;
        altUnicodeTable[0xE4] = 0xFECB;
        altUnicodeTable[0xE5] = 0xFECD;
        altUnicodeTable[0xE6] = 0xFECE;
        altUnicodeTable[0xE7] = 0xFED0;
        altUnicodeTable[0xE8] = 0xFECF;
        altUnicodeTable[0xE9] = 0xFED1;
        altUnicodeTable[0xEA] = 0xFED3;
        altUnicodeTable[0xEB] = 0xFED5;
        altUnicodeTable[0xEC] = 0xFED7;
        altUnicodeTable[0xED] = 0xFB8E;
        altUnicodeTable[0xEE] = 0xFB90;
        altUnicodeTable[0xEF] = 0xFB92;
        altUnicodeTable[0xF0] = 0xFB94;
        altUnicodeTable[0xF1] = 0xFEDD;
        altUnicodeTable[0xF2] = 0xFEFB;
        altUnicodeTable[0xF3] = 0xFEDF;
        altUnicodeTable[0xF4] = 0xFEE1;
        altUnicodeTable[0xF5] = 0xFEE3;
        altUnicodeTable[0xF6] = 0xFEE5;
        altUnicodeTable[0xF7] = 0xFEE7;
        altUnicodeTable[0xF8] = 0xFEED;
        altUnicodeTable[0xF9] = 0xFEE9;
        altUnicodeTable[0xFA] = 0xFEEC;
        altUnicodeTable[0xFB] = 0xFEEB;
        altUnicodeTable[0xFC] = 0xFBFD;
        altUnicodeTable[0xFD] = 0xFBFC;
        altUnicodeTable[0xFE] = 0xFBFE;
        altUnicodeTable[0xFF] = 0x00A0;
        // Stored without a check, so an unknown name first surfaces as
        // UnsupportedEncodingException when a charset-based method calls getBytes.
        this.charsetName = charsetName;
        escapeTable = new EscPosCommands();
        this.sink = sink;
    }
}
