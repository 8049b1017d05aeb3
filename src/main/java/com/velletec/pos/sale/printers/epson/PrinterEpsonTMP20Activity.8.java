package com.velletec.pos.sale.printers.epson;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

public class PrinterEpsonTMP20Activity extends BaseActivity implements  View.OnClickListener,
        ReceiveListener {

    private Cursor crCompany = null;
    public static Printer mPrinter = null;
    private ApplicationPermissions permissions;
    /**
     * Number of decimal places for every printed amount.
     */
    private int currencyNOD =2;
    /**
     * Printed as-is around each section. The empty default prints nothing.
     */
    private String seperator="";
    private TextView tvMessage;
    private Bitmap logoimg=null;

    /**
     * Queues a receipt report in the mPrinter buffer without sending it. Returns true when
     * building finishes, even if no receipts matched and nothing was queued. Returns false on any
     * exception and shows its text in tvMessage.
     */
    private boolean creatReceiptReportData() {
        StringBuilder textData = new StringBuilder();
        try {

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            mPrinter.addFeedLine(1);
            //TITLE
            String fMode=getIntent().getStringExtra("FILTER");
            int henceFrom=getIntent().getIntExtra("XREQUEST",0); //1: party-wise
            int lid=getIntent().getIntExtra("LID",0);
            String lname=getIntent().getStringExtra("LNAME");
            String fromDate= getIntent().getStringExtra("FROMDATE");
            String toDate=getIntent().getStringExtra("TODATE");
            // QueryExtra starts with " AND " and every branch below appends a condition, so it
            // always joins onto the WHERE clause as a complete filter.
            String QueryExtra=" AND ";
            if( henceFrom==1) {
                if(lid>0){
                    QueryExtra +="PartyID=" +lid+" ";
                }else {
                    // The name is escaped because it is spliced into the SQL text. String.valueOf
                    // turns a null LNAME into the literal "null".
                    QueryExtra += "Party=" + DatabaseUtils.sqlEscapeString(String.valueOf(lname)) +
                            " AND (VoucherNo like '%" + "" + "%' OR " +
                            "Party like '%" + "" + "%') ";
                }
            }else {
                // LIKE '%%' matches any non-null value, so this only drops rows where both
                // VoucherNo and Party are NULL.
                QueryExtra += "(VoucherNo like '%" + "" + "%' OR " +
                        "Party like '%" + "" + "%') ";
            }
            String QueryExtraSt=" ";
            if(permissions.GSW==1){
                QueryExtraSt=" AND Godown=" + DatabaseUtils.sqlEscapeString(String.valueOf(BaseActivity.dbUtils.C0())) + " COLLATE NOCASE";
            }
            // A null FILTER makes this switch throw NullPointerException, and the method returns
            // false. Any value other than the three listed adds no mode filter.
            switch (fMode){
                case "CASH": {QueryExtra+=" AND RMode='Cash' "; break;}
                case "CHEQUE": {QueryExtra+=" AND RMode='Cheque' "; break;}
                case "UPI": {QueryExtra+=" AND RMode='UPI' "; break;}
                default:{break;}
            }
            // Bind order is fromDate, toDate, company, user. date(VoucherDate) yields 'YYYY-MM-DD'
            // and is compared as text, so FROMDATE and TODATE must use that same form to bound the
            // range correctly.
            String rQuery="SELECT pm._id,pm._id as ID," +
                    "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo," +
                    "Party as LedgerName," +
                    "VoucherAmount,Status," +
                    "RMode as Mode,ifnull(Discount,0.0) as RecDiscount," +
                    "ifnull(ReceivedAmt,0.0) as RecCAmt" +
                    " FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? " +
                    "and pm.CompanyID=? and UserId=? "+QueryExtra+QueryExtraSt+
                    " ORDER BY pm._id desc";
            //Totals
             String rValQuery="SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot," +
                    "SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? " +
                    "and pm.CompanyID=? and UserId=? "+QueryExtra+QueryExtraSt;
            // The totals, per-mode and list queries share one WHERE clause so the printed totals
            // agree with the listed rows.
            Cursor crValues=BaseActivity.db.rawQuery(rValQuery, new String[]{fromDate,toDate,BaseActivity.dbUtils.T(),
                    dbUtils.v3()});
            String rModeValQuery="SELECT RMode,SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0.0)) as DiscTot," +
                    "SUM(ifnull(ReceivedAmt,0.0)) as colAmt FROM ReceiptMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? " +
                    "and pm.CompanyID=? and UserId=? "+QueryExtra+QueryExtraSt+" GROUP BY RMode ORDER BY RMode";
            Cursor crModeValues=BaseActivity.db.rawQuery(rModeValQuery, new String[]{fromDate,toDate,BaseActivity.dbUtils.T(),
                    BaseActivity.dbUtils.v3()});
           Cursor c = BaseActivity.db.rawQuery(rQuery, new String[]{fromDate, toDate,BaseActivity.dbUtils.T(),
                   BaseActivity.dbUtils.v3()});

            // The header and all sections are printed only when at least one receipt matches.
            if (c != null) {
                if (c.getCount() > 0) {
                    textData.delete(0, textData.length());
                    // crCompany must already hold a row. A NULL in any column read below makes
                    // trim() throw, and the whole report fails.
                    crCompany.moveToPosition(0);

                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    if (BaseActivity.dbUtils.D1() && logoimg != null && BaseActivity.dbUtils.O().length() > 0) {
                        try {
                            // A logo failure is only logged so the report still prints without it.
                            mPrinter.addImage(logoimg, 0, 0,
                                    logoimg.getWidth(),
                                    logoimg.getHeight(),
                                    1,
                                    0,
                                    0,
                                    -2.0,
                                    2);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                    // The company name prints double size, and the size is set back to 1x1 for the
                    // address lines.
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, Printer.FALSE);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);
                    String fullAdd = "";
                    if (crCompany.getString(4).trim().length() > 0) {
                        textData.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        textData.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        textData.append(crCompany.getString(6) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        textData.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    if (crCompany.getString(16).trim().length() > 0) {
                        fullAdd = crCompany.getString(16).trim();
                    }
                    // Fields 16 and 18 are joined with a comma, e.g. "A" and "B" print as "A,B".
                    // Either one alone prints without the comma.
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (fullAdd.trim().length() > 0) {
                            fullAdd += "," + crCompany.getString(18).trim();
                        } else {
                            fullAdd = crCompany.getString(18).trim();
                        }
                    }
                    if (fullAdd.trim().length() > 0) {
                        textData.append(fullAdd + "\n");
                    }
                    fullAdd = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        fullAdd = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (fullAdd.trim().length() > 0) {
                            fullAdd += "," + crCompany.getString(9).trim();
                        } else {
                            fullAdd = crCompany.getString(9).trim();
                        }
                    }
                    if (fullAdd.trim().length() > 0) {
                        textData.append( fullAdd + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        textData.append( crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The permission chooses the tax id label, GSTIN or TRN.
                        textData.append( (permissions.gstTax==1?"GSTIN ":"TRN ") + crCompany.getString(12).trim() + "\n" );
                    }
                    if (permissions.EXCS==1 && crCompany.getString(39).trim().length() > 0) {
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n" );
                    }
                    textData.append("\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, Printer.FALSE);
                    textData.append( "RECEIPT REPORT\n" );
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());


                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    textData.append(seperator);
                    textData.append("Godown : " + BaseActivity.dbUtils.C0()+"\n");
                    textData.append("MODE : " + fMode+"\n");
                    // Every row is laid out to 42 columns: 15+10+17, 34+8, 12+18+12 and 18+12+12.
                    // %-Ns pads but never cuts, so longer values overrun the line.
                    textData.append(String.format("%-42s","DATE : " + fromDate+" to "+toDate) + "\n");
                    // A null LNAME throws here when the report is not party-wise.
                    if(lname.trim().length()>0)  textData.append(String.format("%-42s","LNAME : " + lname) + "\n");
                    textData.append(String.format("%-15s","Particulars"));
                    textData.append(String.format("%10s","Count"));
                    textData.append(String.format("%17s","Amount")+"\n");
                    if(dbUtils.x()) {
                        textData.append(String.format("%-15s",""));
                        textData.append(String.format("%10s","Discount"));
                        textData.append(String.format("%17s","Col.Amount")+"\n");
                    }
                    crValues.moveToPosition(0);
                    textData.append(String.format("%-15s","Total"));
                    textData.append(String.format("%10s",crValues.getString(1)));
                    // Amounts use currencyNOD decimals, e.g. 1234.5 with 2 prints as "1234.50",
                    // right-aligned in 17 columns.
                    textData.append(String.format("%17s",String.format("%."+currencyNOD+"f" ,crValues.getDouble(0)))+"\n");
                    if(dbUtils.x()) {
                        textData.append(String.format("%-15s",""));
                        textData.append(String.format("%10s",String.format("%."+currencyNOD+"f" ,crValues.getDouble(2))));
                        textData.append(String.format("%17s",String.format("%."+currencyNOD+"f" ,crValues.getDouble(3)))+"\n");
                    }
                    crValues.moveToPosition(1);
                    if(crModeValues!=null){
                        // Per-mode columns are 0 mode, 1 amount, 2 count, 3 discount and 4
                        // received amount. This matches the order of rModeValQuery.
                        for(int i=0;i<crModeValues.getCount();i++) {
                            crModeValues.moveToPosition(i);
                            textData.append(String.format("%-15s", crModeValues.getString(0)));
                            textData.append(String.format("%10s", crModeValues.getString(2)));
                            textData.append(String.format("%17s", String.format("%." + currencyNOD + "f",
                                    crModeValues.getDouble(1))) + "\n");
                            if(dbUtils.x()) {
                                textData.append(String.format("%-15s",""));
                                textData.append(String.format("%10s",String.format("%."+currencyNOD+"f" ,crModeValues.getDouble(3))));
                                textData.append(String.format("%17s",String.format("%."+currencyNOD+"f" ,crModeValues.getDouble(4)))+"\n");
                            }
                        }
                        crModeValues.close();
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, Printer.FALSE);
                    mPrinter.addTextSize(1, 1);
                    // In party-wise mode every row has the same party, so only the mode is printed
                    // on the first line.
                    if( henceFrom==1) {
                        textData.append(String.format("%-34s", "Mode") + "\n");
                    }else{
                        textData.append(String.format("%-34s", "Party"));
                        textData.append(String.format("%8s", "Mode") + "\n");
                    }
                    textData.append(String.format("%-12s","DATE"));
                    textData.append(String.format("%-18s","VchNo"));
                    textData.append(String.format("%12s","Amount")+"\n");
                    if(dbUtils.x()) {
                        textData.append(String.format("%-18s",""));
                        textData.append(String.format("%12s","Discount"));
                        textData.append(String.format("%12s","Col.Amount")+"\n");
                    }
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, Printer.FALSE);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);

                    //RECEIPT LIST
                    for (int i = 0; i < c.getCount(); i++) {

                        c.moveToPosition(i);
                        if( henceFrom==1) {
                            // Indexes follow rQuery, where _id appears twice (0 and 1). So 2 is
                            // the date, 3 VoucherNo, 4 party, 5 amount, 7 mode, 8 discount and 9
                            // received amount. Adding a column before these shifts every index.
                            textData.append(String.format("%-34s", c.getString(7).trim()) + "\n");
                        }else{
                            textData.append(String.format("%-34s", c.getString(4).trim()));
                            textData.append(String.format("%8s", c.getString(7).trim()) + "\n");
                        }
                        textData.append(String.format("%-12s",c.getString(2).trim()));
                        textData.append(String.format("%-18s",c.getString(3).trim()));
                        textData.append(String.format("%12s",String.format("%."+currencyNOD+"f" ,c.getDouble(5))) + "\n");
                        if(dbUtils.x()) {
                            textData.append(String.format("%-18s",""));
                            textData.append(String.format("%12s",String.format("%."+currencyNOD+"f" ,c.getDouble(8))));
                            textData.append(String.format("%12s",String.format("%."+currencyNOD+"f" ,c.getDouble(9)))+"\n");
                        }
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    c.close();

                }
                c.close();
            }
        return true;
        } catch (Exception e1) {
            tvMessage.setText(e1.toString());
            return false;
        }
    }

}
