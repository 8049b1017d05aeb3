package com.velletec.pos.sale.printers.bpos;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;
import escpos.ThermalPrinter;

public class PrinterBPOSBT80Activity extends BaseActivity implements View.OnClickListener {
	private ApplicationPermissions permissions;
	private int ID;
	private String Type;
	private boolean isEstimate;

	private ThermalPrinter printer = null;
	private String seperator = "";
	private Cursor crCompany = null;
	private int currencyNOD = 2;
	private Bitmap logoimg = null;

	private TextView tvMessage;

	/**
	 * Builds the text of a receipt from database rows and sends it to the thermal printer,
	 * including the company header, customer details, referenced bills, balances and the print timestamp.
	 */
	private boolean creatReceiptData() {
		StringBuilder sb = new StringBuilder();
		Cursor crData = null;
		try {
			crData = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
			if (crData != null) {
				if (crData.getCount() > 0) {
					sb.delete(0, sb.length());
					// Only the first row of each cursor is used. crCompany must already be open
					// and non-empty. Its columns are read by fixed index (3 to 18, 39), so a
					// change to that query's column order shifts every header line.
					crCompany.moveToPosition(0);
					crData.moveToPosition(0);

					if(!isEstimate) {
						if (dbUtils.isLogoPrintEnabled() && logoimg != null && dbUtils.getLogoPath().length() > 0){
							try {
								// A logo failure is caught here so that the text header still
								// prints.
								printer.printBitmap(logoimg, 1, 384).newLine();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						printer.printText(crCompany.getString(3), 1, 8, 16).feed(1);
						if(crCompany.getString(4).trim().length() > 0) {
							printer.printText(crCompany.getString(4), 1, 0, 0).feed(1);
						}
						if(crCompany.getString(5).trim().length() > 0) {
							printer.printText(crCompany.getString(5), 1, 0, 0).feed(1);
						}
						if(crCompany.getString(6).trim().length() > 0) {
							printer.printText(crCompany.getString(6), 1, 0, 0).feed(1);
						}
						if(crCompany.getString(7).trim().length() > 0) {
							printer.printText( "PIN "+crCompany.getString(7), 1, 0, 0).feed(1);
						}

						String city = "";

						if(crCompany.getString(16).trim().length() > 0){
							city = crCompany.getString(16).trim();
						}

						if(crCompany.getString(18).trim().length() > 0){
							if(city.trim().length() > 0){
								city = city+","+crCompany.getString(18).trim();
							}else{
								city = crCompany.getString(18).trim();
							}
						}

						if(city.trim().length() > 0){
							printer.printText(city, 1, 0, 0).feed(1);
						}

						String area = "";
						if(crCompany.getString(8).trim().length() > 0){
							area = crCompany.getString(8).trim();
						}
						if(crCompany.getString(9).trim().length() > 0){
							if(area.trim().length() > 0){
								area = area+","+crCompany.getString(9).trim();
							}else{
								area = crCompany.getString(9).trim();
							}
						}

						if(area.trim().length() > 0){
							printer.printText(area, 1, 0, 0).feed(1);
						}

						if(crCompany.getString(10).trim().length() > 0){
							printer.printText(crCompany.getString(10), 1, 0, 0).feed(1);
						}

						if(crCompany.getString(12).trim().length() > 0){
							printer.printText( (permissions.gstTax == 1 ? "GSTIN " : "TRN ")+crCompany.getString(12), 1, 0, 0).feed(1);
						}

						if(permissions.EXCS == 1) {
							if (crCompany.getString(39).trim().length() > 0) {
								printer.printText("EXCISE NO:" + crCompany.getString(39), 1, 0, 0).feed(1);
							}
						}

						sb.append("\n");
					}else{

						if(dbUtils.getEstimateTitle().length() > 0){
							printer.printText(dbUtils.getEstimateTitle().trim(), 1, 8, 0).feed(1);
						}
					}

					// The title is printed directly, ahead of the buffered text that starts with
					// the separator.
					printer.printText("RECEIPT", 1, 0, 0).feed(1);
					sb.append(seperator);
					sb.append("NO."+crData.getString(0)+"\n");
					// Each row is laid out for 48 columns: 24+24 here, 12+36 for amounts,
					// 16+12+10+10 for references, 12+6+30 for balances. Padding never truncates,
					// so a longer value pushes the row past 48.
					sb.append(String.format("%-24s", "DATE "+crData.getString(1)));
					sb.append(String.format("%24s", "TIME "+crData.getString(2))+"\n");
					sb.append(seperator);

					// "Customer : " is 11 characters, so %-10s adds no padding. The address lines
					// below are indented by 10 spaces.
					sb.append(String.format("%-10s", "Customer : "));
					sb.append(crData.getString(5)+"\n");
					if(crData.getString(6).trim().length() > 0) {
						sb.append(String.format("%-10s", ""));
						sb.append(crData.getString(6) + "\n");
					}

					if(crData.getString(7).trim().length() > 0) {
						sb.append(String.format("%-10s", ""));
						sb.append(crData.getString(7) + "\n");
					}

					if(crData.getString(8).trim().length() > 0) {
						sb.append(String.format("%-10s", ""));
						sb.append(crData.getString(8) + "\n");
					}

					if(crData.getString(11).trim().length() > 0) {
						sb.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
						sb.append(crData.getString(11) + "\n");
					}

					sb.append(seperator);
					sb.append("Received By : "+crData.getString(13)+"\n");

					// The Mode column holds 'Cash' for cash receipts, otherwise the account name.
					// Cheque fields are printed for every mode except Cash and UPI.
					if(!(crData.getString(13).trim().equals("Cash") || crData.getString(13).trim().equals("UPI"))){
						sb.append(" Cheque No     : "+crData.getString(16)+"\n");
						sb.append(" Cheque Date   : "+crData.getString(15)+"\n");
						sb.append(" Bank Name     : "+crData.getString(17)+"\n");
						sb.append(" Branch Name   : "+crData.getString(18)+"\n");
					}

					sb.append(seperator);

					sb.append(String.format("%-12s", "Amount"));
					// The decimal count comes from currencyNOD. With 2, 1234.5 prints as
					// "1234.50", right-aligned in 36 columns.
					sb.append(String.format("%36s", String.format("%."+currencyNOD+"f", crData.getDouble(3)))+"\n");
					if (dbUtils.isReceiptDiscountEnabled() && crData.getDouble(20) != 0.00) {
						sb.append(String.format("%-12s", "Discount"));
						// The discount is shown negated, so a stored 50 prints as "-50.00". It and
						// Coll.Amount appear only when the setting is on and the discount is
						// non-zero.
						sb.append(String.format("%36s", String.format("%." + currencyNOD + "f", crData.getDouble(20)*-1.0)) + "\n");

						sb.append(String.format("%-12s", "Coll.Amount"));
						sb.append(String.format("%36s", String.format("%." + currencyNOD + "f", crData.getDouble(21))) + "\n");
					}

					// trim() drops the leading and trailing newlines of the buffer, and feed(1)
					// supplies the line break instead. The buffer is cleared after each block so
					// sections do not repeat.
					printer.printText(sb.toString().trim(), 0, 0, 0).feed(1);

					sb.delete(0, sb.length());

					//References
					if (permissions.BWR == 1 && dbUtils.isPrintReceiptReferences()) {
						// Detail rows are matched on MID only. The table is printed only when at
						// least one row exists.
						Cursor crRef = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?", new String[]{String.valueOf(ID)});
						if (crRef != null) {
							if (crRef.getCount() > 0) {
								sb.append("\n"+String.format("%-12s", "References")+"\n");
								sb.append(String.format("%-16s", "Bill-No"));
								sb.append(String.format("%12s", "B-Amt"));
								sb.append(String.format("%10s", "Pending"));
								sb.append(String.format("%10s", "Collection")+"\n");
								sb.append(seperator);

								for (int i = 0; i < crRef.getCount(); i++) {
									crRef.moveToPosition(i);


									sb.append(String.format("%-16s", crRef.getString(3).trim()));

									// A negative amount prints as lblCr followed by its absolute
									// value, a positive one as lblDR followed by the value, and
									// zero bare. With two decimals, -250 becomes lblCr then
									// "250.00", right-aligned in 12 columns.
									if(crRef.getDouble(4) < 0){
										sb.append(String.format("%12s", (getResources().getString(R.string.lblCr))+String.format("%."+currencyNOD+"f", crRef.getDouble(4)*-1)));
									}else if(crRef.getDouble(4) > 0){
										sb.append(String.format("%12s", (getResources().getString(R.string.lblDR))+String.format("%."+currencyNOD+"f", crRef.getDouble(4))));
									}else{
										sb.append(String.format("%12s", String.format("%."+currencyNOD+"f", crRef.getDouble(4))));
									}

									if(crRef.getDouble(5) < 0){
										sb.append(String.format("%10s", (getResources().getString(R.string.lblCr))+String.format("%."+currencyNOD+"f", crRef.getDouble(5)*-1)));
									}else if(crRef.getDouble(5) > 0){
										sb.append(String.format("%10s", (getResources().getString(R.string.lblDR))+String.format("%."+currencyNOD+"f", crRef.getDouble(5))));
									}else{
										sb.append(String.format("%10s", String.format("%."+currencyNOD+"f", crRef.getDouble(5))));
									}

									if(crRef.getDouble(6) < 0){
										sb.append(String.format("%10s", (getResources().getString(R.string.lblCr))+String.format("%."+currencyNOD+"f", crRef.getDouble(6)*-1))+"\n");
									}else if(crRef.getDouble(6) > 0){
										sb.append(String.format("%10s", (getResources().getString(R.string.lblDR))+String.format("%."+currencyNOD+"f", crRef.getDouble(6)))+"\n");
									}else{
										sb.append(String.format("%10s", String.format("%."+currencyNOD+"f", crRef.getDouble(6)))+"\n");
									}

								}

								sb.append(seperator);
								printer.printText(sb.toString().trim(), 0, 0, 0).feed(1);
								sb.delete(0, sb.length());
							}
							// crRef is closed whenever the query returned a cursor, including when
							// it is empty.
							crRef.close();
						}
					}

					if(dbUtils.isPrintBalance()) {
						printer.feed(1);

						sb.append(String.format("%-12s", "Prev.Balance"));
						sb.append(String.format("%6s", ":"));

						// Both balances are looked up for the PartyID column of this receipt.
						double previousBalance = dbUtils.getPreviousBalance(crData.getInt(4), Type, ID);
						double balance = dbUtils.getBalance(crData.getInt(4), Type, ID);

						if (previousBalance < 0) {
							// Here the Cr/DR label follows the number after a space, unlike the
							// References table where it comes first.
							sb.append(String.format("%30s", (String.format("%." + currencyNOD + "f", previousBalance * -1)) + " " + getResources().getString(R.string.lblCr)) + "\n");
						} else if (previousBalance > 0) {
							sb.append(String.format("%30s", (String.format("%." + currencyNOD + "f", previousBalance)) + " " + getResources().getString(R.string.lblDR)) + "\n");
						} else {
							sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", previousBalance)) + "\n");
						}

						sb.append(String.format("%-12s", "Balance"));
						sb.append(String.format("%6s", ":"));

						if (balance < 0) {
							sb.append(String.format("%30s", (String.format("%." + currencyNOD + "f", balance * -1)) + " " + getResources().getString(R.string.lblCr)) + "\n");
						} else if (balance > 0) {
							sb.append(String.format("%30s", (String.format("%." + currencyNOD + "f", balance)) + " " + getResources().getString(R.string.lblDR)) + "\n");
						} else {
							sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance)) + "\n");
						}
						printer.printText(sb.toString().trim(), 0, 0, 0).feed(1);
						sb.delete(0, sb.length());

					}

					if(dbUtils.isPrintNarration() && crData.getString(19).trim().length() > 0) {
						printer.feed(1);
						printer.printText("Narration : "+crData.getString(19).trim(), 0, 0, 0).feed(1);
					}

					if(dbUtils.isPrintSignature()){
						printer.feed(1);

						sb.append(String.format("%-24s", "Received By:"+ dbUtils.getReceiverName()));
						sb.append(String.format("%-24s", "Issued By:")+"\n");

						sb.append(String.format("%-24s", "Mob:" + dbUtils.getReceiverMobile()));
						sb.append(String.format("%-24s","Mob:")+"\n");

						sb.append(String.format("%-24s", "SIGN:"));
						sb.append(String.format("%-24s", "SIGN:")+"\n");

						printer.printText(sb.toString().trim(), 0, 0, 0).feed(1);
						sb.delete(0, sb.length());
					}

					if(dbUtils.isPrintTimestamp()) {
						printer.feed(1).printText(("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())), 0, 0, 0).feed(1);
					}
				}
				crData.close();
			}
		}catch (Exception ex){
			// Any exception, including a trim() on a NULL column, lands here. The message is shown
			// and false is returned, but lines already sent to the printer stay printed. When no
			// ReceiptMaster row matches, nothing is printed and the method still returns true.
			tvMessage.setText(ex.toString());
			return false;
		}

		return true;
	}

}
