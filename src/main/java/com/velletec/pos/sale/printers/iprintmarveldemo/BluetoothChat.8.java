package com.velletec.pos.sale.printers.iprintmarveldemo;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

/**
 * Lays out a sales voucher as fixed-width text, 48 characters a line.
 */
public class BluetoothChat extends BaseActivity implements View.OnClickListener {

	/**
	 * seperator starts empty, so separator lines print nothing unless it is set.
	 */
	private String Type, seperator = "";
	private int ID, currencyNOD, printMaxLimit;
	private Cursor crCompany = null;
	private TextView tvMessage;
	private ApplicationPermissions permissions;
	private StringBuilder forcheck;
	/**
	 * Builds the receipt text for sales voucher ID of the current company, using "<0x0A>" as the
	 * line-end marker, and appends it to forcheck. Returns false after any exception, otherwise
	 * true, including when no master row matches.
	 */
	private boolean creatSalesData() {
		StringBuilder elements = new StringBuilder();

		try {
			// The LEFT JOIN keeps sales without a receipt, and RecId and RecAMT then read as 0.
			// Party falls back to sm.Party when MailingName is empty.
			Cursor crSalesMaster = db
					.rawQuery(
							"Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?",
							new String[] { String.valueOf(ID), dbUtils.T() });

			// The rounding digits are spliced into the SQL text, so currencyNOD must be a plain
			// non-negative integer. Adding 0.00000000000009 before round() lifts halves that a
			// double stores slightly low: 2.675 is held as 2.67499999... and would round to 2.67,
			// but with the nudge it gives 2.68. IncRate is enteredRate as stored for inclusive
			// settings, otherwise enteredRate*(1+(IGST+CESS)/100), so 100 at IGST 18 and CESS 0
			// gives 118. Later reads use column positions from this select list (3 Qty, 4 fQty, 5
			// Unit, 17 total, 18 IncRate, 19 InTotalAmt, 21 SecondUnit, 22/23 digits, 31/33
			// converted qty, 35 RateUnit), so adding or reordering columns shifts them.
			Cursor crSalesDetails = db
					.rawQuery(
							"Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"
									+ currencyNOD
									+ ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"
									+ currencyNOD
									+ ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
							new String[] { String.valueOf(ID) });

			String LTable;

			if (permissions.taxSeprate == 1) {
				LTable = "SalesLedgerDetails2";
			} else {
				LTable = "SalesLedgerDetails";
			}

			// The table name is spliced into the SQL, but only from the two literals above.
			// Amount>0 OR Amount<0 drops rows whose Amount is zero or NULL.
			Cursor crSalesLedger = db
					.rawQuery(
							"Select Ledger,ifnull(Rate,0) as Rate,Amount from "
									+ LTable
									+ " where MID=? and (Amount>0 OR Amount<0)",
							new String[] { String.valueOf(ID) });

			Cursor crSalesTot = db
					.rawQuery(
							"Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?",
							new String[] { String.valueOf(ID) });

			if (crSalesMaster != null) {
				if (crSalesMaster.getCount() > 0) {
					elements.delete(0, elements.length());
					String salesmode = "Credit";

					// crCompany must already hold at least one row. getString reads the current
					// row, so the cursor is moved to the first row before reading.
					crCompany.moveToPosition(0);
					crSalesMaster.moveToPosition(0);

					// An empty SalesMode leaves the default "Credit".
					if (crSalesMaster.getString(
							crSalesMaster.getColumnIndexOrThrow("SalesMode"))
							.length() > 0) {
						salesmode = crSalesMaster
								.getString(crSalesMaster
										.getColumnIndexOrThrow("SalesMode"));
					}

					int RecId = crSalesMaster
							.getInt(crSalesMaster
									.getColumnIndexOrThrow("RecId"));
					double RecAMT = crSalesMaster
							.getDouble(crSalesMaster
									.getColumnIndexOrThrow("RecAMT"));

					elements.append(crCompany.getString(3) + "<0x0A>"); // cmpname

					if (crCompany.getString(4).trim().length() > 0) {
						elements.append(crCompany.getString(4) + "<0x0A>");// add1
					}

					if (crCompany.getString(5).trim().length() > 0) {
						elements.append(crCompany.getString(5) + "<0x0A>"); // add2
					}

					if (crCompany.getString(6).trim().length() > 0) {
						elements.append(crCompany.getString(6) + "<0x0A>"); // add3
					}

					if (crCompany.getString(7).trim().length() > 0) {
						elements.append("PIN " + crCompany.getString(7)
								+ "<0x0A>"); // pin
					}

					// Joins columns 16 and 18 with a comma and leaves out empty parts: "A" and "B"
					// give "A,B", while "A" and "" give "A".
					String comloc = "";

					if (crCompany.getString(16).trim().length() > 0) {
						comloc = crCompany.getString(16).trim();
					}

					if (crCompany.getString(18).trim().length() > 0) {
						if (comloc.trim().length() > 0) {
							comloc = comloc + "," + crCompany.getString(18).trim();// comloc
						} else {
							comloc = crCompany.getString(18).trim();
						}
					}

					if (comloc.trim().length() > 0) {
						elements.append(comloc + "<0x0A>");
					}

					comloc = "";

					if (crCompany.getString(8).trim().length() > 0) {
						comloc = crCompany.getString(8).trim();// comloc
					}

					if (crCompany.getString(9).trim().length() > 0) {
						if (comloc.trim().length() > 0) {
							comloc = comloc + "," + crCompany.getString(9).trim();// comloc
						} else {
							comloc = crCompany.getString(9).trim();
						}
					}

					if (comloc.trim().length() > 0) {
						elements.append(comloc + "<0x0A>");
					}

					if (crCompany.getString(10).trim().length() > 0) {
						elements.append(crCompany.getString(10).trim()
								+ "<0x0A>"); // MOB
					}

					if (crCompany.getString(12).trim().length() > 0) {
						if (permissions.gstTax == 1) {
							elements.append("GSTIN ");
						} else {
							elements.append("TRN ");
						}
						
						elements.append(crCompany.getString(12).trim() + "<0x0A>"); // GSTIN

					}
					
					if (permissions.EXCS == 1) {
						if ((crCompany.getString(39).trim().length() > 0)) {
							elements.append("EXCISE NO:"
									+ crCompany.getString(39).trim()
									+ "<0x0A>"); // License No
						}
					}

					elements.append("<0x0A>");						 

					if (permissions.gstTax == 1000 || dbUtils.S4()) {
						elements.append("INVOICE<0x0A>");
					} else if (dbUtils.x4()) {
						elements.append("INVOICE<0x0A>");
					} else {
						if (dbUtils.W4(ID)) {
							elements.append("TAX INVOICE<0x0A>");
						} else {
							elements.append("BILL OF SUPPLY<0x0A>");
						}
					}

					if (dbUtils.C2()
							&& salesmode.equals("Credit")) {
						// Column 3 is VoucherAmount. A credit-mode sale still prints as a cash
						// sale when a linked receipt exists and its amount is at least the voucher
						// amount.
						if (RecId > 0 && crSalesMaster.getDouble(3) <= RecAMT) {
							elements.append("(cash sale)<0x0A>");
						} else {
							elements.append("(credit sale)<0x0A>");
						}
					}

					//COPY ID//

					if (dbUtils.z1() && printMaxLimit > 0) {
						// The Copy marker needs both z1 and a positive printMaxLimit, and appears
						// when E3 for this Type and ID returns more than zero. "%48s" right-aligns
						// it across the full width.
						long printCount = dbUtils.E3(Type, ID);
						
						if (printCount > 0) {
							elements.append(String.format("%48s", "(Copy)") + "<0x0A>");
						}
					}

					elements.append(seperator);

					StringBuilder billNo = new StringBuilder("NO."
							+ crSalesMaster.getString(0));

					billNo.append("<0x0A>"); // BILL NO

					elements.append(billNo);

					StringBuilder billDate = new StringBuilder(String.format(
							"%-24s",
							"DATE " + crSalesMaster.getString(1)));
					billDate.append(String.format("%24s", "TIME "
							+ crSalesMaster.getString(2))); // Date
					// Time
					elements.append(billDate);

					elements.append(seperator);

					elements.append(String.format("%-10s", "Customer : ")); // From

					// For the party named "Cash", EnteredName is printed instead when one was
					// entered.
					if (!crSalesMaster.getString(5).trim().equals("Cash")) {
						elements.append(crSalesMaster.getString(5) + "<0x0A>");
					} else {
						if (crSalesMaster.getString(14).trim().length() > 0) {
							elements.append(crSalesMaster.getString(14).trim()
									+ "<0x0A>");
						} else {
							elements.append(crSalesMaster.getString(5)
									+ "<0x0A>");
						}
					}

					if (crSalesMaster.getString(6).trim().length() > 0) {
						elements.append(String.format("%-10s", ""));
						elements.append(crSalesMaster.getString(6) + "<0x0A>"); // Address
																	// 1
					}

					if (crSalesMaster.getString(7).trim().length() > 0) {
						elements.append(String.format("%-10s", ""));
						elements.append(crSalesMaster.getString(7) + "<0x0A>"); // Address
																	// 2
					}

					if (crSalesMaster.getString(8).trim().length() > 0) {
						elements.append(String.format("%-10s", ""));
						elements.append(crSalesMaster.getString(8) + "<0x0A>"); // Address3
					}

					if (crSalesMaster.getString(11).trim().length() > 0) {
						if (permissions.gstTax == 1) {
							elements.append(String.format("%-10s", "GSTIN "));
						} else {
							elements.append(String.format("%-10s", "TRN "));
						}
						elements.append(crSalesMaster.getString(11) + "<0x0A>");// GSTNO
					}

					elements.append(seperator);
					
					//Consignee Details
					
					elements.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db,crSalesMaster, ID, 10, seperator));
					

					// Header and item fields add up to 48 characters a line: 5+43 for number and
					// name, then 7+6+13+5+17 for Qty, Tax or Unit, rate, Disc and Amount. A width
					// changed here needs the same change in the item rows below. String.format
					// pads but never truncates, so a longer value pushes the later fields right.
					elements.append(String.format("%-5s", "Sln"));
					elements.append(String.format("%-43s", "ItemName"));
					
					if (dbUtils.L3()) {
						elements.append(String.format("%7s",dbUtils.K3()));
						elements.append(String.format("%7s", "Count") + "<0x0A>");
					}
					
					elements.append(String.format("%7s", "Qty"));

					String fLine = "Rate";

					if (permissions.gstTax == 1000 || dbUtils.S4()) {

						elements.append(String.format("%6s", "Unit"));
					} else {
						elements.append(String.format("%6s", "Tax"));

						if (dbUtils.I0()
								&& !dbUtils.g2()) {
							fLine = "Inc.Rate";
						}
					}

					elements.append(String.format("%13s", fLine));

					elements.append(String.format("%5s", "Disc"));
					elements.append(String.format("%17s", "Amount"));

					// With g2, a second header line names the inclusive columns and blanks the
					// Qty, Tax and Disc positions so each label sits under its column.
					if (dbUtils.g2()
							&& permissions.gstTax != 1000
							&& !dbUtils.S4()) {
						elements.append(String.format("%7s", ""));
						elements.append(String.format("%6s", ""));
						elements.append(String.format("%13s", "Inc.Rate"));
						elements.append(String.format("%5s", ""));
						elements.append(String.format("%17s", "Inc.Amount")
								+ "<0x0A>");
					}

					elements.append(seperator);

					int count = 0;
					boolean isFree = false;
					double inRate = 0;
					for (int i = 0; i < crSalesDetails.getCount(); i++) {

						crSalesDetails.moveToPosition(i);

						// A row with fQty>0 is listed again in the free section. It gets a serial
						// number here only when Qty>0, so a wholly free row appears only under
						// "*Free Items". Lines are numbered by count, not i, so skipped rows leave
						// no gap in the numbering.
						if (crSalesDetails.getDouble(4) > 0) {
							isFree = true;
						}

						if (crSalesDetails.getDouble(3) > 0) {
							count += 1;

							elements.append(String.format("%-5s", count + ""));
							elements.append(String.format("%-43s",
									crSalesDetails.getString(1)));
							
							if (dbUtils.J3()) {
								if (crSalesDetails.getString(26).trim().length()>0) {
									elements.append(crSalesDetails.getDouble(27) > 0 ? String
											.format("%7s",crSalesDetails.getDouble(27)) : "");
									elements.append((crSalesDetails.getDouble(28) > 0 ? String
											.format("%7s",crSalesDetails.getDouble(28)) : "")
											+ "<0x0A>");
								}
							}

							// Quantity decimals come from MUNOD, or from ALTUNOD when the line's
							// Unit matches SecondUnit. Both default to 3 through ifnull.
							int NOD1 = crSalesDetails.getInt(22);
							if (crSalesDetails.getString(5).trim()
									.equals(crSalesDetails.getString(21))) {
								NOD1 = crSalesDetails.getInt(23);
							}

							elements.append(String.format("%7s",String.format("%." + NOD1 + "f",crSalesDetails.getDouble(3))));

							if (permissions.gstTax == 1000 || dbUtils.S4()) {
								elements.append(String.format("%6s",crSalesDetails.getString(5)));
							} else {
								// The tax column shows the IGST rate.
								elements.append(String.format("%6s", MRApplication.decimal
										.format(crSalesDetails.getDouble(8))));
							}

							double Rate = crSalesDetails.getDouble(6);

							double Amount = crSalesDetails.getDouble(17);

							// Rate and Amount default to the stored Rate and total. The inclusive
							// figures replace them only in tax mode, when I0 holds and g2 does
							// not.
							if (permissions.gstTax != 1000
									&& !dbUtils.S4()) {
								if (dbUtils.I0()
										&& !dbUtils.g2()) {
									Rate = crSalesDetails.getDouble(18);

									// With EnteredDisc above zero the stored InTotalAmt is
									// printed. Otherwise Amount is rebuilt as Qty*IncRate, e.g. 2
									// × 59.00 = 118.00.
									if (crSalesDetails.getDouble(14) > 0) {
										Amount = crSalesDetails.getDouble(19);
									} else {
										Amount = crSalesDetails.getDouble(3)
												* Rate;
									}

								}
							}

							elements.append(String.format("%13s", String
									.format("%." + currencyNOD + "f", Rate)));
							elements.append(String.format("%5s",
									MRApplication.decimal.format(crSalesDetails.getDouble(10))));
							elements.append(String.format("%17s",
									String.format("%." + currencyNOD + "f",
											Amount)));

							if (dbUtils.g2()
									&& permissions.gstTax != 1000
									&& !dbUtils.S4()) {

								double Qty = 0;

								// The quantity for the inclusive rate is ConvQty when RateUnit
								// equals FirstUnit, else AConvQty. InTotalAmt 118 over a quantity
								// of 2 gives 59 before c5 with currencyNOD. A quantity of 0 skips
								// the division, which in double arithmetic would yield Infinity or
								// NaN.
								if (crSalesDetails
										.getString(35)
										.equals(crSalesDetails.getString(20))) {
									Qty = crSalesDetails.getDouble(31);
								} else {
									Qty = crSalesDetails.getDouble(33);
								}

								if (Qty > 0) {
									inRate = dbUtils.c5(crSalesDetails.getDouble(19) / Qty, currencyNOD);
								} else {
									inRate = 0;
								}

								elements.append(String.format("%7s", ""));
								elements.append(String.format("%6s", ""));
								elements.append(String.format("%13s", String
										.format("%." + currencyNOD + "f",
												inRate)));
								elements.append(String.format("%5s", ""));
								elements.append(String.format("%17s",
										String.format("%." + currencyNOD
												+ "f", crSalesDetails.getDouble(19)))
										+ "<0x0A>");
							}
						}
					}

					// Free rows are marked "**" and show only their free quantity, with the other
					// columns left blank.
					if (isFree) {
						elements.append("*Free Items<0x0A>");

						for (int i = 0; i < crSalesDetails.getCount(); i++) {

							crSalesDetails.moveToPosition(i);

							if (crSalesDetails.getDouble(4) > 0) {
								elements.append(String.format("%-5s", "**"));
								elements.append(String.format("%-43s",
										crSalesDetails.getString(1)));

								int NOD1 = crSalesDetails.getInt(22);
								if (crSalesDetails.getString(5).trim()
										.equals(crSalesDetails.getString(21))) {
									NOD1 = crSalesDetails.getInt(23);
								}

								elements.append(String.format("%7s", String
										.format("%." + NOD1 + "f",
												crSalesDetails.getDouble(4))));
								elements.append(String.format("%6s", ""));
								elements.append(String.format("%13s", ""));
								elements.append(String.format("%5s", ""));
								elements.append(String.format("%17s", ""));
							}
						}
					}

					elements.append(seperator);

					crSalesDetails.close();

					// An aggregate SELECT without GROUP BY always yields one row, so position 0
					// exists even when the voucher has no detail rows. SUM then gives NULL.
					crSalesTot.moveToPosition(0);

					// When I0 holds, an extra Sub Total from column 1 (total plus VatAmt, CESSAmt
					// and ExciseAmt) comes before the taxable amount.
					if (dbUtils.I0()) {
						elements.append(String.format("%-6s", ""));
						elements.append(String.format("%-12s", "Sub Total"));
						elements.append(String.format("%30s", String.format(
								"%." + currencyNOD + "f",
								crSalesTot.getDouble(1))));
						elements.append(seperator);
					}

					if (permissions.gstTax == 1000 || dbUtils.S4()) {
						elements.append(String.format("%-6s", ""));
						elements.append(String.format("%-12s", "Sub Total"));
					} else {
						elements.append(String.format("%-6s", ""));
						elements.append(String.format("%-12s", "Taxable Amt"));
					}

					elements.append(String.format("%8s", ":"));
					elements.append(String.format("%22s", String.format("%."
							+ currencyNOD + "f", crSalesTot.getDouble(0))));

					crSalesTot.close();

					for (int i = 0; i < crSalesLedger.getCount(); i++) {
						crSalesLedger.moveToPosition(i);

						elements.append(String.format("%-6s", ""));
						elements.append(String.format("%-12s", crSalesLedger
								.getString(0).trim()));
						elements.append(String.format("%8s", ":"));
						elements.append(String.format("%22s", String.format(
								"%." + currencyNOD + "f",
								crSalesLedger.getDouble(2))));
					}

					crSalesLedger.close();

					// Total is printed from VoucherAmount, not from the sums above.
					elements.append(String.format("%-6s", ""));
					elements.append(String.format("%-12s", "Total"));
					elements.append(String.format("%30s", String.format("%."
							+ currencyNOD + "f",
							crSalesMaster.getDouble(3))));

					if (dbUtils.t()) {
						elements.append(seperator);
						elements.append("Amount(in words) : " + dbUtils.I() + " "
								+ EnglishNumberToWords.convert(crSalesMaster
										.getDouble(3)) + "<0x0A>");
						elements.append(seperator);
					}

					if (permissions.gstTax != 1000 && !dbUtils.S4()) {
						if (dbUtils.T0()) {

							// Tax is rounded per detail row before SUM, so each printed amount
							// equals the sum of rounded line taxes. Two rows of 0.25 at CGST 9
							// give 0.02 each, 0.04 in all, where rounding the summed 0.045 would
							// give 0.05. Only rows with IGST>0 appear, one line per distinct
							// CGST/SGST/IGST set. Result columns are 0 taxable total, 3 CGST, 4
							// SGST, 5 IGST amount and 6 IGST rate.
							Cursor crTax = db
									.rawQuery(
											"Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"
													+ currencyNOD
													+ ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"
													+ currencyNOD
													+ ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"
													+ currencyNOD
													+ ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST",
											new String[] { String.valueOf(ID),
													dbUtils.T() });

							if (crTax != null) {
								if (crTax.getCount() > 0) {
									elements.append(String.format(seperator));
									elements.append(String
											.format("%-16s", "TAX SUMMARY")
											+ "<0x0A>");

									elements.append(String.format("%-10s",
											"Tax.Par"));
									elements.append(String.format("%16s",
											"Value"));
									elements.append(String.format("%16s",
											"Amount") + "<0x0A>");

									for (int j = 0; j < crTax.getCount(); j++) {
										crTax.moveToPosition(j);

										if (permissions.gstTax == 1) {

											// When o1 returns true, each rate prints as a CGST and
											// SGST pair, otherwise as a single IGST line.
											if (dbUtils.o1(crSalesMaster.getInt(4),crSalesMaster.getString(5), salesmode)) {
												elements.append(String.format(
														"%-10s", "CGST@"
																+ crTax.getDouble(1)
																+ "%"));
												elements.append(String
														.format("%16s",
																String.format(
																				"%."
																						+ currencyNOD
																						+ "f",
																				crTax.getDouble(0))));
												elements.append(String
														.format("%16s",
																String.format(
																				"%."
																						+ currencyNOD
																						+ "f",
																				crTax.getDouble(3)))
														+ "<0x0A>");

												elements.append(String.format(
														"%-10s", "SGST@"
																+ crTax.getDouble(2)
																+ "%"));
												elements.append(String
														.format("%16s",
																String.format(
																				"%."
																						+ currencyNOD
																						+ "f",
																				crTax.getDouble(0))));
												elements.append(String
														.format("%16s",
																String.format(
																				"%."
																						+ currencyNOD
																						+ "f",
																				crTax.getDouble(4)))
														+ "<0x0A>");
											} else {
												elements.append(String.format(
														"%-10s", "IGST@"
																+ crTax.getDouble(6)
																+ "%"));
												elements.append(String
														.format("%16s",
																String.format(
																				"%."
																						+ currencyNOD
																						+ "f",
																				crTax.getDouble(0))));
												elements.append(String
														.format("%16s",
																String.format(
																				"%."
																						+ currencyNOD
																						+ "f",
																				crTax.getDouble(5)))
														+ "<0x0A>");
											}
										} else {
											// Outside GST, the IGST rate and amount columns are
											// printed under the VAT label.
											elements.append(String.format(
													"%-10s", "VAT@"
															+ crTax.getDouble(6)
															+ "%"));
											elements.append(String
													.format("%16s",
															String.format(
																			"%."
																					+ currencyNOD
																					+ "f",
																			crTax.getDouble(0))));
											elements.append(String
													.format("%16s",
															String.format(
																			"%."
																					+ currencyNOD
																					+ "f",
																			crTax.getDouble(5)))
													+ "<0x0A>");
										}
									}
								}

								crTax.close();
							}
						}
					}

					// Payment Mode

					if (!salesmode.equals("Credit")) {

						String rMode = crSalesMaster.getString(crSalesMaster
								.getColumnIndexOrThrow("RMode"));

						if (rMode.length() > 0) {

							elements.append(String.format(seperator));

							elements.append(String.format("%-16s",
									"Payment Mode"));

							// Payment mode "Account" is printed as "Card".
							if (rMode.equals("Account")) {
								rMode = "Card";
							}
							elements.append(String.format("%-26s", rMode)
									+ "<0x0A>");
						}
					}

					// LPONO details

					if (dbUtils.Z0()) {
						String LPONO = crSalesMaster
								.getString(crSalesMaster
										.getColumnIndexOrThrow("LPONO")).trim();
						if (LPONO.trim().length() > 0) {
							elements.append(String.format(seperator));
							elements.append("LPO NO :"
									+ LPONO
									+ "\n");
							elements.append("LPO DATE :"
									+
									crSalesMaster
											.getString(
													crSalesMaster
															.getColumnIndexOrThrow("LPODATE"))
									.trim() + "\n");
						}

					}

					// Balance

					if (dbUtils.R1()) {
						elements.append("<0x0A>");

						elements.append(String.format("%-12s", "Prev.Balance"));
						elements.append(String.format("%5s", ":"));

						// Negative balances print as positive figures followed by Crstr, positive
						// ones by Drstr, and zero without a suffix.
						double PrevBal = dbUtils.m(crSalesMaster
								.getInt(4), Type, ID);
						double Bal = dbUtils.a(
								crSalesMaster.getInt(4),
								Type, ID);

						if (PrevBal < 0) {
							elements.append(String.format("%30s",
									(String.format("%." + currencyNOD + "f",
											PrevBal * -1) + " " + getResources()
											.getString(R.string.Crstr)))
											+ "<0x0A>");
						} else if (PrevBal > 0) {
							elements.append(String.format("%30s",
									(String.format("%." + currencyNOD + "f",
											PrevBal) + " " + getResources()
											.getString(R.string.Drstr)))
											+ "<0x0A>");
						} else {
							elements.append(String.format("%30s",
									(String.format("%." + currencyNOD + "f",
											PrevBal))) + "<0x0A>");
						}

						if (salesmode.equals("Credit")) {

							elements.append(String.format("%-12s", "Sales AMT"));
							elements.append(String.format("%5s", ":"));
							elements.append(String.format(
									"%30s",
									(String.format("%." + currencyNOD + "f",
											crSalesMaster.getDouble(3))))
											+ "<0x0A>");

							if (RecId > 0) {
								elements.append(String.format("%-12s",
										"Rec.AMT"));
								elements.append(String.format("%5s", ":"));
								elements.append(String.format(
										"%30s",
										(String.format("%." + currencyNOD
												+ "f", RecAMT))) + "<0x0A>");
								// For a credit sale with a linked receipt, RecAMT is added to the
								// balance returned by a, after the receipt line has been printed.
								Bal = Bal + RecAMT;
							}
						}

						elements.append(String.format("%-12s", "Balance"));
						elements.append(String.format("%5s", ":"));

						if (Bal < 0) {
							elements.append(String.format("%30s",
									(String.format("%." + currencyNOD + "f",
											Bal * -1) + " " + getResources()
											.getString(R.string.Crstr)))
											+ "<0x0A>");
						} else if (Bal > 0) {
							elements.append(String.format("%30s",
									(String.format("%." + currencyNOD + "f", Bal)
											+ " " + getResources().getString(R.string.Drstr))) + "<0x0A>");
						} else {
							elements.append(String.format("%30s",
									(String.format("%." + currencyNOD + "f",
											Bal))) + "<0x0A>");
						}
					}

					if (dbUtils.K1()) {
						if (crSalesMaster.getString(16).trim().length() > 0) {
							elements.append("<0x0A>");
							elements.append("Narration : "
									+ crSalesMaster.getString(16).trim());
						}
					}

					String FText = dbUtils.C3("SALES",crSalesMaster.getString(15));
					
					if (FText.length() > 0) {
						elements.append("<0x0A>");
						elements.append(FText);
					}

					if (dbUtils.e2()) {
						elements.append("<0x0A>");
						elements.append("Printed on "
								+ MRApplication.dateFormat.format(Calendar.getInstance()
										.getTime()) + "<0x0A>");
					}
				}
				crSalesMaster.close();
			}
			// The built text reaches forcheck only after every step has succeeded, so forcheck
			// must be set beforehand.
			forcheck.append(elements);
			
			elements.delete(0, elements.length());
			
		} catch (Exception e) {
			// Any exception, including a missing column from getColumnIndexOrThrow, is shown in
			// tvMessage and returns false, leaving forcheck unchanged.
			tvMessage.setText(e.toString());
			return false;

		}
		return true;
	}

	
}
