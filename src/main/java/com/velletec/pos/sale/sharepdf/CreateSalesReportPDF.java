/*
 * Builds a multi-page A4 sales report PDF from database cursors and writes it to a shared
 * Documents folder as soon as an instance is constructed. The constructor stores the cursors,
 * reads the currency decimal count, loads an Arial font asset, computes the page count from the
 * detail row count and then calls createPdf. createPdf starts each page and hands it to drawPage,
 * which redraws the whole header through createPageHeaders and then prints up to 62 detail rows,
 * resuming after the row recorded in lastPrintItemPosition by the previous page. Because that
 * position, the canvas and the paint are shared fields overwritten per page, pages must be drawn
 * in ascending order.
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
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreateSalesReportPDF {

    private final SQLiteDatabase db;

    Typeface typeface = null;

    public PdfDocument myPdfDocument;
    private Canvas canvas;
    private Paint paint;
    // for page header
    private final Cursor CompanyCur;
    private final Cursor MasterCur;
    private final Cursor DetailCur;
    private final Cursor crTotalMaster;
    private final Cursor crItemsTotal;
    private final Cursor crSalesModeTotal;
    private final AppDataStore dbUtils;

    private final Context context;

    private final int MARGIN_LEFT = 40;
    private final int MARGIN_SL = 40;
    private final int MARGIN_ITEM_NAME = 60;
    private final int MARGIN_QTY = 484 - 94;
    private final int MARGIN_AMOUNT = 530 - 40;

    private final int MARGIN_TOP_START = 32;

    private final int MARGIN_TOP_ENDFIELD = 800;
    private final int MARGIN_TOP_ITEM_START = 178;
    private final int MARGIN_TOP_FOOTER_START = 715;

    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    private final int HSNSUMMARYSIZE = 0;
    int baseLine;
    int leftMargin;
    /**
     * Set by drawPage to the 1-based page number before createPageHeaders reads it for the "Page N
     * of M" text.
     */
    int PageNo;

    private int pageHeight;
    private int pageWidth;

    private int HEADING_TOP = 0;

    public int totalpages = 0;
    /**
     * Index of the last detail row drawn; it carries over between drawPage calls so each later
     * page resumes at the next row.
     */
    private int lastPrintItemPosition = 0;
    /**
     * Starts at 2 but is replaced in the constructor by the configured currency decimals, then
     * spliced into every "%.Nf" amount pattern.
     */
    private int currencyNOD=2;

    private String fileName;

    /**
     * Top and bottom of the outer frame; createPageHeaders sets them to 44 and 800, so the frame
     * ends exactly at MARGIN_TOP_ENDFIELD.
     */
    int rectfr,rectto;

    /**
     * All the work happens here: when the constructor returns, the file has been written or the
     * failure has only been logged. The cursors are read by column index and left open, and
     * drawing moves their positions.
     */
    public CreateSalesReportPDF(Context context, Cursor CompanyCur, Cursor MasterCur, Cursor DetailCur, Cursor crTotalMaster, Cursor crItemsTotal, Cursor crSalesModeTotal, String fileName) {
        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailCur = DetailCur;
        this.crTotalMaster = crTotalMaster;
        this.crItemsTotal = crItemsTotal;
        this.crSalesModeTotal = crSalesModeTotal;
        this.fileName = fileName;
        PageNo = 0;

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        this.currencyNOD = dbUtils.getCurrencyDecimals();

        // Loaded once and attached to the fresh Paint that drawPage creates for each page.
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/arial.ttf");
        // The row area runs from 178 (MARGIN_TOP_ITEM_START) to 800 (MARGIN_TOP_ENDFIELD), and each
        // row takes 10 points, so drawPage fits 62 rows per page. For example, 100 rows give
        // ceil(100 / 62) = 2 pages. Zero rows give zero pages, so createPdf starts no page.
        totalpages = (int) Math.ceil(DetailCur.getCount() / 62.0);

        createPdf();
    }

    /**
     * Draws the header repeated on every page: title, page counter, outer frame, godown and date
     * box, company block on the left, totals on the right and the column headings.
     */
    private void createPageHeaders() {
        int startY = 25;

        baseLine = MARGIN_TOP_START;
        // x 296 lies near the middle of the 595-point page, so the centred title lands mid-page.
        leftMargin = 272 + 24;

        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        int iy = 0;

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("Sales Report", leftMargin, baseLine, paint);

        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Page " + PageNo + " of " + totalpages, 563, baseLine + 10, paint);

        baseLine = baseLine + 12;
        rectfr = baseLine;
        rectto = baseLine + 756;

        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, 565, rectto, paint);

        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        // godown and date range
        canvas.drawLine(264, baseLine + 14, 565, baseLine + 14, paint); //horizontal line middle
        canvas.drawLine(418, baseLine, 418, baseLine + 14, paint); //vertical line middle

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("Godown", 268, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 318, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 418 + 4, baseLine + 10, paint);
        Date udinvdate = null, dudinvdate = null;
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        String disstDt = null, disendDt = null;
        try {
            // Columns 1 and 2 hold the start and end dates as yyyy-MM-dd; they are shown as
            // dd/MM/yyyy below.
            udinvdate = inputFormat.parse(MasterCur.getString(1).trim());
            dudinvdate = inputFormat.parse(MasterCur.getString(2).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        inputFormat = new SimpleDateFormat("dd/MM/yyyy");
        disstDt = inputFormat.format(udinvdate);
        disendDt = inputFormat.format(dudinvdate);

        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(disstDt + " to " + disendDt, 418 + 44, baseLine + 10, paint);

        paint.setFakeBoldText(true);

        baseLine = baseLine + 12;

        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = 40 + 2;
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);

        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine += 10;
        iy = 10;

        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);
        baseLine += iy;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);
        baseLine += iy;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);
        baseLine += iy;
        // A blank pin prints as empty text, but baseLine still advances, so an empty line stays in
        // the block.
        String pinna = CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "";
        canvas.drawText(pinna, leftMargin, baseLine, paint);
        baseLine += iy;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine += iy;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine += iy;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine += iy;
        // The registration line appears unless gstTax is 1000 or the company is unregistered;
        // gstTax 1 labels it GSTIN, any other value TRN.
        if (Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            String regstrNo = Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :";
            regstrNo += CompanyCur.getString(12);
            canvas.drawText(regstrNo, leftMargin, baseLine, paint);
            baseLine += iy;
        }

        crTotalMaster.moveToPosition(0);
        paint.setFakeBoldText(true);

        //Total Count Sales Items
        paint.setTextAlign(Paint.Align.LEFT);
        // The totals block sits at fixed y values from startY (25 + 44 = 69 for the headings),
        // independent of the company block's baseLine.
        canvas.drawText("", 272 + 6, 44 + startY, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Count", 350 + 6, 44 + startY, paint);
        canvas.drawText("Amount", 450 - 4, 44 + startY, paint);

        paint.setFakeBoldText(false);

        int totaly = 44;

        crTotalMaster.moveToPosition(0);

        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("Total Sales", 272 + 6, startY + totaly + 10, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("" + crTotalMaster.getInt(1), 350 + 6, startY + totaly + 10, paint);
        // With currencyNOD 2 the pattern is "%.2f", so an amount of 1234.5 prints as "1234.50".
        canvas.drawText(String.format("%." + this.currencyNOD + "f", crTotalMaster.getDouble(0)), 450 - 4, startY + totaly + 10, paint);
        paint.setFakeBoldText(false);

        // totaly becomes 64, so the first sales-mode row lands at y 89 and each further row 10
        // lower.
        totaly = totaly + 10 + 10;

        if (crSalesModeTotal != null) {
            for (int i = 0; i < crSalesModeTotal.getCount(); i++) {
                crSalesModeTotal.moveToPosition(i);
                paint.setTextAlign(Paint.Align.LEFT);
                // mode 0 rows show a count column, the others are indented
                if (crSalesModeTotal.getInt(3) == 0) {
                    canvas.drawText(crSalesModeTotal.getString(0), 272 + 6, startY + totaly, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(crSalesModeTotal.getString(2), 350 + 6, startY + totaly, paint);
                    canvas.drawText(String.format("%." + this.currencyNOD + "f", crSalesModeTotal.getDouble(1)), 450 - 4, startY + totaly, paint);
                    paint.setFakeBoldText(false);
                }else{
                    canvas.drawText(crSalesModeTotal.getString(0), 272 + 16, startY + totaly, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(String.format("%." + this.currencyNOD + "f", crSalesModeTotal.getDouble(1)), 450 - 4, startY + totaly, paint);
                    paint.setFakeBoldText(false);
                }
                totaly = totaly + 10;
            }
        }

        paint.setTextAlign(Paint.Align.LEFT);
        int cmnTotaly = 10;

        // Without the registration line baseLine is 136 here (company name at 56, then eight rows
        // of 10); with it, 146. The divider and the line under the block end there.
        canvas.drawLine(264, 32 + 12, 264, baseLine, paint); //vertical line dividing labels & values
        canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, paint); //line above the column headings

        canvas.drawText("", MARGIN_LEFT + 4, baseLine + cmnTotaly, paint);
        canvas.drawText("CUSTOMER/SHOP NAME", MARGIN_LEFT + 30, baseLine + cmnTotaly, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("VOUCHER NO", MARGIN_ITEM_NAME + 328, baseLine + cmnTotaly, paint);
        canvas.drawText("BILL DATE", 480 + 8, baseLine + cmnTotaly, paint);

        canvas.drawText("AMOUNT", 565 - 2, baseLine + cmnTotaly, paint);

        // Records the y of the line above the headings.
        HEADING_TOP = baseLine;
        baseLine += 10;
        baseLine += 12;

        // Line under the headings: 158 without the registration line, 168 with it. drawPage still
        // starts rows at 178, leaving a 20 or 10 point gap.
        canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 10;

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page, int pageNumber) {
        // A new Paint per page keeps alignment, size and bold settings from leaking across pages.
        canvas = page.getCanvas();

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);

        // createPdf passes the 0-based index; PageNo and the page-1 test need it 1-based.
        pageNumber++; // page numbers start with 1
        PageNo = pageNumber;

        //Page Header
        createPageHeaders();
        leftMargin = MARGIN_LEFT;

        if (pageNumber == 1) {
            // Rows always start at 178 whatever the header height, matching the 62-row count in
            // the constructor.
            baseLine = MARGIN_TOP_ITEM_START;

            if (DetailCur.getCount() > 0) {
                for (int i = 0; i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);

                    // A row is drawn only while baseLine + 10 stays within 800: baseLine runs 178,
                    // 188 … 788, and 798 + 10 = 808 stops the loop after 62 rows.
                    if ((baseLine + 10) > MARGIN_TOP_ENDFIELD) {
                        break;
                    }

                    // Updated only for drawn rows, so the breaking row is printed first on the
                    // next page.
                    lastPrintItemPosition = i;

                    paint.setTextAlign(Paint.Align.LEFT);
                    String customer = DetailCur.getString(4);
                    canvas.drawText(customer, MARGIN_LEFT + 10, baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    // Columns are right-aligned at the same x values as the headings: voucher
                    // number (column 3) at 388 and date (column 2) at 488, printed as stored. The
                    // amount (column 5) goes at 563.
                    canvas.drawText(DetailCur.getString(3), MARGIN_ITEM_NAME + 328, baseLine, paint);
                    canvas.drawText(DetailCur.getString(2), 480 + 8, baseLine, paint);
                    canvas.drawText(String.format("%." + this.currencyNOD + "f", DetailCur.getDouble(5)), 565 - 2, baseLine, paint);

                    paint.setFakeBoldText(false);
                    baseLine += 10;
                }
            }

        } else {
            baseLine = MARGIN_TOP_ITEM_START;

            if (DetailCur.getCount() > 0) {

                // Continues one past the previous page's last row. This relies on drawPage running
                // in page order with this object's state untouched between calls.
                for (int i = lastPrintItemPosition + 1; i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);

                    if ((baseLine + 10) > MARGIN_TOP_ENDFIELD) {
                        break;
                    }

                    lastPrintItemPosition = i;

                    paint.setTextAlign(Paint.Align.LEFT);
                    String customer = DetailCur.getString(4);
                    canvas.drawText(customer, MARGIN_LEFT + 10, baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(DetailCur.getString(3), MARGIN_ITEM_NAME + 328, baseLine, paint);
                    canvas.drawText(DetailCur.getString(2), 480 + 8, baseLine, paint);
                    canvas.drawText(String.format("%." + this.currencyNOD + "f", DetailCur.getDouble(5)), 565 - 2, baseLine, paint);

                    paint.setFakeBoldText(false);
                    baseLine += 10;
                }
            }
        }

        if (pageNumber % 2 == 0)
            paint.setColor(Color.BLACK);
        else
            paint.setColor(Color.BLACK);

        page.getInfo();
    }

    // write the document content
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf() {

        // create a new document
        myPdfDocument = new PdfDocument();
        // 595 × 842 points is A4 size.
        pageHeight = 842;
        pageWidth = 595;

        try {
            File directory;
            // From SDK 30 the public Documents directory is requested directly; earlier releases
            // build the same relative path under the external storage root.
            if (Build.VERSION.SDK_INT >= 30)
                directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            else
                directory = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");

            if (!directory.exists())
                directory.mkdirs();

            // The folder is checked and created again after Utils.deleteFiles, so it exists before
            // the file is opened whatever that call did to it.
            Utils.deleteFiles(directory);

            if (!directory.exists())
                directory.mkdirs();

            File file = new File(directory, fileName);
            // Try-with-resources closes the stream before the catch block runs, so the delete acts
            // on a closed file.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {

            for (int i = 0; i < totalpages; i++) {
                // The PageInfo page number is the 0-based index i, the same value drawPage
                // converts to 1-based.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page page = myPdfDocument.startPage(pageInfo);
                drawPage(page, i);
                myPdfDocument.finishPage(page);
            }

            myPdfDocument.writeTo(fileOutputStream);
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                file.delete();
                throw e;
            }
        } catch (Exception e) {
            // Every failure, including the rethrown one, stops here and is only logged; the
            // constructor's caller gets no exception.
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            // The document is closed on every path, so the public myPdfDocument is already closed
            // when the constructor returns.
            myPdfDocument.close();
        }
    }
}
