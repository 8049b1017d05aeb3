/*
 * Builds a multi-page A4 PDF of a stock transfer voucher from three cursors (company, voucher
 * master and item detail rows) and writes it to a share folder under Documents. Constructing the
 * object does all the work: the constructor works out the page count from the number of detail
 * rows and then calls createPdf. createPdf starts each page and passes it to drawPage, which draws
 * the header block and column frame and then as many item rows as fit. Pages share state through
 * fields: the current canvas and paint, the running baseLine, and lastPrintItemPosition, which
 * tells the next page which row to resume from.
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

public class CreateStockTransferPDF {
    /**
     * The document is closed at the end of createPdf, so once the constructor returns it cannot
     * take more pages.
     */
    public PdfDocument myPdfDocument;
    /**
     * Set in the constructor before createPdf runs. It is both the loop bound for pages and the
     * "of N" in the page label.
     */
    public int totalpages = 0;
    /**
     * One-based number of the page being drawn, set by drawPage before the headers are drawn.
     */
    int PageNo;
    /**
     * baseLine is the running y position in points. createPageHeaders resets it to 32 and drawPage
     * resets it to 178 before the rows.
     */
    int baseLine, leftMargin;
    /**
     * Top and bottom of the outer border. rectto also ends the column dividers: with rectfr at 44,
     * rectto is 800, the same as MARGIN_TOP_ENDFIELD.
     */
    int rectfr,rectto;
    private final Context context;
    private final Cursor MasterCur;
    private final Cursor DetailsCur;
    private final Cursor CompanyCur;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    private Paint paint;
    private Canvas canvas;
    private String fileName;
    private int pageHeight;
    private int pageWidth;
    Typeface typeface;
    private final int MARGIN_LEFT = 40;
    private final int MARGIN_SL = 40;
    private final int MARGIN_ITEM_NAME = 60;
    /**
     * Numbers in this column are right-aligned at 443 (395 + 48), and the unit is left-aligned at
     * 447, just after them.
     */
    private final int MARGIN_QTY = 395;
    private final int MARGIN_UNIT = 445;
    private final int MARGIN_DQTY = 480;
    private final int MARGIN_DUNIT = 530;
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800;
    /**
     * This is fixed, not taken from the header height. With the GSTIN line the header ends at
     * exactly 178; without it the header ends at 168, and the rows still start at 178.
     */
    private final int MARGIN_TOP_ITEM_START = 178;
    private final int MARGIN_TOP_FOOTER_START = 715;

    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    private final int HSNSUMMARYSIZE = 0;

    private int HEADING_TOP = 0;
    private int currencyNOD = 2;
    /**
     * Index of the last detail row drawn. The next page resumes at this value plus one; page 1
     * ignores it.
     */
    private int lastPrintItemPosition = 0;

    public CreateStockTransferPDF(Context context, Cursor CompanyCursor, Cursor MasterCursor, Cursor DetailsCursor, String fileName) {
        this.context = context;
        this.CompanyCur = CompanyCursor;
        this.MasterCur = MasterCursor;
        this.DetailsCur = DetailsCursor;
        this.fileName = fileName;
        PageNo=0;

        this.db = MRApplication.db;
        this.dbUtils= MRApplication.dbUtils;

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        // Total height in points that every detail row needs at 12 points each.
        double size = (DetailsCursor.getCount()*12);
        double floats = (52 * 12 );
        // Each row takes 12 points, and the item band from 178 to 800 holds 52 rows, which is 624 points.
        // For example, 60 rows give 720 / 624, so ceil is 2 pages. With no rows the result is 0
        // and no page is drawn.
        totalpages = (int) Math.ceil(size  / floats);

        createPdf();

    }



    private void createPageHeaders() {

        baseLine = 32; leftMargin = 271+25;
        // Both cursors are rewound on every page, because drawing rows moves DetailsCur but the
        // header reads only the first company and master rows.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12);
        paint.setStyle(Paint.Style.FILL);


        canvas.drawText(MasterCur.getString(5).trim(), leftMargin, baseLine, paint);
        paint.setTextSize(8);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned at 563, so the label stays just inside the border's right edge at 565.
        canvas.drawText("Page " + (PageNo) + " of " + totalpages, 563, baseLine + 10, paint);
        baseLine += 12;

        rectfr=baseLine;
        // The border is 756 points tall, so it runs from 44 down to 800.
        rectto=baseLine+756;

        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, 565, rectto, paint);
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        // Boxes the voucher number and date in the right half, with a divider at x 418 between
        // them.
        canvas.drawLine(264, baseLine + 14, 565, baseLine + 14, paint);
        canvas.drawLine(418, baseLine, 418, baseLine + 14, paint);
        paint.setTextSize(8);
        canvas.drawText("V.NO", 268, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0).trim(), 318, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 422, baseLine + 10, paint);
        paint.setTextSize(9);
        canvas.drawText(MasterCur.getString(1).trim(), 462,baseLine + 10, paint);
        paint.setFakeBoldText(true);
        // The "from ... to ..." line is placed relative to this position
        int titleBaseLine = baseLine;
        baseLine += 12;


        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT+2;
        paint.setTextSize(12);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(8);
        baseLine += 10;
        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine += 10;
        // The GSTIN line is drawn only when the gstTax feature is not 1000 and the company is not
        // unregistered. It adds 10 points to the header height.
        if (Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText("GSTIN :" + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine += 10;
        }
        // 56 + 25 gives 81, which places the from/to line below the V.NO row in the right half at
        // x 272.
        titleBaseLine += 25;
        canvas.drawText(MasterCur.getString(3).trim()+" to "+MasterCur.getString(6).trim(),272,titleBaseLine,paint);


        paint.setTextAlign(Paint.Align.LEFT);

        // Splits the company block on the left from the title block on the right, from the top of
        // the border down to the end of the header.
        canvas.drawLine(264, 44, 264, baseLine, paint);
        // Line Under all the Heading
        canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, paint);

        canvas.drawText("SLN", MARGIN_SL+4, baseLine + 10, paint);
        canvas.drawText("ITEM NAME", MARGIN_ITEM_NAME+10, baseLine + 10, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // Centres the headings at 437 and 522, over the good and damage quantity columns.
        canvas.drawText("GOOD QTY", MARGIN_QTY+42, baseLine + 10, paint);
        canvas.drawText("DAMAGE QTY", MARGIN_DQTY+42, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        // The column dividers drawn in drawDataColumn start from here, just under the header
        // block.
        HEADING_TOP = baseLine;
        baseLine +=22;

        canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 10;

        drawDataColumn();
    }

    /**
     * Draws the three vertical column dividers from HEADING_TOP down to rectto. It must run after
     * createPageHeaders has set both values.
     */
    private void drawDataColumn() {
        // Vertical Line
        int y1 = HEADING_TOP;

        canvas.drawLine(MARGIN_ITEM_NAME, y1, MARGIN_ITEM_NAME, rectto, paint);

        canvas.drawLine(MARGIN_QTY, y1, MARGIN_QTY, rectto, paint);
        canvas.drawLine(MARGIN_DQTY, y1, MARGIN_DQTY, rectto, paint);

    }

    /**
     * Draws one page: the header and frame first, then detail rows from the right starting index
     * until the next row would pass the bottom edge. A new Paint is made for each page so that
     * alignment and bold settings left over from the previous page do not carry over. pageNumber
     * is zero-based.
     */
    private void drawPage(PdfDocument.Page page, int pageNumber) {
        canvas = page.getCanvas();

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.500f);
        paint.setTypeface(typeface);

        int currentPage = pageNumber + 1;
        PageNo = currentPage;
        createPageHeaders();

        leftMargin = MARGIN_LEFT;

        // Page 1 starts at row 0 and later pages start after lastPrintItemPosition; otherwise the
        // two branches draw rows the same way.
        if(currentPage == 1) {
            baseLine = MARGIN_TOP_ITEM_START;
            if(DetailsCur.getCount() > 0) {
                for (int i = 0; i < DetailsCur.getCount(); i++) {
                    DetailsCur.moveToPosition(i);
                    String itemName = DetailsCur.getString(1);
                    // A row is cut off when baseLine + 3 exceeds 800, that is, when baseLine is
                    // above 797. Rows sit at 178, 190, … up to 790, which is 52 rows; the next
                    // would be at 802. This matches the 52 used for the page count.
                    boolean isBreak = (baseLine + 3) > MARGIN_TOP_ENDFIELD;

                    if(isBreak)
                        break;

                    // Recorded before drawing, so the next page resumes after the last row placed
                    // on this one.
                    lastPrintItemPosition = i;
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf(i + 1), MARGIN_LEFT + 2, baseLine, paint);
                    canvas.drawText(itemName, MARGIN_ITEM_NAME + 2, baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);

                    // Detail columns are read by index: 1 is the item name, 2 and 4 are the good
                    // quantity and its unit, 5 and 7 are the damage quantity and its unit. %.3f
                    // uses the default locale.
                    canvas.drawText(String.format("%.3f", DetailsCur.getDouble(2)),
                            MARGIN_QTY+48, baseLine, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailsCur.getString(4).trim(), MARGIN_QTY + 52, baseLine,
                            paint);//Unit

                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(String.format("%.3f", DetailsCur.getDouble(5)),
                            MARGIN_DQTY+48, baseLine, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailsCur.getString(7).trim(), MARGIN_DQTY + 52, baseLine, paint);//Unit

                    paint.setFakeBoldText(false);
                    baseLine += 12; //for Line Gap

                }
            }
        } else {

            baseLine = MARGIN_TOP_ITEM_START;
            if(DetailsCur.getCount() > 0) {
                // For example, with 60 rows page 1 draws indexes 0 to 51 and leaves
                // lastPrintItemPosition at 51, so page 2 draws 52 to 59.
                for (int i = lastPrintItemPosition + 1; i < DetailsCur.getCount(); i++) {
                    DetailsCur.moveToPosition(i);
                    String itemName = DetailsCur.getString(1);
                    boolean isBreak = (baseLine + 3) > MARGIN_TOP_ENDFIELD;

                    if (isBreak)
                        break;

                    lastPrintItemPosition = i;
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf(i + 1), MARGIN_LEFT + 2, baseLine, paint);
                    canvas.drawText(itemName, MARGIN_ITEM_NAME + 2, baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);

                    canvas.drawText(String.format("%.3f", DetailsCur.getDouble(2)),
                            MARGIN_QTY+48, baseLine, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailsCur.getString(4).trim(), MARGIN_QTY + 52, baseLine,
                            paint);//Unit

                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(String.format("%.3f", DetailsCur.getDouble(5)),
                            MARGIN_DQTY+48, baseLine, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailsCur.getString(7).trim(), MARGIN_DQTY + 52, baseLine, paint);//Unit

                    paint.setFakeBoldText(false);
                    baseLine += 12; //for Line Gap
                }
            }
        }

        if (currentPage % 2 == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }

        page.getInfo();
    }

    @TargetApi(19)
    public void createPdf() {
        myPdfDocument = new PdfDocument();
        // A4 size in PDF points, 595 by 842.
        pageHeight = 842;
        pageWidth = 595;

        FileOutputStream fos = null;
        try {
            File pdfDir;
            // On Android 11 and later the public Documents directory is used. Older versions build
            // the same subfolder path from the external storage root.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                pdfDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/Share/");
            } else {
                pdfDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            }

            if (!pdfDir.exists()) {
                pdfDir.mkdirs();
            }

            // The existence check below is repeated after this call so the folder is present
            // before the output stream is opened.
            Utils.deleteFiles(pdfDir);

            if (!pdfDir.exists()) {
                pdfDir.mkdirs();
            }

            File myFilePath = new File(pdfDir, fileName);
            fos = new FileOutputStream(myFilePath);
            try {

            for (int i = 0; i < totalpages; i++) {
                // The page number given to PageInfo is zero-based and matches the loop index.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page page = myPdfDocument.startPage(pageInfo);
                drawPage(page, i);
                myPdfDocument.finishPage(page);
            }

            // Written only after every page has been finished; an unfinished page would fail the
            // write.
            myPdfDocument.writeTo(fos);
            fos.close();
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                fos.close();
                myFilePath.delete();
                throw e;
            }
        } catch (Exception e) {
            // Failures are only logged here, not rethrown. The caller gets no exception and can
            // detect failure only by the file being missing.
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            // Runs on success and on failure, releasing the document's pages either way.
            myPdfDocument.close();
        }
    }
}
