/*
 * Builds a sales-order PDF from prepared cursors: company, order master, item detail, ledger
 * adjustments, tax summary, subtotal and an optional shipping address. The constructor loads
 * column positions from the active print format, shifts columns for the quantity and MRP layout,
 * estimates the content height to fix totalpages, and then calls createPdf at once. createPdf
 * starts one page per count and drawPage fills it. createPageHeaders draws the title, the company
 * and buyer blocks and the column headings, then item rows run until the footer line, with
 * lastPrintItemPosition carrying the resume point to the next page. When the last item fits with
 * room to spare, the subtotal, ledger rows, grand total, tax summary and footer follow. The
 * canvas, paint, baseLine and leftMargin are shared and overwritten by every drawing method, so
 * the methods only work in the order drawPage calls them.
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
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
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

/**
 * Constructing an instance does the whole job: it lays out every page and writes the file before
 * the constructor returns.
 */
public class CreateSalesOrderFormat6PDF {

	/**
	 * Closed in createPdf's finally block, so once construction is over it holds an already-closed
	 * document.
	 */
	public  PdfDocument myPdfDocument ;

	/**
	 * X positions in points of the column boundaries, left to right; these defaults hold only when
	 * updateColumnFieldsAlignment finds no active format row.
	 */
	private  int MARGIN_LEFT = 30;
	private  int MARGIN_SL = 30;

	private  int MARGIN_ITEM_NAME = 50;
	private  int MARGIN_HSN = 260;
	private  int MARGIN_QTY = 300;
	private  int MARGIN_BILLQTY=342;
	private  int MARGIN_MRP = 384;
	private  int MARGIN_RATE = 429;
	private  int MARGIN_UNIT = 474;
	private  int MARGIN_DESC = 500;
	private  int MARGIN_AMOUNT = 522;
	private  int MARGIN_RIGHT = 565;
	/**
	 * Zero means there is no separate tax column; the heading, row and rule code draws a TAX%
	 * column only when this is above zero.
	 */
	private  int MARGIN_TAX=0;

	/**
	 * Extra height added below the company block so the heading row clears the shipping address;
	 * set to 50 when permissions.CA is 1.
	 */
	private  int LINE_MARGIN_WIDTH_CONSIGNEE=0;

	/**
	 * Baseline of the "Sales Order" title; the outer border starts 12 points below it, at 44.
	 */
	private  final int MARGIN_TOP_START=20 + 12;
	private  final int MARGIN_TOP_ENDFIELD = 800 ;
	/**
	 * Top of the item area, used only by the page-count estimate; the format row can replace it,
	 * and the shipping block adds 50.
	 */
	private  int MARGIN_TOP_ITEM_START=166+12;
	/**
	 * Item rows must end above y 715; a row that would pass it is drawn on the next page instead.
	 */
	private  final int MARGIN_TOP_FOOTER_START=805-90;
	/**
	 * Y of the rule above the grand total (683 by default); the constructor lowers it by the
	 * tax-summary height, for example to 573 with three summary rows.
	 */
	private int MARGIN_TOP_LAST_ITEMFIELD=805-122;
	/**
	 * Y at which the grand-total amount is drawn (693 by default), lowered by the same amount as
	 * the item-field line so the two stay 10 points apart.
	 */
	private int MARGIN_TOP_LAST_TOTAL_FIELD=805-112;

	private int pageWidth;
	private int pageHeight;

	private  final String qrNarration = "";
	private  final int NORMAL_SIZE = 8;
	private  final int TITLE_SIZE = 12;
	private  final  int  MIDIUM_SIZE=10;
	private  final int LARGE_SIZE=14;
	private  final int TOTAL_SIZE = 9;

	/**
	 * Height reserved for the amount in words and the tax summary: 74 plus 12 per summary row when
	 * gstTax is not 1000, otherwise 74.
	 */
	private  int HSNSUMMARYSIZE=0;

	/**
	 * Top of the column-heading row, recorded by createPageHeaders; drawDataColumn starts every
	 * vertical column rule here.
	 */
	private  int HEADING_TOP=0;

	/**
	 * Index of the last detail row drawn; a later page resumes at the next index. It starts at 0,
	 * which is also the index of the first item.
	 */
	private  int lastPrintItemPosition=0;
	/**
	 * Set by createpageFooter; later pages check it so the totals block is drawn only once.
	 */
	private boolean totalsPrinted = false;

	/**
	 * Decimal places for money values, used to build "%.Nf" format strings; replaced in the
	 * constructor by the company currency setting.
	 */
	private int currencyNOD = 2;

	private final Context context;
	/**
	 * The cursors are read by column index throughout, so each query's column order is part of the
	 * contract with this class.
	 */
	private final Cursor CompanyCur;
	private final Cursor MasterCur;
	private final Cursor DetailCur;
	private final Cursor LedgerCur;
	private final Cursor FootCur;
	private final Cursor HSNSummaryCur;
	private final Cursor DataSubTotalCur;
	/**
	 * Not final because createPdf closes it at the end; the other cursors are left for the caller
	 * to close.
	 */
	private Cursor ConsigneeCur;
	private  String fileName;
	private final ApplicationPermissions permissions;
	/**
	 * One-based number of the page being drawn, set by drawPage before the header prints "Page x
	 * of y".
	 */
	int PageNo;

	private final SQLiteDatabase db;
	private final AppDataStore dbUtils;

	private final Typeface typeface;
	private final Paint paint;
	private final Rect bounds;

	/**
	 * Replaced with each new page's canvas in drawPage; every helper draws on whichever page is
	 * current.
	 */
	private Canvas canvas;

	/**
	 * Top and bottom of the outer border, set by createPageHeaders (44 and 800 with the default
	 * title position) and reused by the footer for its box and for redrawing the border.
	 */
	int rectfr;
	int rectto;



	/**
	 * Stores the inputs, then computes the layout and page count and writes the PDF, so the file
	 * exists (or has been removed on failure) when this returns. It moves the detail cursor while
	 * measuring.
	 */
	public CreateSalesOrderFormat6PDF(Context context, Cursor companyCur, Cursor masterCur, Cursor detailCur, Cursor ledgerCur, Cursor footCur, Cursor hsnSummaryCur, Cursor dataSubTotalCur, Cursor consigneeCur, String fileName)
	 {

		this.context = context;
		this.CompanyCur = companyCur;
		this.MasterCur = masterCur;
		this.DetailCur = detailCur;
		this.LedgerCur = ledgerCur;
		this.FootCur = footCur;
		this.HSNSummaryCur = hsnSummaryCur;
		this.DataSubTotalCur = dataSubTotalCur;
		this.ConsigneeCur = consigneeCur;
		this.fileName = fileName;
		// Feature flags read once here; some drawing methods call Utils.getApplicationFeatures()
		// again instead of using this copy.
		this.permissions = Utils.getApplicationFeatures();
		this.PageNo = 0;
		this.db = MRApplication.db;
		this.dbUtils = MRApplication.dbUtils;
		this.currencyNOD = dbUtils.getCurrencyDecimals();

		// Defaults for a 595 × 842 page; updateColumnFieldsAlignment may overwrite them in the
		// next step.
		this.pageHeight = 842;
		this.pageWidth = 595;


		// Must run before the column shifts and the height estimate below, because both read the
		// margins it loads.
		updateColumnFieldsAlignment();

		// The one paint that draws everything uses this font, so text measurement and drawing
		// share the same metrics.
		this.typeface = Typeface.createFromAsset(context.getAssets(),"fonts/arial.ttf");

		 paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(0.5f);
				paint.setTypeface(typeface);

		// Scratch rectangle reused by every getTextBounds call.
		bounds = new Rect();

		// The shipping-address block adds 50 points to the header, so the item area also starts 50
		// points lower.
		if(permissions.CA==1)
		{
			LINE_MARGIN_WIDTH_CONSIGNEE=50;
			MARGIN_TOP_ITEM_START = MARGIN_TOP_ITEM_START+50;
		}



		// Without free quantity there is no billed column, so HSN and QTY move right to close the
		// gap. With MRP printed the shift is 384 − 342 = 42 (QTY 300→342); without it, 429 − 342 =
		// 87 (QTY→387). The item-name column widens by the same amount.
		if(permissions.freeQty==0)
		{
			int shiftValue = (dbUtils.isMrpInPrint() && MARGIN_MRP>0)?(MARGIN_MRP-MARGIN_BILLQTY):(MARGIN_RATE-MARGIN_BILLQTY);

			MARGIN_HSN = MARGIN_HSN+shiftValue;
			MARGIN_QTY = MARGIN_QTY+shiftValue;

			// Shifted only when a tax column exists, so a zero keeps meaning "no tax column".
			if(MARGIN_TAX!=0)
				MARGIN_TAX = MARGIN_TAX+shiftValue;

		}
		else
		{
			// With free quantity, columns move only when MRP is not printed but has a column. The shift is then 429
			// - 384 = 45, so QTY goes 300→345 and BILLQTY 342→387, closing the MRP gap up to RATE.
			int shiftValue = (dbUtils.isMrpInPrint() || MARGIN_MRP<=0)?(MARGIN_MRP-MARGIN_MRP):(MARGIN_RATE-MARGIN_MRP);

			MARGIN_HSN = MARGIN_HSN+shiftValue;
			MARGIN_QTY = MARGIN_QTY+shiftValue;
			MARGIN_BILLQTY = MARGIN_BILLQTY+shiftValue;

			if(MARGIN_TAX!=0)
				MARGIN_TAX = MARGIN_TAX+shiftValue;
		}



		// Get total Data page.
		int singleLineCount = 0;
		int MultilineCount=0;
		int itemheaderBlockHeight = 0;
		// Each detail row contributes 15 points here.
		int itemBlockHeight = detailCur.getCount()*15;

		if(detailCur.getCount()>0)
		 {
			// Counts names wider than the item-name column (measured with 20 points of padding) as
			// multi-line. Both counts are weighted 10 below, so every row adds 25 points to the
			// estimate whatever its width.
			for (int k = 0; k < detailCur.getCount(); k++) {
				detailCur.moveToPosition(k);

				String temp= detailCur.getString(1);

				//get Product Item Height
				paint.setTextSize(8);
				paint.getTextBounds(temp, 0, temp.length(), bounds);
				int proWidth=bounds.width()+20;


				if(proWidth>(MARGIN_HSN - MARGIN_ITEM_NAME))
				{
					MultilineCount++;
				}else {
					singleLineCount++;
				}
			}
		 }

		// Fixed 87 for the header and totals, 10 per detail row and per ledger row, and 20 for the
		// subtotal gap. Example: 10 items and 2 ledger rows give 87 + 100 + 20 + 20 = 227, plus
		// 150 item height = 377.
		itemheaderBlockHeight=87 + (singleLineCount*10) + (MultilineCount*10) + ledgerCur.getCount()*10 + 20;
		int totalItemAreaHeight=itemheaderBlockHeight + itemBlockHeight;

		if(permissions.gstTax != 1000)
		{
			// Three summary rows give 3 × 12 + 74 = 110, raising the earlier 377 to 487.
			HSNSUMMARYSIZE=hsnSummaryCur.getCount() * 12 + 74;
			totalItemAreaHeight = totalItemAreaHeight + HSNSUMMARYSIZE;

			// The totals and the grand-total line move up by the summary height so the summary
			// fits beneath them before the footer. With 110: 693 → 583 and 683 → 573.
			MARGIN_TOP_LAST_TOTAL_FIELD=MARGIN_TOP_LAST_TOTAL_FIELD - 74 - hsnSummaryCur.getCount() * 12;
			MARGIN_TOP_LAST_ITEMFIELD=MARGIN_TOP_LAST_ITEMFIELD - 74- hsnSummaryCur.getCount() * 12;
		}else
		{
			// Only the fixed 74 points for the amount in words are reserved when there is no tax
			// table.
			HSNSUMMARYSIZE = HSNSUMMARYSIZE + 74;
			totalItemAreaHeight = totalItemAreaHeight + HSNSUMMARYSIZE;

			MARGIN_TOP_LAST_TOTAL_FIELD=MARGIN_TOP_LAST_TOTAL_FIELD - 74;
			MARGIN_TOP_LAST_ITEMFIELD=MARGIN_TOP_LAST_ITEMFIELD - 74;
		}

		//Calculate Height we have To print.
		double totalNeedToPrint = (double) totalItemAreaHeight/(MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START);

		// Example: 487 / (715 - 178) ≈ 0.91, which rounds up to 1 page. totalpages must be set
		// before createPdf, because it drives the page loop and the "Page x of y" text.
		totalpages=(int) Math.ceil(totalNeedToPrint);

		createPdf();
	}
	
	/**
	 * Draws the shipping-address block at column x sec2PosX, starting at topY. It uses row 0 of
	 * ConsigneeCur, or the buyer name, address, tax number and state from MasterCur when that
	 * cursor is null or empty. MasterCur must already be on its row, which createPageHeaders
	 * ensures.
	 */
	private void PrintConsigneeDetails(int topY, int sec2PosX)
	{

		canvas.drawText("Shipping Address,",sec2PosX +4 ,topY ,paint);

		// The name goes 12 points under the heading; address lines start 22 points under it,
		// leaving one 10-point line for the name.
		int temptopY = topY+12;

		if(ConsigneeCur!=null && ConsigneeCur.getCount()>0)
		{
			ConsigneeCur.moveToPosition(0);


			paint.setFakeBoldText(true);
			paint.setTextSize(10);
			canvas.drawText( ConsigneeCur.getString(0),sec2PosX+10 ,temptopY ,paint);

			topY = topY+22;

			paint.setFakeBoldText(false);
			paint.setTextSize(8);

			// Each of the three address columns is split into 45-character pieces by
			// Utils.getsplitByNumber, and each piece goes 10 points lower than the one before.
			if(!ConsigneeCur.getString(1).isEmpty())
			{
				String address = ConsigneeCur.getString(1).trim();

				String[] lines = Utils.getsplitByNumber(address, 45);

				for(int i=0;i<lines.length;i++ ) {

					canvas.drawText(lines[i],sec2PosX+10,topY,paint);
					topY = topY + 10;
				}

			}

			if(!ConsigneeCur.getString(2).isEmpty())
			{
				String address2 =  ConsigneeCur.getString(2).trim();

				String[] lines = Utils.getsplitByNumber(address2, 45);

				for(int i=0;i<lines.length;i++ ) {

					canvas.drawText(lines[i],sec2PosX+10,topY,paint);
					topY = topY + 10;
				}

			}

			if(!ConsigneeCur.getString(3).isEmpty())
			{
				String address3 =  ConsigneeCur.getString(3).trim();

				String[] lines = Utils.getsplitByNumber(address3, 45);

				for(int i=0;i<lines.length;i++ ) {

					canvas.drawText(lines[i],sec2PosX+10,topY,paint);
					topY = topY + 10;
				}

			}


			if(!ConsigneeCur.getString(10).trim().isEmpty())
			{
				// The label is "GSTIN :" when gstTax is 1 and "TRN :" otherwise; the same rule is
				// used in the header.
				String gstinNo =  (Utils.getApplicationFeatures().gstTax == 1?"GSTIN :":"TRN :")+ ConsigneeCur.getString(10);
				canvas.drawText(gstinNo,sec2PosX+10,topY,paint);
				topY = topY + 10;

			}

			// Joins city, country, state and PIN into one line. With all four: "City,Country,State-PIN".
			// With only a PIN: "PIN :PIN".
			String combineCS="";

			if(!ConsigneeCur.getString(4).isEmpty())
			{
				combineCS=combineCS+ConsigneeCur.getString(4).trim();
			}
			if(!ConsigneeCur.getString(5).isEmpty())
			{
				String custState =  (combineCS.trim().isEmpty()?(ConsigneeCur.getString(5).trim()):","+ConsigneeCur.getString(5).trim());
				combineCS=combineCS+custState;

			}

			if(!ConsigneeCur.getString(6).isEmpty())
			{
				String custCountry =  (combineCS.trim().isEmpty()?(ConsigneeCur.getString(6).trim()):","+ConsigneeCur.getString(6).trim());
				combineCS=combineCS+custCountry;

			}

			if(!ConsigneeCur.getString(7).isEmpty())
			{
				String custPin =  ConsigneeCur.getString(7).trim();

				combineCS=combineCS+(combineCS.trim().isEmpty()?"PIN :":"-")+custPin;
			}
			
			// The joined line is the last one drawn, so topY is not advanced after it.
			if(!combineCS.isEmpty())
			{
				canvas.drawText(combineCS,sec2PosX+10,topY,paint);
			}



		}else
		{
			paint.setFakeBoldText(true);
			paint.setTextSize(10);
			canvas.drawText( MasterCur.getString(4),sec2PosX+10 ,temptopY ,paint);

			topY = topY+22;

			paint.setFakeBoldText(false);
			paint.setTextSize(8);

			// The fallback splits the master address only when it is longer than 48 characters;
			// shorter addresses are drawn as one line.
			if(MasterCur.getString(5).length()>48){

				String address =  MasterCur.getString(5).trim();



				String[] lines = Utils.getsplitByNumber(address, 45);

				for(int i=0;i<lines.length;i++ ) {

					canvas.drawText(lines[i],sec2PosX+10,topY,paint);
					topY = topY + 10;
				}
			}else{
				canvas.drawText( MasterCur.getString(5),sec2PosX+10 ,topY ,paint);
				topY = topY+10;
			}


			if(MasterCur.getString(10).trim().length()>0)
			{
				String gstinNo =  (Utils.getApplicationFeatures().gstTax == 1?"GSTIN :":"TRN :")+ MasterCur.getString(10);
				canvas.drawText(gstinNo,sec2PosX+10,topY,paint);
				topY = topY + 10;

			}

			// Unlike the buyer block in the header, this state line carries no state code.
			if(MasterCur.getString(11).trim().length()>0)
			{
				String gstinNo =  "State : "+ MasterCur.getString(11);
				canvas.drawText(gstinNo,sec2PosX+10,topY,paint);
			}


		}






	}

	/**
	 * Draws the amount in words 10 points below topY. When gstTax is not 1000 and the company is
	 * registered, it also draws a tax table from x 280 to the right margin, one 12-point row per
	 * summary row, then a total row, the vertical rules and the tax amount in words. The caller
	 * passes a topY just under the grand total, and HSNSUMMARYSIZE reserves the space. It advances
	 * the shared baseLine.
	 */
	private void createHSNArea(int HSNSummaryRow, int topY,double Amount) {
		// HSN/SAC TAX GRID START
		baseLine = topY+10 ;
		leftMargin = MARGIN_LEFT;

		System.out.println("#### : HSN : STRAT :"+baseLine );

		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(10);
		canvas.drawText("Amount Chargeable (in words)", leftMargin+10, baseLine, paint);
		paint.setFakeBoldText(true);
		// The amount is converted to words and prefixed with the main currency name.
		canvas.drawText(dbUtils.getMainCurrency()+ " " + EnglishNumberToWords.convert(Amount), leftMargin + 10, baseLine + 10, paint);
		paint.setFakeBoldText(false);
		paint.setTextSize(NORMAL_SIZE);

		// Moves past the two lines of the amount in words.
		baseLine+=20;


		if(permissions.gstTax != 1000)
		 {
				 if(!dbUtils.isUnregisteredCompany())
				 {
					 	 canvas.drawLine(280, baseLine, MARGIN_RIGHT, baseLine, paint);
						 paint.setFakeBoldText(true);
						 canvas.drawText("Vat%", 280+3, baseLine + 15, paint);
						 canvas.drawText("Assesable Value", 330, baseLine + 15, paint);
						 canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 15, paint);

						 // Keeps the top of the table so the vertical rules can be drawn down once
						 // the row count is known.
						 int tempTopY = baseLine;

						 paint.setFakeBoldText(false);

						 // The heading row of the table is 22 points tall.
						 baseLine+=22;

						 System.out.println("#### : HSN : HEAD END :"+baseLine );


						 canvas.drawLine(280, baseLine, MARGIN_RIGHT, baseLine, paint);

						 double TotalTax = 0;
						 double TotalAssesble = 0;
						 // Each row is 12 points high, which matches the 12 per row reserved in
						 // the constructor's HSNSUMMARYSIZE.
						 for (int i = 0; i < HSNSummaryRow; i++) {
							 HSNSummaryCur.moveToPosition(i);

							 // Print Data

							 paint.setTextAlign(Paint.Align.LEFT);


							 double assesble = 0;

							 double taxRate = 0;
							 double CGST = 0;
							 double SGST = 0;
							 double IGST = 0;

							 assesble = HSNSummaryCur.getDouble(1);
							 taxRate = SGST = dbUtils.roundValue(HSNSummaryCur.getDouble(4), currencyNOD);
							 IGST = CGST = dbUtils.roundValue(HSNSummaryCur.getDouble(5), currencyNOD);


							 paint.setTextAlign(Paint.Align.RIGHT);

							 double sgstamt = dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
							 double cgstamt = dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);

							 // The totals add up the rounded values, so each total equals the sum
							 // of the figures printed above it.
							 TotalTax = TotalTax + sgstamt;
							 TotalAssesble = TotalAssesble + dbUtils.roundValue(assesble, currencyNOD);

							 // Column 7 is printed with Java's default double text, so a rate of 5
							 // shows as "5.0%".
							 canvas.drawText((HSNSummaryCur.getDouble(7)) + "%", 280 + 38, baseLine + 12, paint);

							 // Right-aligned at x 433, just left of the rule at 435 that ends the
							 // assessable-value column.
							 canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(assesble, currencyNOD)), 280 + 153, baseLine + 12, paint);

							 canvas.drawText(String.format("%." + currencyNOD + "f", sgstamt), MARGIN_RIGHT - 2, baseLine + 12, paint);


							 baseLine = baseLine + 12;
							 canvas.drawLine(280, baseLine, MARGIN_RIGHT, baseLine, paint);

						 }

						 // One more 12-point row for the totals; their text sits 3 points above
						 // the closing line.
						 baseLine += 12;
						 canvas.drawLine(280, baseLine, MARGIN_RIGHT, baseLine, paint);

						 paint.setTextAlign(Paint.Align.LEFT);
						 // Clearing every flag also drops fake bold, which is then set again on
						 // purpose for the total row.
						 paint.setFlags(0);
						 paint.setFakeBoldText(true);
						 paint.setTextSize(NORMAL_SIZE);
						 canvas.drawText("Total", 280 + 3, baseLine - 3, paint);

						 paint.setTextAlign(Paint.Align.RIGHT);
						 canvas.drawText(String.format("%." + currencyNOD + "f", TotalTax), MARGIN_RIGHT - 2, baseLine-3, paint);
						 canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(TotalAssesble, currencyNOD)), 280 + 153, baseLine - 3, paint);

						 paint.setFlags(0);
						 paint.setFakeBoldText(false);
						 paint.setTextSize(TITLE_SIZE - 4);

						 // Rules at x 280, 320 and 435 run from the heading top to the total line,
						 // separating rate, assessable value and tax amount.
						 canvas.drawLine(280, baseLine, 280, tempTopY, paint);
						 canvas.drawLine(435, baseLine, 435, tempTopY, paint);
						 canvas.drawLine(280 + 40, baseLine, 280 + 40, tempTopY, paint);

						 paint.setTextAlign(Paint.Align.LEFT);

						 canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
						 // Fake bold for the tax amount in words; the setFlags(0) at the end of
						 // the method removes it.
						 paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
						 canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(TotalTax), leftMargin + 115, baseLine + 10, paint);
						 baseLine = baseLine + 10;
					 }
		 }

		// Runs on every path, so later drawing never starts in bold whichever branch was taken.
		paint.setFlags(0);
	}

	/**
	 * Shared vertical and horizontal cursor. Each drawing method reads it and moves it on;
	 * drawPage relies on the header leaving baseLine on the first item row.
	 */
	int baseLine, leftMargin;

	/**
	 * Draws the title and page counter, the outer border, the number and date cells, the company
	 * block on the left, the buyer block on the right, the optional shipping block and the column
	 * headings. It then leaves baseLine on the first item row and HEADING_TOP at the heading row.
	 */
	private void createPageHeaders() {

		baseLine = MARGIN_TOP_START;
		leftMargin = 296;

		// Other methods move these cursors, so each header resets them to their only row first.
		CompanyCur.moveToFirst();
		MasterCur.moveToFirst();

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TITLE_SIZE);
		paint.setStyle(Style.FILL);
		// leftMargin 296 is about the middle of the default 595-point page, so the centred title
		// sits mid-page.
		canvas.drawText("Sales Order", leftMargin, baseLine, paint);

		paint.setTextSize(8);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText("Page " + PageNo + " of " + totalpages, MARGIN_RIGHT-3, baseLine + 10, paint);

		// 32 + 768 gives a border bottom of 800; the border top, rectfr, is 44.
		rectto = baseLine + 768;
		baseLine = baseLine + 12;
		rectfr = baseLine;
		paint.setFakeBoldText(true);
		paint.setStyle(Style.STROKE);
		canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);

		paint.setFakeBoldText(false);


		paint.setStyle(Style.FILL);

		paint.setTextAlign(Align.LEFT);
		//
		int txtTopPad = 10;

		// The horizontal rule closes the number and date row, and the short vertical rule at x 430
		// separates the two cells.
		canvas.drawLine(300, baseLine+14, MARGIN_RIGHT, baseLine+14, paint);
		canvas.drawLine(430, baseLine, 430, baseLine+14, paint);

		paint.setTextSize(8);
		//1st Pair.
		canvas.drawText("INV NO", 304, baseLine+10, paint);
		paint.setFakeBoldText(true);
		canvas.drawText(MasterCur.getString(0), 334, baseLine+10, paint);

		//2nd Pair.
		paint.setFakeBoldText(true);
		canvas.drawText("DATE ", 440, baseLine+10, paint);
		// The stored date is read as year-month-day and printed as day/month/year.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate;
		try {
			startDate = df.parse(MasterCur.getString(1).trim());
		} catch (Exception e) {
			e.printStackTrace();
			startDate = null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String newDateStr = sdf.format(startDate);

		paint.setTextSize(9);
		canvas.drawText(newDateStr, 470, baseLine + 10, paint);


		paint.setFakeBoldText(true);

		// Top of the invoice number row; the buyer address column is placed relative to it.
		int headerTopY = baseLine;

		//subHeading
		baseLine += 12;

		paint.setTextAlign(Paint.Align.LEFT);

		leftMargin = MARGIN_LEFT + 2;
		paint.setTextSize(TITLE_SIZE);
		paint.setFakeBoldText(true);
		// The company name from column 3 is printed at title size, then columns 4 to 10 one line
		// each, 10 points apart.
		canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
		paint.setFakeBoldText(false);

		paint.setTextSize(8);
		baseLine = baseLine + txtTopPad;
		canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);

		baseLine = baseLine + txtTopPad;
		canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);

		baseLine = baseLine + txtTopPad;
		canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);

		baseLine = baseLine + txtTopPad;
		// An empty PIN prints an empty string but still takes up its line, so the block height
		// stays the same.
		canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint);

		baseLine = baseLine + txtTopPad;
		canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);

		baseLine = baseLine + txtTopPad;
		canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);

		baseLine = baseLine + txtTopPad;
		canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);


		baseLine = baseLine + txtTopPad;

		// The tax-number line appears only when gstTax is not 1000 and the company is registered.
		// With it, the block ends at 154 (header 44, name 56, seven lines to 126, then +10, +10
		// and +8); without it, at 144.
		if (Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
			canvas.drawText((Utils.getApplicationFeatures().gstTax == 1?"GSTIN :":"TRN :")+ CompanyCur.getString(12), leftMargin, baseLine, paint);
			baseLine = baseLine + txtTopPad;
		}


		// Drawn at the current baseline without moving it; only the 8 points after this are added.
		if (CompanyCur.getString(35).trim().length() > 0) {
			canvas.drawText("FSSAI No :" + CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
		}

		baseLine = baseLine + 8;

		/*Column2*/

		int sec2PosX = 310;

		// The buyer column is placed from headerTopY, not from the end of the company block, so
		// the two columns are laid out independently.
		canvas.drawText("Buyer Address,", 304 ,headerTopY +28 ,paint);

		paint.setFakeBoldText(true);
		paint.setTextSize(TITLE_SIZE-2);



		canvas.drawText( MasterCur.getString(4),sec2PosX ,headerTopY +37 ,paint);


		int topY = headerTopY +47;

		paint.setFakeBoldText(false);
		paint.setTextSize(8);

		// Same rule as the shipping block: only addresses over 48 characters are split into
		// 45-character lines.
		if(MasterCur.getString(5).length()>48){

			String address =  MasterCur.getString(5).trim();

			String[] lines = Utils.getsplitByNumber(address, 45);

			for(int i=0;i<lines.length;i++ ) {

				canvas.drawText(lines[i],sec2PosX,topY,paint);
				topY = topY + 10;
			}
		}else{
			canvas.drawText( MasterCur.getString(5),sec2PosX ,topY ,paint);
			topY = headerTopY +57;
		}


		if(MasterCur.getString(10).trim().length()>0)
		{
			String gstinNo =  (Utils.getApplicationFeatures().gstTax == 1?"GSTIN :":"TRN :")+ MasterCur.getString(10);
			canvas.drawText(gstinNo,sec2PosX,topY,paint);
			topY = topY + 10;

		}

		if(MasterCur.getString(11).trim().length()>0)
		{


			// The state code is looked up by dbUtils.getStateCode from the trimmed state name.
			String gstinNo =  "State : "+ MasterCur.getString(11)+" Code : "+dbUtils.getStateCode(MasterCur.getString(11).trim());
			canvas.drawText(gstinNo,sec2PosX,topY,paint);
			topY = topY + 10;
		}


		// The shipping block starts 10 points below a rule at the current buyer-block bottom, at x
		// 300.
		if(permissions.CA == 1)
		{
			canvas.drawLine(300, topY, MARGIN_RIGHT, topY, paint);

			PrintConsigneeDetails(topY + 10, 300);
		}
		
		

		// Adds the 50-point shipping allowance so the heading row sits below that block.
		baseLine = baseLine+LINE_MARGIN_WIDTH_CONSIGNEE;

		int ColumnMidPosX = 0;

		// Divider between the company and buyer columns, from the border top at 44 down to the
		// heading row.
		canvas.drawLine(300, MARGIN_TOP_START+12, 300, baseLine, paint);

		canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

		//Print Title
		canvas.drawText("SL", MARGIN_SL+4, baseLine+10, paint);
		ColumnMidPosX = MARGIN_ITEM_NAME+10;
		canvas.drawText("ITEM NAME ", ColumnMidPosX, baseLine + 10, paint);

		// Each heading is centred between its boundaries; for example, RATE with a unit column
		// sits at 429 + (474 − 429) / 2 = 451 by default.
		paint.setTextAlign(Paint.Align.CENTER);

		if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {


			// A positive tax margin splits the HSN span into separate HSN and TAX% headings.
			if(MARGIN_TAX>0)
			 {
				 ColumnMidPosX = MARGIN_HSN+((MARGIN_TAX-MARGIN_HSN)/2);
				 canvas.drawText(" HSN", ColumnMidPosX, baseLine + 10, paint);

				 ColumnMidPosX = MARGIN_TAX+((MARGIN_QTY-MARGIN_TAX)/2);
				 canvas.drawText("TAX%", ColumnMidPosX, baseLine + 10, paint);

			 }else {
								ColumnMidPosX = MARGIN_HSN+((MARGIN_QTY-MARGIN_HSN)/2);
								canvas.drawText(" HSN", ColumnMidPosX, baseLine + 10, paint);
									}
		}


		if(Utils.getApplicationFeatures().freeQty == 1)
		 {
			 // The quantity span ends at MRP when MRP is printed and has a column, otherwise at
			 // RATE; the same right edge is used for rows and rules.
			 ColumnMidPosX = MARGIN_QTY+(((dbUtils.isMrpInPrint()&&MARGIN_MRP>0?MARGIN_MRP:MARGIN_RATE)-MARGIN_QTY)/2);
			 canvas.drawText("QUANTITY", ColumnMidPosX, baseLine + 10, paint);

			 ColumnMidPosX = MARGIN_QTY +(((MARGIN_BILLQTY -MARGIN_QTY)/2));
			 canvas.drawText("SHIPPED",ColumnMidPosX , baseLine + 20, paint);

			 ColumnMidPosX = MARGIN_BILLQTY+((((dbUtils.isMrpInPrint()&&MARGIN_MRP>0?MARGIN_MRP:MARGIN_RATE)-MARGIN_BILLQTY)/2));
			 canvas.drawText("BILLED", ColumnMidPosX, baseLine + 20, paint);

		 }else {
					 ColumnMidPosX = MARGIN_QTY+(((dbUtils.isMrpInPrint()&&MARGIN_MRP>0?MARGIN_MRP:MARGIN_RATE)-MARGIN_QTY)/2);
					 canvas.drawText("QUANTITY", ColumnMidPosX, baseLine + 10, paint);
				}

			if (dbUtils.isMrpInPrint() && MARGIN_MRP>0) {
				ColumnMidPosX = MARGIN_MRP+((MARGIN_RATE-MARGIN_MRP)/2);
				canvas.drawText("MRP", ColumnMidPosX, baseLine + 10, paint);
			}

			// With a unit column, RATE and UNIT are separate. Without one, RATE reaches to DISC
			// and each row prints "Per <unit>" under the rate.
			if(MARGIN_UNIT>0)
			{
				ColumnMidPosX = MARGIN_RATE+((MARGIN_UNIT-MARGIN_RATE)/2);
				canvas.drawText("RATE", ColumnMidPosX, baseLine + 10, paint);

				ColumnMidPosX = MARGIN_UNIT+((MARGIN_DESC-MARGIN_UNIT)/2);
				canvas.drawText("UNIT", ColumnMidPosX, baseLine + 10, paint);

			}else {
				ColumnMidPosX = MARGIN_RATE+((MARGIN_DESC-MARGIN_RATE)/2);
				canvas.drawText("RATE", ColumnMidPosX, baseLine + 10, paint);
			}




			ColumnMidPosX = MARGIN_DESC+((MARGIN_AMOUNT-MARGIN_DESC)/2);
			canvas.drawText("DISC", ColumnMidPosX, baseLine + 10, paint);




		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText("AMOUNT", MARGIN_RIGHT-3, baseLine + 10, paint);

		// Recorded before baseLine moves, so the column rules start at the top of the heading row.
		HEADING_TOP = baseLine;

		// The heading row is 22 points tall and the first item baseline is 10 below its closing
		// rule. With the 154 example that gives 186.
		baseLine = baseLine + 22;
		canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);


		paint.setTextAlign(Paint.Align.LEFT);




		baseLine = baseLine + 10;
	}


	/**
	 * Draws the bank and payment lines, the declaration, the signature box and the closing note,
	 * then redraws the outer border. It starts at a fixed y of 705 wherever the items ended,
	 * because the caller has already reserved the space. It also sets totalsPrinted.
	 */
	private void createpageFooter() {
		totalsPrinted = true;

		paint.setTextAlign(Align.LEFT);
		leftMargin = MARGIN_LEFT;
		baseLine = 705;
		

		// Bank lines are drawn only when column 24 is "Yes": four lines from 705 to 735, with the
		// column 36 payment ID at 755. Without bank details, that ID goes at 715.
		if(CompanyCur.getString(24).trim().equals("Yes")) // Active
		{
			canvas.drawText("Bank Details",leftMargin+10, baseLine,paint);

			paint.setFakeBoldText(true);
			canvas.drawText("Bank Name :"+CompanyCur.getString(25).trim(),leftMargin+60, baseLine,paint);
			canvas.drawText("Branch Name :"+CompanyCur.getString(26).trim(),leftMargin+60, baseLine+10,paint);
			canvas.drawText("Ac No :"+CompanyCur.getString(27).trim(),leftMargin+60, baseLine+20,paint);
			canvas.drawText("IFSC Code :"+CompanyCur.getString(28).trim(),leftMargin+60, baseLine+30,paint);

			 if(CompanyCur.getString(36).trim().length()>0) {

				 paint.setTextSize(MIDIUM_SIZE);
				 canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 50, paint);
				 paint.setTextSize(8);
			 }
			paint.setFakeBoldText(false);
		}else
		{
			if(CompanyCur.getString(36).trim().length()>0) {

				paint.setFakeBoldText(true);
				paint.setTextSize(MIDIUM_SIZE);
				canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 10, paint);
				paint.setTextSize(8);
				paint.setFakeBoldText(false);
			}
		}

		// 705 + 60 = 765, the baseline for the declaration heading.
		baseLine = baseLine + 60;

		// The declaration text is fetched for the "ORDER" voucher type and the value in master
		// column 12.
		String DeclarationText = dbUtils.getVoucherDeclaration("ORDER",MasterCur.getString(12));

		if(DeclarationText.length()>0)
		{
			canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);

			baseLine = baseLine + 10;

			paint.setFlags(0);
			paint.setTextSize(NORMAL_SIZE);
			paint.setTextAlign(Paint.Align.LEFT);

			// Split into 53-character pieces and capped at three lines, drawn at 775, 785 and 795
			// without moving baseLine.
			String[] lines = Utils.getsplitByNumber(DeclarationText.trim(),53);

			for(int i=0;i<lines.length && i<3;i++ ) {

				canvas.drawText(lines[i],leftMargin+10,baseLine+(i*10),paint);
			}

		}else {
			// Both branches leave baseLine at 775, so the signature box always starts at 755.
			baseLine = baseLine + 10;
		}




		paint.setStyle(Style.STROKE);

		// The signature box runs from 755 down to the border bottom; its left edge is 350 when
		// dbUtils reports a payment QR in print for the company, otherwise 290.
		if(dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany())
		{
			canvas.drawRect(350, baseLine-20, MARGIN_RIGHT, rectto, paint);

		}else
		{
			canvas.drawRect(290, baseLine-20, MARGIN_RIGHT, rectto, paint);
		}



		paint.setStyle(Style.FILL);
		paint.setTextAlign(Align.RIGHT);
		paint.setTextSize(8);
		paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		// Drawn right-aligned at x 550, 10 points below the box top.
		canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine-10, paint);

		paint.setFlags(0);
		// The signatory line sits 3 points above the border bottom. The computer-generated note
		// sits 10 points below it, outside the border.
		canvas.drawText("Authorised Signatory", 550, rectto-3, paint);
		paint.setTextAlign(Align.CENTER);
		canvas.drawText("This is a Computer Generated Invoice", 296, rectto+10, paint);
		paint.setTextAlign(Align.LEFT);
		


		baseLine = baseLine + 20;

		paint.setColor(Color.BLACK);
		paint.setFakeBoldText(true);

		paint.setStyle(Style.STROKE);
		// Leaves the shared paint in stroke style and bold; the next header sets fill style before
		// drawing its title.
		canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);

	}

	/**
	 * Draws the vertical column rules from starttopY to stoptopY and a horizontal rule at stoptopY
	 * that closes the table. The set of columns mirrors the heading logic in createPageHeaders, so
	 * a column change must be made in both places.
	 */
	private void drawDataColumn(int starttopY,int stoptopY) {

		canvas.drawLine(MARGIN_ITEM_NAME, starttopY, MARGIN_ITEM_NAME, stoptopY, paint);

		if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany())
			 {
				canvas.drawLine(MARGIN_HSN, starttopY, MARGIN_HSN, stoptopY, paint);

					if(MARGIN_TAX>0) {

						canvas.drawLine(MARGIN_TAX, starttopY, MARGIN_TAX, stoptopY, paint);
									   }
			 }

			if(Utils.getApplicationFeatures().freeQty == 1)
			 {

			 	// The billed divider and the shipped/billed rule start 12 points down, under the
			 	// QUANTITY caption.
			 	canvas.drawLine(MARGIN_BILLQTY, starttopY+12, MARGIN_BILLQTY, stoptopY, paint);
				canvas.drawLine(MARGIN_QTY, starttopY+12, dbUtils.isMrpInPrint()&&MARGIN_MRP>0?MARGIN_MRP:MARGIN_RATE, starttopY+12, paint);
			 }

			canvas.drawLine(MARGIN_QTY, starttopY, MARGIN_QTY, stoptopY, paint);


			if(MARGIN_UNIT>0)
			 {

				 canvas.drawLine(MARGIN_UNIT, starttopY, MARGIN_UNIT, stoptopY, paint);

			 }






		 if (dbUtils.isMrpInPrint() && MARGIN_MRP>0) {
			canvas.drawLine(MARGIN_MRP, starttopY, MARGIN_MRP, stoptopY, paint);

		}

			canvas.drawLine(MARGIN_RATE, starttopY, MARGIN_RATE, stoptopY, paint);
			canvas.drawLine(MARGIN_DESC, starttopY, MARGIN_DESC, stoptopY, paint);
			canvas.drawLine(MARGIN_AMOUNT, starttopY, MARGIN_AMOUNT, stoptopY, paint);
			canvas.drawLine(MARGIN_LEFT, stoptopY, MARGIN_RIGHT, stoptopY, paint);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void drawPage(PdfDocument.Page page, int i)
	 {


		canvas = page.getCanvas();

		// Set before the header, which prints it in "Page x of y".
		PageNo = i + 1;
		createPageHeaders();

		leftMargin = MARGIN_LEFT;
		
		
		if (i == 0)// Print First Page
		 {

				 // Each row is checked against the footer line before anything is drawn for it, so
				 // a row is never split across pages.
				 for (int k = 0; k < DetailCur.getCount(); k++) {
					 DetailCur.moveToPosition(k);

				 	String temp= DetailCur.getString(1);

					 int lineCount=1;

				 	//Calculate Item Height
				 	paint.getTextBounds(temp, 0, temp.length(), bounds);
				 	int proWidth= bounds.width();

				 	if(proWidth>(MARGIN_HSN - MARGIN_ITEM_NAME))
					{
						lineCount=2;
					}


					 // Reserves 10 points for a one-line name and 25 for a wrapped one. If that
					 // passes 715, the column rules are closed at that height and the loop stops;
					 // the rest go to the next page.
					 int totalItemHeight = baseLine + (lineCount==1?10:25);

					if(totalItemHeight>MARGIN_TOP_FOOTER_START) {
						drawDataColumn(HEADING_TOP, totalItemHeight);
						break;
					}

					// Updated only after the fit check passes, so it always names a row that was
					// actually drawn.
					lastPrintItemPosition = k;

					paint.setTextAlign(Paint.Align.LEFT);

					 canvas.drawText(String.valueOf(k+1), MARGIN_SL + 2, baseLine, paint);

					int isnaln;

					if(proWidth>(MARGIN_HSN - MARGIN_ITEM_NAME))
					{
						// The average character width of the whole name is used as the gap between
						// words; a 40-character name measuring 200 points gives 5-point gaps.
						int parWidth = bounds.width()/(temp.length());
						String[] descArr = temp.split(" ");
						int lastwidth = 10;
						isnaln=0;
						for (int j = 0; j < descArr.length ; j++)
						{

							paint.getTextBounds(descArr[j].trim(), 0, descArr[j].trim().length(), bounds);

							if ((lastwidth + MARGIN_ITEM_NAME+bounds.width()) <= MARGIN_HSN) {
								canvas.drawText(descArr[j].trim(), MARGIN_ITEM_NAME + lastwidth, baseLine+isnaln, paint);
								lastwidth = lastwidth + bounds.width() + parWidth;

							} else {
								isnaln=isnaln+10;
								canvas.drawText(descArr[j].trim(), MARGIN_ITEM_NAME + 10, baseLine + isnaln, paint);
								lastwidth = bounds.width() + parWidth + 10;

							}
						}
					}else
					{
							// A one-line name adds no depth, so isnaln is 0.
							canvas.drawText(temp, MARGIN_ITEM_NAME + 10, baseLine, paint);

							//Assing Last one because of next upcoming item.
							isnaln=0;
					}

					 paint.setTextAlign(Paint.Align.LEFT);
					if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {

						if(MARGIN_TAX>0)
						 {
							 // The HSN code from column 2 goes at the left of the HSN column; the
							 // tax percent from column 8 is centred in the tax column.
							 canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);

							 paint.setTextAlign(Paint.Align.CENTER);
							 canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX+((MARGIN_QTY-MARGIN_TAX)/2), baseLine, paint);

							 paint.setTextAlign(Paint.Align.LEFT);
						 }else {



							 canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
								 					}

					}



					 paint.setTextAlign(Paint.Align.RIGHT);

					// With free quantity, the sum of columns 19 and 20 is right-aligned in the
					// column ending at MARGIN_BILLQTY, and column 19 alone in the column ending at
					// the quantity right edge. Decimals come from column 26.
					if (Utils.getApplicationFeatures().freeQty == 1) {
						if (MARGIN_UNIT > 0)
							{
								canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);
								canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
							}
						else {
								// With no unit column, the unit name from column 24 is appended. A
								// second line shows the alternate quantities (columns 21 and 22)
								// with unit column 25 at column 27's decimals, unless that unit is
								// blank or "Not Applicable".
								canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
								canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19))+ " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);


							 // Forces at least 10 points of depth so the second unit line sits
							 // under the first even when the name did not wrap.
							 if(isnaln<=0)
							 {
								isnaln = isnaln+10;
							 }

								if(DetailCur.getString(25).trim().length()>0 && !DetailCur.getString(25).trim().equals("Not Applicable"))
								{
									 canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",(DetailCur.getDouble(21) + DetailCur.getDouble(22)))+ " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + isnaln, paint);
									 canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + isnaln, paint);
								}

							}
					} else {

							if (MARGIN_UNIT > 0)
							canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
							else {
								canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);


								if(isnaln<=0)
								{
									isnaln = isnaln+10;
								}

								if(DetailCur.getString(25).trim().length()>0 && !DetailCur.getString(25).trim().equals("Not Applicable"))
								{
									 canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",(DetailCur.getDouble(21))) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + isnaln, paint);
								}
							}
						}

					paint.setTextAlign(Paint.Align.RIGHT);

					 if (dbUtils.isMrpInPrint() && MARGIN_MRP>0)
					 {
						 // MRP from column 18 is left blank when it is zero or negative.
						 canvas.drawText(DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);

					 }

					 if(MARGIN_UNIT>0)
					 {
						 // The rate from column 6 uses money decimals; column 5 is shown in the
						 // UNIT column when that column exists.
						 canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
						 canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
					 }else{
						 canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
						 if(isnaln<=0)
						 {
							 isnaln = isnaln+10;
						 }
						 // Without a unit column, the unit from column 23 goes one line under the
						 // rate as "Per ...", which also makes the row at least 10 points deeper.
						 canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine+isnaln, paint);
					 }
					 // Column 10 goes into the DISC column, formatted with MRApplication.decimal;
					 // the line amount from column 17 is right-aligned at the border.
					 canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);


					 canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 3, baseLine, paint);

					  // Rows are 15 points apart plus the extra depth; a one-line name with no
					  // unit column still advances 25 because isnaln was forced to 10.
					  baseLine = baseLine + 15+(isnaln);
				}

			 // The totals block is drawn only when the last item is on this page and the ledger
			 // rows, the 20pt gap and the HSN summary all fit above 715, the ledger rows ending
			 // above the grand-total line. Otherwise the table is
			 // closed at 715 and the totals go to the next page.
			 if(lastPrintItemPosition+1==DetailCur.getCount())
			 {

				 // Example: baseLine 400, two ledger rows and a 110-point summary give 400 + 20 +
				 // 20 + 110 = 550. The limit is min(715, 573 + 110) = 683, so the totals fit on
				 // this page.
				 if((baseLine + (LedgerCur.getCount() * 10) +20+HSNSUMMARYSIZE)< Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE))
				 {
					 DataSubTotalCur.moveToPosition(0);
					 //Print Last SubTotal


					 paint.setTextAlign(Paint.Align.RIGHT);
					 // The subtotal from DataSubTotalCur column 0 goes 10 points below the last
					 // row, its label right-aligned at the HSN edge.
					 baseLine = baseLine + 10;
					 canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
					 canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 3, baseLine, paint);

					 baseLine = baseLine + 10;

					 paint.setFakeBoldText(true);

					 // Ledger rows print the name from column 0 and the amount from column 2, 10
					 // points apart, in bold.
					 for (int kk = 0; kk < LedgerCur.getCount(); kk++) {
						 LedgerCur.moveToPosition(kk);
						 canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
						 canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 3, baseLine, paint);
						 baseLine = baseLine + 10;
					 }

					 paint.setTextSize(TOTAL_SIZE);
					 // The grand total from master column 2 is drawn at the fixed
					 // MARGIN_TOP_LAST_TOTAL_FIELD, not after the ledger rows, so it lands at the
					 // same y however many rows there are.
					 canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT-2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
					 paint.setTextSize(8);


					 // The rule above the grand total spans only the amount column, 1 point below
					 // MARGIN_TOP_LAST_ITEMFIELD.
					 canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);

					 paint.setFakeBoldText(false);

					 // create Table
					 drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);
					 // create Amount in Word and Summary.
					 createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2, MasterCur.getDouble(2));
					 // Print Footer.
					 createpageFooter();


				 }else {
						// The table is closed at 715. On the next page, every item counts as
						// drawn, so that page takes the totals branch.
						baseLine = MARGIN_TOP_FOOTER_START;
						drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
						// Just Print Formatted Table
					   }

			 }

		}else {
				//Print Next Page onwards.
			
			
			if(lastPrintItemPosition+1==DetailCur.getCount())
			{

				// The totalsPrinted guard stops a page after the one that drew the totals from
				// drawing them again. Here the subtotal goes on the first row baseline the header
				// left, with no extra 10-point gap.
				if(!totalsPrinted && (baseLine + (LedgerCur.getCount() * 10) +20 +HSNSUMMARYSIZE)< Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE))
				{
					DataSubTotalCur.moveToPosition(0);
					paint.setTextAlign(Paint.Align.RIGHT);

					paint.setFakeBoldText(true);
					canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
					canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 3, baseLine, paint);
					baseLine = baseLine + 10;

					for (int kk = 0; kk < LedgerCur.getCount(); kk++) {
						LedgerCur.moveToPosition(kk);
						canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
						canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT-3, baseLine, paint);

						baseLine = baseLine + 10;
					}

					paint.setTextSize(TOTAL_SIZE);
					canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
					paint.setTextSize(8);


					canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);

					paint.setFakeBoldText(false);

					// create Table
					drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);

					// create Amount in Word and Summary.
					createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD+2,MasterCur.getDouble(2));
					// Print Footer.
					createpageFooter();


				}
			}
			else {

				// Resumes after the last drawn row. The row logic repeats the first-page loop line
				// for line, so a change to one must be made to both.
				for (int k = lastPrintItemPosition+1; k < DetailCur.getCount(); k++)
				{
					DetailCur.moveToPosition(k);

					String temp= DetailCur.getString(1);

					int lineCount=1;

					//Calculate Item Height
					paint.getTextBounds(temp, 0, temp.length(), bounds);
					int proWidth= bounds.width();

					if(proWidth>(MARGIN_HSN - MARGIN_ITEM_NAME))
					{
						lineCount=2;
					}


					int totalItemHeight = baseLine + (lineCount==1?10:25);

					if(totalItemHeight>MARGIN_TOP_FOOTER_START) {
						drawDataColumn(HEADING_TOP, totalItemHeight);
						break;
					}

					lastPrintItemPosition = k;

					paint.setTextAlign(Paint.Align.LEFT);

					canvas.drawText(String.valueOf(k+1), MARGIN_SL + 2, baseLine, paint);

					int isnaln;

					if(proWidth>(MARGIN_HSN - MARGIN_ITEM_NAME))
					{

						int parWidth = bounds.width()/(temp.length());
						String[] descArr = temp.split(" ");
						int lastwidth = 10;
						isnaln=0;
						for (int j = 0; j < descArr.length ; j++)
						{

							paint.getTextBounds(descArr[j].trim(), 0, descArr[j].trim().length(), bounds);

							if ((lastwidth + MARGIN_ITEM_NAME+bounds.width()) <= MARGIN_HSN) {
								canvas.drawText(descArr[j].trim(), MARGIN_ITEM_NAME + lastwidth, baseLine+isnaln, paint);
								lastwidth = lastwidth + bounds.width() + parWidth;

							} else {
								isnaln=isnaln+10;
								canvas.drawText(descArr[j].trim(), MARGIN_ITEM_NAME + 10, baseLine + isnaln, paint);
								lastwidth = bounds.width() + parWidth + 10;

							}
						}
					}else
					{
						canvas.drawText(temp, MARGIN_ITEM_NAME + 10, baseLine, paint);

						//Assing Last one because of next upcoming item.
						isnaln=0;
					}

					paint.setTextAlign(Paint.Align.LEFT);
					if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {

						if(MARGIN_TAX>0)
						{
							canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);

							paint.setTextAlign(Paint.Align.CENTER);
							canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX+((MARGIN_QTY-MARGIN_TAX)/2), baseLine, paint);

							paint.setTextAlign(Paint.Align.LEFT);
						}else {



							canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
						}

					}



					paint.setTextAlign(Paint.Align.RIGHT);

					if (Utils.getApplicationFeatures().freeQty == 1) {
						if (MARGIN_UNIT > 0)
						{
							canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);
							canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
						}
						else {
							canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
							canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19))+ " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);


							if(isnaln<=0)
							{
								isnaln = isnaln+10;
							}

							if(DetailCur.getString(25).trim().length()>0 && !DetailCur.getString(25).trim().equals("Not Applicable"))
							{
								canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",(DetailCur.getDouble(21) + DetailCur.getDouble(22)))+ " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + isnaln, paint);
								canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + isnaln, paint);
							}

						}
					} else {

						if (MARGIN_UNIT > 0)
							canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);
						else {
							canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine, paint);


							if(isnaln<=0)
							{
								isnaln = isnaln+10;
							}

							if(DetailCur.getString(25).trim().length()>0 && !DetailCur.getString(25).trim().equals("Not Applicable"))
							{
								canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",(DetailCur.getDouble(21))) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_RATE) - 2, baseLine + isnaln, paint);
							}
						}
					}

					paint.setTextAlign(Paint.Align.RIGHT);

					if (dbUtils.isMrpInPrint() && MARGIN_MRP>0)
					{
						canvas.drawText(DetailCur.getDouble(18) <= 0 ? "" : String.format("%." + currencyNOD + "f", DetailCur.getDouble(18)), MARGIN_RATE - 2, baseLine, paint);

					}

					if(MARGIN_UNIT>0)
					{
						canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
						canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
					}else{
						canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
						if(isnaln<=0)
						{
							isnaln = isnaln+10;
						}
						canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine+isnaln, paint);
					}
					canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);

					canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 3, baseLine, paint);

					baseLine = baseLine + 15+(isnaln);
				}

				// Same end-of-items check and space test as on the first page; if it fails, the
				// table closes at 715 and the totals move on again.
				if(lastPrintItemPosition+1==DetailCur.getCount())
				{

					if((baseLine + LedgerCur.getCount() * 10+20 +HSNSUMMARYSIZE)< Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE))
					{
						DataSubTotalCur.moveToPosition(0);
						//Print Last SubTotal


						paint.setTextAlign(Paint.Align.RIGHT);
						baseLine = baseLine + 10;
						canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
						canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 3, baseLine, paint);

						baseLine = baseLine + 10;

						paint.setFakeBoldText(true);

						for (int kk = 0; kk < LedgerCur.getCount(); kk++) {
							LedgerCur.moveToPosition(kk);
							canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
							canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 3, baseLine, paint);
							baseLine = baseLine + 10;
						}

						paint.setTextSize(TOTAL_SIZE);
						canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT-2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
						paint.setTextSize(8);


						canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);

						paint.setFakeBoldText(false);

						// create Table
						drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);

						// create Amount in Word and Summary.
						createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD+2,MasterCur.getDouble(2));
						// Print Footer.
						createpageFooter();


					}else {
						baseLine = MARGIN_TOP_FOOTER_START;
						drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
						// Just Print Formatted Table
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
	 * Builds a payment string from a string resource. Its arguments are the company payment info,
	 * the company phone, an empty field, the grand total at currency decimals and the upper-case
	 * currency code. The string is encoded as a 98 × 98 QR bitmap; null is returned if encoding
	 * throws.
	 */
	private Bitmap getQrCode() {

		String qrVoucherNarration = context.getString(R.string.upi_qr_voucher_narration, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), "", String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), dbUtils.getCompanyCurrencyCode().toUpperCase());

		Bitmap qrImage = null;

		try {

			BarcodeEncoder barcodeEncoder = new BarcodeEncoder();

			qrImage = barcodeEncoder.encodeBitmap(qrVoucherNarration, BarcodeFormat.QR_CODE, 98, 98);


		} catch (Exception ignored) {

		}

		return qrImage;

	}

	/**
	 * Loads the active print-format row whose ServerId is the A4 format id and overwrites the page
	 * size, every column boundary and the item start. With no matching row the defaults stay.
	 * Columns are read by name, so a missing column makes getColumnIndexOrThrow throw an
	 * IllegalArgumentException out of the constructor.
	 */
	private void updateColumnFieldsAlignment()
	{
		Cursor cur = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'", new String[]{String.valueOf(dbUtils.getA4Format())});

		if(cur!=null)
		{
			if(cur.getCount()>0) {

				cur.moveToPosition(0);

				this.pageHeight = cur.getInt(cur.getColumnIndexOrThrow("PaperHeight"));
				this.pageWidth = cur.getInt(cur.getColumnIndexOrThrow("PaperWidth"));

				this.MARGIN_LEFT = cur.getInt(cur.getColumnIndexOrThrow("LeftMargin"));
				this.MARGIN_SL = cur.getInt(cur.getColumnIndexOrThrow("Sln"));
				this.MARGIN_ITEM_NAME = cur.getInt(cur.getColumnIndexOrThrow("ItemName"));
				this.MARGIN_HSN = cur.getInt(cur.getColumnIndexOrThrow("HSN"));
				// A zero in the Tax column keeps the layout without a tax column.
				this.MARGIN_TAX = cur.getInt(cur.getColumnIndexOrThrow("Tax"));
				this.MARGIN_QTY = cur.getInt(cur.getColumnIndexOrThrow("ShippedQty"));
				this.MARGIN_BILLQTY = cur.getInt(cur.getColumnIndexOrThrow("BilledQty"));
				this.MARGIN_MRP = cur.getInt(cur.getColumnIndexOrThrow("MRP"));
				this.MARGIN_RATE = cur.getInt(cur.getColumnIndexOrThrow("Rate"));
				this.MARGIN_UNIT = cur.getInt(cur.getColumnIndexOrThrow("RateUnit"));
				this.MARGIN_DESC = cur.getInt(cur.getColumnIndexOrThrow("Disc"));
				this.MARGIN_AMOUNT = cur.getInt(cur.getColumnIndexOrThrow("Amount"));
				this.MARGIN_RIGHT = cur.getInt(cur.getColumnIndexOrThrow("RightMargin"));

				this.MARGIN_TOP_ITEM_START = cur.getInt(cur.getColumnIndexOrThrow("ItemTopStarting"));


			}
			// Closed only when the query returned a cursor; an empty result still gets closed
			// here.
			cur.close();
		}

	}

	/**
	 * Set by the constructor before createPdf runs; it bounds the page loop and the "of y" count
	 * in each header.
	 */
	public int totalpages = 0;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void createPdf() {
		myPdfDocument = new PdfDocument();
		try {
			File dir;

			// On SDK 30 and above the folder comes from getExternalStoragePublicDirectory; below
			// that, the same relative path is built under the external storage root.
			if (Build.VERSION.SDK_INT >= 30) {
				dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/Share/");
			} else {
				dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/Share/");
			}

			if (!dir.exists()) {
				dir.mkdirs();
			}


			// Utils.deleteFiles is called on the share folder before each write, and the folder is
			// recreated afterwards in case that call removed it.
			Utils.deleteFiles(dir);

			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			File file=new File(dir, fileName);
	        try (FileOutputStream fOut = new FileOutputStream(file)) {
	   
	        for (int i = 0; i < totalpages; i++) {
				// The loop index is passed as the page number, so pages are numbered from 0 inside
				// the document while headers show PageNo from 1.
				PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
				PdfDocument.Page page = myPdfDocument.startPage(pageInfo);
				
				drawPage(page, i);
				
				myPdfDocument.finishPage(page);
			}
					
	        // The whole document is written once, after all pages are finished; try-with-resources
	        // closes the stream again after the explicit close.
	        myPdfDocument.writeTo(fOut);
	        fOut.close();
	        } catch (Exception e) {
	        	// A page or write that failed leaves no file behind, so nothing half-drawn is shared.
	        	file.delete();
	        	// The rethrown exception reaches the outer catch, which only logs it, so a failed
	        	// write never escapes the constructor.
	        	throw e;
	        }
			} catch (Exception e) {
					Log.e("PDFCreator", "DocumentException:" + e);
				} finally {
							// The other cursors stay open for the caller; only the
							// shipping-address cursor is closed here.
							myPdfDocument.close();
							if (ConsigneeCur != null) {
								ConsigneeCur.close();
							}
						  }
	}
	
	
}
