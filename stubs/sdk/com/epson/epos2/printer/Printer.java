// Stand-in for the Epson ePOS2 SDK's Printer (TM-P20/TM-P80 over Bluetooth) for runs and tests.
// Only the members the app calls, written from its calls. Commands are buffered as the app adds
// them; sendData hands the buffer to the "printer": every sent job is kept, as readable command
// lines, in sent(), its text in sentText() and its images in sentImages(), and the receive
// listener is told the job succeeded with the status of an idle, ready printer.
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.List;

public class Printer {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -2;

    public static final int TM_P20 = 1;
    public static final int TM_P80 = 2;
    public static final int MODEL_ANK = 0;

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;

    public static final int COLOR_NONE = -1;
    public static final int COLOR_1 = 1;
    public static final int MODE_MONO = 0;
    public static final int HALFTONE_DITHER = 0;
    public static final int COMPRESS_AUTO = 2;
    public static final int CUT_FEED = 1;

    static final int NO_ERR = 0;
    public static final int MECHANICAL_ERR = 1;
    public static final int AUTOCUTTER_ERR = 2;
    public static final int UNRECOVER_ERR = 3;
    public static final int AUTORECOVER_ERR = 4;
    public static final int HEAD_OVERHEAT = 1;
    public static final int MOTOR_OVERHEAT = 2;
    public static final int BATTERY_OVERHEAT = 3;
    public static final int WRONG_PAPER = 4;

    static final int PAPER_OK = 0;
    public static final int PAPER_NEAR_END = 1;
    public static final int PAPER_EMPTY = 2;
    static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;
    public static final int BATTERY_LEVEL_0 = 0;
    public static final int BATTERY_LEVEL_1 = 1;
    static final int BATTERY_LEVEL_6 = 6;

    private static final int ERR_PARAM = 1;
    private static final int ERR_CONNECT = 2;
    private static final int ERR_ILLEGAL = 5;
    private static final int CODE_SUCCESS = 0;

    /**
     * A record of sent jobs that exists only in this stub, with no counterpart in the real SDK.
     */
    private static final List<String> SENT = new ArrayList<>();
    private static final List<Bitmap> SENT_IMAGES = new ArrayList<>();

    private final List<String> buffer = new ArrayList<>();
    private final List<Bitmap> images = new ArrayList<>();
    private ReceiveListener listener;
    private String target;
    private int jobs;

    /**
     * This stub ignores series and lang; the real SDK uses series to pick the printer model.
     */
    public Printer(int series, int lang, Context context) throws Epos2Exception {
        if (context == null) throw new Epos2Exception(ERR_PARAM);
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        // Unlike the real SDK, which also takes TCP and USB targets and opens a link, this stub
        // accepts only "BT:" targets and opens nothing.
        if (target == null || !target.startsWith("BT:") || target.length() <= 3) throw new Epos2Exception(ERR_CONNECT);
        if (this.target != null) throw new Epos2Exception(ERR_ILLEGAL);
        this.target = target;
    }

    public void disconnect() throws Epos2Exception {
        if (target == null) throw new Epos2Exception(ERR_ILLEGAL);
        target = null;
    }

    public void beginTransaction() throws Epos2Exception {
        if (target == null) throw new Epos2Exception(ERR_ILLEGAL);
    }

    public void endTransaction() throws Epos2Exception {
        if (target == null) throw new Epos2Exception(ERR_ILLEGAL);
    }

    public PrinterStatusInfo getStatus() {
        return new PrinterStatusInfo(target != null);
    }

    public void addText(String data) throws Epos2Exception {
        if (data == null) throw new Epos2Exception(ERR_PARAM);
        buffer.add("text:" + data);
    }

    public void addTextAlign(int align) throws Epos2Exception {
        buffer.add("align:" + align);
    }

    public void addTextSize(int width, int height) throws Epos2Exception {
        buffer.add("size:" + width + "x" + height);
    }

    public void addTextStyle(int reverse, int underline, int bold, int color) throws Epos2Exception {
        buffer.add("style:reverse=" + reverse + ",underline=" + underline + ",bold=" + bold + ",color=" + color);
    }

    public void addFeedLine(int lines) throws Epos2Exception {
        buffer.add("feed:" + lines);
    }

    public void addHPosition(int x) throws Epos2Exception {
        buffer.add("hpos:" + x);
    }

    public void addPageArea(int x, int y, int width, int height) throws Epos2Exception {
        buffer.add("pagearea:" + x + "," + y + "," + width + "," + height);
    }

    /**
     * Position, colour, mode, halftone, brightness and compression are ignored here; the real SDK
     * applies them when rendering.
     */
    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode, int halftone,
                         double brightness, int compress) throws Epos2Exception {
        if (data == null) throw new Epos2Exception(ERR_PARAM);
        images.add(data);
        buffer.add("image:" + width + "x" + height);
    }

    public void addCut(int type) throws Epos2Exception {
        buffer.add("cut:" + type);
    }

    public void clearCommandBuffer() {
        buffer.clear();
        images.clear();
    }

    /** Prints the buffered job and reports the result to the receive listener. */
    public void sendData(int timeout) throws Epos2Exception {
        if (target == null) throw new Epos2Exception(ERR_ILLEGAL);
        synchronized (SENT) {
            SENT.addAll(buffer);
            SENT_IMAGES.addAll(images);
        }
        buffer.clear();
        images.clear();
        jobs++;
        // This stub calls the listener at once, always with success and a ready status, and
        // ignores timeout; the real SDK reports the printer's actual result asynchronously.
        if (listener != null) listener.onPtrReceive(this, CODE_SUCCESS, getStatus(), "job" + jobs);
    }

    /** Every command line of every job sent so far ("text:...", "align:1", "feed:2", ...). */
    public static List<String> sent() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    /** The text of every job sent so far, in order. */
    public static String sentText() {
        StringBuilder sb = new StringBuilder();
        for (String line : sent()) if (line.startsWith("text:")) sb.append(line.substring(5));
        return sb.toString();
    }

    public static List<Bitmap> sentImages() {
        synchronized (SENT) {
            return new ArrayList<>(SENT_IMAGES);
        }
    }

    public static void clearSent() {
        synchronized (SENT) {
            SENT.clear();
            SENT_IMAGES.clear();
        }
    }
}
