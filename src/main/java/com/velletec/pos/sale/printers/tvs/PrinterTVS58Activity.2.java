package com.velletec.pos.sale.printers.tvs;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Locale;

/**
 * Screen that prints sales receipts on a 58 mm printer; every formatted row is padded to 32
 * characters, the printer's line width (7+6+13+6, 12+2+18, 12+20, 10+2+20).
 */
public class PrinterTVS58Activity extends BaseActivity implements View.OnClickListener {
	private TextView tvMessage;
    private ApplicationPermissions permissions;
	private int ID;
	private PrintfManagers58 printfManager;
	private String seperator ="";
	private String seperator_ = "";
	private Cursor crCompany =null;
	private int currencyNOD =2;
	private String Type;

	// Builds the estimate sales receipt and sends it to the 58 mm printer.
	private boolean creatEstimateSalesData(){
		StringBuilder strBuilder = new StringBuilder();
		int SID = ID;
		boolean allowOnlyRate = dbUtils.isItemNameReplaceEnabled();
		String restrict = dbUtils.getItemNameReplaceText().trim().toUpperCase(Locale.ROOT);
		try{
			int RID=0,RECID=0;
			double VoucherAmount = 0.0;
			double salesReturnAmount = 0.0, receiptAmount = 0.0;
			String paymentMode = "Credit";
			int PID = 0;
			// When SRR is 1, ID is a CombinedEntryMaster row that points to a sale, a return and a
			// receipt. Otherwise ID is the sale itself, and RID and RECID stay 0, so the return
			// and receipt parts are skipped.
			if(permissions.SRR == 1) {
				Cursor crMaster = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?",new String[]{dbUtils.getCompanyId(),String.valueOf(ID)});
				if(crMaster != null){
					if(crMaster.getCount() > 0){
						crMaster.moveToPosition(0);
						crMaster.getInt(0);
						SID = crMaster.getInt(1);
						RID = crMaster.getInt(2);
						RECID = crMaster.getInt(3);
					}
					crMaster.close();
				}
			}
			Cursor crVoucherMaster = null, crDetails = null, crLedgerDetails = null,crSubTotal=null;
			if(SID > 0){
				String query = "";
				String itemName = "sd.ItemName";
				String[] detailArgs = new String[]{String.valueOf(SID)};
				if(allowOnlyRate){
					// the text to strip is bound as a parameter, not written into the SQL
					itemName = "replace(upper(sd.ItemName),?,'')";
					// The placeholder inside replace() comes before MID=?, so restrict must be the
					// first argument.
					detailArgs = new String[]{restrict, String.valueOf(SID)};
				}
				query = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
						"ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName" +
						" from SalesMaster  where _id =? and CompanyId=?";
				crVoucherMaster = db.rawQuery(query,new String[]{String.valueOf(SID),dbUtils.getCompanyId()});
				// The sd.* column order fixes the indices read below: 1 name, 3 Qty, 4 fQty, 5
				// Unit, 18 IncRate, 19 InTotalAmt, 21 SecondUnit, 22/23 unit decimals, 26-28 extra
				// fields. Adding a column shifts them.
				query = "Select sd.ItemID,"+itemName+",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval," +
						"sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty," +
						"sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*"+
						"(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt," +
						"ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD," +
						"ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),"+
						"ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,"+
						"ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit " +
						" from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "+
						" LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?";
				crDetails = db.rawQuery(query,detailArgs);
				String tableName = "SalesLedgerDetails";
				if(permissions.taxSeprate == 1){
					tableName = "SalesLedgerDetails2";
				}
				// Only nonzero Discount rows are read; the OR test also drops NULL amounts.
				query = "Select Ledger,ifnull(Rate,0) as Rate,Amount from "+tableName+" where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') " ;
				crLedgerDetails = db.rawQuery(query,new String[]{String.valueOf(SID)});
				query = "Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?";
				crSubTotal = db.rawQuery(query,new String[]{String.valueOf(SID)});
				if(crVoucherMaster != null){
					if(crVoucherMaster.getCount() >0){
						strBuilder.delete(0,strBuilder.length());
						// crCompany must already be open. A null here is caught below and shown as
						// the error message.
						crCompany.moveToPosition(0);
						crVoucherMaster.moveToPosition(0);
						if(dbUtils.getPrintTitle().length() > 0){
							String header =  dbUtils.getPrintTitle();
							int l = header.length();
							// 32 is the line width used for centring.
							int center = PrintfManagers58.getTextCenterLeft(32,header);
							int step = (center - (l / 2));
							printfManager.printTabSpace(step); // first space
							printfManager.printf_bold_size(header+"\n",0x10,true);//center
						}
						String header =  dbUtils.getPrintSubTitle();
						int l = header.length();
						int center = PrintfManagers58.getTextCenterLeft(32,header);
						int step = (center - (l / 2));
						printfManager.printTabSpace(step); // first space
						printfManager.printf_bold_size(header+"\n",0x0c,true);//center
						strBuilder.delete(0,strBuilder.length());

						strBuilder.append(seperator);
						boolean showSerialNo = false;
						if(dbUtils.isPrintVoucherNo()){
							strBuilder.append("NO."+crVoucherMaster.getString(0)+"\n");
							showSerialNo = true;
						}
						if(dbUtils.isPrintDateTime()) {
							strBuilder.append(String.format("%-16s", "DATE " + crVoucherMaster.getString(1)) + "\n");
							strBuilder.append(String.format("%-16s", "TIME " + crVoucherMaster.getString(2)) + "\n");
							showSerialNo = true;
						}
						if(showSerialNo){
							strBuilder.append(seperator);
						}

						if(dbUtils.isPrintCustomer()) {
							strBuilder.append(String.format("%-10s", "Customer : "));
							// For the party "Cash", the entered name is printed instead when it is
							// not blank.
							strBuilder.append(((crVoucherMaster.getString(5).trim().equals("Cash")) &&  (crVoucherMaster.getString(14).trim().length() > 0)) ? crVoucherMaster.getString(14).trim()+"\n" : crVoucherMaster.getString(5) + "\n");
							if(crVoucherMaster.getString(6).trim().length() > 0){
								strBuilder.append(String.format("%-10s", ""));
								strBuilder.append(crVoucherMaster.getString(6)+"\n");
							}
							if(crVoucherMaster.getString(7).trim().length() > 0){
								strBuilder.append(String.format("%-10s", ""));
								strBuilder.append(crVoucherMaster.getString(7)+"\n");
							}
							if(crVoucherMaster.getString(8).trim().length() > 0){
								strBuilder.append(String.format("%-10s", ""));
								strBuilder.append(crVoucherMaster.getString(8)+"\n");
							}
							if(crVoucherMaster.getString(11).trim().length() > 0){
								strBuilder.append(String.format("%-10s",(permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
								strBuilder.append(crVoucherMaster.getString(11)+"\n");
							}
							strBuilder.append(seperator);
						}
						strBuilder.append(String.format("%-32s","ItemName")+"\n");
						if(dbUtils.isPrintExtraFields()) {
							strBuilder.append(String.format("%7s", dbUtils.getExtraQtyCaption()));
							strBuilder.append(String.format("%7s", dbUtils.getExtraCountCaption()) + "\n");
						}
						strBuilder.append(String.format("%7s","Qty"));
						strBuilder.append(String.format("%6s","Unit"));
						strBuilder.append(String.format("%13s","Rate"));
						strBuilder.append(String.format("%6s","Disc")+"\n");
						strBuilder.append(String.format("%32s","Amount")+"\n");
						strBuilder.append(seperator);
						printfManager.printf_bold_size(strBuilder.toString(), 0,false);
						strBuilder.delete(0,strBuilder.length());
						boolean haveFreeItems = false;
						// The first pass prints only lines with Qty > 0 and notes any free
						// quantity. A line with both Qty and fQty appears in both sections; a line
						// with only fQty appears only under Free Items.
						for (int i = 0; i < crDetails.getCount(); i++) {
							crDetails.moveToPosition(i);
							if(crDetails.getDouble(4) > 0){
								haveFreeItems = true;
							}
							if(crDetails.getDouble(3) > 0) {
								strBuilder.append(String.format("%-32s", crDetails.getString(1)) + "\n");
								if(dbUtils.isPrintExtraFields()) {
									if(crDetails.getString(26).trim().length() > 0){
										strBuilder.append((crDetails.getDouble(27) > 0) ? String.format("%7s",crDetails.getDouble(27)) : "-");
										strBuilder.append(( (crDetails.getDouble(28) > 0) ? String.format("%7s",crDetails.getDouble(28)) : "-")+"\n");
									}
								}
								// Quantity decimals follow MUNOD, or ALTUNOD when the line's unit
								// is the second unit; both default to 3.
								int nod = crDetails.getInt(22);
								if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
									nod = crDetails.getInt(23);
								}
								strBuilder.append(String.format("%7s",String.format("%."+nod+"f", crDetails.getDouble(3))));
								strBuilder.append(String.format("%6s", crDetails.getString(5)));
								strBuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", crDetails.getDouble(18))));
								strBuilder.append(String.format("%6s", MRApplication.decimal.format(crDetails.getDouble(10))) + "\n");
								strBuilder.append(String.format("%32s", String.format("%." + currencyNOD + "f", crDetails.getDouble(19))) + "\n");
							}
						}
						if(haveFreeItems) {
							strBuilder.append("*Free Items\n");
							for (int i = 0; i < crDetails.getCount(); i++) {
								crDetails.moveToPosition(i);
								if (crDetails.getDouble(4) > 0) {
									strBuilder.append(String.format("%-32s", crDetails.getString(1)) + "\n");
									int nod = crDetails.getInt(22);
									if (crDetails.getString(5).trim().equals(crDetails.getString(21))) {
										nod = crDetails.getInt(23);
									}
									strBuilder.append(String.format("%7s",String.format("%."+nod+"f", crDetails.getDouble(4))));
									strBuilder.append(String.format("%6s", ""));
									strBuilder.append(String.format("%13s", ""));
									strBuilder.append(String.format("%6s", "") + "\n");
								}
							}
						}
						strBuilder.append(seperator);
						printfManager.printf_bold_size(strBuilder.toString(), 0,false);
						strBuilder.delete(0,strBuilder.length());
						crDetails.close();
						// This total includes ExciseAmt, which the per-line amount (InTotalAmt)
						// leaves out.
						crSubTotal.moveToPosition(0);
						strBuilder.append(String.format("%-12s", "Sub Total"));
						strBuilder.append(String.format("%2s", ":"));
						strBuilder.append(String.format("%18s", String.format("%."+currencyNOD+"f", crSubTotal.getDouble(0)))+"\n");
						double subTotal = crSubTotal.getDouble(0);
						crSubTotal.close();
						for (int i = 0; i < crLedgerDetails.getCount(); i++) {
							crLedgerDetails.moveToPosition(i);
							strBuilder.append(String.format("%-12s", crLedgerDetails.getString(0).trim()));
							strBuilder.append(String.format("%2s", ":"));
							strBuilder.append(String.format("%18s", String.format("%." + currencyNOD + "f", crLedgerDetails.getDouble(2))) + "\n");
							subTotal = subTotal + crLedgerDetails.getDouble(2);
						}
						// Round off is the voucher amount minus subtotal plus discounts. Example:
						// subtotal 101.40, discount -1.00, voucher 100.00 gives -0.40.
						double RoundOff = crVoucherMaster.getDouble(3) - subTotal;
						if(RoundOff != 0){
							strBuilder.append(String.format("%-12s", "Round off"));
							strBuilder.append(String.format("%2s", ":"));
							strBuilder.append(String.format("%18s", String.format("%."+currencyNOD+"f", RoundOff))+"\n");
						}
						crLedgerDetails.close();
						printfManager.printf_bold_size(strBuilder.toString(), 0,false);
						strBuilder.delete(0,strBuilder.length());
						strBuilder.append(String.format("%-12s","Total"));
						strBuilder.append(String.format("%20s", String.format("%."+currencyNOD+"f", crVoucherMaster.getDouble(3)))+"\n");
						printfManager.printf_bold_size(strBuilder.toString(), 14,false);
						strBuilder.delete(0,strBuilder.length());
						VoucherAmount = + crVoucherMaster.getDouble(3);
						// paymentMode stays "Credit" and PID stays 0 when no sale row is found.
						paymentMode = crVoucherMaster.getString(13).trim();
						PID = crVoucherMaster.getInt(4);
					}
				}
			}
			// For the return and the receipt, only the amounts are read; nothing is printed until
			// the balance block.
			if(RID > 0) {
				Cursor crSRMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(RID),dbUtils.getCompanyId()});
				if (crSRMaster != null) {
					if (crSRMaster.getCount() > 0) {
						strBuilder.delete(0,strBuilder.length());
						crCompany.moveToPosition(0);
						crSRMaster.moveToPosition(0);
						salesReturnAmount = crSRMaster.getDouble(3);

					}
					crSRMaster.close();
				}
			}
			if(RECID > 0) {
				Cursor crRecMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(RECID),dbUtils.getCompanyId()});
				if (crRecMaster != null) {
					if (crRecMaster.getCount() > 0) {
						strBuilder.delete(0,strBuilder.length());
						crCompany.moveToPosition(0);
						crRecMaster.moveToPosition(0);
						receiptAmount = crRecMaster.getDouble(3);
					}
					crRecMaster.close();
				}
			}
			// balance is overwritten in the order sale, receipt, return, so the last voucher
			// present decides the closing balance shown.
			if(dbUtils.isPrintBalance()){
				printfManager.printfWrap(1);
				strBuilder.append(seperator_);
				strBuilder.append(String.format("%-10s","Prev.Bal"));
				strBuilder.append(String.format("%2s", ":"));
				double openBal = dbUtils.getPreviousBalance(PID, Type, SID);
				// Negative balances print as credit using the absolute value: -250 becomes "250.00
				// Cr". On this line the Cr/Dr mark follows the amount; on the closing Balance line
				// it comes first.
				if(openBal < 0){
					strBuilder.append(String.format("%20s",String.format("%."+currencyNOD+"f", (openBal * (-1)))+" "+getResources().getString(R.string.Cr))+"\n");
				}else if(openBal > 0){
					strBuilder.append(String.format("%20s",String.format("%."+currencyNOD+"f", openBal)+" "+getResources().getString(R.string.Dr))+"\n");
				}else{
					strBuilder.append(String.format("%20s",String.format("%."+currencyNOD+"f", openBal))+"\n");
				}
				double balance = 0;
				if(SID > 0){
					strBuilder.append(String.format("%-10s","Sales AMT"));
					strBuilder.append(String.format("%2s",":"));
					strBuilder.append(String.format("%20s",String.format("%."+currencyNOD+"f", VoucherAmount)+" "+getResources().getString(R.string.Cr))+"\n");
					balance = dbUtils.getBalance(PID,"SALES",SID);
					// paid amount of a non-credit sale that has no separate receipt
					if ((!paymentMode.equals("Credit")) && (RECID <= 0)) {
						strBuilder.append(String.format("%-10s", paymentMode + " AMT"));
						strBuilder.append(String.format("%2s", ":"));
						strBuilder.append(String.format("%20s", String.format("%." + currencyNOD + "f", VoucherAmount)) + "\n");
					}
				}
				if(RECID > 0){
					strBuilder.append(String.format("%-10s","Rect AMT"));
					strBuilder.append(String.format("%2s",":"));
					strBuilder.append(String.format("%20s",String.format("%."+currencyNOD+"f", receiptAmount)+" "+getResources().getString(R.string.Dr))+"\n");
					balance = dbUtils.getBalance(PID,"RECEIPT",RECID);
				}
				if(RID > 0) {
					strBuilder.append(String.format("%-10s","S.R AMT"));
					strBuilder.append(String.format("%2s",":"));
					strBuilder.append(String.format("%20s",String.format("%."+currencyNOD+"f", salesReturnAmount)+" "+getResources().getString(R.string.Dr))+"\n");
					balance = dbUtils.getBalance(PID,"SALESRETURN",RID);
				}
				strBuilder.append(String.format("%-10s","Balance"));
				strBuilder.append(String.format("%2s",":"));
				if(balance < 0){
					strBuilder.append(String.format("%20s",getResources().getString(R.string.Cr)+" "+String.format("%."+currencyNOD+"f", (balance * (-1))))+"\n");
				}else if(balance > 0){
					strBuilder.append(String.format("%20s",getResources().getString(R.string.Dr)+" "+String.format("%."+currencyNOD+"f", balance))+"\n");
				}else{
					strBuilder.append(String.format("%20s",String.format("%."+currencyNOD+"f", balance))+"\n");
				}
				strBuilder.append(seperator_);
				printfManager.printf_bold_size(strBuilder.toString(), 14,false);
				strBuilder.delete(0,strBuilder.length());
			}
			return true;
		}catch (Exception e){
			tvMessage.setText(e.toString());
			return false;
		}
	}
}
