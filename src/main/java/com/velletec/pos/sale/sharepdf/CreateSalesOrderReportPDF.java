/*
 * Renders an order report as a multi-page PDF and writes it to a shared documents folder as soon
 * as the object is constructed. The constructor stores cursors for the company, report master,
 * order rows and totals, works out the page count from the row count, then calls createPdf, which
 * opens the output file and loops over pages. Each page goes through drawPage, which draws the
 * common header with createPageHeaders and then as many order rows as fit. The fields baseLine,
 * paint, canvas and PageNo are drawing state rewritten for each page, while lastPrintItemPosition
 * carries the index of the last row drawn so the next page resumes after it, which requires pages
 * to be drawn in order.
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreateSalesOrderReportPDF {
    /**
     * Current vertical text position in PDF points, moved down the page as each header line or row
     * is drawn.
     */
    int baseLine;
    int leftMargin;
    /**
     * Top and bottom y of the page frame rectangle, both set in createPageHeaders.
     */
    int rectfr;
    int rectto;
    private final int MARGIN_LEFT = 40;
    private final int MARGIN_SL = 40;
    private final int MARGIN_ITEM_NAME = 60;
    /**
     * MARGIN_QTY positions the voucher and bill-date columns, whose right edges fall at 388 and
     * 488.
     */
    private final int MARGIN_QTY = 390;
    private final int MARGIN_AMOUNT = 490;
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
    private final Context context;
    public PdfDocument myPdfDocument;
    // page
    public int totalpages = 0;
    int PageNo;


    /*
     * Resource
     *
     * */
    private Paint paint;
    private Canvas canvas;
    private int pageHeight;
    private int pageWidth;
    private int HEADING_TOP = 0;
    /**
     * Index of the last order row drawn; a later page starts from the next index, so it must
     * survive between drawPage calls. With no rows it stays 0.
     */
    private int lastPrintItemPosition = 0;



    /*
     * Print Data
     * */

    private final Cursor CompanyCur;
    private final Cursor MasterCur;
    private final Cursor DetailCur;
    private final Cursor crTotalMaster;
    private final Cursor crItemsTotal;
    private final Cursor crSalesModeTotal;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    /**
     * Decimals used in every amount format string, replaced from dbUtils in the constructor; for
     * example 2 gives "%.2f".
     */
    private int currencyNOD = 2;
    Typeface typeface;

    private String fileName;

    public CreateSalesOrderReportPDF(Context localContext, Cursor CompanyCur, Cursor MasterCur,
                                     Cursor DetailCur,Cursor crTotalMaster, Cursor crItemsTotal,
                                     Cursor crSalesModeTotal, String FileName) {

        context = localContext;

        this.CompanyCur = CompanyCur;

        this.MasterCur = MasterCur;

        this.DetailCur = DetailCur;

        this.crTotalMaster = crTotalMaster;

        this.crItemsTotal = crItemsTotal;

        this.crSalesModeTotal = crSalesModeTotal;

        fileName = FileName;

        PageNo = 0;

        db = MRApplication.db;

        dbUtils = MRApplication.dbUtils;

        currencyNOD = dbUtils.getCurrencyDecimals();

        // The font is loaded once here and applied to each page's new Paint in drawPage.
        typeface = Typeface.createFromAsset(localContext.getAssets(), "fonts/arial.ttf");

        int totalSize = DetailCur.getCount();
        // Each row takes 10 units and 62 rows fit between 178 and 800, so 100 rows give
        // ceil(100 / 62) = 2 pages. With zero rows one page still carries the header and totals.
        totalpages = Math.max(1, (int) Math.ceil((double) totalSize / 62));
        // Building the object writes the file, and createPdf catches its own exceptions, so the
        // constructor does not report a failed write to its caller.
        createPdf();

    }

    /**
     * Draws what every page repeats: title and page number, frame, godown and date-range band,
     * company block on the left, order count and total on the right, and the column headings. It
     * relies on drawPage having set canvas, paint and PageNo, and leaves baseLine under the
     * heading rule, which drawPage then overrides with 178.
     */
    private void createPageHeaders() {
        baseLine = MARGIN_TOP_START;
        leftMargin = 296;
        // Both cursors are read from their first row on every page, so each page gets the same
        // header.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("Order Report", leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Page " + PageNo + " of " + totalpages, 563, baseLine + 10, paint);

        // With the title at 32, the frame and the godown/date band start at 44; the band is 14
        // tall and is closed by the line at 58.
        rectfr = baseLine = baseLine + 12;
        // the frame ends 768 below the original top line
        rectto = rectfr + 756;

        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(40, rectfr, 565, rectto, paint);

        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawLine(264, baseLine + 14, 565, baseLine + 14, paint);
        canvas.drawLine(418, baseLine, 418, baseLine + 14, paint);

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("Godown", 268, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 318, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 422, baseLine + 10, paint);

        Date FromDate = null, ToDate = null;

        DateFormat DateF = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Master columns 1 and 2 hold the from and to dates as yyyy-MM-dd text; they are
            // parsed here and reformatted below as dd/MM/yyyy for display.
            FromDate = DateF.parse(MasterCur.getString(1).trim());
            ToDate = DateF.parse(MasterCur.getString(2).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        DateF = new SimpleDateFormat("dd/MM/yyyy");

        String TpDATE = DateF.format(FromDate), TpDATE2 = DateF.format(ToDate);

        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(TpDATE + " to " + TpDATE2, 462, baseLine + 10, paint);


        paint.setFakeBoldText(true);
        // totals box on the right is positioned from the top of the company block
        int totalsTop = baseLine;
        // Company lines start 12 below the band top, at 56, and each following line is 10 lower.
        baseLine = baseLine + 12;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = 42;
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
        // A blank pin draws an empty string but baseLine still advances, so the following lines
        // keep their positions.
        canvas.drawText((CompanyCur.getString(7).trim().length() > 0) ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        // The tax line is added only when the gstTax feature is not 1000 and the company is not
        // unregistered; a value of 1 labels it GSTIN and any other value TRN. Without it the
        // company block ends at 136 instead of 146.
        if (Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine = baseLine + 10;
        }
        crTotalMaster.moveToPosition(0);
         {
            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("", 278, totalsTop + 25, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("Count", 356, totalsTop + 25, paint);
            canvas.drawText("Amount", 446, totalsTop + 25, paint);
            paint.setFakeBoldText(false);

            crTotalMaster.moveToPosition(0);
            /*SET MASTER TOTAL*/
            {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText("Total Order", 278, totalsTop + 35, paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                // The total row sits at totalsTop + 35 = 79; column 1 of the totals cursor is the
                // order count and column 0 the amount, so 1234.5 with two decimals prints as
                // 1234.50.
                canvas.drawText("" + crTotalMaster.getInt(1), 356, totalsTop + 35, paint);
                canvas.drawText(String.format("%."+currencyNOD+"f", crTotalMaster.getDouble(0)), 446, totalsTop + 35, paint);

            }
            paint.setFakeBoldText(false);
            paint.setTextAlign(Paint.Align.LEFT);
            // The vertical divider runs from the frame top at 44 down to the end of the company
            // block, separating the address from the totals.
            canvas.drawLine(264, 44, 264, baseLine, paint);
            canvas.drawLine(40, baseLine, 565, baseLine, paint);

            canvas.drawText("", MARGIN_SL + 4, baseLine + 10, paint);
            canvas.drawText("CUSTOMER/SHOP NAME", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("VOUCHER NO", MARGIN_QTY - 2, baseLine + 10, paint);
            canvas.drawText("BILL DATE", MARGIN_QTY + 98, baseLine + 10, paint);
            canvas.drawText("AMOUNT", 563, baseLine + 10, paint);

            //set item heading box
            HEADING_TOP = baseLine;
            // Headings sit 10 below the end of the company block and the rule under them 22 below
            // it. With the tax line the rule lands at 168, so the first row at 178 is 10 under it;
            // without the tax line the rule is at 158.
            baseLine = baseLine + 22;
            canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            baseLine = baseLine + 10;


        }

    }

    /**
     * Draws one page: makes a fresh Paint, numbers the page from the zero-based index, draws the
     * header, then draws order rows from y 178 at 10-point steps until the next row would pass the
     * bottom limit.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page, int pageno) {

        canvas = page.getCanvas();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);
        PageNo = pageno + 1;
        createPageHeaders();
        leftMargin = MARGIN_LEFT;
        if (PageNo == 1) {
            // Page one starts from row 0, and its loop records each drawn index so the next page
            // knows where to resume.
            baseLine = MARGIN_TOP_ITEM_START;

            boolean isItemsExists = DetailCur.getCount() > 0;

            if (isItemsExists) {

                for (int i = 0; i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);

                    // A row is drawn only while baseLine <= 790. Starting at 178 in steps of 10,
                    // that is 62 rows per page, which agrees with the 62 used for
                    // totalpages.
                    if ((baseLine + 10) > MARGIN_TOP_ENDFIELD) {
                        break;
                    }
                    //SET LAST PRINT POSITION
                    lastPrintItemPosition = i;
                    {
                        {
                            paint.setTextAlign(Paint.Align.LEFT);
                            // Detail columns are 4 for the customer or shop name, 3 for the
                            // voucher number, 2 for the bill date and 5 for the amount, which
                            // alone is formatted to currencyNOD decimals.
                            String ItemName = DetailCur.getString(4);
                            {
                                canvas.drawText(ItemName, 50, baseLine, paint);
                                paint.setTextAlign(Paint.Align.RIGHT);
                                canvas.drawText(DetailCur.getString(3), MARGIN_QTY - 2, baseLine, paint);
                                canvas.drawText(DetailCur.getString(2), MARGIN_QTY + 98, baseLine, paint);
                                canvas.drawText(String.format("%."+currencyNOD+"f",DetailCur.getDouble(5)), 563, baseLine, paint);
                                paint.setFakeBoldText(false);
                                baseLine = baseLine + 10;

                            }

                        }

                    }
                }
            }

        } else {
            baseLine = MARGIN_TOP_ITEM_START;
            if (DetailCur.getCount() > 0) {
                // Resumes one past the last row drawn on the previous page; after rows 0 to 61 on
                // page one, page two starts at row 62.
                for (int i = lastPrintItemPosition + 1; i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);

                    if ((baseLine + 10) > MARGIN_TOP_ENDFIELD) {
                        break;
                    }
                    //SET LAST PRINT POSITION

                    lastPrintItemPosition = i;

                    {
                        {
                            paint.setTextAlign(Paint.Align.LEFT);
                            String ItemName = DetailCur.getString(4);
                            {
                                canvas.drawText(ItemName, 50, baseLine, paint);
                                paint.setTextAlign(Paint.Align.RIGHT);
                                canvas.drawText(DetailCur.getString(3), MARGIN_QTY - 2, baseLine, paint);
                                canvas.drawText(DetailCur.getString(2), MARGIN_QTY + 98, baseLine, paint);
                                canvas.drawText(String.format("%."+currencyNOD+"f",DetailCur.getDouble(5)), 563, baseLine, paint);
                                paint.setFakeBoldText(false);
                                baseLine = baseLine + 10;
                            }
                        }
                    }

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

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf() {

        myPdfDocument = new PdfDocument();
        // Pages are 595 by 842 points, the A4 size in PDF units.
        pageHeight = 842;
        pageWidth = 595;


        try {
            File targetFile;
            // From API level 30 the public Documents directory is requested directly; older
            // versions build the same relative path under the external storage root.
            if (android.os.Build.VERSION.SDK_INT >= 30) {
                targetFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            } else {
                File path = Environment.getExternalStorageDirectory();
                path = new File(path.getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
                targetFile = path;
            }
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }

            // The folder is passed to Utils.deleteFiles before writing and recreated if it no
            // longer exists, so the new file has a parent directory to go in.
            Utils.deleteFiles(targetFile);
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
            File file = new File(targetFile, fileName);

            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                // Pages are started, drawn and finished one at a time in index order, because
                // PdfDocument keeps only one page open at once and drawPage depends on
                // lastPrintItemPosition from the previous page.
                for (int i = 0; i < totalpages; i++) {
                    PdfDocument.PageInfo myPageInfo = new PdfDocument.PageInfo.
                            Builder(pageWidth, pageHeight, i).
                            create();
                    PdfDocument.Page myPage = myPdfDocument.startPage(myPageInfo);
                    drawPage(myPage, i);
                    myPdfDocument.finishPage(myPage);
                }

                myPdfDocument.writeTo(outputStream);
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                outputStream.close();
                file.delete();
                throw e;
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            // Failures in creating the folder, opening the stream, drawing or writing all end here
            // and are only logged.
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            // The document is closed in every case, so myPdfDocument takes no more pages once the
            // constructor returns.
            myPdfDocument.close();
        }
    }
}
