/*
 * Renders a sales return as a multi-page PDF from database cursors and writes it to a share folder
 * in external storage. The constructor measures the item, ledger and HSN rows. From them it fixes
 * the page count and the y positions of the grand total, then calls createPdf, which opens each
 * page and passes it to drawPage. drawPage draws the heading block through createPageHeaders and
 * continues the item rows from where the previous page stopped. Once the last item is placed and
 * the totals block fits, it adds the subtotal, ledger lines, the HSN tax summary and the signature
 * footer. The fields baseLine, paint and canvas carry drawing state between these helpers, while
 * lastPrintItemPosition and totalsPrinted carry progress from one page to the next.
 */
package com.velletec.pos.sale.sharepdf;

import app.data.AppDataStore;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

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

import com.google.zxing.BarcodeFormat;

public class CreateSalesReturnAdapterNew {

	private final Context context;
    /**
     * Every cursor is read by fixed column index. CompanyCur and MasterCur are read at their first
     * row. DetailCur, LedgerCur and HSNSummaryCur are walked by position, so drawing moves their
     * positions.
     */
    private final Cursor CompanyCur, MasterCur, DetailCur, LedgerCur, FootCur, HSNSummaryCur, DataSubTotalCur;
	private String fileName;

	private final ApplicationPermissions permissions;
	private final SQLiteDatabase db;
	private final AppDataStore dbUtils;
	/**
	 * Number of decimals for money values, built into patterns such as "%.2f" when the value is 2,
	 * so 12.5 prints as 12.50.
	 */
	private int currencyNOD = 2;

	/**
	 * Set in the constructor to 595 by 842 points, the A4 page size in PDF points.
	 */
	private final int pageHeight;
	private final int pageWidth;

    private final Typeface typeface;
    /**
     * One-based number of the page being drawn. It is set by drawPage and read by
     * createPageHeaders for the "Page N of M" text.
     */
    int PageNo;
    public PdfDocument myPdfDocument;
    /**
     * Fixed in the constructor before any page is drawn; createPdf opens exactly this many pages.
     */
    public int totalpages = 0;

    /**
     * baseLine is the shared y cursor that each helper advances while drawing. rectfr and rectto
     * are the top and bottom of the page border, set by createPageHeaders and reused by
     * createpageFooter.
     */
    int leftMargin, baseLine, rectto, rectfr;
    /**
     * Replaced for every page in drawPage, so the helper methods must only run after drawPage has
     * set them.
     */
    private Paint paint;
    private Canvas canvas;

    private final int MARGIN_LEFT = 40;

    /**
     * X positions of the item table columns. Headings are drawn at these x values, and numbers are
     * right-aligned just left of the next boundary, for example MRP values at MARGIN_RATE - 2 =
     * 447.
     */
    private final int MARGIN_SL = 40;
    private final int MARGIN_ITEM_NAME = 60;
    private final int MARGIN_HSN = 260;

    private final int MARGIN_QTY = 300;
    private final int MARGIN_BILLQTY = 338;
    private final int MARGIN_UNIT = 376;

    private final int MARGIN_MRP = 404;

    private final int MARGIN_RATE = 449;
    private final int MARGIN_DESC = 494;
    private final int MARGIN_AMOUNT = 512;

    /**
     * Baseline of the title row. The border starts 12 points lower, at 44.
     */
    private final int MARGIN_TOP_START = 32;
    private final int MARGIN_TOP_ENDFIELD = 800;

    private final int MARGIN_TOP_ITEM_START = 180;
    /**
     * Item rows may not pass this y. The footer text starts 50 points below it, at 765.
     */
    private final int MARGIN_TOP_FOOTER_START = 715;

    /**
     * These two are not final: the constructor moves them up by the HSN table height, or down by
     * 74 when there is no HSN table.
     */
    private int MARGIN_TOP_LAST_ITEMFIELD = 683;
    private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;

    private final String qrNarration = "";

    private final int NORMAL_SIZE = 8;
    private final int TITLE_SIZE = 12;

    private final int MIDIUM_SIZE = 10;
    private final int LARGE_SIZE = 14;
    private final int TOTAL_SIZE = 9;

    /**
     * Height reserved for the HSN summary table; it stays 0 when gstTax is 1000.
     */
    private int HSNSUMMARYSIZE = 0;
    /**
     * Y of the column heading row on the current page, used as the top of the column lines drawn
     * by drawDataColumn.
     */
    private int HEADING_TOP = 0;

	/**
	 * Index of the last detail row drawn so far. It carries over between pages, so each page after
	 * the first resumes at the next index.
	 */
	private int lastPrintItemPosition = 0;
	/**
	 * Set by createpageFooter; it keeps the totals-only branch of drawPage from drawing the totals
	 * a second time.
	 */
	private boolean totalsPrinted = false;


	/**
	 * All work happens during construction, including writing the file through createPdf. The
	 * cursors must already hold their rows.
	 */
	public CreateSalesReturnAdapterNew(Context context, Cursor company,
                                       Cursor masterCur, Cursor DetailCursor, Cursor LedgerCur,
                                       Cursor FootCur, Cursor HSNSummaryCur, Cursor DataSubTotalCur, String fileName) {

		this.context = context;
		CompanyCur = company;
		this.MasterCur = masterCur;
		this.DetailCur = DetailCursor;
		this.LedgerCur = LedgerCur;
		this.FootCur = FootCur;
		this.HSNSummaryCur = HSNSummaryCur;
		this.DataSubTotalCur = DataSubTotalCur;
		this.fileName = fileName;

		// A gstTax value of 1000 turns off the HSN column and the HSN summary. A freeQty value of
		// 1 adds a second quantity column.
		permissions = Utils.getApplicationFeatures();
		PageNo = 0;

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
		currencyNOD = dbUtils.getCurrencyDecimals();

        pageHeight = 842;
		pageWidth = 595;

        // Loaded once and set on the new Paint that drawPage creates for each page.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");

		// extra rows needed by item names that wrap onto several lines
		int charcount = 0;
		if(DetailCursor.getCount() > 0){
			for(int i = 0; i < DetailCursor.getCount(); i++){
				DetailCursor.moveToPosition(i);
				String itemName = DetailCursor.getString(1);
				// A name longer than 34 characters is split into 34-character pieces. Each piece
				// after the first costs one extra 10-point row; three pieces add 2 to charcount.
				if(itemName.length() > 34){
					String[] wrappedLines = Utils.getsplitByNumber(itemName.trim(), 34);
					charcount += wrappedLines.length - 1;
				}
			}
		}

		// Heights are in points: 10 for each item row and each wrapped line, 20 for the subtotal,
		// 10 for each ledger row, plus a fixed 87. For example, 30 items, 2 wrapped lines and 3
		// ledger rows give 300 + 20 + 20 + 30 + 87 = 457.
		int allChar = (DetailCursor.getCount() * 10) + (charcount * 10);
		allChar = allChar + 20;
		allChar += (LedgerCur.getCount() * 10) + 87;

		if(permissions.gstTax != 1000){
			// The HSN table needs 74 points for its heading, totals and word lines, plus 12 per
			// HSN row.
			HSNSUMMARYSIZE = 74 + (HSNSummaryCur.getCount() * 12);
			allChar = allChar + HSNSUMMARYSIZE;

			// Moves the grand total and its rule up by the table height so the table can be drawn
			// beneath them. With 4 HSN rows, 693 - 122 = 571 and 683 - 122 = 561.
			MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - 74 - (HSNSummaryCur.getCount() * 12);
			MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - 74 - (HSNSummaryCur.getCount() * 12);
		}else{
			// Without an HSN table the grand total drops to 767 and its rule to 757.
			MARGIN_TOP_LAST_TOTAL_FIELD += 74;
			MARGIN_TOP_LAST_ITEMFIELD += 74;
		}

		// Items stop at the footer start, so each page is counted as 715 - 180 = 535 points of
		// content. Continuing the example with 4 HSN rows (122 points), 457 + 122 = 579 gives
		// ceil(579 / 535) = 2 pages. This count is fixed here: createPdf draws exactly totalpages
		// pages, and drawPage never adds one.
		totalpages = (int) Math.ceil((double) allChar / (MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START));

		Utils.showToast("Pages " + totalpages, Toast.LENGTH_LONG);
		// Must run last, because drawing reads totalpages and the two adjusted total positions set
		// above.
		createPdf();
	}


	/**
	 * Writes invTotalAmount in words starting 10 points below Yaxis. When gstTax is not 1000, it
	 * adds the HSN table: one 12-point row per HSNSummaryCur row, a Total row and the tax amount
	 * in words. With Yaxis 573 and 4 rows, the words go at 583 and 593, the table rule at 603, and
	 * the rows begin at 625 and end at 673. The Total row ends at 685, and the tax in words goes
	 * at 695.
	 */
	private void createHSNArea(int count, int Yaxis, double invTotalAmount) {
		baseLine = Yaxis + 10;
		leftMargin = MARGIN_LEFT;
		System.out.println("#### : HSN : STRAT :" + baseLine);

		paint.setTextAlign(Align.LEFT);
		paint.setTextSize(MIDIUM_SIZE);
		canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);

		paint.setFakeBoldText(true);
		String str = dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(invTotalAmount);
		canvas.drawText(str, leftMargin + 10, baseLine + 10, paint);
		paint.setFakeBoldText(false);

		paint.setTextSize(NORMAL_SIZE);
		baseLine += 20;

		if (Utils.getApplicationFeatures().gstTax != 1000) {
			canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, paint);

			canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
			canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
			canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);

			// The state check below reads MasterCur's first row, so the cursor is moved there
			// before the check.
			MasterCur.moveToFirst();
			// Under gstTax 1, the party state (MasterCur column 11) is compared with the company
			// state. If they match, tax is split into Central and State columns; otherwise one
			// Integrated column is shown.
			if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
				canvas.drawText("Central Tax", leftMargin + 205, baseLine + 10, paint);
				canvas.drawText("Rate", leftMargin + 180, baseLine + 20, paint);
				canvas.drawText("Amount", leftMargin + 230, baseLine + 20, paint);

				canvas.drawText("State Tax", leftMargin + 310, baseLine + 10, paint);
				canvas.drawText("Rate", leftMargin + 295, baseLine + 20, paint);
				canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);

			} else {

				paint.setTextAlign(Align.CENTER);
				canvas.drawText("Integrated Tax", 320, baseLine + 10, paint);

				canvas.drawText("Rate", leftMargin + 230, baseLine + 20, paint);
				canvas.drawText("Amount", leftMargin + 340, baseLine + 20, paint);

				paint.setTextAlign(Align.LEFT);
			}


			canvas.drawText("Total", leftMargin + 450, baseLine + 10, paint);
			canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 20, paint);

			// top of the summary table, where the column lines start
			int headerTop = baseLine;
			// rules between the tax headings and their Rate/Amount sub-headings
			canvas.drawLine(MARGIN_LEFT + 165, headerTop + 15, 320, headerTop + 15, paint);
			canvas.drawLine(320, headerTop + 15, 435, headerTop + 15, paint);

			paint.setFakeBoldText(false);

			// The headings use two 10-point lines, plus a 2-point gap before the rule.
			baseLine += 20 + 2;
			System.out.println("#### : HSN : HEAD END :" + baseLine);
			canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, paint);

			// Running totals for the Total row, built up row by row in the loop.
			double invTaxableAmount = 0;
			double invCSTAmountTotal = 0;
			double invSSTAmountTotal = 0;
			double invTaxAmount = 0;
			for (int i = 0; i < count; i++) {
				HSNSummaryCur.moveToPosition(i);

				paint.setTextAlign(Align.LEFT);
				// The taxable total adds the values from column 1 as they are and is formatted
				// only once at the end. The tax totals add each amount after dbUtils.roundValue
				// with currencyNOD.
				invTaxableAmount += HSNSummaryCur.getDouble(1);
				invCSTAmountTotal += dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
				invSSTAmountTotal += dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);

				canvas.drawText(HSNSummaryCur.getString(0), MARGIN_LEFT + 2, baseLine + 10, paint);
				paint.setTextAlign(Align.RIGHT);
				canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(1), currencyNOD)), 203, baseLine + 10, paint);
				// Same-state rows print rates from columns 2 and 3 and amounts from columns 4 and
				// 5, and their sum is the row's total tax. Other rows print the rate from column
				// 7, with column 6 as both the tax amount and the row total.
				if (permissions.gstTax == 1) {
					if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {

						canvas.drawText(HSNSummaryCur.getString(2) + "%", 248, baseLine + 10, paint);
						canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)), 318, baseLine + 10, paint);

						canvas.drawText(HSNSummaryCur.getString(3) + "%", 363, baseLine + 10, paint);
						canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), 433, baseLine + 10, paint);

						invTaxAmount += dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD)
								+ dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);

						canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD)), 563, baseLine + 10, paint);
					} else {
						invTaxAmount += dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
						// The rate comes from getDouble joined to a string, so it prints in Java's
						// default double text, such as 18.0%, unlike the string columns 2 and 3.
						canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 10, paint);
						canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
						canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 563, baseLine + 12, paint);
					}
				} else {
					invTaxAmount += dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
					canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, paint);
					canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 433, baseLine + 12, paint);
					canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD)), 563, baseLine + 12, paint);
				}

				// Each HSN row takes 12 points and is ruled off below.
				baseLine += 12;
				canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, paint);
			}

			// Adds one more 12-point row for the totals; its text sits 3 points above the row's
			// bottom rule.
			baseLine += 12;
			canvas.drawLine(MARGIN_LEFT, baseLine, 565 , baseLine, paint);
			paint.setTextAlign(Align.LEFT);
			paint.setFlags(0);
			paint.setFakeBoldText(false);
			paint.setTextSize(NORMAL_SIZE);


			canvas.drawText("Total", MARGIN_LEFT + 2, baseLine - 3, paint);

			paint.setTextAlign(Align.RIGHT);
			canvas.drawText(String.format("%." + currencyNOD + "f", invTaxableAmount), 203, baseLine - 3, paint);
			canvas.drawText(String.format("%." + currencyNOD + "f", invTaxAmount), 563, baseLine - 3, paint);
			if(permissions.gstTax == 1){
				if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
					canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(invCSTAmountTotal, currencyNOD)), 318, baseLine - 3, paint);
					canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(invSSTAmountTotal, currencyNOD)), 433, baseLine - 3, paint);
				} else {
					canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(invTaxAmount, currencyNOD)), 433, baseLine - 3, paint);
				}
			}
			else{
				canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(invTaxAmount, currencyNOD)), 433, baseLine - 3, paint);
			}
			paint.setFlags(0);
			paint.setFakeBoldText(false);
			paint.setTextSize(NORMAL_SIZE);

			// The column lines are drawn only now because the table's bottom is known only after
			// all rows are placed. They run up from the Total row to headerTop.
			canvas.drawLine(MARGIN_LEFT + 110, baseLine, MARGIN_LEFT + 110, headerTop, paint);
			canvas.drawLine(MARGIN_LEFT + 10 + 155, baseLine, MARGIN_LEFT + 10 + 155, headerTop, paint);
			canvas.drawLine(435, baseLine, 435, headerTop, paint);


			// The lines at 250 and 365 split Rate from Amount under each tax heading, starting
			// below the sub-heading rule at headerTop + 15.
			if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
				canvas.drawLine(250, baseLine, 250, headerTop + 15, paint);
				canvas.drawLine(365, baseLine, 365, headerTop + 15, paint);

				canvas.drawLine(MARGIN_LEFT + 280, baseLine, MARGIN_LEFT + 280, headerTop, paint);
			} else {
				canvas.drawLine(MARGIN_LEFT + 280, baseLine, MARGIN_LEFT + 280, headerTop + 15, paint);
			}

			paint.setTextAlign(Align.LEFT);
			canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);

			// setFlags replaces every flag on the paint, and the setFlags(0) after the block
			// clears the bold again so it does not carry into later drawing.
			paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(invTaxAmount), leftMargin + 10 + 105, baseLine + 10, paint);
			baseLine += 10;
		}
		paint.setFlags(0);
	}

	/**
	 * Draws the page heading: title, page number, border, invoice number and date, the company
	 * block on the left, the party block on the right, and the column headings. With the GSTIN
	 * line printed, the headings sit at 154, their rule at 176 and the first item row at 186.
	 * Without that line, each of these is 10 points higher.
	 */
	private void createPageHeaders() {
		baseLine = MARGIN_TOP_START;
        leftMargin = 286 + 10;

		CompanyCur.moveToFirst();
		MasterCur.moveToFirst();

		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(TITLE_SIZE);
		paint.setStyle(Paint.Style.FILL);

		String invtitle = "Sales Return";

		canvas.drawText(invtitle, leftMargin, baseLine, paint);

		paint.setTextSize(NORMAL_SIZE);
		paint.setTextAlign(Align.RIGHT);

		canvas.drawText("Page " + PageNo + " of " + totalpages, 563, baseLine + 10, paint);
		// baseLine becomes 44, which is the border top. The border bottom is then 44 + 756 = 800.
		rectfr = baseLine += 12;

		rectto = baseLine + 756;
		paint.setFakeBoldText(true);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(MARGIN_LEFT, rectfr, 565, rectto, paint);
		paint.setFakeBoldText(false);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Align.LEFT);

		canvas.drawLine(MARGIN_LEFT + 224, baseLine + 14, 565, baseLine + 14, paint);
		// A short vertical line at x 418 separates the invoice number cell from the date cell.
		canvas.drawLine(MARGIN_LEFT + 378, baseLine, 418, baseLine + 14, paint);

        paint.setTextSize(NORMAL_SIZE);
        canvas.drawText("INV NO", MARGIN_LEFT + 228, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(0), MARGIN_LEFT + 278, baseLine + 10, paint);

        paint.setFakeBoldText(true);
        canvas.drawText("DATE ", MARGIN_LEFT + 382, baseLine + 10, paint);

        // MasterCur column 1 is read as year-month-day and printed as day/month/year.
        DateFormat in = new SimpleDateFormat("yyyy-MM-dd");
        String InvDate = MasterCur.getString(1).trim();
        Date dt = null;
        try {
            dt = in.parse(InvDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DateFormat out = new SimpleDateFormat("dd/MM/yyyy");
        String InvDateDDMMYYYY = out.format(dt);

		paint.setTextSize(9);
		canvas.drawText(InvDateDDMMYYYY, MARGIN_LEFT + 422, baseLine + 10, paint);

		paint.setFakeBoldText(true);

		// oldBase stays at 44 so the party block on the right is placed from the border top, while
		// baseLine walks down the company block on the left, starting at 44 + 20 - 8 = 56.
		int oldBase = baseLine;
        baseLine = baseLine + 20;
        baseLine = baseLine - 8;

		paint.setTextAlign(Align.LEFT);

        leftMargin = MARGIN_LEFT + 2;
		paint.setTextSize(TITLE_SIZE);

		paint.setFakeBoldText(true);
		canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
		paint.setFakeBoldText(false);

		paint.setTextSize(NORMAL_SIZE);
		// Each company line takes 10 points and is always drawn, even when blank, so the block
		// ends at 136 whatever the data.
		canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine += 10, paint);
		canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine += 10, paint);
		canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine += 10, paint);
		canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine += 10, paint);
		canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine += 10, paint);
		canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine += 10, paint);
		canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine += 10, paint);
		baseLine += 10;

		if (Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
			canvas.drawText("GSTIN :" + CompanyCur.getString(12), leftMargin, baseLine, paint);
			baseLine += 10;
		}


		// The FSSAI line is drawn at the current baseLine without advancing it, so it uses the
		// 8-point gap below.
		if (CompanyCur.getString(35).trim().length() > 0)
			canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);

        baseLine = baseLine + 8;

        paint.setFakeBoldText(true);
        canvas.drawText(MasterCur.getString(4), MARGIN_LEFT + 238, oldBase + 20, paint);
		paint.setFakeBoldText(false);

		int line = oldBase + 30;
		// Addresses longer than 48 characters are split into 45-character pieces, one per 10-point
		// line. A short address is drawn on one line, and the next party line goes at oldBase + 40
		// = 84.
		if (MasterCur.getString(5).length() > 48) {
			String[] addressArray = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);

			for (int i = 0; i < addressArray.length; i++) {
				canvas.drawText(addressArray[i], MARGIN_LEFT + 238, line, paint);
				line += 10;
			}
		} else {
			canvas.drawText(MasterCur.getString(5), MARGIN_LEFT + 238, line, paint);
			line = oldBase + 40;
		}

        if (MasterCur.getString(10).trim().length() > 0) {
            String gstStr = "GSTIN/TRN : " + MasterCur.getString(10);
            canvas.drawText(gstStr, MARGIN_LEFT + 238, line, paint);
            line += 10;
        }

		// The state code comes from dbUtils.getStateCode for the state name in MasterCur column
		// 11.
		if (MasterCur.getString(11).trim().length() > 0) {
			String stateCode = dbUtils.getStateCode(MasterCur.getString(11).trim());
			String stateName = "State : " + MasterCur.getString(11) + " Code : "+ stateCode;
			canvas.drawText(stateName, MARGIN_LEFT + 238, line, paint);
		}

        // Divider at x 264 between the company and party blocks, running from the border top at 44
        // down to the end of the company block.
        canvas.drawLine(MARGIN_LEFT + 224, 44, MARGIN_LEFT + 224, baseLine, paint);
        canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, paint);
        canvas.drawText("SL", MARGIN_LEFT + 4, baseLine + 10, paint);
        canvas.drawText("ITEM NAME ", MARGIN_LEFT + 30, baseLine + 10, paint);

        paint.setTextAlign(Align.LEFT);
		if (Utils.getApplicationFeatures().gstTax != 1000)
        	canvas.drawText("HSN", MARGIN_HSN, baseLine + 10, paint);

        // With freeQty set to 1, the quantity heading spans two lines, with RETURN and REPLACE
        // sub-headings.
        if (Utils.getApplicationFeatures().freeQty == 1) {
            canvas.drawText("QUANTITY", MARGIN_QTY, baseLine + 10, paint);
            canvas.drawText("RETURN", MARGIN_QTY, baseLine + 20, paint);
            canvas.drawText("REPLACE", MARGIN_BILLQTY, baseLine + 20, paint);
        } else {
            canvas.drawText("QUANTITY", MARGIN_QTY, baseLine + 10, paint);
        }
        canvas.drawText("UNIT", MARGIN_UNIT, baseLine + 10, paint);
        canvas.drawText("MRP", MARGIN_MRP, baseLine + 10, paint);
        canvas.drawText("RATE", MARGIN_RATE, baseLine + 10, paint);
        canvas.drawText("DISC", MARGIN_DESC, baseLine + 10, paint);
        canvas.drawText("AMOUNT", MARGIN_AMOUNT, baseLine + 10, paint);

		// Saved so that drawDataColumn can start the column lines at the heading row.
		HEADING_TOP = baseLine;

        // The heading row is 22 points tall to fit the two-line quantity heading, and the first
        // item baseline is 10 points below its rule.
        baseLine = baseLine + 22;
        canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, paint);

		paint.setTextAlign(Align.LEFT);
		baseLine = baseLine + 10;
	}

	/**
	 * Closes the item table: it draws the column separators from Ystart to Yend and a horizontal
	 * rule at Yend. It is called after the rows because Yend depends on where they stopped.
	 */
	private void drawDataColumn(int Ystart, int Yend) {
        canvas.drawLine(MARGIN_ITEM_NAME, Ystart, MARGIN_ITEM_NAME, Yend, paint);

		if (Utils.getApplicationFeatures().gstTax != 1000)
			canvas.drawLine(MARGIN_HSN, Ystart, MARGIN_HSN, Yend, paint);

        canvas.drawLine(MARGIN_QTY, Ystart, MARGIN_QTY, Yend, paint);

		canvas.drawLine(MARGIN_UNIT, Ystart, MARGIN_UNIT, Yend, paint);
		canvas.drawLine(MARGIN_MRP, Ystart, MARGIN_MRP, Yend, paint);

        canvas.drawLine(MARGIN_RATE, Ystart, MARGIN_RATE, Yend, paint);
        canvas.drawLine(MARGIN_DESC, Ystart, MARGIN_DESC, Yend, paint);
        canvas.drawLine(MARGIN_AMOUNT, Ystart, MARGIN_AMOUNT, Yend, paint);
        canvas.drawLine(MARGIN_LEFT, Yend, 565, Yend, paint);
	}

    /**
     * Draws the page with zero-based index finish. The first page starts the items at 0, later
     * pages resume after lastPrintItemPosition, and a page after all items only adds the totals if
     * they are still owed and fit. If none of these applies, the page carries only the heading
     * block.
     */
    @TargetApi(19)
    private void drawPage(PdfDocument.Page page, int finish) {
        canvas = page.getCanvas();
        // A new Paint for each page means text size, alignment and flags left by the previous page
        // do not carry over.
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5F);
        paint.setTypeface(typeface);

        PageNo = finish + 1;
        createPageHeaders();

        final int incRows = 10;
        leftMargin = MARGIN_LEFT;

        if (PageNo == 1) {
			for (int i = 0; i < DetailCur.getCount(); i++) {
				DetailCur.moveToPosition(i);
				String itemNarration = DetailCur.getString(1);
				int lineCount = 1;
				if (itemNarration.length() > 34) {
					String[] formattedNarration = Utils.getsplitByNumber(itemNarration.trim(), 34);
					lineCount = formattedNarration.length;
				}

				// An item is placed only if all of its wrapped lines fit above 715. At baseLine
				// 706, a two-line name needs 706 + 20 = 726, so it moves to the next page.
				if (baseLine + (incRows * lineCount) > 715) {
					break;
				}

				// Updated before drawing, so when the loop stops it holds the last row actually
				// placed.
				lastPrintItemPosition = i;
				paint.setTextAlign(Align.LEFT);
				canvas.drawText("" + (i + 1), MARGIN_LEFT + 2, baseLine, paint);

				if (itemNarration.length() > 34) {
					String[] formattedNarration = Utils.getsplitByNumber(itemNarration.trim(), 34);
					for (int k = 0; k < formattedNarration.length; k++) {
						// each wrapped line goes one row below the previous one
						if (k > 0)
							baseLine += incRows;
						canvas.drawText(formattedNarration[k], MARGIN_ITEM_NAME + 10, baseLine, paint);
					}
				} else {
					canvas.drawText(itemNarration, MARGIN_ITEM_NAME + 10, baseLine, paint);
				}

				paint.setTextAlign(Align.LEFT);

				if (Utils.getApplicationFeatures().gstTax != 1000)
					canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);

				paint.setTextAlign(Align.RIGHT);
				if (Utils.getApplicationFeatures().freeQty == 1) {
					// Quantity is column 19 plus column 20, with the decimals taken from that
					// row's column 30; a value of 3 gives "%.3f". With freeQty, column 22 fills
					// the REPLACE column ending at 375.
					canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), 337, baseLine, paint);
					canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(22)), 375, baseLine, paint);
				} else {
					canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), 375, baseLine, paint);
				}

				canvas.drawText(DetailCur.getString(5), 402, baseLine, paint);

				paint.setTextAlign(Align.RIGHT);

				// A value of zero or less in column 18 leaves the MRP cell blank.
				canvas.drawText((DetailCur.getDouble(18) <= 0) ? ""
						: String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);

		    	canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);

		    	// Column 10 is formatted with MRApplication.decimal instead of currencyNOD.
		    	canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 1, baseLine, paint);
		    	canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), 563, baseLine, paint);


				baseLine = baseLine + incRows;
			}

			// The totals are considered only on the page where the last detail row was placed.
			if (lastPrintItemPosition + 1 == DetailCur.getCount()) {
				// Room needed below the items. With 3 ledger rows and 4 HSN rows, 30 + 20 + 122 =
				// 172, so the totals join this page only if the items end above 715 - 172 = 543.
				int footerBase = (LedgerCur.getCount() * incRows) + 20 + HSNSUMMARYSIZE;

				if (baseLine + footerBase < 715) {
					DataSubTotalCur.moveToPosition(0);

					paint.setTextAlign(Align.RIGHT);
					// The += inside the call leaves a blank 10-point row before the Subtotal line.
					canvas.drawText("Subtotal", 258, baseLine += 10, paint);
					canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), 563,
							baseLine, paint);
					baseLine = baseLine + incRows;

					paint.setFakeBoldText(true);
					for (int i = 0; i < LedgerCur.getCount(); i++) {
						LedgerCur.moveToPosition(i);
						canvas.drawText(LedgerCur.getString(0), 258, baseLine, paint);
						canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)),
								563, baseLine, paint);
						baseLine = baseLine + incRows;
					}

					// The grand total from MasterCur column 2 goes at the fixed y set in the
					// constructor, wherever the ledger rows ended.
					canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), 563,
							MARGIN_TOP_LAST_TOTAL_FIELD, paint);
					canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 2, 565, MARGIN_TOP_LAST_ITEMFIELD + 2, paint);
					paint.setFakeBoldText(false);

					// The columns close 1 point below the grand total, and the HSN area starts 1
					// point below that.
					drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
					createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
					createpageFooter();
				} else {
					// Without room, the columns close at 715. The totals then wait for a later
					// page, where the last branch draws them.
					baseLine = MARGIN_TOP_FOOTER_START;
					drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
				}
			}

		} else if (lastPrintItemPosition + 1 != DetailCur.getCount()) {
			// Resumes at the row after the last one placed on an earlier page, with the same fit
			// check and layout as the first page.
			for (int i = lastPrintItemPosition + 1; i < DetailCur.getCount(); i++) {
				DetailCur.moveToPosition(i);
				String itemNarration = DetailCur.getString(1);
				int lineCount = 1;
				if (itemNarration.length() > 34) {
					String[] formattedNarration = Utils.getsplitByNumber(itemNarration.trim(), 34);
					lineCount = formattedNarration.length;
				}

				if (baseLine + (incRows * lineCount) > 715) {
					break;
				}

				lastPrintItemPosition = i;
				paint.setTextAlign(Align.LEFT);
				canvas.drawText("" + (i + 1), MARGIN_LEFT + 2, baseLine, paint);

				if (itemNarration.length() > 34) {
					String[] formattedNarration = Utils.getsplitByNumber(itemNarration.trim(), 34);
					for (int k = 0; k < formattedNarration.length; k++) {
						// each wrapped line goes one row below the previous one
						if (k > 0)
							baseLine += incRows;
						canvas.drawText(formattedNarration[k], MARGIN_ITEM_NAME + 10, baseLine, paint);
					}
				} else {
					canvas.drawText(itemNarration, MARGIN_ITEM_NAME + 10, baseLine, paint);
				}

				paint.setTextAlign(Align.LEFT);

				if (Utils.getApplicationFeatures().gstTax != 1000)
					canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);

				paint.setTextAlign(Align.RIGHT);
				if (Utils.getApplicationFeatures().freeQty == 1) {
					canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), 337, baseLine, paint);
					canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(22)), 375, baseLine, paint);
				} else {
					canvas.drawText(String.format("%." + DetailCur.getInt(30) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), 375, baseLine, paint);
				}

				canvas.drawText(DetailCur.getString(5), 402, baseLine, paint);

				paint.setTextAlign(Align.RIGHT);

				canvas.drawText((DetailCur.getDouble(18) <= 0) ? ""
						: String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);

		    	canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);

		    	canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 1, baseLine, paint);
		    	canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), 563, baseLine, paint);

				baseLine = baseLine + incRows;
			}

			// Same totals rule as on the first page: the totals follow only if the last row landed
			// here and the footer height fits.
			if (lastPrintItemPosition + 1 == DetailCur.getCount()) {
				int footerBase = (LedgerCur.getCount() * incRows) + 20 + HSNSUMMARYSIZE;

				if (baseLine + footerBase < 715) {
					DataSubTotalCur.moveToPosition(0);

					paint.setTextAlign(Align.RIGHT);
					canvas.drawText("Subtotal", 258, baseLine += 10, paint);
					canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), 563,
							baseLine, paint);
					baseLine = baseLine + incRows;

					paint.setFakeBoldText(true);
					for (int i = 0; i < LedgerCur.getCount(); i++) {
						LedgerCur.moveToPosition(i);
						canvas.drawText(LedgerCur.getString(0), 258, baseLine, paint);
						canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)),
								563, baseLine, paint);
						baseLine = baseLine + incRows;
					}

					canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), 563,
							MARGIN_TOP_LAST_TOTAL_FIELD, paint);
					canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 2, 565, MARGIN_TOP_LAST_ITEMFIELD + 2, paint);
					paint.setFakeBoldText(false);

					drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
					createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
					createpageFooter();
				} else {
					baseLine = MARGIN_TOP_FOOTER_START;
					drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
				}
			}

		} else if (!totalsPrinted && baseLine + (LedgerCur.getCount() * incRows) + 20 + HSNSUMMARYSIZE < 715) {
            // Reached when every item is already drawn and the totals are still owed. Unlike the
            // other branches, the subtotal goes at the current baseLine with no blank row first,
            // and the ledger labels end at x 260.
            paint.setTextAlign(Align.RIGHT);
            paint.setFakeBoldText(true);

            DataSubTotalCur.moveToPosition(0);
            canvas.drawText("Subtotal", 258, baseLine, paint);
            canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), 563, baseLine, paint);
            baseLine = baseLine + incRows;

            for (int i = 0; i < LedgerCur.getCount(); i++) {
                LedgerCur.moveToPosition(i);
                canvas.drawText(LedgerCur.getString(0), 260, baseLine, paint);
                canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), 563, baseLine, paint);
                baseLine = baseLine + incRows;
            }

			canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), 563,
							MARGIN_TOP_LAST_TOTAL_FIELD, paint);
            canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 2, 565, MARGIN_TOP_LAST_ITEMFIELD + 2, paint);
            paint.setFakeBoldText(false);

            drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);

            createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
            createpageFooter();
        }

        if (PageNo % 2 == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.BLACK);
        }

        page.getInfo();
    }

	/**
	 * Draws the closing block at fixed positions from 765 down to the border bottom at 800: the
	 * declaration text, the signature box with the company name and signatory line, and a note
	 * below the border.
	 */
	private void createpageFooter() {
		// Set first so drawPage's totals-only branch will not run again on a later page.
		totalsPrinted = true;
		paint.setTextAlign(Align.LEFT);
		leftMargin = MARGIN_LEFT;
		baseLine = MARGIN_TOP_FOOTER_START + 50;

		//footer
		String qrStr = dbUtils.getVoucherDeclaration("SALESRETURN", "");
		if (qrStr.length() > 0) {
			canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
			baseLine += 10;

			paint.setFlags(0);
			paint.setTextSize(NORMAL_SIZE);
			paint.setTextAlign(Align.LEFT);

			// The declaration is split into 53-character pieces, and only the first three are
			// drawn, at 775, 785 and 795, inside the border.
			String[] bankDetails = Utils.getsplitByNumber(qrStr.trim(), 53);
			for (int i = 0; i < bankDetails.length; i++) {
				if (i < 3) {
					canvas.drawText(bankDetails[i], leftMargin + 10, baseLine + (i * 10), paint);
				}
			}
		} else {
			// Keeps baseLine at 775 whether or not there is a declaration, so the box below starts
			// at 755 in both cases.
			baseLine += 10;
		}

		paint.setStyle(Paint.Style.STROKE);

		// When both UPI flags are set, the signature box starts at x 350 instead of 290. In both
		// cases it spans y 755 to 800.
		if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany())
			canvas.drawRect(350, baseLine - 20, 565, rectto, paint);
		else
			canvas.drawRect(290, baseLine - 20, 565, rectto, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Align.RIGHT);
		paint.setTextSize(NORMAL_SIZE);
		paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);

		// The company name goes at baseLine - 10 = 765, at the top of the signature box.
		canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, paint);

		paint.setFlags(0);

		canvas.drawText("Authorised Signatory", 550, rectto - 3, paint);
		paint.setTextAlign(Align.CENTER);
		// Drawn at 810, below the border bottom at 800.
		canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);

		paint.setTextAlign(Align.LEFT);
		baseLine = baseLine + 20;
		paint.setColor(Color.BLACK);
		paint.setFakeBoldText(true);
		paint.setStyle(Paint.Style.STROKE);
		// The outer border from createPageHeaders is drawn again as the last stroke on the page.
		canvas.drawRect(MARGIN_LEFT, rectfr, 565, rectto, paint);
	}

    /**
     * Fills the format resource with the company payment info, phone, narration, formatted amount
     * and upper-cased currency code, then encodes the text as a 98 by 98 QR bitmap.
     */
    private Bitmap getQrCode() {
        String QrCodeString = context.getString(R.string.invobjmrp_qr_code,
                dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), qrNarration,
                String.format("%." + currencyNOD + "f", 0),
                dbUtils.getCompanyCurrencyCode().toUpperCase());

        Bitmap bitmap = null;
        try {
            // If the encoder throws, the exception is dropped and null is returned.
            bitmap = new BarcodeEncoder().encodeBitmap(QrCodeString, BarcodeFormat.QR_CODE, 98, 98);
        } catch (Exception e) {

        }
        return bitmap;
    }

    @TargetApi(19)
    public void createPdf() {
        myPdfDocument = new PdfDocument();
        try {
            File DirFull;

            // From API 30 the folder is taken from getExternalStoragePublicDirectory; earlier
            // versions build the same Documents path under the external storage root.
            if (Build.VERSION.SDK_INT >= 30) {
                DirFull = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            } else {
                DirFull = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
            }

            if (!DirFull.exists()) {
                DirFull.mkdirs();
            }
            // The folder is passed to Utils.deleteFiles and created again if it is then missing,
            // so the new file always has a parent directory.
            Utils.deleteFiles(DirFull);

            if (!DirFull.exists()) {
                DirFull.mkdirs();
            }

            File file = new File(DirFull, fileName);

            // try-with-resources closes the stream before its catch runs, so the file is already
            // closed when it is deleted.
            try (FileOutputStream fileOut = new FileOutputStream(file)) {

            for (int i = 0; i < totalpages; i++) {
                // The zero-based index i is both the PDF page number and drawPage's finish
                // argument, from which drawPage sets PageNo to i + 1.
                PdfDocument.PageInfo myPageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
                // PdfDocument allows one open page at a time, so each page is finished before the
                // next is started.
                PdfDocument.Page myPage = myPdfDocument.startPage(myPageInfo);
                drawPage(myPage, i);
                myPdfDocument.finishPage(myPage);
            }
            myPdfDocument.writeTo(fileOut);
            } catch (Exception e) {
                // A page or write that failed leaves no file behind, so nothing half-drawn is shared.
                file.delete();
                throw e;
            }

        } catch (Exception e) {
            // Any exception from the folder, the drawing or the write ends here and is only
            // logged.
            Log.e("PDFCreator", "DocumentException:" + e);
        } finally {
            // Closing in finally releases the document whether or not the write succeeded.
            myPdfDocument.close();
        }
    }
}
