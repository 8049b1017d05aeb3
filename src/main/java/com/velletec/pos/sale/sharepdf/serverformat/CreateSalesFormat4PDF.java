/*
 * Draws a sales invoice into an Android PdfDocument and writes it to a share folder under the
 * documents directory. The page size defaults to A4 but can be replaced by a stored print format.
 * The constructor loads column positions, shifts them according to the application's feature
 * flags, estimates the page count from the detail, ledger and tax-summary rows, and then calls
 * createPdf. createPdf opens each page in turn and hands it to drawPage. drawPage draws the header
 * through createPageHeaders, prints as many item rows as fit, and on the page that holds the last
 * item adds the subtotal, ledger lines, grand total, tax summary (createHSNArea) and footer. The
 * row index reached (lastPrintItemPosition) and the vertical pen position (baseLine) are fields
 * shared by every drawing method and carried from page to page, so pages must be drawn in
 * ascending order.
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
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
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

/**
 * All the work happens during construction: the constructor ends by calling createPdf, so callers
 * need no separate render call. The cursors passed in are read by column position and are
 * repositioned freely by the drawing code. Only ConsigneeCur is closed here; the caller still owns
 * the other cursors.
 */
public class CreateSalesFormat4PDF
{
    /**
     * X positions in points of each column's left edge, plus the outer left and right edges. A
     * positive MARGIN_UNIT switches on a separate rate-unit column, and a positive MARGIN_MRP is
     * required before any MRP column is drawn. These defaults are replaced by
     * updateColumnFieldsAlignment when a stored format row exists, and the constructor then shifts
     * them. LINE_MARGIN_WIDTH_CONSIGNEE is extra vertical space below the company block, not an x
     * position.
     */
    private int MARGIN_LEFT = 30, MARGIN_SL = 30, MARGIN_ITEM_CODE = 0, MARGIN_ITEM_NAME = 50, MARGIN_HSN = 260, MARGIN_QTY = 300, MARGIN_BILLQTY = 342, MARGIN_MRP = 384, MARGIN_RATE = 429, MARGIN_UNIT = 474, MARGIN_DESC = 500, MARGIN_AMOUNT = 522, MARGIN_RIGHT = 565, MARGIN_INDIA_EINVOICE_QR = 450, LINE_MARGIN_WIDTH_CONSIGNEE = 0;
    /**
     * MARGIN_TOP_START is the baseline of the page title; the outer border and the header rows are
     * measured down from it.
     */
    private final int MARGIN_TOP_START = 32, MARGIN_TOP_ENDFIELD = 800;
    /**
     * Y where item rows are assumed to begin. It grows by 50 for the consignee block and by 122
     * for the e-invoice block, and it is read only by the page-count estimate in the constructor.
     */
    private int MARGIN_TOP_ITEM_START = 178;
    /**
     * Top of the footer area. The row-fit checks in drawPage use the literal 715, which matches
     * this value, and createpageFooter starts 10 points above it.
     */
    private final int MARGIN_TOP_FOOTER_START = 715;
    /**
     * Y of the rule above the grand total and the baseline of the grand total itself. The
     * constructor pulls both up by the tax-summary height so the summary fits between the total
     * and the footer. With three HSN rows and a registered company, the total moves to 693 - 74 -
     * 36 = 583 and the rule to 683 - 110 = 573.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683, MARGIN_TOP_LAST_TOTAL_FIELD = 693;
    private final String qrNarration = "";
    /**
     * Text sizes in points. Each drawing step sets the size it needs on the shared paint before
     * drawing.
     */
    private final int NORMAL_SIZE = 8, TITLE_SIZE = 12, MIDIUM_SIZE = 10, LARGE_SIZE = 14, TOTAL_SIZE = 9;
    /**
     * HSNSUMMARYSIZE is the height reserved for the amount in words and the tax table; it is
     * computed once in the constructor. HEADING_TOP is set by createPageHeaders to the y of the
     * column-heading rule, where every vertical column line starts.
     */
    private int HSNSUMMARYSIZE = 0, HEADING_TOP = 0;
    /**
     * lastPrintItemPosition is the index of the last detail row drawn so far. The next page
     * resumes at that index plus one, so the value must survive between drawPage calls.
     * currencyNOD is the number of decimals used when formatting money.
     */
    private int lastPrintItemPosition = 0, currencyNOD = 2;
    /**
     * Set by createpageFooter. It stops the third branch of drawPage from printing totals a second
     * time on a later page.
     */
    private boolean totalsPrinted = false;
    /**
     * Loaded once in the constructor. It stays null when no seal file decodes, and the footer then
     * skips the image.
     */
    private Bitmap sealImg = null;
    private final Rect bounds;
    /**
     * One Paint serves every draw call. Size, alignment, style and bold are set just before use,
     * so whatever a method leaves on it carries over to the next text that is drawn.
     */
    private final Paint paint;
    /**
     * Replaced with the current page's canvas at the start of drawPage. All the other drawing
     * helpers use it, so they are only meaningful while drawPage is running.
     */
    private Canvas canvas;
    private final Typeface typeface;
    private final Context context;
    /**
     * Columns are read by index, so the column order of each query is part of the contract. For
     * MasterCur: 0 is the invoice number, 1 a yyyy-MM-dd date, 2 the grand total, 4 and 5 the
     * buyer lines, 10 a tax number and 11 the buyer state. Column 3 and column 14 are passed to
     * dbUtils lookups in the footer.
     */
    private final Cursor CompanyCur, MasterCur, DetailCur, LedgerCur, FootCur, HSNSummaryCur, DataSubTotalCur;
    /**
     * May be null, in which case the shipping block repeats the buyer from MasterCur. It is closed
     * in createPdf's finally block.
     */
    private Cursor ConsigneeCur;
    /**
     * Page size in points: 595 by 842 unless the stored print format supplies its own size.
     */
    private int pageHeight, pageWidth;
    /**
     * Name of the file created inside the share folder by createPdf.
     */
    private String fileName;
    /**
     * Created and closed inside createPdf; the close happens in the finally block whether writing
     * succeeded or failed.
     */
    public PdfDocument myPdfDocument;
    /**
     * Number of pages computed by the constructor. createPdf starts exactly this many pages, and
     * each header prints it as the "of" count.
     */
    public int totalpages = 0;
    /**
     * PageNo is the 1-based number of the page being drawn. rectfr and rectto are the top and
     * bottom y of the outer border, with rectto always 756 below rectfr. baseLine is the current
     * text baseline and leftMargin the current x base; both are overwritten by each drawing
     * method.
     */
    int PageNo = 0, rectfr, rectto, baseLine, leftMargin;
    /**
     * Feature flags read once at construction. Several checks further down call
     * Utils.getApplicationFeatures() again instead of using this field.
     */
    private final ApplicationPermissions permissions;

    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    /**
     * SAQRString is re-read from MasterCur on every header and used by the footer QR. The
     * e-invoice fields are read in the constructor when that feature is on and re-read on every
     * header. INDEIDetails starts as "No", so the e-invoice block stays off unless MasterCur says
     * "Yes".
     */
    private String SAQRString = "", INDEIDetails = "No", INDEIQREncryptedData = "", INDEIIRNNumber = "", INDEIACKNumber = "", INDEIACKDate = "";

    /**
     * Requires MasterCur to have at least one row whenever the e-invoice flag is set. DetailCur,
     * LedgerCur and HSNSummaryCur must not be null, because their counts are read during the
     * estimate. The constructor finishes by writing the PDF file.
     */
    public CreateSalesFormat4PDF(Context context, Cursor CompanyCur, Cursor MasterCur, Cursor DetailCur, Cursor LedgerCur, Cursor FootCur, Cursor HSNSummaryCur, Cursor DataSubTotalCur, Cursor ConsigneeCur, String fileName) {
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
        PageNo = 0;
        this.db = MRApplication.db;
        this.dbUtils = MRApplication.dbUtils;
        // Decimals for every money value in the document. The same count is passed to
        // dbUtils.roundValue so rounding and formatting agree.
        currencyNOD = dbUtils.getCurrencyDecimals();

        // default A4 size in points
        pageHeight = 842;
        pageWidth = 595;

        // This must run after db and dbUtils are assigned and before the adjustments below. It
        // overwrites the margins with the stored format, so calling it later would wipe out the
        // consignee, e-invoice and free-quantity shifts.
        updateColumnFieldsAlignment();

        // The Arial font is loaded from the app's assets and applied to every piece of text
        // through the shared paint.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        paint = new Paint();
        paint.setColor(Color.BLACK);
        // Stroke is the starting style so borders and rules draw as outlines; the header switches
        // to FILL before drawing text.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5F);
        paint.setTypeface(typeface);
        bounds = new Rect();
        SAQRString = "";
        // When the consignee block is enabled, 50 extra points are kept below the company block
        // for the shipping address, and the estimated item start moves down by the same amount.
        if (permissions.CA == 1) {

            LINE_MARGIN_WIDTH_CONSIGNEE = 50;
            MARGIN_TOP_ITEM_START += 50;

        }
        // The e-invoice fields come from the first MasterCur row. The 122-point shift matches the
        // distance setIndianEInvoiceDetails moves baseLine, so the estimate follows what is
        // actually drawn.
        if (permissions.IEI == 1) {

            MasterCur.moveToPosition(0);
            INDEIDetails = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
            INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
            INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
            INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
            INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();
            // createPageHeaders uses the same test (flag "Yes" and a non-empty IRN) before drawing
            // the block, so the estimate and the drawing agree on whether it appears.
            if ((INDEIDetails.equals("Yes")) && (!INDEIIRNNumber.isEmpty())) {
                MARGIN_TOP_ITEM_START += 122;

            }

        }
        if (permissions.freeQty == 0) {

            // With no free-quantity column, the billed-quantity width is handed to the other
            // columns. The order matters: difference2 reads MARGIN_QTY before it is widened below.
            // With the field defaults, difference = 429 - 342 = 87. With MRP printed, MARGIN_MRP
            // becomes 471, MARGIN_ITEM_CODE 87, MARGIN_HSN 347 and MARGIN_QTY 387. Without MRP printed (and
            // with an MRP column), difference2 = 300 - 384 = -84, so MARGIN_ITEM_CODE becomes 3 and MARGIN_HSN 263.
            int difference = (MARGIN_RATE - MARGIN_BILLQTY);
            int difference2 = 0;
            // An MRP column exists only when its stored margin is positive. Both this test and the
            // print setting must pass before the MRP position is widened.
            if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {

                MARGIN_MRP = MARGIN_MRP + difference;

            } else if (MARGIN_MRP > 0) {
                difference2 = (MARGIN_QTY - MARGIN_MRP);
            }

            MARGIN_ITEM_CODE = MARGIN_ITEM_CODE + difference + difference2;
            MARGIN_HSN = MARGIN_HSN + difference + difference2;
            MARGIN_QTY = MARGIN_QTY + difference;

        } else {
            // With MRP in print, or no MRP column, the offset is MARGIN_MRP - MARGIN_MRP, which is zero, so item code
            // and HSN keep their positions. Otherwise they shift by MARGIN_QTY - MARGIN_MRP.
            int logoIncremental = 0;
            if (dbUtils.isMrpInPrint() || MARGIN_MRP <= 0) {
                logoIncremental = (MARGIN_MRP - MARGIN_MRP);
            } else {
                logoIncremental = (MARGIN_QTY - MARGIN_MRP);
            }
            MARGIN_ITEM_CODE = MARGIN_ITEM_CODE + logoIncremental;
            MARGIN_HSN = MARGIN_HSN + logoIncremental;
        }
        if (permissions.gstTax != 1000) {
            dbUtils.isUnregisteredCompany();
        }
        // The seal image is a file named after the company id inside a Seal folder. From API 30
        // the folder comes from the public-directory call; on older versions it is built from the
        // external storage root.
        if (dbUtils.isSealInPrint()) {

            if (dbUtils.getSealUrl().length() > 0) {
                File targetFolder = null;
                if (Build.VERSION.SDK_INT >= 30) {
                    targetFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Seal/");
                } else {
                    targetFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Seal/");
                }
                // Creating the folder does not create the image. If the file is absent or cannot
                // be decoded, BitmapFactory.decodeFile returns null, sealImg stays null, and the
                // footer draws no seal.
                if (!targetFolder.exists()) {
                    targetFolder.mkdirs();
                }
                File SealResource = new File(targetFolder, dbUtils.getCompanyId() + ".jpg");
                sealImg = BitmapFactory.decodeFile(SealResource.getAbsolutePath());
            }
        }
        // Start of the page-count estimate: row, ledger and tax-summary heights are added up and
        // then divided by the usable page height.
        int rowCount = DetailCur.getCount();
        int gapHeight = 15;
        int paddingHeight = 10;
        int height = 20;
        int textCount1 = 0, textCount2 = 0;
        if (DetailCur.getCount() > 0) {
            // Each item name (column 1) is measured at size 8 and counted into one of two groups,
            // depending on whether its width plus 20 exceeds MARGIN_ITEM_CODE - MARGIN_ITEM_NAME.
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String text = DetailCur.getString(1);
                paint.setTextSize(8);
                paint.getTextBounds(text, 0, text.length(), bounds);
                if ((bounds.width() + 20) > (this.MARGIN_ITEM_CODE - this.MARGIN_ITEM_NAME)) {
                    textCount1++;
                } else {
                    textCount2++;
                }
            }
        }

        // Both counters are multiplied by the same padding, so every detail row adds 15 + 10 = 25
        // points whichever group it fell into. Each ledger row adds 10, and 20 more is added once.
        // For example, 4 rows and 1 ledger give 100 + 10 + 20 = 130.
        int heightoftext = (rowCount * gapHeight) + (textCount1 * paddingHeight) + (textCount2 * paddingHeight) + height + (LedgerCur.getCount() * paddingHeight);
        // A fixed 87 points is added to the estimate on top of the row and ledger heights.
        heightoftext = heightoftext + 87;

        // 74 points are reserved for the amount in words and the tax summary header
        if ((permissions.gstTax != 1000) && (!dbUtils.isUnregisteredCompany())) {

            // Registered, tax-enabled companies reserve 74 points plus 12 per HSN summary row; the
            // 12 matches the step createHSNArea takes for each row. Three rows reserve 74 + 36 =
            // 110.
            HSNSUMMARYSIZE = 74 + (hsnSummaryHeight * HSNSummaryCur.getCount());
            heightoftext += HSNSUMMARYSIZE;
            // Both the grand-total baseline and the rule above it move up by the same reserve,
            // which keeps the 10-point gap between them.
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74 - (hsnSummaryHeight * HSNSummaryCur.getCount());
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74 - (hsnSummaryHeight * HSNSummaryCur.getCount());

        } else {

            // Without a tax table only the 74-point amount-in-words area is reserved.
            // HSNSUMMARYSIZE starts at 0, so it becomes exactly 74.
            HSNSUMMARYSIZE += 74;
            heightoftext += HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74;
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74;
        }

        // Page count is the estimated content height divided by the usable height under the
        // header. With the default MARGIN_TOP_ITEM_START of 178 the usable height is 715 - 178 =
        // 537. Ten rows, two ledgers and three HSN rows give 250 + 20 + 20 + 87 + 110 = 487, and
        // ceil(487 / 537) = 1 page. totalpages must be set before createPdf, because every header
        // prints "Page n of totalpages" and createPdf loops that many times.
        int noOfPages = (int) Math.ceil((double) heightoftext / ((MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START)));

        totalpages = noOfPages;
        createPdf();

    }

    private void PrintConsigneeDetails(int startLineHeight, int leftMargin) {
        canvas.drawText("Shipping Address,", leftMargin + 4, startLineHeight, paint);
        startLineHeight = startLineHeight + 12;
        // The first consignee row is used when one exists. Without a consignee row, the buyer from
        // MasterCur is repeated, read from whatever row MasterCur is on (createPageHeaders has
        // already moved it to the first row).
        if ((ConsigneeCur != null) && (ConsigneeCur.getCount() > 0)) {
            ConsigneeCur.moveToPosition(0);
            paint.setFakeBoldText(true);
            paint.setTextSize(10);
            canvas.drawText(ConsigneeCur.getString(0), leftMargin + 10, startLineHeight, paint);
            startLineHeight = startLineHeight + 10;

            paint.setFakeBoldText(false);
            paint.setTextSize(8);

            if (!ConsigneeCur.getString(1).isEmpty()) {
                String[] buyername = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
                for (int i = 0; i < buyername.length; i++) {
                    canvas.drawText(buyername[i], leftMargin + 10, startLineHeight, paint);
                    startLineHeight = startLineHeight + 10;
                }
            }
            if (!ConsigneeCur.getString(2).isEmpty()) {
                String[] address = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);
                for (int i = 0; i < address.length; i++) {
                    canvas.drawText(address[i], leftMargin + 10, startLineHeight, paint);
                    startLineHeight = startLineHeight + 10;
                }
            }

            if (!ConsigneeCur.getString(3).isEmpty()) {
                String[] address = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);
                for (int i = 0; i < address.length; i++) {
                    canvas.drawText(address[i], leftMargin + 10, startLineHeight, paint);
                    startLineHeight = startLineHeight + 10;
                }
            }

            // Column 10 is the consignee's tax number. Its label is GSTIN when the gstTax feature
            // is 1, otherwise TRN.
            if (!ConsigneeCur.getString(10).trim().isEmpty()) {
                String GSTTEXT = "TRN :";
                if (Utils.getApplicationFeatures().gstTax == 1) {
                    GSTTEXT = "GSTIN :";
                }
                canvas.drawText(GSTTEXT + ConsigneeCur.getString(10), leftMargin + 10, startLineHeight, paint);
                startLineHeight = startLineHeight + 10;
            }
            // Columns 4 to 7 are collected into one final line. An empty column is skipped, and a
            // separator is added only when text already precedes it, so the line never starts with
            // a comma.
            String addiText = "";
            if (!ConsigneeCur.getString(4).isEmpty()) {
                addiText = addiText + ConsigneeCur.getString(4).trim();
            }
            if (!ConsigneeCur.getString(5).isEmpty()) {
                addiText = addiText + (addiText.trim().isEmpty() ? ConsigneeCur.getString(5).trim() : "," + ConsigneeCur.getString(5).trim());
            }
            if (!ConsigneeCur.getString(6).isEmpty()) {
                // City, country and state are joined with commas, and the pin is appended with "-". The
                // "PIN :" prefix is used only when the pin is the first part. For example, X, Y, Z
                // and 123 give "X,Y,Z-123", while a pin alone gives "PIN :123".
                addiText = addiText + (addiText.trim().isEmpty() ? ConsigneeCur.getString(6).trim() : "," + ConsigneeCur.getString(6).trim());
            }
            if (!ConsigneeCur.getString(7).isEmpty()) {
                addiText = addiText + (addiText.trim().isEmpty() ? "PIN :" + ConsigneeCur.getString(7).trim() : "-" + ConsigneeCur.getString(7).trim());
            }
            // The combined line is drawn only when at least one column contributed. Nothing comes
            // after it, so the y is not advanced.
            if (!addiText.isEmpty()) {
                canvas.drawText(addiText, leftMargin + 10, startLineHeight, paint);
            }
        } else {
            // Fallback without consignee data: the buyer name in bold at size 10, then the address
            // at size 8, mirroring the buyer block in createPageHeaders.
            paint.setFakeBoldText(true);
            paint.setTextSize(10);
            canvas.drawText(MasterCur.getString(4), leftMargin + 10, startLineHeight, paint);
            startLineHeight = startLineHeight + 10;

            paint.setFakeBoldText(false);
            paint.setTextSize(8);
            // Only addresses longer than 48 characters are split (into pieces from
            // getsplitByNumber with 45); shorter ones are drawn as one line.
            if (MasterCur.getString(5).length() > 48) {
                String[] buyername = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
                for (int i = 0; i < buyername.length; i++) {
                    canvas.drawText(buyername[i], leftMargin + 10, startLineHeight, paint);
                    startLineHeight = startLineHeight + 10;
                }
            } else {

                canvas.drawText(MasterCur.getString(5), leftMargin + 10, startLineHeight, paint);
                startLineHeight = startLineHeight + 10;
            }
            if (MasterCur.getString(10).trim().length() > 0) {
                String GSTTEXT = "TRN :";
                if (Utils.getApplicationFeatures().gstTax == 1) {
                    GSTTEXT = "GSTIN :";
                }
                canvas.drawText(GSTTEXT + MasterCur.getString(10), leftMargin + 10, startLineHeight, paint);
                startLineHeight = startLineHeight + 10;

            }
            // The state line is drawn last and does not advance the y.
            if (MasterCur.getString(11).trim().length() > 0) {
                canvas.drawText("State : " + MasterCur.getString(11), leftMargin + 10, startLineHeight, paint);

            }
        }
    }

    /**
     * Draws the amount in words for totalValue and, for tax-registered companies, an HSN tax table
     * with one row for each of the first cursorCount rows of HSNSummaryCur. The table ends with a
     * totals row, vertical separators and the tax amount in words. startItemField is the y to
     * start from, and paint flags are cleared to 0 on exit.
     */
    private void createHSNArea(int cursorCount, int startItemField, double totalValue) {
        baseLine = startItemField + 10;
        leftMargin = MARGIN_LEFT;

        // Console trace of the table's starting y; it does not affect drawing.
        System.out.println("#### : HSN : STRAT :" + baseLine);
        paint.setTextAlign(Paint.Align.LEFT);
        //Header
        paint.setTextSize(10);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(totalValue), leftMargin + 10, baseLine + hsnHeight, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(8);
        // The table header starts 20 points below the amount-in-words label, leaving room for the
        // words line drawn at +10.
        baseLine = baseLine + 20;

        // Unregistered or tax-disabled companies get only the two amount-in-words lines, which
        // still fit inside the 74 points the constructor reserved.
        if (((permissions.gstTax != 1000) && (!dbUtils.isUnregisteredCompany())) && (!dbUtils.isUnregisteredCompany())) {

            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + hsnHeight, paint);
            canvas.drawText("Taxable", leftMargin + 120, baseLine + hsnHeight, paint);
            canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);

            MasterCur.moveToFirst();
            // Column 11 of MasterCur is the buyer's state. Under gstTax 1, when it matches the
            // company's state the tax splits into central and state columns. Otherwise a single
            // integrated-tax column is used.
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {

                canvas.drawText("Central Tax", leftMargin + 205, baseLine + hsnHeight, paint);
                canvas.drawText("Rate", leftMargin + 180, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 230, baseLine + 20, paint);

                canvas.drawText("State Tax", leftMargin + 310, baseLine + hsnHeight, paint);
                canvas.drawText("Rate", leftMargin + 295, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);

            } else {

                // The integrated-tax heading is centred at absolute x 320, the boundary between
                // the two tax column groups, instead of being offset from leftMargin like the
                // other headings.
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("Integrated Tax", 320, baseLine + hsnHeight, paint);
                canvas.drawText("Rate", leftMargin + 230, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }

            canvas.drawText("Total", leftMargin + 450, baseLine + hsnHeight, paint);
            canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 20, paint);

            // Line In Header
            int hsnTableTop = baseLine;
            // hsnTableTop is where the full-height separators start. LastLine, 15 points lower, is
            // where the rate/amount sub-separators start, so they do not cut through the group
            // headings above them.
            int LastLine = baseLine + 15;
            // Short rules 12 points below the table top underline the two tax group headings,
            // spanning 205 to 320 and 320 to 435.
            canvas.drawLine(205, baseLine + 12, 320, baseLine + 12, paint);
            canvas.drawLine(320, baseLine + 12, 435, baseLine + 12, paint);

            paint.setFakeBoldText(false);
            //Header
            baseLine = baseLine + 22;

            System.out.println("#### : HSN : HEAD END :" + baseLine);

            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            // Tax parts are rounded with roundValue one row at a time before they are summed, so
            // the totals row matches the sum of the printed row figures. The taxable amount is
            // summed unrounded and only formatted.
            double amount = 0, centertax = 0, statetax = 0, totalTax = 0;

            for (int i = 0; i < cursorCount; i++) {
                HSNSummaryCur.moveToPosition(i);
                paint.setTextAlign(Paint.Align.LEFT);
                amount += HSNSummaryCur.getDouble(1);
                centertax += dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                statetax += dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);

                canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + hsnHeight, paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                // The taxable value (column 1) is right-aligned at x 203, just left of the
                // separator at 205. The HSN code (column 0) is left-aligned at x 42.
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), 203, baseLine + hsnHeight, paint);

                if (permissions.gstTax == 1) {
                    // Intra-state rows print the two rates (columns 2 and 3) and the two amounts
                    // (columns 4 and 5). The row total is the sum of the two rounded amounts.
                    if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {

                        canvas.drawText(HSNSummaryCur.getString(2) + "%", 248, baseLine + hsnHeight, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)), 318, baseLine + hsnHeight, paint);
                        canvas.drawText(HSNSummaryCur.getString(3) + "%", 363, baseLine + hsnHeight, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), 433, baseLine + hsnHeight, paint);

                        totalTax += dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);

                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), MARGIN_RIGHT - 2, baseLine + hsnHeight, paint);

                    } else {
                        // Single-tax rows use column 6 for the amount and column 7 for the rate.
                        // The rate is a double joined to a string, so a rate of 18 prints as
                        // "18.0%".
                        totalTax += dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + hsnHeight, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);

                    }
                } else {
                    totalTax += dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                    canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);

                }
                // Each data row is 12 points tall, which is the same hsnSummaryHeight the
                // constructor reserved per row.
                baseLine = baseLine + 12;
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            }
            // The totals row takes another 12 points, and its text sits 3 points above the closing
            // rule.
            baseLine = baseLine + 12;
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            // setFlags(0) replaces every paint flag at once, which also turns off the fake bold
            // set earlier.
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(8);
            canvas.drawText("Total", 42, baseLine - 3, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", amount), 203, baseLine - 3, paint);
            canvas.drawText(String.format("%." + currencyNOD + "f", totalTax), MARGIN_RIGHT - 2, baseLine - 3, paint);
            // The totals row mirrors the row layout: separate central and state sums for
            // intra-state sales, otherwise the whole tax total in the single tax column.
            if (permissions.gstTax == 1) {
                if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(centertax, currencyNOD)), 318, baseLine - 3, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(statetax, currencyNOD)), 433, baseLine - 3, paint);


                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(totalTax, currencyNOD)), 433, baseLine - 3, paint);

                }
            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(totalTax, currencyNOD)), 433, baseLine - 3, paint);

            }

            // The vertical separators are drawn after the rows, once the table's bottom y is
            // known. Those at 150, 205 and 435 run the full table height; the one at 320 does too
            // for intra-state layouts, otherwise it starts at LastLine.
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(8);

            //Line Adjustment
            canvas.drawLine(150, baseLine, 150, hsnTableTop, paint);
            canvas.drawLine(205, baseLine, 205, hsnTableTop, paint);
            canvas.drawLine(435, baseLine, 435, hsnTableTop, paint);
            // Intra-state tables get rate/amount dividers at 250 and 365, starting below the group
            // headings.
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawLine(250, baseLine, 250, LastLine, paint);
                canvas.drawLine(365, baseLine, 365, LastLine, paint);

                canvas.drawLine(320, baseLine, 320, hsnTableTop, paint);

            } else {

                canvas.drawLine(320, baseLine, 320, LastLine, paint);

            }
            paint.setTextAlign(Paint.Align.LEFT);
            // The tax total in words goes 10 points below the table. baseLine is then advanced by
            // the same 10.
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + hsnHeight, paint);
            // setFlags replaces all flags, leaving fake bold as the only one set for the words
            // line.
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(totalTax), leftMargin + 115, baseLine + hsnHeight, paint);
            baseLine = baseLine + hsnHeight;
        }
        // Flags are cleared on every path out, including the path without a table.
        paint.setFlags(0);
    }

    /**
     * Vertical offset of the first text row inside a two-line heading and of each summary row's
     * text.
     */
    private static final int hsnHeight = 10;
    /**
     * Height of one HSN summary row. The constructor's page estimate uses it, and drawDataColumn
     * uses it for the free-quantity split line.
     */
    private static final int hsnSummaryHeight = 12;

    /**
     * Draws the fixed header of every page: title, page number, outer border, invoice number and
     * date, an optional reference line, the company block on the left, the buyer block (and
     * optional shipping block) on the right, the optional e-invoice block and the column headings.
     * It leaves HEADING_TOP on the heading rule and baseLine on the first item row.
     */
    private void createPageHeaders() {

        baseLine = MARGIN_TOP_START;
        leftMargin = 296;
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        // The QR payload and e-invoice fields are re-read on every page, so the footer and
        // setIndianEInvoiceDetails see the current MasterCur values.
        SAQRString = MasterCur.getString(MasterCur.getColumnIndexOrThrow("SAQREncryptedData")).trim();
        INDEIDetails = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
        INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
        INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
        INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
        INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();
        //Tax Invoice
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);

        String Text = "INVOICE";

        // "TAX INVOICE" is used only when tax is enabled and the company is neither unregistered
        // nor a composition company; any other case prints "INVOICE".
        if ((permissions.gstTax != 1000) && (!dbUtils.isUnregisteredCompany()) && (!dbUtils.isCompositionCompany())) {
            Text = "TAX INVOICE";
        }

        canvas.drawText(Text, leftMargin, baseLine, paint);

        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // The page number is right-aligned 10 points below the title, using PageNo as set by
        // drawPage and the totalpages estimate.
        canvas.drawText("Page " + PageNo + " of " + totalpages, MARGIN_RIGHT - 2, baseLine + 10, paint);

        // With the default top of 32, the border runs from y 44 to 44 + 756 = 800. The vertical
        // divider drawn further down hard-codes 44, so it stays aligned with this top edge.
        rectfr = (baseLine = baseLine + 12);
        rectto = rectfr + 756;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);

        /* print invoice no and date */
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        // The invoice number and date sit in a strip across the right half, from x 300, split by a
        // short divider at x 430.
        canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);
        canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", 304, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 440, baseLine + 10, paint);

        // The stored yyyy-MM-dd date is reprinted as dd/MM/yyyy. A parse exception is caught and
        // its stack trace printed.
        java.text.DateFormat formattersfss = new java.text.SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {

            date = formattersfss.parse(MasterCur.getString(1).trim());

        } catch (Exception e) {
            e.printStackTrace();
        }
        DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = targetFormat.format(date);

        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(formattedDate, 470, baseLine + 10, paint);
        paint.setFakeBoldText(true);

        // startlogoLine is the y where the buyer block begins in the right half: 30 points below
        // the strip, or 38 when the reference line takes a row.
        int startlogoLine = (baseLine + 30);
        // The reference line appears only when reference details are set to print and LPONO is
        // non-empty; it shows LPONO and LPODATE joined by " & ".
        if (dbUtils.isLpoDetailsInPrint() && MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {

            paint.setFakeBoldText(false);
            canvas.drawText("Ref.No&Date", 304, baseLine + 24, paint);
            paint.setFakeBoldText(true);
            canvas.drawText(MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim() + " & " + MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPODATE")).trim(), 365, baseLine + 24, paint);
            canvas.drawLine(300, baseLine + 28, MARGIN_RIGHT, baseLine + 28, paint);
            paint.setFakeBoldText(true);
            startlogoLine = (baseLine + 38);

        }
        // The company block starts 12 points below the border top, at y 56 with the default top.
        baseLine = baseLine + 12;

        //Company Details
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT + 2;
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        // CompanyCur column 3 is the bold title line; the footer reuses it in the " for ..."
        // signature line. Columns 4 to 6 follow at 10-point steps.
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
        // The pin line is labelled only when a pin exists. An empty pin still uses its 10-point
        // row.
        String pinText = CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "";
        canvas.drawText(pinText, leftMargin, baseLine, paint);

        baseLine = baseLine + 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);

        baseLine = baseLine + 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);

        baseLine = baseLine + 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);

        baseLine = baseLine + 10;
        // The tax-number line (column 12) is drawn, and adds 10 points, only for tax-enabled
        // registered companies.
        if ((permissions.gstTax != 1000) && (!dbUtils.isUnregisteredCompany()) && (!dbUtils.isUnregisteredCompany()) && (!dbUtils.isUnregisteredCompany())) {
            String GSTTEXT = "TRN :";
            if (permissions.gstTax == 1) {
                GSTTEXT = "GSTIN :";
            }
            canvas.drawText(GSTTEXT + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine = baseLine + 10;
        }

        // The FSSAI line does not advance the y itself; the 8 points added next leave the gap
        // before the heading rule.
        if (CompanyCur.getString(35).trim().length() > 0) {
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);

        }

        //Buyer Details
        baseLine = baseLine + 8;
        {
            // The buyer block is laid out in the right half (x 304 to 310) on its own y,
            // startlogoLine, independent of the company block's baseLine.
            canvas.drawText("Buyer Address,", 304, startlogoLine - 2, paint);

            paint.setFakeBoldText(true);
            paint.setTextSize(10);
            canvas.drawText(MasterCur.getString(4), 310, startlogoLine + 7, paint);

            startlogoLine = startlogoLine + 17;

            paint.setFakeBoldText(false);
            paint.setTextSize(8);
            // Addresses longer than 48 characters are cut into pieces by getsplitByNumber with 45,
            // 10 points apart.
            if (MasterCur.getString(5).length() > 48) {
                String[] buyername = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
                for (int i = 0; i < buyername.length; i++) {
                    canvas.drawText(buyername[i], 310, startlogoLine, paint);
                    startlogoLine = startlogoLine + 10;
                }
            } else {

                canvas.drawText(MasterCur.getString(5), 310, startlogoLine, paint);
                startlogoLine = startlogoLine + 10;
            }
            if (MasterCur.getString(10).trim().length() > 0) {
                String GSTTEXT = "TRN :";
                if (Utils.getApplicationFeatures().gstTax == 1) {
                    GSTTEXT = "GSTIN :";
                }
                canvas.drawText(GSTTEXT + MasterCur.getString(10), 310, startlogoLine, paint);
                startlogoLine = startlogoLine + 10;

            }
            if (MasterCur.getString(11).trim().length() > 0) {
                // The state line adds the code that dbUtils.getStateCode returns for the trimmed
                // state name.
                canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode(MasterCur.getString(11).trim()), 310, startlogoLine, paint);
                startlogoLine = startlogoLine + 10;
            }

            // With the consignee block on, a rule is drawn under the buyer lines and the shipping
            // address starts 10 points below it, still in the right half.
            if (permissions.CA == 1) {
                canvas.drawLine(300, startlogoLine, MARGIN_RIGHT, startlogoLine, paint);
                PrintConsigneeDetails(startlogoLine + 10, 300);
            }

            /* print Buyer Details ends */
        }

        // The header's bottom comes from the left-hand company block plus the fixed consignee
        // reserve; the buyer and shipping text on the right is not measured.
        baseLine = baseLine + LINE_MARGIN_WIDTH_CONSIGNEE;
        // The divider between the company and buyer halves runs from the border top at 44 down to
        // the header bottom.
        canvas.drawLine(300, 44, 300, baseLine, paint);

        // When present, the e-invoice block sits between the header and the column headings and
        // pushes baseLine down by 122.
        if (permissions.IEI == 1) {
            if ((INDEIDetails.equals("Yes")) && (!INDEIIRNNumber.isEmpty())) {
                setIndianEInvoiceDetails();
            }
        }

        // Column headings use two text rows, at 10 and 20 points below the heading rule.
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        canvas.drawText("SL", MARGIN_SL + 4, baseLine + hsnHeight, paint);
        canvas.drawText("ITEM ", MARGIN_ITEM_CODE + 10, baseLine + hsnHeight, paint);
        canvas.drawText("CODE ", MARGIN_ITEM_CODE + 10, baseLine + 20, paint);

        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + hsnHeight, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // The HSN heading is centred in its column, whose right edge is the MRP margin when MRP
        // prints and the quantity margin otherwise.
        if ((permissions.gstTax != 1000) && (!dbUtils.isUnregisteredCompany())) {
            if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                canvas.drawText(" HSN", MARGIN_HSN + ((MARGIN_MRP - MARGIN_HSN) / 2), baseLine + hsnHeight, paint);

            } else {
                canvas.drawText(" HSN", MARGIN_HSN + ((MARGIN_QTY - MARGIN_HSN) / 2), baseLine + hsnHeight, paint);

            }
        }

        // With free quantity on, QUANTITY spans the shipped and billed columns, and SHIPPED and
        // BILLED label the two halves on the second heading row.
        if (Utils.getApplicationFeatures().freeQty == 1) {
            canvas.drawText("QUANTITY", MARGIN_QTY + ((MARGIN_RATE - MARGIN_QTY) / 2), baseLine + hsnHeight, paint);
            canvas.drawText("SHIPPED", MARGIN_QTY + ((MARGIN_BILLQTY - MARGIN_QTY) / 2), baseLine + 20, paint);
            canvas.drawText("BILLED", MARGIN_BILLQTY + ((MARGIN_RATE - MARGIN_BILLQTY) / 2), baseLine + 20, paint);
        } else {
            canvas.drawText("QUANTITY", MARGIN_QTY + ((MARGIN_RATE - MARGIN_QTY) / 2), baseLine + hsnHeight, paint);
        }

        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
            canvas.drawText("MRP", MARGIN_MRP + ((MARGIN_QTY - MARGIN_MRP) / 2), baseLine + hsnHeight, paint);
        }
        canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_AMOUNT - MARGIN_RATE) / 2), baseLine + hsnHeight, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 2, baseLine + hsnHeight, paint);

        // HEADING_TOP is where drawDataColumn later starts every vertical line. The first item row
        // is 22 + 10 points below it. For a registered company with no consignee or e-invoice
        // block, HEADING_TOP is 154 and the first row baseline is 186.
        HEADING_TOP = baseLine;
        int finalHeaderLine = HEADING_TOP + 22;

        baseLine = finalHeaderLine;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine + 10;
    }

    /**
     * Draws the bottom of the page that carries the totals: bank or payment lines, optional
     * balances, a QR code, the declaration, the signature box with seal, and a redrawn outer
     * border. Setting totalsPrinted stops drawPage from printing totals again. Text starts at 715
     * - 10 = 705.
     */
    private void createpageFooter() {
        totalsPrinted = true;

        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT;
        baseLine = MARGIN_TOP_FOOTER_START - 10;
        // Bank lines (columns 25 to 28) print only when column 24 is "Yes". Column 36, when
        // non-empty, adds a larger bold line: 50 points down with bank details, 10 points down
        // without them.
        if (CompanyCur.getString(24).trim().equals("Yes")) {
            canvas.drawText("Bank Details", leftMargin + 10, baseLine, paint);
            paint.setFakeBoldText(true);
            canvas.drawText("Bank Name :" + CompanyCur.getString(25).trim(), leftMargin + 60, baseLine, paint);
            canvas.drawText("Branch Name :" + CompanyCur.getString(26).trim(), leftMargin + 60, baseLine + 10, paint);
            canvas.drawText("Ac No :" + CompanyCur.getString(27).trim(), leftMargin + 60, baseLine + 20, paint);
            canvas.drawText("IFSC Code :" + CompanyCur.getString(28).trim(), leftMargin + 60, baseLine + 30, paint);
            if (CompanyCur.getString(36).trim().length() > 0) {
                paint.setTextSize(10);
                canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 50, paint);
                paint.setTextSize(8);
            }
            paint.setFakeBoldText(false);
        } else {
            if (CompanyCur.getString(36).trim().length() > 0) {
                paint.setFakeBoldText(true);
                paint.setTextSize(10);
                canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 10, paint);
                paint.setTextSize(8);
                paint.setFakeBoldText(false);
            }

        }

        // Balances come from two dbUtils lookups keyed by MasterCur column 3, "SALES" and the
        // row's _id: one up to this bill and one through it.
        if (dbUtils.isA4ShortOutstanding()) {
            canvas.drawText("Prev.Balance : ", leftMargin + 430, baseLine + 10, paint);
            canvas.drawText("Balance      : ", leftMargin + 430, baseLine + 20, paint);

            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setFakeBoldText(true);

            double prevoutstanding = dbUtils.getOutstandingBeforeBill(MasterCur.getInt(3), "SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
            double currentOutstanding = dbUtils.getOutstandingThroughBill(MasterCur.getInt(3), "SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
            // A negative balance is printed as its absolute value with the toPay text, a positive
            // one with toReceive, and zero with no label. For example, -150 prints "150.00"
            // followed by toPay when there are 2 decimals.
            if (prevoutstanding < 0) {
                prevoutstanding = prevoutstanding * -1;
                canvas.drawText(String.format("%." + currencyNOD + "f", prevoutstanding) + " " + context.getResources().getString(R.string.toPay),
                        MARGIN_RIGHT - 2, baseLine + 10, paint);
            } else if (prevoutstanding > 0) {
                canvas.drawText(String.format("%." + currencyNOD + "f", prevoutstanding) + " " + context.getResources().getString(R.string.toReceive),
                        MARGIN_RIGHT - 2, baseLine + 10, paint);
            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f", prevoutstanding), MARGIN_RIGHT - 2, baseLine + 10, paint);
            }

            if (currentOutstanding < 0) {
                currentOutstanding = currentOutstanding * -1;
                canvas.drawText(String.format("%." + currencyNOD + "f", currentOutstanding) + " " + context.getResources().getString(R.string.toPay),
                        MARGIN_RIGHT - 2, baseLine + 20, paint);
            } else if (currentOutstanding > 0) {
                canvas.drawText(String.format("%." + currencyNOD + "f", currentOutstanding) + " " + context.getResources().getString(R.string.toReceive),
                        MARGIN_RIGHT - 2, baseLine + 20, paint);
            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f", currentOutstanding), MARGIN_RIGHT - 2, baseLine + 20, paint);
            }
            paint.setFakeBoldText(false);
            paint.setTextAlign(Paint.Align.LEFT);
        }

        // The declaration and signature area begin 60 points below the footer text, at y 765.
        baseLine = baseLine + 60;

        // The QR from SAQRString takes priority when the company has a GSTIN and the string is
        // non-empty. Otherwise, when isUpiQrInPrint and isUpidCompany are both true, a payment QR
        // is built from qrInvoiceText1 with an empty amount. Either bitmap is drawn at (250, 700)
        // with its caption 2 points above the border bottom.
        if ((dbUtils.hasGstin()) && (SAQRString.length() > 0)) {
            Bitmap mBitmap = Utils.getQrCodePaymentPDF(SAQRString);
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 250, 700, paint);
                String qrNarration = "";
                canvas.drawText(qrNarration, 266, rectto - 2, paint);
            }

        } else if ((dbUtils.isUpiQrInPrint()) && (dbUtils.isUpidCompany())) {
            String qrtext = context.getString(R.string.qrInvoiceText1, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), "", "", dbUtils.getCompanyCurrencyCode().toUpperCase());
            Bitmap mBitmap = Utils.getQrCodePaymentPDF(qrtext);
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 250, 700, paint);
                canvas.drawText("Scan Qr for Payment", 266, rectto - 2, paint);
            }

        }
        // The declaration text comes from dbUtils.getVoucherDeclaration for "SALES" and MasterCur
        // column 14.
        String PinNo = dbUtils.getVoucherDeclaration("SALES", MasterCur.getString(14));
        // Both branches advance baseLine by 10, so the signature box below sits at the same y
        // whether or not a declaration is printed.
        if (PinNo.length() > 0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine = baseLine + 10;
            paint.setFlags(0);
            paint.setTextSize(8);
            paint.setTextAlign(Paint.Align.LEFT);
            // at most three lines of 50 characters
            List<String> mString = Utils.splitEqually(PinNo.trim(), 50);
            for (int i = 0; (i < mString.size()) && (i < 3); i++) {
                canvas.drawText(mString.get(i), leftMargin + 10, baseLine + (i * 10), paint);
            }
        } else {
            baseLine = baseLine + 10;
        }
        paint.setStyle(Paint.Style.STROKE);
        // When a QR is expected, the signature box starts at x 350 to keep clear of the bitmap at
        // x 250; otherwise it starts at 290. Its top is 20 points above baseLine.
        if (((dbUtils.isUpiQrInPrint()) && (dbUtils.isUpidCompany())) || ((dbUtils.hasGstin()) && (SAQRString.length() > 0))) {
            canvas.drawRect(350, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        } else {
            canvas.drawRect(290, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        }

        if (sealImg != null) {
            // The seal is drawn with its top-left corner at x 400, 50 points above baseLine,
            // inside the signature box.
            canvas.drawBitmap(sealImg, 400, baseLine - 50, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // The signature lines are right-aligned at x 550: the company line near the top of the
        // box, "Authorised Signatory" 3 points above the border bottom.
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, paint);
        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", 550, rectto - 3, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // This line is centred 10 points below the border, outside the boxed area.
        canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine + 20;

        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // The outer border is redrawn last. The paint is left in stroke style with fake bold on.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
    }

    /**
     * Closes the item table from top to bottom: a vertical line at each active column margin and a
     * rule across the bottom. The HSN, MRP and rate-unit lines appear only when those columns are
     * in use.
     */
    private void drawDataColumn(int top, int bottom) {

        canvas.drawLine(MARGIN_ITEM_CODE, top, MARGIN_ITEM_CODE, bottom, paint);
        canvas.drawLine(MARGIN_ITEM_NAME, top, MARGIN_ITEM_NAME, bottom, paint);

        if ((permissions.gstTax != 1000) && (!dbUtils.isUnregisteredCompany())) {
            canvas.drawLine(MARGIN_HSN, top, MARGIN_HSN, bottom, paint);
        }

        if (Utils.getApplicationFeatures().freeQty == 1) {

            // With free quantity on, a rule 12 points below the heading top splits the quantity
            // heading. The billed-quantity divider starts at that rule, so it does not cut through
            // the word QUANTITY.
            int centerLine = top + hsnSummaryHeight;
            canvas.drawLine(MARGIN_BILLQTY, top + 12, MARGIN_BILLQTY, bottom, paint);
            canvas.drawLine(MARGIN_QTY, centerLine, MARGIN_RATE, centerLine, paint);

        }

        canvas.drawLine(MARGIN_QTY, top, MARGIN_QTY, bottom, paint);
        // A separate rate-unit column exists only when its margin is positive, the same test the
        // row drawing uses.
        if (MARGIN_UNIT > 0) {

            canvas.drawLine(MARGIN_UNIT, top, MARGIN_UNIT, bottom, paint);

        }
        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
            canvas.drawLine(MARGIN_MRP, top, MARGIN_MRP, bottom, paint);
        }
        canvas.drawLine(MARGIN_RATE, top, MARGIN_RATE, bottom, paint);
        canvas.drawLine(MARGIN_AMOUNT, top, MARGIN_AMOUNT, bottom, paint);
        canvas.drawLine(MARGIN_LEFT, bottom, MARGIN_RIGHT, bottom, paint);

    }

    /**
     * Draws one page. Page 1 prints rows from index 0. A later page resumes after
     * lastPrintItemPosition while rows remain. If every row already fitted on earlier pages, a
     * later page prints only the totals, when they have not been printed yet and they fit. The
     * first two branches hold the same row and totals code, so a change to one must be repeated in
     * the other.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page, int pageNumber) {
        // The canvas must be set before the header and row helpers run, because they all draw
        // through this field.
        canvas = page.getCanvas();

        // pageNumber is 0-based from createPdf. The header shows it 1-based through PageNo.
        int newPageNumber = pageNumber + 1;
        PageNo = newPageNumber;
        createPageHeaders();
        int rowcount = 0;
        leftMargin = MARGIN_LEFT;
        // Only the first page starts at row 0; later pages take their start from the shared
        // lastPrintItemPosition.
        if ((newPageNumber == 1)) {
            for (int i = rowcount; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                // The name is measured at the size the header left on the paint, before the bold
                // size-10 redraw, to decide whether the row takes one line or two.
                int noOfLines = 1;
                String text = DetailCur.getString(1);

                paint.getTextBounds(text, 0, text.length(), bounds);

                if (bounds.width() > (this.MARGIN_ITEM_CODE - this.MARGIN_ITEM_NAME - 10)) {
                    noOfLines = 2;
                }

                // A one-line row needs 10 points below baseLine and a two-line row 25; neither may
                // pass the footer top at 715. If the row does not fit, the columns are closed down
                // to where it would have ended and the loop stops. lastPrintItemPosition still
                // points at the previous row, so the next page starts with this one. At baseLine
                // 700 a one-line row ends at 710 and fits, while a two-line row ends at 725 and
                // moves on.
                if (((baseLine + (noOfLines == 1 ? 10 : 25)) > 715)) {
                    drawDataColumn(HEADING_TOP, baseLine + (noOfLines == 1 ? 10 : 25));
                    break;
                } else {
                    // The index is recorded before drawing, so once a row passes the fit check it
                    // counts as printed.
                    lastPrintItemPosition = i;
                }
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText((i + 1) + "", MARGIN_SL + 2, baseLine, paint);

                paint.setFakeBoldText(true);
                paint.setTextSize(10);
                paint.getTextBounds(text, 0, text.length(), bounds);
                int rowHeight = 0;
                // Long names are wrapped word by word. Words go left to right from
                // MARGIN_ITEM_NAME + 10 while their right edge stays at or before
                // MARGIN_ITEM_CODE; otherwise a new line starts 10 points lower. rowHeight
                // collects the extra lines so the next row moves down by them.
                if (bounds.width() > (this.MARGIN_ITEM_CODE - this.MARGIN_ITEM_NAME - 10)) {

                    // The gap between words is the average character width of the whole name: a
                    // name 200 points wide with 40 characters gives a 5-point gap.
                    int partialLength = bounds.width() / (DetailCur.getString(1).length());
                    String[] des = DetailCur.getString(1).split(" ");
                    int itemSize = 10;
                    for (int j = 0; j < des.length; j++) {
                        paint.getTextBounds(des[j].trim(), 0, des[j].trim().length(), bounds);
                        if ((MARGIN_ITEM_NAME + itemSize + bounds.width()) <= MARGIN_ITEM_CODE) {

                            canvas.drawText(des[j].trim(), this.MARGIN_ITEM_NAME + itemSize, baseLine + rowHeight, paint);
                            itemSize += (bounds.width() + partialLength);
                        } else {
                            rowHeight += 10;
                            canvas.drawText(des[j].trim(), this.MARGIN_ITEM_NAME + 10, baseLine + rowHeight, paint);
                            itemSize = (bounds.width() + partialLength + 10);
                        }
                    }

                } else {
                    canvas.drawText(DetailCur.getString(1), MARGIN_ITEM_NAME + 10, baseLine, paint);
                }
                paint.setFakeBoldText(false);
                paint.setTextSize(NORMAL_SIZE);

                paint.setTextAlign(Paint.Align.LEFT);
                // The item code (column 28) is left-aligned 1 point right of its margin, and the
                // HSN code (column 2) 2 points right of the HSN margin.
                canvas.drawText(DetailCur.getString(28).trim(), MARGIN_ITEM_CODE + 1, baseLine, paint);

                if ((permissions.gstTax != 1000) && (!dbUtils.isUnregisteredCompany())) {
                    canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);

                }

                paint.setTextAlign(Paint.Align.RIGHT);
                // With free quantity on, the shipped figure is column 19 plus column 20 and the
                // billed figure is column 19, using the decimals in column 26. For example, 5 and
                // 1 with 0 decimals print "6" shipped and "5" billed.
                if (Utils.getApplicationFeatures().freeQty == 1) {

                    if (MARGIN_UNIT > 0) {
                        // With a rate-unit column, quantities are printed bare. Without one, the
                        // unit name (column 24) is appended, and a second line in the alternate
                        // unit (columns 21, 22, 25, decimals in column 27) is added when the AUT
                        // flag is 1 and column 25 is neither blank nor "Not Applicable".
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), MARGIN_RATE - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), MARGIN_RATE - 2, baseLine, paint);
                        rowHeight = rowHeight <= 0 ? 10 : rowHeight;
                        // rowHeight is raised to at least 10 before the alternate-unit line, so a
                        // single-line name still makes room for that second line.
                        if ((permissions.AUT == 1) && (DetailCur.getString(25).trim().length() > 0) && (!DetailCur.getString(25).trim().equals("Not Applicable"))) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + rowHeight, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_RATE - 2, baseLine + rowHeight, paint);
                        }

                    }
                } else {
                    if (MARGIN_UNIT > 0) {
                        // Without free quantity, a rate-unit column puts the quantity
                        // right-aligned against the MRP margin when MRP prints, otherwise against
                        // the quantity margin.
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_QTY - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), MARGIN_RATE - 2, baseLine, paint);
                        rowHeight = rowHeight <= 0 ? 10 : rowHeight;
                        if ((permissions.AUT == 1) && (DetailCur.getString(25).trim().length() > 0) && (!DetailCur.getString(25).trim().equals("Not Applicable"))) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_RATE - 2, baseLine + rowHeight, paint);
                        }
                    }
                }

                paint.setTextAlign(Paint.Align.RIGHT);
                // MRP (column 18) is right-aligned before the quantity margin. A zero or negative
                // MRP prints as blank.
                if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                    canvas.drawText(DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_QTY - 2, baseLine, paint);
                }
                // With a rate-unit column, the rate (column 6) and column 5 fill separate cells.
                // Without one, the rate sits before the amount margin with "Per" and column 23 on
                // the line below.
                if (MARGIN_UNIT > 0) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(5), MARGIN_AMOUNT - 2, baseLine, paint);

                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_AMOUNT - 2, baseLine, paint);
                    rowHeight = rowHeight <= 0 ? 10 : rowHeight;
                    canvas.drawText("Per " + DetailCur.getString(23), MARGIN_AMOUNT - 2, baseLine + rowHeight, paint);
                }

                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);
                // Each row advances by its extra wrapped lines plus 15. A single-line name with a
                // "Per" line under it advances 10 + 15 = 25, so a row starting at 186 leaves the
                // next at 211.
                baseLine = baseLine + rowHeight + 15;

            }
            // Totals, tax summary and footer once every item is printed
            if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                // Once the last row is placed, the totals need 20 points, 10 per ledger line and
                // the tax-summary reserve, all ending before min(715, MARGIN_TOP_LAST_ITEMFIELD +
                // HSNSUMMARYSIZE). With three HSN rows and two ledgers the reserve is 110, the
                // limit is min(715, 573 + 110) = 683, and the need is 150, so totals fit only when
                // baseLine is below 533.
                int footerXPos = baseLine;
                int printHeight = (20 + (10 * LedgerCur.getCount()) + HSNSUMMARYSIZE);
                if ((footerXPos + printHeight) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    // The subtotal (DataSubTotalCur column 0) and the ledger lines (LedgerCur
                    // columns 0 and 2) follow the last row, with labels right-aligned against the
                    // item-code margin and amounts against the right edge.
                    baseLine = baseLine + 10;

                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_ITEM_CODE - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine = baseLine + 10;

                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_ITEM_CODE - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);

                        baseLine = baseLine + 10;
                    }

                    paint.setTextSize(TOTAL_SIZE);
                    // The grand total is drawn at the fixed MARGIN_TOP_LAST_TOTAL_FIELD, however
                    // far the rows reached, with a rule above it under the amount column.
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);

                    paint.setFakeBoldText(false);
                    // The column lines are closed just below the grand total, and the tax summary
                    // starts 2 points below that, followed by the footer.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();
                } else {
                    // When the totals don't fit, the columns are closed at the footer top and this
                    // page gets no footer; the totals-only branch prints them on a later page, if
                    // there is one.
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, baseLine);
                }
            }
        } else if ((lastPrintItemPosition + 1) != DetailCur.getCount()) {
            int startPos = lastPrintItemPosition + 1;

            for (int i = startPos; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                int noOfLines = 1;
                String text = DetailCur.getString(1);

                paint.getTextBounds(text, 0, text.length(), bounds);

                if (bounds.width() > (this.MARGIN_ITEM_CODE - this.MARGIN_ITEM_NAME - 10)) {
                    noOfLines = 2;
                }

                if (((baseLine + (noOfLines == 1 ? 10 : 25)) > 715)) {
                    drawDataColumn(HEADING_TOP, baseLine + (noOfLines == 1 ? 10 : 25));
                    break;
                } else {
                    lastPrintItemPosition = i;
                }
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText((i + 1) + "", MARGIN_SL + 2, baseLine, paint);

                paint.setFakeBoldText(true);
                paint.setTextSize(10);
                paint.getTextBounds(text, 0, text.length(), bounds);
                int rowHeight = 0;
                if (bounds.width() > (this.MARGIN_ITEM_CODE - this.MARGIN_ITEM_NAME - 10)) {

                    int partialLength = bounds.width() / (DetailCur.getString(1).length());
                    String[] des = DetailCur.getString(1).split(" ");
                    int itemSize = 10;
                    for (int j = 0; j < des.length; j++) {
                        paint.getTextBounds(des[j].trim(), 0, des[j].trim().length(), bounds);
                        if ((MARGIN_ITEM_NAME + itemSize + bounds.width()) <= MARGIN_ITEM_CODE) {

                            canvas.drawText(des[j].trim(), this.MARGIN_ITEM_NAME + itemSize, baseLine + rowHeight, paint);
                            itemSize += (bounds.width() + partialLength);
                        } else {
                            rowHeight += 10;
                            canvas.drawText(des[j].trim(), this.MARGIN_ITEM_NAME + 10, baseLine + rowHeight, paint);
                            itemSize = (bounds.width() + partialLength + 10);
                        }
                    }

                } else {
                    canvas.drawText(DetailCur.getString(1), MARGIN_ITEM_NAME + 10, baseLine, paint);
                }
                paint.setFakeBoldText(false);
                paint.setTextSize(NORMAL_SIZE);

                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(DetailCur.getString(28).trim(), MARGIN_ITEM_CODE + 1, baseLine, paint);

                if ((permissions.gstTax != 1000) && (!dbUtils.isUnregisteredCompany())) {
                    canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);

                }

                paint.setTextAlign(Paint.Align.RIGHT);
                if (Utils.getApplicationFeatures().freeQty == 1) {

                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), MARGIN_RATE - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), MARGIN_RATE - 2, baseLine, paint);
                        rowHeight = rowHeight <= 0 ? 10 : rowHeight;
                        if ((permissions.AUT == 1) && (DetailCur.getString(25).trim().length() > 0) && (!DetailCur.getString(25).trim().equals("Not Applicable"))) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + rowHeight, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_RATE - 2, baseLine + rowHeight, paint);
                        }

                    }
                } else {
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_QTY - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), MARGIN_RATE - 2, baseLine, paint);
                        rowHeight = rowHeight <= 0 ? 10 : rowHeight;
                        if ((permissions.AUT == 1) && (DetailCur.getString(25).trim().length() > 0) && (!DetailCur.getString(25).trim().equals("Not Applicable"))) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_RATE - 2, baseLine + rowHeight, paint);
                        }
                    }
                }

                paint.setTextAlign(Paint.Align.RIGHT);
                if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                    canvas.drawText(DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_QTY - 2, baseLine, paint);
                }
                if (MARGIN_UNIT > 0) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(5), MARGIN_AMOUNT - 2, baseLine, paint);

                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_AMOUNT - 2, baseLine, paint);
                    rowHeight = rowHeight <= 0 ? 10 : rowHeight;
                    canvas.drawText("Per " + DetailCur.getString(23), MARGIN_AMOUNT - 2, baseLine + rowHeight, paint);
                }

                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);
                baseLine = baseLine + rowHeight + 15;

            }
            // Totals, tax summary and footer once every item is printed
            if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                int footerXPos = baseLine;
                int printHeight = (20 + (10 * LedgerCur.getCount()) + HSNSUMMARYSIZE);
                if ((footerXPos + printHeight) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine = baseLine + 10;

                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_ITEM_CODE - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine = baseLine + 10;

                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_ITEM_CODE - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);

                        baseLine = baseLine + 10;
                    }

                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);

                    paint.setFakeBoldText(false);
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();
                } else {
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, baseLine);
                }
            }

        } else {
            // All rows were printed on earlier pages, so this page holds only the totals, placed
            // right below the header. Unlike the other branches, baseLine is not moved down 10
            // before the subtotal.
            int footerXPos = baseLine;
            int printHeight = (20 + (10 * LedgerCur.getCount()) + HSNSUMMARYSIZE);
            // totalsPrinted keeps a later page from repeating totals that an earlier page's footer
            // already printed.
            if (!totalsPrinted && (footerXPos + printHeight) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {

                DataSubTotalCur.moveToPosition(0);
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setFakeBoldText(true);
                canvas.drawText("Subtotal", MARGIN_ITEM_CODE - 2, baseLine, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
                baseLine = baseLine + 10;
                for (int i = 0; i < LedgerCur.getCount(); i++) {
                    LedgerCur.moveToPosition(i);
                    canvas.drawText(LedgerCur.getString(0), MARGIN_ITEM_CODE - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);

                    baseLine = baseLine + 10;
                }

                paint.setTextSize(TOTAL_SIZE);
                canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                paint.setTextSize(NORMAL_SIZE);
                canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);

                paint.setFakeBoldText(false);
                drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

                createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                createpageFooter();
            }

        }

        if (newPageNumber % 2 == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }

        page.getInfo();

    }

    /**
     * Builds a payment QR string from qrInvoiceText1, this time including the grand total
     * formatted to currencyNOD decimals, and encodes it as a 98 by 98 bitmap. Any encoding
     * exception is swallowed and null is returned.
     */
    private Bitmap getQrCode() {
        String qrtext = context.getString(R.string.qrInvoiceText1, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), "", String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), dbUtils.getCompanyCurrencyCode().toUpperCase());

        Bitmap bitMatrix = null;
        try {
            com.journeyapps.barcodescanner.BarcodeEncoder qrCodeWriter = new com.journeyapps.barcodescanner.BarcodeEncoder();
            // The BarcodeEncoder from the journeyapps library turns the text into a QR_CODE bitmap
            // of the given size.
            bitMatrix = qrCodeWriter.encodeBitmap(qrtext, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception e) {

        }

        return bitMatrix;
    }

    /**
     * Draws the e-invoice block below the header: a rule, the encrypted QR at x
     * MARGIN_INDIA_EINVOICE_QR, and, to its left, the acknowledgement and IRN details. baseLine
     * ends 122 points lower, the same amount the constructor reserved.
     */
    private void setIndianEInvoiceDetails() {

        // The rule marks the block's top, and the QR bitmap is drawn 5 points below it.
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        Bitmap einvoiceImage = Utils.getQrCodePaymentPDF(INDEIQREncryptedData);
        if (einvoiceImage != null) {
            canvas.drawBitmap(einvoiceImage, MARGIN_INDIA_EINVOICE_QR, baseLine + 5, paint);
        }

        // The text lines are placed upward from 10 points above the new baseLine. From the top:
        // ACK NO label, ack number, ACK DATE label, ack date, IRN NUMBER label, IRN value.
        baseLine = baseLine + 122;

        paint.getTextBounds(INDEIIRNNumber, 0, INDEIIRNNumber.length(), bounds);
        int printXWidth = bounds.width();
        // The text may use the width from just right of the serial margin to the QR: 450 - (30 +
        // 4) = 416 points with the defaults.
        int QRIMAGEWIDTH = MARGIN_INDIA_EINVOICE_QR - (MARGIN_SL + 4);
        int finalEinvoiceStart = baseLine - 10;
        int XPOS = 0;
        // An IRN wider than that space is cut into 90-character pieces from Utils.splitEqually,
        // drawn 10 points apart downward. XPOS ends as the offset of the last non-empty piece, and
        // every label and value above is lifted by it. With two pieces XPOS is 10, so the whole
        // stack moves up 10.
        if (printXWidth > QRIMAGEWIDTH) {

            if (printXWidth > QRIMAGEWIDTH) {
                int newLength = 90;
                List<String> mString = Utils.splitEqually(INDEIIRNNumber, newLength);
                for (int i = 0; i < mString.size(); i++) {
                    if (!mString.get(i).trim().isEmpty()) {
                        XPOS = (10 * i);
                        canvas.drawText(mString.get(i), MARGIN_SL + 4, finalEinvoiceStart + XPOS, paint);
                    }
                }

            } else {
                canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, finalEinvoiceStart, paint);
            }

        } else {
            canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, finalEinvoiceStart, paint);
        }

        paint.setFakeBoldText(true);
        // The labels are bold and the values regular; each pair is 10 points apart, with a
        // 20-point gap between pairs.
        canvas.drawText("IRN NUMBER", MARGIN_SL + 4, finalEinvoiceStart - (10 + XPOS), paint);
        canvas.drawText("ACK DATE", MARGIN_SL + 4, finalEinvoiceStart - (40 + XPOS), paint);
        canvas.drawText("ACK NO", MARGIN_SL + 4, finalEinvoiceStart - (60 + XPOS), paint);

        paint.setFakeBoldText(false);
        canvas.drawText(INDEIACKDate, MARGIN_SL + 4, finalEinvoiceStart - (30 + XPOS), paint);
        canvas.drawText(INDEIACKNumber, MARGIN_SL + 4, finalEinvoiceStart - (50 + XPOS), paint);

    }

    /**
     * Loads the active print-format row whose ServerId is the configured A4 format and replaces
     * the page size, every column margin and the item start with its values. When no row matches,
     * the field defaults stay. The e-invoice QR position and the consignee reserve are not part of
     * the table.
     */
    private void updateColumnFieldsAlignment() {

        // The format id is bound as a parameter, and only a row with Active 'Yes' is accepted;
        // when several match, the first one is used.
        Cursor cursor = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'", new String[]{String.valueOf(dbUtils.getA4Format())});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);

                this.pageHeight = cursor.getInt(cursor.getColumnIndexOrThrow("PaperHeight"));
                this.pageWidth = cursor.getInt(cursor.getColumnIndexOrThrow("PaperWidth"));
                this.MARGIN_LEFT = cursor.getInt(cursor.getColumnIndexOrThrow("LeftMargin"));
                this.MARGIN_SL = cursor.getInt(cursor.getColumnIndexOrThrow("Sln"));
                this.MARGIN_ITEM_NAME = cursor.getInt(cursor.getColumnIndexOrThrow("ItemName"));
                this.MARGIN_HSN = cursor.getInt(cursor.getColumnIndexOrThrow("HSN"));
                this.MARGIN_QTY = cursor.getInt(cursor.getColumnIndexOrThrow("ShippedQty"));
                this.MARGIN_BILLQTY = cursor.getInt(cursor.getColumnIndexOrThrow("BilledQty"));
                this.MARGIN_MRP = cursor.getInt(cursor.getColumnIndexOrThrow("MRP"));
                this.MARGIN_RATE = cursor.getInt(cursor.getColumnIndexOrThrow("Rate"));
                this.MARGIN_UNIT = cursor.getInt(cursor.getColumnIndexOrThrow("RateUnit"));
                this.MARGIN_DESC = cursor.getInt(cursor.getColumnIndexOrThrow("Disc"));
                this.MARGIN_AMOUNT = cursor.getInt(cursor.getColumnIndexOrThrow("Amount"));
                this.MARGIN_RIGHT = cursor.getInt(cursor.getColumnIndexOrThrow("RightMargin"));
                this.MARGIN_ITEM_CODE = cursor.getInt(cursor.getColumnIndexOrThrow("PartNo"));
                this.MARGIN_TOP_ITEM_START = cursor.getInt(cursor.getColumnIndexOrThrow("ItemTopStarting"));

            }
            cursor.close();
        }

    }

    /**
     * Creates the document, renders totalpages pages into one file in the share folder and writes
     * it out. A failure while drawing or writing deletes the partial file and is rethrown to the
     * outer handler, which logs it. The document and ConsigneeCur are closed in every case, so an
     * instance cannot render a second time with its consignee data.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf() {

        myPdfDocument = new PdfDocument();

        try {
            File targetFolder = null;
            if (Build.VERSION.SDK_INT >= 30) {
                targetFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            } else {
                targetFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            }
            if (!targetFolder.exists()) {
                targetFolder.mkdirs();
            }
            // Utils.deleteFiles is run on the share folder before the new file is created. The
            // exists check after it recreates the folder in case that call removed it.
            Utils.deleteFiles(targetFolder);
            if (!targetFolder.exists()) {
                targetFolder.mkdirs();
            }

            File file = new File(targetFolder, this.fileName);

            try (FileOutputStream fos = new FileOutputStream(file)) {

            // Pages must be drawn in this ascending order, because each drawPage call continues
            // from the lastPrintItemPosition and totalsPrinted left by the previous one.
            for (int i = 0; i < totalpages; i++) {
                // Each page gets the same width and height and a 0-based page number i, while the
                // printed header shows i + 1.
                PdfDocument.PageInfo mypageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page myPage = myPdfDocument.startPage(mypageInfo);

                drawPage(myPage, i);

                myPdfDocument.finishPage(myPage);
            }

            // The document is written only after every page has been finished, because PdfDocument
            // output covers the pages finished so far.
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

            // Closing the document frees its pages whether or not the write succeeded. Only
            // ConsigneeCur is closed here; the other cursors stay open for the caller.
            myPdfDocument.close();
            if (ConsigneeCur != null) {
                ConsigneeCur.close();
            }

        }

    }
}
