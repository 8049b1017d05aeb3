/*
 * Builds an A4 stock report as a PDF file from a company cursor and an item cursor. The
 * constructor first walks the item cursor to count pages, then calls createPdf, which opens the
 * output file and calls drawPage once per page, in order. drawPage calls createPageHeaders, which
 * draws the title, page number, godown/date strip, company block and column headings, then
 * drawDataColumn for the column rules, before the item rows are printed below. Pages share state
 * through fields: the canvas, paint and baseLine of the page being drawn, and
 * lastPrintItemPosition, which tells each later page where the previous one stopped.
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
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * All work happens inside the constructor; once it returns, totalpages and myPdfDocument can still
 * be read, but createPdf has already closed the document.
 */
public class CreateStockReportPDF {
    //Constants and variable
    private final int MARGIN_LEFT=40, MARGIN_SL=MARGIN_LEFT, MARGIN_ITEM_NAME=MARGIN_LEFT+20,MARGIN_UNIT=MARGIN_LEFT+175,MARGIN_OPENINGSTK=MARGIN_LEFT+200,
    MARGIN_STOCKINSTK=MARGIN_LEFT+246,MARGIN_STOCKOUTSTK=MARGIN_LEFT+292,MARGIN_SALESSTK=MARGIN_LEFT+338
            ,MARGIN_SALESRETURNSTK=MARGIN_LEFT+384,MARGIN_DAMAGESTK=MARGIN_LEFT+430,MARGIN_CLOSINGSTK=MARGIN_LEFT+475,
            MARGIN_TOP_START=32, MARGIN_TOP_ENDFIELD=800, MARGIN_TOP_ITEM_START=MARGIN_TOP_START+146,
            MARGIN_TOP_FOOTER_START=MARGIN_TOP_ENDFIELD-85, NORMAL_SIZE=8, TITLE_SIZE=12, MIDIUM_SIZE=10, LARGE_SIZE=14, TOTAL_SIZE=9, HSNSUMMARYSIZE=0;
    private  final Context context;
    private final Cursor CompanyCur, MasterCur;
    private Canvas canvas;
    /**
     * PageNo is the 1-based number printed in the header. rectfr and rectto are the top and bottom
     * y of the table frame, set in createPageHeaders to 44 and 800.
     */
    int PageNo,  rectfr, rectto;
    /**
     * It is also the top of every column rule drawn by drawDataColumn, so it must be set before
     * those rules are drawn.
     */
    int HEADING_TOP=0;//Top position of Heading. it will assign at print

    public int totalpages=0;// Change later as per no of data
    public PdfDocument myPdfDocument;
    int baseLine, leftMargin;
    private Paint paint;
    /**
     * lastPrintItemPosition holds the index of the last item row drawn and carries over from one
     * drawPage call to the next. currencyNOD is the decimal count for rate and value figures.
     */
    private int pageHeight, pageWidth, lastPrintItemPosition=0, currencyNOD=2;
    Typeface typeface;
    private Cursor TotalCur;
    private String fileName;
    boolean isGodownStock;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    //Constant end...

    //Create PDF Report
    public CreateStockReportPDF(Context context, Cursor CompanyCur, Cursor MasterCur, Cursor TotalCur, boolean isGodownStock, String fileName) {
        //Assign value to field
        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.TotalCur = TotalCur;
        this.isGodownStock=isGodownStock;
        this.fileName=fileName;
        PageNo=0;
        db= MRApplication.db;dbUtils= MRApplication.dbUtils;
        // Read once, so every page formats money with the same number of decimals.
        currencyNOD= dbUtils.getCurrencyDecimals();

        // Loaded once from the app's assets and set on each page's new Paint in drawPage.
        typeface = Typeface.createFromAsset(context.getAssets(),"fonts/arial.ttf");
        // Pages are counted as drawPage fills them: a row goes on the page while its lowest text
        // line (last name line, or the rate/value line) stays 2 px above the table bottom, and the
        // next row starts 12 px lower, plus 10 px per extra name line and 10 px for a value line
        // of its own. Names over 34 characters are split into 34-character pieces, as in drawPage.
        int rowTop=MARGIN_TOP_ITEM_START;
        // With an empty item cursor, totalpages stays 0 and createPdf's page loop does not run.
        if (MasterCur.getCount() > 0) {
            totalpages=1;
            for (int i = 0; i < MasterCur.getCount(); i++) {
                MasterCur.moveToPosition(i);
                String ItemName = MasterCur.getString(2);
                int Lines=0;
                if(ItemName.length()>34){
                    String str[]= Utils.getsplitByNumber(ItemName.trim(),34);
                    Lines=str.length-1;
                }
                // In value mode, a one-line name at rowTop 790 needs 790+1*10+2 = 802 > 800, so it
                // opens a new page; at 788 it fits. This test must match drawPage's, or the page
                // count and the rows actually printed drift apart.
                if(rowTop+Math.max(Lines, dbUtils.isItemStockWithValue()?1:0)*10+2 > MARGIN_TOP_ENDFIELD){
                    totalpages++;
                    rowTop=MARGIN_TOP_ITEM_START;
                }
                rowTop+=12+(Lines*10)+((dbUtils.isItemStockWithValue() && Lines<=0)?10:0);
            }
        }

        // Runs only after totalpages is known, because createPdf creates exactly that many pages.
        createPdf();
    }

    //Create Page Headers of PDF
    private void createPageHeaders() {
        // The header starts at y 32 on each page. leftMargin 296 is about the horizontal centre of
        // the 595-point page, where the centred title is drawn.
        baseLine = MARGIN_TOP_START;
        leftMargin =296;
        // Company fields come from the first company row. MasterCur is only rewound here; drawPage
        // repositions it for each row.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();


        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("Stock Report", leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned at 563, 2 points inside the frame's right edge.
        canvas.drawText("Page "+PageNo+" of "+(totalpages), MARGIN_CLOSINGSTK+48, baseLine+10, paint);
        baseLine += 12;
        // The frame bottom sits 756 below its top (44), which lands on MARGIN_TOP_ENDFIELD, the
        // same limit used when fitting rows.
        rectfr= baseLine; rectto= baseLine +756;

        //Create Table Rectangle
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_CLOSINGSTK+50, rectto, paint);
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);

        //Create  Box for Godown and Date
        paint.setTextAlign(Paint.Align.LEFT);
        // The godown/date strip spans x 264 to the frame edge and is 14 points tall. The vertical
        // line at x 418 splits it into a godown cell and a date cell.
        canvas.drawLine(MARGIN_LEFT+224, baseLine+14, MARGIN_CLOSINGSTK+50, baseLine+14, paint);
        // Create Godown Title
        canvas.drawLine(MARGIN_LEFT+378, baseLine, MARGIN_LEFT+378, baseLine+14, paint);
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("Godown", MARGIN_LEFT+228, baseLine+10, paint);
        paint.setFakeBoldText(true);
        // The godown name from dbUtils is shown only for a godown report; otherwise the fixed text
        // "Main Location" is drawn.
        canvas.drawText(isGodownStock ? dbUtils.getGodown() :"Main Location", MARGIN_LEFT+278, baseLine + 10, paint);

        //Create Date Title
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", MARGIN_LEFT+382, baseLine+10, paint);

        paint.setTextSize(TOTAL_SIZE);
        // The printed date is the device's current date when the PDF is built, not a value from
        // the cursors.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        canvas.drawText(today, MARGIN_LEFT+422, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        baseLine += 12;

        //Add Company Info
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin =42;
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        // Company columns 3 to 10 go down the left cell one per line, 10 points apart, starting at
        // y 56, with the first drawn larger and bold.
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine += 10;


        String mystr = CompanyCur.getString(4);
        canvas.drawText(mystr, leftMargin, baseLine, paint);
        baseLine += 10;
        String mystr1 = CompanyCur.getString(5);
        canvas.drawText(mystr1, leftMargin, baseLine, paint);
        baseLine += 10;
        String mystr2 = CompanyCur.getString(6);
        canvas.drawText(mystr2, leftMargin, baseLine, paint);

        String mystr3 = CompanyCur.getString(7);
        baseLine += 10;
        // A blank column 7 draws an empty string, but baseLine still moves down, so a blank line
        // is left rather than the gap being closed.
        canvas.drawText(mystr3.trim().length()>0?"Pin :" + mystr3.trim():"", leftMargin, baseLine, paint);
        baseLine += 10;
        String mystr4 = CompanyCur.getString(8);
        canvas.drawText("Phone :" + mystr4, leftMargin, baseLine, paint);
        baseLine += 10;
        String mystr5 = CompanyCur.getString(9);

        canvas.drawText("Mob :" + mystr5, leftMargin, baseLine, paint);
        baseLine += 10;
        String mystr6 = CompanyCur.getString(10);
        canvas.drawText("Email :" + mystr6, leftMargin, baseLine, paint);

        baseLine += 10;
        // The line from company column 12 is drawn only when gstTax is not 1000 and the company is
        // not unregistered. It is labelled "GSTIN :" when gstTax is 1 and "TRN :" otherwise.
        // Skipping it makes the company block and headings 10 points shorter.
        if(Utils.getApplicationFeatures().gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
            String mystr7 = CompanyCur.getString(12);
            canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + mystr7, leftMargin, baseLine, paint);
            baseLine += 10;
        }

        //draw line after company address.
        paint.setTextAlign(Paint.Align.LEFT);
        // The vertical divider at x 264 runs from the strip's top (44) to the end of the company
        // block, separating the company cell from the godown/date strip.
        canvas.drawLine(MARGIN_LEFT+224, 44, MARGIN_LEFT+224, baseLine, paint);
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_CLOSINGSTK+50, baseLine, paint);


        //Create Stock Table Title.
        canvas.drawText("", MARGIN_SL+4, baseLine+10, paint);
        // Headings sit 10 points under the company block. In value mode, a second heading row 20
        // points down puts RATE under the DAMAGE column and C.VALUE under the closing column,
        // matching where drawPage prints those figures.
        canvas.drawText("ITEM NAME", MARGIN_ITEM_NAME+10, baseLine + 10, paint);
        canvas.drawText("UNIT", MARGIN_UNIT+2, baseLine + 10, paint);

        if(isGodownStock) {canvas.drawText("OP.STK", MARGIN_OPENINGSTK+2, baseLine + 10, paint);
            canvas.drawText("ST.IN", MARGIN_STOCKINSTK+2, baseLine + 10, paint);
            canvas.drawText("ST.OUT", MARGIN_STOCKOUTSTK+2, baseLine + 10, paint);
            canvas.drawText("SALES", MARGIN_SALESSTK+2, baseLine + 10, paint);
            canvas.drawText("S.RETURN", MARGIN_SALESRETURNSTK+2, baseLine + 10, paint);
            canvas.drawText("DAMAGE", MARGIN_DAMAGESTK+2, baseLine + 10, paint);
        }
        canvas.drawText("CLS STK", MARGIN_CLOSINGSTK+2, baseLine + 10, paint);
        if(dbUtils.isItemStockWithValue()){
            canvas.drawText("RATE", MARGIN_DAMAGESTK+2, baseLine + 20, paint);
            canvas.drawText("C.VALUE", MARGIN_CLOSINGSTK+2, baseLine + 20, paint);
        }

        // With the tax line shown, HEADING_TOP is 146, the heading rule falls at 168 and baseLine
        // ends at 178. Without it the values are 136, 158 and 168, and drawPage resets baseLine to
        // 178 either way.
        HEADING_TOP=baseLine;
        baseLine += 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_CLOSINGSTK+50, baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 10;
        drawDataColumn();
    }

    /**
     * Column rules run from HEADING_TOP to the frame bottom, crossing the headings and item rows
     * but not the company block. The six movement-column rules appear only for a godown report, as
     * do their headings and figures.
     */
    private void drawDataColumn(){
        //Create Data Column
        canvas.drawLine(MARGIN_UNIT, HEADING_TOP, MARGIN_UNIT, rectto, paint);// After Item col
        canvas.drawLine(MARGIN_OPENINGSTK, HEADING_TOP, MARGIN_OPENINGSTK, rectto, paint);// After Unit col
        if(isGodownStock) {
            canvas.drawLine(MARGIN_STOCKINSTK, HEADING_TOP, MARGIN_STOCKINSTK, rectto, paint);//After Opening Stock col
            canvas.drawLine(MARGIN_STOCKOUTSTK, HEADING_TOP, MARGIN_STOCKOUTSTK, rectto, paint);//After StockIn col
            canvas.drawLine(MARGIN_SALESSTK, HEADING_TOP, MARGIN_SALESSTK, rectto, paint);//After StockOut col
            canvas.drawLine(MARGIN_SALESRETURNSTK, HEADING_TOP, MARGIN_SALESRETURNSTK, rectto, paint);//After Sales col
            canvas.drawLine(MARGIN_DAMAGESTK, HEADING_TOP, MARGIN_DAMAGESTK, rectto, paint);//After Sales Return col
        }
        canvas.drawLine(MARGIN_CLOSINGSTK, HEADING_TOP, MARGIN_CLOSINGSTK, rectto, paint);// before closing qty col.
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page, int pageNumber) {
        // createPageHeaders and drawDataColumn draw on the canvas field, so it must be set before
        // createPageHeaders runs.
        Canvas pageCanvas = page.getCanvas();
        canvas = pageCanvas;

        // units are px
        paint=new Paint();
        paint.setColor(Color.BLACK);
        //Draw line
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);

        // pageNumber is the 0-based index passed by createPdf; PageNo is the 1-based number shown
        // in the header.
        PageNo = pageNumber +1;
        createPageHeaders();
        leftMargin = 40;

        // The first page starts at item 0. Later pages start after lastPrintItemPosition, so pages
        // must be drawn in order by the same instance.
        if (pageNumber +1 == 1) {
            baseLine = 178;
            if (MasterCur.getCount() > 0) {
                for (int i = 0; i < MasterCur.getCount(); i++) {
                    // print each item row
                    MasterCur.moveToPosition(i);
                    String ItemName = MasterCur.getString(2);
                    String str[] = null;
                    int extraLine = 1;
                    if(ItemName.length()>34){
                        str= Utils.getsplitByNumber(ItemName.trim(),34);
                        extraLine=str.length;
                    }
                    // This is the same test the constructor uses to count pages. E.g. a
                    // three-piece name at baseLine 780, with value mode off, needs 780+2*10+2 =
                    // 802 > 800, so it moves to the next page.
                    if(baseLine+Math.max(extraLine-1, dbUtils.isItemStockWithValue()?1:0)*10+2 > MARGIN_TOP_ENDFIELD) break;
                    // Recorded before drawing, so the next page resumes at the row after this one.
                    lastPrintItemPosition=i;

                    paint.setTextAlign(Paint.Align.LEFT);
                    int Lines=0;
                    // Each piece of a split name is drawn 10 points below the previous one. Lines
                    // counts the pieces after the first and sets how far baseLine moves after the
                    // row.
                    if(ItemName.length()>34){
                        str= Utils.getsplitByNumber(ItemName.trim(),34);
                        for(int j=0; j<str.length; j++) {
                            if(j!=0) Lines=Lines+1;
                            String newItemNm=str[j];
                            pageCanvas.drawText(newItemNm, (MARGIN_SL + 22), (baseLine + (j*10)), paint);
                        }
                    }else{
                        pageCanvas.drawText(ItemName, (MARGIN_SL + 22), baseLine, paint);
                    }
                    // The unit from column 3 is drawn on the row's top line, left-aligned in the
                    // unit column.
                    pageCanvas.drawText(MasterCur.getString(3), (MARGIN_SL + 177), baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    if(isGodownStock) {
                        // Quantities use the item's own decimal count from column 11; e.g. 3
                        // decimals turn 12.5 into "12.500". Each figure is right-aligned 2 points
                        // left of the next column rule. Across the page the columns come in the
                        // order 4, 5, 7, 6, 8, 9.
                        pageCanvas.drawText(String.format("%." + (MasterCur.getInt(11)) + "f", MasterCur.getDouble(4)), (MARGIN_LEFT + 244), baseLine, paint);
                        pageCanvas.drawText(String.format("%." + (MasterCur.getInt(11)) + "f", MasterCur.getDouble(5)), (MARGIN_LEFT + 290), baseLine, paint);
                        pageCanvas.drawText(String.format("%." + (MasterCur.getInt(11)) + "f", MasterCur.getDouble(7)), (MARGIN_LEFT + 336), baseLine, paint);
                        pageCanvas.drawText(String.format("%." + (MasterCur.getInt(11)) + "f", MasterCur.getDouble(6)), (MARGIN_LEFT + 383), baseLine, paint);
                        pageCanvas.drawText(String.format("%." + (MasterCur.getInt(11)) + "f", MasterCur.getDouble(8)), (MARGIN_LEFT + 430), baseLine, paint);
                        pageCanvas.drawText(String.format("%." + (MasterCur.getInt(11)) + "f", MasterCur.getDouble(9)), (MARGIN_LEFT + 475), baseLine, paint);
                    }
                    // Closing stock from column 10 is right-aligned at 563, just inside the frame
                    // edge.
                    pageCanvas.drawText(String.format("%." + (MasterCur.getInt(11)) + "f", MasterCur.getDouble(10)), (MARGIN_LEFT + 523), baseLine, paint);

                    paint.setFakeBoldText(false);
                    int extraRow=0;
                    if(dbUtils.isItemStockWithValue()){
                        pageCanvas.drawText(String.format("%." + (currencyNOD) + "f", MasterCur.getDouble(12)), (MARGIN_LEFT + 473), baseLine+10, paint);
                        pageCanvas.drawText(String.format("%." + (currencyNOD) + "f", MasterCur.getDouble(10)*MasterCur.getDouble(12)), (MARGIN_LEFT + 523), baseLine+10, paint);
                        // For a split name, the value line shares the second name line, so no
                        // extra 10 points is added. A one-line name gets a value line of its own.
                        extraRow=Lines<=0?1:0;
                    }
                    // Each row steps 12 points, plus 10 per extra name piece, plus 10 for a value
                    // line of its own.
                    baseLine +=12+(Lines*10)+(extraRow*10);
                }
            }
        } else if (pageNumber + 1 > 1) {
            baseLine = 178;
            // print Item_Master table
            if (MasterCur.getCount() > 0) {
                // Resumes right after the last row the previous page drew, so
                // lastPrintItemPosition must still hold that page's value.
                int currenItemPosition=lastPrintItemPosition+1;
                for (int i = currenItemPosition; i < MasterCur.getCount(); i++) {
                    // print each item row
                    MasterCur.moveToPosition(i);

                    String ItemName = MasterCur.getString(2);
                    String str[] = null;
                    int extraLine = 1;
                    if(ItemName.length()>34){
                        str= Utils.getsplitByNumber(ItemName.trim(),34);
                        extraLine=str.length;
                    }
                    // A row that does not fit is left for the next page. The test adds the row's
                    // lower text lines' pixel height to baseLine.
                    if(baseLine+Math.max(extraLine-1, dbUtils.isItemStockWithValue()?1:0)*10+2 > MARGIN_TOP_ENDFIELD) break;
                    lastPrintItemPosition=i;

                    paint.setTextAlign(Paint.Align.LEFT);
                    int Lines=0;
                    if(ItemName.length()>34){
                        str= Utils.getsplitByNumber(ItemName.trim(),34);

                        for(int j=0; j<str.length; j++) {
                            if(j!=0) Lines=Lines+1;
                            String newItemNm=str[j];
                            pageCanvas.drawText(newItemNm, (MARGIN_SL + 22), (baseLine + (j*10)), paint);
                        }
                    }else{
                        pageCanvas.drawText(ItemName, (MARGIN_SL + 22), baseLine, paint);
                    }
                    pageCanvas.drawText(MasterCur.getString(3), (MARGIN_SL + 177), baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    if(isGodownStock) {
                        pageCanvas.drawText(String.format("%." + (MasterCur.getInt(11)) + "f", MasterCur.getDouble(4)), (MARGIN_LEFT + 244), baseLine, paint);
                        pageCanvas.drawText(String.format("%." + (MasterCur.getInt(11)) + "f", MasterCur.getDouble(5)), (MARGIN_LEFT + 290), baseLine, paint);
                        pageCanvas.drawText(String.format("%." + (MasterCur.getInt(11)) + "f", MasterCur.getDouble(7)), (MARGIN_LEFT + 336), baseLine, paint);
                        pageCanvas.drawText(String.format("%." + (MasterCur.getInt(11)) + "f", MasterCur.getDouble(6)), (MARGIN_LEFT + 383), baseLine, paint);
                        pageCanvas.drawText(String.format("%." + (MasterCur.getInt(11)) + "f", MasterCur.getDouble(8)), (MARGIN_LEFT + 430), baseLine, paint);
                        pageCanvas.drawText(String.format("%." + (MasterCur.getInt(11)) + "f", MasterCur.getDouble(9)), (MARGIN_LEFT + 475), baseLine, paint);
                    }
                    pageCanvas.drawText(String.format("%." + (MasterCur.getInt(11)) + "f", MasterCur.getDouble(10)), (MARGIN_LEFT + 523), baseLine, paint);

                    paint.setFakeBoldText(false);
                    int extraRow=0;
                    if(dbUtils.isItemStockWithValue()){
                        pageCanvas.drawText(String.format("%." + (currencyNOD) + "f", MasterCur.getDouble(12)), (MARGIN_LEFT + 473), baseLine+10, paint);
                        pageCanvas.drawText(String.format("%." + (currencyNOD) + "f", MasterCur.getDouble(10)*MasterCur.getDouble(12)), (MARGIN_LEFT + 523), baseLine+10, paint);
                        extraRow=Lines<=0?1:0;
                    }
                    baseLine +=12+(Lines*10)+(extraRow*10);
                }

            }
        }


        if (pageNumber % 2 == 0){
            paint.setColor(Color.BLACK);
        }
        else {
            paint.setColor(Color.BLACK);
        }

        PdfDocument.PageInfo pageInfo = page.getInfo();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf() {

        // A new document is made on each call and closed in the finally block, so it takes no
        // pages after this method returns.
        myPdfDocument = new PdfDocument();
        PdfDocument.PageInfo myPageInfo;
        PdfDocument.Page myPage;


        //setup page height and width in points
        pageHeight = 842; pageWidth =595;

/////saved pdf to local file
        FileOutputStream fos = null;
        try {
            File path = null;
            // On SDK level 30 and higher, the folder comes from getExternalStoragePublicDirectory;
            // below that it is built by hand under the external storage root. Both use the same
            // Documents sub-path string.
            if (Build.VERSION.SDK_INT >= 30){
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+ "/MPOS2.O/Share/");
            } else {
                path = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                        + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            }

            // If the folder still cannot be made, the FileOutputStream constructor throws and the
            // outer catch logs the error.
            if (!path.exists()) {
                path.mkdirs();
            }
//Delete All existing files
            Utils.deleteFiles(path);

            // Checked again after Utils.deleteFiles, in case the folder itself was removed.
            if (!path.exists()) {
                path.mkdirs();
            }

            File file = new File(path, fileName);

            fos = new FileOutputStream(file);
            try {

            // Each page is started, drawn and finished before the next one is started, because
            // PdfDocument allows only one open page at a time.
            for (int i=0; i<totalpages; i++) {
                myPageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                myPage = myPdfDocument.startPage(myPageInfo);
                drawPage(myPage, i);
                myPdfDocument.finishPage(myPage);
            }
            // Written only after every page is finished.
            myPdfDocument.writeTo(fos);
            fos.close();
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                fos.close();
                file.delete();
                throw e;
            }
        } catch (Exception e) {
            // Failures are logged here and not rethrown, so the constructor returns normally and
            // its caller gets no exception.
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            if (fos != null) {
                // Closing a stream that is already closed has no effect, so this runs after the
                // earlier closes without error.
                try { fos.close(); } catch (IOException ignored) { }
            }
            // Releases the document whatever the outcome.
            myPdfDocument.close();

        }
    }
}
