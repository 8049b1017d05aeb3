/*
 * Builds a multi-page A4 PDF report of petty expense vouchers from four cursors and writes it to
 * fileName in a shared Documents folder, all from inside the constructor. The constructor counts
 * the pages first, then createPdf opens each page and passes it to drawPage. drawPage draws the
 * common header through createPageHeaders and then as many voucher rows as fit on the page. Pages
 * must be drawn in order, because each drawPage call resumes after lastPrintItemPosition, the last
 * voucher index drawn on the page before. Each voucher's expense lines come from a JSON list in
 * column 6 of the detail cursor, parsed with Gson.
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
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.Utils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CreatePettyExpenseReportPDF {
    /**
     * Set by the constructor before any page is drawn, because each header prints it as the "of"
     * part of the page label.
     */
    public int totalpages = 0;
    /**
     * One-based number of the page being drawn, shown in its header.
     */
    int PageNo;
    /**
     * Number of decimals used in every amount's format pattern; 2 turns 12.5 into "12.50".
     */
    private int currencyNOD = 2;
    public PdfDocument myPdfDocument;
    private int pageHeight;
    private int pageWidth;
    /**
     * Only DetailCur is walked row by row; the other three are read at their first row on every
     * page.
     */
    private Cursor MasterCur, DetailCur, CompanyCur, crTotalMaster;
    private String fileName;
    private Context context;
    private final AppDataStore dbUtils;
    private final SQLiteDatabase db;
    private Canvas canvas;
    private Paint paint;
    /**
     * X positions in PDF points; the row columns are right-aligned two points left of QTY,
     * PARTICULARS and AMOUNT, and the amount column ends at pageWidth - 32 = 563.
     */
    private final int MARGIN_LEFT = 40;
    private final int MARGIN_SL = 40;
    private final int MARGIN_ITEM_NAME = 60;
    private final int MARGIN_QTY = 180;
    private final int MARGIN_PARTICULARS = 280;
    private final int MARGIN_AMOUNT = 400;
    private final int MARGIN_TOP_START = 32;
    /**
     * Lowest baseline a voucher may reach, equal to the bottom of the page border (44 + 756).
     */
    private final int MARGIN_TOP_ENDFIELD = 800;
    /**
     * Baseline of the first voucher row on every page.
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
    /**
     * Index of the last voucher drawn so far; the next page starts drawing at this value plus one.
     */
    private int lastPrintItemPosition = 0;

    Typeface typeface ;

    /**
     * Drawing cursor shared by createPageHeaders and drawPage; baseLine is the y of the next text
     * line.
     */
    int leftMargin;
    int rectfr;
    int rectto;
    int baseLine;

    public CreatePettyExpenseReportPDF(Context ctx, Cursor CompanyCur, Cursor MasterCur, Cursor DetailCur, Cursor crTotalMaster, String fileName) {
        context = ctx;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailCur = DetailCur;
        this.crTotalMaster = crTotalMaster;
        this.fileName = fileName;
        PageNo = 0;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        // Read before the page count and the drawing, since every amount format uses it.
        currencyNOD = dbUtils.getCurrencyDecimals();

        // Loaded once and set on each page's new Paint.
        typeface = Typeface.createFromAsset(ctx.getAssets() , "fonts/arial.ttf");

        // Pages are counted as drawPage fills them: a voucher of n lines goes on the page while its
        // lines, Total line and 15 gap end by 800, and moves the next one down n*10 + 15; one that
        // does not fit starts the next page at 178. For example, 2-line vouchers fit 17 to a page,
        // so 35 of them take 3 pages. With no detail rows this is 0, and the page loop writes no
        // pages.
        int rowTop = MARGIN_TOP_ITEM_START;
        if (DetailCur.getCount() > 0) {
            totalpages = 1;
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                Gson hresponse = new Gson();
                // A null column 6 becomes an empty list, so such a voucher needs only its Total
                // line and gap: 25 points to fit, 15 to advance.
                List<PettyExpenseData.PettyExpenseDetails> pettyExpenseDetails = hresponse.fromJson(DetailCur.isNull(6) ? "[]" : DetailCur.getString(6), new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {}.getType());
                if (rowTop + ((pettyExpenseDetails.size() + 1) * 10) + 15 > MARGIN_TOP_ENDFIELD) {
                    totalpages++;
                    rowTop = MARGIN_TOP_ITEM_START;
                }
                rowTop += (pettyExpenseDetails.size() * 10) + 15;
            }
        }

        // The PDF is written before the constructor returns, so callers find the file ready or
        // missing once construction ends.
        createPdf();
    }

    /**
     * Draws everything above the voucher rows: title, page label, border, godown and date range,
     * company block, the totals summary and the column headings. It leaves baseLine below the
     * heading rule.
     */
    private void createPageHeaders() {

        baseLine = MARGIN_TOP_START;
        leftMargin = 296;

        // Rewound on each call because drawing a page moves no cursor but DetailCur, and these
        // rows are read again per page.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        paint.setTextAlign(Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);

        String title = "Petty Expenses Report";
        canvas.drawText(title, leftMargin, baseLine, paint);

        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Align.RIGHT);
        // Right-aligned to end at x 563, ten points below the title.
        canvas.drawText("Page " + PageNo + " of " + totalpages , MARGIN_AMOUNT+163 , baseLine + 10, paint);

        baseLine = baseLine + 12;

        int header = baseLine;
        rectfr = header;
        // 44 + 756 = 800, so the border ends at MARGIN_TOP_ENDFIELD, the same limit the voucher
        // rows respect.
        rectto = baseLine + 756;
        paint.setFakeBoldText(true);

        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, pageWidth - 30, rectto, paint); // border around the whole thing

        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Align.LEFT);
        // These two rules box the godown and date captions in the top-right strip, which starts at
        // x 264 and splits at x 418.
        canvas.drawLine(MARGIN_PARTICULARS - 16, baseLine + 14, pageWidth - 30, baseLine + 14, paint);
        canvas.drawLine(MARGIN_PARTICULARS + 138, baseLine, MARGIN_PARTICULARS + 138, baseLine + 14, paint);

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("Godown", MARGIN_PARTICULARS - 12, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), MARGIN_PARTICULARS + 38, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", MARGIN_PARTICULARS + 142, baseLine + 10, paint);

        DateFormat openFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null, date1 = null;
        try {
            // Columns 1 and 2 hold the period start and end as yyyy-MM-dd; they are shown below as
            // dd/MM/yyyy, so 2024-03-05 prints as 05/03/2024.
            date = openFormat.parse(MasterCur.getString(1).trim());
            date1 = openFormat.parse(MasterCur.getString(2).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        DateFormat showFormat = new SimpleDateFormat("dd/MM/yyyy");
        String dates = showFormat.format(date);
        String dates1 = showFormat.format(date1);


        paint.setTextSize(9f);
        canvas.drawText(dates + " to " + dates1, MARGIN_PARTICULARS + 182, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        baseLine += 12;

        paint.setTextAlign(Align.LEFT);
        leftMargin = 42;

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
        // A blank pin still takes its line, so the phone, mobile and email lines stay at the same
        // heights.
        canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint);

        baseLine += 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine += 10;
        // The tax number line appears only when gstTax is not 1000 and the company is registered;
        // it is labelled GSTIN when gstTax is 1 and TRN otherwise, and it pushes the headings down
        // 10 points.
        if (Utils.getApplicationFeatures().gstTax != 1000) {
            if (!dbUtils.isUnregisteredCompany()) {
                String gstin = (Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + CompanyCur.getString(12);
                canvas.drawText(gstin , leftMargin, baseLine , paint);
                baseLine += 10;
            }
        }

        crTotalMaster.moveToPosition(0);

        paint.setFakeBoldText(true);
        paint.setTextAlign(Align.LEFT);
        canvas.drawText("", MARGIN_PARTICULARS - 2, header + 25, paint);
        paint.setTextAlign(Align.RIGHT);
        // Summary block to the right of the company details: captions at y 69, values ten points
        // lower at y 79.
        canvas.drawText("Count", MARGIN_AMOUNT - 44, header + 25, paint);
        canvas.drawText("Amount", MARGIN_AMOUNT + 46, header + 25, paint);
        paint.setFakeBoldText(false);

        header = header + 35;
        crTotalMaster.moveToPosition(0);
        paint.setTextAlign(Align.LEFT);
        canvas.drawText("Total Expenses", MARGIN_PARTICULARS - 2, header, paint);
        paint.setTextAlign(Align.RIGHT);
        // Column 1 of the totals cursor is the voucher count and column 0 the summed amount.
        canvas.drawText("" + crTotalMaster.getInt(1), MARGIN_AMOUNT - 44, header, paint);
        canvas.drawText(String.format("%." + currencyNOD + "f", crTotalMaster.getDouble(0)), MARGIN_AMOUNT + 46, header, paint);
        paint.setFakeBoldText(false);

        paint.setTextAlign(Align.LEFT);
        // Divides the company block from the summary, from just below the page label down to the
        // heading rule.
        canvas.drawLine(MARGIN_PARTICULARS - 16, MARGIN_SL + 4, MARGIN_PARTICULARS - 16, baseLine, paint);
        canvas.drawLine(MARGIN_LEFT, baseLine, pageWidth - 30, baseLine, paint);
        canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, paint);
        canvas.drawText("", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);
        paint.setTextAlign(Align.RIGHT);

        canvas.drawText("VOUCHER NO", MARGIN_QTY - 2, baseLine + 10, paint);
        canvas.drawText("BILL DATE", MARGIN_PARTICULARS - 2, baseLine + 10, paint);
        canvas.drawText("PARTICULARS", MARGIN_AMOUNT - 2, baseLine + 10, paint);
        canvas.drawText("AMOUNT", pageWidth - 32, baseLine + 10, paint);

        // Starting at 56, eight company lines give 136, or 146 with the tax line; the steps below
        // add 32, so baseLine ends at 168 or 178, where drawPage starts the rows.
        HEADING_TOP = baseLine;
        baseLine += 12;
        baseLine += 10;

        canvas.drawLine(MARGIN_LEFT, baseLine, pageWidth - 30, baseLine, paint);

        baseLine += 10;
        paint.setTextAlign(Align.LEFT);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(Page page, int pageNo) {
        canvas = page.getCanvas();

        // A fresh Paint per page, so no size, bold or alignment setting carries over from the last
        // page.
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.50f);
        paint.setTypeface(typeface);

        // pageNo counts from 0 in createPdf's loop.
        PageNo = pageNo + 1;
        createPageHeaders();

        leftMargin = MARGIN_LEFT;
        if (PageNo == 1) {
            baseLine = MARGIN_TOP_ITEM_START;
            if (DetailCur.getCount() > 0) {
                for (int i = 0; i < DetailCur.getCount(); i++) {

                    DetailCur.moveToPosition(i);
                    Gson hresponse = new Gson();
                    List<PettyExpenseData.PettyExpenseDetails> pettyExpenseDetails = hresponse.fromJson(DetailCur.isNull(6) ? "[]" : DetailCur.getString(6), new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {}.getType());

                    // Expense lines plus the Total line, each 10 high, plus 15 gap; 3 lines take
                    // 55. The constructor's page count uses the same test, so both agree on where
                    // pages break.
                    int dRowHeight = ((pettyExpenseDetails.size() + 1) * 10) + 15;
                    if (baseLine + dRowHeight > MARGIN_TOP_ENDFIELD) {
                        break;
                    }
                    // Updated only after the voucher is known to fit, so a voucher that breaks the
                    // loop is drawn first on the next page.
                    lastPrintItemPosition = i;
                    paint.setTextAlign(Align.LEFT);
                    canvas.drawText(String.valueOf(i+1), MARGIN_SL + 5, baseLine , paint);

                    paint.setTextAlign(Align.RIGHT);
                    // Column 3 is the voucher number and column 2 the bill date, both on the
                    // voucher's first line.
                    canvas.drawText(DetailCur.getString(3), MARGIN_QTY - 2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(2), MARGIN_PARTICULARS - 2, baseLine, paint);
                    for (int j = 0; j < pettyExpenseDetails.size(); j++) {
                        canvas.drawText(pettyExpenseDetails.get(j).Particulars, MARGIN_AMOUNT - 2, baseLine + (j * 10), paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", pettyExpenseDetails.get(j).Amount), pageWidth - 32, baseLine + (j * 10), paint);

                    }
                    paint.setFakeBoldText(true);
                    // Placed one line below the last expense line, with column 4 as the voucher
                    // total.
                    canvas.drawText("Total", MARGIN_AMOUNT - 2, baseLine + (pettyExpenseDetails.size() * 10), paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(4)), pageWidth - 32, baseLine + (pettyExpenseDetails.size() * 10), paint);
                    paint.setFakeBoldText(false);

                    // Advances past the expense lines but not the Total line, so the Total sits
                    // inside the 15-point gap; a 2-line voucher at 178 has its Total at 198, and
                    // the next voucher starts at 203.
                    baseLine += ((pettyExpenseDetails.size() * 10) + 15);
                }
            }
        } else {
            baseLine = MARGIN_TOP_ITEM_START;
            if (DetailCur.getCount() > 0) {
                int pettyExpenseDetailsCount = 0;
                // Resumes right after the last voucher the previous page drew, which is why pages
                // must be drawn in order.
                for (int i = lastPrintItemPosition + 1; i < DetailCur.getCount(); i++) {

                    DetailCur.moveToPosition(i);
                    Gson hresponse = new Gson();
                    List<PettyExpenseData.PettyExpenseDetails> pettyExpenseDetails = hresponse.fromJson(DetailCur.isNull(6) ? "[]" : DetailCur.getString(6), new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {}.getType());

                    pettyExpenseDetailsCount = pettyExpenseDetails.size();
                    int dRowHeight = ((pettyExpenseDetailsCount + 1) * 10) + 15;
                    if (baseLine + dRowHeight > MARGIN_TOP_ENDFIELD) {
                        break;
                    }
                    lastPrintItemPosition = i;
                    paint.setTextAlign(Align.LEFT);
                    canvas.drawText(String.valueOf(i+1), MARGIN_SL + 5, baseLine , paint);

                    paint.setTextAlign(Align.RIGHT);
                    canvas.drawText(DetailCur.getString(3), MARGIN_QTY - 2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(2), MARGIN_PARTICULARS - 2, baseLine, paint);
                    for (int j = 0; j < pettyExpenseDetails.size(); j++) {
                        canvas.drawText(pettyExpenseDetails.get(j).Particulars, MARGIN_AMOUNT - 2, baseLine + (j * 10), paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", pettyExpenseDetails.get(j).Amount), pageWidth - 32, baseLine + (j * 10), paint);
                    }
                    paint.setFakeBoldText(true);
                    canvas.drawText("Total", MARGIN_AMOUNT - 2, baseLine + (pettyExpenseDetailsCount * 10), paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(4)), pageWidth - 32, baseLine + (pettyExpenseDetailsCount * 10), paint);
                    paint.setFakeBoldText(false);

                    baseLine += ((pettyExpenseDetailsCount * 10) + 15);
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

        // A4 in PDF points (1/72 inch).
        pageHeight = 842;
        pageWidth = 595;

        File myFile;

        FileOutputStream fileOutputStream = null;

        try {
            // Get the path to save the file
            File path;
            // From API 30 the public Documents directory is used directly; older versions build
            // the same subpath under the external storage root.
            if (Build.VERSION.SDK_INT >= 30)
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+ "/MPOS2.O/Share/");
            else
                path = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+ File.separator+ Environment.DIRECTORY_DOCUMENTS+ "/MPOS2.O/Share/");
            if (!path.exists()) {
                path.mkdirs();
            }

            // The folder is checked again afterwards and recreated when missing, so the new file
            // has a directory to go in.
            Utils.deleteFiles(path);

            if (!path.exists()) {
                path.mkdirs();
            }
            myFile = new File(path, fileName);

            fileOutputStream = new FileOutputStream(myFile); // Open Stream.
            try {

            // Each page is started, drawn and finished before the next starts, since PdfDocument
            // builds one page at a time.
            for (int pageNo = 0; pageNo < totalpages; pageNo++) {
                PageInfo pageInfo = new PageInfo.Builder(pageWidth, pageHeight, pageNo).create();
                Page page = myPdfDocument.startPage(pageInfo);

                drawPage(page, pageNo);

                myPdfDocument.finishPage(page);
            }

            myPdfDocument.writeTo(fileOutputStream); // Write the Pdf document to the file opened using fileOutputStream
            fileOutputStream.close(); // Close File Output Stream.
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                fileOutputStream.close();
                myFile.delete();
                throw e;
            }

        } catch (Exception e) {
            // Failures are only logged and not passed on, so the caller sees a failure only as a
            // missing file.
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            // Closing again here covers failures before the inner try and is harmless after a
            // normal close.
            if (fileOutputStream != null) {
                try { fileOutputStream.close(); } catch (Exception ignored) { }
            }
            // Releases the document's native resources whether writing succeeded or not.
            myPdfDocument.close();
        }
    }
}
