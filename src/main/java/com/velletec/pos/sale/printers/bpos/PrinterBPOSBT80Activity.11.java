package com.velletec.pos.sale.printers.bpos;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;
import java.util.List;
import printerlib.ThermalPrinter;

public class PrinterBPOSBT80Activity extends BaseActivity  implements
		View.OnClickListener{
	private ApplicationPermissions permissions;
	private TextView tvMessage;
	private String seperator = "";
	private int ID;
	private String Type;
	private Cursor crCompany = null;
	private Bitmap logoimg = null;
	private int currencyNOD = 2;
	private ThermalPrinter printer = null;

	/*
	 * =================================================================================
	 * ORDER /SALES ORDER PRINTING
	 * ==================================================================
	 * =========================
	 */
	private boolean creatSalesOrderData() {
		// Builds the sales order slip for the order with _id ID and queues it on printer. Returns
		// false and shows the exception text in tvMessage if any step throws.
		StringBuilder sb = new StringBuilder();
		try {
			Cursor crSalesOrder = db
					.rawQuery(
							"Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?",
							new String[] { String.valueOf(ID),
									dbUtils.getCompanyId() });
			// IncRate adds 0.00000000000009 before rounding so that a value stored just below a
			// half step still rounds up, e.g. 2.675 held as 2.67499... gives 2.68. If
			// cs.InclusiveRate is 'Yes', the entered rate already includes tax. Otherwise tax is
			// added: 100 with IGST 18 and CESS 0 gives 118.00.
			Cursor crSalesOrderItems = db
					.rawQuery(
							"Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+ currencyNOD+") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+ currencyNOD+") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?",
							new String[] { String.valueOf(ID) });
			String ledTable = "SalesOrderLedgerDetails";
			if (permissions.taxSeprate == 1) {
				ledTable = "SalesOrderLedgerDetails2";
			}
			// The separate-tax setting switches to the second ledger table. Rows with zero amount
			// are left out, so only non-zero charges print.
			Cursor crLedger = db
					.rawQuery(
							"Select Ledger,ifnull(Rate,0) as Rate,Amount from "
									+ ledTable + " where MID=? and (Amount>0 OR Amount<0)",
							new String[] { String.valueOf(ID) });
			// Column 0 is the pre-tax item total and is printed as the sub total or taxable
			// amount.
			Cursor crTotalAmt = db
					.rawQuery(
							"Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?",
							new String[] { String.valueOf(ID) });
			if (crSalesOrder != null) {
				if (crSalesOrder.getCount() > 0) {
					sb.delete(0, sb.length());
					// crCompany must already hold a row. If it is empty, the getString calls below
					// throw and the method returns false.
					crCompany.moveToPosition(0);
					crSalesOrder.moveToPosition(0);
					// A logo failure is only logged, so the rest of the slip still prints.
					if (dbUtils.isPrintLogo() && logoimg != null
							&& dbUtils.getLogoPath().length() > 0) {
						try {
							printer.addImage(logoimg, 1,384).flush();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					printer.addLine(crCompany.getString(3),1,8,16 ).feedLines(1);
					if (crCompany.getString(4).trim().length() > 0) {
						printer.addLine(crCompany.getString(4),1,0,0 ).feedLines(1);
					}
					if (crCompany.getString(5).trim().length() > 0) {
						printer.addLine(crCompany.getString(5),1,0,0 ).feedLines(1);
					}
					if (crCompany.getString(6).trim().length() > 0) {
						printer.addLine(crCompany.getString(6),1,0,0 ).feedLines(1);
					}
					if (crCompany.getString(7).trim().length() > 0) {
						printer.addLine("PIN " + crCompany.getString(7),1,0,0 ).feedLines(1);
						}
					String address = "";
					// Columns 16 and 18 are joined with a comma, skipping blanks: "A" and "" give
					// "A", "A" and "B" give "A,B".
					if (crCompany.getString(16).trim().length() > 0) {
						address = crCompany.getString(16).trim();
					}
					if (crCompany.getString(18).trim().length() > 0) {
						if (address.trim().length() > 0) {
							address = address + ","
									+ crCompany.getString(18).trim();
						} else {
							address = crCompany.getString(18).trim();
						}
					}
					if (address.trim().length() > 0) {
						printer.addLine(address,1,0,0 ).feedLines(1);
						}
					address = "";
					if (crCompany.getString(8).trim().length() > 0) {
						address = crCompany.getString(8).trim();
					}
					if (crCompany.getString(9).trim().length() > 0) {
						if (address.trim().length() > 0) {
							address = address + ","
									+ crCompany.getString(9).trim();
						} else {
							address = crCompany.getString(9).trim();
						}
					}
					if (address.trim().length() > 0) {
						printer.addLine(address,1,0,0 ).feedLines(1);
						}
					if (crCompany.getString(10).trim().length() > 0) {
						printer.addLine(crCompany.getString(10),1,0,0 ).feedLines(1);
						}
					if (crCompany.getString(12).trim().length() > 0) {
						// The tax number label is GSTIN when gstTax is 1, and TRN otherwise.
						String vattxt = "TRN ";
						if (permissions.gstTax == 1) {
							vattxt = "GSTIN ";
						}
						printer.addLine(vattxt + crCompany.getString(12),1,0,0 ).feedLines(1);
						}
					if (permissions.EXCS == 1
							&& crCompany.getString(39).trim().length() > 0) {
						printer.addLine("EXCISE NO:" + crCompany.getString(39),1,0,0 ).feedLines(1);
					}
					sb.append("\n");
					// The heading lines go straight to the printer. The body collected in sb
					// follows them at the single addLine below.
					printer.addLine("SALES ORDER",1,0,0 ).feedLines(1);
					sb.append(seperator);
					sb.append("NO."
							+ crSalesOrder.getString(0)
							+ "\n");
					sb.append(String
							.format("%-24s", "DATE " + crSalesOrder.getString(1)));
					sb.append(String
							.format("%24s", "TIME " + crSalesOrder.getString(2))
							+ "\n");
					sb.append(seperator);
					sb.append(String.format("%-10s", "Customer : "));
					sb.append(crSalesOrder.getString(5) + "\n");
					if (crSalesOrder.getString(6).trim().length() > 0) {
						sb.append(String.format("%-10s", ""));
						sb.append(crSalesOrder.getString(6) + "\n");
					}
					if (crSalesOrder.getString(7).trim().length() > 0) {
						sb.append(String.format("%-10s", ""));
						sb.append(crSalesOrder.getString(7) + "\n");
					}
					if (crSalesOrder.getString(8).trim().length() > 0) {
						sb.append(String.format("%-10s", ""));
						sb.append(crSalesOrder.getString(8)
								+ "\n");
					}
					if (crSalesOrder.getString(11).trim().length() > 0) {
						String vattxt = "TRN ";
						if (permissions.gstTax == 1) {
							vattxt = "GSTIN ";
						}
						sb.append(String.format("%-10s", vattxt));
						sb.append(crSalesOrder.getString(11)
								+ "\n");
					}
					sb.append(seperator);
					sb.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSalesOrder, ID,10,seperator));
					// Every line is laid out to 48 characters: 5+43 for the name row, 7+6+13+5+17
					// for the figures row, 18+8+22 for totals and 24+24 for date and time. Widths
					// must be changed together.
					sb.append(String.format("%-5s", "Sln"));
					// gstTax 1000 or hidden tax shows Unit in place of Tax and drops the HSN from
					// the name. This check must match the same test in the item loop.
					if (permissions.gstTax == 1000 || dbUtils.isTaxHidden()) {
						sb.append(String.format("%-43s", "ItemName")
								+ "\n");
					} else {
						sb.append(String.format("%-43s",
								"ItemName-HSN")
								+ "\n");
					}
					if (dbUtils.isXFieldEnabled()) {
						sb.append(String.format("%7s", dbUtils.getXQtyCaption()));
						sb.append(String.format("%7s", dbUtils.getXCountCaption()) + "\n");
					}
					sb.append(String.format("%7s", "Qty"));
					if (permissions.gstTax == 1000 || dbUtils.isTaxHidden()) {
						sb.append(String.format("%6s", "Unit"));
					} else {
						sb.append(String.format("%6s", "Tax"));
					}
					sb.append(String.format("%13s", "Rate"));
					sb.append(String.format("%5s", "Disc"));
					sb.append(String.format("%17s", "Amount") + "\n");
					if (dbUtils.isShowInclusiveRate() && permissions.gstTax != 1000 && !dbUtils.isTaxHidden()) { // GST Inclusive Mrp
						sb.append(String.format("%7s", ""));
						sb.append(String.format("%6s", ""));
						sb.append(String.format("%13s", "Inc.Rate"));
						sb.append(String.format("%5s", ""));
						sb.append(String.format("%17s", "Inc.Amount") + "\n");
					}
					sb.append(seperator);

					int fFlag = 0;
					int slno = 0;
					for (int i = 0; i < crSalesOrderItems.getCount(); i++) {
						crSalesOrderItems.moveToPosition(i);
						// fFlag is set by any row with free quantity, even one whose paid Qty is
						// zero. Such a row is left out of the numbered list but still appears
						// under "*Free Items".
						if (crSalesOrderItems.getDouble(4) > 0) {
							fFlag = 1;
						}
						if (crSalesOrderItems.getDouble(3) > 0) {
							// slno counts only printed rows, so rows with Qty <= 0 leave no gap in
							// the numbering.
							slno++;
							sb.append(String.format("%-5s", slno + ""));
							if (permissions.gstTax == 1000 || dbUtils.isTaxHidden()) {
								sb.append(String.format("%-43s",
										crSalesOrderItems.getString(1))
										+ "\n");
							} else {
								sb.append(String.format("%-43s",
										crSalesOrderItems.getString(1)
												+ "-"
												+ crSalesOrderItems.getString(2))
										+ "\n");
							}
							if (dbUtils.isXFieldEnabled()
									&& crSalesOrderItems.getString(26).trim()
											.length() > 0) {
								sb.append((crSalesOrderItems.getDouble(27)>0 ? String.format("%7s", crSalesOrderItems.getDouble(27)) : "")); // XField Qty
								sb.append((crSalesOrderItems.getDouble(28)>0 ? String.format("%7s", crSalesOrderItems.getDouble(28)) : "") + "\n"); // XField Count
							}

							// Quantity decimals follow the item's main unit (MUNOD, 22), or
							// ALTUNOD (23) when the line's unit is the second unit. Both default
							// to 3 when the item has no setting.
							int nod = crSalesOrderItems.getInt(22);
							if (crSalesOrderItems.getString(5).trim()
									.equals(crSalesOrderItems.getString(21))) {
								nod = crSalesOrderItems.getInt(23);
							}

							sb.append(String.format("%7s", String.format("%."
									+ nod + "f",
									crSalesOrderItems.getDouble(3))));
							if (permissions.gstTax == 1000 || dbUtils.isTaxHidden()) {
								sb.append(String.format("%6s",
										crSalesOrderItems.getString(5)));
							} else {
								sb.append(String.format(
										"%6s",
										MRApplication.decimal.format(crSalesOrderItems
												.getDouble(8))));
							}
							sb.append(String.format("%13s", String.format("%."
									+ currencyNOD + "f",
									crSalesOrderItems.getDouble(6))));
							sb.append(String.format(
									"%5s",
									MRApplication.decimal.format(crSalesOrderItems
											.getDouble(10))));
							sb.append(String.format("%17s", String.format("%."
									+ currencyNOD + "f",
									crSalesOrderItems.getDouble(17)))
									+ "\n");
							if (dbUtils.isShowInclusiveRate() && permissions.gstTax != 1000 && !dbUtils.isTaxHidden()) { // GST Inclusive Mrp
								double enteredQty;
								// The inclusive rate is the inclusive amount divided by the
								// quantity in the rate's own unit. That is ConvQty (31) when
								// RateUnit (35) is the first unit, otherwise AConvQty (33). For
								// example, 236.00 over 2 gives 118.00. A quantity of zero leaves
								// 0.
								if (crSalesOrderItems.getString(35).equals(
										crSalesOrderItems.getString(20))) {
									enteredQty = crSalesOrderItems
											.getDouble(31);
								} else {
									enteredQty = crSalesOrderItems
											.getDouble(33);
								}
								double incRate = 0.000;
								if (enteredQty > 0) {
									incRate = dbUtils.roundOff(crSalesOrderItems
											.getDouble(19) / enteredQty,
											currencyNOD);
								}
								sb.append(String.format("%7s", ""));
								sb.append(String.format("%6s", ""));
								sb.append(String.format("%13s", String.format(
										"%." + currencyNOD + "f", incRate)));
								sb.append(String.format("%5s", ""));
								sb.append(String.format("%17s",
										String.format("%." + currencyNOD + "f",
												crSalesOrderItems.getDouble(19)))+ "\n");
							}
						}
					}
					if (fFlag==1) {
						sb.append("*Free Items\n");
						for (int i = 0; i < crSalesOrderItems.getCount(); i++) {
							crSalesOrderItems.moveToPosition(i);
							if (crSalesOrderItems.getDouble(4) > 0) {
								sb.append(String.format("%-5s", "**"));
								sb.append(String.format("%-43s",crSalesOrderItems.getString(1)) + "\n");
								int nod = crSalesOrderItems.getInt(22);
								if (crSalesOrderItems.getString(5).trim().equals(crSalesOrderItems.getString(21))) nod = crSalesOrderItems.getInt(23);
								sb.append(String.format("%7s", String.format("%."+ nod + "f",crSalesOrderItems.getDouble(4))));
								sb.append(String.format("%6s",""));
								sb.append(String.format("%13s", ""));
								sb.append(String.format("%5s",""));
								sb.append(String.format("%17s", "")+ "\n");
							}
						}
					}
					sb.append(seperator);
					crSalesOrderItems.close();
					crTotalAmt.moveToPosition(0);
					if (permissions.gstTax == 1000 || dbUtils.isTaxHidden()) {
						sb.append(String.format("%-18s", "Sub Total"));
					} else {
						sb.append(String.format("%-18s", "Taxable Amt"));
					}
					sb.append(String.format("%8s", ":"));
					sb.append(String.format("%22s",
							String.format("%." + currencyNOD + "f",
									crTotalAmt.getDouble(0)))
							+ "\n");
					crTotalAmt.close();
					for (int l = 0; l < crLedger.getCount(); l++) {
						crLedger.moveToPosition(l);
						sb.append(String.format("%-18s", crLedger
								.getString(0).trim()));
						sb.append(String.format("%8s", ":"));
						sb.append(String.format("%22s",
								String.format("%." + currencyNOD + "f",
										crLedger.getDouble(2)))
								+ "\n");
					}
					crLedger.close();
					sb.append(String.format("%-18s", "Total"));
					sb.append(String.format("%8s", ":"));
					// The grand total comes from the stored VoucherAmount, not from the sum of the
					// lines printed above.
					sb.append(String
							.format("%22s", String.format("%." + currencyNOD
									+ "f", crSalesOrder.getDouble(3)))
							+ "\n");
					
					// trim drops the leading newline appended before the title and the final
					// newline after Total.
					printer.addLine(sb.toString().trim(), 0,0,0).feedLines(1);
					sb.delete(0, sb.length());

					if (dbUtils.isPrintNarration() && crSalesOrder.getString(14).trim().length() > 0){
						printer.feedLines(1);
						printer.addLine("Narration : "+ crSalesOrder.getString(14).trim(), 0,0,0).feedLines(1);
					}
					if (crSalesOrder.getString(15).trim().length() > 0) {
						printer.feedLines(1);
						printer.addLine("Est Delivery Date : "+ crSalesOrder.getString(15).trim(), 0,0,0).feedLines(1);
					}
					String vchType = dbUtils.getVoucherFooter("ORDER",crSalesOrder.getString(13));
					if (vchType.length() > 0) {
						printer.feedLines(1);
						// The voucher footer is cut into 48-character pieces to fit the line width
						// used above.
						List<String> list=Utils.splitEqually(vchType.trim(), 48);
						for (int i = 0; i < list.size(); i++) printer.addLine(list.get(i).trim(), 0,0,0).feedLines(1);
					}
					if (dbUtils.isPrintTimestamp()) {
					printer.feedLines(1).addLine("Printed on "
								+ MRApplication.dateFormat
										.format((Calendar.getInstance()
												.getTime())), 0,0,0).feedLines(1);
					}
				}
				crSalesOrder.close();
			}
			// Also returns true when no order row matches, in which case nothing from the order is
			// printed.
			return true;
		} catch (Exception ex) {
			tvMessage.setText(ex.toString());
			return false;
		}
	}


}
