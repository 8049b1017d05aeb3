/*
 * Draws a sales order onto fixed-size PDF pages for the Android print framework, painting each
 * page by hand on a Canvas from cursors passed in for the company, the order, its items, ledger
 * lines, tax summary, subtotal and consignee. The constructor loads column positions from the
 * print-format table, shifts them for the free-quantity and MRP settings, and estimates the page
 * count from item and summary heights. onLayout reports that count. onWrite then draws every page
 * in order through drawPage, which draws the header box, as many item rows as fit above the footer
 * and, on the page holding the last item, the subtotal, ledger lines, tax summary and footer.
 * Pages must be drawn in sequence because drawPage carries lastPrintItemPosition, totalsPrinted
 * and the baseLine cursor from one page to the next, so pages outside the requested ranges are
 * still drawn, into a document that is thrown away.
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

import com.google.zxing.BarcodeFormat;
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

/**
 * Every drawing method works through shared fields: the Canvas of the current page, one Paint that
 * each step reconfigures, and the vertical cursor baseLine that each method reads and advances.
 * The drawing methods assume drawPage has set canvas first.
 */
public class PrintSalesOrderFormat6 extends PrintDocumentAdapter 
{
	private Canvas canvas ;
	private int pageHeight;
	private int pageWidth;
	public int totalpages = 0;
	/**
	 * Left edges of the table columns in PDF points, from left to right. A column ends where the
	 * next one starts, so by default SL spans 30 to 50 and AMOUNT spans 522 to 565. A MARGIN_TAX
	 * of 0, or a MARGIN_MRP or MARGIN_UNIT of 0 or less, drops that column from the headings, the
	 * rows and the dividers.
	 */
	private int MARGIN_LEFT = 30,MARGIN_SL = 30, MARGIN_ITEM_NAME = 50,MARGIN_HSN=260,MARGIN_QTY = 300,MARGIN_BILLQTY = 342,MARGIN_MRP = 384,MARGIN_RATE=429,MARGIN_UNIT=474,MARGIN_DESC=500,MARGIN_AMOUNT=522,MARGIN_RIGHT = 565,MARGIN_TAX=0;			
	/**
	 * Extra depth added under the company block when consignee printing is on, so the item table
	 * starts low enough to clear the shipping address.
	 */
	private int LINE_MARGIN_WIDTH_CONSIGNEE = 0;			
	/**
	 * Baseline of the title. The outer box starts 12 below it, at 44, and ends at 32 + 768 = 800.
	 */
	private final int MARGIN_TOP_START = 32; 		
	private final int MARGIN_TOP_ENDFIELD = 800; 	
	/**
	 * Used only as the top of the item area in the page estimate. The constructor adds 50 to it
	 * when consignee printing is on.
	 */
	private int MARGIN_TOP_ITEM_START = 178; 	
	/**
	 * No item row may reach below this y. The footer text starts 10 above it, at 705.
	 */
	private final int MARGIN_TOP_FOOTER_START = 715;
	/**
	 * Y of the rule above the grand total. The constructor moves this field and
	 * MARGIN_TOP_LAST_TOTAL_FIELD up by the tax summary height, so the summary fits between the
	 * grand total and the footer.
	 */
	private int MARGIN_TOP_LAST_ITEMFIELD = 683;
	private int MARGIN_TOP_LAST_TOTAL_FIELD=693;
	private final String qrNarration = "";
	/**
	 * A single Paint serves every drawing step. Each step sets the size, alignment, style and bold
	 * it needs, and a step that leaves one of them unset inherits the previous step's value.
	 */
	private final Paint paint ;
	private final Rect bounds ;
	private final AppDataStore dbUtils ;
    private final SQLiteDatabase db ;
	/**
	 * Every cursor is read by fixed column index, so the queries behind them have to keep the
	 * column order this class reads.
	 */
	private final Cursor CompanyCur,MasterCur,DetailCur,LedgerCur,FootCur,HSNSummaryCur,DataSubTotalCur;
	/**
	 * May be null or empty. The shipping block then repeats the buyer from MasterCur.
	 */
	private Cursor ConsigneeCur;
	private final Context context ;
	private final ApplicationPermissions permissions;
	private final int NORMAL_SIZE = 8, TITLE_SIZE = 12, MIDIUM_SIZE = 10, LARGE_SIZE = 14, TOTAL_SIZE = 9;
	/**
	 * leftMargin and baseLine are the current x and y drawing position. rectfr and rectto are the
	 * top and bottom of the outer page box, set in createPageHeaders and reused by the footer.
	 */
	int leftMargin,baseLine,rectfr,rectto;
	private final Typeface typeface ;
	/**
	 * HSNSUMMARYSIZE is the depth reserved for the amount-in-words and tax summary block.
	 * HEADING_TOP is the y of the rule above the column headings, where every column divider
	 * starts.
	 */
	private int HSNSUMMARYSIZE = 0,HEADING_TOP = 0;
	int PageNo ;
	/**
	 * Index of the last item drawn. The next page resumes at the item after it, and onWrite resets
	 * it to 0 before each write.
	 */
	private int lastPrintItemPosition = 0;
	/**
	 * Set once the footer has been drawn, so a later page does not draw the totals a second time.
	 */
	private boolean totalsPrinted = false;
	/**
	 * Decimal places for money amounts, used to build patterns such as "%.2f" when the value is 2.
	 */
	private int currencyNOD = 2;
	
	/**
	 * Caller-supplied cursors are kept as they are, and all layout numbers are settled here:
	 * column positions, the consignee offset, the summary reservation and totalpages. None of
	 * these change later, so a change in print settings needs a new adapter.
	 */
	public PrintSalesOrderFormat6(Context context ,Cursor CompanyCur, Cursor MasterCur,Cursor DetailCur,Cursor LedgerCur,Cursor FootCur,Cursor HSNSummaryCur,Cursor DataSubTotalCur,Cursor ConsigneeCur)
	{
		this.context =context ;
		this.CompanyCur = CompanyCur;
		this.MasterCur=MasterCur;
		this.DetailCur=DetailCur;
		this.LedgerCur=LedgerCur;
		this.FootCur=FootCur;
		this.HSNSummaryCur=HSNSummaryCur;
		this.DataSubTotalCur=DataSubTotalCur;
		this.ConsigneeCur=ConsigneeCur;
		permissions = Utils.getApplicationFeatures();
		this.PageNo = 0;
		db = MRApplication.db;
		dbUtils = MRApplication.dbUtils;
		currencyNOD = dbUtils.getCurrencyDecimals();
		// 1 point = 0.3527 millimetres
		pageHeight = (842);  // For A4
		pageWidth = (595);
		// Must run before the column shift and the page estimate below, because both use the
		// positions loaded here. The paper size it reads also replaces the A4 default set just
		// above.
		updateColumnFieldsAlignment();
		this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
		paint = new Paint();
		paint.setColor(Color.BLACK);
    	paint.setStyle(Paint.Style.STROKE);
    	paint.setStrokeWidth(0.5f);
    	paint.setTypeface(typeface);
    	bounds = new Rect();
    	 
		// With consignee printing on, the estimated item start moves down by the same 50 points
		// that createPageHeaders adds below the company block.
		if(permissions.CA==1){
            LINE_MARGIN_WIDTH_CONSIGNEE = 50;
            MARGIN_TOP_ITEM_START+=50;
        }
		
		// With free quantity off, the billed-quantity column is dropped and its width is given to
		// the columns to its left. With the defaults and MRP printed, width = 384 - 342 = 42, so
		// HSN moves from 260 to 302 and QTY from 300 to 342. QUANTITY then spans 342 to 384, and
		// the item-name column widens from 210 to 252 points.
		if(permissions.freeQty==0){
            int qtystartpos=0;
            if(dbUtils.isMrpInPrint() && MARGIN_MRP>0)
                qtystartpos=MARGIN_MRP;
            else
                qtystartpos=MARGIN_RATE;
            int width=qtystartpos-MARGIN_BILLQTY;
            MARGIN_HSN=MARGIN_HSN+width;
            MARGIN_QTY=MARGIN_QTY+width;
            if(MARGIN_TAX!=0)
                MARGIN_TAX=MARGIN_TAX+width;

        }else{
            // With free quantity on and MRP not printed, the MRP column's space goes to the
            // columns on its left. With the defaults, width = 429 - 384 = 45, so HSN becomes 305,
            // QTY 345 and BILLQTY 387. When MRP is printed, or MARGIN_MRP is 0 or less, width is 0
            // and nothing moves.
            int qtystartpos=0;
            if(dbUtils.isMrpInPrint() || MARGIN_MRP<=0)
                qtystartpos=MARGIN_MRP;
            else
                qtystartpos=MARGIN_RATE;
            int width=qtystartpos-MARGIN_MRP;
            MARGIN_HSN=MARGIN_HSN+width;
            MARGIN_QTY=MARGIN_QTY+width;
            MARGIN_BILLQTY=MARGIN_BILLQTY+width;
            if(MARGIN_TAX!=0)
                MARGIN_TAX=MARGIN_TAX+width;
        }
		
		// Each item name is measured to see whether it would wrap. Both counts add the same 10
		// rows per item to the estimate.
		int totalrow =0,countrow=0,countwraprow =0;
		if(DetailCur.getCount()>0)
		for(int i=0;i<DetailCur.getCount();i++)
		{
			DetailCur.moveToPosition(i);
			String ItemName="";
			ItemName = DetailCur.getString(1);
			// Names are measured at NORMAL_SIZE, the size drawPage draws them at.
			paint.setTextSize(NORMAL_SIZE);
			paint.getTextBounds(ItemName, 0, ItemName.length(), bounds);
			if( (bounds.width()+20) > (MARGIN_HSN-MARGIN_ITEM_NAME))
				 countwraprow++;	
				else
					countrow++;
			
		}
		// Each item costs 15 rows plus 10 from either count, so 25 in all. Each ledger line adds
		// 10 rows, and 20 and 87 are fixed allowances.
		totalrow = DetailCur.getCount()*(15)+countrow*10+countwraprow*10+20+LedgerCur.getCount()*10+87;
		// When gstTax is not 1000, the reserve is 74 points plus 12 per tax summary row. With 3
		// rows that is 110, moving the grand total to 693 - 110 = 583 and its rule to 683 - 110 =
		// 573.
		if(permissions.gstTax!=1000)
		{	HSNSUMMARYSIZE = 74+HSNSummaryCur.getCount()*12;

       	totalrow=totalrow+HSNSUMMARYSIZE;
		MARGIN_TOP_LAST_TOTAL_FIELD=MARGIN_TOP_LAST_TOTAL_FIELD-74-HSNSummaryCur.getCount()*12;
		MARGIN_TOP_LAST_ITEMFIELD=MARGIN_TOP_LAST_ITEMFIELD-74-HSNSummaryCur.getCount()*12;
		}
	   else{
       	// Otherwise a flat 74 points is reserved, which puts the grand total at 619 and its rule
       	// at 609.
       	HSNSUMMARYSIZE=HSNSUMMARYSIZE+74;
   		totalrow=totalrow+HSNSUMMARYSIZE;
		MARGIN_TOP_LAST_TOTAL_FIELD=MARGIN_TOP_LAST_TOTAL_FIELD-74;
		MARGIN_TOP_LAST_ITEMFIELD=MARGIN_TOP_LAST_ITEMFIELD-74;
       }
		// Page count is an estimate made before anything is drawn. With the default item start of
		// 178 and 10 items with short names, 2 ledger rows and 3 HSN rows, the total is 10*15 +
		// 10*10 + 20 + 2*10 + 87 + (74 + 3*12) = 487 rows. Dividing by 715 - 178 = 537, the rows'
		// depth down to the footer start, gives 0.91, which rounds up to 1 page.
		totalpages = (int)Math.ceil((double)totalrow/(MARGIN_TOP_FOOTER_START-MARGIN_TOP_ITEM_START));
		Utils.showToast("Pages "+totalpages,1);
	}

	/**
	 * Draws the title, the outer box, the invoice number and date, the company block on the left,
	 * the buyer and shipping block on the right, and the column headings. It leaves baseLine at
	 * the first item row's baseline and HEADING_TOP at the heading rule, and drawPage calls it at
	 * the start of every page.
	 */
	private void createPageHeaders()
	{
		this.baseLine = MARGIN_TOP_START;
		this.leftMargin = 296;
		
		// Company and order details are read from row 0 on every page.
		CompanyCur.moveToFirst();
		MasterCur.moveToFirst();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TITLE_SIZE);
		paint.setStyle(Paint.Style.FILL);

    	// Header------------------------------------------------------------------------📌----header  
		canvas.drawText("Sales Order", leftMargin , baseLine, paint);
		paint.setTextSize(NORMAL_SIZE);
		paint.setTextAlign(Paint.Align.RIGHT);
		// The "of" figure is totalpages, the estimate made in the constructor, not a count of the
		// pages actually drawn.
		canvas.drawText("Page "+PageNo+" of "+totalpages, MARGIN_RIGHT-3 , baseLine+10, paint);
		
		// rectfr and baseLine both become 44, the top of the outer box, and rectto is 800.
		rectfr = baseLine=baseLine+12;
		rectto = MARGIN_TOP_START+768;
    	paint.setFakeBoldText(true);
    	paint.setStyle(Paint.Style.STROKE);
    	canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
    	paint.setFakeBoldText(false);
    	paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
		// Rule under the invoice number row, with a short divider at x 430 between number and
		// date, all within the right half that starts at x 300.
		canvas.drawLine(300, baseLine+14, MARGIN_RIGHT, baseLine+14, paint);
		canvas.drawLine(430, baseLine, 430, baseLine+14, paint);
		
		// 🧾 Invoice no and date line
		paint.setTextSize(NORMAL_SIZE);   
		canvas.drawText("INV NO", 304 , baseLine+10, paint);
		paint.setFakeBoldText(true);
		canvas.drawText(MasterCur.getString(0), 334 , baseLine+10, paint);
		paint.setFakeBoldText(true);
		canvas.drawText("DATE ", 440 , baseLine+10, paint);
		DateFormat formatter; Date date=null;
		// The stored date is read as year-month-day and printed as day/month/year.
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = formatter.parse(MasterCur.getString(1).trim());
		} catch (Exception e) { 
			e.printStackTrace();
		}
		formatter = new SimpleDateFormat("dd/MM/yyyy");
		String newdate = formatter.format(date);

		paint.setTextSize(TOTAL_SIZE);
		canvas.drawText(newdate, 470 , baseLine+10, paint);
		paint.setFakeBoldText(true);
		
		// Top of the invoice number row, used to place the buyer block
		int addressTop = baseLine;
		// The company name sits 12 below the top of the invoice row, at 56 by default.
		baseLine=baseLine+12;
		paint.setTextAlign(Paint.Align.LEFT);
		leftMargin = MARGIN_LEFT+2;
		paint.setTextSize(TITLE_SIZE);
		paint.setFakeBoldText(true);
		canvas.drawText(CompanyCur.getString(3), leftMargin , baseLine, paint);

        // Company Basic Details
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);
            baseLine=baseLine+10;
            canvas.drawText(CompanyCur.getString(4), leftMargin , baseLine, paint);
            baseLine=baseLine+10;
            canvas.drawText(CompanyCur.getString(5), leftMargin , baseLine, paint);
            baseLine=baseLine+10;
            canvas.drawText(CompanyCur.getString(6), leftMargin , baseLine, paint);
            baseLine=baseLine+10;
            canvas.drawText((CompanyCur.getString(7).trim().length() > 0 ? "Pin :"+CompanyCur.getString(7).trim() :  ""), leftMargin , baseLine, paint);

            baseLine=baseLine+10;
            canvas.drawText("Phone :" + CompanyCur.getString(8), leftMargin , baseLine, paint);
            baseLine=baseLine+10;
            canvas.drawText("Mob :" + CompanyCur.getString(9), leftMargin , baseLine, paint);
            baseLine=baseLine+10;
            canvas.drawText("Email :" + CompanyCur.getString(10), leftMargin , baseLine, paint);

            baseLine=baseLine+10;
            // The tax number is shown only when gstTax is not 1000 and the company is registered.
            // The label is GSTIN when gstTax is 1 and TRN otherwise.
            if ((Utils.getApplicationFeatures().gstTax != 1000 && !dbUtils.isUnregisteredCompany()))
            {
                canvas.drawText(((permissions.gstTax==1)? "GSTIN :" : "TRN :")+CompanyCur.getString(12), leftMargin , baseLine, paint);
                baseLine=baseLine+10;
            }
            // The FSSAI line is drawn without advancing baseLine, and the 8 added below covers it.
            if(CompanyCur.getString(35).trim().length()>0)
                canvas.drawText("FSSAI No :"+CompanyCur.getString(35).trim(), leftMargin , baseLine, paint);

            // With every line present the company block ends at 32 + 12 + 12 + 7*10 + 10 + 10 + 8
            // = 154. That is the heading rule's y when the consignee block is off.
            baseLine=baseLine+8;

		// The buyer block is placed from addressTop (44), not from the company block: the label at
		// 72, the name at 81 and the address from 91.
		canvas.drawText("Buyer Address,", 304 , addressTop+28, paint);
		
		paint.setFakeBoldText(true);
		paint.setTextSize(MIDIUM_SIZE);
		canvas.drawText(MasterCur.getString(4), 310 , addressTop+37, paint);
		int yPosition = addressTop+47;
		paint.setFakeBoldText(false);
		paint.setTextSize(NORMAL_SIZE);
		
		// An address over 48 characters is cut by Utils.getsplitByNumber with 45, and each piece
		// goes on its own line.
		if(MasterCur.getString(5).length()>48){
			String[] words = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
			 for ( int i = 0; i < words.length; i++)
			 {
				canvas.drawText(words[i], 310 , yPosition, paint);
				yPosition = yPosition + 10;
			 }
		}
		else{
		// A one-line address leaves the next line at addressTop + 57, which is 101.
		canvas.drawText(MasterCur.getString(5), 310 , yPosition, paint);
		yPosition = addressTop+57;
		}

		// Each optional buyer line is drawn only when its column is non-blank, and only a drawn
		// line advances yPosition.
		if((MasterCur.getString(10).trim().length()>0))
		{
			canvas.drawText(((Utils.getApplicationFeatures().gstTax==1)? "GSTIN :" : "TRN :")+MasterCur.getString(10), 310 ,yPosition, paint);
			yPosition = yPosition+10;
		}
		if((MasterCur.getString(11).trim().length()>0))
		{
			canvas.drawText("State : " + MasterCur.getString(11)+" Code : "+dbUtils.getStateCode(MasterCur.getString(11).trim()), 310 ,yPosition, paint);
			yPosition = yPosition+10;
		}

		// With consignee printing on, a rule closes the buyer block and the shipping address
		// starts 10 below it, in the same right half.
		if (permissions.CA == 1)
		{
			canvas.drawLine(300, yPosition, MARGIN_RIGHT, yPosition, paint);
			PrintConsigneeDetails(yPosition+10,300);
		}

		
		// The heading rule is placed from the left column's height alone. The buyer and shipping
		// text is not measured, so it has to end above this y to stay clear of the table.
		baseLine = baseLine+LINE_MARGIN_WIDTH_CONSIGNEE;
		// Vertical divider between the company half and the buyer half, from the top of the box
		// down to the heading rule.
		canvas.drawLine(300, 44, 300, baseLine, paint);
		
		canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
		canvas.drawText("SL", MARGIN_SL+4 , baseLine+10, paint);
		canvas.drawText("ITEM NAME ", MARGIN_ITEM_NAME+10 , baseLine+10, paint);
		
		// Each heading is centred midway between its column's left edge and the next column's.
		// With the defaults and no tax column, HSN is centred at 260 + (300 - 260)/2 = 280.
		paint.setTextAlign(Paint.Align.CENTER);

		if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()){
			if(MARGIN_TAX>0){
				canvas.drawText(" HSN", MARGIN_HSN+((MARGIN_TAX-MARGIN_HSN)/2) , baseLine+10, paint);
				canvas.drawText("TAX%", MARGIN_TAX+((MARGIN_QTY-MARGIN_TAX)/2) , baseLine+10, paint);
			}
			else{
				canvas.drawText(" HSN", MARGIN_HSN+((MARGIN_QTY-MARGIN_HSN)/2) , baseLine+10, paint);
			}
		}

       if(Utils.getApplicationFeatures().freeQty==1){
            canvas.drawText("QUANTITY", MARGIN_QTY+((((dbUtils.isMrpInPrint()&&MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE)-MARGIN_QTY)/2),  baseLine+10, paint);
			canvas.drawText("SHIPPED", MARGIN_QTY+((MARGIN_BILLQTY-MARGIN_QTY)/2),  baseLine+20, paint);
			canvas.drawText("BILLED", MARGIN_BILLQTY+((((dbUtils.isMrpInPrint()&&MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE)-MARGIN_BILLQTY)/2),  baseLine+20, paint);
        }else{
            canvas.drawText("QUANTITY", MARGIN_QTY+((((dbUtils.isMrpInPrint()&&MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE)-MARGIN_QTY)/2),  baseLine+10, paint);
        }

		if(dbUtils.isMrpInPrint()){
			if(MARGIN_MRP>0){
				canvas.drawText("MRP", MARGIN_MRP+((MARGIN_RATE-MARGIN_MRP)/2) ,  baseLine+10, paint);
			}
		}
		// With a unit column, RATE and UNIT get separate headings. Without one, RATE is centred
		// over the whole span up to DISC, and drawPage prints the unit under the rate.
		if(MARGIN_UNIT>0){
			canvas.drawText("RATE", MARGIN_RATE+((MARGIN_UNIT-MARGIN_RATE)/2) ,  baseLine+10, paint);
			canvas.drawText("UNIT", MARGIN_UNIT+((MARGIN_DESC-MARGIN_UNIT)/2),  baseLine+10, paint);
		}
		else
		 canvas.drawText("RATE", MARGIN_RATE+((MARGIN_DESC-MARGIN_RATE)/2),  baseLine+10, paint);
		
		canvas.drawText("DISC", MARGIN_DESC+((MARGIN_AMOUNT-MARGIN_DESC)/2),  baseLine+10, paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText("AMOUNT", MARGIN_RIGHT-3,  baseLine+10, paint);

		// Saved so that drawDataColumn can start every divider at the top of the heading row.
		HEADING_TOP = baseLine;
		
		// The heading row is 22 deep, and the first item's baseline is 10 below its closing rule.
		// From 154 that gives a rule at 176 and a first row at 186.
		baseLine = baseLine+22;
		canvas.drawLine(MARGIN_LEFT, baseLine, MARGIN_RIGHT, baseLine, paint);
		paint.setTextAlign(Paint.Align.LEFT);
		baseLine = baseLine+10;
	}
	
	/**
	 * Draws the shipping address starting at Ytop, from row 0 of ConsigneeCur when it has rows,
	 * and otherwise repeats the buyer's name, address, tax number and state from MasterCur. Each
	 * line is 10 below the last, and the final line does not advance yPosition, so the caller has
	 * to allow room for it.
	 */
	private void PrintConsigneeDetails(int Ytop,int leftMargin)
	{
		int yPosition = Ytop;
		canvas.drawText("Shipping Address,", leftMargin+4 , yPosition, paint);
		yPosition = yPosition+12;
		// A null or empty consignee cursor takes the buyer fallback in the else branch.
		if(ConsigneeCur!=null && ConsigneeCur.getCount()>0)
        {

            ConsigneeCur.moveToPosition(0);
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(ConsigneeCur.getString(0) , leftMargin+10 , yPosition, paint);
            yPosition = yPosition + 10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            // Consignee columns 1 to 3 each go through Utils.getsplitByNumber with 45, one piece
            // per line, and are skipped when empty.
            if(!ConsigneeCur.getString(1).isEmpty())
            {
                String[] Address = Utils.getsplitByNumber(ConsigneeCur.getString(1).trim(), 45);
                for ( int i = 0; i < Address.length; i++) {
                    canvas.drawText(Address[i], leftMargin+10, yPosition, paint);
                    yPosition = yPosition + 10;
                }
            }
            if(!ConsigneeCur.getString(2).isEmpty())
            {
                String[] Address = Utils.getsplitByNumber(ConsigneeCur.getString(2).trim(), 45);
                for ( int i = 0; i < Address.length; i++) {
                    canvas.drawText(Address[i], leftMargin+10, yPosition, paint);
                    yPosition = yPosition + 10;
                }
            }
            if(!ConsigneeCur.getString(3).isEmpty())
            {
                String[] Address = Utils.getsplitByNumber(ConsigneeCur.getString(3).trim(), 45);
                for ( int i = 0; i < Address.length; i++) {
                    canvas.drawText(Address[i], leftMargin+10, yPosition, paint);
                    yPosition = yPosition + 10;
                }
            }
            // Tax number from column 10, labelled GSTIN when gstTax is 1 and TRN otherwise.
            if(!ConsigneeCur.getString(10).trim().isEmpty())
            {
                String GST="";
                GST = (Utils.getApplicationFeatures().gstTax==1)? "GSTIN :" : "TRN :";
                canvas.drawText(GST+ConsigneeCur.getString(10), leftMargin+10, yPosition, paint);
                yPosition = yPosition+10;
            }
            // Builds "city,country,state-pin" from columns 4 to 7. When only the pin is present, it
            // becomes "PIN :" followed by the pin.
            String add="";
            if(!ConsigneeCur.getString(4).isEmpty())
            {
                add = "" + ConsigneeCur.getString(4).trim();
            }
            if(!ConsigneeCur.getString(5).isEmpty())
            {
                add = add + (add.trim().isEmpty() ? ConsigneeCur.getString(5).trim() : "," + ConsigneeCur.getString(5).trim());
            }
            if(!ConsigneeCur.getString(6).isEmpty())
            {
                add = add + (add.trim().isEmpty() ? ConsigneeCur.getString(6).trim() : "," + ConsigneeCur.getString(6).trim());
            }
            if(!ConsigneeCur.getString(7).isEmpty())
            {
                add = add + (add.trim().isEmpty() ? "PIN :" : "-") + ConsigneeCur.getString(7).trim();
            }

            // For example, columns 4 to 7 holding "Town", "Country", "State" and "123" print
            // "Town,Country,State-123" on one line.
            if(!add.isEmpty()){
                canvas.drawText(add,leftMargin+10,yPosition,paint);
            }
        }else{
            // Fallback when there is no consignee: the buyer's name in bold at MIDIUM_SIZE, then
            // the address and tax lines at NORMAL_SIZE.
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText(MasterCur.getString(4) , leftMargin+10 , yPosition, paint);
            yPosition = yPosition + 10;
            paint.setFakeBoldText(false);
            paint.setTextSize(NORMAL_SIZE);

            if(MasterCur.getString(5).length()>48){
                String[] words = Utils.getsplitByNumber(MasterCur.getString(5).trim(), 45);
                for ( int i = 0; i < words.length; i++)
                {
                    canvas.drawText(words[i], leftMargin+10 , yPosition, paint);
                    yPosition = yPosition + 10;
                }
            }
            else{
                canvas.drawText(MasterCur.getString(5), leftMargin+10 , yPosition, paint);
                yPosition=yPosition+10;
            }

            if((MasterCur.getString(10).trim().length()>0))
            {
                canvas.drawText(((Utils.getApplicationFeatures().gstTax==1)? "GSTIN :" : "TRN :")+MasterCur.getString(10), leftMargin+10 ,yPosition, paint);
                yPosition=yPosition+10;
            }
            if((MasterCur.getString(11).trim().length()>0))
                canvas.drawText("State : " + MasterCur.getString(11), leftMargin+10 ,yPosition, paint);

        }
	}
	
	/**
	 * Draws the amount in words, then, when tax is shown, a summary table of rate, assessable
	 * value and tax per row of HSNSummaryCur, followed by the tax in words. With tax shown, the
	 * depth used is 10 + 20 + 22 + 12 per row + 12 + 10 = 74 + 12 per row, which is exactly
	 * HSNSUMMARYSIZE from the constructor.
	 */
	private void createHSNArea(int HSNCurcount,int top,double finalnetAmt)
	{
		baseLine = top+10;
        leftMargin = MARGIN_LEFT;

		System.out.println("#### : HSN : STRAT :"+baseLine);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(MIDIUM_SIZE);
		canvas.drawText("Amount Chargeable (in words)" , leftMargin+10 , baseLine, paint);
		paint.setFakeBoldText(true);
		// finalnetAmt is written out in words by EnglishNumberToWords and prefixed with the main
		// currency.
		canvas.drawText(""+dbUtils.getMainCurrency()+" "+EnglishNumberToWords.convert(finalnetAmt), leftMargin+10 , baseLine+10, paint);
		paint.setFakeBoldText(false);
		paint.setTextSize(NORMAL_SIZE);
		baseLine = baseLine+20;
		
		// The table is drawn only when gstTax is not 1000 and the company is registered. Otherwise
		// only the 30-point words block is drawn, inside the 74 points reserved.
		if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()){
		canvas.drawLine(280, baseLine, MARGIN_RIGHT, baseLine, paint);
		paint.setFakeBoldText(true);
		canvas.drawText("Vat%", 283 , baseLine+15, paint);
		canvas.drawText("Assesable Value",330, baseLine+15, paint);
		canvas.drawText("Tax Amount",leftMargin+440, baseLine+15, paint);
		// Top of the table, where the three vertical dividers drawn after the total row start.
		int temptop = baseLine;
		paint.setFakeBoldText(false);
		
		baseLine = baseLine+22;
		System.out.println("#### : HSN : HEAD END :"+baseLine);
		canvas.drawLine(280, baseLine, MARGIN_RIGHT, baseLine, paint);							
		double totalTaxAmt = 0.0;
		double totalAssAmt = 0.0;
		// One 12-point row per summary row: rate from column 7 right-aligned at 318, assessable
		// value from column 1 at 433, and tax from column 6 at the right margin.
		for (int i=0; i < HSNCurcount; i++)
		{
			HSNSummaryCur.moveToPosition(i);
		
			paint.setTextAlign(Paint.Align.LEFT);
			double assamt=HSNSummaryCur.getDouble(1);
			double taxamt=dbUtils.roundValue(HSNSummaryCur.getDouble(4),currencyNOD);
			double igstamt=dbUtils.roundValue(HSNSummaryCur.getDouble(5),currencyNOD);
			paint.setTextAlign(Paint.Align.RIGHT);

            // Each value is rounded before it is added, so the totals equal the sum of the printed
            // figures. Two rows of 10.004 with 2 decimals print 10.00 each and total 20.00.
            totalTaxAmt+=dbUtils.roundValue(HSNSummaryCur.getDouble(6), currencyNOD);
            totalAssAmt+=dbUtils.roundValue(assamt, currencyNOD);
			canvas.drawText(HSNSummaryCur.getDouble(7)+"%", 318 , baseLine+12, paint);

            canvas.drawText(String.format("%."+currencyNOD+"f", (dbUtils.roundValue(assamt,currencyNOD))), 433 , baseLine+12, paint);
            canvas.drawText(String.format("%."+currencyNOD+"f", (dbUtils.roundValue(HSNSummaryCur.getDouble(6),currencyNOD))), MARGIN_RIGHT-2 , baseLine+12, paint);

			baseLine = baseLine+12;
			canvas.drawLine(280, baseLine, MARGIN_RIGHT, baseLine, paint);										
		}
		
		// The total row is 12 deep, and its text sits 3 above the closing rule.
		baseLine = baseLine+12;
		canvas.drawLine(280, baseLine, MARGIN_RIGHT, baseLine, paint);
		paint.setTextAlign(Paint.Align.LEFT);
	
		// setFlags(0) clears every Paint flag, fake bold and anti-alias included, before bold is
		// turned back on for the total row.
		paint.setFlags(0);
		paint.setFakeBoldText(true);
		paint.setTextSize(NORMAL_SIZE);
		canvas.drawText("Total", 283,  baseLine-3, paint);
		paint.setTextAlign(Paint.Align.RIGHT);

		canvas.drawText(String.format("%."+currencyNOD+"f", (totalTaxAmt)), MARGIN_RIGHT-2,  baseLine-3, paint);
		canvas.drawText(String.format("%."+currencyNOD+"f", (dbUtils.roundValue(totalAssAmt,currencyNOD))), 433,  baseLine-3, paint);

        paint.setFlags(0);
		paint.setFakeBoldText(false);
		paint.setTextSize(NORMAL_SIZE);
		// Vertical dividers at 280, 320 and 435 run from the table top to the bottom of the total
		// row, separating rate, assessable value and tax.
		canvas.drawLine(280, baseLine, 280, temptop, paint);										
		canvas.drawLine(435, baseLine, 435, temptop, paint);
		canvas.drawLine(320, baseLine, 320, temptop, paint);

		paint.setTextAlign(Paint.Align.LEFT);
		
		canvas.drawText("Tax Amount (in words) : " , leftMargin+10 , baseLine+10, paint);
		paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		// The tax in words is drawn with fake bold as the only Paint flag.
		canvas.drawText(""+dbUtils.getMainCurrency()+" "+EnglishNumberToWords.convert(totalTaxAmt), leftMargin+115 , baseLine+10, paint);
		baseLine = baseLine+10;
		}
		// Flags are cleared so that text drawn after this method is not bold.
		paint.setFlags(0);
	}
	
	/**
	 * Draws the bottom of the last page from fixed positions: bank and payment details, the
	 * declaration, the signature box and the closing outer border. drawPage calls it only after
	 * the totals and the tax summary.
	 */
	private void createpageFooter()
	{
		// Marks the totals as drawn, so the totals-only branch of drawPage does not repeat them on
		// a later page.
		totalsPrinted = true;
		paint.setTextAlign(Paint.Align.LEFT);

		leftMargin = MARGIN_LEFT;
		// The footer always starts at 705, whatever the item rows above it used.
		baseLine=MARGIN_TOP_FOOTER_START-10;
		
		// Bank lines from company columns 25 to 28 are shown when column 24 equals "Yes". A GPAY
		// id in column 36 goes 50 below them in this case, and 10 below the footer start when bank
		// details are off.
		if (CompanyCur.getString(24).trim().equals("Yes"))
		{
			canvas.drawText("Bank Details", leftMargin+10, baseLine, paint);
			paint.setFakeBoldText(true);
			canvas.drawText("Bank Name :"+CompanyCur.getString(25).trim(), leftMargin+60, baseLine, paint);
			canvas.drawText("Branch Name :"+CompanyCur.getString(26).trim(), leftMargin+60, baseLine+10, paint);
			canvas.drawText("Ac No :"+CompanyCur.getString(27).trim(), leftMargin+60, baseLine+20, paint);
			canvas.drawText("IFSC Code :"+CompanyCur.getString(28).trim(), leftMargin+60, baseLine+30, paint);

			if(CompanyCur.getString(36).trim().length()>0){
	            paint.setTextSize(MIDIUM_SIZE);
	            canvas.drawText("GPAY :"+CompanyCur.getString(36).trim(), leftMargin+60, baseLine+50, paint);
	            paint.setTextSize(NORMAL_SIZE);
	        }

			paint.setFakeBoldText(false);
		}
		else if(CompanyCur.getString(36).trim().length()>0){
            paint.setFakeBoldText(true);
            paint.setTextSize(MIDIUM_SIZE);
            canvas.drawText("GPAY :"+CompanyCur.getString(36).trim(), leftMargin+60, baseLine+10, paint);
            paint.setTextSize(NORMAL_SIZE);
            paint.setFakeBoldText(false);

        }

		// The declaration area starts at 765.
		baseLine = baseLine+60;
		
            // The declaration text for this order is cut by Utils.getsplitByNumber with 53 into at
            // most three lines, at 775, 785 and 795.
            String declaration = dbUtils.getVoucherDeclaration("ORDER",MasterCur.getString(12));
            if(declaration.length()>0)
            {
                canvas.drawText("Declaration :", leftMargin+10, baseLine, paint);
                baseLine = baseLine+10;
                paint.setFlags(0);
                paint.setTextSize(NORMAL_SIZE);
                paint.setTextAlign(Paint.Align.LEFT);
                String[] words = Utils.getsplitByNumber(declaration.trim(), 53);
                for ( int i = 0; i < words.length && i < 3; i++)
                {
                    canvas.drawText(words[i], leftMargin+10 , baseLine+(i*10), paint);
                }
            }else{
                // Both branches leave baseLine at 775, so the signature box below always starts at
                // 755.
                baseLine = baseLine+10;
            }

		paint.setStyle(Paint.Style.STROKE);
		
		// The signature box spans 755 down to the box bottom at 800. Its left edge is 350 when UPI
		// QR printing is on for a UPI company, and 290 otherwise.
		if (dbUtils.isUpiQrInPrint() && dbUtils.isUpidCompany()) {
			canvas.drawRect(350, baseLine-20, MARGIN_RIGHT, rectto, paint);
		}else{
			canvas.drawRect(290, baseLine-20, MARGIN_RIGHT, rectto, paint);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(NORMAL_SIZE);
		paint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);

		// Company name right-aligned at x 550 on y 765, at the top of the signature box.
		canvas.drawText(" for "+ CompanyCur.getString(3), 550, baseLine-10, paint);
		
		paint.setFlags(0);
		canvas.drawText("Authorised Signatory", 550, rectto-3, paint);

        paint.setTextAlign(Paint.Align.CENTER);
		// Centred on the page, 10 below the outer box.
		canvas.drawText("This is a Computer Generated Invoice", 296, rectto+10, paint);

		paint.setTextAlign(Paint.Align.LEFT);
		baseLine = baseLine+20;
		paint.setColor(Color.BLACK);
		paint.setFakeBoldText(true);
		paint.setStyle(Paint.Style.STROKE);
    	// The outer box is drawn again in bold over the footer, so its edges lie on top of the
    	// inner lines.
    	canvas.drawRect(MARGIN_LEFT, rectfr, MARGIN_RIGHT, rectto, paint);
	}
	
	/**
	 * Draws the vertical column dividers from RangeStart down to RangeTo, then the rule that
	 * closes the item table at RangeTo. It runs after the rows are drawn, so the dividers reach
	 * exactly as far as the rows went.
	 */
	private void drawDataColumn(int RangeStart,int RangeTo)
	{
	  canvas.drawLine(MARGIN_ITEM_NAME, RangeStart, MARGIN_ITEM_NAME, RangeTo, paint);
	  if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()){
	  	canvas.drawLine(MARGIN_HSN, RangeStart, MARGIN_HSN, RangeTo, paint);
		if(MARGIN_TAX>0)
		 canvas.drawLine(MARGIN_TAX, RangeStart, MARGIN_TAX, RangeTo, paint);
	   }
        // With free quantity on, the shipped/billed divider starts 12 below the heading rule, and
        // a short rule there splits the QUANTITY heading from the SHIPPED and BILLED labels.
        if(Utils.getApplicationFeatures().freeQty==1){
            canvas.drawLine(MARGIN_BILLQTY, RangeStart+12, MARGIN_BILLQTY, RangeTo, paint);
            canvas.drawLine(MARGIN_QTY, RangeStart+12,((dbUtils.isMrpInPrint()&&MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE), RangeStart+12, paint);
        }
       canvas.drawLine(MARGIN_QTY, RangeStart,MARGIN_QTY, RangeTo, paint);


		if(MARGIN_UNIT>0)
        canvas.drawLine(MARGIN_UNIT, RangeStart,MARGIN_UNIT, RangeTo, paint);

		if(dbUtils.isMrpInPrint()){
			if(MARGIN_MRP>0){
				canvas.drawLine(MARGIN_MRP,     RangeStart,    MARGIN_MRP,     RangeTo, paint);
			}
		}
		canvas.drawLine(MARGIN_RATE,    RangeStart,    MARGIN_RATE,    RangeTo, paint);
		canvas.drawLine(MARGIN_DESC,    RangeStart,    MARGIN_DESC,    RangeTo, paint);
		canvas.drawLine(MARGIN_AMOUNT,  RangeStart,    MARGIN_AMOUNT,  RangeTo, paint);
		// Horizontal rule across the full width at the bottom of the table.
		canvas.drawLine(MARGIN_LEFT,    RangeTo,       MARGIN_RIGHT,   RangeTo, paint);
	}

	/**
	 * Opens a new PrintedPdfDocument for the new attributes and reports the page count estimated
	 * in the constructor. Cancellation is checked only after the new document has been created.
	 */
	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle metadata)
	{
		// Each layout starts a new PDF document. onWrite closes it and sets it to null afterwards.
		// A document left from an earlier layout is closed first.
		if (myPdfDocument != null)
			myPdfDocument.close();
		myPdfDocument = new PrintedPdfDocument(context, newAttributes);
// Respond to cancellation request
		if (cancellationSignal.isCanceled() )
		{
			layoutResultCallback.onLayoutCancelled();
			return;
		}

      	computePageCount(newAttributes);
		// With a positive item-area depth, the estimate counts at least 20 + 87 + 74 = 181 rows,
		// so it gives at least one page.
		if (totalpages > 0) 
		{
			// The layout is always reported as changed, so the framework asks for a fresh onWrite.
			PrintDocumentInfo info = new PrintDocumentInfo.Builder("print_order.pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(totalpages).build();
		 	layoutResultCallback.onLayoutFinished(info, true);
		}
		else 
		{
			layoutResultCallback.onLayoutFailed("Page count is zero.");
		}  
	}

	private int computePageCount(PrintAttributes printAttributes)
	{
	int itemsPerPage = 4; // default item count for portrait mode
	PrintAttributes.MediaSize pageSize = printAttributes.getMediaSize();
	
		if (!pageSize.isPortrait() ) {
			// Six items per page in landscape orientation
			itemsPerPage = 6;
		}
		else {
			// Four items per page in portrait orientation
			itemsPerPage = 4;
		}
	int printedItem = 1;
	int pages = (int) Math.ceil(printedItem / itemsPerPage);
		return pages;
	}

	/**
	 * Opened in onLayout, then written and closed in onWrite, which sets it back to null.
	 */
	public PdfDocument myPdfDocument;
	/**
	 * Draws page val (0-based): the header, then item rows from the resume point, and, on the page
	 * where the last item fits, the totals block, tax summary and footer. It reads and updates
	 * lastPrintItemPosition, totalsPrinted and baseLine, so each call depends on the pages drawn
	 * before it.
	 */
	private void drawPage(PdfDocument.Page page, int val)
	{
		 // The canvas field is set first, because every helper draws on it.
		 this.canvas = page.getCanvas();
		 this.PageNo = val+1;
		 // Drawing Headers or other information
		 createPageHeaders();
		leftMargin=MARGIN_LEFT;
		// The first page starts from item 0. Later pages take the else branch, which resumes after
		// lastPrintItemPosition.
		if(val+1==1)
		{
			//Detail Item
			for(int i=0;i<DetailCur.getCount();i++)
			{
				DetailCur.moveToPosition(i);
				String ItemName = "";
				// Itemfrom is 1 for a name that fits on one line and 2 for one that wraps. It
				// decides how much room the fit check asks for.
				int Itemfrom = 1;
				int nextline =0;
				ItemName = DetailCur.getString(1);
				paint.getTextBounds(ItemName, 0, ItemName.length(), bounds);
				if (bounds.width()+10 <= MARGIN_HSN-MARGIN_ITEM_NAME)
					Itemfrom = 1;
				else
					Itemfrom = 2;

				// Stop when the row would run into the footer area
				int baseLiney = baseLine+(Itemfrom==1 ? 10 : 25);
				if(baseLiney>MARGIN_TOP_FOOTER_START){
					drawDataColumn(HEADING_TOP,baseLiney);
					break;
				}

                // Recorded before the row is drawn, so the next page starts after the last row
                // that passed the fit check.
                lastPrintItemPosition = i;

				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(i+1+"", MARGIN_SL+2, baseLine, paint);

				if (bounds.width()+10 >(MARGIN_HSN-MARGIN_ITEM_NAME)){

					int nextchar =bounds.width()/ItemName.length();
					String [] words=ItemName.split(" ");
					int width = 10;
					for(int j=0;j<words.length;j++)
					{
						paint.getTextBounds(words[j].trim(), 0, words[j].trim().length(), bounds);
						if((MARGIN_ITEM_NAME+width+bounds.width())<=MARGIN_HSN )
						{
							canvas.drawText(words[j].trim(), MARGIN_ITEM_NAME+width, baseLine +(nextline*10), paint);
							width = width+bounds.width()+nextchar;
						}
						else{
							nextline+=1;
							canvas.drawText(words[j].trim(), MARGIN_ITEM_NAME+10, baseLine +(nextline*10), paint);
							width = 10+bounds.width()+nextchar;
						}
					}
				}
				else{
					canvas.drawText(ItemName, MARGIN_ITEM_NAME+10, baseLine, paint);
				}
				paint.setTextAlign(Paint.Align.LEFT);
				// HSN code from column 2 is left-aligned in its column. When a tax column exists,
				// the rate from column 8 is centred in it.
				if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()){
					if(MARGIN_TAX>0){
						canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2,  baseLine, paint);
						paint.setTextAlign(Paint.Align.CENTER);
						canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX+((MARGIN_QTY-MARGIN_TAX)/2), baseLine, paint);
                        paint.setTextAlign(Paint.Align.LEFT);

                    }else{
                        canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2,  baseLine, paint);
                    }
				}
                paint.setTextAlign(Paint.Align.RIGHT);
                // Quantities are right-aligned 2 points inside each column's right edge, using the
                // decimal count from column 26. With free quantity on, SHIPPED shows columns 19 +
                // 20 and BILLED shows column 19.
                if(Utils.getApplicationFeatures().freeQty==1){
                    if (MARGIN_UNIT>0){
                        canvas.drawText(String.format("%."+DetailCur.getInt(26)+"f",DetailCur.getDouble(19)+DetailCur.getDouble(20)), MARGIN_BILLQTY-2, baseLine, paint);
                        canvas.drawText(String.format("%."+DetailCur.getInt(26)+"f",DetailCur.getDouble(19)), ((dbUtils.isMrpInPrint()&&MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE)-2, baseLine, paint);
                    }else{
                        canvas.drawText(String.format("%."+DetailCur.getInt(26)+"f",DetailCur.getDouble(19)+DetailCur.getDouble(20))+" "+DetailCur.getString(24), MARGIN_BILLQTY-2, baseLine, paint);
                        canvas.drawText(String.format("%."+DetailCur.getInt(26)+"f",DetailCur.getDouble(19))+" "+DetailCur.getString(24), ((dbUtils.isMrpInPrint()&&MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE)-2, baseLine, paint);
                        // The quantity unit from column 24 is appended here, and a second line
                        // with the alternate unit (columns 21 and 22, decimals from column 27,
                        // name from column 25) is added. Forcing nextline to at least 1 makes the
                        // row at least 25 points deep even for a short name.
                        if(nextline<=0)
                            nextline+=1;
                        // The alternate-unit line is skipped when the unit name in column 25 is
                        // blank or "Not Applicable".
                        if(DetailCur.getString(25).trim().length()>0 && !DetailCur.getString(25).trim().equals("Not Applicable")){
                            canvas.drawText(String.format("%."+DetailCur.getInt(27)+"f",DetailCur.getDouble(21)+DetailCur.getDouble(22))+" "+DetailCur.getString(25), MARGIN_BILLQTY-2, baseLine+(nextline*10), paint);
                            canvas.drawText(String.format("%."+DetailCur.getInt(27)+"f",DetailCur.getDouble(21))+" "+DetailCur.getString(25), ((dbUtils.isMrpInPrint()&&MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE)-2, baseLine+(nextline*10), paint);
                        }

                    }
                }else{
                    if(MARGIN_UNIT>0)
                        canvas.drawText(String.format("%."+DetailCur.getInt(26)+"f",DetailCur.getDouble(19)), ((dbUtils.isMrpInPrint()&&MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE)-2, baseLine, paint);
                    else
                    {
                        canvas.drawText(String.format("%."+DetailCur.getInt(26)+"f",DetailCur.getDouble(19))+" "+DetailCur.getString(24), ((dbUtils.isMrpInPrint()&&MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE)-2, baseLine, paint);
                        if(nextline<=0)
                            nextline+=1;
                        canvas.drawText(String.format("%."+DetailCur.getInt(27)+"f",DetailCur.getDouble(21))+" "+DetailCur.getString(25), ((dbUtils.isMrpInPrint()&&MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE)-2, baseLine+(nextline*10), paint);
                    }
                }

		      	paint.setTextAlign(Paint.Align.RIGHT);

				// MRP from column 18 is left blank when it is zero or negative.
				if(dbUtils.isMrpInPrint()){
					if(MARGIN_MRP>0){
						canvas.drawText((DetailCur.getDouble(18)<=0?"":String.format("%."+currencyNOD+"f",DetailCur.getDouble(18))), MARGIN_RATE-2, baseLine, paint);
					}
				}
				// With a unit column, the rate from column 6 goes in the RATE column and column 5
				// in the UNIT column. Without one, the rate goes in the combined column and "Per"
				// with the unit from column 23 goes on the line below.
				if(MARGIN_UNIT>0){
					canvas.drawText(String.format("%."+currencyNOD+"f",DetailCur.getDouble(6)), MARGIN_UNIT-2, baseLine, paint);
					canvas.drawText(DetailCur.getString(5), MARGIN_DESC-2, baseLine, paint);
				}
				else
				{
					canvas.drawText(String.format("%."+currencyNOD+"f",DetailCur.getDouble(6)), MARGIN_DESC-2, baseLine, paint);
					if(nextline<=0)
						nextline+=1;
					canvas.drawText("Per "+DetailCur.getString(23), MARGIN_DESC-2, baseLine+(nextline*10), paint);
				}
		      
				// Discount from column 10 goes in the DISC column, and the line amount from column
				// 17 goes in AMOUNT.
				canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT-2, baseLine, paint);
				canvas.drawText(String.format("%."+currencyNOD+"f", DetailCur.getDouble(17)), MARGIN_RIGHT-3, baseLine, paint);
			     // Each row is 15 deep plus 10 for each extra line, so a wrapped or two-line row
			     // takes 25.
			     baseLine = baseLine+15+nextline*10;
			}
			
			// Totals are drawn only on the page where the last item was drawn, and only if they
			// fit above the grand total rule.
			if((lastPrintItemPosition+1)==DetailCur.getCount())
			{
			  // For example, with baseLine 400 and 2 ledger rows: 400 + 20 + 20 = 440, which is
			  // above the grand total line (573 with HSNSUMMARYSIZE 110), so the totals fit.
			  if((baseLine+(LedgerCur.getCount()*10)+20)<MARGIN_TOP_LAST_ITEMFIELD)
			  {
				// The +20 in the check above covers the 10-point gap before the subtotal and the
				// 10 after it. For example, a subtotal at 450 followed by 2 ledger lines ends at
				// 480.
				DataSubTotalCur.moveToPosition(0);
				paint.setTextAlign(Paint.Align.RIGHT);
				baseLine = baseLine+10;
				paint.setFakeBoldText(true);
				canvas.drawText("Subtotal", MARGIN_HSN-2, baseLine, paint);
		      	canvas.drawText(String.format("%."+currencyNOD+"f",DataSubTotalCur.getDouble(0)), MARGIN_RIGHT-3, baseLine, paint);

		      	baseLine = baseLine+10;

		      	for(int i=0;i<LedgerCur.getCount();i++)
				{
				   LedgerCur.moveToPosition(i);
		      	   canvas.drawText(LedgerCur.getString(0), MARGIN_HSN-2, baseLine, paint);
		      	   canvas.drawText(String.format("%."+currencyNOD+"f",LedgerCur.getDouble(2)), MARGIN_RIGHT-3, baseLine, paint);
		      	   baseLine=baseLine+10;
		      	}

		      	paint.setTextSize(TOTAL_SIZE);
		      	// The grand total sits at a fixed y just below its rule, whatever the last ledger
		      	// line's position, which keeps room for the tax summary beneath it.
		      	canvas.drawText(String.format("%."+currencyNOD+"f",MasterCur.getDouble(2)), MARGIN_RIGHT-2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
		      	paint.setTextSize(NORMAL_SIZE);
				canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);
				paint.setFakeBoldText(false);
				// The dividers end 1 point below the grand total, and the closing rule there also
				// serves as the top of the summary block.
				drawDataColumn(HEADING_TOP,MARGIN_TOP_LAST_TOTAL_FIELD+1);
				
		        // The tax summary and footer follow straight away, and createpageFooter then sets
		        // totalsPrinted.
		        createHSNArea(HSNSummaryCur.getCount(),MARGIN_TOP_LAST_TOTAL_FIELD+2,MasterCur.getDouble(2));
		        createpageFooter();
			  }
			  else{
			    	// When the totals do not fit, the table is closed at the footer start. The
			    	// next page draws the totals through its totals-only branch.
			    	baseLine = MARGIN_TOP_FOOTER_START;
			    	drawDataColumn(HEADING_TOP,MARGIN_TOP_FOOTER_START);
			  }
			}

        }// Root Page
        else{
		    // Items remain, so this page continues the list from the item after the last one
		    // drawn.
		    if((lastPrintItemPosition+1)!=DetailCur.getCount())
			{
			    // Rows are drawn exactly as on the first page, with the same fit check, wrapping
			    // and columns.
			    for(int i=lastPrintItemPosition+1;i<DetailCur.getCount();i++)
				{
					DetailCur.moveToPosition(i);
					String ItemName = "";
					int Itemfrom = 1;
					int nextline =0;
					ItemName = DetailCur.getString(1);
					paint.getTextBounds(ItemName, 0, ItemName.length(), bounds);
					if (bounds.width()+10 <= MARGIN_HSN-MARGIN_ITEM_NAME)
						Itemfrom = 1;
					else
						Itemfrom = 2;

					// Stop when the row would run into the footer area
					int baseLiney = baseLine+(Itemfrom==1 ? 10 : 25);
					if(baseLiney>MARGIN_TOP_FOOTER_START){
						drawDataColumn(HEADING_TOP,baseLiney);
						break;
					}

                    lastPrintItemPosition = i;

					paint.setTextAlign(Paint.Align.LEFT);
					canvas.drawText(i+1+"", MARGIN_SL+2, baseLine, paint);
					if (bounds.width()+10 >(MARGIN_HSN-MARGIN_ITEM_NAME)){

						int nextchar =bounds.width()/ItemName.length();
						String [] words=ItemName.split(" ");
						int width = 10;
						for(int j=0;j<words.length;j++)
						{
							paint.getTextBounds(words[j].trim(), 0, words[j].trim().length(), bounds);
							if((MARGIN_ITEM_NAME+width+bounds.width())<=MARGIN_HSN )
							{
								canvas.drawText(words[j].trim(), MARGIN_ITEM_NAME+width, baseLine +(nextline*10), paint);
								width = width+bounds.width()+nextchar;
							}
							else{
								nextline+=1;
								canvas.drawText(words[j].trim(), MARGIN_ITEM_NAME+10, baseLine +(nextline*10), paint);
								width = 10+bounds.width()+nextchar;
							}
						}
					}
					else{
						canvas.drawText(ItemName, MARGIN_ITEM_NAME+10, baseLine, paint);
					}
					paint.setTextAlign(Paint.Align.LEFT);
					if(permissions.gstTax!=1000 && !dbUtils.isUnregisteredCompany()){
						if(MARGIN_TAX>0){
							canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2,  baseLine, paint);
							paint.setTextAlign(Paint.Align.CENTER);
							canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(8)), MARGIN_TAX+((MARGIN_QTY-MARGIN_TAX)/2), baseLine, paint);
                            paint.setTextAlign(Paint.Align.LEFT);

                        }else{
                            canvas.drawText(DetailCur.getString(2), MARGIN_HSN+2,  baseLine, paint);
                        }
					}
                    paint.setTextAlign(Paint.Align.RIGHT);
                    if(Utils.getApplicationFeatures().freeQty==1){
                        if (MARGIN_UNIT>0){
                            canvas.drawText(String.format("%."+DetailCur.getInt(26)+"f",DetailCur.getDouble(19)+DetailCur.getDouble(20)), MARGIN_BILLQTY-2, baseLine, paint);
                            canvas.drawText(String.format("%."+DetailCur.getInt(26)+"f",DetailCur.getDouble(19)), ((dbUtils.isMrpInPrint()&&MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE)-2, baseLine, paint);
                        }else{
                            canvas.drawText(String.format("%."+DetailCur.getInt(26)+"f",DetailCur.getDouble(19)+DetailCur.getDouble(20))+" "+DetailCur.getString(24), MARGIN_BILLQTY-2, baseLine, paint);
                            canvas.drawText(String.format("%."+DetailCur.getInt(26)+"f",DetailCur.getDouble(19))+" "+DetailCur.getString(24), ((dbUtils.isMrpInPrint()&&MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE)-2, baseLine, paint);
                            if(nextline<=0)
                                nextline+=1;
                            if(DetailCur.getString(25).trim().length()>0 && !DetailCur.getString(25).trim().equals("Not Applicable")){
                                canvas.drawText(String.format("%."+DetailCur.getInt(27)+"f",DetailCur.getDouble(21)+DetailCur.getDouble(22))+" "+DetailCur.getString(25), MARGIN_BILLQTY-2, baseLine+(nextline*10), paint);
                                canvas.drawText(String.format("%."+DetailCur.getInt(27)+"f",DetailCur.getDouble(21))+" "+DetailCur.getString(25), ((dbUtils.isMrpInPrint()&&MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE)-2, baseLine+(nextline*10), paint);
                            }

                        }
                    }else{
                        if(MARGIN_UNIT>0)
                            canvas.drawText(String.format("%."+DetailCur.getInt(26)+"f",DetailCur.getDouble(19)), ((dbUtils.isMrpInPrint()&&MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE)-2, baseLine, paint);
                        else
                        {
                            canvas.drawText(String.format("%."+DetailCur.getInt(26)+"f",DetailCur.getDouble(19))+" "+DetailCur.getString(24), ((dbUtils.isMrpInPrint()&&MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE)-2, baseLine, paint);
                            if(nextline<=0)
                                nextline+=1;
                            canvas.drawText(String.format("%."+DetailCur.getInt(27)+"f",DetailCur.getDouble(21))+" "+DetailCur.getString(25), ((dbUtils.isMrpInPrint()&&MARGIN_MRP>0)?MARGIN_MRP:MARGIN_RATE)-2, baseLine+(nextline*10), paint);
                        }
                    }

					paint.setTextAlign(Paint.Align.RIGHT);

					if(dbUtils.isMrpInPrint()){
						if(MARGIN_MRP>0){
							canvas.drawText((DetailCur.getDouble(18)<=0?"":String.format("%."+currencyNOD+"f",DetailCur.getDouble(18))), MARGIN_RATE-2, baseLine, paint);
						}
					}
					if(MARGIN_UNIT>0){
						canvas.drawText(String.format("%."+currencyNOD+"f",DetailCur.getDouble(6)), MARGIN_UNIT-2, baseLine, paint);
						canvas.drawText(DetailCur.getString(5), MARGIN_DESC-2, baseLine, paint);
					}
					else
					{
						canvas.drawText(String.format("%."+currencyNOD+"f",DetailCur.getDouble(6)), MARGIN_DESC-2, baseLine, paint);
						if(nextline<=0)
							nextline+=1;
						canvas.drawText("Per "+DetailCur.getString(23), MARGIN_DESC-2, baseLine+(nextline*10), paint);
					}

					canvas.drawText(MRApplication.decimal.format(DetailCur.getDouble(10)), MARGIN_AMOUNT-2, baseLine, paint);
					canvas.drawText(String.format("%."+currencyNOD+"f", DetailCur.getDouble(17)), MARGIN_RIGHT-3, baseLine, paint);
				     baseLine = baseLine+15+nextline*10;
		      	}

		      	if((lastPrintItemPosition+1)==DetailCur.getCount())
		      	{
		      		// Same fit test and totals layout as on the first page.
		      		if((baseLine+(LedgerCur.getCount()*10)+20)<MARGIN_TOP_LAST_ITEMFIELD)
		      		{
			            DataSubTotalCur.moveToPosition(0);
			            paint.setTextAlign(Paint.Align.RIGHT);
			            baseLine = baseLine+10;
			            paint.setFakeBoldText(true);
			            canvas.drawText("Subtotal", MARGIN_HSN-2, baseLine, paint);
		      	        canvas.drawText(String.format("%."+currencyNOD+"f",DataSubTotalCur.getDouble(0)), MARGIN_RIGHT-3, baseLine, paint);

		      	        baseLine = baseLine+10;

                        for(int j=0;j<LedgerCur.getCount();j++)
                        {
                            LedgerCur.moveToPosition(j);
                            canvas.drawText(LedgerCur.getString(0), MARGIN_HSN-2, baseLine, paint);
                            canvas.drawText(String.format("%."+currencyNOD+"f",LedgerCur.getDouble(2)), MARGIN_RIGHT-3, baseLine, paint);
                            baseLine=baseLine+10;
                        }

		      		    paint.setTextSize(TOTAL_SIZE);
				      	canvas.drawText(String.format("%."+currencyNOD+"f",MasterCur.getDouble(2)), MARGIN_RIGHT-2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
				      	paint.setTextSize(NORMAL_SIZE);
					    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);
                        paint.setFakeBoldText(false);
					    drawDataColumn(HEADING_TOP,MARGIN_TOP_LAST_TOTAL_FIELD+1);

					    createHSNArea(HSNSummaryCur.getCount(),MARGIN_TOP_LAST_TOTAL_FIELD+2,MasterCur.getDouble(2));
					    createpageFooter();
		      		}
		      		else
		      		{
					    // No room for the totals: the table is closed at the footer start, and the
					    // next page draws the totals.
					    baseLine = MARGIN_TOP_FOOTER_START;
					    drawDataColumn(HEADING_TOP,MARGIN_TOP_FOOTER_START);
		      		}
		      	}
		    }
		    else
			 {
				// This page carries only the totals, because every item fitted on earlier pages,
				// unless an earlier page drew them already.
				if(!totalsPrinted && ((baseLine+(LedgerCur.getCount()*10)+20)+HSNSUMMARYSIZE)<MARGIN_TOP_FOOTER_START)
		     	{
					// Here the subtotal sits on the first row baseline with no 10-point gap. For
					// example, from 186 with 2 ledger lines and a 110 reserve, the check gives 186
					// + 20 + 20 + 110 = 336, which is under 715.
					paint.setTextAlign(Paint.Align.RIGHT);
					paint.setFakeBoldText(true);
					DataSubTotalCur.moveToPosition(0);
					canvas.drawText("Subtotal", MARGIN_HSN-2, baseLine, paint);
					canvas.drawText(String.format("%."+currencyNOD+"f",DataSubTotalCur.getDouble(0)), MARGIN_RIGHT-3, baseLine, paint);
					baseLine=baseLine+10;

					for(int j=0;j<LedgerCur.getCount();j++)
					{
						LedgerCur.moveToPosition(j);
						canvas.drawText(LedgerCur.getString(0), MARGIN_HSN-2, baseLine, paint);
						canvas.drawText(String.format("%."+currencyNOD+"f",LedgerCur.getDouble(2)), MARGIN_RIGHT-3, baseLine, paint);
						baseLine=baseLine+10;
					}

					paint.setTextSize(TOTAL_SIZE);
				    canvas.drawText(String.format("%."+currencyNOD+"f",MasterCur.getDouble(2)), MARGIN_RIGHT-2, MARGIN_TOP_LAST_TOTAL_FIELD, paint);
				    paint.setTextSize(NORMAL_SIZE);
				    canvas.drawLine(MARGIN_AMOUNT, MARGIN_TOP_LAST_ITEMFIELD+1, MARGIN_RIGHT, MARGIN_TOP_LAST_ITEMFIELD+1, paint);
					paint.setFakeBoldText(false);
					drawDataColumn(HEADING_TOP,MARGIN_TOP_LAST_TOTAL_FIELD+1);

				  	createHSNArea(HSNSummaryCur.getCount(),MARGIN_TOP_LAST_TOTAL_FIELD+2,MasterCur.getDouble(2));
				  	createpageFooter();
				}
			}
        }
		if((val+1)%2==0){
		    paint.setColor(Color.BLACK);
        }else{
		    paint.setColor(Color.BLACK);
        }

		PdfDocument.PageInfo info1 = page.getInfo();
	}

	/**
	 * Draws all totalpages pages in order and writes only the requested ones to the destination.
	 * The PDF document is closed and cleared on every exit path, so the next onLayout starts a new
	 * one.
	 */
	@Override
	public void onWrite(final PageRange[] pages, final ParcelFileDescriptor destination, final CancellationSignal cancellationSignal, final WriteResultCallback callback)
	{
		// Page indices are 0-based, and only pages inside the requested ranges are written.
		// Pages outside them are laid out on a separate document so later pages continue
		// from the right item.
		lastPrintItemPosition = 0;
		totalsPrinted = false;
		// Pages outside the requested ranges are drawn here only to advance the item position and
		// the totals flag. This document is closed without being written.
		PdfDocument skippedPages = new PdfDocument();
		if (myPdfDocument == null)
			myPdfDocument = new PdfDocument();
		for (int i = 0; i < totalpages; i++)
		{
			if (!pageInRange(pages, i))
			{
				// Pages are sized from pageWidth and pageHeight, the format row's values or 595 by
				// 842, not from the print attributes.
				PdfDocument.Page skipped = skippedPages.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create());
				drawPage(skipped, i);
				skippedPages.finishPage(skipped);
			}
			else
			{
				PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i).create();
				PdfDocument.Page page = myPdfDocument.startPage(newPage);
				// check for cancellation
				if (cancellationSignal.isCanceled() )
				{
					// The started page is finished before the documents are closed.
					callback.onWriteCancelled();
					myPdfDocument.finishPage(page);
					skippedPages.close();
					myPdfDocument.close();
					myPdfDocument = null;
					return;
				}
				// Draw page content for printing   
				drawPage(page, i);
				//Finish the page
				myPdfDocument.finishPage(page);
			}
		}
		skippedPages.close();
		// Write PDF document to file
		try
		{
			// The whole document is written at once after all pages are finished.
			myPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
		}
		catch (IOException e)
		{
			callback.onWriteFailed(e.toString());
			return;
		} 
		finally 
		{   
			// Runs on success and on failure alike, before onWriteFinished or after onWriteFailed.
			myPdfDocument.close();
			myPdfDocument = null;
		}
		// Reports the requested ranges as written, as given.
		callback.onWriteFinished(pages);
	}

	/**
	 * The only cursor closed here is the consignee cursor. The other cursors given to the
	 * constructor stay open.
	 */
	@Override
	public void onFinish()
	{
		if (ConsigneeCur != null)
			ConsigneeCur.close();
		super.onFinish();
	}

	/**
	 * Determine if the page # should be added to the pdf
	 */
	private boolean pageInRange(PageRange[] pageRanges, int page)
	{
		// Ranges are inclusive at both ends, and PageRange.ALL_PAGES (0 to Integer.MAX_VALUE)
		// matches any page.
		for (int i = 0; i < pageRanges.length; i++)
		{
			if ((page >= pageRanges[i].getStart() && page <= pageRanges[i].getEnd()))
				return true;
		}
		return false;
	}

	/**
	 * Replaces the paper size, column edges and item start with the first active format row whose
	 * ServerId matches the configured A4 format. When no row matches, the built-in defaults stay.
	 */
	private void updateColumnFieldsAlignment()
	{
		Cursor pcur = db.rawQuery("SELECT * FROM  RegularPrintFormatDetails WHERE ServerId=? and Active='Yes'",new String[]{String.valueOf(dbUtils.getA4Format())});
		if (pcur != null)
		{
			if (pcur.getCount() > 0)
			{
				pcur.moveToPosition(0);
				// getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a named
				// column.
				pageHeight = pcur.getInt(pcur.getColumnIndexOrThrow("PaperHeight"));
				pageWidth = pcur.getInt(pcur.getColumnIndexOrThrow("PaperWidth"));
				MARGIN_LEFT = pcur.getInt(pcur.getColumnIndexOrThrow("LeftMargin"));
				MARGIN_SL = pcur.getInt(pcur.getColumnIndexOrThrow("Sln"));
				MARGIN_ITEM_NAME = pcur.getInt(pcur.getColumnIndexOrThrow("ItemName"));
				MARGIN_HSN = pcur.getInt(pcur.getColumnIndexOrThrow("HSN"));
				MARGIN_TAX = pcur.getInt(pcur.getColumnIndexOrThrow("Tax"));
				MARGIN_QTY = pcur.getInt(pcur.getColumnIndexOrThrow("ShippedQty"));
				MARGIN_BILLQTY = pcur.getInt(pcur.getColumnIndexOrThrow("BilledQty"));
				MARGIN_MRP = pcur.getInt(pcur.getColumnIndexOrThrow("MRP"));
				MARGIN_RATE = pcur.getInt(pcur.getColumnIndexOrThrow("Rate"));
				MARGIN_UNIT = pcur.getInt(pcur.getColumnIndexOrThrow("RateUnit"));
				MARGIN_DESC = pcur.getInt(pcur.getColumnIndexOrThrow("Disc"));
				MARGIN_AMOUNT = pcur.getInt(pcur.getColumnIndexOrThrow("Amount"));
				MARGIN_RIGHT = pcur.getInt(pcur.getColumnIndexOrThrow("RightMargin"));
				// The consignee offset added in the constructor comes on top of this loaded value.
				MARGIN_TOP_ITEM_START = pcur.getInt(pcur.getColumnIndexOrThrow("ItemTopStarting"));
			}
			pcur.close();
		}
	}

    private Bitmap getQrCode(){
	    String upipayMent = context.getString(R.string.upipayment,dbUtils.getCompanyPaymentInfo(),dbUtils.getCompanyPhone(),"",String.format("%."+currencyNOD+"f", MasterCur.getDouble(2)),dbUtils.getCompanyCurrencyCode().toUpperCase());

	    try {
	        return new BarcodeEncoder().encodeBitmap(upipayMent, BarcodeFormat.QR_CODE,98,98);
        } catch (Exception e){
	        return null;
        }

    }
}
