/*
 * Lays out a receipt report as fixed A4-sized PDF pages for the Android print framework, drawing
 * from five cursors handed in by the caller: company details, a master row with a godown and a
 * date range, one row per receipt, an overall total row and per-sales-mode totals. The constructor
 * fixes the column layout and the page count once. onLayout reports that count, and onWrite then
 * calls drawPage for every page index. drawPage redraws the header and summary through
 * createPageHeaders and then prints the receipt rows that belong to that page. Drawing state
 * (canvas, paint, baseLine, leftMargin, PageNo) lives in fields shared by these methods, so
 * createPageHeaders must run only after drawPage has set canvas and paint.
 */
package com.velletec.pos.sale.printers.regularprinter.afourprint;

import app.data.AppDataStore;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PrintReceiptReportAdapter extends PrintDocumentAdapter
{
    /**
     * Number of pages, fixed in the constructor from the receipt row count, reported unchanged by
     * onLayout and looped over by onWrite.
     */
    public int                totalpages     = 0;
    /**
     * Document that onWrite fills; onLayout replaces it on every layout, and onWrite closes and
     * clears it after writing.
     */
    public              PdfDocument myPdfDocument;
    /**
     * Page size in points, set to 595 by 842 (A4 portrait) in onLayout whatever media the
     * framework picks.
     */
    private             int         pageHeight;
    private             int         pageWidth;
    private final       SQLiteDatabase db;
    private final       AppDataStore   dbUtils;
    private final ApplicationPermissions permissions;
    Typeface                  typeface;
    private final Context  context;
    /**
     * The cursors belong to the caller; this class only moves them and reads columns by index, and
     * has no call that closes them.
     */
    private final Cursor   CompanyCur;
    private final Cursor   MasterCur;
    private final Cursor   DetailCur;
    private final Cursor   crTotalMaster;
    private final Cursor   crSalesModeTotal;
    private final int      MARGIN_LEFT          = 40;
    private final int      MARGIN_SL            = 40;
    private final int      MARGIN_ITEM_NAME     = 60;
    /**
     * Column edges in points; heading and row text is right-aligned 2 points left of each edge.
     * The constructor moves QTY and AMOUNT 75 points left and sets DISCOUNT to 490 when discounts
     * are printed, so these three are not final.
     */
    private       int      MARGIN_QTY           = 390;
    private       int      MARGIN_AMOUNT        = 490;
    private       int      MARGIN_DISCOUNT      = 0;
    private       int      MARGIN_END           = 565;
    private final int      MARGIN_TOP_START     = 32;
    /**
     * Bottom of the bordered frame and the limit for receipt rows: a row is drawn only if its
     * baseline plus 10 stays at or above 800.
     */
    private final int      MARGIN_TOP_ENDFIELD  = 800;
    /**
     * Baseline of the first receipt row on every page, below the column headings.
     */
    private final int      MARGIN_TOP_ITEM_START  = 178;
    private final int      MARGIN_TOP_FOOTER_START  = 715;
    
    private final int      NORMAL_SIZE          = 8;
    private final int      TITLE_SIZE           = 12;
    private final int      MIDIUM_SIZE          = 10;
    private final int      LARGE_SIZE           = 14;
    private final int      TOTAL_SIZE           = 9;
    private final int      HSNSUMMARYSIZE       = 0;
    private Paint paint;
    private Canvas canvas;
    int PageNo         = 0;
    /**
     * Baseline of the rule above the column headings, recorded by createPageHeaders.
     */
    private int HEADING_TOP = 0;
    int baseLine;
    int leftMargin;
    int       rectfr, rectto;
    private int lastPrintItemPosition=0;
    /**
     * Decimal places for every amount in the %.Nf formats, so 2 turns 1234.5 into 1234.50; the
     * constructor replaces it with the data store's currency setting.
     */
    private int currecyNOD=2;
    
    /**
     * Keeps the five cursors, reads the currency decimals and the discount setting, and fixes the
     * column edges and totalpages from the receipt count.
     */
    public PrintReceiptReportAdapter(Context context, Cursor cr1, Cursor cr2, Cursor cr3,
        Cursor cr_total, Cursor cr_mode_total) {
        this.context = context;
        CompanyCur = cr1;
        MasterCur = cr2;
        DetailCur = cr3;
        crTotalMaster = cr_total;
        crSalesModeTotal = cr_mode_total;
        PageNo = 0;
        // Initialize All objects
        this.db = MRApplication.db;
        this.dbUtils = MRApplication.dbUtils;
        this.permissions = Utils.getApplicationFeatures();
        currecyNOD=this.dbUtils.getCurrencyDecimals();
        // The font is loaded from the app assets once, and each page's paint in drawPage uses it.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        this.typeface = typeface;
        // With discounts on, each receipt takes two lines: amount and discount on the first,
        // collected amount below it. The voucher and date columns shift from 390 and 490 to 315
        // and 415 to make room for an amount column ending at 490.
        if(dbUtils.isAddDiscInReceipt())
        {
            MARGIN_DISCOUNT=490;
            int margin =  75;
            // cr3 is the same cursor as DetailCur, so this is the receipt count again, which is
            // what doubles the line total.
            int disc_count=cr3.getCount();
            
            MARGIN_QTY=MARGIN_QTY-margin;
            MARGIN_AMOUNT=MARGIN_AMOUNT-margin;
            // Each item row takes 10 points, and the discount layout adds a second 10-point line
            // per row, so the row count is doubled. 620 is the 62 rows of 10 points that fit from
            // 178 down to 800. For 100 rows, 1000/620 rounds up to 2 pages, or 2000/620 to 4 pages
            // with discounts.
            totalpages = (int) Math.ceil((double) ((DetailCur.getCount()*10)+(disc_count*10))/620);
        }
        else
        {
            // Without discounts each receipt is one 10-point line, 62 to a page, so 62 rows give 1
            // page and 63 give 2. Zero rows give 0 pages, which onLayout reports as a layout
            // failure.
            totalpages = (int) Math.ceil((double) (DetailCur.getCount()*10)/620);
        }
    }
    /**
     * Reads only the media orientation, picking 4 items per page in portrait and 6 in landscape
     * against a fixed item count of 1; onLayout calls it but reports totalpages to the framework.
     */
    private int computePageCount(PrintAttributes printAttributes) {
        int itemsPerPage = 4; // default item count for portrait mode
        
        PrintAttributes.MediaSize pageSize = printAttributes.getMediaSize();
        if (!pageSize.isPortrait()) {
            itemsPerPage = 6;
        }
        
        // Determine number of print items
        int printItemCount = 1;
        
        return (int) Math.ceil(printItemCount / itemsPerPage);
    }
    
    /**
     * Draws everything above the receipt rows for the current page: the title and page number, the
     * outer frame, the godown and date band, the company block on the left, the receipt summary on
     * the right, then the column headings. It rereads the first row of the company, master and
     * total cursors on each call. It leaves the paint set to 8-point, left-aligned, non-bold fill
     * text, which the rows in drawPage use.
     */
    private void createPageHeaders() {
        
        baseLine = MARGIN_TOP_START;
        // 296 is close to the middle of the 595-point page, so the centred title sits mid-page.
        leftMargin = 296;
        // Cursors start before their first row, so they must be moved before any getString.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        
        paint.setTextAlign(Paint.Align.CENTER);
        
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("Receipt Report", leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // PageNo is 1-based, set by drawPage from the 0-based page index, so index 0 of 3 prints
        // Page 1 of 3.
        canvas.drawText("Page " + PageNo +" of "+totalpages, 563, baseLine+10, paint);
        
        baseLine = baseLine + 12;
        // The frame runs from 44, just under the title, down to 800, the same bottom limit the
        // receipt rows are checked against.
        rectfr = baseLine;
        rectto = MARGIN_TOP_ENDFIELD;
        
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(40, rectfr, 565, rectto, paint);
        paint.setFakeBoldText(false);
        
        paint.setStyle(Paint.Style.FILL);
        
        paint.setTextAlign(Paint.Align.LEFT);
        // The godown and date band covers the right half, x 264 to 565, with a divider at 418
        // between godown and date.
        canvas.drawLine(264, baseLine + 14, 565, baseLine + 14, paint);
        
        canvas.drawLine(418, baseLine, 418, baseLine + 14, paint);
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("Godown", 268, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 318, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 422, baseLine + 10, paint);
        
        Date fromDate = null, toDate=null;
        // Master columns 1 and 2 hold the from and to dates as yyyy-MM-dd text and are reprinted
        // as dd/MM/yyyy. If the from date fails to parse, the to date is not tried; the exception
        // is only printed, and each unparsed date prints as an empty string.
        DateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
        try {
            fromDate = parser.parse(MasterCur.getString(1).trim());
            toDate = parser.parse(MasterCur.getString(2).trim());
            
        } catch (Exception e) {
            
            e.printStackTrace();
        }
        
        DateFormat form = new SimpleDateFormat("dd/MM/yyyy");
        String fdate = fromDate != null ? form.format(fromDate) : "";
        String tdate = toDate != null ? form.format(toDate) : "";
        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(fdate+" to "+tdate, 462, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        
        // Top of the receipt summary block
        int summaryLine = baseLine;
        // The summary on the right is placed from summaryLine (44), while baseLine moves down the
        // left-hand company block, so the two columns are laid out independently.
        baseLine = baseLine + 12;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT + 2;
        
        //COMPANY ADDRESS
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        // Company columns 3 to 6 print unlabelled, the first in title size; 7 to 10 follow with
        // Pin, Phone, Mob and Email labels, and column 12 is the tax number.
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
        // An empty pin prints nothing, but its 10-point line is still used.
        if (CompanyCur.getString(7).trim().length() > 0)
            pinNo = "Pin :" + CompanyCur.getString(7).trim();
        canvas.drawText(pinNo, leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        
        baseLine = baseLine + 10;
        // The tax number line is printed only when gstTax is not 1000 and the company is not
        // unregistered; gstTax 1 labels it GSTIN and any other value TRN. The company block then
        // ends at baseline 146 instead of 136.
        if(Utils.getApplicationFeatures().gstTax != 1000
                && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText((permissions.gstTax == 1 ? "GSTIN :" :"TRN :")+CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine = baseLine + 10;
        }
        
        //////////RECEIPT SUMMARY////////
        leftMargin = 270;
        
        paint.setFakeBoldText(true);
        
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("", leftMargin+ 8, summaryLine + 25, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Summary values are right-aligned from 270: count at 356, amount at 446, and with
        // discounts, discount at 481 and collected amount at 556. The heading row sits at
        // summaryLine + 25, which is 69.
        canvas.drawText("Count", leftMargin+86, summaryLine + 25, paint);

        canvas.drawText("Amount", leftMargin+176, summaryLine + 25, paint);
        if(dbUtils.isAddDiscInReceipt()){
            canvas.drawText("Discount",leftMargin+211,summaryLine+25,paint);
            canvas.drawText("Col.Amount",leftMargin+286,summaryLine+25,paint);
        }
        paint.setFakeBoldText(false);
        
        // The total cursor's first row gives amount in column 0, discount in 2 and collected
        // amount in 3; the count beside them is the receipt cursor's row count.
        crTotalMaster.moveToPosition(0);
        
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("Total Receipt", leftMargin + 8, summaryLine + 35, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(DetailCur.getCount() + "", leftMargin + 86, summaryLine + 35, paint);
        canvas.drawText(String.format("%." + currecyNOD + "f", crTotalMaster.getDouble(0)),
            leftMargin + 176, summaryLine + 35, paint);
        if (dbUtils.isAddDiscInReceipt()) {
            canvas.drawText(String.format("%." + currecyNOD + "f", crTotalMaster.getDouble(2)),
                leftMargin + 211, summaryLine + 35, paint);
            canvas.drawText(String.format("%." + currecyNOD + "f", crTotalMaster.getDouble(3)),
                leftMargin + 286, summaryLine + 35, paint);
            
        }
        paint.setFakeBoldText(false);
        
        summaryLine = summaryLine + 45;
        // One line per sales mode, 10 points apart from 89 down, reading name from column 0,
        // amount 1, count 2, discount 3 and collected 4. A null cursor leaves only the grand-total
        // line.
        if (crSalesModeTotal != null) {
            for (int i = 0; i < crSalesModeTotal.getCount(); i++) {
                crSalesModeTotal.moveToPosition(i);
                
                paint.setTextAlign(Paint.Align.LEFT);
                // printing sales mode
                canvas.drawText(crSalesModeTotal.getString(0), leftMargin + 8, summaryLine, paint);
                
                paint.setTextAlign(Paint.Align.RIGHT);
                // Printing number of Entries for transaction type
                canvas.drawText(crSalesModeTotal.getString(2), leftMargin + 86, summaryLine, paint);
                // Printing total amount of this transaction for a group
                canvas.drawText(String.format("%." + currecyNOD + "f", crSalesModeTotal.getDouble(1)),
                    leftMargin + 176, summaryLine, paint);
                
                if (dbUtils.isAddDiscInReceipt()) {
                    // Printing total Disc of this transaction for a group
                    canvas.drawText(String.format("%." + currecyNOD + "f", crSalesModeTotal.getDouble(3)),
                        leftMargin +211, summaryLine, paint);
                    // Printing total collected amount of this transaction for a group
                    canvas.drawText(String.format("%." + currecyNOD + "f", crSalesModeTotal.getDouble(4)),
                        leftMargin + 286, summaryLine, paint);
                }
                paint.setFakeBoldText(false);
                
                summaryLine = summaryLine + 10;
            }
        }
        
        paint.setTextAlign(Paint.Align.LEFT);
        // Vertical divider at x 264 between the company block and the summary, from the top band
        // down to where the company block ended.
        canvas.drawLine(264, MARGIN_TOP_START+12, 264, baseLine, paint);
        
        // 818 - 778 is 40, the frame's left edge; this rule closes the header area above the
        // column headings.
        canvas.drawLine(818 - 778, baseLine, 565, baseLine, paint);
        
        canvas.drawText("", 44, baseLine + 10, paint);
        canvas.drawText("CUSTOMER/SHOP NAME", 70, baseLine + 10, paint);
        
        paint.setTextAlign(Paint.Align.RIGHT);
        // Headings use the same right edges as the row values in drawPage; with discounts,
        // COLL.AMT goes on a second heading line under DISC, as the collected amount does under
        // each row.
        canvas.drawText("VOUCHER NO", MARGIN_QTY-2,baseLine+10,paint);
        canvas.drawText("BILL DATE", MARGIN_AMOUNT-2,baseLine+10,paint);
        if(dbUtils.isAddDiscInReceipt()){
            canvas.drawText("AMOUNT", MARGIN_DISCOUNT-2,baseLine+10,paint);
            canvas.drawText("DISC", MARGIN_END-2,baseLine+10,paint);
            canvas.drawText("COLL.AMT", MARGIN_END-2,baseLine+20,paint);
        }
        else{
            canvas.drawText("AMOUNT", MARGIN_END-2,baseLine+10,paint);
        }
        
        HEADING_TOP = baseLine;
        // 22 points leave room for the two-line heading; drawPage then resets baseLine to 178,
        // which lies below this rule whether it lands at 158 or 168.
        baseLine = baseLine + 22;
        canvas.drawLine(44 - 4, baseLine, 523 + 42, baseLine, paint);
               
        paint.setTextAlign(Paint.Align.LEFT);
        
        baseLine = baseLine + 10;
    }

    /**
     * Draws one page: a fresh black 0.5-point paint, the header through createPageHeaders, then
     * the receipt rows for this page from baseline 178 until the next row would pass 800. Page 1
     * starts at row 0 and later pages at (PageNo - 1) times the rows per page, so any page can be
     * drawn without drawing the ones before it.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page, int pageCounter) {
        canvas = page.getCanvas();

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);

        PageNo = pageCounter + 1;
        createPageHeaders();

        //Print Detail Items
        leftMargin = MARGIN_LEFT;
        
        if(PageNo==1){
            baseLine=MARGIN_TOP_ITEM_START;
            if (DetailCur.getCount() > 0) {
                for (int a = 0; a < DetailCur.getCount(); a++) {
                    DetailCur.moveToPosition(a);
                    // Rows fall at 178, 188 … 788 without discounts (62 rows) or 178, 198 … 778
                    // with them (31 rows); the next row, at 798, fails this check.
                    if (baseLine + 10 > MARGIN_TOP_ENDFIELD)
                        break;
                    // Records the last row placed; the range of rows drawn does not depend on it.
                    lastPrintItemPosition = a;
                    
                    paint.setTextAlign(Paint.Align.LEFT);
                    
                    // Receipt columns are 4 customer name, 3 voucher number, 2 bill date, 5
                    // amount, 11 discount and 12 collected amount, in the order of the headings.
                    String name = DetailCur.getString(4);
                    canvas.drawText(name, leftMargin + 10, baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(DetailCur.getString(3), MARGIN_QTY-2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(2), MARGIN_AMOUNT-2, baseLine, paint);
                    if(dbUtils.isAddDiscInReceipt()){
                        canvas.drawText(String.format("%."+currecyNOD+"f",DetailCur.getDouble(5)), MARGIN_DISCOUNT-2, baseLine, paint);
                        canvas.drawText(String.format("%."+currecyNOD+"f",DetailCur.getDouble(11)), MARGIN_END-2, baseLine, paint);
                        // The collected amount goes 10 points lower in the same right-hand column,
                        // which is why discount rows step 20 points.
                        canvas.drawText(String.format("%."+currecyNOD+"f",DetailCur.getDouble(12)), MARGIN_END-2, baseLine+10, paint);
                    }
                    else{
                        canvas.drawText(String.format("%."+currecyNOD+"f",DetailCur.getDouble(5)), MARGIN_END-2, baseLine, paint);
                    }
                    paint.setFakeBoldText(false);
                
                    /*******
                     * If discount exists
                     * move base line by 20 or 10
                     */
                    int extras=dbUtils.isAddDiscInReceipt()?10:0;
                    baseLine = baseLine + (10+extras);
                }
            }
        }
        else{
            baseLine=MARGIN_TOP_ITEM_START;
            //Print remaining items
            if (DetailCur.getCount() > 0) {
                // Continuation pages start at the first row of their own page, found from the page
                // index and the number of rows that fit on a page.
                int rowStep = dbUtils.isAddDiscInReceipt() ? 20 : 10;
                // 800 - 10 - 178 is 612; 612 / 10 is 61, plus 1 gives 62 rows, or 612 / 20 is 30,
                // plus 1 gives 31 rows with discounts, the same counts the first-page loop fits.
                // Page 3 without discounts therefore starts at row 124.
                int rowsPerPage = (MARGIN_TOP_ENDFIELD - 10 - MARGIN_TOP_ITEM_START) / rowStep + 1;
                for (int a = (PageNo - 1) * rowsPerPage; a < DetailCur.getCount(); a++) {
                    DetailCur.moveToPosition(a);
                    // The loop ends either when the page is full or, through the for condition, at
                    // the last receipt row.
                    if (baseLine + 10 > MARGIN_TOP_ENDFIELD) {
                        break;
                    }
                    lastPrintItemPosition = a;
                    
                    paint.setTextAlign(Paint.Align.LEFT);
                    
                    String name = DetailCur.getString(4);
                    canvas.drawText(name, leftMargin + 10, baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(DetailCur.getString(3), MARGIN_QTY-2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(2), MARGIN_AMOUNT-2, baseLine, paint);
                    
                    if(dbUtils.isAddDiscInReceipt()){
                        canvas.drawText(String.format("%."+currecyNOD+"f",DetailCur.getDouble(5)), MARGIN_DISCOUNT-2, baseLine, paint);
                        canvas.drawText(String.format("%."+currecyNOD+"f",DetailCur.getDouble(11)), MARGIN_END-2, baseLine, paint);
                        canvas.drawText(String.format("%."+currecyNOD+"f",DetailCur.getDouble(12)), MARGIN_END-2, baseLine+10, paint);
                    }
                    else{
                        canvas.drawText(String.format("%."+currecyNOD+"f",DetailCur.getDouble(5)), MARGIN_END-2, baseLine, paint);
                    }
                    paint.setFakeBoldText(false);

                    /*******
                     * If discount exists
                     * move base line by 20 or 10
                     */
                    int extras=dbUtils.isAddDiscInReceipt()?10:0;
                    baseLine = baseLine + (10+extras);
                }
            }
        }
        if (PageNo % 2 == 0)
            paint.setColor(Color.BLACK);
        else
            paint.setColor(Color.BLACK);
        page.getInfo();
    }
    
    /**
     * Checks a 0-based page index against each requested range, inclusive at both ends; an empty
     * array matches nothing.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page) {
        for (int i = 0; i <pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart()) &&
                (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }
    
    /**
     * Closes any previous document and starts a new one for the new attributes, while drawing
     * keeps the fixed 595 by 842 page size. The page count given to the framework is the
     * totalpages fixed in the constructor.
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {

        if (myPdfDocument != null) {
            myPdfDocument.close();
        }
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);
        pageHeight = 842;
        pageWidth = 595;
        // Respond to cancellation request
        if (cancellationSignal.isCanceled() ) {
            callback.onLayoutCancelled();
            return;
        }
        
        // Compute the expected number of printed pages
        computePageCount(newAttributes);
          
        // Passing true to onLayoutFinished tells the framework the layout changed; zero pages,
        // from an empty receipt cursor, fail the layout instead.
        if (totalpages > 0) {
            // Return print information to print framework
            PrintDocumentInfo info = new PrintDocumentInfo
                .Builder("receipt_report.pdf")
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
     * Draws every page index from 0 to totalpages - 1 in order. Pages in the requested ranges go
     * to the output document and the rest to a throwaway one; the output is then written to the
     * destination descriptor and closed. If no document is left from onLayout, a plain PdfDocument
     * is made here.
     */
    @Override
    public void onWrite(final PageRange[] pageRanges,
                        final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {
        // Iterate over each page of the document,
        // check if it's in the output range.

        Log.e("totalpage1111s", "onWrite: "+totalpages );

        if (myPdfDocument == null) {
            myPdfDocument = new PdfDocument();
        }

        for (int i = 0; i < totalpages; i++) {
            // Check to see if this page is in the output range.
            if (pageInRange(pageRanges, i)) {
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth,
                    pageHeight, i).create();

                PdfDocument.Page page =
                    myPdfDocument.startPage(newPage);

                // Check for cancellation.
                if (cancellationSignal.isCanceled()) {
                    // On cancel, the page already started is finished before closing, and the
                    // field is cleared so the next write makes a new document.
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }

                // Page Drawing Code
                drawPage(page,i);

                // Rendering is complete, so page can be finalized.
                myPdfDocument.finishPage(page);
            } else {
                // Pages outside the range are drawn on a scratch document so later pages
                // continue from the right row.
                PdfDocument scratch = new PdfDocument();
                PdfDocument.Page page = scratch.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create());
                drawPage(page,i);
                scratch.finishPage(page);
                scratch.close();
            }
        }

        // Write PDF document to file
        try {
            // An IOException reports the failure and returns before onWriteFinished; the finally
            // block closes the document on both paths.
            myPdfDocument.writeTo(new FileOutputStream(
                destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // The document is closed and dropped after each write, so another write starts a new
            // one.
            myPdfDocument.close();
            myPdfDocument = null;
        }

        // Signal the print framework the document is complete
        callback.onWriteFinished(pageRanges);
    }

    /**
     * Draws a bare page label at the bottom-left, so it needs the canvas and paint of a page that
     * drawPage has already set up.
     */
    public void  setPageNumber(int pageNo){
        canvas.drawText("Page "+pageNo, 42, 810, paint);
    }
}
