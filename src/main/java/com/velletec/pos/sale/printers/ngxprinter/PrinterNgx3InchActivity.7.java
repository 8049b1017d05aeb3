package com.velletec.pos.sale.printers.ngxprinter;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;
import app.printer.bluetooth.BluetoothPrinter;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

public class PrinterNgx3InchActivity extends BaseActivity implements View.OnClickListener{


    public static BluetoothPrinter mBtp=BluetoothPrinter.INSTANCE;
	
    //============ COMMON VARIABLES =============
    private TextView tvMessage;
    
	private ApplicationPermissions permissions;
	private String seperator="";
	private Cursor crCompany=null;
	private int currencyNOD=2;
	
	private Typeface tf;


	/**
	 * Builds the receipt report from the intent extras and sends it to mBtp. It returns true even
	 * when no receipts match, in which case nothing is printed. It returns false only if an
	 * exception was caught, with its text shown in tvMessage.
	 */
	private boolean creatReceiptReportData(){
		StringBuilder strHeader0=new StringBuilder();
		try {
			String strFilter=getIntent().getStringExtra("FILTER");
			int xRequest=getIntent().getIntExtra("XREQUEST",0);
			int lid=getIntent().getIntExtra("LID", 0);
			String strPName=getIntent().getStringExtra("LNAME");
			String strFromDate=getIntent().getStringExtra("FROMDATE");
			String strToDate=getIntent().getStringExtra("TODATE");
			
			String vFilter="";
			// XREQUEST 1 limits the report to one party: by PartyID when LID is positive,
			// otherwise by the LNAME text.
			if(xRequest==1){
				if(lid>0){
					vFilter=" AND PartyID="+lid+" ";
				}else{
					// quotes doubled so the name stays a single SQL string literal
					vFilter=" AND Party='"+String.valueOf(strPName).replace("'", "''")+"' AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
				}
			}else{
				vFilter=" AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
			}
			
			String gFilter=" ";
			
			// When GSW is 1, only the current godown's receipts are counted, matched without
			// regard to case.
			if(permissions.GSW==1){
				gFilter=" AND Godown='"+String.valueOf(dbUtils.getGodownName()).replace("'", "''")+"' COLLATE NOCASE";
			}
			
			// A null FILTER throws here and the method ends in the catch. Values other than CASH,
			// CHEQUE and UPI add no mode condition.
			switch(strFilter){
			case "CASH": vFilter=vFilter+" AND RMode='Cash' "; 
							break;
			case "CHEQUE": vFilter=vFilter+" AND RMode='Cheque' ";
							break;
			case "UPI": vFilter=vFilter+" AND RMode='UPI' ";
							break;
			}

			//================ LOAD DATA FROM RECEIPT MASTER ===========
			String qry="";
			// date() yields YYYY-MM-DD text, so FROMDATE and TODATE must use that form for the
			// string comparison to hold. Columns: 0 _id, 1 ID, 2 date, 3 VoucherNo, 4 LedgerName,
			// 5 VoucherAmount, 6 Status, 7 Mode, 8 RecDiscount, 9 RecCAmt.
			qry="SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,"
				+"Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount"
				+",ifnull(ReceivedAmt,0.0) as RecCAmt"
				+" FROM ReceiptMaster pm "
				+" WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? "
				+vFilter+gFilter+" ORDER BY pm._id desc";
			Cursor crSales=db.rawQuery(qry,new String[]{strFromDate,strToDate,dbUtils.getCompanyId(),dbUtils.getUserId()});
			
			//====== CALCULATE TOTALS =========
			String cQry="SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot"
							+",SUM(ifnull(ReceivedAmt,0.0)) as colAmt"
							+" FROM ReceiptMaster pm "
							+" WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? "
							+vFilter+gFilter;
			Cursor crTot=db.rawQuery(cQry,new String[]{strFromDate,strToDate,dbUtils.getCompanyId(),dbUtils.getUserId()});
			
			//========= FOR AMOUNT MODE CALCULATION ======
			Cursor crModeAmt=db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot"
					+",SUM(ifnull(ReceivedAmt,0.0)) as colAmt"
					+" FROM ReceiptMaster pm "
					+" WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? "
					+vFilter+gFilter
					+" GROUP BY RMode ORDER BY RMode"
					,new String[]{strFromDate,strToDate,dbUtils.getCompanyId(),dbUtils.getUserId()});
			
			if(crSales!=null){
				if(crSales.getCount()>0){
					  strHeader0.delete(0, strHeader0.length());
					  	
					  // crCompany must already hold at least one row; columns 3 to 39 are read
					  // from it.
					  crCompany.moveToPosition(0);
					  TextPaint tp ;
					    tp = new TextPaint();
					    tp.setTypeface(Typeface.create(tf, Typeface.BOLD));
					    tp.setTextSize(24);
					    tp.setColor(Color.BLACK); 
					    mBtp.printLine("\n");
					    mBtp.addText(crCompany.getString(3)+"\n", Layout.Alignment.ALIGN_CENTER, tp);
				        mBtp.addText(strHeader0.toString(), Layout.Alignment.ALIGN_CENTER, tp);
					  strHeader0.delete(0, strHeader0.length());
					  
					  //============== ADD COMPANY ADDRESS ===========
					  if(crCompany.getString(4).trim().length()>0){
						  strHeader0.append(crCompany.getString(4)+"\n");
					  }
					  if(crCompany.getString(5).trim().length()>0){
						  strHeader0.append(crCompany.getString(5)+"\n");
					  }
					  if(crCompany.getString(6).trim().length()>0){
						  strHeader0.append(crCompany.getString(6)+"\n");
					  }
					  if(crCompany.getString(7).trim().length()>0){
						  strHeader0.append("PIN "+crCompany.getString(7)+"\n");
					  }
					  String strCityState="";
					  // Joins the two parts with a comma only when both are non-empty, so "A" and
					  // "B" give "A,B" but "" and "B" give "B".
					  if(crCompany.getString(16).trim().length()>0){
						  strCityState=crCompany.getString(16).trim();
					  }
					  if(crCompany.getString(18).trim().length()>0){
						  if(strCityState.trim().length()>0){
							  strCityState=strCityState+","+crCompany.getString(18).trim();
						  }else{
							  strCityState=crCompany.getString(18).trim();
						  }
					  }
					  if(strCityState.trim().length()>0){
						  strHeader0.append(strCityState+"\n");
					  }
					  String strCityPin="";
					  if(crCompany.getString(8).trim().length()>0){
						  strCityPin=crCompany.getString(8).trim();
					  }
					  if(crCompany.getString(9).trim().length()>0){
						  if(strCityPin.trim().length()>0){
							  strCityPin=strCityPin+","+crCompany.getString(9).trim();
						  }else{
							  strCityPin=crCompany.getString(9).trim();
						  }
					  }
					  if(strCityPin.trim().length()>0){
						  strHeader0.append(strCityPin+"\n");
					  }
					  
					  
					  if(crCompany.getString(10).trim().length()>0){
						  strHeader0.append(crCompany.getString(10).trim()+"\n");
					  }
					  if(crCompany.getString(12).trim().length()>0){
						  // The label follows the gstTax setting; the number printed is the same
						  // column either way.
						  strHeader0.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
					  }
					  
					if(permissions.EXCS==1){
						if(crCompany.getString(39).trim().length()>0){
							strHeader0.append("EXCISE NO: "+crCompany.getString(39).trim()+"\n");
						}
					}
				    strHeader0.append("\n");
					strHeader0.append("RECEIPT REPORT\n");
					// The company name above is printed bold at size 24. Everything after uses
					// normal weight at size 20, and tp keeps that style for the body printed at
					// the end.
					tp.setTextSize(20);
				    tp.setTypeface(Typeface.create(tf, Typeface.NORMAL));
				    mBtp.addText(strHeader0.toString(), Layout.Alignment.ALIGN_CENTER, tp);
				    
				    strHeader0.delete(0, strHeader0.length());
					
					strHeader0.append(seperator);
					strHeader0.append("Godown : "+dbUtils.getGodownName()+"\n");
					strHeader0.append("MODE : "+strFilter+"\n");
					// Each body line is 42 characters wide. Summary rows are 15+10+17 or 10+16+16;
					// receipt rows are 34+8, 12+18+12 or 18+12+12.
					strHeader0.append(String.format("%-42s", "DATE : "+strFromDate+" to "+strToDate)+"\n");
					if(strPName.trim().length()>0){
						strHeader0.append(String.format("%-42s", "LNAME : "+strPName)+"\n");
					}
					strHeader0.append(String.format("%-15s", "Particulars"));
					strHeader0.append(String.format("%10s", "Count"));
					strHeader0.append(String.format("%17s", "Amount")+"\n");
					if(dbUtils.isReceiptDiscountEnabled()){
						strHeader0.append(String.format("%-10s", ""));
						strHeader0.append(String.format("%16s", "Discount"));
						strHeader0.append(String.format("%16s", "C.Amount")+"\n");
					}
					crTot.moveToPosition(0);
					strHeader0.append(String.format("%-15s", "Total"));
					strHeader0.append(String.format("%10s", crTot.getString(1)));
					// currencyNOD sets the decimal places. With 2, 1234.5 prints as "1234.50",
					// right-aligned in 17 characters.
					strHeader0.append(String.format("%17s", String.format("%."+currencyNOD+"f", crTot.getDouble(0)))+"\n");

					if(dbUtils.isReceiptDiscountEnabled()){
						strHeader0.append(String.format("%-10s", ""));
						strHeader0.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTot.getDouble(2))));
						strHeader0.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTot.getDouble(3)))+"\n");
					}
					crTot.moveToPosition(1);
					
					//======= PRINT MODE WISE ROWS =======
					if(crModeAmt!=null){
						for(int r=0;r<crModeAmt.getCount();r++){
							crModeAmt.moveToPosition(r);
							strHeader0.append(String.format("%-15s", crModeAmt.getString(0)));
							strHeader0.append(String.format("%10s", crModeAmt.getString(2)));
							strHeader0.append(String.format("%17s", String.format("%."+currencyNOD+"f", crModeAmt.getDouble(1)))+"\n");
							
							if(dbUtils.isReceiptDiscountEnabled()){
								strHeader0.append(String.format("%-10s", ""));
								strHeader0.append(String.format("%16s", String.format("%."+currencyNOD+"f", crModeAmt.getDouble(3))));
								strHeader0.append(String.format("%16s", String.format("%."+currencyNOD+"f", crModeAmt.getDouble(4)))+"\n");
							}

						}
						crModeAmt.close();
					}
					
					strHeader0.append(seperator);
					
					if(xRequest==1){
						strHeader0.append(String.format("%-34s", "Mode")+"\n");
					}else{
						strHeader0.append(String.format("%-34s", "Party"));
						strHeader0.append(String.format("%8s", "Mode")+"\n");
					}
					strHeader0.append(String.format("%-12s", "DATE"));
					strHeader0.append(String.format("%-18s", "VchNo"));
					strHeader0.append(String.format("%12s", "Amount")+"\n");

					if(dbUtils.isReceiptDiscountEnabled()){
						strHeader0.append(String.format("%-18s", ""));
						strHeader0.append(String.format("%12s","Disc."));
						strHeader0.append(String.format("%12s", "C.Amt")+"\n");
					}
					strHeader0.append(seperator);
					
					// Each receipt takes two lines, or three with receipt discount enabled. In
					// party mode the party column is dropped and only the mode is shown.
					for(int r=0;r<crSales.getCount();r++){
						crSales.moveToPosition(r);
						if(xRequest==1){
							strHeader0.append(String.format("%-34s", crSales.getString(7).trim())+"\n");
						}else{
							strHeader0.append(String.format("%-34s", crSales.getString(4).trim()));
							strHeader0.append(String.format("%8s", crSales.getString(7).trim())+"\n");
						}
						strHeader0.append(String.format("%-12s", crSales.getString(2).trim()));
						strHeader0.append(String.format("%-18s", crSales.getString(3).trim()));
						strHeader0.append(String.format("%12s", String.format("%."+currencyNOD+"f", crSales.getDouble(5)))+"\n");
						
						if(dbUtils.isReceiptDiscountEnabled()){
							strHeader0.append(String.format("%-18s", ""));
							strHeader0.append(String.format("%12s", String.format("%."+currencyNOD+"f", crSales.getDouble(8))));
							strHeader0.append(String.format("%12s", String.format("%."+currencyNOD+"f", crSales.getDouble(9)))+"\n");
						}
					}
					
					strHeader0.append(seperator);
					
					mBtp.addText(strHeader0.toString(), Layout.Alignment.ALIGN_NORMAL, tp);
					strHeader0.delete(0, strHeader0.length());


				}
				crSales.close();
			}

			return true;
			
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
			return false;
		} 
	}


}
