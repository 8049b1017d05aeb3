package com.velletec.pos.sale.printers.tvs;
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

/**
 * Builds sales order receipts laid out for 32 text columns and sends them to the printer through
 * printfManager. crCompany, permissions, ID and printfManager must be set before printing.
 */
public class PrinterTVS58Activity extends BaseActivity implements View.OnClickListener {

	private ApplicationPermissions permissions;
	private String seperator ="",Type;
	private TextView tvMessage;
	private Cursor crCompany = null;
	private int ID,currencyNOD=2;
	private PrintfManagers58 printfManager;
	private Bitmap logoimg = null;

	/**
	 * Prints a full sales order: company header, customer, item lines, free items, totals,
	 * narration, delivery date and terms. It returns false only on an exception. An unmatched ID
	 * prints nothing and still returns true.
	 */
	private boolean creatSalesOrderData(){
		String vatlabel="TRN ";
		int spacelimit = 0;
		StringBuilder billDetailsBuilder=new StringBuilder();

		try {
			// The master row is matched by ID and company, while the detail and ledger queries
			// match on MID alone.
			Cursor cursor = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.T()});
			// IncRate is the entered rate with IGST and CESS added, unless the company marks rates
			// as already tax-inclusive. The tiny addend nudges values stored just under a half
			// upward before rounding. With enteredRate 100, IGST 5, CESS 1 and two decimals it
			// gives 106.00.
			Cursor cItem = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN " +
					"round(enteredRate+0.00000000000009,"+ currencyNOD + ") ELSE " +
					"round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+ currencyNOD + ") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?", new String[]{String.valueOf(ID)});
			// taxSeprate picks which ledger table supplies the charge lines printed after the
			// subtotal.
			String ledtable=permissions.taxSeprate==1?"SalesOrderLedgerDetails2":"SalesOrderLedgerDetails";
			// Comparing against zero on both sides drops zero and null amounts, so empty ledger
			// rows never print.
			Cursor cLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+ledtable+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
			Cursor cAmount = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});

			if (cursor!=null)
			{
				if (cursor.getCount()>0)
				{
					billDetailsBuilder.delete(0,billDetailsBuilder.length());
					// crCompany must already hold the company row. If it is null, the exception is
					// caught and the method returns false before anything prints.
					crCompany.moveToPosition(0);
					cursor.moveToPosition(0);
					// The logo prints only when both flags allow it and an image is loaded. A logo
					// print failure is swallowed so the text receipt still prints.
					if(dbUtils.D1() && logoimg!=null && dbUtils.O().length()>0){
						try {
							printfManager.printBitmap(logoimg);
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					// Company header lines are centred on a 32-column line
					spacelimit = PrintfManagers58.getTextCenterLeft(32,crCompany.getString(3))-(crCompany.getString(3).length()/2);
					printfManager.printTabSpace(spacelimit);
					printfManager.printf_bold_size(crCompany.getString(3)+"\n",12,true);

					if(crCompany.getString(4).trim().length()>0) {
						spacelimit = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(4))-(crCompany.getString(4).length()/2);
						printfManager.printTabSpace(spacelimit);
						printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
					}
					if(crCompany.getString(5).trim().length()>0) {
						spacelimit = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(5))-(crCompany.getString(5).length()/2);
						printfManager.printTabSpace(spacelimit);
						printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
					}
					if(crCompany.getString(6).trim().length()>0) {
						spacelimit = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(6))-(crCompany.getString(6).length()/2);
						printfManager.printTabSpace(spacelimit);
						printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
					}
					if(crCompany.getString(7).trim().length()>0) {
						spacelimit = PrintfManagers58.getTextCenterLeft(32, "PIN " + crCompany.getString(7))-(("PIN " + crCompany.getString(7)).length()/2);
						printfManager.printTabSpace(spacelimit);
						printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
					}

					// Columns 16 and 18 are joined with a comma on one centred line, and blank
					// parts are skipped. Columns 8 and 9 below follow the same rule.
					String ccs="";
					if(crCompany.getString(16).trim().length()>0){
						ccs = crCompany.getString(16).trim();
					}
					if(crCompany.getString(18).trim().length()>0){
						if(ccs.trim().length()>0){
							ccs = ccs + "," + crCompany.getString(18).trim();
						}else{
							ccs = crCompany.getString(18).trim();
						}
					}
					if(ccs.trim().length()>0) {
						spacelimit = PrintfManagers58.getTextCenterLeft(32, ccs)-(ccs.length()/2);
						printfManager.printTabSpace(spacelimit);
						printfManager.printf_bold_size(ccs + "\n", 12, true);
					}
					ccs="";
					if(crCompany.getString(8).trim().length()>0){
						ccs = crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0){
						if(ccs.trim().length()>0){
							ccs = ccs + "," + crCompany.getString(9).trim();
						}else{
							ccs = crCompany.getString(9).trim();
						}
					}
					if(ccs.trim().length()>0) {
						spacelimit = PrintfManagers58.getTextCenterLeft(32, ccs)-(ccs.length()/2);
						printfManager.printTabSpace(spacelimit);
						printfManager.printf_bold_size(ccs + "\n", 12, true);
					}

					if(crCompany.getString(10).trim().length()>0) {
						spacelimit = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(10))-(crCompany.getString(10).length()/2);
						printfManager.printTabSpace(spacelimit);
						printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
					}
					if(crCompany.getString(12).trim().length()>0) {
						// vatlabel changes only when the company has a tax number. Otherwise it
						// stays "TRN ", which the customer tax line below also uses when gstTax is
						// not 1.
						vatlabel =permissions.gstTax==1? "GSTIN ":"TRN ";
						spacelimit = PrintfManagers58.getTextCenterLeft(32, vatlabel + crCompany.getString(12))-((vatlabel + crCompany.getString(12)).length()/2);
						printfManager.printTabSpace(spacelimit);
						printfManager.printf_bold_size(vatlabel + crCompany.getString(12) + "\n", 12, true);
					}
					if (permissions.EXCS==1 && crCompany.getString(39).trim().length() > 0) {
						spacelimit = PrintfManagers58.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39))-(("EXCISE NO:" + crCompany.getString(39)).length()/2);
						printfManager.printTabSpace(spacelimit);
						printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
					}
					billDetailsBuilder.append("\n");
					// Subtracting 5 is half the length of "SALES ORDER" (11/2), the same centring
					// rule as the header lines.
					spacelimit = PrintfManagers58.getTextCenterLeft(32,"SALES ORDER")-5;
					printfManager.printTabSpace(spacelimit);
					printfManager.printf_bold_size("SALES ORDER" + "\n", 12, true);

					billDetailsBuilder.append(seperator);
					billDetailsBuilder.append("NO." + cursor.getString(0) + "\n");
					billDetailsBuilder.append(String.format("%-16s", "DATE " + cursor.getString(1)) + "\n");
					billDetailsBuilder.append(String.format("%-16s", "TIME " + cursor.getString(2)) + "\n");

					billDetailsBuilder.append(seperator);
					billDetailsBuilder.append(String.format("%-10s", "Customer : "));
					billDetailsBuilder.append(cursor.getString(5) + "\n");

					if (cursor.getString(6).trim().length() > 0) {
						billDetailsBuilder.append(String.format("%-10s", ""));
						billDetailsBuilder.append(cursor.getString(6) + "\n");
					}
					if (cursor.getString(7).trim().length() > 0) {
						billDetailsBuilder.append(String.format("%-10s", ""));
						billDetailsBuilder.append(cursor.getString(7) + "\n");
					}
					if (cursor.getString(8).trim().length() > 0) {
						billDetailsBuilder.append(String.format("%-10s", ""));
						billDetailsBuilder.append(cursor.getString(8) + "\n");
					}
					if (cursor.getString(11).trim().length() > 0) {
						billDetailsBuilder.append(String.format("%-10s", permissions.gstTax == 1 ? "GSTIN " : vatlabel));
						billDetailsBuilder.append(cursor.getString(11) + "\n");
					}
					billDetailsBuilder.append(seperator);
					billDetailsBuilder.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, cursor, ID, 10, seperator));

					// gstTax 1000, or S4, drops HSN and tax. The second column then shows Unit,
					// and no inclusive-rate lines are printed.
					if(permissions.gstTax==1000 || dbUtils.S4())
					{
						billDetailsBuilder.append(String.format("%-32s","ItemName")+"\n");
					}else{
						billDetailsBuilder.append(String.format("%-32s","ItemName-HSN")+"\n");
					}
					if(dbUtils.J3())
					{
						billDetailsBuilder.append(String.format("%7s",dbUtils.H3()));
						billDetailsBuilder.append(String.format("%7s",dbUtils.I3())+"\n");

					}
					// Column widths 7+6+13+6 add up to the 32-column line. The Inc.Rate/Amount
					// pair (16+16) fills one line as well.
					billDetailsBuilder.append(String.format("%7s","Qty"));
					if(permissions.gstTax==1000 || dbUtils.S4())
						billDetailsBuilder.append(String.format("%6s","Unit"));
					else
						billDetailsBuilder.append(String.format("%6s","Tax"));
					billDetailsBuilder.append(String.format("%13s","Rate"));
					billDetailsBuilder.append(String.format("%6s","Disc")+"\n");
					if(dbUtils.g2() && permissions.gstTax!=1000 && !dbUtils.S4())
					{
						billDetailsBuilder.append(String.format("%16s","Inc.Rate"));
						billDetailsBuilder.append(String.format("%16s","Amount")+"\n");
						billDetailsBuilder.append(String.format("%32s","Inc.Amount")+"\n");
					}else
						billDetailsBuilder.append(String.format("%32s","Amount")+"\n");

					billDetailsBuilder.append(seperator);
					boolean hasfree=false;
					// This pass prints only rows with a paid quantity and notes whether any row
					// has a free quantity. A row with only a free quantity appears only under Free
					// Items.
					for(int i=0;i<cItem.getCount();i++)
					{
						double avgprice=0.0;
						cItem.moveToPosition(i);
						if(cItem.getDouble(4)>0)
							hasfree=true;
						if(cItem.getDouble(3)>0)
						{
							if(permissions.gstTax==1000 || dbUtils.S4())
								billDetailsBuilder.append(String.format("%-32s",cItem.getString(1))+"\n");
							else
								billDetailsBuilder.append(String.format("%-32s",cItem.getString(1)+"-"+cItem.getString(2))+"\n");
							// The extra line prints only for items with an XField value, and zero
							// counts print as blanks.
							if(dbUtils.J3() && cItem.getString(26).trim().length()>0)
							{
								billDetailsBuilder.append(cItem.getDouble(27)>0?String.format("%7s",cItem.getDouble(27)):"");
								billDetailsBuilder.append((cItem.getDouble(28)>0?String.format("%7s",cItem.getDouble(28)):"")+"\n");
							}
							// Quantity decimals follow the main or alternate unit of the item
							int NOD=cItem.getInt(22);
							// Column 21 falls back to the item's base unit, so a row whose unit
							// matches it uses ALTUNOD. With MUNOD 3, a quantity of 2.5 prints as
							// 2.500.
							if(cItem.getString(5).trim().equals(cItem.getString(21)))
								NOD=cItem.getInt(23);
							billDetailsBuilder.append(String.format("%7s",String.format("%."+NOD+"f",cItem.getDouble(3))));
							if(permissions.gstTax==1000 || dbUtils.S4())
								billDetailsBuilder.append(String.format("%6s",cItem.getString(5)));
							else
								billDetailsBuilder.append(String.format("%6s",MRApplication.decimal.format(cItem.getDouble(8))));
							billDetailsBuilder.append(String.format("%13s",String.format("%."+currencyNOD+"f",cItem.getDouble(6))));
							billDetailsBuilder.append(String.format("%6s",MRApplication.decimal.format(cItem.getDouble(10)))+"\n");
							if(dbUtils.g2() && permissions.gstTax!=1000 && !dbUtils.S4())
							{
								double price=0;
								// The divisor is the converted quantity in the unit the rate is
								// quoted in: ConvQty when RateUnit is the first unit, otherwise
								// AConvQty. With InTotalAmt 212 and ConvQty 2 the Inc.Rate is
								// 106.00. A zero quantity leaves Inc.Rate at 0 instead of
								// dividing.
								if(cItem.getString(35).equals(cItem.getString(20)))
									price=cItem.getDouble(31);
								else
									price=cItem.getDouble(33);
								if(price>0)
									avgprice=dbUtils.c5(cItem.getDouble(19)/price,currencyNOD);
								billDetailsBuilder.append(String.format("%16s",String.format("%."+currencyNOD+"f",avgprice)));
								billDetailsBuilder.append(String.format("%16s",String.format("%."+currencyNOD+"f",cItem.getDouble(17)))+"\n");
								billDetailsBuilder.append(String.format("%32s",String.format("%."+currencyNOD+"f",cItem.getDouble(19)))+"\n");
							}else
								billDetailsBuilder.append(String.format("%32s",String.format("%."+currencyNOD+"f",cItem.getDouble(17)))+"\n");
						}
					}
					if(hasfree)
					{
						billDetailsBuilder.append("*Free Items\n");
						for(int i=0;i<cItem.getCount();i++)
						{
							cItem.moveToPosition(i);
							if(cItem.getDouble(4)>0)
							{
								billDetailsBuilder.append(String.format("%-32s",cItem.getString(1))+"\n");
								int NOD=cItem.getInt(22);
								if(cItem.getString(5).trim().equals(cItem.getString(21)))
									NOD=cItem.getInt(23);
								billDetailsBuilder.append(String.format("%7s",String.format("%."+NOD+"f",cItem.getDouble(4))));
								billDetailsBuilder.append(String.format("%6s",""));
								billDetailsBuilder.append(String.format("%13s",""));
								// The blank fields (7+6+13+5) keep the free quantity under the Qty
								// column of the paid items.
								billDetailsBuilder.append(String.format("%5s","")+"\n");
							}
						}
					}

					billDetailsBuilder.append(seperator);
					cItem.close();
					cAmount.moveToPosition(0);
					if(permissions.gstTax==1000 || dbUtils.S4())
					{
						billDetailsBuilder.append(String.format("%-12s","Sub Total"));
						billDetailsBuilder.append(String.format("%2s",":"));
						billDetailsBuilder.append(String.format("%18s",String.format("%."+currencyNOD+"f",cAmount.getDouble(0)))+"\n");
					}else
					{
						billDetailsBuilder.append(String.format("%-12s","Taxable Amt"));
						billDetailsBuilder.append(String.format("%2s",":"));
						billDetailsBuilder.append(String.format("%18s",String.format("%."+currencyNOD+"f",cAmount.getDouble(0)))+"\n");
					}

					cAmount.close();
					for(int i=0;i< cLedger.getCount();i++)
					{
						cLedger.moveToPosition(i);
						billDetailsBuilder.append(String.format("%-12s",cLedger.getString(0).trim()));
						billDetailsBuilder.append(String.format("%2s",":"));
						billDetailsBuilder.append(String.format("%18s",String.format("%."+currencyNOD+"f",cLedger.getDouble(2)))+"\n");
					}
					cLedger.close();
					billDetailsBuilder.append(String.format("%-12s","Total"));
					// The total comes from the stored voucher amount, not from the item and ledger
					// lines above. Its widths 12+20 fill 32 columns.
					billDetailsBuilder.append(String.format("%20s",String.format("%."+currencyNOD+"f", cursor.getDouble(3)))+"\n");
					// Header lines were sent one by one as they were built. The body goes out in a
					// single call, so it always follows the header.
					printfManager.printf_bold_size(billDetailsBuilder.toString(),0,false);
					billDetailsBuilder.delete(0,billDetailsBuilder.length());
					if(dbUtils.K1() && cursor.getString(14).trim().length()>0) {
						printfManager.printf_bold_size("\n",14,false);
						printfManager.printf_bold_size("Narration : " + cursor.getString(14).trim() + "\n",14,false);
					}
					if(cursor.getString(15).trim().length()>0) {
						printfManager.printf_bold_size("\n",14,false);
						printfManager.printf_bold_size("Est Delivery Date : " + cursor.getString(15).trim() + "\n",14,false);
					}
					String sterms = dbUtils.C3("ORDER",cursor.getString(13));
					if(sterms.length()>0) {
						printfManager.printf_bold_size("\n",14,false);
						// Terms are cut into 48-character pieces, each printed on its own line.
						List listTerms = Utils.splitEqually(sterms.trim(), 48);
						for (int i = 0; i < listTerms.size(); i++) {
							printfManager.printf_bold_size((String) listTerms.get(i)+"\n",14,false);
						}
					}
					if(dbUtils.e2()){
						printfManager.printfWrap(1);
						printfManager.printf_bold_size("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n",12,false);
					}
				}
				cursor.close();
			}
		}catch (Exception e)
		{
			// Any failure in building or printing ends here. The message is shown and false is
			// returned, so part of the receipt may already be printed.
			tvMessage.setText(e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Prints a short form of the sales order with no company header, tax or amounts: number, date,
	 * time, customer and one line per item. It returns false on an exception.
	 */
	private boolean creatSalesOrderDetailsData(){

		StringBuilder billDetailsBuilder=new StringBuilder();

		try {
			Cursor cursor = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.T()});
			Cursor cItem = db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?", new String[]{String.valueOf(ID)});

			if (cursor!=null)
			{
				if (cursor.getCount()>0)
				{
					billDetailsBuilder.delete(0,billDetailsBuilder.length());
					cursor.moveToPosition(0);
					
					billDetailsBuilder.append("\n");
					int spacelimit = PrintfManagers58.getTextCenterLeft(32,"SALES ORDER")-5;
					printfManager.printTabSpace(spacelimit);
					printfManager.printf_bold_size("SALES ORDER" + "\n", 12, true);

					billDetailsBuilder.append(seperator);
					billDetailsBuilder.append("NO." + cursor.getString(0) + "\n");
					billDetailsBuilder.append(String.format("%-16s", "DATE " + cursor.getString(1)) + "\n");
					billDetailsBuilder.append(String.format("%-16s", "TIME " + cursor.getString(2)) + "\n");

					billDetailsBuilder.append(seperator);
					billDetailsBuilder.append(String.format("%-10s", "Customer : "));
					billDetailsBuilder.append(cursor.getString(5) + "\n");
					billDetailsBuilder.append(seperator);

					billDetailsBuilder.append(String.format("%-25s", "ItemName"));
					billDetailsBuilder.append(String.format("%7s", "Qty")+"\n");

					billDetailsBuilder.append(seperator);
					for(int i=0;i<cItem.getCount();i++)
					{
						cItem.moveToPosition(i);
						billDetailsBuilder.append(String.format("%-25s",cItem.getString(1)));
						// Paid and free quantities are added so each item shows its total count.
						// Name and quantity widths 25+7 fill 32 columns.
						billDetailsBuilder.append(String.format("%7s",MRApplication.decimal.format(cItem.getDouble(3)+cItem.getDouble(4)))+"\n");
					}

					billDetailsBuilder.append(seperator);
					cItem.close();

					printfManager.printf_bold_size(billDetailsBuilder.toString(),0,false);
					billDetailsBuilder.delete(0,billDetailsBuilder.length());
				}
				cursor.close();
			}
		}catch (Exception e)
		{
			tvMessage.setText(e.toString());
			return false;
		}
		return true;
	}

}
