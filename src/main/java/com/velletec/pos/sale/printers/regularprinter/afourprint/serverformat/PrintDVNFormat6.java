/*
 * Lays out a delivery note as PDF pages for the Android print framework, drawing text and rules
 * straight onto each page's Canvas. The constructor loads column borders from the
 * RegularPrintFormatDetails table and estimates totalpages from item name widths, ledger rows and
 * a fixed summary height. onLayout reports that count, and onWrite draws every page in order
 * through drawPage. drawPage keeps a running y cursor (baseLine), the last item drawn
 * (lastPrintItemPosition) and the totalsPrinted flag across calls, so each page resumes where the
 * previous one stopped.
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

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds the Cursors and the layout state that every page draw reads and updates; x values are
 * points from the left edge, y values are points down from the page top.
 */
public class PrintDVNFormat6 extends PrintDocumentAdapter {
    private final   ApplicationPermissions permissions;
    private final Context context;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    /**
     * Mostly read by column position. drawPage moves DetailCur, LedgerCur and DataSubTotalCur to
     * an explicit row before each read, so the same rows can be walked again on every onWrite.
     */
    private final Cursor CompanyCur, MasterCur, DetailCur, FootCur, LedgerCur, HSNSummaryCur,DataSubTotalCur;
    private final Typeface typeface;
    private final Paint paint;
    private final Rect bounds;
    /**
     * Page count estimated in the constructor; it bounds the page loop in onWrite and fills the
     * "Page n of m" text.
     */
    public int totalpages = 0;
    /**
     * One-based number of the page being drawn, shown in the header.
     */
    int PageNo;
    public PdfDocument myPdfDocument;
    private Canvas canvas;
    /**
     * Column borders as x positions in points, each the left edge of its column; most value cells
     * are right-aligned two points left of the next border. These defaults hold when no active
     * format row is found.
     */
    private int MARGIN_LEFT = 30;
    private int MARGIN_SL = 30;
    private int MARGIN_ITEM_NAME = 50;
    private int MARGIN_HSN = 260;
    private int MARGIN_QTY = 300;
    private int MARGIN_BILLQTY = 342;
    private int MARGIN_MRP = 384;
    /**
     * Only used as the MRP border when the format's MRP border is zero or less.
     */
    private int MARGIN_INCRATE = 0;
    private int MARGIN_RATE = 429;
    private int MARGIN_UNIT = 474;
    private int MARGIN_DESC = 500;
    private int MARGIN_AMOUNT = 522;
    private int MARGIN_RIGHT = 565;
    /**
     * Zero or less hides the tax column, its heading and its border; otherwise it splits the span
     * between the HSN and quantity borders.
     */
    private int MARGIN_TAX = 0;
    /**
     * Only read to size the format 9 shift in updateColumnFieldsAlignment.
     */
    private int MARGIN_INCAMT = 0;

    /**
     * Baseline of the title line; createPageHeaders resets baseLine to it on every page.
     */
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800;
    /**
     * Configured top of the item table. Only the constructor's page estimate reads it; drawPage
     * starts items wherever the header block ends.
     */
    private int MARGIN_TOP_ITEM_START = 178;
    /**
     * Bottom of the item table at 715; the overflow tests in drawPage compare against 715
     * directly, and the footer begins 50 points below it.
     */
    private final int MARGIN_TOP_FOOTER_START = 712 + 3;
    /**
     * Starts at 683 and is lowered by the summary height in the constructor, to 609 by default;
     * totals must end above it, and the rule over the grand total sits one point under it.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_FOOTER_START - 32;
    /**
     * Baseline of the grand total, lowered with the summary height to 619 by default.
     */
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;

    private final String qrNarration = "";

    /**
     * Text sizes in points, passed to Paint.setTextSize.
     */
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int TOTAL_SIZE = 9;
    private final int LARGE_SIZE = 14;
    /**
     * Height taken from the bottom of the item table for the totals and words area; the
     * constructor adds 74 to it.
     */
    private int HSNSUMMARYSIZE = 0;

    /**
     * HEADING_TOP is the y of the column heading row, where column lines start;
     * lastPrintItemPosition is the index of the last DetailCur row drawn; currencyNOD is the
     * decimal count for money values.
     */
    private int pageHeight, HEADING_TOP = 0, lastPrintItemPosition = 0, currencyNOD = 2;
    /**
     * Set by createpageFooter so that a later page does not draw the totals block again.
     */
    private boolean totalsPrinted = false;
    private int pageWidth;
    /**
     * Refreshed from MasterCur in every header; the footer narrows its signature box when it is
     * non-empty and the company has a GSTIN.
     */
    private String SAQRString = "";
    // Constructor
    public PrintDVNFormat6(Context context, Cursor CompanyCur, Cursor MasterCur, Cursor DetailCur,Cursor LedgerCur,Cursor FootCur,Cursor HSNSummaryCur,Cursor DataSubTotalCur) {
        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailCur = DetailCur;
        this.LedgerCur = LedgerCur;
        this.FootCur = FootCur;
        this.HSNSummaryCur = HSNSummaryCur;
        this.DataSubTotalCur = DataSubTotalCur;
        // Feature flags read here decide the tax and free-quantity layout; drawPage also reads
        // freeQty through Utils again for each row.
        permissions = Utils.getApplicationFeatures();
        PageNo  = 0;
        // db and dbUtils must be set before updateColumnFieldsAlignment, which queries the format
        // table through them.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        currencyNOD = dbUtils.getCurrencyDecimals();
        pageHeight = 842;
        pageWidth = 595;
        // Runs before the free-quantity shift and the name measurement below, since both depend on
        // the loaded borders.
        updateColumnFieldsAlignment();
        // The font goes on paint before any measuring, because getTextBounds uses the paint's
        // typeface and size.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE); //STROKE
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(this.typeface);
        bounds = new Rect();

        SAQRString = "";
        // Without the free-quantity feature no billed sub-column is drawn, so the HSN and quantity
        // borders move right by the width it would have had. With the default borders, rate1 is
        // 384 and otherMargin 384 - 342 = 42, moving HSN from 260 to 302 and QTY from 300 to 342.
        if (permissions.freeQty == 0) {
            int rate1 = MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE;
            int otherMargin = rate1 - MARGIN_BILLQTY;
            MARGIN_HSN = MARGIN_HSN + otherMargin;
            MARGIN_QTY = MARGIN_QTY + otherMargin;
            if (MARGIN_TAX != 0)
                MARGIN_TAX = MARGIN_TAX + otherMargin;
        }
        // row counts names that fit the item column and extrarows those that will wrap; the test
        // adds 20 points of padding to the measured width.
        int row = 0;
        int extrarows = 0, actualheight = 0;

        if (DetailCur.getCount() > 0) {
            for (int r = 0; r < DetailCur.getCount(); r++) {
                DetailCur.moveToPosition(r);
                String strItemName = DetailCur.getString(1);
                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(strItemName,0,strItemName.length(),bounds);
                // For example, an item column 210 wide (260 - 50) and a name 195 points wide give
                // 215, so that item counts in extrarows.
                if ((bounds.width()+10+10) > (MARGIN_HSN - MARGIN_ITEM_NAME)) {
                    extrarows++;
                }
                else
                {
                    row++;
                }
            }
        }

        int rows = DetailCur.getCount();
        // Each item is counted in either row or extrarows, so every item adds 25 points whether
        // its name wraps or not. Ten items and three ledger rows give 10*25+20 = 270, then
        // 270+30+87 = 387, then 387+74 = 461. Against the 537-point table (715-178) that is one
        // page.
        actualheight = (rows * 15) + (row * 10) + (extrarows * 10) + 20;
        actualheight = actualheight + (LedgerCur.getCount() * 10) + 87;
        HSNSUMMARYSIZE = HSNSUMMARYSIZE + 74;
        actualheight = actualheight + (HSNSUMMARYSIZE);
        // With the 74-point summary, the grand total baseline becomes 693 - 74 = 619 and the last
        // item field 683 - 74 = 609.
        MARGIN_TOP_LAST_TOTAL_FIELD = 693-HSNSUMMARYSIZE;
        MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - HSNSUMMARYSIZE;
        double heightofOrderItemTable = MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START;
        // Ceiling of estimated height over table height, so any remainder adds a page; 600 over
        // 537 gives 2.
        totalpages = (int)Math.ceil((double)actualheight / heightofOrderItemTable);

        // Shows the estimate through Utils.showToast.
        Utils.showToast("Pages " +totalpages, 1);

    }

    /**
     * Picks four items per page for portrait media and six otherwise, from the media size in the
     * given attributes.
     */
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

    private void updateColumnFieldsAlignment()
    {
        // Loads the active layout row whose ServerId matches the selected A4 format. Only the
        // first row is used, and when none matches the field defaults stay.
        Cursor c = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'",new String[] {String.valueOf(dbUtils.getA4Format())});

        if(c!=null){
            if(c.getCount() >0){
                c.moveToPosition(0);
                // Paper size in points replaces the 595 x 842 set in the constructor, and every
                // page built in onWrite uses it.
                pageHeight   = c.getInt(c.getColumnIndexOrThrow("PaperHeight")) ;
                pageWidth = c.getInt(c.getColumnIndexOrThrow("PaperWidth"));
                MARGIN_LEFT   = c.getInt(c.getColumnIndexOrThrow("LeftMargin")) ;
                MARGIN_SL   = c.getInt(c.getColumnIndexOrThrow("Sln")) ;
                MARGIN_ITEM_NAME   = c.getInt(c.getColumnIndexOrThrow("ItemName")) ;
                MARGIN_HSN   = c.getInt(c.getColumnIndexOrThrow("HSN")) ;
                MARGIN_TAX   = c.getInt(c.getColumnIndexOrThrow("Tax")) ;
                MARGIN_QTY   = c.getInt(c.getColumnIndexOrThrow("ShippedQty")) ;
                MARGIN_BILLQTY   = c.getInt(c.getColumnIndexOrThrow("BilledQty")) ;
                MARGIN_MRP   = c.getInt(c.getColumnIndexOrThrow("MRP")) ;
                MARGIN_RATE   = c.getInt(c.getColumnIndexOrThrow("Rate")) ;
                MARGIN_UNIT   = c.getInt(c.getColumnIndexOrThrow("RateUnit")) ;
                MARGIN_DESC   = c.getInt(c.getColumnIndexOrThrow("Disc")) ;
                MARGIN_AMOUNT   = c.getInt(c.getColumnIndexOrThrow("Amount")) ;
                MARGIN_RIGHT   = c.getInt(c.getColumnIndexOrThrow("RightMargin")) ;
                MARGIN_TOP_ITEM_START   = c.getInt(c.getColumnIndexOrThrow("ItemTopStarting")) ;
                MARGIN_INCRATE   = c.getInt(c.getColumnIndexOrThrow("IncRate")) ;
                MARGIN_INCAMT   = c.getInt(c.getColumnIndexOrThrow("IncAmt")) ;

                // When the format has no MRP border (zero or less), the IncRate border stands in,
                // so every later MRP test sees that value.
                MARGIN_MRP = MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_INCRATE;

                // Format 9 moves every border from HSN to Amount right by the gap between the
                // IncAmt and Amount borders; serial, item name and right margin stay. For example,
                // Amount 500 and IncAmt 520 give margin 20, moving Rate from 429 to 449.
                if (dbUtils.getA4Format() == 9) {
                    int margin = MARGIN_INCAMT - MARGIN_AMOUNT;
                    MARGIN_HSN += margin;
                    MARGIN_TAX += margin;
                    MARGIN_QTY += margin;
                    MARGIN_BILLQTY += margin;
                    MARGIN_MRP += margin;
                    MARGIN_RATE += margin;
                    MARGIN_UNIT += margin;
                    MARGIN_DESC += margin;
                    MARGIN_AMOUNT += margin;
                }
            }
            // Closed once its values are copied into the margin fields.
            c.close();
        }
    }

    // Write the document.
    @Override public void onWrite(final PageRange[] pageRanges, final ParcelFileDescriptor destination, final CancellationSignal cancellationSignal, final WriteResultCallback callback) {

        // Item progress and the totals flag persist between drawPage calls, so they are cleared to
        // make every write start at the first item with totals still pending.
        lastPrintItemPosition = 0;
        totalsPrinted = false;
        // Iterate over each page of the document,
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        // Pages are visited from 0 upward whether requested or not, because each drawPage
        // continues from the lastPrintItemPosition left by the page before.
        for (int i = 0; i < totalpages; i++) {
            // Check to see if this page is in the output range.
            if (pageInRange(pageRanges, i)) {
                // myPdfDocument comes from onLayout and is closed and set to null on every exit
                // below, and a later onWrite starts a new one. Page numbers are the
                // zero-based loop index.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();

                // Check for cancellation.
                PdfDocument.Page page = myPdfDocument.startPage(newPage);
                // Cancellation is checked after startPage, and the page is finished and the
                // document closed before returning.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }

                // Draw page content for the requested page.
                drawPage(page,i);

                // Rendering is complete, so page can be finalized.
                myPdfDocument.finishPage(page);
            } else {
                // Pages outside the range are drawn on a scratch document so later pages
                // continue from the right item.
                PdfDocument scratch = new PdfDocument();
                PdfDocument.Page page = scratch.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create());
                drawPage(page, i);
                scratch.finishPage(page);
                scratch.close();
            }
        }
        // Write PDF document to file.
        try {
            // Only pages started on myPdfDocument are written, so the output holds just the
            // requested pages, in loop order.
            myPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            myPdfDocument.close();
            myPdfDocument = null;
        }
        // Reports the requested ranges back as the written ones.
        callback.onWriteFinished(pageRanges);
    }

    private boolean pageInRange(PageRange[] pageRanges, int page) {
        // Ranges are inclusive at both ends; a page matches if any range covers it, and an empty
        // array matches none.
        for (int i = 0; i < pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart()) && (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metadata) {
        // Create a new PdfDocument with the requested page attributes
        if (myPdfDocument != null)
            myPdfDocument.close();
        // Any earlier document is closed first. onWrite still builds each PageInfo from pageWidth
        // and pageHeight rather than from these attributes.
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);

        // Respond to cancellation request
        if (cancellationSignal.isCanceled() ) {
            callback.onLayoutCancelled();
            return;
        }

        // The page count computed from the attributes is not used; the count from the constructor is reported
        computePageCount(newAttributes);

        // Layout fails when the estimate is zero; otherwise the count is reported with the content
        // marked as changed on every call.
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

    /**
     * Draws one page: the header first, then items from row 0 on page one or from
     * lastPrintItemPosition + 1 later, then the totals block once the last item has been placed.
     * baseLine is the running y position, advanced by each row.
     */
    private void drawPage(PdfDocument.Page page, int pageno) {

        // Units are in points (1/72 of an inch)
        // For example, the width and height of an A4 document are 595 x 842.
        canvas = page.getCanvas();
        // pageno is zero-based from onWrite; the header prints it one-based.
        PageNo = pageno + 1;
        // Must run first: it resets baseLine to the title line, leaves it ten points under the
        // heading rule and sets HEADING_TOP, where column lines start.
        createPageHeaders();
        leftMargin = MARGIN_LEFT;
         int strPos,extraY,extra;
        // Page one walks items from row 0; later pages take the else branch.
        if(pageno+1==1)
        {
            // Indent of item name text inside the item column, matching the MARGIN_ITEM_NAME + 10
            // used for names that fit.
            int ItemTxtFrom = 10;

            for(int r=0;r < DetailCur.getCount() ;r++)
            {
                DetailCur.moveToPosition(r);
                String strItemName = DetailCur.getString(1);
                // bounds now holds the full name's size at the current text size, which the fit
                // test and the word spacing below use.
                paint.getTextBounds(strItemName,0,strItemName.length(),bounds);
                // The fit test allows 10 points, or 25 when the indented name is wider than the item
                // column. The actual advance is 15 plus the wrap and unit offsets.
                int height = 10;
                if ((bounds.width() + 10) > (MARGIN_HSN - MARGIN_ITEM_NAME))
                {
                    height += 15;
                }

                // No room left for this item: close the columns, the rest goes on the next page
                if ((baseLine + height) > 715) {
                    drawDataColumn(HEADING_TOP, baseLine + height);
                    break;
                }
                // Recorded before drawing, so the next page resumes at r + 1 once this row is
                // placed.
                lastPrintItemPosition = r;

                paint.setTextAlign(Paint.Align.LEFT);
                 extraY = 0;
                // Serial number is the one-based row index.
                canvas.drawText(String.valueOf(r+1), MARGIN_SL+2, baseLine, paint);

                if ((bounds.width() + 10) > (MARGIN_HSN - MARGIN_ITEM_NAME))
                {
                    // Average character width of the whole name, integer-divided, used as the gap
                    // between words. A name 230 points wide with 46 characters gives 5.
                    extra = bounds.width()/ strItemName.length();

                    // Words are split on single spaces and trimmed; each word's measurement
                    // overwrites bounds.
                    String strarrays[] = strItemName.split(" ");
                     strPos = ItemTxtFrom;

                    for(int e=0; e < strarrays.length ;e++)
                    {
                        paint.getTextBounds(strarrays[e].trim(),0,strarrays[e].trim().length(),bounds);

                        // A word stays on the current line while its right edge stays at or left
                        // of the HSN border.
                        if((MARGIN_ITEM_NAME+strPos+bounds.width()) <= MARGIN_HSN)
                        {
                            canvas.drawText(strarrays[e].trim(), MARGIN_ITEM_NAME+strPos, baseLine + extraY, paint);
                            strPos = strPos + bounds.width() + extra;
                        }
                        else
                        {
                            // A word that would cross the border moves to a new line ten points
                            // lower at the indent, and strPos restarts after it. A single word
                            // wider than the column is still drawn there.
                            extraY = extraY + 10;
                            canvas.drawText(strarrays[e].trim(), MARGIN_ITEM_NAME+ItemTxtFrom, baseLine + extraY, paint);
                            strPos = ItemTxtFrom + bounds.width() + extra;
                        }
                    }
                }
                else
                    canvas.drawText(strItemName, MARGIN_ITEM_NAME+10, baseLine, paint);

                paint.setTextAlign(Paint.Align.LEFT);
                // HSN text (column 2) and the tax rate (column 8) appear only when gstTax is not
                // 1000 and the company is registered; the rate is centred between the TAX and QTY
                // borders.
                if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                    if (MARGIN_TAX > 0) {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2) , baseLine, paint);
                        paint.setTextAlign(Paint.Align.LEFT);
                    } else {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                    }
                }

                paint.setTextAlign(Paint.Align.RIGHT);
                // With free quantity on, the sum of columns 19 and 20 goes against the
                // MARGIN_BILLQTY border and column 19 alone against the MRP border, or Rate when
                // there is no MRP. Column 26 gives the decimals: 3 with quantities 10 and 2 prints
                // "12.000" and "10.000".
                if (Utils.getApplicationFeatures().freeQty == 1) {
                    if(MARGIN_UNIT > 0)
                    {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19)+DetailCur.getDouble(20))), MARGIN_BILLQTY - 2, baseLine, paint);        //Billed Qty
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine, paint);        //Pri  Qty
                    }
                    else
                    {

                        // Without a unit column, the unit text from column 24 follows each
                        // quantity.
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19)+DetailCur.getDouble(20))) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);        //Billed Qty
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))) + " " + DetailCur.getString(24), MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine, paint);        //Pri  Qty
                        // Forces at least one extra line, so such a row always advances 25 points
                        // or more.
                        if(extraY <= 0 )
                            extraY = extraY + 10;
                        // A secondary quantity (columns 21 and 22, decimals from column 27, unit
                        // from column 25) goes on the second line only when column 25 is non-blank
                        // and not "Not Applicable".
                        if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21)+DetailCur.getDouble(22))) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + extraY, paint);        //Sec Qty Schm
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine+extraY, paint);        //Sec Qty
                        }
                    }

                } else
                {
                    // Without free quantity only column 19 is printed, against the MRP or Rate
                    // border.
                    if(MARGIN_UNIT > 0)
                    {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))), MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine, paint);        //Pri  Qty
                    }
                    else
                    {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))) + " " + DetailCur.getString(24), MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine, paint);        //Pri  Qty
                        if(extraY <= 0 )
                            extraY = extraY + 10;
                        if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable"))
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine+extraY, paint);        //Sec Qty
                    }
                }
                paint.setTextAlign(Paint.Align.RIGHT);


                // Column 18 is right-aligned against the rate border, in the column left of rate.
                // With no MRP column, or a zero or negative value, the cell is blank.
                canvas.drawText(MARGIN_MRP <= 0 || DetailCur.getDouble(18) <= 0 ? "" : String.format("%."+currencyNOD+"f", DetailCur.getDouble(18)),MARGIN_RATE - 2, baseLine, paint);
                // With a unit column, the rate (column 6) sits against the UNIT border and column
                // 5 against the DISC border, both on the row's first line.
                if(MARGIN_UNIT > 0)
                {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2 , baseLine, paint);        //Rate
                    canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2 , baseLine, paint);
                }
                else
                {
                    // Without a unit column, the rate moves against the DISC border and "Per" with
                    // column 23 goes on the second line.
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2 , baseLine, paint);        //Rate
                    if (extraY <= 0)
                        extraY = extraY + 10;
                    canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + extraY, paint);          //Per  Qt
                }
                // Column 10 uses the shared MRApplication.decimal format rather than currencyNOD
                // and sits against the AMOUNT border.
                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);        //Disc
                // Column 17 is right-aligned two points inside the right margin.
                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);
                // The next row starts 15 points lower plus any extra lines; a name wrapped onto
                // three lines gives extraY 20 and a 35-point step.
                baseLine += (15 + extraY);
            }

            // Totals are drawn only once the last item is on this page. They need ledger rows*10 +
            // 20 below baseLine, above the total rule. For example, baseLine 500 with three ledger
            // rows reaches 550, which is under 609.
            if (DetailCur.getCount() == 0 || (lastPrintItemPosition + 1) == DetailCur.getCount())
            {
                if((baseLine)+(LedgerCur.getCount() * 10) + 20 >= MARGIN_TOP_LAST_ITEMFIELD)
                {
                    // Totals do not fit: they are printed on the next page
                    baseLine = 715;
                    // Setting baseLine to 715 first carries the column lines to the table bottom;
                    // the totals then wait for the next page's all-items-done branch.
                    drawDataColumn(HEADING_TOP,baseLine);
                }
                else
                {
                    // Only row 0 of DataSubTotalCur is read; its column 0 is the subtotal.
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    // Ten points separate the last item row from the subtotal line.
                    baseLine = baseLine + 10;
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal",MARGIN_HSN-2 , baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)),MARGIN_RIGHT-2 , baseLine, paint);
                    baseLine = baseLine + 10;
                    // Each ledger row prints its column 0 name against the HSN border and its
                    // column 2 amount at the right, ten points apart.
                    for(int l = 0;l < LedgerCur.getCount(); l++) {
                        LedgerCur.moveToPosition(l);
                        canvas.drawText(LedgerCur.getString(0),MARGIN_HSN-2 , baseLine, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f",LedgerCur.getDouble(2)),MARGIN_RIGHT-2 , baseLine, paint);
                        baseLine=baseLine+10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    // The grand total (MasterCur column 2) goes at the fixed total baseline, 619
                    // by default, in TOTAL_SIZE, not at baseLine.
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    // Rule over the amount column one point under the last item field, 610 by
                    // default.
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                    paint.setFakeBoldText(false);
                    // Column lines stop one point under the total baseline, and the words area
                    // starts one point below that.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    // Comes last, since createpageFooter sets totalsPrinted and moves baseLine
                    // into the footer area.
                    createpageFooter();
                }
            }
        }
        else
        {
            // Every item was drawn on earlier pages, so this page shows only the totals, if they
            // are still pending and fit above 715 with the summary height. With baseLine at 186
            // and three ledger rows, 186 + 30 + 20 + 74 = 310 fits.
            if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                if(!totalsPrinted && (baseLine)+(LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE < 715)
                {
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setFakeBoldText(true);
                    DataSubTotalCur.moveToPosition(0);
                    canvas.drawText("Subtotal",MARGIN_HSN-2 , baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)),MARGIN_RIGHT-2 , baseLine, paint);
                    baseLine = baseLine + 10;
                    for(int l = 0;l < LedgerCur.getCount(); l++) {
                        LedgerCur.moveToPosition(l);
                        canvas.drawText(LedgerCur.getString(0),MARGIN_HSN-2 , baseLine, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f",LedgerCur.getDouble(2)),MARGIN_RIGHT-2 , baseLine, paint);
                        baseLine=baseLine+10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                    paint.setFakeBoldText(false);
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();
                }
            }
            else
            {
                // Continues from the row after the last one drawn, laying out each row as page one
                // does.
                int ItemTxtFrom = 10;
                for(int r=lastPrintItemPosition + 1;r < DetailCur.getCount() ;r++)
                {
                    DetailCur.moveToPosition(r);
                    String strItemName = DetailCur.getString(1);
                    paint.getTextBounds(strItemName,0,strItemName.length(),bounds);
                    int height = 10;
                    if ((bounds.width() + 10) > (MARGIN_HSN - MARGIN_ITEM_NAME))
                    {
                        height += 15;
                    }

                    // No room left for this item: close the columns, the rest goes on the next page
                    if ((baseLine + height) > 715) {
                        drawDataColumn(HEADING_TOP, baseLine + height);
                        break;
                    }
                    // Advanced per row, so a further page resumes after this one.
                    lastPrintItemPosition = r;

                    paint.setTextAlign(Paint.Align.LEFT);
                    extraY = 0;
                    canvas.drawText(String.valueOf(r+1), MARGIN_SL+2, baseLine, paint);

                    if ((bounds.width() + 10) > (MARGIN_HSN - MARGIN_ITEM_NAME))
                    {
                        extra = bounds.width()/ strItemName.length();

                        String strarrays[] = strItemName.split(" ");
                        strPos = ItemTxtFrom;

                        for(int e=0; e < strarrays.length ;e++)
                        {
                            paint.getTextBounds(strarrays[e].trim(),0,strarrays[e].trim().length(),bounds);

                            if((MARGIN_ITEM_NAME+strPos+bounds.width()) <= MARGIN_HSN)
                            {
                                canvas.drawText(strarrays[e].trim(), MARGIN_ITEM_NAME+strPos, baseLine + extraY, paint);
                                strPos = strPos + bounds.width() + extra;
                            }
                            else
                            {
                                extraY = extraY + 10;
                                canvas.drawText(strarrays[e].trim(), MARGIN_ITEM_NAME+ItemTxtFrom, baseLine + extraY, paint);
                                strPos = ItemTxtFrom + bounds.width() + extra;
                            }
                        }
                    }
                    else
                        canvas.drawText(strItemName, MARGIN_ITEM_NAME+10, baseLine, paint);

                    paint.setTextAlign(Paint.Align.LEFT);
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        if (MARGIN_TAX > 0) {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                            paint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2) , baseLine, paint);
                            paint.setTextAlign(Paint.Align.LEFT);
                        } else {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        }
                    }

                    paint.setTextAlign(Paint.Align.RIGHT);
                    if (Utils.getApplicationFeatures().freeQty == 1) {
                        if(MARGIN_UNIT > 0)
                        {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19)+DetailCur.getDouble(20))), MARGIN_BILLQTY - 2, baseLine, paint);        //Billed Qty
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine, paint);        //Pri  Qty
                        }
                        else
                        {

                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19)+DetailCur.getDouble(20))) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);        //Billed Qty
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))) + " " + DetailCur.getString(24), MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine, paint);        //Pri  Qty
                            if(extraY <= 0 )
                                extraY = extraY + 10;
                            if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21)+DetailCur.getDouble(22))) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + extraY, paint);        //Sec Qty Schm
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine+extraY, paint);        //Sec Qty
                            }
                        }

                    } else
                    {
                        if(MARGIN_UNIT > 0)
                        {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))), MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine, paint);        //Pri  Qty
                        }
                        else
                        {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19))) + " " + DetailCur.getString(24), MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine, paint);        //Pri  Qty
                            if(extraY <= 0 )
                                extraY = extraY + 10;
                            if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable"))
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine + extraY, paint);        //Sec Qty
                        }
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);


                    canvas.drawText(MARGIN_MRP <= 0 || DetailCur.getDouble(18) <= 0 ? "" : String.format("%."+currencyNOD+"f", DetailCur.getDouble(18)),MARGIN_RATE - 2, baseLine, paint);
                    if(MARGIN_UNIT > 0)
                    {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2 , baseLine, paint);        //Rate
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2 , baseLine, paint);
                    }
                    else
                    {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2 , baseLine, paint);        //Rate
                        if (extraY <= 0)
                            extraY = extraY + 10;
                        canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + extraY, paint);        //Per  Qty
                    }
                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);        //Disc
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine += (15 + extraY);
                }

                // Once the last item lands on this page, the same fit test and totals block as on
                // page one follow; if they do not fit, the next page's all-items-done branch
                // prints them.
                if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                    if((baseLine)+(LedgerCur.getCount() * 10) + 20 >= MARGIN_TOP_LAST_ITEMFIELD)
                    {
                        // Totals do not fit: they are printed on the next page
                        baseLine = 715;
                        drawDataColumn(HEADING_TOP,baseLine);
                    }
                    else
                    {
                        DataSubTotalCur.moveToPosition(0);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine = baseLine + 10;
                        paint.setFakeBoldText(true);
                        canvas.drawText("Subtotal",MARGIN_HSN-2 , baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)),MARGIN_RIGHT-2 , baseLine, paint);
                        baseLine = baseLine + 10;
                        for(int l = 0;l < LedgerCur.getCount(); l++) {
                            LedgerCur.moveToPosition(l);
                            canvas.drawText(LedgerCur.getString(0),MARGIN_HSN-2 , baseLine, paint);
                            canvas.drawText(String.format("%."+currencyNOD+"f",LedgerCur.getDouble(2)),MARGIN_RIGHT-2 , baseLine, paint);
                            baseLine=baseLine+10;
                        }
                        paint.setTextSize(TOTAL_SIZE);
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                        paint.setTextSize(NORMAL_SIZE);
                        canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                        paint.setFakeBoldText(false);
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                        createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                        createpageFooter();
                    }
                }
            }
        }

        if ((pageno + 1) % 2 == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }

        page.getInfo();
    }

    int leftMargin,baseLine;

    int rectfr, rectto;

    /**
     * Closes the item table: a vertical border from top to bottom for each column present, then a
     * full-width rule at bottom. Callers pass HEADING_TOP with the overflow point, 715, or the
     * total baseline plus one.
     */
    private void drawDataColumn(int top,int bottom)
    {
        canvas.drawLine(MARGIN_ITEM_NAME,top,MARGIN_ITEM_NAME,bottom,paint);
        // Uses the same gstTax and registration test as the HSN cells, so the borders match the
        // drawn columns.
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawLine(MARGIN_HSN, top, MARGIN_HSN, bottom, paint);
            if (MARGIN_TAX > 0)
                canvas.drawLine(MARGIN_TAX, top, MARGIN_TAX, bottom, paint);
        }
        if (Utils.getApplicationFeatures().freeQty == 1) {
            // With free quantity, the billed border and a horizontal split start 12 points below
            // the heading top, leaving the QUANTITY label above both sub-columns.
            canvas.drawLine(MARGIN_BILLQTY, top + 12, MARGIN_BILLQTY, bottom, paint);
            canvas.drawLine(MARGIN_QTY, top + 12, MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE, top + 12, paint);
        }
        canvas.drawLine(MARGIN_QTY, top, MARGIN_QTY, bottom, paint);
        if (MARGIN_UNIT > 0)
            canvas.drawLine(MARGIN_UNIT, top, MARGIN_UNIT, bottom, paint);
        if (MARGIN_MRP > 0)
            canvas.drawLine(MARGIN_MRP, top, MARGIN_MRP, bottom, paint);
        canvas.drawLine(MARGIN_RATE, top, MARGIN_RATE, bottom, paint);
        canvas.drawLine(MARGIN_DESC, top, MARGIN_DESC, bottom, paint);
        canvas.drawLine(MARGIN_AMOUNT, top, MARGIN_AMOUNT, bottom, paint);
        canvas.drawLine(MARGIN_LEFT, bottom, MARGIN_RIGHT, bottom, paint);
    }

    /**
     * Draws the title, page counter, outer frame, number and date box, company and party blocks
     * and column headings, leaving baseLine at the first item row. MasterCur stays on its first
     * row, which the totals code later reads without moving it.
     */
    private void createPageHeaders() {
        baseLine = MARGIN_TOP_START;
        leftMargin = 296;
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        // Stored for createpageFooter, which sets the signature box width from it.
        SAQRString = MasterCur.getString(MasterCur.getColumnIndexOrThrow("SAQREncryptedData")).trim();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("DELIVERY NOTE", leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Page counter sits ten points under the title, right-aligned to the right margin.
        canvas.drawText("Page "+PageNo+" of "+totalpages,MARGIN_RIGHT-2,baseLine+10,paint);

        // rectfr is 44 and rectto 800, since the title baseline is fixed at 32. The footer draws
        // its signature box down to rectto and redraws this frame.
        baseLine += 12;
        rectfr = baseLine;
        rectto = baseLine + 756;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.LEFT);

        // A rule 14 points down, starting at x 300, and a divider at x 430 form the box holding
        // the number and date.
        canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);

        canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("DVN NO", 304, baseLine+10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 440, baseLine+10, paint);

        //Delivery note date
        String strDateInput = MasterCur.getString(1).trim();
        // The date from MasterCur column 1 is parsed as yyyy-MM-dd and printed as dd/MM/yyyy in
        // TOTAL_SIZE.
        SimpleDateFormat dateFormatInput = new SimpleDateFormat("yyyy-MM-dd");
        Date dtInput = null;
        try {
            dtInput = dateFormatInput.parse(strDateInput.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String strOutputdate = "dd/MM/yyyy";

        SimpleDateFormat oSimpleDataFormat = new SimpleDateFormat(strOutputdate);//Returns formatted date strings for the specified date.

        strDateInput = oSimpleDataFormat.format(dtInput);

        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(strDateInput , 470, baseLine+10, paint);

        paint.setFakeBoldText(true);

        // The party block starts 30 points below the frame top, at 74, beside the company block.
        int partyY = baseLine + 30;
        baseLine += 12;

        paint.setTextAlign(Paint.Align.LEFT);
        // Company lines start two points inside the left margin, each ten points below the
        // previous.
        leftMargin = MARGIN_LEFT + 2;

        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint); //Company Name
        paint.setFakeBoldText(false);


        paint.setTextSize(NORMAL_SIZE);
        baseLine += 10;
        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);  //Address Line 1

        baseLine += 10;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint); //Address Line 2

        baseLine += 10;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint); //City

        baseLine += 10;
        // The "Pin :" label appears only with a non-blank pin code; the line's space is kept
        // either way.
        String pincode = CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "";
        canvas.drawText(pincode, leftMargin, baseLine, paint); //Pincode

        baseLine += 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);

        baseLine += 10;
        // The tax id reads "GSTIN :" when gstTax is 1 and "TRN :" otherwise, and pushes the later
        // lines down ten points.
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText((permissions.gstTax == 1 ? "GSTIN :" : "TRN :") + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine += 10;
        }

        // The FSSAI line is drawn at the current baseLine without advancing it; the next step adds
        // 8 points.
        if(CompanyCur.getString(35).trim().length() > 0)//FSSAI
        {
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
        }


        // Traced with the tax line: company name at 56, seven lines down to 126, tax line at 136,
        // FSSAI at 146, and baseLine ends at 154 after this step.
        baseLine += 8;
        //Party Details
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText(MasterCur.getString(4), 310, partyY, paint); //Party Name
        int addressY = partyY + 10;
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        // Party addresses longer than 48 characters are split into 45-character pieces by
        // Utils.getsplitByNumber, one per line.
        if (MasterCur.getString(5).length() > 48) {
            String strAddress = MasterCur.getString(5).trim();
            String addressArrays[] = Utils.getsplitByNumber(strAddress.trim(), 45);

            for(int i = 0;i < addressArrays.length; i++) {
                canvas.drawText(addressArrays[i], 310, addressY, paint);
                addressY += 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), 310, addressY, paint); //party add 1
            addressY += 10;
        }

        // The party tax id (column 10) and state (column 11) print only when non-blank; the state
        // code comes from dbUtils by state name.
        if(MasterCur.getString(10).trim().length() > 0)
        {
            canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :")+MasterCur.getString(10), 310, addressY, paint);
            addressY += 10;
        }

        if(MasterCur.getString(11).trim().length() > 0)
        {
            canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + (dbUtils.getStateCode(MasterCur.getString(11).trim())), 310, addressY, paint);
        }

        // The x 300 divider between the company and party halves runs down to the end of the
        // company block; the party block never moves baseLine.
        canvas.drawLine(300, rectfr, 300, baseLine, paint);
        // This rule is the top of the heading row; the labels sit ten points below it.
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, paint);
        canvas.drawText("ITEM NAME " , MARGIN_ITEM_NAME + 10, baseLine + 10, paint);

        // Headings are centred between their column's borders under the same conditions as the
        // cells. With no unit column and default borders, "RATE" centres at 429 + (500 - 429) / 2
        // = 464 in integer division.
        paint.setTextAlign(Paint.Align.CENTER);
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            if (MARGIN_TAX > 0) {
                canvas.drawText(" HSN", MARGIN_HSN + ((MARGIN_TAX - MARGIN_HSN) / 2), baseLine + 10, paint);
                canvas.drawText("TAX%", MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2), baseLine + 10, paint);
            }
            else {
                canvas.drawText(" HSN", MARGIN_HSN + ((MARGIN_QTY - MARGIN_HSN) / 2), baseLine + 10, paint);
            }
        }
        if (Utils.getApplicationFeatures().freeQty == 1) {
            canvas.drawText("QUANTITY", MARGIN_QTY + (((MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - MARGIN_QTY) / 2), baseLine + 10, paint);
            canvas.drawText("SHIPPED", MARGIN_QTY + ((MARGIN_BILLQTY - MARGIN_QTY) / 2), baseLine + 20, paint);
            canvas.drawText("BILLED", MARGIN_BILLQTY + (((MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - MARGIN_BILLQTY) / 2), baseLine + 20, paint);
        } else
            canvas.drawText("QUANTITY", MARGIN_QTY+((( MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE)-MARGIN_QTY)/2), baseLine+10, paint);

        if(MARGIN_MRP > 0)
            canvas.drawText("MRP", MARGIN_MRP +((MARGIN_RATE-MARGIN_MRP)/2), baseLine+10, paint);

        if(MARGIN_UNIT > 0)
        {
            canvas.drawText("RATE", MARGIN_RATE +((MARGIN_UNIT-MARGIN_RATE)/2), baseLine+10, paint);
            canvas.drawText("UNIT", MARGIN_UNIT +((MARGIN_DESC-MARGIN_UNIT)/2), baseLine+10, paint);
        }
        else
            canvas.drawText("RATE", MARGIN_RATE +((MARGIN_DESC-MARGIN_RATE)/2), baseLine+10, paint);

        canvas.drawText("DISC", MARGIN_DESC +((MARGIN_AMOUNT-MARGIN_DESC)/2), baseLine+10, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT-2, baseLine + 10, paint);

        // The heading row is 22 points tall and the first item baseline sits ten points below its
        // lower rule; in the trace above that is 154, 176 and 186.
        HEADING_TOP = baseLine;
        baseLine = baseLine + 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 10;
    }

    /**
     * Draws the amount-in-words area: the label at top + 10, then the main currency name with the
     * words for ledgamt ten points lower, in MIDIUM_SIZE. Called with the total baseline plus two,
     * which puts the label at 631 by default.
     */
    private void createHSNArea(int row,int top,double ledgamt) {
        int hsntat = 10;
        baseLine = top+hsntat;
        leftMargin = MARGIN_LEFT;
        // Prints the starting baseline to standard output.
        System.out.println("#### : HSN : STRAT :" + baseLine);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)",leftMargin+10,baseLine,paint);
        paint.setFakeBoldText(true);
        canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(ledgamt),leftMargin+10,baseLine+10,paint);

        paint.setFakeBoldText(false);

        paint.setTextSize(NORMAL_SIZE);

        // Leaves baseLine 20 points below the label line.
        baseLine = baseLine + hsntat+10;
        // setFlags(0) replaces every Paint flag, dropping fake bold and anti-aliasing alike.
        paint.setFlags(0);
    }

    /**
     * Draws the declaration, signature box and closing notice, then redraws the outer frame.
     */
    private void createpageFooter() {
        // Set first; drawPage's all-items-done branch checks it on later pages.
        totalsPrinted = true;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT;

        // The footer starts 50 points below the item table bottom, at 765.
        baseLine = MARGIN_TOP_FOOTER_START;
        baseLine += 50;

        // The declaration is looked up by the voucher type "DELIVERYNOTE" and MasterCur column 14;
        // when it is empty, only ten points are skipped.
        String vchDeclaration = dbUtils.getVoucherDeclaration("DELIVERYNOTE", MasterCur.getString(14));
        String strDec = vchDeclaration;
        if (strDec.length() > 0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine = baseLine + 10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);
            // Split into 53-character pieces, of which at most three are drawn, at 775, 785 and
            // 795.
            String vchDeclarations[] = Utils.getsplitByNumber(strDec.trim(), 53);
            for(int i = 0;i < vchDeclarations.length && i < 3;i++)
                canvas.drawText(vchDeclarations[i], leftMargin + 10, baseLine + (10 * i), paint);
        }
        else
        {
            baseLine += 10;
        }

        //Signature box, narrower when a QR code is shown
        paint.setStyle(Paint.Style.STROKE);
        // Either way baseLine is 775 here, so the box spans 755 down to rectto. It starts at x 350
        // when UPI QR printing is on for a UPI company, or when the company has a GSTIN and
        // SAQRString is non-empty; otherwise it starts at x 290.
        if (((dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) ||
                (dbUtils.hasGstin() && SAQRString.length() > 0))) {
            canvas.drawRect(350, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        } else {
            canvas.drawRect(290, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        // Fake bold is set through the flags for the company line, then the flags are cleared
        // again.
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // "for" and the company name (CompanyCur column 3) are right-aligned at x 550, ten points
        // above baseLine.
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, paint);
        paint.setFlags(0);

        // The signature label sits three points above the frame bottom, and the notice line ten
        // points below the frame.
        canvas.drawText("Authorised Signatory", 550, rectto - 3, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        baseLine += 20;
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // Redraws the outer frame in stroke style with the same corners as createPageHeaders.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);

    }


    /**
     * Builds a payment QR bitmap: the upi_hdr_start string resource is filled with the company
     * payment info, phone, an empty field, MasterCur column 3 at currencyNOD decimals and the
     * uppercased currency code, then encoded as a 98 x 98 QR code.
     */
    private Bitmap getQrCode()
    {

        // construct the Data string
        String data;

        data = context.getString(R.string.upi_hdr_start, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), "", String.format("%." + currencyNOD + "f",MasterCur.getDouble(3)), dbUtils.getCompanyCurrencyCode().toUpperCase());

        // get a encoder
        BarcodeEncoder encoder = new BarcodeEncoder();
        // Any exception from the encoder gives null instead of a bitmap.
        try {
            // convert the input text to a bitmap
            Bitmap bitmap = encoder.encodeBitmap(data,
                    BarcodeFormat.QR_CODE, 98, 98);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

}
