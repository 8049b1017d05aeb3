package com.velletec.pos.sale.printers.epson;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

public class PrinterEpsonTMP80Activity extends BaseActivity implements ReceiveListener,View.OnClickListener{

    /**
     * Both report builders add commands to this object and assume it is non-null. A null surfaces
     * as the caught exception and a false result.
     */
    public static Printer mPrinter = null;
    private TextView tvMessage = null;
    private ApplicationPermissions permissions;
    private String seperator ="";
    private Cursor crCompany = null;
    /**
     * Number of decimal places used in every amount format. At 2 the pattern is "%.2f".
     */
    private  int currencyNOD =2;
    private Bitmap logoimg=null;
    /**
     * Queues a ledger statement on mPrinter from the intent extras. Returns false only when an
     * exception occurs.
     */
    private boolean creatLSReportData() {
        StringBuilder textData = new StringBuilder();
        try{

            String FILTER = getIntent().getStringExtra("FILTER");
            String LNAME = getIntent().getStringExtra("LNAME");
            String FROMDATE = getIntent().getStringExtra("FROMDATE");
            String TODATE = getIntent().getStringExtra("TODATE");
            // Missing balance or total extras default to 0.
            double OPENINGBAL = getIntent().getDoubleExtra("OPENINGBAL",0);
            double CBAL = getIntent().getDoubleExtra("CURRENTBAL",0);
            double CLOSINGBAL = getIntent().getDoubleExtra("CLOSINGBAL",0);
            double CRTOTAL = getIntent().getDoubleExtra("CRTOTAL",0);
            double DRTOTAL = getIntent().getDoubleExtra("DRTOTAL",0);

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            // title row: ledger name and date range
            Cursor crPrintTitle_ = db.rawQuery("Select ?,?,?", new String[]{String.valueOf(LNAME),String.valueOf(FROMDATE),String.valueOf(TODATE)});

            // Both date bounds are inclusive and compared against date(VchDate), so FROMDATE and
            // TODATE must use the yyyy-MM-dd form that SQLite's date() produces. FILTER is matched
            // as a substring of VchNo or VchType, so an empty FILTER gives "%%" and matches every
            // non-null value. Rows come in VchDate order, the order their RunningBalance is
            // printed in.
            Cursor crLSS = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster  WHERE date(VchDate)>=? and date(VchDate)<=? and " +
                    "CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate", new String[]{FROMDATE,TODATE,dbUtils.T(),"%" + FILTER + "%","%" + FILTER + "%"});

            // The body runs only when the title cursor has a row, and a FROM-less "Select ?,?,?"
            // always returns exactly one row, so in practice the whole report prints whenever both
            // queries succeed, even with no ledger entries.
            if(crPrintTitle_ != null){
                if(crPrintTitle_.getCount()>0){
                    textData.delete(0, textData.length());

                    // Company fields are read by position (3 for the name, 4 to 10, 12, 16, 18,
                    // 39), so changing the column order of crCompany changes what is printed. The
                    // cursor must have at least one row.
                    crCompany.moveToPosition(0);
                    crPrintTitle_.moveToPosition(0);

                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    // The logo is added only when D1() holds, an image is loaded and O() is
                    // non-empty. A failed addImage is caught here so the text part still prints.
                    if(dbUtils.D1()&& logoimg!=null){
                        if(dbUtils.O().length()>0){
                            try{
                                mPrinter.addImage(logoimg, 0,0, logoimg.getWidth(), logoimg.getHeight(), 1, 0, 0, -2.0, 2);
                            }
                            catch (Exception ie){
                                ie.printStackTrace();
                            }
                        }
                    }

                    mPrinter.addTextSize(2, 2);
                    // Emphasis stays on through the whole company header until it is switched off
                    // below the text is sent.
                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

                    // Every company column read with trim() must be non-null. A null throws, the
                    // catch returns false, and the commands already added stay in the printer
                    // buffer.
                    if(crCompany.getString(4).trim().length()>0) textData.append(crCompany.getString(4) + "\n");
                    if(crCompany.getString(5).trim().length()>0) textData.append(crCompany.getString(5) + "\n");
                    if(crCompany.getString(6).trim().length()>0) textData.append(crCompany.getString(6) + "\n");
                    if(crCompany.getString(7).trim().length()>0) textData.append("PIN "+crCompany.getString(7) + "\n");

                    String address = "";

                    // Joins columns 16 and 18 with a comma and skips any empty part. "A" and "B"
                    // give "A,B", and only "B" gives "B".
                    if(crCompany.getString(16).trim().length()>0) address = crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0) {
                        if(address.trim().length()>0) address+=","+crCompany.getString(18).trim();
                        else address =crCompany.getString(18).trim();
                    }
                    if(address.trim().length()>0) textData.append(address + "\n");

                    address = "";
                    if(crCompany.getString(8).trim().length()>0) address = crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0) {
                        if(address.trim().length()>0) address+=","+crCompany.getString(9).trim();
                        else address =crCompany.getString(9).trim();
                    }
                    if(address.trim().length()>0) textData.append(address + "\n");

                    if(crCompany.getString(10).trim().length()>0) textData.append(crCompany.getString(10).trim() + "\n");
                    if(crCompany.getString(12).trim().length()>0) textData.append((permissions.gstTax ==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim() + "\n");

                    if(permissions.EXCS ==1){
                        if(crCompany.getString(39).trim().length()>0) textData.append("EXCISE NO :"+crCompany.getString(39).trim() + "\n");
                    }

                    textData.append("\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);

                    textData.append("LEDGER STATEMENT\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    // The separator is appended as-is, with no newline added, so it must end with
                    // its own line break or the next line runs into it.
                    textData.append(seperator);
                    // The column widths assume a 48-character line: 4+12+12+20 = 48 for the first
                    // row line and 4+14+14+16 = 48 for the second. %-48s pads but never truncates,
                    // so longer text runs past the line.
                    textData.append(String.format("%-48s", "DATE : " + FROMDATE + " to " + TODATE) + "\n");
                    if(LNAME.trim().length()>0) textData.append(String.format("%-48s", "LNAME : " + LNAME) + "\n");
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(String.format("%-4s", "Sln"));
                    textData.append(String.format("%-12s", "Vch.Date"));
                    textData.append(String.format("%-12s", "Vch.Type"));
                    textData.append(String.format("%-20s","Vch.No")+"\n");
                    textData.append(String.format("%-4s", ""));
                    textData.append(String.format("%14s", "Dr"));
                    textData.append(String.format("%14s", "Cr"));
                    textData.append(String.format("%16s", "CL.Bal")+"\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    int ival = 0;
                    while(ival<crLSS.getCount()){
                        crLSS.moveToPosition(ival);

                        // The counter is incremented before it is printed, so serial numbers start
                        // at 1.
                        ival =ival+1;
                        textData.append(String.format("%-4s", ""+ival));
                        // Keeps only the part before the first space, so "yyyy-MM-dd HH:mm:ss"
                        // prints as "yyyy-MM-dd".
                        textData.append(String.format("%-12s", crLSS.getString(4).split(" ")[0]));
                        textData.append(String.format("%-12s", crLSS.getString(5)));
                        textData.append(String.format("%-20s",crLSS.getString(6))+"\n");
                        textData.append(String.format("%-4s", ""));
                        // Amounts use currencyNOD decimals and are then right-aligned. With 2
                        // decimals, 1234.5 becomes "1234.50" padded to 14 characters.
                        textData.append(String.format("%14s", String.format("%."+currencyNOD+"f",crLSS.getDouble(7))));
                        textData.append(String.format("%14s", String.format("%."+currencyNOD+"f",crLSS.getDouble(8))));
                        textData.append(String.format("%16s", String.format("%."+currencyNOD+"f",crLSS.getDouble(13)))+"\n");
                    }

                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    textData.append(String.format("%-20s","Total"));
                    textData.append(String.format("%14s", "Dr"));
                    textData.append(String.format("%14s", "Cr")+"\n");
                    textData.append(seperator);

                    textData.append(String.format("%-20s","Opening Balance"));
                    // A negative balance goes in the Dr column with its minus sign. Zero or a
                    // positive balance goes in the Cr column.
                    if(OPENINGBAL< 0){
                        textData.append(String.format("%14s",String.format("%."+currencyNOD+"f",OPENINGBAL)));
                        textData.append(String.format("%14s", "")+"\n");
                    }
                    else{
                        textData.append(String.format("%14s", ""));
                        textData.append(String.format("%14s", String.format("%."+currencyNOD+"f",OPENINGBAL))+"\n");
                    }

                    textData.append(String.format("%-20s","Current Total"));
                    textData.append(String.format("%14s", String.format("%."+currencyNOD+"f",DRTOTAL)));
                    textData.append(String.format("%14s", String.format("%."+currencyNOD+"f",CRTOTAL))+"\n");

                    textData.append(String.format("%-20s","Closing Balance"));
                    if(CLOSINGBAL< 0){
                        textData.append(String.format("%14s",String.format("%."+currencyNOD+"f",CLOSINGBAL)));
                        textData.append(String.format("%14s", "")+"\n");
                    }
                    else{
                        textData.append(String.format("%14s", ""));
                        textData.append(String.format("%14s", String.format("%."+currencyNOD+"f",CLOSINGBAL))+"\n");
                    }

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    crLSS.close();
                }
                crPrintTitle_.close();
            }

            return true;
        }
        catch (Exception ex){
            // On any exception the message is shown and false is returned. Commands added before
            // the failure are not removed from mPrinter.
            tvMessage.setText(ex.toString());
            return false;
        }
    }
    /**
     * Queues an order report of SalesOrderMaster rows for the date range, company and user, newest
     * _id first.
     */
    private boolean creatOrderReportData() {
        StringBuilder textData = new StringBuilder();
        try{
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            String FILTER = getIntent().getStringExtra("FILTER");
            int XREQUEST = getIntent().getIntExtra("XREQUEST",0);
            int LID = getIntent().getIntExtra("LID",0);
            String LNAME = getIntent().getStringExtra("LNAME");
            String FROMDATE = getIntent().getStringExtra("FROMDATE");
            String TODATE = getIntent().getStringExtra("TODATE");

            String strParty = " ";
            // XREQUEST 1 restricts the report to one party: by PartyID when LID is positive,
            // otherwise by name with quotes doubled, so O'Neil becomes O''Neil. like '%%' matches
            // any non-null value.
            if(XREQUEST ==1) {
                if (LID > 0) strParty = " AND PartyID=" + LID + " ";
                else strParty = " AND Party='" + String.valueOf(LNAME).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
            }
            else strParty = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";

            String godown = " ";
            // When GSW is 1, only the current godown is included, matched case-insensitively, with
            // quotes doubled.
            if(permissions.GSW ==1) godown = " AND Godown='"+String.valueOf(dbUtils.C0()).replace("'", "''")+"' COLLATE NOCASE";

            String strMode = "";
            // A null FILTER throws here, so the method returns false.
            switch (FILTER){
                case "CASH":
                    strMode = "";
                    break;
                case "CREDIT":
                    strMode = "";
                    break;
            }

            // All three queries share the same WHERE clause, so the total and count agree with the
            // listed rows.
            Cursor crItemGroup = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'"+strMode+"' as Mode FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+strParty+godown+" ORDER BY _id desc", new String[]{FROMDATE,TODATE,dbUtils.T(),dbUtils.v3()});
            // SUM(1) counts the matching rows. Column 0 is the amount total and column 1 is the
            // count. It is read only after crItemGroup has rows, so the sums are not NULL there.
            Cursor crMainTotal = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+strParty+godown+" ORDER BY _id desc", new String[]{FROMDATE,TODATE,dbUtils.T(),dbUtils.v3()});
            Cursor crSubTotal = db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+strParty+godown+" ORDER BY _id desc) GROUP BY Unit", new String[]{FROMDATE,TODATE,dbUtils.T(),dbUtils.v3()});

            // With no matching orders nothing is printed, but the method still returns true.
            if(crItemGroup != null){
                if(crItemGroup.getCount()>0){
                    textData.delete(0, textData.length());

                    crCompany.moveToPosition(0);


                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);

                    if(crCompany.getString(4).trim().length()>0) textData.append(crCompany.getString(4) + "\n");
                    if(crCompany.getString(5).trim().length()>0) textData.append(crCompany.getString(5) + "\n");
                    if(crCompany.getString(6).trim().length()>0) textData.append(crCompany.getString(6) + "\n");
                    if(crCompany.getString(7).trim().length()>0) textData.append("PIN "+crCompany.getString(7) + "\n");

                    String address = "";

                    if(crCompany.getString(16).trim().length()>0) address = crCompany.getString(16).trim();
                    if(crCompany.getString(18).trim().length()>0) {
                        if(address.trim().length()>0) address+=","+crCompany.getString(18).trim();
                        else address =crCompany.getString(18).trim();
                    }
                    if(address.trim().length()>0) textData.append(address + "\n");

                    address = "";
                    if(crCompany.getString(8).trim().length()>0) address = crCompany.getString(8).trim();
                    if(crCompany.getString(9).trim().length()>0) {
                        if(address.trim().length()>0) address+=","+crCompany.getString(9).trim();
                        else address =crCompany.getString(9).trim();
                    }
                    if(address.trim().length()>0) textData.append(address + "\n");

                    if(crCompany.getString(10).trim().length()>0) textData.append(crCompany.getString(10).trim() + "\n");
                    if(crCompany.getString(12).trim().length()>0) textData.append((permissions.gstTax ==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim() + "\n");

                    if(permissions.EXCS ==1){
                        if(crCompany.getString(39).trim().length()>0) textData.append("EXCISE NO :"+crCompany.getString(39).trim() + "\n");
                    }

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
                    textData.append("MODE : "+FILTER+"\n");
                    textData.append(String.format("%-42s", "DATE : "+FROMDATE+" to "+TODATE)+"\n");
                    if (LNAME.trim().length()>0) textData.append(String.format("%-42s", "LNAME : " + LNAME)+"\n");

                    textData.append(String.format("%-6s", ""));
                    textData.append(String.format("%-15s", "Particulars"));
                    textData.append(String.format("%10s", "Count"));
                    textData.append(String.format("%17s", "Amount")+"\n");

                    crMainTotal.moveToPosition(0);
                    textData.append(String.format("%-6s", ""));
                    textData.append(String.format("%-15s","Total"));
                    // The count is read as a string so the integer sum prints without decimals.
                    textData.append(String.format("%10s",crMainTotal.getString(1)));
                    textData.append(String.format("%17s",String.format("%."+currencyNOD+"f",crMainTotal.getDouble(0)))+"\n");

                    crMainTotal.moveToPosition(1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.TRUE,0);
                    mPrinter.addTextSize(1, 1);

                    // For a single-party report the party name is left out and the first line
                    // shows only Mode. Otherwise Party (40) and Mode (8) fill 48 characters.
                    if (XREQUEST == 1) {
                        textData.append(String.format("%-42s", "Mode") + "\n");
                    } else {
                        textData.append(String.format("%-40s", "Party"));
                        textData.append(String.format("%8s", "Mode") + "\n");
                    }
                    // 12+21+15 = 48, matching the party line width.
                    textData.append(String.format("%-12s", "DATE"));
                    textData.append(String.format("%-21s", "VchNo"));
                    textData.append(String.format("%15s", "Amount") + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());


                    mPrinter.addTextStyle(Printer.FALSE,Printer.FALSE,Printer.FALSE,0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    int ival = 0;
                    while (ival < crItemGroup.getCount()) {
                        crItemGroup.moveToPosition(ival);
                        ival = ival + 1;
                        if (XREQUEST == 1) {
                            textData.append(String.format("%-42s", crItemGroup.getString(7).trim()) + "\n");
                        } else {
                            textData.append(String.format("%-40s", crItemGroup.getString(4).trim()));
                            textData.append(String.format("%8s", crItemGroup.getString(7).trim()) + "\n");
                        }

                        // VoucherDate is already dd-mm-yyyy from the STRFTIME in the query.
                        textData.append(String.format("%-12s", crItemGroup.getString(2).trim()));
                        textData.append(String.format("%-21s", crItemGroup.getString(3).trim()));
                        textData.append(String.format("%15s", String.format("%." + currencyNOD + "f", crItemGroup.getDouble(5))) + "\n");

                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    crItemGroup.close();
                }
                crItemGroup.close();
            }

            return true;
        }
        catch (Exception ex){
            tvMessage.setText(ex.toString());
            return false;
        }
    }
}
