package com.velletec.pos.sale.printers.epson;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

public class PrinterEpsonTMP80Activity extends BaseActivity
        implements ReceiveListener, View.OnClickListener {

	private TextView tvMessage;
	private ApplicationPermissions permissions;

	private Cursor crCompany = null;
	private int currencyNOD = 2;

	public static Printer mPrinter;

	private String seperator = "";

	/**
	 * Queues the receipt report on mPrinter and returns true. When no receipts match, nothing is
	 * queued and it still returns true. Any exception is shown in tvMessage and makes it return
	 * false.
	 */
	private boolean creatReceiptReportData() {
		StringBuilder textData = new StringBuilder();
		int i;

		try {
			mPrinter.addTextAlign(1);

			String xMODE = getIntent().getStringExtra("FILTER");
			int xREQUEST = getIntent().getIntExtra("XREQUEST", 0);
			int xLID = getIntent().getIntExtra("LID", 0);
			String xLNAME = getIntent().getStringExtra("LNAME");
			String xFDATE = getIntent().getStringExtra("FROMDATE");
			String xTDATE = getIntent().getStringExtra("TODATE");

			String xLedger = " ";
			// Request 1 filters to one party. It uses the id when LID is positive, otherwise the
			// name.
			if (xREQUEST == 1) {
				if (xLID > 0) xLedger = " AND PartyID=" + xLID + " ";
				// quotes in the party name are doubled so the SQL literal stays intact
				else xLedger = " AND Party='" + String.valueOf(xLNAME).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
			} else xLedger = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";

			String xGWN = " ";
			// The godown comparison ignores case.
			if (permissions.GSW == 1) xGWN = " AND Godown='" + dbUtils.C0() + "' COLLATE NOCASE";

			String xMode = " ";
			// A missing FILTER extra is null, and switching on it throws. The catch below turns
			// that into a false return.
			switch (xMODE) {
				case "CHEQUE": xMode = " AND RMode='Cheque' "; break;
				case "UPI": xMode = " AND RMode='UPI' "; break;
				case "CASH": xMode = " AND RMode='Cash' "; break;
				default: xMode = " "; break;
			}

			// The three queries share the same filter fragments, so the total, the per-mode lines
			// and the detail rows cover the same receipts. date() drops any time part, and both
			// date bounds are inclusive.
			Cursor crReport = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount,ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + xLedger + xMode + xGWN + " ORDER BY pm._id desc", new String[]{xFDATE, xTDATE, dbUtils.T(), dbUtils.v3()});
			Cursor crTotal = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + xLedger + xMode + xGWN, new String[]{xFDATE, xTDATE, dbUtils.T(), dbUtils.v3()});
			Cursor crTModeWise = db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=? " + xLedger + xMode + xGWN + " GROUP BY RMode ORDER BY RMode", new String[]{xFDATE, xTDATE, dbUtils.T(), dbUtils.v3()});

			if (crReport != null) {
			if (crReport.getCount() > 0) {
				textData.delete(0, textData.length());
				// crCompany must already be open. getString(...).trim() throws on a NULL column,
				// so all these fields need non-null values.
				crCompany.moveToPosition(0);
				mPrinter.addTextSize(2, 2);
				mPrinter.addTextStyle(0, 0, 1, 0);
				mPrinter.addText(crCompany.getString(3) + "\n");
				mPrinter.addTextSize(1, 1);

				if (crCompany.getString(4).trim().length() > 0) textData.append(crCompany.getString(4) + "\n");
				if (crCompany.getString(5).trim().length() > 0) textData.append(crCompany.getString(5) + "\n");
				if (crCompany.getString(6).trim().length() > 0) textData.append(crCompany.getString(6) + "\n");
				if (crCompany.getString(7).trim().length() > 0) textData.append("PIN " + crCompany.getString(7) + "\n");

				String xCSM = "";
				// Columns 16 and 18 share one line, comma-joined, and either may be empty.
				if (crCompany.getString(16).trim().length() > 0) xCSM = crCompany.getString(16).trim();
				if (crCompany.getString(18).trim().length() > 0) {
					if (xCSM.trim().length() > 0) xCSM = xCSM + "," + crCompany.getString(18).trim();
					else xCSM = crCompany.getString(18).trim();
				}
				if (xCSM.trim().length() > 0) textData.append(xCSM + "\n");

				String xMNPNPNT = "";
				if (crCompany.getString(8).trim().length() > 0) xMNPNPNT = crCompany.getString(8).trim();
				if (crCompany.getString(9).trim().length() > 0) {
					if (xMNPNPNT.trim().length() > 0) xMNPNPNT = xMNPNPNT + "," + crCompany.getString(9).trim();
					else xMNPNPNT = crCompany.getString(9).trim();
				}
				if (xMNPNPNT.trim().length() > 0) textData.append(xMNPNPNT + "\n");

				if (crCompany.getString(10).trim().length() > 0) textData.append(crCompany.getString(10).trim() + "\n");
				// The label depends on permissions.gstTax. The value is the same column either
				// way.
				if (crCompany.getString(12).trim().length() > 0) textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
				if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");

				textData.append("\n");
				// The builder is cleared after every addText, so each block is sent to the printer
				// once.
				mPrinter.addText(textData.toString());
				textData.delete(0, textData.length());

				mPrinter.addTextStyle(0, 0, 0, 0);
				textData.append("RECEIPT REPORT\n");
				mPrinter.addText(textData.toString());
				textData.delete(0, textData.length());

				mPrinter.addTextAlign(0);

				textData.append(seperator);

				textData.append("Godown : " + (dbUtils.C0()) + "\n");
				textData.append("MODE : " + (xMODE) + "\n");
				textData.append(String.format("%-42s", "DATE : " + (xFDATE) + " to " + (xTDATE)) + "\n");
				// trim() throws when the LNAME extra is absent, which ends in the catch.
				if (xLNAME.trim().length() > 0) textData.append(String.format("%-42s", "LNAME : " + (xLNAME)) + "\n");

				// Each summary line is 6+15+10+17 = 48 characters. The second line's "%-21s"
				// equals 6+15, so the discount lines up under Count.
				textData.append(String.format("%-6s", ""));
				textData.append(String.format("%-15s", "Particulars"));
				textData.append(String.format("%10s", "Count"));
				textData.append(String.format("%17s", "Amount") + "\n");

				// When dbUtils.x() is true, every summary and detail row gets a second line with
				// discount and collected amount.
				if (dbUtils.x()) {
					textData.append(String.format("%-6s", ""));
					textData.append(String.format("%-15s", ""));
					textData.append(String.format("%10s", "Discount"));
					textData.append(String.format("%17s", "Col.Amount") + "\n");
				}

				crTotal.moveToPosition(0);
				textData.append(String.format("%-6s", ""));
				textData.append(String.format("%-15s", "Total"));
				// SUM(1) is the row count.
				textData.append(String.format("%10s", (crTotal.getString(1))));
				// With currencyNOD = 2 the inner format is "%.2f". For example, 1234.5 prints as
				// "1234.50", right-aligned in 17 columns.
				textData.append(String.format("%17s", (String.format("%." + currencyNOD + "f", crTotal.getDouble(0)))) + "\n");

				if (dbUtils.x()) {
					textData.append(String.format("%-21s", ""));
					textData.append(String.format("%10s", (String.format("%." + currencyNOD + "f", crTotal.getDouble(2)))));
					textData.append(String.format("%17s", (String.format("%." + currencyNOD + "f", crTotal.getDouble(3)))) + "\n");
				}

				crTotal.moveToPosition(1);

				if (crTModeWise != null) {
					for (i = 0; i < crTModeWise.getCount(); i++) {
						crTModeWise.moveToPosition(i);
						textData.append(String.format("%-6s", ""));
						textData.append(String.format("%-15s", (crTModeWise.getString(0))));
						textData.append(String.format("%10s", (crTModeWise.getString(2))));
						textData.append(String.format("%17s", (String.format("%." + currencyNOD + "f", crTModeWise.getDouble(1)))) + "\n");

						if (dbUtils.x()) {
							textData.append(String.format("%-21s", ""));
							textData.append(String.format("%10s", (String.format("%." + currencyNOD + "f", crTModeWise.getDouble(3)))));
							textData.append(String.format("%17s", (String.format("%." + currencyNOD + "f", crTModeWise.getDouble(4)))) + "\n");
						}
					}
					crTModeWise.close();
				}
				textData.append(seperator);
				mPrinter.addText(textData.toString());
				textData.delete(0, textData.length());

				// Column headers are emphasised. Emphasis is switched off again before the rows.
				mPrinter.addTextStyle(0, 0, 1, 0);
				mPrinter.addTextSize(1, 1);
				if (xREQUEST == 1) textData.append(String.format("%-42s", "Mode") + "\n");
				else {
					// 40+8 and 12+21+15 both come to 48, matching the summary width.
					textData.append(String.format("%-40s", "Party"));
					textData.append(String.format("%8s", "Mode") + "\n");
				}
				textData.append(String.format("%-12s", "DATE"));
				textData.append(String.format("%-21s", "VchNo"));
				textData.append(String.format("%15s", "Amount") + "\n");
				if (dbUtils.x()) {
					textData.append(String.format("%-12s", ""));
					textData.append(String.format("%15s", "Discount"));
					textData.append(String.format("%21s", "Col.Amount") + "\n");
				}
				mPrinter.addText(textData.toString());
				textData.delete(0, textData.length());

				mPrinter.addTextStyle(0, 0, 0, 0);
				mPrinter.addTextSize(1, 1);
				textData.append(seperator);

				for (i = 0; i < crReport.getCount(); i++) {
					crReport.moveToPosition(i);
					// For a single-party report the party name is redundant, so only the mode is
					// printed.
					if (xREQUEST == 1) textData.append(String.format("%-42s", (crReport.getString(7).trim())) + "\n");
					else {
						textData.append(String.format("%-40s", (crReport.getString(4).trim())));
						textData.append(String.format("%8s", (crReport.getString(7).trim())) + "\n");
					}
					textData.append(String.format("%-12s", (crReport.getString(2).trim())));
					textData.append(String.format("%-21s", (crReport.getString(3).trim())));
					textData.append(String.format("%15s", (String.format("%." + currencyNOD + "f", crReport.getDouble(5)))) + "\n");

					if (dbUtils.x()) {
						textData.append(String.format("%-12s", ""));
						textData.append(String.format("%15s", (String.format("%." + currencyNOD + "f", crReport.getDouble(8)))));
						textData.append(String.format("%21s", (String.format("%." + currencyNOD + "f", crReport.getDouble(9)))) + "\n");
					}
				}
				textData.append(seperator);
				mPrinter.addText(textData.toString());
				textData.delete(0, textData.length());

				crReport.close();
			}
			crReport.close();
			}
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
		return true;
	}

}
