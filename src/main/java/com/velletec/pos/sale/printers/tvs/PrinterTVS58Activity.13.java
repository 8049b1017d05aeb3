package com.velletec.pos.sale.printers.tvs;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import java.util.Calendar;

public class PrinterTVS58Activity extends BaseActivity implements View.OnClickListener
{
	private TextView tvMessage;
	private PrintfManagers58 printfManager;

	private String Type;
	private int ID;

	private String seperator = "";

	private Cursor crCompany = null;
	private ApplicationPermissions permissions;

	private int currencyNOD = 2;

	private Bitmap logoimg = null;
	private String RTINDEIDetails = "No";
	private String RTINDEIQREncryptedData = "";
	private String RTINDEIIRNNumber = "";

	/**
	 * Prints a sales return receipt for 32-column paper. Header lines go straight to the printer
	 * and the body is built in bil. Returns false and shows the exception in tvMessage on any
	 * failure, even if part of the receipt has already printed.
	 */
	private boolean creatSalesReturnData() {
		StringBuilder bil = new StringBuilder();
		try {
			String[] args = new String[2];
			args[0] = String.valueOf(ID);
			args[1] = dbUtils.T();
			// Columns are read by position below (0 VoucherNo, 3 VoucherAmount, 4 PartyID, 5
			// Party, 6-8 Address, 11 GSTIN, 13 Narration), so the select order must not change.
			// The ifnull defaults let the INDEI and address values be trimmed without a null
			// check.
			Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?", args);

			// Read by index: 1 ItemName, 3 Qty+DQty, 4 RPQty, 5 Unit, 6 Rate, 17 total. Keep the
			// order when adding columns.
			String tquery = "Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?";
			Cursor crItems = db.rawQuery(tquery, new String[]{String.valueOf(ID)});
			Cursor crTax = db.rawQuery("Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST", new String[]{String.valueOf(ID)});
			String gquery = "SalesReturnLedgerDetails";
			if (permissions.taxSeprate == 1) {
				gquery = "SalesReturnLedgerDetails2";
			}
			// Rows whose Amount is zero or NULL fail both comparisons, so they never print.
			Cursor crLegder = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + gquery + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
			// Index 0 is the pre-tax sum printed as Taxable Amt or Sub Total. Total below uses
			// VoucherAmount instead.
			Cursor crTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(ID)});

			if (crMaster != null) {
				if (crMaster.getCount() > 0) {

					bil.delete(0, bil.length());
					// crCompany must already be open with at least one row. Indexes 3-18 and 39
					// are read from it.
					crCompany.moveToPosition(0);
					crMaster.moveToPosition(0);

					RTINDEIDetails = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
					RTINDEIQREncryptedData = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
					RTINDEIIRNNumber = crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

					// A failed logo print is only logged, and the receipt continues.
					if(dbUtils.D1()) {
						if(logoimg!=null && dbUtils.O().length()>0){
							try {
								printfManager.printBitmap(logoimg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					String prtData ="";

					// The company name always prints. The later company fields print only when not
					// blank.
					prtData = crCompany.getString(3);
					// Centring on a 32-column line: half the text length is subtracted from
					// getTextCenterLeft's result.
					int spaceAdd = (PrintfManagers58.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
					printfManager.printTabSpace(spaceAdd);
					printfManager.printf_bold_size(prtData + "\n", 12, true);


					prtData = crCompany.getString(4);
					if(prtData.trim().length()>0) {
						spaceAdd = (PrintfManagers58.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
						printfManager.printTabSpace(spaceAdd);
						printfManager.printf_bold_size(prtData + "\n", 12, true);
					}
					
					prtData = crCompany.getString(5);
					if(prtData.trim().length()>0) {
						spaceAdd = (PrintfManagers58.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
						printfManager.printTabSpace(spaceAdd);
						printfManager.printf_bold_size(prtData + "\n", 12, true);
					}

					prtData = crCompany.getString(6);
					if(prtData.trim().length()>0) {
						spaceAdd = (PrintfManagers58.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
						printfManager.printTabSpace(spaceAdd);
						printfManager.printf_bold_size(prtData+ "\n", 12, true);
					}

					if(crCompany.getString(7).trim().length()>0) {
						prtData = "PIN " + crCompany.getString(7);
						spaceAdd = (PrintfManagers58.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
						printfManager.printTabSpace(spaceAdd);
						printfManager.printf_bold_size(prtData + "\n", 12, true);
					}
					prtData = "";
					// Fields 16 and 18 share one line, joined by a comma only when both are
					// present: "A" and "B" give "A,B".
					if (crCompany.getString(16).trim().length() > 0) {
						prtData = crCompany.getString(16).trim();
					}
					if (crCompany.getString(18).trim().length() > 0) {
						if (prtData.trim().length() > 0) {
							prtData += "," + crCompany.getString(18).trim();
						} else {
							prtData = crCompany.getString(18).trim();
						}
					}
					if(prtData.trim().length()>0) {
						spaceAdd = (PrintfManagers58.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
						printfManager.printTabSpace(spaceAdd);
						printfManager.printf_bold_size( prtData + "\n", 12, true);
					}
					prtData = "";
					if (crCompany.getString(8).trim().length() > 0) {
						prtData = crCompany.getString(8).trim();
					}
					if (crCompany.getString(9).trim().length() > 0) {
						if (prtData.trim().length() > 0) {
							prtData += "," + crCompany.getString(9).trim();
						} else {
							prtData = crCompany.getString(9).trim();
						}
					}
					if(prtData.trim().length()>0) {
						spaceAdd = (PrintfManagers58.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
						printfManager.printTabSpace(spaceAdd);
						printfManager.printf_bold_size(prtData + "\n", 12, true);
					}
					

					prtData = crCompany.getString(10);
					if(prtData.trim().length()>0) {
						spaceAdd = (PrintfManagers58.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
						printfManager.printTabSpace(spaceAdd);
						printfManager.printf_bold_size(prtData + "\n", 12, true);
					}

					if(crCompany.getString(12).trim().length()>0) {
						// The tax number label is GSTIN when gstTax is 1, otherwise TRN.
						prtData = (permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12);
						spaceAdd = (PrintfManagers58.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
						printfManager.printTabSpace(spaceAdd);
						printfManager.printf_bold_size(prtData+"\n", 12, true);
					}

					if (permissions.EXCS == 1) {
						if (crCompany.getString(39).trim().length() > 0) {
							prtData = "EXCISE NO:" + crCompany.getString(39);
							if(prtData.trim().length()>0) {
								spaceAdd = (PrintfManagers58.getTextCenterLeft(32, prtData) - (prtData.length() / 2));
								printfManager.printTabSpace(spaceAdd);
								printfManager.printf_bold_size(prtData+"\n", 12, true);
							}
						}
					}

					bil.append("\n");
					prtData ="SALES RETURN";
					// A fixed 6 is the same as half of "SALES RETURN" (12 / 2), matching the other
					// centred lines.
					spaceAdd = (PrintfManagers58.getTextCenterLeft(32, prtData)-6);
					printfManager.printTabSpace(spaceAdd);
					printfManager.printf_bold_size(prtData+ "\n", 12, true);
					bil.append(seperator);
					bil.append("NO."+crMaster.getString(0)+"\n");
					bil.append(String.format("%-16s","DATE "+crMaster.getString(1))+"\n");
					bil.append(String.format("%-16s","TIME "+crMaster.getString(2))+"\n");
					if(dbUtils.K2())
						bil.append("MODE :" + crMaster.getString(crMaster.getColumnIndexOrThrow("ReturnMode")) + "\n");

					bil.append(seperator);
					bil.append(String.format("%-10s","Customer : "));
					bil.append(crMaster.getString(5)+"\n");
					if (crMaster.getString(6).trim().length() > 0) {
						bil.append(String.format("%-10s",""));
						bil.append(crMaster.getString(6)+"\n");
					}
					if (crMaster.getString(7).trim().length() > 0) {
						bil.append(String.format("%-10s",""));
						bil.append(crMaster.getString(7)+"\n");
					}
					if (crMaster.getString(8).trim().length() > 0) {
						bil.append(String.format("%-10s",""));
						bil.append(crMaster.getString(8)+"\n");
					}
					if (crMaster.getString(11).trim().length() > 0) {
						bil.append(String.format("%-10s",(permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
						bil.append(crMaster.getString(11)+"\n");
					}

					bil.append(seperator);
					// Every body row adds up to 32 columns: 7+7+6+12, 12+2+18, 10+2+20 and 12+20.
					bil.append(String.format("%-32s", "ItemName")+"\n");
					// Both branches fill 14 columns, so Unit and Rate line up either way. The item
					// rows below must use the same branch.
					if(dbUtils.r2()) {
						bil.append(String.format("%7s", "RTQty"));
						bil.append(String.format("%7s", "RP.Qty"));
					}else {
						bil.append(String.format("%7s", ""));
						bil.append(String.format("%7s", "RTQty"));
					}

					bil.append(String.format("%6s", "Unit"));
					bil.append(String.format("%12s","Rate")+"\n");
					bil.append(String.format("%32s","Amount")+"\n");

					bil.append(seperator);

					for (int i = 0; i < crItems.getCount(); i++) {
						crItems.moveToPosition(i);
						bil.append(String.format("%-32s",crItems.getString(1))+"\n");
						if(dbUtils.r2()){
							bil.append(String.format("%7s",MRApplication.decimal.format(crItems.getDouble(3))));
							bil.append(String.format("%7s",MRApplication.decimal.format(crItems.getDouble(4))));
						}else {
							bil.append(String.format("%7s",""));
							bil.append(String.format("%7s",MRApplication.decimal.format(crItems.getDouble(3))));
						}

						bil.append(String.format("%6s",crItems.getString(5)));
						// currencyNOD sets the decimals. With 2, 12.5 prints as "12.50".
						bil.append(String.format("%12s",String.format("%." + currencyNOD + "f", crItems.getDouble(6)))+"\n");
						bil.append(String.format("%32s",String.format("%." + currencyNOD + "f", crItems.getDouble(17)))+"\n");
					}
					bil.append(seperator);
					crItems.close();
					crTotal.moveToPosition(0);
					if(permissions.gstTax!=1000 && !dbUtils.S4()) {
						bil.append(String.format("%-12s", "Taxable Amt"));
					}else {
						bil.append(String.format("%-12s", "Sub Total"));
					}
					bil.append(String.format("%2s", ":"));
					bil.append(String.format("%18s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0)))+"\n");
					crTotal.close();
					
					for (int i = 0; i < crLegder.getCount(); i++) {
						crLegder.moveToPosition(i);
						// %-12s pads but does not cut, so a ledger name over 12 characters pushes
						// its amount past column 32.
						bil.append(String.format("%-12s",crLegder.getString(0).trim()));
						bil.append(String.format("%2s",":"));
						bil.append(String.format("%18s",String.format("%." + currencyNOD + "f", crLegder.getDouble(2)))+"\n");
					}
					crLegder.close();
					bil.append(String.format("%-12s","Total"));
					bil.append(String.format("%20s",String.format("%." + currencyNOD + "f", crMaster.getDouble(3)))+"\n");

					printfManager.printf_bold_size(bil.toString(), 0, false);
					bil.delete(0,bil.length());

					if(dbUtils.R1()) {
						printfManager.printfWrap(1);
						bil.append(String.format("%-10s","Prev.Bal"));
						bil.append(String.format("%2s",":"));
						double tbal = dbUtils.m(crMaster.getInt(4), Type, ID);
						double abal = dbUtils.a(crMaster.getInt(4), Type, ID);
						// A negative balance prints as its absolute value with sts_cr, a positive
						// one with sts_dr, and zero with no suffix. For example, -150 prints
						// "150.00 " followed by sts_cr.
						if (tbal < 0) {
							bil.append(String.format("%20s", String.format("%." + currencyNOD + "f", tbal * -1) + " " + getResources().getString(R.string.sts_cr)) + "\n");
						} else if (tbal > 0) {
							bil.append(String.format("%20s", String.format("%." + currencyNOD + "f", tbal) + " " + getResources().getString(R.string.sts_dr)) + "\n");
						} else {
							bil.append(String.format("%20s", String.format("%." + currencyNOD + "f", tbal)) + "\n");
						}

						bil.append(String.format("%-10s", "Balance"));
						bil.append(String.format("%2s", ":"));
						if (abal < 0) {
							bil.append(String.format("%20s", String.format("%." + currencyNOD + "f", abal * -1) + " " + getResources().getString(R.string.sts_cr)) + "\n");
						} else if (abal > 0) {
							bil.append(String.format("%20s", String.format("%." + currencyNOD + "f", abal) + " " + getResources().getString(R.string.sts_dr)) + "\n");
						} else {
							bil.append(String.format("%20s", String.format("%." + currencyNOD + "f", abal)) + "\n");
						}
						printfManager.printf_bold_size(bil.toString(), 14, false);
						bil.delete(0, bil.length());
					}

					if(dbUtils.K1()) {
						if (crMaster.getString(13).trim().length() > 0) {
							printfManager.printf_bold_size("\n", 14, false);
							prtData = "Narration : " + crMaster.getString(13).trim() ;
							printfManager.printf_bold_size(prtData+"\n", 14, false);
						}
					}
					
					// The QR and IRN block needs all three: IEI is 1, INDEIDetails is exactly
					// "Yes" (case-sensitive), and the IRN is non-empty.
					if (permissions.IEI == 1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty()) {
						Bitmap mst = Utils.getQrCode(RTINDEIQREncryptedData);
						printfManager.printfWrap(1);
						try {
							printfManager.printBitmap(mst);
						}catch (Exception e){
							e.printStackTrace();
						}
						bil.append("IRN NUMBER\n");
						bil.append(RTINDEIIRNNumber);
						printfManager.printf_bold_size(bil.toString().trim()+"\n", 14, false);
						bil.delete(0, bil.length());
					}
					
					if(dbUtils.e2()) {
						printfManager.printfWrap(1);
						printfManager.printf_bold_size("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 12, false);
					}
				}
				crMaster.close();
			}

			// Also returns true when no master row matches; nothing is printed in that case.
			return true;
		}catch (Exception ex){
			tvMessage.setText(ex.toString());
			return false;
		}
	}

}
