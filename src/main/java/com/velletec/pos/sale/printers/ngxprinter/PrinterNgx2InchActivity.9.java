package com.velletec.pos.sale.printers.ngxprinter;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import app.printer.bluetooth.BluetoothPrinter;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

// Builds sales order printouts for the 2-inch Bluetooth printer.
public class PrinterNgx2InchActivity extends BaseActivity implements View.OnClickListener {

	private String seperator = "", Type;
	private Typeface tf;
	private Cursor crCompany = null;
	private TextView tvMessage;
	/**
	 * currencyNOD is the number of decimals for money. It is also spliced into the SQL round()
	 * call, so it must stay a plain integer.
	 */
	private int ID, currencyNOD = 2;
	private ApplicationPermissions permissions;

	public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;

	/**
	 * Prints the sales order identified by ID through mBtp piece by piece, so anything sent before
	 * an exception has already gone to the printer. Returns true when done and also when no
	 * matching order row exists; returns false only on an exception, whose text is shown in
	 * tvMessage.
	 */
	private boolean creatSalesOrderData() {
		final String vatname = "TRN ";
		StringBuilder strbuilder = new StringBuilder();
		Cursor aCursor = null, aCursor1 = null, aCursor2 = null, aCursor3 = null;
		String addrs;
		try {
			aCursor = db.rawQuery("Select "
					+ "VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,"
					+ "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,"
					+ "Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails "
					+ "from SalesOrderMaster  where _id =? and CompanyId=?", new String[] {
					String.valueOf(ID), dbUtils.getCompanyId() });
			// Item columns are read by position (1 name, 3 Qty, 4 fQty, 5 Unit, 17 total, 19
			// InTotalAmt, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 31 ConvQty, 33 AConvQty, 35
			// RateUnit), so adding or reordering a column shifts every index below. The tiny
			// 0.00000000000009 pushes halfway values up before round(), e.g. 10.005 stored as
			// 10.00499... still rounds to 10.01.
			aCursor1 = db.rawQuery(
					"Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,"
							+ "enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,"
							+ "CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"
							+ currencyNOD + ") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,"
							+ "(total+VatAmt+CESSAmt) InTotalAmt,"
							+ "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,"
							+ "ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),"
							+ "ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,"
							+ "ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit "
							+ "from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId "
							+ " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "
							+ " where MID=?", new String[] { String.valueOf(ID) });
			String tname = "SalesOrderLedgerDetails";
			if (permissions.taxSeprate == 1)
				tname = "SalesOrderLedgerDetails2";
			// The ledger table depends on the taxSeprate setting. Zero and null amounts are
			// excluded, so only lines that change the total are printed.
			aCursor2 = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "
					+ tname + " where MID=? and (Amount>0 OR Amount<0)", new String[] { String.valueOf(ID) });
			aCursor3 = db
					.rawQuery(
							"Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?",
							new String[] { String.valueOf(ID) });
			if (aCursor != null) {
				if (aCursor.getCount() > 0) {
					strbuilder.delete(0, strbuilder.length());
					boolean isfirst = false;
					// crCompany must already hold at least one row, and the columns read here must
					// not be null since each is trimmed.
					crCompany.moveToPosition(0);
					aCursor.moveToPosition(0);
					final TextPaint paint = new TextPaint();
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					paint.setTextSize(24);
					paint.setColor(Color.BLACK);
					mBtp.printLine("\n");
					mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);
					mBtp.addText(strbuilder.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					strbuilder.delete(0, strbuilder.length());
					if (crCompany.getString(4).trim().length() > 0)
						strbuilder.append(crCompany.getString(4) + "\n");
					if (crCompany.getString(5).trim().length() > 0)
						strbuilder.append(crCompany.getString(5) + "\n");
					if (crCompany.getString(6).trim().length() > 0)
						strbuilder.append(crCompany.getString(6) + "\n");
					if (crCompany.getString(7).trim().length() > 0)
						strbuilder.append("PIN " + crCompany.getString(7) + "\n");
					addrs = "";
					// Columns 16 and 18 are joined with a comma, and an empty side is dropped with
					// no stray comma. The same applies to 8 and 9 below.
					if (crCompany.getString(16).trim().length() > 0)
						addrs = crCompany.getString(16).trim();
					if (crCompany.getString(18).trim().length() > 0)
						if (addrs.trim().length() > 0)
							addrs += "," + crCompany.getString(18).trim();
						else
							addrs = crCompany.getString(18).trim();
					if (addrs.trim().length() > 0)
						strbuilder.append(addrs + "\n");
					addrs = "";
					if (crCompany.getString(8).trim().length() > 0)
						addrs = crCompany.getString(8).trim();
					if (crCompany.getString(9).trim().length() > 0)
						if (addrs.trim().length() > 0)
							addrs += "," + crCompany.getString(9).trim();
						else
							addrs = crCompany.getString(9).trim();
					if (addrs.trim().length() > 0)
						strbuilder.append(addrs + "\n");
					if (crCompany.getString(10).trim().length() > 0)
						strbuilder.append(crCompany.getString(10).trim() + "\n");
					if (crCompany.getString(12).trim().length() > 0)
						strbuilder.append((permissions.gstTax == 1 ? "GSTIN " : vatname)
								+ crCompany.getString(12).trim() + "\n");
					if (permissions.EXCS == 1) {
						if (crCompany.getString(39).trim().length() > 0)
							strbuilder.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
					}
					strbuilder.append(("\n"));
					strbuilder.append("SALES ORDER\n");
					// The company name goes out at size 24 bold. The address block and everything
					// after it use size 20 in normal weight, except the total.
					paint.setTextSize(20);
					paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
					mBtp.addText(strbuilder.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					strbuilder.delete(0, strbuilder.length());
					strbuilder.append(seperator);
					strbuilder.append("NO." + aCursor.getString(0) + "\n");
					// Columns here add up to the 42-character line, e.g. 21 + 21, 4 + 38 and 7 + 5
					// + 11 + 5 + 14.
					strbuilder.append(String.format("%-21s", "DATE " + aCursor.getString(1)));
					strbuilder
							.append(String.format("%21s", "TIME " + aCursor.getString(2)) + "\n");
					strbuilder.append(seperator);
					strbuilder.append(String.format("%-10s", "Customer : "));
					strbuilder.append(aCursor.getString(5) + "\n");
					if (aCursor.getString(6).trim().length() > 0) {
						// Continuation lines of the address are indented 10 spaces.
						strbuilder.append(String.format("%-10s", ""));
						strbuilder.append(aCursor.getString(6) + "\n");
					}
					if (aCursor.getString(7).trim().length() > 0) {
						strbuilder.append(String.format("%-10s", ""));
						strbuilder.append(aCursor.getString(7) + "\n");
					}
					if (aCursor.getString(8).trim().length() > 0) {
						strbuilder.append(String.format("%-10s", ""));
						strbuilder.append(aCursor.getString(8) + "\n");
					}
					if (aCursor.getString(11).trim().length() > 0) {
						strbuilder.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : vatname)));
						strbuilder.append(aCursor.getString(11) + "\n");
					}
					strbuilder.append(seperator);
					strbuilder.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db,
							aCursor, ID, 10, seperator));
					strbuilder.append(String.format("%-4s", "Sln"));
					strbuilder.append(String.format("%-38s", "ItemName") + "\n");
					if (dbUtils.isExtraFieldEnabled()) {
						strbuilder.append(String.format("%7s", dbUtils.getExtraQtyCaption()));
						strbuilder.append(String.format("%7s", dbUtils.getExtraCountCaption()) + "\n");
					}
					strbuilder.append(String.format("%7s", "Qty"));
					// Non-tax billing shows the unit in this 5-wide column, tax billing shows the
					// IGST percent.
					if (permissions.gstTax == 1000 || dbUtils.isNonTaxBilling())
						strbuilder.append(String.format("%5s", "Unit"));
					else
						strbuilder.append(String.format("%5s", "Tax"));
					strbuilder.append(String.format("%11s", "Rate"));
					strbuilder.append(String.format("%5s", "Disc"));
					strbuilder.append(String.format("%14s", "Amount") + "\n");
					isfirst = false;
					double rate = 0;
					int nod = 2;
					// The second header row appears only when tax is billed, because inclusive
					// rates mean nothing for non-tax billing.
					if ((dbUtils.isInclusiveRatePrinted()) && (permissions.gstTax != 1000 && !dbUtils.isNonTaxBilling())) {
						strbuilder.append(String.format("%7s",  ""));
						strbuilder.append(String.format("%5s",  ""));
						strbuilder.append(String.format("%11s", "Inc.Rate"));
						strbuilder.append(String.format("%5s",  ""));
						strbuilder.append(String.format("%14s", "Inc.Amount") + "\n");
					}
					strbuilder.append(seperator);
					for (int i = 0; i < aCursor1.getCount(); i++) {
						aCursor1.moveToPosition(i);
						// Any line with a free quantity turns on the free-items section printed
						// after the main list.
						if (aCursor1.getDouble(4) > 0)
							isfirst = true;
						// Lines with no paid quantity are left out here but keep their position,
						// so serial numbers can skip, e.g. 1, 3. Such lines still show under free
						// items when fQty is positive.
						if (aCursor1.getDouble(3) > 0) {

							strbuilder.append(String.format("%-4s", "" + (i + 1)));
							strbuilder.append(String.format("%-38s", (aCursor1.getString(1))) + "\n");

								rate = aCursor1.getDouble(6);

								if (dbUtils.isExtraFieldEnabled()) {
									if (aCursor1.getString(26).trim().length() > 0) {
										strbuilder.append((aCursor1.getDouble(27) > 0 ? String.format("%7s",
												aCursor1.getDouble(27)) : ""));
										strbuilder.append((aCursor1.getDouble(28) > 0 ? String.format("%7s",
												aCursor1.getDouble(28)) : "") + "\n");
									}
								}
								// Quantity decimals come from the item's main unit, or from its
								// alternate unit when the line unit equals SecondUnit. Both fall
								// back to 3 when the item has no ItemMaster row.
								nod = aCursor1.getInt(22);
								if (aCursor1.getString(5).trim().equals(aCursor1.getString(21)))
									nod = aCursor1.getInt(23);

								strbuilder.append(String.format("%7s",
										String.format("%." + nod + "f", aCursor1.getDouble(3))));
								if (permissions.gstTax == 1000 || dbUtils.isNonTaxBilling())
									strbuilder.append(String.format("%5s", aCursor1.getString(5)));
								else
									strbuilder.append(String.format("%5s", MRApplication.decimal
											.format(aCursor1.getDouble(8))));
								strbuilder.append(String.format("%11s", String.format(
										"%." + currencyNOD + "f", rate)));
								strbuilder.append(String.format("%5s", MRApplication.decimal
										.format(aCursor1.getDouble(10))));
									strbuilder.append(String.format(
											"%14s",
											String.format("%." + currencyNOD + "f",
													(aCursor1.getDouble(17))))
													+ "\n");
							// Must match the header condition above, or the extra Inc.Rate line
							// appears without its heading or the reverse.
							if ((dbUtils.isInclusiveRatePrinted()) && (permissions.gstTax != 1000 && !dbUtils.isNonTaxBilling())) { //InclusiveRate
								// When the rate was entered in a unit other than the first unit,
								// the alternate converted quantity is the divisor.
								if (!aCursor1.getString(35).equals(aCursor1.getString(20)))
									rate = aCursor1.getDouble(33);
								else
									rate = aCursor1.getDouble(31);
								// Inclusive rate is the tax-inclusive line total divided by the
								// quantity in the rate unit, e.g. 105.00 / 2 = 52.50. A zero
								// quantity prints 0 instead of dividing.
								rate = rate>0?dbUtils.roundTo((aCursor1.getDouble(19))/rate,currencyNOD):0;
								strbuilder.append(String.format("%7s", ""));
								strbuilder.append(String.format("%6s", ""));
								strbuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", rate)));
								strbuilder.append(String.format("%5s",  ""));
								strbuilder.append(String.format("%17s", String.format("%." + currencyNOD + "f", (aCursor1.getDouble(19)))) + "\n");
							}
						}
					}
					if (isfirst) {
						strbuilder.append("*Free Items\n");
						for (int i = 0; i < aCursor1.getCount(); i++) {
							aCursor1.moveToPosition(i);
							if (aCursor1.getDouble(4) > 0) {
								strbuilder.append(String.format("%-4s", "**"));
								strbuilder.append(String.format("%-38s", (aCursor1.getString(1))) + "\n");
								nod = aCursor1.getInt(22);
								if (aCursor1.getString(5).trim().equals(aCursor1.getString(21)))
									nod = aCursor1.getInt(23);

								strbuilder.append(String.format("%7s", String.format("%." + nod + "f", aCursor1.getDouble(4))));
								strbuilder.append(String.format("%5s", ""));
								strbuilder.append(String.format("%11s", ""));
								strbuilder.append(String.format("%5s", ""));
								strbuilder.append(String.format("%14s", "") + "\n");
							}
						}
					}
					strbuilder.append(seperator);
					// Closed only after the free-items pass, which walks the same cursor again.
					aCursor1.close();
					aCursor3.moveToPosition(0);
					if (permissions.gstTax == 1000 || dbUtils.isNonTaxBilling())
						strbuilder.append(String.format("%-12s", "Sub Total"));
					else
						strbuilder.append(String.format("%-12s", "Taxable Amt"));
					// 12 + 8 + 22 keeps the summary rows at 42 characters. The value is SUM(total)
					// over the order's lines.
					strbuilder.append(String.format("%8s", ":"));
					strbuilder.append(String.format("%22s", String.format("%." + currencyNOD + "f", aCursor3.getDouble(0))) + "\n");
					aCursor3.close();
					
					for (int i = 0; i < aCursor2.getCount(); i++) {
						aCursor2.moveToPosition(i);
						strbuilder.append(String.format("%-12s", aCursor2.getString(0).trim()));
						strbuilder.append(String.format("%8s", ":"));
						strbuilder.append(String.format("%22s", String.format("%." + currencyNOD + "f", aCursor2.getDouble(2))) + "\n");
					}
					aCursor2.close();
					mBtp.addText(strbuilder.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
					strbuilder.delete(0, strbuilder.length());
					strbuilder.append(String.format("%-12s", "Total"));
					strbuilder.append(String.format("%30s",
							String.format("%." + currencyNOD + "f", aCursor.getDouble(3))) + "\n");
					// Only the grand total is printed in bold, using the paint that is still at
					// size 20.
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					mBtp.addText(strbuilder.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
					strbuilder.delete(0, strbuilder.length());
					String temp;
					if (dbUtils.isNarrationPrinted() && aCursor.getString(14).trim().length() > 0) {
						mBtp.printLine(("\n"));
						mBtp.printLine(("Narration : "
								+ aCursor.getString(14).trim()));
					}
					if (aCursor.getString(15).trim().length() > 0) {
						mBtp.printLine("\n");
						mBtp.printLine(("Est Delivery Date : "
								+ aCursor.getString(15).trim()));
					}
					// Footer text is chosen by the order's voucher type.
					temp = dbUtils.getVoucherFooter("ORDER", aCursor.getString(13));
					if (temp.length() > 0) {
						mBtp.printLine(("\n"));
						mBtp.printLine((temp));
					}
					if (dbUtils.isPrintedOnShown()) {
						mBtp.printLine(("\n"));
						mBtp.printLine(("Printed on "
								+ MRApplication.dateFormat.format(Calendar.getInstance()
								.getTime())));
					}
				}
				aCursor.close();
			}
			// Also reached when the order row is missing, in which case nothing was printed apart
			// from nothing at all.
			return true;
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
		}
		return false;
	}

	/**
	 * Prints a short form of the order: number, date, time, customer name and item quantities
	 * without prices. The return value follows the same rule as creatSalesOrderData.
	 */
	private boolean creatSalesOrderDetailsData() {
		StringBuilder strbuilder = new StringBuilder();
		Cursor aCursor = null, aCursor1 = null;
		try {
			aCursor = db.rawQuery("Select "
					+ "VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,"
					+ "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,"
					+ "Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate "
					+ "from SalesOrderMaster  where _id =? and CompanyId=?", new String[] {
					String.valueOf(ID), dbUtils.getCompanyId() });
			aCursor1 = db
					.rawQuery(
							"Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,"
									+ "enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?",
							new String[] { String.valueOf(ID) });

			if (aCursor != null) {
				if (aCursor.getCount() > 0) {
					strbuilder.delete(0, strbuilder.length());
					aCursor.moveToPosition(0);
					TextPaint paint = new TextPaint();
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					paint.setTextSize(24);
					paint.setColor(Color.BLACK);
					mBtp.printLine("\n");
					strbuilder.append("\n");
					strbuilder.append("SALES ORDER\n");
					paint.setTextSize(20);
					paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
					mBtp.addText(strbuilder.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					strbuilder.delete(0, strbuilder.length());
					strbuilder.append(seperator);
					strbuilder.append("NO." + aCursor.getString(0) + "\n");
					strbuilder.append(String.format("%-21s",
							"DATE " + aCursor.getString(1) ));
					strbuilder
							.append(String.format("%21s", "TIME " + aCursor.getString(2)) + "\n");
					strbuilder.append(seperator);
					strbuilder.append(String.format("%-10s", "Customer : "));
					strbuilder.append(aCursor.getString(5) + "\n");

					strbuilder.append(seperator);
					// 4 + 31 + 7 fills the 42-character line.
					strbuilder.append(String.format("%-4s", "Sln"));
					strbuilder.append(String.format("%-31s", "ItemName"));
					strbuilder.append(String.format("%7s", "Qty") + "\n");

					strbuilder.append(seperator);
					for (int i = 0; i < aCursor1.getCount(); i++) {
						aCursor1.moveToPosition(i);
						strbuilder.append(String.format("%-4s", "" + (i + 1)));
						strbuilder.append(String.format("%-31s", (aCursor1.getString(1))));
						// Paid and free quantities are printed together as one figure, e.g. 5 + 1
						// prints 6.
						strbuilder.append(String.format("%7s", MRApplication.decimal
								.format(aCursor1.getDouble(3) + aCursor1.getDouble(4))) + "\n");
					}
					strbuilder.append(seperator);

					aCursor1.close();
					mBtp.addText(strbuilder.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
					strbuilder.delete(0, strbuilder.length());

				}
				aCursor.close();
			}
			return true;
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
		}
		return false;
	}

}
