/*
 * Builds a multi-page sales order PDF for the Android print framework from cursors the caller
 * supplies: seller details, the order row with buyer and grand total, item rows, ledger adjustment
 * lines, an HSN tax summary, a subtotal and an optional shipping address. The constructor reads
 * column positions from a stored print format, shifts columns for the free-quantity and MRP
 * settings, and estimates the page count in points. onLayout reports that count, and onWrite calls
 * drawPage once per page, in order. drawPage keeps state between pages in baseLine,
 * lastPrintItemPosition and totalsPrinted, so every page must be drawn, even pages that are not
 * written. Each page gets createPageHeaders, then item rows down to the footer line, and the page
 * that finishes the items (or a later one) gets subtotal, ledger lines, grand total, the HSN block
 * and the footer.
 */
package com.velletec.pos.sale.printers.regularprinter.afourprint.serverformat;

import app.data.AppDataStore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import com.google.zxing.BarcodeFormat;

import static android.graphics.Color.BLACK;
import static android.graphics.Paint.Align.CENTER;
import static android.graphics.Paint.Align.LEFT;
import static android.graphics.Paint.Align.RIGHT;

/**
 * Print adapter whose drawing methods share one canvas, one paint and a set of layout counters, so
 * pages can only be drawn one at a time and in page order.
 */
public class PrintSalesOrderFormat3 extends PrintDocumentAdapter {
    /**
     * Computed once in the constructor from the height estimate; onLayout reports it, onWrite
     * loops over it and the header prints it as "Page n of m".
     */
    public int totalpages = 0;
    /**
     * Recreated on each onLayout and closed and set to null at the end of every onWrite, so its
     * lifetime is one layout-write cycle.
     */
    public PdfDocument myPdfDocument;
    /**
     * Taken from the current page at the start of drawPage; every private drawing method draws on
     * it, so none of them may run before drawPage has set it.
     */
    private Canvas canvas;
    /**
     * One paint is shared by all drawing steps, and each step changes its size, alignment, bold
     * flag and style in turn, so a step relies on the settings the steps before it left.
     */
    private final Paint paint;
    private final Typeface typeface;
    /**
     * Page size in points; 842 by 595 is the portrait default, replaced by PaperHeight and
     * PaperWidth when a stored format row exists.
     */
    private int pageHeight;
    private int pageWidth;
    /**
     * Reused scratch rectangle that getTextBounds fills when text widths are measured for wrapping
     * and fit checks.
     */
    private final Rect bounds;

    /**
     * Vertical drawing position in points, shared by every drawing method; createPageHeaders
     * resets it each page, item rows advance it, and createHSNArea and createpageFooter overwrite
     * it with their own positions.
     */
    int baseLine;
    int leftMargin;
    /**
     * One-based number of the page being drawn, set in drawPage before the header reads it.
     */
    int PageNo;
    /**
     * Top and bottom of the outer page frame; createPageHeaders sets them to 44 and 800 (32 +
     * 768), and the footer draws the frame again with the same values.
     */
    int frameTop;
    int frameBottom;
    /**
     * Left x edges of the table columns in points, with the seller block at 30 and the table
     * ending at 565. MRP and UNIT are treated as hidden wherever the code checks for a value of
     * zero or less, and the stored format row can replace all of these before the constructor
     * shifts them.
     */
    private int MARGIN_LEFT = 30;
    private int MARGIN_SL = 30;
    private int MARGIN_ITEM_CODE = 0;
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
     * Extra header height for the shipping address: 0 normally and 50 when the CA feature is 1.
     * createPageHeaders adds it before drawing the column headings.
     */
    private int LINE_MARGIN_WIDTH_CONSIGNEE = 0;
    /**
     * Fixed vertical positions in points: the header starts at 32, and item rows may not pass 715,
     * where the footer starts.
     */
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800;
    /**
     * y where the item body begins; only the page-count estimate uses it, together with the footer
     * start, to get the body height (537 by default).
     */
    private int MARGIN_TOP_ITEM_START = 178;
    private final int MARGIN_TOP_FOOTER_START = 715;
    /**
     * y of the grand-total rule and the grand-total text; the constructor pulls both up by the
     * height of the HSN block so it fits above the footer.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683;
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;
    private final String qrNarration = "";
    /**
     * Text sizes in points for body, title, medium, large and total text.
     */
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;
    /**
     * Points reserved for the amount-in-words line and the HSN table: 74 plus 12 per HSN row, or
     * 74 alone when gstTax is 1000.
     */
    private int HSNSUMMARYSIZE = 0;
    /**
     * y of the rule above the column headings, saved by createPageHeaders so drawDataColumn can
     * start the column lines there.
     */
    private int HEADING_TOP = 0;
    /**
     * Index of the last item row drawn. The next page resumes at the index after it, which is why
     * skipped pages must still be drawn.
     */
    private int lastPrintItemPosition = 0;
    /**
     * Set by createpageFooter and reset at the start of onWrite, so the totals block is drawn once
     * per write even when several pages are left without items.
     */
    private boolean totalsPrinted = false;
    /**
     * Number of decimals used for every money amount, read from the currency settings in the
     * constructor.
     */
    private int currencyNOD = 2;

    /**
     * Read by fixed column index. Each drawing step moves the cursor to the row it needs before
     * reading, except the footer, which relies on the header having moved CompanyCur to its first
     * row.
     */
    private final Cursor CompanyCur, MasterCur, DetailCur, LedgerCur, FootCur, HSNSummaryCur, DataSubTotalCur;
    private Cursor ConsigneeCur;
    private final SQLiteDatabase db;
    private final Context context;
    private final AppDataStore dbUtils;
    private final ApplicationPermissions permissions;

    /**
     * Stores the cursors, reads the feature flags and currency decimals, settles the column
     * layout, and estimates totalpages by measuring every item name with the same paint and
     * typeface used later for drawing.
     */
    public PrintSalesOrderFormat3(Context context, Cursor CompanyCur, Cursor MasterCur,
                                             Cursor DetailCur, Cursor LedgerCur, Cursor FootCur,
                                             Cursor hsnSummaryCur, Cursor dataSubTotalCur, Cursor ConsigneeCur) {
        super();
        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailCur = DetailCur;
        this.LedgerCur = LedgerCur;
        this.FootCur = FootCur;
        this.HSNSummaryCur = hsnSummaryCur;
        this.DataSubTotalCur = dataSubTotalCur;
        this.ConsigneeCur = ConsigneeCur;
        // Feature flags read here decide the column layout (freeQty, CA) and the size of the tax
        // block (gstTax) for the whole life of the adapter.
        permissions = Utils.getApplicationFeatures();
        PageNo = 0;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        // Decimal count used by every money format in the drawing code.
        currencyNOD = dbUtils.getCurrencyDecimals();

        pageHeight = 842;  // default value for portrait
        pageWidth = 595;

        // Must run before the column shifts and the name measurement below, because both read the
        // MARGIN values it may replace.
        updateColumnFieldsAlignment();

        // The measuring and drawing paint uses this font, so the widths found in the estimate
        // match the text that is later drawn.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");

        paint = new Paint();
        paint.setColor(BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);

        bounds = new Rect();

        // With CA set, the shipping address needs 50 more points in the header, so the body start
        // used in the estimate drops from 178 to 228.
        if (permissions.CA == 1) {
            LINE_MARGIN_WIDTH_CONSIGNEE = 50;
            MARGIN_TOP_ITEM_START += 50;
        }
        // move the HSN and quantity columns right into the space of the columns not printed
        if (permissions.freeQty == 0) {
            // Example with the defaults and MRP printed: shift = 384 - 342 = 42, so HSN moves to
            // 302 and QTY to 342. Without MRP, shift = 429 - 342 = 87, so HSN moves to 347 and QTY
            // to 387. Either way QTY lands where the billed-quantity column would have started.
            int shift = (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE) - MARGIN_BILLQTY;
            MARGIN_HSN += shift;
            MARGIN_QTY += shift;
        } else {
            // With free quantity and MRP printed, or no MRP column, the shift is 0. Without MRP it is 429 - 384 = 45,
            // closing the gap the MRP column would have used.
            int shift = (dbUtils.isMrpInPrint() || MARGIN_MRP <= 0 ? MARGIN_MRP : MARGIN_RATE) - MARGIN_MRP;
            MARGIN_HSN += shift;
            MARGIN_QTY += shift;
            MARGIN_BILLQTY += shift;
        }

        // Item names that need a second line are counted in the second counter and the others in
        // the first; both add the same 10 points per row below.
        int NoOfItemsOnThisPage = 0;
        int NumberOf_Item_Entries_that_can_be_on_this_page = 0;
        int pageheight = 0;

        // Each name is measured at NORMAL_SIZE with 20 points of padding. With the defaults
        // shifted for MRP the name column is 302 - 50 = 252 wide, so a name wider than 232 points
        // counts as wrapping.
        if (DetailCur.getCount() > 0) {
            for (int j = 0; j < DetailCur.getCount(); j++) {
                DetailCur.moveToPosition(j);
                String prnLine1 = DetailCur.getString(1);
                String Item = prnLine1;
                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(Item, 0, Item.length(), bounds);
                if ((bounds.width() + 20) > (MARGIN_HSN - MARGIN_ITEM_NAME)) {
                    NumberOf_Item_Entries_that_can_be_on_this_page = NumberOf_Item_Entries_that_can_be_on_this_page + 1;
                } else {
                    NoOfItemsOnThisPage++;
                }
            }
        }
        // Every row adds 15 here and is also counted once in one of the two counters for another
        // 10, so each row costs 25 points whether its name wraps or not. Ledger lines cost 10
        // each, plus fixed 20 and 87. Example: 10 items and 2 ledger lines give 20 + 20 + 150 + 87
        // + 100 = 377. The estimate is later divided by the body height 715 -
        // MARGIN_TOP_ITEM_START, which is 537 by default and 487 with CA.
        pageheight = (LedgerCur.getCount() * 10) + 20 + (DetailCur.getCount() * 15) + 87 + (NoOfItemsOnThisPage * 10) + (NumberOf_Item_Entries_that_can_be_on_this_page * 10);

        // The HSN block reserves 74 points plus 12 per HSN row, and the grand-total and item-field
        // lines move up by the same amount so the block fits above the footer. Example with 3
        // rows: 110 reserved, the total line moves from 693 to 583 and the item line from 683 to
        // 573; 377 + 110 = 487 gives ceil(487 / 537) = 1 page. With gstTax 1000 only the 74 points
        // for the amount in words are kept.
        if (permissions.gstTax != 1000) {
            HSNSUMMARYSIZE = (hsnSummaryCur.getCount() * 12) + 74;
            pageheight += HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74 - (hsnSummaryCur.getCount() * 12);
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74 - (hsnSummaryCur.getCount() * 12);
        } else {
            HSNSUMMARYSIZE = 74;
            pageheight += HSNSUMMARYSIZE;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74;
            MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74;
        }

        // total height for page
        totalpages = (int) Math.ceil((double) pageheight / (MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START));

        // Shows the estimated page count as a toast.
        Utils.showToast("Pages " + totalpages, 1);
    }

    // draws the shipping address: the consignee's if there is one, else the buyer's
    private void PrintConsigneeDetails(int y, int x) {
        // The heading and each following line advance y by 10 to 12 points; the caller passes a y
        // just below the buyer block.
        canvas.drawText("Shipping Address,", x + 4, y, paint);
        y = y + 12;
        // Three cases are handled: a consignee row exists, so its first row is printed; the cursor
        // exists but is empty; or the cursor is null. The last two both print the buyer name,
        // address, tax id and state from MasterCur.
        if (ConsigneeCur != null) {
            if (ConsigneeCur.getCount() > 0) {
                ConsigneeCur.moveToPosition(0);
                // The consignee name is drawn bold at 10 points; the remaining lines go back to 8
                // points.
                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText(ConsigneeCur.getString(0), x + 10, y, paint);
                y = y + 10;
                paint.setFakeBoldText(false);
                paint.setTextSize(NORMAL_SIZE);

                if (!ConsigneeCur.getString(1).isEmpty()) {
                    String[] thisLine = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
                    for (int j = 0; j < thisLine.length; j++) {
                        canvas.drawText(thisLine[j], x + 10, y, paint);
                        y = y + 10;
                    }
                }

                if (!ConsigneeCur.getString(2).isEmpty()) {
                    String[] thisLine = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);
                    for (int j = 0; j < thisLine.length; j++) {
                        canvas.drawText(thisLine[j], x + 10, y, paint);
                        y = y + 10;
                    }
                }

                if (!ConsigneeCur.getString(3).isEmpty()) {
                    String[] thisLine = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);
                    for (int j = 0; j < thisLine.length; j++) {
                        canvas.drawText(thisLine[j], x + 10, y, paint);
                        y = y + 10;
                    }
                }

                // The tax-id label depends on gstTax: 1 prints "GSTIN :", any other value prints
                // "TRN :".
                if (!ConsigneeCur.getString(10).trim().isEmpty()) {
                    canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + "" + ConsigneeCur.getString(10), x + 10, y, paint);
                    y = y + 10;
                }

                // Columns 4 to 7 are joined with commas and a dash. The "PIN :" prefix is
                // added only when 4, 5 and 6 are all empty.
                String thisLine = "";
                // Example: column 4 "Street", 5 empty, 6 "City" and 7 "560001" give
                // "Street,City-560001"; with only column 7 filled the line is "PIN :560001".
                if (!ConsigneeCur.getString(4).isEmpty())
                    thisLine += "" + ConsigneeCur.getString(4).trim();
                if (!ConsigneeCur.getString(5).isEmpty())
                    thisLine += (thisLine.trim().isEmpty() ? "" + ConsigneeCur.getString(5).trim() : "," + ConsigneeCur.getString(5).trim());
                if (!ConsigneeCur.getString(6).isEmpty())
                    thisLine += (thisLine.trim().isEmpty() ? "" + ConsigneeCur.getString(6).trim() : "," + ConsigneeCur.getString(6).trim());
                if (!ConsigneeCur.getString(7).isEmpty())
                    thisLine += (thisLine.trim().isEmpty() ? "PIN :" + ConsigneeCur.getString(7).trim() : "-" + ConsigneeCur.getString(7).trim());

                // Nothing is drawn when all four columns are empty.
                if (!thisLine.isEmpty())
                    canvas.drawText(thisLine, x + 10, y, paint);

            } else {
                // Buyer fallback: names longer than 48 characters are split with 45, and shorter
                // ones are drawn on a single line.
                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText(MasterCur.getString(4), x + 10, y, paint);
                y = y + 10;
                paint.setFakeBoldText(false);
                paint.setTextSize(NORMAL_SIZE);
                if (MasterCur.getString(5).length() > 48) {
                    String[] thisLine = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
                    for (int j = 0; j < thisLine.length; j++) {
                        canvas.drawText(thisLine[j], x + 10, y, paint);
                        y = y + 10;
                    }
                } else {
                    canvas.drawText(MasterCur.getString(5), x + 10, y, paint);
                    y = y + 10;
                }
                if (MasterCur.getString(10).trim().length() > 0) {
                    canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + "" + MasterCur.getString(10), x + 10, y, paint);
                    y = y + 10;
                }
                // The state line is drawn last and does not advance y.
                if (MasterCur.getString(11).trim().length() > 0) {
                    canvas.drawText("State : " + MasterCur.getString(11), x + 10, y, paint);
                }
            }
        } else {
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(MasterCur.getString(4), x + 10, y, paint);
            y = y + 10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            if (MasterCur.getString(5).length() > 48) {
                String[] thisLine = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
                for (int j = 0; j < thisLine.length; j++) {
                    canvas.drawText(thisLine[j], x + 10, y, paint);
                    y = y + 10;
                }
            } else {
                canvas.drawText(MasterCur.getString(5), x + 10, y, paint);
                y = y + 10;
            }
            if (MasterCur.getString(10).trim().length() > 0) {
                canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + "" + MasterCur.getString(10), x + 10, y, paint);
                y = y + 10;
            }
            if (MasterCur.getString(11).trim().length() > 0) {
                canvas.drawText("State : " + MasterCur.getString(11), x + 10, y, paint);
            }
        }
    }

    /**
     * Picks 4 items per page for portrait media and 6 for landscape. onLayout calls it, but the
     * count it reports comes from totalpages.
     */
    private int computePageCount(PrintAttributes printAttributes) {
        int itemsPerPage = 4; // default item count for portrait mode

        PrintAttributes.MediaSize pageSize = printAttributes.getMediaSize();
        if (!pageSize.isPortrait()) {
            // Six items per page in landscape orientation
            itemsPerPage = 6;
        }

        // Determine number of print items
        int printItemCount = 1;

        return (int) Math.ceil(printItemCount / itemsPerPage);
    }

    /**
     * Draws one page. Page 1 starts at item 0, and later pages continue after
     * lastPrintItemPosition; a page with no items left draws the totals if they have not been
     * drawn yet.
     */
    private void drawPage(PdfDocument.Page page,
                          int pagenumber) {
        // Every helper called below draws on this page's canvas.
        canvas = page.getCanvas();

        // units are in points (1/72 of an inch)
        pagenumber++; // Make sure page numbers start at 1
        // Stored for createPageHeaders, which prints it in "Page n of m".
        PageNo = pagenumber;
        // The header leaves baseLine on the first item line, and HEADING_TOP at the rule above the
        // column headings.
        createPageHeaders();

        leftMargin = MARGIN_LEFT;

        if (pagenumber == 1) {
            int NumberOf_Item_Entries_that_can_be_on_this_page = 1;
            for (int j = 0; j < DetailCur.getCount(); j++) {
                DetailCur.moveToPosition(j);
                String prnLine1 = DetailCur.getString(1);
                String Item = prnLine1;
                // Measured with the size the paint was left at for the fit check; the name is
                // measured again at MIDIUM_SIZE for the wrap check further down.
                paint.getTextBounds(Item, 0, Item.length(), bounds);
                // A name wider than the name column minus 10 is treated as a two-line row. Example
                // with the shifted defaults: 302 - 50 - 10 = 242 points.
                if (bounds.width() > (MARGIN_HSN - MARGIN_ITEM_NAME - 10)) {
                    NumberOf_Item_Entries_that_can_be_on_this_page = 2;
                } else NumberOf_Item_Entries_that_can_be_on_this_page = 1;
                // Example: at baseLine 700 a one-line row needs 710 and fits under 715, while a
                // two-line row needs 725 and goes to the next page.
                if ((baseLine + (NumberOf_Item_Entries_that_can_be_on_this_page == 1 ? 10 : 25)) <= MARGIN_TOP_FOOTER_START) {
                    // Recorded before the row is drawn, so the next page resumes after this row
                    // and the totals check below sees whether the last row was placed.
                    lastPrintItemPosition = j;
                    int addsize = 0;
                    paint.setTextAlign(LEFT);
                    // The serial number uses the row index plus one, so numbering continues across
                    // pages.
                    canvas.drawText("" + (j + 1), MARGIN_SL + 2, baseLine, paint);
                    // The item code from column 28 is drawn in the code column at its left edge
                    // plus 1.
                    canvas.drawText(DetailCur.getString(28).trim(), MARGIN_ITEM_CODE + 1, baseLine, paint);
                    paint.setFakeBoldText(true);
                    paint.setTextSize(MIDIUM_SIZE);
                    paint.getTextBounds(Item, 0, Item.length(), bounds);
                    // Wrap: perword is the average character width, used as the gap after each
                    // word. Words are drawn from offset 10 until the next word would pass
                    // MARGIN_HSN; then the drop adt grows by 10 and the word starts again at
                    // offset 10. Example: a 250-point name of 25 characters gives perword 10.
                    if (bounds.width() > (MARGIN_HSN - MARGIN_ITEM_NAME - 10)) {
                        //To draw string in multi line,split string with space(' ')
                        int perword = bounds.width() / Item.length();
                        String[] split = Item.split(" ");
                        int llw = 10;
                        int adt = 0;
                        for (int i = 0; i < split.length; i++) {
                            paint.getTextBounds(split[i].trim(), 0, split[i].trim().length(), bounds);
                            if (MARGIN_ITEM_NAME + llw + bounds.width() <= MARGIN_HSN) {
                                canvas.drawText(split[i].trim(), MARGIN_ITEM_NAME + llw, baseLine + adt, paint);
                                llw += (bounds.width() + perword);
                            } else {
                                adt = adt + 10;
                                canvas.drawText(split[i].trim(), MARGIN_ITEM_NAME + 10, baseLine + adt, paint);
                                llw = bounds.width() + perword + 10;
                            }
                        }
                        // The extra height of the wrapped lines is added to this row's advance.
                        addsize = adt;
                    } else {
                        canvas.drawText(Item, MARGIN_ITEM_NAME + 10, baseLine, paint);
                    }
                    paint.setFakeBoldText(false);

                    paint.setTextSize(NORMAL_SIZE);
                    paint.setTextAlign(LEFT);
                    // The HSN code in column 2 is left out when gstTax is 1000, matching the
                    // hidden heading and column line.
                    if (Utils.getApplicationFeatures().gstTax != 1000) {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                    }
                    paint.setTextAlign(RIGHT);
                    // With free quantity, column 19 plus column 20 is right-aligned at BILLQTY -
                    // 2, under SHIPPED, and column 19 alone is right-aligned at the MRP or RATE
                    // edge, under BILLED. Column 26 gives the decimal count.
                    if (Utils.getApplicationFeatures().freeQty == 1) {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2), baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2), baseLine, paint);
                            // The row grows by at least 10 points when a second quantity line may
                            // be drawn.
                            if (addsize <= 0) addsize += 10;
                            // The alternate-unit line is skipped when column 25 is empty or reads
                            // "Not Applicable".
                            if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + addsize, paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2), baseLine + addsize, paint);
                            }
                        }
                    } else {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2), baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2), baseLine, paint);
                            if (addsize <= 0) addsize += 10;
                            if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable"))
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2), baseLine + addsize, paint);
                        }
                    }
                    paint.setTextAlign(RIGHT);
                    // MRP from column 18 goes at the right of the MRP column and is left blank
                    // when it is zero or negative.
                    if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0)
                        canvas.drawText((DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18))), MARGIN_RATE - 2, baseLine, paint);
                    if (MARGIN_UNIT > 0) {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                        canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint); // Rate
                        if (addsize <= 0) addsize += 10;
                        canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + addsize, paint); // Rate Unit
                    }
                    // Discount from column 10 uses the application-wide decimal format, and the
                    // amount from column 17 is right-aligned 3 points inside the table edge.
                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);  // Discount
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 3, baseLine, paint);  // Amount
                    // Example: a name wrapped onto two lines has addsize 10, so the row takes 25
                    // points, the same amount the fit check reserved for two-line rows.
                    baseLine = baseLine + 15 + addsize;
                } else {
                    // When a row does not fit, the column lines are closed just below where it
                    // would have ended, and the loop stops; this row starts the next page.
                    drawDataColumn(HEADING_TOP, (baseLine + (NumberOf_Item_Entries_that_can_be_on_this_page == 1 ? 10 : 25)));
                    break;
                }
            }

            // Totals are drawn only once the last item is placed, and only if subtotal, ledger
            // lines (10 each) and 20 points end above MARGIN_TOP_LAST_ITEMFIELD, where the grand
            // total line and the HSN block begin. Otherwise the columns are closed at 715 and the
            // totals move to the following page.
            if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                if (((baseLine) + (LedgerCur.getCount() * 10) + 20) < MARGIN_TOP_LAST_ITEMFIELD) {
                    // The subtotal comes from the first row of the subtotal cursor; the label is
                    // right-aligned at the HSN column edge and the value at the table's right
                    // edge.
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(RIGHT);
                    baseLine = baseLine + 10;
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), (MARGIN_RIGHT - 3), baseLine, paint);
                    baseLine = baseLine + 10;

                    // Each ledger line prints its name from column 0 and its amount from column 2,
                    // 10 points apart, matching the 10 per line in the fit check.
                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), (MARGIN_RIGHT - 3), baseLine, paint);
                        baseLine += 10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    // The grand total from MasterCur column 2 goes at the fixed
                    // MARGIN_TOP_LAST_TOTAL_FIELD, not at baseLine, so it sits right above the HSN
                    // block whatever the item count. Example: 583 with three HSN rows.
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), (MARGIN_RIGHT - 2), MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    // A short rule spans the amount column just above the grand total.
                    canvas.drawLine((MARGIN_AMOUNT), (MARGIN_TOP_LAST_ITEMFIELD + 1), (MARGIN_RIGHT), (MARGIN_TOP_LAST_ITEMFIELD + 1), paint);
                    paint.setFakeBoldText(false);

                    // Column lines run from the headings down to one point below the grand total.
                    drawDataColumn(HEADING_TOP, (MARGIN_TOP_LAST_TOTAL_FIELD + 1));

                    // The HSN block starts two points under the total; it moves baseLine and
                    // leaves the paint flags cleared.
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));

                    // The footer also sets totalsPrinted.
                    createpageFooter();
                } else {
                    // When the totals do not fit, the columns are closed at the footer line, and
                    // the no-items branch of the next page draws the totals.
                    baseLine = MARGIN_TOP_FOOTER_START;
                    drawDataColumn(HEADING_TOP, baseLine);
                }
            }
        } else {
            // On a later page with items still to print, rows are placed exactly as on page 1,
            // starting after lastPrintItemPosition and using the same fit rule.
            if ((lastPrintItemPosition + 1) != DetailCur.getCount()) {
                int NumberOf_Item_Entries_that_can_be_on_this_page = 1;
                for (int j = lastPrintItemPosition + 1; j < DetailCur.getCount(); j++) {
                    DetailCur.moveToPosition(j);
                    String prnLine1 = DetailCur.getString(1);
                    String Item = prnLine1;
                    paint.getTextBounds(Item, 0, Item.length(), bounds);
                    if (bounds.width() > (MARGIN_HSN - MARGIN_ITEM_NAME - 10)) {
                        NumberOf_Item_Entries_that_can_be_on_this_page = 2;
                    } else NumberOf_Item_Entries_that_can_be_on_this_page = 1;
                    if ((baseLine + (NumberOf_Item_Entries_that_can_be_on_this_page == 1 ? 10 : 25)) <= MARGIN_TOP_FOOTER_START) {
                        lastPrintItemPosition = j;
                        int addsize = 0;
                        paint.setTextAlign(LEFT);
                        // The serial number keeps counting from the previous page because j
                        // continues from the saved position.
                        canvas.drawText("" + (j + 1), MARGIN_SL + 2, baseLine, paint);
                        paint.setFakeBoldText(true);
                        paint.setTextSize(MIDIUM_SIZE);
                        paint.getTextBounds(Item, 0, Item.length(), bounds);
                        if (bounds.width() > (MARGIN_HSN - MARGIN_ITEM_NAME - 10)) {
                            //To draw string in multi line,split string with space(' ')
                            int perword = bounds.width() / Item.length();
                            String[] split = Item.split(" ");
                            int llw = 10;
                            int adt = 0;
                            for (int i = 0; i < split.length; i++) {
                                paint.getTextBounds(split[i].trim(), 0, split[i].trim().length(), bounds);
                                if (MARGIN_ITEM_NAME + llw + bounds.width() <= MARGIN_HSN) {
                                    canvas.drawText(split[i].trim(), MARGIN_ITEM_NAME + llw, baseLine + adt, paint);
                                    llw += (bounds.width() + perword);
                                } else {
                                    adt = adt + 10;
                                    canvas.drawText(split[i].trim(), MARGIN_ITEM_NAME + 10, baseLine + adt, paint);
                                    llw = bounds.width() + perword + 10;
                                }
                            }
                            addsize = adt;
                        } else {
                            canvas.drawText(Item, MARGIN_ITEM_NAME + 10, baseLine, paint);
                        }
                        paint.setFakeBoldText(false);
                        paint.setTextSize(NORMAL_SIZE);
                        paint.setTextAlign(LEFT);
                        // The item code is drawn after the name here, once the paint is back at 8
                        // points and left alignment.
                        canvas.drawText(DetailCur.getString(28).trim(), MARGIN_ITEM_CODE + 1, baseLine, paint);
                        if (Utils.getApplicationFeatures().gstTax != 1000) {
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
                        }
                        paint.setTextAlign(RIGHT);
                        if (Utils.getApplicationFeatures().freeQty == 1) {
                            if (MARGIN_UNIT > 0) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2), baseLine, paint);
                            } else {
                                canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2), baseLine, paint);
                                if (addsize <= 0) addsize += 10;
                                if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                    canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + addsize, paint);
                                    canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2), baseLine + addsize, paint);
                                }
                            }
                        } else {
                            if (MARGIN_UNIT > 0) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2), baseLine, paint);
                            } else {
                                canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2), baseLine, paint);
                                if (addsize <= 0) addsize += 10;
                                if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable"))
                                    canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - 2 : MARGIN_RATE - 2), baseLine + addsize, paint);
                            }
                        }
                        paint.setTextAlign(RIGHT);
                        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0)
                            canvas.drawText((DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18))), MARGIN_RATE - 2, baseLine, paint);
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
                            canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint); // Rate Unit
                        } else {
                            canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint); // Rate
                            if (addsize <= 0) addsize += 10;
                            canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + addsize, paint); // Rate Unit
                        }
                        canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);  // Discount
                        canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 3, baseLine, paint);  // Amount
                        // A one-line row advances 15 points, and each wrapped or alternate-unit
                        // line adds 10.
                        baseLine = baseLine + 15 + addsize;
                    } else {
                        drawDataColumn(HEADING_TOP, (baseLine + (NumberOf_Item_Entries_that_can_be_on_this_page == 1 ? 10 : 25)));
                        break;
                    }
                }

                // Same totals rule as page 1: they are drawn only if the last row fits with its
                // ledger lines above MARGIN_TOP_LAST_ITEMFIELD; otherwise the columns are closed
                // at 715.
                if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                    if (((baseLine) + (LedgerCur.getCount() * 10) + 20) < MARGIN_TOP_LAST_ITEMFIELD) {
                        DataSubTotalCur.moveToPosition(0);
                        paint.setTextAlign(RIGHT);
                        baseLine = baseLine + 10;
                        canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), (MARGIN_RIGHT - 3), baseLine, paint);
                        baseLine = baseLine + 10;
                        paint.setFakeBoldText(true);

                        for (int i = 0; i < LedgerCur.getCount(); i++) {
                            LedgerCur.moveToPosition(i);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), (MARGIN_RIGHT - 3), baseLine, paint);
                            baseLine += 10;
                        }
                        paint.setTextSize(TOTAL_SIZE);
                        canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), (MARGIN_RIGHT - 2), MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                        paint.setTextSize(NORMAL_SIZE);
                        canvas.drawLine((MARGIN_AMOUNT), (MARGIN_TOP_LAST_ITEMFIELD + 1), (MARGIN_RIGHT), (MARGIN_TOP_LAST_ITEMFIELD + 1), paint);
                        paint.setFakeBoldText(false);

                        drawDataColumn(HEADING_TOP, (MARGIN_TOP_LAST_TOTAL_FIELD + 1));

                        createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));

                        createpageFooter();
                    } else {
                        baseLine = MARGIN_TOP_FOOTER_START;
                        drawDataColumn(HEADING_TOP, baseLine);
                    }
                }
            } else {
                // This branch is for a page with no items left. Unless an earlier page drew them,
                // it draws the Subtotal line, ledger lines, the total, the HSN area and the footer.
                // On the last page they are drawn even if they do not fit.
                if (!totalsPrinted && ((((baseLine) + (LedgerCur.getCount() * 10) + 20) + (HSNSUMMARYSIZE)) < MARGIN_TOP_FOOTER_START || pagenumber == totalpages)) {
                    // Example: the header leaves baseLine at 186 when the seller tax-id line is
                    // printed. With 2 ledger lines and 3 HSN rows, 186 + 20 + 20 + 110 = 336 is
                    // under 715, so the totals are drawn here.
                    paint.setTextAlign(RIGHT);
                    paint.setFakeBoldText(true);
                    DataSubTotalCur.moveToPosition(0);
                    // Unlike the item pages, no 10-point gap is added before the subtotal on a
                    // page without items.
                    canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), (MARGIN_RIGHT - 3), baseLine, paint);
                    baseLine = baseLine + 10;

                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), (MARGIN_RIGHT - 3), baseLine, paint);
                        baseLine += 10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), (MARGIN_RIGHT - 2), MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine((MARGIN_AMOUNT), (MARGIN_TOP_LAST_ITEMFIELD + 1), (MARGIN_RIGHT), (MARGIN_TOP_LAST_ITEMFIELD + 1), paint);
                    paint.setFakeBoldText(false);

                    drawDataColumn(HEADING_TOP, (MARGIN_TOP_LAST_TOTAL_FIELD + 1));

                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
                    createpageFooter();
                }
            }
        }
        if ((pagenumber % 2) == 0) {
            paint.setColor(BLACK);
        } else {
            paint.setColor(BLACK);
        }
        page.getInfo();
    }

    /**
     * Lays out with the attributes chosen in the print dialog and reports the page count estimated
     * in the constructor, or a failure when that count is zero.
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {
        // A new document is created on every layout. onWrite closes it and sets it to null, and
        // a later write starts a new one.
        if (myPdfDocument != null)
            myPdfDocument.close();
        // PrintedPdfDocument takes its page size and margins from the new attributes; onWrite
        // builds its own page sizes from pageWidth and pageHeight.
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);

        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            // A cancelled layout returns before any page count is reported.
            callback.onLayoutCancelled();
            return;
        }

        computePageCount(newAttributes);

        // totalpages was computed in the constructor
        if (totalpages > 0) {
            // Return print information to print framework
            PrintDocumentInfo info = new PrintDocumentInfo.Builder("print_order.pdf")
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
     * Closes the consignee cursor when the print job ends; a null cursor is skipped.
     */
    @Override
    public void onFinish() {
        super.onFinish();
        if (ConsigneeCur != null) ConsigneeCur.close();
    }

    /**
     * PageRange bounds are inclusive and zero-based, like the page indexes onWrite passes.
     * Example: the range 0 to 1 accepts pages 0 and 1 and rejects 2.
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
     * Draws every page in order into one document, keeps only the pages in the requested ranges,
     * writes the PDF to the destination and closes the document in every case.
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
        // Reset so each write draws the totals again; the header resets baseLine on every page.
        totalsPrinted = false;
        // Pages are drawn in order because each one picks up item position and totals state from
        // the page before it.
        for (int i = 0; i < totalpages; i++) {
            // Check to see if this page is in the output range.
            if (pageInRange(pageRanges, i)) {
                // The PDF page uses pageWidth and pageHeight from the stored format, or the 595 by
                // 842 default, with the zero-based page index.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page page = myPdfDocument.startPage(pageInfo);
                // Check for cancellation
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
                    // The document is closed before returning, so a cancelled write produces no
                    // output; a later write starts a new one.
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }
                // drawPage adds one to the index, so the header prints one-based page numbers.
                drawPage(page, i);
                // Rendering is complete, so page can be finalized.
                myPdfDocument.finishPage(page);
            } else {
                // Pages outside the range are still laid out on a separate document that is not
                // written, so the following pages resume at the right item.
                PdfDocument skipped = new PdfDocument();
                PdfDocument.Page page = skipped.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create());
                drawPage(page, i);
                skipped.finishPage(page);
                skipped.close();
            }
        }

        // Write PDF document to file
        try {
            // The whole document, holding only the pages in range, is written to the descriptor
            // the framework passed in.
            myPdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
        } catch (IOException e) {
            // On failure the framework gets the exception text, and finally still closes the
            // document.
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            myPdfDocument.close();
            myPdfDocument = null;
        }
        // Reports the requested ranges as the pages written.
        callback.onWriteFinished(pageRanges);
    }

    /**
     * Draws the title, the page number, the outer frame, the order number and date row, the seller
     * block on the left, the buyer and optional shipping address on the right, and the column
     * headings. baseLine ends on the first item line and HEADING_TOP on the heading rule.
     */
    private void createPageHeaders() {
        baseLine = MARGIN_TOP_START;
        leftMargin = 296;
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();

        paint.setTextAlign(CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("Sales Order", leftMargin, baseLine, paint);

        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(RIGHT);
        // The page number is right-aligned 10 points below the title, inside the right margin.
        canvas.drawText("Page " + PageNo + " of " + totalpages, MARGIN_RIGHT - 3, baseLine + 10, paint);

        baseLine = baseLine + 12;
        // The frame runs from 44 to 800, and the invoice row sits in the top 14 points of the
        // right half.
        frameTop = baseLine;
        frameBottom = MARGIN_TOP_START + 768;
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(MARGIN_LEFT, frameTop, MARGIN_RIGHT, frameBottom, paint);
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(LEFT);
        // A rule under the order number and date row, from x 300 to the right edge, plus a short
        // divider at x 430 between the two cells.
        canvas.drawLine(300, baseLine + 14, (MARGIN_RIGHT), baseLine + 14, paint);
        canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);
        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", 304, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        // The order number comes from MasterCur column 0 and is drawn bold 34 points right of the
        // cell start.
        canvas.drawText(MasterCur.getString(0), 300 + 34, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 440, baseLine + 10, paint);
        // The order date in column 1 is stored as year-month-day and printed as day/month/year at
        // 9 points.
        java.text.DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = DATE_FORMAT.parse(MasterCur.getString(1).trim());
        } catch (Exception ze) {
            ze.printStackTrace();
        }

        SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy");
        String da = formatDate.format(date);

        paint.setTextSize(9);
        canvas.drawText(da, 470, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        // The buyer block is placed relative to this y (44), so it does not depend on how many
        // seller lines are printed.
        int addressTop = baseLine;
        baseLine = baseLine + 12;
        paint.setTextAlign(LEFT);
        leftMargin = MARGIN_LEFT + 2;
        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        // Seller name from CompanyCur column 3 at 12 points bold, then address columns 4 to 6,
        // pin, phone, mobile and email, each 10 points below the last.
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
        // An empty pin still takes a line, so the lines below keep their spacing.
        canvas.drawText((CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : ""), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine = baseLine + 10;
        // The seller tax id from column 12 is printed only when gstTax is not 1000 and the company
        // is registered; either way it adds 10 points to the seller block.
        if (Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText((permissions.gstTax == 1 ? "GSTIN :" : "TRN :") + "" + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine = baseLine + 10;
        }
        // The food-licence number from column 35 is drawn on the current line without advancing
        // it.
        if (CompanyCur.getString(35).trim().length() > 0) {
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
        }
        baseLine += 8;

        // buyer address block on the right, below the invoice number row
        canvas.drawText("Buyer Address,", 304, addressTop + 28, paint);
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText(MasterCur.getString(4), 300 + 10, addressTop + 37, paint);
        int line = addressTop + 47;
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        // Buyer address from MasterCur column 5: longer than 48 characters it is split with 45;
        // shorter, it is drawn once and the next line is at addressTop + 57.
        if (MasterCur.getString(5).length() > 48) {
            String[] thisLine = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (int j = 0; j < thisLine.length; j++) {
                canvas.drawText(thisLine[j], 300 + 10, line, paint);
                line = line + 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), 300 + 10, line, paint);
            line = addressTop + 57;
        }
        if (MasterCur.getString(10).trim().length() > 0) {
            canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + "" + MasterCur.getString(10), 300 + 10, line, paint);
            line = line + 10;
        }
        if (MasterCur.getString(11).trim().length() > 0) {
            // The state line adds the state code looked up by the trimmed state name.
            canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode(MasterCur.getString(11).trim()), 300 + 10, line, paint);
            line = line + 10;
        }
        // With CA set, a rule closes the buyer block, and the shipping address starts 10 points
        // below it in the right half.
        if (permissions.CA == 1) {
            canvas.drawLine(300, line, MARGIN_RIGHT, line, paint);
            PrintConsigneeDetails(line + 10, 300);
        }

        // Pushes the heading row down 50 points when the shipping address is shown, as the
        // constructor assumed.
        baseLine += LINE_MARGIN_WIDTH_CONSIGNEE;

        // The vertical divider between the seller and buyer halves runs from the frame top to the
        // heading rule.
        canvas.drawLine(300, 44, 300, baseLine, paint); // divider between company and buyer
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, paint); // sl

        // The code heading is split over two lines, 10 and 20 points below the rule.
        canvas.drawText("ITEM ", MARGIN_ITEM_CODE + 10, baseLine + 10, paint);
        canvas.drawText("CODE ", MARGIN_ITEM_CODE + 10, baseLine + 20, paint);

        // Item
        canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);

        paint.setTextAlign(CENTER);
        // Headings are centred between their column edges. Example with the shifted defaults and
        // MRP shown: QUANTITY is at 342 + (384 - 342) / 2 = 363.
        if (Utils.getApplicationFeatures().gstTax != 1000)
            canvas.drawText(" HSN", MARGIN_HSN + ((MARGIN_QTY - MARGIN_HSN) / 2), baseLine + 10, paint);

        // With free quantity, QUANTITY spans both quantity columns and SHIPPED and BILLED sit 10
        // points lower under each one, matching the short rule drawDataColumn draws 12 points
        // below the heading top.
        if (Utils.getApplicationFeatures().freeQty == 1) {
            canvas.drawText("QUANTITY", MARGIN_QTY + ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - MARGIN_QTY : MARGIN_RATE - MARGIN_QTY) / 2), baseLine + 10, paint);
            canvas.drawText("SHIPPED", MARGIN_QTY + ((MARGIN_BILLQTY - MARGIN_QTY) / 2), baseLine + 20, paint);
            canvas.drawText("BILLED", MARGIN_BILLQTY + ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - MARGIN_BILLQTY : MARGIN_RATE - MARGIN_BILLQTY) / 2), baseLine + 20, paint);
        } else
            canvas.drawText("QUANTITY", MARGIN_QTY + ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP - MARGIN_QTY : MARGIN_RATE - MARGIN_QTY) / 2), baseLine + 10, paint);

        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0)
            canvas.drawText("MRP", MARGIN_MRP + ((MARGIN_RATE - MARGIN_MRP) / 2), baseLine + 10, paint);
        // When UNIT is hidden, RATE is centred across the rate and unit space up to the discount
        // column.
        if (MARGIN_UNIT > 0) {
            canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_UNIT - MARGIN_RATE) / 2), baseLine + 10, paint);
            canvas.drawText("UNIT", MARGIN_UNIT + ((MARGIN_DESC - MARGIN_UNIT) / 2), baseLine + 10, paint);
        } else
            canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_DESC - MARGIN_RATE) / 2), baseLine + 10, paint);
        canvas.drawText("DISC", MARGIN_DESC + ((MARGIN_AMOUNT - MARGIN_DESC) / 2), baseLine + 10, paint);
        paint.setTextAlign(RIGHT);
        canvas.drawText("AMOUNT", MARGIN_RIGHT - 3, baseLine + 10, paint);

        // Saved so drawDataColumn starts its vertical lines at the heading rule.
        HEADING_TOP = baseLine;

        // The heading row is 22 points tall so the two-line code and quantity headings fit.
        baseLine += 22;

        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

        paint.setTextAlign(LEFT);
        // The first item line is 10 points below the rule under the headings.
        baseLine = baseLine + 10;
    }

    /**
     * Draws the amount in words, then, unless gstTax is 1000, an HSN table with one 12-point row
     * per summary row, a totals row and the tax amount in words. The height matches HSNSUMMARYSIZE
     * from the constructor.
     */
    private void createHSNArea(int count, int y, double rawTotal) {
        baseLine = y + 10;
        leftMargin = MARGIN_LEFT;
        System.out.println("#### : HSN : STRAT :" + baseLine);

        paint.setTextAlign(LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
        paint.setFakeBoldText(true);
        // The grand total is spelt out in words after the main currency name, in bold.
        canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(rawTotal), leftMargin + 10, baseLine + 10, paint);
        paint.setFakeBoldText(false);

        paint.setTextSize(NORMAL_SIZE);
        baseLine = baseLine + 20;
        // With gstTax 1000 the method stops after the words line, matching the 74 points the
        // constructor reserved for that case.
        if (Utils.getApplicationFeatures().gstTax != 1000) {
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);//H
            canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
            canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
            canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);
            MasterCur.moveToFirst();
            // When GST is on and the buyer's state matches the company's, the tax is split into
            // central and state columns; otherwise a single integrated-tax column is shown.
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawText("Central Tax", leftMargin + 205, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 180, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 230, baseLine + 20, paint);
                canvas.drawText("State Tax", leftMargin + 310, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 295, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
            } else {
                paint.setTextAlign(CENTER);
                canvas.drawText("Integrated Tax", 320, baseLine + 10, paint);
                canvas.drawText("Rate", leftMargin + 230, baseLine + 20, paint);
                canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);
                paint.setTextAlign(LEFT);
            }
            canvas.drawText("Total", leftMargin + 450, baseLine + 10, paint);
            canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 20, paint);

            // lh keeps the table's top y so the vertical lines can be drawn once the rows are
            // done.
            int lh = baseLine;
            baseLine += 15;
            // Two short rules separate the tax group headings from their rate and amount
            // sub-headings.
            canvas.drawLine(205, (baseLine - 03), 320, (baseLine - 03), paint); // line under tax heading
            canvas.drawLine(320, (baseLine - 03), 435, (baseLine - 03), paint); // line under tax heading
            paint.setFakeBoldText(false);
            baseLine += 7;
            System.out.println("#### : HSN : HEAD END :" + baseLine);

            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            double total_Taxable = 0;
            double total_Tax = 0, total_Central = 0, total_State = 0;
            // Per row: HSN code in column 0, taxable value in column 1, central and state rates in
            // 2 and 3, amounts in 4 and 5, and integrated amount and rate in 6 and 7. Amounts are
            // rounded to the currency decimals before they are drawn and added to the totals.
            for (int i = 0; i < count; i++) {
                HSNSummaryCur.moveToPosition(i);
                paint.setTextAlign(LEFT);
                total_Taxable += (HSNSummaryCur.getDouble(1));
                total_Central += (dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD));
                total_State += (dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD));
                canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + 10, paint);
                paint.setTextAlign(RIGHT);
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), 203, baseLine + 10, paint);
                if (permissions.gstTax == 1) {
                    if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                        canvas.drawText(HSNSummaryCur.getString(2) + "%", 248, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)), 318, baseLine + 10, paint);
                        canvas.drawText(HSNSummaryCur.getString(3) + "%", 363, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), 433, baseLine + 10, paint);
                        // For a same-state buyer, the row's total tax is the sum of its two
                        // rounded split amounts.
                        total_Tax += (dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD));
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), MARGIN_RIGHT - 3, baseLine + 10, paint);
                    } else {
                        total_Tax += (dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD));
                        canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 10, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 3, baseLine + 12, paint);
                    }
                } else {
                    total_Tax += (dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD));
                    canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), MARGIN_RIGHT - 3, baseLine + 12, paint);
                }
                // Each row takes 12 points, the same per-row amount the constructor reserved.
                baseLine += 12;
                canvas.drawLine(MARGIN_LEFT, (baseLine), MARGIN_RIGHT, (baseLine), paint);//H
            }
            // One more 12-point band holds the totals row, drawn 3 points above its lower rule.
            baseLine += 12;
            canvas.drawLine(MARGIN_LEFT, (baseLine), MARGIN_RIGHT, (baseLine), paint);//H

            paint.setTextAlign(LEFT);
            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            canvas.drawText("Total", 42, baseLine - 03, paint);
            paint.setTextAlign(RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f", total_Taxable), 203, baseLine - 03, paint);
            canvas.drawText(String.format("%." + currencyNOD + "f", total_Tax), MARGIN_RIGHT - 3, baseLine - 03, paint);
            if (permissions.gstTax == 1) {
                if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(total_Central, currencyNOD)), 318, baseLine - 03, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(total_State, currencyNOD)), 433, baseLine - 03, paint);
                } else
                    canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(total_Tax, currencyNOD)), 433, baseLine - 03, paint);
            } else
                canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(total_Tax, currencyNOD)), 433, baseLine - 03, paint);

            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            // Vertical lines run from the table top to the totals row. The rate and amount
            // dividers inside a tax group start 15 points lower, below the group heading.
            canvas.drawLine(150, (baseLine), 150, (lh), paint); // left side line
            canvas.drawLine(205, (baseLine), 205, (lh), paint); // vertical line
            canvas.drawLine(435, baseLine, 435, (lh), paint); // vertical line
            if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawLine(250, (baseLine), 250, (lh + 15), paint); // vertical line
                canvas.drawLine(365, (baseLine), 365, (lh + 15), paint); // vertical line
                canvas.drawLine(320, (baseLine), 320, (lh), paint); // center vertical line
            } else canvas.drawLine(320, (baseLine), 320, (lh + 15), paint);

            paint.setTextAlign(LEFT);
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            baseLine = baseLine + 10;
            // The summed tax is spelt out after the main currency name, in bold through the paint
            // flag.
            canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(total_Tax), leftMargin + 115, baseLine, paint);
        }
        // Clearing the flags removes fake bold and every other paint flag before the next drawing
        // step.
        paint.setFlags(0);
    }

    /**
     * Draws the bank and payment lines, the declaration, the signature box and the closing frame.
     * It sets totalsPrinted, so later pages in the same write do not repeat the totals.
     */
    private void createpageFooter() {
        totalsPrinted = true;
        paint.setTextAlign(LEFT);
        leftMargin = MARGIN_LEFT;
        // The footer uses fixed y values from 705 down, so it needs the space the item fit check
        // keeps free below 715.
        baseLine = 705;
        // Bank lines from CompanyCur columns 25 to 28 are printed when column 24 reads "Yes"; the
        // payment handle from column 36 goes 50 points lower in that case, or 10 points lower
        // without bank lines.
        if (CompanyCur.getString(24).trim().equals("Yes")) {
            canvas.drawText("Bank Details", leftMargin + 10, baseLine, paint);
            paint.setFakeBoldText(true);
            canvas.drawText("Bank Name :" + CompanyCur.getString(25).trim(), leftMargin + 60, baseLine, paint);
            canvas.drawText("Branch Name :" + CompanyCur.getString(26).trim(), leftMargin + 60, baseLine + 10, paint);
            canvas.drawText("Ac No :" + CompanyCur.getString(27).trim(), leftMargin + 60, baseLine + 20, paint);
            canvas.drawText("IFSC Code :" + CompanyCur.getString(28).trim(), leftMargin + 60, baseLine + 30, paint);
            if (CompanyCur.getString(36).trim().length() > 0) {
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 50, paint);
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
        // The declaration starts at 765 whether or not bank lines were printed.
        baseLine = baseLine + 60;

        // The declaration text is looked up for the "ORDER" voucher type with MasterCur column 12,
        // split with 53, and at most the first three pieces are drawn.
        String note = dbUtils.getVoucherDeclaration("ORDER", MasterCur.getString(12));
        if (note.length() > 0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine = baseLine + 10;

            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(LEFT);
            String[] thisLine = Utils.getsplitByNumber(note.trim(), 53);
            for (int j = 0; j < thisLine.length; j++) {
                if (j < 3)
                    canvas.drawText(thisLine[j], leftMargin + 10, baseLine + (j * 10), paint);
            }
        } else baseLine = baseLine + 10;

        // The signature box starts 20 points above the declaration line and reaches the frame
        // bottom; its left edge is 350 when QR printing is enabled and the company has a payment
        // id, otherwise 290.
        paint.setStyle(Paint.Style.STROKE);
        if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            canvas.drawRect(350, (baseLine - 20), MARGIN_RIGHT, frameBottom, paint);
        } else
            canvas.drawRect(290, (baseLine - 20), MARGIN_RIGHT, frameBottom, paint); // right box border

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(RIGHT);
        paint.setTextSize(NORMAL_SIZE);

        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // The seller name is drawn right-aligned in bold at the top of the box, and the signatory
        // caption sits 3 points above the frame bottom.
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, paint);
        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", 550, frameBottom - 3, paint);

        paint.setTextAlign(CENTER);
        // This line sits 10 points below the frame, centred on the page.
        canvas.drawText("This is a Computer Generated Invoice", 296, frameBottom + 10, paint);

        paint.setTextAlign(LEFT);

        baseLine = baseLine + 20;

        paint.setColor(BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // The outer frame is stroked again with bold set.
        canvas.drawRect(MARGIN_LEFT, frameTop, MARGIN_RIGHT, frameBottom, paint);
    }

    /**
     * Fills the upidinfo string resource with payment info, company phone, narration, the grand
     * total formatted to the currency decimals and the upper-cased currency code, then encodes it
     * as a 98 by 98 QR bitmap. It returns null when encoding throws.
     */
    private Bitmap getQrCode() {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.upidinfo, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), qrNarration, String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), dbUtils.getCompanyCurrencyCode().toUpperCase()));
        Bitmap bitmap = null;
        try {
            bitmap = new BarcodeEncoder().encodeBitmap(builder.toString(), BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Draws the vertical line at each column's left edge from top to bottom, skipping HSN, UNIT
     * and MRP when they are hidden, and a closing horizontal line across the table at bottom.
     */
    private void drawDataColumn(int top, int bottom) {
        canvas.drawLine(MARGIN_ITEM_CODE, top, MARGIN_ITEM_CODE, bottom, paint); // Item Code padding
        canvas.drawLine(MARGIN_ITEM_NAME, top, MARGIN_ITEM_NAME, bottom, paint); // Item name line
        if (Utils.getApplicationFeatures().gstTax != 1000)
            canvas.drawLine(MARGIN_HSN, top, MARGIN_HSN, bottom, paint); // Hsn Line
        // With free quantity, the billed line starts 12 points below the heading top, and a short
        // rule there splits QUANTITY from the SHIPPED and BILLED sub-headings.
        if (Utils.getApplicationFeatures().freeQty == 1) {
            canvas.drawLine(MARGIN_BILLQTY, top + 12, MARGIN_BILLQTY, bottom, paint); // Qty SH Line
            canvas.drawLine(MARGIN_QTY, top + 12, (dbUtils.isMrpInPrint() && MARGIN_MRP > 0 ? MARGIN_MRP : MARGIN_RATE), top + 12, paint);
        }
        canvas.drawLine(MARGIN_QTY, top, MARGIN_QTY, bottom, paint);

        if (MARGIN_UNIT > 0) canvas.drawLine(MARGIN_UNIT, top, MARGIN_UNIT, bottom, paint); // Unit Line
        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) canvas.drawLine(MARGIN_MRP, top, MARGIN_MRP, bottom, paint);
        canvas.drawLine(MARGIN_RATE, top, MARGIN_RATE, bottom, paint); // Rate Line

        canvas.drawLine(MARGIN_DESC, top, MARGIN_DESC, bottom, paint); // Disc Line
        canvas.drawLine(MARGIN_AMOUNT, top, MARGIN_AMOUNT, bottom, paint); // Amount Line

        canvas.drawLine(MARGIN_LEFT, bottom, MARGIN_RIGHT, bottom, paint); // Last line
    }

    // for updating value from database if set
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
                MARGIN_QTY = cursor.getInt(cursor.getColumnIndexOrThrow("ShippedQty"));
                MARGIN_BILLQTY = cursor.getInt(cursor.getColumnIndexOrThrow("BilledQty"));
                MARGIN_MRP = cursor.getInt(cursor.getColumnIndexOrThrow("MRP"));
                MARGIN_RATE = cursor.getInt(cursor.getColumnIndexOrThrow("Rate"));
                MARGIN_UNIT = cursor.getInt(cursor.getColumnIndexOrThrow("RateUnit"));
                MARGIN_DESC = cursor.getInt(cursor.getColumnIndexOrThrow("Disc"));
                MARGIN_AMOUNT = cursor.getInt(cursor.getColumnIndexOrThrow("Amount"));
                MARGIN_RIGHT = cursor.getInt(cursor.getColumnIndexOrThrow("RightMargin"));
                // The part-number field sets the item code column, so a stored format can move the
                // code column away from 0.
                MARGIN_ITEM_CODE = cursor.getInt(cursor.getColumnIndexOrThrow("PartNo"));
                MARGIN_TOP_ITEM_START = cursor.getInt(cursor.getColumnIndexOrThrow("ItemTopStarting"));
            }
            cursor.close();
        }
    }

}
