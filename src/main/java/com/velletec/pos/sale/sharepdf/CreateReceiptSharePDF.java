/*
 * Draws a receipt voucher as a one-page PDF from two cursors and writes it to a share folder under
 * the external Documents directory. The constructor stores the cursors, reads the currency decimal
 * count and calls createPdf, so the file is written before the constructor returns. createPdf
 * clears the folder, opens the output file and, for each of totalpages pages, calls drawPage
 * between startPage and finishPage. drawPage sets the shared canvas and paint fields and then
 * calls createPageHeaders, which depends on them and moves the shared titleBaseLine and leftMargin
 * as it draws down the page.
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
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreateReceiptSharePDF {

    private final Context context;
    private final AppDataStore dbUtils;
    public PdfDocument myPdfDocument;
    /**
     * Company row, read from its first row: column 3 is drawn as the heading and signature line, 4
     * and 5 as address lines, 8 as phone, 9 as mobile, 10 as email and 12 as the tax id.
     */
    private final Cursor TitCur;
    /**
     * Receipt row: column 0 holds the receipt number, 1 a yyyy-MM-dd date, 2 the amount, 4 and 5
     * the payer lines, 12 the payment mode and 14 to 16 the bank details; column 3 and "_id" feed
     * the balance lookups.
     */
    private final Cursor HeadCur;
    private  Canvas canvas;
    private Paint paint;
    private int pageWidth;
    private int pageHeight;
    private final SQLiteDatabase db;
    int leftMargin;
    int titleBaseLine;
    /**
     * Set by createPageHeaders to 44 and 800, which is 44 plus 756.
     */
    int rectfr, rectto;


    int LastItem = 0, LastLed = 0;
    /**
     * The constructor resets this to 1 before createPdf loops over it.
     */
    public int totalpages = 4;

    float amt = 0;

    /**
     * Column x positions are chained from 40, giving MRP 205, QTY 260, RATE 305, PER 360, DESC 385
     * and AMOUNT 440.
     */
    private final int MARGIN_ITEM_NAME = 40,MARGIN_HSN=150,
            MARGIN_MRP = MARGIN_ITEM_NAME + 165, MARGIN_QTY = MARGIN_MRP + 55, MARGIN_RATE = MARGIN_QTY + 45, MARGIN_PER = MARGIN_RATE + 55,
            MARGIN_DESC = MARGIN_PER + 25, MARGIN_AMOUNT = MARGIN_DESC + 55;

    private String fileName = "";
    /**
     * Builds the "%.Nf" patterns; with 2 the pattern is "%.2f", so 1500 prints as 1500.00.
     */
    private int currencyNOD=2;

    /**
     * printID is used as the file name exactly as given, with nothing appended.
     */
    public CreateReceiptSharePDF(Context context, Cursor titCur, Cursor HeadCur, String printID) {

        this.context=context;

        TitCur=titCur;
        this.HeadCur = HeadCur;
        this.db = MRApplication.db;
        this.dbUtils = MRApplication.dbUtils;
        totalpages=1;
        this.fileName = printID;
        // Read before createPdf because the drawing code formats every amount with it.
        currencyNOD=dbUtils.getCurrencyDecimals();
        createPdf();
    }


    /**
     * Needs drawPage to have set canvas and paint first; it leaves titleBaseLine at 192, below the
     * Particulars/Amount heading row.
     */
    private void createPageHeaders() {


        titleBaseLine =32;
        leftMargin=257;

        TitCur.moveToFirst();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        paint.setTextSize(14);
        canvas.drawText("Receipt Voucher", leftMargin,titleBaseLine, paint);


        // The baseline moves from 32 to 44, which is the top edge that the vertical divider and
        // the outer rectangle share.
        rectfr = (titleBaseLine += 12);
        rectto = titleBaseLine + 756;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        // Boxes the receipt number and date: a rule at y 72 from x 264 to 515, split at x 418.
        canvas.drawLine(264, titleBaseLine + 28, 515, titleBaseLine + 28, paint);
        canvas.drawLine(418, titleBaseLine, 418, titleBaseLine + 28, paint);
        HeadCur.moveToFirst();
        paint.setTextSize(8);
        canvas.drawText("Receipt No.", 268, titleBaseLine + 12, paint);
        paint.setTextSize(9);
        // setFlags replaces every paint flag, so the later setFlags(0) clears bold together with
        // any other flag.
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        canvas.drawText(HeadCur.getString(0), 268, titleBaseLine + 24, paint);
        paint.setFlags(0);
        paint.setTextSize(8);
        canvas.drawText("Date     :", 422, titleBaseLine + 12, paint);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // Stored dates are yyyy-MM-dd; they are shown as dd/MM/yyyy.
        DateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date=null;
        try {
            date = sourceFormat.parse(HeadCur.getString(1));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = targetFormat.format(date);
        paint.setTextSize(9);
        canvas.drawText(formattedDate, 422, titleBaseLine + 24, paint);

        paint.setFlags(0);
        // The company block starts at 56; then name 56, lines at 65, 73, 81 (phone), 89 (mobile),
        // 97 (tax id) and 105 (email).
        titleBaseLine += 12;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin= 40+4;


        paint.setTextSize(10);
        paint.setFakeBoldText(true);
        canvas.drawText(TitCur.getString(3), leftMargin, titleBaseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(8);
        titleBaseLine += 9;
        canvas.drawText(TitCur.getString(4), leftMargin, titleBaseLine, paint);
        titleBaseLine += (8);
        canvas.drawText(TitCur.getString(5), leftMargin, titleBaseLine, paint);
        titleBaseLine += (8);
        canvas.drawText("Phone : "+TitCur.getString(8), leftMargin, titleBaseLine, paint);
        titleBaseLine += (8);
        canvas.drawText("Mob : "+TitCur.getString(9), leftMargin, titleBaseLine, paint);
        titleBaseLine += (8);
        // When gstTax is 1000 the tax id is skipped, but the baseline still advances, so the email
        // stays at 105; a value of 1 labels it GSTIN and any other value TRN.
        if(Utils.getApplicationFeatures().gstTax!=1000) {
            canvas.drawText((Utils.getApplicationFeatures().gstTax==1?"GSTIN :":"TRN :") +TitCur.getString(12), leftMargin, titleBaseLine, paint);
        }
        titleBaseLine += (8);
        canvas.drawText("Email : "+TitCur.getString(10), leftMargin, titleBaseLine, paint);


        titleBaseLine += (10);
        canvas.drawLine(40, titleBaseLine, 264, titleBaseLine, paint);
        titleBaseLine += (10);
        paint.setTextSize(8);
        canvas.drawText("Received From ,", leftMargin, titleBaseLine, paint);
        titleBaseLine += (9);
        HeadCur.moveToFirst();
        canvas.drawText(HeadCur.getString(4), leftMargin +10, titleBaseLine, paint);

        titleBaseLine += (9);
        // An address over 48 characters is cut after 45 with a hyphen and the rest goes 9 units
        // lower; for example, 60 characters become 45 plus "-", then 15. Lengths 46 to 48 stay on
        // one line.
        if (HeadCur.getString(5).length() > 48) {
            String address1 = HeadCur.getString(5).substring(0, 45) + "-";
            canvas.drawText(address1, leftMargin +10, titleBaseLine, paint);
            String address2 = HeadCur.getString(5).substring(45);
            canvas.drawText(address2, leftMargin +10, titleBaseLine + 9, paint);
        } else {
            canvas.drawText(HeadCur.getString(5), leftMargin +10, titleBaseLine, paint);
        }

        // 143 plus 31 gives 174, which leaves room for the second address line without advancing
        // for it.
        titleBaseLine += 31;
        // Vertical divider from the box top at 44 down to 174, beside the company and payer block.
        canvas.drawLine(264, 44, 264, titleBaseLine , paint);
        canvas.drawLine(40, titleBaseLine , 515, titleBaseLine , paint);
        leftMargin= 40;
        canvas.drawText("Particulars " , leftMargin + 10, titleBaseLine + 12, paint);
        canvas.drawText("Amount", 460, titleBaseLine + 12, paint);
        titleBaseLine += 18;
        canvas.drawLine(40, titleBaseLine, 515, titleBaseLine, paint);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page, int pageNumber) {
        Canvas canvas = page.getCanvas();
        this.canvas =canvas;
        // A fresh Paint per page, so no style, flags or alignment carry over from earlier drawing.
        paint = new Paint();
        paint.setStrokeWidth(0.5f);

        int pageInfo = pageNumber + 1;

        createPageHeaders();

        leftMargin=40;


        if (pageInfo == 1) {
            // The body starts at a fixed 212 and does not continue from the header's 192.
            titleBaseLine = (186);
            titleBaseLine += 26;
            float thAmt = 0;
            // The amount in column 2 goes to amt and to thAmt; thAmt is spelled out in words
            // below.
            thAmt=amt=HeadCur.getFloat(2);

            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(HeadCur.getString(12), 42, titleBaseLine, paint);

            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%."+ currencyNOD +"f",HeadCur.getFloat(2)), 513, titleBaseLine, paint);

            // The mode is compared trimmed and case-sensitive; both branches advance 84 in total,
            // as 52 plus four steps of 8, so the amount in words lands at 296 either way.
            if(HeadCur.getString(12).trim().equals("cash")){
                titleBaseLine += 84;
            }
            else{
                titleBaseLine += 52;
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setFakeBoldText(true);
                canvas.drawText("Through : ", 42, titleBaseLine, paint);
                paint.setFakeBoldText(false);
                titleBaseLine += 8;
                canvas.drawText(HeadCur.getString(16), 60, titleBaseLine, paint);
                titleBaseLine += 8;
                paint.setFakeBoldText(true);
                canvas.drawText("Bank Transaction Details : ", 42, titleBaseLine, paint);
                paint.setFakeBoldText(false);
                titleBaseLine += 8;
                canvas.drawText("NEFT", 60, titleBaseLine, paint);
                canvas.drawText(HeadCur.getString(14), 120, titleBaseLine, paint);
                canvas.drawText(HeadCur.getString(15), 190, titleBaseLine, paint);
                titleBaseLine += 8;
            }

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setFakeBoldText(true);
            canvas.drawText("Amount (in words) : ", 42, titleBaseLine, paint);
            titleBaseLine += 8;
            // The main currency text is joined straight onto the words with no separator added.
            canvas.drawText(dbUtils.getMainCurrency() +  EnglishNumberToWords.convert(thAmt), 60, titleBaseLine, paint);


            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%."+ currencyNOD +"f",HeadCur.getFloat(2)), 513, titleBaseLine+2, paint);

            paint.setFakeBoldText(false);

            titleBaseLine += 8;


            paint.setTextAlign(Paint.Align.LEFT);
            // After the 8-unit steps the baseline is 312; the total rule sits at 296, and the
            // amount column divider runs from 174 down to 312.
            canvas.drawLine(440, titleBaseLine - 16, 515, titleBaseLine - 16, paint);
            canvas.drawLine(440, 174, 440, titleBaseLine, paint);

            canvas.drawLine(40, titleBaseLine, 515, titleBaseLine, paint);

            // Prints balances only in a reports period, and only when at least one of the two
            // figures is nonzero.
            if(dbUtils.isReportsPeriod()) {
                double beforeBill=dbUtils.getOutstandingBeforeBill(HeadCur.getInt(3),"RECEIPT",HeadCur.getInt(HeadCur.getColumnIndexOrThrow("_id")));
                double throughBill=dbUtils.getOutstandingThroughBill(HeadCur.getInt(3),"RECEIPT",HeadCur.getInt(HeadCur.getColumnIndexOrThrow("_id")));

                if(beforeBill!=0 || throughBill!=0) {
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTextSize(8);
                    canvas.drawText("Prev.Balance : ", leftMargin + 10, titleBaseLine + 10, paint);
                    canvas.drawText("Balance      : ", leftMargin + 10, titleBaseLine + 20, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setFakeBoldText(true);
                    // Negative balances show as the absolute value with the CR suffix, positive
                    // ones with DR, and zero with no suffix.
                    if(beforeBill<0)
                        canvas.drawText((String.format("%."+ currencyNOD +"f",(beforeBill * -1)) + " "+context.getResources().getString(R.string.shortnameCR)), 200, titleBaseLine + 10, paint);
                    else if(beforeBill>0)
                        canvas.drawText((String.format("%."+ currencyNOD +"f",beforeBill) + " "+context.getResources().getString(R.string.shortnameDR)), 200, titleBaseLine + 10, paint);
                    else
                        canvas.drawText((String.format("%."+ currencyNOD +"f",beforeBill)), 200, titleBaseLine + 10, paint);
                    if(throughBill<0)
                        canvas.drawText((String.format("%."+ currencyNOD +"f",(throughBill * -1)) + " "+context.getResources().getString(R.string.shortnameCR)), 200, titleBaseLine + 20, paint);
                    else if(throughBill>0)
                        canvas.drawText((String.format("%."+ currencyNOD +"f",throughBill) + " "+context.getResources().getString(R.string.shortnameDR)), 200, titleBaseLine + 20, paint);
                    else
                        canvas.drawText((String.format("%."+ currencyNOD +"f",throughBill)), 200, titleBaseLine + 20, paint);
                    paint.setFakeBoldText(false);
                }
            }
            // The signature block is right-aligned at x 510: the company line at 322 and
            // "Authorised Signatory" at 352 when the body ended at 312.
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(8);
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            canvas.drawText(" for "+TitCur.getString(3), 510, titleBaseLine+10, paint);
            paint.setFlags(0);
            canvas.drawText("Authorised Signatory", 510, titleBaseLine + 40, paint);



            // 312 plus 52 gives 364 as the rectangle bottom, so the footer text at 374 falls just
            // below the box.
            titleBaseLine += 52;
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("This is a Computer Generated Invoice", 296, titleBaseLine+10, paint);

            // STROKE makes the rectangle an outline rather than a filled area that would cover the
            // text.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(40, 44, 515, titleBaseLine, paint);


        }

        if ((pageInfo % 2 == 0)) {
            paint.setColor(Color.BLACK);

        } else {
            paint.setColor(Color.BLACK);
        }
        page.getInfo();

    }


    /**
     * Uses 595 by 842 point pages, which is A4 size.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf() {
        // create a new document
        myPdfDocument = new PdfDocument();
        pageHeight = 842;
        pageWidth = 595;
        try {
            String root;

            // From API 30 the public Documents directory API builds the path; earlier levels join
            // the external storage root with the Documents name, and both end in a Share
            // subfolder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS  + "/" +
                        "MPOS2.O" + "/Share/").toString();
            }
            else
                root = Environment.getExternalStorageDirectory().getAbsoluteFile()+ File.separator+ Environment.DIRECTORY_DOCUMENTS+"/" +
                        "MPOS2.O" + "/Share/";
            File myDir = new File(root);

            if (!myDir.exists()) {
                myDir.mkdirs();
            }

           Utils.deleteFiles(myDir);// Clears the share folder before the new file is written

            // Checked again after deleteFiles, so the folder exists before the file is opened,
            // whatever that call removed.
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            final File file = new File(myDir, fileName);

            FileOutputStream fOut = new FileOutputStream(file);
            // On a write failure the stream is closed, the partial file deleted and the exception
            // rethrown to the outer catch, which only logs it, so callers get no exception.
            try {

            for (int i = 0; i < totalpages; i++) {
                // Page numbers passed to PageInfo are 0-based; drawPage adds 1 and draws the body
                // only on page 1.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();

                PdfDocument.Page page = myPdfDocument.startPage(pageInfo);

                // Drawing has to happen between startPage and finishPage, the only span in which
                // the page canvas can be used.
                drawPage(page, i);

                // finish the page
                myPdfDocument.finishPage(page);
            }
            // write the document content

            myPdfDocument.writeTo(fOut);
            fOut.close();
            } catch (Exception ex) {
                fOut.close();
                file.delete();
                throw ex;
            }

        } catch (Exception e) {

            Log.e("PDFCreator", "DocumentException:" + e);

        } finally {

            // close the document
            myPdfDocument.close();

        }

    }

}
