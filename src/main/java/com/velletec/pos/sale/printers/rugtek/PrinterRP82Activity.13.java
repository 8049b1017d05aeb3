package com.velletec.pos.sale.printers.rugtek;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

/**
 * Builds plain-text report bodies laid out for 57-column lines. Each method appends the company
 * heading to headingstr and the body to forcheck. Neither builder is cleared first, so calling a
 * method twice accumulates text.
 */
public class PrinterRP82Activity extends BaseActivity implements View.OnClickListener {

	private int ID;
	private TextView tvMessage;
	private StringBuilder headingstr = new StringBuilder();
	private StringBuilder forcheck = new StringBuilder();
	private String seperator = "";
	
	private Cursor crCompany = null;
	private String Type;
	private int currencyNOD = 2;// number of decimal for currency
	private ApplicationPermissions permissions;
	/**
	 * Reads the report filters from the intent extras and returns false after showing the
	 * exception text if anything throws. When no sales match, nothing is appended to headingstr,
	 * forcheck gets an empty string, and it still returns true.
	 */
	private boolean creatSalesReportData()
	{
		StringBuilder str = new StringBuilder();
		try
		{
			String filter = getIntent().getStringExtra("FILTER");
			int xrequest = getIntent().getIntExtra("XREQUEST",0);
			int lid = getIntent().getIntExtra("LID",0);
			String strLName = getIntent().getStringExtra("LNAME");
			String strFromDate = getIntent().getStringExtra("FROMDATE");
			String strToDate = getIntent().getStringExtra("TODATE");
			
			// With xrequest 1, a positive LID filters by party id; otherwise it filters by party
			// name, with single quotes doubled so the name stays inside the SQL literal. The LIKE
			// '%%' clauses match any non-null VoucherNo or Party.
			String where = " ";
			if(xrequest==1)
			{
				if(lid>0)
					where = " AND PartyID="+lid+" ";
				else
					where = " AND Party='"+String.valueOf(strLName).replace("'", "''")+"' AND (VoucherNo like '"+"%"+"%"+"' OR Party like '"+"%"+"%') ";
			}
			else
			where = " AND (VoucherNo like '"+"%"+"%"+"' OR Party like '"+"%"+"%') ";
			
			String whereGodown = " ";
			// With GSW 1, only rows for the current godown are included, compared
			// case-insensitively.
			if(permissions.GSW==1)
			{
				whereGodown = " AND Godown='"+dbUtils.C0()+"' COLLATE NOCASE";
			}
				
			// Only CASH and CREDIT add a mode clause; any other value lists all modes. A null
			// FILTER throws here and lands in the catch below.
			switch(filter) 
			{
				case "CASH": 
					where = where + " AND SalesMode='Cash' ";
					break;
				case "CREDIT": 
					where = where + " AND SalesMode='Credit' ";
					break;
			}
			// The same where and whereGodown text is appended to every query, so the totals and
			// mode-wise lines cover exactly the rows that are listed.
			Cursor crSalesMaster=db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+where+" "+whereGodown+" ORDER BY _id desc", new String[]{strFromDate,strToDate,dbUtils.T(),dbUtils.v3()});
			// SUM(1) gives the row count shown in the Count column.
			Cursor crSales=db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+where+" "+whereGodown+" ORDER BY _id desc", new String[]{strFromDate,strToDate,dbUtils.T(),dbUtils.v3()});
			
			db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+where+" "+whereGodown+" ORDER BY _id desc) GROUP BY Unit", new String[]{strFromDate,strToDate,dbUtils.T(),dbUtils.v3()});
			Cursor crSalesModeWise=db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+where+" "+whereGodown+" GROUP BY SalesMode ORDER BY SalesMode", new String[]{strFromDate,strToDate,dbUtils.T(),dbUtils.v3()});
			
			if(crSalesMaster!=null)
			{
				if(crSalesMaster.getCount()>0)
				{
					str.delete(0, str.length());
					// The company cursor must already be loaded, and its columns are read by
					// position. If it is null, the exception is caught below.
					crCompany.moveToPosition(0);
					str.append(crCompany.getString(3) + "\n");
					if(crCompany.getString(4).trim().length() > 0)
						str.append(crCompany.getString(4) + "\n");
					if(crCompany.getString(5).trim().length() > 0)
						str.append(crCompany.getString(5) + "\n");
					if(crCompany.getString(6).trim().length() > 0)
						str.append(crCompany.getString(6) + "\n");
					if(crCompany.getString(7).trim().length() > 0)
						str.append("PIN " + crCompany.getString(7) + "\n");
					// Two phone numbers are joined with a comma, e.g. "111,222". If only one is
					// set it is printed alone, and if neither is set the line is left out.
					String locphonenumber = "";
					if(crCompany.getString(16).trim().length() > 0)
						locphonenumber = crCompany.getString(16).trim();
					if(crCompany.getString(18).trim().length() > 0)
					{
						if(locphonenumber.trim().length()>0)
							locphonenumber = locphonenumber+","+crCompany.getString(18).trim();
						else
							locphonenumber = crCompany.getString(18).trim();
					}
					if(locphonenumber.trim().length() > 0)
						str.append(locphonenumber + "\n");
					
					locphonenumber = "";
					if(crCompany.getString(8).trim().length() > 0)
						locphonenumber = crCompany.getString(8).trim();
					if(crCompany.getString(9).trim().length() > 0)
					{
						if(locphonenumber.trim().length()>0)
							locphonenumber = locphonenumber+","+crCompany.getString(9).trim();
						else
							locphonenumber = crCompany.getString(9).trim();
					}
					if(locphonenumber.trim().length() > 0)
						str.append(locphonenumber + "\n");
					
					if(crCompany.getString(10).trim().length() > 0)
						str.append(crCompany.getString(10).trim() + "\n");
					// The label on the tax number depends on gstTax: 1 prints GSTIN, anything else
					// TRN.
					if(crCompany.getString(12).trim().length() > 0)
						str.append((permissions.gstTax == 1?"GSTIN ":"TRN ") + crCompany.getString(12).trim()+"\n");
					if(permissions.EXCS==1)
					if(crCompany.getString(39).trim().length() > 0)
						str.append("EXCISE NO: " + crCompany.getString(39).trim()+"\n");
					str.append("\n");
					str.append("SALES REPORT"+"\n");
					// The heading goes to headingstr and the body to forcheck, so they can be used
					// separately.
					headingstr.append(str);
					str.delete(0, str.length());
					str.append(seperator);
					str.append("Godown : "+dbUtils.C0()+"\n");
					str.append("MODE : "+filter+"\n");
					// Column widths add up to 57 on every row: 15+20+22 here, 49+8 for party/mode,
					// and 17+25+15 for date/voucher/amount.
					str.append(String.format("%-57s", "DATE : "+strFromDate+" to "+strToDate)+"\n");
					// LNAME must be non-null here, or trim throws and the report fails through the
					// catch.
					if(strLName.trim().length()>0)
						str.append(String.format("%-57s", "LNAME : "+strLName)+"\n");
					str.append(String.format("%-15s", "Part."));
					str.append(String.format("%20s", "Count"));
					str.append(String.format("%22s", "Amount")+"\n");
					crSales.moveToPosition(0);
					str.append(String.format("%-15s", "Total"));
					str.append(String.format("%20s",  crSales.getString(1)));
					// currencyNOD builds the format: with 2 it is "%.2f", so 1234.5 prints as
					// "1234.50".
					str.append(String.format("%22s",  String.format("%."+currencyNOD+"f", crSales.getDouble(0)))+"\n");
					crSales.moveToPosition(1);
					if(crSalesModeWise!=null)
					{
						for (int i=0;i<crSalesModeWise.getCount();i++)
						{
							crSalesModeWise.moveToPosition(i);
							str.append(String.format("%-15s", crSalesModeWise.getString(0)));
							str.append(String.format("%20s", crSalesModeWise.getString(2)));
							str.append(String.format("%22s", String.format("%."+currencyNOD+"f", crSalesModeWise.getDouble(1)))+"\n");
						}
						crSalesModeWise.close();
					}

					str.append(seperator);
					// A single-party report prints only the mode, because the party is already
					// fixed by the filter.
					if(xrequest==1)
					str.append(String.format("%-57s", "Mode")+"\n");
					else
					{	
						str.append(String.format("%-49s", "Party"));
						str.append(String.format("%8s", "Mode")+"\n");
					}						
					str.append(String.format("%-17s", "DATE"));
					str.append(String.format("%-25s", "VchNo"));
					str.append(String.format("%15s", "Amount")+"\n");
					str.append(seperator);
					for (int i=0;i<crSalesMaster.getCount();i++)
					{
						crSalesMaster.moveToPosition(i);
						if(xrequest==1)
						str.append(String.format("%-57s", crSalesMaster.getString(7).trim())+"\n");
						else
						{
							str.append(String.format("%-49s", crSalesMaster.getString(4).trim()));
							str.append(String.format("%8s", crSalesMaster.getString(7).trim()) + "\n");
						}						
						str.append(String.format("%-17s", crSalesMaster.getString(2).trim()));
						str.append(String.format("%-25s", crSalesMaster.getString(3).trim())+"\n");
						
						// The amount is right-aligned to the full 57-column width on its own line.
						str.append(String.format("%57s", String.format("%."+currencyNOD+"f",crSalesMaster.getDouble(5)))+"\n");
					}
					str.append(seperator);
				}
				crSalesMaster.close();
			}
			forcheck.append(str);
			str.delete(0, str.length());
			return true;
		}
		catch(Exception ex)
		{
			tvMessage.setText(ex.toString());
			return false;
		}	
	}
	private String RTINDEIDetails = "No";
	private String RTINDEIQREncryptedData = "";
	private String RTINDEIIRNNumber = "";

	/**
	 * Builds the sales-return slip for the return with this ID in the current company. As a side
	 * effect it stores the INDEI fields of that return.
	 */
	private boolean creatSalesReturnData()
	{
		StringBuilder str = new StringBuilder();
		try
		{
			String sqlSR="Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?";
			Cursor crSales=db.rawQuery(sqlSR,new String[]{String.valueOf(ID),dbUtils.T()});
			String sql="Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?";
			Cursor crItem=db.rawQuery(sql,new String[]{String.valueOf(ID)});
			
			String sql1 = "Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST";
			db.rawQuery(sql1,new String[]{String.valueOf(ID)});
			
			String sqlLedger = "";
			// taxSeprate 1 reads ledger lines from the second ledger table. Zero amounts are left
			// out either way.
			if(permissions.taxSeprate==1)
				sqlLedger = "Select Ledger,ifnull(Rate,0) as Rate,Amount from SalesReturnLedgerDetails2 where MID=? and (Amount>0 OR Amount<0)";
			else
				sqlLedger = "Select Ledger,ifnull(Rate,0) as Rate,Amount from SalesReturnLedgerDetails where MID=? and (Amount>0 OR Amount<0)";
			Cursor crDeduction=db.rawQuery(sqlLedger,new String[]{String.valueOf(ID)});	
			Cursor crTotal=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?",new String[]{String.valueOf(ID)});
			if(crSales!=null)
			{
				if(crSales.getCount()>0)
				{
					str.delete(0, str.length());
					crCompany.moveToPosition(0);
					crSales.moveToPosition(0);
					// The SQL wraps these columns in ifnull, so trim never sees null here.
					RTINDEIDetails = crSales.getString(crSales.getColumnIndexOrThrow("INDEIDetails")).trim();
					RTINDEIQREncryptedData = crSales.getString(crSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
					RTINDEIIRNNumber = crSales.getString(crSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();					
					str.append(crCompany.getString(3) + "\n");
					if(crCompany.getString(4).trim().length() > 0)
						str.append(crCompany.getString(4) + "\n");
					if(crCompany.getString(5).trim().length() > 0)
						str.append(crCompany.getString(5) + "\n");
					if(crCompany.getString(6).trim().length() > 0)
						str.append(crCompany.getString(6) + "\n");
					if(crCompany.getString(7).trim().length() > 0)
						str.append("PIN " + crCompany.getString(7) + "\n");
					String locphonnumber = "";
					if(crCompany.getString(16).trim().length() > 0)
						locphonnumber = crCompany.getString(16).trim();
					if(crCompany.getString(18).trim().length() > 0)
					{
						if(locphonnumber.trim().length() > 0)
							locphonnumber = locphonnumber + "," + crCompany.getString(18).trim();
						else
							locphonnumber = crCompany.getString(18).trim();
					}
					if(locphonnumber.trim().length() > 0)
						str.append(locphonnumber + "\n");

					locphonnumber = "";
					if(crCompany.getString(8).trim().length() > 0)
						locphonnumber = crCompany.getString(8).trim();
					if(crCompany.getString(9).trim().length() > 0)
					{
						if(locphonnumber.trim().length() > 0)
							locphonnumber = locphonnumber + "," + crCompany.getString(9).trim();
						else
							locphonnumber = crCompany.getString(9).trim();
					}
					if(locphonnumber.trim().length() > 0)
						str.append(locphonnumber + "\n");
					if(crCompany.getString(10).trim().length() > 0)
						str.append(crCompany.getString(10).trim() + "\n");
					if(crCompany.getString(12).trim().length() > 0)
						str.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim()+"\n");
					if(permissions.EXCS==1)
					if(crCompany.getString(39).trim().length() > 0)
						str.append("EXCISE NO: " + crCompany.getString(39).trim()+"\n");
					str.append("\n");
					str.append("SALES RETURN"+"\n");
					headingstr.append(str);
					str.delete(0, str.length());
					str.append(seperator);
					str.append("NO."+crSales.getString(0)+"\n");
					str.append(String.format("%-29s", "DATE "+crSales.getString(1)));
					str.append(String.format("%28s", "TIME "+crSales.getString(2))+"\n");

					if(dbUtils.K2()) 
					{
						str.append("MODE :" + crSales.getString(crSales.getColumnIndexOrThrow("ReturnMode")) + "\n");
					}
					str.append(seperator);
					str.append(String.format("%-10s", "Customer : "));
					str.append(crSales.getString(5)+"\n");
					// Address lines and GSTIN are printed only when non-blank, indented 10 columns
					// under the customer name.
					if(crSales.getString(6).trim().length() > 0)
					{
						str.append(String.format("%-10s", ""));
						str.append(crSales.getString(6) + "\n");
					}
					if(crSales.getString(7).trim().length() > 0)
					{
						str.append(String.format("%-10s", ""));
						str.append(crSales.getString(7) + "\n");
					}
					if(crSales.getString(8).trim().length() > 0)
					{
						str.append(String.format("%-10s", ""));
						str.append(crSales.getString(8) + "\n");
					}
					if(crSales.getString(11).trim().length() > 0)
					{
						str.append(String.format("%-10s",(permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
						str.append(crSales.getString(11) + "\n");
					}

					str.append(seperator);
					str.append(String.format("%-57s", "ItemName")+"\n");
					if(dbUtils.r2())
					{
						str.append(String.format("%11s", "RTQty"));
						str.append(String.format("%11s", "RP.Qty"));
					}
					else
					{
						str.append(String.format("%9s", ""));
						str.append(String.format("%11s", "RTQty"));
					}								
					str.append(String.format("%14s", "Rate"));
					str.append(String.format("%19s", "Amount")+"\n");
					str.append(seperator);
					for (int i=0;i<crItem.getCount();i++)
					{
						crItem.moveToPosition(i);
						str.append(String.format("%-57s", crItem.getString(1))+"\n");
						// The local item name line is added only when A1 is set and the value is
						// non-blank.
						if(dbUtils.A1() && crItem.getString(22).trim().length()>0)
							str.append(String.format("%-57s", crItem.getString(22).trim())+"\n");
						if(dbUtils.r2())
						{
							str.append(String.format("%11s", MRApplication.decimal.format(crItem.getDouble(3))));
							str.append(String.format("%11s", MRApplication.decimal.format(crItem.getDouble(4))));
						}
						else
						{
							str.append(String.format("%9s", ""));
							str.append(String.format("%11s", MRApplication.decimal.format(crItem.getDouble(3))));
						}
						str.append(String.format("%14s", String.format("%."+currencyNOD+"f",crItem.getDouble(6))));
						str.append(String.format("%19s", String.format("%."+currencyNOD+"f",crItem.getDouble(17)))+"\n");
					}
					str.append(seperator);
					crItem.close();

					crTotal.moveToPosition(0);

					if(permissions.gstTax != 1000 && !dbUtils.S4())
					{
						str.append(String.format("%-20s", "S.Total"));
					}
					else
					{
						str.append(String.format("%-20s", "S.Total"));
					}
					// Label, colon and value take 20+1+36 = 57 columns. The Total line has no
					// colon and uses 20+37.
					str.append(String.format("%1s", ":"));
					str.append(String.format("%36s", String.format("%."+currencyNOD+"f",crTotal.getDouble(0)))+"\n");
					crTotal.close();
					for (int i=0;i<crDeduction.getCount();i++)
					{
						crDeduction.moveToPosition(i);
						str.append(String.format("%-20s", crDeduction.getString(0).trim()));
						str.append(String.format("%1s", ":"));
						str.append(String.format("%36s", String.format("%."+currencyNOD+"f",crDeduction.getDouble(2)))+"\n");	
					}
					crDeduction.close();
					str.append(String.format("%-20s", "Total"));
					// Total comes from the stored voucher amount, not from crTotal.
					str.append(String.format("%37s", String.format("%."+currencyNOD+"f", crSales.getDouble(3)))+"\n");
					if(dbUtils.R1())
					{
						str.append("\n");
						str.append(String.format("%-20s", "Prev.Balance"));
						str.append(String.format("%1s", ":"));
						double dBal = dbUtils.m(crSales.getInt(4), Type, ID);
						double dClBal = dbUtils.a(crSales.getInt(4), Type, ID);
						// A negative balance prints as its magnitude followed by one resource
						// label and a positive one with another label. Zero gets no label. For
						// example, -150 prints as "150.00" plus the first label.
						if(dBal < 0)
						{
							str.append(String.format("%36s", String.format( "%."+currencyNOD+"f",dBal * -1) + " " + getResources().getString(2131886906)) + "\n");
						}
						else if(dBal > 0)
						{
							str.append(String.format("%36s", String.format( "%."+currencyNOD+"f", dBal) + " " + getResources().getString(2131886905)) + "\n");
						}
						else
						{
							str.append(String.format("%36s", String.format( "%."+currencyNOD+"f", dBal)) + "\n");
						}
						str.append(String.format("%-20s", "Balance"));
						str.append(String.format("%1s", ":"));
						if(dClBal < 0)
						{
							str.append(String.format("%36s", String.format( "%."+currencyNOD+"f", dClBal * -1) + " " + getResources().getString(2131886906)) + "\n");
						}
						else if(dClBal > 0)
						{
							str.append(String.format("%36s", String.format( "%."+currencyNOD+"f", dClBal) + " " + getResources().getString(2131886905)) + "\n");
						}
						else
						{
							str.append(String.format("%36s", String.format( "%."+currencyNOD+"f", dClBal)) + "\n");
						}
					}
					if(dbUtils.K1())
					{
						// The narration is printed only when it is non-blank.
						if(crSales.getString(13).trim().length()>0)
						{
							str.append("\n");
							str.append("Narration : "+crSales.getString(13).trim());
						}
					}
					if(dbUtils.e2())
					{
						str.append("\n");
						str.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
					}
				}
				crSales.close();
			}

			// forcheck receives the body even when no return row was found, in which case it is
			// empty.
			forcheck.append(str);
			str.delete(0, str.length());
			return true;
		}
		catch(Exception ex)
		{
			tvMessage.setText(ex.toString());
			return false;
		}	
	}
	
}
