/*
 * Renders a sales invoice into a multi-page PDF file on external storage, reading the company,
 * invoice header, item rows, ledger charges, tax summary and subtotal from cursors passed in. The
 * constructor does all the work: it loads column positions and page size from the active print
 * format row, shifts columns when free quantity is off, and loads an optional seal image. It then
 * estimates the item height to fix the page count and calls createPdf. createPdf opens one page at
 * a time and hands each to drawPage, which draws the headers, continues the item rows from where
 * the previous page stopped, and, once every row is out and space allows, the totals, tax summary
 * and footer. Layout state such as the current canvas, the vertical position baseLine, the shared
 * Paint, the last printed row and the totals flag lives in fields, so the page methods must run in
 * page order on one instance.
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
 * One instance draws one invoice; since drawing state is kept in fields and consumed as pages are
 * drawn, an instance is not meant to render a second document.
 */
public class CreateDVNFormat6PDF {

    /**
     * Needed for font assets, string resources and the UPI payload template.
     */
    private final Context context;
    /**
     * Every cursor is read by fixed column index and repositioned here with moveToFirst or
     * moveToPosition; this class never closes them, so the caller keeps ownership.
     */
    private final Cursor CompanyCur, MasterCur, DetailCur, LedgerCur, FootCur, HSNSummaryCur, DataSubTotalCur;

    /**
     * Feature flags read once; freeQty and gstTax decide which columns and tax sections appear.
     */
    private final ApplicationPermissions permissions;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    private final Typeface typeface;
    /**
     * Scratch rectangle reused by every getTextBounds call; each measurement overwrites the
     * previous one, so a width must be read before the next call.
     */
    private final Rect bounds;
    /**
     * Single Paint shared by every drawing method; each section sets its own alignment, size,
     * style and bold flag, and whatever it leaves behind carries into the next section, so the
     * order of calls matters.
     */
    private final Paint paint;
    /**
     * Set from the current page at the start of drawPage; the header, item, HSN and footer methods
     * all draw on it and need it set first.
     */
    private Canvas canvas;
    /**
     * baseLine is the running y position in PDF points, moved down as rows are drawn; rectfr and
     * rectto are the top and bottom of the page border, set by createPageHeaders and reused by
     * createpageFooter on the same page.
     */
    int baseLine, leftMargin, rectfr, rectto;
    /**
     * Fixed in the constructor before createPdf runs; every header prints it as the "of" count,
     * and createPdf draws exactly this many pages.
     */
    public int totalpages = 0;
    /**
     * The MARGIN_ x values are positions of the vertical column lines in points;
     * updateColumnFieldsAlignment replaces these defaults when a format row exists, and a value of
     * zero means that column is absent.
     */
    private int MARGIN_LEFT = 30;//30
    private int MARGIN_SL = 30;
    private int MARGIN_ITEM_NAME = 50;//50
    private int MARGIN_HSN = 260;
    private int MARGIN_QTY = 300;
    private int MARGIN_BILLQTY = 342;
    private int MARGIN_MRP = 384;
    /**
     * Optional inclusive-rate position; it stands in for MARGIN_MRP when the format has no MRP
     * column.
     */
    private int MARGIN_INCRATE = 0;
    private int MARGIN_RATE = 429;
    private int MARGIN_UNIT = 474;
    private int MARGIN_DESC = 500;
    private int MARGIN_AMOUNT = 522;
    private int MARGIN_RIGHT = 565;
    /**
     * Zero here means no separate tax% column; the HSN text then spans from MARGIN_HSN to
     * MARGIN_QTY.
     */
    private int MARGIN_TAX = 0;
    private int MARGIN_INCAMT = 0;
    /**
     * With the default 32, the border top lands at 44 and its bottom at 800 after the header adds
     * 12 and 756.
     */
    private final int MARGIN_TOP_START = 32;//32
    private final int MARGIN_TOP_ENDFIELD = 800;//800
    /**
     * Start of the item area; the page count divides the estimated height by the gap between this
     * and the footer start.
     */
    private int MARGIN_TOP_ITEM_START = 178;
    /**
     * Rows whose bottom would pass this y are pushed to the next page.
     */
    private final int MARGIN_TOP_FOOTER_START = 715;
    /**
     * Both this and the total field below are reduced in the constructor by the HSN area height,
     * so the total line sits above the tax summary.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683;
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;
    private final String qrNarration = "";
    /**
     * Text sizes in points; NORMAL_SIZE is also the size used to measure item names, so changing
     * it alters line wrapping and the page estimate.
     */
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    /**
     * One-based number of the page being drawn, set by drawPage and printed in the header.
     */
    int PageNo;
    private int pageWidth, pageHeight;
    /**
     * Height reserved for the amount-in-words and tax summary block; the fit check before totals
     * adds it to the required space.
     */
    private int HSNSUMMARYSIZE = 0;
    /**
     * y of the top line of the column header row; column divider lines are drawn down from here.
     */
    private int HEADING_TOP = 0;
    /**
     * Index of the last detail row drawn; the next page resumes at the row after it.
     */
    private int lastPrintItemPosition = 0;
    /**
     * Set by createpageFooter, and checked on pages drawn after every item is out, so the totals
     * block is drawn at most once there.
     */
    private boolean totalsPrinted = false;
    private String fileName;
    /**
     * Number of decimals for money, spliced into format strings: 2 gives "%.2f", so 12.5 prints as
     * 12.50.
     */
    private int currencyNOD = 2;
    /**
     * Stays null when the seal is disabled or the image cannot be decoded, and then the footer
     * skips it.
     */
    private Bitmap sealImg = null;
    /**
     * Closed in the finally block of createPdf, so after construction it refers to a closed
     * document.
     */
    public PdfDocument myPdfDocument;
    /**
     * Read from the invoice row in each header; a non-empty value, when the company has a GSTIN,
     * makes the footer draw it as a QR code.
     */
    private String SAQRString = "";


    /**
     * Building an instance writes the file: the format is loaded first, because the free-quantity
     * shift, the name measurements and the height estimate below all use the column positions.
     */
    @SuppressWarnings("unused")
    public CreateDVNFormat6PDF(Context context, Cursor CompanyCur, Cursor MasterCur, Cursor DetailCur, Cursor LedgerCur, Cursor FootCur, Cursor HSNCur, Cursor DataSubTotalCur, String fileName) {
        this.SAQRString = "";
        this.PageNo = 0;
        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailCur = DetailCur;
        this.LedgerCur = LedgerCur;
        this.FootCur = FootCur;
        this.HSNSummaryCur = HSNCur;
        this.DataSubTotalCur = DataSubTotalCur;
        this.fileName = fileName;
        this.permissions = Utils.getApplicationFeatures();
        this.db = MRApplication.db;
        this.dbUtils = MRApplication.dbUtils;
        // Also written back by the format lookup? No: only margins and page size come from there;
        // this decimal count comes from the data store.
        this.currencyNOD = dbUtils.getCurrencyDecimals();
        // Defaults are A4 in points, 595 by 842; updateColumnFieldsAlignment overwrites them from
        // the format row when one exists.
        this.pageHeight = 842;
        this.pageWidth = 595;
        // Has to run before the free-quantity shift and the measuring loop, which both read the
        // margins it sets.
        updateColumnFieldsAlignment();

        // The typeface must be on the paint before any measurement, since text widths depend on
        // the font.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        this.paint = new Paint();
        this.paint.setColor(Color.BLACK);
        // Stroke style with a thin width gives hairline borders; text sections switch to FILL when
        // needed.
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(0.5f);
        this.paint.setTypeface(this.typeface);
        this.bounds = new Rect();

        // FreeQtyApplicable
        if (permissions.freeQty == 0) {
            // With free quantity off there is no billed column, so the HSN and quantity lines move
            // right by its width, widening the item-name column. With the defaults the width is
            // 384 - 342 = 42, moving HSN to 302 and QTY to 342, so QTY lands on the old billed
            // line.
            int space = 0;
            // When no MRP column exists, the billed column is taken to end at the rate line
            // instead.
            space = MARGIN_MRP > 0 ? MARGIN_MRP - MARGIN_BILLQTY : MARGIN_RATE - MARGIN_BILLQTY;
            MARGIN_HSN = MARGIN_HSN + space;
            MARGIN_QTY = MARGIN_QTY + space;
            // A zero tax position means no tax column, so it is left at zero rather than turned
            // into a bogus line position.
            if (MARGIN_TAX != 0) {
                MARGIN_TAX = MARGIN_TAX + space;
            }
        }
        // The seal is looked up only when printing it is enabled and a URL is configured; the
        // image is expected as a company-id named jpg in a per-company Seal folder.
        if (dbUtils.isSealInPrint() && dbUtils.getSealUrl().length() > 0) {
            File sealFolder;
            // From Android 11 the public documents directory API is used; older versions build the
            // same relative path from the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                sealFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/" + "MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/" + "Seal/");
            } else {
                sealFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/" + "MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/" + "Seal/");
            }
            // Creating the folder does not supply the image, so on a new folder the decode below
            // returns null and no seal is drawn.
            if (!sealFolder.exists()) {
                sealFolder.mkdirs();
            }

            File sealImgFile = new File(sealFolder, dbUtils.getCompanyId() + ".jpg");
            sealImg = BitmapFactory.decodeFile(sealImgFile.getAbsolutePath());
        }


        // Counts rows whose names fit on one line and rows that need wrapping, as input to the
        // page estimate.
        int totalRowOneLine = 0;
        int totalRowMore = 0;
        if (DetailCur.getCount() > 0) {
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String name = DetailCur.getString(1);
                // Measured at the item text size, with 20 points of padding, against the item
                // column width. With defaults a name 200 wide needs 220, more than 260 - 50 = 210,
                // so it counts as a wrapped row.
                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(name, 0, name.length(), bounds);
                int valueWidth = bounds.width();
                int required = 20 + valueWidth;
                int maximum = MARGIN_HSN - MARGIN_ITEM_NAME;
                if (required > maximum) {
                    totalRowMore++;
                } else totalRowOneLine++;
            }
        }

        // Both kinds of row add 10 here, so every row is estimated at 25 points in total and the
        // split does not change the sum: 10 rows give 10 * 15 + 100 + 20 = 270.
        int singleLineHeight = totalRowOneLine * 10;
        int moreLineHeight = totalRowMore * 10;

        int fieldHeight = ((DetailCur.getCount() * 15) + singleLineHeight + moreLineHeight + 20);
        // Each ledger charge line is 10 points; the fixed 87 covers the subtotal and total rows.
        int account1height = LedgerCur.getCount() * 10;
        int account2height = 87;
        int itemPageHeight = fieldHeight + account1height + account2height;


        // With tax shown, the summary needs 44 points of heading and words, 12 per tax row and 30
        // more; both total positions move up by that amount. For 3 tax rows that is 110, taking
        // the total line from 693 to 583 and the last item line from 683 to 573.
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            int HSNHeight = 44 + (HSNCur.getCount() * 12) + 30;
            HSNSUMMARYSIZE = HSNHeight;
            itemPageHeight = itemPageHeight + HSNHeight;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 44 - (HSNCur.getCount() * 12) - 30;
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 44 - (HSNCur.getCount() * 12) - 30;

        } else {
            // Without tax only the 74-point amount-in-words block is reserved, so the totals move
            // up by 74.
            int HSNHeight = 44 + 30;
            HSNSUMMARYSIZE = HSNHeight;
            itemPageHeight = itemPageHeight + HSNHeight;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 44 - 30;
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 44 - 30;

        }

        // Pages are fixed here, before any drawing, from the height estimate above, and createPdf
        // draws exactly this many. The cast to double avoids integer division, so a partial page
        // rounds up. With defaults, 509 / (715 - 178) is 0.95, which gives one page.
        int ItemwisePage = (int) Math.ceil(((double) itemPageHeight / (MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START)));

        // Must be set before createPdf, because each page header prints it as the page total.
        this.totalpages = ItemwisePage;
        createPdf();
    }

    /**
     * Draws the invoice total in words under the totals, then, when tax applies, a summary table
     * on the right half from x 280 to the right margin, one row per tax cursor row, and the tax
     * total in words. With two tax rows starting at 585 the y steps are 595, 615, 637, 661, 685
     * and a total row ending at 697.
     */
    private void createHSNArea(int HSNsummaryCount, int lastItemfield, double invoiceTotal) {
        baseLine = (lastItemfield + 10);
        leftMargin = this.MARGIN_LEFT;
        // Debug trace of the y where the block starts, written to standard output.
        System.out.println("#### : HSN : STRAT :" + baseLine);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);

        paint.setFakeBoldText(true);
        // The total is drawn in bold, prefixed with the main currency name.
        canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(invoiceTotal), leftMargin + 10, baseLine + 10, paint);

        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        baseLine = baseLine + 20;
        // Matches the condition the constructor used to reserve the larger summary height, so the
        // table fits the space set aside for it.
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawLine(280, baseLine, MARGIN_RIGHT, baseLine, paint);
            double subAssBleValue = 0;
            double subTaxableValue = 0;
            paint.setFakeBoldText(true);
            canvas.drawText("Vat%", 283, (baseLine + 15), paint);


            canvas.drawText("Assesable Value", 330, (baseLine + 15), paint);
            canvas.drawText("Tax Amount", leftMargin + 440, (baseLine + 15), paint);


            // Remembers the table top so the vertical dividers can be drawn after the row count is
            // known.
            int hsnHead = baseLine;
            paint.setFakeBoldText(false);
            baseLine = baseLine + 22;
            System.out.println("#### : HSN : HEAD END :" + baseLine);
            canvas.drawLine(280, baseLine, MARGIN_RIGHT, baseLine, paint);
            for (int i = 0; i < HSNsummaryCount; i++) {
                HSNSummaryCur.moveToPosition(i);
                paint.setTextAlign(Paint.Align.LEFT);
                double hsn = HSNSummaryCur.getDouble(1);

                // These two rounded values are computed but the drawing below reads the cursor
                // columns again.
                double taxableAmount = dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                double TaxAmt = dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                paint.setTextAlign(Paint.Align.RIGHT);
                // Each value is rounded before it is summed, so the total row equals the sum of
                // the figures printed above it.
                subAssBleValue = subAssBleValue + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                subTaxableValue = subTaxableValue + dbUtils.roundValue(hsn, currencyNOD);
                // The rate is printed with the default double text, so 5 shows as 5.0%.
                canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, paint);

                // Column 1 goes under the middle heading, right-aligned at 433 against the divider
                // at 435; column 6 goes under the right heading.
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(hsn, currencyNOD)), 433, baseLine + 12, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);
                baseLine = baseLine + 12;
                canvas.drawLine(280, baseLine, MARGIN_RIGHT, baseLine, paint);
            }
            // Adds the total row; its text sits 3 points above the row's bottom line.
            baseLine = baseLine + 12;
            canvas.drawLine(280, baseLine, MARGIN_RIGHT, baseLine, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            // Clearing all flags also drops fake bold, which is then turned back on for the total
            // row.
            paint.setFlags(0);
            paint.setFakeBoldText(true);
            paint.setTextSize(NORMAL_SIZE);
            canvas.drawText("Total", 283, baseLine - 3, paint);
            paint.setTextAlign(Paint.Align.RIGHT);

            canvas.drawText(String.format("%." + currencyNOD + "f", subAssBleValue), MARGIN_RIGHT - 2, baseLine - 3, paint);
            canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(subTaxableValue, currencyNOD)), 433, baseLine - 3, paint);
            paint.setFlags(0);
            paint.setFakeBoldText(false);

            paint.setTextSize(NORMAL_SIZE);
            // Dividers run from the bottom of the total row back up to the stored heading top; the
            // right edge is the page border.
            canvas.drawLine(280, baseLine, 280, hsnHead, paint);
            canvas.drawLine(435, baseLine, 435, hsnHead, paint);

            canvas.drawLine(320, baseLine, 320, hsnHead, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            // Sets bold as the only flag, so the tax amount in words is bold.
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);

            // The words come from the sum of column 6, the figure printed in the total row's right
            // column.
            canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(subAssBleValue), leftMargin + 115, baseLine + 10, paint);
            baseLine = baseLine + 10;
        }
        // Leaves the paint with no flags so later sections start plain.
        paint.setFlags(0);
    }

    /**
     * Draws the fixed top of a page: title, page counter, border, invoice number and date box,
     * company block on the left, customer block on the right, and the column header row. It leaves
     * baseLine at the first item row and sets HEADING_TOP, which the item loop and column lines
     * rely on.
     */
    private void createPageHeaders() {


        baseLine = this.MARGIN_TOP_START;


        // Fixed centre x for the title, close to half the default 595-point width; it does not
        // follow a different pageWidth.
        leftMargin = 296;

        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        // Re-read on every page; getColumnIndexOrThrow throws if the invoice row has no such
        // column.
        SAQRString = MasterCur.getString(MasterCur.getColumnIndexOrThrow("SAQREncryptedData")).trim();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        // Plain "INVOICE" unless tax applies and the company is neither unregistered nor
        // composition.
        String documentTitle = (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() || dbUtils.isCompositionCompany()) ? "INVOICE" : "TAX INVOICE";

        canvas.drawText(documentTitle, leftMargin, baseLine, paint);//296 in center
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned near the border, e.g. "Page 2 of 3".
        canvas.drawText("Page " + this.PageNo + " of " + this.totalpages, MARGIN_RIGHT - 2, (baseLine + 10), paint);
        baseLine = baseLine + 12; // 12
        // The border is 756 points tall from here; with the default top start it spans 44 to 800.
        rectfr = baseLine;
        rectto = baseLine + 756;
        paint.setFakeBoldText(true);

        paint.setStyle(Paint.Style.STROKE);//STROKE/FILL
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);

        paint.setFakeBoldText(false);

        paint.setStyle(Paint.Style.FILL);//STROKE/FILL

        paint.setTextAlign(Paint.Align.LEFT);
        // A small box to the right of x 300 holds the invoice number and date, split at x 430.
        canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);
        canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", 304, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 440, baseLine + 10, paint);
        // The stored date text is parsed as year-month-day and reprinted as day/month/year.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;

        try {
            date = sdf.parse(MasterCur.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();

        }
        DateFormat Newdf = new SimpleDateFormat("dd/MM/yyyy");
        String convertedDate = (Newdf.format(date));
        paint.setTextSize(NORMAL_SIZE + 1);
        canvas.drawText(convertedDate, 470, (baseLine + 10), paint);
        paint.setFakeBoldText(true);
        // Keeps the y of the invoice box so the customer block on the right is laid out on its own
        // counter, separately from the company block on the left.
        int tempVal = baseLine;
        baseLine = baseLine + 12;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT + 2;//Company
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);

        // Company fields are read by position: 3 name, 4 to 6 address lines, 7 pin, 8 phone, 9
        // mobile, 10 email, 12 tax number, 35 FSSAI number.
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);//company name
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);//address
        baseLine = baseLine + 10;

        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;

        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;

        // A blank pin still takes its line, so the rows below keep their spacing.
        String pin = CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "";
        canvas.drawText(pin, leftMargin, baseLine, paint);
        baseLine = baseLine + 10;


        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;

        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        // The tax id label is chosen by gstTax: 1 gives GSTIN, anything else TRN.
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && !dbUtils.isUnregisteredCompany() && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText((permissions.gstTax == 1 ? "GSTIN :" : "TRN :") + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine = baseLine + 10;
        }
        // This line does not advance baseLine; the 8-point step after it applies whether it is
        // drawn or not.
        if (CompanyCur.getString(35).trim().length() > 0) {
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);//Fssai
        }
        //Customer
        baseLine = baseLine + 8;

        // The customer name goes 30 points below the invoice box top, at x 310.
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);

        canvas.drawText(MasterCur.getString(4), 310, tempVal + 30, paint);// To
        tempVal = tempVal + 40;
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        // Addresses longer than 48 characters are split with Utils.getsplitByNumber at 45 and
        // drawn one piece per line.
        if (MasterCur.getString(5).length() > 48) {
            String[] addres = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (int i = 0; i < addres.length; i++) {
                canvas.drawText(addres[i], 310, tempVal, paint);
                tempVal = tempVal + 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), 310, tempVal, paint);
            tempVal = tempVal + 10;
        }
        if (MasterCur.getString(10).trim().length() > 0) {
            // The test is written the other way from the company line, but both print GSTIN only
            // when gstTax is 1.
            canvas.drawText(((Utils.getApplicationFeatures().gstTax != 1 ? "TRN :" : "GSTIN :") + MasterCur.getString(10)), 310, tempVal, paint);
            tempVal = tempVal + 10;
        }

        if (MasterCur.getString(11).trim().length() > 0) {
            // The state code is looked up from the trimmed state name.
            canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode(MasterCur.getString(11).trim()), 310, tempVal, paint);//State
        }


        // Divider between the company and customer blocks, from the border top at 44 down to the
        // end of the company block; the customer block's own height does not move it.
        canvas.drawLine(300, 44, 300, baseLine, paint);
        // Top line of the column header row; it sits right under the company block.
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, paint);//SI
        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);//ITEM NAME
        // Header labels are centred between their column lines: with defaults QUANTITY centres at
        // 300 + (384 - 300) / 2 = 342.
        paint.setTextAlign(Paint.Align.CENTER);
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            // With a tax column the HSN label centres between the HSN and tax lines and TAX%
            // between the tax and quantity lines.
            if (MARGIN_TAX > 0) {
                canvas.drawText(" HSN", MARGIN_HSN + ((MARGIN_TAX - MARGIN_HSN) / 2), baseLine + 10, paint);//HSN
                canvas.drawText("TAX%", MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2), baseLine + 10, paint);
            } else {
                canvas.drawText(" HSN", MARGIN_HSN + ((MARGIN_QTY - MARGIN_HSN) / 2), baseLine + 10, paint);//HSN
            }
        }

        // MARGIN_QTY, MARGIN_BILLQTY, MARGIN_MRP, MARGIN_INCRATE, MARGIN_RATE, MARGIN_UNIT, MARGIN_DESC, MARGIN_AMOUNT
        if (Utils.getApplicationFeatures().freeQty == 1) {
            // With free quantity the header has two tiers: QUANTITY spans the top row, SHIPPED and
            // BILLED sit 10 points lower, under the split line drawDataColumn draws 12 below the
            // header top.
            canvas.drawText("QUANTITY", MARGIN_QTY + (((MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - MARGIN_QTY) / 2), baseLine + 10, paint);

            canvas.drawText("SHIPPED", MARGIN_QTY + ((MARGIN_BILLQTY - MARGIN_QTY) / 2), baseLine + 10 + 10, paint);
            canvas.drawText("BILLED", MARGIN_BILLQTY + (((MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - MARGIN_BILLQTY) / 2), baseLine + 10 + 10, paint);

        } else {
            canvas.drawText("QUANTITY", MARGIN_QTY + (((MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - MARGIN_QTY) / 2), baseLine + 10, paint);
        }
        // The MRP label, like its column line, appears only when the MRP position is positive.
        if (MARGIN_MRP > 0) {
            canvas.drawText("MRP", MARGIN_MRP + ((MARGIN_RATE - MARGIN_MRP) / 2), baseLine + 10, paint);
        }

        // With a unit column, RATE and UNIT get separate cells; without it RATE spans up to the
        // discount line.
        if (MARGIN_UNIT > 0) {
            canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_UNIT - MARGIN_RATE) / 2), baseLine + 10, paint);
            canvas.drawText("UNIT", MARGIN_UNIT + ((MARGIN_DESC - MARGIN_UNIT) / 2), baseLine + 10, paint);

        } else {
            canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_DESC - MARGIN_RATE) / 2), baseLine + 10, paint);
        }
        canvas.drawText("DISC", MARGIN_DESC + ((MARGIN_AMOUNT - MARGIN_DESC) / 2), baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 2, baseLine + 10, paint);
        // Column dividers on this page start at this y.
        this.HEADING_TOP = baseLine;
        // The header row is 22 tall, and the first item baseline is 10 below its bottom line.
        baseLine = baseLine + 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine + 10;


    }

    /**
     * Draws the bottom of the last page: bank details, outstanding balances, a payment QR, the
     * declaration, seal, signatory lines and a redrawn border. It starts at a fixed y of 705
     * whatever height the summary above took, and uses rectto from the header of the same page.
     */
    private void createpageFooter() {
        // Set first so any page drawn after this one skips the totals block.
        totalsPrinted = true;
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine = 705;
        leftMargin = MARGIN_LEFT;

        // Bank details print only when company column 24 is exactly "Yes"; the GPAY line then sits
        // at +50, otherwise at +10.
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
        // Shows the party's balance before and after this bill, for the party in invoice column 3
        // and this invoice's _id.
        if (dbUtils.isA4ShortOutstanding()) {
            canvas.drawText("Prev.Balance : ", leftMargin + 430, baseLine + 10, paint);
            canvas.drawText("Balance      : ", leftMargin + 430, baseLine + 20, paint);

            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setFakeBoldText(true);
            double outstBefore = dbUtils.getOutstandingBeforeBill(MasterCur.getInt(3), "SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
            double outstanding = dbUtils.getOutstandingThroughBill(MasterCur.getInt(3), "SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));

            // A negative balance is shown as a positive figure with the to-receive label, a
            // positive one with the payable label, and zero with no label; with 2 decimals, -150.5
            // prints as 150.50 followed by the to-receive text.
            if (outstBefore < 0) {//cr
                canvas.drawText(String.format("%." + currencyNOD + "f", outstBefore * -1) + " " + context.getResources().getString(R.string.lbl_to_receive), MARGIN_RIGHT - 2, baseLine + 10, paint);
            } else if (outstBefore > 0) {//dr
                canvas.drawText(String.format("%." + currencyNOD + "f", outstBefore) + " " + context.getResources().getString(R.string.lbl_payable), MARGIN_RIGHT - 2, baseLine + 10, paint);
            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f", outstBefore), MARGIN_RIGHT - 2, baseLine + 10, paint);
            }

            if (outstanding < 0) {//cr
                canvas.drawText(String.format("%." + currencyNOD + "f", outstanding * -1) + " " + context.getResources().getString(R.string.lbl_to_receive), MARGIN_RIGHT - 2, baseLine + 20, paint);
            } else if (outstanding > 0) {//dr
                canvas.drawText(String.format("%." + currencyNOD + "f", outstanding) + " " + context.getResources().getString(R.string.lbl_payable), MARGIN_RIGHT - 2, baseLine + 20, paint);
            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f", outstanding), MARGIN_RIGHT - 2, baseLine + 20, paint);
            }

            paint.setFakeBoldText(false);
            paint.setTextAlign(Paint.Align.LEFT);
        }
        // Moves to the signature section, y 765 with the fixed start.
        baseLine = baseLine + 60;//go to second section
        // The encrypted QR string wins when the company has a GSTIN and the string is non-empty;
        // otherwise a UPI payment QR is drawn when both UPI flags are on. Either bitmap is placed
        // at (250, 700) and is skipped if it comes back null.
        if (this.dbUtils.hasGstin() && SAQRString.length() > 0) {//QR
            Bitmap mBitmap = Utils.getQrCodePaymentPDF(SAQRString);
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 250, 700, paint);
                canvas.drawText("", 266, rectto - 2, paint);
            }
        } else if (this.dbUtils.isUpiQrInPrint() && this.dbUtils.isUpidCompany()) {//QR
            // The UPI payload fills the template with payment info, phone, two empty fields and
            // the upper-cased currency code; unlike getQrCode it carries no amount.
            String qr = context.getString(R.string.lbl_UPI_Data, this.dbUtils.getCompanyPaymentInfo(), this.dbUtils.getCompanyPhone(), "", "", this.dbUtils.getCompanyCurrencyCode().toUpperCase());
            Bitmap mBitmap = Utils.getQrCodePaymentPDF(qr);
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 250, 700, paint);
                canvas.drawText("Scan Qr for Payment", 266, rectto - 2, paint);
            }
        }
        //Declaration
        String declaration = this.dbUtils.getVoucherDeclaration("SALES", MasterCur.getString(14));
        // The declaration is looked up for sales vouchers by invoice column 14; an empty one only
        // advances the line.
        if (declaration.length() > 0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine = baseLine + 10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);
            // The declaration is cut into pieces with Utils.splitEqually at 50, and at most the
            // first three are drawn, 10 points apart, without moving baseLine.
            List<String> segements = Utils.splitEqually(declaration.trim(), 50);
            for (int i = 0; i < segements.size(); i++) {
                if (i < 3) {
                    canvas.drawText(segements.get(i), leftMargin + 10, (baseLine + (i * 10)), paint);
                }
            }

        } else {
            baseLine = baseLine + 10;
        }

        paint.setStyle(Paint.Style.STROKE);
        // The box left edge is 350 under the same conditions that pick a QR above, leaving room
        // for it, and 290 otherwise. Both declaration branches leave baseLine at 775, so the box
        // top is 755 with the fixed start.
        if ((this.dbUtils.isUpiQrInPrint() && this.dbUtils.isUpidCompany()) || (this.dbUtils.hasGstin() && SAQRString.length() > 0)) {
            canvas.drawRect(350, (baseLine - 20), MARGIN_RIGHT, rectto, paint);
        } else {
            canvas.drawRect(290, (baseLine - 20), MARGIN_RIGHT, rectto, paint);
        }

        if (sealImg != null) {
            // The seal is drawn 50 points above baseLine, at (400, 725) with the fixed start, over
            // the signature box.
            canvas.drawBitmap(sealImg, 400, baseLine - 50, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // The " for company" line is right-aligned at x 550, 10 points above baseLine.
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, paint);
        paint.setFlags(0);
        // The signatory text sits just inside the border bottom, at 797 with the default border.
        canvas.drawText("Authorised Signatory", 550, rectto - 3, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // This line is drawn below the border, at 810 with the default border.
        canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        baseLine = baseLine + 20;

        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // The border is redrawn last, over anything drawn across its edges; the paint is left in
        // stroke style with bold set.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);

    }

    /**
     * Draws the vertical column dividers from starting down to ending, plus the horizontal closing
     * line at ending. It is called once per page, when rows stop at a page break or when the
     * totals are placed.
     */
    private void drawDataColumn(int starting, int ending) {
        canvas.drawLine(MARGIN_ITEM_NAME, starting, MARGIN_ITEM_NAME, ending, paint);
        // The HSN and tax lines appear only when the tax columns are shown in the header.
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawLine(MARGIN_HSN, starting, MARGIN_HSN, ending, paint);
            if (MARGIN_TAX > 0) {
                canvas.drawLine(MARGIN_TAX, starting, MARGIN_TAX, ending, paint);
            }
        }

        // MARGIN_QTY, MARGIN_BILLQTY, MARGIN_MRP, MARGIN_INCRATE, MARGIN_RATE, MARGIN_UNIT, MARGIN_DESC, MARGIN_AMOUNT
        // FreeQtyApplicable
        if (Utils.getApplicationFeatures().freeQty == 1) {
            // With free quantity the billed divider and the short horizontal split start 12 points
            // down, leaving the top tier open for the QUANTITY label.
            canvas.drawLine(MARGIN_BILLQTY, starting + 12, MARGIN_BILLQTY, ending, paint);
            canvas.drawLine(MARGIN_QTY, starting + 12, (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE), starting + 12, paint);
        }

        // Present in every layout; with free quantity off it was already shifted by the
        // constructor.
        canvas.drawLine(MARGIN_QTY, starting, MARGIN_QTY, ending, paint);
        if (MARGIN_UNIT > 0) {
            canvas.drawLine(MARGIN_UNIT, starting, MARGIN_UNIT, ending, paint);
        }
        if (MARGIN_MRP > 0) {
            canvas.drawLine(MARGIN_MRP, starting, MARGIN_MRP, ending, paint);
        }

        canvas.drawLine(MARGIN_RATE, starting, MARGIN_RATE, ending, paint);
        canvas.drawLine(MARGIN_DESC, starting, MARGIN_DESC, ending, paint);
        canvas.drawLine(MARGIN_AMOUNT, starting, MARGIN_AMOUNT, ending, paint);
        canvas.drawLine(MARGIN_LEFT, ending, MARGIN_RIGHT, ending, paint);
    }

    /**
     * Draws one page: pageNumber comes in zero-based from createPdf and is made one-based. Page 1
     * lists items from row 0; later pages resume after lastPrintItemPosition; the page on which
     * the last row lands, or a later page once all rows are out, gets the totals if they fit.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page, int pageNumber) {
        // Every drawing method uses this canvas, so it has to be set before the header is drawn.
        canvas = page.getCanvas();
        pageNumber++;
        this.PageNo = pageNumber;
        createPageHeaders();
        leftMargin = MARGIN_LEFT;
        if (pageNumber == 1) {
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String name = DetailCur.getString(1);//ItemName
                // Measured with the paint as the header leaves it, at the item text size.
                paint.getTextBounds(name, 0, name.length(), bounds);
                int nameLines = 1;
                // A row needs 10 points on one line or 25 when its name wraps.
                if (bounds.width() > (MARGIN_HSN - MARGIN_ITEM_NAME)) nameLines = 2;
                // If the row would pass the footer start, the column lines are closed just below
                // it and the loop stops; the row is drawn on the next page. With baseLine 708, a
                // one-line row needs 718, more than 715, so it is deferred.
                if ((baseLine + (nameLines == 1 ? 10 : 25)) > MARGIN_TOP_FOOTER_START) {
                    drawDataColumn(this.HEADING_TOP, baseLine + (nameLines == 1 ? 10 : 25));
                    break;//To print item,go to next page
                }
                // Recorded before drawing, so the next page resumes at the row after this one.
                lastPrintItemPosition = i;
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, baseLine, paint);
                int space = 0;
                if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME) //Two Line
                {
                    // Integer division; a name has to be non-empty here, since the width test
                    // above only passes for measured text.
                    int perLetter = bounds.width() / name.length();
                    String[] split = name.split(" ");
                    int startPositon = 10;
                    space = 0;
                    for (int j = 0; j < split.length; j++) {


                        paint.getTextBounds(split[j].trim(), 0, split[j].trim().length(), bounds);

                        if ((MARGIN_ITEM_NAME + startPositon + bounds.width()) <= MARGIN_HSN) {
                            canvas.drawText(split[j].trim(), MARGIN_ITEM_NAME + startPositon, baseLine + space, paint);
                            startPositon = startPositon + bounds.width() + (perLetter);
                        } else {
                            // space counts the extra height taken by wrapped lines and later sets
                            // how far the row advances.
                            space = space + 10;
                            canvas.drawText(split[j].trim(), MARGIN_ITEM_NAME + 10, (baseLine + space), paint);
                            startPositon = 10 + bounds.width() + (perLetter);

                        }
                    }
                } else {
                    canvas.drawText(name, MARGIN_ITEM_NAME + 10, baseLine, paint);
                }

                paint.setTextAlign(Paint.Align.LEFT);
                // HSN from detail column 2 prints left-aligned; the tax rate from column 8 is
                // centred in its own column when one exists.
                if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                    if (MARGIN_TAX > 0) {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2), baseLine, paint);
                        paint.setTextAlign(Paint.Align.LEFT);
                    } else {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                    }
                }
                paint.setTextAlign(Paint.Align.RIGHT);
                // MARGIN_QTY, MARGIN_BILLQTY, MARGIN_MRP, MARGIN_INCRATE, MARGIN_RATE, MARGIN_UNIT, MARGIN_DESC, MARGIN_AMOUNT
                if (Utils.getApplicationFeatures().freeQty == 1) {//Free Qty Applicable
                    if (MARGIN_UNIT > 0) {
                        // Quantities use the decimals in column 26; shipped is column 19 plus
                        // column 20, billed is column 19 alone, so 10 with 2 free at 0 decimals
                        // shows 12 and 10.
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);//Qty
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);//Qty
                    } else {
                        // Without a unit column the unit name from column 24 is appended to each
                        // quantity.
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);//Shipped Qty
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);// Billed Qty

                        // Makes room for at least one extra line, where a second-unit quantity may
                        // be printed.
                        if (space <= 0) {
                            space = space + 10;
                        }
                        // The second-unit quantities use columns 21 and 22 with the decimals in
                        // column 27, and are skipped when the unit in column 25 is blank or "Not
                        // Applicable".
                        if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + space, paint);// Shipped Qty  Unit
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + space, paint);// Billed Qty  Unit
                        }
                    }

                } else {// A4 only
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);//Qty
                    } else {
                        // Without a unit column the quantity carries its unit name, and a
                        // second-unit quantity may follow below.
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);//Qty

                        if (space <= 0) {
                            space = space + 10;
                        }
                        if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + space, paint);// Unit
                        }
                    }
                }
                paint.setTextAlign(Paint.Align.RIGHT);//QtyLine
                // With no MRP column, or an MRP of zero or less, the cell is blank.
                canvas.drawText(MARGIN_MRP <= 0 || DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);
                if (MARGIN_UNIT > 0) {//Rate
                    // With a unit column the rate goes in the rate cell and the unit text from
                    // column 5 in the unit cell.
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);//Rate UNIT
                    canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                } else {
                    // Without a unit column the rate fills the cell up to the discount line, and
                    // "Per" with the unit from column 23 goes on the next line.
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                    if (space <= 0) {
                        space = space + 10;
                    }
                    canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + space, paint);
                }
                // Discount from column 10 uses the shared decimal formatter; the amount after it
                // uses the currency decimals from column 17.
                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                //Net Amt
                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);
                // Each row advances 15 plus any extra lines; a row with one wrapped line advances
                // 25.
                baseLine = baseLine + (15 + (space <= 0 ? 0 : space));
            }

            // Once the last row is on this page, the totals are drawn only if the subtotal, ledger
            // lines and summary fit above both the footer start and the reserved total position.
            // With the no-tax defaults the limit is min(715, 609 + 74) = 683, and baseLine 400
            // with 2 ledger lines needs 400 + 20 + 20 + 74 = 514, so it fits.
            if (lastPrintItemPosition + 1 == DetailCur.getCount())//true if all printed
            {
                //Draw items footer fields if space is avalaible
                if (((baseLine + (LedgerCur.getCount() * 10) + 20) + HSNSUMMARYSIZE) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                    // The subtotal is read from the first row of its cursor.
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine = baseLine + 10;
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);//itemSubTotal
                    baseLine = baseLine + 10;
                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        // Ledger names from column 0 are right-aligned at the HSN line, their
                        // amounts from column 2 at the right margin.
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);// Ledger accounts
                        baseLine = baseLine + 10;
                    }
                    //Total
                    paint.setTextSize(TOTAL_SIZE);
                    // The invoice total from column 2 goes at the fixed reserved y, not at the
                    // running baseLine, so it always lines up above the tax summary.
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    // A short rule above the total spans only the amount column.
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                    paint.setFakeBoldText(false);
                    drawDataColumn(this.HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    // The summary starts 2 points below the closing column line and shows the same
                    // total in words.
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();


                } else //Items exceed the page
                {
                    // When the totals do not fit, the columns are closed at 715; the totals are
                    // left to the branch for a page with no items left.
                    this.baseLine = 715;
                    drawDataColumn(this.HEADING_TOP, this.baseLine);
                }
            }
        } else {

            // Later pages continue rows only while some remain; the loop body repeats the page-one
            // row drawing, so a layout change has to be made in both places.
            if (lastPrintItemPosition + 1 != DetailCur.getCount())// Next page
            {
                // Starts at the row after the last one drawn, not at 0, so no row is printed
                // twice.
                for (int i = lastPrintItemPosition + 1; i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);
                    String name = DetailCur.getString(1);
                    paint.getTextBounds(name, 0, name.length(), bounds);
                    int nameLines = 1;
                    if (bounds.width() > (MARGIN_HSN - MARGIN_ITEM_NAME)) nameLines = 2;
                    if ((baseLine + (nameLines == 1 ? 10 : 25)) > MARGIN_TOP_FOOTER_START) {
                        drawDataColumn(this.HEADING_TOP, baseLine + (nameLines == 1 ? 10 : 25));
                        break;//To print item,go to next page
                    }
                    lastPrintItemPosition = i;
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, baseLine, paint);
                    int space = 0;
                    if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME) //Two Line
                    {
                        int perLetter = bounds.width() / name.length();
                        String[] split = name.split(" ");
                        int startPositon = 10;
                        space = 0;
                        for (int j = 0; j < split.length; j++) {
                            paint.getTextBounds(split[j].trim(), 0, split[j].trim().length(), bounds);

                            if ((MARGIN_ITEM_NAME + startPositon + bounds.width()) <= MARGIN_HSN) {
                                canvas.drawText(split[j].trim(), MARGIN_ITEM_NAME + startPositon, (baseLine + space), paint);
                                startPositon = startPositon + bounds.width() + (perLetter);
                            } else {
                                space = space + 10;
                                canvas.drawText(split[j].trim(), MARGIN_ITEM_NAME + 10, (baseLine + space), paint);
                                startPositon = 10 + bounds.width() + (perLetter);

                            }
                        }
                    } else {
                        canvas.drawText(name, MARGIN_ITEM_NAME + 10, baseLine, paint);
                    }

                    paint.setTextAlign(Paint.Align.LEFT);
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        if (MARGIN_TAX > 0) {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                            paint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2), baseLine, paint);
                            paint.setTextAlign(Paint.Align.LEFT);
                        } else {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        }
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);
                    // MARGIN_QTY, MARGIN_BILLQTY, MARGIN_MRP, MARGIN_INCRATE, MARGIN_RATE, MARGIN_UNIT, MARGIN_DESC, MARGIN_AMOUNT
                    //FreeQtyApplicable
                    if (Utils.getApplicationFeatures().freeQty == 1) {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);//Qty
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);//Qty
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);//Shipped Qty
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);// Billed Qty

                            if (space <= 0) {
                                space = space + 10;
                            }
                            if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + space, paint);// Shipped Qty  Unit
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + space, paint);// Billed Qty  Unit
                            }
                        }

                    } else {//Only for a4
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);//Qty
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);//Qty

                            if (space <= 0) {
                                space = space + 10;
                            }
                            if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + space, paint);// Unit
                            }
                        }
                    }

                    paint.setTextAlign(Paint.Align.RIGHT);//QtyLine
                    canvas.drawText(MARGIN_MRP <= 0 || DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);
                    if (MARGIN_UNIT > 0) //Rate
                    {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);//Rate UNIT
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                        if (space <= 0) {
                            space = space + 10;
                        }
                        canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + space, paint);
                    }
                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                    //Net Amt
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine = baseLine + (15 + (space <= 0 ? 0 : space));
                }

                // Same fit test as on page one, applied to where this page's rows ended.
                if (lastPrintItemPosition + 1 == DetailCur.getCount())//true if all printed
                {
                    //Draw items footer fields if space is avalaible
                    if (((baseLine + (LedgerCur.getCount() * 10) + 20) + HSNSUMMARYSIZE) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                        DataSubTotalCur.moveToPosition(0);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine = baseLine + 10;
                        paint.setFakeBoldText(true);
                        canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);//itemSubTotal
                        baseLine = baseLine + 10;
                        for (int i = 0; i < LedgerCur.getCount(); i++) {
                            LedgerCur.moveToPosition(i);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                            baseLine = baseLine + 10;
                        }
                        //Total
                        paint.setTextSize(TOTAL_SIZE);
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                        paint.setTextSize(NORMAL_SIZE);
                        canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                        paint.setFakeBoldText(false);
                        drawDataColumn(this.HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                        createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                        createpageFooter();

                    } else //Items exceed the page
                    {
                        this.baseLine = 715;
                        drawDataColumn(this.HEADING_TOP, this.baseLine);
                    }
                }

            } else {
                // All items printed on earlier pages: only totals and footer remain, once
                if (!totalsPrinted && ((baseLine + (LedgerCur.getCount() * 10) + 20) + HSNSUMMARYSIZE) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                    // This branch starts the subtotal at the header's baseLine, without the extra
                    // 10 the other branches add.
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setFakeBoldText(true);
                    DataSubTotalCur.moveToPosition(0);
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);//itemSubTotal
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
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                    paint.setFakeBoldText(false);
                    drawDataColumn(this.HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();
                }
            }
        }

        if (pageNumber % 2 == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }
        PdfDocument.PageInfo pageInfo = page.getInfo();

    }


    /**
     * Builds a UPI payload that includes the invoice total formatted with the currency decimals,
     * and encodes it as a 98 by 98 QR bitmap; it returns null if encoding throws.
     */
    private Bitmap getQrCode() {
        String upiData = context.getString(R.string.lbl_UPI_Data, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), "", String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), dbUtils.getCompanyCurrencyCode().toUpperCase());

        Bitmap mBitmap = null;
        try {
            mBitmap = new BarcodeEncoder().encodeBitmap(upiData, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception e) {
        }

        return mBitmap;

    }


    /**
     * Loads the active print format row whose server id matches the configured A4 format, and
     * overwrites the page size and every column position from it. With no matching row the
     * defaults stay in place; the cursor is closed either way.
     */
    private void updateColumnFieldsAlignment() {

        // The format id is bound as a string parameter rather than concatenated into the query.
        Cursor cursor = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'", new String[]{String.valueOf(dbUtils.getA4Format())});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);

                this.pageHeight = cursor.getInt(cursor.getColumnIndexOrThrow("PaperHeight"));
                this.pageWidth = cursor.getInt(cursor.getColumnIndexOrThrow("PaperWidth"));

                MARGIN_LEFT = cursor.getInt(cursor.getColumnIndexOrThrow("LeftMargin"));
                MARGIN_SL = cursor.getInt(cursor.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME = cursor.getInt(cursor.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN = cursor.getInt(cursor.getColumnIndexOrThrow("HSN"));// position of vertical line
                MARGIN_TAX = cursor.getInt(cursor.getColumnIndexOrThrow("Tax"));

                MARGIN_QTY = cursor.getInt(cursor.getColumnIndexOrThrow("ShippedQty"));// position of vertical line
                MARGIN_BILLQTY = cursor.getInt(cursor.getColumnIndexOrThrow("BilledQty"));
                MARGIN_MRP = cursor.getInt(cursor.getColumnIndexOrThrow("MRP"));

                MARGIN_RATE = cursor.getInt(cursor.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT = cursor.getInt(cursor.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC = cursor.getInt(cursor.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT = cursor.getInt(cursor.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT = cursor.getInt(cursor.getColumnIndexOrThrow("RightMargin"));
                MARGIN_TOP_ITEM_START = cursor.getInt(cursor.getColumnIndexOrThrow("ItemTopStarting"));

                MARGIN_INCRATE = cursor.getInt(cursor.getColumnIndexOrThrow("IncRate"));
                MARGIN_INCAMT = cursor.getInt(cursor.getColumnIndexOrThrow("IncAmt"));

                // When the format has no MRP position, the inclusive-rate position takes its
                // place, so that column reuses the MRP slot.
                MARGIN_MRP = MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_INCRATE;// MRP margin is required margin and IncRate as optional

                // Format 9 shifts the columns by the gap between the inclusive amount and amount columns
                if (dbUtils.getA4Format() == 9) {
                    // All column lines between the item name and the amount move by the gap
                    // between the inclusive amount and amount positions: IncAmt 540 with Amount
                    // 522 shifts each by 18.
                    int diff = MARGIN_INCAMT - MARGIN_AMOUNT;
                    MARGIN_HSN = (MARGIN_HSN + diff);
                    MARGIN_TAX = (MARGIN_TAX + diff);
                    MARGIN_QTY = (MARGIN_QTY + diff);
                    MARGIN_BILLQTY = (MARGIN_BILLQTY + diff);
                    MARGIN_MRP = (MARGIN_MRP + diff);
                    MARGIN_RATE = (MARGIN_RATE + diff);
                    MARGIN_UNIT = (MARGIN_UNIT + diff);
                    MARGIN_DESC = (MARGIN_DESC + diff);
                    MARGIN_AMOUNT = (MARGIN_AMOUNT + diff);
                }


            }

            // Closed here because this cursor is created and owned by this method.
            cursor.close();
        }
    }


    // Calling this method gives us our PDF
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf() {

        // Create a new document
        myPdfDocument = new PdfDocument();
        // Writes totalpages pages into a file under the public documents Share folder, using the
        // fileName given to the constructor. Any failure is logged, and the document is closed in
        // the finally block, so the caller never sees an exception.
        try {
            // Define the path of the outputted Document
            File sharedFolder;
            // From Android 11 the public documents directory API is used; older versions build the
            // same path from the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                sharedFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/" + "MPOS2.O/Share/");
            } else {
                sharedFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/" + "MPOS2.O/Share/");
            }
            if (!sharedFolder.exists()) {
                sharedFolder.mkdirs();
            }
            // Clears earlier shared files from the folder before writing; the check after it
            // recreates the folder if it is gone.
            Utils.deleteFiles(sharedFolder);
            if (!sharedFolder.exists()) {
                sharedFolder.mkdirs();
            }
            File myFile = new File(sharedFolder, fileName);

            // try-with-resources closes the stream even on failure; the explicit close later is a
            // second close, which FileOutputStream allows.
            try (FileOutputStream myOutputStream = new FileOutputStream(myFile)) {
            // Create a new page with the specified page attributes
            for (int i = 0; i < totalpages; i++) {

                // Pages use the format's width and height and a zero-based page number, which
                // drawPage turns one-based for the header.
                PdfDocument.PageInfo myPageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();

                // Start the page

                PdfDocument.Page myPage = myPdfDocument.startPage(myPageInfo);

                // Draw the page content on the page's canvas
                drawPage(myPage, i);

                // Finish the page
                myPdfDocument.finishPage(myPage);
            }

            // Write the document to an output stream
            myPdfDocument.writeTo(myOutputStream);

            // Close the stream
            myOutputStream.close();
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                myFile.delete();
                // Rethrown so the outer handler logs it once the partial file is gone.
                throw e;
            }
        } catch (Exception e) {
            // Only logged; the constructor gives no other sign that the file was not written.
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            // Closing releases the document's native resources, so myPdfDocument cannot be used
            // after construction.
            myPdfDocument.close();
        }


    }


}
