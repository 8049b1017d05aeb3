package com.velletec.pos.sale.printers.tvs;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

public class PrinterTVS58Activity extends BaseActivity implements View.OnClickListener {
	private TextView tvMessage=null;
	private PrintfManagers58 printfManager=null;
	private String seperator="";
	private Cursor crCompany=null;
	private int currencyNOD=2;
	private ApplicationPermissions permissions=null;
	private Bitmap logoimg=null;
	/**
	 * Prints a sales report for the date range and filters passed in the intent. The company
	 * header goes straight to the printer, and the body is built in qrydata and sent in one call.
	 * Returns false only when an exception was caught, and true even when no rows matched and
	 * nothing was printed.
	 */
	private boolean creatSalesReportData(){
		boolean tReturn=true;
		 StringBuilder qrydata = new StringBuilder();
		 try{
				 
			 Cursor cursor=null,crsum=null;
			 String qry="",qrymode=" ",filterStr="";
			    String FILTER=getIntent().getStringExtra("FILTER");
			    int XREQUEST=getIntent().getIntExtra("XREQUEST", 0);
			    int LID=getIntent().getIntExtra("LID",0);
				String LNAME=getIntent().getStringExtra("LNAME");
				String FDATE=getIntent().getStringExtra("FROMDATE");	  
				String TDATE=getIntent().getStringExtra("TODATE");
				String ldgqry="";
				if(XREQUEST==1){
					if(LID>0){
					      ldgqry=" AND PartyID="+LID+" ";
					}else{
					      // Quotes are doubled so the name fits inside the SQL literal;
					      // String.valueOf makes a null name the text "null".
					      ldgqry=" AND Party='"+String.valueOf(LNAME).replace("'","''")+"' AND (VoucherNo like '%%' OR Party like '%%') ";			     
					}
				}else{
					ldgqry=" AND (VoucherNo like '%"+filterStr+"%' OR Party like '%"+filterStr+"%') ";
				}
				String godownQry=" ";
			 	if(permissions.GSW==1){
			 	 	 // Quotes are doubled for the SQL literal, and COLLATE NOCASE matches the
			 	 	 // godown name regardless of case.
			 	 	 godownQry=" AND Godown='"+String.valueOf(dbUtils.C0()).replace("'","''")+"' COLLATE NOCASE";
			 	}
			 	// qrymode limits every query to the chosen sales mode; any other filter keeps all modes
			 	switch (FILTER) {
				case "CASH":
					qrymode=" AND SalesMode='Cash' ";
					qry = "SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,"
							+ "(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE "
							+ " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+ldgqry
							+ qrymode
							+godownQry
							+ " ORDER BY _id desc";
					break;
				case "CREDIT":
					qrymode=" AND SalesMode='Credit' ";
					qry = "SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,"
							+ "(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE "
							+ " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+ldgqry
							+ qrymode
							+godownQry
							+ " ORDER BY _id desc";
					break;
				default:
					qry = "SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,"
							+ "(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE "
							+ " date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+ldgqry
							+ qrymode
							+godownQry
							+ " ORDER BY _id desc";
					break;
				}
			 // The four placeholders bind in order: from date, to date, company, user. The filter
			 // fragments are concatenated text and add no placeholders.
			 cursor=db.rawQuery(qry, new String[]{FDATE,TDATE,dbUtils.T(),dbUtils.v3()});
			 String qrysum="";
			 // SUM(1) gives the row count. The filters match the list query, and this is read only
			 // after that query returned rows, so the count is at least 1.
			 qrysum = "SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE "
						+ " date(VoucherDate)>=? and date(VoucherDate)<=? AND CompanyID=? AND UserId=? "+ldgqry 
						+ qrymode
						+godownQry
						+ " ORDER BY _id desc";
			 crsum=db.rawQuery(qrysum, new String[] {FDATE,TDATE,dbUtils.T(),dbUtils.v3()});
			 
			 db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit "
								+ "FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE "
								+ " date(VoucherDate)>=? and date(VoucherDate)<=? AND CompanyID=? AND UserId=? "
								+ ldgqry 
								+ qrymode
								+godownQry
								+ " ORDER BY _id desc)"
								+ " GROUP BY Unit", new String[] {FDATE,
						TDATE, dbUtils.T(),dbUtils.v3()});
			 // One row per SalesMode, printed as breakdown lines under the Total line.
			 Cursor crunit=db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE "
				 		+ " date(VoucherDate)>=? and date(VoucherDate)<=? AND CompanyID=? AND UserId=? "+ldgqry
						+ qrymode
						+godownQry
						+ " GROUP BY SalesMode ORDER BY SalesMode", new String[] {FDATE,TDATE,dbUtils.T(),dbUtils.v3()});
			if(cursor != null) 
			{
				// With no matching rows nothing is printed at all, not even the header.
				if (cursor.getCount() > 0 ) {
				    qrydata.delete(0, qrydata.length());
					// crCompany must already hold a row, and its columns are read by fixed index
					// (3 to 39).
					crCompany.moveToPosition(0);
					// A failed logo print is only logged, so the text part of the report still
					// prints.
					if(dbUtils.D1() && logoimg!=null && dbUtils.O().length()>0){
					 try {
						printfManager.printBitmap(logoimg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The indent is the value for a 32-column line minus half the text length.
					int left =printfManager.getTextCenterLeft(32,crCompany.getString(3))-(crCompany.getString(3).length()/2);
					printfManager.printTabSpace(left);
					printfManager.printf_bold_size(crCompany.getString(3)+"\n",12,true);
					 
					 if(crCompany.getString(4).trim().length()>0){
						 int lefta1 =printfManager.getTextCenterLeft(32,crCompany.getString(4))-(crCompany.getString(4).length()/2);
						 printfManager.printTabSpace(lefta1);
						 printfManager.printf_bold_size(crCompany.getString(4)+"\n",12,true);
					 }
					 if(crCompany.getString(5).trim().length()>0){
						 int lefta2 =printfManager.getTextCenterLeft(32,crCompany.getString(5))-(crCompany.getString(5).length()/2);
						 printfManager.printTabSpace(lefta2);
						 printfManager.printf_bold_size(crCompany.getString(5)+"\n",12,true);
					 }
					 if(crCompany.getString(6).trim().length()>0){
						 int lefta2 =printfManager.getTextCenterLeft(32,crCompany.getString(6))-(crCompany.getString(6).length()/2);
						 printfManager.printTabSpace(lefta2);
						 printfManager.printf_bold_size(crCompany.getString(6)+"\n",12,true);
					 }
					 if(crCompany.getString(7).trim().length()>0){
						 int lefta2 =printfManager.getTextCenterLeft(32,"PIN "+crCompany.getString(7))-("PIN "+crCompany.getString(7)).length()/2;
						 printfManager.printTabSpace(lefta2);
						 printfManager.printf_bold_size("PIN "+crCompany.getString(7)+"\n",12,true);
					 }
					 String textAddres="";
					 if(crCompany.getString(16).trim().length()>0){
						 textAddres=crCompany.getString(16).trim();
					 }
					 // Joins the two parts with a comma, with no leading comma when the first is
					 // empty.
					 if(crCompany.getString(18).trim().length()>0){
						 if(textAddres.trim().length()>0){
							  textAddres+=","+crCompany.getString(18).trim();
						 }else{
							  textAddres=crCompany.getString(18).trim();
						 }
					 }
					 if(textAddres.trim().length()>0){
						 int lefta2 =printfManager.getTextCenterLeft(32,textAddres)-(textAddres.length()/2);
						 printfManager.printTabSpace(lefta2);
						 printfManager.printf_bold_size(textAddres+"\n",12,true);
					 }
					    textAddres="";
					    if(crCompany.getString(8).trim().length()>0){
							 textAddres=crCompany.getString(8).trim();
						 }
						 if(crCompany.getString(9).trim().length()>0){
							 if(textAddres.trim().length()>0){
								  textAddres+=","+crCompany.getString(9).trim();
							 }else{
								  textAddres=crCompany.getString(9).trim();
							 }
						 }
						 if(textAddres.trim().length()>0){
							 int lefta2 =printfManager.getTextCenterLeft(32,textAddres)-(textAddres.length()/2);
							 printfManager.printTabSpace(lefta2);
							 printfManager.printf_bold_size(textAddres+"\n",12,true);
						 }
				   if(crCompany.getString(10).trim().length()>0){
					   	 int lefta2 =printfManager.getTextCenterLeft(32,crCompany.getString(10))-(crCompany.getString(10).length()/2);
						 printfManager.printTabSpace(lefta2);
						 printfManager.printf_bold_size(crCompany.getString(10)+"\n",12,true);
					}
				   if(crCompany.getString(12).trim().length()>0){
					   // The label is GSTIN when gstTax is 1 and TRN otherwise. The same string is
					   // used for the indent and the printed text.
					   int lefta2 =printfManager.getTextCenterLeft(32,(permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12))-((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12)).length()/2;
					   printfManager.printTabSpace(lefta2);
					   printfManager.printf_bold_size((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12)+"\n",12,true);
				   }
				   if(permissions.EXCS==1){
					   if(crCompany.getString(39).trim().length()>0){
						   int lefta2 =printfManager.getTextCenterLeft(32,"EXCISE NO:"+crCompany.getString(39))-("EXCISE NO:"+crCompany.getString(39)).length()/2;
						   printfManager.printTabSpace(lefta2);
						   printfManager.printf_bold_size("EXCISE NO:"+crCompany.getString(39)+"\n",12,true);
					   }
				  }
				   qrydata.append("\n");
					int lefta21 =printfManager.getTextCenterLeft(32,"SALES REPORT");
					printfManager.printTabSpace(lefta21-6);
					printfManager.printf_bold_size("SALES REPORT"+"\n",12,true);
					   qrydata.append(seperator);
						qrydata.append("Godown : "+dbUtils.C0()+"\n");
						qrydata.append("MODE : "+FILTER+"\n");
						qrydata.append(String.format("%-32s", "DATE : "+FDATE+" to "+TDATE)+"\n");
						if(LNAME.trim().length()>0){
							qrydata.append(String.format("%-32s", "LNAME : "+LNAME)+"\n");
						}
						// The summary columns are 10+8+14 = 32 characters, one full line.
						qrydata.append(String.format("%-10s",""));
						qrydata.append(String.format("%8s","Count"));
						qrydata.append(String.format("%14s","Amount")+"\n");
						crsum.moveToPosition(0);
						qrydata.append(String.format("%-10s","Total"));
						qrydata.append(String.format("%8s",crsum.getString(1)));
						// With currencyNOD 2 the pattern is "%.2f", so 1234.5 prints as "1234.50".
						qrydata.append(String.format("%14s",String.format("%."+currencyNOD+"f",crsum.getDouble(0)))+"\n");
						crsum.moveToPosition(1);
						if(crunit!=null){
							for(int n=0;n<crunit.getCount();n++){
								crunit.moveToPosition(n);
								qrydata.append(String.format("%-10s",crunit.getString(0)));
								qrydata.append(String.format("%8s",crunit.getString(2)));
								qrydata.append(String.format("%14s",String.format("%."+currencyNOD+"f",crunit.getDouble(1)))+"\n");
							}
							crunit.close();
						}
						qrydata.append(seperator);
						// With XREQUEST 1 the party is fixed by the filter, so only the mode is
						// listed and it takes the full 32 columns. Otherwise Party gets 26 and
						// Mode 6.
						if(XREQUEST==1){
								qrydata.append(String.format("%-32s", "Mode")+"\n");
						}else{
								qrydata.append(String.format("%-26s", "Party"));
								qrydata.append(String.format("%6s", "Mode")+"\n");
						}
						// Each entry takes three lines: name/mode, then date (12) plus voucher
						// number (20), then the amount right-aligned in 32.
						qrydata.append(String.format("%-12s", "DATE"));
						qrydata.append(String.format("%-20s", "VchNo")+"\n");
						qrydata.append(String.format("%32s", "Amount")+"\n");
					  qrydata.append(seperator);
						for(int n=0;n<cursor.getCount();n++){
							cursor.moveToPosition(n);
							if(XREQUEST==1){
								qrydata.append(String.format("%-32s", cursor.getString(7).trim())+"\n");
							}else {
								qrydata.append(String.format("%-26s", cursor.getString(4).trim()));
								qrydata.append(String.format("%6s", cursor.getString(7).trim())+"\n");
							}
							qrydata.append(String.format("%-12s", cursor.getString(2).trim()));
							qrydata.append(String.format("%-20s", cursor.getString(3).trim())+"\n");
							qrydata.append(String.format("%32s", String.format("%."+currencyNOD+"f",cursor.getDouble(5)))+"\n");
						}
					    qrydata.append(seperator);
					    // Size 0 and non-bold for the whole body, unlike the bold size-12 header
					    // lines.
					    printfManager.printf_bold_size(qrydata.toString(), 0,false);
						qrydata.delete(0, qrydata.length());
				}
				cursor.close();
			}
	 }catch(Exception e){
		 // Any failure, including a missing LNAME extra, is shown as text here instead of
		 // printing.
		 tvMessage.setText(e.toString());
		 tReturn=false;
	 }
	 return tReturn;
	}
}
