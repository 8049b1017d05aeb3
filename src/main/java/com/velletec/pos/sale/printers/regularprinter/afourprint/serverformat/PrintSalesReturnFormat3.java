/*
 * Lays out a sales return as fixed-position PDF pages for the Android print framework and draws
 * them on demand. The constructor loads column and paper positions from a stored format row,
 * shifts columns, reserves room for the tax summary and estimates the page count. onLayout reports
 * that count, and onWrite draws every page in index order through drawPage. drawPage repeats the
 * header, continues the item rows where the previous page stopped, and adds the totals, tax
 * summary and footer once the last item fits. Because canvas, paint, baseLine,
 * lastPrintItemPosition and totalsDrawn are shared between these calls, pages must be drawn in
 * order after onWrite resets that state.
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
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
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
import java.util.List;

/**
 * Reads seven caller-supplied cursors by fixed column index and by column name, and closes none of
 * them. Only the format cursor opened in updateColumnFieldsAlignment is closed here.
 */
public class PrintSalesReturnFormat3 extends PrintDocumentAdapter {

    private final Context context;
    /**
     * Created in onLayout, or in onWrite when null, and closed and set to null at the end of every
     * write, whether it succeeds, fails or is cancelled.
     */
    public PdfDocument myPdfDocument;
    
    /**
     * Estimated once in the constructor. It sets how many pages onLayout reports, how many pages
     * onWrite draws, and the "of y" part of each page header.
     */
    public int totalpages = 0;
    /**
     * PageNo is the 1-based number of the page being drawn. baseLine and leftMargin are the
     * current pen y and x, which every drawing method moves. rectfr and rectto are the top and
     * bottom of the outer border, set in createPageHeaders and reused by createpageFooter.
     */
    int PageNo, leftMargin, baseLine, rectto, rectfr;
    
    /**
     * A single Paint serves every drawing call, and each method changes its size, alignment, style
     * and bold flag. A block that draws text therefore sets the attributes it depends on first,
     * instead of trusting what the previous block left behind.
     */
    private final Paint paint;
    private final Rect bounds;
    /**
     * Each cursor is read only at the position it is moved to. Company and master data come from
     * row 0, item and ledger rows are walked one by one, and tax summary rows are walked in
     * createHSNArea.
     */
    private final Cursor CompanyCur, MasterCur, DetailCur, LedgerCur, FootCur, HSNSummaryCur;
    /**
     * Only row 0, column 0 is read, as the value printed beside "Subtotal".
     */
    private final Cursor DataSubTotalCur;
    
    private Canvas canvas;
    /**
     * X position of the serial number column. updateColumnFieldsAlignment may replace it.
     */
    private int MARGIN_SL = 30;

    private final ApplicationPermissions permissions;

    /**
     * Page size in PDF points, 1/72 inch each. The defaults of 595 by 842 set in the constructor
     * are A4 and can be replaced by the stored format.
     */
    private int pageWidth;
    private int pageHeight;
    /**
     * X positions of the column boundaries from left to right. Each value is the left edge of its
     * column and the right edge of the column before it, and right-aligned values are drawn 2
     * points inside the next boundary. A MARGIN_UNIT of zero or less means there is no separate
     * unit column.
     */
    private int MARGIN_LEFT = 30;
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
    private int MARGIN_INDIA_EINVOICE_QR = 450;

    /**
     * Y positions from the top of the page. Item rows may not pass MARGIN_TOP_FOOTER_START. The
     * two LAST fields are where the grand total and its rule are drawn, and the constructor moves
     * them up by the height of the tax summary.
     */
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800;
    private int MARGIN_TOP_ITEM_START = 178;
    private final int MARGIN_TOP_FOOTER_START = 715;
    private int MARGIN_TOP_LAST_ITEMFIELD = 683;
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;
    private final String qrNarration = "";
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    /**
     * Height reserved below the totals for the amount in words and, when present, the tax summary
     * table.
     */
    private int HSNSUMMARYSIZE = 0;
    /**
     * Y of the top line of the column header band. Vertical column separators are drawn from here
     * down.
     */
    private int HEADING_TOP = 0;
    /**
     * Index of the last item row drawn so far. It carries over between drawPage calls, so the next
     * page resumes at the following item.
     */
    private int lastPrintItemPosition = 0;
    /**
     * Set by createpageFooter. Once set, a later page does not draw the totals a second time.
     */
    private boolean totalsDrawn = false;
    /**
     * Number of decimals used when formatting currency amounts, taken from the database in the
     * constructor.
     */
    private int currencyNOD = 2;
    /**
     * These values are filled from MasterCur by name. The block they feed is drawn only when
     * INDEIDetails is "Yes" and INDEIIRNNumber is not empty.
     */
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    private String INDEIACKNumber = "";
    private String INDEIACKDate = "";
    private final Typeface typeface;

    /**
     * The cursors must arrive in this order: company, master, item detail, ledger, the fifth
     * cursor, HSN summary, and subtotal. MasterCur and DetailCur must have the columns read below.
     * MRApplication.db and dbUtils must be ready before construction.
     */
    public PrintSalesReturnFormat3(Context ctx, Cursor cursor1, Cursor cursor2, Cursor cursor3,
            Cursor cursor4, Cursor cursor5, Cursor cursor6, Cursor cursor7) {
        this.context = ctx;
        this.CompanyCur = cursor1;
        this.MasterCur = cursor2;
        this.DetailCur = cursor3;
        this.LedgerCur = cursor4;
        this.FootCur = cursor5;
        this.HSNSummaryCur = cursor6;
        this.DataSubTotalCur = cursor7;
        
        permissions = Utils.getApplicationFeatures();
        PageNo = 0;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        this.currencyNOD = dbUtils.getCurrencyDecimals();
        this.pageHeight = 842;
        this.pageWidth = 595;
        // Must run before the column shifting and the name measuring below, because it overwrites
        // the default margins and MARGIN_TOP_ITEM_START, which the later adjustments build on.
        updateColumnFieldsAlignment();
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        this.paint = new Paint();
        this.paint.setColor(Color.BLACK);
        this.paint.setStyle(Paint.Style.STROKE);
        // A hairline width of half a point, used for every rule and border drawn in STROKE style.
        this.paint.setStrokeWidth(0.5f);
        this.paint.setTypeface(typeface);
        this.bounds = new Rect();
        
        // getColumnIndexOrThrow throws if MasterCur lacks any of these named columns. The cursor
        // is moved to row 0 first because a fresh cursor sits before its first row.
        if (permissions.IEI == 1) {
            cursor2.moveToPosition(0);
            this.INDEIDetails = cursor2.getString(cursor2.getColumnIndexOrThrow("INDEIDetails")).trim();
            this.INDEIQREncryptedData = cursor2.getString(cursor2.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
            this.INDEIIRNNumber = cursor2.getString(cursor2.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
            this.INDEIACKNumber = cursor2.getString(cursor2.getColumnIndexOrThrow("INDEIACKNumber")).trim();
            this.INDEIACKDate = cursor2.getString(cursor2.getColumnIndexOrThrow("INDEIACKDate")).trim();
            if (this.INDEIDetails.equals("Yes") && !this.INDEIIRNNumber.isEmpty()) {
                // Adds the same 122 points that setIndianEInvoiceDetails adds below the header.
                // This shrinks the usable height in the page-count estimate so it matches the
                // taller header.
                this.MARGIN_TOP_ITEM_START = this.MARGIN_TOP_ITEM_START + 122;
            }
        }
        // Shift the HSN and quantity columns into the space of the unused columns
        if (!dbUtils.isRpQty()) {
            // With the default positions the gap is 384 - 342 = 42. HSN moves from 260 to 302 and
            // QTY from 300 to 342, so quantity starts where the billed-quantity column would have
            // been.
            int interval = MARGIN_MRP - MARGIN_BILLQTY;
            // When the format has no MRP column, the gap up to the rate column is used instead.
            if (MARGIN_MRP <= 0) {
                interval = MARGIN_RATE - MARGIN_BILLQTY;
            }
            MARGIN_HSN = MARGIN_HSN + interval;
            MARGIN_QTY = MARGIN_QTY + interval;
        } else {
            // With replace quantities the columns do not shift, with or without an MRP column.
            int interval = MARGIN_RATE - MARGIN_RATE;
            if (MARGIN_MRP > 0) {
                interval = 0;
            }
            MARGIN_HSN = MARGIN_HSN + interval;
            MARGIN_QTY = MARGIN_QTY + interval;
        }
        // Counts item names too wide for the name column against names that fit on one line. Both
        // counts feed only the page estimate below.
        int extarAine = 0, oneLLineCount = 0;

        if (cursor3.getCount() > 0) {
            for (int i = 0; i < cursor3.getCount(); i++) {
                cursor3.moveToPosition(i);
                String theNameText = cursor3.getString(1);
                // Names are measured at size 8 with 20 points of padding. With default margins and
                // no replace quantities, the name column is 302 - 50 = 252 wide, so a name wider
                // than 232 points is counted as wrapping.
                paint.setTextSize(8);
                paint.getTextBounds(theNameText, 0, theNameText.length(), bounds);
                if ((bounds.width() + 20) > MARGIN_HSN - MARGIN_ITEM_NAME) {
                    extarAine = extarAine + 1;
                } else {
                    oneLLineCount = oneLLineCount + 1;
                }
            }
        }
        // The estimate adds a 20 point top, 10 per counted name, 15 per item, 10 per ledger row
        // and 87 for totals. For example, 10 one-line items and 2 ledger rows give 20 + 100 + 150
        // + 20 + 87 = 377.
        int totalpagelen = 20 + (oneLLineCount * 10) + (extarAine * 10) + (15 * cursor3.getCount()) + (LedgerCur.getCount() * 10) + 87;
        // gstTax 1000, or an unregistered company, prints only the amount in words, so a flat 74
        // is reserved. Otherwise each summary row adds 12 more. With 3 rows that is 74 + 36 = 110,
        // and the total field moves from 693 to 583.
        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
            HSNSUMMARYSIZE = HSNSUMMARYSIZE + 74;
            totalpagelen = totalpagelen + HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74;
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74;
        } else {
            HSNSUMMARYSIZE = 74 + (12 * HSNSummaryCur.getCount());
            totalpagelen = totalpagelen + HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74 - (12 * HSNSummaryCur.getCount());
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74 - (12 * HSNSummaryCur.getCount());
        }
        // Divides by the usable height from the item start to the footer start, where items stop.
        // With the defaults that is 715 - 178 = 537, so 324 / 537 rounds up to 1 page. The count is reported in onLayout and printed in
        // every "Page x of y" header. The real split is decided later in drawPage, so the two can
        // differ.
        totalpages = (int) Math.ceil((double) totalpagelen / (MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START));
        // Shows the estimated page count to the user before printing starts.
        Utils.showToast("Pages " + totalpages, Toast.LENGTH_LONG);
    }

    private int computePageCount(PrintAttributes printAttributes) {
        int itemsPerPage = 1;

        PrintAttributes.MediaSize pageSize = printAttributes.getMediaSize();
        if (!pageSize.isPortrait()) {
            // Six items per page in landscape orientation
            itemsPerPage = 6;
        } else {
            // Four items per page in portrait orientation
            itemsPerPage = 4;
        }

        return (int) Math.ceil(1 / itemsPerPage);
    }

    /**
     * Count is the number of HSNSummaryCur rows to print. top is the y just below the grand total.
     * totalBillAmount is spelled out in words. The method leaves baseLine below whatever it drew,
     * and clears the paint flags before returning.
     */
    private void createHSNArea(int Count, int top, double totalBillAmount) {
        baseLine = top + 10;
        leftMargin = this.MARGIN_LEFT;
        System.out.println("#### : HSN : STRAT :" + baseLine);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setTextSize(10);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, this.paint);
        paint.setFakeBoldText(true);
        canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(totalBillAmount), leftMargin + 10, (baseLine + 10), this.paint);
        paint.setFakeBoldText(false);
        this.paint.setTextSize(8);
        baseLine += 20;
        // The tax table is drawn only when the tax mode prints HSN codes, which is the same
        // condition the header and item rows use for the HSN column.
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            this.canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, this.paint);
            this.canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, this.paint);
            this.canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, this.paint);
            this.canvas.drawText("Value", leftMargin + 125, baseLine + 20, this.paint);
            // MasterCur column 11 holds the party's state. When it equals the company's state
            // under gstTax 1, tax is shown as central plus state columns; otherwise it is shown as
            // a single integrated column.
            MasterCur.moveToFirst();
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                this.canvas.drawText("Central Tax", leftMargin + 205, baseLine + 10, this.paint);
                this.canvas.drawText("Rate", leftMargin + 180, baseLine + 20, this.paint);
                this.canvas.drawText("Amount", leftMargin + 230, baseLine + 20, this.paint);
                this.canvas.drawText("State Tax", leftMargin + 310, baseLine + 10, this.paint);
                this.canvas.drawText("Rate", leftMargin + 295, baseLine + 20, this.paint);
                this.canvas.drawText("Amount", leftMargin + 340, baseLine + 20, this.paint);

            } else {
                this.paint.setTextAlign(Paint.Align.CENTER);
                this.canvas.drawText("Integrated Tax", 320, baseLine + 10, this.paint);
                this.canvas.drawText("Rate", leftMargin + 230, baseLine + 20, this.paint);
                this.canvas.drawText("Amount", leftMargin + 340, baseLine + 20, this.paint);
                this.paint.setTextAlign(Paint.Align.LEFT);
            }
            this.canvas.drawText("Total", leftMargin + 450, baseLine + 10, this.paint);
            this.canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 20, this.paint);

            // Remembers where the sub-header rule sits. The vertical separators drawn after the
            // rows start either at this rule or 15 points above it, at the table's top line.
            int hsnLastLenHead = baseLine + 15;
            // Rule under the tax group headings, dividing them from the Rate and Amount
            // sub-headings in the 205 to 435 range.
            this.canvas.drawLine(205, baseLine + 12, 320, baseLine + 12, this.paint);
            this.canvas.drawLine(320, baseLine + 12, 435, baseLine + 12, this.paint);


            this.paint.setFakeBoldText(false);
            baseLine += 22;
            System.out.println("#### : HSN : HEAD END :" + baseLine);
            this.canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, this.paint);
            double centralAmt = 0;
            double StateAmt = 0;
            double TotalAmt = 0;
            double TaxAmt = 0;

            // Summary columns used: 0 is the HSN code, 1 the taxable value, 2 and 3 the central
            // and state rates, 4 and 5 the central and state amounts, 6 the integrated amount and
            // 7 the integrated rate.
            for (int i = 0; i < Count; i++) {
                HSNSummaryCur.moveToPosition(i);
                this.paint.setTextAlign(Paint.Align.LEFT);
                // The taxable total adds raw values, while the tax totals add values already
                // rounded to currencyNOD. The printed tax totals therefore equal the sum of the
                // printed row figures.
                TaxAmt += HSNSummaryCur.getDouble(1);
                centralAmt += dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                StateAmt += dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + 10, this.paint);
                this.paint.setTextAlign(Paint.Align.RIGHT);
                this.canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), 203, baseLine + 10, this.paint);
                if (permissions.gstTax == 1) {
                    if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                        canvas.drawText(HSNSummaryCur.getString(2) + "%", 248, baseLine + 10, this.paint);
                        this.canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)), 318, baseLine + 10, this.paint);
                        canvas.drawText(HSNSummaryCur.getString(3) + "%", 363, baseLine + 10, this.paint);
                        this.canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), 433, baseLine + 10, this.paint);
                        TotalAmt += dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                        this.canvas.drawText(String.format("%." + currencyNOD + "f",
                                dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)
                                + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 10, this.paint);
                    } else {
                        TotalAmt += dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                        // The integrated rate is joined as a raw double, so it prints in Java's
                        // default double form, for example "18.0%", rather than with a fixed
                        // number of decimals.
                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 10, this.paint);
                        this.canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, this.paint);
                        this.canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, this.paint);
                    }
                } else {
                    TotalAmt += dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                    canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, this.paint);
                    this.canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, this.paint);
                    this.canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, this.paint);
                }
                // Each summary row is 12 points tall and closed by a full-width rule.
                baseLine = baseLine + 12;
                this.canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, this.paint);
            }
            // One more 12 point band for the totals row. Its text is drawn 3 points above the
            // band's bottom rule.
            baseLine = baseLine + 12;
            this.canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, this.paint);
            // bottom sum
            this.paint.setTextAlign(Paint.Align.LEFT);
            // setFlags(0) clears every paint flag, including fake bold and anti-aliasing, before
            // the totals are drawn.
            this.paint.setFlags(0);
            this.paint.setFakeBoldText(false);
            this.paint.setTextSize(8);
            this.canvas.drawText("Total", 42, baseLine - 3, this.paint);
            this.paint.setTextAlign(Paint.Align.RIGHT);
            this.canvas.drawText(String.format("%." + currencyNOD + "f", TaxAmt), 203, baseLine - 3, this.paint);
            this.canvas.drawText(String.format("%." + currencyNOD + "f", TotalAmt), MARGIN_RIGHT - 2, baseLine - 3, this.paint);
            if (permissions.gstTax == 1) {
                if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    this.canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(centralAmt, currencyNOD)), 318, baseLine - 3, this.paint);
                    this.canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(StateAmt, currencyNOD)), 433, baseLine - 3, this.paint);
                } else {
                    this.canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(TotalAmt, currencyNOD)), 433, baseLine - 3, this.paint);
                }
            } else {
                this.canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(TotalAmt, currencyNOD)), 433, baseLine - 3, this.paint);
            }
            // column separators of the summary table
            this.paint.setFlags(0);
            this.paint.setFakeBoldText(false);
            this.paint.setTextSize(8);
            // Separators at 150, 205 and 435 run the full height from the table's top line. The
            // inner Rate and Amount dividers start lower, at the sub-header, so the group headings
            // above them stay unbroken.
            this.canvas.drawLine(150, baseLine, 150, hsnLastLenHead - 15, this.paint);
            this.canvas.drawLine(205, baseLine, 205, hsnLastLenHead - 15, this.paint);
            this.canvas.drawLine(435, baseLine, 435, hsnLastLenHead - 15, this.paint);
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                this.canvas.drawLine(250, baseLine, 250, hsnLastLenHead, this.paint);
                this.canvas.drawLine(365, baseLine, 365, hsnLastLenHead, this.paint);
                this.canvas.drawLine(320, baseLine, 320, hsnLastLenHead - 15, this.paint);
            } else {
                this.canvas.drawLine(320, baseLine, 320, hsnLastLenHead, this.paint);
            }
            this.paint.setTextAlign(Paint.Align.LEFT);
            this.canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, this.paint);
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            // Spells out the summed tax total, prefixed with the main currency name.
            this.canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(TotalAmt), leftMargin + 115, (baseLine + 10), this.paint);
            baseLine = baseLine + 10;
        }
        // Clears fake bold and any other flags so later drawing starts from plain text.
        this.paint.setFlags(0);
    }

    /**
     * Fills the companyPayment string resource with the payment id, phone, narration, bill total
     * and currency code, then encodes it as a 98 by 98 QR bitmap. It returns null if encoding
     * throws. MasterCur must already be on a row, because column 2 is read without moving it.
     */
    private Bitmap getQrCode() {
        String creditNo = dbUtils.getCompanyPaymentInfo();
        String note = context.getString(R.string.companyPayment, creditNo, dbUtils.getCompanyPhone(),
                qrNarration, String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), dbUtils.getCompanyCurrencyCode().toUpperCase());
        Bitmap cropBitmap = null;
        try {
            BarcodeEncoder qrCodeWriter = new BarcodeEncoder();
            cropBitmap = qrCodeWriter.encodeBitmap(note, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception ignored) {
        }
        return cropBitmap;
    }

    /**
     * Redrawn on every page. It draws the title, the page number, the outer border, the invoice
     * number and date strip, the company block on the left, the party block on the right, the
     * optional INDEI block and the column header band. It leaves baseLine 10 points below the
     * header band, where the first item row goes.
     */
    private void createPageHeaders() {

        this.baseLine = MARGIN_TOP_START;
        this.leftMargin = 296;
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        // The INDEI values are read again here on every page, whatever permissions.IEI is, so the
        // named columns must exist in MasterCur.
        INDEIDetails = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
        INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
        INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
        INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
        INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();

        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setTextSize(TITLE_SIZE);
        this.paint.setStyle(Paint.Style.FILL);
        // The title is centered at x 296, about the middle of a 595 point page.
        canvas.drawText("SALES RETURN", leftMargin, baseLine, this.paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Page " + PageNo + " of " + totalpages, MARGIN_RIGHT - 2, baseLine + 10, this.paint);
        // With the start at 32, the border runs from 44 down to 32 + 768 = 800, the same y as
        // MARGIN_TOP_ENDFIELD.
        rectto = baseLine + 768;
        baseLine = baseLine + 12;
        rectfr = baseLine;
        paint.setFakeBoldText(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
        paint.setFakeBoldText(false);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, this.paint);
        canvas.drawLine(430, baseLine, 430, baseLine + 14, this.paint);
        paint.setTextSize(NORMAL_SIZE);
        this.canvas.drawText("INV NO", 304, baseLine + 10, this.paint);
        paint.setFakeBoldText(true);
        this.canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, this.paint);
        paint.setFakeBoldText(true);
        this.canvas.drawText("DATE ", 440, baseLine + 10, this.paint);
        String dateString = MasterCur.getString(1).trim();
        // MasterCur column 1 is expected as yyyy-MM-dd and is printed as dd/MM/yyyy, for example
        // 2-digit day first.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = df.parse(dateString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy");
        dateString = curFormater.format(date);
        this.paint.setTextSize(TOTAL_SIZE);
        this.canvas.drawText(dateString, 470, baseLine + 10, this.paint);

        paint.setFakeBoldText(true);
        // The party block starts 30 points below the strip line, at y 74 with the defaults. It is
        // tracked separately from baseLine so the company and party blocks can have different
        // heights.
        int partyLine = baseLine + 30;
        baseLine = baseLine + 12;
        this.paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT + 2;

        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, this.paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine = baseLine + 10;
        this.canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, this.paint);
        baseLine = baseLine + 10;
        this.canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, this.paint);
        baseLine = baseLine + 10;
        this.canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, this.paint);
        baseLine = baseLine + 10;
        // A blank PIN draws an empty string but still moves the line down, so the lines below keep
        // their fixed offsets.
        this.canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, this.paint);
        baseLine = baseLine + 10;
        this.canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, this.paint);
        baseLine = baseLine + 10;
        this.canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, this.paint);
        baseLine = baseLine + 10;
        this.canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, this.paint);
        baseLine = baseLine + 10;
        // Tax registration is printed as GSTIN when gstTax is 1 and as TRN otherwise, and only for
        // registered companies whose tax mode is not 1000.
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && !dbUtils.isUnregisteredCompany()) {
            this.canvas.drawText((permissions.gstTax == 1 ? "GSTIN :" : "TRN :") + CompanyCur.getString(12), leftMargin, baseLine, this.paint);
            baseLine = baseLine + 10;
        }
        if (CompanyCur.getString(35).trim().length() > 0) {
            this.canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, this.paint);
        }

        baseLine += 8;
        this.paint.setFakeBoldText(true);
        this.paint.setTextSize(MIDIUM_SIZE);
        this.canvas.drawText(MasterCur.getString(4), 310, partyLine, this.paint);
        paint.setFakeBoldText(false);
        this.paint.setTextSize(NORMAL_SIZE);
        partyLine = partyLine + 10;
        // Addresses longer than 48 characters are split by Utils.getsplitByNumber with a size of
        // 45, and each piece goes on its own 10 point line.
        if (MasterCur.getString(5).length() > 48) {
            String arrLina[] = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (int j = 0; j < arrLina.length; j++) {
                this.canvas.drawText(arrLina[j], 310, partyLine, this.paint);
                partyLine = partyLine + 10;
            }
        } else {
            this.canvas.drawText(MasterCur.getString(5), 310, partyLine, this.paint);
            partyLine = partyLine + 10;
        }

        if (MasterCur.getString(10).trim().length() > 0) {
            this.canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + MasterCur.getString(10), 310, partyLine, this.paint);
            partyLine = partyLine + 10;
        }
        if (MasterCur.getString(11).trim().length() > 0) {
            this.canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode(MasterCur.getString(11).trim()), 310, partyLine, this.paint);
        }

        // The divider between the company and party blocks runs from the strip at y 44 down to the
        // end of the company block, which is given by baseLine.
        this.canvas.drawLine(300, 44, 300, baseLine, this.paint);
        // Inserts the INDEI block under the company details, which moves baseLine 122 points
        // further down.
        if (permissions.IEI == 1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {
            setIndianEInvoiceDetails();
        }
        this.canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, this.paint);
        // Header labels are centered between a column's boundary and the next one. For example,
        // MRP sits at 384 + (429 - 384) / 2 = 406 with the defaults.
        this.canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, this.paint);
        this.canvas.drawText("ITEM ", MARGIN_ITEM_CODE + 10, baseLine + 10, this.paint);
        this.canvas.drawText("CODE ", MARGIN_ITEM_CODE + 10, baseLine + 20, this.paint);
        this.canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + 10, this.paint);
        this.paint.setTextAlign(Paint.Align.CENTER);
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            this.canvas.drawText(" HSN", MARGIN_HSN + ((MARGIN_QTY - MARGIN_HSN) / 2), baseLine + 10, this.paint);
        }
        if (dbUtils.isRpQty()) {
            // With replace quantities, QUANTITY spans both quantity columns. RETURN and REPLACE
            // sit on a second line under each half, and drawDataColumn splits them with a short
            // rule.
            this.canvas.drawText("QUANTITY", MARGIN_QTY + ((MARGIN_MRP - MARGIN_QTY) / 2), baseLine + 10, this.paint);
            this.canvas.drawText("RETURN", MARGIN_QTY + ((MARGIN_BILLQTY - MARGIN_QTY) / 2), baseLine + 20, this.paint);
            this.canvas.drawText("REPLACE", MARGIN_BILLQTY + ((MARGIN_MRP - MARGIN_BILLQTY) / 2), baseLine + 20, this.paint);
        } else {
            this.canvas.drawText("QUANTITY", MARGIN_QTY + ((MARGIN_MRP - MARGIN_QTY) / 2), baseLine + 10, this.paint);
        }

        this.canvas.drawText("MRP", MARGIN_MRP + ((MARGIN_RATE - MARGIN_MRP) / 2), baseLine + 10, this.paint);
       
        if (MARGIN_UNIT > 0) {
            this.canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_UNIT - MARGIN_RATE) / 2), baseLine + 10, this.paint);
            this.canvas.drawText("UNIT", MARGIN_UNIT + ((MARGIN_DESC - MARGIN_UNIT) / 2), baseLine + 10, this.paint);
        } else {
            this.canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_DESC - MARGIN_RATE) / 2), baseLine + 10, this.paint);
        }
        this.canvas.drawText("DISC", MARGIN_DESC + ((MARGIN_AMOUNT - MARGIN_DESC) / 2), baseLine + 10, this.paint);
        this.paint.setTextAlign(Paint.Align.RIGHT);
        this.canvas.drawText("AMOUNT", MARGIN_RIGHT - 2, baseLine + 10, this.paint);
        // Stored so drawDataColumn later draws the column separators from the top of this header
        // band down to the last row.
        HEADING_TOP = baseLine;
        // The header band is 22 points tall, which leaves room for two-line labels such as ITEM /
        // CODE.
        baseLine = baseLine + 22;
        this.canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, this.paint);
        this.paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine + 10;
    }

    /**
     * Draws the vertical separators of the item table from top to bottom and a closing rule across
     * at bottom. Callers pass HEADING_TOP as top and either the y where items stopped or the total
     * field as bottom.
     */
    private void drawDataColumn(int top, int bottom) {
        this.canvas.drawLine(MARGIN_ITEM_CODE, top, MARGIN_ITEM_CODE, bottom, this.paint);
        this.canvas.drawLine(MARGIN_ITEM_NAME, top, MARGIN_ITEM_NAME, bottom, this.paint);
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            this.canvas.drawLine(MARGIN_HSN, top, MARGIN_HSN, bottom, this.paint);
        }
        // In replace mode the quantity header is divided 12 points below the top, and the
        // return/replace divider starts at that rule, not at the top of the header.
        if (dbUtils.isRpQty()) {
            this.canvas.drawLine(MARGIN_BILLQTY, top + 12, MARGIN_BILLQTY, bottom, this.paint);
            this.canvas.drawLine(MARGIN_QTY, top + 12, MARGIN_MRP, top + 12, this.paint);
        }

        this.canvas.drawLine(MARGIN_QTY, top, MARGIN_QTY, bottom, this.paint);
        
        // A unit separator is drawn only when the format defines a unit column.
        if (MARGIN_UNIT > 0) {
            this.canvas.drawLine(MARGIN_UNIT, top, MARGIN_UNIT, bottom, this.paint);
        }
        this.canvas.drawLine(MARGIN_MRP, top, MARGIN_MRP, bottom, this.paint);
        this.canvas.drawLine(MARGIN_RATE, top, MARGIN_RATE, bottom, this.paint);
        this.canvas.drawLine(MARGIN_DESC, top, MARGIN_DESC, bottom, this.paint);
        this.canvas.drawLine(MARGIN_AMOUNT, top, MARGIN_AMOUNT, bottom, this.paint);
        this.canvas.drawLine(MARGIN_LEFT, bottom, MARGIN_RIGHT, bottom, this.paint);
    }

    /**
     * Draws the declaration, the signature box and the closing border, and marks the totals as
     * drawn. Its y positions are fixed, 765 and below, so it relies on createHSNArea ending above
     * that.
     */
    private void createpageFooter() {
        totalsDrawn = true;
        this.paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT;
        baseLine = 705 + 60;
        // At most three pieces of the declaration, split at size 53, are printed, 10 points apart,
        // starting at y 775.
        String declarationBillCash = dbUtils.getVoucherDeclaration("SALESRETURN", "");
        if (declarationBillCash.length() > 0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, this.paint);
            baseLine += 10;
            this.paint.setFlags(0);
            this.paint.setTextSize(NORMAL_SIZE);

            this.paint.setTextAlign(Paint.Align.LEFT);
            String monWord[] = Utils.getsplitByNumber(declarationBillCash.trim(), 53);
            for (int j = 0; j < monWord.length; j++) {
                if (j<3) {
                    canvas.drawText(monWord[j], leftMargin + 10, baseLine + (10 * j), this.paint);
                }
            }
        } else {
            // Without a declaration baseLine still ends at 775, so the signature box below is
            // placed the same way in both cases.
            baseLine += 10;
        }
        this.paint.setStyle(Paint.Style.STROKE);
        // The signature box starts at x 350 when a payment QR is printed and at 290 otherwise. Its
        // top is 20 above baseLine, at 755, and it runs to the bottom of the border.
        if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            canvas.drawRect(350, baseLine - 20, MARGIN_RIGHT, rectto, this.paint);
        } else {
            canvas.drawRect(290, baseLine - 20, MARGIN_RIGHT, rectto, this.paint);
        }
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextAlign(Paint.Align.RIGHT);
        this.paint.setTextSize(NORMAL_SIZE);
        this.paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, this.paint);
        this.paint.setFlags(0);

        canvas.drawText("Authorised Signatory", 550, rectto - 3, this.paint);
        this.paint.setTextAlign(Paint.Align.CENTER);
        // Printed 10 points below the bottom of the border, outside the outer rectangle.
        canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, this.paint);
        this.paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine + 20;
        this.paint.setColor(Color.BLACK);
        this.paint.setFakeBoldText(true);
        this.paint.setStyle(Paint.Style.STROKE);
        // Redraws the full outer border in STROKE style so it stays on top of everything drawn in
        // this footer.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
    }

    /**
     * Draws one page on the canvas of the given page. pageIndex is 0-based. Page 1 draws items
     * from the first one, and later pages resume after lastPrintItemPosition. When the last item
     * is on the page and the totals block fits above MARGIN_TOP_FOOTER_START, the subtotal, ledger
     * rows, grand total, tax summary and footer follow.
     */
    private void drawPage(PdfDocument.Page page, int pageIndex) {
        canvas = page.getCanvas();
        PageNo = pageIndex + 1;
        createPageHeaders();
        leftMargin = MARGIN_LEFT;
        if (PageNo == 1) {

            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String theNameText = DetailCur.getString(1);
                // This measurement uses the size left by the header, 8 points, and only decides
                // how much height the row needs. The text is measured again at drawing size
                // further on.
                this.paint.getTextBounds(theNameText, 0, theNameText.length(), bounds);

                int add = 1;
                // A name wider than the name column minus 10 points of padding is treated as two
                // lines. With the replace-mode default columns the limit is 260 - 50 - 10 = 200.
                if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME - 10) {
                    add = 2;
                } else {
                    add = 1;
                }
                // A one-line row needs 10 points and a wrapped one 25. If that would pass 715, the
                // column lines are closed at that height and the loop stops, so
                // lastPrintItemPosition stays at the last item actually drawn.
                if (baseLine + (add == 1 ? 10 : 25) > MARGIN_TOP_FOOTER_START) {
                    drawDataColumn(HEADING_TOP, baseLine + (add == 1 ? 10 : 25));
                    break;
                } else {
                    lastPrintItemPosition = i;
                }
                this.paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, baseLine, this.paint);
                this.paint.setFakeBoldText(true);
                this.paint.setTextSize(MIDIUM_SIZE);
                this.paint.getTextBounds(theNameText, 0, theNameText.length(), bounds);
                int addCount;
                // bounds holds the width of the whole name at this size here. The word loop below
                // overwrites it with each word's width.
                if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME - 10) {

                    // The average character width serves as the gap between words. For example, a
                    // name 300 points wide with 30 characters gives a gap of 10.
                    int div = bounds.width() / theNameText.length();
                    addCount = 0;
                    String arrLina[] = theNameText.split(" ");
                    int aulinewidth = 10;
                    for (int j = 0; j < arrLina.length; j++) {
                        paint.getTextBounds(arrLina[j].trim(), 0, arrLina[j].trim().length(), bounds);

                        if ((aulinewidth + bounds.width() + MARGIN_ITEM_NAME) <= MARGIN_HSN) {
                            int asd = bounds.width() + div;
                            canvas.drawText(arrLina[j].trim(), MARGIN_ITEM_NAME + aulinewidth, (baseLine + addCount), this.paint);
                            aulinewidth = aulinewidth + asd;
                        } else {
                            addCount = addCount + 10;
                            int aulinewidth1 = 10;
                            canvas.drawText(arrLina[j].trim(), MARGIN_ITEM_NAME + aulinewidth1, (baseLine + addCount), this.paint);
                            aulinewidth = aulinewidth1 + bounds.width() + div;
                        }
                    }
                } else {
                    canvas.drawText(theNameText, MARGIN_ITEM_NAME + 10, baseLine, this.paint);
                    addCount = 0;
                }
                this.paint.setFakeBoldText(false);
                this.paint.setTextSize(NORMAL_SIZE);
                this.paint.setTextAlign(Paint.Align.LEFT);
                // Column 32 holds the item code, printed at the left of the code column.
                canvas.drawText(DetailCur.getString(32).trim(), MARGIN_ITEM_CODE + 1, baseLine, this.paint);
                if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                    this.canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, this.paint);
                }
                this.paint.setTextAlign(Paint.Align.RIGHT);
                
                if (dbUtils.isRpQty()) {
                    if (MARGIN_UNIT > 0) {
                        // Columns 19 and 20 are added for the return quantity and column 22 is the
                        // replace quantity, both formatted with the decimals from column 30.
                        // Without a unit column, the unit name from column 28 is appended.
                        canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_BILLQTY - 2, baseLine, this.paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(22)), MARGIN_MRP - 2, baseLine, this.paint);
                        
                    } else {
                        canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(28), MARGIN_BILLQTY - 2, baseLine, this.paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(22)) + " " + DetailCur.getString(28), MARGIN_MRP - 2, baseLine, this.paint);
                        
                        // The second-unit line is drawn 10 points below the row, or lower if the
                        // name wrapped, so addCount is kept at 10 or more here.
                        if (addCount <= 0) {
                            addCount = 10;
                        }
                        // The second unit in column 29 is shown only when it is not blank and not
                        // "Not Applicable". It uses quantity columns 23 + 24 and 26, with the
                        // decimals from column 31.
                        if (DetailCur.getString(29).trim().length() > 0 && !DetailCur.getString(29).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(23) + DetailCur.getDouble(24))) + " " + DetailCur.getString(29), MARGIN_BILLQTY - 2, (baseLine + addCount), this.paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(31) + "f", DetailCur.getDouble(26)) + " " + DetailCur.getString(29), MARGIN_MRP - 2, (baseLine + addCount), this.paint);
                        }
                    }
                } else {
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_MRP - 2, baseLine, this.paint);
                        
                    } else {
                        canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(28), MARGIN_MRP - 2, baseLine, this.paint);
                        
                        if (addCount <= 0) {
                            addCount = 10;
                        }
                        if (DetailCur.getString(29).trim().length() > 0 && !DetailCur.getString(29).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(23) + DetailCur.getDouble(24))) + " " + DetailCur.getString(29), MARGIN_MRP - 2, (baseLine + addCount), this.paint);
                        }
                    }
                }
                this.paint.setTextAlign(Paint.Align.RIGHT);
                // Column 18 is right-aligned inside the MRP column and left blank when it is zero
                // or negative.
                canvas.drawText(DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, this.paint);
                if (MARGIN_UNIT > 0) {
                    // Column 6 goes in the rate column. With a unit column, column 5 fills it;
                    // without one, "Per" plus column 27 is printed under the rate on the next
                    // line.
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, this.paint);
                    canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, this.paint);
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, this.paint);
                    if (addCount <= 0) {
                        addCount = 10;
                    }
                    canvas.drawText("Per " + DetailCur.getString(27), MARGIN_DESC - 2, baseLine + addCount, this.paint);
                    
                }
                // Column 10 goes in the discount column through the shared MRApplication.decimal
                // format, and column 17 is the line amount.
                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, this.paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, this.paint);
                
                // The next row starts 15 points down, plus any extra lines used by a wrapped name
                // or by second-unit text.
                baseLine = baseLine + addCount + 15;
                
            }
            // Totals are drawn only after the final item is on this page, and only if the ledger
            // rows, 20 points and the summary height fit above 715. For example, 400 + 2 * 10 + 20
            // + 110 = 550 fits. If they do not fit, the columns are closed at 715 and a later page
            // draws the totals.
            if (lastPrintItemPosition + 1 == DetailCur.getCount()) {
                if ((baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE) < MARGIN_TOP_FOOTER_START) {
                    DataSubTotalCur.moveToPosition(0);
                    this.paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine += 10;
                    
                    this.paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, this.paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, this.paint);
                    baseLine += 10;

                    for (int j = 0; j < LedgerCur.getCount(); j++) {
                        LedgerCur.moveToPosition(j);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, this.paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, this.paint);
                        baseLine = baseLine + 10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    // The grand total from MasterCur column 2 is drawn at the fixed total field,
                    // not after the last ledger row, so it lines up just above the tax summary.
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, this.paint);
                    paint.setTextSize(NORMAL_SIZE);
                    // A short rule over the amount column, 10 points above the grand total,
                    // separates it from the subtotal and ledger amounts.
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, this.paint);
                    this.paint.setFakeBoldText(false);
                    // The column lines are extended down to the total field, even when the items
                    // ended higher, so the table always reaches the totals.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();
                } else {
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                }
            }

        } else {
            // Reached when an earlier page drew the final item but had no room for the totals.
            // Here baseLine is still just below the header, so the totals start at the top of the
            // item area.
            if (lastPrintItemPosition + 1 == DetailCur.getCount()) {
                // all items were printed on earlier pages, only the totals remain
                if (!totalsDrawn && (baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE) < MARGIN_TOP_FOOTER_START) {
                    DataSubTotalCur.moveToPosition(0);
                    this.paint.setTextAlign(Paint.Align.RIGHT);
                    this.paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, this.paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, this.paint);
                    baseLine += 10;
                    
                    for (int j = 0; j < LedgerCur.getCount(); j++) {
                        LedgerCur.moveToPosition(j);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, this.paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, this.paint);
                        baseLine = baseLine + 10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, this.paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, this.paint);
                    this.paint.setFakeBoldText(false);
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();

                }
            } else {
                // Resumes with the item after the last one drawn on an earlier page. The fit test,
                // wrapping and column layout are the same as on page 1.
                for (int i = lastPrintItemPosition + 1; i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);
                    String theNameText = DetailCur.getString(1);
                    this.paint.getTextBounds(theNameText, 0, theNameText.length(), bounds);
                    int add = 1;
                    if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME - 10) {
                        add = 2;
                    } else {
                        add = 1;
                    }
                    if (baseLine + (add == 1 ? 10 : 25) > MARGIN_TOP_FOOTER_START) {
                        drawDataColumn(HEADING_TOP, baseLine + (add == 1 ? 10 : 25));
                        break;
                    } else {
                        lastPrintItemPosition = i;
                    }
                    this.paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, baseLine, this.paint);
                    this.paint.setFakeBoldText(true);
                    this.paint.setTextSize(MIDIUM_SIZE);
                    this.paint.getTextBounds(theNameText, 0, theNameText.length(), bounds);
                    int addCount;
                    if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME - 10) {

                        int div = bounds.width() / theNameText.length();
                        addCount = 0;
                        String arrLina[] = theNameText.split(" ");
                        int aulinewidth = 10;
                        for (int j = 0; j < arrLina.length; j++) {
                            paint.getTextBounds(arrLina[j].trim(), 0, arrLina[j].trim().length(), bounds);
                            if ((aulinewidth + bounds.width() + MARGIN_ITEM_NAME) <= MARGIN_HSN) {
                                int asd = bounds.width() + div;
                                canvas.drawText(arrLina[j].trim(), MARGIN_ITEM_NAME + aulinewidth, (baseLine + addCount), this.paint);
                                aulinewidth = aulinewidth + asd;
                            } else {
                                addCount = addCount + 10;
                                int aulinewidth1 = 10;
                                canvas.drawText(arrLina[j].trim(), MARGIN_ITEM_NAME + aulinewidth1, (baseLine + addCount), this.paint);
                                aulinewidth = aulinewidth1 + bounds.width() + div;
                            }
                        }
                    } else {
                        canvas.drawText(theNameText, MARGIN_ITEM_NAME + 10, baseLine, this.paint);
                        addCount = 0;
                    }
                    this.paint.setFakeBoldText(false);
                    this.paint.setTextSize(NORMAL_SIZE);
                    this.paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailCur.getString(32).trim(), MARGIN_ITEM_CODE + 1, baseLine, this.paint);
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, this.paint);
                    }
                    this.paint.setTextAlign(Paint.Align.RIGHT);
                    if (dbUtils.isRpQty()) {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_BILLQTY - 2, baseLine, this.paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(22)), MARGIN_MRP - 2, baseLine, this.paint);
                            
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(28), MARGIN_BILLQTY - 2, baseLine, this.paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(22)) + " " + DetailCur.getString(28), MARGIN_MRP - 2, baseLine, this.paint);
                            
                            if (addCount <= 0) {
                                addCount = 10;
                            }
                            if (DetailCur.getString(29).trim().length() > 0 && !DetailCur.getString(29).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(23) + DetailCur.getDouble(24))) + " " + DetailCur.getString(29), MARGIN_BILLQTY - 2, (baseLine + addCount), this.paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(31) + "f", DetailCur.getDouble(26)) + " " + DetailCur.getString(29), MARGIN_MRP - 2, (baseLine + addCount), this.paint);
                            }
                        }
                    } else {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_MRP - 2, baseLine, this.paint);
                            
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(28), MARGIN_MRP - 2, baseLine, this.paint);
                            
                            if (addCount <= 0) {
                                addCount = 10;
                            }
                            if (DetailCur.getString(29).trim().length() > 0 && !DetailCur.getString(29).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(23) + DetailCur.getDouble(24))) + " " + DetailCur.getString(29), MARGIN_MRP - 2, (baseLine + addCount), this.paint);
                            }
                        }
                    }
                    this.paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, this.paint);
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, this.paint);
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, this.paint);
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, this.paint);
                        if (addCount <= 0) {
                            addCount = 10;
                        }
                        canvas.drawText("Per " + DetailCur.getString(27), MARGIN_DESC - 2, baseLine + addCount, this.paint);
                        
                    }
                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, this.paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, this.paint);
                    baseLine = baseLine + addCount + 15;
                }
                // The totals follow the same fit rule as on page 1. If they do not fit, the
                // columns are closed at 715 and the following page's totals-only branch draws
                // them.
                if (lastPrintItemPosition + 1 == DetailCur.getCount()) {
                    if ((baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE) < MARGIN_TOP_FOOTER_START) {
                        DataSubTotalCur.moveToPosition(0);
                        this.paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine += 10;
                        
                        this.paint.setFakeBoldText(true);
                        canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, this.paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, this.paint);
                        baseLine += 10;

                        for (int j = 0; j < LedgerCur.getCount(); j++) {
                            LedgerCur.moveToPosition(j);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, this.paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, this.paint);
                            baseLine = baseLine + 10;
                        }
                        paint.setTextSize(TOTAL_SIZE);
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, this.paint);
                        paint.setTextSize(NORMAL_SIZE);
                        canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, this.paint);
                        this.paint.setFakeBoldText(false);
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                        createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                        createpageFooter();
                    } else {
                        baseLine = MARGIN_TOP_FOOTER_START;
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);

                    }
                }
            }
        }
        if (PageNo % 2 == 0) {
            this.paint.setColor(Color.BLACK);
        } else {
            this.paint.setColor(Color.BLACK);
        }
        page.getInfo();
    }

    /**
     * PageRange start and end are 0-based and inclusive, so page is the 0-based index. Any single
     * matching range is enough, and an empty array matches nothing.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page) {
        for (int i = 0; i < pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart()) && (page <= pageRanges[i].getEnd())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the INDEI block directly under the company details: a rule, the QR image at x 450 and,
     * to its left, the IRN and acknowledgement text. It moves baseLine 122 points down to make
     * room for them.
     */
    private void setIndianEInvoiceDetails() {

        this.canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, this.paint);
        // Utils.getQrCodePaymentPDF builds the QR from the stored encrypted text. When it returns
        // null, only the text is drawn.
        Bitmap qrCodePaymentPDF = Utils.getQrCodePaymentPDF(INDEIQREncryptedData);
        if (qrCodePaymentPDF != null) {
            this.canvas.drawBitmap(qrCodePaymentPDF, MARGIN_INDIA_EINVOICE_QR, baseLine + 5, this.paint);
        }
        // ut is the bottom of the block. The text is placed upward from it so the values always
        // end just above the next rule.
        int ut = baseLine + 122;
        this.paint.getTextBounds(INDEIIRNNumber, 0, INDEIIRNNumber.length(), bounds);
        this.baseLine = baseLine + 122;
        int podil = 0;
        int asda = (MARGIN_INDIA_EINVOICE_QR - (MARGIN_SL + 4));
        // An IRN wider than the space left of the QR, 450 - (MARGIN_SL + 4), is split by
        // Utils.splitEqually with a size of 90. The pieces are drawn 10 points apart starting at
        // ut - 10.
        if (bounds.width() > asda) {

            if (bounds.width() > asda) {
                int ThreeWidth = 90;
                List<String> listg = Utils.splitEqually(INDEIIRNNumber, ThreeWidth);
                for (int i = 0; i < listg.size(); i++) {
                    if (!listg.get(i).trim().isEmpty()) {
                        this.canvas.drawText(listg.get(i), MARGIN_SL + 4, (ut - 10) + (i * 10), this.paint);
                        // podil ends as 10 times the index of the last non-blank piece. The labels
                        // above are raised by that much so they clear a multi-line IRN.
                        podil = i * 10;
                    }
                }
            } else {
                this.canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, ut - 10, this.paint);
            }
        } else {
            this.canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, ut - 10, this.paint);
        }
        this.paint.setFakeBoldText(true);
        // For example, with a two-piece IRN podil is 10. The labels then sit at ut - 30, ut - 60
        // and ut - 80, with the date value at ut - 50 and the acknowledgement number at ut - 70.
        this.canvas.drawText("IRN NUMBER", MARGIN_SL + 4, ut - (20 + podil), this.paint);
        this.canvas.drawText("ACK DATE", MARGIN_SL + 4, ut - (50 + podil), this.paint);
        this.canvas.drawText("ACK NO", MARGIN_SL + 4, ut - (70 + podil), this.paint);
        this.paint.setFakeBoldText(false);
        this.canvas.drawText(INDEIACKDate, MARGIN_SL + 4, ut - (40 + podil), this.paint);
        this.canvas.drawText(INDEIACKNumber, MARGIN_SL + 4, ut - (60 + podil), this.paint);
    }

    /**
     * Looks up the active format row whose ServerId is dbUtils.getA4Format() and copies paper
     * size, column positions and item start from its first row. If no row matches, every default
     * is kept. The cursor is closed afterward.
     */
    private void updateColumnFieldsAlignment() {
        Cursor rs;
        
        // The format id is passed as a bound argument, not joined into the SQL text.
        rs = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'", new String[]{String.valueOf(dbUtils.getA4Format())});
        if (rs != null) {
            int rows = rs.getCount();
            if (rows > 0) {
                rs.moveToPosition(0);
                pageHeight = rs.getInt(rs.getColumnIndexOrThrow("PaperHeight"));
                pageWidth = rs.getInt(rs.getColumnIndexOrThrow("PaperWidth"));
                MARGIN_LEFT = rs.getInt(rs.getColumnIndexOrThrow("LeftMargin"));
                MARGIN_SL = rs.getInt(rs.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME = rs.getInt(rs.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN = rs.getInt(rs.getColumnIndexOrThrow("HSN"));
                MARGIN_QTY = rs.getInt(rs.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY = rs.getInt(rs.getColumnIndexOrThrow("BilledQty"));
                MARGIN_MRP = rs.getInt(rs.getColumnIndexOrThrow("MRP"));
                MARGIN_RATE = rs.getInt(rs.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT = rs.getInt(rs.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC = rs.getInt(rs.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT = rs.getInt(rs.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT = rs.getInt(rs.getColumnIndexOrThrow("RightMargin"));

                MARGIN_ITEM_CODE = rs.getInt(rs.getColumnIndexOrThrow("PartNo"));
                MARGIN_TOP_ITEM_START = rs.getInt(rs.getColumnIndexOrThrow("ItemTopStarting"));
                
            }
            rs.close();
        }
    }

    /**
     * The page count is the constructor's estimate, so every layout pass reports the same number
     * for any media. A count of zero or less makes the layout fail.
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes,
            PrintAttributes newAttributes,
            CancellationSignal cancellationSignal,
            PrintDocumentAdapter.LayoutResultCallback callback,
            Bundle metaData) {
        // Builds a fresh document on every layout pass. onWrite closes it and sets it to null, and
        // a later write starts a new one.
        if (myPdfDocument != null)
            myPdfDocument.close();
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);

        // The document is created before the cancel check, so a cancelled layout still leaves an
        // open document for the next onLayout or onWrite to close or reuse.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        computePageCount(newAttributes);
        if (this.totalpages > 0) {
            // print_salesreturn.pdf is the name the print framework shows for the job.
            PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("print_salesreturn.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages).build();
            // Passing true tells the framework the layout changed, so it asks for the pages to be
            // written again.
            callback.onLayoutFinished(pdi, true);
        } else {
            callback.onLayoutFailed("Page count is zero.");
        }
    }

    /**
     * Draws every estimated page in order and writes only the requested ranges to the destination,
     * then reports those same ranges as written.
     */
    @Override
    public void onWrite(final PageRange[] pageRanges, final ParcelFileDescriptor destination,
            final CancellationSignal cancellationSignal, final PrintDocumentAdapter.WriteResultCallback callback) {
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        // Resets the item position and the totals flag so each write starts from the first item,
        // even when the framework writes more than once.
        lastPrintItemPosition = 0;
        totalsDrawn = false;
        // Pages outside the requested range are still drawn, on a scratch document that is never
        // written, so the item split matches that of a full print.
        PdfDocument skippedPages = new PdfDocument();
        for (int i = 0; i < totalpages; i++) {
            PdfDocument target = pageInRange(pageRanges, i) ? myPdfDocument : skippedPages;
            // The page index given to PageInfo is 0-based, matching the numbers in PageRange.
            PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
            final PdfDocument.Page page = target.startPage(newPage);
            // On cancel, the page just started is finished before both documents are closed, since
            // PdfDocument requires an open page to be finished.
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
                target.finishPage(page);
                skippedPages.close();
                myPdfDocument.close();
                myPdfDocument = null;
                return;
            }
            drawPage(page, i);
            target.finishPage(page);
        }
        skippedPages.close();
        
        try {
            // Only pages from the requested ranges are in myPdfDocument, so only those reach the
            // output file.
            myPdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
            
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // Runs after both success and failure, so a new document is needed before the next
            // write, and onWrite creates one when it finds null.
            myPdfDocument.close();
            myPdfDocument = null;
        }
        callback.onWriteFinished(pageRanges);

    }
}
