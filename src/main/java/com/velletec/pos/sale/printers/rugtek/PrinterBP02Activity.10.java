package com.velletec.pos.sale.printers.rugtek;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

public class PrinterBP02Activity extends BaseActivity implements View.OnClickListener {
	private ApplicationPermissions permissions;
	private int ID;
	private String Type;
	private Cursor crCompany = null;
	private int currencyNOD = 2;
	private int printMaxLimit = 0;
	private TextView tvMessage;
	private StringBuilder forcheck = new StringBuilder();
	private String seperator = "";
	private String SAQRString = "";
	private String INDEIDetails = "No";
	private String INDEIQREncryptedData = "";
	private String INDEIIRNNumber = "";

	/**
	 * Builds the sales receipt text in the UAE layout into {@code forcheck}.
	 */
	private boolean creatSalesDataUAEFormat() {
		Cursor crTaxSummary, crLedger, crVoucherList, crItemDetails;
		final StringBuilder builder = new StringBuilder();
		// Clearing first keeps repeated calls from piling receipts into the same buffer.
		forcheck.delete(0, forcheck.length());
		try {

			String sqlVouchers = "Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,"
					+ "STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,"
					+ "sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,"
					+ "ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,"
					+ "SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,"
					+ "ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,"
					+ "ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,"
					+ "ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber ";
			sqlVouchers += " from SalesMaster ";
			sqlVouchers += " sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?";

			// The voucher is matched by both id and company. The item and ledger queries below
			// match on MID alone.
			crVoucherList = db.rawQuery(sqlVouchers, new String[] { String.valueOf(ID), dbUtils.T() });

			// The tiny 0.00000000000009 added before round() lifts values stored just below a
			// half, so they round half-up. For example, 2.675 is held as 2.67499… and would
			// otherwise round to 2.67 instead of 2.68 at two decimals.
			String sqlItemDetails = "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,"
					+ "sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,"
					+ "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") "
					+ "ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD
					+ ") END as IncRate,"
					+ "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,"
					+ "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,"
					+ "ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,"
					+ "ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit ";

			sqlItemDetails += " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "
					+ " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?";
			crItemDetails = db.rawQuery(sqlItemDetails, new String[] { String.valueOf(ID) });
			String strSquery = "Select Ledger,ifnull(Rate,0) as Rate,Amount from ";
			// taxSeprate chooses which ledger table supplies the charge lines printed under the
			// subtotal.
			if (permissions.taxSeprate == 1) {
				strSquery += "SalesLedgerDetails2";
			} else {
				strSquery += "SalesLedgerDetails";
			}
			// Rows whose Amount is zero are left out, so no 0.00 ledger lines print. A NULL Amount
			// also fails both comparisons and is left out.
			strSquery += " where MID=? and (Amount>0 OR Amount<0)";
			crLedger = db.rawQuery(strSquery, new String[] { String.valueOf(ID) });
			crTaxSummary = db.rawQuery(
					"Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?",
					new String[] { String.valueOf(ID) });

			// With no matching voucher the builder stays empty, yet the method still returns true
			// with an empty forcheck.
			if (crVoucherList != null) {
				if (crVoucherList.getCount() > 0) {
					builder.delete(0, builder.length());
					// crCompany must already be open with at least one row. Its columns are read
					// by position, so the order of that query's columns must not change.
					crCompany.moveToPosition(0);
					crVoucherList.moveToPosition(0);
					String strSalesMode = "Credit";
					// An empty SalesMode is treated as "Credit", and that drives the credit and
					// payment-mode sections below.
					if (crVoucherList.getString(crVoucherList.getColumnIndexOrThrow("SalesMode")).length() > 0) {
						strSalesMode = crVoucherList
								.getString(crVoucherList.getColumnIndexOrThrow("SalesMode"));
					}
					int RecordId = crVoucherList.getInt(crVoucherList.getColumnIndexOrThrow("RecId"));
					double RecAMT = crVoucherList.getDouble(crVoucherList.getColumnIndexOrThrow("RecAMT"));
					// The ifnull defaults in the voucher query keep these columns non-null, so
					// trim() does not throw here.
					SAQRString = crVoucherList.getString(crVoucherList.getColumnIndexOrThrow("SAQREncryptedData"))
							.trim();
					INDEIDetails = crVoucherList.getString(crVoucherList.getColumnIndexOrThrow("INDEIDetails"))
							.trim();
					INDEIQREncryptedData = crVoucherList
							.getString(crVoucherList.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
					INDEIIRNNumber = crVoucherList.getString(crVoucherList.getColumnIndexOrThrow("INDEIIRNNumber"))
							.trim();
					// COMPANY DETAILS
					builder.append(StringUtils.center(crCompany.getString(3),42) + "\n");
					if (crCompany.getString(4).trim().length() > 0)
						builder.append(StringUtils.center(crCompany.getString(4),42) + "\n");
					if (crCompany.getString(5).trim().length() > 0)
						builder.append(StringUtils.center(crCompany.getString(5),42) + "\n");
					if (crCompany.getString(6).trim().length() > 0)
						builder.append(StringUtils.center(crCompany.getString(6),42) + "\n");
					if (crCompany.getString(7).trim().length() > 0)
						builder.append(StringUtils.center("PIN " + crCompany.getString(7),42) + "\n");

					String strAddress = "";
					// The two parts are joined with a comma only when both are present. For
					// example, "A" and "" give "A", and "A" and "B" give "A,B".
					if (crCompany.getString(16).trim().length() > 0)
						strAddress = crCompany.getString(16).trim();
					if (crCompany.getString(18).trim().length() > 0) {
						if (strAddress.trim().length() > 0) {
							strAddress += "," + crCompany.getString(18).trim();
						} else {
							strAddress = crCompany.getString(18).trim();
						}
					}
					if (strAddress.trim().length() > 0)
						builder.append(StringUtils.center(strAddress,42) + "\n");

					strAddress = "";
					if (crCompany.getString(8).trim().length() > 0)
						strAddress = crCompany.getString(8).trim();
					if (crCompany.getString(9).trim().length() > 0) {
						if (strAddress.trim().length() > 0) {
							strAddress += "," + crCompany.getString(9).trim();
						} else {
							strAddress = crCompany.getString(9).trim();
						}
					}
					if (strAddress.trim().length() > 0)
						builder.append(StringUtils.center(strAddress,42) + "\n");

					if (crCompany.getString(10).trim().length() > 0)
						builder.append(StringUtils.center(crCompany.getString(10).trim(),42) + "\n");
					if (crCompany.getString(12).trim().length() > 0)
						builder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(),42) + "\n");

					if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
						builder.append(StringUtils.center( "EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
					builder.append("\n");

					// The first matching branch picks the title, so "INVOICE" for gstTax 1000 or
					// S4 takes precedence over the tax-invoice check.
					if (permissions.gstTax == 1000 || dbUtils.S4()) {
						builder.append(StringUtils.center("INVOICE",42) + "\n");
					} else if (!dbUtils.x4()) {

						if (dbUtils.W4(ID)) {
							builder.append(StringUtils.center("TAX INVOICE",42) + "\n");
						} else {
							builder.append(StringUtils.center("BILL OF SUPPLY",42) + "\n");
						}
					} else {
						builder.append(StringUtils.center("INVOICE",42) + "\n");
					}

					if (dbUtils.C2() && strSalesMode.equals("Credit")) {
						// A credit sale prints as "(cash sale)" when a linked receipt covers the
						// voucher amount (column 3). For example, amount 100 with RecAMT 100
						// prints cash, and RecAMT 60 prints credit.
						if (RecordId > 0 && crVoucherList.getDouble(3) <= RecAMT)
							builder.append(StringUtils.center("(cash sale)",42) + "\n");
						else
							builder.append(StringUtils.center("(credit sale)",42) + "\n");

					}

					// "(Copy)" is right-aligned and appears only when a print limit is set and E3
					// reports earlier prints.
					if (dbUtils.z1() && printMaxLimit > 0) {
						int printCount = dbUtils.E3(Type, ID);
						if (printCount > 0) {
							builder.append(String.format("%42s", "(Copy)") + "\n");
						}
					}
					builder.append(seperator);
					builder.append("NO." + crVoucherList.getString(0) + "\n");
					builder.append(String.format("%-21s", ("DATE " + crVoucherList.getString(1))));
					builder.append(String.format("%21s", ("TIME " + crVoucherList.getString(2))) + "\n");
					builder.append(seperator);
					builder.append(String.format("%-10s", "Customer : "));
					// Column 5 is the mailing name, or the party when the mailing name is empty.
					// For the "Cash" party, the entered name (column 14) replaces it when it is
					// present.
					builder.append((crVoucherList.getString(5).trim().equals("Cash") && crVoucherList.getString(14).trim().length() > 0 ? crVoucherList.getString(14).trim() : crVoucherList.getString(5)) + "\n");

					if (crVoucherList.getString(6).trim().length() > 0) {
						builder.append(String.format("%-10s", ""));
						builder.append(crVoucherList.getString(6) + "\n");
					}
					if (crVoucherList.getString(7).trim().length() > 0) {
						builder.append(String.format("%-10s", ""));
						builder.append(crVoucherList.getString(7) + "\n");
					}
					if (crVoucherList.getString(8).trim().length() > 0) {
						builder.append(String.format("%-10s", ""));
						builder.append(crVoucherList.getString(8) + "\n");
					}
					if (crVoucherList.getString(11).trim().length() > 0) {
						builder.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : "TRN "));
						builder.append(crVoucherList.getString(11) + "\n");
					}
					builder.append(seperator);

					builder.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db,
							crVoucherList, ID, 10, seperator));

					builder.append(String.format("%-42s", "ItemName-Barcode") + "\n");

					if (dbUtils.L3()) {
						builder.append(String.format("%7s", dbUtils.K3()));
						builder.append(String.format("%7s", "Count") + "\n");
					}

					builder.append(String.format("%12s", "Qty"));
					builder.append(String.format("%12s", "Rate"));
					builder.append(String.format("%18s", "Gross AMT") + "\n");

					builder.append(String.format("%6s", "Tax%"));
					builder.append(String.format("%13s", "TaxAMT"));
					builder.append(String.format("%23s", "Total") + "\n");

					builder.append(seperator);

					boolean blnFreeItems = false;
					// The first pass prints only rows with Qty (column 3) above zero and flags any
					// row with free quantity (column 4). A row with both prints in both sections,
					// and a row with neither prints nowhere.
					for (int rows = 0; rows < crItemDetails.getCount(); rows++) {
						crItemDetails.moveToPosition(rows);
						if (crItemDetails.getDouble(4) > 0)
							blnFreeItems = true;
						if (crItemDetails.getDouble(3) > 0) {

							// The name is followed by ItemCode (column 25).
							builder.append(String.format("%-42s", (crItemDetails.getString(1) + "-" + crItemDetails.getString(25))) + "\n");
							if (dbUtils.A1() && crItemDetails.getString(24).trim().length() > 0) {
								builder.append(String.format("%-42s", crItemDetails.getString(24).trim()) + "\n");
							}
							if (dbUtils.J3() && crItemDetails.getString(22).trim().length() > 0) {
								builder.append(String.format("%7s", crItemDetails.getDouble(23)));
								builder.append(String.format("%7s", crItemDetails.getDouble(24)) + "\n");
							}
							builder.append(
									String.format("%12s", MRApplication.decimal.format(crItemDetails.getDouble(3)) + " " + crItemDetails.getString(5)));
							double rate = crItemDetails.getDouble(6);
							// Gross is the line total before tax (column 17). The printed Total
							// (column 19) adds VatAmt and CESSAmt to it.
							double gross = crItemDetails.getDouble(17);
							builder.append(String.format("%12s", String.format("%." + currencyNOD + "f", rate)));
							builder.append(String.format("%18s", String.format("%." + currencyNOD + "f", gross)) + "\n");

							builder.append(String.format("%6s", MRApplication.decimal.format(crItemDetails.getDouble(7))));
							builder.append(String.format("%13s",
									String.format("%." + currencyNOD + "f", crItemDetails.getDouble(11))));
							builder.append(String.format("%23s",
									String.format("%." + currencyNOD + "f", crItemDetails.getDouble(19))) + "\n");
						}
					}
					if (blnFreeItems) {
						builder.append("*Free Items\n");
						// Free items print their free quantity only. The blank 12 and 18 character
						// fields keep the line at full width.
						for (int rows = 0; rows < crItemDetails.getCount(); rows++) {
							crItemDetails.moveToPosition(rows);
							if (crItemDetails.getDouble(4) > 0) {
								builder.append(String.format("%-42s", crItemDetails.getString(1)) + "\n");
								if (dbUtils.A1() && crItemDetails.getString(24).trim().length() > 0) {
									builder.append(String.format("%-42s", crItemDetails.getString(24).trim()) + "\n");
								}
								builder.append(String.format("%12s", MRApplication.decimal.format(crItemDetails.getDouble(4)) + " "+ crItemDetails.getString(5)));
								builder.append(String.format("%12s", ""));
								builder.append(String.format("%18s", "") + "\n");
							}
						}
					}
					builder.append(seperator);

					// The item cursor is closed only when a voucher row was found.
					crItemDetails.close();

					// Column 1 (IncTotal) adds VatAmt, CESSAmt and ExciseAmt to the line totals,
					// and column 0 is the pre-tax sum of totals.
					crTaxSummary.moveToPosition(0);
					if (dbUtils.I0()) {
						builder.append(String.format("%-20s", "Sub Total"));
						builder.append(String.format("%22s",
								String.format("%." + currencyNOD + "f", crTaxSummary.getDouble(1))) + "\n");
						builder.append(seperator);
					}
					if (permissions.gstTax == 1000 || dbUtils.S4()) {
						builder.append(String.format("%-20s", "S.Total"));
					} else {
						builder.append(String.format("%-20s", "S.Total"));
					}
					builder.append(String.format("%1s", ":"));
					builder.append(String.format("%21s",
							String.format("%." + currencyNOD + "f", crTaxSummary.getDouble(0))) + "\n");
					crTaxSummary.close();

					for (int rows = 0; rows < crLedger.getCount(); rows++) {
						crLedger.moveToPosition(rows);
						builder.append(String.format("%-20s", crLedger.getString(0).trim()));
						builder.append(String.format("%1s", ":"));
						builder.append(String.format("%21s",
								String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");

					}
					crLedger.close();
					builder.append(String.format("%-20s", "Total"));

					// The grand total is the stored voucher amount, not a sum of the printed rows,
					// so rounding differences between the two are not reconciled here.
					builder.append(String.format("%22s",
							String.format("%." + currencyNOD + "f", crVoucherList.getDouble(3))) + "\n");

					if (dbUtils.t()) {
						builder.append(seperator);
						builder.append("Amount(in words) : " + dbUtils.I() + " "
								+ EnglishNumberToWords
										.convert(crVoucherList.getDouble(3))
								+ "\n");
					}
					// Only lines with IGST above zero are summarised, with one row per distinct
					// CGST, SGST and IGST combination. Zero-rated lines never reach the tax
					// summary.
					if (permissions.gstTax != 1000 && !dbUtils.S4() && dbUtils.T0()) {
						Cursor crTaxDetail = db
								.rawQuery(
										"Select "
												+ "SUM(total) tot,CGST,SGST,"
												+ "SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,"
												+ "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,"
												+ "SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST",
										new String[] { String.valueOf(ID), dbUtils.T() });
						if (crTaxDetail != null) {
							if (crTaxDetail.getCount() > 0) {

								builder.append(String.format(seperator));
								builder.append(String.format("%-16s", "TAX SUMMARY") + "\n");
								builder.append(String.format("%-12s", "Tax.Par"));
								builder.append(String.format("%15s", "Value"));
								builder.append(String.format("%15s", "Amount") + "\n");
								for (int rows = 0; rows < crTaxDetail.getCount(); rows++) {
									crTaxDetail.moveToPosition(rows);
									if (permissions.gstTax == 1) {

										// When o1 holds, the tax prints as two lines, CGST and
										// SGST, each showing the same taxable value. Otherwise it
										// prints as one IGST line.
										if (dbUtils.o1(crVoucherList.getInt(4),
												crVoucherList.getString(5), strSalesMode)) {
											builder.append(String.format("%-12s",
													"CGST@" + crTaxDetail.getDouble(1) + "%"));
											builder.append(String.format("%15s",
													String.format("%." + currencyNOD + "f",
															crTaxDetail.getDouble(0))));
											builder.append(String.format("%15s", String.format("%." + currencyNOD + "f",
													crTaxDetail.getDouble(3))) + "\n");
											builder.append(String.format("%-12s",
													"SGST@" + crTaxDetail.getDouble(2) + "%"));
											builder.append(String.format("%15s",
													String.format("%." + currencyNOD + "f",
															crTaxDetail.getDouble(0))));
											builder.append(String.format("%15s", String.format("%." + currencyNOD + "f",
													crTaxDetail.getDouble(4))) + "\n");
										} else {
											builder.append(String.format("%-12s",
													"IGST@" + crTaxDetail.getDouble(6) + "%"));
											builder.append(String.format("%15s",
													String.format("%." + currencyNOD + "f",
															crTaxDetail.getDouble(0))));
											builder.append(String.format("%15s", String.format("%." + currencyNOD + "f",
													crTaxDetail.getDouble(5))) + "\n");
										}
									} else {
										builder.append(String.format("%-12s",
												"VAT@" + crTaxDetail.getDouble(6) + "%"));
										builder.append(String.format("%15s",
												String.format("%." + currencyNOD + "f", crTaxDetail.getDouble(0))));
										builder.append(String.format("%15s", String.format("%." + currencyNOD + "f",
												crTaxDetail.getDouble(5))) + "\n");
									}
								}
							}
							crTaxDetail.close();
						}
					}
					// The payment mode prints only for non-credit sales, and the stored value
					// "Account" is shown as "Card".
					if (!strSalesMode.equals("Credit")) {
						String strRMode = crVoucherList.getString(crVoucherList.getColumnIndexOrThrow("RMode"));
						if (strRMode.length() > 0) {
							builder.append(String.format(seperator));
							builder.append(String.format("%-20s", "Pay. Mode"));
							if (strRMode.equals("Account")) {
								strRMode = "Card";
							}
							builder.append(String.format("%-22s", strRMode) + "\n");
						}

					}
					if (dbUtils.Z0() && crVoucherList.getString(crVoucherList.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
						builder.append(String.format(seperator));
						builder.append("LPO NO :"
								+ crVoucherList.getString(crVoucherList.getColumnIndexOrThrow("LPONO")).trim()
								+ "\n");
						builder.append("LPO DATE :"
								+ crVoucherList.getString(crVoucherList.getColumnIndexOrThrow("LPODATE")).trim()
								+ "\n");
					}
					if (dbUtils.R1()) {
						builder.append("\n");
						builder.append(String.format("%-15s", "Prev.Balance"));
						builder.append(String.format("%1s", ":"));
						double dblPreBAl = dbUtils.m(crVoucherList.getInt(4), Type, ID);
						double dblBal = dbUtils.a(crVoucherList.getInt(4), Type, ID);
						// The sign selects the suffix string, and a negative balance prints as its
						// absolute value. For example, -50 prints as 50.00 with the first suffix,
						// and zero prints without one.
						if (dblPreBAl < 0) {
							builder.append(String.format("%26s", String.format("%." + currencyNOD + "f", dblPreBAl * -1) + " "
									+ getResources().getString(2131886906)) + "\n");
						} else if (dblPreBAl > 0) {
							builder.append(String.format("%26s",
									String.format("%." + currencyNOD + "f", dblPreBAl) + " "
											+ getResources().getString(2131886905)) + "\n");
						} else {
							builder.append(String.format("%26s",
									String.format("%." + currencyNOD + "f", dblPreBAl)) + "\n");
						}
						if (strSalesMode.equals("Credit")) {
							builder.append(String.format("%-15s", "Sales AMT"));
							builder.append(String.format("%1s", ":"));
							builder.append(
									String.format("%26s",
											String
													.format(
															"%." + currencyNOD + "f",
															crVoucherList.getDouble(3)) + " "
													+ getResources().getString(2131886906))
											+ "\n");

							if (RecordId > 0) {
								builder.append(String.format("%-15s", "Rec.AMT"));
								builder.append(String.format("%1s", ":"));
								builder.append(String
										.format("%26s", String
												.format("%." + currencyNOD + "f",
														RecAMT) + " "
												+ getResources().getString(2131886905))
										+ "\n");
								// A receipt linked to a credit sale is added back into the closing
								// balance.
								dblBal = dblBal + RecAMT;
							}
						}
						builder.append(String.format("%-15s", "Balance"));
						builder.append(String.format("%1s", ":"));
						if (dblBal < 0) {
							builder.append(String.format("%26s", String.format("%." + currencyNOD + "f", dblBal * -1) + " "
											+ getResources().getString(2131886906))
									+ "\n");
						} else if (dblBal > 0) {
							builder.append(
									String.format("%26s", (String.format("%." + currencyNOD + "f", dblBal) + " "
											+ getResources().getString(2131886905)))
											+ "\n");
						} else {
							builder.append(String.format("%26s", String.format("%." + currencyNOD +
									"f", dblBal)) + "\n");
						}
					}

					if (dbUtils.K1()) {
						if (crVoucherList.getString(16).trim().length() > 0) {
							builder.append("\n");
							builder.append("Narration : " + crVoucherList.getString(16).trim());
						}

					}

					String strText = dbUtils.C3("SALES",
							crVoucherList.getString(15));
					if (strText.length() > 0) {
						builder.append("\n");
						builder.append(strText);
					}
					if (dbUtils.M2()) {
						builder.append("\n");
						builder.append(String.format("%-21s", "S.MAN :" + dbUtils.D2()));
						builder.append(String.format("%-21s", "R.NAME:") + "\n");
						builder.append(String.format("%-21s", "Mob:" + dbUtils.E2()));
						builder.append(String.format("%-21s", "Mob:") + "\n");
						builder.append(String.format("%-21s", "SIGN:"));
						builder.append(String.format("%-21s", "SIGN:") + "\n");
					}
					if (dbUtils.e2()) {
						builder.append("\n");
						builder.append("Printed on "
								+ MRApplication.dateFormat.format(Calendar.getInstance().getTime())
								+ "\n");

					}

				}
				crVoucherList.close();
			}
			// forcheck is filled only after the whole receipt is built, so on an exception it
			// stays empty, having been cleared at the start.
			forcheck.append(builder);
			builder.delete(0, builder.length());
			return true;
		} catch (Exception ex) {
			// Any failure ends up here and returns false, including a column missing for
			// getColumnIndexOrThrow or a null string being trimmed.
			tvMessage.setText(ex.toString());
			return false;
		}
	}

}
