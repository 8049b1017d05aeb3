/*
 * Renders one sales invoice as PDF pages for the Android print framework. It draws from cursors
 * given to the constructor and from settings read from the app data store. The constructor loads
 * column positions from a print-format table, shifts them for the quantity layout and estimates
 * the page count from row heights. onLayout reports that count, and onWrite draws each page index
 * through drawPage, which repeats the header, continues item rows where the previous page stopped
 * and, where the last item lands, adds totals, the HSN tax summary and the footer. Canvas, Paint,
 * baseLine and lastPrintItemPosition carry over between pages, so pages are drawn in order from
 * index 0.
 */
package com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat;

import app.data.AppDataStore;

import android.annotation.SuppressLint;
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
import android.print.PrintAttributes.MediaSize;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import com.google.zxing.BarcodeFormat;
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

/**
 * The print framework drives this adapter through onLayout, then onWrite, then onFinish. All
 * layout state lives in instance fields, so one instance serves one print job for one invoice.
 */
public class PrintSalesFormat7 extends PrintDocumentAdapter {

    /**
     * Used for the font asset, string resources and the PrintedPdfDocument made in onLayout.
     */
    private final Context context;
    /**
     * Most reads use fixed column indexes, so each cursor's column order has to match the query
     * that built it. The drawing methods move these cursors freely. The header moves CompanyCur
     * and MasterCur to their first row on every page, and later steps read them at that row.
     */
    private final Cursor CompanyCur, MasterCur, DetailCur,LedgerCur,FootCur,HSNSummaryCur,DataSubTotalCur;
    /**
     * Shared database from MRApplication, used only by updateColumnFieldsAlignment to read the
     * column layout row.
     */
    private final SQLiteDatabase db;
    /**
     * Page size in points, 595 by 842 unless the print-format row overrides it. onWrite passes
     * these values to every PageInfo it builds.
     */
    private int pageHeight;
    private int pageWidth;
    /**
     * Created in onLayout, or in onWrite if layout never ran, and closed and set to null after
     * writing, on cancel and in onFinish.
     */
    public PdfDocument myPdfDocument;
    /**
     * Fixed once by the constructor's height estimate. It sets the page count given to the
     * framework, the number of pages onWrite draws and the "of N" in each header.
     */
    public int totalpages = 0;
    /**
     * Replaced with the current page's canvas at the start of drawPage. Every helper draws on it,
     * so helpers are only called from inside drawPage.
     */
    private Canvas canvas;

    /**
     * One Paint is shared by all drawing, so text size, alignment, style and fake-bold carry over
     * from one step to the next. Each block therefore sets the attributes it relies on before
     * drawing.
     */
    private final Paint paint;
    private  final Rect bounds;
    private final Typeface typeface;

    /**
     * baseLine is the running y position in points, moved down as each line is drawn and reset to
     * 32 by each page header. leftMargin is the x that header and footer text is measured from.
     */
    int baseLine=0;
    int leftMargin=0;
    /**
     * Top and bottom y of the outer frame. The header sets them to 44 and 800, and the footer
     * reuses them for the signature box and the second frame stroke.
     */
    int rectfr=0;
    int rectto=0;
    /**
     * One-based number of the page being drawn, set by drawPage and shown in the header.
     */
    int PageNo=0;

    private final ApplicationPermissions permissions;

    /**
     * Column left edges in points from the page's left edge. updateColumnFieldsAlignment may
     * overwrite them, and the constructor then shifts several of them. A value of 0 for INCRATE,
     * TAX or UNIT means that column is not drawn, which is why the drawing code checks them with
     * "> 0".
     */
    private int MARGIN_LEFT =30;
    private int MARGIN_SL =30;
    private int MARGIN_ITEM_NAME =50;
    private int MARGIN_HSN =217;
    private int MARGIN_QTY =257;
    private int MARGIN_BILLQTY =299;
    private int MARGIN_MRP =341;
    /**
     * Stays 0 unless the print-format row gives a value, so by default there is no tax-inclusive
     * rate column and the MRP or RATE column follows the quantity.
     */
    private int MARGIN_INCRATE =0;
    private int MARGIN_RATE =386;
    private int MARGIN_UNIT =431;
    private int MARGIN_DESC =457;
    private int MARGIN_AMOUNT =479;
    private int MARGIN_RIGHT =565;
    private int MARGIN_TAX =0;
    private int MARGIN_INCAMT=522;
    /**
     * Left x of the e-invoice QR bitmap. The IRN text to its left wraps when it is wider than this
     * x minus the serial-number margin.
     */
    private int MARGIN_INDIA_EINVOICE_QR =450;
    /**
     * Extra header height added when the consignee block is printed. The constructor sets it to 50
     * so the header divider and column headings move down below the shipping address.
     */
    private int LINE_MARGIN_WIDTH_CONSIGNEE =0;

    private final int MARGIN_TOP_START=32;
    private final int MARGIN_TOP_ENDFIELD =800;
    /**
     * Estimated y where item rows begin. It feeds only the page-count division; the real start
     * comes from where the header leaves baseLine.
     */
    private  int MARGIN_TOP_ITEM_START =178;
    /**
     * Item rows stop here: a row whose bottom would pass 715 goes to the next page, and column
     * lines on a continued page end at this y.
     */
    private final int MARGIN_TOP_FOOTER_START=715;
    /**
     * y of the rule above the grand total and y of the grand total text. The constructor lowers
     * both by the HSN summary height so the tax table fits between them and the footer at 705.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD =683;
    private int MARGIN_TOP_LAST_TOTAL_FIELD =693;

    private final String qrNarration ="";

    /**
     * Text sizes in points used with paint.setTextSize.
     */
    private final int NORMAL_SIZE =8, TITLE_SIZE =12, MIDIUM_SIZE =10, TOTAL_SIZE =9 ,LARGE_SIZE=14;
    /**
     * HSNSUMMARYSIZE is the height the constructor reserves for the amount in words and the HSN
     * table. HEADING_TOP is the y of the column-heading row, where vertical column lines start.
     * lastPrintItemPosition is the index of the last item drawn, which the next page continues
     * from.
     */
    private int HSNSUMMARYSIZE=0,HEADING_TOP =0,lastPrintItemPosition=0;
    /**
     * Set by createpageFooter. onWrite clears it before drawing, and the branch that prints totals
     * alone on a later page checks it so the totals are not drawn twice.
     */
    private boolean totalsPrinted=false;
    /**
     * Decimal places for currency amounts, used to build "%.<n>f" formats and as the rounding
     * precision.
     */
    private int currencyNOD=2;
    private Cursor ConsigneeCur;
    /**
     * Read from the master row on each header. When the company has a GSTIN and this is not empty,
     * the footer prints a QR code built from it.
     */
    private String SAQRString="";
    /**
     * E-invoice fields, filled in the constructor only when the IEI permission is 1. The e-invoice
     * block is drawn only when INDEIDetails is "Yes" and the IRN is not empty.
     */
    private String INDEIDetails="No",INDEIQREncryptedData="",INDEIIRNNumber="",INDEIACKNumber="",INDEIACKDate="";
    /**
     * App data store shared from MRApplication. It supplies print flags, currency settings, state
     * names and codes, outstanding balances and declarations throughout the drawing code.
     */
    private final AppDataStore dbUtils;
    /**
     * Only ConsigneeCur is closed by this class (in onFinish); the other cursors stay
     * open after printing.
     */
    public PrintSalesFormat7(Context context, Cursor company, Cursor delivery, Cursor detail, Cursor lCur,Cursor foot,Cursor HSNSummary,Cursor subtotal,Cursor consigneecur) {
        this.context = context;
        this.CompanyCur = company;
        this.MasterCur = delivery;
        this.DetailCur = detail;
        this.LedgerCur=lCur;
        this.FootCur=foot;
        this.HSNSummaryCur=HSNSummary;
        this.DataSubTotalCur=subtotal;
        this.ConsigneeCur=consigneecur;
        // Feature flags read once; the drawing code checks CA, IEI, gstTax and freeQty on this
        // object or on a fresh Utils.getApplicationFeatures() call.
        permissions= Utils.getApplicationFeatures();
        PageNo=0;

        // The shared database and store must be ready before construction, because
        // updateColumnFieldsAlignment queries the database two lines below.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        currencyNOD=dbUtils.getCurrencyDecimals();
        pageHeight = 842;
        pageWidth = 595;
        // Must run before the margin shifts and page estimate below, since those start from the
        // loaded column positions and MARGIN_TOP_ITEM_START.
        updateColumnFieldsAlignment();
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        paint = new Paint();
        paint.setColor(Color.BLACK);
        // The default style is a 0.5 pt stroke for rules and frames; text blocks switch to FILL
        // and back as needed.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(.5f);
        paint.setTypeface(typeface);
        bounds=new Rect();
        SAQRString="";
        // The consignee block adds 50 pt to the header. Raising MARGIN_TOP_ITEM_START by the same
        // amount shrinks the usable height in the page-count division below.
        if(permissions.CA ==1){
            LINE_MARGIN_WIDTH_CONSIGNEE =50;
            MARGIN_TOP_ITEM_START +=50;
        }
        if(permissions.IEI ==1){
            // delivery is the same cursor as MasterCur. Row 0 has to hold all five e-invoice
            // columns, because getColumnIndexOrThrow throws IllegalArgumentException for a missing
            // name.
            delivery.moveToPosition(0);
            INDEIDetails=delivery.getString(delivery.getColumnIndexOrThrow("INDEIDetails")).trim();
            INDEIQREncryptedData=delivery.getString(delivery.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
            INDEIIRNNumber=delivery.getString(delivery.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
            INDEIACKNumber=delivery.getString(delivery.getColumnIndexOrThrow("INDEIACKNumber")).trim();
            INDEIACKDate=delivery.getString(delivery.getColumnIndexOrThrow("INDEIACKDate")).trim();
            // The 122 pt added here equals what setIndianEInvoiceDetails adds to baseLine when it
            // draws the block, so the estimate grows by the drawn height.
            if(INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) MARGIN_TOP_ITEM_START +=122;

        }
        // With freeQty 0 there is no billed-quantity column. HSN, QTY and TAX (when set) move
        // right by the gap between BILLQTY and the next shown column: MRP if printed, else INC
        // rate, else RATE. With the defaults and MRP printed, 341 - 299 = 42 moves HSN 217 to 259
        // and QTY 257 to 299.
        if(permissions.freeQty==0){
            int margintaxdiff= 0;
            // Uses the same test the header and rows use to decide whether the MRP column exists,
            // so the gap measured is to the column that actually follows the quantity.
            if(dbUtils.isMrpInPrint() && MARGIN_MRP >0) {
                margintaxdiff = MARGIN_MRP - MARGIN_BILLQTY;
            }else if( MARGIN_INCRATE >0){
                margintaxdiff = MARGIN_INCRATE - MARGIN_BILLQTY;
            }else{
                margintaxdiff = MARGIN_RATE - MARGIN_BILLQTY;
            }

            MARGIN_HSN +=margintaxdiff;
            MARGIN_QTY +=margintaxdiff;
            if( MARGIN_TAX !=0){
                MARGIN_TAX +=margintaxdiff;
            }
        }else{
            int myMarginDifference=0;
            // With shipped and billed columns kept, only the last case moves anything. Example:
            // MRP not printed, MARGIN_MRP 341 and no inclusive rate gives 386 − 341 = 45, moving
            // HSN 217 to 262, QTY 257 to 302 and BILLQTY 299 to 344.
            if(dbUtils.isMrpInPrint() || MARGIN_MRP <=0) {
                myMarginDifference = MARGIN_MRP - MARGIN_MRP;
            }else if( MARGIN_INCRATE >0){
                myMarginDifference = MARGIN_INCRATE - MARGIN_INCRATE;
            }else{
                myMarginDifference = MARGIN_RATE - MARGIN_MRP;
            }
            MARGIN_HSN +=myMarginDifference;
            MARGIN_QTY +=myMarginDifference;
            MARGIN_BILLQTY +=myMarginDifference;
            if( MARGIN_TAX !=0){
                MARGIN_TAX +=myMarginDifference;
            }
        }

        // Counts item names that would wrap, measured at the 8 pt row size. The text size is set
        // before measuring because getTextBounds depends on it.
        int countmulti = 0,countsingle=0;
        if (DetailCur.getCount()> 0) {
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String ItemName=DetailCur.getString(1);
                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(ItemName, 0, ItemName.length(), bounds);
                // Uses a 20 pt allowance against the item-name width between MARGIN_ITEM_NAME and
                // the shifted MARGIN_HSN. drawPage wraps with a 10 pt allowance, so a name within
                // 10 pt of the limit is counted as wrapped here but printed on one line.
                if ( bounds.width()+20> MARGIN_HSN - MARGIN_ITEM_NAME) {
                    countmulti++;
                }else {
                    countsingle++;
                }
            }
        }

        // countsingle plus countmulti always equals the item count, so each item costs 25 pt plus
        // 20 overall. Ledger rows add 10 each and 87 for subtotal and total space. Example: 10
        // items and 3 ledger rows give 150 + 100 + 20 + 30 + 87 = 387.
        int TotalItemLineNo=(DetailCur.getCount()* 15)+countsingle*10+countmulti*10 + 20;
        TotalItemLineNo+=(LedgerCur.getCount()*10)+87;
        int countitemwithHSNSummary=TotalItemLineNo;
        // Without GST columns, or for an unregistered company, only 74 pt is reserved for the
        // amount-in-words area. Otherwise each HSN row adds 12. Example: 3 HSN rows reserve 110
        // and move the total positions 683 and 693 to 573 and 583.
        if(permissions.gstTax ==1000 || dbUtils.isUnregisteredCompany()) {
            countitemwithHSNSummary+= HSNSUMMARYSIZE=(74);//extralineforTaxCalculation
            MARGIN_TOP_LAST_TOTAL_FIELD-=74;
            MARGIN_TOP_LAST_ITEMFIELD-=74;
        }else{
            countitemwithHSNSummary+=HSNSUMMARYSIZE=(74+(HSNSummaryCur.getCount()*12));//hsnsummaryfield
            MARGIN_TOP_LAST_TOTAL_FIELD-=74;
            MARGIN_TOP_LAST_TOTAL_FIELD-=(HSNSummaryCur.getCount()*12);//hsnsummaryfields

            MARGIN_TOP_LAST_ITEMFIELD-=74;
            MARGIN_TOP_LAST_ITEMFIELD-=(HSNSummaryCur.getCount()*12);//hsnsummaryfields

        }

        // Divides by the usable height from the item start to the footer start at 715, where rows
        // stop. Example: 387 + 74 + 4 HSN rows * 12 = 509. Over 715 - 178 = 537 that is
        // ceil(0.95) = 1 page. With the 50 and 122 header additions the divisor is 365, and the
        // same invoice needs 2 pages.
        double totalpage=Math.ceil( (double) countitemwithHSNSummary/(MARGIN_TOP_FOOTER_START -MARGIN_TOP_ITEM_START));
        totalpages= (int) totalpage ;
        // Shows the estimated page count as a toast when the adapter is built.
        Utils.showToast("Pages "+totalpages,1);
    }
    /**
     * Prints the shipping block at y, starting at shiftLeftTo. It uses the first consignee row
     * when there is one, else the buyer name, address, GSTIN and state from MasterCur's current
     * row. ConsigneeCur stays open until onFinish, so every page can print its row.
     */
    private void PrintConsigneeDetails(int y,int shiftLeftTo) {

        canvas.drawText("Shipping Address,", shiftLeftTo + 4, y, paint);
        int tempY=y+12;
        // The consignee cursor's first row wins when present. Columns 0 to 3 are name and address
        // lines, 4 to 7 are joined locality parts and the PIN, and 10 is the tax number.
        if(ConsigneeCur!=null && ConsigneeCur.getCount()>0) {
            tempY = y + 12;
            ConsigneeCur.moveToPosition(0);
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(ConsigneeCur.getString(0), shiftLeftTo + 10, tempY, paint);
            tempY += 10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            if (!ConsigneeCur.getString(1).isEmpty()) {
                // Each non-empty address column is cut by Utils.getsplitByNumber into pieces of at
                // most 45 characters, one per 10 pt line.
                String[] splitaddress = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
                for (int i = 0; i < splitaddress.length; i++) {
                    canvas.drawText(splitaddress[i], shiftLeftTo + 10, tempY, paint);
                    tempY += 10;
                }
            }
            if (!ConsigneeCur.getString(2).isEmpty()) {
                String[] splitaddress = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);
                for (int i = 0; i < splitaddress.length; i++) {
                    canvas.drawText(splitaddress[i], shiftLeftTo + 10, tempY, paint);
                    tempY += 10;
                }
            }
            if (!ConsigneeCur.getString(3).isEmpty()) {
                String[] splitaddress = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);
                for (int j = 0; j < splitaddress.length; j++) {
                    canvas.drawText(splitaddress[j], shiftLeftTo + 10, tempY, paint);
                    tempY += 10;
                }
            }
            if (!ConsigneeCur.getString(10).trim().isEmpty()) {
                String GSTIN = "GSTIN :";
                // The label is "GSTIN :" only when gstTax is 1 and "TRN :" otherwise.
                if (Utils.getApplicationFeatures().gstTax != 1) {
                    GSTIN = "TRN :";
                }
                canvas.drawText(GSTIN + ConsigneeCur.getString(10), shiftLeftTo + 10, tempY, paint);
                tempY += 10;
            }

            // Example: columns 4 to 7 as "A", "B", "" and "123" print "A,B-123"; with only the PIN
            // present the line is "PIN :123". Nothing is drawn when all four are empty.
            String shipaddress = "";
            if (!ConsigneeCur.getString(4).isEmpty()) {
                shipaddress += ConsigneeCur.getString(4).trim();
            }
            if (!ConsigneeCur.getString(5).isEmpty()) {
                shipaddress += shipaddress.trim().isEmpty() ? ConsigneeCur.getString(5).trim() : "," + ConsigneeCur.getString(5).trim();
            }
            if (!ConsigneeCur.getString(6).isEmpty()) {
                // Columns 4 to 7 join into one line, with parts separated by ",". The PIN is
                // prefixed with "PIN :" only when it comes first; otherwise it is joined with "-".
                shipaddress += shipaddress.trim().isEmpty() ? ConsigneeCur.getString(6).trim() : "," + ConsigneeCur.getString(6).trim();
            }
            if (!ConsigneeCur.getString(7).isEmpty()) {
                shipaddress += shipaddress.trim().isEmpty() ? "PIN :" + ConsigneeCur.getString(7).trim() : "-" + ConsigneeCur.getString(7).trim();
            }

            if(!shipaddress.isEmpty())canvas.drawText(shipaddress, shiftLeftTo + 10, tempY, paint);
        }else{
            // Falls back to the buyer in MasterCur's current row, which createPageHeaders has just
            // moved to the first row.
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(MasterCur.getString(4), shiftLeftTo + 10, tempY, paint);
            tempY += 10;

            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            // Addresses up to 48 characters print on one line; longer ones are split into
            // 45-character pieces. tempY is local, so the caller does not learn how tall this
            // block came out.
            if(MasterCur.getString(5).length() > 48){
                String[] splitaddress=Utils.getsplitByNumber(MasterCur.getString(5).trim(),45);
                for(int i = 0 ; i< splitaddress.length; i++)
                {
                    canvas.drawText(splitaddress[i], shiftLeftTo + 10, tempY, paint);
                    tempY += 10;
                }
            }else {
                canvas.drawText(MasterCur.getString(5), shiftLeftTo + 10, tempY, paint);
                tempY += 10;
            }

            if(MasterCur.getString(10).trim().length()>0){
                String GSTIN="GSTIN :";
                if(Utils.getApplicationFeatures().gstTax != 1){
                    GSTIN="TRN :";
                }
                canvas.drawText(GSTIN + MasterCur.getString(10), shiftLeftTo + 10, tempY, paint);
                tempY += 10;
            }
            if(MasterCur.getString(11).trim().length()>0){
                canvas.drawText("State : " + MasterCur.getString(11), shiftLeftTo + 10, tempY, paint);
                tempY += 10;
            }
        }
    }
    private int computePageCount(PrintAttributes printAttributes) {
        int itemsPerPage = 4; // default item count for portrait mode

        MediaSize pageSize = printAttributes.getMediaSize();
        if (!pageSize.isPortrait()) {
            // Six items per page in landscape orientation
            itemsPerPage = 6;
        }

        // Determine number of print items
        int printItemCount = 1;

        return (int) Math.ceil(printItemCount / itemsPerPage);
    }
    /**
     * Draws the total in words at Y + 10 and Y + 20. Then, unless gstTax is 1000 or the company is
     * unregistered, it draws the HSN/SAC table with one 12 pt row per HSN summary row, a totals
     * row, column separators and the tax in words. baseLine ends just below the last text drawn.
     * Callers pass the y just below the grand-total line.
     */
    private void createHSNArea(int count,int Y,double total){
        baseLine=Y + 10;
        leftMargin = MARGIN_LEFT;
        System.out.println("#### : HSN : STRAT :"+baseLine);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        canvas.drawText( dbUtils.getMainCurrency() +" "+ EnglishNumberToWords.convert(total), leftMargin + 10, baseLine + 10, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine +=20;
        // The same condition that removed the HSN rows from HSNSUMMARYSIZE in the constructor, so
        // the reserved height matches what is drawn.
        if(permissions.gstTax !=1000 && !dbUtils.isUnregisteredCompany()){
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
            canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
            canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);

            // Moves MasterCur to its first row so the buyer state in column 11 can be compared
            // with the company state.
            MasterCur.moveToFirst();
            // Intrastate invoices, with gstTax 1 and buyer state equal to the company state, get
            // separate Central and State rate and amount columns. All other cases get one
            // Integrated Tax column centred at x 320.
            if(permissions.gstTax ==1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName()) ) {
                canvas.drawText("Central Tax", leftMargin + 205, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 180, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 230, baseLine + 20, paint);

                canvas.drawText("State Tax", leftMargin + 310, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 295, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
            }else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("Integrated Tax", 320, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 230, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }
            canvas.drawText("Total", leftMargin + 450, baseLine + 10, paint);
            canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 20, paint);

            int headTop=baseLine;
            // Short rules under the tax group titles, splitting the title from the Rate and Amount
            // sub-headings beneath.
            canvas.drawLine(205, headTop + 12, 320, headTop + 12, paint);
            canvas.drawLine(320, headTop + 12, 435, headTop + 12, paint);//header
            paint.setFakeBoldText(false);
            // The heading uses two text lines, 22 pt in all, before the first data row.
            baseLine += 22;
            System.out.println("#### : HSN : HEAD END :"+baseLine);
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            double taxable=0,centralave=0,stateave=0,taxamount=0;
            for(int i=0;i<count;i++) {
                HSNSummaryCur.moveToPosition(i);
                paint.setTextAlign(Paint.Align.LEFT);
                // The taxable sum adds unrounded values. Each central and state amount is rounded
                // to currencyNOD before it is added, so those totals equal the sum of the printed
                // row figures.
                taxable+=HSNSummaryCur.getDouble(1);
                centralave+=dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD);
                stateave+=dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD);
                canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + 10, paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                // Amounts are right-aligned 2 pt inside each column's right edge: 203 for taxable,
                // 318 and 433 for tax amounts, MARGIN_RIGHT − 2 for the row total.
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1),currencyNOD)), 203, baseLine + 10, paint);
                if(permissions.gstTax ==1){
                    if(MasterCur.getString(11).trim().equals(dbUtils.getStateName()) ) {
                        canvas.drawText(HSNSummaryCur.getString(2) + "%", 248, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)), 318, baseLine + 10, paint);
                        canvas.drawText(HSNSummaryCur.getString(3) + "%", 363, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD)), 433, baseLine + 10, paint);
                        taxamount += (dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD));
                        canvas.drawText(String.format("%." + currencyNOD + "f", (dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD))), MARGIN_RIGHT - 2, baseLine + 10, paint);
                    }else {
                        // The single-tax layout reads the tax amount from column 6 and the rate
                        // from column 7, and prints the same amount in both the tax column and the
                        // total column.
                        taxamount += dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD);
                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), 433, baseLine + 12, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);
                    }
                }else{
                    taxamount += dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD);
                    canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), 433, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);
                }
                canvas.drawLine(MARGIN_LEFT, baseLine + 12, MARGIN_RIGHT, baseLine + 12, paint);
                baseLine += 12;
            }
            // One more 12 pt row holds the totals, whose text sits 3 pt above the closing rule.
            baseLine+=12;
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            canvas.drawText("Total", 42, baseLine - 3, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", taxable), 203, baseLine - 3, paint);
            canvas.drawText(String.format("%." + currencyNOD + "f", taxamount), MARGIN_RIGHT - 2, baseLine - 3, paint);
            if(permissions.gstTax ==1) {
                if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(centralave,currencyNOD)), 318, baseLine - 3, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(stateave,currencyNOD)), 433, baseLine - 3, paint);
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(taxamount,currencyNOD)), 433, baseLine - 3, paint);
                }
            }else{
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(taxamount,currencyNOD)), 433, baseLine - 3, paint);
            }

            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            // Column separators are drawn only now, once the bottom of the table is known, from
            // the closing rule up to the heading top.
            canvas.drawLine(150, baseLine, 150, headTop, paint);//2nd column
            canvas.drawLine(205, baseLine, 205, headTop, paint);//3rd column
            canvas.drawLine(435, baseLine, 435, headTop, paint);//5th column

            if(permissions.gstTax ==1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName()) ) {
                // In the split layout the rate separators start 15 pt below the heading top so the
                // group titles span both sub-columns.
                canvas.drawLine(250, baseLine, 250, headTop + 15, paint);
                canvas.drawLine(365, baseLine, 365, headTop + 15, paint);
                canvas.drawLine(320, baseLine, 320, headTop, paint);//center
            }else {
                canvas.drawLine(320, baseLine, 320, headTop + 15, paint);//center
            }

            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            paint.setFlags(32);
            // Tax in words uses the same currency name and number-to-words conversion as the
            // invoice total, applied to the summed tax amount.
            canvas.drawText(dbUtils.getMainCurrency()+" "+EnglishNumberToWords.convert(taxamount), leftMargin + 115, baseLine + 10, paint);
            baseLine += 10;
        }
        // Clears every paint flag, including the fake bold set for the tax words, so later text
        // starts plain.
        paint.setFlags(0);
    }

    /**
     * Draws the full page header on every page: title, page number, outer frame, invoice number
     * and date, optional LPO reference, company block on the left, buyer and optional shipping
     * block on the right, optional e-invoice block and the column headings. It leaves baseLine at
     * the first item row and sets HEADING_TOP.
     */
    private void createPageHeaders(){
        // Resets y to 32 for each page. leftMargin 296 sits near the middle of a 595 pt page for
        // the centred title.
        baseLine = 32;
        leftMargin = 296;
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        // SAQRString is refreshed from the first master row on every page for the footer QR. A
        // missing SAQREncryptedData column makes getColumnIndexOrThrow throw.
        SAQRString=MasterCur.getString(MasterCur.getColumnIndexOrThrow("SAQREncryptedData")).trim();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        String TaxSlip="";
        // Plain "INVOICE" when gstTax is 1000, the company is unregistered or is a composition
        // company, otherwise "TAX INVOICE".
        if(permissions.gstTax ==1000 || dbUtils.isUnregisteredCompany() || dbUtils.isCompositionCompany()){
            TaxSlip="INVOICE";
        }else{
            TaxSlip="TAX INVOICE";
        }
        canvas.drawText(TaxSlip, leftMargin, baseLine, paint);

        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // The total shown is the constructor's estimate, not a count of pages actually used.
        canvas.drawText("Page "+PageNo+" of "+totalpages,MARGIN_RIGHT-2,baseLine+10,paint);
        baseLine +=12;
        // With baseLine at 44 after the title, the outer frame spans y 44 to 800 between the left
        // and right margins.
        rectfr=baseLine;
        rectto =MARGIN_TOP_ENDFIELD;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
        paint.setFakeBoldText(false);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawLine(300, baseLine+14, MARGIN_RIGHT, baseLine+14, paint);
        canvas.drawLine(430, baseLine, 430, baseLine+14, paint);
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO",304,baseLine+10,paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 440, baseLine + 10, paint);
        // Master column 1 is parsed as yyyy-MM-dd and printed as dd/MM/yyyy.
        @SuppressLint("SimpleDateFormat") DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = inputFormat.parse(MasterCur.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        @SuppressLint("SimpleDateFormat") SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
        String outputDateStr = outputFormat.format(date);
        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(outputDateStr, 470, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        // tline tracks the right-hand column separately from baseLine. It starts 30 below the
        // invoice-number row, or 38 when the LPO line is printed, and the buyer label sits 2 pt
        // above it.
        int tline=baseLine + 30;
        String Ref_Date="";
        if(dbUtils.isLpoDetailsInPrint()) {
            if(MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim().length()>0){
                paint.setFakeBoldText(false);
                Ref_Date=" & ";
                canvas.drawText("Ref.No&Date",304,baseLine + 24,paint);
                paint.setFakeBoldText(true);
                canvas.drawText(MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim()+Ref_Date
                        +MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPODATE")).trim(),365,baseLine + 24,paint);
                canvas.drawLine(300, baseLine+28, MARGIN_RIGHT, baseLine+28, paint);
                paint.setFakeBoldText(true);
                tline=(baseLine + 38);
            }
        }

        // The company block on the left starts 12 pt lower. Company columns used: 3 name, 4 to 6
        // address, 7 PIN, 8 phone, 9 mobile, 10 email, 12 tax number, 35 FSSAI number.
        baseLine +=12;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT + 2;

        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine +=10;
        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);
        baseLine +=10;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);
        baseLine +=10;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);
        baseLine +=10;
        String pin="";
        if(CompanyCur.getString(7).trim().length()>0){
            pin="Pin :"+CompanyCur.getString(7).trim();
        }
        // The PIN line is drawn and advanced even when empty, so the later lines keep fixed
        // positions.
        canvas.drawText(pin, leftMargin, baseLine, paint);
        baseLine +=10;
        canvas.drawText("Phone :"+CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine +=10;
        canvas.drawText("Mob :"+CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine +=10;
        canvas.drawText("Email :"+CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine +=10;
        String GSTIN="GSTIN :";
        // The company tax number line is shown only in GST mode for a registered company. Its
        // label is "TRN :" unless gstTax is 1.
        if(permissions.gstTax !=1000 && !dbUtils.isUnregisteredCompany()) {
            if(permissions.gstTax !=1){
                GSTIN="TRN :";
            }
            canvas.drawText(GSTIN + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine += 10;
        }
        // The FSSAI line does not advance baseLine by itself; the 8 pt step below is the only move
        // after it.
        if(CompanyCur.getString(35).trim().length()>0) {
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
        }


        // Only the left block sets where the header ends. Traced with a GSTIN: 44, 56 name,
        // 66/76/86 address, 96 PIN, 106, 116, 126 email, 136 GSTIN, 146, then 154. The heading row
        // starts there, HEADING_TOP is 154 and the first item prints at 186.
        baseLine+=8;
        canvas.drawText("Buyer Address,", 304, tline-2, paint);
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText(MasterCur.getString(4), 310, tline+7, paint);
        tline+=17;
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        // The buyer address follows the same rule as the shipping block: up to 48 characters on
        // one line, else 45-character pieces.
        if(MasterCur.getString(5).length() > 48){
            String[] splitaddress= Utils.getsplitByNumber(MasterCur.getString(5).trim(),45);
            for(int i = 0; i< splitaddress.length; i++)
            {
                canvas.drawText(splitaddress[i], 310, tline, paint);
                tline+=10;
            }
        }else {
            canvas.drawText(MasterCur.getString(5), 310, tline, paint);
            tline=(tline + 10);
        }
        if(MasterCur.getString(10).trim().length()>0){
            String GSTIN2="GSTIN :";
            if(Utils.getApplicationFeatures().gstTax != 1){
                GSTIN2="TRN :";
            }
            canvas.drawText(GSTIN2 + MasterCur.getString(10), 310, tline, paint);
            tline+=10;
        }
        if(MasterCur.getString(11).trim().length()>0){
            // Prints the buyer state with its code looked up from the trimmed state name.
            canvas.drawText("State : " +MasterCur.getString(11) + " Code : "+dbUtils.getStateCode(MasterCur.getString(11).trim()), 310, tline, paint);
            tline+=10;
        }
        if(permissions.CA ==1) {
            // The shipping block goes on the right half, below a rule at the end of the buyer
            // block and 10 pt under it.
            canvas.drawLine(300, tline, MARGIN_RIGHT, tline, paint);
            PrintConsigneeDetails(tline+10,300);
        }

        // Adds 50 pt when the consignee block is printed, so the vertical divider from y 44 and
        // the heading row move below it.
        baseLine +=LINE_MARGIN_WIDTH_CONSIGNEE;
        canvas.drawLine(300, 44, 300, baseLine, paint);//header
        // The e-invoice block spans the full width between the address area and the headings, and
        // moves baseLine down 122 pt.
        if(permissions.IEI ==1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()){
            setIndianEInvoiceDetails();
        }

        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        // Most headings are centred between a column's left edge and the next drawn column's left
        // edge. After QTY, the next column is MRP if printed, else the inclusive rate, else RATE.
        // Example: freeQty 0 with MRP printed moves QTY to 299, so QUANTITY is centred at 299 +
        // (341 − 299) / 2 = 320.
        canvas.drawText("SL",MARGIN_SL +4,baseLine+10,paint);
        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME +10, baseLine + 10, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // HSN and TAX% headings appear only in GST mode for a registered company, matching the HSN
        // and tax columns drawn by drawDataColumn and the rows.
        if(permissions.gstTax !=1000 && !dbUtils.isUnregisteredCompany()) {
            if( MARGIN_TAX >0) {
                canvas.drawText(" HSN", MARGIN_HSN + ( MARGIN_TAX - MARGIN_HSN) / 2, baseLine + 10, paint);
                canvas.drawText("TAX%", MARGIN_TAX + ( MARGIN_QTY - MARGIN_TAX) / 2, baseLine + 10, paint);
            }else{
                canvas.drawText(" HSN", MARGIN_HSN + ( MARGIN_QTY - MARGIN_HSN) / 2, baseLine + 10, paint);
            }
        }
        // With freeQty 1 the quantity heading has two rows: QUANTITY on top, then SHIPPED between
        // QTY and BILLQTY and BILLED from BILLQTY to the next column. drawDataColumn adds the rule
        // between them 12 pt down.
        if(Utils.getApplicationFeatures().freeQty==1) {
            canvas.drawText("QUANTITY", MARGIN_QTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP >0) ? MARGIN_MRP : (MARGIN_INCRATE >0)? MARGIN_INCRATE : MARGIN_RATE) - MARGIN_QTY) / 2, baseLine + 10, paint);
            canvas.drawText("SHIPPED", MARGIN_QTY + ( MARGIN_BILLQTY - MARGIN_QTY) / 2, baseLine + 20, paint);
            canvas.drawText("BILLED", MARGIN_BILLQTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP >0) ? MARGIN_MRP : (MARGIN_INCRATE >0)? MARGIN_INCRATE : MARGIN_RATE) - MARGIN_BILLQTY) / 2, baseLine + 20, paint);
        }else {
            canvas.drawText("QUANTITY", MARGIN_QTY + ((dbUtils.isMrpInPrint() && MARGIN_MRP >0 ? MARGIN_MRP : (MARGIN_INCRATE >0)? MARGIN_INCRATE : MARGIN_RATE) - MARGIN_QTY) / 2, baseLine + 10, paint);
        }

        if(dbUtils.isMrpInPrint() && MARGIN_MRP >0)canvas.drawText("MRP", MARGIN_MRP +(((MARGIN_INCRATE>0)? MARGIN_INCRATE : MARGIN_RATE) - MARGIN_MRP) / 2, baseLine + 10, paint);
        if( MARGIN_INCRATE >0){
            canvas.drawText("RATE", MARGIN_INCRATE + ( MARGIN_RATE - MARGIN_INCRATE) / 2, baseLine + 10, paint);
            canvas.drawText("INC.GST", MARGIN_INCRATE + ( MARGIN_RATE - MARGIN_INCRATE) / 2, baseLine + 20, paint);
        }
        // A positive MARGIN_UNIT gives RATE and UNIT separate columns. Otherwise RATE spans to
        // DISC and each row prints "Per <unit>" under its rate.
        if( MARGIN_UNIT >0){
            canvas.drawText("RATE", MARGIN_RATE + ( MARGIN_UNIT - MARGIN_RATE) / 2, baseLine + 10, paint);
            canvas.drawText("UNIT", MARGIN_UNIT + ( MARGIN_DESC - MARGIN_UNIT) / 2, baseLine + 10, paint);
        }else{
            canvas.drawText("RATE", MARGIN_RATE + ( MARGIN_DESC - MARGIN_RATE) / 2, baseLine + 10, paint);
        }
        canvas.drawText("DISC", MARGIN_DESC + ( MARGIN_AMOUNT - MARGIN_DESC) / 2, baseLine + 10, paint);
        canvas.drawText("AMOUNT", MARGIN_AMOUNT + ( MARGIN_INCAMT - MARGIN_AMOUNT) / 2, baseLine + 10, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        // The last column's two-line heading is right-aligned at the right margin, as are its row
        // values.
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 2, baseLine + 10, paint);
        canvas.drawText("INC.GST",MARGIN_RIGHT-2,baseLine+20,paint);
        // Recorded for drawDataColumn, which starts vertical lines here. The heading row is 22 pt,
        // and the first item baseline is 10 pt below its closing rule.
        HEADING_TOP =baseLine;
        baseLine +=22;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine +=10;
    }

    /**
     * Draws the fixed footer from y 705 on the page that holds the totals: bank or GPay details,
     * optional previous and current balance, a QR code, declaration text, signature box and
     * closing note. It then strokes the outer frame again. Setting totalsPrinted here keeps later
     * pages from repeating totals.
     */
    private void createpageFooter(){
        totalsPrinted=true;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT;
        baseLine = 705;
        // Company column 24 equal to "Yes" turns on the bank block from columns 25 to 28. Column
        // 36, when not empty, adds a GPay line, 50 pt down with bank details or 10 pt down without
        // them.
        if(CompanyCur.getString(24).trim().equals("Yes")) {
            canvas.drawText("Bank Details", leftMargin + 10, baseLine, paint);
            paint.setFakeBoldText(true);
            canvas.drawText("Bank Name :" + CompanyCur.getString(25).trim(), leftMargin + 60, baseLine, paint);
            canvas.drawText("Branch Name :" + CompanyCur.getString(26).trim(), leftMargin + 60, baseLine + 10, paint);
            canvas.drawText("Ac No :" + CompanyCur.getString(27).trim(), leftMargin + 60, baseLine + 20, paint);
            canvas.drawText("IFSC Code :" + CompanyCur.getString(28).trim(), leftMargin + 60, baseLine + 30, paint);

            if(CompanyCur.getString(36).trim().length()>0) {
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 50, paint);
                paint.setTextSize(NORMAL_SIZE);
            }
            paint.setFakeBoldText(false);
        }else{
            if(CompanyCur.getString(36).trim().length()>0) {
                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 10, paint);
                paint.setTextSize(NORMAL_SIZE);
                paint.setFakeBoldText(false);
            }
        }

        // Balances are fetched for the party id in master column 3 and this bill's _id, before and
        // through the bill. Negative values print as positive with the cr string and positive ones
        // with the dr string. Example: −1250.5 with 2 decimals prints "1250.50" followed by the cr
        // string.
        if(dbUtils.isA4ShortOutstanding()) {
            canvas.drawText("Prev.Balance : ", leftMargin + 430, baseLine + 10, paint);
            canvas.drawText("Balance      : ", leftMargin + 430, baseLine + 20, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setFakeBoldText(true);
            double prevbalance = dbUtils.getOutstandingBeforeBill(MasterCur.getInt(3), "SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
            double balance = dbUtils.getOutstandingThroughBill(MasterCur.getInt(3), "SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
            if(prevbalance<0){
                canvas.drawText(String.format("%."+currencyNOD+"f",(prevbalance*-1))+" "+context.getResources().getString(R.string.cr), MARGIN_RIGHT - 2, baseLine + 10, paint);
            }else if(prevbalance>0) {
                canvas.drawText(String.format("%."+currencyNOD+"f",prevbalance)+" "+context.getResources().getString(R.string.dr), MARGIN_RIGHT - 2, baseLine + 10, paint);
            }else{
                canvas.drawText(String.format("%."+currencyNOD+"f",prevbalance), MARGIN_RIGHT - 2, baseLine + 10, paint);
            }
            if(balance<0){
                canvas.drawText(String.format("%."+currencyNOD+"f",(balance*-1))+" "+context.getResources().getString(R.string.cr), MARGIN_RIGHT - 2, baseLine + 20, paint);
            }else if(balance>0) {
                canvas.drawText(String.format("%."+currencyNOD+"f",balance)+" "+context.getResources().getString(R.string.dr), MARGIN_RIGHT - 2, baseLine + 20, paint);
            }else{
                canvas.drawText(String.format("%."+currencyNOD+"f",balance), MARGIN_RIGHT - 2, baseLine + 20, paint);
            }

            paint.setFakeBoldText(false);
            paint.setTextAlign(Paint.Align.LEFT);
        }

        // Moves to y 765, where the declaration or signature area begins.
        baseLine +=60;
        // The invoice's own QR string takes priority when the company has a GSTIN. Otherwise a UPI
        // payment QR is built from company payment info, phone and currency code when both UPI
        // flags are on. Either bitmap is placed at x 250, y 700.
        if(dbUtils.hasGstin() && SAQRString.length()>0){
            Bitmap qrcode = Utils.getQrCodePaymentPDF(SAQRString);
            if(qrcode!=null){
                canvas.drawBitmap(qrcode, 250, 700, paint);
                canvas.drawText("", 266, rectto-2 , paint);
            }
        }else if(dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()){
            Bitmap qrcode = Utils.getQrCodePaymentPDF(context.getString(R.string.upiwebsite,dbUtils.getCompanyPaymentInfo(),dbUtils.getCompanyPhone(),"","",dbUtils.getCompanyCurrencyCode().toUpperCase()));
            if(qrcode!=null){
                canvas.drawBitmap(qrcode, 250, 700, paint);
                canvas.drawText("Scan Qr for Payment", 266, rectto-2 , paint);
            }
        }
        // Declaration text is looked up by voucher type and master column 14. It is cut into
        // 53-character pieces and at most the first 3 print.
        String declaration = dbUtils.getVoucherDeclaration("SALES", MasterCur.getString(14));
        if(declaration.length()>0){
            canvas.drawText("Declaration :", leftMargin+10, baseLine, paint);
            baseLine +=10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);
            String[] splitaddress= Utils.getsplitByNumber(declaration.trim(),53);
            for(int i = 0; i< splitaddress.length; i++)
            {
                // With the label at 765, the three lines fall at 775, 785 and 795, all above the
                // frame bottom at 800.
                if(i<3){
                    canvas.drawText(splitaddress[i], leftMargin +10,baseLine + (i * 10), paint);
                }
            }
        }else{
            baseLine +=10;
        }
        paint.setStyle(Paint.Style.STROKE);
        // Java's && binds tighter than ||, so this is true exactly when either QR branch above
        // could have run. The signature box then starts at x 350, clear of the QR at x 250,
        // instead of x 290.
        if((dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany() || dbUtils.hasGstin() && SAQRString.length() > 0)) {
            canvas.drawRect(350, baseLine-20, MARGIN_RIGHT, rectto, paint);
        }else{
            canvas.drawRect(290, baseLine-20, MARGIN_RIGHT, rectto, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        paint.setFlags(32);
        // The company name is right-aligned at x 550, 10 pt above the current baseLine.
        // "Authorised Signatory" sits 3 pt above the frame bottom.
        canvas.drawText(" for " + CompanyCur.getString(3),550 ,baseLine - 10,paint);
        paint.setFlags(0);
        canvas.drawText("Authorised Signatory",550 ,rectto -3,paint);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("This is a Computer Generated Invoice", 296, (rectto + 10), paint);

        paint.setTextAlign(Paint.Align.LEFT);

        baseLine +=20;
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // Re-strokes the outer frame in black over everything drawn since the header, using the y
        // range the header saved.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
    }

    /**
     * Draws the vertical lines between item columns from scrollTop down to LenX, then a horizontal
     * rule at LenX that closes the item area. Optional columns get a line only under the same
     * conditions the headings and rows use. With freeQty 1, the BILLQTY line starts 12 pt lower
     * and a rule joins QTY to the next column under the QUANTITY title.
     */
    private void drawDataColumn(int scrollTop,int LenX) {

        canvas.drawLine(MARGIN_ITEM_NAME, scrollTop, MARGIN_ITEM_NAME, LenX, paint);

        if(permissions.gstTax !=1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawLine(MARGIN_HSN, scrollTop, MARGIN_HSN, LenX, paint);
            if( MARGIN_TAX >0)canvas.drawLine( MARGIN_TAX,scrollTop ,  MARGIN_TAX,LenX ,  paint);//tax
        }
        if(Utils.getApplicationFeatures().freeQty==1){
            canvas.drawLine( MARGIN_BILLQTY,scrollTop+12 ,MARGIN_BILLQTY,LenX,paint);
            canvas.drawLine( MARGIN_QTY,scrollTop+12 ,(dbUtils.isMrpInPrint()&& MARGIN_MRP >0? MARGIN_MRP : (MARGIN_INCRATE >0)? MARGIN_INCRATE : MARGIN_RATE),scrollTop+12 ,paint);
        }
        canvas.drawLine( MARGIN_QTY,scrollTop ,MARGIN_QTY,LenX,paint);
        if( MARGIN_UNIT >0)canvas.drawLine(MARGIN_UNIT,scrollTop,MARGIN_UNIT,LenX,paint);//unit
        if(dbUtils.isMrpInPrint() && MARGIN_MRP >0)canvas.drawLine(MARGIN_MRP,scrollTop,MARGIN_MRP,LenX,paint);
        if( MARGIN_INCRATE >0)canvas.drawLine( MARGIN_INCRATE,scrollTop,MARGIN_INCRATE,LenX,paint);//INC rate
        canvas.drawLine( MARGIN_RATE,scrollTop,MARGIN_RATE,LenX,paint);//rate
        canvas.drawLine( MARGIN_DESC,scrollTop,MARGIN_DESC,LenX,paint);//Desc
        canvas.drawLine( MARGIN_AMOUNT,scrollTop,MARGIN_AMOUNT,LenX,paint);//amount
        canvas.drawLine( MARGIN_INCAMT,scrollTop,MARGIN_INCAMT,LenX,paint);//INCamount
        canvas.drawLine(MARGIN_LEFT,LenX,MARGIN_RIGHT,LenX,paint);
    }

    /**
     * Receives onWrite's 0-based index and turns it into the 1-based PageNo. Page 1 prints items
     * from index 0. A later page either continues items after lastPrintItemPosition or, when every
     * item was already printed, prints only the totals that did not fit. Whichever page places the
     * totals also draws the HSN area and footer.
     */
    private void drawPage(PdfDocument.Page page,int pageNumber) {
        canvas = page.getCanvas();
        pageNumber++;
        PageNo=pageNumber;
        createPageHeaders();

        // units are in points
        leftMargin = MARGIN_LEFT;
        /**
         * Handle First Page
         * */
        if (PageNo == 1) {
            // Rows are printed until one would cross the footer start. Then the column lines are
            // closed at that row's would-be bottom, and the loop stops so the next page resumes
            // after lastPrintItemPosition.
            for (int i = 0; i < DetailCur.getCount(); i++) {
                int printMultiRow=1;
                DetailCur.moveToPosition(i);
                String ItemName=DetailCur.getString(1);
                paint.getTextBounds(ItemName, 0, ItemName.length(), bounds);
                // Names wider than the item column minus 10 pt take the wrapping path and reserve
                // 25 pt instead of 10 in the overflow test below.
                if ( bounds.width() + 10 > MARGIN_HSN - MARGIN_ITEM_NAME) {
                    printMultiRow=2;
                }
                // Example: baseLine 710 and a single-line row give 710 + 10 = 720, which is over
                // 715, so this item moves to the next page.
                if ((baseLine+(printMultiRow == 1 ? 10 : 25)) > MARGIN_TOP_FOOTER_START){
                    drawDataColumn( HEADING_TOP, (baseLine + (printMultiRow == 1 ? 10 : 25)));
                    break;
                }
                // Updated only for rows actually drawn. The last-page check below compares it with
                // the item count.
                lastPrintItemPosition=i;
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(String.valueOf(i + 1), MARGIN_SL +2, baseLine, paint);

                int extralineTotal=0;
                if ( bounds.width() + 10 > MARGIN_HSN - MARGIN_ITEM_NAME) {
                    int left = 10;

                    int mSpace = bounds.width() / ItemName.length();
                    String[] itemlist = ItemName.split(" ");
                    for (int j = 0; j < itemlist.length; j++) {
                        paint.getTextBounds(itemlist[j].trim(), 0, itemlist[j].trim().length(), bounds);
                        if (( MARGIN_ITEM_NAME + left + bounds.width()) <= MARGIN_HSN) {
                            canvas.drawText(itemlist[j].trim(),  MARGIN_ITEM_NAME   + left, baseLine + extralineTotal, paint);
                            left += bounds.width() + mSpace;
                        } else {
                            extralineTotal += 10;
                            canvas.drawText(itemlist[j].trim(),  MARGIN_ITEM_NAME   + 10, baseLine + extralineTotal, paint);
                            // After a wrap, the next word's offset is this word's width plus the
                            // gap plus the 10 pt indent, so it follows on the same new line.
                            left = (bounds.width() + mSpace) + 10;
                        }
                    }
                } else {
                    canvas.drawText(ItemName,  MARGIN_ITEM_NAME   + 10, baseLine, paint);
                }
                paint.setTextAlign(Paint.Align.LEFT);

                if(permissions.gstTax !=1000 && !dbUtils.isUnregisteredCompany()) {
                    if( MARGIN_TAX >0) {
                        // Item column 2 is the HSN code, left-aligned 2 pt inside its column. When
                        // a TAX column exists, the rate from column 8 is centred between TAX and
                        // QTY.
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + (MARGIN_QTY - MARGIN_TAX) / 2, baseLine, paint);
                        paint.setTextAlign(Paint.Align.LEFT);
                    }else{
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                    }
                }

                paint.setTextAlign(Paint.Align.RIGHT);
                // With freeQty 1, the SHIPPED column, ending at BILLQTY − 2, shows quantity plus
                // free quantity (columns 19 + 20). The BILLED column shows quantity alone. Column
                // 26 sets decimal places. Without a unit column the unit name from column 24 is
                // appended.
                if(Utils.getApplicationFeatures().freeQty==1) {
                    if( MARGIN_UNIT >0){
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))), (dbUtils.isMrpInPrint() && MARGIN_MRP >0? MARGIN_MRP : (MARGIN_INCRATE >0)? MARGIN_INCRATE : MARGIN_RATE)- 2, baseLine, paint);
                    }else{
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP >0? MARGIN_MRP : (MARGIN_INCRATE >0)? MARGIN_INCRATE : MARGIN_RATE )- 2, baseLine, paint);
                        // At least 10 pt of extra height is reserved so a second line in the
                        // alternate unit (column 25, quantities 21 and 22, decimals from column
                        // 27) can print. It is skipped when that unit is empty or "Not
                        // Applicable".
                        if (extralineTotal <= 0) extralineTotal += 10;
                        if(!DetailCur.getString(25).trim().isEmpty() && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + extralineTotal, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21))) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP >0? MARGIN_MRP : (MARGIN_INCRATE >0)? MARGIN_INCRATE : MARGIN_RATE)- 2, baseLine + extralineTotal, paint);
                        }
                    }
                }else{
                    if( MARGIN_UNIT >0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))), (dbUtils.isMrpInPrint() && MARGIN_MRP >0? MARGIN_MRP : (MARGIN_INCRATE >0)? MARGIN_INCRATE : MARGIN_RATE) - 2, baseLine, paint);
                    }else {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP >0? MARGIN_MRP : (MARGIN_INCRATE >0)? MARGIN_INCRATE : MARGIN_RATE) - 2, baseLine, paint);
                        if (extralineTotal <= 0) extralineTotal += 10;
                        if(!DetailCur.getString(25).trim().isEmpty() && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21))) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP >0? MARGIN_MRP : (MARGIN_INCRATE >0)? MARGIN_INCRATE : MARGIN_RATE) - 2, baseLine + extralineTotal, paint);
                        }
                    }
                }

                paint.setTextAlign(Paint.Align.RIGHT);

                // MRP from column 18 prints right-aligned in the MRP column and is left blank when
                // zero or negative.
                if(dbUtils.isMrpInPrint() && MARGIN_MRP >0)canvas.drawText((DetailCur.getDouble(18) <= 0) ? "":String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)) , ((MARGIN_INCRATE>0) ? MARGIN_INCRATE : MARGIN_RATE) - 2, baseLine, paint);
                if( MARGIN_INCRATE >0) {
                    // The inclusive rate divides the inclusive amount in column 31 by the quantity
                    // in the rate's unit: column 19 when rate unit (23) equals item unit (24),
                    // else the alternate quantity (21). Example: 1180.00 over 10 gives 118.00. A
                    // zero quantity leaves it blank.
                    double basicrate= DetailCur.getString(23).equals(DetailCur.getString(24)) ? DetailCur.getDouble(19) : DetailCur.getDouble(21);
                    double normalrate = basicrate > 0 ? dbUtils.roundValue(DetailCur.getDouble(31) / basicrate, currencyNOD) : 0;
                    canvas.drawText(normalrate <= 0 ? "" : String.format("%." + currencyNOD + "f", normalrate), MARGIN_RATE - 2, baseLine, paint);
                }
                // With a unit column, the rate from column 6 ends at UNIT − 2 and the unit text
                // from column 5 ends at DESC − 2. Otherwise the rate ends at DESC − 2 with "Per
                // <rate unit>" on the next line.
                if( MARGIN_UNIT >0){
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                }else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                    if (extralineTotal <= 0) extralineTotal += 10;
                    canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + extralineTotal, paint);
                }
                // Discount (column 10) uses the application's shared decimal format. Amount
                // (column 17) and inclusive amount (column 31) use currencyNOD places.
                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_INCAMT - 2, baseLine, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(31)), MARGIN_RIGHT - 2, baseLine, paint);
                // Each row advances 15 pt plus any wrapped or second-unit lines. Example: one name
                // wrap gives 10 extra, so the row takes 25 pt, matching the estimate's per-item
                // height.
                baseLine +=(extralineTotal+15);
            }

            /**
             * Handle Last Page
             * */
            if(DetailCur.getCount() == 0 || lastPrintItemPosition +1 == DetailCur.getCount()){
                // Example: baseLine 500 and 3 ledger rows give 500 + 30 + 20 = 550, which is above
                // the grand total line at MARGIN_TOP_LAST_ITEMFIELD (573 with HSNSUMMARYSIZE 110),
                // so the totals fit.
                if((baseLine+(LedgerCur.getCount()*10) + 20) < MARGIN_TOP_LAST_ITEMFIELD){
                    // The subtotal from the subtotal cursor's first row prints 10 pt below the
                    // last item. Each ledger row follows 10 pt apart, name in column 0 and amount
                    // in column 2. Round Off, Discount, EXCISE and TCS amounts also appear in the
                    // inclusive-amount column.
                    DataSubTotalCur.moveToPosition(0);

                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine+=10;
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN - 2 , baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_INCAMT - 2, baseLine, paint);
                    baseLine+=10;
                    for(int i=0;i<LedgerCur.getCount();i++){
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2 , baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_INCAMT - 2, baseLine, paint);
                        if(LedgerCur.getString(0).equals("Round Off") || LedgerCur.getString(0).equals("Discount") || LedgerCur.getString(0).equals("EXCISE") || LedgerCur.getString(0).equals("TCS") ) {
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                        }
                        baseLine+=10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    // The grand total from master column 2 is drawn at the fixed y
                    // MARGIN_TOP_LAST_TOTAL_FIELD rather than at baseLine. The space between the
                    // ledger rows and the total stays blank.
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_INCAMT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD +1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD +1, paint);
                    paint.setFakeBoldText(false);

                    // Column lines end just below the grand total, and the HSN area starts one
                    // point lower, so the tax table joins the item grid.
                    drawDataColumn( HEADING_TOP, (MARGIN_TOP_LAST_TOTAL_FIELD +1));
                    createHSNArea(HSNSummaryCur.getCount(),MARGIN_TOP_LAST_TOTAL_FIELD +2,MasterCur.getDouble(2));
                    createpageFooter();
                }else{
                    // When the ledger rows would not clear the total line, this page closes its
                    // grid at 715 and the totals go to the next page.
                    baseLine=MARGIN_TOP_FOOTER_START;
                    drawDataColumn( HEADING_TOP,MARGIN_TOP_FOOTER_START);
                }
            }
        }else{
            /**
             * Handle Move Page
             * */
            if(lastPrintItemPosition +1 == DetailCur.getCount()){
                // This branch runs when every item fit on an earlier page but its totals did not.
                // After the header, it prints subtotal, ledger rows and totals if they, plus the
                // reserved HSN height, fit above 715. Example: baseLine 186, 3 ledger rows and 110
                // reserved give 186 + 30 + 20 + 110 = 346.
                if(!totalsPrinted && (baseLine+(LedgerCur.getCount()*10) + 20) + HSNSUMMARYSIZE < MARGIN_TOP_FOOTER_START){
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN - 2 , baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_INCAMT - 2, baseLine, paint);
                    baseLine+=10;
                    for(int i=0;i<LedgerCur.getCount();i++){
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2 , baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_INCAMT - 2, baseLine, paint);
                        if(LedgerCur.getString(0).equals("Round Off") || LedgerCur.getString(0).equals("Discount") || LedgerCur.getString(0).equals("EXCISE") || LedgerCur.getString(0).equals("TCS") ) {
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                        }
                        baseLine+=10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_INCAMT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);

                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD +1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);
                    paint.setFakeBoldText(false);

                    drawDataColumn( HEADING_TOP, (MARGIN_TOP_LAST_TOTAL_FIELD +1));
                    createHSNArea(HSNSummaryCur.getCount(),MARGIN_TOP_LAST_TOTAL_FIELD +2,MasterCur.getDouble(2));
                    createpageFooter();
                }
            }else{
                // Continues with the item after the last one printed. Rows are drawn and paginated
                // exactly as on page 1.
                for (int i = lastPrintItemPosition+1; i < DetailCur.getCount(); i++) {
                    int printMultiRow=1;
                    DetailCur.moveToPosition(i);
                    String ItemName=DetailCur.getString(1);
                    paint.getTextBounds(ItemName, 0, ItemName.length(), bounds);
                    if ( bounds.width() + 10 > MARGIN_HSN - MARGIN_ITEM_NAME) {
                        printMultiRow=2;
                    }
                    if ((baseLine+(printMultiRow == 1 ? 10 : 25)) > MARGIN_TOP_FOOTER_START){
                        drawDataColumn( HEADING_TOP, (baseLine + (printMultiRow == 1 ? 10 : 25)));
                        break;
                    }
                    lastPrintItemPosition=i;

                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf(i + 1), MARGIN_SL +2, baseLine, paint);

                    int extralineTotal=0;
                    if ( bounds.width() + 10 > MARGIN_HSN - MARGIN_ITEM_NAME) {
                        int left = 10;

                        int mSpace = bounds.width() / ItemName.length();
                        String[] itemlist = ItemName.split(" ");
                        for (int j = 0; j < itemlist.length; j++) {
                            paint.getTextBounds(itemlist[j].trim(), 0, itemlist[j].trim().length(), bounds);
                            if (( MARGIN_ITEM_NAME + left + bounds.width()) <= MARGIN_HSN) {
                                canvas.drawText(itemlist[j].trim(),  MARGIN_ITEM_NAME   + left, baseLine + extralineTotal, paint);
                                left += bounds.width() + mSpace;
                            } else {
                                extralineTotal += 10;
                                canvas.drawText(itemlist[j].trim(),  MARGIN_ITEM_NAME   + 10, baseLine + extralineTotal, paint);
                                left = (bounds.width() + mSpace) + 10;
                            }
                        }
                    } else {
                        canvas.drawText(ItemName,  MARGIN_ITEM_NAME   + 10, baseLine, paint);
                    }
                    paint.setTextAlign(Paint.Align.LEFT);

                    if(permissions.gstTax !=1000 && !dbUtils.isUnregisteredCompany()) {
                        if( MARGIN_TAX >0) {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                            paint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + (MARGIN_QTY - MARGIN_TAX) / 2, baseLine, paint);
                            paint.setTextAlign(Paint.Align.LEFT);
                        }else{
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        }
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);
                    if(Utils.getApplicationFeatures().freeQty==1) {
                        if( MARGIN_UNIT >0){
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))), (dbUtils.isMrpInPrint() && MARGIN_MRP >0? MARGIN_MRP : (MARGIN_INCRATE >0)? MARGIN_INCRATE : MARGIN_RATE)- 2, baseLine, paint);
                        }else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP >0? MARGIN_MRP : (MARGIN_INCRATE >0)? MARGIN_INCRATE : MARGIN_RATE)- 2, baseLine, paint);
                            if (extralineTotal <= 0) extralineTotal += 10;
                            if(!DetailCur.getString(25).trim().isEmpty() && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + extralineTotal, paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21))) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP >0? MARGIN_MRP : (MARGIN_INCRATE >0)? MARGIN_INCRATE : MARGIN_RATE)- 2, baseLine + extralineTotal, paint);
                            }
                        }
                    }else{
                        if( MARGIN_UNIT >0){
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))), (dbUtils.isMrpInPrint() && MARGIN_MRP >0? MARGIN_MRP : (MARGIN_INCRATE >0)? MARGIN_INCRATE : MARGIN_RATE)- 2, baseLine, paint);
                        }else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP >0? MARGIN_MRP : (MARGIN_INCRATE >0)? MARGIN_INCRATE : MARGIN_RATE )- 2, baseLine, paint);
                            if (extralineTotal <= 0) extralineTotal += 10;
                            if(!DetailCur.getString(25).trim().isEmpty() && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21))) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP >0? MARGIN_MRP : (MARGIN_INCRATE >0)? MARGIN_INCRATE : MARGIN_RATE)- 2, baseLine + extralineTotal, paint);
                            }
                        }
                    }

                    paint.setTextAlign(Paint.Align.RIGHT);

                    if(dbUtils.isMrpInPrint() && MARGIN_MRP >0) canvas.drawText((DetailCur.getDouble(18) <= 0) ? "":String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)) , ((MARGIN_INCRATE>0) ? MARGIN_INCRATE : MARGIN_RATE) - 2, baseLine, paint);
                    if( MARGIN_INCRATE >0){
                        double basicrate= DetailCur.getString(23).equals(DetailCur.getString(24)) ? DetailCur.getDouble(19) : DetailCur.getDouble(21);
                        double normalrate = basicrate > 0 ? dbUtils.roundValue(DetailCur.getDouble(31) / basicrate, currencyNOD) : 0;
                        canvas.drawText(normalrate <= 0 ? "" : String.format("%." + currencyNOD + "f", normalrate), MARGIN_RATE - 2, baseLine, paint);
                    }
                    if( MARGIN_UNIT >0){
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                    }else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                        if (extralineTotal <= 0) extralineTotal += 10;
                        canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + extralineTotal, paint);
                    }
                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_INCAMT - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(31)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine +=(extralineTotal+15);
                }

                // Reached after this page's item loop. If the final item landed on this page,
                // totals are placed with the same fit test against the total line as on page 1.
                if(lastPrintItemPosition +1 == DetailCur.getCount()){
                    if((baseLine+(LedgerCur.getCount()*10) + 20) < MARGIN_TOP_LAST_ITEMFIELD){
                        DataSubTotalCur.moveToPosition(0);

                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine+=10;
                        paint.setFakeBoldText(true);
                        canvas.drawText("Subtotal", MARGIN_HSN - 2 , baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_INCAMT - 2, baseLine, paint);
                        baseLine+=10;
                        for(int i=0;i<LedgerCur.getCount();i++){
                            LedgerCur.moveToPosition(i);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2 , baseLine, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_INCAMT - 2, baseLine, paint);
                            if(LedgerCur.getString(0).equals("Round Off") || LedgerCur.getString(0).equals("Discount") || LedgerCur.getString(0).equals("EXCISE") || LedgerCur.getString(0).equals("TCS") ) {
                                canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                            }
                            baseLine+=10;
                        }
                        paint.setTextSize(TOTAL_SIZE);
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_INCAMT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                        paint.setTextSize(NORMAL_SIZE);
                        canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD +1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD +1, paint);
                        paint.setFakeBoldText(false);

                        drawDataColumn( HEADING_TOP, (MARGIN_TOP_LAST_TOTAL_FIELD +1));
                        createHSNArea(HSNSummaryCur.getCount(),MARGIN_TOP_LAST_TOTAL_FIELD +2,MasterCur.getDouble(2));
                        createpageFooter();
                    }else{
                        baseLine=MARGIN_TOP_FOOTER_START;
                        drawDataColumn( HEADING_TOP,MARGIN_TOP_FOOTER_START);
                    }
                }
            }
        }
        if(pageNumber % 2 == 0)
            paint.setColor(Color.BLACK);
        else
            paint.setColor(Color.BLACK);

        page.getInfo();
    }
    private Bitmap getQrCode(){
        // Formats the upiwebsite string resource with company payment info, phone, narration,
        // master column 3 formatted to currencyNOD places and the upper-cased currency code. It is
        // encoded as a 98 by 98 QR bitmap with ZXing; any encoding exception yields null.
        String barcdaeString=context.getString(R.string.upiwebsite,dbUtils.getCompanyPaymentInfo(),dbUtils.getCompanyPhone(),qrNarration, String.format("%."+currencyNOD+"f", MasterCur.getDouble(3)),dbUtils.getCompanyCurrencyCode().toUpperCase());
        Bitmap qrcodeBmp=null;
        try {
            BarcodeEncoder writer = new BarcodeEncoder();
            qrcodeBmp = writer.encodeBitmap(barcdaeString, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception ex) {
        }
        return qrcodeBmp;
    }
    private boolean pageInRange(PageRange[] pageRanges, int page)
    {
        // PageRange bounds are inclusive and 0-based like onWrite's loop index. Example: a range 0
        // to 1 matches pages 0 and 1 but not 2. PageRange.ALL_PAGES runs from 0 to
        // Integer.MAX_VALUE, so it matches every page.
        for (int i = 0; i < pageRanges.length; i++)
        {
            if ((page >= pageRanges[i].getStart()) &&
                    (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }
    private void setIndianEInvoiceDetails(){
        // Draws a full-width rule, the e-invoice QR at x 450 just below it, then reserves 122 pt.
        // Text is placed upward from 10 pt above the new baseLine. Example from 154: baseLine
        // becomes 276, and the IRN prints at 266 with "IRN NUMBER" at 256. ACK DATE value and
        // label are at 236 and 226, ACK NO value and label at 216 and 206.
        canvas.drawLine(MARGIN_LEFT,baseLine,MARGIN_RIGHT,baseLine,paint);

        Bitmap qrcode = Utils.getQrCodePaymentPDF(INDEIQREncryptedData);
        if (qrcode != null) {
            canvas.drawBitmap(qrcode, MARGIN_INDIA_EINVOICE_QR, baseLine+5, paint);
        }
        baseLine+=122;
        paint.getTextBounds(INDEIIRNNumber, 0, INDEIIRNNumber.length(), bounds);
        int lasttextPositioning=baseLine-10;
        int minuslasttextPositioning=0;
        // An IRN wider than 450 − 34 = 416 pt is cut into 90-character pieces placed 10 pt apart
        // downward. The offset of the last non-empty piece lifts the labels and ACK lines by the
        // same amount, so they stay above the first piece.
        if ( bounds.width() > MARGIN_INDIA_EINVOICE_QR -(MARGIN_SL +4)) {
            if ( bounds.width() > MARGIN_INDIA_EINVOICE_QR -(MARGIN_SL +4)) {
                List<String> answer = Utils.splitEqually(INDEIIRNNumber, 90);
                for(int i=0;i<answer.size();i++){
                    if(answer.get(i).trim().isEmpty())continue;
                    minuslasttextPositioning=i*10;
                    canvas.drawText(answer.get(i), MARGIN_SL +4, lasttextPositioning+minuslasttextPositioning, paint);
                }
            }else{
                canvas.drawText(INDEIIRNNumber, MARGIN_SL +4, lasttextPositioning, paint);
            }
        } else {
            canvas.drawText(INDEIIRNNumber, MARGIN_SL +4, lasttextPositioning, paint);
        }
        paint.setFakeBoldText(true);
        canvas.drawText("IRN NUMBER", MARGIN_SL +4, lasttextPositioning-(minuslasttextPositioning+10), paint);
        canvas.drawText("ACK DATE", MARGIN_SL +4, lasttextPositioning-(minuslasttextPositioning+40), paint);
        canvas.drawText("ACK NO", MARGIN_SL +4, lasttextPositioning-(minuslasttextPositioning+60), paint);
        paint.setFakeBoldText(false);
        canvas.drawText(INDEIACKDate, MARGIN_SL +4, lasttextPositioning-(minuslasttextPositioning+30), paint);
        canvas.drawText(INDEIACKNumber, MARGIN_SL +4, lasttextPositioning-(minuslasttextPositioning+50), paint);
    }
    /**
     * Loads the page size and column margins from the first active RegularPrintFormatDetails row
     * for the configured A4 format. With no such row the defaults stay, and MARGIN_INCRATE
     * remains 0.
     */
    private void updateColumnFieldsAlignment(){
        // The row is chosen by the configured A4 format's server id and must be active. Every
        // column is read with getColumnIndexOrThrow, so a missing column throws. Only the first
        // matching row is used and the cursor is closed afterwards.
        Cursor cur=db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'",new String[]{String.valueOf(dbUtils.getA4Format())});
        if(cur!=null){
            if(cur.getCount()>0){
                cur.moveToPosition(0);
                pageHeight= cur.getInt(cur.getColumnIndexOrThrow("PaperHeight"));
                pageWidth= cur.getInt(cur.getColumnIndexOrThrow("PaperWidth"));
                MARGIN_LEFT= cur.getInt(cur.getColumnIndexOrThrow("LeftMargin"));
                MARGIN_SL= cur.getInt(cur.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME= cur.getInt(cur.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN= cur.getInt(cur.getColumnIndexOrThrow("HSN"));
                MARGIN_TAX= cur.getInt(cur.getColumnIndexOrThrow("Tax"));
                MARGIN_QTY= cur.getInt(cur.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY= cur.getInt(cur.getColumnIndexOrThrow("BilledQty"));
                MARGIN_MRP= cur.getInt(cur.getColumnIndexOrThrow("MRP"));
                MARGIN_RATE= cur.getInt(cur.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT= cur.getInt(cur.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC= cur.getInt(cur.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT= cur.getInt(cur.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT= cur.getInt(cur.getColumnIndexOrThrow("RightMargin"));
                // MARGIN_TOP_ITEM_START is replaced here. The constructor then adds the consignee
                // and e-invoice heights, because this method runs first.
                MARGIN_TOP_ITEM_START= cur.getInt(cur.getColumnIndexOrThrow("ItemTopStarting"));
                // Zero from the table hides the inclusive rate column, just as a zero Tax or
                // RateUnit hides the tax and unit columns.
                MARGIN_INCRATE= cur.getInt(cur.getColumnIndexOrThrow("IncRate"));
                MARGIN_INCAMT=cur.getInt(cur.getColumnIndexOrThrow("IncAmt"));
            }
            cur.close();
        }
    }

    // Called by system to query adapter for info about the document
    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {
        // A new PrintedPdfDocument is made for each layout pass, closing the one before it; onWrite
        // closes it. The page count
        // reported is totalpages from the constructor, and zero is reported as a failure.
        if(myPdfDocument!=null) myPdfDocument.close();
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);
        // Respond to cancellation request
        if (cancellationSignal.isCanceled() ) {
            callback.onLayoutCancelled();
            return;
        }

        computePageCount(newAttributes);

        if (totalpages > 0) {
            // Return print information to print framework
            PrintDocumentInfo info = new PrintDocumentInfo
                    .Builder("print_sales.pdf")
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

    // Called by system when one or more pages are written to a file
    @Override
    public void onWrite(PageRange[] pages,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {

        // Covers onWrite arriving without a prior onLayout, using a plain PdfDocument.
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        // Cleared so a repeated write can print totals again. Every index up to totalpages is
        // drawn in order, including pages the framework did not ask for.
        totalsPrinted=false;
        for (int i = 0; i < totalpages; i++) {
            if (pageInRange(pages, i)) {
                // Uses the page size from the print-format row, or 595 by 842, and passes the loop
                // index as the page number.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth,
                        pageHeight, i).create();

                PdfDocument.Page page =
                        myPdfDocument.startPage(newPage);

                // check for cancellation
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    // The just-started page is finished before the document is closed, and the
                    // field is cleared so onFinish does not close it again.
                    myPdfDocument.finishPage(page);
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }

                // Draw page content for printing
                drawPage(page,i);

                // Rendering is complete, so page can be finalized.
                myPdfDocument.finishPage(page);
            } else {
                // Pages outside the range are still drawn, off the document, so later pages resume
                // from the right item.
                PdfDocument skipDocument = new PdfDocument();
                PdfDocument.Page skipPage = skipDocument.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create());
                drawPage(skipPage, i);
                skipDocument.finishPage(skipPage);
                skipDocument.close();
            }
        }

        // Write PDF document to file
        try {
            // Writes the whole document to the destination descriptor. The finally block closes
            // and clears the document on both success and failure.
            myPdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            myPdfDocument.close();
            myPdfDocument = null;
        }
        // Reports the requested ranges as written.
        callback.onWriteFinished(pages);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Closes any document left from an interrupted layout or write, then the consignee cursor.
        // The other cursors stay with whoever created them.
        if(myPdfDocument!=null){
            myPdfDocument.close();
            myPdfDocument = null;
        }
        if(ConsigneeCur!=null) ConsigneeCur.close();
    }
}
