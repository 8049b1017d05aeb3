/*
 * Renders a sales item summary from three database cursors into a multi-page A4 PDF file under a
 * shared Documents folder, and the constructor does all of this work. The constructor fixes the
 * column positions from the user settings and counts pages at 62 detail rows each. It then calls
 * createPdf, which opens the output file and, for each page in order, starts it, passes it to
 * drawPage and finishes it. drawPage repaints the bordered header through createPageHeaders, then
 * draws detail rows starting after the row the previous page ended on, so pages must be drawn in
 * ascending order. Failures are only logged and leave no output file.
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

public class CreateSalesSummaryPDF {

    /**
     * Closed at the end of createPdf, so once the constructor returns it can no longer take pages.
     */
    public PdfDocument myPdfDocument;
    public int totalpages = 0;
    /**
     * One-based number of the page being drawn, set by drawPage and printed in the "Page n of m"
     * label.
     */
    int PageNo;
    /**
     * Top and bottom y of the border rectangle around each page, which come to 44 and 800 with the
     * fixed header steps.
     */
    int rectfr;
    int rectto;
    private final Context context;
    private final Cursor CompanyCur;
    private final Cursor MasterCur;
    private final Cursor DetailCur;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    private final int MARGIN_LEFT = 40;
    private final int MARGIN_SL = 40;
    private final int MARGIN_ITEM_NAME = 60;
    private final int MARGIN_UNIT = 310;
    /**
     * Right edges of the unit, free-quantity and bill-quantity columns, in that order (350, 420
     * and 490 by default), with each value right-aligned two points to their left.
     */
    private int MARGIN_FQTY = MARGIN_UNIT + 40;
    private int MARGIN_QTY = MARGIN_FQTY + 70;
    private int MARGIN_AMOUNT = MARGIN_QTY + 70;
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
     * Index of the last detail row drawn, carried from one drawPage call to the next so the
     * following page resumes at the row after it.
     */
    private int lastPrintItemPosition = 0;
    /**
     * Decimal places for amounts, replaced in the constructor by the database setting.
     */
    private int currencyNOD = 2;
    private String fileName;
    private Paint paint;
    private Canvas canvas;
    private int pageWidth;
    private int pageHeight;
    private UserMenuSettings userMenuSettings;
    /**
     * Current drawing y and x, shared between createPageHeaders and drawPage.
     */
    int baseLine, leftMargin;

    Typeface typeface;
    /**
     * Builds and writes the whole file before returning, so MRApplication.dbUtils must already be
     * set and the cursors must stay open until then.
     */
    public CreateSalesSummaryPDF(Context context, Cursor compCursor, Cursor masterCursor, Cursor detailCursor,String filename) {
        this.context = context;
        CompanyCur = compCursor;
        MasterCur = masterCursor;
        DetailCur = detailCursor;
        this.fileName = filename;
        this.PageNo = 0;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        currencyNOD = dbUtils.getCurrencyDecimals();
        userMenuSettings = Utils.getUserSettings();
        typeface = Typeface.createFromAsset(context.getAssets(),"fonts/arial.ttf");
       // Worked example: MARGIN_AMOUNT is 490, so both columns move right by 75. Unit then ends at
       // 425 and free quantity at 495, and bill quantity moves to 563.
       if (userMenuSettings.SRRate == 0) {
           // Without the amount column, shift the quantity columns to the right edge
           MARGIN_FQTY = MARGIN_FQTY+(565-MARGIN_AMOUNT);
           MARGIN_QTY = MARGIN_QTY+(565-MARGIN_AMOUNT);
       }
        // Each row takes 10 points and 800 minus 178 leaves room for 62 whole rows per page. For
        // example, 100 detail rows give ceil(100 / 62) = 2 pages, and zero rows give zero pages.
        totalpages = (int) Math.ceil(((double) detailCursor.getCount()) / ((MARGIN_TOP_ENDFIELD - MARGIN_TOP_ITEM_START) / 10));
        // Runs only after totalpages is set, because every page header prints it.
        createPdf();

    }

    /**
     * Draws one page's fixed header with the current canvas and paint, reading company columns 3
     * to 10 and 12 and master columns 0 and 1. Both cursors are moved to their first row each
     * time, so their earlier position doesn't matter.
     */
    private void createPageHeaders() {


        baseLine = MARGIN_TOP_START;
        leftMargin = 40+256;
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("Sales Item Summary", leftMargin, baseLine, paint);
        paint.setTextSize(8);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned at 563, two points inside the border's right edge at 565; this is the same
        // x used for the rightmost column throughout.
        canvas.drawText("Page " + PageNo + " of " + totalpages, 563, baseLine + 10, paint);


        baseLine = baseLine + 12;
        rectfr = baseLine;
        // The border spans 756 points, from 44 down to 800, which is the same bottom the row loop
        // stops at.
        rectto = rectfr + 756;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, 565, rectto, paint);


        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        // The godown and date cells fill the right part of the header from x 264, split into two
        // by a divider at x 418.
        canvas.drawLine(264, baseLine + 14, 565, baseLine + 14, paint); //Y 2
        canvas.drawLine(264 + 154, baseLine, 264 + 154, baseLine + 14, paint);//X11
        paint.setTextSize(8);
        canvas.drawText("Godown", 264 + 4, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 264 + 54, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 264 + 158, baseLine + 10, paint);

        paint.setTextSize(9);
        canvas.drawText(MasterCur.getString(1).trim(), 264 + 158 + 40, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        baseLine = baseLine + 12;

        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin=42;
        paint.setTextSize(MIDIUM_SIZE+2);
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

        // The Pin label is printed only when column 7 has non-blank text; otherwise an empty
        // string is drawn, but the line is still advanced.
        canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;

        // The tax id line is added only when gstTax isn't 1000 and the company isn't unregistered;
        // a gstTax of 1 labels it GSTIN and any other value labels it TRN.
        if (Utils.getApplicationFeatures().gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText((Utils.getApplicationFeatures().gstTax==1 ? "GSTIN :" : "TRN :") + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine = baseLine + 10;
        }
        // Drawn after the company lines so the divider reaches down to wherever the optional tax
        // line left baseLine.
        canvas.drawLine(264, MARGIN_TOP_START + 12, 264, baseLine, paint);//X1

        canvas.drawLine(40, baseLine, 565, baseLine, paint);//Y 4

        canvas.drawText("", MARGIN_SL+4, baseLine + 10, paint);
        canvas.drawText("GROUP / ITEM NAME", MARGIN_ITEM_NAME+10, baseLine + 10, paint);


        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("UNIT", MARGIN_FQTY - 2, baseLine + 10, paint);
        canvas.drawText("FREE QTY", MARGIN_QTY - 2, baseLine + 10, paint);
       // Without the amount column, bill quantity takes the rightmost position at 563.
       canvas.drawText("BILL QTY", (userMenuSettings.SRRate == 1) ? MARGIN_AMOUNT - 2 : 563, baseLine + 10, paint);
        if (userMenuSettings.SRRate == 1)
            canvas.drawText("AMOUNT", 563, baseLine + 10, paint);


        // Records the y of the line above the column headings.
        HEADING_TOP = baseLine;
        baseLine = baseLine + 22;
        canvas.drawLine(40, baseLine, 565, baseLine, paint);//Y 6
        paint.setTextAlign(Paint.Align.LEFT);


        // baseLine ends 32 points below the heading line, but drawPage then resets it to 178 for
        // the rows.
        baseLine = baseLine + 10;

    }


    @TargetApi(19)
    private void drawPage(final PdfDocument.Page page,final int PageNoidx) {

        canvas = page.getCanvas();

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE); //Your paint's style. used for text too.
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);
        // Converts the zero-based index to the one-based number shown in the header.
        PageNo = PageNoidx + 1;
        createPageHeaders();
        leftMargin = MARGIN_LEFT;

        // Page 1 starts at row 0; every later page starts after lastPrintItemPosition.
        if (PageNo == 1) {
            baseLine = MARGIN_TOP_ITEM_START;
            if (DetailCur.getCount() > 0) {

                for (int k = 0; k < DetailCur.getCount(); k++) {
                    DetailCur.moveToPosition(k);
                    DetailCur.getString(1);
                    // Worked example: row i sits at 178 + 10i, so the 63rd row (i = 62) would need
                    // 798 + 10 = 808 > 800 and stops the page. That leaves 62 rows, from y 178 to
                    // 788, which matches the page count.
                    if ((baseLine + 10) > MARGIN_TOP_ENDFIELD) {
                        break;
                    } else {
                        // Set only for drawn rows, so the row that triggered the break is drawn
                        // first on the next page.
                        lastPrintItemPosition = k;
                        paint.setTextAlign(Paint.Align.LEFT);
                        // Rows whose column 6 is zero are drawn bold at x 50; all others are drawn
                        // plain and indented to x 70 under the heading.
                        if (DetailCur.getInt(6) == 0) {
                            paint.setFakeBoldText(true);
                            String title = DetailCur.getString(1);
                            canvas.drawText(title, 50, baseLine, paint);
                            paint.setTextAlign(Paint.Align.RIGHT);
                            // Column 3 goes under BILL QTY, column 7 under FREE QTY and column 4
                            // under UNIT, with quantities shown to three decimals.
                            String col1Val = String.format("%.3f", DetailCur.getDouble(3));
                            canvas.drawText(col1Val, (userMenuSettings.SRRate == 1) ? MARGIN_AMOUNT - 2 : 563, baseLine, paint);
                            String qty = String.format("%.3f", DetailCur.getDouble(7));
                            canvas.drawText(qty, MARGIN_QTY - 2, baseLine, paint);
                            canvas.drawText(DetailCur.getString(4), MARGIN_FQTY - 2, baseLine, paint);
                            if (userMenuSettings.SRRate == 1) {
                                // Worked example: with currencyNOD 2 the pattern is "%.2f", so
                                // 1234.5 prints as "1234.50".
                                String Amount = String.format("%." + currencyNOD + "f", DetailCur.getDouble(5));
                                canvas.drawText(Amount, 563, baseLine, paint);
                            }
                            // Bold is turned off again so the next row and the following page
                            // don't inherit it.
                            paint.setFakeBoldText(false);
                        } else {
                            String title = DetailCur.getString(1);
                            canvas.drawText(title, MARGIN_ITEM_NAME+10, baseLine, paint);
                            paint.setTextAlign(Paint.Align.RIGHT);
                            String col1Val = String.format("%.3f", DetailCur.getDouble(3));
                            canvas.drawText(col1Val, (userMenuSettings.SRRate == 1) ? MARGIN_AMOUNT - 2 : 563, baseLine, paint);
                            String qty = String.format("%.3f", DetailCur.getDouble(7));
                            canvas.drawText(qty, MARGIN_QTY - 2, baseLine, paint);
                            canvas.drawText(DetailCur.getString(4), MARGIN_FQTY - 2, baseLine, paint);
                            if (userMenuSettings.SRRate == 1) {
                                String Amount = String.format("%." + currencyNOD + "f", DetailCur.getDouble(5));
                                canvas.drawText(Amount, 563, baseLine, paint);
                            }
                        }

                    }

                    baseLine = baseLine + 10;
                }
            }
        } else {
            baseLine = MARGIN_TOP_ITEM_START;
            if (DetailCur.getCount() > 0) {

                // Worked example: with 100 rows and the first page ending at row 61, page 2 draws
                // rows 62 to 99.
                for (int k = lastPrintItemPosition + 1; k < DetailCur.getCount(); k++) {
                    DetailCur.moveToPosition(k);
                    DetailCur.getString(1);
                    // Same 800-point bottom as on page 1, so each later page also holds 62 rows.
                    if ((baseLine + 10) > MARGIN_TOP_ENDFIELD) {
                        break;
                    } else {
                            lastPrintItemPosition = k;
                            paint.setTextAlign(Paint.Align.LEFT);
                            // Same row layout as the page 1 branch.
                            if (DetailCur.getInt(6) == 0) {
                                paint.setFakeBoldText(true);
                                String title = DetailCur.getString(1);
                                canvas.drawText(title, 50, baseLine, paint);
                                paint.setTextAlign(Paint.Align.RIGHT);
                                String col1Val = String.format("%.3f", DetailCur.getDouble(3));
                                canvas.drawText(col1Val, (userMenuSettings.SRRate == 1) ? MARGIN_AMOUNT - 2 : 563, baseLine, paint);
                                String qty = String.format("%.3f", DetailCur.getDouble(7));
                                canvas.drawText(qty, MARGIN_QTY - 2, baseLine, paint);
                                canvas.drawText(DetailCur.getString(4), MARGIN_FQTY - 2, baseLine, paint);
                                if (userMenuSettings.SRRate == 1) {
                                    String Amount = String.format("%." + currencyNOD + "f", DetailCur.getDouble(5));
                                    canvas.drawText(Amount, 563, baseLine, paint);
                                }
                                paint.setFakeBoldText(false);
                            } else {
                                String title = DetailCur.getString(1);
                                canvas.drawText(title, MARGIN_ITEM_NAME+10, baseLine, paint);
                                paint.setTextAlign(Paint.Align.RIGHT);
                                String col1Val = String.format("%.3f", DetailCur.getDouble(3));
                                canvas.drawText(col1Val, (userMenuSettings.SRRate == 1) ? MARGIN_AMOUNT - 2 : 563, baseLine, paint);
                                String qty = String.format("%.3f", DetailCur.getDouble(7));
                                canvas.drawText(qty, MARGIN_QTY - 2, baseLine, paint);
                                canvas.drawText(DetailCur.getString(4), MARGIN_FQTY - 2, baseLine, paint);
                                if (userMenuSettings.SRRate == 1) {
                                    String Amount = String.format("%." + currencyNOD + "f", DetailCur.getDouble(5));
                                    canvas.drawText(Amount, 563, baseLine, paint);
                                }
                            }

                    }

                    baseLine = baseLine + 10;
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


    @TargetApi(19)
    public void createPdf() {


        // 595 by 842 points is an A4 sheet.
        myPdfDocument = new PdfDocument();
        pageHeight = 842;
        pageWidth = 595;
        FileOutputStream fos = null;
        try {

            File TargetFolder;
            // From API level 30 the public Documents directory is asked for directly; older levels
            // build the same path from the external storage root.
            if (Build.VERSION.SDK_INT >= 30) {
                TargetFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/Share/");
            }
            else {
                TargetFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/Share/");
            }

            if (!TargetFolder.exists()) {
                TargetFolder.mkdirs();
            }
            // Checked again after Utils.deleteFiles so the folder exists before the output stream
            // is opened, whatever that call left.
            Utils.deleteFiles(TargetFolder);

            if (!TargetFolder.exists()) {
                TargetFolder.mkdirs();
            }

            File myFilePath;
            myFilePath = new File(TargetFolder, fileName);
            // Creates or truncates the file. If opening fails, fos stays null and the outer catch
            // only logs, with no file to delete.
            fos = new FileOutputStream(myFilePath);
            try {


            // The loop counter shadows the PageNo field, and drawPage sets the field from it.
            // PdfDocument needs each page finished before the next starts and before writeTo.
            for (int PageNo = 0; PageNo < totalpages; PageNo++) {

                // Page numbers given to the builder are zero-based.
                PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, PageNo).create();
                PdfDocument.Page page = myPdfDocument.startPage(info);
                drawPage(page, PageNo);
                myPdfDocument.finishPage(page);


            }





            // Pages are all finished before the document is written. Any exception is only logged;
            // the caller sees only that the file is missing.
            myPdfDocument.writeTo(fos);
            fos.close();
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                fos.close();
                myFilePath.delete();
                // Rethrown so the outer catch logs it after the cleanup.
                throw e;
            }


        } catch (Exception e) {
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            // Runs on every path, including after the stream was already closed, where a second
            // close has no effect.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            // The document is closed on success and failure alike, releasing its pages.
            myPdfDocument.close();
        }
    }

}
