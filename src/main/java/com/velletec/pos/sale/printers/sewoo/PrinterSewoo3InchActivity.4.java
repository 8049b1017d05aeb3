package com.velletec.pos.sale.printers.sewoo;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.PettyExpenseData;
import com.velletec.pos.sale.helper.Utils;
import escpos.EscPosPrinter;
import json.JsonParser;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Prints an order report, a single petty expense voucher, or a petty expense report to the ESC/POS
 * printer. Every body line is laid out for 48 columns, for example 6+15+10+17, 12+21+15 or
 * 16+16+16.
 */
public class PrinterSewoo3InchActivity extends BaseActivity implements View.OnClickListener {

    private EscPosPrinter printfManager;

    private  Cursor crCompany;

    private  Bitmap logoimg;

    private int ID ;

    private boolean isEstimate;

    private TextView tvMessage;

    private ApplicationPermissions permissions;

    private String seperator;

    private String seperator_;

    private int currencyNOD;

    /**
     * Builds and prints the sales order report for the date range, ledger and godown passed in the
     * intent. It returns true even when no orders match, and then nothing is printed. It returns
     * false only when an exception is caught.
     */
    private boolean creatOrderReportData(){
        StringBuilder sb = new StringBuilder();
        try
        {
            String sMode = getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST", 0);
            int ledgerID = getIntent().getIntExtra("LID",0);
            String ledgerName = getIntent().getStringExtra("LNAME");

            String sFromDate = getIntent().getStringExtra("FROMDATE");
            String sToDate = getIntent().getStringExtra("TODATE");

            // Starts with a space so that each appended " AND ..." clause stays separated from
            // "UserId=? " in the queries.
            String Cons = " ";


            if (xRequest==1) {
                if(ledgerID>0){
                    Cons = Cons + " AND PartyID="+ledgerID+" ";
                }else{
                    // Without a ledger id, the filter matches on the ledger name with its single
                    // quotes doubled for the SQL literal. LIKE '%%' matches any non-null value, so
                    // that pair excludes only rows where both VoucherNo and Party are null.
                    Cons = Cons + " AND Party='"+String.valueOf(ledgerName).replace("'", "''")+"' AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
                }
            }else{
                Cons = Cons + " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }

            if (permissions.GSW == 1) {
                // The godown filter compares case-insensitively and doubles single quotes in the
                // godown name.
                Cons = Cons +" AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''")+"' COLLATE NOCASE";
            }

            switch (sMode){
                case "CASH":
                    break;
                case "CREDIT":
                    break;
            }


            // Column positions are read by index below: 2 is the date, 3 is VoucherNo, 4 is Party,
            // 5 is VoucherAmount and 7 is Mode. Mode is always the empty string here. Cons must
            // follow the bound parameters because it is concatenated, not bound.
            Cursor crOrder = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,Party,VoucherAmount,Status,'' as Mode FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+Cons+" ORDER BY _id desc",new String[]{sFromDate,sToDate,dbUtils.getCompanyId(),dbUtils.getUserId()});

            // SUM(1) yields the row count, so column 1 is the number of orders and column 0 is
            // their total amount. It is read only after crOrder has rows.
            Cursor crTotal = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+Cons+" ORDER BY _id desc",new String[]{sFromDate,sToDate,dbUtils.getCompanyId(),dbUtils.getUserId()});

            Cursor crCountList = db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesOrderDetails WHERE MID in (SELECT _id FROM SalesOrderMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? "+Cons+" ORDER BY _id desc) GROUP BY Unit",new String[]{sFromDate,sToDate,dbUtils.getCompanyId(),dbUtils.getUserId()});

            if (crOrder != null) {
                if (crOrder.getCount() > 0) {



                    sb.delete(0, sb.length());
                    // The company header relies on fixed column positions in crCompany, read from
                    // its first row.
                    crCompany.moveToPosition(0);



                    if (dbUtils.isPrintLogo()) {
                        if (logoimg != null && dbUtils.getLogoPath().length() > 0) {
                            try {
                                printfManager.printBitmap(logoimg, 1);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // 그림과 텍스트 사이에 빈줄을 넣기
                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3)+ "\r\n", 1, 1, 16);

                    if(crCompany.getString(4).trim().length()>0)
                        sb.append(crCompany.getString(4)+"\n");

                    if(crCompany.getString(5).trim().length()>0)
                        sb.append(crCompany.getString(5)+"\n");

                    if(crCompany.getString(6).trim().length()>0)
                        sb.append(crCompany.getString(6)+"\n");


                    if(crCompany.getString(7).trim().length()>0)
                        sb.append("PIN "+crCompany.getString(7)+"\n");


                    String sOffice = "";
                    if(crCompany.getString(16).trim().length()>0){

                        sOffice = crCompany.getString(16).trim();

                    }

                    if(crCompany.getString(18).trim().length()>0){

                        if(sOffice.trim().length()>0){
                            sOffice = sOffice + "," + crCompany.getString(18).trim();
                        }else{
                            sOffice = crCompany.getString(18).trim();
                        }

                    }

                    if(sOffice.trim().length()>0)
                        sb.append(sOffice+"\n");

                    String sMobileNo = "";
                    if(crCompany.getString(8).trim().length()>0){

                        sMobileNo = crCompany.getString(8).trim();

                    }

                    if(crCompany.getString(9).trim().length()>0){

                        if(sMobileNo.trim().length()>0){
                            sMobileNo = sMobileNo + "," + crCompany.getString(9).trim();
                        }else{
                            sMobileNo = crCompany.getString(9).trim();
                        }

                    }

                    if(sMobileNo.trim().length()>0)
                        sb.append(sMobileNo+"\n");


                    if(crCompany.getString(10).trim().length()>0)
                        sb.append(crCompany.getString(10).trim()+"\n");



                    if(crCompany.getString(12).trim().length()>0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")+crCompany.getString(12).trim()+"\n");


                    sb.append("\n");

                    // LIST Title
                    sb.append("ORDER REPORT"+"\n");
                    printfManager.printStyledText(sb.toString(), 1, 0, 0);
                    sb.delete(0, sb.length());

                    sb.append(seperator);

                    sb.append("Godown : "+dbUtils.getGodown()+ "\n");
                    sb.append("MODE : "+sMode+ "\n");
                    sb.append(String.format("%-42s","DATE : "+sFromDate+" to "+sToDate) + "\n");
                    if(ledgerName.trim().length()>0){
                        sb.append(String.format("%-42s","LNAME : "+ledgerName) + "\n");
                    }
                    sb.append(String.format("%-6s","")) ;
                    sb.append(String.format("%-15s","Particulars"));
                    sb.append(String.format("%10s","Count"));
                    sb.append(String.format("%17s","Amount")+ "\n");


                    crTotal.moveToPosition(0);

                    sb.append(String.format("%-6s","")) ;
                    sb.append(String.format("%-15s","Total"));
                    sb.append(String.format("%10s", crTotal.getString(1)));
                    // The amount is first formatted to currencyNOD decimals, then right-aligned.
                    // With currencyNOD=2, 1234.5 becomes "1234.50" padded to 17 characters.
                    sb.append(String.format("%17s",String.format("%."+currencyNOD+"f",crTotal.getDouble(0)))+ "\n");


                    // This leaves crTotal past its only row. Nothing reads it after this point.
                    crTotal.moveToPosition(1);
                    sb.append(seperator);

                    // When a single ledger is selected, the Party column is dropped and only Mode
                    // is printed above each row.
                    if(xRequest==1) {
                        sb.append(String.format("%-42s", "Mode")+ "\n");
                    }else{
                        sb.append(String.format("%-40s", "Party"));
                        sb.append(String.format("%8s", "Mode")+ "\n");
                    }

                    sb.append(String.format("%-12s", "DATE"));
                    sb.append(String.format("%-21s", "VchNo"));
                    sb.append(String.format("%15s", "Amount")+ "\n");

                    sb.append(seperator);

                    // Each order takes two lines: the party and/or mode line, then date, voucher
                    // number and amount.
                    for(int i=0;i<crOrder.getCount();i++)
                    {
                        crOrder.moveToPosition(i);

                        if(xRequest==1) {
                            sb.append(String.format("%-42s", crOrder.getString(7).trim())+ "\n");
                        }else{
                            sb.append(String.format("%-40s", crOrder.getString(4).trim()));
                            sb.append(String.format("%8s", crOrder.getString(7).trim())+ "\n");
                        }

                        sb.append(String.format("%-12s", crOrder.getString(2).trim()));
                        sb.append(String.format("%-21s", crOrder.getString(3).trim()));
                        sb.append(String.format("%15s", String.format("%."+currencyNOD+"f",crOrder.getDouble(5)))+ "\n");

                    }

                    sb.append(seperator);

                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());

                }
                crOrder.close();

            }
            return true;
        }catch (Exception ex){
            // Any exception stops printing at the point reached and shows its text in tvMessage.
            tvMessage.setText(ex.toString());
            return false;
        }
    }


    /**
     * Prints one petty expense voucher selected by ID. It returns the printer status if that is
     * non-zero before printing, -110 on an exception, and 0 otherwise, including when the voucher
     * is not found.
     */
    private int creatPettyExpenseData(){
        printfManager.getStatusDefault();
        // The status is checked before any query runs, so a printer that is not ready causes no
        // partial output.
        if(printfManager.getLastStatus()!=0) return printfManager.getLastStatus();

        StringBuilder sb = new StringBuilder();
        try
        {

            Cursor crEH = db.rawQuery("SELECT rm.VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,rm.ExpenseAmount,rm.Status FROM PettyExpenseMaster rm  WHERE rm._id=?",new String[]{String.valueOf(ID)});

            Cursor crEI = db.rawQuery("Select Particulars,Amount,MeterReading,FuelQty,Remarks from PettyExpenseDetails WHERE VchID=?",new String[]{String.valueOf(ID)});

            if (crEH != null) {
                if (crEH.getCount() > 0) {

                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crEH.moveToPosition(0);

                    // Estimate printing replaces the logo and company block with the estimate
                    // header, and prints that header only when it is non-empty.
                    if(!isEstimate){


                        if (dbUtils.isPrintLogo()) {

                            if (logoimg != null && dbUtils.getLogoPath().length() > 0) {

                                try {
                                    printfManager.printBitmap(logoimg, 1);

                                } catch (IOException e) {

                                    e.printStackTrace();

                                }
                            }

                        }

                        // 그림과 텍스트 사이에 빈줄을 넣기
                        printfManager.feedLines(1);
                        printfManager.printStyledText(crCompany.getString(3)+ "\r\n", 1, 1, 16);

                        if(crCompany.getString(4).trim().length()>0)
                            sb.append(crCompany.getString(4)+"\n");

                        if(crCompany.getString(5).trim().length()>0)
                            sb.append(crCompany.getString(5)+"\n");

                        if(crCompany.getString(6).trim().length()>0)
                            sb.append(crCompany.getString(6)+"\n");


                        if(crCompany.getString(7).trim().length()>0)
                            sb.append("PIN "+crCompany.getString(7)+"\n");



                        String sOffice = "";
                        if(crCompany.getString(16).trim().length()>0){

                            sOffice = crCompany.getString(16).trim();

                        }

                        if(crCompany.getString(18).trim().length()>0){

                            if(sOffice.trim().length()>0){
                                sOffice = sOffice + "," + crCompany.getString(18).trim();
                            }else{
                                sOffice = crCompany.getString(18).trim();
                            }

                        }

                        if(sOffice.trim().length()>0)
                            sb.append(sOffice+"\n");

                        String sMobileNo = "";
                        if(crCompany.getString(8).trim().length()>0){

                            sMobileNo = crCompany.getString(8).trim();

                        }

                        if(crCompany.getString(9).trim().length()>0){

                            if(sMobileNo.trim().length()>0){
                                sMobileNo = sMobileNo + "," + crCompany.getString(9).trim();
                            }else{
                                sMobileNo = crCompany.getString(9).trim();
                            }

                        }

                        if(sMobileNo.trim().length()>0)
                            sb.append(sMobileNo+"\n");

                        if(crCompany.getString(10).trim().length()>0)
                            sb.append(crCompany.getString(10).trim()+"\n");

                        if(crCompany.getString(12).trim().length()>0)
                            sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")+crCompany.getString(12).trim()+"\n");

                        sb.append("\n");

                        printfManager.printStyledText(sb.toString(), 1, 0, 0);
                        sb.delete(0, sb.length());

                    }else{
                        if(dbUtils.getEstimateHeader().length()>0) {
                            printfManager.printStyledText(dbUtils.getEstimateHeader()+"\n", 1, 0, 16);
                        }
                    }


                    printfManager.printStyledText("PETTY EXPENSE"+"\n", 1, 0, 0);

                    sb.append(seperator);

                    sb.append("NO."+crEH.getString(0)+"\n");
                    sb.append(String.format("%-24s",  "DATE "+crEH.getString(1)));
                    sb.append(String.format("%24s", "TIME "+crEH.getString(2)) + "\n");


                    sb.append(seperator);


                    sb.append(String.format("%-24s","Particulars"));
                    sb.append(String.format("%8s","F.Qty"));
                    sb.append(String.format("%8s","Mtr.Read"));
                    sb.append(String.format("%8s","Amount")+ "\n");

                    sb.append(seperator);


                    if(crEI!=null){

                        for(int i=0;i<crEI.getCount();i++) {

                            crEI.moveToPosition(i);
                            // Detail columns are printed in header order, so F.Qty reads FuelQty
                            // (column 3) and Mtr.Read reads MeterReading (column 2).
                            sb.append(String.format("%-24s", crEI.getString(0)));
                            // %8s with a double uses Java's default rendering, so 12.5 prints as
                            // "12.5" and 10000000.0 as "1.0E7". It does not use currencyNOD
                            // decimals. %8s pads but never truncates.
                            sb.append(String.format("%8s", crEI.getDouble(3)));
                            sb.append(String.format("%8s", crEI.getDouble(2)));
                            sb.append(String.format("%8s", String.format("%."+currencyNOD+"f", crEI.getDouble(1)))+ "\n");

                        }

                        crEI.close();

                        sb.append(seperator);

                    }

                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());

                    // Amount label and value together fill 12+36 = 48 columns. The line is printed
                    // with its own style arguments, separate from the body.
                    sb.append(String.format("%-12s","Amount"));
                    sb.append(String.format("%36s", String.format("%."+currencyNOD+"f",crEH.getDouble(3)))+ "\n");
                    printfManager.printStyledText(sb.toString(), 0, 8, 0);
                    sb.delete(0, sb.length());

                    // The "Printed on" timestamp is optional and uses the application-wide date
                    // format.
                    if(dbUtils.isPrintDateTime()) {
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n", 0, 1, 12);
                    }

                }
                crEH.close();
            }
        }catch (Exception ex){
            tvMessage.setText(ex.toString());
            return -110;
        }


        return 0 ;
    }

    /**
     * Prints the petty expense report for the intent's date range, optionally limited to the
     * current godown. It uses the same return codes as creatPettyExpenseData.
     */
    private int creatPettyExpenseReportData(){
        printfManager.getStatusDefault();
        if(printfManager.getLastStatus()!=0) return printfManager.getLastStatus();

        StringBuilder sb = new StringBuilder();
        try
        {


            String sMode = getIntent().getStringExtra("FILTER");
            int xRequest = getIntent().getIntExtra("XREQUEST", 0);
            int ledgerID = getIntent().getIntExtra("LID", 0);
            String ledgerName = getIntent().getStringExtra("LNAME");

            String sFromDate = getIntent().getStringExtra("FROMDATE");
            String sToDate = getIntent().getStringExtra("TODATE");

            String Cons = " ";



            if (permissions.GSW == 1) {
                Cons = Cons +" AND Godown='" + String.valueOf(dbUtils.getGodown()).replace("'", "''")+"' COLLATE NOCASE";
            }


            // The details column is built in SQL as a JSON array of one voucher's detail rows. For
            // example, two rows become
            // [{"Particulars":"Fuel","Amount":50,"MeterReading":0,"FuelQty":2},{...}]. Vouchers
            // with no details get NULL through the LEFT JOIN.
            Cursor crEH = db.rawQuery("SELECT pm._id,pm._id as ID,STRFTIME('%d-%m-%Y',pm.VoucherDate) as VoucherDate,pm.VoucherNo,pm.ExpenseAmount,pm.Status,pd.details FROM PettyExpenseMaster pm LEFT JOIN (SELECT  vchID,'['||group_Concat(jsonObj)||']' as details FROM (SELECT vchID,group_Concat('{\"Particulars\":\"'||Particulars||'\",\"Amount\":'||Amount||',\"MeterReading\":'||MeterReading||',\"FuelQty\":'|| FuelQty||'}')  as jsonObj FROM PettyExpenseDetails GROUP By VchID) a GROUP BY a.VchID) pd ON pm._id=pd.vchID WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=?  "+Cons+" ORDER BY _id desc",new String[]{sFromDate,sToDate,dbUtils.getCompanyId(),dbUtils.getUserId()});


            // Uses the same filters as the listing query, so the count from SUM(1) and the total
            // agree with the vouchers printed above.
            Cursor crTotal = db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster pm  WHERE date(VoucherDate)>=? and date(VoucherDate)<=? and pm.CompanyID=? and UserId=?   "+Cons,new String[]{sFromDate,sToDate,dbUtils.getCompanyId(),dbUtils.getUserId()});


            if (crEH != null) {
                if (crEH.getCount() > 0) {

                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);



                    if (dbUtils.isPrintLogo()) {

                        if (logoimg != null && dbUtils.getLogoPath().length() > 0) {

                            try {
                                printfManager.printBitmap(logoimg, 1);

                            } catch (IOException e) {

                                e.printStackTrace();

                            }
                        }

                    }

                    // 그림과 텍스트 사이에 빈줄을 넣기
                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3)+ "\r\n", 1, 1, 16);

                    if(crCompany.getString(4).trim().length()>0)
                        sb.append(crCompany.getString(4)+"\n");

                    if(crCompany.getString(5).trim().length()>0)
                        sb.append(crCompany.getString(5)+"\n");

                    if(crCompany.getString(6).trim().length()>0)
                        sb.append(crCompany.getString(6)+"\n");


                    if(crCompany.getString(7).trim().length()>0)
                        sb.append("PIN "+crCompany.getString(7)+"\n");



                    String sOffice = "";
                    if(crCompany.getString(16).trim().length()>0){

                        sOffice = crCompany.getString(16).trim();

                    }

                    if(crCompany.getString(18).trim().length()>0){

                        if(sOffice.trim().length()>0){
                            sOffice = sOffice + "," + crCompany.getString(18).trim();
                        }else{
                            sOffice = crCompany.getString(18).trim();
                        }

                    }

                    if(sOffice.trim().length()>0)
                        sb.append(sOffice+"\n");

                    String sMobileNo = "";
                    if(crCompany.getString(8).trim().length()>0){

                        sMobileNo = crCompany.getString(8).trim();

                    }

                    if(crCompany.getString(9).trim().length()>0){

                        if(sMobileNo.trim().length()>0){
                            sMobileNo = sMobileNo + "," + crCompany.getString(9).trim();
                        }else{
                            sMobileNo = crCompany.getString(9).trim();
                        }

                    }

                    if(sMobileNo.trim().length()>0)
                        sb.append(sMobileNo+"\n");

                    if(crCompany.getString(10).trim().length()>0)
                        sb.append(crCompany.getString(10).trim()+"\n");

                    if(crCompany.getString(12).trim().length()>0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ")+crCompany.getString(12).trim()+"\n");

                    // Only this report adds the excise number, and only when the EXCS permission
                    // is set and the value is non-empty.
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0)
                            sb.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                    }

                    sb.append("\n");

                    printfManager.printStyledText(sb.toString(), 1, 0, 0);
                    sb.delete(0, sb.length());



                    printfManager.printStyledText("PETTY EXPENSE REPORT"+"\n", 1, 0, 0);

                    sb.append(seperator);

                    sb.append("Godown : " + dbUtils.getGodown()+"\n");
                    sb.append("MODE : " + sMode + "\n");
                    sb.append(String.format("%-42s", "DATE : " + sFromDate + " to " + sToDate) + "\n");

                    sb.append(seperator);


                    sb.append(String.format("%-16s","DATE"));
                    sb.append(String.format("%-16s","VchNo"));
                    sb.append(String.format("%16s","Amount")+ "\n");

                    sb.append(seperator);

                    for(int i=0;i<crEH.getCount();i++)
                    {
                        crEH.moveToPosition(i);

                        // details column holds the voucher's detail rows as a JSON array
                        JsonParser jsonParser = new JsonParser();
                        // The TypeToken keeps the generic element type at runtime so the parser
                        // can build PettyExpenseDetails objects.
                        Type mPettyExpenseType = new TypeToken<List<PettyExpenseData.PettyExpenseDetails>>() {}.getType();

                        ArrayList<PettyExpenseData.PettyExpenseDetails> mPettyExpenses = (ArrayList<PettyExpenseData.PettyExpenseDetails>) jsonParser.fromJson(crEH.getString(6), mPettyExpenseType);


                        sb.append(String.format("%-16s",crEH.getString(2).trim()));
                        sb.append(String.format("%-16s",crEH.getString(3).trim())+ "\n");

                        // Each detail line leaves the first 16 columns blank so that Particulars
                        // sits under VchNo and Amount sits under Amount.
                        for (int j=0;j<mPettyExpenses.size();j++) {
                            sb.append(String.format("%-16s",""));
                            sb.append(String.format("%-16s", mPettyExpenses.get(j).Particulars.trim()));
                            sb.append(String.format("%16s", String.format("%." + currencyNOD + "f", mPettyExpenses.get(j).Amount)) + "\n");
                        }


                        // The underline is right-aligned into 48 columns so that it sits above the
                        // voucher total.
                        sb.append(String.format("%48s", Utils.getSeperatorline("=",10)));
                        sb.append(String.format("%-32s",""));
                        // 32 blank columns followed by a 16-wide amount put the voucher total
                        // under the detail amounts.
                        sb.append(String.format("%16s", String.format("%." + currencyNOD + "f",crEH.getDouble(4)))+ "\n");

                        // seperator_ divides vouchers from each other, while seperator divides
                        // sections.
                        sb.append(seperator_);

                    }

                    if(crTotal!=null) {

                        // The aggregate query returns one row, so this loop prints a single count
                        // and total.
                        for(int i=0;i<crTotal.getCount();i++) {

                            crTotal.moveToPosition(i);

                            sb.append("Total Expense =" + crTotal.getInt(1)+"\n");
                            sb.append("Total Expense AMT=" + String.format("%." + currencyNOD + "f", crTotal.getDouble(0)) + "\n");

                        }

                        crTotal.close();

                        sb.append(seperator);

                    }

                    printfManager.printStyledText(sb.toString(), 1, 0, 0);
                    sb.delete(0, sb.length());

                }
                crEH.close();
            }
        }catch (Exception ex){
            tvMessage.setText(ex.toString());
            return -110;
        }


        return 0 ;
    }




}
