package com.velletec.pos.sale.printers.sunmiwithmac;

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

public class PrintSOSunmiActivity extends BaseActivity implements View.OnClickListener {
    StringBuilder forcheck = new StringBuilder();
    private int ID;
    private TextView tvMessage;
    private ApplicationPermissions permissions;
    private String seperator = "";
    private String Type;
    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private int printMaxLimit = 0;
    private String SAQRString = "";
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";
    /**
     * Builds the whole 42-column receipt text for sale ID into forcheck and returns true. On any
     * exception it shows the message in tvMessage and returns false. If no sale row matches, it
     * still returns true, but forcheck stays empty.
     */
    private boolean creatSalesDataUAEFormat() {
        final StringBuilder data = new StringBuilder();
        // Cleared first so text from an earlier call never survives into this one, even when this
        // call fails.
        forcheck.delete(0, forcheck.length());
        try {
            // Positions read later: 0 VoucherNo, 1 date, 2 time, 3 VoucherAmount, 4 PartyID, 5
            // Party, 6 to 8 address lines, 11 GSTIN, 14 EnteredName, 15 VchType, 16 Narration. The
            // ifnull defaults keep trim() on those columns off null. The LEFT JOIN keeps sales
            // with no receipt, giving RecId 0 and RecAMT 0.
            Cursor crSales = db.rawQuery(
                    "Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode," +
                            "EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData" +
                            ",ifnull(LPONO,'') as LPONO," +
                            "ifnull(LPODATE,'') as LPODATE,"+
                            "ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails," +
                            "ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData," +
                            "ifnull(INDEIIRNNumber,'') as INDEIIRNNumber " +
                            " from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});
            // Later reads are by position (1 ItemName, 3 Qty, 4 fQty, 5 Unit, 6 Rate, 7 Vat, 11
            // VatAmt, 17 total, 19 InTotalAmt, 24 LItemName, 25 ItemCode, 26 to 28
            // XField/XQty/XCount), so the select list order must not change. The 0.00000000000009
            // nudge makes halves stored just below in binary round up, so 2.675 gives 2.68 rather
            // than 2.67. currencyNOD is concatenated into the SQL, so it must stay an int.
            Cursor crSalesItems = db.rawQuery(
                    "Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval," +
                            "sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN " +
                            "round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE " +
                            "round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt," +
                            "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
                            "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode" +
                            ",ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0)," +
                            "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty," +
                            "ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty" +
                            ",ifnull(RateUnit,sd.Unit) as RateUnit" +
                            " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                            " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",
                    new String[]{String.valueOf(ID)});
            Cursor crLedgerDetails;
            // taxSeprate == 1 reads SalesLedgerDetails2 instead. "Amount>0 OR Amount<0" leaves out
            // zero and null amounts, so empty ledgers never print.
            if (permissions.taxSeprate == 1)
                crLedgerDetails = db.rawQuery(
                        "Select Ledger,ifnull(Rate,0) as Rate,Amount from SalesLedgerDetails2 where MID=? and (Amount>0 OR Amount<0)",
                        new String[]{String.valueOf(ID)});
            else
                crLedgerDetails = db.rawQuery(
                        "Select Ledger,ifnull(Rate,0) as Rate,Amount from SalesLedgerDetails where MID=? and (Amount>0 OR Amount<0)",
                        new String[]{String.valueOf(ID)});
            Cursor crTotal = db.rawQuery(
                    "Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?",
                    new String[]{String.valueOf(ID)});
            if (crSales != null) {
                if (crSales.getCount() > 0) {
                    data.delete(0, data.length());
                    // crCompany must already be loaded with at least one row before this runs. Its
                    // columns are read by index (3 to 10, 12, 16, 18, 39).
                    crCompany.moveToPosition(0);
                    crSales.moveToPosition(0);
                    // An empty SalesMode is treated as "Credit", which drives the cash/credit
                    // label, the payment mode and the balance block.
                    String salesMode = "Credit";
                    if (crSales.getString(crSales.getColumnIndexOrThrow("SalesMode")).length() > 0)
                        salesMode = crSales.getString(crSales.getColumnIndexOrThrow("SalesMode"));
                    int recId = crSales.getInt(crSales.getColumnIndexOrThrow("RecId"));
                    double recAmt = crSales.getDouble(crSales.getColumnIndexOrThrow("RecAMT"));
                    // These four values are kept in fields and are not printed by this method.
                    SAQRString=crSales.getString(crSales.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails=crSales.getString(crSales.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData=crSales.getString(crSales.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber=crSales.getString(crSales.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
                    data.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length()>0)
                        data.append(StringUtils.center(crCompany.getString(4),42) + "\n");
                    if (crCompany.getString(5).trim().length()>0)
                        data.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    if (crCompany.getString(6).trim().length()>0)
                        data.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    if (crCompany.getString(7).trim().length()>0)
                        data.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    // Joins columns 16 and 18 with a comma, skipping blanks: "A" and "B" give
                    // "A,B", "A" and "" give "A", and two blanks print no line.
                    String addrs="";
                    if (crCompany.getString(16).trim().length()>0)
                        addrs=crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length()>0) {
                        if (addrs.trim().length()>0)
                            addrs=addrs+","+crCompany.getString(18).trim();
                        else
                            addrs=crCompany.getString(18).trim();
                    }
                    if (addrs.trim().length()>0)
                        data.append(StringUtils.center(addrs, 42) + "\n");
                    addrs="";
                    if (crCompany.getString(8).trim().length()>0)
                        addrs=crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length()>0) {
                        if (addrs.trim().length()>0)
                            addrs=addrs+","+crCompany.getString(9).trim();
                        else
                            addrs=crCompany.getString(9).trim();
                    }
                    if (addrs.trim().length()>0)
                        data.append(StringUtils.center(addrs, 42) + "\n");
                    if (crCompany.getString(10).trim().length()>0)
                        data.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        data.append(StringUtils.center(
                                ((permissions.gstTax == 1) ? "GSTIN " : "TRN ") + crCompany.getString(12).trim()
                                , 42) + "\n");
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            data.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }
                    data.append("\n");
                    // INVOICE when gstTax is 1000, S4() or x4(). Otherwise W4(ID) chooses between
                    // TAX INVOICE and BILL OF SUPPLY.
                    if (permissions.gstTax == 1000 || dbUtils.S4())
                        data.append(StringUtils.center("INVOICE", 42) + "\n");
                    else if (dbUtils.x4())
                        data.append(StringUtils.center("INVOICE", 42) + "\n");
                    else {
                        if (dbUtils.W4(ID))
                            data.append(StringUtils.center("TAX INVOICE", 42) + "\n");
                        else
                            data.append(StringUtils.center("BILL OF SUPPLY", 42) + "\n");
                    }
                    // A credit-mode sale prints as a cash sale when its linked receipt covers the
                    // voucher amount. Amount 500 with receipt 500 gives "(cash sale)", and receipt
                    // 300 gives "(credit sale)".
                    if (dbUtils.C2() && salesMode.equals("Credit")) {
                        if (recId > 0 && crSales.getDouble(3) <= recAmt)
                            data.append(StringUtils.center("(cash sale)", 42) + "\n");
                        else
                            data.append(StringUtils.center("(credit sale)", 42) + "\n");
                    }
                    // "(Copy)" is right-aligned and added only when printMaxLimit > 0 and E3
                    // returns more than zero.
                    if (dbUtils.z1()) {
                        if (printMaxLimit > 0) {
                            if (dbUtils.E3(Type, ID) > 0)
                                data.append(String.format("%42s", "(Copy)") + "\n");
                        }
                    }
                    data.append(seperator);
                    data.append("NO." + crSales.getString(0) + "\n");
                    // Date left-aligned in 21 columns and time right-aligned in 21 together fill
                    // the 42-column line.
                    data.append(String.format("%-21s", "DATE " + crSales.getString(1)));
                    data.append(String.format("%21s", "TIME " + crSales.getString(2)) + "\n");
                    data.append(seperator);
                    data.append(String.format("%-10s", "Customer : "));
                    // A sale to the party "Cash" prints the entered name instead when one was
                    // typed.
                    data.append(((crSales.getString(5).trim().equals("Cash") && crSales.getString(14).trim().length() > 0) ? crSales.getString(14).trim() : crSales.getString(5)) + "\n");
                    if (crSales.getString(6).trim().length() > 0) {
                        data.append(String.format("%-10s", ""));
                        data.append(crSales.getString(6) + "\n");
                    }
                    if (crSales.getString(7).trim().length() > 0) {
                        data.append(String.format("%-10s", ""));
                        data.append(crSales.getString(7) + "\n");
                    }
                    if (crSales.getString(8).trim().length() > 0) {
                        data.append(String.format("%-10s", ""));
                        data.append(crSales.getString(8) + "\n");
                    }
                    if (crSales.getString(11).trim().length() > 0) {
                        data.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : "TRN ")));
                        data.append(crSales.getString(11) + "\n");
                    }
                    data.append(seperator);
                    data.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, db,crSales,ID,10,seperator));
                    // The header widths match the item rows: 12+12+18 and 6+13+23, each 42.
                    data.append(String.format("%-42s", "ItemName-Barcode") + "\n");
                    if (dbUtils.L3()) {
                        data.append(String.format("%7s",dbUtils.K3()));
                        data.append(String.format("%7s","Count") + "\n");
                    }
                    data.append(String.format("%12s", "Qty"));
                    data.append(String.format("%12s", "Rate"));
                    data.append(String.format("%18s", "Gross AMT") + "\n");
                    data.append(String.format("%6s", "Tax%"));
                    data.append(String.format("%13s", "TaxAMT"));
                    data.append(String.format("%23s", "Total") + "\n");
                    data.append(seperator);
                    boolean freeItemFound=false;
                    // The first pass prints only rows with Qty > 0 and only flags rows with free
                    // quantity. A row with both appears in both sections, and a row with both
                    // quantities at zero is never printed.
                    for (int i = 0; i < crSalesItems.getCount(); i++) {
                        crSalesItems.moveToPosition(i);
                        if (crSalesItems.getDouble(4)>0)
                            freeItemFound=true;
                        if (crSalesItems.getDouble(3)>0) {
                            data.append(String.format("%-42s", (crSalesItems.getString(1) + "-" + crSalesItems.getString(25))) + "\n");
                            if (dbUtils.A1() && crSalesItems.getString(24).trim().length() > 0)
                                data.append(String.format("%-42s", crSalesItems.getString(24).trim()) + "\n");
                            if (dbUtils.J3() && crSalesItems.getString(26).trim().length()>0){
                                // Doubles go through %s unformatted, so 2 prints as "2.0".
                                data.append(String.format("%7s", crSalesItems.getDouble(27)));
                                data.append(String.format("%7s", crSalesItems.getDouble(28)) + "\n");
                            }
                            data.append(String.format("%12s", (MRApplication.decimal.format(crSalesItems.getDouble(3)) + " " + crSalesItems.getString(5))));
                            double rate=crSalesItems.getDouble(6);
                            double total=crSalesItems.getDouble(17);
                            // The format string is built from currencyNOD. With 2, a rate of 12.5
                            // prints as "12.50".
                            data.append(String.format("%12s", (String.format("%." + currencyNOD + "f",rate))));
                            data.append(String.format("%18s", (String.format("%." + currencyNOD + "f", total))) + "\n");
                            data.append(String.format("%6s", ( MRApplication.decimal.format(crSalesItems.getDouble(7)))));
                            data.append(String.format("%13s", (String.format("%." + currencyNOD + "f", crSalesItems.getDouble(11)))));
                            data.append(String.format("%23s", (String.format("%." + currencyNOD + "f", crSalesItems.getDouble(19)))) + "\n");
                        }
                    }
                    // Free rows print quantity and unit only, with the rate and gross columns left
                    // blank.
                    if (freeItemFound == true){
                        data.append("*Free Items\n");
                        for (int i = 0; i < crSalesItems.getCount(); i++) {
                            crSalesItems.moveToPosition(i);
                            if (crSalesItems.getDouble(4)>0){
                                data.append(String.format("%-42s", (crSalesItems.getString(1))) + "\n");
                                if (dbUtils.A1() && crSalesItems.getString(24).trim().length() > 0)
                                    data.append(String.format("%-42s", crSalesItems.getString(24).trim()) + "\n");
                                data.append(String.format("%12s", (MRApplication.decimal.format(crSalesItems.getDouble(4)) + " " + crSalesItems.getString(5))));
                                data.append(String.format("%12s", ""));
                                data.append(String.format("%18s", "") + "\n");
                            }
                        }
                    }
                    data.append(seperator);
                    // Closed only after the free-items pass, because that pass walks the same
                    // cursor again.
                    crSalesItems.close();
                    crTotal.moveToPosition(0);
                    // Sub Total uses crTotal column 1, which includes VatAmt, CESSAmt and
                    // ExciseAmt. S.Total below uses column 0, the sum of total alone.
                    if (dbUtils.I0()) {
                        data.append(String.format("%-20s", "Sub Total"));
                        data.append(String.format("%22s", (String.format("%." + currencyNOD + "f",crTotal.getDouble(1)))) + "\n");
                        data.append(seperator);
                    }
                    if (permissions.gstTax == 1000 || dbUtils.S4())
                        data.append(String.format("%-20s", "S.Total"));
                    else
                        data.append(String.format("%-20s", "S.Total"));
                    // 20 label + 1 colon + 21 value = 42. Sub Total and Total use 20+22 without
                    // the colon.
                    data.append(String.format("%1s", ":"));
                    data.append(String.format("%21s", (String.format("%." + currencyNOD + "f",crTotal.getDouble(0)))) + "\n");
                    crTotal.close();
                    for (int i = 0; i < crLedgerDetails.getCount(); i++) {
                        crLedgerDetails.moveToPosition(i);
                        data.append(String.format("%-20s", (crLedgerDetails.getString(0).trim())));
                        data.append(String.format("%1s", ":"));
                        data.append(String.format("%21s", (String.format("%." + currencyNOD + "f", (crLedgerDetails.getDouble(2))))) + "\n");
                    }
                    crLedgerDetails.close();
                    data.append(String.format("%-20s", "Total"));
                    // The grand total is VoucherAmount as stored on the sale, not a sum of the
                    // lines above.
                    data.append(String.format("%22s", (String.format("%." + currencyNOD + "f", crSales.getDouble(3)))) + "\n");
                    if (dbUtils.t()) {
                        data.append(seperator);
                        data.append("Amount(in words) : " + dbUtils.I() + " " + EnglishNumberToWords.convert(crSales.getDouble(3)) + "\n");
                    }
                    // Same condition as the INVOICE title, so those invoices never get a tax
                    // summary.
                    if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                        if (dbUtils.T0()) {
                            // Each row's tax is rounded before summing, so a group can differ from
                            // rounding its total once. For example, two 10.05 rows at 5% give 0.50
                            // + 0.50 = 1.00, while 20.10 at 5% gives 1.01. Columns: 0 tot, 1 CGST,
                            // 2 SGST, 3 cgstTot, 4 sgstTot, 5 igstTot, 6 IGST.
                            Cursor crTaxDetSales = db
                                    .rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+"
                                                    + "0.00000000000009," + currencyNOD + ")) cgstTot,"
                                                    + "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,"
                                                    + "SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails "
                                                    + "where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST",
                                            new String[]{String.valueOf(ID), dbUtils.T()});
                            if (crTaxDetSales != null) {
                                if (crTaxDetSales.getCount() > 0) {
                                    // seperator is passed to String.format as the format string,
                                    // so it must not contain a % sign.
                                    data.append(String.format(seperator));
                                    data.append(String.format("%-16s", "TAX SUMMARY") + "\n");
                                    data.append(String.format("%-12s", "Tax.Par"));
                                    data.append(String.format("%15s", "Value"));
                                    data.append(String.format("%15s", "Amount") + "\n");
                                    for (int i = 0; i < crTaxDetSales.getCount(); i++) {
                                        crTaxDetSales.moveToPosition(i);
                                        if (permissions.gstTax == 1) {
                                            // When o1 is true each rate group prints as a CGST and
                                            // an SGST line, both showing the same taxable value.
                                            // Otherwise it prints as one IGST line.
                                            if (dbUtils.o1(crSales.getInt(4), crSales.getString(5),salesMode)) {
                                                data.append(String.format("%-12s", ("CGST@" + crTaxDetSales.getDouble(1)) + "%"));
                                                data.append(String.format("%15s", (String.format("%." + currencyNOD + "f", (crTaxDetSales.getDouble(0))))));
                                                data.append((String.format("%15s", (String.format("%." + currencyNOD + "f", (crTaxDetSales.getDouble(3))))) + "\n"));
                                                data.append(String.format("%-12s", ("SGST@" + crTaxDetSales.getDouble(2)) + "%"));
                                                data.append(String.format("%15s", (String.format("%." + currencyNOD + "f", (crTaxDetSales.getDouble(0))))));
                                                data.append((String.format("%15s", (String.format("%." + currencyNOD + "f", (crTaxDetSales.getDouble(4))))) + "\n"));
                                            } else {
                                                data.append(String.format("%-12s", ("IGST@" + crTaxDetSales.getDouble(6)) + "%"));
                                                data.append(String.format("%15s", (String.format("%." + currencyNOD + "f", (crTaxDetSales.getDouble(0))))));
                                                data.append((String.format("%15s", (String.format("%." + currencyNOD + "f", (crTaxDetSales.getDouble(5))))) + "\n"));
                                            }
                                        } else {
                                            // Without GST the IGST rate and amount are labelled
                                            // VAT.
                                            data.append(String.format("%-12s", ("VAT@" + crTaxDetSales.getDouble(6)) + "%"));
                                            data.append(String.format("%15s", (String.format("%." + currencyNOD + "f", (crTaxDetSales.getDouble(0))))));
                                            data.append((String.format("%15s", (String.format("%." + currencyNOD + "f", (crTaxDetSales.getDouble(5))))) + "\n"));
                                        }
                                    }
                                }
                                crTaxDetSales.close();
                            }
                        }
                    }
                    // Payment mode is printed only for non-credit sales, and "Account" is shown as
                    // "Card".
                    if (!salesMode.equals("Credit")) {
                        String rMode = crSales.getString(crSales.getColumnIndexOrThrow("RMode"));
                        if (rMode.length() > 0) {
                            data.append(String.format(seperator));
                            data.append(String.format("%-20s", "Pay. Mode"));
                            data.append(String.format("%-22s", ((rMode.equals("Account")) ? "Card" : rMode)) + "\n");
                        }
                    }
                    if (dbUtils.Z0()){
                        // The LPO date is printed only when an LPO number is present.
                        if (crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim().length() > 0) {
                            data.append(String.format(seperator));
                            data.append("LPO NO :"+crSales.getString(crSales.getColumnIndexOrThrow("LPONO")).trim()+"\n");
                            data.append("LPO DATE :"+crSales.getString(crSales.getColumnIndexOrThrow("LPODATE")).trim()+"\n");
                        }
                    }
                    if (dbUtils.R1()) {
                        data.append("\n");
                        data.append(String.format("%-15s", "Prev.Balance"));
                        data.append(String.format("%1s", ":"));
                        double prevAmt = dbUtils.m(crSales.getInt(4), Type, ID);
                        double balAmt=dbUtils.a(crSales.getInt(4), Type, ID);
                        // Negative amounts print as their absolute value with balanceTXTType2,
                        // positive ones with balanceTXTType1, and zero with no suffix. Widths are
                        // 15+1+26 = 42.
                        if (prevAmt < 0) {
                            data.append(String.format("%26s", (String.format("%." + currencyNOD + "f", (prevAmt * -1)) + " " + getResources().getString(R.string.balanceTXTType2))) + "\n");
                        } else if (prevAmt > 0) {
                            data.append(String.format("%26s", (String.format("%." + currencyNOD + "f", (prevAmt)) + " " + getResources().getString(R.string.balanceTXTType1))) + "\n");
                        } else {
                            data.append(String.format("%26s", (String.format("%." + currencyNOD + "f", (prevAmt)))) + "\n");
                        }

                        if (salesMode.equals("Credit")) {
                            data.append(String.format("%-15s", "Sales AMT"));
                            data.append(String.format("%1s", ":"));
                            data.append(String.format("%26s", (String.format("%." + currencyNOD + "f", crSales.getDouble(3)) + " " + getResources().getString(R.string.balanceTXTType2))) + "\n");
                            if (recId>0){
                                data.append(String.format("%-15s", "Rec.AMT"));
                                data.append(String.format("%1s", ":"));
                                data.append(String.format("%26s", (String.format("%." + currencyNOD + "f", recAmt) + " " + getResources().getString(R.string.balanceTXTType1))) + "\n");
                                // A receipt on a credit sale is added back into the closing
                                // balance. For example, a() returning -800 with a 300 receipt
                                // prints 500.00 followed by balanceTXTType2.
                                balAmt = balAmt + recAmt;
                            }
                        }

                        data.append(String.format("%-15s", "Balance"));
                        data.append(String.format("%1s", ":"));
                        if (balAmt < 0) {
                            data.append(String.format("%26s", (String.format("%." + currencyNOD + "f", (balAmt * -1)) + " " + getResources().getString(R.string.balanceTXTType2))) + "\n");
                        } else if (balAmt > 0) {
                            data.append(String.format("%26s", (String.format("%." + currencyNOD + "f", (balAmt)) + " " + getResources().getString(R.string.balanceTXTType1))) + "\n");
                        } else {
                            data.append(String.format("%26s", (String.format("%." + currencyNOD + "f", (balAmt)))) + "\n");
                        }

                    }
                    if (dbUtils.K1()) {
                        if (crSales.getString(16).trim().length() > 0) {
                            data.append("\n");
                            data.append("Narration : " + crSales.getString(16).trim());
                        }
                    }
                    // Looked up with the voucher type (column 15) and appended only when
                    // non-empty.
                    String qReceiptInfo=dbUtils.C3("SALES",crSales.getString(15));
                    if (qReceiptInfo.length()>0){
                        data.append("\n");
                        data.append(qReceiptInfo);
                    }
                    // Two 21-column signature columns side by side.
                    if (dbUtils.M2()){
                        data.append("\n");
                        data.append(String.format("%-21s", "S.MAN :"+dbUtils.D2()));
                        data.append(String.format("%-21s", "R.NAME:")+"\n");
                        data.append(String.format("%-21s", "Mob:"+dbUtils.E2()));
                        data.append(String.format("%-21s", "Mob:")+"\n");
                        data.append(String.format("%-21s", "SIGN:"));
                        data.append(String.format("%-21s", "SIGN:")+"\n");
                    }
                    // Uses the device's current time, not the voucher date.
                    if (dbUtils.e2())
                        data.append("\n" + "Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                }
                crSales.close();
            }
            // forcheck is filled only here, after every section has been built, so a failure part
            // way through leaves forcheck empty rather than half-filled.
            forcheck.append(data);
            data.delete(0, data.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
        }
        return false;
    }

}
