/*
 * Renders a sales return as a paginated PDF with Android's PdfDocument and saves it in a share
 * folder under public Documents storage. Every value comes from seven cursors the caller supplies,
 * plus settings from the application database. The constructor loads the column layout, measures
 * item names to estimate a page count, and then calls createPdf, which draws the pages in order
 * through drawPage. drawPage draws the header block, then item rows that continue from where the
 * previous page stopped. On the page where the rows end, if room is left, it adds the subtotal,
 * ledger lines, net amount, HSN tax summary and footer. The canvas, paint, baseLine, HEADING_TOP,
 * lastPrintItemPosition and totalsPrinted fields carry state from one call to the next, so pages
 * have to be drawn in order from the first.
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

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.google.zxing.BarcodeFormat;

/**
 * All work happens inside the constructor, which ends by writing the file, so the caller gets back
 * an object whose document is already closed. Coordinates are PDF points measured from the
 * top-left corner of the page.
 */
public class CreateSalesReturnFormat3PDF {
    /**
     * Used to load the font asset and the payment string resource.
     */
    private final Context context;
    /**
     * The caller owns these cursors; the drawing code moves their positions freely and does not
     * close them. Columns are read by index, so each query must return its columns in the order
     * this class expects, for example the master row's net amount at index 2 and the party state
     * at index 11.
     */
    private final Cursor CompanyCur, MasterCur, DetailCur, LedgerCur, FootCur, HSNSummaryCur, DataSubTotalCur;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    private final ApplicationPermissions permissions;
    /**
     * Created and closed by createPdf, so once the constructor returns it holds a closed document.
     */
    public PdfDocument myPdfDocument;
    /**
     * Name of the output file inside the share folder, used as given.
     */
    private String fileName;
    private final Typeface typeface;
    /**
     * A single Paint serves every drawing method. Each method sets only the alignment, size, style
     * and flags it needs and inherits the rest from earlier steps, so moving set calls around
     * changes later text.
     */
    private final Paint paint;
    /**
     * Reused rectangle that getTextBounds fills for the width checks on item names and the IRN
     * text.
     */
    private final Rect bounds;
    /**
     * Top and bottom of the outer page border. createPageHeaders sets them, with rectto being
     * rectfr + 756, and createpageFooter reuses them for the signature box and to redraw the
     * border; with the default top margin they are 44 and 800.
     */
    int rectfr, rectto;
    /**
     * baseLine is the running y position that every drawing method reads and advances; a method
     * called later starts from where the previous one left it unless it resets it.
     */
    int baseLine, leftMargin;// start x,y position
    private Canvas canvas;
    /**
     * X edges of the item table columns. Values are drawn right-aligned two points left of the
     * next column's edge, and captions are centred between two edges. The active print format row
     * replaces all of them when one exists. A MARGIN_UNIT of zero or less means no separate unit
     * column: the quantity then carries its unit name and the rate gets a second "Per" line.
     */
    private int MARGIN_LEFT = 30,// Left Document Margin
            MARGIN_SL = 30,// SL No
            MARGIN_ITEM_CODE = 0,// Part No
            MARGIN_ITEM_NAME = 50,// Item name
            MARGIN_HSN = 260,// HSN
            MARGIN_QTY = 300,// Qty
            MARGIN_BILLQTY = 342,
            MARGIN_MRP = 384,// MRP
            MARGIN_RATE = 429,// Rate
            MARGIN_UNIT = 474,// Unit
            MARGIN_DESC = 500,// Disc%
            MARGIN_AMOUNT = 522,// Amount
            MARGIN_RIGHT = 565,// Gross Amount
            MARGIN_INDIA_EINVOICE_QR = 450;
    /**
     * MARGIN_TOP_FOOTER_START is the lowest y an item row may reach; drawPage also tests rows
     * against the literal 715, which matches it.
     */
    private final int MARGIN_TOP_START = 32,// Start position
            MARGIN_TOP_ENDFIELD = 800,// end position
            MARGIN_TOP_FOOTER_START = 715;
    /**
     * Computed once in the constructor; createPdf draws this many pages and each header prints it
     * after "of".
     */
    public int totalpages = 0;
    /**
     * MARGIN_TOP_ITEM_START only feeds the page estimate, since rows are actually placed below
     * wherever the header ends. The other two start at 683 and 693 and are lowered in the
     * constructor by the height reserved for the HSN area; they fix where the net amount rule and
     * total go on the last page.
     */
    private int MARGIN_TOP_ITEM_START = 178,// Items Start position
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_FOOTER_START - 32,
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_FOOTER_START - 22;
    /**
     * One-based number of the page being drawn, set by drawPage before the header prints it.
     */
    int PageNo = 0;
    private final String qrNarration = "";
    /**
     * Text sizes in points passed to setTextSize.
     */
    private final int NORMAL_SIZE = 8,
            TITLE_SIZE = 12,
            MIDIUM_SIZE = 10,
            LARGE_SIZE = 14,
            TOTAL_SIZE = 9;
    /**
     * Height reserved for the amount-in-words and HSN summary area, set once in the constructor;
     * both the page estimate and the totals fit tests add it.
     */
    private int HSNSUMMARYSIZE = 0;
    /**
     * Decimal places for money values, spliced into format strings, so 2 yields "%.2f".
     */
    private int currencyNOD = 2;
    /**
     * E-invoice values read from named master columns; the header draws the e-invoice block only
     * when IEI is 1, INDEIDetails is "Yes" and the IRN is not empty.
     */
    private String INDEIDetails = "No", INDEIQREncryptedData = "", INDEIIRNNumber = "", INDEIACKNumber = "", INDEIACKDate = "";
    /**
     * Page size in points, 595 by 842 unless the print format row gives other values.
     */
    private int pageHeight, pageWidth;

    /**
     * Setup order matters. updateColumnFieldsAlignment overwrites the margins, so the e-invoice
     * shift, the quantity column shift and the HSN reservations have to follow it. createPdf has
     * to come last because it draws with all of them. The PDF is written on the calling thread
     * before the constructor returns.
     */
    public CreateSalesReturnFormat3PDF(Context mcontext, Cursor mCompanyCur, Cursor mMasterCur, Cursor mDetailCur, Cursor mLedgerCur, Cursor mFootCur, Cursor mHSNSummaryCur, Cursor mDataSubTotalCur, String filename) {
        totalpages = 0;
        context = mcontext;
        CompanyCur = mCompanyCur;
        MasterCur = mMasterCur;
        DetailCur = mDetailCur;
        LedgerCur = mLedgerCur;
        FootCur = mFootCur;
        HSNSummaryCur = mHSNSummaryCur;
        DataSubTotalCur = mDataSubTotalCur;
        fileName = filename;
        // Feature flags are read once; gstTax and IEI decide which tax labels and blocks appear on
        // every page.
        permissions = Utils.getApplicationFeatures();

        PageNo = 0;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        // Decimal count for money, used by every amount format below.
        currencyNOD = dbUtils.getCurrencyDecimals();
        //Page Orientation Config
        pageHeight = 842;
        pageWidth = 595;
        // Must run before any margin is adjusted below, because it assigns the stored values
        // outright and would discard earlier adjustments such as the e-invoice shift.
        updateColumnFieldsAlignment();

        // Font loaded from the app's assets; all text drawn through paint uses it.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);
        bounds = new Rect();

        // When the e-invoice block will be drawn, the item area starts 122 points lower, which is
        // the same height setIndianEInvoiceDetails adds to baseLine, so the page estimate uses the
        // smaller item area.
        if (permissions.IEI == 1) {
            mMasterCur.moveToPosition(0);
            INDEIDetails = mMasterCur.getString(mMasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
            INDEIQREncryptedData = mMasterCur.getString(mMasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
            INDEIIRNNumber = mMasterCur.getString(mMasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
            INDEIACKNumber = mMasterCur.getString(mMasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
            INDEIACKDate = mMasterCur.getString(mMasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();
            if (INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {
                MARGIN_TOP_ITEM_START += 122;
            }
        }

        // Without return/replace quantities, the single quantity column takes only the width of
        // the billed quantity column and the freed space goes to HSN and item name. With defaults
        // qtyDiff is 384 - 342 = 42, so MARGIN_HSN moves from 260 to 302 and MARGIN_QTY from 300
        // to 342. When there is no MRP column, the rate edge is used instead.
        if (!dbUtils.isRpQty()) {
            int qtyDiff = MARGIN_MRP > 0 ? (MARGIN_MRP - MARGIN_BILLQTY) : (MARGIN_RATE - MARGIN_BILLQTY);
            MARGIN_HSN += qtyDiff;
            MARGIN_QTY += qtyDiff;
        } else {
            // In the return/replace layout the shift is zero with or without an MRP column, so
            // the HSN and quantity edges stay where the format put them.
            int mrpDiff = MARGIN_MRP > 0 ? (MARGIN_MRP - MARGIN_MRP) : (MARGIN_RATE - MARGIN_RATE);
            MARGIN_HSN += mrpDiff;
            MARGIN_QTY += mrpDiff;
        }

        // Counts of item names that fit on one line and names that wrap, measured at NORMAL_SIZE
        // for the page estimate.
        int noSLine = 0, noUpLine = 0;

        if (mDetailCur.getCount() > 0) {
            for (int i = 0; i < mDetailCur.getCount(); i++) {
                // Each detail row is visited once here and again in drawPage, so the cursor
                // position after the constructor does not matter.
                mDetailCur.moveToPosition(i);
                String text1 = mDetailCur.getString(1);
                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(text1, 0, text1.length(), bounds);
                // A name counts as wrapping when its width plus 20 points passes the name column's
                // width; with return/replace defaults that column is 260 - 50 = 210 points.
                if (bounds.width() + 20 > (MARGIN_HSN - MARGIN_ITEM_NAME)) {
                    noUpLine++;
                } else {
                    noSLine++;
                }
            }
        }
        // Both kinds of name add 10 points, so each row counts 25 whether it wraps or not.
        // Example: 10 rows, 2 ledger lines and 3 HSN rows with the tax table give 10*25 + 20 =
        // 270, plus 20 + 87 = 377, plus 74 + 36 = 110, for 487.
        int pageheight = (noUpLine * 10) + (noSLine * 10) + (mDetailCur.getCount() * 15) + 20;
        pageheight += (mLedgerCur.getCount() * 10) + 87;
        // Here the HSN table is not drawn, only the amount in words, so 74 points are reserved.
        // HSNSUMMARYSIZE starts at 0, so the compound assignment sets it to 74 and adds the same
        // amount to the estimate.
        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
            pageheight += (HSNSUMMARYSIZE += 74);
            MARGIN_TOP_LAST_TOTAL_FIELD -= 74;
            MARGIN_TOP_LAST_ITEMFIELD -= 74;
        } else {
            // With the HSN table, 12 points are added per summary row. With 3 rows the reserve is
            // 110, the total field moves from 693 to 583 and the last item field from 683 to 573.
            pageheight += (HSNSUMMARYSIZE += (74 + (mHSNSummaryCur.getCount() * 12)));
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74 - (mHSNSummaryCur.getCount() * 12);
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74 - (mHSNSummaryCur.getCount() * 12);
        }

        // The estimate is divided by the usable item height per page. With the defaults, 715 - 178
        // = 537; an estimate of 521 gives ceil(0.97) = 1 page. createPdf draws exactly this many
        // pages, so rows or totals past it are never drawn.
        totalpages = (int) Math.ceil((double) pageheight / (MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START));

        // Drawing starts only after totalpages is known, because each page header prints it.
        createPdf();
    }

    /**
     * Draws the amount in words 10 points below position and, for a registered company whose
     * gstTax is not 1000, the HSN tax summary table. Table x positions are fixed numbers, not the
     * MARGIN_* column edges. When the party state equals the company state, tax shows as two
     * rate/amount pairs; otherwise it shows as one. The method leaves baseLine below the tax in
     * words and clears all paint flags, which the footer then inherits.
     */
    private void createHSNArea(int hsnRowCount, int position, double totalNetAmount) {
        baseLine = position + 10;
        leftMargin = MARGIN_LEFT;
        System.out.println("#### : HSN : STRAT :" + baseLine);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        // The net amount is converted to words and prefixed with the main currency; the caption
        // and the words take two 10-point lines, which the 20-point step below moves past.
        canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(totalNetAmount), leftMargin + 10, baseLine + 10, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine += 20;

        if (!(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
            if (!dbUtils.isUnregisteredCompany()) {
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
                canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
                canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
                canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);
                MasterCur.moveToFirst();
                // Master column 11 is the party state, as the header also prints it. Comparing it
                // with the company state picks the two-pair or single tax heading here and the
                // matching dividers further down.
                String BillLedger = MasterCur.getString(11).trim();

                if (BillLedger.equals(dbUtils.getStateName())) {
                    canvas.drawText("Central Tax", leftMargin + 205, baseLine + 10, paint);
                    canvas.drawText("Rate", leftMargin + 180, baseLine + 20, paint);
                    canvas.drawText("Amount", leftMargin + 230, baseLine + 20, paint);
                    canvas.drawText("State Tax", leftMargin + 310, baseLine + 10, paint);
                    canvas.drawText("Rate", leftMargin + 295, baseLine + 20, paint);
                    canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
                } else {

                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText("Integrated Tax", 320, baseLine + 10, paint);
                    canvas.drawText("Rate", leftMargin + 230, baseLine + 20, paint);
                    canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);

                    paint.setTextAlign(Paint.Align.LEFT);
                }
                canvas.drawText("Total", leftMargin + 450, baseLine + 10, paint);
                canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 20, paint);
                // taxStart is the table top and taxEnd the lower half of the heading. Dividers
                // that split a tax group into rate and amount start at taxEnd, so the group
                // caption above them stays undivided.
                int taxStart = baseLine;
                int taxEnd = baseLine + 15;
                canvas.drawLine(205, baseLine + 12, 320, baseLine + 12, paint);
                canvas.drawLine(320, baseLine + 12, 435, baseLine + 12, paint);
                paint.setFakeBoldText(false);

                // The heading block is 22 points tall before the first summary row.
                baseLine += 22;
                System.out.println("#### : HSN : HEAD END :" + baseLine);
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
                double totalAmount = 0, totalNetTax = 0, CgstTax = 0, SgstTax = 0;
                // Each summary row takes 12 points. Its columns are: 0 HSN code, 1 taxable value,
                // 2 and 3 the two rates, 4 and 5 the two amounts, 6 a single tax amount and 7 its
                // rate.
                for (int l = 0; l < hsnRowCount; l++) {
                    HSNSummaryCur.moveToPosition(l);
                    paint.setTextAlign(Paint.Align.LEFT);
                    // Taxable value is summed as read, while tax parts go through roundValue with
                    // currencyNOD before being added, the same call used for the printed row
                    // values, so the tax totals add up the printed figures.
                    totalAmount += HSNSummaryCur.getDouble(1);
                    CgstTax += dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                    SgstTax += dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                    canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + 10, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), 203, baseLine + 10, paint);
                    // The two-pair layout is used only when gstTax is 1 and the states match; any
                    // other gstTax value reaching this point prints the single tax column.
                    if (permissions.gstTax == 1) {
                        if (BillLedger.equals(dbUtils.getStateName())) {
                            canvas.drawText(HSNSummaryCur.getString(2) + "%", 248, baseLine + 10, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)), 318, baseLine + 10, paint);
                            canvas.drawText(HSNSummaryCur.getString(3) + "%", 363, baseLine + 10, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), 433, baseLine + 10, paint);
                            totalNetTax += (dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD));
                            canvas.drawText(String.format("%." + currencyNOD + "f", (dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD))), MARGIN_RIGHT - 2, baseLine + 10, paint);
                        } else {
                            totalNetTax += dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                            // The rate is appended as a double, so a rate of 18 prints as "18.0%".
                            canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 10, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);
                        }
                    } else {
                        totalNetTax += dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);
                    }
                    canvas.drawLine(MARGIN_LEFT, baseLine + 12, MARGIN_RIGHT, baseLine + 12, paint);
                    baseLine += 12;
                }
                // An extra 12 points hold the totals row, whose texts sit 3 points above its
                // closing line.
                baseLine += 12;
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setFlags(0);
                paint.setFakeBoldText(false);
                paint.setTextSize(NORMAL_SIZE);
                canvas.drawText("Total", 42, baseLine - 3, paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.format("%." + currencyNOD + "f", totalAmount), 203, baseLine - 3, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", totalNetTax), MARGIN_RIGHT - 2, baseLine - 3, paint);
                // The split totals come from CgstTax and SgstTax, which are summed for every row
                // whichever branch drew it.
                if (permissions.gstTax == 1 && BillLedger.equals(dbUtils.getStateName())) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(CgstTax, currencyNOD)), 318, baseLine - 3, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(SgstTax, currencyNOD)), 433, baseLine - 3, paint);
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(totalNetTax, currencyNOD)), 433, baseLine - 3, paint);
                }


                paint.setFlags(0);
                paint.setFakeBoldText(false);
                paint.setTextSize(NORMAL_SIZE);
                // Dividers at x 150, 205 and 435 run from the table top to the totals line and
                // bound the taxable value and total tax columns in both layouts.
                canvas.drawLine(150, baseLine, 150, taxStart, paint);
                canvas.drawLine(205, baseLine, 205, taxStart, paint);
                canvas.drawLine(435, baseLine, 435, taxStart, paint);

                if (BillLedger.equals(dbUtils.getStateName())) {
                    canvas.drawLine(250, baseLine, 250, taxEnd, paint);
                    canvas.drawLine(365, baseLine, 365, taxEnd, paint);
                    canvas.drawLine(320, baseLine, 320, taxStart, paint);
                } else {
                    canvas.drawLine(320, baseLine, 320, taxEnd, paint);
                }
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
                // setFlags replaces every flag, leaving only fake bold on; the setFlags(0) at the
                // end clears it for later drawing.
                paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
                canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(totalNetTax), leftMargin + 115, baseLine + 10, paint);
                baseLine += 10;
            }
        }
        paint.setFlags(0);
    }

    // Method to create header of a pdf page
    private void createPageHeaders() {

        // Draws the top of every page from the first company and master rows: title and page
        // number, outer border, invoice number and date box, company block at the left, party
        // block from x 310, the optional e-invoice block and the table captions. With defaults and
        // a registered company, baseLine moves from 32 to 44, through 56 to 126 for the company
        // lines, 136 for the tax number, 154 after the final step, and ends at 186, the first
        // row's baseline. HEADING_TOP becomes 154.
        baseLine = MARGIN_TOP_START;
        leftMargin = 296;

        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        // The e-invoice values are read again on each page from the first master row, so the check
        // before setIndianEInvoiceDetails sees the current data even when the constructor skipped
        // them.
        INDEIDetails = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
        INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
        INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
        INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
        INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();
        // Tittle Header Layout
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("SALES RETURN", leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned at the right margin, for example "Page 2 of 3".
        canvas.drawText("Page " + PageNo + " of " + totalpages, MARGIN_RIGHT - 2, baseLine + 10, paint);
        baseLine += 12;
        rectfr = baseLine;
        rectto = baseLine + 756;


        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);
        canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);
        paint.setTextSize(NORMAL_SIZE);
        // Invoice area
        canvas.drawText("INV NO", 304, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        // Master column 0 is the invoice number, drawn right after the "INV NO" caption.
        canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 440, baseLine + 10, paint);
        // Master column 1 is parsed in year-month-day form and shown as day/month/year.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {// Invoice Date
            date = inputFormat.parse(MasterCur.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String outputDateStr = new SimpleDateFormat("dd/MM/yyyy").format(date);

        paint.setTextSize(NORMAL_SIZE + 1);
        canvas.drawText(outputDateStr, 470, baseLine + 10, paint);
        paint.setFakeBoldText(true);

        // headerTop is the border top. The party block starts 30 and 40 points below it, so its
        // placement does not depend on how tall the company block grows.
        int headerTop = baseLine;
        int partyTop = headerTop + 30;

        // Company Area
        baseLine = headerTop + 12;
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
        // The pin line draws an empty string when the value is blank, but the line is still
        // advanced, so the following lines keep their place.
        canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine += 10;
        // The company tax number is labelled GSTIN when gstTax is 1 and TRN otherwise, and takes a
        // line only for a registered company whose gstTax is not 1000.
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && !dbUtils.isUnregisteredCompany() && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText((permissions.gstTax == 1 ? "GSTIN :" : "TRN :") + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine += 10;
        }

        // The FSSAI number is drawn on the current line without advancing; the 8-point step below
        // sets the gap before the table in either case.
        if (CompanyCur.getString(35).trim().length() > 0) {//FSSAI
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
        }

        baseLine += 8;

        // Party Area
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        // Master column 4 heads the party block in bold at MIDIUM_SIZE.
        canvas.drawText(MasterCur.getString(4), 310, partyTop, paint);

        int partyLine = headerTop + 40;
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        // Addresses longer than 48 characters are split into 45-character pieces, one per 10-point
        // line; a shorter address takes one line and the next entry goes to headerTop + 50. Only
        // the company block's baseLine decides where the table starts; the party lines never move
        // it.
        int CUSLENGTH = 48, LINEWIDHT = 45;
        if (MasterCur.getString(5).length() > CUSLENGTH) {
            final String[] addressLines = Utils.getsplitByNumber(MasterCur.getString(5).trim(), LINEWIDHT);
            for (int l = 0; l < addressLines.length; l++) {
                canvas.drawText(addressLines[l], 310, partyLine, paint);
                partyLine += 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), 310, partyLine, paint);
            partyLine = headerTop + 50;
        }

        if (MasterCur.getString(10).trim().length() > 0) {//GST
            canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + MasterCur.getString(10), 310, partyLine, paint);
            partyLine += 10;
        }
        if (MasterCur.getString(11).trim().length() > 0) {
            canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode(MasterCur.getString(11).trim()), 310, partyLine, paint);
        }

        // The divider between the company and party blocks starts at y 44, the border top under
        // the default top margin, and ends where the company block ends.
        canvas.drawLine(300, 44, 300, baseLine, paint);

        // The e-invoice block is inserted between the company block and the table and moves
        // baseLine 122 points down.
        if (permissions.IEI == 1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {
            setIndianEInvoiceDetails();
        }

        // Table Header Area
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, paint);
        canvas.drawText("ITEM ", MARGIN_ITEM_CODE + 10, baseLine + 10, paint);
        canvas.drawText("CODE ", MARGIN_ITEM_CODE + 10, baseLine + 20, paint);

        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.CENTER);

        if ((permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) && !dbUtils.isUnregisteredCompany()) {
            // Caption centres use integer division of the column width, for example 260 + (300 -
            // 260) / 2 = 280 for HSN with return/replace defaults.
            canvas.drawText(" HSN", (MARGIN_HSN + ((MARGIN_QTY - MARGIN_HSN) / 2)), baseLine + 10, paint);
        }

        // In return/replace mode QUANTITY spans both quantity columns, with RETURN and REPLACE a
        // line lower; drawDataColumn draws the matching divider and a rule 12 points below the
        // table top.
        if (dbUtils.isRpQty()) {
            canvas.drawText("QUANTITY", (MARGIN_QTY + ((MARGIN_MRP - MARGIN_QTY) / 2)), baseLine + 10, paint);
            canvas.drawText("RETURN", (MARGIN_QTY + ((MARGIN_BILLQTY - MARGIN_QTY) / 2)), baseLine + 20, paint);
            canvas.drawText("REPLACE", (MARGIN_BILLQTY + ((MARGIN_MRP - MARGIN_BILLQTY) / 2)), baseLine + 20, paint);
        } else {
            canvas.drawText("QUANTITY", (MARGIN_QTY + ((MARGIN_MRP - MARGIN_QTY) / 2)), baseLine + 10, paint);
        }
        canvas.drawText("MRP", (MARGIN_MRP + ((MARGIN_RATE - MARGIN_MRP) / 2)), baseLine + 10, paint);
        // With a unit column, RATE is centred over the rate..unit span and UNIT over the
        // unit..discount span; otherwise RATE spans up to the discount edge.
        if (MARGIN_UNIT > 0) {
            canvas.drawText("RATE", (MARGIN_RATE + ((MARGIN_UNIT - MARGIN_RATE) / 2)), baseLine + 10, paint);
            canvas.drawText("UNIT", (MARGIN_UNIT + ((MARGIN_DESC - MARGIN_UNIT) / 2)), baseLine + 10, paint);
        } else {
            canvas.drawText("RATE", (MARGIN_RATE + ((MARGIN_DESC - MARGIN_RATE) / 2)), baseLine + 10, paint);
        }
        canvas.drawText("DISC", (MARGIN_DESC + ((MARGIN_AMOUNT - MARGIN_DESC) / 2)), baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 2, baseLine + 10, paint);

        // HEADING_TOP keeps the table top so drawDataColumn can run column lines from it once the
        // rows are drawn. The caption area is 22 points tall, and the first row sits 10 points
        // below its lower rule.
        HEADING_TOP = baseLine;
        baseLine += 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 10;
    }

    /**
     * lastPrintItemPosition holds the index of the last row drawn on any page, so the next page
     * resumes at the following index. totalsPrinted becomes true once the footer is drawn and
     * stops the leftover-totals branch from drawing them again.
     */
    private int HEADING_TOP, lastPrintItemPosition = 0;
    private boolean totalsPrinted = false;
    /**
     * Draws the footer at fixed y positions: declaration text, signature box with the company name
     * and "Authorised Signatory", a computer-generated note under the border, and the border
     * again. baseLine starts at 765 and is 775 after either the declaration caption or the empty
     * step, so the signature box runs from 755 down to rectto.
     */
    private void createpageFooter() {
        totalsPrinted = true;
        // Tabel Footer area
        int footerTop = 705, footerright = MARGIN_RIGHT;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT;
        baseLine = (footerTop + 10) + 50;

        //Declaration
        String Declaration = dbUtils.getVoucherDeclaration("SALESRETRUN", "");
        // The declaration from voucher settings is split into 53-character pieces, and only the
        // first three are drawn, 10 points apart; any further text is dropped.
        if (Declaration.length() > 0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine += 10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);
            final String[] addressLines = Utils.getsplitByNumber(Declaration.trim(), 53);

            for (int l = 0; l < addressLines.length; l++) {
                if (l < 3) {
                    canvas.drawText(addressLines[l], leftMargin + 10, baseLine + (10 * l), paint);
                }
            }

        } else {
            baseLine += 10;
        }

        paint.setStyle(Paint.Style.STROKE);
        // The signature box starts at x 350 when both isUpiQrInPrint and isUpidCompany return
        // true, and at 290 otherwise.
        if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            canvas.drawRect(350, baseLine - 20, footerright, rectto, paint);
        } else {
            canvas.drawRect(290, baseLine - 20, footerright, rectto, paint);
        }
        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, paint);
        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", 550, rectto - 3, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // Centred at x 296, ten points below the border and outside it.
        canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        baseLine += 20;
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);

        paint.setStyle(Paint.Style.STROKE);
        // The border is drawn again last so its stroke lies over anything drawn before it on this
        // page.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
    }

    /**
     * Draws the vertical column dividers from startPosition to endPosition and the horizontal rule
     * closing the table at endPosition. The HSN divider follows the same tax conditions as the HSN
     * caption and values, and the unit divider appears only when MARGIN_UNIT is positive.
     */
    private void drawDataColumn(int startPosition, int endPosition) {

        // Table data area
        canvas.drawLine(MARGIN_ITEM_CODE, startPosition, MARGIN_ITEM_CODE, endPosition, paint);
        canvas.drawLine(MARGIN_ITEM_NAME, startPosition, MARGIN_ITEM_NAME, endPosition, paint);
        if ((permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) && !dbUtils.isUnregisteredCompany()) {
            canvas.drawLine(MARGIN_HSN, startPosition, MARGIN_HSN, endPosition, paint);
        }
        if (dbUtils.isRpQty()) {
            // In return/replace mode the billed-quantity divider and the rule under QUANTITY start
            // 12 points below the top, so that caption spans both sub-columns.
            canvas.drawLine(MARGIN_BILLQTY, startPosition + 12, MARGIN_BILLQTY, endPosition, paint);
            canvas.drawLine(MARGIN_QTY, startPosition + 12, MARGIN_MRP, startPosition + 12, paint);
        }
        canvas.drawLine(MARGIN_QTY, startPosition, MARGIN_QTY, endPosition, paint);
        if (MARGIN_UNIT > 0) {
            canvas.drawLine(MARGIN_UNIT, startPosition, MARGIN_UNIT, endPosition, paint);
        }
        canvas.drawLine(MARGIN_MRP, startPosition, MARGIN_MRP, endPosition, paint);
        canvas.drawLine(MARGIN_RATE, startPosition, MARGIN_RATE, endPosition, paint);
        canvas.drawLine(MARGIN_DESC, startPosition, MARGIN_DESC, endPosition, paint);
        canvas.drawLine(MARGIN_AMOUNT, startPosition, MARGIN_AMOUNT, endPosition, paint);
        canvas.drawLine(MARGIN_LEFT, endPosition, MARGIN_RIGHT, endPosition, paint);
    }


    // Event method to draw the document
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page, int pagenumber) {

        // Draws one page. Page 1 draws rows from index 0, and later pages start after
        // lastPrintItemPosition. A row is drawn only if its estimated height fits above 715;
        // otherwise the columns are closed and the rest wait for the next page. After the last
        // row, totals go on the same page only if they fit. If they do not, the table is closed at
        // the footer start and the final branch draws the totals on the following page.
        canvas = page.getCanvas();
        PageNo = pagenumber + 1;
        createPageHeaders();
        leftMargin = MARGIN_LEFT;
        // Starting of the pdf page of the items loop
        if (PageNo == 1) {

            // Each row is first measured at the size the header left, NORMAL_SIZE, to estimate a
            // height of 10 or 25 points.
            for (int i = 0; i < DetailCur.getCount(); i++) {
                //Start of the table data area by detail data looping
                String text1 = null;
                int text1Width = 0, DataTempItemCount = 0;// Set the data template
                int yspace = 0;
                DetailCur.moveToPosition(i);
                text1 = DetailCur.getString(1);
                paint.getTextBounds(text1, 0, text1.length(), bounds);
                text1Width = bounds.width();
                // The fit estimate treats a name as two lines when it is wider than the name
                // column minus 10, for example 200 points with return/replace defaults.
                if (text1Width > (MARGIN_HSN - MARGIN_ITEM_NAME - 10)) {
                    DataTempItemCount = 2;
                } else {
                    DataTempItemCount = 1;
                }
                int ItemHeight = DataTempItemCount == 1 ? 10 : 25;
                // Example: at baseLine 700 a one-line row needs 710 and fits, while a wrapping row
                // needs 725 and ends the page, with the columns closed at 725.
                if ((baseLine + ItemHeight) > 715) {// check end page
                    drawDataColumn(HEADING_TOP, baseLine + ItemHeight);
                    break;
                }
                // Recorded only for rows that pass the fit test, so the next page resumes at the
                // first row not drawn.
                lastPrintItemPosition = i;
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, baseLine, paint);
                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                // The name is measured again bold at MIDIUM_SIZE, because that is how it is drawn.
                paint.getTextBounds(text1, 0, text1.length(), bounds);
                text1Width = bounds.width();
                if (text1Width > (MARGIN_HSN - MARGIN_ITEM_NAME - 10)) {
                    int singletext1Width = bounds.width() / text1.length();
                    String[] parts = text1.split(" ");
                    int nom = 10;
                    for (int l = 0; l < parts.length; l++) {
                        paint.getTextBounds(parts[l].trim(), 0, parts[l].trim().length(), bounds);
                        if ((nom + MARGIN_ITEM_NAME + bounds.width()) <= MARGIN_HSN) {
                            canvas.drawText(parts[l].trim(), (MARGIN_ITEM_NAME + nom), baseLine + yspace, paint);
                            nom = nom + bounds.width() + singletext1Width;
                        } else {
                            yspace = yspace + 10;
                            canvas.drawText(parts[l].trim(), MARGIN_ITEM_NAME + 10, baseLine + yspace, paint);
                            nom = 10 + bounds.width() + singletext1Width;
                        }
                    }
                } else {
                    canvas.drawText(text1, (MARGIN_ITEM_NAME + 10), baseLine, paint);// Item Name
                }
                paint.setFakeBoldText(false);
                paint.setTextSize(NORMAL_SIZE);
                paint.setTextAlign(Paint.Align.LEFT);
                // Detail column 32 is the item code and column 2 the HSN code, which appears only
                // under the same tax conditions as its caption.
                canvas.drawText(DetailCur.getString(32).trim(), (MARGIN_ITEM_CODE + 1), baseLine, paint);// Item code
                if ((permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) && !dbUtils.isUnregisteredCompany()) {
                    canvas.drawText(DetailCur.getString(2), (MARGIN_HSN + 2), baseLine, paint);// HSN COde
                }
                paint.setTextAlign(Paint.Align.RIGHT);
                // Quantities use detail column 30 as their decimal count, so 3 gives "%.3f", and
                // the shown quantity is columns 19 + 20. In return/replace mode column 22 fills
                // the replace column. Without a unit column, unit name column 28 is appended, and
                // a second line shows the alternate quantity (23 + 24, replace 26) with unit
                // column 29 and decimal count column 31, unless column 29 is blank or "Not
                // Applicable".
                if (dbUtils.isRpQty()) {
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(22))), MARGIN_MRP - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(28), MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(22))) + " " + DetailCur.getString(28), MARGIN_MRP - 2, baseLine, paint);
                        // yspace is raised to at least 10 here, so the row advances at least 25
                        // points and leaves room for the second line.
                        if (yspace <= 0) {
                            yspace += 10;
                        }
                        if (!DetailCur.getString(29).trim().isEmpty()) {
                            if (!DetailCur.getString(29).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(23) + DetailCur.getDouble(24))) + " " + DetailCur.getString(29), MARGIN_BILLQTY - 2, baseLine + yspace, paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(26))) + " " + DetailCur.getString(29), MARGIN_MRP - 2, baseLine + yspace, paint);
                            }
                        }
                    }
                } else {
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_MRP - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(28), MARGIN_MRP - 2, baseLine, paint);
                        if (yspace <= 0) {
                            yspace += 10;
                        }
                        if (!DetailCur.getString(29).trim().isEmpty()) {
                            if (!DetailCur.getString(29).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(23) + DetailCur.getDouble(24))) + " " + DetailCur.getString(29), MARGIN_MRP - 2, baseLine + yspace, paint);
                            }
                        }
                    }
                }

                paint.setTextAlign(Paint.Align.RIGHT);
                // Detail column 18, drawn under MRP, is left blank when zero or negative.
                canvas.drawText(DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);
                // With a unit column, column 6 ends at the unit edge and column 5 sits under UNIT.
                // Without one, column 6 ends at the discount edge and "Per" with column 27 goes on
                // the line below.
                if (MARGIN_UNIT > 0) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                    if (yspace <= 0) {
                        yspace += 10;
                    }
                    canvas.drawText("Per " + DetailCur.getString(27), MARGIN_DESC - 2, baseLine + yspace, paint);
                }
                // Detail column 10 goes under DISC through the shared decimal formatter, and
                // column 17 goes at the right margin under AMOUNT.
                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);
                // The row advances by yspace plus 15: 15 points for a one-line row, 25 for a name
                // wrapped once or any row with a second line.
                baseLine += (yspace + 15);
            }


            //end current page of the last item and printing Footer tottals
            if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {

                // Example: with 3 HSN rows the limit is min(715, 573 + 110) = 683, and with 2
                // ledger lines endPage is baseLine + 20 + 20 + 110, so the rows must end above
                // 533.
                int endPage = baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE;
                if (endPage < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {

                    // Table Footer area
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine += 10;
                    paint.setFakeBoldText(true);//Subtot&LedAmount
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine += 10;
                    for (int l = 0; l < LedgerCur.getCount(); l++) {
                        LedgerCur.moveToPosition(l);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                        baseLine += 10;
                    }
                    // The net amount, master column 2, goes at the fixed
                    // MARGIN_TOP_LAST_TOTAL_FIELD instead of baseLine, so it sits directly above
                    // the HSN area whatever the row count. The short rule over the amount column
                    // is at the last item field + 1, for example 583 and 574 with 3 HSN rows.
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);// Netamu
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);// Netamu above line

                    paint.setFakeBoldText(false);// Table net total
                    // The columns close one point below the net amount, and the HSN area starts
                    // one point below that, so the two blocks share no line.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

                    createHSNArea(HSNSummaryCur.getCount(), (MARGIN_TOP_LAST_TOTAL_FIELD + 2), MasterCur.getDouble(2));
                    createpageFooter();
                } else {
                    // The totals do not fit, so the table closes at the footer start; the next
                    // page finds no rows left and takes the final branch.
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                }
            }
        } else {


            // A continuation page either carries on with the remaining rows or, when none remain,
            // draws only the pending totals.
            if ((lastPrintItemPosition + 1) != DetailCur.getCount()) {
                for (int i = lastPrintItemPosition + 1; i < DetailCur.getCount(); i++) {
                    //Start of the table data area by detail data looping
                    String text1 = null;
                    int text1Width = 0, DataTempItemCount = 0;// Set the data template
                    int yspace = 0;
                    DetailCur.moveToPosition(i);
                    text1 = DetailCur.getString(1);
                    paint.getTextBounds(text1, 0, text1.length(), bounds);
                    text1Width = bounds.width();
                    if (text1Width > (MARGIN_HSN - MARGIN_ITEM_NAME - 10)) {
                        DataTempItemCount = 2;
                    } else {
                        DataTempItemCount = 1;
                    }
                    int ItemHeight = DataTempItemCount == 1 ? 10 : 25;
                    if ((baseLine + ItemHeight) > 715) {// check end page
                        drawDataColumn(HEADING_TOP, baseLine + ItemHeight);
                        break;
                    }
                    lastPrintItemPosition = i;
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, baseLine, paint);
                    paint.setFakeBoldText(true);
                    paint.setTextSize(MIDIUM_SIZE);
                    paint.getTextBounds(text1, 0, text1.length(), bounds);
                    text1Width = bounds.width();
                    if (text1Width > (MARGIN_HSN - MARGIN_ITEM_NAME - 10)) {
                        int singletext1Width = bounds.width() / text1.length();
                        String[] parts = text1.split(" ");
                        int nom = 10;
                        for (int l = 0; l < parts.length; l++) {
                            paint.getTextBounds(parts[l].trim(), 0, parts[l].trim().length(), bounds);
                            if ((nom + MARGIN_ITEM_NAME + bounds.width()) <= MARGIN_HSN) {
                                canvas.drawText(parts[l].trim(), (MARGIN_ITEM_NAME + nom), baseLine + yspace, paint);
                                nom = nom + bounds.width() + singletext1Width;
                            } else {
                                yspace = yspace + 10;
                                canvas.drawText(parts[l].trim(), MARGIN_ITEM_NAME + 10, baseLine + yspace, paint);
                                nom = 10 + bounds.width() + singletext1Width;
                            }
                        }
                    } else {
                        canvas.drawText(text1, (MARGIN_ITEM_NAME + 10), baseLine, paint);// Item Name
                    }
                    paint.setFakeBoldText(false);
                    paint.setTextSize(NORMAL_SIZE);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailCur.getString(32).trim(), (MARGIN_ITEM_CODE + 1), baseLine, paint);// Item code
                    if ((permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) && !dbUtils.isUnregisteredCompany()) {
                        canvas.drawText(DetailCur.getString(2), (MARGIN_HSN + 2), baseLine, paint);// HSN COde
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);

                    if (dbUtils.isRpQty()) {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(22))), MARGIN_MRP - 2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(28), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(22))) + " " + DetailCur.getString(28), MARGIN_MRP - 2, baseLine, paint);
                            if (yspace <= 0) {
                                yspace += 10;
                            }
                            if (!DetailCur.getString(29).trim().isEmpty()) {
                                if (!DetailCur.getString(29).trim().equals("Not Applicable")) {
                                    canvas.drawText(String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(23) + DetailCur.getDouble(24))) + " " + DetailCur.getString(29), MARGIN_BILLQTY - 2, baseLine + yspace, paint);
                                    canvas.drawText(String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(26))) + " " + DetailCur.getString(29), MARGIN_MRP - 2, baseLine + yspace, paint);
                                }
                            }
                        }
                    } else {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_MRP - 2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(28), MARGIN_MRP - 2, baseLine, paint);
                            if (yspace <= 0) {
                                yspace += 10;
                            }
                            if (!DetailCur.getString(29).trim().isEmpty()) {
                                if (!DetailCur.getString(29).trim().equals("Not Applicable")) {
                                    canvas.drawText(String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(23) + DetailCur.getDouble(24))) + " " + DetailCur.getString(29), MARGIN_MRP - 2, baseLine + yspace, paint);
                                }
                            }
                        }
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                        if (yspace <= 0) {
                            yspace += 10;
                        }
                        canvas.drawText("Per " + DetailCur.getString(27), MARGIN_DESC - 2, baseLine + yspace, paint);
                    }
                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine += (yspace + 15);
                }


                //end current page of the last item and printing Footer tottals
                if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {

                    int endPage = baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE;
                    if (endPage < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {

                        // Table Footer area
                        DataSubTotalCur.moveToPosition(0);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine += 10;
                        paint.setFakeBoldText(true);//Subtot&LedAmount
                        canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
                        baseLine += 10;
                        for (int l = 0; l < LedgerCur.getCount(); l++) {
                            LedgerCur.moveToPosition(l);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                            baseLine += 10;
                        }
                        // On continuation pages the net amount is drawn at TOTAL_SIZE, and the
                        // size is restored right after.
                        paint.setTextSize(TOTAL_SIZE);
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);// Netamu
                        paint.setTextSize(NORMAL_SIZE);
                        canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);// Netamu above line
                        paint.setFakeBoldText(false);// Table net total
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

                        createHSNArea(HSNSummaryCur.getCount(), (MARGIN_TOP_LAST_TOTAL_FIELD + 2), MasterCur.getDouble(2));
                        createpageFooter();
                    } else {
                        baseLine = MARGIN_TOP_FOOTER_START;
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                    }
                }

            } else {

                // close tables and print Footer tottals
                int endPage = baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE;
                // This branch runs when all rows were printed on an earlier page and the totals
                // are not printed yet.
                if (!totalsPrinted &&
                        endPage < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {

                    // Table Footer area
                    DataSubTotalCur.moveToPosition(0);
                    // baseLine here is the first-row position the header left, so the subtotal
                    // takes the place of the first item row, without the 10-point step the other
                    // branches take.
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setFakeBoldText(true);//Subtot&LedAmount
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine += 10;
                    for (int l = 0; l < LedgerCur.getCount(); l++) {
                        LedgerCur.moveToPosition(l);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                        baseLine += 10;
                    }
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);// Netamu
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);// Netamu above line
                    paint.setFakeBoldText(false);// Table net total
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

    /**
     * Fills the qr_payment string resource with the company payment info, phone, an empty field,
     * the net amount at currencyNOD places and the upper-cased currency code. It then encodes the
     * result as a 98 by 98 QR bitmap and returns null if encoding throws.
     */
    private Bitmap getQrCode() {
        String qrString = context.getString(R.string.qr_payment, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), "", String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), dbUtils.getCompanyCurrencyCode().toUpperCase());
        Bitmap qrImage = null;
        try {
            com.journeyapps.barcodescanner.BarcodeEncoder convertnw = new com.journeyapps.barcodescanner.BarcodeEncoder();
            qrImage = convertnw.encodeBitmap(qrString, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception ignored) {
        }
        return qrImage;
    }

    /**
     * Draws a separator at the current baseLine and the QR image from the encrypted data at x
     * MARGIN_INDIA_EINVOICE_QR, 5 points below. It then moves baseLine 122 points down and stacks
     * the text upward from there: ACK NO label at -70 and value at -60, ACK DATE label at -50 and
     * value at -40, IRN label at -20 and IRN at -10.
     */
    private void setIndianEInvoiceDetails() {

        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        Bitmap qrBitmap = Utils.getQrCodePaymentPDF(INDEIQREncryptedData);
        if (qrBitmap != null) {
            canvas.drawBitmap(qrBitmap, MARGIN_INDIA_EINVOICE_QR, baseLine + 5, paint);
        }
        baseLine = baseLine + 122;
        paint.getTextBounds(INDEIIRNNumber, 0, INDEIIRNNumber.length(), bounds);
        int base = 0;
        // With defaults this leaves 450 - 34 = 416 points for the IRN before it is split.
        int widthTobecheck = MARGIN_INDIA_EINVOICE_QR - (MARGIN_SL + 4);
        if (bounds.width() > (widthTobecheck)) {
            if (bounds.width() > widthTobecheck) {
                // A long IRN is split into 90-character pieces drawn 10 points apart going down.
                // base ends at 10 times the index of the last non-blank piece and moves the labels
                // up by the same amount: with two pieces base is 10, the pieces sit at -10 and 0,
                // and the IRN label sits at -30.
                List<String> strs = Utils.splitEqually(INDEIIRNNumber, 90);
                for (int l = 0; l < strs.size(); l++) {
                    if (!strs.get(l).trim().isEmpty()) {
                        base = l * 10;
                        canvas.drawText(strs.get(l), MARGIN_SL + 4, baseLine - 10 + base, paint);
                    }
                }
            } else {
                canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, baseLine - 10, paint);
            }
        } else {
            canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, baseLine - 10, paint);
        }


        paint.setFakeBoldText(true);
        canvas.drawText("IRN NUMBER", MARGIN_SL + 4, baseLine - (20 + base), paint);
        canvas.drawText("ACK DATE", MARGIN_SL + 4, baseLine - (50 + base), paint);
        canvas.drawText("ACK NO", MARGIN_SL + 4, baseLine - (70 + base), paint);
        paint.setFakeBoldText(false);
        canvas.drawText(INDEIACKDate, MARGIN_SL + 4, baseLine - (40 + base), paint);
        canvas.drawText(INDEIACKNumber, MARGIN_SL + 4, baseLine - (60 + base), paint);

    }

    /**
     * Loads the layout from the active RegularPrintFormatDetails row whose ServerId matches
     * dbUtils.getA4Format(). The first such row sets the page size, every column edge and the item
     * start. With no row, the defaults stay, and MARGIN_INDIA_EINVOICE_QR and the vertical limits
     * are not part of the row in either case.
     */
    private void updateColumnFieldsAlignment() {
        Cursor cursor = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'", new String[]{String.valueOf(dbUtils.getA4Format())});
        if (cursor != null) {

            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                pageHeight = cursor.getInt(cursor.getColumnIndexOrThrow("PaperHeight"));
                pageWidth = cursor.getInt(cursor.getColumnIndexOrThrow("PaperWidth"));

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
                MARGIN_ITEM_CODE = cursor.getInt(cursor.getColumnIndexOrThrow("PartNo"));
                MARGIN_TOP_ITEM_START = cursor.getInt(cursor.getColumnIndexOrThrow("ItemTopStarting"));


            }
            cursor.close();
        }

    }
    // create a instance of PDF document

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf() {
        // Create instance of the PdfDocument class
        myPdfDocument = new PdfDocument();
        // The folder is Documents plus the share path in public external storage, found through
        // getExternalStoragePublicDirectory on API level 30 and later and built from
        // getExternalStorageDirectory before that. Utils.deleteFiles runs on the folder before
        // writing, and the folder is created again if it no longer exists afterwards.
        try {
            File pdfFilePath = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pdfFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            } else {
                pdfFilePath = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            }
            if (!pdfFilePath.exists()) {
                pdfFilePath.mkdirs();
            }
            Utils.deleteFiles(pdfFilePath);
            if (!pdfFilePath.exists()) {
                pdfFilePath.mkdirs();
            }
            File pdufile = new File(pdfFilePath, fileName);
            try (FileOutputStream fos = new FileOutputStream(pdufile)) {

            // PdfDocument allows only one open page at a time, so each page is started, drawn and
            // finished before the next; k is the zero-based page index.
            for (int k = 0; k < totalpages; k++) {
                // create a page description
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, k).create();

                // start a page
                PdfDocument.Page newPage = myPdfDocument.startPage(pageInfo);

                // Pages must arrive in order, since drawPage continues from the
                // lastPrintItemPosition the previous page left.
                drawPage(newPage, k);
                myPdfDocument.finishPage(newPage);
            }
            // write the document content
            myPdfDocument.writeTo(fos);
            fos.close();
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                pdufile.delete();
                throw e;
            }
        } catch (Exception e) {
            // Failures are only logged. The document is still closed in finally, and no file is left.
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            // Runs after success and after failure; a successful file is already written by
            // writeTo before the document is closed.
            myPdfDocument.close();
        }
    }
}
