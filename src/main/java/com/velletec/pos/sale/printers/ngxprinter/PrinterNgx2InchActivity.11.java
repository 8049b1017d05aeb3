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
import java.util.Calendar;

public class PrinterNgx2InchActivity extends BaseActivity implements View.OnClickListener {
    private ApplicationPermissions permissions;
    private Cursor crCompany = null;
    private TextView tvMessage;
    private int ID;
    private String Type;
    private int currencyNOD = 2;
    private String RTINDEIDetails = "No";
    private String RTINDEIQREncryptedData = "";
    private String RTINDEIIRNNumber = "";

    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
    private String seperator = "";
    private Typeface tf;
    /**
     * Builds a sales return receipt for voucher ID and sends it, block by block, to the shared
     * Bluetooth printer. It returns true when no matching voucher row exists and nothing is
     * printed. It returns false only when an exception is thrown, after showing that exception's
     * text in tvMessage.
     */
    private boolean creatSalesReturnData(){
        StringBuilder StringBuilder=new StringBuilder();
        try{
            // The ifnull defaults keep the INDEI, address and ReturnMode columns non-null, so the
            // trim() calls below do not fail on them. Party falls back to the ledger name when
            // MailingName is empty. Later reads use positions: 0 number, 1 date, 2 time, 3 amount,
            // 4 party id, 5 party, 6 to 8 address, 11 GSTIN and 13 narration.
            Cursor cr=db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'') as EnteredCustomer from SalesReturnMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.T()});
            // Item rows are read by position below: 1 name, 3 return qty, 4 RP qty, 5 unit, 6 rate
            // and 17 line total. Reordering this select list shifts those indexes.
            Cursor crDetails=db.rawQuery("Select ItemID,ItemName,HSN,(Qty+DQty),RPQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName from SalesReturnDetails  where MID=?",new String[]{String.valueOf(ID)});
            db.rawQuery("Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009,"+currencyNOD+")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009,"+currencyNOD+")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009,"+currencyNOD+")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST",new String[]{String.valueOf(ID)});
            // Separate tax ledgers are kept in their own table
            String LedgerTable=   "SalesReturnLedgerDetails";
            if(permissions.taxSeprate==1){
                LedgerTable=   "SalesReturnLedgerDetails2";
            }
            // The Amount filter keeps only non-zero ledger rows, so zero charges never print.
            Cursor    crLeasher=db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+LedgerTable+" where MID=? and (Amount>0 OR Amount<0)",new String[]{String.valueOf(ID)});
            Cursor  crEditLessher=db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?",new String[]{String.valueOf(ID)});
            if (cr!=null) {
                if (cr.getCount() > 0) {
                    StringBuilder.delete(0, StringBuilder.length());
                    // crCompany must already hold at least one row. Its columns are read by fixed
                    // position from 3 up to 39.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    RTINDEIDetails=cr.getString(cr.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData=cr.getString(cr.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber=cr.getString(cr.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    TextPaint tp=new TextPaint();
                    tp.setTypeface(Typeface.create(tf,Typeface.BOLD));
                    // The company name and heading use 24pt bold. The body switches to 20pt normal
                    // below.
                    tp.setTextSize(24);
                    tp.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3)+"\n", Layout.Alignment.ALIGN_CENTER,tp);
                    mBtp.addText(StringBuilder.toString(),Layout.Alignment.ALIGN_CENTER,tp);
                    StringBuilder.delete(0, StringBuilder.length());
                    if (crCompany.getString(4).trim().length()>0) {
                        StringBuilder.append(crCompany.getString(4)+"\n");
                    }
                    if (crCompany.getString(5).trim().length()>0) {
                        StringBuilder.append(crCompany.getString(5)+"\n");
                    }
                    if (crCompany.getString(6).trim().length()>0) {
                        StringBuilder.append(crCompany.getString(6)+"\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        StringBuilder.append("PIN "+crCompany.getString(7)+"\n");
                    }
                    // Joins columns 16 and 18 with a comma only when both are non-empty. For
                    // example, "A" and "B" give "A,B", while "A" and "" give "A". If both are
                    // blank, the line is skipped.
                    String Address="";
                    if (crCompany.getString(16).trim().length() > 0) {
                        Address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if(Address.trim().length()>0){
                            Address=Address+","+crCompany.getString(18).trim();
                        }else {
                            Address = crCompany.getString(18).trim();
                        }
                    }
                    if(Address.trim().length()>0){
                        StringBuilder.append(Address+"\n");
                    }
                    Address="";
                    if (crCompany.getString(8).trim().length() > 0) {
                        Address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if(Address.trim().length()>0){
                            Address=Address+","+crCompany.getString(9).trim();
                        }else {
                            Address = crCompany.getString(9).trim();
                        }
                    }
                    if(Address.trim().length()>0){
                        StringBuilder.append(Address+"\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        StringBuilder.append(crCompany.getString(10).trim() + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0) {
                        // The tax id label is GSTIN when gstTax is 1, and TRN for any other value.
                        StringBuilder.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
                    }
                    if (permissions.EXCS==1 && crCompany.getString(39).trim().length() > 0) {
                        StringBuilder.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }

                    StringBuilder.append("\n");
                    StringBuilder.append("SALES RETURN" + "\n");
                    tp.setTextSize(20);
                    tp.setTypeface(Typeface.create(tf,Typeface.NORMAL));
                    mBtp.addText(StringBuilder.toString(),Layout.Alignment.ALIGN_CENTER ,tp);
                    StringBuilder.delete(0, StringBuilder.length());
                    StringBuilder.append(seperator);
                    StringBuilder.append("NO."+cr.getString(0)+"\n");
                    // Every body line is laid out as 42 characters: 21+21 here, 4+38 for the item
                    // line, 7+7+5+10+13 for the figures, 12+8+22 for ledgers and 12+30 for totals.
                    StringBuilder.append(String.format("%-21s", "DATE "+cr.getString(1)));
                    StringBuilder.append(String.format("%21s", "TIME "+cr.getString(2))+"\n");
                    if(dbUtils.K2()){
                        StringBuilder.append("MODE :"+cr.getString(cr.getColumnIndexOrThrow("ReturnMode"))+"\n");
                    }
                    StringBuilder.append(seperator);
                    StringBuilder.append(String.format("%-10s", "Customer : "));
                    StringBuilder.append(cr.getString(5)+"\n");
                    if (cr.getString(6).trim().length() > 0) {
                        StringBuilder.append(String.format("%-10s", ""));
                        StringBuilder.append(cr.getString(6)+"\n");
                    }
                    if (cr.getString(7).trim().length() > 0) {
                        StringBuilder.append(String.format("%-10s", ""));
                        StringBuilder.append(cr.getString(7)+"\n");
                    }

                    if (cr.getString(8).trim().length() > 0) {
                        StringBuilder.append(String.format("%-10s", ""));
                        StringBuilder.append(cr.getString(8)+"\n");
                    }

                    if (cr.getString(11).trim().length() > 0) {
                        StringBuilder.append(String.format("%-10s", (permissions.gstTax==1?"GSTIN ":"TRN ")));
                        StringBuilder.append(cr.getString(11)+"\n");
                    }

                    StringBuilder.append(seperator);
                    StringBuilder.append(String.format("%-4s", "Sln"));
                    StringBuilder.append(String.format("%-38s", "ItemName")+"\n");
                    // With r2() set, two quantity columns print. Otherwise the first column is
                    // left blank, so RTQty moves to the second slot and the row keeps the same
                    // width.
                    if(dbUtils.r2()){
                        StringBuilder.append(String.format("%7s", "RTQty"));
                        StringBuilder.append(String.format("%7s", "RP.Qty"));
                    }else {
                        StringBuilder.append(String.format("%7s", ""));
                        StringBuilder.append(String.format("%7s", "RTQty"));
                    }
                        StringBuilder.append(String.format("%5s", "Unit"));
                        StringBuilder.append(String.format("%10s", "Rate"));
                    StringBuilder.append(String.format("%13s", "Amount")+"\n");

                    StringBuilder.append(seperator);

                    int i=0;
                    // i is incremented before it is printed, so serial numbers start at 1.
                    while (i < crDetails.getCount()) {
                        crDetails.moveToPosition(i);
                        i++;
                        StringBuilder.append(String.format("%-4s", ""+i));
                        StringBuilder.append(String.format("%-38s", crDetails.getString(1))+"\n");
                        if(dbUtils.r2()){
                            StringBuilder.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3))));
                            StringBuilder.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(4))));
                        }else {
                            StringBuilder.append(String.format("%7s", ""));
                            StringBuilder.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(3))));
                        }
                        StringBuilder.append(String.format("%5s", crDetails.getString(5)));
                        // Amounts use currencyNOD decimals. With 2, a rate of 12.5 becomes
                        // "12.50", right-aligned in 10 characters.
                        StringBuilder.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetails.getDouble(6))));
                        StringBuilder.append(String.format("%13s", String.format("%." + currencyNOD + "f", crDetails.getDouble(17)))+"\n");

                    }
                    StringBuilder.append(seperator);
                    crDetails.close();
                    crEditLessher.moveToPosition(0);
                    // The label is "Sub Total" when gstTax is 1000 or S4() holds. Otherwise it is
                    // "Taxable Amt". Either way the value is SUM(total) from column 0.
                    if(permissions.gstTax==1000 || dbUtils.S4()){
                        StringBuilder.append(String.format("%-12s", "Sub Total"));
                    }else {
                        StringBuilder.append(String.format("%-12s", "Taxable Amt"));
                    }
                    StringBuilder.append(String.format("%8s", ":"));
                    StringBuilder.append(String.format("%22s", String.format("%." + currencyNOD + "f", crEditLessher.getDouble(0)))+"\n");
                    crEditLessher.close();
                    for (i=0;i<crLeasher.getCount();i++){
                        crLeasher.moveToPosition(i);
                        // %-12s pads without truncating, so a ledger name longer than 12
                        // characters pushes its amount to the right.
                        StringBuilder.append(String.format("%-12s", crLeasher.getString(0).trim()));
                        StringBuilder.append(String.format("%8s", ":"));
                        StringBuilder.append(String.format("%22s", String.format("%." + currencyNOD + "f", crLeasher.getDouble(2)))+"\n");
                    }
                    crLeasher.close();
                    mBtp.addText(StringBuilder.toString(), Layout.Alignment.ALIGN_NORMAL,tp);
                    StringBuilder.delete(0, StringBuilder.length());
                    StringBuilder.append(String.format("%-12s", "Total"));
                    // The printed total is the stored VoucherAmount, not a sum recomputed from the
                    // lines above.
                    StringBuilder.append(String.format("%30s", String.format("%." + currencyNOD + "f", cr.getDouble(3)))+"\n");
                    // Bold stays in effect from here on, so the balance lines below also print
                    // bold.
                    tp.setTypeface(Typeface.create(tf,Typeface.BOLD));
                    mBtp.addText(StringBuilder.toString(), Layout.Alignment.ALIGN_NORMAL,tp);
                    StringBuilder.delete(0, StringBuilder.length());

                    if(dbUtils.R1()){
                        StringBuilder.append("\n");
                        StringBuilder.append(String.format("%-12s","Prev.Balance"));
                        String balanceAmount="";
                        // Both balances are looked up by the party id in column 4.
                        Double balance=dbUtils.m(cr.getInt(4),Type,ID);
                        Double currBalance=dbUtils.a(cr.getInt(4),Type,ID);
                        // The sign picks the suffix. A negative balance prints its absolute value
                        // with the togive text, and a positive one prints with toget. Zero prints
                        // as a bare figure, so -150 with 2 decimals gives "150.00" followed by the
                        // togive text.
                        if(balance<0){
                            balanceAmount=String.format("%." + currencyNOD + "f", balance*-1)+" "+getResources().getString(R.string.togive);
                        }else if(balance>0){
                            balanceAmount=String.format("%." + currencyNOD + "f",balance)+" "+getResources().getString(R.string.toget);
                        }else {
                            balanceAmount= String.format("%." + currencyNOD + "f", balance);
                        }
                        StringBuilder.append(String.format("%30s", balanceAmount)+"\n");
                        StringBuilder.append(String.format("%-12s","Balance"));
                        balanceAmount="";
                        if(currBalance<0){
                            balanceAmount=String.format("%." + currencyNOD + "f", currBalance*-1)+" "+getResources().getString(R.string.togive);
                        }else if(currBalance>0){
                            balanceAmount=String.format("%." + currencyNOD + "f",currBalance)+" "+getResources().getString(R.string.toget);
                        }else {
                            balanceAmount= String.format("%." + currencyNOD + "f", currBalance);
                        }
                        StringBuilder.append(String.format("%30s", balanceAmount)+"\n");
                        mBtp.addText(StringBuilder.toString(), Layout.Alignment.ALIGN_NORMAL,tp);
                        StringBuilder.delete(0, StringBuilder.length());
                    }

                    // Narration prints only when K1() is set and the text is not blank.
                    if(dbUtils.K1()  && cr.getString(13).trim().length()>0){
                        mBtp.printLine("\n");
                        mBtp.printLine("Narration : "+cr.getString(13).trim());
                    }
                    if(dbUtils.e2()) {
                        mBtp.printLine("\n");
                        mBtp.printLine("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }
                // crCompany stays open because it belongs to the activity and is positioned again
                // on each call.
                cr.close();
            }
            return true;
        }catch (Exception ex){
            // Text already sent to the printer before the exception is not withdrawn.
            tvMessage.setText(ex.toString());
            return false;
        }
    }

}
