package com.velletec.pos.sale.printers.epson;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

/**
 * Queues Epson ePOS2 print commands for ledger statement and order reports using data from the
 * local database.
 */
public class PrinterEpsonTMP20Activity extends BaseActivity implements View.OnClickListener, ReceiveListener{

    /**
     * Shared printer whose command buffer both report builders append to. It must already exist
     * before either builder runs, since neither checks it for null. Nothing here sends the buffer,
     * so printing happens elsewhere.
     */
    public static Printer mPrinter = null;

    private TextView tvMessage;

    private ApplicationPermissions permissions;

    /**
     * Appended as-is with no newline added, so it must carry its own line break. The empty default
     * prints nothing.
     */
    private String seperator="";
    private Cursor crCompany=null;

    /**
     * Number of decimal places used for every printed amount.
     */
    private int currencyNOD=2;

    /**
     * Stays null when no logo is loaded, which skips the logo.
     */
    private Bitmap logoimg=null;



    /**
     * Builds the ledger statement from intent extras and LedgerStatementMaster rows for the date
     * range. Returns false only when an exception occurs.
     */
    private boolean creatLSReportData() {
        StringBuilder textData = new StringBuilder();
        try {
            String mode=getIntent().getStringExtra("FILTER");
            String lname=getIntent().getStringExtra("LNAME");
            String fdate=getIntent().getStringExtra("FROMDATE");
            String tdate=getIntent().getStringExtra("TODATE");
            double obal=getIntent().getDoubleExtra("OPENINGBAL", 0);
            getIntent().getDoubleExtra("CURRENTBAL", 0);
            double fbal=getIntent().getDoubleExtra("CLOSINGBAL", 0);
            double crtot=getIntent().getDoubleExtra("CRTOTAL", 0);
            double drtot=getIntent().getDoubleExtra("DRTOTAL", 0);

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            // quotes are doubled so the values stay SQL string literals
            String prf="Select '"+String.valueOf(lname).replace("'", "''")+"','"+String.valueOf(fdate).replace("'", "''")+"','"+String.valueOf(tdate).replace("'", "''")+"'";
            // This SELECT has no FROM clause, so it yields exactly one row echoing the three
            // values. The print block below therefore runs whenever the query itself succeeds.
            Cursor crPrf=BaseActivity.db.rawQuery(prf, null);

            String sql="SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance " +
                    "FROM LedgerStatementMaster  WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate";
            // The filter is wrapped in % on both sides, so it matches anywhere in VchNo or
            // VchType.
            Cursor mCursor=db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.T(),"%"+mode+"%","%"+mode+"%"});
            if(crPrf!=null)
            {
                if(crPrf.getCount() >0)
                {
                    textData.delete(0, textData.length());

                    // Company details are read by column position (3 to 39), so the query that
                    // fills crCompany must keep that column order. It must also return at least
                    // one row.
                    this.crCompany.moveToPosition(0);
                    crPrf.moveToPosition(0);

                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);

                    // The logo needs D1() true, a loaded bitmap and a non-empty O(). Any failure
                    // while adding it is swallowed so the text still prints.
                    if(dbUtils.D1() && logoimg!=null && dbUtils.O().length()>0)
                    {
                        try {
                            mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The company name prints at double width and height with emphasis. Size is
                    // reset to 1x1 before the address lines.
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addText(this.crCompany.getString(3)+"\n");

                    mPrinter.addTextSize(1, 1);

                    if(this.crCompany.getString(4).trim().length()>0)
                    {
                        textData.append(this.crCompany.getString(4)+"\n");
                    }

                    if(this.crCompany.getString(5).trim().length()>0)
                    {
                        textData.append(this.crCompany.getString(5)+"\n");
                    }

                    if(this.crCompany.getString(6).trim().length()>0)
                    {
                        textData.append(this.crCompany.getString(6)+"\n");
                    }

                    if(this.crCompany.getString(7).trim().length()>0)
                    {
                        textData.append("PIN "+this.crCompany.getString(7)+"\n");
                    }

                    String phones="";

                    // Joins columns 16 and 18 with a comma, skipping blanks. For example "123" and
                    // "456" give "123,456", and only 18 set gives "456".
                    if(this.crCompany.getString(16).trim().length()>0){phones=this.crCompany.getString(16).trim();}
                    if(this.crCompany.getString(18).trim().length()>0){ if(phones.trim().length()>0){phones=phones+","+this.crCompany.getString(18).trim(); }else{phones=this.crCompany.getString(18).trim();}}

                    if(phones.trim().length()>0)
                    {
                        textData.append(phones+"\n");
                    }


                    phones="";

                    // Columns 8 and 9 are joined with the same rule as the first pair.
                    if(this.crCompany.getString(8).trim().length()>0){phones=this.crCompany.getString(8).trim();}
                    if(this.crCompany.getString(9).trim().length()>0){ if(phones.trim().length()>0){phones=phones+","+this.crCompany.getString(9).trim(); }else{phones=this.crCompany.getString(9).trim();}}

                    if(phones.trim().length()>0)
                    {
                        textData.append(phones+"\n");
                    }

                    if(this.crCompany.getString(10).trim().length()>0)
                    {
                        textData.append(this.crCompany.getString(10).trim()+"\n");
                    }

                    if(this.crCompany.getString(12).trim().length()>0)
                    {
                        // The tax number is labelled GSTIN when gstTax is 1 and TRN otherwise.
                        textData.append((permissions.gstTax==1?"GSTIN ":"TRN ")+this.crCompany.getString(12).trim()+"\n");
                    }

                    // The excise number prints only when EXCS is 1 and column 39 is not blank.
                    if(permissions.EXCS==1 && this.crCompany.getString(39).trim().length()>0){ textData.append("EXCISE NO :"+this.crCompany.getString(39).trim()+"\n"); }

                    textData.append("\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);

                    textData.append("LEDGER STATEMENT\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                    textData.append(seperator);
                    // %-42s pads to at least 42 characters but never truncates, so a long date
                    // range or name runs past one line.
                    textData.append(String.format("%-42s", "DATE : "+fdate+" to "+tdate)+"\n");
                    if(lname.trim().length()>0){
                        textData.append(String.format("%-42s", "LNAME : "+lname)+"\n");
                    }

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addTextSize(1, 1);

                    // Both header lines add up to the 42-character line used elsewhere: 4+12+10+16
                    // and 4+12+12+14.
                    textData.append(String.format("%-4s", "Sln"));
                    textData.append(String.format("%-12s", "Vch.Date"));
                    textData.append(String.format("%-10s", "Vch.Type"));
                    textData.append(String.format("%-16s", "Vch.No")+"\n");

                    textData.append(String.format("%-4s", ""));
                    textData.append(String.format("%12s", "Dr"));
                    textData.append(String.format("%12s", "Cr"));
                    textData.append(String.format("%14s", "CL.Bal")+"\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    int count=0;

                    while (count < mCursor.getCount())
                    {
                        mCursor.moveToPosition(count);

                        // Incrementing before printing makes the serial numbers start at 1.
                        count++;

                        textData.append(String.format("%-4s",count));
                        // Keeps only the text before the first space, which drops a time part if
                        // VchDate has one.
                        textData.append(String.format("%-12s", mCursor.getString(4).split(" ")[0]));
                        textData.append(String.format("%-10s", mCursor.getString(5)));
                        textData.append(String.format("%-16s", mCursor.getString(6))+"\n");

                        textData.append(String.format("%-4s", ""));
                        // The precision is built at runtime. With currencyNOD 2 it becomes "%.2f",
                        // so 1234.5 prints as "1234.50" right-aligned in 12 characters.
                        textData.append(String.format("%12s", String.format("%."+currencyNOD+"f", mCursor.getDouble(7))));
                        textData.append(String.format("%12s", String.format("%."+currencyNOD+"f", mCursor.getDouble(8))));
                        textData.append(String.format("%14s", String.format("%."+currencyNOD+"f", mCursor.getDouble(13)))+"\n");
                    }

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    // The totals block uses 18+12+12 = 42 characters, so its Dr and Cr columns
                    // line up with the amounts below it.
                    textData.append(String.format("%-18s", "Total"));
                    textData.append(String.format("%12s", "Dr"));
                    textData.append(String.format("%12s", "Cr")+"\n");

                    textData.append(seperator);


                    textData.append(String.format("%-18s", "Opening Balance"));

                    // The sign of the balance decides the column. For example, -150 prints
                    // "-150.00" under Dr, while 0 or 150 prints under Cr.
                    if(obal<0)
                    {
                        textData.append(String.format("%12s", String.format("%."+currencyNOD+"f", obal)));
                        textData.append(String.format("%12s", "")+"\n");
                    }
                    else
                    {
                        textData.append(String.format("%12s", ""));
                        textData.append(String.format("%12s", String.format("%."+currencyNOD+"f", obal))+"\n");
                    }

                    textData.append(String.format("%-18s", "Current Total"));
                    textData.append(String.format("%12s", String.format("%."+currencyNOD+"f", drtot)));
                    textData.append(String.format("%12s", String.format("%."+currencyNOD+"f", crtot))+"\n");

                    textData.append(String.format("%-18s", "Closing Balance"));

                    // Closing balance follows the same rule as the opening balance: negative goes
                    // under Dr, zero or positive goes under Cr.
                    if(fbal<0)
                    {
                        textData.append(String.format("%12s", String.format("%."+currencyNOD+"f", fbal)));
                        textData.append(String.format("%12s", "")+"\n");
                    }
                    else
                    {
                        textData.append(String.format("%12s", ""));
                        textData.append(String.format("%12s", String.format("%."+currencyNOD+"f", fbal))+"\n");
                    }

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mCursor.close();
                }
                crPrf.close();
            }
            // True only means no exception was thrown. When crPrf is null or empty, just the
            // centre alignment has been queued.
            return true;
        }
        catch (Exception e)
        {
            // Any failure, including one from a printer add call, is shown as text and reported as
            // false. Commands queued before the failure stay in the buffer.
            tvMessage.setText(e.toString());
        }
        return false;
    }




    /**
     * Builds the sales order report for the date range, optionally narrowed to one party and one
     * godown.
     */
    private boolean creatOrderReportData() {
        StringBuilder textData = new StringBuilder();
        try {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            // Adds one blank line before the report header.
            mPrinter.addFeedLine(1);

            String mode=getIntent().getStringExtra("FILTER");
            int xrequest=getIntent().getIntExtra("XREQUEST", 0);
            int lid=getIntent().getIntExtra("LID", 0);
            String lname=getIntent().getStringExtra("LNAME");
            String fdate=getIntent().getStringExtra("FROMDATE");
            String tdate=getIntent().getStringExtra("TODATE");


            String pnsel;
            String slocksel=" ";

            // quotes are doubled so the values stay SQL string literals
            if(xrequest==1)
            {
                // The party id is an int, so it can be inlined without quoting. Otherwise the
                // filter is an exact party-name match. LIKE '%%' matches every non-null VoucherNo
                // or Party.
                if(lid>0){pnsel=" AND PartyID="+lid+" ";}else{pnsel= " AND Party='"+String.valueOf(lname).replace("'", "''")+"' AND (VoucherNo like '%%' OR Party like '%%') ";}
            }
            else
            {
                // The pattern is empty, so this only excludes rows where both VoucherNo and Party
                // are null.
                pnsel= " AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
            }


            if(permissions.GSW==1)
            {
                // Restricts orders to the godown from C0. COLLATE NOCASE makes the name match
                // case-insensitive.
                slocksel=" AND Godown='"+String.valueOf(dbUtils.C0()).replace("'", "''")+"' COLLATE NOCASE";
            }

            String sql;

            Cursor crData;
            Cursor srs;

            // All three branches run the same queries, so the mode only changes the "MODE :"
            // header line. A null FILTER makes the switch throw, which the catch turns into a
            // false return.
            switch (mode)
            {
                case "CASH":
                    sql="SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode " +
                            "FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+pnsel+slocksel+" ORDER BY _id desc";
                    crData= db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.T(),dbUtils.v3()});


                    // SUM(1) counts the matching orders. The result is a single row holding the
                    // total amount and the count.
                    sql="SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+pnsel+slocksel+" ORDER BY _id desc";
                    srs= db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.T(),dbUtils.v3()});

                    sql="SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster " +
                            "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+pnsel+slocksel+" ORDER BY _id desc) GROUP BY Unit";
                    db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.T(),dbUtils.v3()});


                    break;
                case "CREDIT":
                    sql="SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode " +
                            "FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+pnsel+slocksel+" ORDER BY _id desc";
                    crData= db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.T(),dbUtils.v3()});

                    sql="SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+pnsel+slocksel+" ORDER BY _id desc";
                    srs= db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.T(),dbUtils.v3()});

                    sql="SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster " +
                            "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+pnsel+slocksel+" ORDER BY _id desc) GROUP BY Unit";
                    db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.T(),dbUtils.v3()});
                    break;
                default:
                    sql="SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode " +
                            "FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+pnsel+slocksel+" ORDER BY _id desc";
                    crData= db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.T(),dbUtils.v3()});

                    sql="SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+pnsel+slocksel+" ORDER BY _id desc";
                    srs= db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.T(),dbUtils.v3()});

                    sql="SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster " +
                            "WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+pnsel+slocksel+" ORDER BY _id desc) GROUP BY Unit";
                    db.rawQuery(sql, new String[]{fdate,tdate,dbUtils.T(),dbUtils.v3()});
                    break;
            }

            if(crData!=null)
            {
                // With no matching orders, nothing past the feed line is queued, yet the method
                // still returns true.
                if(crData.getCount() >0)
                {
                    textData.delete(0, textData.length());

                    this.crCompany.moveToPosition(0);

                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);

                    if(dbUtils.D1() && logoimg!=null && dbUtils.O().length()>0)
                    {
                        try {
                            mPrinter.addImage(logoimg, 0, 0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addText(this.crCompany.getString(3)+"\n");

                    mPrinter.addTextSize(1, 1);

                    if(this.crCompany.getString(4).trim().length()>0)
                    {
                        textData.append(this.crCompany.getString(4)+"\n");
                    }

                    if(this.crCompany.getString(5).trim().length()>0)
                    {
                        textData.append(this.crCompany.getString(5)+"\n");
                    }

                    if(this.crCompany.getString(6).trim().length()>0)
                    {
                        textData.append(this.crCompany.getString(6)+"\n");
                    }

                    if(this.crCompany.getString(7).trim().length()>0)
                    {
                        textData.append("PIN "+this.crCompany.getString(7)+"\n");
                    }

                    String phones="";

                    if(this.crCompany.getString(16).trim().length()>0){phones=this.crCompany.getString(16).trim();}
                    if(this.crCompany.getString(18).trim().length()>0){ if(phones.trim().length()>0){phones=phones+","+this.crCompany.getString(18).trim(); }else{phones=this.crCompany.getString(18).trim();}}

                    if(phones.trim().length()>0)
                    {
                        textData.append(phones+"\n");
                    }


                    phones="";

                    if(this.crCompany.getString(8).trim().length()>0){phones=this.crCompany.getString(8).trim();}
                    if(this.crCompany.getString(9).trim().length()>0){ if(phones.trim().length()>0){phones=phones+","+this.crCompany.getString(9).trim(); }else{phones=this.crCompany.getString(9).trim();}}

                    if(phones.trim().length()>0)
                    {
                        textData.append(phones+"\n");
                    }

                    if(this.crCompany.getString(10).trim().length()>0)
                    {
                        textData.append(this.crCompany.getString(10).trim()+"\n");
                    }

                    if(this.crCompany.getString(12).trim().length()>0)
                    {
                        textData.append((permissions.gstTax==1?"GSTIN ":"TRN ")+this.crCompany.getString(12).trim()+"\n");
                    }

                    if(permissions.EXCS==1 && this.crCompany.getString(39).trim().length()>0){ textData.append("EXCISE NO :"+this.crCompany.getString(39).trim()+"\n"); }

                    textData.append("\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);

                    textData.append("ORDER REPORT\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                    textData.append(seperator);
                    textData.append("Godown : "+dbUtils.C0()+"\n");
                    textData.append("MODE : "+mode+"\n");
                    textData.append(String.format("%-42s", "DATE : "+fdate+" to "+tdate)+"\n");
                    if(lname.trim().length()>0){
                        textData.append(String.format("%-42s", "LNAME : "+lname)+"\n");
                    }


                    // 15+10+17 = 42 characters, the same width as the other sections.
                    textData.append(String.format("%-15s", "Particulars"));
                    textData.append(String.format("%10s", "Count"));
                    textData.append(String.format("%17s", "Amount")+"\n");

                    // The summary row from srs must exist here. Column 1 is the order count and
                    // column 0 is the amount total.
                    srs.moveToPosition(0);

                    textData.append(String.format("%-15s", "Total"));
                    textData.append(String.format("%10s", srs.getString(1)));
                    textData.append(String.format("%17s", String.format("%."+currencyNOD+"f", srs.getDouble(0)))+"\n");

                    srs.moveToPosition(1);

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addTextSize(1, 1);

                    // When xrequest is 1 the report covers one party, so the Party column is
                    // dropped. Mode comes from a literal '' in the query, so it always prints
                    // blank.
                    if(xrequest==1)
                    {
                        textData.append(String.format("%-34s","Mode")+"\n");
                    }
                    else
                    {
                        textData.append(String.format("%-34s", "Party"));
                        textData.append(String.format("%8s", "Mode")+"\n");
                    }

                    // 12+18+12 = 42 characters. The Amount column is right-aligned under its
                    // header.
                    textData.append(String.format("%-12s", "DATE"));
                    textData.append(String.format("%-18s", "VchNo"));
                    textData.append(String.format("%12s", "Amount")+"\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);
                    mPrinter.addTextSize(1, 1);

                    textData.append(seperator);

                    for (int i=0;i<crData.getCount();i++)
                    {
                        crData.moveToPosition(i);

                        if(xrequest==1)
                        {
                            textData.append(String.format("%-34s", crData.getString(7).trim())+"\n");
                        }
                        else
                        {
                            textData.append(String.format("%-34s", crData.getString(4).trim()));
                            textData.append(String.format("%8s", crData.getString(7).trim())+"\n");
                        }

                        // VoucherDate is already dd-mm-yyyy from STRFTIME, which is 10 characters
                        // and fits the 12-wide column.
                        textData.append(String.format("%-12s", crData.getString(2).trim()));
                        textData.append(String.format("%-18s", crData.getString(3).trim()));
                        textData.append(String.format("%12s", String.format("%."+currencyNOD+"f", crData.getDouble(5)))+"\n");
                    }

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    crData.close();
                }
                crData.close();
            }
            return true;
        }
        catch (Exception e)
        {
            tvMessage.setText(e.toString());
        }
        return false;
    }



}
