package com.velletec.pos.sale.printers.rugtek;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

public class PrinterBP02Activity extends BaseActivity implements View.OnClickListener {
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    private String seperator="";
    /**
     * _id of the master row printed by the request and transfer reports. The detail rows are read
     * by MID with the same value.
     */
    private int ID;
    /**
     * Holds the text built by the most recent create method. Each create method clears it first.
     */
    private StringBuilder forcheck = new StringBuilder();
    private Cursor crCompany=null;
    /**
     * Decimal places used for the money total in the item report.
     */
    private int currencyNOD=2;

    /**
     * The no-argument Handler is bound to the looper of the thread that creates the activity. The
     * connection therefore runs there after the message is handled, not inside the caller.
     */
    private Handler handler=new Handler(){
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            // Only message 11 is acted on. Any other value is ignored.
            if(msg.what == 11){
                connectBluetoothByMac();
            }
        }
    };

    /**
     * Builds the item stock report as 42-column text into forcheck, replacing what was there
     * before. Returns true even when no items match.
     */
    private boolean creatStockItemData(){

        int count,slNo;
        StringBuilder prntString = new StringBuilder();
        forcheck.delete(0,forcheck.length());
        try {
            boolean isGodownWise=getIntent().getBooleanExtra("ISGODOWN", true);
            boolean isGodownSummary=getIntent().getBooleanExtra("ISGODOWNSUMMARY", true);
            boolean isAvailableStock=getIntent().getBooleanExtra("AVAILABLESTOCK", false);
            // FILTER is matched as %FILTER% against both name and code, so an empty filter gives
            // %% and matches every item. It is also trimmed further down, so it must be present.
            String sFilter=getIntent().getStringExtra("FILTER");
            String strStock="ifnull(ims.CLQty,0)";
            String strRate="ifnull(im.ClosingRate,0)";
            // Without L1(), or when only available stock is asked for, rows need CLQty>0. Because
            // this test sits in WHERE on a LEFT JOIN column, items with no stock row in this
            // godown drop out as well, since NULL>0 is not true.
            String strCriteria = dbUtils.L1() && !isAvailableStock ? "":" and ims.CLQty>0 ";
            // When the report is not godown-wise, quantity comes from MLSTKQty. The filter
            // switches to MLSTKQty>0 only when M1() is false or available stock is asked for.
            // Otherwise the criterion chosen above stays as it was.
            if(!isGodownWise){
                strStock="ifnull(ims.MLSTKQty,0)";
                if(!dbUtils.M1() || isAvailableStock){
                    strCriteria = " and ims.MLSTKQty>0 ";
                }
            }
            // With J2(), the rate is LocalLed when it is positive and SalesRate otherwise. For
            // example, LocalLed 0 and SalesRate 12.5 give 12.5.
            if(dbUtils.J2()){
                strRate="CASE WHEN ifnull(im.LocalLed,0)>0 THEN ifnull(im.LocalLed,0) ELSE ifnull(im.SalesRate,0) END ";
            }
            /*Index:0=_id,1=ID,2=ItemName,3=Unit,4=OpeningQty,5=STINQty,6=SQty,7=SRQty,8=STOUT,9=Stock,10=DQty,11=MUNOD,12=Rate*/
            Cursor crStockReport=MRApplication.db.rawQuery("SELECT im.ID as _id,im.ID,im.ItemName,im.Unit,ifnull(ims.OpeningQty,0),"+
                    "ifnull(ims.STINQty,0),ifnull(ims.SQty,0),ifnull(ims.SRQty,0),ifnull(ims.STOUT,0),"+strStock+","+
                    "ifnull(ims.DQty,0),ifnull(im.MUNOD,3),"+strRate+" FROM ItemMaster im "+
                    "LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "+
                    " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+strCriteria+" " +
                    " ORDER BY im.ItemName",
                    new String[]{dbUtils.C0(), dbUtils.T(), "%" + sFilter + "%", "%" + sFilter + "%"});

            /*Total stock value*/
            Cursor cr1=MRApplication.db.rawQuery("SELECT SUM("+strStock+"*"+strRate+") FROM ItemMaster im "+
                            "LEFT JOIN ItemMasterStock ims ON im.ID=ims.ItemID AND im.CompanyId=ims.CompanyId AND godown=? COLLATE NOCASE "+
                            " WHERE im.CompanyId=? AND im.UpdateStatus=0 AND ( im.ItemName like ? OR im.ItemCode like ? ) "+strCriteria+" " +
                            " ORDER BY im.ItemName", new String[]{ dbUtils.C0(), dbUtils.T(), "%" + sFilter + "%", "%" + sFilter + "%"});

            if(crStockReport!=null){
                if(crStockReport.getCount()>0){
                    prntString.delete(0,prntString.length());
                    // The header is always read from the first row of crCompany. That cursor
                    // starts out null, so it must be opened before any create method runs, or the
                    // call fails into the catch below. Column indexes 3 to 39 are relied on.
                    crCompany.moveToPosition(0);
                    prntString.append( StringUtils.center(crCompany.getString(3), 42)+"\n");
                    if(!crCompany.getString(4).trim().equals("")) {
                        prntString.append( StringUtils.center(crCompany.getString(4), 42)+"\n");
                    }
                    if(!crCompany.getString(5).trim().equals("")) {
                        prntString.append( StringUtils.center(crCompany.getString(5), 42)+"\n");
                    }
                    if(!crCompany.getString(6).trim().equals("")) {
                        prntString.append( StringUtils.center(crCompany.getString(6), 42)+"\n");
                    }
                    if(!crCompany.getString(7).trim().equals("")) {
                        prntString.append( StringUtils.center(new StringBuilder().append("PIN ").append(crCompany.getString(7)).toString(), 42)+"\n");
                    }
                    // Columns 16 and 18 are joined with a comma, and empty parts are skipped. For
                    // example, "A" and "" give "A", while "A" and "B" give "A,B". The line is
                    // printed only if something remains.
                    String strAddress1 = "";
                    if(!crCompany.getString(16).trim().equals("")){
                        strAddress1 = crCompany.getString(16).trim();
                    }
                    if(!crCompany.getString(18).trim().equals("")){
                        if(strAddress1.trim().length()>0){
                            strAddress1 = strAddress1 + "," + crCompany.getString(18).trim();
                        }else{
                            strAddress1 = crCompany.getString(18).trim();
                        }
                    }
                    if(strAddress1.trim().length()>0){
                        prntString.append( StringUtils.center(strAddress1, 42)+"\n");
                    }

                    // Columns 8 and 9 are joined the same way as the address above.
                    String strAddress2 = "";
                    if(!crCompany.getString(8).trim().equals("")){
                        strAddress2 = crCompany.getString(8).trim();
                    }
                    if(!crCompany.getString(9).trim().equals("")){
                        if(strAddress2.trim().length()>0){
                            strAddress2 = strAddress2 + "," + crCompany.getString(9).trim();
                        }else{
                            strAddress2 = crCompany.getString(9).trim();
                        }
                    }
                    if(strAddress2.trim().length()>0){
                        prntString.append( StringUtils.center(strAddress2, 42)+"\n");
                    }
                    if(!crCompany.getString(10).trim().equals("")){
                        prntString.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");
                    }
                    // The label is GSTIN when gstTax is 1 and TRN for any other value.
                    if(!crCompany.getString(12).trim().equals("")) {
                        prntString.append( StringUtils.center(new StringBuilder()
                                .append( permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                .append(crCompany.getString(12).trim()).toString(), 42)+"\n");
                    }
                    if (permissions.EXCS == 1 && !crCompany.getString(39).trim().equals("")) {
                        prntString.append( StringUtils.center(new StringBuilder()
                                .append("EXCISE NO: ").append(crCompany.getString(39).trim()).toString(), 32)+"\n");
                    }
                    prntString.append("\n");
                    prntString.append(StringUtils.center("ITEM REPORT",42)+"\n");
                    prntString.append(seperator);
                    // In godown-wise mode the godown shown is the same C0() value that is bound in
                    // the join.
                    prntString.append("Godown : "+(isGodownWise ? dbUtils.C0():"Main Location")+"\n");
                    prntString.append(String.format("%-42s", "DATE TIME : "+dbUtils.d0())+"\n");
                    if(sFilter.trim().length()>0){
                        prntString.append("Contains : " + sFilter+"\n");
                    }
                    prntString.append(seperator);
                    // Header widths add up to 42: 5 for the serial number and 37 for the name.
                    prntString.append(String.format("%-5s", "Sln"));
                    prntString.append(String.format("%-37s", "ItemName")+"\n");
                    // The detailed layout prints two rows per item, 12+10+10+10 and 10+10+10+12
                    // columns, each totalling 42. The summary layout prints only closing stock,
                    // right-aligned in 42 columns.
                    if(isGodownWise && !isGodownSummary){
                        prntString.append(String.format("%12s", "O.STK"));
                        prntString.append(String.format("%10s", "S.IN"));
                        prntString.append(String.format("%10s", "S.OUT"));
                        prntString.append(String.format("%10s", "SALES")+"\n");
                        prntString.append(String.format("%10s", ""));
                        prntString.append(String.format("%10s", "S.RT"));
                        prntString.append(String.format("%10s", "D.RT"));
                        prntString.append(String.format("%12s", "C.STK")+"\n");
                    }else{
                        prntString.append(String.format("%42s", "C.STK")+"\n");
                    }
                    prntString.append(seperator);
                    for(count=0;count<crStockReport.getCount();count++){
                        crStockReport.moveToPosition(count);
                        slNo=count+1;
                        prntString.append(String.format("%-5s",""+slNo));
                        prntString.append(String.format("%-37s",crStockReport.getString(2))+"\n");
                        if(isGodownWise && !isGodownSummary){
                            // Decimal places come per item from MUNOD, which defaults to 3 when
                            // null. For example, MUNOD 2 and a quantity of 12.5 give "12.50",
                            // right-aligned in 12 columns. Format widths only pad and never cut,
                            // so longer values push the row past 42 columns.
                            prntString.append(String.format("%12s",String.format("%."+crStockReport.getInt(11)+"f",crStockReport.getDouble(4))));//Opening
                            prntString.append(String.format("%10s",String.format("%."+crStockReport.getInt(11)+"f",crStockReport.getDouble(5))));//STIN
                            prntString.append(String.format("%10s",String.format("%."+crStockReport.getInt(11)+"f",crStockReport.getDouble(8))));//STOUT
                            prntString.append(String.format("%10s",String.format("%."+crStockReport.getInt(11)+"f",crStockReport.getDouble(6)))+"\n");//SALES
                            prntString.append(String.format("%10s", ""));
                            prntString.append(String.format("%10s",String.format("%."+crStockReport.getInt(11)+"f",crStockReport.getDouble(7))));//SALES RETURN
                            prntString.append(String.format("%10s",String.format("%."+crStockReport.getInt(11)+"f",crStockReport.getDouble(10))));//DAMAGE
                            prntString.append(String.format("%12s",String.format("%."+crStockReport.getInt(11)+"f",crStockReport.getDouble(9)))+"\n");//CLOSING
                            prntString.append(seperator);
                        }else{
                            prntString.append(String.format("%42s",String.format("%."+crStockReport.getInt(11)+"f",crStockReport.getDouble(9)))+"\n");//CLOSING
                            prntString.append(seperator);
                        }
                    }
                    // The total is printed only when W0() is true. It uses currencyNOD decimals,
                    // in 10+32 columns.
                    if(dbUtils.W0()){
                        cr1.moveToPosition(0);
                        prntString.append(String.format("%-10s", "Total"));
                        prntString.append(String.format("%32s", String.format("%."+currencyNOD+"f",cr1.getDouble(0)))+"\n");
                    }
                }
                crStockReport.close();
            }
            // When the query returns no rows, forcheck stays empty and the method still returns
            // true.
            this.forcheck.append(prntString);
            prntString.delete(0,prntString.length());
            return true;
        }catch (Exception e){
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Builds a stock request slip into forcheck. The master row is matched on _id and company, but
     * the detail rows are matched on MID alone.
     */
    private boolean creatStockRequestData(){

        int count,slNo;
        StringBuilder prntString = new StringBuilder();
        forcheck.delete(0,forcheck.length());
        try {
            Cursor crStockRequestMaster=db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                    +"STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration from StockRequestMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.T()});
            /*Index:0=ItemID,1=ItemName,2=Qty,3=EQty,4=Unit*/
            Cursor crStockRequestDetail=db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit from StockRequestDetails  where MID=?", new String[]{String.valueOf(ID)});
            if(crStockRequestMaster!=null){
                if(crStockRequestMaster.getCount()>0){
                    prntString.delete(0,prntString.length());
                    // Both cursors are read from their first row only. A master _id is expected to
                    // match at most one row.
                    crCompany.moveToPosition(0);crStockRequestMaster.moveToPosition(0);
                    prntString.append( StringUtils.center(crCompany.getString(3), 42)+"\n");
                    if(!crCompany.getString(4).trim().equals("")) {
                        prntString.append( StringUtils.center(crCompany.getString(4), 42)+"\n");
                    }
                    if(!crCompany.getString(5).trim().equals("")) {
                        prntString.append( StringUtils.center(crCompany.getString(5), 42)+"\n");
                    }
                    if(!crCompany.getString(6).trim().equals("")) {
                        prntString.append( StringUtils.center(crCompany.getString(6), 42)+"\n");
                    }
                    if(!crCompany.getString(7).trim().equals("")) {
                        prntString.append( StringUtils.center(new StringBuilder().append("PIN ").append(crCompany.getString(7)).toString(), 42)+"\n");
                    }
                    String strAddress1 = "";
                    if(!crCompany.getString(16).trim().equals("")){
                        strAddress1 = crCompany.getString(16).trim();
                    }
                    if(!crCompany.getString(18).trim().equals("")){
                        if(strAddress1.trim().length()>0){
                            strAddress1 = strAddress1 + "," + crCompany.getString(18).trim();
                        }else{
                            strAddress1 = crCompany.getString(18).trim();
                        }
                    }
                    if(strAddress1.trim().length()>0){
                        prntString.append( StringUtils.center(strAddress1, 42)+"\n");
                    }

                    String strAddress2 = "";
                    if(!crCompany.getString(8).trim().equals("")){
                        strAddress2 = crCompany.getString(8).trim();
                    }
                    if(!crCompany.getString(9).trim().equals("")){
                        if(strAddress2.trim().length()>0){
                            strAddress2 = strAddress2 + "," + crCompany.getString(9).trim();
                        }else{
                            strAddress2 = crCompany.getString(9).trim();
                        }
                    }
                    if(strAddress2.trim().length()>0){
                        prntString.append( StringUtils.center(strAddress2, 42)+"\n");
                    }
                    if(!crCompany.getString(10).trim().equals("")){
                        prntString.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");
                    }

                    if(!crCompany.getString(12).trim().equals("")) {
                        prntString.append( StringUtils.center(new StringBuilder()
                                .append( permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                .append(crCompany.getString(12).trim()).toString(), 42)+"\n");
                    }
                    if (permissions.EXCS == 1 && !crCompany.getString(39).trim().equals("")) {
                        prntString.append( StringUtils.center(new StringBuilder()
                                .append("EXCISE NO: ").append(crCompany.getString(39).trim()).toString(), 32)+"\n");
                    }
                    prntString.append("\n");
                    prntString.append(StringUtils.center("STOCK REQUEST",42)+"\n");
                    prntString.append(seperator);
                    prntString.append("NO."+crStockRequestMaster.getString(0)+"\n");
                    // The date is padded left and the time right, 21 columns each, filling the
                    // 42-column line.
                    prntString.append(String.format("%-21s","DATE "+ crStockRequestMaster.getString(1)));
                    prntString.append(String.format("%21s","TIME "+crStockRequestMaster.getString(2))+"\n");
                    prntString.append(seperator);
                    prntString.append(String.format("%-10s","Godwon : "));
                    prntString.append(crStockRequestMaster.getString(3)+"\n");
                    // The item count is the number of detail rows, not the sum of their
                    // quantities.
                    prntString.append(String.format("%-15s","No Of Items : "));
                    prntString.append(crStockRequestDetail.getCount()+"\n");
                    prntString.append(seperator);
                    // Column widths are 4, 23, 10 and 5, totalling 42.
                    prntString.append(String.format("%-4s", "Sln"));
                    prntString.append(String.format("%-23s", "ItemName"));
                    prntString.append(String.format("%10s", "Qty"));
                    prntString.append(String.format("%5s", "Unit")+"\n");
                    prntString.append(seperator);
                    for(count=0;count<crStockRequestDetail.getCount();count++){
                        crStockRequestDetail.moveToPosition(count);
                        slNo=count+1;
                        // Each item takes two lines. The first is the serial number and name
                        // (4+38). The second is 27 blank columns, then the quantity in 10 and the
                        // unit in 5.
                        prntString.append(String.format("%-4s",""+slNo));
                        prntString.append(String.format("%-38s",crStockRequestDetail.getString(1))+"\n");
                        prntString.append(String.format("%27s",""));
                        prntString.append(String.format("%10s",MRApplication.decimal.format(crStockRequestDetail.getDouble(2))));
                        prntString.append(String.format("%5s",crStockRequestDetail.getString(4).trim())+"\n");
                    }
                    prntString.append(seperator);
                    crStockRequestDetail.close();
                    // The narration is printed only when K1() is true and the text is not blank.
                    // It has no trailing newline, so the "Printed on" part starts with one.
                    if(dbUtils.K1() && crStockRequestMaster.getString(4).trim().length()>0){
                        prntString.append("\n");
                        prntString.append("Narration : "+crStockRequestMaster.getString(4).trim());
                    }
                    if(dbUtils.e2()){
                        prntString.append("\n");
                        prntString.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                    }
                }
                crStockRequestMaster.close();
            }
            this.forcheck.append(prntString);
            prntString.delete(0,prntString.length());
            return true;
        }catch (Exception e){
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Builds a stock transfer slip into forcheck, following the same rules and layout as the stock
     * request slip.
     */
    private boolean creatStockTransferData(){

        int count,slNo;
        StringBuilder prntString = new StringBuilder();
        forcheck.delete(0,forcheck.length());
        try {
            Cursor crStockTransferMaster=db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,"
                    +"STRFTIME('%H:%M',VoucherDate) as VoucherTime,fromGodown,Narration,TransferType,Godown "
                    +"from StockTransferMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.T()});
            /*Index:0=ItemID,1=ItemName,2=Qty,3=EQty,4=Unit,5=DQty,6=EDQty,7=DUnit*/
            Cursor crStockTransferDetail=db.rawQuery("Select ItemID,ItemName,Qty,EQty,Unit,DQty,EDQty,DUnit from StockTransferDetails  where MID=?", new String[]{String.valueOf(ID)});
            if(crStockTransferMaster!=null){
                if(crStockTransferMaster.getCount()>0){
                    prntString.delete(0,prntString.length());
                    crCompany.moveToPosition(0);crStockTransferMaster.moveToPosition(0);
                    prntString.append( StringUtils.center(crCompany.getString(3), 42)+"\n");
                    if(!crCompany.getString(4).trim().equals("")) {
                        prntString.append( StringUtils.center(crCompany.getString(4), 42)+"\n");
                    }
                    if(!crCompany.getString(5).trim().equals("")) {
                        prntString.append( StringUtils.center(crCompany.getString(5), 42)+"\n");
                    }
                    if(!crCompany.getString(6).trim().equals("")) {
                        prntString.append( StringUtils.center(crCompany.getString(6), 42)+"\n");
                    }
                    if(!crCompany.getString(7).trim().equals("")) {
                        prntString.append( StringUtils.center(new StringBuilder().append("PIN ").append(crCompany.getString(7)).toString(), 42)+"\n");
                    }
                    String strAddress1 = "";
                    if(!crCompany.getString(16).trim().equals("")){
                        strAddress1 = crCompany.getString(16).trim();
                    }
                    if(!crCompany.getString(18).trim().equals("")){
                        if(strAddress1.trim().length()>0){
                            strAddress1 = strAddress1 + "," + crCompany.getString(18).trim();
                        }else{
                            strAddress1 = crCompany.getString(18).trim();
                        }
                    }
                    if(strAddress1.trim().length()>0){
                        prntString.append( StringUtils.center(strAddress1, 42)+"\n");
                    }

                    String strAddress2 = "";
                    if(!crCompany.getString(8).trim().equals("")){
                        strAddress2 = crCompany.getString(8).trim();
                    }
                    if(!crCompany.getString(9).trim().equals("")){
                        if(strAddress2.trim().length()>0){
                            strAddress2 = strAddress2 + "," + crCompany.getString(9).trim();
                        }else{
                            strAddress2 = crCompany.getString(9).trim();
                        }
                    }
                    if(strAddress2.trim().length()>0){
                        prntString.append( StringUtils.center(strAddress2, 42)+"\n");
                    }
                    if(!crCompany.getString(10).trim().equals("")){
                        prntString.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");
                    }

                    if(!crCompany.getString(12).trim().equals("")) {
                        prntString.append( StringUtils.center(new StringBuilder()
                                .append( permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                .append(crCompany.getString(12).trim()).toString(), 42)+"\n");
                    }
                    if (permissions.EXCS == 1 && !crCompany.getString(39).trim().equals("")) {
                        prntString.append( StringUtils.center(new StringBuilder()
                                .append("EXCISE NO: ").append(crCompany.getString(39).trim()).toString(), 32)+"\n");
                    }
                    prntString.append("\n");
                    // The title is "STOCK " plus the trimmed TransferType, for example "STOCK
                    // UNLOAD".
                    prntString.append(StringUtils.center("STOCK "+crStockTransferMaster.getString(5).trim(),42)+"\n");
                    prntString.append(seperator);
                    prntString.append("NO."+crStockTransferMaster.getString(0)+"\n");
                    prntString.append(String.format("%-21s","DATE "+ crStockTransferMaster.getString(1)));
                    prntString.append(String.format("%21s","TIME "+crStockTransferMaster.getString(2))+"\n");
                    prntString.append(seperator);
                    prntString.append(String.format("%-10s","Godwon : "));
                    prntString.append(crStockTransferMaster.getString(3)+"\n");
                    // A To Godown line is printed for every transfer type except UNLOAD,
                    // DAMAGETRANSFER and REPLACE.
                    if(!(crStockTransferMaster.getString(5).trim().equals("UNLOAD") || crStockTransferMaster.getString(5).trim().equals("DAMAGETRANSFER") || crStockTransferMaster.getString(5).trim().equals("REPLACE"))){
                        prntString.append(String.format("%-10s","To Godown : "));
                        prntString.append(crStockTransferMaster.getString(6)+"\n");
                    }
                    prntString.append(String.format("%-15s","No Of Items : "));
                    prntString.append(crStockTransferDetail.getCount()+"\n");
                    prntString.append(seperator);
                    prntString.append(String.format("%-4s", "Sln"));
                    prntString.append(String.format("%-23s", "ItemName"));
                    prntString.append(String.format("%10s", "Qty"));
                    prntString.append(String.format("%5s", "Unit")+"\n");
                    prntString.append(seperator);
                    for(count=0;count<crStockTransferDetail.getCount();count++){
                        crStockTransferDetail.moveToPosition(count);
                        slNo=count+1;
                        prntString.append(String.format("%-4s",""+slNo));
                        prntString.append(String.format("%-38s",crStockTransferDetail.getString(1))+"\n");
                        prntString.append(String.format("%27s",""));
                        // DAMAGETRANSFER and REPLACE print the damage quantity and damage unit
                        // (columns 5 and 7) instead of Qty and Unit. The type is compared
                        // case-sensitively after trimming.
                        if(crStockTransferMaster.getString(5).trim().equals("DAMAGETRANSFER") || crStockTransferMaster.getString(5).trim().equals("REPLACE")){
                            prntString.append(String.format("%10s",MRApplication.decimal.format(crStockTransferDetail.getDouble(5))));
                            prntString.append(String.format("%5s",crStockTransferDetail.getString(7).trim())+"\n");
                        }else{
                            prntString.append(String.format("%10s",MRApplication.decimal.format(crStockTransferDetail.getDouble(2))));
                            prntString.append(String.format("%5s",crStockTransferDetail.getString(4).trim())+"\n");
                        }
                    }
                    prntString.append(seperator);
                    crStockTransferDetail.close();
                    if(dbUtils.K1() && crStockTransferMaster.getString(4).trim().length()>0){
                        prntString.append("\n");
                        prntString.append("Narration : "+crStockTransferMaster.getString(4).trim());
                    }
                    if(dbUtils.e2()){
                        prntString.append("\n");
                        prntString.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                    }
                }
                crStockTransferMaster.close();
            }
            this.forcheck.append(prntString);
            prntString.delete(0,prntString.length());
            return true;
        }catch (Exception e){
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Posts message 11 instead of connecting directly, so the connection runs later on the
     * handler's thread. The value must match the one checked in handleMessage.
     */
    private void doConnect() {
        Message message = new Message();
        message.what = 11;
        handler.sendMessage(message);
    }

}
