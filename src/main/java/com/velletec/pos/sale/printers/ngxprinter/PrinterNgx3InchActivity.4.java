package com.velletec.pos.sale.printers.ngxprinter;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;
import app.printer.bluetooth.BluetoothPrinter;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

import java.util.ArrayList;

public class PrinterNgx3InchActivity extends BaseActivity implements View.OnClickListener {

	public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
	private Typeface tf;
	private TextView tvMessage;
	private String seperator = "";
	private Cursor crCompany = null;
	private ApplicationPermissions permissions;
	private int currencyNOD = 2;

	private boolean creatLSReportData() {
		StringBuilder lrn = new StringBuilder();
		try {
			String Filter = getIntent().getStringExtra("FILTER"),
					LName = getIntent().getStringExtra("LNAME"),
					FromDate = getIntent().getStringExtra("FROMDATE"),
					ToDate = getIntent().getStringExtra("TODATE");
			double OBalance = getIntent().getDoubleExtra("OPENINGBAL", 0),
					CBalance = getIntent().getDoubleExtra("CURRENTBAL", 0),
					RBalance = getIntent().getDoubleExtra("CLOSINGBAL", 0),
					CRTotal = getIntent().getDoubleExtra("CRTOTAL", 0),
					DRTotal = getIntent().getDoubleExtra("DRTOTAL", 0);
			String sql = "Select ?,?,?";
			// This query only echoes its three bound values, so it always yields one row. The
			// header and totals therefore print even when no ledger lines match.
			Cursor crHeader = db.rawQuery(sql, new String[]{String.valueOf(LName), String.valueOf(FromDate), String.valueOf(ToDate)});

			sql = "SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,"
					+ "VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster  "
					+ "WHERE date(VchDate)>=? and date(VchDate)<=? "
					+ "and CompanyId=? "
					+ "and ( VchNo like? OR VchType like?  ) ORDER BY VchDate";
			// date() yields YYYY-MM-DD text, so FROMDATE and TODATE must use that form for the
			// range to compare correctly. Filter is wrapped in % to match anywhere in VchNo or
			// VchType.
			Cursor crLS = db.rawQuery(sql, new String[]{FromDate, ToDate, dbUtils.getCompanyId(), "%" + Filter + "%", "%" + Filter + "%"});
			if (crHeader != null) {
				if (crHeader.getCount() > 0) {
					lrn.delete(0, lrn.length());
					// crCompany must already be open with at least one row, since company fields
					// are read by column index up to 39.
					crCompany.moveToPosition(0);
					crHeader.moveToPosition(0);
					TextPaint paint = new TextPaint();
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					paint.setTextSize(24);
					paint.setColor(Color.BLACK);
					mBtp.printLine("\n");
					mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
					mBtp.addText(lrn.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					lrn.delete(0, lrn.length());

					if (crCompany.getString(4).trim().length() > 0) {
						lrn.append(crCompany.getString(4) + "\n");
					}
					if (crCompany.getString(5).trim().length() > 0) {
						lrn.append(crCompany.getString(5) + "\n");
					}
					if (crCompany.getString(6).trim().length() > 0) {
						lrn.append(crCompany.getString(6) + "\n");
					}
					if (crCompany.getString(7).trim().length() > 0) {
						lrn.append("PIN " + crCompany.getString(7) + "\n");
					}
					String prem = crCompany.getString(16).trim().length() > 0 ? crCompany.getString(16).trim() : "";
					// Worked examples: columns 16="A" and 18="B" print "A,B". Only 18 set prints
					// "B". Neither set prints no line.
					prem = crCompany.getString(18).trim().length() > 0 ? prem.trim().length() > 0 ? prem + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim() : prem;
					if (prem.trim().length() > 0) {
						lrn.append(prem + "\n");
					}
					prem = crCompany.getString(8).trim().length() > 0 ? crCompany.getString(8).trim() : "";
					prem = crCompany.getString(9).trim().length() > 0 ? prem.trim().length() > 0 ? prem + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim() : prem;
					if (prem.trim().length() > 0) {
						lrn.append(prem + "\n");
					}

					if (crCompany.getString(10).trim().length() > 0) {
						lrn.append(crCompany.getString(10).trim() + "\n");
					}

					if (crCompany.getString(12).trim().length() > 0) {
						lrn.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
					}
					if (permissions.EXCS == 1) {
						if (crCompany.getString(39).trim().length() > 0) {
							lrn.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
						}
					}
					lrn.append("\n");
					lrn.append("LEDGER STATEMENT\n");
					paint.setTextSize(20);
					paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
					mBtp.addText(lrn.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					lrn.delete(0, lrn.length());

					lrn.append(seperator);
					// Each printed line is 42 characters wide. The voucher line is 4+12+10+16 =
					// 42, and the amount line is 4+12+12+14 = 42.
					lrn.append(String.format("%-42s", "DATE : " + FromDate + " to " + ToDate) + "\n");
					if (LName.trim().length() > 0) {
						lrn.append(String.format("%-42s", "LNAME : " + LName) + "\n");
					}
					lrn.append(seperator);
					lrn.append(String.format("%-4s", "Sln"));
					lrn.append(String.format("%-12s", "Vch.Date"));
					lrn.append(String.format("%-10s", "Vch.Type"));
					lrn.append(String.format("%-16s", "Vch.No") + "\n");
					lrn.append(String.format("%-4s", ""));
					lrn.append(String.format("%12s", "Dr"));
					lrn.append(String.format("%12s", "Cr"));
					lrn.append(String.format("%14s", "CL.Bal") + "\n");
					lrn.append(seperator);
					for (int cnt = 0; cnt < crLS.getCount(); cnt++) {
						crLS.moveToPosition(cnt);
						lrn.append(String.format("%-4s", cnt + 1));
						// Only the part before the first space is kept, so a time after the date
						// is dropped.
						lrn.append(String.format("%-12s", crLS.getString(4).split(" ")[0]));
						lrn.append(String.format("%-10s", crLS.getString(5)));
						lrn.append(String.format("%-16s", crLS.getString(6)) + "\n");
						lrn.append(String.format("%-4s", ""));
						// currencyNOD builds the number format. With 2 decimals, 1234.5 becomes
						// "1234.50", right-aligned in 12 columns.
						lrn.append(String.format("%12s", String.format("%." + currencyNOD + "f", crLS.getDouble(7))));
						lrn.append(String.format("%12s", String.format("%." + currencyNOD + "f", crLS.getDouble(8))));
						lrn.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLS.getDouble(13))) + "\n");
					}
					lrn.append(seperator);
					// The totals rows use 18+12+12 = 42 columns.
					lrn.append(String.format("%-18s", "Total"));
					lrn.append(String.format("%12s", "Dr"));
					lrn.append(String.format("%12s", "Cr") + "\n");
					lrn.append(seperator);
					lrn.append(String.format("%-18s", "Opening Balance"));
					// A negative opening balance goes in the Dr column and a zero or positive one
					// in the Cr column. The sign is printed as it is.
					if (OBalance < 0) {
						lrn.append(String.format("%12s", String.format("%." + currencyNOD + "f", OBalance)));
						lrn.append(String.format("%12s", "") + "\n");
					} else {
						lrn.append(String.format("%12s", ""));
						lrn.append(String.format("%12s", String.format("%." + currencyNOD + "f", OBalance)) + "\n");
					}
					lrn.append(String.format("%-18s", "Current Total"));
					lrn.append(String.format("%12s", String.format("%." + currencyNOD + "f", DRTotal)));
					lrn.append(String.format("%12s", String.format("%." + currencyNOD + "f", CRTotal)) + "\n");

					lrn.append(String.format("%-18s", "Closing Balance"));
					if (RBalance < 0) {
						lrn.append(String.format("%12s", String.format("%." + currencyNOD + "f", RBalance)));
						lrn.append(String.format("%12s", "") + "\n");
					} else {
						lrn.append(String.format("%12s", ""));
						lrn.append(String.format("%12s", String.format("%." + currencyNOD + "f", RBalance)) + "\n");
					}
					mBtp.addText(lrn.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
					lrn.delete(0, lrn.length());
				}
				crHeader.close();
			}
			// True is returned even when nothing was printed. False is returned only after an
			// exception, whose text is shown in tvMessage.
			return true;
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
			return false;
		}
	}

	private boolean creatOrderReportData() {
		StringBuilder lrn = new StringBuilder();
		try {
			String sql = "";
			String Filter = getIntent().getStringExtra("FILTER"),
					LName = getIntent().getStringExtra("LNAME"),
					FromDate = getIntent().getStringExtra("FROMDATE"),
					ToDate = getIntent().getStringExtra("TODATE");
			int xRequest = getIntent().getIntExtra("XREQUEST", 0);
			int LID = getIntent().getIntExtra("LID", 0);
			String MID = "";
			// Party and godown names are bound as parameters after the date, company and user arguments
			ArrayList<String> midArgs = new ArrayList<>();
			// With xRequest 1 and LID above zero, the party is filtered by PartyID with the number
			// inlined. With xRequest 1 and no LID, the Party=? placeholder is bound to LName. That
			// placeholder comes before the Godown one, so the party argument must be added first.
			MID = (xRequest == 1) ? LID > 0 ? MID + " AND PartyID=" + LID + " " : MID + " AND Party=? AND (VoucherNo like '%" + MID + "%' OR Party like '%" + MID + "%') " : MID + " AND (VoucherNo like '%" + MID + "%' OR Party like '%" + MID + "%') ";
			if (xRequest == 1 && LID <= 0) {
				midArgs.add(String.valueOf(LName));
			}
			// The godown match is case-insensitive. Its argument is added only when GSW is 1,
			// keeping the placeholder and argument counts equal.
			MID += (permissions.GSW == 1) ? " AND Godown=? COLLATE NOCASE" : " ";
			if (permissions.GSW == 1) {
				midArgs.add(String.valueOf(dbUtils.getGodownName()));
			}
			switch (Filter){
				case "CASH":
				case "CREDIT":
					break;
			}
			ArrayList<String> queryArgs = new ArrayList<>();
			queryArgs.add(FromDate);
			queryArgs.add(ToDate);
			queryArgs.add(dbUtils.getCompanyId());
			queryArgs.add(dbUtils.getUserId());
			queryArgs.addAll(midArgs);
			// The same args array serves all three order queries because each repeats the same
			// WHERE clause: FromDate, ToDate, CompanyID and UserId, then midArgs. Any new
			// placeholder in MID must be added to midArgs in the same position.
			String[] args = queryArgs.toArray(new String[0]);
			// Mode is always an empty string, so the Mode column prints blank.
			sql = "SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode " +
					"FROM SalesOrderMaster " +
					"WHERE  date(VoucherDate)>=? " +
					"and date(VoucherDate)<=? " +
					"and CompanyID=? and UserId=? " + MID + " ORDER BY _id desc";
			Cursor crMaster = db.rawQuery(sql, args);
			// SUM(1) counts the matching orders. This block runs only when crMaster has rows, so
			// both sums are non-null here.
			sql = "SELECT SUM(VoucherAmount),SUM(1) " +
					"FROM SalesOrderMaster " +
					"WHERE  date(VoucherDate)>=? " +
					"and date(VoucherDate)<=? " +
					"and CompanyID=? and UserId=? " + MID + " ORDER BY _id desc";
			Cursor crBillSum = db.rawQuery(sql, args);
			sql = "SELECT SUM(Qty+fQty) Qty,Unit " +
					"FROM SalesOrderDetails " +
					"WHERE MID in (SELECT _id " +
					"FROM SalesOrderMaster " +
					"WHERE  date(VoucherDate)>=? " +
					"and date(VoucherDate)<=? " +
					"and CompanyID=? and UserId=? " + MID + " ORDER BY _id desc) GROUP BY Unit";
			db.rawQuery(sql, args);
			if (crMaster != null) {
				if (crMaster.getCount() > 0) {
					lrn.delete(0, lrn.length());
					crCompany.moveToPosition(0);
					TextPaint paint = new TextPaint();
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					paint.setTextSize(24);
					paint.setColor(Color.BLACK);
					mBtp.printLine("\n");
					mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
					mBtp.addText(lrn.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					lrn.delete(0, lrn.length());

					if (crCompany.getString(4).trim().length() > 0) {
						lrn.append(crCompany.getString(4) + "\n");
					}
					if (crCompany.getString(5).trim().length() > 0) {
						lrn.append(crCompany.getString(5) + "\n");
					}
					if (crCompany.getString(6).trim().length() > 0) {
						lrn.append(crCompany.getString(6) + "\n");
					}
					if (crCompany.getString(7).trim().length() > 0) {
						lrn.append("PIN " + crCompany.getString(7) + "\n");
					}
					String prem = crCompany.getString(16).trim().length() > 0 ? crCompany.getString(16).trim() : "";
					prem = crCompany.getString(18).trim().length() > 0 ? prem.trim().length() > 0 ? prem + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim() : prem;
					if (prem.trim().length() > 0) {
						lrn.append(prem + "\n");
					}
					prem = crCompany.getString(8).trim().length() > 0 ? crCompany.getString(8).trim() : "";
					prem = crCompany.getString(9).trim().length() > 0 ? prem.trim().length() > 0 ? prem + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim() : prem;
					if (prem.trim().length() > 0) {
						lrn.append(prem + "\n");
					}

					if (crCompany.getString(10).trim().length() > 0) {
						lrn.append(crCompany.getString(10).trim() + "\n");
					}

					if (crCompany.getString(12).trim().length() > 0) {
						lrn.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
					}
					if (permissions.EXCS == 1) {
						if (crCompany.getString(39).trim().length() > 0) {
							lrn.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
						}
					}
					lrn.append("\n");
					lrn.append("ORDER REPORT\n");
					paint.setTextSize(20);
					paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
					mBtp.addText(lrn.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					lrn.delete(0, lrn.length());

					lrn.append(seperator);
					lrn.append("Godown : " + dbUtils.getGodownName() + "\n");
					lrn.append("MODE : " + Filter + "\n");
					lrn.append(String.format("%-42s", "DATE : " + FromDate + " to " + ToDate) + "\n");
					if (LName.trim().length() > 0) {
						lrn.append(String.format("%-42s", "LNAME : " + LName) + "\n");
					}
					// The summary uses 15+10+17 = 42 columns. The list header is 34+8 and
					// 12+18+12, both 42.
					lrn.append(String.format("%-15s", "Particulars"));
					lrn.append(String.format("%10s", "Count"));
					lrn.append(String.format("%17s", "Amount") + "\n");
					crBillSum.moveToPosition(0);
					lrn.append(String.format("%-15s", "Total"));
					lrn.append(String.format("%10s", crBillSum.getString(1)));
					lrn.append(String.format("%17s", String.format("%." + currencyNOD + "f", crBillSum.getDouble(0))) + "\n");
					crBillSum.moveToPosition(1);

					lrn.append(seperator);
					if (xRequest == 1) {
						lrn.append(String.format("%-34s", "Mode") + "\n");
					} else {
						lrn.append(String.format("%-34s", "Party"));
						lrn.append(String.format("%8s", "Mode") + "\n");
					}
					lrn.append(String.format("%-12s", "DATE"));
					lrn.append(String.format("%-18s", "VchNo"));
					lrn.append(String.format("%12s", "Amount") + "\n");
					lrn.append(seperator);

					// Rows come newest first because the query orders by _id descending.
					for (int cnt = 0; cnt < crMaster.getCount(); cnt++) {
						crMaster.moveToPosition(cnt);

						if (xRequest == 1) {
							lrn.append(String.format("%-34s", crMaster.getString(7).trim()) + "\n");
						} else {
							lrn.append(String.format("%-34s", crMaster.getString(4).trim()));
							lrn.append(String.format("%8s", crMaster.getString(7).trim()) + "\n");
						}
						lrn.append(String.format("%-12s", crMaster.getString(2).trim()));
						lrn.append(String.format("%-18s", crMaster.getString(3).trim()));
						lrn.append(String.format("%12s", String.format("%." + currencyNOD + "f", crMaster.getDouble(5))) + "\n");
					}
					lrn.append(seperator);
					mBtp.addText(lrn.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
					lrn.delete(0, lrn.length());
				}
				crMaster.close();
			}
			return true;
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
			return false;
		}
	}
}
