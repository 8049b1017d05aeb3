package com.velletec.pos.sale.printers.thermalprinter;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;

public class ThermalPrinterActivity extends BaseActivity implements View.OnClickListener {

	private Cursor crCompany = null;
	
	private String seperator = "";

	private StringBuilder forcheck = new StringBuilder();

	private TextView tvMessage;

	private ApplicationPermissions permissions;	
	private int currencyNOD = 2;

	/**
	 * Builds the 48-column receipt report text into forcheck. It returns true even when no rows
	 * match, leaving forcheck empty. On any exception it shows the message in tvMessage and
	 * returns false.
	 */
	private boolean creatReceiptReportData() {
		StringBuilder sb=new StringBuilder();
		// Cleared first so a failed or empty run never leaves the previous report behind.
		forcheck.delete(0, forcheck.length());
		try {
			String filterMode = this.getIntent().getStringExtra("FILTER");
			final int requestCode = this.getIntent().getIntExtra("XREQUEST", 0);
			final int partyID = this.getIntent().getIntExtra("LID", 0);
			final String P1 = this.getIntent().getStringExtra("LNAME");
			final String frmdate = this.getIntent().getStringExtra("FROMDATE");
			final String todate = this.getIntent().getStringExtra("TODATE");

			String party="",mode="",gdn="";
			if(requestCode==1) {
				// A positive LID filters by ID; otherwise the party is matched by the LNAME text.
				if (partyID > 0) {
					party = " AND PartyID=" + partyID + " ";
				} else {
					// quotes in the party name are doubled so they stay inside the SQL literal
					party = " AND Party='" + String.valueOf(P1).replace("'", "''") + "' AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
				}
			}else{
				// LIKE '%' matches any non-null value, so only rows whose VoucherNo and Party are
				// both NULL are dropped.
				party = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
			}
			// When GSW is 1, only the current godown's rows are included, matched
			// case-insensitively.
			if(permissions.GSW==1){
				gdn=" AND Godown='"+BaseActivity.dbUtils.C0()+"' COLLATE NOCASE";
			}else{
				gdn=" ";
			}
			// A missing FILTER extra makes this switch throw; the catch below then returns false.
			switch (filterMode) {
				case "CASH":
					mode=" AND RMode='Cash' ";
					break;
				case "CHEQUE":
					mode=" AND RMode='Cheque' ";
					break;
				case "UPI":
					mode=" AND RMode='UPI' ";
					break;
				default:
					mode=" ";
					break;
			}
			
			// All three queries share the same WHERE fragments, so the totals and per-mode lines
			// agree with the listed rows. date() yields YYYY-MM-DD, so FROMDATE and TODATE must
			// use that form to compare correctly.
			Cursor crCabOut = BaseActivity.db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? "+ party+mode+gdn +" ORDER BY pm._id desc",	new String[]{frmdate,todate, BaseActivity.dbUtils.T(), BaseActivity.dbUtils.v3()});
			// SUM(1) counts the matching rows.
			Cursor crTots = BaseActivity.db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? "+ party+mode+gdn,	new String[]{frmdate,todate, BaseActivity.dbUtils.T(), BaseActivity.dbUtils.v3()});
			Cursor crTotsInterval = BaseActivity.db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? "+ party+mode+gdn +" GROUP BY RMode ORDER BY RMode",new String[]{frmdate,todate, BaseActivity.dbUtils.T(), BaseActivity.dbUtils.v3()});
			
			if (crCabOut!=null) {
				
				// The header and totals are only written when at least one receipt matches.
				if (crCabOut.getCount()>0) {
					sb.delete(0, sb.length());
					
					// Company fields are read by column index, and each one is trimmed, so the
					// company row must hold non-null strings in these columns.
					crCompany.moveToPosition(0);
					
					sb.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
					if(crCompany.getString(4).trim().length()>0){ sb.append(StringUtils.center(crCompany.getString(4), 48) + "\n"); }
					if(crCompany.getString(5).trim().length()>0){ sb.append(StringUtils.center(crCompany.getString(5), 48) + "\n"); }
					if(crCompany.getString(6).trim().length()>0){ sb.append(StringUtils.center(crCompany.getString(6), 48) + "\n"); }
					if(crCompany.getString(7).trim().length()>0){	sb.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n"); }
					String addrs1="";
					if(crCompany.getString(16).trim().length()>0){ addrs1=crCompany.getString(16).trim();}
					// Joins the two parts with a comma, so "A" and "B" give "A,B", or just the
					// non-empty one.
					if(crCompany.getString(18).trim().length()>0){ if(addrs1.trim().length()>0){addrs1=addrs1+","+crCompany.getString(18).trim();}else{addrs1=crCompany.getString(18).trim();} }
					if(addrs1.trim().length()>0){ sb.append(StringUtils.center(addrs1, 48) + "\n"); }
					
					String addrs2="";
					if(crCompany.getString(8).trim().length()>0){ addrs2=crCompany.getString(8).trim();}
					if(crCompany.getString(9).trim().length()>0){
						if(addrs2.trim().length()>0){addrs2=addrs2+","+crCompany.getString(9).trim();}else{addrs2=crCompany.getString(9).trim();}
					}
					if(addrs2.trim().length()>0){ sb.append(StringUtils.center(addrs2, 48) + "\n"); }
					if(crCompany.getString(10).trim().length()>0){ sb.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n"); }
					if(crCompany.getString(12).trim().length()>0){ sb.append(StringUtils.center((permissions.gstTax==1)?"GSTIN " + crCompany.getString(12).trim():"TRN " + crCompany.getString(12).trim(), 48) + "\n"); }
					if (permissions.EXCS==1){
						if(crCompany.getString(39).trim().length()>0){ sb.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),48)+"\n"); }
					}
					
					sb.append("\n");
					sb.append(StringUtils.center("RECEIPT REPORT", 48) + "\n");
					sb.append(seperator);
					sb.append("Godown : " + BaseActivity.dbUtils.C0() + "\n");
					sb.append("MODE : "+filterMode+"\n");
					// Column widths add up to the 48-character line: 6+15+10+17.
					sb.append(String.format("%-42s", "DATE : " + frmdate+" to "+todate) + "\n");
					if(P1.trim().length()>0){	sb.append(String.format("%-42s", "LNAME : " + P1) + "\n"); }
					sb.append(String.format("%-6s", ""));
					sb.append(String.format("%-15s", "Particulars"));
					sb.append(String.format("%10s", "Count"));
					sb.append(String.format("%17s", "Amount") + "\n");
					
					if (BaseActivity.dbUtils.x()) {
						sb.append(String.format("%-6s", ""));
						sb.append(String.format("%-15s", ""));
						sb.append(String.format("%10s", "Discount"));
						sb.append(String.format("%17s", "Col.Amount") + "\n");
					}
					
					crTots.moveToPosition(0);
					sb.append(String.format("%-6s", ""));
					sb.append(String.format("%-15s", "Total"));
					sb.append(String.format("%10s", crTots.getString(1)));
					// The precision is built from currencyNOD; with 2, 1234.5 prints as "1234.50".
					sb.append(String.format("%17s", String.format("%."+currencyNOD+"f",crTots.getDouble(0))) + "\n");
					if (BaseActivity.dbUtils.x()) {
						// 21+10+17 keeps the discount line aligned under Count and Amount.
						sb.append(String.format("%-21s", ""));
						sb.append(String.format("%10s", String.format("%."+currencyNOD+"f",crTots.getDouble(2))));
						sb.append(String.format("%17s", String.format("%."+currencyNOD+"f",crTots.getDouble(3))) + "\n");
					}
					
					crTots.moveToPosition(1);
	
					if(crTotsInterval!=null){
						// One line per receipt mode, with its count and amount, plus discount and
						// collected amount when x() is true.
						for(int i = 0; i < crTotsInterval.getCount(); i++){
							crTotsInterval.moveToPosition(i);
							sb.append(String.format("%-6s", ""));
							sb.append(String.format("%-15s", crTotsInterval.getString(0)));
							sb.append(String.format("%10s", crTotsInterval.getString(2)));
							sb.append(String.format("%17s", String.format("%."+currencyNOD+"f",crTotsInterval.getDouble(1))) + "\n");
							if (BaseActivity.dbUtils.x()) {
								sb.append(String.format("%-21s", ""));
								sb.append(String.format("%10s", String.format("%."+currencyNOD+"f",crTotsInterval.getDouble(3))));
								sb.append(String.format("%17s", String.format("%."+currencyNOD+"f",crTotsInterval.getDouble(4))) + "\n");
							}
						}
						crTotsInterval.close();
					}
					sb.append(seperator);
					// With request code 1 the report covers one party, so the party column is left
					// out and only the mode is shown.
					if(requestCode==1 ) {
						sb.append(String.format("%-42s", "Mode") + "\n");
					}else{
						sb.append(String.format("%-40s", "Party"));
						sb.append(String.format("%8s", "Mode") + "\n");
					}
					// 12+21+15 = 48 columns, so the line matches the centred header width.
					sb.append(String.format("%-12s", "DATE"));
					sb.append(String.format("%-21s", "VchNo"));
					sb.append(String.format("%15s", "Amount") + "\n");
					if (BaseActivity.dbUtils.x()) {
						sb.append(String.format("%-12s", ""));
						sb.append(String.format("%15s", "Discount"));
						sb.append(String.format("%21s", "Col.Amount") + "\n");
					}
					sb.append(seperator);
					for(int i = 0; i < crCabOut.getCount(); i++){
						crCabOut.moveToPosition(i);
						if (requestCode == 1) {
							sb.append(String.format("%-42s", crCabOut.getString(7).trim()) + "\n");
						} else {
							sb.append(String.format("%-40s", crCabOut.getString(4).trim()));
							sb.append(String.format("%8s", crCabOut.getString(7).trim()) + "\n");
						}
						
						sb.append(String.format("%-12s", crCabOut.getString(2).trim()));
						sb.append(String.format("%-21s", crCabOut.getString(3).trim()));
						sb.append(String.format("%15s", String.format("%."+currencyNOD+"f",crCabOut.getDouble(5))) + "\n");
						if (BaseActivity.dbUtils.x()) {
							sb.append(String.format("%-12s", ""));
							sb.append(String.format("%15s", String.format("%."+currencyNOD+"f", crCabOut.getDouble(8))));
							sb.append(String.format("%21s", String.format("%."+currencyNOD+"f", crCabOut.getDouble(9))) + "\n");
						}
					}
					sb.append(seperator);
				}
				crCabOut.close();
			}
			forcheck.append(sb);
			sb.delete(0, sb.length());
			return true;
		}catch(Exception e){
			tvMessage.setText(e.toString());
			return false;
		}
	}
		
}
