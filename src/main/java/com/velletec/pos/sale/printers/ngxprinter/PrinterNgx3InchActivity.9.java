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

/**
 * Prints sales orders to a 3-inch Bluetooth printer through the shared mBtp. Every fixed-width row
 * adds up to 42 characters (4+38, 21+21, 7+5+11+5+14, 12+8+22, 12+30, 4+31+7), so any width change
 * must keep that total.
 */
public class PrinterNgx3InchActivity extends BaseActivity implements View.OnClickListener {

	private int ID;
	private String Type;
	private String seperator = "";
	private TextView tvMessage;
	private Cursor crCompany = null;
	private int currencyNOD = 2;
	private Typeface tf;
	private ApplicationPermissions permissions;
	public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;

	/**
	 * Returns false only when an exception is caught. If no order row matches ID and the company,
	 * nothing is printed and it still returns true. crCompany must already hold the company row,
	 * with columns up to index 39.
	 */
	private boolean creatSalesOrderData() {
		StringBuilder sb = new StringBuilder();
		
		// Any exception, including a NULL text column reaching trim(), stops printing part-way.
		// Text already passed to mBtp has been sent by then.
		try {
			// Columns are read by position later (5 party, 6-8 address, 11 GSTIN, 13 VchType, 14
			// narration, 15 delivery date), so keep this select order.
			Cursor crSalesOrder = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?", new String[] { String.valueOf(ID),dbUtils.getCompanyId()});
			// Indexes used below: 1 name, 2 HSN, 3 Qty, 4 fQty, 5 Unit, 6 Rate, 8 IGST, 10 disc,
			// 17 total, 19 InTotalAmt, 20-23 units and decimals, 26-28 extra fields, 31/33
			// converted qty, 35 RateUnit. The tiny addend before round() lifts values stored just
			// under a .5 step, so 2.675 (held as 2.67499…) rounds to 2.68.
			String sqlItems = "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,"
					+ "CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate," 
			        + "(total+VatAmt+CESSAmt) InTotalAmt," 
					+ "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,"
					+ "ifnull(sd.LItemName,'') as LItemName," + "im.ItemCode," + "ifnull(XField,'')," + "ifnull(XQty,0),"
					+ "ifnull(XCount,0)," + "ifnull(sd.Excise,0),"+"ifnull(sd.ExciseAmt,0)," + "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd "; 
			// LEFT JOIN keeps detail rows whose item is missing from ItemMaster. Those rows fall
			// back to the line unit and 3 decimals.
			sqlItems += "LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId ";
			// Joined on companyId alone, so one settings row per company is assumed. A second row
			// would list every item twice.
			sqlItems += " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId ";
			sqlItems += " where MID=?";
			Cursor crSalesOrderDetails = db.rawQuery(sqlItems, new String[] { String.valueOf(ID)});
			String taxTable = permissions.taxSeprate == 1 ? "SalesOrderLedgerDetails2" : "SalesOrderLedgerDetails";
			// Only nonzero amounts are listed. NULL amounts fail both comparisons and are left out
			// too.
			Cursor crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+taxTable+" where MID=? and (Amount>0 OR Amount<0)", new String[] { String.valueOf(ID)});
			Cursor crTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[] { String.valueOf(ID)});

			if (crSalesOrder != null) {
				if (crSalesOrder.getCount() > 0) {
					int sl = 0;
					int freeexist=0;
					sb.delete(0, sb.length());
					crCompany.moveToPosition(0);
					crSalesOrder.moveToPosition(0);
					TextPaint paint = new TextPaint();
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					paint.setTextSize(24);
					paint.setColor(Color.BLACK);
					mBtp.printLine("\n");
					mBtp.addText(crCompany.getString(3)+"\n", Layout.Alignment.ALIGN_CENTER, paint);
					mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					sb.delete(0, sb.length());
					String address = "";
					// Each company line prints only when it is non-blank after trimming.
					if (crCompany.getString(4).trim().length() > 0)
						sb.append(crCompany.getString(4) + "\n");
					if (crCompany.getString(5).trim().length() > 0)
						sb.append(crCompany.getString(5) + "\n");

					if (crCompany.getString(6).trim().length() > 0)
						sb.append(crCompany.getString(6) + "\n");
					if (crCompany.getString(7).trim().length() > 0)
						sb.append("PIN " + crCompany.getString(7) + "\n");
					// Columns 16 and 18 share one line, comma-joined only when both are present:
					// "A" and "B" give "A,B", "A" alone gives "A".
					if (crCompany.getString(16).trim().length() > 0)
						address += crCompany.getString(16).trim();

					if (crCompany.getString(18).trim().length() > 0) {
						if (address.trim().length() > 0)
							address += "," + crCompany.getString(18).trim();
						else
							address = crCompany.getString(18).trim();
					}

					if (address.trim().length() > 0)
						sb.append(address + "\n");

					address = "";

					if (crCompany.getString(8).trim().length() > 0)
						address = crCompany.getString(8).trim();

					if (crCompany.getString(9).trim().length() > 0) {
						if (address.trim().length() > 0)
							address += "," + crCompany.getString(9).trim();
						else
							address = crCompany.getString(9).trim();
					}

					if (address.trim().length() > 0)
						sb.append(address + "\n");

					if (crCompany.getString(10).trim().length() > 0)
						sb.append(crCompany.getString(10).trim() + "\n");

					if (crCompany.getString(12).trim().length() > 0)
						sb.append(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

					if (permissions.EXCS == 1) {
						if (crCompany.getString(39).trim().length() > 0)
							sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
					}
					sb.append("\n");
					sb.append("SALES ORDER\n");
					// The switch to size 20 normal happens before the flush, so the address block
					// and title use it. The body reuses this paint.
					paint.setTextSize(20);
					paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
					mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					sb.delete(0, sb.length());
					sb.append(seperator);
					sb.append("NO." + crSalesOrder.getString(0) + "\n");
					sb.append(String.format("%-21s", "DATE " + crSalesOrder.getString(1)));
					sb.append(String.format("%21s", "TIME " + crSalesOrder.getString(2)) + "\n");
					sb.append(seperator);
					// Format width is a minimum, not a cap. "Customer : " is 11 characters and
					// stays 11, while continuation lines are indented by 10.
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
						sb.append(crSalesOrder.getString(8) + "\n");

					}
					if (crSalesOrder.getString(11).trim().length() > 0) {
						sb.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : "TRN ")));
						sb.append(crSalesOrder.getString(11) + "\n");
					}
					
					sb.append(seperator);
					sb.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crSalesOrder,ID,10,seperator));
					
					sb.append(String.format("%-4s", "Sln"));
					// This tax-hidden condition is repeated in the header, the rows and the
					// totals. All of them must change together or the columns drift.
					if (permissions.gstTax == 1000 || dbUtils.hideTaxColumns())
						sb.append(String.format("%-38s", "ItemName") + "\n");
					else
						sb.append(String.format("%-38s", "ItemName-HSN") + "\n");
					
					if (dbUtils.isExtraFieldEnabled()) {
						sb.append(String.format("%7s", dbUtils.getExtraQtyLabel()));
						sb.append(String.format("%7s", dbUtils.getExtraCountLabel()) + "\n");
					}
					sb.append(String.format("%7s", "Qty"));
					

					if (permissions.gstTax == 1000 || dbUtils.hideTaxColumns())
						sb.append(String.format("%5s", "Unit"));
					else
						sb.append(String.format("%5s", "Tax"));
					sb.append(String.format("%11s", "Rate"));
					sb.append(String.format("%5s", "Disc"));
					sb.append(String.format("%14s", "Amount") + "\n");

					// The inclusive line appears only when showInclusiveRate is on and tax columns
					// are shown. The same test guards each item's inclusive line.
					if (dbUtils.showInclusiveRate()) {
						if (permissions.gstTax != 1000 && !dbUtils.hideTaxColumns()) {
							sb.append(String.format("%7s", ""));
							sb.append(String.format("%5s", ""));
							sb.append(String.format("%11s", "Inc.Rate"));
							sb.append(String.format("%5s", ""));
							sb.append(String.format("%14s", "Inc.Amount") + "\n");
						}
					}

					
					sb.append(seperator);

					// Any row with free quantity sets the flag. Rows with Qty 0 or less get no
					// serial number, so a free-only item appears only under Free Items.
					for (int i = 0; i < crSalesOrderDetails.getCount(); i++) {
						crSalesOrderDetails.moveToPosition(i);
						if (crSalesOrderDetails.getDouble(4) > 0) {
							freeexist = 1;
						}
						if (crSalesOrderDetails.getDouble(3) > 0) {
							sl = sl + 1;
							sb.append(String.format("%-4s", "" + sl));
							if (permissions.gstTax == 1000 || dbUtils.hideTaxColumns()) {
								sb.append(String.format("%-38s", crSalesOrderDetails.getString(1)) + "\n");
							} else {
								sb.append(String.format("%-38s", crSalesOrderDetails.getString(1) + "-" + crSalesOrderDetails.getString(2)) + "\n");
							}
							
							if (dbUtils.isExtraFieldEnabled()) {
								if (crSalesOrderDetails.getString(26).trim().length() > 0) {
									sb.append((crSalesOrderDetails.getDouble(27) > 0 ? String.format("%7s", crSalesOrderDetails.getDouble(27)) : ""));
									sb.append((crSalesOrderDetails.getDouble(28) > 0 ? String.format("%7s", crSalesOrderDetails.getDouble(28)) : "") + "\n");
								}
							}
							// Decimals come from MUNOD, or from ALTUNOD when the line unit equals
							// SecondUnit. With 3, a Qty of 2 prints "2.000".
							int unitnod=crSalesOrderDetails.getInt(22);
							if(crSalesOrderDetails.getString(5).trim().equals(crSalesOrderDetails.getString(21)))
								unitnod=crSalesOrderDetails.getInt(23);
							sb.append(String.format("%7s", String.format("%." + unitnod + "f", crSalesOrderDetails.getDouble(3))));
							if (permissions.gstTax == 1000 || dbUtils.hideTaxColumns()) {
								sb.append(String.format("%5s", crSalesOrderDetails.getString(5)));
							} else {
								sb.append(String.format("%5s", MRApplication.decimal.format(crSalesOrderDetails.getDouble(8))));
							}
							
							sb.append(String.format("%11s", String.format("%."+currencyNOD+"f", crSalesOrderDetails.getDouble(6))));
							sb.append(String.format("%5s", MRApplication.decimal.format(crSalesOrderDetails.getDouble(10))));
							sb.append(String.format("%14s", String.format("%."+currencyNOD+"f", +crSalesOrderDetails.getDouble(17))) + "\n");
							if (dbUtils.showInclusiveRate()) {
								if (permissions.gstTax != 1000 && !dbUtils.hideTaxColumns()) {
									double NItemQty=0,IncRate=0;
									// quantity in the unit the rate was entered in
									if(crSalesOrderDetails.getString(35).equals(crSalesOrderDetails.getString(20)))
										NItemQty=crSalesOrderDetails.getDouble(31);
									else
										NItemQty=crSalesOrderDetails.getDouble(33);
									
									// A zero quantity leaves IncRate at 0 instead of dividing by
									// zero. For example, 236.00 over a quantity of 2 gives 118.00.
									if(NItemQty>0)
										IncRate=dbUtils.roundValue(crSalesOrderDetails.getDouble(19)/NItemQty,currencyNOD);
									sb.append(String.format("%7s", ""));
									sb.append(String.format("%5s", ""));
									sb.append(String.format("%11s",String.format("%."+currencyNOD+"f",IncRate)));
									sb.append(String.format("%5s", ""));
									sb.append(String.format("%14s", String.format("%."+currencyNOD+"f", +crSalesOrderDetails.getDouble(19))) + "\n");
								}
							}
							

						}
					}
					// This second pass over the same cursor lists free quantities with blank price
					// columns. The cursor is closed only after it.
					if (freeexist == 1) {
						sb.append("*Free Items\n");
						for (int i = 0; i < crSalesOrderDetails.getCount(); i++) {
							crSalesOrderDetails.moveToPosition(i);
							if (crSalesOrderDetails.getDouble(4) > 0) {
								sb.append(String.format("%-4s", "**"));
								sb.append(String.format("%-38s", crSalesOrderDetails.getString(1)) + "\n");
								int unitnod=crSalesOrderDetails.getInt(22);
								if(crSalesOrderDetails.getString(5).trim().equals(crSalesOrderDetails.getString(21)))
									unitnod=crSalesOrderDetails.getInt(23);
								sb.append(String.format("%7s", String.format("%." + unitnod + "f", crSalesOrderDetails.getDouble(4))));
								sb.append(String.format("%5s", ""));
								sb.append(String.format("%11s", ""));
								sb.append(String.format("%5s", ""));
								sb.append(String.format("%14s", "") + "\n");
							
							}
						}
					}
					sb.append(seperator);
					crSalesOrderDetails.close();
					crTotal.moveToPosition(0);
					if (permissions.gstTax == 1000 || dbUtils.hideTaxColumns()) {
						sb.append(String.format("%-12s", "Sub Total"));
					} else {
						sb.append(String.format("%-12s", "Taxable Amt"));
					}
					sb.append(String.format("%8s", ":"));
					sb.append(String.format("%22s", String.format("%."+currencyNOD+"f", crTotal.getDouble(0))) + "\n");
					crTotal.close();
					// Ledger names are padded to 12 but not cut. A longer name pushes its row past
					// 42.
					for (int i = 0; i < crLedger.getCount(); i++) {
						crLedger.moveToPosition(i);
						sb.append(String.format("%-12s", crLedger.getString(0).trim()));
						sb.append(String.format("%8s", ":"));
						sb.append(String.format("%22s", String.format("%."+currencyNOD+"f", crLedger.getDouble(2))) + "\n");
					}
					crLedger.close();
					// The body is flushed in normal weight before the paint turns bold for the
					// total.
					mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
					sb.delete(0, sb.length());
					sb.append(String.format("%-12s", "Total"));
					// The total is the stored VoucherAmount, not a sum of the lines printed above.
					sb.append(String.format("%30s", String.format("%."+currencyNOD+"f", crSalesOrder.getDouble(3)))  + "\n");
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL,paint);

                     if(dbUtils.printNarration()&&crSalesOrder.getString(14).trim().length() > 0){
					mBtp.printLine("\n");
					mBtp.printLine("Narration : "+crSalesOrder.getString(14).trim());
				}
					if(crSalesOrder.getString(15).trim().length() > 0){
						mBtp.printLine("\n");
						mBtp.printLine("Est Delivery Date : "+crSalesOrder.getString(15).trim());
					}
					// The note is looked up by the "ORDER" kind and the voucher type in column 13.
					String orderNote = dbUtils.getVoucherNote("ORDER", crSalesOrder.getString(13));
					if(orderNote.length() > 0){
				mBtp.printLine("\n");
				mBtp.printLine(orderNote);
                     }
				if(dbUtils.showPrintedOn()){
					mBtp.printLine("\n");
					mBtp.printLine("Printed on " +MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
				}
				sb.delete(0, sb.length());

				}
				crSalesOrder.close();

			}

		} catch (Exception e) {
			// The exception text is shown on screen, and the caller gets false.
			tvMessage.setText(e.toString());
			return false;

		}
		return true;
	}

	/**
	 * Item-only slip with no company block, prices or taxes. Every detail row gets a number, even
	 * one with zero quantity.
	 */
	private boolean creatSalesOrderDetailsData() {
		StringBuilder sb = new StringBuilder();

		try {
			Cursor crSalesOrder = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =? and CompanyId=?", new String[] { String.valueOf(ID),dbUtils.getCompanyId()});
			// Filtered by MID only. Index 1 is the name, and 3 and 4 are Qty and fQty.
			Cursor crSalesOrderDetails = db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?", new String[] { String.valueOf(ID)});


			if (crSalesOrder != null) {
				if (crSalesOrder.getCount() > 0) {
					int sl = 0;
					sb.delete(0, sb.length());
					crSalesOrder.moveToPosition(0);
					TextPaint paint = new TextPaint();
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					paint.setTextSize(24);
					paint.setColor(Color.BLACK);
					sb.append("\n");
					sb.append("SALES ORDER\n");
					paint.setTextSize(20);
					paint.setTypeface(Typeface.create(tf,Typeface.NORMAL));
					mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					sb.delete(0, sb.length());
					sb.append(seperator);
					sb.append("NO." + crSalesOrder.getString(0) + "\n");
					sb.append(String.format("%-21s", "DATE " + crSalesOrder.getString(1)));
					sb.append(String.format("%21s", "TIME " + crSalesOrder.getString(2)) + "\n");
					sb.append(seperator);
					sb.append(String.format("%-10s", "Customer : "));
					sb.append(crSalesOrder.getString(5) + "\n");
					sb.append(seperator);
					sb.append(String.format("%-4s", "Sln"));
					sb.append(String.format("%-31s", "ItemName") + "\n");
					sb.append(String.format("%7s", "Qty"));
					sb.append(seperator);
					for (int i = 0; i < crSalesOrderDetails.getCount(); i++) {
						crSalesOrderDetails.moveToPosition(i);
						sl = sl + 1;
						sb.append(String.format("%-4s", "" + sl));
						sb.append(String.format("%-31s", crSalesOrderDetails.getString(1)));						
						// Charged and free quantities print summed in one column.
						sb.append(String.format("%7s", MRApplication.decimal.format(crSalesOrderDetails.getDouble(3)+crSalesOrderDetails.getDouble(4))) + "\n");

						}
					sb.append(seperator);
					crSalesOrderDetails.close();
					mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
					sb.delete(0, sb.length());

					sb.delete(0, sb.length());

				}
				crSalesOrder.close();

			}

		} catch (Exception e) {
			tvMessage.setText(e.toString());
			return false;

		}
		return true;
	}	

}
