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

public class PrintSOSunmi extends BaseActivity implements View.OnClickListener {
    StringBuilder forcheck = new StringBuilder();
    private int ID;
    private Cursor crCompany = null;

    private String Type;
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    private String seperator = "";
    private int currencyNOD = 2;
    private int printMaxLimit = 0;
    private String SAQRString = "";

    /**
     * Builds the 42-column receipt text for the sale with this ID into forcheck and sets
     * SAQRString. Returns false and shows the exception text in tvMessage on any failure. If no
     * sale row matches, it returns true with forcheck empty.
     */
    private boolean creatSalesDataUAEFormat() {
        StringBuilder sb = new StringBuilder();
        // Cleared first so repeated calls do not append one receipt after another.
        forcheck.delete(0, forcheck.length());
        try {
            String query = "";
            // Only one of two fixed table names is placed into the ledger query, so the string
            // concatenation never carries outside input.
            if (permissions.taxSeprate == 1) {
                query = "SalesLedgerDetails2";
            } else {
                query = "SalesLedgerDetails";
            }
            Cursor crItems = null;
            // Fields are read by position below: 0 VoucherNo, 1 date, 2 time, 3 VoucherAmount, 4
            // PartyID, 5 Party, 6 to 8 address lines, 11 GSTIN, 14 EnteredName, 15 VchType, 16
            // Narration. The LEFT JOIN and ifnull give RecId and RecAMT as 0 when no receipt is
            // linked.
            crItems = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            Cursor crItemsRS = null;
            // Rows are read by column position below, so keep this select list in order: 1
            // ItemName, 3 Qty, 4 fQty, 5 Unit, 6 Rate, 7 Vat, 11 VatAmt, 17 total, 19 InTotalAmt,
            // 24 LItemName, 25 ItemCode, 26 to 28 XField, XQty and XCount. The tiny addend before
            // round() lifts values held just under a half, such as 2.675, so they round up to
            // 2.68.
            crItemsRS = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});

            Cursor crLedger = null;
            // Lines with a zero or NULL Amount are left out of the printout.
            crLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + query + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});

            Cursor crTotal = null;
            // Column 0 is the pre-tax total of the lines. Column 1 adds VAT, CESS and excise.
            crTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});


            double recamount = 0;
            int RecId = 0;


            if (crItems != null) {
                if (crItems.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // crCompany must already hold at least one row. Columns 3 to 18 and 39 are
                    // read from it.
                    crCompany.moveToPosition(0);
                    crItems.moveToPosition(0);
                    String SMode = "Credit";
                    // An empty SalesMode is treated as Credit.
                    if (crItems.getString(crItems.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                        SMode = crItems.getString(crItems.getColumnIndexOrThrow("SalesMode"));
                    }
                    RecId = crItems.getInt(crItems.getColumnIndexOrThrow("RecId"));
                    recamount = crItems.getDouble(crItems.getColumnIndexOrThrow("RecAMT"));

                    // Stored in a field as a side effect, for use outside this text.
                    SAQRString = crItems.getString(crItems.getColumnIndexOrThrow("SAQREncryptedData")).trim();

                    sb.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    }

                    String compAddress = "";
                    // Joins columns 16 and 18 with a comma, skipping blanks. "A" and "B" give
                    // "A,B", a blank and "B" give "B", and the line is omitted when both are
                    // blank.
                    if (crCompany.getString(16).trim().length() > 0) {
                        compAddress = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (compAddress.trim().length() > 0) {
                            compAddress += "," + crCompany.getString(18).trim();
                        } else {
                            compAddress = crCompany.getString(18).trim();
                        }
                    }
                    if (compAddress.trim().length() > 0) {
                        sb.append(StringUtils.center(compAddress, 42) + "\n");
                    }

                    // The same joining is reused for columns 8 and 9.
                    compAddress = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        compAddress = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (compAddress.trim().length() > 0) {
                            compAddress += "," + crCompany.getString(9).trim();
                        } else {
                            compAddress = crCompany.getString(9).trim();
                        }
                    }
                    if (compAddress.trim().length() > 0) {
                        sb.append(StringUtils.center(compAddress, 42) + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    }


                    if (crCompany.getString(12).trim().length() > 0) {
                        sb.append(StringUtils.center(((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                    }

                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                        sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }

                    sb.append("\n");


                    // The title is INVOICE when gstTax is 1000 or S4() is true, and also when x4()
                    // is true. Otherwise W4(ID) chooses between TAX INVOICE and BILL OF SUPPLY.
                    if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                        if (!dbUtils.x4()) {

                            if (dbUtils.W4(ID)) {
                                sb.append(StringUtils.center("TAX INVOICE", 42) + "\n");
                            } else {
                                sb.append(StringUtils.center("BILL OF SUPPLY", 42) + "\n");
                            }
                        } else {
                            sb.append(StringUtils.center("INVOICE", 42) + "\n");
                        }
                    } else {
                        sb.append(StringUtils.center("INVOICE", 42) + "\n");
                    }


                    if (dbUtils.C2() && SMode.equals("Credit")) {
                        // A credit sale whose linked receipt covers the whole voucher amount is
                        // printed as a cash sale. For example, a voucher of 100 with a receipt of
                        // 100 prints "(cash sale)", but a receipt of 90 prints "(credit sale)".
                        if (RecId > 0 && crItems.getDouble(3) <= recamount) {
                            sb.append(StringUtils.center("(cash sale)", 42) + "\n");
                        } else {
                            sb.append(StringUtils.center("(credit sale)", 42) + "\n");
                        }
                    }

                    // The copy marker needs z1(), a positive printMaxLimit and a positive count
                    // from E3. "%42s" right-aligns it rather than centring it.
                    if (dbUtils.z1()) {
                        if (printMaxLimit > 0) {
                            int cpy = dbUtils.E3(Type, ID);

                            if (cpy > 0) {
                                String center = String.format("%42s", "(Copy)");
                                sb.append(center + "\n");
                            }
                        }
                    }


                    sb.append(seperator);
                    sb.append("NO." + crItems.getString(0) + "\n");
                    // The two 21-wide cells fill the 42-column line, with the date on the left and
                    // the time on the right.
                    sb.append(String.format("%-21s", "DATE " + crItems.getString(1)));
                    sb.append(String.format("%21s", "TIME " + crItems.getString(2)) + "\n");
                    sb.append(seperator);

                    sb.append(String.format("%-10s", "Customer : "));

                    String custName = crItems.getString(5);
                    // For a party named "Cash", the entered name is printed instead when one was
                    // given.
                    if (crItems.getString(5).trim().equals("Cash") && crItems.getString(14).trim().length() > 0) {
                        custName = crItems.getString(14).trim();
                    }


                    sb.append(custName + "\n");
                    if (crItems.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crItems.getString(6) + "\n");
                    }
                    if (crItems.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crItems.getString(7) + "\n");
                    }
                    if (crItems.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(crItems.getString(8) + "\n");
                    }
                    if (crItems.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : "TRN ")));
                        sb.append(crItems.getString(11) + "\n");
                    }

                    sb.append(seperator);
                    //Consignee details

                    sb.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crItems,ID,10,seperator));

                    sb.append(String.format("%-42s", "ItemName-Barcode") + "\n");
                    if (dbUtils.L3()) {
                        sb.append(String.format("%7s", dbUtils.K3()));
                        sb.append(String.format("%7s", "Count") + "\n");
                    }
                    // Header widths (12+12+18 and 6+13+23) match the row formats in the loop, so
                    // the columns line up.
                    sb.append(String.format("%12s", "Qty"));
                    sb.append(String.format("%12s", "Rate"));
                    sb.append(String.format("%18s", "Gross AMT") + "\n");
                    sb.append(String.format("%6s", "Tax%"));
                    sb.append(String.format("%13s", "TaxAMT"));
                    sb.append(String.format("%23s", "Total") + "\n");
                    sb.append(seperator);
                    boolean isFree = false;


                    // First pass prints only rows with a paid Qty above zero and notes whether any
                    // row has a free quantity. A row with only a free quantity is printed just in
                    // the free list, and a row with both is printed in both lists.
                    for (int i = 0; i < crItemsRS.getCount(); i++) {
                        crItemsRS.moveToPosition(i);
                        if (crItemsRS.getDouble(4) > 0) {
                            isFree = true;
                        }


                        if (crItemsRS.getDouble(3) > 0) {
                            // A NULL ItemCode from the LEFT JOIN is concatenated as the text
                            // "null".
                            sb.append(String.format("%-42s", crItemsRS.getString(1) + "-" + crItemsRS.getString(25)) + "\n");

                            if(dbUtils.A1() && crItemsRS.getString(24).trim().length()>0){
                                sb.append(String.format("%-42s", crItemsRS.getString(24).trim()) + "\n");
                            }

                            if (dbUtils.J3() && crItemsRS.getString(26).trim().length() > 0) {
                                sb.append(String.format("%7s", crItemsRS.getDouble(27)));
                                sb.append(String.format("%7s", crItemsRS.getDouble(28)) + "\n");
                            }
                            sb.append(String.format("%12s", MRApplication.decimal.format(crItemsRS.getDouble(3)) + " " + crItemsRS.getString(5)));

                            double Prate = crItemsRS.getDouble(6);
                            double GrossAmt = crItemsRS.getDouble(17);

                            sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", Prate)));
                            sb.append(String.format("%18s", String.format("%." + currencyNOD + "f", GrossAmt)) + "\n");

                            sb.append(String.format("%6s", MRApplication.decimal.format(crItemsRS.getDouble(7))));

                            double tax = crItemsRS.getDouble(11);

                            sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", tax)));

                            double TotalAmt = crItemsRS.getDouble(19);
                            sb.append(String.format("%23s", String.format("%." + currencyNOD + "f", TotalAmt)) + "\n");
                        }
                    }

                    // Free rows show only the free quantity and unit, with blank rate and amount
                    // cells.
                    if (isFree) {
                        sb.append("*Free Items" + "\n");
                        for (int i = 0; i < crItemsRS.getCount(); i++) {
                            crItemsRS.moveToPosition(i);
                            if (crItemsRS.getDouble(4) > 0) {
                                sb.append(String.format("%-42s", crItemsRS.getString(1)) + "\n");
                                if(dbUtils.A1() && crItemsRS.getString(24).trim().length()>0){
                                    sb.append(String.format("%-42s", crItemsRS.getString(24).trim()) + "\n");
                                }
                                sb.append(String.format("%12s", MRApplication.decimal.format(crItemsRS.getDouble(4)) + " " + crItemsRS.getString(5)));
                                sb.append(String.format("%12s", ""));
                                sb.append(String.format("%18s", "") + "\n");
                            }
                        }
                    }

                    sb.append(seperator);
                    crItemsRS.close();

                    crTotal.moveToPosition(0);
                    // Sub Total uses the tax-inclusive sum, while S.Total below uses the pre-tax
                    // sum.
                    if (dbUtils.I0()) {
                        sb.append(String.format("%-20s", "Sub Total"));
                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotal.getDouble(1))) + "\n");
                        sb.append(seperator);

                    }
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        sb.append(String.format("%-20s", "S.Total"));


                    } else {
                        sb.append(String.format("%-20s", "S.Total"));
                    }
                    sb.append(String.format("%1s", ":"));
                    sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                    crTotal.close();

                    for (int i = 0; i < crLedger.getCount(); i++) {
                        crLedger.moveToPosition(i);
                        sb.append(String.format("%-20s", crLedger.getString(0).trim()));
                        sb.append(String.format("%1s", ":"));
                        sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))) + "\n");
                    }
                    crLedger.close();


                    sb.append(String.format("%-20s", "Total"));
                    // The grand total is the stored VoucherAmount, not a sum of the lines above.
                    sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crItems.getDouble(3))) + "\n");

                    if (dbUtils.t()) {
                        sb.append(seperator);
                        sb.append("Amount(in words) : " + dbUtils.I()+" "+EnglishNumberToWords.convert(crItems.getDouble(3)) + "\n");
                    }
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {

                    } else {
                        //Tax Summary
                        if (dbUtils.T0()) {
                            // Each line's tax is rounded before it is summed, so the summary adds
                            // up the same per-line amounts. Only lines with IGST above zero
                            // appear, grouped by rate. Columns: 0 taxable value, 1 CGST, 2 SGST, 3
                            // CGST amount, 4 SGST amount, 5 IGST amount, 6 IGST rate.
                            Cursor taxLines = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.T()});
                            if (taxLines != null) {
                                if (taxLines.getCount() > 0) {
                                    sb.append(String.format(seperator));
                                    sb.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                    sb.append(String.format("%-12s", "Tax.Par"));
                                    sb.append(String.format("%15s", "Value"));
                                    sb.append(String.format("%15s", "Amount") + "\n");
                                    for (int i = 0; i < taxLines.getCount(); i++) {
                                        taxLines.moveToPosition(i);


                                        if (permissions.gstTax == 1) {
                                            // o1 decides whether each rate is split into CGST and
                                            // SGST or printed as IGST. It is called with the same
                                            // arguments for every tax line.
                                            boolean st = dbUtils.o1(crItems.getInt(4), crItems.getString(5), SMode);
                                            if (st) {

                                                sb.append(String.format("%-12s", "CGST@" + taxLines.getDouble(1) + "%"));
                                                sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", taxLines.getDouble(0))));
                                                sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", taxLines.getDouble(3))) + "\n");
                                                sb.append(String.format("%-12s", "SGST@" + taxLines.getDouble(2) + "%"));
                                                sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", taxLines.getDouble(0))));
                                                sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", taxLines.getDouble(4))) + "\n");
                                            } else {
                                                sb.append(String.format("%-12s", "IGST@" + taxLines.getDouble(6) + "%"));
                                                sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", taxLines.getDouble(0))));
                                                sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", taxLines.getDouble(5))) + "\n");

                                            }
                                        } else {
                                            // The VAT line reuses the IGST rate (column 6) and the
                                            // IGST amount (column 5).
                                            sb.append(String.format("%-12s", "VAT@" + taxLines.getDouble(6) + "%"));
                                            sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", taxLines.getDouble(0))));
                                            sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", taxLines.getDouble(5))) + "\n");
                                        }
                                    }
                                }
                                taxLines.close();
                            }
                        }
                    }

                    //Sales Mode
                    if (!SMode.equals("Credit")) {
                        //SALES PAYMODE
                        String RMode = crItems.getString(crItems.getColumnIndexOrThrow("RMode"));
                        if (RMode.length() > 0) {
                            sb.append(String.format(seperator));
                            sb.append(String.format("%-20s", "Pay. Mode"));
                            // The receipt mode "Account" is printed as "Card". Pay mode appears
                            // only for non-credit sales.
                            sb.append(String.format("%-22s", (RMode.equals("Account") ? "Card" : RMode)) + "\n");
                        }
                    }

                    //LPO Details
                    if (dbUtils.Z0()) {
                        // LPO DATE is printed whenever an LPO number exists, even if the date is
                        // blank.
                        if (crItems.getString(crItems.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                            sb.append(String.format(seperator));
                            sb.append("LPO NO :" + crItems.getString(crItems.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                            sb.append("LPO DATE :" + crItems.getString(crItems.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        }
                    }

                    //BALANCE STATUS
                    if (dbUtils.R1()) {
                        sb.append("\n");
                        sb.append(String.format("%-15s", "Prev.Balance"));
                        sb.append(String.format("%1s", ":"));

                        double TotalOBStatus = dbUtils.m(crItems.getInt(4), Type, ID);
                        double TotalLBalance = dbUtils.a(crItems.getInt(4), Type, ID);
                        if (TotalOBStatus < 0) {
                            sb.append(String.format("%26s", (String.format("%." + currencyNOD + "f", TotalOBStatus * (-1))) + " " + getResources().getString(R.string.dr)) + "\n");
                        } else if (TotalOBStatus > 0) {
                            sb.append(String.format("%26s", (String.format("%." + currencyNOD + "f", TotalOBStatus)) + " " + getResources().getString(R.string.cr)) + "\n");
                        } else {
                            sb.append(String.format("%26s", (String.format("%." + currencyNOD + "f", TotalOBStatus))) + "\n");
                        }

                        if (SMode.equals("Credit")) {
                            sb.append(String.format("%-15s", "Sales AMT"));
                            sb.append(String.format("%1s", ":"));
                            sb.append(String.format("%26s", (String.format("%." + currencyNOD + "f", crItems.getDouble(3))) + " " + getResources().getString(R.string.dr)) + "\n");

                            if (RecId > 0) {
                                sb.append(String.format("%-15s", "Rec.AMT"));
                                sb.append(String.format("%1s", ":"));
                                sb.append(String.format("%26s", (String.format("%." + currencyNOD + "f", recamount)) + " " + getResources().getString(R.string.cr)) + "\n");
                                // On a credit sale with a linked receipt, the receipt amount is
                                // added back to the closing balance. For example, -500 plus 200
                                // gives -300, printed as "300.00" with the Dr label.
                                TotalLBalance = (TotalLBalance + recamount);
                            }
                        }

                        sb.append(String.format("%-15s", "Balance"));
                        sb.append(String.format("%1s", ":"));
                        // Sign picks the label: a negative value prints its absolute amount with
                        // Dr, a positive value prints with Cr, and zero prints with no label.
                        if (TotalLBalance < 0) {
                            sb.append(String.format("%26s", (String.format("%." + currencyNOD + "f", TotalLBalance * (-1))) + " " + getResources().getString(R.string.dr)) + "\n");
                        } else if (TotalLBalance > 0) {
                            sb.append(String.format("%26s", ((String.format("%." + currencyNOD + "f", TotalLBalance) + " " + getResources().getString(R.string.cr)))) + "\n");
                        } else {
                            sb.append(String.format("%26s", ((String.format("%." + currencyNOD + "f", TotalLBalance)))) + "\n");
                        }
                    }
                    if (dbUtils.K1() && crItems.getString(16).trim().length() > 0) {
                        sb.append("\n");
                        // No newline is added here, because each later section starts with its
                        // own.
                        sb.append("Narration : " + crItems.getString(16).trim());
                    }
                    String voucher = dbUtils.C3("SALES", crItems.getString(15));
                    if (voucher.length() > 0) {
                        sb.append("\n");
                        sb.append(voucher);
                    }

                    if (dbUtils.M2()) {
                        sb.append("\n");
                        // Two 21-wide columns: the salesman's details on the left, blank receiver
                        // fields on the right.
                        sb.append(String.format("%-21s", "S.MAN :" + dbUtils.D2()));
                        sb.append(String.format("%-21s", "R.NAME:") + "\n");
                        sb.append(String.format("%-21s", "Mob:" + dbUtils.E2()));
                        sb.append(String.format("%-21s", "Mob:") + "\n");
                        sb.append(String.format("%-21s", "SIGN:"));
                        sb.append(String.format("%-21s", "SIGN:") + "\n");
                    }

                    if (dbUtils.e2()) {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }


                }
                crItems.close();
            }

            // Text reaches forcheck only here, after every section has been built. An exception
            // before this point leaves forcheck empty, because it was cleared at the start and sb
            // is local.
            forcheck.append(sb);
            sb.delete(0, sb.length());

        } catch (Exception e) {
            // The message is shown to the user and the caller gets false. Partial text is
            // discarded.
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }


}
