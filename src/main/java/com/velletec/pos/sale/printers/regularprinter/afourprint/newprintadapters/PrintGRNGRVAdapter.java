/*
 * Prints a voucher titled GRN/GRV through the Android print framework, drawing each A4 page by
 * hand onto a PDF canvas from three cursors passed in by the caller: company details, one voucher
 * master row and the item detail rows. The constructor fixes the page count from the number of
 * detail rows. onLayout reports that count with a fixed 595 by 842 point page, and onWrite walks
 * page indices in order, drawing only those inside the requested ranges. Each page goes through
 * drawPage, which builds the shared canvas and paint; then createPageHeaders draws the box, header
 * and column headings, and drawPage lays out up to 52 item rows.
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
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Cursor positions change while drawing: the header moves CompanyCur and MasterCur to their first
 * row, and the item loops move DetailsCur to each row they draw.
 */
public class PrintGRNGRVAdapter extends PrintDocumentAdapter {


    /**
     * Page size in PostScript points, set to A4 in onLayout and read by onWrite to build each
     * PageInfo.
     */
    private int pageHeight;
    private int pageWidth;

    /**
     * Handle to pdf document
     */
    public PdfDocument myPdfDocument;
    /**
     * Computed once in the constructor as ceil(rows / 52); onLayout reports it and onWrite loops
     * over it. With 53 rows, 53 * 12 = 636, and 636 / 624 rounds up to 2 pages.
     */
    public int totalpages = 0;
    private final Context context;
    private final Cursor CompanyCur;
    private final Cursor MasterCur;
    private final Cursor DetailsCur;

    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;

    Typeface typeface;

    private final int MARGIN_LEFT = 40;

    private final int MARGIN_SL = 40;
    private final int MARGIN_ITEM_NAME = 60;
    /**
     * The quantity is right-aligned at 528 (480 + 48) and the unit starts at 532, both right of
     * the divider drawn at x = 480.
     */
    private final int MARGIN_QTY = 480;
    private final int MARGIN_UNIT = 530;
    private final int MARGIN_TOP_START = 32;
    /**
     * The bottom limit for item rows; it equals the bottom of the page box drawn in
     * createPageHeaders (44 + 756).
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
     * One-based number of the page being drawn, set by drawPage and shown in the header as Page N
     * of totalpages.
     */
    int PageNo = 0;
    private int HEADING_TOP = 0;
    /**
     * Running y position of the next text line; rectfr and rectto hold the top and bottom of the
     * page box.
     */
    int baseLine ;
    int rectfr ;
    int rectto ;
    int leftMargin ;
    /**
     * Replaced on each drawPage call, so createPageHeaders and drawDataColumn work only when
     * called from inside drawPage.
     */
    private Canvas canvas;
    private Paint paint;
    private int lastPrintItemPosition = 0;

    public PrintGRNGRVAdapter(Context context, Cursor CompanyCur, Cursor MasterCur, Cursor DetailsCur) {
        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailsCur = DetailsCur;
        PageNo = 0;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");

        // 12 points per item row, 624 points (52 rows) of item area per page
        totalpages = (int) Math.ceil((DetailsCur.getCount() * 12) / 624.0);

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

    // Create Page Header
    private void createPageHeaders() {
        // The title is centered at x = 296, close to the middle of the 595-point page, on the
        // first baseline at 32.
        baseLine = 32;
        leftMargin = 296;
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("GRN/GRV", leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned at 563, so the page counter ends just inside the box's right edge at 565.
        canvas.drawText("Page " + PageNo + " of " + totalpages, 563, baseLine + 10, paint);
        baseLine = baseLine + 12;
        rectfr = baseLine;
        // The box runs 756 points down from 44, so its bottom is y = 800, the same limit the item
        // loops stop at.
        rectto = baseLine + 756;

        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(40, rectfr, 565, rectto, paint);

        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.LEFT);

        // A 14-point strip on the right side holds the voucher number and the date, split by a
        // divider at x = 418.
        canvas.drawLine(264, baseLine + 14, 565, baseLine + 14, paint);
        canvas.drawLine(418, baseLine, 418, baseLine + 14, paint);

        paint.setTextSize(NORMAL_SIZE);

        canvas.drawText("V.NO", 268, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0).trim(), 318, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 422, baseLine + 10, paint);
        paint.setTextSize(TOTAL_SIZE);
        // The printed date is today's date at drawing time in day-month-year form, not a value
        // read from the cursors.
        String currentDate = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        canvas.drawText(currentDate, 462, baseLine + 10, paint);

        paint.setFakeBoldText(true);

        // top of the company / supplier block
        int detailsTop = baseLine;
        // detailsTop (44) anchors the supplier block, which is drawn in a second column beside the
        // company lines that follow.
        baseLine = baseLine + 12;


        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = 42;

        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
        //For Company Details
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);

        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);

        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);

        // Pin number
        baseLine = baseLine + 10;
        // When column 7 is blank an empty string is drawn, but baseLine still advances, so the
        // later lines keep their places.
        canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint);


        baseLine = baseLine + 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;

        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);

        baseLine = baseLine + 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;

        // The company tax number line appears only when gstTax is not 1000 and the company is not
        // unregistered. Traced from 32, baseLine reaches 136 without this line and 146 with it,
        // which moves the heading row down by 10.
        if (Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText("GSTIN :" + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine = baseLine + 10;
        }


        // for Supplier
        float supplierLeft = 278;
        // Supplier lines start at y = 69 (44 + 25) and x = 278, and they advance on their own
        // counter, apart from baseLine.
        int supplierLine = detailsTop + 25;
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText(MasterCur.getString(4), supplierLeft, supplierLine, paint);

        supplierLine = supplierLine + 10;
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        // An address longer than 48 characters goes through Utils.getsplitByNumber with 45, and
        // each returned piece is drawn on its own line; a shorter address takes one line.
        if (MasterCur.getString(5).length() > 48) {
            String Address[] = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (int i = 0; i < Address.length; i++) {
                canvas.drawText(Address[i], supplierLeft, supplierLine, paint);
                supplierLine = supplierLine + 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), supplierLeft, supplierLine, paint);
            supplierLine = supplierLine + 10;
        }
        if (MasterCur.getString(10).trim().length() > 0) {
            // The label depends on gstTax: 1 gives GSTIN and any other value gives TRN.
            String gstin = Utils.getApplicationFeatures().gstTax == 1
                    ? "GSTIN :"
                    : "TRN :";
            canvas.drawText(gstin + MasterCur.getString(10), supplierLeft, supplierLine, paint);
            supplierLine = supplierLine + 10;
        }
        if (MasterCur.getString(11).trim().length() > 0) {

            canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode(MasterCur.getString(11).trim()), supplierLeft, supplierLine, paint);

        }
        paint.setTextAlign(Paint.Align.LEFT);
        // Vertical divider between the company and supplier columns, from the top strip at y = 44
        // down to where the company block ended.
        canvas.drawLine(264, 44, 264, baseLine, paint);
        canvas.drawLine(40, baseLine, 565, baseLine, paint);
        canvas.drawText("", 44, baseLine + 10, paint);
        canvas.drawText("ITEM NAME", 70, baseLine + 10, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("QUANTITY", 522, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        // Marks the top of the column heading row; drawDataColumn starts its vertical divider
        // here.
        HEADING_TOP = baseLine;

        // The heading row is 22 points tall; with baseLine at 136, its bottom rule lands at 158,
        // above the first item row at 178.
        baseLine = baseLine + 22;
        canvas.drawLine(40, baseLine, 565, baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);


        baseLine = baseLine + 10;
        drawDataColumn();
    }

    /**
     * Draws the divider at x = 480 between the item name and quantity columns, from the heading
     * row down to the box bottom. It relies on createPageHeaders having set HEADING_TOP and rectto
     * first.
     */
    private void drawDataColumn() {
        // Vertical line
        //from qty
        canvas.drawLine(480, HEADING_TOP, 480, rectto, paint);

        canvas.drawLine(480, HEADING_TOP, 480, rectto, paint);
    }

    /**
     * Draws one page. pagenumber is zero-based. Pages after the first start at item
     * pagenumber * 52, since each page holds 52 rows.
     */
    private void drawPage(PdfDocument.Page page, int pagenumber) {
        // A fresh paint per page, with black 0.5-point strokes and the Arial typeface loaded in
        // the constructor.
        canvas = page.getCanvas();


        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);

        // pagenumber is the zero-based index from onWrite; the header shows it one-based.
        PageNo = pagenumber + 1;

        createPageHeaders();

        leftMargin = MARGIN_LEFT;

        if (PageNo == 1) {

            // Items always restart at 178, whatever height the header ended at, because baseLine
            // is reset here.
            baseLine = MARGIN_TOP_ITEM_START;// 178

            if (DetailsCur.getCount() > 0) {
                String StockName = "";

                for (int i = 0; i < DetailsCur.getCount(); i++) {
                    DetailsCur.moveToPosition(i);
                    StockName = "";
                    StockName = DetailsCur.getString(1);
                    // A row fits while baseLine + 3 stays within 800. Starting at 178 in 12-point
                    // steps, rows from 178 through 790 pass, 52 in all, and the next row at 802
                    // ends the loop.
                    if ((baseLine + 3) > MARGIN_TOP_ENDFIELD) {
                        break;
                    }
                    lastPrintItemPosition = i;
                    paint.setTextAlign(Paint.Align.LEFT);
                    // The item name is drawn on baseLine, while its quantity and unit go 10 points
                    // lower, at baseLine + 10.
                    canvas.drawText(StockName, leftMargin + 22, baseLine, paint);


                    paint.setTextAlign(Paint.Align.RIGHT);
                    // Shown with three decimals; String.format uses the default locale, so the
                    // decimal separator follows it.
                    canvas.drawText(String.format("%.3f", DetailsCur.getDouble(2)), MARGIN_QTY + 48, baseLine + 10, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailsCur.getString(4).trim(), MARGIN_UNIT + 2, baseLine + 10, paint);

                    paint.setFakeBoldText(false);
                    baseLine = baseLine + 12;
                }
            }

        } else {
            baseLine = MARGIN_TOP_ITEM_START;// 178

            if (DetailsCur.getCount() > 0) {
                String StockName = "";

                // Apart from this start index the loop matches the first-page loop, stopping at
                // the same 800-point limit or at the last row.
                for (int i = pagenumber * 52; i < DetailsCur.getCount(); i++) {
                    DetailsCur.moveToPosition(i);
                    StockName = "";
                    StockName = DetailsCur.getString(1);
                    if ((baseLine + 3) > MARGIN_TOP_ENDFIELD) {
                        break;
                    }
                    lastPrintItemPosition = i;
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(StockName, leftMargin + 22, baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(String.format("%.3f", DetailsCur.getDouble(2)), MARGIN_QTY + 48, baseLine + 10, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailsCur.getString(4).trim(), MARGIN_UNIT + 2, baseLine + 10, paint);

                    paint.setFakeBoldText(false);
                    baseLine = baseLine + 12;
                }
            }
        }

        if (PageNo % 2 == 0)
        {
            paint.setColor(Color.BLACK);
        } else
        {
            paint.setColor(Color.BLACK);
        }


        page.getInfo();

    }


    /**
     * Page indices are zero-based and both ends of each range are inclusive; an empty array
     * selects no page.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page) {
        for (int i = 0; i < pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart()) &&
                    (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metadata) {
        // Each layout pass drops the previous document and starts a PrintedPdfDocument built from
        // the new attributes.
        if (myPdfDocument != null) {
            myPdfDocument.close();
        }
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);

        // Fixed A4 size in points, used for every page whatever media newAttributes selects.
        pageHeight = 842;  // = 11.7f * 72;
        pageWidth = 595;   // = 8.3f * 72;
        if (cancellationSignal.isCanceled()) {
            myPdfDocument.close();
            myPdfDocument = null;
            callback.onLayoutCancelled();
            return;
        }

        computePageCount(newAttributes);

        // The reported count is totalpages from the constructor; with no detail rows it is 0 and
        // the layout fails.
        if (totalpages > 0) {
            PrintDocumentInfo.Builder builder = new PrintDocumentInfo
                    .Builder("stock_transfer.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages);

            PrintDocumentInfo info = builder.build();
            // Passing true tells the framework the content changed, so it requests a fresh
            // onWrite.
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
        // Pages are visited in index order. Each page finds its first item from its own page
        // number.
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        for (int i = 0; i < totalpages; i++) {
            if (pageInRange(pageRanges, i)) {
                // The page index i is both the PDF page number and the index passed to drawPage,
                // so a page printed alone still shows its own items and its own Page N of
                // totalpages.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth,
                        pageHeight, i).create();

                PdfDocument.Page page =
                        myPdfDocument.startPage(newPage);

                // On cancel the page is finished and the document closed and nulled. Another
                // onWrite then starts a new one.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }
                drawPage(page, i);
                myPdfDocument.finishPage(page);
            }
        }

        // The finally block closes and clears the document on both success and failure, so the
        // next onWrite begins with a plain PdfDocument.
        try {
            myPdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            myPdfDocument.close();
            myPdfDocument = null;
        }
        // The requested ranges are reported back as the pages written.
        callback.onWriteFinished(pageRanges);
    }

}
