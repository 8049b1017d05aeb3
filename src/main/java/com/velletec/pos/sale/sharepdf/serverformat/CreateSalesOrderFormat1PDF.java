/*
 * Renders one sales order as a multi-page PDF and saves it in a share folder under the public
 * Documents directory. The constructor does all the work. It loads column positions from a stored
 * print format and shifts them for the free-quantity, MRP and shipping-address settings. It then
 * estimates the content height to fix the page count and calls createPdf, which starts each page
 * and passes it to drawPage. drawPage draws the header with createPageHeaders, then item rows down
 * to the footer line. On the page where the items end it adds the subtotal, ledger rows, grand
 * total, the HSN block from createHSNArea and the footer from createpageFooter. All drawing shares
 * one Paint and the baseLine/leftMargin/rectfr/rectto fields, and lastPrintItemPosition and
 * totalsPrinted carry progress between pages, so pages are drawn strictly in order.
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

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds one order's cursors and the mutable layout state for a single render; the constructor
 * rewrites the margin fields in place, so the values seen after construction are the shifted ones,
 * not the defaults below.
 */
public class CreateSalesOrderFormat1PDF {

    /**
     * Public so the caller can reach the document after construction; createPdf closes it in its
     * finally block before the constructor returns.
     */
    public PdfDocument myPdfDocument;
    /**
     * Page size in PDF units; the constructor sets 595 by 842 and updateColumnFieldsAlignment may
     * replace both from the stored format row.
     */
    private int pageWidth, pageHeight;

    /**
     * Canvas of the page now being drawn; drawPage replaces it from each new page before any
     * helper runs, so helpers always draw onto the current page.
     */
    private Canvas canvas;

    /**
     * Fixed by the constructor's height estimate before any drawing; createPdf uses it as the page
     * loop bound and every header prints it as the "of" count.
     */
    public int totalpages = 0;
    private final Context context;
    /**
     * All read by fixed column index: CompanyCur and MasterCur from their first row, DetailCur row
     * by row, LedgerCur and HSNSummaryCur over all rows, DataSubTotalCur from row 0. Reordering a
     * query's columns changes what lands in each printed field.
     */
    private final Cursor CompanyCur, MasterCur, DetailCur, LedgerCur, FootCur,HSNSummaryCur,DataSubTotalCur;
    /**
     * May be null or empty, in which case PrintConsigneeDetails prints the buyer fields from
     * MasterCur instead; createPdf closes it when the render ends.
     */
    private Cursor ConsigneeCur;

    private final AppDataStore dbUtils;
    private String fileName;
    private final ApplicationPermissions permissions;


    /**
     * Left edges, in PDF units, of the item-table columns from left to right; most values are
     * right-aligned two or three units before the next edge. These defaults are overwritten by the
     * stored format and then shifted by the constructor.
     */
    private int MARGIN_LEFT = 30;
    private int MARGIN_SL = 30;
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
     * Zero means there is no separate TAX% column: the HSN heading then centres between MARGIN_HSN
     * and MARGIN_QTY, and the constructor's shifts skip it so zero stays zero.
     */
    private int MARGIN_TAX = 0;

    /**
     * Extra header height for the shipping address; 50 when permissions.CA is 1 and 0 otherwise,
     * added both to the estimated item start and to the real heading position.
     */
    private int LINE_MARGIN_WIDTH_CONSIGNEE = 0;
    /**
     * Title baseline; createPageHeaders derives the frame top (44) and bottom (32 + 768 = 800)
     * from it.
     */
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800;
    /**
     * Used only for the page-count estimate; the rows on a drawn page start wherever
     * createPageHeaders leaves baseLine.
     */
    private int MARGIN_TOP_ITEM_START = 178;

    /**
     * No item row may pass this Y; columns are closed here when totals do not fit, and the
     * footer's bank details start 10 above it.
     */
    private final int MARGIN_TOP_FOOTER_START = 715;
    /**
     * Y of the short rule above the grand total; the constructor lifts it by the reserved HSN
     * height, e.g. 683 - 110 = 573 for three HSN rows, which keeps MARGIN_TOP_LAST_ITEMFIELD +
     * HSNSUMMARYSIZE at 683.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683;
    /**
     * Baseline of the grand total and bottom of the item columns; lifted like
     * MARGIN_TOP_LAST_ITEMFIELD, so 583 with three HSN rows or 619 when gstTax is 1000.
     */
    private int MARGIN_TOP_LAST_TOTAL_FIELD  = 693;
    private final String qrNarration = "";


    /**
     * Text sizes; NORMAL_SIZE is also the size used to measure item names in both the estimate and
     * drawPage, so changing it changes wrapping and row counts.
     */
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    /**
     * Height reserved below the grand total for the amount in words and the HSN table: 74 plus 12
     * per HSN row when the table is drawn, 74 otherwise; createHSNArea advances by exactly 74 + 12
     * per row when it draws the table.
     */
    private int HSNSUMMARYSIZE = 0;
    /**
     * Top of the column heading row, set by createPageHeaders; drawDataColumn starts its vertical
     * rules here so they also divide the headings.
     */
    private int HEADING_TOP = 0;
    /**
     * Index of the last DetailCur row drawn, kept across pages so the next page resumes at the row
     * after it; the checks after each loop compare lastPrintItemPosition + 1 with the row count.
     */
    private int lastPrintItemPosition = 0;
    /**
     * Set by createpageFooter; stops the all-items-printed branch from repeating totals and footer
     * when the estimate produced more pages than the content needed.
     */
    private boolean totalsPrinted = false;
    private final Typeface typeface;
    private final Paint paint;
    /**
     * Scratch rectangle shared by every getTextBounds call, so its value only holds until the next
     * measurement.
     */
    private final Rect bounds;
    /**
     * Money decimal places from dbUtils, used in every "%.Nf" amount format and every roundValue
     * call.
     */
    private int currencyNOD = 2;
    /**
     * Runs the whole render: stores the cursors, loads and shifts the column layout, sets up the
     * paint, estimates the page count and finally calls createPdf, so the file has been written or
     * the failure logged by the time construction returns. The order matters: the stored layout
     * must be loaded before the shifts, and the shifted MARGIN_HSN must be in place before names
     * are measured.
     */
    public CreateSalesOrderFormat1PDF(Context context, Cursor CompanyCur, Cursor MasterCur, Cursor DetailCur, Cursor LedgerCur, Cursor FootCur,Cursor HSNSummaryCur,Cursor DataSubTotalCur, Cursor ConsigneeCur, String fileName) {
        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailCur = DetailCur;
        this.LedgerCur = LedgerCur;
        this.FootCur = FootCur;
        this.HSNSummaryCur = HSNSummaryCur;
        this.DataSubTotalCur = DataSubTotalCur;
        this.ConsigneeCur = ConsigneeCur;
        this.fileName = fileName;
        // Feature flags read once; gstTax, CA and freeQty decide which columns, labels and blocks
        // appear throughout the render.
        permissions = Utils.getApplicationFeatures();
        PageNo = 0;
        dbUtils = MRApplication.dbUtils;
        currencyNOD    = dbUtils.getCurrencyDecimals();
        pageHeight = 842;
        pageWidth = 595;
        // Must run before the shifts below so they apply on top of the stored column positions
        // rather than being overwritten by them.
        updateColumnFieldsAlignment();

        // Loaded before any measuring, since name widths, and with them wrap decisions and the
        // page estimate, depend on the typeface.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        paint = new Paint();
        paint.setColor(Color.BLACK);
        // STROKE is only the starting style; header and footer switch to FILL for text and back to
        // STROKE for rectangles.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);


        bounds = new Rect();


        //Set Consignee Configuration
        if (permissions.CA == 1) {
            LINE_MARGIN_WIDTH_CONSIGNEE = 50;
            // Pushing the estimated item start down 50 shrinks the usable height per page, which
            // can raise totalpages.
            MARGIN_TOP_ITEM_START = MARGIN_TOP_ITEM_START + LINE_MARGIN_WIDTH_CONSIGNEE;
        }

        // Without free quantity the billed-quantity column is dropped: HSN and QTY move right by
        // the width it used, widening the item-name column while quantity takes the old billed
        // slot. With defaults and MRP printed the shift is 384 - 342 = 42, giving HSN 302 and QTY
        // 342; without MRP it is 429 - 342 = 87, giving QTY 387.
        if (permissions.freeQty == 0) {

            int widthchange;

            if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0)
                widthchange = MARGIN_MRP - MARGIN_BILLQTY; // move ratepostion if free qty  not set;
            else
                widthchange = MARGIN_RATE - MARGIN_BILLQTY;



            MARGIN_HSN = MARGIN_HSN + widthchange;
            MARGIN_QTY = MARGIN_QTY + widthchange;

            // Zero marks "no tax column", so it is left at zero instead of being shifted to a
            // position that would then draw a rule.
            if (MARGIN_TAX != 0)
                MARGIN_TAX = MARGIN_TAX + widthchange;

        }
        else {

            int widthchange;

            // With free quantity the shift is 0 when MRP is printed or has no column. Otherwise the columns slide
            // right by RATE minus MRP (45 with the defaults) to absorb the missing MRP column, and
            // BILLQTY moves as well.
            if (dbUtils.isMrpInPrint() || MARGIN_MRP <= 0)
                widthchange = MARGIN_MRP - MARGIN_MRP;
            else
                widthchange = MARGIN_RATE - MARGIN_MRP;


            MARGIN_HSN = MARGIN_HSN + widthchange;
            MARGIN_QTY = MARGIN_QTY + widthchange;
            MARGIN_BILLQTY = MARGIN_BILLQTY + widthchange;

            if (MARGIN_TAX != 0)
                MARGIN_TAX = MARGIN_TAX + widthchange;


        }


        // noRows counts names wider than the item column and HRow the rest; both add 10 per item
        // below, so every item weighs 15 + 10 = 25 in the estimate whichever branch it takes.
        int noRows = 0;
        int HRow = 0 ;
        if (DetailCur.getCount() > 0) {
            for (int i = 0; i < DetailCur.getCount(); i++) {

                DetailCur.moveToPosition(i);
                String itemName = DetailCur.getString(1);
                // Measured at the size item rows are drawn at, so the width compared here matches
                // what drawPage measures.
                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(itemName, 0, itemName.length(), bounds);
                // The 20-unit allowance applies only here, not in drawPage's wrap test; since both
                // branches add the same 10, it moves items between the two counters without
                // changing the estimate.
                if (bounds.width() + 20 > MARGIN_HSN - MARGIN_ITEM_NAME) {
                    noRows = noRows + 1;
                } else {
                    HRow = HRow + 1;
                }
            }
        }
        // Estimated content height: 15 per item, 10 more per item for a second line, 20 for the
        // subtotal, 10 per ledger row and a fixed 87. Example: 10 items and 2 ledger rows give 150
        // + 100 + 20 + 20 + 87 = 377 before the HSN block.
        int  dataFieldsSize = (DetailCur.getCount() * 15);
        dataFieldsSize = dataFieldsSize + (HRow * 10) + (noRows * 10) + 20 + (LedgerCur.getCount() * 10);
        dataFieldsSize = dataFieldsSize + 87;



        // When gstTax is not 1000 the HSN table is drawn, so its rows are reserved and both total
        // fields are lifted by the same height; three rows give 74 + 36 = 110.
        if (permissions.gstTax != 1000) {

            HSNSUMMARYSIZE = 74 +  (HSNSummaryCur.getCount() * 12);
            dataFieldsSize = dataFieldsSize +  HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74 -(HSNSummaryCur.getCount() * 12) ;
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74 -(HSNSummaryCur.getCount() * 12) ;

        } else {

            // With gstTax 1000 only the amount in words is drawn, yet 74 is still reserved,
            // putting the total fields at 619 and 609.
            HSNSUMMARYSIZE = 74;
            dataFieldsSize = dataFieldsSize +  HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74  ;
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74  ;
        }


        // ItemTopStarting must stay below 715 so this divisor stays positive.
        int dataLastItemPosition = MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START;

        // The page count is fixed here, before anything is drawn: the estimated height divided by
        // the usable item height. Example: 290 + 87 + 74 + 3 HSN rows * 12 = 487, over 715 - 178 =
        // 537, gives 1 page. With the consignee block on, the start is 228 and the divisor is 487.
        // createPdf calls drawPage exactly this many times, however much drawPage fits, so this
        // estimate and the fit checks in drawPage must stay in step.
        totalpages = (int) Math.ceil((double) dataFieldsSize / dataLastItemPosition);

        // Drawing and writing happen here, after every layout field above is final.
        createPdf();
    }


    /**
     * Shared drawing cursor: baseLine is the current Y, leftMargin the current X origin, rectfr
     * and rectto the frame top and bottom set by createPageHeaders. Each helper reads and moves
     * them, so calling helpers out of order would misplace content.
     */
    int baseLine;
    int rectfr;
    int rectto;
    int leftMargin;

    /**
     * Draws the shipping block from Y line at X lmargin, 10 units per line. It prints the first
     * ConsigneeCur row when one exists; otherwise it repeats the buyer's name, address, tax number
     * and state from MasterCur, relying on createPageHeaders having moved MasterCur to its first
     * row. Long fields go through Utils.getsplitByNumber with 45, each returned piece on its own
     * line.
     */
    private void PrintConsigneeDetails(int line, int lmargin) {


        canvas.drawText("Shipping Address,", lmargin + 4, line, paint);
        line = line + 12;

        // A null or empty consignee cursor selects the buyer fallback in the else branch.
        if ((ConsigneeCur != null) && (ConsigneeCur.getCount() > 0)) {
            ConsigneeCur.moveToPosition(0);

            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(ConsigneeCur.getString(0), lmargin + 10, line, paint);

            line = line + 10;

            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            // Columns 1 to 3 print only when non-empty, each possibly over several lines; an empty
            // column takes no vertical space.
            if (!ConsigneeCur.getString(1).isEmpty()) {
                String[] fullNarration = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
                for (int j = 0; j < fullNarration.length; j++) {

                    canvas.drawText(fullNarration[j], lmargin + 10, line, paint);
                    line = line + 10;
                }


            }

            if (!ConsigneeCur.getString(2).isEmpty()) {
                String[] fullNarration = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);
                for (int j = 0; j < fullNarration.length; j++) {

                    canvas.drawText(fullNarration[j], lmargin + 10, line, paint);
                    line = line + 10;
                }


            }

            if (!ConsigneeCur.getString(3).isEmpty()) {
                String[] fullNarration = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);
                for (int j = 0; j < fullNarration.length; j++) {

                    canvas.drawText(fullNarration[j], lmargin + 10, line, paint);
                    line = line + 10;
                }


            }

            // The label is GSTIN only when gstTax is 1 and TRN for every other setting; the number
            // itself comes from column 10.
            if (!ConsigneeCur.getString(10).trim().isEmpty()) {
                String trnno = "TRN :";

                if (Utils.getApplicationFeatures().gstTax == 1){
                    trnno = "GSTIN :";
                }
                trnno = trnno+ConsigneeCur.getString(10);
                canvas.drawText(trnno, lmargin + 10, line, paint);
                line = line + 10;
            }

            // Columns 4, 5 and 6 are joined with commas and column 7 follows after "-", or after
            // "PIN :" when nothing precedes it. Example: "Main Rd", "", "Town", "123" gives "Main
            // Rd,Town-123", while only "123" gives "PIN :123". It is drawn as one line and line is
            // not advanced after it.
            String Address = "";
            if (!ConsigneeCur.getString(4).isEmpty()) {
                Address = Address + ConsigneeCur.getString(4).trim();
            }
            if (!ConsigneeCur.getString(5).isEmpty()) {
                Address = Address + (!Address.trim().isEmpty() ? "," + ConsigneeCur.getString(5).trim() : ConsigneeCur.getString(5).trim());
            }

            if (!ConsigneeCur.getString(6).isEmpty()) {
                Address = Address + (!Address.trim().isEmpty() ? "," + ConsigneeCur.getString(6).trim() : ConsigneeCur.getString(6).trim());
            }

            if (!ConsigneeCur.getString(7).isEmpty()) {

                Address = Address + (Address.trim().isEmpty() ? "PIN :" + ConsigneeCur.getString(7).trim() : "-" + ConsigneeCur.getString(7).trim());
            }

            if(!Address.isEmpty()){
                canvas.drawText(Address , lmargin + 10, line, paint);
            }


        } else {
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(MasterCur.getString(4), lmargin + 10, line, paint);
            line = line + 10;

            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            // Buyer addresses over 48 characters go through Utils.getsplitByNumber with 45 and are
            // drawn piece by piece; shorter ones take one line.
            if (MasterCur.getString(5).length() > 48) {
                String[] fullNarration = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
                for (int j = 0; j < fullNarration.length; j++) {

                    canvas.drawText(fullNarration[j], lmargin + 10, line, paint);
                    line = line + 10;
                }

            } else {
                canvas.drawText(MasterCur.getString(5), lmargin + 10, line, paint);
                line = line + 10;
            }

            if (MasterCur.getString(10).trim().length() > 0) {

                String tinno ="TRN :";
                if(Utils.getApplicationFeatures().gstTax == 1){
                    tinno = "GSTIN :";
                }
                tinno = tinno + MasterCur.getString(10);
                canvas.drawText(tinno, lmargin + 10, line, paint);
                line = line + 10;
            }

            // State comes last and does not advance line, so it closes the block.
            if (MasterCur.getString(11).trim().length() > 0) {
                canvas.drawText("State : " + MasterCur.getString(11), lmargin + 10, line, paint);
            }
        }
    }
    /**
     * 1-based number of the page being drawn, set by drawPage before the header prints it.
     */
    int PageNo=0;
    /**
     * Draws the amount in words at pos + 10 and, unless gstTax is 1000, the HSN tax table under
     * it, leaving baseLine at the block's end. The table adds 10 + 20 + 22 + 12 per row + 12 + 10
     * = 74 + 12 per row, matching HSNSUMMARYSIZE. Since callers start it at
     * MARGIN_TOP_LAST_TOTAL_FIELD + 2, which was lifted by that same height, it ends at 695 for
     * any row count, just above the footer text at 705.
     */
    private void createHSNArea(int rowcount ,int pos,double TotalAmt) {

        baseLine = pos + 10;
        leftMargin = MARGIN_LEFT;

        System.out.println("#### : HSN : STRAT :"+baseLine);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        // The grand total passed in is spelled out by EnglishNumberToWords after the main currency
        // name from dbUtils.
        String Words = dbUtils.getMainCurrency()+" "+ EnglishNumberToWords.convert(TotalAmt);
        canvas.drawText(Words, leftMargin + 10, baseLine+10, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);


        baseLine = baseLine + 20;

        // With gstTax 1000 the whole table is skipped and baseLine ends 30 below pos, after the
        // words line.
        if (Utils.getApplicationFeatures().gstTax != 1000) {


            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
            canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
            canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);

            // Repositioned so column 11, the buyer's state, can be compared with the company state
            // from dbUtils.
            MasterCur.moveToFirst();

            // Under gstTax 1, a buyer state equal to the company state gives separate central and
            // state tax columns. Any other case, an empty state included, gives one integrated tax column.
            if(permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {

                canvas.drawText("Central Tax", leftMargin + 205, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 180, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 230, baseLine + 20, paint);

                canvas.drawText("State Tax", leftMargin + 310, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 295, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
            }else{
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("Integrated Tax", 320, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 230, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }

            canvas.drawText("Total", leftMargin + 450, baseLine + 10, paint);
            canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 20, paint);

            // Holds the table's top Y, not an X margin; the vertical rules drawn after the totals
            // row run up to it.
            int lmargin = baseLine;

            // Short rules under the two tax group headings, separating "Central Tax" and "State
            // Tax" from their Rate/Amount sub-headings; they are drawn in both layouts.
            canvas.drawLine(205, lmargin+12, 320, lmargin+12, paint);
            canvas.drawLine(320, lmargin+12, 435, lmargin+12, paint);

            paint.setFakeBoldText(false);
            baseLine = baseLine + 22;

            System.out.println("#### : HSN : HEAD END :"+baseLine);
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);


            // Totals for the last row: amtfs adds taxable values as stored, ctaxfs and staxfs add
            // rounded central and state amounts, and taxfs adds each row's rounded tax, so the
            // total tax is the sum of the printed row amounts rather than a rounding of the raw
            // sum.
            double amtfs = 0;
            double ctaxfs = 0;
            double staxfs = 0;
            double taxfs = 0;
            for (int i = 0; i < rowcount; i++) {
                HSNSummaryCur.moveToPosition(i);

                paint.setTextAlign(Paint.Align.LEFT);
                amtfs = amtfs +  HSNSummaryCur.getDouble(1);
                ctaxfs = ctaxfs +  dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                staxfs = staxfs +  dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD);

                canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + 10, paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                // Taxable value right-aligned at 203, just left of the rule at 205.
                canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue( HSNSummaryCur.getDouble(1),currencyNOD)), 203, baseLine + 10, paint);

                // The split row layout requires gstTax 1 and the state match, as the headings above.
                if (permissions.gstTax == 1 ) {

                    if(MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {

                        canvas.drawText(HSNSummaryCur.getString(2) + "%", 248, baseLine + 10, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)), 318, baseLine + 10, paint);
                        canvas.drawText(HSNSummaryCur.getString(3) + "%", 363, baseLine + 10, paint);

                        canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD)), 433, baseLine + 10, paint);

                        // A row's total tax is its two rounded parts added, so it equals the two
                        // amounts printed beside it.
                        taxfs = taxfs + (dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD));
                        canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue((HSNSummaryCur.getDouble(4)),currencyNOD) +dbUtils.roundValue((HSNSummaryCur.getDouble(5)),currencyNOD)), MARGIN_RIGHT-3, baseLine + 10, paint);

                    }else{

                        // Integrated layout: column 6 is the tax amount, shown in both the amount
                        // and total columns, and column 7 the rate, printed as a Java double with
                        // "%" appended, so 18 shows as "18.0%".
                        taxfs = taxfs + dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD);
                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 10, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), 433, baseLine + 12, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), MARGIN_RIGHT-3, baseLine + 12, paint);

                    }

                } else {
                    taxfs = taxfs+  dbUtils.roundValue( HSNSummaryCur.getDouble(6),currencyNOD);

                    canvas.drawText( HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, paint);
                    canvas.drawText( String.format("%."+currencyNOD+"f",dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), 433, baseLine + 12, paint);
                    canvas.drawText( String.format("%."+currencyNOD+"f",dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), MARGIN_RIGHT-3, baseLine + 12, paint);

                }


                // Each row is 12 units tall and is closed by a full-width rule.
                baseLine = baseLine + 12;
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);




            }

            // One more 12-unit row for the totals; its text sits at baseLine - 3, inside the row
            // just closed.
            baseLine = baseLine + 12;
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            canvas.drawText("Total", 42, baseLine - 3, paint);
            paint.setTextAlign(Paint.Align.RIGHT);


            canvas.drawText(String.format("%."+currencyNOD+"f",amtfs), 203, baseLine - 3 , paint);
            canvas.drawText(String.format("%."+currencyNOD+"f",taxfs), MARGIN_RIGHT-3, baseLine - 3 , paint);
            // The totals row repeats the per-row layout choice: split central and state sums when
            // gstTax is 1 and the states match, else the integrated total in the amount column.
            if (permissions.gstTax == 1) {

                if(MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    canvas.drawText(String.format("%."+currencyNOD+"f",dbUtils.roundValue(ctaxfs,currencyNOD)), 318, baseLine - 3, paint);
                    canvas.drawText(String.format("%."+currencyNOD+"f",dbUtils.roundValue(staxfs,currencyNOD)), 433, baseLine - 3, paint);
                }else{
                    canvas.drawText(String.format("%."+currencyNOD+"f",dbUtils.roundValue(taxfs,currencyNOD)), 433, baseLine - 3, paint);
                }

            } else
                canvas.drawText(String.format("%."+currencyNOD+"f",dbUtils.roundValue(taxfs,currencyNOD)), 433, baseLine - 3, paint);

            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            // Vertical rules run from the table top down to the totals row; in the split layout
            // the rules at 250 and 365 start 15 lower so they stay under the group headings.
            canvas.drawLine(150, baseLine , 150, lmargin, paint);
            canvas.drawLine(205, baseLine, 205, lmargin, paint);
            canvas.drawLine(435, baseLine , 435, lmargin, paint);

            if(permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {

                canvas.drawLine(250, baseLine, 250, lmargin + 15, paint);
                canvas.drawLine(365, baseLine, 365, lmargin + 15, paint);
                canvas.drawLine(320, baseLine , 320, lmargin, paint);
            }else{
                canvas.drawLine(320, baseLine , 320, lmargin+15, paint);
            }


            paint.setTextAlign(Paint.Align.LEFT);

            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            // Spelled from taxfs, the sum of rounded row taxes shown in the totals row.
            String TaxWords = dbUtils.getMainCurrency()+" "+  EnglishNumberToWords.convert(taxfs) ;
            canvas.drawText(TaxWords, leftMargin + 115, baseLine + 10, paint);

            // This last 10 completes the fixed 74 units counted in HSNSUMMARYSIZE.
            baseLine= baseLine + 10;
        }

        // Clears bold and every other flag so text drawn after this block starts plain.
        paint.setFlags(0);
    }


    /**
     * Draws everything above the first item row of the current page: title and page count, outer
     * frame, order number and date, company details on the left, buyer and optional shipping
     * details on the right, then the column headings. It resets baseLine from the top and leaves
     * it at the first item baseline, and sets rectfr, rectto and HEADING_TOP, which
     * drawDataColumn, drawPage and createpageFooter read afterwards.
     */
    private void createPageHeaders() {

        baseLine = MARGIN_TOP_START;
        leftMargin = 296;

        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("Sales Order", leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);

        paint.setTextAlign(Paint.Align.RIGHT);
        // PageNo is set by drawPage before this call; totalpages is the constructor's estimate,
        // not a count of pages that end up holding content.
        canvas.drawText("Page " + PageNo + " of " + totalpages, MARGIN_RIGHT - 3, baseLine + 10, paint);


        // With the title at 32 the frame spans 44 to 800; the chained assignment also moves
        // baseLine to the frame top.
        rectto = baseLine + 768;
        rectfr = baseLine = baseLine + 12;


        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);

        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        // Top-right box for the order number and date: a rule 14 below the frame top and a divider
        // at x 430.
        canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);
        canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", 304, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 440, baseLine + 10, paint);

        // Stored dates in yyyy-MM-dd form are printed as dd/MM/yyyy.
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = simpleDateFormat1.parse(MasterCur.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();
            date = null;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String strDate1 = simpleDateFormat.format(date);


        paint.setTextSize(MIDIUM_SIZE - 1);
        canvas.drawText(strDate1, 470, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        // Remembers the top row (44) so the buyer block on the right is placed relative to it
        // while baseLine walks down the company block on the left.
        int headerTop = baseLine;
        baseLine = baseLine + 12;

        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT + 2;
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        // Company lines are fixed 10 units apart from column 4 to column 10; an empty pin column
        // still takes its line.
        baseLine = baseLine + 10;

        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;

        // The company tax line appears only when gstTax is not 1000 and the company is registered;
        // its presence moves everything below it down by 10.
        if((Utils.getApplicationFeatures().gstTax != 1000) && !dbUtils.isUnregisteredCompany()) {

            String tinno = "TRN :";

            if (Utils.getApplicationFeatures().gstTax == 1) {
                tinno = "GSTIN :";
            }

            tinno = tinno + CompanyCur.getString(12);
            canvas.drawText(tinno, leftMargin, baseLine, paint);
            baseLine = baseLine + 10;
        }

        // The FSSAI line prints only when column 35 has text, but the following 8-unit step is
        // taken either way.
        if(CompanyCur.getString(35).trim().length() > 0) {
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(),leftMargin,baseLine,paint);
        }
        baseLine = baseLine + 8;


        // Buyer details sit on the right, level with the company details
        canvas.drawText("Buyer Address,", 304, headerTop + 28, paint);
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText(MasterCur.getString(4), 310, headerTop + 37, paint);

        // buyerLine is independent of baseLine: the heading row's position comes from the left
        // block plus LINE_MARGIN_WIDTH_CONSIGNEE, not from how far the right column reaches.
        int buyerLine = headerTop + 47;

        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        if (MasterCur.getString(5).length() > 48) {
            String[] fullNarration = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (int j = 0; j < fullNarration.length; j++) {

                canvas.drawText(fullNarration[j], 310, buyerLine, paint);
                buyerLine = buyerLine + 10;
            }

        } else {
            canvas.drawText(MasterCur.getString(5), 310, buyerLine, paint);
            buyerLine = buyerLine + 10;
        }

        if(MasterCur.getString(10).trim().length() > 0) {
            String tinno = "TRN :";
            if (Utils.getApplicationFeatures().gstTax == 1) {
                tinno = "GSTIN :";
            }

            tinno = tinno + MasterCur.getString(10);
            canvas.drawText(tinno, 310, buyerLine, paint);
            buyerLine = buyerLine + 10;
        }

        if(MasterCur.getString(11).trim().length() > 0) {

            // The state code is looked up by the trimmed state name through dbUtils.getStateCode.
            canvas.drawText("State : "+ MasterCur.getString(11) + " Code : "+ dbUtils.getStateCode(MasterCur.getString(11).trim()), 310, buyerLine, paint);
            buyerLine = buyerLine + 10;
        }


        // The shipping block sits under a divider across the right half, 10 below the last buyer
        // line.
        if (permissions.CA == 1) {
            canvas.drawLine(300, buyerLine, MARGIN_RIGHT, buyerLine, paint);

            PrintConsigneeDetails(buyerLine + 10, 300);

        }



        // Adds the 50 reserved for shipping details when CA is 1. With the company tax line
        // printed the heading row therefore starts at 154, or at 204 with the shipping block.
        baseLine = baseLine + LINE_MARGIN_WIDTH_CONSIGNEE;

        // Divider between the company and buyer halves, from the frame top at 44 down to the
        // heading row.
        canvas.drawLine(300, 44, 300, baseLine, paint);
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);


        canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, paint);
        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);
        // Headings are centred between a column's left edge and the next edge, e.g. RATE at 429 +
        // (474 - 429) / 2 = 451 with default positions, integer division dropping the half.
        paint.setTextAlign(Paint.Align.CENTER);


        // HSN, and TAX% when MARGIN_TAX is set, use the same test that drawDataColumn and drawPage
        // use, so headings, rules and values appear or disappear together.
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            if (MARGIN_TAX > 0) {
                canvas.drawText(" HSN", MARGIN_HSN + (((MARGIN_TAX-MARGIN_HSN)/2)), baseLine + 10, paint);
                canvas.drawText("TAX%", MARGIN_TAX + (((MARGIN_QTY-MARGIN_TAX)/2)), baseLine + 10, paint);
            }else{
                canvas.drawText(" HSN", MARGIN_HSN + (((MARGIN_QTY-MARGIN_HSN)/2)), baseLine + 10, paint);
            }

        }

        // With free quantity, QUANTITY spans both sub-columns and SHIPPED and BILLED sit 10 lower,
        // under the short rule drawDataColumn draws at fromY + 12.
        if (Utils.getApplicationFeatures().freeQty == 1) {

            canvas.drawText("QUANTITY", MARGIN_QTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE)- MARGIN_QTY)/2), baseLine + 10, paint);
            canvas.drawText("SHIPPED", MARGIN_QTY + (((MARGIN_BILLQTY-MARGIN_QTY)/2)), baseLine + 20, paint);
            canvas.drawText("BILLED", MARGIN_BILLQTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE)-MARGIN_BILLQTY)/2), baseLine + 20, paint);

        } else {

            canvas.drawText("QUANTITY", MARGIN_QTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - MARGIN_QTY)/2), baseLine + 10, paint);
        }

        // The MRP column exists only when MRP printing is on and MARGIN_MRP is positive; the same
        // pair of tests is repeated everywhere that column is placed.
        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
            canvas.drawText("MRP", MARGIN_MRP + ((MARGIN_RATE - MARGIN_MRP)/2), baseLine + 10, paint);
        }

        // A non-positive MARGIN_UNIT removes the unit column, so RATE centres across the rate and
        // unit space and drawPage moves the unit text to a second line.
        if (MARGIN_UNIT > 0) {
            canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_UNIT - MARGIN_RATE)/2), baseLine + 10, paint);
            canvas.drawText("UNIT", MARGIN_UNIT + ((MARGIN_DESC - MARGIN_UNIT)/2), baseLine + 10, paint);
        } else
            canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_DESC - MARGIN_RATE)/2), baseLine + 10, paint);

        canvas.drawText("DISC", MARGIN_DESC + ((MARGIN_AMOUNT - MARGIN_DESC)/2), baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 3, baseLine + 10, paint);


        // Column rules start at this heading-row top so they divide the headings as well as the
        // item rows.
        HEADING_TOP = baseLine;




        // 22 units for the heading row, a rule, then 10 more, so the first item baseline is 186
        // when the heading row starts at 154.
        baseLine = baseLine + 22;

        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        baseLine = baseLine + 10;
    }

    /**
     * Closes the item table between fromY and toY: a vertical rule at each column edge in use,
     * then a full-width rule at toY. The column tests here match those in the headings and the row
     * drawing, so adding or removing a column means changing all three places.
     */
    private void drawDataColumn(int fromY,int toY){

        canvas.drawLine(MARGIN_ITEM_NAME, fromY, MARGIN_ITEM_NAME, toY, paint);


        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawLine(MARGIN_HSN, fromY, MARGIN_HSN, toY, paint);
            if(MARGIN_TAX > 0)
                canvas.drawLine(MARGIN_TAX, fromY, MARGIN_TAX, toY, paint);

        }

        if (Utils.getApplicationFeatures().freeQty == 1) {
            // Under free quantity the BILLED rule starts 12 lower and a horizontal rule at fromY +
            // 12 spans the quantity columns, splitting the QUANTITY heading from SHIPPED and
            // BILLED.
            canvas.drawLine(MARGIN_BILLQTY, (fromY+12), MARGIN_BILLQTY, toY, paint);
            canvas.drawLine(MARGIN_QTY, (fromY+12), ( dbUtils.isMrpInPrint() && MARGIN_MRP > 0  ? MARGIN_MRP : MARGIN_RATE), (fromY+12), paint);
        }

        canvas.drawLine(MARGIN_QTY, fromY, MARGIN_QTY, toY, paint);
        if (MARGIN_UNIT > 0)
            canvas.drawLine(MARGIN_UNIT, fromY, MARGIN_UNIT, toY, paint);

        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0)
            canvas.drawLine(MARGIN_MRP, fromY, MARGIN_MRP, toY, paint);

        canvas.drawLine(MARGIN_RATE, fromY, MARGIN_RATE, toY, paint);
        canvas.drawLine(MARGIN_DESC, fromY, MARGIN_DESC, toY, paint);
        canvas.drawLine(MARGIN_AMOUNT, fromY, MARGIN_AMOUNT, toY, paint);

        canvas.drawLine(MARGIN_LEFT, toY, MARGIN_RIGHT, toY, paint);
    }

    /**
     * Draws the bank details, declaration, signature box and closing note at fixed positions near
     * the bottom, then redraws the outer frame. It sets totalsPrinted first so later pages skip
     * the totals. baseLine moves from 705 to 795, and the box bottoms come from rectto set by
     * createPageHeaders.
     */
    private void createpageFooter() {
        totalsPrinted = true;

        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT;
        baseLine = MARGIN_TOP_FOOTER_START - 10;
        if (CompanyCur.getString(24).trim().equals("Yes")) {
            canvas.drawText("Bank Details" , leftMargin + 10, baseLine, paint);
            paint.setFakeBoldText(true);
            canvas.drawText("Bank Name :" + CompanyCur.getString(25).trim(), leftMargin + 60, baseLine , paint);
            canvas.drawText("Branch Name :" + CompanyCur.getString(26).trim(), leftMargin + 60, baseLine + 10, paint);
            canvas.drawText("Ac No :" + CompanyCur.getString(27).trim(), leftMargin + 60, baseLine + 20, paint);
            canvas.drawText("IFSC Code :" + CompanyCur.getString(28).trim(), leftMargin + 60, baseLine + 30, paint);
            if(CompanyCur.getString(36).trim().length() > 0){
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 50, paint);
                paint.setTextSize(NORMAL_SIZE);
            }
            paint.setFakeBoldText(false);

        }else{
            if(CompanyCur.getString(36).trim().length() > 0){
                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 10, paint);
                paint.setTextSize(NORMAL_SIZE);
                paint.setFakeBoldText(false);
            }
        }


        baseLine = baseLine + 60;

        // Declaration text is fetched for voucher kind "ORDER" and the value in MasterCur column
        // 12.
        String Declaration = dbUtils.getVoucherDeclaration("ORDER", MasterCur.getString(12));


        if (Declaration.length() > 0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine = baseLine + 10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);

            // At most three pieces from Utils.getsplitByNumber with 53 are drawn, 10 units apart;
            // any further pieces are not printed.
            String fullNarration[] = Utils.getsplitByNumber(Declaration.trim(), 53);
            int loop = 0;
            for (int j = 0; j < fullNarration.length; j++) {
                canvas.drawText(fullNarration[j], leftMargin + 10, baseLine + (loop * 10), paint);
                loop = loop + 1;
                if (loop == 3) break;
            }

        } else {
            // Without a declaration baseLine still gains 10, so the signature box top is 755 in
            // both cases.
            baseLine = baseLine + 10;
        }



        paint.setStyle(Paint.Style.STROKE);
        // The box's left edge is 350 when dbUtils reports UPI QR printing for a UPI company and
        // 290 otherwise; it always runs down to the frame bottom.
        if((dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany())) {
            canvas.drawRect(350, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        }else{
            canvas.drawRect(290, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        }
        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, paint);
        paint.setFlags(0);
        // Signatory text sits 3 units above the frame bottom, and the note below it lands at 810,
        // outside the frame.
        canvas.drawText("Authorised Signatory", 550, rectto - 3, paint);


        paint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);


        paint.setTextAlign(Paint.Align.LEFT);


        baseLine += 20;



        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // Redrawn with a bold stroke so the frame stays on top of everything drawn after the
        // header.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);

    }

    /**
     * Draws one page: header, then item rows from the first row (page 1) or from the row after
     * lastPrintItemPosition, stopping before a row would pass 715. On the page where the last item
     * lands, subtotal, ledger rows, grand total, HSN block and footer follow when they fit above
     * the total area; otherwise the columns close at 715 and those go to the next page. Pages must
     * be drawn in increasing order because progress lives in fields.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page, int pageNumber) {
        canvas = page.getCanvas();

        // Set before the header so its "Page n of m" text shows the right number.
        PageNo = pageNumber + 1;

        createPageHeaders();

        leftMargin = MARGIN_LEFT;

        if (PageNo == 1) {
            for (int i = 0; i < DetailCur.getCount(); i++) {

                int rows = 1;//calculate no of rows need for every each items
                //find no of rows caluculating based on item name text width and it MARGIN need to fill it. value assign to rows

                DetailCur.moveToPosition(i);
                String itemName = DetailCur.getString(1);
                paint.getTextBounds(itemName, 0, itemName.length(), bounds);
                // Names wider than the item column count as two rows for the fit check; the paint
                // is still at NORMAL_SIZE from the header here.
                if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME) {
                    rows = 2;
                }


                // A one-line item needs 10 units and a wrapped one 25 below baseLine; if that
                // passes 715 the columns close at that Y and the rest waits for the next page.
                // Example: at baseLine 700 a one-line item fits (710) but a wrapped one does not
                // (725).
                if ((baseLine + (rows == 1 ? 10 : 25)) > MARGIN_TOP_FOOTER_START) {
                    drawDataColumn(HEADING_TOP,baseLine + (rows==1? 10 : 25));
                    break;
                }
                // Recorded before drawing so the next page resumes right after this row.
                lastPrintItemPosition = i;

                //Set Item Serial Number Print
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, baseLine, paint);

                //Set Item Name with wrapping  and multiple line
                int extraLineHeight = 0;
                if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME) {

                    int totalWidth = 10;
                    // space is the name's average character width, e.g. a 220-unit name of 44
                    // characters gives 5.
                    int space = bounds.width() / itemName.length();
                    String[] strArray = itemName.split(" ");
                    for (int j = 0; j < strArray.length; j++) {
                        paint.getTextBounds(strArray[j].trim(), 0, strArray[j].trim().length(), bounds);

                        if ((MARGIN_ITEM_NAME + totalWidth + bounds.width()) <= MARGIN_HSN) {
                            canvas.drawText(strArray[j].trim(), (MARGIN_ITEM_NAME + totalWidth), baseLine + extraLineHeight, paint);
                            totalWidth = totalWidth + bounds.width() + space;
                        } else {
                            extraLineHeight = extraLineHeight + 10;
                            canvas.drawText(strArray[j].trim(), MARGIN_ITEM_NAME + 10, baseLine + extraLineHeight, paint);
                            totalWidth = bounds.width() + space + 10;
                        }


                    }
                } else
                    canvas.drawText(itemName, MARGIN_ITEM_NAME + 10, baseLine, paint);


                //Set Item HSN and Tax Percentage Print
                paint.setTextAlign(Paint.Align.LEFT);
                // HSN code from column 2, plus the tax percent from column 8 centred in the TAX%
                // column when that column exists.
                if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                    if(MARGIN_TAX  >0 ) {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX)/2), baseLine, paint);
                        paint.setTextAlign(Paint.Align.LEFT);
                    }else{
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                    }
                }
                //Set Item Quantity Print
                paint.setTextAlign(Paint.Align.RIGHT);
                // Free quantity: the SHIPPED value, right-aligned at MARGIN_BILLQTY - 2, is column
                // 19 plus column 20 and the BILLED value is column 19, with column 26 as decimal
                // places; e.g. 3 and 1 with 2 decimals print 4.00 and 3.00.
                if (Utils.getApplicationFeatures().freeQty == 1) {

                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",(DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_BILLQTY - 2, baseLine, paint);

                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) -2, baseLine, paint);
                    } else {
                        // Without a unit column each quantity carries the unit text from column
                        // 24, and a second line from columns 21, 22, 25 and 27 follows when column
                        // 25 is non-empty and not "Not Applicable".
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",(DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);

                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                        // Guarantees a second line of at least 10 for the unit line even when the
                        // name fit on one line; a wrapped name already provides it.
                        if(extraLineHeight <=0 )
                            extraLineHeight = extraLineHeight + 10;
                        if(!DetailCur.getString(25).trim().isEmpty()) {
                            if (!DetailCur.getString(25).trim().equals("Not Applicable")) {

                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",(DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + extraLineHeight, paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + extraLineHeight, paint);
                            }
                        }
                    }
                } else {

                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                        if(extraLineHeight <=0 )
                            extraLineHeight = extraLineHeight + 10;
                        if(!DetailCur.getString(25).trim().isEmpty()) {
                            if (!DetailCur.getString(25).trim().equals("Not Applicable")) {

                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE)  - 2, baseLine + extraLineHeight, paint);
                            }
                        }
                    }

                }
                paint.setTextAlign(Paint.Align.RIGHT);


                //Set Item MRP Value
                if( dbUtils.isMrpInPrint() && MARGIN_MRP > 0)
                    canvas.drawText(DetailCur.getDouble(18) <= 0 ? "" :  String.format("%."+currencyNOD+"f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);


                //Set Item Rate Print
                if (MARGIN_UNIT > 0) {
                    // With a unit column the rate goes in RATE and column 5 in UNIT; without one
                    // the rate uses the wider span and "Per" plus column 23 drops to a second
                    // line.
                    canvas.drawText(String.format("%."+currencyNOD+"f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                } else {
                    canvas.drawText(String.format("%."+currencyNOD+"f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                    if(extraLineHeight <=0 )
                        extraLineHeight = extraLineHeight + 10;
                    canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + extraLineHeight , paint);
                }

                //Set Item Discount  Print
                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);

                //Set Item Amount Print
                canvas.drawText(String.format("%."+currencyNOD+"f", DetailCur.getDouble(17)), MARGIN_RIGHT - 3, baseLine, paint);
                baseLine = baseLine + 15 + extraLineHeight ;


            }

            // True once the last item is on this page; only then are totals attempted.
            if ((lastPrintItemPosition+1) == DetailCur.getCount()) {


                // Subtotal, ledger rows, total and the HSN block are drawn only if they fit above
                // the footer and the ledger rows end above the grand-total line. Otherwise the columns are closed at 715 and they go to the next page
                // through the all-items-printed branch.
                if (baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {



                    // With three HSN rows (110 reserved) and two ledger rows the test above needs
                    // baseLine + 20 + 20 + 110 < 683, since MARGIN_TOP_LAST_ITEMFIELD +
                    // HSNSUMMARYSIZE is 683; so baseLine must be below 533.
                    DataSubTotalCur.moveToPosition(0);

                    paint.setTextAlign(Paint.Align.RIGHT);
                    // Subtotal from DataSubTotalCur row 0, one line below the last item.
                    baseLine = baseLine + 10;
                    canvas.drawText("Subtotal", MARGIN_HSN-2, baseLine, paint);
                    canvas.drawText(String.format("%."+currencyNOD+"f",DataSubTotalCur.getDouble(0)), MARGIN_RIGHT-3, baseLine, paint);
                    baseLine = baseLine + 10;
                    paint.setFakeBoldText(true);

                    // Ledger rows print column 0 as the label and column 2 as the amount, bold, 10
                    // apart.
                    for (int p = 0; p < LedgerCur.getCount(); p++) {

                        LedgerCur.moveToPosition(p);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN-2, baseLine, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 3, baseLine, paint);
                        baseLine = baseLine + 10;

                    }




                    paint.setTextSize(TOTAL_SIZE);
                    // The grand total from MasterCur column 2 goes to the fixed
                    // MARGIN_TOP_LAST_TOTAL_FIELD rather than baseLine, so any space between the
                    // ledger rows and it stays blank.
                    canvas.drawText(String.format("%."+currencyNOD+"f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);

                    paint.setTextSize(NORMAL_SIZE);
                    // Short rule across the amount column only, separating the ledger rows from
                    // the grand total.
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD +1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);

                    paint.setFakeBoldText(false);
                    // Columns end one unit below the total line, and the HSN block starts one unit
                    // lower still.
                    drawDataColumn(HEADING_TOP,MARGIN_TOP_LAST_TOTAL_FIELD+1);

                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD+2,MasterCur.getDouble(2));

                    createpageFooter();

                } else {
                    // Totals did not fit: the table closes at the footer line, and the next page,
                    // finding every item printed, draws the totals.
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP,MARGIN_TOP_FOOTER_START);
                }

            }
        } else {
            // Continue with the items after the last one printed on the previous page
            if ( (lastPrintItemPosition + 1) != DetailCur.getCount() ) {

                // Same row drawing as on page 1, starting after the last item already printed; the
                // two copies must be changed together.
                for (int i = (lastPrintItemPosition + 1); i < DetailCur.getCount(); i++) {
                    int rows = 1;//calculate no of rows need for every each items
                    //find no of rows caluculating based on item name text width and it MARGIN need to fill it. value assign to rows


                    DetailCur.moveToPosition(i);
                    String itemName = DetailCur.getString(1);
                    paint.getTextBounds(itemName, 0, itemName.length(), bounds);
                    if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME) {
                        rows = 2;
                    }


                    // Same fit rule as page 1: 10 or 25 units below baseLine must stay within 715.
                    if ((baseLine + (rows == 1 ? 10 : 25)) > MARGIN_TOP_FOOTER_START) {
                        drawDataColumn(HEADING_TOP,baseLine + (rows==1? 10 : 25));
                        break;
                    }
                    lastPrintItemPosition = i;

                    //Set Item Serial Number Print
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, baseLine, paint);

                    //Set Item Name with wrapping  and multiple line
                    int extraLineHeight = 0;
                    if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME) {

                        int totalWidth = 10;
                        int space = bounds.width() / itemName.length();
                        String[] strArray = itemName.split(" ");
                        for (int j = 0; j < strArray.length; j++) {
                            paint.getTextBounds(strArray[j].trim(), 0, strArray[j].trim().length(), bounds);

                            if ((MARGIN_ITEM_NAME + totalWidth + bounds.width()) <= MARGIN_HSN) {
                                canvas.drawText(strArray[j].trim(), (MARGIN_ITEM_NAME + totalWidth), baseLine + extraLineHeight, paint);
                                totalWidth = totalWidth + bounds.width() + space;
                            } else {
                                extraLineHeight = extraLineHeight + 10;
                                canvas.drawText(strArray[j].trim(), MARGIN_ITEM_NAME + 10, baseLine + extraLineHeight, paint);
                                totalWidth = bounds.width() + space + 10;
                            }


                        }
                    } else
                        canvas.drawText(itemName, MARGIN_ITEM_NAME + 10, baseLine, paint);


                    //Set Item HSN and Tax Percentage Print
                    paint.setTextAlign(Paint.Align.LEFT);
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        if(MARGIN_TAX  >0 ) {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                            paint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX)/2), baseLine, paint);
                            paint.setTextAlign(Paint.Align.LEFT);
                        }else{
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        }
                    }

                    //Set Item Quantity Print
                    paint.setTextAlign(Paint.Align.RIGHT);
                    if (Utils.getApplicationFeatures().freeQty == 1) {

                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",(DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_BILLQTY - 2, baseLine, paint);

                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) -2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",(DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);

                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                            if(extraLineHeight <=0 )
                                extraLineHeight = extraLineHeight + 10;
                            if(!DetailCur.getString(25).trim().isEmpty()) {
                                if (!DetailCur.getString(25).trim().equals("Not Applicable")) {

                                    canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",(DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + extraLineHeight, paint);
                                    canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + extraLineHeight, paint);
                                }
                            }
                        }
                    } else {

                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                            if(extraLineHeight <=0 )
                                extraLineHeight = extraLineHeight + 10;
                            if(!DetailCur.getString(25).trim().isEmpty()) {
                                if (!DetailCur.getString(25).trim().equals("Not Applicable")) {

                                    canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + extraLineHeight, paint);
                                }
                            }
                        }

                    }
                    paint.setTextAlign(Paint.Align.RIGHT);


                    //Set Item MRP Value
                    if( dbUtils.isMrpInPrint() && MARGIN_MRP > 0)
                        canvas.drawText(DetailCur.getDouble(18) <= 0 ? "" :  String.format("%."+currencyNOD+"f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);


                    //Set Item Rate Print
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%."+currencyNOD+"f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%."+currencyNOD+"f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                        if(extraLineHeight <=0 )
                            extraLineHeight = extraLineHeight + 10;
                        canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + extraLineHeight, paint);
                    }

                    //Set Item Discount  Print
                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);

                    //Set Item Amount Print
                    canvas.drawText(String.format("%."+currencyNOD+"f", DetailCur.getDouble(17)), MARGIN_RIGHT - 3, baseLine, paint);
                    baseLine = baseLine + 15  + extraLineHeight;


                }


                if ((lastPrintItemPosition+1) == DetailCur.getCount()) {

                    // Same fit test and totals drawing as on page 1.
                    if (baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {



                        DataSubTotalCur.moveToPosition(0);

                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine = baseLine + 10;
                        canvas.drawText("Subtotal", MARGIN_HSN-2, baseLine, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f",DataSubTotalCur.getDouble(0)), MARGIN_RIGHT-3, baseLine, paint);
                        baseLine = baseLine + 10;
                        paint.setFakeBoldText(true);

                        for (int p = 0; p < LedgerCur.getCount(); p++) {

                            LedgerCur.moveToPosition(p);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN-2, baseLine, paint);
                            canvas.drawText(String.format("%."+currencyNOD+"f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 3, baseLine, paint);
                            baseLine = baseLine + 10;

                        }




                        paint.setTextSize(TOTAL_SIZE);
                        canvas.drawText(String.format("%."+currencyNOD+"f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);

                        paint.setTextSize(NORMAL_SIZE);
                        canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD +1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);

                        paint.setFakeBoldText(false);
                        drawDataColumn(HEADING_TOP,MARGIN_TOP_LAST_TOTAL_FIELD+1);


                        createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD+2,MasterCur.getDouble(2));

                        createpageFooter();

                    } else {
                        baseLine = MARGIN_TOP_FOOTER_START;
                        drawDataColumn(HEADING_TOP,MARGIN_TOP_FOOTER_START);
                    }

                }
            } else {
                // All items are already printed: print the subtotal, ledger lines, totals, HSN summary and footer
                if (!totalsPrinted && baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {


                    // Here the subtotal sits directly at baseLine below the header, bold from the
                    // start. If this test fails nothing more is drawn on the page, and
                    // totalsPrinted stops any later page from drawing the totals again.
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN-2, baseLine, paint);
                    canvas.drawText(String.format("%."+currencyNOD+"f",DataSubTotalCur.getDouble(0)), MARGIN_RIGHT-3, baseLine, paint);
                    baseLine = baseLine + 10;

                    for (int p = 0; p < LedgerCur.getCount(); p++) {

                        LedgerCur.moveToPosition(p);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN-2, baseLine, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 3, baseLine, paint);
                        baseLine = baseLine + 10;

                    }




                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%."+currencyNOD+"f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);

                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD +1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);

                    paint.setFakeBoldText(false);
                    drawDataColumn(HEADING_TOP,MARGIN_TOP_LAST_TOTAL_FIELD+1);

                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD+2,MasterCur.getDouble(2));

                    createpageFooter();

                }

            }

        }



        if (pageNumber % 2 == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }

        page.getInfo();

    }

    /**
     * Builds a 98 by 98 QR bitmap from the pdf_upi_narration string resource, filled with the
     * company payment info, company phone, an empty string, the formatted grand total and the
     * upper-cased currency code. Returns null when encoding throws.
     */
    private Bitmap getQrCode() {
        Bitmap bitmap = null;
        String narration = context.getString(R.string.pdf_upi_narration,  dbUtils.getCompanyPaymentInfo(),dbUtils.getCompanyPhone(), "",String.format("%."+currencyNOD+"f", MasterCur.getDouble(2)), dbUtils.getCompanyCurrencyCode().toUpperCase());
        try {
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.encodeBitmap(narration, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception ex) {

        }

        return bitmap;
    }

    /**
     * Loads page size and every column edge from the first active RegularPrintFormatDetails row
     * whose ServerId is dbUtils.getA4Format(); with no such row the defaults stay. A stored Tax of
     * 0 leaves the TAX% column off. getColumnIndexOrThrow throws IllegalArgumentException for a
     * missing column, and nothing here catches it.
     */
    private void updateColumnFieldsAlignment() {
        SQLiteDatabase db = MRApplication.db;
        Cursor cur2 = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'", new String[]{String.valueOf(dbUtils.getA4Format( ))});

        if (cur2 != null) {
            if (cur2.getCount() > 0) {
                cur2.moveToPosition(0);
                pageHeight = cur2.getInt(cur2.getColumnIndexOrThrow("PaperHeight"));
                pageWidth = cur2.getInt(cur2.getColumnIndexOrThrow("PaperWidth"));
                //Width Fields
                MARGIN_LEFT = cur2.getInt(cur2.getColumnIndexOrThrow("LeftMargin"));
                MARGIN_SL = cur2.getInt(cur2.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME = cur2.getInt(cur2.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN = cur2.getInt(cur2.getColumnIndexOrThrow("HSN"));
                MARGIN_TAX = cur2.getInt(cur2.getColumnIndexOrThrow("Tax"));
                MARGIN_QTY = cur2.getInt(cur2.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY = cur2.getInt(cur2.getColumnIndexOrThrow("BilledQty"));
                MARGIN_MRP = cur2.getInt(cur2.getColumnIndexOrThrow("MRP"));
                MARGIN_RATE = cur2.getInt(cur2.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT = cur2.getInt(cur2.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC = cur2.getInt(cur2.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT = cur2.getInt(cur2.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT = cur2.getInt(cur2.getColumnIndexOrThrow("RightMargin"));
                // This value feeds only the page-count estimate and the consignee shift, not where
                // rows are drawn.
                MARGIN_TOP_ITEM_START = cur2.getInt(cur2.getColumnIndexOrThrow("ItemTopStarting"));

            }
            cur2.close();
        }
    }

    /**
     * Draws totalpages pages into a new PdfDocument and saves it as fileName in a share folder
     * under the Documents directory. The folder is created if needed, passed to Utils.deleteFiles,
     * then created again if it no longer exists. Any failure is logged with Log.e; in every case
     * the document and ConsigneeCur are closed, while the other cursors are not closed here.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf() {

        // create a new document
        myPdfDocument = new PdfDocument();


        try {
            File file1 = null;
            // From API 30 the folder comes from getExternalStoragePublicDirectory; earlier
            // versions build a Documents path under the external storage root.
            if (Build.VERSION.SDK_INT >= 30) {
                file1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            } else {
                file1 = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            }

            if (!file1.exists()) {
                file1.mkdirs();
            }

            Utils.deleteFiles(file1);

            if (!file1.exists()) {
                file1.mkdirs();
            }

            File file = new File(file1, fileName);
            try (FileOutputStream stream = new FileOutputStream(file)) {

            // Each page uses the stored size and 0-based number i; drawPage turns i into PageNo i
            // + 1.
            for (int i = 0; i < totalpages; i++) {
                PdfDocument.PageInfo pageInfo = null;

                //custom sized pdf document
                pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page page = myPdfDocument.startPage(pageInfo);

                drawPage(page, i);

                myPdfDocument.finishPage(page);

            }


            // The document is written to the stream only after every page has been finished.
            myPdfDocument.writeTo(stream);
            stream.close();
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                file.delete();
                // Rethrown so the outer handler logs it after the partial file is removed.
                throw e;
            }

        } catch (Exception e) {
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            // close the document
            myPdfDocument.close();
            if (ConsigneeCur != null) {
                ConsigneeCur.close();
            }
        }
    }

}
