/*
 * Draws a sales return voucher as fixed-layout PDF pages for the Android print framework. The
 * constructor takes cursors for the company, voucher master, item rows, ledger adjustments, HSN
 * tax summary and subtotal, loads column positions from the print format table and fixes an
 * estimated page count once. onLayout reports that count, and onWrite draws the pages in order
 * through drawPage. drawPage puts the header on each page, continues the item rows after the last
 * row drawn before, and once every row is out adds the subtotal, ledger lines, grand total, HSN
 * tax table and footer. All drawing methods share one Paint, the current Canvas and a running
 * baseLine, so each one leaves text size, alignment and baseLine for the next to reset or use.
 */
package com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat;

import app.data.AppDataStore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.widget.Toast;

import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.google.zxing.BarcodeFormat;

/**
 * The print framework calls onLayout before onWrite; onWrite relies on totalpages from the
 * constructor and on drawPage being called for each page from page 0 upward.
 */
public class PrintSalesReturnFormat4 extends PrintDocumentAdapter {

    /**
     * Column x positions in PDF points, each a left edge, with right-aligned values drawn 2 points
     * inside the next edge; updateColumnFieldsAlignment may replace them and the constructor may
     * shift some of them right.
     */
    private int MARGIN_ITEM_CODE=0, MARGIN_ITEM_NAME=50, MARGIN_HSN=260, MARGIN_QTY=300,MARGIN_MRP=384,MARGIN_RATE=429,MARGIN_UNIT=474;
    /**
     * MARGIN_RIGHT is the right edge of the frame and of the amount column, where row amounts and
     * totals are right-aligned at MARGIN_RIGHT-2.
     */
    private int MARGIN_DESC=500,MARGIN_AMOUNT=522,MARGIN_RIGHT=565;

    /**
     * MARGIN_BILLQTY splits the quantity area into two sub-columns when replacement quantities are
     * on; its gap to MARGIN_RATE is also the shift applied to other columns when they are off.
     */
    private int MARGIN_LEFT=30,MARGIN_SL=30,MARGIN_BILLQTY=342;
    /**
     * X position of the e-invoice QR image; the IRN text is wrapped to the width left of it.
     */
    private int MARGIN_INDIA_EINVOICE_QR=450;

    final private int MARGIN_TOP_START=32;

    final private int MARGIN_TOP_ENDFIELD=800;
    /**
     * Used only in the page-count estimate in the constructor; the real first row position comes
     * from the header drawing. It grows by 122 when the e-invoice block is printed.
     */
    private int MARGIN_TOP_ITEM_START =178;
    /**
     * Y limit for item rows and for the totals block; a row or totals block that would pass it
     * moves to the next page.
     */
    final private int MARGIN_TOP_FOOTER_START=715;
    /**
     * Y of the rule above the grand total; the constructor moves it up by the HSN summary height
     * so the summary fits between it and the footer.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD=683;
    /**
     * Y of the grand total itself, drawn at TOTAL_SIZE; it is lowered by the same amount as the
     * rule above it, and the last page's column dividers stop just below it.
     */
    private int MARGIN_TOP_LAST_TOTAL_FIELD=693;
    final private String qrNarration="";

    /**
     * Text sizes in points: item names use MIDIUM_SIZE, most other text NORMAL_SIZE and the grand
     * total TOTAL_SIZE.
     */
    final private int NORMAL_SIZE=8;
    final private int TITLE_SIZE=12;
    final private int MIDIUM_SIZE=10;
    final private int LARGE_SIZE=14;
    final private int TOTAL_SIZE=9;
    /**
     * Height reserved for the amount in words and the HSN table below the totals: 74 plus 12 per
     * HSN row when the tax table is printed, otherwise 74.
     */
    private int HSNSUMMARYSIZE=0;
    /**
     * Y of the rule above the column headings, set by createPageHeaders on each page and used as
     * the top of every column divider.
     */
    private int HEADING_TOP=0;
    /**
     * Index of the last item row drawn; page 0 starts the walk over and later pages resume after
     * it, so pages must be drawn in order.
     */
    private int lastPrintItemPosition=0;
    /**
     * Set by createpageFooter and cleared at the start of onWrite, so the totals-only page does
     * not repeat totals already drawn.
     */
    private boolean totalsPrinted=false;

    private final Paint paint;
    /**
     * Decimal places for money values, used in every String.format of amounts.
     */
    private int  currencyNOD=2;
    private final AppDataStore dbUtils;
    private final SQLiteDatabase db;
    private final Context context;
    /**
     * Cursors supplied by the caller; this class moves their positions with moveToPosition and
     * moveToFirst and leaves them wherever the last drawing put them.
     */
    private final Cursor CompanyCur,MasterCur,DetailCur,LedgerCur,FootCur,HSNSummaryCur,DataSubTotalCur;
    private final Typeface typeface;
    private final Rect bounds;

    private Canvas canvas;
    private final ApplicationPermissions permissions;
    /**
     * Top and bottom y of the page frame, set in createPageHeaders to 44 and 800 on the default
     * layout and reused by the footer for its box and signature line.
     */
    int rectfr,rectto;
    /**
     * Fixed in the constructor; read by onLayout, by onWrite's page loop and by the page count
     * text in the header.
     */
    public  int totalpages = 0;// the total number of pages
    /**
     * 1-based page number shown in the header.
     */
    int PageNo=0;

    /**
     * E-invoice values read from the master row; INDEIDetails must be "Yes" and the IRN non-empty
     * for the e-invoice block to print.
     */
    private String INDEIDetails="No";
    private String INDEIQREncryptedData ="";
    private String INDEIIRNNumber ="";
    private String INDEIACKNumber ="";
    private String INDEIACKDate ="";
    public PdfDocument myPdfDocument;
    /**
     * Running y position of the next text line, shared by all drawing methods; each section sets
     * or advances it, and drawPage's room checks compare it with MARGIN_TOP_FOOTER_START.
     */
    int baseLine;
    int leftMargin;
    /**
     * Page size in points, 595 by 842 unless the print format row gives other values; onWrite
     * builds every page with this size.
     */
    private int pageHeight,pageWidth;

    /**
     * Gathers settings and estimates the page count; the order matters because the column shift
     * and the estimate use the positions loaded by updateColumnFieldsAlignment.
     */
    public PrintSalesReturnFormat4(Context context, Cursor Company, Cursor Master, Cursor Detail, Cursor Ledger,Cursor Foot,Cursor HSNCUR,Cursor SubtotalCur ) {
        this.context   = context;
        this.CompanyCur = Company;
        this.MasterCur = Master;
        this.DetailCur = Detail;
        this.LedgerCur = Ledger;
        this.FootCur=Foot;
        this.HSNSummaryCur=HSNCUR;
        this.DataSubTotalCur=SubtotalCur;
        permissions = Utils.getApplicationFeatures();
        PageNo=0;
        this.db=MRApplication.db;
        this.dbUtils=MRApplication.dbUtils;
        currencyNOD= dbUtils.getCurrencyDecimals();
        // 595 by 842 points is the A4 size in PDF points; a print format row can override it.
        this.pageHeight=842;
        this.pageWidth=595;

        // Must run before the column shift and the estimate below so they start from the
        // configured positions.
        updateColumnFieldsAlignment();

        //make PDF using this font
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");

        // Stroke style at 0.5 width serves lines and rectangles; createPageHeaders switches to
        // FILL for text.
        paint=new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);
        // bounds is reused by every text measurement, so it holds only the last measured string.
        bounds = new Rect();

        // When e-invoicing is on, the item start moves 122 points down for the IRN and QR block,
        // shrinking the rows-per-page divisor; from the default 178 it becomes 300, leaving 415
        // points per page instead of 537.
        if(permissions.IEI==1){
            Master.moveToPosition(0);
            // Read here only to decide the row start shift; createPageHeaders reads the same
            // fields again before drawing.
            INDEIDetails = Master.getString(Master.getColumnIndexOrThrow("INDEIDetails")).trim();
            INDEIQREncryptedData = Master.getString(Master.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
            INDEIIRNNumber = Master.getString(Master.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
            INDEIACKNumber = Master.getString(Master.getColumnIndexOrThrow("INDEIACKNumber")).trim();
            INDEIACKDate = Master.getString(Master.getColumnIndexOrThrow("INDEIACKDate")).trim();
            if(INDEIDetails.equals("Yes")&&!INDEIIRNNumber.isEmpty())
                MARGIN_TOP_ITEM_START=MARGIN_TOP_ITEM_START+122;

        }

        // Without replacement quantities there is no second quantity column, so these columns move
        // right by MARGIN_RATE minus MARGIN_BILLQTY; with default positions that is 429 - 342 = 87
        // points, so MARGIN_HSN goes from 260 to 347.
        if(!dbUtils.isRpQty()){
            MARGIN_ITEM_CODE=MARGIN_ITEM_CODE+(MARGIN_RATE-MARGIN_BILLQTY);
            MARGIN_HSN=MARGIN_HSN+(MARGIN_RATE-MARGIN_BILLQTY);
            MARGIN_MRP=MARGIN_MRP+(MARGIN_RATE-MARGIN_BILLQTY);
            MARGIN_QTY=MARGIN_QTY+(MARGIN_RATE-MARGIN_BILLQTY);

        }

        // Each row falls into exactly one of count1 and count2, so the estimate below adds 10
        // points per row either way plus 15 more, 25 per row in all.
        int count1=0,count2=0;
        if(Detail.getCount()>0) {
            for (int i=0;i<Detail.getCount();i++){
                Detail.moveToPosition(i);
                String itemName=Detail.getString(1);

                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(itemName, 0, itemName.length(), bounds);
                if(bounds.width()+20 > (MARGIN_ITEM_CODE-MARGIN_ITEM_NAME)) {
                    count2 = count2 + 1;
                }else{
                    count1=count1+1;
                }
            }
        }
        // On top of the rows it adds 20 for the subtotal spacing, 10 per ledger line and a fixed
        // 87.
        int fullpages = (count1*10)+(count2*10)+(Detail.getCount()*15)+20+(LedgerCur.getCount()*10)+87;
        // The HSN table is printed only for a registered company with gstTax not 1000, so only
        // then does the reserved height depend on the HSN row count; 3 rows reserve 74 + 36 = 110,
        // moving the total from 693 to 583 and its rule from 683 to 573.
        if(permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()){
            HSNSUMMARYSIZE=74+(HSNSummaryCur.getCount()*12);
            MARGIN_TOP_LAST_TOTAL_FIELD=MARGIN_TOP_LAST_TOTAL_FIELD-74-(HSNSummaryCur.getCount()*12);
            MARGIN_TOP_LAST_ITEMFIELD=MARGIN_TOP_LAST_ITEMFIELD-74-(HSNSummaryCur.getCount()*12);
        }else{
            // Only the 74-point amount-in-words band is reserved, putting the total at 619 and its
            // rule at 609.
            HSNSUMMARYSIZE=HSNSUMMARYSIZE+74;
            MARGIN_TOP_LAST_TOTAL_FIELD=MARGIN_TOP_LAST_TOTAL_FIELD-74;
            MARGIN_TOP_LAST_ITEMFIELD=MARGIN_TOP_LAST_ITEMFIELD-74;
        }
        // totalpages is fixed here from an estimate. onLayout reports it and onWrite draws exactly
        // that many pages, however full they turn out. Rows stop at the footer start, so with the
        // defaults the divisor is 715 - 178 = 537. For example, 30 items and 2 ledgers with 3 HSN
        // rows give 750 + 20 + 20 + 87 + 110 = 987, so ceil(987 / 537) = 2 pages.
        this.totalpages=(int) Math.ceil((double)(fullpages+HSNSUMMARYSIZE)/(MARGIN_TOP_FOOTER_START-MARGIN_TOP_ITEM_START));
        // Shows the estimated page count to the user as a toast.
        Utils.showToast("Pages "+totalpages, Toast.LENGTH_LONG);
    }

    private int computePageCount(PrintAttributes printAttributes) {
        int count;
        int itemsPerPage = 4; // default item count for portrait mode

        PrintAttributes.MediaSize pageSize = printAttributes.getMediaSize();
        if (!pageSize.isPortrait()) {
            // Six items per page in landscape orientation
            itemsPerPage = 6;
        }

        count = (int) Math.ceil(1 / itemsPerPage);
        return count;
    }

    /**
     * Recreates the PDF document for the new attributes and reports totalpages; the count stays
     * the same for any attributes because only the constructor sets it, and layout is always
     * reported as changed.
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metadata) {

        // Create a new PdfDocument with the requested page attributes
        if (myPdfDocument != null) myPdfDocument.close();
        // Any document left from an earlier layout is closed just above, so only one is open at a
        // time.
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);


        // Respond to cancellation request
        if (cancellationSignal.isCanceled() ) {
            callback.onLayoutCancelled();
            return;
        }

        computePageCount(newAttributes);

        // With at least 87 + 74 points in the numerator, totalpages is positive whenever
        // MARGIN_TOP_FOOTER_START is above MARGIN_TOP_ITEM_START.
        if (totalpages > 0) {
            // Return print information to print framework
            PrintDocumentInfo info = new PrintDocumentInfo
                    .Builder("print_salesreturn.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages)
                    .build();
            // Content layout reflow is complete
            callback.onLayoutFinished(info, true);
        } else {
            // Otherwise report an error to the print framework
            callback.onLayoutFailed("Page count is zero.");
        }
    }

    /**
     * Draws one page: the header, then item rows until the next one would pass
     * MARGIN_TOP_FOOTER_START, then, once the last row is out and there is room, the totals block,
     * HSN table and footer. Page 0 always starts from the first row; other pages continue after
     * lastPrintItemPosition.
     */
    private void drawPage(PdfDocument.Page page, int pagenumber) {

        // The canvas is kept in a field because every drawing helper draws through it.
        canvas = page.getCanvas();

        PageNo=pagenumber+1;
        // createPageHeaders leaves baseLine at the first row's baseline and HEADING_TOP at the
        // heading rule.
        createPageHeaders();

        leftMargin = MARGIN_LEFT;

        int count1;

        if(pagenumber==0)
        {
            for(int i=0;i<DetailCur.getCount();i++)
            {
                DetailCur.moveToPosition(i);
                // Column 1 of the item cursor is the name that is measured and wrapped below.
                String itemName=DetailCur.getString(1);
                // This width is measured at the text size left by the previous drawing,
                // NORMAL_SIZE; the name is measured again at MIDIUM_SIZE before it is drawn.
                paint.getTextBounds(itemName, 0, itemName.length(), bounds);
                // A name too wide for its column is taken to need two lines, so the row needs 25
                // points instead of 10.
                int codewidth = 1;
                if(bounds.width() > nameColumnEnd()-MARGIN_ITEM_NAME - 10) codewidth = 2;
                // The columns are closed just below where the row would have gone and the row is
                // left for the next page; lastPrintItemPosition still points at the row before it.
                if(baseLine+(codewidth ==1 ?10:25) > MARGIN_TOP_FOOTER_START) {
                    drawDataColumn(HEADING_TOP, baseLine+(codewidth ==1 ?10:25));
                    break;
                }

                lastPrintItemPosition=i;

                paint.setTextAlign(Paint.Align.LEFT);
                // The serial number is the 1-based row index, so numbering continues across pages.
                canvas.drawText(String.valueOf(i+1), MARGIN_SL+2, baseLine, paint);
                paint.setFakeBoldText(true);
                // Names are drawn bold at MIDIUM_SIZE and measured again at that size for the wrap
                // decision.
                paint.setTextSize(MIDIUM_SIZE);
                paint.getTextBounds(itemName, 0, itemName.length(), bounds);
                // Wrap long item names word by word within the name column
                if(bounds.width() > nameColumnEnd()-MARGIN_ITEM_NAME - 10)
                {

                    // charWidth is the average glyph width of the whole name, used as the gap
                    // between words.
                    int charWidth = bounds.width()/itemName.length();
                    String[] itemNames = itemName.split(" ");
                    int tLastWidth=10;
                    count1=0;
                    // Words go left to right from offset 10 while they fit before nameColumnEnd;
                    // with MARGIN_ITEM_NAME 50, end 260, charWidth 5 and word widths 80, 70, 60,
                    // the first two land at 60 and 145 and the third would reach 280, so it starts
                    // a second line.
                    for (int j = 0; j < itemNames.length; j++) {
                        paint.getTextBounds(itemNames[j].trim(), 0, itemNames[j].trim().length(), bounds);
                        if(MARGIN_ITEM_NAME+tLastWidth+bounds.width() <= nameColumnEnd()){
                            canvas.drawText(itemNames[j].trim(), MARGIN_ITEM_NAME+tLastWidth, baseLine +count1, paint);
                            tLastWidth= tLastWidth+bounds.width()+charWidth;
                        }else{
                            count1=count1+10;
                            canvas.drawText(itemNames[j].trim(), MARGIN_ITEM_NAME+10, baseLine+count1, paint);
                            tLastWidth= bounds.width()+charWidth+10;
                        }
                    }

                }else{

                    canvas.drawText(itemName, MARGIN_ITEM_NAME+10, baseLine, paint);
                    count1=0;
                }

                paint.setFakeBoldText(false);
                // Size and bold are restored for the remaining cells.
                paint.setTextSize(NORMAL_SIZE);
                paint.setTextAlign(Paint.Align.LEFT);
                // Column 32, trimmed, is left-aligned in the item code column.
                canvas.drawText(DetailCur.getString(32).trim(), MARGIN_ITEM_CODE+1, baseLine, paint);

                // The HSN cell, like its heading and its column divider, appears only for a
                // registered company with gstTax not 1000.
                if(permissions.gstTax != 1000 && ! dbUtils.isUnregisteredCompany())
                    canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2, baseLine, paint);

                paint.setTextAlign(Paint.Align.RIGHT);
                // With replacement quantities, columns 19 plus 20 go under the RETURN heading and
                // column 22 under REPLACE, each with the row's own decimal count from column 30.
                if(dbUtils.isRpQty()){
                    if(MARGIN_UNIT>0){
                        canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f",(DetailCur.getDouble(19)+DetailCur.getDouble(20))), MARGIN_BILLQTY-2, baseLine, paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f",(DetailCur.getDouble(22))), MARGIN_RATE-2, baseLine, paint);

                    }else{
                        // MARGIN_UNIT of zero or less means there is no rate unit column, so
                        // values carry the unit name from column 28 and a second-unit line may
                        // follow.
                        canvas.drawText( String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(28), MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText( String.format("%." + DetailCur.getInt(30) + "f",  (DetailCur.getDouble(22))) + " " + DetailCur.getString(28), MARGIN_RATE - 2, baseLine, paint);


                        // count1 is raised to at least 10 so the second-unit line sits below the
                        // first, and the row advance grows to 25 points.
                        if(count1<=0) count1=count1+10;
                        // The second-unit line is drawn only when column 29 names a unit other
                        // than "Not Applicable"; its values use column 31 for decimals.
                        if(DetailCur.getString(29).trim().length() > 0 && !DetailCur.getString(29).trim().equals("Not Applicable"))
                        {
                            canvas.drawText( String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(23) + DetailCur.getDouble(24))) + " " + DetailCur.getString(29), MARGIN_BILLQTY-2, baseLine +count1, paint);
                            canvas.drawText( String.format("%." + DetailCur.getInt(31) + "f",  (DetailCur.getDouble(26))) + " " + DetailCur.getString(29), MARGIN_RATE-2, baseLine +count1, paint);

                        }
                    }
                }else{
                    // Without replacement quantities the single quantity, columns 19 plus 20, is
                    // right-aligned at MARGIN_MRP-2 when there is a rate unit column, or at
                    // MARGIN_RATE-2 with its unit otherwise.
                    if(MARGIN_UNIT>0){
                        canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f",(DetailCur.getDouble(19)+DetailCur.getDouble(20))), MARGIN_MRP-2, baseLine, paint);
                    }else{
                        canvas.drawText( String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(28), MARGIN_RATE - 2, baseLine, paint);
                        if(count1<=0) count1=count1+10;
                        if(DetailCur.getString(29).trim().length() > 0 && !DetailCur.getString(29).trim().equals("Not Applicable"))
                            canvas.drawText( String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(23) + DetailCur.getDouble(24))) + " " + DetailCur.getString(29), MARGIN_RATE-2, baseLine +count1, paint);

                    }
                }

                paint.setTextAlign(Paint.Align.RIGHT);
                // Column 18 is right-aligned at MARGIN_QTY-2 only when positive; zero or negative
                // leaves the cell blank.
                canvas.drawText((DetailCur.getDouble(18) <=0 ? "":String.format("%." + currencyNOD + "f", DetailCur.getDouble(18))), MARGIN_QTY - 2, baseLine, paint);
                // With a rate unit column, column 6 goes right-aligned at MARGIN_UNIT-2 and column
                // 5 as text at MARGIN_AMOUNT-2; otherwise column 6 takes the MARGIN_AMOUNT-2 spot
                // and a "Per" line with the unit from column 27 goes 10 points below it.
                if(MARGIN_UNIT>0){
                    canvas.drawText(String.format("%." + currencyNOD + "f", (DetailCur.getDouble(6))), MARGIN_UNIT - 2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(5), MARGIN_AMOUNT - 2, baseLine, paint);
                }else{
                    canvas.drawText( String.format("%." + currencyNOD + "f", (DetailCur.getDouble(6))), MARGIN_AMOUNT - 2, baseLine, paint);
                    if(count1<=0) count1=count1+10;
                    canvas.drawText("Per " + DetailCur.getString(27), MARGIN_AMOUNT-2, baseLine +count1, paint);
                }
                // Column 17 fills the amount column at the right edge.
                canvas.drawText( String.format("%." + currencyNOD + "f", (DetailCur.getDouble(17))), MARGIN_RIGHT - 2, baseLine, paint);
                // Advances 15 points for a one-line row; count1 adds the extra lines, so a
                // two-line name gives 25.
                baseLine = baseLine + 10 + count1+5;

            }

            // Totals are tried only when the loop reached the last row without breaking.
            if(lastPrintItemPosition+1 == DetailCur.getCount())
            {
                // The subtotal and ledger lines take 20 plus 10 per ledger and HSNSUMMARYSIZE
                // covers the words and tax table; all must end above the footer start. With
                // baseLine 400, 2 ledgers and 110 reserved, 400 + 20 + 20 + 110 = 550 is under
                // 715, so the totals print here.
                if(baseLine + (LedgerCur.getCount() *10)+20+HSNSUMMARYSIZE < MARGIN_TOP_FOOTER_START){
                    // The subtotal cursor's first row, column 0, holds the printed subtotal.
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine = baseLine+10;
                    paint.setFakeBoldText(true);
                    // Labels are right-aligned to end just left of MARGIN_ITEM_CODE, with amounts
                    // at the right edge.
                    canvas.drawText("Subtotal", MARGIN_ITEM_CODE-2, baseLine, paint);
                    canvas.drawText( String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT-2, baseLine, paint);

                    baseLine = baseLine+10;
                    // Each ledger row prints its column 0 label and column 2 amount, 10 points
                    // apart.
                    for(int l=0;l< LedgerCur.getCount();l++)
                    {
                        LedgerCur.moveToPosition(l);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_ITEM_CODE-2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                        baseLine = baseLine +10;
                    }

                    paint.setTextSize(TOTAL_SIZE);
                    // The grand total from master column 2 goes at the fixed
                    // MARGIN_TOP_LAST_TOTAL_FIELD y rather than at baseLine, so a gap may open
                    // between the ledger lines and it.
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT-2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);

                    // The rule above the grand total spans only the amount column, from
                    // MARGIN_AMOUNT to the frame.
                    canvas.drawLine(MARGIN_AMOUNT,MARGIN_TOP_LAST_ITEMFIELD+1 , MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);
                    paint.setFakeBoldText(false);
                    // Column dividers run down to just below the total, and the HSN section starts
                    // right under them.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);
                    // Starting 2 below the total puts the first words line at
                    // MARGIN_TOP_LAST_TOTAL_FIELD+12.
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD+2,MasterCur.getDouble(2));
                    // createpageFooter sets totalsPrinted, so later pages skip the totals-only
                    // branch.
                    createpageFooter();

                }else{
                    // Not enough room: the columns close at the footer start and the totals wait
                    // for a later page; the next page's header resets baseLine.
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                }
            }

        }else{
            // Later pages resume after the last printed row; when none are left, the totals-only
            // branch below runs.
            if(lastPrintItemPosition+1 != DetailCur.getCount())
            {
                // Same row drawing as on page 0, so any change to the row layout has to be made in
                // both loops.
                for(int i=lastPrintItemPosition+1;i<DetailCur.getCount();i++)
                {
                    DetailCur.moveToPosition(i);
                    String itemName=DetailCur.getString(1);
                    paint.getTextBounds(itemName, 0, itemName.length(), bounds);
                    int codewidth = 1;
                    if(bounds.width() > nameColumnEnd()-MARGIN_ITEM_NAME - 10) codewidth = 2;
                    if(baseLine+(codewidth == 1 ? 10 : 25) > MARGIN_TOP_FOOTER_START) {
                        drawDataColumn(HEADING_TOP, baseLine+(codewidth ==1 ? 10 : 25));
                        break;
                    }

                    lastPrintItemPosition=i;

                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf(i+1), MARGIN_SL+2, baseLine, paint);
                    paint.setFakeBoldText(true);
                    paint.setTextSize(MIDIUM_SIZE);
                    paint.getTextBounds(itemName, 0, itemName.length(), bounds);
                    // Wrap long item names word by word within the name column
                    if(bounds.width() > nameColumnEnd()-MARGIN_ITEM_NAME - 10){
                        int charWidth = bounds.width()/itemName.length();
                        String[] itemNames =itemName.split(" ");
                        int tLastWidth=10;
                        count1=0;
                        for (int j = 0; j < itemNames.length; j++) {
                            paint.getTextBounds(itemNames[j].trim(), 0, itemNames[j].trim().length(), bounds);
                            if((MARGIN_ITEM_NAME+tLastWidth+bounds.width()) <= nameColumnEnd()){
                                canvas.drawText(itemNames[j].trim(), MARGIN_ITEM_NAME+tLastWidth, baseLine +count1, paint);
                                tLastWidth= tLastWidth+bounds.width()+charWidth;
                            }else{
                                count1=count1+10;
                                canvas.drawText(itemNames[j].trim(), MARGIN_ITEM_NAME+10, baseLine +count1, paint);
                                tLastWidth= bounds.width()+charWidth+10;
                            }
                        }
                    }else{
                        canvas.drawText(itemName, MARGIN_ITEM_NAME+10, baseLine, paint);
                        count1=0;
                    }

                    paint.setFakeBoldText(false);
                    paint.setTextSize(NORMAL_SIZE);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailCur.getString(32).trim(), MARGIN_ITEM_CODE+1, baseLine, paint);

                    if(permissions.gstTax != 1000 && ! dbUtils.isUnregisteredCompany())
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2, baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    if(dbUtils.isRpQty()){
                        if(MARGIN_UNIT>0){
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f",(DetailCur.getDouble(19)+DetailCur.getDouble(20))), MARGIN_BILLQTY-2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f",(DetailCur.getDouble(22))), MARGIN_RATE-2, baseLine, paint);

                        }else{
                            canvas.drawText( String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(28), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText( String.format("%." + DetailCur.getInt(30) + "f",  (DetailCur.getDouble(22))) + " " + DetailCur.getString(28), MARGIN_RATE - 2, baseLine, paint);


                            if(count1<=0) count1=count1+10;
                            if(DetailCur.getString(29).trim().length() > 0 && !DetailCur.getString(29).trim().equals("Not Applicable"))
                            {
                                canvas.drawText( String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(23) + DetailCur.getDouble(24))) + " " + DetailCur.getString(29), MARGIN_BILLQTY-2, baseLine +count1, paint);
                                canvas.drawText( String.format("%." + DetailCur.getInt(31) + "f",  (DetailCur.getDouble(26))) + " " + DetailCur.getString(29), MARGIN_RATE-2, baseLine +count1, paint);

                            }
                        }
                    }else{
                        if(MARGIN_UNIT>0){
                            canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f",(DetailCur.getDouble(19)+DetailCur.getDouble(20))), MARGIN_MRP-2, baseLine, paint);
                        }else{
                            canvas.drawText( String.format("%." + DetailCur.getInt(30) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(28), MARGIN_RATE - 2, baseLine, paint);
                            if(count1<=0) count1=count1+10;
                            if(DetailCur.getString(29).trim().length() > 0 && !DetailCur.getString(29).trim().equals("Not Applicable"))
                                canvas.drawText( String.format("%." + DetailCur.getInt(31) + "f", (DetailCur.getDouble(23) + DetailCur.getDouble(24))) + " " + DetailCur.getString(29), MARGIN_RATE-2, baseLine +count1, paint);

                        }
                    }

                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText((DetailCur.getDouble(18) <=0 ? "":String.format("%." + currencyNOD + "f", DetailCur.getDouble(18))), MARGIN_QTY - 2, baseLine, paint);
                    if(MARGIN_UNIT>0){
                        canvas.drawText(String.format("%." + currencyNOD + "f", (DetailCur.getDouble(6))), MARGIN_UNIT - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(5), MARGIN_AMOUNT - 2, baseLine, paint);
                    }else{
                        canvas.drawText( String.format("%." + currencyNOD + "f", (DetailCur.getDouble(6))), MARGIN_AMOUNT - 2, baseLine, paint);
                        if(count1<=0) count1=count1+10;
                        canvas.drawText("Per " + DetailCur.getString(27), MARGIN_AMOUNT-2, baseLine +count1, paint);
                    }
                    canvas.drawText( String.format("%." + currencyNOD + "f", (DetailCur.getDouble(17))), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine = baseLine + 10 + count1+5;

                }

                // Same totals logic and room check as on page 0.
                if(lastPrintItemPosition+1 == DetailCur.getCount())
                {
                    if(baseLine + (LedgerCur.getCount() *10)+20+HSNSUMMARYSIZE < MARGIN_TOP_FOOTER_START){
                        DataSubTotalCur.moveToPosition(0);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine = baseLine+10;
                        paint.setFakeBoldText(true);
                        canvas.drawText("Subtotal", MARGIN_ITEM_CODE-2, baseLine, paint);
                        canvas.drawText( String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT-2, baseLine, paint);

                        baseLine = baseLine+10;
                        for(int l=0;l< LedgerCur.getCount();l++)
                        {
                            LedgerCur.moveToPosition(l);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_ITEM_CODE-2, baseLine, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                            baseLine = baseLine +10;
                        }

                        paint.setTextSize(TOTAL_SIZE);
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT-2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                        paint.setTextSize(NORMAL_SIZE);

                        canvas.drawLine(MARGIN_AMOUNT,MARGIN_TOP_LAST_ITEMFIELD+1 , MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);
                        paint.setFakeBoldText(false);
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);
                        createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD+2,MasterCur.getDouble(2));
                        createpageFooter();

                    }else{
                        baseLine = MARGIN_TOP_FOOTER_START;
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                    }
                }
            }else{
                // All rows were printed on an earlier page, so this page carries only the subtotal,
                // ledger lines and totals, unless an earlier page drew them. Labels end at
                // MARGIN_ITEM_CODE-2, as on the other pages. If the room check fails, nothing but
                // the header is drawn on this page.
                if(!totalsPrinted && baseLine + (LedgerCur.getCount() *10) + 20+HSNSUMMARYSIZE < MARGIN_TOP_FOOTER_START) {
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setFakeBoldText(true);
                    DataSubTotalCur.moveToPosition(0);
                    // Unlike the other totals blocks, the subtotal goes straight at the row start
                    // left by the header, without the extra 10 points.
                    canvas.drawText("Subtotal", MARGIN_ITEM_CODE-2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine = baseLine + 10;
                    for (int l = 0; l < LedgerCur.getCount(); l++) {
                        LedgerCur.moveToPosition(l);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_ITEM_CODE-2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                        baseLine = baseLine + 10;
                    }

                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);

                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                    paint.setFakeBoldText(false);
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();
                }
            }

        }

        int pageNum=pagenumber+1;
            if((pageNum % 2) == 0)
            {
                paint.setColor(Color.BLACK);
            }
            else
            {
                paint.setColor(Color.BLACK);
            }

        PdfDocument.PageInfo pageInfo = page.getInfo();

    }

    /**
     * Draws the page frame, title, page count, voucher number and date, the company and party
     * blocks, the optional e-invoice block and the column headings, leaving baseLine at the first
     * row's baseline. It rereads the e-invoice values from the master row on every page.
     */
    private void createPageHeaders() {

        // Title baseline at 32; the frame starts 12 below it, at 44.
        baseLine = 32;
        leftMargin = 296;
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        INDEIDetails = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
        INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
        INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
        INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
        INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();
        // Fill style is used for text; stroke is set only around the frame.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);

        // Centred at x 296, near the middle of the default 595-point width.
        canvas.drawText("SALES RETURN", leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Page "+PageNo+" of "+totalpages, MARGIN_RIGHT - 2, baseLine+10, paint);
        rectfr = (baseLine+12);
        baseLine = baseLine+12;
        // The frame is 756 tall, so starting at 44 its bottom is at 800.
        rectto = (baseLine+756);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT,rectto, paint);
        paint.setFakeBoldText(false);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        // A small box at the top right holds number and date: a rule under it 14 below and a
        // divider at x 430.
        canvas.drawLine(300, baseLine+12+2, MARGIN_RIGHT, baseLine+12+2, paint);
        canvas.drawLine(430, baseLine, 430, baseLine+12+2, paint);
        paint.setTextSize(NORMAL_SIZE);

        canvas.drawText("INV NO", 300+4, baseLine+10, paint);
        paint.setFakeBoldText(true);
        // Master column 0 is the voucher number.
        canvas.drawText(MasterCur.getString(0), 300+34, baseLine+10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 440, baseLine+10, paint);
        // Master column 1 is stored as year-month-day and printed as day/month/year.
        Date convertedDate = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            convertedDate = simpleDateFormat.parse(MasterCur.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String newDate = new SimpleDateFormat("dd/MM/yyyy").format(convertedDate);
        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(newDate, 440+30, baseLine+10, paint);
        paint.setFakeBoldText(true);
        int partyTop = baseLine;
        baseLine = baseLine+12;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT + 2;
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);

        // Company column 3 is the name in title size; columns 4 to 10 follow 10 points apart.
        canvas.drawText(CompanyCur.getString(3), MARGIN_LEFT+2, baseLine, paint);

        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine = baseLine+10;
        canvas.drawText(CompanyCur.getString(4), MARGIN_LEFT+2, baseLine, paint);

        baseLine = baseLine+10;
        canvas.drawText(CompanyCur.getString(5), MARGIN_LEFT+2, baseLine, paint);
        baseLine = baseLine+10;
        canvas.drawText(CompanyCur.getString(6), MARGIN_LEFT+2, baseLine, paint);
        baseLine = baseLine+10;
        // An empty pin still takes a line, since baseLine advances either way.
        String zipcode = CompanyCur.getString(7).trim().length()>0?("Pin :"+CompanyCur.getString(7).trim()):"";
        canvas.drawText(zipcode, MARGIN_LEFT+2, baseLine, paint);
        baseLine = baseLine+10;
        canvas.drawText("Phone :"+CompanyCur.getString(8), MARGIN_LEFT+2, baseLine, paint);
        baseLine = baseLine+10;
        canvas.drawText("Mob :"+CompanyCur.getString(9), MARGIN_LEFT+2, baseLine, paint);
        baseLine = baseLine+10;
        canvas.drawText("Email :"+CompanyCur.getString(10), MARGIN_LEFT+2, baseLine, paint);
        baseLine = baseLine+10;
        // The tax number line is added only for a registered company; gstTax 1 labels it GSTIN,
        // any other value TRN.
        if(permissions.gstTax != 1000 && ! dbUtils.isUnregisteredCompany() && ! dbUtils.isUnregisteredCompany())
        {
            String Gstin = (permissions.gstTax == 1 ?"GSTIN :":"TRN :") + CompanyCur.getString(12);
            canvas.drawText(Gstin, MARGIN_LEFT+2, baseLine,  paint);
            baseLine = baseLine+10;
        }

        // The FSSAI line reuses the current baseLine without advancing it; the 8-point step below
        // then sets the heading rule.
        if(CompanyCur.getString(35).trim().length() > 0){
            canvas.drawText("FSSAI No :"+CompanyCur.getString(35).trim(), MARGIN_LEFT+2, baseLine,  paint);
        }

        // With a tax number line this gives 154 on the default layout: name at 56, lines at 66 to
        // 126, tax number at 136, FSSAI at 146, plus 8.
        baseLine = baseLine+8;
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        // Party name from master column 4 at x 310, 30 below the top of the number row.
        canvas.drawText(MasterCur.getString(4), 300+10, partyTop+30, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        // slastwidth is the y of the next party line.
        int slastwidth=partyTop+40;
        // Addresses over 48 characters go through Utils.getsplitByNumber with 45, and each
        // returned piece is drawn 10 points lower.
        if(MasterCur.getString(5).length() > 48)
        {
            String[] adress = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (int i = 0; i < adress.length; i++)
            {
                canvas.drawText(adress[i], 300 + 10, slastwidth, paint);
                slastwidth = slastwidth + 10;
            }
        }
        else
        {
            canvas.drawText(MasterCur.getString(5), 300+10, slastwidth, paint);
            slastwidth = slastwidth + 10;
        }

        // Party tax number from master column 10, labelled by the current gstTax setting.
        if(MasterCur.getString(10).trim().length() > 0)
        {
            String gstin=(Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + MasterCur.getString(10);
            canvas.drawText(gstin, 300+10, slastwidth, paint);
            slastwidth = slastwidth + 10;
        }

        // Party state from column 11 with its code looked up by state name.
        if(MasterCur.getString(11).trim().length() > 0)
        {
            canvas.drawText("State : " +MasterCur.getString(11)+" Code : "+dbUtils.getStateCode(MasterCur.getString(11).trim()), 300+10, slastwidth, paint);
        }

        // Vertical divider between the company and party blocks, from the frame top down to the
        // company block's end.
        canvas.drawLine(300, 44,300, baseLine, paint);

        // The e-invoice block adds 122 points, matching the shift of MARGIN_TOP_ITEM_START in the
        // constructor.
        if(permissions.IEI==1&&INDEIDetails.equals("Yes")&&!INDEIIRNNumber.isEmpty())
            setIndianEInvoiceDetails();

        canvas.drawLine(MARGIN_LEFT,baseLine,MARGIN_RIGHT, baseLine, paint);
        // Heading labels sit 10 and 20 below the rule, giving two heading lines.
        canvas.drawText("SL", MARGIN_SL+4, baseLine+10,  paint);

        canvas.drawText("ITEM ", MARGIN_ITEM_CODE+10, baseLine+10, paint);
        canvas.drawText("CODE ", MARGIN_ITEM_CODE+10, baseLine+20, paint);


        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME+10, baseLine+10, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        if(permissions.gstTax != 1000 && ! dbUtils.isUnregisteredCompany())
            canvas.drawText(" HSN", MARGIN_HSN + (MARGIN_MRP - MARGIN_HSN)/2, baseLine+10, paint);


        // With replacement quantities, QUANTITY is centred over both sub-columns and RETURN and
        // REPLACE sit on the second heading line over each half; drawDataColumn draws the rule
        // between those lines.
        if(dbUtils.isRpQty()){
            canvas.drawText("QUANTITY", MARGIN_QTY + (MARGIN_RATE - MARGIN_QTY)/2, baseLine+10, paint);
            canvas.drawText( "RETURN",MARGIN_QTY + (MARGIN_BILLQTY - MARGIN_QTY)/2, baseLine+20, paint);
            canvas.drawText("REPLACE", MARGIN_BILLQTY + (MARGIN_RATE- MARGIN_BILLQTY)/2, baseLine+20, paint);
        }else{
            canvas.drawText("QUANTITY", MARGIN_QTY + (MARGIN_RATE - MARGIN_QTY)/2, baseLine+10, paint);
        }

        canvas.drawText("MRP", MARGIN_MRP + (MARGIN_QTY - MARGIN_MRP)/2, baseLine+10, paint);
        canvas.drawText("RATE", MARGIN_RATE + (MARGIN_AMOUNT - MARGIN_RATE)/2, baseLine+10, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 2, baseLine+10,  paint);
        // HEADING_TOP marks the rule above the headings; the next rule is 22 lower and the first
        // row baseline 10 below that, so 154, 176 and 186 on the default layout with a tax number.
        HEADING_TOP=baseLine;
        baseLine = baseLine+22;
        canvas.drawLine(MARGIN_LEFT,baseLine,MARGIN_RIGHT, baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine+10;
    }

    /**
     * Draws the declaration, signature box and closing text at fixed positions near the frame
     * bottom, and marks the totals as printed.
     */
    private void createpageFooter() {
        totalsPrinted=true;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT;
        // The declaration starts at 765, so the bottom band runs from about 755 to the frame
        // bottom at 800.
        baseLine = 705 + 60;

        // The declaration text comes from the voucher settings; an empty one skips its label but
        // keeps the same 10-point step.
        String declaration = dbUtils.getVoucherDeclaration("SALESRETURN", "");
        if (declaration.length() > 0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine = baseLine + 10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);
            // Pieces returned for 53 are drawn 10 apart, and only the first three, so longer text
            // is cut.
            String[] data = Utils.getsplitByNumber(declaration.trim(), 53);
            for (int i = 0; i < data.length; i++) {
                if (i < 3)
                    canvas.drawText(data[i], leftMargin + 10, baseLine + (i * 10), paint);
            }
        }else{
            baseLine = baseLine + 10;
        }

        paint.setStyle(Paint.Style.STROKE);
        // The signature box starts at x 350 when a UPI QR is enabled for a UPI company, otherwise
        // at 290; its top is 20 above baseLine and its bottom the frame bottom.
        if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany())
            canvas.drawRect(350, baseLine-20, MARGIN_RIGHT, rectto, paint);
        else
            canvas.drawRect(290, baseLine-20, MARGIN_RIGHT, rectto, paint);

        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);

        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // Company name above the signature line, right-aligned at 550.
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine  - 10, paint);
        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", 550, rectto  - 3, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        // Placed 10 points below the frame bottom, outside the box.
        canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        baseLine = baseLine + 20;

        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // The frame is stroked again after the footer drawing.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT,rectto, paint);
    }

    /**
     * Draws the amount in words and, for a registered company, a tax table from the HSN cursor,
     * starting at Top. Its height is 74 plus 12 per row, the same as HSNSUMMARYSIZE, so a table
     * starting at 621 minus 12 per row ends at 695, above the footer start.
     */
    private void createHSNArea(int count, int Top, double subtotal) {

        baseLine = Top+10;
        leftMargin = MARGIN_LEFT;

        System.out.println("#### : HSN : STRAT :"+baseLine);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)" , leftMargin+10, baseLine, paint);
        paint.setFakeBoldText(true);
        // The words line spells the value passed in; every caller passes master column 2, the
        // figure printed as the grand total.
        canvas.drawText(dbUtils.getMainCurrency() +" "+ EnglishNumberToWords.convert(subtotal), leftMargin+10, baseLine+10, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        baseLine = baseLine + 20;
        if(permissions.gstTax != 1000 && ! dbUtils.isUnregisteredCompany())
        {
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            canvas.drawText("HSN/SAC", leftMargin+30, baseLine+10, paint);
            canvas.drawText("Taxable", leftMargin+120, baseLine+10 ,paint);
            canvas.drawText("Value", leftMargin+125, baseLine+20, paint);
            // moveToFirst makes the master row current before column 11 is read.
            MasterCur.moveToFirst();
            String State = MasterCur.getString(11).trim();
            // gstTax 1 with the party state in master column 11 equal to the company state name
            // gets separate central and state columns; every other case gets one integrated
            // column.
            if (permissions.gstTax == 1 && State.equals(dbUtils.getStateName()))
            {
                canvas.drawText("Central Tax", leftMargin+205, baseLine+10, paint);
                canvas.drawText("Rate", leftMargin+180, baseLine+20, paint);
                canvas.drawText("Amount", leftMargin+230, baseLine+20, paint);

                canvas.drawText("State Tax", leftMargin+310, baseLine+10, paint);
                canvas.drawText("Rate", leftMargin+295, baseLine+20, paint);
                canvas.drawText("Amount", leftMargin+340, baseLine+20, paint);

            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("Integrated Tax", 320, baseLine+10, paint);
                canvas.drawText("Rate", leftMargin +230, baseLine+20, paint);
                canvas.drawText("Amount", leftMargin+340, baseLine+20, paint);
                paint.setTextAlign(Paint.Align.LEFT);

            }
            canvas.drawText("Total", leftMargin+450, baseLine+10, paint);
            canvas.drawText("Tax Amount", leftMargin+440, baseLine+20, paint);

            // originalBaseLine is the table's top rule and secondLineBaseline lies just under the
            // group headings, where the rate and amount sub-column dividers begin.
            int originalBaseLine = baseLine;
            int secondLineBaseline = originalBaseLine + 15;
            canvas.drawLine(205, originalBaseLine + 12, 320, originalBaseLine+12, paint);
            canvas.drawLine(320, originalBaseLine + 12, 435, originalBaseLine+12, paint);
            paint.setFakeBoldText(false);

            baseLine = baseLine + 22;

            System.out.println("#### : HSN : HEAD END :"+baseLine);

            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            // totalquantity sums column 1, the taxable value, unrounded; the central and state
            // sums use values rounded to currencyNOD, and totaltaxamount adds whichever tax the
            // row shows.
            double totalquantity = 0, totalcentraltax = 0, totalstatetax = 0, totaltaxamount = 0;
            for (int i = 0; i < count; i++) {
                HSNSummaryCur.moveToPosition(i);
                paint.setTextAlign(Paint.Align.LEFT);
                totalquantity = totalquantity + HSNSummaryCur.getDouble(1);
                totalcentraltax = totalcentraltax + dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                totalstatetax = totalstatetax + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);

                canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + 10, paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), 203, baseLine + 10, paint); // Base amount

                if (permissions.gstTax == 1) {
                    State = MasterCur.getString(11).trim();
                    // Same-state rows show columns 2 and 3 as rates, amounts from columns 4 and 5
                    // and their sum in the total column, so central 45.00 and state 45.00 give
                    // 90.00.
                    if (State.equals(dbUtils.getStateName())) {
                        canvas.drawText(HSNSummaryCur.getString(2) + "%", 248, baseLine + 10, paint); // Central tax %
                        canvas.drawText(String.format("%." + currencyNOD + "f",dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)), 318, baseLine + 10, paint); //Central tax amount
                        canvas.drawText(HSNSummaryCur.getString(3) + "%", 363, baseLine + 10, paint);//State tax %
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), 433, baseLine + 10, paint);// state tax amount
                        totaltaxamount = totaltaxamount + dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                        canvas.drawText(String.format("%." + currencyNOD + "f",dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) +dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), MARGIN_RIGHT-2,baseLine + 10, paint);
                    } else {
                        // Other rows show column 7 as the rate and column 6 as both tax and total,
                        // drawn 2 points lower than the same-state cells.
                        totaltaxamount = totaltaxamount + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f",dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)),433, baseLine + 12, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f",dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), MARGIN_RIGHT - 2,  baseLine + 12, paint);
                    }
                } else {
                    totaltaxamount = totaltaxamount + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                    canvas.drawText(HSNSummaryCur.getDouble(7)+"%", 318, baseLine+12,  paint);

                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);
                }
                // Each row is 12 points tall with a rule under it.
                baseLine = baseLine + 12;
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            }
            // One more 12-point band holds the totals line, whose text sits 3 above its rule.
            baseLine = baseLine + 12;
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            canvas.drawText("Total", 42, baseLine - 3, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", totalquantity), 203, baseLine - 3, paint);// Total base amount
            canvas.drawText(String.format("%." + currencyNOD + "f", totaltaxamount), MARGIN_RIGHT - 2, baseLine - 3, paint);//Total tax
            if (permissions.gstTax == 1) {

                if (State.equals(dbUtils.getStateName())) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(totalcentraltax, currencyNOD)), 318, baseLine - 3, paint); //CentralTax
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(totalstatetax, currencyNOD)), 433, baseLine - 3, paint); // stateTax
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(totaltaxamount, currencyNOD)), 433, baseLine - 3, paint);
                }
            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(totaltaxamount, currencyNOD)), 433, baseLine - 3, paint);
            }

            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            // Column dividers are drawn last, from the table's top down to the totals rule, once
            // its height is known.
            canvas.drawLine(150, baseLine, 150, originalBaseLine, paint);
            canvas.drawLine(205, baseLine, 205, originalBaseLine, paint);
            canvas.drawLine(435, baseLine, 435, originalBaseLine, paint);
            if (permissions.gstTax == 1 && State.equals(dbUtils.getStateName())) {
                canvas.drawLine(250, baseLine, 250, secondLineBaseline, paint);
                canvas.drawLine(365, baseLine, 365, secondLineBaseline, paint);
                canvas.drawLine(320, baseLine, 320, originalBaseLine, paint);
            } else {
                canvas.drawLine(320, baseLine, 320, secondLineBaseline, paint);
            }
            paint.setTextAlign(Paint.Align.LEFT);
            // The tax total in words follows on one line below the table, leaving baseLine at Top
            // + 74 + 12 per row.
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(totaltaxamount), leftMargin + 115, baseLine + 10, paint);
            baseLine = baseLine + 10;
        }
        // Flags are cleared so the bold flag set above does not carry into later text.
        paint.setFlags(0);
    }

    /**
     * Draws the vertical column dividers from top to bottom and a horizontal rule at bottom to
     * close the item area. The HSN divider follows the same registered-company rule as the HSN
     * text; with replacement quantities the return/replace divider starts 12 below top, under a
     * rule spanning MARGIN_QTY to MARGIN_RATE.
     */
    private void drawDataColumn(int top, int bottom) {

        canvas.drawLine(MARGIN_ITEM_CODE, top, MARGIN_ITEM_CODE, bottom, paint);
        canvas.drawLine(MARGIN_ITEM_NAME, top, MARGIN_ITEM_NAME, bottom, paint);
        if(permissions.gstTax != 1000 && ! dbUtils.isUnregisteredCompany())
            canvas.drawLine(MARGIN_HSN, top, MARGIN_HSN, bottom, paint);

        if(dbUtils.isRpQty()){
            canvas.drawLine(MARGIN_BILLQTY, top+12, MARGIN_BILLQTY, bottom, paint);
            canvas.drawLine(MARGIN_QTY, top+12, MARGIN_RATE, top+12, paint);
        }


        canvas.drawLine(MARGIN_QTY, top, MARGIN_QTY,  bottom, paint);
        if(MARGIN_UNIT > 0)
        {
            canvas.drawLine(MARGIN_UNIT, top, MARGIN_UNIT, bottom, paint);
        }

        canvas.drawLine(MARGIN_MRP, top, MARGIN_MRP, bottom, paint);
        canvas.drawLine(MARGIN_RATE, top, MARGIN_RATE, bottom, paint);
        canvas.drawLine(MARGIN_AMOUNT, top, MARGIN_AMOUNT, bottom, paint);
        canvas.drawLine(MARGIN_LEFT,bottom, MARGIN_RIGHT,bottom, paint);

    }

    /**
     * Checks the 0-based page index against each range, ends inclusive; PageRange.ALL_PAGES covers
     * every page.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page) {
        for (int i = 0; i < pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart()) &&
                    (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    /**
     * Draws all totalpages pages in order and writes only those in the requested ranges to
     * destination, then closes the document.
     */
    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {

        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        // Cleared on each write, so a repeated onWrite draws the totals again.
        totalsPrinted=false;
        // Pages outside the requested range are drawn here and discarded, so the row position
        // carried between pages stays correct.
        PdfDocument skippedPages = new PdfDocument();
        for (int i = 0; i < totalpages; i++) {
            if (pageInRange(pageRanges, i)) {
                // Each page uses pageWidth by pageHeight and keeps its own index as its page
                // number, whatever size the print attributes give.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth,
                        pageHeight, i).create();

                // myPdfDocument is created in onLayout and closed and nulled after writing, and
                // a later onWrite starts a new one.
                PdfDocument.Page page = myPdfDocument.startPage(newPage);

                // check for cancellation
                if (cancellationSignal.isCanceled()) {
                    // The started page is finished before the document is closed.
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
                    skippedPages.close();
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }
                // draw page
                drawPage(page, i);

                // Rendering is complete, so page can be finalized.
                myPdfDocument.finishPage(page);
            } else {
                PdfDocument.Page skipped = skippedPages.startPage(new PdfDocument.PageInfo.Builder(pageWidth,
                        pageHeight, i).create());
                drawPage(skipped, i);
                skippedPages.finishPage(skipped);
            }
        }
        // The scratch document is only drawn into and never written out.
        skippedPages.close();

        // Write PDF document to file
        try {
            // Only pages started on myPdfDocument, those in the requested ranges, end up in the
            // written file.
            myPdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // Runs whether or not writeTo succeeded, so the document never stays open after this
            // call.
            myPdfDocument.close();
            myPdfDocument = null;
        }

        // Signal the print framework the document is complete
        callback.onWriteFinished(pageRanges);

    }

    private Bitmap getQrCode()
    {
        String str = context.getString(R.string.qr_text, dbUtils.getCompanyPaymentInfo(),
                dbUtils.getCompanyPhone(), qrNarration,
                String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)),
                dbUtils.getCompanyCurrencyCode().toUpperCase()
        );
        Bitmap qrBitmap = null;
        try { qrBitmap = new BarcodeEncoder().encodeBitmap(str, BarcodeFormat.QR_CODE, 98, 98); } catch (Exception e) {}

        return  qrBitmap;
    }

    /**
     * Right edge of the item name column: the item code column when it follows the name,
     * otherwise the HSN column.
     */
    private int nameColumnEnd()
    {
        // With default positions MARGIN_ITEM_CODE 0 lies left of MARGIN_ITEM_NAME 50, so the name
        // may run to MARGIN_HSN at 260.
        return MARGIN_ITEM_CODE > MARGIN_ITEM_NAME ? MARGIN_ITEM_CODE : MARGIN_HSN;
    }

    /**
     * Draws the e-invoice block under the company and party blocks: a rule, the QR image at the
     * right, acknowledgement number, date and IRN stacked on the left, then moves baseLine 122
     * down.
     */
    private void setIndianEInvoiceDetails() {

        canvas.drawLine(MARGIN_LEFT,baseLine, MARGIN_RIGHT, baseLine, paint);
        // Utils.getQrCodePaymentPDF builds the image from the encrypted QR data; a null result
        // leaves the block without an image.
        Bitmap qrcodeimg_right = Utils.getQrCodePaymentPDF(INDEIQREncryptedData);
        if(qrcodeimg_right != null) canvas.drawBitmap(qrcodeimg_right, MARGIN_INDIA_EINVOICE_QR, 5 + baseLine, paint);
        int indenIncDetailsBaseLine = baseLine;
        baseLine = baseLine + 122;

        int count=0;
        // The IRN is measured at the paint's current size against the space from MARGIN_SL+4 to
        // the QR image, 450 - 34 = 416 with defaults.
        paint.getTextBounds(INDEIIRNNumber, 0, INDEIIRNNumber.length(), bounds);
        int iRNNumberWidth= MARGIN_INDIA_EINVOICE_QR-(MARGIN_SL+4);
        if(bounds.width()>iRNNumberWidth)
        {
            if(bounds.width()>iRNNumberWidth)
            {
                // A too-wide IRN is drawn in the pieces Utils.splitEqually returns for 90, each 10
                // lower; count ends as 10 times the index of the last non-empty piece.
                List<String> strings = Utils.splitEqually(INDEIIRNNumber, 90);
                for(int i=0;i<strings.size();i++){
                    if(!strings.get(i).trim().isEmpty()){
                        count=i*10;
                        canvas.drawText(strings.get(i), MARGIN_SL+4, indenIncDetailsBaseLine+112+count, paint);
                    }
                }
            }
            else
            {
                canvas.drawText(INDEIIRNNumber, MARGIN_SL+4, indenIncDetailsBaseLine+112, paint);
            }
        }
        else
        {
            canvas.drawText(INDEIIRNNumber, MARGIN_SL+4, indenIncDetailsBaseLine+112, paint);
        }
        paint.setFakeBoldText(true);
        // Labels and values sit above the IRN at fixed offsets that move up by count; with a
        // one-line IRN and block top B, ACK NO is at B+52, its value at B+62, ACK DATE at B+72,
        // its value at B+82, IRN NUMBER at B+102 and the IRN at B+112.
        canvas.drawText("IRN NUMBER", MARGIN_SL +4, indenIncDetailsBaseLine+112-(count+10), paint);
        canvas.drawText("ACK DATE", MARGIN_SL +4, indenIncDetailsBaseLine+112-(count+40), paint);
        canvas.drawText("ACK NO", MARGIN_SL +4, indenIncDetailsBaseLine+112-(count+60), paint);
        paint.setFakeBoldText(false);
        canvas.drawText(INDEIACKDate, MARGIN_SL +4, indenIncDetailsBaseLine+112-(count+30), paint);
        canvas.drawText(INDEIACKNumber, MARGIN_SL +4, indenIncDetailsBaseLine+112-(count+50), paint);
    }
    /**
     * Loads page size and column positions from the active print format row whose ServerId is the
     * A4 format in settings. With no such row the defaults stay; only the first row is used, and
     * the cursor is closed either way.
     */
    private void updateColumnFieldsAlignment() {
        Cursor cursor = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'",
                new String[]{String.valueOf(dbUtils.getA4Format())});
        if (cursor != null){
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                pageHeight = cursor.getInt(cursor.getColumnIndexOrThrow("PaperHeight"));
                pageWidth = cursor.getInt(cursor.getColumnIndexOrThrow("PaperWidth"));
                MARGIN_LEFT = cursor.getInt(cursor.getColumnIndexOrThrow("LeftMargin"));
                MARGIN_SL = cursor.getInt(cursor.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME = cursor.getInt(cursor.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN = cursor.getInt(cursor.getColumnIndexOrThrow("HSN"));
                MARGIN_QTY = cursor.getInt(cursor.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY = cursor.getInt(cursor.getColumnIndexOrThrow("BilledQty"));
                MARGIN_MRP = cursor.getInt(cursor.getColumnIndexOrThrow("MRP"));
                MARGIN_RATE = cursor.getInt(cursor.getColumnIndexOrThrow("Rate"));
                // RateUnit of zero or less turns off the rate unit column and switches rows to
                // unit-suffixed values.
                MARGIN_UNIT = cursor.getInt(cursor.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC = cursor.getInt(cursor.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT = cursor.getInt(cursor.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT = cursor.getInt(cursor.getColumnIndexOrThrow("RightMargin"));
                MARGIN_ITEM_CODE = cursor.getInt(cursor.getColumnIndexOrThrow("PartNo"));
                // ItemTopStarting feeds only the page-count estimate.
                MARGIN_TOP_ITEM_START = cursor.getInt(cursor.getColumnIndexOrThrow("ItemTopStarting"));
            }
            cursor.close();
        }
    }
}
