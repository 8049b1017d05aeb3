package com.velletec.pos.sale.printers.sunmiwithmac;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;
import json.JsonParser;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds plain-text printouts 42 characters wide for sales orders and petty expenses, and collects
 * the result in forcheck; crCompany and permissions must be set before any builder runs.
 */
public class PrintSOSunmiActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvMessage;

	/**
	 * The order report clears this buffer; the two petty expense builders only append to it, so
	 * their text follows whatever is already there.
	 */
	StringBuilder forcheck=new StringBuilder();


	private ApplicationPermissions permissions;
	private String seperator="";
	private Cursor crCompany=null;
	private int currencyNOD=2;
	
	private int ID;

	private boolean isEstimate;


	/**
	 * Reads FILTER, XREQUEST, LID, LNAME, FROMDATE and TODATE from the intent. Any exception goes
	 * to tvMessage and returns false; when no order matches, true is returned with nothing added.
	 */
	private boolean creatOrderReportData() {


		StringBuilder dataReport = new StringBuilder();
		forcheck.delete(0,forcheck.length());

		try {
			// FILTER must be present, because a switch on a null String throws and ends in the
			// catch.
			String filter=getIntent().getStringExtra("FILTER");
			int type=getIntent().getIntExtra("XREQUEST",0);
			int LID=getIntent().getIntExtra("LID",0);
			String LNAME=getIntent().getStringExtra("LNAME");
			String FROMDATE=getIntent().getStringExtra("FROMDATE");
			String TODATE=getIntent().getStringExtra("TODATE");


			String particular=" ";





			// With type 1, a positive LID filters by PartyID, otherwise by the exact party name.
			// The empty LIKE patterns match every non-null VoucherNo or Party.
			if(type==1)
			{
				if(LID>0){
					particular=" AND PartyID="+LID+" ";
				}
				else{

					// Single quotes are doubled so the name stays one SQL string literal.
					// String.valueOf turns a null name into the text "null".
					particular=" AND Party='"+String.valueOf(LNAME).replace("'","''")+"' AND (VoucherNo like '%%' OR Party like '%%') ";
				}
			}

			else
			{
				particular=" AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";

			}


			String gwn;
			// With GSW set to 1, only rows for the current godown are kept, and the name match
			// ignores case.
			if(permissions.GSW==1) {
				gwn=" AND Godown='"+ String.valueOf(BaseActivity.dbUtils.getGodownName()).replace("'","''")+"' COLLATE NOCASE";
			}
			else
			{
				gwn=" ";
			}

			switch(filter) {
				case "CREDIT":
					break;
				case "CASH":
					break;
			}



			// date(VoucherDate) yields YYYY-MM-DD text and the comparison is textual, so FROMDATE
			// and TODATE must use that form. The columns are read by index below: 2 is the date, 3
			// the number, 4 the party, 5 the amount, 7 the mode.
			Cursor cc= BaseActivity.db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+particular+gwn+" ORDER BY _id desc",new String[]{FROMDATE,TODATE,BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getUserId()});

			// SUM(1) counts the rows. This query uses the same filters as the list, so the totals
			// always cover exactly the printed orders.
			Cursor cr= BaseActivity.db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+particular+gwn+" ORDER BY _id desc",new String[]{FROMDATE,TODATE,BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getUserId()});

			Cursor crItem= BaseActivity.db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+particular+gwn+" ORDER BY _id desc) GROUP BY Unit",new String[]{FROMDATE,TODATE,BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getUserId()});


			if (cc != null) {
				if (cc.getCount() > 0) {
					dataReport.delete(0, dataReport.length());
					// The company block reads crCompany by fixed column index. Empty fields are
					// skipped, and address parts are joined with a comma, for example "Main Rd"
					// and "Town" give "Main Rd,Town".
					crCompany.moveToPosition(0);

					dataReport.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
					if (crCompany.getString(4).trim().length() > 0) {
						dataReport.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
					}
					if (crCompany.getString(5).trim().length() > 0) {
						dataReport.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
					}
					if (crCompany.getString(6).trim().length() > 0) {
						dataReport.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
					}
					if (crCompany.getString(7).trim().length() > 0) {
						dataReport.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
					}
					String com_address = "";
					if (crCompany.getString(16).trim().length() > 0) {
						com_address = crCompany.getString(16).trim();
					}
					if (crCompany.getString(18).trim().length() > 0) {
						if (com_address.trim().length() > 0) {
							com_address = com_address + "," + crCompany.getString(18).trim();
						} else {
							com_address = crCompany.getString(18).trim();
						}
					}
					if (com_address.trim().length() > 0) {
						dataReport.append(StringUtils.center(com_address, 42) + "\n");
					}
					com_address = "";
					if (crCompany.getString(8).trim().length() > 0) {
						com_address = crCompany.getString(8).trim();
					}
					if (crCompany.getString(9).trim().length() > 0) {
						if (com_address.trim().length() > 0) {
							com_address = com_address + "," + crCompany.getString(9).trim();
						} else {
							com_address = crCompany.getString(9).trim();
						}
					}
					if (com_address.trim().length() > 0) {
						dataReport.append(StringUtils.center(com_address, 42) + "\n");
					}
					if (crCompany.getString(10).trim().length() > 0) {
						dataReport.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
					}
					if (crCompany.getString(12).trim().length() > 0) {
						dataReport.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
					}
					if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
						// This line is centred on 32 columns, while the rest of the header uses
						// 42.
						dataReport.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
					}
					dataReport.append("\n");

					dataReport.append(StringUtils.center("ORDER REPORT", 42) + "\n");
					dataReport.append(seperator);

					dataReport.append("Godown : " + BaseActivity.dbUtils.getGodownName() + "\n");
					dataReport.append("MODE : " + filter + "\n");
					dataReport.append(String.format("%-" + 42 + "s", "DATE : " + FROMDATE + " to " + TODATE) + "\n");
					// LNAME must be present in the intent; a null makes trim throw, and the report
					// ends in the catch.
					if(LNAME.trim().length()>0) {
						dataReport.append(String.format("%-" + 42 + "s", "LNAME : " + LNAME) + "\n");
					}


				// The header widths are 10 + 15 + 17 = 42, so Count and Amount end at the right
				// margin.
				dataReport.append(String.format("%-" + 10 + "s", "Part."));
				dataReport.append(String.format("%" + 15 + "s", "Count"));
				dataReport.append(String.format("%" + 17 + "s", "Amount") + "\n");


					cr.moveToPosition(0);

				dataReport.append(String.format("%-" + 10 + "s", "Total"));
				dataReport.append(String.format("%" + 15 + "s", cr.getString(1)));
				// currencyNOD sets the decimals, for example 2 builds "%.2f" and prints 1234.5 as
				// "1234.50".
				dataReport.append(String.format("%" + 17 + "s", String.format("%." + currencyNOD + "f", cr.getDouble(0))) + "\n");

				cr.moveToPosition(1);


				dataReport.append(seperator);

				if (type == 1) {
					// Mode is the constant '' from the query, so in this layout the line prints as
					// 42 spaces.
					dataReport.append(String.format("%-" + 42 + "s","Mode") + "\n");

				} else {
					dataReport.append(String.format("%-" + 34 + "s", "Party"));
					dataReport.append(String.format("%" + 8 + "s", "Mode") + "\n");

				}
				// These widths are 12 + 20 + 10 = 42. The row below uses 12 + 30, and the
				// dd-mm-yyyy date is 10 characters long.
				dataReport.append(String.format("%-" + 12 + "s", "DATE"));
				dataReport.append(String.format("%-" + 20 + "s", "VchNo"));
				dataReport.append(String.format("%" + 10 + "s", "Amount") + "\n");

				dataReport.append(seperator);


					for (int i = 0; i < cc.getCount(); i++) {
						cc.moveToPosition(i);
						if (type == 1) {
							dataReport.append(String.format("%-" + 42 + "s", cc.getString(7).trim()) + "\n");
						} else {
							dataReport.append(String.format("%-" + 34 + "s", cc.getString(4).trim()));
							dataReport.append(String.format("%" + 8 + "s", cc.getString(7).trim()) + "\n");
						}


						dataReport.append(String.format("%-" + 12 + "s", cc.getString(2).trim()));
						dataReport.append(String.format("%-" + 30 + "s", cc.getString(3).trim()) + "\n");
						// The amount gets its own line, right-aligned across all 42 columns.
						dataReport.append(String.format("%" + 42 + "s", String.format("%." + currencyNOD + "f", cc.getDouble(5))) + "\n");

					}
					dataReport.append(seperator);

				}
				cc.close();
			}
			forcheck.append(dataReport);
			dataReport.delete(0, dataReport.length());

			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return  false;
		}

	}

	/**
	 * Prints one petty expense voucher, selected by ID. With isEstimate set, the estimate header
	 * replaces the company block.
	 */
	private boolean creatPettyExpenseData() {

		String com_address="";
		StringBuilder dataReport = new StringBuilder();


		Cursor cr;
		try {

			// Columns: 0 is the number, 1 the date as dd-mm-yyyy, 2 the time as HH:MM, 3 the
			// total, 4 the status.
			cr= BaseActivity.db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?",new String[]{String.valueOf(ID)});

			Cursor crItem= BaseActivity.db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?",new String[]{String.valueOf(ID)});

			if (cr != null) {
				if (cr.getCount() > 0) {
					dataReport.delete(0, dataReport.length());
					crCompany.moveToPosition(0);
					cr.moveToPosition(0);
					if (!isEstimate) {
						dataReport.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
						if (crCompany.getString(4).trim().length() > 0) {
							dataReport.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
						}
						if (crCompany.getString(5).trim().length() > 0) {
							dataReport.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
						}
						if (crCompany.getString(6).trim().length() > 0) {
							dataReport.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
						}
						if (crCompany.getString(7).trim().length() > 0) {
							dataReport.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
						}
						com_address = "";
						if (crCompany.getString(16).trim().length() > 0) {
							com_address = crCompany.getString(16).trim();
						}
						if (crCompany.getString(18).trim().length() > 0) {
							if (com_address.trim().length() > 0) {
								com_address = com_address + "," + crCompany.getString(18).trim();
							} else {
								com_address = crCompany.getString(18).trim();
							}
						}
						if (com_address.trim().length() > 0) {
							dataReport.append(StringUtils.center(com_address, 42) + "\n");
						}
						com_address = "";
						if (crCompany.getString(8).trim().length() > 0) {
							com_address = crCompany.getString(8).trim();
						}
						if (crCompany.getString(9).trim().length() > 0) {
							if (com_address.trim().length() > 0) {
								com_address = com_address + "," + crCompany.getString(9).trim();
							} else {
								com_address = crCompany.getString(9).trim();
							}
						}
						if (com_address.trim().length() > 0) {
							dataReport.append(StringUtils.center(com_address, 42) + "\n");
						}
						if (crCompany.getString(10).trim().length() > 0) {
							dataReport.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
						}
						if (crCompany.getString(12).trim().length() > 0) {
							dataReport.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
						}
						if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
							dataReport.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
						}

						dataReport.append("\n");
					} else {
						// The estimate header is printed only when it is not empty.
						if (BaseActivity.dbUtils.getEstimateHeader().length() > 0) {
							dataReport.append(StringUtils.center(BaseActivity.dbUtils.getEstimateHeader(), 42) + "\n");
						}
					}

					dataReport.append(StringUtils.center("PETTY EXPENSE", 42) + "\n");
					dataReport.append(seperator);
					dataReport.append("NO." + cr.getString(0) + "\n");

					// DATE and TIME each take half of the 42 columns, 21 + 21.
					dataReport.append(String.format("%-" + 21 + "s", "DATE " + cr.getString(1)));
					dataReport.append(String.format("%" + 21 + "s", "TIME " + cr.getString(2)) + "\n");

					dataReport.append(seperator);



						// The widths are 15 + 7 + 8 + 12 = 42. The particulars go on their own
						// line, and the numbers appear under a 15-space indent.
						dataReport.append(String.format("%-" + 15 + "s", "Particulars"));
						dataReport.append(String.format("%" + 7 + "s", "F.Qty "));
						dataReport.append(String.format("%" + 8 + "s", "Mtr.Read"));
						dataReport.append(String.format("%" + 12 + "s", "Amount ") + "\n");

						dataReport.append(seperator);

						if (crItem != null) {

							for (int i = 0; i < crItem.getCount(); i++) {
								crItem.moveToPosition(i);
								dataReport.append(String.format("%-" + 15 + "s", crItem.getString(0)) + "\n");

								dataReport.append(String.format("%-" + 15 + "s", ""));

								// FuelQty and MeterReading are printed with Double.toString, so
								// 12.5 shows as "12.5" without currency rounding.
								dataReport.append(String.format("%" + 7 + "s", crItem.getDouble(3)));
								dataReport.append(String.format("%" + 8 + "s", crItem.getDouble(2)));
								dataReport.append(String.format("%" + 12 + "s", String.format("%." + currencyNOD + "f", crItem.getDouble(1))) + "\n");

							}
							crItem.close();
							dataReport.append(seperator);
						}


					dataReport.append(String.format("%-" + 22 + "s", "Amount"));
						dataReport.append(String.format("%" + 20 + "s", String.format("%." + currencyNOD + "f", cr.getDouble(3))) + "\n");



					// The print timestamp is added only when the company setting enables it.
					if (BaseActivity.dbUtils.isPrintedOnEnabled()) {
						dataReport.append("\n");
						dataReport.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
					}


				}

				cr.close();
			}
			forcheck.append(dataReport);
			dataReport.delete(0, dataReport.length());

			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return  false;
		}

	}

	/**
	 * Lists the petty expense vouchers in the intent's date range, each followed by its detail
	 * lines. The output ends with the voucher count and the total amount.
	 */
	private boolean creatPettyExpenseReportData() {
		String com_address="";
		StringBuilder dataReport = new StringBuilder();

		Cursor cc;


		try {
			String filter=getIntent().getStringExtra("FILTER");
			int type=getIntent().getIntExtra("XREQUEST",0);
			int LID=getIntent().getIntExtra("LID",0);
			String LNAME=getIntent().getStringExtra("LNAME");
			String FROMDATE=getIntent().getStringExtra("FROMDATE");
			String TODATE=getIntent().getStringExtra("TODATE");


			String gwn;
			if(permissions.GSW==1) {
				gwn=" AND Godown='"+ String.valueOf(BaseActivity.dbUtils.getGodownName()).replace("'","''")+"' COLLATE NOCASE";
			}
			else
			{
				gwn=" ";
			}

			// Lines are folded into one JSON array per voucher in column 6. For example, two lines
			// give [{"Particulars":"Fuel","Amount":50,...},{"Particulars":"Tea","Amount":10,...}].
			// The LEFT JOIN keeps vouchers that have no lines.
			cc= BaseActivity.db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details FROM PettyExpenseMaster pm LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM (SELECT vchID,group_Concat('{\"Particulars\":\"'||Particulars||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  "+gwn+" ORDER BY _id desc",new String[]{FROMDATE,TODATE,BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getUserId()});
			        // An aggregate without GROUP BY always returns one row, so the totals loop
			        // below runs once.
			        Cursor cr= BaseActivity.db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   "+gwn,new String[]{FROMDATE,TODATE,BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getUserId()});


			if (cc != null) {
				if (cc.getCount() > 0) {
					dataReport.delete(0, dataReport.length());
					crCompany.moveToPosition(0);

					dataReport.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
					if (crCompany.getString(4).trim().length() > 0) {
						dataReport.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
					}
					if (crCompany.getString(5).trim().length() > 0) {
						dataReport.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
					}
					if (crCompany.getString(6).trim().length() > 0) {
						dataReport.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
					}
					if (crCompany.getString(7).trim().length() > 0) {
						dataReport.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
					}
					com_address = "";
					if (crCompany.getString(16).trim().length() > 0) {
						com_address = crCompany.getString(16).trim();
					}
					if (crCompany.getString(18).trim().length() > 0) {
						if (com_address.trim().length() > 0) {
							com_address = com_address + "," + crCompany.getString(18).trim();
						} else {
							com_address = crCompany.getString(18).trim();
						}
					}
					if (com_address.trim().length() > 0) {
						dataReport.append(StringUtils.center(com_address, 42) + "\n");
					}
					com_address = "";
					if (crCompany.getString(8).trim().length() > 0) {
						com_address = crCompany.getString(8).trim();
					}
					if (crCompany.getString(9).trim().length() > 0) {
						if (com_address.trim().length() > 0) {
							com_address = com_address + "," + crCompany.getString(9).trim();
						} else {
							com_address = crCompany.getString(9).trim();
						}
					}
					if (com_address.trim().length() > 0) {
						dataReport.append(StringUtils.center(com_address, 42) + "\n");
					}
					if (crCompany.getString(10).trim().length() > 0) {
						dataReport.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
					}
					if (crCompany.getString(12).trim().length() > 0) {
						dataReport.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
					}
					if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
						dataReport.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
					}
					dataReport.append("\n");

					dataReport.append(StringUtils.center("PETTY EXPENSE REPORT", 42) + "\n");
					dataReport.append(seperator);

					dataReport.append("Godown : " + BaseActivity.dbUtils.getGodownName() + "\n");
					dataReport.append("MODE : " + filter + "\n");
					// This line is right-aligned, unlike the left-aligned date line in the order
					// report.
					dataReport.append(String.format("%" + 42 + "s", "DATE : " + FROMDATE + " to " + TODATE) + "\n");
					dataReport.append(seperator);

				    // The widths are 15 + 15 + 12 = 42.
				    dataReport.append(String.format("%-" + 15 + "s", "DATE"));
				    dataReport.append(String.format("%-" + 15 + "s", "VchNo"));
				    dataReport.append(String.format("%" + 12 + "s", "Amount") + "\n");

				    dataReport.append(seperator);


					for (int i = 0; i < cc.getCount(); i++) {
						cc.moveToPosition(i);

						// details column holds the voucher's lines as a JSON array
						Type typeItem = new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>(){}.getType();
						ArrayList<PettyExpenseData.PettyExpenseDetails> petty_Details =(ArrayList<PettyExpenseData.PettyExpenseDetails>) new JsonParser().fromJson(cc.getString(6), typeItem);


						dataReport.append(String.format("%-" + 15 + "s", cc.getString(2).trim()));
						dataReport.append(String.format("%-" + 15 + "s", cc.getString(3).trim()) + "\n");

						for(int i1=0;i1<petty_Details.size();i1++){

							// A particular takes 27 columns and its amount 15, so 27 + 15 = 42.
							dataReport.append(String.format("%-" + 27 + "s", petty_Details.get(i1).Particulars.trim()));
							dataReport.append(String.format("%" + 15 + "s", String.format("%." + currencyNOD + "f", petty_Details.get(i1).Amount)) + "\n");
						}
						dataReport.append(String.format("%" + 42 + "s", Utils.getSeperatorline("=",10)));
						dataReport.append(String.format("%" + 42 + "s", String.format("%." + currencyNOD + "f", cc.getDouble(4))) + "\n");

						dataReport.append(seperator);

					}



					if(cr!=null){
						for (int i = 0; i < cr.getCount(); i++) {
							cr.moveToPosition(i);
							// SUM(1) is the number of vouchers in range, read here as an int.
							dataReport.append("Total Expense ="+cr.getInt(1)+"\n");
							dataReport.append("Total Expense AMT="+String.format("%." + currencyNOD + "f", cr.getDouble(0))+"\n");

						}

						cr.close();
						dataReport.append(seperator);
					}


				}
				cc.close();
			}
			forcheck.append(dataReport);
			dataReport.delete(0, dataReport.length());

			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return  false;
		}

	}

}
