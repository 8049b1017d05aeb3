package com.velletec.pos.sale.printers.sunmi;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

/**
 * Builds fixed-width text layouts for a 32-column printer into forcheck. Every printed line is
 * padded or centred to 32 characters.
 */
public class PrintSOSunmi extends BaseActivity implements View.OnClickListener {

	private int ID;
	private String Type;
	private TextView tvMessage;
	StringBuilder forcheck = new StringBuilder();
	private String seperator = "";
	private ApplicationPermissions permissions;
	private int currencyNOD = 2;
	private Cursor crCompany = null;
	private String RTINDEIDetails = "No";
	private String RTINDEIQREncryptedData = "";
	private String RTINDEIIRNNumber = "";

	/**
	 * Builds the sales return receipt for the record ID. On an exception, the message goes to
	 * tvMessage, false is returned and forcheck stays empty. If no master row matches, it returns
	 * true with an empty forcheck.
	 */
	private boolean creatSalesReturnData() {

		Cursor crInv, crIP, crOtherCharge, crTPackSize;
		StringBuilder list = new StringBuilder();
		// Cleared first so text from an earlier build is never printed again.
		forcheck.delete(0, forcheck.length());
		try {
			String trnHeading = "TRN ";
			crInv = db
					.rawQuery(
							"Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
									+ "STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
									+ "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END"
									+ " as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,"
									+ "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,"
									+ "Narration,ifnull(INDEIDetails,'No') as INDEIDetails,"
									+ "ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,"
									+ "ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer"
									+ " from SalesReturnMaster  where _id =? and CompanyId=?",
							new String[] { String.valueOf(ID), dbUtils.T() });
			crIP = db
					.rawQuery(
							"Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,"
									+ "discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?",
							new String[] { String.valueOf(ID) });

			db
					.rawQuery(
							"Select HSN,SUM(total) tot,CGST,SGST,"
									+ "SUM(round(((total)*CGST/100)+0.00000000000009,"
									+ currencyNOD
									+ ")) cgstTot,"
									+ "SUM(round(((total)*SGST/100)+0.00000000000009,"
									+ currencyNOD
									+ ")) sgstTot,"
									+ "SUM(round(((total)*(IGST)/100)+0.00000000000009,"
									+ currencyNOD
									+ ")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST",
							new String[] { String.valueOf(ID) });

			String tableName = "SalesReturnLedgerDetails";
			// With taxSeprate set to 1, the other charges come from the alternate ledger table
			// instead.
			if (permissions.taxSeprate == 1) {
				tableName = "SalesReturnLedgerDetails2";
			}
			// Zero amounts fail both comparisons, and NULL amounts fail them too, so neither is
			// printed as a charge line.
			crOtherCharge = db
					.rawQuery(
							"Select Ledger,ifnull(Rate,0) as Rate,Amount from "
									+ tableName
									+ " where MID=? and (Amount>0 OR Amount<0)",
							new String[] { String.valueOf(ID) });

			crTPackSize = db
					.rawQuery(
							"Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?",
							new String[] { String.valueOf(ID) });

			if (crInv != null) {
				if (crInv.getCount() > 0) {
					list.delete(0, list.length());
					// crCompany must already be open with at least one row. The header reads fixed
					// column positions from that first row.
					crCompany.moveToPosition(0);
					crInv.moveToPosition(0);
					// These columns are wrapped in ifnull in the query, so trim() gets a non-null
					// string.
					RTINDEIDetails = crInv.getString(
							crInv.getColumnIndexOrThrow("INDEIDetails")).trim();
					RTINDEIQREncryptedData = crInv
							.getString(
									crInv.getColumnIndexOrThrow("INDEIQREncryptedData"))
							.trim();
					RTINDEIIRNNumber = crInv.getString(
							crInv.getColumnIndexOrThrow("INDEIIRNNumber"))
							.trim();
					list.append(StringUtils
							.center(crCompany.getString(3), 32)
							+ "\n");
					if (crCompany.getString(4).trim().length() > 0)
						list.append(StringUtils
								.center(crCompany.getString(4), 32)
								+ "\n");
					if (crCompany.getString(5).trim().length() > 0)
						list.append(StringUtils
								.center(crCompany.getString(5), 32)
								+ "\n");
					if (crCompany.getString(6).trim().length() > 0)
						list.append(StringUtils
								.center(crCompany.getString(6), 32)
								+ "\n");
					if (crCompany.getString(7).trim().length() > 0)
						list.append(StringUtils
								.center("PIN " + crCompany.getString(7), 32)
								+ "\n");
					// Joins company columns 16 and 18 with a comma and skips empty parts. "A" and
					// "B" give "A,B"; only "B" gives "B".
					String place = "";
					if (crCompany.getString(16).trim().length() > 0)
						place = crCompany.getString(16).trim();
					if (crCompany.getString(18).trim().length() > 0)
						if (place.trim().length() > 0)
							place = place + ","
									+ crCompany.getString(18).trim();
						else
							place = crCompany.getString(18).trim();
					if (place.trim().length() > 0)
						list.append(StringUtils.center(place, 32)
								+ "\n");
					place = "";
					if (crCompany.getString(8).trim().length() > 0)
						place = crCompany.getString(8).trim();
					if (crCompany.getString(9).trim().length() > 0)
						if (place.trim().length() > 0)
							place = place + ","
									+ crCompany.getString(9).trim();
						else
							place = crCompany.getString(9).trim();
					if (place.trim().length() > 0)
						list.append(StringUtils.center(place, 32)
								+ "\n");
					if (crCompany.getString(10).trim().length() > 0)
						list.append(StringUtils.center(
								crCompany.getString(10).trim(), 32)
								+ "\n");
					if (crCompany.getString(12).trim().length() > 0)
						list.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN "
								: trnHeading) + crCompany.getString(12).trim(),
								32)
								+ "\n");
					if (permissions.EXCS == 1
							&& crCompany.getString(39).trim().length() > 0)
						list.append(StringUtils.center(
								"EXCISE NO: " + crCompany.getString(39).trim(),
								32) + "\n");
					list.append("\n");
					list.append(StringUtils.center("SALES RETURN", 32)
							+ "\n");
					list.append(seperator);
					list.append("NO." + crInv.getString(0)
							+ "\n");
					// Date left-aligned in 16 characters plus time right-aligned in 16 fills one
					// 32-column line.
					list.append(String.format("%-16s", "DATE "
							+ crInv.getString(1)));
					list.append(String.format("%16s",
							"TIME " + crInv.getString(2))
							+ "\n");

					// The return mode comes from ifnull(ReturnMode,'Credit'), so it defaults to
					// Credit.
					if (dbUtils.K2()) {
						list.append("MODE :"
								+ crInv.getString(crInv
										.getColumnIndexOrThrow("ReturnMode"))
								+ "\n");
					}

					list.append(seperator);
					list.append(String.format("%-10s", "Customer : "));
					list.append(crInv.getString(5) + "\n");
					// Address lines are indented by 10 spaces so they sit under the customer name,
					// and empty ones are left out.
					if (crInv.getString(6).trim().length() > 0) {
						list.append(String.format("%-10s", ""));
						list.append(crInv.getString(6)
								+ "\n");
					}
					if (crInv.getString(7).trim().length() > 0) {
						list.append(String.format("%-10s", ""));
						list.append(crInv.getString(7)
								+ "\n");
					}
					if (crInv.getString(8).trim().length() > 0) {
						list.append(String.format("%-10s", ""));
						list.append(crInv.getString(8)
								+ "\n");
					}
					if (crInv.getString(11).trim().length() > 0) {
						list.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN "
								: trnHeading)));
						list.append(crInv.getString(11)
								+ "\n");
					}
					list.append(seperator);
					list.append(String.format("%-32s", "ItemName")
							+ "\n");

					// The two quantity columns are 9 wide and Rate is 14, so 9+9+14 = 32. Without
					// r2 the first column is blank, keeping the return quantity in the second
					// slot.
					if (dbUtils.r2()) {
						list.append(String.format("%9s", "RTQty"));
						list.append(String.format("%9s", "RP.Qty"));
					} else {
						list.append(String.format("%9s", ""));
						list.append(String.format("%9s", "RTQty"));
					}
					list.append(String.format("%14s", "Rate")
							+ "\n");
					list.append(String.format("%32s", "Amount")
							+ "\n");

					list.append(seperator);
					// Each item prints three lines: the name, then quantities and rate, then the
					// amount right-aligned. Column 3 is Qty+DQty, 4 is RPQty, 6 is Rate and 17 is
					// total.
					for (int i = 0; i < crIP.getCount(); i++) {
						crIP.moveToPosition(i);
						list.append(String.format("%-32s", crIP.getString(1))
								+ "\n");
						if (dbUtils.r2()) {
							list.append(String.format("%9s", MRApplication.decimal.format(crIP
											.getDouble(3))));
							list.append(String.format("%9s", MRApplication.decimal.format(crIP
											.getDouble(4))));
						} else {
							list.append(String.format("%9s", ""));
							list.append(String.format("%9s", MRApplication.decimal.format(crIP
											.getDouble(3))));
						}
						list.append(String.format(
								"%14s",
								String.format("%." + currencyNOD + "f",
										crIP.getDouble(6)))
								+ "\n");
						list.append(String.format(
								"%32s",
								String.format("%." + currencyNOD + "f",
										crIP.getDouble(17)))
								+ "\n");
					}
					list.append(seperator);
					crIP.close();
					// An aggregate query with no GROUP BY always yields exactly one row, so
					// position 0 exists.
					crTPackSize.moveToPosition(0);
					if (permissions.gstTax == 1000
							|| dbUtils.S4())
						list.append(String.format("%-10s", "S.Total"));
					else
						list.append(String.format("%-10s", "S.Total"));
					// Label 10, colon 1 and value 21 make 32 columns. The charge lines below use
					// the same split so their amounts line up.
					list.append(String.format("%1s", ":"));
					list.append(String.format(
							"%21s",
							String.format("%." + currencyNOD + "f",
									crTPackSize.getDouble(0)))
							+ "\n");
					crTPackSize.close();
					for (int i = 0; i < crOtherCharge.getCount(); i++) {
						crOtherCharge.moveToPosition(i);
						list.append(String.format("%-10s",
								crOtherCharge.getString(0).trim()));
						list.append(String.format("%1s", ":"));
						list.append(String.format(
								"%21s",
								String.format("%." + currencyNOD + "f",
										crOtherCharge.getDouble(2)))
								+ "\n");
					}
					crOtherCharge.close();

					// "Total" has no colon, so its value takes 22 columns to keep the 32-column
					// width.
					list.append(String.format("%-10s", "Total"));
					list.append(String.format("%22s",
							String.format("%." + currencyNOD + "f",
									crInv.getDouble(3)))
							+ "\n");

					// Both balances are printed as magnitudes. The sign only chooses which suffix
					// string follows the number, and zero gets no suffix. Label 12, colon 1 and
					// value 19 make 32.
					if (dbUtils.R1()) {
						list.append("\n");
						list.append(String.format("%-12s", "Prev.Balance"));
						list.append(String.format("%1s", ":"));
						double m = dbUtils.m(crInv.getInt(4), Type, ID);
						double a = dbUtils.a(crInv.getInt(4), Type, ID);
						if (m < 0) {
							list.append(String
									.format("%19s",
											String.format("%." + currencyNOD
													+ "f", m * -1)
													+ " "
													+ getResources().getString(2131886906))
									+ "\n");
						} else if (m > 0) {
							list.append(String
									.format("%19s",
											String.format("%." + currencyNOD
													+ "f", m)
													+ " "
													+ getResources().getString(2131886905))
									+ "\n");
						} else {
							list.append(String.format("%19s",
									String.format("%." + currencyNOD + "f", m))
									+ "\n");
						}
						list.append(String.format("%-12s", "Balance"));
						list.append(String.format("%1s", ":"));
						if (a < 0) {
							list.append(String
									.format("%19s",
											String.format("%." + currencyNOD
													+ "f", a * -1)
													+ " "
													+ getResources().getString(2131886906))
									+ "\n");
						} else if (a > 0) {
							list.append(String
									.format("%19s",
											String.format("%." + currencyNOD
													+ "f", a)
													+ " "
													+ getResources().getString(2131886905))
									+ "\n");
						} else {
							list.append(String.format("%19s",
									String.format("%." + currencyNOD + "f", a))
									+ "\n");
						}
					}

					if (dbUtils.K1()
							&& crInv.getString(13).trim().length() > 0) {
						list.append("\n");
						list.append("Narration : " + crInv.getString(13).trim());
					}

					if (dbUtils.e2()) {
						list.append("\n");
						list.append("Printed on "
								+ MRApplication.dateFormat.format(Calendar
										.getInstance().getTime())
								+ "\n");
					}

				}
				crInv.close();
			}
			// The result is published only after the whole layout is built, so a failure partway
			// through never leaves a partial receipt in forcheck.
			forcheck.append(list);
			list.delete(0, list.length());
			return true;

		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}

	/**
	 * Builds the item stock report for one godown or for the main location, filtered by the FILTER
	 * extra. Failure and empty results are handled the same way as the sales return receipt.
	 */
	private boolean creatStockItemData() {

		StringBuilder list = new StringBuilder();
		forcheck.delete(0, forcheck.length());
		try {
			Cursor crtemp, crIP;

			// When the extras are absent, godown mode defaults to on, summary to on and
			// available-stock to off.
			boolean isGodown = getIntent().getBooleanExtra("ISGODOWN", true);
			boolean isGodownSummary = getIntent().getBooleanExtra(
					"ISGODOWNSUMMARY", true);
			boolean isOpenStock = getIntent().getBooleanExtra("AVAILABLESTOCK",
					false);
			// FILTER is expected to be present. A null would reach trim() below and end in the
			// catch branch.
			String filterParam = getIntent().getStringExtra("FILTER");

			// volField is the valuation rate and voludField is the closing quantity that is
			// printed and multiplied.
			String volField = "ifnull(im.ClosingRate,0)";
			String voludField = "ifnull(ims.CLQty,0)";
			// When L1 is set and available stock was not requested, items with zero or negative
			// closing stock are listed too. Otherwise only positive stock is kept.
			String strOpening = dbUtils.L1()
					&& !isOpenStock ? "" : " and ims.CLQty>0 ";

			// The main location uses MLSTKQty and the M1 flag in place of the godown quantity and
			// L1.
			if (!isGodown) {
				voludField = "ifnull(ims.MLSTKQty,0)";
				if (!dbUtils.M1() || isOpenStock)
					strOpening = " and ims.MLSTKQty>0 ";
			}

			// With J2, a positive LocalLed is used as the rate, falling back to SalesRate
			// otherwise.
			if (dbUtils.J2())
				volField = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";

			// The godown test sits in the ON clause, so items with no stock row there still appear
			// with ifnull zeros, unless strOpening filters them out. The filter text matches the
			// item name or code anywhere, via LIKE with % on both sides.
			crIP = MRApplication.db.rawQuery(
					"SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),"
							+ "ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"
							+ voludField
							+ ","
							+ "ifnull(ims.DQty,0),ifnull(im.MUNOD,3)," + volField + ""
							+ " FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID"
							+ " AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "
							+ " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "
							+ strOpening + " " + " ORDER BY im.ItemName",
					new String[] { dbUtils.C0(), dbUtils.T(),
							"%" + filterParam + "%", "%" + filterParam + "%" });

			// Uses the same joins and filters as the list so the total covers exactly the listed
			// items. For example, 4 × 12.50 + 2 × 3.00 = 56.00.
			crtemp = MRApplication.db.rawQuery(
					"SELECT SUM("
							+ voludField
							+ "*"
							+ volField
							+ ""
							+ ") FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID"
							+ " AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "
							+ " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "
							+ strOpening + " " + " ORDER BY im.ItemName",
					new String[] { dbUtils.C0(), dbUtils.T(),
							"%" + filterParam + "%", "%" + filterParam + "%" });

			if (crIP != null) {
				if (crIP.getCount() > 0) {
					list.delete(0, list.length());
					crCompany.moveToPosition(0);
					list.append(StringUtils.center(crCompany.getString(3), 32)
							+ "\n");
					if (crCompany.getString(4).trim().length() > 0)
						list.append(StringUtils
								.center(crCompany.getString(4), 32)
								+ "\n");
					if (crCompany.getString(5).trim().length() > 0)
						list.append(StringUtils
								.center(crCompany.getString(5), 32)
								+ "\n");
					if (crCompany.getString(6).trim().length() > 0)
						list.append(StringUtils
								.center(crCompany.getString(6), 32)
								+ "\n");
					if (crCompany.getString(7).trim().length() > 0)
						list.append(StringUtils
								.center("PIN " + crCompany.getString(7), 32)
								+ "\n");
					String place = "";
					if (crCompany.getString(16).trim().length() > 0)
						place = crCompany.getString(16).trim();
					if (crCompany.getString(18).trim().length() > 0)
						if (place.trim().length() > 0)
							place = place + ","
									+ crCompany.getString(18).trim();
						else
							place = crCompany.getString(18).trim();
					if (place.trim().length() > 0)
						list.append(StringUtils.center(place, 32)
								+ "\n");
					place = "";
					if (crCompany.getString(8).trim().length() > 0)
						place = crCompany.getString(8).trim();
					if (crCompany.getString(9).trim().length() > 0)
						if (place.trim().length() > 0)
							place = place + ","
									+ crCompany.getString(9).trim();
						else
							place = crCompany.getString(9).trim();
					if (place.trim().length() > 0)
						list.append(StringUtils.center(place, 32)
								+ "\n");
					if (crCompany.getString(10).trim().length() > 0)
						list.append(StringUtils.center(
								crCompany.getString(10).trim(), 32)
								+ "\n");
					if (crCompany.getString(12).trim().length() > 0)
						list.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN "
								: "TRN ") + crCompany.getString(12).trim(), 32)
								+ "\n");
					if (permissions.EXCS == 1
							&& crCompany.getString(39).trim().length() > 0)
						list.append(StringUtils.center(
								"EXCISE NO: " + crCompany.getString(39).trim(),
								32) + "\n");
					list.append("\n");
					list.append(StringUtils.center("ITEM REPORT", 32)
							+ "\n");
					list.append(seperator);
					list.append("Godown : "
							+ (isGodown ? dbUtils.C0() : "Main Location")
							+ "\n");
					list.append(String.format("%-32s",
							"DATE TIME : " + dbUtils.d0())
							+ "\n");
					if (filterParam.trim().length() > 0)
						list.append("Contains : " + filterParam
								+ "\n");
					list.append(seperator);
					list.append(String.format("%-5s", "Sln"));
					list.append(String.format("%-27s", "ItemName")
							+ "\n");
					// The detailed layout prints four 8-wide cells per line (4 × 8 = 32). Summary
					// mode prints only the closing stock.
					if (isGodown && !isGodownSummary) {
						list.append(String.format("%8s", "O.STK"));
						list.append(String.format("%8s", "S.IN"));
						list.append(String.format("%8s", "S.OUT"));
						list.append(String.format("%8s", "SALES")
								+ "\n");
						list.append(String.format("%8s", "S.RT"));
						list.append(String.format("%8s", "D.RT"));
						list.append(String.format("%16s", "C.STK")
								+ "\n");
					} else {
						list.append(String.format("%32s", "C.STK")
								+ "\n");
					}
					list.append(seperator);
					for (int k = 0; k < crIP.getCount(); k++) {
						crIP.moveToPosition(k);
						list.append(String.format("%-5s", "" + (k + 1)));
						list.append(String.format("%-27s",
								crIP.getString(2)) + "\n");

						if (isGodown && !isGodownSummary) {
							list.append(String.format(
									"%8s",
									String.format(
											"%." + crIP.getInt(11) + "f",
											crIP.getDouble(4))));
							list.append(String.format(
									"%8s",
									String.format(
											"%." + crIP.getInt(11) + "f",
											crIP.getDouble(5))));
							list.append(String.format(
									"%8s",
									String.format(
											"%." + crIP.getInt(11) + "f",
											crIP.getDouble(7))));
							list.append(String.format(
									"%8s",
									String.format(
											"%." + crIP.getInt(11) + "f",
											crIP.getDouble(6)))
									+ "\n");
							list.append(String.format(
									"%8s",
									String.format(
											"%." + crIP.getInt(11) + "f",
											crIP.getDouble(8))));
							list.append(String.format(
									"%8s",
									String.format(
											"%." + crIP.getInt(11) + "f",
											crIP.getDouble(10))));
							list.append(String.format(
									"%16s",
									String.format(
											"%." + crIP.getInt(11) + "f",
											crIP.getDouble(9)))
									+ "\n");
							list.append(seperator);
						} else {
							list.append(String.format(
									"%32s",
									String.format(
											"%." + crIP.getInt(11) + "f",
											crIP.getDouble(9)))
									+ "\n");
							list.append(seperator);
						}

					}

					// crtemp holds a single aggregate row, printed in the currency precision.
					if (dbUtils.W0()) {
						crtemp.moveToPosition(0);
						list.append(String.format("%-10s", "Total"));
						list.append(String
								.format("%22s",
										String.format("%." + currencyNOD + "f",
												crtemp.getDouble(0)))
								+ "\n");
					}

				}
				crIP.close();
			}
			forcheck.append(list);
			list.delete(0, list.length());
			return true;

		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}
	}

}
