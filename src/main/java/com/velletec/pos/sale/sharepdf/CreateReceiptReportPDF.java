/*
 * Builds a paginated A4 receipt report as a PDF and writes it to a Share folder under the public
 * Documents directory. The constructor takes five caller-supplied cursors: company, report master,
 * receipt details, overall totals and totals per sales mode. It reads currency and discount
 * settings from MRApplication.dbUtils, works out the page count and immediately calls createPdf.
 * createPdf opens one page at a time and hands it to drawPage, which redraws the full header
 * through createPageHeaders and then lists receipt rows from where the previous page stopped. Page
 * order matters because lastPrintItemPosition carries the resume point from one page to the next.
 */
package com.velletec.pos.sale.sharepdf;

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
import android.os.Environment;
import android.util.Log;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All work happens during construction; by the time the constructor returns, createPdf has already
 * closed myPdfDocument, so callers can only read state such as totalpages.
 */
public class CreateReceiptReportPDF {

    public PdfDocument             myPdfDocument;
    /**
     * Computed in the constructor before createPdf runs, so each page header can print "Page N of
     * M" and createPdf knows how many pages to open.
     */
    public int                     totalpages      = 0;
    /**
     * One-based number of the page being drawn; drawPage sets it and createPageHeaders reads it.
     */
    int                            PageNo;

    private final SQLiteDatabase   db;
    private final AppDataStore      dbUtils;
    private final ApplicationPermissions permissions;
    private Paint                  paint;
    Typeface typeface;
    private Canvas                 canvas;
    private final Context          context;
    /**
     * These cursors are only read and repositioned here and never closed, so closing them stays
     * with the caller.
     */
    private final Cursor           CompanyCur;
    private final Cursor           MasterCur;
    private final Cursor           DetailCur;
    private final Cursor           crTotalMaster;
    private final Cursor           crSalesModeTotal;

    // ───────── Layout constants (A4 portrait, in points) ─────────
    int baseLine, rectto, rectfr;
    /**
     * Reused as the x anchor: 296 for the centred title, then 42 for the company block, then
     * MARGIN_LEFT for the rows.
     */
    int leftMargin;

    private final int MARGIN_LEFT       = 40;
    private final int MARGIN_SL         = 40;
    private final int MARGIN_ITEM_NAME  = 60;
    /**
     * Not final because the constructor shifts these columns when discounts are shown: voucher
     * number from 390 to 315, bill date from 490 to 415, and a discount column opens at 490. A
     * discount margin of 0 means there is no discount column.
     */
    private int MARGIN_QTY         = 390;
    private int MARGIN_AMOUNT      = 490;
    private int MARGIN_DISCOUNT    = 0;
    private int MARGIN_END         = 565;

    private final int MARGIN_TOP_START         = 32;
    /**
     * Bottom limit for receipt rows; it equals the lower edge of the outer box drawn by
     * createPageHeaders (44 + 756 = 800).
     */
    private final int MARGIN_TOP_ENDFIELD      = 800;
    /**
     * The y position of the first receipt row on every page; drawPage resets baseLine to this
     * value and ignores where the header finished.
     */
    private final int MARGIN_TOP_ITEM_START    = 178;
    private final int MARGIN_TOP_FOOTER_START  = 715;
    private String fileName;

    private final int NORMAL_SIZE       = 8;
    private final int TITLE_SIZE        = 12;
    private final int MIDIUM_SIZE       = 10;
    private final int LARGE_SIZE        = 14;
    private final int TOTAL_SIZE        = 9;
    private final int HSNSUMMARYSIZE    = 0;

    private int HEADING_TOP              = 0;
    /**
     * Index of the last detail row drawn so far. The next page starts one past it, so one instance
     * must draw its pages in ascending order.
     */
    private int lastPrintItemPosition    = 0;

    private int pageWidth;
    private int pageHeight;

    /**
     * Digits after the decimal point for every money value; it builds a pattern such as "%.2f",
     * which turns 1234.5 into "1234.50".
     */
    private int currencyNOD = 2;

    public CreateReceiptReportPDF(Context context, Cursor crcompany, Cursor crmaster, Cursor crdetail,Cursor crtotalmaster, Cursor crsalestotal, String FIle_Name) {

        this.context          = context;
        this.CompanyCur       = crcompany;
        this.MasterCur        = crmaster;
        this.DetailCur        = crdetail;
        this.crTotalMaster    = crtotalmaster;
        this.crSalesModeTotal = crsalestotal;
        this.fileName         = FIle_Name;
        PageNo = 0;

        this.db               = MRApplication.db;
        this.dbUtils          = MRApplication.dbUtils;
        this.permissions      = Utils.getApplicationFeatures();

        currencyNOD = dbUtils.getCurrencyDecimals();

        // Loaded once and applied to the fresh Paint that drawPage creates for each page.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");

        int itemCount = crdetail.getCount();
        // Discount mode moves the voucher and bill-date columns left to make room for the amount
        // at x 488 and the discount and collected pair at x 563.
        if (dbUtils.isAddDiscInReceipt()) {
            MARGIN_DISCOUNT = 490;
            MARGIN_QTY      = 315;
            MARGIN_AMOUNT   = 415;
            // each item takes two lines when discounts are shown
            itemCount += crdetail.getCount();
        }
        // Row capacity per page: lines start at MARGIN_TOP_ITEM_START and the last one must end
        // by MARGIN_TOP_ENDFIELD, so (800 - 10 - 178) / 10 + 1 = 62 lines at 10 pt per line. For
        // example, 63 receipts without discount give ceil(63 / 62) = 2 pages. With discount, 31
        // receipts give 62 lines, which is 1 page. No receipts give 0 pages.
        int linesPerPage = (MARGIN_TOP_ENDFIELD - 10 - MARGIN_TOP_ITEM_START) / 10 + 1;
        this.totalpages = (int) Math.ceil(itemCount / (double) linesPerPage);

        // Rendering and saving happen inside this call, so the constructor returns only after the
        // file write has finished or failed.
        createPdf();
    }

    /**
     * Draws everything above the receipt rows using the canvas and paint that drawPage prepares,
     * so it only works when called from drawPage. It runs again on every page.
     */
    private void createPageHeaders() {

        baseLine = 32;
        leftMargin = 296;

        // Both cursors are rewound on every page, so each header shows the same first rows.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        // ► Title
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("Receipt Report", leftMargin, baseLine, paint);

        // Page right align
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned at x 563, just inside MARGIN_END (565), giving text such as "Page 2 of 3".
        canvas.drawText("Page " + PageNo + " of " + totalpages, 563, baseLine + 10, paint);

        baseLine += 12;
        // ► Outer boundary box
        rectfr = baseLine;
        // The box runs from y 44 to 800, matching MARGIN_TOP_ENDFIELD, and from x 40 to 565.
        rectto = baseLine + 756;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_END, rectto, paint);
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.LEFT);

        // ► Godown & Date block
        canvas.drawLine((MARGIN_SL + 224), baseLine + 14, MARGIN_END, baseLine + 14, paint);
        canvas.drawLine((MARGIN_SL + 378), baseLine, (MARGIN_SL + 378), baseLine + 14, paint);

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("Godown",
                (MARGIN_SL + 228), baseLine + 10, paint);
        paint.setFakeBoldText(true);
        // Master column 0 is printed in bold beside the Godown label, at x 318.
        canvas.drawText(MasterCur.getString(0),
                (MARGIN_LEFT + MARGIN_ITEM_NAME + 108 + 110), baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ",
                (MARGIN_SL + MARGIN_ITEM_NAME + 322), baseLine + 10, paint);

        // ► Parse dates
        Date fd = null, td = null;
        // Master columns 1 and 2 hold the period start and end as year-month-day text. They are
        // reprinted as day/month/year in the date cell.
        DateFormat inputFmt = new SimpleDateFormat("yyyy-MM-dd");
        try {
            fd = inputFmt.parse(MasterCur.getString(1).trim());
            td = inputFmt.parse(MasterCur.getString(2).trim());
        } catch (Exception e) { e.printStackTrace(); }
        DateFormat displayFmt = new SimpleDateFormat("dd/MM/yyyy");
        String fromDate = displayFmt.format(fd);
        String toDate   = displayFmt.format(td);
        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(fromDate + " to " + toDate,
                452 + 10, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        // top of the summary block to the right of the company details
        int summaryTop = baseLine;
        baseLine += 12;

        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_SL + 2;

        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        // Company column 3 is the bold heading, and columns 4 to 10 follow, each on its own 10 pt
        // line.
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
        // An empty pin code still takes a line, so the block height stays fixed apart from the tax
        // line below.
        canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint);

        baseLine += 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);

        baseLine += 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);

        baseLine += 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);

        baseLine += 10;
        // The tax number line is skipped when gstTax is 1000 or the company is unregistered. When
        // gstTax is 1, column 12 is labelled GSTIN; any other value labels it TRN. Skipping the
        // line also leaves baseLine 10 pt higher, which raises the column-heading rule.
        if (Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText((permissions.gstTax == 1 ? "GSTIN :" : "TRN :") + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine += 10;
        }


        // With summaryTop at 44, the headings sit at y 69, the overall totals at 79 and the
        // sales-mode rows from 89. Right-aligned columns end at x 356 (count), 431 (amount), 481
        // (discount) and 556 (collected).
        int summaryY = summaryTop + 25;
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("",
                (MARGIN_SL + 238), summaryY, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Count", (MARGIN_SL + 316), summaryY, paint);
        canvas.drawText("Amount", (MARGIN_SL + 316 + 75), summaryY, paint);

        if (dbUtils.isAddDiscInReceipt()) {
            canvas.drawText("Discount", (MARGIN_SL + 316 + 125), summaryY, paint);
            canvas.drawText("Col.Amount", (MARGIN_SL + 316 + 200), summaryY, paint);
        }

        paint.setFakeBoldText(false);
        crTotalMaster.moveToPosition(0);

        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("Total Receipt", (MARGIN_SL + 238), summaryY + 10, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        // The count is the number of detail rows, not a value from crTotalMaster. crTotalMaster
        // supplies the amount (column 0) and, in discount mode, the discount (column 2) and the
        // collected amount (column 3).
        canvas.drawText(DetailCur.getCount()+"", (MARGIN_SL + 316), (summaryY + 10), paint);
        canvas.drawText(String.format("%." + currencyNOD + "f", crTotalMaster.getDouble(0)), (MARGIN_SL + 316 + 75), (summaryY + 10), paint);

        if (dbUtils.isAddDiscInReceipt()) {
            canvas.drawText(String.format("%." + currencyNOD + "f", crTotalMaster.getDouble(2)), (MARGIN_SL + 316 + 125), (summaryY + 10), paint);
            canvas.drawText(String.format("%." + currencyNOD + "f", crTotalMaster.getDouble(3)), (MARGIN_SL + 316 + 200), (summaryY + 10), paint);
        }

        paint.setFakeBoldText(false);

        int modeY = summaryTop + 45;

        // One row per sales mode, 10 pt apart: column 0 is the name, 2 the count and 1 the amount.
        // In discount mode, column 3 gives the discount and column 4 the collected amount.
        if (crSalesModeTotal != null) {
            for (int i = 0; i < crSalesModeTotal.getCount(); i++) {
                crSalesModeTotal.moveToPosition(i);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(crSalesModeTotal.getString(0), (MARGIN_SL + 238), modeY, paint);

                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(crSalesModeTotal.getString(2), (MARGIN_SL + 316), (modeY), paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", crSalesModeTotal.getDouble(1)), (MARGIN_SL + 316 + 75), (modeY), paint);

                if (dbUtils.isAddDiscInReceipt()) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", crSalesModeTotal.getDouble(3)), (MARGIN_SL + 316 + 125), (modeY), paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", crSalesModeTotal.getDouble(4)), (MARGIN_SL + 316 + 200), (modeY), paint);
                }

                paint.setFakeBoldText(false);
                modeY += 10;
            }
        }


        paint.setTextAlign(Paint.Align.LEFT);
        // A vertical divider at x 264, from y 44 down to the end of the company block, separates
        // that block from the summary grid. A full-width rule then closes the header.
        canvas.drawLine((MARGIN_SL + 224), (MARGIN_SL + 4), (MARGIN_SL + 224), (baseLine), paint);
        canvas.drawLine(MARGIN_SL, baseLine, MARGIN_END, baseLine, paint);

        canvas.drawText("", (MARGIN_SL + 4), baseLine + 10, paint);
        canvas.drawText("CUSTOMER/SHOP NAME", (MARGIN_LEFT + 30), baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Heading positions reuse the row column margins, so headings line up with the
        // right-aligned values that drawPage draws. In discount mode, DISC and COLL.AMT stack at x
        // 563 to match the two-line rows.
        canvas.drawText("VOUCHER NO", (MARGIN_QTY - 2), baseLine + 10, paint);
        canvas.drawText("BILL DATE", (MARGIN_AMOUNT - 2), baseLine + 10, paint);
        if (dbUtils.isAddDiscInReceipt()) {
            canvas.drawText("AMOUNT", (MARGIN_DISCOUNT - 2), baseLine + 10, paint);
            canvas.drawText("DISC", (MARGIN_END - 2), baseLine + 10, paint);
            canvas.drawText("COLL.AMT", (MARGIN_END - 2), baseLine + 20, paint);
        } else {
            canvas.drawText("AMOUNT", (MARGIN_END - 2), baseLine + 10, paint);
        }

        HEADING_TOP = baseLine;
        // Leaves 22 pt for the headings, which take two lines in discount mode, before the closing
        // rule.
        baseLine += 22;

        canvas.drawLine(MARGIN_SL, baseLine, MARGIN_END, baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 10;

    }

    /**
     * Renders one page: a new Paint with a 0.5 pt black stroke and the loaded typeface, the full
     * header, then as many receipt rows as fit above MARGIN_TOP_ENDFIELD. pageNumber is the
     * zero-based index passed by createPdf.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page, int pageNumber) {

        canvas = page.getCanvas();
        paint  = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);

        PageNo = pageNumber + 1;

        createPageHeaders();
        leftMargin = MARGIN_LEFT;

        // ─── First page: items below boundary header ───
        if (PageNo == 1) {

            // Page one always starts at detail row 0.
            baseLine = MARGIN_TOP_ITEM_START;

            if (DetailCur.getCount() > 0) {
                for (int i = 0; i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);
                    // A row is drawn only if its first line ends by y 800. Without discounts that
                    // allows baselines from 178 to 788, which is 62 rows. With 20 pt discount rows
                    // it allows 178 to 778, which is 31 rows. Both match the constructor's page
                    // count.
                    if ((baseLine + 10) > MARGIN_TOP_ENDFIELD) {
                        break;
                    } else {
                        lastPrintItemPosition = i;
                    }

                    paint.setTextAlign(Paint.Align.LEFT);
                    // Detail columns: 4 is the customer or shop name, 3 the voucher number, 2 the
                    // bill date and 5 the amount. In discount mode, 11 is the discount on the
                    // first line and 12 the collected amount on the line below.
                    String name12 = DetailCur.getString(4);

                    canvas.drawText(name12, (MARGIN_SL + 10), baseLine, paint);

                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(DetailCur.getString(3), (MARGIN_QTY - 2), baseLine, paint);
                    canvas.drawText(DetailCur.getString(2), (MARGIN_AMOUNT - 2), baseLine, paint);

                    if (dbUtils.isAddDiscInReceipt()) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(5)), (MARGIN_DISCOUNT - 2), baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(11)), (MARGIN_END - 2), baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(12)), (MARGIN_END - 2), (baseLine + 10), paint);
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(5)), (MARGIN_END - 2), baseLine, paint);
                    }


                    paint.setFakeBoldText(false);
                    baseLine += dbUtils.isAddDiscInReceipt() ? 20 : 10;
                }
            }

        } else {

            // ─── Continuation pages: resume after the last printed item ───
            baseLine = (MARGIN_TOP_ITEM_START);

            if (DetailCur.getCount() > 0) {
                // Resumes one past the last row drawn on the previous page. For example, without
                // discounts page 2 starts at row 62, after rows 0 to 61 filled page 1.
                for (int i = (lastPrintItemPosition + 1); i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);
                    if ((baseLine + 10) > MARGIN_TOP_ENDFIELD) {
                        break;
                    } else {
                        lastPrintItemPosition = i;
                    }

                    paint.setTextAlign(Paint.Align.LEFT);                    String name13 = DetailCur.getString(4);

                    canvas.drawText(name13, (MARGIN_SL + 10), baseLine, paint);

                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(DetailCur.getString(3), (MARGIN_QTY - 2), baseLine, paint);
                    canvas.drawText(DetailCur.getString(2), (MARGIN_AMOUNT - 2), baseLine, paint);

                    if (dbUtils.isAddDiscInReceipt()) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(5)), (MARGIN_DISCOUNT - 2), baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(11)), (MARGIN_END - 2), baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(12)), (MARGIN_END - 2), (baseLine + 10), paint);
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(5)), (MARGIN_END - 2), baseLine, paint);
                    }

                    paint.setFakeBoldText(false);
                    baseLine += dbUtils.isAddDiscInReceipt() ? 20 : 10;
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
     * Creates the document, renders totalpages A4 pages into it and writes it to fileName. Only
     * one page is open at a time: each page is started, drawn and finished before the next, and
     * writeTo runs after every page is finished.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf() {

        myPdfDocument = new PdfDocument();

        // A4 Portrait: 595x842
        pageHeight = 842;
        pageWidth = 595;

        // Save to the Share directory
        try {
            File dir;
            // From Android 11 (R) onward the public Documents directory comes from the platform
            // call. Older versions build the same path under the external storage root.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                dir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            } else {
                dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                        + File.separator + Environment.DIRECTORY_DOCUMENTS
                        + "/MPOS2.O/Share/");
            }
            if (!dir.exists()) dir.mkdirs();
            // The folder is passed to Utils.deleteFiles before writing, then created again in case
            // that call removed the folder itself.
            Utils.deleteFiles(dir);
            if (!dir.exists()) dir.mkdirs();

            File file = new File(dir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            boolean written = false;
            try {
                for (int i = 0; i < totalpages; i++) {
                    // PageInfo takes the zero-based page number; drawPage adds one for the printed
                    // label.
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                    PdfDocument.Page newPage = myPdfDocument.startPage(pageInfo);
                    drawPage(newPage, i);
                    myPdfDocument.finishPage(newPage);
                }

                myPdfDocument.writeTo(fos);
                // Set only after a full write, so the finally block deletes a partial file when
                // rendering or writing throws.
                written = true;
            } finally {
                fos.close();
                if (!written) file.delete();
            }

        } catch (Exception e) {
            // Any failure, including directory or file creation, is only logged, so the
            // constructor returns normally without a file.
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            // The document is closed in every outcome; after this, myPdfDocument can take no more
            // pages.
            myPdfDocument.close();
        }

    }
}
