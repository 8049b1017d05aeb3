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

/**
 * Lays out a sales voucher as plain text for a 42-column receipt printer. Every fixed width in the
 * method adds up to 42 per line.
 */
public class PrintSOSunmiActivity extends BaseActivity implements View.OnClickListener {
    StringBuilder forcheck = new StringBuilder();
    private String seperator="";
    private String Type;
    private int ID;
    private Cursor crCompany = null;
    private ApplicationPermissions permissions;
    /**
     * Decimal places for money, used both in format strings and inside SQL round().
     */
    private int currencyNOD = 2;
    private TextView tvMessage;
    /**
     * A value of 0 suppresses the "(Copy)" mark.
     */
    private int printMaxLimit = 0;
    private String SAQRString = "";
    private String INDEIDetails = "No";
    private String INDEIQREncryptedData = "";
    private String INDEIIRNNumber = "";

    /**
     * Builds the receipt for voucher ID into forcheck. Returns false and shows the exception text
     * in tvMessage when any step throws.
     */
    private boolean creatSalesData() {
        StringBuilder builder = new StringBuilder();
        // Cleared first so text from an earlier call is not printed again. If the voucher row is
        // not found, forcheck stays empty and the method still returns true.
        forcheck.delete(0, forcheck.length());
        try {
            // Columns are read by position below: 0 VoucherNo, 1 date, 2 time, 3 VoucherAmount, 4
            // PartyID, 5 Party, 6-8 address lines, 11 GSTIN, 14 EnteredName, 15 VchType, 16
            // Narration. The ifnull defaults keep those text columns non-null for the trim()
            // calls. RecId and RecAMT fall back to 0 when no receipt is linked. MailingName
            // replaces Party unless it is exactly ''.
            Cursor cr = db.rawQuery("Select sm.VoucherNo,STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate,STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime,sm.VoucherAmount,sm.PartyID,CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party,ifnull(sm.Address,'') as Address,ifnull(sm.Address2,'') as Address2,ifnull(sm.Address3,'') as Address3,sm.Email,sm.Mob,sm.GSTIN,sm.State,SalesMode,EnteredName,VchType,sm.Narration,ifnull(sm.RMode,'') as RMode,ifnull(RecId,0) as RecId,ifnull(rm.VoucherAmount,0) as RecAMT,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber  from SalesMaster " +
                            " sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            // Columns are read by position below, so the select order is fixed: 3 Qty, 4 fQty, 5
            // Unit, 6 Rate, 8 IGST, 10 disc, 14 EnteredDisc, 17 total, 18 IncRate, 19 InTotalAmt,
            // 20 FirstUnit, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 24 LItemName, 26-28
            // XField/XQty/XCount, 31 ConvQty, 33 AConvQty, 35 RateUnit. The tiny 0.00000000000009
            // added before round() lifts values stored just under a half, so 2.675 held as
            // 2.67499... becomes 2.68 rather than 2.67. When InclusiveRate is not 'Yes',
            // enteredRate 100 with IGST+CESS 18 gives IncRate 118.00.
            Cursor cursor = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,"
                    + "sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,"
                    + "ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd "
                    + " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "
                    + " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});

            // A taxSeprate of 1 reads ledgers from SalesLedgerDetails2 instead.
            String TableName = (permissions.taxSeprate == 1) ? "SalesLedgerDetails2" : "SalesLedgerDetails";

            // Only non-zero amounts are listed, and the comparison also drops NULL amounts. Rate
            // is selected but not printed.
            Cursor crLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + TableName + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // Column 0 is the taxable sum printed as S.Total. Column 1 adds VAT, CESS and excise,
            // and is printed as Sub Total.
            Cursor crTotals = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            if (cr != null) {
                if (cr.getCount() > 0) {
                    builder.delete(0, builder.length());
                    // crCompany must already be open with at least one row. Its columns are read
                    // by fixed index: 3 is always the first header line, and 7 gets a "PIN "
                    // prefix.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    String mode = "";
                    // An empty SalesMode is treated as Credit everywhere below.
                    if (cr.getString(cr.getColumnIndexOrThrow("SalesMode")).length() > 0) {
                        mode = cr.getString(cr.getColumnIndexOrThrow("SalesMode"));
                    } else {
                        mode = "Credit";
                    }

                    int recID=cr.getInt(cr.getColumnIndexOrThrow("RecId"));
                    double recAmt=cr.getDouble(cr.getColumnIndexOrThrow("RecAMT"));

                    // Kept in fields rather than printed here.
                    SAQRString = cr.getString(cr.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails=cr.getString(cr.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData=cr.getString(cr.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber=cr.getString(cr.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    // Format Company Address For Header
                    builder.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        builder.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        builder.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        builder.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        builder.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    }
                    String Address = "";
                    // Columns 16 and 18 join into one centred line, so "A" and "B" give "A,B". The
                    // comma appears only when both are non-empty, and columns 8 and 9 below follow
                    // the same rule.
                    if (crCompany.getString(16).trim().length() > 0) {
                        Address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (Address.trim().length() > 0) {
                            Address = Address + "," + crCompany.getString(18).trim();
                        } else {
                            Address = crCompany.getString(18).trim();
                        }
                    }
                    if (Address.trim().length() > 0) {
                        builder.append(StringUtils.center(Address, 42) + "\n");
                    }

                    String Address1 = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        Address1 = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (Address1.trim().length() > 0) {
                            Address1 = Address1 + "," + crCompany.getString(9).trim();
                        } else {
                            Address1 = crCompany.getString(9).trim();
                        }
                    }
                    if (Address1.trim().length() > 0) {
                        builder.append(StringUtils.center(Address1, 42) + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        builder.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // A gstTax of 1 labels the tax number GSTIN; any other value labels it
                        // TRN. The customer block uses the same rule.
                        builder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                    }
                    if(permissions.EXCS==1){
                        if (crCompany.getString(39).trim().length() > 0) {
                            builder.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(), 32) + "\n");
                        }
                    }
                    builder.append("\n");

                    // gstTax 1000 or S4 always gives plain INVOICE. Otherwise, unless x4 holds,
                    // W4(ID) chooses between TAX INVOICE and BILL OF SUPPLY.
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        builder.append(StringUtils.center("INVOICE", 42) + "\n");
                    }else if(!dbUtils.x4()){
                        if(dbUtils.W4(ID)){
                            builder.append(StringUtils.center("TAX INVOICE", 42) + "\n");
                        }else{
                            builder.append(StringUtils.center("BILL OF SUPPLY", 42) + "\n");
                        }
                    }else {
                        builder.append(StringUtils.center("INVOICE", 42) + "\n");
                    }

                    if(dbUtils.C2()){
                        if(mode.equals("Credit")){
                            // A credit sale prints as "(cash sale)" only when a linked receipt
                            // covers the whole voucher. For a voucher of 500, a receipt of 500
                            // gives cash sale and a receipt of 300 gives credit sale.
                            if(recID>0 && cr.getDouble(3)<=recAmt){
                                builder.append(StringUtils.center("(cash sale)", 42) + "\n");
                            }else{
                                builder.append(StringUtils.center("(credit sale)", 42) + "\n");
                            }
                        }
                    }

                    // "(Copy)" is right-aligned to column 42. It needs z1, a positive
                    // printMaxLimit and E3 above 0.
                    if(dbUtils.z1()){
                        if(printMaxLimit>0){
                            if(dbUtils.E3(Type,ID)>0) {
                                builder.append(String.format("%42s", "(Copy)") + "\n");
                            }
                        }
                    }
                    builder.append(seperator);
                    builder.append("NO." + cr.getString(0) + "\n");
                    // The date left-aligned and the time right-aligned in 21 columns each fill one
                    // 42-column line.
                    builder.append(String.format("%-21s", "DATE " + cr.getString(1)));
                    builder.append(String.format("%21s", "TIME " + cr.getString(2)) + "\n");
                    builder.append(seperator);

                    // "Customer : " is 11 characters, so the width of 10 pads nothing. The
                    // continuation lines below are indented 10.
                    builder.append(String.format("%-10s", "Customer : "));
                    // A party named "Cash" is replaced by EnteredName when that is non-empty.
                    builder.append((!cr.getString(5).trim().equals("Cash") ? cr.getString(5) : (cr.getString(14).trim().length() > 0 ? cr.getString(14).trim() : cr.getString(5))) + "\n");
                    if (cr.getString(6).trim().length() > 0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(cr.getString(6) + "\n");
                    }
                    if (cr.getString(7).trim().length() > 0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(cr.getString(7) + "\n");
                    }
                    if (cr.getString(8).trim().length() > 0) {
                        builder.append(String.format("%-10s", ""));
                        builder.append(cr.getString(8) + "\n");
                    }
                    if (cr.getString(11).trim().length() > 0) {
                        builder.append(String.format("%-10s", ((permissions.gstTax == 1) ? "GSTIN " : "TRN ")));
                        builder.append(cr.getString(11) + "\n");
                    }

                    builder.append(seperator);
                    builder.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,cr,ID,10,seperator));

                    builder.append(String.format("%-42s", "ItemName(HSN)") + "\n");
                    if(dbUtils.J3()){
                        builder.append(String.format("%7s", dbUtils.H3()));
                        builder.append(String.format("%7s", dbUtils.I3()) + "\n");
                    }
                    // Item columns are 11 + 5 + 10 + 5 + 11 = 42. Each item line uses the same
                    // widths, so they must change together.
                    builder.append(String.format("%11s", "Qty"));
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        builder.append(String.format("%5s", "Unit"));
                    } else {
                        builder.append(String.format("%5s", "Tax"));
                    }
                    if ((permissions.gstTax == 1000 || dbUtils.S4())) {
                        builder.append(String.format("%10s", "Rate"));
                    } else {
                        // With g2 the inclusive figures get their own second line instead of
                        // replacing Rate.
                        builder.append(String.format("%10s", ((dbUtils.I0() && !dbUtils.g2()) ? "Inc.Rate" : "Rate")));
                    }

                    builder.append(String.format("%5s", "Disc"));
                    builder.append(String.format("%11s", "Amount") + "\n");
                    if ((dbUtils.g2()) && !(permissions.gstTax == 1000 || dbUtils.S4())) {
                        builder.append(String.format("%11s", ""));
                        builder.append(String.format("%5s", ""));
                        builder.append(String.format("%10s", "Inc.Rate"));
                        builder.append(String.format("%5s", ""));
                        builder.append(String.format("%11s", "Inc.Amount") + "\n");
                    }
                    builder.append(seperator);
                    boolean isFree = false;
                    double rate = 0, total = 0;
                    // Only lines with paid quantity are listed here. Any line with free quantity
                    // also sets isFree and is listed again under "*Free Items", so a line with
                    // both appears twice.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        if (cursor.getDouble(4) > 0) {
                            isFree = true;
                        }
                        if (cursor.getDouble(3) > 0) {
                            builder.append(String.format("%-42s", cursor.getString(1) + ((cursor.getString(2).length() > 0) ? "(" + cursor.getString(2) + ")" : "")) + "\n");
                            if(dbUtils.A1()){
                                if(cursor.getString(24).trim().length()>0){
                                    builder.append(String.format("%-42s", cursor.getString(24).trim()) + "\n");
                                }
                            }

                            if(dbUtils.J3()){
                                if(cursor.getString(26).trim().length()>0){
                                    builder.append(String.format("%7s", cursor.getDouble(27)));
                                    builder.append(String.format("%7s", cursor.getDouble(28)) + "\n");
                                }
                            }

                            // Quantity decimals come from MUNOD, or from ALTUNOD when the line's
                            // unit is the item's second unit. Both default to 3, so a quantity of
                            // 2.5 prints as "2.500".
                            int NOD;
                            NOD = cursor.getInt(22);
                            if (cursor.getString(5).trim().equals(cursor.getString(21))) {
                                NOD = cursor.getInt(23);
                            }
                            builder.append(String.format("%11s", String.format("%." + NOD + "f", cursor.getDouble(3))));

                            if (permissions.gstTax == 1000 || dbUtils.S4()) {
                                builder.append(String.format("%5s", cursor.getString(5)));
                            } else {
                                // The tax column shows the IGST percentage.
                                builder.append(String.format("%5s", MRApplication.decimal.format(cursor.getDouble(8)) + "%"));
                            }
                            rate = cursor.getDouble(6);
                            total = cursor.getDouble(17);
                            // In inclusive-rate mode a line with an entered discount uses the
                            // stored inclusive total, since Qty × IncRate ignores the discount.
                            // Without a discount, 2 × 118.00 prints 236.00. This condition must
                            // match the one that picks the "Inc.Rate" header.
                            if (!(permissions.gstTax == 1000 || dbUtils.S4()) && dbUtils.I0() && !dbUtils.g2()) {
                                rate = cursor.getDouble(18);
                                if (cursor.getDouble(14) > 0) {
                                    total = cursor.getDouble(19);
                                } else {
                                    total = cursor.getDouble(3) * rate;
                                }
                            }
                            builder.append(String.format("%10s", String.format("%." + currencyNOD + "f", rate)));
                            // Disc is the discount percentage, not the amount.
                            builder.append(String.format("%5s", MRApplication.decimal.format(cursor.getDouble(10)) + "%"));
                            builder.append(String.format("%11s", String.format("%." + currencyNOD + "f", total)) + "\n");
                            if ((dbUtils.g2()) && !(permissions.gstTax == 1000 || dbUtils.S4())) {
                                double MRate=0,Rqty=0;
                                // The inclusive rate is taken per rate unit: ConvQty when the rate
                                // unit is the item's first unit, else AConvQty. InTotalAmt 236
                                // over Rqty 2 gives 118 before c5. A zero quantity leaves MRate at
                                // 0 instead of dividing by zero.
                                if(cursor.getString(35).equals(cursor.getString(20))){
                                    Rqty=cursor.getDouble(31);
                                }else{
                                    Rqty=cursor.getDouble(33);
                                }
                                if(Rqty>0){
                                    MRate=dbUtils.c5((cursor.getDouble(19) / Rqty),currencyNOD);
                                }
                                builder.append(String.format("%11s", ""));
                                builder.append(String.format("%5s", ""));
                                builder.append(String.format("%10s", String.format("%." + currencyNOD + "f", MRate)));
                                builder.append(String.format("%5s", ""));
                                builder.append(String.format("%11s", String.format("%." + currencyNOD + "f", cursor.getDouble(19))) + "\n");
                            }
                        }
                    }
                    if (isFree) {
                        builder.append("*Free Items\n");
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            if (cursor.getDouble(4) > 0) {
                                builder.append(String.format("%-42s", cursor.getString(1) + ((cursor.getString(2).length() > 0) ? "(" + cursor.getString(2) + ")" : "")) + "\n");
                                if(dbUtils.A1()){
                                    if(cursor.getString(24).trim().length()>0){
                                        builder.append(String.format("%-42s", cursor.getString(24).trim()) + "\n");
                                    }
                                }
                                int NOD;
                                NOD = cursor.getInt(22);
                                if (cursor.getString(5).trim().equals(cursor.getString(21))) {
                                    NOD = cursor.getInt(23);
                                }
                                // Free lines show only the quantity.
                                builder.append(String.format("%11s", String.format("%." + NOD + "f", cursor.getDouble(4))));
                                builder.append(String.format("%5s", ""));
                                builder.append(String.format("%11s", ""));
                                builder.append(String.format("%5s", "") + "\n");
                            }
                        }
                    }
                    builder.append(seperator);
                    // Closed only after the free-item pass, which re-reads the same rows.
                    cursor.close();
                    crTotals.moveToPosition(0);

                    // With I0, Sub Total shows the tax-inclusive sum ahead of the taxable S.Total.
                    if (dbUtils.I0()) {
                        builder.append(String.format("%-20s", "Sub Total"));
                        builder.append(String.format("%22s", String.format("%." + currencyNOD + "f", crTotals.getDouble(1))) + "\n");
                        builder.append(seperator);
                    }
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        builder.append(String.format("%-20s", "S.Total"));
                    } else {
                        builder.append(String.format("%-20s", "S.Total"));
                    }
                    // 20 + 1 + 21 keeps each total line at 42 columns.
                    builder.append(String.format("%1s", ":"));
                    builder.append(String.format("%21s", String.format("%." + currencyNOD + "f", crTotals.getDouble(0))) + "\n");
                    crTotals.close();

                    for (int i = 0; i < crLedgerDetails.getCount(); i++) {
                        crLedgerDetails.moveToPosition(i);
                        builder.append(String.format("%-20s", crLedgerDetails.getString(0).trim()));
                        builder.append(String.format("%1s", ":"));
                        builder.append(String.format("%21s", String.format("%." + currencyNOD + "f", crLedgerDetails.getDouble(2))) + "\n");
                    }
                    crLedgerDetails.close();

                    builder.append(String.format("%-20s", "Total"));
                    // Total is the stored voucher amount, not a sum of the printed lines.
                    builder.append(String.format("%22s", String.format("%." + currencyNOD + "f", cr.getDouble(3))) + "\n");
                    if (dbUtils.t()) {
                        builder.append(seperator);
                        builder.append("Amount(in words) : " + dbUtils.I() + " " + EnglishNumberToWords.convert(cr.getDouble(3)) + "\n");
                    }

                    if (!(permissions.gstTax == 1000 || dbUtils.S4())) {
                        if (dbUtils.T0()) {
                            // Columns used below: 0 taxable total, 1 CGST, 2 SGST, 3 CGST amount,
                            // 4 SGST amount, 5 IGST amount, 6 IGST rate. Lines with IGST 0 are
                            // left out. Tax is rounded per line before summing, so three lines of
                            // 0.10 at 5% each round 0.005 up to 0.01, giving 0.03 where the
                            // combined 0.015 would give 0.02.
                            Cursor tax = db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST", new String[]{String.valueOf(ID), dbUtils.T()});
                            if (tax != null) {
                                if (tax.getCount() > 0) {
                                    builder.append(String.format(seperator));
                                    builder.append(String.format("%-12s", "TAX SUMMARY") + "\n");
                                    builder.append(String.format("%-12s", "Tax.Par"));
                                    builder.append(String.format("%15s", "Value"));
                                    builder.append(String.format("%15s", "Amount") + "\n");
                                    for (int i = 0; i < tax.getCount(); i++) {
                                        tax.moveToPosition(i);
                                        if (permissions.gstTax == 1) {
                                            // When o1 returns true the group prints as separate
                                            // CGST and SGST lines; otherwise it prints as one IGST
                                            // line.
                                            if (dbUtils.o1(cr.getInt(4), cr.getString(5), mode)) {
                                                builder.append(String.format("%-12s", "CGST@" + tax.getDouble(1) + "%"));
                                                builder.append(String.format("%15s", String.format("%." + currencyNOD + "f", tax.getDouble(0))));
                                                builder.append(String.format("%15s", String.format("%." + currencyNOD + "f", tax.getDouble(3))) + "\n");
                                                builder.append(String.format("%-12s", "SGST@" + tax.getDouble(2) + "%"));
                                                builder.append(String.format("%15s", String.format("%." + currencyNOD + "f", tax.getDouble(0))));
                                                builder.append(String.format("%15s", String.format("%." + currencyNOD + "f", tax.getDouble(4))) + "\n");
                                            } else {
                                                builder.append(String.format("%-12s", "IGST@" + tax.getDouble(6) + "%"));
                                                builder.append(String.format("%15s", String.format("%." + currencyNOD + "f", tax.getDouble(0))));
                                                builder.append(String.format("%15s", String.format("%." + currencyNOD + "f", tax.getDouble(5))) + "\n");
                                            }
                                        } else {
                                            // Outside GST the IGST rate and amount columns are
                                            // labelled VAT.
                                            builder.append(String.format("%-12s", "VAT@" + tax.getDouble(6) + "%"));
                                            builder.append(String.format("%15s", String.format("%." + currencyNOD + "f", tax.getDouble(0))));
                                            builder.append(String.format("%15s", String.format("%." + currencyNOD + "f", tax.getDouble(5))) + "\n");
                                        }
                                    }
                                }
                                tax.close();
                            }
                        }
                    }

                    // Payment mode is printed only for non-credit sales, and "Account" is printed
                    // as "Card".
                    if (!mode.equals("Credit")) {
                        String payMode = cr.getString(cr.getColumnIndexOrThrow("RMode"));
                        if (payMode.length() > 0) {
                            builder.append(String.format(seperator));
                            builder.append(String.format("%-20s", "Pay. Mode"));
                            builder.append(String.format("%-22s", (payMode.equals("Account") ? "Card" : payMode)) + "\n");
                        }
                    }
                    if(dbUtils.Z0()){
                        if(cr.getString(cr.getColumnIndexOrThrow("LPONO")).trim().length()>0){
                            builder.append(String.format(seperator));
                            builder.append("LPO NO :"+cr.getString(cr.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                            // The LPO date is printed whenever an LPO number exists, even if the
                            // date is empty.
                            builder.append("LPO DATE :"+cr.getString(cr.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        }
                    }
                    if (dbUtils.R1()) {
                        builder.append("\n");
                        // 15 + 1 + 26 keeps each balance line at 42 columns.
                        builder.append(String.format("%-15s", "Prev.Balance"));
                        builder.append(String.format("%1s", ":"));
                        double prevBalance=dbUtils.m(cr.getInt(4),Type,ID);
                        double balance =dbUtils.a(cr.getInt(4),Type,ID);

                        // Negative values print as their absolute value with R.string.cr, and
                        // positive ones with R.string.dr, so -300 prints "300.00" plus the cr
                        // text. Zero has no suffix.
                        if (prevBalance < 0) {
                            builder.append(String.format("%26s", String.format("%." + currencyNOD + "f", (prevBalance * -1)) + " " + getResources().getString(R.string.cr)) + "\n");
                        } else if (prevBalance > 0) {
                            builder.append(String.format("%26s", String.format("%." + currencyNOD + "f", (prevBalance)) + " " + getResources().getString(R.string.dr)) + "\n");
                        } else {
                            builder.append(String.format("%26s",  String.format("%." + currencyNOD + "f", prevBalance)) + "\n");
                        }

                        if(mode.equals("Credit")){
                            builder.append(String.format("%-15s","Sales AMT"));
                            builder.append(String.format("%1s", ":"));
                            builder.append(String.format("%26s", String.format("%." + currencyNOD + "f", cr.getDouble(3)) + " " + getResources().getString(R.string.cr)) + "\n");
                            if(recID>0){
                                builder.append(String.format("%-15s", "Rec.AMT"));
                                builder.append(String.format("%1s", ":"));
                                builder.append(String.format("%26s", String.format("%." + currencyNOD + "f", recAmt) + " " + getResources().getString(R.string.dr)) + "\n");
                                // Added only after Rec.AMT is printed, so a balance of -500 with a
                                // receipt of 300 prints as 200.00 cr.
                                balance=balance+recAmt;
                            }
                        }

                        builder.append(String.format("%-15s", "Balance"));
                        builder.append(String.format("%1s", ":"));
                        if (balance < 0) {
                            builder.append(String.format("%26s", String.format("%." + currencyNOD + "f", (balance * -1)) + " " + getResources().getString(R.string.cr)) + "\n");
                        } else if (balance > 0) {
                            builder.append(String.format("%26s", String.format("%." + currencyNOD + "f", (balance)) + " " + getResources().getString(R.string.dr)) + "\n");
                        } else {
                            builder.append(String.format("%26s",  String.format("%." + currencyNOD + "f", balance)) + "\n");
                        }

                    }

                    if(dbUtils.K1()) {
                        if (cr.getString(16).trim().length() > 0) {
                            builder.append("\n");
                            // No newline follows the narration; each later block starts with its
                            // own.
                            builder.append("Narration : " + cr.getString(16).trim());
                        }
                    }

                    String desc=dbUtils.C3("SALES",cr.getString(15));
                    if(desc.length()>0){
                        builder.append("\n");
                        builder.append(desc);
                    }
                    if(dbUtils.M2()){
                        builder.append("\n");
                        // Two 21-column signature columns: the left one is filled and the right
                        // one is left blank.
                        builder.append(String.format("%-21s", "S.MAN :"+dbUtils.D2()));
                        builder.append(String.format("%-21s", "R.NAME:")+ "\n");
                        builder.append(String.format("%-21s", "Mob:"+dbUtils.E2()));
                        builder.append(String.format("%-21s", "Mob:")+ "\n");
                        builder.append(String.format("%-21s", "SIGN:"));
                        builder.append(String.format("%-21s", "SIGN:")+ "\n");
                    }

                    if(dbUtils.e2()){
                        builder.append("\n");
                        builder.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                cr.close();
            }
            forcheck.append(builder);
            builder.delete(0, builder.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
}
