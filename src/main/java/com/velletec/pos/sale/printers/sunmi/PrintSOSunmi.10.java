package com.velletec.pos.sale.printers.sunmi;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

/**
 * Activity that lays out a sales order as fixed-width text for a 42-column receipt printer.
 */
public class PrintSOSunmi extends BaseActivity implements View.OnClickListener {

	private TextView tvMessage;
	StringBuilder forcheck = new StringBuilder();
	private String seperator = "";
	private ApplicationPermissions permissions;
	private String Type;
	private int ID;
	private Cursor crCompany = null;
	private int currencyNOD = 2;

	/**
	 * Builds the receipt text for order ID into forcheck. Returns false and shows the exception
	 * text in tvMessage on any failure. forcheck is cleared first and filled only at the end, so a
	 * failed run leaves it empty.
	 */
	private boolean creatSalesOrderData() {
		String m = "TRN ";
		Cursor crMaster, crDetails, crLedgers, cTotal;
		StringBuilder forSave = new StringBuilder();

		forcheck.delete(0, forcheck.length());

		try {

			// Master columns are read by position: 0 number, 1 date, 2 time, 3 amount, 5 party,
			// 6-8 address, 11 GSTIN, 13 VchType, 14 narration, 15 delivery date. An empty mailing
			// name falls back to the party name.
			crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from "
					+ "SalesOrderMaster" + "  where _id =? and CompanyId=?",
					new String[] { String.valueOf(ID), dbUtils.T() }

			);

			// Detail columns are read by position below (3 Qty, 4 fQty, 5 Unit, 17 total, 19
			// InTotalAmt, 21 SecondUnit, 22/23 decimals, 31/33 converted qty, 35 RateUnit). Adding
			// or reordering a column shifts every later index. The tiny addend before round pushes
			// stored values that sit just under a half up to the expected rounding. For an
			// exclusive rate of 100 with 18 IGST and 0 CESS, IncRate is 118.00.
			crDetails = db
					.rawQuery(
							"Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,"

									+ "CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"
									+ currencyNOD + ") ELSE " + "round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)"
									+ "+0.00000000000009," + currencyNOD + ") END as IncRate,"

									+ "(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),"
									+ "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from "
									+ "SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId "
							+ " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " + " where MID=?",
							new String[] { String.valueOf(ID) }

					);

			String tableSrch = "SalesOrderLedgerDetails";
			if (permissions.taxSeprate == 1) {
				tableSrch = "SalesOrderLedgerDetails2";
			}

			// Only ledger rows with a nonzero amount are printed.
			crLedgers = db
					.rawQuery(
							"Select Ledger,ifnull(Rate,0) as Rate,Amount from " + tableSrch + " where MID=? and (Amount>0 OR Amount<0)",
							new String[] { String.valueOf(ID) }

					);

			// S.Total is the sum of the pre-tax line totals.
			cTotal = db.rawQuery(
					"Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?",
					new String[] { String.valueOf(ID) }

			);

			if (crMaster != null) {
				if (crMaster.getCount() > 0) {

					forSave.delete(0, forSave.length());
					// crCompany must already hold the company row before this runs. Its fields are
					// also read by position.
					crCompany.moveToPosition(0);
					crMaster.moveToPosition(0);

					forSave.append(StringUtils.center(crCompany.getString(3), 42) + "\n");

					if (crCompany.getString(4).trim().length() > 0) {
						forSave.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
					}

					if (crCompany.getString(5).trim().length() > 0) {
						forSave.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
					}

					if (crCompany.getString(6).trim().length() > 0) {
						forSave.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
					}

					if (crCompany.getString(7).trim().length() > 0) {
						forSave.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
					}

					String tmp = "";

					// The two fields are joined with a comma, and empty ones are skipped. For
					// example, "A" and "B" give "A,B", while "A" and "" give "A".
					if (crCompany.getString(16).trim().length() > 0) {
						tmp = crCompany.getString(16).trim();
					}

					if (crCompany.getString(18).trim().length() > 0) {
						if (tmp.trim().length() > 0) {
							tmp += "," + crCompany.getString(18).trim();
						} else {
							tmp = crCompany.getString(18).trim();
						}
					}

					if (tmp.trim().length() > 0) {
						forSave.append(StringUtils.center(tmp, 42) + "\n");
					}

					tmp = "";

					if (crCompany.getString(8).trim().length() > 0) {
						tmp = crCompany.getString(8).trim();
					}

					if (crCompany.getString(9).trim().length() > 0) {
						if (tmp.trim().length() > 0) {
							tmp += "," + crCompany.getString(9).trim();
						} else {
							tmp = crCompany.getString(9).trim();
						}
					}

					if (tmp.trim().length() > 0) {
						forSave.append(StringUtils.center(tmp, 42) + "\n");
					}

					if (crCompany.getString(10).trim().length() > 0) {
						forSave.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
					}

					if (crCompany.getString(12).trim().length() > 0) {
						forSave.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : m) + crCompany.getString(12).trim(), 42) + "\n");
					}

					if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
						forSave.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");

					}

					forSave.append("\n");

					forSave.append(StringUtils.center("SALES ORDER", 42) + "\n");
					forSave.append(seperator);
					forSave.append("NO." + crMaster.getString(0) + "\n");
					// Date is left-aligned in 21 columns and time right-aligned in 21, which fills
					// the 42-column line.
					forSave.append((String.format("%-21s", "DATE " + crMaster.getString(1))));
					forSave.append(String.format("%21s", "TIME " + crMaster.getString(2)) + "\n");
					forSave.append(seperator);
					forSave.append(String.format("%-10s", "Customer : "));
					forSave.append(crMaster.getString(5) + "\n");

					if (crMaster.getString(6).trim().length() > 0) {
						forSave.append(String.format("%-10s", ""));
						forSave.append(crMaster.getString(6) + "\n");
					}

					if (crMaster.getString(7).trim().length() > 0) {
						forSave.append(String.format("%-10s", ""));
						forSave.append(crMaster.getString(7) + "\n");
					}

					if (crMaster.getString(8).trim().length() > 0) {
						forSave.append(String.format("%-10s", ""));
						forSave.append(crMaster.getString(8) + "\n");
					}

					if (crMaster.getString(11).trim().length() > 0) {
						forSave.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : m)));
						forSave.append(crMaster.getString(11) + "\n");
					}

					forSave.append(seperator);

					forSave.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crMaster, ID, 10, seperator));

					forSave.append((String.format("%-42s", "ItemName")) + "\n");

					if (dbUtils.L3()) {
						forSave.append((String.format("%7s", dbUtils.K3())));
						forSave.append((String.format("%7s", "Count")) + "\n");
					}

					// Header widths 11+5+10+5+11 add up to 42 and must match the widths used in
					// each item row.
					forSave.append((String.format("%11s", "Qty")));

					if (permissions.gstTax == 1000 || dbUtils.S4()) {
						forSave.append((String.format("%5s", "Unit")));
					} else {
						forSave.append((String.format("%5s", "Tax")));
					}

					forSave.append((String.format("%10s", "Rate")));
					forSave.append(String.format("%5s", "Disc"));
					forSave.append(((String.format("%11s", "Amount"))) + "\n");
					if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4()) {
						forSave.append(String.format("%11s", ""));
						forSave.append(String.format("%5s", ""));
						forSave.append((String.format("%10s", "Inc.Rate")));
						forSave.append(String.format("%5s", ""));
						forSave.append((String.format("%11s", "Inc.Amount")) + "\n");
					}
					forSave.append(seperator);

					boolean hasFrice = false;

					for (int i = 0; i < crDetails.getCount(); i++) {

						crDetails.moveToPosition(i);

						// Any line with free quantity, even one with no paid quantity, turns on
						// the separate free-items section printed after all paid lines.
						if (crDetails.getDouble(4) > 0) {
							hasFrice = true;
						}

						// Lines with no paid quantity are left out here. Their free quantity can
						// still appear under free items.
						if (crDetails.getDouble(3) > 0) {

							forSave.append((String.format("%-42s", crDetails.getString(1))) + "\n");

							if (dbUtils.A1() && crDetails.getString(24).trim().length() > 0) {
								forSave.append((String.format("%-42s", crDetails.getString(24).trim())) + "\n");
							}

							if (dbUtils.J3() && crDetails.getString(26).trim().length() > 0) {

								forSave.append(
										((crDetails.getDouble(27) > 0) ? (String.format("%7s", crDetails.getDouble(27))) : ""));
								forSave.append((((crDetails.getDouble(28) > 0) ? (String.format("%7s", crDetails.getDouble(28))) : "") + "\n"));
							}

							// Quantity decimals come from MUNOD, or from ALTUNOD when the line's
							// unit is the item's second unit. Both default to 3.
							int nod = crDetails.getInt(22);

							if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
								nod = crDetails.getInt(23);
							}

							forSave.append(String.format("%11s", (String.format("%." + nod + "f", crDetails.getDouble(3)))));

							if (permissions.gstTax == 1000 || dbUtils.S4()) {
								forSave.append((String.format("%5s", crDetails.getString(5))));
							} else {
								forSave.append((String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(8)))));
							}

							forSave.append(String.format("%10s", (String.format("%." + currencyNOD + "f", crDetails.getDouble(6)))));
							forSave.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10))));
							forSave.append((String.format("%11s", (String.format("%." + currencyNOD + "f", crDetails.getDouble(17)))) + "\n"));

							if (dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4()) {

								double IncRate = 0;

								// The inclusive per-unit rate divides the inclusive amount by the
								// quantity in the rate's unit. For example, 236 / 2 gives 118.00.
								// A zero quantity leaves IncRate at 0 instead of dividing by zero.
								if (crDetails.getString(35).equals(crDetails.getString(20))) {

									if (crDetails.getDouble(31) > 0) {
										IncRate = dbUtils.c5(crDetails.getDouble(19) / (crDetails.getDouble(31)), currencyNOD);

									}

								} else {

									if (crDetails.getDouble(33) > 0) {
										IncRate = dbUtils.c5(crDetails.getDouble(19) / (crDetails.getDouble(33)), currencyNOD);
									}

								}

								forSave.append((String.format("%11s", "")));
								forSave.append(String.format("%5s", ""));
								forSave.append(String.format("%10s", (String.format("%." + currencyNOD + "f", IncRate))));
								forSave.append(String.format("%5s", ""));
								forSave.append((String.format("%11s", (String.format("%." + (currencyNOD) + "f", crDetails.getDouble(19)))) + "\n"));
							}

						}

					}

					if (hasFrice) {
						forSave.append("*Free Items" + "\n");
						for (int i = 0; i < crDetails.getCount(); i++) {

							crDetails.moveToPosition(i);

							if (crDetails.getDouble(4) > 0) {

								forSave.append((String.format("%-42s", crDetails.getString(1))) + "\n");

								if (dbUtils.A1() && crDetails.getString(24).trim().length() > 0) {
									forSave.append((String.format("%-42s", crDetails.getString(24).trim())) + "\n");
								}

								int nod = crDetails.getInt(22);

								if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
									nod = crDetails.getInt(23);
								}
								forSave.append(String.format("%11s", (String.format("%." + nod + "f", crDetails.getDouble(4)))));

								forSave.append(String.format("%5s", "") + "\n");

							}
						}

					}

					forSave.append(seperator);

					crDetails.close();

					cTotal.moveToPosition(0);

					if (permissions.gstTax == 1000 || dbUtils.S4()) {
						forSave.append((String.format("%-20s", "S.Total")));
					} else {
						forSave.append((String.format("%-20s", "S.Total")));
					}

					forSave.append((String.format("%1s", ":")));
					forSave.append((String.format("%21s", (String.format("%." + currencyNOD + "f", cTotal.getDouble(0)))) + "\n"));

					cTotal.close();

					for (int i = 0; i < crLedgers.getCount(); i++) {

						crLedgers.moveToPosition(i);

						forSave.append((String.format("%-20s", crLedgers.getString(0).trim())));
						forSave.append((String.format("%1s", ":")));
						forSave.append(
								(String.format("%21s", (String.format("%." + currencyNOD + "f", crLedgers.getDouble(2)))) + "\n"));
					}

					crLedgers.close();

					forSave.append((String.format("%-20s", "Total")));
					// Total prints the stored voucher amount, not a sum of the printed lines. The
					// widths 20+22 fill the line with no colon.
					forSave.append((String.format("%22s", (String.format("%." + currencyNOD + "f", crMaster.getDouble(3)))) + "\n"));

					if (dbUtils.K1() && crMaster.getString(14).trim().length() > 0) {
						forSave.append("\n");
						forSave.append("Narration : " + crMaster.getString(14).trim());
					}

					if (crMaster.getString(15).trim().length() > 0) {
						forSave.append("\n");
						forSave.append("Est Delivery Date : " + crMaster.getString(15).trim());
					}

					String chNote = dbUtils.C3("ORDER", crMaster.getString(13));

					if (chNote.length() > 0) {
						forSave.append("\n");
						forSave.append(chNote);
					}

					if (dbUtils.e2()) {
						forSave.append("\n");
						forSave.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
					}
				}

				crMaster.close();

			}

			// The text is copied into forcheck only after the whole receipt has been built.
			forcheck.append(forSave);
			forSave.delete(0, forSave.length());

			return true;

		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}

	}

}
