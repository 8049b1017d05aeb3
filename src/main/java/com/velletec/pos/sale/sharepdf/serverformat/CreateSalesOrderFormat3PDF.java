/*
 * Renders a sales order from database cursors as a multi-page PDF and writes it to a Share folder
 * under the device's Documents directory. The constructor does all the work: it loads the column
 * layout of the chosen A4 print format and slides the HSN and quantity columns to suit the freeQty
 * and MRP settings. It then estimates the content height to fix totalpages and calls createPdf,
 * which opens that many pages and hands each to drawPage. drawPage draws the header with
 * createPageHeaders and prints detail rows until the next one would pass y 715; on the page where
 * the rows end, if room is left, it draws subtotal, ledger rows and grand total, then
 * createHSNArea and createpageFooter. The helpers share one Paint, the current Canvas and the
 * running y position baseLine, and lastPrintItemPosition and totalsPrinted carry over from page to
 * page, so pages must be drawn in index order.
 */
package com.velletec.pos.sale.sharepdf.serverformat;

import app.data.AppDataStore;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.zxing.BarcodeFormat;

/**
 * Creating an instance builds and writes the PDF at once, because the constructor ends by calling
 * createPdf.
 */
public class CreateSalesOrderFormat3PDF {

    private final Context context;
    /**
     * Cursors come from the caller and are read by column index. Only ConsigneeCur is closed here,
     * in createPdf's finally block; CompanyCur, MasterCur and the rest are moved but never closed,
     * so the caller keeps ownership of them.
     */
    private final Cursor CompanyCur, MasterCur, DetailCur, LedgerCur, FootCur, HSNSummaryCur, DataSubTotalCur;
    private Cursor ConsigneeCur;
    /**
     * Canvas of the page being drawn. drawPage replaces it for each page, and every drawing helper
     * writes to whichever page it holds at the time.
     */
    private Canvas canvas;
    private String fileName;
    /**
     * One Paint serves all text and lines. Helpers change its size, alignment, bold flag and style
     * and leave them changed, so each block sets what it relies on before drawing. A text width
     * measured with it depends on the size the previous block left behind.
     */
    private final Paint paint;
    /**
     * Scratch rectangle reused by every getTextBounds call; its width is valid only right after
     * the measurement that filled it.
     */
    private final Rect bounds;
    private final ApplicationPermissions permissions;
    private final AppDataStore dbUtils;
    private final SQLiteDatabase db;
    private int pageHeight;
    private int pageWidth;
    /**
     * Set in createPdf and closed in its finally block, so by the time the constructor returns
     * this document is already closed and only the written file remains.
     */
    public PdfDocument myPdfDocument;
    private final Typeface typeface;
    /**
     * Page count fixed in the constructor from the height estimate. createPdf opens exactly this
     * many pages, and the header prints it as the "of N" part.
     */
    public int totalpages = 0;

    /**
     * One-based number of the page being drawn, set by drawPage from the zero-based page index.
     */
    int PageNo = 0;

    // COLUMN FIELDS
    private int MARGIN_LEFT = 30;
    /**
     * Column x positions in points from the left page edge. Each column's values are right-aligned
     * two points before the next column's edge, and headings are centred between two edges.
     * updateColumnFieldsAlignment replaces these defaults when an active format row exists, and
     * the constructor then shifts HSN, QTY and possibly BILLQTY.
     */
    private int MARGIN_SL = 30;
    private int MARGIN_ITEM_CODE = 0;
    private int MARGIN_ITEM_NAME = 50;
    private int MARGIN_HSN = 260;
    private int MARGIN_QTY = 300;
    private int MARGIN_BILLQTY = 342;
    /**
     * A value of zero or less means the format has no MRP column; every MRP test in this class
     * pairs it with dbUtils.isMrpInPrint().
     */
    private int MARGIN_MRP = 384;
    private int MARGIN_RATE = 429;
    /**
     * A value of zero or less means there is no separate unit column. The rate then spans to DISC,
     * and the unit prints as "Per ..." on a second line of the row.
     */
    private int MARGIN_UNIT = 474;
    private int MARGIN_DESC = 500;
    private int MARGIN_AMOUNT = 522;
    private int MARGIN_RIGHT = 565;
    /**
     * rectfr and rectto are the top and bottom of the outer frame, set by createPageHeaders and
     * reused by the footer. baseLine is the running y position shared by all drawing helpers, and
     * each helper resets leftMargin before using it.
     */
    int rectfr, rectto, baseLine, leftMargin;

    /**
     * Extra header height added when permissions.CA is 1, so the left-hand company block leaves
     * room for the shipping address drawn on the right.
     */
    private int LINE_MARGIN_WIDTH_CONSIGNEE = 0;
    /**
     * Baseline of the title. The frame starts 12 points below it and runs 756 points down.
     */
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800;
    /**
     * Top of the usable item area, used only in the page-count estimate; rows start wherever
     * createPageHeaders leaves baseLine. It is overwritten from the format row and then increased
     * by 50 for the shipping block.
     */
    private int MARGIN_TOP_ITEM_START = 178;
    /**
     * Bottom limit for item rows: a row is drawn only if its needed height does not take it past
     * this y. When the totals move to the next page, the columns are closed here.
     */
    private final int MARGIN_TOP_FOOTER_START = 715;
    /**
     * Rule above the grand total in the amount column, and part of the room test for the totals.
     * The constructor subtracts the HSN block height from this value and from
     * MARGIN_TOP_LAST_TOTAL_FIELD; with three HSN rows that is 74 + 36 = 110, giving 573 and 583.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683;
    /**
     * Baseline of the grand total. The columns end one point below it and the HSN area starts two
     * points below it.
     */
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;

    //QR CODE
    private final String qrNarration = "";

    //FINAL VARIABLES TEXT	SIZE
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    /**
     * Size used for the grand total and the order date.
     */
    private final int TOTAL_SIZE = 9;

    /**
     * Height reserved for the block drawn by createHSNArea: 74 plus 12 per HSN row when gstTax is
     * not 1000, or 74 alone otherwise. It is added both to the page estimate and to the totals
     * room test.
     */
    private int HSNSUMMARYSIZE = 0;
    /**
     * y of the column-heading row on the current page. drawDataColumn starts the vertical
     * separators here so they cross the headings.
     */
    private int HEADING_TOP = 0;

    /**
     * Index of the last detail row drawn so far. It survives between pages, so each later page
     * resumes at the next index, and the test "index + 1 equals the row count" tells when all rows
     * are out.
     */
    private int lastPrintItemPosition = 0;
    /**
     * Set by createpageFooter. It stops the totals branch on later pages from drawing subtotal,
     * totals and footer a second time.
     */
    private boolean totalsPrinted = false;

    /**
     * Decimal places for money values, used to build "%.Nf" formats; the constructor replaces it
     * with the value from dbUtils.
     */
    private int currencyNOD = 2;

    /**
     * Builds the PDF during construction, and the order of steps matters. db and dbUtils are
     * assigned before updateColumnFieldsAlignment reads the format table. The format is loaded
     * before the columns are shifted, the columns are shifted before item names are measured
     * against the name column, and totalpages is computed before createPdf uses it.
     */
    public CreateSalesOrderFormat3PDF(Context context, Cursor companyCur, Cursor masterCur, Cursor detailCur, Cursor ledgerCur, Cursor footcur, Cursor hsnSummaryCur, Cursor DataSubTotalCur, Cursor consigneeCur, String filename) {
        super();
        this.context = context;
        CompanyCur = companyCur;
        MasterCur = masterCur;
        DetailCur = detailCur;
        LedgerCur = ledgerCur;
        FootCur = footcur;
        HSNSummaryCur = hsnSummaryCur;
        this.DataSubTotalCur = DataSubTotalCur;
        ConsigneeCur = consigneeCur;
        fileName = filename;
        // Feature flags are read once here; CA, freeQty, gstTax and AUT drive the layout, though
        // several helpers call Utils.getApplicationFeatures() again instead of using this field.
        permissions = Utils.getApplicationFeatures();
        PageNo = 0;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        currencyNOD = dbUtils.getCurrencyDecimals();

        // The default page is A4 in points, 595 by 842; the format row can replace both values.
        pageHeight = 842; // Default POrtrait A4
        pageWidth = 595;

        // Reads through db and dbUtils, so this call must stay after their assignment.
        updateColumnFieldsAlignment();

        // The asset font is set on the paint, so every text width measured for wrapping and for
        // the page estimate comes from this font.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        paint = new Paint();
        paint.setColor(Color.BLACK);
        // Starts as a half-point stroke for rules and the frame; text blocks switch the style to
        // FILL themselves.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);

        paint.setTypeface(typeface);

        bounds = new Rect();

        // The shipping block needs 50 more points of header. The header adds
        // LINE_MARGIN_WIDTH_CONSIGNEE before the column headings, and the larger item start
        // shrinks the usable height in the page count.
        if (permissions.CA == 1) {
            LINE_MARGIN_WIDTH_CONSIGNEE = 50;
            MARGIN_TOP_ITEM_START += 50;
        }

        // Shift applied to HSN and QTY so the columns close up. With freeQty 0 there is no billed
        // column, so both slide right by that column's width. With MRP shown, 384 - 342 = 42 moves
        // HSN from 260 to 302 and QTY from 300 to 342, so QTY ends at MRP. Without MRP, 429 - 342
        // = 87 moves them to 347 and 387, so QTY ends at RATE. The item name column widens by the
        // same amount.
        int addAmount = 0;
        if (permissions.freeQty == 0) {
            if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                addAmount = MARGIN_MRP - MARGIN_BILLQTY;
            } else {
                addAmount = MARGIN_RATE - MARGIN_BILLQTY;
            }
            MARGIN_HSN += addAmount;
            MARGIN_QTY += addAmount;
        } else {
            // With freeQty set the billed column stays. Without MRP printed (but with its column) the columns left of RATE move
            // 45, so BILLQTY moves 342 to 387 and ends at RATE.
            if (dbUtils.isMrpInPrint() || MARGIN_MRP <= 0) {
                // With MRP shown, or with no MRP column, the difference is zero and the columns
                // stay where the format put them.
                addAmount = MARGIN_MRP - MARGIN_MRP;
            } else {
                addAmount = MARGIN_RATE - MARGIN_MRP;
            }
            MARGIN_HSN += addAmount;
            MARGIN_QTY += addAmount;
            MARGIN_BILLQTY += addAmount;
        }

        // Counts rows whose name, at NORMAL_SIZE, is wider than the name column less 20 points.
        // Both counts carry the same weight of 10 in the estimate, so each row adds 25 points
        // whatever its width.
        int largeCount = 0, count2 = 0;
        if (DetailCur.getCount() > 0) {
            largeCount = 0;
            count2 = 0;
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);

                // Column 1 of the detail cursor is the text drawn in the item-name column.
                String larabicheck = DetailCur.getString(1);
                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(larabicheck, 0, larabicheck.length(), bounds);
                if ((bounds.width() + 20) > (MARGIN_HSN - MARGIN_ITEM_NAME)) {
                    largeCount++;
                } else {
                    count2++;
                }
            }
        }

        // Content height estimate in points: 25 per detail row, 10 per ledger row, and the fixed
        // 20 and 87; the HSN reserve is added below.
        int sz = DetailCur.getCount() * 15 + count2 * 10 + largeCount * 10 + 20 + ledgerCur.getCount() * 10 + 87;

        // When gstTax is not 1000 the HSN table is drawn, so 74 plus 12 per summary row is
        // reserved and both grand-total lines move up by that much. Otherwise only 74 is reserved
        // and they move up by 74. Example: three summary rows reserve 110 points.
        if (permissions.gstTax != 1000) {
            HSNSUMMARYSIZE = hsnSummaryCur.getCount() * 12 + 74;
            sz += HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD -= 74 + hsnSummaryCur.getCount() * 12;
            MARGIN_TOP_LAST_ITEMFIELD -= 74 + hsnSummaryCur.getCount() * 12;
        } else {
            HSNSUMMARYSIZE += 74;
            sz = sz + HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD -= 74;
            MARGIN_TOP_LAST_ITEMFIELD -= 74;
        }

        // Page count is the estimated content height divided by the usable height per page,
        // rounded up. With defaults the divisor is 715 - 178 = 537. For example, 30 rows, 2 ledger
        // rows and 3 HSN rows give 30*25 + 20 + 20 + 87 + 110 = 987, so 2 pages. createPdf starts
        // exactly this many pages.
        totalpages = (int) Math.ceil(sz / (double) (MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START));

        // Must stay last, because createPdf reads totalpages, the shifted columns and the adjusted
        // total lines.
        createPdf();
    }

    /**
     * Draws the shipping address block at x, starting at y top, one 10-point line per piece. It
     * uses the first row of ConsigneeCur when one exists; otherwise it repeats the buyer fields
     * from the current MasterCur row, which createPageHeaders has moved to the first row. The
     * height used is not returned; the header reserves a fixed 50 points through
     * LINE_MARGIN_WIDTH_CONSIGNEE.
     */
    private void PrintConsigneeDetails(int top, int x) {
        canvas.drawText("Shipping Address," + "", x + 4, top, paint);
        top += 12;
        if (ConsigneeCur != null && ConsigneeCur.getCount() > 0) {

            ConsigneeCur.moveToPosition(0);
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            // Field 0 is the bold name line at MIDIUM_SIZE; the lines after it drop back to
            // NORMAL_SIZE.
            canvas.drawText(ConsigneeCur.getString(0), x + 10, top, paint);
            top += 10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            if (!ConsigneeCur.getString(1).isEmpty()) {
                // Fields 1 to 3 are each passed to Utils.getsplitByNumber with 45, and every
                // returned piece gets its own line.
                String[] b = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
                for (String s : b) {
                    canvas.drawText(s, x + 10, top, paint);
                    top += 10;
                }
            }
            if (!ConsigneeCur.getString(2).isEmpty()) {
                String[] c = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);
                for (String s : c) {
                    canvas.drawText(s, x + 10, top, paint);
                    top += 10;
                }
            }
            if (!ConsigneeCur.getString(3).isEmpty()) {
                String[] d = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);
                for (String s : d) {
                    canvas.drawText(s, x + 10, top, paint);
                    top += 10;
                }
            }
            if (!ConsigneeCur.getString(10).trim().isEmpty()) {
                // Field 10 gets the "GSTIN :" label when gstTax is 1 and "TRN :" for any other
                // value.
                canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + ConsigneeCur.getString(10), x + 10, top, paint);
                top += 10;
            }
            // Fields 4 to 7 are joined on one line. For example, "A", "B", "C", "D" gives "A,B,C-D",
            // and only field 7 gives "PIN :D".
            String address = "";
            if (!ConsigneeCur.getString(4).isEmpty()) {
                address = address + ConsigneeCur.getString(4).trim();
            }
            if (!ConsigneeCur.getString(5).isEmpty()) {
                address += (address.trim().isEmpty() ? ConsigneeCur.getString(5).trim() : "," + ConsigneeCur.getString(5).trim());
            }
            if (!ConsigneeCur.getString(6).isEmpty()) {
                address += (address.trim().isEmpty() ? ConsigneeCur.getString(6).trim() : "," + ConsigneeCur.getString(6).trim());
            }
            if (!ConsigneeCur.getString(7).isEmpty()) {
                address += (address.trim().isEmpty() ? "PIN :" : "-") + ConsigneeCur.getString(7).trim();
            }
            if (!address.isEmpty()) {
                canvas.drawText(address, x + 10, top, paint);
            }
        } else {
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(MasterCur.getString(4), x + 10, top, paint);
            top += 10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // The MasterCur address in field 5 is split only when it is longer than 48 characters;
            // shorter text goes on one line as it is, untrimmed.
            if (MasterCur.getString(5).length() > 48) {
                String[] b = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
                for (String s : b) {
                    canvas.drawText(s, x + 10, top, paint);
                    top += 10;
                }
            } else {
                canvas.drawText(MasterCur.getString(5), x + 10, top, paint);
                top += 10;
            }
            if (MasterCur.getString(10).trim().length() > 0) {
                canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + MasterCur.getString(10), x + 10, top, paint);
                top += 10;
            }
            // The state line is the last one, so top is not advanced after it.
            if (MasterCur.getString(11).trim().length() > 0) {
                canvas.drawText("State : " + MasterCur.getString(11), x + 10, top, paint);
            }
        }
    }

    /**
     * Draws the total in words below the item table. When gstTax is not 1000 it adds a tax table
     * with one row per HSNSummaryCur row up to HSNcount, a total row, column separators and the
     * tax total in words. It advances the shared baseLine as it goes. Cell values and separators
     * sit at fixed x values (42, 150, 205, 250, 320, 365, 435), while heading text and outer rules
     * follow MARGIN_LEFT and MARGIN_RIGHT.
     */
    private void createHSNArea(int HSNcount, int ytop, double amount) {
        baseLine = ytop + 10;
        leftMargin = MARGIN_LEFT;

        System.out.println("#### : HSN : STRAT :" + baseLine);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        // amount is the grand total passed in by drawPage. EnglishNumberToWords converts it, and
        // the main currency from dbUtils is put in front.
        canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(amount), leftMargin + 10, baseLine + 10, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        // The two word lines take 20 points before the table rule.
        baseLine += 20;

        if (Utils.getApplicationFeatures().gstTax != 1000) {
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
            canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
            canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);

            // Field 11 of the first MasterCur row holds the buyer state. It is compared with
            // dbUtils.getStateName() to choose the split-tax layout, both here and for each row.
            MasterCur.moveToFirst();
            // Under gstTax 1, when the buyer state in field 11 equals the company state, separate
            // central and state tax columns are drawn. Any other case gives one integrated tax column.
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawText("Central Tax", leftMargin + 205, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 180, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 230, baseLine + 20, paint);

                canvas.drawText("State Tax", leftMargin + 310, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 295, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                // Centred at absolute x 320, the shared edge of the two tax groups, rather than
                // from leftMargin.
                canvas.drawText("Integrated Tax", 320, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 230, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }

            canvas.drawText("Total", leftMargin + 450, baseLine + 10, paint);
            canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 20, paint);

            // top of the HSN table, the column separators are drawn up to here
            int headerTop = baseLine;
            // Short rules 12 points down separate the group titles from their Rate and Amount
            // labels, spanning 205 to 320 and 320 to 435.
            canvas.drawLine(205, baseLine + 12, 320, baseLine + 12, paint);
            canvas.drawLine(320, baseLine + 12, 435, baseLine + 12, paint);

            paint.setFakeBoldText(false);
            // The heading row is 22 points tall.
            baseLine += 22;

            System.out.println("#### : HSN : HEAD END :" + baseLine);

            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            // Running totals of the table. Each row's tax figures go through dbUtils.roundValue at
            // currencyNOD before they are added, so the totals add up the figures as printed; the
            // taxable value is added unrounded. totalsumigst collects every row's total tax in all
            // branches: columns 4 plus 5 in the split layout, column 6 otherwise.
            double totalsumvalue = 0, totalsumcgst = 0, totalsumsgst = 0, totalsumigst = 0;
            for (int i = 0; i < HSNcount; i++) {
                HSNSummaryCur.moveToPosition(i);
                paint.setTextAlign(Paint.Align.LEFT);
                totalsumvalue += HSNSummaryCur.getDouble(1);
                totalsumcgst += dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                totalsumsgst += dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                // Values are right-aligned two points before the fixed separators: 203 before 205,
                // 318 before 320 and 433 before 435.
                canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + 10, paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), 203, baseLine + 10, paint);
                if (permissions.gstTax == 1) {
                    if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {

                        // Split layout: columns 2 and 3 are the rates and columns 4 and 5 the
                        // amounts under Central Tax and State Tax, and the last column shows the
                        // two amounts added.
                        canvas.drawText(HSNSummaryCur.getString(2) + "%", 248, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)), 318, baseLine + 10, paint);

                        canvas.drawText(HSNSummaryCur.getString(3) + "%", 363, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), 433, baseLine + 10, paint);
                        totalsumigst += dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), MARGIN_RIGHT - 3, baseLine + 10, paint);
                    } else {
                        // Single-tax layout: column 7 is the rate and column 6 the amount, which
                        // is also the row's total tax.
                        totalsumigst += dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);

                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 3, baseLine + 12, paint);
                    }
                } else {
                    totalsumigst += dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);

                    canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 3, baseLine + 12, paint);
                }
                // Each row is 12 points with a rule under it, matching the 12 points per row
                // reserved in the constructor.
                baseLine += 12;
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            }
            // The total row adds 12 points; its text sits 3 points above the closing rule.
            baseLine += 12;
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            canvas.drawText("Total", 42, baseLine - 3, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", totalsumvalue), 203, baseLine - 3, paint);
            canvas.drawText(String.format("%." + currencyNOD + "f", totalsumigst), MARGIN_RIGHT - 3, baseLine - 3, paint);
            if (permissions.gstTax == 1) {
                if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(totalsumcgst, currencyNOD)), 318, baseLine - 3, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(totalsumsgst, currencyNOD)), 433, baseLine - 3, paint);
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(totalsumigst, currencyNOD)), 433, baseLine - 3, paint);
                }
            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(totalsumigst, currencyNOD)), 433, baseLine - 3, paint);
            }
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // Separators run from the bottom of the total row up to the table top. The rate
            // separators at 250 and 365, and at 320 in the single-tax layout, start 15 points
            // lower so they do not cut the group titles. In the split layout the line at 320 runs
            // full height between the two groups.
            canvas.drawLine(150, baseLine, 150, headerTop, paint);
            canvas.drawLine(205, baseLine, 205, headerTop, paint);
            canvas.drawLine(435, baseLine, 435, headerTop, paint);

            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawLine(250, baseLine, 250, headerTop + 15, paint);
                canvas.drawLine(365, baseLine, 365, headerTop + 15, paint);
                canvas.drawLine(320, baseLine, 320, headerTop, paint);
            } else {
                canvas.drawLine(320, baseLine, 320, headerTop + 15, paint);
            }

            paint.setTextAlign(Paint.Align.LEFT);
            // The tax total in words uses totalsumigst, the sum of every row's total tax.
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(totalsumigst), leftMargin + 115, baseLine + 10, paint);
            baseLine += 10;
        }
        // setFlags(0) clears fake bold and every other paint flag, so the footer starts from plain
        // text.
        paint.setFlags(0);
    }

    /**
     * Draws the parts repeated on every page: title, page number, outer frame, order number and
     * date box, company block on the left, buyer block and optional shipping block on the right,
     * and the column headings. It leaves baseLine at the first row's baseline and sets rectfr,
     * rectto and HEADING_TOP for later steps. Worked through with the tax id line and no shipping
     * block: the frame runs from 44 to 800, the company name sits at 56, the heading row top is
     * 154 and the first row's baseline is 186.
     */
    private void createPageHeaders(){
        baseLine = MARGIN_TOP_START;
        leftMargin = 296;//Find x pos center

        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("Sales Order", leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Page " + PageNo + " of " + totalpages, MARGIN_RIGHT - 3, baseLine + 10, paint);

        // The frame starts 12 points below the title; with MARGIN_TOP_START at 32 it runs from 44
        // to 800.
        baseLine += 12;
        rectfr = baseLine;
        rectto = baseLine + 756;

        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        //header Rectangle
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.LEFT);

        // The order box and buyer block on the right are placed at fixed offsets from startY,
        // independent of the company lines on the left.
        int startY = baseLine;
        // A 14-point box across the right half: this rule closes it, and the line at 430 separates
        // the order number from the date.
        canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);
        canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", 304, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        // Field 0 of MasterCur is the number printed after "INV NO".
        canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 440, baseLine + 10, paint);

        // Field 1 is read in year-month-day form and printed as day/month/year at TOTAL_SIZE; a
        // parse error is caught and its stack trace printed.
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd"); //Database Format
        Date newDate = null;
        try {
            newDate = spf.parse(MasterCur.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        spf = new SimpleDateFormat("dd/MM/yyyy");
        String date = spf.format(newDate);
        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(date, 470, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        baseLine = baseLine + 12;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT + 2;

        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
        paint.setFakeBoldText(false);

        paint.setTextSize(NORMAL_SIZE);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        // An empty pin still takes its 10 points, so the lines below keep the same positions.
        canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        // The tax id line appears only when gstTax is not 1000 and dbUtils.isUnregisteredCompany()
        // is false. It is the only company line that changes where the table starts.
        if (Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine = baseLine + 10;
        }
        // The FSSAI line does not advance baseLine; the following 8-point gap is all that
        // separates it from the heading rule.
        if (CompanyCur.getString(35).trim().length() > 0) {
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
        }
        baseLine = baseLine + 8;

        // With startY at 44, the label sits at 72, the name at 81 and the address from 91.
        canvas.drawText("Buyer Address," + "", 304, startY + 28, paint);
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText(MasterCur.getString(4), 310, startY + 37, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        // the buyer block on the right side keeps its own line position
        int buyerY = startY + 47;
        // Addresses over 48 characters are split with 45. A short address takes one line, and
        // buyerY moves to startY + 57, the same 10-point step.
        if (MasterCur.getString(5).length() > 48) {
            String[] b = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (String s : b) {
                canvas.drawText(s, 310, buyerY, paint);
                buyerY += 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), 310, buyerY, paint);
            buyerY = startY + 57;
        }
        if (MasterCur.getString(10).trim().length() > 0) {
            canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + MasterCur.getString(10), 310, buyerY, paint);
            buyerY = buyerY + 10;
        }
        if (MasterCur.getString(11).trim().length() > 0) {
            // The state code comes from dbUtils.getStateCode for the trimmed state name.
            canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode(MasterCur.getString(11).trim()), 310, buyerY, paint);
            buyerY = buyerY + 10;
        }
        // With permissions.CA at 1, a rule closes the buyer block and the shipping block starts 10
        // points below it.
        if(permissions.CA == 1) {
            canvas.drawLine(300, buyerY, MARGIN_RIGHT, buyerY, paint);
            PrintConsigneeDetails(buyerY + 10, 300);
        }
        // The table top follows the left-hand company block plus the fixed consignee allowance;
        // buyerY does not feed into it.
        baseLine = baseLine + LINE_MARGIN_WIDTH_CONSIGNEE;
        // The divider between the company and buyer halves starts at y 44, which equals rectfr
        // while MARGIN_TOP_START is 32.
        canvas.drawLine(300, 44, 300, baseLine, paint);

        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        // Heading labels sit 10 and 20 points below the rule, inside the 22-point heading row.
        canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, paint);
        canvas.drawText("ITEM ", MARGIN_ITEM_CODE + 10, baseLine + 10, paint);
        canvas.drawText("CODE ", MARGIN_ITEM_CODE + 10, baseLine + 20, paint);
        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // Headings are centred between their column edges. For example, with freeQty 0 and MRP
        // shown, HSN spans 302 to 342 and its heading is centred at 322.
        if (Utils.getApplicationFeatures().gstTax != 1000) {
            canvas.drawText(" HSN", MARGIN_HSN + (MARGIN_QTY - MARGIN_HSN) / 2, baseLine + 10, paint);
        }
        // With freeQty 1, QUANTITY spans both quantity columns on the first line, and SHIPPED and
        // BILLED split it on the second, matching the short rule drawDataColumn draws 12 points
        // down. With the defaults and MRP shown, QUANTITY is centred at 342, SHIPPED at 321 and
        // BILLED at 363.
        if (Utils.getApplicationFeatures().freeQty == 1) {
            canvas.drawText("QUANTITY", MARGIN_QTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - MARGIN_QTY) / 2, baseLine + 10, paint);
            canvas.drawText("SHIPPED", MARGIN_QTY + (MARGIN_BILLQTY - MARGIN_QTY) / 2, baseLine + 20, paint);
            canvas.drawText("BILLED", MARGIN_BILLQTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - MARGIN_BILLQTY) / 2, baseLine + 20, paint);
        } else {
            canvas.drawText("QUANTITY", MARGIN_QTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - MARGIN_QTY) / 2, baseLine + 10, paint);
        }
        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
            canvas.drawText("MRP", MARGIN_MRP + (MARGIN_RATE - MARGIN_MRP) / 2, baseLine + 10, paint);
        }
        if (MARGIN_UNIT > 0) {
            canvas.drawText("RATE", MARGIN_RATE + (MARGIN_UNIT - MARGIN_RATE) / 2, baseLine + 10, paint);
            canvas.drawText("UNIT", MARGIN_UNIT + (MARGIN_DESC - MARGIN_UNIT) / 2, baseLine + 10, paint);
        } else {
            canvas.drawText("RATE", MARGIN_RATE + (MARGIN_DESC - MARGIN_RATE) / 2, baseLine + 10, paint);
        }
        canvas.drawText("DISC", MARGIN_DESC + (MARGIN_AMOUNT - MARGIN_DESC) / 2, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 3, baseLine + 10, paint);
        // Saved before the heading height is added, so the vertical separators start at the top of
        // the heading row.
        HEADING_TOP = baseLine;
        baseLine += 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        // The first row's baseline is 10 points below the heading rule.
        baseLine += 10;
    }

    /**
     * Draws the closing part of the totals page at fixed positions: bank or payment lines from y
     * 705, the declaration, the signature box against the frame bottom, and the frame again. It
     * resets baseLine rather than continuing from where createHSNArea left it. totalsPrinted is
     * set first so later pages skip the totals branch.
     */
    private void createpageFooter(){
        totalsPrinted = true;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT;

        baseLine = 705;

        if (CompanyCur.getString(24).trim().equals("Yes")) {
            canvas.drawText("Bank Details", leftMargin + 10, baseLine, paint);
            paint.setFakeBoldText(true);
            canvas.drawText("Bank Name :" + CompanyCur.getString(25).trim(), leftMargin + 60, baseLine, paint);
            canvas.drawText("Branch Name :" + CompanyCur.getString(26).trim(), leftMargin + 60, baseLine + 10, paint);
            canvas.drawText("Ac No :" + CompanyCur.getString(27).trim(), leftMargin + 60, baseLine + 20, paint);
            canvas.drawText("IFSC Code :" + CompanyCur.getString(28).trim(), leftMargin + 60, baseLine + 30, paint);
            if (CompanyCur.getString(36).trim().length() > 0) {
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 50, paint);
                paint.setTextSize(NORMAL_SIZE);
            }
            paint.setFakeBoldText(false);
        } else if (CompanyCur.getString(36).trim().length() > 0) {
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 10, paint);
            paint.setTextSize(NORMAL_SIZE);
            paint.setFakeBoldText(false);
        }

        // Both paths leave baseLine at 775 before the signature box: 705 + 60 = 765, then 10 more,
        // either for the declaration label or in the empty case.
        baseLine = baseLine + 60;

        // The declaration comes from dbUtils.getVoucherDeclaration for "ORDER" and MasterCur field
        // 12. Utils.getsplitByNumber splits it with 53, and only the first three pieces are drawn,
        // 10 points apart, at 775, 785 and 795.
        String declaration = dbUtils.getVoucherDeclaration("ORDER", MasterCur.getString(12));
        if (declaration.trim().length() > 0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine = baseLine + 10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);
            String[] lines = Utils.getsplitByNumber(declaration.trim(), 53);
            for (int c = 0; c < lines.length; c++) {
                if (c <= 2) {
                    canvas.drawText(lines[c], leftMargin + 10, baseLine + c * 10, paint);
                }
            }
        }else{
            // Keeps the same 775 position as the declaration path, so the signature box does not
            // move.
            baseLine = baseLine + 10;
        }

        paint.setStyle(Paint.Style.STROKE);

        // The box runs from 20 points above baseLine, at 755, down to the frame bottom. Its left
        // edge is 350 when dbUtils.isUpiQrInPrint() and dbUtils.isUpidCompany() are both true, and
        // 290 otherwise.
        if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany())
            canvas.drawRect(350, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        else
            canvas.drawRect(290, baseLine - 20, MARGIN_RIGHT, rectto, paint);

        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // With baseLine at 775 the company line sits at 765 inside the box, and the signatory line
        // sits 3 points above rectto; the generated-document note is centred 10 points below the
        // frame.
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, paint);
        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", 550, rectto - 3, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine + 20;

        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // The frame is drawn again with a bold stroke. The STROKE style left on the paint does not
        // reach the next page's text, because createPageHeaders sets FILL before drawing any.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
    }

    /**
     * Closes the item table: a vertical line at each visible column edge from top to last, and one
     * rule across the table at last. Its conditions mirror those used for the headings in
     * createPageHeaders, so lines appear only for columns that are shown.
     */
    private void drawDataColumn(int top, int last){
        canvas.drawLine(MARGIN_ITEM_CODE, top, MARGIN_ITEM_CODE, last, paint);
        canvas.drawLine(MARGIN_ITEM_NAME, top, MARGIN_ITEM_NAME, last, paint);
        if (Utils.getApplicationFeatures().gstTax != 1000) {
            canvas.drawLine(MARGIN_HSN, top, MARGIN_HSN, last, paint);
        }
        if (Utils.getApplicationFeatures().freeQty == 1) {
            // With freeQty 1 the billed-quantity edge starts 12 points down, and a short rule
            // spans both quantity columns, so QUANTITY stays one heading above SHIPPED and BILLED.
            canvas.drawLine(MARGIN_BILLQTY, top + 12, MARGIN_BILLQTY, last, paint);
            canvas.drawLine(MARGIN_QTY, top + 12, ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE), top + 12, paint);
        }
        canvas.drawLine(MARGIN_QTY, top, MARGIN_QTY, last, paint);
        if (MARGIN_UNIT > 0) {
            canvas.drawLine(MARGIN_UNIT, top, MARGIN_UNIT, last, paint);
        }
        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
            canvas.drawLine(MARGIN_MRP, top, MARGIN_MRP, last, paint);
        }
        canvas.drawLine(MARGIN_RATE, top, MARGIN_RATE, last, paint);
        canvas.drawLine(MARGIN_DESC, top, MARGIN_DESC, last, paint);
        canvas.drawLine(MARGIN_AMOUNT, top, MARGIN_AMOUNT, last, paint);
        canvas.drawLine(MARGIN_LEFT, last, MARGIN_RIGHT, last, paint);
    }

    /**
     * Draws one page: the header, then detail rows from where the previous page stopped, then
     * totals, HSN area and footer if they fit. Page 1 starts at row 0; later pages start at
     * lastPrintItemPosition + 1, or, when all rows are out, try only the totals. A row is added
     * while its needed height (10, or 25 for a wrapping name) does not pass y 715. Worked with the
     * header ending at 186 and one-line rows every 15 points, page 1 holds 35 rows: the row at 696
     * fits, and the next, at 711, would need 721.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page, int pageIndex){
        canvas = page.getCanvas();
        PageNo = pageIndex + 1;

        createPageHeaders();
        leftMargin = MARGIN_LEFT;

        if (PageNo == 1) {
            int i = 0;
            for (i = 0; i < DetailCur.getCount(); i++) {

                DetailCur.moveToPosition(i);
                String larabicheck = DetailCur.getString(1);

                paint.getTextBounds(larabicheck, 0, larabicheck.length(), bounds);
                int invc = 0;
                // Names wider than the column minus 10 points are wrapped. Width is measured at
                // the text size left by the header or previous row, which is NORMAL_SIZE; the
                // name is measured again at MIDIUM_SIZE before it is drawn.
                if ((bounds.width()) > (MARGIN_HSN - MARGIN_ITEM_NAME - 10)) {
                    invc = 2;
                } else {
                    invc = 1;
                }

                // A row that does not fit closes the columns just below the space it would need
                // and ends the loop. lastPrintItemPosition still points at the previous row, so
                // the next page draws this row first.
                if (baseLine + (invc == 1 ? 10 : 25) > MARGIN_TOP_FOOTER_START) {
                    drawDataColumn(HEADING_TOP, baseLine + (invc == 1 ? 10 : 25));
                    break;
                } else {
                    // Updated before drawing, so it always names the last row placed on this page.
                    lastPrintItemPosition = i;
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText((i + 1) + "", MARGIN_SL + 2, baseLine, paint);
                    paint.setFakeBoldText(true);
                    paint.setTextSize(MIDIUM_SIZE);
                    // The name is measured again at the bold drawing size; this width decides
                    // whether it wraps.
                    paint.getTextBounds(larabicheck, 0, larabicheck.length(), bounds);
                    // extra height of the row when the item name wraps
                    int h = 0;
                    if ((bounds.width()) > (MARGIN_HSN - MARGIN_ITEM_NAME - 10)) {
                        // Splitting on spaces drops the gaps, so the average character width
                        // stands in for a space. Example: a name 300 points wide with 60
                        // characters gives a 5-point gap.
                        int avgcharwidth = bounds.width() / larabicheck.length();
                        // width2 is the next word's x offset from MARGIN_ITEM_NAME; it starts at
                        // the same 10-point pad as an unwrapped name.
                        int width2 = 10;
                        String str[] = larabicheck.split(" ");
                        for (int s = 0; s < str.length; s++) {
                            paint.getTextBounds(str[s].trim(), 0, str[s].trim().length(), bounds);
                            if ((MARGIN_ITEM_NAME + width2 + bounds.width()) <= MARGIN_HSN) {
                                canvas.drawText(str[s].trim(), MARGIN_ITEM_NAME + width2, baseLine + h, paint);
                                width2 += bounds.width() + avgcharwidth;
                            } else {
                                h += 10;
                                canvas.drawText(str[s].trim(), MARGIN_ITEM_NAME + 10, baseLine + h, paint);
                                width2 = bounds.width() + avgcharwidth + 10;
                            }
                        }

                    } else {
                        canvas.drawText(larabicheck, MARGIN_ITEM_NAME + 10, baseLine, paint);
                    }
                    paint.setFakeBoldText(false);
                    paint.setTextSize(NORMAL_SIZE);
                    paint.setTextAlign(Paint.Align.LEFT);
                    // Field 28, the item code, goes in the code column on the first line; field 2
                    // goes in the HSN column when gstTax is not 1000.
                    canvas.drawText(DetailCur.getString(28).trim(), MARGIN_ITEM_CODE + 1, baseLine, paint);
                    if (Utils.getApplicationFeatures().gstTax != 1000) {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);
                    // With freeQty 1 the shipped figure is fields 19 plus 20 and the billed figure
                    // is field 19, right-aligned at the billed column edge and at MRP or RATE.
                    // Field 26 gives each row's decimal places for these quantities.
                    if (Utils.getApplicationFeatures().freeQty == 1) {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                        } else {
                            // Without a unit column the unit in field 24 is appended, and h is
                            // raised to at least 10 so the row keeps a second line; a wrapped name
                            // already provides one.
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                            if (h <= 0) {
                                h += 10;
                            }
                            // The second line shows fields 21 and 22 in the unit of field 25 with
                            // field 27 decimals. It is drawn only when permissions.AUT is 1 and
                            // field 25 is neither blank nor "Not Applicable".
                            if (permissions.AUT == 1 && DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + h, paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + h, paint);
                            }
                        }
                    } else {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                            if (h <= 0) {
                                h += 10;
                            }
                            if (permissions.AUT == 1 && DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + h, paint);
                            }
                        }
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);
                    if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                        // Field 18 goes in the MRP column only when it is above zero; zero or a
                        // negative value leaves the cell blank.
                        canvas.drawText(DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);
                    }
                    // Field 6 is the rate. With a unit column, field 5 fills that column;
                    // otherwise the rate is right-aligned at the DISC edge, and "Per" with field
                    // 23 takes the second line.
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                        if (h <= 0) {
                            h += 10;
                        }
                        canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + h, paint);
                    }

                    // Field 10 is formatted by MRApplication.decimal in the DISC column, and field
                    // 17 at currencyNOD places in the amount column.
                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 3, baseLine, paint);
                    // Example: a one-line row advances 15, and a row with a wrapped name or a
                    // second quantity line advances 25.
                    baseLine = baseLine + h + 15;
                }
            }
            // Totals are drawn only when the last row is on this page and the ledger rows, 20
            // points and the reserved HSN block all fit above 715, the ledger rows ending above
            // the grand-total line. Otherwise the columns are
            // closed at 715 and the totals move to the next page through the final else-if branch.
            if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                // Worked with three HSN rows and defaults: the reserve is 110 and
                // MARGIN_TOP_LAST_ITEMFIELD is 573, so the limit is min(715, 683) = 683. With two
                // ledger rows, baseLine + 20 + 20 + 110 < 683 requires baseLine below 533.
                if (baseLine + LedgerCur.getCount() * 10 + 20 + HSNSUMMARYSIZE < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {

                    // Row 0, column 0 of DataSubTotalCur holds the subtotal. Labels end two points
                    // before MARGIN_HSN, and amounts end at the right edge.
                    DataSubTotalCur.moveToPosition(0);

                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine += 10;
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 3, baseLine, paint);

                    baseLine += 10;
                    paint.setFakeBoldText(true);

                    // Ledger rows print field 0 as the label and field 2 as the amount, in bold,
                    // 10 points apart; i is reused as the ledger index.
                    for (i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 3, baseLine, paint);
                        baseLine += 10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    // The grand total, MasterCur field 2, sits at the fixed
                    // MARGIN_TOP_LAST_TOTAL_FIELD rather than after the last ledger row, with a
                    // rule over the amount column one point below MARGIN_TOP_LAST_ITEMFIELD.
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);

                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                    paint.setFakeBoldText(false);

                    // The columns close one point below the grand-total line, and the HSN area
                    // starts a point lower with the grand total as its amount in words. The footer
                    // comes last because it resets baseLine to its own fixed positions.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();
                } else {
                    // When there is no room, the columns close at 715 and baseLine is left there.
                    // The next page finds every row printed and tries the totals at its top.
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                }
            }
        } else {
            // Resumes at the row after the last one drawn. When that equals the row count the loop
            // is skipped, and only the totals branch further down can draw on this page.
            int count = lastPrintItemPosition + 1;
            if (count != DetailCur.getCount()) {
                for (int i = count; i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);
                    String larabicheck = DetailCur.getString(1);

                    paint.getTextBounds(larabicheck, 0, larabicheck.length(), bounds);
                    int invc = 0;
                    if ((bounds.width()) > (MARGIN_HSN - MARGIN_ITEM_NAME - 10)) {
                        invc = 2;
                    } else {
                        invc = 1;
                    }
                    if (baseLine + (invc == 1 ? 10 : 25) > MARGIN_TOP_FOOTER_START) {
                        drawDataColumn(HEADING_TOP, baseLine + (invc == 1 ? 10 : 25));
                        break;
                    } else {
                        lastPrintItemPosition = i;
                        paint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText((i + 1) + "", MARGIN_SL + 2, baseLine, paint);
                        paint.setFakeBoldText(true);
                        paint.setTextSize(MIDIUM_SIZE);
                        paint.getTextBounds(larabicheck, 0, larabicheck.length(), bounds);
                        // extra height of the row when the item name wraps
                        int h = 0;
                        if ((bounds.width()) > (MARGIN_HSN - MARGIN_ITEM_NAME - 10)) {
                            int avgcharwidth = bounds.width() / larabicheck.length();
                            int width2 = 10;
                            String str[] = larabicheck.split(" ");
                            for (int s = 0; s < str.length; s++) {
                                paint.getTextBounds(str[s].trim(), 0, str[s].trim().length(), bounds);

                                if ((MARGIN_ITEM_NAME + width2 + bounds.width()) <= MARGIN_HSN) {
                                    canvas.drawText(str[s].trim(), MARGIN_ITEM_NAME + width2, baseLine + h, paint);
                                    width2 += bounds.width() + avgcharwidth;
                                } else {
                                    h += 10;
                                    canvas.drawText(str[s].trim(), MARGIN_ITEM_NAME + 10, baseLine + h, paint);
                                    width2 = bounds.width() + avgcharwidth + 10;
                                }
                            }
                        } else {
                            canvas.drawText(larabicheck, MARGIN_ITEM_NAME + 10, baseLine, paint);
                        }
                        paint.setFakeBoldText(false);
                        paint.setTextSize(NORMAL_SIZE);
                        paint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(DetailCur.getString(28).trim(), MARGIN_ITEM_CODE + 1, baseLine, paint);
                        if (Utils.getApplicationFeatures().gstTax != 1000) {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        }
                        paint.setTextAlign(Paint.Align.RIGHT);
                        if (Utils.getApplicationFeatures().freeQty == 1) {
                            if (MARGIN_UNIT > 0) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                            } else {
                                canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                                if (h <= 0) {
                                    h += 10;
                                }

                                if (permissions.AUT == 1 && DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                    canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + h, paint);
                                    canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + h, paint);
                                }

                            }
                        } else {
                            if (MARGIN_UNIT > 0) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                            } else {
                                canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                                if (h <= 0) {
                                    h += 10;
                                }
                                if (permissions.AUT == 1 && DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                    canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + h, paint);
                                }
                            }
                        }

                        paint.setTextAlign(Paint.Align.RIGHT);
                        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                            canvas.drawText(DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);
                        }
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                            canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                            if (h <= 0) {
                                h += 10;
                            }
                            canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + h, paint);
                        }

                        canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 3, baseLine, paint);
                        baseLine = baseLine + h + 15;
                    }
                }
                // Same room test and totals drawing as on page 1, for a page where the last rows
                // end.
                if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                    if (baseLine + LedgerCur.getCount() * 10 + 20 + HSNSUMMARYSIZE < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                        DataSubTotalCur.moveToPosition(0);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine += 10;
                        canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 3, baseLine, paint);

                        baseLine += 10;
                        paint.setFakeBoldText(true);

                        for (int i = 0; i < LedgerCur.getCount(); i++) {
                            LedgerCur.moveToPosition(i);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 3, baseLine, paint);
                            baseLine += 10;
                        }
                        paint.setTextSize(TOTAL_SIZE);
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                        paint.setTextSize(NORMAL_SIZE);
                        canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                        paint.setFakeBoldText(false);
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                        createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                        createpageFooter();

                    } else {
                        baseLine = MARGIN_TOP_FOOTER_START;
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                    }
                }
            } else if (!totalsPrinted && baseLine + LedgerCur.getCount() * 10 + 20 + HSNSUMMARYSIZE < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                // Totals at the top of a page whose rows all went out earlier. They are drawn at
                // the baseline left by the header, bold from the subtotal on, and only if the
                // footer has not run yet and the same room test passes.
                DataSubTotalCur.moveToPosition(0);
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setFakeBoldText(true);
                canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 3, baseLine, paint);
                baseLine = baseLine + 10;
                for (int i = 0; i < LedgerCur.getCount(); i++) {
                    LedgerCur.moveToPosition(i);
                    canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 3, baseLine, paint);
                    baseLine += 10;
                }
                paint.setTextSize(TOTAL_SIZE);
                canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                paint.setTextSize(NORMAL_SIZE);

                canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);

                paint.setFakeBoldText(false);
                drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                createpageFooter();
            }
        }

        if ((PageNo % 2) == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }

        page.getInfo();

    }

    /**
     * Builds a 98 by 98 pixel payment QR bitmap. The text is the app_upi_pay_string resource
     * filled with the payment info and phone from dbUtils, an empty value, the grand total at
     * currencyNOD places and the upper-cased currency code. Any encoding exception is swallowed,
     * and null is returned.
     */
    private Bitmap getQrCode() {
        String payString = context.getString(R.string.app_upi_pay_string, dbUtils.getCompanyPaymentInfo(),
                dbUtils.getCompanyPhone(), "", String.format("%." + currencyNOD + "f",
                        MasterCur.getDouble(2)), dbUtils.getCompanyCurrencyCode().toUpperCase());

        Bitmap bitmap = null;
        try {
            bitmap = new com.journeyapps.barcodescanner.BarcodeEncoder()
                    .encodeBitmap(payString, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception ignored) {
        }
        return bitmap;
    }

    /**
     * Loads the layout from the active RegularPrintFormatDetails row whose ServerId is
     * dbUtils.getA4Format(), taking the first match. Every listed column must exist, because
     * getColumnIndexOrThrow throws otherwise and the exception leaves the constructor. With no
     * matching row the defaults stay. The cursor is closed here.
     */
    private void updateColumnFieldsAlignment(){
        Cursor cursor = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'",
                new String[]{String.valueOf(dbUtils.getA4Format())});
        if(cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                pageHeight = cursor.getInt(cursor.getColumnIndexOrThrow("PaperHeight"));
                pageWidth = cursor.getInt(cursor.getColumnIndexOrThrow("PaperWidth"));
                MARGIN_LEFT = cursor.getInt(cursor.getColumnIndexOrThrow("LeftMargin"));
                MARGIN_SL = cursor.getInt(cursor.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME = cursor.getInt(cursor.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN = cursor.getInt(cursor.getColumnIndexOrThrow("HSN"));
                MARGIN_QTY = cursor.getInt(cursor.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY = cursor.getInt(cursor.getColumnIndexOrThrow("BilledQty"));
                MARGIN_MRP = cursor.getInt(cursor.getColumnIndexOrThrow("MRP"));
                MARGIN_RATE = cursor.getInt(cursor.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT = cursor.getInt(cursor.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC = cursor.getInt(cursor.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT = cursor.getInt(cursor.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT = cursor.getInt(cursor.getColumnIndexOrThrow("RightMargin"));
                MARGIN_ITEM_CODE = cursor.getInt(cursor.getColumnIndexOrThrow("PartNo"));
                // The item start is read here; the constructor adds the 50-point shipping
                // allowance afterwards.
                MARGIN_TOP_ITEM_START = cursor.getInt(cursor.getColumnIndexOrThrow("ItemTopStarting"));
            }
            cursor.close();
        }
    }

    /**
     * Writes totalpages pages to fileName in a Share folder under Documents, then closes the
     * document and ConsigneeCur. Errors are logged under the PDFCreator tag rather than thrown to
     * the caller.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf(){
        myPdfDocument = new PdfDocument();
        try {
            File file;

            // From Android R on, the public Documents directory is used; earlier versions build
            // the same path from the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            } else {
                file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator +
                        Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            }

            if (!file.exists()) {
                file.mkdirs();
            }
            // Utils.deleteFiles is applied to the folder before writing, and the folder is created
            // again if that removed it.
            Utils.deleteFiles(file);
            if (!file.exists()) {
                file.mkdirs();
            }
            File myFile = new File(file, fileName);
            // The stream is opened before any page is drawn, so the file exists while pages are
            // built, and the handler below removes it on failure.
            try (FileOutputStream os = new FileOutputStream(myFile)) {

            // Each page is started, drawn and finished before the next, in index order.
            // PdfDocument allows only one open page at a time, and drawPage depends on this order
            // through lastPrintItemPosition and totalsPrinted.
            for (int i=0; i < totalpages; i++) {
                // Each page uses the size from the format and its zero-based index as its page
                // number.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page myPage = myPdfDocument.startPage(pageInfo);
                drawPage(myPage, i);
                myPdfDocument.finishPage(myPage);
            }

            // The whole document is written to the stream only after every page is finished.
            myPdfDocument.writeTo(os);
            os.close();
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                myFile.delete();
                // Passed on to the outer handler, which logs it after the file has been removed.
                throw e;
            }
        }catch (Exception e) {
            Log.e("PDFCreator", "DocumentException:" + e);
        }finally {
            // Runs on success and on failure, so the document is closed even when writeTo never
            // ran.
            myPdfDocument.close();
            if (ConsigneeCur != null) {
                ConsigneeCur.close();
            }
        }
    }
}
