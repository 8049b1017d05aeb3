package com.velletec.pos.sale.printers.tvs;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Calendar;

/**
 * Prints the item stock report and the stock request voucher through PrintfManagers58. Every
 * layout assumes 32 characters per line.
 */
public class PrinterTVS58Activity extends BaseActivity implements View.OnClickListener {

    private TextView tvMessage;
    private ApplicationPermissions permissions;

    private  Bitmap logoimg=null;
    private String seperator = "";
    private Cursor crCompany = null;
    /**
     * currencyNOD sets the decimals of the money total, 2 unless changed. The per-item quantity
     * decimals come from the query instead.
     */
    private int ID, currencyNOD=2;

    private PrintfManagers58 printfManager;

    private boolean creatStockItemData(){
        StringBuilder builder = new StringBuilder();
        Cursor crStock;
        String sql="";

        try {
            // Missing extras default to a godown report in summary form with zero-stock items
            // allowed.
            boolean isGodown=getIntent().getBooleanExtra("ISGODOWN",true);
            boolean isGodownSummary=getIntent().getBooleanExtra("ISGODOWNSUMMARY",true);
            boolean isAvailableStock=getIntent().getBooleanExtra("AVAILABLESTOCK",false);
            String filterStr= getIntent().getStringExtra("FILTER");
            String clsQty="ifnull(ims.CLQty,0)";
            String rate="ifnull(im.ClosingRate,0)";
            // Zero-stock items are kept only when L1() is true and AVAILABLESTOCK is off. In every
            // other case, only rows with a closing quantity above zero are listed. Because this
            // condition sits in WHERE on the joined table, it also drops items that have no stock
            // row at all.
            String stockFilter=(dbUtils.L1() && !isAvailableStock)?"":" and ims.CLQty>0 ";
            if(!isGodown){
                clsQty="ifnull(ims.MLSTKQty,0)";
                // Outside a godown the quantity comes from MLSTKQty, and the filter switches to
                // that column under the same rule. If the condition fails, the filter chosen above
                // is kept unchanged.
                if(!dbUtils.M1() || isAvailableStock)
                    stockFilter=" and ims.MLSTKQty>0 ";
            }

            // With J2() on, the rate is LocalLed when it is positive and SalesRate otherwise. Both
            // nulls count as zero.
            if(dbUtils.J2())
                rate="CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";

            // The print loop reads these columns by position: 2 name, 3 unit, 4 to 8 and 10 the
            // movement quantities, 9 the closing quantity, 11 the decimals per item (3 when null),
            // 12 the rate. Reordering or inserting columns shifts every getString and getDouble
            // below.
            sql="SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),ifnull(ims.STINQty,0),ifnull(ims.SQty,0)," +
                    "ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"+clsQty+",ifnull(ims.DQty,0),ifnull(im.MUNOD,3),"+rate+" " +
                    " FROM ItemMaster im " +
                    " LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE " +
                    " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+stockFilter+"  "+
                    " ORDER BY im.ItemName";

            // Bind order must follow the placeholders: godown, then CompanyId, then the same
            // substring pattern twice, once for ItemName and once for ItemCode.
            crStock=MRApplication.db.rawQuery(sql,new String[]{dbUtils.C0(),dbUtils.T(),"%"+filterStr+"%"
                    ,"%"+filterStr+"%"});

            // The total repeats the joins, filters and bind order of the list query, so it sums
            // exactly the listed rows. Each row contributes closing quantity times rate, for
            // example 4 x 12.5 = 50.
            sql="SELECT SUM("+clsQty+"*"+rate+") FROM ItemMaster im " +
                    " LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE " +
                    " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+stockFilter+"  "+
                    " ORDER BY im.ItemName";

            Cursor crModel=MRApplication.db.rawQuery(sql,new String[]{dbUtils.C0(),dbUtils.T(),"%"+filterStr+"%"
                    ,"%"+filterStr+"%"});

            // When no item matches, nothing is printed at all, not even the header, and the method
            // still returns true.
            if(crStock!=null) {
                if(crStock.getCount()>0) {
                    builder.delete(0, builder.length());

                    crCompany.moveToPosition(0);
                    if (dbUtils.D1() && logoimg != null && dbUtils.O().length()>0) {
                        try {
                            // A failed logo print is only logged, so the text part of the report
                            // still prints.
                            printfManager.printBitmap(logoimg);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Centering on a 32-character line: the offset is reduced by half the text
                    // length, using integer division. A 10-character name subtracts 5.
                    int start=PrintfManagers58.getTextCenterLeft(32,crCompany.getString(3))-(crCompany.getString(3).length()/2);
                    printfManager.printTabSpace(start);
                    printfManager.printf_bold_size(crCompany.getString(3)   +"\n", 12,true);

                    if(crCompany.getString(4).trim().length()>0) {
                        start=PrintfManagers58.getTextCenterLeft(32,crCompany.getString(4))-(crCompany.getString(4).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size( crCompany.getString(4)  +"\n",12,true);
                    }

                    if(crCompany.getString(5).trim().length()>0) {
                        start=PrintfManagers58.getTextCenterLeft(32,crCompany.getString(5))-(crCompany.getString(5).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size(crCompany.getString(5) +"\n", 12,true);
                    }

                    if(crCompany.getString(6).trim().length()>0) {
                        start=PrintfManagers58.getTextCenterLeft(32,crCompany.getString(6))-(crCompany.getString(6).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size( crCompany.getString(6)  +"\n",12,true);
                    }
                    if(crCompany.getString(7).trim().length()>0) {
                        // The "PIN " prefix is included in the measured string, so the whole
                        // printed line is centred, not just the number.
                        start=PrintfManagers58.getTextCenterLeft(32,"PIN "+crCompany.getString(7))-(("PIN "+crCompany.getString(7)).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size(("PIN "+crCompany.getString(7))   +"\n", 12,true);
                    }

                    String cityArea="";

                    // Columns 16 and 18 are joined with a comma and empty parts are skipped. "A"
                    // and "" give "A", while "A" and "B" give "A,B".
                    if(crCompany.getString(16).trim().length()>0){
                        cityArea=crCompany.getString(16).trim();
                    }

                    if(crCompany.getString(18).trim().length()>0){
                        if(cityArea.trim().length()>0)
                            cityArea=cityArea+","+crCompany.getString(18).trim();
                        else
                            cityArea= crCompany.getString(18).trim();
                    }

                    if(cityArea.trim().length()>0) {
                        start=PrintfManagers58.getTextCenterLeft(32,cityArea)-(cityArea.length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size( cityArea+"\n", 12,true);
                    }

                    cityArea="";

                    // Columns 8 and 9 are joined the same way onto a second line.
                    if(crCompany.getString(8).trim().length()>0){
                        cityArea=crCompany.getString(8).trim();
                    }

                    if(crCompany.getString(9).trim().length()>0){
                        if(cityArea.trim().length()>0)
                            cityArea=cityArea+","+crCompany.getString(9).trim();
                        else
                            cityArea= crCompany.getString(9).trim();
                    }

                    if(cityArea.trim().length()>0) {
                        start=PrintfManagers58.getTextCenterLeft(32,cityArea)-(cityArea.length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size( cityArea+"\n", 12,true);
                    }

                    if(crCompany.getString(10).trim().length()>0) {
                        start=PrintfManagers58.getTextCenterLeft(32,crCompany.getString(10))-(crCompany.getString(10).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size( crCompany.getString(10)+"\n", 12,true);
                    }
                    if(crCompany.getString(12).trim().length()>0){
                        // The label is chosen once by gstTax and the same labelled text is both
                        // measured and printed. The two must stay identical, or the line drifts
                        // off centre.
                        start=PrintfManagers58.getTextCenterLeft(32,(permissions.gstTax==1?"GSTIN "+crCompany.getString(12):"TRN "+crCompany.getString(12)))-((permissions.gstTax==1?"GSTIN "+crCompany.getString(12):"TRN "+crCompany.getString(12)).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size((permissions.gstTax==1?"GSTIN "+crCompany.getString(12)+"\n":
                                "TRN "+crCompany.getString(12)+"\n"),12,true);
                    }

                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0) {
                        start=PrintfManagers58.getTextCenterLeft(32,"EXCISE NO:"+crCompany.getString(39))-(("EXCISE NO:"+crCompany.getString(39)).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size("EXCISE NO:"+crCompany.getString(39) + "\n", 12,true);
                    }

                    builder.append("\n");
                    // "ITEM REPORT" is 11 characters, so the fixed 5 equals 11/2 from the general
                    // rule. Change both together if the title changes.
                    start=PrintfManagers58.getTextCenterLeft(32,"ITEM REPORT")-5;
                    printfManager.printTabSpace(start);
                    printfManager.printf_bold_size("ITEM REPORT" + "\n",12, true);

                    builder.append(seperator);
                    builder.append("Godown : " + (isGodown?dbUtils.C0():"Main Location") + "\n");
                    // Padding to 32 fills exactly one printer line. Longer text is not truncated
                    // and wraps on paper.
                    builder.append (String.format("%-32s","DATE TIME : "+dbUtils.d0())+"\n");
                    if(filterStr.trim().length() >0)
                        builder.append ("Contains : "+filterStr+"\n");
                    builder.append(seperator);

                    builder.append (String.format("%-32s","ItemName")+"\n");
                    if(isGodown && !isGodownSummary){

                        builder.append (String.format("%8s","O.STK"));
                        builder.append(String.format("%8s","S.IN"));
                        builder.append(String.format("%8s","S.OUT"));
                        builder.append (String.format("%8s","SALES")+"\n");

                        builder.append(String.format("%8s","S.RT"));
                        builder.append(String.format("%8s","D.STK"));
                        builder.append (String.format("%8s","C.STK"));
                        builder.append (String.format("%8s","Unit")+"\n");

                    }else{
                        // The summary layout puts the closing quantity right-aligned at column 24,
                        // with the unit on the line below.
                        builder.append (String.format("%24s","C.STK")+"\n");
                        builder.append (String.format("%8s","Unit")+"\n");
                    }

                    builder.append(seperator);

                    for(int i = 0; i< crStock.getCount(); i++) {
                        crStock.moveToPosition(i);
                        builder.append (String.format("%-32s",crStock.getString(2))+"\n");

                        if(isGodown && !isGodownSummary){
                            // Decimals come from each item's own column 11. With 2 decimals, 12.5
                            // prints as "12.50", right-aligned in 8 as "   12.50". Longer values
                            // are not cut and push the rest of the row right.
                            builder.append (String.format("%8s",String.format("%."+crStock.getInt(11)+"f",
                                    crStock.getDouble(4))));
                            builder.append(String.format("%8s",String.format("%."+crStock.getInt(11)+"f",
                                    crStock.getDouble(5))));
                            builder.append(String.format("%8s",String.format("%."+crStock.getInt(11)+"f",
                                    crStock.getDouble(7))));
                            builder.append (String.format("%8s",String.format("%."+crStock.getInt(11)+"f",
                                    crStock.getDouble(6)))+"\n");

                            builder.append(String.format("%8s",String.format("%."+crStock.getInt(11)+"f",
                                    crStock.getDouble(8))));
                            builder.append(String.format("%8s",String.format("%."+crStock.getInt(11)+"f",
                                    crStock.getDouble(10))));
                            builder.append (String.format("%8s",String.format("%."+crStock.getInt(11)+"f",
                                    crStock.getDouble(9))));
                            builder.append (String.format("%8s",crStock.getString(3))+"\n");
                            builder.append(seperator);
                        }else{
                            builder.append (String.format("%24s",String.format("%."+crStock.getInt(11)+"f",
                                    crStock.getDouble(9)))+"\n");
                            builder.append (String.format("%8s",crStock.getString(3))+"\n");
                            builder.append(seperator);
                        }
                    }

                    // crModel is read only when W0() is true.
                    if(dbUtils.W0()){
                        crModel.moveToPosition(0);
                        builder.append (String.format("%-10s","Total"));
                        // "Total" padded to 10 plus the amount in 22 fills the 32-character line.
                        // With currencyNOD 2, 1234.5 prints as "1234.50".
                        builder.append (String.format("%22s",String.format("%."+currencyNOD+"f",crModel.getDouble(0)))+"\n");

                    }
                    // Header lines were already sent one by one in bold size 12. The whole body
                    // goes out in a single plain call at size 0, so this is where the table
                    // actually prints.
                    printfManager.printf_bold_size(builder.toString(), 0,false);
                    builder.delete(0,builder.length());
                }
                crStock.close();
            }
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
        }
        return false;
    }

    private boolean creatStockRequestData(){
        StringBuilder builder = new StringBuilder();
        Cursor crMaster;
        Cursor crDetails;
        String sql="";
        try {

            sql = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration " +
                    " from StockRequestMaster  where _id =? and CompanyId=?";
            // The master row is matched by ID and company. The detail rows below are matched by
            // MID only.
            crMaster = db.rawQuery(sql, new String[]{String.valueOf(ID), dbUtils.T()});

            sql = "Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?";
            crDetails = db.rawQuery(sql, new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    builder.delete(0, builder.length());

                    crCompany.moveToPosition(0);
                    // Both cursors start before the first row, so they are positioned before any
                    // getString call.
                    crMaster.moveToPosition(0);
                    if (dbUtils.D1() && logoimg != null && dbUtils.O().length()>0) {
                        try {
                            printfManager.printBitmap(logoimg);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    int start=PrintfManagers58.getTextCenterLeft(32,crCompany.getString(3))-(crCompany.getString(3).length()/2);
                    printfManager.printTabSpace(start);
                    printfManager.printf_bold_size(  crCompany.getString(3) + "\n", 12,true);
                    if(crCompany.getString(4).trim().length()>0) {
                        start=PrintfManagers58.getTextCenterLeft(32,crCompany.getString(4))-(crCompany.getString(4).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12,true);
                    }
                    if(crCompany.getString(5).trim().length()>0) {
                        start=PrintfManagers58.getTextCenterLeft(32,crCompany.getString(5))-(crCompany.getString(5).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size(  crCompany.getString(5)+ "\n", 12,true);
                    }
                    if(crCompany.getString(6).trim().length()>0) {
                        start=PrintfManagers58.getTextCenterLeft(32,crCompany.getString(6))-(crCompany.getString(6).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size(  crCompany.getString(6)+ "\n", 12,true);
                    }
                    if(crCompany.getString(7).trim().length()>0) {
                        start=PrintfManagers58.getTextCenterLeft(32,"PIN "+crCompany.getString(7))-(("PIN "+crCompany.getString(7)).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size(  "PIN "+crCompany.getString(7)+ "\n", 12,true);
                    }

                    String cityArea="";

                    if(crCompany.getString(16).trim().length()>0){
                        cityArea=crCompany.getString(16).trim();
                    }

                    if(crCompany.getString(18).trim().length()>0){
                        if(cityArea.trim().length()>0)
                            cityArea=cityArea+","+crCompany.getString(18).trim();
                        else
                            cityArea= crCompany.getString(18).trim();
                    }

                    if(cityArea.trim().length()>0) {
                        start=PrintfManagers58.getTextCenterLeft(32,cityArea)-(cityArea.length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size( cityArea+"\n", 12,true);
                    }

                    cityArea="";

                    if(crCompany.getString(8).trim().length()>0){
                        cityArea=crCompany.getString(8).trim();
                    }

                    if(crCompany.getString(9).trim().length()>0){
                        if(cityArea.trim().length()>0)
                            cityArea=cityArea+","+crCompany.getString(9).trim();
                        else
                            cityArea= crCompany.getString(9).trim();
                    }

                    if(cityArea.trim().length()>0) {
                        start=PrintfManagers58.getTextCenterLeft(32,cityArea)-(cityArea.length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size( cityArea+"\n", 12,true);
                    }
                    if(crCompany.getString(10).trim().length()>0) {
                        start=PrintfManagers58.getTextCenterLeft(32,crCompany.getString(10))-(crCompany.getString(10).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size(  crCompany.getString(10)+ "\n", 12,true);
                    }
                    if(crCompany.getString(12).trim().length()>0) {
                        start=PrintfManagers58.getTextCenterLeft(32,(permissions.gstTax==1?"GSTIN "+crCompany.getString(12):"TRN "+crCompany.getString(12)))-((permissions.gstTax==1?"GSTIN "+crCompany.getString(12):"TRN "+crCompany.getString(12)).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size((permissions.gstTax==1?"GSTIN "+crCompany.getString(12)+"\n":
                                "TRN "+crCompany.getString(12)+"\n"),12,true);
                    }

                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0) {
                        start=PrintfManagers58.getTextCenterLeft(32,"EXCISE NO:"+crCompany.getString(39))-(("EXCISE NO:"+crCompany.getString(39)).length()/2);
                        printfManager.printTabSpace(start);
                        printfManager.printf_bold_size("EXCISE NO:"+crCompany.getString(39) + "\n", 12,true);
                    }

                    builder.append("\n");
                    // "STOCK REQUEST" is 13 characters, and 13/2 = 6 gives the fixed subtraction.
                    start=PrintfManagers58.getTextCenterLeft(32,"STOCK REQUEST")-6;
                    printfManager.printTabSpace(start);
                    printfManager.printf_bold_size( "STOCK REQUEST" + "\n", 12,true);

                    builder.delete(0, builder.length());
                    builder.append(seperator);
                    builder.append("NO." + crMaster.getString(0) + "\n");
                    builder.append (String.format("%-16s","DATE "+crMaster.getString(1)));
                    builder.append (String.format("%16s","TIME "+crMaster.getString(2))+"\n");
                    builder.append(seperator);

                    builder.append (String.format("%-10s","Godwon : "));
                    builder.append (crMaster.getString(3)+"\n");
                    builder.append (String.format("%-15s","No Of Items : "));
                    // The item count is the number of detail rows, not the sum of their
                    // quantities.
                    builder.append (crDetails.getCount()+"\n");

                    builder.append (String.format("%-4s","Sln"));
                    builder.append (String.format("%-14s","ItemName"));
                    builder.append (String.format("%7s","Qty"));
                    builder.append (String.format("%7s","Unit")+"\n");
                    builder.append(seperator);
                    // The header block is flushed before the item loop, so the items are printed
                    // in a separate call.
                    printfManager.printf_bold_size(builder.toString(), 0,false);
                    builder.delete(0,builder.length());

                    for(int i = 0; i< crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        // Serial number in 4 plus name in 28 fills one 32-character line. The next
                        // line indents 18 and then puts quantity and unit in 7 each, which also
                        // totals 32.
                        builder.append (String.format("%-4s",""+(i+1)));
                        builder.append (String.format("%-28s",crDetails.getString(1))+"\n");

                        builder.append (String.format("%18s",""));
                        builder.append (String.format("%7s",MRApplication.decimal.format(crDetails.getDouble(2))));

                        builder.append (String.format("%7s",crDetails.getString(4).trim())+"\n");
                    }
                    builder.append(seperator);
                    printfManager.printf_bold_size(builder.toString(), 0,false);
                    builder.delete(0, builder.length());
                    crDetails.close();

                    // Narration prints only when K1() is true and the text is non-empty, after a
                    // blank line at size 14.
                    if(dbUtils.K1() && crMaster.getString(4).trim().length()>0){
                        printfManager.printf_bold_size("\n", 14,false);
                        printfManager.printf_bold_size("Narration : "+crMaster.getString(4).trim()+"\n", 14,false);
                    }

                    // The footer time is taken at print time, not from the voucher date.
                    if(dbUtils.e2()){
                        printfManager.printfWrap(1);
                        printfManager.printf_bold_size("Printed on "+MRApplication.dateFormat.format(Calendar
                                .getInstance().getTime())+"\n", 12,false);
                    }
                }
                crMaster.close();
            }
            // A voucher ID with no master row prints nothing and still returns true.
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
        }
        return false;
    }

}
