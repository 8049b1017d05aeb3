package com.velletec.pos.sale.printers.sunmiwithmac;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;
import java.util.List;

/**
 * Activity that lays out entries as 42-column plain text; every fixed-width row below adds up to
 * 42 characters, e.g. 11+5+10+5+11 for the item header and 20+1+21 for total rows.
 */
public class PrintSOSunmiActivity extends BaseActivity implements View.OnClickListener {
    private int ID;

    private String Type;
    private ApplicationPermissions permissions;

    private TextView tvMessage;
    StringBuilder forcheck = new StringBuilder();

    /**
     * Appended verbatim between sections with no added line break, so any line break has to be
     * part of this value.
     */
    private String seperator = "";

    private Cursor crCompany = null;


    /**
     * Decimal places for every money figure; it is spliced into format patterns and into the
     * rounding SQL, so it must stay a non-negative integer.
     */
    private int currencyNOD = 2;
    /**
     * Zero turns off the "(Copy)" marker even when print-count limiting is enabled.
     */
    private int printMaxLimit = 0;


    private String SAQRString = "";

    /**
     * These sale e-invoice values are kept in fields for use after the text is built; they are
     * overwritten only when a sale row is found, so otherwise they keep their earlier values.
     */
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";


    /**
     * Same as the sale fields, but filled from the sales return.
     */
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";


    // Builds the printable text of a combined entry (sale, sales return and receipt) into forcheck.
    private boolean creatSRRData() {
        StringBuilder sb = new StringBuilder();
        // Cleared first so repeated calls never pile up text; if anything throws, forcheck stays
        // empty and the method returns false.
        forcheck.delete(0, forcheck.length());
        try {
            // Only the first matching row is used. With no row all three ids stay 0, so no voucher
            // section prints, but the outstanding, declaration and printed-on parts can still
            // appear, with partyId 0.
            Cursor crCombinedEntry = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?", new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});
            if (crCombinedEntry != null) {
                int combinedEntryid = 0, SMID = 0, RTMID = 0, RECMID = 0;
                if (crCombinedEntry.getCount() > 0) {
                    crCombinedEntry.moveToPosition(0);
                    combinedEntryid = crCombinedEntry.getInt(0);
                    SMID = crCombinedEntry.getInt(1);
                    RTMID = crCombinedEntry.getInt(2);
                    RECMID = crCombinedEntry.getInt(3);
                }
                // Each of these stays 0 when its section is absent or its master row is not found,
                // and the outstanding block prints that 0.
                double Total = 0;
                double returnTotal = 0;
                double receiptAmount = 0;
                int partyId = 0;
                String narration = "", voucherDeclaration = "";
                if (SMID > 0) {

                    Cursor cSales = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName,VchType,Narration,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(SMID), dbUtils.getCompanyId()});

                    // The tiny addend pushes values stored just below a half-step over it before
                    // SQLite rounds, e.g. 2.675 is held as 2.67499999..., which would round to
                    // 2.67 without it and to 2.68 with it. When rates are not inclusive, IncRate
                    // adds IGST and CESS, e.g. rate 100, IGST 5, CESS 1 gives 106.00. Unit
                    // decimals fall back to 3 when the item has none.
                    Cursor cSalesDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(SMID)});

                    // The taxSeprate permission selects which ledger table feeds the charge lines
                    // under the totals.
                    String ledgerTableAccess = permissions.taxSeprate == 1 ? "SalesLedgerDetails2" : "SalesLedgerDetails";
                    // Lines with zero Amount are left out; both positive and negative amounts
                    // print.
                    Cursor cSalesLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerTableAccess + " where MID=? and (Amount>0 OR Amount<0) ", new String[]{String.valueOf(SMID)});

                    Cursor cITotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(SMID)});
                    if (cSales != null) {
                        if (cSales.getCount() > 0) {
                            // crCompany must already be open with at least one row; otherwise this
                            // throws and the whole build fails through the catch.
                            crCompany.moveToPosition(0);
                            cSales.moveToPosition(0);

                            SAQRString = cSales.getString(cSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();

                            INDEIDetails=cSales.getString(cSales.getColumnIndexOrThrow("INDEIDetails")).trim();
                            INDEIQREncryptedData=cSales.getString(cSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                            INDEIIRNNumber=cSales.getString(cSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                            if (!crCompany.getString(4).trim().equals("")) {
                                sb.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                            }

                            if (!crCompany.getString(5).trim().equals("")) {
                                sb.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                            }

                            if (!crCompany.getString(6).trim().equals("")) {
                                sb.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                            }

                            if (!crCompany.getString(7).trim().equals("")) {
                                sb.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                            }

                            // Joins company columns 16 and 18 with a comma and skips blank parts,
                            // e.g. "A" and "B" give "A,B" and a blank 16 gives just "B".
                            String address = "";
                            if (!crCompany.getString(16).trim().equals("")) {
                                address = crCompany.getString(16).trim();
                            }

                            if (!crCompany.getString(18).trim().equals("")) {
                                if (address.trim().length() > 0) {
                                    address = address + "," + crCompany.getString(18).trim();
                                } else {
                                    address = crCompany.getString(18).trim();
                                }
                            }

                            if (address.trim().length() > 0) {
                                sb.append(StringUtils.center(address, 42) + "\n");
                            }

                            String fullAddress = "";

                            if (!crCompany.getString(8).trim().equals("")) {

                                fullAddress = crCompany.getString(8).trim();
                            }

                            if (!crCompany.getString(9).trim().equals("")) {
                                if (fullAddress.trim().length() > 0) {
                                    fullAddress = fullAddress + "," + crCompany.getString(9).trim();
                                } else {
                                    fullAddress = crCompany.getString(9).trim();
                                }
                            }

                            if (fullAddress.trim().length() > 0) {
                                sb.append(StringUtils.center(fullAddress, 42) + "\n");
                            }

                            if (!crCompany.getString(10).trim().equals("")) {
                                sb.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                            }

                            if (!crCompany.getString(12).trim().equals("")) {
                                sb.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                            }

                            if (permissions.EXCS == 1 && !crCompany.getString(39).trim().equals("")) {
                                sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                            }

                            sb.append("\n");

                            // A gstTax of 1000, an unregistered company or a composition company
                            // always print "INVOICE". Otherwise the title depends on hasTaxSales,
                            // which is given the combined entry id.
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                sb.append(StringUtils.center("INVOICE", 42) + "\n");
                            } else if (dbUtils.isCompositionCompany()) {
                                sb.append(StringUtils.center("INVOICE", 42) + "\n");
                            } else {
                                if (dbUtils.hasTaxSales(ID)) {
                                    sb.append(StringUtils.center("TAX INVOICE", 42) + "\n");
                                } else {
                                    sb.append(StringUtils.center("BILL OF SUPPLY", 42) + "\n");
                                }
                            }

                            // "(Copy)" is right-aligned and appears only when limiting is on,
                            // printMaxLimit is positive and this entry has already been printed at
                            // least once.
                            if (dbUtils.isLimitPrintCount() && printMaxLimit > 0) {
                                if (dbUtils.getPrintCount(Type, ID) > 0) {
                                    sb.append(String.format("%42s", "(Copy)") + "\n");
                                }
                            }
                            sb.append(seperator);

                            sb.append("NO." + cSales.getString(0) + "\n");
                            sb.append(String.format("%-21s", "DATE " + cSales.getString(1)));
                            sb.append(String.format("%21s", "TIME " + cSales.getString(2)) + "\n");
                            sb.append(seperator);
                            sb.append(String.format("%-10s", "Customer : "));
                            // A sale to the party "Cash" prints the entered name instead when one
                            // was typed. Party is already MailingName unless that is blank.
                            sb.append((cSales.getString(5).trim().equals("Cash") && cSales.getString(14).trim().length() > 0 ? cSales.getString(14).trim() : cSales.getString(5)) + "\n");
                            if (cSales.getString(6).trim().length() > 0) {
                                sb.append(String.format("%-10s", ""));
                                sb.append(cSales.getString(6) + "\n");
                            }
                            if (cSales.getString(7).trim().length() > 0) {
                                sb.append(String.format("%-10s", ""));
                                sb.append(cSales.getString(7) + "\n");
                            }
                            if (cSales.getString(8).trim().length() > 0) {
                                sb.append(String.format("%-10s", ""));
                                sb.append(cSales.getString(8) + "\n");
                            }

                            if (cSales.getString(11).trim().length() > 0) {
                                sb.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                                sb.append(cSales.getString(11) + "\n");
                            }

                            sb.append(seperator);

                            sb.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db, cSales, SMID, 10, seperator));

                            int hasItemFree = 0;
                            sb.append(String.format("%-42s", "ItemName(HSN)") + "\n");
                            sb.append(String.format("%11s", "Qty"));


                            // For a gstTax of 1000 or an unregistered company the unit replaces
                            // the tax column; the same test picks the rate heading and the totals
                            // label further down.
                            if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                sb.append(String.format("%5s", "Unit"));
                            } else {
                                sb.append(String.format("%5s", "Tax"));
                            }

                            if ((permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany())) {
                                sb.append(String.format("%10s", "Rate"));
                            } else {
                                sb.append(String.format("%10s", (dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) ? "InRate" : "Rate"));
                            }

                            sb.append(String.format("%5s", "Disc"));

                            sb.append(String.format("%11s", "Amount") + "\n");

                            // The second header row appears only together with the per-item
                            // inclusive row at the loop below; both use the same condition.
                            if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                sb.append(String.format("%11s",""));
                                sb.append(String.format("%5s",""));
                                sb.append(String.format("%10s","Inc.Rate"));
                                sb.append(String.format("%5s",""));
                                sb.append(String.format("%11s","Inc.Amount")+"\n");
                            }

                            sb.append(seperator);

                            for (int d = 0; d < cSalesDetails.getCount(); d++) {
                                cSalesDetails.moveToPosition(d);
                                // The free flag is set by any row with free quantity, including
                                // rows left out of the main list because their Qty is 0.
                                if (cSalesDetails.getDouble(4) > 0) {
                                    hasItemFree = 1;
                                }

                                // Rows with no billed Qty are skipped here, so items given only
                                // free show up only under "*Free Items".
                                if (cSalesDetails.getDouble(3) > 0) {
                                    sb.append(String.format("%-42s", cSalesDetails.getString(1) +
                                            (cSalesDetails.getString(2).length() > 0 ? "(" + cSalesDetails.getString(2) + ")" : "")
                                    ) + "\n");
                                    // Quantity decimals come from MUNOD, or from ALTUNOD when the
                                    // line's unit is the item's second unit.
                                    int decimal1 = cSalesDetails.getInt(22);
                                    if(cSalesDetails.getString(5).trim().equals(cSalesDetails.getString(21))){
                                        decimal1 = cSalesDetails.getInt(23);
                                    }
                                    sb.append(String.format("%11s", String.format("%." + decimal1 + "f", cSalesDetails.getDouble(3))));

                                    if (permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) {
                                        sb.append(String.format("%5s", cSalesDetails.getString(5)));
                                    } else {
                                        // Column 8 is IGST, printed as the line's tax percentage.
                                        sb.append(String.format("%5s", MRApplication.decimal.format(cSalesDetails.getDouble(8)) + "%"));
                                    }

                                    double tmpRate = cSalesDetails.getDouble(6);//RATE
                                    double tmpAmt = cSalesDetails.getDouble(17);

                                    // With inclusive-rate printing on its own, the rate becomes
                                    // IncRate. The amount is InTotalAmt when a discount was
                                    // entered and Qty × IncRate otherwise, e.g. 2 × 106.00 =
                                    // 212.00.
                                    if (!(permissions.gstTax == 1000 || dbUtils.isUnregisteredCompany()) && dbUtils.isIncRateInPrint() && !dbUtils.isPrintBothRate()) {

                                        tmpRate = cSalesDetails.getDouble(18);

                                        tmpAmt = cSalesDetails.getDouble(14) > 0 ? cSalesDetails.getDouble(19) : cSalesDetails.getDouble(3) * tmpRate;
                                    }


                                    sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", tmpRate)));

                                    // Column 10 is the discount percentage.
                                    sb.append(String.format("%5s", MRApplication.decimal.format(cSalesDetails.getDouble(10)) + "%"));
                                    sb.append(String.format("%11s", String.format("%." + currencyNOD + "f", tmpAmt)) + "\n");

                                    if (dbUtils.isPrintBothRate() && permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                        // Divides the inclusive line total by the converted
                                        // quantity that matches the rate unit: ConvQty when it is
                                        // the first unit, AConvQty otherwise. For example 212.00
                                        // over 2 gives 106.00. A zero quantity prints 0 and does
                                        // not divide.
                                        double incBase= cSalesDetails.getDouble(cSalesDetails.getString(35).equals(cSalesDetails.getString(20)) ? 31 : 33);
                                        double iRate = incBase>0 ?  dbUtils.roundValue(cSalesDetails.getDouble(19)/incBase, currencyNOD) : 0 ;
                                        sb.append(String.format("%11s",""));
                                        sb.append(String.format("%5s",""));
                                        sb.append(String.format("%10s",String.format("%."+currencyNOD+"f",iRate)));
                                        sb.append(String.format("%5s",""));
                                        sb.append(String.format("%11s", String.format("%."+currencyNOD+"f",cSalesDetails.getDouble(19)))+"\n");
                                    }
                                }

                            }
                            if (hasItemFree == 1) {
                                sb.append("*Free Items\n");
                                for (int d = 0; d < cSalesDetails.getCount(); d++) {
                                    cSalesDetails.moveToPosition(d);
                                    if (cSalesDetails.getDouble(4) > 0) {
                                        sb.append(String.format("%-42s", cSalesDetails.getString(1) + (cSalesDetails.getString(2).length() > 0 ? "(" + cSalesDetails.getString(2) + ")" : "")
                                        ) + "\n");
                                        int decimal2 = cSalesDetails.getInt(22);
                                        if(cSalesDetails.getString(5).trim().equals(cSalesDetails.getString(21))){
                                            decimal2 = cSalesDetails.getInt(23);
                                        }
                                        sb.append(String.format("%11s", String.format("%." + decimal2 + "f", cSalesDetails.getDouble(4))));
                                        sb.append(String.format("%5s", ""));
                                        sb.append(String.format("%11s", ""));
                                        sb.append(String.format("%5s", "") + "\n");
                                    }
                                }
                            }
                            sb.append(seperator);

                            cSalesDetails.close();

                            cITotal.moveToPosition(0);
                            // With inclusive rates, a first subtotal shows IncTotal, which also
                            // includes cess and excise; the taxable total from column 0 always
                            // follows.
                            if (dbUtils.isIncRateInPrint()) {

                                sb.append(String.format("%-20s", "S.Total"));
                                sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", cITotal.getDouble(1))) + "\n");
                                sb.append(seperator);

                            }

                            if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                sb.append(String.format("%-20s", "Taxl.Amt"));
                            } else {
                                sb.append(String.format("%-20s", "S.Total"));
                            }
                            sb.append(String.format("%1s", ":"));
                            sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", cITotal.getDouble(0))) + "\n");

                            cITotal.close();


                            for (int d = 0; d < cSalesLedger.getCount(); d++) {
                                cSalesLedger.moveToPosition(d);
                                sb.append(String.format("%-20s", cSalesLedger.getString(0).trim()));
                                sb.append(String.format("%1s", ":"));
                                sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", cSalesLedger.getDouble(2))) + "\n");
                            }

                            cSalesLedger.close();

                            sb.append(String.format("%-20s", "Total"));
                            // The grand total is the stored voucher amount, not a sum of the lines
                            // above.
                            sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", cSales.getDouble(3))) + "\n");

                            Total = cSales.getDouble(3);
                            partyId = cSales.getInt(4);

                            // Column 15 is VchType; the declaration lookup is keyed by sales and
                            // that type.
                            voucherDeclaration = dbUtils.getVoucherDeclaration("SALES", cSales.getString(15));

                            if (dbUtils.isLpoDetailsInPrint() && cSales.getString(cSales.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                                sb.append(String.format(seperator));
                                sb.append("LPO NO :" + cSales.getString(cSales.getColumnIndexOrThrow("LPONO")).trim()+ "\n");
                                sb.append("LPO DATE :" + cSales.getString(cSales.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                            }

                            if (dbUtils.isNarrationInPrint() && cSales.getString(16).trim().length() > 0) {
                                narration = "Narration : " + cSales.getString(16).trim();
                            }

                        }
                        cSales.close();
                    }
                }


                // The return section runs independently of the sale section; an entry may hold a
                // return alone.
                int returnMID = RTMID;
                if (returnMID > 0) {

                    // When replacements are not printed, a return flagged ReplaceOnly matches no
                    // row, so its section is skipped and returnTotal stays 0. returnMID is still
                    // positive, so the outstanding block still lists a 0 return amount.
                    String repl = ((!dbUtils.isRplInPrint()) ? "and ifnull(ReplaceOnly,'No')='No'" : " ");
                    Cursor cSalesReturn = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesReturnMaster  where _id =? and CompanyId=?"  + repl, new String[]{String.valueOf(returnMID), dbUtils.getCompanyId()});

                    // RTQty is Qty+DQty, column 3; RP.Qty is the RPQty column at index 4; column
                    // 17 is the line total.
                    Cursor cSalesReturnDetails = db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty FQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total from SalesReturnDetails  where MID=?", new String[]{String.valueOf(returnMID)});
                    String ledgerTable = permissions.taxSeprate == 1 ? "SalesReturnLedgerDetails2" : "SalesReturnLedgerDetails";
                    Cursor cSalesReturnLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(returnMID)});

                    Cursor cITotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(returnMID)});
                    if (cSalesReturn != null) {
                        if (cSalesReturn.getCount() > 0) {
                            crCompany.moveToPosition(0);
                            cSalesReturn.moveToPosition(0);


                            RTINDEIDetails=cSalesReturn.getString(cSalesReturn.getColumnIndexOrThrow("INDEIDetails")).trim();
                            RTINDEIQREncryptedData=cSalesReturn.getString(cSalesReturn.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                            RTINDEIIRNNumber=cSalesReturn.getString(cSalesReturn.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                            sb.append(StringUtils.center("SALES RETURN", 42) + "\n");

                            sb.append(seperator);

                            sb.append("NO." + cSalesReturn.getString(0) + "\n");
                            sb.append(seperator);

                            sb.append(String.format("%-42s", "ItemName(HSN)") + "\n");
                            // Both branches fill two 7-character columns so that Rate and Amount
                            // stay aligned; without replacements RTQty moves to the second column.
                            if (dbUtils.isRplInPrint()) {
                                sb.append(String.format("%7s", "RTQty"));
                                sb.append(String.format("%7s", "RP.Qty"));
                            } else {
                                sb.append(String.format("%7s", ""));
                                sb.append(String.format("%7s", "RTQty"));
                            }
                            sb.append(String.format("%11s", "Rate"));

                            sb.append(String.format("%17s", "Amount") + "\n");

                            sb.append(seperator);
                            for (int d = 0; d < cSalesReturnDetails.getCount(); d++) {
                                cSalesReturnDetails.moveToPosition(d);
                                // HSN is always wrapped in parentheses here, so a blank HSN prints
                                // as "()"; the 12-character width pads but never cuts long names.
                                sb.append(String.format("%-12s", cSalesReturnDetails.getString(1) + "(" + cSalesReturnDetails.getString(2) + ")" ) + "\n");

                                if (dbUtils.isRplInPrint()) {
                                    sb.append(String.format("%7s", MRApplication.decimal.format(cSalesReturnDetails.getDouble(3))));
                                    sb.append(String.format("%7s", MRApplication.decimal.format(cSalesReturnDetails.getDouble(4))));
                                } else {
                                    sb.append(String.format("%7s",""));
                                    sb.append(String.format("%7s", MRApplication.decimal.format(cSalesReturnDetails.getDouble(3))));
                                }

                                sb.append(String.format("%11s", String.format("%." + currencyNOD + "f", cSalesReturnDetails.getDouble(6))));

                                sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", cSalesReturnDetails.getDouble(17))) + "\n");
                            }

                            sb.append(seperator);

                            cSalesReturnDetails.close();

                            cITotal.moveToPosition(0);

                            if (permissions.gstTax != 1000 && !dbUtils.isUnregisteredCompany()) {
                                sb.append(String.format("%-20s", "Taxle.Amt"));
                            } else {
                                sb.append(String.format("%-20s", "S.Total"));
                            }
                            sb.append(String.format("%1s", ":"));
                            sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", cITotal.getDouble(0))) + "\n");

                            cITotal.close();


                            for (int d = 0; d < cSalesReturnLedger.getCount(); d++) {
                                cSalesReturnLedger.moveToPosition(d);
                                sb.append(String.format("%-20s", cSalesReturnLedger.getString(0).trim()));
                                sb.append(String.format("%1s", ":"));
                                sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", cSalesReturnLedger.getDouble(2))) + "\n");
                            }

                            cSalesReturnLedger.close();

                            sb.append(String.format("%-20s", "Total"));
                            sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", cSalesReturn.getDouble(3))) + "\n");

                            returnTotal = cSalesReturn.getDouble(3);

                        }
                        cSalesReturn.close();
                    }
                }


                if (RECMID > 0) {
                    // Column 13 is "Cash" when RMode is Cash and the account name otherwise;
                    // columns 15 to 18 hold the cheque date, cheque number, bank and branch.
                    Cursor cReceipt = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,Party,ifnull(Address,'') as Address,ifnull(Address3,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(RECMID), dbUtils.getCompanyId()});
                    if (cReceipt != null) {
                        if (cReceipt.getCount() > 0) {
                            crCompany.moveToPosition(0);
                            cReceipt.moveToPosition(0);
                            sb.append(seperator);
                            sb.append("NO." + cReceipt.getString(0) + "\n");
                            sb.append(seperator);
                            sb.append("Received By : " + cReceipt.getString(13) + "\n");
                            // The cheque block is printed for any mode other than the literal
                            // values "Cash" and "UPI".
                            if (!cReceipt.getString(13).trim().equals("Cash") && !cReceipt.getString(13).trim().equals("UPI")) {
                                sb.append(" Cheque No     : " + cReceipt.getString(16) + "\n");
                                sb.append(" Cheque Date   : " + cReceipt.getString(15) + "\n");
                                sb.append(" Bank Name     : " + cReceipt.getString(17) + "\n");
                                sb.append(" Branch Name   : " + cReceipt.getString(18) + "\n");
                            }
                            sb.append(seperator);

                            sb.append(String.format("%-20s", "Amount"));
                            sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", cReceipt.getDouble(3))) + "\n");
                            receiptAmount = cReceipt.getDouble(3);

                        }
                        cReceipt.close();
                    }
                }

                if (dbUtils.isOutstandingInPrint()) {
                    sb.append(seperator);

                    sb.append(String.format("%-20s", "Prev.Balance"));
                    sb.append(String.format("%1s", ":"));

                    // The opening balance is always looked up by Type and SMID, even when the
                    // entry has no sale and SMID is 0.
                    double beforeAmount = dbUtils.getOutstandingBeforeBill(partyId, Type, SMID);
                    // Negative means credit and is printed without its sign plus the credit label;
                    // positive gets the debit label; zero prints bare.
                    if (beforeAmount < 0) {
                        sb.append(String.format("%21s", (String.format("%." + currencyNOD + "f", (beforeAmount * -1))) + " " + getResources().getString(R.string.crBalance)) + "\n");
                    } else {
                        if (beforeAmount > 0) {
                            sb.append(String.format("%21s", (String.format("%." + currencyNOD + "f", (beforeAmount))) + " " + getResources().getString(R.string.drBalance)) + "\n");
                        } else {
                            sb.append(String.format("%21s", (String.format("%." + currencyNOD + "f", (beforeAmount))) + "") + "\n");
                        }
                    }

                    double balance = 0;
                    // Each later section replaces balance, so the closing figure comes from the
                    // return if present, else the receipt, else the sale, and is 0 when none is
                    // present.
                    if (SMID > 0) {
                        sb.append(String.format("%-20s", "Sales AMT"));
                        sb.append(String.format("%1s", ":"));
                        sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", Total) + " " + getResources().getString(R.string.crBalance)) + "\n");
                        balance = dbUtils.getOutstandingThroughBill(partyId, "SALES", SMID);
                    }

                    if (RECMID > 0) {
                        sb.append(String.format("%-20s", "Receipt AMT"));
                        sb.append(String.format("%1s", ":"));
                        sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", receiptAmount) + " " + getResources().getString(R.string.drBalance)) + "\n");
                        balance = dbUtils.getOutstandingThroughBill(partyId, "RECEIPT", RECMID);
                    }

                    if (returnMID > 0) {
                        sb.append(String.format("%-20s", "SReturn AMT"));
                        sb.append(String.format("%1s", ":"));
                        sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", returnTotal) + " " + getResources().getString(R.string.drBalance)) + "\n");
                        balance = dbUtils.getOutstandingThroughBill(partyId, "SALESRETURN", returnMID);
                    }

                    sb.append(String.format("%-20s", "Balance"));
                    sb.append(String.format("%1s", ":"));
                    // Same sign rule as the previous balance, but here the label comes before the
                    // amount.
                    if (balance < 0) {
                        sb.append(String.format("%21s", (getResources().getString(R.string.crBalance) + " " + String.format("%." + currencyNOD + "f", (balance * -1)))) + "\n");
                    } else {
                        if (balance > 0) {
                            sb.append(String.format("%21s", (getResources().getString(R.string.drBalance) + " " + String.format("%." + currencyNOD + "f", (balance)))) + "\n");
                        } else {
                            sb.append(String.format("%21s", (String.format("%." + currencyNOD + "f", (balance))) + "") + "\n");
                        }
                    }

                    sb.append(seperator);
                }

                if (narration.trim().length() > 0) {
                    sb.append("\n" + narration + "\n");
                }

                if (voucherDeclaration.length() > 0) {
                    // The declaration is printed in pieces of 48 characters each, one per line.
                    List<String> list = Utils.splitEqually(voucherDeclaration.trim(), 48);
                    for (int i = 0; i < list.size(); i++) {
                        sb.append(list.get(i) + "\n");
                    }
                }

                if (dbUtils.isPrintedOnInPrint()) {
                    sb.append("\n");
                    sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                }

                crCombinedEntry.close();
            }
            // The text reaches forcheck only after every section has built without throwing.
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception ex) {
            // The exception text is shown in place of a printout, and false tells the caller not
            // to print.
            tvMessage.setText(ex.toString());
            return false;
        }
    }


}
