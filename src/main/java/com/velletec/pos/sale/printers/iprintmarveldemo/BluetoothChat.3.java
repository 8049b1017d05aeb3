package com.velletec.pos.sale.printers.iprintmarveldemo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;

/**
 * Builds plain-text ledger statement printouts from the intent extras and local tables, and
 * appends them to forcheck. Each line ends in the literal text "<0x0A>", not a newline character.
 */
public class BluetoothChat extends BaseActivity implements View.OnClickListener {
	/**
	 * Appended between the sections of each printout. As initialised, it adds nothing.
	 */
	private String seperator = "";

	private ApplicationPermissions permissions;
	private TextView tvMessage;
	private StringBuilder forcheck;
	private Cursor crCompany = null;
	/**
	 * Number of decimal places for amounts. With currencyNOD 2 the pattern becomes "%.2f", so 12.5
	 * prints as "12.50".
	 */
	private int currencyNOD;

	/**
	 * Prints one voucher selected by the SERVERID extra. On any exception it returns false and
	 * shows the exception text in tvMessage. When the DATA extra is missing, nothing is added but
	 * it still returns true.
	 */
	private boolean creatLSDetailsData() {

		StringBuilder buffer = new StringBuilder();;
		try {
			SQLiteDatabase db = BaseActivity.db;
			Cursor crLsItems=db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? "
					,new String[]{String.valueOf(getIntent().getIntExtra("SERVERID", 0))});

			Cursor crLsMaster=db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? "
					,new String[]{String.valueOf(getIntent().getIntExtra("SERVERID", 0))});

			LedgerStatementData ledgerStatementData=(LedgerStatementData)getIntent().getSerializableExtra("DATA");
			String ledgerName=getIntent().getStringExtra("LNAME");
			if(ledgerStatementData!=null) {
				buffer.delete(0, buffer.length());
				// crCompany must already be open with at least 40 columns, since index 39 is read
				// below. Only its first row is used. If it is null, the exception is caught and
				// false is returned.
				crCompany.moveToPosition(0);

				buffer.append(crCompany.getString(3)+ "<0x0A>");

				if(crCompany.getString(4).trim().length() > 0)
					buffer.append(crCompany.getString(4)+ "<0x0A>");

				if(crCompany.getString(5).trim().length() > 0)
					buffer.append(crCompany.getString(5)+ "<0x0A>");

				if(crCompany.getString(6).trim().length() > 0)
					buffer.append(crCompany.getString(6)+ "<0x0A>");

				if(crCompany.getString(7).trim().length() > 0)
					buffer.append("PIN "+crCompany.getString(7)+ "<0x0A>");

				// Joins columns 16 and 18 with a comma and skips blank parts. "A" and "B" give
				// "A,B"; a blank column 16 with "B" gives just "B".
				String place="";
				if(crCompany.getString(16).trim().length()>0)
					place=crCompany.getString(16).trim();
				if(crCompany.getString(18).trim().length()>0) {
					if(place.trim().length()>0)
						place = place + "," + crCompany.getString(18).trim();
					else
						place = crCompany.getString(18).trim();
				}
				if(place.trim().length()>0)
					buffer.append(place+ "<0x0A>");

				place="";
				if(crCompany.getString(8).trim().length()>0)
					place=crCompany.getString(8).trim();
				if(crCompany.getString(9).trim().length()>0) {
					if(place.trim().length()>0)
						place = place + "," + crCompany.getString(9).trim();
					else
						place = crCompany.getString(9).trim();
				}
				if(place.trim().length()>0)
					buffer.append(place+ "<0x0A>");

				if(crCompany.getString(10).trim().length() > 0)
					buffer.append(crCompany.getString(10).trim()+ "<0x0A>");

				if(crCompany.getString(12).trim().length() > 0)
					buffer.append((permissions.gstTax==1?"GSTIN ":"TRN ") +crCompany.getString(12).trim()+ "<0x0A>");
				if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0)
					buffer.append("EXCISE NO:"+crCompany.getString(39).trim()+"<0x0A>");



				buffer.append("<0x0A>");
				buffer.append("LEDGER STATEMENT("+ledgerStatementData.VchTypeMain+")"+ "<0x0A>");

				buffer.append(seperator);
				// %-32s pads to the 32-character line width but does not cut longer text.
				buffer.append(String.format("%-32s", "VCH.NO : " + ledgerStatementData.VchNo) + "<0x0A>");
				buffer.append(String.format("%-32s", "DATE : "+ledgerStatementData.VchDate)+ "<0x0A>");
				if(ledgerName.trim().length()>0)
					buffer.append(String.format("%-32s", "Customer : "+ledgerName)+ "<0x0A>");
				buffer.append(seperator);
				// These three voucher types print ledger Dr/Cr rows, and every other type prints
				// item rows plus totals. The same test is repeated below for the body, so both
				// must stay in step.
				if(ledgerStatementData.VchTypeMain.equals("Receipt") || ledgerStatementData.VchTypeMain.equals("Payment") || ledgerStatementData.VchTypeMain.equals("Journal")) {
					// The 12+10+10 widths make one 32-character line, as do 8+10+4+10 for the item
					// heading.
					buffer.append(String.format("%-12s", "Ledger"));
					buffer.append(String.format("%10s", "Dr"));
					buffer.append(String.format("%10s", "Cr") + "<0x0A>");
				}else{
					buffer.append(String.format("%-32s", "ItemName") + "<0x0A>");
					buffer.append(String.format("%-8s", "Qty"));
					buffer.append(String.format("%10s", "RATE  "));
					buffer.append(String.format("%4s", "DIS%"));
					buffer.append(String.format("%10s", "TOTAL") + "<0x0A>");
				}
				buffer.append(seperator);
				double sTotal=0;
				if(ledgerStatementData.VchTypeMain.equals("Receipt") || ledgerStatementData.VchTypeMain.equals("Payment") || ledgerStatementData.VchTypeMain.equals("Journal")) {
					for (int i = 0; i < crLsMaster.getCount(); i++) {
						crLsMaster.moveToPosition(i);
						// Query column 2 is DrAmount and column 1 is CrAmount, so Dr prints before
						// Cr.
						buffer.append(String.format("%-12s", crLsMaster.getString(0).trim()));
						buffer.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLsMaster.getDouble(2))));
						buffer.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLsMaster.getDouble(1))) + "<0x0A>");
					}
					crLsMaster.close();
					buffer.append(seperator);
				}else {

					for (int i = 0; i < crLsItems.getCount(); i++) {
						crLsItems.moveToPosition(i);
						buffer.append(String.format("%-32s", crLsItems.getString(1)) + "<0x0A>");
						// Qty prints as a double joined directly to its unit: 2.0 and "KG" give
						// "2.0KG".
						buffer.append(String.format("%-8s", crLsItems.getDouble(2) + crLsItems.getString(3)));
						buffer.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLsItems.getDouble(4)) + crLsItems.getString(5)));
						buffer.append(String.format("%4s", crLsItems.getDouble(6)));
						buffer.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLsItems.getDouble(7))) + "<0x0A>");
						// The subtotal is the sum of the item Amount column.
						sTotal = sTotal + crLsItems.getDouble(7);
					}
					crLsItems.close();
					buffer.append(seperator);
					buffer.append(String.format("%-10s", "S.Total"));
					buffer.append(String.format("%2s", ":"));
					buffer.append(String.format("%20s", String.format("%." + currencyNOD + "f", sTotal)) + "<0x0A>");
					for (int i = 0; i < crLsMaster.getCount(); i++) {
						crLsMaster.moveToPosition(i);
						buffer.append(String.format("%-10s", crLsMaster.getString(0)));
						buffer.append(String.format("%2s", ":"));
						// Shows the Cr amount unless it is exactly zero, in which case the Dr
						// amount is shown.
						double creditAmt = (crLsMaster.getDouble(1) == 0 ? crLsMaster.getDouble(2) : crLsMaster.getDouble(1));
						buffer.append(String.format("%20s", String.format("%." + currencyNOD + "f", creditAmt)) + "<0x0A>");
					}
					buffer.append(String.format("%-10s", "Total"));
					buffer.append(String.format("%2s", ":"));
					buffer.append(String.format("%20s", String.format("%." + currencyNOD + "f", (ledgerStatementData.CrAmount == 0 ? ledgerStatementData.DrAmount : ledgerStatementData.CrAmount))) + "<0x0A>");
					crLsMaster.close();
				}
				if(ledgerStatementData.Narration.trim().length()>0) {
					buffer.append("<0x0A>");
					buffer.append("Narration : " + ledgerStatementData.Narration.trim()+ "<0x0A>");
				}


			}

			// forcheck accumulates output across calls. The local buffer is cleared after it is
			// copied.
			forcheck.append(buffer);
			buffer.delete(0, buffer.length());
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}

	/**
	 * Prints every voucher between the FROMDATE and TODATE extras. Failures are handled the same
	 * way as in creatLSDetailsData.
	 */
	private boolean creatLSReportData() {
		StringBuilder buffer = new StringBuilder();;
		try {
			SQLiteDatabase db = BaseActivity.db;
			Cursor crLsList;
			String ledgerName=getIntent().getStringExtra("FILTER");
			String selLName=getIntent().getStringExtra("LNAME");
			String fromDate=getIntent().getStringExtra("FROMDATE");
			String toDate=getIntent().getStringExtra("TODATE");
			double openingBalance=getIntent().getDoubleExtra("OPENINGBAL",0.0);
			getIntent().getDoubleExtra("CURRENTBAL", 0.0);
			double closingBalance=getIntent().getDoubleExtra("CLOSINGBAL",0.0);
			double currentCR=getIntent().getDoubleExtra("CRTOTAL",0.0);
			double currentDR=getIntent().getDoubleExtra("DRTOTAL",0.0);


			// Selecting the bound values yields a single row holding LNAME, FROMDATE and TODATE.
			// The report body runs only when that row exists.
			Cursor crCheckError=db.rawQuery("Select ?,?,?",new String[]{selLName,fromDate,toDate});
			if(crCheckError !=null) {
				if(crCheckError.getCount()>0) {
					String query = "SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster  WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate";
					// Both date bounds are inclusive. FILTER is matched as a substring of VchNo or
					// VchType. If that extra is missing, string concatenation turns it into the
					// pattern "%null%".
					crLsList = db.rawQuery(query, new String[]{fromDate,toDate,BaseActivity.dbUtils.T(),"%"+ledgerName+"%","%"+ledgerName+"%"});
					buffer.delete(0, buffer.length());
					crCompany.moveToPosition(0);
					crCheckError.moveToPosition(0);
					buffer.append(crCompany.getString(3) + "<0x0A>");

					if (crCompany.getString(4).trim().length() > 0)
						buffer.append(crCompany.getString(4) + "<0x0A>");

					if (crCompany.getString(5).trim().length() > 0)
						buffer.append(crCompany.getString(5) + "<0x0A>");

					if (crCompany.getString(6).trim().length() > 0)
						buffer.append(crCompany.getString(6) + "<0x0A>");

					if (crCompany.getString(7).trim().length() > 0)
						buffer.append("PIN "+crCompany.getString(7) + "<0x0A>");

					String place = "";
					if (crCompany.getString(16).trim().length() > 0)
						place = crCompany.getString(16).trim();
					if (crCompany.getString(18).trim().length() > 0) {
						if (place.trim().length() > 0)
							place = place + "," + crCompany.getString(18).trim();
						else
							place = crCompany.getString(18).trim();
					}
					if (place.trim().length() > 0)
						buffer.append(place + "<0x0A>");

					place = "";
					if (crCompany.getString(8).trim().length() > 0)
						place = crCompany.getString(8).trim();
					if (crCompany.getString(9).trim().length() > 0) {
						if (place.trim().length() > 0)
							place = place + "," + crCompany.getString(9).trim();
						else
							place = crCompany.getString(9).trim();
					}
					if (place.trim().length() > 0)
						buffer.append(place + "<0x0A>");

					if (crCompany.getString(10).trim().length() > 0)
						buffer.append(crCompany.getString(10).trim() + "<0x0A>");

					if (crCompany.getString(12).trim().length() > 0)
						buffer.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")+crCompany.getString(12).trim() + "<0x0A>");
					if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
						buffer.append("EXCISE NO:" + crCompany.getString(39).trim() + "<0x0A>");

					buffer.append("<0x0A>");
					buffer.append("LEDGER STATEMENT" + "<0x0A>");

					buffer.append(seperator);
					// Column 0 of crCheckError is the LNAME value.
					buffer.append("NO." + crCheckError.getString(0) + "<0x0A>");
					buffer.append(String.format("%-42s", "DATE : " + fromDate + " to " + toDate) + "<0x0A>");
					if(selLName.trim().length()>0)
						buffer.append(String.format("%-42s", "LNAME : " + selLName)+ "<0x0A>");
					buffer.append(seperator);
					buffer.append(String.format("%-4s", "Sln"));
					buffer.append(String.format("%-12s", "Vch.Date"));
					buffer.append(String.format("%-10s", "Vch.Type"));
					buffer.append(String.format("%-16s", "Vch.No") + "<0x0A>");
					buffer.append(String.format("%-4s", ""));
					buffer.append(String.format("%12s", "Dr"));
					buffer.append(String.format("%12s", "Cr"));
					buffer.append(String.format("%14s", "CL.Bal") + "<0x0A>");
					buffer.append(seperator);

					for (int i = 0; i < crLsList.getCount(); i++) {
						crLsList.moveToPosition(i);
						// Keeps only the text before the first space in VchDate, dropping any time
						// part.
						buffer.append(String.format("%-10s", crLsList.getString(4).split(" ")[0]));
						buffer.append(String.format("%-10s", crLsList.getString(5)));
						buffer.append(String.format("%-12s", crLsList.getString(6))+"<0x0A>");
						buffer.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLsList.getDouble(7))));
						buffer.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLsList.getDouble(8))));
						// Column 13 is RunningBalance, which is printed as the balance after each
						// voucher.
						buffer.append(String.format("%12s", String.format("%." + currencyNOD + "f", crLsList.getDouble(13))) + "<0x0A>");
					}
					buffer.append(seperator);
					crLsList.close();
					buffer.append(String.format("%-18s", "Total"));
					buffer.append(String.format("%12s", "Dr"));
					buffer.append(String.format("%12s", "Cr") + "<0x0A>");
					buffer.append(seperator);

					buffer.append(String.format("%-18s", "Opening Balance"));
					// A negative balance goes under Dr with its minus sign, while zero or positive
					// goes under Cr. The closing balance below follows the same rule.
					if (openingBalance < 0) {
						buffer.append(String.format("%12s", String.format("%." + currencyNOD + "f", openingBalance)));
						buffer.append(String.format("%12s",  "") + "<0x0A>");
					} else {
						buffer.append(String.format("%12s", ""));
						buffer.append(String.format("%12s", String.format("%." + currencyNOD + "f", openingBalance)) + "<0x0A>");
					}

					buffer.append(String.format("%-18s", "Current Total"));
					buffer.append(String.format("%12s", String.format("%." + currencyNOD + "f", currentDR)));
					buffer.append(String.format("%12s", String.format("%." + currencyNOD + "f", currentCR)) + "<0x0A>");
					buffer.append(String.format("%-18s", "Closing Balance"));
					if (closingBalance < 0) {
						buffer.append(String.format("%12s", String.format("%." + currencyNOD + "f", closingBalance)));
						buffer.append(String.format("%12s", "") + "<0x0A>");
					} else {
						buffer.append(String.format("%12s", ""));
						buffer.append(String.format("%12s", String.format("%." + currencyNOD + "f", closingBalance)) + "<0x0A>");
					}
				}
				crCheckError.close();
			}
			forcheck.append(buffer);
			buffer.delete(0, buffer.length());
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}
}
