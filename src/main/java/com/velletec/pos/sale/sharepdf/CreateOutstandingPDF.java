/*
 * Renders a customer's outstanding bills as a multi-page A4 PDF and writes it to a share folder
 * under the documents directory. The constructor takes a company cursor, a customer master cursor
 * and a bill detail cursor, works out the page count from the bill count, and then calls
 * createPdf. createPdf starts each page and hands it to drawPage, which draws the common header
 * through createPageHeaders and then up to 62 bill rows. lastPrintItemPosition lets each page
 * resume where the previous one stopped, so pages must be drawn in order. Errors inside createPdf
 * are logged rather than thrown, so the constructor returns even when no file was written.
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
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CreateOutstandingPDF {
	private final Context context;
	private final SQLiteDatabase db;
	private final AppDataStore dbUtils;
	private final Cursor CompanyCur;
	private final Cursor MasterCur;
	private final Cursor DetailCur;
	private String fileName;
	public int totalpages = 0;
	private Canvas canvas;
	private Paint paint;
	private final int MARGIN_LEFT = 40;
	private final int MARGIN_SL = 40;
	private final int MARGIN_ITEM_NAME = 60;
	private final int MARGIN_QTY = 390;
	private final int MARGIN_AMOUNT = 490;
	private final int MARGIN_TOP_START = 32;
	private final int MARGIN_TOP_ENDFIELD = 800;
	/**
	 * Rows always restart at this y after the header, whatever height the header reached. With
	 * rows 10 points apart and the rule that baseline + 10 must not pass 800, rows sit at 178
	 * through 788, which is 62 per page.
	 */
	private final int MARGIN_TOP_ITEM_START = 178;
	private final int MARGIN_TOP_FOOTER_START = 715;
	private final int NORMAL_SIZE = 8;
	private final int TITLE_SIZE  = 12;
	private final int MIDIUM_SIZE  = 10;
	private final int LARGE_SIZE  = 14;
	private final int TOTAL_SIZE  = 9;
	private final int HSNSUMMARYSIZE  = 0;
	private int HEADING_TOP = 0;
	private int pageWidth;
	private int pageHeight;
	/**
	 * Index of the last detail row drawn. It is carried from one drawPage call to the next, and
	 * each later page starts at this index + 1.
	 */
	private int lastPrintItemPosition = 0;
	/**
	 * Number of decimal places for amounts, replaced in the constructor from dbUtils and spliced
	 * into a "%.Nf" format string.
	 */
	private int currencyNOD = 2;
	Typeface typeface;
	public PdfDocument myPdfDocument;

	public CreateOutstandingPDF(Context context,  Cursor CompanyCur,  Cursor MasterCur, Cursor DetailCur, String fileName) {
		this.context = context;
		this.CompanyCur = CompanyCur;
		this.MasterCur = MasterCur;
		this.DetailCur = DetailCur;
		this.fileName = fileName;
		this.PageNo = 0;
		this.db = MRApplication.db;
		this.dbUtils = MRApplication.dbUtils;
		this.currencyNOD = this.dbUtils.getCurrencyDecimals();

		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
		// each row takes 10 units; a page holds 62 rows between the item start and the end field
		totalpages = (int) Math.ceil((( double ) ( DetailCur.getCount() * 10 )) / 620);
		// createPdf runs last because drawPage needs currencyNOD, typeface and totalpages set
		// above. For 130 bills, 1300 / 620 ≈ 2.10, which rounds up to 3 pages; with no bills
		// totalpages is 0 and no page is started.
		createPdf();
	}

	/**
	 * baseLine is the running y position: createPageHeaders advances it and drawPage resets it.
	 * rectfr and rectto are the top and bottom of the page frame.
	 */
	int baseLine, leftMargin, rectfr, rectto;
	private void createPageHeaders() {

		// Create page Header
		baseLine = MARGIN_TOP_START;
		// 296 is about half the 595-point page width, so the centred title sits mid-page.
		leftMargin = 296;

		CompanyCur.moveToFirst();
		MasterCur.moveToFirst();

		/////////////////////////////////////////////////
		// report title

		paint.setTextAlign(Paint.Align.CENTER);

		paint.setTextSize(TITLE_SIZE);
		paint.setStyle(Style.FILL);
		canvas.drawText("Outstanding Report", leftMargin, baseLine , paint);
		paint.setTextSize(NORMAL_SIZE);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText("Page "+PageNo+" of " + totalpages, pageWidth-32, baseLine+10 , paint);
		baseLine = baseLine + 12;

		rectfr = baseLine;
		// The frame starts at 44 and is 756 points tall, so it ends at 800, the same limit the row
		// loop stops at.
		rectto = baseLine +756;

		paint.setFakeBoldText(true);
		paint.setStyle(Style.STROKE);
		canvas.drawRect(MARGIN_LEFT, rectfr, pageWidth-30, rectto, paint);
		paint.setFakeBoldText(false);

		paint.setStyle(Style.FILL);

		///////////////////////////////////////////////
		// COMPANY NAME AND DETAILS

		paint.setTextAlign(Paint.Align.LEFT);

		// These two lines draw a small cell at the top right, with a divider at x = 418, to the
		// left of the date.
		canvas.drawLine(264, baseLine+14, pageWidth-30, baseLine+14, paint);
		canvas.drawLine(418, baseLine, 418 , baseLine+14, paint);

		paint.setTextSize(NORMAL_SIZE);
		canvas.drawText("" , 268, baseLine+10 , paint);

		paint.setFakeBoldText(true);
		canvas.drawText("" , 318, baseLine+10 , paint);


		paint.setFakeBoldText(true);
		canvas.drawText("DATE ", 422, baseLine+10 , paint);
		paint.setTextSize(TOTAL_SIZE);
		// The date is taken from the clock when the PDF is built, not from any cursor.
		SimpleDateFormat	formatter	=	new SimpleDateFormat("dd-MM-yyyy");
		String	stringDateData	=	formatter.format(	Calendar.getInstance().getTime()	);
		canvas.drawText(stringDateData, 462, baseLine+10 , paint);
		paint.setFakeBoldText(true);
		baseLine = baseLine +12;

		paint.setTextAlign(Paint.Align.LEFT);
		leftMargin = MARGIN_LEFT + 2;

		//Company/Shop Name
		paint.setTextSize(TITLE_SIZE);
		paint.setFakeBoldText(true);
		// Company columns 3 to 10 follow one per line, each 10 points lower, starting at y = 56.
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
		String pin = "";
		// When column 7 is only whitespace the pin line is drawn empty, but baseLine still
		// advances, so later lines keep their positions.
		if (CompanyCur.getString(7).trim().length() > 0)
			pin = "Pin :" + CompanyCur.getString(7).trim();
		canvas.drawText(pin, leftMargin, baseLine, paint);

		baseLine = baseLine + 10;
		canvas.drawText("Phone :"+CompanyCur.getString(8), leftMargin, baseLine, paint);

		baseLine = baseLine + 10;
		canvas.drawText("Mob :"+CompanyCur.getString(9), leftMargin, baseLine, paint);

		baseLine = baseLine + 10;
		canvas.drawText("Email :"+CompanyCur.getString(10), leftMargin, baseLine, paint);

		baseLine = baseLine + 10;
		// The tax number is drawn only when gstTax is not 1000 and the company is not
		// unregistered. A gstTax of 1 gives "GSTIN :" and any other value gives "TRN :". baseLine
		// moves only when the line is drawn, so the header is then 10 points taller.
		if(Utils.getApplicationFeatures().gstTax!=1000) {
			if(!dbUtils.isUnregisteredCompany()) {
				String gstrnotxt = Utils.getApplicationFeatures().gstTax == 1 ? "GSTIN :" : "TRN :";
				canvas.drawText(gstrnotxt + CompanyCur.getString(12), leftMargin, baseLine, paint);
				baseLine = baseLine + 10;
			}
		}

		// customer block sits beside the company details and leaves baseLine untouched
		int customerLine = MARGIN_TOP_START + 12 + 25;
		paint.setFakeBoldText(false);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("Customer Name", 278, customerLine, paint);
		paint.setFakeBoldText(true);
		customerLine = customerLine + 10;
		canvas.drawText(MasterCur.getString(2), 278, customerLine, paint);

		paint.setFakeBoldText(false);
		customerLine = customerLine + 10;
		canvas.drawText("Outstanding (Tally) :", 278, customerLine, paint);

		paint.setFakeBoldText(true);

		String currency = MasterCur.getString(7)+" ";
		// Column 5 is printed as its magnitude after the column 7 text; with currencyNOD 2, a
		// value of -1234.5 prints as "1234.50".
		canvas.drawText(currency+(String.format("%."+currencyNOD+"f",(MasterCur.getDouble(5)<0? MasterCur.getDouble(5) * -1 :  MasterCur.getDouble(5)))), 350, customerLine, paint);

		paint.setFakeBoldText(false);

		paint.setTextAlign(Paint.Align.LEFT);

		///////////////////////////////////////////////

		///////////////////////////////////////////////

		canvas.drawLine(264, MARGIN_TOP_START+12, 264, baseLine, paint);
		canvas.drawLine(leftMargin-2, baseLine, pageWidth-30, baseLine, paint);
		canvas.drawText("SLN", MARGIN_SL + 4, baseLine+10, paint);
		canvas.drawText("VOUCHER NO", MARGIN_ITEM_NAME +10, baseLine+10, paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText("Bill Date", MARGIN_QTY-2, baseLine+10, paint);
		canvas.drawText("Dues", MARGIN_AMOUNT-2, baseLine+10, paint);
		canvas.drawText("AMOUNT", pageWidth-32, baseLine+10, paint);
		/////////////////////////////////////////////////
		HEADING_TOP = baseLine;
		baseLine = baseLine + 22;
		canvas.drawLine(leftMargin-2, baseLine, pageWidth-30, baseLine, paint);

		paint.setTextAlign(Paint.Align.LEFT);

		baseLine = baseLine + 10;
	}

	int PageNo = 0;

	@TargetApi(19)
	private void drawPage(PdfDocument.Page page, int pageNumber) {
		canvas = page.getCanvas();

		PdfDocument.PageInfo mypageInfo;

		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(0.5f);       // stroke thickness

		paint.setTypeface(typeface);
		// createPdf passes the 0-based loop index; this increment gives the printed page number
		// and the page-1 test below.
		pageNumber++; // Make sure page numbers start at 1
		PageNo = pageNumber;

		////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// PAGE HEADERS HERE
		///////////////////////////////////
		createPageHeaders();
		////////////////////////////////////////////////////////////////////////////////////////////////////////////

		leftMargin = MARGIN_LEFT;

		////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// OUTSTANDING BILLS HERE
		///////////////////////////////////
		if(pageNumber==1){
			// The first page always starts at row 0 and sets lastPrintItemPosition afresh.
			baseLine = MARGIN_TOP_ITEM_START;
			if (DetailCur.getCount() > 0) {
				for (int i = 0;i < DetailCur.getCount(); i++) {
					DetailCur.moveToPosition(i);
					// The check comes before lastPrintItemPosition is updated, so a row that does
					// not fit is not recorded and the next page begins with it.
					if(baseLine+10>MARGIN_TOP_ENDFIELD) {
						break;
					}

					lastPrintItemPosition = i;
					paint.setTextAlign(Paint.Align.LEFT);
					String ItemName = DetailCur.getString(2);
					// The serial is the row index + 1, so numbering continues across pages.
					canvas.drawText(String.valueOf(i + 1), MARGIN_LEFT + 10, baseLine, paint);
					canvas.drawText(ItemName, MARGIN_ITEM_NAME + 10, baseLine, paint);

					paint.setTextAlign(Paint.Align.RIGHT);
					canvas.drawText(DetailCur.getString(1), MARGIN_QTY-2, baseLine, paint);
					canvas.drawText(String.valueOf(DetailCur.getInt(8))+" Days", MARGIN_AMOUNT-2, baseLine, paint);
					// Negative amounts are shown without their sign; column 6 follows after a
					// space.
					if(DetailCur.getDouble(3)<0) {
						canvas.drawText(String.format("%." + currencyNOD + "f", (DetailCur.getDouble(3) * -1)) + " " + DetailCur.getString(6), pageWidth - 32, baseLine, paint);
					}else {
						canvas.drawText(String.format("%." + currencyNOD + "f", (DetailCur.getDouble(3))) + " " + DetailCur.getString(6), pageWidth - 32, baseLine, paint);
					}

					paint.setFakeBoldText(false);

					baseLine = baseLine + 10;
				}
			}
		}else{
			baseLine = MARGIN_TOP_ITEM_START;
			if (DetailCur.getCount() > 0) {
				// Continues from the row after the last one drawn on the previous page, which only
				// works because createPdf draws pages in ascending order.
				for (int i = lastPrintItemPosition+1; i < DetailCur.getCount(); i++) {
					DetailCur.moveToPosition(i);
					if(baseLine+10>MARGIN_TOP_ENDFIELD) {
						break;
					}

					lastPrintItemPosition = i;
					paint.setTextAlign(Paint.Align.LEFT);
					String ItemName = DetailCur.getString(2);
					canvas.drawText(String.valueOf(i + 1), MARGIN_LEFT + 10, baseLine, paint);
					canvas.drawText(ItemName, MARGIN_ITEM_NAME + 10, baseLine, paint);

					paint.setTextAlign(Paint.Align.RIGHT);
					canvas.drawText(DetailCur.getString(1), MARGIN_QTY-2, baseLine, paint);
					canvas.drawText(String.valueOf(DetailCur.getInt(8))+" Days", MARGIN_AMOUNT-2, baseLine, paint);
					if(DetailCur.getDouble(3)<0) {
						canvas.drawText(String.format("%." + currencyNOD + "f", (DetailCur.getDouble(3) * -1)) + " " + DetailCur.getString(6), pageWidth - 32, baseLine, paint);
					}else {
						canvas.drawText(String.format("%." + currencyNOD + "f", (DetailCur.getDouble(3))) + " " + DetailCur.getString(6), pageWidth - 32, baseLine, paint);
					}

					paint.setFakeBoldText(false);

					baseLine = baseLine + 10;
				}
			}
		}
		if ((pageNumber % 2) == 0){
			paint.setColor(Color.BLACK);
		}else{
			paint.setColor(Color.BLACK);
		}

		mypageInfo = page.getInfo();
	}

	@TargetApi(19)
	public void createPdf() {
		// create a new document
		myPdfDocument = new PdfDocument();

		// 595 × 842 is A4 in PostScript points.
		pageWidth = 595;
		pageHeight = 842;

		FileOutputStream os = null;
		try {
			File mydir;
			// API 30 and later get the public Documents directory; older builds form the same
			// Documents/MPOS2.O/Share/ path under external storage by hand.
			if (Build.VERSION.SDK_INT >= 30) {

				mydir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS	+	"/MPOS2.O/Share/");

			} else {

				mydir = new File(	Environment.getExternalStorageDirectory().getAbsoluteFile()	+ File.separator + Environment.DIRECTORY_DOCUMENTS	+	"/MPOS2.O/Share/");
			}

			if (!mydir.exists()) {
				mydir.mkdirs();
			}


			Utils.deleteFiles(mydir);
			// The exists check is repeated after Utils.deleteFiles so the directory is present
			// before the file is opened.
			if (!mydir.exists()) {
				mydir.mkdirs();
			}

			// FileOutputStream truncates any existing file with this name.
			File storagePath =  new File(mydir, fileName);
			os = new FileOutputStream(storagePath);
			try {

			PdfDocument.PageInfo pageInfo;
			for(int i=0; i<totalpages; i++){
				pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
				PdfDocument.Page page = myPdfDocument.startPage(pageInfo);
				drawPage(page, i);
				myPdfDocument.finishPage(page);
			}

			// The document is written only after every page has been finished.
			myPdfDocument.writeTo(os);
			os.close();
			} catch (Exception e) {
				// A page or write that failed leaves no file behind, so nothing half-drawn is shared.
				os.close();
				storagePath.delete();
				throw e;
			}
		} catch (Exception e) {
			// The exception is logged and not rethrown, so the caller gets no signal that the file
			// is missing.
			Log.e("PDFCreator", "DocumentException:" + e);
		} finally {
			if (os != null) {
				try {
					// This close also covers a stream that is still open on any other path;
					// closing an already closed FileOutputStream does nothing.
					os.close();
				} catch (IOException ignored) {
				}
			}
			// The document is closed on every path, success or failure.
			myPdfDocument.close();
		}
	}
}
