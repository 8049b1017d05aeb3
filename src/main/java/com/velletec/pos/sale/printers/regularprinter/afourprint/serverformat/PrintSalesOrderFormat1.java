/*
 * Renders a sales order onto PDF pages, A4-sized by default, for Android printing. It is a
 * PrintDocumentAdapter fed by cursors for the company, order header, item lines, ledger rows, HSN
 * tax summary, subtotal and shipping address. The constructor loads column positions from the
 * active print format, shifts columns for the free-quantity and MRP options, estimates content
 * height and fixes totalpages. onLayout reports that count, and onWrite draws every page in order
 * through drawPage: headers, item rows down to y 715, then the subtotal, ledger lines, grand
 * total, HSN table and footer where the items end and space allows. The canvas, the shared Paint,
 * baseLine, lastPrintItemPosition and totalsPrinted live in fields, so pages must be drawn one
 * after another from the first.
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

import com.google.zxing.BarcodeFormat;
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

/**
 * All coordinates are PDF points with y growing downward, and every text y is a baseline, so a row
 * drawn at baseLine sits just above that line.
 */
public class PrintSalesOrderFormat1 extends PrintDocumentAdapter {

    /**
     * One-based number of the page being drawn; drawPage sets it from the zero-based index before
     * the header prints "Page N of M".
     */
    int PageNo;
    /**
     * Page estimate from the constructor; onLayout reports it and onWrite loops over exactly this
     * many pages, so layout only succeeds when it is at least 1.
     */
    public int totalpages = 0;

    /**
     * Canvas of the page drawPage is filling; every drawing helper writes to it.
     */
    private Canvas canvas;
    /**
     * Page size in points, A4 595 by 842 unless the print format replaces it; onWrite builds every
     * PageInfo from these two values.
     */
    private int pageHeight;
    private int pageWidth;
    /**
     * Output document for the current job; onLayout recreates it, while onWrite writes, closes and
     * clears it.
     */
    public PdfDocument myPdfDocument;

    /**
     * Column edges as x positions in points. Each value is the left edge of one column and the
     * right edge of the one before, so numbers drawn right-aligned end 2 or 3 points left of the
     * next edge. The defaults hold only when no active print format row overrides them.
     */
    private int MARGIN_LEFT = 30;
    private int MARGIN_SL = 30;
    private int MARGIN_ITEM_NAME = 50;
    private int MARGIN_HSN = 260;
    private int MARGIN_QTY = 300;
    private int MARGIN_BILLQTY = 342;
    private int MARGIN_MRP = 384;
    private int MARGIN_RATE = 429;
    private int MARGIN_UNIT = 474;
    private int MARGIN_DESC = 500;
    private int MARGIN_AMOUNT = 522;
    private int MARGIN_RIGHT = 565;
    /**
     * Zero means no separate tax-percent column; the header, the rows and the column lines all
     * test it for greater than 0 before using it.
     */
    private int MARGIN_TAX = 0;

    /**
     * Extra height reserved for the shipping-address block: 50 when permissions.CA is 1, otherwise
     * 0. It is added both to the item start used by the estimate and to the header's baseLine.
     */
    private int LINE_MARGIN_WIDTH_CONSIGNEE = 0;

    /**
     * Baseline of the title row; the border top is 12 below it and the border bottom, rectto, is
     * 768 below it, at 800.
     */
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800;

    /**
     * Used only for the page-count estimate; drawPage starts rows wherever createPageHeaders
     * leaves baseLine.
     */
    private int MARGIN_TOP_ITEM_START = 178;
    /**
     * Item rows stop at this height (drawPage compares with the literal 715), and the footer text
     * starts 10 above it.
     */
    private final int MARGIN_TOP_FOOTER_START = 715;

    /**
     * Rule above the grand total and the grand total's baseline; the constructor moves both up by
     * the HSN area height, so the tax table fits between the total and the footer.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683;
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;

    private final String qrNarration = "";

    /**
     * Text sizes in points; NORMAL_SIZE is the body size, and TOTAL_SIZE is used only for the
     * grand total figure.
     */
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;

    /**
     * Every cursor is read by column index, so the column order of each query is part of this
     * class's contract. Methods reposition a cursor with moveToFirst or moveToPosition before
     * reading it.
     */
    private final Context context;
    private final Cursor CompanyCur;
    private final Cursor MasterCur;
    private final Cursor DetailCur;
    private final Cursor LedgerCur;
    private final Cursor FootCur;
    private final Cursor HSNSummaryCur;
    private final Cursor DataSubTotalCur;
    private Cursor ConsigneeCur;
    /**
     * Feature flags: gstTax 1000 turns off the tax columns and the HSN table, freeQty 1 adds the
     * shipped and billed columns, and CA 1 adds the shipping address.
     */
    private final ApplicationPermissions permissions;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;

    /**
     * The single Paint and Rect are shared by every drawing method. Each method sets the
     * alignment, size, style and bold it needs, so changing the call order can carry one method's
     * settings into the next.
     */
    private final Typeface typeface;
    private final Paint paint;
    private final Rect bounds;

    /**
     * Height reserved for the amount in words, the HSN tax table and the tax in words: 74 plus 12
     * per HSN row, or 74 alone when gstTax is 1000.
     */
    private int HSNSUMMARYSIZE = 0;
    /**
     * Top of the item heading row, set by createPageHeaders; drawDataColumn starts the vertical
     * column rules here.
     */
    private int HEADING_TOP = 0;
    /**
     * Index of the last item row drawn. It carries over from one drawPage call to the next so that
     * later pages resume after it, and onWrite resets it to 0.
     */
    private int lastPrintItemPosition = 0;
    /**
     * Set by createpageFooter so that the totals, HSN area and footer appear on only one page.
     */
    private boolean totalsPrinted = false;
    /**
     * Decimal places for every money String.format pattern; for example 2 gives "%.2f".
     */
    private int currencyNOD = 2;

    /**
     * The cursors must already hold the order's data. The constructor reads the item, ledger and
     * HSN counts to fix totalpages, so later changes to those cursors do not change the page
     * count.
     */
    public PrintSalesOrderFormat1(Context context, Cursor company, Cursor master, Cursor detail, Cursor ledger, Cursor foot, Cursor hsnSummary, Cursor subTotal, Cursor consigneeCur) {

        this.context = context;
        this.CompanyCur = company;
        this.MasterCur = master;
        this.DetailCur = detail;
        this.LedgerCur = ledger;
        this.FootCur = foot;
        this.HSNSummaryCur = hsnSummary;
        this.DataSubTotalCur = subTotal;
        this.ConsigneeCur = consigneeCur;
        this.permissions = Utils.getApplicationFeatures();
        PageNo = 0;

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;

        // Read once here; all money formatting below uses this value.
        currencyNOD = dbUtils.getCurrencyDecimals();

        // Defaults are A4 in points. updateColumnFieldsAlignment may replace the size and every
        // column edge, so it needs db and dbUtils assigned first. It must also run before the CA
        // and column-shift steps below, because they adjust whatever values it loaded.
        pageHeight = 842;
        pageWidth = 595;
        updateColumnFieldsAlignment();

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);
        bounds = new Rect();

        // The shipping-address block pushes the item start 50 points down; for example 178 becomes
        // 228.
        if (permissions.CA == 1) {
            LINE_MARGIN_WIDTH_CONSIGNEE = 50;
            MARGIN_TOP_ITEM_START = MARGIN_TOP_ITEM_START + LINE_MARGIN_WIDTH_CONSIGNEE;
        }

        // Without free quantity there is no billed column, so HSN and QTY move right by the gap
        // between BILLQTY and the next visible column. That gap is 429 - 342 = 87 with MRP hidden,
        // or 384 - 342 = 42 with MRP printed. In the second case QTY lands on 342, the old billed
        // edge, and HSN moves from 260 to 302, which widens the item name.
        if (permissions.freeQty == 0) {
            int MARGIN_MRP_RATE_DIF;

            if (!dbUtils.isMrpInPrint() || MARGIN_MRP <= 0) {
                MARGIN_MRP_RATE_DIF = MARGIN_RATE - MARGIN_BILLQTY;
            } else {
                MARGIN_MRP_RATE_DIF = MARGIN_MRP - MARGIN_BILLQTY;
            }

            MARGIN_HSN = MARGIN_HSN + MARGIN_MRP_RATE_DIF;
            MARGIN_QTY = MARGIN_QTY + MARGIN_MRP_RATE_DIF;

            // The tax column edge moves with the others only when the format defines one.
            if (MARGIN_TAX != 0) {
                MARGIN_TAX = MARGIN_TAX + MARGIN_MRP_RATE_DIF;
            }

        } else {

            // With MRP hidden, every column left of rate moves right into the MRP space: dif = 429
            // - 384 = 45, so HSN → 305, QTY → 345, BILLQTY → 387. With MRP printed, or no MRP
            // column, the difference is 0 and nothing moves.
            int MARGIN_MRP_RATE_DIF;
            if (!dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                MARGIN_MRP_RATE_DIF = MARGIN_RATE - MARGIN_MRP;
            } else {
                MARGIN_MRP_RATE_DIF = MARGIN_MRP - MARGIN_MRP;
            }

            MARGIN_HSN = MARGIN_HSN + MARGIN_MRP_RATE_DIF;
            MARGIN_QTY = MARGIN_QTY + MARGIN_MRP_RATE_DIF;
            MARGIN_BILLQTY = MARGIN_BILLQTY + MARGIN_MRP_RATE_DIF;

            if (MARGIN_TAX != 0) {
                MARGIN_TAX = MARGIN_TAX + MARGIN_MRP_RATE_DIF;
            }
        }

        // Each item name is classed as one or two lines by measuring it at 8 points, the body size
        // drawPage uses. This loop moves the detail cursor, and drawPage repositions it before
        // every read.
        int itemCount1Line = 0;
        int itemCount2Line = 0;

        if (detail.getCount() > 0) {

            for (int i = 0; i < detail.getCount(); i++) {
                detail.moveToPosition(i);
                String itemName = detail.getString(1);
                paint.setTextSize(8);
                paint.getTextBounds(itemName, 0, itemName.length(), bounds);

                if ((bounds.width() + 20) > MARGIN_HSN - MARGIN_ITEM_NAME) {
                    itemCount2Line++;
                } else {
                    itemCount1Line++;
                }
            }
        }

        // Each row lands in exactly one of the two counts, so every row adds 25 in all. On top of
        // that come 20 for the subtotal, 10 per ledger row and 87 of fixed space.
        int PDFHEIGHT = (detail.getCount() * 15) + (itemCount1Line * 10) + (itemCount2Line * 10) + 20 + (ledger.getCount() * 10) + 87;

        // With tax printing on, the HSN area needs 74 points plus 12 per HSN row, and the last
        // item rule and grand total move up by that much. Example: three rows reserve 74 + 36 =
        // 110, moving the rule from 683 to 573 and the total from 693 to 583. With gstTax 1000
        // only 74 is reserved.
        if (permissions.gstTax != 1000) {
            HSNSUMMARYSIZE = 74 + (hsnSummary.getCount() * 12);
            PDFHEIGHT = PDFHEIGHT + HSNSUMMARYSIZE;

            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - (74 + (hsnSummary.getCount() * 12));
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - (74 + (hsnSummary.getCount() * 12));
        } else {
            HSNSUMMARYSIZE = 74;
            PDFHEIGHT = PDFHEIGHT + HSNSUMMARYSIZE;

            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74;
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74;
        }

        // Page count is the estimated content height divided by the usable band from the item
        // start down to the footer start (715), where rows stop. Example with defaults, 10
        // one-line items, 2 ledger rows and 3 HSN rows: 150 + 100 + 20 + 20 + 87 + 110 = 487, and
        // ceil(487 / 537) = 1. With CA == 1 the band is 715 - 228 = 487.
        totalpages = (int) Math.ceil((double) PDFHEIGHT / (double) (MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START));
        // Shows the computed page count as a long toast whenever the adapter is built.
        Utils.showToast("Pages " + totalpages, Toast.LENGTH_LONG);
    }

    /**
     * Draws the shipping address below the buyer block, starting at baseline y with text at x +
     * 10. i is the running baseline, and each wrapped piece or tax-id line adds 10 to it.
     */
    private void PrintConsigneeDetails(int y, int x) {

        int i;
        canvas.drawText("Shipping Address,", x + 4, y, paint);
        i = y + 12;

        // A null or empty consignee cursor falls back to the order's own party name, address, tax
        // id and state from MasterCur.
        if ((ConsigneeCur == null) || (ConsigneeCur.getCount() <= 0)) {

            paint.setFakeBoldText(true);
            paint.setTextSize(10.0f);
            canvas.drawText(MasterCur.getString(4), x + 10, i, paint);
            // The name sits 12 below the caption, and the address starts 10 lower, at y + 22.
            i = (y + 10) + 12;

            paint.setFakeBoldText(false);
            paint.setTextSize(8.0f);

            // Addresses longer than 48 characters are split by Utils.getsplitByNumber with 45, and
            // each piece gets its own line, 10 apart.
            if (MasterCur.getString(5).length() > 48) {
                String[] word = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);

                for (int z = 0; z < word.length; z++) {
                    canvas.drawText(word[z], x + 10, i, paint);
                    i = i + 10;
                }

            } else {
                canvas.drawText(MasterCur.getString(5), x + 10, i, paint);
                // A short address takes one line, so the next line goes to y + 32.
                i = (y + 20) + 12;
            }

            if (MasterCur.getString(10).trim().length() > 0) {
                // The label follows the gstTax feature: 1 prints GSTIN, and any other value prints
                // TRN.
                canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + MasterCur.getString(10), x + 10, i, paint);
                i = i + 10;
            }

            if (MasterCur.getString(11).trim().length() > 0) {
                // The state is the last line here, so i is not advanced after it.
                canvas.drawText("State : " + MasterCur.getString(11), x + 10, i, paint);
            }

        } else {
            // Only the first consignee row is printed.
            ConsigneeCur.moveToPosition(0);

            paint.setFakeBoldText(true);
            paint.setTextSize(10.0f);
            canvas.drawText(ConsigneeCur.getString(0), x + 10, i, paint);
            i = (y + 10) + 12;

            paint.setFakeBoldText(false);
            paint.setTextSize(8.0f);

            // Columns 1 to 3 are free-text lines; each non-empty one is trimmed, split at 45 and
            // printed piece by piece.
            if (ConsigneeCur.getString(1).isEmpty() == false) {
                String[] word = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);

                for (int z = 0; z < word.length; z++) {
                    canvas.drawText(word[z], x + 10, i, paint);
                    i = i + 10;
                }
            }

            if (ConsigneeCur.getString(2).isEmpty() == false) {
                String[] word = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);

                for (int z = 0; z < word.length; z++) {
                    canvas.drawText(word[z], x + 10, i, paint);
                    i = i + 10;
                }
            }

            if (ConsigneeCur.getString(3).isEmpty() == false) {
                String[] word = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);

                for (int z = 0; z < word.length; z++) {
                    canvas.drawText(word[z], x + 10, i, paint);
                    i = i + 10;
                }
            }

            if (ConsigneeCur.getString(10).trim().isEmpty() == false) {
                canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + ConsigneeCur.getString(10), x + 10, i, paint);
                i = i + 10;
            }

            // Columns 4 to 6 are joined with commas, skipping empty ones. Column 7 follows after
            // "-", or after "PIN :" when nothing came before it. Example: "A", "", "C", "D" gives
            // "A,C-D".
            String address = "";
            if (ConsigneeCur.getString(4).isEmpty() == false) {
                address = address + ConsigneeCur.getString(4).trim();
            }
            if (ConsigneeCur.getString(5).isEmpty() == false) {
                address = address + (address.trim().isEmpty() ? ConsigneeCur.getString(5).trim() : "," + ConsigneeCur.getString(5).trim());
            }

            if (ConsigneeCur.getString(6).isEmpty() == false) {
                address = address + (address.trim().isEmpty() ? ConsigneeCur.getString(6).trim() : "," + ConsigneeCur.getString(6).trim());
            }

            if (ConsigneeCur.getString(7).isEmpty() == false) {
                address = address + (address.trim().isEmpty() ? "PIN :" : "-") + ConsigneeCur.getString(7).trim();
            }

            // The joined line is drawn once, without wrapping.
            if (address.isEmpty() == false) {
                canvas.drawText(address, x + 10, i, paint);
            }
        }
    }

    private int computePageCount(PrintAttributes printAttributes) {
        int itemsPerPage = 4;
        PrintAttributes.MediaSize pageSize = printAttributes.getMediaSize();
        if (!pageSize.isPortrait()) {
            itemsPerPage = 6;
        }
        int printItemCount = 1;
        int pageCount = (int) Math.ceil(printItemCount / itemsPerPage);
        return pageCount;
    }

    /**
     * Drawing cursor shared by every method: baseLine is the current y, rectfr and rectto are the
     * top and bottom of the outer border, and leftMargin is the current x anchor. Each method
     * overwrites them, so they only mean something in the call order drawPage uses.
     */
    int baseLine;
    int rectfr;
    int rectto;
    int leftMargin;

    /**
     * Draws the fixed top of each page and leaves baseLine on the first item row. Default trace
     * with a GSTIN line and no consignee: title at 32, border top at 44, company block from 56,
     * heading row top at 154, heading rule at 176, first row at 186.
     */
    private void createPageHeaders() {

        baseLine = MARGIN_TOP_START;
        leftMargin = 296;

        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        // The title is centred on x 296, near the middle of the 595-point page.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("Sales Order", leftMargin, baseLine, paint);

        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Page " + PageNo + " of " + totalpages, MARGIN_RIGHT - 3, baseLine + 10, paint);

        // The border top is 12 below the title baseline, and the bottom is fixed at 768 below
        // MARGIN_TOP_START, which is 800.
        rectfr = baseLine = baseLine + 12;
        rectto = MARGIN_TOP_START + 768;

        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);

        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.LEFT);

        //INV
        canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);
        // Invoice number and date share a 14-point cell at the top of the right half. The rule
        // under it starts at x 300, and a divider at 430 separates the number from the date.
        canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", 304, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 440, baseLine + 10, paint);

        // The order date is stored as year-month-day text and printed as day/month/year.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = myFormat.parse(MasterCur.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String saleDate = df.format(date);

        paint.setTextSize(9.0f);
        canvas.drawText(saleDate, 470, baseLine + 10, paint);

        paint.setFakeBoldText(true);

        // Company block: the name at 12 points, then one 8-point line per field, each 10 below the
        // last.
        baseLine = baseLine + 12;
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
        // An empty pin still uses a line, drawn as an empty string.
        canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;

        // The company tax-id line appears, and takes a line, only when tax printing is on and the
        // company is registered.
        if ((Utils.getApplicationFeatures().gstTax != 1000) && (!dbUtils.isUnregisteredCompany())) {
            canvas.drawText((permissions.gstTax == 1 ? "GSTIN :" : "TRN :") + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine = baseLine + 10;
        }

        // The FSSAI line does not advance baseLine; the following + 8 is the only space left under
        // it.
        if (CompanyCur.getString(35).trim().length() > 0) {
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
        }

        baseLine = baseLine + 8;

        // Buyer details are placed relative to the top of the bordered area (rectfr)
        canvas.drawText("Buyer Address,", 304, rectfr + 28, paint);
        paint.setFakeBoldText(true);

        paint.setTextSize(10.0f);
        canvas.drawText(MasterCur.getString(4), 310, rectfr + 37, paint);

        // Buyer lines use their own counter, buyeraddress, so the right half grows downward
        // without moving the left column's baseLine. Default trace: caption at 72, name at 81,
        // address from 91.
        int buyeraddress = rectfr + 47;

        paint.setFakeBoldText(false);
        paint.setTextSize(8.0f);

        // Same wrapping rule as the shipping block: over 48 characters is split at 45, and a
        // single line moves the counter to rectfr + 57.
        if (MasterCur.getString(5).length() > 48) {
            String[] word = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);

            for (int z = 0; z < word.length; z++) {
                canvas.drawText(word[z], 310, buyeraddress, paint);
                buyeraddress = buyeraddress + 10;
            }

        } else {
            canvas.drawText(MasterCur.getString(5), 310, buyeraddress, paint);
            buyeraddress = rectfr + 57;
        }

        if (MasterCur.getString(10).trim().length() > 0) {
            canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + MasterCur.getString(10), 310, buyeraddress, paint);
            buyeraddress = buyeraddress + 10;
        }

        if (MasterCur.getString(11).trim().length() > 0) {
            // The state code is looked up by dbUtils from the trimmed state name.
            canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode(MasterCur.getString(11).trim()), 310, buyeraddress, paint);
            buyeraddress = buyeraddress + 10;
        }

        // With CA set, a rule under the buyer block marks where the shipping address begins, 10
        // below that rule.
        if (permissions.CA == 1) {

            canvas.drawLine(300, buyeraddress, MARGIN_RIGHT, buyeraddress, paint);
            PrintConsigneeDetails(buyeraddress + 10, 300);

        }

        // The 50 points reserved for the shipping address push the item heading down.
        baseLine = baseLine + LINE_MARGIN_WIDTH_CONSIGNEE;

        //DETAILS
        canvas.drawLine(300, 44, 300, baseLine, paint);
        // The divider between the company and buyer halves runs from the border top, 44 with
        // defaults, down to the heading row, which spans the full width.
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        // Captions are centred between a column's edge and the next column's edge; for example
        // DISC sits at 500 + (522 - 500) / 2 = 511.
        canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, paint);
        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);

        paint.setTextAlign(Paint.Align.CENTER);

        /**** HSN / Tax% Table Heading ****/
        if ((permissions.gstTax != 1000) && (!dbUtils.isUnregisteredCompany())) {
            // Without a tax column HSN spans up to QTY; with one, HSN stops at MARGIN_TAX and TAX%
            // fills the rest.
            if (MARGIN_TAX > 0) {
                canvas.drawText(" HSN", MARGIN_HSN + ((MARGIN_TAX - MARGIN_HSN) / 2), baseLine + 10, paint);
                canvas.drawText("TAX%", MARGIN_TAX + ((MARGIN_QTY - MARGIN_TAX) / 2), baseLine + 10, paint);
            } else {
                canvas.drawText(" HSN", MARGIN_HSN + ((MARGIN_QTY - MARGIN_HSN) / 2), baseLine + 10, paint);
            }
        }

        /**** For display selected table Heading Qty/Amount ****/
        if (Utils.getApplicationFeatures().freeQty == 1) {
            canvas.drawText("QUANTITY", MARGIN_QTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - MARGIN_QTY) / 2), baseLine + 10, paint);
            canvas.drawText("SHIPPED", MARGIN_QTY + ((MARGIN_BILLQTY - MARGIN_QTY) / 2), baseLine + 20, paint);
            canvas.drawText("BILLED", MARGIN_BILLQTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - MARGIN_BILLQTY) / 2), baseLine + 20, paint);

        } else {
            canvas.drawText("QUANTITY", MARGIN_QTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - MARGIN_QTY) / 2), baseLine + 10, paint);
        }

        // The MRP caption and column appear only when the setting is on and the format gives MRP
        // an edge above 0.
        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
            canvas.drawText("MRP", MARGIN_MRP + ((MARGIN_RATE - MARGIN_MRP) / 2), baseLine + 10, paint);
        }

        /**** For display selected table Heading Rate/Amount ****/
        if (MARGIN_UNIT > 0) {
            // With a unit column, RATE stops at MARGIN_UNIT and UNIT fills up to DISC. Without
            // one, RATE spans to DISC and each row prints its unit under the rate.
            canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_UNIT - MARGIN_RATE) / 2), baseLine + 10, paint);
            canvas.drawText("UNIT", MARGIN_UNIT + ((MARGIN_DESC - MARGIN_UNIT) / 2), baseLine + 10, paint);
        } else {
            canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_DESC - MARGIN_RATE) / 2), baseLine + 10, paint);
        }

        canvas.drawText("DISC", MARGIN_DESC + ((MARGIN_AMOUNT - MARGIN_DESC) / 2), baseLine + 10, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 3, baseLine + 10, paint);

        // The rule 22 below the heading top closes both caption lines, and the first row's
        // baseline is 10 under that rule.
        HEADING_TOP = baseLine;
        baseLine = baseLine + 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine + 10;
    }

    /**
     * Draws the amount in words and, unless gstTax is 1000, the HSN tax table with its rules and
     * the tax in words. Trace with three rows and lastfootrowcount 585: words at 595 and 605,
     * table head at 615, rows from 637, total rule at 685, tax in words at 695.
     */
    private void createHSNArea(int count, int lastfootrowcount, double grandtotal) {

        baseLine = lastfootrowcount + 10;
        leftMargin = MARGIN_LEFT;

        System.out.println("#### : HSN : STRAT :" + baseLine);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(10);

        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        // grandtotal is spelled out by EnglishNumberToWords after the main currency name.
        canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(grandtotal), leftMargin + 10, baseLine + 10, paint);
        paint.setFakeBoldText(false);

        paint.setTextSize(8);

        baseLine = baseLine + 20;
        if (Utils.getApplicationFeatures().gstTax != 1000) {

            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint); //Head

            canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
            canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
            canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);

            MasterCur.moveToFirst();

            // A same-state sale under GST (gstTax 1 and buyer state equal to the company state)
            // splits tax into central and state halves. Every other case shows a single integrated
            // tax group.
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

            // Top of the HSN table header, used for the full-height column lines
            int hsnHeadTop = baseLine;
            // From here lastfootrowcount marks the bottom of the group captions, 15 below the
            // header top. The rate and amount dividers start there, so each group caption stays
            // one cell.
            lastfootrowcount = baseLine + 15;

            // Short rules 12 below the header top underline the two tax group captions.
            canvas.drawLine(205, baseLine + 12, 320, baseLine + 12, paint);
            canvas.drawLine(320, baseLine + 12, 435, baseLine + 12, paint);

            paint.setFakeBoldText(false);
            baseLine = baseLine + 22;

            System.out.println("#### : HSN : HEAD END :" + baseLine);

            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            // The taxable total sums raw values, while the tax totals add each row already rounded
            // to currencyNOD places, so they agree with the printed row figures.
            double Gtaxable = 0.00;
            double Gcgst = 0.00;
            double Gsgst = 0.00;
            double GmainTax = 0.00;

            for (int row = 0; row < count; row++) {

                HSNSummaryCur.moveToPosition(row);

                paint.setTextAlign(Paint.Align.LEFT);

                Gtaxable = Gtaxable + HSNSummaryCur.getDouble(1);
                Gcgst = Gcgst + dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                Gsgst = Gsgst + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);

                canvas.drawText(HSNSummaryCur.getString(0), 42f, baseLine + 10, paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), 203f, baseLine + 10, paint);

                if (permissions.gstTax == 1) {

                    if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                        // Rates come from columns 2 and 3 as text and amounts from columns 4 and
                        // 5. The row's total tax is their rounded sum, drawn at the right margin.
                        canvas.drawText(HSNSummaryCur.getString(2) + "%", 248f, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)), 318f, baseLine + 10, paint);
                        canvas.drawText(HSNSummaryCur.getString(3) + "%", 363f, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), 433f, baseLine + 10, paint);

                        GmainTax = GmainTax + dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);

                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), MARGIN_RIGHT - 3, baseLine + 10, paint);
                    } else {

                        // Integrated rows take the rate from column 7 and the amount from column
                        // 6; the amounts are drawn 2 points lower than the HSN code.
                        GmainTax = GmainTax + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);

                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318f, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433f, baseLine + 12, paint);

                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 3, baseLine + 12, paint);
                    }
                } else {

                    GmainTax = GmainTax + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);

                    canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318f, baseLine + 12, paint);

                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433f, baseLine + 12, paint);

                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 3, baseLine + 12, paint);
                }

                // Each row is 12 points high, with a full-width rule under it.
                baseLine = baseLine + 12;
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            }

            // One more 12-point band holds the Total row, whose text sits 3 above its closing
            // rule.
            baseLine = baseLine + 12;
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            // setFlags(0) clears all paint flags, fake bold among them.
            paint.setFlags(0);
            paint.setFakeBoldText(false);

            paint.setTextSize(NORMAL_SIZE);
            canvas.drawText("Total", 42f, baseLine - 3, paint);

            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", Gtaxable), 203f, baseLine - 3, paint);
            canvas.drawText(String.format("%." + currencyNOD + "f", GmainTax), MARGIN_RIGHT - 3, baseLine - 3, paint);

            if (permissions.gstTax == 1) {

                if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(Gcgst, currencyNOD)), 318f, baseLine - 3, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(Gsgst, currencyNOD)), 433f, baseLine - 3, paint);
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(GmainTax, currencyNOD)), 433f, baseLine - 3, paint);
                }
            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(GmainTax, currencyNOD)), 433f, baseLine - 3, paint);
            }

            paint.setFlags(0);
            paint.setFakeBoldText(false);

            paint.setTextSize(NORMAL_SIZE);

            // Full-height dividers run from the header top to the total rule. In the split layout
            // the 320 divider between the two groups is also full height, while the rate/amount
            // dividers at 250 and 365 start below the captions.
            canvas.drawLine(150f, baseLine, 150f, hsnHeadTop, paint);
            canvas.drawLine(205f, baseLine, 205f, hsnHeadTop, paint);
            canvas.drawLine(435f, baseLine, 435f, hsnHeadTop, paint);

            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawLine(250f, baseLine, 250f, lastfootrowcount, paint);
                canvas.drawLine(365f, baseLine, 365f, lastfootrowcount, paint);
                canvas.drawLine(320f, baseLine, 320f, hsnHeadTop, paint);
            } else {
                // The integrated layout has one short divider, at 320, between rate and amount.
                canvas.drawLine(320f, baseLine, 320f, lastfootrowcount, paint);
            }

            paint.setTextAlign(Paint.Align.LEFT);

            // The tax in words uses GmainTax, the sum of the rounded per-row tax.
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(GmainTax), leftMargin + 115, baseLine + 10, paint);
            baseLine = baseLine + 10;
        }

        // The bold flag set for the words is cleared before returning, so callers start with plain
        // text.
        paint.setFlags(0);
    }

    /**
     * Draws the payment details, declaration, signature box and closing border, starting 10 above
     * MARGIN_TOP_FOOTER_START, at 705.
     */
    private void createpageFooter() {

        // Marks the totals as done, so drawPage does not repeat the subtotal, HSN area and footer
        // on a later page.
        totalsPrinted = true;
        paint.setTextAlign(Paint.Align.LEFT);

        leftMargin = MARGIN_LEFT;
        baseLine = MARGIN_TOP_FOOTER_START - 10;

        // Bank lines need company column 24 to read exactly "Yes". The GPAY id then goes 50 below;
        // without bank details it stands alone 10 below.
        if (CompanyCur.getString(24).trim().equals("Yes")) {

            canvas.drawText("Bank Details", leftMargin + 10, baseLine, paint);
            paint.setFakeBoldText(true);
            canvas.drawText("Bank Name :" + CompanyCur.getString(25).trim(), leftMargin + 60, baseLine, paint);
            canvas.drawText("Branch Name :" + CompanyCur.getString(26).trim(), leftMargin + 60, baseLine + 10, paint);
            canvas.drawText("Ac No :" + CompanyCur.getString(27).trim(), leftMargin + 60, baseLine + 20, paint);
            canvas.drawText("IFSC Code :" + CompanyCur.getString(28).trim(), leftMargin + 60, baseLine + 30, paint);

            if (CompanyCur.getString(36).trim().length() > 0) {
                paint.setTextSize(10.0f);
                canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 50, paint);
                paint.setTextSize(NORMAL_SIZE);
            }

            paint.setFakeBoldText(false);

        } else if (CompanyCur.getString(36).trim().length() > 0) {
            paint.setFakeBoldText(true);
            paint.setTextSize(10.0f);
            canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 10, paint);
            paint.setTextSize(NORMAL_SIZE);
            paint.setFakeBoldText(false);
        }

        // A fixed 60 points is allowed for the payment block, so the declaration starts at 765.
        baseLine = baseLine + 60;

        // The declaration text comes from dbUtils for voucher type "ORDER", keyed by MasterCur
        // column 12. It is split at 53, and at most three pieces are printed, at 775, 785 and 795.
        String declaration = dbUtils.getVoucherDeclaration("ORDER", MasterCur.getString(12));
        if (declaration.length() > 0) {

            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine = baseLine + 10;
            paint.setFlags(0);

            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);

            String[] word = Utils.getsplitByNumber(declaration.trim(), 53);

            for (int z = 0; z < word.length && z < 3; z++) {
                canvas.drawText(word[z], leftMargin + 10, baseLine + (z * 10), paint);
            }

        } else {
            // Both branches leave baseLine at 775, so the signature box has the same top either
            // way.
            baseLine = baseLine + 10;
        }

        paint.setStyle(Paint.Style.STROKE);

        // The signature box runs from 755 down to the border bottom; its left edge is 350 when UPI
        // QR printing is on for a UPI company, and 290 otherwise.
        if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            canvas.drawRect(350f, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        } else {
            canvas.drawRect(290f, baseLine - 20, MARGIN_RIGHT, rectto, paint);
        }

        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(8);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        canvas.drawText(" for " + CompanyCur.getString(3), 550f, baseLine - 10, paint);

        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", 550f, rectto - 3, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // The generated-document note sits 10 below the border, outside it.
        canvas.drawText("This is a Computer Generated Invoice", 296f, rectto + 10, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        baseLine = baseLine + 20;

        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // The outer border is drawn again last, over everything drawn since the header.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
    }

    /**
     * Draws the item table's vertical rules from headingtop down to currentPrintPosStartingY and
     * the horizontal rule that closes the table. It uses the same edge tests as createPageHeaders
     * to decide which columns exist, so the two must change together.
     */
    private void drawDataColumn(int headingtop, int currentPrintPosStartingY) {

        // Draw Item Name Vertical Line
        canvas.drawLine(MARGIN_ITEM_NAME, headingtop, MARGIN_ITEM_NAME, currentPrintPosStartingY, paint);

        // for hsn and tax columns vertical lines
        if ((permissions.gstTax != 1000) && (!dbUtils.isUnregisteredCompany())) {
            canvas.drawLine(MARGIN_HSN, headingtop, MARGIN_HSN, currentPrintPosStartingY, paint);
            if (MARGIN_TAX > 0) {
                canvas.drawLine(MARGIN_TAX, headingtop, MARGIN_TAX, currentPrintPosStartingY, paint);
            }
        }

        if (Utils.getApplicationFeatures().freeQty == 1) {
            // The billed divider starts 12 below the heading top, leaving QUANTITY as one caption
            // cell; the short rule under that caption spans both quantity columns.
            canvas.drawLine(MARGIN_BILLQTY, headingtop + 12, MARGIN_BILLQTY, currentPrintPosStartingY, paint);
            canvas.drawLine(MARGIN_QTY, headingtop + 12, (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE), headingtop + 12, paint);
        }

        // for shipped qty billed qty columns vertical lines
        canvas.drawLine(MARGIN_QTY, headingtop, MARGIN_QTY, currentPrintPosStartingY, paint);

        if (MARGIN_UNIT > 0) {
            canvas.drawLine(MARGIN_UNIT, headingtop, MARGIN_UNIT, currentPrintPosStartingY, paint);
        }

        // for Mrp and Rate columns vertical lines
        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
            canvas.drawLine(MARGIN_MRP, headingtop, MARGIN_MRP, currentPrintPosStartingY, paint);
        }

        canvas.drawLine(MARGIN_RATE, headingtop, MARGIN_RATE, currentPrintPosStartingY, paint);

        // for discount and amount columns vertical lines
        canvas.drawLine(MARGIN_DESC, headingtop, MARGIN_DESC, currentPrintPosStartingY, paint);
        canvas.drawLine(MARGIN_AMOUNT, headingtop, MARGIN_AMOUNT, currentPrintPosStartingY, paint);

        // Draw Data Horizontal Line
        canvas.drawLine(MARGIN_LEFT, currentPrintPosStartingY, MARGIN_RIGHT, currentPrintPosStartingY, paint);
    }

    /**
     * Draws one page from its zero-based index. Page 1 starts at item 0, and later pages resume
     * after lastPrintItemPosition. Rows stop when the next one would pass 715. The totals go on
     * the page where the last item lands if they fit, otherwise onto a later page.
     */
    private void drawPage(PdfDocument.Page page, int PageCountCurrent) {

        canvas = page.getCanvas();
        int itemCountcurrent = 0;
        // PageNo must be set before createPageHeaders, which prints it.
        PageNo = PageCountCurrent + 1;

        createPageHeaders();
        leftMargin = MARGIN_LEFT;

        if (PageNo == 1) {

            for (int itemPos = itemCountcurrent; itemPos < DetailCur.getCount(); itemPos++) {

                DetailCur.moveToPosition(itemPos);
                String itemName = DetailCur.getString(1);
                // Measured with the paint as createPageHeaders leaves it, at 8 points.
                paint.getTextBounds(itemName, 0, itemName.length(), bounds);

                int itemrow1 = 1;
                // A name wider than the item column minus 10 gets a second line and reserves 25
                // points instead of 10.
                if ((bounds.width() + 10) > (MARGIN_HSN - MARGIN_ITEM_NAME)) {
                    itemrow1 = 2;
                }

                int itemRowVerticaldiff = 10;
                if (itemrow1 == 1) {
                    itemRowVerticaldiff = 10;
                } else {
                    itemRowVerticaldiff = 25;
                }

                // If the next row would pass 715, the columns close just below it and the loop
                // stops. lastPrintItemPosition still names the last drawn item, so the next page
                // resumes at the one after it.
                if ((baseLine + itemRowVerticaldiff) > 715) {
                    drawDataColumn(HEADING_TOP, baseLine + itemRowVerticaldiff);
                    break;
                }

                lastPrintItemPosition = itemPos;
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(String.valueOf(itemPos + 1), MARGIN_SL + 2, baseLine, paint);

                // Extra vertical offset of the current row (wrapped name lines / second unit line)
                int yy = 0;

                if ((bounds.width() + 10) > (MARGIN_HSN - MARGIN_ITEM_NAME)) {

                    int avg = bounds.width() / itemName.length();
                    String[] word = itemName.split(" ");

                    int xx = 10;

                    for (int z = 0; z < word.length; z++) {
                        // bounds is reused for each word, so it no longer holds the whole name
                        // after this loop.
                        paint.getTextBounds(word[z].trim(), 0, word[z].trim().length(), bounds);

                        if (((xx + MARGIN_ITEM_NAME) + (bounds.width())) <= MARGIN_HSN) {

                            canvas.drawText(word[z].trim(), xx + MARGIN_ITEM_NAME, baseLine + yy, paint);
                            xx = xx + (avg + bounds.width());

                        } else {
                            yy = yy + 10;
                            xx = 10;

                            canvas.drawText(word[z].trim(), xx + MARGIN_ITEM_NAME, baseLine + yy, paint);
                            xx = (avg + bounds.width()) + 10;
                        }
                    }

                } else {
                    canvas.drawText(itemName, MARGIN_ITEM_NAME + 10, baseLine, paint);
                }

                paint.setTextAlign(Paint.Align.LEFT);

                //Gst Tax
                if ((permissions.gstTax != 1000) && (!dbUtils.isUnregisteredCompany())) {

                    // The HSN code, column 2, goes left-aligned after MARGIN_HSN; the tax percent,
                    // column 8, is centred in its own column when one exists.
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

                //Free Quantity
                if (Utils.getApplicationFeatures().freeQty == 1) {

                    // Shipped is column 19 plus the free column 20, right-aligned before
                    // MARGIN_BILLQTY; billed is column 19 alone, right-aligned before MRP or RATE.
                    // Decimals come from column 26. Example: 10 plus 2 free at 2 places prints
                    // "12.00" shipped and "10.00" billed.
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);

                    } else {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);

                        // yy is raised to at least 10 so the row advances 25 and the second line
                        // has room; if the name already wrapped, the unit line shares that offset.
                        if (yy <= 0) {
                            yy = yy + 10;
                        }

                        if ((DetailCur.getString(25).trim().length() > 0) && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + yy, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + yy, paint);
                        }
                    }

                } else {

                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);

                    } else {
                        // Here the alternate-unit line is drawn whatever column 25 holds.
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);

                        if (yy <= 0) {
                            yy = yy + 10;
                        }

                        canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, yy + baseLine, paint);
                    }
                }

                paint.setTextAlign(Paint.Align.RIGHT);

                //MRP Print----------
                if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                    // MRP, column 18, is left blank when it is zero or negative.
                    canvas.drawText((DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18))), MARGIN_RATE - 2, baseLine, paint);
                }

                // With a unit column, the rate (column 6) ends at MARGIN_UNIT and the unit text
                // (column 5) at MARGIN_DESC. Otherwise the rate ends at MARGIN_DESC, with "Per"
                // and unit column 23 on the line below.
                if (MARGIN_UNIT > 0) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                    if (yy <= 0) {
                        yy = yy + 10;
                    }

                    canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + yy, paint);
                }

                // The discount, column 10, uses the app-wide MRApplication.decimal format; the
                // amount, column 17, uses currencyNOD places.
                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 3, baseLine, paint);

                // Row height is 15 plus the extra offset: 15 for a single-line row, 25 when a wrap
                // or second unit line added 10, and more for each further wrapped line.
                baseLine = baseLine + yy + 15;
            }

            // Totals go on this page only if the subtotal, ledger rows and 20 points of gaps end
            // above MARGIN_TOP_LAST_ITEMFIELD, where the grand total line and the HSN area begin.
            // Example: 500 + 2 × 10 + 20 = 540 fits under 573 with a 110-point HSN area.
            // Otherwise the columns close at 715 and a later page carries the totals.
            if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {

                if ((baseLine + (LedgerCur.getCount() * 10) + 20) < MARGIN_TOP_LAST_ITEMFIELD) {

                    // The subtotal sits 10 below the last row. Then comes one 10-point line per
                    // ledger row, with the name from column 0 and the amount from column 2.
                    DataSubTotalCur.moveToPosition(0);

                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine = baseLine + 10;

                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 3, baseLine, paint);
                    baseLine = baseLine + 10;

                    for (int row = 0; row < LedgerCur.getCount(); row++) {

                        LedgerCur.moveToPosition(row);

                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 3, baseLine, paint);
                        baseLine = baseLine + 10;
                    }

                    paint.setTextSize(TOTAL_SIZE);
                    // The grand total, MasterCur column 2, is drawn at the fixed
                    // MARGIN_TOP_LAST_TOTAL_FIELD rather than at baseLine, under a short rule over
                    // the amount column.
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);

                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);

                    paint.setFakeBoldText(false);

                    // The columns close at the grand total line; the HSN area starts 2 below it,
                    // and the footer follows at 705.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();

                } else {

                    // When the totals do not fit, the columns close at 715 and this page ends with
                    // item rows only.
                    baseLine = 715;
                    drawDataColumn(HEADING_TOP, baseLine);
                }
            }

        } else {

            // Items remain, so drawing continues from the row after lastPrintItemPosition with the
            // same row rules as page 1.
            if ((lastPrintItemPosition + 1) != DetailCur.getCount()) {

                for (int itemPos = lastPrintItemPosition + 1; itemPos < DetailCur.getCount(); itemPos++) {

                    DetailCur.moveToPosition(itemPos);

                    String itemName = DetailCur.getString(1);
                    paint.getTextBounds(itemName, 0, itemName.length(), bounds);
                    int itemrow1 = 1;

                    if ((bounds.width() + 10) > (MARGIN_HSN - MARGIN_ITEM_NAME)) {
                        itemrow1 = 2;
                    }

                    // Same 10 or 25 point reservation as on page 1.
                    int itemRowVerticalDiff = (itemrow1 == 1) ? 10 : 25;

                    // Same overflow stop as page 1; the next page resumes after the last drawn
                    // item.
                    if ((baseLine + itemRowVerticalDiff) > 715) {
                        drawDataColumn(HEADING_TOP, baseLine + itemRowVerticalDiff);
                        break;
                    }

                    lastPrintItemPosition = itemPos;

                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf(itemPos + 1), MARGIN_SL + 2, baseLine, paint);

                    // Extra vertical offset of the current row (wrapped name lines / second unit line)
                    int yy = 0;

                    if ((bounds.width() + 10) > (MARGIN_HSN - MARGIN_ITEM_NAME)) {

                        int avg = bounds.width() / itemName.length();
                        String[] word = itemName.split(" ");

                        int xx = 10;

                        for (int z = 0; z < word.length; z++) {
                            paint.getTextBounds(word[z].trim(), 0, word[z].trim().length(), bounds);

                            if (((xx + MARGIN_ITEM_NAME) + (bounds.width())) <= MARGIN_HSN) {

                                canvas.drawText(word[z].trim(), xx + MARGIN_ITEM_NAME, baseLine + yy, paint);
                                xx = xx + (avg + bounds.width());

                            } else {
                                yy = yy + 10;
                                xx = 10;

                                canvas.drawText(word[z].trim(), xx + MARGIN_ITEM_NAME, baseLine + yy, paint);
                                xx = (avg + bounds.width()) + 10;
                            }
                        }

                    } else {
                        canvas.drawText(itemName, MARGIN_ITEM_NAME + 10, baseLine, paint);
                    }

                    paint.setTextAlign(Paint.Align.LEFT);

                    //Gst Tax
                    if ((permissions.gstTax != 1000) && (!dbUtils.isUnregisteredCompany())) {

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

                    //Free Quantity
                    if (Utils.getApplicationFeatures().freeQty == 1) {

                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);

                            if (yy <= 0) {
                                yy = yy + 10;
                            }

                            if ((DetailCur.getString(25).trim().length() > 0) && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, yy + baseLine, paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, yy + baseLine, paint);
                            }
                        }
                    } else {

                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);

                            if (yy <= 0) {
                                yy = yy + 10;
                            }

                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, yy + baseLine, paint);
                        }
                    }

                    paint.setTextAlign(Paint.Align.RIGHT);

                    //MRP Print----------
                    if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                        canvas.drawText((DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18))), MARGIN_RATE - 2, baseLine, paint);
                    }

                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
                        if (yy <= 0) {
                            yy = yy + 10;
                        }

                        canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, yy + baseLine, paint);
                    }

                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 3, baseLine, paint);

                    baseLine = baseLine + yy + 15;
                }

                // Same fit test and totals block as on page 1. When they do not fit here, the
                // all-items-printed branch below prints them on a later page, if totalpages
                // provides one.
                if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {

                    if ((baseLine + (LedgerCur.getCount() * 10) + 20) < MARGIN_TOP_LAST_ITEMFIELD) {

                        DataSubTotalCur.moveToPosition(0);

                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine = baseLine + 10;

                        paint.setFakeBoldText(true);
                        canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 3, baseLine, paint);
                        baseLine = baseLine + 10;

                        for (int row = 0; row < LedgerCur.getCount(); row++) {

                            LedgerCur.moveToPosition(row);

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

                        baseLine = 715;
                        drawDataColumn(HEADING_TOP, baseLine);
                    }
                }

            } else {

                // Every item was printed on an earlier page. This page carries only the subtotal,
                // ledger rows, the grand total, the HSN area and the footer when they fit and
                // were not printed yet.
                if (!totalsPrinted && (baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE) < 715) {

                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setFakeBoldText(true);

                    DataSubTotalCur.moveToPosition(0);
                    // Unlike the other paths, the subtotal is drawn at baseLine itself, right
                    // under the heading rule, with no extra 10.
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 3, baseLine, paint);
                    baseLine = baseLine + 10;

                    for (int row = 0; row < LedgerCur.getCount(); row++) {

                        LedgerCur.moveToPosition(row);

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
            }
        }

        // Both branches set black, so every page keeps black paint.
        if ((PageNo % 2) == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }

        page.getInfo();
    }

    /**
     * Formats the R.string.invqr_string resource with the company payment info, the phone, an
     * empty field, the grand total at currencyNOD places and the upper-cased currency code. The
     * result is encoded with ZXing as a 98 by 98 QR bitmap, and null is returned if encoding
     * throws.
     */
    private Bitmap getQrCode() {

        String qrJson = context.getString(R.string.invqr_string, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), "", String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), dbUtils.getCompanyCurrencyCode().toUpperCase());

        Bitmap bitmap = null;

        try {
            bitmap = new BarcodeEncoder().encodeBitmap(qrJson, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception e) {

        }

        return bitmap;
    }

    /**
     * True when the zero-based page lies within any requested range, both ends inclusive;
     * PageRange.ALL_PAGES covers every index.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page) {

        for (int i = 0; i < pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart()) && (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    // Loads page size and column positions from the active server print format, if any
    private void updateColumnFieldsAlignment() {

        // Looks up the format row whose ServerId is dbUtils.getA4Format() and that is marked
        // Active 'Yes'. With no row every default stays. With a row every listed value is
        // replaced, including Tax, which can set MARGIN_TAX above 0 and so turn on the tax-percent
        // column.
        Cursor cursor = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'", new String[]{String.valueOf(dbUtils.getA4Format())});

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks any of
                // the named columns.
                pageHeight = cursor.getInt(cursor.getColumnIndexOrThrow("PaperHeight"));
                pageWidth = cursor.getInt(cursor.getColumnIndexOrThrow("PaperWidth"));
                MARGIN_LEFT = cursor.getInt(cursor.getColumnIndexOrThrow("LeftMargin"));
                MARGIN_SL = cursor.getInt(cursor.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME = cursor.getInt(cursor.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN = cursor.getInt(cursor.getColumnIndexOrThrow("HSN"));
                MARGIN_TAX = cursor.getInt(cursor.getColumnIndexOrThrow("Tax"));
                MARGIN_QTY = cursor.getInt(cursor.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY = cursor.getInt(cursor.getColumnIndexOrThrow("BilledQty"));
                MARGIN_MRP = cursor.getInt(cursor.getColumnIndexOrThrow("MRP"));
                MARGIN_RATE = cursor.getInt(cursor.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT = cursor.getInt(cursor.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC = cursor.getInt(cursor.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT = cursor.getInt(cursor.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT = cursor.getInt(cursor.getColumnIndexOrThrow("RightMargin"));
                MARGIN_TOP_ITEM_START = cursor.getInt(cursor.getColumnIndexOrThrow("ItemTopStarting"));
            }
            // Only the first matching row is read before the cursor is closed.
            cursor.close();
        }
    }

    /**
     * Recreates the PDF document for the new attributes each time layout runs and reports
     * totalpages, fixed in the constructor, as the page count. Passing true to onLayoutFinished
     * tells the framework the content changed, so it requests a fresh write.
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {

        //Create a new PdfDocument with the requested page attributes
        if (myPdfDocument != null) {
            myPdfDocument.close();
        }
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);

        // On cancellation the new document is closed and cleared before layout is reported
        // cancelled.
        if (cancellationSignal.isCanceled()) {
            myPdfDocument.close();
            myPdfDocument = null;
            callback.onLayoutCancelled();
            return;
        }

        computePageCount(newAttributes);

        if (totalpages > 0) {

            PrintDocumentInfo info = new PrintDocumentInfo.Builder("print_order.pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(totalpages).build();
            callback.onLayoutFinished(info, true);
        } else {
            // A zero estimate fails layout with a message.
            callback.onLayoutFailed("Page count is zero.");
        }
    }

    /**
     * Draws all totalpages pages in order, keeps only those in pageRanges in the output document,
     * and writes that document to the destination descriptor.
     */
    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {

        // A previous write closes and clears the document, so a plain PdfDocument is made here in
        // that case.
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        // Reset so that a repeated write starts again at item 0 and can print the totals again.
        lastPrintItemPosition = 0;
        totalsPrinted = false;
        for (int i = 0; i < totalpages; i++) {

            // Later pages resume from lastPrintItemPosition, which only the previous page's
            // drawPage sets. Every page is therefore drawn in order starting from page 0, those
            // outside the range on a discarded document.
            if (pageInRange(pageRanges, i)) {

                // The page size comes from the print format, 595 by 842 by default, not from the
                // requested media size.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();

                PdfDocument.Page page = myPdfDocument.startPage(newPage);

                // Cancellation is checked after startPage, so that page is finished before the
                // document is closed.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }
                drawPage(page, i);

                myPdfDocument.finishPage(page);
            } else {
                // Pages outside the range are drawn into a discarded document so that later
                // pages resume from the right item.
                PdfDocument skipped = new PdfDocument();
                PdfDocument.Page skippedPage = skipped.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create());
                drawPage(skippedPage, i);
                skipped.finishPage(skippedPage);
                skipped.close();
            }
        }

        try {
            // The PDF goes to the destination through a FileOutputStream on its descriptor;
            // finally closes and clears the document after both success and failure.
            myPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            myPdfDocument.close();
            myPdfDocument = null;
        }

        // Reports the requested ranges as written.
        callback.onWriteFinished(pageRanges);
    }

    /**
     * Closes the consignee cursor when printing ends; the other cursors given to the constructor
     * are not closed in this class.
     */
    @Override
    public void onFinish() {
        super.onFinish();
        if (ConsigneeCur != null) {
            ConsigneeCur.close();
        }
    }
}
