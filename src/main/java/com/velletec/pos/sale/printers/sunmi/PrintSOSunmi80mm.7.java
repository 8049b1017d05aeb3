package com.velletec.pos.sale.printers.sunmi;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;

public class PrintSOSunmi80mm extends BaseActivity implements View.OnClickListener {

    private TextView tvMessage;

    private Cursor crCompany = null;
    private int currencyNOD = 2;
    StringBuilder forcheck=new StringBuilder();
    private ApplicationPermissions permissions;
    private String seperator="";

    /*
     * Builds the receipt report text for the selected date range and payment mode
     * and stores it in the forcheck buffer.
     */
    private boolean creatReceiptReportData() {
        // forcheck is cleared first so a repeated call never appends to an earlier report.
        StringBuilder msgdata=new StringBuilder();
        forcheck.delete(0,forcheck.length());
        try {
            String mode = getIntent().getStringExtra("FILTER");
            int xreq=getIntent().getIntExtra("XREQUEST",0);
            int lid=getIntent().getIntExtra("LID",0);
            String lname=getIntent().getStringExtra("LNAME");
            String fromDate=getIntent().getStringExtra("FROMDATE");
            String toDate=getIntent().getStringExtra("TODATE");

            String filter="";
            if(xreq==1) {
                if (lid > 0) {
                    filter=" AND PartyID="+lid+" ";
                } else  {
                    // quotes are doubled so the name cannot break out of the SQL literal
                    filter=" AND Party='" + String.valueOf(lname).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
                }
            }
            else {
                // LIKE '%%' matches any non-null string, so this keeps only rows where VoucherNo
                // or Party is not null.
                filter=" AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
            }


            String gsw=" ";
            if(permissions.GSW==1) {
                gsw=" AND Godown='" + String.valueOf(BaseActivity.dbUtils.getGodownName()).replace("'", "''") + "' COLLATE NOCASE";
            }

            String rmode="";
            // A missing FILTER extra makes mode null, and switching on a null String throws; the
            // catch below then shows the error and the method returns false.
            switch (mode)
            {
                case "CASH" : rmode=" AND RMode='Cash' ";break;
                case "CHEQUE" : rmode=" AND RMode='Cheque' ";break;
                case "UPI" : rmode=" AND RMode='UPI' ";break;
                default:rmode=" ";
            }


            // The row loop reads columns by position (2 date, 3 VoucherNo, 4 party, 5 amount, 7
            // mode, 8 discount, 9 received), so reordering this select list shifts every printed
            // field.
            String strQry="SELECT pm._id,pm._id as ID," +
                    "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo," +
                    "Party as LedgerName,VoucherAmount,Status,RMode as Mode,ifnull(Discount,0.0) as RecDiscount," +
                    "ifnull(ReceivedAmt,0.0) as RecCAmt FROM ReceiptMaster pm " +
                    " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=?" +
                    " and UserId=? "+filter+rmode+gsw+""+" ORDER BY pm._id desc";

            // Both bounds are inclusive, and date() yields YYYY-MM-DD text, so fromDate and toDate
            // must use that format for the string comparison to hold.
            Cursor cr=db.rawQuery(strQry,new String[]{fromDate, toDate,
                    BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getUserId()});

            // Totals use the same WHERE pieces as the row query, so the Total line always matches
            // the rows listed beneath it.
            Cursor crTot=db.rawQuery("SELECT SUM(VoucherAmount),SUM(1)," +
                    "SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm " +
                    " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=?" +
                    " and UserId=? "+filter+rmode+gsw,new String[]{fromDate, toDate, BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getUserId()});


            // One row per RMode gives the per-mode subtotal lines, in the same column layout as
            // Total.
            Cursor crType=db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1)," +
                    "SUM(ifnull(Discount,0.0)) as DiscTot,SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm " +
                    " WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=?" +
                    " and UserId=? "+filter+rmode+gsw+" GROUP BY RMode ORDER BY RMode",new String[]
                    {fromDate, toDate, BaseActivity.dbUtils.getCompanyId(), BaseActivity.dbUtils.getUserId()});

            // Header and tables are written only when rows exist; an empty result still returns
            // true with forcheck left empty.
            if(cr!=null)
            {
                if(cr.getCount()>0)
                {
                    msgdata.delete(0,msgdata.length());
                    // crCompany must already be loaded; a null in any column read here throws on
                    // trim and is reported through tvMessage.
                    crCompany.moveToPosition(0);
                    // Every line is laid out for 48 characters, e.g. 6+15+10+17 and 12+21+15 both
                    // sum to 48.
                    msgdata.append(StringUtils.center(crCompany.getString(3),48)+"\n");
                    if(crCompany.getString(4).trim().length()>0) msgdata.append(StringUtils.center(crCompany.getString(4),48)+"\n");
                    if(crCompany.getString(5).trim().length()>0) msgdata.append(StringUtils.center(crCompany.getString(5),48)+"\n");
                    if(crCompany.getString(6).trim().length()>0) msgdata.append(StringUtils.center(crCompany.getString(6),48)+"\n");
                    if(crCompany.getString(7).trim().length()>0) msgdata.append(StringUtils.center("PIN "+crCompany.getString(7),48)+"\n");

                    // Joins two non-empty parts with a comma, e.g. "A" and "B" give "A,B", and a
                    // single part prints alone.
                    String address="";
                    if(crCompany.getString(16).trim().length()>0) address=crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0) {
                        if(address.trim().length()>0) address+=","+crCompany.getString(18).trim();
                        else address=crCompany.getString(18).trim();
                    }

                    if(address.trim().length()>0) msgdata.append(StringUtils.center(address,48)+"\n");

                    address="";
                    if(crCompany.getString(8).trim().length()>0) address=crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0) {
                        if(address.trim().length()>0) address+=","+crCompany.getString(9).trim();
                        else address=crCompany.getString(9).trim();
                    }

                    if(address.trim().length()>0) msgdata.append(StringUtils.center(address,48)+"\n");
                    if(crCompany.getString(10).trim().length()>0) msgdata.append(StringUtils.center(crCompany.getString(10).trim(),48)+"\n");

                    if(crCompany.getString(12).trim().length()>0) {
                        address="";
                        // The tax-number label follows the gstTax setting.
                        address +=(permissions.gstTax==1?"GSTIN ":"TRN ");
                        address +=crCompany.getString(12).trim();
                        msgdata.append(StringUtils.center(address,48)+"\n");
                    }

                    if(permissions.EXCS==1)
                    {
                        if(crCompany.getString(39).trim().length()>0)
                        {
                            msgdata.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),48)+"\n");
                        }
                    }

                    msgdata.append("\n");
                    msgdata.append(StringUtils.center("RECEIPT REPORT",48)+"\n");

                    msgdata.append(seperator);

                    msgdata.append("Godown : "+BaseActivity.dbUtils.getGodownName()+"\n");

                    msgdata.append("MODE : "+mode+"\n");
                    // The width only pads; a longer date range or name is printed in full and may
                    // wrap.
                    msgdata.append(String.format("%-42s", "DATE : "+fromDate+" to "+toDate)+"\n");
                    // A missing LNAME extra makes lname null, and trim then throws into the catch
                    // below.
                    if(lname.trim().length()>0) {
                        msgdata.append(String.format("%-42s", "LNAME : " + lname)+"\n");
                    }

                   
                    msgdata.append(String.format("%-6s", ""));
                    msgdata.append(String.format("%-15s", "Particulars"));
                    msgdata.append(String.format("%10s", "Count"));
                    msgdata.append(String.format("%17s","Amount")+"\n");

                    if(BaseActivity.dbUtils.isDiscountEnabled())
                    {
                        msgdata.append(String.format("%-6s", ""));
                        msgdata.append(String.format("%-15s", ""));
                        msgdata.append(String.format("%10s", "Discount"));
                        msgdata.append(String.format("%17s","Col.Amount")+"\n");
                    }

                    crTot.moveToPosition(0);
                    msgdata.append(String.format("%-6s", ""));
                    msgdata.append(String.format("%-15s", "Total"));
                    msgdata.append(String.format("%10s", crTot.getString(1)));
                    // The precision is built into the pattern, e.g. currencyNOD 2 gives "%.2f",
                    // printing 12.5 as "12.50".
                    msgdata.append(String.format("%17s",String.format("%."+currencyNOD+"f",
                            crTot.getDouble(0)))+"\n");

                    if(BaseActivity.dbUtils.isDiscountEnabled())
                    {
                        // Twenty-one blanks span the 6 and 15 columns, so Discount lands under
                        // Count and Col.Amount under Amount.
                        msgdata.append(String.format("%-21s", ""));
                        msgdata.append(String.format("%10s",String.format("%."+currencyNOD+"f",
                                crTot.getDouble(2))));
                        msgdata.append(String.format("%17s",String.format("%."+currencyNOD+"f",
                                crTot.getDouble(3)))+"\n");
                    }

                    crTot.moveToPosition(1);
                    if(crType!=null)
                    {
                        for (int i = 0; i < crType.getCount(); i++)
                        {
                            crType.moveToPosition(i);
                            msgdata.append(String.format("%-6s", ""));
                            msgdata.append(String.format("%-15s", crType.getString(0)));
                            msgdata.append(String.format("%10s", crType.getString(2)));
                            msgdata.append(String.format("%17s",String.format("%."+currencyNOD+"f",
                                    crType.getDouble(1)))+"\n");

                            if(BaseActivity.dbUtils.isDiscountEnabled())
                            {
                                msgdata.append(String.format("%-21s", ""));
                                msgdata.append(String.format("%10s",String.format("%."+currencyNOD+"f",
                                        crType.getDouble(3))));
                                msgdata.append(String.format("%17s",String.format("%."+currencyNOD+"f",
                                        crType.getDouble(4)))+"\n");
                            }
                        }
                        crType.close();
                    }
                    msgdata.append(seperator);

                    // With xreq 1 every row has the same party, so only the mode is shown;
                    // otherwise party (40) and mode (8) fill the 48 columns.
                    if(xreq==1) msgdata.append(String.format("%-42s", "Mode")+"\n");
                    else {
                        msgdata.append(String.format("%-40s", "Party"));
                        msgdata.append(String.format("%8s", "Mode")+"\n");
                    }

                    msgdata.append(String.format("%-12s", "DATE"));
                    msgdata.append(String.format("%-21s", "VchNo"));
                    msgdata.append(String.format("%15s","Amount")+"\n");

                    if(BaseActivity.dbUtils.isDiscountEnabled())
                    {
                        // 12+15+21 keeps the discount row at the same 48-column width as the
                        // DATE/VchNo/Amount row above.
                        msgdata.append(String.format("%-12s", ""));
                        msgdata.append(String.format("%15s","Discount"));
                        msgdata.append(String.format("%21s","Col.Amount")+"\n");
                    }


                    msgdata.append(seperator);
                    for (int k = 0; k < cr.getCount(); k++)
                    {
                        cr.moveToPosition(k);
                        if(xreq==1) {
                            msgdata.append(String.format("%-42s", cr.getString(7).trim())+"\n");
                        }
                        else {
                            msgdata.append(String.format("%-40s", cr.getString(4).trim()));
                            msgdata.append(String.format("%8s", cr.getString(7).trim())+"\n");
                        }
                        msgdata.append(String.format("%-12s", cr.getString(2).trim()));
                        msgdata.append(String.format("%-21s", cr.getString(3).trim()));
                        msgdata.append(String.format("%15s",String.format("%."+currencyNOD+"f",
                                cr.getDouble(5)))+"\n");

                        if(BaseActivity.dbUtils.isDiscountEnabled())
                        {
                            msgdata.append(String.format("%-12s", ""));
                            msgdata.append(String.format("%15s",String.format("%."+currencyNOD+"f",
                                    cr.getDouble(8))));
                            msgdata.append(String.format("%21s",String.format("%."+currencyNOD+"f",
                                    cr.getDouble(9)))+"\n");
                        }

                    }
                    msgdata.append(seperator);
                }
                cr.close();
            }

            // Only forcheck keeps the text after the return.
            forcheck.append(msgdata);
            msgdata.delete(0,msgdata.length());

            return true;
        }
        catch (Exception ex)
        {
            // Any failure while building is shown to the user, and false tells the caller there is
            // no report.
            tvMessage.setText(ex.toString());
        }
        return false;

    }

}
