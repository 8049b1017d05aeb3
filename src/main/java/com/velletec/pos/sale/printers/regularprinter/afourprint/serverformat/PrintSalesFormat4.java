/*
 * Draws a sales invoice as a multi-page PDF for the Android print framework, reading company,
 * bill, item, ledger, tax summary, subtotal and shipping data from cursors the caller passes in.
 * The constructor loads column positions from the RegularPrintFormatDetails table and shifts them
 * for the free-quantity and MRP options. It then estimates the page count, which onLayout reports
 * and every page header prints. onWrite calls drawPage for each page index in turn; drawPage draws
 * the header, continues the item rows from lastPrintItemPosition, and on the page where the items
 * end adds the subtotal, ledger rows, grand total, HSN summary and footer. Because baseLine,
 * lastPrintItemPosition and totalsPrinted carry over from one page to the next, pages have to be
 * drawn in ascending order starting at index 0.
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.google.zxing.BarcodeFormat;

/**
 * Implements PrintDocumentAdapter: onLayout reports totalpages, onWrite renders pages into
 * myPdfDocument, and onFinish releases the shipping cursor. All drawing uses one Paint whose size,
 * alignment, style and bold flag are changed in place, so a change made in one helper carries into
 * the next unless that helper resets it.
 */
public class PrintSalesFormat4 extends PrintDocumentAdapter {

    /**
     * Created in onLayout, and closed and set to null at the end of onWrite or on cancellation, so
     * it holds a document only between those calls; onWrite makes a plain PdfDocument if none is
     * present.
     */
    public PdfDocument myPdfDocument;

    private final Context context;
    /**
     * Most cursor columns are read by index, so the column order of the caller's queries is part
     * of this class's contract. createPageHeaders moves CompanyCur and MasterCur to their first
     * row on every page, while the detail, ledger and summary cursors are positioned row by row as
     * they are drawn.
     */
    private final Cursor CompanyCur;
    private final Cursor MasterCur;
    private final Cursor DetailCur;
    private final Cursor LedgerCur;
    private final Cursor FootCur;
    private final Cursor HSNSummaryCur;
    private final Cursor DataSubTotalCur;
    /**
     * Not final and may be null; PrintConsigneeDetails falls back to the buyer fields of MasterCur
     * when it is null or has no rows, and onFinish closes it.
     */
    private Cursor ConsigneeCur;
    private final ApplicationPermissions permissions;

    private final SQLiteDatabase db;
    private final AppDataStore dbUtils;

    /**
     * One shared Paint for every line, box and text; stroke width 0.5 is set once in the
     * constructor and kept for all rules and borders.
     */
    private final Paint paint;
    private final Rect bounds;
    /**
     * Replaced with the current page's canvas at the start of drawPage; every helper draws on
     * whatever page is current.
     */
    private Canvas canvas;
    private final Typeface typeface;
    /**
     * Page size in points, passed by onWrite to each PageInfo; 595 by 842 unless the active format
     * row replaces them.
     */
    private int pageWidth, pageHeight;

    /**
     * Vertical drawing position shared by all drawing helpers; each helper either continues from
     * it or resets it, and createPageHeaders resets it to MARGIN_TOP_START on every page.
     */
    int baseLine;
    int leftMargin;
    /**
     * Top and bottom of the outer border, set in createPageHeaders and reused by the footer for
     * its signature box and closing lines.
     */
    int rectfr,rectto;
    /**
     * One-based page number derived from the zero-based index given to drawPage; page 1 restarts
     * the item loop at the first detail row.
     */
    int PageNo;
    /**
     * Estimated in the constructor before anything is drawn; it bounds the onWrite loop, is what
     * onLayout reports, and is the Y in the "Page X of Y" header.
     */
    public int totalpages = 0;
    /**
     * X positions in points of the column edges; values are drawn right-aligned 2 points before
     * the next edge. The format table may replace all of them, and the constructor then shifts
     * item code, HSN, quantity and MRP for the options in use.
     */
    private int MARGIN_LEFT = 30 ;
    private int MARGIN_SL = 30 ;
    private int MARGIN_ITEM_CODE = 0 ;
    private int MARGIN_ITEM_NAME = 50 ;
    private int MARGIN_HSN = 260 ;
    private int MARGIN_QTY = 300 ;
    private int MARGIN_BILLQTY = 342 ;
    private int MARGIN_MRP = 384 ;
    private int MARGIN_RATE = 429 ;
    /**
     * A MARGIN_UNIT above zero gives rate and unit their own columns; zero or less puts the unit
     * text after the quantities and "Per <unit>" under the rate, which makes every row at least 25
     * points tall.
     */
    private int MARGIN_UNIT = 474 ;

    private int MARGIN_DESC = 500 ;
    private int MARGIN_AMOUNT = 522 ;
    private int MARGIN_RIGHT = 565 ;

    /**
     * X of the e-invoice QR bitmap; an IRN string wider than the space to its left is split into
     * pieces.
     */
    private int MARGIN_INDIA_EINVOICE_QR = 450 ;

    /**
     * Extra header height, 50 when permissions.CA is 1, added to baseLine after the buyer block so
     * the column headings sit below the shipping block; the constructor adds the same 50 to
     * MARGIN_TOP_ITEM_START for the page estimate.
     */
    private int LINE_MARGIN_WIDTH_CONSIGNEE = 0 ;
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800 ;
    /**
     * Used only by the page-count estimate; the header works out where item rows begin on its own.
     */
    private int MARGIN_TOP_ITEM_START = 178;
    /**
     * Item rows stop here: a row that would end below it moves to the next page, and the footer
     * starts 10 points above it.
     */
    private final int MARGIN_TOP_FOOTER_START = 715 ;
    /**
     * MARGIN_TOP_LAST_ITEMFIELD is the bottom of the item area on the totals page, and
     * MARGIN_TOP_LAST_TOTAL_FIELD is the baseline of the grand total; the constructor raises both
     * by the HSN summary height so the summary fits between them and the footer.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683 ;
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693 ;
    private final String qrNarration = "" ;

    /**
     * Text sizes in points; NORMAL_SIZE is the size that helpers restore after drawing larger
     * text.
     */
    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;
    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;

    /**
     * Height reserved below the grand total: 74 points plus 12 per summary row, or just 74 when no
     * HSN table is drawn. The totals-only page adds it before deciding whether totals fit.
     */
    private int HSNSUMMARYSIZE = 0;
    /**
     * Y of the rule above the column headings, saved by createPageHeaders; drawDataColumn starts
     * its vertical rules here.
     */
    private int HEADING_TOP = 0;
    /**
     * Index of the last detail row drawn so far; each page resumes at the row after it.
     */
    private int lastPrintItemPosition = 0 ;
    /**
     * Set by createpageFooter and cleared on page 1; the totals-only page checks it so the totals
     * are drawn once per pass.
     */
    private boolean totalsPrinted = false ;
    /**
     * Decimal places for currency amounts, from dbUtils.getCurrencyDecimals(); with 3, an amount
     * of 12.5 prints as 12.500.
     */
    private int currencyNOD = 2;

    /**
     * Read again from MasterCur's SAQREncryptedData column in every header; when it is not empty
     * and the company has a GSTIN, the footer draws its QR.
     */
    private String SAQRString = "" ;

    /**
     * Read from row 0 of MasterCur only when permissions.IEI is 1; the e-invoice block is drawn
     * only when INDEIDetails is "Yes" and the IRN is not empty.
     */
    private String INDEIDetails = "No" ;
    private String INDEIQREncryptedData = "" ;
    private String INDEIIRNNumber = "" ;
    private String INDEIACKNumber = "" ;
    private String INDEIACKDate = "" ;

    /**
     * The order of steps matters. The format row is loaded first, then the CA and e-invoice
     * offsets are added on top of its item start, then the quantity and MRP shifts are applied.
     * The page estimate comes last because it depends on all of them.
     */
    public PrintSalesFormat4(Context context, Cursor CompanyCur, Cursor MasterCur, Cursor DetailCur,
                              Cursor LedgerCur, Cursor FootCur, Cursor HSNSummaryCur,
                              Cursor DataSubTotalCur, Cursor ConsigneeCur) {
        this.context = context;
        this.CompanyCur = CompanyCur;
        this.MasterCur = MasterCur;
        this.DetailCur = DetailCur;
        this.LedgerCur = LedgerCur;
        this.FootCur = FootCur;
        this.HSNSummaryCur = HSNSummaryCur;
        this.DataSubTotalCur = DataSubTotalCur;
        this.ConsigneeCur = ConsigneeCur;
        permissions = Utils.getApplicationFeatures();
        PageNo = 0;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        currencyNOD = dbUtils.getCurrencyDecimals();
        pageHeight = 842 ;
        pageWidth = 595 ;

        // Must run before the option shifts below, because it overwrites every column position and
        // the item start.
        this.updateColumnFieldsAlignment();

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setTypeface(typeface);
        bounds = new Rect();

        SAQRString = "" ;
        if (permissions.CA==1) {
            LINE_MARGIN_WIDTH_CONSIGNEE = 50 ;
            MARGIN_TOP_ITEM_START += 50 ;
        }
        if (permissions.IEI==1) {
            // Adds 122 to the estimate's item start, matching the 112 plus 10 points that
            // setIndianEInvoiceDetails moves baseLine in the header.
            this.MasterCur.moveToPosition(0);
            INDEIDetails = this.MasterCur.getString(this.MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim() ;
            INDEIQREncryptedData = this.MasterCur.getString(this.MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim() ;
            INDEIIRNNumber = this.MasterCur.getString(this.MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim() ;
            INDEIACKNumber = this.MasterCur.getString(this.MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim() ;
            INDEIACKDate = this.MasterCur.getString(this.MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim() ;
            if (INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {
                MARGIN_TOP_ITEM_START += 122 ;
            }
        }

        // Without free quantity the BILLED column is not drawn, and BQM, the gap from billed to
        // rate, is added to quantity, item code and HSN. With the defaults BQM is 429 - 342 = 87,
        // so quantity moves from 300 to 387. With MRP printed, MRP moves to 471 and HSN to 347;
        // without it, HSN ends at 260 + 87 - 84 = 263.
        if (permissions.freeQty==0) {
            int BQM = MARGIN_RATE-MARGIN_BILLQTY ;
            int QM = 0 ;
            // When MRP is printed it also shifts right by BQM, and QM stays 0, as it does with no MRP
            // column. Otherwise QM is the negative gap between Qty and MRP, which pulls Item Code and HSN back to the left;
            // with the defaults QM is 300 - 384 = -84.
            if (dbUtils.isMrpInPrint() && MARGIN_MRP>0) {
                QM = 0 ;
                MARGIN_MRP = MARGIN_MRP+BQM ;
            } else if (MARGIN_MRP>0) {
                QM = MARGIN_QTY-MARGIN_MRP ;
            }
            MARGIN_ITEM_CODE = MARGIN_ITEM_CODE+(BQM+QM) ;
            MARGIN_HSN = MARGIN_HSN+(BQM+QM) ;
            MARGIN_QTY = MARGIN_QTY+BQM ;
        } else {
            // Compare Item Code field
            int MARGIN_RIGHT_POINT = MARGIN_QTY ;
            // With free quantity shown, Item Code and HSN shift by the gap between MRP and the
            // column that closes them. The gap is zero when MRP is printed or has no column, and otherwise it is
            // Qty minus MRP.
            if (dbUtils.isMrpInPrint() || MARGIN_MRP<=0) {
                MARGIN_RIGHT_POINT = MARGIN_MRP ;
            }
            // With the defaults and MRP not printed, QM is 300 - 384 = -84, so HSN moves from 260
            // to 176; with MRP printed, QM is 0 and nothing moves.
            int QM = MARGIN_RIGHT_POINT-MARGIN_MRP ;
            MARGIN_ITEM_CODE = MARGIN_ITEM_CODE+QM ;
            MARGIN_HSN = MARGIN_HSN+QM ;
        }

        // Names are measured at the normal size with 20 points of slack. Each item adds to exactly
        // one of DLinesGap and DLinesCount, so every item contributes 25 points to the estimate:
        // its 15-point row plus 10 from whichever counter it increments.
        int DLinesCount = 0 ;
        int DLinesGap = 0 ;
        int IncreLines = 0 ;
        if (DetailCur.getCount()>0) {
            for (int I=0;I<DetailCur.getCount();I++) {
                DetailCur.moveToPosition(I);
                String IName = DetailCur.getString(1) ;
                paint.setTextSize(NORMAL_SIZE);
                paint.getTextBounds(IName, 0, IName.length(), bounds);
                int sizeofname = bounds.width();
                if (sizeofname+20>(MARGIN_ITEM_CODE-MARGIN_ITEM_NAME)) {
                    DLinesGap++ ;
                } else {
                    DLinesCount++ ;
                }
            }
        }

        // The 20 here and the 87 below are fixed allowances; the ledger adds 10 points per row,
        // matching the 10-point steps used when ledger rows are drawn.
        int DLines = (DetailCur.getCount()*15)+(DLinesCount*10)+(DLinesGap*10)+(20) ;
        DLines += (LedgerCur.getCount()*10)+(77+10) ;
        // When gstTax is 1000 or the company is unregistered, createHSNArea draws no table but 74
        // points are still reserved; otherwise 74 plus 12 per summary row. Both last-page limits
        // move up by the same amount, for example 683 - 74 - 24 = 585 with two summary rows.
        if (permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {
            HSNSUMMARYSIZE += 74 ;
            DLines += HSNSUMMARYSIZE ;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD-74 ;
            MARGIN_TOP_LAST_ITEMFIELD= MARGIN_TOP_LAST_ITEMFIELD-74 ;
        }
        else {
            HSNSUMMARYSIZE = 74+(HSNSummaryCur.getCount()*12) ;
            DLines += HSNSUMMARYSIZE ;
            MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD-74-(HSNSummaryCur.getCount()*12) ;
            MARGIN_TOP_LAST_ITEMFIELD= MARGIN_TOP_LAST_ITEMFIELD-74-(HSNSummaryCur.getCount()*12) ;
        }

        // The page count is an estimate made before anything is drawn. DLines is the expected
        // height of the item rows, ledger rows, footer allowance and HSN summary, and it is
        // divided by the usable height from MARGIN_TOP_ITEM_START to the footer start (715), where
        // rows stop. With the default start of 178 a page holds 537 points. For example, 10 items,
        // 3 ledger rows and 2 HSN rows give 270 + 117 + 98 = 485, so one page. drawPage runs its
        // own overflow test, so any change to row heights there must be repeated here, or the
        // "Page X of Y" header and the number of pages written will not match the layout.
        int DPagesCount = (int) Math.ceil((double) DLines/(MARGIN_TOP_FOOTER_START-MARGIN_TOP_ITEM_START));
        totalpages = DPagesCount ;
        // The estimate is also passed to Utils.showToast with a long duration each time an adapter
        // is built.
        Utils.showToast("Pages "+totalpages, Toast.LENGTH_LONG);
    }

    /**
     * Draws one page from its zero-based index. Each page gets a fresh header. Page 1 starts items
     * at row 0, later pages continue after lastPrintItemPosition, and once every item is placed,
     * that page or a later one draws the totals block. It relies on the previous page having been
     * drawn, because where to resume comes only from lastPrintItemPosition and totalsPrinted.
     */
    private void drawPage(PdfDocument.Page page, int PgNo) {
        canvas = page.getCanvas();

        PageNo = PgNo+1;

        // The header must come first: it resets baseLine to the top, leaves it just below the
        // column headings where the first row goes, and saves HEADING_TOP for the column rules.
        createPageHeaders();

        leftMargin = MARGIN_LEFT;

        // Clearing totalsPrinted on page 1 lets a second onWrite pass print the totals again.
        if (PageNo==1) {
            totalsPrinted = false ;
            for (int I=0;I<DetailCur.getCount();I++) {
                boolean overflowed = false ;
                int ExtraGap = 0 ;
                DetailCur.moveToPosition(I);
                String IName = DetailCur.getString(1) ;
                paint.getTextBounds(IName, 0, IName.length(), bounds);
                int sizeofname = bounds.width() ;
                int TLines = 1 ;
                // TLines is measured at the normal 8-point size, which the header and every
                // previous row leave set. A name wider than the name column minus 10 counts as two
                // lines and needs 25 points; otherwise it needs 10. For example, at baseLine 708 a
                // one-line row would reach 718, past the footer start at 715, so the row moves to
                // the next page and the column rules are closed at 718.
                if (sizeofname>(MARGIN_ITEM_CODE-MARGIN_ITEM_NAME-10)) {
                    TLines = 2 ;
                }
                if ((baseLine+(TLines==1?10:25))>MARGIN_TOP_FOOTER_START) {
                    overflowed = true;
                }
                // On overflow the loop stops without advancing lastPrintItemPosition, so the next
                // page begins with this same item.
                if (overflowed) {
                    ExtraGap = ((TLines==1?10:25)) ;
                    drawDataColumn(HEADING_TOP,baseLine+ExtraGap);
                    break;
                } else {
                    lastPrintItemPosition = I ;
                }

                paint.setTextAlign(Paint.Align.LEFT);
                // The serial number is the cursor row plus one, so numbering continues across
                // pages.
                canvas.drawText(String.valueOf(I+1), MARGIN_SL+2, baseLine, paint);
                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                paint.getTextBounds(IName, 0, IName.length(), bounds);
                sizeofname = bounds.width() ;

                int ResizemaxGap = 0 ;
                if (sizeofname > (MARGIN_ITEM_CODE-MARGIN_ITEM_NAME-10)) {
                    int OneChar = (bounds.width() / IName.length());
                    String[] separated = IName.split(" ");
                    int nw = 10 ;
                    for (int i = 0; i < separated.length; i++) {

                        paint.getTextBounds(separated[i].trim(), 0, separated[i].trim().length(), bounds);

                        if (nw + MARGIN_ITEM_NAME + bounds.width() <= MARGIN_ITEM_CODE) {
                            canvas.drawText(separated[i].trim(), nw + MARGIN_ITEM_NAME,
                                    baseLine + ResizemaxGap, paint);

                            nw = bounds.width() + nw + OneChar;
                        } else {
                            ResizemaxGap += 10;
                            canvas.drawText(separated[i].trim(), MARGIN_ITEM_NAME + 10,
                                    baseLine + ResizemaxGap, paint);

                            nw = bounds.width() + OneChar + 10;
                        }

                    }
                } else {
                    // A name that fits is drawn on one line, 10 points inside the name column.
                    canvas.drawText(IName, MARGIN_ITEM_NAME+10, baseLine+ResizemaxGap, paint);
                }

                paint.setFakeBoldText(false);
                paint.setTextSize(NORMAL_SIZE);
                paint.setTextAlign(Paint.Align.LEFT);
                // Column 28 of the detail row goes under the ITEM CODE heading, left-aligned 1
                // point inside that column.
                canvas.drawText(DetailCur.getString(28).trim(), MARGIN_ITEM_CODE+1, baseLine, paint);

                // Column 2 is printed in the HSN column only for registered companies, matching
                // the header and drawDataColumn, which leave that column out under the same test.
                if (permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {

                } else {
                    canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2, baseLine, paint);
                }

                paint.setTextAlign(Paint.Align.RIGHT);
                // Quantity decimals come from column 26 of the row, and from column 27 for the
                // second unit line; 3 turns 2.5 into 2.500. With free quantity, the sum of columns
                // 19 and 20 goes under SHIPPED and column 19 alone under BILLED.
                if (Utils.getApplicationFeatures().freeQty==1) {
                    if (MARGIN_UNIT>0) {
                        canvas.drawText(String.format("%."+DetailCur.getInt(26)+"f",
                                (DetailCur.getDouble(19)+DetailCur.getDouble(20))),MARGIN_BILLQTY-2,baseLine,paint);
                        canvas.drawText(String.format("%."+DetailCur.getInt(26)+"f",
                                DetailCur.getDouble(19)),MARGIN_RATE-2,baseLine,paint);
                    } else {
                        canvas.drawText(String.format("%."+DetailCur.getInt(26)+"f",
                                (DetailCur.getDouble(19)+DetailCur.getDouble(20)))+" "+DetailCur.getString(24),MARGIN_BILLQTY-2,baseLine,paint);
                        canvas.drawText(String.format("%."+DetailCur.getInt(26)+"f",
                                DetailCur.getDouble(19))+" "+DetailCur.getString(24),MARGIN_RATE-2,baseLine,paint);

                        // Raising ResizemaxGap to at least 10 makes room for the line below, so
                        // the row advances at least 25 points. When permissions.AUT is 1 and
                        // column 25 is neither blank nor "Not Applicable", the quantities are
                        // printed again one line down from columns 21 and 22, followed by the unit
                        // text in column 25.
                        ResizemaxGap=ResizemaxGap<=0?10:ResizemaxGap;
                        if (permissions.AUT==1 && DetailCur.getString(25).trim().length()>0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",
                                    (DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + ResizemaxGap, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",
                                    DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_RATE - 2, baseLine + ResizemaxGap, paint);
                        }
                    }
                } else {
                    if (MARGIN_UNIT > 0) {
                        // Without free quantity, the quantity's right edge is MARGIN_MRP when MRP
                        // is printed and MARGIN_QTY otherwise.
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",
                                DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP - 2 : MARGIN_QTY - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",
                                DetailCur.getDouble(19)) + " " + DetailCur.getString(24), MARGIN_RATE - 2, baseLine, paint);
                        ResizemaxGap = ResizemaxGap<=0?10:ResizemaxGap;
                        if (permissions.AUT==1 && DetailCur.getString(25).trim().length()>0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",
                                    DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_RATE - 2, baseLine + ResizemaxGap, paint);
                        }
                    }
                }
                paint.setTextAlign(Paint.Align.RIGHT);

                // Column 18 is right-aligned before MARGIN_QTY only when MRP is printed; a value
                // of zero or less prints as blank.
                if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                    canvas.drawText(DetailCur.getDouble(18)<=0?"":String.format("%." + currencyNOD + "f",
                            DetailCur.getDouble(18)), MARGIN_QTY - 2, baseLine, paint);
                }
                if (MARGIN_UNIT>0) {
                    canvas.drawText(String.format("%." + currencyNOD + "f",
                            DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);

                    canvas.drawText(DetailCur.getString(5), MARGIN_AMOUNT - 2, baseLine, paint);
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f",
                            DetailCur.getDouble(6)), MARGIN_AMOUNT - 2, baseLine, paint);
                    ResizemaxGap = ResizemaxGap<=0?10:ResizemaxGap;
                    canvas.drawText("Per "+DetailCur.getString(23), MARGIN_AMOUNT - 2, baseLine+ResizemaxGap, paint);
                }

                // Column 17 goes under AMOUNT, right-aligned 2 points inside the right border.
                canvas.drawText(String.format("%." + currencyNOD + "f",
                        DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);

                // The next row starts 15 points lower, plus 10 for each wrapped name line or for
                // the forced second line.
                baseLine = baseLine + ResizemaxGap + 15 ;
            }

            if (DetailCur.getCount()==0 || (lastPrintItemPosition+1)==DetailCur.getCount()) {
                // Totals go on this page only if the ledger rows (10 each) and 20 points end above
                // MARGIN_TOP_LAST_ITEMFIELD, where the grand total line and the HSN summary begin.
                // For example, baseLine 500 with 3 ledger rows gives 550, which fits under 573
                // with a 110-point summary. Otherwise the columns are closed at the footer start,
                // and the ledger, total and summary go on the next page.
                int TV = baseLine+(LedgerCur.getCount()*10)+20 ;
                if (TV<MARGIN_TOP_LAST_ITEMFIELD) {
                    // The subtotal comes from column 0 of the first DataSubTotalCur row. Each
                    // ledger row prints its column 0 right-aligned at the item-code edge and its
                    // column 2 amount at the right border, 10 points apart.
                    DataSubTotalCur.moveToPosition(0);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    baseLine += 10;
                    paint.setFakeBoldText(true);
                    canvas.drawText("Subtotal", MARGIN_ITEM_CODE - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f",
                            DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);

                    baseLine += 10;
                    for (int I = 0; I < LedgerCur.getCount(); I++) {
                        LedgerCur.moveToPosition(I);
                        canvas.drawText(LedgerCur.getString(0), MARGIN_ITEM_CODE - 2, baseLine, paint);

                        canvas.drawText(String.format("%." + currencyNOD + "f",
                                LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);

                        baseLine += 10;
                    }

                    // The grand total from MasterCur column 2 is drawn at the fixed
                    // MARGIN_TOP_LAST_TOTAL_FIELD rather than at baseLine, so its position does
                    // not depend on how many rows came before it; the short rule over the amount
                    // column at MARGIN_TOP_LAST_ITEMFIELD + 1 sits just above it.
                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f",
                            MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);

                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);
                    paint.setFakeBoldText(false);
                    // The column rules end just under the total, so they run through the subtotal
                    // and ledger rows.
                    drawDataColumn(HEADING_TOP,MARGIN_TOP_LAST_TOTAL_FIELD+1) ;

                    // The summary starts 2 points below the total line and the footer follows; the
                    // footer also sets totalsPrinted.
                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));

                    createpageFooter();
                } else {
                    // When the totals do not fit, the columns run to the footer start. The next
                    // page finds every item placed and takes the totals-only branch.
                    baseLine = MARGIN_TOP_FOOTER_START ;
                    drawDataColumn(HEADING_TOP,MARGIN_TOP_FOOTER_START) ;
                }
            }
        } else {
            // This loop repeats the page-1 loop row for row, so any change to how a row is
            // measured or drawn has to be made in both, and also in the constructor's estimate.
            if ((lastPrintItemPosition+1)!=DetailCur.getCount()) {
                for (int I = lastPrintItemPosition+1;I< DetailCur.getCount();I++) {
                    boolean overflowed = false ;
                    int ExtraGap = 0 ;
                    DetailCur.moveToPosition(I);
                    String IName = DetailCur.getString(1) ;
                    paint.getTextBounds(IName, 0, IName.length(), bounds);
                    int sizeofname = bounds.width() ;
                    int TLines = 1 ;
                    if (sizeofname>(MARGIN_ITEM_CODE-MARGIN_ITEM_NAME-10)) {
                        TLines = 2 ;
                    }
                    if ((baseLine+(TLines==1?10:25))>MARGIN_TOP_FOOTER_START) {
                        overflowed = true;
                    }
                    if (overflowed) {
                        ExtraGap = ((TLines==1?10:25)) ;
                        drawDataColumn(HEADING_TOP,baseLine+ExtraGap);
                        break;
                    } else {
                        lastPrintItemPosition = I ;
                    }

                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(String.valueOf(I+1), MARGIN_SL+2, baseLine, paint);
                    paint.setFakeBoldText(true);
                    paint.setTextSize(MIDIUM_SIZE);
                    paint.getTextBounds(IName, 0, IName.length(), bounds);
                    sizeofname = bounds.width() ;
                    int ResizemaxGap = 0 ;
                    if (sizeofname > (MARGIN_ITEM_CODE-MARGIN_ITEM_NAME-10)) {
                        int OneChar = (bounds.width() / IName.length());
                        String[] separated = IName.split(" ");
                        int nw = 10 ;
                        for (int i = 0; i < separated.length; i++) {

                            paint.getTextBounds(separated[i].trim(), 0, separated[i].trim().length(), bounds);

                            if (nw + MARGIN_ITEM_NAME + bounds.width() <= MARGIN_ITEM_CODE) {
                                canvas.drawText(separated[i].trim(), nw + MARGIN_ITEM_NAME,
                                        baseLine + ResizemaxGap, paint);

                                nw = bounds.width() + nw + OneChar;
                            } else {
                                ResizemaxGap += 10;
                                canvas.drawText(separated[i].trim(), MARGIN_ITEM_NAME + 10,
                                        baseLine + ResizemaxGap, paint);

                                nw = bounds.width() + OneChar + 10;
                            }

                        }
                    } else {
                        canvas.drawText(IName, MARGIN_ITEM_NAME+10, baseLine+ResizemaxGap, paint);
                    }

                    paint.setFakeBoldText(false);
                    paint.setTextSize(NORMAL_SIZE);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(DetailCur.getString(28).trim(), MARGIN_ITEM_CODE+1, baseLine, paint);

                    if (permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {

                    } else {
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2, baseLine, paint);
                    }
                    paint.setTextAlign(Paint.Align.RIGHT);
                    if (Utils.getApplicationFeatures().freeQty==1) {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",
                                    (DetailCur.getDouble(19)+DetailCur.getDouble(20))), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",
                                    DetailCur.getDouble(19)), MARGIN_RATE - 2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",
                                    (DetailCur.getDouble(19)+DetailCur.getDouble(20)))+" "+DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",
                                    DetailCur.getDouble(19))+" "+DetailCur.getString(24), MARGIN_RATE - 2, baseLine, paint);

                            ResizemaxGap=ResizemaxGap<=0?10:ResizemaxGap;
                            if (permissions.AUT==1 && DetailCur.getString(25).trim().length()>0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",
                                        (DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + ResizemaxGap, paint);
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",
                                        DetailCur.getDouble(21)) + " " + DetailCur.getString(25), MARGIN_RATE - 2, baseLine + ResizemaxGap, paint);
                            }
                        }
                    } else {
                        if (MARGIN_UNIT > 0) {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",
                                    DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) ? MARGIN_MRP - 2 : MARGIN_QTY - 2, baseLine, paint);
                        } else {
                            canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",
                                    DetailCur.getDouble(19))+" "+DetailCur.getString(24), MARGIN_RATE - 2, baseLine, paint);
                            ResizemaxGap=ResizemaxGap<=0?10:ResizemaxGap;
                            if (permissions.AUT==1 && DetailCur.getString(25).trim().length()>0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
                                canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",
                                        DetailCur.getDouble(21))+" "+DetailCur.getString(25), MARGIN_RATE - 2, baseLine + ResizemaxGap, paint);
                            }
                        }
                    }

                    paint.setTextAlign(Paint.Align.RIGHT);
                    if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
                        canvas.drawText(DetailCur.getDouble(18)<=0?"":String.format("%." + currencyNOD + "f",
                                DetailCur.getDouble(18)), MARGIN_QTY - 2, baseLine, paint);
                    }
                    if (MARGIN_UNIT>0) {
                        canvas.drawText(String.format("%." + currencyNOD + "f",
                                DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);

                        canvas.drawText(DetailCur.getString(5), MARGIN_AMOUNT - 2, baseLine, paint);
                    } else {
                        canvas.drawText(String.format("%." + currencyNOD + "f",
                                DetailCur.getDouble(6)), MARGIN_AMOUNT - 2, baseLine, paint);
                        ResizemaxGap = ResizemaxGap<=0?10:ResizemaxGap;
                        canvas.drawText("Per "+DetailCur.getString(23), MARGIN_AMOUNT - 2, baseLine+ResizemaxGap, paint);
                    }
                    canvas.drawText(String.format("%." + currencyNOD + "f",
                            DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);

                    baseLine = baseLine + ResizemaxGap + 15;
                }
                // Reached only when the last item landed on this page; the same fit test as on
                // page 1 decides whether the totals are drawn here or on the next page.
                if ((lastPrintItemPosition+1)==DetailCur.getCount()) {
                    int TV = baseLine+(LedgerCur.getCount()*10)+20 ;
                    if (TV<MARGIN_TOP_LAST_ITEMFIELD) {
                        DataSubTotalCur.moveToPosition(0);
                        paint.setTextAlign(Paint.Align.RIGHT);
                        baseLine += 10;
                        paint.setFakeBoldText(true);
                        canvas.drawText("Subtotal", MARGIN_ITEM_CODE - 2, baseLine, paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f",
                                DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);

                        baseLine += 10;
                        for (int I = 0; I < LedgerCur.getCount(); I++) {
                            LedgerCur.moveToPosition(I);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_ITEM_CODE - 2, baseLine, paint);

                            canvas.drawText(String.format("%." + currencyNOD + "f",
                                    LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);

                            baseLine += 10;
                        }

                        paint.setTextSize(TOTAL_SIZE);
                        canvas.drawText(String.format("%." + currencyNOD + "f",
                                MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                        paint.setTextSize(NORMAL_SIZE);
                        canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);
                        paint.setFakeBoldText(false);
                        drawDataColumn(HEADING_TOP,MARGIN_TOP_LAST_TOTAL_FIELD+1) ;

                        createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));

                        createpageFooter();
                    } else {
                        baseLine = MARGIN_TOP_FOOTER_START ;
                        drawDataColumn(HEADING_TOP,MARGIN_TOP_FOOTER_START) ;
                    }
                }
            } else {
                // This page comes after every item was placed on earlier pages. Only the subtotal,
                // ledger rows and totals are drawn, starting under the header.
                int TV = baseLine + (LedgerCur.getCount() * 10) + 20;
                // Unlike the other fit tests, this one adds HSNSUMMARYSIZE and compares against
                // the footer start. For example, baseLine 186, 3 ledger rows and 98 for the
                // summary give 186 + 30 + 20 + 98 = 334, well under 715. If the test fails, only
                // the header is drawn on this page.
                TV+=HSNSUMMARYSIZE ;
                if (!totalsPrinted && TV < MARGIN_TOP_FOOTER_START) {
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setFakeBoldText(true);
                    DataSubTotalCur.moveToPosition(0);
                    canvas.drawText("Subtotal", MARGIN_ITEM_CODE - 2, baseLine, paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f",
                            DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
                    baseLine += 10;
                    for (int I = 0; I < LedgerCur.getCount(); I++) {
                        LedgerCur.moveToPosition(I);

                        canvas.drawText(LedgerCur.getString(0), MARGIN_ITEM_CODE - 2, baseLine, paint);

                        canvas.drawText(String.format("%." + currencyNOD + "f",
                                LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);

                        baseLine += 10;
                    }
                    paint.setTextSize(TOTAL_SIZE);
                    canvas.drawText(String.format("%." + currencyNOD + "f",
                            MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
                    paint.setTextSize(NORMAL_SIZE);
                    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);
                    paint.setFakeBoldText(false);
                    drawDataColumn(HEADING_TOP,MARGIN_TOP_LAST_TOTAL_FIELD+1) ;

                    createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));

                    createpageFooter();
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
     * Draws the footer from 10 points above MARGIN_TOP_FOOTER_START: bank and payment text on the
     * left, balances on the right, an optional QR, the declaration and the signature box. It sets
     * totalsPrinted, so it should run once per pass. Past the first lines, positions are fixed
     * numbers or offsets from rectto, which is 800, not from the content above.
     */
    private void createpageFooter() {
        totalsPrinted = true ;
        paint.setTextAlign(Paint.Align.LEFT);

        leftMargin = MARGIN_LEFT;
        baseLine = MARGIN_TOP_FOOTER_START-10;


        // When column 24 is "Yes", the bank block prints columns 25 to 28 as four 10-point lines.
        // Column 36, when not blank, follows "GPAY :" at 10 points, 50 points down with the bank
        // block and 10 points down without it.
        if (CompanyCur.getString(24).trim().equals("Yes")) {
            canvas.drawText("Bank Details", leftMargin + 10, baseLine, paint);
            paint.setFakeBoldText(true);
            canvas.drawText("Bank Name :" + CompanyCur.getString(25).trim(), leftMargin + 60, baseLine, paint);
            canvas.drawText("Branch Name :" + CompanyCur.getString(26).trim(), leftMargin + 60, baseLine + 10, paint);
            canvas.drawText("Ac No :" + CompanyCur.getString(27).trim(), leftMargin + 60, baseLine + 20, paint);
            canvas.drawText("IFSC Code :" + CompanyCur.getString(28).trim(), leftMargin + 60, baseLine + 30, paint);
            if (CompanyCur.getString(36).trim().length()>0) {
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :"+CompanyCur.getString(36).trim(),leftMargin+60,baseLine+50,paint);
                paint.setTextSize(NORMAL_SIZE);
            }
            paint.setFakeBoldText(false);
        } else {
            if (CompanyCur.getString(36).trim().length()>0) {
                paint.setFakeBoldText(true);
                paint.setTextSize(MIDIUM_SIZE);
                canvas.drawText("GPAY :"+CompanyCur.getString(36).trim(),leftMargin+60,baseLine+10,paint);
                paint.setTextSize(NORMAL_SIZE);
                paint.setFakeBoldText(false);
            }
        }

        if (dbUtils.isA4ShortOutstanding()) {
            canvas.drawText("Prev.Balance : ", leftMargin + 430, baseLine + 10, paint);
            canvas.drawText("Balance      : ", leftMargin + 430, baseLine + 20, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setFakeBoldText(true);
            // OAT and OAA come from dbUtils for the account in MasterCur column 3 and this bill's
            // _id. A negative amount prints as its magnitude followed by the debit string, and a
            // positive one with the credit string; for example, -150.5 with 2 decimals prints
            // 150.50 and then R.string.debit. Zero prints without a label.
            double OAT = dbUtils.getOutstandingBeforeBill(MasterCur.getInt(3), "SALES",MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
            double OAA = dbUtils.getOutstandingThroughBill(MasterCur.getInt(3), "SALES",MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));

            if (OAT<0) {
                canvas.drawText((String.format("%." + currencyNOD + "f",
                        OAT * -1)) + " " + context.getResources().getString(R.string.debit), MARGIN_RIGHT - 2, baseLine + 10, paint);
            } else if (OAT>0) {
                canvas.drawText((String.format("%." + currencyNOD + "f",
                        OAT)) + " " + context.getResources().getString(R.string.credit), MARGIN_RIGHT - 2, baseLine + 10, paint);
            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f",
                        OAT), MARGIN_RIGHT - 2, baseLine + 10, paint);
            }

            if (OAA<0) {
                canvas.drawText((String.format("%." + currencyNOD + "f",
                        OAA * -1)) + " " + context.getResources().getString(R.string.debit), MARGIN_RIGHT - 2, baseLine + 20, paint);
            } else if (OAA>0) {
                canvas.drawText((String.format("%." + currencyNOD + "f",
                        OAA)) + " " + context.getResources().getString(R.string.credit), MARGIN_RIGHT - 2, baseLine + 20, paint);
            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f",
                        OAA), MARGIN_RIGHT - 2, baseLine + 20, paint);
            }
            paint.setFakeBoldText(false);
            paint.setTextAlign(Paint.Align.LEFT);
        }


        // baseLine moves 60 points down, from 705 to 765 with the default footer start, before the
        // declaration; the QR bitmap does not follow it and is placed at the fixed point 250, 700.
        baseLine += 40+10+10 ;
        // The QR from SAQRString is used when the company has a GSTIN and the string is not empty.
        // Otherwise, when UPI QR printing is on, a payment string is built from the upi_qr_pay
        // resource with the company's payment info, phone and upper-case currency code, and empty
        // values for the other two arguments.
        if (dbUtils.hasGstin() && SAQRString.length()>0) {
            Bitmap bitmap = Utils.getQrCodePaymentPDF(SAQRString);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, (200 + 50), 700,
                        paint);
                canvas.drawText("", (200 + 66), rectto - 2, paint);
            }
        } else if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
            String data = context.getString(R.string.upi_qr_pay, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(),
                    "", "", dbUtils.getCompanyCurrencyCode().toUpperCase());

            Bitmap bitmap = Utils.getQrCodePaymentPDF(data);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, (200 + 50), 700,
                        paint);
                canvas.drawText("Scan Qr for Payment", (200 + 66), rectto - 2, paint);
            }
        }

        // The declaration for the voucher type in MasterCur column 14 is cut into 53-character
        // pieces, and only the first three are drawn, 10 points apart. Either branch leaves
        // baseLine at 775 with the default footer start.
        String Decls = dbUtils.getVoucherDeclaration("SALES",MasterCur.getString(14));
        if (Decls.length()>0) {
            canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
            baseLine += 10;
            // setFlags(0) clears every Paint flag, fake bold included, before the declaration
            // lines are drawn.
            paint.setFlags(0);
            paint.setTextSize(NORMAL_SIZE);
            paint.setTextAlign(Paint.Align.LEFT);
            String[] separated = Utils.getsplitByNumber(Decls.trim(), 53);

            for (int i = 0; i < separated.length; i++) {
                if (i<3) {
                    canvas.drawText(separated[i], leftMargin + 10, baseLine+(i*10), paint);
                }
            }
        } else {
            baseLine += 10;
        }

        paint.setStyle(Paint.Style.STROKE);
        // The signature box runs from baseLine - 20 (755 with the defaults) down to rectto. It
        // starts at x 350 when either QR condition holds and at x 290 otherwise.
        if ((dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany())||(dbUtils.hasGstin() && SAQRString.length()>0)) {
            canvas.drawRect(360 - 10, baseLine - 20, MARGIN_RIGHT, rectto,
                    paint);
        } else {
            canvas.drawRect(290, baseLine - 20, MARGIN_RIGHT, rectto,
                    paint);
        }
        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(NORMAL_SIZE);
        paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // The company name from column 3 is printed after "for" 10 points above baseLine. The
        // signatory line sits 3 points above the border bottom, and the computer-generated note
        // sits 10 points below it, centred at x 296.
        canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, paint);
        paint.setFlags(0);
        canvas.drawText("Authorised Signatory", 550, rectto - 3, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        baseLine += 20;
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        // Strokes the outer border from rectfr to rectto once more, over the bitmap and text drawn
        // above.
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto,
                paint);

    }

    /**
     * Draws the title, page number, invoice number and date, an optional reference line, the
     * company block on the left and the buyer block on the right, the optional shipping and
     * e-invoice blocks, and the column headings. It leaves baseLine 10 points under the rule below
     * the headings. With a GSTIN line and no shipping or e-invoice block, that puts HEADING_TOP at
     * 154 and the first row at 186. It also re-reads SAQRString for the footer.
     */
    private void createPageHeaders() {
        baseLine = MARGIN_TOP_START;
        leftMargin = 296;

        CompanyCur.moveToFirst();
        MasterCur.moveToFirst();
        SAQRString = MasterCur.getString(MasterCur.getColumnIndexOrThrow("SAQREncryptedData")).trim() ;


        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TITLE_SIZE);
        paint.setStyle(Paint.Style.FILL);

        // The title is "INVOICE" when gstTax is 1000 or the company is unregistered or a
        // composition company, and "TAX INVOICE" otherwise.
        canvas.drawText(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany() ||
                dbUtils.isCompositionCompany() ? "INVOICE" : "TAX INVOICE", leftMargin, baseLine, paint);
        paint.setTextSize(NORMAL_SIZE);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("Page " + PageNo + " of "+totalpages, MARGIN_RIGHT - 2, baseLine + 10, paint);

        baseLine += 12;
        // baseLine is always 44 here because MARGIN_TOP_START is fixed, so the border runs from y
        // 44 to 800.
        rectfr = baseLine;
        rectto = rectfr + 756;

        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.STROKE);
        //Main Border
        canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto,
                paint);

        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        // The top-right grid: a rule 14 points down across the right half, and a short vertical at
        // x 430 that separates the invoice number from the date.
        canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);

        // Inv border dates
        canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", 300 + 4, baseLine + 10, paint);
        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), 300 + 34, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", 430 + 10, baseLine + 10, paint);
        // The bill date in MasterCur column 1 is parsed as year-month-day and reprinted as
        // day/month/year at 9 points; a parse failure is only printed as a stack trace.
        DateFormat spft = new SimpleDateFormat("yyyy-MM-dd");
        Date dat = null;
        try {
            dat = spft.parse(MasterCur.getString(1).trim());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        spft = new SimpleDateFormat("dd/MM/yyyy");
        String dateInDDMMYYYY = spft.format(dat);
        paint.setTextSize(TOTAL_SIZE);
        canvas.drawText(dateInDDMMYYYY, (430 + 40), baseLine + 10, paint);


        paint.setFakeBoldText(true);
        // lpomv is where the buyer block starts: 30 points below the border top (y 74), or 38
        // points (y 82) when the reference number and date line and its rule take the space.
        int lpomv = baseLine + 30 ;
        if (dbUtils.isLpoDetailsInPrint() && MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim().length()>0) {
            paint.setFakeBoldText(false);
            canvas.drawText("Ref.No&Date", 300+4, baseLine+24, paint);
            paint.setFakeBoldText(true);
            canvas.drawText(MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim()+
                    " & "+MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPODATE")).trim(), 300+65, baseLine+24,
                    paint);

            canvas.drawLine(300, baseLine + 28, MARGIN_RIGHT, baseLine + 28, paint);
            paint.setFakeBoldText(true);
            lpomv = baseLine + 38 ;
        }

        // The company name from column 3 prints at 12 points bold, then columns 4 to 10 print one
        // per 10-point line; a blank pin in column 7 still takes its line.
        baseLine += 12;
        paint.setTextAlign(Paint.Align.LEFT);

        leftMargin = (MARGIN_LEFT + 2);

        paint.setTextSize(TITLE_SIZE);
        paint.setFakeBoldText(true);
        canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        baseLine += 10;
        canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText(CompanyCur.getString(7).trim().length()>0?"Pin :" + CompanyCur.getString(7).trim():"", leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
        baseLine += 10;
        canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
        baseLine += 10;
        // The tax number from column 12 is labelled "GSTIN :" when gstTax is 1 and "TRN :"
        // otherwise, and is skipped for unregistered companies.
        if (permissions.gstTax==1000 || dbUtils.isUnregisteredCompany() || dbUtils.isUnregisteredCompany()) {

        } else {
            canvas.drawText(((permissions.gstTax==1)?"GSTIN :":"TRN :") + CompanyCur.getString(12), leftMargin, baseLine, paint);
            baseLine += 10;
        }
        // The FSSAI line from column 35 does not move baseLine, so only the 8 points below leave
        // room between it and the headings.
        if (CompanyCur.getString(35).trim().length()>0) {
            canvas.drawText("FSSAI No :"+CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
        }

        baseLine += 8;

        canvas.drawText("Buyer Address,", 300 + 4, lpomv-2, paint);

        paint.setFakeBoldText(true);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText(MasterCur.getString(4), 300 + 10, lpomv + 7, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);
        // The buyer block's height never moves baseLine; only the company block,
        // LINE_MARGIN_WIDTH_CONSIGNEE and the e-invoice block do. A buyer address in column 5
        // longer than 48 characters is split into 45-character lines.
        int buyerLine = lpomv + 17 ;
        if (MasterCur.getString(5).length()>48) {
            String[] separated = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);

            for (int i = 0; i < separated.length; i++) {
                canvas.drawText(separated[i], 300 + 10, buyerLine, paint);
                buyerLine += 10;
            }
        } else {
            canvas.drawText(MasterCur.getString(5), 300 + 10, buyerLine, paint);
            buyerLine += 10;
        }
        if (MasterCur.getString(10).trim().length()>0) {
            canvas.drawText(((Utils.getApplicationFeatures().gstTax==1)?"GSTIN :":"TRN :")+
                    MasterCur.getString(10), 300+10, buyerLine, paint);
            buyerLine += 10;
        }
        if (MasterCur.getString(11).trim().length()>0) {
            // The state name from column 11 is followed by the code that dbUtils.getStateCode
            // returns for it; both this and the tax number line are skipped when blank.
            canvas.drawText("State : "+MasterCur.getString(11)+" Code : "+dbUtils.getStateCode(MasterCur.getString(11).trim()), 300+10, buyerLine, paint);
            buyerLine += 10;
        }

        // The shipping block goes under a rule at the end of the buyer lines and starts 10 points
        // below it.
        if (permissions.CA == 1) {
            canvas.drawLine(300, buyerLine, MARGIN_RIGHT, buyerLine, paint);
            PrintConsigneeDetails(buyerLine + 10,300);
        }

        baseLine+=LINE_MARGIN_WIDTH_CONSIGNEE ;
        // Divider between the company block and the buyer block
        canvas.drawLine(300,(MARGIN_TOP_START+2+10),300,baseLine,paint);

        // The e-invoice block is drawn below the company block and moves baseLine down 122 points
        // before the column headings.
        if (permissions.IEI==1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {
            setIndianEInvoiceDetails();
        }

        canvas.drawLine(MARGIN_LEFT,baseLine,MARGIN_RIGHT,baseLine,paint);
        // ITEM CODE takes two heading lines. Centred headings sit at the midpoint of their column
        // edges, so RATE with the defaults goes at 429 + (522 - 429) / 2 = 475 in integer
        // arithmetic.
        canvas.drawText("SL",MARGIN_SL+4,baseLine+10,paint);
        canvas.drawText("ITEM ",MARGIN_ITEM_CODE+10,baseLine+10,paint);
        canvas.drawText("CODE ",MARGIN_ITEM_CODE+10,baseLine+20,paint);
        canvas.drawText("ITEM NAME ",MARGIN_ITEM_NAME+10,baseLine+10,paint);
        paint.setTextAlign(Paint.Align.CENTER);
        if (permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {

        } else {
            // HSN is centred between MARGIN_HSN and MRP when MRP is printed, otherwise between
            // MARGIN_HSN and MARGIN_QTY.
            canvas.drawText(" HSN",MARGIN_HSN+(((dbUtils.isMrpInPrint() && MARGIN_MRP>0)?MARGIN_MRP:MARGIN_QTY)-MARGIN_HSN)/2,baseLine+10,paint);
        }
        // With free quantity, QUANTITY spans both sub-columns and SHIPPED and BILLED sit 10 points
        // below it; drawDataColumn draws the splitting rule 12 points under HEADING_TOP to match.
        if (Utils.getApplicationFeatures().freeQty==1) {
            canvas.drawText("QUANTITY", MARGIN_QTY + ((MARGIN_RATE - MARGIN_QTY) / 2), baseLine + 10, paint);

            canvas.drawText("SHIPPED", MARGIN_QTY + ((MARGIN_BILLQTY - MARGIN_QTY) / 2), baseLine + 20, paint);
            canvas.drawText("BILLED", MARGIN_BILLQTY + ((MARGIN_RATE - MARGIN_BILLQTY) / 2), baseLine + 20, paint);
        } else {
            canvas.drawText("QUANTITY", MARGIN_QTY + ((MARGIN_RATE - MARGIN_QTY) / 2), baseLine + 10, paint);
        }
        if (dbUtils.isMrpInPrint() && MARGIN_MRP>0) {
            canvas.drawText("MRP",MARGIN_MRP+(((MARGIN_QTY)-MARGIN_MRP)/2),baseLine+10,paint);
        }
        canvas.drawText("RATE",MARGIN_RATE+((MARGIN_AMOUNT-MARGIN_RATE)/2),baseLine+10,paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("AMOUNT",MARGIN_RIGHT-2,baseLine+10,paint);

        // HEADING_TOP marks the rule above the headings; the rule below them is 22 points lower,
        // and the first row's baseline is 10 points below that.
        HEADING_TOP = baseLine;
        baseLine += 22 ;
        canvas.drawLine(MARGIN_LEFT,baseLine,MARGIN_RIGHT,baseLine,paint);
        paint.setTextAlign(Paint.Align.LEFT);
        baseLine += 10 ;
    }
    /**
     * Draws the amount in words and, for registered companies, the HSN table, its totals row and
     * the tax in words. Total is the y just under the grand total line. The block ends 74 plus 12
     * per row below Total, the same amount the constructor subtracted from
     * MARGIN_TOP_LAST_TOTAL_FIELD, so with the default 693 its last line lands at 695, 10 points
     * above the footer's first line. Size is the number of summary rows to draw.
     */
    private void createHSNArea(int Size, int Total, double GrandNetAmt) {
        baseLine = Total + 10;
        leftMargin = MARGIN_LEFT;

        // Amount Chargable in words
        System.out.println("#### : HSN : STRAT :"+baseLine);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(MIDIUM_SIZE);
        canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);

        paint.setFakeBoldText(true);
        // The grand total is spelt out by EnglishNumberToWords.convert and prefixed with
        // dbUtils.getMainCurrency().
        canvas.drawText(dbUtils.getMainCurrency()+" "+EnglishNumberToWords.convert(GrandNetAmt), leftMargin + 10, baseLine + 10, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(NORMAL_SIZE);

        baseLine += 20;
        if (permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {

        } else {
            canvas.drawLine(MARGIN_LEFT,baseLine,MARGIN_RIGHT,baseLine,paint);
            canvas.drawText("HSN/SAC",leftMargin+30,baseLine+10,paint);
            canvas.drawText("Taxable",leftMargin+120,baseLine+10,paint);
            canvas.drawText("Value",leftMargin+125,baseLine+20,paint);

            MasterCur.moveToFirst();
            // Central and state columns are used only when gstTax is 1 and the buyer's state in
            // MasterCur column 11, trimmed, equals dbUtils.getStateName(); every other case gets
            // one integrated column. The header, rows, totals and rules each repeat this test, so
            // they have to change together.
            if (permissions.gstTax==1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawText("Central Tax",leftMargin+205,baseLine+10,paint);
                canvas.drawText("Rate",leftMargin+180,baseLine+20,paint);
                canvas.drawText("Amount",leftMargin+230,baseLine+20,paint);

                canvas.drawText("State Tax",leftMargin+310,baseLine+10,paint);
                canvas.drawText("Rate",leftMargin+295,baseLine+20,paint);
                canvas.drawText("Amount",leftMargin+340,baseLine+20,paint);
            } else {

                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("Integrated Tax",320,baseLine+10,paint);

                canvas.drawText("Rate",leftMargin+230,baseLine+20,paint);
                canvas.drawText("Amount",leftMargin+340,baseLine+20,paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }

            canvas.drawText("Total",leftMargin+450,baseLine+10,paint);
            canvas.drawText("Tax Amount",leftMargin+440,baseLine+20,paint);
            // BaseY is the table top, and SubHeadY, 15 points lower, is where the rules between
            // rate and amount sub-columns begin.
            int BaseY = baseLine ;
            int SubHeadY = BaseY + (12 + 3);

            canvas.drawLine(205, BaseY + 12, 320, BaseY + 12, paint);
            canvas.drawLine(320, BaseY + 12, 435, BaseY + 12, paint);

            paint.setFakeBoldText(false);

            baseLine += 22 ;
            System.out.println("#### : HSN : HEAD END :"+baseLine);
            canvas.drawLine(MARGIN_LEFT,baseLine,MARGIN_RIGHT,baseLine,paint);

            double Tval = 0 ;
            double Ctaxamt = 0 ;
            double Staxamt = 0 ;
            double TTax = 0 ;
            for (int I=0;I<Size;I++) {
                HSNSummaryCur.moveToPosition(I);
                paint.setTextAlign(Paint.Align.LEFT);
                // Tval adds the unrounded taxable value from column 1, while Ctaxamt, Staxamt and
                // TTax add the same dbUtils.roundValue results that the rows print.
                Tval+=HSNSummaryCur.getDouble(1) ;
                Ctaxamt+=dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD) ;
                Staxamt+=dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD) ;
                // The HSN code in column 0 goes at x 42 and the taxable value right before the
                // rule at 205. In the split case, rates from columns 2 and 3 and amounts from
                // columns 4 and 5 fill the central and state halves, and their sum goes in the
                // total column.
                canvas.drawText(HSNSummaryCur.getString(0),42,baseLine+10,paint);

                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(String.format("%." + currencyNOD + "f",dbUtils.roundValue(HSNSummaryCur.getDouble(1),currencyNOD)),
                        205-2,baseLine+10,paint);

                if (permissions.gstTax==1) {
                    if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                        canvas.drawText(HSNSummaryCur.getString(2)+"%",205+43,baseLine+10,paint);

                        canvas.drawText(String.format("%." + currencyNOD + "f",dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)),320-2,
                                baseLine+10,paint);

                        canvas.drawText(HSNSummaryCur.getString(3)+"%",320+43,baseLine+10,paint);

                        canvas.drawText(String.format("%." + currencyNOD + "f",dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD)),435-2,
                                baseLine + 10, paint);


                        TTax+=dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)+dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD) ;
                        canvas.drawText(String.format("%." + currencyNOD + "f",dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)+
                                dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD)), MARGIN_RIGHT - 2, baseLine + 10, paint);
                    } else {
                        // In the integrated case, column 6 is printed both as the tax amount and
                        // as the row total, and the column 7 rate is printed as a double followed
                        // by "%".
                        TTax+=dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD) ;
                        canvas.drawText(HSNSummaryCur.getDouble(7)+"%",320-2,baseLine+10,paint);

                        canvas.drawText(String.format("%." + currencyNOD + "f",dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)),435-2,baseLine+12,paint);
                        canvas.drawText(String.format("%." + currencyNOD + "f",dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)),
                                MARGIN_RIGHT-2,baseLine+12,paint);
                    }
                } else {
                    TTax+=dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD) ;
                    canvas.drawText(HSNSummaryCur.getDouble(7)+"%",320-2,baseLine+12,paint);

                    canvas.drawText(String.format("%." + currencyNOD + "f",dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)),435-2,baseLine+12,paint);
                    canvas.drawText(String.format("%." + currencyNOD + "f",dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)),
                            MARGIN_RIGHT-2,baseLine+12,paint);
                }

                // Each summary row takes 12 points under its own rule; one more 12-point step
                // makes room for the totals row.
                baseLine = baseLine + 12 ;
                canvas.drawLine(MARGIN_LEFT,baseLine,MARGIN_RIGHT,baseLine,paint);
            }
            baseLine = baseLine + 12 ;
            canvas.drawLine(MARGIN_LEFT,baseLine,MARGIN_RIGHT,baseLine,paint);

            paint.setTextAlign(Paint.Align.LEFT);

            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            // The totals row prints 3 points above the closing rule: taxable total, central and
            // state totals or one integrated total, and the overall tax.
            canvas.drawText("Total", 42, baseLine - 3, paint);

            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.format("%." + currencyNOD + "f",Tval), 203, baseLine - 3, paint);

            canvas.drawText(String.format("%." + currencyNOD + "f",TTax), MARGIN_RIGHT - 2, baseLine - 3, paint);

            if (permissions.gstTax==1) {
                if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                    canvas.drawText(String.format("%." + currencyNOD + "f",dbUtils.roundValue(Ctaxamt,currencyNOD)),318, baseLine - 3, paint);

                    canvas.drawText(String.format("%." + currencyNOD + "f",dbUtils.roundValue(Staxamt,currencyNOD)), 433, baseLine - 3, paint);
                } else {
                    canvas.drawText(String.format("%." + currencyNOD + "f",dbUtils.roundValue(TTax,currencyNOD)),433, baseLine - 3, paint);
                }
            } else {
                canvas.drawText(String.format("%." + currencyNOD + "f",dbUtils.roundValue(TTax,currencyNOD)),433, baseLine - 3, paint);
            }

            paint.setFlags(0);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            // Vertical rules run from BaseY to the closing line at x 150, 205 and 435. In the
            // split case, sub-rules at 250 and 365 start at SubHeadY and x 320 spans the full
            // height; otherwise x 320 starts at SubHeadY.
            canvas.drawLine(205 - 55, baseLine, 205 - 55, BaseY, paint);
            canvas.drawLine(205, baseLine, 205, BaseY, paint);
            canvas.drawLine(435, baseLine, 435, BaseY, paint);

            if (permissions.gstTax==1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
                canvas.drawLine(200 + 50, baseLine, 200 + 50, SubHeadY, paint);
                canvas.drawLine(320 + 45, baseLine, 320 + 45, SubHeadY, paint);

                canvas.drawLine(320, baseLine, 320, BaseY, paint);
            } else {
                canvas.drawLine(320, baseLine, 320, SubHeadY, paint);
            }

            paint.setTextAlign(Paint.Align.LEFT);
            // The tax in words comes from TTax at x leftMargin + 115, drawn bold through the
            // fake-bold flag.
            canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
            paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            canvas.drawText( dbUtils.getMainCurrency()+" "+EnglishNumberToWords.convert(TTax),
                    leftMargin + 115, baseLine + 10, paint);

            baseLine += 10;

        }
        // Clearing the flags here stops the bold state from reaching the footer.
        paint.setFlags(0) ;
    }
    /**
     * Closes the item grid between StartPointY, which is HEADING_TOP, and EndPointY. It draws
     * vertical rules at each column edge in use and then a horizontal rule across the page at
     * EndPointY. With free quantity, the BILLED rule and the short rule under QUANTITY start 12
     * points down, so the QUANTITY heading is not split.
     */
    private void drawDataColumn(int StartPointY,int EndPointY) {

        canvas.drawLine(MARGIN_ITEM_CODE,StartPointY,MARGIN_ITEM_CODE,EndPointY,paint);
        canvas.drawLine(MARGIN_ITEM_NAME,StartPointY,MARGIN_ITEM_NAME,EndPointY,paint);
        if (permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) {

        } else {
            canvas.drawLine(MARGIN_HSN,StartPointY,MARGIN_HSN,EndPointY,paint);
        }
        if (Utils.getApplicationFeatures().freeQty==1) {
            canvas.drawLine(MARGIN_BILLQTY,StartPointY+12,MARGIN_BILLQTY,EndPointY,paint);
            canvas.drawLine(MARGIN_QTY,StartPointY+12,MARGIN_RATE,StartPointY+12,paint);
        }
        canvas.drawLine(MARGIN_QTY,StartPointY,MARGIN_QTY,EndPointY,paint);

        if (MARGIN_UNIT>0) {
            canvas.drawLine(MARGIN_UNIT, StartPointY, MARGIN_UNIT, EndPointY, paint);
        }

        if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) {
            canvas.drawLine(MARGIN_MRP, StartPointY, MARGIN_MRP, EndPointY, paint);
        }

        canvas.drawLine(MARGIN_RATE,StartPointY,MARGIN_RATE,EndPointY,paint);
        canvas.drawLine(MARGIN_AMOUNT,StartPointY,MARGIN_AMOUNT,EndPointY,paint);
        canvas.drawLine(MARGIN_LEFT,EndPointY,MARGIN_RIGHT,EndPointY,paint);
    }

    /**
     * Draws the shipping block at x Margin + 10, starting at y Info: the name at 10 points, three
     * address columns each split into 45-character lines, the tax number, and then one joined
     * line. With no shipping row, it repeats the buyer's name, address, tax number and state from
     * MasterCur instead.
     */
    private void PrintConsigneeDetails(int Info, int Margin) {
        canvas.drawText("Shipping Address,", Margin+4, Info, paint);

        if (ConsigneeCur!=null && ConsigneeCur.getCount()>0) {
            ConsigneeCur.moveToPosition(0);
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(ConsigneeCur.getString(0), Margin+10, Info+12, paint);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            int Infotmp = (Info+22) ;
            // Infotmp moves 10 points per printed line, so blank address columns take no space.
            if (!ConsigneeCur.getString(1).isEmpty()) {
                String[] separated = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
                for (int i = 0; i < separated.length; i++) {
                    canvas.drawText(separated[i], Margin+10, Infotmp, paint);
                    Infotmp += 10;
                }
            }
            if (!ConsigneeCur.getString(2).isEmpty()) {
                String[] separated = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);
                for (int i = 0; i < separated.length; i++) {
                    canvas.drawText(separated[i], Margin+10, Infotmp , paint);
                    Infotmp += 10;
                }
            }
            if (!ConsigneeCur.getString(3).isEmpty()) {
                String[] separated = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);
                for (int i = 0; i < separated.length; i++) {
                    canvas.drawText(separated[i], Margin+10, Infotmp , paint);
                    Infotmp += 10;
                }
            }
            if (!ConsigneeCur.getString(10).trim().isEmpty()) {
                // As in the buyer block, the tax number label is "GSTIN :" only when gstTax is 1.
                canvas.drawText(((Utils.getApplicationFeatures().gstTax==1)?"GSTIN :":"TRN :")+ConsigneeCur.getString(10), Margin+10, Infotmp , paint);
                Infotmp += 10;
            }
            // The address joins columns 4 to 6 with commas and appends column 7 after a dash, or
            // as "PIN :" when column 7 stands alone. For example, "A", "B", "C", "1" gives "A,B,C-1", and
            // only "1" gives "PIN :1".
            String Address = "" ;
            if (!ConsigneeCur.getString(4).isEmpty()) {
                Address += ConsigneeCur.getString(4).trim() ;
            }
            if (!ConsigneeCur.getString(5).isEmpty()) {
                Address += (Address.trim().isEmpty()?ConsigneeCur.getString(5).trim():","+ConsigneeCur.getString(5).trim());
            }
            if (!ConsigneeCur.getString(6).isEmpty()) {
                Address += (Address.trim().isEmpty()?ConsigneeCur.getString(6).trim():","+ConsigneeCur.getString(6).trim());
            }
            if (!ConsigneeCur.getString(7).isEmpty()) {
                Address += (Address.trim().isEmpty()?"PIN :"+ConsigneeCur.getString(7).trim():"-"+ConsigneeCur.getString(7).trim());
            }
            if (!Address.isEmpty()) {
                canvas.drawText(Address, Margin+10, Infotmp, paint);
            }
        } else {
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(MasterCur.getString(4), Margin+10, Info+12, paint);
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            Info += 22;
            if (MasterCur.getString(5).length()>48) {
                String[] separated = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);

                for (int i = 0; i < separated.length; i++) {
                    canvas.drawText(separated[i],Margin+10,Info,paint);
                    Info+=10 ;
                }
            } else {
                canvas.drawText(MasterCur.getString(5), Margin+10 , Info, paint);
                Info+=10 ;
            }


            if (MasterCur.getString(10).trim().length()>0) {
                canvas.drawText(((Utils.getApplicationFeatures().gstTax==1)?"GSTIN :":"TRN :")+
                        MasterCur.getString(10), Margin+10, Info , paint);
                Info += 10;
            }

            if (MasterCur.getString(11).trim().length()>0) {
                canvas.drawText("State : "+MasterCur.getString(11), Margin+10, Info, paint);
            }
        }
    }

    @Override
    public void onFinish() {
        // The consignee cursor is closed once printing has finished.
        if (ConsigneeCur != null) {
            ConsigneeCur.close();
        }
    }

    private int computePageCount(PrintAttributes printAttributes) {
        int itemsPerPage = 4;

        // determine the number of items per page
        // Orientation
        if (printAttributes.getMediaSize().isPortrait()) {
            itemsPerPage = 4;
        } else { // orientation is landscape
            itemsPerPage = 6;
        }

        return (int) Math.ceil(1 / itemsPerPage);
    }

    /**
     * A new PrintedPdfDocument is made on every layout. onWrite closes it, and a later write
     * starts a new one.
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {

        // Any document left from an earlier layout is closed before a new one is made for the new
        // attributes.
        if (myPdfDocument != null) {
            myPdfDocument.close();
        }
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);
        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        computePageCount(newAttributes);

        // Layout succeeds only when the estimate is positive. The info names the document
        // print_sales.pdf with totalpages pages, and true tells the framework the layout changed,
        // so it asks for a fresh write.
        if (totalpages > 0) {
            // Return print information to print framework
            PrintDocumentInfo info = new PrintDocumentInfo.Builder("print_sales.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages)
                    .build();
            // Content layout reflow is complete
            callback.onLayoutFinished(info, true);

        } else { // Otherwise report an error to the print framework
            callback.onLayoutFailed("Page count is zero.");
        }

    }

    /**
     * Draws every page from index 0 to totalpages - 1 in order, requested or not, because each
     * page resumes from the state the previous page left; only requested pages go into
     * myPdfDocument. On cancellation, the open page is finished and the document closed and
     * cleared before returning.
     */
    @Override
    public void onWrite(PageRange[] pages,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {

        // Iterate over each page of the document,
        // check if it's in the output range.
        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        for (int i = 0; i < totalpages; i++) {
            // Check to see if this page is in the output range.
            if (pageInRange(pages, i)) {
                // Each page takes its size from pageWidth and pageHeight, while the drawing code
                // uses fixed coordinates within that page.
                PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                PdfDocument.Page page = myPdfDocument.startPage(info);

                // check for cancellation
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    myPdfDocument.finishPage(page);
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }
                // Draw page content for printing
                drawPage(page, i);
                // Rendering is complete, so page can be finalized.
                myPdfDocument.finishPage(page);
            } else {
                // Pages outside the range are drawn on a scratch document so later pages
                // continue from the right item.
                PdfDocument scratch = new PdfDocument();
                PdfDocument.Page page = scratch.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create());
                drawPage(page, i);
                scratch.finishPage(page);
                scratch.close();
            }
        }

        // Write PDF document to file
        try {
            // The finally block closes and clears the document after success or failure, so a
            // later onWrite with no new onLayout starts from a plain PdfDocument.
            myPdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            myPdfDocument.close();
            myPdfDocument = null;
        }

        // Signal the print framework the document is complete
        callback.onWriteFinished(
                pages);
    }

    /**
     * Bounds are inclusive and zero-based, so a range from 1 to 2 selects the second and third
     * pages; PageRange.ALL_PAGES spans 0 to Integer.MAX_VALUE and matches every index.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page)
    {
        for (int i = 0; i<pageRanges.length; i++)
        {
            if ((page >= pageRanges[i].getStart()) &&
                    (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    /**
     * Builds a payment string from the upi_qr_pay resource with the company's payment info and
     * phone, the grand total from MasterCur column 2 at currency decimals, and the upper-case
     * currency code, then encodes it as a 98 by 98 QR with BarcodeEncoder; any exception leaves
     * the result null.
     */
    private Bitmap getQrCode() {
        String data = context.getString(R.string.upi_qr_pay, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(),
                "", String.format("%." + currencyNOD + "f",
                        MasterCur.getDouble(2)), dbUtils.getCompanyCurrencyCode().toUpperCase());
        Bitmap bitmap = null;
        try {
            BarcodeEncoder writer = new BarcodeEncoder();
            bitmap = writer.encodeBitmap(data, BarcodeFormat.QR_CODE, 98, 98);

        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Draws the e-invoice block under a rule at the current baseLine: the QR at x 450, 5 points
     * down, and text on the left that is placed upward from a point 112 points lower. The final
     * 10-point step brings the block to 122 points, the amount the constructor added for it.
     */
    private void setIndianEInvoiceDetails() {
        canvas.drawLine(MARGIN_LEFT,baseLine,MARGIN_RIGHT,baseLine,paint);

        Bitmap bitmap = Utils.getQrCodePaymentPDF(INDEIQREncryptedData);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, MARGIN_INDIA_EINVOICE_QR, baseLine+5,
                    paint);
        }

        baseLine += (122-10) ;
        paint.getTextBounds(INDEIIRNNumber, 0, INDEIIRNNumber.length(), bounds);
        int sizeofname = bounds.width();
        int ResizemaxGap1 = 0 ;
        if (sizeofname>(MARGIN_INDIA_EINVOICE_QR-(MARGIN_SL+4))) {
            if (sizeofname>(MARGIN_INDIA_EINVOICE_QR-(MARGIN_SL+4))) {
                // The IRN is cut into 90-character pieces drawn 10 points apart going down.
                // ResizemaxGap1 ends as 10 times the index of the last non-blank piece, and the
                // labels above move up by that much; with two pieces, the second line sits 10
                // points lower and every label 10 points higher.
                List<String> ILPS = Utils.splitEqually(INDEIIRNNumber, 90);
                for (int I = 0; I < ILPS.size(); I++) {
                    if (!ILPS.get(I).trim().isEmpty()) {
                        ResizemaxGap1 = (I * 10);
                        canvas.drawText(ILPS.get(I), MARGIN_SL + 4, baseLine + ResizemaxGap1, paint);
                    }
                }
            }

        } else {
            canvas.drawText(INDEIIRNNumber, MARGIN_SL+4, baseLine, paint);
        }

        paint.setFakeBoldText(true);
        // Counting up from the IRN line when it fits on one line: the IRN label sits 10 points
        // above, the acknowledgement date value 30, its label 40, the acknowledgement number 50
        // and its label 60.
        canvas.drawText("IRN NUMBER", MARGIN_SL+4, baseLine-(ResizemaxGap1+10), paint);
        canvas.drawText("ACK DATE", MARGIN_SL+4, baseLine-(ResizemaxGap1+40), paint);
        canvas.drawText("ACK NO", MARGIN_SL+4, baseLine-(ResizemaxGap1+60), paint);

        paint.setFakeBoldText(false);
        canvas.drawText(INDEIACKDate, MARGIN_SL+4, baseLine-(ResizemaxGap1+30), paint);
        canvas.drawText(INDEIACKNumber, MARGIN_SL+4, baseLine-(ResizemaxGap1+50), paint);

        // The e-invoice block takes 122 points in total
        baseLine += 10 ;
    }

    /**
     * Loads the active row of RegularPrintFormatDetails whose ServerId matches
     * dbUtils.getA4Format(). The first row replaces the page size, every column edge, including
     * PartNo for the item code and Disc for MARGIN_DESC, and the item start. With no matching row,
     * the field defaults stay.
     */
    private void updateColumnFieldsAlignment() {
        String sql = "SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'" ;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(dbUtils.getA4Format())});
        if (cursor != null) {
            if (cursor.getCount()>0) {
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

                MARGIN_ITEM_CODE = cursor.getInt(cursor.getColumnIndexOrThrow("PartNo"));

                MARGIN_TOP_ITEM_START = cursor.getInt(cursor.getColumnIndexOrThrow("ItemTopStarting"));

            }
            cursor.close();
        }
    }

}
