package com.velletec.pos.sale.printers.thermalprinter;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

public class ThermalPrinterActivity extends BaseActivity implements View.OnClickListener {

    private StringBuilder forcheck = new StringBuilder();
    private String seperator = "";
    private int ID;
    private TextView tvMessage;
    private String Type;

    private Cursor crCompany = null;
    private ApplicationPermissions permissions;
    private int currencyNOD = 2;
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";
    private boolean creatSalesReturnData() {
        boolean success = false;
        String trn = "TRN ";
        StringBuilder strBuilder = new StringBuilder();
        // The buffer is cleared before anything can fail, so a caught exception leaves it empty
        // and never holds an older voucher's text.
        forcheck.delete(0, forcheck.length());
        try {
            // Later reads are mostly positional, so this column order is binding: 0 VoucherNo, 1
            // date, 2 time, 3 VoucherAmount, 4 PartyID, 5 party, 6-8 address lines, 11 GSTIN, 13
            // Narration. MailingName replaces Party only when non-empty, and the address columns
            // go through ifnull so their trim checks see an empty string instead of null.
            Cursor crMast = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party" +
                    ",ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration," +
                    "ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber," +
                    "IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            // Positional reads below rely on this order: 1 ItemName, 3 return quantity (Qty+DQty),
            // 4 RPQty, 5 Unit, 6 Rate, 17 total, 22 LItemName.
            Cursor crDet = db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?", new String[]{String.valueOf(ID)});
            db.rawQuery("Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST", new String[]{String.valueOf(ID)});
            String vatLedDetTbl=permissions.taxSeprate == 1 ? "SalesReturnLedgerDetails2" : "SalesReturnLedgerDetails";
            // The condition drops ledgers whose amount is zero or null, so only posted tax or
            // charge lines are printed. The ledger table depends on permissions.taxSeprate.
            Cursor crLed = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+vatLedDetTbl+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            Cursor crSRTotal = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(ID)});
            if (crMast != null) {
                if (crMast.getCount() > 0) {
                    strBuilder.delete(0, strBuilder.length());

                    crCompany.moveToPosition(0);

                    crMast.moveToPosition(0);
                    // These are stored on the activity for use outside this receipt text; nothing
                    // here prints them.
                    RTINDEIDetails = crMast.getString(crMast.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData = crMast.getString(crMast.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber = crMast.getString(crMast.getColumnIndexOrThrow("INDEIIRNNumber")).trim();
                    strBuilder.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        strBuilder.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        strBuilder.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        strBuilder.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        strBuilder.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    String extraAdd = crCompany.getString(16).trim().length() > 0 ? crCompany.getString(16).trim() : "";
                    // This joins the two optional company fields with a comma. "A" and "B" give
                    // "A,B"; if only one is non-empty, it is used alone.
                    extraAdd = crCompany.getString(18).trim().length() > 0 ? (extraAdd.trim().length() > 0 ? extraAdd + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim()) : extraAdd;
                    if (extraAdd.trim().length() > 0)
                        strBuilder.append(StringUtils.center(extraAdd, 48) + "\n");
                    String mobAdd = crCompany.getString(8).trim().length() > 0 ? crCompany.getString(8).trim() : "";
                    mobAdd = crCompany.getString(9).trim().length() > 0 ? (mobAdd.trim().length() > 0 ? mobAdd + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim()) : mobAdd;
                    if (mobAdd.trim().length() > 0)
                        strBuilder.append(StringUtils.center(mobAdd, 48) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        strBuilder.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        strBuilder.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : trn) + crCompany.getString(12).trim(), 48) + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        strBuilder.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    strBuilder.append("\n");
                    strBuilder.append(StringUtils.center("SALES RETURN", 48) + "\n");
                    strBuilder.append(seperator);
                    strBuilder.append("NO." + crMast.getString(0) + "\n");
                    // Date and time share one 48-character line, split 24 and 24.
                    strBuilder.append(String.format ("%-24s", ("DATE " + crMast.getString(1))));
                    strBuilder.append(String.format ("%24s", "TIME " + crMast.getString(2)) + "\n");

                    if (dbUtils.K2())
                        strBuilder.append("MODE :" + crMast.getString(crMast.getColumnIndexOrThrow("ReturnMode")) + "\n");
                    strBuilder.append(seperator);
                    strBuilder.append(String.format ("%-10s", "Customer : "));
                    strBuilder.append(crMast.getString(5) + "\n");
                    if (crMast.getString(6).trim().length() > 0) {
                        strBuilder.append(String.format ("%-10s","")); strBuilder.append(crMast.getString(6) + "\n");
                    }
                    if (crMast.getString(7).trim().length() > 0) {
                        strBuilder.append(String.format ("%-10s","")); strBuilder.append(crMast.getString(7) + "\n");
                    }
                    if (crMast.getString(8).trim().length() > 0) {
                        strBuilder.append(String.format ("%-10s","")); strBuilder.append(crMast.getString(8) + "\n");
                    }
                    if (crMast.getString(11).trim().length() > 0) {
                        strBuilder.append(String.format ("%-10s",(permissions.gstTax == 1 ? "GSTIN " : trn))); strBuilder.append(crMast.getString(11) + "\n");
                    }
                    strBuilder.append(seperator);
                    // Every row is laid out to 48 characters: 5+43 here, and 9+9+6+10+14 on the
                    // quantity line below.
                    strBuilder.append(String.format ("%-5s","Sln"));strBuilder.append(String.format ("%-43s","ItemName") + "\n");
                    // Without the RP.Qty column, the first 9 characters stay blank so RTQty still
                    // sits in the second quantity column, matching the item rows.
                    if (dbUtils.r2()) { strBuilder.append(String.format ("%9s","RTQty"));  strBuilder.append(String.format ("%9s","RP.Qty"));}
                    else { strBuilder.append(String.format ("%9s","")); strBuilder.append(String.format ("%9s","RTQty")); }
                    strBuilder.append(String.format ("%6s","Unit"));strBuilder.append(String.format ("%10s","Rate")); strBuilder.append(String.format ("%14s","Amount") + "\n");strBuilder.append(seperator);
                    int i = 0;
                    while (i < crDet.getCount()) {
                        crDet.moveToPosition(i);
                        // The counter is incremented before printing, so serial numbers start at
                        // 1.
                        i++;
                        strBuilder.append(String.format ("%-5s",("" + i)));strBuilder.append(String.format ("%-43s",(crDet.getString(1))) + "\n");
                        // The LItemName line is printed only when dbUtils.A1() is true and the
                        // value is non-empty.
                        if(dbUtils.A1() && !crDet.getString(22).trim().isEmpty()) {
                            strBuilder.append(String.format ("%-5s","")); strBuilder.append(String.format ("%-43s",crDet.getString(22).trim()) + "\n");
                        }

                        if (dbUtils.r2()) {strBuilder.append(String.format ("%9s",(MRApplication.decimal.format(crDet.getDouble(3))))); strBuilder.append(String.format ("%9s",MRApplication.decimal.format(crDet.getDouble(4)))); }
                        else { strBuilder.append(String.format ("%9s","")); strBuilder.append(String.format ("%9s",MRApplication.decimal.format(crDet.getDouble(3))));}
                        strBuilder.append(String.format ("%6s",(crDet.getString(5))));
                        // Money uses currencyNOD decimals; with 2, a rate of 12.5 prints as
                        // "12.50".
                        strBuilder.append(String.format ("%10s",(String.format("%." + currencyNOD + "f", crDet.getDouble(6)))));
                        strBuilder.append(String.format ("%14s",(String.format("%." + currencyNOD + "f", crDet.getDouble(17)))) + "\n");

                    }
                    strBuilder.append(seperator);
                    crDet.close();
                    crSRTotal.moveToPosition(0);

                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        // Each totals row is 6+12+8+22 = 48 characters. Only the label differs
                        // between the two branches.
                        strBuilder.append(String.format ("%-6s","")); strBuilder.append(String.format ("%-12s","Sub Total")); strBuilder.append(String.format ("%8s",":")); strBuilder.append(String.format ("%22s",(String.format("%." + currencyNOD + "f", crSRTotal.getDouble(0))))  + "\n");
                    }
                    else {
                        strBuilder.append(String.format ("%-6s","")); strBuilder.append(String.format ("%-12s","Taxable Amt")); strBuilder.append(String.format ("%8s",":")); strBuilder.append(String.format ("%22s",(String.format("%." + currencyNOD + "f", crSRTotal.getDouble(0))))  + "\n");
                    }

                    crSRTotal.close();
                    for (int i1 = 0; i1 < crLed.getCount(); i1++) {
                        crLed.moveToPosition(i1);
                        strBuilder.append(String.format ("%-6s","")); strBuilder.append(String.format ("%-12s",(crLed.getString(0)).trim())); strBuilder.append(String.format ("%8s",":")); strBuilder.append(String.format ("%22s",(String.format("%." + currencyNOD + "f", crLed.getDouble(2)))) + "\n");
                    }
                    crLed.close();
                    // The grand total comes from the master VoucherAmount, not from the detail
                    // sums or the ledger rows above it.
                    strBuilder.append(String.format ("%-6s","")); strBuilder.append(String.format ("%-12s","Total")); strBuilder.append(String.format ("%30s",(String.format("%." + currencyNOD + "f", crMast.getDouble(3)))) + "\n");

                    if (dbUtils.R1()) {
                        strBuilder.append("\n");
                        // The label, colon and value widths are 12+6+30 = 48. The Cr or Dr suffix
                        // is counted inside the 30-character field.
                        strBuilder.append(String.format ("%-12s","Prev.Balance")); strBuilder.append(String.format ("%6s",":"));
                        double prevBal = dbUtils.m(crMast.getInt(4),Type,ID);
                        double currBal = dbUtils.a(crMast.getInt(4),Type,ID);
                        // Negative balances print as a magnitude with the Cr string and positive
                        // ones with Dr. With currencyNOD 2, -150.5 prints as "150.50" followed by
                        // Cr; zero gets no suffix.
                        if(prevBal<0) strBuilder.append(String.format ("%30s",(String.format("%." + currencyNOD + "f", prevBal*-1.00))+" "+ getResources().getString(R.string.Cr)) + "\n");
                        else if(prevBal>0) strBuilder.append(String.format ("%30s",(String.format("%." + currencyNOD + "f", prevBal))+" "+ getResources().getString(R.string.Dr)) + "\n");
                        else strBuilder.append(String.format ("%30s",(String.format("%." + currencyNOD + "f", prevBal))) + "\n");
                        strBuilder.append(String.format ("%-12s","Balance")); strBuilder.append(String.format ("%6s",":"));
                        if(currBal<0) strBuilder.append(String.format ("%30s",(String.format("%." + currencyNOD + "f", currBal*-1.00))+" "+ this.getResources().getString(R.string.Cr)) + "\n");
                        else if(currBal>0) strBuilder.append(String.format ("%30s",(String.format("%." + currencyNOD + "f", currBal))+" "+ this.getResources().getString(R.string.Dr)) + "\n");
                        else strBuilder.append(String.format ("%30s",(String.format("%." + currencyNOD + "f", currBal))) + "\n");
                    }

                    if (dbUtils.K1() && crMast.getString(13).trim().length() > 0) {
                        strBuilder.append("\n");
                        // No newline follows the narration, so the next line starts directly after
                        // it.
                        strBuilder.append("Narration : " + crMast.getString(13).trim());
                    }
                    // The print stamp uses the current clock, not the voucher date.
                    if (dbUtils.e2()) {strBuilder.append("\n"); strBuilder.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");}
                }
                crMast.close();
            }
            // This is reached even when no master row matches; the method then returns true and
            // the buffer stays empty.
            success = true;
            forcheck.append(strBuilder);
            strBuilder.delete(0, strBuilder.length());
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
        }
        return success;
    }

}
