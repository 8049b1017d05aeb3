/*
 * Draws an order summary as an A4-sized PDF saved under external storage, with each row taken
 * either from a database cursor or from a list of report items. The constructor counts the rows,
 * works out the page count and at once calls createPdf. createPdf starts each page in turn and
 * hands it to drawPage, which draws the shared header through createPageHeaders and then the rows
 * that fit. The fields LastItem, totalAmount, canvas, paint and titleBaseLine carry state between
 * these methods and from page to page, so pages must be drawn in ascending order on one instance.
 * The grand total is drawn at the foot of the last page.
 */
package com.velletec.pos.sale.newreports;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.util.Log;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.newreports.dataType.SalesOrderItemReportData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class CreatePDFOrderSummary {
    String ID;
    MRApplication g;
    int leftMargin;
    private int pageWidth;
    private int pageHeight;
    SQLiteDatabase mDatabase;
    private HashMap<String, String> stateCode;
    /**
     * Index of the first row not yet drawn; each page after the first resumes from here.
     */
    int LastItem = 0;
    int LastLed = 0;
    /**
     * Replaced in the constructor by the computed page count before any page is drawn.
     */
    public int totalpages = 4;
    private final int MARGIN_SLN = 40;
    private final int MARGIN_ITEM_NAME = 90;
    private final int MARGIN_QTY = 375;
    private final int MARGIN_AMOUNT = 440;
    private final Context mContext;
    /**
     * 0 means rows are read from cur; any other value means rows come from data.
     */
    int dataMode;
    String godown;
    Cursor cur;
    String date;
    ArrayList<SalesOrderItemReportData> data;
    /**
     * The whole PDF is written during construction, so the cursor or list must already hold every
     * row.
     */
    public CreatePDFOrderSummary(Context ctx, int renderFrom, String godownName, String orderDate, Cursor cur, ArrayList<SalesOrderItemReportData> data) {
        mContext = ctx;
        this.dataMode = renderFrom;
        godown = godownName;
        this.cur = cur;
        date = orderDate;
        this.data = data;
        int itemCount = renderFrom == 0 ? cur.getCount() : data.size();
        // Pages hold 680 points of rows at 20 points each, which is 34 rows. For example, 36 items
        // give 720/680 = 1.06, which rounds up to 2 pages. Zero items give 0 pages, and then
        // createPdf starts no page.
        double realPages = (double)(itemCount*20)/680;
        totalpages = (int) Math.ceil(realPages);
        createPdf();
    }

    /**
     * Top and bottom y of the page border rectangle, set on every page by createPageHeaders.
     */
    int rectfr, rectto;
    /**
     * Running y baseline shared by the header and row drawing; each row moves it down 20 points.
     */
    int titleBaseLine;

    Canvas canvas;
    Paint paint;

    /**
     * Sum of the amount column, kept across pages so the last page shows the total of every row.
     */
    float totalAmount = 0;
    /**
     * Draws the title, border, godown and date boxes and the column headings, leaving
     * titleBaseLine at 94. drawPage resets titleBaseLine to that same 94.
     */
    private void createPageHeaders() {
        titleBaseLine = 32;

        // title
        this.leftMargin = 257;
        String title =  "Order Summary";
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        paint.setTextSize(14f);
        canvas.drawText(title, leftMargin, titleBaseLine, paint);

        // With the title at 32 the border runs from y 44 to 800, leaving room for the grand total
        // at 798.
        rectfr = titleBaseLine + 12;
        rectto = titleBaseLine + 768;
        titleBaseLine = rectfr;
        System.out.print("### Bottom :"+rectto);
        paint.setStyle(Paint.Style.STROKE);    //Change the style to only draw lines
        canvas.drawRect(40, rectfr, 515, rectto, paint);
        paint.setStyle(Paint.Style.FILL);    //Back to filling
        paint.setTextAlign(Paint.Align.LEFT);
        // The horizontal line closes the godown and date boxes 28 points below the border top; the
        // vertical line splits them at x 257.
        canvas.drawLine(40, titleBaseLine+28, 515, titleBaseLine+28, paint);
        canvas.drawLine(257, titleBaseLine, 257, titleBaseLine+28, paint);

        paint.setTextSize(8f);
        canvas.drawText("Godown", 40, titleBaseLine+12, paint);

        paint.setTextSize(9f);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        canvas.drawText(godown, 40, titleBaseLine+24, paint);
        paint.setFlags(0);

        paint.setTextSize(8f);
        canvas.drawText("Order Date", 263, titleBaseLine+12, paint);

        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        paint.setTextSize(9f);
        canvas.drawText(date, 263, titleBaseLine+24, paint);
        paint.setFlags(0);

        // Column headings sit 40 points below the border top, which is y 84.
        titleBaseLine+=40;
        leftMargin = MARGIN_SLN;
        canvas.drawText("Sln ", 41, titleBaseLine, paint);
        canvas.drawText("Item Name ", 100, titleBaseLine, paint);
        canvas.drawText("Quantity", MARGIN_QTY, titleBaseLine, paint);
        canvas.drawText("Amount", MARGIN_AMOUNT, titleBaseLine, paint);

        titleBaseLine+=10;
        canvas.drawLine(40, titleBaseLine, 515, titleBaseLine, paint);
        System.out.print("#### Header TitileLine :"+titleBaseLine);

    }

    @TargetApi(19)
    private void drawPage(PdfDocument.Page page, int pagenumber) {
        canvas = page.getCanvas();
        paint = new Paint();
        pagenumber++; // Make sure pages numbers start at 1
        createPageHeaders();
        leftMargin = 40;

        if (pagenumber == 1) {
            // Rows start 20 points below the header line at 94.
            titleBaseLine = 94;
            if (dataMode == 0) {
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    for (int i = 0; i < cur.getCount(); i++) {
                        titleBaseLine += 20;
                        LastItem = i;
                        // Stops once the baseline passes 774: 94 plus 34 rows is 774 and is drawn,
                        // while the 35th row would reach 794 and breaks. LastItem then holds the
                        // first row of the next page.
                        if (titleBaseLine - 74 > 700) {
                            LastItem = i;
                            break;
                        }
                        paint.setTextAlign(Paint.Align.LEFT);
                        // Cursor column 1 is drawn as the item name, column 3 in the Quantity
                        // column and column 5 in the Amount column, which is also added to the
                        // total.
                        String name = cur.getString(1);

                        canvas.drawText("" + (i + 1), 41, titleBaseLine, paint);
                        canvas.drawText(name, 100, titleBaseLine, paint);
                        paint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(String.format("%.2f", cur.getFloat(3)), 375, titleBaseLine, paint);
                        canvas.drawText(String.format("%.2f", cur.getFloat(5)), 440, titleBaseLine, paint);
                        totalAmount += cur.getFloat(5);
                        cur.moveToNext();
                    }
                }
            } else {
                if (data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        titleBaseLine += 20;
                        LastItem = i;
                        if (titleBaseLine - 74 > 700) {
                            LastItem = i;
                            break;
                        }
                        paint.setTextAlign(Paint.Align.LEFT);
                        String name = data.get(i).ItemName;
                        canvas.drawText("" + (i + 1), 41, titleBaseLine, paint);
                        canvas.drawText(name, 100, titleBaseLine, paint);

                        paint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(String.format("%.2f", data.get(i).qty), 375, titleBaseLine, paint);
                        canvas.drawText(String.format("%.2f", data.get(i).Total), 440, titleBaseLine, paint);
                        totalAmount += data.get(i).Total;
                        cur.moveToNext();
                    }
                }
            }
            titleBaseLine += 12;
            if (totalpages == 1) {
                paint.setFakeBoldText(true);
                canvas.drawText("Grand Total ", 375, 798, paint);
                canvas.drawText(String.format("%.2f", totalAmount), 440, 798, paint);
                paint.setFakeBoldText(false);
            }
        } else {
            titleBaseLine = 94;
            if (dataMode == 0) {
                // Skips the page body when every row was already drawn on earlier pages.
                if (cur.getCount() > 0 && cur.getCount() > LastItem) {
                    cur.moveToFirst();
                    for (int i = 0; i < cur.getCount(); i++) {
                        // Moves the cursor past rows drawn on earlier pages so it stays in step
                        // with i.
                        if (i < LastItem) {
                            cur.moveToNext();
                            continue;
                        }
                        titleBaseLine += 20;
                        LastItem = i;
                        if (titleBaseLine - 74 > 700) {
                            LastItem = i;
                            break;
                        }
                        paint.setTextAlign(Paint.Align.LEFT);
                        String name = cur.getString(1);
                        canvas.drawText("" + (i + 1), 41, titleBaseLine, paint);
                        canvas.drawText(name, 100, titleBaseLine, paint);
                        paint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(String.format("%.2f", cur.getFloat(3)), 375, titleBaseLine, paint);
                        canvas.drawText(String.format("%.2f", cur.getFloat(5)), 440, titleBaseLine, paint);
                        totalAmount += cur.getFloat(5);
                        cur.moveToNext();

                    }
                }
            } else {
                if (data.size() > 0 && data.size() > LastItem) {

                    for (int i = 0; i < data.size(); i++) {
                        if (i < LastItem) {
                            continue;
                        }
                        titleBaseLine += 20;
                        LastItem = i;
                        if (titleBaseLine - 74 > 700) {
                            LastItem = i;
                            break;
                        }
                        paint.setTextAlign(Paint.Align.LEFT);
                        String name = data.get(i).ItemName;
                        canvas.drawText("" + (i + 1), 41, titleBaseLine, paint);
                        canvas.drawText(name, 100, titleBaseLine, paint);
                        paint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(String.format("%.2f", data.get(i).qty), 375, titleBaseLine, paint);
                        canvas.drawText(String.format("%.2f", data.get(i).Total), 440, titleBaseLine, paint);
                        totalAmount += data.get(i).Total;
                        cur.moveToNext();
                    }
                }
            }

            titleBaseLine += 12;
        }

        // True only when pagenumber equals totalpages, since pagenumber never goes above
        // totalpages. For example, with 2 pages, page 2 gives 2 % 2 = 0.
        if (pagenumber % totalpages == 0) {
            paint.setFakeBoldText(true);
            canvas.drawText("Grand Total ", 375, 798, paint);
            // The number of decimals comes from the currency setting rather than the fixed two
            // used for row values.
            canvas.drawText(String.format("%."+MRApplication.dbUtils.getCurrencyDecimals()+"f", totalAmount), 440, 798, paint);
            paint.setFakeBoldText(false);
        }

        if ((pagenumber % 2) == 0) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.GREEN);
        }
        page.getInfo();
    }

    public PdfDocument myPdfDocument;

    @TargetApi(19)
    public void createPdf() {
        myPdfDocument = new PdfDocument();
        // 595 by 842 points is the A4 size in PDF units.
        pageHeight = 842;
        pageWidth = 595;
            try {
            // The folder and the file are both named after the order date, so a second summary for
            // the same date overwrites the file.
            String pdfName = "MposSalesOrderSummary" + date;
            String pdfFolderPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/" + pdfName;
            File pdfFolder = new File(pdfFolderPath);
            if (!pdfFolder.exists()) {
                pdfFolder.mkdirs();
            }
            File pdfFile = new File(pdfFolder, "MposSalesOrderSummary" +date + ".pdf");
            PdfDocument.PageInfo pageInfo;
            PdfDocument.Page newPage;

            // Opened before any page is drawn; the inner finally closes it whether drawing or
            // writing succeeds or throws.
            FileOutputStream fOut = new FileOutputStream(pdfFile);
            try {
            // Page indexes 0 to totalpages minus 1 are passed to drawPage, which counts them from
            // 1.
            for (int i = 0; i < totalpages; i++) {
                pageInfo = new PdfDocument.PageInfo.Builder(pageWidth,
                        pageHeight, i).create();
                newPage = myPdfDocument.startPage(pageInfo);
                drawPage(newPage, i);
                myPdfDocument.finishPage(newPage);
            }
            // The finished pages are written to the file only after the last page is finished.
            myPdfDocument.writeTo(fOut);
            } finally {
                fOut.close();
            }
        } catch (Exception e) {
            Log.e("PDFCreator", "DocumentException:" + e);
            throw new RuntimeException(e);
        } finally {
            myPdfDocument.close();
        }
    }
}
