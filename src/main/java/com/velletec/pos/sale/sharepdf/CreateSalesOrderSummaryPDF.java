/*
 * Renders an order item summary as a multi-page PDF from three cursors (company, order master and
 * detail rows) and writes it into a Share folder under the Documents directory. The constructor
 * works out the column positions and the page count, then calls createPdf, so building the object
 * produces the file. createPdf opens one page at a time and hands it to drawPage, which resets the
 * paint, draws the repeated header through createPageHeaders and then prints detail rows until the
 * page is full. Rows carry over between pages through lastPrintItemPosition, so pages must be
 * drawn in ascending order starting at zero.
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
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class CreateSalesOrderSummaryPDF {
    private final Context context;
    private UserMenuSettings userMenuSettings;
    private Paint paint;
    private Canvas canvas;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;

    /**
     * Header values are read from the first row of the company and master cursors; detail rows are
     * read by position.
     */
    private final Cursor CompanyCur, MasterCur, DetailCur;
    private String fileName;
    /**
     * Number of decimal places for the amount column, read once from the currency settings.
     */
    private int currencyNOD;

    private int pageHeight;
    private int pageWidth;
    public PdfDocument myPdfDocument;

    /**
     * baseLine is the vertical pen position shared by header and row drawing; PageNo is the
     * 1-based number printed in the header.
     */
    int baseLine, leftMargin, rectfr, rectto, PageNo;
    Typeface typeface;
    private final int MARGIN_LEFT = 40;
    private final int MARGIN_SL = 40;
    private final int MARGIN_ITEM_NAME = 60;
    private final int MARGIN_UNIT = 310;
    /**
     * These are not final because the constructor moves them when the amount column is hidden.
     * Text is drawn right-aligned 2 points left of each value, so each one is the right edge of
     * the column before it: UNIT ends at MARGIN_FQTY, FREE QTY at MARGIN_QTY and BILL QTY at
     * MARGIN_AMOUNT.
     */
    private int MARGIN_FQTY = 350;
    private int MARGIN_QTY = 420;
    private int MARGIN_AMOUNT = 490;

    public int totalpages = 0;
    private final int MARGIN_TOP_START = 32;
    /**
     * Rows stop when the next one would pass this y, which equals the bottom of the frame drawn in
     * createPageHeaders (44 + 756).
     */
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
     * Index of the last detail row drawn; the next page resumes at the row after it.
     */
    private int lastPrintItemPosition = 0;

    public CreateSalesOrderSummaryPDF(Context context, Cursor cur, Cursor crs, Cursor drs, String fileName) {

        this.context = context;
        CompanyCur = cur;
        MasterCur = crs;
        DetailCur = drs;
        this.fileName = fileName;

        PageNo = 0;

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        currencyNOD = dbUtils.getCurrencyDecimals();

        userMenuSettings = Utils.getUserSettings();
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");

        // With SRRate 0 there is no AMOUNT column, so UNIT and FREE QTY move right by 565 - 490 =
        // 75, to 425 and 495, and BILL QTY takes the right edge at 563.
        if (userMenuSettings.SRRate == 0) {
            int adjxpos = 565 - MARGIN_AMOUNT;
            MARGIN_FQTY = MARGIN_FQTY + adjxpos;
            MARGIN_QTY = MARGIN_QTY + adjxpos;
        }

        // 62 rows of 10 fit between the item start and the end line of a page
        int MAXROWPERPAGE = 620;
        int ROWSIZE = 10;
        double TOTALSIZE_CALC = ROWSIZE * drs.getCount();
        // For example, 100 detail rows give 1000 / 620 = 1.61, rounded up to 2 pages.
        totalpages = (int) Math.ceil(TOTALSIZE_CALC / MAXROWPERPAGE);

        // The PDF is built and written before the constructor returns.
        createPdf();
    }

    private void createPageHeaders() {

        // The title is centred on x 296, roughly the middle of the frame that runs from 40 to 565.
        baseLine = MARGIN_TOP_START;
        leftMargin = 296;

        // Both cursors are rewound on every page, so each header shows the same first rows.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("Order Item Summary", leftMargin, baseLine, paint);


        //PAGE NO
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // PageNo has already been set by drawPage for the page being drawn.
        canvas.drawText(("Page " + PageNo) + " of " + totalpages, 563, baseLine + 10, paint);

        baseLine += 12;
        rectfr = baseLine;
        // The frame runs from y 44 to 800 and encloses the header and all item rows.
        rectto = baseLine + 756;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(40, rectfr, 565, rectto, paint);

        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        // A small cell at the top right of the frame, split at x 418 into godown and date.
        canvas.drawLine(264, baseLine + 14, 565, baseLine + 14, paint);
        canvas.drawLine(418, baseLine, 418, baseLine + 14, paint);

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("Godown", 268, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        // Master column 0 fills the godown cell and column 1 fills the date cell.
        canvas.drawText(MasterCur.getString(0), 318, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 422, baseLine + 10, paint);
        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(MasterCur.getString(1).trim(), 462, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        baseLine += 12;

        // company address
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = 40 + 2;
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
        // The Pin label is printed only when the stored value is not blank after trimming.
        String str = CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "";
        canvas.drawText(str, leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);

        baseLine += 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);

        baseLine += 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);

        baseLine += 10;
        // The tax line is skipped when gstTax is 1000 or the company is unregistered. When it is
        // shown, gstTax 1 labels it GSTIN and any other value labels it TRN. It adds one 10-point
        // line, which pushes the heading band down by 10.
        if (Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            String gstNo = Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :";
            canvas.drawText((gstNo) + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine += 10;
        }

        // A vertical rule at x 264 from the frame top to the end of the address block separates
        // the address from the godown and date cell.
        canvas.drawLine(264, 44, 264, baseLine, paint);

        canvas.drawLine(40, baseLine, 565, baseLine, paint);

        canvas.drawText("", MARGIN_SL + 4, baseLine + 10, paint);
        canvas.drawText("GROUP / ITEM NAME", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);

        paint.setTextAlign(Paint.Align.RIGHT);

        // Headings are right-aligned so they line up with the right-aligned values drawn below
        // them in drawPage.
        canvas.drawText("UNIT", MARGIN_FQTY - 2, baseLine + 10, paint);

        canvas.drawText("FREE QTY", MARGIN_QTY - 2, baseLine + 10, paint);

        canvas.drawText("BILL QTY", userMenuSettings.SRRate == 1 ? MARGIN_AMOUNT - 2 : 563, baseLine + 10, paint);
        if (userMenuSettings.SRRate == 1)
            canvas.drawText("AMOUNT", 563, baseLine + 10, paint);

        HEADING_TOP = baseLine = baseLine;

        // The rule under the headings lands at y 158 without the tax line and at 168 with it.
        // drawPage then restarts rows at the fixed y 178, which is below both.
        baseLine += 22;
        canvas.drawLine(40, baseLine, 565, baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 10;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page, int pageNumber) {
        Canvas curCanvas = page.getCanvas();

        this.canvas = curCanvas;

        // A fresh Paint for each page means alignment, bold and size left over from the previous
        // page do not carry over.
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);

        // This is set before createPageHeaders because the header prints it.
        PageNo = pageNumber + 1;

        createPageHeaders();

        leftMargin = MARGIN_LEFT;

        // Both branches draw rows in the same way and differ only in where they start: the first
        // page starts at row 0 and later pages start just after lastPrintItemPosition.
        if (pageNumber + 1 == 1) {

            baseLine = MARGIN_TOP_ITEM_START;
            if (DetailCur.getCount() > 0) {
                for (int i = 0; i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);
                    String ItemName = DetailCur.getString(1);

                    // The check runs before lastPrintItemPosition is updated, so the row that does
                    // not fit becomes the first row of the next page. Rows land at 178, 188 and so
                    // on up to 788, and the next row at 798 stops the loop because 808 > 800.
                    if (baseLine + 10 > MARGIN_TOP_ENDFIELD)
                        break;

                    lastPrintItemPosition = i;

                    paint.setTextAlign(Paint.Align.LEFT);
                    // Column 6 equal to 0 marks a group row, drawn bold at x 50; all other rows
                    // are item rows, indented to x 70.
                    if (DetailCur.getInt(6) == 0) {
                        paint.setFakeBoldText(true);
                        ItemName = DetailCur.getString(1);
                        canvas.drawText(ItemName, 50, baseLine, paint);

                        paint.setTextAlign(Paint.Align.RIGHT);

                        // Column 3 is the bill quantity, 7 the free quantity, 4 the unit and 5 the
                        // amount, matching the headings. Quantities always show three decimals.
                        canvas.drawText(String.format("%.3f", DetailCur.getDouble(3)), userMenuSettings.SRRate == 1 ? MARGIN_AMOUNT - 2 : 563, baseLine, paint);
                        canvas.drawText(String.format("%.3f", DetailCur.getDouble(7)), MARGIN_QTY - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(4), MARGIN_FQTY - 2, baseLine, paint);

                        if (userMenuSettings.SRRate == 1)
                            canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(5)), 563, baseLine, paint);

                        paint.setFakeBoldText(false);
                    } else {
                        final String subItemName = DetailCur.getString(1);
                        canvas.drawText(subItemName, MARGIN_ITEM_NAME + 10, baseLine, paint);

                        paint.setTextAlign(Paint.Align.RIGHT);

                        canvas.drawText(String.format("%.3f", DetailCur.getDouble(3)), userMenuSettings.SRRate == 1 ? MARGIN_AMOUNT - 2 : 563, baseLine, paint);
                        canvas.drawText(String.format("%.3f", DetailCur.getDouble(7)), MARGIN_QTY - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(4), MARGIN_FQTY - 2, baseLine, paint);
                        if (userMenuSettings.SRRate == 1)
                            canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(5)), 563, baseLine, paint);
                    }
                    baseLine = baseLine + 10;

                }
            }
        } else {
            baseLine = MARGIN_TOP_ITEM_START;
            if (DetailCur.getCount() > 0) {
                // The loop resumes just after the last row drawn on the previous page, so skipping
                // a page or drawing pages out of order would misplace rows.
                for (int i = (lastPrintItemPosition + 1); i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);
                    String ItemName = DetailCur.getString(1);

                    if (baseLine + 10 > MARGIN_TOP_ENDFIELD)
                        break;

                    lastPrintItemPosition = i;

                    paint.setTextAlign(Paint.Align.LEFT);
                    if (DetailCur.getInt(6) == 0) {
                        paint.setFakeBoldText(true);
                        ItemName = DetailCur.getString(1);
                        canvas.drawText(ItemName, 50, baseLine, paint);

                        paint.setTextAlign(Paint.Align.RIGHT);

                        canvas.drawText(String.format("%.3f", DetailCur.getDouble(3)), userMenuSettings.SRRate == 1 ? MARGIN_AMOUNT - 2 : 563, baseLine, paint);
                        canvas.drawText(String.format("%.3f", DetailCur.getDouble(7)), MARGIN_QTY - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(4), MARGIN_FQTY - 2, baseLine, paint);

                        if (userMenuSettings.SRRate == 1)
                            canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(5)), 563, baseLine, paint);

                        paint.setFakeBoldText(false);
                    } else {
                        final String subItemName = DetailCur.getString(1);
                        canvas.drawText(subItemName, MARGIN_ITEM_NAME + 10, baseLine, paint);

                        paint.setTextAlign(Paint.Align.RIGHT);

                        canvas.drawText(String.format("%.3f", DetailCur.getDouble(3)), userMenuSettings.SRRate == 1 ? MARGIN_AMOUNT - 2 : 563, baseLine, paint);
                        canvas.drawText(String.format("%.3f", DetailCur.getDouble(7)), MARGIN_QTY - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(4), MARGIN_FQTY - 2, baseLine, paint);

                        if (userMenuSettings.SRRate == 1)
                            canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(5)), 563, baseLine, paint);
                    }
                    baseLine = baseLine + 10;

                }
            }
        }

        if ((pageNumber + 1) % 2 == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }

        page.getInfo();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf() {
        myPdfDocument = new PdfDocument();

        // 595 by 842 points is an A4 portrait page.
        pageHeight = 595 + 247;
        pageWidth = 595;

        FileOutputStream fos = null;
        try {
            File file2db;
            // From Android R onward the public Documents directory is used; older versions build
            // the same path from the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                file2db = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            } else {
                file2db = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator
                        + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            }

            if (!file2db.exists())
                file2db.mkdirs();

            // Utils.deleteFiles runs on the share folder before the new report is written into it.
            Utils.deleteFiles(file2db);

            // mkdirs is repeated in case the folder no longer exists after the clean-up.
            if (!file2db.exists())
                file2db.mkdirs();

            File reportFile = new File(file2db, fileName);
            fos = new FileOutputStream(reportFile);
            try {

            // Pages are started, drawn and finished one at a time, because PdfDocument allows only
            // one open page. With no detail rows, totalpages is 0 and the loop adds no page.
            for (int i = 0; i < totalpages; i++) {

                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();

                PdfDocument.Page page = myPdfDocument.startPage(pageInfo);
                drawPage(page, i);
                myPdfDocument.finishPage(page);
            }

            //write the document content
            myPdfDocument.writeTo(fos);
            fos.close();
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                fos.close();
                reportFile.delete();
                throw e;
            }
        } catch (Exception e) {
            // Any failure is only logged, and no error reaches the caller; the file is then missing.
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            // This close also runs after the explicit closes above; closing a FileOutputStream
            // that is already closed has no effect.
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception ignored) {
            }
            //close the document
            myPdfDocument.close();
        }
    }
}
