package com.velletec.pos.sale.printers.sewoo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import escpos.EscPosPrinter;
import java.io.IOException;
import java.util.Calendar;

public class PrinterSewoo3InchActivity extends BaseActivity implements View.OnClickListener {
    private int ID;
    private String Type;
    private boolean isEstimate;
    private ApplicationPermissions permissions;
    private EscPosPrinter printfManager;
    private TextView tvMessage;
    private String seperator;
    private Cursor crCompany;
    private int currencyNOD;
    private Bitmap logoimg;

    // Builds the receipt and sends it to the printer part by part.
    // Returns 0 on success, the printer status if it is not ready, or -110 on error.
    private int creatReceiptData(){
        String tempStr;

        // The printer status is read before any query runs. A non-zero status is returned
        // unchanged, so callers can tell it apart from 0 (printed) and -110 (exception).
        printfManager.getStatusDefault();
        if (printfManager.getLastStatus()!= 0)
            return printfManager.getLastStatus();
        StringBuilder sb=new StringBuilder();

        try{

            sb.append("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,");
            sb.append("VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,");
            sb.append("ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,");
            sb.append("GSTIN,State,Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration,");
            sb.append("Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?");

            Cursor cr=db.rawQuery(sb.toString(),new String[] {String.valueOf(ID), dbUtils.T()});
            // A null cursor returns 0, the same value as a printed receipt, and nothing is sent to
            // the printer.
            if (cr==null)return 0;
            if (cr.getCount()>0) {
                // The builder that held the SQL is cleared and reused for receipt text. After
                // every printStyledText call it is emptied again so no section is sent twice.
                sb.delete(0, sb.length());
                // crCompany must hold at least one row. On an empty cursor the getString calls
                // below throw, and the catch turns that into -110.
                crCompany.moveToPosition(0);
                cr.moveToPosition(0);
                // Estimates skip the logo and company block. They print dbUtils.w0() instead, and
                // only when it is non-empty.
                if (!isEstimate){
                    if (dbUtils.D1() && logoimg!=null && dbUtils.O().length()>0) {
                            try {
                                // A logo failure is only logged, so the text of the receipt still
                                // prints.
                                printfManager.printBitmap(logoimg, 1);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                    }
                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3) + "\r\n", 1, 1, 16);
                    if (crCompany.getString(4).trim().length() > 0) {
                        sb.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sb.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "\n");
                    tempStr = "";
                    // Columns 16 and 18 are joined with a comma and empty ones are skipped. For
                    // example, "A" and "B" give "A,B", and only "B" gives "B".
                    if (crCompany.getString(16).trim().length() > 0) {
                        tempStr = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (tempStr.trim().length() > 0) {
                            tempStr += "," + crCompany.getString(18).trim();
                        } else {
                            tempStr = crCompany.getString(18).trim();
                        }
                    }
                    if (tempStr.trim().length() > 0) {
                        sb.append(tempStr + "\n");
                    }
                    tempStr = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        tempStr = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (tempStr.trim().length() > 0) {
                            tempStr += "," + crCompany.getString(9).trim();
                        } else {
                            tempStr = crCompany.getString(9).trim();
                        }
                    }
                    if (tempStr.trim().length() > 0) {
                        sb.append(tempStr + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");
                    // The label depends on permissions.gstTax: 1 gives "GSTIN" and any other value
                    // gives "TRN".
                    if (crCompany.getString(12).trim().length() > 0)  //GST No , TRN - Trade Reg.No
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    sb.append("\n");
                    printfManager.printStyledText(sb.toString(), 1, 0, 0);
                    sb.delete(0, sb.length());
                }else{
                    if (dbUtils.w0().length()>0){
                        printfManager.printStyledText(dbUtils.w0() + "\n", 1, 0, 16);
                    }
                }
                printfManager.printStyledText("RECEIPT" + "\n", 1, 0, 0);

                sb.append(seperator);
                sb.append("NO." + cr.getString(0) + "\n");
                // Each receipt line is 48 characters wide, here 24 + 24. The amount rows (12 +
                // 36), the bill header (16 + 12 + 10 + 10), the balance rows (12 + 6 + 30) and the
                // signature rows (24 + 24) keep the same width. String.format pads but never cuts,
                // so a longer value pushes a row past 48.
                sb.append(String.format("%-24s", "DATE " + cr.getString(1)));
                sb.append(String.format("%24s", "TIME " + cr.getString(2)) + "\n");
                sb.append(seperator);

                // "Customer : " is 11 characters, so the %-10s pad adds nothing. The name is sent
                // in its own call so it can use different style arguments.
                sb.append(String.format("%-10s", "Customer : "));
                printfManager.printStyledText(sb.toString(), 0, 0, 0);
                sb.delete(0, sb.length());

                // Column 5 is MailingName, or Party when MailingName is empty, as chosen by the
                // CASE in the query.
                sb.append(cr.getString(5) + "\n");
                printfManager.printStyledText(sb.toString(), 0, 8, 10);
                sb.delete(0, sb.length());

                // Address, Address2 and Address3 pass through ifnull in the query, so trim() never
                // sees null for these three columns.
                if (cr.getString(6).trim().length() > 0) {
                    sb.append(String.format("%-10s", ""));
                    sb.append(cr.getString(6) + "\n");
                }
                if (cr.getString(7).trim().length() > 0){
                    sb.append(String.format("%-10s", ""));
                    sb.append(cr.getString(7) + "\n");
                }
                if (cr.getString(8).trim().length() > 0){
                    sb.append(String.format("%-10s", ""));
                    sb.append(cr.getString(8) + "\n");
                }
                if (cr.getString(11).trim().length() > 0){
                    sb.append(String.format("%-10s", permissions.gstTax==1?"GSTIN ":"TRN "));
                    sb.append(cr.getString(11) + "\n");
                }
                sb.append(seperator);
                sb.append("Received By : " + cr.getString(13)+"\n");
                // Column 13 is the Mode alias. The CASE in the query yields exactly "Cash" for
                // cash receipts, and any other mode except "UPI" prints the cheque lines from
                // columns 15 to 18.
                if (!cr.getString(13).trim().equals("Cash") && !cr.getString(13).trim().equals("UPI")) {
                    sb.append(" Cheque No     : " + cr.getString(16) + "\n");
                    sb.append(" Cheque Date   : " + cr.getString(15) + "\n");
                    sb.append(" Bank Name     : " + cr.getString(17) + "\n");
                    sb.append(" Branch Name   : " + cr.getString(18) + "\n");
                }
                sb.append(seperator);
                sb.append(String.format("%-12s", "Amount"));
                // The pattern is built at run time from currencyNOD. With currencyNOD = 2, 1500
                // becomes "1500.00", right-aligned in 36 columns.
                sb.append(String.format("%36s", String.format("%." + currencyNOD + "f", cr.getDouble(3))) + "\n");
                if (dbUtils.x() && cr.getDouble(20)!=0.0) {
                    sb.append(String.format("%-12s", "Discount"));
                    // The discount is printed negated, so a stored 50 shows as "-50.00".
                    // Coll.Amount comes from ReceivedAmt and is not computed here.
                    sb.append(String.format("%36s", String.format("%." + currencyNOD + "f", cr.getDouble(20)*-1)) + "\n");
                    sb.append(String.format("%-12s", "Coll.Amount"));
                    sb.append(String.format("%36s", String.format("%." + currencyNOD + "f", cr.getDouble(21))) + "\n");
                }
                printfManager.printStyledText(sb.toString(), 0, 0, 0);
                sb.delete(0, sb.length());

                if (permissions.BWR==1 && dbUtils.n2()){
                    // Bill references are read only when permissions.BWR is 1 and dbUtils.n2() is
                    // true. A null or empty result prints nothing.
                    Cursor crBills=db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt," +
                            "Amount,CompanyId FROM ReceiptDetails WHERE MID=?",new String[] {String.valueOf(ID)});
                    if (crBills!=null){
                        if (crBills.getCount()>0){
                            sb.append("\n"+String.format("%-12s","References")+"\n");
                            sb.append(String.format("%-16s","Bill-No"));
                            sb.append(String.format("%12s","B-Amt"));
                            sb.append(String.format("%10s","Pending"));
                            sb.append(String.format("%10s","Collection")+"\n");
                            sb.append(seperator);
                            for (int i = 0; i < crBills.getCount(); i++) {
                                crBills.moveToPosition(i);
                                sb.append(String.format("%-16s",crBills.getString(3).trim()));
                                // The sign picks a prefix and only the magnitude is printed. For
                                // example, -250 with currencyNOD 2 prints the sales_type string
                                // followed by "250.00", while 0 prints "0.00" with no prefix.
                                // Columns 5 and 6 follow the same rule.
                                if (crBills.getDouble(4)<0){
                                    sb.append(String.format("%12s",getResources().getString(R.string.sales_type) + String.format("%."+currencyNOD+"f",crBills.getDouble(4)*-1)));
                                }else if (crBills.getDouble(4)>0) {
                                    sb.append(String.format("%12s", getResources().getString(R.string.purchase_type) + String.format("%." + currencyNOD + "f", crBills.getDouble(4))));
                                }else{
                                    sb.append(String.format("%12s", String.format("%."+currencyNOD+"f", crBills.getDouble(4))));
                                }
                                if (crBills.getDouble(5)<0){
                                    sb.append(String.format("%10s",getResources().getString(R.string.sales_type) + String.format("%."+currencyNOD+"f",crBills.getDouble(5)*-1)));
                                }else if (crBills.getDouble(5)>0){
                                    sb.append(String.format("%10s",getResources().getString(R.string.purchase_type) + String.format("%."+currencyNOD+"f",crBills.getDouble(5))));
                                }else{
                                    sb.append(String.format("%10s",String.format("%."+currencyNOD+"f",crBills.getDouble(5))));
                                }
                                if (crBills.getDouble(6)<0){
                                    sb.append(String.format("%10s",getResources().getString(R.string.sales_type) + String.format("%."+currencyNOD+"f",crBills.getDouble(6)*-1))+"\n");
                                }else if (crBills.getDouble(6)>0){
                                    sb.append(String.format("%10s",getResources().getString(R.string.purchase_type) + String.format("%."+currencyNOD+"f",crBills.getDouble(6)))+"\n");
                                }else{
                                    sb.append(String.format("%10s", String.format("%."+currencyNOD+"f", crBills.getDouble(6)))+"\n");
                                }
                            }
                            sb.append(seperator);
                            printfManager.printStyledText(sb.toString(), 0, 0, 0);
                            sb.delete(0, sb.length());
                        }
                        crBills.close();
                    }
                }

                if (dbUtils.R1()){
                    printfManager.feedLines(1);
                    sb.append(String.format("%-12s","Prev.Balance"));
                    sb.append(String.format("%6s",":"));
                    // Column 4 is PartyID and is passed as an int to both balance lookups.
                    double prevBalance=dbUtils.m(cr.getInt(4),Type,ID);
                    double balance=dbUtils.a(cr.getInt(4),Type,ID);
                    // The balance follows the same sign rule as the bill rows, but the sales_type
                    // or purchase_type text goes after the amount.
                    if (prevBalance<0){
                        sb.append(String.format("%30s", String.format("%."+currencyNOD+"f",prevBalance*-1)+" "+getResources().getString(R.string.sales_type)) +"\n");
                    }else if(prevBalance>0){
                        sb.append(String.format("%30s", String.format("%."+currencyNOD+"f",prevBalance)+" "+getResources().getString(R.string.purchase_type)) +"\n" );
                    }else{
                        sb.append(String.format("%30s", String.format("%."+currencyNOD+"f",prevBalance)) +"\n" );
                    }
                    sb.append(String.format("%-12s","Balance"));
                    sb.append(String.format("%6s",":"));
                    if (balance<0){
                        sb.append(String.format("%30s",String.format("%."+currencyNOD+"f",balance*-1)+" "+getResources().getString(R.string.sales_type))+"\n");
                    }else if(balance>0){
                        sb.append(String.format("%30s",String.format("%."+currencyNOD+"f",balance)+" "+getResources().getString(R.string.purchase_type))+"\n");
                    }else{
                        sb.append(String.format("%30s",String.format("%."+currencyNOD+"f",balance))+"\n");
                    }
                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());
                }
                if (dbUtils.K1() && cr.getString(19).trim().length()>0) {
                    printfManager.feedLines(1);
                    printfManager.printStyledText("Narration : "+cr.getString(19).trim()+"\n", 0, 0, 0);
                }
                if (dbUtils.M2()){
                    printfManager.feedLines(1);
                    sb.append(String.format("%-24s","Recvd By:"+dbUtils.D2()));
                    sb.append(String.format("%-24s","Issued By:")+"\n");
                    sb.append(String.format("%-24s","Mob:"+dbUtils.E2()));
                    sb.append(String.format("%-24s","Mob:")+"\n");
                    sb.append(String.format("%-24s","SIGN:"));
                    sb.append(String.format("%-24s","SIGN:")+"\n");
                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());
                }
                if (dbUtils.e2()) {
                    printfManager.feedLines(1);
                    printfManager.printStyledText( "Printed on "+ MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 0, 1, 12);
                }

            }
            cr.close();
            return 0;
        }catch (Exception ex){
            tvMessage.setText(ex.toString());
            return -110;
        }
    }
}
