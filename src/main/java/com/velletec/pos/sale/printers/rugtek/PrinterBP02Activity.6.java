package com.velletec.pos.sale.printers.rugtek;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

public class PrinterBP02Activity extends BaseActivity implements View.OnClickListener {

    private String Type;
    /**
     * Used both as the ReceiptMaster _id and as the MID of its ReceiptDetails rows.
     */
    private int ID = 0;
    private TextView tvMessage;
    private StringBuilder forcheck = new StringBuilder();
    private Cursor crCompany = null;
    /**
     * This is appended unchanged between sections, so no divider is printed while it is empty.
     */
    private String seperator="";
    private boolean isEstimate = false;
    /**
     * Decimal places used in every amount format string.
     */
    private int currencyNOD =2;
    private ApplicationPermissions permissions;


    // Builds the plain-text receipt that is sent to the printer, reading the receipt
    // and its references from the database.
    private boolean creatReceiptData()
    {
        // Each label ends with a space so the number can follow it directly.
        String GSTIN = "GSTIN ", TRN = "TRN ";

        StringBuilder sb = new StringBuilder();
        // forcheck is cleared before anything else, so after a failure it stays empty rather than
        // holding an earlier receipt.
        forcheck.delete(0,forcheck.length());
        try
        {

            // Column order matters because later code reads by index: 5 falls back to Party when
            // MailingName is empty, 6 to 8 use ifnull so trim() gets a string, 13 is 'Cash' or the
            // Account name, and 20 and 21 are Discount and ReceivedAmt.
            Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State," +
                    "Case When RMode='Cash' then 'Cash' Else Account End as Mode,Account,chqdate,chqno,Bankname,Brname,Narration,Discount,ReceivedAmt from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            if(cr != null)
            {
                // When no row matches, nothing is appended, yet the method still returns true and
                // forcheck is left empty.
                if(cr.getCount() > 0)
                {
                    sb.delete(0, sb.length());

                    // crCompany must already hold at least one row, and only its first row is
                    // read.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);

                    // For an estimate, the company header is replaced by the single dbUtils.w0()
                    // line, printed only when that line is not empty.
                    if(!isEstimate) {
                        sb.append(StringUtils.center(crCompany.getString(3),42) + "\n");
                        if(crCompany.getString(4).trim().length() > 0)sb.append(StringUtils.center(crCompany.getString(4),42) + "\n");
                        if(crCompany.getString(5).trim().length() > 0)sb.append(StringUtils.center(crCompany.getString(5),42) + "\n");
                        if(crCompany.getString(6).trim().length() > 0)sb.append(StringUtils.center(crCompany.getString(6),42) + "\n");
                        if(crCompany.getString(7).trim().length() > 0)sb.append(StringUtils.center("PIN "+crCompany.getString (7),42) + "\n");
                        // The two company fields are joined with a comma only when both are
                        // present. "A" and "B" give "A,B", one alone prints without a comma, and
                        // if both are empty the line is skipped.
                        String tmpCityPin = "";
                        if(crCompany.getString(16).trim().length() > 0 )tmpCityPin = crCompany.getString(16).trim();
                        if(crCompany.getString(18).trim().length() > 0)
                        {
                            if(tmpCityPin.trim().length() > 0)
                                tmpCityPin = tmpCityPin + "," + crCompany.getString(18).trim();
                            else
                                tmpCityPin = crCompany.getString(18).trim();
                        }
                        if(tmpCityPin.trim().length() > 0)sb.append(StringUtils.center(tmpCityPin,42) + "\n");
                        // The two contact fields are joined the same way, with a comma only when
                        // both are set.
                        String tmpMobNo="";
                        if(crCompany.getString(8).trim().length() > 0)tmpMobNo = crCompany.getString(8).trim();
                        {
                            if(crCompany.getString(9).trim().length() > 0)
                            {
                                if(tmpMobNo.trim().length() > 0)
                                    tmpMobNo = tmpMobNo + "," + crCompany.getString(9).trim();
                                else
                                    tmpMobNo = crCompany.getString(9).trim();
                            }
                        }
                        if(tmpMobNo.trim().length() > 0)sb.append(StringUtils.center(tmpMobNo,42) + "\n");
                        if(crCompany.getString(10).trim().length() > 0)sb.append(StringUtils.center(crCompany.getString(10).trim(),42) + "\n");

                        if(crCompany.getString(12).trim().length() > 0) //GSTIN
                        {
                            // The label depends on permissions.gstTax: 1 gives "GSTIN ", any other
                            // value gives "TRN ".
                            sb.append(StringUtils.center((((permissions.gstTax==1)?GSTIN:TRN)+crCompany.getString(12).trim()),42)
                                    + "\n");
                        }

                        if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0) {
                            sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");
                        }
                        sb.append("\n");
                    }else
                    {
                        if(dbUtils.w0().length() > 0)sb.append(StringUtils.center(dbUtils.w0(),42) + "\n");
                    }
                    sb.append(StringUtils.center("RECEIPT", 42) + "\n");


                    sb.append(seperator);
                    sb.append("NO." + cr.getString(0)+"\n");
                    // The date is left-aligned in 21 characters and the time right-aligned in 21,
                    // so together they fill one 42-character line.
                    sb.append(String.format("%-21s", "DATE " + cr.getString(1)));
                    sb.append(String.format("%21s", "TIME " + cr.getString(2))+"\n");
                    sb.append(seperator);

                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(cr.getString(5) + "\n");
                    if(cr.getString(6).trim().length() > 0)
                    {
                        // Address lines after the first are indented by 10 spaces so they sit
                        // under the customer name.
                        sb.append(String.format("%-10s", ""));
                        sb.append(cr.getString(6) + "\n");
                    }
                    if(cr.getString(7).trim().length() > 0)
                    {
                        sb.append(String.format("%-10s", ""));
                        sb.append(cr.getString(7) + "\n");
                    }
                    if(cr.getString(8).trim().length() > 0)
                    {
                        sb.append(String.format("%-10s", ""));
                        sb.append(cr.getString(8) + "\n");
                    }
                    if(cr.getString(11).trim().length() > 0)
                    {
                        sb.append(String.format("%-10s", ((permissions.gstTax==1?GSTIN:TRN))));
                        sb.append(cr.getString(11) + "\n");
                    }
                    sb.append(seperator);

                    sb.append("Received By : "+cr.getString(13)+"\n");

                    // Mode holds the Account name for anything but cash, so cheque lines are
                    // printed for every account except one named exactly "UPI".
                    if(!(cr.getString(13).trim().equals("Cash") || cr.getString(13).trim().equals("UPI")))
                    {
                        sb.append( " Cheque No     : " + cr.getString(16) + "\n");
                        sb.append( " Cheque Date   : " + cr.getString(15) + "\n");
                        sb.append( " Bank Name     : " + cr.getString(17) + "\n");
                        sb.append( " Branch Name   : " + cr.getString(18) + "\n");
                    }

                    sb.append(seperator);

                    sb.append(String.format("%-12s", "Amount"));
                    // A 12-character label plus a 30-character right-aligned value fills the
                    // 42-character line. With currencyNOD 2, 1500 prints as "1500.00".
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", cr.getDouble(3))) + "\n");

                    // Discount
                    if(dbUtils.x() && cr.getDouble(20) != 0)
                    {
                        sb.append(String.format("%-12s", "Discount"));
                        // The discount is printed negated, so 50 shows as "-50.00" above the
                        // collected amount.
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", cr.getDouble(20)*-1)) + "\n");
                        sb.append(String.format("%-12s", "Coll.Amt"));
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", cr.getDouble(21))) + "\n");
                    }

                    // Bill references
                    if(permissions.BWR == 1 && dbUtils.n2())
                    {
                        String SqlRef = "SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM ReceiptDetails WHERE MID=?";
                        // Reference rows are linked to the receipt only through MID equal to ID.
                        Cursor crRef = db.rawQuery(SqlRef, new String[]{String.valueOf(ID)});
                        if (crRef != null) {
                            if (crRef.getCount() > 0) {

                                sb.append("\n"+String.format("%-12s", "References")+"\n");
                                sb.append(String.format("%-42s", "Bill-No")+"\n");
                                // The column widths 16 + 13 + 13 add up to the 42-character line.
                                // The bill name gets a full line of its own above them.
                                sb.append(String.format("%16s", "B-Amt"));
                                sb.append(String.format("%13s", "Pending"));
                                sb.append(String.format("%13s", "Collection")+"\n");
                                sb.append(seperator);

                                for (int refIndex = 0; refIndex < crRef.getCount(); refIndex++) {


                                    crRef.moveToPosition(refIndex);

                                   sb.append(String.format("%-42s", crRef.getString(3).trim())+"\n");

                                    // Negative amounts are printed as their magnitude after one
                                    // resource string and positive ones after another; zero gets
                                    // no marker. For example, -250 prints the first string
                                    // followed by "250.00".
                                    if (crRef.getDouble(4) < 0) {
                                        sb.append(String.format("%16s", getResources().getString(2131886906) + String.format("%." + currencyNOD + "f", crRef.getDouble(4) * -1)));
                                    } else if (crRef.getDouble(4) > 0) {
                                        sb.append(String.format("%16s", getResources().getString(2131886905) + String.format("%." + currencyNOD + "f", crRef.getDouble(4))));
                                    } else {
                                        sb.append(String.format("%16s", String.format("%." + currencyNOD + "f", crRef.getDouble(4))));
                                    }

                                    if (crRef.getDouble(5) < 0) {
                                        sb.append(String.format("%13s", getResources().getString(2131886906) + String.format("%." + currencyNOD + "f", crRef.getDouble(5) * -1)));
                                    } else if (crRef.getDouble(5) > 0) {
                                        sb.append(String.format("%13s", getResources().getString(2131886905) + String.format("%." + currencyNOD + "f", crRef.getDouble(5))));
                                    } else {
                                        sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crRef.getDouble(5))));
                                    }

                                    if (crRef.getDouble(6) < 0) {
                                        sb.append(String.format("%13s", getResources().getString(2131886906) + String.format("%." + currencyNOD + "f", crRef.getDouble(6) * -1))+"\n");
                                    } else if (crRef.getDouble(6) > 0) {
                                        sb.append(String.format("%13s", getResources().getString(2131886905) + String.format("%." + currencyNOD + "f", crRef.getDouble(6)))+"\n");
                                    } else {
                                        sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crRef.getDouble(6))) + "\n");
                                    }
                                }
                                sb.append(seperator);
                            }
                            crRef.close();
                        }
                    }

                    // Balance
                    if(dbUtils.R1())
                    {
                        sb.append("\n");
                        sb.append(String.format("%-15s", "Prev.Balance"));
                        sb.append(String.format("%1s", ":"));
                        // Both figures come from dbUtils with the party from column 4, the Type
                        // field and this receipt's ID.
                        double Balance = dbUtils.m(cr.getInt(4), Type, ID);
                        double TotalBal = dbUtils.a(cr.getInt(4), Type, ID);
                        // Here the same two resource strings follow the number after a space
                        // instead of preceding it. The widths 15 + 1 + 26 add up to the
                        // 42-character line.
                        if (Balance < 0) {
                            sb.append(String.format("%26s", String.format("%." + currencyNOD + "f", Balance * -1) + " " +getResources().getString(2131886906)) + "\n");
                        } else if (Balance > 0) {
                            sb.append(String.format("%26s", String.format("%." + currencyNOD + "f", Balance) +  " "+ getResources().getString(2131886905))+ "\n");
                        } else {
                            sb.append(String.format("%26s", String.format("%." + currencyNOD + "f", Balance)) + "\n");
                        }
                        sb.append(String.format("%-15s", "Balance"));
                        sb.append(String.format("%1s", ":"));
                        if (TotalBal < 0) {
                            sb.append(String.format("%26s", String.format("%." + currencyNOD + "f", TotalBal * -1) +  " "+ getResources().getString(2131886906)) + "\n");
                        } else if (TotalBal > 0) {
                            sb.append(String.format("%26s", String.format("%." + currencyNOD + "f", TotalBal)+  " "+ getResources().getString(2131886905)) + "\n");
                        } else {
                            sb.append(String.format("%26s", String.format("%." + currencyNOD + "f", TotalBal)) + "\n");
                        }
                    }

                    // Narration
                    if (dbUtils.K1())
                    {
                        if( cr.getString(19).trim().length() > 0)
                        {
                            sb.append("\n");
                            // The narration line does not end with a newline.
                            sb.append("Narration : " + cr.getString(19).trim());
                        }
                    }

                    // Signature block
                    if (dbUtils.M2())
                    {
                        sb.append("\n");
                        // Both signature columns are 21 characters wide, giving two side-by-side
                        // blocks across the 42-character line.
                        sb.append(String.format("%-21s", "Issuded By:" +  dbUtils.D2()));
                        sb.append(String.format("%-21s", "Recvd By:") + "\n");
                        sb.append(String.format("%-21s", "Mob:"+  dbUtils.E2()));
                        sb.append(String.format("%-21s", "Mob:")+"\n");
                        sb.append(String.format("%-21s", "SIGN:"));
                        sb.append(String.format("%-21s", "SIGN:")+"\n");
                    }
                    // Print time
                    if (dbUtils.e2())
                    {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }

                }
                cr.close();
            }

            // The text reaches forcheck only after every section has been built, so a caller never
            // sees a half-built receipt.
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        }
        catch(Exception ex)
        {
            // Any exception ends the build: its text is shown in tvMessage and the method returns
            // false.
            tvMessage.setText(ex.toString());
        }
        return false;
    }

}
