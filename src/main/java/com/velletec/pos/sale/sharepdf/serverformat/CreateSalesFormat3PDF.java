/*
 * Draws a sales invoice into a multi-page PDF with Android's PdfDocument, reading company,
 * invoice, item, ledger, tax-summary, subtotal and shipping-address cursors. The constructor loads
 * column positions from the active print format, shifts them for the free-quantity, MRP,
 * shipping-address and e-invoice options, estimates the page count and calls createPdf, so
 * constructing the object writes the file. createPdf hands each page to drawPage, which draws the
 * header, the item rows that fit and, once the last item and the totals fit, the totals, tax
 * summary and footer. Those draw methods share the canvas, one Paint, the baseLine cursor and the
 * progress fields, so they rely on drawPage's call order.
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

/**
 * Each instance renders exactly one invoice, and its constructor does all the work. Layout fields
 * are tuned once in the constructor, and the drawing methods then read and move them page by page,
 * so one object is not meant to draw a second document.
 */
public class CreateSalesFormat3PDF {

    /**
     * Vertical drawing cursor shared by every draw method. Each method either sets it to a fixed
     * position or advances it, and the next method continues from where the previous one stopped.
     */
    int baseLine;
    /**
     * Horizontal anchor for the header, tax area and footer. Each of those methods assigns it
     * before drawing, so its value only holds within one method.
     */
    int leftMargin;
    /**
     * Top and bottom of the page border, set by createPageHeaders to baseLine and baseLine + 756.
     * The footer reuses rectto for its signature box, the QR caption, the signatory line and the
     * closing border.
     */
    int rectfr, rectto;
    /**
     * Page count computed in the constructor. createPdf starts exactly this many pages, and the
     * header prints it as the "of" figure in "Page X of Y".
     */
    public int totalpages = 0;
    /**
     * One-based number of the page being drawn. drawPage sets it before calling createPageHeaders,
     * which prints it.
     */
    int PageNo;
    /**
     * Page size in PDF points, 595 by 842 unless an active print-format row supplies other values.
     */
    private int pageWidth, pageHeight;
    /**
     * The document being built. It is closed in createPdf's finally block, so it cannot be written
     * again after construction.
     */
    public PdfDocument myPdfDocument;

    /**
     * Canvas of the page currently open. drawPage replaces it at the start of each page, so the
     * drawing helpers only work while that page is still started.
     */
    private Canvas canvas;
    /**
     * The single Paint used for every line and string. Size, alignment, bold, flags and style are
     * changed in place, so each block sets the attributes it needs before drawing and inherits
     * whatever the previous block left.
     */
    private final Paint paint;
    /**
     * Scratch rectangle that getTextBounds fills whenever a string's width is measured, both in
     * the constructor estimate and during row drawing.
     */
    private final Rect bounds;

    private final Typeface typeface;
    private final AppDataStore dbUtils;
    private final SQLiteDatabase db;
    /**
     * Decimal places for money values, taken from dbUtils and placed in every "%.Nf" pattern. With
     * 2, an amount of 12.5 prints as 12.50.
     */
    private int currencyNOD = 2;

    private final Context context;

    /**
     * Data cursors whose positions are moved freely during drawing. Each block moves to the row it
     * needs before reading. Only ConsigneeCur is closed by this class.
     */
    private final Cursor CompanyCur;
    private final Cursor MasterCur;
    private final Cursor DetailCur;
    private final Cursor LedgerCur;
    private final Cursor FootCur;
    private final Cursor HSNSummaryCur;
    private final Cursor DataSubTotalCur;
    /**
     * May be null, or may have no rows. PrintConsigneeDetails then draws the buyer's details from
     * MasterCur in its place.
     */
    private Cursor ConsigneeCur;
    /**
     * Stays null unless the seal option is on and the image decodes. The footer skips drawing it
     * while it is null.
     */
    private Bitmap sealImg=null;

    private String fileName;
    private final ApplicationPermissions permissions;

    /**
     * QR payload read from the master row on every header. When it is non-empty and the company
     * has a GSTIN, the footer draws this QR instead of the payment QR.
     */
    private String SAQRString = "";
    /**
     * E-invoice values from the master row. The constructor reads them to reserve space, and
     * createPageHeaders reads them again on each page before setIndianEInvoiceDetails draws them.
     */
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    private String INDEIACKNumber = "";
    private String INDEIACKDate = "";

    /**
     * X positions of the column edges in PDF points. updateColumnFieldsAlignment may overwrite
     * them, and the constructor then shifts the HSN, quantity and billed edges. A value of zero or
     * less for MRP or unit hides that column.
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
     * X position of the left edge of the e-invoice QR. It also bounds the width allowed for the
     * IRN text, which starts at MARGIN_SL + 4.
     */
    private int MARGIN_INDIA_EINVOICE_QR = 450;
    /**
     * Extra header height taken by the shipping-address block: 0 normally, 50 when that block is
     * printed.
     */
    private int LINE_MARGIN_WIDTH_CONSIGNEE = 0;
    /**
     * Y of the title line. The header box starts 12 units below this.
     */
    private final int MARGIN_TOP_START = 32;
    /**
     * Matches the default border bottom: 32 + 12 + 756 = 800.
     */
    private final int MARGIN_TOP_ENDFIELD = 800;
    /**
     * Top of the item area. It is used only by the page-count estimate, after the shipping-address
     * and e-invoice options have pushed it down.
     */
    private int MARGIN_TOP_ITEM_START = 178;
    /**
     * Lowest y an item row may reach. The footer block also starts 10 units above it.
     */
    private final int MARGIN_TOP_FOOTER_START = 715;
    /**
     * Y of the rule above the grand total, and of the grand total itself. The constructor raises
     * both by the tax block height, so the tax summary fits between the total and the footer.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683;
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;
    private final String qrNarration="";

    /**
     * Text sizes in points for body text, titles, medium text, large text and totals.
     */
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    /**
     * Height reserved for the amount in words and the tax table: 74, plus 12 per summary row when
     * GST applies. The fit tests in drawPage add it to the current position.
     */
    private int HSNSUMMARYSIZE = 0;
    /**
     * Top of the column-heading band. drawDataColumn draws its vertical rules from here down to
     * the end of the rows.
     */
    private int HEADING_TOP = 0;
    /**
     * Index of the last item row drawn so far. The value carries across pages, so the next page
     * resumes at the following index.
     */
    private int lastPrintItemPosition = 0;
    /**
     * Set by createpageFooter. It stops a later page from printing the totals and footer a second
     * time.
     */
    private boolean totalsPrinted = false;

    /**
     * Takes the cursors and the output file name, and writes the PDF before returning. MasterCur
     * needs at least one row, and DetailCur, LedgerCur and HSNSummaryCur are counted here, so they
     * must be non-null.
     */
    public CreateSalesFormat3PDF(Context context, Cursor CompanyCur, Cursor MasterCur, Cursor DetailCur,
                                 Cursor LedgerCur, Cursor FootCur, Cursor HSNSummaryCur, Cursor DataSubTotalCur, Cursor ConsigneeCur, String fileName) {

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

        //get class instances.
        permissions = Utils.getApplicationFeatures();
        // Reset to zero here; drawPage assigns the real page number before each header is drawn.
        PageNo = 0;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        currencyNOD = dbUtils.getCurrencyDecimals();
        pageHeight = 842;
        pageWidth = 595;
        // Must run before the option adjustments below, because those adjust the loaded margins.
        // Calling it afterwards would wipe out the shifts.
        updateColumnFieldsAlignment();

        //Initialize default values to paint obj.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        paint = new Paint();
        paint.setColor(Color.BLACK);
        // Stroke is the default so rules and rectangles are drawn as outlines. Text blocks switch
        // to FILL when they need it.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f); //You can change the value of stroke width here.
        paint.setTypeface(typeface);
        bounds = new Rect();
        SAQRString="";

        // The shipping-address block makes the header 50 units taller. Both the header's bottom
        // rule and the estimate's item start move down to match.
        if (permissions.CA==1) {
            LINE_MARGIN_WIDTH_CONSIGNEE=50;
            MARGIN_TOP_ITEM_START=MARGIN_TOP_ITEM_START+50;
        }

        // Reads the e-invoice fields from the first master row. These columns must exist, or
        // getColumnIndexOrThrow throws.
        if(permissions.IEI==1) {
            MasterCur.moveToPosition(0);
            INDEIDetails = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
            INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
            INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
            INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
            INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();
            // The 122 units match the height setIndianEInvoiceDetails adds to baseLine, so the
            // estimate and the drawn header agree.
            if (INDEIDetails.equals("Yes")) {
                if (!INDEIIRNNumber.isEmpty())
                    MARGIN_TOP_ITEM_START += 122;
            }
        }

        // Without free quantity there is no billed column, so the HSN and quantity edges move
        // right by the width it would have used. With default margins and MRP printed, the shift
        // is 384 - 342 = 42: HSN goes to 302 and quantity to 342. Without MRP it is 429 - 342 =
        // 87.
        if (permissions.freeQty == 0){
            if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                int mrpWidth = MARGIN_MRP- MARGIN_BILLQTY;
                MARGIN_HSN=MARGIN_HSN +mrpWidth;
                MARGIN_QTY= MARGIN_QTY + mrpWidth;
            }else {
                int rateWidth = MARGIN_RATE- MARGIN_BILLQTY;
                MARGIN_HSN= MARGIN_HSN + rateWidth;
                MARGIN_QTY= MARGIN_QTY + rateWidth;
            }
        }else {
            // With free quantity and MRP printed, or with the MRP column disabled, the shift works
            // out to zero, so the loaded HSN, shipped and billed edges stay where they are.
            if (dbUtils.isMrpInPrint() || MARGIN_MRP <= 0) {
                int mrpWidth = MARGIN_MRP-MARGIN_MRP;
                MARGIN_HSN=MARGIN_HSN +mrpWidth;
                MARGIN_QTY= MARGIN_QTY + mrpWidth;
                MARGIN_BILLQTY= MARGIN_BILLQTY + mrpWidth;
            }else {
                // With free quantity but MRP not printed, HSN, shipped and billed all move right by
                // the MRP width. With the default margins, that is 429 - 384 = 45.
                int RateWidth = MARGIN_RATE-MARGIN_MRP;
                MARGIN_HSN=MARGIN_HSN +RateWidth;
                MARGIN_QTY= MARGIN_QTY + RateWidth;
                MARGIN_BILLQTY= MARGIN_BILLQTY + RateWidth;
            }
        }

        if (permissions.gstTax != 1000) {
            dbUtils.isUnregisteredCompany();
        }

        // The seal is read only when the print setting is on and a seal URL is stored. The file is
        // looked up by company id in a company-specific folder, and BitmapFactory.decodeFile
        // returns null when the file is missing or cannot be decoded.
        if (dbUtils.isSealInPrint() && dbUtils.getSealUrl().length()>0) {
            File mFolder;
            // From Android 11 the public documents directory call is used; older versions build
            // the same subfolder from the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                mFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Seal/");
            } else {
                mFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Seal/");
            }
            // Creates the folder when it is absent, so the decode below simply finds no file
            // rather than failing on a missing path.
            if (!mFolder.exists()) {
                mFolder.mkdirs();
            }
            File file = new File(mFolder, dbUtils.getCompanyId() + ".jpg");
            sealImg = BitmapFactory.decodeFile(file.getAbsolutePath());
        }

        //--------------------get count of Item Length for manage pages---------------------------------
        int totalLines = 0;
        int totalDetailLines = 0;
        int multipleLineDescription = 0;
        int singleLineDescription = 0;

        // First pass over the items: each description is measured at body size against the
        // item-name column. With HSN at 302, the column is 302 - 50 = 252 wide, so a description
        // over 232 units counts as multi-line.
        if (DetailCur.getCount()>0) {

            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String description1 = DetailCur.getString(1);
                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(description1, 0, description1.length(), bounds);
                if (bounds.width() + 20 > MARGIN_HSN - MARGIN_ITEM_NAME) {
                    multipleLineDescription = multipleLineDescription + 1;
                } else {
                    singleLineDescription = singleLineDescription + 1;
                }
            }
        }

        // Each item counts 15 units, and the next line adds 10 more whether the description wraps
        // or not, so every item reserves 25. Four items therefore give 100 + 20 + 87 = 207.
        totalDetailLines = totalLines + DetailCur.getCount() * 15;
        totalDetailLines = totalDetailLines + (singleLineDescription * 10) + (multipleLineDescription * 10);
        totalDetailLines = totalDetailLines + 20; // Space of Subtotal
        totalDetailLines = totalDetailLines + 87; // fixed extra space

        // --------------------get Count of Ledger for adjustment---------------------------
        int totalLedgerLines = 0;
        // Each ledger row (an extra charge under the subtotal) reserves 10 units, the same step
        // used when it is drawn.
        totalLedgerLines = LedgerCur.getCount() * (10);
        // --------------------get Count of tax summary head, body,foot and space for manage pages------------------------
        int totalHSNLines = 0;
        // Under GST for a registered company, the tax block takes 74 units plus 12 per summary
        // row, and the total and last-item lines move up by the same amount. With 3 rows: 74 + 36
        // = 110, so 693 becomes 583 and 683 becomes 573.
        if (permissions.gstTax != 1000 && !(dbUtils.isUnregisteredCompany())) {
            totalHSNLines = HSNSummaryCur.getCount() * 12;
            totalHSNLines = totalHSNLines + 74;
            HSNSUMMARYSIZE = totalHSNLines;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74 - (HSNSummaryCur.getCount() * 12);
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74 - (HSNSummaryCur.getCount() * 12);
        } else {
            // Without the GST table, only the 74-unit words area is reserved, giving 619 for the
            // total line and 609 for the last item line.
            totalHSNLines = totalHSNLines + 74;
            HSNSUMMARYSIZE = totalHSNLines;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74;
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74;
        }

        //=================================== pagecalculation ===================================================
        float totalpages = 0;
        // Page count is an estimate built from the same per-row heights the drawing code uses,
        // divided by the usable height from the item start to the end field. For example, with 10
        // items, 2 ledger rows and 3 HSN rows under GST, the numerator is (150+100+20+87) + 20 +
        // (36+74) = 487, and 487 / (715 - 178) = 0.91, which rounds up to 1 page. Any change to
        // row heights in drawPage must be mirrored here, or the "Page X of Y" text and the number
        // of pages created will drift.
        totalpages = (float) (totalDetailLines + totalLedgerLines + totalHSNLines) / (MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START);
        // Rounds up, so any fraction of a page adds a whole page. The numerator is at least 107 +
        // 74, so there is at least one page while the item start stays above the footer.
        totalpages = (float) Math.ceil(totalpages);

        // The value createPdf loops over and the header prints.
        this.totalpages = (int) totalpages;
        //---------------------------------------------------------------------------------------

        createPdf();
    }

    /**
     * Draws the "Shipping Address" block at x = margin from y downwards, 10 units per line. It
     * uses the first consignee row when one exists; otherwise it repeats the buyer's name,
     * address, tax number and state from MasterCur, which the header has already moved to its
     * first row.
     */
    private void PrintConsigneeDetails(int y,int margin) {

        canvas.drawText("Shipping Address,", margin + 4, y, paint);
        // The name line sits 12 units under the label.
        y=y+10+2;

        if (ConsigneeCur!=null && ConsigneeCur.getCount()>0) {
            ConsigneeCur.moveToPosition(0);

            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            // Column 0 holds the consignee name, drawn bold at medium size; the attributes revert
            // to body size straight after.
            canvas.drawText(ConsigneeCur.getString(0), margin + 10, y, paint);
            y = y + 10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            // Address columns 1 to 3 are each passed to Utils.getsplitByNumber with 45, and every
            // returned piece is drawn on its own 10-unit line. An empty column takes no space.
            if (!ConsigneeCur.getString(1).isEmpty()) {
                String[] address1 = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
                for (int i = 0; i < address1.length; i++) {
                    canvas.drawText(address1[i], margin + 10, y, paint);
                    y = y + 10;
                }
            }
            if (!ConsigneeCur.getString(2).isEmpty()) {
                String[] address1 = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);
                for (int i = 0; i < address1.length; i++) {
                    canvas.drawText(address1[i], margin + 10, y, paint);
                    y = y + 10;
                }
            }
            if (!ConsigneeCur.getString(3).isEmpty()) {
                String[] address1 = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);
                for (int i = 0; i < address1.length; i++) {
                    canvas.drawText(address1[i], margin + 10, y, paint);
                    y = y + 10;
                }
            }

            // Column 10 is the tax number. Its label depends on whether gstTax is 1, and the line
            // is skipped when the value is blank.
            if (!ConsigneeCur.getString(10).trim().isEmpty()) {
                canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + ConsigneeCur.getString(10), margin + 10, y, paint);
                y = y + 10;
            }

            // Columns 4 to 6 are joined with commas and column 7 is added with "-". When column 7
            // is the only value, it gets the "PIN :" prefix instead. For "A", "B", "", "12", the
            // result is "A,B-12".
            String address = "";
            if (!ConsigneeCur.getString(4).isEmpty()) {
                address = address + ConsigneeCur.getString(4).trim();
            }
            if (!ConsigneeCur.getString(5).isEmpty()) {
                address = address + (address.trim().isEmpty() ? ConsigneeCur.getString(5).trim() : "," + ConsigneeCur.getString(5).trim());
            }
            if (!ConsigneeCur.getString(6).isEmpty()) {
                address = address + (address.trim().isEmpty() ? ConsigneeCur.getString(6).trim() : "," + ConsigneeCur.getString(6).trim());
            }
            if (!ConsigneeCur.getString(7).isEmpty()) {
                address = address + (address.trim().isEmpty() ? "PIN :" + ConsigneeCur.getString(7).trim() : "-" + ConsigneeCur.getString(7).trim());
            }
            // Drawn only when something was collected. y is not advanced afterwards because this
            // is the block's last line.
            if (!address.isEmpty()) {
                canvas.drawText(address, margin + 10, y, paint);
            }

        } else {
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(MasterCur.getString(4), margin + 10, y, paint);
            y = y + 10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // Buyer address text longer than 48 characters is split into 45-character pieces;
            // shorter text is drawn on one line.
            if (MasterCur.getString(5).length() > 48) {
                String[] address1 = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
                for (int i = 0; i < address1.length; i++) {
                    canvas.drawText(address1[i], margin + 10, y, paint);
                    y = y + 10;
                }
            } else {
                canvas.drawText(MasterCur.getString(5), margin + 10, y, paint);
                y = y + 10;
            }
            // Column 10 of the master row holds the buyer's tax number, and column 11 the state.
            // Each is printed only when not blank.
            if (MasterCur.getString(10).trim().length() > 0) {
                canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + MasterCur.getString(10), margin + 10, y, paint);
                y = y + 10;
            }
            if (MasterCur.getString(11).trim().length() > 0) {
                canvas.drawText("State : " + MasterCur.getString(11), margin + 10, y, paint);
            }
        }
    }

    /**
     * Draws the amount in words 10 units below startLine. For a GST-registered company it then
     * draws the tax table: a 22-unit header, one 12-unit row for each of the first noofHSNlines
     * summary rows, a totals row, the column rules and the tax in words. With start 585 and 3
     * rows, the table runs from 615 to 685, and the tax in words sits at 695.
     */
    private void createHSNArea(int noofHSNlines, int startLine, double amountTotal) {

        baseLine = startLine + 10;
        leftMargin = MARGIN_LEFT;

        System.out.println("#### : HSN : STRAT :"+baseLine);
        paint.setTextAlign(Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        // The currency name from dbUtils, followed by amountTotal converted by
        // EnglishNumberToWords.
        canvas.drawText(dbUtils.getMainCurrency()+" "+EnglishNumberToWords.convert(amountTotal), leftMargin + 10, baseLine + 10, paint);

        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        // The table starts 20 units below the words line.
        baseLine = baseLine + 20;

        if (permissions.gstTax != 1000 && !(dbUtils.isUnregisteredCompany())) {
            if (!(dbUtils.isUnregisteredCompany())) {
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
                canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
                canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
                canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);
                MasterCur.moveToFirst();
                // For gstTax 1, when the buyer's state (master column 11) equals the company's
                // state, the tax is split into central and state columns. Otherwise a single
                // integrated column is drawn, with its heading centred at x 320.
                if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {

                    canvas.drawText("Central Tax", leftMargin + 205, baseLine + 10, paint);
                    canvas.drawText("Rate", leftMargin + 180, baseLine + 20, paint);
                    canvas.drawText("Amount", leftMargin + 230, baseLine + 20, paint);

                    canvas.drawText("State Tax", leftMargin + 310, baseLine + 10, paint);
                    canvas.drawText("Rate", leftMargin + 295, baseLine + 20, paint);
                    canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
                } else {
                    paint.setTextAlign(Align.CENTER);
                    canvas.drawText("Integrated Tax", 320, baseLine + 10, paint);
                    canvas.drawText("Rate", leftMargin + 230, baseLine + 20, paint);
                    canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
                    paint.setTextAlign(Align.LEFT);
                }
                canvas.drawText("Total", leftMargin + 450, baseLine + 10, paint);
                canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 20, paint);

                // headerTop is where the full-height column rules start. midline, 15 units lower,
                // is where the short rules that split rate from amount start.
                int headerTop = baseLine;
                int midline = baseLine + 15;
                int lineWidth = baseLine + 12;
                // Underlines beneath the two tax headings, 12 units below the table top.
                canvas.drawLine(205, baseLine + 12, 320, lineWidth, paint);
                canvas.drawLine(320, baseLine + 12, 435, lineWidth, paint);
                paint.setFakeBoldText(false);
                // The header band is 22 units tall; its bottom rule is drawn next.
                baseLine = baseLine + 22;

                System.out.println("#### : HSN : HEAD END :"+baseLine);

                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
                double amountTotal1 = 0;
                double CentralTaxTotal = 0;
                double StateTaxTotal = 0;
                double interstateTaxTotal = 0;
                // Each row reads taxable value from column 1, central and state amounts from
                // columns 4 and 5, their rates from 2 and 3, and the integrated amount and rate
                // from 6 and 7. The tax totals add the values after dbUtils.roundValue, so they
                // follow the printed figures.
                for (int i = 0; i < noofHSNlines; i++) {

                    HSNSummaryCur.moveToPosition(i);

                    paint.setTextAlign(Align.LEFT);

                    amountTotal1 = amountTotal1 + HSNSummaryCur.getDouble(1);
                    CentralTaxTotal = CentralTaxTotal + dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                    StateTaxTotal = StateTaxTotal + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);

                    canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + 10, paint);
                    paint.setTextAlign(Align.RIGHT);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), 203, baseLine + 10, paint);
                    if (permissions.gstTax==1) {

                        if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                            canvas.drawText(HSNSummaryCur.getString(2) + "%", 248, baseLine + 10, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)), 318, baseLine + 10, paint);

                            canvas.drawText(HSNSummaryCur.getString(3) + "%", 363, baseLine + 10, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), 433, baseLine + 10, paint);

                            // interstateTaxTotal collects each row's total tax in every branch.
                            // Here that is central plus state, and the same sum fills the
                            // right-hand column.
                            interstateTaxTotal = interstateTaxTotal + dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                            canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 10, paint);

                        } else {
                            interstateTaxTotal = interstateTaxTotal + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                            canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 10, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);
                        }
                    }else{
                        interstateTaxTotal = interstateTaxTotal + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);
                    }

                    baseLine = baseLine + 12;
                    canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
                }

                // The totals row is one more 12-unit band. Its text sits 3 units above its bottom
                // rule.
                baseLine = baseLine + 12;
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

                paint.setTextAlign(Align.LEFT);
                paint.setFlags(0);
                paint.setFakeBoldText(false);
                paint.setTextSize(NORMAL_SIZE);
                canvas.drawText("Total", 42, baseLine - 3, paint);
                paint.setTextAlign(Align.RIGHT);
                // The taxable total is the unrounded sum of column 1, formatted to currencyNOD
                // places.
                canvas.drawText(String.format("%." + currencyNOD + "f", amountTotal1), 203, baseLine - 3, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", interstateTaxTotal), MARGIN_RIGHT - 2, baseLine - 3, paint);

                if (permissions.gstTax==1) {
                    if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(CentralTaxTotal, currencyNOD)), 318, baseLine - 3, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(StateTaxTotal, currencyNOD)), 433, baseLine - 3, paint);
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(interstateTaxTotal, currencyNOD)), 433, baseLine - 3, paint);
                    }
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(interstateTaxTotal, currencyNOD)), 433, baseLine - 3, paint);
                }

                paint.setFlags(0);
                paint.setFakeBoldText(false);
                paint.setTextSize(NORMAL_SIZE);
                // Rules at 150, 205 and 435 run the full table height. The rule at 320 spans the
                // full height only when central and state are split; otherwise it starts at
                // midline, beneath the integrated heading.
                canvas.drawLine(150, baseLine, 150, headerTop, paint);
                canvas.drawLine(205, baseLine, 205, headerTop, paint);
                canvas.drawLine(435, baseLine, 435, headerTop, paint);

                if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    canvas.drawLine(250, baseLine, 250, midline, paint);
                    canvas.drawLine(365, baseLine, 365, midline, paint);
                    canvas.drawLine(320, baseLine, 320, headerTop, paint);
                } else {
                    canvas.drawLine(320, baseLine, 320, midline, paint);
                }

                paint.setTextAlign(Align.LEFT);
                canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);

                // The tax in words is bold, sits 115 units in, and is built from the same total
                // printed in the right-hand column.
                paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
                canvas.drawText(dbUtils.getMainCurrency()+" "+EnglishNumberToWords.convert(interstateTaxTotal), leftMargin + 115, baseLine + 10, paint);
                baseLine = baseLine + 10;
            }
        }
        // Clears every paint flag, including fake bold, so the footer does not inherit bold text.
        paint.setFlags(0);
    }

    /**
     * Draws the page header in order: title, page counter, border, invoice number and date box,
     * optional reference row, the company block on the left, the buyer block on the right, then
     * the optional shipping and e-invoice blocks and the column headings. It leaves baseLine 10
     * units under the heading's bottom rule, where the first item row is drawn, and records
     * HEADING_TOP.
     */
    private void createPageHeaders() {
        baseLine = MARGIN_TOP_START;
        leftMargin = 296;
        // Both cursors are reset to their first row on every page, because item and summary
        // drawing move only the other cursors. All header reads come from row 0.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        SAQRString = MasterCur.getString(MasterCur.getColumnIndexOrThrow("SAQREncryptedData")).trim();
        INDEIDetails = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
        INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
        INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
        INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
        INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        // Prints "INVOICE" when gstTax is 1000 or the company is unregistered or a composition
        // company, and "TAX INVOICE" otherwise. It is centred at x 296.
        canvas.drawText((permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() || dbUtils.isCompositionCompany())?"INVOICE":"TAX INVOICE", leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned at the right margin, 10 units under the title, for example "Page 2 of 3".
        canvas.drawText("Page " + PageNo + " of " + totalpages, MARGIN_RIGHT - 2, baseLine + (NORMAL_SIZE + 2), paint);
        baseLine = baseLine + TITLE_SIZE;
        rectfr = baseLine;
        // With the default start, the border runs from 44 to 800, which is MARGIN_TOP_ENDFIELD.
        rectto = rectfr + 756;

        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
        paint.setFakeBoldText(false);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        // The invoice number and date sit in a 14-unit box from x 300 to the right margin, divided
        // at x 430.
        canvas.drawLine(300, baseLine + (LARGE_SIZE), MARGIN_RIGHT, baseLine + (LARGE_SIZE), paint);
        canvas.drawLine(430, baseLine, 430, baseLine + (LARGE_SIZE), paint);

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", 304, baseLine + (NORMAL_SIZE + 2), paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 334, baseLine + (NORMAL_SIZE + 2), paint);

        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 440, baseLine + (NORMAL_SIZE + 2), paint);

        // The date in master column 1 is stored as year-month-day and printed as day/month/year at
        // 9 points.
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = originalFormat.parse(MasterCur.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
        String newFormatedDate = targetFormat.format(date);
        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(newFormatedDate, 470, baseLine + (NORMAL_SIZE + 2), paint);

        paint.setFakeBoldText(true);
        // Starting y of the buyer block, 30 units below the header line. A printed reference row
        // moves it down 8 more.
        int billtoStartHeight = baseLine + (NORMAL_SIZE + 22);
        // The reference row appears only when the purchase-order setting is on and the LPONO
        // column is not blank. It prints the number and date joined by " & ", with a rule 28 units
        // below the header line.
        if (dbUtils.isLpoDetailsInPrint() ) {
            if (MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                paint.setFakeBoldText(false);
                canvas.drawText("Ref.No&Date", 304, baseLine + (NORMAL_SIZE + 16), paint);
                paint.setFakeBoldText(true);
                canvas.drawText((MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim() + " & " + MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPODATE")).trim()), 365, baseLine + (NORMAL_SIZE + 16), paint);
                canvas.drawLine(300, baseLine + (NORMAL_SIZE + 20), MARGIN_RIGHT, baseLine + (NORMAL_SIZE + 20), paint);
                paint.setFakeBoldText(true);
                billtoStartHeight = baseLine + (NORMAL_SIZE + 30);
            }
        }
        // The company block starts 12 units below the header line, left of the divider at x 300.
        baseLine = baseLine + 12;

        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT + 2;

        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        // Company columns 3 to 10 are the name (bold, title size), three address lines, pin,
        // phone, mobile and email, each 10 units apart. A blank pin still takes its 10-unit line.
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
        canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;

        // The company's tax number is printed only for a GST-registered company, and takes one
        // more line.
        if (permissions.gstTax != 1000 && !(dbUtils.isUnregisteredCompany())) {
            if (!(dbUtils.isUnregisteredCompany())&& !(dbUtils.isUnregisteredCompany())) {
                canvas.drawText((permissions.gstTax == 1 ? "GSTIN :" : "TRN :") + CompanyCur.getString(12), leftMargin, baseLine, paint);
                baseLine = baseLine + 10;
            }
        }

        // Column 35 is printed only when not blank, and baseLine does not advance for it before
        // the 8-unit gap below.
        if (CompanyCur.getString(35).trim().length() > 0) {
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
        }

        baseLine = baseLine + 8;
        // The buyer block is independent of baseLine and follows billtoStartHeight at x 304 to
        // 310, with one 10-unit step per printed line.
        canvas.drawText("Buyer Address,", 304, billtoStartHeight - 2, paint);
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText(MasterCur.getString(4), 310, billtoStartHeight + 7, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        if (MasterCur.getString(5).length() > 48) {
            String[] address = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (int i = 0; i < address.length; i++) {
                canvas.drawText(address[i], 310, billtoStartHeight + 17, paint);
                billtoStartHeight = billtoStartHeight + 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), 310, billtoStartHeight + 17, paint);
            billtoStartHeight = billtoStartHeight + 10;
        }

        if (MasterCur.getString(10).trim().length() > 0) {
            canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + MasterCur.getString(10), 310, billtoStartHeight + 17, paint);
            billtoStartHeight = billtoStartHeight + 10;
        }
        if (MasterCur.getString(11).trim().length() > 0) {
            // The state line also carries the state code that dbUtils looks up from the trimmed
            // state name.
            canvas.drawText("State : " + MasterCur.getString(11)+" Code : "+dbUtils.getStateCode(MasterCur.getString(11).trim()), 310, billtoStartHeight + 17, paint);
            billtoStartHeight = billtoStartHeight + 10;
        }

        // The shipping block starts under a rule placed beneath the buyer block, 10 units lower,
        // in the right half of the page.
        if (permissions.CA==1) {
            canvas.drawLine( 300, billtoStartHeight + 17, MARGIN_RIGHT, billtoStartHeight + 17, paint);
            PrintConsigneeDetails((billtoStartHeight + 17)+10, 300);
        }
        // The header's bottom follows the company block plus the shipping allowance. The divider
        // at x 300 runs from the top box down to this point.
        baseLine = baseLine+LINE_MARGIN_WIDTH_CONSIGNEE;
        canvas.drawLine(300, (MARGIN_TOP_START + 12), 300, baseLine , paint);

        // Adds the e-invoice band only when the feature is on, the details flag is "Yes" and an
        // IRN exists, the same test the constructor used when reserving 122 units.
        if (permissions.IEI==1) {
            if (INDEIDetails.equals("Yes")) {
                if (!INDEIIRNNumber.isEmpty()) {
                    setIndianEInvoiceDetails();
                }
            }
        }
        // Top rule of the column-heading band.
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        // The item-code heading is split across two lines, 10 units apart.
        canvas.drawText("SL", MARGIN_SL + 4, baseLine + (NORMAL_SIZE + 2), paint);
        canvas.drawText("ITEM ", MARGIN_ITEM_CODE + 10, baseLine + (NORMAL_SIZE + 2), paint);
        canvas.drawText("CODE ", MARGIN_ITEM_CODE + 10, baseLine + (NORMAL_SIZE + 12), paint);

        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + (NORMAL_SIZE + 2), paint);

        paint.setTextAlign(Align.CENTER);
        if (permissions.gstTax != 1000 && !(dbUtils.isUnregisteredCompany())) {
            if (!(dbUtils.isUnregisteredCompany())) {
                // Headings are centred between their column edges. With HSN at 302 and quantity at
                // 342, " HSN" is centred at 302 + 20 = 322.
                canvas.drawText(" HSN", MARGIN_HSN + (MARGIN_QTY - MARGIN_HSN) / 2, baseLine + (NORMAL_SIZE + 2), paint);
            }
        }

        // With free quantity, "QUANTITY" spans the shipped and billed columns, and "SHIPPED" and
        // "BILLED" sit 10 units lower. The right edge of that span is the MRP edge when MRP is
        // printed, and the rate edge otherwise.
        if (Utils.getApplicationFeatures().freeQty == 1) {
            if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                canvas.drawText("QUANTITY", MARGIN_QTY + (MARGIN_MRP - MARGIN_QTY) / 2, baseLine + (NORMAL_SIZE + 2), paint);
                canvas.drawText("SHIPPED", MARGIN_QTY + (MARGIN_BILLQTY - MARGIN_QTY) / 2, baseLine + (NORMAL_SIZE + 12), paint);
                canvas.drawText("BILLED", MARGIN_BILLQTY + (MARGIN_MRP - MARGIN_BILLQTY) / 2, baseLine + (NORMAL_SIZE + 12), paint);
            } else {
                canvas.drawText("QUANTITY", MARGIN_QTY + (MARGIN_RATE - MARGIN_QTY) / 2, baseLine + (NORMAL_SIZE + 2), paint);
                canvas.drawText("SHIPPED", MARGIN_QTY + (MARGIN_BILLQTY - MARGIN_QTY) / 2, baseLine + (NORMAL_SIZE + 12), paint);
                canvas.drawText("BILLED", MARGIN_BILLQTY + (MARGIN_RATE - MARGIN_BILLQTY) / 2, baseLine + (NORMAL_SIZE + 12), paint);
            }
        } else {
            if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                canvas.drawText("QUANTITY", MARGIN_QTY + (MARGIN_MRP - MARGIN_QTY) / 2, baseLine + (NORMAL_SIZE + 2), paint);
            } else {
                canvas.drawText("QUANTITY", MARGIN_QTY + (MARGIN_RATE - MARGIN_QTY) / 2, baseLine + (NORMAL_SIZE + 2), paint);
            }
        }

        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
            canvas.drawText("MRP", MARGIN_MRP + (MARGIN_RATE - MARGIN_MRP) / 2, baseLine + (NORMAL_SIZE + 2), paint);
        }
        // A unit column exists only when its margin is positive. Without it, the rate heading is
        // centred across rate to discount.
        if (MARGIN_UNIT > 0) {
            canvas.drawText("RATE", MARGIN_RATE + (MARGIN_UNIT - MARGIN_RATE) / 2, baseLine + (NORMAL_SIZE + 2), paint);
            canvas.drawText("UNIT", MARGIN_UNIT + (MARGIN_DESC - MARGIN_UNIT) / 2, baseLine + (NORMAL_SIZE + 2), paint);
        } else {
            canvas.drawText("RATE", MARGIN_RATE + (MARGIN_DESC - MARGIN_RATE) / 2, baseLine + (NORMAL_SIZE + 2), paint);
        }

        canvas.drawText("DISC", MARGIN_DESC + (MARGIN_AMOUNT - MARGIN_DESC) / 2, baseLine + (NORMAL_SIZE + 2), paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 2, baseLine + (NORMAL_SIZE + 2), paint);
        //line up side
        HEADING_TOP = baseLine;
        // line after heading
        baseLine = baseLine + 22;
        // The headings band is 22 units tall; items start 10 units under this rule.
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        //line down side
        baseLine = baseLine + 10;
    }

    /**
     * Draws the closing block on the page that carries the totals: bank details or a payment
     * handle, optional balances, a payment QR, the declaration, the signature box with seal, and
     * the border. It sets totalsPrinted first, and starts at the fixed y of 705 whatever baseLine
     * was.
     */
    private void createpageFooter() {
        totalsPrinted = true;
        paint.setTextAlign(Align.LEFT);
        leftMargin = MARGIN_LEFT;
        baseLine = MARGIN_TOP_FOOTER_START - 10;
        // Company column 24 set to "Yes" prints the bank fields from columns 25 to 28 in bold.
        // Column 36 goes 50 units lower in that case, or 10 units lower when bank details are off.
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
        } else if (CompanyCur.getString(36).trim().length() > 0) {
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 10, paint);
            paint.setTextSize(NORMAL_SIZE);
            paint.setFakeBoldText(false);
        }

        // The previous and running balances come from dbUtils, keyed by master column 3 and the
        // invoice _id. Negative values print as positive amounts followed by the advance string,
        // positive ones by the due string, and zero plainly: -150 with 2 decimals prints "150.00"
        // plus the advance text.
        if (dbUtils.isA4ShortOutstanding()) {
            canvas.drawText("Prev.Balance : ", leftMargin + 430, baseLine + 10, paint);
            canvas.drawText("Balance      : ", leftMargin + 430, baseLine + 20, paint);

            paint.setTextAlign(Align.RIGHT);
            paint.setFakeBoldText(true);

            double outstandingAmt = dbUtils.getOutstandingBeforeBill(MasterCur.getInt(3), "SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
            double thisBillOutstandingAmt=dbUtils.getOutstandingThroughBill(MasterCur.getInt(3), "SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
            if (outstandingAmt < 0) {
                canvas.drawText(String.format("%." + currencyNOD + "f", outstandingAmt * -1) + " " + context.getResources().getString(R.string.adv), MARGIN_RIGHT - 2, baseLine + 10, paint);
            } else if (outstandingAmt > 0) {
                canvas.drawText(String.format("%." + currencyNOD + "f", outstandingAmt) + " " + context.getResources().getString(R.string.due), MARGIN_RIGHT - 2, baseLine + 10, paint);
            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f", outstandingAmt), MARGIN_RIGHT - 2, baseLine + 10, paint);
            }

            if (thisBillOutstandingAmt < 0) {
                canvas.drawText(String.format("%." + currencyNOD + "f", thisBillOutstandingAmt* -1) + " " + context.getResources().getString(R.string.adv), MARGIN_RIGHT - 2, baseLine + 20, paint);
            } else if (thisBillOutstandingAmt > 0) {
                canvas.drawText(String.format("%." + currencyNOD + "f", thisBillOutstandingAmt) + " " + context.getResources().getString(R.string.due), MARGIN_RIGHT - 2, baseLine + 20, paint);
            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f", thisBillOutstandingAmt), MARGIN_RIGHT - 2, baseLine + 20, paint);
            }

            paint.setFakeBoldText(false);
            paint.setTextAlign(Align.LEFT);
        }

        // The declaration and signature area start 60 units below the bank line, at 765.
        baseLine = baseLine + 60;

        // A non-empty invoice QR payload takes priority when the company has a GSTIN. Otherwise,
        // when the payment-QR setting and company flag are on, a payload is built from the
        // upiQrData string with payment info, phone, two empty fields and the upper-cased currency
        // code. Either QR is drawn at (250, 700).
        if (dbUtils.hasGstin() && SAQRString.length() > 0) {
            Bitmap bitmap = Utils.getQrCodePaymentPDF(SAQRString);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 250, 700, paint);
                canvas.drawText("", 266, rectto - 2, paint);
            }
        }else if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            Bitmap bitmap = Utils.getQrCodePaymentPDF(context.getString(R.string.upiQrData, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), "", "", dbUtils.getCompanyCurrencyCode().toUpperCase()));
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 250, 700, paint);
                canvas.drawText("Scan Qr for Payment", 266, rectto - 2, paint);
            }
        }

        // The declaration text is looked up for "SALES" using master column 14, split into
        // 50-character pieces, and only the first three pieces are drawn, 10 units apart.
        String declaration=dbUtils.getVoucherDeclaration("SALES",MasterCur.getString(14));
        if (declaration.length() > 0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine = baseLine + 10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);

            List<String> list = Utils.splitEqually(declaration.trim(), 50);
            for (int i = 0; i < list.size(); i++) {
                if (i < 3)
                    canvas.drawText(list.get(i), leftMargin + 10, baseLine + (i * 10), paint);
            }
        } else {
            baseLine = baseLine + 10;
        }

        paint.setStyle(Paint.Style.STROKE);

        // The signature box starts at x 350 when either QR condition above holds and at 290
        // otherwise, and runs from 20 units above baseLine down to the border bottom.
        if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany() || (dbUtils.hasGstin() && SAQRString.length()>0)) {
            canvas.drawRect(350,baseLine-20,MARGIN_RIGHT,rectto,paint);
        }else{
            canvas.drawRect(290,baseLine-20,MARGIN_RIGHT,rectto,paint);
        }

        // The seal bitmap is drawn at its decoded size, with its top-left at x 400, 50 units above
        // baseLine.
        if (sealImg != null) {
            canvas.drawBitmap(sealImg, 400, baseLine-50, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // Signature text is right-aligned at x 550: the company name near the top of the box and
        // the signatory label just above the border bottom.
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine-10, paint);

        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", 550, rectto - 3, paint);

        paint.setTextAlign(Align.CENTER);
        // Printed 10 units below the border, outside the framed area.
        canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);
        paint.setTextAlign(Align.LEFT);

        baseLine = baseLine + 20;
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // Redraws the page border in stroke style after all the footer text.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
    }

    /**
     * Draws the item grid's vertical rules from sy to ey and the horizontal rule at ey that closes
     * the rows. With free quantity, the shipped/billed divider and the rule under "QUANTITY" both
     * start 12 units below sy. HSN, MRP and unit rules appear only when those columns are shown.
     */
    private void drawDataColumn(int sy, int ey) {

        canvas.drawLine(MARGIN_ITEM_CODE, sy, MARGIN_ITEM_CODE, ey, paint);
        canvas.drawLine(MARGIN_ITEM_NAME, sy, MARGIN_ITEM_NAME, ey, paint);
        if (permissions.gstTax != 1000 && !(dbUtils.isUnregisteredCompany())) {
            if (!(dbUtils.isUnregisteredCompany())) {
                canvas.drawLine(MARGIN_HSN, sy, MARGIN_HSN, ey, paint);
            }
        }

        if (Utils.getApplicationFeatures().freeQty == 1) {
            canvas.drawLine(MARGIN_BILLQTY, sy + 12, MARGIN_BILLQTY, ey, paint);
            canvas.drawLine(MARGIN_QTY, sy + 12, dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE, sy + 12, paint);
        }

        canvas.drawLine(MARGIN_QTY, sy, MARGIN_QTY, ey, paint);
        if (MARGIN_UNIT > 0) {
            canvas.drawLine(MARGIN_UNIT, sy, MARGIN_UNIT, ey, paint);
        }

        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
            canvas.drawLine(MARGIN_MRP, sy, MARGIN_MRP, ey, paint);
        }
        canvas.drawLine(MARGIN_RATE, sy, MARGIN_RATE, ey, paint);

        canvas.drawLine(MARGIN_DESC, sy, MARGIN_DESC, ey, paint);

        canvas.drawLine(MARGIN_AMOUNT, sy, MARGIN_AMOUNT, ey, paint);

        canvas.drawLine(MARGIN_LEFT, ey, MARGIN_RIGHT, ey, paint);
    }

    /**
     * Draws one page; createPdf passes a zero-based number, which becomes one-based here. Page 1
     * draws items from index 0. Later pages resume after lastPrintItemPosition or, when every item
     * is already drawn, only try to place the totals.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page, int pageNumber) {
        // The canvas must be swapped in before the header is drawn, because every helper draws on
        // the field.
        canvas = page.getCanvas();
        ++pageNumber;
        PageNo = pageNumber;
        createPageHeaders();
        leftMargin = MARGIN_LEFT;
        int lineCount_Description;

        if (pageNumber == 1) {
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String ItemDesc = DetailCur.getString(1);
                // Measured at body size, as the header leaves it. A description wider than the
                // name column minus 10 is expected to need two lines.
                paint.getTextBounds(ItemDesc, 0, ItemDesc.length(), bounds);

                if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME - 10) {
                    lineCount_Description = 2;
                } else {
                    lineCount_Description = 1;
                }
                // A row fits if its estimated height (10 for one line, 25 for a wrapped one) does
                // not carry it past 715. At baseLine 700, a one-line row fits at 710, while a
                // wrapped row would reach 725, so the grid closes there and the remaining items
                // move to the next page.
                if ((baseLine + (lineCount_Description == 1 ? 10 : 25)) <= MARGIN_TOP_FOOTER_START) {
                    lastPrintItemPosition = i;
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, baseLine, paint);
                    paint.setFakeBoldText(true);
                    paint.setTextSize(MIDIUM_SIZE);
                    // Re-measured at medium bold, the size actually drawn, so the wrap decision
                    // below can differ from the fit estimate.
                    paint.getTextBounds(ItemDesc, 0, ItemDesc.length(), bounds);
                    // vertical offset of the wrapped item name lines, also used for the second row of the item
                    int descLength = 0;
                    if (bounds.width() > (MARGIN_HSN - MARGIN_ITEM_NAME - 10)) {
                        int widthOfachar = bounds.width() / ItemDesc.length();
                        String[] itemDescSplit = ItemDesc.split(" ");
                        int XposiLine = 10;
                        for (int k = 0; k < itemDescSplit.length; k++) {
                            paint.getTextBounds(itemDescSplit[k].trim(), 0, itemDescSplit[k].trim().length(), bounds);
                            if ((MARGIN_ITEM_NAME + XposiLine + bounds.width()) <= MARGIN_HSN) {
                                canvas.drawText(itemDescSplit[k].trim(), MARGIN_ITEM_NAME + XposiLine, baseLine + (descLength), paint);
                                XposiLine = XposiLine + bounds.width() + widthOfachar;
                            } else {
                                descLength = descLength + 10;
                                canvas.drawText(itemDescSplit[k].trim(), MARGIN_ITEM_NAME + 10, baseLine + (descLength), paint);
                                XposiLine = 10 + bounds.width() + widthOfachar;
                            }
                        }
                    } else {
                        canvas.drawText(ItemDesc, MARGIN_ITEM_NAME + 10, baseLine, paint);
                    }

                    paint.setFakeBoldText(false);
                    paint.setTextSize(NORMAL_SIZE);

                    paint.setTextAlign(Paint.Align.LEFT);
                    // Column 28 holds the item code, drawn just right of the code column's edge.
                    canvas.drawText(DetailCur.getString(28).trim(), MARGIN_ITEM_CODE + 1, baseLine, paint);

                    if (permissions.gstTax != 1000 && !(dbUtils.isUnregisteredCompany())) {
                        if (!(dbUtils.isUnregisteredCompany())) {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        }
                    }

                    paint.setTextAlign(Paint.Align.RIGHT);
                    // With free quantity, the shipped column shows columns 19 + 20 and the billed
                    // column shows column 19, to the decimals in column 26. For 10 and 2 with 0
                    // decimals, shipped prints "12" and billed "10".
                    if (Utils.getApplicationFeatures().freeQty == 1) {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                        } else {
                            // Without a unit column, the unit name from column 24 follows each
                            // quantity. A second line at descLength shows the alternate unit from
                            // columns 21 and 22, with decimals from column 27 and name from column
                            // 25, when AUT is on and the name is neither blank nor "Not
                            // Applicable".
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);

                            // Guarantees the second line sits at least 10 units down, and the row
                            // grows by the same amount below.
                            if (descLength <= 0) {
                                descLength = descLength + 10;
                            }
                            if (permissions.AUT == 1 && DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + (descLength), paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + (descLength), paint);
                            }
                        }
                    } else {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);

                            if (descLength <= 0) {
                                descLength = descLength + 10;
                            }
                            if (permissions.AUT == 1 && DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + (descLength), paint);
                            }
                        }
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);
                    // MRP comes from column 18 and is left blank when it is zero or less.
                    if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                        canvas.drawText((DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18))), MARGIN_RATE - 2, baseLine, paint);
                    }
                    // With a unit column, the rate from column 6 goes in the rate cell and column
                    // 5 in the unit cell. Otherwise the rate is right-aligned at the discount
                    // edge, with "Per" and column 23 on the second line.
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                        if (descLength <= 0) {
                            descLength = descLength + 10;
                        }
                        canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + (descLength), paint);
                    }

                    // Column 10 is formatted by the application's shared decimal formatter, while
                    // the amount in column 17 uses currencyNOD places.
                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);

                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);
                    // A one-line row advances 15 units; a description wrapped onto two lines
                    // advances 15 + 10 = 25.
                    baseLine = baseLine + 15 + descLength;
                } else {
                    // Closes the grid just below the row that did not fit and stops the loop; the
                    // rest of the items go to the next page.
                    drawDataColumn(HEADING_TOP, baseLine + (lineCount_Description == 1 ? 10 : 25));
                    break;
                }
            }

            // Reached with the last item drawn only when the loop ended without a break, or when
            // the break came on the final item.
            if (lastPrintItemPosition + 1 == DetailCur.getCount()) {
                // Totals are printed only when the last item is on this page and the subtotal, the
                // ledger rows (10 each), a 20-unit gap and the whole HSN block still fit above the
                // footer, with the ledger rows ending above the grand-total line. Otherwise the grid is closed at the footer start and the totals are left
                // for the following page.
                if ((baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {

                    //--------------------------------footer Values-----------------------------------------------
                    DataSubTotalCur.moveToPosition(0);
                    // The subtotal comes from column 0 of the first subtotal row. It is printed 10
                    // units below the last item, with its label right-aligned at the HSN edge.
                    paint.setTextAlign(Align.RIGHT);
                    baseLine = baseLine + 10;
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine = baseLine + (NORMAL_SIZE + 2);
                    //Ledger additional cost printing
                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        // Each ledger row prints its name from column 0 and amount from column 2,
                        // 10 units apart.
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);

                        baseLine = baseLine + (NORMAL_SIZE + 2);
                    }
                    //-------------------Fixed position of Total amounts--------------
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);

                    // The grand total from master column 2 sits at the fixed total line, not after
                    // the ledger rows, with a short rule above it spanning only the amount column.
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);

                    paint.setFakeBoldText(false);
                    // The grid closes one unit below the total, and the tax area starts one unit
                    // further down.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

                    //Print the HSN,Fatoor Area--------------------------------------------
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    //HSN,Fatoor Area Ends here
                    createpageFooter();

                } else {
                    // The cursor is parked at the footer start, and the next page takes the
                    // totals-only branch.
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                }
            }
        } else {

            // Later pages continue only while items remain; the loop starts right after the last
            // drawn index.
            if (lastPrintItemPosition + 1 != DetailCur.getCount()) {
                //rewrite from last position
                int descLength = 0;
                // descLength is reset for each row, as on page 1.
                for (int i = lastPrintItemPosition + 1; i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);
                    String ItemDesc = DetailCur.getString(1);
                    paint.getTextBounds(ItemDesc, 0, ItemDesc.length(), bounds);

                    if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME - 10) {
                        lineCount_Description = 2;
                    } else {
                        lineCount_Description = 1;
                    }
                    if ((baseLine + (lineCount_Description == 1 ? 10 : 25)) <= MARGIN_TOP_FOOTER_START) {
                        // The index is recorded before drawing; rows that do not fit close the
                        // grid and end the loop exactly as on page 1.
                        lastPrintItemPosition = i;
                    } else {
                        drawDataColumn(HEADING_TOP, baseLine + (lineCount_Description == 1 ? 10 : 25));
                        break;
                    }

                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, baseLine, paint);
                    paint.setFakeBoldText(true);
                    paint.setTextSize(MIDIUM_SIZE);
                    paint.getTextBounds(ItemDesc, 0, ItemDesc.length(), bounds);
                    descLength = 0;
                    if (bounds.width() > (MARGIN_HSN - MARGIN_ITEM_NAME - 10)) {
                        int widthOfachar = bounds.width() / ItemDesc.length();
                        String[] itemDescSplit = ItemDesc.split(" ");

                        int XposiLine = 10;

                        for (int k = 0; k < itemDescSplit.length; k++) {
                            paint.getTextBounds(itemDescSplit[k].trim(), 0, itemDescSplit[k].trim().length(), bounds);
                            if ((MARGIN_ITEM_NAME + XposiLine + bounds.width()) <= MARGIN_HSN) {
                                canvas.drawText(itemDescSplit[k].trim(), MARGIN_ITEM_NAME + XposiLine, baseLine + (descLength), paint);
                                XposiLine = XposiLine + bounds.width() + widthOfachar;
                            } else {
                                descLength = descLength + 10;
                                canvas.drawText(itemDescSplit[k].trim(), MARGIN_ITEM_NAME + 10, baseLine + (descLength), paint);
                                XposiLine = 10 + bounds.width() + widthOfachar;
                            }
                        }
                    } else {
                        canvas.drawText(ItemDesc, MARGIN_ITEM_NAME + 10, baseLine, paint);
                    }

                    paint.setFakeBoldText(false);
                    paint.setTextSize(NORMAL_SIZE);

                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailCur.getString(28).trim(), MARGIN_ITEM_CODE + 1, baseLine, paint);
                    if (permissions.gstTax != 1000 && !(dbUtils.isUnregisteredCompany())) {
                        if (!(dbUtils.isUnregisteredCompany())) {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        }
                    }

                    paint.setTextAlign(Paint.Align.RIGHT);
                    if (Utils.getApplicationFeatures().freeQty == 1) {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                            if (descLength <= 0) {
                                descLength = descLength + 10;
                            }
                            if (permissions.AUT == 1 && DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + (descLength), paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + (descLength), paint);
                            }
                        }
                    } else {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                            if (descLength <= 0) {
                                descLength = descLength + 10;
                            }
                            if (permissions.AUT == 1 && DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + (descLength), paint);
                            }
                        }
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);
                    if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                        canvas.drawText((DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18))), MARGIN_RATE - 2, baseLine, paint);
                    }

                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                        if (descLength <= 0) {
                            descLength = descLength + 10;
                        }
                        canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + (descLength), paint);
                    }

                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);

                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine = baseLine + 15 + descLength;
                }

                if (lastPrintItemPosition + 1 == DetailCur.getCount()) {
                    // Same fit test as page 1. With three summary rows and two ledger rows, the
                    // limit is min(715, 573 + 110) = 683, so the totals print here only if
                    // baseLine + 20 + 20 + 110 < 683, meaning baseLine is below 533.
                    if ((baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                        //--------------------------------footer Values-----------------------------------------------
                        DataSubTotalCur.moveToPosition(0);
                        paint.setTextAlign(Align.RIGHT);
                        baseLine = baseLine + 10;
                        paint.setFakeBoldText(true);
                        canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
                        baseLine = baseLine + (NORMAL_SIZE + 2);
                        //Ledger additional cost printing
                        for (int i = 0; i < LedgerCur.getCount(); i++) {
                            LedgerCur.moveToPosition(i);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);

                            baseLine = baseLine + (NORMAL_SIZE + 2);
                        }
                        //-------------------Fixed position of Total amounts--------------

                        paint.setTextSize(TOTAL_SIZE);
                        // The grand total is printed at total size on continuation pages, then the
                        // size is reset to body size.
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                        paint.setTextSize(NORMAL_SIZE);
                        canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);

                        paint.setFakeBoldText(false);
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

                        //Print the HSN,Fatoor Area--------------------------------------------
                        createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                        //HSN,Fatoor Area Ends here

                        createpageFooter();
                    } else {
                        baseLine = MARGIN_TOP_FOOTER_START;
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                    }
                }
            } else {
                //Footer print only
                //--------------------------------footer Values-----------------------------------------------
                if (!totalsPrinted && (baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Align.RIGHT);
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine = baseLine + (NORMAL_SIZE + 2);
                    //Ledger additional cost printing
                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);

                        baseLine = baseLine + (NORMAL_SIZE + 2);
                    }
                    //-------------------Fixed position of Total amounts--------------

                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                    paint.setFakeBoldText(false);
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

                    //Print the HSN,Fatoor Area--------------------------------------------
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    //HSN,Fatoor Area Ends here

                    createpageFooter();
                }
            }
        }

        if (pageNumber % 2 == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }
        page.getInfo();
    }

    /**
     * Draws the e-invoice band: a rule, then the QR at x 450, 5 units down, then 122 units
     * reserved. Text is placed upwards from qrBaseLine + 112: the IRN, its label 10 above, the
     * date 30, its label 40, the acknowledgement number 50 and its label 60. When the IRN wraps
     * into two pieces, irnLayout becomes 10, so the pieces land at +112 and +122 and each label
     * moves up 10.
     */
    private void setIndianEInvoiceDetails() {

        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        Bitmap bitmap = Utils.getQrCodePaymentPDF(INDEIQREncryptedData);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, MARGIN_INDIA_EINVOICE_QR, baseLine + 5, paint);
        }
        int qrBaseLine=baseLine;
        baseLine = baseLine + 122;

        int irnLayout = 0;
        paint.getTextBounds(INDEIIRNNumber, 0, INDEIIRNNumber.length(), bounds);
        // Space left of the QR: with default margins, 450 - 34 = 416 units.
        int SpaceWidth = MARGIN_INDIA_EINVOICE_QR - (MARGIN_SL + 4);
        if (bounds.width() > SpaceWidth) {
            if (bounds.width() > SpaceWidth) {
                // A too-wide IRN is split by Utils.splitEqually into 90-character pieces, each
                // drawn 10 units below the last. Blank pieces are skipped.
                List<String> splitIRNNumber = Utils.splitEqually(INDEIIRNNumber, 90);
                for (int i = 0; i < splitIRNNumber.size(); i++) {
                    if (!splitIRNNumber.get(i).trim().isEmpty()) {
                        irnLayout = (i * 10);
                        canvas.drawText(splitIRNNumber.get(i), MARGIN_SL + 4, (qrBaseLine + 112) + irnLayout, paint);
                    }
                }
            } else {
                canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, (qrBaseLine + 112) + irnLayout, paint);
            }
        } else {
            canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, (qrBaseLine + 112) + irnLayout, paint);
        }

        paint.setFakeBoldText(true);
        canvas.drawText("IRN NUMBER", MARGIN_SL + 4, (qrBaseLine + 112) - (irnLayout + 10), paint);
        canvas.drawText("ACK DATE", MARGIN_SL + 4, (qrBaseLine + 112) - (irnLayout + 40), paint);
        canvas.drawText("ACK NO", MARGIN_SL + 4, (qrBaseLine + 112) - (irnLayout + 60), paint);
        paint.setFakeBoldText(false);
        canvas.drawText(INDEIACKDate, MARGIN_SL + 4, (qrBaseLine + 112) - (irnLayout + 30), paint);
        canvas.drawText(INDEIACKNumber, MARGIN_SL + 4, (qrBaseLine + 112) - (irnLayout + 50), paint);

    }

    /**
     * Loads the active print-format row for the configured A4 format id. When a row exists, its
     * first row replaces the page size, every column margin and the item start; when none does,
     * the defaults stay.
     */
    private void updateColumnFieldsAlignment() {
        // Selects all columns, and getColumnIndexOrThrow below requires each named column to be
        // present.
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

    /**
     * Writes totalpages pages to fileName in the shared documents folder. A failure is only
     * logged, so the constructor returns normally; the document and ConsigneeCur are closed in
     * every case.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf() {

        //create a new document
        myPdfDocument = new PdfDocument();
        try {
            //Now use create the folder, if not exist and store the file.
            File mFolder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Same version split as the seal folder: the public documents directory API from
                // Android 11 on, and the path under the external storage root before that.
                mFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            } else {
                mFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            }
            if (!mFolder.exists()) {
                mFolder.mkdirs();
            }
            // The folder is passed to Utils.deleteFiles before writing, then recreated if that
            // removed the folder itself.
            Utils.deleteFiles(mFolder);
            if (!mFolder.exists()) {
                mFolder.mkdirs();
            }
            File file = new File(mFolder, fileName);
            // Try-with-resources closes the stream even when drawing throws.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {

            /*
            Now start to create Report Page here using the page information that's created.
            Various page default settings can be changed from 'PageInfo'.
             */
            for (int i = 0; i < totalpages; i++) {
                // Firstly, we will create PageInfo object. Each object must hold a unique number.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                // PdfDocument allows only one started page at a time, so each page is finished
                // before the next is started.
                PdfDocument.Page page = myPdfDocument.startPage(pageInfo);
                drawPage(page, i);
                myPdfDocument.finishPage(page);
            }

            //Writing the document to a resource
            myPdfDocument.writeTo(fileOutputStream);
            //Close the output finally.
            fileOutputStream.close();
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                file.delete();
                // Rethrown after removing the partial file, so the outer handler logs it.
                throw e;
            }
        } catch (Exception e) {
            // Covers folder and stream errors as well as drawing errors; none reach the caller.
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            //finally, close/terminate the document.
            myPdfDocument.close();
            // The only cursor closed by this class; the others are left open.
            if (ConsigneeCur != null) {
                ConsigneeCur.close();
            }
        }
    }
}
