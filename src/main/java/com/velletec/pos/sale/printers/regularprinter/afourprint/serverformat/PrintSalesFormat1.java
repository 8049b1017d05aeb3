/*
 * Draws a sales invoice as PDF pages for the Android print framework from caller-supplied cursors
 * (company, bill master, items, ledger rows, HSN summary, subtotal, consignee). The constructor
 * loads column positions from the active print format and estimates totalpages from measured
 * item-name widths. onWrite calls drawPage for every page index in order, out-of-range ones
 * included, since rows resume from lastPrintItemPosition and totalsPrinted limits the totals to
 * one page. drawPage draws the header, item rows down to the footer line and, where room remains
 * after the last item, the totals, HSN area and footer. Helpers share one Paint, Canvas and
 * baseLine.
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Extends PrintDocumentAdapter, so the print system calls onLayout first, then onWrite with the
 * chosen page ranges, and onFinish when the job ends; the layout work all happens in the
 * constructor, before either call.
 */
public class PrintSalesFormat1 extends PrintDocumentAdapter {
    /**
     * Estimated once in the constructor; onLayout reports it as the page count, the header prints
     * it as "of N", and onWrite loops over exactly this many page indices whatever the ranges
     * requested.
     */
    public int totalpages = 0;
    private final ApplicationPermissions permissions;
    private final SQLiteDatabase db;
    private final Context context;
    /**
     * The cursors belong to the caller: this class only moves them between rows, and onFinish
     * closes ConsigneeCur alone. Each method positions a cursor before reading it, except where an
     * earlier call has already left MasterCur on its first row.
     */
    private final Cursor CompanyCur;
    private final Cursor MasterCur;
    private final Cursor DetailCur;
    private final Cursor LedgerCur;
    private final Cursor FootCur;
    private final Cursor HSNSummaryCur;
    private final Cursor DataSubTotalCur;
    /**
     * Loaded once from the app's assets and set on the shared Paint, so all text, including the
     * width measurements used for wrapping and for the page estimate, uses this font.
     */
    private final Typeface typeface;
    /**
     * The only Paint; each helper changes its size, alignment, style and bold flag and the next
     * one inherits them, which is why most blocks reset text size and alignment before drawing.
     */
    private final Paint paint;
    /**
     * Scratch rectangle filled by getTextBounds; a width read from it is only valid until the next
     * measurement, which the word-wrap loops rely on when they remeasure each word.
     */
    private final Rect bounds;
    /**
     * Public document instance: onLayout recreates it for the requested attributes and onWrite
     * closes it and sets it to null after writing, so a write that follows without a new layout
     * falls back to a plain PdfDocument.
     */
    public PdfDocument myPdfDocument;
    /**
     * Canvas of the page currently being drawn; drawPage sets it before calling any helper, so the
     * helpers only draw meaningfully inside a drawPage call.
     */
    private Canvas canvas;
    /**
     * One-based number of the page being drawn, printed in the header as "Page N of totalpages".
     */
    int PageNo = 0;
    /**
     * baseLine is the vertical text cursor shared by all drawing methods: each moves it down and
     * the next continues from there. rectfr and rectto keep the top and bottom of the page border
     * so the footer can close the signatory box and redraw the border at the same edges.
     */
    int leftMargin, rectfr, rectto, baseLine;
    /**
     * Page size in PostScript points, 595 by 842 for A4; the print format row can replace both,
     * and onWrite builds each PageInfo from them rather than from the printer's media size.
     */
    private int pageHeight, pageWidth;
    /**
     * X positions in points of each item column's left edge, with MARGIN_LEFT and MARGIN_RIGHT as
     * the border. Values are right-aligned at the next edge minus 2 and headings centred between
     * two edges. MARGIN_TAX, MARGIN_MRP or MARGIN_UNIT at 0 or less hides that column. The format
     * row may replace them and the constructor then shifts some; LINE_MARGIN_WIDTH_CONSIGNEE is
     * the extra height given to the shipping address block.
     */
    private int MARGIN_LEFT = 30, MARGIN_SL = 30, MARGIN_ITEM_NAME = 50, MARGIN_HSN = 260,
            MARGIN_QTY = 300, MARGIN_BILLQTY = 342, MARGIN_MRP = 384, MARGIN_RATE = 429, MARGIN_UNIT = 474,
            MARGIN_DESC = 500, MARGIN_AMOUNT = 522, MARGIN_RIGHT = 565, MARGIN_TAX = 0, MARGIN_INDIA_EINVOICE_QR = 450,
            LINE_MARGIN_WIDTH_CONSIGNEE = 0;
    /**
     * MARGIN_TOP_ENDFIELD is the bottom of the page border. The page estimate uses
     * MARGIN_TOP_FOOTER_START, where item rows stop, as the lower limit of the item area.
     */
    private final int MARGIN_TOP_START = 32, MARGIN_TOP_ENDFIELD = 800;
    /**
     * Top of the item area as the page estimate sees it; the constructor adds 50 for the consignee
     * block and 122 for the e-invoice block. Only the estimate reads it; real rows start wherever
     * createPageHeaders leaves baseLine.
     */
    private int MARGIN_TOP_ITEM_START = 178;
    /**
     * Item rows stop before crossing this y; pages that hold only items rule their columns down to
     * it.
     */
    private final int MARGIN_TOP_FOOTER_START = 715;
    /**
     * Y of the rule above the grand total and of the grand total itself. The constructor raises
     * both by the height of the words and HSN block, so with 3 HSN rows the total prints at 693 -
     * 74 - 36 = 583 and the HSN area starts at 585.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683, MARGIN_TOP_LAST_TOTAL_FIELD = 693;
    private final String qrNarration = "";
    /**
     * Font sizes in points passed to setTextSize; NORMAL_SIZE is the size most blocks return to
     * after a heading or a total.
     */
    private final int NORMAL_SIZE = 8, TITLE_SIZE = 12, MIDIUM_SIZE = 10, TOTAL_SIZE = 9, LARGE_SIZE = 14;
    /**
     * HSNSUMMARYSIZE is the height reserved for the words and HSN block, used again by the
     * footer-only check in drawPage. HEADING_TOP is the y of the item heading rule where column
     * lines start. lastPrintItemPosition is the index of the last item drawn and carries over from
     * one page to the next.
     */
    private int HSNSUMMARYSIZE = 0, HEADING_TOP = 0, lastPrintItemPosition = 0;
    /**
     * Set by createpageFooter and cleared at the start of onWrite; it stops a later page that
     * holds only the footer from drawing the totals a second time.
     */
    private boolean totalsPrinted = false;
    private final AppDataStore dbUtils;
    private Cursor ConsigneeCur;
    /**
     * Decimal places for money, built into "%.Nf" formats; with 2, a value of 12.5 prints as
     * 12.50.
     */
    private int currencyNOD = 2;
    /**
     * Read again from the master row for every page header; when it is non-empty and the company
     * has a GSTIN, the footer draws a QR code from it.
     */
    private String SAQRString = "";
    /**
     * Indian e-invoice fields; the constructor reads them to size the item area, and
     * createPageHeaders reads them again for every page before drawing the block. The block
     * appears only when INDEIDetails is "Yes" and an IRN is present.
     */
    private String INDEIDetails = "No", INDEIQREncryptedData = "", INDEIIRNNumber = "", INDEIACKNumber = "",
            INDEIACKDate = "";

    /**
     * Does all layout work up front because onLayout must report a page count before any page is
     * drawn. The detail, ledger and hsnsummary cursors must be open here, and master must have a
     * first row with the e-invoice columns when IEI is 1, or getColumnIndexOrThrow throws.
     */
    public PrintSalesFormat1(Context context, Cursor Company, Cursor master, Cursor detail, Cursor ledger, Cursor foot,
                             Cursor hsnsummary, Cursor dataSubTotal, Cursor consignee) {
        this.context = context;
        this.CompanyCur = Company;
        this.MasterCur = master;
        this.DetailCur = detail;
        this.LedgerCur = ledger;
        this.FootCur = foot;
        this.HSNSummaryCur = hsnsummary;
        this.DataSubTotalCur = dataSubTotal;
        ConsigneeCur = consignee;
        // Features are fetched once for most checks; some drawing code calls
        // Utils.getApplicationFeatures() again for freeQty and gstTax, so the two must agree for
        // headings, rules and rows to line up.
        permissions = Utils.getApplicationFeatures();
        PageNo = 0;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        // Read before any drawing so every amount on every page uses the same number of decimals.
        currencyNOD = dbUtils.getCurrencyDecimals();
        // A4 portrait in points, kept when no active format row is found.
        pageHeight = 842;
        pageWidth = 595;

        // Must run before the column shifts and the estimate below, since both read the margins it
        // may replace.
        updateColumnFieldsAlignment();
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // A 0.5-point stroke keeps the table rules thin; later lines all use this width because
        // the stroke width is not set anywhere else.
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);
        bounds = new Rect();
        // Cleared here; createPageHeaders fills it from the master row on each page.
        SAQRString = "";

        // With consignee printing on, 50 points are kept below the buyer block for the shipping
        // address, both in the estimate here and in createPageHeaders, which adds
        // LINE_MARGIN_WIDTH_CONSIGNEE to baseLine.
        if (permissions.CA == 1) {
            LINE_MARGIN_WIDTH_CONSIGNEE = 50;
            MARGIN_TOP_ITEM_START = MARGIN_TOP_ITEM_START + LINE_MARGIN_WIDTH_CONSIGNEE;
        }
        // The master row is read now only to learn whether the e-invoice block will take space;
        // each value is trimmed, so a padded "Yes " still counts.
        if (permissions.IEI == 1) {
            master.moveToPosition(0);
            INDEIDetails = master.getString(master.getColumnIndexOrThrow("INDEIDetails")).trim();
            INDEIQREncryptedData = master.getString(master.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
            INDEIIRNNumber = master.getString(master.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
            INDEIACKNumber = master.getString(master.getColumnIndexOrThrow("INDEIACKNumber")).trim();
            INDEIACKDate = master.getString(master.getColumnIndexOrThrow("INDEIACKDate")).trim();
            // 122 is the same height setIndianEInvoiceDetails adds to baseLine, so the estimate
            // and the drawn header agree.
            if (INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty())
                MARGIN_TOP_ITEM_START = MARGIN_TOP_ITEM_START + 122;
        }

        // shift the left columns by the space of the columns that are not printed
        if (permissions.freeQty == 0) {
            // Without a separate billed column, QUANTITY's right neighbour is MRP or RATE, so HSN
            // and QTY slide right by the freed width. With the defaults and MRP shown the shift is
            // 384 - 342 = 42, giving HSN 302 and QTY 342; without MRP it is 429 - 342 = 87, giving
            // 347 and 387.
            int columnShift;
            if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0)
                columnShift = MARGIN_MRP - MARGIN_BILLQTY;
            else
                columnShift = MARGIN_RATE - MARGIN_BILLQTY;

            MARGIN_HSN = MARGIN_HSN + columnShift;
            MARGIN_QTY = MARGIN_QTY + columnShift;
            // MARGIN_TAX moves with the others only when the format defines a tax column; at 0 it
            // stays hidden.
            if (MARGIN_TAX != 0)
                MARGIN_TAX = MARGIN_TAX + columnShift;
        } else {
            // With freeQty 1 and MRP shown, or no MRP column, the shift is 0. Without MRP the columns move right by
            // the unused MRP width: with the defaults 429 - 384 = 45, so HSN 305, QTY 345 and
            // BILLQTY 387.
            int columnShift;
            if (dbUtils.isMrpInPrint() || MARGIN_MRP <= 0)
                columnShift = MARGIN_MRP - MARGIN_MRP;
            else
                columnShift = MARGIN_RATE - MARGIN_MRP;

            MARGIN_HSN = MARGIN_HSN + columnShift;
            MARGIN_QTY = MARGIN_QTY + columnShift;
            MARGIN_BILLQTY = MARGIN_BILLQTY + columnShift;
            if (MARGIN_TAX != 0)
                MARGIN_TAX = MARGIN_TAX + columnShift;
        }

        // Running height estimate for all pages; singleLineCount and increasingLinecount tally
        // names that fit on one line and names expected to wrap.
        int height = 0, increasingLinecount = 0;
        int singleLineCount = 0;
        if (detail.getCount() > 0) {
            for (int i = 0; i < detail.getCount(); i++) {
                detail.moveToPosition(i);
                String itemname = detail.getString(1);
                paint.setTextSize(NORMAL_SIZE);
                // Measured at NORMAL_SIZE, the same size drawPage draws names at, so both measure
                // the text alike.
                paint.getTextBounds(itemname, 0, itemname.length(), bounds);
                // Width of the item-name column after the shifts above; with the unshifted
                // defaults it is 260 - 50 = 210.
                int linemargin = MARGIN_HSN - MARGIN_ITEM_NAME;
                // The estimate adds 20 of padding, while drawPage adds the 10-point indent. A name
                // close to the column width is therefore counted as wrapped here but may print on
                // one line, which makes the estimate lean towards more height.
                if ((bounds.width() + 20) > linemargin)
                    increasingLinecount++;
                else
                    singleLineCount++;
            }
        }

        //For Item lines;
        height = (detail.getCount() * 15) + (singleLineCount * 10) + (increasingLinecount * 10) + 20;

        // Every item counts 15 plus 10 whether or not it wraps, so 10 items give 150 + 100 + 20 =
        // 270. Each ledger row adds 10 and a fixed 87 is added on top.
        height = height + (ledger.getCount() * 10) + 87;

        // space reserved for the amount in words and the HSN summary
        if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
            // Without an HSN table only the amount in words is drawn, so a flat 74 is reserved and
            // the total fields rise by the same 74.
            HSNSUMMARYSIZE = HSNSUMMARYSIZE + 74;
            height = height + HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74;
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74;
        } else {
            // 12 per HSN row matches the row step in createHSNArea, and 74 matches that method's
            // fixed steps, 10 + 20 + 22 + 12 + 10.
            HSNSUMMARYSIZE = (hsnsummary.getCount() * 12) + 74;
            height = height + HSNSUMMARYSIZE;
            // The HSN area starts 2 below the total and grows by 74 + 12 per row, so with 3 rows
            // it runs from 585 to about 695, just above the footer at 705.
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74 - (hsnsummary.getCount() * 12);
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74 - (hsnsummary.getCount() * 12);
        }
        // The estimate is divided by the item area of one page. For example, 270 + 2 ledger rows
        // (20) + 87 + 3 HSN rows (36 + 74) = 487 over 715 - 178 = 537 gives ceil(0.91) = 1 page.
        // totalpages is also what the header prints as "of N" and what onWrite loops over.
        totalpages = (int) Math.ceil(height / (double) (MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START));

        // Shows the estimate on screen as a long toast, before any page is laid out.
        Utils.showToast("Pages " + totalpages, Toast.LENGTH_LONG);
    }

    /**
     * Draws the shipping address at x longTop + 4 or + 10, starting from y top, using consignee
     * row 0 or, when there is no consignee row, the buyer fields from the master row. The advanced
     * top is not returned, so the caller relies on the fixed LINE_MARGIN_WIDTH_CONSIGNEE height
     * instead.
     */
    private void PrintConsigneeDetails(int top, int longTop) {
        canvas.drawText("Shipping Address,", longTop + 4, top, paint);
        top += 12;
        if (ConsigneeCur != null && ConsigneeCur.getCount() > 0) {
            ConsigneeCur.moveToPosition(0);
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            // Consignee column 0 prints in MIDIUM_SIZE bold, then columns 1 to 3 each follow; an
            // empty column is skipped without using a line.
            canvas.drawText(ConsigneeCur.getString(0), longTop + 10, top, paint);
            top += 10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            if (!ConsigneeCur.getString(1).isEmpty()) {
                // Utils.getsplitByNumber is given 45, and each piece it returns takes its own
                // 10-point line.
                String[] temp = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
                for (int i = 0; i < temp.length; i++) {
                    canvas.drawText(temp[i], longTop + 10, top, paint);
                    top += 10;
                }
            }

            if (!ConsigneeCur.getString(2).isEmpty()) {
                String[] temp = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);
                for (int i = 0; i < temp.length; i++) {
                    canvas.drawText(temp[i], longTop + 10, top, paint);
                    top += 10;
                }
            }
            if (!ConsigneeCur.getString(3).isEmpty()) {
                String[] temp = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);
                for (int i = 0; i < temp.length; i++) {
                    canvas.drawText(temp[i], longTop + 10, top, paint);
                    top += 10;
                }
            }

            // City, country, state and pin are joined into one line. For example, "Town", "India",
            // "Kerala" and "123456" give "Town,India,Kerala-123456", and a pin alone gives "PIN :123456".
            String city = "";
            // Column 10 is printed with "GSTIN :" when gstTax is 1 and "TRN :" otherwise, and only
            // when it is not blank.
            if (ConsigneeCur.getString(10).trim().isEmpty() == false) {
                canvas.drawText(((Utils.getApplicationFeatures().gstTax == 1) ? "GSTIN :" : "TRN :") + ConsigneeCur.getString(10), longTop + 10, top, paint);
                top += 10;
            }
            if (!ConsigneeCur.getString(4).isEmpty()) {
                city += ConsigneeCur.getString(4).trim();
            }
            if (!ConsigneeCur.getString(5).isEmpty()) {
                city += (city.trim().isEmpty()) ? ConsigneeCur.getString(5).trim() : "," + ConsigneeCur.getString(5).trim();
            }
            if (!ConsigneeCur.getString(6).isEmpty()) {
                city += (city.trim().isEmpty()) ? ConsigneeCur.getString(6).trim() : "," + ConsigneeCur.getString(6).trim();
            }
            if (!ConsigneeCur.getString(7).isEmpty()) {
                city += (city.trim().isEmpty()) ? "PIN :" + ConsigneeCur.getString(7).trim() : "-" + ConsigneeCur.getString(7).trim();
            }
            // The joined line is drawn without moving top, as it is the last line of the block.
            if (!city.isEmpty())
                canvas.drawText(city, longTop + 10, top, paint);
        } else {
            // The fallback uses master columns 4, 5, 10 and 11, the same ones the buyer block in
            // createPageHeaders prints; MasterCur is already on its first row from that method.
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(MasterCur.getString(4), longTop + 10, top, paint);
            top += 10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // The address is split only when longer than 48 characters; shorter ones print whole
            // on one line.
            if (MasterCur.getString(5).length() > 48) {
                String[] temp = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
                for (int i = 0; i < temp.length; i++) {
                    canvas.drawText(temp[i], longTop + 10, top, paint);
                    top += 10;
                }
            } else {
                canvas.drawText(MasterCur.getString(5), longTop + 10, top, paint);
                top += 10;
            }

            if (MasterCur.getString(10).trim().length() > 0) {
                canvas.drawText(((Utils.getApplicationFeatures().gstTax == 1) ? "GSTIN :" : "TRN :") + MasterCur.getString(10), longTop + 10, top, paint);
                top += 10;
            }
            if (MasterCur.getString(11).trim().length() > 0)
                canvas.drawText("State : " + MasterCur.getString(11), longTop + 10, top, paint);
        }
    }

    /**
     * Chooses 4 items per page for portrait media and 6 otherwise, and divides a fixed item count
     * of 1 by that figure.
     */
    private int computePageCount(PrintAttributes printAttributes) {
        int itemsPerPage = 4; // default item count for portrait mode

        PrintAttributes.MediaSize pageSize = printAttributes.getMediaSize();

        if (!pageSize.isPortrait()) {
            itemsPerPage = 6;
        }

        int printItemCount = 1;
        int pageCount = (int) Math
                .ceil(printItemCount / itemsPerPage);

        return pageCount;
    }

    /**
     * Draws the amount in words for taxableValue and, for a registered GST or VAT company, the HSN
     * table: a two-row heading, one 12-point row per entry, a totals row, column rules and the tax
     * in words. drawPage passes the bill total from master column 2 as taxableValue and
     * HSNSummaryCur's row count as totalRowsToPrint.
     */
    private void createHSNArea(int totalRowsToPrint, int top, double taxableValue) {
        int x = 0, y = 0;
        // The block starts 10 below the top passed in, leaving 2 points under the rule that closes
        // the item columns.
        baseLine = top + 10;
        leftMargin = MARGIN_LEFT;
        System.out.println("#### : HSN : STRAT :" + baseLine);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(taxableValue), leftMargin + 10, baseLine + 10, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine = baseLine + 20;
        // gstTax 1000 or an unregistered company gets only the words line, matching the
        // constructor's branch that reserved no HSN rows.
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
            canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
            canvas.drawText("Value", leftMargin + 125, baseLine + 10 + 10, paint);

            MasterCur.moveToFirst();
            // Intra-state sale: GST mode and the buyer's trimmed state (master column 11) equal to
            // the company state name, compared as exact text. Tax then splits into central and
            // state columns; anything else gets one integrated column.
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                //CGST
                canvas.drawText("Central Tax", leftMargin + 205, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 180, baseLine + 10 + 10, paint);
                canvas.drawText("Amount", leftMargin + 230, baseLine + 10 + 10, paint);
                //SGST
                canvas.drawText("State Tax", leftMargin + 310, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 295, baseLine + 10 + 10, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 10 + 10, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("Integrated Tax", 320, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 230, baseLine + 10 + 10, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 10 + 10, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }

            canvas.drawText("Total", leftMargin + 450, baseLine + 10, paint);
            canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 10 + 10, paint);
            // y keeps the top of the table for full-height column rules; x is 15 lower, below the
            // group headings, where the rules between each group's rate and amount start.
            y = baseLine;
            x = baseLine + 10 + 5;
            // Underlines the two tax-group headings from 205 to 435, dividing the header into
            // group name above and Rate/Amount below.
            canvas.drawLine(205, baseLine + 12, 320, baseLine + 12, paint);
            canvas.drawLine(320, baseLine + 12, 435, baseLine + 12, paint);
            paint.setFakeBoldText(false);
            baseLine = baseLine + 12 + 10;
            System.out.println("#### : HSN : HEAD END :" + baseLine);
            //Set line below header
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            // The totals add the rounded per-row amounts, so they equal the sum of the printed
            // figures; rows of 2.50 and 3.25 central tax total 5.75.
            double totalTaxable = 0.0, totalTAX = 0.0, sgst = 0.0, cgst = 0.0;
            for (int i = 0; i < totalRowsToPrint; i++) {
                HSNSummaryCur.moveToPosition(i);
                paint.setTextAlign(Paint.Align.LEFT);
                // Taxable values are summed unrounded and formatted to currencyNOD places only
                // when the total is printed.
                totalTaxable += HSNSummaryCur.getDouble(1);
                cgst += dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
                sgst += dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);

                // X positions in this table are fixed numbers, not the MARGIN_ values, so a print
                // format row moves the item columns but not these.
                canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + 10, paint);//HSN
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), 203, baseLine + 10, paint);//TAX VALUE
                if (permissions.gstTax == 1) { //GST

                    if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                        //CENTRAL TAX
                        canvas.drawText(HSNSummaryCur.getString(2) + "%", 248, baseLine + 10, paint);//CENTRAL TAX Rate
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)), 318, baseLine + 10, paint);//CENTRAL TAX Amount
                        //STATE TAX
                        canvas.drawText(HSNSummaryCur.getString(3) + "%", 363, baseLine + 10, paint);//STATE TAX Rate
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), 433, baseLine + 10, paint);//STATE TAX Amount
                        // Per row, the total tax column is central plus state; with 9.00 each the
                        // row prints 18.00 and adds it to totalTAX.
                        totalTAX = totalTAX + (dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD));
                        //TOTALS

                        canvas.drawText(String.format("%." + currencyNOD + "f", (dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD))), MARGIN_RIGHT - 2, baseLine + 10, paint);
                    } else {

                        // Integrated and VAT rows take the amount from column 6 and the rate from
                        // column 7; the rate is a double joined to "%", so 18 prints as "18.0%".
                        totalTAX = totalTAX + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                        //INTEGRATED TAX
                        canvas.drawText((HSNSummaryCur.getDouble(7)) + "%", 318, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                        //TOTALS
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);
                    }
                } else { // VAT

                    totalTAX = totalTAX + dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
                    //INTEGRATED TAX
                    canvas.drawText((HSNSummaryCur.getDouble(7)) + "%", 318, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                    //TOTALS
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);
                }

                // Each row is 12 points high, the same 12 per row the constructor reserved in
                // HSNSUMMARYSIZE.
                baseLine = baseLine + 12;
                //Set line below Every Row Product
                canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            }

            // One more 12-point band for the totals row; its text sits 3 points above the closing
            // rule.
            baseLine = baseLine + 12;
            //Set line below the total row
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            // setFlags(0) clears every paint flag, fake bold included, before the totals row text.
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);


            canvas.drawText("Total", 42, baseLine - 3, paint);//HSN
            //TAX VALUE
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", totalTaxable), 203, baseLine - 3, paint);//TAX VALUE
            canvas.drawText(String.format("%." + currencyNOD + "f", totalTAX), MARGIN_RIGHT - 2, baseLine - 3, paint);//TAX TOTAL
            // Intra-state bills put the central and state totals under their own columns;
            // otherwise the tax total goes under the integrated or VAT amount.
            if (permissions.gstTax == 1) { //GST
                if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    //CENTRAL TAX
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(cgst, currencyNOD)), 318, baseLine - 3, paint);//CGST TOTAL
                    //STATE TAX
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(sgst, currencyNOD)), 433, baseLine - 3, paint);//SGST TOTAL
                } else {
                    //INTEGRATED TAX
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(totalTAX, currencyNOD)), 433, baseLine - 3, paint);//IGST TOTAL
                }
            } else {
                //INTEGRATED TAX
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(totalTAX, currencyNOD)), 433, baseLine - 3, paint);//VAT TOTAL
            }

            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            //DRAW LINES AFTER ITEM CLOSE;
            canvas.drawLine(150, baseLine, 150, y, paint);//DRAW AFTER ITEM NAME CLOSE;
            canvas.drawLine(205, baseLine, 205, y, paint);//DRAW AFTER TAX VALUE CLOSE;
            canvas.drawLine(435, baseLine, 435, y, paint);//DRAW AFTER TAX AMOUNT CLOSE;
            // Rate/amount dividers run from x, below the group headings, while the rules at 150,
            // 205 and 435, and at 320 between the central and state groups, run the full height
            // from y.
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawLine(250, baseLine, 250, x, paint);//DRAW AFTER FIRST COLUMN TAX RATE CLOSE;
                canvas.drawLine(365, baseLine, 365, x, paint);//DRAW AFTER 2nd COLUMN TAX RATE CLOSE;
                canvas.drawLine(320, baseLine, 320, y, paint);//DRAW AFTER TAX VALUE CLOSE;
            } else
                canvas.drawLine(320, baseLine, 320, x, paint);//DRAW AFTER TAX VALUE CLOSE;

            paint.setTextAlign(Paint.Align.LEFT);
            // Uses the same currency name and converter as the amount line above, applied to
            // totalTAX.
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(totalTAX), leftMargin + 115, baseLine + 10, paint);
            baseLine = baseLine + 10;
        }
        // Flags are cleared on both paths so the footer starts without fake bold.
        paint.setFlags(0);
    }

    /**
     * Draws everything above the first item row of the current page, leaving baseLine at the first
     * row's text line and HEADING_TOP at the heading rule. The QR and e-invoice values are re-read
     * from the master row on every page, and rectfr and rectto are set here for the footer.
     */
    private void createPageHeaders() {
        baseLine = MARGIN_TOP_START;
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
        // "INVOICE" for gstTax 1000 or an unregistered or composition company, otherwise "TAX
        // INVOICE", centred at x 296.
        String temp2 = ((permissions.gstTax == 1000) || dbUtils.isUnregisteredCompany() || dbUtils.isCompositionCompany()) ? "INVOICE" : "TAX INVOICE";
        canvas.drawText(temp2, leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Page " + PageNo + " of " + totalpages, MARGIN_RIGHT - 2, baseLine + 10, paint);
        // The border runs from 44 to 32 + 768 = 800; the footer reuses that bottom for the
        // signatory box and the closing border.
        int bottom = baseLine + 768;
        baseLine = baseLine + 12;
        rectfr = baseLine;
        rectto = bottom;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, bottom, paint);//PAGE
        paint.setFakeBoldText(false);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        // The right-hand box starting at x 300 holds the invoice number and date, divided at x
        // 430.
        canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);//INVOICE,DATE LINE
        canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);//INVOICE,DATE VERTICAL LINE;
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", 304, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 440, baseLine + 10, paint);
        // The stored date is parsed as yyyy-MM-dd and printed as dd/MM/yyyy; a parse failure is
        // only logged here.
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = originalFormat.parse(MasterCur.getString(1).trim());
        } catch (Exception err) {
            err.printStackTrace();
        }
        String formattedDate2 = targetFormat.format(date);
        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(formattedDate2, 470, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        // The buyer block starts 30 below the invoice row, or 38 when a reference row with number
        // and date is drawn in between.
        int buyerTop = baseLine + 30;
        if (dbUtils.isLpoDetailsInPrint()) {
            if (MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                paint.setFakeBoldText(false);
                canvas.drawText("Ref.No&Date", 304, baseLine + 24, paint);
                paint.setFakeBoldText(true);
                canvas.drawText((MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim() + " & " + MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPODATE")).trim()), 365, baseLine + 24, paint);
                canvas.drawLine(300, baseLine + 28, MARGIN_RIGHT, baseLine + 28, paint);//Ref.No line
                paint.setFakeBoldText(true);
                buyerTop = baseLine + 38;
            }
        }
        // The company block on the left starts at 56 and steps 10 per line: name in TITLE_SIZE
        // bold, columns 4 to 6, then pin, phone, mobile and email.
        baseLine = baseLine + 12;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT + 2;
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);//1

        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);//2
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);//3
        baseLine = baseLine + 10;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);//4
        baseLine = baseLine + 10;
        // Pin prints only when column 7 is not blank, but its 10-point line is used either way.
        String Pincode = (CompanyCur.getString(7).trim().length() > 0) ? "Pin :" + CompanyCur.getString(7).trim() : "";
        canvas.drawText(Pincode, leftMargin, baseLine, paint);//5 Pin
        baseLine = baseLine + 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);//Phone
        baseLine = baseLine + 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);//MOb
        baseLine = baseLine + 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);//Email
        baseLine = baseLine + 10;
        // The tax-number line is skipped for gstTax 1000 or an unregistered company, which moves
        // everything below it up 10.
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && !dbUtils.isUnregisteredCompany()) {
            String GSTIN = (permissions.gstTax == 1) ? "GSTIN :" : "TRN :";
            canvas.drawText(GSTIN + CompanyCur.getString(12), leftMargin, baseLine, paint); //GSTIN
            baseLine = baseLine + 10;
        }
        // The column 35 line does not advance baseLine; the following 8 is the only step after it.
        if (CompanyCur.getString(35).trim().length() > 0) {
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);//FSSAI
        }
        baseLine = baseLine + 8;

        // Buyer block at x 300: name in MIDIUM_SIZE bold, then address, tax number and state with
        // the code from dbUtils.getStateCode, each 10 lower; its local top is independent of
        // baseLine.
        canvas.drawText("Buyer Address,", 300 + 4, buyerTop - 2, paint);
        int top = buyerTop + 7;
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText(MasterCur.getString(4), 300 + 10, top, paint);
        top += 10;
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        if (MasterCur.getString(5).length() > 48) {
            String[] txtbrkup = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (int j = 0; j < txtbrkup.length; j++) {
                canvas.drawText(txtbrkup[j], 300 + 10, top, paint);
                top += 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), 300 + 10, top, paint);
            top += 10;
        }

        if (MasterCur.getString(10).trim().length() > 0) {
            canvas.drawText(((Utils.getApplicationFeatures().gstTax == 1) ? "GSTIN :" : "TRN :") + MasterCur.getString(10), 300 + 10, top, paint);
            top += 10;
        }
        if (MasterCur.getString(11).trim().length() > 0) {
            canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode(MasterCur.getString(11).trim()), 300 + 10, top, paint);
            top += 10;
        }

        // The consignee block starts just under the buyer block, but the left side's baseLine
        // grows only by the fixed 50, whatever the block's real height.
        if (permissions.CA == 1) {
            canvas.drawLine(300, top, MARGIN_RIGHT, top, paint);
            PrintConsigneeDetails(top + 10, 300);
        }
        baseLine = baseLine + LINE_MARGIN_WIDTH_CONSIGNEE;
        // Divider between the company and buyer sides, from the border top at 44 down to the end
        // of the left block.
        canvas.drawLine(300, 44, 300, baseLine, paint);
        if (permissions.IEI == 1) {
            if (INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty())
                setIndianEInvoiceDetails();
        }

        // With no consignee or e-invoice block and a GSTIN line, the left block ends at 154, so
        // the heading rule is drawn there and the first item baseline becomes 154 + 22 + 10 = 186.
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);//ITEMHEADER;
        canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, paint);
        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            if (MARGIN_TAX > 0) {
                // Headings are centred between two column edges; HSN between 260 and 300 centres
                // at 280.
                canvas.drawText(" HSN", MARGIN_HSN + (MARGIN_TAX - MARGIN_HSN) / 2, baseLine + 10, paint);
                canvas.drawText("TAX%", MARGIN_TAX + (MARGIN_QTY - MARGIN_TAX) / 2, baseLine + 10, paint);
            } else
                canvas.drawText(" HSN", MARGIN_HSN + (MARGIN_QTY - MARGIN_HSN) / 2, baseLine + 10, paint);
        }

        // In free-quantity mode QUANTITY spans two columns with SHIPPED and BILLED on a second
        // line; drawDataColumn draws the matching rule 12 below the heading top.
        if (Utils.getApplicationFeatures().freeQty == 1) {
            canvas.drawText("QUANTITY", MARGIN_QTY + ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - MARGIN_QTY) / 2, baseLine + 10, paint);
            canvas.drawText("SHIPPED", MARGIN_QTY + (MARGIN_BILLQTY - MARGIN_QTY) / 2, baseLine + 10 + 10, paint);
            canvas.drawText("BILLED", MARGIN_BILLQTY + ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - MARGIN_BILLQTY) / 2, baseLine + 10 + 10, paint);
        } else {
            canvas.drawText("QUANTITY", MARGIN_QTY + ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - MARGIN_QTY) / 2, baseLine + 10, paint);
        }


        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
            canvas.drawText("MRP", MARGIN_MRP + (MARGIN_RATE - MARGIN_MRP) / 2, baseLine + 10, paint);
        }

        // With a unit column RATE and UNIT get their own headings; without one RATE spans to the
        // discount column and each row prints "Per" and its unit under the rate.
        if (MARGIN_UNIT > 0) {
            canvas.drawText("RATE", MARGIN_RATE + (MARGIN_UNIT - MARGIN_RATE) / 2, baseLine + 10, paint);
            canvas.drawText("UNIT", MARGIN_UNIT + (MARGIN_DESC - MARGIN_UNIT) / 2, baseLine + 10, paint);
        } else
            canvas.drawText("RATE", MARGIN_RATE + (MARGIN_DESC - MARGIN_RATE) / 2, baseLine + 10, paint);

        canvas.drawText("DISC", MARGIN_DESC + (MARGIN_AMOUNT - MARGIN_DESC) / 2, baseLine + 10, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 2, baseLine + 10, paint);

        // Column rules in drawDataColumn start at HEADING_TOP so they meet the heading rule.
        HEADING_TOP = baseLine;
        // The heading row is 22 high, then 10 more reaches the first item's text line.
        baseLine = baseLine + 10 + 12;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 10;
    }

    /**
     * Draws the bottom of the last page at fixed positions from y 705: bank lines, optional
     * outstanding balances, a QR image at (250, 700), the declaration, the signatory box and a
     * redrawn border. Setting totalsPrinted first keeps later pages from drawing the totals again.
     */
    private void createpageFooter() {
        totalsPrinted = true;
        paint.setTextAlign(Paint.Align.LEFT);
        leftMargin = MARGIN_LEFT;
        baseLine = 705;
        if (CompanyCur.getString(24).trim().equals("Yes")) {
            canvas.drawText("Bank Details", leftMargin + 10, baseLine, paint);
            paint.setFakeBoldText(true);
            canvas.drawText("Bank Name :" + CompanyCur.getString(25).trim(), leftMargin + 60, baseLine, paint);
            canvas.drawText("Branch Name :" + CompanyCur.getString(26).trim(), leftMargin + 60, baseLine + 10, paint);
            canvas.drawText("Ac No :" + CompanyCur.getString(27).trim(), leftMargin + 60, baseLine + 10 + 10, paint);
            canvas.drawText("IFSC Code :" + CompanyCur.getString(28).trim(), leftMargin + 60, baseLine + 10 + 10 + 10, paint);

            if (CompanyCur.getString(36).trim().length() > 0) {
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 10 + 10 + 10 + 20, paint);
                paint.setTextSize(NORMAL_SIZE);
            }

            paint.setFakeBoldText(false);
        } else if (CompanyCur.getString(36).trim().length() > 0) {
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 10, paint);
            paint.setTextSize(NORMAL_SIZE);
            paint.setFakeBoldText(false);
        }

        // Both balances come from dbUtils for master column 3 and the bill's _id; negative values
        // print as positive with the Creditor string, positive with the Debitor string, zero as
        // is, so -150 shows "150.00" followed by the Creditor text.
        if (dbUtils.isA4ShortOutstanding()) {
            canvas.drawText("Prev.Balance : ", leftMargin + 430, baseLine + 10, paint);
            canvas.drawText("Balance      : ", leftMargin + 430, baseLine + 10 + 10, paint);

            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setFakeBoldText(true);

            double openingBalance = dbUtils.getOutstandingBeforeBill(MasterCur.getInt(3), "SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
            double balance = dbUtils.getOutstandingThroughBill(MasterCur.getInt(3), "SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));

            if (openingBalance < 0)
                canvas.drawText(String.format("%." + currencyNOD + "f", (openingBalance * -1)) + " " + context.getResources().getString(R.string.Creditor), MARGIN_RIGHT - 2, baseLine + 10, paint);//outst
            else if (openingBalance > 0)
                canvas.drawText(String.format("%." + currencyNOD + "f", openingBalance) + " " + context.getResources().getString(R.string.Debitor), MARGIN_RIGHT - 2, baseLine + 10, paint);//outst
            else
                canvas.drawText(String.format("%." + currencyNOD + "f", openingBalance), MARGIN_RIGHT - 2, baseLine + 10, paint);
            if (balance < 0)
                canvas.drawText(String.format("%." + currencyNOD + "f", (balance * -1)) + " " + context.getResources().getString(R.string.Creditor), MARGIN_RIGHT - 2, baseLine + 10 + 10, paint);//blnc
            else if (balance > 0)
                canvas.drawText(String.format("%." + currencyNOD + "f", balance) + " " + context.getResources().getString(R.string.Debitor), MARGIN_RIGHT - 2, baseLine + 10 + 10, paint);//blnc
            else
                canvas.drawText(String.format("%." + currencyNOD + "f", balance), MARGIN_RIGHT - 2, baseLine + 10 + 10, paint);//blnc
            paint.setFakeBoldText(false);
            paint.setTextAlign(Paint.Align.LEFT);
        }

        // The declaration starts at 705 + 60 = 765.
        baseLine = baseLine + 60;
        // The QR string from the master row takes priority over the payment QR built from the
        // string resource; either image is drawn at (250, 700), and the payment one is captioned
        // "Scan Qr for Payment" on the border's bottom edge.
        if (dbUtils.hasGstin() && SAQRString.length() > 0) {
            Bitmap qrCodeSA = Utils.getQrCodePaymentPDF(SAQRString);
            if (qrCodeSA != null) {
                canvas.drawBitmap(qrCodeSA, 250, 700, paint);
                canvas.drawText("", 250 + 16, rectto - 2, paint);
            }
        } else if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            Bitmap qrCodePayment = Utils.getQrCodePaymentPDF(context.getString(R.string.webuniversalupiqrcodei, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), "", "", dbUtils.getCompanyCurrencyCode().toUpperCase()));
            if (qrCodePayment != null) {
                canvas.drawBitmap(qrCodePayment, 250, 700, paint);
                canvas.drawText("Scan Qr for Payment", 250 + 16, rectto - 2, paint);
            }
        }

        // The declaration for SALES and master column 14 is split by Utils.getsplitByNumber at 53,
        // and at most 3 of its lines print, 10 apart.
        String tmpDeclaration = dbUtils.getVoucherDeclaration("SALES", MasterCur.getString(14));
        if (tmpDeclaration.length() > 0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine += 10;
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);
            String strDecla[] = Utils.getsplitByNumber(tmpDeclaration.trim(), 53);
            for (int b = 0; b < strDecla.length && b < 3; b++)// limiting max 3 lines to print only
                canvas.drawText(strDecla[b], leftMargin + 10, baseLine + (b * 10), paint);

        } else
            baseLine = baseLine + 10;

        paint.setStyle(Paint.Style.STROKE);
        // The signatory box starts at x 350 when a QR may sit at 250, leaving room for the image,
        // and at 290 otherwise; its top is 20 above the declaration line.
        if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            canvas.drawRect(300 + 50, baseLine - 20, MARGIN_RIGHT, rectto, paint);// SIGNATORY BOX
        } else if (dbUtils.hasGstin() && SAQRString.length() > 0) {
            canvas.drawRect(300 + 50, baseLine - 20, MARGIN_RIGHT, rectto, paint);// SIGNATORY BOX
        } else
            canvas.drawRect(300 - 10, baseLine - 20, MARGIN_RIGHT, rectto, paint);// SIGNATORY BOX
        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // The company name is right-aligned at 550 inside the box, with "Authorised Signatory" on
        // its bottom edge.
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, paint);
        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", 550, rectto - 3, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        // Printed below the border, at 800 + 10.
        canvas.drawText("This is a Computer Generated Invoice", 300 - 4, rectto + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 20;// FOR RECT CLOSING BOX
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // Restrokes the whole border with the fake-bold paint, so it sits over anything drawn
        // across it on this page.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);//PAGE

    }

    /**
     * Rules the item table of the current page from BEGIN_TOP to END_BY: a vertical line at each
     * visible column edge and a closing horizontal line at END_BY. Its visibility tests match
     * those in the heading and row code, so a column hidden there has no rule here either.
     */
    private void drawDataColumn(int BEGIN_TOP, int END_BY) {
        canvas.drawLine(MARGIN_ITEM_NAME, BEGIN_TOP, MARGIN_ITEM_NAME, END_BY, paint);//ItemBreakUp
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawLine(MARGIN_HSN, BEGIN_TOP, MARGIN_HSN, END_BY, paint);//ItemBreakUp
            if (MARGIN_TAX > 0)
                canvas.drawLine(MARGIN_TAX, BEGIN_TOP, MARGIN_TAX, END_BY, paint);//ItemBreakUp
        }
        // The billed divider starts 12 below the top so the QUANTITY heading spans both columns,
        // and a horizontal line under it separates SHIPPED and BILLED.
        if (Utils.getApplicationFeatures().freeQty == 1) {
            canvas.drawLine(MARGIN_BILLQTY, BEGIN_TOP + 12, MARGIN_BILLQTY, END_BY, paint);//ItemBreakUp
            canvas.drawLine(MARGIN_QTY, BEGIN_TOP + 12, dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE, BEGIN_TOP + 12, paint);//ItemBreakUp
        }
        canvas.drawLine(MARGIN_QTY, BEGIN_TOP, MARGIN_QTY, END_BY, paint);//ItemBreakUp

        if (MARGIN_UNIT > 0)
            canvas.drawLine(MARGIN_UNIT, BEGIN_TOP, MARGIN_UNIT, END_BY, paint);//ItemBreakUp

        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0)
            canvas.drawLine(MARGIN_MRP, BEGIN_TOP, MARGIN_MRP, END_BY, paint);//ItemBreakUp

        canvas.drawLine(MARGIN_RATE, BEGIN_TOP, MARGIN_RATE, END_BY, paint);//ItemBreakUp
        canvas.drawLine(MARGIN_DESC, BEGIN_TOP, MARGIN_DESC, END_BY, paint);//ItemBreakUp
        canvas.drawLine(MARGIN_AMOUNT, BEGIN_TOP, MARGIN_AMOUNT, END_BY, paint);//ItemBreakUp

        //if the page is having no footer and last row coming just below the items;
        canvas.drawLine(MARGIN_LEFT, END_BY, MARGIN_RIGHT, END_BY, paint);
    }

    /**
     * pageNumber arrives zero-based from onWrite. Page 1 lays items out from index 0; any later
     * page resumes at lastPrintItemPosition + 1, so pages must be drawn in order, one after
     * another.
     */
    private void drawPage(PdfDocument.Page page, int pageNumber) {
        canvas = page.getCanvas();
        pageNumber++; // Make sure page numbers start at 1

        PageNo = pageNumber;
        createPageHeaders();
        int x = 0;
        int linecount = 0;
        leftMargin = MARGIN_LEFT;
        if (pageNumber == 1) //FirstPage;
        {
            // Each item is checked before it is drawn: 10 points for a one-line name or 25 for a
            // wrapped one must fit above 715. If not, the columns are ruled to that point and
            // lastPrintItemPosition still names the previous item, so the next page starts with
            // this one. At baseLine 700 a wrapped name needs 725 and breaks.
            for (int s = 0; s < DetailCur.getCount(); s++) {
                int linecountstatus = 1;
                DetailCur.moveToPosition(s);
                String itemname = DetailCur.getString(1);
                paint.getTextBounds(itemname, 0, itemname.length(), bounds);
                int linemargin = MARGIN_HSN - MARGIN_ITEM_NAME;
                // The name is measured at NORMAL_SIZE, as createPageHeaders leaves the paint, with
                // 10 of padding for the indent.
                if ((bounds.width() + 10) > linemargin)
                    linecountstatus = 2;//2 lines in width display
                else
                    linecountstatus = 1;//1 line in width display
                if ((baseLine + ((linecountstatus == 1) ? 10 : 25)) > MARGIN_TOP_FOOTER_START) {
                    drawDataColumn(HEADING_TOP, (baseLine + ((linecountstatus == 1) ? 10 : 25)));
                    //End of the page,break from here;
                    break;
                }
                lastPrintItemPosition = s;
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText((s + 1) + "", MARGIN_SL + 2, baseLine, paint);//SL
                if ((bounds.width() + 10) > linemargin) {
                    // wrap the item name word by word inside its column
                    int space = bounds.width() / itemname.length();
                    linecount = 0;
                    int breakmargin = 10;
                    String[] printItemName = itemname.split(" ");
                    for (int itcntr = 0; itcntr < printItemName.length; itcntr++) {
                        paint.getTextBounds(printItemName[itcntr].trim(), 0, printItemName[itcntr].trim().length(), bounds);
                        if ((MARGIN_ITEM_NAME + breakmargin + bounds.width()) <= MARGIN_HSN) {
                            canvas.drawText(printItemName[itcntr].trim(), MARGIN_ITEM_NAME + breakmargin, baseLine + linecount, paint);
                            breakmargin += bounds.width() + space;
                        } else {
                            linecount += 10;
                            canvas.drawText(printItemName[itcntr].trim(), MARGIN_ITEM_NAME + 10, baseLine + linecount, paint);
                            breakmargin = bounds.width() + space + 10;
                        }
                    }
                } else {
                    linecount = 0;
                    canvas.drawText(itemname, MARGIN_ITEM_NAME + 10, baseLine, paint);
                }
                paint.setTextAlign(Paint.Align.LEFT);
                // HSN code from column 2 and, when the format has a tax column, the rate from
                // column 8 centred in it; neither prints for gstTax 1000 or an unregistered
                // company.
                if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                    if (MARGIN_TAX > 0) {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + (MARGIN_QTY - MARGIN_TAX) / 2, baseLine, paint);
                        paint.setTextAlign(Paint.Align.LEFT);
                    } else {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                    }
                }
                paint.setTextAlign(Paint.Align.RIGHT);
                if (Utils.getApplicationFeatures().freeQty == 1) {
                    if (MARGIN_UNIT > 0) {
                        // Shipped is column 19 plus column 20 and billed is column 19 alone, both
                        // with column 26 decimal places; with 2 places, 10 and 1 print 11.00 and
                        // 10.00.
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);//Quantity
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);//BILLQuantity
                    } else {
                        // Without a unit column the unit name from column 24 follows each
                        // quantity, and a second-unit line from columns 21, 22 and 25 prints below
                        // unless column 25 is blank or "Not Applicable", with column 27 decimals.
                        canvas.drawText((String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);//Quantity
                        canvas.drawText((String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19))) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);//BILLQuantity
                        // Forcing linecount to at least 10 puts the second-unit line under the
                        // first even for a one-line name, and makes the row 25 points high.
                        if (linecount <= 0)
                            linecount += 10;//For new line
                        if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + linecount, paint);//SECONDUnitQuantity
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + linecount, paint);//SECONDUnitBILLQuantity
                        }
                    }
                } else {
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);//BILLQuantity
                    } else {
                        canvas.drawText((String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19))) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);//BILLQuantity
                        if (linecount <= 0)
                            linecount += 10;//For new line
                        if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable"))
                            canvas.drawText((String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21))) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + linecount, paint);//SECONDUnitBILLQuantity
                    }
                }

                paint.setTextAlign(Paint.Align.RIGHT);
                // MRP from column 18 is left blank when it is zero or less.
                if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0)
                    canvas.drawText((DetailCur.getDouble(18) <= 0) ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);//MRP
                // Rate from column 6 and, with a unit column, the unit from column 5; otherwise
                // "Per" and column 23 print one line under the rate.
                if (MARGIN_UNIT > 0) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);//Rate
                    canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);//Unit
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);//Rate
                    if (linecount <= 0)
                        linecount += 10;//For new line
                    canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + linecount, paint);//Per
                }
                // Discount from column 10 uses the shared decimal format, while the net amount
                // from column 17 uses currencyNOD places.
                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);//Disc
                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);//net
                // Row height is 15 plus linecount: 15 for one line, 25 with one wrapped or
                // second-unit line, and 10 more for each further wrapped line.
                baseLine = baseLine + 10 + linecount + 5;//BASELINE TOP PLUS 10 TO DOWN
            }
            // With no items, or once the last item is drawn, this page must also try to fit the
            // totals.
            if (DetailCur.getCount() == 0 || lastPrintItemPosition + 1 == DetailCur.getCount()) // This is last print item,then check remaining Ledger With space available for footer;
            {//Last Page;
                // The totals block fits on this page only if the ledger rows (10 each) and 20
                // points for the subtotal end above MARGIN_TOP_LAST_ITEMFIELD, where the grand
                // total line and the HSN summary begin. Otherwise the columns are
                // ruled down to 715 and the totals go on a following page, which takes the
                // footer-only branch.
                if ((baseLine + (LedgerCur.getCount() * 10) + 20) < MARGIN_TOP_LAST_ITEMFIELD) {
                    //All Items are printed,and footer and other part can be printed here
                    DataSubTotalCur.moveToPosition(0);
                    //Subtotal Objects
                    paint.setTextAlign(Paint.Align.RIGHT);
                    // The subtotal from DataSubTotalCur column 0 is drawn 10 below the last row,
                    // each ledger row's name (column 0) and amount (column 2) 10 below that;
                    // labels end at MARGIN_HSN - 2 and amounts at MARGIN_RIGHT - 2.
                    baseLine += 10;
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);//total
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);//total
                    baseLine += 10;
                    for (int l = 0; l < LedgerCur.getCount(); l++) {
                        LedgerCur.moveToPosition(l);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);//addless
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);//addless
                        baseLine += 10;
                    }

                    paint.setTextSize(TOTAL_SIZE);
                    // The grand total from master column 2 prints at the fixed
                    // MARGIN_TOP_LAST_TOTAL_FIELD, not at baseLine, so it lines up with the rule
                    // above it whatever the ledger count.
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);//footer total;
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);//total line;

                    //Print Item Open Line for current page
                    x = HSNSummaryCur.getCount();
                    paint.setFakeBoldText(false);
                    // Columns are ruled to just below the total, the HSN area starts 2 below that,
                    // and the footer draws at its own fixed y.
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(x, MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();//At Last page print footer like HSN Etc;
                } else {
                    //Print Items Only;
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                }
            }
        } else //not firstpage;
        {
            // Later pages resume after the last item drawn; once all items are drawn only the
            // footer-only branch remains.
            if ((lastPrintItemPosition + 1) != DetailCur.getCount()) // items are still remaining to print
            {
                int currentitem = lastPrintItemPosition + 1;
                for (int s = currentitem; s < DetailCur.getCount(); s++) {
                    int linecountstatus = 1;
                    DetailCur.moveToPosition(s);
                    //Check For Footer Print
                    String itemname = DetailCur.getString(1);
                    paint.getTextBounds(itemname, 0, itemname.length(), bounds);
                    int linemargin = MARGIN_HSN - MARGIN_ITEM_NAME;
                    if ((bounds.width() + 10) > linemargin)
                        linecountstatus = 2;//2 lines in width display
                    else
                        linecountstatus = 1;//1 line in width display
                    if ((baseLine + ((linecountstatus == 1) ? 10 : 25)) > MARGIN_TOP_FOOTER_START)
                    {
                        drawDataColumn(HEADING_TOP, (baseLine + ((linecountstatus == 1) ? 10 : 25)));
                        //End of the page,break from here;
                        break;
                    }
                    lastPrintItemPosition = s;
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText((s + 1) + "", MARGIN_SL + 2, baseLine, paint);//SL
                    if ((bounds.width() + 10) > linemargin) {
                        // wrap the item name word by word inside its column
                        int space = bounds.width() / itemname.length();
                        linecount = 0;
                        int breakmargin = 10;
                        String[] printItemName = itemname.split(" ");
                        for (int itcntr = 0; itcntr < printItemName.length; itcntr++) {
                            paint.getTextBounds(printItemName[itcntr].trim(), 0, printItemName[itcntr].trim().length(), bounds);
                            if ((MARGIN_ITEM_NAME + breakmargin + bounds.width()) <= MARGIN_HSN) {
                                canvas.drawText(printItemName[itcntr].trim(), MARGIN_ITEM_NAME + breakmargin, baseLine + linecount, paint);
                                breakmargin += bounds.width() + space;
                            } else {
                                linecount += 10;
                                canvas.drawText(printItemName[itcntr].trim(), MARGIN_ITEM_NAME + 10, baseLine + linecount, paint);
                                breakmargin = bounds.width() + space + 10;
                            }
                        }
                    } else {
                        linecount = 0;
                        canvas.drawText(itemname, MARGIN_ITEM_NAME + 10, baseLine, paint);
                    }
                    paint.setTextAlign(Paint.Align.LEFT);
                    if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                        if (MARGIN_TAX > 0) {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                            paint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + (MARGIN_QTY - MARGIN_TAX) / 2, baseLine, paint);
                            paint.setTextAlign(Paint.Align.LEFT);
                        } else {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        }
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);
                    if (Utils.getApplicationFeatures().freeQty == 1) {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);//Quantity
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);//BILLQuantity
                        } else {
                            canvas.drawText((String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);//Quantity
                            canvas.drawText((String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19))) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);//BILLQuantity
                            if (linecount <= 0)
                                linecount += 10;//For new line
                            if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + linecount, paint);//SECONDUnitQuantity
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + linecount, paint);//SECONDUnitBILLQuantity
                            }
                        }
                    } else {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);//BILLQuantity
                        } else {
                            canvas.drawText((String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19))) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);//BILLQuantity
                            if (linecount <= 0)
                                linecount += 10;//For new line
                            if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable"))
                                canvas.drawText((String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21))) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + linecount, paint);//SECONDUnitBILLQuantity
                        }
                    }

                    paint.setTextAlign(Paint.Align.RIGHT);
                    if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0)
                        canvas.drawText((DetailCur.getDouble(18) <= 0) ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);//MRP
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);//Rate
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);//Unit
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);//Rate
                        if (linecount <= 0)
                            linecount += 10;//For new line
                        canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + linecount, paint);//Per
                    }
                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);//Disc
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);//net
                    baseLine = baseLine + 10 + linecount + 5;//next row
                }
                // Same last-item test and totals layout as on page 1.
                if ((lastPrintItemPosition + 1) == DetailCur.getCount()) // This is last print item,then check remaining Ledger With space available for footer;
                {//Last Page;
                    if ((baseLine + (LedgerCur.getCount() * 10) + 20) < MARGIN_TOP_LAST_ITEMFIELD) {
                        //All Items are printed,and footer and other part can be printed here
                        DataSubTotalCur.moveToPosition(0);
                        //Subtotal Objects
                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine += 10;
                        paint.setFakeBoldText(true);
                        canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);//total
                        canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);//total
                        baseLine += 10;
                        for (int l = 0; l < LedgerCur.getCount(); l++) {
                            LedgerCur.moveToPosition(l);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);//addless
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);//addless
                            baseLine += 10;
                        }

                        paint.setTextSize(TOTAL_SIZE);
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);//footer total;
                        paint.setTextSize(NORMAL_SIZE);
                        canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);//total line;


                        //Print Item Open Line for current page
                        x = HSNSummaryCur.getCount();
                        paint.setFakeBoldText(false);
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                        createHSNArea(x, MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                        createpageFooter();//At Last page print footer like HSN Etc;
                    } else {

                        //Print Items Only;
                        baseLine = MARGIN_TOP_FOOTER_START;
                        drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
                    }
                }
            } else // only footer part need to print;
            {
                // A footer-only page needs room for subtotal, ledger rows and the whole HSN block
                // from where the header ended: at baseLine 186 with 2 ledger rows and
                // HSNSUMMARYSIZE 110, 186 + 20 + 20 + 110 = 336 is under 715. A page reached after
                // the totals were drawn, or without that room, gets only its header.
                if (!totalsPrinted && (baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE) < MARGIN_TOP_FOOTER_START) {
                    //Print Footer only;
                    paint.setTextAlign(Paint.Align.RIGHT);

                    paint.setFakeBoldText(true);
                    DataSubTotalCur.moveToPosition(0);
                    // Unlike the item-page branches, the subtotal prints at baseLine itself,
                    // without the extra 10 first.
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);//total
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);//total
                    baseLine += 10;
                    for (int l = 0; l < LedgerCur.getCount(); l++) {
                        LedgerCur.moveToPosition(l);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);//addless
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);//addless
                        baseLine += 10;
                    }

                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);//footer total;
                    paint.setTextSize(NORMAL_SIZE);

                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);//total line;

                    //Print Item Open Line for current page
                    x = HSNSummaryCur.getCount();
                    paint.setFakeBoldText(false);
                    drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
                    createHSNArea(x, MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();//At Last page print footer like HSN Etc;
                }
            }
        }
        if (pageNumber % 2 == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }
        page.getInfo();
    }

    /**
     * Builds a payment QR string from the string resource, the company payment info and phone,
     * master column 3 at currencyNOD places and the upper-cased currency code, then encodes it as
     * a 98 by 98 QR bitmap; an encoding failure returns null.
     */
    private Bitmap getQrCode() {
        String value = this.context.getString(R.string.webuniversalupiqrcodei,
                this.dbUtils.getCompanyPaymentInfo(),
                this.dbUtils.getCompanyPhone(), "",
                String.format("%." + currencyNOD + "f", MasterCur.getDouble(3)),
                this.dbUtils.getCompanyCurrencyCode().toUpperCase());
        BarcodeEncoder qrCodeWriter = new BarcodeEncoder();
        Bitmap bitmap = null;
        try {
            bitmap = qrCodeWriter.encodeBitmap(value, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Page ranges are zero-based and inclusive, as onWrite's index is; PageRange.ALL_PAGES spans 0
     * to Integer.MAX_VALUE and so matches every page.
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
     * Draws the e-invoice block under the header: a rule, the QR image at x 450, then the IRN,
     * acknowledgement number and date stacked upward from MarkTop. baseLine grows by exactly 122,
     * the height the constructor added for this block.
     */
    private void setIndianEInvoiceDetails() {
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        Bitmap qrBitmap = Utils.getQrCodePaymentPDF(this.INDEIQREncryptedData);
        if (qrBitmap != null)
            canvas.drawBitmap(qrBitmap, MARGIN_INDIA_EINVOICE_QR, baseLine + 5, this.paint);

        baseLine = baseLine + 122;
        int MarkTop = baseLine - 10;
        // Space left of the QR for the IRN text; with the defaults 450 - 34 = 416.
        int textLength = MARGIN_INDIA_EINVOICE_QR - (MARGIN_SL + 4);
        int offset = 0;

        paint.getTextBounds(INDEIIRNNumber, 0, INDEIIRNNumber.length(), bounds);
        if (bounds.width() > textLength) {
            if (bounds.width() > textLength) {
                // An IRN wider than that space is cut by Utils.splitEqually with 90, each
                // non-blank piece on its own line going down from MarkTop; offset ends as the last
                // such piece's index times 10.
                List<String> tempList = Utils.splitEqually(this.INDEIIRNNumber, 90);
                for (int i = 0; i < tempList.size(); i++) {
                    if (!tempList.get(i).trim().isEmpty()) {
                        offset = i * 10;
                        canvas.drawText(tempList.get(i), MARGIN_SL + 4, MarkTop + offset, paint);
                    }
                }
            } else
                canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, MarkTop, paint);
        } else
            canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, MarkTop, paint);

        paint.setFakeBoldText(true);
        // Labels and values sit above MarkTop, moved up by offset: with a two-piece IRN, offset 10
        // puts "IRN NUMBER" at MarkTop - 20 and "ACK NO" at MarkTop - 70.
        canvas.drawText("IRN NUMBER", MARGIN_SL + 4, MarkTop - (offset + 10), paint);
        canvas.drawText("ACK DATE", MARGIN_SL + 4, MarkTop - (offset + 40), paint);
        canvas.drawText("ACK NO", MARGIN_SL + 4, MarkTop - (offset + 60), paint);
        paint.setFakeBoldText(false);
        canvas.drawText(INDEIACKDate, MARGIN_SL + 4, MarkTop - (offset + 30), paint);
        canvas.drawText(INDEIACKNumber, MARGIN_SL + 4, MarkTop - (offset + 50), paint);
    }

    /**
     * Loads the active format row whose ServerId equals dbUtils.getA4Format() and takes the page
     * size, every column edge and the item start from it. With no matching row the defaults stay.
     * A missing column name throws from getColumnIndexOrThrow.
     */
    private void updateColumnFieldsAlignment() {
        Cursor mSetup = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'", new String[]{String.valueOf(dbUtils.getA4Format())});
        if (mSetup != null) {
            if (mSetup.getCount() > 0) {
                mSetup.moveToPosition(0);
                pageHeight = mSetup.getInt(mSetup.getColumnIndexOrThrow("PaperHeight"));
                pageWidth = mSetup.getInt(mSetup.getColumnIndexOrThrow("PaperWidth"));
                MARGIN_LEFT = mSetup.getInt(mSetup.getColumnIndexOrThrow("LeftMargin"));
                MARGIN_SL = mSetup.getInt(mSetup.getColumnIndexOrThrow("Sln"));
                MARGIN_ITEM_NAME = mSetup.getInt(mSetup.getColumnIndexOrThrow("ItemName"));
                MARGIN_HSN = mSetup.getInt(mSetup.getColumnIndexOrThrow("HSN"));
                MARGIN_TAX = mSetup.getInt(mSetup.getColumnIndexOrThrow("Tax"));
                MARGIN_QTY = mSetup.getInt(mSetup.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY = mSetup.getInt(mSetup.getColumnIndexOrThrow("BilledQty"));
                MARGIN_MRP = mSetup.getInt(mSetup.getColumnIndexOrThrow("MRP"));
                MARGIN_RATE = mSetup.getInt(mSetup.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT = mSetup.getInt(mSetup.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC = mSetup.getInt(mSetup.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT = mSetup.getInt(mSetup.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT = mSetup.getInt(mSetup.getColumnIndexOrThrow("RightMargin"));
                MARGIN_TOP_ITEM_START = mSetup.getInt(mSetup.getColumnIndexOrThrow("ItemTopStarting"));
            }
            mSetup.close();
        }
    }

    /**
     * Creates a fresh PrintedPdfDocument for the new attributes, closing any earlier one, then
     * reports totalpages from the constructor as the page count with the content marked changed; a
     * count of zero fails the layout.
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle metadata) {

        // Create a new PdfDocument with the requested page attributes
        if (myPdfDocument != null)
            myPdfDocument.close();
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);

        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        computePageCount(newAttributes);

        // The page count was computed in the constructor
        if (totalpages > 0) {
            // Return print information to print framework
            PrintDocumentInfo info = new PrintDocumentInfo
                    .Builder("print_sales.pdf")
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
     * Draws every page index from 0 to totalpages - 1 in order so item and totals state carries
     * correctly; pages inside the ranges go into myPdfDocument, the rest into a scratch document
     * that is thrown away.
     */
    @Override
    public void onWrite(final PageRange[] pageRanges,
                        final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {

        // Iterate over each page of the document,
        // check if it's in the output range.
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        // Cleared so a repeated write draws the totals again; lastPrintItemPosition needs no reset
        // because page 1 restarts from item 0 and overwrites it.
        totalsPrinted = false;
        for (int i = 0; i < totalpages; i++) {
            // Check to see if this page is in the output range.
            if (pageInRange(pageRanges, i)) {
                // The page size comes from the print format fields, not from the media size chosen
                // in the print dialog.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth,
                        pageHeight, i).create();

                // Dynamically create a page for this PdfDocument.
                PdfDocument.Page page = myPdfDocument.startPage(newPage);

                // Check for cancellation
                if (cancellationSignal.isCanceled()) {
                    // On cancel the open page is finished before closing, and the document is
                    // dropped so the next write starts a new one.
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }
                drawPage(page, i);

                // Rendering is complete, so page can be finalized.
                myPdfDocument.finishPage(page);
            } else {
                // Pages outside the range are drawn on a scratch document so later pages
                // continue from the right item.
                PdfDocument scratch = new PdfDocument();
                // The scratch page has the same index and size, so drawPage advances
                // lastPrintItemPosition and totalsPrinted exactly as it would for a printed page.
                PdfDocument.Page page = scratch.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create());
                drawPage(page, i);
                scratch.finishPage(page);
                scratch.close();
            }
        }

        // Write PDF document to file
        try {
            // The finally block closes and clears the document after both success and failure, so
            // each write needs a new layout or starts from a plain PdfDocument.
            myPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            myPdfDocument.close();
            myPdfDocument = null;
        }
        // Reports the requested ranges as written, since only those pages went into the document.
        callback.onWriteFinished(pageRanges);
    }

    @Override
    public void onFinish() {
        // Only the consignee cursor is closed here; the other cursors passed to the constructor
        // stay open for the caller.
        super.onFinish();
        if (ConsigneeCur != null)
            ConsigneeCur.close();
    }
}
