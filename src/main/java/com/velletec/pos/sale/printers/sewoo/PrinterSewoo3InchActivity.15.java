package com.velletec.pos.sale.printers.sewoo;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import escpos.EscPosPrinter;
import java.io.IOException;
import java.util.Calendar;

/*
 * Builds and prints the stock item report and the stock request report.
 */
public class PrinterSewoo3InchActivity extends BaseActivity implements View.OnClickListener {
    private int currencyNOD;
    private String seperator;

    private Cursor crCompany;

    private EscPosPrinter printfManager;
    private ApplicationPermissions permissions;

    private int ID;

    private Bitmap logoimg;

    private TextView tvMessage;

    private boolean creatStockItemData() {
        StringBuilder base = new StringBuilder();
        try {
            boolean godownReport = getIntent().getBooleanExtra("ISGODOWN",true);
            boolean summaryReport = getIntent().getBooleanExtra("ISGODOWNSUMMARY",true);
            boolean availableStock = getIntent().getBooleanExtra("AVAILABLESTOCK",false);
            String searchText = getIntent().getStringExtra("FILTER");
            String stkfeild ="ifnull(ims.CLQty,0)";
            String amntFeild = "ifnull(im.ClosingRate,0)";

            // When this filter is kept, items with no stock row for the godown drop out, because
            // the LEFT JOIN leaves the quantity NULL and NULL>0 is not true.
            String avbLocation = " and ims.CLQty>0 ";
            if(dbUtils.L1() && !availableStock)avbLocation="";

            // For the non-godown report the stock column switches to MLSTKQty. The filter switches
            // only when M1() is false or available stock was asked for; otherwise it keeps the
            // value chosen above, either the CLQty>0 test or nothing.
            if (!godownReport){
                stkfeild ="ifnull(ims.MLSTKQty,0)";
                if(!dbUtils.M1() || availableStock)avbLocation = " and ims.MLSTKQty>0 ";
            }
            if(dbUtils.J2()){
                amntFeild = "CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            }
            // Columns by index: 0 _id, 1 ID, 2 ItemName, 3 Unit, 4 OpeningQty, 5 STINQty, 6 SQty,
            // 7 SRQty, 8 STOUT, 9 stock field, 10 DQty, 11 MUNOD (defaults to 3), 12 rate field.
            // The row loop reads these positions, so reordering the SELECT means updating every
            // getDouble/getInt below.
            Cursor cr = MRApplication.db.rawQuery("SELECT im.ID as _id,im.ID,im.ItemName,im.Unit," +
                    "ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0)," +
                    "ifnull(ims.STOUT,0),"+stkfeild+",ifnull(ims.DQty,0),ifnull(im.MUNOD,3),"+amntFeild+" FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=?" +
                    " COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+avbLocation+"  ORDER BY im.ItemName",
                    new String[]{dbUtils.C0(), dbUtils.T(), "%"+searchText+"%", "%"+searchText+"%"});
            // Uses the same join, filter and field expressions as the row query, so the total
            // covers exactly the listed rows. It sums unrounded products, so it can differ
            // slightly from adding up the printed C.VALUE figures.
            Cursor crTotalAmnt = MRApplication.db.rawQuery("SELECT SUM("+stkfeild+"*"+amntFeild+") FROM ItemMaster im LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=?" +
                            " COLLATE NOCASE  WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+avbLocation+"  ORDER BY im.ItemName",
                    new String[]{dbUtils.C0(), dbUtils.T(), "%"+searchText+"%", "%"+searchText+"%"});

            if (cr != null) {
                if (cr.getCount() > 0) {
                    base.delete(0, base.length());
                    // crCompany must hold at least one row. A NULL in any column read below makes
                    // trim() throw, and the report then stops with the exception text in
                    // tvMessage.
                    crCompany.moveToPosition(0);
                    // The logo prints only when all three conditions hold. An IOException from the
                    // bitmap is swallowed, so the text part still prints.
                    if (dbUtils.D1() && logoimg != null && dbUtils.O().length() > 0) {
                        // Print logo
                        try {
                            printfManager.printBitmap(logoimg, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3) + "\r\n",1,1,16);

                    if (crCompany.getString(4).trim().length() > 0)base.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)base.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)base.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)base.append("PIN " + crCompany.getString(7) + "\n");// Company Pin

                    // Columns 16 and 18 share one line joined by a comma, e.g. "A" and "B" give
                    // "A,B". If only one is set it prints alone, and if neither is set no line is
                    // added.
                    String asds = "";
                    if (crCompany.getString(16).trim().length() > 0)asds = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (asds.trim().length() > 0)asds = asds+","+crCompany.getString(18).trim();
                        else asds = crCompany.getString(18).trim();
                    }
                    if (asds.trim().length() > 0)base.append(asds + "\n");

                    asds = "";
                    if (crCompany.getString(8).trim().length() > 0)asds = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (asds.trim().length() > 0)asds = asds+","+crCompany.getString(9).trim();
                        else asds = crCompany.getString(9).trim();
                    }
                    if (asds.trim().length() > 0)base.append(asds + "\n");

                    if (crCompany.getString(10).trim().length() > 0) base.append(crCompany.getString(10).trim() + "\n");

                    // The tax number prefix is GSTIN when gstTax is 1, otherwise TRN.
                    if (crCompany.getString(12).trim().length() > 0) base.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

                    base.append("\n"+"ITEM REPORT"+"\n");
                    printfManager.printStyledText(base.toString(), 1, 0, 0);
                    base.delete(0, base.length()); // clear from first lalayout

                    base.append(seperator);
                    base.append("Godown : "+(godownReport?dbUtils.C0():"Main Location")+"\n");
                    base.append(String.format("%-48s", "DATE TIME : "+dbUtils.d0())+"\n");
                    if (searchText.trim().length()>0)base.append("Contains : "+searchText+"\n");

                    base.append(seperator);
                    // Every layout line adds up to 48 columns: 5+35+8 here, six 8-wide fields
                    // below, and 8+12+12+16 for the value line.
                    base.append(String.format("%-5s", "Sln"));
                    base.append(String.format("%-35s","ItemName"));
                    base.append(String.format("%8s", "Unit")+"\n");
                    if(godownReport && !summaryReport){
                        base.append(String.format("%8s", "O.STK"));
                        base.append(String.format("%8s", "S.IN"));
                        base.append(String.format("%8s", "S.OUT"));
                        base.append(String.format("%8s", "SALES"));
                        base.append(String.format("%8s", "S.RT"));
                        base.append(String.format("%8s", "D.STK")+"\n");

                        if(dbUtils.W0()){
                            base.append(String.format("%8s", ""));
                            base.append(String.format("%12s", "C.STK"));
                            base.append(String.format("%12s", "RATE"));
                            base.append(String.format("%16s", "C.VALUE")+"\n");
                        }else{
                            base.append(String.format("%48s", "C.STK")+"\n");
                        }
                    }else{
                        base.append(String.format("%48s", "C.STK")+"\n");
                    }
                    base.append(seperator);

                    int count=0;
                    while (count <cr.getCount()) {
                        cr.moveToPosition(count);
                        count++;
                        base.append(String.format("%-5s", ""+count));
                        base.append(String.format("%-35s",cr.getString(2)));
                        base.append(String.format("%8s",cr.getString(3) )+"\n");//Unit
                        if(godownReport && !summaryReport){
                            // Quantity decimals come from column 11 per item, e.g. 2.5 with 3
                            // decimals prints "2.500". String.format pads but never truncates, so
                            // a value wider than 8 pushes the rest of the line right.
                            base.append(String.format("%8s",String.format("%."+cr.getInt(11)+"f",cr.getDouble(4))));//O.STK
                            base.append(String.format("%8s",String.format("%."+cr.getInt(11)+"f",cr.getDouble(5))));//S.IN
                            base.append(String.format("%8s",String.format("%."+cr.getInt(11)+"f",cr.getDouble(7))));//S.OUT
                            base.append(String.format("%8s",String.format("%."+cr.getInt(11)+"f",cr.getDouble(6))));//SALES
                            base.append(String.format("%8s",String.format("%."+cr.getInt(11)+"f",cr.getDouble(8))));//S.RT
                            base.append(String.format("%8s",String.format("%."+cr.getInt(11)+"f",cr.getDouble(10)))+"\n");//D.STK

                            if(dbUtils.W0()){
                                base.append(String.format("%8s", ""));
                                base.append(String.format("%12s",String.format("%."+cr.getInt(11)+"f",cr.getDouble(9))));
                                base.append(String.format("%12s", String.format("%."+currencyNOD+"f",cr.getDouble(12))));
                                // Row value is stock times rate, rounded to currencyNOD, e.g. 4 x
                                // 12.5 prints "50.00" with 2 decimals.
                                base.append(String.format("%16s", String.format("%."+currencyNOD+"f",cr.getDouble(9)*cr.getDouble(12)))+"\n");
                                base.append(seperator);
                            }else{
                                base.append(String.format("%48s",String.format("%."+cr.getInt(11)+"f",cr.getDouble(9)))+"\n");
                                base.append(seperator);
                            }
                        }else{
                            base.append(String.format("%48s",String.format("%."+cr.getInt(11)+"f",cr.getDouble(9)))+"\n");
                            base.append(seperator);
                        }
                    }
                    // The total is printed only with the C.VALUE layout, so it lines up under that
                    // column: 10+38=48.
                    if(dbUtils.W0()) {
                        crTotalAmnt.moveToPosition(0);
                        base.append(String.format("%-10s", "Total"));
                        base.append(String.format("%38s", String.format("%." + currencyNOD + "f", crTotalAmnt.getDouble(0))) + "\n");
                    }
                    printfManager.printStyledText(base.toString(), 0, 0, 0);
                    base.delete(0, base.length()); // clear from first lalayout
                }
                cr.close();
            }
            // Also returns true when no item matched; nothing is printed in that case.
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    private int creatStockRequestData() {
        // The printer status is checked before any query. A nonzero status is returned as is, so
        // callers can tell it apart from 0 for success and -110 for an exception.
        printfManager.getStatusDefault();
        if (printfManager.getLastStatus() != 0) {
            return printfManager.getLastStatus();
        }
        StringBuilder base = new StringBuilder();
        try {
            Cursor cr = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "fromGodown,Narration from StockRequestMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),BaseActivity.dbUtils.T()});

            // Details are matched on MID alone; the company is checked only on the master row.
            Cursor crSRD = BaseActivity.db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?", new String[]{String.valueOf(ID)});

            if (cr != null) {
                if (cr.getCount() > 0) {
                    base.delete(0, base.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    if (dbUtils.D1() && logoimg != null && dbUtils.O().length() > 0) {
                        // Print logo
                        try {
                            printfManager.printBitmap(logoimg, 1);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    printfManager.feedLines(1);
                    printfManager.printStyledText(crCompany.getString(3) + "\r\n",1,1,16);

                    if (crCompany.getString(4).trim().length() > 0)base.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)base.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)base.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)base.append("PIN " + crCompany.getString(7) + "\n");// Company Pin

                    String asds = "";
                    if (crCompany.getString(16).trim().length() > 0)asds = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (asds.trim().length() > 0)asds = asds+","+crCompany.getString(18).trim();
                        else asds = crCompany.getString(18).trim();
                    }
                    if (asds.trim().length() > 0)base.append(asds + "\n");

                    asds = "";
                    if (crCompany.getString(8).trim().length() > 0)asds = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (asds.trim().length() > 0)asds = asds+","+crCompany.getString(9).trim();
                        else asds = crCompany.getString(9).trim();
                    }
                    if (asds.trim().length() > 0)base.append(asds + "\n");

                    if (crCompany.getString(10).trim().length() > 0) base.append(crCompany.getString(10).trim() + "\n");

                    if (crCompany.getString(12).trim().length() > 0) base.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

                    base.append("\n"+"STOCK REQUEST"+"\n");
                    printfManager.printStyledText(base.toString(), 1, 0, 0);
                    base.delete(0, base.length()); // clear from first lalayout

                    base.append(seperator);
                    base.append("NO." + cr.getString(0) + "\n");
                    // Date and time split the 48 columns as 24+24.
                    base.append(String.format("%-24s", "DATE "+ (cr.getString(1))));
                    base.append(String.format("%24s", "TIME "+cr.getString(2)) + "\n");
                    base.append(seperator);
                    base.append(String.format("%-10s", "Godwon : "));
                    base.append(cr.getString(3) + "\n");

                    base.append(String.format("%-15s", "No Of Items : "));
                    base.append(crSRD.getCount() + "\n");
                    // Header widths 4+30+7+7=48. Each item prints its name on one line (4+44). The
                    // next line skips 34 columns so Qty and Unit sit under their headers.
                    base.append(String.format("%-4s", "Sln"));
                    base.append(String.format("%-30s","ItemName"));
                    base.append(String.format("%7s", "Qty"));
                    base.append(String.format("%7s", "Unit")+"\n");
                    base.append(seperator);
                    printfManager.printStyledText(base.toString(), 0, 0, 0);
                    base.delete(0, base.length()); // clear from first lalayout
                    int count=0;
                    while (count <crSRD.getCount()) {
                        crSRD.moveToPosition(count);
                        count++;
                        base.append(String.format("%-4s", ""+count));
                        base.append(String.format("%-44s", crSRD.getString(1))+"\n");
                        base.append(String.format("%34s",""));
                        base.append(String.format("%7s", MRApplication.decimal.format(crSRD.getDouble(2))));
                        base.append(String.format("%7s", crSRD.getString(4).trim()) + "\n");
                    }
                    base.append(seperator);
                    printfManager.printStyledText(base.toString(), 0, 0, 0);
                    base.delete(0, base.length()); // clear from first lalayout
                    crSRD.close();
                    // Narration is read from cr after the detail cursor is closed. cr stays open
                    // until after this point and must not be closed earlier.
                    if (dbUtils.K1() && cr.getString(4).trim().length() > 0){
                        printfManager.feedLines(1);
                        printfManager.printStyledText("Narration : "+cr.getString(4).trim() + "\n", 0, 0, 0);
                    }
                    if (dbUtils.e2()){
                        printfManager.feedLines(1);
                        // Stamps the current time, not the voucher time.
                        printfManager.printStyledText("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n", 0, 1, 12);
                    }

                }
                cr.close();
            }
            return 0;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            // -110 marks any exception while building or printing; the message is already shown in
            // tvMessage.
            return -110;
        }
    }

}
