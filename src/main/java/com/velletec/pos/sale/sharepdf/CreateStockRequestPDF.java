/*
 * Renders a stock request as a multi-page A4 PDF from three database cursors and writes it to a
 * shared documents folder on external storage. The constructor stores the cursors, derives the
 * page count from the detail row count and at once runs createPdf. createPdf starts each page in
 * turn, hands it to drawPage and finally writes and closes the document. drawPage redraws the
 * header block and column grid through createPageHeaders on every page, then lists item rows from
 * the detail cursor. Pages must be drawn in order, because lastPrintItemPosition carries the index
 * of the last printed row from one page to the next.
 */
package com.velletec.pos.sale.sharepdf;

import app.data.AppDataStore;

import android.annotation.SuppressLint;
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
import com.velletec.pos.sale.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;

@SuppressLint("SimpleDateFormat")
public class CreateStockRequestPDF {

	/**
	 * Layout positions in PDF points on a 595 by 842 page. The item rows use the top and end-field
	 * limits, so changing them changes how many rows fit on a page and how totalpages must be
	 * computed.
	 */
	private final int MARGIN_LEFT=40;
	private final int MARGIN_SL=40;
	private final int MARGIN_ITEM_NAME=60;
	private final int MARGIN_QTY=540-60;
	private final int MARGIN_UNIT=530;
	private final int MARGIN_TOP_START=32;
	private final int MARGIN_TOP_ENDFIELD=800;
	private final int MARGIN_TOP_ITEM_START=178;
	private final int MARGIN_TOP_FOOTER_START=715;
	private final int NORMAL_SIZE=8;
	private final int TITLE_SIZE=12;
	private final int MIDIUM_SIZE=10;
	private final int LARGE_SIZE=14;
	private final int TOTAL_SIZE=9;
	private final int HSNSUMMARYSIZE=0;
	/**
	 * HEADING_TOP is set by createPageHeaders to the y of the column heading line, and
	 * drawDataColumn reads it. lastPrintItemPosition is the detail index of the last row drawn and
	 * survives between drawPage calls.
	 */
	private int HEADING_TOP=0,lastPrintItemPosition=0;
	private int currencyNOD=2;

	public PdfDocument myPdfDocument;
	public int totalpages=0;
	Typeface typeface;
	private Paint paint;
	private Canvas canvas;
	private final Context context;
	int PageNo;
	private String fileName;
	/**
	 * All three cursors are read at fixed column indexes. Only the first row of the company and
	 * master cursors is used, while the detail cursor supplies one PDF row per record.
	 */
	private final Cursor CompanyCur,MasterCur,DetailsCur;
	private int pageHeight,pageWidth;

	private final SQLiteDatabase db;
	private final AppDataStore dbUtils;
	/**
	 * Drawing cursor shared by the header and row code. Each step advances baseLine and then reads
	 * it back as the y position of the next line.
	 */
	int leftMargin,rectto,rectfr,baseLine;

	@SuppressLint("DefaultLocale")
	public CreateStockRequestPDF(Context mcontext, Cursor companyCur, Cursor tblMaster,
			Cursor tblSalesDetails,String filename) {

		context = mcontext;
		CompanyCur = companyCur;
		MasterCur = tblMaster;
		DetailsCur = tblSalesDetails;
		fileName=filename;
		PageNo = 0;
		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;

		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
		// each page holds 52 item rows, drawn 12 points apart from 178 while the row stays within 800
		totalpages = (int) Math.ceil((double)DetailsCur.getCount()/52);
		// The whole document is built and written inside the constructor, so the cursors must
		// already be positioned on valid data when the object is created.
		createPdf();
	}

	/**
	 * Draws the parts repeated on every page: the title, the page counter, the outer border, the
	 * voucher and date box, company details, godown, and column headings. It then draws the
	 * vertical column rules.
	 */
	@SuppressLint("NewApi")
	private void createPageHeaders(){
		baseLine=32;
		leftMargin=565-269;
		// The header reads the first row of the company and master cursors on every page, whatever
		// position they were left at.
		CompanyCur.moveToFirst();
		MasterCur.moveToFirst();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TITLE_SIZE);
		paint.setStyle(Paint.Style.FILL);	

		canvas.drawText("STOCK REQUEST", leftMargin, baseLine,paint);
		paint.setTextSize(NORMAL_SIZE);
		paint.setTextAlign(Paint.Align.RIGHT);
		// PageNo is already 1-based here, for example "Page 2 of 3", so drawPage must set it
		// before calling this method.
		canvas.drawText("Page "+PageNo + " of " + totalpages,565-2, baseLine+10,paint);
		baseLine=baseLine+MARGIN_TOP_START-20;
		rectfr=baseLine;
		// With baseLine at 44, the border runs from y 44 to 800. This matches MARGIN_TOP_ENDFIELD,
		// so item rows stay inside it.
		rectto=baseLine+756;

		paint.setFakeBoldText(true);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(40,rectfr , 565, rectto, paint);

		paint.setFakeBoldText(false);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		
		canvas.drawLine(264, baseLine+14, 565,baseLine+14, paint);
		canvas.drawLine(418, baseLine+0, 418,baseLine+14, paint);

		paint.setTextSize(NORMAL_SIZE);
		canvas.drawText("V.NO", 264+4, baseLine+10,paint);
		paint.setFakeBoldText(true);
		canvas.drawText(MasterCur.getString(0).trim(),264+54, baseLine+10,paint);
		paint.setFakeBoldText(true);
		canvas.drawText("DATE ",418+4, baseLine+10,paint);

		paint.setTextSize(TOTAL_SIZE);
		canvas.drawText(MasterCur.getString(1).trim(),418+44, baseLine+10,paint);
		paint.setFakeBoldText(true);


		baseLine=baseLine+12;
		
		paint.setTextAlign(Paint.Align.LEFT);
		leftMargin=40+2;	

		paint.setTextSize(TITLE_SIZE);
		paint.setFakeBoldText(true);
		canvas.drawText(CompanyCur.getString(3), leftMargin, baseLine,paint);
		paint.setFakeBoldText(false);
		paint.setTextSize(NORMAL_SIZE);	
		baseLine=baseLine+10;
		canvas.drawText(CompanyCur.getString(4), leftMargin, baseLine,paint);
		baseLine=baseLine+10;
		canvas.drawText(CompanyCur.getString(5), leftMargin, baseLine,paint);
		baseLine=baseLine+10;
		canvas.drawText(CompanyCur.getString(6), leftMargin, baseLine,paint);
		baseLine=baseLine+10;
		// An empty pin code prints nothing instead of a bare "Pin :" label.
		canvas.drawText(CompanyCur.getString(7).trim().length()>0?"Pin :"+CompanyCur.getString(7).trim():"", leftMargin, baseLine,paint);
		baseLine=baseLine+10;
		canvas.drawText("Phone :"+ CompanyCur.getString(8), leftMargin, baseLine,paint);
		baseLine=baseLine+10;
		canvas.drawText("Mob :"+CompanyCur.getString(9), leftMargin, baseLine,paint);
		baseLine=baseLine+10;
		canvas.drawText("Email :"+CompanyCur.getString(10), leftMargin, baseLine,paint);
		baseLine=baseLine+10;
		
		// The GSTIN line and its extra 10 points are added only for a GST-enabled setup with a
		// registered company. This moves every line below it down.
		if(Utils.getApplicationFeatures().gstTax!=1000 && !dbUtils.isUnregisteredCompany()){
			canvas.drawText(("GSTIN :"+CompanyCur.getString(12)),leftMargin, baseLine,paint);
			baseLine=baseLine+10;
		}
		
		// The godown is placed at a fixed offset from the border top, to the right of the divider
		// at x 264, so it does not depend on how many company lines were drawn.
		canvas.drawText("GODOWN : "+MasterCur.getString(3).trim(),272,rectfr+25, paint);

		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawLine(264, rectfr,264,baseLine, paint);
		
		canvas.drawLine(40, baseLine,565, baseLine, paint);
		
		canvas.drawText("SLN", 44, baseLine+10, paint);
		canvas.drawText("ITEM NAME", 70, baseLine+10, paint);

		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("QUANTITY", leftMargin+480, baseLine+10, paint);
		
		paint.setTextAlign(Paint.Align.LEFT);
		// Worked example with a GSTIN line: baseLine reaches 146 here, the second rule lands at
		// 168, and rows start at 178. Without GSTIN the rows still start at the fixed 178, leaving
		// a wider gap.
		HEADING_TOP=baseLine;
		baseLine=baseLine+22;
		canvas.drawLine(40, baseLine,565, baseLine, paint);
		
		paint.setTextAlign(Paint.Align.LEFT);
		baseLine=baseLine+10;
		drawDataColumn();
	}

	/**
	 * Vertical rules run from the heading line down to the border bottom, separating the serial,
	 * item name and quantity columns.
	 */
	private void drawDataColumn(){
		int fixedY=HEADING_TOP;
		canvas.drawLine(MARGIN_ITEM_NAME, fixedY,MARGIN_ITEM_NAME, rectto, paint);
		canvas.drawLine(MARGIN_QTY, fixedY,MARGIN_QTY, rectto, paint);
		canvas.drawLine(MARGIN_QTY, fixedY,MARGIN_QTY, rectto, paint);
	}

	/**
	 * A fresh Paint per page clears any alignment, size or bold state left by the previous page.
	 */
	private void drawPage(PdfDocument.Page page,int pageNo) {
		canvas = page.getCanvas();
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle (Paint.Style.STROKE);
		paint.setStrokeWidth(.5f);
		paint.setTypeface(typeface);
		// Turns the 0-based loop index from createPdf into the 1-based page number used by the
		// header and the page-one branch.
		PageNo = pageNo=pageNo+1;
		createPageHeaders();
		leftMargin=MARGIN_LEFT;

		//pagewiser listing data 
		if(pageNo==1){
			// Both branches start rows at the fixed 178, regardless of where the header ended.
			baseLine=MARGIN_TOP_ITEM_START;

			if(DetailsCur.getCount()>0){
				for (int i = 0; i < DetailsCur.getCount(); i++) {
					DetailsCur.moveToPosition(i);

					String text = DetailsCur.getString(1);
					// Rows land at 178, 190, up to 790, and 790 + 3 is still within 800. The next
					// row, at 802, stops the page after 52 rows.
					if (!(baseLine + 3 > MARGIN_TOP_ENDFIELD)) {
						lastPrintItemPosition = i;

						paint.setTextAlign(Paint.Align.LEFT);
						canvas.drawText((i + 1) + "", leftMargin+2,baseLine, paint);
						canvas.drawText(text, leftMargin+22, baseLine, paint);
						paint.setTextAlign(Paint.Align.RIGHT);
						
						// Quantity is right-aligned just left of x 528 with three decimals, so 2.5
						// prints as 2.500.
						canvas.drawText(String.format("%.3f",DetailsCur.getDouble(2)),leftMargin+488, baseLine, paint);

						paint.setTextAlign(Paint.Align.LEFT);
						// The text in detail column 4 is left-aligned just right of the quantity,
						// starting at x 532.
						canvas.drawText(DetailsCur.getString(4).trim(),leftMargin+492,baseLine, paint);
						paint.setFakeBoldText(false);

						baseLine=baseLine+12;
					} else {
						break;
					}
				}
			}
		}	
		else{
			baseLine=MARGIN_TOP_ITEM_START;	
			if(DetailsCur.getCount()>0){
				// Resumes after the last printed row. For example, with 60 rows page one prints
				// indexes 0 to 51, and this page starts at 52 with serial number 53.
				for (int i = (lastPrintItemPosition+1); i < DetailsCur.getCount(); i++) {
					DetailsCur.moveToPosition(i);

					String text = DetailsCur.getString(1);
					if (!(baseLine + 3 > MARGIN_TOP_ENDFIELD)) {
						lastPrintItemPosition = i;

						paint.setTextAlign(Paint.Align.LEFT);
						canvas.drawText((i + 1) + "", leftMargin+2,baseLine, paint);
						canvas.drawText(text, leftMargin+22, baseLine, paint);						
						paint.setTextAlign(Paint.Align.RIGHT);
						canvas.drawText(String.format("%.3f",DetailsCur.getDouble(2)),leftMargin+488, baseLine, paint);

						paint.setTextAlign(Paint.Align.LEFT);
						canvas.drawText(DetailsCur.getString(4).trim(),leftMargin+492,baseLine, paint);
						paint.setFakeBoldText(false);
						baseLine=baseLine+12;
					} else {
						break;
					}

				}
			}
		}

		if(pageNo%2==0)
			paint.setColor(Color.BLACK);
		else 
			paint.setColor(Color.BLACK);
		
		page.getInfo();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void createPdf() {
		// 595 by 842 points is the A4 size that all hard-coded positions assume.
		myPdfDocument = new PdfDocument();
		pageHeight = 842;
		pageWidth = 595;

		try {
			File folder;
			// From API 30 the public Documents directory is used. Older versions build the same
			// path from the external storage root.
			if (Build.VERSION.SDK_INT >= 30) {
				folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/Share/");
			}else{
				folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS+"/MPOS2.O/Share/");
			}
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// The folder is cleared with Utils.deleteFiles before the new file is written, then
			// recreated if it no longer exists.
			Utils.deleteFiles(folder);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File file = new File(folder, fileName);
			try (FileOutputStream stream = new FileOutputStream(file)) {

			// When the detail cursor is empty, totalpages is 0 and no page is started. Pages must
			// run in index order for lastPrintItemPosition to be correct.
			for(int i=0;i<totalpages;i++){
				PdfDocument.PageInfo pageInfo;
				pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
				PdfDocument.Page page = myPdfDocument.startPage(pageInfo);
				drawPage(page,i);
				myPdfDocument.finishPage(page);
			}
			myPdfDocument.writeTo(stream);
			} catch (Exception e) {
				// A page or write that failed leaves no file behind, so nothing half-drawn is shared.
				file.delete();
				throw e;
			}

		} catch (Exception e) {
			// Failures are only logged, so the caller cannot tell from this method whether the
			// file was written.
			Log.e("PDFCreator", "DocumentException:" + e);
		} finally {
			// Closing in finally releases the document whether writing succeeded or failed. The
			// stream itself is already closed by the try-with-resources block.
			myPdfDocument.close();
		}
	}
}
