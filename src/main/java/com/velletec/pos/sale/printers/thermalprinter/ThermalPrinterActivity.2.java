package com.velletec.pos.sale.printers.thermalprinter;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Locale;

public class ThermalPrinterActivity extends BaseActivity implements
		View.OnClickListener {

	private ApplicationPermissions permissions;
	private TextView tvMessage;

	/**
	 * Holds the finished receipt text for the caller to read.
	 */
	private StringBuilder forcheck = new StringBuilder();
	private String seperator = "";
	private Cursor crCompany = null;
	/**
	 * The number of money decimals. It is used both in SQL rounding and in every amount format.
	 */
	private int currencyNOD = 2;


	private int ID;

	/**
	 * Builds the receipt text for voucher ID into forcheck on a 48-column layout. It returns false
	 * and shows the exception text in tvMessage on any failure, and true otherwise, even when no
	 * voucher row is found.
	 */
	private boolean creatEstimateSalesData() {
		StringBuilder temp = new StringBuilder();
		// Cleared first so a repeated call does not append to an earlier receipt.
		forcheck.delete(0, forcheck.length());
		Cursor crMaster, crDetails, crLedger, crTotal;
		boolean labelPrint = dbUtils.isRemoveItemNameText();
		String itemToRemove = dbUtils.getItemNameTextToRemove().trim()
				.toUpperCase(Locale.ROOT);

		try {
			// When item name removal is on, names are uppercased and the configured text is
			// stripped. Either way the name stays at column 1.
			String strItemSwft = labelPrint ? "replace(upper(sd.ItemName),'"
					+ itemToRemove + "','')" : "sd.ItemName";

			// Read by position below: 1 date, 2 time, 3 voucher amount, 5 party (the mailing name
			// unless it is empty), 6 to 8 address, 11 GSTIN, 14 entered name.
			crMaster = db.rawQuery(
					"Select VoucherNo,"
							+ "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
							+ "STRFTIME('%H:%M',VoucherDate) as VoucherTime,"
							+ "VoucherAmount,"
							+ "PartyID,"
							+ "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,"
							+ "ifnull(Address,'') as Address,"
							+ "ifnull(Address2,'') as Address2,"
							+ "ifnull(Address3,'') as Address3,"
							+ "Email,Mob,GSTIN,State,SalesMode,EnteredName from SalesMaster  where _id =? and CompanyId=?",
					new String[] { String.valueOf(ID), dbUtils.getCompanyId() });

			// Later code reads these columns by position (1 name, 3 Qty, 4 fQty, 5 Unit, 10 disc,
			// 18 IncRate, 19 InTotalAmt, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 24 LItemName, 26 to
			// 28 extra field), so adding or reordering columns shifts every read below.
			crDetails = db
					.rawQuery(
							"Select sd.ItemID,"
									+ strItemSwft
									+ ","
									+ "sd.HSN,sd.Qty,sd.fQty,"
									+ "sd.Unit,sd.Rate,sd.Vat,"
									+ "sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,"
									+ "sd.eneteredQty,sd.enteredfQty,"
									+ "sd.total,"
									+ "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"
									+ currencyNOD
									+ ")"
									+ " ELSE "
									+ "round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"
									+ currencyNOD
									+ ")"
									+ " END as IncRate,"
									+ "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,"
									+ "ifnull(im.FirstUnit,im.Unit) as FirstUnit,"
									+ "ifnull(im.SecondUnit,im.Unit) as SecondUnit,"
									+ "ifnull(im.MUNOD,3) as MUNOD,"
									+ "ifnull(im.ALTUNOD,3) as ALTUNOD,"
									+ "ifnull(sd.LItemName,'') as LItemName,"
									+ "im.ItemCode,"
									+ "ifnull(XField,'')," 
									+ "ifnull(XQty,0)," 
									+ "ifnull(XCount,0)," 
									+ "ifnull(sd.Excise,0),"
									+ "ifnull(sd.ExciseAmt,0),"
									+ "ifnull(ConvQty,Qty) as ConvQty,"
									+ "ifnull(FConvQty,fQty) as FConvQty,"
									+ "ifnull(AConvQty,Qty) as AConvQty,"
									+ "ifnull(AFConvQty,fQty) as AFConvQty,"
									+ "ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
							new String[] { String.valueOf(ID) });

			// The discount ledger is read from a different table when taxSeprate is 1.
			String strSlTable = permissions.taxSeprate == 1 ? "SalesLedgerDetails2"
					: "SalesLedgerDetails";

			crLedger = db
					.rawQuery(
							"Select Ledger,ifnull(Rate,0) as Rate,Amount from "
									+ strSlTable
									+ " where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ",
							new String[] { String.valueOf(ID) });


			// The sub total includes tax, cess and excise on every detail line, including
			// free-only lines.
			crTotal = db
					.rawQuery(
							"Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?",
							new String[] { String.valueOf(ID) });

			if (crMaster != null) {
				if (crMaster.getCount() > 0) {
					temp.delete(0, temp.length());
					// crCompany must already hold a row. If it is still null, the exception goes
					// to the catch and the method returns false.
					crCompany.moveToPosition(0);
					crMaster.moveToPosition(0);
					crMaster.getString(13).trim();

					if (dbUtils.getPrintHeader().length() > 0) {
						temp.append(StringUtils.center(
								dbUtils.getPrintHeader(), 48) + "\n");
					}

					temp.append(StringUtils.center(dbUtils.getPrintTitle(), 48)
							+ "\n");
					temp.append(seperator);

					boolean otherDetails = false;
					if (dbUtils.isPrintVoucherNo()) {
						temp.append("NO." + crMaster.getString(0) + "\n");
						otherDetails = true;
					}

					if (dbUtils.isPrintDateTime()) {
						// Date is left-aligned and time is right-aligned in 24 columns each,
						// filling the 48-column line.
						temp.append(String.format(
								"%-24s",
								new Object[] { "DATE "
										+ crMaster.getString(1) }));
						temp.append(new StringBuilder().append(
								String.format("%24s", new Object[] { "TIME "
										+ crMaster.getString(2) }))
								.append("\n").toString());

						otherDetails = true;
					}

					if (otherDetails) {
						temp.append(seperator);
					}

					if (dbUtils.isPrintCustomer()) {
						temp.append(String.format("%-10s",
								new Object[] { "Customer : " }));
						// For a "Cash" party, the entered name is printed when one exists.
						temp.append((crMaster.getString(5).trim().equals("Cash") && crMaster
								.getString(14).trim()
								.length() > 0) ? crMaster.getString(14)
								.trim() : crMaster.getString(5)).append("\n");
						if (crMaster.getString(6).trim().length() > 0) {
							temp.append(String.format("%-10s",
									new Object[] { "" }));
							temp.append(crMaster.getString(6) + "\n");
						}
						if (crMaster.getString(7).trim().length() > 0) {
							temp.append(String.format("%-10s",
									new Object[] { "" }));
							temp.append(crMaster.getString(7) + "\n");
						}
						if (crMaster.getString(8).trim().length() > 0) {
							temp.append(String.format("%-10s",
									new Object[] { "" }));
							temp.append(crMaster.getString(8) + "\n");
						}
						// The number is labelled GSTIN under GST tax and TRN otherwise.
						if (crMaster.getString(11).trim().length() > 0) {
							String gstTrn = "";
							if (permissions.gstTax == 1) {
								gstTrn = "GSTIN ";
							} else {
								gstTrn = "TRN ";
							}

							temp.append(String.format("%-10s",
									new Object[] { gstTrn }));
							temp.append(crMaster.getString(11) + "\n");
						}
						temp.append(seperator);
					}

					temp.append(String.format("%-5s", new Object[] { "Sln" }));
					temp.append(new StringBuilder().append(
							String.format("%-43s",
									new Object[] { "ItemName" })).append("\n")
							.toString());

					if (dbUtils.isPrintExtraField()) {
						temp.append(String.format("%7s",
								new Object[] {dbUtils.getExtraFieldCaption() }));
						temp.append(String.format("%7s",
								new Object[] { "Count" }) + "\n");
					}

					// The column widths 7+6+13+5+17 add up to 48 and match the widths of each item
					// row below.
					temp.append(String.format("%7s", new Object[] { "Qty" }));
					temp.append(String.format("%6s", new Object[] { "Unit" }));
					temp.append(String.format("%13s", new Object[] { "Rate" }));
					temp.append(String.format("%5s", new Object[] { "Disc" }));
					temp.append(new StringBuilder().append(
							String.format("%17s", new Object[] { "Amount" }))
							.append("\n").toString());

					temp.append(seperator);

					int freeItems = 0, itemCount = 0;

					for (int i = 0; i < crDetails.getCount(); i++) {
						crDetails.moveToPosition(i);

						// The first pass only records whether any free quantity exists, so the
						// Free Items heading is printed once and only when needed.
						if (crDetails.getDouble(4) > 0) {
							freeItems = 1;
						}

						// Only lines with a paid quantity are numbered and listed here. A line
						// with only a free quantity appears only under Free Items.
						if (crDetails.getDouble(3) > 0) {
							itemCount = itemCount + 1;
							temp.append(String.format("%-5s",
									new Object[] { "" + itemCount  }));
							temp.append(new StringBuilder().append(
									String.format("%-43s",
											new Object[] { crDetails.getString(1) }))
									.append("\n").toString());

							if (BaseActivity.dbUtils.isPrintLocalItemName()
									&& crDetails.getString(24).trim().length() > 0) {
								temp.append(String.format("%-5s",
										new Object[] { "" }));
								temp.append(new StringBuilder()
										.append(String.format("%-43s",
												new Object[] { crDetails.getString(24).trim() }))
										.append("\n").toString());
							}

							if (BaseActivity.dbUtils.isPrintExtraQty() && crDetails.getString(26).trim().length() > 0) {
								temp.append(crDetails.getDouble(27) > 0 ? String.format("%7s", new Object[] { crDetails.getDouble(27) }) : "");

								temp.append(new StringBuilder()
										.append(crDetails.getDouble(28) > 0 ? String.format("%7s", new Object[] { crDetails.getDouble(28) }) : "")
										.append("\n").toString());
							}

							// Quantity decimals follow the main unit, or the second unit when that one is used
							int noOfDecimals = crDetails.getInt(22);
							// For example, MUNOD 3 gives "%.3f", so a quantity of 2.5 prints as
							// 2.500.
							String uom = "%." + noOfDecimals + "f";
							if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
								noOfDecimals = crDetails.getInt(23);
								uom = "%." + noOfDecimals + "f";
							}
							temp.append(String.format("%7s",
									new Object[] { String.format(uom, new Object[] { crDetails.getDouble(3) }) }));
							temp.append(String.format("%6s",new Object[] { crDetails.getString(5) }));
							// Prints the tax-inclusive IncRate. With an exclusive rate of 100 and
							// IGST 18, this shows 118.00.
							temp.append(String.format("%13s",new Object[] { String.format("%." + currencyNOD + "f", new Object[] { crDetails.getDouble(18) }) }));
							temp.append(String.format("%5s", new Object[] { MRApplication.decimal.format(crDetails.getDouble(10)) }));
							temp.append(new StringBuilder().append(String.format("%17s", new Object[] { String.format("%." + currencyNOD + "f", new Object[] { crDetails.getDouble(19)}) })).append("\n").toString());
						
						}

					}

					if (freeItems == 1) {
						temp.append("*Free Items\n");
						for (int i = 0; i < crDetails.getCount(); i++) {
							crDetails.moveToPosition(i);
							if (crDetails.getDouble(4) > 0) {
								temp.append(String.format("%-5s",new Object[] { "" + "**" + "" }));
								temp.append(new StringBuilder()
										.append(String.format("%-43s",
												new Object[] { crDetails.getString(1) }))
										.append("\n").toString());

								if (BaseActivity.dbUtils.isPrintLocalItemName()
										&& crDetails.getString(24).trim().length() > 0) {
									temp.append(String.format("%-5s","" + ""));
									temp.append(new StringBuilder().append(String.format("%-43s",new Object[] { crDetails.getString(24).trim() }))
											.append("\n").toString());
								}

								int noOfDecimals = crDetails.getInt(22);
								String uom = "%." + noOfDecimals + "f";
								if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
									noOfDecimals = crDetails.getInt(23);
									uom = "%." + noOfDecimals
											+ "f";
								}

								// Free lines print only the free quantity, using the same decimals
								// rule. The blank columns keep the row 48 wide.
								temp.append(String.format("%7s", new Object[] { String.format(uom, new Object[] { crDetails.getDouble(4) }) }));
								temp.append(String.format("%6s",new Object[] { "" }));
								temp.append(String.format("%13s",new Object[] { "" }));
								temp.append(String.format("%5s",new Object[] { "" }));
								temp.append(new StringBuilder()
										.append(String.format("%17s",
												new Object[] { "" }))
										.append("\n").toString());
							}
						}
					}
					
					temp.append(seperator);
					crDetails.close();

					crTotal.moveToPosition(0);
					// The widths 6+12+8+22 add up to 48. Ledger and round off lines use the same
					// layout.
					temp.append(String.format("%-6s", new Object[] { "" }));
					temp.append(String.format("%-12s",
							new Object[] { "Sub Total" }));
					temp.append(String.format("%8s", new Object[] { ":" }));
					temp.append(String.format("%22s",
							new Object[] { String.format("%." + currencyNOD + "f",
									new Object[] { crTotal.getDouble(0) }) }) + "\n");
					double total = crTotal.getDouble(0);
					crTotal.close();

					for (int i = 0; i < crLedger.getCount(); i++) {
						crLedger.moveToPosition(i);
						temp.append(String.format("%-6s", new Object[] { "" }));
						temp.append(String.format("%-12s",
								new Object[] { crLedger.getString(0).trim() }));
						temp.append(String.format("%8s", new Object[] { ":" }));
						temp.append(new StringBuilder()
								.append(String.format(
										"%22s",
										new Object[] { String.format("%."+ currencyNOD + "f",
												new Object[] { crLedger.getDouble(2) }) }))
								.append("\n").toString());
						// Ledger amounts are added with their sign, so a negative discount lowers
						// the running total.
						total = total + crLedger.getDouble(2);
					}

					// Any gap between the voucher amount and the computed total is printed as round off
					double diffbal = crMaster.getDouble(3) - total;
					// A voucher amount of 500.00 against a computed 499.60 prints a round off of
					// 0.40. A negative gap prints as a negative round off.
					if (diffbal != 0) {
						temp.append(String.format("%-6s", new Object[] { "" }));
						temp.append(String.format(
								"%-12s",
								new Object[] { "Round off" }));
						temp.append(String.format("%8s", new Object[] { ":" }));
						temp.append(new StringBuilder()
								.append(String.format(
										"%22s",
										new Object[] { String.format("%." + currencyNOD + "f",
												new Object[] { diffbal }) }))
								.append("\n").toString());
					}

					crLedger.close();

					// Here 6+12+30 also adds up to 48, with no colon column.
					temp.append(String.format("%-6s", new Object[] { "" }));
					temp.append(String.format("%-12s",
							new Object[] { "Total" }));
					temp.append(String.format(
							"%30s",
							new Object[] { String.format("%." + currencyNOD + "f",
									new Object[] { crMaster.getDouble(3) }) })
							+ "\n");
				}
				crMaster.close();
			}

			// With no matching voucher, forcheck stays empty.
			forcheck.append(temp);
			temp.delete(0, temp.length());

		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;
		}


		return true;
	}

}
