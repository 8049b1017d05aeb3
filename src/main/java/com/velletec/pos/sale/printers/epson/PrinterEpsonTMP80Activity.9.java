package com.velletec.pos.sale.printers.epson;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

/**
 * Formats sales receipts as 48-column text and images for an Epson printer through the ePOS2
 * builder.
 */
public class PrinterEpsonTMP80Activity extends BaseActivity implements
		ReceiveListener,View.OnClickListener {
	/**
	 * Must hold a created Printer before creatSalesData runs; every builder call goes through it.
	 */
	public static Printer mPrinter = null;
	private String Type;
    private int ID;

    private String seperator="";

    private Cursor crCompany=null;
    private int currencyNOD=2;
    private int printMaxLimit =0;

	private ApplicationPermissions permissions;
	private TextView tvMessage;
	private String SAQRString="";
	 private String INDEIDetails="No";
    private String INDEIQREncryptedData="";
	 private String INDEIIRNNumber="";

	/**
	 * Queues a sales receipt for voucher ID into mPrinter; nothing here sends it to the device.
	 * Requires mPrinter and a positioned-capable crCompany. With no matching sale row only the
	 * centre alignment is queued and true is still returned.
	 */
	private boolean creatSalesData() {
		StringBuilder textData = new StringBuilder();

		try {
			mPrinter.addTextAlign(Printer.ALIGN_CENTER);

			String sql = "Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber ";
			// LEFT JOIN keeps the sale when no receipt exists; RecId and RecAMT then come back as
			// 0 through ifnull.
			sql += " from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?";
			Cursor curSales = db.rawQuery(sql, new String[] {
					String.valueOf(ID),dbUtils.T() });

			// The tiny constant nudges values stored just under a half so round() goes up; 2.675
			// held as 2.67499999… becomes 2.68 at two decimals instead of 2.67.
			sql = "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,";
			sql += "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit "
					+ " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?";
			Cursor curDetails = db.rawQuery(sql,
					new String[] { String.valueOf(ID) });

			String Table = (permissions.taxSeprate == 1) ? "SalesLedgerDetails2"
					: "SalesLedgerDetails";

			// The non-zero test also drops NULL amounts, since both comparisons are false for NULL
			// in SQL.
			sql = "Select Ledger,ifnull(Rate,0) as Rate,Amount from "
					+ Table
					+ " where MID=? and (Amount>0 OR Amount<0)";
			Cursor curTaxValues = db.rawQuery(sql,
					new String[] { String.valueOf(ID) });

			// Column 0 is the pre-tax sum (printed as Taxable Amt or Sub Total), column 1 the
			// tax-inclusive sum (the optional bold Sub Total).
			Cursor curTotalAmount = db
					.rawQuery(
							"Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?",
							new String[] { String.valueOf(ID) });

			if (curSales != null) {
				if (curSales.getCount() > 0) {
					String salmode = "Credit";
					textData.delete(0, textData.length());
					// Company details are read by column position from the first row of crCompany.
					crCompany.moveToPosition(0);
					curSales.moveToPosition(0);
					if (curSales.getString(curSales
							.getColumnIndexOrThrow("SalesMode")).length() > 0)
						salmode = curSales.getString(curSales
								.getColumnIndexOrThrow("SalesMode"));
					int RecId=curSales.getInt(curSales.getColumnIndexOrThrow("RecId"));
					double RecAmount=curSales.getDouble(curSales.getColumnIndexOrThrow("RecAMT"));
					
						  // Kept in a field; a non-empty value selects the first QR branch at the
						  // end of the receipt.
						  SAQRString = curSales.getString(curSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();
					     	mPrinter.addTextSize(2, 2);
					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE,
							Printer.TRUE, 0);
					mPrinter.addText(crCompany.getString(3) + "\n");
					mPrinter.addTextSize(1, 1);


					if (crCompany.getString(4).trim().length() > 0)
						textData.append(crCompany.getString(4) + "\n");

					if (crCompany.getString(5).trim().length() > 0)
						textData.append(crCompany.getString(5) + "\n");

					if (crCompany.getString(6).trim().length() > 0)
						textData.append(crCompany.getString(6) + "\n");

					if (crCompany.getString(7).trim().length() > 0)
						textData.append("PIN " + crCompany.getString(7) + "\n");

					String Contact="";
					// Up to two contact values are joined with a comma; with only one, it prints
					// alone.
					if (crCompany.getString(16).trim().length() > 0) {
						Contact = crCompany.getString(16).trim();
					}

					if (crCompany.getString(18).trim().length() > 0) {
						if(Contact.trim().length()>0)
							Contact=Contact+","+crCompany.getString(18).trim();
						else
							Contact=crCompany.getString(18).trim();
					}

					if(Contact.trim().length()>0)
						textData.append(Contact+"\n");

					String Email="";
					if (crCompany.getString(8).trim().length() > 0) {
						Email = crCompany.getString(8).trim();
					}

					if (crCompany.getString(9).trim().length() > 0) {
						if(Email.trim().length()>0)
							Email=Email+","+crCompany.getString(9).trim();
						else
							Email=crCompany.getString(9).trim();
					}

					if(Email.trim().length()>0)
						textData.append(Email+"\n");

					if (crCompany.getString(10).trim().length() > 0)
						textData.append(crCompany.getString(10).trim() + "\n");

					if (crCompany.getString(12).trim().length() > 0)
						textData.append((permissions.gstTax == 1? "GSTIN ": "TRN ")+ crCompany.getString(12).trim()+"\n");
					
					if (permissions.EXCS == 1) {
						if (crCompany.getString(39).trim().length() > 0)
							textData.append("EXCISE NO :"+ crCompany.getString(39).trim()+"\n");
					}

					textData.append("\n");
					// The ePOS builder applies a style or size only to text added after it, so the
					// buffer is flushed with addText before every style or size change; moving a
					// change before a flush would restyle the pending text.
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
					
					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE,
							Printer.FALSE, 0);
					
					// The heading is "INVOICE" for gstTax 1000 or S4; otherwise W4 chooses between
					// the two GST headings unless x4 forces "INVOICE".
					if (permissions.gstTax == 1000 || dbUtils.S4())
						textData.append("INVOICE\n");
					else
					{
						if (!dbUtils.x4()) {
							if (dbUtils.W4(ID))
								textData.append("TAX INVOICE\n");
							else
								textData.append("BILL OF SUPPLY\n");

						} else
							textData.append("INVOICE\n");
					}
					
					if (dbUtils.C2() && salmode.equals("Credit")) {
						// A Credit sale with a linked receipt covering the voucher total prints as
						// cash: total 500 with 500 received is "(cash sale)", with 300 received it
						// is "(credit sale)". RecId is 0 when no receipt row joined.
						if (RecId>0 && curSales.getDouble(3)<=RecAmount) {
							textData.append("(cash sale)\n");
						} else
							textData.append("(credit sale)\n");
					}

					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
					mPrinter.addTextAlign(Printer.ALIGN_LEFT);

					// "(Copy)" is right-aligned in 48 columns and appears only when z1 holds,
					// printMaxLimit is positive and E3 returns a positive count.
					if (dbUtils.z1() && printMaxLimit>0 && dbUtils.E3(Type,ID)>0)
						textData.append(String.format("%48s", "(Copy)") + "\n");

					textData.append(seperator);

					textData.append("NO." + curSales.getString(0)+"\n");
					textData.append(String.format("%-24s","DATE " + curSales.getString(1)));

					textData.append(String.format("%24s","TIME "+curSales.getString(2)) + "\n");
						
					textData.append(seperator);
					
					textData.append(String.format("%-10s", "Customer : "));
					// For a party named "Cash", the name entered on the voucher is printed instead
					// when one was given.
					textData.append(((curSales.getString(5).trim().equals("Cash") && curSales
							.getString(14).trim().length()>0) ? curSales.getString(14).trim()
							: curSales.getString(5)) + "\n");
					
					if(curSales.getString(6).trim().length()>0){
						textData.append(String.format("%-10s", ""));
						textData.append(curSales.getString(6)+"\n");
					}
					
					if(curSales.getString(7).trim().length()>0){
						textData.append(String.format("%-10s", ""));
						textData.append(curSales.getString(7)+"\n");
					}

					if(curSales.getString(8).trim().length()>0){
						textData.append(String.format("%-10s", ""));
						textData.append(curSales.getString(8)+"\n");
					}

					if(curSales.getString(11).trim().length()>0){
						textData.append(String.format("%-10s",(permissions.gstTax == 1? "GSTIN ": "TRN ")));
						textData.append(curSales.getString(11)+"\n");
					}

					textData.append(seperator);
					
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					textData.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,curSales,ID,10,seperator));

					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
						
					//Items and Prices Info
					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE,
							Printer.TRUE, 0);
					mPrinter.addTextSize(1, 1);
					// Every row is laid out to 48 columns: 5+43 for the item line, 7+6+13+5+17 for
					// figures, 6+12+30 or 6+12+8+22 for totals, 10+19+19 for the tax summary.
					textData.append(String.format("%-5s","Sln"));
					
					if (permissions.gstTax == 1000 || dbUtils.S4())
						textData.append(String.format("%-43s","ItemName") + "\n");
					else
						textData.append(String.format("%-43s","ItemName-HSN") + "\n");

					if (dbUtils.J3()) {
						textData.append(String.format("%7s",dbUtils.H3()));
						textData.append(String.format("%7s",dbUtils.I3()) + "\n");
					}
					
					textData.append(String.format("%7s","Qty"));
					
					if (permissions.gstTax == 1000 || dbUtils.S4())
						textData.append(String.format("%6s","Unit"));
					else
						textData.append(String.format("%6s","Tax"));
					String RATE="Rate";
					if (permissions.gstTax != 1000 && !dbUtils.S4() && dbUtils.I0() && !dbUtils.g2())
						RATE="Inc.Rate";	
					
					textData.append(String.format("%13s",RATE));
					textData.append(String.format("%5s","Disc"));
					textData.append(String.format("%17s","Amount")+ "\n");

					if(dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4()){
						textData.append(String.format("%7s",""));
						textData.append(String.format("%6s",""));
						textData.append(String.format("%13s","Inc.Rate"));
						textData.append(String.format("%5s",""));
						textData.append(String.format("%17s","Inc.Amount")+ "\n");
					}
					
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());
					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE,
							Printer.FALSE, 0);
					mPrinter.addTextSize(1, 1);
					
					textData.append(seperator);

					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					
					boolean HasFreeQty = false;
					int SLN = 0;
					int DecPoint=0;
					for (int i = 0; i < curDetails.getCount(); i++) {
						curDetails.moveToPosition(i);
						
						// The free-quantity check runs before the Qty skip below, so a line with
						// only free quantity still triggers the Free Items section even though it
						// gets no numbered row.
						if (curDetails.getDouble(4) > 0)
							HasFreeQty = true;
						
						if (curDetails.getDouble(3) <= 0)
							continue;
						
						// SLN counts only printed lines, so skipped zero-quantity rows leave no
						// gaps in the numbering.
						SLN++;
						
						textData.append(String.format("%-5s",SLN+""));

						if (permissions.gstTax == 1000 || dbUtils.S4())
							textData.append(String.format("%-43s",curDetails.getString(1))+ "\n");
						else
							textData.append(String.format("%-43s",curDetails.getString(1)+"-"+curDetails.getString(2))+ "\n");

						if (dbUtils.J3() && curDetails.getString(26).trim().length()>0){
							// Boxing to Double makes %7s print via toString, e.g. "2.0".
							textData.append((curDetails.getDouble(27)>0)? String.format("%7s",(Double)curDetails.getDouble(27)):"");
							textData.append(((curDetails.getDouble(28)>0)? String.format("%7s",(Double)curDetails.getDouble(28)):"")+ "\n");
						}
						
						// Quantity decimals come from the item's main-unit setting (3 when unset);
						// when the line unit equals SecondUnit the alternate-unit setting is used
						// instead.
						DecPoint = curDetails.getInt(22);
						
						if (curDetails.getString(5).trim().equals(curDetails.getString(21))) 
							DecPoint = curDetails.getInt(23);
						
						// The inner format rounds to DecPoint places, the outer right-aligns it in
						// 7 columns; with DecPoint 3, quantity 2 prints "  2.000".
						textData.append(String.format("%7s",String.format("%."+DecPoint+"f", (Double) curDetails.getDouble(3))));
						
						if (permissions.gstTax == 1000 || dbUtils.S4()){
							textData.append(String.format("%6s",curDetails.getString(5)));
						}
						else
							textData.append(String.format("%6s",MRApplication.decimal.format(curDetails.getDouble(8))));

						double Rate=curDetails.getDouble(6);
						double Amount=curDetails.getDouble(17);

						if (permissions.gstTax != 1000 && !dbUtils.S4() && dbUtils.I0() && !dbUtils.g2()) {
							Rate=curDetails.getDouble(18);
							// With an entered discount the stored inclusive total (column 19) is
							// shown; otherwise Qty times IncRate, e.g. 3 × 11.80 = 35.40.
							Amount=(curDetails.getDouble(14)>0)? curDetails.getDouble(19):(curDetails.getDouble(3) * Rate);
						}

						textData.append(String.format("%13s",String.format("%."+currencyNOD+"f", Rate)));
						textData.append(String.format("%5s",MRApplication.decimal.format(curDetails.getDouble(10))));
						textData.append(String.format("%17s",String.format("%."+currencyNOD+"f", Amount))+ "\n");

						if(dbUtils.g2() && permissions.gstTax != 1000 && !dbUtils.S4()){
							double IncRate=0;
							double IncFqty=0;
							// The divisor matches the rate unit: ConvQty when RateUnit equals
							// FirstUnit, otherwise AConvQty. A zero divisor leaves IncRate at 0
							// instead of dividing; e.g. 118.00 over 4 gives 29.50.
							if(curDetails.getString(35).equals(curDetails.getString(20)))
								IncFqty=curDetails.getDouble(31);
							else
								IncFqty=curDetails.getDouble(33);

							if(IncFqty>0)
								IncRate=dbUtils.c5(curDetails.getDouble(19)/IncFqty, currencyNOD);

							textData.append(String.format("%7s",""));
							textData.append(String.format("%6s",""));
							textData.append(String.format("%13s",String.format("%."+currencyNOD+"f", IncRate)));
							textData.append(String.format("%5s",""));
							textData.append(String.format("%17s",String.format("%."+currencyNOD+"f",curDetails.getDouble(19)))+ "\n");
						}

					}
					
					if (HasFreeQty) {
						textData.append("*Free Items\n");
						for (int i = 0; i < curDetails.getCount(); i++) {
							curDetails.moveToPosition(i);
							if (curDetails.getDouble(4) <= 0)
								continue;

							textData.append(String.format("%-5s","**"));
							textData.append(String.format("%-43s",curDetails.getString(1))+ "\n");

							DecPoint = curDetails.getInt(22);
							if (curDetails.getString(5).trim().equals(curDetails.getString(21))) 
								DecPoint = curDetails.getInt(23);                             

							textData.append(String.format("%7s",(String.format("%."+DecPoint+"f",curDetails.getDouble(4)))));
							textData.append(String.format("%6s",""));
							textData.append(String.format("%13s",""));
							textData.append(String.format("%5s",""));
							textData.append(String.format("%17s","")+ "\n");
						}
					}
                 
					textData.append(seperator);

					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					// The detail cursor is no longer needed once both item passes are done.
					curDetails.close();
					curTotalAmount.moveToPosition(0);


					if (dbUtils.I0()) {
						mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE,
								Printer.TRUE, 0);
						mPrinter.addTextSize(1, 1);
						textData.append(String.format("%-6s",""));
						textData.append(String.format("%-12s","Sub Total"));
						textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", curTotalAmount.getDouble(1)))+ "\n");
						mPrinter.addText(textData.toString());
						textData.delete(0, textData.length());
						mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE,
								Printer.FALSE, 0);

						textData.append(seperator);
						mPrinter.addText(textData.toString());
						textData.delete(0, textData.length());
					}
					
					if (permissions.gstTax == 1000 || dbUtils.S4()){
						textData.append(String.format("%-6s",""));
						textData.append(String.format("%-12s","Sub Total"));
					}
					else{
						textData.append(String.format("%-6s",""));
						textData.append(String.format("%-12s","Taxable Amt"));
					}
                    
					textData.append(String.format("%8s",":"));
					textData.append(String.format("%22s",String.format("%."+currencyNOD+"f", curTotalAmount.getDouble(0)))+ "\n");

					curTotalAmount.close();

					for (int i = 0; i < curTaxValues.getCount(); i++) {
						curTaxValues.moveToPosition(i);
						textData.append(String.format("%-6s",""));
						textData.append(String.format("%-12s",curTaxValues.getString(0).trim()));
						textData.append(String.format("%8s",":"));
						textData.append(String.format("%22s",String.format("%."+currencyNOD+"f", curTaxValues.getDouble(2)))+ "\n");
					}

					curTaxValues.close();
					
					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE,
							Printer.TRUE, 0);
					mPrinter.addTextSize(1, 1);
					textData.append(String.format("%-6s",""));
					textData.append(String.format("%-12s","Total"));
					// Total prints the stored voucher amount, not a sum of the detail lines.
					textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", curSales.getDouble(3)))+ "\n");

					if (dbUtils.t()) {
						textData.append(seperator);
						textData.append("Amount(in words) : "
								+ dbUtils.I()+" "
								+ (EnglishNumberToWords.convert(curSales
										.getDouble(3))) + "\n");
						textData.append(seperator);
					}

					mPrinter.addText(textData.toString());
					textData.delete(0, textData.length());

					if (permissions.gstTax != 1000 && !dbUtils.S4() && dbUtils.T0()) {
						// Only lines with IGST above zero are summarised, one row per
						// CGST/SGST/IGST combination. Tax is rounded per line before summing, so
						// two lines of 100.00 at CGST 9 give 9.00 + 9.00 = 18.00.
						Cursor curHSN = db
								.rawQuery(
										"Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST",
										new String[] { String.valueOf(ID),dbUtils.T()});
						if (curHSN != null) {
							if (curHSN.getCount() > 0) {
								textData.append(String.format(seperator));
								textData.append(String.format("%-16s","TAX SUMMARY") + "\n");
								textData.append(String.format("%-10s","Tax.Par"));
								textData.append(String.format("%19s","Value"));
								textData.append(String.format("%19s","Amount")+ "\n");
								
								for (int i = 0; i < curHSN.getCount(); i++) {
									curHSN.moveToPosition(i);
									if (permissions.gstTax == 1) {
										// When o1 holds, each rate group prints as two rows (CGST
										// and SGST amounts); otherwise a single IGST row, both
										// against the same taxable value.
										if (dbUtils.o1(curSales.getInt(4),curSales.getString(5), salmode)) {
											textData.append(String.format("%-10s","CGST@"+curHSN.getDouble(1)+ "%"));
											textData.append(String.format("%19s",String.format("%."+currencyNOD+"f", curHSN.getDouble(0))));
											textData.append(String.format("%19s",String.format("%."+currencyNOD+"f", curHSN.getDouble(3)))+ "\n");

											textData.append(String.format("%-10s","SGST@"+curHSN.getDouble(2)+ "%"));
											textData.append(String.format("%19s",String.format("%."+currencyNOD+"f", curHSN.getDouble(0))));
											textData.append(String.format("%19s",String.format("%."+currencyNOD+"f", curHSN.getDouble(4)))+ "\n");
										} else {
											textData.append(String.format("%-10s","IGST@"+curHSN.getDouble(6)+ "%"));
											textData.append(String.format("%19s",String.format("%."+currencyNOD+"f", curHSN.getDouble(0))));
											textData.append(String.format("%19s",String.format("%."+currencyNOD+"f", curHSN.getDouble(5)))+ "\n");
										}
									} else {
										textData.append(String.format("%-10s","VAT@"+curHSN.getDouble(6)+"%"));
										textData.append(String.format("%19s",String.format("%."+currencyNOD+"f", curHSN.getDouble(0))));
										textData.append(String.format("%19s",String.format("%."+currencyNOD+"f", curHSN.getDouble(5)))+ "\n");
									}
								}
								
								mPrinter.addText(textData.toString());
								textData.delete(0, textData.length());
							}

							curHSN.close();
						}
					}

					
					if(!salmode.equals("Credit")){
						String Mode=curSales.getString(curSales
								.getColumnIndexOrThrow("RMode"));
						if(Mode.length()>0){
							textData.append(String.format(seperator));
							textData.append(String.format("%-16s","Payment Mode"));
							// A payment mode stored as "Account" is shown as "Card".
							textData.append(String.format("%-32s",Mode.equals("Account")?"Card":Mode)+ "\n");
							mPrinter.addText(textData.toString());
							textData.delete(0, textData.length());
						}
						
					}
					
					if(dbUtils.Z0() && curSales.getString(curSales.getColumnIndexOrThrow("LPONO")).trim().length()>0){
						textData.append(String.format(seperator));
						textData.append("LPO NO :"
								+ curSales.getString(
										curSales
												.getColumnIndexOrThrow("LPONO"))
										.trim() + "\n");
						textData.append("LPO DATE :"
								+ curSales.getString(
										curSales
												.getColumnIndexOrThrow("LPODATE"))
										.trim() + "\n");
						mPrinter.addText(textData.toString());
						textData.delete(0, textData.length());
					}
						

					mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE,
							Printer.FALSE, 0);
					mPrinter.addTextSize(1, 1);
					
					
					if (dbUtils.R1()) {
			             mPrinter.addFeedLine(2);
						double Opbal = dbUtils.m(
								curSales.getInt(curSales
										.getColumnIndexOrThrow("PartyID")),Type,ID);
						double prevbal = dbUtils.a(curSales.getInt(curSales
								.getColumnIndexOrThrow("PartyID")),Type,ID);

						textData.append(String.format("%-12s","Prev.Balance"));
						textData.append(String.format("%6s",":"));

						// Negative balances print as their absolute value with one resource
						// suffix, positive ones with the other, and zero with none; e.g. -1200
						// prints "1200.00" plus the first suffix.
						if (Opbal < 0)
							textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", Opbal * -1)+ " "
									+ getResources().getString(2131886906))+ "\n");
						else if (Opbal > 0)
							textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", Opbal)+ " "
									+ getResources().getString(2131886905))+ "\n");
						else
							textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", Opbal))+ "\n");

						
						
						if(salmode.equals("Credit")){
							textData.append(String.format("%-12s","Sales AMT"));
							textData.append(String.format("%6s",":"));
							textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", curSales.getDouble(3))+ " "
									+ getResources().getString(2131886906))+ "\n");
							
							
							if(RecId>0){
								textData.append(String.format("%-12s","Received AMT"));
								textData.append(String.format("%6s",":"));
								textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", RecAmount)+ " "
										+ getResources().getString(2131886905))+ "\n");
								// The received amount is added to the running balance before it is
								// printed, so Balance reflects the receipt while Prev.Balance does
								// not.
								prevbal+=RecAmount;
							}
						}

						textData.append(String.format("%-12s","Balance"));
						textData.append(String.format("%6s",":"));
						
						if (prevbal < 0)
							textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", prevbal * -1)+ " "
									+ getResources().getString(2131886906))+ "\n");
						else if (prevbal > 0)
							textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", prevbal)+ " "
									+ getResources().getString(2131886905))+ "\n");
						else
							textData.append(String.format("%30s",String.format("%."+currencyNOD+"f", prevbal))+ "\n");
                       
						mPrinter.addText(textData.toString());
						textData.delete(0, textData.length());
					}

					if (dbUtils.K1()) {
						if (curSales.getString(16).trim().length() > 0) {
							mPrinter.addFeedLine(1);
							mPrinter.addText("Narration : "
									+ curSales.getString(16).trim());
						}
					}

					String STR=dbUtils.C3("SALES", curSales.getString(15));
					if(STR.length()>0){
						mPrinter.addFeedLine(1);
						mPrinter.addText(STR);
					}

					if (dbUtils.M2()) {
						textData.append("\n");
						textData.append(String.format("%-24s","Sales Man:"+dbUtils.D2()));
						textData.append(String.format("%-24s","Receiver:"+ "")+ "\n");
						textData.append(String.format("%-24s","Mob:"+dbUtils.E2()));
						textData.append(String.format("%-24s","Mob:"+ "")+ "\n");
						textData.append(String.format("%-24s","SIGN:"));
						textData.append(String.format("%-24s","SIGN:"+ "")+ "\n");
						mPrinter.addText(textData.toString());
						textData.delete(0, textData.length());
					}
					
					// All three conditions must hold; an empty IRN number suppresses both the QR
					// and the IRN text.
					if (permissions.IEI == 1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty()) {
						Bitmap QrCode = Utils.getQrCode(INDEIQREncryptedData);
						mPrinter.addFeedLine(1);
						// An image failure is caught and logged so the rest of the receipt is
						// still queued.
						try {

							mPrinter.addTextAlign(Printer.ALIGN_CENTER);
							mPrinter.addImage(QrCode, 0, 0, QrCode.getWidth(),
									QrCode.getHeight(), Printer.COLOR_1,
									Printer.MODE_MONO, Printer.HALFTONE_DITHER,
									Printer.PARAM_DEFAULT, Printer.COMPRESS_AUTO);

						} catch (Exception ex) {
							ex.printStackTrace();
						}
						textData.append("IRN NUMBER\n");
						textData.append(INDEIIRNNumber);
						mPrinter.addText(textData.toString());
						textData.delete(0, textData.length());

					}
					// The else-if means the second QR prints only when this branch's condition
					// fails, including when SAQRString is empty.
					if (Type.equals("SALES") && dbUtils.h() && SAQRString.length() > 0) {
						Bitmap QrCode = Utils.getQrCode(SAQRString);
						mPrinter.addFeedLine(2);
						try {

							mPrinter.addTextAlign(Printer.ALIGN_CENTER);
							mPrinter.addImage(QrCode, 0, 0, QrCode.getWidth(),
									QrCode.getHeight(), Printer.COLOR_1,
									Printer.MODE_MONO, Printer.HALFTONE_DITHER,
									Printer.PARAM_DEFAULT, Printer.COMPRESS_AUTO);

						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}else if(dbUtils.q3() && dbUtils.X4()){
                    	Bitmap QrCode = Utils.getQrCode(
                    			getString(2131886927,
                    					dbUtils.Z4(),
			                            dbUtils.a5(), "", "",
			                            dbUtils.Y4()
			                                    .toUpperCase()));

						 mPrinter.addFeedLine(2);
						try {


							mPrinter.addTextAlign(Printer.ALIGN_CENTER);
							mPrinter.addImage(QrCode, 0, 0, QrCode.getWidth(),
									QrCode.getHeight(), Printer.COLOR_1,
									Printer.MODE_MONO, Printer.HALFTONE_DITHER,
									Printer.PARAM_DEFAULT, Printer.COMPRESS_AUTO);


						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
					if (dbUtils.e2()) {
						mPrinter.addFeedLine(1);
						 mPrinter.addText( "Printed on " +
						 MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
					}
				}
				curSales.close();
			}

		} catch (Exception e) {
			// Any failure, including printer builder errors, is shown on screen and reported as
			// false.
			tvMessage.setText(e.toString());
			return false;
		}
		return true;
	}

}
