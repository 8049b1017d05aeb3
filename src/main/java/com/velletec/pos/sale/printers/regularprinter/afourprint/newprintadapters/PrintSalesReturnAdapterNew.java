/*
 * Lays out a sales-return invoice as 595 by 842 point PDF pages for the Android print framework,
 * using seven database cursors: company, master, detail rows, ledger rows, footer, HSN summary and
 * subtotal. The constructor estimates the page count from wrapped item names, ledger rows and the
 * HSN block, and onLayout reports that estimate. onWrite then calls drawPage once for each page
 * index, in ascending order. drawPage draws the header, then continues item rows from where the
 * previous page stopped, and on a page with room after the last row it draws the subtotal, ledger
 * rows, grand total, HSN area and footer. The canvas, paint, baseLine and leftMargin fields carry
 * the drawing position between the helper methods, so those methods depend on the order in which
 * drawPage calls them.
 */
package com.velletec.pos.sale.printers.regularprinter.afourprint.newprintadapters;

import app.data.AppDataStore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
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
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.zxing.BarcodeFormat;

/**
 * Every cursor is read by column index, so each query must return its columns in the positions
 * used here. Drawing moves the cursors with moveToPosition or moveToFirst and leaves them wherever
 * the last read put them.
 */
public class PrintSalesReturnAdapterNew extends PrintDocumentAdapter {
    /**
     * Set once by the constructor. onLayout reports it as the page count, onWrite uses it as its
     * loop bound, and each header prints it as "of N".
     */
    public int totalpages = 0;
    /**
     * One-based number of the page being drawn, set by drawPage from the zero-based page index.
     * Page 1 takes its own branch, which starts at row 0.
     */
    int PageNo; // track with page is printing
    /**
     * Spliced into "%.Nf" format strings, so a value of 2 prints 12.5 as "12.50".
     */
    private int currencyNOD = 2; // currency number of Decimals from settings database
    //#################################################################
    //######## Start Puting Margin (left, right, top, bottom) #########
    //#################################################################
    private final int MARGIN_LEFT = 40; // Body Left Margin
    /**
     * Column x positions in points. Headings start at these positions, and values are
     * right-aligned a point or two left of the next column. drawDataColumn draws the vertical
     * rules at every position from MARGIN_ITEM_NAME onward.
     */
    private final int MARGIN_SL = 40; // SL
    private final int MARGIN_ITEM_NAME = 60; // ITEM NAME
    private final int MARGIN_HSN = 260; // Hsn CODE


    /**
     * With freeQty set to 1, the return quantity is right-aligned at MARGIN_UNIT - 39 and the
     * replace quantity at MARGIN_UNIT - 1. Their subheadings start at 300 and 338.
     */
    private final int MARGIN_QTY = 300; // Return Qty
    private final int MARGIN_BILLQTY = 338; // Replace Qty

    private final int MARGIN_UNIT = 376; // Unit
    private final int MARGIN_MRP = 404; // MRP /RATE
    private final int MARGIN_RATE = 449; // RATE /AMOUNT
    private final int MARGIN_DESC = 494; // DISC%
    private final int MARGIN_AMOUNT = 512; // AMOUNT

    /**
     * Vertical positions in points, measured from the page top. Item rows must end by
     * MARGIN_TOP_FOOTER_START, and the outer border box ends at MARGIN_TOP_ENDFIELD.
     */
    private final int MARGIN_TOP_START = 32; // Top Start Posiotion
    private final int MARGIN_TOP_ENDFIELD = 800; // TOTAL PAGE ENDS
    private final int MARGIN_TOP_ITEM_START = 180; // ITEMS START (Varying bcoz of address fields)
    private final int MARGIN_TOP_FOOTER_START = 715; // ITEMS END & FOOTER START
    /**
     * These two are not final, because the constructor shifts them. When gstTax is 1000 they move
     * down 74, to 757 and 767. Otherwise they move up by the HSN block height: with 3 HSN rows the
     * block is 74 + 36 = 110, which gives 573 and 583.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_FOOTER_START - 32; // SUBTOTAL LINE
    private int MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_FOOTER_START - 22; // SUBTOTAL FIELD

    private final String qrNarration = "";
    /**
     * Text sizes in points, applied with paint.setTextSize.
     */
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    /**
     * Stay zero until onLayout sets them to 595 and 842. Every right-edge position is computed
     * from pageWidth, so pageWidth - 30 is 565.
     */
    private int pageWidth;
    private int pageHeight;
    private final Context context;
    private final Cursor CompanyCur, MasterCur, DetailCur, LedgerCur, FootCur, HSNSummaryCur, DataSubTotalCur;
    private final ApplicationPermissions permissions;
    private final Typeface typeface;
    /**
     * rectfr and rectto are the top and bottom of the outer border box. createPageHeaders sets
     * them to 44 and 800, and createpageFooter reuses them. leftMargin is a scratch x origin that
     * each helper resets before use.
     */
    int leftMargin, rectto, rectfr;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    /**
     * Created in onLayout and filled by onWrite. onWrite closes it and sets it to null after each
     * write, cancelled or not.
     */
    public PdfDocument myPdfDocument;
    private Canvas canvas;
    private Paint paint;
    /**
     * Running y of the next text baseline. The header, item rows, totals, HSN area and footer all
     * advance it in turn.
     */
    int baseLine;
    /**
     * HSNSUMMARYSIZE stays 0 when gstTax is 1000, so the totals-fit checks then add no HSN height.
     * HEADING_TOP is the y of the column-heading line, where the vertical column rules start.
     */
    private int HSNSUMMARYSIZE = 0, HEADING_TOP = 0;
    /**
     * Index of the last detail row drawn. It persists across drawPage calls, so a later page
     * resumes at the next row only when the pages are drawn in ascending order, as onWrite does.
     */
    private int lastPrintItemPosition = 0;
    /**
     * Set by createpageFooter and cleared at the start of each onWrite. It is checked only on
     * pages that follow the last item row, so the totals block is drawn at most once per write.
     */
    private boolean totalsPrinted = false;

    /**
     * Stores the cursors and computes the page estimate. No drawing happens here. It reads column
     * 1 of every detail row, and it shows the estimate in a toast.
     */
    public PrintSalesReturnAdapterNew(Context context, Cursor companyCursor, Cursor masterCursor, Cursor detailCursor, Cursor ledgerCursor, Cursor footCursor, Cursor hsnSummaryCursor, Cursor dataSubTotalCursor) {
        this.context = context;
        this.CompanyCur = companyCursor;
        this.MasterCur = masterCursor;
        this.DetailCur = detailCursor;
        this.LedgerCur = ledgerCursor;
        this.FootCur = footCursor;
        this.HSNSummaryCur = hsnSummaryCursor;
        this.DataSubTotalCur = dataSubTotalCursor;
        // Snapshot of the feature settings, used for the gstTax checks here and in the HSN rows.
        // Other drawing code calls Utils.getApplicationFeatures() again.
        permissions = Utils.getApplicationFeatures();
        PageNo = 0;
        db = MRApplication.db;
        this.dbUtils = MRApplication.dbUtils;
        currencyNOD = dbUtils.getCurrencyDecimals(); // currency number of Decimals from settings database
        // Loaded once from the app assets and set on the fresh Paint that each page creates.
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/arial.ttf");

        // Counts the extra printed lines from wrapped item names. A name over 34 characters is
        // split by getsplitByNumber with 34, and each piece past the first adds one line, so a
        // name that yields 3 pieces adds 2.
        int totalchars = 0;
        if (detailCursor.getCount() > 0) {
            for (int i = 0; i < detailCursor.getCount(); i++) {
                detailCursor.moveToPosition(i);
                String itemName = detailCursor.getString(1);
                if (itemName.length() > 34) {
                    String[] subitemsarr = Utils.getsplitByNumber(itemName.trim(), 34);
                    totalchars += subitemsarr.length - 1;
                }
            }
        }

        /* Total lines: Header + Itemlines + extralines + LedgerLines + Total */
        int topMargin = 87;
        int LastHeader = 20;
        int headinglast = topMargin + LastHeader;
        // 10 points for each row, plus 10 for each extra wrapped line, which matches the item row
        // spacing in drawPage.
        int ItemNameLines = ((totalchars * 10) + (detailCursor.getCount() * 10));
        // 10 points for each ledger row, the same step drawPage uses when it prints them.
        int subTotalSize = ledgerCursor.getCount() * 10;
        // Page estimate in points: 107 for the header, 10 per item line and 10 per ledger row,
        // plus the HSN block when shown. Example without HSN, with 50 one-line items and 3 ledger
        // rows: 107 + 500 + 30 = 637, and 637 / 535 rounds up to 2 pages.
        int totallines = headinglast + ItemNameLines + subTotalSize;
        // Items stop at the footer start, so 715 - 180 = 535 points of item space are assumed
        // per page.
        int AvailablePrintAreaLines = MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START;

        // With gstTax 1000 no HSN table is drawn, so the subtotal line and the grand-total field
        // move 74 points lower, into the space the table would use.
        if (permissions.gstTax == 1000) {
            //MARGIN_TOP_LAST_ITEMFIELD = SUBTOTAL LINE
            //MARGIN_TOP_LAST_TOTAL_FIELD = SUBTOTAL FIELD
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD + 74; // SUBTOTAL LINE
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD + 74; // SUBTOTAL FIELD
        } else {
            //if has gst 74+ n=12*taxrows
            int HsnHeaderLines = 32 + 20 + 10 + 12;
            int Hsnrowslines = hsnSummaryCursor.getCount() * 12;
            int HSNTotalLines = HsnHeaderLines + Hsnrowslines;
            HSNSUMMARYSIZE = HSNTotalLines;
            totallines += HSNTotalLines;

            //MARGIN_TOP_LAST_ITEMFIELD = SUBTOTAL LINE
            //MARGIN_TOP_LAST_TOTAL_FIELD = SUBTOTAL FIELD
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - HSNTotalLines; // SUBTOTAL LINE
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - HSNTotalLines; // SUBTOTAL FIELD
        }
        // totallines is at least 107, so the estimate is always at least one page.
        double pagesdevidding = (double) totallines / (double) (AvailablePrintAreaLines);
        totalpages = (int) Math.ceil(pagesdevidding);
        // Reports the page estimate to the user as a toast.
        Utils.showToast("Pages " + (totalpages), 1);
    }

    /*
     * Method to compute page count based on the parameters specified in the attributes
     */
    private int computePageCount(PrintAttributes printAttributes) {
        int itemsPerPage = 4; // Default value for a portrait-oriented page
        PrintAttributes.MediaSize pageSize = printAttributes.getMediaSize();
        if (!pageSize.isPortrait()) {
            itemsPerPage = 6; // A landscape-oriented page can display 6 items
        }
        int printItemCount = 1;
        return (int) Math.ceil(printItemCount / itemsPerPage);
    }


    /**
     * Always prints the total in words. Only when gstTax is not 1000 does it draw the HSN table:
     * two heading rows, one 12-point row for each of the first count summary rows, a totals row,
     * the vertical rules, and the tax total in words. top is the y where the block starts, and
     * roundedamount is the value spelled out.
     */
    private void createHSNArea(int count, int top, double roundedamount) {

      /*----- Printing The Amount Eater in Words -------- */

        double roundvalue = 0.00;
        // The first line sits 10 points below top, which is 2 points under the grand-total field
        // when drawPage calls this method.
        baseLine = top + 10;
        leftMargin = 40;
        System.out.println("#### : HSN : STRAT :" + baseLine);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        //------- Printing eTotal amount in words --------------------
        canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(roundedamount), leftMargin + 10, baseLine + 10, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        // Moves past the two text lines just drawn, to the top rule of the table.
        baseLine += 20;

        if (Utils.getApplicationFeatures().gstTax != 1000) {
            // --- START PRINT HSN AREA
            //---Printing Border Line upper Line------
            canvas.drawLine(MARGIN_LEFT, baseLine, pageWidth - 30, baseLine, paint);
            //------- Printing HSN ROW Headings Fields --------------------
            canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
            canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
            canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);
            // Column 11 of the master row holds the party state, which the heading, each row, the
            // totals and the rules compare with the company state.
            MasterCur.moveToFirst();
            // Under gstTax 1, the same-state check is an exact, case-sensitive comparison of the
            // trimmed party state with the company state. Any other case prints the integrated-tax
            // layout, as the rows do.
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawText("Central Tax", leftMargin + 205, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 180, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 230, baseLine + 20, paint);

                canvas.drawText("State Tax", leftMargin + 310, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 295, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);

            } else {
                // Centred at pageWidth - 275, which is 320, over the merged integrated-tax
                // columns. Alignment is reset to LEFT straight after.
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("Integrated Tax", pageWidth - 275, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 230, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }

            canvas.drawText("Total", leftMargin + 450, baseLine + 10, paint);
            canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 20, paint);

            // --- PRINTING HSN TAX COLUMN HEAD LINE -----
            int hsnLineStartPos = baseLine;
            // Underlines the central and state group headings at baseLine + 15. The Rate and
            // Amount subheadings sit below this rule.
            canvas.drawLine(leftMargin + 165, baseLine + 15, leftMargin + 280, baseLine + 15, paint);
            canvas.drawLine(leftMargin + 280, baseLine + 15, leftMargin + 395, baseLine + 15, paint);
            paint.setFakeBoldText(false);

            // --- END OF PRINT HSN TAX COLUMN HEAD LINE-----
            //----- STARTING PRINTING HSN TAX DATA LINE -----------
            // Moving head to Tax row column
            baseLine += 22;
            System.out.println("#### : HSN : HEAD END :" + baseLine);
            canvas.drawLine(MARGIN_LEFT, baseLine, pageWidth - 30, baseLine, paint);
            // Taxable values are summed as stored. The central and state amounts are rounded to
            // currencyNOD before summing, so their totals equal the sum of the printed row
            // figures.
            double Total_Taxablevalue = 0.00;
            double Total_CsGSTValue = 0.00;
            double Total_StateGSTValue = 0.00;
            double Total_TaxAmountValue = 0.00;

            for (int i = 0; i < count; i++) {
                HSNSummaryCur.moveToPosition(i);
                //--- Printing  HSN Data Starts
                paint.setTextAlign(Paint.Align.LEFT);

                // Columns as printed here: 0 is the HSN code, 1 the taxable value, 2 and 3 the
                // central and state rates, 4 and 5 the central and state amounts, 6 the integrated
                // amount, and 7 the integrated rate.
                Total_Taxablevalue += HSNSummaryCur.getDouble(1);
                Total_CsGSTValue += dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                Total_StateGSTValue += dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);

                canvas.drawText(HSNSummaryCur.getString(0), leftMargin + 2, baseLine + 10, paint);

                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), leftMargin + 163, baseLine + 10, paint);
                // Under gstTax 1 with matching states, the row shows separate central and state
                // columns and the row total is their rounded sum. In every other case it shows one
                // integrated amount in both the amount column and the total column.
                if (permissions.gstTax == 1) {
                    if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                        canvas.drawText(HSNSummaryCur.getString(2) + "%", leftMargin + 208, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)), leftMargin + 278, baseLine + 10, paint);
                        canvas.drawText(HSNSummaryCur.getString(3) + "%", leftMargin + 323, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), leftMargin + 393, baseLine + 10, paint);
                        roundvalue = dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                        Total_TaxAmountValue += roundvalue;
                        canvas.drawText(String.format("%." + currencyNOD + "f", (dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD))), leftMargin + 523, baseLine + 10, paint);

                    } else {
                        roundvalue = dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                        Total_TaxAmountValue += roundvalue;
                        // The rate is printed by double-to-string concatenation, so a stored 18
                        // appears as "18.0%". The same-state branch prints columns 2 and 3 as
                        // their stored text.
                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", leftMargin + 278, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", roundvalue), leftMargin + 393, baseLine + 12, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", roundvalue), pageWidth - 32, baseLine + 12, paint);
                    }
                } else {
                    roundvalue = dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                    Total_TaxAmountValue += roundvalue;
                    canvas.drawText(HSNSummaryCur.getDouble(7) + "%", leftMargin + 278, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", roundvalue), leftMargin + 393, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", roundvalue), pageWidth - 32, baseLine + 12, paint);
                }
                //------------PRINTING END ---------------------

                baseLine += 12;
                // printing hsn summary bottom line
                canvas.drawLine(MARGIN_LEFT, baseLine, pageWidth - 30, baseLine, paint);

            }

            //--- Printing hsn Total bottom line---------
            baseLine += 12;
            canvas.drawLine(MARGIN_LEFT, baseLine, pageWidth - 30, baseLine, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            // setFlags(0) clears every paint flag, including fake bold, before the totals are
            // drawn.
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            //------------Printing Totals---------------------
            canvas.drawText("Total", leftMargin + 2, baseLine - 3, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", Total_Taxablevalue), leftMargin + 163, baseLine - 3, paint);
            canvas.drawText(String.format("%." + currencyNOD + "f", Total_TaxAmountValue), pageWidth - 32, baseLine - 3, paint);


            // The totals row follows the same column layout as the data rows. With matching states
            // it prints the central and state sums, otherwise the integrated total.
            if (permissions.gstTax == 1) {
                if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(Total_CsGSTValue, currencyNOD)), leftMargin + 278, baseLine - 3, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(Total_StateGSTValue, currencyNOD)), leftMargin + 393, baseLine - 3, paint);
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(Total_TaxAmountValue, currencyNOD)), leftMargin + 393, baseLine - 3, paint);
                }
            } else {

                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(Total_TaxAmountValue, currencyNOD)), leftMargin + 393, baseLine - 3, paint);
            }

            //------- END OF PRINTING Totals --------------


            //------PRINTING HSN COULMN LINES- -------------
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // The rules run from the bottom of the totals row up to the table top. The rules that
            // split rate from amount start 15 points lower, at the group underline, so they do not
            // cut through the group heading.
            canvas.drawLine(leftMargin + 110, baseLine, leftMargin + 110, hsnLineStartPos, paint);
            canvas.drawLine(leftMargin + 165, baseLine, leftMargin + 165, hsnLineStartPos, paint);
            canvas.drawLine(leftMargin + 395, baseLine, leftMargin + 395, hsnLineStartPos, paint);
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawLine(leftMargin + 210, baseLine, leftMargin + 210, hsnLineStartPos + 15, paint);
                canvas.drawLine(leftMargin + 325, baseLine, leftMargin + 325, hsnLineStartPos + 15, paint);
                canvas.drawLine(leftMargin + 280, baseLine, leftMargin + 280, hsnLineStartPos, paint);
            } else {
                canvas.drawLine(leftMargin + 280, baseLine, leftMargin + 280, hsnLineStartPos + 15, paint);
            }

            paint.setTextAlign(Paint.Align.LEFT);
            // Spells out the sum of the rounded row tax amounts, in fake bold after the label.
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(Total_TaxAmountValue), leftMargin + 115, baseLine + 10, paint);
            // Leaves baseLine on the words line. The caller does not read baseLine again before
            // the footer resets it.
            baseLine += 10;
            //HsnSummaries Area Printing End//
        }
        // Clears fake bold, so the footer text that follows starts out regular.
        paint.setFlags(0);
    }


    /**
     * Draws the title, the page number, the outer border box, the invoice number and date, the
     * company block on the left, the party block on the right, and the column headings. It leaves
     * baseLine on the first item row: 176 without the GSTIN line, or 186 with it.
     */
    private void createPageHeaders() {
        baseLine = MARGIN_TOP_START;
        // Centre x for the title: 595 / 2 in integer arithmetic is 297, minus 1 gives 296.
        leftMargin = (pageWidth / 2) - 1;
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawText("Sales Return", leftMargin, baseLine, paint);

        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Shows the one-based PageNo against the constructor's estimate.
        canvas.drawText("Page " + PageNo + " of " + totalpages, pageWidth - 32, baseLine + 10, paint);

        baseLine += 12;
        // Both edges are kept in fields so that createpageFooter can place its signature box and
        // redraw the border to the same bottom.
        rectfr = baseLine;
        rectto = MARGIN_TOP_ENDFIELD;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke style draws only the outline of the box from 44 to 800. The fill style is
        // restored straight after for text.
        canvas.drawRect(MARGIN_LEFT, rectfr, pageWidth - 30, rectto, paint);

        //-----------------------------------------------------
        //----- INVOICE PRINT AREA AT RIGHT SIDE STARTS ----------------------
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        // The invoice number and date cells start at x 264, which matches the vertical divider
        // drawn after the party block.
        leftMargin = 264;
        canvas.drawLine(leftMargin, baseLine + 14, pageWidth - 30, baseLine + 14, paint);
        canvas.drawLine(leftMargin + 154, baseLine, leftMargin + 154, baseLine + 14, paint);
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", leftMargin + 4, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), leftMargin + 54, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", leftMargin + 158, baseLine + 10, paint);
      /*----- GETTING DATE DETAILS FROM CURSOR ------------ */
        Date date = null;
        // The master date in column 1 is stored as yyyy-MM-dd and is reprinted as dd/MM/yyyy.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = formatter.parse(MasterCur.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        formatter = new SimpleDateFormat("dd/MM/yyyy");
        String amDate = formatter.format(date);
      /*----- END DATE DETAILS FROM CURSOR ------------ */
        paint.setTextSize(NORMAL_SIZE + 1);
        canvas.drawText(amDate, leftMargin + 198, baseLine + 10, paint);
        paint.setFakeBoldText(true);

        //------PRINT AREA AT LEFT SIDE STARTS ----------------------
        baseLine += 12;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT + 2;
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        // Company columns used: 3 name, 4 to 6 address lines, 7 pin, 8 phone, 9 mobile, 10 email,
        // 12 GSTIN, 35 FSSAI number.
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
        // The pin label appears only when the pin is non-blank, but the 10-point advance happens
        // either way. The company block therefore has a fixed height.
        canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine += 10;
        // The GSTIN line, and its extra 10 points, appear only when HSN columns are in use and the
        // company is registered. This is the one company line that changes where the items start.
        if (Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText("GSTIN :" + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine += 10;
        }
        // The FSSAI number shares the row that the final 8-point step closes, so it does not push
        // the headings down.
        if (CompanyCur.getString(35).trim().length() > 0) {
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
        }
        baseLine += 8;
        //-------------PRINT PARTY DETAILS AT RIGHT SIDE -------
        leftMargin = 278;
        // The party block is positioned from rectfr rather than baseLine, so its height never
        // changes where the items start. The name goes at 64 and the address at 74.
        int partyLine = rectfr + 20;
        // Printing Party Name
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(4), leftMargin, partyLine, paint);
        partyLine = rectfr + 30;
        paint.setFakeBoldText(false);
        //Printing Party Address
        if (MasterCur.getString(5).length() > 48) {
            String[] addressList = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (int i = 0; i < addressList.length; i++) {
                canvas.drawText(addressList[i], leftMargin, partyLine, paint);
                partyLine += 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), leftMargin, partyLine, paint);
            partyLine += 10;
        }
        //Printing Party GSTIN / TRN NUMBER
        if (MasterCur.getString(10).trim().length() > 0) {
            canvas.drawText("GSTIN/TRN : " + MasterCur.getString(10), leftMargin, partyLine, paint);
            partyLine += 10;
        }
        //Printing Custome State Name and CODE
        if (MasterCur.getString(11).trim().length() > 0) {
            // The state code is looked up from the trimmed state name in master column 11.
            canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode(MasterCur.getString(11).trim()), leftMargin, partyLine, paint);
        }

        //------- PRINTING HEADER & COLUIMN LINES and EMPTY SPACES ------------------------------------

        canvas.drawLine(264, MARGIN_TOP_START + 12, 264, baseLine, paint);
        canvas.drawLine(MARGIN_LEFT, baseLine, pageWidth - 30, baseLine, paint);
        canvas.drawText("SL", MARGIN_LEFT + 4, baseLine + 10, paint);
        canvas.drawText("ITEM NAME ", MARGIN_LEFT + 30, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        if (Utils.getApplicationFeatures().gstTax != 1000) {
            canvas.drawText("HSN", MARGIN_HSN, baseLine + 10, paint);
        }
        // With free quantity on, QUANTITY gets two subheadings: RETURN at 300 and REPLACE at 338,
        // each over its own value.
        if (Utils.getApplicationFeatures().freeQty == 1) {
            canvas.drawText("QUANTITY", MARGIN_QTY, baseLine + 10, paint);
            canvas.drawText("RETURN", MARGIN_QTY, baseLine + 20, paint);
            canvas.drawText("REPLACE", MARGIN_QTY + 38, baseLine + 20, paint);
        } else {
            canvas.drawText("QUANTITY", MARGIN_QTY, baseLine + 10, paint);
        }

        canvas.drawText("UNIT", MARGIN_UNIT, baseLine + 10, paint); //376
        canvas.drawText("MRP", MARGIN_MRP, baseLine + 10, paint); //404
        canvas.drawText("RATE", MARGIN_RATE, baseLine + 10, paint);//449
        canvas.drawText("DISC", MARGIN_DESC, baseLine + 10, paint);//494
        canvas.drawText("AMOUNT", MARGIN_AMOUNT, baseLine + 10, paint);//512

        // Saved so that drawDataColumn can start the vertical column rules at the heading line.
        HEADING_TOP = baseLine;
        // 22 points for the heading rows. The further 10 puts the first row's text baseline inside
        // that row.
        baseLine += 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, pageWidth - 30, baseLine, paint);
        //---------- Movinghead line -----------------------------------------------
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 10;

    }

    /**
     * Draws the declaration, the signature box, the signatory text and the closing border, all at
     * fixed positions from 765 down to 810. It marks the totals as printed for this write.
     */
    private void createpageFooter() {
        totalsPrinted = true;
				/*----PRINT EMPTY FIELDS AND POSITION------ */

        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT;
        baseLine = MARGIN_TOP_FOOTER_START + 50;
        //------PRINT PAYMENT DECLAREATION ----------------------
        String utmFooter = dbUtils.getVoucherDeclaration("SALESRETURN", "");
        if (utmFooter.length() > 0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine += 10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);

            String[] utmSize = Utils.getsplitByNumber(utmFooter.trim(), 53);
            for (int i = 0; i < utmSize.length; i++) {
                if (i < 3) {
                    canvas.drawText(utmSize[i], leftMargin + 10, baseLine + (i * 10), paint);

                } else {
                    break;
                }
            }
        } else {
            baseLine += 10;
        }

        paint.setStyle(Paint.Style.STROKE);
        // ------- Printing Box Border for 3rd column -----

        if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            int gsttemp = 350;
            canvas.drawRect(gsttemp, baseLine - 20, pageWidth - 30, rectto, paint);
        } else {
            canvas.drawRect(290, baseLine - 20, (pageWidth - 30), rectto, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        // ------- Create Authorised signatory for 3rd column -----
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // The company name is right-aligned 45 points from the page edge, 10 above baseLine, at
        // 765.
        canvas.drawText(" for " + CompanyCur.getString(3), pageWidth - 45, baseLine - 10, paint);

        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", pageWidth - 45, rectto - 3, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        // The closing note is centred at 296 and sits 10 points below the border, at 810.
        canvas.drawText("This is a Computer Generated Invoice", (pageWidth / 2) - 1, rectto + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 20;
        //------PRINT LAst COLUMN ARE OF Declaration ----------------------

        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // Redraws the outer border in stroke style, so the footer drawing stays framed by it.
        canvas.drawRect(MARGIN_LEFT, rectfr, pageWidth - 30, rectto, paint);
    }

    /**
     * Draws the vertical column rules from Start to End, and a horizontal rule across the full box
     * at End. The HSN rule appears only when gstTax is not 1000. The left edge comes from the
     * border box, not from here.
     */
    private void drawDataColumn(int Start, int End) {
        //---PRINTING VERTICAL COLUMN LINE ITEMS---------------------
        canvas.drawLine(MARGIN_ITEM_NAME, Start, MARGIN_ITEM_NAME, End, paint);
        if (Utils.getApplicationFeatures().gstTax != 1000)
            canvas.drawLine(MARGIN_HSN, Start, MARGIN_HSN, End, paint);
        canvas.drawLine(MARGIN_QTY, Start, MARGIN_QTY, End, paint);
        canvas.drawLine(MARGIN_UNIT, Start, MARGIN_UNIT, End, paint);
        canvas.drawLine(MARGIN_MRP, Start, MARGIN_MRP, End, paint);
        canvas.drawLine(MARGIN_RATE, Start, MARGIN_RATE, End, paint);
        canvas.drawLine(MARGIN_DESC, Start, MARGIN_DESC, End, paint);
        canvas.drawLine(MARGIN_AMOUNT, Start, MARGIN_AMOUNT, End, paint);

        //Printing the horizontal line on total
        canvas.drawLine(MARGIN_LEFT, End, pageWidth - 30, End, paint);
    }

    /**
     * Creates a fresh Paint for each page, so style changes on one page never carry over to the
     * next. PageNo is the zero-based index plus one, so index 0 starts from row 0 and later
     * indexes resume after lastPrintItemPosition.
     */
    private void drawPage(PdfDocument.Page page, int printItem) {

        canvas = page.getCanvas();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);
        PageNo = printItem + 1; // which page printing

        createPageHeaders();
        leftMargin = MARGIN_LEFT;
        if (PageNo == 1) {
            //-------standard bill item printings --------------------
            int itmrowspace = 10;

            // A row needs 10 points for each printed line, and it is drawn only if it ends by 715.
            // For example, at baseLine 705 a name split into 2 pieces needs 705 + 20 = 725, so the
            // loop stops and that row moves to the next page.
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String itemName = DetailCur.getString(1);
                int itemlinecount = 1;
                if (itemName.length() > 34) {
                    String[] subitemsarr = Utils.getsplitByNumber(itemName.trim(), 34);
                    itemlinecount = subitemsarr.length;
                }
                if ((baseLine + (itemlinecount * itmrowspace)) > MARGIN_TOP_FOOTER_START) {
                    break;
                } else {
                    // Updated before the row is drawn. Once the loop stops, it names the last row
                    // on this page.
                    lastPrintItemPosition = i;
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf(i + 1), MARGIN_LEFT + 2, baseLine, paint);
                    if (itemName.length() > 34) {
                        String[] subitemsarr = Utils.getsplitByNumber(itemName.trim(), 34);
                        for (int s = 0; s < subitemsarr.length; s++) {
                            // Each wrapped piece after the first moves baseLine down 10. The other
                            // columns are then drawn on the baseline of the name's last piece.
                            baseLine += (s > 0 ? itmrowspace : 0);
                            canvas.drawText(subitemsarr[s], MARGIN_ITEM_NAME + 10, baseLine, paint);
                        }
                    } else {
                        canvas.drawText(itemName, MARGIN_ITEM_NAME + 10, baseLine, paint);
                    }

                    paint.setTextAlign(Paint.Align.LEFT);
                    if (Utils.getApplicationFeatures().gstTax != 1000)
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);

                    paint.setTextAlign(Paint.Align.RIGHT);
                    if (Utils.getApplicationFeatures().freeQty == 1) {
                        // The quantity shown is column 19 plus column 20, and the replace quantity
                        // is column 22. Both use the per-row decimal count from column 30, so a
                        // value of 0 prints 3.0 as "3".
                        canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_UNIT - 39, baseLine, paint);//QTy
                        canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(22)), MARGIN_UNIT - 1, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_UNIT - 1, baseLine, paint);//QTy
                    }
                    canvas.drawText(DetailCur.getString(5), MARGIN_MRP - 2, baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    // The rate column stays blank when column 18 is zero or negative.
                    canvas.drawText(DetailCur.getDouble(18) <= 0.00 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                    // Column 10 is formatted with the shared MRApplication.decimal formatter
                    // rather than currencyNOD.
                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 1, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_AMOUNT + 51, baseLine, paint);
                    baseLine += (itmrowspace);
                }
            }

            // All rows are drawn. The totals block needs 10 per ledger row, 20 for the subtotal,
            // and the HSN size, and the ledger rows must end above the grand-total line. With 3
            // ledger rows and a 122-point HSN block that is 172, so it fits only while baseLine
            // stays below 683 - 172 = 511.
            if (lastPrintItemPosition + 1 == DetailCur.getCount()) {  // LastePage && total && remaing two lains Space
                //Printing items end && subtotal start
                int total_Free_TaxanLederSize = (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE;

                // With HSN columns, the bound sums to 683 whatever the number of HSN rows. With
                // gstTax 1000, the subtotal line is at 757, so the bound is 715.
                if ((baseLine + total_Free_TaxanLederSize) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine += 10;
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_AMOUNT + 51, baseLine, paint);

                    baseLine += 10;
                    paint.setFakeBoldText(true);
                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_AMOUNT + 51, baseLine, paint);
                        baseLine += 10;
                    }
                    // The grand total from master column 2 goes at the fixed grand-total field
                    // rather than at baseLine. It therefore sits directly above the HSN block,
                    // however many rows came before it.
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_AMOUNT + 51, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 2, pageWidth - 30, MARGIN_TOP_LAST_ITEMFIELD + 2, paint);
                    // LastPage Footer Printing Columns only
                    paint.setFakeBoldText(false);
                    // The column rules stop just under the grand total, where the HSN block
                    // begins.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

                    // The HSN area starts 2 points under the grand-total field and spells out that
                    // same master total.
                    createHSNArea(HSNSummaryCur.getCount(), (MARGIN_TOP_LAST_TOTAL_FIELD + 2), MasterCur.getDouble(2));
                    createpageFooter();
                } else {
                    // When the totals do not fit, the rules close at 715, and a later page draws
                    // the totals through the branch for pages after the last row.
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, baseLine);
                }

            } else {
                // More rows remain, so this page's rules run down to 715.
                drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
            }
        } else {
            // On a later page, the items resume at the row after the last one drawn. The same fit
            // rules as on page 1 apply.
            if (lastPrintItemPosition + 1 != DetailCur.getCount()) {
                int itmrowspace = 10;
                for (int i = lastPrintItemPosition + 1; i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);
                    String itemName = DetailCur.getString(1);
                    int itemlinecount = 1;
                    if (itemName.length() > 34) {
                        String[] subitemsarr = Utils.getsplitByNumber(itemName.trim(), 34);
                        itemlinecount = subitemsarr.length;
                    }
                    if ((baseLine + (itemlinecount * itmrowspace)) > MARGIN_TOP_FOOTER_START) {
                        break;
                    } else {
                        lastPrintItemPosition = i;
                        paint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(String.valueOf(i + 1), MARGIN_LEFT + 2, baseLine, paint);
                        if (itemName.length() > 34) {
                            String[] subitemsarr = Utils.getsplitByNumber(itemName.trim(), 34);
                            for (int s = 0; s < subitemsarr.length; s++) {
                                baseLine += (s > 0 ? itmrowspace : 0);
                                canvas.drawText(subitemsarr[s], MARGIN_ITEM_NAME + 10, baseLine, paint);
                            }
                        } else {
                            canvas.drawText(itemName, MARGIN_ITEM_NAME + 10, baseLine, paint);
                        }
                        paint.setTextAlign(Paint.Align.LEFT);
                        if (Utils.getApplicationFeatures().gstTax != 1000)
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        if (Utils.getApplicationFeatures().freeQty == 1) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_UNIT - 39, baseLine, paint);//QTy
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(22)), MARGIN_UNIT - 1, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_UNIT - 1, baseLine, paint);//QTy
                        }
                        canvas.drawText(DetailCur.getString(5), MARGIN_MRP - 2, baseLine, paint);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(DetailCur.getDouble(18) <= 0.00 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                        canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 1, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_AMOUNT + 51, baseLine, paint);
                        baseLine += (itmrowspace);
                    }
                }

                if (lastPrintItemPosition + 1 == DetailCur.getCount()) {  // LastePage && total && remaing two lains Space
                    //Printing items end && subtotal start
                    int total_Free_TaxanLederSize = (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE;
                    if ((baseLine + total_Free_TaxanLederSize) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                        DataSubTotalCur.moveToPosition(0);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine += 10;
                        canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_AMOUNT + 51, baseLine, paint);

                        baseLine += 10;
                        paint.setFakeBoldText(true);
                        for (int i = 0; i < LedgerCur.getCount(); i++) {
                            LedgerCur.moveToPosition(i);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_AMOUNT + 51, baseLine, paint);
                            baseLine += 10;
                        }
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_AMOUNT + 51, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                        canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 2, pageWidth - 30, MARGIN_TOP_LAST_ITEMFIELD + 2, paint);
                        // LastPage Footer Printing Columns only
                        paint.setFakeBoldText(false);
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                        createHSNArea(HSNSummaryCur.getCount(), (MARGIN_TOP_LAST_TOTAL_FIELD + 2), MasterCur.getDouble(2));

                        createpageFooter();
                    } else {
                        baseLine = MARGIN_TOP_FOOTER_START;
                        drawDataColumn(HEADING_TOP, baseLine);
                    }

                } else {
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                }
            } else {
                // All rows were drawn on earlier pages. This page gets only the subtotal, ledger
                // rows, grand total, HSN area and footer.
                int total_Free_TaxanLederSize = (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE;
                // On a page after the last row, totalsPrinted stops a second totals block. The fit
                // check uses the same bound as the other branches.
                if (!totalsPrinted && (baseLine + total_Free_TaxanLederSize) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setFakeBoldText(true);
                    // No item row comes before the subtotal on this page, so it is drawn at the
                    // first row position without the extra 10-point step.
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_AMOUNT + 51, baseLine, paint);
                    baseLine += 10;
                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_AMOUNT + 51, baseLine, paint);
                        baseLine += 10;
                    }
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_AMOUNT + 51, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 2, pageWidth - 30, MARGIN_TOP_LAST_ITEMFIELD + 2, paint);
                    // LastPage Footer Printing Columns only
                    paint.setFakeBoldText(false);
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(HSNSummaryCur.getCount(), (MARGIN_TOP_LAST_TOTAL_FIELD + 2), MasterCur.getDouble(2));
                    createpageFooter();
                }
            }
        }

        if (PageNo % 2 == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }
        page.getInfo();

    }

    private Bitmap getQrCode() {
        String QrffaData = context.getString(R.string.pay_and_scan_to_make_payment_of, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), qrNarration, String.format("%." + currencyNOD + "f", 0), dbUtils.getCompanyCurrencyCode().toUpperCase());
        Bitmap bitmap = null;
        try {
            com.journeyapps.barcodescanner.BarcodeEncoder barcodeEncoder = new com.journeyapps.barcodescanner.BarcodeEncoder();
            bitmap = barcodeEncoder.encodeBitmap(QrffaData, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception ignored) {

        }

        return bitmap;
    }

    /**
     * Page indexes and range ends are zero-based and inclusive. PageRange.ALL_PAGES spans 0 to
     * Integer.MAX_VALUE, so it matches every page.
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
     * Creates the document that onWrite fills and then closes; a later write starts a new one.
     * The page count is the constructor's estimate.
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {

        // Create a new PdfDocument with the requested page attributes
        if (myPdfDocument != null) {
            // Closes the document from an earlier layout before replacing it.
            myPdfDocument.close();
        }
        myPdfDocument = new PrintedPdfDocument(context,
                newAttributes);

        // The page size is fixed in points, whatever media size the new attributes request.
        pageHeight = 842;
        pageWidth = 595;
        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        computePageCount(newAttributes);

        if (totalpages > 0) {
            // The second argument, true, tells the framework the layout has changed, so it
            // requests a fresh write.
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

        // Writes only the requested pages, in ascending order. Pages outside the ranges are drawn
        // on a scratch document so later pages resume at the right row.
        PdfDocument skippedPages = new PdfDocument();
        // Cleared at the start of each write, so the totals can be drawn again when the same
        // adapter writes a second time.
        totalsPrinted = false;
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        // Every index from 0 is drawn in order, because each page continues the rows from
        // lastPrintItemPosition as left by the page before it.
        for (int i = 0; i < totalpages; i++) {
            if (pageInRange(pageRanges, i)) {

                // The PDF page number is the same zero-based index that drawPage turns into
                // PageNo.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();

                PdfDocument.Page page = myPdfDocument.startPage(newPage);

                // Checked after startPage; the page is finished and the document closed and
                // cleared, and another write starts a new one.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
                    skippedPages.close();
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }
                // The page is drawn on the requested document and finished before the next page
                // starts, as PdfDocument allows only one open page at a time.
                drawPage(page, i);
                myPdfDocument.finishPage(page);
            } else {
                // Same size and index as a requested page, so drawPage advances the row state
                // exactly as it would on a printed page.
                PdfDocument.Page skipped = skippedPages.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create());
                drawPage(skipped, i);
                skippedPages.finishPage(skipped);
            }
        }
        // The scratch document is closed before writing. Only the requested pages reach the
        // destination.
        skippedPages.close();

        try {
            // Writes the finished requested pages to the file descriptor that the print framework
            // supplied. A failure is reported through onWriteFailed.
            myPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // Runs on both success and failure, so the next write starts from a new document.
            myPdfDocument.close();
            myPdfDocument = null;
        }

        // Reports the requested ranges back as the pages that were written.
        callback.onWriteFinished(pageRanges);
    }
}
