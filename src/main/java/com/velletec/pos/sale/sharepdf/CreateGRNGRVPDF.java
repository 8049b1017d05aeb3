/*
 * Builds an A4 PDF (595 by 842 points) from three caller-supplied cursors and writes it into a
 * Documents share folder as soon as the object is constructed. The constructor counts pages from
 * the detail rows and calls createPdf, which starts each page and hands it to drawPage. drawPage
 * resets the shared canvas and paint, then calls createPageHeaders to draw the title, page
 * counter, border, voucher row, company block, party block and column heading, and finally lists
 * detail rows. The shared baseLine moves down as each part is drawn, and lastPrintItemPosition
 * carries the last printed row from one page to the next, so pages must be drawn in order.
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
import java.util.Calendar;

public class CreateGRNGRVPDF {
    private final int MARGIN_LEFT = 40;
    private final int MARGIN_SL = 40;
    private final int MARGIN_ITEM_NAME = 60;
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
    /**
     * Y of the top of the column heading row, set by createPageHeaders so drawDataColumn can start
     * its divider there.
     */
    private int HEADING_TOP = 0;
    Typeface typeface;
    /**
     * Index in DetailsCur of the last row drawn; a page after the first resumes at the next index.
     */
    private int lastPrintItemPosition = 0;
    private final Context context;
    public PdfDocument myPdfDocument;
    public int totalpages = 0;
    private final SQLiteDatabase db;
    private final AppDataStore appDataStore;
    /**
     * Top and bottom of the page border; with MARGIN_TOP_START of 32 they come out as 44 and 800.
     */
    int rectfr, rectto;
    private Canvas canvas;
    private Paint paint;
    private String fileName;
    /**
     * Read at columns 3 to 10 and 12 for the company name, address lines, pin, phone, mobile,
     * email and GSTIN.
     */
    private final Cursor CompanyCur;
    /**
     * Read at column 0 for the voucher number, 4 for the party name, 5 for the address, 10 for the
     * tax number and 11 for the state.
     */
    private final Cursor MasterCur;
    /**
     * Read at column 1 for the item description, 2 for the quantity and 4 for the unit; moved to
     * each row in turn while drawing.
     */
    private final Cursor DetailsCur;

    int PageNo, leftMargin, baseLine;

    private int currencyNOD = 2;
    private int pageHeight;
    private int pageWidth;

    /**
     * The cursors stay with the caller and are not closed here; their positions are moved while
     * drawing.
     */
    public CreateGRNGRVPDF(Context context, Cursor companyCursor, Cursor masterCursor, Cursor DetailsCur, String fileName) {
        this.context = context;
        this.CompanyCur = companyCursor;
        this.MasterCur = masterCursor;
        this.DetailsCur = DetailsCur;
        this.fileName = fileName;
        PageNo = 0;
        db = MRApplication.db;
        appDataStore = MRApplication.dbUtils;

        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");

        // Rows are 12 points apart and a page holds 52 of them, which is 624 points. For
        // example, 60 rows give 720 / 624, which rounds up to 2 pages. With no rows the result is
        // 0 and no page is drawn.
        totalpages = (int) Math.ceil((double) (
                (DetailsCur.getCount() * 12))
                / 624);

        // The whole export runs inside the constructor, so every field it reads must already be
        // set by this point.
        createPdf();
    }

    private void createPageHeaders() {
        this.baseLine = MARGIN_TOP_START;
        leftMargin = 296;
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("GRN/GRV", leftMargin, this.baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);

        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned at x 563, the counter uses PageNo, which drawPage sets from the zero-based
        // page index plus one.
        canvas.drawText("Page " + PageNo + " of " + totalpages, 563, this.baseLine + 10, paint);

        // The border runs from just below the title to 768 points lower, here y 44 to 800.
        rectto = 768 + this.baseLine;
        this.baseLine += 12;
        rectfr = this.baseLine;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(40, rectfr, 565, rectto, paint);

        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        // Underlines the voucher row across the right half, from x 264 to the border.
        canvas.drawLine(264, this.baseLine + 14, 565, this.baseLine + 14, paint);

        // Splits the voucher row into a number cell and a date cell.
        canvas.drawLine(418, this.baseLine, 418, this.baseLine + 14, paint);

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("V.NO", 268, this.baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0).trim(), 318, this.baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 422, this.baseLine + 10, paint);
        paint.setTextSize(TOTAL_SIZE);

        // The date printed is the device's current date, not a date read from the cursors.
        String date = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        canvas.drawText(date, 462, this.baseLine + 10, paint);
        paint.setFakeBoldText(true);

        // party block on the right starts from the line below the voucher row
        int partyBaseLine = this.baseLine;
        this.baseLine += 12;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = 42;
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, this.baseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        this.baseLine += 10;
        canvas.drawText(CompanyCur.getString(4), leftMargin, this.baseLine, paint);
        this.baseLine += 10;
        canvas.drawText(CompanyCur.getString(5), leftMargin, this.baseLine, paint);
        this.baseLine += 10;
        canvas.drawText(CompanyCur.getString(6), leftMargin, this.baseLine, paint);
        this.baseLine += 10;
        canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, this.baseLine, paint);
        this.baseLine += 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, this.baseLine, paint);
        this.baseLine += 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, this.baseLine, paint);
        this.baseLine += 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, this.baseLine, paint);
        this.baseLine += 10;
        // The GSTIN line is drawn only when the gstTax feature is not 1000 and the company is
        // registered; otherwise the block ends one line higher.
        if (Utils.getApplicationFeatures().gstTax != 1000) {
            if(appDataStore.isUnregisteredCompany()==false) {
                canvas.drawText("GSTIN :" + CompanyCur.getString(12), leftMargin, this.baseLine, paint);
                this.baseLine += 10;

            }
        }

        // With the voucher row at y 44, the party name lands at y 69, in the same band as the
        // company lines.
        partyBaseLine += 25;
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText(MasterCur.getString(4), 278, partyBaseLine, paint);

        partyBaseLine += 10;
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        // Addresses over 48 characters are passed to Utils.getsplitByNumber with 45, and each
        // returned piece gets its own line.
        if (MasterCur.getString(5).length() > 48) {
            String shipingAddr[] = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (int i = 0; i < shipingAddr.length; i++) {
                canvas.drawText(shipingAddr[i], 278, partyBaseLine, paint);
                partyBaseLine += 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), 278, partyBaseLine, paint);
            partyBaseLine += 10;
        }

        if (MasterCur.getString(10).trim().length() > 0) {
            // The label is GSTIN only when gstTax is 1; any other setting prints TRN.
            canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" :
                            "TRN :")
                            + MasterCur.getString(10),
                    278, partyBaseLine, paint);
            partyBaseLine += 10;
        }

        if (MasterCur.getString(11).trim().length() > 0) {
            canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + appDataStore.getStateCode(MasterCur.getString(11).trim()), 278, partyBaseLine, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);

        // Vertical divider at x 264 from the top of the border down to the end of the company
        // block, separating company and party.
        canvas.drawLine(420 - 156, 44, 420 - 156, this.baseLine, paint);
        canvas.drawLine(40, this.baseLine, 565, this.baseLine, paint);
        canvas.drawText("", 44, this.baseLine + 10, paint);
        canvas.drawText("ITEM NAME", 70, this.baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("QUANTITY", 522, this.baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        // Remembered before baseLine moves so the quantity column divider starts at the heading's
        // top edge.
        HEADING_TOP = this.baseLine;
        this.baseLine += 22;
        canvas.drawLine(40, this.baseLine, 565, this.baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        this.baseLine += 10;
        drawDataColumn();
    }

    /**
     * Draws the vertical line at x 480 that separates the quantity column, from the heading down
     * to the bottom of the border.
     */
    private void drawDataColumn() {
        int top = HEADING_TOP;
        canvas.drawLine(480, top, 480, rectto, paint);
        canvas.drawLine(480, top, 480, rectto, paint);
    }

    /**
     * A new Paint is made for each page so text size, alignment and bold settings left over from
     * the last page do not carry over.
     */
    private void drawPage(PdfDocument.Page page, int i) {
        canvas = page.getCanvas();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(.5f);

        paint.setTypeface(typeface);
        PageNo = i + 1;

        createPageHeaders();
        leftMargin = MARGIN_LEFT;
        String description;
        if (PageNo == 1) {
            // Rows always start at y 178, whatever height the header reached.
            baseLine = MARGIN_TOP_ITEM_START;
            if (DetailsCur.getCount() > 0) {
                for (int position = 0; position < DetailsCur.getCount(); position++) {
                    DetailsCur.moveToPosition(position);
                    description = DetailsCur.getString(1);
                    // Rows stop once y plus 3 passes 800; from 178 in steps of 12 the last fitting
                    // row is at 790, giving 52 rows, the same 52 the page count assumes.
                    if (baseLine + 3 > 800) {
                        break;
                    }
                    this.lastPrintItemPosition = position;
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(description, 62, baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    // Quantity is shown with three decimals, right-aligned at x 528, with the unit
                    // drawn just to its right.
                    String str = String.format("%.3f", DetailsCur.getDouble(2));
                    canvas.drawText(str, 528, baseLine + 10, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailsCur.getString(4).trim(), MARGIN_UNIT + 2, baseLine + 10, paint);

                    paint.setFakeBoldText(false);
                    baseLine += 12;
                }
            }
        } else {
            baseLine = MARGIN_TOP_ITEM_START;
            if (this.DetailsCur.getCount() > 0) {
                // Resumes after the last row printed on the previous page, which works only
                // because pages are drawn in increasing order.
                for (int j = this.lastPrintItemPosition + 1; j < this.DetailsCur.getCount(); j++) {
                    this.DetailsCur.moveToPosition(j);
                    String description2 = this.DetailsCur.getString(1);
                    if (((double) this.baseLine) + ((double) 3.0f) > 800.0d) {
                        break;
                    }
                    this.lastPrintItemPosition = j;
                    this.paint.setTextAlign(Paint.Align.LEFT);
                    this.canvas.drawText(description2, 62.0f, (float) this.baseLine, this.paint);
                    this.paint.setTextAlign(Paint.Align.RIGHT);
                    String str2 = String.format("%.3f", new Object[]{Double.valueOf(this.DetailsCur.getDouble(2))});
                    float f = (float) (this.baseLine + 10);
                    this.canvas.drawText(str2, (float) 528, f, this.paint);
                    this.paint.setTextAlign(Paint.Align.LEFT);
                    this.canvas.drawText(this.DetailsCur.getString(4).trim(), MARGIN_UNIT + 2, f, this.paint);
                    this.paint.setFakeBoldText(false);
                    this.baseLine += 12;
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
        myPdfDocument = new PdfDocument();
        pageHeight = 842;
        pageWidth = 595;
        FileOutputStream fos = null;
        try {
            File root;
            // From API level 30 the public Documents directory is asked for directly; below that
            // the path is built under the external storage root.
            if (android.os.Build.VERSION.SDK_INT >= 30) {
                root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/Share/");
            } else {
                root = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/Share/");
            }
            if(!root.exists()){
                root.mkdirs();
            }

            // Existence is checked again after Utils.deleteFiles so the folder is there before the
            // file is opened.
            Utils.deleteFiles(root);
            if(!root.exists()){
                root.mkdirs();
            }

            File file = new File(root, fileName);

            fos = new FileOutputStream(file);
            try {
            for (int i = 0; i < totalpages; i++) {
                // Page numbers given to PdfDocument start at 0; each page is started, drawn and
                // finished before the next begins.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page page = myPdfDocument.startPage(pageInfo);

                drawPage(page, i);
                myPdfDocument.finishPage(page);
            }
            // The whole document is written to the stream in one call after all pages are
            // finished.
            myPdfDocument.writeTo(fos);
            fos.close();
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                fos.close();
                file.delete();
                throw e;
            }
        } catch (Exception e) {
            // Errors are only logged, so the constructor returns normally whether or not a file
            // was written.
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            if (fos != null) {
                try {
                    // A second close after a successful or failed write does nothing more for a
                    // FileOutputStream.
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            // Closing the document releases its native resources even when writing failed.
            myPdfDocument.close();
        }
    }
}
