/*
 * Builds a sales order PDF on A4-sized pages from seven database cursors and writes it to a share
 * folder, all within the constructor. The constructor loads column positions from the active print
 * format and shifts columns for the free-quantity and MRP settings. It then estimates the page
 * count and calls createPdf, which starts that many pages and passes each to drawPage in order.
 * drawPage draws the header, then item rows resumed through lastPrintItemPosition, then totals,
 * tax block and footer on the page where they fit. All drawing shares one Paint and the baseLine y
 * cursor, so each step relies on the state the previous one left.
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

import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.zxing.BarcodeFormat;

/**
 * Each instance renders one document. Once the constructor returns, only the public totalpages and
 * myPdfDocument remain readable, and myPdfDocument has already been closed by createPdf.
 */
public class CreateSalesOrderFormat4PDF {
    private final Context context;
    /**
     * Company row, read by column index: 3 is the name, 4 to 10 are address and contact lines, 12
     * the tax id, 24 to 28 bank details, 35 FSSAI and 36 the GPay id.
     */
    private final Cursor CompanyCur;
    /**
     * Order header row: 0 is printed next to INV NO, 1 is the date as yyyy-MM-dd, 2 the grand
     * total, 4 the buyer name, 5 the address, 10 the tax id, 11 the state, and 12 goes to the
     * declaration lookup.
     */
    private final Cursor MasterCur;
    /**
     * One row per item: 1 name, 2 HSN, 5 and 6 rate texts, 17 amount, 18 MRP, 19 and 20
     * quantities, 21 and 22 alternate quantities, 23 to 25 unit texts, 26 and 27 decimal counts,
     * 28 item code.
     */
    private final Cursor DetailCur;
    /**
     * Lines printed under the subtotal: column 0 is the label and column 2 the amount. Each row
     * takes 10 points, both in the page estimate and on the page.
     */
    private final Cursor LedgerCur;
    private final Cursor FootCur;
    /**
     * One row per HSN code for the tax table. Its row count also sets HSNSUMMARYSIZE, the height
     * reserved for that table.
     */
    private final Cursor HSNSummaryCur;
    /**
     * Only column 0 of its first row is read, and it is printed as the subtotal.
     */
    private final Cursor DataSubTotalCur;
    /**
     * Shipping address row; it may be null. It is the only cursor closed by this class, in
     * createPdf's finally block.
     */
    private Cursor ConsigneeCur;
    private String fileName;
    public PdfDocument myPdfDocument;
    /**
     * Feature flags read once here. CA == 1 prints the shipping block, freeQty == 1 splits
     * quantity into shipped and billed, gstTax selects the tax labels and table, and AUT == 1
     * allows the alternate-unit line.
     */
    private final ApplicationPermissions permissions;
    /**
     * 1-based number of the page being drawn. drawPage sets it and the header prints it.
     */
    int PageNo;
    /**
     * Page count estimated in the constructor. createPdf makes exactly this many pages, and every
     * header shows it as the total.
     */
    public int totalpages = 0;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    /**
     * X positions in points of column edges, then y positions of page bands.
     * updateColumnFieldsAlignment may overwrite most x values and MARGIN_TOP_ITEM_START. The last
     * two start at 683 and 693 because MARGIN_TOP_FOOTER_START is 715 when they are initialised,
     * and the constructor then lowers both by HSNSUMMARYSIZE.
     */
    private int MARGIN_LEFT = 30, MARGIN_SL = 30, MARGIN_ITEM_CODE = 0, MARGIN_ITEM_NAME = 50, MARGIN_HSN = 260,
            MARGIN_QTY = 300, MARGIN_BILLQTY = 342, MARGIN_MRP = 384, MARGIN_RATE = 429, MARGIN_UNIT = 474,
            MARGIN_DESC = 500, MARGIN_AMOUNT = 522,
            MARGIN_RIGHT = 565, LINE_MARGIN_WIDTH_CONSIGNEE = 0,
            MARGIN_TOP_START = 32, MARGIN_TOP_ENDFIELD = 800, MARGIN_TOP_ITEM_START = 178, MARGIN_TOP_FOOTER_START = 715,
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_FOOTER_START - 32,
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_FOOTER_START - 22;

    /**
     * Page size in points: 842 by 595 (A4) unless the print format row gives other values.
     */
    private int pageHeight, pageWidth;
    /**
     * Canvas of the page currently open. drawPage replaces it for each page, so the drawing
     * helpers only work between startPage and finishPage.
     */
    private Canvas canvas;
    /**
     * A single Paint carries stroke, size, alignment and bold state across all draws. Each method
     * sets what it needs, and setFlags(0) clears every flag, bold included.
     */
    private final Paint paint;
    /**
     * Scratch rectangle filled by getTextBounds when item names are measured.
     */
    private final Rect bounds;
    private final Typeface typeface;
    private final String qrNarration = "";

    /**
     * Text sizes in points.
     */
    private final int NORMAL_SIZE = 8, TITLE_SIZE = 12, MIDIUM_SIZE = 10, LARGE_SIZE = 14, TOTAL_SIZE = 9;
    /**
     * baseLine is the running y position shared by every drawing method, and leftMargin is the
     * current x base. rectfr and rectto are the top and bottom of the page frame, 44 and 800.
     */
    int baseLine, leftMargin, rectfr, rectto;
    /**
     * HSNSUMMARYSIZE is the height reserved for the words and tax table. HEADING_TOP is the y of
     * the column heading, where drawDataColumn starts the vertical rules.
     */
    private int HSNSUMMARYSIZE = 0, HEADING_TOP = 0;
    /**
     * lastPrintItemPosition is the index of the last item drawn. It is kept between drawPage calls
     * so the next page resumes after it. currencyNOD is the decimal count for money.
     */
    private int lastPrintItemPosition = 0, currencyNOD = 2;
    /**
     * Set by createpageFooter, so a later page with no items left does not draw totals again.
     */
    private boolean totalsPrinted = false;

    public CreateSalesOrderFormat4PDF(Context context, Cursor Company, Cursor Master, Cursor Detail, Cursor Ledger,
                                      Cursor Footer, Cursor HSN, Cursor datasubtotal, Cursor Consignee,
                                      String filename) {
        super();
        this.context = context;
        CompanyCur = Company;
        MasterCur = Master;
        DetailCur = Detail;
        LedgerCur = Ledger;
        FootCur = Footer;
        HSNSummaryCur = HSN;
        DataSubTotalCur = datasubtotal;
        ConsigneeCur = Consignee;
        fileName = filename;
        permissions = Utils.getApplicationFeatures();
        PageNo = 0;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        // Decimal count used in every money format string; for example, 2 builds "%.2f".
        currencyNOD = dbUtils.getCurrencyDecimals();
        // A4 in points. These values stay unless updateColumnFieldsAlignment finds an active print
        // format row.
        pageHeight = 842;
        pageWidth = 595;
        // Runs after db and dbUtils are assigned, because it queries the print format table. It
        // may replace the margins that the shifts below start from.
        updateColumnFieldsAlignment();
        // The Arial font in the app assets is used for all text drawn by this paint.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);
        bounds = new Rect();
        // When the shipping block is printed, 50 points are reserved below the header. The same 50
        // is added to baseLine in createPageHeaders.
        if (permissions.CA == 1) {
            LINE_MARGIN_WIDTH_CONSIGNEE = 50;
            MARGIN_TOP_ITEM_START = MARGIN_TOP_ITEM_START + LINE_MARGIN_WIDTH_CONSIGNEE;
        }
        int gap = 0;
        if (permissions.freeQty == 0) {
            // With the default margins, gap is 429 − 342 = 87. When MRP is printed, MRP moves to
            // 471, item code to 87 and HSN to 347. When MRP is not printed, gap becomes 87 + (300
            // − 384) = 3; with no MRP column it stays 87.
            gap = MARGIN_RATE - MARGIN_BILLQTY;
            if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                MARGIN_MRP = MARGIN_MRP + gap;
            } else if (MARGIN_MRP > 0)
                gap = gap + (MARGIN_QTY - MARGIN_MRP);

            MARGIN_ITEM_CODE = MARGIN_ITEM_CODE + gap;
            MARGIN_HSN = MARGIN_HSN + gap;
            // Quantity moves right by the width of the billed column (87 by default). With freeQty
            // 0 only one QUANTITY heading is drawn.
            MARGIN_QTY = MARGIN_QTY + (MARGIN_RATE - MARGIN_BILLQTY);
        } else {
            // The gap is 0 when MRP is printed or has no column. Otherwise it is QTY − MRP (−84 by default), which
            // moves item code and HSN left into the space of the missing MRP column.
            gap = (dbUtils.isMrpInPrint() || MARGIN_MRP <= 0 ? MARGIN_MRP : MARGIN_QTY) - MARGIN_MRP;
            MARGIN_ITEM_CODE = MARGIN_ITEM_CODE + gap;
            MARGIN_HSN = MARGIN_HSN + gap;
        }
        // Measures each name at NORMAL_SIZE against the name column width, with 20 points of
        // padding. Every item increments exactly one counter, so oneline + twoline always equals
        // the item count.
        int oneline = 0, twoline = 0;
        if (Detail.getCount() > 0) {
            for (int i = 0; i < Detail.getCount(); i++) {
                Detail.moveToPosition(i);
                String itemname = Detail.getString(1);
                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(itemname, 0, itemname.length(), bounds);
                if (bounds.width() + 20 > MARGIN_HSN - MARGIN_ITEM_NAME)
                    twoline++;
                else
                    oneline++;
            }
        }
        // Each item adds 25 points whatever its width, since oneline and twoline sum to the item
        // count. Each ledger row adds 10, plus 107 fixed. Example: 10 items and 2 ledger rows give
        // 20 + 100 + 150 + 20 + 87 = 377.
        int totalHeight = 20 + (oneline * 10) + (twoline * 10) + (Detail.getCount() * 15) + (Ledger.getCount() * 10) + 87;
        // With gstTax other than 1000, HSNSUMMARYSIZE is 74 plus 12 per HSN row, so 3 rows give
        // 110. With 1000 it is a flat 74.
        if (permissions.gstTax != 1000) {
            HSNSUMMARYSIZE = 74 + (HSN.getCount() * 12);
            totalHeight = totalHeight + HSNSUMMARYSIZE;
            // Both bands move up by HSNSUMMARYSIZE. The tax block drawn from
            // MARGIN_TOP_LAST_TOTAL_FIELD + 2 therefore ends at 695, above the footer at 705.
            // MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE always stays 683.
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74 - (HSN.getCount() * 12);
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74 - (HSN.getCount() * 12);
        } else {
            HSNSUMMARYSIZE = 74;
            totalHeight = totalHeight + HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74;
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74;
        }
        // Divides by the usable height, 715 − 178 = 537 by default, or 487 when CA is 1. Example:
        // 377 + 74 + 36 = 487 gives 1 page. createPdf starts exactly this many pages, whatever
        // drawPage actually needs.
        totalpages = (int) Math.ceil((double) totalHeight / (MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START));
        // The whole PDF is written before the constructor returns. Errors while writing are caught
        // and logged inside createPdf.
        createPdf();
    }

    /**
     * Draws the shipping address at x LEFTMARGIN from y height, moving down 10 points per line.
     * With no consignee row it repeats the buyer's details from MasterCur, which createPageHeaders
     * has already moved to its first row.
     */
    private void PrintConsigneeDetails(int height, int LEFTMARGIN) {
        canvas.drawText("Shipping Address,", LEFTMARGIN + 4, height, paint);
        height = height + 12;

        // Consignee columns used: 0 is the name, 1–3 are address lines, 4–7 are joined on one
        // line, and 10 is the tax id.
        if (ConsigneeCur != null && ConsigneeCur.getCount() > 0) {
            ConsigneeCur.moveToPosition(0);
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(ConsigneeCur.getString(0), LEFTMARGIN + 10, height, paint);

            height = height + 10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            if (!ConsigneeCur.getString(1).isEmpty()) {
                // Utils.getsplitByNumber breaks the line with a limit of 45, and each piece is
                // drawn 10 points lower.
                String[] address = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
                for (int i = 0; i < address.length; i++) {
                    canvas.drawText(address[i], LEFTMARGIN + 10, height, paint);
                    height = height + 10;
                }
            }

            if (!ConsigneeCur.getString(2).isEmpty()) {
                String[] address2 = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);
                for (int i = 0; i < address2.length; i++) {
                    canvas.drawText(address2[i], LEFTMARGIN + 10, height, paint);
                    height = height + 10;
                }
            }

            if (!ConsigneeCur.getString(3).isEmpty()) {
                String[] address2 = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);
                for (int i = 0; i < address2.length; i++) {
                    canvas.drawText(address2[i], LEFTMARGIN + 10, height, paint);
                    height = height + 10;
                }
            }

            // The tax id label follows the tax mode: gstTax 1 prints GSTIN, and any other value
            // prints TRN.
            if (!ConsigneeCur.getString(10).trim().isEmpty()) {
                canvas.drawText(
                        (Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :")
                                + ConsigneeCur.getString(10),
                        LEFTMARGIN + 10, height, paint);
                height = height + 10;
            }

            // Joins columns 4 to 7. With "Town", "India", "Tamil Nadu" and "600001" the result is
            // "Town,India,Tamil Nadu-600001". If only column 7 is set, the result is "PIN :600001".
            String address = "";
            if (!ConsigneeCur.getString(4).isEmpty())
                address = address + ConsigneeCur.getString(4).trim();
            if (!ConsigneeCur.getString(5).isEmpty())
                address = address + (address.trim().isEmpty() ?
                        ConsigneeCur.getString(5).trim() :
                        "," + ConsigneeCur.getString(5).trim());

            if (!ConsigneeCur.getString(6).isEmpty()) {
                address = address + (address.trim().isEmpty() ?
                        ConsigneeCur.getString(6).trim() :
                        "," + ConsigneeCur.getString(6).trim());
            }

            if (!ConsigneeCur.getString(7).isEmpty())
                address = address + (address.trim().isEmpty() ?
                        "PIN :" + ConsigneeCur.getString(7).trim() :
                        "-" + ConsigneeCur.getString(7).trim());

            if (!address.isEmpty()) {
                canvas.drawText(address, LEFTMARGIN + 10, height, paint);
            }

        } else {
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(MasterCur.getString(4), LEFTMARGIN + 10, height, paint);
            height = height + 10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // Buyer addresses longer than 48 characters are broken with a limit of 45; shorter
            // ones go on one line unchanged.
            if (MasterCur.getString(5).length() > 48) {
                String[] address = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
                for (int i = 0; i < address.length; i++) {
                    canvas.drawText(address[i], LEFTMARGIN + 10, height, paint);
                    height = height + 10;
                }
            } else {
                canvas.drawText(MasterCur.getString(5), LEFTMARGIN + 10, height, paint);
                height = height + 10;
            }

            if (MasterCur.getString(10).trim().length() > 0) {
                canvas.drawText(
                        (Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :")
                                + MasterCur.getString(10),
                        LEFTMARGIN + 10, height, paint);
                height = height + 10;
            }

            // The state is the last line, so height is not advanced after it.
            if (MasterCur.getString(11).trim().length() > 0)
                canvas.drawText("State : " + MasterCur.getString(11), LEFTMARGIN + 10, height, paint);
        }
    }

    /**
     * Draws the amount in words and, unless gstTax is 1000, an HSN tax table from y startX
     * downward, leaving baseLine at its end. The space used is 10 + 20 + 22 + 12 per row + 12 + 10
     * = 74 + 12 × numRows, which equals HSNSUMMARYSIZE. value is the grand total.
     */
    private void createHSNArea(final int numRows, final int startX, final double value) {
        baseLine = startX + 10;
        leftMargin = MARGIN_LEFT;
        System.out.println("#### : HSN : STRAT :" + baseLine);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        // EnglishNumberToWords renders the grand total in words, prefixed by
        // dbUtils.getMainCurrency().
        canvas.drawText(dbUtils.getMainCurrency() +" " + EnglishNumberToWords.convert(value), leftMargin + 10,
                baseLine + 10, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine = baseLine + 20;
        if (Utils.getApplicationFeatures().gstTax != 1000) {
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
            canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
            canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);
            // MasterCur is rewound because the state comparison reads column 11 from its first
            // row.
            MasterCur.moveToFirst();
            // Under gstTax 1, a buyer state (Master column 11, trimmed) equal to the company state
            // gives separate Central and State columns. Any other case gives one Integrated column.
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawText("Central Tax", leftMargin + 205, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 180, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 230, baseLine + 20, paint);
                canvas.drawText("State Tax", leftMargin + 310, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 295, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("Integrated Tax", (float) 320, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 230, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }

            canvas.drawText("Total", leftMargin + 450, baseLine + 10, paint);
            canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 20, paint);
            // Line keeps the table's top y, so the vertical rules drawn after the rows can span
            // the whole table.
            int Line = baseLine;
            baseLine = baseLine + 15;
            // Rules at Line + 12 under the tax group headings separate the group name from its
            // Rate and Amount sub-headings.
            canvas.drawLine((float) 205, Line + 12, (float) 320, Line + 12, paint);
            canvas.drawLine(320, Line + 12, 435, Line + 12, paint);
            paint.setFakeBoldText(false);
            baseLine = baseLine + 7;
            System.out.println("#### : HSN : HEAD END :" + baseLine);
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            // totalTax sums taxable values unrounded, while centralTot and stateTot sum per-row
            // rounded amounts. totalTaxPer sums each row's rounded tax amount and feeds the total
            // column and the tax in words.
            double totalTax = 0, totalTaxPer = 0, centralTot = 0, stateTot = 0;
            for (int i = 0; i < numRows; i++) {
                HSNSummaryCur.moveToPosition(i);
                paint.setTextAlign(Paint.Align.LEFT);
                totalTax = totalTax + HSNSummaryCur.getDouble(1);
                centralTot = centralTot + dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                stateTot = stateTot + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + 10, paint);
                // Numbers are right-aligned at each column's right edge: taxable value at 203,
                // rates at 248 and 363, amounts at 318 and 433, and the row total at MARGIN_RIGHT
                // - 3.
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.format("%." + currencyNOD + "f",
                                dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), 203, baseLine + 10,
                        paint);
                // Intra-state rows use columns 2 and 4 as the central rate and amount and 3 and 5
                // as the state rate and amount, and their sum is the row total. Other rows use
                // column 7 as the integrated rate and column 6 as both amount and total.
                if (permissions.gstTax == 1) {
                    if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                        canvas.drawText(HSNSummaryCur.getString(2) + "%", 248, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f",
                                        dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)),
                                318, baseLine + 10, paint);
                        canvas.drawText(HSNSummaryCur.getString(3) + "%", 363, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f",
                                        dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)),
                                433, baseLine + 10, paint);

                        totalTaxPer += dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)
                                + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                        canvas.drawText(String.format("%." + currencyNOD + "f",
                                dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)
                                        + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)),
                                MARGIN_RIGHT - 3, baseLine + 10, paint);
                    } else {
                        totalTaxPer += dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                        // The rate is concatenated as a raw double, so 18 prints as "18.0%".
                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f",
                                        dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)),
                                433, baseLine + 12, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f",
                                        dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)),
                                MARGIN_RIGHT - 3, baseLine + 12, paint);
                    }
                } else {
                    totalTaxPer += dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                    canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f",
                                    dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)),
                            433, baseLine + 12, paint);

                    canvas.drawText(String.format("%." + currencyNOD + "f",
                                    dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)),
                            MARGIN_RIGHT - 3, baseLine + 12, paint);
                }

                // Each HSN row is 12 points tall and closed by a full-width rule.
                baseLine = baseLine + 12;
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            }
            // One more 12-point row holds the totals. Its text sits 3 points above its bottom
            // rule.
            baseLine = baseLine + 12;
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            canvas.drawText("Total", 42, baseLine - 3, paint);
            paint.setTextAlign(Paint.Align.RIGHT);

            canvas.drawText(String.format("%." + currencyNOD + "f", totalTax), 203, baseLine - 3, paint);
            canvas.drawText(String.format("%." + currencyNOD + "f", totalTaxPer), MARGIN_RIGHT - 3,
                    baseLine - 3, paint);

            if (permissions.gstTax == 1) {
                if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    canvas.drawText(String.format("%." + currencyNOD + "f",
                            dbUtils.roundValue(centralTot, currencyNOD)), 318, baseLine - 3, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f",
                            dbUtils.roundValue(stateTot, currencyNOD)), 433, baseLine - 3, paint);
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f",
                            dbUtils.roundValue(totalTaxPer, currencyNOD)), 433, baseLine - 3, paint);
                }
            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f",
                        dbUtils.roundValue(totalTaxPer, currencyNOD)), 433, baseLine - 3, paint);
            }

            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            // Vertical rules run from the table top to the totals row. The rule at 150 closes
            // HSN/SAC, and 205 and 435 bound the tax columns. Rate and amount dividers start at
            // Line + 15, below the group heading.
            canvas.drawLine(150, baseLine, 150, Line, paint);
            canvas.drawLine((float) 205, baseLine, 205, Line, paint);
            canvas.drawLine(435, baseLine, 435, Line, paint);

            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawLine(250, baseLine, 250, Line + 15, paint);
                canvas.drawLine(365, baseLine, 365, Line + 15, paint);
                canvas.drawLine(320, baseLine, 320, Line, paint);
            } else {
                canvas.drawLine((float) 320, baseLine, (float) 320, Line + 15, paint);
            }

            paint.setTextAlign(Paint.Align.LEFT);
            // The tax in words uses totalTaxPer, the sum of the per-row rounded tax amounts.
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            // setFlags replaces all flags, so only fake bold is on for this text.
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            canvas.drawText(dbUtils.getMainCurrency()+" " + EnglishNumberToWords.convert(totalTaxPer), leftMargin + 115,
                    baseLine + 10, paint);
            baseLine = baseLine + 10;
        }
        // Clears every flag, including bold, so text drawn next starts plain.
        paint.setFlags(0);
    }

    /**
     * Draws the parts repeated on every page: title, page counter, frame, number and date box,
     * company block, buyer block and column headings. The item area starts where the company block
     * ends, not at MARGIN_TOP_ITEM_START. baseLine is 176 afterwards, 186 when the company tax id
     * prints, plus 50 when CA is 1.
     */
    private void createPageHeaders() {
        baseLine = 32;
        leftMargin = 296;
        // Both cursors are rewound on every page, because later methods read them without moving
        // them.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("Sales Order", leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // The total comes from the constructor's estimate, not from the pages actually filled.
        canvas.drawText("Page " + PageNo + " of " + totalpages, MARGIN_RIGHT - 3, baseLine + 10, paint);

        // rectfr is 44, the top of both the frame and the number and date box.
        rectfr = baseLine = baseLine + 12;
        // page frame ends 768 below the title line
        rectto = baseLine + 756;

        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);

        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        // The number and date box is a 14-point strip from x 300 to the right margin, split at x
        // 430.
        canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);
        canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", 304, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);
        paint.setFakeBoldText(true);

        canvas.drawText("DATE ", 440, baseLine + 10, paint);
        // The stored date is parsed as yyyy-MM-dd and printed as dd/MM/yyyy.
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        DateFormat dtFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            date = parseFormat.parse(MasterCur.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String billDate = dtFormat.format(date);
        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(billDate, 470, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        // headerTop (44) anchors the buyer block, which sits at fixed offsets from it whatever the
        // company block's height.
        int headerTop = baseLine;
        baseLine = baseLine + 12;
        /** Left Side Block: company details */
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
        canvas.drawText(
                CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "",
                leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;

        // The company tax id line is skipped when gstTax is 1000 or the company is unregistered.
        // The same test hides the HSN column and its values.
        if (!(Utils.getApplicationFeatures().gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
            canvas.drawText(
                    (Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + CompanyCur.getString(12),
                    leftMargin, baseLine, paint);
            baseLine = baseLine + 10;
        }

        // The FSSAI line shares the following 8-point step, so it adds less than a full line.
        if (CompanyCur.getString(35).trim().length() > 0) {
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
        }
        baseLine = baseLine + 8;
        /** Right Side Block: buyer address */
        canvas.drawText("Buyer Address,", 304, headerTop + 28, paint);
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        // The buyer name is at y 81 and the address lines start at 91, 10 points apart.
        canvas.drawText(MasterCur.getString(4), 310, headerTop + 37, paint);
        int addressLine = headerTop + 47;
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        if (MasterCur.getString(5).length() > 48) {
            String[] address = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (int i = 0; i < address.length; i++) {
                canvas.drawText(address[i], 310, addressLine, paint);
                addressLine = addressLine + 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), 310, addressLine, paint);
            addressLine = addressLine + 10;
        }
        if (MasterCur.getString(10).trim().length() > 0) {
            canvas.drawText(
                    (Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + MasterCur.getString(10),
                    310, addressLine, paint);
            addressLine = addressLine + 10;
        }
        // The state line adds the code returned by dbUtils.getStateCode for the trimmed state.
        if (MasterCur.getString(11).trim().length() > 0) {
            canvas.drawText("State : " + MasterCur.getString(11) + " Code : "
                    + dbUtils.getStateCode(MasterCur.getString(11).trim()), 310, addressLine, paint);
            addressLine = addressLine + 10;
        }

        // The shipping block starts 10 points under a rule drawn below the buyer block.
        if (permissions.CA == 1) {
            canvas.drawLine(300, addressLine, MARGIN_RIGHT, addressLine, paint);
            PrintConsigneeDetails(addressLine + 10, 300);
        }

        // The header band moves down by the consignee space. The x 300 divider then runs from the
        // frame top down to this point.
        baseLine += LINE_MARGIN_WIDTH_CONSIGNEE;
        canvas.drawLine(300, MARGIN_TOP_START + 12, 300, baseLine, paint);
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, paint);
        canvas.drawText("ITEM ", MARGIN_ITEM_CODE + 10, baseLine + 10, paint);
        canvas.drawText("CODE ", MARGIN_ITEM_CODE + 10, baseLine + 20, paint);

        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        // The HSN heading is centred between MARGIN_HSN and the next edge, which is the MRP column
        // when MRP prints and MARGIN_QTY otherwise.
        if (!(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
            canvas.drawText(" HSN",
                    MARGIN_HSN + (((dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_QTY) - MARGIN_HSN) / 2), baseLine + 10,
                    paint);
        }
        // With freeQty 1, QUANTITY spans MARGIN_QTY to MARGIN_RATE, with SHIPPED and BILLED
        // beneath it, split at MARGIN_BILLQTY.
        if (Utils.getApplicationFeatures().freeQty == 1) {

            canvas.drawText("QUANTITY", MARGIN_QTY + ((MARGIN_RATE - MARGIN_QTY) / 2), baseLine + 10, paint);
            canvas.drawText("SHIPPED", MARGIN_QTY + ((MARGIN_BILLQTY - MARGIN_QTY) / 2), baseLine + 20, paint);
            canvas.drawText("BILLED", MARGIN_BILLQTY + ((MARGIN_RATE - MARGIN_BILLQTY) / 2), baseLine + 20, paint);
        } else {
            canvas.drawText("QUANTITY", MARGIN_QTY + ((MARGIN_RATE - MARGIN_QTY) / 2), baseLine + 10, paint);
        }
        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0)
            canvas.drawText("MRP", MARGIN_MRP + ((MARGIN_QTY - MARGIN_MRP) / 2), baseLine + 10, paint);

        canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_AMOUNT - MARGIN_RATE) / 2), baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 2, baseLine + 10, paint);

        // Rows begin 32 points below HEADING_TOP, after the 22-point heading and a 10-point step.
        HEADING_TOP = baseLine;
        baseLine = baseLine + 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine + 10;

    }

    /**
     * Draws the last page's closing block at fixed heights: bank and GPay details from 705, the
     * declaration from 765, then the signature box and the redrawn frame. totalsPrinted is set
     * first so a later page skips the totals.
     */
    private void createpageFooter() {
        totalsPrinted = true;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT;
        baseLine = 705;

        // Bank lines appear only when company column 24 is exactly "Yes". The GPay id from column
        // 36 then sits at 755, or alone at 715 when there are no bank details.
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
        baseLine = baseLine + 60;

        // The declaration is looked up for voucher type ORDER with Master column 12. At most three
        // lines, split with a limit of 53, are drawn from y 775.
        String Declaration = dbUtils.getVoucherDeclaration("ORDER",MasterCur.getString(12));
        if (Declaration.length() > 0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine = baseLine + 10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);
            String[] narration = Utils.getsplitByNumber(Declaration.trim(), 53);
            for (int i = 0; i < narration.length; i++) {
                if (i > 2)
                    break;
                canvas.drawText(narration[i], leftMargin + 10, baseLine + (i * 10), paint);
            }
        } else
            baseLine = baseLine + 10;

        // Both branches leave baseLine at 775. The signature box therefore always starts at 755,
        // and the " for" line sits at 765.
        paint.setStyle(Paint.Style.STROKE);

        // The box starts at x 350 instead of 290 when dbUtils.isUpiQrInPrint() and isUpidCompany()
        // both hold.
        if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            canvas.drawRect(350, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        } else {
            canvas.drawRect(290, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);

        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, paint);

        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", 550, rectto - 3, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // This line is centred at x 296, 10 points below the frame.
        canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        baseLine = baseLine + 20;
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // The outer frame is stroked again after the footer's fill-style drawing.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);

    }

    /**
     * Draws the vertical column rules from y startX down to y endX and a closing horizontal rule
     * at endX; both parameters are y values. Rules for HSN, unit and MRP appear under the same
     * conditions that show those columns.
     */
    private void drawDataColumn(int startX, int endX) {

        canvas.drawLine(MARGIN_ITEM_CODE, startX, MARGIN_ITEM_CODE, endX, paint);
        canvas.drawLine(MARGIN_ITEM_NAME, startX, MARGIN_ITEM_NAME, endX, paint);
        if (!(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
            canvas.drawLine(MARGIN_HSN, startX, MARGIN_HSN, endX, paint);
        }
        // With freeQty 1, the shipped and billed divider starts 12 points lower, under a short
        // rule that closes the QUANTITY heading.
        if (Utils.getApplicationFeatures().freeQty == 1) {
            canvas.drawLine(MARGIN_BILLQTY, startX + 12, MARGIN_BILLQTY, endX, paint);
            canvas.drawLine(MARGIN_QTY, startX + 12, MARGIN_RATE, startX + 12, paint);
        }
        canvas.drawLine(MARGIN_QTY, startX, MARGIN_QTY, endX, paint);
        if (MARGIN_UNIT > 0)
            canvas.drawLine(MARGIN_UNIT, startX, MARGIN_UNIT, endX, paint);
        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0)
            canvas.drawLine(MARGIN_MRP, startX, MARGIN_MRP, endX, paint);

        canvas.drawLine(MARGIN_RATE, startX, MARGIN_RATE, endX, paint);
        canvas.drawLine(MARGIN_AMOUNT, startX, MARGIN_AMOUNT, endX, paint);
        canvas.drawLine(MARGIN_LEFT, endX, MARGIN_RIGHT, endX, paint);
    }

    /**
     * Draws one page. The header comes first, then rows from the first unprinted item until one
     * would pass y 715. When every item is placed and room remains, it adds subtotal, ledger rows,
     * grand total, tax block and footer. Pages must go in order, because lastPrintItemPosition and
     * totalsPrinted come from earlier pages.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page, int pageNumber) {
        int mode = 0;
        canvas = page.getCanvas();
        // pageNumber is 0-based from createPdf, and PageNo is 1-based.
        PageNo = pageNumber + 1;
        createPageHeaders();
        leftMargin = MARGIN_LEFT;
        // Page 1 starts at item 0; later pages take the branches below.
        if (PageNo == 1) {
            for (int j = 0; j < DetailCur.getCount(); j++) {
                DetailCur.moveToPosition(j);
                String itemname = DetailCur.getString(1);
                // The width is measured at the paint's size left by createPageHeaders
                // (NORMAL_SIZE); the name is measured again at MIDIUM_SIZE before it is drawn.
                paint.getTextBounds(itemname, 0, itemname.length(), bounds);
                // mode 1 needs 10 points below the baseline, and mode 2, for a name wider than its
                // column, needs 25.
                mode = 1;
                if (bounds.width() > MARGIN_ITEM_CODE - MARGIN_ITEM_NAME - 10) {
                    mode = 2;
                }
                // A row that would cross 715 is left for the next page. Example: baseLine 700 with
                // mode 2 gives 725, so the rules are closed at 725 and the loop stops.
                if (baseLine + (mode == 1 ? 10 : 25) > MARGIN_TOP_FOOTER_START) {
                    drawDataColumn(HEADING_TOP, baseLine + (mode == 1 ? 10 : 25));
                    break;
                }
                // Recorded before drawing and after the fit test, so it names the last row
                // actually placed on a page.
                lastPrintItemPosition = j;
                paint.setTextAlign(Paint.Align.LEFT);
                // The serial number is the 1-based item index, so numbering continues across
                // pages.
                canvas.drawText((j + 1) + "", MARGIN_SL + 2, baseLine, paint);
                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                paint.getTextBounds(itemname, 0, itemname.length(), bounds);

                // extra height taken by this item below its first line
                int xline = 0;
                if (bounds.width() > MARGIN_ITEM_CODE - MARGIN_ITEM_NAME - 10) {
                    int avgchar = bounds.width() / itemname.length();
                    String[] words = itemname.split(" ");
                    int start = 10;
                    for (int i = 0; i < words.length; i++) {
                        paint.getTextBounds(words[i].trim(), 0, words[i].trim().length(), bounds);
                        if ((MARGIN_ITEM_NAME + start + bounds.width()) > MARGIN_ITEM_CODE) {
                            xline = xline + 10;
                            canvas.drawText(words[i].trim(), MARGIN_ITEM_NAME + 10, baseLine + xline, paint);
                            start = bounds.width() + avgchar + 10;
                        } else {
                            canvas.drawText(words[i].trim(), MARGIN_ITEM_NAME + start, baseLine + xline, paint);
                            start = start + bounds.width() + avgchar;
                        }
                    }
                } else {
                    canvas.drawText(itemname, MARGIN_ITEM_NAME + 10, baseLine, paint);

                }

                paint.setFakeBoldText(false);
                paint.setTextSize(NORMAL_SIZE);
                paint.setTextAlign(Paint.Align.LEFT);
                // The item code from column 28 is drawn just right of MARGIN_ITEM_CODE, on the
                // row's first line.
                canvas.drawText(DetailCur.getString(28).trim(), MARGIN_ITEM_CODE + 1, baseLine, paint);
                if (!(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                    canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                }

                paint.setTextAlign(Paint.Align.RIGHT);
                // The shipped column shows column 19 plus column 20 and the billed column shows
                // column 19, both with column 26 decimals. Without a unit column, unit text from
                // column 24 follows each number.
                if (Utils.getApplicationFeatures().freeQty == 1) {
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",
                                        (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_BILLQTY - 2,
                                baseLine, paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",
                                (DetailCur.getDouble(19))), MARGIN_RATE - 2, baseLine, paint);
                    } else {
                        canvas.drawText(
                                String.format("%." + DetailCur.getInt(26) + "f",
                                        (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " "
                                        + DetailCur.getString(24),
                                MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(
                                String.format("%." + DetailCur.getInt(26) + "f",
                                        DetailCur.getDouble(19)) + " " + DetailCur.getString(24),
                                MARGIN_RATE - 2, baseLine, paint);
                        // A second line is forced so the alternate unit has room even under a
                        // one-line name. The row then takes 10 + 15 = 25 points.
                        if (xline <= 0) {
                            xline = xline + 10;
                        }
                        // The alternate-unit line prints only when AUT is 1 and column 25 is
                        // neither blank nor "Not Applicable". It uses columns 21 and 22 with
                        // column 27 decimals.
                        if (permissions.AUT == 1 && DetailCur.getString(25).trim().length() > 0
                                && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(
                                    String.format(
                                            "%." + DetailCur.getInt(27) + "f",
                                            (DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " "
                                            + DetailCur.getString(25),
                                    MARGIN_BILLQTY - 2, baseLine + xline, paint);
                            canvas.drawText(
                                    String.format(
                                            "%." + DetailCur.getInt(27) + "f",
                                            DetailCur.getDouble(21)) + " " + DetailCur.getString(25),
                                    MARGIN_RATE - 2, baseLine + xline, paint);
                        }
                    }
                } else {
                    // Without freeQty, the quantity ends at the MRP edge when MRP prints and at
                    // MARGIN_QTY otherwise.
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",
                                        (DetailCur.getDouble(19))),
                                (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_QTY) - 2,
                                baseLine, paint);
                    } else {
                        canvas.drawText(
                                String.format("%." + DetailCur.getInt(26) + "f",
                                        DetailCur.getDouble(19)) + " " + DetailCur.getString(24),
                                MARGIN_RATE - 2, baseLine, paint);
                        if (xline <= 0) {
                            xline = xline + 10;
                        }
                        if (permissions.AUT == 1 && DetailCur.getString(25).trim().length() > 0
                                && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(
                                    String.format(
                                            "%." + DetailCur.getInt(27) + "f",
                                            DetailCur.getDouble(21)) + " " + DetailCur.getString(25),
                                    MARGIN_RATE - 2, baseLine + xline, paint);
                        }
                    }
                }
                paint.setTextAlign(Paint.Align.RIGHT);

                // The MRP prints only when positive; zero or negative leaves the cell blank.
                if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                    canvas.drawText(
                            DetailCur.getDouble(18) <= 0 ? ""
                                    : String.format("%." + currencyNOD + "f", (DetailCur.getDouble(18))),
                            MARGIN_QTY - 2, baseLine, paint);
                }

                // With a unit column, the rate from column 6 ends at MARGIN_UNIT and column 5 ends
                // at MARGIN_AMOUNT. Otherwise the rate ends at MARGIN_AMOUNT, with "Per" and
                // column 23 on the next line.
                if (MARGIN_UNIT > 0) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)),
                            MARGIN_UNIT - 2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(5), MARGIN_AMOUNT - 2, baseLine, paint);
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)),
                            MARGIN_AMOUNT - 2, baseLine, paint);
                    if (xline <= 0) {
                        xline = xline + 10;
                    }
                    canvas.drawText("Per " + DetailCur.getString(23), MARGIN_AMOUNT - 2, baseLine + xline,
                            paint);
                }
                canvas.drawText(String.format("%." + currencyNOD + "f", (DetailCur.getDouble(17))),
                        MARGIN_RIGHT - 2, baseLine, paint);

                // A plain row takes 15 points, and a row with one extra line takes 25.
                baseLine = baseLine + xline + 15;
            }
            // Totals go on the page only after the last item, and only if subtotal, ledger rows
            // and the HSN block all fit above 715, the ledger rows ending above the grand-total
            // line. Otherwise they move to the next page.
            if (lastPrintItemPosition + 1 == DetailCur.getCount()) {
                // MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE is always 683, so the test is
                // baseLine + 10 × ledger rows + 20 + HSNSUMMARYSIZE < 683. Example: 2 ledger rows
                // and 2 HSN rows (98) need baseLine below 545.
                if ((baseLine + (LedgerCur.getCount() * 10) + 20 + (HSNSUMMARYSIZE)) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    // The subtotal goes 10 points below the last row, right-aligned at MARGIN_HSN,
                    // and each ledger line follows 10 points lower.
                    baseLine = baseLine + 10;
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)),
                            MARGIN_RIGHT - 3, baseLine, paint);
                    baseLine = baseLine + 10;
                    paint.setFakeBoldText(true);
                    for (int j = 0; j < LedgerCur.getCount(); j++) {
                        LedgerCur.moveToPosition(j);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)),
                                MARGIN_RIGHT - 3, baseLine, paint);
                        baseLine = baseLine + 10;
                    }
                    // The grand total from Master column 2 goes at the fixed y
                    // MARGIN_TOP_LAST_TOTAL_FIELD, under a rule across the amount column, not
                    // directly after the ledger rows.
                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f", (MasterCur.getDouble(2))),
                            MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT,
                            MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                    paint.setFakeBoldText(false);
                    // Column rules end just above the tax block, which starts one point lower. The
                    // footer comes last.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2,
                            MasterCur.getDouble(2));
                    createpageFooter();
                }else {
                    // Without room for the totals, the columns close at 715. The totals then
                    // follow on the next page.
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                }
            }
        } else if (lastPrintItemPosition + 1 != DetailCur.getCount()) {
            // continue with the items that did not fit on the previous page
            for (int j = lastPrintItemPosition + 1; j < DetailCur.getCount(); j++) {
                // Rows are drawn by the same steps as the page 1 loop, starting with the item
                // after the last one placed.
                DetailCur.moveToPosition(j);
                String itemname = DetailCur.getString(1);
                paint.getTextBounds(itemname, 0, itemname.length(), bounds);
                mode = 1;
                if (bounds.width() > MARGIN_ITEM_CODE - MARGIN_ITEM_NAME - 10) {
                    mode = 2;
                }
                // The same 715 limit applies, below this page's freshly drawn header.
                if (baseLine + (mode == 1 ? 10 : 25) > MARGIN_TOP_FOOTER_START) {
                    drawDataColumn(HEADING_TOP, baseLine + (mode == 1 ? 10 : 25));
                    break;
                }
                // Updated per drawn row, so a further page can resume after it.
                lastPrintItemPosition = j;
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText((j + 1) + "", MARGIN_SL + 2, baseLine, paint);
                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                paint.getTextBounds(itemname, 0, itemname.length(), bounds);

                // extra height taken by this item below its first line
                int xline = 0;
                if (bounds.width() > MARGIN_ITEM_CODE - MARGIN_ITEM_NAME - 10) {
                    int avgchar = bounds.width() / itemname.length();
                    String[] words = itemname.split(" ");
                    int start = 10;
                    for (int i = 0; i < words.length; i++) {
                        paint.getTextBounds(words[i].trim(), 0, words[i].trim().length(), bounds);
                        if ((MARGIN_ITEM_NAME + start + bounds.width()) > MARGIN_ITEM_CODE) {
                            xline = xline + 10;
                            canvas.drawText(words[i].trim(), MARGIN_ITEM_NAME + 10, baseLine + xline, paint);
                            start = bounds.width() + avgchar + 10;
                        } else {
                            canvas.drawText(words[i].trim(), MARGIN_ITEM_NAME + start, baseLine + xline, paint);
                            start = start + bounds.width() + avgchar;
                        }
                    }
                } else {
                    canvas.drawText(itemname, MARGIN_ITEM_NAME + 10, baseLine, paint);
                }

                paint.setFakeBoldText(false);
                paint.setTextSize(NORMAL_SIZE);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(DetailCur.getString(28).trim(), MARGIN_ITEM_CODE + 1, baseLine, paint);
                if (!(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                    canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                }

                paint.setTextAlign(Paint.Align.RIGHT);
                if (Utils.getApplicationFeatures().freeQty == 1) {
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",
                                        (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_BILLQTY - 2,
                                baseLine, paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",
                                (DetailCur.getDouble(19))), MARGIN_RATE - 2, baseLine, paint);
                    } else {
                        canvas.drawText(
                                String.format("%." + DetailCur.getInt(26) + "f",
                                        (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " "
                                        + DetailCur.getString(24),
                                MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(
                                String.format("%." + DetailCur.getInt(26) + "f",
                                        DetailCur.getDouble(19)) + " " + DetailCur.getString(24),
                                MARGIN_RATE - 2, baseLine, paint);
                        if (xline <= 0) {
                            xline = xline + 10;
                        }
                        if (permissions.AUT == 1 && DetailCur.getString(25).trim().length() > 0
                                && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(
                                    String.format(
                                            "%." + DetailCur.getInt(27) + "f",
                                            (DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " "
                                            + DetailCur.getString(25),
                                    MARGIN_BILLQTY - 2, baseLine + xline, paint);
                            canvas.drawText(
                                    String.format(
                                            "%." + DetailCur.getInt(27) + "f",
                                            DetailCur.getDouble(21)) + " " + DetailCur.getString(25),
                                    MARGIN_RATE - 2, baseLine + xline, paint);
                        }
                    }
                } else {
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",
                                        (DetailCur.getDouble(19))),
                                (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_QTY) - 2,
                                baseLine, paint);
                    } else {
                        canvas.drawText(
                                String.format("%." + DetailCur.getInt(26) + "f",
                                        DetailCur.getDouble(19)) + " " + DetailCur.getString(24),
                                MARGIN_RATE - 2, baseLine, paint);
                        if (xline <= 0) {
                            xline = xline + 10;
                        }
                        if (permissions.AUT == 1 && DetailCur.getString(25).trim().length() > 0
                                && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(
                                    String.format(
                                            "%." + DetailCur.getInt(27) + "f",
                                            DetailCur.getDouble(21)) + " " + DetailCur.getString(25),
                                    MARGIN_RATE - 2, baseLine + xline, paint);
                        }
                    }
                }
                paint.setTextAlign(Paint.Align.RIGHT);

                if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                    canvas.drawText(
                            DetailCur.getDouble(18) <= 0 ? ""
                                    : String.format("%." + currencyNOD + "f", (DetailCur.getDouble(18))),
                            MARGIN_QTY - 2, baseLine, paint);
                }

                if (MARGIN_UNIT > 0) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)),
                            MARGIN_UNIT - 2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(5), MARGIN_AMOUNT - 2, baseLine, paint);
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)),
                            MARGIN_AMOUNT - 2, baseLine, paint);
                    if (xline <= 0) {
                        xline = xline + 10;
                    }
                    canvas.drawText("Per " + DetailCur.getString(23), MARGIN_AMOUNT - 2, baseLine + xline,
                            paint);
                }
                canvas.drawText(String.format("%." + currencyNOD + "f", (DetailCur.getDouble(17))),
                        MARGIN_RIGHT - 2, baseLine, paint);

                baseLine = baseLine + xline + 15;
            }
            // The totals are placed by the same rule as on page 1, on the page where the last item
            // lands.
            if (lastPrintItemPosition + 1 == DetailCur.getCount()) {
                if ((baseLine + (LedgerCur.getCount() * 10) + 20 + (HSNSUMMARYSIZE)) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine = baseLine + 10;
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)),
                            MARGIN_RIGHT - 3, baseLine, paint);
                    baseLine = baseLine + 10;
                    paint.setFakeBoldText(true);
                    for (int j = 0; j < LedgerCur.getCount(); j++) {
                        LedgerCur.moveToPosition(j);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)),
                                MARGIN_RIGHT - 3, baseLine, paint);
                        baseLine = baseLine + 10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f", (MasterCur.getDouble(2))),
                            MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT,
                            MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                    paint.setFakeBoldText(false);
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2,
                            MasterCur.getDouble(2));
                    createpageFooter();
                } else {
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                }
            }
        } else if (!totalsPrinted && (baseLine + (LedgerCur.getCount() * 10) + 20 + (HSNSUMMARYSIZE)) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
            // all items were printed earlier; only the subtotal and ledger totals remain
            DataSubTotalCur.moveToPosition(0);
            // The subtotal is drawn at the first row position under this page's header, with no
            // 10-point step first. The whole block is bold here.
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setFakeBoldText(true);
            canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
            canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)),
                    MARGIN_RIGHT - 3, baseLine, paint);
            baseLine = baseLine + 10;
            for (int j = 0; j < LedgerCur.getCount(); j++) {
                LedgerCur.moveToPosition(j);
                canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)),
                        MARGIN_RIGHT - 3, baseLine, paint);
                baseLine = baseLine + 10;
            }
            paint.setTextSize(TOTAL_SIZE);
            canvas.drawText(String.format("%." + currencyNOD + "f", (MasterCur.getDouble(2))),
                    MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
            paint.setTextSize(NORMAL_SIZE);
            canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT,
                    MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
            paint.setFakeBoldText(false);
            drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
            createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2,
                    MasterCur.getDouble(2));
            createpageFooter();
        }
        if (PageNo % 2 == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }
        page.getInfo();
    }

    /**
     * Builds a payment string from the split_semicolon template with the company payment info,
     * phone, narration, grand total and upper-cased currency code. It encodes the string as a 98 ×
     * 98 QR bitmap, and any encoding failure returns null.
     */
    private Bitmap getQrCode() {

        String upidinfo = context.getString(R.string.split_semicolon,
                dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), qrNarration,
                String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), dbUtils.getCompanyCurrencyCode().toUpperCase());
        Bitmap bitmap = null;
        try {
            bitmap = new BarcodeEncoder().encodeBitmap(upidinfo, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Loads the page size and column positions from the active RegularPrintFormatDetails row whose
     * ServerId matches dbUtils.getA4Format(). With no match all defaults stay. Only the first row
     * is read, and a missing column name makes getColumnIndexOrThrow throw.
     */
    private void updateColumnFieldsAlignment() {

        String select = "SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'";

        Cursor crsr = db.rawQuery(select, new String[]{dbUtils.getA4Format() + ""});
        if (crsr != null) {
            if (crsr.getCount() > 0) {
                crsr.moveToPosition(0);
                pageHeight = crsr.getInt(crsr.getColumnIndexOrThrow("PaperHeight"));
                pageWidth = crsr.getInt(crsr.getColumnIndexOrThrow("PaperWidth"));

                MARGIN_LEFT = crsr.getInt(crsr.getColumnIndexOrThrow("LeftMargin"));
                MARGIN_SL = crsr.getInt(crsr.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME = crsr.getInt(crsr.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN = crsr.getInt(crsr.getColumnIndexOrThrow("HSN"));
                MARGIN_QTY = crsr.getInt(crsr.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY = crsr.getInt(crsr.getColumnIndexOrThrow("BilledQty"));
                MARGIN_MRP = crsr.getInt(crsr.getColumnIndexOrThrow("MRP"));

                MARGIN_RATE = crsr.getInt(crsr.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT = crsr.getInt(crsr.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC = crsr.getInt(crsr.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT = crsr.getInt(crsr.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT = crsr.getInt(crsr.getColumnIndexOrThrow("RightMargin"));
                // PartNo sets the item code column, which drawPage also treats as the right edge
                // when wrapping item names.
                MARGIN_ITEM_CODE = crsr.getInt(crsr.getColumnIndexOrThrow("PartNo"));
                MARGIN_TOP_ITEM_START = crsr.getInt(crsr.getColumnIndexOrThrow("ItemTopStarting"));

            }
            // The cursor is closed here once the values are copied into the fields.
            crsr.close();

        }

    }

    /**
     * Writes the document into a share folder. It clears the folder, then starts totalpages pages
     * one at a time, drawing each through drawPage before finishing it, since PdfDocument allows
     * only one open page at once.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf() {
        myPdfDocument = new PdfDocument();
        try {
            File myDir;
            // From API level R on, the public Documents directory call is used; earlier levels
            // build the same path from the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                myDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            } else {
                myDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            }

            // The folder is created before clearing and checked again after, so it exists when the
            // file is opened.
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            // Delete previously generated files
            Utils.deleteFiles(myDir);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }

            // The output file is placed in the share folder under fileName.
            File file = new File(myDir, fileName);
            try (FileOutputStream osw = new FileOutputStream(file)) {
            // Page i is drawn as PageNo i + 1. The count is the constructor's estimate, so a page
            // after the totals still gets its header and frame.
            for (int i = 0; i < totalpages; i++) {
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page page = myPdfDocument.startPage(pageInfo);
                drawPage(page, i);
                myPdfDocument.finishPage(page);
            }
            // writeTo writes every finished page to the open stream.
            myPdfDocument.writeTo(osw);
            osw.close();
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                file.delete();
                // Rethrown so the outer catch logs it after the file is removed.
                throw e;
            }
        } catch (Exception ex) {
            // Failures are only logged. The caller gets no exception, and the file is missing.
            Log.e("PDFCreator", "DocumentException:" + ex);
        } finally {
            // The document is closed after both success and failure, and the consignee cursor is
            // released with it.
            myPdfDocument.close();
            if (ConsigneeCur != null) {
                ConsigneeCur.close();
            }
        }
    }
}
