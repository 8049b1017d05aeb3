package com.velletec.pos.sale.printers.sewoo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import printing.PrintManager;

public class PrinterSewoo3InchActivity extends BaseActivity implements View.OnClickListener {
	private ApplicationPermissions permissions;
	private PrintManager printfManager;
	private int currencyNOD;
	private Cursor crCompany;
	private Bitmap logoimg;
	private String seperator;
	private TextView tvMessage;
	/**
	 * Prints a sales report for the SalesMaster rows matching the intent's filters. Returns true
	 * even when no rows match and nothing is printed; any exception is shown in tvMessage and
	 * returns false.
	 */
	private boolean creatSalesReportData() {
		StringBuilder sb = new StringBuilder();
		try
		{
			String filter = getIntent().getStringExtra("FILTER");
			int xRequest = getIntent().getIntExtra("XREQUEST", 0);
			int lid = getIntent().getIntExtra("LID", 0);
			String lname = getIntent().getStringExtra("LNAME");
			String fromdate = getIntent().getStringExtra("FROMDATE");
			String todate = getIntent().getStringExtra("TODATE");
			String lcon="";
			// XREQUEST 1 limits the report to one party: by PartyID when LID is positive,
			// otherwise by the LNAME text.
			if(xRequest==1)
			{
				if(lid>0)
				{
					lcon=" AND PartyID="+lid+" ";
				}
				else
				{
					// single quotes are doubled so the name stays inside the SQL literal
					lcon=" AND Party='"+String.valueOf(lname).replace("'", "''")+"' AND (VoucherNo like '%%' OR Party like '%%') ";
				}
			}
			else
			{
				// lcon is still empty here, so both patterns become '%%', which matches any
				// non-null VoucherNo or Party.
				lcon=" AND (VoucherNo like '%"+lcon+"%' OR Party like '%"+lcon+"%') ";
			}
			
			
			String gcon = " ";
			// The godown filter applies only when GSW is 1, and the name comparison ignores case.
			if(permissions.GSW==1)
			{
				gcon=" AND Godown='"+String.valueOf(dbUtils.getGodownName()).replace("'", "''")+"' COLLATE NOCASE";
			}
			String fcon = " ";
			// A missing FILTER extra makes this switch throw, which the catch turns into a false
			// return.
			switch (filter) {
			case "CASH":
				fcon=" AND SalesMode='Cash' ";
				break;
			case "CREDIT":
				fcon=" AND SalesMode='Credit' ";
				break;
			default:
				fcon=" ";
				break;
			}
			// The same lcon, fcon and gcon go into every query so the totals agree with the listed
			// rows. date() yields yyyy-MM-dd text, so FROMDATE and TODATE must use that form to
			// compare correctly. Both bounds are inclusive. Column order matters later: 2 is the
			// date, 3 VchNo, 4 Party, 5 amount and 7 Mode. For cash sales, a non-empty EnteredName
			// replaces Party.
			Cursor c = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo," +
					"(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party" +
					",VoucherAmount,Status,SalesMode as Mode " +
					"FROM SalesMaster WHERE  date(VoucherDate)>=? " +
					"and date(VoucherDate)<=? and CompanyID=? and UserId=? "+lcon+fcon+gcon+" ORDER BY _id desc", 
					new String[] {fromdate,todate,dbUtils.getCompanyId(),dbUtils.getUserId()});
			// SUM(1) counts the matching rows. This row is read only when c has rows, so its sums
			// are not NULL there.
			Cursor c2 = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? " +
					"and date(VoucherDate)<=? and CompanyID=? and UserId=? "+lcon+fcon+gcon+" ORDER BY _id desc", 
					new String[] {fromdate,todate,dbUtils.getCompanyId(),dbUtils.getUserId()});
			db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in " +
					"(SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? " +
					"and CompanyID=? and UserId=? "+lcon+fcon+gcon+" ORDER BY _id desc) GROUP BY Unit", 
					new String[] { fromdate, todate,dbUtils.getCompanyId(),dbUtils.getUserId()});
			Cursor c3 = db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? " +
					"and date(VoucherDate)<=? and CompanyID=? and UserId=? "+lcon+fcon+gcon+" " +
					"GROUP BY SalesMode ORDER BY SalesMode", 
					new String[] {fromdate,todate,dbUtils.getCompanyId(),dbUtils.getUserId()});
			if(c!=null)
			{
				// The header and body print only when at least one sale matches.
				if(c.getCount()>0)
				{
					sb.delete(0, sb.length());
					crCompany.moveToPosition(0);
					if(dbUtils.isLogoPrintEnabled())
					{
						if(logoimg!=null&&dbUtils.getLogoPath().length()>0)
						{
							printfManager.printBitmap(logoimg, 1);
						}
					}
					printfManager.feedLines(1);
					printfManager.printStyledText(crCompany.getString(3)+"\r\n", 1, 1, 16);
					if(crCompany.getString(4).trim().length()>0)
					{
						sb.append(crCompany.getString(4)+"\n");
					}
					if(crCompany.getString(5).trim().length()>0)
					{
						sb.append(crCompany.getString(5)+"\n");
					}
					if(crCompany.getString(6).trim().length()>0)
					{
						sb.append(crCompany.getString(6)+"\n");
					}
					if(crCompany.getString(7).trim().length()>0)
					{
						sb.append("PIN "+crCompany.getString(7)+"\n");
					}
					
					
					String tempadd="";
					// Columns 16 and 18 share one line, comma-joined when both are set. For
					// example, "A" and "B" print as "A,B".
					if(crCompany.getString(16).trim().length()>0)
					{
						tempadd=crCompany.getString(16).trim();
					}
					if(crCompany.getString(18).trim().length()>0)
					{
						if(tempadd.trim().length()>0)
						{
							tempadd+=","+crCompany.getString(18).trim();
						}
						else
						{
							tempadd=crCompany.getString(18).trim();
						}
					}
					if(tempadd.trim().length()>0)
					{
						sb.append(tempadd+"\n");
					}
					
					tempadd="";
					if(crCompany.getString(8).trim().length()>0)
					{
						tempadd=crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0)
					{
						if(tempadd.trim().length()>0)
						{
							tempadd+=","+crCompany.getString(9).trim();
						}
						else
						{
							tempadd=crCompany.getString(9).trim();
						}
					}
					if(tempadd.trim().length()>0)
					{
						sb.append(tempadd+"\n");
					}
					
					if(crCompany.getString(10).trim().length()>0)
					{
						sb.append(crCompany.getString(10).trim()+"\n");
					}
					if(crCompany.getString(12).trim().length()>0)
					{
						sb.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
					}
					
					
					sb.append("\n");
					sb.append("SALES REPORT"+"\n");
					printfManager.printStyledText(sb.toString(), 1, 0, 0);
					sb.delete(0, sb.length());
					
					
					sb.append(seperator);
					sb.append("Godown : "+dbUtils.getGodownName()+"\n");
					sb.append("MODE : "+filter+"\n");
					// Lines are laid out for 48 characters, for example 6+15+10+17 or 12+21+15.
					sb.append(String.format("%-48s","DATE : "+fromdate+" to "+todate)+"\n");
					if(lname.trim().length()>0)
					{
						sb.append(String.format("%-48s","LNAME : "+lname) +"\n");
					}
					sb.append(String.format("%-6s",""));
					sb.append(String.format("%-15s","Particulars"));
					sb.append(String.format("%10s","Count"));
					sb.append(String.format("%17s","Amount")+"\n");
					
					c2.moveToPosition(0);
					sb.append(String.format("%-6s",""));
					sb.append(String.format("%-15s","Total"));
					sb.append(String.format("%10s",c2.getString(1)));
					// currencyNOD sets the number of decimals. With 2, the format is "%.2f" and
					// 1234.5 prints as "1234.50".
					sb.append(String.format("%17s", String.format("%."+currencyNOD+"f",c2.getDouble(0)))+"\n");
					c2.moveToPosition(1);
					if(c3!=null)
					{
						for (int i=0;i<c3.getCount();i++)
						{
							c3.moveToPosition(i);
							sb.append(String.format("%-6s",""));
							sb.append(String.format("%-15s",c3.getString(0)));
							sb.append(String.format("%10s",c3.getString(2)));
							sb.append(String.format("%17s", String.format("%."+currencyNOD+"f",c3.getDouble(1)))+"\n");
						}
						c3.close();
					}
					
					sb.append(seperator);
					
					
					if(xRequest==1)
					{
						sb.append(String.format("%-42s","Mode")+"\n");
					}
					else
					{
						sb.append(String.format("%-40s","Party"));
						sb.append(String.format("%8s","Mode")+"\n");
					}
					sb.append(String.format("%-12s","DATE"));
					sb.append(String.format("%-21s","VchNo"));
					sb.append(String.format("%15s","Amount")+"\n");
					sb.append(seperator);
					
					for (int i=0;i<c.getCount();i++)
					{
						c.moveToPosition(i);
						
						
						if(xRequest==1)
						{
							sb.append(String.format("%-42s",c.getString(7).trim())+"\n");
						}
						else
						{
							sb.append(String.format("%-40s",c.getString(4).trim()));
							sb.append(String.format("%8s",c.getString(7).trim())+"\n");
						}
						
						sb.append(String.format("%-12s",c.getString(2).trim()));
						sb.append(String.format("%-21s",c.getString(3).trim()));
						sb.append(String.format("%15s", String.format("%."+currencyNOD+"f", c.getDouble(5)))+"\n");
					}
					
					
					sb.append(seperator);
					printfManager.printStyledText(sb.toString(), 0, 0, 0);
					sb.delete(0, sb.length());
				}
				c.close();
			}
			return true;
		}
		catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}
	
	
}
