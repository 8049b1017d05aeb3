package com.velletec.pos.sale.printers.ngxprinter;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout.Alignment;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import app.printer.bluetooth.BluetoothPrinter;
import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.Utils;
import json.JsonParser;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Prints a single petty expense voucher or a petty expense report on the Bluetooth printer. Text
 * columns are padded to a 42-character line, e.g. 21+21, 18+8+8+8 and 14+14+14.
 */
public class PrinterNgx2InchActivity extends BaseActivity implements View.OnClickListener {
	private String seperator = "";

	private Typeface tf;
	public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
	private Cursor crCompany = null;
	private int ID ;
	private boolean isEstimate;
	private TextView tvMessage;
	private ApplicationPermissions permissions;
	private int currencyNOD = 2;

	/**
	 * Prints the voucher whose master _id is ID. It returns true even when no master row matches,
	 * in which case nothing is printed. On any exception the message is shown in tvMessage and it
	 * returns false.
	 */
	private boolean creatPettyExpenseData() {
		StringBuilder sb = new StringBuilder();
		Cursor m_cursor = null, drcursor = null;
		String val = "";

		try {
			m_cursor = db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?",
					new String[] { String.valueOf(ID) });

			// Detail rows are linked by VchID, so they are read with the same ID as the master
			// row.
			drcursor = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?",
					new String[] { String.valueOf(ID) });

			if (m_cursor != null) {
				if (m_cursor.getCount() > 0) {
					sb.delete(0, sb.length());
					// crCompany must already be open and hold at least one row. Its columns are
					// read by index (3–18 and 39), so their order must not change.
					crCompany.moveToPosition(0);
					m_cursor.moveToPosition(0);
					TextPaint tp = new TextPaint();
					tp.setTypeface(Typeface.create(tf, Typeface.BOLD));
					tp.setTextSize(24);
					tp.setColor(Color.BLACK);
					if (!isEstimate) {

						mBtp.printLine("\n");
						mBtp.addText(crCompany.getString(3) + "\n",Alignment.ALIGN_CENTER, tp);
						mBtp.addText(sb.toString(), Alignment.ALIGN_CENTER, tp);
						sb.delete(0, sb.length());

						if (crCompany.getString(4).trim().length() > 0)
							sb.append(crCompany.getString(4) + "\n");
						if (crCompany.getString(5).trim().length() > 0)
							sb.append(crCompany.getString(5) + "\n");
						if (crCompany.getString(6).trim().length() > 0)
							sb.append(crCompany.getString(6) + "\n");
						if (crCompany.getString(7).trim().length() > 0)
							sb.append("PIN " + crCompany.getString(7) + "\n");

						val = "";
						if (crCompany.getString(16).trim().length() > 0)
							val = crCompany.getString(16).trim();

						// Joins columns 16 and 18 with a comma when both are set: "A" and "B" give
						// "A,B", and only "B" gives "B". The block at 92 does the same for columns
						// 8 and 9.
						if (crCompany.getString(18).trim().length() > 0) {
							if (val.trim().length() > 0)
								val += "," + crCompany.getString(18).trim();
							else
								val = crCompany.getString(18).trim();
						}

						if (val.trim().length() > 0)
							sb.append(val + "\n");

						val = "";
						if (crCompany.getString(8).trim().length() > 0)
							val = crCompany.getString(8).trim();

						if (crCompany.getString(9).trim().length() > 0) {
							if (val.trim().length() > 0)
								val += "," + crCompany.getString(9).trim();
							else
								val = crCompany.getString(9).trim();
						}

						if (val.trim().length() > 0)
							sb.append(val + "\n");

						if (crCompany.getString(10).trim().length() > 0)
							sb.append(crCompany.getString(10).trim() + "\n");

						// The tax number is labelled GSTIN when gstTax is 1 and TRN otherwise.
						if (crCompany.getString(12).trim().length() > 0)
							sb.append(((permissions.gstTax == 1) ? "GSTIN "
									: "TRN ") + crCompany.getString(12).trim()
									+ "\n");
						if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
							sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
					} else if (dbUtils.getEstimateHeader().length() > 0) {
						mBtp.printLine("\n");
						mBtp.addText(dbUtils.getEstimateHeader() + "\n", Alignment.ALIGN_CENTER,tp);
						mBtp.addText(sb.toString(), Alignment.ALIGN_CENTER, tp);
						sb.delete(0, sb.length());
					}
					
					sb.append("\n");
					sb.append("PETTY EXPENSE\n");
		            tp.setTextSize(20);
					tp.setTypeface(Typeface.create(tf, Typeface.NORMAL));
					mBtp.addText(sb.toString(), Alignment.ALIGN_CENTER, tp);
					sb.delete(0, sb.length());
					
					sb.append(seperator);
					sb.append("NO." + m_cursor.getString(0) + "\n");
					// The left-padded DATE and right-aligned TIME fill one 42-character row. The
					// padding widths do not truncate longer text.
					sb.append(String.format("%-21s", "DATE "
							+ m_cursor.getString(1)));
					sb.append(String.format("%21s", "TIME "+ m_cursor.getString(2)) + "\n");
					
					sb.append(seperator);
					sb.append(String.format("%-18s", "Particulars"));
					sb.append(String.format("%8s", "Fuel Qty"));
					sb.append(String.format("%8s", "Metr.Read"));
					sb.append(String.format("%8s", "Amount") + "\n");
					sb.append(seperator);
					
					// Print deatils========
					if (drcursor != null) {
						for (int i = 0; i < drcursor.getCount(); i++) {
							drcursor.moveToPosition(i);
							sb.append(String.format("%-18s", drcursor.getString(0)));
							// Fuel quantity and meter reading print in Java's default double form,
							// e.g. 12.5 becomes "    12.5". Only the amount uses currencyNOD.
							sb.append(String.format("%8s",  drcursor.getDouble(3)));
							sb.append(String.format("%8s",  drcursor.getDouble(2)));
							// The inner pattern is built at run time. With currencyNOD 2 it is
							// "%.2f", so 150 prints as "150.00".
							sb.append(String.format("%8s", String.format( "%." + currencyNOD + "f", drcursor.getDouble(1))) + "\n");
						}
						drcursor.close();
						sb.append(seperator);
					}
					mBtp.addText(sb.toString(), Alignment.ALIGN_NORMAL, tp);
					sb.delete(0, sb.length());
					
					sb.append(String.format("%-8s","Amount"));
					sb.append(String.format("%24s", String.format("%." + currencyNOD + "f", m_cursor.getDouble(3))) + "\n");
					tp.setTypeface(Typeface.create(tf, Typeface.BOLD));
					mBtp.addText(sb.toString(), Alignment.ALIGN_NORMAL, tp);
					sb.delete(0, sb.length());
					
					if (dbUtils.isPrintDateEnabled()) {
						sb.append("\n");
						sb.append("Printed on "
								+ MRApplication.dateFormat.format(Calendar
										.getInstance().getTime()) + "\n");
						tp.setTypeface(Typeface.create(tf, Typeface.NORMAL));
						mBtp.addText(sb.toString(), Alignment.ALIGN_NORMAL, tp);
						sb.delete(0, sb.length());
					}		
				}
				// Closed even when the query matched no rows.
				m_cursor.close();
			}
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}

	private boolean creatPettyExpenseReportData() {
		StringBuilder sb = new StringBuilder();
		Cursor m_cursor = null, drcursor = null;
		String val = ""; 

		try {
			String groupName = getIntent().getStringExtra("FILTER");
			getIntent().getIntExtra("XREQUEST", 0);
			getIntent().getIntExtra("LID", 0);
			getIntent().getStringExtra("LNAME");
			String fromDate = getIntent().getStringExtra("FROMDATE");
			String toDate = getIntent().getStringExtra("TODATE");
			String txtExp = "";
			// With GSW set, a fifth placeholder is appended to both queries. queryArgs must keep
			// the order fromDate, toDate, company, user, godown to match the "?" marks in both SQL
			// strings.
			boolean byGodown = permissions.GSW == 1;
			String godown = "";

			// Godown is bound as a query parameter
			if (byGodown) {
				godown = String.valueOf(dbUtils.getGodownName());
				txtExp = " AND Godown=? COLLATE NOCASE";
			} else
				txtExp = " ";

			String[] queryArgs = byGodown
					? new String[] { fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getUserId(), godown }
					: new String[] { fromDate, toDate, dbUtils.getCompanyId(), dbUtils.getUserId() };

			// Each voucher's detail rows are concatenated into a JSON array string in column 6.
			// Because of the LEFT JOIN, a voucher with no detail rows gets a null there.
			// date(VoucherDate) yields YYYY-MM-DD, so FROMDATE and TODATE are compared as text in
			// that form.
			m_cursor = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details FROM PettyExpenseMaster pm LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM (SELECT vchID,group_Concat('{\"Particulars\":\"'||Particulars||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  "								
					+ txtExp + " ORDER BY _id desc", queryArgs);
			
			 // Shares queryArgs and txtExp with the list query, so the totals cover the same
			 // vouchers. SUM(1) is the voucher count.
			 drcursor = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   "	+ txtExp, 
						queryArgs);

			if (m_cursor != null) {
				// The header and totals print only when at least one voucher falls in the range.
				if (m_cursor.getCount() > 0) {
					sb.delete(0, sb.length());
					crCompany.moveToPosition(0);
					m_cursor.moveToPosition(0);
					TextPaint tp = new TextPaint();
					tp.setTypeface(Typeface.create(tf, Typeface.BOLD));
					tp.setTextSize(24);
					tp.setColor(Color.BLACK);

					if (!isEstimate) {

						mBtp.printLine("\n");
						mBtp.addText(crCompany.getString(3) + "\n",Alignment.ALIGN_CENTER, tp);
						mBtp.addText(sb.toString(), Alignment.ALIGN_CENTER, tp);
						sb.delete(0, sb.length());

						if (crCompany.getString(4).trim().length() > 0)
							sb.append(crCompany.getString(4) + "\n");
						if (crCompany.getString(5).trim().length() > 0)
							sb.append(crCompany.getString(5) + "\n");
						if (crCompany.getString(6).trim().length() > 0)
							sb.append(crCompany.getString(6) + "\n");
						if (crCompany.getString(7).trim().length() > 0)
							sb.append("PIN " + crCompany.getString(7) + "\n");

						val = "";
						if (crCompany.getString(16).trim().length() > 0)
							val = crCompany.getString(16).trim();

						if (crCompany.getString(18).trim().length() > 0) {
							if (val.trim().length() > 0)
								val += "," + crCompany.getString(18).trim();
							else
								val = crCompany.getString(18).trim();
						}

						if (val.trim().length() > 0)
							sb.append(val + "\n");

						val = "";
						if (crCompany.getString(8).trim().length() > 0)
							val = crCompany.getString(8).trim();

						if (crCompany.getString(9).trim().length() > 0) {
							if (val.trim().length() > 0)
								val += "," + crCompany.getString(9).trim();
							else
								val = crCompany.getString(9).trim();
						}

						if (val.trim().length() > 0)
							sb.append(val + "\n");

						if (crCompany.getString(10).trim().length() > 0)
							sb.append(crCompany.getString(10).trim() + "\n");

						if (crCompany.getString(12).trim().length() > 0)
							sb.append(((permissions.gstTax == 1) ? "GSTIN "
									: "TRN ") + crCompany.getString(12).trim()	+ "\n");
						if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
							sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
					} else if (dbUtils.getEstimateHeader().length() > 0) {
						mBtp.printLine("\n");
						mBtp.addText(dbUtils.getEstimateHeader() + "\n", Alignment.ALIGN_CENTER,tp);
						mBtp.addText(sb.toString(), Alignment.ALIGN_CENTER, tp);
						sb.delete(0, sb.length());
					}
					sb.append("\n");
					sb.append("PETTY EXPENSE REPORT\n");
					tp.setTextSize(20);
					tp.setTypeface(Typeface.create(tf, Typeface.NORMAL));
					mBtp.addText(sb.toString(), Alignment.ALIGN_CENTER, tp);
					sb.delete(0, sb.length());
					
					sb.append(seperator);
					sb.append("Godown : " + dbUtils.getGodownName() + "\n");
					sb.append("MODE : " + groupName + "\n");
					sb.append(String.format("%-42s", "DATE : " + fromDate + " to "+ toDate) + "\n");
					sb.append(seperator);
					sb.append(String.format("%-14s", "DATE"));
					sb.append(String.format("%-14s", "VchNo"));
					sb.append(String.format("%14s", "Amount") + "\n");
					sb.append(seperator);

					// Print deatils========
					for (int i = 0; i < m_cursor.getCount(); i++) {
						m_cursor.moveToPosition(i);
						List<PettyExpenseData.PettyExpenseDetails> peArl;
						
						// The anonymous TypeToken subclass keeps the List element type at run
						// time, which the parser needs to build PettyExpenseDetails objects.
						Type type = new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {}.getType();
						peArl = (ArrayList<PettyExpenseData.PettyExpenseDetails>) new JsonParser().fromJson(m_cursor.getString(6), type);
						sb.append(String.format("%-14s", m_cursor.getString(2).trim()));
						sb.append(String.format("%-14s", m_cursor.getString(3).trim()) + "\n");
						for (int j = 0; j < peArl.size(); j++) {
							// A blank 14-column DATE cell indents each detail line under the
							// voucher number.
							sb.append(String.format("%-14s", ""));
							sb.append(String.format("%-14s", peArl.get(j).Particulars.trim()));
							sb.append(String.format("%14s", String.format("%." + currencyNOD + "f",peArl.get(j).Amount)) + "\n");
						}
						// Right-aligned to 42 so the rule ends under the 14-wide amount column.
						sb.append(String.format("%42s", Utils.getSeperatorline("=", 10)));
						// 28 blanks plus the 14-wide voucher total make up the 42-character line.
						sb.append(String.format("%-28s", ""));
						sb.append(String.format("%14s", String.format("%." + currencyNOD+ "f", m_cursor.getDouble(4))) + "\n");

						sb.append(seperator);
					}
					// Total
					if (drcursor != null) {
						for (int i = 0; i < drcursor.getCount(); i++) {
							drcursor.moveToPosition(i);
							// Column 1 is SUM(1), the number of vouchers in the range.
							sb.append("Total Expense ="+drcursor.getInt(1)+"\n");
							sb.append("Total Expense AMT="+String.format("%." + currencyNOD + "f", drcursor.getDouble(0))+"\n");
						}
						drcursor.close();
						sb.append(seperator);
					}
					mBtp.addText(sb.toString(), Alignment.ALIGN_NORMAL, tp);
					sb.delete(0, sb.length());
				}
				m_cursor.close();
			}
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}
}
