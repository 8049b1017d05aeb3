/*
 * Renders a sales invoice as a multi-page PDF for the Android print framework. The constructor
 * reads settings from the database, loads column positions and page size from the active A4 format
 * row, and shifts columns for the quantity and MRP options. It then estimates totalpages from the
 * content height. onLayout reports that count, and onWrite calls drawPage once per page in
 * ascending order. drawPage draws the header, then item rows resuming after lastPrintItemPosition,
 * then subtotal, ledger lines, net total, tax summary and footer once every item is drawn and they
 * fit. All helpers share one Paint, the current canvas and the baseLine y cursor, so text size,
 * alignment and bold state set by one helper carry into the next.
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

/**
 * Print adapter that draws onto PdfDocument pages whose coordinates are in points, so the default
 * 595 by 842 page is A4 size. Every position below is an absolute x or y on that page, from the
 * title at y 32 down to the outer border bottom at 800.
 */
public class PrintSalesFormat6 extends PrintDocumentAdapter {

	private final Context context;

	/**
	 * Cursors are read by column index. CompanyCur and MasterCur are moved to their first row by
	 * createPageHeaders on every page, and the footer and the shipping fallback read them at that
	 * position.
	 */
	private final Cursor CompanyCur;
	private final Cursor MasterCur;
	/**
	 * Item rows. The constructor measures every item name to estimate the height, and drawPage
	 * walks the rows by position across pages.
	 */
	private final Cursor DetailCur;
	private final Cursor LedgerCur;
	private final Cursor FootCur;
	/**
	 * One row per tax-summary line. Its count sets both the reserved table height and how far the
	 * net total moves up.
	 */
	private final Cursor HSNSummaryCur;

	/**
	 * Only column 0 of the first row is printed, as the Subtotal value.
	 */
	private final Cursor DataSubTotalCur;
	/**
	 * May be null or empty, in which case the shipping block repeats the buyer from MasterCur.
	 */
	private Cursor ConsigneeCur;
	/**
	 * Created in onLayout, or in onWrite if absent, and set back to null at the end of onWrite.
	 */
	public PdfDocument myPdfDocument;
	/**
	 * Estimated once in the constructor. onLayout reports it and onWrite draws exactly this many
	 * pages, so rows left after the last counted page are not drawn.
	 */
	public int totalpages = 0;
	private final Typeface typeface;
	private final Paint paint;
	private final Rect bounds;
	/**
	 * Column x positions with the defaults used when no format row is found.
	 * updateColumnFieldsAlignment may overwrite them, and the constructor then shifts HSN, QTY,
	 * BILLQTY and TAX. A value of 0 for MARGIN_TAX, or 0 or less for MARGIN_UNIT or MARGIN_MRP,
	 * turns that column off.
	 */
	private int MARGIN_LEFT = 30;
	private int MARGIN_SL=30;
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
	private int MARGIN_TAX = 0;
	/**
	 * Extra height reserved for the shipping block: 50 when permissions.CA is 1, else 0. It pushes
	 * down both the item start used for the page estimate and the header's heading row.
	 */
	private int LINE_MARGIN_WIDTH_CONSIGNEE = 0;
	/**
	 * Title y. Since it is final, the outer border always runs from 44 to 800.
	 */
	private final int MARGIN_TOP_START = 32;
	private final int MARGIN_TOP_ENDFIELD = 800;
	/**
	 * Only the page-count estimate reads this. The y of the first drawn row comes from where
	 * createPageHeaders ends.
	 */
	private int MARGIN_TOP_ITEM_START = 178;

	/**
	 * Rows may not extend past this y, and the footer text starts 10 above it, at 705.
	 */
	private final int MARGIN_TOP_FOOTER_START = 715;

	/**
	 * The y of the rule above the net total and the y of the net total text. The constructor moves
	 * both up by the reserved tax-summary height, so the summary drawn below them ends above the
	 * footer.
	 */
	private int MARGIN_TOP_LAST_ITEMFIELD = 683;
	private int MARGIN_TOP_LAST_TOTAL_FIELD = 693;
	private final String qrNarration = "";

	/**
	 * Text sizes passed to Paint.setTextSize, in page units.
	 */
	private final int NORMAL_SIZE = 8;
	private  final int TITLE_SIZE = 12;
	private final int MIDIUM_SIZE = 10;
	private  final int TOTAL_SIZE = 9;
	private final int LARGE_SIZE = 14;
	/**
	 * 1-based number of the page being drawn, set by drawPage and printed as Page n of totalpages.
	 */
	int PageNo=0;
	/**
	 * Canvas of the page being drawn. drawPage sets it before any helper runs, and every helper
	 * draws on it.
	 */
	private Canvas canvas;

	/**
	 * Height reserved for the amount-in-words and tax-summary area: 12 per summary row plus 74
	 * with tax, or 74 without.
	 */
	private int HSNSUMMARYSIZE =0;
	/**
	 * The y of the column heading rule. drawDataColumn starts the vertical column lines here.
	 */
	private int HEADING_TOP=0;


	/**
	 * Index of the last item row drawn so far, and later pages resume at the next index. Page 1
	 * always starts from item 0 and sets it again.
	 */
	private  int lastPrintItemPosition=0;
	/**
	 * Set when the footer and totals are drawn and cleared at the start of onWrite. The later-page
	 * branch that draws totals alone checks it, so a page after the totals does not repeat them.
	 */
	private boolean totalsPrinted = false;


	/**
	 * Decimal places used in the %.<n>f patterns for money values. The constructor replaces the
	 * initial value with the count from dbUtils.
	 */
	private  int currencyNOD=2;



	private final ApplicationPermissions permissions;



	private  final SQLiteDatabase db;
	private final AppDataStore dbUtils;

	/**
	 * Read on every page from the SAQREncryptedData column. When it is non-empty and
	 * isPrintGodownAddress is on, the footer encodes it as the QR instead of the payment QR.
	 */
	private String SAQRString="";

	/**
	 * Size given to each PdfDocument page. It is A4 in points unless the format row supplies
	 * PaperHeight and PaperWidth.
	 */
	private int pageHeight,pageWidth;

	/**
	 * Drawing state shared between helpers. rectfr and rectto are the top and bottom of the outer
	 * border, baseLine is the y where the next line goes, and leftMargin is the x the current
	 * helper draws from.
	 */
	int rectfr, rectto, baseLine, leftMargin;


	/**
	 * Does all layout work that does not depend on print attributes: reads settings, places the
	 * columns, prepares the paint and estimates totalpages, then shows the count as a toast.
	 * DetailCur, LedgerCur and HSNSummaryCur must be non-null, since their counts are read here.
	 */
	public PrintSalesFormat6(Context context, Cursor mCompanyCur, Cursor mMasterCur, Cursor mDetailCur, Cursor mLedgerCur, Cursor mFootCur, Cursor m_HSNSummaryCur, Cursor mSubTotalCur, Cursor mConsigneeCur) {
		this.context=context;
		CompanyCur =mCompanyCur;
		MasterCur = mMasterCur;
		DetailCur = mDetailCur;
		LedgerCur=mLedgerCur;
		FootCur=mFootCur;
		HSNSummaryCur=m_HSNSummaryCur;

		DataSubTotalCur =mSubTotalCur;
		ConsigneeCur=mConsigneeCur;
		permissions = Utils.getApplicationFeatures();
		PageNo=0;

		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;
		currencyNOD=dbUtils.getCurrencyDecimals();

		// The defaults must be set before updateColumnFieldsAlignment, which replaces them only
		// when an active format row exists.
		pageHeight=842;
		pageWidth=595;

		// Must run before the column shift and the height estimate below, because both read the
		// loaded margins.
		updateColumnFieldsAlignment();


	    typeface = Typeface.createFromAsset(context.getAssets(),"fonts/arial.ttf");
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		// A thin 0.5 stroke for all ruled lines. The same paint also draws text, switching between
		// STROKE and FILL.
		paint.setStrokeWidth(.5f);
		paint.setTypeface(typeface);
		bounds = new Rect();

		SAQRString="";

		// With the shipping block on, items start 50 lower. With defaults, 178 becomes 228, which
		// shrinks the usable height per page in the estimate from 537 to 487.
		if(permissions.CA == 1) {
			LINE_MARGIN_WIDTH_CONSIGNEE = 50;
			MARGIN_TOP_ITEM_START = MARGIN_TOP_ITEM_START + LINE_MARGIN_WIDTH_CONSIGNEE;
		}

		// Shift the leading columns right by the width of the unused quantity/MRP columns
		int itemRate;
		// Without free quantity there is no separate billed column, so HSN, QTY and TAX slide
		// right by the gap between BILLQTY and the next column. With defaults and MRP printed the
		// gap is 384 - 342 = 42, giving HSN 302 and QTY 342. Without MRP it is 429 - 342 = 87.
		if(permissions.freeQty==0) {
			if(dbUtils.isMrpInPrint() && MARGIN_MRP>0){
				itemRate=MARGIN_MRP-MARGIN_BILLQTY;
			}else {
				itemRate=MARGIN_RATE-MARGIN_BILLQTY;
			}
			MARGIN_HSN=MARGIN_HSN+itemRate;
			MARGIN_QTY=MARGIN_QTY+itemRate;
			// A zero MARGIN_TAX means there is no tax column, so it stays 0 and the later tax
			// checks keep treating it as absent.
			if(MARGIN_TAX!=0){
				MARGIN_TAX=MARGIN_TAX+itemRate;
			}
		}else{
			// With free quantity and MRP printed, or no MRP column, the shift is 0. Without MRP it is 429 - 384 =
			// 45, which moves HSN to 305, QTY to 345 and BILLQTY to 387.
			if(dbUtils.isMrpInPrint() || MARGIN_MRP<=0){
				itemRate=MARGIN_MRP-MARGIN_MRP;
			}else {
				itemRate=MARGIN_RATE-MARGIN_MRP;
			}
			MARGIN_HSN=MARGIN_HSN+itemRate;
			MARGIN_QTY=MARGIN_QTY+itemRate;
			MARGIN_BILLQTY=MARGIN_BILLQTY+itemRate;
			if(MARGIN_TAX!=0){
				MARGIN_TAX=MARGIN_TAX+itemRate;
			}
		}



		// Height estimate. Each item adds 15 here and 10 in either branch of the width test, so 25
		// per item. Then come 20 for the title offset (32 - 12), 10 per ledger line plus 87, and
		// the reserved tax-summary height.
		int baseline=0;
		int tmpbaseline = 0;
		// With no items, the item part stays 0.
		if(DetailCur.getCount()>0) {
			for (int j = 0; j < DetailCur.getCount(); j++) {
				DetailCur.moveToPosition(j);
				String itemName = DetailCur.getString(1);
				paint.setTextSize(NORMAL_SIZE);
				// Measured at NORMAL_SIZE, the size the rows are drawn at.
				paint.getTextBounds(itemName, 0, itemName.length(), bounds);
				if((bounds.width()+20)>MARGIN_HSN - MARGIN_ITEM_NAME){
						tmpbaseline=tmpbaseline+10;
				}else{
					tmpbaseline=tmpbaseline+10;
				}
				baseline=baseline+15;
			}
		}

		baseline=tmpbaseline+baseline+MARGIN_TOP_START-12;


		// Example: 3 items give 3 * 25 + 20 = 95. With 2 ledger lines this becomes 95 + 20 + 87 =
		// 202.
		baseline=baseline+LedgerCur.getCount()*10+87;
		// The tax summary applies unless gstTax is 1000 or the company is unregistered, the same
		// test that createHSNArea and the column headings use. With 3 summary rows, 36 + 74 = 110
		// is reserved, which brings the example to 312.
		if((permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany())) {
			HSNSUMMARYSIZE=HSNSummaryCur.getCount()*12+74;
			baseline=baseline+HSNSUMMARYSIZE;

			// In that example the net total text moves from 693 to 583 and its rule from 683 to
			// 573. The summary drawn below them then finishes at 695, above the footer at 705, for
			// any row count.
			MARGIN_TOP_LAST_TOTAL_FIELD=MARGIN_TOP_LAST_TOTAL_FIELD-74-(HSNSummaryCur.getCount()*12);
			MARGIN_TOP_LAST_ITEMFIELD=MARGIN_TOP_LAST_ITEMFIELD-74-(HSNSummaryCur.getCount()*12);
		}else{
			// Without a tax table only the amount-in-words lines need room, but 74 is still
			// reserved.
			HSNSUMMARYSIZE =HSNSUMMARYSIZE+74;
			baseline=baseline+HSNSUMMARYSIZE;
			MARGIN_TOP_LAST_TOTAL_FIELD=MARGIN_TOP_LAST_TOTAL_FIELD-74;
			MARGIN_TOP_LAST_ITEMFIELD=MARGIN_TOP_LAST_ITEMFIELD-74;
		}


		// Usable height per page is the footer start (715), where rows stop, minus the item start.
		// Example: 312 / (715 - 178) rounds up to 1 page. A configured ItemTopStarting above 715
		// makes the divisor negative, which gives a count of zero or less, and onLayout then
		// reports failure.
		totalpages = (int) Math.ceil(((double) baseline) / (MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START));// no.of.pages

		Utils.showToast("Pages "+totalpages,1);


	}

	/**
	 * Draws the shipping address block at (leftMargin, baseline), moving baseline down per line.
	 * With a consignee row it prints that row's name, up to three address fields, the tax number
	 * and a joined locality line. Without one it repeats the buyer name, address, tax number and
	 * state from MasterCur's current row. The method works on its own parameters, so the shared
	 * baseLine and leftMargin fields are left unchanged.
	 */
	private void PrintConsigneeDetails(int baseline, int leftMargin) {
		canvas.drawText("Shipping Address,", leftMargin+4, baseline, paint);
		baseline=baseline+12;
		// Only the first consignee row is used.
		if(ConsigneeCur!=null && ConsigneeCur.getCount()>0) {
			ConsigneeCur.moveToPosition(0);

			paint.setFakeBoldText(true);
			paint.setTextSize(MIDIUM_SIZE);
			canvas.drawText(ConsigneeCur.getString(0), leftMargin + 10, baseline, paint);
			baseline = baseline + 10;

			paint.setFakeBoldText(false);
			paint.setTextSize(NORMAL_SIZE);


			// Each non-empty address field is split by Utils.getsplitByNumber with limit 45, and
			// each piece gets its own 10-unit line. Empty fields take no space.
			if (!ConsigneeCur.getString(1).isEmpty()) {
				String[] multiItemName = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
				for (int i = 0; i < multiItemName.length; i++) {
					canvas.drawText(multiItemName[i], leftMargin + 10, baseline, paint);
					baseline = baseline + 10;
				}
			}

			if (!ConsigneeCur.getString(2).isEmpty()) {
				String[] multiItemName = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);
				for (int i = 0; i < multiItemName.length; i++) {
					canvas.drawText(multiItemName[i], leftMargin + 10, baseline, paint);
					baseline = baseline + 10;
				}
			}


			if (!ConsigneeCur.getString(3).isEmpty()) {
				String[] multiItemName = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);
				for (int i = 0; i < multiItemName.length; i++) {
					canvas.drawText(multiItemName[i], leftMargin + 10, baseline, paint);
					baseline = baseline + 10;

				}

			}


			if (!ConsigneeCur.getString(10).trim().isEmpty()) {

				// The prefix depends on the global gstTax setting: GSTIN when it is 1, TRN
				// otherwise.
				String Text = (Utils.getApplicationFeatures().gstTax==1?"GSTIN :":"TRN :")+ConsigneeCur.getString(10);
				canvas.drawText(Text, leftMargin + 10, baseline, paint);
				baseline=baseline+10;
			}

			// Joins column 4, then ",column 5", ",column 6", then "-column 7" into one line. If nothing comes
			// before column 7, it is printed as "PIN :column 7" instead. Empty parts are left out.
			String allAddress="";

			if (!ConsigneeCur.getString(4).isEmpty()) {
				allAddress=allAddress+""+ConsigneeCur.getString(4).trim();
			}
			if (!ConsigneeCur.getString(5).isEmpty()) {
				allAddress=allAddress+(allAddress.trim().isEmpty()?ConsigneeCur.getString(5).trim():","+ConsigneeCur.getString(5).trim());
			}

			if (!ConsigneeCur.getString(6).isEmpty()) {
				allAddress=allAddress+(allAddress.trim().isEmpty()?ConsigneeCur.getString(6).trim():","+ConsigneeCur.getString(6).trim());
			}

			if (!ConsigneeCur.getString(7).isEmpty()) {
				allAddress=allAddress+(allAddress.trim().isEmpty()?"PIN :"+ConsigneeCur.getString(7).trim():"-"+ConsigneeCur.getString(7).trim());
			}


			if(!allAddress.isEmpty()) {
				canvas.drawText(allAddress, leftMargin + 10, baseline, paint);
			}

			// The consignee cursor stays open so later pages and repeated renders can read it. It
			// is closed in onFinish.
		}else{

			// The fallback uses MasterCur's current row, which createPageHeaders moved to the
			// first row before calling here.
			paint.setFakeBoldText(true);
			paint.setTextSize(MIDIUM_SIZE);
			canvas.drawText(MasterCur.getString(4), leftMargin + 10, baseline, paint);
			baseline=baseline+10;

			paint.setFakeBoldText(false);
			paint.setTextSize(NORMAL_SIZE);

			// Addresses longer than 48 characters are split with limit 45. Shorter ones print as
			// one line.
			if(MasterCur.getString(5).length()>48) {
				String[] multiItemName = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
				for (int i = 0; i < multiItemName.length; i++) {
					canvas.drawText(multiItemName[i], leftMargin + 10, baseline, paint);
					baseline=baseline+10;
				}
			}else{
				canvas.drawText(MasterCur.getString(5), leftMargin + 10, baseline, paint);
				baseline=baseline+10;

			}

			if(MasterCur.getString(10).trim().length()>0) {
				canvas.drawText((Utils.getApplicationFeatures().gstTax==1?"GSTIN :":"TRN :")+MasterCur.getString(10), leftMargin + 10, baseline, paint);
				baseline=baseline+10;
			}
			// The state is the last line, so baseline is not advanced after it.
			if(MasterCur.getString(11).trim().length()>0) {
				canvas.drawText("State : "+MasterCur.getString(11),leftMargin + 10, baseline, paint);
			}
		}

	}

	private int  computePageCount(PrintAttributes printAttributes) {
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
	 * Draws the amount in words for mNetAmt starting 10 below baseLineTax. When tax applies, it
	 * then draws a three-column table from x 280 to the right margin: one 12-unit row per summary
	 * row, a total row, dividers and the tax amount in words. tmpHSNSummaryCount is the number of
	 * HSNSummaryCur rows read by position. The method ends with all paint flags cleared.
	 */
	private void createHSNArea(int tmpHSNSummaryCount,int baseLineTax,double mNetAmt) {
		baseLine=baseLineTax+10;
		leftMargin=MARGIN_LEFT;
		System.out.println("#### : HSN : STRAT :"+baseLine);


		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(MIDIUM_SIZE);
		canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
		paint.setFakeBoldText(true);
		// The words come from EnglishNumberToWords.convert on the net amount, prefixed with the
		// main currency name from dbUtils.
		canvas.drawText(dbUtils.getMainCurrency()+" "+ EnglishNumberToWords.convert(mNetAmt), leftMargin + 10,baseLine+10, paint);
		paint.setFakeBoldText(false);
		paint.setTextSize(NORMAL_SIZE);
		baseLine = baseLine+20;


		if((permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany())) {

			canvas.drawLine(280, baseLine, MARGIN_RIGHT, baseLine, paint);
			paint.setFakeBoldText(true);

			canvas.drawText("Vat%", 283, baseLine + 15, paint);
			canvas.drawText("Assesable Value", 330, baseLine + 15, paint);

			canvas.drawText("Tax Amount", leftMargin + 440, baseLine + 15, paint);

			// Top of the table, kept so the vertical dividers can be drawn back up to it after the
			// rows.
			int baseLineTax1 = baseLine;



			paint.setFakeBoldText(false);
			baseLine = baseLine + 22;

			System.out.println("#### : HSN : HEAD END :"+baseLine);


			canvas.drawLine(280, baseLine, MARGIN_RIGHT, baseLine, paint);

			double tot_A=0;
			double tot_T=0;
			// Each row reads column 7 as the rate, column 1 as the assessable value and column 6
			// as the tax. The last two are rounded to currencyNOD places.
			for (int a = 0; a < tmpHSNSummaryCount; a++) {
				HSNSummaryCur.moveToPosition(a);

				paint.setTextAlign(Paint.Align.LEFT);




				double taxRate=HSNSummaryCur.getDouble(4);
				double taxAmount=HSNSummaryCur.getDouble(6);
				double assAmount=HSNSummaryCur.getDouble(1);
				double vat=HSNSummaryCur.getDouble(7);


				taxRate=dbUtils.roundValue(taxRate,currencyNOD);
				taxAmount=dbUtils.roundValue(taxAmount,currencyNOD);

				assAmount=dbUtils.roundValue(assAmount,currencyNOD);

				paint.setTextAlign(Paint.Align.RIGHT);
				// The totals add the rounded values, the same ones the rows print, so the total
				// row matches the sum of the printed figures.
				tot_A=tot_A+assAmount;
				tot_T=tot_T+taxAmount;
				// Column 7 is concatenated as a double, so a rate of 5 prints as 5.0%.
				canvas.drawText(HSNSummaryCur.getDouble(7)+"%", 318, baseLine + 12, paint);

				canvas.drawText(String.format("%."+ currencyNOD +"f", dbUtils.roundValue(assAmount,currencyNOD)), 433, baseLine + 12, paint);
				canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(taxAmount,currencyNOD)), MARGIN_RIGHT - 2, baseLine + 12, paint);
				baseLine = baseLine + 12;
				canvas.drawLine(280, baseLine, MARGIN_RIGHT, baseLine, paint);
			}

			// The total row takes the 12 units below the last row, with its text 3 above the
			// closing rule.
			baseLine = baseLine + 12;
			canvas.drawLine(280, baseLine, MARGIN_RIGHT, baseLine, paint);

			paint.setTextAlign(Paint.Align.LEFT);
			// setFlags(0) clears every Paint flag, including fake bold, before bold is set again
			// for the total row.
			paint.setFlags(0);
			paint.setFakeBoldText(true);
			paint.setTextSize(NORMAL_SIZE);
			canvas.drawText("Total", 283, baseLine-3, paint);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(tot_T, currencyNOD)), MARGIN_RIGHT - 2, baseLine-3, paint);
			canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(tot_A, currencyNOD)), 433, baseLine-3, paint);


			paint.setFlags(0);
			paint.setFakeBoldText(false);
			paint.setTextSize(NORMAL_SIZE);

			// Dividers at 280, 320 and 435 run from the closing rule up to the table top. The
			// values sit right-aligned at 318, 433 and the right margin minus 2.
			canvas.drawLine(280, baseLine, 280, baseLineTax1, paint);
			canvas.drawLine(435, baseLine, 435, baseLineTax1, paint);
			canvas.drawLine(320, baseLine, 320, baseLineTax1, paint);

			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
			// Sets only the fake-bold flag, so the tax words print bold.
			paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			canvas.drawText(dbUtils.getMainCurrency()+" "+EnglishNumberToWords.convert(dbUtils.roundValue(tot_T, currencyNOD)), leftMargin + 115, baseLine + 10, paint);
			baseLine=baseLine+10;
		}



		// Leaves the paint with no flags for whatever draws next.
		paint.setFlags(0);

	}
	/**
	 * Draws everything above the first item row on the current canvas: the title and page counter,
	 * the outer border, and the invoice number and date cells. It then draws the optional
	 * reference line, the company block on the left, the buyer and optional shipping blocks on the
	 * right, and the column headings. It moves CompanyCur and MasterCur to their first rows, which
	 * the rest of the page relies on. It leaves baseLine at the first item row, HEADING_TOP + 32.
	 */
	private void createPageHeaders() {


		baseLine = MARGIN_TOP_START;
		// 296 is the x the centered title is drawn around.
		leftMargin=296;


		CompanyCur.moveToFirst();
		MasterCur.moveToFirst();

		// getColumnIndexOrThrow throws IllegalArgumentException if the invoice cursor has no
		// SAQREncryptedData column.
		SAQRString = MasterCur.getString(MasterCur.getColumnIndexOrThrow("SAQREncryptedData")).trim();


			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(TITLE_SIZE);
			paint.setStyle(Paint.Style.FILL);


		String t = "TAX INVOICE";
		// Plain INVOICE replaces TAX INVOICE when gstTax is 1000, or the company is unregistered
		// or a composition company.
		if(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany() || dbUtils.isCompositionCompany()){
			t = "INVOICE";
		}

		canvas.drawText(t, leftMargin, baseLine, paint);
			paint.setTextSize(NORMAL_SIZE);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText("Page "+PageNo+" of "+totalpages,MARGIN_RIGHT - 2, baseLine + 10, paint);

			baseLine = baseLine + 12;
			// rectfr is 32 + 12 = 44 and rectto is 44 + 756 = 800. The footer draws inside this
			// border and just below it.
			rectfr = baseLine;
			rectto = rectfr + 756;
			paint.setFakeBoldText(true);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto,paint);
			paint.setFakeBoldText(false);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.LEFT);
			// Cell lines for the invoice number and date: a rule 14 below the border top from x
			// 300, and a divider at 430.
			canvas.drawLine(300, baseLine+14, MARGIN_RIGHT, baseLine+14, paint);
			canvas.drawLine(430, baseLine, 430, baseLine+14, paint);


			paint.setTextSize(NORMAL_SIZE);
			canvas.drawText("INV NO", 304, baseLine + 10, paint);
			paint.setFakeBoldText(true);
			canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);


			paint.setFakeBoldText(true);
			canvas.drawText("DATE ", 440, baseLine + 10, paint);

			// The stored date is parsed as year-month-day with dashes and printed as
			// day/month/year with slashes. A parse failure is only logged.
			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			try {
				date = inputFormat.parse(MasterCur.getString(1).trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
			SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
			String outputDateStr = outputFormat.format(date);
			paint.setTextSize(TOTAL_SIZE);
			canvas.drawText(outputDateStr, 470, baseLine + 10, paint);

			paint.setFakeBoldText(true);

			// Top of the buyer address block in the right column
			int buyerTop = baseLine + 30;



		boolean boolLPONO = dbUtils.isLpoDetailsInPrint();
		// The reference line shows only when it is enabled and LPONO is not blank. It adds a rule
		// at +28 and moves the buyer block from +30 to +38 to clear it.
		if(boolLPONO && MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim().length()>0) {

			paint.setFakeBoldText(false);
			canvas.drawText("Ref.No&Date", 304, baseLine + 24, paint);
			paint.setFakeBoldText(true);
			canvas.drawText(MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim() + " & " + MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPODATE")).trim(), 365, baseLine + 24, paint);
			canvas.drawLine(300, baseLine + 28, MARGIN_RIGHT, baseLine + 28, paint);
			paint.setFakeBoldText(true);
			buyerTop = baseLine + 38;
		}



			// The company block on the left starts at 56 and steps 10 per line.
			baseLine = baseLine + 12;

			paint.setTextAlign(Paint.Align.LEFT);
			leftMargin=MARGIN_LEFT+2;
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

			// An empty PIN still draws an empty string and takes its 10-unit line, so the lines
			// below keep their place.
			canvas.drawText(CompanyCur.getString(7).trim().length()>0?"Pin :"+CompanyCur.getString(7).trim():"", leftMargin, baseLine, paint);
			baseLine = baseLine + 10;

			canvas.drawText("Phone :"+CompanyCur.getString(8), leftMargin, baseLine, paint);
			baseLine = baseLine + 10;


			canvas.drawText("Mob :"+CompanyCur.getString(9), leftMargin, baseLine, paint);
			baseLine = baseLine + 10;

			canvas.drawText("Email :"+CompanyCur.getString(10), leftMargin, baseLine, paint);
			baseLine = baseLine + 10;


			// This amounts to requiring gstTax other than 1000 and a registered company. The
			// company tax number then takes one more line.
			if(!(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany())  &&!(dbUtils.isUnregisteredCompany()) ){
				canvas.drawText((permissions.gstTax==1?"GSTIN :":"TRN :")+CompanyCur.getString(12), leftMargin, baseLine, paint);
				baseLine = baseLine + 10;
			}

			// The column 35 line does not advance baseLine. The 8 added below gives the gap to the
			// heading rule.
			if(CompanyCur.getString(35).trim().length()>0){
				canvas.drawText("FSSAI No :"+CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);

			}

			baseLine = baseLine + 8;

			// The buyer block runs on its own y, buyerLine, starting from buyerTop, so it sits
			// beside the company block without moving baseLine.
			canvas.drawText("Buyer Address,", 304, buyerTop - 2, paint);

			paint.setFakeBoldText(true);
			paint.setTextSize(MIDIUM_SIZE);
			canvas.drawText(MasterCur.getString(4), 310, buyerTop + 7, paint);
			int buyerLine = buyerTop + 17;
			paint.setFakeBoldText(false);
			paint.setTextSize(NORMAL_SIZE);

			if(MasterCur.getString(5).length()>48) {
				String[] multiItemName = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
				for (int i = 0; i < multiItemName.length; i++) {
					canvas.drawText(multiItemName[i], 310, buyerLine, paint);
					buyerLine=buyerLine+10;
				}
			}else{
				canvas.drawText(MasterCur.getString(5), 310, buyerLine, paint);
				buyerLine=buyerLine+10;

			}

			if(MasterCur.getString(10).trim().length()>0) {
				canvas.drawText((Utils.getApplicationFeatures().gstTax==1?"GSTIN :":"TRN :")+MasterCur.getString(10), 310, buyerLine, paint);
				buyerLine=buyerLine+10;
			}

			if(MasterCur.getString(11).trim().length()>0) {
				// The state line adds the code that dbUtils.getStateCode returns for the trimmed
				// state.
				canvas.drawText("State : "+MasterCur.getString(11)+" Code : "+dbUtils.getStateCode(MasterCur.getString(11).trim()),310, buyerLine, paint);
				buyerLine=buyerLine+10;
			}



			// The shipping block goes under a rule right after the last buyer line, drawn from x
			// 300.
			if(this.permissions.CA == 1){
				canvas.drawLine(300, buyerLine, MARGIN_RIGHT, buyerLine, paint);
				PrintConsigneeDetails( buyerLine + 10, 300);
			}

			// Adds the shipping block's 50 to the left side. With defaults and a company tax
			// number, the heading rule lands at 154, or 204 with the block, and the first item row
			// 32 lower.
			baseLine=baseLine+LINE_MARGIN_WIDTH_CONSIGNEE;

			// Vertical divider between the company and buyer blocks, from the border top at 44
			// down to the heading rule.
			canvas.drawLine(300, 44, 300, baseLine, paint);


			canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

			canvas.drawText("SL", MARGIN_SL+4, baseLine + 10, paint);
			canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME+10, baseLine + 10, paint);

			paint.setTextAlign(Paint.Align.CENTER);

			if((permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany())) {
				if (MARGIN_TAX>0) {
					// Each heading is centered between its column's left edge and the next
					// column's. With defaults, no tax column and MRP printed, HSN spans 302 to 342
					// and centers at 322.
					canvas.drawText(" HSN", MARGIN_HSN + (MARGIN_TAX-MARGIN_HSN)/2 , baseLine + 10, paint);
					canvas.drawText("TAX%", MARGIN_TAX + (MARGIN_QTY-MARGIN_TAX)/2, baseLine + 10, paint);
				} else {
					canvas.drawText(" HSN",MARGIN_HSN + (MARGIN_QTY-MARGIN_HSN)/2, baseLine + 10, paint);
				}
			}

			if(Utils.getApplicationFeatures().freeQty==1) {
				canvas.drawText("QUANTITY", MARGIN_QTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE)-MARGIN_QTY)/2, baseLine + 10, paint);
				canvas.drawText("SHIPPED", MARGIN_QTY + (MARGIN_BILLQTY-MARGIN_QTY)/2, baseLine + 20, paint);
				canvas.drawText("BILLED", MARGIN_BILLQTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE)-MARGIN_BILLQTY)/2, baseLine + 20, paint);

			}else{
				canvas.drawText("QUANTITY", MARGIN_QTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE)-MARGIN_QTY)/2, baseLine + 10, paint);
			}
			if(dbUtils.isMrpInPrint() && MARGIN_MRP>0){
				canvas.drawText("MRP", MARGIN_MRP + (MARGIN_RATE-MARGIN_MRP)/2, baseLine + 10, paint);
			}

			// A positive MARGIN_UNIT adds a UNIT column. Otherwise RATE spans up to the discount
			// column.
			if(MARGIN_UNIT>0){
				canvas.drawText("RATE", MARGIN_RATE + (MARGIN_UNIT-MARGIN_RATE)/2, baseLine + 10, paint);
				canvas.drawText("UNIT", MARGIN_UNIT + (MARGIN_DESC-MARGIN_UNIT)/2, baseLine + 10, paint);
			}else{
				canvas.drawText("RATE", MARGIN_RATE + (MARGIN_DESC-MARGIN_RATE)/2, baseLine + 10, paint);
			}
			canvas.drawText("DISC", MARGIN_DESC + (MARGIN_AMOUNT-MARGIN_DESC)/2, baseLine + 10, paint);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText("AMOUNT", MARGIN_RIGHT - 2, baseLine + 10, paint);
			// Kept so drawDataColumn can start the vertical lines at this page's heading rule.
			HEADING_TOP =baseLine;


			// 22 leaves room for two heading lines before the rule, and the first item row goes 10
			// below it.
			baseLine = baseLine + 22;
			canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
			paint.setTextAlign(Paint.Align.LEFT);
			baseLine = baseLine + 10;




	}




	/**
	 * Draws the footer in the band from 705 to the border bottom at 800: bank and payment-ID
	 * details, optional balances, a QR, up to three declaration lines and the signatory box. It
	 * then redraws the outer border. It reads CompanyCur and MasterCur at the rows
	 * createPageHeaders set, and marks totalsPrinted so a later page does not draw the totals
	 * again.
	 */
	private void createpageFooter() {
		totalsPrinted = true;


		paint.setTextAlign(Paint.Align.LEFT);
		leftMargin=MARGIN_LEFT;
		baseLine = MARGIN_TOP_FOOTER_START-10;


		// Bank lines print only when CompanyCur column 24, trimmed, is exactly Yes. The column 36
		// line then goes 50 below the start, under the four bank lines; otherwise it goes 10
		// below.
		if (CompanyCur.getString(24).trim().equals("Yes")) {
			canvas.drawText("Bank Details", leftMargin + 10, baseLine, paint);
			paint.setFakeBoldText(true);
			canvas.drawText("Bank Name :" + CompanyCur.getString(25).trim(), leftMargin + 60, baseLine, paint);
			canvas.drawText("Branch Name :" + CompanyCur.getString(26).trim(), leftMargin + 60, baseLine + 10, paint);
			canvas.drawText("Ac No :" + CompanyCur.getString(27).trim(), leftMargin + 60, baseLine + 20, paint);
			canvas.drawText("IFSC Code :" + CompanyCur.getString(28).trim(), leftMargin + 60, baseLine + 30, paint);

			if(CompanyCur.getString(36).trim().length() >0){
				paint.setTextSize(MIDIUM_SIZE);
				canvas.drawText("GPAY :" +CompanyCur.getString(36).trim(), leftMargin + 60, baseLine+50, paint);
				paint.setTextSize(NORMAL_SIZE);
			}

			paint.setFakeBoldText(false);
		}else{
			if(CompanyCur.getString(36).trim().length() >0 ) {
				paint.setFakeBoldText(true);
				paint.setTextSize(MIDIUM_SIZE);
				canvas.drawText("GPAY :" +CompanyCur.getString(36).trim(), leftMargin + 60, baseLine+10, paint);
				paint.setTextSize(NORMAL_SIZE);
				paint.setFakeBoldText(false);
			}
		}

		// Balances are right-aligned at the margin, with their labels at leftMargin + 430, which
		// is 460 with defaults.
		if(dbUtils.isA4ShortOutstanding()) {
			canvas.drawText("Prev.Balance : ", leftMargin + 430, baseLine + 10, paint);
			canvas.drawText("Balance      : ", leftMargin + 430, baseLine + 20, paint);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setFakeBoldText(true);
			double beforeBillBalance=dbUtils.getOutstandingBeforeBill(MasterCur.getInt(3), "SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
			double throughBillBalance=dbUtils.getOutstandingThroughBill(MasterCur.getInt(3), "SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
			// A negative balance prints as its absolute value with the dr string, a positive one
			// with the cr string, and zero with no suffix. With 2 decimals, -250.5 prints 250.50
			// followed by the dr text.
			if (beforeBillBalance < 0) {
				canvas.drawText(String.format("%."+ currencyNOD +"f", beforeBillBalance * -1)+" "+context.getResources().getString(R.string.dr), MARGIN_RIGHT - 2, baseLine + 10, paint);
			} else if (beforeBillBalance > 0) {
				canvas.drawText(String.format("%."+ currencyNOD +"f", beforeBillBalance)+" "+context.getResources().getString(R.string.cr), MARGIN_RIGHT - 2, baseLine + 10, paint);
			} else {
				canvas.drawText(String.format("%."+ currencyNOD +"f", beforeBillBalance), MARGIN_RIGHT - 2, baseLine + 10, paint);
			}

			if (throughBillBalance < 0) {
				canvas.drawText(String.format("%."+ currencyNOD +"f", throughBillBalance * -1)+" "+context.getResources().getString(R.string.dr), MARGIN_RIGHT - 2, baseLine + 20, paint);
			} else if (throughBillBalance > 0) {
				canvas.drawText(String.format("%."+ currencyNOD +"f", throughBillBalance)+" "+context.getResources().getString(R.string.cr), MARGIN_RIGHT - 2, baseLine + 20, paint);
			} else {
				canvas.drawText(String.format("%."+ currencyNOD +"f", throughBillBalance), MARGIN_RIGHT - 2, baseLine + 20, paint);
			}


			paint.setFakeBoldText(false);
			paint.setTextAlign(Paint.Align.LEFT);
		}

		// The declaration starts at 765.
		baseLine = baseLine + 60;


		// The invoice string takes priority: the payment QR is tried only when that setting is off
		// or the string is empty. Both bitmaps are placed at (250, 700).
		if(this.dbUtils.isPrintGodownAddress() && SAQRString.length()>0) {
			Bitmap qrCodePaymentPDF = Utils.getQrCodePaymentPDF(SAQRString);
			if(qrCodePaymentPDF!=null){
				canvas.drawBitmap(qrCodePaymentPDF, 250f, 700f, paint);
				canvas.drawText("", 250f + 16, rectto - 2, paint);
			}
		}else {
			if(dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()){
				// The payment string comes from the protocol_upi_payee_address_format resource,
				// filled with company payment info, phone and the upper-cased currency code, with
				// the other two arguments empty.
				Bitmap qrCodePaymentPDF = Utils.getQrCodePaymentPDF(this.context.getString(R.string.protocol_upi_payee_address_format,this.dbUtils.getCompanyPaymentInfo(),this.dbUtils.getCompanyPhone(),"","",this.dbUtils.getCompanyCurrencyCode().toUpperCase()));
				if(qrCodePaymentPDF!=null){
					canvas.drawBitmap(qrCodePaymentPDF, 250f, 700f, paint);
					canvas.drawText("Scan Qr for Payment", 250f + 16, rectto - 2, paint);
				}

			}
		}

		String mDeclaration = dbUtils.getVoucherDeclaration("SALES", MasterCur.getString(14));
		if (mDeclaration.length() > 0) {
			canvas.drawText("Declaration :", leftMargin+10, baseLine, paint);
			baseLine = baseLine + 10;
			paint.setFlags(0);
			paint.setTextSize(NORMAL_SIZE);
			paint.setTextAlign(Paint.Align.LEFT);

			int decllen = 0;

			// The declaration is split with limit 53, and at most the first three pieces are
			// drawn, 10 apart from 775. baseLine is not advanced for them.
			String[] multiDec = Utils.getsplitByNumber(mDeclaration.trim(), 53);
			for (int l = 0; l < multiDec.length; l++) {
				if (decllen < 3) {
					canvas.drawText(multiDec[l], leftMargin+10, baseLine + (l * 10), paint);
					decllen++;
				} else {
					break;
				}
			}

		}else{
			// Both paths leave baseLine at 775, so the signatory box always starts at 755.
			baseLine = baseLine + 10;
		}


		paint.setStyle(Paint.Style.STROKE);
		// The box starts further right, at 350, when a QR may be drawn at x 250, and at 290
		// otherwise.
		if((this.dbUtils.isUpiQrInPrint() && this.dbUtils.isUpidCompany()) || (this.dbUtils.isPrintGodownAddress() && SAQRString.length()>0)){
			canvas.drawRect(350, baseLine-20, MARGIN_RIGHT, rectto, paint);
		}else{
			canvas.drawRect(290, baseLine-20, MARGIN_RIGHT, rectto, paint);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(NORMAL_SIZE);
		paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		// The company name goes at 765 and the signatory text at 797, both right-aligned at 550.
		canvas.drawText(" for "+CompanyCur.getString(3), 550, baseLine-10, paint);
		paint.setFlags(0);
		canvas.drawText("Authorised Signatory", 550, rectto-3, paint);


		paint.setTextAlign(Paint.Align.CENTER);
		// Printed 10 below the border, outside it.
		canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);
		paint.setTextAlign(Paint.Align.LEFT);
		baseLine = baseLine + 20;


		paint.setColor(Color.BLACK); // text color
		paint.setFakeBoldText(true);
		paint.setStyle(Paint.Style.STROKE);
		// The outer border is drawn last, and the paint is left with bold and STROKE set.
		canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto,paint);

	}

	/**
	 * Closes the item table. It draws each enabled column divider from TopMargin down to
	 * topMargin, then a full-width rule at topMargin. The outer left and right edges come from the
	 * border rectangle, so no lines are drawn at MARGIN_LEFT or MARGIN_RIGHT here. Callers pass
	 * HEADING_TOP first and the y where the rows stopped second.
	 */
	private void drawDataColumn(@SuppressWarnings("SameParameterValue") int TopMargin,int topMargin) {

		canvas.drawLine(MARGIN_ITEM_NAME,TopMargin,MARGIN_ITEM_NAME,topMargin,paint);


		if((permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany())) {
			canvas.drawLine(MARGIN_HSN, TopMargin, MARGIN_HSN, topMargin, paint);

			if (MARGIN_TAX>0) {
				canvas.drawLine(MARGIN_TAX, TopMargin, MARGIN_TAX, topMargin, paint);
			}
		}

		if(Utils.getApplicationFeatures().freeQty==1) {
			// With free quantity, the billed divider starts 12 below the heading, so QUANTITY
			// stays one cell above SHIPPED and BILLED. A short rule at that height separates the
			// two heading lines.
			canvas.drawLine(MARGIN_BILLQTY, TopMargin + 12, MARGIN_BILLQTY, topMargin, paint);
			canvas.drawLine(MARGIN_QTY, TopMargin + 12, (dbUtils.isMrpInPrint() && MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE, TopMargin + 12, paint);
		}

		canvas.drawLine(MARGIN_QTY,TopMargin,MARGIN_QTY,topMargin,paint);

		if(MARGIN_UNIT>0){
			canvas.drawLine(MARGIN_UNIT,TopMargin,MARGIN_UNIT,topMargin,paint);
		}

		if(dbUtils.isMrpInPrint() && MARGIN_MRP>0){
			canvas.drawLine(MARGIN_MRP,TopMargin,MARGIN_MRP,topMargin,paint);
		}

		canvas.drawLine(MARGIN_RATE,TopMargin,MARGIN_RATE,topMargin,paint);
		canvas.drawLine(MARGIN_DESC,TopMargin,MARGIN_DESC,topMargin,paint);
		canvas.drawLine(MARGIN_AMOUNT,TopMargin,MARGIN_AMOUNT,topMargin,paint);
		canvas.drawLine(MARGIN_LEFT, topMargin, MARGIN_RIGHT, topMargin, paint);



	}

    /**
     * Draws page pageNumber, 0-based, on the page's canvas. Page 1 draws items from index 0. A
     * later page either draws the totals alone, when the previous page finished the items but not
     * the totals, or continues the items after lastPrintItemPosition. Once all items are drawn and
     * the ledger lines fit, the totals, tax summary and footer follow. Pages must be drawn in
     * order from 0, because each page uses state left by the one before.
     */
    private void drawPage(
			PdfDocument.Page page,
            int pageNumber) {

		canvas = page.getCanvas();

		PageNo=pageNumber+1;


		// The header also moves CompanyCur and MasterCur to row 0 and leaves baseLine at the first
		// item row.
		createPageHeaders();

		leftMargin=MARGIN_LEFT;

		if (PageNo == 1) {

		for (int i = 0; i < DetailCur.getCount(); i++) {

			DetailCur.moveToPosition(i);

			String itemName = DetailCur.getString(1);

			// The width test uses the NORMAL_SIZE left by the header. A name wider than the item
			// column, with 10 padding, counts as two lines.
			paint.getTextBounds(itemName, 0, itemName.length(), bounds);
			int RequiredLine=0;
			if(bounds.width() + 10 > MARGIN_HSN - MARGIN_ITEM_NAME){
				RequiredLine=2;
			}else{
				RequiredLine=1;
			}

			// A row needs 10 units, or 25 if its name wraps. If that would pass 715, the columns
			// are closed at that y and the remaining items move to the next page. Example: at
			// baseLine 705 a one-line row fits (715) but a wrapped one (730) does not.
			if((baseLine + (RequiredLine==1?10:25)) > MARGIN_TOP_FOOTER_START) {// Footer Less than next field..
				drawDataColumn(HEADING_TOP, baseLine + (RequiredLine==1?10:25));
				break;
			} else {


				// Recorded before drawing, so a break later in this loop resumes at the following
				// item.
				lastPrintItemPosition=i;

				paint.setTextAlign(Paint.Align.LEFT);

				canvas.drawText(String.valueOf(i + 1), MARGIN_SL+2, baseLine, paint);



				int gapBetweenLine=0;


				paint.getTextBounds(itemName, 0, itemName.length(), bounds);
				if((bounds.width() + 10 > MARGIN_HSN - MARGIN_ITEM_NAME)) {
					// Average character width, used as the gap between words.
					int perCharWidth = bounds.width() / itemName.length(); // Character width
					String[] words = itemName.split(" "); // Split by space

					int startX = 10;
					for (int w = 0; w < words.length; w++) {
						paint.getTextBounds(words[w].trim(), 0, words[w].trim().length(), bounds);
						if((MARGIN_ITEM_NAME + startX + bounds.width()) <= MARGIN_HSN) {
							canvas.drawText(words[w].trim(), MARGIN_ITEM_NAME + startX, baseLine + gapBetweenLine, paint);
							startX = startX + bounds.width() + perCharWidth;
						}else{
							gapBetweenLine=gapBetweenLine+10;
							canvas.drawText(words[w].trim(), MARGIN_ITEM_NAME + 10, baseLine + gapBetweenLine, paint);
							startX=10 + bounds.width() + perCharWidth;
						}
					}
				}else{
					canvas.drawText(itemName, MARGIN_ITEM_NAME + 10, baseLine, paint);
				}

				paint.setTextAlign(Paint.Align.LEFT);

				// The HSN from column 2 goes at the left of its column. With a tax column, column
				// 8 is centered in that column.
				if((permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany())) {
					if (MARGIN_TAX>0) {
						canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2, baseLine, paint);
						paint.setTextAlign(Paint.Align.CENTER);
						canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + (MARGIN_QTY-MARGIN_TAX)/2, baseLine, paint);
						paint.setTextAlign(Paint.Align.LEFT);
					} else {
						canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2, baseLine, paint);
					}
				}



				paint.setTextAlign(Paint.Align.RIGHT);
				// Quantities use column 26 as their decimal places. With free quantity, the
				// shipped column shows columns 19 + 20 and the billed column shows column 19. For
				// example, 10 and 2 with 0 places print 12 and 10.
				if (Utils.getApplicationFeatures().freeQty == 1) {
					if (MARGIN_UNIT>0) {

						canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);
						canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), ((dbUtils.isMrpInPrint() && MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);

					} else {
						// Without a UNIT column, the unit name from column 24 follows each
						// quantity.
						canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
						canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), ((dbUtils.isMrpInPrint() && MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);


							// The second unit line goes on the first extra line. If the name
							// already wrapped it reuses that line; otherwise it adds one 10-unit
							// line.
							if(gapBetweenLine>0){

							}else{
								gapBetweenLine=gapBetweenLine+10;
							}

							// The second quantity, with column 27 as decimal places and the unit
							// from column 25, prints only when that unit is not blank and not Not
							// Applicable.
							if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
								canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " "
										+ DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + gapBetweenLine, paint);
								canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), ((dbUtils.isMrpInPrint() && MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine + gapBetweenLine, paint);
							}
					}
				} else {
					if (MARGIN_UNIT>0) {
						canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), ((dbUtils.isMrpInPrint() && MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);
					} else {
						canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), ((dbUtils.isMrpInPrint() && MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);
						if(gapBetweenLine>0){

						}else{
							gapBetweenLine=gapBetweenLine+10;
						}

						if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
							canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), ((dbUtils.isMrpInPrint() && MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine + gapBetweenLine, paint);
						}
					}
				}

				paint.setTextAlign(Paint.Align.RIGHT);


				if(dbUtils.isMrpInPrint() && MARGIN_MRP>0){
					// The MRP is left blank when column 18 is zero or negative.
					canvas.drawText(DetailCur.getDouble(18) <= 0 ?"": (String.format("%." + currencyNOD + "f", DetailCur.getDouble(18))), MARGIN_RATE - 2, baseLine, paint);
				}


				// With a UNIT column, the rate from column 6 and column 5 fill RATE and UNIT.
				// Without it, the rate sits at the right of the RATE column, and Per plus column
				// 23 goes on the extra line.
				if (MARGIN_UNIT>0) {
					canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
					canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
				} else {
					canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
						if(gapBetweenLine>0){

						}else{
							gapBetweenLine=gapBetweenLine+10;
						}
					canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine+gapBetweenLine, paint);

				}

				// Column 10 is formatted with MRApplication.decimal in the DISC column, and column
				// 17 goes in the amount column.
				canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
				canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);

				// Row height is 15 plus the extra lines. A wrapped row with one added line takes
				// 25, the same 25 checked before drawing it.
				baseLine = baseLine + gapBetweenLine + 15;

			}

		}
			// Also true with no items at all, so an empty invoice still gets its totals on page 1.
			if(DetailCur.getCount()==0 || (lastPrintItemPosition+1)==DetailCur.getCount()){

				// Totals, ledger lines, the HSN area and the footer are drawn only if the subtotal
				// and ledger lines end above the net-total rule at MARGIN_TOP_LAST_ITEMFIELD.
				// Otherwise the columns are closed at the footer line and the totals are left for
				// the next page.
				if((baseLine+(LedgerCur.getCount()*10)+20)<(MARGIN_TOP_LAST_ITEMFIELD)) {// Totals fit above the footer
					// Subtotal and ledger labels are right-aligned at the end of the item name
					// column, with their values at the right margin, 10 apart.
					DataSubTotalCur.moveToPosition(0);
					paint.setTextAlign(Paint.Align.RIGHT);
					baseLine = baseLine + 10;
					paint.setFakeBoldText(true);
					canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
					canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);


					baseLine = baseLine + 10;


					// One 10-unit line per ledger row, with the label from column 0 and the amount
					// from column 2.
					for (int j = 0; j < LedgerCur.getCount(); j++) {
						LedgerCur.moveToPosition(j);
						canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
						canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);


						baseLine = baseLine + 10;

					}
					paint.setTextSize(TOTAL_SIZE);
					// The net total is drawn at the fixed y set in the constructor, not after the
					// ledger lines, so the tax summary below it has a known start.
					canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
					paint.setTextSize(NORMAL_SIZE);

					// A short rule over the amount column only, above the net total.
					canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
					paint.setFakeBoldText(false);

					// The columns close just below the net total, and the summary starts one unit
					// under that.
					drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);

					double NetAmt= MasterCur.getDouble(2);

					createHSNArea(HSNSummaryCur.getCount(),MARGIN_TOP_LAST_TOTAL_FIELD+2,NetAmt);
					createpageFooter();
				}else{
					// The totals did not fit. The columns close at 715, and the totals are left
					// for the next page, which takes the totals-only branch.
					baseLine=MARGIN_TOP_FOOTER_START;
					drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
				}

			}
	} else {
			// Reached when the previous page drew the last item. The totals are drawn here unless
			// they already were. The fit test adds the reserved summary height and compares with
			// 715, since this page has no item rows. Example: a header ending at 186 with 2 ledger
			// lines and 110 reserved gives 186 + 40 + 110 = 336, which fits.
			if((lastPrintItemPosition+1)==DetailCur.getCount()){ //SHOW total data
				if(!totalsPrinted && ((baseLine+(LedgerCur.getCount()*10)+20)+HSNSUMMARYSIZE)<(MARGIN_TOP_FOOTER_START)) {

					DataSubTotalCur.moveToPosition(0);
					paint.setTextAlign(Paint.Align.RIGHT);
					baseLine = baseLine + 10;
					paint.setFakeBoldText(true);
					canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
					canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);
					baseLine = baseLine + 10;
					for (int j = 0; j < LedgerCur.getCount(); j++) {
						LedgerCur.moveToPosition(j);
						canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
						canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);

						baseLine = baseLine + 10;
					}

					paint.setTextSize(TOTAL_SIZE);
					canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
					paint.setTextSize(NORMAL_SIZE);
					canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
					paint.setFakeBoldText(false);

					drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);

					double NetAmt= MasterCur.getDouble(2);
					createHSNArea(HSNSummaryCur.getCount(),MARGIN_TOP_LAST_TOTAL_FIELD+2,NetAmt);
					createpageFooter();
				}
			}else{ // continue printing the remaining items
			// Continues the items from the one after the last drawn. The body matches page 1's
			// loop.
			for (int i = lastPrintItemPosition+1; i < DetailCur.getCount(); i++) {

				DetailCur.moveToPosition(i);

				String itemName = DetailCur.getString(1);

				paint.getTextBounds(itemName, 0, itemName.length(), bounds);
				int RequiredLine=0;
				if(bounds.width() + 10 > MARGIN_HSN - MARGIN_ITEM_NAME){
					RequiredLine=2;
				}else{
					RequiredLine=1;
				}

				if((baseLine + (RequiredLine==1?10:25)) > MARGIN_TOP_FOOTER_START) {// Footer Less than next field..
					drawDataColumn(HEADING_TOP, baseLine + (RequiredLine==1?10:25));
					break;
				} else {

					lastPrintItemPosition=i;

					paint.setTextAlign(Paint.Align.LEFT);


					canvas.drawText(String.valueOf(i + 1), MARGIN_SL+2, baseLine, paint);


					int gapBetweenLine=0;


					paint.getTextBounds(itemName, 0, itemName.length(), bounds);
					if((bounds.width() + 10 > MARGIN_HSN - MARGIN_ITEM_NAME)) {
						int perCharWidth = bounds.width() / itemName.length(); // Character width
						String[] words = itemName.split(" "); // Split by space

						int startX = 10;
						for (int w = 0; w < words.length; w++) {
							paint.getTextBounds(words[w].trim(), 0, words[w].trim().length(), bounds);
							if((MARGIN_ITEM_NAME + startX + bounds.width()) <= MARGIN_HSN) {
								canvas.drawText(words[w].trim(), MARGIN_ITEM_NAME + startX, baseLine + gapBetweenLine, paint);
								startX = startX + bounds.width() + perCharWidth;
							}else{
								gapBetweenLine=gapBetweenLine+10;
								canvas.drawText(words[w].trim(), MARGIN_ITEM_NAME + 10, baseLine + gapBetweenLine, paint);
								startX=10 + bounds.width() + perCharWidth;
							}
						}
					}else{
						canvas.drawText(itemName, MARGIN_ITEM_NAME + 10, baseLine, paint);
					}


					paint.setTextAlign(Paint.Align.LEFT);

					// The same tax test as page 1, written as a negation.
					if(!(permissions.gstTax==1000 || dbUtils.isUnregisteredCompany()) ) {
						if (MARGIN_TAX>0) {
							canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2, baseLine, paint);
							paint.setTextAlign(Paint.Align.CENTER);
							canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX + (MARGIN_QTY-MARGIN_TAX)/2, baseLine, paint);
							paint.setTextAlign(Paint.Align.LEFT);
						} else {
							canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2, baseLine, paint);
						}
					}




					paint.setTextAlign(Paint.Align.RIGHT);
					if (Utils.getApplicationFeatures().freeQty == 1) {

						if (MARGIN_UNIT>0) {

							canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)), MARGIN_BILLQTY - 2, baseLine, paint);
							canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), ((dbUtils.isMrpInPrint() && MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);

						} else {
							canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19) + DetailCur.getDouble(20)) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
							canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), ((dbUtils.isMrpInPrint() && MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);


							if(gapBetweenLine>0){

							}else{
								gapBetweenLine=gapBetweenLine+10;
							}

							if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
								canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21) + DetailCur.getDouble(22)) + " "
										+ DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + gapBetweenLine, paint);
								canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), ((dbUtils.isMrpInPrint() && MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine + gapBetweenLine, paint);
							}
						}
					} else {
						if (MARGIN_UNIT>0) {
							canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), ((dbUtils.isMrpInPrint() && MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);
						} else {
							canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), ((dbUtils.isMrpInPrint() && MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);
							if(gapBetweenLine>0){

							}else{
								gapBetweenLine=gapBetweenLine+10;
							}

							if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
								canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), ((dbUtils.isMrpInPrint() && MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine + gapBetweenLine, paint);
							}
						}
					}

					paint.setTextAlign(Paint.Align.RIGHT);


					if(dbUtils.isMrpInPrint() && MARGIN_MRP>0){
						canvas.drawText(DetailCur.getDouble(18) <= 0 ?"": (String.format("%." + currencyNOD + "f", DetailCur.getDouble(18))), MARGIN_RATE - 2, baseLine, paint);
					}


					if (MARGIN_UNIT>0) {
						canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
						canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
					} else {
						canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);
						if(gapBetweenLine>0){

						}else{
							gapBetweenLine=gapBetweenLine+10;
						}
						canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine+gapBetweenLine, paint);

					}

					canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);
					canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(17)), MARGIN_RIGHT - 2, baseLine, paint);

					baseLine = baseLine + gapBetweenLine + 15;

				}

			}

				// If this page drew the last item, the same totals placement as on page 1 follows.
				if((lastPrintItemPosition+1)==DetailCur.getCount()){ //SHOW total data
					if((baseLine+(LedgerCur.getCount()*10)+20)<(MARGIN_TOP_LAST_ITEMFIELD)) {// Totals fit above the footer
						DataSubTotalCur.moveToPosition(0);
						paint.setTextAlign(Paint.Align.RIGHT);
						baseLine = baseLine + 10;
						paint.setFakeBoldText(true);
						canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
						canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), MARGIN_RIGHT - 2, baseLine, paint);


						baseLine = baseLine + 10;


						for (int j = 0; j < LedgerCur.getCount(); j++) {
							LedgerCur.moveToPosition(j);
							canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
							canvas.drawText(String.format("%." + currencyNOD + "f", LedgerCur.getDouble(2)), MARGIN_RIGHT - 2, baseLine, paint);


							baseLine = baseLine + 10;

						}
						paint.setTextSize(TOTAL_SIZE);
						canvas.drawText(String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
						paint.setTextSize(NORMAL_SIZE);

						canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
						paint.setFakeBoldText(false);

						drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);

						double NetAmt= MasterCur.getDouble(2);

						createHSNArea(HSNSummaryCur.getCount(),MARGIN_TOP_LAST_TOTAL_FIELD+2,NetAmt);
						createpageFooter();
					}else{
						baseLine=MARGIN_TOP_FOOTER_START;
						drawDataColumn(HEADING_TOP, MARGIN_TOP_FOOTER_START);
					}

				}
			}

	}




		if (PageNo % 2 == 0){
			paint.setColor(Color.BLACK);
		}else{
			paint.setColor(Color.BLACK);
		}


		PdfDocument.PageInfo pageInfo = page.getInfo();
    }

	private Bitmap getQrCode() {
		String content = this.context.getString(R.string.protocol_upi_payee_address_format,this.dbUtils.getCompanyPaymentInfo(),this.dbUtils.getCompanyPhone(),"", String.format("%." + currencyNOD + "f",MasterCur.getDouble(3)),dbUtils.getCompanyCurrencyCode().toUpperCase());
		Bitmap bitmap = null;
		try {
			BarcodeEncoder qrCodeEncoder = new BarcodeEncoder();
			bitmap = qrCodeEncoder.encodeBitmap(content, BarcodeFormat.QR_CODE,98,98);
		} catch (Exception e) {
			bitmap=null;
		}
		return bitmap;
	}

    /**
     * Returns true when the 0-based page lies inside any of the inclusive ranges. For ranges 0-1
     * and 3-3, page 2 gives false.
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
	 * Loads the active print format row whose ServerId matches dbUtils.getA4Format(), and copies
	 * its page size, column positions and item start into the fields. Only the first matching row
	 * is used. With no match, the defaults stay.
	 */
	private void updateColumnFieldsAlignment(){

		Cursor mFormat= db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'",new String[]{String.valueOf(dbUtils.getA4Format())});

		if(mFormat!=null){
			if(mFormat.getCount()>0){
				mFormat.moveToPosition(0);
				pageHeight=mFormat.getInt(mFormat.getColumnIndexOrThrow("PaperHeight"));
				pageWidth=mFormat.getInt(mFormat.getColumnIndexOrThrow("PaperWidth"));
				// Column Start Position
				MARGIN_LEFT = mFormat.getInt(mFormat.getColumnIndexOrThrow("LeftMargin"));
				MARGIN_SL = mFormat.getInt(mFormat.getColumnIndexOrThrow("Sln"));
				MARGIN_ITEM_NAME = mFormat.getInt(mFormat.getColumnIndexOrThrow("ItemName"));
				MARGIN_HSN = mFormat.getInt(mFormat.getColumnIndexOrThrow("HSN"));
				MARGIN_TAX = mFormat.getInt(mFormat.getColumnIndexOrThrow("Tax"));
				MARGIN_QTY = mFormat.getInt(mFormat.getColumnIndexOrThrow("ShippedQty"));
				MARGIN_BILLQTY = mFormat.getInt(mFormat.getColumnIndexOrThrow("BilledQty"));
				MARGIN_MRP = mFormat.getInt(mFormat.getColumnIndexOrThrow("MRP"));
				MARGIN_RATE = mFormat.getInt(mFormat.getColumnIndexOrThrow("Rate"));
				MARGIN_UNIT = mFormat.getInt(mFormat.getColumnIndexOrThrow("RateUnit"));
				MARGIN_DESC = mFormat.getInt(mFormat.getColumnIndexOrThrow("Disc"));
				MARGIN_AMOUNT = mFormat.getInt(mFormat.getColumnIndexOrThrow("Amount"));
				MARGIN_RIGHT = mFormat.getInt(mFormat.getColumnIndexOrThrow("RightMargin"));

				MARGIN_TOP_ITEM_START = mFormat.getInt(mFormat.getColumnIndexOrThrow("ItemTopStarting"));

			}
			mFormat.close();
		}


	}

	/**
	 * Replaces any earlier document with a PrintedPdfDocument for the new attributes, then reports
	 * the totalpages value computed in the constructor. The count does not change with the chosen
	 * media size, and a count of zero or less fails the layout.
	 */
	@Override
	public void onLayout(
			PrintAttributes oldAttributes,
			PrintAttributes newAttributes,
			CancellationSignal cancellationSignal,
			LayoutResultCallback callback,
			Bundle metadata) {

		if (myPdfDocument != null) {
			myPdfDocument.close();
		}
		myPdfDocument = new PrintedPdfDocument(context,
				newAttributes);

		if (cancellationSignal.isCanceled()) {
			callback.onLayoutCancelled();
			return;
		}

		computePageCount(newAttributes);

		if (totalpages > 0) {

			PrintDocumentInfo info = new PrintDocumentInfo
					.Builder("print_sales.pdf")
					.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
					.setPageCount(totalpages)
					.build();

			// Passing true tells the framework the content changed, so it asks for a new write.
			callback.onLayoutFinished(info, true);
		} else {

			callback.onLayoutFailed("Page count is zero.");
		}

	}

	/**
	 * Draws all totalpages pages in order, keeping those in pageRanges and discarding the rest,
	 * then writes the document to destination. The document is closed and set to null on every
	 * exit, so the next onLayout or onWrite starts a new one.
	 */
	@Override
	public void onWrite(
			final PageRange[] pageRanges,
			final ParcelFileDescriptor destination,
			final CancellationSignal cancellationSignal,
			final WriteResultCallback callback) {

        if (myPdfDocument == null)
            myPdfDocument = new PdfDocument();
        // Cleared before page 0 so that totals drawn during an earlier write do not suppress them
        // now.
        totalsPrinted = false;
        for (int i = 0; i < totalpages; i++) {
            if (pageInRange(pageRanges, i)) {
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight,
                        i).create();

                PdfDocument.Page page =
                        myPdfDocument.startPage(newPage);

                // On cancel, the open page is finished before the document is closed, and nothing
                // is written.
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
                // Pages outside the range are drawn on a scratch document so later pages
                // continue from the right item.
                PdfDocument scratch = new PdfDocument();
                PdfDocument.Page page = scratch.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create());
                drawPage(page, i);
                scratch.finishPage(page);
                scratch.close();
            }
        }

		// The finally block closes and clears the document after a write failure is reported and
		// before success is reported.
		try {
			myPdfDocument.writeTo(new FileOutputStream(
					destination.getFileDescriptor()));
		} catch (IOException e) {
			callback.onWriteFailed(e.toString());
			return;
		} finally {
			myPdfDocument.close();
			myPdfDocument = null;
		}


		callback.onWriteFinished(pageRanges);


	}

	/**
	 * Called by the framework when printing ends. It releases the consignee cursor that the
	 * shipping block reads on each page.
	 */
	@Override
	public void onFinish() {
		super.onFinish();
		if (ConsigneeCur != null) {
			ConsigneeCur.close();
		}
	}







}
