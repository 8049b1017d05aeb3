/*
 * Builds a paged sales-order PDF from several database cursors and writes it to a Share folder
 * under the public Documents directory. The constructor loads column positions from the active
 * print-format row and adjusts them for the consignee and free-quantity settings. It then
 * estimates the page count and calls createPdf, so constructing the object produces the file.
 * createPdf hands each page to drawPage, which draws the header through createPageHeaders and then
 * the item rows; on the page where the last item lands and the totals fit, it adds the subtotal,
 * ledger lines, grand total, createHSNArea and createpageFooter. The helpers pass the vertical
 * position, canvas, one Paint and the resume index between them through fields, so the order of
 * calls matters.
 */
package com.velletec.pos.sale.sharepdf.serverformat;

import app.data.AppDataStore;

import android.annotation.SuppressLint;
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

import com.google.zxing.BarcodeFormat;

/**
 * Every field is set up or used during construction, and myPdfDocument is already closed when the
 * constructor returns, so an instance is good for one document only.
 */
public class CreateSalesOrderFormat5PDF {
    /**
     * Fixed in the constructor before any page exists; it sets how many pages createPdf draws and
     * is printed as the "of N" in each page header.
     */
    public int totalpages = 0;
    /**
     * One-based number of the page being drawn, set by drawPage from createPdf's zero-based loop
     * index.
     */
    int PageNo;
    /**
     * Shared vertical pen position in points; each helper starts from where the previous one left
     * it and moves it down.
     */
    int baseLine;
    /**
     * Shared x origin, overwritten by each helper before it draws.
     */
    int leftMargin;
    /**
     * Top and bottom of the outer page box, 44 and 800 after createPageHeaders; the footer reuses
     * them to place the signature and redraw the box.
     */
    int rectfr;
    int rectto;
    private final SQLiteDatabase db;
    public PdfDocument myPdfDocument;
    private Canvas canvas;
    private final Context context;
    /**
     * Order header row; column 2 is the grand total printed in the table and spelled out in words,
     * and columns 4, 5, 10 and 11 fill the buyer block.
     */
    private final Cursor MasterCur;
    private final Cursor DetailCur;
    /**
     * Each row draws one name (column 0) and amount (column 2) line under the subtotal; its count
     * also feeds the page estimate and the fit test.
     */
    private final Cursor LedgerCur;
    private final Cursor FootCur;
    /**
     * Each row is one line of the HSN tax table; its count sets the height reserved above the
     * footer.
     */
    private final Cursor HSNSummaryCur;
    private final Cursor DataSubTotalCur;
    private final Cursor CompanyCur;
    private final AppDataStore dbUtils;
    private final ApplicationPermissions permissions;
    /**
     * X positions in points on the page; a column runs from its own margin to the next present
     * one. These defaults only hold when updateColumnFieldsAlignment finds no active format row.
     */
    private int MARGIN_LEFT = 30;
    private int MARGIN_SL = 30;
    private int MARGIN_ITEM_NAME = 50;
    private int MARGIN_HSN = 260;
    /**
     * Both X columns are drawn only when both positions are above 0; at 0 they are treated as
     * absent.
     */
    private int MARGIN_XQTY = 0;
    private int MARGIN_XCOUNT = 0;
    private int MARGIN_QTY = 300;
    private int MARGIN_BILLQTY = 342;
    private int MARGIN_RATE = 429;
    private int MARGIN_UNIT = 474;
    private int MARGIN_DESC = 500;
    private int MARGIN_AMOUNT = 522;
    private int MARGIN_RIGHT = 565;
    /**
     * 0 means there is no separate tax-rate column; HSN then spans up to the next column.
     */
    private int MARGIN_TAX = 0;
    /**
     * Extra height for the shipping-address block: 0, or 50 when the CA permission is 1; added
     * below the header before the column headings.
     */
    private int LINE_MARGIN_WIDTH_CONSIGNEE = 0;
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800;
    /**
     * Top of the item area used only as the page-count divisor; may be replaced by the format row
     * and raised by 50 for the consignee block.
     */
    private int MARGIN_TOP_ITEM_START = 178;
    /**
     * Item rows stop when the next one would pass this y; the footer begins 10 points above it.
     */
    private final int MARGIN_TOP_FOOTER_START = 715;
    /**
     * Reduced in the constructor by the HSN block height; the short rule above the grand total is
     * drawn one point below it.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683;
    /**
     * Y of the grand-total figure, reduced in the constructor by the HSN block height so the HSN
     * area fits below it. With three HSN rows: 693 - 74 - 36 = 583.
     */
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;
    private final String qrNarration = "";
    /**
     * Text sizes are in PDF points; NORMAL_SIZE is the size helpers return to after larger text.
     */
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    /**
     * Vertical space reserved for createHSNArea: 74 plus 12 per HSN row when gstTax is not 1000,
     * else 74.
     */
    private int HSNSUMMARYSIZE = 0;
    /**
     * Y of the line above the column headings; every vertical column divider starts here.
     */
    private int HEADING_TOP = 0;
    /**
     * Index of the last item drawn so far; it carries over between pages so the next page resumes
     * at the following item.
     */
    private int lastPrintItemPosition = 0;
    /**
     * Set by createpageFooter; later pages with all items done check it so the total block is
     * drawn only once.
     */
    private boolean totalsPrinted = false;
    /**
     * Decimal places for money; spliced into format strings such as "%.2f".
     */
    private int currencyNOD = 2;
    private Cursor ConsigneeCur;
    private String fileName;
    /**
     * One Paint serves every helper, so style, alignment, size and bold carry over between calls
     * and each helper sets what it needs; setFlags(0) clears fake bold and the other flags
     * together.
     */
    private final Paint paint;
    private final Typeface typeface;
    /**
     * Scratch rectangle reused by every text measurement.
     */
    private final Rect bounds;
    /**
     * Page size in points, 595 x 842 by default, replaced by the format row when one exists.
     */
    private int pageWidth;
    private int pageHeight;

    /**
     * Every cursor except Consignee is used without a null check. DetailCur, LedgerCur and
     * HSNSummary are counted here before any page is drawn.
     */
    public CreateSalesOrderFormat5PDF(Context context, Cursor CompanyCur, Cursor MasterCur, Cursor DetailCur,
                                      Cursor LedgerCur, Cursor FootCur, Cursor HSNSummary, Cursor datasubtotal,
                                      Cursor Consignee, String fileName) {
        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailCur = DetailCur;
        this.LedgerCur = LedgerCur;
        this.FootCur = FootCur;
        this.HSNSummaryCur = HSNSummary;
        this.DataSubTotalCur = datasubtotal;
        this.ConsigneeCur = Consignee;
        this.fileName = fileName;
        // Snapshot used for the CA, freeQty and gstTax checks here. Several helpers call
        // Utils.getApplicationFeatures() again, so both have to report the same settings for
        // headings, dividers and cells to line up.
        this.permissions = Utils.getApplicationFeatures();
        PageNo = 0;
        this.db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        // Needs dbUtils, so it has to follow that assignment.
        currencyNOD = dbUtils.getCurrencyDecimals();
        // Defaults set before updateColumnFieldsAlignment, which may replace them from the format
        // row.
        pageHeight = 842;
        pageWidth = 595;

        // Runs before the consignee and free-quantity shifts below, because those shifts build on
        // the margins it loads.
        updateColumnFieldsAlignment();

        // The font and Paint must exist before the page estimate, which measures item names with
        // this Paint.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // A thin 0.5-point stroke is used for every rule and box.
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);
        bounds = new Rect();

        // Makes room for the shipping-address block: with defaults the item area starts at 178 +
        // 50 = 228, and createPageHeaders pushes the column headings down by the same 50.
        if (permissions.CA == 1) {
            LINE_MARGIN_WIDTH_CONSIGNEE = 50;
            MARGIN_TOP_ITEM_START = MARGIN_TOP_ITEM_START + LINE_MARGIN_WIDTH_CONSIGNEE;
        }
        // Without free quantity there is no billed column, so HSN, the X columns and quantity
        // slide right by the gap between billed quantity and rate. With defaults that gap is 429 -
        // 342 = 87, so HSN moves from 260 to 347 and quantity from 300 to 387. MARGIN_TAX and the
        // X columns move only when they are set, because 0 means the column is absent.
        if (permissions.freeQty == 0) {
            int difBET_BillQty_RAte = 0;
            difBET_BillQty_RAte = MARGIN_RATE - MARGIN_BILLQTY;
            MARGIN_HSN = MARGIN_HSN + difBET_BillQty_RAte;
            if (MARGIN_XQTY != 0)
                MARGIN_XQTY = MARGIN_XQTY + difBET_BillQty_RAte;
            if (MARGIN_XCOUNT != 0)
                MARGIN_XCOUNT = MARGIN_XCOUNT + difBET_BillQty_RAte;
            MARGIN_QTY = MARGIN_QTY + difBET_BillQty_RAte;
            if (MARGIN_TAX != 0)
                MARGIN_TAX = MARGIN_TAX + difBET_BillQty_RAte;
        }

        // Estimates the total height the table needs; it is used only for the page count. Example
        // with defaults, five short names, two ledger rows and three HSN rows under tax: 5*10 + 20
        // = 70, plus 5*15 = 75, plus 2*10 = 20, plus 87 gives 252. The HSN reserve of 3*12 + 74 =
        // 110 brings it to 362, which fits on one page of 537.
        int extraColumnHeight = 0, oneColumnHeight = 0;
        // Names that need a second line are counted apart from one-line names while the item names
        // are measured.
        int totalColumnHeight = 0;
        if (DetailCur.getCount() > 0) {
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String itemName = DetailCur.getString(1);
                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(itemName, 0, itemName.length(), bounds);
                // The 20 points leave padding inside the name column, which is 260 - 50 = 210 wide
                // before the free-quantity shift and 347 - 50 = 297 after it.
                if (bounds.width() + 20 > MARGIN_HSN - MARGIN_ITEM_NAME) {
                    extraColumnHeight = extraColumnHeight + 1;
                } else {
                    oneColumnHeight = oneColumnHeight + 1;
                }
            }
        }
        totalColumnHeight = oneColumnHeight * 10 + extraColumnHeight * 10 + 10 + 10;
        totalColumnHeight = totalColumnHeight + (DetailCur.getCount() * 15) + (LedgerCur.getCount() * 10) + 10 + 77;
        // When gstTax is not 1000 the HSN table is reserved too. Example with three HSN rows: 3*12
        // + 74 = 110, so the total line moves from 693 to 583 and the item-field line from 683 to
        // 573.
        if (permissions.gstTax != 1000) {
            HSNSUMMARYSIZE = (HSNSummary.getCount() * 12) + 74;
            totalColumnHeight = totalColumnHeight + HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74 - (HSNSummary.getCount() * 12);
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74 - (HSNSummary.getCount() * 12);
        } else {
            // Only the fixed 74 points are reserved here, since createHSNArea then draws just the
            // amount in words.
            HSNSUMMARYSIZE = 74;
            totalColumnHeight = totalColumnHeight + HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74;
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74;
        }
        // createPdf draws exactly this many pages, so any row not placed by the last page is left
        // out. The estimate has to cover the items, ledgers and HSN block. The divisor is the
        // usable height: 715 - 178 = 537 by default, or 487 when the consignee block adds 50. The
        // fixed parts of the estimate are positive, so this is at least 1 even with no rows.
        totalpages = (int) Math.ceil(totalColumnHeight / (double) (MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START));

        // Called last, once totalpages and every margin are final, because drawPage reads them.
        createPdf();
    }

    /**
     * Draws the shipping address from the first ConsigneeCur row, or the buyer fields from
     * MasterCur when there is no consignee row. MasterCur must already be on a row;
     * createPageHeaders moves it to the first. ConsigneeCur stays open for later pages;
     * createPdf closes it.
     */
    private void PrintConsigneeDetails(int lineMargin, int leftMargin) {
        // Draw consignee heading
        canvas.drawText("Shipping Address,", leftMargin + 4, lineMargin, paint);
        // The name line sits 12 points under the heading; the following lines are 10 apart.
        int tempbaseline = lineMargin + 12;

        //  Draw consignee details TradeName Address GSTIN state pincode
        if (ConsigneeCur != null && ConsigneeCur.getCount() > 0) {
            // Only the first consignee row is drawn, whatever the count.
            ConsigneeCur.moveToPosition(0);
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(ConsigneeCur.getString(0), leftMargin + 10, tempbaseline, paint);
            tempbaseline = lineMargin + 22;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            // Address row1
            if (!ConsigneeCur.getString(1).isEmpty()) {
                String[] subStrings = null;
                subStrings = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
                for (String sub : subStrings) {
                    canvas.drawText(sub, leftMargin + 10, tempbaseline, paint);
                    tempbaseline = tempbaseline + 10;
                }
            }
            // Address row2
            if (!ConsigneeCur.getString(2).isEmpty()) {
                String[] subStrings = null;
                subStrings = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);
                for (String sub : subStrings) {
                    canvas.drawText(sub, leftMargin + 10, tempbaseline, paint);
                    tempbaseline = tempbaseline + 10;
                }
            }
            // Address row3
            if (!ConsigneeCur.getString(3).isEmpty()) {
                String[] subStrings = null;
                subStrings = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);
                for (String sub : subStrings) {
                    canvas.drawText(sub, leftMargin + 10, tempbaseline, paint);
                    tempbaseline = tempbaseline + 10;
                }
            }
            // gstin details
            if (!ConsigneeCur.getString(10).trim().isEmpty()) {
                // The tax-ID label is GSTIN when gstTax is 1 and TRN otherwise; the header and
                // buyer block use the same rule.
                canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + ConsigneeCur.getString(10), leftMargin + 10, tempbaseline, paint);
                tempbaseline = tempbaseline + 10;
            }
            // State
            String Stateandpin = "";
            if (!ConsigneeCur.getString(4).isEmpty()) {
                Stateandpin = Stateandpin + ConsigneeCur.getString(4).trim();
            }
            if (!ConsigneeCur.getString(5).isEmpty()) {
                Stateandpin = Stateandpin + (Stateandpin.trim().isEmpty() ? ConsigneeCur.getString(5).trim() : ("," + ConsigneeCur.getString(5).trim()));
            }
            if (!ConsigneeCur.getString(6).isEmpty()) {
                Stateandpin = Stateandpin + (Stateandpin.trim().isEmpty() ? ConsigneeCur.getString(6).trim() : ("," + ConsigneeCur.getString(6).trim()));
            }
            if (!ConsigneeCur.getString(7).isEmpty()) {
                Stateandpin = Stateandpin + (Stateandpin.trim().isEmpty() ? ("PIN :" + ConsigneeCur.getString(7).trim()) : ("-" + ConsigneeCur.getString(7).trim()));
            }
            if (!Stateandpin.isEmpty()) {
                canvas.drawText(Stateandpin, leftMargin + 10, tempbaseline, paint);
            }
        } else {
            // Falls back to the buyer columns of MasterCur, in the same layout as the buyer block
            // in the header.
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(MasterCur.getString(4), leftMargin + 10, tempbaseline, paint);
            tempbaseline = lineMargin + 22;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // Addresses over 48 characters are cut with 45 and spread over several lines; shorter
            // ones take one line, and the next line goes 32 below the heading.
            if (MasterCur.getString(5).length() > 48) {
                String[] subStrings = null;
                subStrings = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
                for (String sub : subStrings) {
                    canvas.drawText(sub, leftMargin + 10, tempbaseline, paint);
                    tempbaseline = tempbaseline + 10;
                }
            } else {
                canvas.drawText(MasterCur.getString(5), leftMargin + 10, tempbaseline, paint);
                tempbaseline = lineMargin + 32;
            }
            if (MasterCur.getString(10).trim().length() > 0) {
                canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + MasterCur.getString(10), leftMargin + 10, tempbaseline, paint);
                tempbaseline = tempbaseline + 10;
            }
            if (MasterCur.getString(11).trim().length() > 0) {
                canvas.drawText("State : " + MasterCur.getString(11), leftMargin + 10, tempbaseline, paint);
            }
        }
    }

    /**
     * Draws the amount in words, then the HSN tax table when gstTax is not 1000, and leaves
     * baseLine at the bottom. The height is 10 + 20 + 22 + 12 per row + 12 + 10 = 74 + 12n, the
     * same as HSNSUMMARYSIZE. So when called with MARGIN_TOP_LAST_TOTAL_FIELD + 2 it always ends
     * at 695, 20 points above the footer start.
     */
    private void createHSNArea(int HSNSummaryCount, int startval, double NetAmount) {
        baseLine = startval + 10;
        leftMargin = MARGIN_LEFT;

        System.out.println("#### : HSN : STRAT :" + baseLine);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        // NetAmount is spelled out by EnglishNumberToWords after the main currency name.
        canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(NetAmount), leftMargin + 10, baseLine + 10, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        baseLine = baseLine + 20;

        if ((Utils.getApplicationFeatures().gstTax != 1000)) {
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
            canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
            canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);
            // MasterCur is rewound so column 11, the buyer state, can be compared with the
            // company's state from dbUtils.
            MasterCur.moveToFirst();
            // Under gstTax 1, a buyer in the same state as the company gets central and state tax
            // columns; every other case gets a single integrated tax column. The same test also
            // picks the row values and the dividers below, so all three must agree.
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawText("Central Tax", leftMargin + 205, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 180, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 230, baseLine + 20, paint);

                canvas.drawText("State Tax", leftMargin + 310, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 295, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("Integrated Tax", 320, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 230, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }
            canvas.drawText("Total", leftMargin + 450, baseLine + 10, paint);
            canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 20, paint);
            // Remembers the top of the table so the vertical dividers drawn after the rows can
            // reach back up to it.
            int TaxTitleBottomline = baseLine;

            // Short rules at x 205–320 and 320–435 under the group titles split them from the Rate
            // and Amount sub-headings.
            canvas.drawLine(205, baseLine + 12, 320, baseLine + 12, paint);
            canvas.drawLine(320, baseLine + 12, 435, baseLine + 12, paint);

            paint.setFakeBoldText(false);
            double taxableamount = 0, taxableamountCSTSTMount = 0,
                    totalTaxamount = 0, cgtsgst = 0;

            baseLine = baseLine + 22;
            System.out.println("#### : HSN : HEAD END :" + baseLine);

            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            // The table totals add the tax amounts (columns 4, 5 and 6) only after rounding each
            // to currencyNOD, so the Total row equals the sum of the printed row figures. The
            // taxable amount in column 1 is added unrounded.
            for (int i = 0; i < HSNSummaryCount; i++) {
                HSNSummaryCur.moveToPosition(i);
                paint.setTextAlign(Paint.Align.LEFT);
                taxableamount = taxableamount + HSNSummaryCur.getDouble(1);
                cgtsgst = cgtsgst + dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                taxableamountCSTSTMount = taxableamountCSTSTMount + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);

                canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + 10, paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), 203, baseLine + 10, paint);
                // Same-state rows print two rates (columns 2 and 3) and two amounts, with their
                // sum in the last column. All other rows print the integrated rate from column 7
                // and the column 6 amount in both the Amount and Total columns.
                if (permissions.gstTax == 1) {
                    if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                        canvas.drawText(HSNSummaryCur.getString(2) + "%", 248, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)), 318, baseLine + 10, paint);

                        canvas.drawText(HSNSummaryCur.getString(3) + "%", 363, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), 433, baseLine + 10, paint);
                        totalTaxamount = totalTaxamount + dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), MARGIN_RIGHT - 3, baseLine + 10, paint);
                    } else {

                        totalTaxamount = totalTaxamount + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 3, baseLine + 12, paint);
                    }
                } else {
                    totalTaxamount = totalTaxamount + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                    canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 3, baseLine + 12, paint);
                }
                // Each HSN row is 12 points tall, with a full-width rule under it.
                baseLine = baseLine + 12;
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            }
            baseLine = baseLine + 12;
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setFlags(0);

            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            canvas.drawText("Total", 42, baseLine - 3, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            // Total-row figures sit 3 points above the closing rule, right-aligned at the same x
            // as the row values.
            canvas.drawText(String.format("%." + currencyNOD + "f", taxableamount), 203, baseLine - 3, paint);
            canvas.drawText(String.format("%." + currencyNOD + "f", totalTaxamount), MARGIN_RIGHT - 3, baseLine - 3, paint);
            if (permissions.gstTax == 1) {
                if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(cgtsgst, currencyNOD)), 318, baseLine - 3, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(taxableamountCSTSTMount, currencyNOD)), 433, baseLine - 3, paint);
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(totalTaxamount, currencyNOD)), 433, baseLine - 3, paint);
                }
            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(totalTaxamount, currencyNOD)), 433, baseLine - 3, paint);
            }
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            // Dividers run from the closing rule up to the table top. In the same-state layout the
            // ones at 250 and 365 start 15 points lower so they do not cross the group titles, and
            // 320 goes full height; otherwise only 320 is drawn, starting 15 lower.
            canvas.drawLine(150, baseLine, 150, TaxTitleBottomline, paint);
            canvas.drawLine(205, baseLine, 205, TaxTitleBottomline, paint);
            canvas.drawLine(435, baseLine, 435, TaxTitleBottomline, paint);
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawLine(250, baseLine, 250, TaxTitleBottomline + 15, paint);
                canvas.drawLine(365, baseLine, 365, TaxTitleBottomline + 15, paint);
                canvas.drawLine(320, baseLine, 320, TaxTitleBottomline, paint);
            } else {
                canvas.drawLine(320, baseLine, 320, TaxTitleBottomline + 15, paint);
            }

            paint.setTextAlign(Paint.Align.LEFT);
            // Spells out the summed tax amount, in bold, under the table.
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(totalTaxamount), leftMargin + 115, baseLine + 10, paint);
            baseLine = baseLine + 10;
        }

        // Clears the bold flag so the footer starts with plain text.
        paint.setFlags(0);
    }

    /**
     * Draws the title, page number, outer box, company block on the left, buyer and optional
     * shipping block on the right, and then the column-heading row. With a GSTIN and no consignee
     * block, the heading line lands at 154, the rule under it at 176, and the first item row at
     * 186.
     */
    private void createPageHeaders() {
        baseLine = 32;
        leftMargin = 296;

        // Both cursors are rewound on every page, so the footer and totals, which read them
        // without moving, always get row 0.
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        // Draw Title [Sales Order]- Page Number
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("Sales Order", leftMargin, baseLine, paint);

        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // The page count is the constructor's estimate, not the number of pages that actually hold
        // rows.
        canvas.drawText("Page " + PageNo + " of " + totalpages, MARGIN_RIGHT - 3, baseLine + 10, paint);

        // Draw Big Box Container for all the content
        rectfr = baseLine = baseLine + 12;
        rectto = baseLine + 756;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);

        //Draw Header Content
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        // Header : Column1 [INV NO, DATE]
        // Draw bottom line with vertical lines
        canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);
        canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);
        // INV Date
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", 304, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 440, baseLine + 10, paint);

        // Column 1 is read as yyyy-MM-dd and printed as dd/MM/yyyy.
        @SuppressLint("SimpleDateFormat") DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(MasterCur.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        @SuppressLint("SimpleDateFormat") String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
        paint.setTextSize(MIDIUM_SIZE - 1);

        canvas.drawText(currentDate, 470, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        // Keeps the top of the header (44) so the buyer block on the right lines up with the
        // company block: heading at 72, name at 81, address from 91.
        int addressTop = baseLine;
        baseLine = baseLine + 12;

        // Header : Column2 [Company Address GST]
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT + 2;
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint); //PIN
        baseLine = baseLine + 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        // The company tax ID is printed only when gstTax is not 1000 and the company is
        // registered; without it everything below moves up 10 points.
        if (Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine = baseLine + 10;
        }
        if (CompanyCur.getString(35).trim().length() > 0) {
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
        }
        baseLine = baseLine + 8;

        // buyer details
        canvas.drawText("Buyer Address,", 304, addressTop + 10 + 18, paint);
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText(MasterCur.getString(4), 310, addressTop + 10 + 27, paint);
        int tempbaseline = addressTop + 10 + 37;
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        // Same 48/45 rule as the shipping fallback; a short address puts the next line at 101.
        if (MasterCur.getString(5).length() > 48) {
            String[] subStrings = null;
            subStrings = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (String sub : subStrings) {
                canvas.drawText(sub, 310, tempbaseline, paint);
                tempbaseline = tempbaseline + 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), 310, tempbaseline, paint);
            tempbaseline = addressTop + 10 + 47;
        }

        if (MasterCur.getString(10).trim().length() > 0) {
            canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + MasterCur.getString(10), 310, tempbaseline, paint);
            tempbaseline = tempbaseline + 10;
        }
        if (MasterCur.getString(11).trim().length() > 0) {
            canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode(MasterCur.getString(11).trim()), 310, tempbaseline, paint);
            tempbaseline = tempbaseline + 10;
        }
        // The shipping block is drawn under the buyer lines, below a rule across the right half,
        // with its heading 10 points lower.
        if (permissions.CA == 1) {
            // Draw bottom line with vertical lines
            canvas.drawLine(300, tempbaseline, MARGIN_RIGHT, tempbaseline, paint);
            PrintConsigneeDetails(tempbaseline + 10, 300);
        }

        // Headers : Column Heading
        baseLine = baseLine + LINE_MARGIN_WIDTH_CONSIGNEE;
        canvas.drawLine(300, 44, 300, baseLine, paint);

        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, paint);
        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.CENTER);

        // The HSN heading follows the same condition as the HSN divider in drawDataColumn and the
        // HSN cell in drawPage. It is centred between the HSN margin and the next present column.
        // Example with defaults and freeQty 0: (347 + 387) / 2 = 367.
        if ((permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())) {
            if (MARGIN_TAX > 0) {
                canvas.drawText(" HSN", MARGIN_HSN + ((MARGIN_TAX - MARGIN_HSN) / 2), baseLine + 10, paint);
                canvas.drawText("TAX%", MARGIN_TAX + ((((MARGIN_XQTY > 0 && MARGIN_XCOUNT > 0) ? MARGIN_XQTY : MARGIN_QTY) - MARGIN_TAX) / 2), baseLine + 10, paint);
            } else {
                canvas.drawText(" HSN", MARGIN_HSN + ((((MARGIN_XQTY > 0 && MARGIN_XCOUNT > 0) ? MARGIN_XQTY : MARGIN_QTY) - MARGIN_HSN) / 2), baseLine + 10, paint);
            }
        }

        if (MARGIN_XQTY > 0 && MARGIN_XCOUNT > 0) {
            canvas.drawText(dbUtils.getXField1Label(), MARGIN_XQTY + ((MARGIN_XCOUNT - MARGIN_XQTY) / 2), baseLine + 10, paint);
            canvas.drawText(dbUtils.getXField2Label(), MARGIN_XCOUNT + ((MARGIN_QTY - MARGIN_XCOUNT) / 2), baseLine + 10, paint);
        }

        // With free quantity, QUANTITY spans shipped and billed, with SHIPPED and BILLED a line
        // below; drawDataColumn draws the matching split 12 points under the heading line.
        if (Utils.getApplicationFeatures().freeQty == 1) {
            canvas.drawText("QUANTITY", MARGIN_QTY + ((MARGIN_RATE - MARGIN_QTY) / 2), baseLine + 10, paint);
            canvas.drawText("SHIPPED", MARGIN_QTY + ((MARGIN_BILLQTY - MARGIN_QTY) / 2), baseLine + 20, paint);
            canvas.drawText("BILLED", MARGIN_BILLQTY + ((MARGIN_RATE - MARGIN_BILLQTY) / 2), baseLine + 20, paint);
        } else {
            canvas.drawText("QUANTITY", MARGIN_QTY + ((MARGIN_RATE - MARGIN_QTY) / 2), baseLine + 10, paint);
        }
        // With no unit column, RATE spans to DISC and drawPage puts "Per" and the unit under each
        // rate.
        if (MARGIN_UNIT > 0) {
            canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_UNIT - MARGIN_RATE) / 2), baseLine + 10, paint);
            canvas.drawText("UNIT", MARGIN_UNIT + ((MARGIN_DESC - MARGIN_UNIT) / 2), baseLine + 10, paint);
        } else {
            canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_DESC - MARGIN_RATE) / 2), baseLine + 10, paint);
        }

        canvas.drawText("DISC", MARGIN_DESC + ((MARGIN_AMOUNT - MARGIN_DESC) / 2), baseLine + 10, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 3, baseLine + 10, paint);

        // Saved so every drawDataColumn call on this page starts its dividers at the heading line.
        HEADING_TOP = baseLine;
        baseLine = baseLine + 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine + 10;
    }

    /**
     * Called only with the total block, which sets totalsPrinted so later pages skip it. Starting
     * at 705, the declaration or spacer always leaves baseLine at 775. The signature box then runs
     * from 755 to the box bottom at 800.
     */
    private void createpageFooter() {
        totalsPrinted = true;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT;
        baseLine = MARGIN_TOP_FOOTER_START - 10;

        // Bank lines are drawn only when column 24 is exactly "Yes"; column 36, when not blank, is
        // shown as GPAY, 50 points down here or 10 points down without bank details.
        if (CompanyCur.getString(24).trim().equals("Yes")) {
            canvas.drawText("Bank Details", leftMargin + 10, baseLine, paint);
            paint.setFakeBoldText(true);
            canvas.drawText("Bank Name :" + CompanyCur.getString(25).trim(), leftMargin + 60, baseLine, paint);
            canvas.drawText("Branch Name :" + CompanyCur.getString(26).trim(), leftMargin + 60, baseLine + 10, paint);
            canvas.drawText("Ac No :" + CompanyCur.getString(27).trim(), leftMargin + 60, baseLine + 20, paint);
            canvas.drawText("IFSC Code :" + CompanyCur.getString(28).trim(), leftMargin + 60, baseLine + 30, paint);
            // gpay code
            if (CompanyCur.getString(36).trim().length() > 0) {
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 50, paint);
                paint.setTextSize(NORMAL_SIZE);
            }
            paint.setFakeBoldText(false);
        } else {
            if (CompanyCur.getString(36).trim().length() > 0) {
                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 10, paint);
                paint.setTextSize(NORMAL_SIZE);
                paint.setFakeBoldText(false);
            }
        }

        baseLine = baseLine + 60;
        String declaration = dbUtils.getVoucherDeclaration("ORDER", MasterCur.getString(12));
        // At most three pieces of the declaration, cut with 53, are drawn, at 775, 785 and 795, so
        // they stay inside the box.
        if (declaration.length() > 0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine = baseLine + 10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);
            String[] subStrings = null;
            subStrings = Utils.getsplitByNumber(declaration.trim(), 53);
            for (int i = 0; i < subStrings.length; i++) {
                if (i < 3) {
                    canvas.drawText(subStrings[i], leftMargin + 10, baseLine + (i * 10), paint);
                }
            }
        } else {
            baseLine = baseLine + 10;
        }

        paint.setStyle(Paint.Style.STROKE);
        // The signature box starts further right, at 350 instead of 290, when UPI QR printing is
        // on and the company has UPI.
        if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            canvas.drawRect(350, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        } else {
            canvas.drawRect(290, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, paint);

        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", 550, (float) rectto - 3, paint);

        // BOTTOM LINE PAGE TITLE
        paint.setTextAlign(Paint.Align.CENTER);
        // Drawn 10 points below the outer box.
        canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine + 20;
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // The outer box is drawn again after the footer text, so its border lies on top.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
    }

    /**
     * Closes the table section from min to max with the vertical dividers of every present column
     * and a horizontal rule at max. The conditions match the headings in createPageHeaders, so
     * heading text and dividers stay together.
     */
    private void drawDataColumn(int min, int max) {
        canvas.drawLine(MARGIN_ITEM_NAME, min, MARGIN_ITEM_NAME, max, paint);
        if ((permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())) {
            canvas.drawLine(MARGIN_HSN, min, MARGIN_HSN, max, paint);
            if (MARGIN_TAX > 0) {
                canvas.drawLine(MARGIN_TAX, min, MARGIN_TAX, max, paint);
            }
        }
        if (MARGIN_XQTY > 0 && MARGIN_XCOUNT > 0) {
            canvas.drawLine(MARGIN_XQTY, min, MARGIN_XQTY, max, paint);
            canvas.drawLine(MARGIN_XCOUNT, min, MARGIN_XCOUNT, max, paint);
        }
        if (Utils.getApplicationFeatures().freeQty == 1) {
            // The billed divider starts 12 points down, under the shared QUANTITY title, with a
            // rule from QTY to RATE at that height.
            canvas.drawLine(MARGIN_BILLQTY, min + 12, MARGIN_BILLQTY, max, paint);
            canvas.drawLine(MARGIN_QTY, min + 12, MARGIN_RATE, min + 12, paint);
        }
        canvas.drawLine(MARGIN_QTY, min, MARGIN_QTY, max, paint);
        if (MARGIN_UNIT > 0) {
            canvas.drawLine(MARGIN_UNIT, min, MARGIN_UNIT, max, paint);
        }
        canvas.drawLine(MARGIN_RATE, min, MARGIN_RATE, max, paint);
        canvas.drawLine(MARGIN_DESC, min, MARGIN_DESC, max, paint);
        canvas.drawLine(MARGIN_AMOUNT, min, MARGIN_AMOUNT, max, paint);
        canvas.drawLine(MARGIN_LEFT, max, MARGIN_RIGHT, max, paint);
    }

    /**
     * Draws one page. Page 1 starts at item 0; a later page resumes after lastPrintItemPosition,
     * or draws only the total block when every item is done. The totals are added only on the page
     * where they fit; otherwise the columns are closed at the footer start and the totals move to
     * a later page.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void drawPage(PdfDocument.Page page, int pageno) {
        canvas = page.getCanvas();
        // createPdf passes a zero-based index; headers and the page-1 test use the one-based
        // number.
        PageNo = pageno + 1;

        createPageHeaders();

        leftMargin = MARGIN_LEFT;
        if (PageNo == 1) {
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String itemname = DetailCur.getString(1);
                // Measured with the size createPageHeaders left set, NORMAL_SIZE.
                paint.getTextBounds(itemname, 0, itemname.length(), bounds);

                int itemnamelines = 1;
                // A name wider than its column takes two lines, so the row needs 25 points instead
                // of 10.
                if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME) {
                    itemnamelines = 2;
                }
                // If the row would pass 715 the columns are closed where it would end and the loop
                // stops; lastPrintItemPosition keeps the previous index, so this item starts the
                // next page. Example: baseLine 700 with a two-line name gives 725 > 715.
                if ((baseLine + (itemnamelines == 1 ? 10 : 25)) > MARGIN_TOP_FOOTER_START) {
                    drawDataColumn(HEADING_TOP, baseLine + (itemnamelines == 1 ? 10 : 25));
                    break;
                } else {
                    lastPrintItemPosition = i;
                }
                paint.setTextAlign(Paint.Align.LEFT);

                canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, baseLine, paint);

                int ytemp = 0;
                if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME) {
                    int spacesize = bounds.width() / itemname.length();
                    String[] textLines = itemname.split(" ");
                    int xaxiz = 10;
                    for (int l = 0; l < textLines.length; l++) {
                        paint.getTextBounds(textLines[l].trim(), 0, textLines[l].trim().length(), bounds);
                        if (MARGIN_ITEM_NAME + xaxiz + bounds.width() <= MARGIN_HSN) {
                            canvas.drawText(textLines[l].trim(), MARGIN_ITEM_NAME + xaxiz, baseLine + ytemp, paint);
                            xaxiz = xaxiz + bounds.width() + spacesize;
                        } else {
                            ytemp = ytemp + 10;
                            canvas.drawText(textLines[l].trim(), MARGIN_ITEM_NAME + 10, baseLine + ytemp, paint);
                            xaxiz = 10 + bounds.width() + spacesize;
                        }
                    }
                } else {
                    canvas.drawText(itemname, MARGIN_ITEM_NAME + 10, baseLine, paint);
                }
                paint.setTextAlign(Paint.Align.LEFT);
                // The HSN code comes from column 2, and the tax rate from column 8, centred in the
                // tax column.
                if ((permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())) {
                    if (MARGIN_TAX > 0) {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2), baseLine, paint);
                        paint.setTextAlign(Paint.Align.LEFT);
                    } else {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                    }
                }
                paint.setTextAlign(Paint.Align.RIGHT);
                // X values are printed only when columns 29 and 30 are both positive.
                if (DetailCur.getDouble(29) > 0 && DetailCur.getDouble(30) > 0) {
                    canvas.drawText(String.valueOf(DetailCur.getDouble(29)), MARGIN_XCOUNT - 2, baseLine, paint);
                    canvas.drawText(String.valueOf(DetailCur.getDouble(30)), MARGIN_QTY - 2, baseLine, paint);
                }
                // Shipped (columns 19 + 20) is right-aligned in the SHIPPED cell and billed
                // (column 19) in the BILLED cell, with decimals from column 26. Without a unit
                // column, unit column 24 is appended, and a second line shows columns 21/22 in
                // unit 25 with decimals from column 27, unless that unit is blank or "Not
                // Applicable". ytemp is forced to at least 10 so that second line fits.
                if (Utils.getApplicationFeatures().freeQty == 1) {
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), MARGIN_RATE - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), MARGIN_RATE - 2, baseLine, paint);
                        if (ytemp <= 0) {
                            ytemp = ytemp + 10;
                        }
                        if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + ytemp, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_RATE - 2, baseLine + ytemp, paint);
                        }
                    }
                } else {
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), MARGIN_RATE - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), MARGIN_RATE - 2, baseLine, paint);
                        if (ytemp <= 0) {
                            ytemp = ytemp + 10;
                        }
                        if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_RATE - 2, baseLine + ytemp, paint);
                        }
                    }
                }
                paint.setTextAlign(Paint.Align.RIGHT);
                // The rate uses column 6 with currency decimals. With a unit column, column 5
                // fills it; otherwise "Per" and column 23 go under the rate.
                if (MARGIN_UNIT > 0) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                    if (ytemp <= 0) {
                        ytemp = ytemp + 10;
                    }
                    canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + ytemp, paint);
                }
                // Discount is column 10, formatted by MRApplication.decimal; the line amount is
                // column 17.
                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 3, baseLine, paint);
                // A row takes 15 points plus any extra lines: 15 for a single line, 25 for a
                // wrapped name or a unit line.
                baseLine = baseLine + 15 + ytemp;
            }// END FOR LOOP
            //PRINT TOTAL BLOCK

            if (lastPrintItemPosition + 1 == DetailCur.getCount()) {
                // The right side works out to min(715, 683) = 683 with defaults, because
                // MARGIN_TOP_LAST_ITEMFIELD was reduced by the same HSNSUMMARYSIZE. Example with
                // two ledgers and three HSN rows: baseLine + 20 + 20 + 110 must stay under 683, so
                // baseLine under 533.
                if ((baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                    DataSubTotalCur.moveToPosition(0);

                    paint.setTextAlign(Paint.Align.RIGHT);
                    // The subtotal sits 10 points under the last row, from column 0 of
                    // DataSubTotalCur; the ledger lines follow in bold, 10 points apart.
                    baseLine = baseLine + 10;
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 3, baseLine, paint);
                    baseLine = baseLine + 10;
                    paint.setFakeBoldText(true);
                    for (int l = 0; l < LedgerCur.getCount(); l++) {
                        LedgerCur.moveToPosition(l);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 3, baseLine, paint);
                        baseLine = baseLine + 10;
                    }
                    // The grand total goes at the fixed MARGIN_TOP_LAST_TOTAL_FIELD, not at
                    // baseLine, with a short rule above it across the amount column. Example with
                    // three HSN rows: the rule is at 574 and the total at 583.
                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
                    paint.setFakeBoldText(false);
                    // The columns close one point under the total, and the HSN area starts one
                    // point lower still.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();
                } else {
                    // The totals do not fit, so the columns close at the footer start and the
                    // totals go to a later page.
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                }
            }
        } else {
            // All items were drawn on an earlier page, so this page carries only the subtotal,
            // ledger lines, grand total, HSN area and footer.
            if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                // NOT TO DO LOOP PRINT TOTAL BLOCK
                if (!totalsPrinted && (baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 3, baseLine, paint);
                    baseLine = baseLine + 10;
                    for (int l = 0; l < LedgerCur.getCount(); l++) {
                        LedgerCur.moveToPosition(l);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 3, baseLine, paint);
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
            } else {
                // Same row layout as the page-1 loop, starting after lastPrintItemPosition; a
                // layout change has to be made in both loops.
                for (int i = (lastPrintItemPosition + 1); i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);
                    String itemname = DetailCur.getString(1);
                    paint.getTextBounds(itemname, 0, itemname.length(), bounds);
                    int itemnamelines = 1;
                    if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME)
                        itemnamelines = 2;
                    if ((baseLine + (itemnamelines == 1 ? 10 : 25)) > MARGIN_TOP_FOOTER_START) {
                        drawDataColumn(HEADING_TOP, baseLine + (itemnamelines == 1 ? 10 : 25));
                        break;
                    } else {
                        lastPrintItemPosition = i;
                    }
                    paint.setTextAlign(Paint.Align.LEFT);

                    canvas.drawText(String.valueOf(i + 1), MARGIN_SL + 2, baseLine, paint);
                    int ytemp = 0;
                    if (bounds.width() > MARGIN_HSN - MARGIN_ITEM_NAME) {
                        int spacesize = bounds.width() / itemname.length();
                        String[] textLines = itemname.split(" ");
                        int xaxiz = 10;
                        for (int l = 0; l < textLines.length; l++) {
                            paint.getTextBounds(textLines[l].trim(), 0, textLines[l].trim().length(), bounds);
                            if (MARGIN_ITEM_NAME + xaxiz + bounds.width() <= MARGIN_HSN) {
                                canvas.drawText(textLines[l].trim(), MARGIN_ITEM_NAME + xaxiz, baseLine + ytemp, paint);
                                xaxiz = xaxiz + bounds.width() + spacesize;
                            } else {
                                ytemp = ytemp + 10;
                                canvas.drawText(textLines[l].trim(), MARGIN_ITEM_NAME + 10, baseLine + ytemp, paint);
                                xaxiz = 10 + bounds.width() + spacesize;
                            }
                        }
                    } else {
                        canvas.drawText(itemname, MARGIN_ITEM_NAME + 10, baseLine, paint);
                    }
                    paint.setTextAlign(Paint.Align.LEFT);
                    if ((permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())) {
                        if (MARGIN_TAX > 0) {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);

                            paint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2), baseLine, paint);
                            paint.setTextAlign(Paint.Align.LEFT);
                        } else {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        }
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);
                    if (DetailCur.getDouble(29) > 0 && DetailCur.getDouble(30) > 0) {
                        canvas.drawText(String.valueOf(DetailCur.getDouble(29)), MARGIN_XCOUNT - 2, baseLine, paint);
                        canvas.drawText(String.valueOf(DetailCur.getDouble(30)), MARGIN_QTY - 2, baseLine, paint);
                    }
                    if (Utils.getApplicationFeatures().freeQty == 1) {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), MARGIN_RATE - 2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), MARGIN_RATE - 2, baseLine, paint);
                            if (ytemp <= 0) {
                                ytemp = ytemp + 10;
                            }
                            if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + ytemp, paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_RATE - 2, baseLine + ytemp, paint);
                            }
                        }
                    } else {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), MARGIN_RATE - 2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), MARGIN_RATE - 2, baseLine, paint);
                            if (ytemp <= 0) {
                                ytemp = ytemp + 10;
                            }
                            if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_RATE - 2, baseLine + ytemp, paint);
                            }
                        }
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                        if (ytemp <= 0) {
                            ytemp = ytemp + 10;
                        }
                        canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + ytemp, paint);
                    }
                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 3, baseLine, paint);
                    baseLine = baseLine + 15 + ytemp;
                }//END FOR LOOP

                //PRINT TOTAL BLOCK
                if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                    // Same fit test and total block as page 1, using the baseLine left by this
                    // page's rows.
                    if ((baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE) < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {
                        DataSubTotalCur.moveToPosition(0);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine = baseLine + 10;
                        canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 3, baseLine, paint);
                        baseLine = baseLine + 10;
                        paint.setFakeBoldText(true);
                        for (int l = 0; l < LedgerCur.getCount(); l++) {
                            LedgerCur.moveToPosition(l);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 3, baseLine, paint);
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
                    } else {
                        baseLine = MARGIN_TOP_FOOTER_START;
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                    }
                }
            }
        }

        if ((PageNo % 2) == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }

        PdfDocument.PageInfo pageInfo = page.getInfo();
    }

    /**
     * Fills the sale_format_upi_qrtext resource with payment info, phone, narration, the grand
     * total at currency decimals and the upper-case currency code. The text is encoded as a 98 x
     * 98 QR bitmap through the ZXing-based BarcodeEncoder; if encoding throws, null is returned.
     */
    private Bitmap getQrCode() {
        String QRText = context.getString(R.string.sale_format_upi_qrtext,
                dbUtils.getCompanyPaymentInfo(),
                dbUtils.getCompanyPhone(),
                qrNarration,
                String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)),
                dbUtils.getCompanyCurrencyCode().toUpperCase());
        Bitmap qrCode = null;
        try {
            com.journeyapps.barcodescanner.BarcodeEncoder barcodeEncoder = new com.journeyapps.barcodescanner.BarcodeEncoder();
            qrCode = barcodeEncoder.encodeBitmap(QRText, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception e) {
        }
        return qrCode;
    }


    /**
     * Reads the active RegularPrintFormatDetails row whose ServerId is dbUtils.getA4Format(). The
     * first such row replaces the page size, every column position, including the tax and X
     * columns, and ItemTopStarting. With no row the defaults stay. getColumnIndexOrThrow throws if
     * a named column is absent.
     */
    private void updateColumnFieldsAlignment() {
        Cursor cursor = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'", new String[]{String.valueOf(dbUtils.getA4Format())});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                pageHeight = cursor.getInt(cursor.getColumnIndexOrThrow("PaperHeight"));
                pageWidth = cursor.getInt(cursor.getColumnIndexOrThrow("PaperWidth"));
                MARGIN_LEFT = cursor.getInt(cursor.getColumnIndexOrThrow("LeftMargin"));
                MARGIN_SL = cursor.getInt(cursor.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME = cursor.getInt(cursor.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN = cursor.getInt(cursor.getColumnIndexOrThrow("HSN"));
                MARGIN_TAX = cursor.getInt(cursor.getColumnIndexOrThrow("Tax"));
                MARGIN_QTY = cursor.getInt(cursor.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY = cursor.getInt(cursor.getColumnIndexOrThrow("BilledQty"));
                MARGIN_RATE = cursor.getInt(cursor.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT = cursor.getInt(cursor.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC = cursor.getInt(cursor.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT = cursor.getInt(cursor.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT = cursor.getInt(cursor.getColumnIndexOrThrow("RightMargin"));
                MARGIN_XQTY = cursor.getInt(cursor.getColumnIndexOrThrow("XQty"));
                MARGIN_XCOUNT = cursor.getInt(cursor.getColumnIndexOrThrow("XCount"));
                MARGIN_TOP_ITEM_START = cursor.getInt(cursor.getColumnIndexOrThrow("ItemTopStarting"));
            }
            cursor.close();
        }
    }


    /**
     * Draws pages 0 to totalpages-1 at pageWidth x pageHeight and writes them to fileName in the
     * Share folder. The failing file is deleted and the error logged. The document is closed in
     * finally, and drawPage state such as lastPrintItemPosition and totalsPrinted is never reset,
     * so this runs once, with pages in order.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void createPdf() {
        myPdfDocument = new PdfDocument();
        try {
            File pdffolder = null;
            // From API 30 the public Documents directory is used; older builds build the same path
            // from the external storage root.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                pdffolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            } else {
                pdffolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            }
            if (!pdffolder.exists()) {
                pdffolder.mkdirs();
            }
            Utils.deleteFiles(pdffolder);
            // mkdirs is repeated after Utils.deleteFiles, so the folder exists for the new file
            // whatever that call removed.
            if (!pdffolder.exists()) {
                pdffolder.mkdirs();
            }

            File mypath = new File(pdffolder, fileName);
            try (FileOutputStream fOut = new FileOutputStream(mypath)) {

            for (int i = 0; i < totalpages; i++) {
                // The zero-based index becomes the page number; drawPage adds one for the header.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page page = myPdfDocument.startPage(pageInfo);
                drawPage(page, i);
                myPdfDocument.finishPage(page);
            }

            myPdfDocument.writeTo(fOut);
            fOut.close();
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                mypath.delete();
                throw e;
            }
        } catch (Exception e) {
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            // Only ConsigneeCur is closed here; the other cursors passed in are not closed by this
            // class.
            myPdfDocument.close();
            if (ConsigneeCur != null) {
                ConsigneeCur.close();
            }
        }
    }
}
