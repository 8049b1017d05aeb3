/*
 * Builds a printable sales order as PDF pages for the Android print framework. The constructor
 * first takes the column positions and page size from a saved print format row, or keeps the
 * defaults. It then shifts those columns for the feature flags and estimates the page count from
 * the item, ledger and HSN row counts. onLayout reports that count, and onWrite draws every page
 * in order through drawPage. drawPage calls createPageHeaders, then draws item rows until the
 * footer limit. On the page where the items run out, it draws the subtotal, ledger rows, grand
 * total, createHSNArea's tax table and createpageFooter. The pages share one canvas, one Paint,
 * the baseLine cursor, HEADING_TOP, lastPrintItemPosition and totalsPrinted. Because of this
 * shared state, pages depend on the ones drawn before them.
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
import com.journeyapps.barcodescanner.BarcodeEncoder;

/**
 * Keeps every cursor for its whole life and reads each one by column index, so the callers'
 * queries must keep those column positions. Each cursor must stay open until printing ends. Only
 * ConsigneeCur is closed here, in onFinish.
 */
public class PrintSalesOrderFormat4 extends PrintDocumentAdapter {

    /**
     * Set once in the constructor from the body-height estimate. onLayout reports it, onWrite
     * loops over it, and the header prints it as "Page n of totalpages".
     */
    public int totalpages = 0;
    /**
     * One-based number of the page being drawn. drawPage sets it from the zero-based index, and
     * createPageHeaders reads it.
     */
    int PageNo;
    /**
     * Built as a PrintedPdfDocument in onLayout, or as a plain PdfDocument in onWrite when none
     * exists. onWrite closes it and sets it to null after each write.
     */
    public PdfDocument myPdfDocument;
    private final Context context;
    /**
     * Canvas of the page currently being drawn. drawPage assigns it first, so the drawing helpers
     * work only when called from inside drawPage.
     */
    private Canvas canvas;
    /**
     * Company row read at its first position: column 3 is the name, 4 to 10 the address and
     * contacts, 12 the tax number, 24 to 28 the bank fields and 35 to 36 extra identifiers.
     */
    private final Cursor CompanyCur;
    /**
     * Order header row: column 0 is the number, 1 the date as yyyy-MM-dd, 2 the grand total, 4 and
     * 5 the buyer name and address, 10 the buyer tax number, 11 the state and 12 the declaration
     * key.
     */
    private final Cursor MasterCur;
    /**
     * One row per item. The constructor walks it to size the pages, and drawPage walks it again to
     * print, positioning by index each time.
     */
    private final Cursor DetailCur;
    /**
     * One row per extra charge or tax ledger, with the name in column 0 and the amount in column
     * 2. Each row takes 10 points of height.
     */
    private final Cursor LedgerCur;
    private final Cursor FootCur;
    /**
     * One row per tax group for the summary table. Each row adds 12 points to the reserved table
     * height.
     */
    private final Cursor HSNSummaryCur;
    /**
     * Only its first row is read; column 0 is the subtotal printed above the ledger rows.
     */
    private final Cursor DataSubTotalCur;
    /**
     * May be null or empty; PrintConsigneeDetails then falls back to the buyer fields. It is not
     * final so that onFinish can close it.
     */
    private Cursor ConsigneeCur;
    private final Typeface typeface;
    /**
     * One Paint is shared by every helper. Size, alignment, bold and style stay as the last helper
     * left them, so each block sets what it relies on before it draws.
     */
    private final Paint paint;
    /**
     * Scratch rectangle reused by every getTextBounds call; its width is read right after each
     * measurement.
     */
    private final Rect bounds;
    private final ApplicationPermissions permissions;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    /**
     * Scratch x position that the header, HSN and footer helpers each reset before using.
     */
    int leftMargin;
    /**
     * Top and bottom y of the outer page border. With MARGIN_TOP_START 32, createPageHeaders sets
     * them to 44 and 800, and createpageFooter reuses both.
     */
    int rectfr;
    int rectto;
    /**
     * Running y cursor. The header leaves it at the first item row, item rows push it down, and
     * the totals logic compares it against the limit fields below.
     */
    int baseLine;
    /**
     * Default x positions of the column edges, replaced when a format row is found. Right-aligned
     * values are drawn 2 or 3 points left of the next column's edge.
     */
    private int MARGIN_LEFT = 30;
    private int MARGIN_SL = 30;
    private int MARGIN_ITEM_CODE = 0;
    private int MARGIN_ITEM_NAME = 50;
    private int MARGIN_HSN = 260;
    private int MARGIN_QTY = 300;
    private int MARGIN_BILLQTY = 342;
    private int MARGIN_MRP = 384;
    private int MARGIN_RATE = 429;
    private int MARGIN_UNIT = 474;
    private int MARGIN_DESC = 500;
    private int MARGIN_AMOUNT = 522;
    private int MARGIN_RIGHT = 565;
    /**
     * Extra height reserved for the shipping block: 0, or 50 when permissions.CA is 1. The header
     * adds it below the address area, and the constructor adds it to the item start.
     */
    private int LINE_MARGIN_WIDTH_CONSIGNEE = 0;

    /**
     * Item rows stop before MARGIN_TOP_FOOTER_START. The last-item and last-total limits are
     * lowered in the constructor by the tax table height, so the grand total and table sit above
     * the footer.
     */
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800;
    private int MARGIN_TOP_ITEM_START = 178;
    private final int MARGIN_TOP_FOOTER_START = 715;
    private int MARGIN_TOP_LAST_ITEMFIELD = 683;
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;

    private final String qrNarration = "";
    /**
     * Text sizes in points used for body text, titles, subheadings and the grand total.
     */
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    /**
     * Height reserved for the amount-in-words lines and tax table: 74 plus 12 per HSN row when tax
     * is on. It is used both in the page estimate and in the final-page fit check.
     */
    private int HSNSUMMARYSIZE = 0;
    /**
     * y of the column heading row. drawDataColumn starts its vertical rules here on every page.
     */
    private int HEADING_TOP = 0;
    /**
     * Index of the last item drawn. A later page resumes from the next index, which is why pages
     * must be drawn in order.
     */
    private int lastPrintItemPosition = 0;
    /**
     * Set by createpageFooter and cleared at the start of onWrite, so the closing totals are drawn
     * at most once per write.
     */
    private boolean totalsPrinted = false;
    /**
     * Page size in PDF points. The defaults are 595 by 842, the A4 size, and a format row may
     * override them.
     */
    private int pageWidth;
    private int pageHeight;
    /**
     * Number of decimals for every money value; it is built into the "%.Nf" format strings.
     */
    private int currencyNOD=2;

    /**
     * ConsigneeCur may be null; the other cursors are dereferenced here or while drawing. The
     * steps run in a fixed order: load the format, shift the columns for the feature flags, then
     * estimate the pages from the adjusted columns.
     */
    public PrintSalesOrderFormat4(Context context, Cursor CompanyCur, Cursor MasterCur, Cursor DetailCur, Cursor LedgerCur, Cursor FootCur, Cursor HSNSummaryCur, Cursor DataSubTotalCur,Cursor ConsigneeCur) {

        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailCur = DetailCur;
        this.LedgerCur = LedgerCur;
        this.FootCur = FootCur;
        this.HSNSummaryCur = HSNSummaryCur;
        this.DataSubTotalCur = DataSubTotalCur;
        this.ConsigneeCur = ConsigneeCur;
        // Feature flags are read once here, though several drawing branches call
        // Utils.getApplicationFeatures() again.
        this.permissions = Utils.getApplicationFeatures();

        PageNo = 0;

        // Takes the database and helper from application-wide statics, so these must be set up
        // before the adapter is built.
        this.db = MRApplication.db;
        this.dbUtils = MRApplication.dbUtils;
        currencyNOD=dbUtils.getCurrencyDecimals();

        // Defaults that updateColumnFieldsAlignment may overwrite with the saved format's paper
        // size.
        pageHeight = 842;
        pageWidth = 595;
        // Must run before the shifts below, because those shifts act on whichever margins this
        // loads.
        updateColumnFieldsAlignment();

        // Sets the typeface
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");

        // Creates an instance of the Paint class
        paint = new Paint();
        // Stroke style with a half-point width gives the thin ruling lines. Text blocks switch the
        // style to FILL before they draw.
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);
        bounds= new Rect();

        // The item start moves down 50 to make room for the shipping block. For example, 178
        // becomes 228, and the estimate below then has 487 points per page.
        if (permissions.CA == 1) {
            LINE_MARGIN_WIDTH_CONSIGNEE = 50;
            MARGIN_TOP_ITEM_START = MARGIN_TOP_ITEM_START + LINE_MARGIN_WIDTH_CONSIGNEE;
        }

        // With no billed-quantity column, its width g (default 429 - 342 = 87) is handed to the
        // neighbouring columns. When MRP has a column but is not printed, mrpG (default 300 - 384 = -84) pulls item
        // code and HSN back left. For example, item code becomes 0 + 87 - 84 = 3, HSN 263 and
        // quantity 387.
        if (permissions.freeQty == 0) {
            int g = MARGIN_RATE - MARGIN_BILLQTY;
            int mrpG = 0;
            int descG = 0;
            // When MRP is printed, the MRP edge takes the freed width. For example, 384 + 87 =
            // 471, item code becomes 87, HSN 347 and quantity 387.
            if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                MARGIN_MRP = MARGIN_MRP + g;
            } else if (MARGIN_MRP > 0) {
                mrpG = MARGIN_QTY - MARGIN_MRP;
            }

            MARGIN_ITEM_CODE = MARGIN_ITEM_CODE + g + mrpG + descG;
            MARGIN_HSN = MARGIN_HSN + g + mrpG + descG;
            MARGIN_QTY = MARGIN_QTY + g;

        } else {
            int mrpG = 0;
            int descG = 0;

            // With the billed column kept, nothing is freed. mrpG stays zero when MRP is printed
            // or has no column. Otherwise the MRP width (quantity minus MRP) moves item code and
            // HSN.
            if (dbUtils.isMrpInPrint() || MARGIN_MRP <= 0) {
                mrpG = MARGIN_MRP - MARGIN_MRP;
            } else {
                mrpG = MARGIN_QTY - MARGIN_MRP;
            }

            MARGIN_ITEM_CODE = MARGIN_ITEM_CODE + mrpG + descG;
            MARGIN_HSN = MARGIN_HSN + mrpG + descG;
        }

        //Main Table Page 1
        int orbitalItemField = 0;
        int singeLine = 0;
        // Measures each item name at 8 points against the gap between the name and HSN edges. With
        // defaults that gap is 260 - 50 = 210, so a 195-point name (195 + 20 = 215) counts as
        // wrapping.
        if (DetailCur.getCount() > 0) {
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String itemName = DetailCur.getString(1);
                int listDiff = MARGIN_HSN - MARGIN_ITEM_NAME;
                paint.setTextSize(8f);
                paint.getTextBounds(itemName, 0, itemName.length(), bounds);
                if ((bounds.width() + 20) > listDiff) {
                    orbitalItemField++;
                } else {
                    singeLine++;
                }
            }
        }

        // Every item adds 15 plus 10, whichever counter took it, and the total adds 20. For
        // example, 10 items give 250 + 20 = 270 points.
        int sumItemField = (DetailCur.getCount() * 15) + (singeLine * 10) + (orbitalItemField * 10) + 20;
        // Each ledger row takes 10 points, and 87 is added for the subtotal and total area.
        int bKeyAreaField = (LedgerCur.getCount() * 10) + 87;
        int bodyAreaItemNameField = sumItemField + bKeyAreaField;

        // gstTax 1000 means no tax table. Otherwise each HSN row adds 12. For example, 3 rows give
        // 74 + 36 = 110, and the total line moves up to 693 - 110 = 583.
        if (permissions.gstTax != 1000) {
            HSNSUMMARYSIZE = 74 + (HSNSummaryCur.getCount() * 12);
            bodyAreaItemNameField = bodyAreaItemNameField + HSNSUMMARYSIZE;

            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74 - (HSNSummaryCur.getCount() * 12);
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74 - (HSNSummaryCur.getCount() * 12);
        } else {
            // Without tax, only the 74-point amount-in-words area is reserved, and both limits
            // move up by that amount.
            HSNSUMMARYSIZE = 74;
            bodyAreaItemNameField = bodyAreaItemNameField + HSNSUMMARYSIZE;

            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74;
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74;
        }

        // Body height per page is the space from the first item row to MARGIN_TOP_FOOTER_START,
        // where the fit checks stop. With defaults that is 715 - 178 = 537, or 487 when the
        // consignee block adds 50. For example, a body of 900 gives ceil(900 / 537) = 2 pages.
        int itemRowsMargin = MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START;
        double totalPage = Math.ceil((double) bodyAreaItemNameField / itemRowsMargin);
        totalpages = (int) totalPage;
        // Shows the estimated page count to the user as a toast.
        Utils.showToast("Pages " + totalpages, 1);

    }

    /**
     * Draws the shipping block. ConsigneeCur's first row is used when present, and onFinish
     * closes that cursor once printing ends. Otherwise the buyer fields from MasterCur are repeated, which
     * needs MasterCur already on its row. Read columns must not be null, because isEmpty is called
     * on them.
     */
    private void PrintConsigneeDetails(int TopMargin, int LeftMargin) {
        canvas.drawText("Shipping Address,", LeftMargin+4, TopMargin, paint);
        if (ConsigneeCur != null && ConsigneeCur.getCount() > 0) {
            // The name sits 12 below the heading in bold at MIDIUM_SIZE. Each later line is 10
            // points lower.
            TopMargin=TopMargin+12;
            ConsigneeCur.moveToPosition(0);
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(ConsigneeCur.getString(0), LeftMargin + 10, TopMargin, paint);
            TopMargin=TopMargin+10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // Address columns 1 to 3 are each cut into pieces of at most 45 characters, and each
            // piece goes on its own line.
            if (!ConsigneeCur.getString(1).isEmpty()) {
                String[] splitAdd = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
                for (int i = 0; i < splitAdd.length; i++) {
                    canvas.drawText(splitAdd[i], LeftMargin + 10, TopMargin, paint);
                    TopMargin = TopMargin + 10;
                }
            }
            if (!ConsigneeCur.getString(2).isEmpty()) {
                String[] splitAdd = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);
                for (int i = 0; i < splitAdd.length; i++) {
                    canvas.drawText(splitAdd[i], LeftMargin + 10, TopMargin, paint);
                    TopMargin = TopMargin + 10;
                }
            }
            if (!ConsigneeCur.getString(3).isEmpty()) {
                String[] splitAdd = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);
                for (int i = 0; i < splitAdd.length; i++) {
                    canvas.drawText(splitAdd[i], LeftMargin + 10, TopMargin, paint);
                    TopMargin = TopMargin + 10;
                }
            }
            // The tax number label is "GSTIN :" when gstTax is 1, and "TRN :" otherwise.
            if(!ConsigneeCur.getString(10).trim().isEmpty()){
                String gstNo = "TRN :";
                if (Utils.getApplicationFeatures().gstTax == 1) {
                    gstNo = "GSTIN :";
                }
                canvas.drawText(gstNo + ConsigneeCur.getString(10), LeftMargin+10, TopMargin, paint);
                TopMargin = TopMargin + 10;
            }
            // Columns 4 to 6 are joined with commas, skipping empty ones, and column 7 follows
            // "PIN :" or "-". For example, "A", "B", "" and "123" give "A,B-123".
            String adC = "";
            if (!ConsigneeCur.getString(4).isEmpty()) {
                adC = adC + ConsigneeCur.getString(4).trim();
            }
            if (!ConsigneeCur.getString(5).isEmpty()) {
                adC = adC + (adC.trim().isEmpty() ? ConsigneeCur.getString(5).trim() : "," + ConsigneeCur.getString(5).trim());
            }
            if (!ConsigneeCur.getString(6).isEmpty()) {
                adC = adC + (adC.trim().isEmpty() ? ConsigneeCur.getString(6).trim() : "," + ConsigneeCur.getString(6).trim());
            }
            if (!ConsigneeCur.getString(7).isEmpty()) {
                adC = adC + (adC.trim().isEmpty() ? "PIN :" : "-") + ConsigneeCur.getString(7).trim();
            }
            if (!adC.isEmpty()) {
                canvas.drawText(adC, LeftMargin + 10, TopMargin, paint);
            }
        } else {
                // No consignee row, so the buyer's name, address, tax number and state from
                // MasterCur are printed again under the shipping heading.
                TopMargin=TopMargin+12;
                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText(MasterCur.getString(4), LeftMargin + 10, TopMargin, paint);
                TopMargin = TopMargin + 10;
                paint.setFakeBoldText(false);
                paint.setTextSize(NORMAL_SIZE);
                // Only addresses longer than 48 characters are split into 45-character pieces. One
                // of 46 to 48 characters stays on a single line.
                if (MasterCur.getString(5).length() > 48) {
                    String[] splitAdd = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
                    for (int i = 0; i < splitAdd.length; i++) {
                        canvas.drawText(splitAdd[i], LeftMargin + 10, TopMargin, paint);
                        TopMargin = TopMargin + 10;
                    }
                } else {
                    canvas.drawText(MasterCur.getString(5), LeftMargin + 10, TopMargin, paint);
                    TopMargin = TopMargin + 10;
                }
            if (MasterCur.getString(10).trim().length() > 0) {
                String gstNo = "TRN :";
                if (Utils.getApplicationFeatures().gstTax == 1) {
                    gstNo = "GSTIN :";
                }
                canvas.drawText(gstNo + MasterCur.getString(10), LeftMargin + 10, TopMargin, paint);
                TopMargin = TopMargin + 10;
            }
                // This last line does not advance TopMargin, because nothing is drawn after it.
                if (MasterCur.getString(11).trim().length() > 0) {
                    canvas.drawText("State : " + MasterCur.getString(11), LeftMargin + 10, TopMargin, paint);
            }

        }


    }

    private int computePageCount(PrintAttributes printAttributes) {
        int itemsPerPage = 4; // default item count for portrait mode

        PrintAttributes.MediaSize pageSize = printAttributes.getMediaSize();
        if (!pageSize.isPortrait()) {
            // Six items per page in landscape orientation
            itemsPerPage = 6;
        }

        // Determine number of print items
        int printItemCount = 1;

        return (int) Math.ceil(printItemCount / itemsPerPage);
    }

    /**
     * Draws the grand total in words from top + 10. When tax is enabled, it then draws the HSN
     * table with one 12-point row per summary row, a totals row and the tax in words. It leaves
     * baseLine below the last drawn line.
     */
    private void createHSNArea(int itemSummarySize, int top, double amount) {
        baseLine = top + 10;
        leftMargin = MARGIN_LEFT;
        System.out.println("#### : HSN : STRAT :" + baseLine);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        // The amount is written in words after the main currency name, in bold, 10 points under
        // its label.
        canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(amount), leftMargin + 10, baseLine + 10, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(8f);
        baseLine = baseLine + 20;

        // gstTax 1000 turns off the whole table, so only the words lines above are drawn.
        if (Utils.getApplicationFeatures().gstTax != 1000) {

            //Draw Tax Summary Area

            //HSN/SAC & Central Tax Area
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
            canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
            canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);
            MasterCur.moveToFirst();
            // Tax is split into central and state columns only when gstTax is 1 and the buyer's
            // trimmed state equals the company's state. Otherwise a single integrated column is
            // used.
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
            // The vertical rules below run up to the table top, except the rate/amount dividers.
            // Those start 15 lower so they do not cut through the group headings.
            int areaBaseLine = baseLine;
            int areaBaseLineH = baseLine + 15;
            // Underlines each tax group heading across its two sub-columns: 205 to 320 and 320 to
            // 435.
            canvas.drawLine(205, baseLine + 12, 320, baseLine + 12, paint);
            canvas.drawLine(320, baseLine + 12, 435, baseLine + 12, paint);
            paint.setFakeBoldText(false);

            baseLine = baseLine + 22;
            System.out.println("#### : HSN : HEAD END :" + baseLine);
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            //Body
            double taxValue = 0;
            double totCGST = 0;
            double totSGST = 0;
            double totIGST = 0;

            // Columns used per row: 0 is HSN, 1 taxable value, 2 and 3 the split rates, 4 and 5
            // the split amounts, 6 the integrated amount and 7 the integrated rate. Amounts are
            // rounded before they are summed, but the taxable value is summed unrounded.
            for (int i = 0; i < itemSummarySize; i++) {
                HSNSummaryCur.moveToPosition(i);
                paint.setTextAlign(Paint.Align.LEFT);
                taxValue += HSNSummaryCur.getDouble(1);
                totCGST += dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                totSGST += dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + 10, paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), 203, baseLine + 10, paint);

                if (permissions.gstTax == 1) {
                    if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                        canvas.drawText(HSNSummaryCur.getString(2)+"%", 248, baseLine + 10, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)), 318, baseLine + 10, paint);
                        canvas.drawText(HSNSummaryCur.getString(3)+"%", 363, baseLine + 10, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), 433, baseLine + 10, paint);

                        // In the split case totIGST collects central plus state, so the last
                        // column and totals always show the total tax. For example, 4.50 + 4.50
                        // gives 9.00.
                        totIGST = totIGST + dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                        canvas.drawText(String.format("%."+currencyNOD+"f", (dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD))), MARGIN_RIGHT - 3, baseLine + 10, paint);
                    } else {
                        totIGST = totIGST + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                        // The integrated rate is joined as a double, so 18 prints as "18.0%".
                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 10, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 3, baseLine + 12, paint);
                    }
                } else {
                    totIGST = totIGST + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                    canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, paint);
                    canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                    canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 3, baseLine + 12, paint);
                }
                baseLine = baseLine + 12;
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            }
            // Leaves one more 12-point row for the totals, whose text sits 3 points above the
            // closing line.
            baseLine = baseLine + 12;
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setFlags(0);
            paint.setFakeBoldText(false);

            paint.setTextSize(8f);
            canvas.drawText("Total", 42, baseLine - 3, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            // The taxable total is formatted only here, so any rounding happens once, at print
            // time.
            canvas.drawText(String.format("%."+currencyNOD+"f", taxValue), 203, baseLine - 3, paint);
            canvas.drawText(String.format("%."+currencyNOD+"f", totIGST), MARGIN_RIGHT - 3, baseLine - 3, paint);
            if (permissions.gstTax == 1) {
                if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(totCGST, currencyNOD)), 318, baseLine - 3, paint);
                    canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(totSGST, currencyNOD)), 433, baseLine - 3, paint);
                } else {
                    canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(totIGST, currencyNOD)), 433, baseLine - 3, paint);
                }
            } else {
                canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(totIGST, currencyNOD)), 433, baseLine - 3, paint);
            }
            paint.setFlags(0);
            paint.setFakeBoldText(false);

            paint.setTextSize(8f);
            // Vertical rules run from the totals line up to the table top, to separate the HSN,
            // taxable and total columns.
            canvas.drawLine(150, baseLine, 150, areaBaseLine, paint);
            canvas.drawLine(205, baseLine, 205, areaBaseLine, paint);
            canvas.drawLine(435, baseLine, 435, areaBaseLine, paint);

            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawLine(250, baseLine, 250, areaBaseLineH, paint);
                canvas.drawLine(365, baseLine, 365, areaBaseLineH, paint);
                canvas.drawLine(320, baseLine, 320, areaBaseLine, paint);
            } else {
                canvas.drawLine(320, baseLine, 320, areaBaseLineH, paint);
            }
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            // The tax in words uses totIGST, which in both branches holds the total tax.
            canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(totIGST), leftMargin + 115, baseLine + 10, paint);
            baseLine = baseLine + 10;
        }
        // Clears the bold flag so it does not carry into the footer.
        paint.setFlags(0);
    }

    /**
     * Draws the title, page number, border, order number and date, the company block on the left
     * and the buyer (and optional shipping) block on the right, then the column headings. It
     * leaves baseLine at the first item row and sets HEADING_TOP.
     */
    private void createPageHeaders() {
        baseLine = MARGIN_TOP_START;
        leftMargin = 296;

        // Moves both cursors to their first row on every page. PrintConsigneeDetails' fallback
        // relies on MasterCur already being positioned here.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("Sales Order", leftMargin, baseLine, paint);

        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);

        // Uses the estimate from the constructor. For example, the second of three pages shows
        // "Page 2 of 3".
        canvas.drawText("Page " + PageNo + " of " + totalpages, MARGIN_RIGHT - 3, baseLine + 10, paint);
        // The border bottom is fixed at 768 below the title line, giving 800, whatever the content
        // height.
        rectto = baseLine + 768;
        baseLine = baseLine + 12;
        rectfr = baseLine;

        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        // A 14-point box from x 300 to the right edge, split at 430, holds the order number and
        // the date.
        canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);
        canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", 304, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);
        paint.setFakeBoldText(true);

        canvas.drawText("DATE ", 440, baseLine + 10, paint);

        // The stored date is read as year-month-day and printed as day/month/year.
        DateFormat simDateformat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = simDateformat.parse(MasterCur.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        DateFormat formatIndChar = new SimpleDateFormat("dd/MM/yyyy");
        String indDate = formatIndChar.format(date);

        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(indDate, 470, baseLine + 10, paint);

        paint.setFakeBoldText(true);

        // Top of the address area; the buyer block on the right is placed relative to it
        int headerTop = baseLine;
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

        String pinNo = "";
        if (CompanyCur.getString(7).trim().length() > 0) {
            pinNo = "Pin :" + CompanyCur.getString(7).trim();
        }

        // The pin line is drawn and spaced even when it is blank, so the lines below keep their
        // positions.
        canvas.drawText(pinNo, leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;

        // The company tax number appears only with tax enabled and a registered company.
        if (Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            String gstNo = "TRN :";
            if (permissions.gstTax == 1) {
                gstNo = "GSTIN :";
            }
            canvas.drawText(gstNo + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine = baseLine + 10;
        }

        if (CompanyCur.getString(35).trim().length() > 0) {
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
        }
        //Right Part

        baseLine = baseLine + 8;
        canvas.drawText("Buyer Address,", 304, headerTop + 28, paint);
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        // Buyer text starts at x 310, 10 points inside the divider at 300. The heading sits 28
        // below headerTop and the name 37 below.
        int buyerAdd=300+10;
        canvas.drawText(MasterCur.getString(4), buyerAdd, headerTop + 37, paint);
        int buyerLine = headerTop + 47;
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        if (MasterCur.getString(5).length() > 48) {
            String[] splitAdd = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (int i = 0; i < splitAdd.length; i++) {
                canvas.drawText(splitAdd[i], buyerAdd, buyerLine, paint);
                buyerLine = buyerLine + 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), buyerAdd, buyerLine, paint);
            buyerLine = buyerLine + 10;
        }
        if (MasterCur.getString(10).trim().length() > 0) {
            String gstNo = "TRN :";
            if (Utils.getApplicationFeatures().gstTax == 1) {
                gstNo = "GSTIN :";
            }
            canvas.drawText(gstNo + MasterCur.getString(10), buyerAdd, buyerLine, paint);
            buyerLine = buyerLine + 10;
        }
        if (MasterCur.getString(11).trim().length() > 0) {
            canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode(MasterCur.getString(11).trim()), buyerAdd, buyerLine, paint);
            buyerLine = buyerLine + 10;
        }

        // The shipping block starts 10 below the buyer lines, under a separator. Its 50 reserved
        // points are added to baseLine just below.
        if (permissions.CA == 1) {
            canvas.drawLine(300, buyerLine, MARGIN_RIGHT, buyerLine, paint);
            PrintConsigneeDetails(buyerLine + 10, 300);
        }

        baseLine = baseLine + LINE_MARGIN_WIDTH_CONSIGNEE;
        //Draw boxes
        canvas.drawLine(300, 44, 300, baseLine, paint);

        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, paint);
        canvas.drawText("ITEM ", MARGIN_ITEM_CODE + 10, baseLine + 10, paint);
        canvas.drawText("CODE ", MARGIN_ITEM_CODE + 10, baseLine + 20, paint);
        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);


        paint.setTextAlign(Paint.Align.CENTER);

        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            // HSN is centred between its edge and the next column: MRP when printed, quantity
            // otherwise. For example, 176 to 300 centres at 238.
            int mid=MARGIN_HSN + ((dbUtils.isMrpInPrint()&&MARGIN_MRP>0?MARGIN_MRP:MARGIN_QTY)-MARGIN_HSN)/2;
            canvas.drawText(" HSN", mid, baseLine + 10, paint);
        }
        // With free quantity, QUANTITY spans both quantity columns and SHIPPED and BILLED sit
        // below it. With defaults these centre at 364, 321 and 385.
        if (Utils.getApplicationFeatures().freeQty == 1) {
            int mid=MARGIN_QTY + (MARGIN_RATE-MARGIN_QTY) / 2;
            canvas.drawText("QUANTITY", mid, baseLine + 10, paint);
            mid=MARGIN_QTY + (MARGIN_BILLQTY-MARGIN_QTY) / 2;
            canvas.drawText("SHIPPED", mid, baseLine + 20, paint);
            mid=MARGIN_BILLQTY + (MARGIN_RATE-MARGIN_BILLQTY) / 2;
            canvas.drawText("BILLED", mid, baseLine + 20, paint);
        } else {
            int mid = MARGIN_QTY + (MARGIN_RATE - MARGIN_QTY) / 2;
            canvas.drawText("QUANTITY", mid, baseLine + 10, paint);
        }
        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
            int mid = MARGIN_MRP + (MARGIN_QTY - MARGIN_MRP) / 2;
            canvas.drawText("MRP", mid, baseLine + 10, paint);
        }
        // RATE is centred between the rate and amount edges. AMOUNT is right-aligned 2 points
        // inside the border.
        int mid=MARGIN_RATE + (MARGIN_AMOUNT-MARGIN_RATE) / 2;
        canvas.drawText("RATE", mid, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 2, baseLine + 10, paint);

        // The heading row is 22 points tall. The first item's text baseline is then 10 points
        // below the closing rule.
        HEADING_TOP = baseLine;
        baseLine = baseLine + 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine + 10;

    }

    /**
     * Draws from a fixed y of 705, not from where the tax table ended: bank details or payment id,
     * the declaration and the signature box. It then redraws the outer border. It also marks the
     * totals as printed so a later page does not repeat them.
     */
    private void createpageFooter() {
        totalsPrinted = true;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT;
        baseLine = 705;

        // Bank fields (columns 25 to 28) are printed only when column 24 is exactly "Yes". Column
        // 36, when set, goes 50 below in the bank case or 10 below otherwise.
        if (CompanyCur.getString(24).trim().equals("Yes")) {
            canvas.drawText("Bank Details",leftMargin+10,baseLine,paint);
            paint.setFakeBoldText(true);
            canvas.drawText("Bank Name :" + CompanyCur.getString(25).trim(),leftMargin+60, baseLine, paint);
            canvas.drawText("Branch Name :" + CompanyCur.getString(26).trim(),leftMargin+60, baseLine + 10, paint);
            canvas.drawText("Ac No :" + CompanyCur.getString(27).trim(),leftMargin+60, baseLine + 20, paint);
            canvas.drawText("IFSC Code :" + CompanyCur.getString(28).trim(),leftMargin+60, baseLine + 30, paint);
            if (CompanyCur.getString(36).trim().length() > 0) {
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(),leftMargin+60, baseLine + 50, paint);
                paint.setTextSize(NORMAL_SIZE);
            }
            paint.setFakeBoldText(false);
        } else {
            if (CompanyCur.getString(36).trim().length() > 0) {
                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(),leftMargin+60, baseLine + 10, paint);
                paint.setTextSize(NORMAL_SIZE);
                paint.setFakeBoldText(false);
            }

        }

        baseLine=baseLine+60;
        // The declaration is looked up by the "ORDER" voucher type and MasterCur column 12.
        String declarationText=dbUtils.getVoucherDeclaration("ORDER",MasterCur.getString(12));
        if(declarationText.length()>0){
            canvas.drawText("Declaration :",leftMargin+10,baseLine,paint);
            baseLine=baseLine+10;
            paint.setFlags(0);
            paint.setTextSize(8f);
            paint.setTextAlign(Paint.Align.LEFT);
            String[] declText=Utils.getsplitByNumber(declarationText.trim(),53);
            // Only the first three 53-character pieces are drawn, 10 points apart; any longer text
            // is cut off.
            for(int i =0;i<declText.length;i++){
                if(i<3){
                canvas.drawText(declText[i],leftMargin+10,baseLine+(i*10),paint);
                }
            }
        }else{
            // With no declaration the cursor still moves down 10, so the signature box is placed
            // only slightly higher.
            baseLine=baseLine+10;
        }


        paint.setStyle(Paint.Style.STROKE);

        // The signature box starts at x 350 when QR printing and the company's payment setting are
        // both on, and at 290 otherwise. It spans from 20 above baseLine to the border bottom.
        if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            canvas.drawRect(350, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        } else {
            canvas.drawRect(290, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);

        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // The company line sits inside the top of the box, and "Authorised Signatory" sits 3
        // points above the box bottom.
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, paint);
        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", 550, rectto-3, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        // Drawn 10 below the border bottom, outside the box, centred on the page.
        canvas.drawText("This is a Computer Generated Invoice", 296, rectto+10, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        baseLine=baseLine+20;
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // The outer border is stroked again with the paint reset to black and STROKE, so it shows
        // over the footer's fills.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
    }

    /**
     * Draws the vertical column rules from startLine to lastLine, then a horizontal rule across
     * the page at lastLine. Each rule uses the same conditions as the matching heading.
     */
    private void drawDataColumn(int startLine, int lastLine) {
        //Column area
        canvas.drawLine(MARGIN_ITEM_CODE, startLine, MARGIN_ITEM_CODE, lastLine, paint); //Item Code
        canvas.drawLine(MARGIN_ITEM_NAME, startLine, MARGIN_ITEM_NAME, lastLine, paint); //Item Name

        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawLine(MARGIN_HSN, startLine, MARGIN_HSN, lastLine, paint);
        }
        // With free quantity, the billed rule starts 12 below the heading top, and a short rule
        // from quantity to rate splits QUANTITY from the SHIPPED/BILLED row beneath.
        if (Utils.getApplicationFeatures().freeQty == 1) {
            canvas.drawLine(MARGIN_BILLQTY, startLine + 12, MARGIN_BILLQTY, lastLine, paint);
            canvas.drawLine(MARGIN_QTY, startLine + 12, MARGIN_RATE, startLine + 12, paint);
        }
        canvas.drawLine(MARGIN_QTY, startLine, MARGIN_QTY, lastLine, paint);
        // A saved format can set the rate-unit edge to 0, which drops that column's rule.
        if (MARGIN_UNIT > 0) {
            canvas.drawLine(MARGIN_UNIT, startLine, MARGIN_UNIT, lastLine, paint);
        }
        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
            canvas.drawLine(MARGIN_MRP, startLine, MARGIN_MRP, lastLine, paint);
        }
        canvas.drawLine(MARGIN_RATE, startLine, MARGIN_RATE, lastLine, paint);
        canvas.drawLine(MARGIN_AMOUNT, startLine, MARGIN_AMOUNT, lastLine, paint);
        canvas.drawLine(MARGIN_LEFT, lastLine, MARGIN_RIGHT, lastLine, paint);
    }

    /**
     * Page 0 prints items from the first. A later page resumes after lastPrintItemPosition. When
     * all items are done but totals are not, a page gets only the closing totals. Calls must run
     * in page order, once each, because each page reads the state the previous one left.
     */
    private void drawPage(PdfDocument.Page page, int pageNumber) {
        canvas = page.getCanvas();
        PageNo = pageNumber + 1;

        createPageHeaders();

        leftMargin = MARGIN_LEFT;
        if (PageNo == 1) {
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                //draw item name
                String itemName = DetailCur.getString(1);
                // The line count used for the fit test comes from the 8-point width left by the
                // header or the previous row. A one-line row needs 10 points and a two-line row
                // 25.
                int printLine = 1;

                paint.getTextBounds(itemName, 0, itemName.length(), bounds);
                if (bounds.width() > nameColumnEnd() - MARGIN_ITEM_NAME - 10) {
                    printLine = 2;
                }

                // The item does not fit, so the rules are closed just below where it would end and
                // the loop stops. For example, at baseLine 700 a two-line item needs 725, which is
                // over 715.
                if ((baseLine + (printLine == 1 ? 10 : 25)) > MARGIN_TOP_FOOTER_START) {
                    drawDataColumn(HEADING_TOP, baseLine + (printLine == 1 ? 10 : 25));
                    break;
                }
                // Set before the drawing, so the next page continues from the following index.
                lastPrintItemPosition = i;

                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, (baseLine), paint);
                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                paint.getTextBounds(itemName, 0, itemName.length(), bounds);
                int newLineMargin = 0;

                // The wrap test here uses the name's width at MIDIUM_SIZE, the size it is drawn at,
                // measured again just above.
                if (bounds.width() > nameColumnEnd() - MARGIN_ITEM_NAME - 10) {
                    // Wrap the item name word by word inside its column
                    int eachCharWidth = bounds.width() / itemName.length();
                    String[] names = itemName.split(" ");
                    int curLeftMargin = 10;
                    for (int j = 0; j < names.length; j++) {
                        paint.getTextBounds(names[j].trim(), 0, names[j].trim().length(), bounds);
                        if ((MARGIN_ITEM_NAME + curLeftMargin + bounds.width()) <= (nameColumnEnd())) {
                            canvas.drawText(names[j].trim(), MARGIN_ITEM_NAME + curLeftMargin, (baseLine + newLineMargin), paint);

                            curLeftMargin = curLeftMargin + (bounds.width() + eachCharWidth);

                        } else {
                            newLineMargin = newLineMargin + 10;
                            canvas.drawText(names[j].trim(), MARGIN_ITEM_NAME + 10, (baseLine + newLineMargin), paint);
                            curLeftMargin = bounds.width() + eachCharWidth + 10;

                        }
                    }
                } else {
                    canvas.drawText(itemName, MARGIN_ITEM_NAME + 10, (baseLine), paint);
                }

                paint.setFakeBoldText(false);
                paint.setTextSize(NORMAL_SIZE);

                //draw Part Code
                paint.setTextAlign(Paint.Align.LEFT);
                // Part code (column 28) at the item code edge, and HSN (column 2) only when the
                // tax number is printed.
                canvas.drawText(DetailCur.getString(28).trim(), MARGIN_ITEM_CODE + 1, (baseLine), paint);
                //draw HSN Code
                if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                    canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, (baseLine), paint);
                }

                paint.setTextAlign(Paint.Align.RIGHT);
                //draw Quantity

                if (Utils.getApplicationFeatures().freeQty == 1) {
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_BILLQTY - 2, (baseLine), paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))), MARGIN_RATE - 2, (baseLine), paint);

                    } else {
                        // Without a rate-unit column, the unit name (column 24) is appended. The
                        // alternate unit (column 25, decimals 27) goes on a second line unless it
                        // is blank or "Not Applicable".
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, (baseLine), paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))) + " " + DetailCur.getString(24), MARGIN_RATE - 2, (baseLine), paint);
                        // Ensures at least one extra line of height so the second-unit line has
                        // room. The row then advances 25 instead of 15.
                        if (newLineMargin <= 0) {
                            newLineMargin = newLineMargin + 10;
                        }
                        if (permissions.AUT == 1 && DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, (baseLine + newLineMargin), paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21))) + " " + DetailCur.getString(25), MARGIN_RATE - 2, (baseLine + newLineMargin), paint);
                        }
                    }
                } else {
                    if (MARGIN_UNIT > 0) {
                        // The quantity is right-aligned against the MRP edge when MRP is printed,
                        // and against the quantity edge otherwise.
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_QTY - 2), (baseLine), paint);
                    } else {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))) + " " + DetailCur.getString(24), MARGIN_RATE - 2, (baseLine), paint);
                        if (newLineMargin <= 0) {
                            newLineMargin = newLineMargin + 10;
                        }
                        if (permissions.AUT == 1 && DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21))) + " " + DetailCur.getString(25), MARGIN_RATE - 2, (baseLine + newLineMargin), paint);
                        }

                    }
                }
                paint.setTextAlign(Paint.Align.RIGHT);

                if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                    //draw MRP
                    if (DetailCur.getDouble(18) <= 0) {
                        // A zero or negative MRP leaves the cell blank.
                        canvas.drawText("", MARGIN_QTY - 2, (baseLine), paint);
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", (DetailCur.getDouble(18))), MARGIN_QTY - 2, (baseLine), paint);
                    }
                }

                // With a rate-unit column, the rate ends at the unit edge and the unit text
                // (column 5) at the amount edge. Otherwise the rate goes at the amount edge and
                // "Per" plus column 23 goes on the next line.
                if (MARGIN_UNIT > 0) {
                    //draw Rate
                    canvas.drawText(String.format("%." + currencyNOD + "f", (DetailCur.getDouble(6))), MARGIN_UNIT - 2, (baseLine), paint);
                    //draw Rate Unit
                    canvas.drawText(DetailCur.getString(5), MARGIN_AMOUNT - 2, (baseLine), paint);
                } else {
                    //draw Rate
                    canvas.drawText(String.format("%." + currencyNOD + "f", (DetailCur.getDouble(6))), MARGIN_AMOUNT - 2, (baseLine), paint);
                    if (newLineMargin <= 0) {
                        newLineMargin = newLineMargin + 10;
                    }
                    canvas.drawText("Per " + DetailCur.getString(23), MARGIN_AMOUNT - 2, (baseLine + newLineMargin), paint);
                }
                //draw Amount
                canvas.drawText(String.format("%." + currencyNOD + "f", (DetailCur.getDouble(17))), MARGIN_RIGHT - 2, (baseLine), paint);
                // The row height is the wrap lines plus 15. For example, a name wrapped onto a
                // second line advances 10 + 15 = 25.
                baseLine = baseLine + newLineMargin + 15;

            }
            // After the last item, the subtotal and ledger rows must end above
            // MARGIN_TOP_LAST_ITEMFIELD, where the grand total line and the HSN table begin. For
            // example, baseLine 400 with 3 ledgers gives 400 + 30 + 20 = 450 < 573 with
            // HSNSUMMARYSIZE 110, so they fit. Otherwise the columns are closed and these
            // parts are printed on the following page.
            if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {

                if (baseLine + (LedgerCur.getCount() * 10) + 20 < MARGIN_TOP_LAST_ITEMFIELD) {
                    // The subtotal row goes 10 below the last item. Each ledger row follows in
                    // bold with its name right-aligned at the HSN edge.
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine = baseLine + 10;
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, (baseLine), paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", (DataSubTotalCur.getDouble(0))), MARGIN_RIGHT - 3, baseLine, paint);
                    baseLine = baseLine + 10;
                    paint.setFakeBoldText(true);
                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, (baseLine), paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", (LedgerCur.getDouble(2))), MARGIN_RIGHT - 3, baseLine, paint);
                        baseLine = baseLine + 10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    // The grand total (MasterCur column 2) is drawn at the fixed total line, not
                    // just after the ledger rows.
                    canvas.drawText(String.format("%." + currencyNOD + "f", (MasterCur.getDouble(2))), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    // A short rule over the amount column separates the grand total from the rows
                    // above it.
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);

                    paint.setFakeBoldText(false);
                    // Rules are closed just under the total line. The tax area starts one point
                    // lower, and the footer is drawn last because it marks the totals as printed.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, (MasterCur.getDouble(2)));
                    createpageFooter();
                } else {
                    //Page full
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                }
            }
        } else if (lastPrintItemPosition + 1 != DetailCur.getCount()) {
                for (int i = (lastPrintItemPosition + 1); i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);
                    //draw item name
                    String itemName = DetailCur.getString(1);
                    int printLine = 1;
                    paint.getTextBounds(itemName, 0, itemName.length(), bounds);
                    if (bounds.width() > nameColumnEnd() - MARGIN_ITEM_NAME - 10) {
                        printLine = 2;
                    }

                    if ((baseLine + (printLine == 1 ? 10 : 25)) > MARGIN_TOP_FOOTER_START) {
                        drawDataColumn(HEADING_TOP, baseLine + (printLine == 1 ? 10 : 25));
                        break;
                    }

                    lastPrintItemPosition = i;

                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, (baseLine), paint);
                    paint.setFakeBoldText(true);
                    paint.setTextSize(MIDIUM_SIZE);
                    paint.getTextBounds(itemName, 0, itemName.length(), bounds);
                    int newLineMargin = 0;

                    if (bounds.width() > nameColumnEnd() - MARGIN_ITEM_NAME - 10) {
                        // Wrap the item name word by word inside its column
                        int eachCharWidth = bounds.width() / itemName.length();
                        String[] names = itemName.split(" ");
                        int curLeftMargin = 10;
                        for (int j = 0; j < names.length; j++) {
                            paint.getTextBounds(names[j].trim(), 0, names[j].trim().length(), bounds);
                            if ((MARGIN_ITEM_NAME + curLeftMargin + bounds.width()) <= (nameColumnEnd())) {
                                canvas.drawText(names[j].trim(), MARGIN_ITEM_NAME + curLeftMargin, (baseLine + newLineMargin), paint);

                                curLeftMargin = curLeftMargin + (bounds.width() + eachCharWidth);

                            } else {
                                newLineMargin = newLineMargin + 10;
                                canvas.drawText(names[j].trim(), MARGIN_ITEM_NAME + 10, (baseLine + newLineMargin), paint);
                                curLeftMargin = bounds.width() + eachCharWidth + 10;

                            }
                        }
                    } else {
                        canvas.drawText(itemName, MARGIN_ITEM_NAME + 10, (baseLine), paint);
                    }

                    paint.setFakeBoldText(false);
                    paint.setTextSize(NORMAL_SIZE);

                    //draw Part Code
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailCur.getString(28).trim(), MARGIN_ITEM_CODE + 1, (baseLine), paint);
                    //draw HSN Code

                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, (baseLine), paint);
                    }

                    paint.setTextAlign(Paint.Align.RIGHT);
                    //draw Quantity
                    if (Utils.getApplicationFeatures().freeQty == 1) {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_BILLQTY - 2, (baseLine), paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))), MARGIN_RATE - 2, (baseLine), paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, (baseLine), paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))) + " " + DetailCur.getString(24), MARGIN_RATE - 2, (baseLine), paint);
                            if (newLineMargin <= 0) {
                                newLineMargin = newLineMargin + 10;
                            }
                            if (permissions.AUT == 1 && DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {

                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, (baseLine + newLineMargin), paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21))) + " " + DetailCur.getString(25), MARGIN_RATE - 2, (baseLine + newLineMargin), paint);
                            }
                        }
                    } else {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_QTY - 2), (baseLine), paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))) + " " + DetailCur.getString(24), MARGIN_RATE - 2, (baseLine), paint);
                            if (newLineMargin <= 0) {
                                newLineMargin = newLineMargin + 10;
                            }
                            if (permissions.AUT == 1 && DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21))) + " " + DetailCur.getString(25), MARGIN_RATE - 2, (baseLine + newLineMargin), paint);
                            }

                        }
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);

                    if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                        //draw MRP
                        if (DetailCur.getDouble(18) <= 0) {
                            canvas.drawText("", MARGIN_QTY - 2, (baseLine), paint);
                        } else {
                            canvas.drawText(String.format("%." + currencyNOD + "f", (DetailCur.getDouble(18))), MARGIN_QTY - 2, (baseLine), paint);
                        }
                    }

                    if (MARGIN_UNIT > 0) {
                        //draw Rate
                        canvas.drawText(String.format("%." + currencyNOD + "f", (DetailCur.getDouble(6))), MARGIN_UNIT - 2, (baseLine), paint);
                        //draw Rate Unit
                        canvas.drawText(DetailCur.getString(5), MARGIN_AMOUNT - 2, (baseLine), paint);
                    } else {
                        //draw Rate
                        canvas.drawText(String.format("%." + currencyNOD + "f", (DetailCur.getDouble(6))), MARGIN_AMOUNT - 2, (baseLine), paint);
                        if (newLineMargin <= 0) {
                            newLineMargin = newLineMargin + 10;
                        }
                        canvas.drawText("Per " + DetailCur.getString(23), MARGIN_AMOUNT - 2, (baseLine + newLineMargin), paint);

                    }
                    //draw Amount
                    canvas.drawText(String.format("%." + currencyNOD + "f", (DetailCur.getDouble(17))), MARGIN_RIGHT - 2, (baseLine), paint);

                    baseLine = baseLine + newLineMargin + 15;

                }
            // The same end-of-items check as on the first page. Any page can be the one that
            // finishes the items and draws the totals.
            if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                if (baseLine + (LedgerCur.getCount() * 10) + 20 < MARGIN_TOP_LAST_ITEMFIELD) {

                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine = baseLine + 10;
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, (baseLine), paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", (DataSubTotalCur.getDouble(0))), MARGIN_RIGHT - 3, baseLine, paint);
                    baseLine = baseLine + 10;
                    paint.setFakeBoldText(true);
                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, (baseLine), paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", (LedgerCur.getDouble(2))), MARGIN_RIGHT - 3, baseLine, paint);
                        baseLine = baseLine + 10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f", (MasterCur.getDouble(2))), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);

                    paint.setFakeBoldText(false);
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, (MasterCur.getDouble(2)));
                    createpageFooter();
                } else {
                    //Page full
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                }
            }
        } else if (!totalsPrinted && baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE < MARGIN_TOP_FOOTER_START) {
            // All items were printed on earlier pages; only the ledger totals and summary remain,
            // unless an earlier page drew them
            DataSubTotalCur.moveToPosition(0);
            paint.setTextAlign(Paint.Align.RIGHT);
            baseLine = baseLine + 10;
            canvas.drawText("Subtotal", MARGIN_HSN - 2, (baseLine), paint);
            canvas.drawText(String.format("%." + currencyNOD + "f", (DataSubTotalCur.getDouble(0))), MARGIN_RIGHT - 3, baseLine, paint);
            baseLine = baseLine + 10;
            paint.setFakeBoldText(true);
            for (int i = 0; i < LedgerCur.getCount(); i++) {
                LedgerCur.moveToPosition(i);
                canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, (baseLine), paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", (LedgerCur.getDouble(2))), MARGIN_RIGHT - 3, baseLine, paint);
                baseLine = baseLine + 10;
            }
            paint.setTextSize(TOTAL_SIZE);
            canvas.drawText(String.format("%." + currencyNOD + "f", (MasterCur.getDouble(2))), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
            paint.setTextSize(NORMAL_SIZE);
            canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);

            paint.setFakeBoldText(false);
            drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
            createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, (MasterCur.getDouble(2)));
            createpageFooter();
        }
        if ((PageNo) % 2 == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }

        page.getInfo();
    }

    private Bitmap getQrCode() {
        String upiDetails = context.getString(R.string.upi_detail_format, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), qrNarration, String.format("%." + currencyNOD + "f", (MasterCur.getDouble(2))), dbUtils.getCompanyCurrencyCode().toUpperCase());
        Bitmap qrBitmap = null;
        try {
            BarcodeEncoder qrCodeWriter = new BarcodeEncoder();
            qrBitmap = qrCodeWriter.encodeBitmap(upiDetails, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception e) {
        }
        return qrBitmap;
    }

    /**
     * Right edge of the item name column: the item code column when it follows the name,
     * otherwise the HSN column.
     */
    private int nameColumnEnd() {
        // With the default item code at 0, which is not right of the name edge at 50, the name
        // column ends at the HSN edge (260).
        return MARGIN_ITEM_CODE > MARGIN_ITEM_NAME ? MARGIN_ITEM_CODE : MARGIN_HSN;
    }

    /**
     * Page ranges are inclusive and zero-based, matching the loop index in onWrite. The
     * framework's all-pages range matches every index.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page) {
        for (int i = 0; i < pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart()) && (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    private void updateColumnFieldsAlignment() {
        // Looks up the active saved format whose ServerId is the configured A4 format.
        Cursor cur = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'", new String[]{String.valueOf(dbUtils.getA4Format())});
        if (cur != null) {
            if (cur.getCount() > 0) {
                // Only the first matching row is used. A missing column throws from
                // getColumnIndexOrThrow, and with no row the defaults stay.
                cur.moveToPosition(0);
                pageHeight = cur.getInt(cur.getColumnIndexOrThrow("PaperHeight"));
                pageWidth = cur.getInt(cur.getColumnIndexOrThrow("PaperWidth"));
                MARGIN_LEFT = cur.getInt(cur.getColumnIndexOrThrow("LeftMargin"));
                MARGIN_SL = cur.getInt(cur.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME = cur.getInt(cur.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN = cur.getInt(cur.getColumnIndexOrThrow("HSN"));
                MARGIN_QTY = cur.getInt(cur.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY = cur.getInt(cur.getColumnIndexOrThrow("BilledQty"));
                MARGIN_MRP = cur.getInt(cur.getColumnIndexOrThrow("MRP"));
                MARGIN_RATE = cur.getInt(cur.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT = cur.getInt(cur.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC = cur.getInt(cur.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT = cur.getInt(cur.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT = cur.getInt(cur.getColumnIndexOrThrow("RightMargin"));
                MARGIN_ITEM_CODE = cur.getInt(cur.getColumnIndexOrThrow("PartNo"));
                MARGIN_TOP_ITEM_START = cur.getInt(cur.getColumnIndexOrThrow("ItemTopStarting"));
            }
            cur.close();
        }
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {

        // Each layout pass drops the previous document and starts one sized to the new attributes.
        if (myPdfDocument != null)
            myPdfDocument.close();
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);

        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // The page count reported below is the constructor's estimate, whatever the attributes.
        computePageCount(newAttributes);

        // A count of zero is reported as a layout failure. The true flag tells the framework the
        // layout changed.
        if (totalpages > 0) {
            // Return print information to print framework
            PrintDocumentInfo info = new PrintDocumentInfo
                    .Builder("print_order.pdf")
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

    @Override
    public void onWrite(final PageRange[] pageRanges, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, final WriteResultCallback callback) {
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        // Cleared so that a repeated write draws the totals again. The items restart on page 1,
        // because that page always starts at the first item.
        totalsPrinted = false;
        for (int i = 0; i < totalpages; i++) {
            if (pageInRange(pageRanges, i)) {
                // Pages use the saved format's size rather than the selected media size, and their
                // numbers are the zero-based loop index.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page page = myPdfDocument.startPage(newPage);

                // The cancel check comes after startPage, so the started page is finished, then
                // dropped when the document is closed.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }

                drawPage(page, i);
                // Rendering finished
                myPdfDocument.finishPage(page);
            } else {
                // Pages outside the range are still drawn, on a discarded document, so later
                // pages resume from the right row.
                PdfDocument skipped = new PdfDocument();
                PdfDocument.Page page = skipped.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create());
                drawPage(page, i);
                skipped.finishPage(page);
                skipped.close();
            }

        }

        // Write PDF document to file
        try {
            // The document is closed and cleared in finally; a later write starts a new one.
            myPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // Runs on both success and failure, so the next write always builds a fresh document.
            myPdfDocument.close();
            myPdfDocument = null;
        }

        // Reports the requested ranges as written, after every page in them has been drawn.
        callback.onWriteFinished(pageRanges);
    }

    @Override
    public void onFinish() {
        // Only the consignee cursor is closed here. The other cursors passed to the constructor
        // are left open.
        if (ConsigneeCur != null) {
            ConsigneeCur.close();
        }
        super.onFinish();
    }
}
