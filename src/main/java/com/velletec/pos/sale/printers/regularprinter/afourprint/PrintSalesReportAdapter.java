/*
 * Renders a multi-page sales report as a PDF for Android's print framework, using six cursors
 * supplied by the caller. The constructor estimates the page count from the number of detail rows.
 * onLayout creates a PrintedPdfDocument and reports that count. onWrite then draws every page
 * index in order through drawPage, keeping only the pages inside the requested ranges. drawPage
 * creates a new Paint, draws the header through createPageHeaders, then lists up to 62 detail rows
 * starting at a row index derived from the page number. The drawing methods share canvas, paint,
 * baseLine and PageNo as instance state, so createPageHeaders only works after drawPage has set
 * canvas and paint.
 */
package com.velletec.pos.sale.printers.regularprinter.afourprint;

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
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.helper.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PrintSalesReportAdapter extends PrintDocumentAdapter
{
    /**
     * Page count shared by the header text ("of N"), onLayout's reported count and onWrite's page
     * loop.
     */
    public int totalpages = 0;
    /**
     * Created in onLayout, or in onWrite if it is null, and closed and set to null at the end of
     * each write.
     */
    public PdfDocument myPdfDocument;
    private final int MARGIN_LEFT = 40;//Left margin x value for normal text
    private final int MARGIN_SL = 40;
    private final int MARGIN_ITEM_NAME = 60;
    private final int MARGIN_QTY = 390;
    private final int MARGIN_AMOUNT = 490;
    private final int MARGIN_TOP_START = 32;
    /**
     * Together with MARGIN_TOP_ITEM_START this sets page capacity: (800 - 178) / 10 = 62 rows,
     * matching the 620-unit estimate in the constructor.
     */
    private final int MARGIN_TOP_ENDFIELD = 800; //top to end the field location
    private final int MARGIN_TOP_ITEM_START = 178;//Item start margin top
    private final int MARGIN_TOP_FOOTER_START = 715;//Footer start margin top
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;//size for title (business name)
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    private final int HSNSUMMARYSIZE = 0;


    private int pageHeight;
    private int pageWidth;

    private final Context context;
    /**
     * Columns are read by position. For DetailCur, column 2 is the bill date, 3 the voucher
     * number, 4 the customer or shop name and 5 the amount.
     */
    private final Cursor CompanyCur, MasterCur, DetailCur, crTotalMaster, crItemsTotal, crSalesModeTotal;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    private Paint paint;
    private Canvas canvas;
    private int HEADING_TOP = 0; //Vertical start point of heading
    /**
     * Position of the last row drawn on the most recently drawn page.
     */
    private int lastPrintItemPosition = 0;
    /**
     * Number of decimals used in every amount format string. For example, 2 gives "%.2f", so
     * 1234.5 prints as "1234.50".
     */
    private int currecyNOD = 2;
    int PageNo;
    Typeface typeface;

    public PrintSalesReportAdapter(Context context, Cursor CompanyCur,
                                         Cursor MasterCur, Cursor DetailCur,
                                         Cursor crTotalMaster, Cursor crItemsTotal,
                                         Cursor crSalesModeTotal)
    {
        super();
        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailCur = DetailCur;
        this.crTotalMaster = crTotalMaster;
        this.crItemsTotal = crItemsTotal;
        this.crSalesModeTotal = crSalesModeTotal;

        PageNo = 0;

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        currecyNOD = dbUtils.getCurrencyDecimals();

        // Loaded once and set on each page's new Paint in drawPage.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");

        // Estimated pages: each row takes 10 units and a page holds 62 rows (620 units), so 63
        // rows give ceil(630 / 620) = 2 pages. An empty DetailCur gives 0, which makes onLayout
        // fail.
        double printLines = DetailCur.getCount() * 10;
        totalpages = (int) Math.ceil(printLines / 620);
    }


    private int computePageCount(PrintAttributes printAttributes)
    {
        int itemsPerPage = 4; // default item count for portrait mode

        PrintAttributes.MediaSize pageSize = printAttributes.getMediaSize();
        if (!pageSize.isPortrait()) //if landscape
        {
            // Six items per page in landscape orientation
            itemsPerPage = 6;
        }

        return (int) Math.ceil(1 / itemsPerPage);
    }

    /**
     * baseLine is the running vertical pen position and leftMargin the x position. rectfr and
     * rectto are the top and bottom of the outer border box.
     */
    int baseLine, leftMargin, rectfr, rectto;

    /**
     * Draws the title, page number, border, company block, totals summary and table column header,
     * leaving baseLine below the table header.
     */
    private void createPageHeaders()
    {
        //print header
        baseLine = 32;
        leftMargin = 296;

        // getString reads the current row, so both cursors are moved back to their first row on
        // every page.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        //report title
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("Sales Report", leftMargin, baseLine, paint);

        //draw page no right
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // drawPage sets PageNo one-based, so page index 1 of 3 prints "Page 2 of 3".
        canvas.drawText("Page " + PageNo + " of " + totalpages, 563, baseLine + 10, paint);


        //outer border box
        baseLine += 12;
        rectfr = baseLine;
        // The box runs from y 44 to 800, the same bottom as MARGIN_TOP_ENDFIELD, so detail rows
        // stay inside it.
        rectto = baseLine + 756;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(40, rectfr, 565, rectto, paint);

        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        canvas.drawLine(264, baseLine + 14, 565, baseLine + 14, paint);//row line

        canvas.drawLine(418, baseLine, 418, baseLine + 14, paint);//vertical line

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("Godown", 268, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 318, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 422, baseLine + 10, paint);

        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date fromDate = null, toDate = null;

        try
        {
            // Master columns 1 and 2 hold the from and to dates in yyyy-MM-dd form.
            fromDate = originalFormat.parse(MasterCur.getString(1).trim());
            toDate = originalFormat.parse(MasterCur.getString(2).trim());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
        // Rewrites the same dates day first, in dd/MM/yyyy form, for display.
        String forFromDate = targetFormat.format(fromDate);
        String forToDate = targetFormat.format(toDate);

        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(forFromDate + " to " + forToDate, 462, baseLine + 10, paint);
        paint.setFakeBoldText(true);



        //write company name, address etc...
        int summaryLine = baseLine; //summary column is drawn from here, beside the company details
        // summaryLine stays at 44, so summary headers land at y 69, the Total Sales row at 79 and
        // sales mode rows from 89.
        baseLine += 12;
        paint.setTextAlign(Paint.Align.LEFT);

        leftMargin = 42;
        paint.setTextSize(Float.parseFloat(TITLE_SIZE + ""));
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize((float) NORMAL_SIZE);

        baseLine += MIDIUM_SIZE;
        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);

        baseLine += MIDIUM_SIZE;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);

        baseLine += MIDIUM_SIZE;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);

        baseLine += MIDIUM_SIZE;
        // A blank pin draws an empty string, so no "Pin :" label appears.
        canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint);

        baseLine += MIDIUM_SIZE;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);

        baseLine += MIDIUM_SIZE;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);

        baseLine += MIDIUM_SIZE;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);

        baseLine += MIDIUM_SIZE;

        // The tax number line is drawn only for these settings; when gstTax is 1 it is labelled
        // GSTIN, otherwise TRN.
        if (Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany())
        {
            canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine += MIDIUM_SIZE;
        }


        //Report summary
        //Total sales
        crTotalMaster.moveToPosition(0);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("", 278, summaryLine + 25, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Count", 356, summaryLine + 25, paint);

        canvas.drawText("Amount", 446, summaryLine + 25, paint);
        paint.setFakeBoldText(false);
        //report summary records
        crTotalMaster.moveToPosition(0);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("Total Sales", 278, summaryLine + 35, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(crTotalMaster.getInt(1) + "", 356, summaryLine + 35, paint);

        // crTotalMaster column 0 is the total amount and column 1 the bill count.
        canvas.drawText(String.format("%." + currecyNOD + "f", crTotalMaster.getDouble(0)), 446, summaryLine + 35, paint);
        paint.setFakeBoldText(false);

        //Sales mode wise summary
        summaryLine = summaryLine + 45;
        // One row per sales mode, 10 units apart: name from column 0, count from column 2, amount
        // from column 1. A null cursor skips this block.
        if (crSalesModeTotal != null)
        {
            for (int k = 0; k < crSalesModeTotal.getCount(); k++)
            {
                crSalesModeTotal.moveToPosition(k);

                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(crSalesModeTotal.getString(0), 278, summaryLine, paint);

                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(crSalesModeTotal.getString(2), 356, summaryLine, paint);

                canvas.drawText(String.format("%." + currecyNOD + "f", crSalesModeTotal.getDouble(1)), 446, summaryLine, paint);
                paint.setFakeBoldText(false);

                summaryLine += 10;
            }
        }


        paint.setTextAlign(Paint.Align.LEFT);

        // Divider between the company block and the summary column, from the box top down to the
        // end of the company block.
        canvas.drawLine(264, 44, 264, baseLine, paint);//Vertical left column


        canvas.drawLine(40, baseLine, 565, baseLine, paint);
        //table header with column cells and text
        canvas.drawText("", 44, baseLine + 10, paint);
        canvas.drawText("CUSTOMER/SHOP NAME", 70, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.RIGHT);

        canvas.drawText("VOUCHER NO", 388, baseLine + 10, paint);
        canvas.drawText("BILL DATE", 488, baseLine + 10, paint);

        canvas.drawText("AMOUNT", 563, baseLine + 10, paint);// AMOUNT

        // With the tax line, the company block ends at 146, so this header line sits at 146 and
        // the closing line at 168. Without it they sit at 136 and 158.
        HEADING_TOP = baseLine;//top point of the table header
        baseLine += 22;
        canvas.drawLine(40, baseLine, 565, baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);

        // Leaves baseLine at 178 in the tax-line case. drawPage resets it to MARGIN_TOP_ITEM_START
        // anyway.
        baseLine += 10;//moving one line down
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page, int pageNumber)
    {
        // Each call draws one complete page onto that page's canvas.
        canvas = page.getCanvas();

        //set canvas black border
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f); //border width
        paint.setTypeface(typeface);

        // pageNumber is the zero-based index from onWrite; PageNo is one-based for the header and
        // the row offset.
        PageNo = pageNumber + 1;

        createPageHeaders();

        //print body
        leftMargin = MARGIN_LEFT;

        if (PageNo == 1)
        {
            // Rows start at y 178 whatever the header height. Rows are drawn at 178, 188 and so on
            // to 788; the next would end past 800, so 62 rows fit.
            baseLine = MARGIN_TOP_ITEM_START;

            if (DetailCur.getCount() > 0)
            {
                for (int k = 0; k < DetailCur.getCount(); k++)
                {
                    DetailCur.moveToPosition(k);

                    //stop at the end field; pending items go to the next page
                    if (baseLine + 10 > MARGIN_TOP_ENDFIELD)
                        break;

                    // Records the index of the row just being drawn.
                    lastPrintItemPosition = k;

                    paint.setTextAlign(Paint.Align.LEFT);
                    String desc = DetailCur.getString(4);

                    canvas.drawText(desc, 50, baseLine, paint);

                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(DetailCur.getString(3), 388, baseLine, paint);// VOUCHER NO

                    canvas.drawText(DetailCur.getString(2), 488, baseLine, paint);// BILL DATE

                    canvas.drawText(String.format("%." + currecyNOD + "f", DetailCur.getDouble(5)), 563, baseLine, paint);// AMOUNT


                    //normal weight text
                    paint.setFakeBoldText(false);

                    baseLine += 10;
                }
            }
        } else //page 2 and after continue from the last printed item
        {
            baseLine = MARGIN_TOP_ITEM_START;

            // Example: PageNo 3 starts at (3 - 1) * (622 / 10) = 2 * 62 = row 124.
            if (DetailCur.getCount() > 0)
            {
                // Starts at the first row of this page, after the rows that fill the earlier pages.
                for (int k = (PageNo - 1) * ((MARGIN_TOP_ENDFIELD - MARGIN_TOP_ITEM_START) / 10); k < DetailCur.getCount(); k++)
                {
                    DetailCur.moveToPosition(k);

                    //stop at the end field; pending items go to the next page
                    if (baseLine + 10 > MARGIN_TOP_ENDFIELD)
                        break;

                    lastPrintItemPosition = k;

                    paint.setTextAlign(Paint.Align.LEFT);
                    String desc = DetailCur.getString(4);

                    canvas.drawText(desc, 50, baseLine, paint);

                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(DetailCur.getString(3), 388, baseLine, paint);// VOUCHER NO

                    canvas.drawText(DetailCur.getString(2), 488, baseLine, paint);// BILL DATE

                    canvas.drawText(String.format("%." + currecyNOD + "f", DetailCur.getDouble(5)), 563, baseLine, paint);// AMOUNT


                    //normal weight text
                    paint.setFakeBoldText(false);

                    baseLine += 10;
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
     * Ranges are zero-based and inclusive at both ends. For example, range 0–1 contains page 1 but
     * not page 2.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page)
    {
        for (int i = 0; i < pageRanges.length; i++)
        {
            if ((page >= pageRanges[i].getStart()) && (page <= pageRanges[i].getEnd()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs before onWrite and may run again when print settings change.
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata)
    {

        // A new document on every layout, closing any earlier one. onWrite closes and clears it,
        // and a later onWrite starts a new one.
        if (myPdfDocument != null)
            myPdfDocument.close();
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);

        // A4 in PostScript points; onWrite uses these sizes for every page it creates.
        pageHeight = 842;
        pageWidth = 595;

        // The check comes after the document is created, so a cancelled layout still leaves a
        // document for the next onLayout to close.
        if (cancellationSignal.isCanceled())
        {
            callback.onLayoutCancelled();
            return;
        }

        computePageCount(newAttributes);
        // The count comes from the constructor's row-based estimate; computePageCount's return
        // value is not used.
        int pages = totalpages;

        if (pages > 0)
        {
            String name = "sales_report.pdf";

            PrintDocumentInfo.Builder infoBuilder = new PrintDocumentInfo.Builder(name);

            infoBuilder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(pages);

            PrintDocumentInfo info = infoBuilder.build();

            // true tells the framework the layout changed, so it asks for the pages again.
            callback.onLayoutFinished(info, true);
        } else
        {
            callback.onLayoutFailed("Page count is zero.");
        }

    }

    /**
     * Draws the requested pages, writes the whole document to the destination, then closes it.
     */
    @Override
    public void onWrite(final PageRange[] pageRanges,
                        final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback)
    {

        // Covers a write after an earlier write has already closed the document.
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        for (int i = 0; i < totalpages; i++)
        {
            if (pageInRange(pageRanges, i))
            {
                // The page number in PageInfo is the same zero-based index passed to drawPage.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();

                PdfDocument.Page page = myPdfDocument.startPage(newPage);

                if (cancellationSignal.isCanceled())
                {
                    callback.onWriteCancelled();
                    // The started page is finished before close so no page is left open on the
                    // document.
                    myPdfDocument.finishPage(page);
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }

                drawPage(page, i);

                myPdfDocument.finishPage(page);

            }
            else
            {
                // Pages outside the range are drawn on a scratch document so later pages
                // continue from the right row.
                PdfDocument scratch = new PdfDocument();
                PdfDocument.Page page = scratch.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create());
                drawPage(page, i);
                scratch.finishPage(page);
                scratch.close();
            }
        }

        try
        {
            // Writes every page finished so far, which means only the pages inside the requested
            // ranges.
            myPdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
        } catch (IOException e)
        {
            callback.onWriteFailed(e.toString());
            return;
        } finally
        {
            // Runs on success and after the IOException return alike, so the document is always
            // closed and cleared after writing.
            myPdfDocument.close();
            myPdfDocument = null;
        }

        // Reports the ranges as requested, since every page in them was drawn.
        callback.onWriteFinished(pageRanges);
    }

    /**
     * Draws at y 810, just below the border box. It needs canvas and paint set by drawPage.
     */
    public void setPageNumber(int pageNumber)
    {
        canvas.drawText("Page " + pageNumber, 42, 810, paint);
    }

}
