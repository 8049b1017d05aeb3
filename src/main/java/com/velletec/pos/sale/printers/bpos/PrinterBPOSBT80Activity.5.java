package com.velletec.pos.sale.printers.bpos;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.Utils;
import json.JsonConverter;
import thermal.ThermalPrinter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Prints a petty expense voucher or a date-range report on the thermal printer. Every body line is
 * laid out for 48 columns: 24+24, 24+8+8+8, 16+16+16 and 12+36.
 */
public class PrinterBPOSBT80Activity extends BaseActivity implements View.OnClickListener {
	private TextView tvMessage;
	private int ID;
	private ApplicationPermissions permissions;
	private ThermalPrinter printer;
	private String seperator="",seperator_="";
	private Cursor crCompany=null;
	private int currencyNOD=2;
	private Bitmap logoimg=null;

	/**
	 * Prints the voucher whose master _id is ID. It returns false only on an exception, whose text
	 * goes to tvMessage. If there is no master row, nothing is printed and it still returns true.
	 */
	private boolean creatPettyExpenseData(){
		StringBuilder sb=new StringBuilder();
		try {
			Cursor cr=BaseActivity.db.rawQuery("SELECT rm.VoucherNo,"+
							"STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"+
							"STRFTIME('%H:%M',VoucherDate) as VoucherTime"+
							",rm.ExpenseAmount,rm.Status"+
							" FROM PettyExpenseMaster rm "+
							" WHERE rm._id=?",
					new String[]{String.valueOf(ID)});

			Cursor crSub=BaseActivity.db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks"+
					" from PettyExpenseDetails WHERE VchID=?",new String[]{String.valueOf(ID)});
			if(cr!=null){

				if(cr.getCount()>0){
					sb.delete(0, sb.length());
					// The header always comes from the first company row, and the column numbers
					// below are fixed positions in that row.
					crCompany.moveToPosition(0);
					cr.moveToPosition(0);

					// The logo prints only when it is enabled, loaded and has a path. A failed
					// image is caught here so the rest of the receipt still prints.
					if(BaseActivity.dbUtils.isLogoPrintEnabled()&&logoimg!=null&& BaseActivity.dbUtils.getLogoPath().length()>0) {
						try {
							printer.printImage(logoimg,1, 384).newLine();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					printer.printText(crCompany.getString(3), 1, 8, 16).feedLines(1);
					if(crCompany.getString(4).trim().length()>0){
						printer.printText(crCompany.getString(4), 1, 0, 0) .feedLines(1);
					}
					if(crCompany.getString(5).trim().length()>0){
						printer.printText(crCompany.getString(5), 1, 0, 0) .feedLines(1);
					}
					if(crCompany.getString(6).trim().length()>0){
						printer.printText(crCompany.getString(6), 1, 0, 0) .feedLines(1);
					}

					if(crCompany.getString(7).trim().length()>0){
						printer.printText("PIN "+crCompany.getString(7), 1, 0, 0) .feedLines(1);
					}

					String Phone="";
					// Columns 16 and 18 are joined with a comma. If either is blank it is left
					// out, so "A" and "B" give "A,B" and "" and "B" give "B".
					if(crCompany.getString(16).trim().length()>0){
						Phone=crCompany.getString(16).trim();
					}
					if(crCompany.getString(18).trim().length()>0){
						if(Phone.trim().length()>0){
							Phone+=","+crCompany.getString(18).trim();
						}else{
							Phone=crCompany.getString(18).trim();
						}
					}
					if(Phone.trim().length()>0){
						printer.printText(Phone, 1, 0, 0) .feedLines(1);
					}

					String EmailWeb="";
					if(crCompany.getString(8).trim().length()>0){
						EmailWeb=crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0){
						if(EmailWeb.trim().length()>0){
							EmailWeb+=","+crCompany.getString(9).trim();
						}else{
							EmailWeb=crCompany.getString(9).trim();
						}
					}
					if(EmailWeb.trim().length()>0){
						printer.printText(EmailWeb, 1, 0, 0) .feedLines(1);
					}
					if(crCompany.getString(10).trim().length()>0){
						printer.printText(crCompany.getString(10), 1, 0, 0) .feedLines(1);
					}
					if(crCompany.getString(12).trim().length()>0){
						// The number is labelled GSTIN when gstTax is 1 and TRN for any other
						// value.
						printer.printText((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12), 1, 0, 0) .feedLines(1);
					}
					if(permissions.EXCS ==1){
						if(crCompany.getString(39).trim().length()>0){
							printer.printText("EXCISE NO:"+crCompany.getString(39), 1, 0, 0) .feedLines(1);
						}
					}
					printer.printText("PETTY EXPENSE", 1, 0, 0) .feedLines(1);
					sb.append(seperator);
					sb.append("NO."+cr.getString(0)+"\n");
					sb.append(String.format("%-24s","DATE "+ cr.getString(1)));
					sb.append(String.format("%24s", "TIME "+cr.getString(2))+"\n");
					sb.append(seperator);
					sb.append(String.format("%-24s", "Particulars"));
					sb.append(String.format("%8s", "F.Qty"));
					sb.append(String.format("%8s", "Mtr.Read"));
					sb.append(String.format("%8s", "Amount")+"\n");
					sb.append(seperator);

					if(crSub!=null){
						for(int i=0;i<crSub.getCount();i++)
						{
							crSub.moveToPosition(i);
							sb.append(String.format("%-24s", crSub.getString(0)));
							// FuelQty (index 3) and MeterReading (index 2) print with Double's
							// default text, so 5 shows as "5.0".
							sb.append(String.format("%8s", crSub.getDouble(3)));
							sb.append(String.format("%8s", crSub.getDouble(2)));
							// The pattern is built from currencyNOD, so with 2 the value 12.5
							// becomes "12.50".
							sb.append(String.format("%8s", String.format("%." + currencyNOD + "f",crSub.getDouble(1)))+"\n");
						}	
						crSub.close();
						sb.append(seperator);
					}
					// trim() drops the final newline so feedLines controls the gap below.
					printer.printText(sb.toString().trim(), 0, 0, 0) .feedLines(1);
					sb.delete(0, sb.length());

					sb.append(String.format("%-12s", "Amount"));
					// The total comes from the master row's ExpenseAmount, not from adding up the
					// detail lines.
					sb.append(String.format("%36s", String.format("%." + currencyNOD + "f",cr.getDouble(3)))+"\n");
					printer.printText(sb.toString().trim(), 0, 0, 0) .feedLines(1);
					sb.delete(0, sb.length());

					if(BaseActivity.dbUtils.isPrintDateEnabled()){
						printer.feedLines(1).printText("Printed on "+ MRApplication.dateFormat.format(Calendar.getInstance().getTime()), 0, 0, 0) .feedLines(1);
					}
				}
				cr.close();
			}
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}

	/**
	 * Lists vouchers whose date falls between FROMDATE and TODATE, with both ends included. Rows
	 * are limited to the current company and user, and the newest _id comes first. An empty range
	 * prints nothing and returns true.
	 */
	private boolean creatPettyExpenseReportData(){
		StringBuilder sb=new StringBuilder();
		try {
			String FilterName=getIntent().getStringExtra("FILTER");
			getIntent().getIntExtra("XREQUEST",0);
			getIntent().getIntExtra("LID",0);
			getIntent().getStringExtra("LNAME");
			String FDate=getIntent().getStringExtra("FROMDATE");
			String TDate=getIntent().getStringExtra("TODATE");

			// The single space keeps both queries unchanged when godown filtering is off.
			String Godown=" ";
			if(permissions.GSW==1){
				// quotes doubled so the godown name stays a literal
				Godown =" AND Godown='"+ String.valueOf(BaseActivity.dbUtils.getGodown()).replace("'","''")+"' COLLATE NOCASE";
			}
			Cursor cr=null;
			Cursor crmaster=null;
			// details of each voucher come as a JSON array built in SQL
			cr=BaseActivity.db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo"+
							",pm.ExpenseAmount,pm.Status"+
							",pd.details"+
							" FROM PettyExpenseMaster pm"+
							" LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM"+
							" (SELECT vchID,group_Concat('{\"Particulars\":\"'||Particulars||'\""+
							",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',"+
							"\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails"+
							" GROUP By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID"+
							" WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  "+
							Godown +
							" ORDER BY _id desc",
					new String[]{FDate,TDate,
							BaseActivity.dbUtils.getCompanyId(),
							BaseActivity.dbUtils.getUserId()});

			// SUM(1) counts vouchers. It uses the same filters as the list, so the totals match
			// the printed rows.
			crmaster=BaseActivity.db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1)"+
							" FROM PettyExpenseMaster pm "+
							" WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   "+
							Godown,
					new String[]{FDate,TDate,
							BaseActivity.dbUtils.getCompanyId(),
							BaseActivity.dbUtils.getUserId()});


			if(cr!=null){
				if(cr.getCount()>0){

					sb.delete(0, sb.length());
					crCompany.moveToPosition(0);

					if(BaseActivity.dbUtils.isLogoPrintEnabled()&&logoimg!=null&& BaseActivity.dbUtils.getLogoPath().length()>0) {
						try {
							printer.printImage(logoimg,1, 384).newLine();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					printer.printText(crCompany.getString(3), 1, 8, 16).feedLines(1);
					if(crCompany.getString(4).trim().length()>0){
						printer.printText(crCompany.getString(4), 1, 0, 0) .feedLines(1);
					}
					if(crCompany.getString(5).trim().length()>0){
						printer.printText(crCompany.getString(5), 1, 0, 0) .feedLines(1);
					}
					if(crCompany.getString(6).trim().length()>0){
						printer.printText(crCompany.getString(6), 1, 0, 0) .feedLines(1);
					}

					if(crCompany.getString(7).trim().length()>0){
						printer.printText("PIN "+crCompany.getString(7), 1, 0, 0) .feedLines(1);
					}

					String Phone="";
					if(crCompany.getString(16).trim().length()>0){
						Phone=crCompany.getString(16).trim();
					}
					if(crCompany.getString(18).trim().length()>0){
						if(Phone.trim().length()>0){
							Phone+=","+crCompany.getString(18).trim();
						}else{
							Phone=crCompany.getString(18).trim();
						}
					}
					if(Phone.trim().length()>0){
						printer.printText(Phone, 1, 0, 0) .feedLines(1);
					}

					String EmailWeb="";
					if(crCompany.getString(8).trim().length()>0){
						EmailWeb=crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0){
						if(EmailWeb.trim().length()>0){
							EmailWeb+=","+crCompany.getString(9).trim();
						}else{
							EmailWeb=crCompany.getString(9).trim();
						}
					}
					if(EmailWeb.trim().length()>0){
						printer.printText(EmailWeb, 1, 0, 0) .feedLines(1);
					}
					if(crCompany.getString(10).trim().length()>0){
						printer.printText(crCompany.getString(10), 1, 0, 0) .feedLines(1);
					}
					if(crCompany.getString(12).trim().length()>0){
						printer.printText((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12), 1, 0, 0) .feedLines(1);
					}
					if(permissions.EXCS==1){
						if(crCompany.getString(39).trim().length()>0){
							printer.printText("EXCISE NO:"+crCompany.getString(39), 1, 0, 0) .feedLines(1);
						}
					}

					sb.append("\n");
					printer.printText("PETTY EXPENSE REPORT", 1, 0, 0) .feedLines(1);

					sb.delete(0, sb.length());

					sb.append(seperator);
					sb.append("Godown : "+ BaseActivity.dbUtils.getGodown()+"\n");
					sb.append("MODE : "+FilterName+"\n");
					// The date range is padded to 42 columns.
					sb.append(String.format("%-42s","DATE : "+FDate+" to "+TDate)+"\n");
					sb.append(seperator);
					sb.append(String.format("%-16s", "DATE"));
					sb.append(String.format("%-16s", "VchNo"));
					sb.append(String.format("%16s", "Amount")+"\n");
					sb.append(seperator);

					for(int i=0;i<cr.getCount();i++)
					{
						cr.moveToPosition(i);

						// Column 6 holds the JSON array built in the query. Each element is mapped
						// to a PettyExpenseDetails object.
						ArrayList<PettyExpenseData.PettyExpenseDetails> listSub=(ArrayList<PettyExpenseData.PettyExpenseDetails>) new JsonConverter().fromJson(cr.getString(6), new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>(){}.getType());
						sb.append(String.format("%-16s",cr.getString(2).trim()));
						sb.append(String.format("%-16s",cr.getString(3).trim()+"")+"\n");

						for(int j=0;j<listSub.size();j++){
							sb.append(String.format("%-16s",""));
							sb.append(String.format("%-16s",listSub.get(j).Particulars.trim()));
							sb.append(String.format("%16s",String.format("%."+currencyNOD+"f",listSub.get(j).Amount))+"\n");
						}
						// "%48s" right-aligns the rule so it sits over the amount column.
						sb.append(String.format("%48s",Utils.getSeperatorline("=",10)));
						sb.append(String.format("%-32s",""));
						// The voucher total is printed from ExpenseAmount, which is column 4.
						sb.append(String.format("%16s",String.format("%."+currencyNOD+"f",cr.getDouble(4)))+"\n");
						sb.append(seperator_);
					}

					if(crmaster!=null){
						// An aggregate without GROUP BY always returns exactly one row, so this
						// loop runs once.
						for(int i=0;i<crmaster.getCount();i++)
						{
							crmaster.moveToPosition(i);

							sb.append("Total Expense    ="+crmaster.getInt(1)+"\n");
							sb.append("Total Expense AMT="+String.format("%."+currencyNOD+"f",crmaster.getDouble(0))+"\n");
						}
						crmaster.close();
						sb.append(seperator);
					}
					printer.printText(sb.toString().trim(), 0, 0, 0) .feedLines(1);
					sb.delete(0, sb.length());
				}
				cr.close();
			}
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}

}
