/*
 * Draws a sales return as an Android PdfDocument and writes it to a file in a Share folder under
 * the device's Documents directory. The constructor takes several cursors (company row, voucher
 * master row, item rows, ledger rows, HSN tax summary rows and a subtotal row), loads column
 * x-positions from the active print-format row, estimates the page count and then immediately
 * calls createPdf. createPdf starts totalpages pages and hands each to drawPage, which draws the
 * header through createPageHeaders and then item rows until the next row would pass y 715,
 * recording where it stopped in lastPrintItemPosition. Once every item is out and room remains,
 * the same page gets the subtotal, ledger lines, grand total, the tax block from createHSNArea and
 * the footer. Otherwise a later page prints them, and totalsPrinted keeps them to one page.
 */
package com.velletec.pos.sale.sharepdf.serverformat;

import app.data.AppDataStore;

import android.annotation.TargetApi;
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
import android.os.Build;
import android.os.Environment;
import android.util.Log;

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

import com.google.zxing.BarcodeFormat;

/**
 * Every method draws with the same paint, canvas, baseLine and leftMargin fields, so a change to
 * alignment, text size, style or flags stays in force for later draw calls until some method sets
 * it again.
 */
public class CreateSalesReturnFormat1PDF {
    /**
     * Text sizes in PDF points. NORMAL_SIZE is the size most rows use, and drawPage measures item
     * names while it is set.
     */
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    /**
     * Shared helper from MRApplication that supplies settings, currency details, state names and
     * codes, and the declaration text.
     */
    private final AppDataStore dbUtils;
    /**
     * Page count estimated in the constructor. createPdf starts exactly this many pages, and each
     * header prints it as the "of" figure.
     */
    public int totalpages = 0;
    /**
     * Scratch rectangle for getTextBounds. It is overwritten by every measurement, including each
     * word of a wrapped item name.
     */
    private final Rect bounds;
    private final Typeface typeface;
    private final Paint paint;
    private String fileName;
    private int pageWidth, pageHeight;
    /**
     * Left x-edges of the table columns in PDF points. Cells are right-aligned 2 points left of
     * the next edge, so each edge must lie right of the one before it. A zero TAX, UNIT or MRP
     * edge means that column is left out. updateColumnFieldsAlignment may replace all of these
     * values.
     */
    private int MARGIN_LEFT = 30, MARGIN_SL = 30, MARGIN_ITEM_NAME = 50, MARGIN_HSN = 260, MARGIN_QTY = 300,MARGIN_BILLQTY = 342, MARGIN_MRP = 384, MARGIN_INCRATE = 0,MARGIN_RATE = 429, MARGIN_UNIT = 474,  MARGIN_DESC = 500, MARGIN_AMOUNT = 522, MARGIN_RIGHT = 565, MARGIN_TAX = 0, MARGIN_INCAMT = 0;
    /**
     * Baseline of the "SALES RETURN" title. The outer frame starts 12 points below it.
     */
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800;
    /**
     * x position of the e-invoice QR bitmap. The IRN text must wrap before reaching it.
     */
    private int MARGIN_INDIA_EINVOICE_QR = 450;
    /**
     * Used only by the page-count estimate. drawPage starts items wherever the header ends, not at
     * this value.
     */
    private int MARGIN_TOP_ITEM_START = 178; //item start
    /**
     * Bottom limit for item rows. drawPage's fit checks use the same figure, 715, written
     * literally.
     */
    private final int MARGIN_TOP_FOOTER_START = 715;
    /**
     * y of the rule drawn above the grand total. The constructor raises it by HSNSUMMARYSIZE so
     * the tax block fits below.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683;
    /**
     * Baseline of the grand total, kept 10 points under MARGIN_TOP_LAST_ITEMFIELD and raised by
     * the same amount.
     */
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;
    /**
     * Narration slot passed into the payment QR text by getQrCode.
     */
    private final String qrNarration = "";
    private final ApplicationPermissions permissions;
    private final Context context;
    private final Cursor CompanyCur;
    private final Cursor MasterCur;
    private final Cursor DetailCur;
    private final Cursor LedgerCur;
    private final Cursor FootCur;
    private final Cursor HSNSummaryCur;
    private final Cursor DataSubTotalCur;
    /**
     * Height reserved for createHSNArea: 74 points, plus 12 per HSN row when tax rows are printed.
     */
    private int HSNSUMMARYSIZE = 0;
    /**
     * y of the column-heading rule. drawDataColumn starts its vertical lines here, so
     * createPageHeaders must set it on each page before any item is drawn.
     */
    private int HEADING_TOP = 0;
    private Canvas canvas;
    /**
     * Drawing cursor shared by all methods. baseLine is the current text baseline, and rectfr and
     * rectto are the top and bottom of the outer frame, which createpageFooter reuses.
     */
    int leftMargin,baseLine, rectfr, rectto;
    /**
     * Index of the last item drawn on any page. The next page resumes at this index plus one, so
     * the value must carry over from page to page.
     */
    int lastPrintItemPosition =0;
    /**
     * Set by createpageFooter. It stops the totals-only branch from printing the totals a second
     * time.
     */
    private boolean totalsPrinted = false;
    private final SQLiteDatabase db;
    /**
     * Decimal places for money values. Each %.Nf pattern below is built from it, for example 2
     * gives "%.2f".
     */
    private int currencyNOD = 2;

    /**
     * E-invoice values read from the master row. createPageHeaders re-reads them on every page.
     * The constructor's copy only decides the page-count shift.
     */
    private String INDEIDetails = "No",INDEIQREncryptedData="",INDEIIRNNumber="",INDEIACKNumber="",INDEIACKDate="";
    /**
     * One-based number of the page being drawn. drawPage sets it before createPageHeaders prints
     * it.
     */
    int PageNo;

    /**
     * The document being built. createPdf's finally block closes it, so it holds no usable pages
     * once the constructor returns.
     */
    public PdfDocument myPdfDocument;

    /**
     * Every cursor must already be queried and positioned on valid data, because the constructor
     * itself reads MasterCur, DetailCur, LedgerCur and HSNCursor. The PDF is written before the
     * constructor returns.
     */
    public CreateSalesReturnFormat1PDF(Context context, Cursor CompanyCur, Cursor MasterCur, Cursor DetailCur,Cursor LedgerCur,Cursor FootCur, Cursor HSNCursor, Cursor SubTotalCursor, String fileName) {
        totalpages = 0;
        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailCur = DetailCur;
        this.LedgerCur = LedgerCur;
        this.FootCur = FootCur;
        this.HSNSummaryCur = HSNCursor;
        this.DataSubTotalCur = SubTotalCursor;
        this.fileName = fileName;
        this.permissions = Utils.getApplicationFeatures();
        PageNo = 0;
        this.db = MRApplication.db;
        this.dbUtils = MRApplication.dbUtils;
        // Read before any amount is formatted, since every money pattern uses it.
        currencyNOD = dbUtils.getCurrencyDecimals();
        // Default A4 size in points (595 x 842). A matching print-format row overrides it.
        pageHeight = 842;
        pageWidth = 595;
        // Must run after db and dbUtils are assigned, which it uses, and before the margin
        // adjustments below, which shift the values it loads.
        updateColumnFieldsAlignment();

        // Loads a font shipped in the app assets. getTextBounds measures with this typeface, so
        // the wrap and fit checks depend on it.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // A thin stroke for table rules. Text calls switch the style to FILL where they need it.
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface );
        bounds = new Rect();
        /***
         * E Invoice
         */
        if(permissions.IEI==1) {
            // Reads the e-invoice columns from the first master row. getColumnIndexOrThrow throws
            // if any of these columns is missing from the cursor.
            MasterCur.moveToPosition(0);
            INDEIDetails = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
            INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
            INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
            INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
            INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();
            // An e-invoice block is drawn only when the flag is "Yes" and an IRN exists. The 122
            // points matches the height setIndianEInvoiceDetails adds to the header.
            if(INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()){
                MARGIN_TOP_ITEM_START = MARGIN_TOP_ITEM_START+122;
            }
        }

        /***
         * Rate
         */
        if(!dbUtils.isRpQty()){
            // Without the replace-quantity column, the quantity column takes over the
            // billed-quantity space. With the default edges, margl = 384 - 342 = 42, so HSN moves
            // from 260 to 302 and QTY from 300 to 342, which also widens the item-name column by
            // 42 points.
            int margl = (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - MARGIN_BILLQTY;
            MARGIN_HSN = MARGIN_HSN + margl;
            MARGIN_QTY = MARGIN_QTY + margl;
            // A zero TAX edge means there is no tax column, so it is left at zero and stays
            // hidden.
            if(MARGIN_TAX!=0){
                MARGIN_TAX = MARGIN_TAX + margl;
            }
        }else{
            // margl is 0 with or without an MRP column, so no column moves.
            int  margl = (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE);
            MARGIN_HSN = MARGIN_HSN + margl;
            MARGIN_QTY = MARGIN_QTY + margl;
            MARGIN_BILLQTY = MARGIN_BILLQTY + margl;
            if(MARGIN_TAX!=0){
                MARGIN_TAX = MARGIN_TAX + margl;
            }
        }

        // Counts item names wider than the item-name column (with 20 points of padding) separately
        // from those that fit. Both counts are weighted 10 below, so each item adds 25 points to
        // the estimate whatever its length.
        int countDispalyLines =0,countDispalyLinesShort=0;
        if(DetailCur.getCount()>0){
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String siName =  DetailCur.getString(1);
                // Measures at size 8, the same as NORMAL_SIZE, which drawPage uses when it decides
                // to wrap.
                paint.setTextSize(8);
                paint.getTextBounds(siName, 0, siName.length(), bounds);
                if((20+bounds.width())>(MARGIN_HSN-MARGIN_ITEM_NAME)){
                    countDispalyLines = countDispalyLines+1;
                }else{
                    countDispalyLinesShort = countDispalyLinesShort+1;
                }
            }
        }
        // Rough height of the content. For example, 4 items and 1 ledger give 20 + 60 + 40 + 10 +
        // 87 = 217 points before the tax block is added.
        int lineHeight = (20 + (DetailCur.getCount() * 15))
                + (countDispalyLines * 10) + (countDispalyLinesShort * 10)
                + (LedgerCur.getCount() * 10) + 87;

        // With no tax table (a gstTax value of 1000 or an unregistered company), only the fixed 74
        // points is reserved. For example, the total field moves from 693 to 619 and the total
        // rule from 683 to 609.
        if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()){
            HSNSUMMARYSIZE = 74;
            lineHeight = lineHeight + HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74;
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74;
        }else{
            // With tax rows, each HSN row adds 12 points. Three rows give 74 + 36 = 110, which
            // puts the total baseline at 583 and its rule at 573.
            HSNSUMMARYSIZE = 74+(HSNSummaryCur.getCount()*12);
            lineHeight = lineHeight + HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD -74 - (HSNSummaryCur.getCount()*12);
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD -74 - (HSNSummaryCur.getCount()*12);
        }
        // Page count comes from the estimate divided by the usable height. Example: 377 + 110 =
        // 487 over 715 - 178 = 537 gives ceil(0.91) = 1 page; with the e-invoice block the usable
        // height is 415. It must be set before createPdf, which loops over it and prints "Page n
        // of totalpages". It is only an estimate; drawPage's fit checks are what actually split
        // the items.
        totalpages = (int) Math.ceil((double) lineHeight / (MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START));
        createPdf();
    }


    /**
     * Draws the amount in words and, for registered GST, the HSN tax table. Its height is 10 + 10
     * + 10 for the words lines, 22 for the header, 12 per row, 12 for the total row and 10 for the
     * tax-in-words line, which is 74 + 12 per row and equals HSNSUMMARYSIZE. Called with FooterY =
     * MARGIN_TOP_LAST_TOTAL_FIELD + 2, the block's last line therefore lands at y 695 whatever the
     * row count.
     */
    private void createHSNArea(int count, int FooterY, double gstamount) {
        baseLine = FooterY+10;
        leftMargin = MARGIN_LEFT;
        System.out.println("#### : HSN : STRAT :"+baseLine);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)",leftMargin+10, baseLine,paint);
        baseLine = baseLine + 10;
        paint.setFakeBoldText(true);
        // The words are built from gstamount, which every caller passes as the voucher grand total
        // (MasterCur column 2), and are prefixed with the main currency name.
        canvas.drawText(dbUtils.getMainCurrency()+" "+EnglishNumberToWords.convert(gstamount), leftMargin + 10, baseLine, paint);

        baseLine = baseLine + 10;
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        // The table, its totals and the tax-in-words line appear only for registered GST.
        // Otherwise only the amount in words is drawn.
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && !dbUtils.isUnregisteredCompany()) {
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            canvas.drawText("HSN/SAC", leftMargin+30,baseLine + 10, paint);

            canvas.drawText("Taxable", leftMargin + 120,  baseLine + 10, paint);
            canvas.drawText("Value", leftMargin + 125,baseLine + 20, paint);

            // Moves the master cursor to its first row, since the state comparisons below read
            // column 11 from it.
            MasterCur.moveToFirst();
            // Under gstTax 1, when the party state (MasterCur column 11) equals the company state,
            // the Central + State Tax split is used; any other case gives the Integrated Tax layout.
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawText("Central Tax", leftMargin + 205, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 180, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 230, baseLine + 20, paint);
                canvas.drawText("State Tax", leftMargin + 310,baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 295, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
            } else {
                // The Integrated Tax heading is centred on x 320, the boundary drawn between the
                // two tax groups.
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("Integrated Tax", 320, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 230, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }
            canvas.drawText("Total", leftMargin + 450, baseLine + 10, paint);

            canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 20, paint);

            // Short rules under the tax group headings, spanning 205 to 320 and 320 to 435.
            // Positions in this table are absolute points, not print-format edges, so they stay
            // put when the item columns move.
            canvas.drawLine(205, baseLine + 12, 320, baseLine + 12, paint);
            canvas.drawLine(320, baseLine + 12, 435, baseLine + 12, paint);
            paint.setFakeBoldText(false);
            // top of the summary header; the column separators start here
            int startFooterLine = baseLine;
            // The header takes two text lines (baseLine + 10 and + 20), so the first data row
            // starts 22 points lower.
            baseLine = baseLine + 22;
            System.out.println("#### : HSN : HEAD END :"+baseLine);
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            // Running totals: the taxable value, the central and state amounts, and IGSTVal, which
            // holds the total tax in both layouts.
            double toltabAMt = 0.0, IGSTVal = 0.0, CGSTVal = 0.0, SGSTVal = 0.0;
            for (int g = 0; g < count; g++) {
                HSNSummaryCur.moveToPosition(g);
                paint.setTextAlign(Paint.Align.LEFT);
                // HSN summary columns: 0 is the code, 1 the taxable value, 2 and 3 the split
                // rates, 4 and 5 the split amounts, 6 the integrated amount and 7 the integrated
                // rate.
                toltabAMt = toltabAMt + HSNSummaryCur.getDouble(1);
                // Each row is rounded to currencyNOD before it is added, so the printed totals
                // equal the sum of the printed row figures.
                CGSTVal = CGSTVal + dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                SGSTVal = SGSTVal + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);

                canvas.drawText(HSNSummaryCur.getString(0),30 + 12, baseLine + 10, paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                // Right-aligned at 203, just left of the separator drawn at x 205.
                canvas.drawText(String.format("%." +currencyNOD+ "f",dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), 195+8, baseLine+10, paint);
                if (permissions.gstTax == 1) {
                    if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                        canvas.drawText(HSNSummaryCur.getString(2) + "%", 240+8, baseLine+10, paint);
                        canvas.drawText(String.format("%." +currencyNOD+ "f",  dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)), 310+8, baseLine+10, paint);
                        canvas.drawText(HSNSummaryCur.getString(3) + "%", 355+8, baseLine+10, paint);
                        canvas.drawText(String.format("%." +currencyNOD+ "f",  dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), 425+8, baseLine+10, paint);
                        // In the split layout the total tax column shows central plus state. For
                        // example, 9.00 and 9.00 add 18.00 to IGSTVal.
                        IGSTVal = IGSTVal + dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                        canvas.drawText(String.format("%." +currencyNOD+ "f",dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), MARGIN_RIGHT-2, baseLine+10, paint);
                    } else {
                        // The inter-state layout shows the integrated amount in both the tax
                        // column and the total column.
                        IGSTVal = IGSTVal + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                        canvas.drawText((HSNSummaryCur.getDouble(7))+"%", 310+8, baseLine+10, paint);
                        canvas.drawText( String.format("%." +currencyNOD+ "f",dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 425+8, baseLine+12, paint);
                        canvas.drawText(String.format("%." +currencyNOD+ "f",dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT-2, baseLine+12, paint);
                    }
                } else {
                    IGSTVal = IGSTVal + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                    canvas.drawText((HSNSummaryCur.getDouble(7))+"%", 310+8, baseLine+12, paint);
                    canvas.drawText(String.format("%." +currencyNOD+ "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 425+8, baseLine+12, paint);
                    canvas.drawText(String.format("%." +currencyNOD+ "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT-2, baseLine+12, paint);
                }
                // Each row is 12 points high and gets its own underline.
                baseLine = baseLine + 12;
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            }
            // Leaves one blank 12-point row for the totals, whose text sits 3 points above the
            // closing rule.
            baseLine = baseLine + 12;
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(8);
            canvas.drawText("Total", 30 + 12, baseLine - 3, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." +currencyNOD+ "f", toltabAMt), 195+8, baseLine - 3, paint);
            // IGSTVal is the total tax in both layouts, so it fills the rightmost column of the
            // total row.
            canvas.drawText(String.format("%." +currencyNOD+ "f", IGSTVal), MARGIN_RIGHT-2, baseLine - 3, paint);
            if (permissions.gstTax == 1) {
                if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    canvas.drawText(String.format("%." +currencyNOD+ "f", dbUtils.roundValue(CGSTVal, currencyNOD)), 310+8, baseLine - 3, paint);
                    canvas.drawText(String.format("%." +currencyNOD+ "f", dbUtils.roundValue(SGSTVal, currencyNOD)), 425+8, baseLine - 3, paint);
                } else {
                    canvas.drawText(String.format("%." +currencyNOD+ "f", dbUtils.roundValue(IGSTVal, currencyNOD)), 425+8, baseLine - 3, paint);
                }
            } else {
                canvas.drawText(String.format("%." +currencyNOD+ "f", dbUtils.roundValue(IGSTVal, currencyNOD)), 425+8, baseLine - 3, paint);
            }
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // Vertical separators are drawn only now, because their bottom end depends on how many
            // rows were printed.
            canvas.drawLine(150, baseLine, 150, startFooterLine, paint);
            canvas.drawLine(205, baseLine, 205, startFooterLine, paint);
            canvas.drawLine(435, baseLine, 435, startFooterLine, paint);
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                // The rate/amount dividers inside the tax groups start 15 points down, so they do
                // not cut through the group headings above them.
                canvas.drawLine(250, baseLine, 250, startFooterLine+15, paint);
                canvas.drawLine(365, baseLine, 365, startFooterLine+15, paint);
                canvas.drawLine(320, baseLine, 320, startFooterLine, paint);
            } else {
                canvas.drawLine(320, baseLine, 320, startFooterLine+15, paint);
            }

            paint.setTextAlign(Paint.Align.LEFT);
            // The tax total in words repeats IGSTVal on the line below the table.
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            canvas.drawText(dbUtils.getMainCurrency()+" " + EnglishNumberToWords.convert(IGSTVal), leftMargin + 115, baseLine + 10, paint);
            baseLine = baseLine + 10;
        }
        // Clears every paint flag, including fake bold, so bold text does not carry into later
        // drawing.
        paint.setFlags(0);
    }


    /**
     * Draws the frame, title, page number, invoice number and date, company block, party block,
     * the optional e-invoice block and the column headings. It leaves baseLine on the first item
     * row and sets HEADING_TOP. With the default margins and a registered company, the heading
     * rule lands at y 154 and the first item baseline at 186.
     */
    private void createPageHeaders() {

        baseLine = MARGIN_TOP_START;
        // x 296 is close to the middle of the default 595-point width. The centred title uses it.
        leftMargin = 296;

        // Every read below assumes these cursors have a first row. Company details come from fixed
        // columns 3 to 12 and 35.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        // Refreshed on every page without checking IEI, so these values always match the master
        // row when the e-invoice check runs further down.
        INDEIDetails = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
        INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
        INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
        INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
        INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("SALES RETURN", leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        /**
         * Page No
         */
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned against the frame's right edge, one line below the title.
        canvas.drawText("Page "+PageNo+" of "+totalpages, MARGIN_RIGHT-2, baseLine + 10, paint);


        baseLine = baseLine + 12;
        rectfr = baseLine;
        // The frame runs from 44 to 800 with the default top. createpageFooter draws its signature
        // box down to rectto and prints a line just under it.
        rectto = MARGIN_TOP_START + 768;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.LEFT);
        // A small boxed cell at the top right holds the invoice number and the date. x 430 divides
        // the two.
        canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);
        canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", 304, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 440, baseLine + 10, paint);
        // The master date column is expected in yyyy-MM-dd form and is redrawn in dd/MM/yyyy
        // order.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = formatter.parse(MasterCur.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String output = new SimpleDateFormat("dd/MM/yyyy").format(date);
        // Size 9 (LARGE_SIZE - 5) for the date.
        paint.setTextSize(LARGE_SIZE - 5);
        canvas.drawText(output, 470, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        // Captured before baseLine advances, so the party block on the right starts at y 74 (44 +
        // 30), level with the third company line.
        int CMPNAME_BASE_LINE = baseLine + 30;
        baseLine = baseLine + 12;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT+2;
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(4), leftMargin,  baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(5), leftMargin,  baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(6), leftMargin,  baseLine, paint);
        baseLine = baseLine + 10;
        // An empty pin still uses a line, so the company block keeps the same height.
        canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Phone :" +CompanyCur.getString(8), leftMargin,baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin,baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin,baseLine, paint);
        baseLine = baseLine + 10;

        // The tax id line is added only for registered companies. gstTax 1 labels it GSTIN, and
        // any other value except 1000 labels it TRN.
        if (permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany() ) {
            if(permissions.gstTax==1 && (!dbUtils.isUnregisteredCompany() && !dbUtils.isUnregisteredCompany() )) {
                canvas.drawText("GSTIN :"  +CompanyCur.getString(12), leftMargin,baseLine, paint);
                baseLine = baseLine + 10;
            }else {
                canvas.drawText("TRN :" +CompanyCur.getString(12), leftMargin,baseLine, paint);
                baseLine = baseLine + 10;
            }
        }

        // The FSSAI number is drawn on the current slot, but baseLine is not advanced for it, so
        // the block height does not depend on it.
        if(CompanyCur.getString(35).trim().length()>0){
            canvas.drawText( "FSSAI No :"+CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
        }

        // Ends the left block. With the tax id line this puts the next rule at 154 (136 + 10 + 8).
        baseLine = baseLine + 8;

        /***
         * Right side: party details
         */
        paint.setFakeBoldText(true);
        // The party name is drawn in size 10 bold, starting at x 310 in the right half of the
        // header.
        paint.setTextSize(LARGE_SIZE - 4);
        canvas.drawText(MasterCur.getString(4), 310, CMPNAME_BASE_LINE, paint);

        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        int linbase = 10;
        // Addresses longer than 48 characters are broken with Utils.getsplitByNumber at 45, and
        // each piece is drawn 10 points lower. The right-side block never moves baseLine.
        if ((MasterCur.getString(5)).length() > 48) {
            String splitAddrs[] = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (int i = 0; i < splitAddrs.length; i++) {
                canvas.drawText(splitAddrs[i], 310, CMPNAME_BASE_LINE + linbase, paint);
                linbase = linbase + 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), 310, CMPNAME_BASE_LINE + linbase, paint);
            linbase = linbase + 10;
        }
        // The party tax id and the state line are drawn only when present. The state line adds the
        // code dbUtils gives for the trimmed state name.
        if (MasterCur.getString(10).trim().length() > 0) {
            canvas.drawText((Utils.getApplicationFeatures().gstTax==1?"GSTIN :":"TRN :") + MasterCur.getString(10), 310, CMPNAME_BASE_LINE + linbase, paint);
            linbase = linbase + 10;
        }
        if (MasterCur.getString(11).trim().length() > 0) {
            canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode( MasterCur.getString(11).trim()), 310, CMPNAME_BASE_LINE + linbase, paint);
        }

        // Divider between the company and party halves, from the frame top at 44 down to the end
        // of the company block.
        canvas.drawLine(300, 44, 300, baseLine, paint);
        // Adds the IRN, acknowledgement and QR block, which pushes baseLine down by 122 before the
        // column headings.
        if(permissions.IEI ==1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()){
            setIndianEInvoiceDetails();
        }
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        // Headings sit 10 points below the rule. Most are centred in their column by taking the
        // midpoint of the two edges.
        canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, paint);

        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.CENTER);

        // HSN and TAX% headings appear under the same GST condition that drawDataColumn and
        // drawPage use for those columns.
        if (permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()) {
            if (MARGIN_TAX>0){
                canvas.drawText( " HSN",MARGIN_HSN + ((MARGIN_TAX - MARGIN_HSN) / 2), baseLine + 10, paint);
                canvas.drawText("TAX%",MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2), baseLine + 10, paint);
            }else{
                canvas.drawText( " HSN", MARGIN_HSN + ((MARGIN_QTY - MARGIN_HSN) / 2), baseLine + 10, paint);
            }
        }

        // In replace-quantity mode, QUANTITY spans both quantity columns on the first heading
        // line. RETURN and REPLACE are centred under it on a second line, 20 points down, split at
        // MARGIN_BILLQTY.
        if (dbUtils.isRpQty()) {
            canvas.drawText("QUANTITY", MARGIN_QTY + ((MARGIN_MRP > 0 ? MARGIN_MRP - MARGIN_QTY : MARGIN_RATE - MARGIN_QTY) / 2), baseLine + 10, paint);
            canvas.drawText("RETURN", MARGIN_QTY+((MARGIN_BILLQTY-MARGIN_QTY)/2), baseLine + 20, paint);
            canvas.drawText("REPLACE", MARGIN_BILLQTY+((MARGIN_MRP>0?MARGIN_MRP-MARGIN_BILLQTY:MARGIN_RATE-MARGIN_BILLQTY)/2), baseLine + 20, paint);
        }else{
            canvas.drawText("QUANTITY", MARGIN_QTY + ((MARGIN_MRP > 0 ? MARGIN_MRP - MARGIN_QTY : MARGIN_RATE - MARGIN_QTY) / 2), baseLine + 10, paint);
        }
        // A positive MRP edge means either a real MRP column or the IncRate position used in its
        // place.
        if(MARGIN_MRP>0)
            canvas.drawText("MRP", MARGIN_MRP+((MARGIN_RATE-MARGIN_MRP)/2), baseLine + 10, paint);
        // With a UNIT column the rate ends at MARGIN_UNIT. Without one, RATE is centred across the
        // space up to the discount column.
        if (MARGIN_UNIT>0){
            canvas.drawText( "RATE",MARGIN_RATE + ((MARGIN_UNIT-MARGIN_RATE) / 2), baseLine + 10, paint);
            canvas.drawText("UNIT", MARGIN_UNIT + ((MARGIN_DESC - MARGIN_UNIT) / 2), baseLine + 10, paint);
        }else{
            canvas.drawText( "RATE",MARGIN_RATE + ((MARGIN_DESC-MARGIN_RATE) / 2), baseLine + 10, paint);
        }

        canvas.drawText("DISC",  MARGIN_DESC+((MARGIN_AMOUNT-MARGIN_DESC)/2), baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText( "AMOUNT", MARGIN_RIGHT - 2,baseLine + 10, paint);

        {
            // Recorded here so drawDataColumn's vertical lines start at the heading rule, not at
            // the item rows.
            HEADING_TOP = baseLine;
        }

        // The headings take 22 points, and the first item baseline is 10 below the closing rule.
        // For example, 154 + 22 + 10 = 186.
        baseLine = baseLine + 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine + 10;
    }

    /**
     * Draws the declaration, the signature box, the "computer generated" line and a final pass
     * over the outer frame. All positions are fixed near the page bottom, so it must follow the
     * tax block, which ends at 695.
     */
    private void createpageFooter() {
        // Set first, so a later page cannot print the totals again even if the rest of this method
        // fails.
        totalsPrinted = true;
        int signline = 20;
        paint.setTextAlign(Paint.Align.LEFT);

        leftMargin = MARGIN_LEFT;
        // The declaration baseline is fixed at 765.
        baseLine = 705 + 60;
        String NARRATION = dbUtils.getVoucherDeclaration("SALESRETURN","");

        // The declaration text for "SALESRETURN" is split with Utils.getsplitByNumber at 53. Only
        // the first three pieces are drawn, at 775, 785 and 795. Longer text is cut off.
        if (NARRATION.length()>0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine = baseLine + 10;

            paint.setFlags(0);
            paint.setTextSize(8);
            paint.setTextAlign(Paint.Align.LEFT);
            String splitAddrs[] = Utils.getsplitByNumber(NARRATION.trim(), 53);
            for (int i = 0; i < splitAddrs.length; i++) {
                if (i < 3) {
                    canvas.drawText(splitAddrs[i], leftMargin + 10, baseLine + (i * 10), paint);
                }
            }
        } else {
            // Without a declaration, baseLine still ends at 775, so the signature box sits in the
            // same place either way.
            baseLine = baseLine + 10;
        }

        paint.setStyle(Paint.Style.STROKE);
        // The signature box spans from y 755 (775 - 20) down to the frame bottom. Its left edge is
        // at 350 when both UPI settings hold, and at 290 otherwise.
        if (dbUtils.isUpiQrInPrint()) {
            if(dbUtils.isUpidCompany()) {
                canvas.drawRect(350, baseLine - signline, MARGIN_RIGHT, rectto, paint);
            }else{
                canvas.drawRect(290, baseLine - signline, MARGIN_RIGHT, rectto, paint);
            }
        } else {
            canvas.drawRect(290, baseLine - signline, MARGIN_RIGHT, rectto, paint);
        }

        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // Right-aligned at 550, 10 points above the declaration's first line.
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine-10, paint);
        paint.setFlags(0);
        // 3 points above the frame bottom, inside the signature box.
        canvas.drawText("Authorised Signatory", 550, rectto-3, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // Drawn at 810, below the frame, centred on x 296.
        canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine + 20;
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // Redraws the whole outer frame in stroke style as the last drawing on the page.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
    }

    /**
     * Draws the vertical column rules from HTOP down to DownLine, plus a horizontal rule at
     * DownLine. Callers pass the row's bottom when a page breaks, and the total-field line when
     * the totals follow.
     */
    private void drawDataColumn( int HTOP, int DownLine) {

        canvas.drawLine(MARGIN_ITEM_NAME, HTOP, MARGIN_ITEM_NAME, DownLine, paint);

        if (permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany() ) {
            canvas.drawLine(MARGIN_HSN, HTOP, MARGIN_HSN, DownLine, paint);
            if(MARGIN_TAX>0)
                canvas.drawLine(MARGIN_TAX, HTOP, MARGIN_TAX, DownLine, paint);
        }
        // In replace-quantity mode, the billed-quantity rule and the cross rule start 12 points
        // below the heading top, which splits only the lower heading line into RETURN and REPLACE.
        if (dbUtils.isRpQty()) {
            canvas.drawLine(MARGIN_BILLQTY, HTOP + 12, MARGIN_BILLQTY, DownLine, paint);
            canvas.drawLine(MARGIN_QTY, HTOP + 12, MARGIN_MRP>0?MARGIN_MRP:MARGIN_RATE, HTOP + 12, paint);
        }
        canvas.drawLine(MARGIN_QTY, HTOP, MARGIN_QTY, DownLine, paint);
        if(MARGIN_UNIT>0)
            canvas.drawLine(MARGIN_UNIT, HTOP, MARGIN_UNIT, DownLine, paint);
        if(MARGIN_MRP>0)
            canvas.drawLine(MARGIN_MRP, HTOP, MARGIN_MRP, DownLine, paint);

        canvas.drawLine(MARGIN_RATE, HTOP, MARGIN_RATE, DownLine, paint);
        canvas.drawLine(MARGIN_DESC, HTOP, MARGIN_DESC, DownLine, paint);
        canvas.drawLine(MARGIN_AMOUNT, HTOP, MARGIN_AMOUNT, DownLine, paint);
        // Closing rule across the full table width.
        canvas.drawLine(MARGIN_LEFT, DownLine, MARGIN_RIGHT, DownLine, paint);
    }

    /**
     * Draws one page: the header, then item rows from where the previous page stopped, and, once
     * all items are out and they fit, the totals, tax block and footer. The first-page and
     * later-page branches repeat the same row code and differ only in the start index and the
     * totals-only case.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page, int pageNumber) {
        // The canvas belongs to this page only. Every drawing helper reads it from the field, so
        // it must be set before createPageHeaders runs.
        canvas = page.getCanvas();
        // createPdf passes a zero-based index. The header shows the one-based value.
        PageNo = (pageNumber+1);
        createPageHeaders();

        leftMargin = MARGIN_LEFT;
        // Page 1 always starts at item 0. Later pages resume after lastPrintItemPosition.
        if(PageNo == 1){
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                // currentY is the extra height this row uses below its baseline. increaseLine is
                // the base row height. currentLine is the room the row needs before the fit check.
                int currentY = 0, increaseLine = 15, currentLine = 10;
                String siName =  DetailCur.getString(1);
                paint.getTextBounds(siName,0,siName.length(),bounds);
                boolean isoneline= true;
                // A name wider than the item-name column is wrapped, so the row needs 25 points
                // instead of 10.
                if(bounds.width()>MARGIN_HSN-MARGIN_ITEM_NAME){
                    currentLine = 25;
                    isoneline = false;
                }
                // Stops before a row that would cross the 715 bottom limit. For example, a
                // one-line row at baseLine 706 needs 716 and moves to the next page. The column
                // rules close 10 (or 25) points below the current baseline.
                if((baseLine + currentLine ) > 715) {
                    drawDataColumn(HEADING_TOP, baseLine + 10 + (isoneline ? 0 : 15));
                    break;
                }
                // Updated only for rows actually drawn, so the next page resumes at the right
                // item.
                lastPrintItemPosition = i;

                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(String.valueOf((i + 1)), MARGIN_SL + 2, baseLine, paint);
                /**
                 * Item Name
                 */
                if(bounds.width()>MARGIN_HSN-MARGIN_ITEM_NAME){
                    // The gap between words is the name's average character width. For example, a
                    // 240-point name of 40 characters gives 6.
                    int spcLength = (bounds.width()/siName.length());
                    String chops[] = siName.split(" ");
                    int spaceLine =10;
                    for(int d =0 ;d<chops.length;d++){
                        paint.getTextBounds(chops[d].trim(),0,chops[d].trim().length(),bounds);
                        if((MARGIN_ITEM_NAME+spaceLine+bounds.width())<=MARGIN_HSN){
                            canvas.drawText(chops[d].trim(), MARGIN_ITEM_NAME+spaceLine, baseLine+currentY, paint);
                            spaceLine = spaceLine + bounds.width()+spcLength;
                        }else{
                            // The new line starts at the column's 10-point indent, and the next
                            // word's position is set one gap past this word.
                            spaceLine = spcLength+10;
                            currentY = currentY +10;
                            canvas.drawText(chops[d].trim(), MARGIN_ITEM_NAME+10, baseLine+currentY, paint);
                            spaceLine = spaceLine + bounds.width();
                        }
                    }
                }else {
                    canvas.drawText(siName, MARGIN_ITEM_NAME + 10, baseLine, paint);
                }
                paint.setTextAlign(Paint.Align.LEFT);

                // HSN is column 2 and the tax rate column 8, drawn under the same GST condition as
                // their headings.
                if (permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany() ) {
                    if(MARGIN_TAX>0) {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2), baseLine, paint);
                        paint.setTextAlign(Paint.Align.LEFT);
                    }else{
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                    }
                }
                paint.setTextAlign(Paint.Align.RIGHT);

                // Quantity is column 19 plus column 20, with decimals from column 30. The replace
                // quantity is column 22. Values are right-aligned at the end of their column.
                if (dbUtils.isRpQty()){
                    if(MARGIN_UNIT>0){
                        // With a UNIT column the quantities are shown without a unit name.
                        canvas.drawText(String.format("%."+ DetailCur.getInt(30)+"f", DetailCur.getDouble(19)+DetailCur.getDouble(20))+"", MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(String.format("%."+ DetailCur.getInt(30)+"f", DetailCur.getDouble(22)), (MARGIN_MRP>0?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);
                    }else{
                        // Without a UNIT column, the unit name (column 28) follows each quantity,
                        // and currentY is forced to at least 10 for the second line.
                        canvas.drawText(String.format("%."+ DetailCur.getInt(30)+"f", DetailCur.getDouble(19)+DetailCur.getDouble(20))+" "+DetailCur.getString(28), MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(String.format("%."+ DetailCur.getInt(30)+"f", DetailCur.getDouble(22))+" "+DetailCur.getString(28),(MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE)  - 2, baseLine, paint);
                        currentY = currentY>0?currentY:10;
                        // The second unit line uses column 29 with decimals from column 31. It is
                        // skipped when column 29 is empty or "Not Applicable".
                        if(DetailCur.getString(29).trim().length()>0 && !DetailCur.getString(29).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%."+ DetailCur.getInt(31)+"f", (DetailCur.getDouble(23)+DetailCur.getDouble(24)))+" "+DetailCur.getString(29), MARGIN_BILLQTY - 2, baseLine + currentY, paint);
                            canvas.drawText(String.format("%."+ DetailCur.getInt(31)+"f", DetailCur.getDouble(26)) + " " + DetailCur.getString(29), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE)  - 2, baseLine + currentY, paint);
                        }
                    }
                }else{
                    // Without replace quantity, the single quantity is right-aligned at the MRP
                    // edge, or at the rate edge when there is no MRP column.
                    if(MARGIN_UNIT>0){
                        canvas.drawText(String.format("%."+ DetailCur.getInt(30)+"f", DetailCur.getDouble(19)+DetailCur.getDouble(20)), (MARGIN_MRP>0?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);
                    }else{
                        canvas.drawText(String.format("%."+ DetailCur.getInt(30)+"f", DetailCur.getDouble(19)+DetailCur.getDouble(20))+" "+DetailCur.getString(28), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE)  - 2, baseLine, paint);
                        currentY = currentY>0?currentY:10;
                        if(DetailCur.getString(29).trim().length()>0 && !DetailCur.getString(29).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%."+ DetailCur.getInt(31)+"f", (DetailCur.getDouble(23)+DetailCur.getDouble(24)))+" "+DetailCur.getString(29), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE)  - 2, baseLine + currentY, paint);
                        }
                    }
                }

                paint.setTextAlign(Paint.Align.RIGHT);
                // The MRP cell is left blank when there is no MRP column or the value is zero or negative.
                canvas.drawText(MARGIN_MRP > 0 && DetailCur.getDouble(18) > 0 ? String.format("%."+currencyNOD+"f", DetailCur.getDouble(18)) : "",MARGIN_RATE - 2, baseLine, paint);
                // Rate is column 6. With a UNIT column the unit text (column 5) fills that column.
                // Otherwise a "Per" line under the rate uses column 27.
                if(MARGIN_UNIT>0){
                    canvas.drawText(String.format("%."+currencyNOD+"f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                }else {
                    canvas.drawText(String.format("%."+currencyNOD+"f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                    // Forces a second line, so such a row always advances at least 25 points.
                    currentY = currentY>0?currentY:10;
                    canvas.drawText("Per " + DetailCur.getString(27), MARGIN_DESC - 2, baseLine + currentY, paint);
                }
                // Discount is column 10, formatted with MRApplication.decimal. Amount is column
                // 17, formatted with currencyNOD.
                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                canvas.drawText(String.format("%."+currencyNOD+"f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);
                // Row height is 15 plus the extra lines. A one-line row with a UNIT column
                // advances 15, and a wrapped or two-line row advances 25.
                baseLine = baseLine + currentY + increaseLine;
            }

            // True only when the last item has been drawn on this page.
            if(lastPrintItemPosition+1==DetailCur.getCount()){
                // Since MARGIN_TOP_LAST_ITEMFIELD already has HSNSUMMARYSIZE subtracted, the
                // second bound is 683, so the test means the subtotal and ledger lines end above
                // the total rule. For example, baseLine 400, 3 ledgers and 2 HSN rows give 400 +
                // 30 + 20 + 98 = 548, which is below 683, so the totals fit.
                if ((baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                    // The subtotal is column 0 of the first row.
                    DataSubTotalCur.moveToPosition(0);

                    paint.setTextAlign(Paint.Align.RIGHT);
                    // The subtotal sits 10 points below the last row. Each ledger line adds 10,
                    // with its name in column 0 and its amount in column 2.
                    baseLine = baseLine + 10;

                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);

                    canvas.drawText(String.format("%."+currencyNOD+"f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine = baseLine + 10;

                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                        baseLine = baseLine + 10;
                    }
                    paint.setTextSize(9);
                    // The grand total (master column 2) sits at the fixed total field, not after
                    // the ledger lines, so it lands in the same place whatever the item count.
                    canvas.drawText(String.format("%."+currencyNOD+"f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    // Rule over the amount column only, just above the grand total.
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);

                    paint.setFakeBoldText(false);
                    // The column rules run down to the total field, so the grand total sits inside
                    // the amount column.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    // The tax block starts 2 points below the total field and ends at y 695. See
                    // createHSNArea.
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();
                } else {
                    // The totals do not fit. The table is closed at the 715 limit, and the next
                    // page takes the totals-only branch because all items are already drawn.
                    baseLine = 715;
                    drawDataColumn(HEADING_TOP, baseLine);
                }
            }

        }else{
            /**
             * NOt First Page Print
             */
            if(lastPrintItemPosition+1!=DetailCur.getCount()){
                // Resumes one past the last item drawn on an earlier page.
                for (int i = (lastPrintItemPosition+1); i <  DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);
                    int currentY = 0, increaseLine = 15, currentLine = 10;
                    String siName =  DetailCur.getString(1);
                    paint.getTextBounds(siName,0,siName.length(),bounds);
                    boolean isoneline = true;
                    if(bounds.width()>MARGIN_HSN-MARGIN_ITEM_NAME){
                        currentLine = 25;
                        isoneline = false;
                    }
                    // The same fit check as on page 1. Rows that do not fit move to the next page.
                    if((baseLine + currentLine ) > 715) {
                        drawDataColumn(HEADING_TOP, baseLine + 10 + (isoneline ? 0 : 15));
                        break;
                    }
                    // Records progress for the next page, just as on page 1.
                    lastPrintItemPosition = i;

                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText((i + 1)+"", MARGIN_SL + 2, baseLine, paint);
                    /**
                     * Item Name
                     */
                    if(bounds.width()>MARGIN_HSN-MARGIN_ITEM_NAME){
                        int spcLength = (bounds.width()/siName.length());
                        String chops[] = siName.split(" ");
                        int spaceLine =10;
                        for(int d =0 ;d<chops.length;d++){
                            paint.getTextBounds(chops[d].trim(),0,chops[d].trim().length(),bounds);
                            if((MARGIN_ITEM_NAME+spaceLine+bounds.width())<=MARGIN_HSN){
                                canvas.drawText(chops[d].trim(), MARGIN_ITEM_NAME+spaceLine, baseLine+currentY, paint);
                                spaceLine = spaceLine + bounds.width()+spcLength;
                            }else{
                                spaceLine = spcLength+10;
                                currentY = currentY +10;
                                canvas.drawText(chops[d].trim(), MARGIN_ITEM_NAME+10, baseLine+currentY, paint);
                                spaceLine = spaceLine + bounds.width();
                            }
                        }
                    }else {
                        canvas.drawText(siName, MARGIN_ITEM_NAME + 10, baseLine, paint);
                    }
                    paint.setTextAlign(Paint.Align.LEFT);

                    if (permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany() ) {
                        if(MARGIN_TAX>0) {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                            paint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2), baseLine, paint);
                            paint.setTextAlign(Paint.Align.LEFT);
                        }else{
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        }
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);

                    if (dbUtils.isRpQty()){
                        if(MARGIN_UNIT>0){
                            canvas.drawText(String.format("%."+ DetailCur.getInt(30)+"f", DetailCur.getDouble(19)+DetailCur.getDouble(20))+"", MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%."+ DetailCur.getInt(30)+"f", DetailCur.getDouble(22)), (MARGIN_MRP>0?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);
                        }else{
                            canvas.drawText(String.format("%."+ DetailCur.getInt(30)+"f", DetailCur.getDouble(19)+DetailCur.getDouble(20))+" "+DetailCur.getString(28), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%."+ DetailCur.getInt(30)+"f", DetailCur.getDouble(22))+" "+DetailCur.getString(28),(MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE)  - 2, baseLine, paint);
                            currentY = currentY>0?currentY:10;
                            if(DetailCur.getString(29).trim().length()>0 && !DetailCur.getString(29).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%."+ DetailCur.getInt(31)+"f", (DetailCur.getDouble(23)+DetailCur.getDouble(24)))+" "+DetailCur.getString(29), MARGIN_BILLQTY - 2, baseLine + currentY, paint);
                                canvas.drawText(String.format("%."+ DetailCur.getInt(31)+"f", DetailCur.getDouble(26)) + " " + DetailCur.getString(29), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE)  - 2, baseLine + currentY, paint);
                            }
                        }
                    }else{
                        if(MARGIN_UNIT>0){
                            canvas.drawText(String.format("%."+ DetailCur.getInt(30)+"f", DetailCur.getDouble(19)+DetailCur.getDouble(20)), (MARGIN_MRP>0?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);
                        }else{
                            canvas.drawText(String.format("%."+ DetailCur.getInt(30)+"f", DetailCur.getDouble(19)+DetailCur.getDouble(20))+" "+DetailCur.getString(28), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE)  - 2, baseLine, paint);
                            currentY = currentY>0?currentY:10;
                            if(DetailCur.getString(29).trim().length()>0 && !DetailCur.getString(29).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%."+ DetailCur.getInt(31)+"f", (DetailCur.getDouble(23)+DetailCur.getDouble(24)))+" "+DetailCur.getString(29), (MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE)  - 2, baseLine + currentY, paint);
                            }
                        }
                    }

                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(MARGIN_MRP > 0 && DetailCur.getDouble(18) > 0 ? String.format("%."+currencyNOD+"f", DetailCur.getDouble(18)) : "",MARGIN_RATE - 2, baseLine, paint);
                    if(MARGIN_UNIT>0){
                        canvas.drawText(String.format("%."+currencyNOD+"f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                    }else {
                        canvas.drawText(String.format("%."+currencyNOD+"f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                        currentY = currentY>0?currentY:10;
                        canvas.drawText("Per " + DetailCur.getString(27), MARGIN_DESC - 2, baseLine + currentY, paint);
                    }
                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                    canvas.drawText(String.format("%."+currencyNOD+"f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine = baseLine + currentY + increaseLine;
                }

                if(lastPrintItemPosition+1==DetailCur.getCount()){
                    // The same fit test as on page 1. Only 683 minus the ledger and tax-block
                    // heights is usable.
                    if ((baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                        DataSubTotalCur.moveToPosition(0);

                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine = baseLine + 10;

                        paint.setFakeBoldText(true);
                        canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);

                        canvas.drawText(String.format("%."+currencyNOD+"f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
                        baseLine = baseLine + 10;

                        for (int i = 0; i < LedgerCur.getCount(); i++) {
                            LedgerCur.moveToPosition(i);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                            canvas.drawText(String.format("%."+currencyNOD+"f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                            baseLine = baseLine + 10;
                        }
                        paint.setTextSize(9);
                        canvas.drawText(String.format("%."+currencyNOD+"f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                        paint.setTextSize(NORMAL_SIZE);
                        canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);

                        paint.setFakeBoldText(false);
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                        createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                        createpageFooter();
                    } else {
                        baseLine = 715;
                        drawDataColumn(HEADING_TOP, baseLine);
                    }
                }
            }else{
                // A page holding only the subtotal, ledgers, total, HSN block and footer, once.
                if (!totalsPrinted && (baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                    // On a totals-only page, the subtotal goes on the header's first row baseline,
                    // with no extra 10-point gap.
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%."+currencyNOD+"f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine = baseLine + 10;
                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%."+currencyNOD+"f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);
                        baseLine = baseLine + 10;
                    }
                    paint.setTextSize(9);
                    canvas.drawText(String.format("%."+currencyNOD+"f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);

                    paint.setFakeBoldText(false);
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();
                }
            }
        }
        // Both branches leave the paint black for the next page.
        if (PageNo % 2 == 0) paint.setColor(Color.BLACK);
        else paint.setColor(Color.BLACK);

        page.getInfo();
    }

    /**
     * Builds a payment QR bitmap, 98 x 98, from the R.string.bar_format_payment template. The
     * template is filled with company payment info, phone, the narration, the grand total
     * formatted to currencyNOD and the upper-cased currency code. Returns null if encoding throws.
     */
    private Bitmap getQrCode() {
        String toSend = context.getString(R.string.bar_format_payment, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), qrNarration, String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), dbUtils.getCompanyCurrencyCode().toUpperCase());
        Bitmap bMap = null;
        try {
            com.journeyapps.barcodescanner.BarcodeEncoder encoder = new com.journeyapps.barcodescanner.BarcodeEncoder();
            // BarcodeEncoder from the zxing-android-embedded library renders the text as a QR_CODE
            // bitmap.
            bMap = encoder.encodeBitmap(toSend, BarcodeFormat.QR_CODE, 98, 98);

        } catch (Exception e) {

        }
        return bMap;
    }
    /**
     * Draws the e-invoice QR and the IRN and acknowledgement details below the company block, and
     * moves baseLine down 122 points. The text is laid out upward from the new baseLine. With one
     * IRN line and a starting baseLine of 154, the values and labels land at 266 (IRN), 256, 246,
     * 236, 226 and 216.
     */
    private void setIndianEInvoiceDetails(){

        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        // The QR bitmap is built from the encrypted e-invoice string. If it is null, the QR is
        // skipped but the space is still reserved.
        Bitmap bMap = Utils.getQrCodePaymentPDF(INDEIQREncryptedData);

        if(bMap!=null) {
            canvas.drawBitmap(bMap, MARGIN_INDIA_EINVOICE_QR, baseLine+5, paint);
        }
        // Reserves the same 122 points the constructor added to the page-count estimate.
        baseLine = baseLine+122;

        paint.getTextBounds(INDEIIRNNumber,0,INDEIIRNNumber.length(),bounds);
        // The IRN may use the width from its text start to the QR's left edge, which is 450 - 34 =
        // 416 points by default.
        int boundWidth = (MARGIN_INDIA_EINVOICE_QR - (MARGIN_SL + 4));
        int currentY=10,currentLine=0;
        if(bounds.width()>boundWidth) {
            // A too-wide IRN is cut with Utils.splitEqually at 90. Each non-empty piece is drawn
            // 10 points below the one before.
            List<String> splitAddrs = Utils.splitEqually(INDEIIRNNumber,90);
            for (int d = 0; d < splitAddrs.size(); d++) {
                if (!splitAddrs.get(d).trim().isEmpty()) {
                    // currentLine ends as 10 times the index of the last non-empty piece. The
                    // labels below subtract it, so they move up along with it.
                    currentLine = 10 * d;
                    canvas.drawText(splitAddrs.get(d),MARGIN_SL + 4, baseLine - currentY + currentLine, paint);
                }
            }
        }else{
            canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, baseLine - currentY, paint);
        }
        paint.setFakeBoldText(true);

        // Labels and values stack upward in 10-point steps above the IRN: IRN label,
        // acknowledgement date value and label, then acknowledgement number value and label.
        canvas.drawText("IRN NUMBER",MARGIN_SL + 4, baseLine-currentY-(currentLine+10), paint);

        canvas.drawText("ACK DATE", MARGIN_SL + 4, baseLine - currentY-(currentLine+40), paint);
        canvas.drawText("ACK NO", MARGIN_SL + 4, baseLine - currentY-(currentLine+60), paint);

        paint.setFakeBoldText(false);
        canvas.drawText(INDEIACKDate, MARGIN_SL + 4, baseLine - currentY-(currentLine+30), paint);
        canvas.drawText(INDEIACKNumber, MARGIN_SL + 4, baseLine - currentY-(currentLine+50), paint);



    }
    /**
     * Loads page size, column edges and the item start from the active print-format row chosen by
     * dbUtils.getA4Format(). Without a matching row, all defaults stay. getColumnIndexOrThrow
     * throws if the table lacks any of these columns.
     */
    private void updateColumnFieldsAlignment() {
        // The format id is passed as a bound argument, not concatenated into the SQL.
        Cursor pcur = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'", new String[]{String.valueOf(dbUtils.getA4Format())});
        if (pcur != null) {
            if (pcur.getCount() > 0) {
                pcur.moveToPosition(0);

                pageHeight = pcur.getInt(pcur.getColumnIndexOrThrow("PaperHeight"));
                pageWidth = pcur.getInt(pcur.getColumnIndexOrThrow("PaperWidth"));

                MARGIN_LEFT = pcur.getInt(pcur.getColumnIndexOrThrow("LeftMargin"));
                MARGIN_SL = pcur.getInt(pcur.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME = pcur.getInt(pcur.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN = pcur.getInt(pcur.getColumnIndexOrThrow("HSN"));
                MARGIN_TAX = pcur.getInt(pcur.getColumnIndexOrThrow("Tax"));
                MARGIN_QTY = pcur.getInt(pcur.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY = pcur.getInt(pcur.getColumnIndexOrThrow("BilledQty"));
                MARGIN_MRP = pcur.getInt(pcur.getColumnIndexOrThrow("MRP"));
                MARGIN_RATE = pcur.getInt(pcur.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT = pcur.getInt(pcur.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC = pcur.getInt(pcur.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT = pcur.getInt(pcur.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT = pcur.getInt(pcur.getColumnIndexOrThrow("RightMargin"));
                MARGIN_TOP_ITEM_START = pcur.getInt(pcur.getColumnIndexOrThrow("ItemTopStarting"));
                MARGIN_INCRATE = pcur.getInt(pcur.getColumnIndexOrThrow("IncRate"));
                MARGIN_INCAMT = pcur.getInt(pcur.getColumnIndexOrThrow("IncAmt"));

                // When the row has no MRP edge, the IncRate edge takes its place, and zero still
                // means no column.
                MARGIN_MRP = MARGIN_MRP>0?MARGIN_MRP:MARGIN_INCRATE;
                // Format 9 shifts every column from HSN to AMOUNT right by IncAmt - Amount. For
                // example, Amount 500 and IncAmt 530 move each by 30. The left margin, serial and
                // item-name edges do not move, so the item-name column widens by that amount.
                if(dbUtils.getA4Format()==9){
                    int temp = MARGIN_INCAMT - MARGIN_AMOUNT;
                    MARGIN_HSN = MARGIN_HSN+temp;
                    MARGIN_TAX = MARGIN_TAX+temp;

                    MARGIN_QTY = MARGIN_QTY + temp;
                    MARGIN_BILLQTY = MARGIN_BILLQTY + temp;

                    MARGIN_MRP = MARGIN_MRP+temp;
                    MARGIN_RATE = MARGIN_RATE + temp;

                    MARGIN_UNIT = MARGIN_UNIT + temp;
                    MARGIN_DESC = MARGIN_DESC + temp;

                    MARGIN_AMOUNT = MARGIN_AMOUNT + temp;
                }
            }
            // Closes the query cursor once its values are copied into fields.
            pcur.close();
        }
    }


    /**
     * Builds every page into myPdfDocument and writes it to fileName in the Share folder. It
     * relies on lastPrintItemPosition and totalsPrinted still holding their starting values, which
     * the constructor's single call provides. Errors are logged, not thrown, so the caller cannot
     * tell whether a file was written.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf() {
        myPdfDocument = new PdfDocument();

        try {
            File myDir;
            // From API level 30 the public Documents directory is used directly. Older versions
            // build the same path under external storage.
            if (android.os.Build.VERSION.SDK_INT >= 30) {
                myDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+ "/MPOS2.O/Share/");

            }else{
                myDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            }
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            // Runs Utils.deleteFiles on the folder before writing. The following check re-creates
            // the folder if that call removed it.
            Utils.deleteFiles(myDir);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            File file = new File(myDir, fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {


            // One page per estimated page, in order. Each page must be finished before the next
            // one is started, and before writeTo.
            for (int z = 0; z < totalpages; z++) {
                // Page size comes from the print-format row or the A4 default. The zero-based
                // index becomes drawPage's page number.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, z).create();
                PdfDocument.Page page = myPdfDocument.startPage(pageInfo);
                drawPage(page, z);

                myPdfDocument.finishPage(page);
            }
            // Writes the whole document after all pages are finished. The explicit close is
            // repeated by the try-with-resources block, and a second close has no effect.
            myPdfDocument.writeTo(fos);

            fos.close();
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                file.delete();
                throw e;
            }
        } catch (Exception e) {
            // Both file and drawing errors end here and are only logged under the PDFCreator tag.
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            // Always releases the document, even after a failure, so myPdfDocument cannot be
            // written again afterwards.
            myPdfDocument.close();
        }
    }


}
