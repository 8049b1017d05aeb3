/*
 * Renders one sales invoice as a paginated PDF for the Android print framework, drawing with one
 * shared Canvas and Paint from cursors over company, invoice, item, ledger, HSN summary, subtotal
 * and shipping data. The constructor loads page size and column positions from the active print
 * format row, shifts columns for the free-quantity and MRP settings, and estimates the page count
 * that onLayout reports. onWrite calls drawPage for each page: the header is redrawn on every
 * page, item rows resume after lastPrintItemPosition, and the first page with room gets the
 * subtotal, ledger rows, grand total, HSN table and footer. Helpers pass baseLine, HEADING_TOP and
 * the frame edges through fields, so their call order matters.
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
import java.util.List;

/**
 * As a PrintDocumentAdapter it is driven by the framework, which calls onLayout before onWrite and
 * onFinish when the print job ends; all drawing happens inside onWrite.
 */
public class PrintSalesFormat3 extends PrintDocumentAdapter {
	/**
	 * Left x edges of the item table columns, in PDF points. Right-aligned values in a column are
	 * drawn at the next column's edge minus 2, and MARGIN_MRP or MARGIN_UNIT of zero or less drops
	 * that column. The constructor overwrites these values from the format table and then shifts
	 * HSN, QTY and BILLQTY.
	 */
	private int MARGIN_LEFT=30,MARGIN_SL=30,MARGIN_ITEM_CODE=0,MARGIN_ITEM_NAME=50,MARGIN_HSN=260,MARGIN_QTY=300,MARGIN_BILLQTY=342,MARGIN_MRP=384,MARGIN_RATE=429,MARGIN_UNIT=474,MARGIN_DESC=500,MARGIN_AMOUNT=522,MARGIN_RIGHT=565;
	/**
	 * MARGIN_INDIA_EINVOICE_QR is the x of the e-invoice QR image. LINE_MARGIN_WIDTH_CONSIGNEE
	 * stays 0 unless the CA permission is 1, when it becomes 50 and extends both the header and
	 * the page estimate to make room for the shipping block.
	 */
	private int MARGIN_INDIA_EINVOICE_QR=450,LINE_MARGIN_WIDTH_CONSIGNEE=0;
	/**
	 * MARGIN_TOP_ENDFIELD is the bottom of the outer frame (rectto). MARGIN_TOP_FOOTER_START is
	 * the lowest y an item row may reach, and it also ends the per-page item height used in the
	 * page estimate.
	 */
	private final int MARGIN_TOP_START=32,MARGIN_TOP_ENDFIELD = 800,MARGIN_TOP_FOOTER_START=715;
	/**
	 * MARGIN_TOP_ITEM_START feeds only the page estimate. The two LAST fields hold the y of the
	 * grand total line and the grand total text, and the constructor raises both by the HSN block
	 * height; with three HSN rows they become 683 − 110 = 573 and 693 − 110 = 583.
	 */
	private int MARGIN_TOP_ITEM_START=178,MARGIN_TOP_LAST_ITEMFIELD=683,MARGIN_TOP_LAST_TOTAL_FIELD=693;
	private final String qrNarration = "";
	/**
	 * Text sizes in points. Helpers switch between them on the shared paint and usually restore
	 * NORMAL_SIZE afterwards, which item measurement in drawPage relies on.
	 */
	private final int NORMAL_SIZE=8,TITLE_SIZE=12,MIDIUM_SIZE=10,LARGE_SIZE=14,TOTAL_SIZE=9;
	private final Context context;
	/**
	 * Replaced with each page's canvas in drawPage. Every drawing helper uses this field, so none
	 * of them may run before drawPage has set it.
	 */
	private Canvas canvas ;
	/**
	 * One mutable paint shared by all helpers. Alignment, size, style, bold and flags carry over
	 * from one draw call to the next, so each block sets what it needs rather than assuming a
	 * state.
	 */
	private final Paint paint ;
	private final Typeface typeface;
	/**
	 * Scratch rectangle filled by getTextBounds for every width measurement. Its value is only
	 * valid right after the measuring call.
	 */
	private final Rect bounds;
	/**
	 * HSNSUMMARYSIZE is the height reserved for the amount-in-words and HSN table, which is 74
	 * plus 12 per HSN row when tax-registered. HEADING_TOP is the y of the item heading row's top
	 * line, where drawDataColumn starts the vertical separators.
	 */
	private int HSNSUMMARYSIZE =0,HEADING_TOP=0;
	private int pageHeight,pageWidth;
	//for accessing the database part
	private final Cursor CompanyCur, MasterCur,DetailCur,LedgerCur,FootCur,HSNSummaryCur,DataSubTotalCur;
	/**
	 * The only cursor this class closes, in onFinish. It may be null, in which case the shipping
	 * block falls back to the buyer fields of MasterCur.
	 */
	private Cursor ConsigneeCur;
	/**
	 * Estimated once in the constructor. It is reported to the framework, drives the page loop in
	 * onWrite and appears as "of N" in each page header.
	 */
	public int totalpages = 0;
	public PdfDocument myPdfDocument;
	/**
	 * baseLine is the running y of the next text line, and helpers advance it. rectfr and rectto
	 * are the top and bottom of the outer frame; createPageHeaders sets them and createpageFooter
	 * reuses them.
	 */
	int leftMargin,baseLine,rectfr,rectto;
	/**
	 * One-based number of the page being drawn, set by drawPage before the header prints it.
	 */
	int  PageNo;
	/**
	 * Index of the last detail row drawn. It carries across pages so that each later page resumes
	 * at the next row. Page 0 starts at row 0 and overwrites it.
	 */
	private int lastPrintItemPosition=0;
	/**
	 * Whether the totals and footer have already been drawn during the current write.
	 */
	private boolean totalsPrinted = false;
	private final AppDataStore dbUtils;
	private final SQLiteDatabase db;
	private final ApplicationPermissions permissions;
	/**
	 * Decimal places for money, spliced into format strings at run time; a value of 2 builds
	 * "%.2f", so 12.5 prints as 12.50.
	 */
	private int currencyNOD = 2;
	/**
	 * Refreshed from MasterCur column SAQREncryptedData on every page header. When it is non-empty
	 * and the company has a GSTIN, the footer draws it as a QR code in place of the UPI code.
	 */
	private String SAQRString ="";
	/**
	 * Defaults keep the e-invoice block off. The constructor reads the real values for spacing
	 * only when IEI is 1, and createPageHeaders reads them again on every page.
	 */
	private String INDEIDetails="No",INDEIQREncryptedData="",INDEIIRNNumber="",INDEIACKNumber="",INDEIACKDate="";
	/**
	 * Requires every cursor except the consignee cursor to be non-null, and DetailCur item names
	 * to be non-null because they are measured. All layout values must be final before onLayout,
	 * since the page count is fixed here.
	 */
	public PrintSalesFormat3(Context context,
							 Cursor cCurCompany, Cursor cCurMaster, Cursor cCurDetail,
							 Cursor cCurLedger, Cursor cCurfoot,Cursor hsnSummaryCursor,
							 Cursor dataSubTotalCursor,Cursor consignedetailscursor) {
		this.context = context;
		
		CompanyCur = cCurCompany;
		MasterCur = cCurMaster;
		DetailCur = cCurDetail;
		LedgerCur = cCurLedger;
		FootCur = cCurfoot;
		HSNSummaryCur = hsnSummaryCursor;
		DataSubTotalCur = dataSubTotalCursor;
		ConsigneeCur = consignedetailscursor;
		// Feature switches used throughout: gstTax (1000 disables tax columns, 1 selects GST
		// labels), CA, IEI, freeQty and AUT.
		permissions = Utils.getApplicationFeatures();

		PageNo=0;
		db =MRApplication.db;
		dbUtils =MRApplication.dbUtils;
		currencyNOD = dbUtils.getCurrencyDecimals();
		
		// Defaults equal A4 in points (595 × 842). They are used when no active format row exists.
		pageHeight=842;
		pageWidth=595;

		// Must run before the margin shifts and the CA and e-invoice additions below, because it
		// overwrites the margins and MARGIN_TOP_ITEM_START with the stored values.
		updateColumnFieldsAlignment();

		// Loads the font from the app's assets and builds the paint: black, 0.5-point stroke and
		// that typeface. Later code switches between stroke and fill as needed.
		typeface =Typeface.createFromAsset(context.getAssets(),"fonts/arial.ttf");
		paint =new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0.5f);
		paint.setTypeface(typeface);
		bounds = new Rect();

		SAQRString = "";

		// The 50 points match the extra header height that createPageHeaders adds to baseLine
		// through LINE_MARGIN_WIDTH_CONSIGNEE.
		if(permissions.CA ==1) {
			LINE_MARGIN_WIDTH_CONSIGNEE = 50;
			MARGIN_TOP_ITEM_START +=LINE_MARGIN_WIDTH_CONSIGNEE;
		}

		// MasterCur must have a first row here. The 122 added below is the same height that
		// setIndianEInvoiceDetails inserts into the header.
		if(permissions.IEI ==1){

			MasterCur.moveToPosition(0);
			INDEIDetails = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
			INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
			INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
			INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
			INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();

			// This is the same test createPageHeaders uses to decide whether the e-invoice block
			// is drawn, so the estimate and the drawing stay in step.
			if(INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()){
				MARGIN_TOP_ITEM_START +=122;
			}
		}

		// Without free quantity there is a single QUANTITY column. With the defaults and MRP
		// printed the shift is 384 − 342 = 42, moving HSN to 302 and QTY to 342 so the quantity
		// column ends at MRP. Without MRP the shift is 429 − 342 = 87, and the column ends at
		// RATE.
		if (permissions.freeQty == 0){
			int ii = ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0)?MARGIN_MRP:MARGIN_RATE)-MARGIN_BILLQTY;
			MARGIN_HSN+=ii;MARGIN_QTY+=ii;
		}else{
			// With free quantity and MRP printed (or no MRP column) the shift is 384 − 384 = 0. Without MRP it is 429
			// − 384 = 45, moving HSN, QTY and BILLQTY right so the billed column ends at RATE.
			int ii = ((dbUtils.isMrpInPrint() || MARGIN_MRP <= 0)?MARGIN_MRP:MARGIN_RATE)-MARGIN_MRP;
			MARGIN_HSN+=ii;MARGIN_QTY+=ii;MARGIN_BILLQTY+=ii;
		}

		// Sorts item names into those that fit the name column (width + 20 within MARGIN_HSN −
		// MARGIN_ITEM_NAME, at NORMAL_SIZE) and those that do not. The two counts always add up to
		// detailsize.
		int detailsize = DetailCur.getCount();
		int detailsizer = 0, detailsizerbig = 0;
		if (DetailCur.getCount() > 0) {
			for (int i = 0; i < DetailCur.getCount(); i++) {
				DetailCur.moveToPosition(i);
				String itemname = DetailCur.getString(1);
				paint.setTextSize(NORMAL_SIZE);
				paint.getTextBounds(itemname, 0, itemname.length(), bounds);
				if (bounds.width() + 20 > MARGIN_HSN - MARGIN_ITEM_NAME)
					detailsizerbig++;
				else
					detailsizer++;
			}
		}
		
		int cellHeightBigger = 15;
		int cellHeightSmaller = 10;
		
		// Each item costs 15 plus 10, so 25 points whether it fits or not, plus 20 for the
		// subtotal, 10 per ledger row and 87 fixed. For example 10 items and 2 ledger rows give
		// 250 + 20 + 20 + 87 = 377.
		int expectedHeight = detailsize * cellHeightBigger + detailsizer * cellHeightSmaller
				+ detailsizerbig * cellHeightSmaller + (cellHeightSmaller + 10)
				+ LedgerCur.getCount() * cellHeightSmaller + 87;
		
		// The tax-registered test matches the one in createHSNArea. Only in this case does the HSN
		// table exist, so only then are 12 points per HSN row reserved on top of the 74 for the
		// words lines.
		if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
			HSNSUMMARYSIZE = 74 + HSNSummaryCur.getCount() * (cellHeightSmaller + 2);
			expectedHeight += HSNSUMMARYSIZE;
			MARGIN_TOP_LAST_TOTAL_FIELD -= 74;
			MARGIN_TOP_LAST_ITEMFIELD -= 74;
			// Both last-field limits move up by the same amount, so the totals block and the HSN
			// area keep their spacing.
			MARGIN_TOP_LAST_TOTAL_FIELD -=(HSNSummaryCur.getCount() * (cellHeightSmaller + 2));
			MARGIN_TOP_LAST_ITEMFIELD -= (HSNSummaryCur.getCount() * (cellHeightSmaller + 2));
		} else {
			HSNSUMMARYSIZE = 74;
			expectedHeight += HSNSUMMARYSIZE;
			MARGIN_TOP_LAST_TOTAL_FIELD -= 74;
			MARGIN_TOP_LAST_ITEMFIELD -= 74;
		}
		
		// The vertical space per page for item rows, between the first item row and the footer;
		// with the defaults it is 715 − 178 = 537.
		final int footerstarts = MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START;
		
		// Example: 377 + 110 (three HSN rows) = 487 over 715 − 178 = 537 gives ceil(0.91) = 1
		// page. This estimate, not onLayout's attributes, is the page count reported to the print
		// framework. It needs MARGIN_TOP_ITEM_START below 715 to give a positive divisor.
		totalpages = (int) Math.ceil((double) expectedHeight / (double) footerstarts);
		// Shows the estimated page count as a long toast each time an adapter is built.
		Utils.showToast("Pages " + totalpages,Toast.LENGTH_LONG);
	}
	
	
	/**
	 * Draws the shipping block at (startx, starty) in 10-point lines. With a consignee row it
	 * prints name, three address columns, tax id and a joined locality line. Without one it
	 * repeats the buyer name, address, tax id and state from MasterCur.
	 */
	private void PrintConsigneeDetails(int starty, int startx) {
		canvas.drawText("Shipping Address,", startx + 4, starty, paint);
		if (ConsigneeCur!=null && ConsigneeCur.getCount()>0){
			ConsigneeCur.moveToPosition(0);
			paint.setFakeBoldText(true);
			paint.setTextSize(MIDIUM_SIZE);
			canvas.drawText(ConsigneeCur.getString(0),startx+10, starty+12, paint);
			int y = starty + 22;
			paint.setFakeBoldText(false);
			
			paint.setTextSize(NORMAL_SIZE);
			// Address columns 1 to 3 are each skipped when empty, or split by
			// Utils.getsplitByNumber with 45 and printed one piece per line, so y grows by 10 for
			// each piece.
			if (!ConsigneeCur.getString(1).isEmpty()){
				String[] split1= Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(),45);
				for (int xis = 0; xis < split1.length; xis++) {
					canvas.drawText(split1[xis],startx+10, y, paint);
					y += 10;
				}
			}
			
			if (!ConsigneeCur.getString(2).isEmpty()){
				String[] split1= Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(),45);
				for (int xis = 0; xis < split1.length; xis++) {
					canvas.drawText(split1[xis],startx+10, y, paint);
					y += 10;
				}
			}
			if (!ConsigneeCur.getString(3).isEmpty()){
				String[] split1= Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(),45);
				for (int xis = 0; xis < split1.length; xis++) {
					canvas.drawText(split1[xis],startx+10, y, paint);
					y += 10;
				}
			}
			// The label depends on the current gstTax setting: GSTIN when it is 1, TRN otherwise.
			if (!ConsigneeCur.getString(10).trim().isEmpty()){
				canvas.drawText((((Utils.getApplicationFeatures().gstTax == 1)?"GSTIN :":("TRN :"))+ConsigneeCur.getString(10)),startx+10, y, paint);
				y += 10;
			}
			
			// Joins columns 4 to 7 as "A,B,C-D". "PIN :" is prefixed only when column 7 is the
			// first non-empty part.
			String soStr ="";
			if (!ConsigneeCur.getString(4).isEmpty()){
				soStr = soStr + (ConsigneeCur.getString(4).trim());
			}
			if (!ConsigneeCur.getString(5).isEmpty()){
				soStr = soStr + (soStr.trim().isEmpty()?ConsigneeCur.getString(5).trim()
						:","+ConsigneeCur.getString(5).trim());
			}
			if (!ConsigneeCur.getString(6).isEmpty()){
				soStr = soStr + (soStr.trim().isEmpty()?ConsigneeCur.getString(6).trim()
						:","+ConsigneeCur.getString(6).trim());
			}
			if (!ConsigneeCur.getString(7).isEmpty()){
				soStr = soStr + (soStr.trim().isEmpty()?"PIN :"+ConsigneeCur.getString(7).trim()
						:"-"+ConsigneeCur.getString(7).trim());
			}
			// The joined line is the last line of the block, so y is not advanced after it.
			if (!soStr.isEmpty()){
				canvas.drawText(soStr, startx + 10, y, paint);
			}
		}else{
			paint.setFakeBoldText(true);
			paint.setTextSize(MIDIUM_SIZE);
			canvas.drawText(MasterCur.getString(4),startx+10, starty+12, paint);
			int y = starty + 22;
			
			paint.setFakeBoldText(false);
			paint.setTextSize(NORMAL_SIZE);
			// Only addresses longer than 48 characters are split. A shorter one takes one line,
			// and setting y to starty + 32 equals advancing it by 10.
			if (MasterCur.getString(5).length() > 48) {
				String[] split1= Utils.getsplitByNumber(MasterCur.getString(5).trim(),45);
				for (int i = 0; i < split1.length; i++) {
					canvas.drawText(split1[i],startx+10, y, paint);
					y += 10;
				}
			}else{
				canvas.drawText(MasterCur.getString(5),startx+10, y, paint);
				y = starty + 32;
			}
			if (MasterCur.getString(10).trim().length() > 0) {
				canvas.drawText((((Utils.getApplicationFeatures().gstTax == 1)?"GSTIN :":("TRN :"))+MasterCur.getString(10)), startx + 10, y, paint);
				y += 10;
			}
			// State is printed without the state code here, unlike the buyer block in the header.
			if (MasterCur.getString(11).trim().length() > 0) {
				canvas.drawText("State : " +MasterCur.getString(11),startx + 10, y, paint);
			}

		}
	}
	private int computePageCount(PrintAttributes printAttributes) {
		int itemsPerPage = 4;
		
		PrintAttributes.MediaSize pageSize = printAttributes.getMediaSize();
		
		if (!pageSize.isPortrait())
			itemsPerPage = 6;
		
		int printItemCount = 1;
		
		return (int) Math.ceil(printItemCount / itemsPerPage);
	}
	
	/**
	 * Draws the amount-in-words lines starting 10 below starting. For tax-registered companies it
	 * then draws the HSN table for size rows of HSNSummaryCur and the tax amount in words, leaving
	 * baseLine below the last line. grandtot is the value converted to words.
	 */
	private void createHSNArea(int size, int starting,double grandtot) {
		baseLine = starting + 10;
		leftMargin = MARGIN_LEFT;
		System.out.println("#### : HSN : STRAT :" + baseLine);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(MIDIUM_SIZE);
		canvas.drawText("Amount Chargeable (in words)", leftMargin + 10, baseLine, paint);
		paint.setFakeBoldText(true);
		// EnglishNumberToWords.convert supplies the words, prefixed by the company's main currency
		// name.
		canvas.drawText(dbUtils.getMainCurrency() + " " +
				EnglishNumberToWords.convert(grandtot), leftMargin + 10, baseLine + 10, paint);
		paint.setFakeBoldText(false);
		paint.setTextSize(NORMAL_SIZE);
		baseLine += 20;
		// Without tax registration the method draws only the two words lines above.
		if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
			canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
			canvas.drawText("HSN/SAC", leftMargin + 30, baseLine + 10, paint);
			canvas.drawText("Taxable", leftMargin + 120, baseLine + 10, paint);
			canvas.drawText("Value", leftMargin + 125, baseLine + 20, paint);
			
			// MasterCur is repositioned to its first row because column 11, the buyer state,
			// decides the tax layout below.
			MasterCur.moveToFirst();
			// Intra-state sales (GST mode and buyer state equal to the company state) split tax
			// into Central and State rate/amount pairs. Every other case shows one Integrated Tax
			// pair.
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
			
			// linestart is the top of the full-height column dividers. extractedline, 15 lower, is
			// where the dividers inside a merged tax heading begin, so those headings span their
			// sub-columns.
			int linestart = baseLine;
			int extractedline = baseLine + 15;
			// These rules sit under the Central Tax and State Tax headings, which split at x 320.
			canvas.drawLine(205, baseLine + 12, 320, baseLine + 12, paint);
			canvas.drawLine(320, baseLine + 12, 435, baseLine + 12, paint);
			paint.setFakeBoldText(false);
			baseLine = baseLine + 22;
			System.out.println("#### : HSN : HEAD END :" + baseLine);
			canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
			double hsntotalltaxablevalue = 0, hsntotalsgstvalue = 0, hsntotalcgstvalue = 0, hsntotal = 0;
			// Each HSN row is 12 points tall and closed by a full-width rule. Texts are
			// right-aligned at the column edges 203, 318 and 433, and at MARGIN_RIGHT − 2.
			for (int i = 0; i < size; i++) {
				HSNSummaryCur.moveToPosition(i);
				paint.setTextAlign(Paint.Align.LEFT);
				// The taxable total adds raw values and is only rounded when formatted. The tax
				// totals add values already rounded to currencyNOD places, so they match the sum
				// of the printed figures.
				hsntotalltaxablevalue = hsntotalltaxablevalue + HSNSummaryCur.getDouble(1);
				hsntotalcgstvalue +=  dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD);
				hsntotalsgstvalue +=  dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD);
				canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + 10, paint);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(String.format("%." + currencyNOD + "f",
						dbUtils.roundValue(HSNSummaryCur.getDouble(1),currencyNOD)), 203, baseLine + 10, paint);
				if (permissions.gstTax == 1) {
					if (MasterCur.getString(11).trim()
							.equals(dbUtils.getStateName())) {
						canvas.drawText(HSNSummaryCur.getString(2) + "%", 248, baseLine + 10, paint);
						canvas.drawText(String.format("%." + currencyNOD + "f",
								dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)),
								318, baseLine + 10, paint);
						canvas.drawText(HSNSummaryCur.getString(3) + "%", 363, baseLine + 10, paint);
						canvas.drawText(String.format("%." + currencyNOD + "f",
								Double.valueOf(dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD))),
								433, baseLine + 10, paint);
						// In the split layout the row total is central plus state tax, each
						// rounded first; for example 4.505 and 4.505 at 2 places add to 9.01 here
						// rather than a rounded 9.01 of the unrounded 9.01.
						hsntotal += dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD) + dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD);
						canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)
								+ dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD)), MARGIN_RIGHT - 2, baseLine + 10, paint);
					} else {
						hsntotal += dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD);
						// The rate comes from column 7 as a double concatenated as-is, so a rate
						// of 18 prints as "18.0%".
						canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 10, paint);
						canvas.drawText(String.format("%." + currencyNOD + "f",Double.valueOf(dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD))), 433, baseLine + 12, paint);
						canvas.drawText(String.format("%." + currencyNOD + "f", Double.valueOf(dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD))), MARGIN_RIGHT - 2, baseLine + 12, paint);
					}
				} else {
					hsntotal += dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD);
					
					canvas.drawText(HSNSummaryCur.getDouble(7) + "%", 318, baseLine + 12, paint);
					canvas.drawText(String.format("%." + currencyNOD + "f",Double.valueOf(dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD))), 433, baseLine + 12, paint);
					
					canvas.drawText(String.format("%." + currencyNOD + "f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)),
							MARGIN_RIGHT - 2, baseLine + 12, paint);
				}
				baseLine = baseLine + 12;
				canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
			}
			// Adds one more 12-point row for the totals line; its texts sit 3 points above the
			// rule so they fall inside that row.
			baseLine = baseLine + 12;
			canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
			paint.setTextAlign(Paint.Align.LEFT);
			// setFlags(0) clears every paint flag, which also removes the fake-bold flag set by
			// the previous block.
			paint.setFlags(0);
			paint.setFakeBoldText(false);
			paint.setTextSize(NORMAL_SIZE);
			canvas.drawText("Total", 42, baseLine - 3, paint);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(String.format("%." + currencyNOD + "f",
					Double.valueOf(hsntotalltaxablevalue)), 203, baseLine - 3, paint);
			canvas.drawText(String.format("%." + currencyNOD + "f",
					Double.valueOf(hsntotal)), MARGIN_RIGHT - 2, baseLine - 3, paint);
			if (permissions.gstTax == 1) {
				if (MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
					canvas.drawText(String.format("%." + currencyNOD + "f",
							dbUtils.roundValue(hsntotalcgstvalue,currencyNOD)), 318, baseLine - 3, paint);
					canvas.drawText(String.format("%." + currencyNOD + "f",
							dbUtils.roundValue(hsntotalsgstvalue,currencyNOD)), 433, baseLine - 3, paint);
				} else {
					// In the integrated layout the tax total under the amount column equals the
					// overall tax total.
					canvas.drawText(String.format("%." + currencyNOD + "f",
							dbUtils.roundValue(hsntotal,currencyNOD)), 433, baseLine - 3, paint);
				}
			} else {
				canvas.drawText(String.format("%." + currencyNOD + "f",
						dbUtils.roundValue(hsntotal,currencyNOD)), 433, baseLine - 3, paint);
			}
			paint.setFlags(0);
			paint.setFakeBoldText(false);
			paint.setTextSize(NORMAL_SIZE);
			// Vertical dividers are drawn last, once the table's final height is known from
			// baseLine.
			canvas.drawLine(150, baseLine, 150, linestart, paint);
			canvas.drawLine(205, baseLine, 205, linestart, paint);
			canvas.drawLine(435, baseLine, 435, linestart, paint);
			if (permissions.gstTax == 1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())) {
				canvas.drawLine(250, baseLine, 250, extractedline, paint);
				canvas.drawLine(365, baseLine, 365, extractedline, paint);
				canvas.drawLine(320, baseLine, 320, linestart, paint);
			} else {
				canvas.drawLine(320, baseLine, 320, extractedline, paint);
			}
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText("Tax Amount (in words) : ", leftMargin + 10, baseLine + 10, paint);
			// Bold is switched on through the paint flags here, and the setFlags(0) at the end of
			// the method clears it.
			paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			canvas.drawText(dbUtils.getMainCurrency() + " " + EnglishNumberToWords.convert(hsntotal),
					leftMargin + 115, baseLine + 10, paint);
			baseLine = baseLine + 10;
		}
		paint.setFlags(0);
	}
	
	/**
	 * Draws the page top: title, page number, outer frame, invoice number and date, optional
	 * reference line, company block at left, buyer and optional shipping block at right, the
	 * optional e-invoice block and the item column headings. It leaves baseLine at the first item
	 * row and sets rectfr, rectto and HEADING_TOP.
	 */
	private void createPageHeaders() {
		
		
		baseLine = 32;
		leftMargin = 296;
		CompanyCur.moveToFirst();
		MasterCur.moveToFirst();
		
		// These fields are read again on every page from MasterCur's first row, overriding the
		// values the constructor read.
		SAQRString = MasterCur.getString(MasterCur.getColumnIndexOrThrow("SAQREncryptedData")).trim();
		INDEIDetails = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
		INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
		INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
		INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
		INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();
		
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TITLE_SIZE);
		paint.setStyle(Paint.Style.FILL);
		String txt;
		// The plain "INVOICE" title is used when tax is off, the company is unregistered or it is
		// a composition company; every other case prints "TAX INVOICE".
		if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() || dbUtils.isCompositionCompany()) {
			txt = "INVOICE";
		} else {
			txt = "TAX INVOICE";
		}
		
		canvas.drawText(txt, leftMargin, baseLine, paint);
		paint.setTextSize(NORMAL_SIZE);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText("Page " + PageNo + " of " + this.totalpages, MARGIN_RIGHT-2, baseLine+10, paint);
		// The frame starts 12 below the title baseline, at 44 with the fixed start of 32; the
		// centre divider drawn later also starts at 44.
		baseLine = baseLine + 12;
		rectfr = baseLine;
		rectto = MARGIN_TOP_ENDFIELD;
		
		paint.setFakeBoldText(true);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
		paint.setFakeBoldText(false);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		
		// The right half of the header, from x 300, holds a grid cell with the invoice number and
		// one with the date, split at x 430.
		canvas.drawLine(300, baseLine + 14, MARGIN_RIGHT, baseLine + 14, paint);
		
		canvas.drawLine(430, baseLine, 430, baseLine + 14, paint);
		paint.setTextSize(NORMAL_SIZE);
		canvas.drawText("INV NO", 304, baseLine + 10, paint);
		paint.setFakeBoldText(true);
		canvas.drawText(MasterCur.getString(0), 334, baseLine + 10, paint);
		paint.setFakeBoldText(true);
		canvas.drawText("DATE ", 440, baseLine + 10, paint);
		// Column 1 is read as yyyy-MM-dd text and printed as dd/MM/yyyy.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date strDate = null;
		try {
			strDate = dateFormat.parse(MasterCur.getString(1).trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		
		String newFormat = dateFormat.format(strDate);
		paint.setTextSize(MIDIUM_SIZE-1);
		canvas.drawText(newFormat, 470, baseLine + 10, paint);
		paint.setFakeBoldText(true);
		// top of the buyer address block, moved down when the reference line is printed
		int starty = baseLine + 30;
		// The reference row appears only when the setting is on and LPONO is non-empty. It moves
		// the buyer block down from baseLine + 30 to baseLine + 38.
		if(dbUtils.isLpoDetailsInPrint() && MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim().length() > 0){
			paint.setFakeBoldText(false);
			canvas.drawText("Ref.No&Date",304, baseLine + 24, paint);
			paint.setFakeBoldText(true);
			canvas.drawText(MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim() +" & "+
					MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPODATE")).trim(),365, baseLine + 24, paint);
			canvas.drawLine(300, baseLine + 28, MARGIN_RIGHT, baseLine + 28, paint);
			paint.setFakeBoldText(true);
			starty = baseLine + 38;
		}
		
		// With the defaults the company name lands at 56. Each later line adds 10, reaching 136
		// after the email line, or 146 when the tax id line prints.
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
		
		// An empty pin still takes its 10-point line, so the block height does not depend on the
		// data.
		txt = CompanyCur.getString(7).trim().length() > 0 ? ("Pin :" + CompanyCur.getString(7).trim()) : "";
		canvas.drawText(txt, leftMargin, baseLine, paint);
		baseLine = baseLine + 10;
		canvas.drawText("Phone :" + CompanyCur.getString(8),leftMargin, baseLine, paint);
		baseLine = baseLine + 10;
		canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
		baseLine = baseLine + 10;
		canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
		baseLine = baseLine + 10;
		
		if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()&& !dbUtils.isUnregisteredCompany()) {
			canvas.drawText(((permissions.gstTax == 1) ? "GSTIN :" : "TRN :") + CompanyCur.getString(12), 
					leftMargin, baseLine, paint);
			baseLine = baseLine + 10;
		}
		// The FSSAI line does not advance baseLine by its own 10; the 8 added after it applies
		// whether or not it is printed.
		if(CompanyCur.getString(35).trim().length() >0){
			canvas.drawText("FSSAI No :"+CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
		}
		baseLine = baseLine + 8;
		
		// Add buyer Address Here
		canvas.drawText("Buyer Address,", 304, starty - 2, paint);
		paint.setFakeBoldText(true);
		paint.setTextSize(MIDIUM_SIZE);
		// The buyer block follows the same scheme as the fallback in PrintConsigneeDetails, offset
		// to x 310 and 5 points higher, and it adds the state code from dbUtils.
		canvas.drawText(MasterCur.getString(4), 310, starty + 7, paint);
		int y = starty + 17;
		
		paint.setFakeBoldText(false);
		paint.setTextSize(NORMAL_SIZE);
		if (MasterCur.getString(5).length() > 48) {
			String[] split1= Utils.getsplitByNumber(MasterCur.getString(5).trim(),45);
			for (int i = 0; i < split1.length; i++) {
				canvas.drawText(split1[i], 310, y, paint);
				y += 10;
			}
		} else {
			canvas.drawText(MasterCur.getString(5), 310, y, paint);
			y = starty + 27;
		}
		if (MasterCur.getString(10).trim().length() > 0) {
			canvas.drawText((((Utils.getApplicationFeatures().gstTax == 1)?"GSTIN :":("TRN :"))+MasterCur.getString(10)), 310, y, paint);
			y += 10;
		}
		if (MasterCur.getString(11).trim().length() > 0) {
			canvas.drawText("State : " + MasterCur.getString(11) + " Code : " + dbUtils.getStateCode(MasterCur.getString(11).trim()),
					310, y, paint);
			y += 10;
		}
		// The shipping block starts below a rule at the buyer block's final y. Its room comes from
		// the 50 points of LINE_MARGIN_WIDTH_CONSIGNEE rather than from the block's actual height.
		if(permissions.CA ==1) {
			canvas.drawLine(300, y, MARGIN_RIGHT, y, paint);
			PrintConsigneeDetails(y + 10, 300);
		}

		//For the purpose of Vertical Line
		baseLine = baseLine + LINE_MARGIN_WIDTH_CONSIGNEE;
		// With the default header and tax registration, baseLine is 154 here, so the divider
		// between the company and buyer halves runs from 44 to 154.
		canvas.drawLine(300, 44,300, baseLine, paint);
		
		// When drawn, this block adds 122 points to baseLine before the column headings, matching
		// the constructor's allowance.
		if(permissions.IEI ==1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty() ){
			setIndianEInvoiceDetails();
		}
		canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
		// Headings take two text lines, at baseLine + 10 and + 20, inside a row 22 points tall.
		canvas.drawText("SL", MARGIN_SL + 4, baseLine + 10, paint);
		
		canvas.drawText("ITEM ", MARGIN_ITEM_CODE + 10, baseLine + 10, paint);
		canvas.drawText("CODE ", MARGIN_ITEM_CODE + 10, baseLine + 20, paint);
		canvas.drawText("ITEM NAME " , MARGIN_ITEM_NAME + 10, baseLine + 10, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
			// Centred headings sit midway between their column edges, for example the HSN heading
			// at 302 + (342 − 302) / 2 = 322 after the non-free-quantity shift with MRP.
			canvas.drawText(" HSN", MARGIN_HSN + ((MARGIN_QTY - MARGIN_HSN) / 2), baseLine + 10, paint);
		}

		// Shipped Quantity
		if (Utils.getApplicationFeatures().freeQty == 1) {
			// In free-quantity mode QUANTITY spans shipped and billed together, and SHIPPED and
			// BILLED sit under it in their halves; drawDataColumn draws the rule between the two
			// heading lines.
			canvas.drawText("QUANTITY", MARGIN_QTY + ((((dbUtils.isMrpInPrint() && MARGIN_MRP > 0)?MARGIN_MRP:MARGIN_RATE) - MARGIN_QTY) / 2), baseLine + 10, paint);
			canvas.drawText("SHIPPED", MARGIN_QTY + ((MARGIN_BILLQTY - MARGIN_QTY) / 2), baseLine + 20, paint);
			canvas.drawText("BILLED", MARGIN_BILLQTY + ((((dbUtils.isMrpInPrint() && MARGIN_MRP > 0)?MARGIN_MRP:MARGIN_RATE) - MARGIN_BILLQTY) / 2),
					baseLine + 20, paint);
		} else {
			canvas.drawText("QUANTITY", MARGIN_QTY + ((((dbUtils.isMrpInPrint() && MARGIN_MRP > 0)?MARGIN_MRP:MARGIN_RATE) - MARGIN_QTY) / 2),
					baseLine + 10, paint);
		}
		if(dbUtils.isMrpInPrint() && MARGIN_MRP > 0) 
			canvas.drawText("MRP",MARGIN_MRP + ((MARGIN_RATE - MARGIN_MRP) / 2), baseLine + 10, paint);
		
			
		//Per stands for UNIT
		if (MARGIN_UNIT > 0) {
			canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_UNIT - MARGIN_RATE) / 2), baseLine + 10, paint);
			canvas.drawText("UNIT", MARGIN_UNIT + ((MARGIN_DESC - MARGIN_UNIT) / 2), baseLine + 10, paint);
		} else
			canvas.drawText("RATE", MARGIN_RATE + ((MARGIN_DESC - MARGIN_RATE) / 2), baseLine + 10, paint);
		
		canvas.drawText("DISC", MARGIN_DESC + ((MARGIN_AMOUNT - MARGIN_DESC) / 2), baseLine + 10, paint);
		
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText("AMOUNT", MARGIN_RIGHT - 2, baseLine + 10, paint);

		// HEADING_TOP holds the top of the heading row so the vertical column lines later run from
		// there to the table's end on each page.
		HEADING_TOP = baseLine;
		// With the default header this yields 154 + 22 + 10 = 186 as the first item baseline.
		baseLine = baseLine + 22;
		canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

		paint.setTextAlign(Paint.Align.LEFT);
		baseLine = baseLine + 10;
	}
	
	/**
	 * Draws the bottom band from the fixed y 705: bank or GPAY details, optional outstanding
	 * balances, a payment QR, the declaration, the signature box and the frame. Setting
	 * totalsPrinted first stops the deferred-totals branch in drawPage from drawing them again in
	 * the same write.
	 */
	private void createpageFooter() {
		totalsPrinted = true;
		paint.setTextAlign(Paint.Align.LEFT);
		leftMargin = MARGIN_LEFT;
		baseLine = 705;
		// Company column 24 equal to "Yes" turns on bank details from columns 25 to 28. Column 36,
		// when set, is printed as GPAY either 50 points below the bank lines or alone 10 points
		// down.
		if(CompanyCur.getString(24).trim().equals("Yes")){
			canvas.drawText("Bank Details", leftMargin + 10, baseLine, paint);
			paint.setFakeBoldText(true);
			canvas.drawText("Bank Name :" + CompanyCur.getString(25).trim(), leftMargin + 60, baseLine, paint);
			canvas.drawText("Branch Name :" + CompanyCur.getString(26).trim(), leftMargin + 60, baseLine + 10, paint);
			canvas.drawText("Ac No :" + CompanyCur.getString(27).trim(), leftMargin + 60, baseLine + 20, paint);
			canvas.drawText("IFSC Code :" + CompanyCur.getString(28).trim(), leftMargin + 60, baseLine + 30, paint);
			if(CompanyCur.getString(36).trim().length() >0){
				paint.setTextSize(MIDIUM_SIZE);
				canvas.drawText("GPAY :"+CompanyCur.getString(36).trim(), leftMargin + 60, baseLine + 50, paint);
				paint.setTextSize(NORMAL_SIZE);
			}
			paint.setFakeBoldText(false);
		}else{
			if(CompanyCur.getString(36).trim().length() >0){
				paint.setFakeBoldText(true);
				paint.setTextSize(MIDIUM_SIZE);
				canvas.drawText("GPAY :"+CompanyCur.getString(36).trim(), leftMargin + 60, baseLine+10, paint);
				paint.setTextSize(NORMAL_SIZE);
				paint.setFakeBoldText(false);
			}
		}
		
		// Balances are printed without a sign: negative values as their absolute value plus the
		// IS_CR string, positive values plus IS_DR, and zero plain. With 2 decimals, −150.5 prints
		// as 150.50 followed by the credit string.
		if (dbUtils.isA4ShortOutstanding()) {
			canvas.drawText("Prev.Balance : ", leftMargin + 430, baseLine + 10, paint);
			canvas.drawText("Balance      : ", leftMargin + 430, baseLine + 20, paint);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setFakeBoldText(true);
			double prevBalance = dbUtils.getOutstandingBeforeBill(MasterCur.getInt(3),
					"SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
			double balance = dbUtils.getOutstandingThroughBill(MasterCur.getInt(3),
					"SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
			if (prevBalance < 0)
				canvas.drawText(String.format("%." + currencyNOD + "f",
						Double.valueOf(prevBalance * -1)) + " " + context.getResources().getString(R.string.IS_CR),
						MARGIN_RIGHT - 2, baseLine + 10, paint);
			else if (prevBalance > 0)
				canvas.drawText(String.format("%." + currencyNOD + "f", Double.valueOf(prevBalance))
						+ " " + context.getResources().getString(R.string.IS_DR), MARGIN_RIGHT - 2, baseLine + 10, paint);
			else
				canvas.drawText(String.format("%." + currencyNOD + "f", Double.valueOf(prevBalance)),
						MARGIN_RIGHT - 2, baseLine + 10, paint);
			
			if (balance < 0)
				canvas.drawText(
						String.format("%." + currencyNOD + "f", Double.valueOf(balance * -1))
								+ " " + context.getResources().getString(R.string.IS_CR), MARGIN_RIGHT - 2, baseLine + 20, paint);
			else if (balance > 0)
				canvas.drawText(String.format("%." + currencyNOD + "f", Double.valueOf(balance))
						+ " " + context.getResources().getString(R.string.IS_DR), MARGIN_RIGHT - 2, baseLine + 20, paint);
			else
				canvas.drawText(String.format("%." + currencyNOD + "f", Double.valueOf(balance)),
						MARGIN_RIGHT - 2, baseLine + 20, paint);
			paint.setFakeBoldText(false);
			paint.setTextAlign(Paint.Align.LEFT);
		}
		
		// Moves to 765, where the declaration label goes.
		baseLine = baseLine + 60;
		Bitmap bitmap = null;

		//set Receive & Pay QR Code
		if(dbUtils.hasGstin() && SAQRString.length() > 0){
			bitmap = Utils.getQrCodePaymentPDF(SAQRString);
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, 250, MARGIN_TOP_FOOTER_START - 15, paint);
				canvas.drawText("",266, rectto - 2, paint);
			}
		}else{
			if(dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()){
				// The payment text comes from the QR_PAYMENT_TEXT resource filled with payment
				// info, phone, two empty fields and the upper-cased currency code.
				String upistring = context.getString(R.string.QR_PAYMENT_TEXT,dbUtils.getCompanyPaymentInfo(),dbUtils.getCompanyPhone()
						, "", "",
						dbUtils.getCompanyCurrencyCode().toUpperCase());

				bitmap = Utils.getQrCodePaymentPDF(upistring);
				if (bitmap != null) {
					canvas.drawBitmap(bitmap, 250, MARGIN_TOP_FOOTER_START - 15, paint);
					canvas.drawText("Scan Qr for Payment",266, rectto - 2, paint);
				}
			}
		}

		// The declaration is looked up for SALES with MasterCur column 14, split by
		// Utils.getsplitByNumber with 53, and at most three pieces are printed, 10 points apart.
		String s = dbUtils.getVoucherDeclaration("SALES", MasterCur.getString(14));
		// Both branches leave baseLine at 775, so the signature box below starts at 755 either
		// way.
		if (s.length() > 0) {
			canvas.drawText("Declaration :", leftMargin + 10, baseLine, paint);
			baseLine = baseLine + 10;
			paint.setFlags(0);
			paint.setTextSize(NORMAL_SIZE);
			paint.setTextAlign(Paint.Align.LEFT);
			String[] split= Utils.getsplitByNumber(s.trim(),53);
			for ( int i = 0; i < split.length && i<3 ; i++) {
				canvas.drawText(split[i], leftMargin + 10, baseLine+ (i*10), paint);
			}
		} else {
			baseLine = baseLine + 10;
		}

		paint.setStyle(Paint.Style.STROKE);
		// The signature box is narrower, starting at 350 instead of 290, when either QR condition
		// holds, leaving room for the image at 250.
		if ((dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) || (dbUtils.hasGstin() && SAQRString.length() > 0)) {
			canvas.drawRect(350, baseLine - 20, MARGIN_RIGHT, rectto, paint);
		}else{
			canvas.drawRect(290, baseLine - 20, MARGIN_RIGHT, rectto, paint);
		}
		
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(NORMAL_SIZE);
		paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);

		// The company name line sits 10 above the declaration baseline; the signatory label sits 3
		// above the frame bottom.
		canvas.drawText(" for " + CompanyCur.getString(3), 550, baseLine - 10, paint);
		paint.setFlags(0);
		canvas.drawText("Authorised Signatory", 550, rectto - 3, paint);

		paint.setTextAlign(Paint.Align.CENTER);
		// This line is printed below the frame, 10 points under rectto.
		canvas.drawText("This is a Computer Generated Invoice", 296, rectto + 10, paint);
		paint.setTextAlign(Paint.Align.LEFT);
		baseLine = baseLine + 20;

		paint.setColor(Color.BLACK);
		paint.setFakeBoldText(true);
		paint.setStyle(Paint.Style.STROKE);

		// The outer frame is stroked again after the footer contents.
		canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
	}

	/**
	 * Draws the item table's vertical column separators from starting down to baseline2 and a
	 * closing horizontal rule at baseline2. Optional columns (HSN, MRP, UNIT) get a line only when
	 * shown.
	 */
	private void drawDataColumn(int starting, int baseline2) {
		canvas.drawLine(MARGIN_ITEM_CODE, starting, MARGIN_ITEM_CODE, baseline2, paint);
		canvas.drawLine(MARGIN_ITEM_NAME, starting, MARGIN_ITEM_NAME, baseline2, paint);
		if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
			canvas.drawLine(MARGIN_HSN, starting, MARGIN_HSN, baseline2, paint);
		}

		// In free-quantity mode the billed divider starts 12 lower and a rule at starting + 12
		// runs under the QUANTITY heading, so the heading spans both quantity columns.
		if (Utils.getApplicationFeatures().freeQty == 1) {
			canvas.drawLine(MARGIN_BILLQTY, starting + 12, MARGIN_BILLQTY, baseline2, paint);
			canvas.drawLine(MARGIN_QTY, starting + 12, ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0)?MARGIN_MRP:MARGIN_RATE), starting + 12, paint);
		}

		canvas.drawLine(MARGIN_QTY, starting, MARGIN_QTY, baseline2, paint);
		if(MARGIN_UNIT > 0) 
			canvas.drawLine(MARGIN_UNIT, starting, MARGIN_UNIT, baseline2, paint);
		if(dbUtils.isMrpInPrint() && MARGIN_MRP > 0) 
			canvas.drawLine(MARGIN_MRP, starting, MARGIN_MRP, baseline2, paint);
			
		canvas.drawLine(MARGIN_RATE, starting, MARGIN_RATE, baseline2, paint);
		canvas.drawLine(MARGIN_DESC, starting, MARGIN_DESC, baseline2, paint);
		canvas.drawLine(MARGIN_AMOUNT, starting, MARGIN_AMOUNT, baseline2, paint);
		canvas.drawLine(MARGIN_LEFT, baseline2, MARGIN_RIGHT, baseline2, paint);
	}
	/**
	 * myPdfDocument is created here and closed and cleared at the end of onWrite, and a later
	 * write starts a new one.
	 */
	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
			CancellationSignal cancellationSignal,
			LayoutResultCallback callback, Bundle metadata) {
		// Any document left from an earlier layout is closed first; the new one takes the page
		// size and margins of the chosen attributes.
		if (myPdfDocument != null) {
			myPdfDocument.close();
		}
		myPdfDocument = new PrintedPdfDocument(context, newAttributes);
		if (cancellationSignal.isCanceled()) {
			callback.onLayoutCancelled();
			return;
		}
		computePageCount(newAttributes);
		// The page count comes from the constructor's estimate, not from the attributes. A count
		// of zero or less fails the layout.
		if (totalpages > 0) {
			PrintDocumentInfo info = new PrintDocumentInfo.Builder("print_sales.pdf")
					.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
					.setPageCount(totalpages).build();
			// Passing true tells the framework that the content changed and must be written again.
			callback.onLayoutFinished(info, true);
		} else {
			callback.onLayoutFailed("Page count is zero.");
		}
	}
	
	@Override
	public void onWrite(final PageRange[] pageRanges, final ParcelFileDescriptor destination,
						final CancellationSignal cancellationSignal,
						final WriteResultCallback callback) {
		// Pages are visited in ascending order, which drawPage's resume position requires. Pages
		// outside the requested ranges are drawn on a scratch document only.
		if (myPdfDocument == null)
			myPdfDocument = new PdfDocument();
		// Reset so that in each write the totals can be drawn once, either on the last item page
		// or on a later page.
		totalsPrinted = false;
		// Every estimated page is drawn, including pages outside the requested ranges, because
		// item positions carry from page to page.
		for (int i = 0; i < totalpages; i++) {
			// Requested pages go into myPdfDocument with their zero-based index as the PDF page
			// number.
			if (pageInRange(pageRanges, i)) {
				PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth,
						pageHeight, i).create();
				PdfDocument.Page page = myPdfDocument.startPage(newPage);
				// On cancellation the started page is finished before the document is closed and
				// cleared.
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
		try {
			// Writes every page added so far to the destination descriptor. An IOException is
			// reported through onWriteFailed, and the document is closed and cleared in either
			// case.
			myPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
		} catch (IOException e) {
			callback.onWriteFailed(e.toString());
			return;
		} finally {
			myPdfDocument.close();
			myPdfDocument = null;
		}
		// The requested ranges are reported back as the pages written.
		callback.onWriteFinished(pageRanges);
	}

	@Override
	public void onFinish() {
		// Only the consignee cursor is closed here; the other cursors are not closed by this
		// class.
		if (ConsigneeCur != null) {
			ConsigneeCur.close();
		}
		super.onFinish();
	}
	
	/**
	 * Draws one page on page's canvas. Page 0 starts at item row 0; later pages resume after
	 * lastPrintItemPosition while rows remain. Once every row is drawn, the totals go on the same
	 * page if they fit, or else on the next page through the last branch, provided its room test
	 * passes.
	 */
	private void drawPage(PdfDocument.Page page, int pageInRange) {

		canvas = page.getCanvas();
		PageNo = pageInRange + 1;
		createPageHeaders();
		leftMargin = MARGIN_LEFT;
		
		// The page-0 and later-page branches share the same row drawing; they differ in the start
		// row and in the later page's deferred-totals case.
		if (pageInRange == 0) {
			int detailsize = DetailCur.getCount(),dy = 0,di=0;
			if (detailsize>0){
				for (int n = 0; n < detailsize; n++) {
					DetailCur.moveToPosition(n);
					String itemname = DetailCur.getString(1);
					// The pre-check measures with the paint's current size, which is NORMAL_SIZE
					// after the header and after each row.
					paint.getTextBounds(itemname, 0, itemname.length(), bounds);
					dy = 1;
					// A name wider than the name column minus 10 counts as two lines; with the
					// name column at 50 and HSN at 302 the limit is 242 points.
					if (bounds.width() > (MARGIN_HSN - MARGIN_ITEM_NAME) - 10) {
						dy = 2;
					}
					// The row needs 10 points, or 25 when wrapped. For example a wrapped row at
					// baseLine 700 would reach 725 > 715, so the columns are closed at 725 and the
					// row moves to the next page.
					if (baseLine + (dy==1?10:25) > MARGIN_TOP_FOOTER_START) {
						drawDataColumn(HEADING_TOP, baseLine + (dy==1?10:25));
						break;
					}
					// Set before drawing, so the field names the last row actually placed on a
					// page.
					lastPrintItemPosition=n;
					paint.setTextAlign(Paint.Align.LEFT);
					
					canvas.drawText(String.valueOf(n + 1),MARGIN_SL + 2,baseLine,paint);
					paint.setFakeBoldText(true);
					paint.setTextSize(MIDIUM_SIZE);
					// The name is measured again at MIDIUM_SIZE in bold, the size it is drawn at,
					// and that width decides the wrapping below.
					paint.getTextBounds(itemname, 0, itemname.length(), bounds);
					dy=0;
					if (bounds.width() > (MARGIN_HSN - MARGIN_ITEM_NAME) - 10) {
						// simpleSpace is the average character width, used as the gap between
						// words; a 300-point name of 30 characters gives 10.
						int simpleSpace = bounds.width()/ itemname.length();
						String[] temp = itemname.split(" ");
						int width = 10;
						
						for (int i = 0 ; i < temp.length ; i++) {
							paint.getTextBounds(temp[i].trim(), 0, temp[i].trim().length(), bounds);
							
							if (width + MARGIN_ITEM_NAME + bounds.width() <= MARGIN_HSN) {
								canvas.drawText(temp[i].trim(), width + MARGIN_ITEM_NAME, baseLine + (di + dy), paint);
								width = width + bounds.width() + simpleSpace;
							} else {
								dy += 10;
								canvas.drawText(temp[i].trim(), MARGIN_ITEM_NAME + 10, baseLine + (di + dy), paint);
								width = bounds.width() + simpleSpace + 10;
							}
						}
					} else
						canvas.drawText(itemname, MARGIN_ITEM_NAME + 10, baseLine, paint);
					
					paint.setFakeBoldText(false);
					paint.setTextSize(NORMAL_SIZE);
					paint.setTextAlign(Paint.Align.LEFT);
					// Column 28 is printed as the item code at the left edge of its column.
					canvas.drawText(DetailCur.getString(28).trim(), MARGIN_ITEM_CODE + 1, baseLine, paint);
					
					if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
						canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
					}
					paint.setTextAlign(Paint.Align.RIGHT);
					// In free-quantity mode the shipped figure is column 19 plus column 20 and the
					// billed figure is column 19, both with column 26 decimals; 2 and 1 at 3
					// decimals print as 3.000 shipped and 2.000 billed.
					if (Utils.getApplicationFeatures().freeQty == 1) {
						if (MARGIN_UNIT > 0) {
							canvas.drawText(String.format(
									"%." + DetailCur.getInt(26) + "f",
									DetailCur.getDouble(19) + DetailCur.getDouble(20)),
									MARGIN_BILLQTY - 2, baseLine, paint);
							canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), 
									((dbUtils.isMrpInPrint() && MARGIN_MRP > 0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);
						} else {
							// With no UNIT column, the unit name from column 24 follows each
							// quantity.
							canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",
									(DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(24),
									MARGIN_BILLQTY - 2, baseLine, paint);
							canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",
									DetailCur.getDouble(19)) + " " + DetailCur.getString(24), 
									((dbUtils.isMrpInPrint() && MARGIN_MRP > 0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);
							
							// dy is raised to at least 10 so the second line sits one line lower.
							// A wrapped name has already set dy, so the second line shares the
							// last name line's offset.
							if(dy<=0)dy+=10;
							// The alternate-unit line (quantities from columns 21 and 22 with
							// column 27 decimals, unit from column 25) appears only when AUT is 1
							// and column 25 is neither blank nor "Not Applicable".
							if ((permissions.AUT == 1) && DetailCur.getString(25).trim().length() > 0 && 
									!DetailCur.getString(25).trim().equals("Not Applicable")) {
								canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", 
										(DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25),
										MARGIN_BILLQTY - 2, baseLine + dy, paint);
								canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",
										DetailCur.getDouble(21)) + " " + DetailCur.getString(25), 
										((dbUtils.isMrpInPrint() && MARGIN_MRP > 0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine + dy, paint);
							}
						}
					} else {
						if (MARGIN_UNIT > 0 ){
							canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), 
							((dbUtils.isMrpInPrint() && MARGIN_MRP > 0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);
						} else{
							canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " +
											DetailCur.getString(24), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);

							if(dy<=0)dy+=10;
							if ((permissions.AUT == 1) && DetailCur.getString(25).trim().length() > 0
									&& !DetailCur.getString(25).trim().equals("Not Applicable")) {
								canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",
												DetailCur.getDouble(21)) + " " + DetailCur.getString(25), 
												((dbUtils.isMrpInPrint() && MARGIN_MRP > 0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine + dy, paint);
							}
						}
					}
					
					paint.setTextAlign(Paint.Align.RIGHT);
					// Column 18 is the MRP; zero or negative values leave the cell blank.
					if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0) 
						canvas.drawText((DetailCur.getDouble(18) <= 0 ? "" :String.format("%." + currencyNOD + "f",
									Double.valueOf(DetailCur.getDouble(18)))), MARGIN_RATE - 2, baseLine, paint);
					
					// Column 6 is the rate. With a UNIT column the unit text (column 5) gets its
					// own cell; otherwise "Per" plus column 23 goes one line under the rate, which
					// forces a second line for every row.
					if (MARGIN_UNIT > 0) {
						canvas.drawText(
								String.format("%." + currencyNOD + "f", Double.valueOf(DetailCur.getDouble(6))),
								MARGIN_UNIT - 2, baseLine, paint);
						canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
					} else {
						canvas.drawText(
								String.format("%." + currencyNOD + "f", Double.valueOf(DetailCur.getDouble(6))),
								MARGIN_DESC - 2, baseLine, paint);
						
						if(dy<=0)dy+=10;
						canvas.drawText(("Per " + DetailCur.getString(23)), MARGIN_DESC - 2, baseLine + dy, paint);
					}
					
					// The discount (column 10) uses the shared MRApplication.decimal formatter,
					// while the line amount (column 17) uses currencyNOD decimals.
					canvas.drawText( MRApplication.decimal.format(DetailCur.getDouble(10)),
							MARGIN_AMOUNT - 2, baseLine, paint);
					canvas.drawText(
							String.format("%." + currencyNOD + "f", Double.valueOf(DetailCur.getDouble(17))),
							MARGIN_RIGHT - 2, baseLine, paint);
					// Each row advances 15 plus its extra lines, so a one-line row with a UNIT
					// column takes 15 and a row with one extra line takes 25.
					baseLine = baseLine + di + dy +15;
				}
				if(lastPrintItemPosition+1 == DetailCur.getCount()){
					// The totals block needs 10 per ledger row and 20 for the subtotal above
					// MARGIN_TOP_LAST_ITEMFIELD, where the grand total line and the HSN area begin.
					// Otherwise it is deferred.
					if ((baseLine + (LedgerCur.getCount() * 10) + 20) < MARGIN_TOP_LAST_ITEMFIELD) {
						// The subtotal (DataSubTotalCur column 0) and each ledger row (name column
						// 0, amount column 2) are right-aligned at the HSN edge, with their
						// amounts at the right margin.
						DataSubTotalCur.moveToPosition(0);
						paint.setTextAlign(Paint.Align.RIGHT);
						baseLine = baseLine + 10;
						paint.setFakeBoldText(true);
						canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
						canvas.drawText(String.format("%." + currencyNOD + "f", Double.valueOf(DataSubTotalCur.getDouble(0))), 
								MARGIN_RIGHT - 2, baseLine, paint);
						baseLine = baseLine + 10;
						
						for (int i = 0; i < LedgerCur.getCount(); i++) {
							LedgerCur.moveToPosition(i);
							canvas.drawText(LedgerCur.getString(0),MARGIN_HSN - 2, baseLine, paint);
							canvas.drawText(
									String.format("%." + currencyNOD + "f", Double.valueOf(LedgerCur.getDouble(2))),
									MARGIN_RIGHT - 2, baseLine, paint);
							baseLine = baseLine + 10;
						}
						
						// The grand total sits at the fixed MARGIN_TOP_LAST_TOTAL_FIELD rather
						// than after the ledger rows, with a rule above it across the amount
						// column.
						paint.setTextSize(TOTAL_SIZE);
						canvas.drawText(
								String.format("%." + currencyNOD + "f", Double.valueOf(MasterCur.getDouble(2))),
								MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
						paint.setTextSize(NORMAL_SIZE);
						canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
						paint.setFakeBoldText(false);
						// The columns close just below the grand total and the HSN area starts 1
						// point lower, so the two blocks join.
						drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
						createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2,MasterCur.getDouble(2));
						
						createpageFooter();
					} else {
						// Without room for the totals, the columns extend to 715 and the totals
						// wait for the deferred branch on the next page.
						baseLine = MARGIN_TOP_FOOTER_START;
						drawDataColumn(HEADING_TOP, baseLine);
					}
				}
			}
		} else {
			// Runs only while rows remain, starting at the row after the last one placed on an
			// earlier page.
			if (lastPrintItemPosition+1 != DetailCur.getCount()) {
				int detailsize = DetailCur.getCount(),dy = 0,di=0;
				if (detailsize>0){
					for (int n = lastPrintItemPosition+1; n < detailsize; n++) {
						DetailCur.moveToPosition(n);
						String itemname = DetailCur.getString(1);
						paint.getTextBounds(itemname, 0, itemname.length(), bounds);
						dy = 1;
						if (bounds.width() > (MARGIN_HSN - MARGIN_ITEM_NAME) - 10) {
							dy = 2;
						}
						// The same 10- or 25-point room test as on page 0 ends this page's rows at
						// MARGIN_TOP_FOOTER_START.
						if (baseLine + (dy==1?10:25) > MARGIN_TOP_FOOTER_START) {
							drawDataColumn(HEADING_TOP, baseLine + (dy==1?10:25));
							break;
						}
						lastPrintItemPosition=n;
						paint.setTextAlign(Paint.Align.LEFT);
						
						canvas.drawText(String.valueOf(n + 1),MARGIN_SL + 2,baseLine,paint);
						paint.setFakeBoldText(true);
						paint.setTextSize(MIDIUM_SIZE);
						paint.getTextBounds(itemname, 0, itemname.length(), bounds);
						dy=0;
						// The wrapping here uses the same width limit and word placement as the
						// page-0 loop; changes to one loop must be repeated in the other.
						if (bounds.width() > (MARGIN_HSN - MARGIN_ITEM_NAME) - 10) {
							int simpleSpace = bounds.width()/ itemname.length();
							String[] temp = itemname.split(" ");
							int width = 10;
							
							for (int i = 0 ; i < temp.length ; i++) {
								paint.getTextBounds(temp[i].trim(), 0, temp[i].trim().length(), bounds);
								
								if (width + MARGIN_ITEM_NAME + bounds.width() <= MARGIN_HSN) {
									canvas.drawText(temp[i].trim(), width + MARGIN_ITEM_NAME, baseLine + (di + dy), paint);
									width = width + bounds.width() + simpleSpace;
								} else {
									dy += 10;
									canvas.drawText(temp[i].trim(), MARGIN_ITEM_NAME + 10, baseLine + (di + dy), paint);
									width = bounds.width() + simpleSpace + 10;
								}
							}
						} else
							canvas.drawText(itemname, MARGIN_ITEM_NAME + 10, baseLine, paint);
						
						paint.setFakeBoldText(false);
						paint.setTextSize(NORMAL_SIZE);
						paint.setTextAlign(Paint.Align.LEFT);
						canvas.drawText(DetailCur.getString(28).trim(), MARGIN_ITEM_CODE + 1, baseLine, paint);
						
						if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
							canvas.drawText(DetailCur.getString(2), MARGIN_HSN + 2, baseLine, paint);
						}
						paint.setTextAlign(Paint.Align.RIGHT);
						if (Utils.getApplicationFeatures().freeQty == 1) {
							if (MARGIN_UNIT > 0) {
								canvas.drawText(String.format(
										"%." + DetailCur.getInt(26) + "f",
										DetailCur.getDouble(19) + DetailCur.getDouble(20)),
										MARGIN_BILLQTY - 2, baseLine, paint);
								canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), 
										((dbUtils.isMrpInPrint() && MARGIN_MRP > 0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);
							} else {
								canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",
										(DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(24),
										MARGIN_BILLQTY - 2, baseLine, paint);
								canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f",
										DetailCur.getDouble(19)) + " " + DetailCur.getString(24), 
										((dbUtils.isMrpInPrint() && MARGIN_MRP > 0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);
								
								if(dy<=0)dy+=10;
								if ((permissions.AUT == 1) && DetailCur.getString(25).trim().length() > 0
										&& !DetailCur.getString(25).trim().equals("Not Applicable")) {
									canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", 
											(DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25),
											MARGIN_BILLQTY - 2, baseLine + dy, paint);
									canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",
											DetailCur.getDouble(21)) + " " + DetailCur.getString(25), 
											((dbUtils.isMrpInPrint() && MARGIN_MRP > 0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine + dy, paint);
								}
							}
						} else {
							if (MARGIN_UNIT > 0 ){
								canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), 
								((dbUtils.isMrpInPrint() && MARGIN_MRP > 0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);
							} else{
								canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " +
										DetailCur.getString(24), ((dbUtils.isMrpInPrint() && MARGIN_MRP > 0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine, paint);
								
								if(dy<=0)dy+=10;
								if ((permissions.AUT == 1) && DetailCur.getString(25).trim().length() > 0
										&& !DetailCur.getString(25).trim().equals("Not Applicable")) {
									canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f",
											DetailCur.getDouble(21)) + " " + DetailCur.getString(25), 
											((dbUtils.isMrpInPrint() && MARGIN_MRP > 0)?MARGIN_MRP:MARGIN_RATE) - 2, baseLine + dy, paint);
								}
							}
						}
						
						paint.setTextAlign(Paint.Align.RIGHT);
						if (dbUtils.isMrpInPrint() && MARGIN_MRP > 0)
							canvas.drawText((DetailCur.getDouble(18) <= 0 ? "" :String.format("%." + currencyNOD + "f",
									Double.valueOf(DetailCur.getDouble(18)))), MARGIN_RATE - 2, baseLine, paint);
						
						if (MARGIN_UNIT > 0) {
							canvas.drawText(
									String.format("%." + currencyNOD + "f", Double.valueOf(DetailCur.getDouble(6))),
									MARGIN_UNIT - 2, baseLine, paint);
							canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
						} else {
							canvas.drawText(
									String.format("%." + currencyNOD + "f", Double.valueOf(DetailCur.getDouble(6))),
									MARGIN_DESC - 2, baseLine, paint);
							
							if(dy<=0)dy+=10;
							canvas.drawText(("Per " + DetailCur.getString(23)), MARGIN_DESC - 2, baseLine + dy, paint);
						}
						
						canvas.drawText( MRApplication.decimal.format(DetailCur.getDouble(10)),
								MARGIN_AMOUNT - 2, baseLine, paint);
						canvas.drawText(
								String.format("%." + currencyNOD + "f", Double.valueOf(DetailCur.getDouble(17))),
								MARGIN_RIGHT - 2, baseLine, paint);
						// The row advance matches the page-0 loop, so a row's height does not
						// depend on which page it falls on.
						baseLine = baseLine + di + dy +15;
					}
					if (lastPrintItemPosition+1 == DetailCur.getCount()) {
						// The room test for totals is the same as on page 0: ledger rows at 10
						// each plus 20 must end above MARGIN_TOP_LAST_ITEMFIELD.
						if ((baseLine + (LedgerCur.getCount() * 10) + 20) < MARGIN_TOP_LAST_ITEMFIELD) {
							DataSubTotalCur.moveToPosition(0);
							paint.setTextAlign(Paint.Align.RIGHT);
							baseLine = baseLine + 10;
							paint.setFakeBoldText(true);
							canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
							canvas.drawText(String.format("%." + currencyNOD + "f", Double.valueOf(DataSubTotalCur.getDouble(0))), 
									MARGIN_RIGHT - 2, baseLine, paint);
							baseLine = baseLine + 10;
							
							for (int i = 0; i < LedgerCur.getCount(); i++) {
								LedgerCur.moveToPosition(i);
								canvas.drawText(LedgerCur.getString(0),MARGIN_HSN - 2, baseLine, paint);
								canvas.drawText(
										String.format("%." + currencyNOD + "f", Double.valueOf(LedgerCur.getDouble(2))),
										MARGIN_RIGHT - 2, baseLine, paint);
								baseLine = baseLine + 10;
							}
							
							paint.setTextSize(TOTAL_SIZE);
							canvas.drawText(
									String.format("%." + currencyNOD + "f", Double.valueOf(MasterCur.getDouble(2))),
									MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
							paint.setTextSize(NORMAL_SIZE);
							canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
							paint.setFakeBoldText(false);
							drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
							createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2,MasterCur.getDouble(2));
							
							createpageFooter();
						} else {
							baseLine = MARGIN_TOP_FOOTER_START;
							drawDataColumn(HEADING_TOP, baseLine);
						}
					}
				}
			}else if(!totalsPrinted && (baseLine + (LedgerCur.getCount() * 10) + HSNSUMMARYSIZE + 20) < MARGIN_TOP_FOOTER_START){
				paint.setTextAlign(Paint.Align.RIGHT);
				paint.setFakeBoldText(true);
				DataSubTotalCur.moveToPosition(0);
				// Here the subtotal is drawn at the first item baseline itself, without the
				// 10-point gap used after item rows.
				canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
				canvas.drawText(String.format("%." + currencyNOD + "f", Double.valueOf(DataSubTotalCur.getDouble(0))),
						MARGIN_RIGHT - 2, baseLine, paint);
				baseLine = baseLine + 10;
				for (int i = 0; i < LedgerCur.getCount(); i++) {
					LedgerCur.moveToPosition(i);
					canvas.drawText(LedgerCur.getString(0),	MARGIN_HSN - 2, baseLine, paint);
					canvas.drawText(
							String.format("%." + currencyNOD + "f", Double.valueOf(LedgerCur.getDouble(2))),
							MARGIN_RIGHT - 2, baseLine, paint);
					baseLine = baseLine + 10;
				}
				
				paint.setTextSize(TOTAL_SIZE);
				canvas.drawText(
						String.format("%." + currencyNOD + "f", Double.valueOf(MasterCur.getDouble(2))),
						MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
				paint.setTextSize(NORMAL_SIZE);
				canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
				paint.setFakeBoldText(false);
				drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD + 1);
				createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD + 2,MasterCur.getDouble(2));
				
				createpageFooter();
			}
		}
		if ((pageInRange + 1) % 2 == 0) {
			paint.setColor(Color.BLACK);
		} else {
			paint.setColor(Color.BLACK);
		}
		page.getInfo();
		
	}

	/**
	 * Ranges are inclusive at both ends, so a range of 0 to 2 holds pages 0, 1 and 2;
	 * PageRange.ALL_PAGES spans 0 to Integer.MAX_VALUE and so matches every page.
	 */
	private boolean pageInRange(PageRange[] pageRanges, int page) {
		for (int i = 0; i < pageRanges.length; i++) {
			if ((page >= pageRanges[i].getStart())
					&& (page <= pageRanges[i].getEnd()))
				return true;
		}
		return false;
	}
	
	private Bitmap getQrCode(){
		String upistring = context.getString(R.string.QR_PAYMENT_TEXT,dbUtils.getCompanyPaymentInfo(),dbUtils.getCompanyPhone()
				, "", String.format("%." + currencyNOD + "f", Double.valueOf(MasterCur.getDouble(2))),
				dbUtils.getCompanyCurrencyCode().toUpperCase());

		Bitmap bitmap = null;
		try {
			bitmap = new BarcodeEncoder().encodeBitmap(upistring, BarcodeFormat.QR_CODE, 98, 98);
		} catch (Exception e) {
		}
		return bitmap;
	}
	/**
	 * Draws the e-invoice block below a rule at the current baseLine: the QR image at
	 * MARGIN_INDIA_EINVOICE_QR, and acknowledgement and IRN lines at the left. It moves baseLine
	 * down 122 points, the same amount the constructor allows for.
	 */
	private void setIndianEInvoiceDetails(){
		canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
		Bitmap bitmap = Utils.getQrCodePaymentPDF(INDEIQREncryptedData);
		if(bitmap !=null) {
			canvas.drawBitmap(bitmap, MARGIN_INDIA_EINVOICE_QR, baseLine+5, paint);
		}
		int i = 0;
		baseLine = baseLine + 122;
		// Text is placed upward from irnTop. With baseLine 154 it becomes 276, so irnTop is 266:
		// the IRN value goes at 266, its label at 256, the ack date at 236 under its label at 226,
		// and the ack number at 216 under its label at 206.
		int irnTop = baseLine - 10;
		// An IRN wider than the space left of the QR is cut by Utils.splitEqually with 90 and
		// printed downward from irnTop. i becomes 10 times the index of the last non-empty piece,
		// and the labels and ack lines above move up by i.
		paint.getTextBounds(INDEIIRNNumber, 0, INDEIIRNNumber.length(), bounds);
		if (bounds.width() > (MARGIN_INDIA_EINVOICE_QR - (MARGIN_SL + 4))) {
			if (bounds.width() > (MARGIN_INDIA_EINVOICE_QR - (MARGIN_SL + 4))) {
				List<String> ls = Utils.splitEqually(INDEIIRNNumber, 90);
				for (int n = 0; n < ls.size(); n++) {
					if (!ls.get(n).trim().isEmpty()){
						i = n*10;
						canvas.drawText(ls.get(n) , MARGIN_SL + 4, irnTop + i, paint);
					}
				}
			} else {
				canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, irnTop, paint);
			}
		} else {
			canvas.drawText(INDEIIRNNumber, MARGIN_SL + 4, irnTop, paint);
		}
		paint.setFakeBoldText(true);
		canvas.drawText("IRN NUMBER",MARGIN_SL + 4,irnTop-(i+10),paint);
		canvas.drawText("ACK DATE",MARGIN_SL + 4,irnTop-(i+40),paint);
		canvas.drawText("ACK NO",MARGIN_SL + 4,irnTop-(i+60),paint);
		
		paint.setFakeBoldText(false);
		
		canvas.drawText(INDEIACKDate,MARGIN_SL + 4,irnTop-(i+30),paint);
		canvas.drawText(INDEIACKNumber,MARGIN_SL + 4,irnTop-(i+50),paint);
	}
	/**
	 * Reads the active RegularPrintFormatDetails row for the configured A4 format and overwrites
	 * page size, every column edge, the item code edge and the item start y. With no such row the
	 * defaults stay, and the cursor is closed after reading.
	 */
	private void updateColumnFieldsAlignment(){
		Cursor printPaperCursorA4 = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'",new String[]{String.valueOf(dbUtils.getA4Format())});
		if (printPaperCursorA4!=null){
			if (printPaperCursorA4.getCount()>0){
				printPaperCursorA4.moveToPosition(0);
				// Columns are looked up by name with getColumnIndexOrThrow, so a missing column
				// throws here while the adapter is being built.
				pageHeight=printPaperCursorA4.getInt(printPaperCursorA4.getColumnIndexOrThrow("PaperHeight"));
				pageWidth=printPaperCursorA4.getInt(printPaperCursorA4.getColumnIndexOrThrow("PaperWidth"));
				MARGIN_LEFT=printPaperCursorA4.getInt(printPaperCursorA4.getColumnIndexOrThrow("LeftMargin"));
				MARGIN_SL=printPaperCursorA4.getInt(printPaperCursorA4.getColumnIndexOrThrow("Sln"));
				MARGIN_ITEM_NAME=printPaperCursorA4.getInt(printPaperCursorA4.getColumnIndexOrThrow("ItemName"));
				MARGIN_HSN=printPaperCursorA4.getInt(printPaperCursorA4.getColumnIndexOrThrow("HSN"));
				MARGIN_QTY=printPaperCursorA4.getInt(printPaperCursorA4.getColumnIndexOrThrow("ShippedQty"));
				MARGIN_BILLQTY=printPaperCursorA4.getInt(printPaperCursorA4.getColumnIndexOrThrow("BilledQty"));
				MARGIN_MRP=printPaperCursorA4.getInt(printPaperCursorA4.getColumnIndexOrThrow("MRP"));
				MARGIN_RATE=printPaperCursorA4.getInt(printPaperCursorA4.getColumnIndexOrThrow("Rate"));
				MARGIN_UNIT=printPaperCursorA4.getInt(printPaperCursorA4.getColumnIndexOrThrow("RateUnit"));
				MARGIN_DESC=printPaperCursorA4.getInt(printPaperCursorA4.getColumnIndexOrThrow("Disc"));
				MARGIN_AMOUNT=printPaperCursorA4.getInt(printPaperCursorA4.getColumnIndexOrThrow("Amount"));
				MARGIN_RIGHT=printPaperCursorA4.getInt(printPaperCursorA4.getColumnIndexOrThrow("RightMargin"));
				MARGIN_ITEM_CODE=printPaperCursorA4.getInt(printPaperCursorA4.getColumnIndexOrThrow("PartNo"));
				MARGIN_TOP_ITEM_START=printPaperCursorA4.getInt(printPaperCursorA4.getColumnIndexOrThrow("ItemTopStarting"));
			}
			printPaperCursorA4.close();
		}
	}
}
