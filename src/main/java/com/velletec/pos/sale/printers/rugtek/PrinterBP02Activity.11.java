package com.velletec.pos.sale.printers.rugtek;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

public class PrinterBP02Activity extends BaseActivity  implements View.OnClickListener{


	private StringBuilder  forcheck=new StringBuilder();;
	private String seperator="";
	private Cursor  crCompany=null;
	private int currencyNOD=2;
	private int ID;
	private String  Type;
	private ApplicationPermissions permissions;
	private TextView  tvMessage;


	/**
	 * This builds a 42-column sales order slip into forcheck for record ID. It returns true even
	 * when no master row matches, leaving forcheck empty.
	 */
	private boolean creatSalesOrderData() {

		StringBuilder builder=new StringBuilder();
		// The output buffer is cleared first so that repeated calls never stack receipts.
		forcheck.delete(0, forcheck.length());
		try{
			String TaxTag="TRN ";
			Cursor cr=BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
					"VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address," +
					"ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration," +
					"DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?",
					new String[]{String.valueOf(ID),BaseActivity.dbUtils.T()});
			// IncRate adds a tiny epsilon before round() so that a rate stored just under a half
			// step still rounds up. For example, enteredRate 100 with IGST 18 and CESS 0 at two
			// decimals gives 118.00. currencyNOD is concatenated into the SQL as a digit count.
			Cursor crItems=BaseActivity.db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc," +
					"sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total," +
					"CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+currencyNOD+") ELSE " +
					"round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate," +
					"(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
					"ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,'')," +
					"ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty," +
					"ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty," +
					"ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId " +
					" LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
					" where MID=?",new String[]{String.valueOf(ID)});
			String  strTaxDetailsTable="SalesOrderLedgerDetails";
			// taxSeprate equal to 1 reads tax lines from the alternate ledger table.
			if(permissions.taxSeprate==1){
				strTaxDetailsTable="SalesOrderLedgerDetails2";
			}
			// Rows with a zero or NULL amount are left off the slip.
			Cursor crTaxDetails=BaseActivity.db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+strTaxDetailsTable+" where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});
			Cursor crTotalDetails=BaseActivity.db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?",new String []{String.valueOf(ID)});

			if(cr!=null){
				if(cr.getCount()>0){
					builder.delete(0, builder.length());

					// crCompany must already hold at least one row, and its columns are read by
					// fixed index. A null or empty cursor throws, which ends in the catch block.
					crCompany.moveToPosition(0);
					cr.moveToPosition(0);

					builder.append(StringUtils.center(crCompany.getString(3), 42)+"\n");
					if(crCompany.getString(4).trim().length()>0){
						builder.append(StringUtils.center( crCompany.getString(4),42)+"\n");
					}

					if(crCompany.getString(5).trim().length()>0){
						builder.append(StringUtils.center( crCompany.getString(5),42)+"\n");
					}
					if(crCompany.getString(6).trim().length()>0){
						builder.append(StringUtils.center( crCompany.getString(6),42)+"\n");
					}
					if(crCompany.getString(7).trim().length()>0){
						builder.append(StringUtils.center("PIN "+ crCompany.getString(7),42)+"\n");
					}
					String strTemp="";
					// The two values are joined with a comma, and the comma is dropped when either
					// one is empty.
					if(crCompany.getString(16).trim().length()>0){
						strTemp=crCompany.getString(16).trim();
					}
					if(crCompany.getString(18).trim().length()>0){
						if(strTemp.trim().length()>0){

							strTemp=strTemp+","+crCompany.getString(18).trim();
						}else{
							strTemp=crCompany.getString(18).trim();
						}
					}
					if(strTemp.trim().length()>0){
						builder.append(StringUtils.center(strTemp,42)+"\n");
					}
					strTemp="";
					if(crCompany.getString(8).trim().length()>0){
						strTemp=crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0){
						if(strTemp.trim().length()>0){

							strTemp=strTemp+","+crCompany.getString(9).trim();
						}else{
							strTemp=crCompany.getString(9).trim();
						}
					}
					if(strTemp.trim().length()>0){
						builder.append(StringUtils.center(strTemp,42)+"\n");
					}
					if(crCompany.getString(10).trim().length()>0){
						builder.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");
					}
					// TaxTag stays "TRN " unless gstTax is 1. The value it ends with here is
					// reused for the customer's tax line.
					if(crCompany.getString(12).trim().length()>0){
						if(permissions.gstTax==1){
							TaxTag="GSTIN ";
						}
						builder.append(StringUtils.center(TaxTag+crCompany.getString(12).trim(),42)+"\n");
					}
					if(permissions.EXCS==1){
						if(crCompany.getString(39).trim().length()>0){
							builder.append(StringUtils.center("EXCISE NO: "+ crCompany.getString(39).trim(),32)+"\n");
						}
					}
					builder.append("\n");
					builder.append(StringUtils.center("SALES ORDER",42)+"\n");
					builder.append(seperator);
					builder.append("NO."+cr.getString(0)+"\n");
					// DATE is left-aligned and TIME right-aligned in 21 columns each, filling the
					// 42-column line.
					builder.append(String.format("%-21s", "DATE "+cr.getString(1)));
					builder.append(String.format("%21s", "TIME "+cr.getString(2))+"\n");
					builder.append(seperator);
					// Address lines below are indented 10 spaces.
					builder.append(String.format("%-10s", "Customer : "));
					builder.append(cr.getString(5)+"\n");
					if(cr.getString(6).trim().length()>0){
						builder.append(String.format("%-10s", ""));
						builder.append(cr.getString(6)+"\n");
					}
					if(cr.getString(7).trim().length()>0){
						builder.append(String.format("%-10s", ""));
						builder.append(cr.getString(7)+"\n");
					}
					if(cr.getString(8).trim().length()>0){
						builder.append(String.format("%-10s", ""));
						builder.append(cr.getString(8)+"\n");
					}
					
					if(cr.getString(11).trim().length()>0){
						if(permissions.gstTax==1){
							TaxTag="GSTIN ";
						}
						builder.append(String.format("%-10s", TaxTag));
						builder.append(cr.getString(11)+"\n");
					}
					builder.append(seperator);
					builder.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, BaseActivity.db,  cr, ID, 10, seperator));
					builder.append(String.format("%-42s","ItemName")+"\n");
					if(BaseActivity.dbUtils.L3()){
						builder.append(String.format("%7s", BaseActivity.dbUtils.K3()));
						builder.append(String.format("%7s", "Count")+"\n");
					}
					// The header widths 11+5+10+5+11 add up to 42 and must match the widths used
					// in the item rows.
					builder.append(String.format("%11s","Qty"));
					// gstTax 1000 or S4 shows the unit in this column in place of the tax rate.
					// The item rows follow the same test.
					if(permissions.gstTax==1000 || BaseActivity.dbUtils.S4()){
						builder.append(String.format("%5s","Unit"));
					}else{
						builder.append(String.format("%5s","Tax"));
					}
					builder.append(String.format("%10s","Rate"));
					
					builder.append(String.format("%5s","Disc"));
					
					builder.append(String.format("%11s","Amount")+"\n");
					// The inclusive-rate row appears only under the same condition that the item
					// loop checks, so the header and the rows stay paired.
					if(BaseActivity.dbUtils.g2()){
						if(permissions.gstTax!=1000 && !BaseActivity.dbUtils.S4()){
							builder.append(String.format("%11s",""));
							builder.append(String.format("%5s",""));
							builder.append(String.format("%10s","Inc.Rate"));
							builder.append(String.format("%5s",""));
							builder.append(String.format("%11s","Inc.Amount")+"\n");

						}
					}

					builder.append(seperator);
					double IncRate=0;
					boolean isFreeItem=false;
					// Only rows with a positive Qty print here. Any row with a positive fQty also
					// turns on the free-items section, so a row with both prints in both places.
					for(int i=0;i<crItems.getCount();i++){
						crItems.moveToPosition(i);
						if(crItems.getDouble(4)>0){
							isFreeItem=true;
						}
						if(crItems.getDouble(3)>0){
							builder.append(String.format("%-42s",crItems.getString(1))+"\n");
							if(BaseActivity.dbUtils.A1() && crItems.getString(24).trim().length()>0){
								builder.append(String.format("%-42s",crItems.getString(24).trim())+"\n");
							}
							if(BaseActivity.dbUtils.J3() && crItems.getString(26).trim().length()>0){
								builder.append(crItems.getDouble(27)>0?String.format("%7s",crItems.getDouble(27)):"");
								builder.append((crItems.getDouble(28)>0?String.format("%7s",crItems.getDouble(28)):"")+"\n");
							}
							// Quantity decimals default to the item's MUNOD (3 when null). ALTUNOD
							// is used instead when the line's unit is the item's SecondUnit.
							int  Noofdecimal=crItems.getInt(22);
							if(crItems.getString(5).trim().equals(crItems.getString(21))){
								Noofdecimal=crItems.getInt(23);
							}
							builder.append(String.format("%11s", String.format("%." + Noofdecimal + "f", crItems.getDouble(3))));
							if(permissions.gstTax==1000 || BaseActivity.dbUtils.S4()){
								builder.append(String.format("%5s", crItems.getString(5)));
							}else{
								builder.append(String.format("%5s", MRApplication.decimal.format(crItems.getDouble(8))));
							}
							builder.append(String.format("%10s", String.format("%." + currencyNOD + "f", crItems.getDouble(6))));
						
							builder.append(String.format("%5s",MRApplication.decimal.format(crItems.getDouble(10))));
							builder.append(String.format("%11s", String.format("%." + currencyNOD + "f", crItems.getDouble(17)))+"\n");
							if(BaseActivity.dbUtils.g2()){
								if(permissions.gstTax!=1000 && !BaseActivity.dbUtils.S4()){
									double Conv=0;
									// The conversion quantity follows the unit the rate is priced
									// in: RateUnit equal to FirstUnit uses ConvQty, otherwise
									// AConvQty. For example, an InTotalAmt of 236 with a Conv of 2
									// passes 118 to c5.
									if(crItems.getString(35).equals(crItems.getString(20))){
										Conv=crItems.getDouble(31);
									}else{
										Conv=crItems.getDouble(33);
									}
									// A zero or negative conversion quantity prints an inclusive
									// rate of 0 instead of dividing by it.
									if(Conv>0){
										IncRate=BaseActivity.dbUtils.c5(crItems.getDouble(19)/Conv,currencyNOD);
									}else{
										IncRate=0;

									}
									builder.append(String.format("%11s",""));
									builder.append(String.format("%5s",""));
									builder.append(String.format("%10s", String.format("%." + currencyNOD + "f", IncRate)));
									builder.append(String.format("%5s",""));
									builder.append(String.format("%11s", String.format("%." + currencyNOD + "f", crItems.getDouble(19)))+"\n");

								}
							}
						}
					}
					if(isFreeItem){
						builder.append("*Free Items\n");
						// The second pass lists free quantities only, with no rate or amount
						// columns.
						for(int i=0;i<crItems.getCount();i++){
							crItems.moveToPosition(i);
							if(crItems.getDouble(4)>0){
								builder.append(String.format("%-42s",crItems.getString(1))+"\n");
								if(BaseActivity.dbUtils.A1() && crItems.getString(24).trim().length()>0){
									builder.append(String.format("%-42s",crItems.getString(24).trim())+"\n");
								}
								int  Noofdecimal=crItems.getInt(22);
								if(crItems.getString(5).trim().equals(crItems.getString(21))){
									Noofdecimal=crItems.getInt(23);
								}
								builder.append(String.format("%11s", String.format("%." + Noofdecimal + "f", crItems.getDouble(4))));
								builder.append(String.format("%5s",""));
								builder.append("\n");
							}
						}
					}
					builder.append(seperator);
					crItems.close();
					crTotalDetails.moveToPosition(0);
					if(permissions.gstTax==1000 || BaseActivity.dbUtils.S4()){
						builder.append(String.format("%-20s","S.Total"));
					}else{

						builder.append(String.format("%-20s","S.Total"));
					}
					builder.append(String.format("%1s",":"));
					// The subtotal is the sum of line totals before tax, and the tax ledger lines
					// follow it.
					builder.append(String.format("%21s",String.format("%." + currencyNOD + "f", crTotalDetails.getDouble(0)))+"\n");
					crTotalDetails.close();
					for(int i=0;i<crTaxDetails.getCount();i++){
						crTaxDetails.moveToPosition(i);
						builder.append(String.format("%-20s",crTaxDetails.getString(0).trim()));
						builder.append(String.format("%1s",":"));
						builder.append(String.format("%21s",String.format("%." + currencyNOD + "f", crTaxDetails.getDouble(2)))+"\n");
					}
					crTaxDetails.close();
					builder.append(String.format("%-20s","Total"));
					// The grand total is the stored voucher amount, not the sum of the lines
					// printed above.
					builder.append(String.format("%22s",String.format("%." + currencyNOD + "f", cr.getDouble(3)))+"\n");
					if(BaseActivity.dbUtils.K1() && cr.getString(14).trim().length()>0){
						builder.append("\n");
						builder.append("Narration : "+cr.getString(14).trim());
					}
					
					if(cr.getString(15).trim().length()>0){
						builder.append("\n");
						builder.append("Est Delivery Date : "+cr.getString(15).trim());
					}
					String disclaimer=BaseActivity.dbUtils.C3("ORDER", cr.getString(13));
					if(disclaimer.length()>0){
						builder.append("\n");
						builder.append(disclaimer);
					}
					if(BaseActivity.dbUtils.e2()){
						builder.append("\n");
						builder.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
					}
					
					

				}
				cr.close();
			}



			// forcheck gets the text only after every step succeeds. After an exception it stays
			// empty and the method returns false.
			forcheck.append(builder);
			builder.delete(0, builder.length());

			return true;
		}catch(Exception ex){
			// The exception text is shown to the user, and the method returns false.
			tvMessage.setText(ex.toString());
		}
		return false;
	}

	


}
