package com.velletec.pos.sale.printers.sunmi;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

public class PrintSOSunmi extends BaseActivity implements View.OnClickListener {

   StringBuilder forcheck=new StringBuilder();
    private String Type;
    private int ID;
    private ApplicationPermissions permissions;
    private String seperator="";

    private TextView tvMessage;
    private boolean isEstimate=false;

    private Cursor crCompany=null;
    private int currencyNOD=2;



    /**
     * Builds the receipt text into forcheck and returns true. It returns false only when an
     * exception is thrown, after showing the exception text in tvMessage. If no receipt row
     * matches, it still returns true and forcheck stays empty.
     */
    private boolean creatReceiptData(){
        StringBuilder sb=new StringBuilder();
        String qry="";
        // Cleared first so that a failed or empty build leaves no text from an earlier receipt.
        forcheck.delete(0, forcheck.length());
        String companyadd1="",companyadd2="";
        String trn="TRN ";

        try {

            // The getString and getDouble calls below read columns by position in this select
            // list, so adding or reordering columns shifts every index. Address columns pass
            // through ifnull, so their trim() never sees null.
            qry=" Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) " +
                    "as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName=\'\' THEN Party ELSE MailingName END as Party," +
                    "ifnull(Address,\'\') as Address,ifnull(Address2,\'\') as Address2,ifnull(Address3,\'\') as Address3,Email,Mob,GSTIN,State," +
                    "Case When RMode=\'Cash\' then \'Cash\' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster WHERE _id =? and CompanyId=?";
            // The receipt is matched by its _id and by dbUtils.T() as CompanyId, so a row from
            // another company is never printed.
            Cursor cr=db.rawQuery(qry, new String[]{String.valueOf(ID),dbUtils.T()});

            if(cr != null){
                if(cr.getCount() >0){
                    sb.delete(0, sb.length());
                    // crCompany must already be open with at least one row. If it is null, the
                    // NullPointerException lands in the catch and the method returns false.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);

                    // Estimates swap the whole company header for the single dbUtils.w0() line,
                    // printed only when that line is not empty.
                    if(!isEstimate) {
                        //company
                        sb.append(StringUtils.center(crCompany.getString(3), 32) + "\n");

                        // Optional header lines are skipped when blank, so the header has no empty
                        // centred rows.
                        if(crCompany.getString(4).trim().length()>0)
                            sb.append(StringUtils.center(crCompany.getString(4), 32) + "\n");
                        if(crCompany.getString(5).trim().length()>0)
                            sb.append(StringUtils.center(crCompany.getString(5), 32) + "\n");
                        if(crCompany.getString(6).trim().length()>0)
                            sb.append(StringUtils.center(crCompany.getString(6), 32) + "\n");
                        if(crCompany.getString(7).trim().length()>0)
                            sb.append(StringUtils.center("PIN " + crCompany.getString(7), 32) + "\n");

                        companyadd1="";
                        companyadd2="";

                        // Columns 16 and 18 share one line, joined by a comma only when both are
                        // set. For example, "A" and "B" give "A,B", while "" and "B" give "B".
                        if(crCompany.getString(16).trim().length()>0)
                            companyadd1=crCompany.getString(16).trim();
                        if(crCompany.getString(18).trim().length()>0){
                            if(companyadd1.trim().length()>0){
                                companyadd1=companyadd1 + "," + crCompany.getString(18).trim();
                            }else{
                                companyadd1=crCompany.getString(18).trim();
                            }
                        }
                        if(companyadd1.trim().length()>0)
                            sb.append(StringUtils.center(companyadd1, 32) + "\n");

                        if(crCompany.getString(8).trim().length()>0)
                            companyadd2=crCompany.getString(8).trim();
                        if(crCompany.getString(9).trim().length()>0){
                            if(companyadd2.trim().length()>0){
                                companyadd2=companyadd2 + "," + crCompany.getString(9).trim();
                            }else{
                                companyadd2=crCompany.getString(9).trim();
                            }
                        }
                        if(companyadd2.trim().length()>0)
                            sb.append(StringUtils.center(companyadd2, 32) + "\n");

                        if(crCompany.getString(10).trim().length()>0)
                            sb.append(StringUtils.center(crCompany.getString(10).trim(), 32) + "\n");

                        // The label is "GSTIN " when gstTax is 1 and "TRN " otherwise. The
                        // customer tax line below uses the same rule.
                        if(crCompany.getString(12).trim().length()>0)
                            sb.append(StringUtils.center((permissions.gstTax==1?"GSTIN ":trn) + crCompany.getString(12).trim(), 32)+"\n");

                        if(permissions.EXCS==1){
                            if(crCompany.getString(39).trim().length()>0)
                                sb.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),32)+"\n");
                        }
                        sb.append("\n");
                    }else{

                        if (dbUtils.w0().length() > 0) sb.append(StringUtils.center(dbUtils.w0(), 32) + "\n");

                    }
                    sb.append(StringUtils.center("RECEIPT",32)+"\n");
                    sb.append(seperator);

                    //Receipt No
                    sb.append("NO." + cr.getString(0) + "\n");
                    // Every row is laid out for a 32-character line. Here a 16-column date is
                    // followed by a 16-column time. "DATE 01-02-2024" takes 15 characters and is
                    // padded to 16.
                    sb.append(String.format("%-16s", "DATE " + cr.getString(1)));
                    sb.append(String.format("%16s", "TIME " + cr.getString(2)) + "\n");
                    sb.append(seperator);


                    //Party
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(cr.getString(5) + "\n");

                    //Address
                    if (cr.getString(6).trim().length() > 0) {
                        // Each extra address line is indented 10 spaces.
                        sb.append(String.format("%-10s", ""));
                        sb.append(cr.getString(6) + "\n");
                    }
                    if (cr.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(cr.getString(7) + "\n");
                    }
                    if (cr.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s", ""));
                        sb.append(cr.getString(8) + "\n");
                    }

                    //TRN
                    if(cr.getString(11).trim().length()>0){
                        sb.append(String.format("%-10s", (permissions.gstTax==1?"GSTIN ":trn)));
                        sb.append(cr.getString(11)+"\n");
                    }
                    sb.append(seperator);



                    //payment mode
                    sb.append("Received By : " + cr.getString(13) + "\n");
                    // Mode is 'Cash' only when RMode is 'Cash'; otherwise it is the account name.
                    // Cheque fields print for every mode except Cash and UPI.
                    if (!(cr.getString(13).trim().equals("Cash") || cr.getString(13).trim().equals("UPI"))) {
                        //cheque details
                        sb.append(" Cheque No     : " + cr.getString(16) + "\n");
                        sb.append(" Cheque Date   : " + cr.getString(15) + "\n");
                        sb.append(" Bank Name     : " + cr.getString(17) + "\n");
                        sb.append(" Branch Name   : " + cr.getString(18) + "\n");

                    }
                    sb.append(seperator);

                    //amount

                    sb.append(String.format("%-8s", "Amount"));
                    // With currencyNOD at 2, the pattern becomes "%.2f", so 1234.5 prints as
                    // "1234.50", right-aligned in 24 columns.
                    sb.append(String.format("%24s",String.format("%."+currencyNOD+"f",cr.getDouble(3)))+"\n");

                    if(dbUtils.x()) {
                        if (cr.getDouble(20) != 0) {
                            sb.append(String.format("%-8s", "Discount"));
                            // The discount is shown negated, so a stored 50 prints as -50.00.
                            sb.append(String.format("%24s", String.format("%." + currencyNOD + "f", cr.getDouble(20) * -1)) + "\n");
                            sb.append(String.format("%-8s", "Coll.Amt"));
                            sb.append(String.format("%24s", String.format("%." + currencyNOD + "f", cr.getDouble(21))) + "\n");
                        }
                    }


                    if(permissions.BWR==1 && dbUtils.n2()) {

                        // Detail rows are matched on MID alone, not on CompanyId.
                        Cursor crR = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?", new String[]{String.valueOf(ID)});
                        if (crR != null) {
                            if (crR.getCount() > 0) {
                                // Each reference takes two lines: first the bill name on its own
                                // 32-column line, then three amounts at 12 + 10 + 10 columns.
                                sb.append("\n" + String.format("%-12s", "References") + "\n");
                                sb.append(String.format("%-32s", "Bill-No") + "\n");
                                sb.append(String.format("%12s", "B-Amt"));
                                sb.append(String.format("%10s", "Pending"));
                                sb.append(String.format("%10s", "Collection") + "\n");
                                sb.append(seperator);

                                for (int a = 0; a < crR.getCount(); a++) {
                                    crR.moveToPosition(a);
                                    sb.append(String.format("%-32s", crR.getString(3).trim()) + "\n");

                                    // A negative amount prints as its absolute value after the
                                    // bs_label_cr text, a positive one after the bs_label_dr text,
                                    // and zero with no label. For example, -150.5 becomes the cr
                                    // label followed by "150.50".
                                    if (crR.getDouble(4) < 0)
                                        sb.append(String.format("%12s", getResources().getString(R.string.bs_label_cr) + String.format("%." + currencyNOD + "f", crR.getDouble(4) * -1)));
                                    else if (crR.getDouble(4) > 0)
                                        sb.append(String.format("%12s", getResources().getString(R.string.bs_label_dr) + String.format("%." + currencyNOD + "f", crR.getDouble(4))));
                                    else
                                        sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", crR.getDouble(4))));


                                    if (crR.getDouble(5) < 0)
                                        sb.append(String.format("%10s", getResources().getString(R.string.bs_label_cr)+String.format("%."+currencyNOD+"f",crR.getDouble(5)*-1)));
                                    else if (crR.getDouble(5) > 0)
                                        sb.append(String.format("%10s", getResources().getString(R.string.bs_label_dr)+String.format("%."+currencyNOD+"f",crR.getDouble(5))));
                                    else
                                        sb.append(String.format("%10s", String.format("%."+currencyNOD+"f",crR.getDouble(5))));

                                    if (crR.getDouble(6) < 0)
                                        sb.append(String.format("%10s", getResources().getString(R.string.bs_label_cr)+String.format("%."+currencyNOD+"f",crR.getDouble(6)*-1)) + "\n");
                                    else if (crR.getDouble(6) > 0)
                                        sb.append(String.format("%10s", getResources().getString(R.string.bs_label_dr)+String.format("%."+currencyNOD+"f",crR.getDouble(6))) + "\n");
                                    else
                                        sb.append(String.format("%10s", String.format("%."+currencyNOD+"f",crR.getDouble(6))) + "\n");

                                }
                                sb.append(seperator);

                            }
                            crR.close();
                        }
                    }


                    //AR-BAL
                    if(dbUtils.R1()) {
                        sb.append("\n");
                        // Label 12, colon 1 and value 19 make 32 columns. Here the cr or dr label
                        // follows the number, unlike in the reference table.
                        sb.append(String.format("%-12s", "Prev.Balance"));
                        sb.append(String.format("%1s", ":"));
                        // Both balances are looked up with the receipt's PartyID, Type and ID.
                        double preBal=dbUtils.m(cr.getInt(4),Type,ID);
                        double balance=dbUtils.a(cr.getInt(4),Type,ID);

                        if (preBal < 0)
                            sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", preBal * -1)+" "+getResources().getString(R.string.bs_label_cr)) + "\n");
                        else if (preBal > 0)
                            sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", preBal)+" "+getResources().getString(R.string.bs_label_dr)) + "\n");
                        else
                            sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", preBal)) + "\n");


                        sb.append(String.format("%-12s", "Balance"));
                        sb.append(String.format("%1s", ":"));
                        if (balance < 0)
                            sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", balance * -1)+" "+getResources().getString(R.string.bs_label_cr)) + "\n");
                        else if (balance > 0)
                            sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", balance)+" "+getResources().getString(R.string.bs_label_dr)) + "\n");
                        else
                            sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", balance)) + "\n");

                    }


                    if(dbUtils.K1()) {
                        if (cr.getString(19).trim().length() > 0) {
                            sb.append("\n");
                            // No trailing newline is added; the next block starts with its own
                            // "\n".
                            sb.append("Narration : " + cr.getString(19).trim());
                        }
                    }
                    //for signature
                    if(dbUtils.M2()){
                        sb.append("\n");
                        // These are two side-by-side 16-column halves, so a value longer than 16
                        // characters pushes the right half across the line.
                        sb.append(String.format("%-16s","Revcd By:"+dbUtils.D2()));
                        sb.append(String.format("%-16s","Issued By:")+"\n");
                        sb.append(String.format("%-16s","Mob:"+dbUtils.E2()));
                        sb.append(String.format("%-16s","Mob:")+"\n");
                        sb.append(String.format("%-16s","SIGN:"));
                        sb.append(String.format("%-16s","SIGN:")+"\n");
                    }

                    if(dbUtils.e2()) {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }




                }
                // crR and cr are closed only on the normal path. An exception skips these close
                // calls.
                cr.close();
            }
            // The text is copied into forcheck only once the whole receipt has been built, so a
            // failure partway through leaves forcheck empty.
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
}
