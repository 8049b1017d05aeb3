/*
 * Renders a stock transfer voucher as A4 PDF pages for the Android print framework, from three
 * cursors: company details, the voucher master row and its item rows. The constructor fixes the
 * page count from the item count at 52 rows per page. onLayout reports that count and opens a new
 * PrintedPdfDocument, and onWrite draws each requested page through drawPage and then writes the
 * document to the destination. drawPage resets the shared canvas and paint fields for one page and
 * calls createPageHeaders, which calls drawDataColumn, for the box, company block and column
 * rules. It then prints the slice of item rows that belongs to that page.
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

/**
 * Page drawing shares canvas, paint, baseLine and leftMargin through fields, so drawPage must set
 * canvas and paint before createPageHeaders runs.
 */
public class PrintStockTransferAdapter extends PrintDocumentAdapter {
    private final Context context;
    private final AppDataStore dbUtils;
    public PdfDocument myPdfDocument;
    private int pageHeight;
    private int pageWidth;
    /**
     * Fixed once in the constructor from the details row count; it feeds the "Page x of y" text,
     * the layout page count and the write loop.
     */
    public int totalpages = 0;

    private Paint paint;
    private Canvas canvas;
    /**
     * Read by column index: company columns 3 to 12, master columns 0, 1, 3, 5 and 6, detail
     * columns 1, 2, 4, 5 and 7. The adapter never closes them.
     */
    private final Cursor CompanyCur,MasterCur, DetailsCur;
    private final SQLiteDatabase db;
    Typeface typeface;
    /**
     * One-based number of the page being drawn, set by drawPage from the zero-based index.
     */
    int PageNo;
    int baseLine, leftMargin;
    /**
     * X positions in points across the 595-point page; the outer box runs from 40 to 565.
     */
    private final int MARGIN_LEFT = 40;
    private final int MARGIN_SL = 40;
    private final int MARGIN_ITEM_NAME = 60;
    private final int MARGIN_QTY = 395;
    private final int MARGIN_UNIT = 445;
    private final int MARGIN_DQTY = 480;
    private final int MARGIN_DUNIT = 530;
    /**
     * Y positions: the item area ends at 800 (768 + 32), the bottom of the outer box, and item
     * rows begin at baseline 178.
     */
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 768 + MARGIN_TOP_START;
    private final int MARGIN_TOP_ITEM_START = 178;
    private final int MARGIN_TOP_FOOTER_START = 715;
    /**
     * Top and bottom of the outer box, set in createPageHeaders; drawDataColumn ends its column
     * rules at rectto.
     */
    int rectfr, rectto;
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    private final int HSNSUMMARYSIZE = 0;
    /**
     * Y of the line above the column headings, where the column rules start.
     */
    private int HEADING_TOP = 0;

    public PrintStockTransferAdapter(final Context context, final Cursor companyCursor, final Cursor masterCursor, final Cursor detailsCursor) {
        this.context = context;
        this.CompanyCur = companyCursor;
        this.MasterCur = masterCursor;
        this.DetailsCur = detailsCursor;
        PageNo = 0;

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/"+"arial.ttf");

        // each item row takes 12 points of the item area on a page
        double detailsCount = (double) (detailsCursor.getCount() * 12);
        // A page fits 52 rows (baselines 178 through 790), so 60 rows give 2 pages.
        // No rows give 0 pages, and onLayout then reports failure.
        totalpages = (int) Math.ceil(detailsCount / (rowsPerPage() * 12));

    }

    /**
     * Counts baselines from 178 in steps of 12 whose row bottom (baseline + 3) stays within 800:
     * (800 - 3 - 178) / 12 = 51, plus the first row, gives 52. drawPage stops on the same test and
     * uses this count to find each page's first item, so the two must stay in step.
     */
    private int rowsPerPage() {
        return (MARGIN_TOP_ENDFIELD - 3 - MARGIN_TOP_ITEM_START) / 12 + 1;
    }

    private int computePageCount(final PrintAttributes printAttributes) {
        int itemsPerPage = printAttributes.getMediaSize().isPortrait() ? 4 : 6;
        return (int) Math.ceil(1 / itemsPerPage);
    }


    /**
     * Draws everything above the item rows. Example: without the GSTIN line the company lines end
     * at 126, the heading line falls at 136, headings print at 146 and the rule under them at 158;
     * with GSTIN all of these move down 10. Item rows still start at 178 because drawPage resets
     * baseLine after this returns.
     */
    private void createPageHeaders() {
        baseLine = MARGIN_TOP_START;
        leftMargin = 296;
        // Both cursors go to their first row on every page, so each page header repeats the same
        // voucher and company data.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        String cret;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        // Title centred at x 296, near the middle of the page.
        canvas.drawText(MasterCur.getString(5).trim(),leftMargin,baseLine, paint);


        paint.setTextSize(NORMAL_SIZE);

        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned at 563, just inside the box's right edge at 565.
        canvas.drawText("Page " + PageNo + " of " + totalpages, 570 - 7, baseLine + 10, paint);

        baseLine += 12;

        rectfr = baseLine;
        rectto = MARGIN_TOP_ENDFIELD;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // The outer box is drawn in stroke style; fill style is restored right after so later text
        // is filled.
        canvas.drawRect(MARGIN_LEFT, rectfr, 565, rectto, paint);

        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);


        paint.setTextAlign(Paint.Align.LEFT);
        // Top-right cells: a rule under the V.NO/DATE row from 264 to 565, and a divider at 418
        // between the two cells.
        canvas.drawLine(MARGIN_QTY - 131, baseLine + 14, 565, baseLine + 14, paint);

        canvas.drawLine(MARGIN_QTY + 23, baseLine, MARGIN_QTY + 23, baseLine + 14, paint);

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("V.NO", MARGIN_QTY - 127,baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0).trim(),MARGIN_QTY - 77,baseLine + 10,  paint);

        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", MARGIN_QTY + 27,baseLine + 10,  paint);
        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(MasterCur.getString(1).trim(), MARGIN_QTY + 67,baseLine + 10, paint);
        paint.setFakeBoldText(true);

        // Kept so the from/to text can sit 25 below the V.NO row whatever the number of company
        // lines.
        int headerBaseLine = baseLine;
        baseLine += 12;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = 42;
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine,  paint);

        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        baseLine += 10;
        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);

        baseLine += 10;
        // A blank pin gives an empty line, but its 10-point slot is still used.
        cret = CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "";
        canvas.drawText(cret,leftMargin, baseLine,  paint);

        baseLine += 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8),leftMargin, baseLine,  paint);

        baseLine += 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9),leftMargin, baseLine,  paint);

        baseLine += 10;
        canvas.drawText("Email :" + CompanyCur.getString(10),leftMargin, baseLine,  paint);

        baseLine = baseLine + 10;

        // GSTIN is printed only when the feature's gstTax is not 1000 and dbUtils does not report
        // an unregistered company; this decides whether the headings move down by 10.
        if (Utils.getApplicationFeatures().gstTax != 1000 && (!dbUtils.isUnregisteredCompany())) {
            canvas.drawText("GSTIN :" + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine = baseLine + 10;
        }

        // Master columns 3 and 6 form the from/to text, left-aligned at x 272 in the voucher
        // block.
        canvas.drawText(MasterCur.getString(3).trim() + " to " + MasterCur.getString(6).trim(), leftMargin + 230, headerBaseLine + 25, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        // Divider at 264 between the company block and the voucher block, from the top of the box
        // down to the heading line.
        canvas.drawLine(MARGIN_QTY - 131, MARGIN_TOP_START + 12, MARGIN_QTY - 131, baseLine, paint);
        canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, paint);



        canvas.drawText("SLN", 44,baseLine + 10, paint);
        canvas.drawText("ITEM NAME",MARGIN_ITEM_NAME + 10,baseLine + 10,   paint);
        paint.setTextAlign(Paint.Align.CENTER);
        // Headings centred over their columns: 437 between the rules at 395 and 480, and 522
        // between 480 and the box edge.
        canvas.drawText("GOOD QTY",437,baseLine + 10, paint);
        canvas.drawText("DAMAGE QTY",522,baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        HEADING_TOP = baseLine;
        // These baseLine steps have no effect on the rows, because drawPage sets baseLine to 178
        // afterwards.
        baseLine += 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        baseLine += 10;

        drawDataColumn();

    }

    /**
     * Rules at 60, 395 and 480 run from the heading line to the box bottom, splitting the serial,
     * item name, good quantity and damage quantity columns.
     */
    private void drawDataColumn() {
        int startY = HEADING_TOP;
        canvas.drawLine(MARGIN_ITEM_NAME, startY, MARGIN_ITEM_NAME, rectto, paint);
        canvas.drawLine(MARGIN_QTY, startY, MARGIN_QTY, rectto, paint);
        canvas.drawLine(MARGIN_DQTY, startY, MARGIN_DQTY, rectto, paint);
    }


    /**
     * Holds the position of the last row drawn. Each later page starts at the first row that
     * belongs on it, so pages can be drawn in any order.
     */
    private int lastPrintItemPosition = 0;

    /**
     * Draws one page from its zero-based index with a fresh Paint, so no style carries over
     * between pages. Index 0 prints from item 0 and any other index n from item n * 52. Each loop
     * stops at the first row whose bottom passes 800 or at the end of the cursor. Example: with 60
     * items, index 1 starts at item 52 and prints 8 rows at baselines 178 to 262.
     */
    private void drawPage(PdfDocument.Page page, int pageNo) {
        canvas = page.getCanvas();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) 0.5);
        paint.setTypeface(typeface);
        PageNo = pageNo + 1;

        createPageHeaders();

        leftMargin = MARGIN_LEFT;
        if (PageNo == 1) {
            baseLine = MARGIN_TOP_ITEM_START;
            if (DetailsCur.getCount() > 0) {
                for (int i = 0; i < DetailsCur.getCount(); i++) {
                    DetailsCur.moveToPosition(i);
                    String item = DetailsCur.getString(1);
                    int fieldRow = (baseLine + 3);
                    if (fieldRow > MARGIN_TOP_ENDFIELD) {
                        break;
                    }
                    lastPrintItemPosition = i;
                    paint.setTextAlign(Paint.Align.LEFT);
                    // The serial is the cursor position plus one, so numbering runs on across
                    // pages.
                    canvas.drawText(String.valueOf(i + 1), 42, baseLine,paint);
                    canvas.drawText(item, MARGIN_ITEM_NAME + 2, baseLine,  paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    // Quantities are formatted to three decimals in the default locale and
                    // right-aligned at 443, with the unit left-aligned at 447; damage quantity and
                    // unit use 528 and 532.
                    canvas.drawText(String.format("%.3f", DetailsCur.getDouble(2)), MARGIN_UNIT - 2, baseLine, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailsCur.getString(4).trim(), MARGIN_UNIT + 2, baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(String.format("%.3f", DetailsCur.getDouble(5)), MARGIN_DUNIT - 2, baseLine, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailsCur.getString(7).trim(), MARGIN_DUNIT + 2, baseLine, paint);

                    paint.setFakeBoldText(false);
                    baseLine += 12;
                }
            }
        } else {
            baseLine = MARGIN_TOP_ITEM_START;
            if (DetailsCur.getCount() > 0) {
                // start at the first item that belongs on this page
                for (int i = pageNo * rowsPerPage(); i < DetailsCur.getCount(); i++) {
                    DetailsCur.moveToPosition(i);
                    String item = DetailsCur.getString(1);
                    // Same bottom check as on the first page, so at most 52 rows fit.
                    int fieldRow = (baseLine + 3);
                    if (fieldRow > MARGIN_TOP_ENDFIELD) {
                        break;
                    }
                    lastPrintItemPosition = i;
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf(i + 1), 42, baseLine, paint);
                    canvas.drawText(item, MARGIN_ITEM_NAME + 2,baseLine,  paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(String.format("%.3f",DetailsCur.getDouble(2)),MARGIN_UNIT - 2,baseLine,  paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailsCur.getString(4).trim(), MARGIN_UNIT + 2,  baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(String.format("%.3f",DetailsCur.getDouble(5)), MARGIN_DUNIT - 2, baseLine, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailsCur.getString(7).trim(), MARGIN_DUNIT + 2, baseLine,paint);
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
     * Matches a zero-based page index against inclusive ranges; an empty array matches nothing, so
     * no page would be drawn.
     */
    private boolean pageInRange(final PageRange[] pageRanges, final int page) {
        for (int i = 0; i < pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart()) && (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    @Override
    public void onLayout(final PrintAttributes previousPrintAttributes, final PrintAttributes currentPrintAttributes, final CancellationSignal cancellationSignal,
                         final LayoutResultCallback layoutResultCallback, final Bundle bundle) {
        // A new document is made on every layout. onWrite closes it and clears the field, and a
        // later write starts a new one.
        if (myPdfDocument != null) {
            myPdfDocument.close();
        }
        myPdfDocument = new PrintedPdfDocument(context, currentPrintAttributes);

        // A4 size in points
        pageHeight = 842;
        pageWidth = 595;

        // A cancelled layout still leaves the new document in the field.
        if (cancellationSignal.isCanceled()) {
            layoutResultCallback.onLayoutCancelled();
            return;
        }

        final int pages = computePageCount(currentPrintAttributes);

        // Reports totalpages and marks the content as changed.
        if (totalpages > 0) {
            final PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("stock_transfer.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages).build();
            layoutResultCallback.onLayoutFinished(pdi, true);
        } else {
            layoutResultCallback.onLayoutFailed("Page count is zero.");
        }
    }

    @Override
    public void onWrite(final PageRange[] pageRanges, final ParcelFileDescriptor destination, final android.os.CancellationSignal cancellationSignal, final WriteResultCallback writeResultCallback) {
        // A plain PdfDocument is used only when no document is left from onLayout, for example a
        // second write after the first one closed it.
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        for (int i = 0; i < totalpages; i++) {
            if (pageInRange(pageRanges, i)) {
                // Each page is 595 by 842 points with its zero-based index as page number; pages
                // outside the ranges are skipped, not drawn blank.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page page = myPdfDocument.startPage(newPage);

                // The page has already been started, so a cancel at this point finishes it before
                // closing the whole document.
                if (cancellationSignal.isCanceled()) {
                    writeResultCallback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }

                drawPage(page, i);
                myPdfDocument.finishPage(page);
            }
        }

        try {
            // The document, holding only the requested pages, is written to the destination
            // descriptor.
            myPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            // The finally block still closes the document before this return takes effect.
            writeResultCallback.onWriteFailed(e.toString());
            return;
        } finally {
            // The document is closed both on success and on an IOException. A later onWrite
            // starts a new one.
            myPdfDocument.close();
            myPdfDocument = null;
        }

        // Reports the requested ranges back as the written ones.
        writeResultCallback.onWriteFinished(pageRanges);
    }

}
