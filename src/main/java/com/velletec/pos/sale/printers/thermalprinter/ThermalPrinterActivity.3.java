package com.velletec.pos.sale.printers.thermalprinter;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

// Builds the GRN/GRV, ledger statement and ledger report text for thermal printing.
public class ThermalPrinterActivity extends BaseActivity implements View.OnClickListener{
	private StringBuilder forcheck = new StringBuilder();
	private String seperator = "";
	private Cursor crCompany = null;
	private int ID;
	private TextView tvMessage;
	private ApplicationPermissions permissions;
	private int currencyNOD=2;
	/**
	 * All rows are laid out for 48 columns, for example 4+30+7+7 in the item header. String.format
	 * pads short values but never cuts long ones, so a long name pushes the rest of its row past
	 * 48.
	 */
	private boolean creatGRNGRVData() {
		StringBuilder sbheading = new StringBuilder();
		forcheck.delete(0, forcheck.length());
		try {
			
			// An empty MailingName falls back to Party, so the Customer line always gets a name.
			Cursor crpartrate = db
					.rawQuery(
							"Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?",
							new String[] { String.valueOf(ID),dbUtils.T() });

			Cursor crsd = db.rawQuery(
					"Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?",
					new String[] { String.valueOf(ID) });
		
			if (crpartrate != null) {
				if (crpartrate.getCount() > 0) {
					sbheading.delete(0, sbheading.length());
					// crCompany must already hold a row. Row 0 is read by column index (3 to 39),
					// so changing the company query's column order changes every heading line.
					crCompany.moveToPosition(0);	
					crpartrate.moveToPosition(0);
					sbheading.append(StringUtils.center(
							crCompany.getString(3), 48)
							+ "\n");
					if (crCompany.getString(4).trim().length() > 0) {
						sbheading.append(StringUtils.center(
								crCompany.getString(4), 48)
								+ "\n");
					}
					if (crCompany.getString(5).trim().length() > 0) {
						sbheading.append(StringUtils.center(
								crCompany.getString(5), 48)
								+ "\n");
					}
					if (crCompany.getString(6).trim().length() > 0) {
						sbheading.append(StringUtils.center(
								crCompany.getString(6), 48)
								+ "\n");
					}
					if (crCompany.getString(7).trim().length() > 0) {
						sbheading.append(StringUtils
								.center("PIN "+crCompany.getString(7), 48)
								+ "\n");
					}
					
				    // Columns 16 and 18 share one centred line, joined by a comma when both are
				    // non-empty. "A" and "B" print as "A,B". One value prints alone. If both are
				    // empty, the line is skipped.
				    String pkgdesc="";
		        	if(crCompany.getString(16).trim().length()>0){pkgdesc=crCompany.getString(16).trim();}
		        	if(crCompany.getString(18).trim().length()>0){if(pkgdesc.trim().length()>0){pkgdesc+=","+crCompany.getString(18).trim();}else{pkgdesc=crCompany.getString(18).trim();}}
		        	if(pkgdesc.trim().length()>0){sbheading.append(StringUtils.center(pkgdesc, 48)+"\n");}
		        	pkgdesc="";
		    		// Columns 8 and 9 are joined with the same comma rule.
		    		if(crCompany.getString(8).trim().length()>0){pkgdesc=crCompany.getString(8).trim();}
		    		if(crCompany.getString(9).trim().length()>0){if(pkgdesc.trim().length()>0){pkgdesc+=","+crCompany.getString(9).trim();}else{pkgdesc=crCompany.getString(9).trim();}}
		    		if(pkgdesc.trim().length()>0){sbheading.append(StringUtils.center(pkgdesc, 48)+"\n");}
		            if(crCompany.getString(10).trim().length()>0){sbheading.append(StringUtils.center(crCompany.getString(10).trim(), 48)+"\n");}
		            // The tax number label is GSTIN when gstTax is 1 and TRN for any other value.
		            if(crCompany.getString(12).trim().length()>0){sbheading.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN":"TRN")+" "+crCompany.getString(12).trim(), 48)+"\n");}
		         	if(permissions.EXCS==1){if(crCompany.getString(39).trim().length()>0){sbheading.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(), 48)+"\n");}}

					sbheading.append("\n");
					sbheading
							.append(StringUtils.center("GRN/GRV", 48)
									+ "\n");

					sbheading.append(seperator);
					sbheading.append("NO." + crpartrate.getString(0) + "\n");
					// The date is left-aligned in 24 columns and the time right-aligned in the
					// other 24, which fills the 48-column row.
					sbheading.append(String.format("%-24s",
							"DATE " + crpartrate.getString(1)));
					sbheading.append(String.format("%24s",
							"TIME " + crpartrate.getString(2))
							+ "\n");

					sbheading.append(seperator);
					sbheading
							.append(String.format("%-10s", "Customer : "));
					sbheading.append(crpartrate.getString(3) + "\n");
					sbheading.append(String.format("%-15s", "No Of Items : "));
					sbheading.append(crsd.getCount() + "\n");

					sbheading.append(String.format("%-4s", "Sln"));
					sbheading.append(String.format("%-30s", "ItemName"));
					sbheading.append(String.format("%7s", "Qty"));
					sbheading.append(String.format("%7s", "Unit") + "\n");

					sbheading.append(seperator);

					for (int i = 0; i < crsd.getCount(); i++) {
						crsd.moveToPosition(i);

						// Each item takes two lines: the serial number plus a 44-wide name, then
						// 34 blank columns followed by Qty and Unit (34+7+7=48).
						sbheading.append(String.format("%-4s", (i + 1) + ""));
						sbheading.append(String.format("%-44s",
								crsd.getString(1))
								+ "\n");
						sbheading.append(String.format("%34s", ""));						
						// The Qty column is printed, not eneteredQty.
						sbheading.append(String.format("%7s",""+MRApplication.decimal.format(crsd.getDouble(2))));
						sbheading.append(String.format("%7s", crsd.getString(4).trim()) + "\n");

					}

					sbheading.append(seperator);
					crsd.close();
					
					if(dbUtils.K1()){
						if(crpartrate.getString(4).trim().length()>0){
						sbheading.append("\n");
						sbheading.append("Narration : "+crpartrate.getString(4).trim());
						}
					}

					if (dbUtils.e2()) {
						sbheading.append("\n");
						sbheading
								.append("Printed on "
										+ MRApplication.dateFormat.format(Calendar
												.getInstance().getTime()) + "\n");
					}

				}
				crpartrate.close();

			}
			// The heading text reaches forcheck only after every row has been built. If an
			// exception is thrown, forcheck stays as it was cleared above and only the error text
			// is shown.
			forcheck.append(sbheading);
			sbheading.delete(0, sbheading.length());
			return true;

		} catch (Exception e) {
			// Any failure, including a null column read through trim(), is shown as the exception
			// text, and the method reports false.
			tvMessage.setText(e.toString());
			return false;
		}

	}
	
	/**
	 * Unlike the other two builders, this one does not clear forcheck, so its text is appended
	 * after whatever forcheck already holds.
	 */
	private boolean creatLSDetailsData() {
		StringBuilder sbheading = new StringBuilder();
		try {			
			Cursor crsd=null,crsdledger=null;
			
			// A missing SERVERID extra defaults to 0 and is used as-is in both detail queries.
			int parentid=getIntent().getIntExtra("SERVERID", 0);
			LedgerStatementData data=(LedgerStatementData) getIntent().getSerializableExtra("DATA");
			String lname=getIntent().getStringExtra("LNAME");
			crsd = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ",new String[] { String.valueOf(parentid) });	
			crsdledger = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ",new String[] { String.valueOf(parentid) });
			// If no DATA extra is passed, nothing is appended, yet the method still returns true.
			if (data != null) {
					sbheading.delete(0, sbheading.length());
					crCompany.moveToPosition(0);						
					sbheading.append(StringUtils.center(
							crCompany.getString(3), 48)
							+ "\n");
					if (crCompany.getString(4).trim().length() > 0) {
						sbheading.append(StringUtils.center(
								crCompany.getString(4), 48)
								+ "\n");
					}
					if (crCompany.getString(5).trim().length() > 0) {
						sbheading.append(StringUtils.center(
								crCompany.getString(5), 48)
								+ "\n");
					}
					if (crCompany.getString(6).trim().length() > 0) {
						sbheading.append(StringUtils.center(
								crCompany.getString(6), 48)
								+ "\n");
					}
					if (crCompany.getString(7).trim().length() > 0) {
						sbheading.append(StringUtils
								.center("PIN "+crCompany.getString(7), 48)
								+ "\n");
					}
					
					String pkgdesc="";
		        	if(crCompany.getString(16).trim().length()>0){pkgdesc=crCompany.getString(16).trim();}
		        	if(crCompany.getString(18).trim().length()>0){if(pkgdesc.trim().length()>0){pkgdesc+=","+crCompany.getString(18).trim();}else{pkgdesc=crCompany.getString(18).trim();}}
		        	if(pkgdesc.trim().length()>0){sbheading.append(StringUtils.center(pkgdesc, 48)+"\n");}
		        	pkgdesc="";
		    		if(crCompany.getString(8).trim().length()>0){pkgdesc=crCompany.getString(8).trim();}
		    		if(crCompany.getString(9).trim().length()>0){if(pkgdesc.trim().length()>0){pkgdesc+=","+crCompany.getString(9).trim();}else{pkgdesc=crCompany.getString(9).trim();}}
		    		if(pkgdesc.trim().length()>0){sbheading.append(StringUtils.center(pkgdesc, 48)+"\n");}
		            if(crCompany.getString(10).trim().length()>0){sbheading.append(StringUtils.center(crCompany.getString(10).trim(), 48)+"\n");}
		            if(crCompany.getString(12).trim().length()>0){sbheading.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN":"TRN")+" "+crCompany.getString(12).trim(), 48)+"\n");}
		         	if(permissions.EXCS==1){if(crCompany.getString(39).trim().length()>0){sbheading.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(), 48)+"\n");}}
					sbheading.append("\n");
					sbheading.append("LEDGER STATEMENT("+data.VchTypeMain+")\n");
					sbheading.append(seperator);
					sbheading.append(String.format("%-42s", "VCH.NO : "+data.VchNo)+"\n");
					sbheading.append(String.format("%-42s", "DATE : "+data.VchDate)+"\n");		
					// LNAME must be non-null, because trim() is called on it. An empty name drops
					// the Customer line.
					if(lname.trim().length()>0){sbheading.append(String.format("%-42s", "Customer : "+lname)+"\n");}
					sbheading.append(seperator);
					// Receipt, Payment and Journal vouchers list only ledger rows in Dr/Cr
					// columns. Every other type lists items, then a sub total, ledger adjustments
					// and the voucher total.
					if(data.VchTypeMain.equals("Receipt") || data.VchTypeMain.equals("Payment") || data.VchTypeMain.equals("Journal")){
					sbheading.append(String.format("%-20s", "Ledger"));
					sbheading.append(String.format("%14s", "Dr"));
					sbheading.append(String.format("%14s", "Cr")+"\n");
					}else{
						sbheading.append(String.format("%-48s", "ItemName")+"\n");
						sbheading.append(String.format("%-12s", "Qty"));
						sbheading.append(String.format("%14s", "RATE"));
						sbheading.append(String.format("%8s", "DISC%"));
						sbheading.append(String.format("%14s", "TOTAL")+"\n");	
					}
					sbheading.append(seperator);
				    
				    if(data.VchTypeMain.equals("Receipt") || data.VchTypeMain.equals("Payment") || data.VchTypeMain.equals("Journal")){
				    	for (int i = 0; i < crsdledger.getCount(); i++) {
					    	crsdledger.moveToPosition(i);	
					    	sbheading.append(String.format("%-20s",crsdledger.getString(0).trim()));
					    	// "%." + currencyNOD + "f" builds the number format at run time. With
					    	// currencyNOD = 2, 12.5 prints as "12.50". Column 2 (DrAmount) fills
					    	// the Dr column before column 1 (CrAmount) fills Cr.
					    	sbheading.append(String.format("%14s",String.format("%."+currencyNOD+"f", crsdledger.getDouble(2))));
					    	sbheading.append(String.format("%14s",String.format("%."+currencyNOD+"f", crsdledger.getDouble(1)))+"\n");
				    	}
				    	crsdledger.close();
				    	sbheading.append(seperator);
				    }else{
								
					double total=0;
					for (int i = 0; i < crsd.getCount(); i++) {
						crsd.moveToPosition(i);
						sbheading.append(String.format("%-48s",crsd.getString(1))+"\n");			  
						// Qty uses Double's default text with the unit joined directly, so 2.0 and
						// "KG" print as "2.0KG".
						sbheading.append(String.format("%-12s",""+crsd.getDouble(2)+crsd.getString(3)));
						// The rate is printed to currencyNOD decimals with RateUnit attached to
						// the end.
						sbheading.append(String.format("%14s", String.format("%."+currencyNOD+"f", crsd.getDouble(4))+crsd.getString(5)));
						sbheading.append(String.format("%8s", ""+crsd.getDouble(6)));
						sbheading.append(String.format("%14s", String.format("%."+currencyNOD+"f", crsd.getDouble(7)))+"\n");
					    // The sub total is the sum of the item Amount column only. Ledger rows are
					    // listed below it and not added to it.
					    total+=crsd.getDouble(7);
					}
					crsd.close();
					sbheading.append(seperator);
					
					double gross=total;
					
					//Gross Value
					sbheading.append(String.format("%-20s", "Sub Total"));
					sbheading.append(String.format("%10s", ":"));
					sbheading.append(String.format("%18s", String.format("%."+currencyNOD+"f", gross))+"\n");
					
					
					for (int i = 0; i < crsdledger.getCount(); i++) {
				    	crsdledger.moveToPosition(i);	
				    	sbheading.append(String.format("%-20s",crsdledger.getString(0)));
						sbheading.append(String.format("%10s", ":"));
						// Each adjustment row shows its credit amount, or its debit amount when
						// the credit is zero. Cr 0 with Dr 40 prints 40.00.
						double amount=crsdledger.getDouble(1)==0?crsdledger.getDouble(2):crsdledger.getDouble(1);
				    	sbheading.append(String.format("%18s",String.format("%."+currencyNOD+"f", amount))+"\n");
				    
				    }
				    
				    sbheading.append(String.format("%-20s", "Total"));
					sbheading.append(String.format("%10s", ":"));
					// Same rule for the voucher total: CrAmount unless it is zero, then DrAmount.
					sbheading.append(String.format("%18s",String.format("%."+currencyNOD+"f", data.CrAmount==0?data.DrAmount:data.CrAmount))+"\n");
				    
					crsdledger.close();
				  }
		
					// Narration must be non-null, because trim() is called on it. Blank narration
					// is left out.
					if(data.Narration.trim().length()>0){sbheading.append("\n");sbheading.append("Narration : "+data.Narration.trim()+"\n");}


			}
			forcheck.append(sbheading);
			sbheading.delete(0, sbheading.length());
			return true;

		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}

	}
	private boolean creatLSReportData() {
		StringBuilder sbheading = new StringBuilder();
		forcheck.delete(0, forcheck.length());
		try {
			
			Cursor crBalance=null,crLSReportData=null;			
			
			String filter=getIntent().getStringExtra("FILTER");
			String LNAME=getIntent().getStringExtra("LNAME");
			String STRFROMDATE=getIntent().getStringExtra("FROMDATE");
        	String STRTODATE=getIntent().getStringExtra("TODATE");
			double Openingbal=getIntent().getDoubleExtra("OPENINGBAL", 0);
			double curentbal=getIntent().getDoubleExtra("CURRENTBAL", 0);
			double Clogingbal=getIntent().getDoubleExtra("CLOSINGBAL", 0);
			double CRTotal=getIntent().getDoubleExtra("CRTOTAL", 0);
			double DRTotal=getIntent().getDoubleExtra("DRTOTAL", 0);
			
			// "Select ?,?,?" always returns exactly one row. Because of that, the block below runs
			// whenever the query succeeds, whatever the date range or filter.
			crBalance=db.rawQuery("Select ?,?,?",new String[] { LNAME, STRFROMDATE, STRTODATE });

			crLSReportData = db
					.rawQuery(
							"SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster  WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate",
							new String[] { STRFROMDATE, STRTODATE,
									dbUtils.T(),"%"+filter+"%","%"+filter+"%" });		
			
			if (crBalance != null) {
				if (crBalance.getCount() > 0) {
					sbheading.delete(0, sbheading.length());
					crCompany.moveToPosition(0);	
					crBalance.moveToPosition(0);						
					sbheading.append(StringUtils.center(
							crCompany.getString(3), 48)
							+ "\n");
					if (crCompany.getString(4).trim().length() > 0) {
						sbheading.append(StringUtils.center(
								crCompany.getString(4), 48)
								+ "\n");
					}
					if (crCompany.getString(5).trim().length() > 0) {
						sbheading.append(StringUtils.center(
								crCompany.getString(5), 48)
								+ "\n");
					}
					if (crCompany.getString(6).trim().length() > 0) {
						sbheading.append(StringUtils.center(
								crCompany.getString(6), 48)
								+ "\n");
					}
					if (crCompany.getString(7).trim().length() > 0) {
						sbheading.append(StringUtils
								.center("PIN "+crCompany.getString(7), 48)
								+ "\n");
					}
					
					String pkgdesc="";
		        	if(crCompany.getString(16).trim().length()>0){pkgdesc=crCompany.getString(16).trim();}
		        	if(crCompany.getString(18).trim().length()>0){if(pkgdesc.trim().length()>0){pkgdesc+=","+crCompany.getString(18).trim();}else{pkgdesc=crCompany.getString(18).trim();}}
		        	if(pkgdesc.trim().length()>0){sbheading.append(StringUtils.center(pkgdesc, 48)+"\n");}
		        	pkgdesc="";
		    		if(crCompany.getString(8).trim().length()>0){pkgdesc=crCompany.getString(8).trim();}
		    		if(crCompany.getString(9).trim().length()>0){if(pkgdesc.trim().length()>0){pkgdesc+=","+crCompany.getString(9).trim();}else{pkgdesc=crCompany.getString(9).trim();}}
		    		if(pkgdesc.trim().length()>0){sbheading.append(StringUtils.center(pkgdesc, 48)+"\n");}
		            if(crCompany.getString(10).trim().length()>0){sbheading.append(StringUtils.center(crCompany.getString(10).trim(), 48)+"\n");}
		            if(crCompany.getString(12).trim().length()>0){sbheading.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN":"TRN")+" "+crCompany.getString(12).trim(), 48)+"\n");}
		         	if(permissions.EXCS==1){if(crCompany.getString(39).trim().length()>0){sbheading.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(), 48)+"\n");}}

					sbheading.append("\n");
					sbheading
							.append(StringUtils.center("LEDGER STATEMENT", 48)
									+ "\n");

					sbheading.append(seperator);					
					sbheading.append(String.format("%-48s", "DATE : "+STRFROMDATE+" to "+STRTODATE)+"\n");
					if(LNAME.trim().length()>0){sbheading.append(String.format("%-48s", "LNAME : "+LNAME)+"\n");}
					sbheading.append(seperator);
					sbheading.append(String.format("%-4s", "Sln"));
					sbheading.append(String.format("%-12s", "Vch.Date"));
					sbheading.append(String.format("%-12s", "Vch.Type"));
					sbheading.append(String.format("%-20s", "Vch.No")+"\n");
					sbheading.append(String.format("%-4s", ""));
					sbheading.append(String.format("%14s", "Dr"));
					sbheading.append(String.format("%14s", "Cr"));
					sbheading.append(String.format("%16s", "CL.Bal")+"\n");	
					sbheading.append(seperator);
					
				    for (int i = 0; i < crLSReportData.getCount(); i++) {
				    	crLSReportData.moveToPosition(i);
						sbheading.append(String.format("%-4s", (i + 1) + ""));
						// Only the text before the first space of VchDate is kept. A value with no
						// space prints whole.
						sbheading.append(String.format("%-12s", crLSReportData.getString(4).split(" ")[0]));
						sbheading.append(String.format("%-12s",crLSReportData.getString(5)));
						sbheading.append(String.format("%-20s",crLSReportData.getString(6))+"\n");				        
						sbheading.append(String.format("%-4s", ""));
						sbheading.append(String.format("%14s",String.format("%."+currencyNOD+"f", crLSReportData.getDouble(7))));
						sbheading.append(String.format("%14s",String.format("%."+currencyNOD+"f", crLSReportData.getDouble(8))));
					    sbheading.append(String.format("%16s",String.format("%."+currencyNOD+"f", crLSReportData.getDouble(13)))+"\n");				    
				    }
				    sbheading.append(seperator);
				    
					sbheading.append(String.format("%-20s", "Total"));
					sbheading.append(String.format("%14s", "Dr"));
					sbheading.append(String.format("%14s", "Cr")+"\n");	
					sbheading.append(seperator);
				    
				   
				    sbheading.append(String.format("%-20s", "Opening Balance"));
				    // A negative opening balance goes in the Dr column and a zero or positive one
				    // in the Cr column. For example, -150.5 prints as "-150.50" under Dr and
				    // leaves Cr blank.
				    if(Openingbal<0){
				    sbheading.append(String.format("%14s",String.format("%."+currencyNOD+"f", Openingbal)));
					sbheading.append(String.format("%14s","")+"\n");
				    }
				    else{
				    	sbheading.append(String.format("%14s",""));
					    sbheading.append(String.format("%14s",String.format("%."+currencyNOD+"f", Openingbal))+"\n");
				    }
				    
				    sbheading.append(String.format("%-20s", "Current Total"));
					sbheading.append(String.format("%14s",String.format("%."+currencyNOD+"f", DRTotal)));
					sbheading.append(String.format("%14s",String.format("%."+currencyNOD+"f", CRTotal))+"\n");
				    
					sbheading.append(String.format("%-18s", "Closing Balance"));
					  // Closing balance uses the same sign rule as the opening balance: negative
					  // under Dr, otherwise under Cr.
					  if(Clogingbal<0){
					    sbheading.append(String.format("%20s",String.format("%."+currencyNOD+"f", Clogingbal)));
						sbheading.append(String.format("%14s","")+"\n");
					    }
					    else{
					    	sbheading.append(String.format("%14s",""));
						    sbheading.append(String.format("%14s",String.format("%."+currencyNOD+"f",Clogingbal))+"\n");
					    }

				}
				crBalance.close();

			}
			forcheck.append(sbheading);
			sbheading.delete(0, sbheading.length());
			return true;

		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}

	}

}
