package com.velletec.pos.sale.printers.tvs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

/**
 * Prints ledger statement and sales order reports through PrintfManagers58, laid out for a
 * 32-character receipt line.
 */
public class PrinterTVS58Activity extends BaseActivity implements View.OnClickListener
{

	
	private TextView tvMessage;
	
	
	private ApplicationPermissions permissions;
	private String seperator="";
	private PrintfManagers58 printfManager;
	
	private Cursor crCompany=null;
	
	
	/**
	 * Number of decimals used for every amount, inserted into a "%.Nf" format; the default 2 gives
	 * "%.2f".
	 */
	private int currencyNOD=2;
	
	private Bitmap logoimg=null;
	
	
	
	/**
	 * Prints a ledger statement for the date range and filter passed in the intent: company
	 * header, one two-line block per voucher, then the opening, current and closing totals.
	 * Returns false after showing the exception text in tvMessage.
	 */
	private boolean creatLSReportData()
	{
		StringBuilder sb=new StringBuilder();
		try
		{
			String strBuff="";
			
			String strFilter = getIntent().getStringExtra("FILTER");
			String lname = getIntent().getStringExtra("LNAME");
			String strFrom = getIntent().getStringExtra("FROMDATE");
			String strTo = getIntent().getStringExtra("TODATE");
			
			
			double openingBalance = getIntent().getDoubleExtra("OPENINGBAL",0);
			getIntent().getDoubleExtra("CURRENTBAL",0);
			double closingBalance = getIntent().getDoubleExtra("CLOSINGBAL",0);
			
			double totalCR=getIntent().getDoubleExtra("CRTOTAL",0);
			double totalDR=getIntent().getDoubleExtra("DRTOTAL",0);
			
			// values are bound as parameters so quotes in the ledger name cannot break the query
			Cursor crParams = db.rawQuery("Select ?,?,?",
					new String[] { String.valueOf(lname), String.valueOf(strFrom), String.valueOf(strTo) });
			Cursor cr = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster " +
                    " WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate",
					new String[] { strFrom, strTo, dbUtils.T(), "%" + strFilter + "%", "%" + strFilter + "%" });
			
			// A SELECT with no FROM always returns exactly one row, so this block runs even when
			// no voucher matches; the header and totals still print and only the voucher rows are
			// empty.
			if (crParams != null) 
			{
				if (crParams.getCount() > 0) 
				{
					sb.delete(0, sb.length());
					// crCompany must already be open with at least one row. Its fields are read by
					// fixed column index (3 to 18, and 39), so its column order must not change.
					crCompany.moveToPosition(0);
					crParams.moveToPosition(0);

					 // The logo prints only when all three conditions hold. A failure while
					 // printing it is logged and the text report continues.
					 if(dbUtils.D1() && logoimg!=null  && dbUtils.O().length()>0)
	                 {
	                     try
	                     {
	                         printfManager.printBitmap(logoimg);
	                     }
	                     catch(Exception exe)
	                     {
	                         exe.printStackTrace();
	                     }
	                 }
					 
					 
					    // Receipt lines are 32 characters wide, and each column set below adds up
					    // to it: 10+10+12, 8+12+12, 12+20, 26+6.
					    int printerPAGE_WIDTH=32;
						
						strBuff=crCompany.getString(3);
						int moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
						printfManager.printTabSpace(moveleft);
						printfManager.printf_bold_size(strBuff+"\n", 12,true);
						
						if(crCompany.getString(4).trim().length()>0)
						{
							strBuff=crCompany.getString(4);
							moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						if(crCompany.getString(5).trim().length()>0)
						{
							strBuff=crCompany.getString(5);
							moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						
						if(crCompany.getString(6).trim().length()>0)
						{
							strBuff=crCompany.getString(6);
							moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						if(crCompany.getString(7).trim().length()>0)
						{
							strBuff="PIN "+crCompany.getString(7);
							moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						// The two address parts are joined with a comma, and blank parts are
						// skipped. "A" and "B" give "A,B", and only "B" gives "B". The line prints
						// only if something remains.
						String addr="";
						if(crCompany.getString(16).trim().length()>0)
							addr=crCompany.getString(16).trim();
						if(crCompany.getString(18).trim().length()>0)
						{
							if(addr.trim().length()>0)
								addr+=","+crCompany.getString(18).trim();
							else
								addr=crCompany.getString(18).trim();
						}
						if(addr.trim().length()>0)
						{
							strBuff=addr;
							moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						addr="";
						if(crCompany.getString(8).trim().length()>0)
							addr=crCompany.getString(8).trim();
						if(crCompany.getString(9).trim().length()>0)
						{
							if(addr.trim().length()>0)
								addr+=","+crCompany.getString(9).trim();
							else
								addr=crCompany.getString(9).trim();
						}
						if(addr.trim().length()>0)
						{
							strBuff=addr;
							moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						if(crCompany.getString(10).trim().length()>0)
						{
							strBuff=crCompany.getString(10);
							moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						if(crCompany.getString(12).trim().length()>0)
						{
							// The label is GSTIN when gstTax is 1 and TRN otherwise. The printed
							// text rebuilds the same string as strBuff, so the centering matches
							// what is printed.
							strBuff=(permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12);
							moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(((permissions.gstTax==1? "GSTIN " : "TRN ")+crCompany.getString(12)+"\n"), 12,true);
						}
						
						
						if(permissions.EXCS==1)
						{
							if(crCompany.getString(39).trim().length()>0)
							{
								strBuff="EXCISE NO:"+crCompany.getString(39);
								moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
								printfManager.printTabSpace(moveleft);
								printfManager.printf_bold_size("EXCISE NO:"+crCompany.getString(39)+"\n", 12,true);
							}
						}
						
						sb.append("LEDGER STATEMENT");
						// The title is trimmed and printed without a newline; the "\n" is appended
						// only afterwards, so the title's line break goes out with the next block
						// at size 0.
						moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,sb.toString().trim())-sb.toString().trim().length()/2;
						printfManager.printTabSpace(moveleft);
						printfManager.printf_bold_size(sb.toString().trim(), 12,true);
						sb.append("\n");
						
						sb.append(seperator);
						// %-32s pads short text to the full line but does not cut longer text.
						sb.append(String.format("%-32s","DATE : "+strFrom+" to "+strTo)+"\n");
						if(lname.trim().length()>0)
							sb.append(String.format("%-32s","LNAME : "+lname)+"\n");
						sb.append(seperator);
						printfManager.printf_bold_size(sb.toString(), 0,false);
						sb.delete(0, sb.length());
						
						
						//DATE   VchType VchNo
						//Dr     Cr     CLBAl
						
						sb.append(String.format("%-10s","Vch.Date"));
						sb.append(String.format("%-10s","Vch.Type"));
						sb.append(String.format("%-12s","Vch.No")+"\n");
						
						sb.append(String.format("%10s","Dr"));
						sb.append(String.format("%10s","Cr"));
						sb.append(String.format("%12s","CL.Bal")+"\n");
						
						sb.append(seperator);
						
						printfManager.printf_bold_size(sb.toString(), 0,false);
						sb.delete(0, sb.length());
						
						
						for(int j=0;j<cr.getCount();j++)
						{
							cr.moveToPosition(j);
							
							// Only the part of VchDate before the first space is kept, which drops
							// any time part.
							sb.append(String.format("%-10s",cr.getString(4).split(" ")[0]));
							sb.append(String.format("%-10s",cr.getString(5)));
							sb.append(String.format("%-12s",cr.getString(6))+"\n");
							
							// Amounts are formatted to currencyNOD decimals first, then
							// right-aligned. With 2 decimals, 1234.5 becomes "1234.50", padded to
							// "   1234.50" in 10 columns.
							sb.append(String.format("%10s",String.format("%."+currencyNOD+"f",cr.getDouble(7))));
							sb.append(String.format("%10s",String.format("%."+currencyNOD+"f",cr.getDouble(8))));
							sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",cr.getDouble(13)))+"\n");
						}
						sb.append(seperator);
						printfManager.printf_bold_size(sb.toString(), 0,false);
						sb.delete(0, sb.length());
						
						sb.append(String.format("%-8s","Total"));
						sb.append(String.format("%12s","Dr"));
						sb.append(String.format("%12s","Cr")+"\n");
						
						sb.append(seperator);
						
						sb.append(String.format("%-8s","O.Bal"));
						// A negative balance goes in the Dr column and zero or positive in Cr. The
						// sign is kept, so -150 with two decimals prints as "-150.00".
						if(openingBalance<0) //Dr
						{
							sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",openingBalance)));
							sb.append(String.format("%12s","")+"\n");
						}
						else //Cr
						{
							sb.append(String.format("%12s",""));
							sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",openingBalance))+"\n");
						}
						
						sb.append(String.format("%-8s","Cur.Tot  "));
						sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",totalDR)));
						sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",totalCR))+"\n");
						
						sb.append(String.format("%-8s","C.Bal"));
						if(closingBalance<0) //Dr
						{
							sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",closingBalance)));
							sb.append(String.format("%12s","")+"\n");
						}
						else //Cr
						{
							sb.append(String.format("%12s",""));
							sb.append(String.format("%12s",String.format("%."+currencyNOD+"f",closingBalance))+"\n");
						}
						

						printfManager.printf_bold_size(sb.toString(), 0,false);
						sb.delete(0, sb.length());
						
						cr.close();
						
				}
				crParams.close();
			}
			return true;
			
		}
		catch(Exception ex)
		{
			// Any failure ends the report here. Lines already sent to the printer stay printed.
			tvMessage.setText(ex.toString());
			
			return false;
		}
	}
	
	/**
	 * Prints the sales orders of the current company and user in the date range, newest first (_id
	 * desc), with a count and amount total ahead of the rows. Returns false after showing the
	 * exception text in tvMessage.
	 */
	private boolean creatOrderReportData()
	{
		StringBuilder sb=new StringBuilder();
		try
		{
			String strBuff="";
			
			String mode = getIntent().getStringExtra("FILTER");
			int xRequest = getIntent().getIntExtra("XREQUEST",0);
			int LID = getIntent().getIntExtra("LID",0);
			String lname = getIntent().getStringExtra("LNAME");
			String strFrom = getIntent().getStringExtra("FROMDATE");
			String strTo = getIntent().getStringExtra("TODATE");
			
			String lidFilter="";
			// For XREQUEST 1 the orders are limited to one party: by PartyID when LID is positive,
			// otherwise by exact party name.
			if(xRequest==1)
			{
				if(LID>0)
					lidFilter=" AND PartyID="+LID+" ";
				else
					// quotes are doubled so the party name stays inside the SQL literal
					lidFilter=" AND Party='"+String.valueOf(lname).replace("'", "''")+"' AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
			}
			else
			{
				lidFilter=" AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
			}
			
			String cls=" ";
			if(permissions.GSW==1)
			{
				// With GSW set, rows are limited to the godown from dbUtils.C0(). The match
				// ignores case, and quotes are doubled as in the party filter.
				cls=" AND Godown='" + String.valueOf(dbUtils.C0()).replace("'", "''") +"' COLLATE NOCASE";
			}
							
					
			
			switch (mode)
			{
			case "CASH":
			case "CREDIT":
			}
			
			// VoucherDate is already formatted as dd-mm-YYYY by the query, so the loop prints it
			// as is. Mode is selected as an empty literal, so column 7 is always blank text.
			String sql="SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode FROM SalesOrderMaster " +
					"WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+lidFilter+cls+" ORDER BY _id desc";
			
			Cursor cr = db.rawQuery(sql,new String[] { strFrom,strTo,dbUtils.T(),dbUtils.v3() });
			// SUM(1) counts the matching orders. This query repeats the filters of the list query,
			// so the count and total cover exactly the rows printed below.
			Cursor crSum = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+lidFilter+cls+" ORDER BY _id desc",new String[] { strFrom,strTo,dbUtils.T(),dbUtils.v3() });
			db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+lidFilter+cls+" ORDER BY _id desc) GROUP BY Unit",new String[] { strFrom,strTo,dbUtils.T(),dbUtils.v3() });
			
			if (cr != null) 
			{
				// When no order matches, nothing is printed, not even the company header, and the
				// method still returns true.
				if (cr.getCount() > 0) 
				{
					sb.delete(0, sb.length());
					
					crCompany.moveToPosition(0);

					 if(dbUtils.D1() && logoimg!=null  && dbUtils.O().length()>0)
	                 {
	                     try
	                     {
	                         printfManager.printBitmap(logoimg);
	                     }
	                     catch(Exception exe)
	                     {
	                         exe.printStackTrace();
	                     }
	                 }
					
					
					 int printerPAGE_WIDTH=32;
						
						strBuff=crCompany.getString(3);
						int moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
						printfManager.printTabSpace(moveleft);
						printfManager.printf_bold_size(strBuff+"\n", 12,true);
						
						if(crCompany.getString(4).trim().length()>0)
						{
							strBuff=crCompany.getString(4);
							moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						if(crCompany.getString(5).trim().length()>0)
						{
							strBuff=crCompany.getString(5);
							moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						
						if(crCompany.getString(6).trim().length()>0)
						{
							strBuff=crCompany.getString(6);
							moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						if(crCompany.getString(7).trim().length()>0)
						{
							strBuff="PIN "+crCompany.getString(7);
							moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						String addr="";
						if(crCompany.getString(16).trim().length()>0)
							addr=crCompany.getString(16).trim();
						if(crCompany.getString(18).trim().length()>0)
						{
							if(addr.trim().length()>0)
								addr+=","+crCompany.getString(18).trim();
							else
								addr=crCompany.getString(18).trim();
						}
						if(addr.trim().length()>0)
						{
							strBuff=addr;
							moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						addr="";
						if(crCompany.getString(8).trim().length()>0)
							addr=crCompany.getString(8).trim();
						if(crCompany.getString(9).trim().length()>0)
						{
							if(addr.trim().length()>0)
								addr+=","+crCompany.getString(9).trim();
							else
								addr=crCompany.getString(9).trim();
						}
						if(addr.trim().length()>0)
						{
							strBuff=addr;
							moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						if(crCompany.getString(10).trim().length()>0)
						{
							strBuff=crCompany.getString(10);
							moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(strBuff+"\n", 12,true);
						}
						
						if(crCompany.getString(12).trim().length()>0)
						{
							strBuff=(permissions.gstTax==1? "GSTIN ":"TRN ")+crCompany.getString(12);
							moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
							printfManager.printTabSpace(moveleft);
							printfManager.printf_bold_size(((permissions.gstTax==1? "GSTIN " : "TRN ")+crCompany.getString(12)+"\n"), 12,true);
						}
						
						
						if(permissions.EXCS==1)
						{
							if(crCompany.getString(39).trim().length()>0)
							{
								strBuff="EXCISE NO:"+crCompany.getString(39);
								moveleft=PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH,strBuff)-strBuff.length()/2;
								printfManager.printTabSpace(moveleft);
								printfManager.printf_bold_size("EXCISE NO:"+crCompany.getString(39)+"\n", 12,true);
							}
						}
					
					
					sb.append("\n");
					// "ORDER REPORT" is 12 characters, so the literal 6 is its length/2, the same
					// offset the other headings compute from strBuff.length()/2.
					moveleft = PrintfManagers58.getTextCenterLeft(printerPAGE_WIDTH, "ORDER REPORT") - 6;
					printfManager.printTabSpace(moveleft);
					printfManager.printf_bold_size("ORDER REPORT"+"\n", 12,true);
					sb.append(seperator);
					sb.append("Godown : "+dbUtils.C0()+"\n");
					sb.append("MODE : "+mode+"\n");
					sb.append(String.format("%-32s","DATE : "+strFrom+" to "+strTo)+"\n");
					if(lname.trim().length()>0)
						sb.append(String.format("%-32s","LNAME : "+lname)+"\n");
					
					//Total
					sb.append(String.format("%-10s",""));
					sb.append(String.format("%8s","Count"));
					sb.append(String.format("%14s","Amount")+"\n");
					
					crSum.moveToPosition(0);
					sb.append(String.format("%-10s","Total"));
					// The count is read as text, so it prints without decimals.
					sb.append(String.format("%8s",crSum.getString(1)));
					sb.append(String.format("%14s",String.format("%."+currencyNOD+"f", crSum.getDouble(0)))+"\n");
					
					crSum.moveToPosition(1);
					
					
					sb.append(seperator);
					
					
					// For XREQUEST 1 the report covers a single party, so only the Mode column is
					// printed in place of Party and Mode.
					if(xRequest==1)
					{
						sb.append(String.format("%-32s","Mode")+"\n");
					}
					else
					{
						sb.append(String.format("%-26s","Party"));
						sb.append(String.format("%6s","Mode")+"\n");
					}
					sb.append(String.format("%-12s","DATE"));
					sb.append(String.format("%-20s","VchNo")+"\n");
					// Each order's amount is right-aligned to the full 32 columns on its own line.
					sb.append(String.format("%32s","Amount")+"\n");
					
					sb.append(seperator);
					
					for(int j=0;j<cr.getCount();j++)
					{
						cr.moveToPosition(j);
						
						
						if(xRequest==1)
						{
							sb.append(String.format("%-32s",cr.getString(7).trim())+"\n");
							
						}
						else
						{
							sb.append(String.format("%-26s",cr.getString(4).trim()));
							sb.append(String.format("%6s",cr.getString(7).trim())+"\n");
						}
						
						sb.append(String.format("%-12s",cr.getString(2).trim()));
						sb.append(String.format("%-20s",cr.getString(3).trim())+"\n");
						
						sb.append(String.format("%32s",String.format("%."+currencyNOD+"f",cr.getDouble(5)))+"\n");
						
					}
					
					sb.append(seperator);
					printfManager.printf_bold_size(sb.toString(), 0,false);
					sb.delete(0, sb.length());
					
						
				}
				cr.close();
			}
			return true;
			
		}
		catch(Exception ex)
		{
			tvMessage.setText(ex.toString());
			
			return false;
		}
	}

}
