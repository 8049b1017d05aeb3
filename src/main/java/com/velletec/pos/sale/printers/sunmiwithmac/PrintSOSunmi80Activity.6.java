package com.velletec.pos.sale.printers.sunmiwithmac;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

/**
 * Builds the 48-column text of one receipt for the 80 mm Sunmi printer. ID picks the ReceiptMaster
 * row, and isEstimate replaces the company header.
 */
public class PrintSOSunmi80Activity extends BaseActivity implements View.OnClickListener {

    private int ID;
    private String Type;
    private boolean isEstimate;

    private int currencyNOD = 2;

    private TextView tvMessage;
    StringBuilder forcheck=new StringBuilder();

    private String seperator = "";

    private Cursor crCompany = null;

    private ApplicationPermissions permissions;

    /**
     * Returns false only when an exception is thrown, after showing it in tvMessage. If no receipt
     * row matches, it still returns true and leaves forcheck empty.
     */
    private boolean creatReceiptData() {
        String trnLabel="TRN ";
        StringBuilder sb=new StringBuilder();
        // forcheck is cleared first and only filled at the end, so after a failure it holds
        // nothing from this run.
        forcheck.delete(0,forcheck.length());
        try {

            // Address, Address2 and Address3 are wrapped in ifnull, so the trim() checks below
            // never see a NULL for them. When MailingName is empty, Party is shown instead.
            Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State," +
                            "Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname," +
                            "Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});

            if (cr != null) {
                if (cr.getCount() > 0) {
                    sb.delete(0,sb.length());
                    // crCompany must already hold the company row. Its fields are read by fixed
                    // column index (3 to 18, plus 39), so the query that fills it has to keep that
                    // column order.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);



                    if(isEstimate==false) {
                        sb.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                        if (crCompany.getString(4).trim().length() > 0)
                            sb.append(StringUtils.center(crCompany.getString(4), 48) + "\n");

                        if (crCompany.getString(5).trim().length() > 0)
                            sb.append(StringUtils.center(crCompany.getString(5), 48) + "\n");

                        if (crCompany.getString(6).trim().length() > 0)
                            sb.append(StringUtils.center(crCompany.getString(6), 48) + "\n");

                        if (crCompany.getString(7).trim().length() > 0)
                            sb.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");


                        // Columns 16 and 18 are joined with a comma when both are non-blank; if
                        // only one is set, it is used alone. The same rule then applies to columns
                        // 8 and 9.
                        String Address="";
                        if(crCompany.getString(16).trim().length()>0)
                            Address=crCompany.getString(16).trim();
                        if(crCompany.getString(18).trim().length()>0) {
                            if (Address.trim().length() > 0)
                                Address += "," + crCompany.getString(18).trim();
                            else
                                Address = crCompany.getString(18).trim();
                        }
                        if (Address.trim().length() > 0)
                            sb.append(StringUtils.center(Address, 48) + "\n");

                        Address="";
                        if(crCompany.getString(8).trim().length()>0)
                            Address=crCompany.getString(8).trim();
                        if(crCompany.getString(9).trim().length()>0) {
                            if (Address.trim().length() > 0)
                                Address += "," + crCompany.getString(9).trim();
                            else
                                Address = crCompany.getString(9).trim();
                        }
                        if (Address.trim().length() > 0)
                            sb.append(StringUtils.center(Address, 48) + "\n");


                        if (crCompany.getString(10).trim().length() > 0)
                            sb.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");

                        if (crCompany.getString(12).trim().length() > 0)
                            sb.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");

                        if (permissions.EXCS == 1) {
                            if (crCompany.getString(39).trim().length() > 0)
                                sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                        }
                        sb.append("\n");
                    }
                    else {
                        if (dbUtils.w0().length() > 0)
                            sb.append(StringUtils.center(dbUtils.w0(), 48) + "\n");
                    }



                    sb.append(StringUtils.center("RECEIPT", 48) + "\n");
                    // seperator is appended as it is, so it has to carry its own line break.
                    sb.append(seperator);

                    sb.append("NO." + cr.getString(0) + "\n");

                    // The date is left-aligned in 24 columns and the time right-aligned in 24,
                    // which puts the time at column 48.
                    sb.append(String.format("%-24s", "DATE " + cr.getString(1)) );
                    sb.append(String.format("%24s", "TIME " + cr.getString(2)) + "\n");

                    sb.append(seperator);

                    sb.append(String.format("%-10s","Customer : "));
                    sb.append(cr.getString(5) + "\n");
                    if (cr.getString(6).trim().length() > 0) {
                        sb.append(String.format("%-10s",""));
                        sb.append(cr.getString(6) + "\n");
                    }
                    if (cr.getString(7).trim().length() > 0) {
                        sb.append(String.format("%-10s",""));
                        sb.append(cr.getString(7) + "\n");
                    }
                    if (cr.getString(8).trim().length() > 0) {
                        sb.append(String.format("%-10s",""));
                        sb.append(cr.getString(8) + "\n");
                    }
                    if (cr.getString(11).trim().length() > 0) {
                        sb.append(String.format("%-10s",permissions.gstTax == 1 ? "GSTIN " : trnLabel));
                        sb.append(cr.getString(11) + "\n");
                    }

                    sb.append(seperator);
                    sb.append("Received By : " + cr.getString(13) + "\n");
                    // Mode is 'Cash' when RMode is 'Cash', and otherwise it is the account name.
                    // Cheque and bank lines are printed for every mode except Cash and UPI,
                    // matched after trimming.
                    if(!(cr.getString(13).trim().equals("Cash") || cr.getString(13).trim().equals("UPI"))) {
                        sb.append(" Cheque No     : " + cr.getString(16) + "\n");
                        sb.append(" Cheque Date   : " + cr.getString(15) + "\n");
                        sb.append(" Bank Name     : " + cr.getString(17) + "\n");
                        sb.append(" Branch Name   : " + cr.getString(18) + "\n");
                    }
                    sb.append(seperator);

                    sb.append(String.format("%-12s","Amount"));
                    // The pattern is built from currencyNOD. With 2 it becomes "%.2f", so 1234.5
                    // prints as "1234.50", right-aligned in 36 columns after a 12-column label (12
                    // + 36 = 48).
                    sb.append(String.format("%36s", String.format("%."+currencyNOD+"f", cr.getDouble(3))) + "\n");

                    if(dbUtils.x() && cr.getDouble(20)!=0)
                    {
                        sb.append(String.format("%-12s","Discount"));
                        // The discount is negated for display, so a stored 50 prints as "-50.00".
                        sb.append(String.format("%36s", String.format("%."+currencyNOD+"f", (cr.getDouble(20)*-1))) + "\n");
                        sb.append(String.format("%-12s","Coll.Amt"));
                        sb.append(String.format("%36s", String.format("%."+currencyNOD+"f", cr.getDouble(21))) + "\n");
                    }


                    if (permissions.BWR == 1 && dbUtils.n2()) {

                        // Only detail rows whose MID equals this receipt's _id are listed. The
                        // header and separator are written only when at least one row exists.
                        Cursor crItems = db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?",
                                new String[]{String.valueOf(ID)});
                        if (crItems != null) {
                            if (crItems.getCount() > 0) {

                                sb.append("\n" + String.format("%-12s","References") + "\n");
                                sb.append(String.format("%-16s","Bill-No"));
                                sb.append(String.format("%12s","B-Amt"));
                                sb.append(String.format("%10s","Pending"));

                                sb.append(String.format("%10s","Collection") + "\n");
                                sb.append(seperator);
                                for (int i = 0; i < crItems.getCount(); i++) {
                                    crItems.moveToPosition(i);

                                    sb.append(String.format("%-16s", crItems.getString(3).trim()));

                                    // Each amount prints as its absolute value. The sign is
                                    // carried by a string-resource prefix, one for negative and
                                    // one for positive, and zero gets no prefix. The widths 16 +
                                    // 12 + 10 + 10 add up to 48, but %s never truncates, so a long
                                    // bill number or amount pushes the later columns right.
                                    if (crItems.getDouble(4) < 0)
                                        sb.append(String.format("%12s", getResources().getString(2131886906) + String.format("%."+currencyNOD+"f", (crItems.getDouble(4) * -1))));
                                    else if (crItems.getDouble(4) > 0)
                                        sb.append(String.format("%12s", getResources().getString(2131886905) + String.format("%."+currencyNOD+"f", crItems.getDouble(4))));
                                    else
                                        sb.append(String.format("%12s", String.format("%."+currencyNOD+"f", crItems.getDouble(4))));

                                    if (crItems.getDouble(5) < 0)
                                        sb.append(String.format("%10s", getResources().getString(2131886906) + String.format("%."+currencyNOD+"f", (crItems.getDouble(5) * -1))));
                                    else if (crItems.getDouble(5) > 0)
                                        sb.append(String.format("%10s",getResources().getString(2131886905) + String.format("%."+currencyNOD+"f", crItems.getDouble(5))));
                                    else
                                        sb.append(String.format("%10s", String.format("%."+currencyNOD+"f", crItems.getDouble(5))));

                                    if (crItems.getDouble(6) < 0)
                                        sb.append(String.format("%10s", getResources().getString(2131886906) + String.format("%."+currencyNOD+"f", (crItems.getDouble(6) * -1))) + "\n");
                                    else if (crItems.getDouble(6) > 0)
                                        sb.append(String.format("%10s",getResources().getString(2131886905) + String.format("%."+currencyNOD+"f", crItems.getDouble(6))) + "\n");
                                    else
                                        sb.append(String.format("%10s", String.format("%."+currencyNOD+"f", crItems.getDouble(6))) + "\n");
                                }

                                sb.append(seperator);
                            }
                            crItems.close();
                        }
                    }

                    if(dbUtils.R1()) {
                        sb.append("\n");
                        sb.append(String.format("%-12s", "Prev.Balance"));
                        sb.append(String.format("%6s", ":"));
                        double tBalance = dbUtils.m(cr.getInt(4), Type, ID);
                        double tfBalance = dbUtils.a(cr.getInt(4), Type, ID);
                        // Here the sign resource follows the number rather than coming before it.
                        // The label, colon and value fill 12 + 6 + 30 = 48 columns.
                        if (tBalance < 0)
                            sb.append(String.format("%30s", String.format("%."+currencyNOD+"f", tBalance * -1) + " " + getResources().getString(2131886906)) + "\n");
                        else if (tBalance > 0)
                            sb.append(String.format("%30s", String.format("%."+currencyNOD+"f", tBalance) + " " + getResources().getString(2131886905)) + "\n");
                        else
                            sb.append(String.format("%30s", String.format("%."+currencyNOD+"f", tBalance)) + "\n");

                        sb.append(String.format("%-12s", "Balance"));
                        sb.append(String.format("%6s", ":"));
                        if (tfBalance < 0)
                            sb.append(String.format("%30s", String.format("%."+currencyNOD+"f", tfBalance * -1) + " " + getResources().getString(2131886906)) + "\n");
                        else if (tfBalance > 0)
                            sb.append(String.format("%30s", String.format("%."+currencyNOD+"f", tfBalance) + " " + getResources().getString(2131886905)) + "\n");
                        else
                            sb.append(String.format("%30s", String.format("%."+currencyNOD+"f", tfBalance)) + "\n");
                    }


                    if(dbUtils.K1()) {
                        if(cr.getString(19).trim().length()>0){
                            sb.append("\n");
                            // This line ends without a newline, so whatever comes next starts with
                            // its own "\n".
                            sb.append("Narration : " + cr.getString(19).trim());
                        }
                    }

                    if (dbUtils.M2()) {
                        sb.append("\n");
                        sb.append(String.format("%-24s", "Recvd By:" + dbUtils.D2()) );
                        sb.append(String.format("%-24s", "Issued By:") + "\n");

                        sb.append(String.format("%-24s", "Mob:" + dbUtils.E2()) );
                        sb.append(String.format("%-24s", "Mob:") + "\n");

                        sb.append(String.format("%-24s", "SIGN:"));
                        sb.append(String.format("%-24s", "SIGN:") + "\n");
                    }

                    if(dbUtils.e2()) {
                        sb.append("\n");
                        // This is the time of printing, not the voucher time shown above.
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }

                }
                cr.close();
            }

            // The text is copied into forcheck only after every section has been written. An
            // exception part way through never leaves half a receipt in forcheck.
            forcheck.append(sb);
            sb.delete(0,sb.length());
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
        return true;
    }
}
