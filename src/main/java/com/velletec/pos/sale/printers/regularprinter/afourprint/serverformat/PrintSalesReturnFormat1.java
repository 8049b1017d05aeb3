/*
 * Draws a sales return as fixed-size PDF pages for the Android print framework. The constructor
 * loads column positions from the format table, measures the item names and estimates the page
 * count. onLayout reports that count. onWrite then calls drawPage for every page index in order.
 * drawPage draws the header and continues the item rows from where the previous page stopped. Once
 * the last item is placed, it adds the subtotal, ledger rows, grand total, HSN summary and footer.
 * baseLine, canvas, paint, lastPrintItemPosition and totalsPrinted are shared across calls, so the
 * pages of one write must be drawn in ascending order.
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
import java.util.List;

import com.google.zxing.BarcodeFormat;

/**
 * As a PrintDocumentAdapter, the framework calls onLayout first and then onWrite. All drawing
 * happens inside onWrite, one page at a time.
 */
public class PrintSalesReturnFormat1 extends PrintDocumentAdapter {

    private final Context context;
    /**
     * The cursors come from the caller and are read by column position. MasterCur column 0 is the
     * invoice number, 1 the date as year-month-day, 2 the grand total and 11 the party state.
     * CompanyCur column 3 is the company name. The class moves these cursors itself, and no method
     * shown here closes them.
     */
    private final Cursor CompanyCur,MasterCur,DetailCur,LedgerCur,FootCur,HSNSummaryCur,DataSubTotalCur;
    private final ApplicationPermissions permissions;
    /**
     * PageNo is the 1-based number of the page being drawn. baseLine is the running y position in
     * points, written by every drawing helper. rectfr and rectto are the top and bottom of the
     * page boundary; the header sets them and the footer reuses them.
     */
    int PageNo, baseLine, leftMargin, rectto, rectfr;
    /**
     * Set once in the constructor and never recomputed. It is the page count given to the
     * framework, the loop bound in onWrite and the M in "Page N of M".
     */
    public int totalpages = 0;
    private final Typeface typeface;
    private final Paint paint;
    private final Rect bounds;
    /**
     * These start at 842 by 595 points, the A4 size. A format row in updateColumnFieldsAlignment
     * replaces them, and onWrite builds every PageInfo from these values rather than from the
     * printer media.
     */
    private int pageHeight, pageWidth;
    /**
     * Created in onLayout and closed and set to null at the end of onWrite, whether the write
     * succeeds, fails or is cancelled.
     */
    public PdfDocument myPdfDocument;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    /**
     * The canvas of the page currently being drawn, set at the start of drawPage. The header,
     * column, HSN, footer and e-invoice helpers draw on it, so they are only meaningful while
     * drawPage runs.
     */
    private Canvas canvas;

    /**
     * Default x positions of the left edge of each column, in points. They apply only when no
     * active format row exists. A position of zero or less for MRP or UNIT means that column is
     * left out. When MRP is not positive, the IncRate position stands in for it.
     */
    private int MARGIN_LEFT = 30, MARGIN_SL = 30, MARGIN_ITEM_NAME = 50, MARGIN_HSN = 260, MARGIN_QTY = 300, MARGIN_BILLQTY = 342, MARGIN_MRP = 384, MARGIN_INCRATE= 0, MARGIN_RATE = 429, MARGIN_UNIT = 474, MARGIN_DESC = 500, MARGIN_AMOUNT = 522, MARGIN_RIGHT = 565;
    /**
     * MARGIN_TAX stays zero unless the format row supplies it, and zero means no tax-rate column
     * after HSN. The e-invoice QR image is drawn at x 450.
     */
    private int  MARGIN_TAX = 0,  MARGIN_INCAMT = 0, MARGIN_INDIA_EINVOICE_QR = 450;
    /**
     * Item rows stop at 715 and the footer area begins there. The page boundary runs from 44 down
     * to 800, which is the header's 756-point rectangle.
     */
    private final int MARGIN_TOP_START = 32, MARGIN_TOP_ENDFIELD = 800;
    /**
     * Replaced by the format row. The constructor then pushes it 122 points lower when the
     * e-invoice block is shown, matching the block's height in setIndianEInvoiceDetails.
     */
    private int MARGIN_TOP_ITEM_START = 178;
    private final int MARGIN_TOP_FOOTER_START = 715;
    /**
     * The constructor moves both values up by the HSN block height. The grand total and its rule
     * then sit directly above the amount-in-words and HSN area.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683, MARGIN_TOP_LAST_TOTAL_FIELD = 693;
    private final String qrNarration = "";
    /**
     * Text sizes in points. NORMAL_SIZE is the size most text is measured and drawn at, so
     * changing it changes word wrapping and row fit.
     */
    private final int NORMAL_SIZE = 8,TITLE_SIZE = 12, MIDIUM_SIZE = 10, TOTAL_SIZE = 9, LARGE_SIZE = 14;
    /**
     * Vertical space reserved for the amount in words and the HSN table: 74 points, plus 12 per
     * HSN row when that table is drawn. The page estimate and the trailing-page fit test in
     * drawPage both add it.
     */
    private int HSNSUMMARYSIZE = 0;
    /**
     * HEADING_TOP is the y of the column heading row, where every vertical column line starts.
     * lastPrintItemPosition is the index of the last item drawn, and it carries over from one page
     * to the next so the following page resumes after it.
     */
    private int HEADING_TOP = 0,lastPrintItemPosition = 0, currencyNOD=2;
    /**
     * Set by createpageFooter and reset at the start of onWrite. The trailing-page branch of
     * drawPage checks it so the totals and footer are drawn on only one page per write.
     */
    private boolean totalsPrinted = false;
    /**
     * E-invoice values from the first MasterCur row. The block is drawn only when INDEIDetails is
     * "Yes" and the IRN is non-empty. These values are read in the constructor and read again by
     * every header.
     */
    private String INDEIDetails = "No",INDEIQREncryptedData = "",INDEIIRNNumber="",INDEIACKNumber="",INDEIACKDate="";

    /**
     * Steps run in a fixed order. The database handles come first, because
     * updateColumnFieldsAlignment needs them. The loaded margins must be in place before the
     * isRpQty shift and the page estimate. The paint must be set up before item names are
     * measured, so those widths match the ones drawPage measures.
     */
    public PrintSalesReturnFormat1(Context context, Cursor compCur, Cursor masterCur, Cursor dCur, Cursor ledger, Cursor footCur, Cursor HSNSummayCur, Cursor datSubTotalCur) {
        this.context = context;
        this.CompanyCur =  compCur;
        this.MasterCur =  masterCur;
        this.DetailCur =  dCur;
        this.LedgerCur =  ledger;
        this.FootCur =  footCur;
        this.HSNSummaryCur = HSNSummayCur;
        this.DataSubTotalCur = datSubTotalCur;
        // The flags IEI and gstTax read here choose between the e-invoice block and the GST-style
        // HSN columns throughout the class.
        this.permissions = Utils.getApplicationFeatures();

        PageNo = 0;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        // The number of decimals used in every "%.Nf" money format in this class.
        currencyNOD = dbUtils.getCurrencyDecimals();
        int aheight = 842, awidth= 595;
        pageHeight =aheight;
        pageWidth = awidth;

        // Overwrites the defaults above, including the page size and the item start, if an active
        // format row exists for the configured format.
        updateColumnFieldsAlignment();

        // All text uses the bundled arial.ttf face. The paint stays in stroke style so the
        // boundary and the lines are outlines; the header switches to fill style for text.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);

        bounds = new Rect();

        //Ind E-Invoice settings
        if(permissions.IEI==1){
            // Reads the first master row. The e-invoice fields are read again in createPageHeaders
            // for every page.
            masterCur.moveToPosition(0);
            INDEIDetails = masterCur.getString(masterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
            INDEIQREncryptedData = masterCur.getString(masterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
            INDEIIRNNumber = masterCur.getString(masterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
            INDEIACKNumber = masterCur.getString(masterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
            INDEIACKDate = masterCur.getString(masterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();

            if(INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()){
                // Keeps the page estimate consistent with the 122 points setIndianEInvoiceDetails
                // adds below the party block.
                MARGIN_TOP_ITEM_START = MARGIN_TOP_ITEM_START+122;
            }
        }

        // Without isRpQty, no billed-quantity column is drawn. HSN and QTY move right by the gap
        // between BILLQTY and the next column, MRP or else RATE. With the defaults, 384 - 342 =
        // 42, so HSN moves to 302 and QTY to 342. The tax column moves only when it exists.
        if(!dbUtils.isRpQty()){
            int exclusivewidth = ( MARGIN_MRP > 0 ? MARGIN_MRP :  MARGIN_RATE) - MARGIN_BILLQTY;
            MARGIN_HSN = MARGIN_HSN+exclusivewidth;
            MARGIN_QTY = MARGIN_QTY + exclusivewidth;
            if(MARGIN_TAX!=0){
                MARGIN_TAX  = MARGIN_TAX + exclusivewidth;
            }
        }else {
            // This width is zero with or without an MRP column, so the layout stays as loaded.
            int exclusivewidth = ( MARGIN_MRP > 0 ? MARGIN_MRP :  MARGIN_RATE) - ( MARGIN_MRP > 0 ? MARGIN_MRP :  MARGIN_RATE);
            MARGIN_HSN = MARGIN_HSN+exclusivewidth;
            MARGIN_QTY = MARGIN_QTY + exclusivewidth;
            MARGIN_BILLQTY = MARGIN_BILLQTY + exclusivewidth;
            if(MARGIN_TAX!=0){
                MARGIN_TAX  = MARGIN_TAX + exclusivewidth;
            }
        }

        //count item names that fit in one line and names that wrap
        int nameline = 0,nameline2=0;
        if(dCur.getCount()>0)
        for (int i=0;i<dCur.getCount();i++){
            dCur.moveToPosition(i);
            String itemname = dCur.getString(1);
            paint.setTextSize(NORMAL_SIZE);
            paint.getTextBounds(itemname,0,itemname.length(),bounds);
            // A name counts as wrapping when its width plus 20 is more than the item column width,
            // MARGIN_HSN - MARGIN_ITEM_NAME. drawPage uses plus 10 when it decides how to draw the
            // name.
            if(bounds.width()+20>MARGIN_HSN-MARGIN_ITEM_NAME){
                nameline2++;
            }else {
                nameline++;
            }
        }else {
            nameline = 0;
        }

        // Each item adds 15 points plus 10 for its name, whether or not the name wraps, so 25 per
        // item. Each ledger adds 10. The fixed 20 and 87 cover the space around the rows. Example:
        // 10 items and 2 ledgers give 20 + 250 + 20 + 87 = 377 before the HSN block.
        int detailItemPage = 20+(dCur.getCount()*15)+(nameline*10)+(nameline2*10)+(ledger.getCount()*10)+87;

        //if hsn column
        if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
            //factor line space
            HSNSUMMARYSIZE = 74+(HSNSummayCur.getCount() * 12);
            // This applies when the gstTax flag is not 1000 and the company is registered, which
            // are the same conditions under which createHSNArea draws the table.
            detailItemPage = detailItemPage+HSNSUMMARYSIZE;

            //set hsn total amount fields
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD-74-(HSNSummayCur.getCount() * 12);
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD-74-(HSNSummayCur.getCount() * 12);
        }else {
            //factor line space
            HSNSUMMARYSIZE = 74;
            // Without the HSN table, only the 74 points for the amount in words and the spacing
            // are reserved.
            detailItemPage = detailItemPage+HSNSUMMARYSIZE;

            //set hsn total amount fields
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD-74;
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD-74;
        }

        // The usable height per page is the space between the item start and the footer start (715),
        // where items stop. Example with the defaults (item start 178, so 537 usable), 10 short
        // items, 2 ledgers and 3 HSN rows: 20+150+100+20+87+74+36=487, and ceil(487/537)=1 page.
        // The result feeds "Page N of M" and the page count in onLayout.
        totalpages =  (int) Math.ceil((double) detailItemPage/(MARGIN_TOP_FOOTER_START-MARGIN_TOP_ITEM_START));
        // Shows the estimated page count to the user when the adapter is created.
        Utils.showToast("Pages "+totalpages,Toast.LENGTH_LONG);
    }

    /**
     * Draws the amount in words 10 points below yaxis. When the HSN table applies, it then draws
     * the table with one 12-point row per summary row, a totals row and the tax in words.
     * Intra-state means gstTax is 1 and the party state in MasterCur column 11 equals the company
     * state. It splits tax into central (columns 2 and 4) and state (columns 3 and 5) rates and
     * amounts. Other cases print one integrated rate (column 7) and amount (column 6).
     */
    private void createHSNArea(int hsncount, int yaxis, double totalAmount){
        baseLine = yaxis + 10;
        leftMargin = MARGIN_LEFT;

        System.out.println("#### : HSN : STRAT :" + baseLine);

        //amount in words
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(10f);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        // The total is converted with EnglishNumberToWords and prefixed with the main currency
        // name.
        canvas.drawText(dbUtils.getMainCurrency()+" "+ EnglishNumberToWords.convert(totalAmount), leftMargin + 10, baseLine + 10, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        // The table starts 20 points lower, below the two lines of amount in words.
        baseLine +=20;
        if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {

            //table line
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            //headings
            canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);

            canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
            canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);

            // The cursor is moved to its first row because column 11 of that row decides the
            // intra-state layout in the header, the rows, the totals and the vertical lines.
            MasterCur.moveToFirst();
            if(permissions.gstTax==1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())){
                //center
                canvas.drawText("Central Tax", leftMargin + 205, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 180, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 230, baseLine + 20, paint);

                //state
                canvas.drawText("State Tax", leftMargin + 310, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 295, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);

            }else {
                //Integrated type
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("Integrated Tax", 320, baseLine + 10, paint);

                canvas.drawText("Rate", leftMargin + 230, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }

            canvas.drawText("Total", leftMargin + 450, baseLine + 10, paint);
            canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 20, paint);

            // y is the top of the table, where the full-height vertical lines start. y1 is 15
            // points lower, where the Rate and Amount dividers start, so they do not cut through
            // the group headings above them.
            int y = baseLine;
            int y1 = baseLine+15;

            //tax line
            canvas.drawLine(205,baseLine+12,320,baseLine+12,paint);
            canvas.drawLine(320,baseLine+12,435,baseLine+12,paint);

            paint.setFakeBoldText(false);
            baseLine = baseLine + 22;

            System.out.println("#### : HSN : HEAD END :" + baseLine);

            //table line
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            double HSNTaxAmount = 0,TotalTaxableValue=0,TotalCentralAmount=0,TotalStateAmount=0;
            // The per-row totals add the amounts after roundValue, the same values printed in each
            // row. The taxable total adds column 1 without rounding and is only formatted to
            // currencyNOD decimals when printed.
            for(int j=0;j<hsncount;j++){
                HSNSummaryCur.moveToPosition(j);
                //dataloop
                paint.setTextAlign(Paint.Align.LEFT);
                TotalTaxableValue = TotalTaxableValue + HSNSummaryCur.getDouble(1); //bill value

                //hsn sales figures
                TotalCentralAmount = TotalCentralAmount + dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD);
                TotalStateAmount = TotalStateAmount + dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD);

                // Text aligned right is anchored at the right edge of its cell. For example, 203
                // is 2 points left of the divider at 205, and 318 is 2 points left of 320.
                canvas.drawText(HSNSummaryCur.getString(0),30+12,baseLine+10,paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.format("%."+currencyNOD+"f",dbUtils.roundValue(HSNSummaryCur.getDouble(1),currencyNOD)),203,baseLine+10,paint);

                if(permissions.gstTax==1){
                    if(MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                        //central
                        canvas.drawText(HSNSummaryCur.getString(2) + "%", 248, baseLine + 10, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f",dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)), 318, baseLine + 10, paint);
                        //state
                        canvas.drawText(HSNSummaryCur.getString(3) + "%", 363, baseLine + 10, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f",dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD)), 433, baseLine + 10, paint);

                        HSNTaxAmount = HSNTaxAmount+dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)+dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD);
                        canvas.drawText(String.format("%."+currencyNOD+"f",dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)+dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD)), MARGIN_RIGHT-2, baseLine + 10, paint);

                    }else {
                        //inter state
                        HSNTaxAmount = HSNTaxAmount+dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD);

                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 10, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f",dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), 433, baseLine + 12, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f",dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), MARGIN_RIGHT-2, baseLine + 12, paint);
                    }
                }else {
                    //inter state
                    HSNTaxAmount = HSNTaxAmount+dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD);

                    canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, paint);
                    canvas.drawText(String.format("%."+currencyNOD+"f",dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), 433, baseLine + 12, paint);
                    canvas.drawText(String.format("%."+currencyNOD+"f",dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), MARGIN_RIGHT-2, baseLine + 12, paint);
                }

                baseLine = baseLine+12;
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            }

            // Opens one more 12-point row for the totals. Its text is drawn 3 points above the new
            // bottom line, inside that row.
            baseLine = baseLine+12;
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            //amount
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            //bottom total
            canvas.drawText("Total",30+12,baseLine-3,paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%."+currencyNOD+"f",TotalTaxableValue),203,baseLine-3,paint);
            canvas.drawText(String.format("%."+currencyNOD+"f",HSNTaxAmount),MARGIN_RIGHT-2,baseLine-3,paint);

            if(permissions.gstTax==1){
                if(MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    //central
                    canvas.drawText(String.format("%."+currencyNOD+"f",dbUtils.roundValue(TotalCentralAmount,currencyNOD)), 318, baseLine -3, paint);
                    //state
                    canvas.drawText(String.format("%."+currencyNOD+"f",dbUtils.roundValue(TotalStateAmount,currencyNOD)), 433, baseLine -3, paint);
                }else {
                    //inter state
                    canvas.drawText(String.format("%."+currencyNOD+"f",dbUtils.roundValue(HSNTaxAmount,currencyNOD)), 433, baseLine -3, paint);
                }
            }else {
                //inter state
                canvas.drawText(String.format("%."+currencyNOD+"f",dbUtils.roundValue(HSNTaxAmount,currencyNOD)), 433, baseLine -3, paint);
            }

            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            // The vertical dividers are drawn only after all rows, because their bottom end is the
            // final baseLine.
            canvas.drawLine(150,baseLine,150,y,paint); //vertical

            //both types
            canvas.drawLine(205,baseLine,205,y,paint);
            canvas.drawLine(435,baseLine,435,y,paint);

            // Intra-state layout: 250 and 365 split Rate from Amount inside the central and state
            // groups, and 320 separates the two groups from top to bottom. Otherwise only 320
            // splits the single integrated Rate and Amount, starting below the heading.
            if(permissions.gstTax==1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawLine(250,baseLine,250,y1,paint); //vertical
                canvas.drawLine(365,baseLine,365,y1,paint); //vertical line

                canvas.drawLine(320,baseLine,320,y,paint); //vertical
            }else {
                canvas.drawLine(320,baseLine,320,y1,paint); //vertical line

            }

            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            // setFlags replaces every paint flag, so bold is on only until the setFlags(0) at the
            // end of the method clears it again.
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            canvas.drawText(dbUtils.getMainCurrency()+" "+EnglishNumberToWords.convert(HSNTaxAmount), leftMargin + 115, baseLine + 10, paint);

            baseLine += 10;

        }
        paint.setFlags(0);
    }

    /**
     * Each page starts with the same header: the title and page number, the boundary rectangle,
     * the invoice number and date box, the company block on the left and the party block on the
     * right. The e-invoice block follows when enabled, then the column headings. On return,
     * baseLine is 10 points below the heading row's bottom line, which is where the first item
     * row's text goes.
     */
    private void createPageHeaders() {
        baseLine = MARGIN_TOP_START;
        leftMargin = 296;

        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        //Indian E-Invoice Details
        INDEIDetails  = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
        INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
        INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
        INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
        INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("SALES RETURN", leftMargin , baseLine, paint);

        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Page "+PageNo+" of "+totalpages, MARGIN_RIGHT-2, baseLine+10, paint);

        baseLine = baseLine + 12;
        // With MARGIN_TOP_START at 32, rectfr is 44 and rectto is 800. The footer's signature box
        // and closing boundary end at that same rectto.
        rectfr = baseLine;
        rectto = baseLine +756;

        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);//boundary

        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawLine(300,baseLine+14,MARGIN_RIGHT,baseLine+14,paint); //horizontal inner
        canvas.drawLine(430,baseLine,430,baseLine+14,paint); //vertical inner

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO",300+4,baseLine+10,paint);

        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0),334,baseLine+10,paint);

        paint.setFakeBoldText(true);
        canvas.drawText("DATE ",430+10,baseLine+10,paint);

        // Turns a year-month-day date into day/month/year for the DATE box.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = inputFormat.parse(MasterCur.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String output = outputFormat.format(date);

        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(output,430+40,baseLine+10,paint);
        paint.setFakeBoldText(true);

        // The party block on the right follows its own y cursor, p, which starts 30 below the top
        // of the box. baseLine moves down the company block on the left and alone decides where
        // the headings begin.
        int p = baseLine+30;
        baseLine = baseLine + 12;

        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT+2;
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        baseLine = baseLine + 10;
        String address1 = CompanyCur.getString(4);
        canvas.drawText(address1,leftMargin,baseLine,paint);

        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);

        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);

        baseLine = baseLine + 10;
        // "Pin :" is added only when the pin is non-empty; otherwise an empty string is drawn and
        // the line stays blank.
        String pin =""; if(CompanyCur.getString(7).trim().length()>0)pin = "Pin :"+CompanyCur.getString(7).trim();
        canvas.drawText(pin, leftMargin, baseLine, paint);

        baseLine = baseLine + 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);

        //comp mobile or fax or email or website
        baseLine = baseLine + 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);

        baseLine = baseLine + 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);

        //cst or vat
        baseLine = baseLine + 10;

        if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
            if (!dbUtils.isUnregisteredCompany()) {
                // The label is GSTIN when gstTax is 1 and TRN otherwise. baseLine moves down only
                // when this line is printed.
                String str = permissions.gstTax == 1? "GSTIN :" : "TRN :";
                canvas.drawText(str + CompanyCur.getString(12), leftMargin, baseLine, paint);
                baseLine = baseLine + 10;
            }
        }

        // The FSSAI line from CompanyCur column 35 is drawn at the current line. The 8-point step
        // after it happens whether or not the line was printed.
        if(CompanyCur.getString(35).trim().length()>0){
            canvas.drawText("FSSAI No :"+CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
        }
        baseLine = baseLine + 8;

        /*
         * To Address
         * */
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText(MasterCur.getString(4), 310,p, paint);

        p = p + 10;
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        // Addresses longer than 48 characters are cut into pieces by Utils.getsplitByNumber with
        // 45. Each piece is drawn 10 points below the previous one.
        if (MasterCur.getString(5).length() > 48) {
            String[] address = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for(int j=0;j<address.length;j++){
                canvas.drawText(address[j], 310,p, paint);
                p = p + 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), 310,p, paint);
            p = p + 10;
        }

        if(MasterCur.getString(10).trim().length()>0){
            String str = Utils.getApplicationFeatures().gstTax == 1? "GSTIN :" : "TRN :";
            canvas.drawText(str+MasterCur.getString(10), 310,p, paint);
            p = p + 10;
        }

        //state details
            if(MasterCur.getString(11).trim().length()>0){
                canvas.drawText("State : "+MasterCur.getString(11)+" Code : "+dbUtils.getStateCode(MasterCur.getString(11).trim()), 310,p, paint);
            }

        // Divides the company block from the party block, from the top of the boundary at 44 down
        // to where the company block ends.
        canvas.drawLine(300,44,300,baseLine,paint); //vertical inner

        //indian e-invoice details
        if(permissions.IEI==1)
            if(INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()){
                // Draws the block at the current baseLine and leaves baseLine 122 points lower,
                // the same amount the constructor added to the item start.
                setIndianEInvoiceDetails();
            }

        // Each centered heading sits at the midpoint between its column edge and the next one.
        // With the default positions, MRP is centered at 384 + (429 - 384) / 2 = 406. This branch
        // adds HSN and the optional TAX% headings; the else branch leaves them out.
        if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            canvas.drawText("SL", MARGIN_SL+4, baseLine + 10, paint);

            canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME+10, baseLine + 10, paint);

            paint.setTextAlign(Paint.Align.CENTER);
            if(MARGIN_TAX>0) {
                //tax column
                canvas.drawText(" HSN",MARGIN_HSN + ( (MARGIN_TAX -MARGIN_HSN) /2), baseLine + 10, paint);
                canvas.drawText("TAX%",MARGIN_TAX + ( (MARGIN_QTY -MARGIN_TAX) /2), baseLine + 10, paint);
            }else {
                canvas.drawText(" HSN", MARGIN_HSN + ( (MARGIN_QTY -MARGIN_HSN) /2), baseLine + 10, paint);
            }

            // With isRpQty, QUANTITY spans from QTY to MRP, or to RATE when there is no MRP
            // column. RETURN and REPLACE sit on a second heading line. drawDataColumn draws the
            // rule between the two heading lines and the BILLQTY divider.
            if(dbUtils.isRpQty()) {
                canvas.drawText("QUANTITY", MARGIN_QTY + (( MARGIN_MRP >0 ? MARGIN_MRP :  MARGIN_RATE)-MARGIN_QTY) /2, baseLine + 10, paint);
                canvas.drawText("RETURN", MARGIN_QTY + ( MARGIN_BILLQTY -MARGIN_QTY) /2, baseLine + 20, paint);
                canvas.drawText("REPLACE", MARGIN_BILLQTY + (( MARGIN_MRP >0 ? MARGIN_MRP :  MARGIN_RATE)-MARGIN_BILLQTY) /2, baseLine + 20, paint);
            }else {
                canvas.drawText("QUANTITY", MARGIN_QTY + (( MARGIN_MRP >0 ? MARGIN_MRP :  MARGIN_RATE)-MARGIN_QTY) /2, baseLine + 10, paint);
            }

            //mrp column
            if(MARGIN_MRP>0) {
                canvas.drawText("MRP", MARGIN_MRP + ( MARGIN_RATE -MARGIN_MRP) /2, baseLine + 10, paint);
            }

            //rate column
            if(MARGIN_UNIT>0) {
                // With a unit column, RATE and UNIT each get a cell. Without one, RATE spans up to
                // DISC and the item rows print "Per <unit>" under the rate.
                canvas.drawText("RATE", MARGIN_RATE + ( MARGIN_UNIT -MARGIN_RATE) /2, baseLine + 10, paint);
                canvas.drawText("UNIT", MARGIN_UNIT + ( MARGIN_DESC -MARGIN_UNIT) /2, baseLine + 10, paint);
            }else {
                canvas.drawText("RATE", MARGIN_RATE + ( MARGIN_DESC -MARGIN_RATE) /2, baseLine + 10, paint);
            }

            canvas.drawText("DISC", MARGIN_DESC + ( MARGIN_AMOUNT -MARGIN_DESC) /2, baseLine + 10, paint);

            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("AMOUNT", MARGIN_RIGHT-2, baseLine + 10, paint);

        }else {
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, paint);

            canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);

            paint.setTextAlign(Paint.Align.CENTER);

            //mrp column
            if(MARGIN_MRP>0) {
                canvas.drawText("MRP", MARGIN_MRP + ( MARGIN_RATE -MARGIN_MRP) /2, baseLine + 10, paint);
            }

            //rate column
            if(MARGIN_UNIT>0) {
                canvas.drawText("RATE", MARGIN_RATE + ( MARGIN_UNIT -MARGIN_RATE) /2, baseLine + 10, paint);
                canvas.drawText("UNIT", MARGIN_UNIT + ( MARGIN_DESC -MARGIN_UNIT) /2, baseLine + 10, paint);
            }else {
                canvas.drawText("RATE", MARGIN_RATE + ( MARGIN_DESC -MARGIN_RATE) /2, baseLine + 10, paint);
            }

            canvas.drawText("DISC", MARGIN_DESC + ( MARGIN_AMOUNT -MARGIN_DESC) /2, baseLine + 10, paint);

            if(dbUtils.isRpQty()) {
                canvas.drawText("QUANTITY",MARGIN_QTY + (( MARGIN_MRP >0 ? MARGIN_MRP :  MARGIN_RATE )-MARGIN_QTY) /2, baseLine + 10, paint);
                canvas.drawText("RETURN", MARGIN_QTY + ( MARGIN_BILLQTY -MARGIN_QTY) /2, baseLine + 20, paint);
                canvas.drawText("REPLACE", MARGIN_BILLQTY + (( MARGIN_MRP >0 ? MARGIN_MRP :  MARGIN_RATE)-MARGIN_BILLQTY) /2, baseLine + 20, paint);
            }else {
                canvas.drawText("QUANTITY", MARGIN_QTY + (( MARGIN_MRP >0 ? MARGIN_MRP :  MARGIN_RATE )-MARGIN_QTY) /2, baseLine + 10, paint);
            }

            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("AMOUNT", MARGIN_RIGHT-2, baseLine + 10, paint);
        }

        // The heading row is 22 points tall. HEADING_TOP keeps its top edge so drawDataColumn can
        // start every vertical line there.
        HEADING_TOP = baseLine;
        baseLine = baseLine + 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 10;
    }

    /**
     * Draws the footer at fixed positions near the bottom of the page: an optional declaration,
     * the signature box, the company name and the computer-generated note under the boundary. The
     * boundary is then drawn again. Setting totalsPrinted first keeps any later page from printing
     * the totals again.
     */
    private void createpageFooter() {
        totalsPrinted = true;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT;

        baseLine = 705;
        // The footer starts at 765, below the HSN area.
        baseLine = baseLine+60;

        // The declaration text is fetched with the key "SALESRETRUN". It is split by
        // Utils.getsplitByNumber at 53, and only the first three pieces are drawn, 10 points
        // apart.
        String declaratione = dbUtils.getVoucherDeclaration("SALESRETRUN","");
        // Both branches leave baseLine at 775, so the signature box top is always 755. With a
        // declaration, its lines sit at 775, 785 and 795, beside the box.
        if(declaratione.length()>0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine = baseLine + 10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);

            String[] declaration = Utils.getsplitByNumber(declaratione.trim(), 53);
            for (int j = 0; j < declaration.length; j++) {
                if (j < 3)
                    canvas.drawText(declaration[j], leftMargin + 10, baseLine + (j * 10), paint);
            }
        }else baseLine = baseLine + 10;

        paint.setStyle(Paint.Style.STROKE);

        //qr code column
        if(dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            canvas.drawRect(350, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        }else {
            canvas.drawRect(290, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);

        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // The company name sits 10 points above the reference line, at 765, and "Authorised
        // Signatory" sits 3 points above the boundary bottom.
        canvas.drawText(" for "+CompanyCur.getString(3),550,baseLine-10,paint);
        paint.setFlags(0);
        canvas.drawText("Authorised Signatory",550,rectto-3,paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // This line is centered at x 296 and placed at rectto + 10, just outside the boundary.
        canvas.drawText("This is a Computer Generated Invoice",296,rectto+10,paint);

        paint.setTextAlign(Paint.Align.LEFT);
        baseLine +=20;

        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // The boundary is drawn again in stroke style and bold, after the footer switched the
        // paint between fill and stroke.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);//boundary
    }

    private int computePageCount(PrintAttributes printAttributes) {
        int itemsPerPage = 4; // default item count for portrait mode

        PrintAttributes.MediaSize pageSize = printAttributes.getMediaSize();
        if (!pageSize.isPortrait()) {
            // Six items per page in landscape orientation
            itemsPerPage = 6;
        }

        int printItemCount = 1;

        return (int) Math.ceil(printItemCount / itemsPerPage);
    }

    /**
     * Draws the vertical dividers of the item table from headtop down to bottom, then the
     * horizontal line that closes the table at bottom. A column whose position is zero or less
     * (UNIT, MRP, TAX) gets no divider. HSN and TAX dividers appear only under the same GST
     * conditions as their headings.
     */
    private void drawDataColumn(int headtop, int bottom) {
        canvas.drawLine(MARGIN_ITEM_NAME, headtop, MARGIN_ITEM_NAME, bottom, paint);

        if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawLine(MARGIN_HSN, headtop, MARGIN_HSN, bottom, paint);

            if(MARGIN_TAX>0){
                canvas.drawLine(MARGIN_TAX, headtop, MARGIN_TAX, bottom, paint);
            }
        }

        if(dbUtils.isRpQty()) {
            // The BILLQTY divider and the rule under QUANTITY start 12 points below the heading
            // top, so QUANTITY stays one undivided heading above RETURN and REPLACE.
            canvas.drawLine(MARGIN_BILLQTY, headtop+12, MARGIN_BILLQTY, bottom, paint);
            canvas.drawLine(MARGIN_QTY, headtop+12, ( MARGIN_MRP >0 ? MARGIN_MRP :  MARGIN_RATE), headtop+12, paint);
        }

        canvas.drawLine(MARGIN_QTY, headtop, MARGIN_QTY, bottom, paint);

        if(MARGIN_UNIT>0) {
            canvas.drawLine(MARGIN_UNIT, headtop, MARGIN_UNIT, bottom, paint);
        }

        if(MARGIN_MRP>0) {
            canvas.drawLine(MARGIN_MRP, headtop, MARGIN_MRP, bottom, paint);
        }

        canvas.drawLine(MARGIN_RATE, headtop, MARGIN_RATE, bottom, paint);

        canvas.drawLine(MARGIN_DESC, headtop, MARGIN_DESC, bottom, paint);

        canvas.drawLine(MARGIN_AMOUNT, headtop, MARGIN_AMOUNT, bottom, paint);

        canvas.drawLine(MARGIN_LEFT,bottom, MARGIN_RIGHT, bottom, paint);
    }

    /**
     * Draws one page. It adds the header, then item rows until the next row would pass 715. Page 1
     * starts at item 0; later pages start after lastPrintItemPosition. After the last item, the
     * totals, HSN area and footer are drawn if they fit; otherwise the table is closed at 715 and
     * a later page adds them.
     */
    private void drawPage(PdfDocument.Page page, int pageNumber) {
        canvas = page.getCanvas();
        // The framework passes a 0-based index, so PageNo shown in the header is 1-based.
        PageNo = pageNumber + 1;
        createPageHeaders();

        leftMargin = MARGIN_LEFT;

        if (PageNo==1) {
            for (int k = 0; k < DetailCur.getCount(); k++) {
                DetailCur.moveToPosition(k);
                String itemname = DetailCur.getString(1);
                // The name is measured with the paint as the header left it, at NORMAL_SIZE. The
                // measured width decides whether the name wraps.
                paint.getTextBounds(itemname,0,itemname.length(),bounds);

                //if item row take greater length or canvas width then increment 2 line below
                int incrementlinefactor = 2;
                if(bounds.width()+10>MARGIN_HSN-MARGIN_ITEM_NAME){
                    incrementlinefactor = 2;
                }else {
                    incrementlinefactor = 1;
                }

                //if already reach max overflow
                int getHeightValidation = 10; if(incrementlinefactor==1)getHeightValidation = 10; else getHeightValidation = 25;
                if(baseLine+getHeightValidation > 715){ //715 is the bottom limit for item rows
                    drawDataColumn(HEADING_TOP, baseLine+getHeightValidation);
                    break;
                }else {
                    // Recorded before the row is drawn, so the next page resumes at k + 1.
                    lastPrintItemPosition = k;

                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf(k + 1), MARGIN_SL + 2, baseLine, paint); //sl

                    int f;
                    if(bounds.width()+10>MARGIN_HSN-MARGIN_ITEM_NAME){
                        //wrap the item name word by word inside the item name column
                        int char_width =   bounds.width() / itemname.length();
                        String[] orderof_item_name = itemname.split(" ");
                        int increment_name_length = 10; f = 0;
                        for(int i=0;i<orderof_item_name.length;i++){
                            paint.getTextBounds(orderof_item_name[i].trim(),0,orderof_item_name[i].trim().length(),bounds);
                            if(MARGIN_ITEM_NAME+increment_name_length+bounds.width()<=MARGIN_HSN){
                                canvas.drawText(orderof_item_name[i].trim(), MARGIN_ITEM_NAME + increment_name_length, baseLine + f, paint); //item name
                                increment_name_length = increment_name_length+bounds.width()+char_width;
                            }else {
                                f = f + 10;
                                canvas.drawText(orderof_item_name[i].trim(), MARGIN_ITEM_NAME + 10, baseLine + f, paint); //item name
                                increment_name_length = 10+bounds.width()+char_width;
                            }
                        }
                    }else {
                        canvas.drawText(itemname, MARGIN_ITEM_NAME + 10, baseLine, paint); //item name
                        f = 0;
                    }
                    paint.setTextAlign(Paint.Align.LEFT);
                    if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
                        if(MARGIN_TAX>0){
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint); //hsn
                            paint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ( (MARGIN_QTY -MARGIN_TAX) /2), baseLine, paint); //tax rate
                            paint.setTextAlign(Paint.Align.LEFT);
                        }else {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint); //hsn
                        }
                    }

                    // Quantities use the item's own decimals from column 30. The return quantity
                    // is columns 19 + 20 and the replace quantity is column 22. With no unit
                    // column, the unit name from column 28 is appended to each quantity.
                    paint.setTextAlign(Paint.Align.RIGHT);
                    if(dbUtils.isRpQty()) {
                        if(MARGIN_UNIT>0) {
                            canvas.drawText(String.format("%."+DetailCur.getInt(30)+"f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint); //return quantity
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(22)), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint); //replace quantity
                        }else {
                            canvas.drawText(String.format("%."+DetailCur.getInt(30)+"f", DetailCur.getDouble(19) + DetailCur.getDouble(20))+" "+ DetailCur.getString(28), MARGIN_BILLQTY - 2, baseLine, paint); //return quantity
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(22))+" "+ DetailCur.getString(28), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint); //replace quantity

                            // f is raised to at least 10 so the second-unit line sits below the
                            // first even for names on one line. The second unit uses column 29,
                            // decimals from column 31, quantities 23 + 24 and 26. It is skipped
                            // when column 29 is empty or reads "Not Applicable".
                            if(f<=0)f+=10;
                            if(DetailCur.getString(29).trim().length()>0 && !DetailCur.getString(29).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(31) + "f", DetailCur.getDouble(23) + DetailCur.getDouble(24))+" "+ DetailCur.getString(29), MARGIN_BILLQTY - 2, baseLine + f, paint); //return quantity
                                canvas.drawText(String.format("%." + DetailCur.getInt(31) + "f", DetailCur.getDouble(26))+" "+ DetailCur.getString(29), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + f, paint); //replace quantity
                            }
                        }
                    }else {
                        if(MARGIN_UNIT>0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint); //quantity
                        }else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20))+" "+ DetailCur.getString(28), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint); //quantity

                            if(f<=0)f+=10;
                            if(DetailCur.getString(29).trim().length()>0 && !DetailCur.getString(29).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(31) + "f", DetailCur.getDouble(23) + DetailCur.getDouble(24))+" "+ DetailCur.getString(29), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + f, paint); //quantity
                            }
                        }
                    }

                    paint.setTextAlign(Paint.Align.RIGHT);
                    // With no MRP column, or an MRP of zero or below, the cell is blank instead of 0.00.
                    canvas.drawText(MARGIN_MRP<=0 || DetailCur.getDouble(18)<=0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint); //mrp

                    if(MARGIN_UNIT>0) {
                        // With a unit column, the rate is right-aligned before UNIT and the unit
                        // name from column 5 before DISC. Otherwise the rate is right-aligned
                        // before DISC, and "Per" with column 27 goes on the next line.
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint); //rate
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC- 2, baseLine, paint); //unit name
                    }else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint); //rate
                        if(f<=0)f+=10;
                        canvas.drawText("Per " + DetailCur.getString(27), MARGIN_DESC - 2, baseLine + f, paint); //unit name
                    }
                    // The discount is formatted with the shared MRApplication.decimal formatter,
                    // not with currencyNOD like the other money values.
                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint); //discount
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint); //amount

                    // The row advances by its text height plus 5. Example: a single-line name with
                    // no second line gives 10 + 0 + 5 = 15. A name wrapped onto one extra line
                    // gives 10 + 10 + 5 = 25.
                    baseLine = baseLine + 10 + f + 5;
                }
            }

            // Totals are drawn only once the last item has been placed on this page. They also
            // need the subtotal and ledger rows (20 plus 10 per ledger) to end by the total field,
            // which already sits above the whole HSN block. Example: baseLine 400, 2 ledgers, 3
            // HSN rows gives 400+20+20=440, which is not past 583 (693-110), so the totals fit.
            // Otherwise the columns
            // close at 715 and the totals go to the next page through the branch at the end.
            if (lastPrintItemPosition+1 == DetailCur.getCount()) {
                if (baseLine + (LedgerCur.getCount() * 10) + 20 <= MARGIN_TOP_LAST_TOTAL_FIELD) {
                    // The subtotal comes from DataSubTotalCur column 0. Each ledger row shows its
                    // name from column 0 and its amount from column 2, right-aligned, one every 10
                    // points.
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine = baseLine+10;
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN-2, baseLine, paint); //subtotal label
                    canvas.drawText(String.format("%."+currencyNOD+"f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint); //amount
                    baseLine = baseLine + 10;

                    //ledger
                    for (int l = 0; l < LedgerCur.getCount(); l++) {
                        LedgerCur.moveToPosition(l);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN-2, baseLine, paint); //ledger name
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint); //amount
                        baseLine = baseLine + 10;
                    }

                    //bottom total
                    paint.setTextSize(TOTAL_SIZE);
                    // The grand total is drawn at the fixed total field, not after the last ledger
                    // row. A rule above it spans the AMOUNT column.
                    canvas.drawText(String.format("%."+currencyNOD+"f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint); //amount
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint); //last line

                    //drawdata column
                    paint.setFakeBoldText(false);
                    // The columns end 1 point below the total field. The HSN area starts 1 point
                    // lower, so the two do not overlap.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

                    //hsn summary
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));

                    //footer
                    createpageFooter();
                } else {
                    // Closes the table at the item limit and leaves totalsPrinted false. The
                    // trailing-page branch on a following page then draws the totals.
                    baseLine = 715;
                    //drawdata column for footer
                    drawDataColumn(HEADING_TOP, baseLine);
                }
            }
        } else {
            // The next page continues the items after the last one drawn, with the same fit test,
            // row drawing and totals logic as page 1.
            if  (lastPrintItemPosition + 1 != DetailCur.getCount()) {
                for (int k = lastPrintItemPosition + 1; k < DetailCur.getCount(); k++) {
                    DetailCur.moveToPosition(k);
                    String itemname = DetailCur.getString(1);

                    paint.getTextBounds(itemname,0,itemname.length(),bounds);

                    //if item row take greater length or canvas width then increment 2 line below
                    int incrementlinefactor = 2;
                    if(bounds.width()+10>MARGIN_HSN-MARGIN_ITEM_NAME){
                        incrementlinefactor = 2;
                    }else {
                        incrementlinefactor = 1;
                    }

                    //if already reach max overflow
                    int getHeightValidation = 10; if(incrementlinefactor==1)getHeightValidation = 10; else getHeightValidation = 25;
                    if(baseLine+getHeightValidation > 715){ //715 is the bottom limit for item rows
                        drawDataColumn(HEADING_TOP, baseLine+getHeightValidation);
                        break;
                    }else {
                        lastPrintItemPosition = k;

                        paint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(String.valueOf(k + 1), MARGIN_SL + 2, baseLine, paint); //sl

                        int f;
                        if(bounds.width()+10>MARGIN_HSN-MARGIN_ITEM_NAME){
                            //wrap the item name word by word inside the item name column
                            int char_width =   bounds.width() / itemname.length();
                            String[] orderof_item_name = itemname.split(" ");
                            int increment_name_length = 10; f = 0;
                            for(int i=0;i<orderof_item_name.length;i++){
                                paint.getTextBounds(orderof_item_name[i].trim(),0,orderof_item_name[i].trim().length(),bounds);
                                if(MARGIN_ITEM_NAME+increment_name_length+bounds.width()<=MARGIN_HSN){
                                    canvas.drawText(orderof_item_name[i].trim(), MARGIN_ITEM_NAME + increment_name_length, baseLine + f, paint); //item name
                                    increment_name_length = increment_name_length+bounds.width()+char_width;
                                }else {
                                    f = f + 10;
                                    canvas.drawText(orderof_item_name[i].trim(), MARGIN_ITEM_NAME + 10, baseLine + f, paint); //item name
                                    increment_name_length = 10+bounds.width()+char_width;
                                }
                            }
                        }else {
                            canvas.drawText(itemname, MARGIN_ITEM_NAME + 10, baseLine, paint); //item name
                            f = 0;
                        }

                        paint.setTextAlign(Paint.Align.LEFT);
                        if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
                            if(MARGIN_TAX>0){
                                canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint); //hsn
                                paint.setTextAlign(Paint.Align.CENTER);
                                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ( (MARGIN_QTY -MARGIN_TAX) /2), baseLine, paint); //tax rate
                                paint.setTextAlign(Paint.Align.LEFT);
                            }else {
                                canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint); //hsn
                            }
                        }

                        paint.setTextAlign(Paint.Align.RIGHT);
                        if(dbUtils.isRpQty()) {
                            if(MARGIN_UNIT>0) {
                                canvas.drawText(String.format("%."+DetailCur.getInt(30)+"f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint); //return quantity
                                canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(22)), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint); //replace quantity
                            }else {
                                canvas.drawText(String.format("%."+DetailCur.getInt(30)+"f", DetailCur.getDouble(19) + DetailCur.getDouble(20))+" "+ DetailCur.getString(28), MARGIN_BILLQTY - 2, baseLine, paint); //return quantity
                                canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(22))+" "+ DetailCur.getString(28), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint); //replace quantity

                                if(f<=0)f+=10;
                                if(DetailCur.getString(29).trim().length()>0 && !DetailCur.getString(29).trim().equals("Not Applicable")) {
                                    canvas.drawText(String.format("%." + DetailCur.getInt(31) + "f", DetailCur.getDouble(23) + DetailCur.getDouble(24))+" "+ DetailCur.getString(29), MARGIN_BILLQTY - 2, baseLine + f, paint); //return quantity
                                    canvas.drawText(String.format("%." + DetailCur.getInt(31) + "f", DetailCur.getDouble(26))+" "+ DetailCur.getString(29), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + f, paint); //replace quantity
                                }
                            }
                        }else {
                            if(MARGIN_UNIT>0) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint); //quantity
                            }else {
                                canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20))+" "+ DetailCur.getString(28), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint); //quantity

                                if(f<=0)f+=10;
                                if(DetailCur.getString(29).trim().length()>0 && !DetailCur.getString(29).trim().equals("Not Applicable")) {
                                    canvas.drawText(String.format("%." + DetailCur.getInt(31) + "f", DetailCur.getDouble(23) + DetailCur.getDouble(24))+" "+ DetailCur.getString(29), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + f, paint); //quantity
                                }
                            }
                        }

                        paint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(MARGIN_MRP<=0 || DetailCur.getDouble(18)<=0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint); //mrp

                        if(MARGIN_UNIT>0) {
                            canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint); //rate
                            canvas.drawText(DetailCur.getString(5), MARGIN_DESC- 2, baseLine, paint); //unit name
                        }else {
                            canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint); //rate
                            if(f<=0)f+=10;
                            canvas.drawText("Per " + DetailCur.getString(27), MARGIN_DESC - 2, baseLine + f, paint); //unit name
                        }
                        canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint); //discount
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint); //amount

                        baseLine = baseLine + 10 + f + 5;
                    }
                }

                // Same fit test as on page 1: the subtotal and ledger rows must end by the total
                // field.
                if (lastPrintItemPosition + 1 == DetailCur.getCount()) {
                    if (baseLine + (LedgerCur.getCount() * 10) + 20 <= MARGIN_TOP_LAST_TOTAL_FIELD) {
                        DataSubTotalCur.moveToPosition(0);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine = baseLine+10;
                        paint.setFakeBoldText(true);
                        canvas.drawText("Subtotal", MARGIN_HSN-2, baseLine, paint); //subtotal label
                        canvas.drawText(String.format("%."+currencyNOD+"f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint); //amount
                        baseLine = baseLine + 10;

                        //ledger
                        for (int l = 0; l < LedgerCur.getCount(); l++) {
                            LedgerCur.moveToPosition(l);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN-2, baseLine, paint); //ledger name
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint); //amount
                            baseLine = baseLine + 10;
                        }

                        //bottom total
                        paint.setTextSize(TOTAL_SIZE);
                        canvas.drawText(String.format("%."+currencyNOD+"f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint); //amount
                        paint.setTextSize(NORMAL_SIZE);
                        canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint); //last line

                        //drawdata column
                        paint.setFakeBoldText(false);
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

                        //hsn summary
                        createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));

                        //footer
                        createpageFooter();
                    } else {
                        baseLine = 715;
                        //drawdata column for footer
                        drawDataColumn(HEADING_TOP, baseLine);
                    }
                }
            } else {
                // This page follows the one that printed the last item, so only the subtotal, ledger rows,
                // total, HSN summary and footer remain. They are printed only if they fit below
                // the header and no earlier page printed them.
                if (!totalsPrinted && baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE < 715) {
                    //bottom total
                    paint.setTextAlign(Paint.Align.RIGHT);
                    // baseLine already points at the first row below the headings, so the subtotal
                    // is drawn there with no extra 10-point step.
                    paint.setFakeBoldText(true);
                    DataSubTotalCur.moveToPosition(0);
                    canvas.drawText("Subtotal", MARGIN_HSN-2, baseLine, paint); //subtotal label
                    canvas.drawText(String.format("%."+currencyNOD+"f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint); //amount
                    baseLine = baseLine + 10;

                    //ledger
                    for (int l = 0; l < LedgerCur.getCount(); l++) {
                        LedgerCur.moveToPosition(l);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN-2, baseLine, paint); //ledger name
                        canvas.drawText(String.format("%."+currencyNOD+"f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint); //amount
                        baseLine = baseLine + 10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    // The grand total, rule, columns, HSN area and footer use the same fixed
                    // positions as when they follow the last item directly.
                    canvas.drawText(String.format("%."+currencyNOD+"f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint); //amount
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint); //last line

                    //drawdata column
                    paint.setFakeBoldText(false);
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

                    //hsn summary
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));

                    //footer
                    createpageFooter();
                }
            }
        }

        if (pageNumber % 2 == 0)
            paint.setColor(Color.BLACK);
        else
            paint.setColor(Color.BLACK);

        page.getInfo();
    }

    /**
     * Builds a payment text from the gnrtdmsg string resource. It uses the company payment info
     * and phone, qrNarration, the amount in MasterCur column 3 and the upper-cased currency code.
     * It encodes that text as a 98 by 98 QR bitmap with ZXing's BarcodeEncoder and returns null if
     * encoding throws.
     */
    private Bitmap getQrCode() {
        String qrval = context.getString(R.string.gnrtdmsg, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), qrNarration, String.format("%." + currencyNOD + "f", MasterCur.getDouble(3)), dbUtils.getCompanyCurrencyCode().toUpperCase());

        Bitmap bmp = null;
        try {
            bmp = new BarcodeEncoder().encodeBitmap(qrval, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception e) {
        }
        return bmp;
    }

    /**
     * Start and end are both inclusive and use the same 0-based page index as onWrite. For
     * example, the range 0 to 1 contains pages 0 and 1 but not 2. An empty array matches no page.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page) {
        for (int i = 0; i < pageRanges.length; i++) {

            if ((page >= pageRanges[i].getStart()) &&
                    (page <= pageRanges[i].getEnd())) {
                return true;
            }
        }
        return false;
    }

    // Draws the Indian e-invoice QR code, IRN number and acknowledgement details.
    private void setIndianEInvoiceDetails() {
        // The block starts at a full-width rule. The QR image from Utils.getQrCodePaymentPDF is
        // drawn 5 points below it at x 450 and is skipped when that call returns null. The block
        // is 122 points tall.
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        //show qr code
        Bitmap QRImage = Utils.getQrCodePaymentPDF(INDEIQREncryptedData);
        if(QRImage!=null){
            canvas.drawBitmap(QRImage, MARGIN_INDIA_EINVOICE_QR, baseLine+5, paint);
        }

        // Text is placed from yinit + 112 upward. With f at 0, ACK NO sits at +52, its number at
        // +62, ACK DATE at +72, the date at +82, IRN NUMBER at +102 and the IRN itself at +112.
        int yinit = baseLine,f=0;
        baseLine = yinit + 122;

        //irn number
        paint.getTextBounds(INDEIIRNNumber,0,INDEIIRNNumber.length(),bounds);
        // An IRN wider than the space left of the QR, 450 - 34 = 416 points, is split into
        // 90-character pieces by Utils.splitEqually. The pieces go downward from +112, and f
        // becomes 10 times the index of the last non-empty piece, moving every label up by that
        // amount.
        if(bounds.width()>MARGIN_INDIA_EINVOICE_QR-(MARGIN_SL+4)){ //min space for qr module
            if(bounds.width()>MARGIN_INDIA_EINVOICE_QR-(MARGIN_SL+4)) {
                List<String> businessname = Utils.splitEqually(INDEIIRNNumber, 90);
                for (int i = 0; i < businessname.size(); i++) {
                    if (!businessname.get(i).trim().isEmpty()) {
                        f = i * 10;
                        canvas.drawText(businessname.get(i), MARGIN_SL + 4, yinit + 112 + f, paint);
                    }
                }
            }else {
                canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, yinit + 112, paint);
                f=0;
            }
        }else {
            canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, yinit + 112, paint);
            f=0;
        }

        paint.setFakeBoldText(true);

        canvas.drawText("IRN NUMBER", MARGIN_SL + 4, yinit + 112 - (f + 10), paint);
        canvas.drawText("ACK DATE", MARGIN_SL + 4, yinit + 112 - (f + 40), paint);
        canvas.drawText("ACK NO", MARGIN_SL + 4, yinit + 112 - (f + 60), paint);

        paint.setFakeBoldText(false);
        canvas.drawText(INDEIACKDate, MARGIN_SL + 4, yinit + 112 - (f + 30), paint);
        canvas.drawText(INDEIACKNumber, MARGIN_SL + 4, yinit + 112 - (f + 50), paint);
    }

    /**
     * Loads the active print format row whose ServerId matches dbUtils.getA4Format(). If no row
     * exists, the field defaults stay unchanged. The row sets the paper size, every column x
     * position and the item start. For format 9, every position from HSN to AMOUNT moves right by
     * IncAmt - Amount; for example, IncAmt 540 and Amount 522 shift them all by 18.
     */
    private void updateColumnFieldsAlignment() {
        String sql = "SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'";
        Cursor fcur = db.rawQuery(sql, new String[]{String.valueOf(dbUtils.getA4Format())});
        if (fcur != null) {
            if (fcur.getCount() > 0) {
                fcur.moveToPosition(0);

                pageHeight = fcur.getInt(fcur.getColumnIndexOrThrow("PaperHeight"));
                pageWidth = fcur.getInt(fcur.getColumnIndexOrThrow("PaperWidth"));

                MARGIN_LEFT = fcur.getInt(fcur.getColumnIndexOrThrow("LeftMargin"));
                MARGIN_SL = fcur.getInt(fcur.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME = fcur.getInt(fcur.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN = fcur.getInt(fcur.getColumnIndexOrThrow("HSN"));
                MARGIN_TAX = fcur.getInt(fcur.getColumnIndexOrThrow("Tax"));
                MARGIN_QTY = fcur.getInt(fcur.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY = fcur.getInt(fcur.getColumnIndexOrThrow("BilledQty"));
                MARGIN_MRP = fcur.getInt(fcur.getColumnIndexOrThrow("MRP"));
                MARGIN_RATE = fcur.getInt(fcur.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT = fcur.getInt(fcur.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC = fcur.getInt(fcur.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT = fcur.getInt(fcur.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT = fcur.getInt(fcur.getColumnIndexOrThrow("RightMargin"));

                MARGIN_TOP_ITEM_START = fcur.getInt(fcur.getColumnIndexOrThrow("ItemTopStarting"));

                MARGIN_INCRATE = fcur.getInt(fcur.getColumnIndexOrThrow("IncRate"));
                MARGIN_INCAMT = fcur.getInt(fcur.getColumnIndexOrThrow("IncAmt"));

                // A zero or negative MRP position takes the IncRate position. That can also leave
                // MRP at zero or below, which removes the MRP column.
                if(MARGIN_MRP<=0)MARGIN_MRP = MARGIN_INCRATE;

                //check special format 9
                if(dbUtils.getA4Format()==9){
                    int incamt_difference = MARGIN_INCAMT - MARGIN_AMOUNT;
                    MARGIN_HSN = MARGIN_HSN+incamt_difference;
                    MARGIN_TAX = MARGIN_TAX+incamt_difference;
                    MARGIN_QTY = MARGIN_QTY + incamt_difference;
                    MARGIN_BILLQTY = MARGIN_BILLQTY+incamt_difference;
                    MARGIN_MRP = MARGIN_MRP+incamt_difference;
                    MARGIN_RATE = MARGIN_RATE + incamt_difference;
                    MARGIN_UNIT = MARGIN_UNIT + incamt_difference;
                    MARGIN_DESC = MARGIN_DESC + incamt_difference;
                    MARGIN_AMOUNT = MARGIN_AMOUNT+incamt_difference;
                }
            }
            // The format cursor belongs to this method and is closed here once read.
            fcur.close();
        }
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        // Create a new PdfDocument with the requested page attributes
        if (myPdfDocument != null)
            myPdfDocument.close();
        // A fresh PrintedPdfDocument is created for every layout pass, after the previous document
        // is closed.
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);

        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        computePageCount(newAttributes);

        // The page count given to the framework is the constructor's estimate in totalpages.
        if (totalpages > 0) {
            // Return print information to the print framework
            PrintDocumentInfo info = new PrintDocumentInfo.Builder("print_salesreturn.pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages).build();
            // Reporting the layout as changed makes the framework request a new write with the
            // current attributes.
            callback.onLayoutFinished(info, true);
        } else {// Otherwise report an error to the print framework
            callback.onLayoutFailed("Page count is zero.");
        }
    }

    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        PdfDocument.PageInfo pageInfo;
        PdfDocument.Page page;

        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        // Reset so a repeated write, such as after a layout change, can draw the totals and footer
        // again.
        totalsPrinted = false;
        for (int i = 0; i < totalpages; i++) {
            if (pageInRange(pageRanges, i)) {
                // Start a new page
                pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                page = myPdfDocument.startPage(pageInfo);

                // On cancel the page is finished and the document closed and cleared. A further
                // write then starts a new one.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }

                // draw the page document
                drawPage(page, i);

                // Rendering is complete, so page can be finalized.
                myPdfDocument.finishPage(page);

            } else {
                // Pages outside the range are laid out on a scratch document so later pages resume
                // at the right item.
                PdfDocument scratchDocument = new PdfDocument();
                PdfDocument.Page scratchPage = scratchDocument.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create());
                drawPage(scratchPage, i);
                scratchDocument.finishPage(scratchPage);
                scratchDocument.close();
            }
        }

        // Write the Document information to the provided ParcelFileDescriptor
        try {
            // Writes every finished page of the document to the descriptor the framework supplied.
            // A write failure is reported through onWriteFailed.
            myPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // This runs after both success and failure. A later onWrite then starts a new
            // document.
            myPdfDocument.close();
            myPdfDocument = null;
        }

        // Reports the requested ranges as written. Pages outside them were drawn only on scratch
        // documents, so they are not part of the written document.
        callback.onWriteFinished(pageRanges);
    }

}
