/*
 * Draws a physical stock voucher as an A4 PDF and writes it to a shared Documents folder under the
 * caller's file name. The constructor works out the page count from the number of detail rows,
 * then calls createPdf, which starts each page and hands it to drawPage. drawPage paints the
 * header through createPageHeaders and then the next run of detail rows. The paint, canvas,
 * baseLine and lastPrintItemPosition fields carry state from one call to the next, so pages must
 * be drawn in ascending order. Failures are logged and not thrown.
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
import android.print.PageRange;
import android.util.Log;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class CreatePhysicalStockPDF {


    private final Context context;
    /**
     * The caller supplies all three cursors; they are only read and repositioned here, and this
     * class never closes any of them.
     */
    private final Cursor CompanyCur, MasterCur, DetailsCur;
    private final SQLiteDatabase db;
    private String fileName;
    private final AppDataStore dbUtils;

    private Paint paint;
    private Canvas canvas;
    Typeface typeface;
    public PdfDocument myPdfDocument;

    public int totalpages = 0;
    private int pageHeight;
    private int pageWidth;

    /**
     * PageNo is the 1-based page being drawn, baseLine is the current y position in points, and
     * rectfr and rectto are the top and bottom of the page border.
     */
    int PageNo, baseLine, rectfr, rectto;

    int leftMargin;

    /**
     * The x positions and y limits below are PDF points on the 595-point-wide page.
     */
    private final int MARGIN_LEFT = 40;
    private final int MARGIN_SL = 40;
    private final int MARGIN_ITEM_NAME = 60;
    /**
     * MARGIN_QTY is the x of the divider before the quantity column. MARGIN_UNIT separates the
     * quantity figure from its unit.
     */
    private final int MARGIN_QTY = 480;
    private final int MARGIN_UNIT = 530;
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

    private int HEADING_TOP = 0;
    /**
     * lastPrintItemPosition holds the index of the last detail row drawn, so the next page resumes
     * after it.
     */
    private int lastPrintItemPosition = 0, currencyNOD = 2;


    /**
     * The whole file is drawn and written during construction, so a new instance already has its
     * file on disk unless writing failed.
     */
    public CreatePhysicalStockPDF(Context context, Cursor comCursor, Cursor masterCursor, Cursor dtlCursor, String fileName) {
        this.context = context;
        CompanyCur = comCursor;
        MasterCur = masterCursor;
        DetailsCur = dtlCursor;
        this.fileName = fileName;
        PageNo = 0;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");


        // each detail row takes 12 points; 624 points of rows fit on a page
        double rn = ((dtlCursor.getCount() * 12.0));
        // For example, 60 rows take 720 points, and 720 / 624 rounds up to 2 pages. With no detail
        // rows this is 0, and no pages are started.
        totalpages = (int) Math.ceil(rn / 624.0);
        createPdf();
    }

    private void createPageHeaders() {

        baseLine = MARGIN_TOP_START;
        // 592 / 2 gives x 296, near the middle of the page, for the centred title.
        leftMargin = (592) / 2;
        // Both cursors are rewound because the header reads their first row and is redrawn on
        // every page.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("PHYSICAL STOCK", leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // For example, "Page 2 of 3" is right-aligned at x 563, just inside the right border at
        // 565.
        canvas.drawText("Page " + PageNo + " of " + totalpages, 563, baseLine + 10, paint);
        baseLine += 12;
        rectfr = baseLine;
        // The border runs 768 points, from y 44 down to 812.
        rectto = baseLine + 768;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(40, rectfr, 565, rectto, paint);
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        canvas.drawLine(264, baseLine + 14, 565, baseLine + 14, paint);
        canvas.drawLine(418, baseLine, 418, baseLine + 14, paint);

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("V.NO", 268, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0).trim(), 318, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 422, baseLine + 10, paint);
        paint.setTextSize(9);
        canvas.drawText(MasterCur.getString(1).trim(), 462, baseLine + 10, paint);
        paint.setFakeBoldText(true);

        // the godown line sits in the right column, measured from the voucher row
        int godownTop = baseLine;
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
        // An empty pin still advances baseLine, so the lines below it keep the same positions.
        canvas.drawText((CompanyCur.getString(7).trim().length() > 0) ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        // The optional GSTIN line moves the column heading from y 136 to 146.
        if (Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText("GSTIN :" + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine = baseLine + 10;
        }

        // The godown line is placed at y 69, below the voucher number row in the right-hand block.
        canvas.drawText("GODOWN : " + MasterCur.getString(3).trim() + " to " + MasterCur.getString(6).trim(), 272, godownTop + 25, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        // This vertical divider at x 264 runs from the top of the border to the end of the company
        // block.
        canvas.drawLine(264, 44, 264, baseLine, paint);
        canvas.drawLine(40, baseLine, 565, baseLine, paint);
        canvas.drawText("", 44, baseLine + 10, paint);
        canvas.drawText("ITEM NAME", 70, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("QUANTITY", 522, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        // drawDataColumn starts its divider at HEADING_TOP, the top of the heading row.
        HEADING_TOP = baseLine;
        // With GSTIN, 146 + 22 + 10 gives 178, which matches MARGIN_TOP_ITEM_START. Without it the
        // header ends at 168, but drawPage still starts the rows at 178.
        baseLine = baseLine + 22;
        canvas.drawLine(40, baseLine, 565, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine + 10;
        drawDataColumn();
    }


    private void drawDataColumn() {
        // The quantity divider at x 480 runs from the heading row down to the bottom border at
        // 812.
        canvas.drawLine(MARGIN_QTY, HEADING_TOP, MARGIN_QTY, rectto, paint);
        canvas.drawLine(MARGIN_QTY, HEADING_TOP, MARGIN_QTY, rectto, paint);
    }


    private void drawPage(PdfDocument.Page page, int pagenumber) {
        canvas = page.getCanvas();
        // A fresh Paint per page keeps alignment, size and bold settings from leaking between
        // pages.
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);
        String itemName = "";
        // createPdf passes a 0-based index, so PageNo is 1-based.
        PageNo = pagenumber + 1;
        createPageHeaders();
        leftMargin = MARGIN_LEFT;
        if (PageNo == 1) {
            // Rows always start at 178, whatever y the header reached.
            baseLine = MARGIN_TOP_ITEM_START;
            if (DetailsCur.getCount() > 0) {
                for (int j = 0; j < DetailsCur.getCount(); j++) {
                    DetailsCur.moveToPosition(j);
                    itemName = DetailsCur.getString(1);
                    // The row limit is checked before lastPrintItemPosition is set, so a row that
                    // does not fit is drawn first on the next page. Rows start at 178 and step by
                    // 12 while y + 3 stays at or below 800, so y runs 178 to 790: 52 rows, or 624
                    // points, per page.
                    if (baseLine + 3 > MARGIN_TOP_ENDFIELD)
                        break;
                    lastPrintItemPosition = j;
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(itemName, 62, baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    // The quantity is shown to three decimals, so 2.5 prints as "2.500". It is
                    // right-aligned to end at x 528, and the unit starts at 532.
                    canvas.drawText(String.format("%.3f", DetailsCur.getDouble(2)), MARGIN_UNIT - 2, baseLine + 10, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailsCur.getString(4).trim(), MARGIN_UNIT + 2, baseLine + 10, paint);

                    paint.setFakeBoldText(false);
                    baseLine = baseLine + 12;
                }
            }

        } else {
            baseLine = MARGIN_TOP_ITEM_START;
            if (DetailsCur.getCount() > 0) {
                // With 52 rows per page, page 1 ends at index 51, so page 2 starts at index 52.
                for (int j = lastPrintItemPosition + 1; j < DetailsCur.getCount(); j++) {
                    DetailsCur.moveToPosition(j);
                    itemName = DetailsCur.getString(1);
                    if (baseLine + 3 > MARGIN_TOP_ENDFIELD)
                        break;
                    lastPrintItemPosition = j;
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(itemName, 62, baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);

                    canvas.drawText(String.format("%.3f", DetailsCur.getDouble(2)), MARGIN_UNIT - 2, baseLine + 10, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailsCur.getString(4).trim(), MARGIN_UNIT + 2, baseLine + 10, paint);

                    paint.setFakeBoldText(false);
                    baseLine = baseLine + 12;
                }
            }

        }


        if (PageNo % 2 == 0)
            paint.setColor(Color.BLACK);
        else
            paint.setColor(Color.BLACK);

        page.getInfo();
    }

    /**
     * Page ranges are inclusive at both ends; an empty array gives false.
     */
    private boolean pageInRange(PageRange[] pageRanges, int pageNumber) {
        for (int i = 0; i < pageRanges.length; i++) {
            if ((pageNumber >= pageRanges[i].getStart()) && (pageNumber <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf() {
        myPdfDocument = new PdfDocument();
        // 595 by 842 points is A4.
        pageHeight = 842;
        pageWidth = 595;
        try {
            File path = null;
            // From API 30 the public Documents directory is used. Earlier versions build the path
            // from the external storage root, and both end in the same subfolder.
            if (Build.VERSION.SDK_INT >= 30) {
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            } else {
                path = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            }
            if (!path.exists()) {
                path.mkdirs();
            }

            Utils.deleteFiles(path);

            // The folder is checked again after Utils.deleteFiles, so it exists before the output
            // file is opened.
            if (!path.exists()) {
                path.mkdirs();
            }
            File mypath = new File(path, fileName);


            FileOutputStream out = new FileOutputStream(mypath);
            try {

            // One page is started per counted page; with no detail rows the loop draws nothing.
            for (int i = 0; i < totalpages; i += 1) {
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page page = myPdfDocument.startPage(pageInfo);
                drawPage(page, i);
                myPdfDocument.finishPage(page);

            }

            myPdfDocument.writeTo(out);
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                out.close();
                mypath.delete();
                throw e;
            } finally {
                out.close();
            }

        } catch (Exception e) {
            // This catch swallows the failure after logging it, so the caller is not told that
            // writing failed.
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            // The document is closed even after a failure. The output stream is closed whether or
            // not writing succeeds.
            myPdfDocument.close();
        }


    }

}
