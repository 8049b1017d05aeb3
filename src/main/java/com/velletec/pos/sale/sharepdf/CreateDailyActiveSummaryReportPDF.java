/*
 * Builds a one-page PDF summary of a day's totals and writes it to a share folder on external
 * storage, all from the constructor. The constructor stores the two cursors and the totals object,
 * reads decimal places and feature flags, then calls createPdf. createPdf opens the output file,
 * starts each PdfDocument page and hands it to drawPage. drawPage sets the shared canvas and paint
 * fields, calls createPageHeaders for the boxed header, then draws the totals sections. The
 * baseLine field carries the vertical drawing position from one step to the next, so these calls
 * must run in this order.
 */
package com.velletec.pos.sale.sharepdf;

import app.data.AppDataStore;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreateDailyActiveSummaryReportPDF {

	private final Context context;
	private final SQLiteDatabase db;
	private final AppDataStore dbUtils;
	/**
	 * Both cursors belong to the caller and neither is closed here; only their first row is read.
	 * The company columns used are 3 to 10 and 12, and the master columns used are 0 to 2.
	 */
	private final Cursor CompanyCur;
	private Cursor MasterCur; 
	private DailyAcitveTransactionSummaryData data;
	private String fileName;
	/**
	 * Although public, it is closed in the finally block of createPdf, which runs during
	 * construction, so it is already closed when the constructor returns.
	 */
	public PdfDocument myPdfDocument ;
	/**
	 * Set in the constructor to 595 by 842, the A4 size in the PostScript points PdfDocument uses;
	 * every x and y below is in these units, with y growing downward.
	 */
	private int pageHeight ;
	private int pageWidth ;
	public int totalpages = 0;
	private Canvas canvas;
	private Paint paint;
	Typeface typeface;
	private final int MARGIN_LEFT = 40;
	private final int MARGIN_SL = 40;
	private final int MARGIN_ITEM_NAME = 60;
	
	private final int MARGIN_TOP_START = 32;
	private final int MARGIN_TOP_ENDFIELD = 800;
	private final int MARGIN_TOP_ITEM_START = 178;
	private final int NORMAL_SIZE = 8;
	private final int TITLE_SIZE = 12;
	/**
	 * Shared drawing state: baseLine is the current text y, rectTop and rectBottom bound the outer
	 * box, and leftMargin is reused for several x positions; each method leaves them set for the
	 * next one.
	 */
	int baseLine, rectTop, rectBottom, leftMargin;
	int PageNo;
	
	/**
	 * Decimal places for every amount; the constructor replaces the default of 2 with the store's
	 * setting.
	 */
	private int currencyNOD = 2;
	private ApplicationPermissions permissions;

	public CreateDailyActiveSummaryReportPDF(Context context, Cursor CompnayCur, Cursor MasterCur, DailyAcitveTransactionSummaryData data , String fileName) {

		this.context = context;
		this.CompanyCur = CompnayCur;
		this.MasterCur = MasterCur;
		this.data = data;
		this.fileName = fileName;
		this.PageNo = 0;
		this.pageHeight = 842;
		this.pageWidth = 595;
		this.db = MRApplication.db;
		this.dbUtils = MRApplication.dbUtils;
		this.currencyNOD = dbUtils.getCurrencyDecimals();
		this.permissions = Utils.getApplicationFeatures();
		this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");

		// ceil(200 / 622) is ceil(0.32...), which is 1, so exactly one page is drawn and the
		// header reads Page 1 of 1.
		this.totalpages = (int) Math.ceil((double) 200 / (double) 622);

		// open a new document
		createPdf();
	}

	/**
	 * Draws the header for a page and leaves baseLine just below the column heading row; it relies
	 * on canvas and paint already being set by drawPage.
	 */
	private void createPageHeaders() {
		// Page Header------

		baseLine = MARGIN_TOP_START;

		leftMargin = 296;

		// Both cursors are moved back to their first row on every call, so each page repeats the
		// same details.
		CompanyCur.moveToFirst();
		MasterCur.moveToPosition(0);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TITLE_SIZE);
		paint.setStyle(Paint.Style.FILL);
		// Centered on x 296, close to the middle of the 595-wide page.
		canvas.drawText("Daily Active Summary Report", leftMargin, baseLine , paint);

		paint.setTextSize(NORMAL_SIZE);
		paint.setTextAlign(Paint.Align.RIGHT);
		// Right-aligned at 563, just inside the box's right edge at 565, and drawn at y 42 from
		// the starting baseline of 32.
		canvas.drawText("Page " + PageNo + " of " + totalpages , 563, baseLine+10, paint);

		// With a start of 32 the box runs from y 44 to 800; the literal 44 used for the divider
		// near the end of this method matches rectTop and must change if MARGIN_TOP_START does.
		rectTop = (baseLine = baseLine + 12);
		rectBottom = baseLine + 756;
		// print a rectangle
		paint.setFakeBoldText(true);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(MARGIN_LEFT, rectTop, 565, rectBottom, paint);
		paint.setFakeBoldText(false);
		paint.setStyle(Paint.Style.FILL);

		paint.setTextAlign(Paint.Align.LEFT);
		// first box  line
		canvas.drawLine(MARGIN_LEFT + 224, baseLine + 14, 565, baseLine + 14, paint);
		// second box between line
		canvas.drawLine(418, baseLine, 418, baseLine + 14, paint);

		paint.setTextSize(NORMAL_SIZE);
		// The godown and date share the top-right cell, 10 below rectTop.
		canvas.drawText("Godown", MARGIN_LEFT + 228, baseLine + 10, paint);
		paint.setFakeBoldText(true);
		canvas.drawText(MasterCur.getString(0), MARGIN_LEFT + 278, baseLine + 10, paint); // location code
		paint.setFakeBoldText(true);
		canvas.drawText("DATE ", 422, baseLine + 10, paint);
		
		// Master column 1 is trimmed and read as year-month-day with dashes, then redrawn as
		// day/month/year with slashes.
		DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		
		
		try {
			date = originalFormat.parse(MasterCur.getString(1).trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
		
		paint.setTextSize(NORMAL_SIZE + 1);
		
		canvas.drawText(formattedDate, 462, baseLine + 10, paint);
		
		paint.setFakeBoldText(true);

		// the user row is placed relative to the header row
		int userBaseLine = baseLine;

		//start Company Details------
		baseLine = baseLine + 12;
		paint.setTextAlign(Paint.Align.LEFT);
		leftMargin = 42;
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
		// When column 7 is blank after trimming, an empty string is drawn instead of the Pin
		// label, but the row still takes its 10 units.
		canvas.drawText(CompanyCur.getString(7).trim().length() > 0 ? "Pin :" + CompanyCur.getString(7).trim() : "", leftMargin, baseLine, paint);
		baseLine = baseLine + 10;
		canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin, baseLine, paint);
		baseLine = baseLine + 10;
		canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin, baseLine, paint);
		baseLine = baseLine + 10;
		canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin, baseLine, paint);
		baseLine = baseLine + 10;

		// The tax number row is drawn only when the gstTax feature differs from 1000 and the
		// company is registered; gstTax 1 labels it GSTIN and any other value TRN. Without this
		// row, the company block ends at baseLine 136: the name is at 56, followed by eight
		// 10-unit steps.
		if(Utils.getApplicationFeatures().gstTax  != 1000 &&  !dbUtils.isUnregisteredCompany()){

			canvas.drawText((Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :") + CompanyCur.getString(12), leftMargin, baseLine, paint);

			baseLine = baseLine + 10;
		}

		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.LEFT);
		// The user row is drawn after the company block but is placed 25 below the header row, at
		// y 69 with the default start.
		canvas.drawText("User", MARGIN_LEFT + 228, userBaseLine + 25, paint);
		canvas.drawText(MasterCur.getString(2).trim(), MARGIN_LEFT + 278, userBaseLine + 25, paint);
		paint.setFakeBoldText(false);
		paint.setTextAlign(Paint.Align.LEFT);
		// The column divider runs from the box top down to the end of the company block, whose
		// height depends on the tax row.
		canvas.drawLine(MARGIN_LEFT + 224, 44, MARGIN_LEFT + 224, baseLine, paint);
		canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, paint);
		canvas.drawText("", MARGIN_SL + 4, baseLine + 10, paint);
		canvas.drawText("PARTICULARS", MARGIN_ITEM_NAME + 10, baseLine + 10, paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText("AMOUNT", MARGIN_LEFT + 523, baseLine + 10, paint);
		// After the heading row, baseLine moves to 158 without the tax row or to 168 with it, and
		// this method finishes 10 lower.
		baseLine = baseLine + 22;		
		canvas.drawLine(MARGIN_LEFT, baseLine, 565, baseLine, paint);

		paint.setTextAlign(Paint.Align.LEFT);
		baseLine += 10;
	}	

	
	/**
	 * Each call builds a fresh Paint, so styles set on an earlier page do not carry over.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void drawPage(PdfDocument.Page page, int pageNumber) {
		canvas = page.getCanvas();

		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0.5f);
		paint.setTypeface(typeface);

		// PageNo is 1-based for the header text, while pageNumber is the 0-based index passed in
		// by createPdf.
		PageNo = pageNumber + 1;

		//Start Page Header		
		createPageHeaders();

		leftMargin = MARGIN_LEFT;
		
		// Totals are drawn only on the first page. They start at a fixed y of 188 that overrides
		// whatever createPageHeaders left, so the body position does not follow the header height.
		if(pageNumber == 0){
			baseLine = MARGIN_TOP_ITEM_START + 10;
			if(permissions.sales == 1){
				baseLine += 10;
				paint.setFakeBoldText(true);
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText("SALES", MARGIN_ITEM_NAME, baseLine, paint);
				baseLine += 10;
				paint.setFakeBoldText(false);
				canvas.drawText("Credit Sales AMT",MARGIN_ITEM_NAME + 40 , baseLine, paint);
				paint.setTextAlign(Paint.Align.RIGHT);
				// Each amount is formatted by String.format with currencyNOD decimals in the
				// default locale, so 2 decimals turn 1234.5 into 1234.50; amounts are
				// right-aligned at 563 and labels start at x 100.
				canvas.drawText(String.format("%."+currencyNOD+"f",data.salesCreditTotAMT), 563, baseLine, paint);
				baseLine += 10;
				
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText("Cash Sales AMT",MARGIN_ITEM_NAME + 40 , baseLine, paint);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(String.format("%."+currencyNOD+"f",data.salesCashTotAMT), 563, baseLine, paint);
				paint.setTextAlign(Paint.Align.LEFT);
				baseLine += 10;
				canvas.drawText("UPI Sales AMT",MARGIN_ITEM_NAME + 40 , baseLine, paint);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(String.format("%."+currencyNOD+"f",data.salesUPITotAMT), 563, baseLine, paint);
				paint.setTextAlign(Paint.Align.LEFT);
				baseLine += 10;
				canvas.drawText("Card Sales AMT",MARGIN_ITEM_NAME + 40 , baseLine, paint);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(String.format("%."+currencyNOD+"f",data.salesCardTotAMT), 563, baseLine, paint);
				
				paint.setFakeBoldText(true);
				paint.setTextAlign(Paint.Align.LEFT);
				baseLine += 10;
				canvas.drawText("Total Sales AMT",MARGIN_ITEM_NAME + 40 , baseLine, paint);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(String.format("%."+currencyNOD+"f",data.salesTotAMT), 563, baseLine, paint);
				paint.setFakeBoldText(false);
			}
			
			// Each later section draws a separator 10 below the previous row, then steps down 20
			// for its title and 10 for each row; a section whose permission is off draws nothing
			// and takes no space.
			if(permissions.salesOrder == 1){
				canvas.drawLine(MARGIN_LEFT, baseLine + 10, 565, baseLine + 10, paint);
				paint.setFakeBoldText(true);
				paint.setTextAlign(Paint.Align.LEFT);
				baseLine += 20;
				canvas.drawText("ORDER", MARGIN_ITEM_NAME, baseLine, paint);
				paint.setFakeBoldText(false);
				baseLine += 10;
				canvas.drawText("Sales Order AMT",MARGIN_ITEM_NAME + 40 , baseLine, paint);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(String.format("%."+currencyNOD+"f",data.orderTotAMT), 563, baseLine, paint);
			}
			
			if(permissions.receipt == 1){
				canvas.drawLine(MARGIN_LEFT, baseLine + 10, 565, baseLine + 10, paint);
				paint.setFakeBoldText(true);
				paint.setTextAlign(Paint.Align.LEFT);
				baseLine += 20;
				canvas.drawText("RECEIPT", MARGIN_ITEM_NAME, baseLine, paint);
				paint.setFakeBoldText(false);
				baseLine += 10;
				canvas.drawText("Cash Receipt AMT",MARGIN_ITEM_NAME + 40 , baseLine, paint);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(String.format("%."+currencyNOD+"f",data.CashTotAMT), 563, baseLine, paint);
				
				paint.setTextAlign(Paint.Align.LEFT);
				baseLine += 10;
				canvas.drawText("Cheque Receipt AMT",MARGIN_ITEM_NAME + 40 , baseLine, paint);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(String.format("%."+currencyNOD+"f",data.ChequeTotAMT), 563, baseLine, paint);
				
				paint.setTextAlign(Paint.Align.LEFT);
				baseLine += 10;
				canvas.drawText("UPI Receipt AMT",MARGIN_ITEM_NAME + 40 , baseLine, paint);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(String.format("%."+currencyNOD+"f",data.UPITotAMT), 563, baseLine, paint);
				
				// The discount row appears only when the store reports that receipts carry
				// discounts, which pushes the total row down by one line.
				if(dbUtils.isAddDiscInReceipt()) {
					paint.setTextAlign(Paint.Align.LEFT);
					baseLine += 10;
					canvas.drawText("Total Disc AMT",MARGIN_ITEM_NAME + 40 , baseLine, paint);
					paint.setTextAlign(Paint.Align.RIGHT);
					canvas.drawText(String.format("%."+currencyNOD+"f",data.receiptTotDiscAMT), 563, baseLine, paint);
				}
				
				paint.setFakeBoldText(true);
				paint.setTextAlign(Paint.Align.LEFT);
				baseLine += 10;
				canvas.drawText("Total Receipt AMT",MARGIN_ITEM_NAME + 40 , baseLine, paint);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(String.format("%."+currencyNOD+"f",data.receiptTotAMT), 563, baseLine, paint);
				paint.setFakeBoldText(false);
			}
			
			if(permissions.payment == 1){
				canvas.drawLine(MARGIN_LEFT, baseLine + 10, 565, baseLine + 10, paint);
				paint.setFakeBoldText(true);
				paint.setTextAlign(Paint.Align.LEFT);
				baseLine += 20;
				canvas.drawText("PAYMENT", MARGIN_ITEM_NAME, baseLine, paint);
				paint.setFakeBoldText(false);
				baseLine += 10;
				canvas.drawText("Cash Payment AMT",MARGIN_ITEM_NAME + 40 , baseLine, paint);				
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(String.format("%."+currencyNOD+"f",data.payCashTotAMT), 563, baseLine, paint);
				
				paint.setTextAlign(Paint.Align.LEFT);
				baseLine += 10;
				canvas.drawText("Cheque Payment AMT",MARGIN_ITEM_NAME + 40 , baseLine, paint);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(String.format("%."+currencyNOD+"f",data.payChequeTotAMT), 563, baseLine, paint);
				
				paint.setFakeBoldText(true);
				paint.setTextAlign(Paint.Align.LEFT);
				baseLine += 10;
				canvas.drawText("Total Payment AMT",MARGIN_ITEM_NAME + 40 , baseLine, paint);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(String.format("%."+currencyNOD+"f",data.payTotAMT), 563, baseLine, paint);
				paint.setFakeBoldText(false);
			}
			
			// Expenses are drawn whatever the permissions are.
			canvas.drawLine(MARGIN_LEFT, baseLine + 10, 565, baseLine + 10, paint);
			paint.setFakeBoldText(true);
			paint.setTextAlign(Paint.Align.LEFT);
			baseLine += 20;
			canvas.drawText("EXPENSES", MARGIN_ITEM_NAME, baseLine , paint);
			baseLine += 10;
			paint.setFakeBoldText(false);
			canvas.drawText("Total Exp.AMT",MARGIN_ITEM_NAME + 40 , baseLine, paint);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(String.format("%."+currencyNOD+"f",data.pettyExpToT), 563, baseLine, paint);

			if(permissions.salesReturn == 1){
				canvas.drawLine(MARGIN_LEFT, baseLine + 10, 565, baseLine + 10, paint);
				paint.setFakeBoldText(true);
				paint.setTextAlign(Paint.Align.LEFT);
				baseLine += 20;
				canvas.drawText("SALES RETURN", MARGIN_ITEM_NAME, baseLine, paint);
				baseLine += 10;
				paint.setFakeBoldText(false);
				canvas.drawText("Sales Return AMT",MARGIN_ITEM_NAME + 40 , baseLine , paint);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(String.format("%."+currencyNOD+"f",data.srTotAMT), 563, baseLine, paint);
			}
			//draw line after row
			canvas.drawLine(MARGIN_LEFT, baseLine + 10, 565, baseLine + 10, paint);					
		}
		if (PageNo % 2 == 0) {
			paint.setColor(Color.BLACK);
		}
		else{
			
			paint.setColor(Color.BLACK);
		}
		page.getInfo();		
	}
	
	/**
	 * The file is written under a Share folder in the public Documents directory. From Android 11
	 * (API level R) the folder comes from getExternalStoragePublicDirectory; on earlier versions
	 * the path is built from the external storage root.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void createPdf() {
		myPdfDocument = new PdfDocument();

		try {
			File sdCardDir ;
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				sdCardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
			}else {
				sdCardDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
			}
			if (!sdCardDir.exists()) {
				sdCardDir.mkdirs();
			}
			// mkdirs is repeated after Utils.deleteFiles so that the folder exists again if that
			// call removed it.
			Utils.deleteFiles(sdCardDir);
			if (!sdCardDir.exists()) {
				sdCardDir.mkdirs();
			}

			File file = new File(sdCardDir, fileName);
			// The stream is opened before any page is drawn, so the file exists while the pages
			// are still being rendered.
			try (FileOutputStream myFileOutPutStream = new FileOutputStream(file)) {

			// PageInfo takes the 0-based index as its page number, and each page must be finished
			// before the next startPage call.
			for (int i = 0; i < totalpages; i++) {
				// create a page description
				PdfDocument.PageInfo myPageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
				// start a page
				PdfDocument.Page page = myPdfDocument.startPage(myPageInfo);

				// draw something on the page
				drawPage(page, i);

				// finish the page
				myPdfDocument.finishPage(page);
			}

			// write the document content
			myPdfDocument.writeTo(myFileOutPutStream);
			myFileOutPutStream.close();
			} catch (Exception e) {
				// A page or write that failed leaves no file behind, so nothing half-drawn is shared.
				file.delete();
				// The rethrow reaches the outer catch below instead of escaping createPdf.
				throw e;
			}
		} catch (Exception e) {
			// Failures are logged and not rethrown; the caller sees only that the file is missing.
			Log.e("PDFCreator", "DocumentException:" + e);
		} finally {
			// close the document
			myPdfDocument.close();
		}

	}

}
