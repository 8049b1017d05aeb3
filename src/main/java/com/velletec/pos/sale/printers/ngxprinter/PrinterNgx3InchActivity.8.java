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
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

/**
 * Prints sales vouchers through the shared BluetoothPrinter instance on a 42-column layout.
 */
public class PrinterNgx3InchActivity extends BaseActivity implements View.OnClickListener {


   private ApplicationPermissions permissions;


	private TextView tvMessage;
	/**
	 * While the separator is empty, every separator line adds nothing to the output.
	 */
	private String seperator = "";
	private Cursor crCompany = null;
	private int ID;
	private String Type;
	public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
	private Typeface tf;
	/**
	 * This sets the decimal places for money, used both in SQL rounding and in every amount
	 * format.
	 */
	private int currencyNOD=2;
	/**
	 * A value of 0 turns the "(Copy)" mark off.
	 */
	private int printMaxLimit = 0;
	private String INDEIDetails="No";
	private String INDEIQREncryptedData="";
	private String INDEIIRNNumber = "";


	/**
	 * Renders the sale voucher ID for the current company to the shared printer in several chunks,
	 * each with its own typeface. crCompany must already hold a row whose column positions match
	 * the indexes used here. Any exception shows the exception text in tvMessage and returns
	 * false. No master row prints nothing and still returns true.
	 */
	private boolean creatSalesData()
	{
		boolean returnStatus = true;
		String itemName="";

		StringBuilder sbPrntTxt = new StringBuilder();
		try {
			Cursor crMaster = db.rawQuery(
					"Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,"
							+ "CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,"
							+ "ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,"
							+ "ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,"
							+ "ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster "
							+ " sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?",
					new String[]{String.valueOf(ID),
							dbUtils.getCompanyId()});

			Cursor crDetail = db
					.rawQuery(
							"Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,"
									+ "sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,"
									+ "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,"
									+ "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),"
									+ "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from "
									+ " SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
							new String[]{String.valueOf(ID)});
			String tblName;
			// taxSeprate selects which ledger table supplies the extra ledger lines.
			if(permissions.taxSeprate==1)
			{
				tblName="SalesLedgerDetails2";
			}
			else{
				tblName="SalesLedgerDetails";
			}
			// Zero and NULL amounts are excluded, so only ledgers that change the bill are
			// printed.
			Cursor crLedgers = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+tblName+" where MID=? and (Amount>0 OR Amount<0)",
					new String[]{String.valueOf(ID)});
			Cursor crTotal = db
					.rawQuery(
							"Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?",
							new String[]{String.valueOf(ID)});


			if (crMaster != null) {
				if (crMaster.getCount() > 0) {
					sbPrntTxt.delete(0, sbPrntTxt.length());
					String salesMode;
					// crCompany is read by fixed column position throughout: 3 is the name, 12 is
					// the tax number and 39 is the excise number.
					crCompany.moveToPosition(0);
					crMaster.moveToPosition(0);

					// An empty SalesMode is treated as a credit sale.
					if(crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode")).length()>0)
					{
						salesMode=crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode"));
					}
					else{
						salesMode="Credit";
					}

					int recId=crMaster.getInt(crMaster.getColumnIndexOrThrow("RecId"));
					double recAmount=crMaster.getDouble(crMaster.getColumnIndexOrThrow("RecAMT"));

					// These columns are wrapped in ifnull() in the query, so trim() gets a string
					// here.
					INDEIDetails=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
					INDEIQREncryptedData=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
					INDEIIRNNumber=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

					// Company Details

					TextPaint paint = new TextPaint();
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					paint.setTextSize(24);
					paint.setColor(Color.BLACK);

					mBtp.printLine("\n");

					mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, paint);

					mBtp.addText(sbPrntTxt.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					sbPrntTxt.delete(0, sbPrntTxt.length());


					if (crCompany.getString(4).trim().length() > 0) {

						sbPrntTxt.append(crCompany.getString(4) + "\n");
					}

					if (crCompany.getString(5).trim().length() > 0) {
						sbPrntTxt.append(crCompany.getString(5) + "\n");
					}

					if (crCompany.getString(6).trim().length() > 0) {
						sbPrntTxt.append(crCompany.getString(6) + "\n");
					}

					if (crCompany.getString(7).trim().length() > 0) {
						sbPrntTxt.append("PIN "+crCompany.getString(7) + "\n");
					}
					String address="";
					if(crCompany.getString(16).trim().length()>0)
					{
						address=crCompany.getString(16).trim();
					}
					// Joins two optional parts with a comma, dropping whichever is blank. "A" and
					// "B" give "A,B", and "" and "B" give "B".
					if(crCompany.getString(18).trim().length()>0)
					{
						if(address.trim().length()>0)
						{
							address=address+","+crCompany.getString(18).trim();
						}
						else{
							address=crCompany.getString(18).trim();
						}
					}
					if(address.trim().length()>0) {
						sbPrntTxt.append(address + "\n");
					}
					address="";
					if(crCompany.getString(8).trim().length()>0)
					{
						address=crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0)
					{
						if(address.trim().length()>0)
						{
							address=address+","+crCompany.getString(9).trim();
						}
						else{
							address=crCompany.getString(9).trim();
						}
					}
					if(address.trim().length()>0) {
						sbPrntTxt.append(address + "\n");
					}
					if (crCompany.getString(10).trim().length() > 0) {
						sbPrntTxt.append(crCompany.getString(10).trim() + "\n");
					}



					// The same company number is labelled GSTIN under GST (gstTax 1) and TRN
					// otherwise.
					if (crCompany.getString(12).trim().length() > 0) {
						if(permissions.gstTax==1) {
							sbPrntTxt.append("GSTIN " + crCompany.getString(12).trim() + "\n");
						}
						else {
							sbPrntTxt.append("TRN " + crCompany.getString(12).trim() + "\n");
						}
					}

					if (permissions.EXCS == 1) {
						if (crCompany.getString(39).trim().length() > 0) {
							sbPrntTxt.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
						}
					}
					sbPrntTxt.append("\n");



					// With gstTax 1000 or hidden tax the title is always INVOICE. Otherwise the
					// title is TAX INVOICE when any item is taxable and BILL OF SUPPLY when none
					// is, unless a plain title is configured.
					if(permissions.gstTax==1000|| dbUtils.isTaxHidden())
					{
						sbPrntTxt.append("INVOICE" + "\n");
					}
					else {
						if (!dbUtils.isPlainInvoiceTitle()) {
							if (dbUtils.hasTaxableItems(ID)) {
								sbPrntTxt.append("TAX INVOICE" + "\n");
							} else {
								sbPrntTxt.append("BILL OF SUPPLY" + "\n");
							}
						}
						else {
							sbPrntTxt.append("INVOICE" + "\n");
						}

					}

					if(dbUtils.showSaleTypeLabel())
					{
						if(salesMode.equals("Credit")) {
							// A credit sale whose linked receipt covers the whole voucher amount
							// (column 3) is labelled as a cash sale.
							if (recId > 0 && crMaster.getDouble(3)<=recAmount) {
								sbPrntTxt.append("(cash sale)" + "\n");
							} else {
								sbPrntTxt.append("(credit sale)" + "\n");
							}

						}

					}
					// Everything after the title block uses 20-point normal text until the total,
					// which switches to bold.
					paint.setTextSize(20);
					paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
					mBtp.addText(sbPrntTxt.toString(), Layout.Alignment.ALIGN_CENTER, paint);
					sbPrntTxt.delete(0, sbPrntTxt.length());

					// The copy mark needs a positive printMaxLimit and at least one earlier print
					// of this voucher.
					if(dbUtils.isCopyMarkEnabled() && printMaxLimit>0)
					{
						if(dbUtils.getPrintCount(Type,ID)>0)
						{
							// Every printed row is laid out in 42 columns, so column widths on a
							// line must add up to 42. Examples are 4+38, 7+5+11+5+14, 21+21,
							// 12+8+22, 12+30, 10+16+16 and 10+2+30. Changing one width shifts
							// everything to its right.
							sbPrntTxt.append(String.format("%42s","(Copy)")+"\n");
						}
					}

					// Voucher Details
					sbPrntTxt.append(this.seperator);
					sbPrntTxt.append("NO." + crMaster.getString(0) + "\n");
					sbPrntTxt.append(String.format("%-21s","DATE "
									+ crMaster.getString(1)));

					sbPrntTxt.append(String.format("%21s","TIME "
									+ crMaster.getString(2)) + "\n");

					sbPrntTxt.append(this.seperator);


					sbPrntTxt.append(String.format("%-10s","Customer : "));
					// For the party "Cash", the entered name (column 14) is printed when present.
					// Address lines are indented 10 columns to sit under the name.
					sbPrntTxt.append((crMaster.getString(5).trim().equals("Cash") && crMaster.getString(14).trim().length()>0?crMaster.getString(14).trim():crMaster.getString(5)) + "\n");
					if (crMaster.getString(6).trim().length() > 0) {
						sbPrntTxt.append(String.format("%-10s",""));
						sbPrntTxt.append(crMaster.getString(6) + "\n");
					}
					if (crMaster.getString(7).trim().length() > 0) {
						sbPrntTxt.append(String.format("%-10s",""));
						sbPrntTxt.append(crMaster.getString(7) + "\n");
					}

					if (crMaster.getString(8).trim().length() > 0) {
						sbPrntTxt.append(String.format("%-10s",""));
						sbPrntTxt.append(crMaster.getString(8) + "\n");
					}

					if (crMaster.getString(11).trim().length() > 0) {
						if(permissions.gstTax==1) {
							sbPrntTxt.append(String.format("%-10s","GSTIN " ));
							sbPrntTxt.append(crMaster.getString(11) + "\n");
						}
						else {
							sbPrntTxt.append(String.format("%-10s","TRN "));
							sbPrntTxt.append(crMaster.getString(11) + "\n");
						}
					}

					sbPrntTxt.append(this.seperator);




					String header=CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crMaster,ID,10, seperator);
					sbPrntTxt.append(header);

					sbPrntTxt.append(String.format("%-4s","Sln"));
					if(permissions.gstTax==1000 || dbUtils.isTaxHidden()) {
						sbPrntTxt.append(String.format("%-38s", "ItemName") + "\n");
					}
					else {
						sbPrntTxt.append(String.format("%-38s", "ItemName-HSN") + "\n");
					}
					if(dbUtils.isExtraFieldEnabled())
					{
						sbPrntTxt.append(String.format("%7s",dbUtils.getExtraQtyLabel()));
						sbPrntTxt.append(String.format("%7s",dbUtils.getExtraCountLabel())+ "\n");
					}

					sbPrntTxt.append(String.format("%7s","Qty"));
					String rate="Rate";
					if(permissions.gstTax==1000 || dbUtils.isTaxHidden()) {
						sbPrntTxt.append(String.format("%5s","Unit"));
					}
					else {
						sbPrntTxt.append(String.format("%5s","Tax"));
						if(dbUtils.isInclusiveRate() && !dbUtils.showInclusiveRateRow())
						{
							rate="Inc.Rate";
						}

					}


					sbPrntTxt.append(String.format("%11s",rate));
					sbPrntTxt.append(String.format("%5s","Disc"));
					sbPrntTxt.append(String.format("%14s","Amount") + "\n");
					if(dbUtils.showInclusiveRateRow()) {
						if (permissions.gstTax != 1000 && !dbUtils.isTaxHidden()) {
							sbPrntTxt.append(String.format("%7s", ""));
							sbPrntTxt.append(String.format("%5s", ""));
							sbPrntTxt.append(String.format("%11s", "Inc.Rate"));
							sbPrntTxt.append(String.format("%5s", ""));
							sbPrntTxt.append(String.format("%14s", "Inc.Amount") + "\n");
						}
					}

					sbPrntTxt.append(this.seperator);

					boolean isFreeitems=false;
					int slno=0;
					for (int rCnt = 0; rCnt < crDetail.getCount(); rCnt++) {

						crDetail.moveToPosition(rCnt);
						// Any free quantity turns on the free-items section printed after the
						// loop. Only rows with a positive Qty get a serial number, so a row with
						// only free quantity appears solely under Free Items.
						if(crDetail.getDouble(4)>0)
						{
							isFreeitems=true;
						}

						if(crDetail.getDouble(3)>0) {
							slno++;
							sbPrntTxt.append(String.format("%-4s",""+slno));

							if(permissions.gstTax==1000 || dbUtils.isTaxHidden()) {
								itemName=String.format("%-38s", crDetail.getString(1))+"\n";
							}
							else {
								itemName=String.format("%-38s", crDetail.getString(1)+"-"+crDetail.getString(2)) + "\n";
							}
							sbPrntTxt.append(itemName);
							if(dbUtils.isExtraFieldEnabled() && crDetail.getString(26).trim().length()>0)
							{
								sbPrntTxt.append(crDetail.getDouble(27)>0?String.format("%7s",crDetail.getDouble(27)):"");
								sbPrntTxt.append((crDetail.getDouble(28)>0?String.format("%7s",crDetail.getDouble(28)):"")+ "\n");
							}
							// Quantity decimals come from MUNOD, or from ALTUNOD when the line's
							// unit equals the item's second unit. Both default to 3 in SQL, so a
							// Qty of 2.5 prints as 2.500.
							int numberofDecimals=crDetail.getInt(22);
							if(crDetail.getString(5).trim().equals(crDetail.getString(21))) {
								numberofDecimals=crDetail.getInt(23);
							}

							sbPrntTxt.append(String.format("%7s",String.format("%."+numberofDecimals+"f", crDetail.getDouble(3))));

							if(permissions.gstTax==1000 || dbUtils.isTaxHidden()) {
								sbPrntTxt.append(String.format("%5s",crDetail.getString(5)));
							}
							else {
								// The Tax column shows the IGST percentage (column 8).
								sbPrntTxt.append(String.format("%5s", MRApplication.decimal.format(crDetail.getDouble(8))));
							}

							double taxRate = crDetail.getDouble(6);
							double Total = crDetail.getDouble(17);
							if(permissions.gstTax!=1000 && !dbUtils.isTaxHidden()) {
								// When the rate column shows the tax-inclusive rate, the amount
								// must be inclusive too. With an entered discount, Qty times
								// IncRate would ignore the discount, so the stored InTotalAmt is
								// printed. Without a discount, Qty 2 at IncRate 105.00 prints
								// 210.00.
								if (dbUtils.isInclusiveRate() && !dbUtils.showInclusiveRateRow()) {
									taxRate = crDetail.getDouble(18);
									if (crDetail.getDouble(14) > 0) {
										Total = crDetail.getDouble(19);
									} else {
										Total = crDetail.getDouble(3) * taxRate;
									}
								}
							}
							sbPrntTxt.append(String.format("%11s",String.format("%."+currencyNOD+"f", taxRate)));

							sbPrntTxt.append(String.format("%5s",MRApplication.decimal.format(crDetail.getDouble(10))));
							sbPrntTxt.append(String.format("%14s",String.format("%."+currencyNOD+"f", Total)) + "\n");

							if(dbUtils.showInclusiveRateRow()) {
								if (permissions.gstTax != 1000 && !dbUtils.isTaxHidden()) {
									double convertedQty = 0;
									// The inclusive rate is recomputed from the stored inclusive
									// total and the quantity in the rate's unit. ConvQty is used
									// when RateUnit equals FirstUnit, otherwise AConvQty. For
									// example, InTotalAmt 210.00 with ConvQty 2 prints 105.00. A
									// zero quantity prints 0 rather than a double division result
									// of Infinity or NaN.
									if (crDetail.getString(35).equals(crDetail.getString(20))) {
										convertedQty = crDetail.getDouble(31);
									} else {
										convertedQty = crDetail.getDouble(33);
									}
									if (convertedQty > 0) {
										taxRate = dbUtils.round(crDetail.getDouble(19) / convertedQty, currencyNOD);

									} else {
										taxRate = 0;
									}
									sbPrntTxt.append(String.format("%7s", ""));
									sbPrntTxt.append(String.format("%5s", ""));
									sbPrntTxt.append(String.format("%11s", String.format("%." + currencyNOD + "f", taxRate)));

									sbPrntTxt.append(String.format("%5s", ""));
									sbPrntTxt.append(String.format("%14s", String.format("%." + currencyNOD + "f", crDetail.getDouble(19))) + "\n");
								}
							}

						}
					}
					if(isFreeitems)
					{
						sbPrntTxt.append("*Free Items\n");
						for (int rCnt = 0; rCnt < crDetail.getCount(); rCnt++) {
							crDetail.moveToPosition(rCnt);
							if(crDetail.getDouble(4)>0)
							{
								sbPrntTxt.append(String.format("%-4s", "**"));
								sbPrntTxt.append(String.format("%-38s",crDetail.getString(1)) + "\n");

								int numberofDecimals=crDetail.getInt(22);
								if(crDetail.getString(5).trim().equals(crDetail.getString(21))) {
									numberofDecimals=crDetail.getInt(23);
								}

								sbPrntTxt.append(String.format("%7s",String.format("%."+numberofDecimals+"f", crDetail.getDouble(4))));
								sbPrntTxt.append(String.format("%5s", ""));
								sbPrntTxt.append(String.format("%11s", ""));
								sbPrntTxt.append(String.format("%5s", ""));
								sbPrntTxt.append(String.format("%14s", "") + "\n");
							}
						}
					}

					sbPrntTxt.append(this.seperator);
					// crDetail is closed only after both passes over it, the items loop and the
					// free-items loop.
					crDetail.close();

					crTotal.moveToPosition(0);
					// In inclusive mode the tax-inclusive sum (IncTotal) is printed as Sub Total,
					// ahead of the pre-tax taxable amount.
					if(dbUtils.isInclusiveRate()) {
						sbPrntTxt.append(String.format("%-12s","Sub Total"));
						sbPrntTxt.append(String.format("%30s", String.format("%."+currencyNOD+"f", crTotal.getDouble(1))) + "\n");
						sbPrntTxt.append(this.seperator);
					}

					if(permissions.gstTax!=1000 && !dbUtils.isTaxHidden()) {
						sbPrntTxt.append(String.format("%-12s", "Taxable Amt"));
					}
					else
					{
						sbPrntTxt.append(String.format("%-12s","Sub Total"));
					}
					sbPrntTxt.append(String.format("%8s", ":"));
					// Column 0 is SUM(total), the amount before tax, cess and excise.
					sbPrntTxt.append(String.format("%22s",String.format("%."+currencyNOD+"f", crTotal.getDouble(0)))+ "\n");
					crTotal.close();

					for (int i = 0; i < crLedgers.getCount(); i++) {

						crLedgers.moveToPosition(i);

						sbPrntTxt.append(String.format("%-12s", crLedgers.getString(0).trim()));
						sbPrntTxt.append(String.format("%8s", ":"));
						sbPrntTxt.append(String.format("%22s",String.format("%."+currencyNOD+"f", crLedgers.getDouble(2))) + "\n");
					}
					crLedgers.close();

					mBtp.addText(sbPrntTxt.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
					sbPrntTxt.delete(0, sbPrntTxt.length());


					sbPrntTxt.append(String.format("%-12s","Total"));
					sbPrntTxt.append(String.format("%30s",
							String.format("%."+currencyNOD+"f", crMaster.getDouble(3)))+ "\n");

					if(dbUtils.showAmountInWords())
					{
						sbPrntTxt.append(this.seperator);
						sbPrntTxt.append("Amount(in words) : "+dbUtils.getCurrencyName()+" "+ EnglishNumberToWords.convert(crMaster.getDouble(3))+ "\n");
						sbPrntTxt.append(this.seperator);

					}

					// Only the total and the amount in words are printed bold.
					paint.setTypeface(Typeface.create(tf, Typeface.BOLD));
					mBtp.addText(sbPrntTxt.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
					sbPrntTxt.delete(0, sbPrntTxt.length());

					if(permissions.gstTax!=1000 && !dbUtils.isTaxHidden() && dbUtils.showTaxSummary()) {
						// Each line's tax is rounded to currencyNOD digits before summing, so the
						// summary matches the per-line figures. For example, 100.05 at CGST 2.5 is
						// 2.50125, which rounds to 2.50. Only lines with IGST above zero are
						// listed, one row per CGST, SGST and IGST combination.
						Cursor crTaxSummary = db
								.rawQuery(
										"Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST",
										new String[]{String.valueOf(ID),
												dbUtils.getCompanyId()});

						if (crTaxSummary != null) {
							if (crTaxSummary.getCount() > 0) {
								sbPrntTxt.append(String.format(this.seperator));
								sbPrntTxt.append(String.format("%-16s", "TAX SUMMARY") + "\n");
								sbPrntTxt.append(String.format("%-10s", "Tax.Par"));
								sbPrntTxt.append(String.format("%16s", "Value"));
								sbPrntTxt.append(String.format("%16s", "Amount") + "\n");


								for (int aCnt = 0; aCnt < crTaxSummary.getCount(); aCnt++) {
									crTaxSummary.moveToPosition(aCnt);
									if (permissions.gstTax == 1) {
										// Intra-state GST sales split the tax into CGST and SGST
										// rows on the same taxable value. Otherwise one IGST row
										// is printed. Non-GST setups reuse the IGST rate and
										// amount columns under a VAT label.
										if (dbUtils.isIntraState(crMaster.getInt(4),
												crMaster.getString(5), salesMode)) {
											sbPrntTxt.append(String.format("%-10s", "CGST@" + crTaxSummary.getDouble(1) + "%"));
											sbPrntTxt.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTaxSummary.getDouble(0))));
											sbPrntTxt.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTaxSummary.getDouble(3))) + "\n");

											sbPrntTxt.append(String.format("%-10s", "SGST@" + crTaxSummary.getDouble(2) + "%"));
											sbPrntTxt.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTaxSummary.getDouble(0))));
											sbPrntTxt.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTaxSummary.getDouble(4))) + "\n");
										} else {
											sbPrntTxt.append(String.format("%-10s", "IGST@" + crTaxSummary.getDouble(6) + "%"));
											sbPrntTxt.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTaxSummary.getDouble(0))));
											sbPrntTxt.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTaxSummary.getDouble(5))) + "\n");
										}
									} else {
										sbPrntTxt.append(String.format("%-10s", "VAT@" + crTaxSummary.getDouble(6) + "%"));
										sbPrntTxt.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTaxSummary.getDouble(0))));
										sbPrntTxt.append(String.format("%16s", String.format("%."+currencyNOD+"f", crTaxSummary.getDouble(5))) + "\n");
									}
								}

								mBtp.addText(sbPrntTxt.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
								sbPrntTxt.delete(0, sbPrntTxt.length());
							}
							crTaxSummary.close();
						}
					}
					// Payment mode is shown only for non-credit sales, and the receipt mode
					// "Account" is printed as "Card".
					if (salesMode.equals("Credit") == false)
					{
						String ReceiptMode = crMaster.getString(crMaster
								.getColumnIndexOrThrow("RMode"));
						if (ReceiptMode.length() > 0) {
							sbPrntTxt.append(String.format(this.seperator));
							sbPrntTxt.append(String.format("%-16s","Payment Mode"));
							sbPrntTxt.append(String.format("%-26s", (ReceiptMode.equals("Account") ? "Card" : ReceiptMode)) + "\n");
							paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
							mBtp.addText(sbPrntTxt.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
							sbPrntTxt.delete(0, sbPrntTxt.length());
						}
					}

					if(dbUtils.showLpoDetails() && crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim().length()>0)
					{
						sbPrntTxt.append(String.format(this.seperator));
						sbPrntTxt.append("LPO NO :"+ crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim()+ "\n");
						sbPrntTxt.append("LPO DATE :"+ crMaster.getString(crMaster.getColumnIndexOrThrow("LPODATE")).trim()+ "\n");
						paint.setTypeface(Typeface.create(tf, Typeface.NORMAL));
						mBtp.addText(sbPrntTxt.toString(), Layout.Alignment.ALIGN_NORMAL, paint);
						sbPrntTxt.delete(0, sbPrntTxt.length());
					}


					if(dbUtils.showBalance()) {
						sbPrntTxt.append("\n");
						sbPrntTxt.append(String.format("%-10s", "Prev.Bal"));
						sbPrntTxt.append(String.format("%2s", ":"));



						double prevBalance = dbUtils.getPreviousBalance(crMaster.getInt(4), Type,
								ID);

						double balance = dbUtils.getBalance(crMaster
										.getInt(4),
								Type, ID);
						// A negative balance is printed as a positive number with the Crdit
						// suffix, and a positive one with the Debt suffix. Zero gets no suffix.
						if (prevBalance < 0) {
							sbPrntTxt.append(String.format("%30s", String.format("%."+currencyNOD+"f",(prevBalance * -1))+ " "
											+ getResources().getString(
									R.string.Crdit)) + "\n");
						} else if (prevBalance > 0) {
							sbPrntTxt.append(String.format("%30s", String.format("%."+currencyNOD+"f",(prevBalance))+ " "
											+ getResources().getString(R.string.Debt)) + "\n");
						} else {
							sbPrntTxt.append(String.format("%30s", String.format("%."+currencyNOD+"f",prevBalance)) + "\n");
						}
						if(salesMode.equals("Credit")) {
							sbPrntTxt.append(String.format("%-10s", "Sales AMT"));
							sbPrntTxt.append(String.format("%2s", ":"));
							sbPrntTxt.append(String.format("%30s",String.format("%."+currencyNOD+"f",(crMaster.getDouble(3)))) + "\n");
							if(recId>0) {
								sbPrntTxt.append(String.format("%-10s", "Rec.AMT"));
								sbPrntTxt.append(String.format("%2s", ":"));
								sbPrntTxt.append(String.format("%30s", String.format("%."+currencyNOD+"f",(recAmount))) + "\n");
								// For a credit sale with a linked receipt, the received amount is
								// added to the balance before it is printed.
								balance=balance+recAmount;
							}
						}
						sbPrntTxt.append(String.format("%-10s", "Balance"));
						sbPrntTxt.append(String.format("%2s", ":"));
						if (balance < 0) {
							sbPrntTxt.append(String.format("%30s", String.format("%."+currencyNOD+"f",(balance * -1))
											+ " "
											+ getResources().getString(R.string.Crdit)) + "\n");
						} else if (balance > 0) {
							sbPrntTxt.append(String.format("%30s", String.format("%."+currencyNOD+"f",(balance))
											+ " "
											+ getResources().getString(R.string.Debt)) + "\n");
						} else {
							sbPrntTxt.append(String.format("%30s", String.format("%."+currencyNOD+"f",(balance))) + "\n");
						}
						mBtp.printLine(sbPrntTxt.toString());
						sbPrntTxt.delete(0, sbPrntTxt.length());
					}

					if (dbUtils.showNarration()) {
						if (crMaster.getString(16).trim().length() > 0) {
							mBtp.printLine("\n");
							mBtp.printLine("Narration : "
									+ crMaster.getString(16).trim());
						}
					}
					// The footer text is chosen by the voucher's VchType (column 15).
					String message=dbUtils.getFooterMessage("SALES",crMaster.getString(15));
					if (message.length() > 0)
					{
						mBtp.printLine("\n");
						mBtp.printLine(message);
					}
					if(dbUtils.showSalesmanDetails())
					{
						sbPrntTxt.append("\n");
						sbPrntTxt.append(String.format("%-21s","Sales Man:"+dbUtils.getSalesmanName()));
						sbPrntTxt.append(String.format("%-21s","Receiver:") + "\n");
						sbPrntTxt.append(String.format("%-21s","Mob:"+dbUtils.getSalesmanMobile()));
						sbPrntTxt.append(String.format("%-21s","Mob:") + "\n");
						sbPrntTxt.append(String.format("%-21s","SIGN:"));
						sbPrntTxt.append(String.format("%-21s","SIGN:") + "\n");
						mBtp.printLine(sbPrntTxt.toString());
						sbPrntTxt.delete(0, sbPrntTxt.length());
					}
					if(dbUtils.showPrintedTime())
					{
						mBtp.printLine("\n");
						mBtp.printLine("Printed on "+ MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
					}

				}
				crMaster.close();

			}
			return returnStatus;
		} catch (Exception ex) {
			returnStatus = false;
			tvMessage.setText(ex.toString());
		}
		return returnStatus;
	}

}
