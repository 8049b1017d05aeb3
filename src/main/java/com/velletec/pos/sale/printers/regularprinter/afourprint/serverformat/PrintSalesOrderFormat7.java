/*
 * Renders a sales order as PDF pages for Android's print framework. The constructor loads column
 * positions from the RegularPrintFormatDetails table and shifts them for the free-quantity
 * setting. It then estimates the page count from item, ledger and HSN row counts, and onLayout
 * reports that estimate. onWrite calls drawPage for every page in order, because each page resumes
 * from state the previous page left behind: lastPrintItemPosition, totalsPrinted, baseLine and the
 * shared Paint. Every page gets the header and column headings. Item rows fill the page down to
 * the footer limit, and the subtotal, ledgers, grand total, HSN table and footer are drawn on the
 * first page where they fit.
 */
package com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat;

import app.data.AppDataStore;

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
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.widget.Toast;

import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.zxing.BarcodeFormat;

public class PrintSalesOrderFormat7 extends PrintDocumentAdapter {
    //Document Param
    public PdfDocument myPdfDocument;
    /**
     * Set once by the constructor's estimate. onLayout reports it as the page count, onWrite draws
     * exactly this many pages, and each header prints it as "Page n of totalpages".
     */
    public int totalpages = 0;

    private final Context context;
    /**
     * The caller's cursors are read by fixed column index, so their column order must match the
     * indexes used below. Of these, this class closes only ConsigneeCur, in onFinish.
     */
    private final Cursor CompanyCur;
    private final Cursor MasterCur;
    private final Cursor DetailCur;
    private final Cursor LedgerCur;
    private final Cursor FootCur;
    private final Cursor HSNSummaryCur;
    private final Cursor DataSubTotalCur;
    /**
     * Read once in the constructor. Several drawing methods call Utils.getApplicationFeatures()
     * again instead of using this field.
     */
    private final ApplicationPermissions permissions;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    /**
     * Loaded from the app's assets and set on the shared paint, so every piece of text uses this
     * font.
     */
    private final Typeface typeface;
    /**
     * A single Paint serves all drawing. Each step sets the size, alignment, bold and style it
     * needs, and whatever it leaves behind carries into the next step, so the order of calls
     * within a page matters.
     */
    private final Paint paint;
    /**
     * Scratch rectangle for getTextBounds. The word-wrapping code overwrites it with each word's
     * bounds.
     */
    private final Rect bounds;
    /**
     * Inserted into the payment URL that getQrCode encodes.
     */
    private final String qrNarration = "";
    /**
     * Index of the last item row drawn. A later page starts its item loop one past this index,
     * which is why every page must be drawn in order.
     */
    private int lastPrintItemPosition;

    private Cursor ConsigneeCur;
    /**
     * Replaced with the current page's canvas at the start of drawPage. The helper methods draw
     * onto it, so they can only run inside drawPage.
     */
    private Canvas canvas;

    //Column Fields Alignment
    private int pageHeight;
    /**
     * Defaults are A4 in points (595 by 842 at 72 per inch). updateColumnFieldsAlignment overrides
     * them when an active format row exists.
     */
    private int pageWidth;
    /**
     * Column x positions in points: each is a column's left edge and the right edge of the column
     * before it. A value of 0 for MARGIN_INCRATE, MARGIN_TAX or MARGIN_UNIT, or 0 or less for
     * MARGIN_MRP, means that column is not drawn, because every use of them first checks for a
     * positive value.
     */
    private int MARGIN_LEFT = 30;
    private int MARGIN_SL = 30;
    private int MARGIN_ITEM_NAME = 50;
    private int MARGIN_HSN = 217;
    private int MARGIN_QTY = 257;
    private int MARGIN_BILLQTY = 299;
    private int MARGIN_MRP = 341;
    /**
     * Stays 0 unless the format row gives IncRate. While it is 0, no inclusive-rate column
     * appears, and headings and values fall through to MARGIN_RATE as the next boundary.
     */
    private int MARGIN_INCRATE = 0;
    private int MARGIN_RATE = 386;
    private int MARGIN_UNIT = 431;
    private int MARGIN_DESC = 457;
    private int MARGIN_AMOUNT = 479;
    private int MARGIN_RIGHT = 565;
    /**
     * While 0, no TAX% column is drawn and the HSN column runs all the way to MARGIN_QTY.
     */
    private int MARGIN_TAX = 0;
    private int MARGIN_INCAMT = 522;

    int PageNo;
    /**
     * baseLine is the shared vertical cursor: each drawing step reads it and moves it down. rectfr
     * and rectto are the top and bottom of the page border, set by createPageHeaders and reused by
     * createpageFooter.
     */
    int baseLine, leftMargin, rectfr, rectto;
    /**
     * Extra depth added below the header when the consignee block is drawn, 50 points when
     * permissions.CA is 1.
     */
    private int LINE_MARGIN_WIDTH_CONSIGNEE = 0;
    /**
     * Baseline of the title. The page border starts 12 points below it.
     */
    private final int MARGIN_TOP_START = 32;
    /**
     * The bottom of the page border. The page estimate divides by the depth between
     * MARGIN_TOP_ITEM_START and MARGIN_TOP_FOOTER_START, where item rows stop.
     */
    private final int MARGIN_TOP_ENDFIELD = 800;
    /**
     * Used only by the page estimate, as the top of the usable depth. The format row may override
     * it, and the constructor adds 50 after that when permissions.CA is 1.
     */
    private int MARGIN_TOP_ITEM_START = 178;
    /**
     * Item rows must end above this y. A row that would cross it moves to the next page.
     */
    private final int MARGIN_TOP_FOOTER_START = 715;
    /**
     * y of the line above the grand total. The constructor raises it by the HSN block height, e.g.
     * two HSN rows give 683 - (74 + 24) = 585.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683;
    /**
     * Baseline of the grand total, raised by the same amount as MARGIN_TOP_LAST_ITEMFIELD, e.g.
     * 693 - 98 = 595 with two HSN rows. The HSN table starts 2 points below it.
     */
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;
    /**
     * Text sizes in points. Most text uses NORMAL_SIZE, and the grand total uses TOTAL_SIZE.
     */
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    /**
     * Depth reserved for the HSN block: 74 points plus 12 per HSN row, or just 74 when the HSN
     * table is skipped.
     */
    private int HSNSUMMARYSIZE = 0;
    /**
     * y of the column heading line, recorded by createPageHeaders. drawDataColumn starts its
     * vertical lines here.
     */
    private int HEADING_TOP = 0;
    /**
     * Number of decimals in every "%.Nf" money format, e.g. 2 gives "%.2f" and prints 12.5 as
     * 12.50.
     */
    private int currencyNOD = 2;
    /**
     * Set by createpageFooter and reset at the start of each onWrite. A continuation page checks
     * it so the closing block is drawn only once.
     */
    private boolean totalsPrinted = false;


    /**
     * Keeps the cursors, loads the layout, adjusts the columns and computes totalpages. Everything
     * here runs before onLayout, which relies on the count.
     */
    public PrintSalesOrderFormat7(final Context context, Cursor CompanyCur, Cursor MasterCur, Cursor DetailCur, Cursor LedgerCur, Cursor FootCur, Cursor HSNSummaryCur, Cursor DataSubTotalCur, Cursor ConsigneeCur) {
        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailCur = DetailCur;
        this.LedgerCur = LedgerCur;
        this.FootCur = FootCur;
        this.HSNSummaryCur = HSNSummaryCur;
        this.DataSubTotalCur = DataSubTotalCur;
        this.ConsigneeCur = ConsigneeCur;

        this.permissions = Utils.getApplicationFeatures();

        PageNo = 0;

        lastPrintItemPosition = 0;

        // db and dbUtils must be assigned before updateColumnFieldsAlignment, which queries
        // through them.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        currencyNOD = dbUtils.getCurrencyDecimals();
        // A4 defaults, kept when no format row overrides them.
        pageHeight = 842;
        pageWidth = 595;

        // Column positions must be loaded before the shifts and the page estimate below, which
        // read them.
        updateColumnFieldsAlignment();

        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);
        bounds = new Rect();

        // The consignee block adds 50 points to the header, so the estimate's usable depth shrinks
        // by the same 50.
        if (permissions.CA == 1) {
            LINE_MARGIN_WIDTH_CONSIGNEE = 50;
            MARGIN_TOP_ITEM_START += 50;
        }

        // Without free quantity the BILLED column is dropped. HSN, QTY and TAX slide right by the
        // width between BILLQTY and the next printed column, so the item-name column absorbs that
        // space while QTY keeps its width. At defaults with MRP printed the shift is 341 - 299 =
        // 42, moving HSN to 259 and QTY to 299.
        if (permissions.freeQty == 0) { //FreeQty Not Applicable
            ////Heading Arrangement
            int shift;
            // The first true case picks the column that follows the billed slot: MRP if it is
            // printed, else the inclusive rate column, else RATE.
            if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0)
                shift = MARGIN_MRP - MARGIN_BILLQTY;
            else if (MARGIN_INCRATE > 0)
                shift = MARGIN_INCRATE - MARGIN_BILLQTY;
            else
                shift = MARGIN_RATE - MARGIN_BILLQTY;

            MARGIN_HSN += shift;
            MARGIN_QTY += shift;

            // A zero tax position is left alone, so the checks elsewhere still treat the TAX%
            // column as absent.
            if (MARGIN_TAX != 0) {
                MARGIN_TAX += shift;
            }
        } else { //FreeQty Applicable
            // With free quantity, the shift is zero when MRP or the inclusive rate column is
            // printed, or there is no MRP column. Otherwise the columns slide right into the unprinted MRP slot, e.g. 386 -
            // 341 = 45 at defaults.
            int qtyEnd = (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE);
            // Unlike qtyEnd, this falls back to MARGIN_MRP when that column is set but not
            // printed, so the difference is the width of the unprinted MRP slot.
            int billedEnd = (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE));
            int shift = qtyEnd - billedEnd;

            MARGIN_HSN += shift;
            MARGIN_QTY += shift;
            MARGIN_BILLQTY += shift;

            if (MARGIN_TAX != 0) {
                MARGIN_TAX += shift;
            }
        }

        // Counts item names that would wrap, measured at NORMAL_SIZE and padded by 20 points
        // against the item-name column width after the shift. With the column at 259 - 50 = 209, a
        // name 190 points wide counts as two lines, because 210 > 209.
        int onelines = 0;
        int twolines = 0;
        // With no item rows the loop is skipped and both counts stay 0.
        if (DetailCur.getCount() > 0) {
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String curitemname = DetailCur.getString(1);
                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(curitemname, 0, curitemname.length(), bounds);
                if ((20 + bounds.width()) > (MARGIN_HSN - MARGIN_ITEM_NAME)) {
                    //two lines
                    twolines++;
                } else {
                    //one lines
                    onelines++;
                }
            }
        }
        // Estimated printed height of the whole order, used for the page count
        int frstdatamargin = (onelines * 10) + (twolines * 10) + 20 + (DetailCur.getCount() * 15 + LedgerCur.getCount() * 10);
        int endingfield;

        // When gstTax is not 1000, the HSN table is drawn, so its rows are reserved. When it is
        // 1000, only the fixed 74 points are reserved.
        if (permissions.gstTax != 1000) {
            //HSN Summary Section
            HSNSUMMARYSIZE = (HSNSummaryCur.getCount() * 12) + 74;
            endingfield = frstdatamargin + 87 + HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD -= 74 + (HSNSummaryCur.getCount() * 12);
            MARGIN_TOP_LAST_ITEMFIELD -= 74 + (HSNSummaryCur.getCount() * 12);
        } else {
            // HSNSUMMARYSIZE is still 0 here, so it becomes 74.
            HSNSUMMARYSIZE += 74;
            endingfield = frstdatamargin + 87 + HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD -= 74;
            MARGIN_TOP_LAST_ITEMFIELD -= 74;
        }
        // The page count is the estimate divided by the usable depth, 715 - MARGIN_TOP_ITEM_START,
        // rounded up. At defaults 509 / 537 is 0.95, which gives 1 page.
        double val = (endingfield / (double) (MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START));
        // endingfield is at least 20 + 87 + 74 = 181, so while the usable depth is positive the
        // count is at least 1 and onLayout does not fail on zero.
        totalpages = (int) Math.ceil(val);
        // Shows the estimated page count to the user when the adapter is built.
        Utils.showToast("Pages " + totalpages, Toast.LENGTH_LONG);
    }

    /**
     * Draws the shipping address with its top line at y and its left edge at l, moving y down 10
     * points per line. It uses the first ConsigneeCur row, or the buyer's details from MasterCur
     * when there is none. MasterCur must already be on its row, which createPageHeaders does
     * before calling this.
     */
    private void PrintConsigneeDetails(int y, int l) {

        // The label is drawn at the paint's current size, which the header leaves at NORMAL_SIZE.
        canvas.drawText("Shipping Address,", l + 4, y, paint);
        y = y + 12;
        // A null or empty consignee cursor falls through to the buyer's details.
        if (ConsigneeCur != null && ConsigneeCur.getCount() > 0) {
            ConsigneeCur.moveToPosition(0);
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);

            //Cds Name
            canvas.drawText(ConsigneeCur.getString(0), l + 10, y, paint);
            // The name is in bold at MIDIUM_SIZE. The rest of the block returns to normal weight
            // at NORMAL_SIZE.
            y = y + 10;

            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            //Cds Address line 1
            if (!ConsigneeCur.getString(1).isEmpty()) {
                // Each non-empty address field is split by Utils.getsplitByNumber with 45 and
                // printed one piece per line.
                String[] address = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
                for (int j = 0; j < address.length; j++) {
                    canvas.drawText(address[j], l + 10, y, paint);
                    y = y + 10;
                }
            }

            //Cds Address line 2
            if (!ConsigneeCur.getString(2).isEmpty()) {
                String[] address = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);
                for (int j = 0; j < address.length; j++) {
                    canvas.drawText(address[j], l + 10, y, paint);
                    y = y + 10;
                }
            }

            //Cds Address line 3
            if (!ConsigneeCur.getString(3).isEmpty()) {
                String[] address3 = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);
                for (int j = 0; j < address3.length; j++) {
                    canvas.drawText(address3[j], l + 10, y, paint);
                    y = y + 10;
                }
            }

            //GSTNO
            if (!ConsigneeCur.getString(10).trim().isEmpty()) {
                // The label is "GSTIN :" when gstTax is 1 and "TRN :" otherwise, followed by the
                // raw value.
                canvas.drawText(((Utils.getApplicationFeatures().gstTax == 1) ? "GSTIN :" : "TRN :") + ConsigneeCur.getString(10), l + 10, y, paint);
                y = y + 10;
            }

            //City,Country,State,Pin
            String cds = "";
            // Blank fields are skipped, so no separator is added for them.
            if (!ConsigneeCur.getString(4).isEmpty()) {
                cds += "" + ConsigneeCur.getString(4).trim();
            }
            if (!ConsigneeCur.getString(5).isEmpty()) {
                cds += (cds.trim().isEmpty()) ? ConsigneeCur.getString(5).trim() : "," + ConsigneeCur.getString(5).trim();
            }
            if (!ConsigneeCur.getString(6).isEmpty()) {
                cds += (cds.trim().isEmpty()) ? ConsigneeCur.getString(6).trim() : "," + ConsigneeCur.getString(6).trim();
            }
            if (!ConsigneeCur.getString(7).isEmpty()) {
                // The pieces join as city,country,state-pin, and PIN : prefixes the pin only when
                // nothing precedes it. For example, city A, country B, state C and pin 1 give A,B,C-1.
                cds += (cds.trim().isEmpty()) ? "PIN :" + ConsigneeCur.getString(7).trim() : "-" + ConsigneeCur.getString(7).trim();
            }
            // When all four pieces are empty, no line is drawn.
            if (!cds.isEmpty()) {
                canvas.drawText(cds, l + 10, y, paint);
            }
            // ConsigneeCur stays open here because every page header draws it; onFinish closes it.
        } else {
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);

            // Fallback: the buyer's name, address, tax number and state from MasterCur.
            canvas.drawText(MasterCur.getString(4), l + 10, y, paint);
            y = y + 10;

            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            int add = 48;
            // Only an address longer than 48 characters is split, and it is split by 45. A
            // 48-character address is drawn as one line.
            if (MasterCur.getString(5).length() > add) {
                String[] address = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
                for (int j = 0; j < address.length; j++) {
                    canvas.drawText(address[j], l + 10, y, paint);
                    y = y + 10;
                }
            } else {
                canvas.drawText(MasterCur.getString(5), l + 10, y, paint);
                y = y + 10;
            }
            if (MasterCur.getString(10).trim().length() > 0) {
                canvas.drawText(((Utils.getApplicationFeatures().gstTax == 1) ? "GSTIN :" : "TRN :") + MasterCur.getString(10), l + 10, y, paint);
                y = y + 10;
            }
            // The state line comes last, so y is not advanced after it.
            if (MasterCur.getString(11).trim().length() > 0) {
                canvas.drawText("State : " + MasterCur.getString(11), l + 10, y, paint);
            }
        }
    }

    private int computePageCount(PrintAttributes printAttributes) {
        int itemsPerPage = 4;
        if (printAttributes.getMediaSize().isPortrait()) itemsPerPage = 4;
        else itemsPerPage = 6;

        int printItemCount = 1;
        return (int) Math.ceil(printItemCount / itemsPerPage);
    }

    /**
     * Draws the amount in words at toparea + 10, then the HSN tax table, unless gstTax is 1000,
     * and the tax amount in words. Rows come from HSNSummaryCur positions 0 to HSNSummaryCount -
     * 1. The table splits into central and state tax when gstTax is 1 and the buyer's state equals
     * dbUtils.getStateName(); otherwise it prints one integrated tax column.
     */
    private void createHSNArea(int HSNSummaryCount, int toparea, double total) {
        baseLine = toparea;
        baseLine = baseLine + 10;
        leftMargin = MARGIN_LEFT;
        System.out.println("#### : HSN : STRAT :" + baseLine);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);

        //////Invoice Value in Words
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        // total is the order's grand total, passed in from MasterCur column 2 and spelled out by
        // EnglishNumberToWords after the main currency name.
        canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(total), leftMargin + 10, baseLine + 10, paint);
        paint.setFakeBoldText(false);

        paint.setTextSize(NORMAL_SIZE);
        // The table starts 20 points below the words line.
        baseLine += 20;

        if (Utils.getApplicationFeatures().gstTax != 1000) {
            //Tax Summary box
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
            canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
            canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);
            // Column 11 of MasterCur, the buyer's state, decides the intra-state layout here and
            // in every row below.
            MasterCur.moveToFirst();

            // Intra-state: the header gets separate rate and amount pairs for central and state
            // tax. Otherwise one "Integrated Tax" heading is centred at x 320.
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawText("Central Tax", leftMargin + 205, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 180, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 230, baseLine + 20, paint);
                canvas.drawText("State Tax", leftMargin + 310, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 295, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("Integrated Tax", 320, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 230, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }

            canvas.drawText("Total", leftMargin + 450, baseLine + 10, paint);
            canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 20, paint);
            // Vertical lines drawn from taxtop span the whole table. Lines from taxarea start 15
            // points lower, below the short rule at +12, so the group headings span their rate and
            // amount sub-columns.
            int taxtop = baseLine;
            int taxarea = baseLine + 15;
            canvas.drawLine(205, baseLine + 12, 320, baseLine + 12, paint);
            canvas.drawLine(320, baseLine + 12, 435, baseLine + 12, paint);
            paint.setFakeBoldText(false);

            // The header band is 22 points deep.
            baseLine += 22;

            System.out.println("#### : HSN : HEAD END :" + baseLine);

            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            // stot sums the unrounded taxable values. gtot0 and gtot1 sum central and state tax,
            // and gtot2 sums total tax, each from values already rounded to currencyNOD decimals,
            // so the totals add the rounded row figures.
            double stot = 0;
            double gtot0 = 0;
            double gtot1 = 0;
            double gtot2 = 0;

            // HSNSummaryCount is the cursor's row count. With 0 rows, only the header and an empty
            // total row are drawn.
            for (int i = 0; i < HSNSummaryCount; i++) {
                HSNSummaryCur.moveToPosition(i);
                paint.setTextAlign(Paint.Align.LEFT);
                stot += HSNSummaryCur.getDouble(1);
                gtot0 += dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                gtot1 += dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);

                canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + 10, paint);

                // Numbers are right-aligned to x 203, 318, 433 and MARGIN_RIGHT - 3, each a few
                // points left of the vertical rules at 205, 320, 435 and the border.
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), 203, baseLine + 10, paint);
                if (permissions.gstTax == 1) {
                    if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                        canvas.drawText(HSNSummaryCur.getString(2) + "%", 248, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)), 318, baseLine + 10, paint);
                        canvas.drawText(HSNSummaryCur.getString(3) + "%", 363, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), 433, baseLine + 10, paint);
                        // Intra-state total tax per row is central plus state, e.g. 4.50 + 4.50
                        // gives 9.00 in the rightmost column.
                        gtot2 += dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), MARGIN_RIGHT - 3, baseLine + 10, paint);
                    } else {
                        // Inter-state rows read the tax amount from column 6 and the rate from
                        // column 7.
                        gtot2 += dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                        // The rate is a double joined straight into the string, so 18 prints as
                        // "18.0%".
                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 3, baseLine + 12, paint);
                    }
                } else {
                    gtot2 += dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                    canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 3, baseLine + 12, paint);
                }
                // Each row is 12 points deep, matching the 12 per row reserved in HSNSUMMARYSIZE.
                baseLine += 12;
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            }
            // The total row adds another 12 points. Its text sits 3 points above the closing line.
            baseLine += 12;
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            // setFlags(0) clears every paint flag, including the fake bold set by earlier text.
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            canvas.drawText("Total", 42, baseLine - 3, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", stot), 203, baseLine - 3, paint);
            canvas.drawText(String.format("%." + currencyNOD + "f", gtot2), MARGIN_RIGHT - 3, baseLine - 3, paint);
            if (permissions.gstTax == 1) {
                if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(gtot0, currencyNOD)), 318, baseLine - 3, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(gtot1, currencyNOD)), 433, baseLine - 3, paint);
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(gtot2, currencyNOD)), 433, baseLine - 3, paint);
                }
            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(gtot2, currencyNOD)), 433, baseLine - 3, paint);
            }
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            ///Single Vertical Line
            canvas.drawLine(150, baseLine, 150, taxtop, paint);
            // The vertical rules are drawn after the rows, so they reach from the table top to the
            // final baseLine.
            canvas.drawLine(205, baseLine, 205, taxtop, paint);
            canvas.drawLine(435, baseLine, 435, taxtop, paint);

            // Intra-state tables get rules at 250 and 365 between rate and amount, with 320
            // dividing the two tax groups. Inter-state tables split at 320 only, starting below
            // the group heading.
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawLine(250, baseLine, 250, taxarea, paint);
                canvas.drawLine(365, baseLine, 365, taxarea, paint);

                canvas.drawLine(320, baseLine, 320, taxtop, paint);
            } else {
                canvas.drawLine(320, baseLine, 320, taxarea, paint);
            }

            paint.setTextAlign(Paint.Align.LEFT);
            // The tax amount in words is gtot2, the sum of the rounded row tax totals.
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            // The bold here comes from a flag rather than setFakeBoldText, so the final
            // setFlags(0) is what turns it off.
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(gtot2), leftMargin + 115, baseLine + 10, paint);
            baseLine += 10;
        }

        // Runs in both branches, so the paint leaves here with no flags set.
        paint.setFlags(0);
    }

    /**
     * Draws the page header: title, page number, border, number and date strip, company block on
     * the left, buyer and optional consignee on the right, and the column headings. It leaves
     * baseLine 10 points below the heading band, which is the first item row's baseline, and sets
     * HEADING_TOP, rectfr and rectto for the rest of the page.
     */
    private void createPageHeaders() {
        baseLine = MARGIN_TOP_START;
        // 296 is about half of the 595-point page, the centre for the title.
        leftMargin = 296;
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        //
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawText("Sales Order", leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // PageNo is 1-based, set by drawPage before this call.
        canvas.drawText("Page " + PageNo + " of " + totalpages, MARGIN_RIGHT - 3, baseLine + 10, paint);

        //Page border
        rectfr = baseLine + 12;
        // With MARGIN_TOP_START 32, the border runs from 44 to 800, the value of
        // MARGIN_TOP_ENDFIELD.
        rectto = baseLine + 768;
        baseLine = rectfr;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);

        //Invoice Number Area
        paint.setTextAlign(Paint.Align.LEFT);
        // The number and date strip is 14 points deep across the right half from x 300, with a
        // divider at 430 between number and date.
        canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);
        canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", 304, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);
        paint.setFakeBoldText(true);

        //Invoice Date
        canvas.drawText("DATE ", 440, baseLine + 10, paint);
        // The stored date is year-month-day text and is reprinted as day/month/year.
        DateFormat inputformat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat outputformat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = inputformat.parse(MasterCur.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String outputText = outputformat.format(date);
        paint.setTextSize(9);

        canvas.drawText(outputText, 470, baseLine + 10, paint);
        paint.setFakeBoldText(true);

        ////Company Details Area
        int mtl = baseLine;
        // mtl keeps the top of the header band, so the buyer block on the right is placed from it
        // independently of the company lines, which advance baseLine.
        baseLine += 12;

        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT + 2;
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        //
        baseLine += 10;
        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);
        baseLine += 10;
        // An empty PIN draws an empty string, but baseLine still moves, leaving a blank line.
        canvas.drawText((CompanyCur.getString(7).trim().length() > 0) ? ("Pin :" + CompanyCur.getString(7).trim()) : "", leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine += 10;
        // The company tax number line appears only when gstTax is not 1000 and dbUtils reports a
        // registered company.
        if (!(Utils.getApplicationFeatures().gstTax == 1000) && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText(((permissions.gstTax == 1) ? "GSTIN :" : "TRN :") + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine += 10;
        }
        // The FSSAI line does not advance baseLine, so the 8 points added next are all the gap
        // below it.
        if (CompanyCur.getString(35).trim().length() > 0) {
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
        }

        // Only the company side's baseLine decides where the column headings start. The buyer
        // block's end, mtl, does not push them down.
        baseLine += 8;

        //////Buyer Details Area
        canvas.drawText("Buyer Address,", 304, mtl + 28, paint);

        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText(MasterCur.getString(4), 310, mtl + 37, paint);
        mtl = mtl + 47;

        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        int add = 48;
        // Same rule as the consignee fallback: only addresses over 48 characters are split by 45.
        if (MasterCur.getString(5).length() > add) {
            String[] address = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (int j = 0; j < address.length; j++) {
                canvas.drawText(address[j], 310, mtl, paint);
                mtl = mtl + 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), 310, mtl, paint);
            mtl = mtl + 10;
        }
        if (MasterCur.getString(10).trim().length() > 0) {
            canvas.drawText(((Utils.getApplicationFeatures().gstTax == 1) ? "GSTIN :" : "TRN :") + MasterCur.getString(10), 310, mtl, paint);
            mtl = mtl + 10;
        }
        if (MasterCur.getString(11).trim().length() > 0) {
            canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode(MasterCur.getString(11).trim()), 310, mtl, paint);
            mtl = mtl + 10;
        }

        // The consignee block starts 10 points below a rule under the buyer block.
        // LINE_MARGIN_WIDTH_CONSIGNEE then lowers the headings by 50 points on both sides.
        if (permissions.CA == 1) {
            canvas.drawLine(300, mtl, MARGIN_RIGHT, mtl, paint);
            PrintConsigneeDetails(mtl + 10, 300);
        }
        baseLine += LINE_MARGIN_WIDTH_CONSIGNEE;

        ///Single Vertical Line
        canvas.drawLine(300, 44, 300, baseLine, paint);
        // The line just above, from y 44, the default border top, divides the company and buyer
        // sides. This line opens the column heading band.
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        //Heading in Item Lines
        canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, paint);
        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        // The HSN and TAX% headings follow the same condition as drawDataColumn and the row
        // values, so headings, rules and values appear together.
        if (!(permissions.gstTax == 1000) && !dbUtils.isUnregisteredCompany()) {
            if (MARGIN_TAX > 0) {
                // Headings are centred with integer halves, e.g. HSN 217 to QTY 257 gives x 237.
                canvas.drawText(" HSN", MARGIN_HSN + ((MARGIN_TAX - MARGIN_HSN) / 2), baseLine + 10, paint);
                canvas.drawText("TAX%", MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2), baseLine + 10, paint);
            } else {
                canvas.drawText(" HSN", MARGIN_HSN + ((MARGIN_QTY - MARGIN_HSN) / 2), baseLine + 10, paint);
            }
        }
        // With free quantity, QUANTITY spans both sub-columns on the first line, and SHIPPED and
        // BILLED sit under it on the second.
        if (Utils.getApplicationFeatures().freeQty == 1) {
            // Each heading is centred between its column's left edge and the next printed
            // boundary. That boundary is MRP when printed, else the inclusive rate column, else
            // RATE. With freeQty off and MRP printed at defaults, QTY 299 and MRP 341 centre at
            // 320.
            canvas.drawText("QUANTITY", MARGIN_QTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE)) - MARGIN_QTY) / 2, baseLine + 10, paint);
            // At defaults with MRP printed, the shift is 0, so SHIPPED centres at 257 + 21 = 278
            // and BILLED at 299 + 21 = 320.
            canvas.drawText("SHIPPED", MARGIN_QTY + (MARGIN_BILLQTY - MARGIN_QTY) / 2, baseLine + 20, paint);
            canvas.drawText("BILLED", MARGIN_BILLQTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE)) - MARGIN_BILLQTY) / 2, baseLine + 20, paint);
        } else {
            canvas.drawText("QUANTITY", MARGIN_QTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE)) - MARGIN_QTY) / 2, baseLine + 10, paint);
        }
        // MRP is centred up to the next printed column, e.g. 341 + (386 - 341) / 2 = 363 at
        // defaults.
        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0)
            canvas.drawText("MRP", MARGIN_MRP + ((((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE)) - MARGIN_MRP) / 2, baseLine + 10, paint);
        // The inclusive rate heading takes two lines, RATE over INC.GST.
        if (MARGIN_INCRATE > 0) {
            canvas.drawText("RATE", MARGIN_INCRATE + (MARGIN_RATE - MARGIN_INCRATE) / 2, baseLine + 10, paint);
            canvas.drawText("INC.GST", MARGIN_INCRATE + (MARGIN_RATE - MARGIN_INCRATE) / 2, baseLine + 20, paint);
        }
        // With a unit column, RATE and UNIT get separate headings. Without one, RATE spans up to
        // DISC, and the rows add a "Per" unit line below the rate.
        if (MARGIN_UNIT > 0) {
            canvas.drawText("RATE", MARGIN_RATE + (MARGIN_UNIT - MARGIN_RATE) / 2, baseLine + 10, paint);
            canvas.drawText("UNIT", MARGIN_UNIT + (MARGIN_DESC - MARGIN_UNIT) / 2, baseLine + 10, paint);
        } else {
            canvas.drawText("RATE", MARGIN_RATE + (MARGIN_DESC - MARGIN_RATE) / 2, baseLine + 10, paint);
        }
        canvas.drawText("DISC", MARGIN_DESC + (MARGIN_AMOUNT - MARGIN_DESC) / 2, baseLine + 10, paint);
        // At defaults DISC centres at 468 and AMOUNT at 479 + 21 = 500.
        canvas.drawText("AMOUNT", MARGIN_AMOUNT + ((MARGIN_INCAMT - MARGIN_AMOUNT) / 2), baseLine + 10, paint);

        // AMOUNT INC.GST is right-aligned to the border because its column has no right rule of
        // its own.
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 2, baseLine + 10, paint);
        canvas.drawText("INC.GST", MARGIN_RIGHT - 2, baseLine + 20, paint);

        // Recorded before moving down, so the vertical column rules start at the heading line.
        HEADING_TOP = baseLine;
        // The heading band is 22 points deep, holding text lines at +10 and +20.
        baseLine = baseLine + 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        // The first item row's baseline sits 10 points below the heading rule.
        baseLine = baseLine + 10;
    }

    /**
     * Draws the closing footer at fixed positions from y 705: bank or payment details, up to three
     * declaration lines, the signature box, and a note below the border. It then redraws the
     * border. It depends on rectfr and rectto from this page's createPageHeaders and on CompanyCur
     * being on its first row.
     */
    private void createpageFooter() {
        // Marks the closing block as drawn, so a continuation page in the same write skips it.
        totalsPrinted = true;
        paint.setTextAlign(Paint.Align.LEFT);

        leftMargin = MARGIN_LEFT;
        // Fixed y, independent of where the HSN table ended.
        baseLine = 705; //Footer
        // Bank lines appear only when company column 24 is exactly "Yes". The GPAY line is then
        // drawn 50 points down, and otherwise 10 points down.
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
        } else {
            if (CompanyCur.getString(36).trim().length() > 0) {
                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 10, paint);
                paint.setTextSize(NORMAL_SIZE);
                paint.setFakeBoldText(false);
            }
        }

        // The declaration starts at 705 + 60 = 765.
        baseLine += 60;
        // The declaration text is looked up for the "ORDER" voucher type and MasterCur column 12.
        String declaration = dbUtils.getVoucherDeclaration("ORDER", MasterCur.getString(12));
        if (declaration.length() > 0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine = baseLine + 10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);
            // The declaration is split by Utils.getsplitByNumber with 53, and only the first three
            // pieces are drawn, 10 points apart.
            String[] Narration = Utils.getsplitByNumber(declaration.trim(), 53);
            for (int i = 0; i < Narration.length; i++) {
                if (i < 3)
                    canvas.drawText(Narration[i], leftMargin + 10, baseLine + (i * 10), paint);
            }
        } else {
            baseLine += 10;
        }

        paint.setStyle(Paint.Style.STROKE);
        // The signature box reaches from 20 points above the current baseLine to the border
        // bottom. Its left edge is 350 when the UPI QR print setting and company UPI are both on,
        // and 290 otherwise.
        if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            canvas.drawRect(350, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        } else {
            canvas.drawRect(290, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        }
        paint.setStyle(Paint.Style.FILL);


        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // The company name goes inside the top of the box, and "Authorised Signatory" goes 3
        // points above the border bottom.
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, paint);
        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", 550, rectto - 3, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        // Drawn 10 points below the border, at y 810 with default margins.
        canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        baseLine += 20;
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // The border is redrawn last, so it stays on top of the footer drawing. The paint is left
        // in STROKE style with bold text, and the next header resets the style before drawing
        // text.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
    }

    /**
     * Draws the vertical rules of the item table from y st to y lst, then a horizontal rule at
     * lst. It uses the same column conditions as the headings, so rules line up with headings and
     * values.
     */
    private void drawDataColumn(int st, int lst) {
        ////Col data
        //Column Item Desc
        canvas.drawLine(MARGIN_ITEM_NAME, st, MARGIN_ITEM_NAME, lst, paint);

        //Column HSN
        if (!(permissions.gstTax == 1000) && !dbUtils.isUnregisteredCompany()) {
            // HSN and TAX rules appear only under the same gstTax and registration condition as
            // their headings.
            canvas.drawLine(MARGIN_HSN, st, MARGIN_HSN, lst, paint);
            if (MARGIN_TAX > 0)
                canvas.drawLine(MARGIN_TAX, st, MARGIN_TAX, lst, paint);
        }

        if (Utils.getApplicationFeatures().freeQty == 1) {
            // The BILLQTY rule and the rule under QUANTITY start 12 points below st, so the
            // QUANTITY heading spans both sub-columns. The horizontal rule ends at MRP when MRP is
            // printed, else at RATE.
            canvas.drawLine(MARGIN_BILLQTY, st + 12, MARGIN_BILLQTY, lst, paint);
            canvas.drawLine(MARGIN_QTY, st + 12, ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE), st + 12, paint);
        }

        //Column Shipped Qty
        canvas.drawLine(MARGIN_QTY, st, MARGIN_QTY, lst, paint);

        //Column Unit
        if (MARGIN_UNIT > 0)
            canvas.drawLine(MARGIN_UNIT, st, MARGIN_UNIT, lst, paint);

        // The MRP rule appears only when MRP is printed, matching the heading.
        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0)
            canvas.drawLine(MARGIN_MRP, st, MARGIN_MRP, lst, paint);

        if (MARGIN_INCRATE > 0)
            canvas.drawLine(MARGIN_INCRATE, st, MARGIN_INCRATE, lst, paint);

        //Column Rate
        canvas.drawLine(MARGIN_RATE, st, MARGIN_RATE, lst, paint);

        //Column Disc
        canvas.drawLine(MARGIN_DESC, st, MARGIN_DESC, lst, paint);

        //Column Amount
        canvas.drawLine(MARGIN_AMOUNT, st, MARGIN_AMOUNT, lst, paint);
        // The rule between AMOUNT and AMOUNT INC.GST. The right border closes the last column.
        canvas.drawLine(MARGIN_INCAMT, st, MARGIN_INCAMT, lst, paint);

        //Single Horizontal Line
        canvas.drawLine(MARGIN_LEFT, lst, MARGIN_RIGHT, lst, paint);
    }

    /**
     * Draws one page. pagenumber arrives 0-based from onWrite. Page 1 lays out items from index 0,
     * and later pages resume one past lastPrintItemPosition, so pages must be drawn in order. Once
     * the last item is placed, the closing block goes on this page if it fits. Otherwise the
     * page's rules close at the footer limit and a later page takes the block.
     */
    private void drawPage(PdfDocument.Page page, int pagenumber) {
        canvas = page.getCanvas();
        // PageNo becomes 1-based for the header's "Page n of m".
        pagenumber++;
        PageNo = pagenumber; //page number starting from 1

        // The header sets baseLine to the first row's baseline and HEADING_TOP for the rules.
        createPageHeaders();
        leftMargin = MARGIN_LEFT;
        ////Item lines
        if (pagenumber == 1) {
            // The text size left by the header is NORMAL_SIZE, matching the measurement the
            // constructor used.
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String curitemname = DetailCur.getString(1);

                paint.getTextBounds(curitemname, 0, curitemname.length(), bounds);
                int twolne = 0;

                // A name wider than the item-name column less its 10-point indent wraps, so the
                // fit check reserves 25 points for it instead of 10. An item that would cross
                // MARGIN_TOP_FOOTER_START (715) is left for the next page, and the column lines
                // are closed just below where it would have ended.
                if (bounds.width() + 10 > MARGIN_HSN - MARGIN_ITEM_NAME) {
                    // Here the padding is 10 points, where the constructor's estimate pads by 20.
                    twolne = 1;
                }
                //Check iteam boundary limit
                if (((baseLine + ((twolne == 0) ? 10 : 25)) > MARGIN_TOP_FOOTER_START)) {
                    //Vertical Line for Item Area attach after over Line Full Item Details(Upto Page End)
                    drawDataColumn(HEADING_TOP, baseLine + ((twolne == 0) ? 10 : 25));
                    break;
                }

                // Updated only after the fit check passes, so a break leaves it at the last item
                // actually drawn.
                lastPrintItemPosition = i;
                paint.setTextAlign(Paint.Align.LEFT);
                //Column SL
                canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, baseLine, paint);

                int height = 0;
                if (bounds.width() + 10 > MARGIN_HSN - MARGIN_ITEM_NAME) {
                    // Average character width is the full name's width over its length, in integer
                    // points, e.g. 200 over 40 characters gives 5.
                    int avgwidth = bounds.width() / curitemname.length();
                    String[] itmdesc = curitemname.split(" ");
                    int p = 10;
                    int h = 0;
                    for (int s = 0; s < itmdesc.length; s++) {
                        paint.getTextBounds(itmdesc[s].trim(), 0, itmdesc[s].trim().length(), bounds);
                        if ((MARGIN_ITEM_NAME + p + bounds.width()) <= MARGIN_HSN) {
                            h = height;
                            canvas.drawText(itmdesc[s].trim(), MARGIN_ITEM_NAME + p, baseLine + height, paint);
                            p = p + bounds.width() + avgwidth;
                        } else {
                            // A wrapped word starts again at indent 10, and p moves past it plus
                            // the gap.
                            h = height + 10;
                            canvas.drawText(itmdesc[s].trim(), MARGIN_ITEM_NAME + 10, baseLine + h, paint);
                            height = h;
                            p = bounds.width() + avgwidth + 10;
                        }
                        height = h;
                    }
                } else {
                    canvas.drawText(curitemname, MARGIN_ITEM_NAME + 10, baseLine, paint);
                }
                paint.setTextAlign(Paint.Align.LEFT);

                // HSN is left-aligned just inside its column. The tax rate in column 8 is centred
                // in the TAX% column through MRApplication.decimal.
                if (!(permissions.gstTax == 1000) && !dbUtils.isUnregisteredCompany()) {
                    if (MARGIN_TAX > 0) {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2), baseLine, paint);
                        paint.setTextAlign(Paint.Align.LEFT);
                    } else {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                    }
                }

                paint.setTextAlign(Paint.Align.RIGHT);
                // With free quantity, the SHIPPED slot ending at MARGIN_BILLQTY shows column 19
                // plus column 20, and the BILLED slot shows column 19 alone, e.g. 10 and 2 give 12
                // shipped and 10 billed. Column 26 sets the quantity's decimals.
                if (Utils.getApplicationFeatures().freeQty == 1) {
                    if (MARGIN_UNIT > 0) {
                        double freeQty = DetailCur.getDouble(20);
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19)) + freeQty), MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE)) - 2, baseLine, paint);
                    } else {
                        // Without a unit column, the unit name from column 24 follows the
                        // quantity. A second line shows the alternate quantity from columns 21 and
                        // 22 with unit column 25 and decimals from column 27.
                        double freeQty = DetailCur.getDouble(20);
                        canvas.drawText((String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19)) + freeQty)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText((String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19)))) + " " + DetailCur.getString(24), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE)) - 2, baseLine, paint);
                        // height becomes at least 10 here, so the row reserves a second line even
                        // when the alternate-unit line is not drawn.
                        if (height <= 0)
                            height = height + 10;
                        // The alternate-unit line is skipped when column 25 is blank or "Not
                        // Applicable".
                        if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText((String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21)) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + height, paint);
                            canvas.drawText((String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21)))) + " " + DetailCur.getString(25), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE)) - 2, baseLine + height, paint);
                        }
                    }
                } else {
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE)) - 2, baseLine, paint);
                    } else {
                        canvas.drawText((String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19)))) + " " + DetailCur.getString(24), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE)) - 2, baseLine, paint);
                        if (height <= 0)
                            height = height + 10;
                        if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText((String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21))) + " " + DetailCur.getString(25)), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE)) - 2, baseLine + height, paint);
                        }
                    }
                }

                paint.setTextAlign(Paint.Align.RIGHT);
                //MRP column is enabled by settings
                if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                    // MRP comes from column 18 and is right-aligned to the next printed column.
                    // Zero or negative values print nothing.
                    double mrp = DetailCur.getDouble(18);
                    if (mrp > 0) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", mrp), ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE) - 2, baseLine, paint);
                    } else {
                        canvas.drawText("", MARGIN_RATE - 2, baseLine, paint);
                    }
                }
                if (MARGIN_INCRATE > 0) {
                    // The quantity is column 19 when the rate unit in column 23 equals the
                    // quantity unit in column 24, else the alternate quantity in column 21.
                    double qty = (DetailCur.getString(23).equals(DetailCur.getString(24))) ? DetailCur.getDouble(19) : DetailCur.getDouble(21);
                    double rate = 0;
                    // The inclusive rate is the inclusive amount in column 31 divided by that
                    // quantity, e.g. 118 over 2 gives 59.00. When quantity is 0 or less, no rate
                    // is computed and nothing prints.
                    if (qty > 0) {
                        rate = dbUtils.roundValue((DetailCur.getDouble(31)) / qty, currencyNOD);
                    }
                    if (rate > 0) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", rate), MARGIN_RATE - 2, baseLine, paint);
                    } else {
                        canvas.drawText("", MARGIN_RATE - 2, baseLine, paint);
                    }
                }
                // With a unit column, the rate from column 6 and column 5 fill RATE and UNIT.
                // Without one, the rate fills the wider RATE column and "Per" plus column 23 goes
                // on the line below.
                if (MARGIN_UNIT > 0) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                } else {
                    //Sales rate and Unit value
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                    if (height <= 0)
                        height = height + 10;
                    canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + height, paint);
                }
                // DISC shows column 10 through MRApplication.decimal, AMOUNT shows column 17, and
                // AMOUNT INC.GST shows column 31.
                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_INCAMT - 2, baseLine, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(31)), MARGIN_RIGHT - 2, baseLine, paint);
                // A single-line row advances 15 points and a row with one extra line advances 25,
                // matching the 10 and 25 used by the fit check plus the 5-point gap.
                baseLine = baseLine + 10 + ((height <= 0) ? 0 : height);
                baseLine = baseLine + 5;
            }

            // The closing block is considered only after the last item has been drawn on this
            // page.
            if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                // Subtotal, ledgers, totals, HSN summary and footer print on this page only if the
                // ledger rows and 20 points end above MARGIN_TOP_LAST_ITEMFIELD, where the grand
                // total line and the HSN block begin. Otherwise they move to the next page.
                if ((baseLine + (LedgerCur.getCount() * 10) + 20) < MARGIN_TOP_LAST_ITEMFIELD) {
                    // The subtotal comes from column 0 of the first DataSubTotalCur row.
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine = baseLine + 10;
                    paint.setFakeBoldText(true);
                    //Sub total
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    //Sub Gross Value
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_INCAMT - 2, baseLine, paint);
                    baseLine = baseLine + 10;
                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        //Ledger Name
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        //Ledger Value
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_INCAMT - 2, baseLine, paint);
                        // Only these four ledger names also print their value in the AMOUNT
                        // INC.GST column. Other ledgers show only in AMOUNT.
                        if ((LedgerCur.getString(0).equals("Round Off")) || (LedgerCur.getString(0).equals("Discount")) || (LedgerCur.getString(0).equals("EXCISE")) || (LedgerCur.getString(0).equals("TCS")))
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                        baseLine = baseLine + 10;
                    }

                    paint.setTextSize(TOTAL_SIZE);
                    //Total Value
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_INCAMT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    // The grand total, MasterCur column 2, prints at the fixed
                    // MARGIN_TOP_LAST_TOTAL_FIELD, not just below the last ledger row.
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                    paint.setFakeBoldText(false);
                    // The rules close just below the total, and the HSN table starts 2 points
                    // under it.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

                    //Tax Summary
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    //Footer Section
                    createpageFooter();
                } else {
                    // When the closing block does not fit, the rules close at the footer limit and
                    // baseLine moves there. A later page with no items left then draws the block.
                    float baseLineP = MARGIN_TOP_FOOTER_START;
                    baseLine = (int) baseLineP;
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                }
            }
        } else {
            // Items remain from an earlier page, so this page continues the item list.
            if ((lastPrintItemPosition + 1) != DetailCur.getCount()) {
                // Same row layout as page 1, starting one past the last item drawn.
                for (int i = (lastPrintItemPosition + 1); i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);
                    String curitemname = DetailCur.getString(1);

                    paint.getTextBounds(curitemname, 0, curitemname.length(), bounds);
                    int twolne = 0;

                    if (bounds.width() + 10 > MARGIN_HSN - MARGIN_ITEM_NAME) {
                        twolne = 1;
                    }
                    //Check iteam boundary limit
                    if (((baseLine + ((twolne == 0) ? 10 : 25)) > MARGIN_TOP_FOOTER_START)) {
                        //Vertical Line for Item Area attach after over Line Full Item Details(Upto Page End)
                        drawDataColumn(HEADING_TOP, baseLine + ((twolne == 0) ? 10 : 25));
                        break;
                    }
                    // As on page 1, set only for rows that fit.
                    lastPrintItemPosition = i;
                    paint.setTextAlign(Paint.Align.LEFT);
                    //Column SL
                    canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, baseLine, paint);

                    int height = 0;
                    // Same word wrap as page 1.
                    if (bounds.width() + 10 > MARGIN_HSN - MARGIN_ITEM_NAME) {
                        int avgwidth = bounds.width() / curitemname.length();
                        String[] itmdesc = curitemname.split(" ");
                        int p = 10;
                        int h = 0;
                        for (int s = 0; s < itmdesc.length; s++) {
                            paint.getTextBounds(itmdesc[s].trim(), 0, itmdesc[s].trim().length(), bounds);
                            if ((MARGIN_ITEM_NAME + p + bounds.width()) <= MARGIN_HSN) {
                                h = height;
                                canvas.drawText(itmdesc[s].trim(), MARGIN_ITEM_NAME + p, baseLine + height, paint);
                                p = p + bounds.width() + avgwidth;
                            } else {
                                h = height + 10;
                                canvas.drawText(itmdesc[s].trim(), MARGIN_ITEM_NAME + 10, baseLine + h, paint);
                                p = bounds.width() + avgwidth + 10;
                            }
                            height = h;
                        }
                    } else {
                        canvas.drawText(curitemname, MARGIN_ITEM_NAME + 10, baseLine, paint);
                    }

                    paint.setTextAlign(Paint.Align.LEFT);

                    if (!(permissions.gstTax == 1000) && !dbUtils.isUnregisteredCompany()) {
                        if (MARGIN_TAX > 0) {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                            paint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2), baseLine, paint);
                            paint.setTextAlign(Paint.Align.LEFT);
                        } else {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        }
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);
                    if (Utils.getApplicationFeatures().freeQty == 1) {
                        if (MARGIN_UNIT > 0) {
                            double freeQty = DetailCur.getDouble(20);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19)) + freeQty), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE)) - 2, baseLine, paint);
                        } else {
                            double freeQty = DetailCur.getDouble(20);
                            canvas.drawText((String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19)) + freeQty)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText((String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19)))) + " " + DetailCur.getString(24), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE)) - 2, baseLine, paint);
                            if (height <= 0)
                                height = height + 10;
                            if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText((String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21)) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + height, paint);
                                canvas.drawText((String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21)))) + " " + DetailCur.getString(25), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE)) - 2, baseLine + height, paint);
                            }
                        }
                    } else {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE)) - 2, baseLine, paint);
                        } else {
                            canvas.drawText((String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19)))) + " " + DetailCur.getString(24), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE)) - 2, baseLine, paint);
                            if (height <= 0)
                                height = height + 10;
                            if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText((String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21))) + " " + DetailCur.getString(25)), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE)) - 2, baseLine + height, paint);
                            }
                        }
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);
                    if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                        double mrp = DetailCur.getDouble(18);
                        if (mrp > 0) {
                            canvas.drawText(String.format("%." + currencyNOD + "f", mrp), ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE) - 2, baseLine, paint);
                        } else {
                            canvas.drawText("", MARGIN_RATE - 2, baseLine, paint);
                        }
                    }
                    if (MARGIN_INCRATE > 0) {
                        double qty = (DetailCur.getString(23).equals(DetailCur.getString(24))) ? DetailCur.getDouble(19) : DetailCur.getDouble(21);
                        double rate = 0;
                        if (qty > 0) {
                            rate = dbUtils.roundValue((DetailCur.getDouble(31)) / qty, currencyNOD);
                        }
                        if (rate > 0) {
                            canvas.drawText(String.format("%." + currencyNOD + "f", rate), MARGIN_RATE - 2, baseLine, paint);
                        } else {
                            canvas.drawText("", MARGIN_RATE - 2, baseLine, paint);
                        }
                    }
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                        if (height <= 0)
                            height = height + 10;
                        canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + height, paint);
                    }
                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_INCAMT - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(31)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine = baseLine + 10 + ((height <= 0) ? 0 : height);
                    baseLine = baseLine + 5;
                }

                if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                    // Same fit test as page 1. Without room, the block moves to the next page.
                    if ((baseLine + (LedgerCur.getCount() * 10) + 20) < MARGIN_TOP_LAST_ITEMFIELD) {
                        DataSubTotalCur.moveToPosition(0);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine = baseLine + 10;
                        //Sub total
                        paint.setFakeBoldText(true);
                        canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                        //Sub Gross Value
                        canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_INCAMT - 2, baseLine, paint);
                        baseLine = baseLine + 10;
                        for (int i = 0; i < LedgerCur.getCount(); i++) {
                            LedgerCur.moveToPosition(i);
                            //Ledger Name
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                            //Ledger Value
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_INCAMT - 2, baseLine, paint);
                            if ((LedgerCur.getString(0).equals("Round Off")) || (LedgerCur.getString(0).equals("Discount")) || (LedgerCur.getString(0).equals("EXCISE")) || (LedgerCur.getString(0).equals("TCS")))
                                canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                            baseLine = baseLine + 10;
                        }

                        paint.setTextSize(TOTAL_SIZE);
                        //Total Value
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_INCAMT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                        paint.setTextSize(NORMAL_SIZE);
                        canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                        paint.setFakeBoldText(false);
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

                        //Tax Summary
                        createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                        //Footer Section
                        createpageFooter();
                    } else {
                        float baseLineP = MARGIN_TOP_FOOTER_START;
                        baseLine = (int) baseLineP;
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                    }
                }
            } else {
                // This is a continuation page holding only the closing block. The Subtotal row,
                // ledger rows and totals are drawn unless an earlier page drew them. If they still
                // do not fit, the page carries the header only.
                if (!totalsPrinted && ((baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE) < MARGIN_TOP_FOOTER_START)) {
                    // The fit test here also adds HSNSUMMARYSIZE and compares with
                    // MARGIN_TOP_FOOTER_START, unlike the item pages' test.
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setFakeBoldText(true);
                    DataSubTotalCur.moveToPosition(0);
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_INCAMT - 2, baseLine, paint);
                    baseLine = baseLine + 10;
                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        //AMOUNT
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_INCAMT - 2, baseLine, paint);

                        if ((LedgerCur.getString(0).equals("Round Off")) || (LedgerCur.getString(0).equals("Discount")) || (LedgerCur.getString(0).equals("EXCISE")) || (LedgerCur.getString(0).equals("TCS")))
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                        baseLine = baseLine + 10;
                    }

                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_INCAMT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                    paint.setFakeBoldText(false);
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    //last page footer
                    createpageFooter();
                }
            }
        }
        if (pagenumber % 2 == 0)
            paint.setColor(Color.BLACK);
        else
            paint.setColor(Color.BLACK);
        PdfDocument.PageInfo info = page.getInfo();
    }

    /**
     * Builds a payment URL from the R.string.upi_url template with the company's payment info,
     * phone, qrNarration, the grand total at currencyNOD decimals and the upper-case currency
     * code. It encodes the URL as a 98 by 98 QR bitmap, and returns null if encoding throws.
     */
    private Bitmap getQrCode() {
        String myText = context.getString(R.string.upi_url,
                dbUtils.getCompanyPaymentInfo(),
                dbUtils.getCompanyPhone(),
                qrNarration,
                String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)),
                dbUtils.getCompanyCurrencyCode().toUpperCase());
        Bitmap bitmap = null;

        try {
            bitmap = new BarcodeEncoder().encodeBitmap(myText, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * Tests page numbers against inclusive ranges, e.g. a range from 0 to 1 matches pages 0 and 1.
     * PageRange.ALL_PAGES runs from 0 to Integer.MAX_VALUE, so it matches every page.
     */
    private boolean pageInRange(PageRange[] pageRanges, int pageNumber) {
        for (int i = 0; i < pageRanges.length; i++) {
            if ((pageNumber >= pageRanges[i].getStart()) &&
                    (pageNumber <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    /**
     * Loads the active layout row for the A4 format id from dbUtils and overwrites page size and
     * column positions with it. With no matching row, the field defaults stay. If several rows
     * match, only the first is used.
     */
    private void updateColumnFieldsAlignment() {
        // The format id is bound as a query argument, converted to a string.
        Cursor cursor = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'", new String[]{String.valueOf(dbUtils.getA4Format())});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);

                // getColumnIndexOrThrow throws IllegalArgumentException when the table lacks a
                // named column.
                pageHeight = cursor.getInt(cursor.getColumnIndexOrThrow("PaperHeight"));
                pageWidth = cursor.getInt(cursor.getColumnIndexOrThrow("PaperWidth"));

                MARGIN_LEFT = cursor.getInt(cursor.getColumnIndexOrThrow("LeftMargin"));
                MARGIN_SL = cursor.getInt(cursor.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME = cursor.getInt(cursor.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN = cursor.getInt(cursor.getColumnIndexOrThrow("HSN"));
                MARGIN_TAX = cursor.getInt(cursor.getColumnIndexOrThrow("Tax"));
                MARGIN_QTY = cursor.getInt(cursor.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY = cursor.getInt(cursor.getColumnIndexOrThrow("BilledQty"));
                MARGIN_MRP = cursor.getInt(cursor.getColumnIndexOrThrow("MRP"));
                MARGIN_RATE = cursor.getInt(cursor.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT = cursor.getInt(cursor.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC = cursor.getInt(cursor.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT = cursor.getInt(cursor.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT = cursor.getInt(cursor.getColumnIndexOrThrow("RightMargin"));
                // This overrides the item start before the constructor adds the consignee offset.
                MARGIN_TOP_ITEM_START = cursor.getInt(cursor.getColumnIndexOrThrow("ItemTopStarting"));
                MARGIN_INCRATE = cursor.getInt(cursor.getColumnIndexOrThrow("IncRate")); //Inc. GST RATE
                MARGIN_INCAMT = cursor.getInt(cursor.getColumnIndexOrThrow("IncAmt")); //Inc. GST AMOUNT
            }
            // The cursor is opened here, so it is closed here, whether or not it held a row.
            cursor.close();
        }
    }

    /**
     * Closes any previous document and starts a PrintedPdfDocument for the new attributes. It
     * reports totalpages from the constructor's estimate, so a change of paper attributes does not
     * change the page count. Layout always reports the content as changed.
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {
        if (myPdfDocument != null)
            myPdfDocument.close();
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);
        // The document is created before the cancellation check. A cancelled layout leaves it open
        // for the next onLayout to close.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        computePageCount(newAttributes);
        // The page count comes only from totalpages. A count of zero fails the layout with a
        // message.
        if (totalpages > 0) {
            PrintDocumentInfo info = new PrintDocumentInfo
                    .Builder("print_order.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages)
                    .build();
            callback.onLayoutFinished(info, true);
        } else {
            callback.onLayoutFailed("Page count is zero.");
        }
    }

    /**
     * Page indexes here are 0-based. Each page is drawn onto the document created by the latest
     * onLayout, or onto a new one when an earlier write closed it.
     */
    @Override
    public void onWrite(final PageRange[] pageRanges,
                        final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {
        // A fresh PdfDocument is made when an earlier write or cancellation left none.
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        // Reset so this write pass draws the closing block again, even if an earlier pass drew it.
        totalsPrinted = false;
        // Every page is drawn in order, because each page resumes from lastPrintItemPosition and
        // baseLine left by the one before.
        for (int i = 0; i < totalpages; i++) {
            // Pages outside the requested ranges are drawn on a discarded document, so that
            // later pages resume from the right item.
            if (pageInRange(pageRanges, i)) {
                // Pages use the format row's size, or A4, and keep their 0-based index as the page
                // number.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page page = myPdfDocument.startPage(newPage);
                // Cancellation is checked after startPage, and the open page is finished before
                // the whole document is closed.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }
                // drawPage adds 1 for the printed page number.
                drawPage(page, i);
                myPdfDocument.finishPage(page);
            } else {
                PdfDocument skipped = new PdfDocument();
                PdfDocument.Page skippedPage = skipped.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create());
                drawPage(skippedPage, i);
                skipped.finishPage(skippedPage);
                skipped.close();
            }
        }

        // The whole document, holding only the requested pages, is written to the destination at
        // once.
        try {
            myPdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // The document is closed after writing and after a write failure alike, and a
            // later onWrite starts a new one.
            myPdfDocument.close();
            myPdfDocument = null;
        }
        PageRange[] pageRange = pageRanges;
        // Reports the requested ranges back as the pages written.
        callback.onWriteFinished(pageRange);
    }

    /**
     * Closes the consignee cursor once printing is over. It must stay open until then, because
     * every page header can draw from it.
     */
    @Override
    public void onFinish() {
        super.onFinish();
        // ConsigneeCur may be null, as PrintConsigneeDetails also allows.
        if (ConsigneeCur != null) {
            ConsigneeCur.close();
        }
    }
}
