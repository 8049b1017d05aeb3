/*
 * Renders a ledger statement as a multi-page A4 PDF and writes it to a share folder under the
 * public Documents directory, all from within the constructor. The caller passes three cursors
 * (company details, a master row whose first three columns give a label and a date range, and the
 * detail rows) plus balances and totals it has already computed. The constructor sizes the page
 * count from the detail rows, then calls createPdf, which opens one page at a time and hands it to
 * drawPage. drawPage redraws the header and borders, prints as many 10 pt rows as fit, and adds
 * the balance footer only on the page that prints the last row. The canvas, paint, baseLine and
 * lastPrintItemPosition fields carry state between these methods, so pages must be drawn in order
 * from the first.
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
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Construction both lays out and writes the PDF; there is no separate call to start it.
 */
public class CreateLedgerSatetmentReportPDF {

    /**
     * After construction this refers to a closed document, because createPdf closes it in its
     * finally block.
     */
    public PdfDocument myPdfDocument;
    /**
     * Number of pages createPdf starts, one loop pass per page, set once in the constructor from
     * the detail row count.
     */
    public int totalpages = 0;
    //left Side Margin
    private final int MARGIN_LEFT = 40;
    /**
     * MARGIN_SL to MARGIN_RB are x positions in points of the table's column edges: date, voucher
     * type, voucher number, DR, CR and running balance. Text in the first three sits 10 pt right
     * of the edge, and amounts are right-aligned near the next edge.
     */
    private final int MARGIN_SL = 40;
    private final int MARGIN_VCHTYPE = 113;
    private final int MARGIN_VCHNO = 186;
    private final int MARGIN_DR = 342;
    private final int MARGIN_CR = 415;
    private final int MARGIN_RB = 488;
    /**
     * Y of the title baseline; the outer border starts 12 pt below it.
     */
    private final int MARGIN_TOP_START = 32;
    /**
     * Y of the bottom rule of the row area; rows stop before crossing it, and the footer starts
     * below it at 770.
     */
    private final int MARGIN_TOP_ENDFIELD = 760;
    /**
     * Y of the first detail row's baseline on every page; it is also reused as an x offset for the
     * balance summary and one column rule.
     */
    private final int MARGIN_TOP_ITEM_START = 178;
    private final int MARGIN_TOP_FOOTER_START = 715;
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    private final int HSNSUMMARYSIZE = 0;
    private final Context context;
    /**
     * All three cursors are read by fixed column index and repositioned here with moveToFirst and
     * moveToPosition, so their position changes.
     */
    private final Cursor CompanyCur;
    private final Cursor MasterCur;
    private final Cursor DetailCur;
    /**
     * These figures are only formatted; nothing here derives them from the detail rows.
     */
    private final double openingBalance;
    private final double currentTotal;
    private final double closingBalance;
    private final double crTotal;
    private final double drTotal;
    /**
     * 1-based number of the page being drawn, printed in the header.
     */
    int PageNo;
    /**
     * baseLine is the current text y, advanced in 10 pt steps by the header, row and footer code;
     * leftMargin is the current x for left-aligned text.
     */
    int baseLine, leftMargin;
    /**
     * Top and bottom y of the outer border, set by the header.
     */
    int rectfr, rectto;
    Typeface typeface;
    private Canvas canvas;
    private Paint paint;
    private int pageHeight;
    private int pageWidth;
    /**
     * Y of the rule above the column headings, recorded by the header so drawDataColumn starts the
     * column rules there; it is 136, or 146 when the tax line is printed.
     */
    private int HEADING_TOP = 0;
    /**
     * Index of the last detail row printed so far; the next page resumes at the row after it, and
     * the footer is drawn once it reaches the final row.
     */
    private int lastPrintItemPosition = 0;
    /**
     * Decimal places for every amount, used to build a format such as %.2f; the constructor
     * replaces the default.
     */
    private int currencyNOD = 2;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    private final ApplicationPermissions permissions;
    private String fileName;

    /**
     * All inputs are stored first because createPdf, called last, reads them through fields.
     */
    public CreateLedgerSatetmentReportPDF(final Context context, final Cursor CompanyCur, final Cursor MasterCur,
                                          final Cursor DetailCur, final double openingBalance,
                                          final double currentTotal, final double closingBalance,
                                          final double crTotal, final double drTotal, final String filename) {
        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailCur = DetailCur;
        this.openingBalance = openingBalance;
        this.currentTotal = currentTotal;
        this.closingBalance = closingBalance;
        this.crTotal = crTotal;
        this.drTotal = drTotal;
        this.fileName = filename;
        this.PageNo = 0;
        this.db = MRApplication.db;
        this.dbUtils = MRApplication.dbUtils;
        this.currencyNOD = dbUtils.getCurrencyDecimals();
        this.permissions = Utils.getApplicationFeatures();
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");

        int count = DetailCur.getCount();
        // rowStartY and rowHeight repeat MARGIN_TOP_ITEM_START and the 10 pt step that drawPage
        // uses, so the page count matches the rows drawPage actually fits.
        int rowStartY = 178;
        int rowHeight = 10;
        // Page count is rows over the 58 whole 10 pt rows that fit in the 582 pt between the row
        // start at 178 and the table bottom at 760. For example, 100 rows give ceil(100/58) = 2
        // pages. Zero rows give zero pages, so no page is started.
        double rem = Math.ceil((double) count / ((MARGIN_TOP_ENDFIELD - rowStartY) / rowHeight));

        // The cast comes after ceil so that a partial last page still counts.
        this.totalpages = (int) rem;
        // Drawing and writing happen here; createPdf logs exceptions instead of passing them to
        // the caller.
        createPdf();
    }

    /**
     * Draws everything above the detail rows and sets HEADING_TOP. It draws with the canvas and
     * paint fields, so drawPage must assign them first, and it repeats the same header on each
     * page with only the page number changing.
     */
    private void createPageHeaders() {

        baseLine = MARGIN_TOP_START;
        this.leftMargin = 296;

        // Both cursors are rewound on every call because only their first row is used.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setTextSize(TITLE_SIZE);
        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawText("Ledger Statement", leftMargin, baseLine, this.paint);

        this.paint.setTextSize(NORMAL_SIZE);
        this.paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned so the text ends at 563, just inside the border's right edge at 565, for
        // example "Page 2 of 3".
        this.canvas.drawText("Page " + this.PageNo + " of " + totalpages, 563f, baseLine + 10,
                this.paint);

        // With baseLine at 44, the border runs from y 44 to 800 and encloses the header, rows and
        // footer.
        baseLine += 12;
        rectfr = baseLine;
        rectto = baseLine + 756;

        // borders The main border
        this.paint.setFakeBoldText(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.canvas.drawRect(MARGIN_LEFT, rectfr, 565, rectto, this.paint);

        // Header- Total Detail
        this.paint.setFakeBoldText(false);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextAlign(Paint.Align.LEFT);
        // Various border lines
        this.canvas.drawLine(264, baseLine + 14, 565, baseLine + 14, this.paint);
        // Boxes the top-right strip with a rule at y 58 from x 264 to the right edge and a divider
        // at x 418 between the master label and the date range.
        this.canvas.drawLine(418, baseLine, 418, baseLine + 14, this.paint);

        this.paint.setTextSize(NORMAL_SIZE);

        this.canvas.drawText(MasterCur.getString(0), (MARGIN_LEFT + 228), baseLine + 10, this.paint);
        this.paint.setFakeBoldText(true);
        this.canvas.drawText("DATE ", (MARGIN_LEFT + 382), baseLine + 10, this.paint);
        // Master columns 1 and 2 must hold yyyy-MM-dd dates; column 1 prints first as the start
        // and column 2 after " to ".
        SimpleDateFormat sourceSDF = new SimpleDateFormat("yyyy-MM-dd");
        Date Dt = null, Df = null;
        try {
            Df = sourceSDF.parse(MasterCur.getString(1).trim());
            Dt = sourceSDF.parse(MasterCur.getString(2).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat destSDF = new SimpleDateFormat("dd/MM/yyyy");
        String strDt = destSDF.format(Dt);
        String strDf = destSDF.format(Df);

        this.paint.setTextSize(TOTAL_SIZE);
        this.canvas.drawText(strDf + " to " + strDt, (MARGIN_LEFT + 422), baseLine + 10, this.paint);

        this.paint.setFakeBoldText(true);
        // top of the date row; the balance summary on the right is placed from here
        int dateRowTop = baseLine;
        baseLine += 12;
        this.paint.setTextAlign(Paint.Align.LEFT);

        /***** Company Details *******/
        leftMargin = (MARGIN_LEFT + 2);
        this.paint.setTextSize(TITLE_SIZE);
        this.paint.setFakeBoldText(true);
        // Company columns 3 to 10 print one per 10 pt line from y 56 down, the first in title size
        // and the rest in normal size.
        this.canvas.drawText(this.CompanyCur.getString(3), leftMargin, baseLine, this.paint);

        this.paint.setFakeBoldText(false);
        this.paint.setTextSize(NORMAL_SIZE);
        baseLine += 10;
        this.canvas.drawText(this.CompanyCur.getString(4), leftMargin, baseLine, this.paint);

        baseLine += 10;
        this.canvas.drawText(this.CompanyCur.getString(5), leftMargin, baseLine, this.paint);
        baseLine += 10;
        this.canvas.drawText(this.CompanyCur.getString(6), leftMargin, baseLine, this.paint);

        baseLine += 10;
        String pinno = "";
        // A blank pin column still takes its line as an empty string, so the lines below keep
        // their positions.
        if (this.CompanyCur.getString(7).trim().length() > 0) {
            pinno = "Pin :" + this.CompanyCur.getString(7).trim();
        }
        this.canvas.drawText(pinno, leftMargin, baseLine, this.paint);
        baseLine += 10;
        this.canvas.drawText("Phone :" + this.CompanyCur.getString(8), leftMargin, baseLine, this.paint);

        /*********** Left Header Column *****************/
        baseLine += 10;
        this.canvas.drawText("Mob :" + this.CompanyCur.getString(9), leftMargin, baseLine, this.paint);

        baseLine += 10;
        this.canvas.drawText("Email :" + this.CompanyCur.getString(10), leftMargin, baseLine, this.paint);
        baseLine += 10;

        // The tax line appears only when gstTax is not 1000 and the company is registered; when
        // printed it pushes the table heading down from 136 to 146.
        if (Utils.getApplicationFeatures().gstTax != 1000) {
            if (!dbUtils.isUnregisteredCompany()) {
                // company GST/TRN
                String taxNo = (permissions.gstTax == 1) ? "GSTIN :" : "TRN :";
                this.canvas.drawText(taxNo + this.CompanyCur.getString(12), leftMargin, baseLine,
                        this.paint);
                baseLine += 10;

            }
        }
        /** Right side fields **/
        int y = dateRowTop + 30;
        int xpos = MARGIN_TOP_ITEM_START + 90;
        this.canvas.drawText("Opening Balance : " +
                String.format("%." + currencyNOD + "f", openingBalance), xpos, y, this.paint);
        this.canvas.drawText("Current Total  : " +
                String.format("%." + currencyNOD + "f", currentTotal), xpos, y + 10, this.paint);
        this.canvas.drawText("Closing Balance: " +
                String.format("%." + currencyNOD + "f", closingBalance), xpos, y + 20, this.paint);

        this.paint.setTextAlign(Paint.Align.LEFT);

        /** Item details table **/
        //vertical dataline
        this.canvas.drawLine(MARGIN_TOP_ITEM_START + 86, 44, MARGIN_TOP_ITEM_START + 86, baseLine, this.paint);
        this.canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, this.paint); // Horizontal line

        // Heading x positions match drawPage's row text, and DR, CR and Cl.Balance are
        // right-aligned like their amounts.
        this.canvas.drawText("DATE", MARGIN_SL + 10, baseLine + 10, this.paint);

        this.canvas.drawText("VOUCHER TYPE", MARGIN_VCHTYPE + 10, baseLine + 10, this.paint);

        this.canvas.drawText("VOUCHER NO", MARGIN_VCHNO + 10, baseLine + 10, this.paint);

        this.paint.setTextAlign(Paint.Align.RIGHT);
        this.canvas.drawText("DR", MARGIN_DR + 71, baseLine + 10, this.paint);
        this.canvas.drawText("CR", MARGIN_CR + 71, baseLine + 10, this.paint);

        this.canvas.drawText("Cl.Balance", MARGIN_RB + 75, baseLine + 10, this.paint);

        // Recorded before advancing so the column rules start at the heading's top rule.
        HEADING_TOP = baseLine;
        // The heading band is 22 pt tall; drawPage then resets baseLine to 178 regardless of where
        // the header ends.
        baseLine += 22;

        this.canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, this.paint); // Horizontal line

        this.paint.setTextAlign(Paint.Align.LEFT);

        baseLine += 10;

    }

    /**
     * Prints the opening, current and closing lines at y 770, 780 and 790, between the row area's
     * bottom rule at 760 and the border bottom at 800.
     */
    private void createpageFooter() {

        this.paint.setTextAlign(Paint.Align.LEFT);
        this.leftMargin = MARGIN_LEFT;
        this.baseLine = 770;

        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setFakeBoldText(false);
        this.canvas.drawText("Opening Balance", MARGIN_LEFT + 83, baseLine, this.paint);


        this.paint.setTextAlign(Paint.Align.RIGHT);
        // A negative opening balance goes under DR, ending at 411, and zero or positive goes under
        // CR, ending at 484. For example, -250 with two decimals prints -250.00 under DR, and 0
        // prints 0.00 under CR.
        int x = MARGIN_DR + 69;
        if (!(openingBalance < 0.0D)) {
            x = MARGIN_CR + 69;
        }
        this.paint.setFakeBoldText(true);
        this.canvas.drawText(String.format("%." + currencyNOD + "f", openingBalance), x, baseLine, this.paint);

        baseLine += 10;
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setFakeBoldText(false);
        this.canvas.drawText("Current Total", MARGIN_LEFT + 83, baseLine, this.paint);

        this.paint.setTextAlign(Paint.Align.RIGHT);
        x = MARGIN_DR + 69;
        this.paint.setFakeBoldText(true);
        this.canvas.drawText(String.format("%." + currencyNOD + "f", drTotal), x, baseLine, this.paint);
        // x + 73 is 484, the CR position, so each total sits under its column.
        this.canvas.drawText(String.format("%." + currencyNOD + "f", crTotal), x + 73, baseLine, this.paint);

        baseLine += 10;
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setFakeBoldText(false);
        this.canvas.drawText("Closing Balance", MARGIN_LEFT + 83, baseLine, this.paint);
        this.paint.setTextAlign(Paint.Align.RIGHT);
        //check for dr and cr
        x = MARGIN_DR + 69;
        // Same sign rule as the opening balance.
        if (!(closingBalance < 0.0D)) {
            x = MARGIN_CR + 69;
        }
        this.paint.setFakeBoldText(true);
        this.canvas.drawText(String.format("%." + currencyNOD + "f", closingBalance), x, baseLine, this.paint);

    }

    /**
     * Draws five column rules from HEADING_TOP down to 760, plus the row area's bottom rule; x 113
     * equals MARGIN_VCHTYPE. It draws on whichever canvas drawPage assigned last.
     */
    private void drawDataColumn() {
        /******************** Inner Data Column **************************************/
        this.canvas.drawLine(MARGIN_TOP_ITEM_START - 65, HEADING_TOP, MARGIN_TOP_ITEM_START - 65, MARGIN_TOP_ENDFIELD, this.paint);
        this.canvas.drawLine(MARGIN_VCHNO, HEADING_TOP, MARGIN_VCHNO, MARGIN_TOP_ENDFIELD, this.paint);
        this.canvas.drawLine(MARGIN_DR, HEADING_TOP, MARGIN_DR, MARGIN_TOP_ENDFIELD, this.paint);
        this.canvas.drawLine(MARGIN_CR, HEADING_TOP, MARGIN_CR, MARGIN_TOP_ENDFIELD, this.paint);
        this.canvas.drawLine(MARGIN_RB, HEADING_TOP, MARGIN_RB, MARGIN_TOP_ENDFIELD, this.paint);
        // Horizontal Line
        this.canvas.drawLine(MARGIN_LEFT, MARGIN_TOP_ENDFIELD, 565, MARGIN_TOP_ENDFIELD, this.paint); // Horizontal line
    }

    /**
     * Takes a zero-based page index and draws the header, the next run of detail rows, the column
     * rules, and the footer if this page prints the final row.
     */
    @TargetApi(19)
    private void drawPage(PdfDocument.Page page, int pageNo) {
        try {
            this.canvas = page.getCanvas();
            // A new Paint per page starts each page from black, a 0.5 pt stroke and the loaded
            // font, so style changes from the previous page do not carry over.
            this.paint = new Paint();
            this.paint.setColor(Color.BLACK);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(0.5f);
            this.paint.setTypeface(typeface);
            // Converts to the 1-based number shown in the header.
            pageNo += 1;

            this.PageNo = pageNo;
            createPageHeaders();    // Header lines is the main border to be printed

            this.leftMargin = MARGIN_LEFT;

            if (pageNo == 1) {
                baseLine = MARGIN_TOP_ITEM_START;
                if (DetailCur.getCount() > 0) {
                    int i = 0;
                    int rowHeight = 10;
                    while (i < DetailCur.getCount()) {
                        this.DetailCur.moveToPosition(i);

                        // Stops before a row whose 10 pt band would pass 760; from 178 that allows
                        // 58 rows, with baselines 178 to 748, matching the constructor's page
                        // count.
                        if (baseLine + rowHeight > MARGIN_TOP_ENDFIELD)
                            break;
                        // Updated before drawing so the next page resumes after this row.
                        lastPrintItemPosition = i;
                        // Column 4 is cut at its first space, so "X Y" prints as X; columns 5 and
                        // 6 print as stored.
                        this.paint.setTextAlign(Paint.Align.LEFT);

                        // Date
                        this.canvas.drawText(DetailCur.getString(4).split(" ")[0], MARGIN_SL + 10, baseLine, this.paint);

                        // Vouch Type
                        this.canvas.drawText(DetailCur.getString(5), MARGIN_VCHTYPE + 10, baseLine, this.paint);
                        // Vouch No
                        this.canvas.drawText(DetailCur.getString(6), MARGIN_VCHNO + 10, baseLine, this.paint);

                        this.paint.setTextAlign(Paint.Align.RIGHT);

                        // Columns 7, 8 and 13 are read as doubles and right-aligned at 413, 486
                        // and 563; for example, 1234.5 with two decimals prints 1234.50.
                        this.canvas.drawText(String.format("%." + currencyNOD + "f", this.DetailCur.getDouble(7)), MARGIN_DR + 71, baseLine, this.paint); // DR
                        this.canvas.drawText(String.format("%." + currencyNOD + "f", this.DetailCur.getDouble(8)), MARGIN_CR + 71, baseLine, this.paint); // CR
                        this.canvas.drawText(String.format("%." + currencyNOD + "f", this.DetailCur.getDouble(13)), MARGIN_RB + 75, baseLine, this.paint); // closing balance

                        this.paint.setFakeBoldText(false);
                        baseLine += rowHeight;
                        i++;
                    }
                    /******************** Inner Data Column **************************************/
                    this.drawDataColumn();
                    // The footer appears only when every row is printed; with 100 rows, page 1
                    // ends at index 57 and gets none.
                    if (lastPrintItemPosition + 1 == DetailCur.getCount())
                        createpageFooter();
                }

                ///2nd Page
            } else {
                baseLine = MARGIN_TOP_ITEM_START;
                if (DetailCur.getCount() > 0) {
                    // The pre-increment starts at the row after the last one printed. With 100
                    // rows, page 2 starts at 58 and ends at 99, which triggers the footer.
                    int i = lastPrintItemPosition;
                    int rowHeight = 10;
                    while (++i < DetailCur.getCount()) {
                        this.DetailCur.moveToPosition(i);

                        if (baseLine + rowHeight > MARGIN_TOP_ENDFIELD)
                            break;

                        lastPrintItemPosition = i;
                        this.paint.setTextAlign(Paint.Align.LEFT);

                        this.canvas.drawText(DetailCur.getString(4).split(" ")[0], MARGIN_SL + 10, baseLine, this.paint);

                        this.canvas.drawText(DetailCur.getString(5), MARGIN_VCHTYPE + 10, baseLine, this.paint);

                        this.canvas.drawText(DetailCur.getString(6), MARGIN_VCHNO + 10, baseLine, this.paint);

                        this.paint.setTextAlign(Paint.Align.RIGHT);

                        this.canvas.drawText(String.format("%." + currencyNOD + "f", this.DetailCur.getDouble(7)), MARGIN_DR + 71, baseLine, this.paint); // DR
                        this.canvas.drawText(String.format("%." + currencyNOD + "f", this.DetailCur.getDouble(8)), MARGIN_CR + 71, baseLine, this.paint); // CR
                        this.canvas.drawText(String.format("%." + currencyNOD + "f", this.DetailCur.getDouble(13)), MARGIN_RB + 75, baseLine, this.paint); // closing balance

                        this.paint.setFakeBoldText(false);

                        baseLine += rowHeight;
                    }

                    /******************** Inner Data Column **************************************/
                    this.drawDataColumn();
                    if (lastPrintItemPosition + 1 == DetailCur.getCount())
                        createpageFooter();

                }
            }
        } catch (Exception e) {
            // Wrapping the exception unchecked lets it reach createPdf's inner catch, which
            // deletes the partial file.
            throw new RuntimeException(e);
        }
        if (pageNo % 2 == 0) {
            this.paint.setColor(Color.BLACK);
        } else {
            this.paint.setColor(Color.BLACK);
        }

        page.getInfo();
    }

    /**
     * With zero pages the loop never starts a page.
     */
    @TargetApi(19)
    public void createPdf() {

        this.myPdfDocument = new PdfDocument();
        // create a page description, A4 in points
        this.pageHeight = 842;
        this.pageWidth = 595;
        try {
            File pdfFile;
            // From API 30 the public Documents directory is requested directly; below that, the
            // path is built from the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pdfFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            } else {
                pdfFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            }
            if (!pdfFile.exists())
                pdfFile.mkdirs();
            Utils.deleteFiles(pdfFile);
            // Existence is checked again after Utils.deleteFiles, so the folder is there before
            // the file is opened.
            if (!pdfFile.exists())
                pdfFile.mkdirs();
            File file = new File(pdfFile, this.fileName);
            // Try-with-resources closes the stream before its catch runs, so the file is already
            // closed when it is deleted.
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
            for (int i = 0; i < totalpages; i++) {

                // PageInfo gets the zero-based index, and drawPage turns it into the printed
                // 1-based number.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(this.pageWidth, this.pageHeight, i).create();
                PdfDocument.Page page = myPdfDocument.startPage(pageInfo);

                drawPage(page, i);
                // Each page is finished before the next starts, and the pages go in order because
                // each one resumes from lastPrintItemPosition.
                myPdfDocument.finishPage(page);
            }
            myPdfDocument.writeTo(outputStream);
            outputStream.close();
            } catch (Exception e) {
                // A page that failed to draw leaves no file behind, so nothing half-drawn is shared.
                file.delete();
                throw e;
            }
        } catch (Exception e) {
            // Exceptions end here and are only logged, so the caller receives none and cannot tell
            // success from failure without checking the file.
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            // Closes the document on success and failure alike.
            myPdfDocument.close();
        }
    }


}
