/*
 * Renders a stock report as A4 PDF pages for the Android print framework, reading one company row
 * and one row per item from cursors passed in. The constructor counts pages with nextPageStart,
 * which replays drawPage's fit test without drawing, and onWrite walks the same page breaks so
 * each requested page starts at the right item. onLayout must run before onWrite: it creates the
 * shared PdfDocument and sets the page size, and onWrite draws the requested pages, writes the
 * file and closes the document. Each page gets a header from createPageHeaders, column dividers
 * from drawDataColumn, then as many item rows as fit above y 800.
 */
package com.velletec.pos.sale.printers.regularprinter.afourprint.newprintadapters;

import app.data.AppDataStore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.helper.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Drawing state (canvas, paint, baseLine, leftMargin, PageNo) lives in fields shared by
 * createPageHeaders, drawDataColumn and drawPage, so pages must be drawn one at a time.
 */
public class PrintStokItemAdapter extends PrintDocumentAdapter {




    /**
     * Loaded once in the constructor from the app's assets and set on each page's new Paint.
     */
    Typeface typeface;
    /**
     * canvas and paint are replaced at the start of each drawPage and used by the header and
     * column helpers it calls.
     */
    private Canvas canvas;
    private Paint paint;
    /**
     * Set to A4 in points (842 by 595) by onLayout and used by onWrite for every page; both stay 0
     * until onLayout runs.
     */
    private int pageHeight;
    private int pageWidth;



    private final Context context;
    /**
     * Read at its first row: column 3 prints as the bold first line, 4 to 6 as plain lines, 7 to
     * 10 after the Pin, Phone, Mob and Email labels, and 12 after GSTIN.
     */
    private final Cursor CompanyCur;
    /**
     * One row per item: column 2 is the name, 3 the unit, 4 to 10 the quantities, 11 their decimal
     * places and 12 the rate. Its row count is fixed into totalpages by the constructor, so it
     * must not change afterwards.
     */
    private final Cursor MasterCur;
    private Cursor TotalCur;


    /**
     * Shared by onLayout, which creates it, and onWrite, which fills, writes and closes it and
     * then sets it back to null.
     */
    public PdfDocument myPdfDocument;
    /**
     * Shown in each header as "Page n of total" and reported to the framework by onLayout.
     */
    public int totalpages = 0;

    private final int MARGIN_LEFT = 40;

    /**
     * X positions in points of each table column's left edge; numbers are right-aligned 43 to 48
     * points past a column's left edge, inside columns about 45 to 50 points wide.
     */
    private final int MARGIN_SL = 40;
    private final int MARGIN_ITEM_NAME = 60;
    private final int MARGIN_UNIT = 215;
    private final int MARGIN_OPENINGSTK = 240;
    private final int MARGIN_STOCKINSTK = 286;
    private final int MARGIN_STOCKOUTSTK = 332;
    private final int MARGIN_SALESSTK = 378;
    private final int MARGIN_SALESRETURNSTK = 424;
    private final int MARGIN_DAMAGESTK = 470;
    private final int MARGIN_CLOSINGSTK = 515;

    /**
     * 32 is the title baseline, 178 the first item baseline on every page, and 800 the bottom of
     * the border, which no item's lines may pass.
     */
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800;
    private final int MARGIN_TOP_ITEM_START = 178;
    private final int MARGIN_TOP_FOOTER_START = 715;
    int leftMargin;
    int baseLine;
    int rectfr;
    int rectto;



    /**
     * Text sizes in points; MIDIUM_SIZE also serves as the 10-point step between company lines.
     */
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    private final int HSNSUMMARYSIZE = 0;

    /**
     * 1-based number of the page being drawn, set by drawPage before the header prints it.
     */
    int PageNo = 0;
    /**
     * Y of the rule above the column headings, set by createPageHeaders; drawDataColumn starts its
     * vertical dividers here.
     */
    private int HEADING_TOP = 0;
    private int lastPrintItemPosition = 0;
    /**
     * Decimal places for the rate and value row; the constructor replaces this default with the
     * store's currency setting.
     */
    private int currencyNOD = 2;



    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    /**
     * When true the header names the godown from dbUtils and the six movement columns are drawn;
     * otherwise only unit and closing stock show, under "Main Location".
     */
    boolean isGodownStock = false;

    /**
     * The cursors must already hold their rows: the page count is fixed here by walking MasterCur,
     * which also moves its position.
     */
    public PrintStokItemAdapter(Context context, Cursor companyCur, Cursor masterCur, Cursor totalCur, boolean isGodownStock) {
        this.context = context;
        CompanyCur = companyCur;
        MasterCur = masterCur;
        TotalCur = totalCur;
        this.isGodownStock=isGodownStock;
        this.PageNo = 0;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;

        currencyNOD = dbUtils.getCurrencyDecimals();

        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");


        // itemRows adds the extra lines of wrapped names: a name that getsplitByNumber cuts into
        // three pieces adds 2.
        int itemRows = 0;
        if (masterCur.getCount() > 0) {
            for (int i=0; i<masterCur.getCount(); i++) {
                masterCur.moveToPosition(i);
                String itemName = masterCur.getString(2);

                if (itemName.length() > 34) {
                    String[] splititemNameStr = Utils.getsplitByNumber(itemName.trim(), 34);
                    itemRows += splititemNameStr.length - 1;
                }
            }
        }


        int normalItemHeight = masterCur.getCount() * 12;
        int splitItemHeight = itemRows * 10;


        int totalPrintableHeight = 0;

        if (dbUtils.isItemStockWithValue()==true) {
            int remainingAfterSplit = (masterCur.getCount() - itemRows) * 10;
            totalPrintableHeight = normalItemHeight + splitItemHeight + remainingAfterSplit;

        } else {
            totalPrintableHeight = normalItemHeight + splitItemHeight;
        }

        // This height is only an estimate and no longer sets the page count: the count below
        // follows drawPage's page breaks. A page holds 51 single-line items without value rows
        // (baselines 178 through 778) and 28 with them, so 103 items without value rows give 3
        // pages.
        int totalPages = 0;
        // Each pass counts one page and moves start to the first item that did not fit; Math.max
        // forces at least one item per page so the loop ends even when an item cannot fit on an
        // empty page. An empty cursor gives 0 pages.
        for (int start = 0; start < masterCur.getCount(); totalPages++) {
            start = Math.max(nextPageStart(start), start + 1);
        }
        totalpages = totalPages;
    }

    /**
     * Replays drawPage's layout without drawing: from baseline 178 it adds each item's height and
     * returns the index of the first item whose lines would pass 800, or the row count when all
     * the rest fit. Its test and steps must match drawPage's, or the counted page starts drift
     * from what is drawn.
     */
    private int nextPageStart(int start) {
        int y = MARGIN_TOP_ITEM_START;
        int i = start;
        for (; i < MasterCur.getCount(); i++) {
            MasterCur.moveToPosition(i);
            String itemName = MasterCur.getString(2);
            int extra = itemName.length() > 34 ? Utils.getsplitByNumber(itemName.trim(), 34).length - 1 : 0;
            // A single-line item at y 788 still fits (788 + 2 + 10 = 800); one more point would
            // push it to the next page.
            if (y + (10 * extra) + 2 + 10 > MARGIN_TOP_ENDFIELD) {
                break;
            }
            // Height per item: 12, plus 10 per extra name line, plus 10 for the value row when the
            // name is one line, so 22 for a one-line item with values.
            y += extra * 10;
            if (dbUtils.isItemStockWithValue() == true && extra <= 0) {
                y += 10;
            }
            y += 12;
        }
        return i;
    }

    private int computePageCount(final PrintAttributes printAttributes) {
        int itemsPerPage = 4;

        final PrintAttributes.MediaSize PriMageSize = printAttributes.getMediaSize();
        if (!PriMageSize.isPortrait()) {
            itemsPerPage = 6;
        }

        int printItemCount = 1;
        int pageCount = (int) Math.ceil(printItemCount / itemsPerPage);

        return pageCount;
    }

    /**
     * Draws the header block down to the rule under the column headings: that rule lands at y 158
     * without the GSTIN line and 168 with it, both above the first item baseline of 178 that
     * drawPage uses.
     */
    private void createPageHeaders() {
        baseLine = MARGIN_TOP_START;

        // =====================================================================
        // Title
        // =====================================================================
        leftMargin = 296;
        // The company row is read from the first position on every page.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        paint.setTextAlign(Paint.Align.CENTER);


        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("Stock Report", leftMargin, baseLine, paint);

        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right aligned at 563, just inside the border's right edge at 565; the total is worked
        // out in the constructor.
        canvas.drawText("Page " + PageNo + " of " + totalpages, 563, baseLine + 10, paint);

        // OUTER BORDER
        rectto = baseLine + 768;
        // rectto was taken from the title baseline, 32 + 768 = 800, matching the item limit; the
        // border's top is 12 lower than the title, at 44.
        baseLine += 12;
        rectfr = baseLine;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_SL, rectfr, 565, rectto, paint);
        paint.setFakeBoldText(false);


        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        // A small box in the header's right half: a rule at y 58 under the Godown and Date cells,
        // split at x 418.
        canvas.drawLine(264, baseLine + 14, 565, baseLine + 14, paint);
        canvas.drawLine(418, baseLine, 418, baseLine + 14, paint);

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("Godown", 264 + 4, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        String godownName="Main Location";
        // dbUtils supplies the godown name only for godown reports.
        if (isGodownStock)
            godownName= dbUtils.getGodown();

        canvas.drawText(godownName, 264 + 54, baseLine + 10, paint);
        paint.setFakeBoldText(true);


        canvas.drawText("DATE ", 418 + 4, baseLine + 10, paint);
        paint.setTextSize(TOTAL_SIZE);
        // The date is the device's current date when the page is drawn, not a value from the
        // cursors.
        canvas.drawText(new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()), 418 + 44, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        baseLine += 12;


        paint.setTextAlign(Paint.Align.LEFT);
        // ====================================================
        // 1st COLUMN
        // ====================================================
        leftMargin = MARGIN_LEFT + 2;
        // Each company line steps down 10 points from y 56.
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
        paint.setFakeBoldText(false);

        paint.setTextSize(NORMAL_SIZE);
        baseLine += MIDIUM_SIZE;
        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);

        baseLine += MIDIUM_SIZE;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);
        baseLine += MIDIUM_SIZE;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);

        baseLine += MIDIUM_SIZE;
        // An empty pin prints nothing rather than a bare label.
        String companyPinDetails = CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "";
        canvas.drawText(companyPinDetails, leftMargin, baseLine, paint);

        baseLine += MIDIUM_SIZE;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine += MIDIUM_SIZE;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);

        baseLine += MIDIUM_SIZE;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);

        baseLine += MIDIUM_SIZE;
        // GSTIN shows only when the tax feature value differs from 1000 and the company is
        // registered; that extra line pushes the heading rule down 10 points.
        if (Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText("GSTIN :" + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine += MIDIUM_SIZE;
        }


        // COLUMN HEADINGS
        // =====================================================================
        paint.setTextAlign(Paint.Align.LEFT);

        int startY = MARGIN_TOP_START + 12;
        int endY = baseLine + 0;
        // The divider at x 264 splits the company lines from the godown box, from the border top
        // at 44 down to the heading rule.
        canvas.drawLine(264, startY, 264, endY, paint);
        canvas.drawLine(MARGIN_SL, baseLine, 565, baseLine, paint);

        canvas.drawText("", MARGIN_SL + 4, baseLine + 10, paint);
        canvas.drawText("ITEM NAME", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);
        canvas.drawText("UNIT", MARGIN_UNIT + 2, baseLine + 10, paint);
        // Movement headings appear only for godown reports; CLS STK always shows.
        if (isGodownStock) {
            canvas.drawText("OP.STK", MARGIN_OPENINGSTK + 2, baseLine + 10, paint);
            canvas.drawText("ST.IN", MARGIN_STOCKINSTK + 2, baseLine + 10, paint);
            canvas.drawText("ST.OUT", MARGIN_STOCKOUTSTK + 2, baseLine + 10, paint);
            canvas.drawText("SALES", MARGIN_SALESSTK + 2, baseLine + 10, paint);
            canvas.drawText("S.RETURN", MARGIN_SALESRETURNSTK + 2, baseLine + 10, paint);
            canvas.drawText("DAMAGE", MARGIN_DAMAGESTK + 2, baseLine + 10, paint);
        }
        canvas.drawText("CLS STK", MARGIN_CLOSINGSTK + 2, baseLine + 10, paint);
        // Rate and value headings sit on a second heading line under DAMAGE and CLS STK, where
        // drawPage prints each item's value row.
        if (dbUtils.isItemStockWithValue()==true) {
            canvas.drawText("RATE", MARGIN_DAMAGESTK + 2, baseLine + 20, paint);
            canvas.drawText("C.VALUE", MARGIN_CLOSINGSTK + 2, baseLine + 20, paint);
        }


        // Dividers start at this rule, so they run through the heading cells down to the border
        // bottom.
        HEADING_TOP = baseLine;
        baseLine += 22;
        canvas.drawLine(MARGIN_SL, baseLine, 565, baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 10;


        //  GUIDE LINE
        drawDataColumn();
    }

    /**
     * Draws the vertical column dividers from HEADING_TOP to the border bottom; the unit, opening
     * and closing dividers always draw, the five in between only for godown reports.
     */
    private void drawDataColumn() {
        int columnTop = HEADING_TOP;
        int columnBottom = rectto;


        canvas.drawLine(MARGIN_UNIT, columnTop, MARGIN_UNIT, columnBottom, paint);
        canvas.drawLine(MARGIN_OPENINGSTK, columnTop, MARGIN_OPENINGSTK, columnBottom, paint);
        if (isGodownStock) {
            canvas.drawLine(MARGIN_STOCKINSTK, columnTop, MARGIN_STOCKINSTK, columnBottom, paint);
            canvas.drawLine(MARGIN_STOCKOUTSTK, columnTop, MARGIN_STOCKOUTSTK, columnBottom, paint);
            canvas.drawLine(MARGIN_SALESSTK, columnTop, MARGIN_SALESSTK, columnBottom, paint);
            canvas.drawLine(MARGIN_SALESRETURNSTK, columnTop, MARGIN_SALESRETURNSTK, columnBottom, paint);
            canvas.drawLine(MARGIN_DAMAGESTK, columnTop, MARGIN_DAMAGESTK, columnBottom, paint);
        }
        canvas.drawLine(MARGIN_CLOSINGSTK, columnTop, MARGIN_CLOSINGSTK, columnBottom, paint);

    }

    /**
     * Draws one page: fresh paint, the header, then items from baseline 178 until the next would
     * pass y 800. The first page starts at item 0; later pages start after lastPrintItemPosition,
     * which onWrite must set first. Both branches lay out an item the same way.
     */
    private void drawPage(PdfDocument.Page page, int pagenumber) {

        canvas = page.getCanvas();

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);

        pagenumber++;    // Make sure page numbers start at 1
        // The header reads PageNo to print the page number.
        PageNo = pagenumber;

        createPageHeaders();


        leftMargin = MARGIN_LEFT;


        // Print Data for Page 1
        // ===========================================================================
        if (pagenumber == 1) {
            // Items start at the same baseline on every page, whatever height the header reached.
            baseLine = MARGIN_TOP_ITEM_START;


            if (MasterCur.getCount() > 0) {
                for (int i = 0; i < MasterCur.getCount(); i++) {
                    MasterCur.moveToPosition(i);

                    String itemName = MasterCur.getString(2);
                    int itemRowCount = 1;
                    if (itemName.length() > 34) {
                        String[] splititemNameStr = Utils.getsplitByNumber(itemName.trim(), 34);
                        itemRowCount = splititemNameStr.length;
                    }

                    // Baseline of the item's last name line plus 2; a three-piece name at 770 ends
                    // at 792, and 792 + 10 > 800 sends it to the next page.
                    int tempBottomY = baseLine + (10 * (itemRowCount - 1)) + 2;

                    if ((tempBottomY) + 10 > MARGIN_TOP_ENDFIELD) {
                        break;
                    }

                    // Later pages resume from the item after this index; onWrite sets the starting
                    // index again before each page it draws.
                    lastPrintItemPosition = i;

                    paint.setTextAlign(Paint.Align.LEFT);


                    int extratmp = 0;
                    if (itemName.length() > 34) {
                        String[] splititemNameStr = Utils.getsplitByNumber(itemName.trim(), 34);
                        // Each piece prints 10 points below the one before; extratmp counts the
                        // pieces after the first.
                        for (int x = 0; x < splititemNameStr.length; x++) {
                            if (x != 0) {
                                extratmp = extratmp + 1;
                            }
                            canvas.drawText(splititemNameStr[x], MARGIN_ITEM_NAME + 2, baseLine + (10 * (x)), paint);
                        }
                    } else {
                        canvas.drawText(itemName, MARGIN_ITEM_NAME + 2, baseLine, paint);
                    }

                    canvas.drawText(MasterCur.getString(3), MARGIN_UNIT + 2, baseLine, paint);


                    paint.setTextAlign(Paint.Align.RIGHT);
                    // Quantities use the item's own decimal places from column 11; column 4 fills
                    // OP.STK, 5 ST.IN, 7 ST.OUT, 6 SALES, 8 S.RETURN and 9 DAMAGE.
                    if (isGodownStock) {
                        canvas.drawText(String.format("%." + MasterCur.getInt(11) + "f", MasterCur.getDouble(4)), MARGIN_OPENINGSTK + 44, baseLine, paint);
                        canvas.drawText(String.format("%." + MasterCur.getInt(11) + "f", MasterCur.getDouble(5)), MARGIN_STOCKINSTK + 44, baseLine, paint);
                        canvas.drawText(String.format("%." + MasterCur.getInt(11) + "f", MasterCur.getDouble(7)), MARGIN_STOCKOUTSTK + 44, baseLine, paint);
                        canvas.drawText(String.format("%." + MasterCur.getInt(11) + "f", MasterCur.getDouble(6)), MARGIN_SALESSTK + 45, baseLine, paint);
                        canvas.drawText(String.format("%." + MasterCur.getInt(11) + "f", MasterCur.getDouble(8)), MARGIN_SALESRETURNSTK + 46, baseLine, paint);
                        canvas.drawText(String.format("%." + MasterCur.getInt(11) + "f", MasterCur.getDouble(9)), MARGIN_DAMAGESTK + 45, baseLine, paint);
                    }
                    // Closing stock from column 10 shows in every report.
                    canvas.drawText(String.format("%." + MasterCur.getInt(11) + "f", MasterCur.getDouble(10)), MARGIN_CLOSINGSTK + 48, baseLine, paint);


                    paint.setFakeBoldText(false);
                    // Value row, 10 points below the first name line: the rate from column 12 and
                    // closing quantity times rate, both with currencyNOD decimals; closing 2.5 at
                    // rate 40 prints 100.00 with 2 decimals.
                    if (dbUtils.isItemStockWithValue()==true) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(12)), MARGIN_DAMAGESTK + 43, baseLine + 10, paint);//Cost Rate
                        canvas.drawText(String.format("%." + currencyNOD + "f", (MasterCur.getDouble(10) * MasterCur.getDouble(12))), MARGIN_CLOSINGSTK + 48, baseLine + 10, paint);//Cost Value
                    }
                    // Steps past the wrapped name lines; a three-piece name adds 20.
                    baseLine += (extratmp > 0) ? (extratmp * 10) : 0;

                    // The value row gets its own line only when the name took a single line
                    if (dbUtils.isItemStockWithValue()==true && extratmp <= 0) {
                        baseLine += 10;
                    }

                    // Gap between items, so a one-line item with a value row takes 22 points and
                    // one without takes 12.
                    baseLine += 12;
                }
            }
        }
        // ===========================================================================
        // Print Data for Page 1


        // Print Data for Page 2 onwards
        // ===========================================================================
        else {
            baseLine = MARGIN_TOP_ITEM_START;


            if (MasterCur.getCount() > 0) {
                // Starts after the item that ended the previous page, so lastPrintItemPosition
                // must be set before this runs.
                for (int i = lastPrintItemPosition+1; i < MasterCur.getCount(); i++) {
                    MasterCur.moveToPosition(i);

                    String itemName = MasterCur.getString(2);
                    int itemRowCount = 1;
                    if (itemName.length() > 34) {
                        String[] splititemNameStr = Utils.getsplitByNumber(itemName.trim(), 34);
                        itemRowCount = splititemNameStr.length;
                    }

                    // Same fit test as the first page and nextPageStart; changing one without the
                    // others misaligns page starts.
                    int tempBottomY = baseLine + (10 * (itemRowCount - 1)) + 2;

                    if ((tempBottomY) + 10 > MARGIN_TOP_ENDFIELD) {
                        break;
                    }


                    lastPrintItemPosition = i;

                    paint.setTextAlign(Paint.Align.LEFT);


                    int extratmp = 0;
                    if (itemName.length() > 34) {
                        String[] splititemNameStr = Utils.getsplitByNumber(itemName.trim(), 34);
                        for (int x = 0; x < splititemNameStr.length; x++) {
                            if (x != 0) {
                                extratmp = extratmp + 1;
                            }
                            canvas.drawText(splititemNameStr[x], MARGIN_ITEM_NAME + 2, baseLine + (10 * (x)), paint);
                        }
                    } else {
                        canvas.drawText(itemName, MARGIN_ITEM_NAME + 2, baseLine, paint);
                    }

                    canvas.drawText(MasterCur.getString(3), MARGIN_UNIT + 2, baseLine, paint);


                    paint.setTextAlign(Paint.Align.RIGHT);
                    if (isGodownStock) {
                        canvas.drawText(String.format("%." + MasterCur.getInt(11) + "f", MasterCur.getDouble(4)), MARGIN_OPENINGSTK + 44, baseLine, paint);
                        canvas.drawText(String.format("%." + MasterCur.getInt(11) + "f", MasterCur.getDouble(5)), MARGIN_STOCKINSTK + 44, baseLine, paint);
                        canvas.drawText(String.format("%." + MasterCur.getInt(11) + "f", MasterCur.getDouble(7)), MARGIN_STOCKOUTSTK + 44, baseLine, paint);
                        canvas.drawText(String.format("%." + MasterCur.getInt(11) + "f", MasterCur.getDouble(6)), MARGIN_SALESSTK + 45, baseLine, paint);
                        canvas.drawText(String.format("%." + MasterCur.getInt(11) + "f", MasterCur.getDouble(8)), MARGIN_SALESRETURNSTK + 46, baseLine, paint);
                        canvas.drawText(String.format("%." + MasterCur.getInt(11) + "f", MasterCur.getDouble(9)), MARGIN_DAMAGESTK + 45, baseLine, paint);
                    }
                    canvas.drawText(String.format("%." + MasterCur.getInt(11) + "f", MasterCur.getDouble(10)), MARGIN_CLOSINGSTK + 48, baseLine, paint);

                    paint.setFakeBoldText(false);
                    if (dbUtils.isItemStockWithValue()==true) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(12)), MARGIN_DAMAGESTK + 43, baseLine + 10, paint);//Cost Rate
                        canvas.drawText(String.format("%." + currencyNOD + "f", (MasterCur.getDouble(10) * MasterCur.getDouble(12))), MARGIN_CLOSINGSTK + 48, baseLine + 10, paint);//Cost Value
                    }
                    baseLine += (extratmp > 0) ? (extratmp * 10) : 0;

                    // The value row gets its own line only when the name took a single line
                    if (dbUtils.isItemStockWithValue()==true && extratmp <= 0) {
                        baseLine += 10;
                    }
                    baseLine += 12;
                }
            }
        }
        // ===========================================================================
        // Print Data for Page 2 onwards



        if (pagenumber % 2 == 0) {

            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }
        PdfDocument.PageInfo info = page.getInfo();
    }

    /**
     * Ranges are zero-based and inclusive at both ends, like the page index passed in, so
     * PageRange.ALL_PAGES matches every page.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page) {
        for (int i = 0; i < pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart()) &&
                    (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    /**
     * Replaces any earlier document with a PrintedPdfDocument for the new attributes; the page
     * size onWrite uses is fixed at A4 portrait in points, 595 by 842, whatever size the
     * attributes give.
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metadata) {

        if (myPdfDocument != null) {
            myPdfDocument.close();
        }
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);
        this.pageHeight = 842;
        this.pageWidth = 595;


        // Cancellation is checked after the new document exists, so a cancelled layout leaves it
        // for the next call to close.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // Compute the expected number of printed pages
        int pages = computePageCount(newAttributes);

        // The page count comes from the constructor's count; an empty master cursor gives 0,
        // and layout fails.
        if (totalpages > 0) {
            // Return print information to print framework
            PrintDocumentInfo info = new PrintDocumentInfo
                    .Builder("stock_report.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages)
                    .build();
            // Content layout reflow is complete
            callback.onLayoutFinished(info, true);
        } else {
            // Otherwise report an error to the print framework
            callback.onLayoutFailed("Page count is zero.");
        }
    }

    /**
     * Draws only pages in the requested ranges but walks every page's breaks, so a page printed
     * alone still starts at the right item. Page indexes here are zero-based; drawPage turns them
     * into 1-based numbers.
     */
    @Override
    public void onWrite(final PageRange[] pages, final ParcelFileDescriptor destination, final CancellationSignal cancellationSignal, final WriteResultCallback callback) {

        // A document closed by an earlier write is recreated here as a plain PdfDocument.
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        int nextItem = 0;
        for (int i = 0; i < totalpages; i++) {
            int pageStart = nextItem;
            // nextItem becomes the start of page i + 1, using the same Math.max step as the
            // constructor's count. With 103 one-line items and no value rows, pages start at 0, 51
            // and 102.
            nextItem = Math.max(nextPageStart(pageStart), pageStart + 1);
            if (pageInRange(pages, i)) {
                // Each page uses the size set in onLayout and its zero-based index as page number.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth,
                        pageHeight, i).create();

                PdfDocument.Page page = myPdfDocument.startPage(newPage);

                // On cancel the started page is finished before close, and the document is dropped
                // so a later write begins afresh.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }
                // drawPage resumes after this index, so page i begins at pageStart.
                lastPrintItemPosition = pageStart - 1;
                drawPage(page, i);
                myPdfDocument.finishPage(page);
            }
        }

        try {
            // Writes every finished page to the framework's file descriptor in one pass.
            myPdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // The document is closed on both success and failure, and another write starts a
            // new one.
            myPdfDocument.close();
            myPdfDocument = null;
        }

        // Reports back the ranges that were requested.
        callback.onWriteFinished(pages);
    }

}
