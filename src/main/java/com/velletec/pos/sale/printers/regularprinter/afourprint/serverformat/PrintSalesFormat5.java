/*
 * Draws a sales invoice onto fixed-size PDF pages for Android printing. The constructor reads the
 * invoice cursors and loads column positions from the RegularPrintFormatDetails table. It then
 * shifts columns and the item start for optional blocks, and estimates totalpages from item name
 * widths, ledger rows and the tax summary height. onLayout reports that count. onWrite calls
 * drawPage once per page index, in ascending order, and each page resumes item rows after
 * lastPrintItemPosition, so a page is only right if every earlier page has already been drawn. The
 * page that finishes the items, or the next one, gets the subtotal, ledgers, grand total, tax
 * summary and footer, and totalsPrinted stops a second copy. All drawing shares one Paint, one
 * canvas and the baseLine field, so alignment, size and bold state set by one routine carry into
 * the next.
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
 * The print framework drives this adapter: onLayout first, then onWrite for the requested ranges,
 * then onFinish.
 */
public class PrintSalesFormat5 extends PrintDocumentAdapter {
    /**
     * Horizontal column boundaries in points, measured from the page's left edge. These are the
     * defaults used when updateColumnFieldsAlignment finds no active format row. Row text is
     * right-aligned two points before the right edge of its column, so each value belongs to the
     * column whose right boundary it uses.
     */
    private int MARGIN_LEFT = 30;
    private int MARGIN_SL = 30;
    private int MARGIN_ITEM_NAME = 50;
    private int MARGIN_HSN = 260;
    /**
     * Zero leaves these two columns out: their heading labels and dividers appear only when both
     * are above zero, and the freeQty shift below skips them while they are zero.
     */
    private int MARGIN_XQTY = 0;
    private int MARGIN_XCOUNT = 0;
    private int MARGIN_QTY = 300;
    private int MARGIN_BILLQTY = 342;
    private int MARGIN_RATE = 429;
    private int MARGIN_UNIT = 474;
    private int MARGIN_DESC = 500;
    private int MARGIN_AMOUNT = 522;
    private int MARGIN_RIGHT = 565;
    /**
     * Zero means there is no separate tax rate column, so the HSN heading and value use the space
     * up to the quantity column.
     */
    private int MARGIN_TAX = 0;
    private int MARGIN_INDIA_EINVOICE_QR = 450;
    /**
     * Extra header height for the shipping address block. It stays 0 unless permissions.CA is 1,
     * and createPageHeaders adds it to baseLine before drawing the heading row.
     */
    private int LINE_MARGIN_WIDTH_CONSIGNEE = 0;
    /**
     * Vertical positions in points from the top edge. Item rows stop before
     * MARGIN_TOP_FOOTER_START. The constructor lowers the two LAST fields by the height of the tax
     * summary block, so the grand total and the rule above it sit just over that block.
     */
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800;
    private int MARGIN_TOP_ITEM_START = 178;
    private final int MARGIN_TOP_FOOTER_START = 715;
    private int MARGIN_TOP_LAST_ITEMFIELD = 683;
    /**
     * Set by createpageFooter and reset at the start of onWrite. The totals-only branch of
     * drawPage checks it so the totals block is drawn once per write.
     */
    private boolean totalsPrinted = false;
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;

    private final String qrNarration = "";

    /**
     * One-based number of the page being drawn, set in drawPage and shown in the header as "Page X
     * of Y".
     */
    int PageNo;
    /**
     * Page count estimated once in the constructor. The header counter, onLayout's document info
     * and onWrite's page loop all use it.
     */
    public int totalpages = 0;


    /**
     * Text sizes in points applied to the shared paint.
     */
    private final int NORMAL_SIZE  = 8;
    private final int TITLE_SIZE   = 12;
    private final int MIDIUM_SIZE  = 10;
    private final int TOTAL_SIZE   = 9;
    private final int LARGE_SIZE   = 14;

    /**
     * Cursors handed in by the caller and read by column index. MasterCur row 0 holds the invoice
     * header and CompanyCur row 0 holds the company. Only ConsigneeCur is closed here, in
     * onFinish.
     */
    private Cursor CompanyCur, MasterCur, DetailCur, LedgerCur,FootCur,HSNSummaryCur,DataSubTotalCur,ConsigneeCur;

    /**
     * Created in onLayout, filled in onWrite, then closed and set to null once the write ends.
     */
    public PdfDocument myPdfDocument;

    private final Context context;

    /**
     * Arial font loaded from the app's assets in the constructor. It is the only typeface set on
     * paint.
     */
    private final Typeface typeface;

    /**
     * One paint is shared by every drawing helper. Each helper changes its alignment, size, style
     * and bold flags in place, so the order of calls decides what state the next drawText sees.
     */
    private final Paint paint;
    /**
     * Scratch rectangle filled by getTextBounds whenever item names or words are measured.
     */
    private final Rect bounds;

    /**
     * Page size in points, used for each PdfDocument page in onWrite. The constructor sets 842 by
     * 595, the A4 size, and a format row may replace it.
     */
    private int pageHeight;
    private int pageWidth;

    /**
     * baseLine is the y of the next text line and leftMargin the current x. Every drawing routine
     * shares and moves them. createPageHeaders leaves baseLine at the first item row.
     */
    int baseLine, leftMargin;
    /**
     * Top and bottom of the outer page border, set by createPageHeaders. The footer uses rectto to
     * place the signature box and its labels.
     */
    int rectto, rectfr;
    /**
     * HEADING_TOP is the y of the column heading row's top rule, where column dividers start.
     * lastPrintItemPosition is the index of the last item row drawn, and the next page starts at
     * the index after it.
     */
    private int HSNSUMMARYSIZE = 0;
    private int HEADING_TOP = 0;
    private int lastPrintItemPosition = 0;

    private final AppDataStore dbUtils;

    /**
     * Decimal places used to build "%.Nf" formats for money. Example: with 3, a rate of 12.5
     * prints as "12.500".
     */
    private int  currencyNOD = 2;

    private final SQLiteDatabase db;
    /**
     * Feature flags read once in the constructor. Some drawing code calls
     * Utils.getApplicationFeatures() again instead of using this field.
     */
    private final ApplicationPermissions permissions;

    /**
     * Refreshed from the SAQREncryptedData column every time a page header is drawn. The footer
     * draws a QR code from it when the company has a GSTIN and the string is not empty.
     */
    private String SAQRString = "";

    /**
     * Loaded from MasterCur row 0 only when permissions.IEI is 1. The e-invoice block is drawn
     * only when INDEIDetails equals "Yes" and the IRN is not empty.
     */
    private String INDEIDetails = "No",INDEIQREncryptedData = "", INDEIIRNNumber = "",
            INDEIACKNumber = "", INDEIACKDate="";


    /**
     * Canvas of the page currently being drawn. drawPage sets it first, so every drawing helper
     * works only when called from inside drawPage.
     */
    private Canvas canvas;

    /**
     * Stores the cursors and loads the layout. It then adjusts columns and vertical limits for the
     * enabled blocks and estimates the page count from the item, ledger and tax summary cursors.
     * The steps must run in this order: the column load replaces fields that the later steps add
     * to.
     */
    public PrintSalesFormat5(final Context context1, Cursor CompanyCur1, Cursor MasterCur1, Cursor DetailCur1,
                             Cursor LedgerCur1,Cursor FootCur1,Cursor HSNSummaryCur1,Cursor DataSubTotalCur1, Cursor ConsigneeCur1) {

        context = context1;

        CompanyCur 			= CompanyCur1;
        MasterCur 			= MasterCur1;
        DetailCur 			= DetailCur1;
        LedgerCur 			= LedgerCur1;
        FootCur 				= FootCur1;
        HSNSummaryCur        = HSNSummaryCur1;
        DataSubTotalCur    = DataSubTotalCur1;
        ConsigneeCur        = ConsigneeCur1;
        permissions         = Utils.getApplicationFeatures();
        this.PageNo = 0;

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;

        // Decimal count comes from the store once. Every money format in the drawing code uses
        // this value.
        currencyNOD = dbUtils.getCurrencyDecimals();

        // Defaults applied before updateColumnFieldsAlignment runs, so a matching format row can
        // replace them.
        pageHeight = 842;
        pageWidth = 595;

        // Must run before the adjustments below. It overwrites MARGIN_TOP_ITEM_START and the
        // column fields, so calling it later would discard the consignee, e-invoice and freeQty
        // shifts.
        updateColumnFieldsAlignment();

        typeface = Typeface.createFromAsset(context1.getAssets(), "fonts/arial.ttf");

        paint = new Paint();
        paint.setColor(Color.BLACK);
        // The paint starts as a 0.5-point stroke for borders and rules. The header routines switch
        // it to FILL before drawing text.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);

        bounds = new Rect();

        SAQRString = "";

        // The shipping address block makes the header 50 points taller, so item rows also start 50
        // points lower, which lowers the page estimate's usable height.
        if(permissions.CA == 1){
            LINE_MARGIN_WIDTH_CONSIGNEE = 50;
            MARGIN_TOP_ITEM_START += 50;
        }

        if(permissions.IEI == 1) { //INDIA EINVOICE
            // Reads the e-invoice values from the first master row. getColumnIndexOrThrow throws
            // IllegalArgumentException if any of these columns is absent from the cursor.
            MasterCur.moveToPosition(0);
            INDEIDetails            = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
            INDEIQREncryptedData    = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
            INDEIIRNNumber          = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
            INDEIACKNumber          = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
            INDEIACKDate            = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();

            // 122 matches the height that setIndianEInvoiceDetails adds to baseLine when it draws
            // the block.
            if(INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty())
                MARGIN_TOP_ITEM_START += 122;
        }

        // Without free quantity the billed column is not drawn. Its width, RATE minus BILLQTY,
        // moves HSN, quantity and the optional columns right, which widens the item name column.
        // Example with defaults: 429 - 342 = 87, so HSN goes from 260 to 347 and QTY from 300 to
        // 387.
        if(permissions.freeQty == 0){
            int MAXQTY = (MARGIN_RATE - MARGIN_BILLQTY);

            MARGIN_HSN              += MAXQTY;
            if(MARGIN_XQTY != 0)
                MARGIN_XQTY         += MAXQTY;
            if(MARGIN_XCOUNT != 0)
                MARGIN_XCOUNT       += MAXQTY;
            MARGIN_QTY              += MAXQTY;

            if(MARGIN_TAX != 0)
                MARGIN_TAX          += MAXQTY;
        }

        // Counts item names that need wrapping and names that fit on one line, for the page
        // estimate below.
        int lenghthLines = 0, oneLine = 0;

        if(DetailCur.getCount() > 0){
            for(int i = 0 ; i < DetailCur.getCount() ; i++){


                DetailCur.moveToPosition(i);

                // Column 1 is the item name. It is measured at NORMAL_SIZE with 20 points of
                // padding against the item name column width. Example with defaults: the column is
                // 260 - 50 = 210 wide, so a name wider than 190 counts as long.
                String itemName = DetailCur.getString(1);
                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(itemName, 0, itemName.length(), bounds);


                if((bounds.width() + 20) > (MARGIN_HSN - MARGIN_ITEM_NAME) )
                    lenghthLines++;
                else
                    oneLine++;
            }
        }

        // Every item is counted in exactly one of the two counters, so each item adds 25 in total.
        // The estimate also adds 20 for the subtotal and 10 per ledger row. Example: 4 items and 2
        // ledgers give 60 + 40 + 20 + 20 = 140.
        int totalLines = (DetailCur.getCount() * 15) + (oneLine * 10) + (lenghthLines * 10) + 20 + (LedgerCur.getCount() * 10);

        // Adds a fixed 87 points to the item estimate. Example: 140 becomes 227.
        totalLines = 87 + totalLines;

        // With the tax summary, the block reserves 74 points plus 12 per HSN row, the height
        // createHSNArea draws. The same amount is taken off the grand total and rule positions.
        // Example: 3 HSN rows give 110, so the last item field goes from 683 to 573 and the total
        // field from 693 to 583. Without the summary only the 74-point amount-in-words area is
        // reserved.
        if(permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()){
            HSNSUMMARYSIZE = 74 + (HSNSummaryCur.getCount() * 12);
            totalLines += HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74 - (HSNSummaryCur.getCount()*12);
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74 - (HSNSummaryCur.getCount()*12);
        }else{
            HSNSUMMARYSIZE = 74;
            totalLines += HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD -=74;
            MARGIN_TOP_LAST_ITEMFIELD -=74;
        }

        // Divides the estimate by the usable height between the item start and the footer start
        // (715), where rows stop. Example: 252 + 110 = 362 over 715 - 178 = 537 gives 1 page; an
        // estimate of 700 would give 2.
        totalpages = (int) Math.ceil((double) totalLines / (MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START));

        // Shows the estimated page count to the user as a long toast.
        Utils.showToast("Pages "+totalpages, Toast.LENGTH_LONG);

    }

    /**
     * Draws the shipping address starting at (left, moveNextLine), using ConsigneeCur row 0 when
     * it has rows and otherwise the buyer fields of MasterCur. moveNextLine is a local copy, so
     * the caller's position does not move. The block's height is covered by the fixed
     * LINE_MARGIN_WIDTH_CONSIGNEE instead.
     */
    private void PrintConsigneeDetails(int moveNextLine,int left){
        {
            canvas.drawText("Shipping Address,", left+4, moveNextLine, paint);

            moveNextLine +=12;

            if(ConsigneeCur != null && ConsigneeCur.getCount() > 0){

                ConsigneeCur.moveToPosition(0);

                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText(ConsigneeCur.getString(0), left+10, moveNextLine, paint);

                moveNextLine +=10;

                paint.setFakeBoldText(false);
                paint.setTextSize(NORMAL_SIZE);

                // Consignee columns 1 to 3 are address lines. Each non-empty one is trimmed and
                // cut into pieces of 45 characters by Utils.getsplitByNumber, drawn 10 points
                // apart.
                if(!ConsigneeCur.getString(1).isEmpty()){
                    String[] PartyAdd = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim() , 45 );
                    for(int i = 0; i < PartyAdd.length; i++ ){
                        canvas.drawText(PartyAdd[i], left + 10, moveNextLine, paint);
                        moveNextLine += 10;
                    }
                }

                if(!ConsigneeCur.getString(2).isEmpty()){
                    String[] PartyAdd = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim() , 45 );
                    for(int i = 0; i < PartyAdd.length; i++ ){
                        canvas.drawText(PartyAdd[i], left + 10, moveNextLine, paint);
                        moveNextLine += 10;
                    }
                }

                if(!ConsigneeCur.getString(3).isEmpty()){
                    String[] PartyAdd = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim() , 45 );
                    for(int i = 0; i < PartyAdd.length; i++ ){
                        canvas.drawText(PartyAdd[i], left + 10, moveNextLine, paint);
                        moveNextLine += 10;
                    }
                }

                if(!ConsigneeCur.getString(10).trim().isEmpty()){
                    // Column 10 is the tax number. It is labelled GSTIN when gstTax is 1 and TRN
                    // for any other value.
                    canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" :"TRN :") + ConsigneeCur.getString(10), left+10, moveNextLine, paint);
                    moveNextLine +=10;
                }

                // Columns 4 to 7 join into one line: a comma goes before 5 and 6 and "-" before 7,
                // or "PIN :" when 7 stands alone. Example: "Town", "India", "Kerala" and "123456"
                // give "Town,India,Kerala-123456".
                String add = (ConsigneeCur.getString(4).isEmpty() ? "" : "" +ConsigneeCur.getString(4).trim());
                if(!ConsigneeCur.getString(5).isEmpty()) add += (add.trim().isEmpty() ? ConsigneeCur.getString(5).trim() : "," + ConsigneeCur.getString(5).trim());
                if(!ConsigneeCur.getString(6).isEmpty()) add += (add.trim().isEmpty() ? ConsigneeCur.getString(6).trim() : "," + ConsigneeCur.getString(6).trim());
                if(!ConsigneeCur.getString(7).isEmpty()) add +=  (add.trim().isEmpty() ? "PIN :" + ConsigneeCur.getString(7).trim(): "-" +  ConsigneeCur.getString(7).trim());

                if(!add.isEmpty()) canvas.drawText(add, left+10, moveNextLine, paint);

            }else{

                // Falls back to the buyer's name, address, tax number and state from MasterCur
                // columns 4, 5, 10 and 11. This relies on createPageHeaders having moved MasterCur
                // to its first row.
                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText(MasterCur.getString(4), left+10, moveNextLine, paint);

                moveNextLine +=10;

                paint.setFakeBoldText(false);
                paint.setTextSize(NORMAL_SIZE);

                // An address longer than 48 characters is split into 45-character lines. Shorter
                // ones print on one line.
                if(MasterCur.getString(5).length() > 48){
                    String[] PartyAdd = Utils.getsplitByNumber(MasterCur.getString(5).trim() , 45 );
                    for(int i = 0; i < PartyAdd.length; i++ ){
                        canvas.drawText(PartyAdd[i], left+10, moveNextLine, paint);
                        moveNextLine += 10;
                    }
                }else{
                    canvas.drawText(MasterCur.getString(5), left+10, moveNextLine, paint);
                    moveNextLine += 10;
                }

                if(MasterCur.getString(10).trim().length() > 0){
                    canvas.drawText((Utils.getApplicationFeatures().gstTax == 1? "GSTIN :" :"TRN :")+MasterCur.getString(10), left+10, moveNextLine, paint);
                    moveNextLine +=10;
                }

                if(MasterCur.getString(11).trim().length() > 0){
                    canvas.drawText("State : "+MasterCur.getString(11), left+10, moveNextLine, paint);
                }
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
     * Draws the page whose zero-based index is pageInRange: the header first, then item rows, then
     * the totals and footer once all items have been placed. Page 0 starts at item 0, and later
     * pages continue after lastPrintItemPosition, so each call depends on the calls for all
     * earlier pages.
     */
    private void drawPage(PdfDocument.Page page,
                          int pageInRange) {

        canvas = page.getCanvas();

        // Both PageNo and the local pageInRange become one-based here, so the test below picks the
        // first page.
        PageNo = ++pageInRange;

        createPageHeaders();

        leftMargin = MARGIN_LEFT;

        if(pageInRange == 1) {
            int multiplelines = 0;
            for (int i = 0; i < DetailCur.getCount(); i++) {

                DetailCur.moveToPosition(i);

                // Measured with the size the header left on paint, NORMAL_SIZE, to choose a row
                // budget of 10 points for one line or 25 for a wrapped name.
                String itemName = DetailCur.getString(1);
                paint.getTextBounds(itemName, 0, itemName.length(), bounds);

                if ((bounds.width() + 10) > (MARGIN_HSN - MARGIN_ITEM_NAME))
                    multiplelines = 2;
                else
                    multiplelines = 1;

                // Stops when the row would cross the footer start. Example: baseLine 708 and a
                // one-line name give 718, which is over 715, so the columns are closed at 718 and
                // this item moves to the next page.
                if ((baseLine + (multiplelines == 1 ? 10 : 25)) > MARGIN_TOP_FOOTER_START) {
                    // Draws the column dividers from the heading row down to the given y, plus the
                    // bottom rule across the table.
                    drawDataColumn(HEADING_TOP, baseLine + (multiplelines == 1 ? 10 : 25));
                    break;
                }

                // Recorded only after the fit check, so the next page resumes at the first item
                // that did not fit.
                lastPrintItemPosition = i;

                //SlNo & Desccription
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(String.valueOf(i + 1), MARGIN_SL+2, baseLine, paint);

                int startX;
                if ((bounds.width() + 10) > (MARGIN_HSN - MARGIN_ITEM_NAME)) {

                    // The average character width stands in for the gap between words. Example: a
                    // name 300 points wide with 60 characters gives a gap of 5.
                    float width = bounds.width();
                    int length = itemName.length();
                    int averageWidth = (int) (width / length);

                    // wrap the item name word by word inside the item name column
                    String[] multiline = itemName.split(" ");
                    int running = 10;
                    startX = 0;
                    for(int wordSeq = 0; wordSeq < multiline.length ; wordSeq++){
                        paint.getTextBounds(multiline[wordSeq].trim(), 0, multiline[wordSeq].trim().length(), bounds);
                        if( running + MARGIN_ITEM_NAME + bounds.width() <= MARGIN_HSN){
                            canvas.drawText(multiline[wordSeq].trim(), MARGIN_ITEM_NAME + running, (baseLine + startX), paint);
                            running += (bounds.width() + averageWidth);
                        }else{
                            startX += 10;
                            canvas.drawText(multiline[wordSeq].trim(), MARGIN_ITEM_NAME + 10, (baseLine + startX ), paint);
                            running = 10 + (bounds.width() + averageWidth);
                        }
                    }
                } else {
                    canvas.drawText(itemName, MARGIN_ITEM_NAME+10, baseLine , paint);
                    startX = 0;
                }

                paint.setTextAlign(Paint.Align.LEFT);

                //HSN,Tax,,
                if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()){
                    if(MARGIN_TAX > 0){
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX))/2, baseLine, paint);
                        paint.setTextAlign(Paint.Align.LEFT);
                    }else {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                    }
                }

                // Numeric columns are right-aligned two points inside the right boundary of their
                // column.
                paint.setTextAlign(Paint.Align.RIGHT);
                //QTY & Unit
                if (DetailCur.getDouble(29) > 0 && DetailCur.getDouble(30) > 0) {
                    canvas.drawText(String.valueOf(DetailCur.getDouble(29)), MARGIN_XCOUNT - 2, baseLine, paint);
                    canvas.drawText(String.valueOf(DetailCur.getDouble(30)), MARGIN_QTY  - 2, baseLine, paint);
                }

                // Free quantity mode fills the shipped column with columns 19 plus 20 and the
                // billed column with column 19, using column 26 as the decimal count. Example: 10
                // and 2 with 0 decimals print "12" shipped and "10" billed.
                if (Utils.getApplicationFeatures().freeQty == 1){

                    // A separate unit column means quantities print without unit names. Otherwise
                    // the unit from column 24 is appended, and a second unit from column 25 goes
                    // on the next line unless it is blank or "Not Applicable".
                    if(MARGIN_UNIT > 0){
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))),MARGIN_BILLQTY - 2, baseLine, paint);

                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)),MARGIN_RATE - 2, baseLine , paint);
                    }else{
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);

                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24),MARGIN_RATE - 2, baseLine , paint);

                        // Forces at least one extra line so the second-unit text sits under the
                        // first, and the row then advances by 25 instead of 15.
                        if(startX <= 0)startX+=10;

                        if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + startX, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_RATE - 2, baseLine + startX, paint);
                        }
                    }

                }else {
                    //QTY & Unit

                    if(MARGIN_UNIT > 0)
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), MARGIN_RATE - 2, baseLine, paint);
                    else{

                        // Without free quantity only column 19 is printed, in the quantity column
                        // whose right edge is MARGIN_RATE. The optional second unit line uses
                        // column 21 with column 27's decimal count.
                        canvas.drawText(String.format("%." + (DetailCur.getInt(26)) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), MARGIN_RATE - 2, baseLine, paint);

                        if(startX <= 0)startX+=10;

                        if(DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable"))
                            canvas.drawText(String.format("%." + (DetailCur.getInt(27)) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_RATE - 2, baseLine + startX , paint);

                    }
                }

                paint.setTextAlign(Paint.Align.RIGHT);
                // With a unit column, the rate from column 6 ends at MARGIN_UNIT and the unit name
                // from column 5 fills the unit column. Otherwise the rate spans up to MARGIN_DESC
                // and "Per" plus column 23 goes on the line below it.
                if(MARGIN_UNIT > 0) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                }else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);

                    if(startX <= 0)startX+=10;

                    canvas.drawText("Per " +DetailCur.getString(23), MARGIN_DESC - 2, baseLine + startX, paint);

                }

                // Column 10 goes in the discount column, formatted by MRApplication.decimal, and
                // column 17 goes in the amount column with currencyNOD decimals.
                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);

                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);

                // A row takes 15 points plus the height of any wrapped or second lines. Example:
                // one wrapped line makes startX 10, so the row takes 25.
                baseLine += (15 + startX);

            }

            // Totals are considered only once the last item is on this page. An empty item cursor
            // also qualifies.
            if (DetailCur.getCount() == 0 || (lastPrintItemPosition + 1) == DetailCur.getCount()) {

                // Fit check: ledger rows at 10 points each and 20 for the subtotal must end above
                // the line over the grand total, which already sits above the HSN area. Example:
                // baseLine 400 and 2 ledgers give 440, which is under 573 when HSNSUMMARYSIZE is 110.
                if ((baseLine + ((LedgerCur.getCount() * 10)+ 20)) < MARGIN_TOP_LAST_ITEMFIELD) {

                    // The subtotal comes from column 0 of DataSubTotalCur's first row and is drawn
                    // 10 points under the last item.
                    DataSubTotalCur.moveToPosition(0);
                    //print Table total
                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine += 10;

                    paint.setFakeBoldText(true);

                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);

                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);

                    baseLine += (10);

                    // Each ledger row prints its name from column 0 and its amount from column 2,
                    // 10 points apart.
                    for(int  h = 0 ; h < LedgerCur.getCount() ; h++  ){
                        LedgerCur.moveToPosition(h);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                        baseLine +=10;
                    }

                    paint.setTextSize(TOTAL_SIZE);
                    // The grand total, MasterCur column 2, is drawn at the fixed
                    // MARGIN_TOP_LAST_TOTAL_FIELD rather than at baseLine, so it lands in the same
                    // place on whichever page carries the totals.
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT , MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);
                    paint.setFakeBoldText(false);
                    // Dividers are extended to just under the grand total. The tax summary then
                    // starts one point below that rule.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);

                    // The amount in words inside the tax summary block uses the same grand total
                    // as the figure above it.
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD+2,MasterCur.getDouble(2));

                    createpageFooter();

                } else {
                    // When the totals do not fit, the columns are closed at the footer start. The
                    // next page's totals-only branch prints the totals there.
                    baseLine =  MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, baseLine);
                }

            }
        }else{

            // Later pages continue with the first item after the last one drawn on the page
            // before.
            if (!((lastPrintItemPosition + 1) == DetailCur.getCount())) {
                int multiplelines = 0;
                int startX = 0 ;
                for (int i = lastPrintItemPosition + 1; i < DetailCur.getCount(); i++) {

                    DetailCur.moveToPosition(i);

                    String itemName = DetailCur.getString(1);
                    paint.getTextBounds(itemName, 0, itemName.length(), bounds);

                    if ((bounds.width() + 10) > (MARGIN_HSN - MARGIN_ITEM_NAME))
                        multiplelines = 2;
                    else
                        multiplelines = 1;

                    if ((baseLine + (multiplelines == 1 ? 10 : 25)) > MARGIN_TOP_FOOTER_START) {
                        drawDataColumn(HEADING_TOP, baseLine + (multiplelines == 1 ? 10 : 25));
                        break;
                    }

                    lastPrintItemPosition = i;

                    //SlNo & Desccription
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf(i + 1), MARGIN_SL+2, baseLine, paint);

                    if ((bounds.width() + 10) > (MARGIN_HSN - MARGIN_ITEM_NAME)) {

                        float width = bounds.width();
                        int length = itemName.length();
                        int averageWidth = (int) (width / length);

                        // wrap the item name word by word inside the item name column
                        String[] multiline = itemName.split(" ");
                        int running = 10;
                        startX = 0;
                        for(int wordSeq = 0; wordSeq < multiline.length ; wordSeq++){
                            paint.getTextBounds(multiline[wordSeq].trim(), 0, multiline[wordSeq].trim().length(), bounds);
                            if( running + MARGIN_ITEM_NAME + bounds.width() <= MARGIN_HSN){
                                canvas.drawText(multiline[wordSeq].trim(), MARGIN_ITEM_NAME + running, (baseLine + startX), paint);
                                running += (bounds.width() + averageWidth);
                            }else{
                                startX += 10;
                                canvas.drawText(multiline[wordSeq].trim(), MARGIN_ITEM_NAME + 10, (baseLine + startX ), paint);
                                running = 10 + (bounds.width() + averageWidth);
                            }
                        }
                    } else {
                        canvas.drawText(itemName, MARGIN_ITEM_NAME+10, baseLine , paint);
                        startX = 0;
                    }

                    paint.setTextAlign(Paint.Align.LEFT);

                    //HSN,Tax,,
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()){
                        if(MARGIN_TAX > 0){
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                            paint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX))/2, baseLine, paint);
                            paint.setTextAlign(Paint.Align.LEFT);
                        }else {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        }
                    }

                    paint.setTextAlign(Paint.Align.RIGHT);
                    //QTY & Unit
                    if (DetailCur.getDouble(29) > 0 && DetailCur.getDouble(30) > 0) {
                        canvas.drawText(String.valueOf(DetailCur.getDouble(29)), MARGIN_XCOUNT - 2, baseLine, paint);
                        canvas.drawText(String.valueOf(DetailCur.getDouble(30)), MARGIN_QTY  - 2, baseLine, paint);
                    }

                    if (Utils.getApplicationFeatures().freeQty == 1){

                        if(MARGIN_UNIT > 0){
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))),MARGIN_BILLQTY - 2, baseLine, paint);

                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)),MARGIN_RATE - 2, baseLine , paint);
                        }else{
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);

                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24),MARGIN_RATE - 2, baseLine , paint);

                            if(startX <= 0)startX+=10;

                            if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + startX, paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_RATE - 2, baseLine + startX, paint);
                            }
                        }

                    }else {
                        //QTY & Unit

                        if(MARGIN_UNIT > 0)
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), MARGIN_RATE - 2, baseLine, paint);
                        else{

                            canvas.drawText(String.format("%." + (DetailCur.getInt(26)) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), MARGIN_RATE - 2, baseLine, paint);

                            if(startX <= 0)startX+=10;

                            if(DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable"))
                                canvas.drawText(String.format("%." + (DetailCur.getInt(27)) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_RATE - 2, baseLine + startX , paint);

                        }
                    }

                    paint.setTextAlign(Paint.Align.RIGHT);
                    if(MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                    }else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);

                        if(startX <= 0)startX+=10;

                        canvas.drawText("Per " +DetailCur.getString(23), MARGIN_DESC - 2, baseLine + startX, paint);

                    }

                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);

                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);

                    baseLine += (15 + startX);

                }

                // Same totals rule as the first page: totals follow directly only if the ledger
                // rows and subtotal fit above the grand total rule.
                if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {

                    if ((baseLine + ((LedgerCur.getCount() * 10)+ 20)) < MARGIN_TOP_LAST_ITEMFIELD) {

                        DataSubTotalCur.moveToPosition(0);
                        //print Table total
                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine += 10;

                        paint.setFakeBoldText(true);

                        canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);

                        canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);

                        baseLine += (10);

                        for(int  h = 0 ; h < LedgerCur.getCount() ; h++  ){
                            LedgerCur.moveToPosition(h);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                            baseLine +=10;
                        }

                        paint.setTextSize(TOTAL_SIZE);
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                        paint.setTextSize(NORMAL_SIZE);
                        canvas.drawLine(MARGIN_AMOUNT , MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);
                        paint.setFakeBoldText(false);
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);

                        createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD+2,MasterCur.getDouble(2));

                        createpageFooter();

                    } else {
                        baseLine =  MARGIN_TOP_FOOTER_START;
                        drawDataColumn(HEADING_TOP, baseLine);
                    }
                }
            }else{

                // Every item was drawn on an earlier page, so this page carries only the subtotal,
                // ledger rows, the grand total, the HSN area and the footer, unless an earlier
                // page already printed them.
                if (!totalsPrinted && (baseLine + ((LedgerCur.getCount() * 10)+ 20)) < MARGIN_TOP_LAST_ITEMFIELD) {
                    //print Table total
                    paint.setTextAlign(Paint.Align.RIGHT);

                    paint.setFakeBoldText(true);
                    DataSubTotalCur.moveToPosition(0);
                    // Unlike the other two totals paths, the subtotal here is drawn at baseLine
                    // itself, the first row under the column headings, with no 10-point gap.
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine +=10;

                    for(int  h = 0 ; h < LedgerCur.getCount() ; h++  ){
                        LedgerCur.moveToPosition(h);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                        baseLine +=10;
                    }

                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT , MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);
                    paint.setFakeBoldText(false);
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);

                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD+2,MasterCur.getDouble(2));

                    createpageFooter();

                }

            }
        }

        if ((PageNo % 2) == 0){
            paint.setColor(Color.BLACK);
        }else {
            paint.setColor(Color.BLACK);
        }

        page.getInfo();

    }


    /**
     * Draws the title, page counter, outer border, invoice number and date box, the company block
     * on the left, the buyer and optional shipping address on the right, the optional e-invoice
     * block and the column heading row. It moves CompanyCur and MasterCur to their first rows,
     * sets HEADING_TOP and leaves baseLine at the first item row.
     */
    private void createPageHeaders() {

        // Starts every page at y 32. The title is centred at x 296, near the middle of the default
        // 595-point width.
        baseLine = 32;
        leftMargin = 296;
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        String heading = "TAX INVOICE";

        SAQRString = MasterCur.getString(MasterCur.getColumnIndexOrThrow("SAQREncryptedData")).trim();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        // The title is "INVOICE" when gstTax is 1000 or the company is unregistered or a
        // composition company, and "TAX INVOICE" otherwise.
        heading = (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() || dbUtils.isCompositionCompany()) ? "INVOICE" : "TAX INVOICE";
        canvas.drawText(heading, leftMargin , baseLine , paint);

        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Page " + PageNo + " of " + totalpages, MARGIN_RIGHT - 2 , baseLine+10 , paint);

        baseLine += 12;
        // The border runs from y 44 to 44 + 768 = 812 and is drawn again by the footer.
        rectfr = baseLine;
        rectto = baseLine + 768;

        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto,paint);

        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        // Rules for the invoice number and date box: a horizontal line at y 58 across the right
        // half, and a divider at x 430 between number and date.
        canvas.drawLine(300,baseLine + 14 , MARGIN_RIGHT, baseLine+14, paint);
        canvas.drawLine(430,baseLine, 430, baseLine + 14, paint);

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", 304, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 440, baseLine + 10, paint);

        // MasterCur column 1 is parsed as year-month-day and printed as day/month/year. A parse
        // failure is only logged.
        Date date = null;
        DateFormat priorFormat = new SimpleDateFormat("yyyy-MM-dd");
        try{
            date = priorFormat.parse(MasterCur.getString(1).trim());
        }catch (Exception e){
            e.printStackTrace();
        }

        DateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy");
        String newDate = newFormat.format(date);

        paint.setTextSize(9);
        canvas.drawText(newDate, 470, baseLine + 10, paint);

        paint.setFakeBoldText(true);

        // Separate y cursor for the right half, starting 30 below the border top. It moves 8
        // further down when the reference line is shown.
        int spaceFromboxTop = baseLine+30;

        // The reference line appears only when LPO details are enabled for print and the LPONO
        // column is not blank. It prints the number and date joined by " & ".
        if(dbUtils.isLpoDetailsInPrint() && MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim().length() > 0){

            paint.setFakeBoldText(false);
            canvas.drawText("Ref.No&Date", 304, baseLine + 24, paint);
            paint.setFakeBoldText(true);

            canvas.drawText( MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim() +" & "+ MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPODATE")).trim(), 365, baseLine + 24, paint);

            canvas.drawLine(300,baseLine + 28 , MARGIN_RIGHT, baseLine+28, paint);
            paint.setFakeBoldText(true);

            spaceFromboxTop += 8;
        }
        baseLine += 12;

        paint.setTextAlign(Paint.Align.LEFT);

        //Company

        leftMargin = MARGIN_LEFT + 2;

        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin,baseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);


        baseLine += 10;
        canvas.drawText(CompanyCur.getString(4), leftMargin,baseLine, paint);

        baseLine += 10;
        canvas.drawText(CompanyCur.getString(5), leftMargin,baseLine, paint);

        baseLine += 10;
        canvas.drawText(CompanyCur.getString(6), leftMargin,baseLine, paint);

        baseLine += 10;
        canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin,baseLine, paint);

        baseLine += 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin,baseLine, paint);

        baseLine += 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin,baseLine, paint);

        baseLine += 10;
        canvas.drawText("Email :"+CompanyCur.getString(10), leftMargin,baseLine, paint);

        baseLine += 10;

        // The tax number line appears only when the tax summary applies. Its label is GSTIN when
        // gstTax is 1 and TRN otherwise.
        if(permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && !dbUtils.isUnregisteredCompany()){
            canvas.drawText((permissions.gstTax == 1? "GSTIN :" : "TRN :")+CompanyCur.getString(12), leftMargin,baseLine, paint);
            baseLine += 10;
        }

        // The FSSAI line is drawn only when it has text, but baseLine moves 8 points either way.
        if(CompanyCur.getString(35).trim().length() > 0)
            canvas.drawText("FSSAI No :"+CompanyCur.getString(35).trim(), leftMargin,baseLine, paint);
        baseLine += 8;

        // The buyer block on the right uses MasterCur columns 4 (name), 5 (address), 10 (tax
        // number) and 11 (state). The state's code comes from dbUtils.getStateCode.
        canvas.drawText("Buyer Address,", 304,spaceFromboxTop -2, paint);

        spaceFromboxTop += 7;

        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText(MasterCur.getString(4), 310,spaceFromboxTop, paint);

        spaceFromboxTop += 10;

        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        if(MasterCur.getString(5).length() > 48){
            String[] PartyAdd = Utils.getsplitByNumber(MasterCur.getString(5).trim() , 45 );
            for(int i = 0; i < PartyAdd.length; i++ ){
                canvas.drawText(PartyAdd[i], 310 ,spaceFromboxTop, paint);
                spaceFromboxTop += 10;
            }
        }else{
            canvas.drawText(MasterCur.getString(5), 310 ,spaceFromboxTop, paint);
            spaceFromboxTop += 10;
        }

        if(MasterCur.getString(10).trim().length() > 0){
            canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" :"TRN :")+MasterCur.getString(10), 310 ,spaceFromboxTop, paint);
            spaceFromboxTop +=10;
        }

        if(MasterCur.getString(11).trim().length() > 0){
            canvas.drawText("State : "+MasterCur.getString(11)+" Code : "+ dbUtils.getStateCode(MasterCur.getString(11).trim()), 310 ,spaceFromboxTop, paint);
            spaceFromboxTop +=10;
        }

        // The shipping address goes under a rule below the buyer block. Its height is not tracked
        // here and is covered by the extra 50 points added below.
        if(permissions.CA == 1){
            canvas.drawLine(300, spaceFromboxTop, MARGIN_RIGHT, spaceFromboxTop, paint);
            PrintConsigneeDetails(spaceFromboxTop+10,300);
        }

        // The header's height comes from the left company block plus the shipping address
        // allowance. The vertical divider at x 300 runs from the border top down to that point,
        // and the right-hand cursor does not change it.
        baseLine += LINE_MARGIN_WIDTH_CONSIGNEE;
        canvas.drawLine(300,44 , 300, baseLine, paint);

        // The e-invoice block is inserted between the header and the column headings and moves
        // baseLine down 122 points.
        if(permissions.IEI == 1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty())
            setIndianEInvoiceDetails();


        // Heading labels sit 10 points under the top rule. Centred labels are placed at the middle
        // of their column. Example with defaults: QUANTITY is centred at 300 + (429 - 300) / 2 =
        // 364.
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        canvas.drawText("SL", MARGIN_SL+4, baseLine + 10, paint);
        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME +10, baseLine + 10, paint);

        paint.setTextAlign(Paint.Align.CENTER);

        // The HSN label is centred up to MARGIN_TAX when a tax column exists. Otherwise it runs up
        // to XQTY when both X columns are on and XQTY lies past HSN, and to QTY when they are not.
        if(permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()){
            if(MARGIN_TAX > 0){
                canvas.drawText(" HSN", MARGIN_HSN+(MARGIN_TAX - MARGIN_HSN)/2, baseLine + 10, paint);
                canvas.drawText("TAX%", MARGIN_TAX+(((MARGIN_XQTY > MARGIN_TAX && MARGIN_XCOUNT > 0) ? MARGIN_XQTY : MARGIN_QTY) - MARGIN_TAX)/2, baseLine + 10, paint);
            }else{
                canvas.drawText(" HSN", MARGIN_HSN+(((MARGIN_XQTY > MARGIN_HSN && MARGIN_XCOUNT > 0) ? MARGIN_XQTY : MARGIN_QTY) - MARGIN_HSN)/2, baseLine + 10, paint);
            }
        }

        if (MARGIN_XQTY > 0 && MARGIN_XCOUNT > 0) {
            canvas.drawText(dbUtils.getXField1Label(), MARGIN_XQTY + (MARGIN_XCOUNT - MARGIN_XQTY) / 2, baseLine + 10, paint);
            canvas.drawText(dbUtils.getXField2Label(), MARGIN_XCOUNT + (MARGIN_QTY - MARGIN_XCOUNT) / 2, baseLine + 10, paint);
        }

        // Free quantity uses a two-level heading: QUANTITY on top, with SHIPPED and BILLED 10
        // points lower. drawDataColumn adds the matching sub-rule at 12 points.
        if(Utils.getApplicationFeatures().freeQty == 1){
            canvas.drawText("QUANTITY", MARGIN_QTY + (MARGIN_RATE - MARGIN_QTY) / 2  , baseLine + 10, paint);
            canvas.drawText("SHIPPED", MARGIN_QTY +(MARGIN_BILLQTY - MARGIN_QTY)/2, baseLine + 20, paint);
            canvas.drawText("BILLED", MARGIN_BILLQTY + (MARGIN_RATE - MARGIN_BILLQTY) / 2, baseLine + 20, paint);
        }else
            canvas.drawText("QUANTITY", MARGIN_QTY  + (MARGIN_RATE - MARGIN_QTY) / 2, baseLine + 10, paint);

        if(MARGIN_UNIT > 0){
            canvas.drawText("RATE", MARGIN_RATE + (MARGIN_UNIT - MARGIN_RATE) / 2  , baseLine + 10, paint);
            canvas.drawText("UNIT", MARGIN_UNIT + (MARGIN_DESC - MARGIN_UNIT) / 2  , baseLine + 10, paint);
        }else
            canvas.drawText("RATE", MARGIN_RATE + (MARGIN_DESC - MARGIN_RATE) / 2, baseLine + 10, paint);

        canvas.drawText("DISC", MARGIN_DESC + (MARGIN_AMOUNT - MARGIN_DESC) / 2  , baseLine + 10, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 2, baseLine + 10, paint);

        // Saved so every drawDataColumn call starts its dividers at the top of the heading row.
        HEADING_TOP = baseLine;

        // The heading row is 22 points tall, and the first item baseline is 10 below its lower
        // rule. Example without LPO, consignee or e-invoice, with the tax line: baseLine reaches
        // 154, the rule falls at 176 and the first item at 186.
        baseLine += 22;
        canvas.drawLine(MARGIN_LEFT,baseLine, MARGIN_RIGHT, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 10;
    }

    /**
     * Draws vertical dividers from spaceFromboxTop to size, then a horizontal rule across the
     * table at size. The set of dividers follows the same checks the heading row uses to choose
     * its columns.
     */
    private void drawDataColumn(int spaceFromboxTop, int size) {

        canvas.drawLine(MARGIN_ITEM_NAME, spaceFromboxTop, MARGIN_ITEM_NAME, size, paint);
        if(permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()){
            canvas.drawLine(MARGIN_HSN, spaceFromboxTop, MARGIN_HSN, size, paint);
            if(MARGIN_TAX > 0) canvas.drawLine(MARGIN_TAX, spaceFromboxTop, MARGIN_TAX, size, paint);
        }

        if(MARGIN_XQTY > 0 && MARGIN_XCOUNT > 0) {
            canvas.drawLine(MARGIN_XQTY, spaceFromboxTop, MARGIN_XQTY, size, paint);
            canvas.drawLine(MARGIN_XCOUNT, spaceFromboxTop, MARGIN_XCOUNT, size, paint);
        }

        if(Utils.getApplicationFeatures().freeQty == 1){

            // The billed divider and the sub-rule start 12 points below the heading top, so the
            // shared QUANTITY label above them stays undivided.
            canvas.drawLine(MARGIN_BILLQTY, spaceFromboxTop + 12, MARGIN_BILLQTY, size, paint);

            canvas.drawLine(MARGIN_QTY, spaceFromboxTop + 12, MARGIN_RATE, spaceFromboxTop + 12, paint);

        }

        canvas.drawLine(MARGIN_QTY, spaceFromboxTop, MARGIN_QTY, size, paint);
        if(MARGIN_UNIT > 0) canvas.drawLine(MARGIN_UNIT, spaceFromboxTop, MARGIN_UNIT, size, paint);
        canvas.drawLine(MARGIN_RATE, spaceFromboxTop, MARGIN_RATE, size, paint);
        canvas.drawLine(MARGIN_DESC, spaceFromboxTop, MARGIN_DESC, size, paint);
        canvas.drawLine(MARGIN_AMOUNT, spaceFromboxTop, MARGIN_AMOUNT, size, paint);

        canvas.drawLine(MARGIN_LEFT, size, MARGIN_RIGHT, size, paint);
    }

    /**
     * Draws the bank or payment line, the outstanding balances, the QR code, the declaration, the
     * signature box and the outer border again, at fixed positions near the page bottom. It also
     * sets totalsPrinted so later pages skip the totals.
     */
    private void createpageFooter() {
        totalsPrinted = true;

        paint.setTextAlign(Paint.Align.LEFT);

        leftMargin = MARGIN_LEFT;
        baseLine = 705;

        // When company column 24 is "Yes", bank name, branch, account and IFSC come from columns
        // 25 to 28. Column 36 prints as a GPAY line at +50, or at +10 when there are no bank
        // details.
        if(CompanyCur.getString(24).trim().equals("Yes")){
            canvas.drawText("Bank Details",leftMargin + 10, baseLine, paint);

            paint.setFakeBoldText(true);
            canvas.drawText("Bank Name :" + CompanyCur.getString(25).trim(),leftMargin + 60, baseLine, paint);
            canvas.drawText("Branch Name :" + CompanyCur.getString(26).trim(),leftMargin + 60, baseLine+10, paint);
            canvas.drawText("Ac No :" + CompanyCur.getString(27).trim(),leftMargin + 60, baseLine+20, paint);
            canvas.drawText("IFSC Code :"+CompanyCur.getString(28).trim(),leftMargin + 60, baseLine+30, paint);

            if(CompanyCur.getString(36).trim().length() > 0){
                paint.setTextSize(10);
                canvas.drawText("GPAY :"+CompanyCur.getString(36).trim(),leftMargin + 60, baseLine + 50, paint);
                paint.setTextSize(NORMAL_SIZE);
            }

            paint.setFakeBoldText(false);
        }else if(CompanyCur.getString(36).trim().length() > 0){
            paint.setFakeBoldText(true);
            paint.setTextSize(10);
            canvas.drawText("GPAY :"+CompanyCur.getString(36).trim(),leftMargin + 60, baseLine + 10, paint);
            paint.setTextSize(NORMAL_SIZE);
            paint.setFakeBoldText(false);
        }

        if(dbUtils.isA4ShortOutstanding()){
            canvas.drawText("Prev.Balance : ",leftMargin + 430, baseLine+10, paint);
            canvas.drawText("Balance      : ",leftMargin + 430, baseLine+20, paint);

            paint.setTextAlign(Paint.Align.RIGHT);

            paint.setFakeBoldText(true);
            // Balances before and through this bill come from MasterCur column 3 and the invoice's
            // _id. A negative value prints as positive with the credited string, a positive one
            // with the debited string, and zero prints plain. Example: -250.5 with 2 decimals
            // prints "250.50" followed by the credited text.
            double prevoutstnd = dbUtils.getOutstandingBeforeBill(MasterCur.getInt(3),"SALES",MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
            double uptoOutstnd = dbUtils.getOutstandingThroughBill(MasterCur.getInt(3),"SALES",MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
            if(prevoutstnd < 0)
                canvas.drawText(String.format("%." + currencyNOD + "f", (prevoutstnd*-1))+" "+ context.getResources().getString(R.string.credited) ,MARGIN_RIGHT - 2, baseLine + 10, paint);
            else if(prevoutstnd > 0)
                canvas.drawText(String.format("%." + currencyNOD + "f", prevoutstnd) +" "+ context.getResources().getString(R.string.debited), MARGIN_RIGHT - 2, baseLine + 10, paint);
            else
                canvas.drawText(String.format("%." + currencyNOD + "f", prevoutstnd), MARGIN_RIGHT - 2, baseLine + 10, paint);
            if(uptoOutstnd < 0)
                canvas.drawText(String.format("%." + currencyNOD + "f", (uptoOutstnd*-1))+" "+ context.getResources().getString(R.string.credited) ,MARGIN_RIGHT - 2, baseLine + 20, paint);
            else if(uptoOutstnd > 0)
                canvas.drawText(String.format("%." + currencyNOD + "f", uptoOutstnd)+" "+ context.getResources().getString(R.string.debited) ,MARGIN_RIGHT - 2, baseLine + 20, paint);
            else
                canvas.drawText(String.format("%." + currencyNOD + "f", uptoOutstnd),MARGIN_RIGHT - 2, baseLine + 20, paint);

            paint.setFakeBoldText(false);
            paint.setTextAlign(Paint.Align.LEFT);
        }

        // Moves baseLine to 765 for the declaration.
        baseLine += 60;

        // The QR from SAQRString takes priority when the company has a GSTIN. Otherwise a UPI QR
        // is built from the upi_qr_code_string template, filled with payment info, phone, two
        // empty slots and the upper-cased currency code. Either bitmap is placed at (250, 700).
        if(dbUtils.hasGstin() && SAQRString.length() > 0){
            Bitmap saqrCodepic = Utils.getQrCodePaymentPDF(SAQRString);
            if(saqrCodepic != null){
                canvas.drawBitmap(saqrCodepic, 250, 700, paint);
                canvas.drawText("",266,rectto-2,paint);
            }
        }else if(dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()){
            Bitmap upiCodepic = Utils.getQrCodePaymentPDF(context.getString(R.string.upi_qr_code_string,dbUtils.getCompanyPaymentInfo(),dbUtils.getCompanyPhone(),"","", dbUtils.getCompanyCurrencyCode().toUpperCase()));
            if(upiCodepic != null){
                canvas.drawBitmap(upiCodepic, 250, 700, paint);
                canvas.drawText("Scan Qr for Payment",266,rectto-2,paint);

            }
        }

        // The declaration comes from the store for the SALES voucher and MasterCur column 14. It
        // is cut into 53-character lines, and at most 3 are drawn.
        String declaration = dbUtils.getVoucherDeclaration("SALES",MasterCur.getString(14));
        if(declaration.length() > 0){
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);baseLine += 10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);
            String[] DecNarration = Utils.getsplitByNumber(declaration.trim() , 53 );
            for(int i = 0; i < DecNarration.length && i < 3; i++ ){
                canvas.drawText(DecNarration[i], leftMargin + 10, baseLine + (i*10), paint);
            }
        }else
            baseLine+=10;

        paint.setStyle(Paint.Style.STROKE);
        // Both declaration paths leave baseLine at 775, so the signature box top is 755. The box
        // starts at x 350 when a QR may be shown, using the same conditions as above, and at 290
        // otherwise, so it clears the QR.
        if((dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) || (dbUtils.hasGstin() && SAQRString.length() > 0))
            canvas.drawRect(350, baseLine-20, MARGIN_RIGHT, rectto,paint);
        else
            canvas.drawRect(290, baseLine-20, MARGIN_RIGHT, rectto,paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // The company name sits at the top of the signature box, "Authorised Signatory" just above
        // the border bottom, and the computer-generated note 10 points below the border.
        canvas.drawText(" for "+CompanyCur.getString(3), 550, baseLine-10, paint);
        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", 550, rectto-3, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("This is a Computer Generated Invoice", 296, rectto+10, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine+=20;paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // Redraws the outer border last so it stays on top of the footer content.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto,paint);

    }

    private Bitmap getQrCode() {
        Bitmap qrCode = null;

        String qrContent = context.getString(R.string.upi_qr_code_string, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), "",  String.format("%." + currencyNOD + "f", MasterCur.getDouble(3)), dbUtils.getCompanyCurrencyCode().toUpperCase());

        try {

            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            qrCode = barcodeEncoder.encodeBitmap(qrContent, BarcodeFormat.QR_CODE, 98, 98);

        }catch (Exception e){

        }

        return qrCode;
    }

    /**
     * Returns true when the zero-based page index lies inside any of the inclusive ranges.
     * PageRange.ALL_PAGES, from 0 to Integer.MAX_VALUE, matches every index.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page) {

        for (int i = 0; i<pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart()) &&
                    (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    /**
     * Draws the amount in words at line + 10. Then, unless gstTax is 1000 or the company is
     * unregistered, it draws the HSN table and the tax amount in words. From line, the block takes
     * 30 points to the table header, 22 for the header, 12 per row, 12 for totals and 10 for the
     * words, giving the 74 + 12 per row that the constructor reserved.
     */
    private void createHSNArea(int HSN_LENGTH, int line,double amount ) {

        baseLine = line+10;
        leftMargin = MARGIN_LEFT;

        System.out.println("#### : HSN : STRAT :"+baseLine);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine , paint);
        paint.setFakeBoldText(true);
        canvas.drawText(""+dbUtils.getMainCurrency()+" " + EnglishNumberToWords.convert(amount), leftMargin + 10, baseLine + 10, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine += 20;

        // Clears the paint flags before the early return, so the bold state from the words line
        // does not carry into the footer.
        if(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
            paint.setFlags(0);
            return;
        }

        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
        canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
        canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);
        MasterCur.moveToFirst();
        // Central and State columns are used only when gstTax is 1 and the buyer's state equals
        // the company's state. Any other case gets a single Integrated Tax column.
        if(permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())){//company state & party state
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

        // headWidth keeps the header top for the full-height dividers. totalRow, 15 below it, is
        // where the rate and amount split dividers start, so they run under the group labels. The
        // rules at header + 12 underline those labels.
        int headBoderEnd, headWidth, totalRow;
        headBoderEnd = headWidth = baseLine;
        totalRow = headBoderEnd + 15;
        canvas.drawLine( 205, headBoderEnd+12, 320, headWidth+12, paint);
        canvas.drawLine( 320, baseLine+12, 435, headWidth+12, paint);
        paint.setFakeBoldText(false);
        baseLine += 22;

        System.out.println("#### : HSN : HEAD END :"+baseLine);

        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        // Central and state totals add each row's rounded amount, so they match the sum of the
        // printed row figures.
        double Total_Header = 0 , Total_cg = 0, Total_sg = 0, Total_tax = 0;

        for (int i = 0; i < HSN_LENGTH; i++) {

            HSNSummaryCur.moveToPosition(i);

            paint.setTextAlign(Paint.Align.LEFT);

            // HSNSummaryCur columns: 0 HSN code, 1 taxable value, 2 and 3 central and state rates,
            // 4 and 5 their amounts, 6 integrated amount, 7 integrated rate.
            Total_Header += HSNSummaryCur.getDouble(1);
            Total_cg  += dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD);
            Total_sg  += dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD);

            canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + 10, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(1),currencyNOD)), 203, baseLine + 10, paint);

            if(permissions.gstTax == 1){
                if(MasterCur.getString(11).trim().equals(dbUtils.getStateName())){//company state & party state
                    canvas.drawText(HSNSummaryCur.getString(2)+"%", 248,baseLine + 10, paint);
                    canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)), 318, baseLine + 10, paint);
                    canvas.drawText(HSNSummaryCur.getString(3)+"%", 363, baseLine + 10, paint);
                    canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD)), 433, baseLine + 10, paint);
                    Total_tax += (dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD));
                    canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD)), MARGIN_RIGHT - 2, baseLine + 10, paint);
                }else{
                    Total_tax += dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD);
                    canvas.drawText(HSNSummaryCur.getDouble(7)+"%", 318,baseLine + 10, paint);
                    canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), 433,baseLine + 12, paint);
                    canvas.drawText(String.format("%."+currencyNOD+"f",dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);
                }
            }else{
                Total_tax +=  dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD);
                canvas.drawText(HSNSummaryCur.getDouble(7)+"%", 318,baseLine + 12, paint);
                canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), 433,baseLine + 12, paint);
                canvas.drawText(String.format("%."+currencyNOD+"f",dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);
            }
            // Each HSN row is 12 points tall, matching the 12 per row in the constructor's
            // reservation.
            baseLine += 12;

            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        }

        // The totals row is 12 points tall, and its figures sit 3 points above its lower rule.
        baseLine += 12;

        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setFlags(0);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("Total", 42, baseLine - 3, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(String.format("%."+currencyNOD+"f", Total_Header), 203, baseLine - 3, paint);
        canvas.drawText(String.format("%."+currencyNOD+"f", Total_tax), MARGIN_RIGHT - 2, baseLine - 3, paint);

        if(permissions.gstTax == 1){
            if(MasterCur.getString(11).trim().equals(dbUtils.getStateName())){//company state & party state
                canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(Total_cg,currencyNOD)), 318, baseLine - 3, paint);
                canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(Total_sg,currencyNOD)), 433, baseLine - 3, paint);
            }else{
                canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(Total_tax,currencyNOD)), 433, baseLine - 3, paint);
            }
        }else{
            canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(Total_tax,currencyNOD)), 433, baseLine - 3, paint);
        }

        paint.setFlags(0);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        // Dividers at 150, 205 and 435 run up to the header top. The intra-state split adds 250
        // and 365 from totalRow and 320 from the header top. Other cases get only 320, from
        // totalRow.
        canvas.drawLine(150, baseLine, 150, headWidth, paint);
        canvas.drawLine(205, baseLine, 205, headWidth, paint);
        canvas.drawLine(435, baseLine, 435, headWidth, paint);

        if(permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())){
            canvas.drawLine( 250,baseLine,250, totalRow, paint);
            canvas.drawLine(365, baseLine,365, totalRow, paint);
            canvas.drawLine( 320, baseLine, 320, headWidth, paint);
        }else
            canvas.drawLine( 320, baseLine, 320, totalRow, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        // Writes the summed tax in words with the main currency name. The final 10 points end the
        // block at line + 74 + 12 per row.
        canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        canvas.drawText(""+dbUtils.getMainCurrency()+" " + EnglishNumberToWords.convert(Total_tax), leftMargin + 115, baseLine + 10, paint);

        baseLine += 10;

        paint.setFlags(0);

    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {

        // A new document is made on every layout. onWrite closes and nulls it, and a later write
        // starts a new one.
        if (myPdfDocument != null) myPdfDocument.close();
        // Builds a new document with the new print attributes. The page size used later comes from
        // pageWidth and pageHeight, not from these attributes.
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);

        // Cancellation is checked after the document is made, and the callback reports it.
        if (cancellationSignal.isCanceled() ) {
            callback.onLayoutCancelled();
            return;
        }

        computePageCount(newAttributes);

        // Reports the page count the constructor estimated. A count of zero fails the layout.
        if (totalpages > 0) {
            PrintDocumentInfo info = new PrintDocumentInfo
                    .Builder("print_sales.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages)
                    .build();

            callback.onLayoutFinished(info, true);
        } else {
            callback.onLayoutFailed("Page count is zero.");
        }
    }


    @Override
    public void onWrite(final PageRange[] pageRanges,
                        final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {

        // A write without a prior layout gets a plain PdfDocument.
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        // Reset so the totals can be printed during this pass.
        totalsPrinted = false;
        // Every page index from 0 up to totalpages is drawn in order, because drawPage depends on
        // the calls for the pages before it.
        for (int i = 0; i < totalpages; i++) {
            if (pageInRange(pageRanges, i)){
                // Each page uses the format's width and height, and its page number is the
                // zero-based index.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth,pageHeight,i).create();

                PdfDocument.Page page =	myPdfDocument.startPage(newPage);

                // check for cancellation
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }
                drawPage(page, i);
                // Rendering is complete, so page can be finalized.
                myPdfDocument.finishPage(page);
            }else{
                // Pages outside the range are drawn on a scratch document so the item position
                // still advances for the pages after them.
                PdfDocument skipped = new PdfDocument();
                PdfDocument.Page skippedPage = skipped.startPage(new PdfDocument.PageInfo.Builder(pageWidth,pageHeight,i).create());
                drawPage(skippedPage, i);
                skipped.finishPage(skippedPage);
                skipped.close();
            }
        }

        // Write PDF document to file
        try {
            // The whole document is written at once to the destination descriptor. The finally
            // block closes and clears it on both success and failure. onWriteFinished is called
            // only after a successful write.
            myPdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            myPdfDocument.close();
            myPdfDocument = null;
        }
        callback.onWriteFinished(pageRanges);
    }

    /**
     * Only the consignee cursor is closed here. The other cursors are left to whoever created
     * them.
     */
    @Override
    public void onFinish() {
        super.onFinish();
        if (ConsigneeCur != null) ConsigneeCur.close();
    }


    /**
     * Draws a rule and the QR bitmap of INDEIQREncryptedData at x 450, then moves baseLine down
     * 122. The text lines are placed upward from baseLine - 10: the IRN, its label 10 above, the
     * ack date 30, its label 40, the ack number 50 and its label 60.
     */
    private void setIndianEInvoiceDetails(){

        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        Bitmap dataMatrix = Utils.getQrCodePaymentPDF(INDEIQREncryptedData);
        if(dataMatrix != null)
            canvas.drawBitmap(dataMatrix, MARGIN_INDIA_EINVOICE_QR, baseLine + 5, paint);

        baseLine += 122;

        int extraSpace = 0 ;

        paint.getTextBounds(INDEIIRNNumber, 0, INDEIIRNNumber.length(), bounds);

        if(bounds.width() > (MARGIN_INDIA_EINVOICE_QR - (MARGIN_SL+4))){

            if(bounds.width() > (MARGIN_INDIA_EINVOICE_QR - (MARGIN_SL+4))){
                List<String> items = Utils.splitEqually(INDEIIRNNumber, 90);
                for(int i = 0; i < items.size() ; i++){
                    if(!items.get(i).trim().isEmpty()){
                        extraSpace = (i*10);
                        canvas.drawText(items.get(i), MARGIN_SL+4, (baseLine-10)+extraSpace, paint);
                    }
                }
            }else
                canvas.drawText(INDEIIRNNumber, MARGIN_SL+4, baseLine-10, paint);

        }else
            canvas.drawText(INDEIIRNNumber, MARGIN_SL+4, baseLine-10, paint);

        paint.setFakeBoldText(true);

        canvas.drawText("IRN NUMBER", MARGIN_SL+4, (baseLine-10)-(extraSpace+10), paint);
        canvas.drawText("ACK DATE", MARGIN_SL+4, (baseLine-10)-(extraSpace+40), paint);
        canvas.drawText("ACK NO", MARGIN_SL+4, (baseLine-10)-(extraSpace+60), paint);

        paint.setFakeBoldText(false);

        canvas.drawText(INDEIACKDate, MARGIN_SL+4, (baseLine-10)-(extraSpace+30), paint);
        canvas.drawText(INDEIACKNumber, MARGIN_SL+4, (baseLine-10)-(extraSpace+50), paint);

    }

    /**
     * Loads one active format row whose ServerId is dbUtils.getA4Format(), bound as a query
     * parameter. When found, it replaces the page size, every column boundary and the item start.
     * When no row matches, the defaults stay.
     */
    private void updateColumnFieldsAlignment(){

        Cursor sizeQty = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'",new String[]{String.valueOf(dbUtils.getA4Format())});
        if(sizeQty != null) {

            if (sizeQty.getCount() > 0) {

                // Only the first matching row is used. getColumnIndexOrThrow throws if the table
                // lacks any of these columns.
                sizeQty.moveToPosition(0);

                pageHeight                  = sizeQty.getInt(sizeQty.getColumnIndexOrThrow("PaperHeight"));
                pageWidth                   = sizeQty.getInt(sizeQty.getColumnIndexOrThrow("PaperWidth"));

                MARGIN_LEFT                 = sizeQty.getInt(sizeQty.getColumnIndexOrThrow("LeftMargin"));
                MARGIN_SL                   = sizeQty.getInt(sizeQty.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME            = sizeQty.getInt(sizeQty.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN                  = sizeQty.getInt(sizeQty.getColumnIndexOrThrow("HSN"));
                MARGIN_TAX                  = sizeQty.getInt(sizeQty.getColumnIndexOrThrow("Tax"));
                MARGIN_QTY                  = sizeQty.getInt(sizeQty.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY              = sizeQty.getInt(sizeQty.getColumnIndexOrThrow("BilledQty"));
                MARGIN_RATE                 = sizeQty.getInt(sizeQty.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT                 = sizeQty.getInt(sizeQty.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC                 = sizeQty.getInt(sizeQty.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT               = sizeQty.getInt(sizeQty.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT                = sizeQty.getInt(sizeQty.getColumnIndexOrThrow("RightMargin"));
                MARGIN_XQTY                 = sizeQty.getInt(sizeQty.getColumnIndexOrThrow("XQty"));
                MARGIN_XCOUNT               = sizeQty.getInt(sizeQty.getColumnIndexOrThrow("XCount"));


                // Replaces the default item start of 178. The constructor then adds the consignee
                // and e-invoice heights on top of this value.
                MARGIN_TOP_ITEM_START        = sizeQty.getInt(sizeQty.getColumnIndexOrThrow("ItemTopStarting"));


            }
            sizeQty.close();
        }

    }

}
