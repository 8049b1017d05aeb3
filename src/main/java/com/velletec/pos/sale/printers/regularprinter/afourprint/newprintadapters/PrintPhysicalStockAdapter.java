/*
 * Builds a printable "PHYSICAL STOCK" report as a PDF for the Android print framework. It draws
 * from three cursors: a company row, a master row (voucher number, date and godown names) and
 * detail rows (item name, quantity and unit). The constructor fixes the page count. onLayout opens
 * a PrintedPdfDocument and reports that count. onWrite starts each requested page and calls
 * drawPage, which draws the header and frame through createPageHeaders and then up to 52 detail
 * rows. The canvas, paint, baseLine, leftMargin, rectfr, rectto and HEADING_TOP fields are shared
 * across these calls, so drawPage must set canvas and paint before any header drawing runs.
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

public class PrintPhysicalStockAdapter  extends PrintDocumentAdapter {
    /**
     * Set once in the constructor and read by onLayout, by onWrite's page loop and by the "Page x
     * of y" header text.
     */
    public int totalpages = 0;
    public PdfDocument myPdfDocument;
    private final Cursor MasterCur;
    private final Cursor CompanyCur;
    private final Cursor DetailsCur;


    private final Context context;
    Typeface typeface;
    private final AppDataStore dbUtils;
    private final SQLiteDatabase db;

    int leftMargin ;
    int rectto ;

    int rectfr ;
    /**
     * Drawing state for the page being drawn; drawPage replaces the canvas and paint on every
     * page, and the header and row code move baseLine down as they draw.
     */
    private Paint paint;
    private Canvas canvas;
    int baseLine;
    int PageNo;

    /**
     * Horizontal positions are in PDF points on the 595-point-wide page; the quantity column
     * divider sits at x 480.
     */
    private final int MARGIN_LEFT = 40;
    private final int MARGIN_SL = 40;
    private final int MARGIN_ITEM_NAME = 60;
    private final int MARGIN_QTY = 480;
    private final int MARGIN_UNIT = 530;

    private final int MARGIN_TOP_START = 32;
    /**
     * Rows are drawn only while baseLine + 3 stays at or below this limit.
     */
    private final int MARGIN_TOP_ENDFIELD = 800;
    private final int MARGIN_TOP_ITEM_START = 178;
    private final int MARGIN_TOP_FOOTER_START = 715;

    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    private final int HSNSUMMARYSIZE = 0;


    /**
     * Y of the column-heading rule, set by createPageHeaders and used by drawDataColumn as the top
     * of the quantity divider.
     */
    private int HEADING_TOP = 0;
    private int lastPrintItemPosition = 0;



    public PrintPhysicalStockAdapter(Context context, Cursor CompanyCur, Cursor MasterCur, Cursor DetailsCur) {

        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailsCur = DetailsCur;
        this.PageNo = 0;
        this.db = MRApplication.db;
        dbUtils =MRApplication.dbUtils;

        // Loaded once and applied to the new Paint that drawPage makes for each page.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");

        double temp = (12*DetailsCur.getCount());
        // Each detail row takes 12 units and a page holds 52 rows (624 units), so 100 rows
        // give ceil(1200 / 624) = 2 pages. An empty cursor gives 0 pages, and onLayout then
        // reports failure.
        totalpages = (int)Math.ceil((temp)/624);

    }
    private int pageHeight;
    private int pageWidth;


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
     * Draws the fixed page furniture from the first company and master rows. With the GSTIN line
     * it ends with the heading rule at y 146 and the lower rule at 168; without it these are at
     * 136 and 158.
     */
    private void createPageHeaders() {
        baseLine=MARGIN_TOP_START;

        // With CENTER alignment, x 296 puts the title near the middle of the 595-point page.
        leftMargin = 296;


        // The header always reads row 0 of both cursors, whatever position an earlier page left
        // them in.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        paint.setTextAlign(Paint.Align.CENTER);

        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("PHYSICAL STOCK", leftMargin, baseLine, paint);

        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);

        // PageNo is the one-based page number that drawPage sets just before this call.
        canvas.drawText("Page " + PageNo + " of " + totalpages,563,baseLine+10,paint);

        baseLine=baseLine+12;


        // Outer frame runs from y 44 to 812; rectto is also the bottom end of the quantity
        // divider.
        rectfr=baseLine;
        rectto=baseLine+768;

        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, 565, rectto, paint);

        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);



        // Underlines the V.NO / DATE row in the top-right box (x 264 to 565, y 58) and splits it
        // at x 418.
        canvas.drawLine(264, baseLine+14, 565,baseLine+14, paint);
        canvas.drawLine(418, baseLine, 418,baseLine+14, paint);

        paint.setTextSize(NORMAL_SIZE);


        canvas.drawText("V.NO", 268, baseLine+10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0).trim(),318, baseLine+10, paint);



        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 422, baseLine+10, paint);

        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(MasterCur.getString(1).trim(), 462, baseLine+10, paint);

        paint.setFakeBoldText(true);

        baseLine+=12;

        paint.setTextAlign(Paint.Align.LEFT);

        leftMargin=42;



        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);

        paint.setFakeBoldText(false);

        paint.setTextSize(NORMAL_SIZE);

        baseLine+=10;
        canvas.drawText(CompanyCur.getString(4),leftMargin,baseLine, paint);


        baseLine+=10;
        canvas.drawText(CompanyCur.getString(5),leftMargin,baseLine, paint);


        baseLine+=10;
        canvas.drawText(CompanyCur.getString(6),leftMargin,baseLine, paint);


        baseLine+=10;
        // When the pin is blank after trimming, an empty string is drawn, so the line's 10 points
        // of space are still used.
        canvas.drawText((CompanyCur.getString(7).trim().length() >0 ? "Pin :"+CompanyCur.getString(7).trim() : ""),leftMargin,baseLine, paint);

        baseLine+=10;
        canvas.drawText("Phone :"+CompanyCur.getString(8),leftMargin,baseLine, paint);

        baseLine+=10;
        canvas.drawText("Mob :"+CompanyCur.getString(9),leftMargin,baseLine, paint);

        baseLine+=10;
        canvas.drawText("Email :"+CompanyCur.getString(10),leftMargin,baseLine, paint);



        baseLine+=10;
        // GSTIN is shown only when the gstTax feature value is not 1000 and the company is
        // registered; it pushes every later rule down by 10 points.
        if (Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText("GSTIN :" + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine+=10;
        }


        // Godown line sits in the right-hand header box, below the V.NO / DATE row
        canvas.drawText("GODOWN : "+ MasterCur.getString(3).trim() + " to " + MasterCur.getString(6).trim(), 272, rectfr + 25, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        // Vertical divider between the company block on the left and the voucher box on the right,
        // from the frame top (44) to the end of the company block.
        canvas.drawLine(264, 44, 264,baseLine, paint);
        canvas.drawLine(MARGIN_LEFT, baseLine, 565,baseLine, paint);

        canvas.drawText("", MARGIN_SL+4, baseLine+10, paint);
        canvas.drawText("ITEM NAME", MARGIN_ITEM_NAME+10, baseLine+10, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("QUANTITY", MARGIN_QTY+42, baseLine+10, paint);


        paint.setTextAlign(Paint.Align.LEFT);

        HEADING_TOP = baseLine;
        baseLine=baseLine+22;
        canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, paint);



        paint.setTextAlign(Paint.Align.LEFT);

        baseLine=baseLine+10;

        drawDataColumn();

    }

    /**
     * Draws the divider between item name and quantity, from the heading rule down to the frame
     * bottom. It depends on createPageHeaders having set HEADING_TOP and rectto.
     */
    private void drawDataColumn() {
        int topY = HEADING_TOP;

        canvas.drawLine(MARGIN_QTY, topY, MARGIN_QTY, rectto, paint);
        canvas.drawLine(MARGIN_QTY, topY, MARGIN_QTY, rectto, paint);
    }

    /**
     * The second argument is the zero-based page index that onWrite passes in, not a count of
     * items.
     */
    private void drawPage(PdfDocument.Page page, int itemsPerPage) {
        // Reset variables for new page

        canvas = page.getCanvas();

        // A fresh Paint per page keeps text size, alignment and bold from the previous page from
        // carrying over.
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);

        PageNo = itemsPerPage + 1;
        createPageHeaders();

        String s;
        int k;
        leftMargin = MARGIN_LEFT;

        // Page 0 starts at row 0. The else branch gives the same start for index 0, since 0 * 52 =
        // 0.
        if (itemsPerPage ==0 ){


            baseLine = MARGIN_TOP_ITEM_START;

            if(DetailsCur.getCount() > 0){

                for(k=0; k < DetailsCur.getCount();k++){
                    DetailsCur.moveToPosition(k);
                    s = DetailsCur.getString(1);

                    // From 178 in steps of 12, rows are drawn at baseLine 178 to 790, which is 52
                    // rows. The 53rd row would reach 802 and stops the loop.
                    if ((baseLine + 3) > MARGIN_TOP_ENDFIELD) {
                        break;
                    }
                    lastPrintItemPosition = k;
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(s, MARGIN_SL + 22, baseLine, paint);

                    paint.setTextAlign(Paint.Align.RIGHT);
                    // Quantity is printed with three decimals, right-aligned to x 528 and 10
                    // points below the item name. The unit follows it, left-aligned from x 532.
                    canvas.drawText(String.format("%.3f", DetailsCur.getDouble(2)), MARGIN_QTY + 48, baseLine + 10, paint);

                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailsCur.getString(4).trim(), MARGIN_QTY + 52, baseLine + 10, paint);
                    paint.setFakeBoldText(false);
                    baseLine += 12;

                }
            }

        }else{



            baseLine = MARGIN_TOP_ITEM_START;

            if(DetailsCur.getCount() > 0){


                // For page index 2, padding is 103, so rows 104 to 155 are drawn.
                int padding = itemsPerPage * 52 - 1;

                // Later pages start at the first row of their own page, 52 rows per page, so any
                // page can be drawn on its own and in any order.
                for(k=padding+1;k<DetailsCur.getCount();k++) {
                    DetailsCur.moveToPosition(k);
                    s = DetailsCur.getString(1);

                    if ((baseLine + 3) > MARGIN_TOP_ENDFIELD) {
                        break;
                    }
                    lastPrintItemPosition = k;
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(s, MARGIN_SL + 22, baseLine, paint);

                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(String.format("%.3f", DetailsCur.getDouble(2)), MARGIN_QTY + 48, baseLine + 10, paint);

                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailsCur.getString(4).trim(), MARGIN_QTY + 52, baseLine + 10, paint);
                    paint.setFakeBoldText(false);
                    baseLine += 12;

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
     * Page indexes are zero-based and both range ends are inclusive. An empty array matches no
     * page.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page) {

        for (int i = 0; i<pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart()) &&

                    (page <= pageRanges[i].getEnd()))

                return true;
        }

        return false;
    }

    @Override

    public void onLayout(PrintAttributes oldAttributes,

                         PrintAttributes newAttributes,

                         CancellationSignal cancellationSignal,

                         LayoutResultCallback callback,

                         Bundle metadata) {
        // A new document is created on every layout, closing any earlier one. onWrite closes it
        // and sets it to null, and a later write starts a new one.
        if (myPdfDocument != null)
            myPdfDocument.close();
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);
        // Page size is fixed at 595 x 842 points whatever media the user picked. onWrite reads
        // these fields, so it relies on onLayout having run first, as the print framework does.
        pageHeight = 842;
        pageWidth = 595;

        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        computePageCount(newAttributes);


        if (totalpages > 0) {
            // Return print information to print framework
            PrintDocumentInfo info = new PrintDocumentInfo

                    .Builder("physical_stock.pdf")

                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)

                    .setPageCount(totalpages)

                    .build();

            // Passing true tells the framework that the content changed, so it asks for a fresh
            // write.
            callback.onLayoutFinished(info, true);
        } else { // Otherwise report an error to the print framework

            callback.onLayoutFailed("Page count is zero.");

        }

    }


    @Override
    public void onWrite(final PageRange[] pageRanges,
                        final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {
        // Iterate over each page of the document,

        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        // Only pages in the requested ranges are started. Pages outside them are left out of the
        // PDF, but each page kept still carries its own index.
        for (int i = 0; i < totalpages; i++) {

            // Check to see if this page is in the range

            if (pageInRange(pageRanges, i)) {

                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth,pageHeight, i).create();

                // Create a page

                PdfDocument.Page page = myPdfDocument.startPage(newPage);

                // Check for cancellation

                if (cancellationSignal.isCanceled()) {

                    // Cancellation is checked after startPage, so the open page is finished and
                    // the document closed and cleared before returning.
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);

                    myPdfDocument.close();

                    myPdfDocument = null;
                    return;

                }

                // Draw page content for printing

                drawPage(page, i);

                // Finish the page

                myPdfDocument.finishPage(page);

            }

        }

        // Write PDF document to file

        try {

            // On an IOException the failure is reported, and the finally block still closes and
            // clears the document. This happens on success too, so the next write builds a new
            // one.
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
        callback.onWriteFinished(pageRanges);

    }

}
