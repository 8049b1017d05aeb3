/*
 * Draws a multi-page sales invoice PDF from database cursors and writes it to a shared documents
 * folder, with all of the work done inside the constructor. The constructor first loads column
 * positions with updateColumnFieldsAlignment and shifts them for the quantity, consignee and
 * e-invoice options. It then estimates totalpages from item, ledger and HSN counts and calls
 * createPdf, which starts that many pages and passes each one to drawPage. drawPage calls
 * createPageHeaders, draws item rows from DetailCur starting after lastPrintItemPosition, and on
 * the page where the items run out and enough room is left, it draws the subtotal, ledger rows,
 * grand total, the HSN area (createHSNArea) and the footer (createpageFooter). These methods share
 * canvas, paint, baseLine and leftMargin, so each one relies on where the previous one left the
 * baseline and paint settings.
 */
package com.velletec.pos.sale.sharepdf.serverformat;

import app.data.AppDataStore;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Callers get the PDF file as a side effect of construction. After that, totalpages and
 * myPdfDocument can be read, but the document has already been closed by createPdf.
 */
public class CreateSalesFormat7PDF {
    private final Context context;
    /**
     * Every cursor is read by fixed column index. The column order of each underlying query is
     * therefore part of this class's contract: CompanyCur up to index 36, MasterCur up to 14, and
     * DetailCur up to 31.
     */
    private final Cursor CompanyCur;
    private final Cursor MasterCur;
    private final Cursor DetailCur;
    private final Cursor LedgerCur;
    private final Cursor FootCur;
    private final Cursor HSNSummaryCur;
    private final Cursor DataSubTotalCur;
    /**
     * ConsigneeCur may be null, and PrintConsigneeDetails then falls back to the buyer fields of
     * MasterCur. It is the only cursor that createPdf closes; the others are left to the caller.
     */
    private Cursor ConsigneeCur;
    private String fileName;
    private final ApplicationPermissions permissions;
    private final Typeface typeface;
    private final Paint paint;
    private final Rect bounds;
    private Canvas canvas;
    /**
     * This is an estimate fixed in the constructor. createPdf draws exactly this many pages, and
     * the same number appears as "of N" in each header.
     */
    public int totalpages = 0;
    /**
     * These are x positions in points, measured from the left page edge. Each column runs from its
     * own margin to the margin of the next column that is drawn. The defaults apply only when
     * updateColumnFieldsAlignment finds no active format row. A value of 0 for MARGIN_TAX,
     * MARGIN_INCRATE or MARGIN_UNIT (or MARGIN_MRP) turns that column off in the headings, the
     * rules and the rows alike.
     */
    private int MARGIN_LEFT = 30;
    private int MARGIN_SL = 30;
    private int MARGIN_ITEM_NAME = 50;
    private int MARGIN_HSN = 217;
    private int MARGIN_QTY = 257;
    private int MARGIN_BILLQTY = 299;
    private int MARGIN_MRP = 341;
    private int MARGIN_INCRATE = 0;
    private int MARGIN_RATE = 386;
    private int MARGIN_UNIT = 431;
    private int MARGIN_DESC = 457;
    private int MARGIN_AMOUNT = 479;
    private int MARGIN_RIGHT = 565;
    private int MARGIN_TAX = 0;
    private int MARGIN_INCAMT = 522;
    private int MARGIN_INDIA_EINVOICE_QR = 450;
    private int LINE_MARGIN_WIDTH_CONSIGNEE = 0;
    /**
     * These are y positions in points, measured down from the top of an 842-point page.
     * MARGIN_TOP_FOOTER_START at 715 is the lowest point any item row may reach.
     */
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800;
    /**
     * The constructor raises this by 50 for the consignee block and by 122 for the e-invoice
     * block. It feeds only the page count estimate; the real item start comes from
     * createPageHeaders.
     */
    private int MARGIN_TOP_ITEM_START = 178;
    private final int MARGIN_TOP_FOOTER_START = 715;
    /**
     * The constructor lowers both limits by HSNSUMMARYSIZE. For example, with 4 HSN rows the total
     * line moves from 693 to 693 - 74 - 48 = 571, so the HSN area fits between the totals and the
     * footer.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683;
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;
    /**
     * Shared drawing cursor. Each draw method reads it and moves it down, and drawPage also uses
     * it to decide when a page is full.
     */
    private int baseLine;

    int leftMargin;
    private final String qrNarration = "";
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    /**
     * Vertical space kept for the amount-in-words lines and the HSN table. It is 74 points, plus
     * 12 per HSN row when the table is printed.
     */
    private int HSNSUMMARYSIZE = 0;
    /**
     * The y position of the line above the item headings. drawDataColumn starts the vertical
     * column rules from here.
     */
    private int HEADING_TOP = 0;
    public PdfDocument myPdfDocument;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    /**
     * Index of the last DetailCur row drawn. The next page resumes at this value plus 1. It is 0
     * both before anything is drawn and after row 0 is drawn, so drawPage compares against it plus
     * 1 together with the page number.
     */
    private int lastPrintItemPosition = 0;
    /**
     * Set by createpageFooter. It stops the all-items-done branch of drawPage from printing the
     * totals and footer a second time on later pages.
     */
    private boolean totalsPrinted = false;
    private int pageHeight;
    private int pageWidth;
    /**
     * Number of decimals used for every money amount in the "%.Nf" format strings.
     */
    private int currencyNOD = 2;
    int PageNo;
    /**
     * These hold the top and bottom of the outer page border. createPageHeaders sets them to 44
     * and 44 - 12 + 800 - 32 = 800, and createpageFooter uses them again to place its signature
     * box and closing text.
     */
    int rectfr, rectto;

    /**
     * Stays null when the seal option is off, or when decodeFile cannot read the image file. In
     * either case the footer skips the seal.
     */
    private Bitmap sealImg = null;
    private String SAQRString = "";
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    private String INDEIACKNumber = "";
    private String INDEIACKDate = "";

    /**
     * Each construction draws and writes the whole PDF. The order inside matters: the margins must
     * be loaded and shifted, and the HSN sizes added, before the page estimate. createPdf comes
     * last because it reads all of these fields.
     */
    public CreateSalesFormat7PDF(Context context, Cursor CompanyCur, Cursor MasterCur, Cursor DetailCur,
                                 Cursor LedgerCur, Cursor FootCur,Cursor HSNSummaryCur, Cursor DataSubTotalCur,
                                 Cursor ConsigneeCur, String fileName){

        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailCur = DetailCur;
        this.LedgerCur = LedgerCur;
        this.FootCur = FootCur;
        this.HSNSummaryCur = HSNSummaryCur;
        this.DataSubTotalCur = DataSubTotalCur;
        this.ConsigneeCur = ConsigneeCur;
        this.fileName = fileName;
        // Feature flags read throughout: gstTax, freeQty, CA and IEI.
        this.permissions = Utils.getApplicationFeatures();
        SAQRString = "";
        PageNo = 0;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        currencyNOD = dbUtils.getCurrencyDecimals();
        // The defaults are an A4 page in points (595 by 842). updateColumnFieldsAlignment may
        // replace them, and it must run after db and dbUtils are assigned because it uses both.
        pageHeight = 842;
        pageWidth = 595;
        updateColumnFieldsAlignment();
        // A single Paint object serves all drawing. Every method sets its own size, alignment and
        // bold state before it draws text.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float)0.5);
        paint.setTypeface(typeface);
        bounds = new Rect();
        SAQRString = "";

        // The CA flag makes room for the shipping-address block. The same 50 points are added to
        // the header through LINE_MARGIN_WIDTH_CONSIGNEE in createPageHeaders.
        if(permissions.CA == 1)
        {
            LINE_MARGIN_WIDTH_CONSIGNEE = 50;
            MARGIN_TOP_ITEM_START += 50;
        }
        // The 122 added here matches the height that setIndianEInvoiceDetails reserves. The test
        // must stay the same as the one in createPageHeaders, or the estimate and the real layout
        // will differ.
        if(permissions.IEI == 1)
        {
            MasterCur.moveToPosition(0);
            INDEIDetails = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
            INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
            INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
            INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
            INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();
            if(INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty())
                MARGIN_TOP_ITEM_START += 122;
        }

       // Shift the columns before the quantity column to use the space of unused quantity columns
       if (permissions.freeQty == 0) {
            int qtyShift;
            // qtyShift starts as the x position of the first column after the quantity area. That
            // is the MRP column when it is printed, otherwise the inclusive-rate column if one is
            // set, otherwise the rate column.
            if (( dbUtils.isMrpInPrint() && MARGIN_MRP>0 ))
                qtyShift = MARGIN_MRP;
            else
                qtyShift = (( MARGIN_INCRATE > 0 )?MARGIN_INCRATE:MARGIN_RATE );

            // Columns left of the quantity area slide right by the width of the shipped-quantity
            // column, which is not drawn when freeQty is 0. With the default positions and MRP
            // printed, qtyShift is 341 - 299 = 42. MARGIN_HSN goes from 217 to 259 and MARGIN_QTY
            // from 257 to 299, so the item name column gains 42 points and the single quantity
            // column spans 299 to 341.
            qtyShift -=  MARGIN_BILLQTY;
            MARGIN_HSN += qtyShift;
            MARGIN_QTY += qtyShift;
            if(MARGIN_TAX != 0)
                MARGIN_TAX += qtyShift;
        }
        else{
            int qtyShift;
            if (( dbUtils.isMrpInPrint() && MARGIN_MRP>0 ))
                qtyShift = MARGIN_MRP;
            else
                qtyShift = (( MARGIN_INCRATE > 0 )?MARGIN_INCRATE:MARGIN_RATE );
            // With freeQty on, the shift is zero when MRP is printed, MARGIN_INCRATE is set or there is no MRP column.
            // Otherwise it is the width of the MRP column, which the quantity columns take over.
            // The defaults give 386 - 341 = 45, moving MARGIN_HSN, MARGIN_QTY and MARGIN_BILLQTY
            // right by 45.
            if (( dbUtils.isMrpInPrint() && MARGIN_MRP>0 ))
                qtyShift -= MARGIN_MRP;
            else
                qtyShift -= (( MARGIN_INCRATE > 0 )?MARGIN_INCRATE:(MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) );
            MARGIN_HSN += qtyShift;
            MARGIN_QTY += qtyShift;
            MARGIN_BILLQTY += qtyShift;
            if(MARGIN_TAX != 0)
                MARGIN_TAX += qtyShift;
        }

        /*** SEAL ***/
        if(dbUtils.isSealInPrint() && dbUtils.getSealUrl().length()>0){
            File folder;
            // From API level 30 the public Documents directory is looked up through
            // getExternalStoragePublicDirectory. Older levels build the same path from the
            // external storage root.
            if (Build.VERSION.SDK_INT >= 30) {
                folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Seal/");
            } else {
                folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.getCompanyId() + "/Seal/");
            }
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File sealImgFile = new File(folder, dbUtils.getCompanyId() + ".jpg");
            sealImg = BitmapFactory.decodeFile(sealImgFile.getAbsolutePath());
        }

        /****************************** ESTIMATE CONTENT HEIGHT FOR THE PAGE COUNT ****************************/
        int lineCount = 0;
        int singleLineCount = 0;
        int doubleLineCount = 0;

        if (DetailCur.getCount() > 0) {
            for (int j = 0; j < DetailCur.getCount(); j++) {
                DetailCur.moveToPosition(j);
                String s = DetailCur.getString(1);
                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(s, 0, s.length(), bounds);
                // A name counts as two lines when its width plus 20 points of padding exceeds the
                // item-name column. For example, with MARGIN_HSN at 259 the column is 209 wide, so
                // a name measuring 190 (190 + 20 = 210) counts as double.
                if(bounds.width()+10+10 > MARGIN_HSN-MARGIN_ITEM_NAME){
                    doubleLineCount = doubleLineCount+1;
                }
                else{
                    singleLineCount = singleLineCount+1;
                }
            }
        }

        // Each item adds 10 whether it was counted as single or double, plus 15 for its row, so
        // every item adds 25. Each ledger row adds 10, and 107 is fixed. For example, 10 items and
        // 3 ledger rows give 20 + 100 + 150 + 30 + 87 = 387.
        lineCount = 20+singleLineCount*10+doubleLineCount*10+DetailCur.getCount()*15+LedgerCur.getCount()*10+87;

        // With gstTax 1000 or an unregistered company, no HSN table is printed, so only the 74
        // points for the amount in words and the spacing are kept.
        if((permissions.gstTax == 1000) || (dbUtils.isUnregisteredCompany())){
            HSNSUMMARYSIZE = HSNSUMMARYSIZE+74;
            lineCount = lineCount+74;
            MARGIN_TOP_LAST_TOTAL_FIELD -= 74;
            MARGIN_TOP_LAST_ITEMFIELD -= 74;
        }
        else{
            HSNSUMMARYSIZE = HSNSUMMARYSIZE + 74 + HSNSummaryCur.getCount()*12;
            lineCount = lineCount + 74+HSNSummaryCur.getCount()*12;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74 - HSNSummaryCur.getCount()*12;
            MARGIN_TOP_LAST_ITEMFIELD   = MARGIN_TOP_LAST_ITEMFIELD - 74 - HSNSummaryCur.getCount()*12;
        }

        // Pages = content height divided by the usable height between the first item row and the
        // footer start at 715. Example: 887 + 74 + 4 HSN rows * 12 = 1009, over 715 - 178 = 537,
        // gives 2 pages. This count sets how many pages createPdf starts and the "of N" in each
        // header.
        totalpages =  (int) Math.ceil((double) lineCount/(MARGIN_TOP_FOOTER_START-MARGIN_TOP_ITEM_START));

      // createPdf reads totalpages, the margins and the sizes set above, so it has to come after
      // all of them.
      createPdf();


    }

    /**
     * Uses its own baseline parameter, so the shared baseLine is not moved. It prints ConsigneeCur
     * row 0 when that cursor has rows, and otherwise prints the buyer from MasterCur. In that case
     * MarsterCur must already be on its first row, which createPageHeaders ensures before calling
     * this method.
     */
    private void PrintConsigneeDetails(int baseline,int leftmargin){
        canvas.drawText("Shipping Address,", leftmargin+4, baseline, paint);
        baseline += 12;
        if(ConsigneeCur != null && ConsigneeCur.getCount() > 0){
            ConsigneeCur.moveToPosition(0);
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(ConsigneeCur.getString(0), leftmargin+10, baseline, paint);
            baseline += 10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            if(!ConsigneeCur.getString(1).isEmpty()) {
                String s = ConsigneeCur.getString(1).trim();
                // Address lines are split into pieces of 45 characters by Utils.getsplitByNumber.
                // Each piece is drawn 10 points lower than the one before.
                String s_list[] = Utils.getsplitByNumber(s,45);
                int k = 0;
                while (k < s_list.length) {
                    canvas.drawText(s_list[k], leftmargin + 10, baseline, paint);
                    baseline += 10;
                    k = k + 1;
                }
            }
            if(!ConsigneeCur.getString(2).isEmpty()) {
                String s = ConsigneeCur.getString(2).trim();
                String s_list[] = Utils.getsplitByNumber(s,45);
                int k = 0;
                while (k < s_list.length) {
                    canvas.drawText(s_list[k], leftmargin + 10, baseline, paint);
                    baseline += 10;
                    k = k + 1;
                }
            }
            if(!ConsigneeCur.getString(3).isEmpty()) {
                String s = ConsigneeCur.getString(3).trim();
                String s_list[] = Utils.getsplitByNumber(s,45);
                int k = 0;
                while (k < s_list.length) {
                    canvas.drawText(s_list[k], leftmargin+10, baseline, paint);
                    baseline += 10;
                    k = k + 1;
                }
            }
            if(!ConsigneeCur.getString(10).trim().isEmpty()){
                // Column 10 holds the tax number. It is labelled GSTIN under gstTax 1 and TRN
                // otherwise.
                String GSTAT = (Utils.getApplicationFeatures().gstTax == 1)?"GSTIN :" : "TRN :";
                canvas.drawText(GSTAT +ConsigneeCur.getString(10), leftmargin+10, baseline, paint);
                baseline += 10;
            }
            String address = "";
            if(!ConsigneeCur.getString(4).isEmpty()){
                address = address + ConsigneeCur.getString(4).trim();
            }
            if(!ConsigneeCur.getString(5).isEmpty()){
                address = address + (( address.trim().isEmpty() ) ? ConsigneeCur.getString(5).trim():","+ConsigneeCur.getString(5).trim());
            }
            if(!ConsigneeCur.getString(6).isEmpty()){
                // Fields 4 to 7 are joined on one line. A comma goes before 5 and 6. Field 7 gets
                // "PIN :" when it stands alone, or "-" when it follows earlier text.
                address = address + (( address.trim().isEmpty() ) ? ConsigneeCur.getString(6).trim():","+ConsigneeCur.getString(6).trim());
            }
            if(!ConsigneeCur.getString(7).isEmpty()){
                address = address + (( address.trim().isEmpty() ) ? "PIN :"+ConsigneeCur.getString(7).trim() : "-"+ConsigneeCur.getString(7).trim());
            }
            if(!address.isEmpty())
                canvas.drawText(address, leftmargin+10, baseline, paint);
        }
        else{
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(MasterCur.getString(4), leftmargin+10, baseline, paint);
            baseline += 10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // Only buyer addresses longer than 48 characters are split. Shorter ones are drawn as
            // they are on a single line.
            if (MasterCur.getString(5).length() > 48) {
                String s = MasterCur.getString(5).trim();
                String s_list[] = Utils.getsplitByNumber(s,45);
                int k = 0;
                while (k < s_list.length) {
                    canvas.drawText(s_list[k], leftmargin+10, baseline, paint);
                    baseline += 10;
                    k = k + 1;
                }
            }
            else{
                canvas.drawText(MasterCur.getString(5), leftmargin+10, baseline, paint);
                baseline += 10;
            }
            if(MasterCur.getString(10).trim().length() > 0){
                String GSTAT = (Utils.getApplicationFeatures().gstTax == 1)?"GSTIN :" : "TRN :";
                canvas.drawText(GSTAT+MasterCur.getString(10), leftmargin+10, baseline, paint);
                baseline += 10;
            }
            if(MasterCur.getString(11).trim().length() > 0){
                canvas.drawText("State : "+ MasterCur.getString(11), leftmargin+10, baseline, paint);
            }
        }
    }

    /**
     * Draws the amount in words for netAmount, then the HSN tax table unless gstTax is 1000 or the
     * company is unregistered. Apart from the left and right margins, the table uses fixed x
     * positions (150, 205, 250, 320, 365 and 435) rather than the item column margins.
     * HSNSummaryCur columns are: 0 HSN, 1 taxable value, 2 and 3 central and state rates, 4 and 5
     * central and state amounts, 6 integrated amount, and 7 integrated rate.
     */
    private void createHSNArea(int list_count,int base_line,double netAmount){
        // The area begins 10 points below the given line, and the words lines sit at baseLine and
        // baseLine + 10.
        baseLine = base_line+10;
        leftMargin = MARGIN_LEFT;
        System.out.println("#### : HSN : STRAT :" + baseLine);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(netAmount), leftMargin + 10, baseLine + 10, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        baseLine = baseLine + 20;

        if((permissions.gstTax == 1000) || (dbUtils.isUnregisteredCompany()) || dbUtils.isUnregisteredCompany()){
        }
        else{
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
            canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
            canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);
            MasterCur.moveToFirst();
            // Under gstTax 1, a buyer state equal to the company state gets separate central and
            // state tax columns; any other case gets one integrated tax column. MarsterCur is moved
            // to its first row first, so column 11 is the buyer state of this bill.
            if(permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())){
                canvas.drawText("Central Tax", leftMargin + 205, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 180, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 230, baseLine + 20, paint);
                canvas.drawText("State Tax", leftMargin + 310, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 295, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
            }
            else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("Integrated Tax", 320, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 230, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }
            canvas.drawText("Total", leftMargin + 450, baseLine + 10, paint);
            canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 20, paint);
            // The vertical table dividers are drawn at the end, from headerTop down to the final
            // baseLine, because the table height is known only after the rows are drawn.
            int headerTop = baseLine;
            // Short rules under the tax group headings, 12 points down. The rate and amount
            // dividers start at headerTop + 15, so they split only the second heading line.
            canvas.drawLine(205, baseLine + 12, 320, baseLine + 12, paint);
            canvas.drawLine(320, baseLine + 12, 435, baseLine + 12, paint);
            paint.setFakeBoldText(false);
            // The two heading lines take 22 points.
            baseLine = baseLine + 22;
            System.out.println("#### : HSN : HEAD END :" +baseLine);
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            double TotalTaxableAmount = 0;
            double TotalCentralAmount = 0;
            double TotalStateAmount = 0;
            double TotalTaxAmount = 0;
            for (int j = 0; j < list_count; j++) {
                HSNSummaryCur.moveToPosition(j);
                paint.setTextAlign(Paint.Align.LEFT);
                // The taxable total adds raw values, while the tax totals add values rounded to
                // currencyNOD, so they match the printed row figures. For example, two central
                // amounts of 10.004 print as 10.00 each and total 20.00, rather than rounding
                // 20.008 to 20.01.
                TotalTaxableAmount +=  HSNSummaryCur.getDouble(1);
                TotalCentralAmount += dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD);
                TotalStateAmount += dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD);
                canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + 10, paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1),currencyNOD)), 203, baseLine + 10, paint);
                if(permissions.gstTax == 1){
                    if(MasterCur.getString(11).trim().equals(dbUtils.getStateName())){
                        canvas.drawText(HSNSummaryCur.getString(2)+"%", 248, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)), 318, baseLine + 10, paint);
                        canvas.drawText(HSNSummaryCur.getString(3)+"%", 363, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD)), 433, baseLine + 10, paint);
                        TotalTaxAmount += dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)+dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)+dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD)), MARGIN_RIGHT-2, baseLine + 10, paint);
                    }
                    else{
                        TotalTaxAmount += dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD);
                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), 433, baseLine + 12, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), MARGIN_RIGHT-2, baseLine + 12, paint);
                    }
                }
                else{
                    TotalTaxAmount += dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD);
                    canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), 433, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), MARGIN_RIGHT-2, baseLine + 12, paint);
                }
                baseLine = baseLine + 12;
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            }

            // One extra 12-point band for the totals row. Its text sits 3 points above the band's
            // bottom line.
            baseLine = baseLine + 12;
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            // Clearing the flags removes any fake bold left over from the heading before the
            // totals are drawn.
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            canvas.drawText("Total", 42, baseLine - 3, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", TotalTaxableAmount), 203, baseLine - 3, paint);
            canvas.drawText(String.format("%." + currencyNOD + "f", TotalTaxAmount), MARGIN_RIGHT-2, baseLine - 3, paint);
            if(permissions.gstTax == 1){
                if(MasterCur.getString(11).trim().equals(dbUtils.getStateName())){
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(TotalCentralAmount,currencyNOD)), 318, baseLine - 3, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(TotalStateAmount,currencyNOD)), 433, baseLine - 3, paint);
                }
                else{
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(TotalTaxAmount,currencyNOD)), 433, baseLine - 3, paint);
                }
            }
            else{
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(TotalTaxAmount,currencyNOD)), 433, baseLine - 3, paint);
            }
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            canvas.drawLine(150, baseLine, 150, headerTop, paint);
            canvas.drawLine(205, baseLine, 205, headerTop, paint);
            canvas.drawLine(435, baseLine, 435, headerTop, paint);
            if(permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())){
                canvas.drawLine(250, baseLine, 250, headerTop+15, paint);
                canvas.drawLine(365, baseLine, 365, headerTop+15, paint);
                canvas.drawLine(320, baseLine, 320, headerTop, paint);
            }
            else {
                canvas.drawLine(320, baseLine, 320, headerTop+15, paint);
            }
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            // The tax amount in words uses the summed TotalTaxAmount, so it agrees with the
            // right-hand total printed above.
            canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(TotalTaxAmount), leftMargin + 115, baseLine + 10, paint);
            baseLine = baseLine + 10;
        }

        // Later drawing on the page starts from plain, non-bold text.
        paint.setFlags(0);

    }

    /**
     * Draws the parts shared by every page: title, page number, outer border, invoice number and
     * date, company block on the left, buyer block on the right from x 300, optional shipping and
     * e-invoice blocks, and the item heading row. It leaves baseLine on the first item's text
     * line. The QR and e-invoice fields are re-read from MasterCur on each call.
     */
    private void createPageHeaders() {
        // Draw title
        String G_TTL = "";
        // 32 is MARGIN_TOP_START. The title is centred at x 296, close to the middle of a
        // 595-point page.
        baseLine = 32;
        leftMargin = 296;
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        SAQRString = MasterCur.getString(MasterCur.getColumnIndexOrThrow("SAQREncryptedData")).trim();
        INDEIDetails = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
        INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
        INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
        INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
        INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        // The plain "INVOICE" title is used for gstTax 1000, unregistered companies and
        // composition companies. All other cases get "TAX INVOICE".
        G_TTL = (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() || dbUtils.isCompositionCompany()) ? "INVOICE":"TAX INVOICE";
        canvas.drawText(G_TTL , leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Page "+PageNo+" of "+totalpages, MARGIN_RIGHT-2 , baseLine+10, paint);

        // Draw rectangle
        baseLine = baseLine + 12;
        // With baseLine at 44, the border runs from 44 to 44 - 12 + 800 - 32 = 800.
        rectfr = baseLine;
        rectto = baseLine - 12 + MARGIN_TOP_ENDFIELD-MARGIN_TOP_START;

        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto , paint);
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);

        // Print Invoice details
        leftMargin =296;
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawLine(300, baseLine+14, MARGIN_RIGHT, baseLine+14, paint);
        canvas.drawLine(430, baseLine, 430, baseLine+14, paint);
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", leftMargin+8 , baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0),leftMargin+38 , baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ",leftMargin+144 , baseLine + 10, paint);
        // A date stored as year-month-day is printed as day/month/year. A parse failure is caught
        // and leaves jsd null.
        String jsd = null;
        try {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = formatter.parse(MasterCur.getString(1).trim());
            SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy");
            jsd = newFormat.format(date);
        } catch (Exception e) {
            jsd = null;
            e.printStackTrace();
        }
        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(jsd, leftMargin+174 , baseLine + 10, paint);
        paint.setFakeBoldText(true);
        // BL is a separate y position for the right-hand buyer column. It starts at 74, or at 82
        // when the reference row is shown, and moves on its own, apart from the left company
        // column that baseLine tracks.
        int BL = baseLine + 30;

        if(dbUtils.isLpoDetailsInPrint()) {
            if (MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                paint.setFakeBoldText(false);
                canvas.drawText("Ref.No&Date", leftMargin+8, baseLine + 24, paint);
                paint.setFakeBoldText(true);
                canvas.drawText(MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim() + " & " + MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPODATE")).trim(),
                        leftMargin+69, baseLine + 24, paint);
                canvas.drawLine(300, baseLine + 28, MARGIN_RIGHT, baseLine + 28, paint);
                paint.setFakeBoldText(true);
                BL = baseLine + 38;
            }
        }
        // The company name goes at y 56. The left column then adds 10 per line.
        baseLine = baseLine + 12;
        // Draw Company Details
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT+2;
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(4), leftMargin , baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine , paint);
        baseLine = baseLine + 10;

        G_TTL ="";
        if(CompanyCur.getString(7).trim().length() > 0){
            G_TTL += "Pin :" +CompanyCur.getString(7).trim();
        }
        canvas.drawText(G_TTL , leftMargin, baseLine , paint);
        baseLine = baseLine + 10;
        canvas.drawText("Phone :" +CompanyCur.getString(8), leftMargin, baseLine , paint);
        baseLine = baseLine + 10;
        canvas.drawText("Mob :" +CompanyCur.getString(9), leftMargin, baseLine , paint);
        baseLine = baseLine + 10;
        canvas.drawText("Email :" +CompanyCur.getString(10), leftMargin, baseLine , paint);
        baseLine = baseLine + 10;

        // The company tax number line is left out for gstTax 1000 and for unregistered companies.
        if((permissions.gstTax == 1000) || (dbUtils.isUnregisteredCompany()) || dbUtils.isUnregisteredCompany() || dbUtils.isUnregisteredCompany()){

        }
        else{
            String GSTAT = (permissions.gstTax == 1)?"GSTIN :" : "TRN :";
            canvas.drawText(GSTAT +CompanyCur.getString(12), leftMargin, baseLine , paint);
            baseLine = baseLine + 10;
        }

        // The FSSAI line does not advance baseLine. The fixed +8 that follows sets the gap to the
        // divider either way.
        if(CompanyCur.getString(35).trim().length() > 0){
            canvas.drawText("FSSAI No :" +CompanyCur.getString(35).trim(), leftMargin, baseLine , paint);
        }

        // Only the left company column sets where the item heading goes. For example, with a tax
        // number line and no shipping block, baseLine reaches 154, HEADING_TOP becomes 154 and the
        // first item prints at 186.
        baseLine = baseLine+8;
        canvas.drawText("Buyer Address,", 304 , BL -2, paint);
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText(MasterCur.getString(4), 310, BL + 7, paint);
        BL += 17;
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        if(MasterCur.getString(5).length() > 48){
            String s =MasterCur.getString(5).trim();
            String s_list[] = Utils.getsplitByNumber(s,45);
            int k = 0;
            while(k < s_list.length){
                canvas.drawText(s_list[k], 310, BL, paint);
                BL += 10;
                k = k+1;
            }
        }
        else{
            canvas.drawText(MasterCur.getString(5), 310, BL, paint);
            BL += 10;
        }
        if(MasterCur.getString(10).trim().length() > 0){
            String GSTAT = (Utils.getApplicationFeatures().gstTax == 1)?"GSTIN :" : "TRN :";
            canvas.drawText(GSTAT +MasterCur.getString(10), 310, BL, paint);
            BL += 10;
        }
        if(MasterCur.getString(11).trim().length() > 0){
            canvas.drawText("State : "+MasterCur.getString(11) + " Code : "+ dbUtils.getStateCode(MasterCur.getString(11).trim()), 310, BL, paint);
            BL += 10;
        }

        // The shipping block is drawn under the buyer details, following BL, on the right half.
        // Its 50 points are added to the left-column baseLine next, so the heading row clears it.
        if(permissions.CA == 1){
            canvas.drawLine(300, BL, MARGIN_RIGHT, BL, paint);
            PrintConsigneeDetails(BL+10,300);
        }

        baseLine = baseLine + LINE_MARGIN_WIDTH_CONSIGNEE;
        // This vertical rule splits the company and buyer halves, from the top border at 44 down
        // to the heading line.
        canvas.drawLine(300, 44, 300, baseLine, paint);


        //IRN AND DETAILS
        if(permissions.IEI == 1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()){
            setIndianEInvoiceDetails();
        }

        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        // Each heading label is centred between its column margin and the next drawn margin. For
        // example, an HSN column from 259 to 299 with no tax column puts " HSN" at 259 + 40 / 2 =
        // 279.
        canvas.drawText("SL", MARGIN_SL+4, baseLine+10, paint); //Slno
        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + 10, paint); //Item
        paint.setTextAlign(Paint.Align.CENTER);
        if((permissions.gstTax == 1000) || (dbUtils.isUnregisteredCompany())){

        }else {
            if(MARGIN_TAX>0){
                canvas.drawText(" HSN", MARGIN_HSN+(MARGIN_TAX-MARGIN_HSN)/2, baseLine + 10, paint); //HSN
                canvas.drawText("TAX%", MARGIN_TAX+(MARGIN_QTY-MARGIN_TAX)/2, baseLine + 10, paint); //TAX
            }
            else{
                canvas.drawText(" HSN", MARGIN_HSN+(MARGIN_QTY-MARGIN_HSN)/2, baseLine + 10, paint);
            }
        }

        // With freeQty on, "QUANTITY" spans both quantity columns on the first line, and SHIPPED
        // and BILLED label each half on the second line. drawDataColumn splits them with a rule 12
        // points down.
        if(Utils.getApplicationFeatures().freeQty == 1){
            canvas.drawText("QUANTITY", MARGIN_QTY+
                    ( ( (dbUtils.isMrpInPrint()&& MARGIN_MRP>0) ? (MARGIN_MRP-MARGIN_QTY):((MARGIN_INCRATE>0)?(MARGIN_INCRATE-MARGIN_QTY):(MARGIN_RATE-MARGIN_QTY))) )/2,
                    baseLine + 10, paint);
            canvas.drawText("SHIPPED", MARGIN_QTY + (MARGIN_BILLQTY - MARGIN_QTY) / 2, baseLine + 20, paint);
            canvas.drawText("BILLED", MARGIN_BILLQTY + (((dbUtils.isMrpInPrint()&& MARGIN_MRP>0) ? MARGIN_MRP:((MARGIN_INCRATE>0)?MARGIN_INCRATE:MARGIN_RATE))-MARGIN_BILLQTY)/2,
                    baseLine + 20, paint);
        }else{
            canvas.drawText("QUANTITY", MARGIN_QTY+(( ( (dbUtils.isMrpInPrint()&&MARGIN_MRP>0) ? MARGIN_MRP:((MARGIN_INCRATE>0)?MARGIN_INCRATE:MARGIN_RATE) )-MARGIN_QTY)/2),
                    baseLine + 10, paint);
        }

        if(dbUtils.isMrpInPrint()){
            if(MARGIN_MRP > 0)
                canvas.drawText("MRP", MARGIN_MRP + (((MARGIN_INCRATE>0) ? MARGIN_INCRATE :MARGIN_RATE )-MARGIN_MRP)/2,
                        baseLine + 10, paint);
        }

        if(MARGIN_INCRATE > 0){
            canvas.drawText("RATE", MARGIN_INCRATE+(MARGIN_RATE-MARGIN_INCRATE)/2, baseLine + 10, paint);
            canvas.drawText("INC.GST",MARGIN_INCRATE+(MARGIN_RATE-MARGIN_INCRATE)/2, baseLine + 20, paint);
        }

        if(MARGIN_UNIT>0){
            canvas.drawText("RATE", MARGIN_RATE+(MARGIN_UNIT-MARGIN_RATE)/2, baseLine + 10, paint); //Rate
            canvas.drawText("UNIT", MARGIN_UNIT+(MARGIN_DESC-MARGIN_UNIT)/2, baseLine + 10, paint); //Unit
        }else{
            canvas.drawText("RATE", MARGIN_RATE+(MARGIN_DESC-MARGIN_RATE)/2, baseLine + 10, paint); //Rate
        }

        canvas.drawText("DISC", MARGIN_DESC+(MARGIN_AMOUNT-MARGIN_DESC)/2, baseLine + 10, paint); //Disc
        // The first AMOUNT is centred over MARGIN_AMOUNT to MARGIN_INCAMT. The inclusive amount is
        // right-aligned against the right margin, on two lines.
        canvas.drawText("AMOUNT", MARGIN_AMOUNT+(MARGIN_INCAMT-MARGIN_AMOUNT)/2, baseLine + 10, paint); //Amount
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT-2, baseLine + 10, paint); //IncAmount
        canvas.drawText("INC.GST",MARGIN_RIGHT-2, baseLine + 20, paint);
        // drawDataColumn uses this as the top of the vertical item rules on this page.
        HEADING_TOP = baseLine;
        baseLine = baseLine + 22;

        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        // The first item's text sits 32 points below the heading's top line.
        baseLine = baseLine + 10;
    }

    /**
     * Draws the block at the bottom of the last page: bank details, outstanding balances, a
     * payment QR, the declaration, the signature box and seal, and a final stroke of the outer
     * border. Its y positions are fixed from 705 down to rectto, so callers only reach it once the
     * items and the HSN area have been kept above MARGIN_TOP_LAST_TOTAL_FIELD.
     */
    private void createpageFooter() {
        totalsPrinted = true;

        // Draw Starting Footer
        leftMargin = MARGIN_LEFT;
        baseLine = 705;
        paint.setTextAlign(Paint.Align.LEFT);
        // A "Yes" in company column 24 prints the bank name, branch, account and code from columns
        // 25 to 28. Column 36, when set, adds the GPAY line, at +50 below the bank lines or at +10
        // when there are no bank lines.
        if(CompanyCur.getString(24).trim().equals("Yes")) {
            canvas.drawText("Bank Details", leftMargin+10, baseLine, paint);
            paint.setFakeBoldText(true);
            canvas.drawText("Bank Name :" +CompanyCur.getString(25).trim(), leftMargin+60, baseLine , paint);
            canvas.drawText("Branch Name :" +CompanyCur.getString(26).trim(), leftMargin+60, baseLine+10 , paint);
            canvas.drawText("Ac No :" +CompanyCur.getString(27).trim(), leftMargin+60, baseLine+20 , paint);
            canvas.drawText("IFSC Code :" +CompanyCur.getString(28).trim(), leftMargin+60, baseLine+30 , paint);

            if(CompanyCur.getString(36).trim().length() > 0){
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :" +CompanyCur.getString(36).trim(), leftMargin+60, baseLine +50, paint);
                paint.setTextSize(NORMAL_SIZE);
            }

            paint.setFakeBoldText(false);
        }else{
            if(CompanyCur.getString(36).trim().length() > 0){
                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :" +CompanyCur.getString(36).trim(), leftMargin+60, baseLine +10, paint);
                paint.setTextSize(NORMAL_SIZE);
                paint.setFakeBoldText(false);
            }
        }

        // Prints the balance before this bill and the balance after it, for the party in MasterCur
        // column 3. A negative value is shown as a positive figure followed by the shortnameCR
        // string, and a positive value is followed by shortnameDR. For example, -150.5 with 2
        // decimals prints "150.50" with the CR suffix, while zero prints with no suffix.
        if(dbUtils.isA4ShortOutstanding()) {
            canvas.drawText("Prev.Balance : ", leftMargin + 430, baseLine + 10, paint);
            canvas.drawText("Balance      : ", leftMargin + 430, baseLine + 20, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setFakeBoldText(true);
            double tot_bal = 0;
            double clo_bal = 0;
            tot_bal = dbUtils.getOutstandingBeforeBill(MasterCur.getInt(3),"SALES",MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
            clo_bal = dbUtils.getOutstandingThroughBill(MasterCur.getInt(3),"SALES",MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
            if(tot_bal < 0){
                canvas.drawText(String.format("%." + currencyNOD + "f", tot_bal*-1)+" "+context.getResources().getString(R.string.shortnameCR), MARGIN_RIGHT-2, baseLine + 10, paint);
            }
            else if(tot_bal > 0){
                canvas.drawText(String.format("%." + currencyNOD + "f", tot_bal)+" "+context.getResources().getString(R.string.shortnameDR), MARGIN_RIGHT-2, baseLine + 10, paint);
            }
            else{
                canvas.drawText(String.format("%." + currencyNOD + "f", tot_bal), MARGIN_RIGHT-2, baseLine + 10, paint);
            }

            if(clo_bal < 0){
                canvas.drawText(String.format("%." + currencyNOD + "f", clo_bal*-1)+" "+context.getResources().getString(R.string.shortnameCR), MARGIN_RIGHT-2, baseLine + 20, paint);
            }
            else if(clo_bal > 0){
                canvas.drawText(String.format("%." + currencyNOD + "f", clo_bal)+" "+context.getResources().getString(R.string.shortnameDR), MARGIN_RIGHT-2, baseLine + 20, paint);
            }
            else{
                canvas.drawText(String.format("%." + currencyNOD + "f", clo_bal), MARGIN_RIGHT-2, baseLine + 20, paint);
            }
            paint.setFakeBoldText(false);
            paint.setTextAlign(Paint.Align.LEFT);
        }
        // Moves to 765, the top of the declaration and signature area.
        baseLine += 60;

        // Only one QR is drawn, at (250, 700). The SAQRString data is used when the company has a
        // GSTIN and the bill carries it; otherwise a UPI payment QR is used when that option and a
        // UPI company are set.
        if(dbUtils.hasGstin() && SAQRString.length() > 0) {
            Bitmap qrBit = Utils.getQrCodePaymentPDF(SAQRString);
            if(qrBit != null) {
                canvas.drawBitmap(qrBit, 250, 700, paint);
                canvas.drawText("", 250+16, rectto-2 , paint);
            }
        }
        else if(dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()){
            // The UPI text fills the string resource with the payment info, phone and currency
            // code, and leaves the amount argument empty.
            String qrTxt = context.getString(R.string.upi_payment_string,dbUtils.getCompanyPaymentInfo(),dbUtils.getCompanyPhone(),"","",dbUtils.getCompanyCurrencyCode().toUpperCase());
            Bitmap bitmap = Utils.getQrCodePaymentPDF(qrTxt);
            if(bitmap != null) {
                canvas.drawBitmap(bitmap, 250, 700, paint);
                canvas.drawText("Scan Qr for Payment", 250 + 16, rectto - 2, paint);
            }
        }

        /***** Print Declaration from Printing Voucher ****/
        String DECLAR = dbUtils.getVoucherDeclaration("SALES",MasterCur.getString(14));
        if(DECLAR.length() > 0) {
            canvas.drawText("Declaration :",leftMargin + 10 ,baseLine, paint);
            baseLine += 10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);

            paint.setTextAlign(Paint.Align.LEFT);
            List<String> myList = Utils.splitEqually(DECLAR.trim(),50);
            int k = 0;
            while (k < myList.size() && k < 3) {
                canvas.drawText(myList.get(k), leftMargin + 10, baseLine + (k * 10), paint);
                k = k + 1;
            }
        }else
            baseLine += 10;

        // The signature box narrows to start at x 350 when either QR condition holds, so it clears
        // the QR drawn at x 250. Otherwise it starts at 290. It runs from 20 above baseLine down
        // to the bottom border.
        paint.setStyle(Paint.Style.STROKE);
        if( (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) || (dbUtils.hasGstin() && SAQRString.length() > 0) ){
            canvas.drawRect(350, baseLine-20, MARGIN_RIGHT, rectto , paint);
        }else{
            canvas.drawRect(290, baseLine-20, MARGIN_RIGHT, rectto , paint);
        }

        // The seal is placed 50 points above the declaration line, inside the signature box.
        if(sealImg!= null)
            canvas.drawBitmap(sealImg, 400, baseLine-50, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        canvas.drawText(" for " +CompanyCur.getString(3) , 550, baseLine-10, paint);
        paint.setFlags(0);

        canvas.drawText("Authorised Signatory" , 550, rectto-3, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // This line is drawn at rectto + 10, which is y 810 with the default header, just below
        // the outer border.
        canvas.drawText("This is a Computer Generated Invoice" , 296, rectto + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        baseLine = baseLine+20;
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);

        paint.setStyle(Paint.Style.STROKE);
        // Redrawing the outer border in stroke style puts it on top of anything drawn across its
        // edge on this page.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto , paint);

    }

    /**
     * Draws the vertical item-column rules from baseLineStart to baseLineEnd, then a horizontal
     * line at baseLineEnd that closes the item area. Columns that are off (a margin of 0, MRP not
     * printed, or no HSN and tax for gstTax 1000 or unregistered companies) get no rule. This
     * matches createPageHeaders, which leaves out the same headings.
     */
    private void drawDataColumn (int baseLineStart, int baseLineEnd){
        canvas.drawLine(MARGIN_ITEM_NAME, baseLineStart, MARGIN_ITEM_NAME, baseLineEnd, paint);
        if((permissions.gstTax == 1000) || (dbUtils.isUnregisteredCompany())){
        }
        else{
            canvas.drawLine(MARGIN_HSN, baseLineStart, MARGIN_HSN, baseLineEnd, paint);
            if(MARGIN_TAX>0)
                canvas.drawLine(MARGIN_TAX, baseLineStart, MARGIN_TAX, baseLineEnd, paint);
        }
        // With freeQty, the rule between shipped and billed starts 12 points down. A horizontal
        // rule there splits the "QUANTITY" heading from its SHIPPED and BILLED sub-labels.
        if(Utils.getApplicationFeatures().freeQty == 1){
            canvas.drawLine(MARGIN_BILLQTY, baseLineStart+12, MARGIN_BILLQTY, baseLineEnd, paint);
            canvas.drawLine(MARGIN_QTY, baseLineStart+12, (( ( (dbUtils.isMrpInPrint()&&MARGIN_MRP>0) ? MARGIN_MRP:((MARGIN_INCRATE>0)?MARGIN_INCRATE:MARGIN_RATE) ) )), baseLineStart+12, paint);
        }
        canvas.drawLine(MARGIN_QTY, baseLineStart, MARGIN_QTY, baseLineEnd, paint);
        if(MARGIN_UNIT>0)
            canvas.drawLine(MARGIN_UNIT, baseLineStart, MARGIN_UNIT, baseLineEnd, paint);
        if(dbUtils.isMrpInPrint()) {
            if(MARGIN_MRP > 0)
                canvas.drawLine(MARGIN_MRP, baseLineStart, MARGIN_MRP, baseLineEnd, paint);
        }

        if(MARGIN_INCRATE > 0)
            canvas.drawLine(MARGIN_INCRATE, baseLineStart, MARGIN_INCRATE, baseLineEnd, paint);

        canvas.drawLine(MARGIN_RATE, baseLineStart, MARGIN_RATE, baseLineEnd, paint);

        canvas.drawLine(MARGIN_DESC, baseLineStart, MARGIN_DESC, baseLineEnd, paint);
        canvas.drawLine(MARGIN_AMOUNT, baseLineStart, MARGIN_AMOUNT, baseLineEnd, paint);
        canvas.drawLine(MARGIN_INCAMT, baseLineStart, MARGIN_INCAMT, baseLineEnd, paint);
        canvas.drawLine(MARGIN_LEFT, baseLineEnd, MARGIN_RIGHT, baseLineEnd, paint);
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page,int pageNumber) {
        canvas = page.getCanvas();
        String s;
        // units are in points (1/72 of an inch)
        PageNo = pageNumber + 1;
        createPageHeaders();
        leftMargin = MARGIN_LEFT;
        if(PageNo == 1) {
            int lineBreak = 0;
            // Rows are drawn until the next one would pass 715. The rules are then drawn down to
            // where that row would have ended, and the loop stops, so the row is carried to the
            // next page.
            for (int j = 0; j < DetailCur.getCount(); j++) {
                DetailCur.moveToPosition(j);
                s = DetailCur.getString(1);
                paint.getTextBounds(s, 0, s.length(), bounds);
                // The real layout treats a name as two lines when it is wider than the full
                // column. The estimate in the constructor subtracted 20 points of padding.
                lineBreak = (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME) ? 2 : 1;
                // For example, at baseLine 700 a single-line row needs 710, which is within 715,
                // so it is drawn. A two-line row would need 725, so it moves to the next page.
                if (baseLine + ((lineBreak == 1) ? 10 : 25) > MARGIN_TOP_FOOTER_START) {
                    // Draw columns
                    drawDataColumn(HEADING_TOP, baseLine + ((lineBreak == 1) ? 10 : 25));
                    break;
                }
                // This is set before the row is drawn, so a break on a later row leaves it at the
                // last row actually drawn.
                lastPrintItemPosition = j;
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(String.valueOf(j + 1), MARGIN_SL + 2, baseLine, paint); //Slno
                // breaks is the extra downward offset of this row's second and later lines. It is
                // added to the row height at the end.
                int breaks = 0;
                if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME) {
                    int avgwidth = bounds.width() / s.length();
                    String[] sArray = s.split(" ");
                    int start = 10;
                    for (int a = 0; a < sArray.length; a++) {
                        paint.getTextBounds(sArray[a].trim(), 0, sArray[a].trim().length(), bounds);
                        if (MARGIN_ITEM_NAME + start + bounds.width() <= MARGIN_HSN) {
                            canvas.drawText(sArray[a].trim(), MARGIN_ITEM_NAME + start, baseLine + breaks, paint); //Item
                            start += bounds.width() + avgwidth;
                        } else {
                            breaks += 10;
                            canvas.drawText(sArray[a].trim(), MARGIN_ITEM_NAME + 10, baseLine + breaks, paint); //Item
                            start = bounds.width() + avgwidth + 10;
                        }
                    }
                } else {
                    canvas.drawText(s, MARGIN_ITEM_NAME + 10, baseLine, paint); //Item
                }
                paint.setTextAlign(Paint.Align.LEFT);

                if((permissions.gstTax == 1000) || (dbUtils.isUnregisteredCompany())){}
                else{
                    if(MARGIN_TAX>0){
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint); //HSN
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX+((MARGIN_QTY-MARGIN_TAX)/2), baseLine, paint); //Tax Rate

                    }
                    else
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint); //HSN
                    paint.setTextAlign(Paint.Align.LEFT);
                }
                paint.setTextAlign(Paint.Align.RIGHT);
                // With freeQty, the shipped quantity is column 19 plus column 20 and the billed
                // quantity is column 19, both to the number of decimals in column 26. Without a
                // unit column, the unit name in column 24 is appended. The alternate-unit
                // quantities (columns 21 and 22, decimals in column 27, unit in column 25) go on a
                // second line unless that unit is empty or "Not Applicable".
                if(Utils.getApplicationFeatures().freeQty==1) {
                    if(MARGIN_UNIT>0) {
                        String uomStr = String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20)));
                        canvas.drawText(uomStr, MARGIN_BILLQTY - 2, baseLine, paint); //SHIPPED
                        uomStr = String.format("%." + DetailCur.getInt(26) + "f",
                                DetailCur.getDouble(19));
                        canvas.drawText(uomStr ,( (dbUtils.isMrpInPrint()&& MARGIN_MRP>0) ? MARGIN_MRP:((MARGIN_INCRATE>0)?MARGIN_INCRATE:MARGIN_RATE) )-2,
                                baseLine, paint); //BILLED
                    }
                    else{
                        String uomStr = String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20)))+" "+DetailCur.getString(24);
                        canvas.drawText(uomStr, MARGIN_BILLQTY - 2, baseLine, paint); //SHIPPED
                        uomStr = String.format("%." + DetailCur.getInt(26) + "f",
                                DetailCur.getDouble(19))+" "+DetailCur.getString(24);
                        canvas.drawText(uomStr ,( (dbUtils.isMrpInPrint()&& MARGIN_MRP>0) ? MARGIN_MRP:((MARGIN_INCRATE>0)?MARGIN_INCRATE:MARGIN_RATE) )-2,
                                baseLine, paint); //BILLED
                        // This forces at least 10 points of offset so the alternate-unit line
                        // lands under the main quantity, even for a single-line name.
                        if(breaks <= 0)  breaks += 10;
                        if(DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")){
                            canvas.drawText((String.format("%." + DetailCur.getInt(27) + "f",
                                    (DetailCur.getDouble(21) + DetailCur.getDouble(22)))+" "+DetailCur.getString(25))
                                    , MARGIN_BILLQTY - 2, baseLine + breaks, paint); //SHIPPED
                            canvas.drawText((String.format("%." + DetailCur.getInt(27) + "f",
                                    DetailCur.getDouble(21))+" "+DetailCur.getString(25))
                                    , ( (dbUtils.isMrpInPrint()&& MARGIN_MRP>0) ? MARGIN_MRP:((MARGIN_INCRATE>0)?MARGIN_INCRATE:MARGIN_RATE) )-2,
                                    baseLine+breaks, paint); //BILLED
                        }
                    }
                }
                else{
                    if(MARGIN_UNIT>0) {
                        String uomStr = String.format("%." + DetailCur.getInt(26) + "f",
                                DetailCur.getDouble(19));
                        canvas.drawText(uomStr, ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE)) - 2, baseLine, paint); //Qty
                    }else {
                        String uomStr = String.format("%." + DetailCur.getInt(26) + "f",
                                DetailCur.getDouble(19)) + " " + DetailCur.getString(24);
                        canvas.drawText(uomStr, ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP : ((MARGIN_INCRATE > 0) ? MARGIN_INCRATE : MARGIN_RATE)) - 2, baseLine, paint); //Qty
                        if(breaks <= 0)  breaks += 10;
                        if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText((String.format("%." + DetailCur.getInt(27) + "f",
                                    DetailCur.getDouble(21)) + " " + DetailCur.getString(25))
                                    , ( (dbUtils.isMrpInPrint()&& MARGIN_MRP>0) ? MARGIN_MRP:((MARGIN_INCRATE>0)?MARGIN_INCRATE:MARGIN_RATE) )-2,
                                    baseLine + breaks, paint); //Qty in alternate unit
                        }
                    }
                }

                paint.setTextAlign(Paint.Align.RIGHT);

                if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                    // An MRP of 0 or less in column 18 prints as a blank cell.
                    s = (DetailCur.getDouble(18) <= 0) ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18));
                    canvas.drawText(s, ((MARGIN_INCRATE>0) ? MARGIN_INCRATE : MARGIN_RATE)-2, baseLine, paint); // MRP
                }

                if(MARGIN_INCRATE >0 ) {
                    double BasicRate = 0;
                    s = "";
                    // The inclusive rate is the inclusive amount in column 31 divided by a
                    // quantity. Column 19 is used when the rate unit in column 23 equals the main
                    // unit in column 24, and column 21 otherwise. For example, 236.00 over 2 gives
                    // 118.00, while a zero quantity leaves the cell blank.
                    BasicRate = DetailCur.getString(23).equals(DetailCur.getString(24))?DetailCur.getDouble(19):DetailCur.getDouble(21);
                    BasicRate = ((BasicRate > 0) ? dbUtils.roundValue((DetailCur.getDouble(31) / BasicRate), currencyNOD) : 0);
                    s = BasicRate <= 0 ? "" : String.format("%." + currencyNOD + "f", BasicRate);
                    canvas.drawText(s, (MARGIN_RATE-2), baseLine, paint); // INCRATE
                }

                // With a unit column, the rate and the unit text from column 5 go in separate
                // cells. Otherwise the rate cell gets a second "Per" line under it, naming the
                // unit from column 23.
                if(MARGIN_UNIT>0) {
                    s = String.format("%." + currencyNOD + "f", DetailCur.getDouble(6));
                    canvas.drawText(s, MARGIN_UNIT - 2, baseLine, paint); // RATE
                    s = DetailCur.getString(5);
                    canvas.drawText(s, MARGIN_DESC - 2, baseLine, paint); //Unit
                }
                else{
                    s = String.format("%." + currencyNOD + "f",DetailCur.getDouble(6));
                    canvas.drawText(s, MARGIN_DESC - 2, baseLine, paint); //Rate
                    if(breaks <= 0)  breaks += 10;
                    s = "Per " + DetailCur.getString(23);
                    canvas.drawText(s, (MARGIN_DESC-2), baseLine+breaks, paint); //Per Unit
                }



                // Discount comes from column 10 and is formatted with MRApplication.decimal.
                // Amount comes from column 17 and the inclusive amount from column 31.
                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint); //Disc
                s = String.format("%." + currencyNOD + "f", DetailCur.getDouble(17));
                canvas.drawText(s, MARGIN_INCAMT - 2, baseLine, paint); //Amount
                s = String.format("%." + currencyNOD + "f", DetailCur.getDouble(31));
                canvas.drawText(s, MARGIN_RIGHT - 2, baseLine, paint); //IncAmount
                // Each row takes 15 points, plus 10 for every extra wrapped or second-unit line.
                baseLine = baseLine + breaks + 15;

            }
            // The last item fits on this page, so the totals may follow here if there is room.
            if(lastPrintItemPosition+1== DetailCur.getCount()){
                // Draw Footer Area
                int footerLimit = baseLine + (LedgerCur.getCount()*10)+20+HSNSUMMARYSIZE;

                // Since MARGIN_TOP_LAST_ITEMFIELD was lowered by HSNSUMMARYSIZE, the right-hand
                // side comes out as 683 when the defaults are used. For example, with 3 ledger
                // rows and an HSN size of 122, the totals fit only when baseLine + 30 + 20 + 122
                // is below 683, that is, when baseLine is below 511.
                if (footerLimit < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine += 10;
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN-2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_INCAMT-2, baseLine, paint);
                    baseLine = baseLine + 10;
                    for(int m =0; m < LedgerCur.getCount();m++){
                        LedgerCur.moveToPosition(m);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN-2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_INCAMT-2, baseLine, paint);
                        // Only these four ledgers are also printed in the inclusive-amount column.
                        // Other ledger amounts appear only in the amount column.
                        if(LedgerCur.getString(0).equals("Round Off") || LedgerCur.getString(0).equals("Discount") || LedgerCur.getString(0).equals("EXCISE") || LedgerCur.getString(0).equals("TCS")){
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT-2, baseLine, paint);
                        }
                        baseLine = baseLine + 10;
                    }

                    paint.setTextSize(TOTAL_SIZE);
                    // The bill total from MasterCur column 2 goes at a fixed y, not after the
                    // ledger rows, so it always lines up with the rule drawn at
                    // MARGIN_TOP_LAST_ITEMFIELD + 1.
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_INCAMT-2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT-2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);
                    paint.setFakeBoldText(false);

                    // Draw columns
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);
                    // The HSN area starts just under the total line. createHSNArea adds its own 10
                    // points.
                    createHSNArea(HSNSummaryCur.getCount(),MARGIN_TOP_LAST_TOTAL_FIELD + 2,MasterCur.getDouble(2));
                    createpageFooter();
                }
                else{
                    // There is not enough room, so the rules are run down to 715 and the totals
                    // are left for the next page's all-items-done branch, if totalpages leaves a
                    // page for it.
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, baseLine);
                }
            }
        }
        else if(lastPrintItemPosition+1 != DetailCur.getCount()){
            int lineBreak = 0;
            // This resumes right after the last row drawn on the previous page, with the same
            // break and row drawing rules as page 1.
            for(int j=lastPrintItemPosition+1; j<DetailCur.getCount();j++) {
                DetailCur.moveToPosition(j);
                s = DetailCur.getString(1);

                paint.getTextBounds(s, 0, s.length(), bounds);
                lineBreak = (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME) ? 2 : 1;
                if (baseLine + ((lineBreak == 1) ? 10 : 25) > MARGIN_TOP_FOOTER_START) {
                    // Draw columns
                    drawDataColumn(HEADING_TOP, baseLine + ((lineBreak == 1) ? 10 : 25));
                    break;
                }

                lastPrintItemPosition = j;
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(String.valueOf(j + 1), MARGIN_SL + 2, baseLine, paint); //Slno
                int breaks = 0;
                if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME) {
                    int avgwidth = bounds.width() / s.length();
                    String[] sArray = s.split(" ");
                    int start = 10;
                    for (int a = 0; a < sArray.length; a++) {
                        paint.getTextBounds(sArray[a].trim(), 0, sArray[a].trim().length(), bounds);
                        if (MARGIN_ITEM_NAME + start + bounds.width() <= MARGIN_HSN) {
                            canvas.drawText(sArray[a].trim(), MARGIN_ITEM_NAME + start, baseLine + breaks, paint); //Item
                            start += bounds.width() + avgwidth;
                        } else {
                            breaks += 10;
                            canvas.drawText(sArray[a].trim(), MARGIN_ITEM_NAME + 10, baseLine + breaks, paint); //Item
                            start = bounds.width() + avgwidth + 10;
                        }
                    }
                } else {
                    canvas.drawText(s, MARGIN_ITEM_NAME + 10, baseLine, paint); //Item
                }
                paint.setTextAlign(Paint.Align.LEFT);
                if((permissions.gstTax == 1000) || (dbUtils.isUnregisteredCompany())){}
                else{
                    if(MARGIN_TAX>0){
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2 , baseLine, paint); //HSN
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX+((MARGIN_QTY-MARGIN_TAX)/2), baseLine, paint); //Tax Rate

                    }
                    else
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2, baseLine, paint); //HSN
                    paint.setTextAlign(Paint.Align.LEFT);
                }

                paint.setTextAlign(Paint.Align.RIGHT );
                if(Utils.getApplicationFeatures().freeQty==1) {
                    if(MARGIN_UNIT>0) {
                        String uomStr = String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20)));
                        canvas.drawText(uomStr , MARGIN_BILLQTY - 2, baseLine, paint); //SHIPPED
                        uomStr = String.format("%." + DetailCur.getInt(26) + "f",
                                DetailCur.getDouble(19));
                        canvas.drawText(uomStr, ((dbUtils.isMrpInPrint() && MARGIN_MRP>0) ? MARGIN_MRP:((MARGIN_INCRATE>0)?MARGIN_INCRATE:MARGIN_RATE))-2, baseLine, paint); //BILLED
                    }else{
                        String uomStr = String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20)))+" "+DetailCur.getString(24);
                        canvas.drawText(uomStr , MARGIN_BILLQTY - 2, baseLine, paint); //SHIPPED
                        uomStr = String.format("%." + DetailCur.getInt(26) + "f",
                                DetailCur.getDouble(19))+" "+DetailCur.getString(24);
                        canvas.drawText(uomStr, ((dbUtils.isMrpInPrint() && MARGIN_MRP>0) ? MARGIN_MRP:((MARGIN_INCRATE>0)?MARGIN_INCRATE:MARGIN_RATE))-2, baseLine, paint); //BILLED
                        if(breaks <= 0)  breaks += 10;
                        if(DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")){
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",
                                    (DetailCur.getDouble(21) + DetailCur.getDouble(22)))+" "+DetailCur.getString(25)
                                    , MARGIN_BILLQTY - 2, baseLine+breaks, paint); //SHIPPED
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",
                                    DetailCur.getDouble(21))+" "+DetailCur.getString(25)
                                    , ((dbUtils.isMrpInPrint() && MARGIN_MRP>0) ? MARGIN_MRP:((MARGIN_INCRATE>0)?MARGIN_INCRATE:MARGIN_RATE))-2,
                                    baseLine+breaks, paint); //BILLED
                        }
                    }
                }
                else{
                    if(MARGIN_UNIT>0) {
                        String uomStr = String.format("%." + DetailCur.getInt(26) + "f",
                                DetailCur.getDouble(19));
                        canvas.drawText(uomStr, ((dbUtils.isMrpInPrint() && MARGIN_MRP>0) ? MARGIN_MRP:((MARGIN_INCRATE>0)?MARGIN_INCRATE:MARGIN_RATE))-2, baseLine, paint); //Qty
                    }
                    else{
                        String uomStr = String.format("%." + DetailCur.getInt(26) + "f",
                                DetailCur.getDouble(19))+" "+DetailCur.getString(24);
                        canvas.drawText(uomStr, ((dbUtils.isMrpInPrint() && MARGIN_MRP>0) ? MARGIN_MRP:((MARGIN_INCRATE>0)?MARGIN_INCRATE:MARGIN_RATE))-2, baseLine, paint); //Qty
                        if(breaks <= 0)  breaks += 10;
                        if(DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",
                                    DetailCur.getDouble(21))+" "+DetailCur.getString(25)
                                    , ((dbUtils.isMrpInPrint() && MARGIN_MRP>0) ? MARGIN_MRP:((MARGIN_INCRATE>0)?MARGIN_INCRATE:MARGIN_RATE))-2,
                                    baseLine+breaks, paint); //Qty in alternate unit
                        }
                    }
                }
                paint.setTextAlign(Paint.Align.RIGHT);

                if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                    s = (DetailCur.getDouble(18) <= 0) ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18));
                    canvas.drawText(s, ((MARGIN_INCRATE>0) ? MARGIN_INCRATE : MARGIN_RATE)-2, baseLine, paint); // MRP
                }

                if(MARGIN_INCRATE >0 ) {
                    double BasicRate = 0;
                    s = "";
                    BasicRate = DetailCur.getString(23).equals(DetailCur.getString(24))?DetailCur.getDouble(19):DetailCur.getDouble(21);
                    BasicRate = ((BasicRate > 0) ? dbUtils.roundValue((DetailCur.getDouble(31) / BasicRate), currencyNOD) : 0);
                    s = BasicRate <= 0 ? "" : String.format("%." + currencyNOD + "f", BasicRate);
                    canvas.drawText(s, (MARGIN_RATE-2), baseLine, paint); // INCRATE
                }

                if(MARGIN_UNIT>0) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint); //Rate
                    s = DetailCur.getString(5);
                    canvas.drawText(s, MARGIN_DESC - 2, baseLine, paint); //Unit
                }
                else{
                    canvas.drawText(String.format("%." + currencyNOD + "f",DetailCur.getDouble(6)), MARGIN_DESC-2, baseLine, paint); //Rate
                    if(breaks <= 0)  breaks += 10;
                    s = "Per " + DetailCur.getString(23);
                    canvas.drawText(s, MARGIN_DESC-2, baseLine+breaks, paint); //Per Unit
                }



                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint); //Disc
                s = String.format("%." + currencyNOD + "f", DetailCur.getDouble(17));
                canvas.drawText(s, MARGIN_INCAMT-2, baseLine, paint); //Amount
                s = String.format("%." + currencyNOD + "f", DetailCur.getDouble(31));
                canvas.drawText(s, MARGIN_RIGHT - 2, baseLine, paint); //IncAmount

                baseLine = baseLine + breaks + 15;
            }
            if(lastPrintItemPosition+1== DetailCur.getCount()){
                // Draw Footer Area
                int footerLimit = baseLine + (LedgerCur.getCount()*10)+20+HSNSUMMARYSIZE;

                if (footerLimit < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine += 10;
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN-2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_INCAMT-2, baseLine, paint);
                    baseLine = baseLine + 10;
                    for(int m =0; m < LedgerCur.getCount();m++){
                        LedgerCur.moveToPosition(m);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN-2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_INCAMT-2, baseLine, paint);
                        if(LedgerCur.getString(0).equals("Round Off") || LedgerCur.getString(0).equals("Discount") || LedgerCur.getString(0).equals("EXCISE") || LedgerCur.getString(0).equals("TCS")){
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT-2, baseLine, paint);
                        }
                        baseLine = baseLine + 10;
                    }

                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_INCAMT-2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT-2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);
                    paint.setFakeBoldText(false);

                    // Draw columns
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);
                    createHSNArea(HSNSummaryCur.getCount(),MARGIN_TOP_LAST_TOTAL_FIELD + 2,MasterCur.getDouble(2));
                    createpageFooter();
                }
                else{
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, baseLine);
                }
            }
        }else {
              // Every item was drawn on an earlier page, so this page has only the header, plus
              // the totals if they are still pending. Unlike the other two branches, no extra 10
              // points go before "Subtotal". The totalsPrinted check stops a repeat on any further
              // page.
              int footerLimit = baseLine + (LedgerCur.getCount()*10)+20+HSNSUMMARYSIZE;

                if (!totalsPrinted && footerLimit < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN-2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_INCAMT-2, baseLine, paint);
                    baseLine = baseLine + 10;
                    for(int m =0; m < LedgerCur.getCount();m++){
                        LedgerCur.moveToPosition(m);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN-2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_INCAMT-2, baseLine, paint);
                        if(LedgerCur.getString(0).equals("Round Off") || LedgerCur.getString(0).equals("Discount") || LedgerCur.getString(0).equals("EXCISE") || LedgerCur.getString(0).equals("TCS")){
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT-2, baseLine, paint);
                        }
                        baseLine = baseLine + 10;
                    }

                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_INCAMT-2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT-2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);
                    paint.setFakeBoldText(false);
                    // Draw columns
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);
                    createHSNArea(HSNSummaryCur.getCount(),MARGIN_TOP_LAST_TOTAL_FIELD + 2,MasterCur.getDouble(2));
                    createpageFooter();
                }
        }

       if((pageNumber + 1) % 2 ==0){
            paint.setColor(Color.BLACK);
        }
        else{
            paint.setColor(Color.BLACK);
        }
        page.getInfo();
    }

    /**
     * Builds the same UPI payment text as the footer, but with the bill total from MasterCur
     * column 2 filled in, and encodes it as a 98 by 98 QR bitmap. Any encoding exception is
     * swallowed and null is returned.
     */
    private Bitmap getQrCode(){
        Bitmap bitmap = null;
        String qrTxt = context.getString(R.string.upi_payment_string,dbUtils.getCompanyPaymentInfo(),dbUtils.getCompanyPhone(),"",String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)),dbUtils.getCompanyCurrencyCode().toUpperCase());
        try {
            bitmap = new BarcodeEncoder().encodeBitmap(qrTxt, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Draws the IRN block under the company and buyer header: a separator line, the QR at x 450,
     * and the acknowledgement and IRN text to its left. It moves baseLine down by exactly 122, the
     * amount the constructor reserved.
     */
    private void setIndianEInvoiceDetails(){


        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        Bitmap qrBit = Utils.getQrCodePaymentPDF(INDEIQREncryptedData);
        if(qrBit!= null)
            canvas.drawBitmap(qrBit, MARGIN_INDIA_EINVOICE_QR, baseLine+5, paint);

        baseLine = baseLine+122;

        // 112 below the top of the e-invoice block
        int TP = baseLine - 10;

        // bounds now holds the IRN's width at the current paint size, which decides whether the
        // IRN must be split.
        paint.getTextBounds(INDEIIRNNumber,0,INDEIIRNNumber.length(),bounds);

        // The text area runs from just inside the serial column to the QR. With the defaults it is
        // 450 - 34 = 416 points wide.
        int MARGIN_INDIA_EINVOICE_AREA = MARGIN_INDIA_EINVOICE_QR-(MARGIN_SL+4);
        int lineBofo = 0;
        if(bounds.width() > MARGIN_INDIA_EINVOICE_AREA){
          if(bounds.width() > MARGIN_INDIA_EINVOICE_AREA){
              // A long IRN is cut into 90-character pieces, drawn 10 points apart downward from
              // TP. lineBofo ends at 10 times the index of the last non-empty piece, and the
              // labels and values above shift up by the same amount.
              List<String> myList = Utils.splitEqually(INDEIIRNNumber,90);
              int k = 0;
              while (k < myList.size()) {
                  if(!myList.get(k).trim().isEmpty()){
                      lineBofo = 10 * k;
                      canvas.drawText(myList.get(k), MARGIN_SL+4, TP + lineBofo, paint);
                  }
                  k = k + 1;
              }
          }else{
              canvas.drawText(INDEIIRNNumber, MARGIN_SL+4, TP, paint);
          }
        }else {
            canvas.drawText(INDEIIRNNumber, MARGIN_SL+4, TP, paint);
        }
        paint.setFakeBoldText(true);
        // The labels and values stack upward from TP. With a single-line IRN they sit 10, 30, 40,
        // 50 and 60 points above it.
        canvas.drawText("IRN NUMBER", MARGIN_SL+4, TP-(10+lineBofo), paint); //IRN NUMBER
        canvas.drawText("ACK DATE", MARGIN_SL+4, TP-(40+lineBofo), paint); //ACK DATE
        canvas.drawText("ACK NO", MARGIN_SL+4, TP-(60+lineBofo), paint); //ACK NO
        paint.setFakeBoldText(false);
        canvas.drawText(INDEIACKDate, MARGIN_SL+4, TP-(30+lineBofo), paint); //ACK DATE
        canvas.drawText(INDEIACKNumber, MARGIN_SL+4, TP-(50+lineBofo), paint); //ACK NO

    }

    /**
     * Reads the active format row whose ServerId equals dbUtils.getA4Format(), and takes the page
     * size, every column x position and MARGIN_TOP_ITEM_START from its first row. ShippedQty maps
     * to MARGIN_QTY and BilledQty to MARGIN_BILLQTY. If no row matches, the field defaults stay.
     * The constructor's later shifts and additions assume these values are already in place.
     */
    private void updateColumnFieldsAlignment() {
        int keyVoucher = dbUtils.getA4Format();
        Cursor c = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'",new String[] {String.valueOf(keyVoucher)});
        if(c != null){
            if(c.getCount() >0){
                c.moveToPosition(0);
                pageHeight = c.getInt(c.getColumnIndexOrThrow("PaperHeight"));
                pageWidth =c.getInt(c.getColumnIndexOrThrow("PaperWidth"));
                MARGIN_LEFT = c.getInt(c.getColumnIndexOrThrow("LeftMargin"));
                MARGIN_SL =   c.getInt(c.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME =   c.getInt(c.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN =  c.getInt(c.getColumnIndexOrThrow("HSN"));
                MARGIN_TAX=  c.getInt(c.getColumnIndexOrThrow("Tax"));
                MARGIN_QTY =  c.getInt(c.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY =  c.getInt(c.getColumnIndexOrThrow("BilledQty"));
                MARGIN_MRP =  c.getInt(c.getColumnIndexOrThrow("MRP"));
                MARGIN_RATE=  c.getInt(c.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT = c.getInt(c.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC= c.getInt(c.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT=  c.getInt(c.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT=  c.getInt(c.getColumnIndexOrThrow("RightMargin"));
                MARGIN_TOP_ITEM_START =  c.getInt(c.getColumnIndexOrThrow("ItemTopStarting"));
                MARGIN_INCRATE = c.getInt(c.getColumnIndexOrThrow("IncRate"));
                MARGIN_INCAMT  = c.getInt(c.getColumnIndexOrThrow("IncAmt"));
            }
            c.close();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf() {
        myPdfDocument = new PdfDocument();
        try {
            File folder;
            if (Build.VERSION.SDK_INT >= 30) {
                folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            } else {
                folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            }
            if (!folder.exists()) {
                folder.mkdirs();
            }
            Utils.deleteFiles(folder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File myFile = new File(folder, fileName);
            try (FileOutputStream fos = new FileOutputStream(myFile)) {
            for (int pageNumber = 0; pageNumber < totalpages; pageNumber++) {
                // Every page uses the same size, from the format row or the A4 defaults.
                // pageNumber is passed on so drawPage can work out PageNo.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create();
                // start a page
                PdfDocument.Page page = myPdfDocument.startPage(pageInfo);
                // draw the page contents
                drawPage(page, pageNumber);
                // finish the page
                myPdfDocument.finishPage(page);
            }
            // All pages are finished before writeTo, since PdfDocument writes only finished pages.
            // Closing the stream here is followed by the try-with-resources close.
            myPdfDocument.writeTo(fos);
            fos.close();
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                myFile.delete();
                throw e;
            }
        } catch (Exception e) {
            // The inner block has already deleted the file, so a failure ends with a log entry and
            // no output file.
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            // close the document
            myPdfDocument.close();
            if (ConsigneeCur != null) {
                ConsigneeCur.close();
            }
        }
    }
}
