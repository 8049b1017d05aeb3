/*
 * Builds a multi-page ledger statement as a PDF for the Android print framework, measured in
 * points on a fixed 595 by 842 page. The constructor takes the company, master and detail cursors
 * plus balances and totals computed elsewhere, and derives the page count from the detail row
 * count. The framework calls onLayout, which reports that count, and then onWrite, which starts
 * each requested page and passes it to drawPage. drawPage sets up the shared canvas and paint,
 * then draws the header, the detail rows, the grid lines and, on the last page, the footer. The
 * helpers read and advance the shared fields baseLine, leftMargin and HEADING_TOP, so they only
 * work when called from drawPage after the canvas and paint are set.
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
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PrintLedgerStatementAdapter extends PrintDocumentAdapter {
    public PdfDocument myPdfDocument;
    public int totalpages = 0;
    /**
     * Running vertical text position in points; each helper advances it as it draws, and drawPage
     * resets it to 178 before the rows.
     */
    int baseLine;
    int leftMargin;
    /**
     * One-based page number printed as "Page x of y"; drawPage sets it before the headers are
     * drawn.
     */
    int PageNo;

    /**
     * Top and bottom of the outer border rectangle; createPageHeaders sets them to 44 and 800.
     */
    int rectfr;
    int rectto;
    Typeface typeface;
    private Paint paint;
    private Canvas canvas;
    private int pageHeight;
    private int pageWidth;

    /**
     * Column x positions for the grid lines. Values are right-aligned just left of the next line:
     * DR at 342+71=413 against the CR line at 415, CR at 486 against 488, and the balance at 563
     * against the border at 565.
     */
    private final int MARGIN_LEFT = 40;
    private final int MARGIN_SL = 40;
    private final int MARGIN_VCHTYPE = 113;
    private final int MARGIN_VCHNO = 186;
    private final int MARGIN_DR = 342;
    private final int MARGIN_CR = 415;
    private final int MARGIN_RB = 488;
    private final int MARGIN_TOP_START = 32;
    /**
     * Bottom rule of the data grid and the row limit. The footer rows at 770–790 sit between this
     * rule and the border bottom at 800.
     */
    private final int MARGIN_TOP_ENDFIELD = 760;
    private final int MARGIN_TOP_ITEM_START = 178;
    private final int MARGIN_TOP_FOOTER_START = 715;
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    private final int HSNSUMMARYSIZE = 0;


    private final Context context;
    private final Cursor CompanyCur;
    private final Cursor MasterCur;
    private final Cursor DetailCur;
    private final double openingBalance;
    private final double currentTotal;
    private final double closingBalance;
    private final double crTotal;
    private final double drTotal;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    private final ApplicationPermissions permissions;
    /**
     * Y of the rule above the column headings; drawDataColumn starts its vertical lines here.
     */
    private int HEADING_TOP = 0;
    /**
     * Index of the last detail row drawn on the current page; drawPage compares it with the row
     * count to decide whether to draw the footer.
     */
    private int lastPrintItemPosition = 0;
    /**
     * Number of decimals placed into every amount format, for example 2 builds "%.2f".
     */
    private int currencyNOD = 2;


    /**
     * Holds the three cursors for the whole print job. This class only moves their positions and
     * never closes them.
     */
    public PrintLedgerStatementAdapter(Context ctx, Cursor _CompanyCur, Cursor _MasterCur, Cursor _DetailCur, double _openingbalance, double _currentTotal,
                                       double _closingBalance,
                                       double _crTotal, double _drTotal) {
        this.context = ctx;
        this.CompanyCur = _CompanyCur;
        this.MasterCur = _MasterCur;
        this.DetailCur = _DetailCur;
        this.openingBalance = _openingbalance;
        this.currentTotal = _currentTotal;
        this.closingBalance = _closingBalance;
        this.crTotal = _crTotal;
        this.drTotal = _drTotal;
        this.PageNo = 0;

        // Currency decimals and features are read once here, so every page formats amounts the
        // same way.
        db = MRApplication.db;
        this.dbUtils = MRApplication.dbUtils;
        this.currencyNOD = dbUtils.getCurrencyDecimals();
        this.permissions = Utils.getApplicationFeatures();
        // Loaded once and set on the fresh Paint that drawPage creates for each page.
        typeface = Typeface.createFromAsset(ctx.getAssets(),
                "fonts/arial.ttf");

        // A page holds 58 rows of 10 units (baselines 178 through 748). For example, 100 rows
        // give 100/58, which rounds up to 2 pages. No rows give 0 pages, and onLayout then fails.
        int m = DetailCur.getCount();
        totalpages = (int) Math.ceil((double) m / 58);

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
     * Draws the title, page number, border, account name, period, company block, balance summary
     * and column headings. It moves the company and master cursors to their first row and reads
     * columns by index. It leaves baseLine below the heading rule and sets HEADING_TOP.
     */
    private void createPageHeaders() {
        baseLine = MARGIN_TOP_START;
        leftMargin = 296;
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("Ledger Statement", leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned at x=563, just inside the border edge at 565.
        canvas.drawText("Page " + PageNo + " of " + totalpages, 563, baseLine + 10, paint);
        baseLine += 12;// new page heading

        // The title takes baseLine from 32 to 44, so the border runs from y 44 to 800.
        rectfr = baseLine ; // company sub
        rectto = baseLine + 756; // account data end

        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(40, rectfr, 565, rectto, paint);
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.LEFT);
        // The rule at y 58 from x 264 to 565 and the vertical line at x 418 split the top-right
        // cell: account name on the left, period on the right.
        canvas.drawLine(264, baseLine + 14, 565, baseLine + 14, paint);
        canvas.drawLine(418, baseLine, 418, baseLine + 14, paint);
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText(MasterCur.getString(0), 268, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 422, baseLine + 10, paint);
        Date dfrom = null, dto = null;
        // Master columns 1 and 2 are read as yyyy-MM-dd and printed as dd/MM/yyyy; a parse failure
        // is only logged here.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            dfrom = df.parse(MasterCur.getString(1).trim());
            dto = df.parse(MasterCur.getString(2).trim());
        } catch (Exception _ex) {
            _ex.printStackTrace();
        }
        SimpleDateFormat sfd = new SimpleDateFormat("dd/MM/yyyy");
        String fd = sfd.format(dfrom);
        String td = sfd.format(dto);
        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(fd + " to " + td, 462, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        // balances are placed relative to the line above the company block
        int balanceLine = baseLine;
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
        canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine,
                paint);
        baseLine += 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine += 10;
        // The tax line is drawn only when gstTax is not 1000 and the company is registered. gstTax
        // 1 prints "GSTIN :" and any other value prints "TRN :". The line adds 10 points, which
        // moves the heading rule from 136 to 146.
        if(Utils.getApplicationFeatures().gstTax != 1000) {
            if (!dbUtils.isUnregisteredCompany()) {
                String titleG = (permissions.gstTax == 1) ? "GSTIN :" : "TRN :";
                canvas.drawText(titleG + CompanyCur.getString(12), leftMargin, baseLine, paint);
                baseLine += 10;
            }
        }
        balanceLine += 30;
        canvas.drawText("Opening Balance : " + String.format("%." + currencyNOD + "f", openingBalance), 268, balanceLine, paint);
        canvas.drawText("Current Total  : " + String.format("%." + currencyNOD + "f", currentTotal), 268, balanceLine + 10, paint);
        balanceLine += 20;
        canvas.drawText("Closing Balance: " + String.format("%." + currencyNOD + "f", closingBalance), 268, balanceLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        // Vertical divider at x 264 from the title line down to the heading rule, separating the
        // company block from the account cell.
        canvas.drawLine(MARGIN_LEFT + 224, MARGIN_TOP_START + 12, MARGIN_LEFT + 224, baseLine, paint);
        canvas.drawLine(MARGIN_LEFT, baseLine , MARGIN_LEFT + 525, baseLine, paint);
        // Draw Item Header
        canvas.drawText("DATE", MARGIN_LEFT + 10, baseLine + 10, paint);
        canvas.drawText("VOUCHER TYPE", MARGIN_VCHTYPE + 10, baseLine + 10, paint);
        canvas.drawText("VOUCHER NO", MARGIN_VCHNO + 10, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("DR", MARGIN_DR + 71, baseLine + 10, paint);
        canvas.drawText("CR", MARGIN_CR + 71, baseLine + 10, paint);
        canvas.drawText("Cl.Balance", MARGIN_RB + 75, baseLine + 10, paint);
        // Worked example with the tax line drawn: the rule is at 146, baseLine becomes 168 and
        // then 178, which matches MARGIN_TOP_ITEM_START. Without the tax line the header ends at
        // 168, leaving a 10-point gap above the first row.
        HEADING_TOP = baseLine;
        baseLine += 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_LEFT + 525, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 10;


    }

    /**
     * Draws the footer at fixed y 770, 780 and 790, below the grid rule at 760 and inside the
     * border at 800. Opening and closing balances go in the DR column when negative and in the CR
     * column otherwise; for example, -250 is right-aligned at 411 and 250 at 484. The debit and
     * credit totals always sit in their own columns.
     */
    private void createpageFooter() {
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT;
        baseLine = 770;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setFakeBoldText(false);
        canvas.drawText("Opening Balance", 123, baseLine, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        int leftPos = openingBalance < 0 ? MARGIN_DR + 69 : MARGIN_CR + 69;
        paint.setFakeBoldText(true);
        canvas.drawText(String.format("%." + currencyNOD + "f", openingBalance), leftPos, baseLine, paint);
        baseLine += 10;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setFakeBoldText(false);
        canvas.drawText("Current Total", 123, baseLine, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setFakeBoldText(true);
        canvas.drawText(String.format("%." + currencyNOD + "f", drTotal), MARGIN_DR + 69, baseLine, paint);
        canvas.drawText(String.format("%." + currencyNOD + "f", crTotal), MARGIN_CR + 69, baseLine, paint);
        baseLine += 10;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setFakeBoldText(false);
        canvas.drawText("Closing Balance", 123, baseLine, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        leftPos = closingBalance < 0 ? MARGIN_DR + 69 : MARGIN_CR + 69;
        paint.setFakeBoldText(true);
        canvas.drawText(String.format("%." + currencyNOD + "f", closingBalance), leftPos, baseLine, paint);

    }

    /**
     * Draws the five column lines from HEADING_TOP to 760 and the bottom rule. It runs after the
     * rows, so the grid spans the full height even on a partly filled page.
     */
    private void drawDataColumn() {
        canvas.drawLine(MARGIN_VCHTYPE, HEADING_TOP, MARGIN_VCHTYPE, 760, paint);
        canvas.drawLine(MARGIN_VCHNO, HEADING_TOP, MARGIN_VCHNO, 760, paint);
        canvas.drawLine(MARGIN_DR, HEADING_TOP, MARGIN_DR, 760, paint);
        canvas.drawLine(MARGIN_CR, HEADING_TOP, MARGIN_CR, 760, paint);
        canvas.drawLine(MARGIN_RB, HEADING_TOP, MARGIN_RB, 760, paint);
        canvas.drawLine(MARGIN_LEFT, MARGIN_TOP_ENDFIELD, MARGIN_LEFT + 525, MARGIN_TOP_ENDFIELD, paint);
    }

    /**
     * pageNumber arrives as the zero-based index from onWrite and is raised to one-based here. A
     * new Paint is made for each page, so bold and alignment settings from an earlier page do not
     * carry over. Any exception while drawing is swallowed, and onWrite still finishes the page
     * with whatever was drawn.
     */
    private void drawPage(PdfDocument.Page page, int pageNumber) {
        try {
            canvas = page.getCanvas();

            paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0.5f);
            paint.setTypeface(typeface);

            pageNumber += 1;
            PageNo = pageNumber;
            createPageHeaders();
            leftMargin = MARGIN_LEFT;

            // Page 1 starts at row 0. Every other page starts at (pageNumber-1)*58, for example
            // row 116 on page 3. Both branches draw the same row layout.
            if (pageNumber == 1) {
                baseLine = MARGIN_TOP_ITEM_START;
                if (DetailCur.getCount() > 0) {
                    for (int i = 0; i < DetailCur.getCount(); i++) {
                        DetailCur.moveToPosition(i);

                        // Rows print while baseLine ≤ 750, which gives 58 rows per page: 178, 188
                        // … 748. The constructor counts pages with the same 58 rows, so the page
                        // count and the rows drawn agree.
                        if (baseLine + 10 > MARGIN_TOP_ENDFIELD) {
                            break;
                        } else {
                            lastPrintItemPosition = i;
                            paint.setTextAlign(Paint.Align.LEFT);
                            // Detail column 4 is cut at its first space, and only the text before
                            // it is printed.
                            canvas.drawText(DetailCur.getString(4).split(" ")[0], MARGIN_LEFT + 10, baseLine, paint);
                            canvas.drawText(DetailCur.getString(5), MARGIN_VCHTYPE + 10, baseLine, paint);
                            canvas.drawText(DetailCur.getString(6), MARGIN_VCHNO + 10, baseLine, paint);
                            paint.setTextAlign(Paint.Align.RIGHT);
                            // Detail columns 7, 8 and 13 are printed under the DR, CR and
                            // Cl.Balance headings.
                            canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(7)), MARGIN_DR + 71, baseLine, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(8)), MARGIN_CR + 71, baseLine, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(13)), MARGIN_RB + 75, baseLine, paint);
                            paint.setFakeBoldText(false);
                            baseLine += 10;
                        }
                    }
                    drawDataColumn();
                    // The footer goes only on the page whose last drawn row is the final detail
                    // row. With 100 rows, page 1 ends at index 57 and page 2 at 99, so only page 2
                    // gets the footer.
                    if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                        createpageFooter();
                    }

                }
            } else {
                baseLine = MARGIN_TOP_ITEM_START;
                if (DetailCur.getCount() > 0) {
                    // Starts at the first row of this page, 58 rows per page, so a page can be
                    // drawn on its own.
                    for (int i = (pageNumber - 1) * 58; i < DetailCur.getCount(); i++) {
                        DetailCur.moveToPosition(i);

                        if (baseLine + 10 > MARGIN_TOP_ENDFIELD) {
                            break;
                        } else {
                            lastPrintItemPosition = i;
                            paint.setTextAlign(Paint.Align.LEFT);
                            canvas.drawText(DetailCur.getString(4).split(" ")[0], MARGIN_LEFT + 10, baseLine, paint);
                            canvas.drawText(DetailCur.getString(5), MARGIN_VCHTYPE + 10, baseLine, paint);
                            canvas.drawText(DetailCur.getString(6), MARGIN_VCHNO + 10, baseLine, paint);
                            paint.setTextAlign(Paint.Align.RIGHT);
                            canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(7)), MARGIN_DR + 71, baseLine, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(8)), MARGIN_CR + 71, baseLine, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(13)), MARGIN_RB + 75, baseLine, paint);
                            paint.setFakeBoldText(false);
                            baseLine += 10;
                        }
                    }
                    drawDataColumn();
                    if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                        createpageFooter();
                    }

                }
            }

        } catch (Exception ex) {
            ex.toString();
        }
        if (pageNumber % 2 == 0)
            paint.setColor(Color.BLACK);
        else
            paint.setColor(Color.BLACK);

        PdfDocument.PageInfo info = page.getInfo();

    }

    /**
     * Start and end are inclusive and compared with the same zero-based index that onWrite uses.
     * For example, range 0–1 matches pages 0 and 1; PageRange.ALL_PAGES matches every index.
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
     * Replaces any earlier document with one built from the new attributes, but the page size used
     * for drawing stays fixed at A4 in points. The page count comes from the constructor, not from
     * the attributes.
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {

        // Create a new PdfDocument with the requested page attributes
        if (myPdfDocument != null) {
            myPdfDocument.close();
        }
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);
        // onWrite builds each PageInfo from these sizes, so onLayout must run before onWrite.
        pageHeight = 842;
        pageWidth = 595;
        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }


        // Compute the expected number of printed pages
        computePageCount(newAttributes);

        // Passing true tells the framework that the layout changed, so it requests new page
        // content.
        if (totalpages > 0) {
            // Return print information to print framework
            PrintDocumentInfo info = new PrintDocumentInfo
                    .Builder("physical_stock.pdf")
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
     * For each index from 0 to totalpages-1 that lies in a requested range, onWrite starts a page
     * sized by onLayout, draws it and finishes it. Cancellation is checked after each page starts,
     * and the open page is finished before the document closes. After the loop, the whole document
     * is written to the destination descriptor.
     */
    @Override
    public void onWrite(final PageRange[] pageRanges,
                        final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {

        // Iterate over each page of the document,
        // check if it's in the output range.
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        for (int i = 0; i < totalpages; i++) {
            // Check to see if this page is in the output range.
            if (pageInRange(pageRanges, i)) {
                // The page number given to the PDF page is the zero-based index i, the same value
                // passed to drawPage.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();

                // Create a page with the specified page attributes.
                PdfDocument.Page page = myPdfDocument.startPage(newPage);

                // Check for cancellation.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
                    // The document is closed and cleared here and after writing, and a later
                    // onWrite starts a new one.
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }

                // Draw page content for printing.
                drawPage(page, i);

                // Rendering is complete, so page can be finalized.
                myPdfDocument.finishPage(page);

            }
        }

        // Write PDF document to file.
        try {
            // The finally block closes and clears the document whether the write succeeds or
            // fails, and onWriteFinished is reached only after a successful write.
            myPdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            myPdfDocument.close();
            myPdfDocument = null;
        }
        // Reports the requested ranges back as the pages written.
        callback.onWriteFinished(pageRanges);
    }
}
