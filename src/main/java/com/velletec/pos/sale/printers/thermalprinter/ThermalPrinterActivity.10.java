package com.velletec.pos.sale.printers.thermalprinter;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

public class ThermalPrinterActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tvMessage;
	private String Type;
	private int ID;
	/**
	 * Appended as-is between sections with no newline added, so a rule line set here needs its own
	 * trailing newline.
	 */
	private String seperator = "";
	private StringBuilder forcheck = new StringBuilder();
	private Cursor crCompany = null;
	/**
	 * Decimal places for money columns; 2 formats amounts with "%.2f".
	 */
	private int currencyNOD = 2;
	private ApplicationPermissions permissions;

	// Builds the 48-column sales order receipt text into forcheck.
	private boolean creatSalesOrderData() {
		StringBuilder res = new StringBuilder();
		// Cleared first so that a repeat call replaces the previous receipt instead of appending a
		// second one. On failure it stays empty, because res is copied in only after every step
		// succeeds.
		forcheck.delete(0, forcheck.length());
		Cursor crMaster;
		try {
			crMaster = db
					.rawQuery(
							"Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,"
									+ "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party"
									+ ",ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State"
									+ ",VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?",
							new String[] { String.valueOf(ID),
									dbUtils.T() });
			// Columns are read by position below (1 name, 3 Qty, 4 fQty, 17 total, 19 InTotalAmt,
			// 20 FirstUnit, 21 SecondUnit, 22/23 decimals, 35 RateUnit), so inserting a column
			// here shifts every later index. The tiny addend before round() pushes values stored
			// just below a half upward. Without inclusive rates, enteredRate 100 with IGST 18
			// gives IncRate 118.00.
			Cursor crDetails = db
					.rawQuery(
							"Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,"
									+ "sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,"
									+ "CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"
									+ this.currencyNOD
									+ ") "
									+ "ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"
									+ this.currencyNOD
									+ ") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,"
									+ "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,"
									+ "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),"
									+ "ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty"
									+ ",ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on "
									+ "sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?",
							new String[] { String.valueOf(ID) });

			// When taxSeprate is 1, ledger rows come from the second summary table.
			String strTaxSummary = "SalesOrderLedgerDetails";
			if (permissions.taxSeprate == 1) {
				strTaxSummary = "SalesOrderLedgerDetails2";
			}
			// Rows with a zero or NULL Amount are left off the receipt.
			Cursor crLedgers = db
					.rawQuery(
							"Select Ledger,ifnull(Rate,0) as Rate,Amount from "
									+ strTaxSummary
									+ " where MID=? and (Amount>0 OR Amount<0)",
							new String[] { String.valueOf(ID) });
			Cursor crDetailsTotal = db
					.rawQuery(
							"Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?",
							new String[] { String.valueOf(ID) });

			if (crMaster != null) {
				if (crMaster.getCount() > 0) {
					res.delete(0, res.length());
					// crCompany must already be open with at least one row. Its fields are read by
					// fixed column position. A null or short cursor throws and is reported through
					// tvMessage.
					crCompany.moveToPosition(0);
					crMaster.moveToPosition(0);

					res.append(StringUtils.center(crCompany.getString(3), 48)
							+ "\n");
					if (crCompany.getString(4).trim().length() > 0)
						res.append(StringUtils.center(crCompany.getString(4),
								48) + "\n");
					if (crCompany.getString(5).trim().length() > 0)
						res.append(StringUtils.center(crCompany.getString(5),
								48) + "\n");
					if (crCompany.getString(6).trim().length() > 0)
						res.append(StringUtils.center(crCompany.getString(6),
								48) + "\n");
					if (crCompany.getString(7).trim().length() > 0)
						res.append(StringUtils.center(
								"PIN " + crCompany.getString(7), 48) + "\n");
					String strCCSP = "";
					if (crCompany.getString(16).trim().length() > 0)
						strCCSP = crCompany.getString(16).trim();
					if (crCompany.getString(18).trim().length() > 0) {
						if (strCCSP.trim().length() > 0)
							strCCSP += "," + crCompany.getString(18).trim();
						else
							strCCSP = crCompany.getString(18).trim();
					}
					if (strCCSP.trim().length() > 0)
						res.append(StringUtils.center(strCCSP, 48) + "\n");
					strCCSP = "";
					if (crCompany.getString(8).trim().length() > 0)
						strCCSP = crCompany.getString(8).trim();
					if (crCompany.getString(9).trim().length() > 0) {
						if (strCCSP.trim().length() > 0)
							strCCSP += "," + crCompany.getString(9).trim();
						else
							strCCSP = crCompany.getString(9).trim();
					}
					if (strCCSP.trim().length() > 0)
						res.append(StringUtils.center(strCCSP, 48) + "\n");
					if (crCompany.getString(10).trim().length() > 0)
						res.append(StringUtils.center(crCompany.getString(10)
								.trim(), 48) + "\n");

					if (crCompany.getString(12).trim().length() > 0)
						res.append(StringUtils
								.center(
										(permissions.gstTax == 1 ? "GSTIN "
												: "TRN ")
												+ crCompany.getString(12)
														.trim(), 48)
								+ "\n");

					if (permissions.EXCS == 1
							&& crCompany.getString(39).trim().length() > 0)
						res.append(StringUtils.center(
								"EXCISE NO: " + crCompany.getString(39).trim(),
								48) + "\n");

					res.append("\n");
					res.append(StringUtils.center("SALES ORDER", 48) + "\n");

					res.append(seperator);
					res.append("NO." + crMaster.getString(0) + "\n");
					// Date left-aligned and time right-aligned in two 24-column halves, filling
					// the 48-column line.
					res.append(String.format("%-24s", "DATE "
							+ crMaster.getString(1)));
					res.append(String.format("%24s", "TIME "
							+ crMaster.getString(2)) + "\n");
					res.append(seperator);
					// Continuation lines for the address and tax number are indented by 10 spaces
					// under the customer name.
					res.append(String.format("%-10s", "Customer : "));
					res.append(crMaster.getString(5) + "\n");
					if (crMaster.getString(6).trim().length() > 0) {
						res.append(String.format("%-10s", ""));
						res.append(crMaster.getString(6) + "\n");
					}
					if (crMaster.getString(7).trim().length() > 0) {
						res.append(String.format("%-10s", ""));
						res.append(crMaster.getString(7) + "\n");
					}
					if (crMaster.getString(8).trim().length() > 0) {
						res.append(String.format("%-10s", ""));
						res.append(crMaster.getString(8) + "\n");
					}
					if (crMaster.getString(11).trim().length() > 0) {
						res.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN "
								: "TRN ")));
						res.append(crMaster.getString(11) + "\n");
					}
					res.append(seperator);
					res.append(CustomisedUtils.getConsigneeAddressDetails(Type,
							permissions, db, crMaster, ID, 10, seperator));

					// The header and item lines split the 48 columns as 5+43 for the name line and
					// 7+6+13+5+17 for the figures line. Every row must keep these widths for the
					// columns to line up.
					res.append(String.format("%-5s", "Sln"));

					// When gstTax is 1000 or S4() holds, lines show the plain name and the Unit
					// column. Otherwise they show name-HSN and the tax rate.
					if (permissions.gstTax == 1000  || dbUtils.S4()) {
						res.append(String.format("%-43s", "ItemName") + "\n");
					} else {
						res.append(String.format("%-43s", "ItemName-HSN")
								+ "\n");
					}

					if (dbUtils.L3()) {
						res.append(String.format("%7s", dbUtils.K3()));
						res.append(String.format("%7s", "Count") + "\n");
					}
					res.append(String.format("%7s", "Qty"));
					if (permissions.gstTax == 1000 || dbUtils.S4()) {
						res.append(String.format("%6s", "Unit"));
					} else {
						res.append(String.format("%6s", "Tax"));
					}
					res.append(String.format("%13s", "Rate"));
					res.append(String.format("%5s", "Disc"));
					res.append(String.format("%17s", "Amount") + "\n");
					if (dbUtils.g2() && permissions.gstTax != 1000  && !dbUtils.S4()) {
						res.append(String.format("%7s", ""));
						res.append(String.format("%6s", ""));
						res.append(String.format("%13s", "Inc.Rate"));
						res.append(String.format("%5s", ""));
						res.append(String.format("%17s", "Inc.Amount") + "\n");
					}
					res.append(seperator);
					boolean ifFreeItem = false;
					// Only rows with Qty > 0 are listed. The serial number is the row position, so
					// a zero-quantity row leaves a gap: quantities 2, 0, 1 print as Sln 1 and 3. A
					// row with only a free quantity still sets ifFreeItem.
					for (int i = 0; i < crDetails.getCount(); i++) {
						crDetails.moveToPosition(i);
						if (crDetails.getDouble(4) > 0)
							ifFreeItem = true;
						if (crDetails.getDouble(3) > 0) {
							res.append(String.format("%-5s", "" + (i + 1)));
							if (permissions.gstTax == 1000  || dbUtils.S4()) {
								res.append(String.format("%-43s",
										crDetails.getString(1)) + "\n");
							} else {
								res.append(String.format(
										"%-43s",
										crDetails.getString(1) + "-"
												+ crDetails.getString(2))
										+ "\n");
							}
							if (dbUtils.A1()
									&& crDetails.getString(24).trim()
											.length() > 0) {
								res.append(String.format("%-5s", ""));
								res.append(String.format(
										"%-43s",
										crDetails.getString(24).trim() + "")
										+ "\n");
							}
							if (dbUtils.J3()
									&& (crDetails.getString(26).trim().length() > 0)) {
								res.append(crDetails.getDouble(27) > 0 ? String
										.format("%7s",
												crDetails.getDouble(27)) : "");
								res.append((crDetails.getDouble(28) > 0 ? String
										.format("%7s",
												crDetails.getDouble(28)) : "")
										+ "\n");

							}
							// Quantity decimals come from MUNOD unless the line's unit is the
							// item's SecondUnit, which then uses ALTUNOD. With nod 3, a Qty of 2
							// prints as "2.000".
							int nod = crDetails.getInt(22);
							if (crDetails.getString(5).trim()
									.equals(crDetails.getString(21))) {
								nod = crDetails.getInt(23);
							}
							res.append(String.format("%7s", String.format("%."
									+ nod + "f", crDetails.getDouble(3))));

							if (permissions.gstTax == 1000  || dbUtils.S4()) {
								res.append(String.format("%6s",
										crDetails.getString(5)));
							} else {
								res.append(String.format(
										"%6s",
										MRApplication.decimal.format(crDetails.getDouble(8))));
							}
							res.append(String.format(
									"%13s",
									String.format("%." + this.currencyNOD + "f",
											crDetails.getDouble(6))));
							res.append(String.format("%5s",
									MRApplication.decimal.format(crDetails.getDouble(10))));
							res.append(String.format(
									"%17s",
									String.format(
											"%." + this.currencyNOD + "f",
											crDetails.getDouble(17)))
									+ "\n");
							// The inclusive rate is the line's inclusive amount divided by the
							// converted quantity for the rate unit. For example, 236.00 over
							// ConvQty 2 gives 118.00. The > 0 guard avoids dividing by zero and
							// prints 0 instead.
							if (dbUtils.g2() && permissions.gstTax != 1000  && !dbUtils.S4()) {
								double intRate = 0;
								double intConvRate = 0;
								if (crDetails.getString(35).equals(
										crDetails.getString(20))) {
									intConvRate = crDetails.getDouble(31);
								} else {
									intConvRate = crDetails.getDouble(33);
								}
								if (intConvRate > 0) {
									intRate = dbUtils.c5(
											(crDetails.getDouble(19) / intConvRate),
											this.currencyNOD);
								}
								res.append(String.format("%7s", ""));
								res.append(String.format("%6s", ""));
								res.append(String.format(
										"%13s",
										String.format("%." + this.currencyNOD
												+ "f", intRate)));
								res.append(String.format("%5s", ""));
								res.append(String.format(
										"%17s",
										String.format(
												"%." + this.currencyNOD + "f",
												crDetails.getDouble(19)))
										+ "\n");
							}
						}
					}

					// Free quantities (fQty) get a second pass under their own heading. The blank
					// trailing columns keep each line at the full 48 characters.
					if (ifFreeItem) {
						res.append("*Free Items\n");
						for (int i = 0; i < crDetails.getCount(); i++) {
							crDetails.moveToPosition(i);
							if (crDetails.getDouble(4) > 0) {

								res.append(String.format("%-5s", "**"));
								res.append(String.format("%-43s",
										crDetails.getString(1)) + "\n");

								if (dbUtils.A1()
										&& crDetails.getString(24).trim()
												.length() > 0) {
									res.append(String.format("%-5s", ""));
									res.append(String
											.format("%-43s", crDetails
													.getString(24).trim())
											+ "\n");
								}
								int nod = crDetails.getInt(22);
								if (crDetails.getString(5).trim()
										.equals(crDetails.getString(21))) {
									nod = crDetails.getInt(23);
								}
								res.append(String.format("%7s", String.format("%."
										+ nod + "f", crDetails.getDouble(4))));
								res.append(String.format("%6s", ""));
								res.append(String.format("%13s", ""));
								res.append(String.format("%5s", ""));
								res.append(String.format("%17s", "") + "\n");
							}
						}
					}

					res.append(seperator);
					crDetails.close();
					crDetailsTotal.moveToPosition(0);
					if (permissions.gstTax == 1000  || dbUtils.S4()) {
						res.append(String.format("%-6s", ""));
						res.append(String.format("%-12s", "Sub Total"));
					} else {
						res.append(String.format("%-6s", ""));
						res.append(String.format("%-12s", "Taxable Amt"));
					}
					// The totals rows use 6+12+8+22 = 48 columns. The grand total below uses
					// 6+12+30 = 48.
					res.append(String.format("%8s", ":"));
					res.append(String.format(
							"%22s",
							String.format("%." + this.currencyNOD + "f",
									crDetailsTotal.getDouble(0)))
							+ "\n");

					crDetailsTotal.close();
					for (int i = 0; i < crLedgers.getCount(); i++) {
						crLedgers.moveToPosition(i);
						res.append(String.format("%-6s", ""));
						res.append(String.format("%-12s", crLedgers
								.getString(0).trim()));

						res.append(String.format("%8s", ":"));
						res.append(String.format(
								"%22s",
								String.format("%." + this.currencyNOD + "f",
										crLedgers.getDouble(2)))
								+ "\n");
					}
					crLedgers.close();
					res.append(String.format("%-6s", ""));
					res.append(String.format("%-12s", "Total"));
					// The grand total is the stored VoucherAmount, not a sum of the printed lines.
					res.append(String.format(
							"%30s",
							String.format("%." + this.currencyNOD + "f",
									crMaster.getDouble(3)) + "")
							+ "\n");

					if (dbUtils.K1()
							&& crMaster.getString(14).trim().length() > 0) {
						res.append("\n");
						res.append("Narration : "
								+ crMaster.getString(14).trim());
					}

					if (crMaster.getString(15).trim().length() > 0) {
						res.append("\n");
						res.append("Est Delivery Date : "
								+ crMaster.getString(15).trim());
					}

					String str = dbUtils.C3("ORDER",
							crMaster.getString(13));
					if (str.length() > 0) {
						res.append("\n");
						res.append(str);
					}

					if (dbUtils.e2()) {
						res.append("\n");
						res.append("Printed on "
								+ MRApplication.dateFormat.format(Calendar
										.getInstance().getTime()) + "\n");
					}
				}
				// Closed even when no master row matched. In that case forcheck ends up empty and
				// the method still returns true.
				crMaster.close();
			}
			forcheck.append(res);
			res.delete(0, res.length());
		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
		return true;
	}

}
