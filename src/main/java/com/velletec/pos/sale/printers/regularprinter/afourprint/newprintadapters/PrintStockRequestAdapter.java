/*
 * Renders a stock request as an A4 PDF for Android printing, with one header block and up to 52
 * detail rows per page. onLayout makes a new PDF document and reports totalpages, which the
 * constructor works out from the detail row count. onWrite then starts a page for each requested
 * index and calls drawPage on it. drawPage resets the shared canvas, paint and PageNo, and calls
 * createPageHeaders, which draws the company and master data and then the column lines. It then
 * draws this page's detail rows. The header and rows share the baseLine, rectto and HEADING_TOP
 * fields, so each page must be drawn in that order.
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

public class PrintStockRequestAdapter extends PrintDocumentAdapter {
    /**
     * rectfr and rectto are the top and bottom y of the page border. baseLine is the y of the next
     * text line, and leftMargin is the current text x; the drawing methods move both as they go.
     */
    int rectfr, rectto, baseLine, leftMargin;
    private final Context context;
    private final Cursor MasterCur;
    private final Cursor CompanyCur;
    private final Cursor DetailsCur;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    private Paint paint;
    private Canvas canvas;
    /**
     * Made in onLayout and consumed by onWrite, which closes it and sets it to null once the pages
     * are written or cancelled.
     */
    public PdfDocument myPdfDocument;
    private int pageHeight;
    private int pageWidth;
    public int totalpages = 0;
    /**
     * One-based number of the page being drawn. drawPage sets it before the header prints "Page n
     * of totalpages".
     */
    int PageNo;
    /**
     * X positions and y limits are in PDF points on the fixed 595 by 842 page set in onLayout.
     */
    private final int MARGIN_LEFT = 40;
    private final int MARGIN_SL = 40;
    private final int MARGIN_ITEM_NAME = 60;
    private final int MARGIN_QTY = 480;
    private final int MARGIN_UNIT = 530;
    private final int MARGIN_TOP_START = 32;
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
     * y of the column heading row, set by createPageHeaders and used by drawDataColumn as the top
     * of the vertical column lines.
     */
    private int HEADING_TOP = 0;
    Typeface typeface;
    /**
     * Index of the last detail row drawn on the most recent page.
     */
    private int lastPrintItemPosition = 0;

    /**
     * The cursors are only read and moved here, never closed. The database handles come from the
     * static fields of MRApplication rather than from arguments.
     */
    public PrintStockRequestAdapter(Context context, Cursor CompanyCur, Cursor MasterCur, Cursor DetailsCur) {
        super();
        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailsCur = DetailsCur;
        PageNo = 0;
        this.db = MRApplication.db;
        this.dbUtils = MRApplication.dbUtils;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        // Counts pages from the 52 rows that fit between the item start (178) and the end field
        // (800). For example, 60 rows give 60 / 52 = 1.15, so 2 pages. A page
        // with 0 rows makes onLayout fail.
        totalpages = (int) Math.ceil((double) DetailsCur.getCount() / 52);
    }

    private int computePageCount(PrintAttributes printAttributes) {
        int itemsPerPage = 4;
        PrintAttributes.MediaSize pageSize = printAttributes.getMediaSize();
        if (!pageSize.isPortrait()) {
            itemsPerPage = 6;
        }
        int printItemsCount = 1;
        int pageCount = (int) Math.ceil(printItemsCount / itemsPerPage);
        return pageCount;
    }

    /**
     * Draws the fixed part of each page and leaves the row area empty; drawPage then resets
     * baseLine to 178 for the rows.
     */
    private void createPageHeaders() {
        baseLine = MARGIN_TOP_START;
        leftMargin = 296;
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("STOCK REQUEST" , leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Page " + PageNo + " of " + totalpages, 563, baseLine + 10, paint);
        // rectto = 32 + 768 = 800, the same as MARGIN_TOP_ENDFIELD, so the border and column lines
        // end where rows stop being drawn.
        rectto = baseLine + 768;
        baseLine = baseLine + 12;
        rectfr = baseLine;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, 565, rectto, paint);
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        // Boxes the V.NO and DATE row: a rule from x 264 to the right border at 14 below the row,
        // and a divider at x 418 between the two fields.
        canvas.drawLine(MARGIN_LEFT + 224, baseLine + 14, 565, baseLine + 14, paint);
        canvas.drawLine(MARGIN_LEFT + 224 + 154, baseLine, MARGIN_LEFT + 224 + 154, baseLine + 14, paint);
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("V.NO", MARGIN_LEFT + 228, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        // Master column 0 is shown as the voucher number and column 1 as the date; both are
        // trimmed, so a null value there would throw.
        canvas.drawText(MasterCur.getString(0).trim(), MARGIN_LEFT + 278, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", MARGIN_LEFT + 224 + 158, baseLine + 10, paint);

        paint.setTextSize(9);
        canvas.drawText(MasterCur.getString(1).trim(), MARGIN_LEFT + 422, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        // the godown line is placed relative to this row, independent of the company block height
        int godownTop = baseLine;
        baseLine += 12;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT + 2;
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
        // An empty pin still takes its 10 point line, so later lines keep the same positions.
        canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine += 10;
        // GSTIN adds one more 10 point line only when the gstTax feature is not 1000 and the
        // company is registered, which moves the heading row down by 10.
        if (Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText("GSTIN :" + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine += 10;
        }
        // Drawn at 44 + 25 = 69, in the right half under the V.NO row, whatever the company block
        // height.
        canvas.drawText("GODOWN : "+MasterCur.getString(3).trim(), MARGIN_LEFT + 232, godownTop + 25, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        // Vertical divider at x 264 between the company block and the voucher fields, running from
        // the border top (44) down to the end of the company block.
        canvas.drawLine(MARGIN_LEFT + 224, MARGIN_TOP_START + 12, MARGIN_LEFT + 224, baseLine, paint);
        canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, paint);
        canvas.drawText("SLN", MARGIN_SL + 4, baseLine + 10, paint);
        canvas.drawText("ITEM NAME", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("QUANTITY", MARGIN_QTY + 42, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        // Without GSTIN this is 136: the heading rule sits there, the lower rule at 158, and rows
        // start at 178. With GSTIN it is 146 and 168, so rows still start at 178.
        HEADING_TOP = baseLine;
        baseLine += 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 10;
        drawDataColumn();
    }

    /**
     * Vertical lines at x 60 and x 480 run from the heading row to the border bottom and split the
     * serial, item name and quantity columns.
     */
    private void drawDataColumn()
    {
        int ypos = HEADING_TOP;
        canvas.drawLine(MARGIN_ITEM_NAME, ypos, MARGIN_ITEM_NAME, rectto, paint);
        canvas.drawLine(MARGIN_QTY, ypos, MARGIN_QTY, rectto, paint);
        canvas.drawLine(MARGIN_QTY, ypos, MARGIN_QTY, rectto, paint);
    }

    /**
     * A fresh Paint with a 0.5 stroke is built for each page, so no text size, alignment or bold
     * state carries over from the last page.
     */
    private void drawPage(PdfDocument.Page page, int pageIndex) {
        canvas = page.getCanvas();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);
        PageNo = pageIndex + 1;
        createPageHeaders();
        leftMargin = MARGIN_LEFT;
        String content;
        if (PageNo == 1) {
            baseLine = MARGIN_TOP_ITEM_START;
            if (DetailsCur.getCount() > 0) {
                for (int i = 0; i < DetailsCur.getCount(); i++) {
                    DetailsCur.moveToPosition(i);
                    // Rows go at 178, 190 and so on while baseLine + 3 <= 800. The last one is at
                    // 178 + 51 * 12 = 790, and the next (802) stops the loop, so at most 52 rows
                    // fit.
                    if (baseLine + 3 > MARGIN_TOP_ENDFIELD) {
                        break;
                    } else {
                        lastPrintItemPosition = i;
                    }
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, baseLine, paint);
                    content = DetailsCur.getString(1);
                    canvas.drawText(content, MARGIN_ITEM_NAME + 2, baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    // Quantity is shown with three decimals in the default locale and
                    // right-aligned at x 528. Column 4 follows, left-aligned at x 532.
                    canvas.drawText(String.format("%.3f", DetailsCur.getDouble(2)), MARGIN_QTY + 48, baseLine, paint);

                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailsCur.getString(4).trim(), MARGIN_QTY + 52, baseLine, paint);
                    paint.setFakeBoldText(false);
                    baseLine += 12;
                }
            }
        } else {
            baseLine = MARGIN_TOP_ITEM_START;
            if (DetailsCur.getCount() > 0) {
                // Starts from the first row of this page, 52 rows per page, so pages can be drawn
                // in any order or skipped. Page 1 starts at row 0.
                for (int i = pageIndex * 52; i < DetailsCur.getCount(); i++) {
                    DetailsCur.moveToPosition(i);

                    if (baseLine + 3 > MARGIN_TOP_ENDFIELD) {
                        break;
                    } else {
                        lastPrintItemPosition = i;
                    }
                    paint.setTextAlign(Paint.Align.LEFT);
                    // Serial numbers continue across pages from the row index, so the first row of
                    // page 2 shows 53.
                    canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, baseLine, paint);
                    content = DetailsCur.getString(1);
                    canvas.drawText(content, MARGIN_ITEM_NAME + 2, baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(String.format("%.3f", DetailsCur.getDouble(2)), MARGIN_QTY + 48, baseLine, paint);

                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailsCur.getString(4).trim(), MARGIN_QTY + 52, baseLine, paint);
                    paint.setFakeBoldText(false);
                    baseLine += 12;
                }
            }
        }
        if (PageNo % 2 == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }
        PdfDocument.PageInfo pageInfo = page.getInfo();
    }

    /**
     * PageRange bounds are zero-based and inclusive; the page counts when any range contains it,
     * so PageRange.ALL_PAGES (0 to Integer.MAX_VALUE) matches every page.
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
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle extras) {

        // A new document is created on every layout pass. onWrite closes it and sets it to null,
        // and a later write starts a new one.
        if (myPdfDocument != null) {
            myPdfDocument.close();
        }
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);

        // The page is always 595 by 842 points (A4 at 72 points per inch), whatever media the
        // print attributes ask for.
        pageHeight =
                842;
        pageWidth =
                595;

        // The document is already replaced before this check, so a cancelled layout still leaves a
        // new open document for a later write.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        int pages = computePageCount(newAttributes);

        // The count reported to the framework is the constructor's totalpages; with no detail rows
        // it is 0 and the layout fails. Passing true marks the content as changed, so the
        // framework asks for a new write.
        if (totalpages > 0) {
            PrintDocumentInfo.Builder builder = new PrintDocumentInfo
                    .Builder("stock_request.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages);

            PrintDocumentInfo info = builder.build();
            callback.onLayoutFinished(info, true);
        } else
            callback.onLayoutFailed("Page count is zero.");

    }

    @Override
    public void onWrite(PageRange[] pageRanges,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        // After an earlier write, the document is null; a plain PdfDocument is then used, since
        // the page sizes below are set explicitly.
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        // Walks every page index from 0 and only starts, draws and finishes pages the print job
        // asked for; the PDF page number is that same zero-based index.
        for (int i = 0; i < totalpages; i++) {
            if (pageInRange(pageRanges, i)) {
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page pdfPage = myPdfDocument.startPage(pageInfo);
                // Checked after startPage, so a cancelled write finishes the open page and closes
                // the document before returning.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(pdfPage);
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }

                drawPage(pdfPage, i);
                myPdfDocument.finishPage(pdfPage);
            }
        }

        try {
            // The document is closed and cleared in the finally block whether writing succeeds or
            // fails, so the next write starts a new document. The requested ranges are then
            // reported back as written.
            myPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            myPdfDocument.close();
            myPdfDocument = null;
        }

        callback.onWriteFinished(pageRanges);
    }
}
