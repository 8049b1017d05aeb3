/*
 * Draws a daily activity summary as a PDF for Android's print framework. onLayout tells the
 * framework the page count held in totalpages. onWrite then starts each requested page and hands
 * it to drawPage. drawPage draws the header through createPageHeaders, then the totals from the
 * summary data object, in sections picked by the application permission flags. These methods share
 * mutable drawing state: the current canvas and paint, and the vertical cursor baseLine that each
 * row moves down. The company and master cursors are read at their first row and must still be
 * open when onWrite runs.
 */
package com.velletec.pos.sale.printers.regularprinter.afourprint;

import app.data.AppDataStore;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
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
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All coordinates are fixed positions on a 595 by 842 point page, which is A4 at 72 points per
 * inch. x grows to the right and y grows downward, and the outer frame spans x 40 to 565.
 */
public class PrintDailyActiveSummaryReportAdapter extends PrintDocumentAdapter {
    private final Cursor CompanyCur;
    private Cursor MasterCur;
    /**
     * Created in onLayout, or in onWrite if it is null. It is closed and set to null after every
     * write or cancellation, so each write starts from a fresh document.
     */
    public PdfDocument myPdfDocument;
    public int totalpages = 0;
    /**
     * baseLine is the y position of the next text row, shared by createPageHeaders and drawPage.
     * leftMargin is reused as a running x position, and rectfr and rectto hold the top and bottom
     * of the outer frame. PageNo is the one-based number of the page being drawn.
     */
    int baseLine, leftMargin, rectfr,rectto, PageNo;
    Typeface typeface;
    private final Context context;
    private Canvas canvas;
    private final AppDataStore dbUtils;
    private final SQLiteDatabase db;
    private ApplicationPermissions permissions;
    private DailyAcitveTransactionSummaryData data;

    private Paint paint;
    private int pageHeight;
    private int pageWidth;

    private final int MARGIN_LEFT = 40;
    private final int MARGIN_SL = 40;
    private final int MARGIN_ITEM_NAME = 60;
    private final int MARGIN_AMOUNT = 490;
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

    private int HEADING_TOP = 0;
    private int lastPrintItemPosition = 0;

    /**
     * Number of decimal places for amounts. The default of 2 is replaced in the constructor by the
     * store's currency setting and spliced into "%.Nf" format strings.
     */
    private int currencyNOD = 2;


    public PrintDailyActiveSummaryReportAdapter(Context context, Cursor CompanyCur, Cursor MasterCur, DailyAcitveTransactionSummaryData dailyAcitveTransactionSummaryData) {
        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.data = dailyAcitveTransactionSummaryData;
        PageNo = 0;
        this.db = MRApplication.db;
        this.dbUtils = MRApplication.dbUtils;
        currencyNOD = dbUtils.getCurrencyDecimals();
        this.permissions = Utils.getApplicationFeatures();

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");


        float items = 200;
        // 200 / 622 is about 0.32, which Math.ceil rounds up to 1. So totalpages starts at 1
        // whatever rows the cursors hold.
        this.totalpages = (int) Math.ceil((double) items / (double) 622);

    }

    /**
     * Picks an items-per-page figure from the media orientation. The division is on int values, so
     * Math.ceil receives a quotient that is already truncated. onLayout calls this but reports
     * totalpages rather than its result.
     */
    private int computePageCount(PrintAttributes printAttributes) {
        int items = 1;
        int numItemsPerPage;

        PrintAttributes.MediaSize pageSize = printAttributes.getMediaSize();
        if (!pageSize.isPortrait()) {
            // Six items per page in landscape orientation
            numItemsPerPage = 6;
        } else {
            // Four items per page in portrait orientation
            numItemsPerPage = 4;
        }

        // Determine number of print items
        int printItemCount = (int) Math.ceil(items / numItemsPerPage);

        return printItemCount;
    }

    /**
     * drawPage must set canvas and paint before calling this. Both cursors are moved to row 0, so
     * every value printed comes from their first row. The method returns with baseLine just below
     * the rule under the column headings.
     */
    private void createPageHeaders() {
        baseLine = MARGIN_TOP_START;
        this.leftMargin = MARGIN_LEFT + 256;

        CompanyCur.moveToFirst();
        MasterCur.moveToPosition(0);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        // Centered at x 296, which is close to the middle of the 595-point page width.
        canvas.drawText("Daily Active Summary Report", leftMargin , baseLine, paint);

        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // For example "Page 1 of 1", right-aligned at x 563, two points inside the frame's right
        // edge.
        canvas.drawText("Page " + PageNo + " of " + totalpages, 563, baseLine + 10, paint);

        baseLine += 12;
        rectfr = baseLine;
        // With baseLine at 44 the frame runs from y 44 to 800, the same value as
        // MARGIN_TOP_ENDFIELD.
        rectto = 756 + rectfr;


        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, 565, rectto, paint);

        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);

        // Godown and date boxes on the right side of the header
        paint.setTextAlign(Paint.Align.LEFT);
        // The right-hand info box: a rule at y 58 from x 264 to the frame edge, and a divider at x
        // 418 that separates the godown cell from the date cell.
        canvas.drawLine(264, baseLine + 14, 565, baseLine + 14, paint);
        canvas.drawLine(418, baseLine, 418, baseLine + 14, paint);
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("Godown", 268, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 318, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 422, baseLine + 10, paint);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            // Master column 1 is read as yyyy-MM-dd and printed as dd/MM/yyyy. A null value makes
            // trim throw inside the try, so null and unparseable text both leave the date blank.
            date = format.parse(MasterCur.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();
            date = null;
        }
        String formattedDate = date != null ? new SimpleDateFormat("dd/MM/yyyy").format(date) : "";
        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(formattedDate, 462, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        // Keeps the box top (44) so the User row lands at y 69 inside the right box, however many
        // company rows are printed.
        int infoTop = baseLine;
        baseLine += 12;

        // Company details on the left side of the header
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT + 2;
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        // Company columns 3 to 10 print one row per 10 points. The name sits at y 56 and the email
        // row at y 126, after which baseLine is 136.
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
        String pin = "";
        // The "Pin :" label is added only when column 7 is not blank. An empty string is still
        // drawn, so the rows below keep their spacing.
        if (CompanyCur.getString(7).trim().length() > 0) {
            pin = "Pin :" + CompanyCur.getString(7).trim();
        }
        canvas.drawText(pin, leftMargin, baseLine, paint);

        baseLine += 10;
        String phone = "Phone :" + CompanyCur.getString(8);
        canvas.drawText(phone, leftMargin, baseLine, paint);

        baseLine += 10;
        String mobile = "Mob :" + CompanyCur.getString(9);
        canvas.drawText(mobile, leftMargin, baseLine, paint);

        baseLine += 10;
        String email = "Email :" + CompanyCur.getString(10);
        canvas.drawText(email, leftMargin, baseLine, paint);

        baseLine += 10;
        // The tax number row appears only when gstTax is not 1000 and the company is not
        // unregistered. gstTax 1 gives the "GSTIN :" label and any other value gives "TRN :". The
        // extra 10 points make the company block end at 146 instead of 136.
        if(Utils.getApplicationFeatures().gstTax != 1000) {
            if(!dbUtils.isUnregisteredCompany()) {
                String regime = Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :";
                String gstno;
                gstno = regime + CompanyCur.getString(12);
                canvas.drawText(gstno, leftMargin, baseLine, paint);
                baseLine += 10;
            }
        }

        int userBaseLine = infoTop + 25;
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("User", 268, userBaseLine, paint);
        canvas.drawText(MasterCur.getString(2).trim(), 318, userBaseLine, paint);

        paint.setFakeBoldText(false);
        paint.setTextAlign(Paint.Align.LEFT);
        // The divider runs from the frame top (44, written out rather than taken from rectfr) down
        // to the end of the company block. The full-width rule then forms the top of the column
        // heading row.
        canvas.drawLine(264, 44, 264, baseLine, paint);
        canvas.drawLine(40, baseLine, 565,baseLine, paint);
        canvas.drawText("", 44, baseLine + 10, paint);
        canvas.drawText("PARTICULARS", 70, baseLine + 10, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", 563, baseLine + 10, paint);

        // Stores the y of the rule that starts the column heading row.
        HEADING_TOP = baseLine;

        // The heading row is 22 points high. For example, a block ending at 136 puts the lower
        // rule at 158 and leaves baseLine at 168.
        baseLine += 22;
        canvas.drawLine(40, baseLine, 565,baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);

        baseLine += 10;
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page, int page_number) {
        canvas = page.getCanvas();

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);

        // The framework's page index is zero-based, so index 0 is printed as page 1.
        this.PageNo = page_number + 1;
        createPageHeaders();

        leftMargin = MARGIN_LEFT;

        // The summary is printed on the first page only
        if (PageNo == 1) {
        int offset = 10;

        // Starts at a fixed y of 188 instead of continuing from the header cursor. The header
        // leaves baseLine at 168 or 178, so the body always starts below it.
        baseLine = MARGIN_TOP_ITEM_START + offset;

        // A section is drawn only when its permission flag equals 1. Labels start at x 100 (60 +
        // 40), and amounts are right-aligned at x 563 under the AMOUNT heading.
        if(permissions.sales == 1) {

            baseLine += offset;
            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("SALES",MARGIN_ITEM_NAME, baseLine , paint);
            baseLine += offset;
            paint.setFakeBoldText(false);
            canvas.drawText("Credit Sales AMT",MARGIN_ITEM_NAME + 40, baseLine , paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            // With currencyNOD 2 the pattern is "%.2f", so 1234.5 prints as "1234.50".
            // String.format without a locale argument uses the default locale's decimal separator.
            canvas.drawText(String.format("%." + currencyNOD + "f", data.salesCreditTotAMT), MARGIN_AMOUNT + 73, baseLine ,paint);
            baseLine += offset;
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("Cash Sales AMT",MARGIN_ITEM_NAME + 40, baseLine , paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", data.salesCashTotAMT), MARGIN_AMOUNT + 73, baseLine ,paint);
            paint.setTextAlign(Paint.Align.LEFT);
            baseLine += offset;
            canvas.drawText("UPI Sales AMT",MARGIN_ITEM_NAME + 40, baseLine , paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", data.salesUPITotAMT), MARGIN_AMOUNT + 73, baseLine ,paint);
            paint.setTextAlign(Paint.Align.LEFT);
            baseLine += offset;
            canvas.drawText("Card Sales AMT",MARGIN_ITEM_NAME + 40, baseLine , paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", data.salesCardTotAMT), MARGIN_AMOUNT + 73, baseLine ,paint);
            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.LEFT);
            baseLine += offset;
            canvas.drawText("Total Sales AMT",MARGIN_ITEM_NAME + 40, baseLine , paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", data.salesTotAMT), MARGIN_AMOUNT + 73, baseLine ,paint);
            paint.setFakeBoldText(false);


        }
        if(permissions.salesOrder == 1) {

            // Each later section draws a divider 10 points below the previous row, then moves down
            // 20 to its heading. This places the divider midway between the two rows.
            canvas.drawLine(MARGIN_LEFT, baseLine + 10, 565,
                    baseLine + 10, paint);

            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.LEFT);
            baseLine += offset + 10;
            canvas.drawText("ORDER",MARGIN_ITEM_NAME, baseLine , paint);
            paint.setFakeBoldText(false);

            baseLine += offset;
            canvas.drawText("Sales Order AMT",MARGIN_ITEM_NAME + 40, baseLine , paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", data.orderTotAMT), MARGIN_AMOUNT + 73, baseLine ,paint);

        }

        if(permissions.receipt == 1) {

            canvas.drawLine(MARGIN_LEFT, baseLine + 10, 565,
                    baseLine + 10, paint);

            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.LEFT);
            baseLine += offset + 10;
            canvas.drawText("RECEIPT",MARGIN_ITEM_NAME, baseLine , paint);
            paint.setFakeBoldText(false);

            baseLine += offset;
            canvas.drawText("Cash Receipt AMT",MARGIN_ITEM_NAME + 40, baseLine , paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", data.CashTotAMT), MARGIN_AMOUNT + 73, baseLine ,paint);

            paint.setTextAlign(Paint.Align.LEFT);
            baseLine += offset;
            canvas.drawText("Cheque Receipt AMT",MARGIN_ITEM_NAME + 40, baseLine , paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", data.ChequeTotAMT), MARGIN_AMOUNT + 73, baseLine ,paint);

            paint.setTextAlign(Paint.Align.LEFT);
            baseLine += offset;
            canvas.drawText("UPI Receipt AMT",MARGIN_ITEM_NAME + 40, baseLine , paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", data.UPITotAMT), MARGIN_AMOUNT + 73, baseLine ,paint);

            // The discount row appears only when the store setting is on, and it pushes the total
            // row down 10 points.
            if(dbUtils.isAddDiscInReceipt()){

                paint.setTextAlign(Paint.Align.LEFT);
                baseLine += offset;
                canvas.drawText("Total Disc AMT",MARGIN_ITEM_NAME + 40, baseLine , paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.format("%." + currencyNOD + "f", data.receiptTotDiscAMT), MARGIN_AMOUNT + 73, baseLine ,paint);
            }

            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.LEFT);
            baseLine += offset;
            canvas.drawText("Total Receipt AMT",MARGIN_ITEM_NAME + 40, baseLine , paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", data.receiptTotAMT), MARGIN_AMOUNT + 73, baseLine ,paint);
            paint.setFakeBoldText(false);

        }

        if(permissions.payment == 1) {

            canvas.drawLine(MARGIN_LEFT, baseLine + 10, 565,
                    baseLine + 10, paint);

            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.LEFT);
            baseLine += offset + 10;
            canvas.drawText("PAYMENT",MARGIN_ITEM_NAME, baseLine , paint);
            paint.setFakeBoldText(false);

            baseLine += offset;
            canvas.drawText("Cash Payment AMT",MARGIN_ITEM_NAME + 40, baseLine , paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", data.payCashTotAMT), MARGIN_AMOUNT + 73, baseLine ,paint);

            paint.setTextAlign(Paint.Align.LEFT);
            baseLine += offset;
            canvas.drawText("Cheque Payment AMT",MARGIN_ITEM_NAME + 40, baseLine , paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", data.payChequeTotAMT), MARGIN_AMOUNT + 73, baseLine ,paint);


            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.LEFT);
            baseLine += offset;
            canvas.drawText("Total Payment AMT",MARGIN_ITEM_NAME + 40, baseLine , paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", data.payTotAMT), MARGIN_AMOUNT + 73, baseLine ,paint);
            paint.setFakeBoldText(false);

        }


        // The expenses section has no permission check, so it prints every time page 1 is drawn.
        canvas.drawLine(MARGIN_LEFT, baseLine + 10, 565,
                baseLine + 10, paint);

        baseLine += offset + 10;
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("EXPENSES",MARGIN_ITEM_NAME, baseLine , paint);
        baseLine += offset;
        paint.setFakeBoldText(false);
        canvas.drawText("Total Exp.AMT",MARGIN_ITEM_NAME + 40, baseLine , paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(String.format("%." + currencyNOD + "f", data.pettyExpToT), MARGIN_AMOUNT + 73, baseLine ,paint);

        if(permissions.salesReturn == 1) {

            canvas.drawLine(MARGIN_LEFT, baseLine + 10, 565,
                    baseLine + 10, paint);

            baseLine += offset + 10;
            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("SALES RETURN",MARGIN_ITEM_NAME, baseLine , paint);
            baseLine += offset;
            paint.setFakeBoldText(false);
            canvas.drawText("Sales Return AMT",MARGIN_ITEM_NAME + 40, baseLine , paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", data.srTotAMT), MARGIN_AMOUNT + 73, baseLine ,paint);

        }

        // Closes off the last printed section with a full-width rule.
        canvas.drawLine(MARGIN_LEFT, baseLine + 10, 565,
                baseLine + 10, paint);
        }

        if (PageNo % 2 == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }

        page.getInfo();

    }

    /**
     * Bounds are inclusive and zero-based, like the framework's page indexes, so
     * PageRange.ALL_PAGES (0 to Integer.MAX_VALUE) matches every page. An empty array matches
     * nothing, and then no page is drawn.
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
    public void onLayout(PrintAttributes oldPrintAttributes,
                         PrintAttributes newPrintAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {

        // Create a new PdfDocument with the requested page attributes
        if (myPdfDocument != null)
            myPdfDocument.close();
        // Any earlier document is closed before it is replaced. Pages are later created at a fixed
        // 595 by 842 points in onWrite, whatever media size these attributes request.
        myPdfDocument = new PrintedPdfDocument(context, newPrintAttributes);

        pageHeight = 842;
        pageWidth = 595;

        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // The returned value is not stored. The count handed to the framework below is totalpages.
        computePageCount(newPrintAttributes);

        // Passing true to onLayoutFinished tells the framework the layout changed, so it asks for
        // a new onWrite.
        if (totalpages > 0) {
            // Return print information to print framework
            PrintDocumentInfo info = new PrintDocumentInfo
                    .Builder("daily_activity_report.pdf")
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

    @Override
    public void onWrite(final PageRange[] pageRanges,
                        final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {



        // Iterate over each page of the document,
        // check if it's in the output range.
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        // Page indexes run from 0 to totalpages - 1. Pages outside the requested ranges are
        // skipped, but drawn pages keep their own index as the PDF page number.
        for (int i = 0; i < totalpages; i++) {
            // Check to see if this page is in the output range.
            if (pageInRange(pageRanges, i)) {
                PdfDocument.PageInfo newPage = new PdfDocument.
                        PageInfo.Builder(pageWidth, pageHeight, i).
                        create();

                PdfDocument.Page page =
                        myPdfDocument.startPage(newPage);

                // Check for cancellation.
                if (cancellationSignal.isCanceled()) {
                    // Cancellation is checked after the page has started, so that page is finished
                    // before the document is closed and set to null.
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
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
            // Writes every finished page through a stream on the destination's file descriptor.
            myPdfDocument.writeTo(
                    new FileOutputStream(
                            destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // The document is closed whether or not writing succeeded, and a later onWrite starts
            // a new one.
            myPdfDocument.close();
            myPdfDocument = null;
        }

            // Reports the requested ranges as the pages written.
            callback.onWriteFinished(pageRanges);

    }
    /**
     * Draws onto the canvas and paint left by the last drawPage call, so it needs at least one
     * page drawn first. It writes at (42, 810), just below the frame's bottom edge at 800.
     */
    public void setPageNumber(int pageno){
        canvas.drawText("Page " + pageno, 42,810, paint);
    }
}
