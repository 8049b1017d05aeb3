/*
 * Renders a sales return as a paginated PDF from cursors the caller has already queried, and
 * writes it under a share folder in the Documents area of external storage. The constructor loads
 * column positions from the active print-format row, shifts them for e-invoice and
 * replace-quantity settings, estimates the content height to fix totalpages, and then calls
 * createPdf. createPdf opens one page per counted page and passes each to drawPage. drawPage draws
 * the headers, continues the item rows from lastPrintItemPosition, and, once every item is placed
 * and room allows, adds the subtotal, ledger lines, grand total, HSN tax summary and footer. The
 * canvas, baseLine, leftMargin, rectfr/rectto, HEADING_TOP and totalsPrinted fields are shared by
 * these methods, so within one page they must run in the order drawPage calls them.
 */
package com.velletec.pos.sale.sharepdf.serverformat;

import app.data.AppDataStore;

import android.annotation.TargetApi;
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
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CreateSalesReturnFormat4PDF {
    private final Context context;
    /**
     * Supplied by the caller and positioned here with moveToFirst or moveToPosition, but never
     * closed by this class. Most columns are read by fixed index, so the caller's queries must
     * keep their column order.
     */
    private final Cursor CompanyCur, MasterCur, DetailCur, LedgerCur;
    private final Cursor FootCur, HSNSummaryCur, DataSubTotalCur;
    private final ApplicationPermissions permissions;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    /**
     * One-based number of the page being drawn, set by drawPage from the zero-based page index and
     * printed in the header.
     */
    int PageNo;
    /**
     * Fixed once in the constructor. createPdf starts exactly this many pages, whether or not
     * drawPage finds content for each of them.
     */
    public int totalpages = 0;

    /**
     * X positions in points of the column edges. updateColumnFieldsAlignment replaces these
     * defaults when a print-format row exists. Cell text sits just right of a left edge, or is
     * right-aligned two points before the next edge. The item name column is treated as running
     * from MARGIN_ITEM_NAME to MARGIN_ITEM_CODE.
     */
    private int MARGIN_LEFT = 30;
    private int MARGIN_SL = 30;
    private int MARGIN_ITEM_CODE = 0;
    private int MARGIN_ITEM_NAME = 50;
    private int MARGIN_HSN = 260;
    private int MARGIN_QTY = 300;
    private int MARGIN_BILLQTY = 342;
    private int MARGIN_MRP = 384;
    private int MARGIN_RATE = 429;
    private int MARGIN_UNIT = 474;
    private int MARGIN_DESC = 500;
    private int MARGIN_AMOUNT = 522;
    private int MARGIN_RIGHT = 565;
    /**
     * Left edge of the e-invoice QR image. Text in the e-invoice block must fit between the serial
     * column and this edge.
     */
    private int MARGIN_INDIA_EINVOICE_QR = 450;

    /**
     * Y positions in points, measured down from the top of the page.
     */
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800;
    /**
     * Y position where item rows are assumed to begin. It feeds only the page-count estimate;
     * drawPage places rows at whatever baseLine the header leaves.
     */
    private int MARGIN_TOP_ITEM_START = 178;
    /**
     * An item row whose reserved height would cross this line is pushed to the next page.
     */
    private final int MARGIN_TOP_FOOTER_START = 715;
    /**
     * The constructor moves these two up by the height reserved for the tax summary, so that the
     * grand total lands just above that block.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683;
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;
    private final String qrNarration = "";
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    /**
     * Height reserved for the amount-in-words and HSN summary area. It is set once in the
     * constructor and is used both in the page estimate and in each fit test before totals.
     */
    private int HSNSUMMARYSIZE = 0;
    /**
     * Y position of the rule above the column headings on the current page. drawDataColumn starts
     * its vertical rules there.
     */
    private int HEADING_TOP = 0;
    /**
     * Index of the last detail row drawn. It carries over between pages, so the next page resumes
     * at the following row.
     */
    private int lastPrintItemPosition = 0;
    /**
     * Set by createpageFooter, so that a later page whose items are all done does not print the
     * totals a second time.
     */
    private boolean totalsPrinted = false;
    private int pageHeight, pageWidth;
    /**
     * Decimal places used in every "%.Nf" money format. For example, a value of 2 prints 12.5 as
     * "12.50".
     */
    private int currencyNOD = 2;

    private Canvas canvas;
    private final Paint paint;
    private final Rect bounds;
    private final Typeface typeface;
    /**
     * Closed in the finally block of createPdf, so by the time the constructor returns it can no
     * longer accept pages.
     */
    public PdfDocument myPdfDocument;
    private String fileName;
    /**
     * E-invoice values read from master row 0. The constructor reads them and every page header
     * reads them again.
     */
    private String INDEIDetails = "No", INDEIQREncryptedData = "", INDEIIRNNumber = "", INDEIACKNumber = "", INDEIACKDate = "";
    /**
     * baseLine is the running y cursor shared by all drawing methods. rectfr and rectto are the
     * top and bottom of the page border, set in the header and reused by the footer.
     */
    int baseLine, leftMargin, rectto, rectfr;

    /**
     * Building an instance produces the whole file: layout and page count are computed here and
     * createPdf runs at the end. Exceptions raised inside createPdf are logged rather than thrown,
     * but a failing cursor read in this constructor propagates to the caller.
     */
    public CreateSalesReturnFormat4PDF(Context context, Cursor companyCursor, Cursor masterCursor, Cursor detailCursor,
                                       Cursor ledgerCursor, Cursor footCursor, Cursor hsnSummaryCursor,
                                       Cursor dataSubTotalCursor, String fileName) {
        this.context = context;
        this.CompanyCur = companyCursor;
        this.MasterCur = masterCursor;
        this.DetailCur = detailCursor;
        this.LedgerCur = ledgerCursor;
        this.FootCur = footCursor;
        this.HSNSummaryCur = hsnSummaryCursor;
        this.DataSubTotalCur = dataSubTotalCursor;
        this.fileName = fileName;
        // The feature flags are read once here. Every later test of gstTax or IEI sees this
        // snapshot.
        this.permissions = Utils.getApplicationFeatures();
        this.PageNo = 0;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        // Replaces the default of 2 before any amount is formatted.
        currencyNOD = dbUtils.getCurrencyDecimals();
        // Default page size in points, which the print-format row may replace.
        this.pageHeight = 842;
        this.pageWidth = 595;
        // Must run before the adjustments below, because those add offsets to the loaded margins
        // and would be overwritten if it ran later. It also sets the item start used in the page
        // count.
        updateColumnFieldsAlignment();
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);
        bounds = new Rect();

        if (permissions.IEI == 1) {
            // These columns must hold non-null text, since trim is called on each of them.
            // Cursor.getString returns null for a SQL NULL.
            masterCursor.moveToPosition(0);
            this.INDEIDetails = masterCursor.getString(masterCursor.getColumnIndexOrThrow("INDEIDetails")).trim();
            this.INDEIQREncryptedData = masterCursor.getString(masterCursor.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
            this.INDEIIRNNumber = masterCursor.getString(masterCursor.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
            this.INDEIACKNumber = masterCursor.getString(masterCursor.getColumnIndexOrThrow("INDEIACKNumber")).trim();
            this.INDEIACKDate = masterCursor.getString(masterCursor.getColumnIndexOrThrow("INDEIACKDate")).trim();

            // Adds the 122 points that setIndianEInvoiceDetails later advances baseLine by, but
            // only under the same condition, so the page estimate and the header agree.
            if (INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {
                MARGIN_TOP_ITEM_START = MARGIN_TOP_ITEM_START + 122;
            }
        }

        // Without the replace column, the second quantity column (MARGIN_RATE - MARGIN_BILLQTY
        // wide) is dropped and these edges move right by its width. With the defaults that is 429
        // - 342 = 87, so the quantity edge goes from 300 to 387.
        if (!dbUtils.isRpQty()) {
            MARGIN_ITEM_CODE = MARGIN_ITEM_CODE + (MARGIN_RATE - MARGIN_BILLQTY);
            MARGIN_HSN = MARGIN_HSN + (MARGIN_RATE - MARGIN_BILLQTY);
            MARGIN_MRP = MARGIN_MRP + (MARGIN_RATE - MARGIN_BILLQTY);
            MARGIN_QTY = MARGIN_QTY + (MARGIN_RATE - MARGIN_BILLQTY);
        }

        // Counts names whose width at NORMAL_SIZE, plus 20 points of padding, exceeds the name
        // column, so that they are reserved a second line.
        int oneLine = 0, multiLine = 0;
        if (detailCursor.getCount() > 0) {
            for (int i = 0; i < detailCursor.getCount(); i++) {
                detailCursor.moveToPosition(i);
                String s = detailCursor.getString(1);
                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(s, 0, s.length(), bounds);
                if ((bounds.width() + 20) > (MARGIN_ITEM_CODE - MARGIN_ITEM_NAME)) {
                    multiLine = multiLine + 1;
                } else {
                    oneLine = oneLine + 1;
                }
            }
        }
        // Each item is counted in exactly one of the two tallies, so this comes to 25 points per
        // item plus 20. For example, 3 items give 95.
        int itemlineheight = oneLine * 10 + multiLine * 10 + (detailCursor.getCount() * 15) + 20;
        // Ten points for each ledger line under the subtotal.
        int leddisplineheight = ledgerCursor.getCount() * (MIDIUM_SIZE);
        int totalFooter = itemlineheight + leddisplineheight + 87;
        // When the GST table is printed, it needs 62 points plus 12 per HSN row plus 12 for its
        // total row. The last item and total fields move up by 74 + 12 per row, the same amount.
        // With 3 HSN rows both figures are 110, and the last item field goes from 683 to 573.
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            HSNSUMMARYSIZE = 62 + (hsnSummaryCursor.getCount() * 12) + 12;
            totalFooter = totalFooter + HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74 - (hsnSummaryCursor.getCount() * 12);
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74 - (hsnSummaryCursor.getCount() * 12);
        } else {
            // Without the GST table, only the amount-in-words lines are drawn, and 74 points are
            // reserved for them.
            HSNSUMMARYSIZE += 74;
            totalFooter = totalFooter + HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74;
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74;
        }
        // createPdf emits exactly this many pages, and every header prints it as "of N". Each page
        // is assumed to offer MARGIN_TOP_FOOTER_START minus the item start of usable height. For
        // example, with the item start at 178 there are 537 points per page, so an estimate of 700
        // gives ceil(700 / 537) = 2 pages.
        this.totalpages = (int) Math.ceil(((double) totalFooter / (double) (MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START)));

        // Runs only after every layout field above is final, because drawPage reads them directly.
        this.createPdf();
    }

    /**
     * Draws the grand total in words below the item table. When GST applies and the company is
     * registered, it then draws the HSN table: a two-row heading, one row per summary row, a total
     * row, vertical rules and the tax amount in words. Its x positions are fixed numbers and are
     * not taken from the format margins. HSN cursor columns are used as follows: 0 code, 1 taxable
     * value, 2 and 3 central and state rates, 4 and 5 central and state amounts, 6 integrated
     * amount, 7 integrated rate.
     */
    private void createHSNArea(int hsnlinessize, int position, double shippedAmt) {
        baseLine = position;
        // The first text line sits 10 points below the position the caller passes in, which is two
        // points under the grand total.
        baseLine = baseLine + 10;
        leftMargin = MARGIN_LEFT;
        System.out.println("#### : HSN : STRAT :" + baseLine);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        // shippedAmt is the grand total from master column 2, so these words match the total
        // printed above them.
        canvas.drawText((dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(shippedAmt)), leftMargin + 10, baseLine + 10, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        baseLine = baseLine + 20;
        // Running totals for the table's total row. The central and state sums add the per-row
        // rounded values, which are the same values the rows print.
        double ShippedQty = 0.0, Amount_Tax = 0.0, CGST_ShippedQty = 0.0, SGST_ShippedQty = 0.0;
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            if (!dbUtils.isUnregisteredCompany()) {
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
                canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
                canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
                canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);

                // MasterCur must be on its first row for the state comparisons here, in the row
                // loop and in the rules below. Nothing in this method moves it again.
                MasterCur.moveToFirst();

                // Under gstTax 1, if the party state in master column 11 matches the company state,
                // separate central and state columns are used. Otherwise there is one integrated column.
                if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    canvas.drawText("Central Tax", leftMargin + 205, baseLine + 10, paint);
                    canvas.drawText("Rate", leftMargin + 180, baseLine + 20, paint);
                    canvas.drawText("Amount", leftMargin + 230, baseLine + 20, paint);

                    canvas.drawText("State Tax", leftMargin + 310, baseLine + 10, paint);
                    canvas.drawText("Rate", leftMargin + 295, baseLine + 20, paint);
                    canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);

                } else {


                    // The integrated heading is centred at x 320, over the middle of the tax
                    // columns.
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText("Integrated Tax", (float) 320, baseLine + 10, paint);
                    canvas.drawText("Rate", leftMargin + 230, baseLine + 20, paint);
                    canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                }
                canvas.drawText("Total", leftMargin + 450, baseLine + 10, paint);
                canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 20, paint);


                // Remembers the top of the table so the vertical rules can be drawn up to it once
                // the table height is known.
                int line = baseLine;

                baseLine = baseLine + 15;
                // Short rules 12 points down, spanning x 205 to 435, separate the tax heading
                // names from their Rate and Amount sub-headings.
                canvas.drawLine((float) 205, line + 12, (float) 320, line + 12, paint);
                canvas.drawLine((float) 320, line + 12, (float) 435, line + 12, paint);
                paint.setFakeBoldText(false);
                baseLine = baseLine + 7;
                System.out.println("#### : HSN : HEAD END :" + baseLine);
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
                // hsnlinessize is the summary cursor's count. Each row takes 12 points, matching
                // the 12 per row reserved in the constructor.
                for (int i = 0; i < hsnlinessize; i++) {
                    HSNSummaryCur.moveToPosition(i);

                    paint.setTextAlign(Paint.Align.LEFT);
                    ShippedQty = ShippedQty + HSNSummaryCur.getDouble(1);
                    CGST_ShippedQty = CGST_ShippedQty + dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                    SGST_ShippedQty = SGST_ShippedQty + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);

                    canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + 10, paint);

                    paint.setTextAlign(Paint.Align.RIGHT);
                    // Taxable value is right-aligned at x 203, just inside the rule at 205.
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), 203, baseLine + 10, paint);
                    if (permissions.gstTax == 1) {
                        if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                            canvas.drawText(HSNSummaryCur.getString(2) + "%", 248, baseLine + 10, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)), 318, baseLine + 10, paint);

                            canvas.drawText(HSNSummaryCur.getString(3) + "%", 363, baseLine + 10, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), 433, baseLine + 10, paint);
                            Amount_Tax += dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                            // The row's total tax is the sum of its rounded central and state
                            // amounts, and the same sum goes into Amount_Tax.
                            canvas.drawText(String.format("%." + currencyNOD + "f", (dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD))), MARGIN_RIGHT - 2, baseLine + 10, paint);

                        } else {
                            // Party outside the company state: a single integrated amount fills
                            // both the tax amount column and the total column.
                            Amount_Tax = Amount_Tax + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                            // The rate comes from getDouble joined to a string, so it prints as
                            // Java double text such as "18.0%". The central and state rates use
                            // the stored text instead.
                            canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 10, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);
                        }
                    } else {
                        Amount_Tax = Amount_Tax + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);
                    }

                    // Advances past the row and closes it with a rule. The next row's text sits 10
                    // points below that rule.
                    baseLine = baseLine + 12;
                    canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);


                }
                // The total row takes another 12 points. Its text is drawn 3 points above the
                // closing rule, inside the row.
                baseLine = baseLine + 12;
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setFlags(0);
                paint.setFakeBoldText(false);
                paint.setTextSize(NORMAL_SIZE);
                canvas.drawText("Total", 42, baseLine - 3, paint);

                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.format("%." + currencyNOD + "f", ShippedQty), 203, baseLine - 3, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", Amount_Tax), MARGIN_RIGHT - 2, baseLine - 3, paint);
                // The total row uses the same branching as the data rows, so the figures line up
                // under their headings.
                if (permissions.gstTax == 1) {
                    if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(CGST_ShippedQty, currencyNOD)),  318, baseLine - 3, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(SGST_ShippedQty, currencyNOD)), 433, baseLine - 3, paint);
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(Amount_Tax, currencyNOD)), 433, baseLine - 3, paint);
                    }

                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(Amount_Tax, currencyNOD)), 433, baseLine - 3, paint);
                }
                paint.setFlags(0);
                paint.setFakeBoldText(false);
                paint.setTextSize(NORMAL_SIZE);

                // Vertical rules run from the closing rule up to the table top. Rules between Rate
                // and Amount start 15 points lower, below the split headings.
                canvas.drawLine((float) 150, baseLine, (float) 150, line, paint);
                canvas.drawLine((float) 205, baseLine, (float) 205, line, paint);

                canvas.drawLine((float) 435, baseLine, (float) 435, line, paint);

                if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    canvas.drawLine((float) 250, baseLine, (float) 250, line + 15, paint);
                    canvas.drawLine((float) 365, baseLine, (float) 365, line + 15, paint);
                    canvas.drawLine((float) 320, baseLine, (float) 320, line, paint);
                } else
                    canvas.drawLine((float) 320, baseLine, (float) 320, line + 15, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                // Tax in words goes on the line under the table, with the bold amount starting 115
                // points right of the margin.
                canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
                paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);

                canvas.drawText((dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(Amount_Tax)), leftMargin + 115, baseLine + 10, paint);
                baseLine = baseLine + 10;
            }
        }
        // Clears the fake-bold flag set above, so the next drawing starts from plain text.
        paint.setFlags(0);


    }

    /**
     * Draws the page title, the page count, the border, the invoice number and date, the company
     * block on the left, the party block on the right, the optional e-invoice block and the column
     * headings. It leaves baseLine 10 points below the heading's bottom rule, where the first item
     * row goes.
     */
    private void createPageHeaders() {
        // 296 is roughly half of the default 595-point width, so the centred title sits mid-page.
        baseLine = 32;
        leftMargin = 296;

        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        // The e-invoice values are read again on every page, and the same master row also supplies
        // the invoice fields below.
        INDEIDetails = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
        INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
        INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
        INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
        INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("SALES RETURN", leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Prints "Page N of totalpages" right-aligned against the right margin.
        canvas.drawText(("Page " + PageNo + " of "
                        + totalpages),
                MARGIN_RIGHT - 2, baseLine + 10, paint);
        baseLine = baseLine + 12;
        // The border spans y 44 to 800. createpageFooter draws inside and below it using rectto.
        rectfr = baseLine;
        rectto = baseLine + 756;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.LEFT);
        // A 14-point strip on the right half, from x 300, holds the invoice number and date,
        // separated at x 430.
        canvas.drawLine((float) 300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);
        canvas.drawLine((float) 430, baseLine,
                (float) 430, baseLine + 14, paint);
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", (float) 304, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText((MasterCur.getString(0)), (float) 334, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", (float) 440, baseLine + 10, paint);
        // The date is stored as year-month-day text and printed as day/month/year. A parse failure
        // is only printed to the stack trace.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(MasterCur.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String strDate = sdf.format(date);
        paint.setTextSize(TOTAL_SIZE);

        canvas.drawText(strDate, (float) 470, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        // firstline is 74, since baseLine is 44 at this point; the party name on the right starts
        // there.
        int firstline = baseLine + 30;
        baseLine = baseLine + 12;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT + 2;
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        // Company columns 3 to 10 give the name, three plain lines, pin, phone, mobile and email.
        // Column 12 is the tax number and column 35 the FSSAI number.
        canvas.drawText(CompanyCur.getString(3), (float) leftMargin, baseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        // The pin line is blank when the pin is blank, but baseLine still advances 10 points.
        canvas.drawText(
                (CompanyCur.getString(7).trim().length() > 0 ? ("Pin :" + CompanyCur.getString(7).trim())
                        : ""),
                leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(
                ("Phone :" + CompanyCur.getString(8)),
                leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(
                ("Mob :" + CompanyCur.getString(9)),
                leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(
                ("Email :" + CompanyCur.getString(10)),
                leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        // The tax number is labelled GSTIN when gstTax is 1 and TRN otherwise. The line is added
        // only for a registered company with gstTax other than 1000.
        if (!(permissions.gstTax == 1000) && !dbUtils.isUnregisteredCompany()) {
            if (!dbUtils.isUnregisteredCompany() && !dbUtils.isUnregisteredCompany()) {
                canvas.drawText(((permissions.gstTax == 1 ? "GSTIN :" : "TRN :") + CompanyCur.getString(12)), leftMargin, baseLine, paint);
                baseLine = baseLine + 10;
            }
        }

        // FSSAI text is drawn only when it is non-blank, but the block still grows by 8 points
        // either way.
        String fssai=CompanyCur.getString(35);
        if(fssai.trim().length()>0){
            canvas.drawText(("FSSAI No :"+fssai.trim()), leftMargin,
                    baseLine, paint);
        }
        baseLine = baseLine + 8;
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        // Master columns used for the party: 4 name, 5 address, 10 tax number, 11 state. They are
        // drawn at x 310, 10 points apart.
        canvas.drawText(MasterCur.getString(4), (float) 310,
                firstline, paint);
        int leftInv = firstline;
        leftInv = leftInv + 10;
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        // An address longer than 48 characters is passed to getsplitByNumber with 45, and each
        // piece is drawn on its own line. A shorter one takes a single line.
        if (MasterCur.getString(5).length() > 48) {
            String[] spt = Utils.getsplitByNumber(
                    MasterCur.getString(5).trim(), 45);
            for (int i = 0; i < spt.length; i++) {
                canvas.drawText((spt[i]), (float) 310,
                        leftInv, paint);
                leftInv = leftInv + 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), (float) 310, (firstline + 10), paint);
            leftInv = firstline + 20;
        }
        if (MasterCur.getString(10).trim().length() > 0) {
            canvas.drawText(((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + MasterCur.getString(10)), (float) 310, leftInv, paint);
            leftInv = leftInv + 10;
        }
        // The state line adds the code looked up by state name. It is the last line of the party
        // block.
        if (MasterCur.getString(11).trim().length() > 0)
            canvas.drawText(("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode(MasterCur.getString(11).trim())), (float) 310, leftInv, paint);
        // The divider between the company and party blocks runs from the border top down to the
        // end of the company block.
        canvas.drawLine((float) 300, 44, (float) 300, baseLine, paint);
        // When drawn, the e-invoice block moves baseLine 122 points lower, the same amount the
        // constructor added to its item start.
        if (permissions.IEI == 1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {
            setIndianEInvoiceDetails();
        }
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        // Heading labels use two rows, 10 and 20 points below the heading rule.
        canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, paint);
        canvas.drawText("ITEM ", MARGIN_ITEM_CODE + 10, baseLine + 10, paint);
        canvas.drawText("CODE ", MARGIN_ITEM_CODE + 10, baseLine + 20, paint);
        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + 10,
                paint);

        // Centred headings sit midway between neighbouring edges. For example, with the default
        // edges QUANTITY centres at 300 + (429 - 300) / 2 = 364, using integer division.
        paint.setTextAlign(Paint.Align.CENTER);
        // The HSN heading, the HSN rule in drawDataColumn and the HSN cell in the rows all share
        // this condition.
        if (!(permissions.gstTax == 1000) && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText(" HSN", MARGIN_HSN + (MARGIN_MRP - MARGIN_HSN) / 2, baseLine + 10, paint);
        }
        // With replace quantity, QUANTITY spans both sub-columns, and RETURN and REPLACE sit under
        // it in the second heading row.
        if (dbUtils.isRpQty()) {
            canvas.drawText("QUANTITY", MARGIN_QTY + (MARGIN_RATE - MARGIN_QTY) / 2, baseLine + 10, paint);
            canvas.drawText("RETURN", MARGIN_QTY + (MARGIN_BILLQTY - MARGIN_QTY) / 2, baseLine + 20, paint);
            canvas.drawText("REPLACE", MARGIN_BILLQTY + (MARGIN_RATE - MARGIN_BILLQTY) / 2, baseLine + 20, paint);
        } else {
            canvas.drawText("QUANTITY", MARGIN_QTY + (MARGIN_RATE - MARGIN_QTY) / 2, baseLine + 10, paint);
        }
        canvas.drawText("MRP", MARGIN_MRP + (MARGIN_QTY - MARGIN_MRP) / 2, baseLine + 10, paint);
        canvas.drawText("RATE", MARGIN_RATE + (MARGIN_AMOUNT - MARGIN_RATE) / 2, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 2, baseLine + 10, paint);
        // Recorded before the heading band is added, so the column rules start at the heading's
        // top rule.
        HEADING_TOP = baseLine;
        // The heading band is 22 points tall. The first row baseline is a further 10 points below.
        baseLine = baseLine + 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine + 10;

    }

    /**
     * Draws the declaration, the signature box, the computer-generated note and the outer border
     * again, and marks the totals as printed. Its content starts at the fixed y 765, whatever
     * height the HSN area used.
     */
    private void createpageFooter() {
        totalsPrinted = true;

        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT;

        baseLine = 705 + 60;
        // The declaration text is passed to getsplitByNumber with 53, and at most the first three
        // pieces are drawn, 10 points apart.
        String dec = dbUtils.getVoucherDeclaration("SALESRETURN", "");

        if (dec.length() > 0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine = baseLine + 10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);
            String[] paragraph = Utils.getsplitByNumber(
                    dec.trim(), 53);
            for (int j = 0; j < paragraph.length; j++) {
                if (j < 3)
                    canvas.drawText(paragraph[j], leftMargin + 10, baseLine + (j * 10), paint);
            }
        } else
            baseLine = baseLine + 10;
        paint.setStyle(Paint.Style.STROKE);
        // The signature box starts at x 350 when the UPI QR print setting is on and the company
        // has a UPI id, and at 290 otherwise. It reaches down to the border bottom.
        if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            canvas.drawRect(350, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        } else {
            canvas.drawRect(290, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        }
        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // The company name is drawn 10 points below the box top and right-aligned at x 550. The
        // signatory label sits 3 points above the border bottom.
        canvas.drawText((" for " + CompanyCur.getString(3)),
                (float) 550, baseLine - 10, paint);
        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", 550, rectto - 3, paint);


        paint.setTextAlign(Paint.Align.CENTER);

        // Drawn at rectto + 10, which is below the page border.
        canvas.drawText(
                "This is a Computer Generated Invoice",
                (float) 296, rectto + 10, paint);


        paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine + 20;

        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);

        // Redraws the same rectangle as the header with the stroke style restored, after the
        // fill-style text drawing.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
    }

    /**
     * Closes the item table on the current page. It draws each column's vertical rule from
     * startline down to lineStart, then a horizontal rule across the page at lineStart. drawPage
     * calls it when rows stop for lack of room, and before the totals area.
     */
    private void drawDataColumn(int startline, int lineStart) {
        canvas.drawLine(MARGIN_ITEM_CODE, startline, MARGIN_ITEM_CODE, lineStart, paint);
        canvas.drawLine(MARGIN_ITEM_NAME, startline, MARGIN_ITEM_NAME, lineStart, paint);
        if (!(permissions.gstTax == 1000) && !dbUtils.isUnregisteredCompany()) {
            canvas.drawLine(MARGIN_HSN, startline, MARGIN_HSN, lineStart, paint);
        }
        if (dbUtils.isRpQty()) {
            // In replace mode, a rule 12 points below the heading top divides the quantity heading
            // from RETURN and REPLACE, and a rule at MARGIN_BILLQTY divides the two sub-columns.
            canvas.drawLine(MARGIN_BILLQTY, startline + 12, MARGIN_BILLQTY, lineStart, paint);
            canvas.drawLine(MARGIN_QTY, startline + 12, MARGIN_RATE, startline + 12, paint);
        }
        canvas.drawLine(MARGIN_QTY, startline, MARGIN_QTY, lineStart, paint);
        // A MARGIN_UNIT of zero means there is no separate rate-unit column. The rows then print
        // the unit under the rate instead.
        if (MARGIN_UNIT > 0)
            canvas.drawLine(MARGIN_UNIT, startline, MARGIN_UNIT, lineStart, paint);
        canvas.drawLine(MARGIN_MRP, startline, MARGIN_MRP, lineStart, paint);
        canvas.drawLine(MARGIN_RATE, startline, MARGIN_RATE, lineStart, paint);
        canvas.drawLine(MARGIN_AMOUNT, startline, MARGIN_AMOUNT, lineStart, paint);
        canvas.drawLine(MARGIN_LEFT, lineStart, MARGIN_RIGHT, lineStart, paint);
    }

    /**
     * Fills one page. Page 1 draws items from row 0. A later page resumes after
     * lastPrintItemPosition, or, when no items remain, prints only the totals, if they are not yet
     * printed and they fit. Whichever branch places the last item also tries the totals on the
     * same page. Otherwise it closes the table at the footer line and leaves the totals for a
     * following page.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page mypage, int startRow) {

        Canvas currentPageCanvas = mypage.getCanvas();
        this.canvas = currentPageCanvas;
        // startRow is the zero-based page index from createPdf, so PageNo is one-based.
        PageNo = startRow + 1;
        createPageHeaders();

        leftMargin = MARGIN_LEFT;

        if ((PageNo == 1)) {
            // The later-page branch below repeats this row drawing from the next unprinted row, so
            // a change to the row layout needs the same change there.
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String s = DetailCur.getString(1);//item name
                // Measures the name at the current size, which is NORMAL_SIZE here, to decide how
                // much height to reserve. A wrapped name reserves 25 points and a single-line name
                // 10.
                paint.getTextBounds(s, 0, s.length(), bounds);
                int istwoline = (bounds.width() > ((MARGIN_ITEM_CODE) - (MARGIN_ITEM_NAME) - 10)) ? 2 : 1;
                int nextlineHeight = ((istwoline == 1) ? 10 : 25);
                // Stops before drawing a row that would cross the footer start. The column rules
                // are closed just below it, and the next page picks up from this row.
                if (baseLine + nextlineHeight > MARGIN_TOP_FOOTER_START) {
                    drawDataColumn(HEADING_TOP, baseLine + nextlineHeight);
                    break;
                }
                // Recorded before drawing, so the row that stopped the loop is not counted as
                // printed.
                lastPrintItemPosition = i;
                String shippedQty;
                paint.setTextAlign(Paint.Align.LEFT);

                canvas.drawText(String.valueOf((i + 1)), MARGIN_SL + 2, baseLine, paint);

                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                // Measures again in bold at MIDIUM_SIZE, the style the name is actually drawn in,
                // for the wrapping below.
                paint.getTextBounds(s, 0, s.length(), bounds);
                Paint paint = this.paint;

                // extra height taken by the item name and the second unit line
                int h1 = 0;
                if ((bounds.width()) > (MARGIN_ITEM_CODE) - (MARGIN_ITEM_NAME) - 10) {
                    int letterheight = bounds.width() / (s.length());
                    String[] lines = s.split(" ");
                    int w1 = 10;
                    for (int j = 0; j < lines.length; j++) {
                        paint.getTextBounds(lines[j].trim(), 0, lines[j].trim().length(), bounds);
                        if ((MARGIN_ITEM_NAME + w1 + bounds.width()) <= (MARGIN_ITEM_CODE)) {
                            canvas.drawText(lines[j].trim(), MARGIN_ITEM_NAME + w1, baseLine + h1, paint);
                            w1 = w1 + bounds.width() + letterheight;
                        } else {
                            h1 = h1 + 10;
                            canvas.drawText(lines[j].trim(), MARGIN_ITEM_NAME + 10, baseLine + h1, paint);
                            w1 = (bounds.width() + letterheight + 10);
                        }
                    }
                }
                else {
                    canvas.drawText(s, MARGIN_ITEM_NAME + 10, baseLine, paint);
                }
                paint.setFakeBoldText(false);

                paint.setTextSize(NORMAL_SIZE);
                paint.setTextAlign(Paint.Align.LEFT);
                // The item code comes from detail column 32, and the HSN code from column 2.
                canvas.drawText((DetailCur.getString(32)).trim(), MARGIN_ITEM_CODE + 1, baseLine, paint);
                if (!(permissions.gstTax == 1000) && !dbUtils.isUnregisteredCompany())
                    canvas.drawText((DetailCur.getString(2)), MARGIN_HSN + 2, baseLine, paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                // Return quantity is column 19 plus column 20, and replace quantity is column 22,
                // with decimals from column 30. For example, 2.5 with 3 decimals prints "2.500".
                // Without a unit column, the unit from column 28 is appended.
                if (dbUtils.isRpQty()) {
                    if (MARGIN_UNIT > 0) {
                        shippedQty = String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20)));
                        canvas.drawText(shippedQty, MARGIN_BILLQTY - 2, baseLine, paint);
                        shippedQty = String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(22)));
                        canvas.drawText(shippedQty, MARGIN_RATE - 2, baseLine, paint);

                    } else {
                        shippedQty = String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20)));
                        canvas.drawText(shippedQty + " " + DetailCur.getString(28), MARGIN_BILLQTY - 2, baseLine, paint);
                        shippedQty = String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(22)));
                        canvas.drawText(shippedQty + " " + DetailCur.getString(28), MARGIN_RATE - 2, baseLine, paint);
                        // Forces at least one extra 10-point line, for the second unit quantity
                        // and for the "Per" unit text under the rate.
                        h1 = h1 > 0 ? h1 : 10;
                        // The second unit line uses columns 23 to 26 with decimals from column 31.
                        // It is skipped when column 29 is blank or reads "Not Applicable".
                        if (!(DetailCur.getString(29).trim().length() <= 0) && !DetailCur.getString(29).trim().equals("Not Applicable")) {
                            shippedQty = String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(23) + DetailCur.getDouble(24)));
                            canvas.drawText(shippedQty + " " + DetailCur.getString(29), MARGIN_BILLQTY - 2, baseLine + h1, paint);
                            shippedQty = String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(26)));
                            canvas.drawText(shippedQty + " " + DetailCur.getString(29), MARGIN_RATE - 2, baseLine + h1, paint);
                        }
                    }
                } else {
                    if (MARGIN_UNIT > 0) {
                        shippedQty = String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20)));
                        canvas.drawText(shippedQty, MARGIN_MRP - 2, baseLine, paint);
                    } else {
                        shippedQty = String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20)));
                        canvas.drawText(shippedQty + " " + DetailCur.getString(28), MARGIN_RATE - 2, baseLine, paint);
                        h1 = h1 > 0 ? h1 : 10;
                        if (!(DetailCur.getString(29).trim().length() <= 0) && !DetailCur.getString(29).trim().equals("Not Applicable")) {
                            shippedQty = String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(23) + DetailCur.getDouble(24)));
                            canvas.drawText(shippedQty + " " + DetailCur.getString(29), MARGIN_RATE - 2, baseLine + h1, paint);
                        }
                    }
                }
                paint.setTextAlign(Paint.Align.RIGHT);
                // MRP from column 18 is left blank when it is zero or negative.
                canvas.drawText(DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_QTY - 2, baseLine, paint);
                // With a unit column, the rate from column 6 goes in front of it and column 5 text
                // fills the unit column. Without one, the rate is followed by "Per" and the column
                // 27 unit on the next line.
                if (MARGIN_UNIT > 0) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(5), MARGIN_AMOUNT - 2, baseLine, paint);
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_AMOUNT - 2, baseLine, paint);
                    h1 = h1 > 0 ? h1 : 10;
                    canvas.drawText(("Per " + DetailCur.getString(27)),
                            MARGIN_AMOUNT - 2,
                            baseLine + h1, paint);
                }
                // Line amount from detail column 17, right-aligned against the right margin.
                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);

                // The row height is the extra height plus 15. A single-line row with no unit line
                // advances 15 points, and one extra line makes it 25.
                baseLine = baseLine + h1 + 15;
            }

            // Reached only when this page has placed the last item.
            if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                // Fit test for the totals. With defaults, 3 HSN rows and 2 ledger lines, the
                // reserve is 110, the limit is min(715, 573 + 110) = 683, and the rows must end
                // before 683 - 20 - 20 - 110 = 533.
                if (((baseLine + (LedgerCur.getCount() * 10) + 20 + (HSNSUMMARYSIZE)) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE))) {
                    // The subtotal comes from column 0 of the subtotal cursor, with ledger names
                    // from column 0 and amounts from column 2, each drawn right-aligned under the
                    // items.
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine = baseLine + 10;
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_ITEM_CODE - 2, baseLine, paint);
                    canvas.drawText(String.format("%."+currencyNOD+"f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT-2, baseLine, paint);
                    baseLine = baseLine + 10;
                    for (int k = 0; k < LedgerCur.getCount(); k++) {
                        LedgerCur.moveToPosition(k);
                        canvas.drawText((LedgerCur.getString(0)), MARGIN_ITEM_CODE - 2, baseLine,
                                paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine,
                                paint);
                        baseLine = baseLine + 10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    // The grand total from master column 2 is drawn at the fixed total line, not
                    // at the running baseLine. A short rule over the amount column sits above it.
                    canvas.drawText(String.format("%."+currencyNOD+"f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD,
                            paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT,
                            MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                    paint.setFakeBoldText(false);
                    // Ends the table just below the grand total, and the HSN area starts 2 points
                    // under it.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(HSNSummaryCur.getCount(),
                            MARGIN_TOP_LAST_TOTAL_FIELD + 2,
                            (MasterCur.getDouble(2)));
                    createpageFooter();
                } else {
                    // Not enough room for the totals: the table is closed at the footer line and
                    // the totals move to a later page.
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, baseLine);
                }
            }
        } else {
            // Items remain from an earlier page, so rows continue from the one after the last
            // printed.
            if ((lastPrintItemPosition + 1) != DetailCur.getCount()) {
                for (int i = lastPrintItemPosition + 1; i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);
                    String s = DetailCur.getString(1);//item name
                    paint.getTextBounds(s, 0, s.length(), bounds);
                    int istwoline = (bounds.width() > ((MARGIN_ITEM_CODE) - (MARGIN_ITEM_NAME) - 10)) ? 2 : 1;
                    int nextlineHeight = ((istwoline == 1) ? 10 : 25);
                    if (baseLine + nextlineHeight > MARGIN_TOP_FOOTER_START) {
                        drawDataColumn(HEADING_TOP, baseLine + nextlineHeight);
                        break;
                    }
                    lastPrintItemPosition = i;
                    String shippedQty;
                    paint.setTextAlign(Paint.Align.LEFT);

                    canvas.drawText(String.valueOf((i + 1)), MARGIN_SL + 2, baseLine, paint);

                    paint.setFakeBoldText(true);
                    paint.setTextSize(MIDIUM_SIZE);
                    paint.getTextBounds(s, 0, s.length(), bounds);
                    Paint paint = this.paint;

                    // extra height taken by the item name and the second unit line
                    int h1 = 0;
                    if ((bounds.width()) > (MARGIN_ITEM_CODE) - (MARGIN_ITEM_NAME) - 10) {
                        int letterheight = bounds.width() / (s.length());
                        String[] lines = s.split(" ");
                        int w1 = 10;
                        for (int j = 0; j < lines.length; j++) {
                            paint.getTextBounds(lines[j].trim(), 0, lines[j].trim().length(), bounds);
                            if ((MARGIN_ITEM_NAME + w1 + bounds.width()) <= (MARGIN_ITEM_CODE)) {
                                canvas.drawText(lines[j].trim(), MARGIN_ITEM_NAME + w1, baseLine + h1, paint);
                                w1 = w1 + bounds.width() + letterheight;
                            } else {
                                h1 = h1 + 10;
                                canvas.drawText(lines[j].trim(), MARGIN_ITEM_NAME + 10, baseLine + h1, paint);
                                w1 = (bounds.width() + letterheight + 10);
                            }
                        }
                    }
                    else {
                        canvas.drawText(s, MARGIN_ITEM_NAME + 10, baseLine, paint);
                    }
                    paint.setFakeBoldText(false);

                    paint.setTextSize(NORMAL_SIZE);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText((DetailCur.getString(32)).trim(), MARGIN_ITEM_CODE + 1, baseLine, paint);
                    if (!(permissions.gstTax == 1000) && !dbUtils.isUnregisteredCompany())
                        canvas.drawText((DetailCur.getString(2)), MARGIN_HSN + 2, baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    if (dbUtils.isRpQty()) {
                        if (MARGIN_UNIT > 0) {
                            shippedQty = String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20)));
                            canvas.drawText(shippedQty, MARGIN_BILLQTY - 2, baseLine, paint);
                            shippedQty = String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(22)));
                            canvas.drawText(shippedQty, MARGIN_RATE - 2, baseLine, paint);

                        } else {
                            shippedQty = String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20)));
                            canvas.drawText(shippedQty + " " + DetailCur.getString(28), MARGIN_BILLQTY - 2, baseLine, paint);
                            shippedQty = String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(22)));
                            canvas.drawText(shippedQty + " " + DetailCur.getString(28), MARGIN_RATE - 2, baseLine, paint);
                            h1 = h1 > 0 ? h1 : 10;
                            if (!(DetailCur.getString(29).trim().length() <= 0) && !DetailCur.getString(29).trim().equals("Not Applicable")) {
                                shippedQty = String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(23) + DetailCur.getDouble(24)));
                                canvas.drawText(shippedQty + " " + DetailCur.getString(29), MARGIN_BILLQTY - 2, baseLine + h1, paint);
                                shippedQty = String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(26)));
                                canvas.drawText(shippedQty + " " + DetailCur.getString(29), MARGIN_RATE - 2, baseLine + h1, paint);
                            }
                        }
                    } else {
                        if (MARGIN_UNIT > 0) {
                            shippedQty = String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20)));
                            canvas.drawText(shippedQty, MARGIN_MRP - 2, baseLine, paint);
                        } else {
                            shippedQty = String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20)));
                            canvas.drawText(shippedQty + " " + DetailCur.getString(28), MARGIN_RATE - 2, baseLine, paint);
                            h1 = h1 > 0 ? h1 : 10;
                            if (!(DetailCur.getString(29).trim().length() <= 0) && !DetailCur.getString(29).trim().equals("Not Applicable")) {
                                shippedQty = String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(23) + DetailCur.getDouble(24)));
                                canvas.drawText(shippedQty + " " + DetailCur.getString(29), MARGIN_RATE - 2, baseLine + h1, paint);
                            }
                        }
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_QTY - 2, baseLine, paint);
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(5), MARGIN_AMOUNT - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_AMOUNT - 2, baseLine, paint);
                        h1 = h1 > 0 ? h1 : 10;
                        canvas.drawText(("Per " + DetailCur.getString(27)),
                                MARGIN_AMOUNT - 2,
                                baseLine + h1, paint);
                    }
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);

                    baseLine = baseLine + h1 + 15;
                }

                if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                    if (((baseLine + (LedgerCur.getCount() * 10) + 20 + (HSNSUMMARYSIZE)) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE))) {
                        DataSubTotalCur.moveToPosition(0);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine = baseLine + 10;
                        paint.setFakeBoldText(true);
                        canvas.drawText("Subtotal", MARGIN_ITEM_CODE - 2, baseLine, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT-2, baseLine, paint);
                        baseLine = baseLine + 10;
                        for (int k = 0; k < LedgerCur.getCount(); k++) {
                            LedgerCur.moveToPosition(k);
                            canvas.drawText((LedgerCur.getString(0)), MARGIN_ITEM_CODE - 2, baseLine,
                                    paint);
                            canvas.drawText(String.format("%."+currencyNOD+"f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine,
                                    paint);
                            baseLine = baseLine + 10;
                        }
                        paint.setTextSize(TOTAL_SIZE);
                        canvas.drawText(String.format("%."+currencyNOD+"f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD,
                                paint);
                        paint.setTextSize(NORMAL_SIZE);
                        canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT,
                                MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                        paint.setFakeBoldText(false);
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                        createHSNArea(HSNSummaryCur.getCount(),
                                MARGIN_TOP_LAST_TOTAL_FIELD + 2,
                                (MasterCur.getDouble(2)));
                        createpageFooter();
                    } else {
                        baseLine = MARGIN_TOP_FOOTER_START;
                        drawDataColumn(HEADING_TOP, baseLine);
                    }
                }
            } else if (!totalsPrinted && ( baseLine + (LedgerCur.getCount() * 10) + 20 +HSNSUMMARYSIZE)< Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE) ){
                // No items remain and the totals are not yet printed, so this page carries only
                // the totals. Unlike the other two branches, the subtotal is drawn at the current
                // baseLine without first moving 10 points down.
                DataSubTotalCur.moveToPosition(0);
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setFakeBoldText(true);
                canvas.drawText("Subtotal", MARGIN_ITEM_CODE - 2, baseLine, paint);
                canvas.drawText(String.format("%."+currencyNOD+"f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT-2, baseLine, paint);
                baseLine = baseLine + 10;
                for (int k = 0; k < LedgerCur.getCount(); k++) {
                    LedgerCur.moveToPosition(k);
                    canvas.drawText((LedgerCur.getString(0)), MARGIN_ITEM_CODE - 2, baseLine,
                            paint);
                    canvas.drawText(String.format("%."+currencyNOD+"f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine,
                            paint);
                    baseLine = baseLine + (MIDIUM_SIZE);
                }
                paint.setTextSize(TOTAL_SIZE);
                canvas.drawText(String.format("%." + currencyNOD + "f", (MasterCur.getDouble(2))), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                paint.setTextSize(NORMAL_SIZE);
                canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                paint.setFakeBoldText(false);
                drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD +1);
                createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, (MasterCur.getDouble(2)));
                createpageFooter();
            }
        }

        if (PageNo % 2 == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }
        PdfDocument.PageInfo pageinfo = mypage.getInfo();
    }




    private Bitmap getQrCode() {
        String myString = context.getString(R.string.payment_qr,
                dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(),
                qrNarration, String.format("%." + currencyNOD + "f", (MasterCur.getDouble(2))),
                dbUtils.getCompanyCurrencyCode().toUpperCase());
        Bitmap mBitmap = null;
        try {
            mBitmap = new BarcodeEncoder().encodeBitmap(myString, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception e) {
        }
        return mBitmap;
    }

    /**
     * Draws the e-invoice block under the header blocks. The QR image from the encrypted data sits
     * at the right, and the IRN lines run downward from 112 points below the block top. The ACK
     * number and date and their labels are stacked above the IRN lines, and all of these move up
     * as the IRN wraps. The block is 122 points tall.
     */
    private void setIndianEInvoiceDetails() {
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        Bitmap QR_Code = Utils.getQrCodePaymentPDF(INDEIQREncryptedData);
        if (QR_Code != null) {
            canvas.drawBitmap(QR_Code, MARGIN_INDIA_EINVOICE_QR, baseLine + 5, paint);
        }
        // x keeps the block top, since baseLine moves to the block bottom straight away.
        int x = baseLine;
        baseLine = baseLine + 122;
        String s = INDEIIRNNumber;
        paint.getTextBounds(s, 0, s.length(), bounds);
        int shiftHeight = 0;
        // Width available for text between the serial column and the QR image. With the defaults
        // it is 450 - 34 = 416 points.
        int ql = (MARGIN_INDIA_EINVOICE_QR - (MARGIN_SL + 4));
        if (bounds.width() > ql) {
            if (bounds.width() > ql) {
                // An IRN too wide for that space is passed to splitEqually with 90, and the pieces
                // are drawn 10 points apart. shiftHeight ends at 10 times the last non-blank
                // piece's index, and the labels above move up by the same amount.
                List<String> splitIRN = Utils.splitEqually(INDEIIRNNumber, 90);
                for (int i = 0; i < splitIRN.size(); i++) {
                    if (!splitIRN.get(i).trim().isEmpty()) {
                        shiftHeight = (i) * 10;
                        canvas.drawText(splitIRN.get(i), MARGIN_SL + 4, x + 112 + shiftHeight, paint);
                    }
                }
            } else {
                canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, x + 112, paint);
            }
        } else {
            canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, x + 112, paint);
        }
        paint.setFakeBoldText(true);
        // With no wrap, the label and value lines sit 10 points apart at offsets 52 to 102: ACK NO
        // label, ACK number, ACK DATE label, ACK date, IRN NUMBER label.
        canvas.drawText("IRN NUMBER", MARGIN_SL + 4, x + 112 - (shiftHeight + 10), paint);
        canvas.drawText("ACK DATE", MARGIN_SL + 4, x + 112 - (shiftHeight + 40), paint);
        canvas.drawText("ACK NO", MARGIN_SL + 4, x + 112 - (shiftHeight + 60), paint);
        paint.setFakeBoldText(false);
        canvas.drawText(INDEIACKDate, MARGIN_SL + 4, x + 112 - (shiftHeight + 30), paint);
        canvas.drawText(INDEIACKNumber, MARGIN_SL + 4, x + 112 - (shiftHeight + 50), paint);
    }

    /**
     * Loads page size, column edges and item start from the active RegularPrintFormatDetails row
     * whose ServerId is the configured A4 format. When no row matches, the defaults remain. Only
     * the first matching row is used, and the local cursor is closed here.
     */
    private void updateColumnFieldsAlignment() {
        Cursor cursor = db.rawQuery("SELECT * FROM " +
                        " RegularPrintFormatDetails WHERE ServerId=" +
                        "? and Active='Yes'",
                new String[]{String.valueOf(dbUtils.getA4Format())});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                this.pageHeight = cursor.getInt(cursor.getColumnIndexOrThrow("PaperHeight"));
                this.pageWidth = cursor.getInt(cursor.getColumnIndexOrThrow("PaperWidth"));

                MARGIN_LEFT = cursor.getInt(cursor.getColumnIndexOrThrow("LeftMargin"));
                MARGIN_SL = cursor.getInt(cursor.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME = cursor.getInt(cursor.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN = cursor.getInt(cursor.getColumnIndexOrThrow("HSN"));
                MARGIN_QTY = cursor.getInt(cursor.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY = cursor.getInt(cursor.getColumnIndexOrThrow("BilledQty"));
                MARGIN_MRP = cursor.getInt(cursor.getColumnIndexOrThrow("MRP"));
                MARGIN_RATE = cursor.getInt(cursor.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT = cursor.getInt(cursor.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC = cursor.getInt(cursor.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT = cursor.getInt(cursor.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT = cursor.getInt(cursor.getColumnIndexOrThrow("RightMargin"));
                // PartNo sets the item code edge, which is also the right end of the item name
                // column.
                MARGIN_ITEM_CODE = cursor.getInt(cursor.getColumnIndexOrThrow("PartNo"));

                MARGIN_TOP_ITEM_START = cursor.getInt(cursor.getColumnIndexOrThrow("ItemTopStarting"));
            }
            cursor.close();

        }
    }

    /**
     * Builds the document page by page and writes it to fileName in the share folder. The
     * constructor calls it, and it does not reset lastPrintItemPosition, totalsPrinted or PageNo,
     * so a second call would begin from the state the first one left.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf() {
        myPdfDocument = new PdfDocument();
        try {
            File exportDir;
            // From Android R the folder is resolved through the public Documents directory.
            // Earlier versions build the same relative path under the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                exportDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS  + "/MPOS2.O/Share/");
            }
            else{
                exportDir=new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            }
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            // The folder is passed to Utils.deleteFiles first, and recreated afterwards if it no
            // longer exists.
            Utils.deleteFiles(exportDir);
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }

            // Opening the stream creates the file or overwrites one of the same name.
            File file = new File(exportDir, fileName);
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {

            for (int i = 0; i < totalpages; i++) {
                // Every page uses the format's width and height. The page number in PageInfo is
                // the zero-based loop index.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(this.pageWidth, this.pageHeight, i).create();
                PdfDocument.Page page = myPdfDocument.startPage(pageInfo);
                drawPage(page, i);
                myPdfDocument.finishPage(page);
            }
            // Writes all finished pages at once. Nothing reaches the file until every page has
            // been drawn.
            myPdfDocument.writeTo(fileOutputStream);
            fileOutputStream.close();
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                file.delete();
                // Rethrown so that the outer handler logs the failure.
                throw e;
            }

        } catch (Exception e) {
            // Any failure ends here as a log line, so callers learn of it only through the log or
            // a missing file.
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            // Runs whether or not writing succeeded, releasing the document's resources.
            myPdfDocument.close();
        }
    }
}
