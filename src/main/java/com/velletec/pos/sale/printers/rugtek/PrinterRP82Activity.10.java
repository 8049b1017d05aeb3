package com.velletec.pos.sale.printers.rugtek;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.EnglishNumberToWords;
import com.velletec.pos.sale.printers.printerUtils.CustomisedUtils;
import java.util.Calendar;

public class PrinterRP82Activity extends BaseActivity implements View.OnClickListener {
    private String Type;
    private ApplicationPermissions permissions;
    private int ID;
    private TextView tvMessage;
    private StringBuilder headingstr=new StringBuilder();
    private StringBuilder forcheck=new StringBuilder();
    private String seperator="";
    private Cursor crCompany=null;
    /**
     * currencyNOD is the number of decimals for amounts. A printMaxLimit of 0 turns off the copy
     * marker.
     */
    private int currencyNOD=2,printMaxLimit=0;
    private String SAQRString="",INDEIDetails="No",INDEIQREncryptedData="",INDEIIRNNumber="";

    /**
     * Builds the UAE-format sales text: the company heading goes to headingstr,
     * the voucher body to forcheck.
     */
    private boolean creatSalesDataUAEFormat() {
        StringBuilder strData=new StringBuilder();
        Cursor crSalesM=null,crSalesD=null,crSalesLedger=null,crSalesTotal=null;
        String salesMode = "";
        int recId = 0;
        String ledgerTable = "SalesLedgerDetails";
        double RecAMT = 0.0d;

        try{
            // The later reads mix column names with fixed positions: 0 VoucherNo, 1 date, 2 time,
            // 3 VoucherAmount, 4 PartyID, 5 Party, 6-8 addresses, 11 GSTIN, 14 EnteredName, 15
            // VchType and 16 Narration. Reordering or inserting columns here silently breaks those
            // reads. The ifnull defaults keep the trim() calls below from meeting NULL. The LEFT
            // JOIN leaves RecAMT at 0 when the voucher has no receipt.
            crSalesM=BaseActivity.db.rawQuery("Select sm.VoucherNo," +
                    "STRFTIME('%d-%m-%Y',sm.VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',sm.VoucherDate) as VoucherTime," +
                    "sm.VoucherAmount,sm.PartyID," +
                    "CASE WHEN sm.MailingName='' THEN sm.Party ELSE sm.MailingName END as Party," +
                    "ifnull(sm.Address,'') as Address," +
                    "ifnull(sm.Address2,'') as Address2," +
                    "ifnull(sm.Address3,'') as Address3," +
                    "sm.Email,sm.Mob,sm.GSTIN," +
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
                    "ifnull(INDEIIRNNumber,'') as INDEIIRNNumber" +
                    "  from SalesMaster  sm" +
                    " LEFT JOIN ReceiptMaster rm On sm.RecId=rm._id" +
                    " and sm.CompanyId=rm.CompanyId" +
                    " where sm._id =? and sm.CompanyId=?", new String[]{String.valueOf(ID),BaseActivity.dbUtils.T()});

            // Column positions matter here too: later code reads 1 ItemName, 3 Qty, 4 fQty, 5
            // Unit, 6 Rate, 7 Vat, 11 VatAmt, 17 total, 19 InTotalAmt, 24 LItemName and 25
            // ItemCode by number. Adding or moving a column shifts every one of them. currencyNOD
            // is pasted into the SQL, so it must be set before this runs.
            crSalesD=BaseActivity.db.rawQuery("Select sd.ItemID," +
                    "sd.ItemName," +
                    "sd.HSN," +
                    "sd.Qty," +
                    "sd.fQty," +
                    "sd.Unit," +
                    "sd.Rate," +
                    "sd.Vat," +
                    "sd.IGST," +
                    "sd.CESS," +
                    "sd.disc," +
                    "sd.VatAmt," +
                    "sd.discval," +
                    "sd.enteredRate," +
                    "sd.EnteredDisc," +
                    "sd.eneteredQty," +
                    "sd.enteredfQty," +
                    "sd.total," +
                    "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate," +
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
                    "ifnull(sd.ExciseAmt,0)," +
                    "ifnull(ConvQty,Qty) as ConvQty," +
                    "ifnull(FConvQty,fQty) as FConvQty," +
                    "ifnull(AConvQty,Qty) as AConvQty," +
                    "ifnull(AFConvQty,fQty) as AFConvQty," +
                    "ifnull(RateUnit,sd.Unit) as RateUnit" +
                    "  from SalesDetails sd" +
                    " LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                    " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId" +
                    " where MID=?", new String[]{String.valueOf(ID)});

            // taxSeprate picks which ledger table supplies the lines between S.Total and Total.
            if(permissions.taxSeprate==1) ledgerTable="SalesLedgerDetails2";else ledgerTable="SalesLedgerDetails";

            crSalesLedger=BaseActivity.db.rawQuery("Select Ledger," +
                    "ifnull(Rate,0) as Rate," +
                    "Amount from "+ledgerTable+" where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});

            // Column 0 is the net line total, printed as S.Total. Column 1 also adds VAT, CESS and
            // excise, printed as Sub Total.
            crSalesTotal=BaseActivity.db.rawQuery("Select SUM(total)," +
                    "SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal " +
                    " from SalesDetails where MID=?",new String[]{String.valueOf(ID)});

            // If the voucher row is missing, nothing is built, forcheck gets an empty append and
            // the method still returns true.
            if(crSalesM!=null){
                if(crSalesM.getCount()>0){
                    strData.delete(0, strData.length());
                    // crCompany must already hold at least one row. Columns 3-10, 12, 16, 18 and
                    // 39 are read by position.
                    crCompany.moveToPosition(0);
                    crSalesM.moveToPosition(0);

                    String CName=crCompany.getString(3);
                    // An empty SalesMode is treated as Credit. That changes the sale label, the
                    // payment-mode block and the balance block below.
                    if(crSalesM.getString(crSalesM.getColumnIndexOrThrow("SalesMode")).length()>0)
                        salesMode =crSalesM.getString(crSalesM.getColumnIndexOrThrow("SalesMode"));
                    else
                        salesMode ="Credit";

                    recId=crSalesM.getInt(crSalesM.getColumnIndexOrThrow("RecId"));
                    RecAMT=crSalesM.getDouble(crSalesM.getColumnIndexOrThrow("RecAMT"));
                    SAQRString=crSalesM.getString(crSalesM.getColumnIndexOrThrow("SAQREncryptedData")).trim();

                    INDEIDetails=crSalesM.getString(crSalesM.getColumnIndexOrThrow("INDEIDetails")).trim();
                    // These stay in fields rather than locals so they remain set after this method
                    // returns.
                    INDEIQREncryptedData=crSalesM.getString(crSalesM.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    INDEIIRNNumber=crSalesM.getString(crSalesM.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    strData.append( CName+ "\n");

                    if (crCompany.getString(4).trim().length()>0) strData.append(crCompany.getString(4)+"\n");//address
                    if (crCompany.getString(5).trim().length()>0) strData.append(crCompany.getString(5)+"\n");//address2
                    if (crCompany.getString(6).trim().length()>0) strData.append(crCompany.getString(6)+"\n");//address3
                    if (crCompany.getString(7).trim().length()>0) strData.append("PIN "+crCompany.getString(7)+"\n");//PIN
                    String MobNo="";
                    if (crCompany.getString(16).trim().length()>0) MobNo=crCompany.getString(16).trim();
                    // Phone numbers are joined with a comma when both are present, for example "A"
                    // and "B" give "A,B". Mail ids below follow the same rule.
                    if (crCompany.getString(18).trim().length()>0)
                        if(MobNo.trim().length()>0)
                            MobNo=MobNo+","+crCompany.getString(18).trim();
                        else MobNo=crCompany.getString(18).trim();

                    if(MobNo.trim().length()>0) strData.append(MobNo+"\n");

                    String MailId="";
                    if (crCompany.getString(8).trim().length()>0) MailId=crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length()>0)
                        if(MailId.trim().length()>0)
                            MailId=MailId+","+crCompany.getString(9).trim();
                        else MailId=crCompany.getString(9).trim();

                    if(MailId.trim().length()>0) strData.append(MailId+"\n");
                    if (crCompany.getString(10).trim().length()>0)strData.append(crCompany.getString(10).trim()+"\n");
                    // The tax id is labelled GSTIN only when gstTax is 1, otherwise TRN.
                    if (crCompany.getString(12).trim().length()>0)
                        strData.append((permissions.gstTax==1? "GSTIN ":"TRN ")+ crCompany.getString(12).trim()+"\n");

                    if (permissions.EXCS==1){
                        if (crCompany.getString(39).trim().length()>0) strData.append("EXCISE NO: "+crCompany.getString(39).trim()+"\n");
                    }
                    strData.append("\n");

                    if (permissions.gstTax==1000 || BaseActivity.dbUtils.S4()){
                        strData.append("INVOICE\n");
                    } else if (BaseActivity.dbUtils.x4()){
                        strData.append("INVOICE\n");
                    } else{
                        if (BaseActivity.dbUtils.W4(ID)) strData.append("TAX INVOICE\n");
                        else strData.append("BILL OF SUPPLY\n");
                    }

                    if (BaseActivity.dbUtils.C2()) {
                        if (salesMode.equals("Credit")) {
                            // A credit voucher is labelled a cash sale only when a linked receipt
                            // covers the full voucher amount. For example, an amount of 500 with a
                            // receipt of 500 prints "(cash sale)", while a receipt of 300 prints
                            // "(credit sale)".
                            if(recId>0 && crSalesM.getDouble(3)<=RecAMT) {
                                strData.append("(cash sale)\n");
                            }else{
                                strData.append("(credit sale)\n");
                            }
                        }
                    }

                    if (BaseActivity.dbUtils.z1() && printMaxLimit>0) {
                        // Every row is laid out for a 57-character line, for example 30+27,
                        // 17+17+23, 11+18+28, 20+1+36 and 29+28. Keep new columns summing to 57 or
                        // the receipt will wrap.
                        if((BaseActivity.dbUtils.E3(Type,ID)>0)) strData.append(String.format("%57s", "(Copy)")+"\n");
                    }

                    // The heading goes to headingstr, which is only appended to here and never
                    // cleared. Calling this twice repeats the heading.
                    headingstr.append(strData);
                    strData.delete(0, strData.length());

                    // seperator defaults to an empty string, so separator lines vanish unless it
                    // is set before this call.
                    strData.append(seperator);
                    strData.append("NO."+crSalesM.getString(0)+"\n");
                    strData.append(String.format("%-21s","DATE "+crSalesM.getString(1)));
                    strData.append(String.format("%21s","TIME "+crSalesM.getString(2))+"\n");
                    strData.append(seperator);
                    strData.append(String.format("%-10s", "Customer : "));

                    // A party named exactly "Cash" prints the entered customer name instead, when
                    // one was given.
                    strData.append((crSalesM.getString(5).trim().equals("Cash") && crSalesM.getString(14).trim().length() > 0?crSalesM.getString(14).trim():crSalesM.getString(5))+"\n");

                    if(crSalesM.getString(6).trim().length()>0) {
                        strData.append(String.format("%-10s", ""));
                        strData.append(crSalesM.getString(6)+"\n"); // address
                    }
                    if(crSalesM.getString(7).trim().length()>0) {
                        strData.append(String.format("%-10s", ""));
                        strData.append(crSalesM.getString(7)+"\n"); // address2
                    }
                    if(crSalesM.getString(8).trim().length()>0) {
                        strData.append(String.format("%-10s", ""));
                        strData.append(crSalesM.getString(8)+"\n"); // address3
                    }

                    if (crSalesM.getString(11).trim().length()>0){
                        strData.append(String.format("%-10s", (permissions.gstTax==1? "GSTIN ":"TRN ")));
                        strData.append(crSalesM.getString(11)+"\n");
                    }

                    strData.append(seperator);
                    // The indent width of 10 matches the "%-10s" label column used for the
                    // customer block above.
                    strData.append(CustomisedUtils.getConsigneeAddressDetails(Type, permissions, BaseActivity.db, crSalesM, ID, 10, seperator));

                    strData.append(String.format("%-57s","ItemName-Barcode") + "\n");

                    if (BaseActivity.dbUtils.L3()){
                        strData.append(String.format("%7s",BaseActivity.dbUtils.K3()));
                        strData.append(String.format("%7s","Count")+ "\n");
                    }

                    strData.append(String.format("%17s", "Qty"));
                    strData.append(String.format("%17s","Rate"));
                    strData.append(String.format("%23s","Gross AMT")+"\n");
                    strData.append(String.format("%11s", "Tax%"));
                    strData.append(String.format("%18s","TaxAMT"));
                    strData.append(String.format("%28s","Total")+"\n");
                    strData.append(seperator);

                    String ItemName;
                    double Rate,total;
                    boolean freeitems=false;

                    // The first pass prints only rows with a paid quantity. A row with both Qty>0
                    // and fQty>0 appears here and again under Free Items.
                    for(int i=0; i< crSalesD.getCount();i++){
                        crSalesD.moveToPosition(i);

                        if(crSalesD.getDouble(4)>0) freeitems=true;

                        if(crSalesD.getDouble(3)>0){
                            ItemName=crSalesD.getString(1)+"-"+crSalesD.getString(25);
                            strData.append(String.format("%-57s",ItemName)+"\n");
                            // local item name
                            if(BaseActivity.dbUtils.A1() && crSalesD.getString(24).trim().length()>0)
                                strData.append(String.format("%-57s",crSalesD.getString(24).trim())+"\n");

                            if(BaseActivity.dbUtils.J3() && crSalesD.getString(22).trim().length()>0){
                                strData.append(String.format("%7s",crSalesD.getDouble(23)));
                                strData.append(String.format("%7s",crSalesD.getDouble(24))+ "\n");
                            }

                            strData.append(String.format("%17s",MRApplication.decimal.format(crSalesD.getDouble(3))+" "+crSalesD.getString(5)));

                            Rate=crSalesD.getDouble(6);
                            total=crSalesD.getDouble(17);

                            // Amounts use currencyNOD decimals, for example 3 builds "%.3f" and
                            // prints 12.500.
                            strData.append(String.format("%17s",String.format("%."+currencyNOD+"f",Rate)));
                            strData.append(String.format("%23s",String.format("%."+currencyNOD+"f",total))+"\n");
                            strData.append(String.format("%11s",MRApplication.decimal.format(crSalesD.getDouble(7))));
                            strData.append(String.format("%18s",String.format("%."+currencyNOD+"f",crSalesD.getDouble(11))));
                            strData.append(String.format("%28s",String.format("%."+currencyNOD+"f",crSalesD.getDouble(19)))+"\n"); //IncAmount
                        }

                    }
                    if(freeitems){
                        strData.append("*Free Items" +"\n");
                        for(int i=0; i< crSalesD.getCount();i++){
                            crSalesD.moveToPosition(i);

                            if(crSalesD.getDouble(4)>0){
                                ItemName=crSalesD.getString(1);
                                strData.append(String.format("%-57s", ItemName)+"\n");

                                if(BaseActivity.dbUtils.A1() && crSalesD.getString(24).trim().length()>0)
                                    strData.append(String.format("%-57s",crSalesD.getString(24).trim())+"\n");

                                strData.append(String.format("%17s",MRApplication.decimal.format(crSalesD.getDouble(4))+" "+crSalesD.getString(5)));
                                strData.append(String.format("%17s",""));
                                strData.append(String.format("%21s","")+"\n");
                            }
                        }
                    }
                    strData.append(seperator);

                    // This is closed only after both passes, since the free-item pass re-reads the
                    // same rows.
                    crSalesD.close();

                    crSalesTotal.moveToPosition(0);

                    if(BaseActivity.dbUtils.I0()) {
                        strData.append(String.format("%-30s","Sub Total"));
                        strData.append(String.format("%27s",String.format("%."+currencyNOD+"f", crSalesTotal.getDouble(1))) + "\n");
                        strData.append(seperator);
                    }
                    if (permissions.gstTax==1000 || BaseActivity.dbUtils.S4()){
                        strData.append(String.format("%-30s","S.Total"));
                    } else strData.append(String.format("%-30s","S.Total"));

                    strData.append(String.format("%1s",":"));
                    strData.append(String.format("%26s",String.format("%."+currencyNOD+"f",crSalesTotal.getDouble(0)))+"\n");

                    crSalesTotal.close();

                    for(int l=0;l<crSalesLedger.getCount();l++){
                        crSalesLedger.moveToPosition(l);
                        // Ledger names longer than 30 characters are not cut, so such rows run
                        // past 57 characters.
                        strData.append(String.format("%-30s",crSalesLedger.getString(0).trim()));
                        strData.append(String.format("%1s",":"));
                        strData.append(String.format("%26s",String.format("%."+currencyNOD+"f",crSalesLedger.getDouble(2)))+"\n");
                    }

                    crSalesLedger.close();

                    strData.append(String.format("%-30s", "Total"));
                    // The grand total is the stored voucher amount, not a sum of the lines and
                    // ledgers printed above. A mismatch in the data will show on paper.
                    strData.append(String.format("%27s", String.format("%."+currencyNOD+"f", crSalesM.getDouble(3)))+"\n");

                    if (BaseActivity.dbUtils.t()) {
                        strData.append(seperator);
                        strData.append("Amount(in words) : "+BaseActivity.dbUtils.I()+" "+ EnglishNumberToWords.convert(crSalesM.getDouble(3)) + "\n");
                    }

                    if (permissions.gstTax!=1000 && !BaseActivity.dbUtils.S4() && BaseActivity.dbUtils.T0()){
                        // The tax is rounded per line before summing, so the summary can differ
                        // from rounding the grouped total. For example, three lines of 0.333 at
                        // 50% round to 0.17 each and sum to 0.51, not 0.50. The cursor was closed
                        // above and is reused for this query. Rows with IGST of 0 are left out,
                        // and there is one row per distinct CGST/SGST/IGST combination.
                        crSalesTotal=BaseActivity.db.rawQuery("Select SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot," +
                                "SUM(round(((total)*SGST/100)+0.00000000000009,"+ currencyNOD +")) sgstTot," +
                                "SUM(round(((total)*(IGST)/100)+0.00000000000009,"+ currencyNOD +")) igstTot," +
                                "IGST" +
                                " from SalesDetails" +
                                " where MID=? and CompanyId=? and IGST>0" +
                                " group by CGST,SGST,IGST",new String[]{String.valueOf(ID),
                                BaseActivity.dbUtils.T()});

                        if(crSalesTotal!=null){
                            if (crSalesTotal.getCount()>0){
                                strData.append(String.format(seperator));
                                strData.append(String.format("%-16s","TAX SUMMARY")+"\n");
                                strData.append(String.format("%-17s","Tax.Par"));
                                strData.append(String.format("%20s","Value"));
                                strData.append(String.format("%20s","Amount")+"\n");

                                for(int e=0;e<crSalesTotal.getCount();e++){
                                    crSalesTotal.moveToPosition(e);
                                    // GST bills print CGST and SGST rows when o1 holds for the
                                    // party and mode, otherwise one IGST row. Other bills print a
                                    // VAT row using the IGST rate and amount columns.
                                    if (permissions.gstTax==1){
                                        if(BaseActivity.dbUtils.o1(crSalesM.getInt(4),crSalesM.getString(5),salesMode)){

                                            strData.append(String.format("%-17s","CGST@"+crSalesTotal.getDouble(1)+"%"));
                                            strData.append(String.format("%20s",String.format("%."+currencyNOD+"f",crSalesTotal.getDouble(0))));
                                            strData.append(String.format("%20s",String.format("%."+currencyNOD+"f",crSalesTotal.getDouble(3)))+"\n");

                                            strData.append(String.format("%-17s","SGST@"+crSalesTotal.getDouble(2)+"%"));
                                            strData.append(String.format("%20s",String.format("%."+currencyNOD+"f",crSalesTotal.getDouble(0))));
                                            strData.append(String.format("%20s",String.format("%."+currencyNOD+"f",crSalesTotal.getDouble(4)))+"\n");

                                        }else {

                                            strData.append(String.format("%-17s","IGST@"+crSalesTotal.getDouble(6)+"%"));
                                            strData.append(String.format("%20s",String.format("%."+currencyNOD+"f",crSalesTotal.getDouble(0))));
                                            strData.append(String.format("%20s",String.format("%."+currencyNOD+"f",crSalesTotal.getDouble(5)))+"\n");

                                        }

                                    } else {

                                        strData.append(String.format("%-17s","VAT@"+crSalesTotal.getDouble(6)+"%"));
                                        strData.append(String.format("%20s",String.format("%."+currencyNOD+"f",crSalesTotal.getDouble(0))));
                                        strData.append(String.format("%20s",String.format("%."+currencyNOD+"f",crSalesTotal.getDouble(5)))+"\n");

                                    }
                                }
                            }

                            crSalesTotal.close();
                        }

                    }

                    if (!salesMode.equals("Credit")){
                        String payMode= crSalesM.getString(crSalesM.getColumnIndexOrThrow("RMode"));
                        if(payMode.length()>0){

                            strData.append(String.format(seperator));

                            strData.append(String.format("%-30s", "Pay. Mode"));

                            // A receipt mode of "Account" is printed as "Card". Other modes print
                            // as stored.
                            payMode = payMode.equals("Account") ? "Card" : payMode;
                            strData.append(String.format("%-27s", payMode) + "\n");
                        }
                    }
                    if(BaseActivity.dbUtils.Z0()) {
                        if (crSalesM.getString(crSalesM.getColumnIndexOrThrow("LPONO")).trim().length()>0){
                            strData.append(String.format(seperator));
                            strData.append("LPO NO :"+crSalesM.getString(crSalesM.getColumnIndexOrThrow("LPONO")).trim() +"\n");
                            strData.append("LPO DATE :"+crSalesM.getString(crSalesM.getColumnIndexOrThrow("LPODATE")).trim() +"\n");
                        }
                    }

                    if (BaseActivity.dbUtils.R1()) {
                        strData.append("\n");
                        strData.append(String.format("%-20s","Prev.Balance"));
                        strData.append(String.format("%1s",":"));

                        double OB=BaseActivity.dbUtils.m(crSalesM.getInt(4), Type,ID);
                        double balance =BaseActivity.dbUtils.a(crSalesM.getInt(4), Type,ID);

                        // Amounts print as absolute values. The sign is carried only by the choice
                        // of suffix string, and zero gets no suffix.
                        if(OB<0){
                            strData.append(String.format("%36s",String.format("%."+currencyNOD+"f",OB*-1)+" "+getResources().getString(2131886906))+"\n");
                        }else if(OB>0){
                            strData.append(String.format("%36s",String.format("%."+currencyNOD+"f",OB)+" "+getResources().getString(2131886905))+"\n");
                        }else{
                            strData.append(String.format("%36s",String.format("%."+currencyNOD+"f",OB))+"\n");
                        }
                        if(salesMode.equals("Credit")){
                            strData.append(String.format("%-20s","Sales AMT"));
                            strData.append(String.format("%1s",":"));
                            strData.append(String.format("%36s",String.format("%."+currencyNOD+"f",crSalesM.getDouble(3))+" "+getResources().getString(2131886906))+"\n");

                            if(recId>0){
                                strData.append(String.format("%-20s","Rec.AMT"));
                                strData.append(String.format("%1s",":"));
                                strData.append(String.format("%36s",String.format("%."+currencyNOD+"f",RecAMT)+" "+getResources().getString(2131886905))+"\n");
                                // On a credit sale with a receipt, the receipt amount is added
                                // back to the balance. For example, -1000 with a receipt of 200
                                // gives -800.
                                balance=balance+RecAMT;
                            }
                        }

                        strData.append(String.format("%-20s","Balance"));
                        strData.append(String.format("%1s",":"));

                        if(balance<0){
                            strData.append(String.format("%36s",String.format("%."+currencyNOD+"f",balance*-1)+" "+getResources().getString(2131886906))+"\n");
                        }else if(balance>0){
                            strData.append(String.format("%36s",String.format("%."+currencyNOD+"f",balance)+" "+getResources().getString(2131886905))+"\n");
                        }else{
                            strData.append(String.format("%36s",String.format("%."+currencyNOD+"f",balance))+"\n");
                        }
                    }

                    if(BaseActivity.dbUtils.K1() && crSalesM.getString(16).trim().length()>0) {
                        strData.append("\n");
                        strData.append("Narration : "+crSalesM.getString(16).trim());
                    }

                    String descriptions=BaseActivity.dbUtils.C3("SALES", crSalesM.getString(15));
                    if(descriptions.length()>0) {
                        strData.append("\n");
                        strData.append(descriptions);
                    }
                    if(BaseActivity.dbUtils.M2()) {
                        strData.append("\n");
                        strData.append(String.format("%-29s","S.MAN :"+BaseActivity.dbUtils.D2()));
                        strData.append(String.format("%-28s","R.NAME:")+"\n");

                        strData.append(String.format("%-29s","Mob:"+BaseActivity.dbUtils.E2()));
                        strData.append(String.format("%-28s","Mob:")+"\n");

                        strData.append(String.format("%-29s","SIGN:"));
                        strData.append(String.format("%-28s","SIGN:")+"\n");
                    }

                    if(BaseActivity.dbUtils.e2()){
                        strData.append("\n");
                        strData.append("Printed on "+ MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                    }
                }
                crSalesM.close();
            }

            // The body goes to forcheck, which is also appended to and not cleared here.
            forcheck.append(strData);
            strData.delete(0, strData.length());
            return true;
        } catch(Exception e){
            tvMessage.setText(e.toString());
            return false;
        }
    }

}
