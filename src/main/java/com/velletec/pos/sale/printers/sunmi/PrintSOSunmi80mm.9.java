package com.velletec.pos.sale.printers.sunmi;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

/**
 * Every printed line is laid out for 48 columns: each group of widths on one line adds up to 48
 * (5+43, 24+24, 10+11+13+5+9, 6+12+30, 6+12+8+22, 10+19+19, 16+32, 12+6+30). A changed width needs
 * a matching change elsewhere on the same line.
 */
public class PrintSOSunmi80mm extends BaseActivity implements View.OnClickListener{

    private int ID;
    private String Type;
    private ApplicationPermissions permissions;
    private TextView tvMessage;
	StringBuilder forcheck=new StringBuilder();
	private String seperator="";
    private Cursor crCompany=null;
	private int currencyNOD=2;
	private int printMaxLimit=0;
    private String SAQRString="";

	/**
	 * Builds the receipt text for voucher ID into forcheck. Returns true even when no invoice row
	 * matches, and forcheck is then empty. Returns false after any exception, with the message
	 * shown in tvMessage.
	 */
	private boolean creatSalesDataUAEFormat() {
		StringBuilder printerData = new StringBuilder();
		// Cleared first and filled only at the end, so after a failure forcheck holds no partial
		// receipt.
		forcheck.delete(0, forcheck.length());
		try {
			// Later code also reads this cursor by index (0 VoucherNo, 1 date, 2 time, 3
			// VoucherAmount, 4 PartyID, 5 Party, 6-8 address lines, 11 GSTIN, 14 EnteredName, 15
			// VchType, 16 Narration), so a new column must go after these. With no linked receipt,
			// the LEFT JOIN leaves RecId and RecAMT at 0 through ifnull.
			Cursor crSalesInvoice = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
		    String code = dbUtils.H1() ? "sd.XBarcode" : "im.ItemCode";
			// Later code reads this cursor by position, so the select list must keep its order: 1
			// ItemName, 3 Qty, 4 fQty, 5 Unit, 6 Rate, 7 Vat, 11 VatAmt, 17 total, 19 InTotalAmt,
			// 24 LItemName, 25 the code column, 26 XField, 27 XQty, 28 XCount. The tiny amount is
			// added before round() so a value ending in 5 at the cut-off digit, held as a double
			// just below it, still rounds up: 2.675 gives 2.68, not 2.67.
			Cursor crSalesDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,"+ code +",ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});
			String newtable=permissions.taxSeprate==1?"SalesLedgerDetails2":"SalesLedgerDetails";
			// Rows whose Amount is zero or NULL are left out, so only ledgers that change the bill
			// are printed.
			Cursor crSalesLeg = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+newtable+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
			// Column 0 is the sum before tax, used for the taxable line. Column 1 adds VAT, CESS
			// and excise, and is used for the optional sub total.
			Cursor crSumTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});
			if (crSalesInvoice != null) {
				if (crSalesInvoice.getCount() > 0) {
	                printerData.delete(0,printerData.length());
					double recAmt=0;
                    String salesMode="";
                    int recId=0;
					// crCompany must already hold at least one row. It is read by position (3 to
					// 18, and 39), so its column order must match these indexes.
					crCompany.moveToPosition(0);
					crSalesInvoice.moveToPosition(0);
                    // An empty SalesMode is handled as "Credit" everywhere below: for the
                    // cash/credit label, the payment-mode block and the balance section.
                    String SalesMode = crSalesInvoice.getString(crSalesInvoice.getColumnIndexOrThrow("SalesMode"));
                    if (SalesMode.length() > 0) {
                        salesMode=crSalesInvoice.getString(crSalesInvoice.getColumnIndexOrThrow("SalesMode"));
                    } else {
                        salesMode="Credit";
                    }
                    recId=crSalesInvoice.getInt(crSalesInvoice.getColumnIndexOrThrow("RecId"));
                    recAmt=crSalesInvoice.getDouble(crSalesInvoice.getColumnIndexOrThrow("RecAMT"));
                    // Kept in a field rather than printed in this method. An empty value comes
                    // through ifnull as "".
                    SAQRString=crSalesInvoice.getString(crSalesInvoice.getColumnIndexOrThrow("SAQREncryptedData")).trim();
					printerData.append(StringUtils.center(crCompany.getString(3),48)+"\n");
                    if(crCompany.getString(4).trim().length()>0) {
                        printerData.append(StringUtils.center(crCompany.getString(4),48) + "\n");
                    }
                    if(crCompany.getString(5).trim().length()>0) {
                        printerData.append(StringUtils.center(crCompany.getString(5),48)+ "\n");
                    }
					if(crCompany.getString(6).trim().length()>0) {
						printerData.append(StringUtils.center(crCompany.getString(6),48)+ "\n");
					}
					if(crCompany.getString(7).trim().length()>0) {
						printerData.append(StringUtils.center("PIN "+crCompany.getString(7),48)+ "\n");
					}
                    String address="";
                    // Two parts are joined with a comma and blank ones are skipped: "A" and "B"
                    // give "A,B", and a blank "A" gives just "B".
                    if(crCompany.getString(16).trim().length()>0) {
                        address=crCompany.getString(16).trim();
                    }
                    if(crCompany.getString(18).trim().length()>0) {
                        if(address.trim().length()>0) {
                            address=address+","+crCompany.getString(18).trim();
                        } else {
                            address=crCompany.getString(18).trim();
                        }
                    }
                    if(address.trim().length()>0) {
                        printerData.append(StringUtils.center(address  , 48) + "\n");
                    }
                    String number="";
					if(crCompany.getString(8).trim().length()>0) {
						number=crCompany.getString(8).trim();
					}
					if(crCompany.getString(9).trim().length()>0) {
					    if(number.trim().length()>0) {
					        number=number+","+crCompany.getString(9).trim();
                        } else {
					        number=crCompany.getString(9).trim();
                        }
					}
                    if(number.trim().length()>0) {
                        printerData.append(StringUtils.center(number  , 48) + "\n");
                    }
					if(crCompany.getString(10).trim().length()>0) {
						printerData.append(StringUtils.center(crCompany.getString(10).trim(),48)+ "\n");
					}
					if(crCompany.getString(12).trim().length()>0){
						printerData.append(StringUtils.center((permissions.gstTax == 1?"GSTIN ":"TRN ") + crCompany.getString(12).trim(), 48) + "\n");
					}
                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0){
                        printerData.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),48)+ "\n");
                    }
					printerData.append("\n");
                // The same condition (gstTax==1000 or S4()) is checked again for the "Sub
                // Total"/"Taxable Amt" label and to skip the tax summary. All three places must
                // change together or the heading and the totals will disagree.
                if(permissions.gstTax==1000||dbUtils.S4()){
                    printerData.append(StringUtils.center("INVOICE", 48) + "\n");
                }else{
                    if(dbUtils.x4()){
                        printerData.append(StringUtils.center("INVOICE", 48) + "\n");
                    }else{
                        if(dbUtils.W4(ID)){
                            printerData.append(StringUtils.center("TAX INVOICE", 48) + "\n");
                        }else{
                            printerData.append(StringUtils.center("BILL OF SUPPLY", 48) + "\n");
                        }

                    }
                }
                    if(dbUtils.C2()) {
                        if (salesMode.equals("Credit")) {
                            // A credit voucher whose linked receipt covers the full amount is
                            // labelled a cash sale: bill 100 with a receipt of 100 prints "(cash
                            // sale)", with 60 it prints "(credit sale)".
                            if (recId > 0 && crSalesInvoice.getDouble(3)<= recAmt) {
                                printerData.append(StringUtils.center("(cash sale)", 48) + "\n");
                            } else {
                                printerData.append(StringUtils.center("(credit sale)", 48) + "\n");
                            }
                        }
                    }
					if(dbUtils.z1()) {
                        // "(Copy)" is right-aligned, and only when printMaxLimit is positive and
                        // E3() returns more than zero.
                        if (printMaxLimit > 0 && dbUtils.E3(Type,ID) > 0) {
                            printerData.append(String.format("%48s","(Copy)") + "\n");
                        }
					}
					printerData.append(seperator);
                    printerData.append("NO."+crSalesInvoice.getString(0)+ "\n");
					printerData.append(String.format("%-24s","DATE "+crSalesInvoice.getString(1)));
                    printerData.append(String.format("%24s","TIME "+crSalesInvoice.getString(2))+ "\n");
					printerData.append(seperator);
                    printerData.append(String.format("%-10s", "Customer : "));
                    // For the party named "Cash", the name typed on the voucher is printed when
                    // one is present.
                    if(crSalesInvoice.getString(5).trim().equals("Cash")&&crSalesInvoice.getString(14).trim().length()>0) {
                        printerData.append(crSalesInvoice.getString(14).trim()+ "\n");
                    }else{
                        printerData.append(crSalesInvoice.getString(5) + "\n");
                    }
					if(crSalesInvoice.getString(6).trim().length()>0) {
						printerData.append(String.format("%-10s", ""));
						printerData.append(crSalesInvoice.getString(6) + "\n");
					}
					if(crSalesInvoice.getString(7).trim().length()>0) {
                        printerData.append(String.format("%-10s", ""));
                        printerData.append(crSalesInvoice.getString(7) + "\n");
					}
					if(crSalesInvoice.getString(8).trim().length()>0) {
						printerData.append(String.format("%-10s", ""));
						printerData.append(crSalesInvoice.getString(8) + "\n");
					}
					if(crSalesInvoice.getString(11).trim().length()>0) {
						printerData.append(String.format("%-10s", permissions.gstTax == 1?"GSTIN ":"TRN "));
						printerData.append(crSalesInvoice.getString(11) + "\n");
					}
                    printerData.append(seperator);
                    printerData.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, crSalesInvoice, ID, 10, seperator));
                    printerData.append(String.format("%-5s", "Sln"));
                    printerData.append(String.format("%-43s", "ItemName-Barcode") + "\n");
					if(dbUtils.L3()){
                        printerData.append(String.format("%10s",dbUtils.K3()));
						printerData.append(String.format("%10s", "Count") + "\n");
					}
                    printerData.append(String.format("%10s", "Qty"));
                    printerData.append(String.format("%11s", "Rate"));
                    printerData.append(String.format("%13s", "Gross AMT"));
                    printerData.append(String.format("%5s","Tax%"));
					printerData.append(String.format("%9s","TaxAMT")+ "\n");
                    printerData.append(String.format("%48s","Total")+ "\n");
					printerData.append(seperator);
                    int sln=0;
                    boolean hasFOCItem=false;
					// Only rows with Qty>0 get a serial number. A row that has only free quantity
					// appears solely in the free-items list, so sln counts paid rows only.
					for (int k = 0; k < crSalesDetails.getCount(); k++) {
						crSalesDetails.moveToPosition(k);
                        // Any row with free quantity makes the second pass below list it with "**"
                        // and blank price columns, keeping the widths 11+13+5+9.
                        if(crSalesDetails.getDouble(4)>0){
                            hasFOCItem=true;
                        }
						if(crSalesDetails.getDouble(3)>0){
                            sln++;
                            printerData.append(String.format("%-5s",sln+""));
                            // Format widths only pad and never cut text, so a long name and code,
                            // quantity or unit pushes the rest of its line past column 48.
                            printerData.append(String.format("%-43s", crSalesDetails.getString(1)+"-"+crSalesDetails.getString(25))+ "\n");

                            if(dbUtils.A1()&&crSalesDetails.getString(24).trim().length()>0) {
                                printerData.append(String.format("%-5s",""));
                                printerData.append(String.format("%-43s", crSalesDetails.getString(24).trim()) + "\n");
                            }
                            if(dbUtils.J3()&&crSalesDetails.getString(26).trim().length()>0){
                                printerData.append(crSalesDetails.getDouble(27)>0?String.format("%10s",crSalesDetails.getDouble(27)):"");
                                printerData.append((crSalesDetails.getDouble(28)>0?String.format("%10s",crSalesDetails.getDouble(28)):"")+ "\n");
                            }
                            printerData.append(String.format("%10s", MRApplication.decimal.format(crSalesDetails.getDouble(3)) + " " + crSalesDetails.getString(5)));
                            double rate = crSalesDetails.getDouble(6);
                            double amount = crSalesDetails.getDouble(17);
                            // Amounts use currencyNOD decimals: with 2, a rate of 12.5 prints as
                            // "12.50", right-aligned in 11 columns.
                            printerData.append(String.format("%11s", String.format("%." + currencyNOD + "f",rate)));
                            printerData.append(String.format("%13s", String.format("%." + currencyNOD + "f",amount)));
                            printerData.append(String.format("%5s",MRApplication.decimal.format(crSalesDetails.getDouble(7))));
                            printerData.append(String.format("%9s",String.format("%." + currencyNOD + "f",crSalesDetails.getDouble(11)))+ "\n");
                            printerData.append( String.format("%48s", String.format("%." + currencyNOD + "f",crSalesDetails.getDouble(19))) + "\n");
						}
					}
                    if(hasFOCItem){
                        printerData.append("*Free Items" + "\n");
                        for (int k = 0; k < crSalesDetails.getCount(); k++) {
                            crSalesDetails.moveToPosition(k);
                            if(crSalesDetails.getDouble(4)>0){
                                printerData.append(String.format("%-5s","**"));
                                printerData.append(String.format("%-43s",  crSalesDetails.getString(1))+ "\n");
                                if(dbUtils.A1()&&crSalesDetails.getString(24).trim().length()>0) {
                                    printerData.append(String.format("%-5s",""));
                                    printerData.append(String.format("%-43s", crSalesDetails.getString(24).trim()) + "\n");
                                }
                                printerData.append(String.format("%10s", MRApplication.decimal.format(crSalesDetails.getDouble(4)) + " " + crSalesDetails.getString(5)));
                                printerData.append(String.format("%11s", ""));
                                printerData.append(String.format("%13s", ""));
                                printerData.append(String.format("%5s",""));
                                printerData.append(String.format("%9s","") + "\n");
                            }
                        }
                    }
                    printerData.append(seperator);
                    // Closed only after both passes over the detail rows. It must stay after the
                    // free-items loop.
                    crSalesDetails.close();
                    crSumTotal.moveToPosition(0);
                    if(dbUtils.I0()) {
                        printerData.append(String.format("%-6s", ""));
                        printerData.append(String.format("%-12s", "Sub Total"));
                        printerData.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSumTotal.getDouble(1)))+ "\n");
                        printerData.append(seperator);
                    }
                    if(permissions.gstTax==1000||dbUtils.S4()){
                        printerData.append(String.format("%-6s", ""));
                        printerData.append(String.format("%-12s", "Sub Total"));
                    }else{
                        printerData.append(String.format("%-6s",""));
                        printerData.append(String.format("%-12s", "Taxable Amt"));
                    }
                    printerData.append(String.format("%8s",":"));
                    printerData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSumTotal.getDouble(0)))+ "\n");
					crSumTotal.close();
                    for (int k = 0; k < crSalesLeg.getCount(); k++) {
                        crSalesLeg.moveToPosition(k);
                        printerData.append(String.format("%-6s", ""));
                        printerData.append(String.format("%-12s", crSalesLeg.getString(0).trim()));
                        printerData.append(String.format("%8s",":"));
                        printerData.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesLeg.getDouble(2)))+ "\n");
                    }
                    crSalesLeg.close();
                    printerData.append(String.format("%-6s", ""));
                    printerData.append(String.format("%-12s", "Total"));
                    // The total comes from the voucher amount itself, not from the line and ledger
                    // figures printed above.
                    printerData.append(String.format("%30s",String.format("%."+currencyNOD+"f",crSalesInvoice.getDouble(3)))+ "\n");
                    if(dbUtils.t()){
                        printerData.append(seperator);
                        printerData.append("Amount(in words) : " + dbUtils.I()+" "+ EnglishNumberToWords.convert(crSalesInvoice.getDouble(3))+ "\n");
                    }
                if(permissions.gstTax!=1000&&!dbUtils.S4()){
                    if(dbUtils.T0()) {
                        // Tax is rounded per line before summing, so a group total can differ from
                        // rounding the summed value: two lines of 10.05 at CGST 9% give 0.90 each,
                        // 1.80 in all, where 20.10 at 9% would give 1.81. Only lines with IGST>0
                        // appear, one row per CGST/SGST/IGST rate combination.
                        Cursor crTaxSumGST = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.T()});
                        if (crTaxSumGST != null) {
                            if (crTaxSumGST.getCount() > 0) {
                                printerData.append(String.format(seperator));
                                printerData.append(String.format("%-16s", "TAX SUMMARY")+ "\n");
                                printerData.append(String.format("%-10s", "Tax.Par"));
                                printerData.append(String.format("%19s", "Value"));
                                printerData.append(String.format("%19s", "Amount")+ "\n");
                                for (int k = 0; k < crTaxSumGST.getCount(); k++) {
                                    crTaxSumGST.moveToPosition(k);
                                    if (permissions.gstTax == 1) {
                                        // With GST (gstTax==1), o1() picks between splitting into
                                        // CGST and SGST lines or printing one IGST line. Any other
                                        // tax mode prints the IGST rate and amount under a VAT
                                        // label.
                                        if(dbUtils.o1(crSalesInvoice.getInt(4),crSalesInvoice.getString(5),salesMode)) {
                                            printerData.append(String.format("%-10s", "CGST@" + crTaxSumGST.getDouble(1) + "%"));
                                            printerData.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTaxSumGST.getDouble(0))));
                                            printerData.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTaxSumGST.getDouble(3)))+ "\n");
                                            printerData.append(String.format("%-10s", "SGST@" + crTaxSumGST.getDouble(2) + "%"));
                                            printerData.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTaxSumGST.getDouble(0))));
                                            printerData.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTaxSumGST.getDouble(4)))+ "\n");
                                        }else{
                                            printerData.append(String.format("%-10s", "IGST@" + crTaxSumGST.getDouble(6) + "%"));
                                            printerData.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTaxSumGST.getDouble(0))));
                                            printerData.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTaxSumGST.getDouble(5)))+ "\n");
                                        }
                                    } else {
                                        printerData.append(String.format("%-10s", "VAT@" + crTaxSumGST.getDouble(6) + "%"));
                                        printerData.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTaxSumGST.getDouble(0))));
                                        printerData.append(String.format("%19s", String.format("%." + currencyNOD + "f", crTaxSumGST.getDouble(5)))+ "\n");
                                    }
                                }
                            }
                            crTaxSumGST.close();
                        }
                    }
                }

                if (!salesMode.equals("Credit")) {
                    String RMode = crSalesInvoice.getString(crSalesInvoice.getColumnIndexOrThrow("RMode"));
                    if (RMode.length() > 0) {
                        printerData.append(String.format(seperator));
                        printerData.append(String.format("%-16s", "Payment Mode"));
                        // The stored mode "Account" prints as "Card". For "POS", each split amount
                        // from SalesPaymentModeDetails is listed below.
                        printerData.append(String.format("%-32s", RMode.equals("Account")?"Card":RMode)+ "\n");
                            if (RMode.equals("POS")) {
                                Cursor crPayModeDetails = db.rawQuery("SELECT PaymentMode,Amount FROM SalesPaymentModeDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                                if (crPayModeDetails != null) {
                                    for (int p = 0; p < crPayModeDetails.getCount(); p++) {
                                        crPayModeDetails.moveToPosition(p);
                                        printerData.append(String.format("%-16s", crPayModeDetails.getString(0).trim()));
                                        printerData.append(String.format("%16s", String.format("%." + currencyNOD + "f", crPayModeDetails.getDouble(1)))+ "\n");
                                    }
                                    crPayModeDetails.close();
                                }

                            }
                    }
                }
                if(dbUtils.Z0()) {
                    if (crSalesInvoice.getString(crSalesInvoice.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                        printerData.append(String.format(seperator));
                        printerData.append("LPO NO :" + crSalesInvoice.getString(crSalesInvoice.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                        printerData.append("LPO DATE :" + crSalesInvoice.getString(crSalesInvoice.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                    }
                }
                if(dbUtils.R1()){
                    double openBalance = dbUtils.m(crSalesInvoice.getInt(4),Type,ID);
                    double closingBalance =dbUtils.a(crSalesInvoice.getInt(4), Type,ID);
                    printerData.append("\n");
                    printerData.append(String.format("%-12s", "Prev.Balance"));
                    printerData.append(String.format("%6s",":"));
                    // Balances print as positive numbers with a suffix string: -250 prints
                    // "250.00" plus the cr string, and a zero balance has no suffix.
                    if(openBalance<0) {
                        printerData.append(String.format("%30s", String.format("%." + currencyNOD + "f", openBalance*-1) + " " + getResources().getString(R.string.cr_if_less_than_zero)) + "\n");
                    }else{
                        if(openBalance>0) {
                            printerData.append(String.format("%30s", String.format("%." + currencyNOD + "f", openBalance) + " " + getResources().getString(R.string.dr_if_greater_than_zero)) + "\n");
                        }else{
                            printerData.append(String.format("%30s", String.format("%." + currencyNOD + "f", openBalance)) + "\n");
                        }
                    }
                    if(salesMode.equals("Credit")) {
                        printerData.append(String.format("%-12s", "Sales AMT"));
                        printerData.append(String.format("%6s",":"));
                        printerData.append(String.format("%30s", String.format("%." + currencyNOD + "f",  crSalesInvoice.getDouble(3)) + " " +getResources().getString(R.string.cr_if_less_than_zero))+ "\n");
                        if(recId>0) {
                            printerData.append(String.format("%-12s", "Rec.AMT"));
                            printerData.append(String.format("%6s",":"));
                            printerData.append(String.format("%30s", String.format("%." + currencyNOD + "f", recAmt)+ " " +getResources().getString(R.string.dr_if_greater_than_zero))+ "\n");
                            // For a credit sale with a linked receipt, the printed closing balance
                            // is the value from a(...) plus the received amount.
                            closingBalance=closingBalance+ recAmt;
                        }
                    }
                    printerData.append(String.format("%-12s", "Balance"));
                    printerData.append(String.format("%6s",":"));
                    if(closingBalance<0) {
                        printerData.append(String.format("%30s", String.format("%." + currencyNOD + "f", closingBalance*-1) + " " + getResources().getString(R.string.cr_if_less_than_zero)) + "\n");
                    }else{
                        if(closingBalance>0) {
                            printerData.append(String.format("%30s", String.format("%." + currencyNOD + "f", closingBalance) + " " + getResources().getString(R.string.dr_if_greater_than_zero)) + "\n");
                        }else{
                            printerData.append(String.format("%30s", String.format("%." + currencyNOD + "f", closingBalance)) + "\n");
                        }
                    }
                }
                    if(dbUtils.K1()) {
                        if (crSalesInvoice.getString(16).trim().length() > 0) {
                            printerData.append("\n");
                            printerData.append("Narration : " + crSalesInvoice.getString(16).trim());
                        }
                    }
                    String rmk = dbUtils.C3("SALES",crSalesInvoice.getString(15));
                    if (rmk.length() > 0) {
                        printerData.append("\n");
                        printerData.append(rmk);
                    }
                    if(dbUtils.M2()) {
                        printerData.append("\n");
                        printerData.append(String.format("%-24s","S.MAN :"+dbUtils.D2()));
                        printerData.append(String.format("%-24s","R.NAME:")+ "\n");
                        printerData.append(String.format("%-24s","Mob:"+dbUtils.E2()));
                        printerData.append(String.format("%-24s","Mob:")+ "\n");
                        printerData.append(String.format("%-24s","SIGN:"));
                        printerData.append(String.format("%-24s","SIGN:")+ "\n");
                    }
                    if (dbUtils.e2()) {
                        printerData.append("\n");
                        // Uses the device time at printing, not the voucher time.
                        printerData.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+ "\n");
                    }
			}
                crSalesInvoice.close();
            }
			// The result reaches forcheck only after every section is built. Any exception above
			// skips this line.
			forcheck.append(printerData);
			printerData.delete(0, printerData.length());
			return true;
		} catch (Exception e) {
			// A missing column or a null where a string is trimmed ends up here, and the whole
			// receipt is dropped.
			tvMessage.setText(e.toString());
		}
		return false;
	}

}
