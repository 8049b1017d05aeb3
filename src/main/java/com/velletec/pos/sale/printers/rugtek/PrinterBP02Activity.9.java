package com.velletec.pos.sale.printers.rugtek;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.helper.StringUtils;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class PrinterBP02Activity extends BaseActivity implements View.OnClickListener {
    private String SAQRString = "";
    private String Type,INDEIDetails="No",INDEIQREncryptedData="";
    private int ID,currencyNOD=2,printMaxLimit=0;
    private TextView tvMessage;
    private String seperator="", INDEIIRNNumber="";
    private ApplicationPermissions permissions;
    private Cursor crCompany = null;
    private StringBuilder forcheck=new StringBuilder();

    /*
     * Builds the printable text of a sales receipt from the database cursors
     * and stores it in the forcheck buffer.
     */
    private boolean creatSalesData() {
        StringBuilder txt=new StringBuilder();
        forcheck.delete(0,forcheck.length());
        try {
            // The ifnull defaults guarantee non-null strings for the columns that are later
            // trimmed or compared.
            @SuppressLint("Recycle") Cursor crMaster = db.rawQuery("Select sm.VoucherNo," +
                            "STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate," +
                            "STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime," +
                            "sm.VoucherAmount," +
                            "sm.PartyID," +
                            "CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party," +
                            "ifnull(sm.Address,'') as Address," +
                            "ifnull(sm.Address2,'') as Address2," +
                            "ifnull(sm.Address3,'') as Address3," +
                            "sm.Email," +
                            "sm.Mob," +
                            "sm.GSTIN," +
                            "sm.State," +
                            "SalesMode," +
                            "EnteredName," +
                            "VchType," +
                            "sm.Narration," +
                            "ifnull(sm.RMode,'') as RMode," +
                            "ifnull(RecId,0) as RecId," +
                            "ifnull(rm.VoucherAmount,0) as RecAMT," +
                            "ifnull(SAQREncryptedData,'') as SAQREncryptedData," +
                            "ifnull(LPONO,'') as LPONO," +
                            "ifnull(LPODATE,'') as LPODATE," +
                            "ifnull(HasConsigneeDetails,'No') as HasConsigneeDetails," +
                            "ifnull(INDEIDetails,'No') as INDEIDetails," +
                            "ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData," +
                            "ifnull(INDEIIRNNumber,'') as INDEIIRNNumber " +
                            " from SalesMaster  sm LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id and sm.CompanyId=rm.CompanyId " +
                            "where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});

            @SuppressLint("Recycle") Cursor crDetails = db.rawQuery("Select sd.ItemID,sd.ItemName,sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt," +
                    "sd.discval," +
                    "sd.enteredRate," +
                    "sd.EnteredDisc," +
                    "sd.eneteredQty," +
                    "sd.enteredfQty," +
                    "sd.total," +
                    "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate," +
                    "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt," +
                    "ifnull(im.FirstUnit,im.Unit) as FirstUnit," +
                    "ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
                    "ifnull(im.MUNOD,3) as MUNOD," +
                    "ifnull(im.ALTUNOD,3) as ALTUNOD," +
                    "ifnull(sd.LItemName,'') as LItemName," +
                    "im.ItemCode," +
                    "ifnull(XField,'')," +
                    "ifnull(XQty,0)," +
                    "ifnull(XCount,0)," +
                    "ifnull(sd.Excise,0)," +
                    "ifnull(sd.ExciseAmt,0),"+
                    "ifnull(ConvQty,Qty) as ConvQty," +
                    "ifnull(FConvQty,fQty) as FConvQty," +
                    "ifnull(AConvQty,Qty) as AConvQty," +
                    "ifnull(AFConvQty,fQty) as AFConvQty," +
                    "ifnull(RateUnit,sd.Unit) as RateUnit " +
                    " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});

            String stax=permissions.taxSeprate==1?"SalesLedgerDetails2":"SalesLedgerDetails";
            // The ledger table depends on taxSeprate. Zero-amount rows are excluded, and so are
            // NULL amounts, since NULL fails both comparisons.
            @SuppressLint("Recycle") Cursor crLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+stax+" where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});

            // Column 0 is the pre-tax sum of line totals. Column 1 adds VAT, CESS and excise, and
            // is printed as Sub Total only when I0 is true.
            @SuppressLint("Recycle") Cursor crMasterDetails = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    txt.delete(0,txt.length());
                    // crCompany must already be open and hold at least one row. Its columns are
                    // read by position, with column 3 always printed as the first heading line.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    String SMode="";
                    // An empty SalesMode is treated as "Credit". Later branches (cash/credit
                    // label, payment mode, balance lines) depend on this value.
                    if(crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode")).length()>0){
                        SMode=crMaster.getString(crMaster.getColumnIndexOrThrow("SalesMode"));
                    }else{
                        SMode="Credit";
                    }
                    int recId=crMaster.getInt(crMaster.getColumnIndexOrThrow("RecId"));
                    double recAmt=crMaster.getDouble(crMaster.getColumnIndexOrThrow("RecAMT"));
                    SAQRString=crMaster.getString(crMaster.getColumnIndexOrThrow("SAQREncryptedData")).trim();
                    INDEIDetails=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    INDEIQREncryptedData=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber=crMaster.getString(crMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();


                    // The receipt is laid out for 42 characters per line, and every centred or
                    // padded field below targets that width.
                    txt.append(StringUtils.center(crCompany.getString(3), 42)+"\n");

                    if (crCompany.getString(4).trim().length() > 0)
                        txt.append(StringUtils.center(crCompany.getString(4), 42)+"\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        txt.append(StringUtils.center(crCompany.getString(5), 42)+"\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        txt.append(StringUtils.center(crCompany.getString(6), 42)+"\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        txt.append(StringUtils.center("PIN "+crCompany.getString(7), 42)+"\n");
                    String csz="";
                    // Columns 16 and 18 are joined with a comma when both are non-blank. Either
                    // one prints alone, and the line is omitted when both are blank.
                    if (crCompany.getString(16).trim().length() > 0)
                        csz=crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0)
                        if(csz.trim().length()>0)
                            csz=csz+","+crCompany.getString(18).trim();
                        else
                            csz=crCompany.getString(18).trim();
                    if(csz.trim().length()>0)
                        txt.append(StringUtils.center(csz, 42)+"\n");

                    csz="";
                    // Columns 8 and 9 are joined the same way as 16 and 18 above.
                    if (crCompany.getString(8).trim().length() > 0)
                        csz=crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0)
                        if(csz.trim().length()>0)
                            csz=csz+","+crCompany.getString(9).trim();
                        else
                            csz=crCompany.getString(9).trim();
                    if(csz.trim().length()>0)
                        txt.append(StringUtils.center(csz, 42)+"\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        txt.append(StringUtils.center(crCompany.getString(10).trim(), 42)+"\n");

                    if (crCompany.getString(12).trim().length() > 0) {
                        String trn = "TRN ";
                        if (permissions.gstTax == 1)
                            trn = "GSTIN ";
                        txt.append(StringUtils.center(trn + crCompany.getString(12).trim(), 42) + "\n");
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            txt.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                    }

                    txt.append("\n");
                    // INVOICE is used for gstTax 1000, when S4 holds, or when x4 holds. Otherwise
                    // W4 chooses between TAX INVOICE and BILL OF SUPPLY.
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        txt.append(StringUtils.center("INVOICE", 42) + "\n");
                    } else {
                        if(!dbUtils.x4()) {
                            if (dbUtils.W4(ID)) {
                                txt.append(StringUtils.center("TAX INVOICE", 42) + "\n");
                            } else {
                                txt.append(StringUtils.center("BILL OF SUPPLY", 42) + "\n");
                            }
                        }else{
                            txt.append(StringUtils.center("INVOICE", 42) + "\n");
                        }
                    }
                    if(dbUtils.C2()){
                        if(SMode.equals("Credit")){
                            // Column 3 is VoucherAmount. A credit voucher with a linked receipt
                            // that covers the whole amount is labelled a cash sale.
                            if(recId>0 && crMaster.getDouble(3)<=recAmt) {
                                txt.append(StringUtils.center("(cash sale)", 42) + "\n");
                            }else{
                                txt.append(StringUtils.center("(credit sale)", 42) + "\n");
                            }
                        }
                    }

                    if(dbUtils.z1()) {
                        if (printMaxLimit > 0) {
                            // "(Copy)" is right-aligned and appears only when z1 holds,
                            // printMaxLimit is positive and E3 reports a value above zero for this
                            // voucher.
                            if (dbUtils.E3(Type, ID) > 0) {
                                txt.append(String.format("%42s", "(Copy)") + "\n");
                            }
                        }
                    }
                    txt.append(seperator);
                    txt.append("NO." + crMaster.getString(0) + "\n");
                    // Date and time each take half of the 42 columns, 21 + 21.
                    txt.append(String.format("%-21s", "DATE " + crMaster.getString(1)));
                    txt.append(String.format("%21s", "TIME " + crMaster.getString(2)) + "\n");
                    txt.append(seperator);

                    txt.append(String.format("%-10s", "Customer : "));
                    String cName="";
                    // Column 5 is Party and column 14 is EnteredName. For the "Cash" party, a
                    // non-blank entered name is printed in its place.
                    if(crMaster.getString(5).trim().equals("Cash") && crMaster.getString(14).trim().length()>0){
                        cName=crMaster.getString(14).trim();
                    }else{
                        cName=crMaster.getString(5);
                    }
                    txt.append(cName+"\n");
                    if (crMaster.getString(6).trim().length() > 0) {
                        txt.append(String.format("%-10s", ""));
                        txt.append(crMaster.getString(6) + "\n");
                    }
                    if(crMaster.getString(7).trim().length()>0){
                        txt.append(String.format("%-10s", ""));
                        txt.append(crMaster.getString(7) + "\n");
                    }
                    if(crMaster.getString(8).trim().length()>0){
                        txt.append(String.format("%-10s", ""));
                        txt.append(crMaster.getString(8) + "\n");
                    }
                    if(crMaster.getString(11).trim().length()>0){
                        String PRN="TRN ";
                        if(permissions.gstTax==1)
                        PRN="GSTIN ";
                        txt.append(String.format("%-10s", PRN));
                        txt.append(crMaster.getString(11) + "\n");
                    }
                    txt.append(seperator);
                    txt.append(CustomisedUtils.getConsigneeAddressDetails(Type,permissions,db,crMaster,ID,10,seperator));

                    txt.append(String.format("%-42s", "ItemName(HSN)") + "\n");
                    if(dbUtils.J3()){
                        txt.append(String.format("%7s", dbUtils.H3()));
                        txt.append(String.format("%7s", dbUtils.I3())+"\n");
                    }
                    // Header widths 11 + 5 + 10 + 5 + 11 add up to 42. The detail rows below use
                    // the same widths so the values sit under their headings.
                    txt.append(String.format("%11s", "Qty"));
                    // The second column shows the unit in non-tax modes and the IGST percentage
                    // (column 8) otherwise.
                    if ((permissions.gstTax == 1000 || dbUtils.S4())) {
                        txt.append(String.format("%5s", "Unit"));
                    } else {
                        txt.append(String.format("%5s","Tax"));
                    }
                    String RateText="Rate";
                    if(permissions.gstTax != 1000 && !dbUtils.S4()) {
                        if (dbUtils.I0() && !dbUtils.g2()) {
                            RateText="Inc.Rate";
                        } else {
                            RateText="Rate";
                        }
                    }
                    txt.append(String.format("%10s",RateText));
                    txt.append(String.format("%5s", "Disc"));
                    txt.append(String.format("%11s", "Amount")+"\n");

                    // With g2, a second header row and a second value row per item carry the
                    // inclusive rate and amount in the Rate and Amount columns.
                    if(dbUtils.g2()){
                        if(permissions.gstTax != 1000 && !dbUtils.S4()) {
                            txt.append(String.format("%11s", ""));
                            txt.append(String.format("%5s", ""));
                            txt.append(String.format("%10s", "Inc.Rate"));
                            txt.append(String.format("%5s", ""));
                            txt.append(String.format("%11s", "Inc.Amount")+"\n");
                        }
                    }

                    txt.append(seperator);
                    int free = 0;
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        // A single pass records whether any line has free quantity (fQty, column
                        // 4). The second loop below then lists those lines under "*Free Items".
                        if (crDetails.getDouble(4) > 0)
                            free = 1;
                        // Lines with no billed quantity are kept out of the main list. A line that
                        // is entirely free therefore appears only in the free-items section.
                        if (crDetails.getDouble(3) > 0) {
                            txt.append(String.format("%-42s", crDetails.getString(1) + ((crDetails.getString(2).length() > 0) ? "(" + crDetails.getString(2) + ")" : ""))+"\n");
                            if(dbUtils.A1()) {
                                // With A1, the non-empty LItemName (column 24) is printed on its
                                // own line under the item name.
                                if(crDetails.getString(24).trim().length()>0){
                                    txt.append(String.format("%-42s", crDetails.getString(24).trim())+"\n");
                                }
                            }
                            if(dbUtils.J3()){
                                if(crDetails.getString(22).trim().length()>0){
                                    txt.append(String.format("%7s", crDetails.getDouble(23)));
                                    txt.append(String.format("%7s", crDetails.getDouble(24))+"\n");
                                }
                            }
                            // Quantity decimals follow the item's unit. MUNOD applies by default
                            // and ALTUNOD when the line's unit equals the second unit; both
                            // default to 3 in the query. For example, a qty of 2.5 with 3 decimals
                            // prints as "2.500".
                            int NOD=crDetails.getInt(22);
                            if(crDetails.getString(5).trim().equals(crDetails.getString(21))){
                                NOD=crDetails.getInt(23);
                            }
                            String AMT=String.format("%."+NOD+"f",crDetails.getDouble(3));
                            txt.append(String.format("%11s", AMT));
                            if (permissions.gstTax == 1000 || dbUtils.S4())
                                txt.append(String.format("%5s", crDetails.getString(5)));
                            else
                                txt.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(8)) + "%"));

                            double RTM=crDetails.getDouble(6);
                            double AMTM=crDetails.getDouble(17);
                            if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                                if (dbUtils.I0() && !dbUtils.g2()) {
                                    // For inclusive-rate printing, the rate column becomes IncRate
                                    // (column 18). When an entered discount exists, qty times rate
                                    // would ignore the discount, so the stored InTotalAmt (column
                                    // 19) is used instead. Otherwise the amount is qty times
                                    // IncRate, e.g. 2 × 106.00 = 212.00.
                                    RTM = crDetails.getDouble(18);
                                    if (crDetails.getDouble(14) > 0) {
                                        AMTM = crDetails.getDouble(19);
                                    } else {
                                        AMTM = crDetails.getDouble(3) * RTM;
                                    }
                                }
                            }
                            txt.append(String.format("%10s", String.format("%."+currencyNOD+"f",RTM)));
                            txt.append(String.format("%5s", MRApplication.decimal.format(crDetails.getDouble(10)) + "%"));
                            txt.append(String.format("%11s", String.format("%."+currencyNOD+"f",AMTM)) + "\n");
                            if(dbUtils.g2()){
                                if (permissions.gstTax != 1000 && !dbUtils.S4()) {
                                    double InRate=0.0,GRate=0.0;
                                    // The quantity that divides the inclusive amount depends on
                                    // whether the rate unit is the first unit: ConvQty (column 31)
                                    // if so, AConvQty (column 33) if not. When that quantity is
                                    // zero, InRate stays 0, which avoids a division by zero.
                                    if(crDetails.getString(35).equals(crDetails.getString(20))){
                                        GRate=crDetails.getDouble(31);
                                    }else{
                                        GRate=crDetails.getDouble(33);
                                    }
                                    if(GRate>0){
                                        InRate=dbUtils.c5(crDetails.getDouble(19)/GRate,currencyNOD);
                                    }

                                    txt.append(String.format("%11s",""));
                                    txt.append(String.format("%5s", ""));
                                    txt.append(String.format("%10s",String.format("%."+currencyNOD+"f",InRate)));
                                    txt.append(String.format("%5s", ""));
                                    txt.append(String.format("%11s",String.format("%."+currencyNOD+"f",crDetails.getDouble(19)))+"\n");
                                }
                            }
                        }
                    }
                    if (free == 1) {
                        txt.append("*Free Items\n");
                        for (int i = 0; i < crDetails.getCount(); i++) {
                            crDetails.moveToPosition(i);
                            if (crDetails.getDouble(4) > 0) {
                                txt.append(String.format("%-42s", crDetails.getString(1) + ((crDetails.getString(2).length() > 0) ? "(" + crDetails.getString(2) + ")" : ""))+"\n");
                                if(dbUtils.A1()) {
                                    if(crDetails.getString(24).trim().length()>0){
                                        txt.append(String.format("%-42s", crDetails.getString(24).trim())+"\n");
                                    }
                                }
                                int NOD=crDetails.getInt(22);
                                if(crDetails.getString(5).trim().equals(crDetails.getString(21))){
                                    NOD=crDetails.getInt(23);
                                }
                                String FQAMT=String.format("%."+NOD+"f",crDetails.getDouble(4));
                                txt.append(String.format("%11s", FQAMT));
                                txt.append(String.format("%5s", ""));
                                txt.append(String.format("%11s", ""));
                                txt.append(String.format("%5s", "") + "\n");
                            }
                        }
                    }
                    txt.append(seperator);
                    // Both item passes are done, so the details cursor is no longer needed.
                    crDetails.close();
                    // The sums must be read before crMasterDetails is closed a few lines below.
                    crMasterDetails.moveToPosition(0);
                    if (dbUtils.I0()) {
                        txt.append(String.format("%-20s", "Sub Total"));
                        txt.append(String.format("%22s", String.format("%."+currencyNOD+"f",crMasterDetails.getDouble(1)))+"\n");
                        txt.append(seperator);
                    }
                    if (permissions.gstTax == 1000 || dbUtils.S4()) {
                        txt.append(String.format("%-20s", "S.Total"));
                    } else {
                        txt.append(String.format("%-20s", "S.Total"));
                    }
                    // The 20 + 1 + 21 widths keep the colon-separated total rows at 42 characters.
                    txt.append(String.format("%1s", ":"));
                    txt.append(String.format("%21s", String.format("%."+currencyNOD+"f",crMasterDetails.getDouble(0)))+"\n");
                    crMasterDetails.close();

                    for (int i = 0; i < crLedgerDetails.getCount(); i++) {
                        crLedgerDetails.moveToPosition(i);
                        txt.append(String.format("%-20s", crLedgerDetails.getString(0).trim()));
                        txt.append(String.format("%1s", ":"));
                        txt.append(String.format("%21s", String.format("%."+currencyNOD+"f",crLedgerDetails.getDouble(2)))+"\n");
                    }
                    crLedgerDetails.close();
                    txt.append(String.format("%-20s", "Total"));
                    // Column 3 is the voucher amount, the same value used for the cash-sale test
                    // and for the amount in words.
                    txt.append(String.format("%22s",String.format("%."+currencyNOD+"f",crMaster.getDouble(3)))+"\n");
                    if (dbUtils.t()) {
                        txt.append(seperator);
                        txt.append("Amount(in words) : " + dbUtils.I() + " " + EnglishNumberToWords.convert(crMaster.getDouble(3)) + "\n");
                    }
                    if(permissions.gstTax != 1000 && !dbUtils.S4()) {
                        if(dbUtils.T0()) {
                            // Only lines with IGST>0 are summarised, one row per distinct
                            // CGST/SGST/IGST combination. Each line's tax is rounded before
                            // summing, so the summary agrees with per-line rounding. For example,
                            // a total of 1000 at CGST 9 gives a cgstTot of 90.00.
                            Cursor crTax=db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesDetails where MID=? and CompanyId=? and IGST>0 group by CGST,SGST,IGST",new String[]{String.valueOf(ID),dbUtils.T()});
                            if(crTax!=null){
                                if(crTax.getCount()>0){
                                    txt.append(String.format(seperator));
                                    txt.append(String.format("%-12s", "TAX SUMMARY") + "\n");
                                    txt.append(String.format("%-12s", "Tax.Par"));
                                    txt.append(String.format("%15s", "Value"));
                                    txt.append(String.format("%15s", "Amount")+"\n");

                                    for(int i=0;i<crTax.getCount();i++){
                                        crTax.moveToPosition(i);
                                        if (permissions.gstTax == 1) {
                                            if (dbUtils.o1(crMaster.getInt(4),crMaster.getString(5),SMode)) {
                                                txt.append(String.format("%-12s", "CGST@" + crTax.getDouble(1) + "%"));
                                                txt.append(String.format("%15s", String.format("%."+currencyNOD+"f",crTax.getDouble(0))));
                                                txt.append(String.format("%15s", String.format("%."+currencyNOD+"f",crTax.getDouble(3)))+"\n");
                                                txt.append(String.format("%-12s", "SGST@" + crTax.getDouble(2) + "%"));
                                                txt.append(String.format("%15s", String.format("%."+currencyNOD+"f",crTax.getDouble(0))));
                                                txt.append(String.format("%15s", String.format("%."+currencyNOD+"f",crTax.getDouble(4)))+"\n");
                                            }else {
                                                txt.append(String.format("%-12s", "IGST@" + crTax.getDouble(6) + "%"));
                                                txt.append(String.format("%15s", String.format("%."+currencyNOD+"f",crTax.getDouble(0))));
                                                txt.append(String.format("%15s", String.format("%."+currencyNOD+"f",crTax.getDouble(5)))+"\n");
                                            }
                                        }else{
                                            txt.append(String.format("%-12s", "VAT@" + crTax.getDouble(6) + "%"));
                                            txt.append(String.format("%15s", String.format("%."+currencyNOD+"f",crTax.getDouble(0))));
                                            txt.append(String.format("%15s", String.format("%."+currencyNOD+"f",crTax.getDouble(5)))+"\n");
                                        }
                                    }

                                }
                                crTax.close();
                            }
                        }

                    }

                    // The payment mode is printed only for non-credit vouchers that have one. The
                    // stored value "Account" is shown as "Card".
                    if(!SMode.equals("Credit")){
                        String RMode=crMaster.getString(crMaster.getColumnIndexOrThrow("RMode"));
                        if(RMode.length()>0) {
                            txt.append(String.format(seperator));
                            txt.append(String.format("%-20s", "Pay. Mode"));
                            if (RMode.equals("Account"))
                                RMode = "Card";
                            txt.append(String.format("%-22s", RMode)+"\n");
                        }
                    }

                    if(dbUtils.Z0()) {
                        if(crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim().length()>0){
                            txt.append(String.format(seperator));
                            txt.append("LPO NO :"+crMaster.getString(crMaster.getColumnIndexOrThrow("LPONO")).trim() + "\n");
                            txt.append("LPO DATE :"+crMaster.getString(crMaster.getColumnIndexOrThrow("LPODATE")).trim() + "\n");
                        }
                    }
                    if(dbUtils.R1()) {
                        txt.append("\n");
                        // Balance rows use 15 + 1 + 26 = 42 columns.
                        txt.append(String.format("%-15s", "Prev.Balance"));
                        txt.append(String.format("%1s", ":"));
                        double PBal = dbUtils.m(crMaster.getInt(4), Type, ID);
                        double TotalBal = dbUtils.a(crMaster.getInt(4), Type, ID);
                        // Sign selects the label. A negative balance is printed as its absolute
                        // value with one resource string, a positive balance with the other, and
                        // zero with no label.
                        if (PBal < 0) {
                            txt.append(String.format("%26s", String.format("%."+currencyNOD+"f",PBal * -1) + " " + getResources().getString(2131886906)) + "\n");
                        } else if (PBal > 0) {
                            txt.append(String.format("%26s", String.format("%."+currencyNOD+"f",PBal) + " " + getResources().getString(2131886905)) + "\n");
                        } else {
                            txt.append(String.format("%26s", String.format("%."+currencyNOD+"f",PBal)) + "\n");
                        }
                        if (SMode.equals("Credit")) {
                            txt.append(String.format("%-15s", "Sales AMT"));
                            txt.append(String.format("%1s", ":"));
                            txt.append(String.format("%26s", String.format("%."+currencyNOD+"f",crMaster.getDouble(3)) + " " + getResources().getString(2131886906)) + "\n");
                            if (recId > 0) {
                                txt.append(String.format("%-15s", "Rec.AMT"));
                                txt.append(String.format("%1s", ":"));
                                txt.append(String.format("%26s", String.format("%."+currencyNOD+"f",recAmt) + " " + getResources().getString(2131886905)) + "\n");
                                // For credit sales with a linked receipt, the received amount is
                                // added into the balance printed below after being shown as
                                // Rec.AMT.
                                TotalBal += recAmt;
                            }
                        }
                        txt.append(String.format("%-15s", "Balance"));
                        txt.append(String.format("%1s", ":"));
                        if (TotalBal < 0) {
                            txt.append(String.format("%26s", String.format("%."+currencyNOD+"f",TotalBal * -1) + " " + getResources().getString(2131886906)) + "\n");
                        } else if (TotalBal > 0) {
                            txt.append(String.format("%26s", String.format("%."+currencyNOD+"f",TotalBal) + " " + getResources().getString(2131886905)) + "\n");
                        } else {
                            txt.append(String.format("%26s", String.format("%."+currencyNOD+"f",TotalBal)) + "\n");
                        }
                    }

                    if(dbUtils.K1()) {
                        if(crMaster.getString(16).trim().length()>0){
                            txt.append("\n");
                            txt.append("Narration : " + crMaster.getString(16).trim());
                        }
                    }
                    // The footer is looked up by the voucher type (column 15) and appended only
                    // when non-empty.
                    String addFooter=dbUtils.C3("SALES",crMaster.getString(15));
                    if(addFooter.length()>0){
                        txt.append("\n");
                        txt.append(addFooter);
                    }
                    if(dbUtils.M2()) {
                        txt.append("\n");
                        // The salesman block prints two 21-column halves side by side: salesman
                        // details on the left and blank receiver fields on the right.
                        txt.append(String.format("%-21s", "S.MAN :"+dbUtils.D2()));
                        txt.append(String.format("%-21s", "R.NAME:") + "\n");
                        txt.append(String.format("%-21s", "Mob:"+dbUtils.E2()));
                        txt.append(String.format("%-21s", "Mob:") + "\n");
                        txt.append(String.format("%-21s", "SIGN:"));
                        txt.append(String.format("%-21s", "SIGN:") + "\n");
                    }

                    if (dbUtils.e2()) {
                        Calendar c = Calendar.getInstance();
                        txt.append("\n");
                        txt.append("Printed on " + MRApplication.dateFormat.format(c.getTime()) + "\n");
                    }
                }
                crMaster.close();
            }
            // forcheck was cleared at the start and is filled only here. When no master row
            // matches the ID and company, it stays empty and the method still returns true.
            forcheck.append(txt);
            txt.delete(0,txt.length());
            return true;

        }catch (Exception ex){
            // Any exception, such as a missing column or a null string from a non-defaulted
            // column, is shown in tvMessage and yields false. forcheck is left empty in that case.
            tvMessage.setText(ex.toString());
            return false;
        }
    }
}
