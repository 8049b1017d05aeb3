/*
 * Draws a sales invoice as a multi-page PDF from database cursors and writes it to a shared
 * documents folder. The constructor loads the print layout (page size and column x positions) from
 * RegularPrintFormatDetails, shifts columns for the free-quantity and MRP settings, loads an
 * optional seal image, estimates the page count and then calls createPdf. createPdf starts each
 * page in order and hands it to drawPage. drawPage draws the headers through createPageHeaders,
 * then item rows, resuming after the last row printed on the previous page. On the page where the
 * subtotal, ledger rows and tax summary fit, drawPage also draws those, then calls drawDataColumn,
 * createHSNArea and createpageFooter. All drawing shares one Paint, one canvas field and a running
 * baseLine y position, so each step depends on the paint state and position the previous step left
 * behind.
 */
package com.velletec.pos.sale.sharepdf.serverformat;

import app.data.AppDataStore;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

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

import com.google.zxing.BarcodeFormat;

/**
 * Holds the layout coordinates and the running state for one invoice; all the work happens in the
 * constructor, so creating an instance produces the file.
 */
public class CreateSalesFormat6PDF {
    /**
     * Closed in createPdf's finally block, so once the constructor returns it can no longer take
     * pages or be written again.
     */
    public PdfDocument myPdfDocument;
    /**
     * Printed by every page header as the total in "Page X of N".
     */
    public int totalpages = 0;
    private final Context context;
    /**
     * Company row, read by column position: name at 3, the four address and pin lines at 4 to 7,
     * bank block switch at 24, payment id at 36; createPageHeaders moves it to the first row and
     * the footer relies on that.
     */
    private final Cursor CompanyCur;
    /**
     * Invoice header row: number at 0, date at 1, grand total at 2, party id at 3, buyer name and
     * address at 4 and 5, tax number at 10, state at 11; createPageHeaders positions it before any
     * other method reads it.
     */
    private final Cursor MasterCur;
    /**
     * One row per item line; the constructor measures column 1 for the page estimate and drawPage
     * prints rows by position, resuming after lastPrintItemPosition.
     */
    private final Cursor DetailCur;
    /**
     * Extra rows printed under the subtotal, label from column 0 and amount from column 2, each
     * taking 10 units of height.
     */
    private final Cursor LedgerCur;
    private final Cursor FootCur;
    /**
     * Tax summary rows; each adds 12 units to the height reserved for the summary.
     */
    private final Cursor HSNSummaryCur;
    /**
     * Only column 0 of its first row is read, as the subtotal.
     */
    private final Cursor DataSubTotalCur;
    /**
     * May be null. It is the only cursor that createPdf closes.
     */
    private Cursor ConsigneeCur;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    private final Typeface typeface;
    private final Rect bounds;
    private final Paint paint;
    private final ApplicationPermissions permissions;
    /**
     * Left x of each item-table column in PDF points; a column runs from its own value to the next
     * column's value. These values apply only when updateColumnFieldsAlignment finds no layout
     * row, and the constructor then shifts some of them. MARGIN_TAX and MARGIN_UNIT are 0 when
     * that column is not drawn, and a MARGIN_MRP of 0 or less removes the MRP column.
     */
    private int MARGIN_LEFT = 30,
            MARGIN_SL = 30
    , MARGIN_ITEM_NAME = 50
    , MARGIN_HSN = 260
    , MARGIN_QTY = 300
    , MARGIN_BILLQTY = 342
    , MARGIN_MRP = 384
    , MARGIN_RATE = 429
    , MARGIN_UNIT = 474
    , MARGIN_DESC = 500
    , MARGIN_AMOUNT = 522
    , MARGIN_RIGHT = 565, MARGIN_TAX = 0;
    /**
     * Extra height added under the company block to make room for the shipping address; 50 when
     * permissions.CA is 1, otherwise 0.
     */
    private int LINE_MARGIN_WIDTH_CONSIGNEE = 0;
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800;
    /**
     * Used only as the top of the usable height in the page-count estimate; item rows are placed
     * from the header's own running baseLine.
     */
    private int MARGIN_TOP_ITEM_START = 178;
    /**
     * Lowest baseline an item row may reach; a row that would go past it moves to the next page.
     */
    private final int MARGIN_TOP_FOOTER_START = 715;
    /**
     * Y of the rule above the grand total. The constructor raises it by the tax-summary height so
     * the summary fits between it and the footer.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683;
    /**
     * Baseline of the grand total, 10 below that rule; the tax summary starts 2 below it.
     */
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;
    private final String qrNarration = "";
    private final int NORMAL_SIZE = 8, TITLE_SIZE = 12, MIDIUM_SIZE = 10, LARGE_SIZE = 14, TOTAL_SIZE = 9;
    /**
     * baseLine is the running y position shared by every drawing method: the header leaves it at
     * the first item row, rows advance it, and the totals and footer continue from it. rectfr and
     * rectto are the top and bottom of the page frame, 44 and 800, set by createPageHeaders and
     * reused by the footer.
     */
    int baseLine, leftMargin = 0, rectfr, rectto;
    /**
     * 1-based number of the page being drawn, set by drawPage before createPageHeaders prints it.
     */
    int PageNo;
    private Canvas canvas;
    /**
     * HSNSUMMARYSIZE is the height reserved for the amount-in-words and tax-summary block.
     * HEADING_TOP is the y of the heading row, where drawDataColumn starts its vertical lines.
     * lastPrintItemPosition is the index of the last item drawn, carried from page to page.
     * currencyNOD is the decimal count for money values.
     */
    private int HSNSUMMARYSIZE = 0, HEADING_TOP = 0,
            lastPrintItemPosition = 0,
            currencyNOD = 2;
    /**
     * Set by createpageFooter so that a later page does not draw the totals again.
     */
    private boolean totalsPrinted = false;
    private int pageHeight;
    private int pageWidth;
    /**
     * Stays null when the seal is off or its file cannot be decoded, and the footer then skips it.
     */
    private Bitmap sealImg = null;
    private String fileName;
    /**
     * Refreshed from MasterCur by every header. A non-empty value combined with hasGstin makes the
     * footer draw a QR code from it instead of the payment QR.
     */
    private String SAQRString = "";

    /**
     * Builds the whole document. The layout load, the column shifts and the page estimate below
     * must all finish before createPdf runs, because drawing reads them. Cursors are read by
     * column position as described on their fields; ConsigneeCur may be null.
     */
    public CreateSalesFormat6PDF(Context context, Cursor CompanyCur, Cursor MasterCur,
                                 Cursor DetailCur, Cursor LedgerCur, Cursor FootCur, Cursor HSNSummaryCur,
                                 Cursor DataSubTotalCur, Cursor ConsigneeCur, String fileName) {
        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailCur = DetailCur;
        this.LedgerCur = LedgerCur;
        this.FootCur = FootCur;
        this.HSNSummaryCur = HSNSummaryCur;
        this.DataSubTotalCur = DataSubTotalCur;
        this.ConsigneeCur = ConsigneeCur;
        this.fileName = fileName;
        this.permissions = Utils.getApplicationFeatures();
        this.SAQRString = "";
        this.PageNo = 0;
        this.db = MRApplication.db;
        this.dbUtils = MRApplication.dbUtils;
        // Decimal count used in every money format string; for example, 2 gives "%.2f".
        currencyNOD = dbUtils.getCurrencyDecimals();
        // A4 in PostScript points, the unit PdfDocument page sizes use;
        // updateColumnFieldsAlignment may replace these values.
        int width = 595;
        int height = 842;
        pageHeight = height;
        pageWidth = width;
        // Runs before the adjustments below, so the column shifts and the consignee offset act on
        // the loaded layout values.
        updateColumnFieldsAlignment();
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        paint = new Paint();
        paint.setColor(Color.BLACK);
        // Starts as a thin stroke for rules; text-drawing steps switch the paint to FILL and back.
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);
        bounds = new Rect();
        int lines = 0;
        SAQRString = "";

        // With the shipping address shown, the header grows by 50 and so does the estimated item
        // start, which shrinks the usable height per page in the estimate.
        if (permissions.CA == 1) {
            LINE_MARGIN_WIDTH_CONSIGNEE = 50;
            MARGIN_TOP_ITEM_START = MARGIN_TOP_ITEM_START + 50;
        }

        // Without free quantity there is no separate billed column. The space from MARGIN_BILLQTY
        // to the MRP column, or to the rate column when MRP is not printed, goes to the columns on
        // the left. With MRP printed the shift is 384 - 342 = 42, giving HSN 302 and QTY 342;
        // without MRP it is 429 - 342 = 87, giving HSN 347 and QTY 387. MARGIN_TAX moves only when
        // a tax column exists.
        if (permissions.freeQty == 0) {
            int diff = (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE;
            diff = diff - MARGIN_BILLQTY;
            MARGIN_HSN = MARGIN_HSN + diff;
            MARGIN_QTY = MARGIN_QTY + diff;
            if (MARGIN_TAX != 0)
                MARGIN_TAX = MARGIN_TAX + diff;
        } else {
            // With free quantity and MRP printed, or no MRP column, the shift is 0. Without MRP the MRP column's
            // width, 429 - 384 = 45, goes to the columns on its left: HSN 305, QTY 345, BILLQTY
            // 387.
            int diff = (dbUtils.isMrpInPrint() || MARGIN_MRP <= 0) ? MARGIN_MRP : MARGIN_RATE;
            diff = diff - MARGIN_MRP;
            MARGIN_HSN = MARGIN_HSN + diff;
            MARGIN_QTY = MARGIN_QTY + diff;
            MARGIN_BILLQTY = MARGIN_BILLQTY + diff;
            if (MARGIN_TAX != 0)
                MARGIN_TAX = MARGIN_TAX + diff;
        }

        // The seal is read from Documents/MPOS2.O/DownLoad/<company id>/Seal/<company id>.jpg. The
        // folder is created if it is missing; a missing or undecodable file makes
        // BitmapFactory.decodeFile return null, leaving sealImg null.
        if (dbUtils.isSealInPrint() && dbUtils.getSealUrl().length() > 0) {
            // From API level R upward the public Documents directory is used; below that, the same
            // path is built under the external storage root.
            File myDirectory = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Seal/") : new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Seal/");
            if (!myDirectory.exists()) {
                myDirectory.mkdirs();
            }
            File file = new File(myDirectory, dbUtils.getCompanyId() + ".jpg");
            sealImg = BitmapFactory.decodeFile(file.getAbsolutePath());

        }
        // estimate the printed height of all rows to work out the page count
        int printlines = 87;
        // Either branch adds 10 for the row: short names add it here directly, long names add it
        // through lines * 10 below. So every item costs 25 in the estimate whatever its width. The
        // measurement uses the already shifted MARGIN_HSN.
        if (DetailCur.getCount() > 0) {
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String name = DetailCur.getString(1);
                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(name, 0, name.length(), bounds);
                int width1 = bounds.width();
                if (width1 + 2 * 10 > (MARGIN_HSN - MARGIN_ITEM_NAME))
                    lines++;
                else
                    printlines = printlines + 10;
            }
        }
        // Each item adds 15 on top of the 10 counted above, each ledger row adds 10, and 20 covers
        // the subtotal line.
        printlines = printlines + (DetailCur.getCount() * 15) + (lines * 10) + 20 + (LedgerCur.getCount() * 10);
        // In GST mode the reserve is 74 plus 12 per HSN row, and the same amount is subtracted
        // from the grand-total and rule positions so the summary drawn below them ends at a fixed
        // place. Otherwise only the 74 for the amount-in-words area is reserved.
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            printlines = printlines + 74 + (HSNSummaryCur.getCount() * 12);
            HSNSUMMARYSIZE = 74 + (HSNSummaryCur.getCount() * 12);
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74 - (HSNSummaryCur.getCount() * 12);
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74 - (HSNSummaryCur.getCount() * 12);
        } else {
            printlines = printlines + 74;
            HSNSUMMARYSIZE = HSNSUMMARYSIZE + 74;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74;
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74;
        }
        int balanceline = printlines;
        // The page count is fixed here and createPdf starts exactly this many pages, so this
        // estimate alone decides how many pages exist. The divisor is the usable height below the
        // item start down to the footer, 715 - 178 = 537 with the defaults. For example, 10 short
        // names, 2 ledger rows and 3 HSN rows give 87 + 100 + 150 + 20 + 20 + 110 = 487, which is
        // 1 page.
        totalpages = (int) Math.ceil((double) balanceline / ((MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START)));

        // Drawing happens here, so the object is complete once the constructor returns; createPdf
        // logs its errors instead of throwing them.
        createPdf();
    }

    /**
     * Draws the shipping address starting at baseline starting, shifting every x by
     * INVOICE_MARGIN_blBRACTOR, and moves down 10 per printed line. It uses the first consignee
     * row when the cursor has one. Otherwise it repeats the buyer from MasterCur, which must
     * already be positioned. The heading keeps whatever size and weight the paint had on entry;
     * both branches leave the paint at normal size and not bold.
     */
    private void PrintConsigneeDetails(int starting, int INVOICE_MARGIN_blBRACTOR) {
        canvas.drawText("" + "Shipping Address,", 4 + INVOICE_MARGIN_blBRACTOR, starting, paint);
        starting = starting + 12;
        if (ConsigneeCur != null && ConsigneeCur.getCount() > 0) {
            ConsigneeCur.moveToPosition(0);
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(ConsigneeCur.getString(0), 10 + INVOICE_MARGIN_blBRACTOR, starting, paint);
            starting = starting + 10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // Address columns 1 to 3 are each split by Utils.getsplitByNumber with 45, and every
            // returned piece takes its own line; an empty column adds no line.
            if (!ConsigneeCur.getString(1).isEmpty()) {
                String[] address = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
                for (int j = 0; j < address.length; j++) {
                    canvas.drawText(address[j], 10 + INVOICE_MARGIN_blBRACTOR, starting, paint);

                    starting = starting + 10;
                }

            }
            if (!ConsigneeCur.getString(2).isEmpty()) {
                String[] address = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);
                for (int j = 0; j < address.length; j++) {
                    canvas.drawText(address[j], 10 + INVOICE_MARGIN_blBRACTOR, starting, paint);
                    starting = starting + 10;
                }

            }
            if (!ConsigneeCur.getString(3).isEmpty()) {
                String[] address = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);
                for (int j = 0; j < address.length; j++) {
                    canvas.drawText(address[j], 10 + INVOICE_MARGIN_blBRACTOR, starting, paint);
                    starting = starting + 10;
                }

            }
            // The label follows the tax mode: GSTIN when gstTax is 1, TRN for any other value.
            if (!ConsigneeCur.getString(10).trim().isEmpty()) {
                canvas.drawText((Utils.getApplicationFeatures().gstTax == 1) ? "GSTIN :" + ConsigneeCur.getString(10) : "TRN :" + ConsigneeCur.getString(10), 10 + INVOICE_MARGIN_blBRACTOR, starting, paint);
                starting = starting + 10;
            }
            // City, country, state and pin are joined as "city,country,state-pin". When only the pin is present it
            // prints as "PIN :pin".
            String areaCityPin = "";
            if (!ConsigneeCur.getString(4).isEmpty()) {
                areaCityPin = areaCityPin + ConsigneeCur.getString(4).trim();
            }
            if (!ConsigneeCur.getString(5).isEmpty()) {
                areaCityPin = areaCityPin + ((areaCityPin.trim().isEmpty()) ? ConsigneeCur.getString(5).trim() : "," + ConsigneeCur.getString(5).trim());
            }
            if (!ConsigneeCur.getString(6).isEmpty()) {
                areaCityPin = areaCityPin + ((areaCityPin.trim().isEmpty()) ? ConsigneeCur.getString(6).trim() : "," + ConsigneeCur.getString(6).trim());
            }
            if (!ConsigneeCur.getString(7).isEmpty()) {
                areaCityPin = areaCityPin + ((areaCityPin.trim().isEmpty()) ? "PIN :" + ConsigneeCur.getString(7).trim() : "-" + ConsigneeCur.getString(7).trim());
            }
            // This is the last line, so starting is not advanced after it.
            if (!areaCityPin.isEmpty())
                canvas.drawText(areaCityPin, 10 + INVOICE_MARGIN_blBRACTOR, starting, paint);
        } else {
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            // Without consignee data, the buyer's own name, address, tax number and state stand in
            // as the shipping address.
            canvas.drawText(MasterCur.getString(4), 10 + INVOICE_MARGIN_blBRACTOR, starting, paint);
            starting = starting + 10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // Addresses of up to 48 characters print on one line; only longer ones are split with
            // 45, so a 46 to 48 character address stays whole.
            if (MasterCur.getString(5).length() > 48) {
                String[] address = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
                for (int j = 0; j < address.length; j++) {
                    canvas.drawText(address[j], 10 + INVOICE_MARGIN_blBRACTOR, starting, paint);
                    starting = starting + 10;
                }

            } else {
                canvas.drawText(MasterCur.getString(5), 10 + INVOICE_MARGIN_blBRACTOR, starting, paint);
                starting = starting + 10;
            }
            if (MasterCur.getString(10).trim().length() > 0) {
                canvas.drawText((Utils.getApplicationFeatures().gstTax == 1) ? "GSTIN :" + MasterCur.getString(10) : "TRN :" + MasterCur.getString(10), 10 + INVOICE_MARGIN_blBRACTOR, starting, paint);
                starting = starting + 10;
            }
            // State is the last line here and does not advance starting.
            if (MasterCur.getString(11).trim().length() > 0)
                canvas.drawText("State : " + MasterCur.getString(11), 10 + INVOICE_MARGIN_blBRACTOR, starting, paint);
        }
    }

    /**
     * Draws the amount in words and, in GST mode, the tax summary table on the right half from x
     * 280 to MARGIN_RIGHT. Its height matches HSNSUMMARYSIZE: 10 + 20 for the words lines, 22 for
     * the table heading, 12 per summary row, 12 for the total row and 10 for the tax-in-words
     * line, giving 74 + 12n. Started at MARGIN_TOP_LAST_TOTAL_FIELD + 2, the block therefore ends
     * at 695, above the footer's first line at 705. funlength is the number of summary rows drawn.
     */
    private void createHSNArea(int funlength, int top, double total) {
        baseLine = top + 10;
        leftMargin = MARGIN_LEFT;
        System.out.println("#### : HSN : STRAT :" + baseLine);
        paint.setTextAlign(Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        // The grand total passed in as total is spelled out by EnglishNumberToWords.convert,
        // prefixed with the main currency name.
        canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(total), leftMargin + 10, baseLine + 10, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine = baseLine + 20;
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {

            // The heading row lies between this rule and one 22 lower; rectfrr keeps its top for
            // the vertical dividers drawn after the rows.
            canvas.drawLine((float) 280, baseLine, (float) MARGIN_RIGHT, baseLine, paint);
            paint.setFakeBoldText(true);
            canvas.drawText("Vat%", 283, baseLine + 15, paint);
            canvas.drawText("Assesable Value", 330, baseLine + 15, paint);
            canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 15, paint);
            int rectfrr = baseLine;
            paint.setFakeBoldText(false);
            baseLine = baseLine + 22;
            System.out.println("#### : HSN : HEAD END :" + baseLine);
            canvas.drawLine((float) 280, baseLine, (float) MARGIN_RIGHT, baseLine, paint);
            double tottax = 0;
            double totTaxable = 0;
            // Totals add values already rounded to currencyNOD, so the printed totals equal the
            // sums of the printed row values. Rate (column 7) is right-aligned at 318, taxable
            // value (column 1) at 433 and tax (column 6) at the right margin, with each row 12
            // high.
            for (int i = 0; i < funlength; i++) {
                HSNSummaryCur.moveToPosition(i);
                paint.setTextAlign(Align.LEFT);
                HSNSummaryCur.getDouble(1);
                dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                paint.setTextAlign(Align.RIGHT);
                tottax = tottax + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                totTaxable = totTaxable + dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD);
                canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), 433, baseLine + 12, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);
                baseLine = baseLine + 12;
                canvas.drawLine((float) (280), baseLine, MARGIN_RIGHT, baseLine, paint);
            }
            // Closes the total row; its text sits 3 above this rule.
            canvas.drawLine((float) (280), baseLine + 12, MARGIN_RIGHT, baseLine + 12, paint);
            baseLine = baseLine + 12;
            paint.setTextAlign(Align.LEFT);
            paint.setFlags(0);
            paint.setFakeBoldText(true);
            paint.setTextSize(NORMAL_SIZE);
            canvas.drawText("Total", 283, baseLine - 3, paint);

            paint.setTextAlign(Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", tottax), MARGIN_RIGHT - 2, baseLine - 3, paint);
            canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(totTaxable, currencyNOD)), 433, baseLine - 3, paint);
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // Dividers at 280, 320 and 435 run from the heading top to the total row's bottom
            // rule, separating the rate, taxable and tax columns.
            canvas.drawLine((float) (280), baseLine, 280, rectfrr, paint);
            canvas.drawLine((float) (435), baseLine, 435, rectfrr, paint);
            canvas.drawLine((float) (320), baseLine, 320, rectfrr, paint);
            paint.setTextAlign(Align.LEFT);
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            // setFlags replaces all paint flags, leaving only bold set for the amount in words.
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(tottax), leftMargin + 115, baseLine + 10, paint);
            baseLine = baseLine + 10;
        }
        // Clearing the flags means the next text is not bold, whichever branch ran.
        paint.setFlags(0);
    }

    /**
     * Draws the frame, title, page number, invoice number and date, company block, buyer and
     * optional shipping address, and the item column headings. It leaves baseLine at the first
     * item row's baseline. It moves CompanyCur and MasterCur to their first rows, which the footer
     * and consignee code rely on, and refreshes SAQRString for the footer. In GST mode with no
     * consignee and no LPO line, the heading row is at 154 and the first item baseline at 186.
     */
    private void createPageHeaders() {
        baseLine = MARGIN_TOP_START;
        leftMargin = 296;
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        // getColumnIndexOrThrow makes a cursor without this column fail here rather than print a
        // wrong value.
        SAQRString = MasterCur.getString(MasterCur.getColumnIndexOrThrow("SAQREncryptedData")).trim();

        paint.setTextAlign(Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Style.FILL);

        // Non-GST output (gstTax 1000), unregistered companies and composition companies get
        // INVOICE; every other case gets TAX INVOICE.
        String narr = (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() || dbUtils.isCompositionCompany()) ? "INVOICE" : "TAX INVOICE";
        canvas.drawText("" + narr, leftMargin, baseLine, paint);

        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Align.RIGHT);
        canvas.drawText("Page " + PageNo + " of " + totalpages, MARGIN_RIGHT - 2, baseLine + 10, paint);
        // The frame runs from 44 to 800 on every page, and the footer's boxes end at the same
        // rectto.
        rectto = baseLine + 768;
        baseLine = baseLine + 12;
        rectfr = baseLine;
        paint.setFakeBoldText(true);
        paint.setStyle(Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);

        paint.setFakeBoldText(false);
        paint.setStyle(Style.FILL);
        paint.setTextAlign(Align.LEFT);
        // Invoice number and date share a 14-high box on the right half, split by a divider at x
        // 430.
        canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);
        canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", 304, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 440, baseLine + 10, paint);

        // The stored date is read as yyyy-MM-dd and printed as dd/MM/yyyy.
        SimpleDateFormat markSdf = new SimpleDateFormat("yyyy-MM-dd");
        Date bills = null;
        try {
            bills = markSdf.parse(MasterCur.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        markSdf = new SimpleDateFormat("dd/MM/yyyy");
        String billDate = markSdf.format(bills);
        paint.setTextSize(TOTAL_SIZE);

        canvas.drawText(billDate, 470, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        // top of the buyer address block, moved down when the LPO line is printed
        int POsetter = baseLine + 30;
        // The reference line appears only when LPO printing is on and an LPO number exists. It
        // pushes the buyer block down by 8, from baseLine + 30 to baseLine + 38.
        if ((dbUtils.isLpoDetailsInPrint() && MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim().length() > 0)) {
            paint.setFakeBoldText(false);
            canvas.drawText("Ref.No&Date", 304, baseLine + 24, paint);
            paint.setFakeBoldText(true);
            canvas.drawText(MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim() + " & " + MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPODATE")).trim(), 365, baseLine + 24, paint);
            canvas.drawLine(300, baseLine + 28, MARGIN_RIGHT, baseLine + 28, paint);
            paint.setFakeBoldText(true);
            POsetter = baseLine + 38;
        }
        // The company block starts at 56 on the left half and advances 10 per line.
        baseLine = baseLine + 12;
        paint.setTextAlign(Align.LEFT);
        leftMargin = MARGIN_LEFT + 2;
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        // An empty pin still uses its line, so the lines below keep their positions.
        canvas.drawText(((CompanyCur.getString(7).trim().length() > 0) ? "Pin :" + CompanyCur.getString(7).trim() : ""), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        // Tax-number line for GST-registered output only, labelled GSTIN when gstTax is 1 and TRN
        // otherwise.
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && !dbUtils.isUnregisteredCompany()
                && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText((permissions.gstTax == 1) ? "GSTIN :" + CompanyCur.getString(12) : "TRN :" + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine = baseLine + 10;
        }
        // Drawn at the current baseLine without advancing it; the 8 added next leaves room for it
        // whether or not it prints.
        if (CompanyCur.getString(35).trim().length() > 0)
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);

        baseLine = baseLine + 8;

        // The buyer block uses its own buyerLine on the right half and never changes baseLine, so
        // the heading row's position depends only on the company block and the consignee
        // allowance.
        canvas.drawText("Buyer Address,", 304, POsetter - 2, paint);

        paint.setFakeBoldText(true);

        paint.setTextSize(MIDIUM_SIZE);

        canvas.drawText(MasterCur.getString(4), 310, POsetter + 7, paint);
        int buyerLine = POsetter + 17;
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        // Same 48-character rule as the fallback shipping address: longer addresses are split with
        // 45, one piece per line.
        if (MasterCur.getString(5).length() > 48) {
            String[] address = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (int j = 0; j < address.length; j++) {
                canvas.drawText(address[j], 310, buyerLine, paint);
                buyerLine = buyerLine + 10;
            }

        } else {
            canvas.drawText(MasterCur.getString(5), 310, buyerLine, paint);
            buyerLine = buyerLine + 10;
        }

        if (MasterCur.getString(10).trim().length() > 0) {
            canvas.drawText((Utils.getApplicationFeatures().gstTax == 1) ? "GSTIN :" + MasterCur.getString(10) : "TRN :" + MasterCur.getString(10), 310, buyerLine, paint);
            buyerLine = buyerLine + 10;
        }
        if (MasterCur.getString(11).trim().length() > 0) {
            // The state code comes from dbUtils.getStateCode for the trimmed state name.
            canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode(MasterCur.getString(11).trim()), 310, buyerLine, paint);
            buyerLine = buyerLine + 10;
        }
        // The shipping address goes under the buyer after a separator rule; the 50 in
        // LINE_MARGIN_WIDTH_CONSIGNEE, added next, makes room for it.
        if (permissions.CA == 1) {
            canvas.drawLine(300, buyerLine, MARGIN_RIGHT, buyerLine, paint);
            PrintConsigneeDetails(buyerLine + 10, 300);
        }
        baseLine = baseLine + LINE_MARGIN_WIDTH_CONSIGNEE;
        // Divider between the company and buyer halves, from the frame top at 44 down to the
        // heading rule.
        canvas.drawLine(300, 44, 300, baseLine, paint);
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        canvas.drawText("SL", ((MARGIN_SL + 4)), baseLine + 10, paint);
        canvas.drawText("ITEM NAME ", (MARGIN_ITEM_NAME + 10), baseLine + 10, paint);
        paint.setTextAlign(Align.CENTER);
        // Each heading is centred between its column's left edge and the next column's left edge.
        // With no free quantity and MRP printed, QTY spans 342 to 384, so QUANTITY is centred at
        // 363.
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            if (MARGIN_TAX > 0) {
                canvas.drawText(" HSN", MARGIN_HSN + ((MARGIN_TAX - MARGIN_HSN) / 2), baseLine + 10, paint);
                canvas.drawText("TAX%", MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2), baseLine + 10, paint);
            } else {
                canvas.drawText(" HSN", MARGIN_HSN + ((MARGIN_QTY - MARGIN_HSN) / 2), baseLine + 10, paint);
            }
        }
        // With free quantity, QUANTITY spans both quantity columns on the first heading line, and
        // SHIPPED and BILLED sit under it at +20. This matches the split rule that drawDataColumn
        // draws 12 below the heading top.
        if (Utils.getApplicationFeatures().freeQty == 1) {
            canvas.drawText("QUANTITY", MARGIN_QTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - MARGIN_QTY) / 2, baseLine + 10, paint);
            canvas.drawText("SHIPPED", MARGIN_QTY + ((MARGIN_BILLQTY - MARGIN_QTY) / 2), baseLine + 20, paint);
            canvas.drawText("BILLED", MARGIN_BILLQTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - MARGIN_BILLQTY) / 2, baseLine + 20, paint);
        } else {
            canvas.drawText("QUANTITY", MARGIN_QTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - MARGIN_QTY) / 2, baseLine + 10, paint);
        }
        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
            canvas.drawText("MRP", MARGIN_MRP + ((MARGIN_RATE - MARGIN_MRP) / 2), baseLine + 10, paint);
        }
        if (MARGIN_UNIT > 0) {
            canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_UNIT - MARGIN_RATE) / 2), baseLine + 10, paint);
            canvas.drawText("UNIT", MARGIN_UNIT + ((MARGIN_DESC - MARGIN_UNIT) / 2), baseLine + 10, paint);
        } else
            canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_DESC - MARGIN_RATE) / 2), baseLine + 10, paint);
        canvas.drawText("DISC", MARGIN_DESC + ((MARGIN_AMOUNT - MARGIN_DESC) / 2), baseLine + 10, paint);
        paint.setTextAlign(Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 2, baseLine + 10, paint);
        // Every vertical column line on this page starts here.
        HEADING_TOP = baseLine;
        //bottom headings
        baseLine = baseLine + 22;

        // Headings take 22 units; the first item row's baseline is 10 below this rule.
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        paint.setTextAlign(Align.LEFT);
        baseLine = baseLine + 10;
    }

    /**
     * Draws the bank or payment block, optional outstanding balances, a tax or payment QR code,
     * the declaration, the signature box with optional seal and the closing line, all at fixed
     * positions from 705 down to the frame bottom at 800. It expects MasterCur and CompanyCur on
     * the rows createPageHeaders positioned, and it sets totalsPrinted so no later page repeats
     * the totals.
     */
    private void createpageFooter() {
        totalsPrinted = true;
        paint.setTextAlign(Align.LEFT);
        leftMargin = MARGIN_LEFT;
        baseLine = 705;

        // Only the exact value Yes in company column 24 prints the four bank lines; the GPAY line
        // then goes to baseLine + 50, or to baseLine + 10 without the bank lines.
        if (CompanyCur.getString(24).trim().equals("Yes")) {
            canvas.drawText("Bank Details", leftMargin + 10, baseLine, paint);
            paint.setFakeBoldText(true);
            canvas.drawText("Bank Name :" + CompanyCur.getString(25).trim(), leftMargin + 60, baseLine, paint);
            canvas.drawText("Branch Name :" + CompanyCur.getString(26).trim(), leftMargin + 60, baseLine + 10, paint);
            canvas.drawText("Ac No :" + CompanyCur.getString(27).trim(), leftMargin + 60, baseLine + 20, paint);
            canvas.drawText("IFSC Code :" + CompanyCur.getString(28).trim(), leftMargin + 60, baseLine + 30, paint);
            if (CompanyCur.getString(36).trim().length() > 0) {
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 50, paint);
                paint.setTextSize(NORMAL_SIZE);
            }
            paint.setFakeBoldText(false);
        } else {
            if (CompanyCur.getString(36).trim().length() > 0) {
                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 10, paint);
                paint.setTextSize(NORMAL_SIZE);
                paint.setFakeBoldText(false);
            }
        }
        // Balances come from dbUtils for the party in MasterCur column 3 and this bill's _id,
        // before and through this bill. A negative value prints its magnitude with the receivable
        // label, a positive value prints with the payable label, and zero prints without a label;
        // for example, -250 with 2 decimals prints 250.00 followed by the receivable text.
        if (dbUtils.isA4ShortOutstanding()) {
            canvas.drawText("Prev.Balance : ", leftMargin + 430, baseLine + 10, paint);
            canvas.drawText("Balance      : ", leftMargin + 430, baseLine + 20, paint);
            paint.setTextAlign(Align.RIGHT);
            paint.setFakeBoldText(true);
            double prevbalance = dbUtils.getOutstandingBeforeBill(MasterCur.getInt(3), "SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
            double currbalance = dbUtils.getOutstandingThroughBill(MasterCur.getInt(3), "SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
            if (prevbalance < 0)
                canvas.drawText(String.format("%." + currencyNOD + "f", prevbalance * -1) + " " + context.getResources().getString(R.string.receivable), MARGIN_RIGHT - 2, baseLine + 10, paint);
            else if (prevbalance > 0) {
                canvas.drawText(String.format("%." + currencyNOD + "f", prevbalance) + " " + context.getResources().getString(R.string.payable), MARGIN_RIGHT - 2, baseLine + 10, paint);
            } else
                canvas.drawText(String.format("%." + currencyNOD + "f", prevbalance), MARGIN_RIGHT - 2, baseLine + 10, paint);
            if (currbalance < 0)
                canvas.drawText(String.format("%." + currencyNOD + "f", currbalance * -1) + " " + context.getResources().getString(R.string.receivable), MARGIN_RIGHT - 2, baseLine + 20, paint);
            else if (currbalance > 0) {
                canvas.drawText(String.format("%." + currencyNOD + "f", currbalance) + " " + context.getResources().getString(R.string.payable), MARGIN_RIGHT - 2, baseLine + 20, paint);
            } else
                canvas.drawText(String.format("%." + currencyNOD + "f", currbalance), MARGIN_RIGHT - 2, baseLine + 20, paint);
            paint.setFakeBoldText(false);
            paint.setTextAlign(Align.LEFT);
        }

        // Moves from 705 to 765, the baseline of the declaration heading.
        baseLine = baseLine + 60;
        // A non-empty SAQRString with a GSTIN takes precedence over the payment QR. Both are drawn
        // at (250, 700), and a null bitmap draws nothing. The payment string passes an empty
        // fourth argument where getQrCode passes the formatted total.
        if (dbUtils.hasGstin() && SAQRString.length() > 0) {
            Bitmap bmp = Utils.getQrCodePaymentPDF(SAQRString);
            if (bmp != null) {
                canvas.drawBitmap(bmp, 250, 700, paint);
                canvas.drawText("", 266, rectto - 2, paint);
            }
        } else if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            Bitmap bmp = Utils.getQrCodePaymentPDF(context.getString(R.string.upi_url_format, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), ""
                    , "", dbUtils.getCompanyCurrencyCode().toUpperCase()));
            if (bmp != null) {
                canvas.drawBitmap(bmp, 250, 700, paint);
                canvas.drawText("Scan Qr for Payment", 266, rectto - 2, paint);
            }
        }
        // The declaration is looked up by voucher type SALES and MasterCur column 14. At most
        // three pieces from Utils.splitEqually with 50 are drawn, at 775, 785 and 795, which keeps
        // them above the frame bottom at 800.
        String declaration = dbUtils.getVoucherDeclaration("SALES", MasterCur.getString(14));
        if (declaration.length() > 0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);

            baseLine = baseLine + 10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Align.LEFT);
            List<String> split = Utils.splitEqually(declaration.trim(), 50);
            for (int i = 0; (i < split.size() && i < 3); i++) {
                canvas.drawText(split.get(i), leftMargin + 10, baseLine + (i * 10), paint);
            }
        } else {
            baseLine = baseLine + 10;
        }
        paint.setStyle(Style.STROKE);

        // The signature box starts at 350 instead of 290 when either QR condition holds, keeping
        // it clear of the QR at x 250. Its top is 20 above baseLine, which is 755 whether or not a
        // declaration printed.
        if ((dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) || (dbUtils.hasGstin() && SAQRString.length() > 0))
            canvas.drawRect(350, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        else
            canvas.drawRect(290, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        // The seal is drawn at (400, 725), inside the signature box.
        if (sealImg != null) {
            Bitmap bmp = sealImg;
            canvas.drawBitmap(bmp, 400, baseLine - 50, paint);
        }
        paint.setStyle(Style.FILL);
        paint.setTextAlign(Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);

        // The company name is right-aligned at 550 on baseline 765, and the signatory text at 797,
        // just inside the frame bottom.
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, paint);
        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", 550, rectto - 3, paint);

        paint.setTextAlign(Align.CENTER);
        // This line sits at 810, below the frame.
        canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);

        paint.setTextAlign(Align.LEFT);

        baseLine = baseLine + 20;
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Style.STROKE);

        // The frame is redrawn last with a bold stroke, so it lies over the boxes and bitmaps
        // drawn above; the paint is left in stroke style with bold on.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
    }


    /**
     * Draws the item table's vertical column lines from Line_Start (the heading top) to Line_End,
     * plus the horizontal rule that closes the table at Line_End. A divider is drawn only when the
     * header shows its column: HSN and tax dividers in GST mode, the unit divider when MARGIN_UNIT
     * > 0, and the MRP divider when MRP is printed and positive. The table's outer left and right
     * edges come from the page frame.
     */
    private void drawDataColumn(int Line_Start, int Line_End) {

        canvas.drawLine(MARGIN_ITEM_NAME, Line_Start, MARGIN_ITEM_NAME, Line_End, paint);

        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawLine(MARGIN_HSN, Line_Start, MARGIN_HSN, Line_End, paint);
            if (MARGIN_TAX > 0) {
                canvas.drawLine(MARGIN_TAX, Line_Start, MARGIN_TAX, Line_End, paint);
            }
        }
        // The billed divider starts 12 below the heading top, and a rule at that height spans the
        // quantity columns, so QUANTITY sits over both SHIPPED and BILLED.
        if (Utils.getApplicationFeatures().freeQty == 1) {
            canvas.drawLine(MARGIN_BILLQTY, Line_Start + 12, MARGIN_BILLQTY, Line_End, paint);
            canvas.drawLine(MARGIN_QTY, Line_Start + 12, ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE), Line_Start + 12, paint);
        }
        canvas.drawLine(MARGIN_QTY, Line_Start, MARGIN_QTY, Line_End, paint);
        if (MARGIN_UNIT > 0)
            canvas.drawLine(MARGIN_UNIT, Line_Start, MARGIN_UNIT, Line_End, paint);
        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
            canvas.drawLine(MARGIN_MRP, Line_Start, MARGIN_MRP, Line_End, paint);
        }
        canvas.drawLine(MARGIN_RATE, Line_Start, MARGIN_RATE, Line_End, paint);
        canvas.drawLine(MARGIN_DESC, Line_Start, MARGIN_DESC, Line_End, paint);
        canvas.drawLine(MARGIN_AMOUNT, Line_Start, MARGIN_AMOUNT, Line_End, paint);
        canvas.drawLine(MARGIN_LEFT, Line_End, MARGIN_RIGHT, Line_End, paint);
    }

    /**
     * Draws one page: headers first, then item rows from where the previous page stopped, then
     * totals, tax summary and footer if they fit. Pages must be drawn in order from 0, because
     * lastPrintItemPosition and totalsPrinted carry over between calls. Later pages begin at
     * lastPrintItemPosition + 1 and, once every item is printed, only try to place the totals.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(Page page, int pageNo) {

        canvas = page.getCanvas();
        // pageNo is 0-based from createPdf; the header prints the 1-based count.
        int count = pageNo + 1;
        PageNo = count;
        createPageHeaders();
        leftMargin = MARGIN_LEFT;
        if (count == 1) {
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String name = DetailCur.getString(1);
                paint.getTextBounds(name, 0, name.length(), bounds);
                // A row counts as two lines when its name is wider than the name column. It needs
                // 10 units of room for one line or 25 for two, and fits only if that stays at or
                // above the 715 limit; at baseline 705 a one-line row fits, while at 706 it moves
                // to the next page.
                int linesGot = bounds.width() > (MARGIN_HSN - MARGIN_ITEM_NAME) ? 2 : 1;
                if ((baseLine + ((linesGot == 1) ? 10 : 25)) <= MARGIN_TOP_FOOTER_START) {
                    // Recorded before drawing, so the next page resumes right after the last row
                    // placed here.
                    lastPrintItemPosition = i;
                    paint.setTextAlign(Align.LEFT);

                    canvas.drawText(String.valueOf(i + 1) + "", MARGIN_SL + 2, baseLine, paint);

                    int linecorrector = 0;
                    if (bounds.width() > (MARGIN_HSN - MARGIN_ITEM_NAME)) {
                        // wrap long item names word by word inside the item name column
                        int singlen = (bounds.width()) / name.length();
                        String[] itemnameadjuster = name.split(" ");
                        int adder = 10;
                        for (int p = 0; (p < itemnameadjuster.length); p++) {
                            paint.getTextBounds(itemnameadjuster[p].trim(), 0, itemnameadjuster[p].trim().length(), bounds);
                            if (((MARGIN_ITEM_NAME + adder) + bounds.width()) <= MARGIN_HSN) {
                                canvas.drawText(itemnameadjuster[p].trim(), MARGIN_ITEM_NAME + adder, baseLine + linecorrector, paint);
                                adder = adder + bounds.width() + (singlen);
                            } else {
                                linecorrector = linecorrector + 10;
                                canvas.drawText(itemnameadjuster[p].trim(), MARGIN_ITEM_NAME + 10, baseLine + linecorrector, paint);
                                adder = bounds.width() + (singlen) + 10;
                            }
                        }
                    } else {
                        //ItemName
                        canvas.drawText(name, MARGIN_ITEM_NAME + 10, baseLine, paint);
                    }
                    paint.setTextAlign(Align.LEFT);
                    // In GST mode the HSN code (column 2) is left-aligned; with a tax column, the
                    // rate from column 8 is centred in it through MRApplication.decimal.
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        if (MARGIN_TAX > 0) {
                            //HSN Code
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                            paint.setTextAlign(Align.CENTER);
                            canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2), baseLine, paint);
                            paint.setTextAlign(Align.LEFT);

                        } else {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        }
                    }
                    paint.setTextAlign(Align.RIGHT);
                    // Shipped is column 19 plus column 20 and billed is column 19, both with the
                    // decimal count from column 26. Without a unit column, the text from column 24
                    // is appended, and a second line shows columns 21 and 22 with the text from
                    // column 25 and decimals from column 27. That second line is skipped when
                    // column 25 is empty or Not Applicable.
                    if (Utils.getApplicationFeatures().freeQty == 1) {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);
                            //billqty
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                            //billqty
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                            // Raised to at least 10 so the second quantity line sits 10 below a
                            // one-line name, or on the last line of a wrapped name.
                            if (linecorrector <= 0)
                                linecorrector = linecorrector + 10;
                            if ((DetailCur.getString(25).trim().length() > 0) && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + linecorrector, paint);
                                //billqty
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + linecorrector, paint);
                            }
                        }
                    } else {
                        // Only column 19 is shown here, right-aligned at the end of the quantity
                        // column.
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                            if (linecorrector <= 0)
                                linecorrector = linecorrector + 10;
                            if ((DetailCur.getString(25).trim().length() > 0) && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + linecorrector, paint);
                            }
                        }
                    }
                    paint.setTextAlign(Align.RIGHT);
                    // MRP from column 18 is left blank when it is zero or less.
                    if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                        canvas.drawText((DetailCur.getDouble(18) <= 0) ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);
                    }
                    // With a unit column, the rate (column 6) ends at the unit column and column 5
                    // fills the unit column. Otherwise the rate ends at MARGIN_DESC and "Per" plus
                    // column 23 prints 10 lower, which makes every such row at least 25 high.
                    if (MARGIN_UNIT > 0) {
                        //Rate
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                        //UNIT
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                        if (linecorrector <= 0)
                            linecorrector = linecorrector + 10;
                        //UNIT
                        canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + linecorrector, paint);
                    }

                    // Discount (column 10) ends at the amount column, and the line amount (column
                    // 17) ends at the right margin.
                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);
                    // Row height is 15 plus any extra lines: a single-line row with a unit column
                    // advances 15, and a row with one extra line advances 25.
                    baseLine = baseLine + linecorrector + 15;
                } else {
                    // The first row that does not fit closes the column lines just below where it
                    // would have gone and ends this page; that row is printed on the next page.
                    drawDataColumn(HEADING_TOP, baseLine + ((linesGot == 1) ? 10 : 25));
                    break;
                }
            }
            // Totals go on this page only if the ledger rows (10 each), 20 for the subtotal and
            // the HSN block all end before the footer limit. For example, 400 + 2*10 + 20 + 110 =
            // 550 < 683 (the grand-total line 573 plus the HSN block) fits. Otherwise the column lines are closed at 715 and the totals move to
            // the next page.
            if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                if ((baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                    // The subtotal sits 10 below the last row and ledger rows follow at 10 each,
                    // while the grand total and its rule use the fixed positions computed in the
                    // constructor; the space between them stays empty.
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Align.RIGHT);
                    baseLine = baseLine + 10;
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine = baseLine + 10;

                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                        baseLine = baseLine + 10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    // The grand total is MasterCur column 2, the same value spelled out in words
                    // by createHSNArea.
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, (MARGIN_TOP_LAST_ITEMFIELD + 1), MARGIN_RIGHT, (MARGIN_TOP_LAST_ITEMFIELD + 1), paint);
                    paint.setFakeBoldText(false);

                    // Columns close 1 below the grand total's baseline, and the summary starts 1
                    // unit below that.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();
                } else {
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                }
            }
        } else {
            // Resumes after the last row placed on earlier pages; the row drawing below matches
            // the first page's.
            if ((lastPrintItemPosition + 1) != DetailCur.getCount()) {
                for (int i = lastPrintItemPosition + 1; i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);
                    String name = DetailCur.getString(1);
                    paint.getTextBounds(name, 0, name.length(), bounds);
                    int linesGot = bounds.width() > (MARGIN_HSN - MARGIN_ITEM_NAME) ? 2 : 1;
                    if ((baseLine + ((linesGot == 1) ? 10 : 25)) <= MARGIN_TOP_FOOTER_START) {
                        lastPrintItemPosition = i;
                        paint.setTextAlign(Align.LEFT);
                        canvas.drawText(String.valueOf(i + 1) + "", MARGIN_SL + 2, baseLine, paint);

                        int linecorrector = 0;
                        if (bounds.width() > (MARGIN_HSN - MARGIN_ITEM_NAME)) {
                            // wrap long item names word by word inside the item name column
                            int singlen = (bounds.width()) / name.length();
                            String[] itemnameadjuster = name.split(" ");
                            int adder = 10;
                            for (int p = 0; (p < itemnameadjuster.length); p++) {
                                paint.getTextBounds(itemnameadjuster[p].trim(), 0, itemnameadjuster[p].trim().length(), bounds);
                                if (((MARGIN_ITEM_NAME + adder) + bounds.width()) <= MARGIN_HSN) {
                                    canvas.drawText(itemnameadjuster[p].trim(), MARGIN_ITEM_NAME + adder, baseLine + linecorrector, paint);
                                    adder = adder + bounds.width() + (singlen);
                                } else {
                                    linecorrector = linecorrector + 10;
                                    canvas.drawText(itemnameadjuster[p].trim(), MARGIN_ITEM_NAME + 10, baseLine + linecorrector, paint);
                                    adder = bounds.width() + (singlen) + 10;
                                }
                            }
                        } else {
                            //ItemName
                            canvas.drawText(name, MARGIN_ITEM_NAME + 10, baseLine, paint);
                        }
                        paint.setTextAlign(Align.LEFT);
                        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                            if (MARGIN_TAX > 0) {
                                //HSN Code
                                canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                                paint.setTextAlign(Align.CENTER);
                                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2), baseLine, paint);
                                paint.setTextAlign(Align.LEFT);

                            } else {
                                canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                            }
                        }
                        paint.setTextAlign(Align.RIGHT);
                        if (Utils.getApplicationFeatures().freeQty == 1) {
                            if (MARGIN_UNIT > 0) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);
                                //billqty
                                canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                            } else {
                                canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                                //billqty
                                canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                                if (linecorrector <= 0)
                                    linecorrector = linecorrector + 10;
                                if ((DetailCur.getString(25).trim().length() > 0) && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                    canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + linecorrector, paint);
                                    //billqty
                                    canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + linecorrector, paint);
                                }
                            }
                        } else {
                            if (MARGIN_UNIT > 0) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                            } else {
                                canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                                if (linecorrector <= 0)
                                    linecorrector = linecorrector + 10;
                                if ((DetailCur.getString(25).trim().length() > 0) && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                    canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + linecorrector, paint);
                                }
                            }
                        }

                        paint.setTextAlign(Align.RIGHT);
                        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                            canvas.drawText((DetailCur.getDouble(18) <= 0) ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);
                        }
                        if (MARGIN_UNIT > 0) {
                            //Rate
                            canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                            //UNIT
                            canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                            if (linecorrector <= 0)
                                linecorrector = linecorrector + 10;
                            //UNIT
                            canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + linecorrector, paint);
                        }

                        canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);
                        baseLine = baseLine + linecorrector + 15;
                    } else {
                        drawDataColumn(HEADING_TOP, baseLine + ((linesGot == 1) ? 10 : 25));
                        break;
                    }
                }
                // Same fit test and totals layout as on the first page, applied once this page
                // prints the last item.
                if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                    if ((baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                        DataSubTotalCur.moveToPosition(0);
                        paint.setTextAlign(Align.RIGHT);
                        baseLine = baseLine + 10;
                        paint.setFakeBoldText(true);
                        canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
                        baseLine = baseLine + 10;

                        for (int i = 0; i < LedgerCur.getCount(); i++) {
                            LedgerCur.moveToPosition(i);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                            baseLine = baseLine + 10;
                        }
                        paint.setTextSize(TOTAL_SIZE);
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                        paint.setTextSize(NORMAL_SIZE);
                        canvas.drawLine(MARGIN_AMOUNT, (MARGIN_TOP_LAST_ITEMFIELD + 1), MARGIN_RIGHT, (MARGIN_TOP_LAST_ITEMFIELD + 1), paint);
                        paint.setFakeBoldText(false);

                        drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                        createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                        createpageFooter();
                    } else {
                        baseLine = MARGIN_TOP_FOOTER_START;
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                    }
                }
            } else {
                // all items printed on earlier pages: only the totals and footer remain
                if (!totalsPrinted && (baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Align.RIGHT);
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine = baseLine + 10;
                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                        baseLine = baseLine + 10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, (MARGIN_TOP_LAST_ITEMFIELD + 1), MARGIN_RIGHT, (MARGIN_TOP_LAST_ITEMFIELD + 1), paint);
                    paint.setFakeBoldText(false);
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();
                }
            }
        }
        if ((count % 2) == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }
        page.getInfo();
    }

    /**
     * Builds a 98 by 98 payment QR code from the upi_url_format string, filled with the company
     * payment info, the phone, an empty value, the grand total to currencyNOD decimals and the
     * upper-case currency code. Encoding failures are swallowed and give null.
     */
    private Bitmap getQrCode() {
        String data = context.getString(R.string.upi_url_format, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), ""
                , String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), dbUtils.getCompanyCurrencyCode().toUpperCase());
        Bitmap bm = null;
        try {
            bm = new BarcodeEncoder().encodeBitmap(data, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception ignore) {

        }
        return bm;
    }

    /**
     * Loads the active layout row for the format id from dbUtils.getA4Format and replaces the page
     * size, every column x position and the item start with its values; with no matching row the
     * built-in values stay. It runs before the constructor's column shifts, so those shifts act on
     * the loaded values. A stored Tax of 0 means no tax column, and a RateUnit of 0 means no unit
     * column.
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
                MARGIN_TAX = cursor.getInt(cursor.getColumnIndexOrThrow("Tax"));
                MARGIN_QTY = cursor.getInt(cursor.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY = cursor.getInt(cursor.getColumnIndexOrThrow("BilledQty"));
                MARGIN_MRP = cursor.getInt(cursor.getColumnIndexOrThrow("MRP"));
                MARGIN_RATE = cursor.getInt(cursor.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT = cursor.getInt(cursor.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC = cursor.getInt(cursor.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT = cursor.getInt(cursor.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT = cursor.getInt(cursor.getColumnIndexOrThrow("RightMargin"));
                MARGIN_TOP_ITEM_START = cursor.getInt(cursor.getColumnIndexOrThrow("ItemTopStarting"));
            }
            // Closed whether or not a row matched.
            cursor.close();
        }
    }

    /**
     * Writes all pages to fileName in Documents/MPOS2.O/Share. The PdfDocument and the consignee
     * cursor are closed in every case, including failure. Failures are logged rather than thrown
     * to the caller.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf() {

        myPdfDocument = new PdfDocument();

        try {
            File myDirectory = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/") : new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            if (!myDirectory.exists()) {
                myDirectory.mkdirs();
            }
            // Utils.deleteFiles runs on the share folder each time, and the folder is recreated if
            // that call removed it.
            Utils.deleteFiles(myDirectory);
            if (!myDirectory.exists()) {
                myDirectory.mkdirs();
            }
            File file = new File(myDirectory, fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {
            // Page indices run from 0 to totalpages - 1 in order, which drawPage's carried state
            // needs; every page uses the loaded page size.
            for (int i = 0; i < totalpages; i++) {

                PageInfo pageInfo = new PageInfo.Builder(pageWidth, pageHeight, i).create();
                Page page = myPdfDocument.startPage(pageInfo);
                drawPage(page, i);
                myPdfDocument.finishPage(page);
            }
            // writeTo must run before the document is closed in the finally block.
            myPdfDocument.writeTo(fos);
            fos.close();
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                file.delete();
                throw e;
            }
        } catch (Exception e) {
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            // Only the consignee cursor is closed here; the other cursors given to the constructor
            // are left open.
            myPdfDocument.close();
            if (ConsigneeCur != null) {
                ConsigneeCur.close();
            }
        }
    }
}
