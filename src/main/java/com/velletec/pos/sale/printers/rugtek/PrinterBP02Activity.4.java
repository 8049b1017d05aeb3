package com.velletec.pos.sale.printers.rugtek;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;
import json.JsonConverter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds plain-text slips for a 42-column printer. Each builder returns true on success and leaves
 * its text in forcheck. On an exception it returns false and shows the message in tvMessage.
 */
public class PrinterBP02Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * Output of the last build. The order report clears it first, but the petty expense builders
	 * only append to it.
	 */
	private StringBuilder forcheck = new StringBuilder();
	private String seperator = "";
	private int ID = 0;
	private boolean isEstimate = false;

	private Cursor crCompany = null;
	private ApplicationPermissions permissions;
	private TextView tvMessage;
	/**
	 * Decimal places for amounts, used as "%.<n>f". With 2, 1234.5 prints as "1234.50".
	 */
	private int currencyNOD = 2;

	/**
	 * Order report for a date range, read from the intent extras. When no order matches, nothing
	 * is appended and it still returns true.
	 */
	private boolean creatOrderReportData() {
		StringBuilder printData = new StringBuilder();
		forcheck.delete(0, forcheck.length());
		try {
			String FILTER = getIntent().getStringExtra("FILTER");
			int xRequest = getIntent().getIntExtra("XREQUEST", 0);
			int LID = getIntent().getIntExtra("LID", 0);
			String LNAME = getIntent().getStringExtra("LNAME");
			String FROMDATE = getIntent().getStringExtra("FROMDATE");
			String TODATE = getIntent().getStringExtra("TODATE");
			String whererm = " ";
			String where;
			// XREQUEST 1 limits the report to one party: by PartyID when LID is positive,
			// otherwise by the party name.
			if (xRequest == 1) {
				if (LID > 0) {
					where = " AND PartyID=" + LID + " ";
				} else {
					// quotes doubled so the name stays inside the SQL literal
					where = " AND Party='" + String.valueOf(LNAME).replace("'", "''")
							+ "' AND (VoucherNo like '%" + "" + "%' OR Party like '%"
							+ "" + "%') ";
				}
			} else {
				where = " AND (VoucherNo like '%" + "" + "%' OR Party like '%"
						+ "" + "%') ";
			}
			// With GSW set, only the current godown is counted. COLLATE NOCASE lets stored names
			// differ in letter case.
			if (permissions.GSW == 1) {
				whererm = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''") + "' COLLATE NOCASE";
			}

			// the filter has to be set; the known modes are printed as they are
			switch (FILTER) {
				case "CASH":
				case "CREDIT":
					break;
			}

			// date() drops the time of day, so orders late on TODATE still match. The bound dates
			// must be in the YYYY-MM-DD form that date() returns, because the comparison is on
			// strings.
			Cursor crOrders = db
					.rawQuery(
							"SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',"
									+ "VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode"
									+ " FROM SalesOrderMaster WHERE " + " date("
									+ "VoucherDate)>=? and date(VoucherDate)<=? and "
									+ "CompanyID=?" + " and UserId=? " + where
									+ whererm + " ORDER BY _id desc",
							new String[] { FROMDATE, TODATE, dbUtils.getCompanyId(),
									dbUtils.getUserId() });
			// Uses the same filter as crOrders. SUM(1) counts rows, so the total line agrees with
			// the listed orders.
			Cursor crTotal = db
					.rawQuery(
							"SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE "
									+ " date(" + "VoucherDate)>=? and date(VoucherDate)<=? "
									+ "and CompanyID=?" + " and UserId=? " + where
									+ whererm + " ORDER BY _id desc",
							new String[] { FROMDATE, TODATE, dbUtils.getCompanyId(),
									dbUtils.getUserId()});

			db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE " + " date("
							+ "VoucherDate)>=? and date(VoucherDate)<=? "
							+ "and CompanyID=?" + " and UserId=? " + where
							+ whererm + " ORDER BY _id desc) GROUP BY Unit",
					new String[] { FROMDATE, TODATE, dbUtils.getCompanyId(),
							dbUtils.getUserId()});

			if (crOrders != null) {
				if (crOrders.getCount() > 0) {
					printData.delete(0, printData.length());
					// Company header from row 0 of crCompany. Blank optional fields are skipped,
					// so no empty centred lines are printed.
					crCompany.moveToPosition(0);
					printData.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
					if(crCompany.getString(4).trim().length() > 0)
						printData.append(StringUtils.center(crCompany.getString(4), 42)+ "\n");
					if(crCompany.getString(5).trim().length() > 0)
						printData.append(StringUtils.center(crCompany.getString(5), 42)+ "\n");
					if(crCompany.getString(6).trim().length() > 0)
						printData.append(StringUtils.center(crCompany.getString(6), 42)+ "\n");
					if(crCompany.getString(7).trim().length() > 0)
						printData.append(StringUtils.center("PIN " + crCompany.getString(7), 42)+ "\n");
					// Two fields share one line, with a comma only when both are set. "A" and "B"
					// give "A,B"; only "B" gives "B".
					String strAddress = "";
					if(crCompany.getString(16).trim().length() > 0)
						strAddress = crCompany.getString(16).trim();
					if(crCompany.getString(18).trim().length() > 0)
						if(strAddress.trim().length() > 0)
							strAddress += "," + crCompany.getString(18).trim();
						else
							strAddress = crCompany.getString(18).trim();
					if(strAddress.trim().length() > 0)
						printData.append(StringUtils.center(strAddress, 42)+ "\n");
					strAddress = "";
					if(crCompany.getString(8).trim().length() > 0)
						strAddress = crCompany.getString(8).trim();
					if(crCompany.getString(9).trim().length() > 0)
						if (strAddress.trim().length() > 0)
							strAddress += "," + crCompany.getString(9).trim();
						else
							strAddress=crCompany.getString(9).trim();
					if(strAddress.trim().length() > 0)
						printData.append(StringUtils.center(strAddress, 42)+ "\n");
					if(crCompany.getString(10).trim().length() > 0)
						printData.append(StringUtils.center(crCompany.getString(10).trim()+"", 42)+ "\n");
					// The tax number label follows the gstTax permission.
					if(crCompany.getString(12).trim().length() > 0)
						printData.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") +crCompany.getString(12).trim(), 42)+ "\n");
					if(permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
						printData.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(), 32)+ "\n");
					printData.append("\n");

					printData.append(StringUtils.center("ORDER REPORT", 42)+ "\n");
					printData.append(seperator);
					printData.append("Godown : " + dbUtils.getGodown() + "\n");
					printData.append("MODE : " + FILTER + "\n");
					// Padding to 42 fills the line. A longer text is not cut and runs past the
					// line width.
					printData.append(String.format("%-42s", "DATE : " + FROMDATE + " to " + TODATE)+ "\n");
					if (LNAME.trim().length() > 0)
						printData.append(String.format("%-42s", "LNAME : " + LNAME)+ "\n");

					// Widths 10 + 15 + 17 make 42, so the header lines up with the total row
					// below.
					printData.append(String.format("%-10s", "Part."));
					printData.append(String.format("%15s", "Count"));
					printData.append(String.format("%17s", "Amount")+ "\n");

					crTotal.moveToPosition(0);

					printData.append(String.format("%-10s", "Total"));
					printData.append(String.format("%15s",crTotal.getString(1)));
					// The amount is formatted first, then right-aligned. 1234.5 with 2 decimals
					// becomes "1234.50" at the right of a 17-wide field.
					printData.append(String.format("%17s",String.format("%." + currencyNOD + "f",crTotal.getDouble(0)))+ "\n");
					crTotal.moveToPosition(1);

					printData.append(seperator);
					// In the party-filtered mode every row has the same party, so the Party column
					// is left out and Mode takes the whole line.
					if (xRequest == 1)
						printData.append(String.format("%-42s", "Mode") + "\n");
					else {
						// 34 + 8 = 42 columns.
						printData.append(String.format("%-34s", "Party"));
						printData.append(String.format("%8s", "Mode") + "\n");
					}
					// 12 + 20 + 10 = 42. Each row's date and voucher number line uses 12 + 30.
					printData.append(String.format("%-12s", "DATE"));
					printData.append(String.format("%-20s", "VchNo"));
					printData.append(String.format("%10s", "Amount")+ "\n");
					printData.append(seperator);

					// Each order takes three lines: party and mode, then date and voucher number,
					// then the amount right-aligned at column 42.
					for (int i = 0; i < crOrders.getCount(); i++) {
						crOrders.moveToPosition(i);
						if (xRequest == 1)
							printData.append(String.format("%-42s",
									crOrders.getString(7).trim()) + "\n");
						else {
							printData.append(String.format("%-34s", crOrders
									.getString(4).trim()));
							printData.append(String.format("%8s",
									crOrders.getString(7).trim())+ "\n");
						}
						printData.append(String.format("%-12s",
								crOrders.getString(2).trim()));
						printData.append(String.format("%-30s",
								crOrders.getString(3).trim())+ "\n");

						printData
								.append(String.format(
										"%42s",
										String.format("%." + currencyNOD + "f",
												crOrders.getDouble(5)))+ "\n");
					}

					printData.append(seperator);

				}
				crOrders.close();
			}
			forcheck.append(printData);
			printData.delete(0, printData.length());
			return true;
		} catch (Exception ex) {
			// forcheck was cleared at the start and is only filled after success, so on failure it
			// stays empty.
			tvMessage.setText(ex.toString());
			return false;
		}
	}

	/**
	 * Slip for the single petty expense voucher whose _id is ID.
	 */
	private boolean creatPettyExpenseData() {
		StringBuilder printData = new StringBuilder();
		try {
			Cursor crData = db
					.rawQuery(
							"SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
									+ "rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?",
							new String[] { String.valueOf(ID) });

			// Detail lines of the voucher, matched on VchID.
			Cursor crTotal = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?",new String[] { String.valueOf(ID) });

			if (crData != null) {
				if (crData.getCount() > 0) {
					printData.delete(0, printData.length());
					crCompany.moveToPosition(0);
					crData.moveToPosition(0);
					// Estimates print only the configured header text instead of the company
					// block.
					if (!isEstimate) {
						printData.append(StringUtils.center(crCompany.getString(3), 42)+ "\n");
						if(crCompany.getString(4).trim().length() > 0)
							printData.append(StringUtils.center(crCompany.getString(4), 42)+ "\n");
						if(crCompany.getString(5).trim().length() > 0)
							printData.append(StringUtils.center(crCompany.getString(5), 42)+ "\n");
						if(crCompany.getString(6).trim().length() > 0)
							printData.append(StringUtils.center(crCompany.getString(6), 42)+ "\n");
						if(crCompany.getString(7).trim().length() > 0)
							printData.append(StringUtils.center("PIN " + crCompany.getString(7), 42)+ "\n");
						String strAddress = "";
						if(crCompany.getString(16).trim().length() > 0)
							strAddress = crCompany.getString(16).trim();
						if(crCompany.getString(18).trim().length() > 0)
							if(strAddress.trim().length() > 0)
								strAddress += "," + crCompany.getString(18).trim();
							else
								strAddress = crCompany.getString(18).trim();
						if(strAddress.trim().length() > 0)
							printData.append(StringUtils.center(strAddress, 42)+ "\n");
						strAddress = "";
						if(crCompany.getString(8).trim().length() > 0)
							strAddress = crCompany.getString(8).trim();
						if(crCompany.getString(9).trim().length() > 0)
							if (strAddress.trim().length() > 0)
								strAddress += "," + crCompany.getString(9).trim();
							else
								strAddress=crCompany.getString(9).trim();
						if(strAddress.trim().length() > 0)
							printData.append(StringUtils.center(strAddress, 42)+ "\n");
						if(crCompany.getString(10).trim().length() > 0)
							printData.append(StringUtils.center(crCompany.getString(10).trim()+"", 42)+ "\n");
						if(crCompany.getString(12).trim().length() > 0)
							printData.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") +crCompany.getString(12).trim(), 42)+ "\n");
						if(permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
							printData.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(), 32)+ "\n");
						printData.append("\n");
					}else{
						if (dbUtils.getHeaderText().length() > 0)
							printData.append(StringUtils.center(dbUtils.getHeaderText(), 42
									)+ "\n");
					}

					printData.append(StringUtils.center("PETTY EXPENSE",
							42)+ "\n");
					printData.append(seperator);

					printData.append("NO." + crData.getString(0)+ "\n");
					// Date on the left and time on the right, 21 + 21 = 42.
					printData.append(String.format("%-21s", "DATE "+ crData.getString(1)));
					printData.append(String.format("%21s", "TIME "
							+ crData.getString(2))+ "\n");
					printData.append(seperator);
					// 15 + 7 + 8 + 12 = 42. Each detail prints its particulars on their own line,
					// then the numbers under these columns with a 15-space indent.
					printData.append(String.format("%-15s", "Particulars"));
					printData.append(String.format("%7s", "F.Qty "));
					printData.append(String.format("%8s", "Mtr.Read"));
					printData.append(String.format("%12s", "Amount ")+ "\n");
					printData.append(seperator);

					if (crTotal != null) {
						for (int i = 0; i < crTotal.getCount(); i++) {
							crTotal.moveToPosition(i);
							printData.append(String.format("%-15s", crTotal.getString(0))+ "\n");
							printData.append(String.format("%-15s", ""));
							// "%s" of a double uses Double.toString, so 2.5 prints as "2.5". Fuel
							// quantity and meter reading are not rounded to currencyNOD.
							printData.append(String.format("%7s", crTotal
									.getDouble(3)));
							printData.append(String.format("%8s", crTotal
									.getDouble(2)));
							printData.append(String.format("%12s", String
									.format("%." + currencyNOD + "f",
											crTotal.getDouble(1)))+ "\n");
						}

						crTotal.close();
						printData.append(seperator);
					}
					// This amount is the master's ExpenseAmount, not a sum of the detail lines
					// printed above.
					printData.append(String.format("%-22s", "Amount"));
					printData.append(String.format("%20s", String.format("%."
							+ currencyNOD + "f", crData.getDouble(3)))+ "\n");

					if (dbUtils.isPrintDateTime()) {
						printData.append(("\n"));
						printData
								.append(("Printed on " + MRApplication.dateFormat.format(Calendar
										.getInstance().getTime()))+ "\n");
					}
				}
				crData.close();
			}
			// This appends without clearing, so any earlier content in forcheck stays in front of
			// this slip.
			forcheck.append(printData);
			printData.delete(0, printData.length());
			return true;
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
			return false;
		}
	}

	/**
	 * Petty expense report for a date range. Each voucher is printed with its detail lines and
	 * amount, then the count and total.
	 */
	private boolean creatPettyExpenseReportData() {
		StringBuilder printData = new StringBuilder();
		String where = "";
		try {
			String FILTER = getIntent().getStringExtra("FILTER");
			getIntent().getIntExtra("XREQUEST", 0);
			getIntent().getIntExtra("LID", 0);
			getIntent().getStringExtra("LNAME");
			String FROMDATE = getIntent().getStringExtra("FROMDATE");
			String TODATE = getIntent().getStringExtra("TODATE");

			where = " ";
			if (permissions.GSW == 1)
				where = " AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''")
						+ "' COLLATE NOCASE";

			// The subquery turns each voucher's details into one JSON array text, e.g.
			// '[{"Particulars":"Fuel","Amount":100,"MeterReading":0,"FuelQty":5}]'. The LEFT JOIN
			// keeps vouchers that have no details, with details NULL.
			Cursor crData = db
					.rawQuery(
							"SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,"
									+ "pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details FROM PettyExpenseMaster pm "
									+ "LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details "
									+ "FROM (SELECT vchID,group_Concat('{\"Particulars\":\"'||Particulars||"
									+ "'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||'"
									+ ",\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails "
									+ "GROUP By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID "
									+ "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and "
									+ "CompanyID=? and UserId=?  "
									+ where + " ORDER BY _id desc",
							new String[] { FROMDATE, TODATE,
									dbUtils.getCompanyId(),
									dbUtils.getUserId() });

			// Uses the same date, company, user and godown filter as crData, so the totals cover
			// the listed vouchers.
			Cursor crTotal = db
					.rawQuery(
							"SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm "
									+ " WHERE date(VoucherDate)>=? and "
									+ "date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   "
									+ where, new String[] { FROMDATE,
									TODATE, dbUtils.getCompanyId(),
									dbUtils.getUserId() });

			if (crData != null) {
				if (crData.getCount() > 0) {
					printData.delete(0, printData.length());
					crCompany.moveToPosition(0);
					printData.append(StringUtils.center(crCompany.getString(3), 42)+ "\n");
					if(crCompany.getString(4).trim().length() > 0)
						printData.append(StringUtils.center(crCompany.getString(4), 42)+ "\n");
					if(crCompany.getString(5).trim().length() > 0)
						printData.append(StringUtils.center(crCompany.getString(5), 42)+ "\n");
					if(crCompany.getString(6).trim().length() > 0)
						printData.append(StringUtils.center(crCompany.getString(6), 42)+ "\n");
					if(crCompany.getString(7).trim().length() > 0)
						printData.append(StringUtils.center("PIN " + crCompany.getString(7), 42)+ "\n");
					String strAddress = "";
					if(crCompany.getString(16).trim().length() > 0)
						strAddress = crCompany.getString(16).trim();
					if(crCompany.getString(18).trim().length() > 0)
						if(strAddress.trim().length() > 0)
							strAddress += "," + crCompany.getString(18).trim();
						else
							strAddress = crCompany.getString(18).trim();
					if(strAddress.trim().length() > 0)
						printData.append(StringUtils.center(strAddress, 42)+ "\n");
					strAddress = "";
					if(crCompany.getString(8).trim().length() > 0)
						strAddress = crCompany.getString(8).trim();
					if(crCompany.getString(9).trim().length() > 0)
						if (strAddress.trim().length() > 0)
							strAddress += "," + crCompany.getString(9).trim();
						else
							strAddress=crCompany.getString(9).trim();
					if(strAddress.trim().length() > 0)
						printData.append(StringUtils.center(strAddress, 42)+ "\n");
					if(crCompany.getString(10).trim().length() > 0)
						printData.append(StringUtils.center(crCompany.getString(10).trim()+"", 42)+ "\n");
					if(crCompany.getString(12).trim().length() > 0)
						printData.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") +crCompany.getString(12).trim(), 42)+ "\n");
					if(permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
						printData.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(), 32)+ "\n");
					printData.append("\n");

					printData.append(StringUtils
							.center("PETTY EXPENSE REPORT", 42)+ "\n");
					printData.append(seperator);
					printData.append("Godown : " + dbUtils.getGodown() + "\n");
					printData.append("MODE : " + FILTER+ "\n");
					// 42-wide and right-aligned, unlike the left-aligned date line of the order
					// report.
					printData.append(String.format("%42s",
							"DATE : " + FROMDATE + " to " + TODATE)+ "\n");

					printData.append(seperator);
					// 15 + 15 + 12 = 42.
					printData.append(String.format("%-15s", "DATE"));
					printData.append(String.format("%-15s", "VchNo"));
					printData.append(String.format("%12s", "Amount")+ "\n");
					printData.append(seperator);

					for (int i = 0; i < crData.getCount(); i++) {
						crData.moveToPosition(i);

						// The TypeToken keeps the element type of the list for Gson, which Java's
						// type erasure would otherwise lose.
						java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {
						}.getType();
						ArrayList<PettyExpenseData.PettyExpenseDetails> details = (ArrayList<PettyExpenseData.PettyExpenseDetails>) new JsonConverter()
								.fromJson(crData.getString(6), type);

						printData.append(String.format("%-15s", crData.getString(2).trim()));
						printData.append(String.format("%-15s", crData.getString(3).trim())+ "\n");

						for (int l = 0; l < details.size(); l++) {
							// 27 + 15 = 42. The particulars sit on the left and the amount on the
							// right.
							printData.append(String.format("%-27s", details.get(l).Particulars.trim()));
							printData.append(String.format("%15s", String.format("%." + currencyNOD + "f", details.get(l).Amount))+ "\n");
						}
						printData.append(String.format("%42s", Utils.getSeperatorline("=", 10)));
						printData.append(String.format("%42s", String.format("%." + currencyNOD + "f", crData.getDouble(4)))+ "\n");
						printData.append(seperator);
					}

					// SUM without GROUP BY gives exactly one row, so this loop prints the totals
					// once.
					if (crTotal != null) {
						for (int i = 0; i < crTotal.getCount(); i++) {
							crTotal.moveToPosition(i);
							// Column 1 is the SUM(1) row count, i.e. the number of vouchers.
							printData.append(("Total Expense ="+ crTotal.getInt(1))+ "\n");
							printData
									.append(("Total Expense AMT="
											+ String.format("%."
											+ currencyNOD + "f",
											crTotal.getDouble(0)))+ "\n");
						}

						crTotal.close();
						printData.append(seperator);
					}
				}
				crData.close();
			}
			forcheck.append(printData);
			printData.delete(0, printData.length());
			return true;
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
			return false;
		}
	}
}
