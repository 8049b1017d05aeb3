package com.velletec.pos.sale.printers.ngxprinter;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;
import app.printer.bluetooth.BluetoothPrinter;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

public class PrinterNgx2InchActivity extends BaseActivity implements View.OnClickListener {
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;

    private Typeface tf;
    private String seperator="";
    private  ApplicationPermissions permissions;
    private int currencyNOD = 2;

    private Cursor crCompany=null;

    private TextView tvMessage;

    // Builds the sales report for the intent's filter and date range and sends it to the printer.
    private boolean creatSalesReportData()
    {
        StringBuilder sb=new StringBuilder();

        try
        {
            String strFilter=getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST",0);
            String strCondition=" ";
            int lid=getIntent().getIntExtra("LID",0);
            String strLname=getIntent().getStringExtra("LNAME");
            String strFdate=getIntent().getStringExtra("FROMDATE");
            String strTdate=getIntent().getStringExtra("TODATE");
            String strSearch=" ";

            // XREQUEST 1 limits the report to one party: by PartyID when LID is positive, else by
            // LNAME. The name has each single quote doubled so it fits inside the SQL literal, so
            // O'Neil becomes O''Neil.
            if(xRequest==1)
            {
                if(lid>0)
                    strSearch =" AND PartyID="+lid+" ";
                else
                    strSearch =" AND Party='"+ String.valueOf(strLname).replace("'", "''") +"' AND (VoucherNo like '%%' OR Party like '%%') ";
            }
            else
                strSearch =" AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";

            String strGSW="";
            // With the GSW permission only the current godown's sales are included, and the godown
            // name is compared case-insensitively.
            if(permissions.GSW==1)
                strGSW=" AND Godown='"+ String.valueOf(dbUtils.getGodown()).replace("'", "''") +"' COLLATE NOCASE";
            else
                strGSW=" ";

            // A FILTER other than CASH or CREDIT leaves the condition blank, so every sales mode
            // is included. A missing FILTER makes the switch throw, which the catch below turns
            // into a false result.
            switch (strFilter)
            {
                case "CASH":
                    strCondition=" AND SalesMode='Cash' ";
                    break;
                case "CREDIT":
                    strCondition=" AND SalesMode='Credit' ";
                    break;
            }
            // date() yields YYYY-MM-DD text, so FROMDATE and TODATE must use that form for the
            // range to compare correctly. Cash sales show EnteredName as the party unless it is
            // blank.
            Cursor crSales=db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+strSearch+strCondition+strGSW+" ORDER BY _id desc",new String[]{strFdate,strTdate, dbUtils.getCompanyId(), dbUtils.getUserId()});


            // SUM(1) counts the matching vouchers, giving the total count beside the total amount.
            Cursor crSummary=db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+strSearch+strCondition+strGSW+" ORDER BY _id desc",new String[]{strFdate,strTdate, dbUtils.getCompanyId(), dbUtils.getUserId()});

            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+strSearch+strCondition+strGSW+" ORDER BY _id desc) GROUP BY Unit",new String[]{strFdate,strTdate, dbUtils.getCompanyId(), dbUtils.getUserId()});

            // One row per sales mode, ordered by mode name, holding that mode's amount and voucher
            // count.
            Cursor crMode=db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+strSearch+ strCondition +strGSW+" GROUP BY SalesMode ORDER BY SalesMode",new String[]{strFdate,strTdate, dbUtils.getCompanyId(), dbUtils.getUserId()});

            // When no sale matches, nothing is printed and the method still returns true.
            if(crSales!=null)
            {
                if(crSales.getCount()>0)
                {
                    sb.delete(0,sb.length());

                    // crCompany must already be open with at least one row. Its fields are read by
                    // column position, so the column order of that query must not change.
                    crCompany.moveToPosition(0);

                    TextPaint textPaint = new TextPaint();
                    textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    textPaint.setTextSize(24);
                    textPaint.setColor(Color.BLACK);

                    this.mBtp.printLine("\n");

                    String strCompany=crCompany.getString(3)+"\n";

                    this.mBtp.addText(strCompany, Layout.Alignment.ALIGN_CENTER,textPaint);

                    this.mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER,textPaint);

                    sb.delete(0,sb.length());

//**************************************************************************************
                    if(crCompany.getString(4).trim().length()>0)
                        sb.append(crCompany.getString(4)+"\n");
                    if(crCompany.getString(5).trim().length()>0)
                        sb.append(crCompany.getString(5)+"\n");
                    if(crCompany.getString(6).trim().length()>0)
                        sb.append(crCompany.getString(6)+"\n");
                    if(crCompany.getString(7).trim().length()>0)
                        sb.append("PIN "+crCompany.getString(7)+"\n");

                    {
                        String strLandmarkCity="";
                        if(crCompany.getString(16).trim().length()>0)
                            strLandmarkCity=crCompany.getString(16).trim();

                        // Landmark and city share one line joined by a comma, so "Near Park" and
                        // "Kochi" print as "Near Park,Kochi".
                        if(crCompany.getString(18).trim().length()>0)
                        {
                            if(strLandmarkCity.trim().length()>0)
                                strLandmarkCity=strLandmarkCity+","+crCompany.getString(18).trim();
                            else
                                strLandmarkCity=crCompany.getString(18).trim();
                        }

                        if(strLandmarkCity.trim().length()>0)
                            sb.append(strLandmarkCity+"\n");
                    }
                    {

                        String strEmail="";
                        if(crCompany.getString(8).trim().length()>0)
                            strEmail=crCompany.getString(8).trim();

                        if(crCompany.getString(9).trim().length()>0)
                        {
                            if(strEmail.trim().length()>0)
                                strEmail=strEmail+","+crCompany.getString(9).trim();
                            else
                                strEmail=crCompany.getString(9).trim();
                        }

                        if(strEmail.trim().length()>0)
                            sb.append(strEmail+"\n");
                    }

                    if(crCompany.getString(10).trim().length()>0)
                        sb.append(crCompany.getString(10).trim()+"\n");

                    if(crCompany.getString(12).trim().length()>0)
                    {
                        // The tax number label follows the gstTax permission: GSTIN when it is 1,
                        // TRN otherwise.
                        sb.append((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"\n");
                    }
                    if(permissions.EXCS==1)
                    {
                        if(crCompany.getString(39).trim().length()>0)
                            sb.append("EXCISE NO: "+crCompany.getString(39).trim()+"\n");
                    }

                    sb.append("\n");
                    sb.append("SALES REPORT"+"\n");
//**************************************************************************************

                    textPaint.setTextSize(20);
                    textPaint.setTypeface(Typeface.create(tf, Typeface.NORMAL));

                    this.mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_CENTER,textPaint);

                    sb.delete(0,sb.length());


                    sb.append(seperator);

                    sb.append("Godown : "+ dbUtils.getGodown() + "\n");
                    sb.append("MODE : "+strFilter + "\n");
                    // Column widths in each row add up to the 42-character line: 15+10+17 for the
                    // summary, 34+8 for party and mode, 12+18+12 for the sale line.
                    sb.append(String.format("%-42s", "DATE : "+strFdate +" to "+strTdate )+"\n");
                    if(strLname.trim().length()>0)
                        sb.append(String.format("%-42s", "LNAME : "+strLname)+"\n");

                    //--------------------------------------------------------------------------
                    sb.append(String.format("%-15s", "Particulars"));
                    sb.append(String.format("%10s", "Count"));
                    sb.append(String.format("%17s", "Amount")+"\n");
                    //--------------------------------------------------------------------------
                    crSummary.moveToPosition(0);
                    sb.append(String.format("%-15s", "Total"));
                    sb.append(String.format("%10s", crSummary.getString(1)));
                    // currencyNOD sets the decimal places. With 2, a total of 1234.5 prints as
                    // "1234.50", right-aligned in 17 characters.
                    sb.append(String.format("%17s", String.format("%."+this.currencyNOD+"f",crSummary.getDouble(0)))+"\n");
                    //--------------------------------------------------------------------------
                    crSummary.moveToPosition(1);
                    if(crMode!=null)
                    {
                        for(int i=0;i<crMode.getCount();i++)
                        {
                            crMode.moveToPosition(i);
                            sb.append(String.format("%-15s", crMode.getString(0)));
                            sb.append(String.format("%10s", crMode.getString(2)));
                            sb.append(String.format("%17s", String.format("%."+this.currencyNOD+"f",crMode.getDouble(1)))+"\n");
                        }
                        crMode.close();
                    }
                    //--------------------------------------------------------------------------
                    sb.append(seperator);
                    // With XREQUEST 1 every row belongs to the same party, so the first line of
                    // each sale holds only its mode.
                    if(xRequest==1)
                    {
                        sb.append(String.format("%-34s", "Mode")+"\n");
                    }
                    else
                    {
                        sb.append(String.format("%-34s", "Party"));
                        sb.append(String.format("%8s","Mode") +"\n");
                    }

                    sb.append(String.format("%-12s", "DATE"));
                    sb.append(String.format("%-18s", "VchNo"));
                    sb.append(String.format("%12s", "Amount")+"\n");
                    //--------------------------------------------------------------------------
                    sb.append(seperator);
                    // Each sale takes two printed lines, following the two header lines above.
                    for(int i=0;i<crSales.getCount();i++)
                    {
                        crSales.moveToPosition(i);

                        if(xRequest==1)
                        {
                            sb.append(String.format("%-34s",crSales.getString(7).trim())+"\n");

                        }
                        else
                        {
                            sb.append(String.format("%-34s", crSales.getString(4).trim()));
                            sb.append(String.format("%8s",crSales.getString(7).trim())+"\n");
                        }
                        sb.append(String.format("%-12s", crSales.getString(2).trim()));
                        sb.append(String.format("%-18s", crSales.getString(3).trim()));
                        sb.append(String.format("%12s", (String.format("%."+this.currencyNOD+"f",crSales.getDouble(5))))+"\n");
                    }
                    sb.append(seperator);

                    this.mBtp.addText(sb.toString(), Layout.Alignment.ALIGN_NORMAL,textPaint);

                    sb.delete(0,sb.length());

                    //**************************************************************************************
                }

                crSales.close();
            }
        }catch (Exception ex)
        {
            // Any failure shows the exception text and returns false. Lines already added to the
            // printer before the failure stay added.
            tvMessage.setText(ex.toString());
            return false;
        }
        return  true;
    }
}
