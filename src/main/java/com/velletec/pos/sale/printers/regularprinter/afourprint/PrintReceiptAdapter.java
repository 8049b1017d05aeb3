/*
 * Renders one receipt voucher as an A4 PDF for the Android print framework. The caller supplies
 * two cursors: TitCur holds the issuing business details and HeadCur the receipt row, and both are
 * read from their first row. onLayout creates a fresh PrintedPdfDocument and reports the page
 * count. onWrite then starts each requested page and hands it to drawPage, which stores a new
 * Paint and the page canvas in fields before createPageHeaders draws the title block. The body
 * continues from the y position held in the shared titleBaseLine field, and the document is closed
 * and cleared after every write.
 */
package com.velletec.pos.sale.printers.regularprinter.afourprint;

import app.data.AppDataStore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PrintReceiptAdapter extends PrintDocumentAdapter {

    private final Context context;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    /**
     * Cursors belong to the caller: this class moves each to its first row but never closes them.
     */
    private final Cursor TitCur, HeadCur;
    public PdfDocument myPdfDocument;
    private PrintAttributes layoutAttributes;
    /**
     * Reported to the framework as the page count and bounds the page loop in onWrite; the
     * constructor sets it to 1, so only the first page is produced, which drawPage fills with the
     * receipt.
     */
    public int totalpages = 4;
    int LastItem = 0, LastLed = 0;
    float amt = 0;
    private int pageHeight;
    private int pageWidth;
    private Paint paint;
    private Canvas canvas;
    /**
     * Used in every amount format string; with 2, an amount of 1234.5 prints as 1234.50.
     */
    private int currencyNOD = 2; //No of Decimals
    /**
     * Column x positions in PDF points; the item-name and amount positions place the Particulars
     * and Amount headings and the left end of the table rules.
     */
    private final int MARGIN_ITEM_NAME = 40;
    private final int MARGIN_HSN = 150;
    private final int MARGIN_MRP = 205;
    private final int MARGIN_QTY = 260;
    private final int MARGIN_RATE = 305;
    private final int MARGIN_PER = 360;
    private final int MARGIN_DESC = 385;
    private final int MARGIN_AMOUNT = 440;

    public PrintReceiptAdapter(Context context, Cursor TitCur, Cursor HeadCur) {
        this.context = context;
        this.TitCur = TitCur;
        this.HeadCur = HeadCur;
        this.db = MRApplication.db;
        this.dbUtils = MRApplication.dbUtils;
        // Read once here, so a later change to the currency setting does not alter this adapter's
        // output.
        currencyNOD = dbUtils.getCurrencyDecimals();
        totalpages = 1;
    }

    /**
     * Picks an items-per-page figure from the media orientation, four in portrait and six in
     * landscape, and derives a count from it.
     */
    private int computePageCount(PrintAttributes printAttributes) {


        int itemsPerPage = 4; // default item count for portrait mode

        PrintAttributes.MediaSize pageSize = printAttributes.getMediaSize();
        if (!pageSize.isPortrait()) {
            // Six items per page in landscape orientation
            itemsPerPage = 6;
        }
        int count = (int) Math.ceil(1 / itemsPerPage);
        return count;
    }

    /**
     * Running layout state shared by createPageHeaders and drawPage: titleBaseLine is the y of the
     * next line in points, leftMargin the current x, and rectFrom the top of the outer border
     * stroked at the end of drawPage.
     */
    int titleBaseLine;
    int leftMargin;
    int rectFrom, rectTo;

    /**
     * Draws everything above the particulars table, using the paint and canvas that drawPage must
     * set first, and leaves titleBaseLine at 192. Trace: title at y 32, border top 44, receipt
     * number/date box from 44 to 72, company lines from 56 to 105, party block from 125 to 143,
     * table rule at 174, headings at 186.
     */
    private void createPageHeaders() {

        titleBaseLine = 32;
        leftMargin = 257;
        TitCur.moveToFirst();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        paint.setTextSize(14);
        canvas.drawText("Receipt Voucher", leftMargin, titleBaseLine, paint);
        titleBaseLine = titleBaseLine + 12;
        rectFrom = titleBaseLine; //Margin of Body Part
        rectTo = titleBaseLine + 768;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawLine(264, titleBaseLine + 28, 515, titleBaseLine + 28, paint);
        canvas.drawLine(418, titleBaseLine, 418, titleBaseLine + 28, paint);

        HeadCur.moveToFirst();
        paint.setTextSize(8);
        canvas.drawText("Receipt No.", 268, titleBaseLine + 12, paint);
        paint.setTextSize(9);
        // setFlags replaces the whole flag set, so the setFlags(0) calls below clear every flag on
        // this Paint, not only fake bold.
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        canvas.drawText(HeadCur.getString(0), 268, titleBaseLine + 24, paint);

        paint.setFlags(0);

        paint.setTextSize(8);
        canvas.drawText("Date     :", 422, titleBaseLine + 12, paint);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // HeadCur column 1 is parsed as yyyy-MM-dd and redrawn as dd/MM/yyyy. If parsing fails,
        // the raw string is printed instead, or an empty string when the column is null.
        DateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date defaultnewFormatDate = null;
        try {
            defaultnewFormatDate = fromFormat.parse(HeadCur.getString(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
        String defaultDate = defaultnewFormatDate != null ? toFormat.format(defaultnewFormatDate)
                : (HeadCur.getString(1) != null ? HeadCur.getString(1) : "");
        paint.setTextSize(9);
        canvas.drawText(defaultDate, 422, titleBaseLine + 24, paint);
        paint.setFlags(0);

        titleBaseLine = titleBaseLine + 12;

        //-------Body title Header

        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = 44;
        paint.setTextSize(10);
        paint.setFakeBoldText(true);
        canvas.drawText(TitCur.getString(3), leftMargin, titleBaseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(8);
        titleBaseLine += 9;
        canvas.drawText(TitCur.getString(4), leftMargin, titleBaseLine, paint);
        titleBaseLine += 8;
        canvas.drawText(TitCur.getString(5), leftMargin, titleBaseLine, paint);
        titleBaseLine += 8;
        canvas.drawText("Phone : " + TitCur.getString(8), leftMargin, titleBaseLine, paint);
        titleBaseLine += 8;
        canvas.drawText("Mob : " + TitCur.getString(9), leftMargin, titleBaseLine, paint);
        titleBaseLine += 8;
        // The GSTIN line is skipped when gstTax equals 1000, but the baseline still advances, so
        // the Email line keeps the same y.
        if (Utils.getApplicationFeatures().gstTax != 1000)
            canvas.drawText("GSTIN : " + TitCur.getString(12), leftMargin, titleBaseLine, paint); //GSTIN
        titleBaseLine += 8;
        canvas.drawText("Email : " + TitCur.getString(10), leftMargin, titleBaseLine, paint);

        titleBaseLine = titleBaseLine + 10;
        canvas.drawLine(MARGIN_ITEM_NAME, titleBaseLine, 264, titleBaseLine, paint);
        titleBaseLine = titleBaseLine + 10;
        paint.setTextSize(8);
        canvas.drawText("Received From ,", leftMargin, titleBaseLine, paint);
        titleBaseLine = titleBaseLine + 9;
        HeadCur.moveToFirst();
        canvas.drawText(HeadCur.getString(4), leftMargin + 10, titleBaseLine, paint);
        titleBaseLine = titleBaseLine + 9;
        // Addresses longer than 48 characters are split after 45 with a hyphen, and the rest is
        // drawn 9 points lower. For example, a 50-character address prints 45 characters plus the
        // hyphen, then the last 5. The 31-point step below leaves room for the second line.
        if (HeadCur.getString(5).length() > 48) {
            String add1 = HeadCur.getString(5).substring(0, 45) + "-";
            canvas.drawText(add1, leftMargin + 10, titleBaseLine, paint);
            add1 = HeadCur.getString(5).substring(45);
            canvas.drawText(add1, leftMargin + 10, titleBaseLine + 9, paint);
        } else
            canvas.drawText(HeadCur.getString(5), leftMargin + 10, titleBaseLine, paint);

        titleBaseLine += 31;
        // This vertical rule at x 264 separates the party block from the receipt number/date box
        // and runs from the border top at 44 down to 174.
        canvas.drawLine(264, rectFrom, 264, titleBaseLine, paint);
        canvas.drawLine(MARGIN_ITEM_NAME, titleBaseLine, 515, titleBaseLine, paint);
        leftMargin = MARGIN_ITEM_NAME;
        canvas.drawText("Particulars ", MARGIN_ITEM_NAME + 10, titleBaseLine + 12, paint);
        canvas.drawText("Amount", MARGIN_AMOUNT + 20, titleBaseLine + 12, paint);

        titleBaseLine = titleBaseLine + 18;
        canvas.drawLine(MARGIN_ITEM_NAME, titleBaseLine, 515, titleBaseLine, paint);
    }

    /**
     * Converts the zero-based index to a page number, draws the header, then fills the body only
     * for page 1. The body always starts at y 212, just below the header's last rule at 192.
     */
    private void drawPage(PdfDocument.Page page,
                          int pagenumber) {

        Canvas canvas = page.getCanvas();

        // A new Paint for each page keeps text size, alignment and style from carrying over. Both
        // the paint and the canvas are stored in fields because createPageHeaders draws through
        // them.
        paint = new Paint();
        paint.setStrokeWidth((float) 0.5);
        this.canvas = canvas;
        pagenumber++;

        createPageHeaders();
        leftMargin = 40;
        if (pagenumber == 1) {
            titleBaseLine = 186;
            titleBaseLine = titleBaseLine + 26;

            // amt keeps the column 2 amount for the words line; the figure itself is formatted
            // again from the cursor each time it is drawn.
            amt = HeadCur.getFloat(2);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(HeadCur.getString(12), 42, titleBaseLine, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", HeadCur.getFloat(2)), 513, titleBaseLine, paint);

            // Column 12 is trimmed and compared case-sensitively with "cash". Both branches end at
            // y 296. Cash adds 84 to 212. The other branch adds 52, then four steps of 8 for the
            // Through line, the bank heading, the NEFT row and spacing.
            if (HeadCur.getString(12).trim().equals("cash")) {
                titleBaseLine = titleBaseLine + 84;
            } else {
                titleBaseLine = titleBaseLine + 52;
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setFakeBoldText(true);
                canvas.drawText("Through : ", 42, titleBaseLine, paint);
                paint.setFakeBoldText(false);
                titleBaseLine = titleBaseLine + 8;
                canvas.drawText(HeadCur.getString(16), 60, titleBaseLine, paint);
                titleBaseLine = titleBaseLine + 8;
                paint.setFakeBoldText(true);
                canvas.drawText("Bank Transaction Details : ", 42, titleBaseLine, paint);
                paint.setFakeBoldText(false);
                titleBaseLine = titleBaseLine + 8;
                canvas.drawText("NEFT", 60, titleBaseLine, paint);
                canvas.drawText(HeadCur.getString(14), 120, titleBaseLine, paint);
                canvas.drawText(HeadCur.getString(15), 190, titleBaseLine, paint);
                titleBaseLine = titleBaseLine + 8;
            }
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setFakeBoldText(true);
            canvas.drawText("Amount (in words) : ", 42, titleBaseLine, paint);
            titleBaseLine = titleBaseLine + 8;
            // The currency name is joined directly to the words, with no separator added here.
            String temp = dbUtils.getMainCurrency() + EnglishNumberToWords.convert(amt);
            canvas.drawText(temp, 60, titleBaseLine, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", HeadCur.getFloat(2)), 513, titleBaseLine + 2, paint);

            paint.setFakeBoldText(false);

            titleBaseLine = titleBaseLine + 8;
            paint.setTextAlign(Paint.Align.LEFT);
            // With the baseline at 312, a short rule at 296 spans the amount column above the
            // total. The vertical at x 440 runs up to the table header at 174, and a full-width
            // line closes the table.
            canvas.drawLine(440, titleBaseLine - 16, 515, titleBaseLine - 16, paint);
            canvas.drawLine(440, 174, 440, titleBaseLine, paint);
            canvas.drawLine(40, titleBaseLine, 515, titleBaseLine, paint);


            // Both balances are looked up by HeadCur column 3 and the row's _id with type RECEIPT.
            // The block is drawn 10 and 20 points below the table only when at least one balance
            // is non-zero.
            if (dbUtils.isA4ShortOutstanding()) {
                double prevbalance = dbUtils.getOutstandingBeforeBill(HeadCur.getInt(3), "RECEIPT", HeadCur.getInt(HeadCur.getColumnIndexOrThrow("_id")));
                double balance = dbUtils.getOutstandingThroughBill(HeadCur.getInt(3), "RECEIPT", HeadCur.getInt(HeadCur.getColumnIndexOrThrow("_id")));

                if (prevbalance != 0 || balance != 0) {
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTextSize(8);
                    canvas.drawText("Prev.Balance : ", MARGIN_ITEM_NAME + 10, titleBaseLine + 10, paint);
                    canvas.drawText("Balance      : ", MARGIN_ITEM_NAME + 10, titleBaseLine + 20, paint);

                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setFakeBoldText(true);
                    // The sign chooses the label. A negative value prints its absolute value with
                    // the creditor string, so -150.5 at two decimals shows as 150.50 followed by
                    // that label. A positive value gets the debitor string, and zero gets no
                    // label.
                    if (prevbalance < 0)
                        canvas.drawText(String.format("%." + currencyNOD + "f", (prevbalance * -1)) + " " + context.getResources().getString(R.string.nature_creditor), 200, titleBaseLine + 10, paint);
                    else if (prevbalance > 0)
                        canvas.drawText(String.format("%." + currencyNOD + "f", prevbalance) + " " + context.getResources().getString(R.string.nature_debitor), 200, titleBaseLine + 10, paint);
                    else
                        canvas.drawText(String.format("%." + currencyNOD + "f", prevbalance), 200, titleBaseLine + 10, paint);

                    if (balance < 0)
                        canvas.drawText(String.format("%." + currencyNOD + "f", (balance * -1)) + " " + context.getResources().getString(R.string.nature_creditor), 200, titleBaseLine + 20, paint);
                    else if (balance > 0)
                        canvas.drawText(String.format("%." + currencyNOD + "f", balance) + " " + context.getResources().getString(R.string.nature_debitor), 200, titleBaseLine + 20, paint);
                    else
                        canvas.drawText(String.format("%." + currencyNOD + "f", balance), 200, titleBaseLine + 20, paint);
                    paint.setFakeBoldText(false);
                }
            }
            paint.setTextAlign(Paint.Align.RIGHT);

            paint.setTextSize(8);

            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            // These signature lines share y with the balance lines, but they are right-aligned at
            // x 510 while the balances end at x 200.
            canvas.drawText(" for " + TitCur.getString(3), 510, titleBaseLine + 10, paint);
            paint.setFlags(0);

            canvas.drawText("Authorised Signatory", 510, titleBaseLine + 40, paint);

            // The baseline ends at 364, the bottom of the outer border that starts at rectFrom 44;
            // the footer text sits 10 points lower.
            titleBaseLine = titleBaseLine + 52;
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("This is a Computer Generated Invoice", 296, titleBaseLine + 10, paint);

            // Stroke style is set only after all text is drawn, so the border rectangle is
            // outlined rather than filled.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(40, rectFrom, 515, titleBaseLine, paint);
        }
        if (pagenumber % 2 == 0) {
            paint.setColor(Color.RED);

        } else {
            paint.setColor(Color.GREEN);
        }
        page.getInfo();
    }

    /**
     * Indices are zero-based, as in the onWrite loop, and both range ends are inclusive.
     * PageRange.ALL_PAGES spans 0 to Integer.MAX_VALUE, so it matches every page; an empty array
     * matches none.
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
    public void onLayout(PrintAttributes oldAttr,
                         PrintAttributes newAttr,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {
        // A new document is built on every layout, replacing any earlier one. onWrite closes it and
        // sets it to null, and a later write builds a fresh one from the same attributes.
        if (myPdfDocument != null)
            myPdfDocument.close();
        // Kept so onWrite can rebuild the document when a write follows an earlier one that
        // already closed it.
        layoutAttributes = newAttr;
        myPdfDocument = new PrintedPdfDocument(context, newAttr);

        // A4 in PDF points (1/72 inch), used for every page whatever media size was chosen.
        pageHeight = 842;
        pageWidth = 595;
        if (cancellationSignal.isCanceled()) {
            myPdfDocument.close();
            myPdfDocument = null;
            callback.onLayoutCancelled();
            return;
        }
        computePageCount(newAttr);

        if (totalpages > 0) {
            PrintDocumentInfo.Builder builder = new PrintDocumentInfo
                    .Builder("print_sales.pdf")
                    .setContentType(
                            PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages);

            PrintDocumentInfo info = builder.build();
            // Passing true tells the framework that the content changed, so it goes on to call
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

        // Each write leaves the document null, so a repeat write without a new layout needs a
        // fresh one here.
        if (myPdfDocument == null)
            myPdfDocument = new PrintedPdfDocument(context, layoutAttributes);

        // Only pages whose zero-based index falls in a requested range are started and drawn.
        for (int i = 0; i < totalpages; i++) {
            if (pageInRange(pageRanges, i)) {
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth,
                        pageHeight, i).create();

                PdfDocument.Page page =
                        myPdfDocument.startPage(newPage);

                // The cancellation check comes after startPage, so the open page is finished
                // before the document is closed and cleared.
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

        // The finally block closes and clears the document whether writing succeeds or fails. On
        // IOException the failure is reported and onWriteFinished is skipped.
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
        // Reports the requested ranges back as the pages written.
        callback.onWriteFinished(pageRanges);
    }
}
