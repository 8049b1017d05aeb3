/*
 * Renders a sales order into PDF pages for the Android print framework, drawing each line, label
 * and amount by hand onto the page Canvas. The constructor takes the order's cursors, loads column
 * positions from the stored print format, shifts them for feature flags and estimates totalpages
 * from row heights. onLayout reports that count, and onWrite draws pages 0 to totalpages-1 in
 * order through drawPage. drawPage draws the header, then detail rows from where the previous page
 * stopped, and once the last row is placed and room remains, the subtotal, ledger lines, grand
 * total, tax summary and footer. Pages share the canvas, paint, baseLine cursor,
 * lastPrintItemPosition and totalsPrinted, so they must be drawn in sequence starting from page 0.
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

/**
 * Print adapter whose layout step reports a page count fixed at construction and whose write step
 * paints pages into a PdfDocument. The cursors handed in must stay open until printing ends,
 * because every draw call reads from them directly by column index.
 */
public class PrintSalesOrderFormat5 extends PrintDocumentAdapter {

    /**
     * Canvas of the page being drawn. drawPage sets it before calling the header, row, tax or
     * footer helpers, and all of them draw onto it.
     */
    private Canvas canvas;
    private final Typeface typeface;
    /**
     * One Paint shared by all helpers. Each helper changes text size, alignment, style, bold and
     * flags as it goes and restores only some of them, so a helper's output depends on the
     * settings left by the call before it.
     */
    private final Paint paint;
    /**
     * Scratch rectangle for getTextBounds. Each measurement overwrites it, so after the word-wrap
     * loop in drawPage it holds the size of the last word.
     */
    private final Rect bounds;
    int leftMargin;
    /**
     * Vertical text cursor in points, measured down from the page top. createPageHeaders sets it
     * to the first row position, rows advance it, and createHSNArea and createpageFooter reset it
     * to fixed positions.
     */
    int baseLine;
    /**
     * Top and bottom of the outer frame. createPageHeaders sets them, and createpageFooter reuses
     * them to size the signature box and redraw the frame.
     */
    int rectfr;
    int rectto;
    /**
     * Default x positions of the column dividers in points, used when no active stored format row
     * is found. updateColumnFieldsAlignment may replace each of them, and the constructor then
     * shifts some of them for the free-quantity setting.
     */
    private int MARGIN_LEFT = 30;
    private int MARGIN_SL = 30;
    private int MARGIN_ITEM_NAME = 50;
    private int MARGIN_HSN = 260;
    /**
     * Extra quantity columns. 0 means hidden, and they are drawn only when both are positive.
     */
    private int MARGIN_XQTY=0;
    private int MARGIN_XCOUNT=0;
    private int MARGIN_QTY = 300;
    private int MARGIN_BILLQTY = 342;
    private int MARGIN_RATE = 429;
    private int MARGIN_UNIT = 474;
    private int MARGIN_DESC = 500;
    private int MARGIN_AMOUNT = 522;
    private int MARGIN_RIGHT = 565;
    /**
     * Tax rate column position. 0 means there is no separate tax column, and the HSN heading is
     * then centred across the space up to the quantity column.
     */
    private int MARGIN_TAX=0;
    /**
     * Extra header height in points for the shipping address block: 50 when the CA permission is
     * set, 0 otherwise.
     */
    private int LINE_MARGIN_WIDTH_CONSIGNEE=0;
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800;
    /**
     * Default first item row y, lowered by 50 when the CA permission is set. drawPage places rows
     * from the baseLine that createPageHeaders leaves instead, so this value only feeds the page
     * estimate.
     */
    private int MARGIN_TOP_ITEM_START = 178;
    /**
     * No row may extend below this y. It is also the bottom of the grid when the totals are
     * deferred to a later page.
     */
    private final int MARGIN_TOP_FOOTER_START = 715;
    /**
     * Limit for the subtotal and ledger lines and the y of the rule above the grand total. The
     * constructor raises it by the height of the tax summary.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683;
    /**
     * Fixed y of the grand total. The tax summary starts 2 points below it.
     */
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;
    private final String qrNarration = "";
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    /**
     * Height reserved for the tax summary and the amount-in-words block, set in the constructor. A
     * trailing totals-only page also needs this much room.
     */
    private int HSNSUMMARYSIZE=0;
    /**
     * y of the column heading row. drawDataColumn starts every divider here.
     */
    private int HEADING_TOP=0;

    /**
     * Page size in points. 595 by 842 is A4 at 72 points per inch, and a stored format row may
     * replace both values.
     */
    private int pageHeight;
    private int pageWidth;
    /**
     * Page count estimated once in the constructor. onLayout reports it and onWrite loops over it,
     * so a later change in paper size does not alter it.
     */
    public int totalpages = 0;
    public PdfDocument myPdfDocument;
    /**
     * Index of the last detail row drawn so far. Page 1 sets it starting from row 0, and each
     * later page resumes after it, which carries the row position across drawPage calls.
     */
    private int lastPrintItemPosition = 0;
    // Set once the totals block has been drawn in the current run of pages.
    private boolean totalsPrinted = false;

    /**
     * Decimal places for money, used to build format patterns such as "%.2f" when it is 2. The
     * constructor replaces it with the value from dbUtils.
     */
    private int currencyNOD = 2;
    private final Context context;
    /**
     * Cursors supplied by the caller and read by column index. onFinish closes only ConsigneeCur
     * and leaves the others to the caller.
     */
    private final Cursor CompanyCur;
    private final Cursor MasterCur;
    private final Cursor DetailCur;
    private final Cursor LedgerCur;
    private final Cursor FootCur;
    private final Cursor HSNSummaryCur;
    private final Cursor DataSubTotalCur;
    private Cursor ConsigneeCur;


    private final ApplicationPermissions permissions;
    /**
     * Page number shown in the header, one more than the zero-based index passed to drawPage.
     */
    int PageNo = 0;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;

    /**
     * Reads the format, applies the column shifts, builds the paint and estimates totalpages
     * before any layout call, since onLayout only reports the value computed here. DetailCur,
     * LedgerCur and HSNSummaryCur must already hold their rows, because their counts decide the
     * page count.
     */
    public PrintSalesOrderFormat5(Context context, Cursor CompanyCur, Cursor MasterCur, Cursor DetailCur,
                                   Cursor LedgerCur, Cursor FootCur, Cursor HSNSummaryCur,
                                   Cursor DataSubTotalCur, Cursor ConsigneeCur) {

        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailCur = DetailCur;
        this.LedgerCur = LedgerCur;
        this.FootCur = FootCur;
        this.HSNSummaryCur = HSNSummaryCur;
        this.DataSubTotalCur = DataSubTotalCur;
        this.ConsigneeCur = ConsigneeCur;

        // Feature flags, database handles and currency decimals are read once. The page size set
        // here is only a fallback until the stored format is loaded.
        permissions = Utils.getApplicationFeatures();
        PageNo = 0;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        currencyNOD = dbUtils.getCurrencyDecimals();
        pageHeight = 842;
        pageWidth = 595;


        // Loads the stored positions first, so the CA and free-quantity adjustments below apply on
        // top of them instead of being overwritten.
        updateColumnFieldsAlignment();

        // The Arial font from the app's assets is used for all text.
        typeface = Typeface.createFromAsset(context.getAssets(),"fonts/arial.ttf");


        // The paint starts as black 0.5-point strokes. createPageHeaders switches it to fill style
        // for text.
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) 0.5);
        paint.setTypeface(typeface);
        bounds = new Rect();

        // With a shipping address, the header grows by 50 points and the estimated item area
        // starts 50 lower, so each page is estimated to hold 50 fewer points of rows.
        if(permissions.CA==1)
        {
            LINE_MARGIN_WIDTH_CONSIGNEE=50;
            MARGIN_TOP_ITEM_START+=50;
        }

        // Without free quantity, the billed column is dropped and the columns to its left move
        // right by its width. With the defaults, diff is 429 - 342 = 87, so HSN moves from 260 to
        // 347 and quantity from 300 to 387, widening the item name column from 210 to 297 points.
        // The rate column stays at 429.
        if(permissions.freeQty==0)
        {
            int diff=MARGIN_RATE-MARGIN_BILLQTY;

            MARGIN_HSN+=diff;
            // Hidden columns stay at 0, so the positive test in the drawing code still hides them.
            if(MARGIN_XQTY!=0)
                MARGIN_XQTY+=diff;
            if(MARGIN_XCOUNT!=0)
                MARGIN_XCOUNT+=diff;
            MARGIN_QTY+=diff;

            if(MARGIN_TAX!=0)
                MARGIN_TAX+=diff;


        }
        // Counts rows by whether the name fits on one line at 8 points. Each row lands in exactly
        // one of the two counters.
        int tnarrationnobarcodeline=0;
        int twrappingline=0;

        if (DetailCur.getCount() > 0) {
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String name = DetailCur.getString(1);
                paint.setTextSize(8);
                paint.getTextBounds(name, 0, name.length(), bounds);
                // This estimate allows 20 points of padding against the name column width, while
                // drawPage allows 10.
                if(bounds.width()+20>MARGIN_HSN-MARGIN_ITEM_NAME)
                    twrappingline+=1;
                else
                    tnarrationnobarcodeline+=1;
            }
        }

        // Each row counts 15 points, plus 10 more whichever counter it fell in, then 20 and 87
        // fixed points and 10 per ledger line. Ten rows with two ledger lines give 150 + 100 + 20
        // + 87 + 20 = 377.
        int ttotalheightproductarea = ((DetailCur.getCount()*15)+(tnarrationnobarcodeline*10)+(twrappingline*10))+20+87+(LedgerCur.getCount()*10);

        if(permissions.gstTax!=1000) {

            // 12 points per HSN group plus 74 for the amount-in-words lines, table heading, total
            // row and tax in words. Three groups give 36 + 62 + 12 = 110.
            HSNSUMMARYSIZE = (HSNSummaryCur.getCount() * 12) + 62 + 12;

           int totalheightwithhsnsummary=(ttotalheightproductarea+HSNSUMMARYSIZE);
            // Moves both limits up by 74 plus 12 per group. Three groups take the item limit from
            // 683 to 573 and the total line from 693 to 583, so the summary fits between the total
            // and the footer at 715.
            MARGIN_TOP_LAST_TOTAL_FIELD=MARGIN_TOP_LAST_TOTAL_FIELD-74-(HSNSummaryCur.getCount()*12);
            MARGIN_TOP_LAST_ITEMFIELD=MARGIN_TOP_LAST_ITEMFIELD-74-(HSNSummaryCur.getCount()*12);
            // Height is divided by the item area, which ends at the footer start: 715 - 178 = 537
            // by default. Example: 377 + 110 = 487 gives ceil(0.91) = 1 page.
            totalpages=(int) Math.ceil((double) totalheightwithhsnsummary/(MARGIN_TOP_FOOTER_START-MARGIN_TOP_ITEM_START));
        }else {
            // With gstTax 1000, createHSNArea stops after the amount in words. Even so, 74 points
            // are reserved here and both limits move up by 74, to 609 and 619.
            HSNSUMMARYSIZE = 74;
            int totalheightwithhsnsummary=(ttotalheightproductarea+HSNSUMMARYSIZE);
            MARGIN_TOP_LAST_TOTAL_FIELD=MARGIN_TOP_LAST_TOTAL_FIELD-74;
            MARGIN_TOP_LAST_ITEMFIELD=MARGIN_TOP_LAST_ITEMFIELD-74;
            totalpages=(int) Math.ceil((double) totalheightwithhsnsummary/(MARGIN_TOP_FOOTER_START-MARGIN_TOP_ITEM_START));
        }
        // Passes the estimated page count to Utils.showToast.
        Utils.showToast("Pages " + totalpages, 1);

    }


    /**
     * Draws the shipping address at the given position. It prints the consignee row when
     * ConsigneeCur has one, otherwise the buyer's name, address, tax number and state from
     * MasterCur. Both parameters shadow the fields of the same names, so the y advances here stay
     * local and the caller's baseLine is untouched.
     */
    private void PrintConsigneeDetails(int MARGIN_TOP_START,int MARGIN_LEFT) {

        canvas.drawText("Shipping Address,", MARGIN_LEFT + 4, MARGIN_TOP_START, paint);
        MARGIN_TOP_START += 12;

        // Only the first consignee row is printed. A null or empty cursor falls back to MasterCur,
        // which createPageHeaders has already moved to its first row.
        if(ConsigneeCur!=null && ConsigneeCur.getCount()>0) {
            ConsigneeCur.moveToPosition(0);

            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(ConsigneeCur.getString(0), MARGIN_LEFT + 10, MARGIN_TOP_START, paint);
            MARGIN_TOP_START += 10;

            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // Columns 1 to 3 are address lines. Each non-empty one is split by
            // Utils.getsplitByNumber with 45, and every piece gets its own 10-point line.
            if (!ConsigneeCur.getString(1).isEmpty()) {
                String[] printarr = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
                for (int k = 0; k < printarr.length; k++) {
                    canvas.drawText(printarr[k], MARGIN_LEFT + 10, MARGIN_TOP_START, paint);
                    MARGIN_TOP_START += 10;
                }
            }
            if (!ConsigneeCur.getString(2).isEmpty()) {
                String[] printarr = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);
                for (int k = 0; k < printarr.length; k++) {
                    canvas.drawText(printarr[k], MARGIN_LEFT + 10, MARGIN_TOP_START, paint);
                    MARGIN_TOP_START += 10;
                }
            }
            if (!ConsigneeCur.getString(3).isEmpty()) {
                String[] printarr = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);
                for (int k = 0; k < printarr.length; k++) {
                    canvas.drawText(printarr[k], MARGIN_LEFT + 10, MARGIN_TOP_START, paint);
                    MARGIN_TOP_START += 10;
                }
            }


            // The tax number label follows gstTax: 1 gives the GSTIN label, any other value the
            // TRN label.
            if (!ConsigneeCur.getString(10).trim().isEmpty()) {
                canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + ConsigneeCur.getString(10), MARGIN_LEFT + 10, MARGIN_TOP_START, paint);
                MARGIN_TOP_START += 10;
            }

            // City, country, state and PIN are joined on one line. For example, "Town", "India",
            // "Kerala" and a PIN print as "Town,India,Kerala-PIN". If only the PIN is set, it prints as "PIN :"
            // followed by the number.
            String PlacePin = "";

            // A value made only of spaces passes the isEmpty test but adds nothing after trim, so
            // the next part still starts without a leading comma.
            if (!ConsigneeCur.getString(4).isEmpty()) {
                PlacePin += ConsigneeCur.getString(4).trim();
            }
            if (!ConsigneeCur.getString(5).isEmpty()) {

                PlacePin += PlacePin.trim().isEmpty() ? ConsigneeCur.getString(5).trim() : "," + ConsigneeCur.getString(5).trim();
            }
            if (!ConsigneeCur.getString(6).isEmpty()) {
                PlacePin += PlacePin.trim().isEmpty() ? ConsigneeCur.getString(6).trim() : "," + ConsigneeCur.getString(6).trim();
            }
            if (!ConsigneeCur.getString(7).isEmpty()) {
                PlacePin += PlacePin.trim().isEmpty() ? ("PIN :" + ConsigneeCur.getString(7).trim()) : ("-" + ConsigneeCur.getString(7).trim());
            }
            if (!PlacePin.isEmpty()) {
                canvas.drawText(PlacePin, MARGIN_LEFT + 10, MARGIN_TOP_START, paint);
            }
        }else
        {
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(MasterCur.getString(4),MARGIN_LEFT+10,MARGIN_TOP_START,paint);
            MARGIN_TOP_START+=10;

            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // Addresses longer than 48 characters are split with 45 as the piece argument. Shorter
            // ones print whole on one line.
            if(MasterCur.getString(5).length()>48){

                String[] printarr = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
                for (int k = 0; k < printarr.length; k++) {
                    canvas.drawText(printarr[k], MARGIN_LEFT + 10, MARGIN_TOP_START, paint);
                    MARGIN_TOP_START += 10;
                }

            }
            else{
                canvas.drawText(MasterCur.getString(5),MARGIN_LEFT+10,MARGIN_TOP_START,paint);
                MARGIN_TOP_START += 10;
            }
            if(MasterCur.getString(10).trim().length()>0){
                canvas.drawText((Utils.getApplicationFeatures().gstTax==1?"GSTIN :":"TRN :")+MasterCur.getString(10),MARGIN_LEFT+10,MARGIN_TOP_START,paint);
                MARGIN_TOP_START += 10;
            }
            // The state line ends the block, so y is not advanced after it.
            if(MasterCur.getString(11).trim().length()>0){
                canvas.drawText("State : "+MasterCur.getString(11),MARGIN_LEFT+10,MARGIN_TOP_START,paint);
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

        // Determine number of pages
        int printItemCount = 1;
        int pageCount = (int) Math.ceil(printItemCount / itemsPerPage);

        return pageCount;
    }


    /**
     * Draws the amount in words and then, unless gstTax is 1000, a tax summary with one row per
     * HSN group, a total row, the column dividers and the tax amount in words. HSNGroupCount is
     * the number of HSNSummaryCur rows to read, footerStart the y to start from, and BillTotal the
     * amount to spell out. When the table is drawn, baseLine ends 10 below its closing rule.
     */
    private void createHSNArea(int HSNGroupCount, int footerStart, double BillTotal) {

        // With the total at 583, footerStart is 585, the two words lines sit at 595 and 605, and
        // the table's top rule is at 615.
        baseLine = footerStart+10;
        leftMargin = MARGIN_LEFT;
        System.out.println("#### : HSN : STRAT :"+baseLine);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin+10, baseLine, paint);
        paint.setFakeBoldText(true);
        // The bill total is spelled out by EnglishNumberToWords.convert, after the main currency
        // name from dbUtils.
        canvas.drawText(dbUtils.getMainCurrency()+" "+ EnglishNumberToWords.convert(BillTotal), leftMargin+10, baseLine+10, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine +=20;


        // No tax table is drawn for gstTax 1000. setFlags(0) clears every paint flag, fake bold
        // included, before returning.
        if(Utils.getApplicationFeatures().gstTax==1000) {
            paint.setFlags(0);
            return;
        }

        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);


        canvas.drawText("HSN/SAC", leftMargin + 30, baseLine+10, paint);
        canvas.drawText("Taxable", leftMargin + 120, baseLine+10, paint);
        canvas.drawText("Value", leftMargin + 125, baseLine+20, paint);
        MasterCur.moveToFirst();
        // Split columns are used only when gstTax is 1 and the buyer state in MasterCur column 11
        // matches the company state from dbUtils. Every other case gets a single integrated tax
        // column. The same test repeats for each row, for the totals and for the dividers, so all
        // parts of the table agree.
        if(permissions.gstTax==1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
            canvas.drawText("Central Tax", leftMargin + 205, baseLine+10, paint);
            canvas.drawText("Rate", leftMargin + 180, baseLine+20, paint);
            canvas.drawText("Amount", leftMargin + 230, baseLine+20, paint);
            canvas.drawText("State Tax", leftMargin + 310, baseLine+10, paint);
            canvas.drawText("Rate", leftMargin + 295, baseLine+20, paint);
            canvas.drawText("Amount", leftMargin + 340, baseLine+20, paint);
        }
        else{
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("Integrated Tax", 320, baseLine+10, paint);
            canvas.drawText("Rate", leftMargin + 230, baseLine+20, paint);
            canvas.drawText("Amount", leftMargin + 340, baseLine+20, paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }
        canvas.drawText("Total", leftMargin + 450, baseLine+10, paint);
        canvas.drawText("Tax Amount", leftMargin + 440, baseLine+20, paint);
        // closeend is the table top, where the full-height dividers start. closeend1 lies 15
        // points lower, below the rule under the group headings, and the dividers between rate and
        // amount start there.
        int closeend = baseLine;
        int closeend1 = baseLine + 15;
        // Rules under the two group headings, spanning 205 to 320 and 320 to 435.
        canvas.drawLine(205, baseLine + 12, 320, baseLine + 12, paint);
        canvas.drawLine(320, baseLine + 12, 435, baseLine + 12, paint);
        paint.setFakeBoldText(false);
        baseLine +=22;

        System.out.println("#### : HSN : HEAD END :"+baseLine);

        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        // Running totals. amt1 sums the unrounded taxable values, amt2 and amt3 sum the central
        // and state tax after rounding each row, and amt4 sums the total tax per row: central plus
        // state, or the integrated amount from column 6.
        double amt1 = 0, amt2 = 0, amt3 = 0,amt4=0;
        for (int i = 0; i < HSNGroupCount; i++) {
            HSNSummaryCur.moveToPosition(i);
            paint.setTextAlign(Paint.Align.LEFT);
            amt1 += HSNSummaryCur.getDouble(1);
            amt2 += dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD);
            amt3 += dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD);

            // The HSN code is left-aligned at x 42. The numbers that follow are right-aligned just
            // left of each divider; for example, the taxable value sits at 203 against the divider
            // at 205.
            canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine+10, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1),currencyNOD)), 203, baseLine+10, paint);
            if(permissions.gstTax==1) {
                if(MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    // Columns 2 and 3 hold the central and state rates as text, and columns 4 and
                    // 5 hold their amounts.
                    canvas.drawText(HSNSummaryCur.getString(2) + "%", 248, baseLine+10, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)), 318, baseLine+10, paint);
                    canvas.drawText(HSNSummaryCur.getString(3) + "%", 363, baseLine+10, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD)), 433, baseLine+10, paint);
                    amt4 += dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD) ;
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD)), MARGIN_RIGHT - 3, baseLine+10, paint);
                }else{
                    amt4+=dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD);
                    // The integrated rate from column 7 is printed through Double concatenation,
                    // so a rate of 18 shows as "18.0%".
                    canvas.drawText(HSNSummaryCur.getDouble(7)+"%", 318, baseLine+10, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), 433, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), MARGIN_RIGHT - 3, baseLine + 12, paint);
                }
            }else{
                amt4+=dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD);
                canvas.drawText(HSNSummaryCur.getDouble(7)+"%", 318, baseLine + 12, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), 433, baseLine + 12, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), MARGIN_RIGHT - 3, baseLine + 12, paint);
            }

            // Each group row is 12 points tall and is closed by a full-width rule.
            baseLine += 12;
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        }
        // Adds one more 12-point band for the total row, whose text sits 3 points above this
        // closing rule.
        baseLine += 12;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setFlags(0);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("Total", 42, baseLine - 3, paint);
        paint.setTextAlign(Paint.Align.RIGHT);

        canvas.drawText(String.format("%." + currencyNOD + "f", amt1), 203, baseLine - 3, paint);
        canvas.drawText(String.format("%." + currencyNOD + "f", amt4), MARGIN_RIGHT - 3, baseLine - 3, paint);
        if(permissions.gstTax==1) {
            if(MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                // Split totals are rounded again before printing. The integrated total shows amt4
                // at 433 as well as in the last column.
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(amt2,currencyNOD)), 318, baseLine - 3, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(amt3,currencyNOD)), 433, baseLine - 3, paint);
            }else{
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(amt4,currencyNOD)), 433, baseLine - 3, paint);
            }
        }else{
            canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(amt4,currencyNOD)), 433, baseLine - 3, paint);
        }


        paint.setFlags(0);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        // Dividers are drawn last, once the table height is known, running from the table top or
        // from closeend1 down to the total row's closing rule.
        canvas.drawLine(150, baseLine, 150, closeend, paint);
        canvas.drawLine(205, baseLine, 205, closeend, paint);
        canvas.drawLine(435, baseLine, 435, closeend, paint);
        if(permissions.gstTax==1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
            canvas.drawLine(250, baseLine, 250, closeend1, paint);
            canvas.drawLine(365, baseLine, 365, closeend1, paint);
            canvas.drawLine(320, baseLine, 320, closeend, paint);
        }else{
            canvas.drawLine(320, baseLine, 320, closeend1, paint);
        }

        paint.setTextAlign(Paint.Align.LEFT);
        // Prints the tax total in words beside its label, at an offset of 115. setFlags replaces
        // all paint flags with fake bold alone, and the later setFlags(0) clears it again.
        canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine+10, paint);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        canvas.drawText(dbUtils.getMainCurrency()+" "+EnglishNumberToWords.convert(amt4), leftMargin + 115, baseLine+10, paint);
        baseLine +=10;

        paint.setFlags(0);
    }


    /**
     * Draws the parts repeated on every page: title, page number, outer frame, order number and
     * date, company block on the left, buyer block and optional shipping block on the right, and
     * the column headings. It reads the first rows of CompanyCur and MasterCur and leaves baseLine
     * at the first row position and HEADING_TOP at the heading line.
     */
    private void createPageHeaders() {
        baseLine = 32;
        // 296 is close to half of the 595-point page width, so the centred title sits in the
        // middle of the page.
        leftMargin = 296;

        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);


        canvas.drawText("Sales Order", leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);

        // The page number is right-aligned at the right margin, for example "Page 2 of 3".
        canvas.drawText("Page " + PageNo + " of " + totalpages, MARGIN_RIGHT - 3, baseLine + 10, paint);

        // The frame runs from 44 to 32 + 320 + 448 = 800 on every page. createpageFooter places
        // the signature caption and the notice relative to its bottom.
        rectfr = baseLine+12;
        rectto = baseLine+320+448;
        baseLine += 12;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr,MARGIN_RIGHT, rectto,paint);

        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        // Top strip of the right half: a rule at 58 under the number and date, split by a divider
        // at x 430.
        canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);
        canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", 304, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 440, baseLine + 10, paint);

        // The order date in MasterCur column 1 is read as yyyy-MM-dd and printed as dd/MM/yyyy.
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = originalFormat.parse(MasterCur.getString(1).trim());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = targetFormat.format(date);


        paint.setTextSize(MIDIUM_SIZE - 1);
        canvas.drawText(formattedDate, 470, baseLine + 10, paint);
        paint.setFakeBoldText(true);


        // top of the header box; the buyer block is placed relative to it
        int headerTop = baseLine;
        // Company lines start at 56 and step down 10 points each.
        baseLine +=12;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT+2;


        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine += 10;
        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);
        baseLine += 10;
        // An empty pin code still takes its 10-point line, drawn as an empty string. The phone,
        // mobile and email lines print their labels even when their values are blank.
        canvas.drawText((CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : ""), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine += 10;

        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine += 10;

        // The company tax number prints unless gstTax is 1000 or dbUtils reports an unregistered
        // company. The same test decides the HSN column in the headings and in the rows.
        if(Utils.getApplicationFeatures().gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText((permissions.gstTax == 1 ? "GSTIN :" : "TRN :") + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine += 10;
        }

        // The licence number from column 35 does not advance baseLine; only the 8 points below do.
        // The email line leaves baseLine at 136, the tax line moves it to 146, and the block ends
        // at 154, or at 144 without the tax line.
        if(CompanyCur.getString(35).trim().length()>0) {
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
        }

        baseLine += 8;


        // The buyer block is placed from headerTop (44) rather than from baseLine: label at 72,
        // name at 81, and further lines from 91 downward in 10-point steps.
        canvas.drawText("Buyer Address,",304,headerTop+28,paint);
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText(MasterCur.getString(4),310,headerTop+37,paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        int BUYER_START_POSITION=headerTop+37;
        BUYER_START_POSITION+=10;
        if(MasterCur.getString(5).length()>48){

            String[] printarr = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (int k = 0; k < printarr.length; k++) {
                canvas.drawText(printarr[k], 310, BUYER_START_POSITION, paint);
                BUYER_START_POSITION += 10;
            }

        }
        else{
            canvas.drawText(MasterCur.getString(5),310,BUYER_START_POSITION,paint);
            BUYER_START_POSITION+=10;
        }

        if(MasterCur.getString(10).trim().length()>0){
            canvas.drawText((Utils.getApplicationFeatures().gstTax==1?"GSTIN :":"TRN :")+MasterCur.getString(10),310,BUYER_START_POSITION,paint);
            BUYER_START_POSITION+=10;
        }
        if(MasterCur.getString(11).trim().length()>0){
            canvas.drawText("State : "+MasterCur.getString(11)+" Code : "+dbUtils.getStateCode(MasterCur.getString(11).trim()),310,BUYER_START_POSITION,paint);
            BUYER_START_POSITION+=10;
        }


        // With CA set, a rule closes the buyer block and the shipping address starts 10 points
        // below it at x 300. Its height does not move baseLine, which only gets the fixed 50
        // points below.
        if(permissions.CA==1) {
            canvas.drawLine(300,BUYER_START_POSITION,MARGIN_RIGHT,BUYER_START_POSITION,paint);
            PrintConsigneeDetails(BUYER_START_POSITION + 10, 300);
        }
        baseLine +=LINE_MARGIN_WIDTH_CONSIGNEE;
        // Divider between the company half and the buyer half, from the frame top at 44 down to
        // the heading line.
        canvas.drawLine(300, 44, 300, baseLine, paint);
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        canvas.drawText("SL", MARGIN_SL+4, baseLine + 10, paint);
        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME+10, baseLine + 10, paint);

        // Headings are centred between a column's left edge and the next divider. With the
        // defaults and free quantity on, QUANTITY sits at 300 + (429 - 300) / 2 = 364.
        paint.setTextAlign(Paint.Align.CENTER);
        if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
            if(MARGIN_TAX>0){
                canvas.drawText(" HSN", MARGIN_HSN + ((MARGIN_TAX-MARGIN_HSN)/2), baseLine + 10, paint);
                canvas.drawText("TAX%", MARGIN_TAX + ((((MARGIN_XQTY>0 && MARGIN_XCOUNT>0)?MARGIN_XQTY:MARGIN_QTY)-MARGIN_TAX)/2), baseLine + 10, paint);
            }else
            canvas.drawText(" HSN", MARGIN_HSN + ((((MARGIN_XQTY>0 && MARGIN_XCOUNT>0)?MARGIN_XQTY:MARGIN_QTY)-MARGIN_HSN)/2), baseLine + 10, paint);
        }
        if(MARGIN_XQTY>0 && MARGIN_XCOUNT>0){
            canvas.drawText(dbUtils.getXField1Label(), MARGIN_XQTY + ((MARGIN_XCOUNT-MARGIN_XQTY)/2), baseLine + 10, paint);
            canvas.drawText(dbUtils.getXField2Label(), MARGIN_XCOUNT + ((MARGIN_QTY-MARGIN_XCOUNT)/2), baseLine + 10, paint);
        }

        // Free quantity splits the quantity heading: QUANTITY spans both columns on the first
        // line, with SHIPPED and BILLED beneath it 10 points lower.
        if(Utils.getApplicationFeatures().freeQty==1) {

            canvas.drawText("QUANTITY", MARGIN_QTY + ((MARGIN_RATE-MARGIN_QTY)/2), baseLine + 10, paint);
            canvas.drawText("SHIPPED", MARGIN_QTY + ((MARGIN_BILLQTY-MARGIN_QTY)/2), baseLine + 20, paint);
            canvas.drawText("BILLED", MARGIN_BILLQTY + ((MARGIN_RATE-MARGIN_BILLQTY)/2), baseLine + 20, paint);
        }else
            canvas.drawText("QUANTITY", MARGIN_QTY + ((MARGIN_RATE-MARGIN_QTY)/2), baseLine + 10, paint);

        // A positive MARGIN_UNIT gives a separate unit column after rate. Otherwise the rate
        // column spans up to the discount column.
        if(MARGIN_UNIT>0){

            canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_UNIT-MARGIN_RATE)/2), baseLine + 10, paint);
            canvas.drawText("UNIT", MARGIN_UNIT + ((MARGIN_DESC-MARGIN_UNIT)/2), baseLine + 10, paint);
        }else
            canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_DESC-MARGIN_RATE)/2), baseLine + 10, paint);

        canvas.drawText("DISC", MARGIN_DESC + ((MARGIN_AMOUNT-MARGIN_DESC)/2), baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 3, baseLine + 10, paint);

        // The heading band is 22 points high, and the first row's baseline is 10 below it. With
        // the company tax line and no shipping block, the heading is at 154, its rule at 176 and
        // the first row at 186.
        HEADING_TOP = baseLine;
        baseLine += 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        baseLine += 10;
    }


    /**
     * Draws bank or payment details, the declaration, the signature box and the outer frame at
     * fixed positions near the page bottom. It is called only on the page that holds the totals,
     * after createHSNArea.
     */
    private void createpageFooter() {
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT;
        baseLine = 705;
        // Bank lines from columns 25 to 28 print only when column 24 is exactly "Yes". The payment
        // handle from column 36 then sits 50 below the first bank line, or 10 below 705 when there
        // are no bank details.
        if (CompanyCur.getString(24).trim().equals("Yes")) {
            canvas.drawText("Bank Details", leftMargin + 10, baseLine, paint);
            paint.setFakeBoldText(true);
            canvas.drawText("Bank Name :" + CompanyCur.getString(25).trim(), leftMargin + 60, baseLine , paint);
            canvas.drawText("Branch Name :" + CompanyCur.getString(26).trim(), leftMargin + 60, baseLine + 10, paint);
            canvas.drawText("Ac No :" + CompanyCur.getString(27).trim(), leftMargin + 60, baseLine + 20, paint);
            canvas.drawText("IFSC Code :" + CompanyCur.getString(28).trim(), leftMargin + 60, baseLine + 30, paint);

            if(CompanyCur.getString(36).trim().length()>0){
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 50, paint);
                paint.setTextSize(NORMAL_SIZE);
            }
            paint.setFakeBoldText(false);

        } else if(CompanyCur.getString(36).trim().length()>0){
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 10, paint);
            paint.setTextSize(NORMAL_SIZE);
            paint.setFakeBoldText(false);
        }

        // The declaration starts at 765, whatever was printed above it.
        baseLine += 60;

        // The declaration text comes from dbUtils for the ORDER voucher kind and the value in
        // MasterCur column 12. It is split with 53, and at most three pieces print, 10 points
        // apart.
        String Declaration=dbUtils.getVoucherDeclaration("ORDER",MasterCur.getString(12));

        if(Declaration.length() > 0 ) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine += 10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);

            String[] arrDeclaration = Utils.getsplitByNumber(Declaration.trim(), 53);
            for (int i = 0; i < arrDeclaration.length && i<3; i++) {
                canvas.drawText(arrDeclaration[i], leftMargin + 10, baseLine + (10 * i), paint);
            }
        }else{
            // Leaves baseLine at 775 in both branches, so the signature box top is 755 either way.
            baseLine += 10;
        }
        paint.setStyle(Paint.Style.STROKE);
        // The signature box runs from 755 to the frame bottom. Its left edge moves from 290 to 350
        // when dbUtils reports both QR printing and a payment setup.
        if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            canvas.drawRect(350, baseLine-20, MARGIN_RIGHT, rectto,paint);
        } else {
            canvas.drawRect(290, baseLine-20, MARGIN_RIGHT, rectto,paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);

        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // The company name is right-aligned at 550 and placed at 765, just inside the box top. The
        // signature caption sits 3 points above the frame bottom, and the notice 10 points below
        // it.
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, paint);
        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", 550, rectto-3, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        baseLine += 20;
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // Redraws the outer frame last, in stroke style, over everything drawn since
        // createPageHeaders.
        canvas.drawRect(MARGIN_LEFT, rectfr,MARGIN_RIGHT, rectto,paint);
    }


    /**
     * Draws the grid's vertical dividers from top to bottom and a closing rule across the page at
     * bottom. Callers pass HEADING_TOP and the y where the rows or the totals end. Column edges
     * hidden by a 0 position or by the tax settings are skipped, matching the headings and the
     * rows.
     */
    private void drawDataColumn(int top, int bottom) {


        canvas.drawLine(MARGIN_ITEM_NAME, top, MARGIN_ITEM_NAME, bottom, paint);

        if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawLine(MARGIN_HSN, top, MARGIN_HSN, bottom, paint);
            if(MARGIN_TAX>0)
                canvas.drawLine(MARGIN_TAX, top, MARGIN_TAX, bottom, paint);
        }


        if(MARGIN_XQTY>0 && MARGIN_XCOUNT>0){
            canvas.drawLine(MARGIN_XQTY, top, MARGIN_XQTY, bottom, paint);
            canvas.drawLine(MARGIN_XCOUNT, top, MARGIN_XCOUNT, bottom, paint);
        }

        // With free quantity, the billed divider and a short rule between quantity and rate start
        // 12 points below top, so the QUANTITY heading spans both columns above them.
        if(Utils.getApplicationFeatures().freeQty==1) {
            canvas.drawLine(MARGIN_BILLQTY, top+12, MARGIN_BILLQTY, bottom, paint);

            canvas.drawLine(MARGIN_QTY, top+12, MARGIN_RATE, top+12, paint);
        }
        canvas.drawLine(MARGIN_QTY, top, MARGIN_QTY, bottom, paint);

        if(MARGIN_UNIT>0)
            canvas.drawLine(MARGIN_UNIT, top, MARGIN_UNIT, bottom, paint);

        canvas.drawLine(MARGIN_RATE, top, MARGIN_RATE, bottom, paint);
        canvas.drawLine(MARGIN_DESC, top, MARGIN_DESC, bottom, paint);
        canvas.drawLine(MARGIN_AMOUNT, top, MARGIN_AMOUNT, bottom, paint);
        canvas.drawLine(MARGIN_LEFT, bottom, MARGIN_RIGHT, bottom, paint);
    }


    /**
     * Draws one page: the header, then detail rows until the next one would pass 715, then the
     * totals block when the last row is on this page and space allows. Page 1 starts from row 0
     * and clears totalsPrinted, and later pages start after lastPrintItemPosition, so pages must
     * arrive in ascending order from index 0.
     */
    private void drawPage(PdfDocument.Page page, int pageNumber) {

        canvas = page.getCanvas();
        PageNo = pageNumber+1;

        createPageHeaders();
        leftMargin = MARGIN_LEFT;

        if (PageNo == 1) {
            totalsPrinted = false;
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);

                String name = DetailCur.getString(1);
                paint.getTextBounds(name, 0, name.length(), bounds);
                boolean NameWraping = false;
                // A name wider than the item column (210 points with default columns) less the
                // 10-point indent is word-wrapped, and the row then needs 25 points instead of 10.
                if(bounds.width()+10>MARGIN_HSN-MARGIN_ITEM_NAME)
                    NameWraping=true;
                // A row fits when its bottom, 10 points down for a one-line name or 25 for a
                // wrapped one, is at most 715. For example, at baseLine 700 a wrapped row needs
                // 725 and moves to the next page. lastPrintItemPosition is set before the row is
                // drawn, so it names the last row on the page.
                if (baseLine + (NameWraping==false?10:25) <= 715){
                    lastPrintItemPosition=i;
                }else {
                    // Closes the grid just past the current y and stops. The rejected row becomes
                    // the first one on the next page.
                    drawDataColumn(HEADING_TOP, baseLine + (NameWraping==false?10:25));
                    break;

                }

                paint.setTextAlign(Paint.Align.LEFT);
                // The serial number is the one-based row index, so numbering continues across
                // pages.
                canvas.drawText(String.valueOf((i+1)), MARGIN_SL+2, baseLine, paint);

                // extra height of the current row below its first line
                int NameToplap=0;
                if(bounds.width()+10>MARGIN_HSN-MARGIN_ITEM_NAME) {
                    int cWidth = (bounds.width() / name.length());
                    int tWidth = 10;
                    String[] wordarr = name.split(" ");
                    for (int k = 0; k < wordarr.length; k++) {
                        paint.getTextBounds(wordarr[k].trim(), 0, wordarr[k].trim().length(), bounds);
                        if (MARGIN_ITEM_NAME+tWidth + bounds.width() <= MARGIN_HSN) {
                            canvas.drawText(wordarr[k].trim(), MARGIN_ITEM_NAME+tWidth, baseLine+NameToplap, paint);
                            tWidth = (tWidth + bounds.width() + cWidth);
                        }
                        else{
                            NameToplap+=10;
                            canvas.drawText(wordarr[k].trim(),MARGIN_ITEM_NAME+10,baseLine+NameToplap, paint);
                            tWidth = 10+bounds.width() + cWidth;
                        }
                    }
                }else
                    canvas.drawText(name,MARGIN_ITEM_NAME+10,baseLine, paint);

                paint.setTextAlign(Paint.Align.LEFT);
                if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
                    if (MARGIN_TAX > 0) {
                        // The HSN code from column 2 is left-aligned. When a tax column exists,
                        // the tax rate from column 8 is formatted by MRApplication.decimal and
                        // centred between that column and the quantity column.
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2, baseLine, paint);

                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2), baseLine, paint);
                        paint.setTextAlign(Paint.Align.LEFT);

                    }else
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2, baseLine, paint);
                }
                paint.setTextAlign(Paint.Align.RIGHT);
                // Extra quantities from columns 29 and 30 print only when both are positive,
                // right-aligned in their columns.
                if(DetailCur.getDouble(29)>0 && DetailCur.getDouble(30)>0) {
                    canvas.drawText(String.valueOf(DetailCur.getDouble(29)), MARGIN_XCOUNT - 2, baseLine, paint);
                    canvas.drawText(String.valueOf(DetailCur.getDouble(30)), MARGIN_QTY - 2, baseLine, paint);
                }

                // With free quantity on, the shipped column shows column 19 plus column 20 and the
                // billed column shows column 19, each with the decimals from column 26. For
                // example, 26 = 3, 19 = 5 and 20 = 1 print "6.000" and "5.000".
                if(Utils.getApplicationFeatures().freeQty==1) {
                    if(MARGIN_UNIT>0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)+ DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), MARGIN_RATE - 2, baseLine, paint);
                    }else
                    {
                        // Without a unit column, the unit from column 24 follows each quantity. A
                        // second line shows the alternate unit's figures from columns 21, 22 and
                        // 27 with the unit from column 25, unless that unit is blank or "Not
                        // Applicable".
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)+ DetailCur.getDouble(20))+" "+DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19))+" "+DetailCur.getString(24), MARGIN_RATE - 2, baseLine, paint);
                        // Makes sure the second line lands at least 10 points below the first,
                        // even when the name did not wrap.
                        if(NameToplap<=0)
                            NameToplap+=10;

                        if(DetailCur.getString(25).trim().length()>0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)+ DetailCur.getDouble(22))+" "+DetailCur.getString(25),  MARGIN_BILLQTY - 2, baseLine+NameToplap, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21))+" "+DetailCur.getString(25), MARGIN_RATE - 2, baseLine+NameToplap, paint);
                        }
                    }
                }else{
                    if(MARGIN_UNIT>0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), MARGIN_RATE - 2, baseLine, paint);
                    }else{
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19))+" "+DetailCur.getString(24), MARGIN_RATE - 2, baseLine, paint);
                        if(NameToplap<=0)
                            NameToplap+=10;
                        canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21))+" "+DetailCur.getString(25), MARGIN_RATE - 2, baseLine+NameToplap, paint);

                    }
                }

                paint.setTextAlign(Paint.Align.RIGHT);
                // The rate from column 6 prints with the currency decimals. With a unit column,
                // the unit text from column 5 goes there; otherwise "Per" and column 23 go on the
                // row's second line.
                if(MARGIN_UNIT>0) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                }else{
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                    if(NameToplap<=0)
                        NameToplap+=10;
                    canvas.drawText("Per "+DetailCur.getString(23), MARGIN_DESC-2, baseLine+NameToplap, paint);
                }

                // The discount from column 10 is formatted by MRApplication.decimal, and the line
                // amount from column 17 goes at the right margin.
                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 3, baseLine, paint);

                // Row height is 15 plus the extra lines, so a one-line row advances 15 points and
                // a row with a second line advances 25.
                baseLine += NameToplap + 15;

            }
            // Totals are drawn only once the last detail row is on this page, and only if the
            // subtotal and the ledger rows end above MARGIN_TOP_LAST_ITEMFIELD, where the grand
            // total line and the HSN block begin.
            if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                // Room test for the 10-point gap, the subtotal line and one line per ledger entry.
                // With three HSN groups the limit is 573, so two ledger lines need baseLine below
                // 533.
                if (baseLine+(LedgerCur.getCount()*10) + 20 < MARGIN_TOP_LAST_ITEMFIELD) {
                    DataSubTotalCur.moveToPosition(0);

                    paint.setTextAlign(Paint.Align.RIGHT);
                    // The subtotal from DataSubTotalCur's first row goes 10 points below the last
                    // row, labelled at the HSN divider. Each ledger line shows its name from
                    // column 0 and its amount from column 2.
                    baseLine +=10;
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN-2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 3, baseLine, paint);
                    baseLine +=10;
                    for(int l=0;l<LedgerCur.getCount();l++){
                        LedgerCur.moveToPosition(l);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN-2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 3, baseLine, paint);
                        baseLine +=10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    // The grand total from MasterCur column 2 goes at the fixed
                    // MARGIN_TOP_LAST_TOTAL_FIELD, not at baseLine, with a rule across the amount
                    // column 1 point below MARGIN_TOP_LAST_ITEMFIELD above it.
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2,MARGIN_TOP_LAST_TOTAL_FIELD , paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);

                    paint.setFakeBoldText(false);
                    // The grid ends 1 point below the total, and the tax summary starts 1 point
                    // further down.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);

                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD+2, MasterCur.getDouble(2));
                    createpageFooter();
                    // Stops a later totals-only page from drawing the totals again.
                    totalsPrinted = true;
                }

                else{
                    // Not enough room: the grid closes at 715, no totals are drawn and
                    // totalsPrinted stays false, so the next page's totals-only branch draws them.
                    baseLine=MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                }
            }
        } else {
            // Later pages draw the remaining rows the same way page 1 does, starting after the
            // last row placed on the page before.
            if((lastPrintItemPosition+1) != DetailCur.getCount()) {
                for (int i = (lastPrintItemPosition + 1); i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);

                    String name = DetailCur.getString(1);
                    paint.getTextBounds(name, 0, name.length(), bounds);
                    boolean NameWraping = false;

                    if(bounds.width()+10>MARGIN_HSN-MARGIN_ITEM_NAME)
                        NameWraping=true;
                    if (baseLine + (NameWraping==false?10:25) <= 715)
                        lastPrintItemPosition=i;
                    else {
                        drawDataColumn(HEADING_TOP, baseLine + (NameWraping==false?10:25));
                        break;
                    }

                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf((i+1)), MARGIN_SL+2, baseLine, paint);

                    // extra height of the current row below its first line
                    int NameToplap=0;
                    if(bounds.width()+10>MARGIN_HSN-MARGIN_ITEM_NAME) {
                        int cWidth = (bounds.width() / name.length());
                        int tWidth = 10;
                        String[] wordarr = name.split(" ");
                        for (int k = 0; k < wordarr.length; k++) {
                            paint.getTextBounds(wordarr[k].trim(), 0, wordarr[k].trim().length(), bounds);

                            if (MARGIN_ITEM_NAME+tWidth + bounds.width() <= MARGIN_HSN) {
                                canvas.drawText(wordarr[k].trim(),MARGIN_ITEM_NAME+tWidth,baseLine+NameToplap, paint);
                                tWidth =tWidth + bounds.width() + cWidth;
                            }
                            else{
                                NameToplap+=10;
                                canvas.drawText(wordarr[k].trim(),MARGIN_ITEM_NAME+10,baseLine+NameToplap, paint);
                                tWidth =10+bounds.width() + cWidth;
                            }
                        }
                    }else
                        canvas.drawText(name, MARGIN_ITEM_NAME+10, baseLine, paint);

                    paint.setTextAlign(Paint.Align.LEFT);
                    if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
                        if (MARGIN_TAX > 0) {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2, baseLine, paint);
                            paint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2), baseLine, paint);
                            paint.setTextAlign(Paint.Align.LEFT);
                        }else
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2, baseLine, paint);
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);
                    if(DetailCur.getDouble(29)>0 && DetailCur.getDouble(30)>0) {
                        canvas.drawText(String.valueOf(DetailCur.getDouble(29)), MARGIN_XCOUNT - 2, baseLine, paint);
                        canvas.drawText(String.valueOf(DetailCur.getDouble(30)), MARGIN_QTY - 2, baseLine, paint);
                    }

                    if(Utils.getApplicationFeatures().freeQty==1) {
                        if(MARGIN_UNIT>0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)+ DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), MARGIN_RATE - 2, baseLine, paint);
                        }else
                        {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)+ DetailCur.getDouble(20))+" "+DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19))+" "+DetailCur.getString(24), MARGIN_RATE - 2, baseLine, paint);

                            if(NameToplap<=0)
                                NameToplap+=10;

                            if(DetailCur.getString(25).trim().length()>0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)+ DetailCur.getDouble(22))+" "+DetailCur.getString(25),  MARGIN_BILLQTY - 2, baseLine+NameToplap, paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21))+" "+DetailCur.getString(25), MARGIN_RATE - 2, baseLine+NameToplap, paint);
                            }
                        }
                    }else{
                        if(MARGIN_UNIT>0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), MARGIN_RATE - 2, baseLine, paint);
                        }else{
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19))+" "+DetailCur.getString(24), MARGIN_RATE - 2, baseLine, paint);
                            if(NameToplap<=0)
                                NameToplap+=10;
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21))+" "+DetailCur.getString(25), MARGIN_RATE - 2, baseLine+NameToplap, paint);

                        }
                    }

                    paint.setTextAlign(Paint.Align.RIGHT);
                    if(MARGIN_UNIT>0) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                    }else{
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                        if(NameToplap<=0)
                            NameToplap+=10;
                        canvas.drawText("Per "+DetailCur.getString(23), MARGIN_DESC-2, baseLine+NameToplap, paint);
                    }


                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 3, baseLine, paint);

                    baseLine += NameToplap + 15;

                }

                // Same totals placement and room test as on page 1. When room is short, the totals
                // are again deferred to the next page.
                if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                    if (baseLine+(LedgerCur.getCount()*10) + 20 < MARGIN_TOP_LAST_ITEMFIELD) {
                        DataSubTotalCur.moveToPosition(0);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine +=10;
                        paint.setFakeBoldText(true);
                        canvas.drawText("Subtotal", MARGIN_HSN-2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 3, baseLine, paint);

                        baseLine +=10;
                        for(int l=0;l<LedgerCur.getCount();l++){
                            LedgerCur.moveToPosition(l);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN-2, baseLine, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 3, baseLine, paint);
                            baseLine +=10;
                        }

                        paint.setTextSize(TOTAL_SIZE);
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2,MARGIN_TOP_LAST_TOTAL_FIELD , paint);
                        paint.setTextSize(NORMAL_SIZE);
                        canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);

                        paint.setFakeBoldText(false);
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);
                        createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD+2, MasterCur.getDouble(2));
                        createpageFooter();
                        totalsPrinted = true;
                    }

                    else{
                        baseLine=MARGIN_TOP_FOOTER_START;
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                    }
                }
            }else{

                // All rows went out on earlier pages. Unless an earlier page already drew the
                // totals, this page holds only the subtotal, the ledger rows, the total, the HSN
                // table and the footer.
                if (!totalsPrinted && baseLine+(LedgerCur.getCount()*10) + 20 + HSNSUMMARYSIZE < 715) {

                    paint.setTextAlign(Paint.Align.RIGHT);

                    paint.setFakeBoldText(true);
                    DataSubTotalCur.moveToPosition(0);
                    // Unlike the other branches, the subtotal goes straight at the first row
                    // position with no 10-point gap, since no rows precede it on this page.
                    canvas.drawText("Subtotal", MARGIN_HSN-2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 3, baseLine, paint);
                    baseLine +=10;
                    for(int l=0;l<LedgerCur.getCount();l++){
                        LedgerCur.moveToPosition(l);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN-2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 3, baseLine, paint);
                        baseLine +=10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2,MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);
                    paint.setFakeBoldText(false);
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD+2, MasterCur.getDouble(2));
                    createpageFooter();
                    totalsPrinted = true;
                }
            }
        }

        if (PageNo % 2 == 0)
            paint.setColor(Color.BLACK);
        else
            paint.setColor(Color.BLACK);


        page.getInfo();

    }


    private Bitmap getQrCode() {
        String qrData = context.getString(R.string.upiqr,dbUtils.getCompanyPaymentInfo(),dbUtils.getCompanyPhone(),qrNarration, String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)),dbUtils.getCompanyCurrencyCode().toUpperCase());
        Bitmap bitmap = null;

        try {
            com.journeyapps.barcodescanner.BarcodeEncoder barcodeEncoder = new com.journeyapps.barcodescanner.BarcodeEncoder();
            bitmap = barcodeEncoder.encodeBitmap(qrData, BarcodeFormat.QR_CODE,98,98);

        } catch (Exception ei) {

        }

        return bitmap;
    }


    /**
     * Returns true when the zero-based page index lies within any range, ends included.
     * PageRange.ALL_PAGES spans 0 to Integer.MAX_VALUE and so matches every page, while an empty
     * array matches nothing.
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
     * Replaces the page size and the column positions with the first active
     * RegularPrintFormatDetails row whose ServerId equals dbUtils.getA4Format(). When there is no
     * such row, the defaults stand. getColumnIndexOrThrow throws IllegalArgumentException if any
     * named column is missing.
     */
    private void updateColumnFieldsAlignment() {
        Cursor DbCurSFormat = null;
        DbCurSFormat=db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'", new String[]{String.valueOf(dbUtils.getA4Format())});
        if(DbCurSFormat!=null){
            if (DbCurSFormat.getCount() > 0) {

                DbCurSFormat.moveToPosition(0);
                pageHeight = DbCurSFormat.getInt(DbCurSFormat.getColumnIndexOrThrow("PaperHeight"));
                pageWidth = DbCurSFormat.getInt(DbCurSFormat.getColumnIndexOrThrow("PaperWidth"));
                MARGIN_LEFT = DbCurSFormat.getInt(DbCurSFormat.getColumnIndexOrThrow("LeftMargin"));
                MARGIN_SL = DbCurSFormat.getInt(DbCurSFormat.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME = DbCurSFormat.getInt(DbCurSFormat.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN = DbCurSFormat.getInt(DbCurSFormat.getColumnIndexOrThrow("HSN"));
                MARGIN_TAX = DbCurSFormat.getInt(DbCurSFormat.getColumnIndexOrThrow("Tax"));
                MARGIN_QTY = DbCurSFormat.getInt(DbCurSFormat.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY = DbCurSFormat.getInt(DbCurSFormat.getColumnIndexOrThrow("BilledQty"));
                MARGIN_RATE = DbCurSFormat.getInt(DbCurSFormat.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT = DbCurSFormat.getInt(DbCurSFormat.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC= DbCurSFormat.getInt(DbCurSFormat.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT = DbCurSFormat.getInt(DbCurSFormat.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT = DbCurSFormat.getInt(DbCurSFormat.getColumnIndexOrThrow("RightMargin"));
                MARGIN_XQTY = DbCurSFormat.getInt(DbCurSFormat.getColumnIndexOrThrow("XQty"));
                MARGIN_XCOUNT = DbCurSFormat.getInt(DbCurSFormat.getColumnIndexOrThrow("XCount"));
                // ItemTopStarting replaces the estimate's item start before the constructor's CA
                // shift adds 50 to it.
                MARGIN_TOP_ITEM_START = DbCurSFormat.getInt(DbCurSFormat.getColumnIndexOrThrow("ItemTopStarting"));

            }
            // The cursor is closed whether or not a row was found.
            DbCurSFormat.close();
        }
    }


    /**
     * Creates a fresh PrintedPdfDocument for the new attributes, closing any earlier one, and
     * reports totalpages under the name print_order.pdf. The count is the constructor's estimate,
     * so changes in paper size or orientation do not alter it.
     */
    @Override
    public void onLayout(PrintAttributes oldPrintAttributes,
                         PrintAttributes newPrintAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle extras) {



        if (myPdfDocument != null)
            myPdfDocument.close();
        myPdfDocument = new PrintedPdfDocument(context, newPrintAttributes);

        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        computePageCount(newPrintAttributes);

        // A zero estimate is reported as a layout failure.
        if (totalpages > 0) {
            // Passing true tells the framework the content changed, so it asks for a new write
            // after this layout.
            PrintDocumentInfo info = new PrintDocumentInfo.Builder("print_order.pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(totalpages).build();
            callback.onLayoutFinished(info, true);
        } else {
            callback.onLayoutFailed("Page count is zero.");
        }
    }


    /**
     * Only pages in the requested ranges are written to the document. The document is closed in every
     * exit path, including cancellation and write failure.
     */
    @Override
    public void onWrite(PageRange[] pageRanges,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {

        // A write without a prior layout, or after an earlier write closed the document, gets a
        // plain PdfDocument.
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        // Every page from 0 is drawn, requested or not, because drawPage carries the row position
        // and totalsPrinted from one page to the next.
        for (int i = 0; i < totalpages; i++) {
            if (pageInRange(pageRanges, i)) {

                // The page size comes from pageWidth and pageHeight, which a stored format row may
                // set, and the page number is the zero-based index.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page page = myPdfDocument.startPage(newPage);

                // Cancellation is checked after the page is started. That page is finished and the
                // whole document closed.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }

                // drawPage receives the zero-based index and shows it plus 1.
                drawPage(page, i);
                myPdfDocument.finishPage(page);
            } else {
                // Pages outside the ranges are drawn on a discarded document so that the row
                // position carries on to later pages.
                PdfDocument skippedDocument = new PdfDocument();
                PdfDocument.Page skippedPage = skippedDocument.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create());
                drawPage(skippedPage, i);
                skippedDocument.finishPage(skippedPage);
                skippedDocument.close();
            }
        }

        // The finally block closes and drops the document on both success and IOException, so the
        // next layout or write starts with a new one.
        try {
            myPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            myPdfDocument.close();
            myPdfDocument = null;
        }
        // Reports the requested ranges as written.
        callback.onWriteFinished(pageRanges);
    }

    /**
     * Closes ConsigneeCur once printing ends. The other cursors are not closed here.
     */
    @Override
    public void onFinish() {
        super.onFinish();
        if (ConsigneeCur != null)
            ConsigneeCur.close();
    }

}
