/*
 * Renders one sales invoice as a PDF on an A5 portrait page for the Android print framework, using
 * cursors the caller opens over company, invoice master, item detail, ledger, subtotal and other
 * rows. The constructor estimates the page count from how wide each item name is; onLayout reports
 * that count, and onWrite starts each requested page and hands it to drawPage. drawPage draws the
 * header with createPageHeaders, places item rows until the footer line, then closes the page with
 * createpageFooter. Pages share the canvas, paint, the baseLine cursor, lastPrintItemPosition and
 * totalsPrinted. Each page resumes after the row where the previous page stopped, so pages must be
 * drawn in ascending order, as onWrite does.
 */
package com.velletec.pos.sale.printers.regularprinter.afiveprint;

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

// A5 size for portrait
public class A5PrintSalesFormat1 extends PrintDocumentAdapter {
    /**
     * Estimated in the constructor; onLayout reports it as the page count and onWrite uses it as
     * the upper bound of its page loop.
     */
    public int totalpages = 0;
    /**
     * Created in onLayout as a PrintedPdfDocument, or as a plain PdfDocument in onWrite when null;
     * onWrite closes and clears it after every write or cancellation.
     */
    public PdfDocument myPdfDocument;
    private final ApplicationPermissions permissions;
    private final Context context;
    /**
     * All cursors are read by column position and repositioned by the drawing code, so their row
     * positions change during a print.
     */
    private final Cursor CompanyCur, MasterCur, DetailCur, LedgerCur, FootCur;
    private final Cursor HSNSummaryCur, DataSubTotalCur;
    private Cursor ConsigneeCur;
    /**
     * X positions in PDF points across the 465-point page; each numeric column is right-aligned 2
     * points left of the next column's start. MARGIN_TOP_FOOT_START (500) is the lowest y an item
     * row may reach before the footer. MARGIN_BOTTOM_PAGE (595) equals the page height.
     */
    private int MARGIN_LEFT = 8, MARGIN_ITEM_NAME = 4, MARGIN_CODE = 165, MARGIN_QTY = 195, MARGIN_UNIT = 230, MARGIN_RATE = 255, MARGIN_AMT = 290, MARGIN_TAX = 340, MARGIN_TAXAMT = 365, MARGIN_AMOUNT = 400, MARGIN_RIGHT = 457, MARGIN_MIDDLE_OF_PAGE = 218, MARGIN_INDIA_EINVOICE_QR = 450,
            LINE_MARGIN_WIDTH_CONSIGNEE = 0, MARGIN_TOP_MARGIN = 10, MARGIN_TOP_HEAD = 161, MARGIN_TOP_FOOT_START = 500,
            MARGIN_TOP_TOTAL_START = 480, MARGIN_TOP_LEDGER_START = 450, MARGIN_TOP_ITEM_START = 170, MARGIN_BOTTOM_PAGE = 595;
    private final String qrNarration = "";
    /**
     * Text sizes in points, passed to Paint.setTextSize.
     */
    private final int NORMAL_SIZE = 8, TITLE_SIZE = 12, MIDIUM_SIZE = 10, TOTAL_SIZE = 9, LARGE_SIZE = 14;

    private final Paint paint;
    private final Rect bounds;
    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;
    /**
     * baseLine is the vertical drawing cursor shared by header, body and footer; each drawing step
     * advances it by the height it used.
     */
    int rectfr, rectto, baseLine, leftMargin, PageNo;
    private Canvas canvas;
    private int pageHeight, pageWidth;
    private final Typeface typeface;

    /**
     * lastPrintItemPosition holds the index of the last detail row placed on any page, so the next
     * page continues from the row after it. currencyNOD is the number of decimal places used for
     * every money value.
     */
    private int HSNSUMMARYSIZE = 0, HEADING_TOP = 0, lastPrintItemPosition = 0, currencyNOD = 2;
    /**
     * Set by createpageFooter(true) and cleared when page 1 is drawn; later pages check it so the
     * totals block is drawn only once.
     */
    private boolean totalsPrinted = false;
    private String SAQRString = "", INDEIDetails = "No", INDEIQREncryptedData = "",
            INDEIIRNNumber = "", INDEIACKNumber = "", INDEIACKDate = "";

    /**
     * The cursors passed in stay open and belong to the caller; this class only moves them and
     * reads them.
     */
    public A5PrintSalesFormat1(Context context, Cursor vcompany, Cursor vmaster,
                               Cursor vdetail, Cursor vLedger, Cursor vrewards, Cursor vhsnsummary, Cursor vdatasubtotal, Cursor vConsignee) {
        this.context = context;
        this.CompanyCur = vcompany;
        this.MasterCur = vmaster;
        this.DetailCur = vdetail;
        this.LedgerCur = vLedger;
        this.FootCur = vrewards;
        this.HSNSummaryCur = vhsnsummary;
        this.DataSubTotalCur = vdatasubtotal;
        this.ConsigneeCur = vConsignee;
        this.permissions = Utils.getApplicationFeatures();
        this.PageNo = 0;
        this.db = MRApplication.db;
        this.dbUtils = MRApplication.dbUtils;
        // The "%.Nf" format strings below are built from this value, so 2 gives amounts such as
        // 12.50.
        this.currencyNOD = dbUtils.getCurrencyDecimals();
        //size for A5 paper media
        pageHeight = 595;
        pageWidth = 465;

        // createFromAsset throws if fonts/arial.ttf is missing from the assets, so construction
        // fails without it.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        paint = new Paint();
        paint.setColor(Color.BLACK);
        // Stroke style with a thin width is for separator lines; createPageHeaders switches to
        // FILL before drawing text.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);
        bounds = new Rect();

        SAQRString = "";
        int nooflines, nooflinesrec;
        nooflines = 0;
        nooflinesrec = 0;
        // Each item name is measured at NORMAL_SIZE. Names wider than the name column (165 - 4 =
        // 161 points, less 20 points of padding) count as wrapping, the rest as single-line.
        if (vdetail.getCount() > 0) {
            for (int i = 0; i < vdetail.getCount(); i++) {
                vdetail.moveToPosition(i);
                String ItemName = vdetail.getString(1);
                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(ItemName, 0, ItemName.length(), bounds);
                if (bounds.width() + 20 > MARGIN_CODE - MARGIN_ITEM_NAME) {
                    nooflines++;
                } else {
                    nooflinesrec++;
                }
            }
        }
        // Both counters add 10 points per row, and every row adds 15 more, so the estimate is 25
        // points per item plus 20. Example: 20 items give 520 points; 520 / (595 - 170) = 1.22,
        // which rounds up to 2 pages. An empty detail cursor gives 20 / 425, which rounds up to 1
        // page.
        int pagelength = (nooflines * 10) + (nooflinesrec * 10) + ((vdetail.getCount()) * 15);
        pagelength = pagelength + 20;
        double firstpagedouble = (double) pagelength / (double) (MARGIN_BOTTOM_PAGE - MARGIN_TOP_ITEM_START);

        totalpages = (int) Math.ceil(firstpagedouble);
        // Shows the computed page count to the user as a long toast.
        Utils.showToast("Pages " + totalpages, Toast.LENGTH_LONG);
    }

    /**
     * Chooses an items-per-page figure from the media orientation, 4 in portrait and 6 otherwise,
     * and divides an item count by it.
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
     * Draws the page header: company details centred at x = 218, the invoice title, the buyer
     * block on the left with the invoice number, date and time beside it, then the column heading
     * row. It leaves baseLine at the first item row. The canvas must already be set, as drawPage
     * does first. CompanyCur and MasterCur are moved to their first row, and the footer later
     * reads them from there.
     */
    private void createPageHeaders() {
        baseLine = MARGIN_TOP_MARGIN;
        leftMargin = MARGIN_MIDDLE_OF_PAGE;
        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        // getColumnIndexOrThrow throws if a named column is missing, and trim() needs a non-null
        // value, so the master row must carry every one of these columns.
        SAQRString = MasterCur.getString(MasterCur.getColumnIndexOrThrow("SAQREncryptedData")).trim();
        INDEIDetails = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
        INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
        INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
        INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
        INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(NORMAL_SIZE);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextSize(NORMAL_SIZE);
        paint.setFakeBoldText(true);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        leftMargin = MARGIN_MIDDLE_OF_PAGE;

        paint.setTextSize(NORMAL_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        baseLine += 10;
        // Company columns 4 to 10 are drawn only when non-empty, each using 10 points, so the
        // header's height, and with it where the items start, depends on the data.
        if (!CompanyCur.getString(4).isEmpty()) {
            canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);
            baseLine += 10;
        }
        if (!CompanyCur.getString(5).isEmpty()) {
            canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);
            baseLine += 10;
        }
        if (!CompanyCur.getString(6).isEmpty()) {
            canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);
            baseLine += 10;
        }
        // A value of only spaces passes the outer check but not the inner one, so an empty string
        // is drawn and the line is still advanced.
        if (!CompanyCur.getString(7).isEmpty()) {
            String str = "";
            if (!CompanyCur.getString(7).trim().isEmpty()) {
                str = "Pin :" + CompanyCur.getString(7).trim();
            }
            canvas.drawText(str, leftMargin, baseLine, paint);
            baseLine += 10;
        }
        if (!CompanyCur.getString(8).isEmpty()) {
            canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
            baseLine += 10;
        }
        if (!CompanyCur.getString(9).isEmpty()) {
            canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
            baseLine += 10;
        }
        if (!CompanyCur.getString(10).isEmpty()) {
            canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
            baseLine += 10;
        }
        // The tax id line is skipped when gstTax is 1000 or the company is unregistered; gstTax 1
        // labels it GSTIN and any other value labels it TRN.
        if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany() && !dbUtils.isUnregisteredCompany()) {
            canvas.drawText((permissions.gstTax == 1 ? "GSTIN :" : "TRN :") + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine += 10;
        }
        // This line advances only 8 points, so the separator sits closer to it than to the other
        // lines.
        if (!CompanyCur.getString(35).trim().isEmpty()) {
            canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
            baseLine += 8;
        }
        // separator line below the company details
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        baseLine += 8;
        // The heading reads INVOICE for gstTax 1000, unregistered or composition companies, and
        // TAX INVOICE otherwise.
        String title = (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()
                || dbUtils.isCompositionCompany() ? "INVOICE" : "TAX INVOICE");
        canvas.drawText(title, leftMargin, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 8;
        // invoice number, date and time are printed beside the buyer address
        int invTop = baseLine;
        leftMargin = MARGIN_LEFT;
        canvas.drawText("Buyer Address,", leftMargin + 4, baseLine, paint);
        baseLine += 10;
        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText(MasterCur.getString(4), leftMargin + 10, baseLine, paint);
        baseLine += 10;
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        // Addresses longer than 48 characters go through Utils.getsplitByNumber with 45, and each
        // returned piece is drawn on its own 10-point line.
        if (MasterCur.getString(5).length() > 48) {
            String[] cusadd = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
            for (int j = 0; j < cusadd.length; j++) {
                canvas.drawText(cusadd[j], leftMargin + 10, baseLine, paint);
                baseLine += 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), leftMargin + 10, baseLine, paint);
            baseLine += 10;
        }
        if (MasterCur.getString(10).trim().length() > 0) {
            canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + MasterCur.getString(10), leftMargin + 10, baseLine, paint);
            baseLine += 10;
        }
        if (MasterCur.getString(11).trim().length() > 0) {
            // The state code is looked up from the trimmed state name in the master row.
            canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode(MasterCur.getString(11).trim()), leftMargin + 10, baseLine, paint);
            baseLine += 10;
        }
        paint.setFakeBoldText(false);
        canvas.drawText("INV NO", MARGIN_AMT, invTop, paint);
        canvas.drawText("INV DATE", MARGIN_AMT, invTop + 10, paint);
        canvas.drawText("INV TIME", MARGIN_AMT, invTop + 20, paint);
        canvas.drawText(MasterCur.getString(MasterCur.getColumnIndexOrThrow("VoucherNo")).trim(), MARGIN_TAX, invTop, paint);
        canvas.drawText(MasterCur.getString(MasterCur.getColumnIndexOrThrow("VoucherDate")).trim(), MARGIN_TAX, invTop + 10, paint);
        canvas.drawText(MasterCur.getString(MasterCur.getColumnIndexOrThrow("VoucherTime")).trim(), MARGIN_TAX, invTop + 20, paint);
        // Heading labels follow the column margins: CODE and UNIT are centred in their columns
        // (CODE at 165 + (195 - 165) / 2 = 180), and numeric labels are right-aligned 2 points
        // before the next column starts.
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        canvas.drawText("ITEM NAME", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("CODE", MARGIN_CODE + (((MARGIN_QTY) - MARGIN_CODE) / 2), baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("QTY", (MARGIN_UNIT) - 2, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("UNIT", MARGIN_UNIT + (((MARGIN_RATE) - MARGIN_UNIT) / 2), baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("RATE", (MARGIN_AMT) - 2, baseLine + 10, paint);
        canvas.drawText("AMT", (MARGIN_TAX) - 2, baseLine + 10, paint);
        canvas.drawText("TAX%", (MARGIN_TAXAMT) - 2, baseLine + 10, paint);
        canvas.drawText("T.AMT", (MARGIN_AMOUNT) - 2, baseLine + 10, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT", (MARGIN_RIGHT) - 2, baseLine + 10, paint);
        HEADING_TOP = baseLine;
        // The heading row takes 12 points to its lower rule, then 10 more, so the first item
        // baseline sits 22 points below the rule above the headings.
        baseLine += 12;
        canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 10;
    }

    /**
     * z is the zero-based page index from onWrite. Page 1 clears totalsPrinted and places rows
     * from index 0. A later page either prints only the totals, when every row was placed before
     * but the totals did not fit, or continues the rows from lastPrintItemPosition + 1.
     */
    private void drawPage(PdfDocument.Page page, int z) {
        int starter = 0;
        canvas = page.getCanvas();
        PageNo = z + 1;
        createPageHeaders();
        // HAL is 1 for a name that fits the name column and 2 for one that wraps; the fit check
        // reserves 10 or 25 points for it.
        int HAL = 0;
        int q = 0;
        leftMargin = MARGIN_LEFT;
        if (PageNo == 1) {
            totalsPrinted = false;
            for (int i = 0; i < DetailCur.getCount(); i++) {
                DetailCur.moveToPosition(i);
                String ItemName = DetailCur.getString(1);
                paint.getTextBounds(ItemName, 0, ItemName.length(), bounds);
                HAL = 1;
                if (bounds.width() > MARGIN_CODE - MARGIN_ITEM_NAME) {
                    HAL = 2;
                }
                // If the row would cross y = 500, the page is closed with a plain rule and the
                // loop stops; row i is not recorded, so the next page starts with it.
                if (baseLine + (HAL == 1 ? 10 : 25) > MARGIN_TOP_FOOT_START) {
                    createpageFooter(false);
                    break;
                }
                // Updated before the row is drawn, so after the loop it names the last row
                // actually placed on this page.
                lastPrintItemPosition = i;
                paint.setTextAlign(Paint.Align.LEFT);
                if (bounds.width() > MARGIN_CODE - MARGIN_ITEM_NAME) {
                    starter = 10;
                    q = 0;
                    // scale is the average character width, used as the gap after each word.
                    // Example: a 200-point name of 40 characters gives a 5-point gap. Length
                    // cannot be zero here, because only a name wider than 161 points reaches this
                    // branch.
                    int scale = bounds.width() / ItemName.length();
                    String[] values = ItemName.split(" ");
                    for (int k = 0; k < values.length; k++) {
                        paint.getTextBounds(values[k].trim(), 0, values[k].trim().length(), bounds);
                        if ((MARGIN_ITEM_NAME + starter + bounds.width()) <= MARGIN_CODE) {
                            canvas.drawText(values[k].trim(), MARGIN_ITEM_NAME + starter, baseLine + q, paint);
                            starter = starter + bounds.width() + scale;
                        } else {
                            q = q + 10;
                            canvas.drawText(values[k].trim(), MARGIN_ITEM_NAME + 10, baseLine + q, paint);
                            starter = bounds.width() + (scale) + 10;
                        }
                    }
                } else {
                    q = 0;
                    canvas.drawText(ItemName, MARGIN_ITEM_NAME + 10, baseLine, paint);
                }
                paint.setTextAlign(Paint.Align.LEFT);
                // The code is drawn 2 points smaller so it fits the 30-point column between x =
                // 165 and x = 195; the size is restored for the numbers.
                paint.setTextSize(NORMAL_SIZE - 2);
                canvas.drawText(DetailCur.getString(2), MARGIN_CODE + 1, baseLine, paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setTextSize(NORMAL_SIZE);
                // Quantity uses a per-row decimal count from column 25, not currencyNOD.
                canvas.drawText(String.format("%." + DetailCur.getInt(25) + "f", DetailCur.getDouble(19)), (MARGIN_UNIT) - 2, baseLine, paint);
                canvas.drawText(DetailCur.getString(24), (MARGIN_RATE) - 2, baseLine, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), (MARGIN_AMT) - 2, baseLine, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), (MARGIN_TAX) - 2, baseLine, paint);
                // The tax percentage goes through the shared MRApplication.decimal formatter
                // rather than a fixed decimal count.
                canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), (MARGIN_TAXAMT) - 2, baseLine, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(11)), (MARGIN_AMOUNT) - 2, baseLine, paint);
                // The last column is the sum of detail columns 17 and 5.
                canvas.drawText(String.format("%." + currencyNOD + "f", (DetailCur.getDouble(17)) + (DetailCur.getDouble(5))), (MARGIN_RIGHT) - 2, baseLine, paint);
                paint.setTextAlign(Paint.Align.LEFT);
                // A row takes 15 points plus 10 for each extra wrapped name line; a name on three
                // lines has q = 20 and advances 35.
                baseLine = baseLine + (q + 15);
            }
            // Totals are attempted only once the last detail row is placed. bot estimates their
            // height: 10 for the subtotal, 10 per ledger row and 20 spare. Example: baseLine 400
            // with 3 ledger rows gives 450, which is under 500, so the totals are drawn on this
            // page.
            if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                int bot = baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE;
                if (bot < MARGIN_TOP_FOOT_START) {
                    // The subtotal comes from column 0 of the first row of DataSubTotalCur.
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine = baseLine + 10;
                    canvas.drawText("Subtotal", (MARGIN_TAXAMT) - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), (MARGIN_RIGHT) - 2, baseLine, paint);
                    baseLine = baseLine + 10;
                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        // Each ledger row prints its label from column 0 and its amount from
                        // column 2, right-aligned like the subtotal.
                        canvas.drawText(LedgerCur.getString(0), (MARGIN_TAXAMT) - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), (MARGIN_RIGHT) - 2, baseLine, paint);
                        baseLine = baseLine + 10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    // TOTAL_SIZE is set just before the footer, which draws the grand total and
                    // closing blocks on this page.
                    createpageFooter(true);
                } else {
                    // No footer is drawn in this case; the next page reaches the branch below and
                    // prints the totals after its header.
                    baseLine = MARGIN_TOP_FOOT_START;
                }
            }

        } else {
            // On later pages baseLine has just been reset by the header, so the same height check
            // is applied from the top of the item area.
            if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                int bot = baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE;
                // totalsPrinted stops a page after the one that already drew the totals from
                // drawing them again.
                if (!totalsPrinted && bot < MARGIN_TOP_FOOT_START) {
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine = baseLine + 10;
                    canvas.drawText("Subtotal", (MARGIN_TAXAMT - 2), baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), (MARGIN_RIGHT - 2), baseLine, paint);
                    baseLine = baseLine + 10;
                    for (int i = 0; i < LedgerCur.getCount(); i++) {
                        LedgerCur.moveToPosition(i);
                        canvas.drawText(LedgerCur.getString(0), (MARGIN_TAXAMT - 2), baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), (MARGIN_RIGHT - 2), baseLine, paint);
                        baseLine = baseLine + 10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    createpageFooter(true);
                }
            } else {
                // Continues the rows on a later page with the same fit check, wrapping and columns
                // as page 1, starting after the last row placed.
                for (int i = (lastPrintItemPosition + 1); i < DetailCur.getCount(); i++) {
                    DetailCur.moveToPosition(i);
                    String ItemName = DetailCur.getString(1);
                    paint.getTextBounds(ItemName, 0, ItemName.length(), bounds);
                    HAL = 1;
                    if (bounds.width() > MARGIN_CODE - MARGIN_ITEM_NAME) {
                        HAL = 2;
                    }
                    if (baseLine + (HAL == 1 ? 10 : 25) > MARGIN_TOP_FOOT_START) {
                        createpageFooter(false);
                        break;
                    }
                    lastPrintItemPosition = i;
                    paint.setTextAlign(Paint.Align.LEFT);
                    if (bounds.width() > MARGIN_CODE - MARGIN_ITEM_NAME) {
                        starter = 10;
                        q = 0;
                        int scale = bounds.width() / ItemName.length();
                        String[] values = ItemName.split(" ");
                        for (int k = 0; k < values.length; k++) {
                            paint.getTextBounds(values[k].trim(), 0, values[k].trim().length(), bounds);
                            if ((MARGIN_ITEM_NAME + starter + bounds.width()) <= MARGIN_CODE) {
                                canvas.drawText(values[k].trim(), MARGIN_ITEM_NAME + starter, baseLine + q, paint);
                                starter = starter + bounds.width() + scale;
                            } else {
                                q = q + 10;
                                canvas.drawText(values[k].trim(), MARGIN_ITEM_NAME + 10, baseLine + q, paint);
                                starter = bounds.width() + scale + 10;
                            }
                        }
                    } else {
                        q = 0;
                        canvas.drawText(ItemName, MARGIN_ITEM_NAME + 10, baseLine, paint);
                    }
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailCur.getString(2), MARGIN_CODE + 1, baseLine, paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawText(String.format("%." + DetailCur.getInt(25) + "f", DetailCur.getDouble(19)), (MARGIN_UNIT) - 2, baseLine, paint);
                    canvas.drawText(DetailCur.getString(24), (MARGIN_RATE) - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), (MARGIN_AMT) - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), (MARGIN_TAX) - 2, baseLine, paint);
                    canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), (MARGIN_TAXAMT) - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(11)), (MARGIN_AMOUNT) - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f", (DetailCur.getDouble(17)) + (DetailCur.getDouble(5))), (MARGIN_RIGHT) - 2, baseLine, paint);
                    paint.setTextAlign(Paint.Align.LEFT);
                    baseLine = baseLine + (q + 15);
                }
                // After the continuation loop, totals follow on this page if the last row was
                // placed and they fit; otherwise they are left for the next page.
                if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {
                    int bot = baseLine + (LedgerCur.getCount() * 10) + 20 + HSNSUMMARYSIZE;
                    if (bot < MARGIN_TOP_FOOT_START) {
                        DataSubTotalCur.moveToPosition(0);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine = baseLine + 10;
                        canvas.drawText("Subtotal", (MARGIN_TAXAMT - 2), baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), (MARGIN_RIGHT - 2), baseLine, paint);
                        baseLine = baseLine + 10;
                        for (int i = 0; i < LedgerCur.getCount(); i++) {
                            LedgerCur.moveToPosition(i);
                            canvas.drawText(LedgerCur.getString(0), (MARGIN_TAXAMT - 2), baseLine, paint);
                            canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), (MARGIN_RIGHT - 2), baseLine, paint);
                            baseLine = baseLine + 10;
                        }
                        paint.setTextSize(TOTAL_SIZE);
                        createpageFooter(true);
                    } else {
                        baseLine = MARGIN_TOP_FOOT_START;
                    }
                }
            }
        }
        if (PageNo % 2 == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }
        page.getInfo();
    }

    /**
     * Starts at y = 500. A page that is not the last gets only a closing rule there. The last page
     * gets the grand total, the amount in words, the company and customer signature blocks, up to
     * three declaration lines and a closing note at the bottom edge.
     */
    private void createpageFooter(boolean IsLastpage) {
        baseLine = MARGIN_TOP_FOOT_START;
        leftMargin = MARGIN_LEFT;
        baseLine = MARGIN_TOP_FOOT_START;
        if (IsLastpage) {
            // Marks the totals as drawn so later pages in the same print skip them.
            totalsPrinted = true;
            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("Total", (MARGIN_TAXAMT - 2), baseLine, paint);
            // The grand total comes from master column 2, the same value spelled out in words
            // below.
            canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), (MARGIN_RIGHT - 2), baseLine, paint);
            paint.setFakeBoldText(false);
            baseLine = baseLine + 10;
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
            canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine + 10, paint);
            paint.setFakeBoldText(true);
            // The main currency name is followed by the total converted to English words.
            canvas.drawText(dbUtils.getMainCurrency() + " "
                            + EnglishNumberToWords.convert(MasterCur.getDouble(2)),
                    leftMargin + 10, baseLine + 20, paint);
            paint.setFakeBoldText(false);
            baseLine = baseLine + 40;
            // setFlags(0) clears all paint flags, including anti-aliasing and fake bold, so text
            // after this is drawn without them.
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setFakeBoldText(true);
            canvas.drawText("FOR " + CompanyCur.getString(3), leftMargin + 10, baseLine, paint);
            canvas.drawText("Sales Man :", leftMargin + 10, baseLine + 10, paint);
            canvas.drawText("Signature :", leftMargin + 10, baseLine + 20, paint);
            canvas.drawText("FOR CUSTOMER:", MARGIN_MIDDLE_OF_PAGE, baseLine, paint);
            canvas.drawText("Sales Man :", MARGIN_MIDDLE_OF_PAGE, baseLine + 10, paint);
            canvas.drawText("Signature :", MARGIN_MIDDLE_OF_PAGE, baseLine + 20, paint);
            paint.setFakeBoldText(false);
            baseLine = baseLine + 35;
            // Declaration
            String BAR = dbUtils.getVoucherDeclaration("SALES", MasterCur.getString(14));
            if (BAR.length() > 0) {
                paint.setFlags(0);
                paint.setTextSize(NORMAL_SIZE);
                paint.setTextAlign(Paint.Align.CENTER);
                String[] lAr = Utils.getsplitByNumber(BAR.trim(), 120);
                paint.setFakeBoldText(false);
                for (int j = 0; j < lAr.length; j++) {
                    if (j < 3) {
                        canvas.drawText(lAr[j], MARGIN_MIDDLE_OF_PAGE, baseLine + (j * 8), paint);
                    }
                }
                paint.setFakeBoldText(false);
            } else {
                baseLine += 8;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.CENTER);
            // Drawn at y = 595, the bottom edge of the page, independent of baseLine.
            canvas.drawText("This is a Computer Generated Invoice", MARGIN_MIDDLE_OF_PAGE, MARGIN_BOTTOM_PAGE, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            baseLine = baseLine + 20;
            // Leaves the paint bold and in stroke style; createPageHeaders sets fill style and
            // turns bold off again before the next page's text.
            paint.setColor(Color.BLACK);
            paint.setFakeBoldText(true);
            paint.setStyle(Paint.Style.STROKE);
        } else {
            // Marks the bottom of the item area on pages that continue on the next page.
            canvas.drawLine(leftMargin, baseLine, MARGIN_RIGHT, baseLine, paint);
        }
    }

    /**
     * Builds a payment string from the upi_qr_code string resource with the company payment info,
     * phone, an empty tax field, master column 3 formatted to currencyNOD places and the
     * upper-cased currency code. It encodes this as a 98 by 98 QR bitmap and returns null if
     * encoding throws.
     */
    private Bitmap getQrCode() {
        Bitmap bmp = null;
        String statetax = "";
        String qrString = context.getString(R.string.upi_qr_code, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), statetax, String.format("%." + currencyNOD + "f", MasterCur.getDouble(3)), dbUtils.getCompanyCurrencyCode().toUpperCase());
        try {
            bmp = new BarcodeEncoder().encodeBitmap(qrString, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception e) {
        }
        return bmp;
    }

    /**
     * Returns true when the zero-based page index lies within any range, with both ends inclusive;
     * an empty array matches nothing.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page) {
        for (int i = 0; i < pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart()) && (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    /**
     * Replaces any document from an earlier layout with one sized for the new attributes, then
     * reports totalpages from the constructor. A count of zero reports a layout failure. Passing
     * true to onLayoutFinished tells the framework the content changed, so it asks for a fresh
     * write.
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {
        // Create a new PdfDocument with the requested page attributes
        if (myPdfDocument != null) {
            myPdfDocument.close();
        }
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);

        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // The page count reported below comes from totalpages, not from this call's return value.
        computePageCount(newAttributes);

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
     * Starts pages in ascending order, so drawPage's shared cursors carry over correctly between
     * pages, and skips pages outside the requested ranges. On cancellation the open page is
     * finished before the document is closed, because a PdfDocument cannot close with a page still
     * open. The finally block closes the document after any write attempt, so a later onWrite
     * without a new layout falls back to a new plain PdfDocument.
     */
    @Override
    public void onWrite(final PageRange[] pageRanges, final ParcelFileDescriptor destination, final CancellationSignal cancellationSignal, final WriteResultCallback callback) {
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        for (int i = 0; i < totalpages; i++) {
            if (pageInRange(pageRanges, i)) {
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page page = myPdfDocument.startPage(newPage);
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }
                drawPage(page, i);
                myPdfDocument.finishPage(page);
            }
        }
        // Write PDF document to file
        try {
            myPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            // The error is reported and the method returns before onWriteFinished; the finally
            // block still closes and clears the document.
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            myPdfDocument.close();
            myPdfDocument = null;
        }
        // Reports the same ranges the framework requested as written.
        callback.onWriteFinished(pageRanges);
    }

}
