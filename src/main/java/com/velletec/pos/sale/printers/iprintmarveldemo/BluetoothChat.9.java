package com.velletec.pos.sale.printers.iprintmarveldemo;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

public class BluetoothChat extends BaseActivity  implements View.OnClickListener {
	private ApplicationPermissions permissions;
	private String seperator="";
	private Cursor crCompany=null;
	private int ID,currencyNOD;
	private String Type;
	private StringBuilder forcheck;
	private TextView tvMessage;
	/**
	 * Builds the short sales order text with no company header and no prices, then appends it to
	 * forcheck. If no master row matches, nothing is appended but the method still returns true.
	 */
	private boolean creatSalesOrderDetailsData() {
		StringBuilder billDetails = new StringBuilder();

		Cursor crComMaster = null, crItems = null;
		try {
			crComMaster = db
			.rawQuery(
					"Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =? and CompanyId=?",
					new String[] { String.valueOf(ID),dbUtils.T() });

			crItems = db
					.rawQuery(
							"Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?",
							new String[] { String.valueOf(ID) });

			if (crComMaster != null) {
				if (crComMaster.getCount() > 0) {

					billDetails.delete(0, billDetails.length());
					crComMaster.moveToPosition(0);

					// Lines end with the literal text "<0x0A>", not a newline character. Column
					// widths count only the visible text.
					billDetails.append("SALES ORDER<0x0A>");
					billDetails.append(seperator);
					billDetails.append("NO."
							+ crComMaster.getString(0) + "<0x0A>");
					billDetails.append(String.format("%-24s",
							"DATE " + crComMaster.getString(1)));
					billDetails.append(String.format("%24s",
							"TIME " + crComMaster.getString(2)));
					billDetails.append(seperator);
					billDetails.append(String.format("%-10s", "Customer : "));
					billDetails.append(crComMaster.getString(5) + "<0x0A>");
					
				
					billDetails.append(seperator);
					billDetails.append(String.format("%-5s", "Sln"));
					billDetails.append(String.format("%-36s", "ItemName"));
					
					billDetails.append(String.format("%7s", "Qty"));

					billDetails.append(seperator);

					for (int i = 0; i < crItems.getCount(); i++) {
						crItems.moveToPosition(i);
						billDetails.append(String.format("%-5s", (i + 1)
								+ ""));
						billDetails.append(String.format("%-36s",
								crItems.getString(1)));
						
						// Free quantity is added to Qty here, so this short layout shows one
						// combined figure per item.
						billDetails.append(String.format("%7s", MRApplication.decimal
								.format(crItems.getDouble(3)
										+ crItems.getDouble(4)))
								);
					}
					billDetails.append(seperator);
					crItems.close();
				}
				crComMaster.close();
			}
			// forcheck is appended to, never reset here, so repeated calls accumulate text. It
			// must be created before the call.
			forcheck.append(billDetails);
			billDetails.delete(0, billDetails.length());
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
		}
		return false;
	}

	/**
	 * Builds the full sales order text with company header, priced items, free items, ledgers and
	 * totals, then appends it to forcheck. On any exception it shows the message and returns
	 * false.
	 */
	private boolean creatSalesOrderData() {
		String strVT="TRN ";
		StringBuilder billDetails = new StringBuilder();

		Cursor crComMaster = null, crItems = null,crLedger=null,crTotal=null;
		try {
			crComMaster = db
			.rawQuery(
					"Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesOrderMaster  where _id =? and CompanyId=?",
					new String[] { String.valueOf(ID),dbUtils.T() });

			// Column positions are read by index below: 19 InTotalAmt, 20 FirstUnit, 21
			// SecondUnit, 22 MUNOD, 23 ALTUNOD, 26 to 28 XField/XQty/XCount, 31 ConvQty, 33
			// AConvQty, 35 RateUnit. Inserting a column shifts every later index. The tiny addend
			// before round() stops a half stored just below its true value from rounding down.
			crItems = db
					.rawQuery(
							"Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(enteredRate+(enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(total+VatAmt+CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit from SalesOrderDetails sd LEFT JOIN ItemMaster im on sd.ItemID=im.ID and sd.companyId=im.companyId  LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  where MID=?",
							new String[] { String.valueOf(ID)});


			// taxSeprate picks which ledger table supplies the lines printed after the subtotal.
			String srTable=permissions.taxSeprate==1?"SalesOrderLedgerDetails2":"SalesOrderLedgerDetails";
			// The Amount test leaves out zero and NULL amounts, so only ledgers that change the
			// total are listed.
			crLedger=db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+srTable+" where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});
			// An aggregate with no WHERE match still returns one row, so moving crTotal to
			// position 0 below cannot fail. Its sums are then NULL and read as 0.
			crTotal=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});
			boolean gotFree=false;int snod=0;
			if (crComMaster != null) {
				if (crComMaster.getCount() > 0) {

					billDetails.delete(0, billDetails.length());
					// crCompany must already be open with at least 40 columns, because index 39 is
					// read for the excise number.
					crCompany.moveToPosition(0);
					crComMaster.moveToPosition(0);
					billDetails.append(crCompany.getString(3)+"<0x0A>");
					if (crCompany.getString(4).trim().length() > 0)
						billDetails.append(crCompany.getString(4)+"<0x0A>");
					if (crCompany.getString(5).trim().length() > 0)
						billDetails.append(crCompany.getString(5)+"<0x0A>");
					if (crCompany.getString(6).trim().length() > 0)
						billDetails.append(crCompany.getString(6)+"<0x0A>");
			
				
					if (crCompany.getString(7).trim().length() > 0)
						billDetails.append("PIN "+crCompany.getString(7)+"<0x0A>");
					String strAdd1="";
					if (crCompany.getString(16).trim().length() > 0)
						strAdd1=crCompany.getString(16).trim();
					if (crCompany.getString(18).trim().length() > 0)
					{
						if(strAdd1.trim().length()>0)
							strAdd1=strAdd1+","+crCompany.getString(18).trim();
						else
							strAdd1=crCompany.getString(18).trim();
					}
					if(strAdd1.trim().length()>0)
						billDetails.append(strAdd1+"<0x0A>");
					
					strAdd1="";
					if (crCompany.getString(8).trim().length() > 0)
						strAdd1=crCompany.getString(8).trim();
					if (crCompany.getString(9).trim().length() > 0)
					{
						if(strAdd1.trim().length()>0)
							strAdd1=strAdd1+","+crCompany.getString(9).trim();
						else
							strAdd1=crCompany.getString(9).trim();
					}
					if(strAdd1.trim().length()>0)
						billDetails.append(strAdd1+"<0x0A>");
										
					if (crCompany.getString(10).trim().length() > 0)
						billDetails.append(crCompany.getString(10).trim()+"<0x0A>");
					// strVT stays "GSTIN " once switched here. The customer's tax line below
					// reuses the same label.
					if (crCompany.getString(12).trim().length() > 0)
						{
							if(permissions.gstTax==1)
								strVT = "GSTIN ";
							billDetails.append(strVT+crCompany.getString(12).trim()+"<0x0A>");
						}
					if (permissions.EXCS==1 && crCompany.getString(39).trim().length() > 0)
						billDetails.append("EXCISE NO:"+crCompany.getString(39).trim()+"<0x0A>");
					
					billDetails.append("<0x0A>");
					billDetails.append("SALES ORDER<0x0A>");
					billDetails.append(seperator);
					billDetails.append("NO."
							+ crComMaster.getString(0) + "<0x0A>");
					billDetails.append(String.format("%-24s",
							"DATE " + crComMaster.getString(1)));
					billDetails.append(String.format("%24s",
							"TIME " + crComMaster.getString(2)));
					billDetails.append(seperator);
					billDetails.append(String.format("%-10s", "Customer : "));
					billDetails.append(crComMaster.getString(5) + "<0x0A>");
					if (crComMaster.getString(6).trim().length() > 0) {
						billDetails.append(String.format("%-10s", ""));
						billDetails.append(crComMaster.getString(6)
								+ "<0x0A>");
					}
					if (crComMaster.getString(7).trim().length() > 0) {
						billDetails.append(String.format("%-10s", ""));
						billDetails.append(crComMaster.getString(7)
								+ "<0x0A>");
					}
					if (crComMaster.getString(8).trim().length() > 0) {
						billDetails.append(String.format("%-10s", ""));
						billDetails.append(crComMaster.getString(8)
								+ "<0x0A>");
					}
					if (crComMaster.getString(11).trim().length() > 0) {
						if(permissions.gstTax==1)
							strVT = "GSTIN ";
						billDetails.append(String.format("%-10s", strVT));
						billDetails.append(crComMaster.getString(11)+ "<0x0A>");
					}
					
					
					
					billDetails.append(seperator);
					
					String conData = CustomisedUtils.getConsigneeAddressDetails(Type,permissions, db,
							crComMaster, ID, 10,seperator);
					billDetails.append(conData);
					
					
									
					// Rows are laid out on a 48-character width. The name part (5+43) and the
					// figures part (7+6+13+5+17) are each 48 wide, so one item row spans two
					// printed lines. The inclusive figures add a third.
					billDetails.append(String.format("%-5s", "Sln"));
					billDetails.append(String.format("%-43s", "ItemName"));
					if (dbUtils.L3()) {
						billDetails.append(String.format("%7s",
								dbUtils.K3()));
						billDetails.append(String.format("%7s",
								"Count")+"<0x0A>");
					}
					
					billDetails.append(String.format("%7s","Qty"));
					if(permissions.gstTax==1000 || dbUtils.S4())
						billDetails.append(String.format("%6s","Unit"));
					else
						billDetails.append(String.format("%6s","Tax"));
					billDetails.append(String.format("%13s",
							"Rate"));
						
					billDetails.append(String.format("%5s",
								"Disc"));
					
					billDetails.append(String.format("%17s","Amount"));
					
					// The inclusive rate and amount line is printed only with the Tax column. It
					// is suppressed whenever the Unit column replaces Tax.
					if(dbUtils.g2() && permissions.gstTax!=1000 && !dbUtils.S4())
					{
						billDetails.append(String.format("%7s",""));
						billDetails.append(String.format("%6s",""));
						billDetails.append(String.format("%13s",
								"Inc.Rate"));
						
						billDetails.append(String.format("%5s","")); 
						billDetails.append(String.format("%17s","Inc.Amount")+"<0x0A>");
					}
					billDetails.append(seperator);
					
					for (int i = 0; i < crItems.getCount(); i++) {
						crItems.moveToPosition(i);
						if(crItems.getDouble(4)>0)
							gotFree=true;
						
						// Only rows with a positive Qty are printed and numbered here. A free-only
						// row is still noted by gotFree above, so it appears only under "*Free
						// Items".
						if(crItems.getDouble(3)>0)
						{
							snod++;
							billDetails.append(String.format("%-5s", snod+""));
							billDetails.append(String.format("%-43s",
									crItems.getString(1)));
							if(dbUtils.J3() && crItems.getString(26).trim().length()>0)
							{
								String strBFlds="";
								// XQty and XCount are printed only when positive, formatted from a
								// double, for example "2.0".
								strBFlds=crItems.getDouble(27)>0?String.format("%7s",crItems.getDouble(27)):"";
								strBFlds=strBFlds+(crItems.getDouble(28)>0?String.format("%7s",crItems.getDouble(28)):"")+"<0x0A>";
								billDetails.append(strBFlds);
							}
							// Quantity decimals default to MUNOD, which falls back to 3. When the
							// line's unit equals the item's second unit, ALTUNOD is used instead.
							int qtyNOD=crItems.getInt(22);
							if(crItems.getString(5).trim().equals(crItems.getString(21)))
								qtyNOD=crItems.getInt(23);
							billDetails.append(String.format("%7s",
									String.format("%."+qtyNOD+"f",crItems.getDouble(3))));
							if(permissions.gstTax==1000 || dbUtils.S4())
								billDetails.append(String.format("%6s",crItems.getString(5)));
							else
								billDetails.append(String.format("%6s",
										MRApplication.decimal.format(crItems.getDouble(8))));
							billDetails.append(String.format("%13s",
									String.format("%."+currencyNOD+"f",crItems.getDouble(6))));
							billDetails.append(String.format("%5s",
									MRApplication.decimal.format(crItems
											.getDouble(10))));
							billDetails.append(String.format("%17s",
									String.format("%."+currencyNOD+"f",crItems.getDouble(17))));
							if(dbUtils.g2() && permissions.gstTax!=1000 && !dbUtils.S4())
							{
								double dblRate=0;
								// The inclusive rate is InTotalAmt divided by the quantity in the
								// rate unit: ConvQty when RateUnit is the first unit, otherwise
								// AConvQty. For example, InTotalAmt 118 over a quantity of 2 gives
								// 59, printed as "59.00" when currencyNOD is 2.
								if(crItems.getString(35).equals(crItems.getString(20)))
									dblRate=crItems.getDouble(31);
								else
									dblRate=crItems.getDouble(33);
								
								// inclusive rate per rate unit; zero when there is no quantity to divide by
								if(dblRate>0)
								  dblRate=dbUtils.c5(crItems.getDouble(19)/dblRate,currencyNOD);
								else
								  dblRate=0;
								billDetails.append(String.format("%7s",""));
								billDetails.append(String.format("%6s",""));
								billDetails.append(String.format("%13s",
										String.format("%."+currencyNOD+"f",dblRate)));
								billDetails.append(String.format("%5s",""));
								billDetails.append(String.format("%17s",
										String.format("%."+currencyNOD+"f",crItems.getDouble(19)))+"<0x0A>");
							}
							
						}
					}
					if(gotFree)
					{
						billDetails.append("*Free Items<0x0A>");
						for (int i = 0; i < crItems.getCount(); i++) {
							crItems.moveToPosition(i);
							if(crItems.getDouble(4)>0)
							{
								billDetails.append(String.format("%-5s", "**"));
								billDetails.append(String.format("%-43s",
										crItems.getString(1)));
								
								int qtyNOD=crItems.getInt(22);
								if(crItems.getString(5).trim().equals(crItems.getString(21)))
									qtyNOD=crItems.getInt(23);
								billDetails.append(String.format("%7s",
										String.format("%."+qtyNOD+"f",crItems.getDouble(4))));
								billDetails.append(String.format("%6s",""));
								billDetails.append(String.format("%13s",""));
								billDetails.append(String.format("%5s",""));
								billDetails.append(String.format("%17s",""));
							}
						}
					}
					
					billDetails.append(seperator);
					crItems.close();
					
					crTotal.moveToPosition(0);
					
					if(permissions.gstTax!=1000 && !dbUtils.S4()){
						billDetails.append(String.format("%-6s", ""));
						billDetails.append(String.format("%-12s",
							"Taxable Amt"));
					}
					else
					{
						billDetails.append(String.format("%-6s", ""));
					billDetails.append(String.format("%-12s",
							"Sub Total"));
					}
					billDetails.append(String.format("%7s", ":"));
					billDetails.append(String
							.format("%22s",
									String.format("%."+currencyNOD+"f",crTotal.getDouble(0)))
									+ "<0x0A>");
					
					crTotal.close();
					for (int i = 0; i < crLedger.getCount(); i++) {
						crLedger.moveToPosition(i);
						billDetails.append(String.format("%-6s", ""));
						billDetails.append(String.format("%-12s", crLedger.getString(0).trim()));
						billDetails.append(String.format("%7s", ":"));
						billDetails.append(String
								.format("%22s",
										String.format("%."+currencyNOD+"f",crLedger.getDouble(2)))
										+ "<0x0A>");
					}
					crLedger.close();
				
					billDetails.append(String.format("%-6s", ""));
					billDetails.append(String.format("%-12s", "Total"));
					// The grand total is the stored VoucherAmount. It is not recomputed from the
					// subtotal and ledger lines, so they can disagree.
					billDetails
							.append(String.format(
									"%30s",
									String.format("%."+currencyNOD+"f",crComMaster
											.getDouble(3))));
						
					
					if (dbUtils.K1() && crComMaster.getString(14).trim().length() > 0) {
						billDetails.append("<0x0A>");
						billDetails.append("Narration : " + crComMaster.getString(14).trim());
					}
					if (crComMaster.getString(15).trim().length() > 0) {
						billDetails.append("<0x0A>");
						billDetails.append("Est Delivery Date : " + crComMaster.getString(15).trim());
					}
					String refApp="";
					// The text returned for the voucher type is added only when non-empty.
					refApp = dbUtils.C3("ORDER", crComMaster.getString(13));
					if(refApp.length()>0){
						billDetails.append("<0x0A>");
						billDetails.append(refApp);
					}
					if (dbUtils.e2())
					{
						billDetails.append("<0x0A>");
						billDetails.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"<0x0A>");
					}
					
				}
				crComMaster.close();
			}
			
			forcheck.append(billDetails);
			billDetails.delete(0, billDetails.length());
			return true;
		} catch (Exception e) {
			tvMessage.setText(e.toString());
		}
		return false;
	}
}
