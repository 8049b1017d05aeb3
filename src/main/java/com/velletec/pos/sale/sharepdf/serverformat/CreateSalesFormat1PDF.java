/*
 * Renders one sales invoice into a multi-page PDF with PdfDocument and writes it to a shared
 * documents folder, and constructing the object does the whole job. The constructor loads column
 * positions from the print-format table, adjusts them for the enabled features, estimates the page
 * count from the item, ledger and HSN cursors, then calls createPdf, which draws each page through
 * drawPage. drawPage draws the header with createPageHeaders and lays out item rows until the
 * footer line. On the page where the last item lands, it places the subtotal, ledgers, grand
 * total, HSN tax table and footer. All drawing methods share one Paint, the current canvas and the
 * baseLine y cursor, so each relies on the position and paint state the previous one leaves.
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
import android.graphics.Paint.Style;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Each instance serves one invoice. The page loop depends on lastPrintItemPosition and
 * totalsPrinted starting at their initial values, and the constructor already writes the file, so
 * an instance is not meant to be reused.
 */
public class CreateSalesFormat1PDF {

    /**
     * Created in createPdf and closed in its finally block, so once the constructor returns it
     * holds a closed document; the written file is the usable result.
     */
    public PdfDocument myPdfDocument;
    private final Context context;
    private final AppDataStore dbUtils;
    /**
     * Page count estimated in the constructor before any drawing; createPdf starts exactly this
     * many pages and each header prints it as the page total.
     */
    public int totalpages = 0;
    /**
     * One-based number of the page being drawn, set by drawPage from the zero-based loop index and
     * shown in the header.
     */
    int PageNo;
    /**
     * Company row read by fixed column index in the header and footer; the header moves it to the
     * first row on every page, and the footer reads it without moving it, relying on that
     * position.
     */
    private final Cursor CompanyCur;
    /**
     * Invoice master row: the header, footer, totals and HSN table all read its first row, by both
     * fixed indexes and named columns.
     */
    private final Cursor MasterCur;
    /**
     * One row per invoice line, read by position in the constructor and in drawPage, so row order
     * is print order and each serial number is the position plus one.
     */
    private final Cursor DetailCur;
    /**
     * Ledger rows printed under the subtotal, one 10-point line each; their count also feeds the
     * page estimate and the fit test for the totals.
     */
    private final Cursor LedgerCur;
    private final Cursor FootCur;
    /**
     * HSN summary rows, each 12 points tall in createHSNArea; their count sizes the reserved tax
     * area when tax is printed.
     */
    private final Cursor HSNSummaryCur;
    /**
     * Only column 0 of its first row is read, as the subtotal amount.
     */
    private final Cursor DataSubTotalCur;
    /**
     * May be null or empty, in which case the shipping block repeats the buyer details from the
     * master row; closed in createPdf's finally block.
     */
    private Cursor ConsigneeCur = null;
    /**
     * Single shared Paint: every method changes its size, alignment, style and bold flag, so each
     * drawing step sets what it needs instead of assuming the previous state.
     */
    private final Paint paint;
    /**
     * Scratch rectangle reused by every text measurement; after the word-wrap loop it holds the
     * last word's bounds, not the whole name's.
     */
    private final Rect bounds;
    private int pageHeight;
    private int pageWidth;
    private final Typeface typeface;

    /**
     * Column x positions in points; each is a column's left edge and the next field is its right
     * edge. updateColumnFieldsAlignment can replace them, and the constructor then shifts some of
     * them.
     */
    private int MARGIN_LEFT = 30;
    private int MARGIN_SL = 30;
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
     * Zero means no separate tax-rate column; a positive value splits the HSN column so the rate
     * sits between it and MARGIN_QTY.
     */
    private int MARGIN_TAX = 0;
    private int MARGIN_INDIA_EINVOICE_QR = 450;
    /**
     * Extra header height for the shipping block: 0, or 50 when permissions.CA is 1, added to
     * baseLine after the company lines.
     */
    private int LINE_MARGIN_WIDTH_CONSIGNEE = 0;

    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800;
    /**
     * Top of the item area, used only for the page estimate; drawing starts wherever
     * createPageHeaders leaves baseLine. It grows by 50 for the shipping block and 122 for the
     * e-invoice block.
     */
    private int MARGIN_TOP_ITEM_START = 178;
    /**
     * Y where item rows must stop on every page; the footer draws from 10 above it.
     */
    private final int MARGIN_TOP_FOOTER_START = 715;
    /**
     * Y of the rule above the grand total, moved up by HSNSUMMARYSIZE in the constructor; the
     * ledger rows must end above it for the totals to print.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683;
    /**
     * Baseline of the grand total amount, where the item column rules end and the HSN area begins;
     * also moved up by HSNSUMMARYSIZE.
     */
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;

    /**
     * Final and empty, so the payment QR string carries no narration text.
     */
    private final String qrNarration = "";
    private Canvas canvas;
    /**
     * Top and bottom y of the outer page border, set per page in createPageHeaders to 44 and 800.
     */
    int rectfr;
    int rectto;
    /**
     * Shared vertical text cursor: the header leaves it at the first item row, item drawing
     * advances it, and the HSN area and footer reset it to their own fixed starts.
     */
    int baseLine;
    int leftMargin;
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    /**
     * Height reserved for the amount in words and the HSN table: 74, plus 12 per HSN row when tax
     * is printed. In the taxed case createHSNArea advances baseLine by exactly this amount.
     */
    private int HSNSUMMARYSIZE = 0;
    private final ApplicationPermissions permissions;
    /**
     * Y of the rule above the table headings; the column rules on each page start here.
     */
    private int HEADING_TOP = 0;
    /**
     * Index of the last item drawn so far; the next page resumes at this value plus one, and the
     * last-item test compares that with the row count.
     */
    private int lastPrintItemPosition = 0;
    /**
     * Set when the footer is drawn, so a later page does not print the totals a second time.
     */
    private boolean totalsPrinted = false;
    /**
     * Decimal places for money, used to build %.Nf patterns; with 2, the value 1234.5 prints as
     * 1234.50.
     */
    private int currencyNOD = 2;
    /**
     * Stays null when the seal is off, the seal URL is empty or the image file cannot be decoded;
     * the footer then draws no seal.
     */
    private Bitmap sealImg = null;
    private final SQLiteDatabase db;
    private String fileName;

    /**
     * Encrypted QR payload reread from the master row in each header; the footer draws it as a QR
     * when the company has a GSTIN and the payload is non-empty.
     */
    private String SAQRString = "";
    /**
     * E-invoice fields, loaded in the constructor to size the page estimate and reloaded in each
     * header. The block prints only when this is Yes and the IRN number is non-empty.
     */
    private String INDEIDetails = "No";//IRN
    private String INDEIQREncryptedData = "";//IRN
    private String INDEIIRNNumber = "";//IRN
    private String INDEIACKNumber = "";//IRN
    private String INDEIACKDate = "";//IRN

    /**
     * Builds and writes the PDF in one go, so the order of steps matters. Column positions are
     * loaded before the feature shifts, so the shifts apply to the configured values. All layout
     * fields are final before the page estimate and createPdf run. The cursors must already be
     * open, since their counts are read here.
     */
    public CreateSalesFormat1PDF(Context context, Cursor companyCur,
                                 Cursor masterCur, Cursor detailCur, Cursor ledgerCur, Cursor footCur,
                                 Cursor summaryCur, Cursor subtotalCur, Cursor consigneeCur, String fileName) {

        this.context = context;
        this.CompanyCur = companyCur;
        this.MasterCur = masterCur;
        this.DetailCur = detailCur;
        this.LedgerCur = ledgerCur;
        this.FootCur = footCur;
        this.HSNSummaryCur = summaryCur;
        this.DataSubTotalCur = subtotalCur;
        this.ConsigneeCur = consigneeCur;
        this.fileName = fileName;
        // Feature flags read once and used throughout; CA, IEI, freeQty and gstTax each decide
        // whether certain blocks and columns are drawn.
        this.permissions = Utils.getApplicationFeatures();

        SAQRString = "";
        PageNo = 0;
        // db must be set before updateColumnFieldsAlignment runs, because that method queries it.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        currencyNOD = dbUtils.getCurrencyDecimals();


        // Default page size in points, overwritten when a print-format row is found.
        pageHeight = 842;
        pageWidth = 595;
        updateColumnFieldsAlignment();

        // The same font is set on the paint before any measurement, so the widths used in the page
        // estimate match those used when drawing.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");

        paint = new Paint();
        paint.setColor(Color.BLACK);
        // Starts in stroke style with a 0.5-point line for borders; text steps switch to fill as
        // needed.
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(0.5f);

        paint.setTypeface(typeface);
        bounds = new Rect();
        SAQRString = "";

        //consigneePrinting
        if (permissions.CA == 1) {
            // The shipping block adds 50 points of header height, and the same 50 is added to the
            // estimated item start.
            LINE_MARGIN_WIDTH_CONSIGNEE = 50;
            MARGIN_TOP_ITEM_START = MARGIN_TOP_ITEM_START + 50;
        }


        //IRN

        if (permissions.IEI == 1) {
            // Reads the e-invoice fields here only to decide the extra 122-point allowance;
            // createPageHeaders reads them again before drawing.
            masterCur.moveToPosition(0);
            INDEIDetails = masterCur.getString(masterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
            INDEIQREncryptedData = masterCur.getString(masterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
            INDEIIRNNumber = masterCur.getString(masterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
            INDEIACKNumber = masterCur.getString(masterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
            INDEIACKDate = masterCur.getString(masterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();

            if (INDEIDetails.equals("Yes")) {
                if (!INDEIIRNNumber.isEmpty()) {
                    // Matches the 122 points setIndianEInvoiceDetails adds to baseLine.
                    MARGIN_TOP_ITEM_START = MARGIN_TOP_ITEM_START + 122;
                }
            }
        }

        // When freeQty is 0 there is no billed-quantity column, so the HSN and quantity edges move
        // right by the gap that column would take. Default with MRP: 384 - 342 = 42, so HSN goes
        // from 260 to 302 and quantity from 300 to 342. Without MRP: 429 - 342 = 87, giving 347
        // and 387. A zero tax edge stays zero.
        if (permissions.freeQty == 0) {
            if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                int shift = MARGIN_MRP - MARGIN_BILLQTY;
                MARGIN_HSN = MARGIN_HSN + shift;
                MARGIN_QTY = MARGIN_QTY + shift;
                if (MARGIN_TAX != 0) {
                    MARGIN_TAX = MARGIN_TAX + shift;
                }
            } else {
                int shift = MARGIN_RATE - MARGIN_BILLQTY;
                MARGIN_HSN = MARGIN_HSN + shift;
                MARGIN_QTY = MARGIN_QTY + shift;
                if (MARGIN_TAX != 0) {
                    MARGIN_TAX = MARGIN_TAX + shift;
                }
            }
        } else {
            // With a free quantity and MRP shown, or no MRP column, the shift is 0 and the columns keep their
            // configured places.
            if (dbUtils.isMrpInPrint() || MARGIN_MRP <= 0) {
                int shift = MARGIN_MRP - MARGIN_MRP;
                MARGIN_HSN = MARGIN_HSN + shift;
                MARGIN_QTY = MARGIN_QTY + shift;
                MARGIN_BILLQTY = MARGIN_BILLQTY + shift;
                if (MARGIN_TAX != 0) {
                    MARGIN_TAX = MARGIN_TAX + shift;
                }
            } else {
                // Free quantity is on but there is no MRP column, so the MRP gap, 429 - 384 = 45
                // by default, goes to the columns on its left: the HSN, shipped and billed edges
                // each move right by 45.
                int shift = MARGIN_RATE - MARGIN_MRP;
                MARGIN_HSN = MARGIN_HSN + shift;
                MARGIN_QTY = MARGIN_QTY + shift;
                MARGIN_BILLQTY = MARGIN_BILLQTY + shift;
                if (MARGIN_TAX != 0) {
                    MARGIN_TAX = MARGIN_TAX + shift;
                }
            }
        }
        // Loads the seal from a per-company folder under public Documents, using the older
        // external storage path below API 30. The folder is created if missing, and the image file
        // is named after the company id.
        if (dbUtils.isSealInPrint() && dbUtils.getSealUrl().length() > 0) {
            File folder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {// 30
                folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Seal/");
            } else {
                folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                        + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Seal/");
            }
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File fileItemAdd = new File(folder, dbUtils.getCompanyId() + ".jpg");
            sealImg = BitmapFactory.decodeFile(fileItemAdd.getAbsolutePath());
        }

        // Counts rows for the page estimate: names wider than the item column less 20 points are
        // tallied in pageGoverLine, the rest in _row.
        int _row = 0;
        int pageGoverLine = 0;
        if (detailCur.getCount() > 0) {

            for (int k = 0; k < detailCur.getCount(); k++) {
                detailCur.moveToPosition(k);
                String itemName = detailCur.getString(1);
                // Text size is set before measuring, because widths scale with it.
                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(itemName, 0, itemName.length(), bounds);
                if (bounds.width() + 20 > MARGIN_HSN - MARGIN_ITEM_NAME) {
                    pageGoverLine = pageGoverLine + 1;
                } else {
                    _row = _row + 1;
                }
            }
        }

        // Both tallies become 10 points per item, so with the 15 below, each item counts 25 points
        // whether or not its name wraps.
        _row = _row * 10;
        pageGoverLine = pageGoverLine * 10;

        // Example with 3 items and 1 ledger: 45 + 30 + 20 + 10 + 87 = 192 points before the HSN
        // area is added.
        int totalLineNo = (detailCur.getCount() * 15) + _row + pageGoverLine;
        totalLineNo = totalLineNo + 20;// subtotal gap
        totalLineNo = totalLineNo + (ledgerCur.getCount() * 10);
        totalLineNo = totalLineNo + 87;// header

        // A tax-free layout reserves only the 74-point amount-in-words area. Otherwise each HSN
        // row adds 12; with 3 rows the size is 110, so the grand-total line moves from 693 to 583
        // and its rule from 683 to 573.
        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
            HSNSUMMARYSIZE = 74;

            totalLineNo = totalLineNo + HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74;
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74;
        } else {
            HSNSUMMARYSIZE = 74 + (summaryCur.getCount() * 12);
            totalLineNo = totalLineNo + HSNSUMMARYSIZE;//if register company

            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74 - (summaryCur.getCount() * 12);
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74 - (summaryCur.getCount() * 12);
        }

        // Usable item height per page, from the estimated item start to the footer start.
        double d = ((double) (MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START));
        d = totalLineNo / d;
        // Example with default margins, 5 items, 2 ledgers and 3 HSN rows: 5*25 + 20 + 20 + 87 +
        // 110 = 362 lines of height. The usable height is 715 - 178 = 537, so ceil(362 / 537)
        // gives 1 page.
        totalpages = (int) Math.ceil(d);
        createPdf();
    }

    /**
     * Draws the fixed top of a page and leaves baseLine at the first item row, HEADING_TOP at the
     * heading rule and rectfr/rectto at the border. It runs for every page, so it moves the
     * cursors to their first row and rereads the master fields each time. Trace for a company that
     * prints a tax id, with no shipping or e-invoice block: border at 44, company name at 56,
     * heading rule at 154, first item at 186.
     */
    private void createPageHeaders() {
        baseLine = 32;
        leftMargin = 296;

        // The footer later reads CompanyCur without moving it, so this positioning also serves
        // createpageFooter.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        // These reads run on every page and replace the values the constructor loaded.
        SAQRString = MasterCur.getString(MasterCur.getColumnIndexOrThrow("SAQREncryptedData")).trim();
        INDEIDetails = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
        INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
        INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
        INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
        INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Style.FILL);
        String title = "TAX INVOICE";
        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() || dbUtils.isCompositionCompany()) {
            title = "INVOICE";
        }
        // Centred at x 296, close to the middle of the default 595-point width.
        canvas.drawText(title, leftMargin, baseLine, paint);

        //next line
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned 2 points inside the border, 10 below the title, giving for example Page 2
        // of 3.
        canvas.drawText("Page " + PageNo + " of " + totalpages, MARGIN_RIGHT - 2, baseLine + 10, paint);

        baseLine = baseLine + 12;
        // The outer box is 756 points tall: 44 to 800.
        rectfr = baseLine;
        rectto = rectfr + 756;

        paint.setFakeBoldText(true);
        paint.setStyle(Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
        paint.setFakeBoldText(false);

        paint.setStyle(Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        // Invoice number box on the right half: a rule 14 below the top edge and a divider at x
        // 430 between the number and the date.
        canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);
        canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);

        //INVOICE NO
        paint.setTextSize(NORMAL_SIZE);
        //next line
        canvas.drawText("INV NO", 304, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        //get invoice no
        {//invoiceno cursor
            canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);
        }
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 440, baseLine + 10, paint);
        {//date cursor
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                // Turns the stored year-month-day date into day/month/year for printing.
                date = formatter.parse(MasterCur.getString(1).trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy");
            String finalDateString = newFormat.format(date);
            paint.setTextSize(LARGE_SIZE - 5);
            canvas.drawText(finalDateString, 470, baseLine + 10, paint);
        }
        paint.setFakeBoldText(true);
        // Top of the buyer block; it moves 8 lower when a reference line is printed, so the buyer
        // text sits under it.
        int topMarginInvoiceNo = baseLine + 30;
        if (dbUtils.isLpoDetailsInPrint()) {
            // The reference line appears only when the option is on and LPONO is non-empty; its
            // number and date are joined with an ampersand.
            if (MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                paint.setFakeBoldText(false);
                canvas.drawText("Ref.No&Date", 304, baseLine + 24, paint);
                paint.setFakeBoldText(true);
                String str = MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim() + " " + "&" + " " + MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPODATE")).trim();
                canvas.drawText(str, 365, baseLine + 24, paint);

                canvas.drawLine(300, baseLine + 28, MARGIN_RIGHT, baseLine + 28, paint);
                paint.setFakeBoldText(true);

                topMarginInvoiceNo = baseLine + 38;

            }

        }

        // From here baseLine follows the left company column only. The buyer column on the right
        // uses its own cursor, sub, and never moves baseLine.
        baseLine = baseLine + 12;

        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT + 2;
        paint.setTextSize(TITLE_SIZE);//title company name

        paint.setFakeBoldText(true);
        //next line
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine = baseLine + 10;
        //next line

        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        //next line
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        //next line
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        //next line
        String pinCode = "";
        // An empty pin still takes a line, so the phone line keeps the same height.
        if (CompanyCur.getString(7).trim().length() > 0) {
            canvas.drawText("Pin :" + CompanyCur.getString(7).trim(), leftMargin, baseLine, paint);
        } else {
            canvas.drawText(pinCode, leftMargin, baseLine, paint);
        }
        baseLine = baseLine + 10;
        //next line
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        //next line
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        //next line
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        //next line
        String sb = "";
        // The tax id line prints only for a taxed, registered layout, labelled GSTIN when gstTax
        // is 1 and TRN otherwise. When it is skipped, everything below moves up 10.
        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() || dbUtils.isUnregisteredCompany() || dbUtils.isUnregisteredCompany()) {

        } else {
            if (permissions.gstTax == 1) {
                sb = "GSTIN :";
            } else {
                sb = "TRN :";
            }
            canvas.drawText(sb + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine = baseLine + 10;
        }

        //next line
        if (CompanyCur.getString(35).trim().length() > 0) {//fssai
            // baseLine is not advanced for this line; only the 8-point gap after it is added.
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
        }

        baseLine = baseLine + 8;

        //next line
        //after one line
        canvas.drawText("Buyer Address,", 300 + 4, topMarginInvoiceNo - 2, paint);
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        // Buyer name from master column 4 in 10-point bold, 9 below the block label.
        canvas.drawText(MasterCur.getString(4), 300 + 10, topMarginInvoiceNo + 7, paint);
        //after two line
        int sub = topMarginInvoiceNo + 17;
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        // Addresses over 48 characters are split into 45-character pieces, one 10-point line each;
        // a shorter address takes a single line and sub is set 10 below it.
        if (MasterCur.getString(5).length() > 48) {
            String[] strarr = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (int i = 0; i < strarr.length; i++) {
                canvas.drawText(strarr[i], 300 + 10, sub, paint);
                sub = sub + 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), 300 + 10, sub, paint);
            sub = topMarginInvoiceNo + 27;
        }
        // The buyer tax id and state lines are each optional and each advances sub by 10; the
        // state line adds the code looked up from the state name.
        if (MasterCur.getString(10).trim().length() > 0) {
            String sb2 = "";
            if (Utils.getApplicationFeatures().gstTax == 1) {
                sb2 = "GSTIN :";
            } else {
                sb2 = "TRN :";
            }
            canvas.drawText(sb2 + MasterCur.getString(10), 300 + 10, sub, paint);

            sub = sub + 10;
        }
        if (MasterCur.getString(11).trim().length() > 0) {
            canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode(MasterCur.getString(11).trim()), 300 + 10, sub, paint);
            sub = sub + 10;
        }

        // The shipping block starts under a rule 10 below the buyer lines, in the same right-hand
        // column.
        if (permissions.CA == 1) {
            canvas.drawLine(300, sub, MARGIN_RIGHT, sub, paint);
            PrintConsigneeDetails(sub + 10, 300);
        }

        // The 50 points are added however much the shipping block uses, matching the 50 the
        // constructor added to the estimated item start.
        baseLine = baseLine + LINE_MARGIN_WIDTH_CONSIGNEE;
        // Divider between the company and buyer columns, from the border top at 44 down to the end
        // of the header.
        canvas.drawLine(300, 44, 300, baseLine, paint);


        // The e-invoice block sits between the header and the table and pushes baseLine down by
        // 122.
        if (permissions.IEI == 1 && INDEIDetails.equals("Yes")) {//IRN CERTIFICATE PUBLISHED

            if (!INDEIIRNNumber.isEmpty()) {

                setIndianEInvoiceDetails();
            }

        }


        // Rule above the table headings; the headings sit 10 below it.
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        //next line
        canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, paint);
        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // HSN and tax headings are centred between column edges using integer halving; for edges
        // 260 and 300 the HSN heading centres at 280.
        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
            //no tax print
        } else {

            if (MARGIN_TAX > 0) {
                canvas.drawText(" HSN", MARGIN_HSN + (MARGIN_TAX - MARGIN_HSN) / 2, baseLine + 10, paint);
                canvas.drawText("TAX%", MARGIN_TAX + (MARGIN_QTY - MARGIN_TAX) / 2, baseLine + 10, paint);

            } else {
                canvas.drawText(" HSN", MARGIN_HSN + (MARGIN_QTY - MARGIN_HSN) / 2, baseLine + 10, paint);
            }
        }


        // With free quantity the heading uses two rows: QUANTITY on top, SHIPPED and BILLED at
        // +20, matching the split rule drawDataColumn draws 12 below the heading top.
        if (Utils.getApplicationFeatures().freeQty == 1) {
            //next line
            canvas.drawText("QUANTITY", MARGIN_QTY + (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - MARGIN_QTY : MARGIN_RATE - MARGIN_QTY) / 2, baseLine + 10, paint);
            canvas.drawText("SHIPPED", MARGIN_QTY + (MARGIN_BILLQTY - MARGIN_QTY) / 2, baseLine + 20, paint);
            canvas.drawText("BILLED", MARGIN_BILLQTY + (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - MARGIN_BILLQTY : MARGIN_RATE - MARGIN_BILLQTY) / 2, baseLine + 20, paint);
        } else {
            //next line
            canvas.drawText("QUANTITY", MARGIN_QTY + (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - MARGIN_QTY : MARGIN_RATE - MARGIN_QTY) / 2, baseLine + 10, paint);
        }


        // The MRP heading appears only when MRP printing is on and the MRP edge is positive. The
        // same test controls every MRP cell and rule; without it, the quantity columns run to the
        // rate edge.
        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
            canvas.drawText("MRP", MARGIN_MRP + (MARGIN_RATE - MARGIN_MRP) / 2, baseLine + 10, paint);
        }


        // A positive unit edge gives rate and unit separate columns; otherwise the rate column
        // runs to the discount edge and the unit prints under the rate.
        if (MARGIN_UNIT > 0) {
            canvas.drawText("RATE", MARGIN_RATE + (MARGIN_UNIT - MARGIN_RATE) / 2, baseLine + 10, paint);
            canvas.drawText("UNIT", MARGIN_UNIT + (MARGIN_DESC - MARGIN_UNIT) / 2, baseLine + 10, paint);
        } else {
            canvas.drawText("RATE", MARGIN_RATE + (MARGIN_DESC - MARGIN_RATE) / 2, baseLine + 10, paint);
        }
        canvas.drawText("DISC", MARGIN_DESC + (MARGIN_AMOUNT - MARGIN_DESC) / 2, baseLine + 10, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        //next line
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 2, baseLine + 10, paint);

        // Column rules on this page start at this rule.
        HEADING_TOP = baseLine;

        // 22 points of heading height leave room for the second heading row.
        baseLine = baseLine + 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);


        paint.setTextAlign(Paint.Align.LEFT);//data alignment
        // The first item baseline is 10 below the lower heading rule.
        baseLine = baseLine + 10;//initial 10 pixel row

    }


    /**
     * Draws the bank and payment details, balances, QR code, declaration and signature box in the
     * band from 705 to the border bottom, then redraws the outer border. It sets totalsPrinted, so
     * it runs once, after createHSNArea, on the page that holds the totals. Both declaration
     * branches leave baseLine at 775, so the signature box always starts at 755.
     */
    private void createpageFooter() {
        totalsPrinted = true;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT;
        baseLine = MARGIN_TOP_FOOTER_START - 10;

        //print footers
        if (CompanyCur.getString(24).trim().equals("Yes")) {
            // Bank block when company column 24 is Yes: a label on the left and four fields at
            // 10-point steps from 705 to 735, with the GPAY line in a larger size at 755.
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
            // Without bank details, a non-empty GPAY value still prints, one line down at 715.
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 10, paint);
            paint.setTextSize(NORMAL_SIZE);
            paint.setFakeBoldText(false);
        }

        // Balances before and through this bill, from the party id in master column 3 and the bill
        // _id. A negative value prints as its absolute value with the credit label, a positive one
        // with the debit label, and zero bare; -250.5 with two decimals shows 250.50 and the
        // credit text.
        if (dbUtils.isA4ShortOutstanding()) {
            canvas.drawText("Prev.Balance : ", leftMargin + 430, baseLine + 10, paint);
            canvas.drawText("Balance      : ", leftMargin + 430, baseLine + 20, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setFakeBoldText(true);
            double preBlnce = dbUtils.getOutstandingBeforeBill(MasterCur.getInt(3), "SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
            double currentBlnce = dbUtils.getOutstandingThroughBill(MasterCur.getInt(3), "SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
            if (preBlnce < 0) {
                canvas.drawText(String.format("%." + currencyNOD + "f", (preBlnce * -1d))
                        + " " + context.getResources().getString(R.string.credit), MARGIN_RIGHT - 2, baseLine + 10, paint);
            } else if (preBlnce > 0) {
                canvas.drawText(String.format("%." + currencyNOD + "f", preBlnce) + " " + context.getResources().getString(R.string.debit), MARGIN_RIGHT - 2, baseLine + 10, paint);

            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f", preBlnce), MARGIN_RIGHT - 2, baseLine + 10, paint);

            }
            if (currentBlnce < 0) {
                canvas.drawText(String.format("%." + currencyNOD + "f", (currentBlnce * -1d))
                        + " " + context.getResources().getString(R.string.credit), MARGIN_RIGHT - 2, baseLine + 20, paint);
            } else if (currentBlnce > 0) {
                canvas.drawText(String.format("%." + currencyNOD + "f", currentBlnce) + " " + context.getResources().getString(R.string.debit), MARGIN_RIGHT - 2, baseLine + 20, paint);
            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f", currentBlnce), MARGIN_RIGHT - 2, baseLine + 20, paint);
            }
            paint.setFakeBoldText(false);
            paint.setTextAlign(Paint.Align.LEFT);
        }

        // Skips to 765, below the bank block, where the declaration begins.
        baseLine = baseLine + 60;

        // At most one QR is drawn, at (250, 700). The encrypted invoice QR wins when the company
        // has a GSTIN and the payload is non-empty; otherwise the payment QR prints when
        // isUpiQrInPrint and isUpidCompany both hold. It is built from a resource pattern with an
        // empty amount.
        if (dbUtils.hasGstin() && SAQRString.length() > 0) {
            Bitmap bm_qr = Utils.getQrCodePaymentPDF(SAQRString);
            if (bm_qr != null) {
                canvas.drawBitmap(bm_qr, 250, 700, paint);
                canvas.drawText("", 266, rectto - 2, paint);
            }
        } else if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            //print upi qr
            String upiQr = context.getString(R.string.myaccountdatanew, dbUtils.getCompanyPaymentInfo(),
                    dbUtils.getCompanyPhone(), qrNarration, "", dbUtils.getCompanyCurrencyCode().toUpperCase());
            Bitmap qrCodePaymentPDF = Utils.getQrCodePaymentPDF(upiQr);
            if (qrCodePaymentPDF != null) {
                canvas.drawBitmap(qrCodePaymentPDF, 250, 700, paint);
                canvas.drawText("Scan Qr for Payment", 266, rectto - 2, paint);
            }
        }
        // Declaration for the sales voucher type in master column 14. It is split into
        // 50-character pieces and only the first three are drawn, at 775, 785 and 795.
        String vdeclaration = dbUtils.getVoucherDeclaration("SALES", MasterCur.getString(14));

        if (vdeclaration.length() > 0) {

            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine = baseLine + 10;
            // setFlags(0) clears every paint flag, fake bold included, before the declaration
            // lines.
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);
            List<String> list = Utils.splitEqually(vdeclaration.trim(), 50);
            for (int i = 0; i < list.size(); i++) {
                if (i < 3) {
                    canvas.drawText(list.get(i), leftMargin + 10, baseLine + (i * 10), paint);
                }

            }
        } else {
            baseLine = baseLine + 10;
        }
        paint.setStyle(Style.STROKE);

        // Rechecks whether a QR was drawn using the same two conditions, so the signature box
        // starts further right, at x 350, when there is one, and at 290 otherwise.
        boolean isUPIQr = false;
        if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            isUPIQr = true;
        } else if (dbUtils.hasGstin() && SAQRString.length() > 0) {
            isUPIQr = true;
        }
        if (isUPIQr) {
            canvas.drawRect(350, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        } else {
            canvas.drawRect(290, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        }

        /*Seal*/
        if (sealImg != null) {
            // Seal drawn with its top at 725, 50 above the declaration line and inside the
            // signature area; its size comes from the image file.
            canvas.drawBitmap(sealImg, 400, baseLine - 50, paint);
        }
        paint.setStyle(Style.FILL);


        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        //next line
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, paint);
        //next line
        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", 550, rectto - 3, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // Printed 10 points below the border, outside the box.
        canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine + 20;

        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Style.STROKE);
        // The border is drawn again last, on the same rectangle as the header, which leaves the
        // paint in stroke style with fake bold on.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);


    }

    /**
     * Draws the vertical rules of the item table between two y values and the horizontal rule that
     * closes it at the bottom. Callers pass HEADING_TOP and either the footer start, the total
     * line or just below the row that did not fit. Each rule uses the same condition as its
     * heading, so a column and its heading appear together.
     */
    private void drawDataColumn(int topmargin, int bottommargin) {

        /***********DATA VERTICAL LINE		*************************/
        canvas.drawLine(MARGIN_ITEM_NAME, topmargin, MARGIN_ITEM_NAME, bottommargin, paint);
        // HSN and tax-rate rules appear only in taxed, registered layouts, and the tax rule only
        // when its edge is positive.
        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
        } else {
            canvas.drawLine(MARGIN_HSN, topmargin, MARGIN_HSN, bottommargin, paint);

            if (MARGIN_TAX > 0) {
                canvas.drawLine(MARGIN_TAX, topmargin, MARGIN_TAX, bottommargin, paint);
            }
        }

        // With free quantity, the billed rule starts 12 below the heading top and a short
        // horizontal rule spans shipped and billed, separating QUANTITY from its sub-headings.
        if (Utils.getApplicationFeatures().freeQty == 1) {
            canvas.drawLine(MARGIN_BILLQTY, topmargin + 12, MARGIN_BILLQTY, bottommargin, paint);
            canvas.drawLine(MARGIN_QTY, topmargin + 12, dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE, topmargin + 12, paint);
        }
        canvas.drawLine(MARGIN_QTY, topmargin, MARGIN_QTY, bottommargin, paint);

        if (MARGIN_UNIT > 0) {
            canvas.drawLine(MARGIN_UNIT, topmargin, MARGIN_UNIT, bottommargin, paint);
        }
        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
            canvas.drawLine(MARGIN_MRP, topmargin, MARGIN_MRP, bottommargin, paint);

        }
        canvas.drawLine(MARGIN_RATE, topmargin, MARGIN_RATE, bottommargin, paint);


        canvas.drawLine(MARGIN_DESC, topmargin, MARGIN_DESC, bottommargin, paint);
        canvas.drawLine(MARGIN_AMOUNT, topmargin, MARGIN_AMOUNT, bottommargin, paint);
        canvas.drawLine(MARGIN_LEFT, bottommargin, MARGIN_RIGHT, bottommargin, paint);
    }


    //part-1 draw header
    @TargetApi(19)
    private void drawPage(PdfDocument.Page page, int pagenumber) {
        // Draws the page with zero-based index pagenumber. Page 0 starts the item list at row 0;
        // later pages resume after lastPrintItemPosition. The page that draws the last item tries
        // to place the totals; if they do not fit, the next page prints only the totals. canvas is
        // replaced for each page, so every helper draws on the current page.
        canvas = page.getCanvas();
        PageNo = pagenumber + 1;

        createPageHeaders();
        leftMargin = MARGIN_LEFT;

        if (pagenumber == 0) {//1st page
            //start1
            int i = 0;
            // With an empty detail cursor this loop does not run, lastPrintItemPosition stays 0,
            // and the last-item test below does not hold on this page.
            for (i = 0; i < DetailCur.getCount(); i++) {
                int totalTabLine = 0;
                DetailCur.moveToPosition(i);

                // Measured at the normal size the header leaves on the paint.
                String itemName = DetailCur.getString(1);
                paint.getTextBounds(itemName, 0, itemName.length(), bounds);
                if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME) {
                    totalTabLine = 2;
                } else {
                    totalTabLine = 1;
                }

                // A row needs 10 points, or 25 when the name wraps; if that would pass 715, the
                // columns close just below this point and the loop stops, leaving
                // lastPrintItemPosition at the previous row. Example: baseLine 710 with a one-line
                // name needs 720, so the row moves to the next page.
                if (baseLine + (totalTabLine == 1 ? 10 : 25) > MARGIN_TOP_FOOTER_START) {
                    drawDataColumn(HEADING_TOP, baseLine + (totalTabLine == 1 ? 10 : 25));
                    break;//more data printing available...invoice continue in next page
                }
                // Recorded only after the fit test passes.
                lastPrintItemPosition = i;
                paint.setTextAlign(Paint.Align.LEFT);

                canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, baseLine, paint);

                paint.setTextAlign(Paint.Align.LEFT);

                // extraY is the height below the first line that this row uses, from wrapping or
                // second-line values; the row advances by 15 plus extraY.
                int extraY = 0;
                if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME) {

                    int startDrawX = 10;
                    int extraY2 = 0;
                    int wordSpace = bounds.width() / itemName.length();

                    // wrap the item name word by word inside the item column
                    String[] strarr = itemName.split(" ");
                    for (int k = 0; k < strarr.length; k++) {
                        paint.getTextBounds(strarr[k].trim(), 0, strarr[k].trim().length(), bounds);
                        if (MARGIN_ITEM_NAME + startDrawX + bounds.width() <= MARGIN_HSN) {
                            canvas.drawText(strarr[k].trim(), MARGIN_ITEM_NAME + startDrawX, (baseLine + extraY2), paint);
                            startDrawX = startDrawX + bounds.width() + wordSpace;
                        } else {
                            extraY2 = extraY2 + 10;
                            canvas.drawText(strarr[k].trim(), MARGIN_ITEM_NAME + 10, (baseLine + extraY2), paint);
                            startDrawX = 10 + bounds.width() + wordSpace;
                        }
                    }
                    extraY = extraY2;

                } else {
                    canvas.drawText(itemName, MARGIN_ITEM_NAME + 10, baseLine + extraY, paint);
                }
                paint.setTextAlign(Paint.Align.LEFT);

                // HSN code left-aligned in its column; with a tax column, the rate from detail
                // column 8 is centred between the tax and quantity edges.
                if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {

                } else {

                    if (MARGIN_TAX > 0) {

                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + (MARGIN_QTY - MARGIN_TAX) / 2, baseLine, paint);

                        paint.setTextAlign(Paint.Align.LEFT);

                    } else {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                    }
                }

                paint.setTextAlign(Paint.Align.RIGHT);

                // With free quantity, the shipped column, right-aligned at the billed edge, shows
                // detail columns 19 plus 20 and the billed column shows column 19 alone, with
                // decimals from column 26. Example: 10 and 2 at 0 decimals print 12 and 10.
                // Without a unit column, the unit name from column 24 follows each number.
                if (Utils.getApplicationFeatures().freeQty == 1) {

                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);

                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine, paint);

                    } else {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);

                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine, paint);

                        // Forces a second line so the alternate-unit quantities, from columns 21,
                        // 22 and 25 with decimals in 27, sit under the main ones. They are drawn
                        // unless column 25 is empty or reads Not Applicable, and the 10 points are
                        // reserved either way.
                        if (extraY <= 0) {
                            extraY = 10;
                        }
                        if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + extraY, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine + extraY, paint);

                        }
                    }
                } else {
                    // Without free quantity only column 19 prints, right-aligned at the MRP edge,
                    // or at the rate edge when there is no MRP column.
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine, paint);

                        if (extraY <= 0) {
                            extraY = 10;
                        }
                        if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine + extraY, paint);

                        }
                    }
                }

                paint.setTextAlign(Paint.Align.RIGHT);

                // The MRP cell is blank for zero or negative values.
                if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                    canvas.drawText(DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);//MRP
                }
                // With a unit column, rate and unit sit side by side. Without it, the unit prints
                // as Per plus column 23 under the rate, which again forces extraY to at least 10.
                if (MARGIN_UNIT > 0) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);//Rate
                    canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);//unit
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);//Rate
                    if (extraY <= 0) {
                        extraY = 10;
                    }
                    canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, (baseLine + extraY), paint);//unit
                }
                // Discount uses the application's shared decimal format, not currencyNOD.
                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);//discount
                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);//amount
                baseLine = baseLine + 10;
                baseLine = baseLine + extraY;
                baseLine = baseLine + 5;
            }
            //end1
            if (lastPrintItemPosition + 1 == DetailCur.getCount()) {///print last item

                // This is the space still needed below the items: one 10-point row per ledger, 20
                // for the subtotal and the HSN area. The totals only go on this page if the ledger
                // rows end above the rule over the grand total. Otherwise the page is closed and the totals move to
                // the next page.
                int ttlbaseRowsize = baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE;


                // HSNSUMMARYSIZE is on both sides, so the test is baseLine plus 10 per ledger plus
                // 20 < MARGIN_TOP_LAST_ITEMFIELD. Example with 3 HSN rows and 2 ledgers: baseLine
                // 500 gives 540 < 573, so the totals print here.
                if (ttlbaseRowsize < MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE) {

                    // The subtotal goes 10 below the last row, labels right-aligned at the HSN
                    // edge and amounts at the right border; each ledger name and amount from
                    // column 2 follows 10 lower.
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    {
                        baseLine = baseLine + 10;
                        paint.setFakeBoldText(true);
                        canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);//subtotoal
                        baseLine = baseLine + 10;//subtotoal
                    }

                    for (int j = 0; j < LedgerCur.getCount(); j++) {
                        LedgerCur.moveToPosition(j);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);//ledger name
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);//ledger amount
                        baseLine = baseLine + 10;
                    }

                    //last item print

                    paint.setTextSize(TOTAL_SIZE);
                    //next line
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);

                    // Short rule over the amount column only, 1 below MARGIN_TOP_LAST_ITEMFIELD,
                    // marking the grand total at the fixed MARGIN_TOP_LAST_TOTAL_FIELD rather than
                    // after the ledgers.
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                    paint.setFakeBoldText(false);


                    // Closes the item columns one point below the total. The HSN area starts one
                    // point lower and reserves HSNSUMMARYSIZE, so a taxed table ends at 695 for
                    // any number of rows, above the footer at 705.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();

                } else {
                    //below line

                    baseLine = MARGIN_TOP_FOOTER_START;
                    // The totals do not fit, so the columns run down to the footer start and the
                    // next page, taking the branch below, prints only the totals.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);

                }

            }
        } else {
            //more than 1 page
            int i = 0;

            // On a later page either items remain, so drawing resumes at the row after
            // lastPrintItemPosition, or every item was drawn earlier and only the totals are
            // pending.
            if (lastPrintItemPosition + 1 != DetailCur.getCount()) {//start1

                // This row layout repeats the first-page loop line for line, so a change to one
                // loop has to be matched in the other.
                for (i = lastPrintItemPosition + 1; i < DetailCur.getCount(); i++) {
                    int totalTabLine = 0;
                    DetailCur.moveToPosition(i);

                    String itemName = DetailCur.getString(1);
                    paint.getTextBounds(itemName, 0, itemName.length(), bounds);
                    if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME) {
                        totalTabLine = 2;
                    } else {
                        totalTabLine = 1;
                    }

                    // Same 10- or 25-point fit test against the footer start as on the first page.
                    if (baseLine + (totalTabLine == 1 ? 10 : 25) > MARGIN_TOP_FOOTER_START) {
                        drawDataColumn(HEADING_TOP, baseLine + (totalTabLine == 1 ? 10 : 25));
                        break;//more data printing available...invoice continue in next page
                    }
                    lastPrintItemPosition = i;
                    paint.setTextAlign(Paint.Align.LEFT);

                    canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, baseLine, paint);

                    paint.setTextAlign(Paint.Align.LEFT);

                    int extraY = 0;
                    if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME) {

                        int startDrawX = 10;
                        int extraY2 = 0;
                        int wordSpace = bounds.width() / itemName.length();

                        // wrap the item name word by word inside the item column
                        String[] strarr = itemName.split(" ");
                        for (int k = 0; k < strarr.length; k++) {
                            paint.getTextBounds(strarr[k].trim(), 0, strarr[k].trim().length(), bounds);
                            if (MARGIN_ITEM_NAME + startDrawX + bounds.width() <= MARGIN_HSN) {
                                canvas.drawText(strarr[k].trim(), MARGIN_ITEM_NAME + startDrawX, (baseLine + extraY2), paint);
                                startDrawX = startDrawX + bounds.width() + wordSpace;
                            } else {
                                extraY2 = extraY2 + 10;
                                canvas.drawText(strarr[k].trim(), MARGIN_ITEM_NAME + 10, (baseLine + extraY2), paint);
                                startDrawX = 10 + bounds.width() + wordSpace;
                            }
                        }
                        extraY = extraY2;

                    } else {
                        canvas.drawText(itemName, MARGIN_ITEM_NAME + 10, baseLine + extraY, paint);
                    }
                    paint.setTextAlign(Paint.Align.LEFT);

                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {

                    } else {

                        if (MARGIN_TAX > 0) {

                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                            paint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + (MARGIN_QTY - MARGIN_TAX) / 2, baseLine, paint);

                            paint.setTextAlign(Paint.Align.LEFT);

                        } else {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        }
                    }

                    paint.setTextAlign(Paint.Align.RIGHT);

                    if (Utils.getApplicationFeatures().freeQty == 1) {

                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);

                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine, paint);

                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);

                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine, paint);

                            if (extraY <= 0) {
                                extraY = 10;
                            }
                            if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + extraY, paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine + extraY, paint);

                            }
                        }
                    } else {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine, paint);

                            if (extraY <= 0) {
                                extraY = 10;
                            }
                            if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2, baseLine + extraY, paint);

                            }
                        }
                    }

                    paint.setTextAlign(Paint.Align.RIGHT);

                    if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                        canvas.drawText(DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);//MRP
                    }
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);//Rate
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);//unit
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);//Rate
                        if (extraY <= 0) {
                            extraY = 10;
                        }
                        canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, (baseLine + extraY), paint);//unit
                    }
                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);//discount
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);//amount
                    baseLine = baseLine + 10;
                    baseLine = baseLine + extraY;
                    baseLine = baseLine + 5;

                }
                //ennd 1

                if (lastPrintItemPosition + 1 == DetailCur.getCount()) {///print last item
                    // Same fit test as on the first page; if it fails again, the next page takes
                    // the totals.
                    int ttlbaseRowsize = baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE;


                    if (ttlbaseRowsize < MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE) {

                        DataSubTotalCur.moveToPosition(0);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        {
                            baseLine = baseLine + 10;

                            paint.setFakeBoldText(true);
                            canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);//subtotoal
                            baseLine = baseLine + 10;//subtotoal
                        }
                        for (int j = 0; j < LedgerCur.getCount(); j++) {
                            LedgerCur.moveToPosition(j);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);//ledger name
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);//ledger amount
                            baseLine = baseLine + 10;
                        }

                        //last item print

                        paint.setTextSize(TOTAL_SIZE);
                        //next line
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                        paint.setTextSize(NORMAL_SIZE);

                        canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                        paint.setFakeBoldText(false);

                        drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

                        createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                        createpageFooter();

                    } else {
                        //below line
                        baseLine = MARGIN_TOP_FOOTER_START;
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);

                    }
                }


            } else {//lastdata have
                //next line
                int ttlbaseRowsize = baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE;

                // totalsPrinted stops pages after the totals from printing them again; those
                // pages, and any page where the totals still do not fit, get only the header and
                // empty column rules down to the footer start.
                if (!totalsPrinted && ttlbaseRowsize < MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE) {

                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);

                    paint.setFakeBoldText(true);
                    baseLine = baseLine + 10;
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);//subtotoal
                    baseLine = baseLine + 10;//subtotoal
                    for (int j = 0; j < LedgerCur.getCount(); j++) {
                        LedgerCur.moveToPosition(j);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);//ledger name
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);//ledger amount
                        baseLine = baseLine + 10;
                    }
                    //last item print
                    paint.setTextSize(TOTAL_SIZE);
                    //next line
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);

                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                    paint.setFakeBoldText(false);
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();

                } else {
                    //below line
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                }
            }


        }

        if (pagenumber % 2 == 0)
            paint.setColor(Color.BLACK);
        else
            paint.setColor(Color.BLACK);

        PdfDocument.PageInfo pageInfo = page.getInfo();
    }

    /**
     * Draws the shipping block at the given top and left x on the header's right half. With a
     * consignee row it prints the name, up to three address fields split into 45-character pieces,
     * the tax id, and columns 4 to 7 joined on one line. Otherwise it repeats the buyer's name,
     * address, tax id and state from the master row. Only the local topmargin advances; baseLine
     * is untouched.
     */
    private void PrintConsigneeDetails(int topmargin, int leftmargin) {

        canvas.drawText("Shipping Address,", leftmargin + 4, topmargin, paint);
        topmargin = topmargin + 12;
        if (ConsigneeCur != null && ConsigneeCur.getCount() > 0) {
            ConsigneeCur.moveToPosition(0);
            paint.setFakeBoldText(true);
            paint.setTextSize(10);
            canvas.drawText(ConsigneeCur.getString(0), leftmargin + 10, topmargin, paint);
            topmargin = topmargin + 10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            if (!ConsigneeCur.getString(1).isEmpty()) {
                String strArray[] = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
                for (int i = 0; i < strArray.length; i++) {
                    canvas.drawText(strArray[i], leftmargin + 10, topmargin, paint);
                    topmargin = topmargin + 10;
                }
            }
            if (!ConsigneeCur.getString(2).isEmpty()) {
                String strArray[] = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);
                for (int i = 0; i < strArray.length; i++) {
                    canvas.drawText(strArray[i], leftmargin + 10, topmargin, paint);
                    topmargin = topmargin + 10;
                }
            }
            if (!ConsigneeCur.getString(3).isEmpty()) {
                String strArray[] = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);
                for (int i = 0; i < strArray.length; i++) {
                    canvas.drawText(strArray[i], leftmargin + 10, topmargin, paint);
                    topmargin = topmargin + 10;
                }
            }


            // The tax id label follows gstTax as in the header: GSTIN when 1, TRN otherwise.
            if (!ConsigneeCur.getString(10).trim().isEmpty()) {
                String sb = "";
                if (Utils.getApplicationFeatures().gstTax == 1) {
                    sb = "GSTIN :";
                } else {
                    sb = "TRN :";
                }

                canvas.drawText(sb + ConsigneeCur.getString(10), leftmargin + 10, topmargin, paint);
                topmargin = topmargin + 10;
            }


            //address line 4-7 print in one row

            String strAddress = "";
            // Joins columns 4 to 6 with commas, skipping empty ones, then adds column 7 after a
            // dash, or after PIN : when nothing comes before it. Example: A, empty, C and 123 give
            // A,C-123.
            if (!ConsigneeCur.getString(4).isEmpty()) {
                strAddress = strAddress + ConsigneeCur.getString(4).trim();
            }
            if (!ConsigneeCur.getString(5).isEmpty()) {
                strAddress = strAddress + (strAddress.trim().isEmpty() ? ConsigneeCur.getString(5).trim() : "," + ConsigneeCur.getString(5).trim());
            }
            if (!ConsigneeCur.getString(6).isEmpty()) {
                strAddress = strAddress + (strAddress.trim().isEmpty() ? ConsigneeCur.getString(6).trim() : "," + ConsigneeCur.getString(6).trim());
            }
            if (!ConsigneeCur.getString(7).isEmpty()) {
                strAddress = strAddress + (strAddress.trim().isEmpty() ? "PIN :" : "-") + ConsigneeCur.getString(7).trim();
            }

            if (!strAddress.isEmpty()) {
                canvas.drawText(strAddress, leftmargin + 10, topmargin, paint);
            }


            // The consignee cursor stays open for the headers of later pages. createPdf closes it
            // once the document is written.

        } else {
            paint.setFakeBoldText(true);
            paint.setTextSize(10);
            canvas.drawText(MasterCur.getString(4), leftmargin + 10, topmargin, paint);
            topmargin = topmargin + 10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // Same 48- and 45-character split as the buyer address in the header.
            if (MasterCur.getString(5).length() > 48) {
                String strArray[] = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
                for (int i = 0; i < strArray.length; i++) {
                    canvas.drawText(strArray[i], leftmargin + 10, topmargin, paint);
                    topmargin = topmargin + 10;
                }
            } else {
                canvas.drawText(MasterCur.getString(5), leftmargin + 10, topmargin, paint);
                topmargin = topmargin + 10;
            }
            if (MasterCur.getString(10).trim().length() > 0) {
                String sb = "";
                if (Utils.getApplicationFeatures().gstTax == 1) {
                    sb = "GSTIN :";
                } else {
                    sb = "TRN :";
                }
                canvas.drawText(sb + MasterCur.getString(10), leftmargin + 10, topmargin, paint);
                topmargin = topmargin + 10;
            }

            if (MasterCur.getString(11).trim().length() > 0) {
                canvas.drawText("State : " + MasterCur.getString(11), leftmargin + 10, topmargin, paint);
            }

        }


    }

    /**
     * Draws the amount in words and, for taxed registered layouts, the HSN tax table below the
     * item columns, reading rowsize rows from HSNSummaryCur. The taxed path moves baseLine by 10,
     * 20, 22, 12 per row, 12 and 10, a total of 74 plus 12 per row. That is exactly
     * HSNSUMMARYSIZE, so the table fills the space the constructor reserved.
     */
    private void createHSNArea(int rowsize, int topmargin, double tot) {
        baseLine = topmargin + 10;
        leftMargin = MARGIN_LEFT;
        System.out.println("#### : HSN : STRAT :" + baseLine);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        // Currency name followed by the grand total in words.
        canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(tot), leftMargin + 10, baseLine + 10, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setFakeBoldText(false);
        baseLine = (baseLine + 20);

        // Untaxed layouts stop after the words line, and the rest of the reserved space stays
        // blank.
        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() || dbUtils.isUnregisteredCompany()) {

        } else {
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
            canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
            canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);

            // The master cursor is moved back to its first row before the buyer state is read to
            // choose the tax layout.
            MasterCur.moveToFirst();
            // Under gstTax 1, when the buyer's state equals the company state, the tax is split
            // into central and state columns. Otherwise a single integrated column is used.
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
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

            int hsnHeadTop = baseLine;
            int taxSplitTop = hsnHeadTop + 15;
            // Short rules under the tax group titles, 12 below the heading rule, from 205 to 320
            // and from 320 to 435.
            canvas.drawLine(203 + 2, baseLine + 12, 320, baseLine + 12, paint);
            canvas.drawLine(203 + 117, baseLine + 12, 435, baseLine + 12, paint);

            paint.setFakeBoldText(false);
            baseLine = baseLine + 22;
            System.out.println("#### : HSN : HEAD END :" + baseLine);
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            // Totals add the per-row values after rounding, so the total row matches the sum of
            // the printed tax cells.
            double ttlState = 0;
            double ttlCentral = 0;
            double ttltaxble = 0;
            double ttltax = 0;
            for (int j = 0; j < rowsize; j++) {
                HSNSummaryCur.moveToPosition(j);

                paint.setTextAlign(Paint.Align.LEFT);
                // The taxable value from column 1 is summed unrounded, while its printed cell is
                // rounded.
                ttltaxble = ttltaxble + HSNSummaryCur.getDouble(1);

                // Central and state totals build up for every row but are printed only for an
                // intra-state bill.
                ttlCentral = ttlCentral + dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                ttlState = ttlState + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);

                canvas.drawText(HSNSummaryCur.getString(0), 40 + 2, baseLine + 10, paint);

                paint.setTextAlign(Paint.Align.RIGHT);

                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), 203, baseLine + 10, paint);

                // Intra-state bills show the central rate and amount from columns 2 and 4 and the
                // state ones from 3 and 5, with their sum as the row total. Otherwise, and for any
                // gstTax other than 1, the amount from column 6 and the rate from column 7 fill
                // one tax column. That rate uses Java's default double text, so 18 shows as 18.0%.
                if (permissions.gstTax == 1) {
                    if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {

                        canvas.drawText(HSNSummaryCur.getString(2) + "%", 203 + 45, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)), 318, baseLine + 10, paint);

                        canvas.drawText(HSNSummaryCur.getString(3) + "%", 203 + 45 + 115, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), 433, baseLine + 10, paint);

                        ttltax = ttltax + dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 10, paint);

                    } else {

                        ttltax = ttltax + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 203 + 115, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);

                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);

                    }

                } else {
                    ttltax = ttltax + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                    canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 203 + 115, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);


                }


                // Each row is 12 points tall, with a rule under it.
                baseLine = baseLine + 12;

                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            }
            baseLine = baseLine + 12;

            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // Totals sit 3 above the closing rule, inside the last 12-point band.
            canvas.drawText("Total", 40 + 2, baseLine - 3, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", ttltaxble), 203, baseLine - 3, paint);

            canvas.drawText(String.format("%." + currencyNOD + "f", ttltax), MARGIN_RIGHT - 2, baseLine - 3, paint);

            if (permissions.gstTax == 1) {//gst

                if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {

                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(ttlCentral, currencyNOD)), 318, baseLine - 3, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(ttlState, currencyNOD)), 433, baseLine - 3, paint);

                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(ttltax, currencyNOD)), 433, baseLine - 3, paint);

                }
            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(ttltax, currencyNOD)), 433, baseLine - 3, paint);


            }


            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // Vertical dividers run from the table heading down to the total row: after the HSN
            // code, after the taxable value and before the total tax. The central and state split
            // lines start 15 below the heading, under the group titles.
            canvas.drawLine(40 + 110, baseLine, 40 + 110, hsnHeadTop, paint);
            canvas.drawLine((203 + 2), baseLine, (203 + 2), hsnHeadTop, paint);

            canvas.drawLine(435, baseLine, 435, hsnHeadTop, paint);

            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {

                canvas.drawLine(250, baseLine, 250, taxSplitTop, paint);
                canvas.drawLine(365, baseLine, 365, taxSplitTop, paint);

                canvas.drawLine(320, baseLine, 320, hsnHeadTop, paint);

            } else {
                canvas.drawLine(320, baseLine, 320, taxSplitTop, paint);

            }


            paint.setTextAlign(Paint.Align.LEFT);
            // Tax total in words after the table; this last 10 completes the 74-point base size.
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(ttltax), leftMargin + 115, baseLine + 10, paint);
            baseLine = baseLine + 10;
        }
        paint.setFlags(0);

    }

    /**
     * creating file
     */

    @TargetApi(19)
    public void createPdf() {


        // Creates the document, clears and recreates the share folder, draws totalpages pages and
        // writes them to fileName there. PdfDocument needs each page finished before the next
        // starts and all pages finished before writeTo, which this loop keeps. Failures are caught
        // below; the document and the shipping cursor are closed in every case, and the other
        // cursors are not closed here.
        myPdfDocument = new PdfDocument();

        try {


            File folderShare = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {// 30
                folderShare = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            } else {
                folderShare = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                        + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            }
            if (!folderShare.exists()) {
                folderShare.mkdirs();
            }

            // Utils.deleteFiles runs on the whole share folder before each new file, and the
            // folder is created again if that call removed it.
            Utils.deleteFiles(folderShare);
            if (!folderShare.exists()) {
                folderShare.mkdirs();
            }
            File file = new File(folderShare, fileName);

            try (FileOutputStream fos = new FileOutputStream(file)) {
            for (int i = 0; i < totalpages; i++) {

                // i is zero-based; drawPage turns it into the one-based number printed in the
                // header.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page page = myPdfDocument.startPage(pageInfo);
                drawPage(page, i);
                myPdfDocument.finishPage(page);
            }

            // writeTo runs once, after every page is finished.
            myPdfDocument.writeTo(fos);
            fos.close();
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                file.delete();
                throw e;
            }

        } catch (Exception e) {
            // Failures are only logged and not rethrown; the caller sees only that the file is missing.
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            // Closed in finally, so the document's resources are released even after a failed page
            // or write.
            myPdfDocument.close();
            if (ConsigneeCur != null) {
                ConsigneeCur.close();
            }
        }
    }

    private Bitmap getQrCode() {
        Bitmap qrResult = null;
        String upiQr = context.getString(R.string.myaccountdatanew, dbUtils.getCompanyPaymentInfo(),
                dbUtils.getCompanyPhone(), qrNarration, String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), dbUtils.getCompanyCurrencyCode().toUpperCase());
        try {
            qrResult = new BarcodeEncoder().encodeBitmap(upiQr, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception e) {
        }
        return qrResult;
    }

    /**
     * Draws the e-invoice block between the header and the table: a rule, the QR at x 450 five
     * points below it, and the acknowledgement and IRN text on the left. baseLine jumps 122 first
     * and the text is placed upward from 10 above that point. From the top, the order is ACK NO,
     * its value, ACK DATE, its value, IRN NUMBER and the IRN.
     */
    private void setIndianEInvoiceDetails() {
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        Bitmap bm_qr = Utils.getQrCodePaymentPDF(INDEIQREncryptedData);
        if (bm_qr != null) {
            canvas.drawBitmap(bm_qr, MARGIN_INDIA_EINVOICE_QR, baseLine + 5, paint);
        }

        baseLine = baseLine + 122;
        paint.getTextBounds(INDEIIRNNumber, 0, INDEIIRNNumber.length(), bounds);
        // Width left of the QR for the IRN text: 450 - 34 = 416 points with the default margins.
        int boundWd = MARGIN_INDIA_EINVOICE_QR - (MARGIN_SL + 4);
        int lunit = baseLine - 10;
        int extHigt = 0;
        // A wider IRN is cut into 90-character pieces, one 10-point line each, downward from
        // lunit. extHigt ends at 10 times the index of the last non-empty piece, and the labels
        // above move up by that amount.
        if (bounds.width() > boundWd) {
            if (bounds.width() > boundWd) {
                List<String> list = Utils.splitEqually(INDEIIRNNumber, 90);
                for (int i = 0; i < list.size(); i++) {
                    if (!list.get(i).trim().isEmpty()) {
                        extHigt = i * 10;
                        canvas.drawText(list.get(i), MARGIN_SL + 4, lunit + extHigt, paint);
                    }
                }
            } else {
                canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, lunit, paint);
            }
        } else {
            canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, lunit, paint);
        }

        paint.setFakeBoldText(true);
        canvas.drawText("IRN NUMBER", MARGIN_SL + 4, lunit - (extHigt + 10), paint);
        canvas.drawText("ACK DATE", MARGIN_SL + 4, lunit - (extHigt + 40), paint);

        canvas.drawText("ACK NO", MARGIN_SL + 4, lunit - (extHigt + 60), paint);
        paint.setFakeBoldText(false);
        // Each value sits 10 below its label: the date 30 and the number 50 above the IRN label
        // offset.
        canvas.drawText(INDEIACKDate, MARGIN_SL + 4, lunit - (extHigt + 30), paint);
        canvas.drawText(INDEIACKNumber, MARGIN_SL + 4, lunit - (extHigt + 50), paint);
    }

    /**
     * Replaces the page size, column edges and item start with the active print-format row for the
     * selected A4 format id; with no row the defaults stay. Only the first matching row is used,
     * and each named column must exist because getColumnIndexOrThrow throws otherwise. It runs
     * before the constructor's shifts and allowances, which then apply to these values.
     */
    private void updateColumnFieldsAlignment() {

        Cursor alignCur = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'",
                new String[]{String.valueOf(dbUtils.getA4Format())});
        if (alignCur != null) {
            if (alignCur.getCount() > 0) {
                alignCur.moveToPosition(0);

                pageHeight = alignCur.getInt(alignCur.getColumnIndexOrThrow("PaperHeight"));
                pageWidth = alignCur.getInt(alignCur.getColumnIndexOrThrow("PaperWidth"));

                MARGIN_LEFT = alignCur.getInt(alignCur.getColumnIndexOrThrow("LeftMargin"));

                MARGIN_SL = alignCur.getInt(alignCur.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME = alignCur.getInt(alignCur.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN = alignCur.getInt(alignCur.getColumnIndexOrThrow("HSN"));
                MARGIN_TAX = alignCur.getInt(alignCur.getColumnIndexOrThrow("Tax"));

                MARGIN_QTY = alignCur.getInt(alignCur.getColumnIndexOrThrow("ShippedQty"));

                MARGIN_BILLQTY = alignCur.getInt(alignCur.getColumnIndexOrThrow("BilledQty"));
                MARGIN_MRP = alignCur.getInt(alignCur.getColumnIndexOrThrow("MRP"));
                MARGIN_RATE = alignCur.getInt(alignCur.getColumnIndexOrThrow("Rate"));

                MARGIN_UNIT = alignCur.getInt(alignCur.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC = alignCur.getInt(alignCur.getColumnIndexOrThrow("Disc"));

                MARGIN_AMOUNT = alignCur.getInt(alignCur.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT = alignCur.getInt(alignCur.getColumnIndexOrThrow("RightMargin"));

                MARGIN_TOP_ITEM_START = alignCur.getInt(alignCur.getColumnIndexOrThrow("ItemTopStarting"));

            }
            // The cursor is local to this method and nothing else reads it, so it is closed here.
            alignCur.close();
        }
    }
}
