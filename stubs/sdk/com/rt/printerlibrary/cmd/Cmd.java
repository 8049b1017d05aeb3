// Stand-in for the RT (Rongta) printer SDK, used by the Rugtek BP02/RP82 screens, for runs and tests.
// A command builder for one printer language (ESC/POS receipts, TSC or CPCL labels): each get...
// method returns the bytes of one command, append() collects them and getAppendCmds() hands the
// collected job to RTPrinter.writeMsg.
package com.rt.printerlibrary.cmd;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.rt.printerlibrary.exception.SdkException;
import com.rt.printerlibrary.setting.BitmapSetting;
import com.rt.printerlibrary.setting.CommonSetting;
import com.rt.printerlibrary.setting.TextSetting;
import com.rt.printerlibrary.enumerate.SettingEnum;
import com.rt.printerlibrary.enumerate.PrintDirection;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * One builder serves all three languages: the language code fixed at construction decides which
 * bytes each get... method returns, and appended commands pile up in job until getAppendCmds
 * copies them out.
 */
public class Cmd {
    static final int ESC = 0;
    static final int TSC = 1;
    static final int CPCL = 2;

    private final int language;
    private final ByteArrayOutputStream job = new ByteArrayOutputStream();

    Cmd(int language) {
        this.language = language;
    }

    public void append(byte[] command) {
        if (command != null) job.write(command, 0, command.length);
    }

    public byte[] getAppendCmds() {
        // The job is not reset here, so calling this again after more appends returns the earlier
        // commands as well.
        return job.toByteArray();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** Starts a job: ESC @ for receipts; label languages start with their page settings. */
    public byte[] getHeaderCmd() {
        return language == ESC ? new byte[] { 27, '@' } : new byte[0];
    }

    /** CPCL label header: offset, 200 dpi both ways, height and copies, then the page width. */
    public byte[] getCpclHeaderCmd(int width, int height, int copies, int offset) {
        return ascii("! " + offset + " 200 200 " + height + " " + copies + "\r\nPAGE-WIDTH " + width + "\r\n");
    }

    public byte[] getCommonSettingCmd(CommonSetting setting) {
        switch (language) {
            case TSC:
                return ascii("SIZE " + setting.lableSizeBean.width + " mm," + setting.lableSizeBean.height + " mm\r\n"
                        + "GAP " + setting.labelGap + " mm,0 mm\r\n"
                        + "DIRECTION " + (setting.printDirection == PrintDirection.REVERSE ? 1 : 0) + "\r\n"
                        + (setting.speedEnum != null ? "SPEED " + setting.speedEnum.value + "\r\n" : "")
                        + "CLS\r\n");
            case CPCL:
                return setting.speedEnum != null ? ascii("SPEED " + setting.speedEnum.value + "\r\n") : new byte[0];
            default:
                return new byte[] { 27, 'a', (byte) setting.align };
        }
    }

    public byte[] getTextCmd(TextSetting setting, String text) throws UnsupportedEncodingException {
        return getTextCmd(setting, text, "GBK");
    }

    public byte[] getTextCmd(TextSetting setting, String text, String charsetName) throws UnsupportedEncodingException {
        byte[] data = text.getBytes(charsetName);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        switch (language) {
            case TSC: {
                String head = "TEXT " + setting.txtPrintPosition.x + "," + setting.txtPrintPosition.y + ",\""
                        + setting.tscFontType.fontName + "\"," + setting.printRotation.degrees + ","
                        + setting.xMultiplication + "," + setting.yMultiplication + ",\"";
                out.write(ascii(head), 0, head.length());
                out.write(data, 0, data.length);
                out.write(ascii("\"\r\n"), 0, 3);
                break;
            }
            case CPCL: {
                int rotation = setting.printRotation.degrees;
                String head = (rotation == 0 ? "TEXT" : "TEXT" + rotation) + " " + setting.cpclFontType.fontNumber + " 0 "
                        + setting.txtPrintPosition.x + " " + setting.txtPrintPosition.y + " ";
                out.write(ascii(head), 0, head.length());
                out.write(data, 0, data.length);
                out.write(ascii("\r\n"), 0, 2);
                break;
            }
            default: {
                boolean small = setting.escSmallCharactor == SettingEnum.Enable
                        || setting.escFontType == com.rt.printerlibrary.enumerate.ESCFontTypeEnum.FONT_B_9x24;
                byte[] style = { 27, 'a', (byte) setting.align, 27, 'E', (byte) (setting.bold == SettingEnum.Enable ? 1 : 0),
                        27, '-', (byte) (setting.underline == SettingEnum.Enable ? 1 : 0), 27, 'M', (byte) (small ? 1 : 0) };
                out.write(style, 0, style.length);
                out.write(data, 0, data.length);
                break;
            }
        }
        return out.toByteArray();
    }

    /** CR LF */
    public byte[] getLFCRCmd() {
        return new byte[] { 13, 10 };
    }

    /** CR */
    public byte[] getCRCmd() {
        return new byte[] { 13 };
    }

    /** The bitmap scaled down to the limit width, as a GS v 0 raster image. */
    public byte[] getBitmapCmd(BitmapSetting setting, Bitmap bitmap) throws SdkException {
        if (bitmap == null) throw new SdkException("no bitmap");
        int width = Math.min(bitmap.getWidth(), setting.bimtapLimitWidth);
        if (width <= 0) throw new SdkException("bitmap width " + width);
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = width == bitmap.getWidth() ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, false);
        int rowBytes = (width + 7) / 8;
        byte[] cmd = new byte[8 + rowBytes * height];
        cmd[0] = 29;
        cmd[1] = 'v';
        cmd[2] = '0';
        cmd[4] = (byte) rowBytes;
        cmd[5] = (byte) (rowBytes >> 8);
        cmd[6] = (byte) height;
        cmd[7] = (byte) (height >> 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = scaled.getPixel(x, y);
                int luma = (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000;
                if (Color.alpha(p) >= 128 && luma < 128) cmd[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        return cmd;
    }

    /** TSC: prints the label copies times. */
    public byte[] getPrintCopies(int copies) throws SdkException {
        if (copies < 1) throw new SdkException("copies " + copies);
        return ascii("PRINT 1," + copies + "\r\n");
    }

    /** Ends a job: CPCL prints the label; ESC/POS feeds out the paper. */
    public byte[] getEndCmd() {
        switch (language) {
            case CPCL:
                return ascii("PRINT\r\n");
            case TSC:
                return new byte[0];
            default:
                return new byte[] { 27, 'd', 4 };
        }
    }

    /** GS V 0: full cut. */
    public byte[] getAllCutCmd() {
        return new byte[] { 29, 'V', 0 };
    }

    /** ESC p 0: pulse to open the cash drawer. */
    public byte[] getOpenMoneyBoxCmd() {
        return new byte[] { 27, 'p', 0, 25, (byte) 250 };
    }
}
