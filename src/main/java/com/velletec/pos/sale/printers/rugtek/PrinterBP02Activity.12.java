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

// Builds sales order print text, in UAE format and in the standard details format,
// and keeps the result in forcheck.
public class PrinterBP02Activity extends BaseActivity implements View.OnClickListener {
	private ApplicationPermissions permissions;
	private int ID;


	private StringBuilder forcheck=new StringBuilder();
 	private TextView tvMessage;

	private String Type;

	private String seperator=""; 
	private Cursor crCompany=null;
	private int currencyNOD=2;


	/**
	 * Builds the UAE-format sales order text for the order whose _id is ID. It needs db, ID,
	 * permissions and an open crCompany with at least one row. It returns true even when no master
	 * row matches, and forcheck is then left empty.
	 */
	private boolean creatSalesOrderDataUAEFormat(){
		String TRN="TRN ";
		StringBuilder sb=new StringBuilder();
		// forcheck is cleared first and only filled at the end, so a failure leaves it empty
		// instead of holding a half-built receipt.
		forcheck.delete(0,forcheck.length());
		Cursor cr,cr1,cr2,cr3;



		try {

			// Party falls back to the ledger name only when MailingName is an empty string. Date
			// and time are both cut from the same VoucherDate.
			cr=db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," 
	                   +"ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,"
					+"ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.T()});	

			// LEFT JOINs keep detail rows that have no ItemMaster match. The ifnull defaults then
			// supply the units and decimal counts. The indexes used below follow this column
			// order: 17 total, 19 InTotalAmt, 24 LItemName, 25 ItemCode, 26 to 28 XField, XQty and
			// XCount.
			cr1=db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,"
					+"EnteredDisc,eneteredQty,enteredfQty,sd.total,"
					+"CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,"
					+"(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,"
					+"ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),"
					+"ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit "
					+"from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?",new String[]{String.valueOf(ID)});
		    
			 
			 String ledgerTable;
			 // The table name is concatenated into the SQL, but it can only be one of these two
			 // constants.
			 if(permissions.taxSeprate==1){
    			ledgerTable="SalesOrderLedgerDetails2";
    		 }
    		 else{
    			 ledgerTable="SalesOrderLedgerDetails";
    		 }	
      		
	        // Comparing both ways drops zero amounts, and NULL amounts too, since neither
	        // comparison is true for NULL.
	        cr2=db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+ledgerTable+" where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});

			cr3=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal "
					+" from SalesOrderDetails where MID=?",new String[]{String.valueOf(ID)});
			
			
			
			if (cr!=null){
				if(cr.getCount()>0){
					//start of Title					
					sb.delete(0,sb.length());
					// crCompany is read by fixed column index, so its query's column order must
					// not change.
					crCompany.moveToPosition(0);
					cr.moveToPosition(0);

					sb.append(StringUtils.center(crCompany.getString(3),42)+"\n");
					if(crCompany.getString(4).trim().length()>0){
						sb.append(StringUtils.center(crCompany.getString(4),42)+"\n");
					}
					if(crCompany.getString(5).trim().length()>0){
						sb.append(StringUtils.center(crCompany.getString(5),42)+"\n");
					}
					if(crCompany.getString(6).trim().length()>0){
						sb.append(StringUtils.center(crCompany.getString(6),42)+"\n");
					}
					if(crCompany.getString(7).trim().length()>0){ //pin
						sb.append(StringUtils.center("PIN "+crCompany.getString(7),42)+"\n");
					}
					String str="";
					if(crCompany.getString(16).trim().length()>0){
						str=crCompany.getString(16).trim();
					}
					if(crCompany.getString(18).trim().length()>0){
						if(str.trim().length()>0){
							str=str+","+ crCompany.getString(18).trim();
						}
						else{
							str= crCompany.getString(18).trim();
						}
					}
					if(str.trim().length()>0){
						sb.append(StringUtils.center(str,42)+"\n");
					}

					str="";
					if(crCompany.getString(8).trim().length()>0){
						str=crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0){
						if(str.trim().length()>0){
							str=str+","+ crCompany.getString(9).trim();
						}
						else{
							str= crCompany.getString(9).trim();
						}
					}
					if(str.trim().length()>0){
						sb.append(StringUtils.center(str,42)+"\n");
					}
					if(crCompany.getString(10).trim().length()>0){
						sb.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");
					}

					if(crCompany.getString(12).trim().length()>0){
						sb.append(StringUtils.center((permissions.gstTax==1?"GSTIN ":TRN)+crCompany.getString(12).trim(),42)+"\n");//GSTIN
					}
					if (permissions.EXCS==1) {
						if(crCompany.getString(39).trim().length()>0){
							sb.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),32)+"\n");
						}
					}

					sb.append("\n");//blankline

					sb.append(StringUtils.center("SALES ORDER",32)+"\n");
					
					sb.append(seperator);
					
					sb.append("NO."+cr.getString(0)+"\n"); //no
					// The 21 + 21 split fills the 42-column line. The column headers below also
					// add up to 42 (12+12+18 and 6+13+23).
					sb.append(String.format("%-21s","DATE "+cr.getString(1)));// date
					sb.append(String.format("%21s","TIME "+cr.getString(2))+"\n");//time

					sb.append(seperator);

					
					sb.append(String.format("%-10s","Customer : "));
					sb.append(cr.getString(5)+"\n");//Party
					
					if(cr.getString(6).trim().length()>0){//Add
						sb.append(String.format("%-10s",""));
						sb.append(cr.getString(6)+"\n");
					}
					if(cr.getString(7).trim().length()>0){ //add2 
						sb.append(String.format("%-10s",""));
						sb.append(cr.getString(7)+"\n");
					}
					if(cr.getString(8).trim().length()>0){ //add3
						sb.append(String.format("%-10s",""));
						sb.append(cr.getString(8)+"\n");
					}
					if(cr.getString(11).trim().length()>0){ //GSTIN
						sb.append(String.format("%-10s",permissions.gstTax==1?"GSTIN ":TRN));
						sb.append(cr.getString(11)+"\n");
					}

					sb.append(seperator);


					// The indent of 10 matches the %-10s label width used for the customer block
					// above.
					sb.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,cr,ID,10,seperator));
				

					sb.append(String.format("%-42s","ItemName-Barcode")+"\n");


					if(dbUtils.L3()){
						sb.append(String.format("%7s",dbUtils.K3()));
						sb.append(String.format("%7s","Count")+"\n");
					}

					sb.append(String.format("%12s","Qty"));
					sb.append(String.format("%12s","Rate"));
					sb.append(String.format("%18s","Gross AMT")+"\n");

					sb.append(String.format("%6s","Tax%"));
					sb.append(String.format("%13s","TaxAMT"));
					sb.append(String.format("%23s","Total")+"\n");
					sb.append(seperator);

					int free=0;
	
						// The first pass prints only rows with Qty > 0 and just records whether
						// any row has free quantity. Free-only rows therefore appear only in the
						// free section.
						for(int i=0;i<cr1.getCount();i++){
						cr1.moveToPosition(i);
	
						if(cr1.getDouble(4)>0){										
							
							free=1;
						}
						if(cr1.getDouble(3)>0){	
							sb.append(String.format("%-42s",cr1.getString(1)+"-"+cr1.getString(25))+"\n"); //ItemName-Barcode
							
							if (dbUtils.A1() && cr1.getString(24).trim().length()>0) {
								//local item name
								sb.append(String.format("%-42s",(cr1.getString(24).trim()))+"\n");
							}
							
							if(dbUtils.J3()){
								if(cr1.getString(26).trim().length()>0){
									sb.append(cr1.getDouble(27)>0?String.format("%7s",cr1.getDouble(27)):"");
									sb.append((cr1.getDouble(28)>0?String.format("%7s",cr1.getDouble(28)):"")+"\n");
								}
							}
							
							
							sb.append(String.format("%12s",(MRApplication.decimal.format(cr1.getDouble(3))+" "+cr1.getString(5))));
							double rate=cr1.getDouble(6);
							double gross=cr1.getDouble(17);
							sb.append(String.format("%12s",(String.format("%."+currencyNOD+"f",rate)) ));
							sb.append(String.format("%18s",(String.format("%."+currencyNOD+"f",gross)))+"\n");

							sb.append(String.format("%6s",MRApplication.decimal.format(cr1.getDouble(7))));
							sb.append(String.format("%13s",(String.format("%."+currencyNOD+"f",cr1.getDouble(11)))));
							sb.append(String.format("%23s",(String.format("%."+currencyNOD+"f",cr1.getDouble(19))))+"\n");
						}
					}
					// The second pass prints the free quantity with blank rate and amount columns
					// to keep the same layout.
					if(free!=0){
						sb.append("*Free Items"+"\n");
						for(int i=0;i<cr1.getCount();i++){
							cr1.moveToPosition(i);
							if(cr1.getDouble(4)>0){
								sb.append(String.format("%-42s",cr1.getString(1))+"\n");
								if (dbUtils.A1() && cr1.getString(24).trim().length()>0) {
									//local item name
									sb.append(String.format("%-42s",(cr1.getString(24).trim()))+"\n");
								}
								sb.append(String.format("%12s",(MRApplication.decimal.format(cr1.getDouble(4))+" "+cr1.getString(5))));
								sb.append(String.format("%12s",(""  )));
								sb.append(String.format("%18s","")+"\n");
							}
						}
					}
					sb.append(seperator);

					cr1.close();
					
					//-----------------------------Total-----------------------------//
					cr3.moveToPosition(0);
					if(permissions.gstTax==1000 || dbUtils.S4()){
						sb.append(String.format("%-20s","S.Total "));
					}
					else{
						sb.append(String.format("%-20s","S.Total"));
					}
					sb.append(String.format("%1s",":"));
					// The subtotal is the sum of pre-tax line totals. Ledger lines and the master
					// VoucherAmount follow it.
					sb.append(String.format("%21s",String.format("%."+currencyNOD+"f",cr3.getDouble(0)))+"\n");
					cr3.close();
					
					//--------------------------Ledgers-Total-------------------------//
					for(int i=0;i<cr2.getCount();i++){
						cr2.moveToPosition(i);
						// Only the ledger name and Amount are printed. The Rate column is not
						// shown.
						sb.append(String.format("%-20s",cr2.getString(0).trim()));
						sb.append(String.format("%1s",":"));
						sb.append(String.format("%21s",String.format("%."+currencyNOD+"f",cr2.getDouble(2)))+"\n");
					}
					cr2.close();
					
					// The grand total is the stored VoucherAmount, not a sum recomputed from the
					// lines above.
					sb.append(String.format("%-20s","Total"));
					sb.append(String.format("%22s",String.format("%."+currencyNOD+"f",cr.getDouble(3)))+"\n");
					
					
					if(dbUtils.K1() && cr.getString(14).trim().length()>0) {
						sb.append("\n");
						sb.append("Narration : "+ cr.getString(14).trim());
					}
					if(cr.getString(15).trim().length()>0) {
						sb.append("\n");
						sb.append("Est Delivery Date : "+ cr.getString(15).trim());
					}
					
					// Terms are looked up by the order's VchType.
					String terms= dbUtils.C3("ORDER",cr.getString(13));
		    		if (terms.length()>0) {
						sb.append("\n");
		    			sb.append(terms);
					}
		    		
		    		if(dbUtils.e2()) {
						sb.append("\n");
						sb.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
					}

				}
				cr.close();
			}
			forcheck.append(sb);
			sb.delete(0,sb.length());
			return true;
		
		}catch(Exception e){
			// The error is shown on screen and false is returned. The caller gets no exception.
			tvMessage.setText(e.toString());
			return false;			
		}
		
	}
	
	
	/**
	 * Builds a short quantity-only listing for order ID. It has no prices, taxes or consignee
	 * block, and it overwrites forcheck the same way.
	 */
	private boolean creatSalesOrderDetailsData(){
		StringBuilder sb=new StringBuilder();
		forcheck.delete(0,forcheck.length());
		Cursor cr,cr1;
 
		try {
			
			cr=db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,"
					+"ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.T()});	

			// Only the first 18 columns are needed here. Index 3 is Qty and 4 is fQty.
			cr1=db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,"
					+"EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?",new String[]{String.valueOf(ID)});
		  		 

			if (cr!=null){
				if(cr.getCount()>0){
					sb.delete(0,sb.length());
					cr.moveToPosition(0);
					sb.append("\n");
					sb.append(StringUtils.center("SALES ORDER",42)+"\n");

					sb.append(seperator);
					
					
					sb.append("NO."+cr.getString(0)+"\n"); //no
					sb.append(String.format("%-12s","DATE "+cr.getString(1)));// date
					sb.append(String.format("%21s","TIME "+cr.getString(2))+"\n");//time

					sb.append(seperator);

					
					sb.append(String.format("%-10s","Customer : "));
					sb.append(cr.getString(5)+"\n");//Party

					sb.append(seperator);

					// 35 + 7 keeps the header within the 42-column line.
					sb.append(String.format("%-35s","ItemName"));
					sb.append(String.format("%7s","Qty")+"\n");
					
					sb.append(seperator);
					double qty=0;
					// Unlike the UAE format, every detail row is listed, including rows with zero
					// quantity.
					for(int i=0;i<cr1.getCount();i++){
						cr1.moveToPosition(i);
						sb.append(String.format("%-42s",cr1.getString(1))+"\n");
						// ordered quantity plus free quantity
						qty=cr1.getDouble(3)+cr1.getDouble(4);
						// The quantity goes on its own line, right-aligned under the Qty header.
						sb.append(String.format("%42s",MRApplication.decimal.format(qty))+"\n");
					}

					sb.append(seperator);
					cr1.close();

				}
				cr.close();
			}
			
			forcheck.append(sb);
			sb.delete(0,sb.length());
			return true;
		
		}catch(Exception e){
			tvMessage.setText(e.toString());
			return false;			
		}
		
	}
		


}
