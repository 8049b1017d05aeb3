/*
 * Lays out a sales invoice as a multi-page PDF with the Android PdfDocument API, drawing text,
 * lines and QR bitmaps onto each page canvas from cursors the caller supplies. The constructor
 * does all the work: it loads column positions from the active print-format row, shifts them for
 * feature flags, estimates the page count and then calls createPdf, which starts that many pages
 * and hands each one to drawPage. drawPage draws the header with createPageHeaders, then the item
 * rows. Once every item is placed and enough room remains, it draws the subtotal, ledger rows,
 * grand total, the HSN tax table through createHSNArea and the footer through createpageFooter.
 * The canvas, paint, baseLine, lastPrintItemPosition and totalsPrinted fields carry state between
 * these methods and between pages, so pages must be drawn in order.
 */
package com.velletec.pos.sale.sharepdf.serverformat;

import app.data.AppDataStore;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.PageInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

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
import java.util.List;

import com.google.zxing.BarcodeFormat;

/**
 * Building an instance writes the PDF. createPdf does not reset lastPrintItemPosition or
 * totalsPrinted, so a second call to it starts from the state the first call left behind.
 */
public class CreateSalesFormat5PDF {

	/**
	 * Canvas of the page being drawn. drawPage replaces it for each page, so the helper methods
	 * are only meaningful while drawPage runs.
	 */
	private Canvas canvas;
	/**
	 * Created in createPdf and closed in its finally block, so once the constructor returns this
	 * field refers to a closed document.
	 */
	public PdfDocument myPdfDocument;
	/**
	 * Set to 595 by 842 points in the constructor, then overwritten by PaperWidth and PaperHeight
	 * when a print-format row exists. Every page uses these two values.
	 */
	private int pageWidth, pageHeight;
	private final Typeface typeface;
	/**
	 * One Paint serves all drawing. Methods change its alignment, size, bold and style and do not
	 * all restore them, so each step sets what it relies on. setFlags(0) clears fake-bold and
	 * every other flag at once.
	 */
	private final Paint paint;
	private final Rect bounds;
	/**
	 * baseLine is the y of the next text to draw and moves down as content is added. rectfr and
	 * rectto are the top and bottom of the page border box: the header sets them and the footer
	 * reuses them.
	 */
	int leftMargin,baseLine,rectfr,rectto;
	/**
	 * Computed once in the constructor, before any page is drawn. createPdf starts exactly this
	 * many pages.
	 */
	public int totalpages = 0;
	/**
	 * Column x positions in points. Each column spans from its own margin to the next one on the
	 * right. updateColumnFieldsAlignment replaces these defaults, and the constructor may then
	 * shift some of them.
	 */
	private int MARGIN_LEFT = 30;
	private int MARGIN_SL = 30;
	private int MARGIN_ITEM_NAME = 50;
	private int MARGIN_HSN = 260;
	/**
	 * Zero means the column is absent. The X fields are drawn only when MARGIN_XQTY and
	 * MARGIN_XCOUNT are both positive, and MARGIN_TAX and MARGIN_UNIT are tested for being greater
	 * than zero in the same way.
	 */
	private int MARGIN_XQTY = 0;
	private int MARGIN_XCOUNT = 0;
	private int MARGIN_QTY = 300;
	private int MARGIN_BILLQTY = 342;
	private int MARGIN_RATE = 429;
	private int MARGIN_UNIT = 474;
	private int MARGIN_DESC = 500;
	private int MARGIN_AMOUNT = 522;
	private int MARGIN_RIGHT = 565;
	private int MARGIN_TAX = 0;
	private int MARGIN_INDIA_EINVOICE_QR = 450;
	/**
	 * Extra header height reserved for the shipping-address block. It stays 0 unless
	 * permissions.CA is 1.
	 */
	private int LINE_MARGIN_WIDTH_CONSIGNEE = 0;
	private final int MARGIN_TOP_START = 32;
	private final int MARGIN_TOP_ENDFIELD = 800;
	/**
	 * Used only for the page-count estimate, where the item area is MARGIN_TOP_FOOTER_START minus
	 * this value. Actual rows start wherever the header leaves baseLine.
	 */
	private int MARGIN_TOP_ITEM_START = 178;
	/**
	 * Lowest y an item row may reach. A row that would cross it moves to the next page.
	 */
	private final int MARGIN_TOP_FOOTER_START = 715;
	/**
	 * y of the rule above the grand total, and on the next line y of the grand total itself. Both
	 * move up by the HSN table height when that table is drawn.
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
	 * Height reserved below the totals for the amount in words and the HSN table: 74, plus 12 per
	 * HSN row when the table is drawn.
	 */
	private int HSNSUMMARYSIZE = 0;
	/**
	 * y of the column-header row on the current page. The column separator lines run down from
	 * here.
	 */
	private int HEADING_TOP = 0;
	/**
	 * Index of the last item row drawn. It is kept across pages so the next page resumes at the
	 * following item.
	 */
	private int lastPrintItemPosition = 0;
	/**
	 * Set by createpageFooter so that a later page does not draw the totals block a second time.
	 */
	private boolean totalsPrinted = false;
	/**
	 * Number of decimals used in every "%.Nf" money format in this class.
	 */
	private int currencyNOD = 2;
	/**
	 * Seal bitmap decoded in the constructor. It stays null when the seal setting is off or the
	 * file cannot be decoded, and the footer then skips it.
	 */
	private Bitmap sealImg = null;
	/**
	 * Text encoded into the footer QR when the company has a GSTIN. It is refreshed from MasterCur
	 * on every page header.
	 */
	private String SAQRString = "";
	/**
	 * E-invoice values. They are read in the constructor to size the layout when permissions.IEI
	 * is 1, then read again from MasterCur by each page header.
	 */
	private String INDEIDetails = "No",INDEIQREncryptedData = "",INDEIIRNNumber = "",INDEIACKNumber = "",INDEIACKDate = "";
	private final Context context;
	/**
	 * The cursors are read by column index throughout. Only ConsigneeCur is closed here, in
	 * createPdf, so the caller keeps the others and closes them.
	 */
	private final Cursor CompanyCur, MasterCur, DetailCur, LedgerCur, FootCur, HSNSummaryCur, DataSubTotalCur;
	private Cursor ConsigneeCur;
	private String fileName;
	private final ApplicationPermissions permissions;
	/**
	 * 1-based number of the page being drawn. drawPage sets it and the header prints it.
	 */
	int PageNo;
	private final SQLiteDatabase db;
	private final AppDataStore dbUtils;
	
	/**
	 * Layout, page count and file writing all happen before the constructor returns. MasterCur
	 * must hold at least one row with the named columns read here and in the header, and those
	 * string columns must be non-null because they are trimmed. A failure while writing is logged
	 * inside createPdf and is not thrown to the caller.
	 */
	public CreateSalesFormat5PDF(Context context,Cursor CompanyCur, Cursor MasterCur, Cursor DetailCur, Cursor LedgerCur, Cursor FootCur, Cursor HSNSummaryCur, Cursor DataSubTotalCur, Cursor ConsigneeCur, String fileName) {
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
		// Feature flags are read once here. Some drawing steps call Utils.getApplicationFeatures()
		// again instead of using this snapshot.
		permissions = Utils.getApplicationFeatures();
		PageNo = 0;
		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;
		currencyNOD = dbUtils.getCurrencyDecimals();
		pageHeight = 842;
		pageWidth = 595;
		// Must run before the adjustments below. It overwrites MARGIN_TOP_ITEM_START and the
		// column positions, and the consignee, e-invoice and free-quantity shifts are then applied
		// on top of the loaded values.
		updateColumnFieldsAlignment();

		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0.5f);
		paint.setTypeface(typeface);
		bounds = new Rect();
		SAQRString = "";
		// The 50 points match the header growth added in createPageHeaders, so the estimate sees a
		// smaller item area. Example: 178 becomes 228, which leaves 715-228=487 points for items.
		if(permissions.CA == 1){
			LINE_MARGIN_WIDTH_CONSIGNEE = 50;//For Consignee Addition
			MARGIN_TOP_ITEM_START = (MARGIN_TOP_ITEM_START+50);
		}
		// The 122 points match the band height that setIndianEInvoiceDetails adds to the header.
		// Both places use the same Yes-and-non-empty-IRN test, so the estimate and the drawing
		// agree on when the band is present.
		if(permissions.IEI == 1){
			MasterCur.moveToPosition(0);
			INDEIDetails = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
			INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
			INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
			INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
			INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();
			if(INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()){
				MARGIN_TOP_ITEM_START = (MARGIN_TOP_ITEM_START+122);
			}
		}
		// With freeQty 0 the billed-quantity column is not shown, so its width goes to the columns
		// left of quantity by shifting them right. Example with defaults: diff is 429-342=87, so
		// HSN moves from 260 to 347 and QTY from 300 to 387. The item-name column widens and
		// quantity then spans 387 to 429. Zero margins stay zero, so absent columns stay absent.
		if(permissions.freeQty == 0){
			int diff=MARGIN_RATE-MARGIN_BILLQTY;
			MARGIN_HSN = (MARGIN_HSN+diff);
			if(MARGIN_XQTY!=0){
				MARGIN_XQTY = (MARGIN_XQTY+diff);
			}
			if(MARGIN_XCOUNT!=0){
				MARGIN_XCOUNT = (MARGIN_XCOUNT+diff);
			}
			MARGIN_QTY = (MARGIN_QTY+diff);
			if(MARGIN_TAX!=0){
				MARGIN_TAX = (MARGIN_TAX+diff);
			}
		}
		File destinationFolder;
		// The seal is loaded only when the setting is on and a seal URL is stored. The file is
		// expected as <companyId>.jpg in a per-company Seal folder under the public Documents
		// directory.
		if(dbUtils.isSealInPrint() && dbUtils.getSealUrl().length() > 0){
			// API 30 and later resolve the folder through getExternalStoragePublicDirectory. Older
			// releases build the same relative path under external storage.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
				destinationFolder=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/DownLoad/"+dbUtils.getCompanyId()+"/Seal/");
			}else{
				destinationFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator +Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/DownLoad/"+dbUtils.getCompanyId()+"/Seal/");
			}
			// If the file is missing, decodeFile returns null and no seal is printed.
			if (!destinationFolder.exists()){  destinationFolder.mkdirs();  }
			File file=new File(destinationFolder,dbUtils.getCompanyId()+".jpg");
			sealImg = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		// Sorts each item name by whether it overflows the item-name column, measured at
		// NORMAL_SIZE with 20 points of padding. Column 1 of DetailCur must be non-null for this
		// measurement.
		int temp_totalLine = 0,tmp_one_Lines = 0;
		String item_name;
		if (DetailCur.getCount() > 0) {
			for (int i = 0; i < DetailCur.getCount(); i++) {
				DetailCur.moveToPosition(i);
				item_name = DetailCur.getString(1);
				paint.setTextSize(NORMAL_SIZE);
				paint.getTextBounds(item_name, 0, item_name.length(), bounds);
				if ((bounds.width() + 20) > MARGIN_HSN - MARGIN_ITEM_NAME) {
					temp_totalLine = temp_totalLine + 1;
				}else{
					tmp_one_Lines = tmp_one_Lines + 1;
				}
			}
		}
		// Every item adds 15, plus 10 from whichever counter it fell into, so the estimate is 25
		// per item, 20 for the subtotal, 10 per ledger row and 87 fixed. Example: 5 items and 2
		// ledger rows give 75+50+20+20+87=252.
		temp_totalLine = (DetailCur.getCount()*15)+(tmp_one_Lines*10)+(temp_totalLine*10)+20+(LedgerCur.getCount()*10)+87;
		// Where the HSN table is not drawn, only the 74-point words area is reserved and the total
		// lines keep their positions. Otherwise each HSN row adds 12 and both total lines move up
		// by the whole block. Example: 3 rows give 110, moving 693 to 583 and 683 to 573.
		if((permissions.gstTax == 1000) || dbUtils.isUnregisteredCompany()){
			temp_totalLine = temp_totalLine+74;
			HSNSUMMARYSIZE = 74;
		}else{
			temp_totalLine = temp_totalLine+74+(HSNSummaryCur.getCount()*12);
			HSNSUMMARYSIZE = 74+(HSNSummaryCur.getCount()*12);
			MARGIN_TOP_LAST_TOTAL_FIELD = MARGIN_TOP_LAST_TOTAL_FIELD-74-(HSNSummaryCur.getCount()*12);
			MARGIN_TOP_LAST_ITEMFIELD = MARGIN_TOP_LAST_ITEMFIELD-74-(HSNSummaryCur.getCount()*12);
		}
		// Page count is fixed here, before drawing, because every header prints "Page n of
		// totalpages" and createPdf starts exactly this many pages. Example: 252 plus an HSN block
		// of 74+3*12=110 gives 362; with default starts, 715-178=537, so ceil(362/537)=1 page.
		totalpages = (int) Math.ceil((double) temp_totalLine / (double) (MARGIN_TOP_FOOTER_START - MARGIN_TOP_ITEM_START));
		createPdf();
	}

	/**
	 * Draws the shipping-address block at the given top-left point; the header calls it when
	 * permissions.CA is 1. The first ConsigneeCur row supplies the name in column 0, address lines
	 * in columns 1 to 3, the tax id in column 10 and columns 4 to 7 joined on one line. With no
	 * consignee rows, the buyer's own name, address, tax id and state from MasterCur are repeated.
	 * ry moves down 10 points per printed line.
	 */
	private void PrintConsigneeDetails(int consigneetop,int consigneeleft) {
		canvas.drawText("Shipping Address,",(consigneeleft+4),consigneetop,paint);
		// A null or empty cursor takes the fallback branch. Column strings are tested with
		// isEmpty, so they must be non-null.
		if (ConsigneeCur != null && ConsigneeCur.getCount() > 0){
			ConsigneeCur.moveToPosition(0);
			paint.setFakeBoldText(true);
			paint.setTextSize(MIDIUM_SIZE);
			canvas.drawText(ConsigneeCur.getString(0),(consigneeleft+10),(consigneetop+12),paint);
			paint.setFakeBoldText(false);
			paint.setTextSize(NORMAL_SIZE);
			int ry = ((consigneetop+12)+10);
			if (!ConsigneeCur.getString(1).isEmpty()) {
				// Utils.getsplitByNumber breaks the text with a limit of 45, and each piece goes
				// on its own line.
				String[] addr_1 = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
				for(int z=0;z<addr_1.length;z++) {
					canvas.drawText(addr_1[z], (consigneeleft+10), ry, paint);
					ry = ry+ 10;
				}
			}
			if (!ConsigneeCur.getString(2).isEmpty()){
				String[] addr_2=Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(),45);
				for(int z=0;z<addr_2.length;z++) {
					canvas.drawText(addr_2[z],(consigneeleft+10), ry, paint);
					ry=ry+10;
				}
			}
			if (!ConsigneeCur.getString(3).isEmpty()){
				String[] addr_3=Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(),45);
				for(int z=0;z<addr_3.length;z++) {
					canvas.drawText(addr_3[z],(consigneeleft+10), ry, paint);
					ry=ry+10;
				}
			}
			if(!ConsigneeCur.getString(10).trim().isEmpty()){
				// gstTax 1 labels the id GSTIN and any other value labels it TRN. The flag is read
				// afresh here rather than from the permissions field.
				canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + ConsigneeCur.getString(10),(consigneeleft+10), ry, paint);
				ry=ry+10;
			}
			// Parts 4 to 7 are joined on one line. Example: "A", "B", "C" and "D" give "A,B,C-D";
			// part 7 alone gives "PIN :D".
			String addr="";
			if(!ConsigneeCur.getString(4).isEmpty()){
				addr=addr+ConsigneeCur.getString(4).trim();
			}
			if(!ConsigneeCur.getString(5).isEmpty()){
				addr=addr+(addr.trim().isEmpty() ? ConsigneeCur.getString(5).trim() : ","+ConsigneeCur.getString(5).trim());
			}
			if(!ConsigneeCur.getString(6).isEmpty()){
				addr=addr+(addr.trim().isEmpty() ? ConsigneeCur.getString(6).trim() : ","+ConsigneeCur.getString(6).trim());
			}
			if(!ConsigneeCur.getString(7).isEmpty()){
				addr=addr+(addr.trim().isEmpty() ? "PIN :"+ConsigneeCur.getString(7).trim() : "-"+ConsigneeCur.getString(7).trim());
			}
			if(!addr.isEmpty()){
				canvas.drawText(addr, (consigneeleft+10), ry, paint);
			}
		}else{
			paint.setFakeBoldText(true);
			paint.setTextSize(MIDIUM_SIZE);
			canvas.drawText(MasterCur.getString(4),(consigneeleft+10),(consigneetop+12),paint);
			paint.setFakeBoldText(false);
			paint.setTextSize(NORMAL_SIZE);
			int ry = ((consigneetop+12)+10);
			// Addresses longer than 48 characters are broken with the 45 limit. Shorter ones go on
			// one line.
			if(MasterCur.getString(5).length()>48){String[] addr_1=Utils.getsplitByNumber(MasterCur.getString(5).trim(),45);
				for(int z=0;z<addr_1.length;z++) {
					canvas.drawText(addr_1[z],(consigneeleft+10), ry, paint);
					ry=ry+10;
				}
			}else{
				canvas.drawText(MasterCur.getString(5),(consigneeleft+10), ry, paint);
				ry=ry+10;
			}
			if(MasterCur.getString(10).trim().length()>0){
				canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + MasterCur.getString(10),(consigneeleft+10), ry, paint);
				ry=ry+10;
			}
			if(MasterCur.getString(11).trim().length()>0){
				canvas.drawText("State : "+MasterCur.getString(11),(consigneeleft+10), ry, paint);
			}
		}
	}
	
	/**
	 * Starting at y startin, draws the grand total in words and then, for registered setups, the
	 * HSN tax table with its total row, column lines and the tax amount in words. last_tax_count
	 * is how many HSNSummaryCur rows to print, and last_total is the amount spelled out.
	 */
	private void createHSNArea(int last_tax_count,int startin,double last_total){
		  baseLine = (startin+10);
		  leftMargin = MARGIN_LEFT;
		  // Trace output to standard out. The layout does not depend on it.
		  System.out.println("#### : HSN : STRAT :"+baseLine);
		  paint.setTextAlign(Align.LEFT);
		  paint.setTextSize(MIDIUM_SIZE);
		  canvas.drawText("Amount Chargeable (in words)",(leftMargin+10),baseLine,paint);
		  paint.setFakeBoldText(true);
		  // EnglishNumberToWords converts the double total, and the main currency name is put in
		  // front of it.
		  canvas.drawText(dbUtils.getMainCurrency()+" "+ EnglishNumberToWords.convert(last_total),(leftMargin+10),(baseLine+10),paint);
		  paint.setFakeBoldText(false);
		  paint.setTextSize(NORMAL_SIZE);
		  baseLine = (baseLine+20);
		// Without a tax registration the method stops after the words, clearing the paint flags
		// before it returns.
		if((permissions.gstTax == 1000) || dbUtils.isUnregisteredCompany()){
			paint.setFlags(0);
			return;
		}
		if(dbUtils.isUnregisteredCompany()){
			paint.setFlags(0);
			return;
		}
		  canvas.drawLine(MARGIN_LEFT, (baseLine), (MARGIN_RIGHT), baseLine, paint);
		  canvas.drawText("HSN/SAC",(leftMargin+30),(baseLine+NORMAL_SIZE+2),paint);
		  canvas.drawText("Taxable",(leftMargin+120),(baseLine+NORMAL_SIZE+2),paint);
		  canvas.drawText("Value",(leftMargin+125),(baseLine+NORMAL_SIZE+2)+MIDIUM_SIZE,paint);
		  MasterCur.moveToFirst();
		  // Under gstTax 1, buyer state (MasterCur column 11) equal to the company state selects
		  // central and state columns. Any other case gets a single integrated column.
		  if(permissions.gstTax==1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())){
			  canvas.drawText("Central Tax",(leftMargin+205),(baseLine+NORMAL_SIZE+2),paint);
			  canvas.drawText("Rate",(leftMargin+180),(baseLine+NORMAL_SIZE+2)+MIDIUM_SIZE,paint);
			  canvas.drawText("Amount",(leftMargin+230),(baseLine+NORMAL_SIZE+2)+MIDIUM_SIZE,paint);
			  canvas.drawText("State Tax",(leftMargin+310),(baseLine+NORMAL_SIZE+2),paint);
			  canvas.drawText("Rate",(leftMargin+295),(baseLine+NORMAL_SIZE+2)+MIDIUM_SIZE,paint);
			  canvas.drawText("Amount",(leftMargin+340),(baseLine+NORMAL_SIZE+2)+MIDIUM_SIZE,paint);
		  }else{
			  // The integrated-tax title is centred at the fixed x 320, a table column boundary,
			  // not at an offset from leftMargin.
			  paint.setTextAlign(Align.CENTER);
			  canvas.drawText("Integrated Tax",320,(baseLine+NORMAL_SIZE+2),paint);
			  canvas.drawText("Rate",(leftMargin+230),(baseLine+NORMAL_SIZE+2)+MIDIUM_SIZE,paint);
			  canvas.drawText("Amount",(leftMargin+340),(baseLine+NORMAL_SIZE+2)+MIDIUM_SIZE,paint);
			  paint.setTextAlign(Align.LEFT);
		  } 
		   
		  canvas.drawText("Total",(leftMargin+450),(baseLine+NORMAL_SIZE+2),paint);
		  canvas.drawText("Tax Amount",(leftMargin+440),(baseLine+NORMAL_SIZE+2)+MIDIUM_SIZE,paint);
		  // top of the HSN table header, where the column lines end
		  int hsnHeadTop=baseLine;
		  baseLine=baseLine+NORMAL_SIZE+4;
		  // These short rules on the header's first line run from 205 to 435 under the tax group
		  // titles. They separate the titles from the Rate and Amount sub-labels below.
		  canvas.drawLine(205,(baseLine),320,baseLine,paint);
		  canvas.drawLine(320,baseLine,435,baseLine,paint);
		  paint.setFakeBoldText(false);
		  baseLine=baseLine+10;
		  System.out.println("#### : HSN : HEAD END :"+baseLine);
		  canvas.drawLine(MARGIN_LEFT,(baseLine),MARGIN_RIGHT,baseLine,paint);
		  // total_cgst and total_sgst sum the rounded columns 4 and 5. total_igst ends up holding
		  // the full tax of every row whichever branch runs, so it feeds the total cell and the
		  // tax in words. Example: with 2 decimals, 9.004 and 9.004 round to 9.00 each and add
		  // 18.00.
		  double total_taxable=0,total_cgst=0,total_sgst=0,total_igst=0;
		  for (int i = 0; i < last_tax_count; i++) {
			  HSNSummaryCur.moveToPosition(i);			  
			  paint.setTextAlign(Align.LEFT);
			  // The taxable value in column 1 is summed unrounded and is rounded only by the
			  // format when printed.
			  total_taxable=total_taxable+HSNSummaryCur.getDouble(1);
			  total_cgst=total_cgst+(dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD));
			  total_sgst=total_sgst+(dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD));		  
			  // Column 0, the HSN code, is left-aligned at 42. The amounts are right-aligned just
			  // inside the column lines at 205, 320, 435 and MARGIN_RIGHT.
			  canvas.drawText(HSNSummaryCur.getString(0),(42),(baseLine+10),paint);
			  paint.setTextAlign(Align.RIGHT);
			  canvas.drawText(String.format("%."+currencyNOD+"f",(dbUtils.roundValue(HSNSummaryCur.getDouble(1),currencyNOD))),203,(baseLine+10),paint);
			  
			  if(permissions.gstTax==1){
				  if(MasterCur.getString(11).trim().equals(dbUtils.getStateName())){
					  // Rates come from columns 2 and 3 as text with a percent sign added.
					  canvas.drawText(HSNSummaryCur.getString(2)+"%",248,(baseLine+NORMAL_SIZE+2),paint);
					  canvas.drawText(String.format("%."+currencyNOD+"f",(dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD))),318,(baseLine+NORMAL_SIZE+2),paint);
					  canvas.drawText(HSNSummaryCur.getString(3)+"%",363,(baseLine+NORMAL_SIZE+2),paint);
					  canvas.drawText(String.format("%."+currencyNOD+"f",(dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD))),433,(baseLine+NORMAL_SIZE+2),paint);		  
					  total_igst=total_igst+(dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD))+(dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD));
					  canvas.drawText(String.format("%."+currencyNOD+"f",((dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD))+(dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD)))),(MARGIN_RIGHT-2),(baseLine+NORMAL_SIZE+2),paint);
				  }else{
					  total_igst=total_igst+(dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD));
					  // Column 7 is concatenated as a double, so a rate of 18 prints as "18.0%".
					  canvas.drawText(HSNSummaryCur.getDouble(7)+"%",318,(baseLine+NORMAL_SIZE+2),paint);
					  canvas.drawText(String.format("%."+currencyNOD+"f",(dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD))),433,(baseLine+NORMAL_SIZE+4),paint);
					  canvas.drawText(String.format("%."+currencyNOD+"f",(dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD))),(MARGIN_RIGHT-2),(baseLine+NORMAL_SIZE+4),paint);
				  }
			  }else{
				  total_igst=total_igst+(dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD));
				  canvas.drawText(HSNSummaryCur.getDouble(7)+"%",318,(baseLine+NORMAL_SIZE+4),paint);
				  canvas.drawText(String.format("%."+currencyNOD+"f",(dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD))),433,(baseLine+NORMAL_SIZE+4),paint);
				  canvas.drawText(String.format("%."+currencyNOD+"f",(dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD))),(MARGIN_RIGHT-2),(baseLine+NORMAL_SIZE+4),paint);
			  }
			  // Each row takes 12 points, the same per-row figure the constructor reserved in
			  // HSNSUMMARYSIZE.
			  baseLine=baseLine+NORMAL_SIZE+4;
			  canvas.drawLine(MARGIN_LEFT,(baseLine),MARGIN_RIGHT,baseLine,paint);
		 }
		  // The total row. Its texts sit 3 points above its bottom rule.
		  baseLine=baseLine+NORMAL_SIZE+4;
		  canvas.drawLine(MARGIN_LEFT,(baseLine),MARGIN_RIGHT,baseLine,paint);		  
		  paint.setTextAlign(Align.LEFT);
		  paint.setFlags(0);
		  paint.setFakeBoldText(false);
		  paint.setTextSize(8);
		  canvas.drawText("Total",(42),(baseLine-3),paint);
		  paint.setTextAlign(Align.RIGHT);
		  canvas.drawText(String.format("%."+currencyNOD+"f",total_taxable),203,(baseLine-3),paint);
		  // total_igst already holds all of the tax, whichever layout was used.
		  double total_tax=total_igst;
		  canvas.drawText(String.format("%."+currencyNOD+"f",total_tax),(MARGIN_RIGHT-2),(baseLine-3),paint);
		  if(permissions.gstTax==1){
			  if(MasterCur.getString(11).trim().equals(dbUtils.getStateName())){
				  canvas.drawText(String.format("%."+currencyNOD+"f",(dbUtils.roundValue(total_cgst,currencyNOD))),318,(baseLine-3),paint);
				  canvas.drawText(String.format("%."+currencyNOD+"f",(dbUtils.roundValue(total_sgst,currencyNOD))),433,(baseLine-3),paint);
			  }else{
				  canvas.drawText(String.format("%."+currencyNOD+"f",(dbUtils.roundValue(total_igst,currencyNOD))),433,(baseLine-3),paint);
			  }
		  }else{
			  canvas.drawText(String.format("%."+currencyNOD+"f",(dbUtils.roundValue(total_igst,currencyNOD))),433,(baseLine-3),paint);
		  }
		  paint.setFlags(0);
		  paint.setFakeBoldText(false);
		  paint.setTextSize(8);
		  // Vertical lines run from the header top to the table bottom. Inside a tax group the
		  // Rate/Amount divider starts 15 points lower so it does not cut the group title. In the
		  // central-and-state layout the line at 320 runs full height because it separates the two
		  // groups.
		  canvas.drawLine(150,(baseLine),150,hsnHeadTop,paint);
		  canvas.drawLine(205,(baseLine),205,hsnHeadTop,paint);
		  canvas.drawLine(435,(baseLine),435,hsnHeadTop,paint);
		  if(permissions.gstTax==1 && MasterCur.getString(11).trim().equals(dbUtils.getStateName())){
			  canvas.drawLine(250,(baseLine),250,hsnHeadTop+15,paint);
			  canvas.drawLine(365,(baseLine),365,hsnHeadTop+15,paint);
			  canvas.drawLine(320,(baseLine),320,hsnHeadTop,paint);
		  }else{
			  canvas.drawLine(320,(baseLine),320,hsnHeadTop+15,paint);
		  }
		  paint.setTextAlign(Align.LEFT);
		  canvas.drawText("Tax Amount (in words) : ",(leftMargin+10),(baseLine+10),paint);
		  // The tax words are made bold through the flag, and setFlags(0) then clears it.
		  paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		  canvas.drawText(dbUtils.getMainCurrency()+" "+ EnglishNumberToWords.convert(total_tax),(leftMargin+115),(baseLine+10),paint);
		  // Leaves baseLine on the words line. createpageFooter then sets its own y.
		  baseLine=baseLine+10;
		  paint.setFlags(0);
	}
	
	/**
	 * Draws everything above the first item row on the current canvas. It leaves baseLine 10
	 * points below the column-header rule, with HEADING_TOP set for the column lines. It also
	 * reads the QR and e-invoice strings from MasterCur again, which the footer and
	 * setIndianEInvoiceDetails then use.
	 */
	private void createPageHeaders() {
		  baseLine = MARGIN_TOP_START; 
		  // The title is placed at x 296 with centre alignment. leftMargin is replaced by the left
		  // margin before the company block is drawn.
		  leftMargin = 296;
		  CompanyCur.moveToFirst();
		  MasterCur.moveToFirst();
		  SAQRString = MasterCur.getString(MasterCur.getColumnIndexOrThrow("SAQREncryptedData")).trim();
		  INDEIDetails = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIDetails")).trim();
		  INDEIQREncryptedData = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
		  INDEIIRNNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
		  INDEIACKNumber = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKNumber")).trim();
		  INDEIACKDate = MasterCur.getString(MasterCur.getColumnIndexOrThrow("INDEIACKDate")).trim();
		  paint.setTextAlign(Align.CENTER);
		  paint.setTextSize(TITLE_SIZE);
		  paint.setStyle(Paint.Style.FILL);
		  // "INVOICE" is used when gstTax is 1000 or the company is unregistered or a composition
		  // company. Every other case gets "TAX INVOICE".
		  String invoiceheading = (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany() ||
			  dbUtils.isCompositionCompany()) ? "INVOICE" : "TAX INVOICE";
		  canvas.drawText(invoiceheading,leftMargin,baseLine,paint);
		  paint.setTextSize(NORMAL_SIZE);
		  paint.setTextAlign(Align.RIGHT);
		  // Right-aligned 2 points inside the right margin, using totalpages from the constructor.
		  canvas.drawText("Page "+PageNo+" of "+totalpages,(MARGIN_RIGHT-2),(baseLine)+10,paint);
		  baseLine=baseLine+NORMAL_SIZE+4;
		  // The border box is 756 points tall. Example: the title at 32 plus 12 puts the box top
		  // at 44 and its bottom at 800, the same value as MARGIN_TOP_ENDFIELD.
		  rectfr=baseLine;rectto=baseLine+756;
		  paint.setFakeBoldText(true);
		  paint.setStyle(Paint.Style.STROKE);
		  canvas.drawRect(MARGIN_LEFT,(rectfr),(MARGIN_RIGHT),(rectto),paint);
		  paint.setFakeBoldText(false);
		  paint.setStyle(Paint.Style.FILL);
		  paint.setTextAlign(Align.LEFT);
		  // The invoice number and date sit in a cell on the right half, with a rule under them
		  // from x 300 and a divider at 430.
		  canvas.drawLine(300,(baseLine+2)+NORMAL_SIZE+2,(MARGIN_RIGHT),(baseLine+2)+NORMAL_SIZE+2,paint);
		  canvas.drawLine(430,(baseLine),430,(baseLine+2)+NORMAL_SIZE+2,paint);		  
		  paint.setTextSize(NORMAL_SIZE);
		  canvas.drawText("INV NO",304,(baseLine+2)+NORMAL_SIZE,paint);
		  paint.setFakeBoldText(true);
		  canvas.drawText(MasterCur.getString(0),334,(baseLine+2)+NORMAL_SIZE,paint);
		  paint.setFakeBoldText(true);
		  canvas.drawText("DATE ",(440),(baseLine+2)+NORMAL_SIZE,paint);
		  // Column 1 is parsed as year-month-day with hyphens and printed as day/month/year with
		  // slashes.
		  DateFormat inputFormatter1 = new SimpleDateFormat("yyyy-MM-dd");
		  Date date1;
			try {
				date1 = inputFormatter1.parse(MasterCur.getString(1).trim());
			} catch (Exception e) {
				e.printStackTrace();
				date1=null;
			}
		  String outputText1 = new SimpleDateFormat("dd/MM/yyyy").format(date1);
		  paint.setTextSize(TOTAL_SIZE);
		  canvas.drawText(outputText1,(470),(baseLine+2)+NORMAL_SIZE,paint);
		  paint.setFakeBoldText(true);
		  // x 300 divides the company side from the buyer side. The buyer block starts 30 points
		  // below, or 38 when the reference line is drawn.
		  int tmp_rightmargin = 300,tmp_buyer_top=baseLine+30;
		  // The reference line needs both the setting and a non-empty LPONO. LPONO and LPODATE are
		  // joined with " & ".
		  if (dbUtils.isLpoDetailsInPrint()){
			  if(MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim().length()>0){
				  paint.setFakeBoldText(false);
				  canvas.drawText("Ref.No&Date",(tmp_rightmargin+4),(baseLine+24),paint);
				  paint.setFakeBoldText(true);
				  canvas.drawText(MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPONO")).trim()+" & "+MasterCur.getString(MasterCur.getColumnIndexOrThrow("LPODATE")).trim(),(tmp_rightmargin+65),(baseLine+24),paint);
				  canvas.drawLine(tmp_rightmargin,(baseLine+28),(MARGIN_RIGHT),(baseLine+28),paint);
				  paint.setFakeBoldText(true);
				  tmp_buyer_top=baseLine+38;
			  }
		  }
		  // The company block comes from CompanyCur columns 3 to 10, one line every 10 points. An
		  // empty column 7 still uses up its line.
		  baseLine=baseLine+12;
		  paint.setTextAlign(Align.LEFT);
		  leftMargin = MARGIN_LEFT+2;
		  paint.setTextSize(TITLE_SIZE);
		  paint.setFakeBoldText(true);
		  canvas.drawText(CompanyCur.getString(3),(leftMargin),(baseLine),paint);
		  paint.setFakeBoldText(false);
		  paint.setTextSize(NORMAL_SIZE);
		  baseLine=baseLine+10;
		  canvas.drawText(CompanyCur.getString(4),(leftMargin),(baseLine),paint);
		  baseLine=baseLine+10;
		  canvas.drawText(CompanyCur.getString(5),(leftMargin),(baseLine),paint);
		  baseLine=baseLine+10;
		  canvas.drawText(CompanyCur.getString(6),(leftMargin),(baseLine),paint);
		  baseLine=baseLine+10;
		  canvas.drawText((CompanyCur.getString(7).trim().length()>0 ? "Pin :"+CompanyCur.getString(7).trim() : ""),(leftMargin),(baseLine),paint);
		  baseLine=baseLine+10;
		  canvas.drawText("Phone :"+CompanyCur.getString(8),(leftMargin),(baseLine),paint);
		  baseLine=baseLine+10;
		  canvas.drawText("Mob :"+CompanyCur.getString(9),(leftMargin),(baseLine),paint);
		  baseLine=baseLine+10;
		  canvas.drawText("Email :"+CompanyCur.getString(10),(leftMargin),(baseLine),paint);
		  baseLine=baseLine+10;
		  // Registered setups add a tax id line from column 12. Otherwise no line is drawn and
		  // baseLine does not move.
		  if((permissions.gstTax == 1000) || dbUtils.isUnregisteredCompany() || dbUtils.isUnregisteredCompany() || dbUtils.isUnregisteredCompany()){// Unregistered configurations
		  }else{
			  canvas.drawText((permissions.gstTax == 1 ? "GSTIN :" : "TRN :")+CompanyCur.getString(12),(leftMargin),(baseLine),paint);
			  baseLine=baseLine+10;
		  }
		  // The column 35 line is drawn at the current baseLine only when that column is
		  // non-empty, but baseLine moves 8 points either way.
		  if(CompanyCur.getString(35).trim().length()>0) {
			canvas.drawText("FSSAI No :"+CompanyCur.getString(35).trim(),(leftMargin),(baseLine),paint);
		  }
		  baseLine=baseLine+8;

		  // The buyer block is placed from tmp_buyer_top on the right side and does not change
		  // baseLine, which follows the company side.
		  canvas.drawText("Buyer Address,",tmp_rightmargin+4,tmp_buyer_top-2,paint);
		  paint.setFakeBoldText(true);
		  paint.setTextSize(MIDIUM_SIZE);
		  canvas.drawText(MasterCur.getString(4),(tmp_rightmargin+10),(tmp_buyer_top+7),paint);
		  paint.setFakeBoldText(false);
		  paint.setTextSize(NORMAL_SIZE);
		  int ke = tmp_buyer_top+17;
		  if(MasterCur.getString(5).length()>48){String[] addr_1=Utils.getsplitByNumber(MasterCur.getString(5).trim(),45);
				for(int z=0;z<addr_1.length;z++) {
					canvas.drawText(addr_1[z],tmp_rightmargin + 10, ke, paint);
					ke=ke + 10;
				}
		  }else{
				canvas.drawText(MasterCur.getString(5),tmp_rightmargin + 10, ke, paint);
				ke=ke + 10;
		  }
		  if(MasterCur.getString(10).trim().length()>0){
				canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :")+MasterCur.getString(10),(tmp_rightmargin+10), ke, paint);
				ke=ke+10;
		  }
		  if(MasterCur.getString(11).trim().length()>0){
			  // The state code is looked up from the trimmed state name.
			  canvas.drawText("State : "+MasterCur.getString(11)+" Code : "+dbUtils.getStateCode(MasterCur.getString(11).trim()),(tmp_rightmargin+10), ke, paint);
			  ke=ke+10;
		  }
		  // The shipping block follows a rule drawn under the buyer block.
		  if(permissions.CA == 1){
			  canvas.drawLine(tmp_rightmargin,(ke),(MARGIN_RIGHT),ke,paint);
			  PrintConsigneeDetails(ke+10,tmp_rightmargin);
		  }
		  // Header height comes from the company side, plus the 50 reserved points when CA is 1.
		  baseLine = baseLine + LINE_MARGIN_WIDTH_CONSIGNEE;
		  // Vertical divider from the border top at 44 down to the header bottom.
		  canvas.drawLine(tmp_rightmargin,44,tmp_rightmargin,(baseLine),paint);
		  // The e-invoice band pushes the column header down by 122 points.
		  if(permissions.IEI == 1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {
			  setIndianEInvoiceDetails();
		  }
		  canvas.drawLine(MARGIN_LEFT,(baseLine),(MARGIN_RIGHT),baseLine,paint);
		  canvas.drawText("SL",(MARGIN_SL+4),(baseLine+10),paint);
		  canvas.drawText("ITEM NAME ",(MARGIN_ITEM_NAME+10),(baseLine+10),paint);
		  paint.setTextAlign(Align.CENTER);
		  // There is no HSN label without a registration. With a tax column, HSN is centred
		  // between HSN and TAX, and TAX% is centred between TAX and the next column. That next
		  // column is XQTY when both X columns exist, otherwise QTY.
		  if(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()){
			  
		  }else{
			  if(MARGIN_TAX>0){
				  canvas.drawText(" HSN",(MARGIN_HSN+(MARGIN_TAX-MARGIN_HSN)/2),(baseLine+10),paint);
				  canvas.drawText("TAX%",(MARGIN_TAX+(((MARGIN_XQTY>0 && MARGIN_XCOUNT>0)?MARGIN_XQTY:MARGIN_QTY)-MARGIN_TAX)/2),(baseLine+10),paint);
			  }else{
				  canvas.drawText(" HSN",(MARGIN_HSN+(((MARGIN_XQTY>0 && MARGIN_XCOUNT>0)?MARGIN_XQTY:MARGIN_QTY)-MARGIN_HSN)/2),(baseLine+10),paint);
			  }
		  }
		  // Both X column labels come from dbUtils settings.
		  if(MARGIN_XQTY>0 && MARGIN_XCOUNT>0){
			  canvas.drawText(dbUtils.getXField1Label(),(MARGIN_XQTY+(MARGIN_XCOUNT-MARGIN_XQTY)/2),(baseLine+10),paint);
			  canvas.drawText(dbUtils.getXField2Label(),(MARGIN_XCOUNT+(MARGIN_QTY-MARGIN_XCOUNT)/2),(baseLine+10),paint);
		  }
		  if(Utils.getApplicationFeatures().freeQty == 1){
			  canvas.drawText("QUANTITY",(MARGIN_QTY+(MARGIN_RATE-MARGIN_QTY)/2),(baseLine+10),paint);
			  canvas.drawText("SHIPPED",(MARGIN_QTY+(MARGIN_BILLQTY-MARGIN_QTY)/2),(baseLine+20),paint);
			  canvas.drawText("BILLED",(MARGIN_BILLQTY+(MARGIN_RATE-MARGIN_BILLQTY)/2),(baseLine+20),paint);
		  }else{
			  canvas.drawText("QUANTITY",(MARGIN_QTY+(MARGIN_RATE-MARGIN_QTY)/2),(baseLine+10),paint);
		  }
		  // A separate UNIT column exists only when MARGIN_UNIT is positive. Otherwise RATE is
		  // centred over the span from RATE to DESC.
		  if(MARGIN_UNIT>0){
			  canvas.drawText("RATE",(MARGIN_RATE+(MARGIN_UNIT-MARGIN_RATE)/2),(baseLine+10),paint);
			  canvas.drawText("UNIT",(MARGIN_UNIT+(MARGIN_DESC-MARGIN_UNIT)/2),(baseLine+10),paint);
		  }else{
			  canvas.drawText("RATE",(MARGIN_RATE+(MARGIN_DESC-MARGIN_RATE)/2),(baseLine+10),paint);
		  }
		  canvas.drawText("DISC",(MARGIN_DESC+(MARGIN_AMOUNT-MARGIN_DESC)/2),(baseLine+10),paint);
		  paint.setTextAlign(Align.RIGHT);
		  canvas.drawText("AMOUNT",(MARGIN_RIGHT-2),(baseLine+10),paint);
		  // Example: a column header at 150 stores HEADING_TOP 150, draws its rule at 172 and
		  // starts item rows at 182.
		  HEADING_TOP = baseLine;
	      baseLine=baseLine+22;  

		  canvas.drawLine(MARGIN_LEFT,(baseLine),(MARGIN_RIGHT),baseLine,paint);
		  paint.setTextAlign(Align.LEFT);
		  baseLine = baseLine + 10;
	}

	/**
	 * Draws the bottom of the last page: bank or payment lines, optional outstanding balances, an
	 * optional QR at (250,700), the declaration, the signature box, the seal and a redraw of the
	 * border. It works from the fixed y 705, not from where the items or the HSN table ended.
	 */
	private void createpageFooter() {
		  // Set first, so that any later page skips the totals.
		  totalsPrinted = true;
		  /*Page Footer Creation*/
		  paint.setTextAlign(Align.LEFT);
		  leftMargin = MARGIN_LEFT;
		  baseLine = 705;
		  // When column 24 is "Yes", bank columns 25 to 28 are shown 10 points apart and the
		  // column 36 line goes at +50. Otherwise the column 36 line goes alone at +10.
		  if(CompanyCur.getString(24).trim().equals("Yes")){
			  canvas.drawText("Bank Details",(leftMargin+10),baseLine,paint);
			  paint.setFakeBoldText(true);
			  canvas.drawText("Bank Name :"+CompanyCur.getString(25).trim(),(leftMargin+60),baseLine,paint);
			  canvas.drawText("Branch Name :"+CompanyCur.getString(26).trim(),(leftMargin+60),baseLine+10,paint);
			  canvas.drawText("Ac No :"+CompanyCur.getString(27).trim(),(leftMargin+60),baseLine+20,paint);
			  canvas.drawText("IFSC Code :"+CompanyCur.getString(28).trim(),(leftMargin+60),baseLine+30,paint);
			  if(CompanyCur.getString(36).trim().length()>0) {
				  paint.setTextSize(MIDIUM_SIZE);
				  canvas.drawText("GPAY :"+CompanyCur.getString(36).trim(),(leftMargin+60),baseLine+50,paint);
				  paint.setTextSize(NORMAL_SIZE);
			  }
			  paint.setFakeBoldText(false);
		  }else{
			  if(CompanyCur.getString(36).trim().length()>0) {
				  paint.setFakeBoldText(true);
				  paint.setTextSize(MIDIUM_SIZE);
				  canvas.drawText("GPAY :"+CompanyCur.getString(36).trim(),(leftMargin+60),baseLine+10,paint);
				  paint.setTextSize(NORMAL_SIZE);
				  paint.setFakeBoldText(false);
			  }
		  }
		  // Balances for the party in MasterCur column 3 and the bill's _id: the first is before
		  // this bill, the second includes it. Negative values print as positive with the CR
		  // string, positive ones with DR, and zero plain. Example: -1500 with 2 decimals prints
		  // "1500.00" followed by the CR text.
		  if(dbUtils.isA4ShortOutstanding()) {
			  /*Calculate OutStandings*/
			  canvas.drawText("Prev.Balance : ", (leftMargin + 430), baseLine + 10, paint);
			  canvas.drawText("Balance      : ", (leftMargin + 430), baseLine + 20, paint);
			  paint.setTextAlign(Align.RIGHT);
			  paint.setFakeBoldText(true);
			  double prvBalance = dbUtils.getOutstandingBeforeBill(MasterCur.getInt(3), "SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
			  double currentBalance = dbUtils.getOutstandingThroughBill(MasterCur.getInt(3), "SALES", MasterCur.getInt(MasterCur.getColumnIndexOrThrow("_id")));
			  if (prvBalance < 0) {
				  canvas.drawText(String.format("%." + currencyNOD + "f", prvBalance * (-1)) + " " + context.getResources().getString(R.string.shortnameCR), (MARGIN_RIGHT - 2), baseLine + 10, paint);
			  } else if (prvBalance > 0) {
				  canvas.drawText(String.format("%." + currencyNOD + "f", prvBalance) + " " + context.getResources().getString(R.string.shortnameDR), (MARGIN_RIGHT - 2), baseLine + 10, paint);
			  } else {
				  canvas.drawText(String.format("%." + currencyNOD + "f", prvBalance), (MARGIN_RIGHT - 2), baseLine + 10, paint);
			  }
			  if (currentBalance < 0) {
				  canvas.drawText(String.format("%." + currencyNOD + "f", currentBalance * (-1)) + " " + context.getResources().getString(R.string.shortnameCR), (MARGIN_RIGHT - 2), baseLine + 20, paint);
			  } else if (currentBalance > 0) {
				  canvas.drawText(String.format("%." + currencyNOD + "f", currentBalance) + " " + context.getResources().getString(R.string.shortnameDR), (MARGIN_RIGHT - 2), baseLine + 20, paint);
			  } else {
				  canvas.drawText(String.format("%." + currencyNOD + "f", currentBalance), (MARGIN_RIGHT - 2), baseLine + 20, paint);
			  }
			  paint.setFakeBoldText(false);
			  paint.setTextAlign(Align.LEFT);
		  }
		  // baseLine becomes 765.
		  baseLine = baseLine+60;
		  // The QR encodes SAQRString when the company has a GSTIN and the string is non-empty.
		  // Otherwise, when isUpiQrInPrint and isUpidCompany are both true, it encodes a payment
		  // string built from the upi_payment_string resource with empty middle arguments.
		  if(dbUtils.hasGstin() && SAQRString.length() > 0){
			  Bitmap bitmap = Utils.getQrCodePaymentPDF(SAQRString);
			  if(bitmap != null){
				  canvas.drawBitmap(bitmap, 250, 700, paint);
				  canvas.drawText("",266,(rectto)-2,paint);
			  }
		  }else{
			  if(dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()){
				  String paymentInfo = context.getString(R.string.upi_payment_string, (dbUtils.getCompanyPaymentInfo()),(dbUtils.getCompanyPhone()),("")
						  ,("")
						  ,(dbUtils.getCompanyCurrencyCode().toUpperCase()));
				  Bitmap bitmap = Utils.getQrCodePaymentPDF(paymentInfo);
				  if(bitmap != null){
					  canvas.drawBitmap(bitmap, 250, 700, paint);
					  canvas.drawText("Scan Qr for Payment",266,(rectto)-2,paint);
				  }
			  }
		  }
		  // Declaration text for voucher type SALES and MasterCur column 14. It is split into
		  // 50-character pieces, and at most the first 3 are drawn, 10 points apart.
		  String DECString = dbUtils.getVoucherDeclaration("SALES",MasterCur.getString(14));
		  if(DECString.length()>0){
			  canvas.drawText("Declaration :", (leftMargin+10),(baseLine),paint);
			  baseLine = baseLine + 10;
			  paint.setFlags(0); 
			  paint.setTextSize(NORMAL_SIZE); 
			  paint.setTextAlign(Align.LEFT);
			  List<String> list = Utils.splitEqually(DECString.trim(),50);
			  for (int z = 0; z < list.size(); z++) {
				  if(z < 3){
					  canvas.drawText(list.get(z), (leftMargin+10),(baseLine+(z*10)),paint);
				  }
			  }
		  }else{
			  // Either branch leaves baseLine at 775, so the signature box below starts at 755.
			  baseLine = baseLine + 10;
		  }
		  paint.setStyle(Paint.Style.STROKE); 
		  // The box's left edge is 350 when either QR condition holds, and 290 otherwise.
		  if((dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany())||(dbUtils.hasGstin() && SAQRString.length() > 0)){
			  canvas.drawRect(350, (baseLine-20), (MARGIN_RIGHT), (rectto), paint);
			  
		  }else{
			  canvas.drawRect(290, (baseLine-20), (MARGIN_RIGHT), (rectto), paint);
		  }
		  // The seal sits at x 400, 50 points above baseLine, which is y 725 with the usual 775.
		  if(sealImg != null){
			  canvas.drawBitmap(sealImg,400,(baseLine-50),paint);
		  }
		  paint.setStyle(Paint.Style.FILL); 		  
		  paint.setTextAlign(Align.RIGHT);
		  paint.setTextSize(NORMAL_SIZE);
		  paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG); 
		  // The company name and "Authorised Signatory" are right-aligned at 550, near the top and
		  // the bottom of the signature box.
		  canvas.drawText(" for "+CompanyCur.getString(3),(550),(baseLine-10),paint);
		  paint.setFlags(0);
		  canvas.drawText("Authorised Signatory",(550),(rectto)-3,paint);
		  paint.setTextAlign(Align.CENTER);
		  // Centred 10 points below the border, outside the box.
		  canvas.drawText("This is a Computer Generated Invoice",296,(rectto)+10,paint);
		  paint.setTextAlign(Align.LEFT);
		  baseLine = baseLine+20;
		  paint.setColor(Color.BLACK);

		  paint.setFakeBoldText(true);
		  paint.setStyle(Paint.Style.STROKE); 
		  // The border is redrawn last in stroke style, so it stays on top of the footer drawings.
		  canvas.drawRect(MARGIN_LEFT,(rectfr),(MARGIN_RIGHT),(rectto),paint);					  
	}

	/**
	 * Draws the item table's column separators from top to bottom, plus a closing rule at bottom.
	 * The columns drawn follow the same presence rules as the header labels, so the two must
	 * change together. No line is drawn at the left or right edge, because the border box already
	 * covers them.
	 */
	private void drawDataColumn(int top, int bottom) {
		  canvas.drawLine(MARGIN_ITEM_NAME,top,(MARGIN_ITEM_NAME),bottom,paint);
		  if(permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()){
			  canvas.drawLine(MARGIN_HSN,top,(MARGIN_HSN),bottom,paint);  
			  if(MARGIN_TAX>0){
				  canvas.drawLine(MARGIN_TAX,top,(MARGIN_TAX),bottom,paint);
			  }
		  }
		  if(MARGIN_XQTY>0 && MARGIN_XCOUNT>0){
			  canvas.drawLine(MARGIN_XQTY,top,(MARGIN_XQTY),bottom,paint);
			  canvas.drawLine(MARGIN_XCOUNT,top,(MARGIN_XCOUNT),bottom,paint);
		  }
		  if(Utils.getApplicationFeatures().freeQty == 1){
			  // With free quantity, the BILLED divider and the rule splitting QUANTITY from
			  // SHIPPED and BILLED start 12 points below the top, under the QUANTITY label.
			  canvas.drawLine(MARGIN_BILLQTY,top+12,(MARGIN_BILLQTY),bottom,paint);
			  canvas.drawLine(MARGIN_QTY,top+12,(MARGIN_RATE),(top+12),paint);  
		  }

		  canvas.drawLine(MARGIN_QTY,top,(MARGIN_QTY),bottom,paint);
		  if(MARGIN_UNIT>0){
			  canvas.drawLine(MARGIN_UNIT,top,(MARGIN_UNIT),bottom,paint);
		  }
		  canvas.drawLine(MARGIN_RATE,top,(MARGIN_RATE),bottom,paint);
		  canvas.drawLine(MARGIN_DESC,top,(MARGIN_DESC),bottom,paint);
		  canvas.drawLine(MARGIN_AMOUNT,top,(MARGIN_AMOUNT),bottom,paint);
		  canvas.drawLine(MARGIN_LEFT,(bottom),(MARGIN_RIGHT),bottom,paint);
	}

	/**
	 * Builds the payment string from the upi_payment_string resource with the bill total from
	 * MasterCur column 2, formatted to currencyNOD decimals, and encodes it as a QR bitmap.
	 * Returns null when encoding throws, because the catch swallows the exception.
	 */
	private Bitmap getQrCode() {
		String paymentInfo = context.getString(R.string.upi_payment_string, (dbUtils.getCompanyPaymentInfo()), (dbUtils.getCompanyPhone()), ("")
				, (String.format("%." + currencyNOD + "f", MasterCur.getDouble(2)))
				, (dbUtils.getCompanyCurrencyCode().toUpperCase()));
		Bitmap bitmap = null;
		try {
			// 98x98 QR bitmap of the payment string
			bitmap = new com.journeyapps.barcodescanner.BarcodeEncoder().encodeBitmap(paymentInfo, BarcodeFormat.QR_CODE, 98, 98);
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Draws the e-invoice band below the company and buyer blocks: a rule, the QR image at x 450,
	 * and the IRN, ACK date and ACK number with labels, stacked upward from the band bottom.
	 * Adding 122 to baseLine matches the constructor's allowance.
	 */
	private void setIndianEInvoiceDetails() {
		canvas.drawLine(MARGIN_LEFT,(baseLine),(MARGIN_RIGHT),baseLine,paint);
			Bitmap bitmap = Utils.getQrCodePaymentPDF(INDEIQREncryptedData);
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, MARGIN_INDIA_EINVOICE_QR, (baseLine + 5), paint);
			}
			baseLine = baseLine + 122;
		// The width is measured at the paint's current size, which is NORMAL_SIZE as left by the
		// header.
		paint.getTextBounds(INDEIIRNNumber, 0, INDEIIRNNumber.length(), bounds);
		// Text area from the serial column to the QR: 450-34=416 points with defaults.
		int maxWidthIndiaInvoice = (MARGIN_INDIA_EINVOICE_QR-(MARGIN_SL+4));
		int tmpTopIndiaInvoice = 0;
		if(bounds.width()>maxWidthIndiaInvoice) {
			if (bounds.width() > maxWidthIndiaInvoice) {
				// Long IRNs are split into 90-character pieces drawn 10 points apart going down.
				// tmpTopIndiaInvoice ends at 10 times the index of the last non-empty piece, and
				// the labels above move up by that amount.
				List<String> chars = Utils.splitEqually(INDEIIRNNumber, 90);
				for (int x = 0; x < chars.size(); x++) {
					if (!chars.get(x).trim().isEmpty()) {
						tmpTopIndiaInvoice = x*10;
						canvas.drawText(chars.get(x), (MARGIN_SL+4), (baseLine+tmpTopIndiaInvoice-10), paint);
					}
				}
			}else {
				canvas.drawText(INDEIIRNNumber, (MARGIN_SL+4), (baseLine - 10), paint);
			}
		}else{
			canvas.drawText(INDEIIRNNumber, (MARGIN_SL+4), (baseLine - 10), paint);
		}
		paint.setFakeBoldText(true);
		// Example with a one-line IRN and a band bottom at 300: the IRN is at 290 and its label at
		// 280, the ACK date value at 260 and its label at 250, the ACK number value at 240 and its
		// label at 230.
		canvas.drawText("IRN NUMBER",(MARGIN_SL+4),(baseLine-10)-(tmpTopIndiaInvoice+10),paint);
		canvas.drawText("ACK DATE",(MARGIN_SL+4),(baseLine-10)-(tmpTopIndiaInvoice+40),paint);
		canvas.drawText("ACK NO",(MARGIN_SL+4),(baseLine-10)-(tmpTopIndiaInvoice+60),paint);
		paint.setFakeBoldText(false);
		canvas.drawText(INDEIACKDate,(MARGIN_SL+4),(baseLine-10)-(tmpTopIndiaInvoice+30),paint);
		canvas.drawText(INDEIACKNumber,(MARGIN_SL+4),(baseLine-10)-(tmpTopIndiaInvoice+50),paint);
	}

	/**
	 * Reads the active print-format row for dbUtils.getA4Format() and copies its page size,
	 * margins, column positions and item start into the fields. When no row matches, the defaults
	 * stay. The first matching row wins, and the cursor is closed here.
	 */
	private void updateColumnFieldsAlignment(){
		Cursor A4Cur = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'"
				,new String[]{String.valueOf(dbUtils.getA4Format())});
		if(A4Cur!=null){
			if(A4Cur.getCount()>0){
				A4Cur.moveToPosition(0);
				pageHeight=A4Cur.getInt(A4Cur.getColumnIndexOrThrow("PaperHeight"));
				pageWidth=A4Cur.getInt(A4Cur.getColumnIndexOrThrow("PaperWidth"));
				MARGIN_LEFT=A4Cur.getInt(A4Cur.getColumnIndexOrThrow("LeftMargin"));
				MARGIN_SL=A4Cur.getInt(A4Cur.getColumnIndexOrThrow("Sln"));
				MARGIN_ITEM_NAME=A4Cur.getInt(A4Cur.getColumnIndexOrThrow("ItemName"));
				MARGIN_HSN=A4Cur.getInt(A4Cur.getColumnIndexOrThrow("HSN"));
				MARGIN_TAX=A4Cur.getInt(A4Cur.getColumnIndexOrThrow("Tax"));
				MARGIN_QTY=A4Cur.getInt(A4Cur.getColumnIndexOrThrow("ShippedQty"));
				MARGIN_BILLQTY=A4Cur.getInt(A4Cur.getColumnIndexOrThrow("BilledQty"));
				MARGIN_RATE=A4Cur.getInt(A4Cur.getColumnIndexOrThrow("Rate"));
				MARGIN_UNIT=A4Cur.getInt(A4Cur.getColumnIndexOrThrow("RateUnit"));
				MARGIN_DESC=A4Cur.getInt(A4Cur.getColumnIndexOrThrow("Disc"));
				MARGIN_AMOUNT=A4Cur.getInt(A4Cur.getColumnIndexOrThrow("Amount"));
				MARGIN_RIGHT=A4Cur.getInt(A4Cur.getColumnIndexOrThrow("RightMargin"));
				MARGIN_XQTY=A4Cur.getInt(A4Cur.getColumnIndexOrThrow("XQty"));
				MARGIN_XCOUNT=A4Cur.getInt(A4Cur.getColumnIndexOrThrow("XCount"));
				MARGIN_TOP_ITEM_START = A4Cur.getInt(A4Cur.getColumnIndexOrThrow("ItemTopStarting"));
			}
			A4Cur.close();
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void createPdf() {
		  myPdfDocument = new PdfDocument();
		  try {
			  File destinationFolder;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
					destinationFolder=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/Share/");
				}else{
					destinationFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/Share/");
				}
			  if (!destinationFolder.exists()){  destinationFolder.mkdirs();  }
			  // The folder is passed to Utils.deleteFiles before writing, and mkdirs runs again in
			  // case that call removed the folder itself.
			  Utils.deleteFiles(destinationFolder);
			  if (!destinationFolder.exists()){  destinationFolder.mkdirs();  }
		      File file = new File(destinationFolder,fileName);
		      try (FileOutputStream fos = new FileOutputStream(file)) {
		      
		      // PageInfo numbers pages from 0. Each page is started, drawn and finished before the
		      // next, because drawPage continues from the item position and totals state the
		      // previous page left.
		      for(int i = 0; i < totalpages; i++) {
		    	  PageInfo myPageInfo = new PageInfo.Builder(pageWidth, pageHeight, i).create(); 
			      PdfDocument.Page myPage = myPdfDocument.startPage(myPageInfo); 
			      drawPage(myPage,i);
			      myPdfDocument.finishPage(myPage);
		      }
		      myPdfDocument.writeTo(fos);
		      
		      fos.close();
		      } catch (Exception e) {
		      	// A page or write that failed leaves no file behind, so nothing half-drawn is shared.
		      	file.delete();
		      	// Rethrown to the outer catch, which only logs it.
		      	throw e;
		      }
		    } catch (Exception e) {
		      Log.e("PDFCreator", "DocumentException:" + e);                                               
		    } finally {
		    	myPdfDocument.close();
		    	if (ConsigneeCur != null) {
		    		ConsigneeCur.close();
		    	}
		    }                             
	} 
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void drawPage(PdfDocument.Page page,int pageno) {
		int item_top = 0;
		canvas = page.getCanvas();
		PageNo=pageno+1;
		createPageHeaders();
		leftMargin=MARGIN_LEFT;
		int CURRENTFIELD;
		// The first page always starts from item 0.
		if(PageNo==1){
			for(int i= 0; i <DetailCur.getCount();i++){
	        	DetailCur.moveToPosition(i);
	        	String itemNaration = DetailCur.getString(1);
	        	paint.getTextBounds(itemNaration, 0, itemNaration.length(), bounds);
	        	// 25 points are reserved for a name wider than the item-name column and 10 for one
	        	// that fits. Example: at baseLine 700 a wide name needs 725, which passes 715, so
	        	// the columns close at 725 and the item moves to the next page.
	        	if((bounds.width())>(MARGIN_HSN-MARGIN_ITEM_NAME)){	        	
	        		item_top = 25;
	        	}else{
	        		item_top = 10;
	        	}
	        	if((baseLine+item_top)>MARGIN_TOP_FOOTER_START){
	        		drawDataColumn(HEADING_TOP,baseLine+item_top);
	        		break;
	        	}else{
	        		// Updated only for rows that fit, so the next page restarts at the first row
	        		// left out.
	        		lastPrintItemPosition = i;
	        	}
	        	paint.setTextAlign(Align.LEFT);
	        	canvas.drawText(String.valueOf((i+1)),(MARGIN_SL+2),baseLine, paint);
	        		if((bounds.width())>(MARGIN_HSN-MARGIN_ITEM_NAME)){	        	
	        			int charwidth = bounds.width()/itemNaration.length();
	        			CURRENTFIELD = 10;
	        			String[] itemName = itemNaration.split(" ");
	        			item_top = 0;
	        			for (int z = 0; z < itemName.length; z++) {
	    	        		paint.getTextBounds(itemName[z].trim(), 0, itemName[z].trim().length(), bounds);
	    	        		if(((CURRENTFIELD+MARGIN_ITEM_NAME)+bounds.width())<=MARGIN_HSN){	            		
	    	    			  	canvas.drawText(itemName[z].trim(),(CURRENTFIELD+MARGIN_ITEM_NAME),(baseLine+item_top),paint);
	    	    			  	CURRENTFIELD = CURRENTFIELD+bounds.width()+charwidth;
	    	    			  }else{
	    	    				  item_top = item_top+10;
	    	    				  canvas.drawText(itemName[z].trim(),((10)+MARGIN_ITEM_NAME),(baseLine+item_top),paint);
	    	    				  CURRENTFIELD = 10+bounds.width()+charwidth;
	    	    			  }
	    	            }
	        		}else{
	        			canvas.drawText(itemNaration,((MARGIN_ITEM_NAME+10)),baseLine,paint);	        			
	        			item_top = 0;
	        		}
	        		paint.setTextAlign(Align.LEFT);
	        		// Registered setups print the HSN code from column 2. With a tax column,
	        		// column 8 is also centred between TAX and QTY, formatted by
	        		// MRApplication.decimal.
	        		if(permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()){
	        			if(MARGIN_TAX>0){
	        				canvas.drawText((DetailCur.getString(2)),(MARGIN_HSN+2),(baseLine),paint);
	        				paint.setTextAlign(Align.CENTER);
	        				canvas.drawText((MRApplication.decimal.format(DetailCur.getDouble(8))),MARGIN_TAX+(MARGIN_QTY-MARGIN_TAX)/2,(baseLine),paint);
	        				paint.setTextAlign(Align.LEFT);
	        			}else{
	        				canvas.drawText((DetailCur.getString(2)),(MARGIN_HSN+2),(baseLine),paint);
	        			}
	        		}
	        		paint.setTextAlign(Align.RIGHT);
	        		// Columns 29 and 30 are printed only when both are positive, right-aligned in
	        		// the two X cells that end at XCOUNT and at QTY.
	        		if(DetailCur.getDouble(29)>0 && DetailCur.getDouble(30)>0){
	        			canvas.drawText(String.valueOf(DetailCur.getDouble(29)),(MARGIN_XCOUNT-2),(baseLine),paint);
	            		canvas.drawText(String.valueOf(DetailCur.getDouble(30)),(MARGIN_QTY-2),(baseLine),paint);
	            	}
	        		// With free quantity, SHIPPED shows column 19 plus column 20 and BILLED shows
	        		// column 19, both with the decimals given in column 26. Example: values 10 and
	        		// 2 with 0 decimals print 12 and 10.
	        		if(Utils.getApplicationFeatures().freeQty==1) {
	        			if(MARGIN_UNIT>0) {
	        				canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), (MARGIN_BILLQTY - 2), baseLine, paint);
		            		canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (MARGIN_RATE - 2), baseLine, paint);
	        			}else{
	        				// With no unit column, the unit from column 24 is appended, and a
	        				// second line shows columns 21 and 22 in unit 25 with decimals from
	        				// column 27. That line is skipped when column 25 is empty or "Not
	        				// Applicable". item_top is raised to at least 10 so the second line
	        				// has room.
	        				canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(24), (MARGIN_BILLQTY - 2), baseLine, paint);
		            		canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (MARGIN_RATE - 2), baseLine, paint);
		            		if(item_top<=0){item_top=item_top+10;}
		            		if(DetailCur.getString(25).trim().length()>0 && !DetailCur.getString(25).trim().equals("Not Applicable")){
			            		canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25), (MARGIN_BILLQTY - 2),(baseLine+item_top), paint);
			            		canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (MARGIN_RATE - 2),(baseLine+item_top), paint);
		            		}
	        			}
	            		
	        		}else{
	        			if(MARGIN_UNIT>0) {
	            			canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (MARGIN_RATE - 2), baseLine, paint);
	            		}else{
	            			canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (MARGIN_RATE - 2), baseLine, paint);
	            			if(item_top<=0){item_top=item_top+10;}
	            			if(DetailCur.getString(25).trim().length()>0 && !DetailCur.getString(25).trim().equals("Not Applicable")){
	            				canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (MARGIN_RATE - 2),(baseLine+item_top), paint);
	            			}
	            		}
	        		}
	        		// With a unit column, the rate from column 6 goes in the RATE cell and column
	        		// 5 in the UNIT cell. Otherwise the rate fills the RATE cell up to DESC, with
	        		// "Per" and column 23 one line below it.
	        		paint.setTextAlign(Align.RIGHT);
	        		if(MARGIN_UNIT>0){
	        			canvas.drawText(String.format("%."+currencyNOD+"f", (DetailCur.getDouble(6))),(MARGIN_UNIT-2),(baseLine),paint);
	            		canvas.drawText((DetailCur.getString(5)),(MARGIN_DESC-2),(baseLine),paint);
	        		}else{
	        			canvas.drawText(String.format("%."+currencyNOD+"f", (DetailCur.getDouble(6))),(MARGIN_DESC-2),(baseLine),paint);
	        			if(item_top<=0){item_top=item_top+10;}
	        			canvas.drawText(("Per "+DetailCur.getString(23)),(MARGIN_DESC-2),(baseLine+item_top),paint);
	        		}
	        		// Column 10 goes in the DISC cell and column 17 in the AMOUNT cell.
	        		canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)),(MARGIN_AMOUNT-2),(baseLine),paint);
	            	canvas.drawText(String.format("%."+currencyNOD+"f", (DetailCur.getDouble(17))),(MARGIN_RIGHT-2),(baseLine),paint);
	            	  // Each row takes 15 points, plus any extra lines from the name wrap or the
	            	  // second quantity line.
	            	  baseLine=baseLine+15+item_top;
	        }
			if((lastPrintItemPosition+1)==DetailCur.getCount()){
				// Checks whether the subtotal, ledger rows and HSN block still fit above the
				// footer start. Example: baseLine 400, 2 ledger rows, HSNSUMMARYSIZE 110 gives
				// 400+20+20+110=550, which is under 715 and under the grand-total line's limit
				// (573 + 110 = 683), so the totals go on this page. Otherwise
				// the columns are closed at 715 and the totals move to the next page's branch
				// where every item is already printed.
				int tmpbl = (baseLine+(LedgerCur.getCount()*10))+10+10+HSNSUMMARYSIZE;
				if(tmpbl< Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)){
					// The subtotal from DataSubTotalCur column 0 and the ledger rows (name in
					// column 0, amount in column 2) are right-aligned against MARGIN_HSN and
					// MARGIN_RIGHT. The grand total from MasterCur column 2 goes at the fixed
					// MARGIN_TOP_LAST_TOTAL_FIELD, not below the ledger rows.
					DataSubTotalCur.moveToPosition(0);
					paint.setTextAlign(Align.RIGHT);
					baseLine = baseLine + 10;
					paint.setFakeBoldText(true);
					canvas.drawText("Subtotal",(MARGIN_HSN-2),baseLine,paint);
					canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), (MARGIN_RIGHT - 2), (baseLine), paint);
					baseLine=baseLine+10;
					for (int z = 0; z < LedgerCur.getCount(); z++) {
						LedgerCur.moveToPosition(z);
						canvas.drawText(LedgerCur.getString(0),(MARGIN_HSN-2),(baseLine),paint);
						canvas.drawText(String.format("%."+currencyNOD+"f", LedgerCur.getDouble(2)),(MARGIN_RIGHT-2),(baseLine),paint);
						  baseLine=baseLine+10;
					}
					paint.setTextSize(TOTAL_SIZE);
					canvas.drawText(String.format("%."+currencyNOD+"f", MasterCur.getDouble(2)),(MARGIN_RIGHT-2),MARGIN_TOP_LAST_TOTAL_FIELD,paint);	            	  
					paint.setTextSize(NORMAL_SIZE);
					canvas.drawLine(MARGIN_AMOUNT,(MARGIN_TOP_LAST_ITEMFIELD)+1,(MARGIN_RIGHT),(MARGIN_TOP_LAST_ITEMFIELD)+1,paint);
					paint.setFakeBoldText(false);
					// The columns close just under the grand total. The HSN table starts one point
					// lower, and the footer follows at its fixed position.
					drawDataColumn(HEADING_TOP,(MARGIN_TOP_LAST_TOTAL_FIELD+1));
					createHSNArea(HSNSummaryCur.getCount(), (MARGIN_TOP_LAST_TOTAL_FIELD+2),MasterCur.getDouble(2));
					createpageFooter();
				}else{
					// Not enough room: the columns close at the footer line and baseLine is left
					// there. The next page's all-printed branch then draws the totals.
					baseLine = MARGIN_TOP_FOOTER_START;
					drawDataColumn(HEADING_TOP,MARGIN_TOP_FOOTER_START);
				}
			}
		}else{			
			// Same row drawing as on page 1, resuming after the last printed item. tmp_price plays
			// the role that item_top plays there.
			if(lastPrintItemPosition+1!=DetailCur.getCount()){
				int tmp_price = 0;
				for(int i= (lastPrintItemPosition+1); i <DetailCur.getCount();i++){
		        	DetailCur.moveToPosition(i);
		        	String itemNaration = DetailCur.getString(1);
		        	paint.getTextBounds(itemNaration, 0, itemNaration.length(), bounds);
		        	if((bounds.width())>(MARGIN_HSN-MARGIN_ITEM_NAME)){	        	
		        		tmp_price = 25;
		        	}else{
		        		tmp_price = 10;
		        	}
		        	if((baseLine+tmp_price)>MARGIN_TOP_FOOTER_START){
		        		drawDataColumn(HEADING_TOP,(baseLine+tmp_price));
		        		break;
		        	}else{
		        		lastPrintItemPosition = i;
		        	}
		        	paint.setTextAlign(Align.LEFT);
		        	canvas.drawText(String.valueOf((i+1)),(MARGIN_SL+2),baseLine, paint);
		        	if((bounds.width())>(MARGIN_HSN-MARGIN_ITEM_NAME)){	        	
	        			int charwidth = bounds.width()/itemNaration.length();
	        			CURRENTFIELD = 10;
	        			String[] itemName = itemNaration.split(" ");
	        			item_top = 0;
	        			for (int z = 0; z < itemName.length; z++) {
	    	        		paint.getTextBounds(itemName[z].trim(), 0, itemName[z].trim().length(), bounds);
	    	        		if(((CURRENTFIELD+MARGIN_ITEM_NAME)+bounds.width())<=MARGIN_HSN){	            		
	    	    			  	canvas.drawText(itemName[z].trim(),(CURRENTFIELD+MARGIN_ITEM_NAME),(baseLine+item_top),paint);
	    	    			  	CURRENTFIELD = CURRENTFIELD+bounds.width()+charwidth;
	    	    			  }else{
	    	    				  item_top = item_top+10;
	    	    				  canvas.drawText(itemName[z].trim(),((10)+MARGIN_ITEM_NAME),(baseLine+item_top),paint);
	    	    				  CURRENTFIELD = 10+bounds.width()+charwidth;
	    	    			  }
	    	            }
	        		}else{
	        			canvas.drawText(itemNaration,((MARGIN_ITEM_NAME+10)),baseLine,paint);	        			
	        			item_top = 0;
	        			
	        		}
		        	paint.setTextAlign(Align.LEFT);
		        	if(permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()){
	        			if(MARGIN_TAX>0){
	        				canvas.drawText(DetailCur.getString(2),(MARGIN_HSN+2),(baseLine),paint);
	        				paint.setTextAlign(Align.CENTER);
	        				canvas.drawText((MRApplication.decimal.format(DetailCur.getDouble(8))),MARGIN_TAX+(MARGIN_QTY-MARGIN_TAX)/2,(baseLine),paint);
	        				paint.setTextAlign(Align.LEFT);
	        			}else{
	        				canvas.drawText(DetailCur.getString(2),(MARGIN_HSN+2),(baseLine),paint);
	        			}
	        		}
	        		paint.setTextAlign(Align.RIGHT);
	        		if(DetailCur.getDouble(29)>0 && DetailCur.getDouble(30)>0){
	        			canvas.drawText(String.valueOf(DetailCur.getDouble(29)),(MARGIN_XCOUNT-2),(baseLine),paint);
	            		canvas.drawText(String.valueOf(DetailCur.getDouble(30)),(MARGIN_QTY-2),(baseLine),paint);
	            	}
		        	if(Utils.getApplicationFeatures().freeQty==1) {
	        			if(MARGIN_UNIT>0) {
	        				canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))), (MARGIN_BILLQTY - 2), baseLine, paint);
		            		canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (MARGIN_RATE - 2), baseLine, paint);
	        			}else{
	        				canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", (DetailCur.getDouble(19) + DetailCur.getDouble(20))) + " " + DetailCur.getString(24), (MARGIN_BILLQTY - 2), baseLine, paint);
		            		canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (MARGIN_RATE - 2), baseLine, paint);
		            		if(item_top<=0){item_top=item_top+10;}
		            		if(DetailCur.getString(25).trim().length()>0 && !DetailCur.getString(25).trim().equals("Not Applicable")){
			            		canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", (DetailCur.getDouble(21) + DetailCur.getDouble(22))) + " " + DetailCur.getString(25), (MARGIN_BILLQTY - 2),(baseLine+item_top), paint);
			            		canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (MARGIN_RATE - 2),(baseLine+item_top), paint);
		            		}
	        			}
		        	}else{
	        			if(MARGIN_UNIT>0) {
	            			canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)), (MARGIN_RATE - 2), baseLine, paint);
	            		}else{
	            			canvas.drawText(String.format("%." + DetailCur.getInt(26) + "f", DetailCur.getDouble(19)) + " " + DetailCur.getString(24), (MARGIN_RATE - 2), baseLine, paint);
	            			if(item_top<=0){item_top=item_top+10;}
		            		if(DetailCur.getString(25).trim().length()>0 && !DetailCur.getString(25).trim().equals("Not Applicable")){
			            		canvas.drawText(String.format("%." + DetailCur.getInt(27) + "f", DetailCur.getDouble(21)) + " " + DetailCur.getString(25), (MARGIN_RATE - 2),(baseLine+item_top), paint);
		            		}
	            		}
	        		}
	        		paint.setTextAlign(Align.RIGHT);
	        		if(MARGIN_UNIT>0){
	        			canvas.drawText(String.format("%."+currencyNOD+"f", (DetailCur.getDouble(6))),(MARGIN_UNIT-2),(baseLine),paint);
	            		canvas.drawText((DetailCur.getString(5)),(MARGIN_DESC-2),(baseLine),paint);
	            		
	        		}else{
	        			canvas.drawText(String.format("%."+currencyNOD+"f", (DetailCur.getDouble(6))),(MARGIN_DESC-2),(baseLine),paint);
	        			if(item_top<=0){item_top=item_top+10;}
	        			canvas.drawText(("Per "+DetailCur.getString(23)),(MARGIN_DESC-2),(baseLine+item_top),paint);
	        		}
	        		canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)),(MARGIN_AMOUNT-2),(baseLine),paint);
	            	canvas.drawText(String.format("%."+currencyNOD+"f", (DetailCur.getDouble(17))),(MARGIN_RIGHT-2),(baseLine),paint);
	            	  baseLine=baseLine+15+item_top;
		        }
				if((lastPrintItemPosition+1)==DetailCur.getCount()){
					int tmpbl = (baseLine+(LedgerCur.getCount()*10))+10+10+HSNSUMMARYSIZE;
					if(tmpbl< Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)){
						DataSubTotalCur.moveToPosition(0);
						paint.setTextAlign(Align.RIGHT);
						baseLine = baseLine + 10;
						paint.setFakeBoldText(true);
						canvas.drawText("Subtotal",(MARGIN_HSN-2),baseLine,paint);
						canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), (MARGIN_RIGHT - 2), (baseLine), paint);
						baseLine=baseLine+10;
						for (int z = 0; z < LedgerCur.getCount(); z++) {
							LedgerCur.moveToPosition(z);
							canvas.drawText(LedgerCur.getString(0),(MARGIN_HSN-2),(baseLine),paint);
							canvas.drawText(String.format("%."+currencyNOD+"f", LedgerCur.getDouble(2)),(MARGIN_RIGHT-2),(baseLine),paint);
							  baseLine=baseLine+10;
						}
						paint.setTextSize(TOTAL_SIZE);
						canvas.drawText(String.format("%."+currencyNOD+"f", MasterCur.getDouble(2)),(MARGIN_RIGHT-2),MARGIN_TOP_LAST_TOTAL_FIELD,paint);	            	  
						paint.setTextSize(NORMAL_SIZE);
						canvas.drawLine(MARGIN_AMOUNT,(MARGIN_TOP_LAST_ITEMFIELD)+1,(MARGIN_RIGHT),(MARGIN_TOP_LAST_ITEMFIELD)+1,paint);
						paint.setFakeBoldText(false);
						drawDataColumn(HEADING_TOP,(MARGIN_TOP_LAST_TOTAL_FIELD+1));
						createHSNArea(HSNSummaryCur.getCount(), (MARGIN_TOP_LAST_TOTAL_FIELD+2),MasterCur.getDouble(2));
						createpageFooter();
					}else{
						baseLine = MARGIN_TOP_FOOTER_START;
						drawDataColumn(HEADING_TOP,MARGIN_TOP_FOOTER_START);
					}
				}
			}else{
				/*Next Subtotal print*/
				int tmpbl = (baseLine+(LedgerCur.getCount()*10))+10+10+HSNSUMMARYSIZE;
				if(!totalsPrinted && tmpbl< Math.min(MARGIN_TOP_FOOTER_START, MARGIN_TOP_LAST_ITEMFIELD + HSNSUMMARYSIZE)){
					DataSubTotalCur.moveToPosition(0);
					paint.setTextAlign(Align.RIGHT);
					paint.setFakeBoldText(true);
					canvas.drawText("Subtotal",(MARGIN_HSN-2),baseLine,paint);
					canvas.drawText(String.format("%." + currencyNOD + "f", DataSubTotalCur.getDouble(0)), (MARGIN_RIGHT - 2), (baseLine), paint);
					baseLine=baseLine+10;
					for (int z = 0; z < LedgerCur.getCount(); z++) {
						LedgerCur.moveToPosition(z);
						canvas.drawText(LedgerCur.getString(0),(MARGIN_HSN),(baseLine),paint);
						canvas.drawText(String.format("%."+currencyNOD+"f", LedgerCur.getDouble(2)),(MARGIN_RIGHT-2),(baseLine),paint);
						  baseLine=baseLine+10;
					}
					paint.setTextSize(TOTAL_SIZE);
					canvas.drawText(String.format("%."+currencyNOD+"f", MasterCur.getDouble(2)),(MARGIN_RIGHT-2),MARGIN_TOP_LAST_TOTAL_FIELD,paint);	            	  
					paint.setTextSize(NORMAL_SIZE);
					canvas.drawLine(MARGIN_AMOUNT,(MARGIN_TOP_LAST_ITEMFIELD)+1,(MARGIN_RIGHT),(MARGIN_TOP_LAST_ITEMFIELD)+1,paint);
					paint.setFakeBoldText(false);
					drawDataColumn(HEADING_TOP,(MARGIN_TOP_LAST_TOTAL_FIELD+1));
					createHSNArea(HSNSummaryCur.getCount(), (MARGIN_TOP_LAST_TOTAL_FIELD+2),MasterCur.getDouble(2));
					createpageFooter();
				}
			}
		}
		if(PageNo%2==0){
			paint.setColor(Color.BLACK);
		}else{
			paint.setColor(Color.BLACK);
		}
		page.getInfo();
		
	}
}
