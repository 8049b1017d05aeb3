package com.velletec.pos.sale.printers.ngxprinter;

import android.database.Cursor;
import android.database.DatabaseUtils;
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
    private TextView tvMessage;
    private Cursor crCompany = null;
    /**
     * The separator is appended without a newline, so any value put here must end with its own
     * line break.
     */
    private String seperator = "";
    /**
     * This is the number of decimal places used for every printed amount.
     */
    private int currencyNOD = 2;
    private Typeface tf;
    private ApplicationPermissions permissions;
    /**
     * This is one shared printer instance. Every report here queues its text onto it in call
     * order.
     */
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
    /**
     * Prints a ledger statement from the intent extras onto the shared printer. Any exception
     * shows its text in tvMessage and returns false. If the date query yields no row, nothing is
     * printed and true is still returned.
     */
    private boolean creatLSReportData() {
        StringBuilder sb = new StringBuilder();
        try{
            String filter = getIntent().getStringExtra("FILTER");
            String ledger = getIntent().getStringExtra("LNAME");
            String fdate = getIntent().getStringExtra("FROMDATE");
            String tdate = getIntent().getStringExtra("TODATE");
            double openingBal = getIntent().getDoubleExtra("OPENINGBAL",0.0d);
            getIntent().getDoubleExtra("CURRENTBAL",0.0d);
            double closeingBal = getIntent().getDoubleExtra("CLOSINGBAL",0.0d);
            double crTotal = getIntent().getDoubleExtra("CRTOTAL",0.0d);
            double drTotal = getIntent().getDoubleExtra("DRTOTAL",0.0d);
            // This always yields exactly one row that echoes the three extras, so it only gates
            // printing. The statement lines themselves come from crStatement.
            Cursor crDateSet = db.rawQuery("Select ?,?,?", new String[]{String.valueOf(ledger), String.valueOf(fdate), String.valueOf(tdate)});
            // The filter is wrapped in % on both sides, so it matches any voucher number or type
            // containing it. The date bounds are inclusive on the date part of VchDate.
            Cursor crStatement = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster  WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate",new String[]{fdate,tdate,dbUtils.getCompanyId(),""+"%"+filter+"%",""+"%"+filter+"%"});
            if (crDateSet != null) {
                if (crDateSet.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // crCompany must already hold the company row. Columns are read by fixed
                    // position, so the company query's column order must not change.
                    crCompany.moveToPosition(0);
                    crDateSet.moveToPosition(0);
                    //PRINT
                    TextPaint tp = new TextPaint();
                    // The company name is printed bold at 24. The address block and body are
                    // printed at 20 with a normal typeface.
                    tp.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    tp.setTextSize(24f);
                    tp.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n", Layout.Alignment.ALIGN_CENTER, tp);
                    mBtp.addText(sb.toString(),Layout.Alignment.ALIGN_CENTER,tp);
                    sb.delete(0, sb.length());
                    //PRINT
                    if(crCompany.getString(4).trim().length()>0){
                        sb.append(crCompany.getString(4) + "\n");
                    }
                    if(crCompany.getString(5).trim().length()>0){
                        sb.append(crCompany.getString(5) + "\n");
                    }
                    if(crCompany.getString(6).trim().length()>0){
                        sb.append(crCompany.getString(6) + "\n");
                    }
                    if(crCompany.getString(7).trim().length()>0){
                        sb.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    String strOther = "";
                    // Columns 16 and 18 share one line, joined by a comma. Either one is printed
                    // alone when the other is blank.
                    if(crCompany.getString(16).trim().length()>0){
                        strOther = crCompany.getString(16).trim();
                    }
                    if(crCompany.getString(18).trim().length()>0){
                        if(strOther.trim().length()>0){
                            strOther += "," + crCompany.getString(18).trim();
                        }else{
                            strOther = crCompany.getString(18).trim();
                        }
                    }
                    if(strOther.trim().length()>0){
                        sb.append(strOther + "\n");
                    }
                    strOther = "";
                    // Columns 8 and 9 are combined the same way as 16 and 18.
                    if(crCompany.getString(8).trim().length()>0){
                        strOther = crCompany.getString(8).trim();
                    }
                    if(crCompany.getString(9).trim().length()>0){
                        if(strOther.trim().length()>0){
                            strOther += "," + crCompany.getString(9).trim();
                        }else{
                            strOther = crCompany.getString(9).trim();
                        }
                    }
                    if(strOther.trim().length()>0){
                        sb.append(strOther + "\n");
                    }
                    if(crCompany.getString(10).trim().length()>0){
                        sb.append(crCompany.getString(10).trim() + "\n");
                    }
                    if(crCompany.getString(12).trim().length()>0){
                        // The tax number label depends on the gstTax permission: GSTIN when it is
                        // 1, TRN otherwise.
                        sb.append((permissions.gstTax==1?"GSTIN ":"TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    // The excise number is printed only when the EXCS permission is 1 and the
                    // value is non-blank.
                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0){
                        sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                    sb.append("\n");
                    sb.append("LEDGER STATEMENT\n");
                    //PRINT
                    tp.setTextSize(20f);
                    tp.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(sb.toString(),Layout.Alignment.ALIGN_CENTER,tp);
                    sb.delete(0, sb.length());
                    //PRINT
                    sb.append(seperator);
                    sb.append(String.format( "%-42s" ,  "DATE : " + fdate + " to " + tdate) + "\n");
                    // The ledger line is added only when a non-blank name was passed.
                    if(ledger.trim().length()>0){
                        sb.append(String.format( "%-42s" ,  "LNAME : " + ledger) + "\n");
                    }
                    sb.append(seperator);
                    // Each row is 42 characters wide: 4+12+10+16 on the first line and 4+12+12+14
                    // on the second. Changing one width means changing its partner so the columns
                    // still line up.
                    sb.append(String.format( "%-4s" ,  "Sln"));
                    sb.append(String.format( "%-12s" ,  "Vch.Date"));
                    sb.append(String.format( "%-10s" ,  "Vch.Type"));
                    sb.append(String.format( "%-16s" ,  "Vch.No") + "\n");
                    sb.append(String.format( "%-4s" ,  ""));
                    sb.append(String.format( "%12s" ,  "Dr"));
                    sb.append(String.format( "%12s" ,  "Cr"));
                    sb.append(String.format( "%14s" ,  "CL.Bal") + "\n");
                    sb.append(seperator);
                    for (int i = 0; i < crStatement.getCount(); i++) {
                        crStatement.moveToPosition(i);
                        // The %-Ns formats pad but never truncate. A value longer than its width
                        // pushes the rest of the row right, and so does a serial number past 999.
                        sb.append(String.format( "%-4s" ,  (i + 1)));
                        // Only the text before the first space is kept, which drops any time part
                        // of VchDate.
                        sb.append(String.format( "%-12s" ,  crStatement.getString(4).split(" ")[0]));
                        sb.append(String.format( "%-10s" ,  crStatement.getString(5)));
                        sb.append(String.format( "%-16s" ,  crStatement.getString(6)) + "\n");
                        sb.append(String.format( "%-4s" ,  ""));
                        // currencyNOD sets the decimals. With the default of 2, 1234.5 becomes
                        // "1234.50", right-aligned in 12 characters.
                        sb.append(String.format( "%12s" ,  String.format("%."+ currencyNOD +"f",crStatement.getDouble(7))));
                        sb.append(String.format( "%12s" ,  String.format("%."+ currencyNOD +"f",crStatement.getDouble(8))));
                        sb.append(String.format( "%14s" ,  String.format("%."+ currencyNOD +"f",crStatement.getDouble(13))) + "\n");
                    }
                    sb.append(seperator);
                    sb.append(String.format( "%-18s" ,  "Total"));
                    sb.append(String.format( "%12s" ,  "Dr"));
                    sb.append(String.format( "%12s" ,  "Cr") + "\n");
                    sb.append(seperator);
                    sb.append(String.format( "%-18s" ,  "Opening Balance"));
                    // A negative opening balance is printed under Dr, and zero or positive under
                    // Cr. The minus sign is kept in the printed value.
                    if(openingBal<0){
                        sb.append(String.format( "%12s" ,  String.format("%."+ currencyNOD +"f",openingBal)));
                        sb.append(String.format( "%12s" ,  "") + "\n");
                    }else{
                        sb.append(String.format( "%12s" ,  ""));
                        sb.append(String.format( "%12s" ,  String.format("%."+ currencyNOD +"f",openingBal)) + "\n");
                    }
                    sb.append(String.format( "%-18s" ,  "Current Total"));
                    sb.append(String.format( "%12s" ,  String.format("%."+ currencyNOD +"f",drTotal)));
                    sb.append(String.format( "%12s" ,  String.format("%."+ currencyNOD +"f",crTotal)) + "\n");
                    sb.append(String.format( "%-18s" ,  "Closing Balance"));
                    // This uses the same Dr/Cr split as the opening balance: below zero goes to
                    // Dr, otherwise Cr.
                    if(closeingBal<0){
                        sb.append(String.format( "%12s" ,  String.format("%."+ currencyNOD +"f",closeingBal)));
                        sb.append(String.format( "%12s" ,  "") + "\n");
                    }else{
                        sb.append(String.format( "%12s" ,  ""));
                        sb.append(String.format( "%12s" ,  String.format("%."+ currencyNOD +"f",closeingBal)) + "\n");
                    }
                    //PRINT
                    mBtp.addText(sb.toString(),Layout.Alignment.ALIGN_NORMAL,tp);
                    sb.delete(0, sb.length());
                    //PRINT
                }
                crDateSet.close();
            }
            return true;
        }catch (Exception eX){
            tvMessage.setText(eX.toString());
            return false;
        }
    }
    /**
     * Prints an order report for the user, company and date range in the intent. It returns false
     * with the exception text in tvMessage on any error. It returns true when nothing matched.
     */
    private boolean creatOrderReportData(){
        StringBuilder sb = new StringBuilder();
        try{
            String filter = getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST",0);
            int lid = getIntent().getIntExtra("LID",0);
            String ledger = getIntent().getStringExtra("LNAME");
            String fdate = getIntent().getStringExtra("FROMDATE");
            String tdate = getIntent().getStringExtra("TODATE");
            String where;
            String whereGodown = " ";
            if(xRequest==1){
                // When xRequest is 1 the report is for one party. It matches by PartyID when lid
                // is positive, and otherwise by the party name, quoted by sqlEscapeString.
                if(lid>0) {
                    where = " AND PartyID=" + lid + " ";
                }else{
                    where = " AND Party="+DatabaseUtils.sqlEscapeString(String.valueOf(ledger))+" AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
                }
            }else{
                where = " AND (VoucherNo like '%"+""+"%' OR Party like '%"+""+"%') ";
            }
            if(permissions.GSW==1){
                // This limits the orders to the current godown, compared case-insensitively.
                whereGodown = " AND Godown='"+dbUtils.getGodown()+"' COLLATE NOCASE";
            }
            String orderMode = "";
            switch (filter){
                case "CASH":
                    orderMode = "";
                    break;
                case "CREDIT":
                    orderMode = "";
                    break;
            }

            // STRFTIME gives dates as dd-mm-yyyy, 10 characters, which fit the 12-wide DATE
            // column.
            Cursor crStatement = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+ where +whereGodown+" ORDER BY _id desc",new String[]{fdate,tdate,dbUtils.getCompanyId(),dbUtils.getUserId()});
            // This returns one row: SUM(VoucherAmount) and SUM(1), the count of matching orders.
            // It uses the same where clauses as crStatement so the totals agree with the listed
            // rows.
            Cursor crExtra = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+ where +whereGodown+" ORDER BY _id desc",new String[]{fdate,tdate,dbUtils.getCompanyId(),dbUtils.getUserId()});
            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+ where +whereGodown+" ORDER BY _id desc) GROUP BY Unit",new String[]{fdate,tdate,dbUtils.getCompanyId(),dbUtils.getUserId()});
            if (crStatement != null) {
                if (crStatement.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // The header built below matches the ledger statement header. Only the title
                    // differs.
                    crCompany.moveToPosition(0);
                    String strOther = "";
                    //PRINT
                    TextPaint tp = new TextPaint();
                    tp.setTypeface(Typeface.create(tf, Typeface.BOLD));
                    tp.setTextSize(24f);
                    tp.setColor(Color.BLACK);
                    mBtp.printLine("\n");
                    mBtp.addText(crCompany.getString(3) + "\n",Layout.Alignment.ALIGN_CENTER,tp);
                    mBtp.addText(sb.toString(),Layout.Alignment.ALIGN_CENTER,tp);
                    sb.delete(0, sb.length());
                    //PRINT
                    if(crCompany.getString(4).trim().length()>0){
                        sb.append(crCompany.getString(4) + "\n");
                    }
                    if(crCompany.getString(5).trim().length()>0){
                        sb.append(crCompany.getString(5) + "\n");
                    }
                    if(crCompany.getString(6).trim().length()>0){
                        sb.append(crCompany.getString(6) + "\n");
                    }
                    if(crCompany.getString(7).trim().length()>0){
                        sb.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    if(crCompany.getString(16).trim().length()>0){
                        strOther = crCompany.getString(16).trim();
                    }
                    if(crCompany.getString(18).trim().length()>0){
                        if(strOther.trim().length()>0){
                            strOther += "," + crCompany.getString(18).trim();
                        }else{
                            strOther = crCompany.getString(18).trim();
                        }
                    }
                    if(strOther.trim().length()>0){
                        sb.append(strOther + "\n");
                    }
                    strOther = "";
                    if(crCompany.getString(8).trim().length()>0){
                        strOther = crCompany.getString(8).trim();
                    }
                    if(crCompany.getString(9).trim().length()>0){
                        if(strOther.trim().length()>0){
                            strOther += "," + crCompany.getString(9).trim();
                        }else{
                            strOther = crCompany.getString(9).trim();
                        }
                    }
                    if(strOther.trim().length()>0){
                        sb.append(strOther + "\n");
                    }
                    if(crCompany.getString(10).trim().length()>0){
                        sb.append(crCompany.getString(10).trim() + "\n");
                    }
                    if(crCompany.getString(12).trim().length()>0){
                        sb.append((permissions.gstTax==1?"GSTIN ":"TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0){
                        sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    }
                    sb.append("\n");
                    sb.append("ORDER REPORT\n");
                    //PRINT
                    tp.setTextSize(20f);
                    tp.setTypeface(Typeface.create(tf, Typeface.NORMAL));
                    mBtp.addText(sb.toString(),Layout.Alignment.ALIGN_CENTER,tp);
                    sb.delete(0, sb.length());
                    //PRINT
                    sb.append(seperator);
                    sb.append("Godown : "+ dbUtils.getGodown() + "\n");
                    sb.append("MODE : "+ filter +"\n");
                    sb.append(String.format( "%-42s" ,  "DATE : " + fdate + " to " + tdate) + "\n");
                    if(ledger.trim().length()>0){
                        sb.append(String.format( "%-42s" ,  "LNAME : " + ledger) + "\n");
                    }
                    // Widths 15+10+17 keep the summary line at 42 characters.
                    sb.append(String.format( "%-15s" ,  "Particulars"));
                    sb.append(String.format( "%10s" ,  "Count"));
                    sb.append(String.format( "%17s" ,  "Amount") + "\n");
                    // The aggregate row is row 0. With no matching orders this code is not
                    // reached, because crStatement would be empty.
                    crExtra.moveToPosition(0);
                    sb.append(String.format( "%-15s" ,  "Total"));
                    // The count is read as a string, so it prints without decimals.
                    sb.append(String.format( "%10s" ,  crExtra.getString(1)));
                    sb.append(String.format( "%17s" ,  String.format("%."+currencyNOD+"f" ,  crExtra.getDouble(0))) + "\n");
                    crExtra.moveToPosition(1);
                    sb.append(seperator);
                    // For a single party the party column is dropped and Mode takes the full 34
                    // characters. The widths are 34+8 and 12+18+12, each 42.
                    if(xRequest==1){
                        sb.append(String.format( "%-34s" ,  "Mode") + "\n");
                    }else{
                        sb.append(String.format( "%-34s" ,  "Party"));
                        sb.append(String.format( "%8s" ,  "Mode") + "\n");
                    }
                    sb.append(String.format( "%-12s" ,  "DATE"));
                    sb.append(String.format( "%-18s" ,  "VchNo"));
                    sb.append(String.format( "%12s" ,  "Amount") + "\n");
                    sb.append(seperator);
                    for (int i = 0; i < crStatement.getCount(); i++) {
                        crStatement.moveToPosition(i);
                        if(xRequest==1){
                            // Mode is selected as the literal '' in crStatement, so this column
                            // prints blank.
                            sb.append(String.format( "%-34s" ,  crStatement.getString(7).trim()) + "\n");
                        }else{
                            sb.append(String.format( "%-34s" ,  crStatement.getString(4).trim()));
                            sb.append(String.format( "%8s" ,  crStatement.getString(7).trim())+ "\n");
                        }
                        sb.append(String.format( "%-12s" ,  crStatement.getString(2).trim()));
                        sb.append(String.format( "%-18s" , crStatement.getString(3).trim()));
                        sb.append(String.format( "%12s" ,  String.format("%."+currencyNOD+"f" , crStatement.getDouble(5)))+ "\n");
                    }
                    sb.append(seperator);
                    //PRINT
                    mBtp.addText(sb.toString(),Layout.Alignment.ALIGN_NORMAL,tp);
                    sb.delete(0, sb.length());
                    //PRINT
                }
                crStatement.close();
            }
            return true;
        }catch (Exception eX){
            tvMessage.setText(eX.toString());
            return false;
        }
    }
}
