package com.velletec.pos.sale.printers.rugtek;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.Utils;
import json.JsonParser;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 	Printer class for the Rugtek RP82 thermal printer.
 *	The creatXXXData() functions build the heading and the body text of each print.
 */
public class PrinterRP82Activity extends BaseActivity implements View.OnClickListener
{
	private int ID;
	private TextView tvMessage;
	
	//global variables
	private ApplicationPermissions permissions; 
	/**
	 * Both builders are only appended to by the creatXXXData() methods, never cleared. Calling
	 * more than one of them adds each new heading and body after the earlier ones.
	 */
	private StringBuilder headingstr=new StringBuilder();;
	private StringBuilder forcheck=new StringBuilder();;
	private String seperator="";

	/**
	 * This is the number of decimal places for every money amount, built into "%.2f"-style
	 * formats.
	 */
	private int currencyNOD=2;
	private Cursor crCompany=null;
	
	/**
	 * Builds the order report for the date range and filters passed in the Intent. The company
	 * heading goes to headingstr and the body goes to forcheck.
	 */
	private boolean creatOrderReportData()
	{
		boolean flag=false;
		StringBuilder reandata=new StringBuilder();
		Cursor crexe=null;
		try
		{
			/** Values from Intent */
			String FILTER = getIntent().getStringExtra("FILTER");
			int XREQUEST = getIntent().getIntExtra("XREQUEST", 0);
			int LID = getIntent().getIntExtra("LID", 0);
			String LNAME = getIntent().getStringExtra("LNAME");
			String FROMDATE = getIntent().getStringExtra("FROMDATE");
			String TODATE = getIntent().getStringExtra("TODATE");

			String PARTY="";
			String GSW="";
			
			if(XREQUEST==1)
			{
				// A positive LID filters by party id. Otherwise the party name is compared as
				// text, with single quotes doubled so the name stays inside the SQL literal
				// (O'Neil becomes O''Neil).
				if(LID>0)
					PARTY=" AND PartyID="+LID+" ";
				else
					PARTY=" AND Party='"+String.valueOf(LNAME).replace("'", "''")+"' AND (VoucherNo like '%%' OR Party like '%%') ";
			}
			else
			{
				// With an empty search term both LIKE patterns reduce to '%%'. That keeps every
				// row whose VoucherNo or Party is not NULL.
				PARTY=" AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
			}

			// When GSW is on, rows are limited to the current godown, matched case-insensitively,
			// with quotes doubled as for the party name.
			if(permissions.GSW==1)
				GSW=" AND Godown='"+ String.valueOf(dbUtils.getGodown()).replace("'", "''") +"' COLLATE NOCASE";

			switch (FILTER) {
				case "CASH":
					break;
				case "CREDIT":
					break;
			}
			
			// Fetching Order Main Data
			crexe = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+PARTY+" "+GSW+" ORDER BY _id desc", new String[] {FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getUserId()});
			// SUM(1) counts the matching vouchers. Three vouchers of 100, 250 and 50 give
			// SUM(VoucherAmount)=400 and SUM(1)=3. It is read only when crexe has rows, so its
			// NULLs on an empty range are never shown.
			Cursor crsum=db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+PARTY+" "+GSW+" ORDER BY _id desc", new String[] {FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getUserId()}); // get summ of given condition
			Cursor crSumUnit=db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+PARTY+" "+GSW+" ORDER BY _id desc) GROUP BY Unit", new String[] {FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getUserId()});
			
			if(crexe!=null)
			{
				if(crexe.getCount()>0)
				{
					reandata.delete(0, reandata.length());
					
					//Company Details
					crCompany.moveToPosition(0);
					reandata.append(crCompany.getString(3)+"\n"); //NameCaption
					if(crCompany.getString(4).trim().length()>0)
						reandata.append(crCompany.getString(4)+"\n"); //AddressLine1
					if(crCompany.getString(5).trim().length()>0)
						reandata.append(crCompany.getString(5)+"\n"); //AddressLine2
					if(crCompany.getString(6).trim().length()>0)
						reandata.append(crCompany.getString(6)+"\n"); //AddressLine3
					if(crCompany.getString(7).trim().length()>0)
						reandata.append("PIN "+crCompany.getString(7)+"\n"); //PIN(ZIP) 
					
					// District and state are joined with a bare comma, e.g. "North,Kerala". If
					// only one is set it is printed alone, and if both are blank the line is
					// skipped.
					String adrsline=""; 
					if(crCompany.getString(16).trim().length()>0)
						adrsline=crCompany.getString(16).trim(); //District
					if(crCompany.getString(18).trim().length()>0)
					{
						if(adrsline.trim().length()>0)
							adrsline=adrsline+","+crCompany.getString(18).trim(); //State
						else
							adrsline=crCompany.getString(18).trim();
					}
					if(adrsline.trim().length()>0)
						reandata.append(adrsline+"\n");
					
					// This is reused for the landmark and locality line, which follows the same
					// join-or-skip rule.
					adrsline="";
					if(crCompany.getString(8).trim().length()>0)
						adrsline=crCompany.getString(8).trim();//Landmark
					if(crCompany.getString(9).trim().length()>0)
					{
						if(adrsline.trim().length()>0)
							adrsline=adrsline+","+crCompany.getString(9).trim(); //LOCALITY
						else
							adrsline=crCompany.getString(9).trim();
					}
					if(adrsline.trim().length()>0)
						reandata.append(adrsline+"\n");
					
					if(crCompany.getString(10).trim().length()>0)
						reandata.append(crCompany.getString(10).trim()+"\n"); //TELPHONE
					
					// The tax number label depends on the gstTax permission: GSTIN when it is 1,
					// otherwise TRN.
					if(crCompany.getString(12).trim().length()>0)
						reandata.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n"); //TFN,.
					
					if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0) 
						reandata.append("EXCISE NO: "+crCompany.getString(39).trim()+"\n"); //EXCISE NO
					
					reandata.append("\n");
					reandata.append("ORDER REPORT\n");
					
					// The heading is kept apart from the body, in headingstr, so the two can be
					// handled separately.
					headingstr.append(reandata);
					
					reandata.delete(0, reandata.length());
					reandata.append(seperator);
					reandata.append("Godown : "+dbUtils.getGodown()+"\n");					
					reandata.append("MODE : "+FILTER+"\n");
					// Report lines are 57 characters wide. The column widths add up to that:
					// 15+20+22, 49+8 and 17+25+15.
					reandata.append(String.format("%-57s","DATE : "+FROMDATE+" to "+TODATE)+"\n");				
					if(LNAME.trim().length()>0)
						reandata.append(String.format("%-57s","LNAME : "+LNAME)+"\n");			
				
					// Particular - Count - Amount
					reandata.append(String.format("%-15s","Part."));
					reandata.append(String.format("%20s","Count"));
					reandata.append(String.format("%22s","Amount")+"\n");
					
					//viewing total data
					crsum.moveToPosition(0);
					reandata.append(String.format("%-15s","Total"));
					reandata.append(String.format("%20s",crsum.getString(1)));
					reandata.append(String.format("%22s",String.format("%."+currencyNOD+"f", crsum.getDouble(0)))+"\n");
					
					crsum.moveToPosition(1);
					reandata.append(seperator);
					if(XREQUEST==1)
					{
						//Mode
						reandata.append(String.format("%-57s","Mode")+"\n");
					}
					else
					{
						//PartyName - Mode
						reandata.append(String.format("%-49s","Party"));
						reandata.append(String.format("%8s","Mode")+"\n");
					}
					
					//Date - VchNo - Amount
					reandata.append(String.format("%-17s","DATE"));
					reandata.append(String.format("%-25s","VchNo"));
					reandata.append(String.format("%15s","Amount")+"\n");
					reandata.append(seperator);

					//Line Details
					for(int i=0;i<crexe.getCount();i++)
					{
						crexe.moveToPosition(i);
						if(XREQUEST==1)
						{
							//MODE
							reandata.append(String.format("%-57s",crexe.getString(7).trim())+"\n");
						}
						else
						{
							//PARTY - MODE
							reandata.append(String.format("%-49s",crexe.getString(4).trim()));
							reandata.append(String.format("%8s",crexe.getString(7).trim())+"\n");
						}

						//Date - VchNo
						reandata.append(String.format("%-17s",crexe.getString(2).trim()));
						// Date and voucher number fill only 47 columns. The amount goes on its own
						// line, right-aligned to column 57.
						reandata.append(String.format("%-30s",crexe.getString(3).trim())+"\n");

						//	Order Amount
						reandata.append(String.format("%57s",String.format("%."+currencyNOD+"f", crexe.getDouble(5)))+"\n");
					
					}
					
					reandata.append(seperator);
				}
				crexe.close();
			}
			
			
			// This runs even when no voucher matched, so forcheck gets nothing and the method
			// still returns true. Only an exception returns false.
			forcheck.append(reandata);
			reandata.delete(0, reandata.length());
			flag=true;
		}
		catch(Exception ex)
		{
			// Any failure (for example a NULL company field reaching trim(), or a missing LNAME
			// extra) ends the build here. The exception text is shown in tvMessage.
			tvMessage.setText(ex.toString());
			flag=false;
		}
		return flag;
	}
	
	/**
	 * Builds one petty expense voucher, selected by the ID field, for both the master row and its
	 * detail rows.
	 */
	private boolean creatPettyExpenseData()
	{
		boolean flag=false;
		StringBuilder reandata=new StringBuilder();
		Cursor crmn=null;
		Cursor crexe=null;
		try
		{
			// The stored VoucherDate is split into a dd-mm-yyyy date and an HH:MM time for the
			// header line.
			crmn=db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?",new String[]{ String.valueOf(ID) });
			crexe=db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?", new  String[] { String.valueOf(ID) });
			if(crmn!=null)
			{
				if(crmn.getCount()>0)
				{
					reandata.delete(0, reandata.length());
					//Company Details
					crCompany.moveToPosition(0);
					crmn.moveToPosition(0);
				
					reandata.append(crCompany.getString(3)+"\n"); //NameCaption
					if(crCompany.getString(4).trim().length()>0)
						reandata.append(crCompany.getString(4)+"\n"); //AddressLine1
					if(crCompany.getString(5).trim().length()>0)
						reandata.append(crCompany.getString(5)+"\n"); //AddressLine2
					if(crCompany.getString(6).trim().length()>0)
						reandata.append(crCompany.getString(6)+"\n"); //AddressLine3
					if(crCompany.getString(7).trim().length()>0)
						reandata.append("PIN "+crCompany.getString(7)+"\n"); //PIN(ZIP)
					
					String adrsline=""; 
					if(crCompany.getString(16).trim().length()>0)
						adrsline=crCompany.getString(16).trim(); //District
					if(crCompany.getString(18).trim().length()>0)
					{
						if(adrsline.trim().length()>0)
							adrsline=adrsline+","+crCompany.getString(18).trim(); //State
						else
							adrsline=crCompany.getString(18).trim();
					}
					if(adrsline.trim().length()>0)
						reandata.append(adrsline+"\n");
					
					adrsline="";
					if(crCompany.getString(8).trim().length()>0)
						adrsline=crCompany.getString(8).trim();//Landmark
					if(crCompany.getString(9).trim().length()>0)
					{
						if(adrsline.trim().length()>0)
							adrsline=adrsline+","+crCompany.getString(9).trim(); //LOCALITY
						else
							adrsline=crCompany.getString(9).trim();
					}
					if(adrsline.trim().length()>0)
						reandata.append(adrsline+"\n");
					
					if(crCompany.getString(10).trim().length()>0)
						reandata.append(crCompany.getString(10).trim()+"\n"); //TELPHONE
					
					if(crCompany.getString(12).trim().length()>0)
						reandata.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n"); //TFN,.
					
					if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0) 
						reandata.append("EXCISE NO: "+crCompany.getString(39).trim()+"\n"); //EXCISE NO
					
					reandata.append("\n");
					reandata.append("PETTY EXPENSE\n");

					headingstr.append(reandata);

					reandata.delete(0, reandata.length());
					reandata.append(seperator);
					
					reandata.append("NO."+crmn.getString(0)+"\n"); // VOUCHER NO.
					// Date is left-aligned and time right-aligned, so together they fill 29+28=57
					// columns.
					reandata.append(String.format("%-29s","DATE "+crmn.getString(1))); // DATE
					reandata.append(String.format("%28s","TIME "+crmn.getString(2))+"\n"); // TIME
					reandata.append(seperator);

					// The heading widths add up to 20+10+10+17=57.
					reandata.append(String.format("%-20s","Particulars"));
					reandata.append(String.format("%10s","F.Qty "));
					reandata.append(String.format("%10s","Mtr.Read"));
					reandata.append(String.format("%17s","Amount ")+"\n");
					reandata.append(seperator);

					if(crexe!=null)
					{
						for(int i=0;i<crexe.getCount();i++)
						{
							crexe.moveToPosition(i);
							reandata.append(String.format("%-30s",crexe.getString(0))+"\n"); // Particulars
							reandata.append(String.format("%-30s",""));

							
							// Fuel quantity and meter reading are printed as Java's default double
							// text, not with currencyNOD decimals. For example, 3 prints as "3.0".
							reandata.append(String.format("%10s",crexe.getDouble(3)));
							reandata.append(String.format("%10s",crexe.getDouble(2)));
							// Only the amount is rounded to currencyNOD decimal places. With 2,
							// 12.5 prints as "12.50".
							reandata.append(String.format("%17s",String.format("%."+currencyNOD+"f", crexe.getDouble(1)))+"\n");
						}
						
						crexe.close();
						reandata.append(seperator);
					}

					reandata.append(String.format("%-27s","Amount"));
					reandata.append(String.format("%35s",String.format("%."+currencyNOD+"f", crmn.getDouble(3)))+"\n");

					// Print DATE
					if(dbUtils.isPrintDateEnabled())
					{
						reandata.append("\n");
						reandata.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
					}
				}
				crmn.close();
			}
			

			forcheck.append(reandata);

			reandata.delete(0, reandata.length());
			flag=true;
		}
		catch(Exception ex)
		{
			tvMessage.setText(ex.toString());
			flag=false;
		}
		return flag;
	}
	
	/**
	 * Builds the petty expense report for the Intent's date range: one block per voucher with its
	 * detail lines, then the count and total.
	 */
	private boolean creatPettyExpenseReportData()
	{
		boolean flag=false;
		StringBuilder reandata=new StringBuilder();
		Cursor crexe=null,crsum=null;
		try
		{
			/** Values from Intent */
			String FILTER = getIntent().getStringExtra("FILTER");
			int XREQUEST = getIntent().getIntExtra("XREQUEST", 0);
			int LID = getIntent().getIntExtra("LID", 0);
			String LNAME = getIntent().getStringExtra("LNAME");
			String FROMDATE = getIntent().getStringExtra("FROMDATE");
			String TODATE = getIntent().getStringExtra("TODATE");

			String GSW="";

			if(permissions.GSW==1)
				GSW=" AND Godown='"+ String.valueOf(dbUtils.getGodown()).replace("'", "''") +"' COLLATE NOCASE"; // GODWAN BASED SUMMARY

			// Fetching Expense Main Data, with the details of each voucher as a JSON array
			crexe = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details FROM PettyExpenseMaster pm " +
					"LEFT JOIN " +
					"(SELECT  vchID,'['||group_Concat(jsonObj)||']' as details " +
					"FROM (SELECT vchID,group_Concat('{\"Particulars\":\"'||Particulars||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails GROUP By VchID) a " +
					"GROUP BY a.VchID) pd ON pm._id=pd.vchID " +
					"WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  "+GSW+" ORDER BY _id desc", new String[] {FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getUserId()});
			// get summ of given condition
			crsum=db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?  "+GSW, new String[] {FROMDATE,TODATE,dbUtils.getCompanyId(),dbUtils.getUserId()});

			if(crexe!=null)
			{
				if(crexe.getCount()>0)
				{
					reandata.delete(0, reandata.length());
					//Company Details
					crCompany.moveToPosition(0);
					reandata.append(crCompany.getString(3)+"\n"); //NameCaption
					if(crCompany.getString(4).trim().length()>0)
						reandata.append(crCompany.getString(4)+"\n"); //AddressLine1
					if(crCompany.getString(5).trim().length()>0)
						reandata.append(crCompany.getString(5)+"\n"); //AddressLine2
					if(crCompany.getString(6).trim().length()>0)
						reandata.append(crCompany.getString(6)+"\n"); //AddressLine3
					if(crCompany.getString(7).trim().length()>0)
						reandata.append("PIN "+crCompany.getString(7)+"\n"); //PIN(ZIP) 
					
					String adrsline=""; 
					if(crCompany.getString(16).trim().length()>0)
						adrsline=crCompany.getString(16).trim(); //District
					if(crCompany.getString(18).trim().length()>0)
					{
						if(adrsline.trim().length()>0)
							adrsline=adrsline+","+crCompany.getString(18).trim(); //State
						else
							adrsline=crCompany.getString(18).trim();
					}
					if(adrsline.trim().length()>0)
						reandata.append(adrsline+"\n");
					
					adrsline="";
					if(crCompany.getString(8).trim().length()>0)
						adrsline=crCompany.getString(8).trim();//Landmark
					if(crCompany.getString(9).trim().length()>0)
					{
						if(adrsline.trim().length()>0)
							adrsline=adrsline+","+crCompany.getString(9).trim(); //LOCALITY
						else
							adrsline=crCompany.getString(9).trim();
					}
					if(adrsline.trim().length()>0)
						reandata.append(adrsline+"\n");
					
					if(crCompany.getString(10).trim().length()>0)
						reandata.append(crCompany.getString(10).trim()+"\n"); //TELPHONE
					
					if(crCompany.getString(12).trim().length()>0)
						reandata.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n"); //TFN,.
					
					if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0) 
						reandata.append("EXCISE NO: "+crCompany.getString(39).trim()+"\n"); //EXCISE NO
					
					reandata.append("\n");
					reandata.append("PETTY EXPENSE REPORT\n");

					headingstr.append(reandata);
					
					reandata.delete(0, reandata.length());
					reandata.append(seperator);
					reandata.append("Godown : "+dbUtils.getGodown()+"\n");					
					reandata.append("MODE : "+FILTER+"\n");
					// Unlike the order report, the date range here is right-aligned within 57
					// columns.
					reandata.append(String.format("%57s","DATE : "+FROMDATE+" to "+TODATE)+"\n");
					reandata.append(seperator);

					// The widths are written as column differences: 20, 20 and 17 characters,
					// ending at column 57.
					reandata.append(String.format("%-"+(30-10)+"s","DATE"));
					reandata.append(String.format("%-"+(50-30)+"s","VchNo"));
					reandata.append(String.format("%"+(67-50)+"s","Amount")+"\n");
					reandata.append(seperator);

					for(int i=0;i<crexe.getCount();i++)
					{
						crexe.moveToPosition(i);
						ArrayList<PettyExpenseData.PettyExpenseDetails> data=(ArrayList<PettyExpenseData.PettyExpenseDetails>) new JsonParser().fromJson(crexe.getString(6), new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>(){}.getType());
						//Date size - 20
						reandata.append(String.format("%-"+(30-10)+"s",crexe.getString(2).trim()));
						reandata.append(String.format("%-"+(50-30)+"s",crexe.getString(3).trim())+"\n");
						for(int j=0;j<data.size();j++){
							// The particulars column is 27 wide and the amount 30, so each detail
							// line is 57 wide.
							reandata.append(String.format("%-"+(57-30)+"s",data.get(j).Particulars.trim()));
							reandata.append(String.format("%30s",String.format("%." + currencyNOD + "f", data.get(j).Amount))+"\n");
						}

						reandata.append(String.format("%"+57+"s", Utils.getSeperatorline("=", 10))); //=====
						reandata.append(String.format("%57s",String.format("%."+currencyNOD+"f", crexe.getDouble(4)))+"\n"); //AMOUNT
						
						reandata.append(seperator);

					}
					
					if(crsum!=null)
					{
						// An aggregate query without GROUP BY yields a single row, so this loop
						// prints the totals once.
						for(int i=0;i<crsum.getCount();i++)
						{
							crsum.moveToPosition(i);
							reandata.append("Total Expense ="+crsum.getInt(1)+"\n");
							reandata.append("Total Expense AMT="+String.format("%."+currencyNOD+"f", crsum.getDouble(0))+"\n");
						}
						crsum.close();
						reandata.append(seperator);					
					}
					
				}
				crexe.close();
			}

			forcheck.append(reandata);

			reandata.delete(0, reandata.length());
			flag=true;
		}
		catch(Exception ex)
		{
			tvMessage.setText(ex.toString());
			flag=false;
		}
		return flag;
	}

}
