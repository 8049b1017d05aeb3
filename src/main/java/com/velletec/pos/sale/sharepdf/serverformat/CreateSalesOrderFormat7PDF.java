/*
 * Draws a sales order as a multi-page A4 PDF from database cursors and writes it to a shared
 * documents folder. The constructor loads the column layout, shifts column edges to fit the
 * printed columns, estimates the page count from item, ledger and HSN summary row counts, then
 * calls createPdf, which opens each page and hands it to drawPage. drawPage draws the heading with
 * createPageHeaders, prints as many item rows as fit, and records where it stopped in
 * lastPrintItemPosition so the next page resumes there. When the items end on a page with room
 * left, it adds the subtotal, ledger rows and grand total, then createHSNArea and
 * createpageFooter. All drawing shares one Paint, whose alignment, size and bold state each step
 * resets, and one baseLine vertical cursor.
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
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.zxing.BarcodeFormat;

/**
 * Every MARGIN_* value is a position in PDF points: the non-final ones are x edges of table
 * columns, and the final ones are fixed y positions. A value of 0 in MARGIN_INCRATE, MARGIN_TAX or
 * MARGIN_UNIT hides that column, because the drawing code only draws these columns when the value
 * is greater than 0.
 */
public class CreateSalesOrderFormat7PDF {
	private int MARGIN_LEFT = 30;
	private int MARGIN_SL = 30;
	private int MARGIN_ITEM_NAME = 50;
	private int MARGIN_HSN = 217;
	private int MARGIN_QTY = 257;
	private int MARGIN_BILLQTY = 299;
	private int MARGIN_MRP = 341;
	/**
	 * Stays 0, so the inclusive-rate column is hidden, unless an active layout row in
	 * updateColumnFieldsAlignment supplies a value.
	 */
	private int MARGIN_INCRATE = 0;
	private int MARGIN_RATE = 386;
	private int MARGIN_UNIT = 431;
	private int MARGIN_DESC = 457;
	private int MARGIN_AMOUNT = 479;
	private int MARGIN_RIGHT = 565;
	/**
	 * Only a layout row can make this nonzero. The constructor shifts it only when it is already
	 * nonzero, so 0 keeps meaning there is no tax percent column.
	 */
	private int MARGIN_TAX = 0;
	private int MARGIN_INCAMT = 522;
	/**
	 * Extra height for the shipping address block. It is 50 when permissions.CA is 1 and 0
	 * otherwise, and it is added both to the item start and to the header's baseLine.
	 */
	private int LINE_MARGIN_WIDTH_CONSIGNEE = 0;
	private final int MARGIN_TOP_START = 32;
	private final int MARGIN_TOP_ENDFIELD = 800;
	private int MARGIN_TOP_ITEM_START = 178;
	private final int MARGIN_TOP_FOOTER_START = 715;
	/**
	 * These start at 683 and 693. The constructor lowers both by the reserved HSN height, so the
	 * grand total line always sits directly above the HSN block.
	 */
	private int MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_FOOTER_START - 32;
	private int MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_ITEMFIELD + 10;
	private final String qrNarration="";
	private final int NORMAL_SIZE=8;
	private final int TITLE_SIZE=12;
	private final int MIDIUM_SIZE=10;
	private final int LARGE_SIZE=14;
	private final int TOTAL_SIZE=9;
	/**
	 * Height reserved for the block drawn by createHSNArea: 74 plus 12 for each HSN summary row,
	 * or 74 alone when gstTax is 1000.
	 */
	private int HSNSUMMARYSIZE=0;

	/**
	 * Each cursor is read by column index, not by name. createPageHeaders moves CompanyCur and
	 * MasterCur to their first rows before anything else reads them on a page.
	 */
	private final Cursor CompanyCur,MasterCur,DetailCur,LedgerCur,FootCur,HSNSummaryCur,DataSubTotalCur;
	private final Context context;
	private Canvas canvas;
	private int pageWidth, pageHeight,HEADING_TOP=0;
	int PageNo;
	private final Typeface typeface;
	private String fileName;
	private final Paint paint;
	private final Rect bounds;
	public PdfDocument myPdfDocument;
	private final SQLiteDatabase db;
	private final AppDataStore dbUtils;
	private final ApplicationPermissions permissions;
	/**
	 * lastPrintItemPosition is the DetailCur index of the last item drawn, and it carries over
	 * from one page to the next. currencyNOD is the number of decimals used in every money format.
	 */
	private int lastPrintItemPosition=0,currencyNOD=2;
	/**
	 * Set by createpageFooter so that a later page with no items left does not print the totals a
	 * second time.
	 */
	private boolean totalsPrinted = false;
	private Cursor ConsigneeCur;

	/**
	 * Building the object writes the PDF as a side effect, because the constructor ends by calling
	 * createPdf. CompanyCur and MasterCur are read from their first row, and the other cursors are
	 * read by position, so each must already hold its query result.
	 */
	public CreateSalesOrderFormat7PDF(Context context, Cursor CompanyCur, Cursor MasterCur, Cursor DetailCur,
									  Cursor LedgerCur, Cursor FootCur, Cursor HSNSummaryCur, Cursor DataSubTotalCur, Cursor ConsigneeCur,String fileName) {
		super();
		this.context = context;
		this.CompanyCur = CompanyCur;
		this.MasterCur = MasterCur;
		this.DetailCur = DetailCur;
		this.LedgerCur = LedgerCur;
		this.FootCur = FootCur;
		this.HSNSummaryCur = HSNSummaryCur;
		this.DataSubTotalCur = DataSubTotalCur;
		this.ConsigneeCur = ConsigneeCur;
		this.fileName = fileName;
		// Read once here, but the drawing methods also call Utils.getApplicationFeatures()
		// directly for gstTax and freeQty.
		permissions = Utils.getApplicationFeatures();
		PageNo = 0;
		db = MRApplication.db;
		dbUtils =MRApplication.dbUtils;
		// For example, a value of 2 turns every "%."+currencyNOD+"f" format into "%.2f".
		currencyNOD = dbUtils.getCurrencyDecimals();

		// These are the A4 size in points and apply when no active layout row overrides them.
		pageHeight = 842;
		pageWidth = 595;
		// This call must come after db and dbUtils are assigned, since it queries through them. It
		// must also come before the CA and column-shift steps below, which adjust the values it
		// loads.
		updateColumnFieldsAlignment();
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
		paint = new Paint();
		paint.setColor(Color.BLACK);
		// A 0.5 point stroke is used for all table rules and borders. Each method switches the
		// style between STROKE and FILL as it needs.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0.5f);
		paint.setTypeface(typeface);
		bounds = new Rect();

		// The shipping block sits under the buyer address, so with CA the item table starts 50
		// points lower. By default 178 becomes 228.
		if (permissions.CA == 1) {
			LINE_MARGIN_WIDTH_CONSIGNEE=50;
			MARGIN_TOP_ITEM_START+=LINE_MARGIN_WIDTH_CONSIGNEE;
		}

		// Without a billed-quantity column, the HSN and shipped-quantity edges shift right by the
		// gap between the first price column and MARGIN_BILLQTY. For example, with MRP printed,
		// diff = 341 - 299 = 42, so HSN moves 217 -> 259 and QTY moves 257 -> 299.
		if(permissions.freeQty==0){
			// ratez is the left edge of the first price column after the quantities. It is MRP
			// when MRP is printed, else the inclusive rate when it is set, else the rate. The same
			// three-way choice is repeated in every method that places the quantity columns.
			int ratez;
			if(dbUtils.isMrpInPrint() && MARGIN_MRP>0){
				ratez=MARGIN_MRP;
			}else if(MARGIN_INCRATE>0){
				ratez=MARGIN_INCRATE;
			}else{
				ratez=MARGIN_RATE;
			}

			// With no MRP printed and MARGIN_INCRATE at 0, diff = 386 - 299 = 87, so HSN moves
			// from 217 to 304 and QTY from 257 to 344.
			int diff=ratez-MARGIN_BILLQTY;
			MARGIN_HSN=MARGIN_HSN+diff;
			MARGIN_QTY=MARGIN_QTY+diff;
			if(MARGIN_TAX!=0)MARGIN_TAX=MARGIN_TAX+diff;

		}else{
			// With both quantity columns printed, only the space of an MRP column that is set but
			// not printed has to be absorbed.
			int ratez;
			if(dbUtils.isMrpInPrint() && MARGIN_MRP>0){
				ratez=MARGIN_MRP;
			}else if(MARGIN_INCRATE>0){
				ratez=MARGIN_INCRATE;
			}else{
				ratez=MARGIN_RATE;
			}

			int ratezMRP;
			if(dbUtils.isMrpInPrint() && MARGIN_MRP>0){
				ratezMRP=MARGIN_MRP;
			}else if(MARGIN_INCRATE>0){
				ratezMRP=MARGIN_INCRATE;
			}else{
				ratezMRP=MARGIN_MRP>0?MARGIN_MRP:MARGIN_RATE;
			}

			// diff is 0 except when MRP is not printed, MARGIN_INCRATE is 0 and MARGIN_MRP is
			// greater than 0. Then diff = RATE - MRP. With the defaults that is 386 - 341 = 45, so
			// HSN moves from 217 to 262, QTY from 257 to 302 and BILLQTY from 299 to 344.
			int diff=ratez-ratezMRP;
			MARGIN_HSN=MARGIN_HSN+diff;
			MARGIN_QTY=MARGIN_QTY+diff;
			MARGIN_BILLQTY=MARGIN_BILLQTY+diff;
			if(MARGIN_TAX!=0)MARGIN_TAX=MARGIN_TAX+diff;
		}

		// Count item names that wrap onto a second line
		int ItemAmount=0,LevelSingleLine=0,itemDescWidth = MARGIN_HSN - MARGIN_ITEM_NAME;
		// itemDescWidth uses the shifted MARGIN_HSN, so the shift above has to run first.
		if(DetailCur.getCount()>0){
			for(int i=0 ; i<DetailCur.getCount(); i++)
			{
				DetailCur.moveToPosition(i);
				String str = DetailCur.getString(1);
				paint.setTextSize(NORMAL_SIZE);
				paint.getTextBounds(str, 0, str.length(), bounds);
				// A 20 point allowance is added to the text width. With an item column of 259 - 50
				// = 209, any name wider than 189 counts as wrapping.
				if(bounds.width() + 20 > itemDescWidth){
					ItemAmount++;
				}
				else
				{
					LevelSingleLine++;
				}

			}
		}

		// Estimate the content height to work out the page count
		int HSNTopStarting = 74;
		// The two counters together equal the item count, so each item costs 15 + 10 = 25 whether
		// it wraps or not. For example, 10 items and 3 ledger rows give 250 + 20 + 30 + 87 = 387.
		int ItemWiseTotalhightLimit = DetailCur.getCount()*15 + LevelSingleLine*10 + ItemAmount*10 + 20 + LedgerCur.getCount()*10 + 87;
		if(permissions.gstTax!=1000 ){
			// 74 is the fixed advance inside createHSNArea (10 + 20 + 22 + 12 + 10), and each row
			// adds 12. So 3 HSN rows reserve 110.
			HSNSUMMARYSIZE = HSNSummaryCur.getCount()*12 + HSNTopStarting;
			ItemWiseTotalhightLimit += HSNSUMMARYSIZE;
			// With 3 rows, the grand total line moves from 693 to 583 and the last item line from
			// 683 to 573, leaving room below for the HSN block and footer.
			MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD - HSNTopStarting - HSNSummaryCur.getCount()*12;
			MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD - HSNTopStarting - HSNSummaryCur.getCount()*12;
		}else{
			// HSNSUMMARYSIZE is still 0 here, so it becomes 74. The two lines move to 619 and 609.
			HSNSUMMARYSIZE += HSNTopStarting;
			ItemWiseTotalhightLimit += HSNSUMMARYSIZE;
			MARGIN_TOP_LAST_TOTAL_FIELD -= HSNTopStarting;
			MARGIN_TOP_LAST_ITEMFIELD -= HSNTopStarting;
		}

		// The usable height per page is 715 minus the item start, which is 537 by default or 487
		// when permissions.CA is 1. For example, 377 + 110 = 487 gives 1 page, and 700 gives 2.
		totalpages=(int)Math.ceil((double)ItemWiseTotalhightLimit/(MARGIN_TOP_FOOTER_START-MARGIN_TOP_ITEM_START));
		// Every layout field and totalpages must be final before this call, because createPdf
		// draws all pages at once.
		createPdf();
	}

	/**
	 * The field initializer runs before the constructor body, so the value computed in the
	 * constructor is the one that stays. It sets how many pages createPdf starts and the "of"
	 * number in each page heading.
	 */
	public int totalpages=0;
	/**
	 * baseLine is the running vertical text position shared by every drawing method. rectfr and
	 * rectto are the top and bottom of the outer page border, set in createPageHeaders and reused
	 * by createpageFooter.
	 */
	int baseLine,leftMargin,rectfr,rectto;

	/**
	 * Draws the shipping address from the left x and top y, moving down 10 points per line. It
	 * uses the consignee row when there is one and falls back to the buyer fields in MasterCur,
	 * which must already be on its first row.
	 */
	private void PrintConsigneeDetails(int top, int left){
		this.canvas.drawText("Shipping Address," , left + 4, top, paint);top=top +12;
		// A null or empty consignee cursor sends control to the buyer fallback below.
		if(ConsigneeCur!=null && ConsigneeCur.getCount()>0){
			ConsigneeCur.moveToPosition(0);
			paint.setFakeBoldText(true);paint.setTextSize(MIDIUM_SIZE);
			this.canvas.drawText(ConsigneeCur.getString(0) , left + 10, top, paint);top=top +10;

			paint.setFakeBoldText(false);paint.setTextSize(NORMAL_SIZE);
			// Each of columns 1 to 3 prints only when it is non-empty. Text is split by
			// Utils.getsplitByNumber with a limit of 45, and each piece gets its own line.
			if(!ConsigneeCur.getString(1).isEmpty()){
				String[] str = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
				for(int j=0; j<str.length; j++){
					this.canvas.drawText(str[j], left + 10, top, paint); top=top +10;
				}
			}
			if(!ConsigneeCur.getString(2).isEmpty()){
				String[] str = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);
				for(int j=0; j<str.length; j++){
					this.canvas.drawText(str[j], left+10, top, paint); top=top +10;
				}
			}
			if(!ConsigneeCur.getString(3).isEmpty()){
				String[] str = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);
				for(int j=0; j<str.length; j++){
					this.canvas.drawText(str[j], left+10, top, paint); top=top +10;
				}
			}
			// The label is "GSTIN :" when gstTax is 1 and "TRN :" otherwise. The same choice is
			// made wherever a tax ID is printed.
			if(!ConsigneeCur.getString(10).trim().isEmpty()){
				this.canvas.drawText((Utils.getApplicationFeatures().gstTax==1?"GSTIN :":"TRN :") + ConsigneeCur.getString(10), left+10, top, paint);top=top +10;
			}

			// Fields are joined as "City,Country,State-PIN". If only the PIN is present, it becomes "PIN
			// :" followed by the value.
			String address="";
			if(!ConsigneeCur.getString(4).isEmpty())
				address += ConsigneeCur.getString(4).trim();
			if(!ConsigneeCur.getString(5).isEmpty())
				address += (address.trim().isEmpty() ? ConsigneeCur.getString(5).trim() : ","+ConsigneeCur.getString(5).trim());
			if(!ConsigneeCur.getString(6).isEmpty())
				address += (address.trim().isEmpty() ? ConsigneeCur.getString(6).trim() : ","+ConsigneeCur.getString(6).trim());
			if(!ConsigneeCur.getString(7).isEmpty())
				address += (address.trim().isEmpty() ? "PIN :" : "-") + ConsigneeCur.getString(7).trim();

			// When all four parts are empty, no address line is drawn. top is not advanced after
			// this line because nothing follows it.
			if(!address.isEmpty())
				this.canvas.drawText(address, left+10, top, paint);
		}else{
			paint.setFakeBoldText(true);paint.setTextSize(MIDIUM_SIZE);
			this.canvas.drawText(MasterCur.getString(4) , left + 10, top, paint);top=top +10;
			paint.setFakeBoldText(false);paint.setTextSize(NORMAL_SIZE);

			// A buyer address is split only when it is longer than 48 characters. A shorter one
			// prints on a single line.
			if (MasterCur.getString(5).length() > 48){
				String[] str = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
				for(int j=0; j<str.length; j++){
					this.canvas.drawText(str[j], left+10, top, paint); top=top +10;
				}
			}else{
				this.canvas.drawText(MasterCur.getString(5), left + 10, top, paint);top=top +10;
			}

			if (MasterCur.getString(10).trim().length() > 0 ) {
				String gstin = (Utils.getApplicationFeatures().gstTax==1?"GSTIN :":"TRN :");
				this.canvas.drawText(gstin + MasterCur.getString(10), left + 10, top, paint); top=top +10;
			}

			if (MasterCur.getString(11).trim().length() > 0 ) {
				this.canvas.drawText("State : " +MasterCur.getString(11), left + 10, top, paint);
			}
		}
	}

	/**
	 * Draws the amount in words. When gstTax is not 1000, it also draws the tax summary table with
	 * one 12-point row per HSN summary row, a total row, column dividers and the tax in words.
	 * totalRecord is the row count to read, and basetop is the y just below the grand total.
	 */
	private void createHSNArea(int totalRecord, int basetop, double totalAmount) {
		this.baseLine = basetop+10;
		this.leftMargin = MARGIN_LEFT;
		System.out.println("#### : HSN : STRAT :"+baseLine);
		this.paint.setTextAlign(Align.LEFT);

		paint.setTextSize(MIDIUM_SIZE);
		canvas.drawText("Amount Chargeable (in words)" , leftMargin+10, baseLine, paint);
		paint.setFakeBoldText(true);
		// totalAmount is MasterCur column 2 as passed by drawPage, printed after the main currency
		// name.
		canvas.drawText(dbUtils.getMainCurrency()+" "+ EnglishNumberToWords.convert(totalAmount) , leftMargin+10, baseLine+10, paint);
		paint.setFakeBoldText(false);
		paint.setTextSize(NORMAL_SIZE);
		// The table rule starts 30 points below basetop: 10 for the label plus 20 for the words
		// line.
		this.baseLine += 20;

		// When gstTax is 1000, only the amount in words is drawn and the table is skipped.
		if(Utils.getApplicationFeatures().gstTax!=1000){
			this.canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

			this.canvas.drawText("HSN/SAC", leftMargin+30, baseLine + 10, paint);
			this.canvas.drawText("Taxable", leftMargin+120, baseLine + 10, paint);
			this.canvas.drawText("Value", leftMargin+125, baseLine + 20, paint);

			// MasterCur must be on its row because column 11 is compared with the company state
			// name. Under gstTax 1, an equal match splits the table into Central and State tax,
			// otherwise it shows Integrated.
			MasterCur.moveToFirst();
			// The same state comparison is repeated for the rows, the totals and the dividers, so
			// all three stay in the same layout.
			if(permissions.gstTax==1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())){
				this.canvas.drawText("Central Tax", leftMargin+205, baseLine + 10, paint);
				this.canvas.drawText("Rate", leftMargin+180, baseLine + 20, paint);
				this.canvas.drawText("Amount", leftMargin+230, baseLine + 20, paint);

				this.canvas.drawText("State Tax", leftMargin+310, baseLine + 10, paint);
				this.canvas.drawText("Rate", leftMargin+295, baseLine + 20, paint);
				this.canvas.drawText("Amount", leftMargin+340, baseLine + 20, paint);
			}else{
				// "Integrated Tax" is centered at 320, across the whole tax group from 205 to 435.
				// Alignment goes back to LEFT right after.
				paint.setTextAlign(Align.CENTER);
				this.canvas.drawText("Integrated Tax", 320, baseLine + 10, paint);
				this.canvas.drawText("Rate", leftMargin+230, baseLine + 20, paint);
				this.canvas.drawText("Amount", leftMargin+340, baseLine + 20, paint);
				paint.setTextAlign(Align.LEFT);
			}
			this.canvas.drawText("Total", leftMargin+450, baseLine + 10, paint);
			this.canvas.drawText("Tax Amount", leftMargin+440, baseLine + 20, paint);

			// The table's top edge is kept so that the vertical dividers can be drawn once the
			// rows are done.
			int currentpos = baseLine;

			// This rule under the group titles separates them from the Rate and Amount sub-labels.
			this.canvas.drawLine(205, currentpos + 12, 320, currentpos + 12, paint);
			this.canvas.drawLine(320, currentpos + 12, 435, currentpos + 12, paint);

			paint.setFakeBoldText(false);

			baseLine += 22;
			System.out.println("#### : HSN : HEAD END :"+baseLine);
			this.canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

			// The tax totals add up the values each row passes through dbUtils.roundValue, while
			// totalAmt adds up raw column 1.
			double totalAmt = 0, totalctax=0.0, totalstax=0.0, totaltax=0.0;
			for(int i=0; i<totalRecord; i++){
				HSNSummaryCur.moveToPosition(i);
				paint.setTextAlign(Align.LEFT);

				totalAmt += HSNSummaryCur.getDouble(1);
				totalctax += dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD);
				totalstax += dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD);

				this.canvas.drawText(HSNSummaryCur.getString(0), 42, baseLine + 10, paint);
				// Numbers are right-aligned at 203, 318, 433 and MARGIN_RIGHT-3, each just left of
				// a divider at 205, 320, 435 and the border.
				paint.setTextAlign(Align.RIGHT);
				double Taxble = dbUtils.roundValue(HSNSummaryCur.getDouble(1),currencyNOD);
				this.canvas.drawText(String.format("%."+currencyNOD+"f",Taxble), 203, baseLine + 10, paint);

				if(permissions.gstTax==1) {
					// Same-state rows show the rate and amount from columns 2 and 4, then from
					// columns 3 and 5. Their sum goes in the total column.
					if(MasterCur.getString(11).trim().equals(dbUtils.getStateName())){
						this.canvas.drawText(HSNSummaryCur.getString(2)+"%", 248, baseLine + 10, paint);
						this.canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)), 318, baseLine + 10, paint);
						this.canvas.drawText(HSNSummaryCur.getString(3)+"%", 363, baseLine + 10, paint);
						this.canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD)), 433, baseLine + 10, paint);
						double Totaltax = dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)+dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD);
						totaltax+=Totaltax;
						this.canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD)+dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD)), MARGIN_RIGHT-3, baseLine+10 , paint);
					}else {
						// Other rows show the column 7 percent and the column 6 amount, and repeat
						// that amount as the row total.
						double Totaltax = dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD);
						totaltax+=Totaltax;
						this.canvas.drawText(HSNSummaryCur.getDouble(7)+"%", 318, baseLine+10, paint);
						this.canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), 433, baseLine+12, paint);
						this.canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), MARGIN_RIGHT-3, baseLine+12, paint);
					}
				}else {
					double Totaltax = dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD);
					totaltax+=Totaltax;
					this.canvas.drawText(HSNSummaryCur.getDouble(7)+"%", 318, baseLine+12, paint);
					this.canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), 433, baseLine+12, paint);
					this.canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD)), MARGIN_RIGHT-3, baseLine+12, paint);
				}

				// Each row is 12 points tall with a rule under it, matching the 12 per row
				// reserved in the constructor.
				this.baseLine += 12;
				this.canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
			}

			// The total row adds 12 more, and its text sits 3 points above the closing rule.
			this.baseLine += 12;
			this.canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

			this.paint.setTextAlign(Align.LEFT);
			// setFlags(0) clears every Paint flag, including the fake bold set earlier.
			this.paint.setFlags(0);
			this.paint.setFakeBoldText(false);
			this.paint.setTextSize(NORMAL_SIZE);
			this.canvas.drawText("Total", 42, baseLine - 3, paint);
			this.paint.setTextAlign(Align.RIGHT);
			this.canvas.drawText(String.format("%."+currencyNOD+"f", totalAmt) , 203, baseLine - 3, paint);
			this.canvas.drawText(String.format("%."+currencyNOD+"f", totaltax) , MARGIN_RIGHT-3, baseLine - 3, paint);
			if(permissions.gstTax==1) {
				if(MasterCur.getString(11).trim().equals(dbUtils.getStateName())){
					this.canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(totalctax, currencyNOD)), 318, baseLine - 3, paint);
					this.canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(totalstax, currencyNOD)), 433, baseLine - 3, paint);
				}else{
					this.canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(totaltax, currencyNOD)), 433, baseLine - 3, paint);
				}
			}else{
				this.canvas.drawText(String.format("%."+currencyNOD+"f", dbUtils.roundValue(totaltax, currencyNOD)), 433, baseLine - 3, paint);
			}

			this.paint.setFlags(0);
			this.paint.setFakeBoldText(false);
			this.paint.setTextSize(NORMAL_SIZE);

			// The dividers are drawn after the rows because their bottom edge is only known now.
			// The outer ones span from the header top to the total row.
			this.canvas.drawLine(150, baseLine , 150 , currentpos, paint);
			this.canvas.drawLine(205, baseLine , 205 , currentpos, paint);
			this.canvas.drawLine(435, baseLine , 435 , currentpos, paint);

			// In the same-state layout, the dividers at 250 and 365 start 15 points down, under
			// the group titles, and 320 splits the two groups at full height. Otherwise, 320
			// starts 15 points down to split Rate from Amount under the single title.
			if(permissions.gstTax==1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())){
				this.canvas.drawLine(250, baseLine , 250, currentpos+15, paint);
				this.canvas.drawLine(365, baseLine , 365 , currentpos+15, paint);
				this.canvas.drawLine(320, baseLine , 320 , currentpos, paint);
			}else{
				this.canvas.drawLine(320, baseLine , 320, currentpos + 15, paint);
			}

			this.paint.setTextAlign(Align.LEFT);
			this.canvas.drawText("Tax Amount (in words) : ", leftMargin+10, baseLine + 10, paint);
			// Sets bold through the flag field, which the next setFlags(0) resets.
			this.paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			this.canvas.drawText(dbUtils.getMainCurrency() +" "+ EnglishNumberToWords.convert(totaltax) , leftMargin+115, baseLine + 10, paint);

			this.baseLine += 10;
		}
		// This runs even when the table is skipped, so every caller gets a Paint that is not bold.
		this.paint.setFlags(0);
	}

	/**
	 * Draws the page title, page count, outer border, company block, buyer block, optional
	 * shipping block and column headings, and leaves baseLine at the first item row.
	 */
	private void createPageHeaders() {
		this.baseLine = MARGIN_TOP_START;
		this.leftMargin = 296;
		// Both cursors are reset here because later steps on the page read CompanyCur and
		// MasterCur columns without moving them.
		CompanyCur.moveToFirst();
		MasterCur.moveToFirst();
		paint.setTextAlign(Align.CENTER);

		paint.setTextSize(TITLE_SIZE);
		paint.setStyle(Style.FILL);
		this.canvas.drawText("Sales Order" , leftMargin, baseLine, paint);

		paint.setTextSize(NORMAL_SIZE);
		paint.setTextAlign(Align.RIGHT);
		// PageNo is set by drawPage before this method is called.
		this.canvas.drawText("Page "+(PageNo) +" of "+totalpages, MARGIN_RIGHT-3, baseLine+10, paint);

		// With MARGIN_TOP_START at 32, the border runs from y 44 to 800. The chained assignment
		// sets both baseLine and rectfr to 44.
		this.rectto = baseLine+768;
		this.rectfr = baseLine += 12;

		paint.setFakeBoldText(true);
		this.paint.setStyle(Style.STROKE);
		this.canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT,rectto, paint);

		paint.setFakeBoldText(false);
		paint.setStyle(Style.FILL);
		paint.setTextAlign(Align.LEFT);
		// A small boxed strip on the right holds the order number and date, split at x 430.
		this.canvas.drawLine(300, baseLine+14, MARGIN_RIGHT, baseLine+14, paint);
		this.canvas.drawLine(430, baseLine, 430, baseLine+14, paint);

		paint.setTextSize(NORMAL_SIZE);
		this.canvas.drawText("INV NO", 304, baseLine+10, paint);
		paint.setFakeBoldText(true);
		this.canvas.drawText(MasterCur.getString(0), 334, baseLine+10, paint);

		paint.setFakeBoldText(true);
		this.canvas.drawText("DATE ", 440, baseLine+10, paint);

		// Column 1 is read as year-month-day and printed as day/month/year.
		SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = originalFormat.parse(MasterCur.getString(1).trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
		String formattedDate = targetFormat.format(date);
		paint.setTextSize(9);
		this.canvas.drawText(formattedDate, 470, baseLine+10, paint);
		paint.setFakeBoldText(true);

		// addressTop, which is 44, anchors the buyer block on the right so it does not depend on
		// the left column's baseLine.
		int addressTop = baseLine;
		baseLine += 12;
		paint.setTextAlign(Align.LEFT);
		leftMargin = MARGIN_LEFT+2;
		paint.setTextSize(TITLE_SIZE);
		paint.setFakeBoldText(true);
		// The company lines go down 10 points at a time. Name at 56, then address lines, pin,
		// phone, mobile and email, ending at 136.
		this.canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine, paint);
		paint.setFakeBoldText(false);
		paint.setTextSize(NORMAL_SIZE);
		baseLine += 10;
		this.canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine, paint);
		baseLine += 10;
		this.canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine, paint);
		baseLine += 10;
		this.canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine, paint);
		baseLine += 10;
		// A blank pin prints an empty string, but baseLine still advances, so the spacing stays
		// the same.
		this.canvas.drawText((CompanyCur.getString(7).trim().length() > 0 ? "Pin :"+CompanyCur.getString(7).trim() : ""), leftMargin, baseLine, paint);
		baseLine += 10;
		this.canvas.drawText("Phone :"+ CompanyCur.getString(8) , leftMargin, baseLine, paint);
		baseLine += 10;
		this.canvas.drawText("Mob :"+ CompanyCur.getString(9) , leftMargin, baseLine, paint);
		baseLine += 10;
		this.canvas.drawText("Email :"+ CompanyCur.getString(10) , leftMargin, baseLine, paint);
		baseLine += 10;
		// The tax ID line appears only when gstTax is not 1000 and the company is not
		// unregistered, and it moves baseLine from 136 to 146.
		if(Utils.getApplicationFeatures().gstTax!=1000 && !dbUtils.isUnregisteredCompany()){
			this.canvas.drawText((Utils.getApplicationFeatures().gstTax==1?"GSTIN :":"TRN :")+ CompanyCur.getString(12) , leftMargin, baseLine, paint);
			baseLine += 10;
		}

		// This line is drawn at the current baseLine without advancing it, so it shares the next
		// 8-point step.
		if (CompanyCur.getString(35).trim().length() > 0) {
			this.canvas.drawText("FSSAI No :"+CompanyCur.getString(35).trim(), leftMargin, baseLine, paint);
		}

		baseLine += 8;

		// The buyer block uses fixed offsets from addressTop: label at 72, name at 81, first
		// address line at 91.
		this.canvas.drawText("Buyer Address,", 304, addressTop+28, paint);
		paint.setFakeBoldText(true);paint.setTextSize(MIDIUM_SIZE);
		this.canvas.drawText(MasterCur.getString(4), 310, addressTop+37, paint);

		int buyerLine = addressTop+47;
		paint.setFakeBoldText(false);paint.setTextSize(NORMAL_SIZE);
		// For a short address, buyerLine jumps to addressTop+57 = 101, the line after the one just
		// drawn.
		if (MasterCur.getString(5).length() > 48){

			String[] str = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
			for(int j=0; j<str.length; j++){
				this.canvas.drawText(str[j], 310, buyerLine, paint);
				buyerLine += 10;
			}
		}else{
			this.canvas.drawText(MasterCur.getString(5), 310, buyerLine, paint);
			buyerLine = addressTop+57;
		}

		if (MasterCur.getString(10).trim().length() > 0 ) {
			this.canvas.drawText((Utils.getApplicationFeatures().gstTax==1?"GSTIN :":"TRN :")+MasterCur.getString(10), 310, buyerLine, paint);
			buyerLine += 10;
		}
		if (MasterCur.getString(11).trim().length() > 0 ) {
			this.canvas.drawText("State : " +MasterCur.getString(11)+" Code : "+dbUtils.getStateCode(MasterCur.getString(11).trim()), 310, buyerLine, paint);
			buyerLine += 10;
		}

		// The shipping block starts under the last buyer line, below a rule from x 300 to the
		// right border.
		if (permissions.CA == 1) {
			this.canvas.drawLine(300, buyerLine, MARGIN_RIGHT, buyerLine, paint);
			PrintConsigneeDetails(buyerLine+10,300);
		}

		// The header row starts from the left column's height only. Without CA it is at 154 with a
		// tax ID line, or 144 without one. CA adds 50.
		baseLine += LINE_MARGIN_WIDTH_CONSIGNEE;
		// This divider at x 300 separates the company block from the buyer and shipping blocks,
		// from under the title down to the header row.
		this.canvas.drawLine(300, MARGIN_TOP_START+12, 300, baseLine, paint);
		this.canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
		this.canvas.drawText("SL", MARGIN_SL+4, baseLine+10, paint);
		this.canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME+10, baseLine+10, paint);
		paint.setTextAlign(Align.CENTER);
		// HSN and TAX% headings print only when gstTax is not 1000 and the company is registered,
		// the same test drawDataColumn and the item rows use.
		if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()){
			if (MARGIN_TAX > 0) {
				this.canvas.drawText(" HSN" , MARGIN_HSN + ((MARGIN_TAX-MARGIN_HSN)/2), baseLine+10, paint);
				this.canvas.drawText("TAX%" , MARGIN_TAX + ((MARGIN_QTY-MARGIN_TAX)/2), baseLine+10, paint);
			} else {
				this.canvas.drawText(" HSN" , MARGIN_HSN + ((MARGIN_QTY-MARGIN_HSN)/2), baseLine+10, paint);
			}
		}
		// With freeQty 1, "QUANTITY" is centered over both quantity columns, and "SHIPPED" and
		// "BILLED" sit on a second line below it.
		if (Utils.getApplicationFeatures().freeQty == 1) {
			this.canvas.drawText("QUANTITY" , MARGIN_QTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_INCRATE > 0 ? MARGIN_INCRATE : MARGIN_RATE)-MARGIN_QTY)/2), baseLine+10, paint);
			this.canvas.drawText("SHIPPED" , MARGIN_QTY + ((MARGIN_BILLQTY-MARGIN_QTY)/2), baseLine+20, paint);
			this.canvas.drawText("BILLED" , MARGIN_BILLQTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_INCRATE > 0 ? MARGIN_INCRATE : MARGIN_RATE)-MARGIN_BILLQTY)/2), baseLine+20, paint);
		} else {
			this.canvas.drawText("QUANTITY" , MARGIN_QTY + (((dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_INCRATE > 0 ? MARGIN_INCRATE : MARGIN_RATE)-MARGIN_QTY)/2), baseLine+10, paint);
		}
		if(dbUtils.isMrpInPrint() && MARGIN_MRP>0){
			this.canvas.drawText("MRP" , MARGIN_MRP + (((MARGIN_INCRATE > 0 ? MARGIN_INCRATE : MARGIN_RATE)-MARGIN_MRP)/2), baseLine+10, paint);
		}
		if(MARGIN_INCRATE>0){
			this.canvas.drawText("RATE" , MARGIN_INCRATE + ((MARGIN_RATE-MARGIN_INCRATE)/2), baseLine+10, paint);
			this.canvas.drawText("INC.GST" , MARGIN_INCRATE + ((MARGIN_RATE-MARGIN_INCRATE)/2), baseLine+20, paint);
		}
		// With a unit column, RATE spans from MARGIN_RATE to MARGIN_UNIT. Without one, RATE spans
		// up to MARGIN_DESC.
		if(MARGIN_UNIT>0){
			this.canvas.drawText("RATE" , MARGIN_RATE + ((MARGIN_UNIT-MARGIN_RATE)/2), baseLine+10, paint);
			this.canvas.drawText("UNIT" , MARGIN_UNIT + ((MARGIN_DESC-MARGIN_UNIT)/2), baseLine+10, paint);
		} else {
			this.canvas.drawText("RATE" , MARGIN_RATE + ((MARGIN_DESC-MARGIN_RATE)/2), baseLine+10, paint);
		}
		// Each heading is centered between its two edges. With the defaults, DISC sits at 457 +
		// (479 - 457) / 2 = 468.
		this.canvas.drawText("DISC" , MARGIN_DESC + ((MARGIN_AMOUNT-MARGIN_DESC)/2), baseLine+10, paint);
		this.canvas.drawText("AMOUNT" , MARGIN_AMOUNT + ((MARGIN_INCAMT-MARGIN_AMOUNT)/2), baseLine+10, paint);
		paint.setTextAlign(Align.RIGHT);
		this.canvas.drawText("AMOUNT", MARGIN_RIGHT - 2, baseLine + 10, paint);
		this.canvas.drawText("INC.AMT", MARGIN_RIGHT - 2, baseLine + 20, paint);

		//Line END HEAD
		HEADING_TOP=baseLine;
		// The header row is 22 points tall, and the first item row sits 10 below its rule. For
		// example, 154 gives a rule at 176 and the first row at 186.
		baseLine += 22;
		this.canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);

		this.paint.setTextAlign(Align.LEFT);
		baseLine += 10;
	}

	/**
	 * Draws the fixed bottom part of the last page: bank and payment lines, declaration, signature
	 * box and outer border.
	 */
	private void createpageFooter() {
		// Set first so that a later page with no items does not call this a second time.
		totalsPrinted = true;

		this.paint.setTextAlign(Align.LEFT);
		this.leftMargin = MARGIN_LEFT;
		// The footer is fixed at y 705, whatever the item rows left in baseLine.
		baseLine = 705;

		// The bank block prints only when company column 24 is exactly "Yes". Columns 25 to 28 go
		// at 705 to 735.
		if(CompanyCur.getString(24).trim().equals("Yes")){
			canvas.drawText("Bank Details" , leftMargin+10, baseLine, paint);

			paint.setFakeBoldText(true);
			canvas.drawText("Bank Name :" + CompanyCur.getString(25).trim() , leftMargin + 60, baseLine, paint);
			canvas.drawText("Branch Name :" + CompanyCur.getString(26).trim() , leftMargin + 60, baseLine+10, paint);
			canvas.drawText("Ac No :" + CompanyCur.getString(27).trim() , leftMargin + 60, baseLine+20, paint);
			canvas.drawText("IFSC Code :" + CompanyCur.getString(28).trim() , leftMargin + 60, baseLine+30, paint);
			// Column 36 prints 50 points below the bank block, or at 715 through the else branch
			// when there is no bank block.
			if (CompanyCur.getString(36).trim().length() > 0 ) {
				paint.setTextSize(MIDIUM_SIZE);
				canvas.drawText("GPAY :" + CompanyCur.getString(36).trim() , leftMargin + 60, baseLine+50, paint);
				paint.setTextSize(NORMAL_SIZE);
			}
			paint.setFakeBoldText(false);

		} else if(CompanyCur.getString(36).trim().length() > 0){
			paint.setFakeBoldText(true);paint.setTextSize(MIDIUM_SIZE);
			canvas.drawText("GPAY :" + CompanyCur.getString(36).trim(), leftMargin + 60, baseLine+10, paint);
			paint.setTextSize(NORMAL_SIZE);
			paint.setFakeBoldText(false);
		}

		// The declaration starts at 765.
		baseLine = baseLine+(60);

		// The declaration text is looked up by voucher type "ORDER" and MasterCur column 12.
		String declaration = dbUtils.getVoucherDeclaration("ORDER", MasterCur.getString(12));
		if(declaration.length() > 0){
			canvas.drawText("Declaration :" , leftMargin+10, baseLine, paint);baseLine = baseLine+10;
			this.paint.setFlags(0);
			this.paint.setTextSize(NORMAL_SIZE);
			this.paint.setTextAlign(Align.LEFT);

			// The text is split with a limit of 53, and only the first three pieces are drawn, 10
			// points apart. Any further pieces are dropped.
			String[] str = Utils.getsplitByNumber(declaration.trim(), 53);
			for(int j=0; j<str.length; j++){
				if(j<3){
					canvas.drawText(str[j], leftMargin + 10, (baseLine+(j*10)), paint);
				}
			}

		} else baseLine = baseLine+10;

		this.paint.setStyle(Style.STROKE);
		// The signature box starts at x 350 when both dbUtils QR flags are true and at 290
		// otherwise. Its top is baseLine - 20, which is 755 in both branches.
		if(dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
			canvas.drawRect(350, baseLine-20, MARGIN_RIGHT, rectto,paint);
		}else {
			canvas.drawRect(290, baseLine-20, MARGIN_RIGHT, rectto,paint);
		}
		this.paint.setStyle(Style.FILL);
		this.paint.setTextAlign(Align.RIGHT);
		this.paint.setTextSize(NORMAL_SIZE);
		this.paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		// " for " plus the company name is right-aligned at 550, 10 points above the old baseLine.
		// "Authorised Signatory" sits 3 points above the border bottom.
		this.canvas.drawText(" for "+CompanyCur.getString(3), 550, baseLine-10, this.paint);
		this.paint.setFlags(0);
		this.canvas.drawText("Authorised Signatory", 550, rectto-3, paint);
		this.paint.setTextAlign(Align.CENTER);
		// This line sits at 810, below the 800 border.
		canvas.drawText("This is a Computer Generated Invoice", 296, rectto+10,  paint);
		this.paint.setTextAlign(Align.LEFT);

		baseLine += 20;
		paint.setColor(Color.BLACK);
		paint.setFakeBoldText(true);
		this.paint.setStyle(Style.STROKE);
		// The outer border is drawn again last, over the footer content.
		this.canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT,rectto, paint);
	}


	/**
	 * Draws the vertical column edges from the heading top down to baseLine, then a rule across
	 * the bottom. It is called when a page breaks and when the totals are placed, so the edges
	 * stop where the content stops.
	 */
	private void drawDataColumn(int HEADING_TOP, int baseLine) {
		canvas.drawLine(MARGIN_ITEM_NAME, HEADING_TOP, MARGIN_ITEM_NAME, baseLine, paint);
		if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
			canvas.drawLine(MARGIN_HSN, HEADING_TOP, MARGIN_HSN, baseLine, paint);
			if (MARGIN_TAX > 0) canvas.drawLine(MARGIN_TAX, HEADING_TOP, MARGIN_TAX, baseLine, paint);
		}
		if (Utils.getApplicationFeatures().freeQty == 1) {
			// The billed edge starts 12 points down so "QUANTITY" can span both quantity columns
			// above it. The next line draws the rule under that heading.
			canvas.drawLine(MARGIN_BILLQTY, HEADING_TOP + 12, MARGIN_BILLQTY, baseLine, paint);
			canvas.drawLine(MARGIN_QTY, HEADING_TOP+12, (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_INCRATE > 0 ? MARGIN_INCRATE : MARGIN_RATE),HEADING_TOP + 12, paint);
		}
		canvas.drawLine(MARGIN_QTY, HEADING_TOP, MARGIN_QTY, baseLine, paint);
		if(MARGIN_UNIT>0) canvas.drawLine(MARGIN_UNIT, HEADING_TOP, MARGIN_UNIT, baseLine, paint);
		if(dbUtils.isMrpInPrint() && MARGIN_MRP>0) canvas.drawLine(MARGIN_MRP, HEADING_TOP, MARGIN_MRP, baseLine, paint);
		if(MARGIN_INCRATE>0) canvas.drawLine(MARGIN_INCRATE, HEADING_TOP, MARGIN_INCRATE, baseLine, paint);
		canvas.drawLine(MARGIN_RATE, HEADING_TOP, MARGIN_RATE, baseLine, paint);
		canvas.drawLine(MARGIN_DESC, HEADING_TOP, MARGIN_DESC, baseLine, paint);
		canvas.drawLine(MARGIN_AMOUNT, HEADING_TOP, MARGIN_AMOUNT, baseLine, paint);
		canvas.drawLine(MARGIN_INCAMT, HEADING_TOP, MARGIN_INCAMT, baseLine, paint);
		// The closing rule also acts as the page's item-table bottom when the items continue on
		// the next page.
		this.canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
	}

	/**
	 * Draws one page. Page 0 prints items from index 0, and later pages resume after
	 * lastPrintItemPosition. The page where the last item lands also gets the totals, HSN block
	 * and footer if they fit above the fixed total line.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void drawPage(Page page, int pageno) {

		// Each page has its own canvas. The helper methods draw on this field, so it has to be set
		// before they are called.
		canvas = page.getCanvas();
		PageNo = (pageno+1);
		createPageHeaders();

		leftMargin = MARGIN_LEFT;

		if((pageno + 1) == 1){
			for(int i=0; i<DetailCur.getCount(); i++){
				DetailCur.moveToPosition(i);

				String str = DetailCur.getString(1);
				this.paint.getTextBounds(str, 0, str.length(), bounds);
				// The fit test assumes 25 points for a name wider than the item column and 10
				// otherwise. It uses the plain width, without the constructor's 20-point
				// allowance.
				int lines = (bounds.width() > MARGIN_HSN-MARGIN_ITEM_NAME ? 2 : 1);
				// When a row would pass 715, the column edges are closed just past it.
				// lastPrintItemPosition is not updated, so the next page starts with this same
				// item.
				if((baseLine + (lines == 1 ? 10 : 25)) > MARGIN_TOP_FOOTER_START) {
					drawDataColumn(HEADING_TOP, baseLine + (lines==1 ? 10 : 25));
					break;
				}

				lastPrintItemPosition = i;
				this.paint.setTextAlign(Align.LEFT);

				// The serial number is the 1-based item index, so numbering continues across
				// pages.
				this.canvas.drawText((i+1)+"", MARGIN_SL+2, baseLine, paint);

				// h is the extra height this row uses below its first line, from wrapped words, a
				// second unit line or a "Per" line.
				int h = 0;
				if (bounds.width() > MARGIN_HSN-MARGIN_ITEM_NAME) {
					// Wrap the item name word by word within the name column
					int singlespaceWidth = bounds.width()/str.length();
					int firstwidth = 10;
					String[] strsnp = str.split(" ");
					for(int j=0; j<strsnp.length; j++)
					{
						this.paint.getTextBounds(strsnp[j].trim(), 0, strsnp[j].trim().length(), bounds);
						if((MARGIN_ITEM_NAME+firstwidth+bounds.width()) <= MARGIN_HSN){
							this.canvas.drawText(strsnp[j].trim(), MARGIN_ITEM_NAME+firstwidth, baseLine+h, paint);
							firstwidth += bounds.width()+singlespaceWidth;
						}
						else {
							h+=10;
							this.canvas.drawText(strsnp[j].trim(), MARGIN_ITEM_NAME+10, baseLine+h, paint);
							firstwidth = (bounds.width()+singlespaceWidth+10);
						}
					}
				} else {
					this.canvas.drawText(str, MARGIN_ITEM_NAME+10, baseLine, paint);
				}

				this.paint.setTextAlign(Align.LEFT);
				// HSN comes from column 2, and the tax percent from column 8 is centered in the
				// TAX% column when that column exists.
				if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()){
					if (MARGIN_TAX > 0) {
						this.canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2, baseLine, paint);
						this.paint.setTextAlign(Align.CENTER);
						this.canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)) , MARGIN_TAX + ((MARGIN_QTY-MARGIN_TAX)/2), baseLine, paint);
						this.paint.setTextAlign(Align.LEFT);
					}else this.canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2, baseLine, paint);
				}

				this.paint.setTextAlign(Align.RIGHT);
				// Columns 26 and 27 give the decimal places for the quantities. Shipped is column
				// 19 plus 20, and billed is column 19. With 10 and 2 at 0 decimals, SHIPPED shows
				// "12" and BILLED shows "10".
				if (Utils.getApplicationFeatures().freeQty == 1) {
					if(MARGIN_UNIT>0){
						this.canvas.drawText(String.format("%."+(DetailCur.getInt(26))+"f", (DetailCur.getDouble(19)+DetailCur.getDouble(20))), MARGIN_BILLQTY-2, baseLine , paint);
						this.canvas.drawText(String.format("%."+(DetailCur.getInt(26))+"f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_INCRATE > 0 ? MARGIN_INCRATE : MARGIN_RATE)-2, baseLine , paint);
					}else{
						this.canvas.drawText(String.format("%."+(DetailCur.getInt(26))+"f", (DetailCur.getDouble(19)+DetailCur.getDouble(20)))+" "+DetailCur.getString(24), MARGIN_BILLQTY-2, baseLine , paint);
						this.canvas.drawText(String.format("%."+(DetailCur.getInt(26))+"f", DetailCur.getDouble(19))+" "+DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_INCRATE > 0 ? MARGIN_INCRATE : MARGIN_RATE)-2, baseLine , paint);

						// When h is still 0, this makes it 10, so the second unit line and the
						// "Per" line sit one line lower. If wrapping already moved it down, it is
						// left as is.
						h = (h<= 0 ? h+=10 : h);
						// The second unit line uses columns 21 and 22 with unit column 25. It is
						// skipped when that unit is blank or "Not Applicable".
						if(DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")){
							this.canvas.drawText(String.format("%."+(DetailCur.getInt(27))+"f", (DetailCur.getDouble(21)+DetailCur.getDouble(22)))+" "+DetailCur.getString(25), MARGIN_BILLQTY-2, baseLine+h , paint);
							this.canvas.drawText(String.format("%."+(DetailCur.getInt(27))+"f", DetailCur.getDouble(21))+" "+DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_INCRATE > 0 ? MARGIN_INCRATE : MARGIN_RATE)-2, baseLine+h , paint);
						}
					}
				} else {
					if(MARGIN_UNIT>0){
						this.canvas.drawText(String.format("%."+(DetailCur.getInt(26))+"f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_INCRATE > 0 ? MARGIN_INCRATE : MARGIN_RATE)-2, baseLine , paint);
					}else{
						this.canvas.drawText(String.format("%."+(DetailCur.getInt(26))+"f", DetailCur.getDouble(19))+" "+DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_INCRATE > 0 ? MARGIN_INCRATE : MARGIN_RATE)-2, baseLine , paint);

						h = (h<= 0 ? h+=10 : h);
						if(DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")){
							this.canvas.drawText(String.format("%."+(DetailCur.getInt(27))+"f", DetailCur.getDouble(21))+" "+DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_INCRATE > 0 ? MARGIN_INCRATE : MARGIN_RATE)-2, baseLine+h , paint);
						}
					}
				}
				this.paint.setTextAlign(Align.RIGHT);
				// The MRP from column 18 is left blank when it is 0 or less.
				if(dbUtils.isMrpInPrint() && MARGIN_MRP>0){
					this.canvas.drawText(DetailCur.getDouble(18)<=0 ? "" : String.format("%."+currencyNOD+"f", DetailCur.getDouble(18)), (MARGIN_INCRATE>0 ? MARGIN_INCRATE : MARGIN_RATE)-2, baseLine , paint);
				}
				if(MARGIN_INCRATE>0){
					// The inclusive rate is column 31 divided by column 19 when unit columns 23
					// and 24 match, otherwise by column 21. For example, 1180 over 10 gives
					// 118.00. A quantity of 0 prints blank.
					double irate= DetailCur.getString(23).equals(DetailCur.getString(24)) ? DetailCur.getDouble(19) : DetailCur.getDouble(21);
					irate = irate>0 ? dbUtils.roundValue(DetailCur.getDouble(31)/irate,currencyNOD) : 0;
					this.canvas.drawText(irate<=0 ? "" : String.format("%."+currencyNOD+"f",irate), MARGIN_RATE-2, baseLine , paint);
				}

				// With a unit column, the column 6 rate and the column 5 unit share the row.
				// Without one, the rate gets a "Per" line with the column 23 unit under it.
				if(MARGIN_UNIT>0){
					this.canvas.drawText(String.format("%."+currencyNOD+"f",DetailCur.getDouble(6)), MARGIN_UNIT-2, baseLine , paint);
					this.canvas.drawText(DetailCur.getString(5), MARGIN_DESC-2, baseLine , paint);
				}else{
					this.canvas.drawText(String.format("%."+currencyNOD+"f",DetailCur.getDouble(6)), MARGIN_DESC-2, baseLine , paint);

					h = (h<= 0 ? h+=10 : h);
					this.canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC-2, baseLine+h , paint);
				}

				// Column 10 goes in the DISC column with the shared MRApplication.decimal format.
				// Column 17 and column 31 go in the two amount columns.
				this.canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT-2, baseLine , paint);

				this.canvas.drawText(String.format("%."+currencyNOD+"f",DetailCur.getDouble(17)), MARGIN_INCAMT-2, baseLine , paint);
				this.canvas.drawText(String.format("%."+currencyNOD+"f",DetailCur.getDouble(31)), MARGIN_RIGHT-2, baseLine , paint);

				// A one-line row advances 15. A row with one extra line advances 25.
				this.baseLine += 15+h;
			}

			// Totals are only considered on the page where the last item was drawn.
			if((lastPrintItemPosition+1) == DetailCur.getCount()) {// Print footer
				// This checks whether the ledger rows (10 each), 20 units of spacing and the HSN
				// block fit above 715, the ledger rows ending above the grand-total line. For
				// example, 400 + 20 + 20 + 110 = 550 fits.
				if((baseLine + LedgerCur.getCount() * 10) + 20+ HSNSUMMARYSIZE < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {// Totals fit on this page, else they move to the next
					// The subtotal, ledger rows and grand total are right-aligned in bold, with
					// labels ending at the item name column's right edge.
					DataSubTotalCur.moveToPosition(0);
					this.paint.setTextAlign(Align.RIGHT);
					this.baseLine +=10;

					paint.setFakeBoldText(true);
					this.canvas.drawText("Subtotal", MARGIN_HSN-2, baseLine, paint);
					this.canvas.drawText(String.format("%."+currencyNOD+"f",DataSubTotalCur.getDouble(0)), MARGIN_INCAMT-2, baseLine, paint);

					this.baseLine +=10;
					for(int i=0; i<LedgerCur.getCount(); i++){
						LedgerCur.moveToPosition(i);
						this.canvas.drawText(LedgerCur.getString(0), MARGIN_HSN-2, baseLine, paint);
						this.canvas.drawText(String.format("%."+currencyNOD+"f",LedgerCur.getDouble(2)), MARGIN_INCAMT-2, baseLine, paint);

						// Only these four ledger names are also repeated under INC.AMT. Other
						// ledger rows show only under AMOUNT.
						if(LedgerCur.getString(0).equals("Round Off") || LedgerCur.getString(0).equals("Discount")
								|| LedgerCur.getString(0).equals("EXCISE") || LedgerCur.getString(0).equals("TCS")) {
							this.canvas.drawText(String.format("%."+currencyNOD+"f",LedgerCur.getDouble(2)), MARGIN_RIGHT-2, baseLine, paint);
						}
						this.baseLine +=10;
					}
					this.paint.setTextSize(TOTAL_SIZE);
					// The grand total from MasterCur column 2 goes at the fixed line computed in
					// the constructor, not at baseLine.
					this.canvas.drawText(String.format("%."+currencyNOD+"f",MasterCur.getDouble(2)), MARGIN_INCAMT-2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
					this.canvas.drawText(String.format("%."+currencyNOD+"f",MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
					this.paint.setTextSize(NORMAL_SIZE);

					// A short rule over just the two amount columns marks the grand total.
					this.canvas.drawLine(MARGIN_AMOUNT,MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);
					paint.setFakeBoldText(false);

					// The columns stop just under the grand total, and the HSN block starts 1
					// point lower.
					drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);
					createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD+2, MasterCur.getDouble(2));
					createpageFooter();
				} else {
					// Without room, the columns run down to 715, and the totals wait for the next
					// page's no-items branch.
					baseLine = MARGIN_TOP_FOOTER_START;
					drawDataColumn(HEADING_TOP, baseLine);
				}
			}
		}
		else {
			// Later pages resume at the item after the last one drawn.
			int i = (lastPrintItemPosition+1);
			// When every item is already drawn, control goes to the branch that prints only the
			// totals.
			if(i != DetailCur.getCount()) {
				for(; i<DetailCur.getCount(); i++){
					DetailCur.moveToPosition(i);

					String str = DetailCur.getString(1);
					this.paint.getTextBounds(str, 0, str.length(), bounds);
					int lines = (bounds.width() > MARGIN_HSN-MARGIN_ITEM_NAME ? 2 : 1);
					// The break keeps lastPrintItemPosition on the previous item, so a following
					// page picks up this one.
					if((baseLine + (lines == 1 ? 10 : 25)) > MARGIN_TOP_FOOTER_START) {
						drawDataColumn(HEADING_TOP, baseLine + (lines==1 ? 10 : 25));
						break;
					}

					lastPrintItemPosition = i;
					this.paint.setTextAlign(Align.LEFT);

					this.canvas.drawText((i+1)+"", MARGIN_SL+2, baseLine, paint);

					int h = 0;
					if (bounds.width() > MARGIN_HSN-MARGIN_ITEM_NAME) {
						// Wrap the item name word by word within the name column
						int singlespaceWidth = bounds.width()/str.length();
						int firstwidth = 10;
						String[] strsnp = str.split(" ");
						for(int j=0; j<strsnp.length; j++)
						{
							this.paint.getTextBounds(strsnp[j].trim(), 0, strsnp[j].trim().length(), bounds);
							if((MARGIN_ITEM_NAME+firstwidth+bounds.width()) <= MARGIN_HSN){
								this.canvas.drawText(strsnp[j].trim(), MARGIN_ITEM_NAME+firstwidth, baseLine+h, paint);
								firstwidth += bounds.width()+singlespaceWidth;
							}
							else {
								h+=10;
								this.canvas.drawText(strsnp[j].trim(), MARGIN_ITEM_NAME+10, baseLine+h, paint);
								firstwidth = (bounds.width()+singlespaceWidth+10);
							}
						}
					} else {
						this.canvas.drawText(str, MARGIN_ITEM_NAME+10, baseLine, paint);
					}

					this.paint.setTextAlign(Align.LEFT);
					if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()){
						if (MARGIN_TAX > 0) {
							this.canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2, baseLine, paint);
							this.paint.setTextAlign(Align.CENTER);
							this.canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)) , MARGIN_TAX + ((MARGIN_QTY-MARGIN_TAX)/2), baseLine, paint);
							this.paint.setTextAlign(Align.LEFT);
						}else this.canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2, baseLine, paint);
					}

					this.paint.setTextAlign(Align.RIGHT);
					if (Utils.getApplicationFeatures().freeQty == 1) {
						if (MARGIN_UNIT > 0) {
							this.canvas.drawText(String.format("%." + (DetailCur.getInt(26)) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), MARGIN_BILLQTY - 2, baseLine, paint);
							this.canvas.drawText(String.format("%." + (DetailCur.getInt(26)) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_INCRATE > 0 ? MARGIN_INCRATE : MARGIN_RATE) - 2, baseLine, paint);
						} else {
							this.canvas.drawText(String.format("%." + (DetailCur.getInt(26)) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(24), MARGIN_BILLQTY - 2, baseLine, paint);
							this.canvas.drawText(String.format("%." + (DetailCur.getInt(26)) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_INCRATE > 0 ? MARGIN_INCRATE : MARGIN_RATE) - 2, baseLine, paint);

							h = (h <= 0 ? h += 10 : h);
							if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
								this.canvas.drawText(String.format("%." + (DetailCur.getInt(27)) + "f", (DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25), MARGIN_BILLQTY - 2, baseLine + h, paint);
								this.canvas.drawText(String.format("%." + (DetailCur.getInt(27)) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_INCRATE > 0 ? MARGIN_INCRATE : MARGIN_RATE) - 2, baseLine + h, paint);
							}
						}
					} else {
						if (MARGIN_UNIT > 0) {
							this.canvas.drawText(String.format("%." + (DetailCur.getInt(26)) + "f", DetailCur.getDouble(19)), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_INCRATE > 0 ? MARGIN_INCRATE : MARGIN_RATE) - 2, baseLine, paint);
						} else {
							this.canvas.drawText(String.format("%." + (DetailCur.getInt(26)) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_INCRATE > 0 ? MARGIN_INCRATE : MARGIN_RATE) - 2, baseLine, paint);

							h = (h <= 0 ? h += 10 : h);
							if (DetailCur.getString(25).trim().length() > 0 && !DetailCur.getString(25).trim().equals("Not Applicable")) {
								this.canvas.drawText(String.format("%." + (DetailCur.getInt(27)) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (dbUtils.isMrpInPrint() && MARGIN_MRP>0 ? MARGIN_MRP : MARGIN_INCRATE > 0 ? MARGIN_INCRATE : MARGIN_RATE) - 2, baseLine + h, paint);
							}
						}
					}
					this.paint.setTextAlign(Align.RIGHT);
					if(dbUtils.isMrpInPrint() && MARGIN_MRP>0){
						this.canvas.drawText(DetailCur.getDouble(18)<=0 ? "" : String.format("%."+currencyNOD+"f", DetailCur.getDouble(18)), (MARGIN_INCRATE>0 ? MARGIN_INCRATE : MARGIN_RATE)-2, baseLine , paint);
					}
					if(MARGIN_INCRATE>0){
						double irate= DetailCur.getString(23).equals(DetailCur.getString(24)) ? DetailCur.getDouble(19) : DetailCur.getDouble(21);
						irate = irate>0 ? dbUtils.roundValue(DetailCur.getDouble(31)/irate,currencyNOD) : 0;
						this.canvas.drawText(irate<=0 ? "" : String.format("%."+currencyNOD+"f",irate), MARGIN_RATE-2, baseLine , paint);
					}

					if (MARGIN_UNIT > 0) {
						this.canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_UNIT - 2, baseLine, paint);
						this.canvas.drawText(DetailCur.getString(5), MARGIN_DESC - 2, baseLine, paint);
					} else {
						this.canvas.drawText(String.format("%." + currencyNOD + "f", DetailCur.getDouble(6)), MARGIN_DESC - 2, baseLine, paint);

						h = (h <= 0 ? h += 10 : h);
						this.canvas.drawText("Per " + DetailCur.getString(23), MARGIN_DESC - 2, baseLine + h, paint);
					}

					this.canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT - 2, baseLine, paint);

					this.canvas.drawText(String.format("%."+currencyNOD+"f", DetailCur.getDouble(17)), MARGIN_INCAMT - 2, baseLine, paint);
					this.canvas.drawText(String.format("%."+currencyNOD+"f", DetailCur.getDouble(31)), MARGIN_RIGHT - 2, baseLine, paint);

					this.baseLine += 15 + h;
				}

				if ((lastPrintItemPosition + 1) == DetailCur.getCount()) {// Print footer
					// Both lines were lowered by the same HSN size, so MARGIN_TOP_LAST_ITEMFIELD +
					// HSNSUMMARYSIZE is always 683 and wins the min. The test comes down to
					// baseLine + 10 per ledger row + 20 < MARGIN_TOP_LAST_ITEMFIELD.
					if ((baseLine + (LedgerCur.getCount() * 10)) + 20 + HSNSUMMARYSIZE < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {// Totals fit on this page, else they move to the next
						DataSubTotalCur.moveToPosition(0);
						this.paint.setTextAlign(Align.RIGHT);
						this.baseLine +=10;

						paint.setFakeBoldText(true);
						this.canvas.drawText("Subtotal", MARGIN_HSN - 2, baseLine, paint);
						this.canvas.drawText(String.format("%."+currencyNOD+"f",DataSubTotalCur.getDouble(0)), MARGIN_INCAMT - 2, baseLine, paint);

						this.baseLine += 10;
						// Reusing i is harmless because the item loop is finished.
						for (i = 0; i < LedgerCur.getCount(); i++) {
							LedgerCur.moveToPosition(i);
							this.canvas.drawText(LedgerCur.getString(0), MARGIN_HSN - 2, baseLine, paint);
							this.canvas.drawText(String.format("%."+currencyNOD+"f",LedgerCur.getDouble(2)), MARGIN_INCAMT - 2, baseLine, paint);

							if(LedgerCur.getString(0).equals("Round Off") || LedgerCur.getString(0).equals("Discount")
									|| LedgerCur.getString(0).equals("EXCISE") || LedgerCur.getString(0).equals("TCS")) {
								this.canvas.drawText(String.format("%."+currencyNOD+"f",LedgerCur.getDouble(2)), MARGIN_RIGHT-2, baseLine, paint);
							}
							this.baseLine += 10;
						}
						this.paint.setTextSize(TOTAL_SIZE);
						this.canvas.drawText(String.format("%."+currencyNOD+"f",MasterCur.getDouble(2)), MARGIN_INCAMT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
						this.canvas.drawText(String.format("%."+currencyNOD+"f",MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
						this.paint.setTextSize(NORMAL_SIZE);

						this.canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
						paint.setFakeBoldText(false);

						drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);
						createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD+2, MasterCur.getDouble(2));
						createpageFooter();
					} else {
						baseLine = MARGIN_TOP_FOOTER_START;
						drawDataColumn(HEADING_TOP, baseLine);
					}
				}
			}
			else {
				// This branch handles a page with no items left. It holds only the subtotal, ledger
				// rows, totals, HSN block and footer, once.
				if(!totalsPrinted && (baseLine + (LedgerCur.getCount() * 10)) + 20+HSNSUMMARYSIZE < Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)) {// Totals fit on this page

					// baseLine is the first row position under the heading here, so the subtotal
					// prints there without the extra 10-point step used after item rows.
					DataSubTotalCur.moveToPosition(0);
					this.paint.setTextAlign(Align.RIGHT);
					paint.setFakeBoldText(true);
					this.canvas.drawText("Subtotal", MARGIN_HSN-2, baseLine, paint);
					this.canvas.drawText(String.format("%."+currencyNOD+"f",DataSubTotalCur.getDouble(0)), MARGIN_INCAMT-2, baseLine, paint);
					baseLine = baseLine + 10;
					for(i=0; i<LedgerCur.getCount(); i++){
						LedgerCur.moveToPosition(i);
						this.canvas.drawText(LedgerCur.getString(0), MARGIN_HSN-2, baseLine, paint);
						this.canvas.drawText(String.format("%."+currencyNOD+"f",LedgerCur.getDouble(2)), MARGIN_INCAMT-2, baseLine, paint);

						if(LedgerCur.getString(0).equals("Round Off") || LedgerCur.getString(0).equals("Discount")
								|| LedgerCur.getString(0).equals("EXCISE") || LedgerCur.getString(0).equals("TCS")) {
							this.canvas.drawText(String.format("%."+currencyNOD+"f",LedgerCur.getDouble(2)), MARGIN_RIGHT-2, baseLine, paint);
						}
						this.baseLine += 10;
					}

					this.paint.setTextSize(TOTAL_SIZE);
					this.canvas.drawText(String.format("%."+currencyNOD+"f",MasterCur.getDouble(2)), MARGIN_INCAMT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
					this.canvas.drawText(String.format("%."+currencyNOD+"f",MasterCur.getDouble(2)), MARGIN_RIGHT - 2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
					this.paint.setTextSize(NORMAL_SIZE);

					this.canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD + 1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD + 1, paint);
					paint.setFakeBoldText(false);

					drawDataColumn(HEADING_TOP, MARGIN_TOP_LAST_TOTAL_FIELD+1);
					createHSNArea(HSNSummaryCur.getCount(), MARGIN_TOP_LAST_TOTAL_FIELD+2, MasterCur.getDouble(2));
					createpageFooter();
				}
			}
		}
		if ((pageno+1)%2 == 0) paint.setColor(Color.BLACK);
		else paint.setColor(Color.BLACK);

		page.getInfo();
	}

	private Bitmap getQrCode(){
		String text = context.getString(R.string.QrUpiText, dbUtils.getCompanyPaymentInfo(), dbUtils.getCompanyPhone(), qrNarration, String.format("%."+currencyNOD+"f", MasterCur.getDouble(2)), dbUtils.getCompanyCurrencyCode().toUpperCase());
		Bitmap getQrCode =null;
		try {
			BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
			getQrCode = barcodeEncoder.encodeBitmap(text, BarcodeFormat.QR_CODE, 98, 98);
		} catch (Exception e) {}
		return getQrCode;
	}

	/**
	 * Loads the active layout row for dbUtils.getA4Format() from RegularPrintFormatDetails. It
	 * replaces the page size and every column edge, including the item start. With no matching
	 * row, the field defaults stay.
	 */
	private void updateColumnFieldsAlignment() {
		Cursor cursor = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'", new String[]{String.valueOf(dbUtils.getA4Format())});
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToPosition(0);
				// getColumnIndexOrThrow throws if a column is missing, and that exception escapes
				// the constructor before any PDF work starts.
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
				// A RateUnit of 0 sets MARGIN_UNIT to 0, which hides the unit column and switches
				// to the "Per" line.
				MARGIN_UNIT = cursor.getInt(cursor.getColumnIndexOrThrow("RateUnit"));
				MARGIN_DESC = cursor.getInt(cursor.getColumnIndexOrThrow("Disc"));
				MARGIN_AMOUNT = cursor.getInt(cursor.getColumnIndexOrThrow("Amount"));
				MARGIN_RIGHT = cursor.getInt(cursor.getColumnIndexOrThrow("RightMargin"));
				MARGIN_TOP_ITEM_START = cursor.getInt(cursor.getColumnIndexOrThrow("ItemTopStarting"));
				MARGIN_INCRATE = cursor.getInt(cursor.getColumnIndexOrThrow("IncRate"));
				MARGIN_INCAMT = cursor.getInt(cursor.getColumnIndexOrThrow("IncAmt"));
			}
			// Only this query cursor is closed here. The data cursors belong to the caller.
			cursor.close();
		}
	}

	/**
	 * Builds the document page by page into the share folder and writes it under fileName. It logs
	 * any failure rather than throwing, and closes the document and ConsigneeCur in every case.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void createPdf() {
		myPdfDocument = new PdfDocument();
		try {
			File path;
			int versionCode = Build.VERSION.SDK_INT;
			// API level 30 and above use the public Documents directory, while older levels build
			// the path under external storage.
			if (versionCode >= 30) {
				path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/Share/");
			} else {
				path = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+File.separator+Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/Share/");
			}
			if (!path.exists()) path.mkdirs();
			Utils.deleteFiles(path);// Remove previously shared files

			// The folder is created again in case clearing old files removed it.
			if(!path.exists()) path.mkdirs();
			File file = new File(path, fileName);
			try (FileOutputStream out = new FileOutputStream(file)) {
			// PdfDocument keeps one page open at a time, so each page is started, drawn and
			// finished before the next.
			for (int i = 0; i < totalpages; i++) {
				// The page number is 0-based here, and drawPage adds 1 for the heading.
				PageInfo newPage = new PageInfo.Builder(pageWidth, pageHeight, i).create();
				Page page = myPdfDocument.startPage(newPage);
				drawPage(page, i);
				myPdfDocument.finishPage(page);
			}
			myPdfDocument.writeTo(out);
			out.close();
			} catch (Exception e) {
				// A page or write that failed leaves no file behind, so nothing half-drawn is shared.
				file.delete();
				throw e;
			}
		} catch (Exception e) {
			// Errors end here, so the constructor returns normally even when no file was written.
			Log.e("PDFCreator", "DocumentException:" + e);
		} finally {
			// The document is closed even after a failure. Of the cursors, only ConsigneeCur is
			// closed here, and the others stay open for the caller.
			myPdfDocument.close();
			if (ConsigneeCur != null) {
				ConsigneeCur.close();
			}
		}
	}
}
