package com.velletec.pos.sale.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;
import com.velletec.pos.sale.adapters.newmpos.SalesItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;

public class SalesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, SalesItemListRecycleAdapter.OnItemDetailsListner, XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnLongClickListener {
    /**
     * Decimal places used when rounding currency amounts inside the SQL.
     */
    private static int currencyNOD=2;
    private Cursor c;

    private SalesItemListRecycleAdapter adapter;
    private XFieldDialogEntryItemListRecycleAdapter adapter1;
    private RecyclerView lvItems;
    private int LID;

    private TextView tvItemCount;
    private String selectedVchType;

    private String LName;
    private ApplicationPermissions permissions;
    private boolean ledgerIntraSate;
    private boolean ledgerisRegular;
    private String taxType;
    private String priceList;
    private UserMenuSettings userMenuSettings;

    ActivityResultLauncher<Intent> respondsAfterPrint;
    /*
    PUBLIC BEGIN          Print the list of invoice items
    */
    private void  invoiceItemList(){
        // Chooses between a flat cart listing and a grouped listing whose per-item X-field rows
        // arrive as a JSON array string.
        boolean xEntry=dbUtils.isXFieldEntry();
        String whereCondition="ic.PartyID=? ";
        String cartTable="ItemDetailsCart";
        String xFiledsData=",ifnull(ic.STKNegPermission,'No') as STKNegPermission,0 as noSTKStatus";
        String serverMid="ifnull(ic.ServerMId,0) as ServerMId";
        String ifnullBUnit="ifnull(ic.Unit,im.Unit) Unit";
        // Constant columns keep the cursor shape the same when the cart has no X-field data.
        String xFields="0 as XID,'' as XField,0 as XQty,0 as XCount ";
        String xLFields="'' as XFField,0 as XFQty,0 as XFCount ";
        if(!xEntry){
            // Switches to ExtraQtyFieldsCart, which is keyed by LID instead of PartyID. The column
            // expressions are swapped so the cursor exposes the same aliases whichever cart is
            // read.
            if(dbUtils.isExtraQtyFieldsEntry() || permissions.MPLG==1){
                xFiledsData=",'No' as STKNegPermission,0 as noSTKStatus";
                cartTable="ExtraQtyFieldsCart";
                whereCondition="ic.LID=? ";
                serverMid="0 as ServerMId";
                ifnullBUnit="ifnull(ic.BUnit,im.Unit) Unit";
                xFields="ifnull(ic._id,0) as XID,ifnull(ic.XField,'') as XField,ifnull(ic.XQty,0) as XQty,ifnull(ic.XCount,0) as XCount ";
                xLFields="ifnull(ic.XFField,'') as XFField,ifnull(ic.XFQty,0) as XFQty,ifnull(ic.XFCount,0) as XFCount ";

            }
            // Exclusive rate and amount are the defaults.
            String rate="ifnull(ic.Rate,0)",TotalAMT="ifnull(ic.TotalAMT,0)";
            if(dbUtils.isInclusiveRateAvailable() && dbUtils.getInclusiveRateSetting().equals("Yes")){
                rate="ifnull(ic.ERate,0)";
                // Grosses the exclusive amount up by the item's taxes and rounds to currencyNOD
                // places. For example, 100 with IGST 18, CESS 0 and KFC 0 gives 118.00. The tiny
                // added constant pushes values stored just under a half upward before rounding.
                TotalAMT="Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009,"+currencyNOD+")";
            }
            // Bind values follow placeholder order in the SQL: the godown in the stock join comes
            // first, then the ledger in the WHERE clause, then the company. Reordering the joins
            // or the WHERE clause means reordering this array.
            c = db.rawQuery("SELECT ic.ItemID as _id,ic.ItemID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC," +
                    "ifnull(ic.EQty,0) EQty,ifnull(ERate,0) ERate,"+ ifnullBUnit +","+rate+" Rate," +
                    "ifnull(ic.Qty,0) Qty,ifnull(ism.CLQty,0) CLQty,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'"+dbUtils.getDefaultDiscType()+"') DiscType," +
                    "ifnull(ic.Disc,0) Disc,"+TotalAMT+" TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt"+xFiledsData+",ifnull(im.LocalLed,0) as minRate,CASE WHEN  (CAST(ifnull(im.LocalLed,0) as REAL)> ifnull(ERate,0)) AND ifnull(ic.EQty,0)>0 THEN ic.ItemID ELSE 0 END as minRateBlock ,im.SalesRate,"+serverMid+",im.UnitType," +
                    "im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ic.IPLUnit as ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString," +
                    "ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,'') as RateUnit,ifnull(ism.ACLQty,0) as ACLQty1," +
                    "ifnull(sdc.sEQty,0) SEQty,ifnull(sdc.sQty,0) SQty,ifnull(sdc.sConvQty,0) as SConvQty,ifnull(sdc.sAConvQty,0) as SAConvQty,"+xFields+",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit," +
                    "ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty," +
                    "ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(im.Excise,0) as Excise,ifnull(XFieldApplicable,'No') as XFieldApplicable,ifnull(XFieldMainUnitName,'') as XFieldMainUnitName,ifnull(XFieldAlterUnit,'') as XFieldAlterUnit,ifnull(XFieldMUValue,0) as XFieldMUValue" +
                    ",ifnull(XFieldConversion,1) as XFieldConversion,ifnull(XFieldCoversionUnit,im.FirstUnit) as XFieldCoversionUnit,ifnull(XFieldWidth,1.0) as XFieldWidth,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName,"+xLFields+
                    "FROM "+cartTable+" ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE LEFT JOIN (Select ItemID,companyId,PartyId,SUM(ConvQty) as sConvQty,SUM(AConvQty) as sAConvQty,SUM(EQty) as sEQty,SUM(Qty) as sQty FROM SchemeDetailsCart GROUP BY ItemID,companyId,PartyId) as sdc on ic.companyId=sdc.companyId and ic.ItemID=sdc.ItemID WHERE  "+whereCondition+ " AND ic.CompanyID=? Order by minRateBlock desc", new String[]{dbUtils.getDefaultGodown(),String.valueOf(LID),dbUtils.getCompanyId()});
            // The adapter is created once and reused, and its listener is wired only on that first
            // creation.
            if (adapter == null) {
                adapter = new SalesItemListRecycleAdapter(this,c,"SALES");
                adapter.setOnItemDetailsListner(this);
                lvItems.setAdapter(adapter);
            } else {
                // Later refreshes swap the cursor inside a posted task. The task reads the field c
                // when it runs, so the newest query wins if several refreshes queue up.
                lvItems.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.changeCursor(c);
                        lvItems.invalidate();
                    }
                });
            }
        }else {
            if(dbUtils.isExtraQtyFieldsEntry() || permissions.MPLG==1){
                // One row per company, ledger and item, so the list shows each item once. Its
                // individual X-field rows are delivered through xqty.details.
                cartTable="(Select _id,CompanyId,LID,ItemID,'' as XField,SUM(XQty) as XQty,SUM(XCount) as XCount,PriceList,IPLRate,IPLUnit," +
                        " SUM(EQty) as EQty,SUM(Qty) as Qty,SUM(ConvQty) as ConvQty,SUM(AConvQty) as AConvQty,'' as QtyString,BUnit," +
                        "SUM(EFQty) as EFQty,SUM(FQTY) as FQty,SUM(FConvQty) as FConvQty,SUM(AFConvQty) as AFConvQty,'' as FQtyString,FUnit,ERate,Rate,RateUnit," +
                        "DiscType,EDisc,Disc,DiscAmt,SUM(TotalAmt) as TotalAmt,SBUnit,SFUnit,SUM(TConvQty) as TConvQty,SUM(TFConvQty) as TFConvQty,XBarcode," +
                        "XBarUnit,XBarPrice,XBarPriceType,'' as XFField,SUM(XFQty) XFQty,SUM(XFCount) as XFCount FROM ExtraQtyFieldsCart GROUP BY companyId,LID,ItemID)";
                whereCondition=" ic.LID=? ";
            }
            // Average rate of an item's X-field rows, as total amount over converted quantity. For
            // example, 250 over 4 gives 62.50. When SUM(ConvQty) is 0, SQLite yields NULL here.
            String SrateEx="round((SUM(TotalAmt)/SUM(ConvQty))+0.00000000000009,"+currencyNOD+")";
            String TotalAmtEx="SUM(TotalAmt)";
            String TotalAmtRow="TotalAmt";
            String Srate="Rate";
            // In inclusive mode, each row's amount is grossed up first. The summary rate and total
            // are then built from those grossed-up row amounts, so the row and total figures stay
            // consistent.
            if(dbUtils.isInclusiveRateAvailable() && dbUtils.getInclusiveRateSetting().equals("Yes")) {
                TotalAmtRow = "Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009,"+currencyNOD+")";
                Srate="ERate";
                SrateEx="round((SUM(" + TotalAmtRow + ")/SUM(ConvQty))+0.00000000000009,"+currencyNOD+")";
                TotalAmtEx = "SUM(" + TotalAmtRow + ")";
            }

            // Placeholders are the xqty join's LID, then the ledger in the WHERE clause, then the
            // company, which is why LID is bound twice.
            c =db.rawQuery(" SELECT " +
                    "ic._id," +
                    "im.ID as ItemID," +
                    "im.ItemName," +
                    "im.Unit," +
                    "im.HSN," +
                    "im.IGST," +
                    "im.SGST," +
                    "im.CGST," +
                    "im.CESS," +
                    "im.KFC," +
                    " ifnull(ism.CLQty,0) CLQty1," +
                    "ifnull(ic.IPLRate,0) IPLRate," +
                    "0 as  ipDiscount," +
                    "CASE WHEN  (CAST(ifnull(im.LocalLed,0) as REAL)> ifnull(ERate,0)) AND ifnull(ic.EQty,0)>0 THEN ic.ItemID ELSE 0 END as minRateBlock ," +
                    " 0 as RecCount," +
                    "im.SalesRate," +
                    "im.UnitType," +
                    "im.FirstUnit,im.SecondUnit," +
                    "im.Conversion," +
                    "im.Denom," +
                    " ifnull(im.MUNOD,3) as MUNOD," +
                    "ifnull(im.ALTUNOD,3) as ALTUNOD," +
                    "ifnull(ic.IPLUnit,im.Unit) ipUnit," +
                    "ifnull(im.SRUnit,im.Unit) SRUnit," +
                    " ifnull(im.MRUnit,im.Unit) as MRUnit," +
                    "ifnull(ism.ACLQty,0) ACLQty1," +
                    "xqty.details," +
                    "ifnull(ic.SBUnit,im.Unit) as SBUnit," +
                    "ifnull(ic.SFUnit,im.FirstUnit) as SFUnit, " +
                    "ifnull(im.TUnit,'') as ThirdUnit," +
                    "ifnull(im.TUNOD,0) as TUNOD," +
                    "ifnull(im.TURelatedto,im.Unit) as TURelatedto, " +
                    "ifnull(im.TConversion,0) as TConversion," +
                    "ifnull(im.TDenom,1) as TDenom," +
                    "ifnull(im.Excise,0) as Excise, " +
                    "ifnull(XFieldApplicable,'No') as XFieldApplicable," +
                    "ifnull(XFieldMainUnitName,'') as XFieldMainUnitName, " +
                    "ifnull(XFieldAlterUnit,'') as XFieldAlterUnit," +
                    "ifnull(XFieldMUValue,0) as XFieldMUValue," +
                    " ifnull(XFieldConversion,1) as XFieldConversion," +
                    "ifnull(XFieldCoversionUnit,im.FirstUnit) as XFieldCoversionUnit," +
                    " ifnull(XFieldWidth,1.0) as XFieldWidth," +
                    "ifnull(im.ItemCode,'') as ItemCode," +
                    "ifnull(im.Aleas,'') as Aleas," +
                    "ifnull(im.LocalName,'') as LocalName  FROM "+cartTable+" ic JOIN ItemMaster im  ON ic.ItemID=im.ID and ic.companyId=im.companyId  LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown='Godown1' COLLATE NOCASE   LEFT JOIN (SELECT " +
                    " CompanyId,LID,ItemID,'['||group_Concat(jsonObj)||']' as details FROM ( " +
                    "SELECT efq.CompanyId,LID,ItemID,group_Concat(" +
                    "'{\"XField\":\"'||XField||" +
                    "'\",\"ConvQty\":'||ConvQty||" +
                    "',\"AConvQty\":'||AConvQty||" +
                    "',\"Rate\":'||"+Srate+"||" +
                    "',\"TotalAmt\":'||"+ TotalAmtRow +"||" +
                    "',\"XQty\":'||XQty||" +
                    "',\"XCount\":'||XCount||" +
                    "',\"TotalStatus\":0'||" +
                    "',\"ERate\":'||ERate||" +
                    "',\"RateUnit\":\"'||RateUnit||"+
                    "'\",\"_id\":'||_id||',\"EDisc\":'||EDisc||',\"XFField\":\"'||XFField||'\",\"XFQty\":'||XFQty||',\"XFCount\":'||XFCount||',\"FConvQty\":'||FConvQty||',\"AFConvQty\":'||AFConvQty||'}') as  jsonObj " +
                    "FROM ExtraQtyFieldsCart efq LEFT JOIN ItemMaster i1 " +
                    "ON efq.ItemID=i1.ID and efq.CompanyId=i1.CompanyId  " +
                    "GROUP BY efq.CompanyId,LID,ItemID UNION ALL" +
                    " SELECT CompanyId,LID,ItemID,group_Concat('{\"XField\":\"Total \",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||Rate||',\"TotalAmt\":'||TotalAmt||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"TotalStatus\":1'||',\"ERate\":0'||',\"RateUnit\":\"'||RateUnit||"+"'\",\"_id\":'||_id||',\"EDisc\":0'||',\"XFField\":\"\"'||',\"XFQty\":0'||',\"XFCount\":0'||',\"FConvQty\":0'||',\"AFConvQty\":0'||'}') as  jsonObj FROM ( " +
                    "SELECT  efq._id,efq.CompanyId,LID,ItemID,RateUnit," +
                    "(ifnull(SUM(ConvQty),0)+ifnull(SUM(FConvQty),0)) as ConvQty" +
                    ",(ifnull(SUM(AConvQty),0)+ifnull(SUM(AFConvQty),0)) as AConvQty" +
                    ","+SrateEx+" as Rate," +
                    TotalAmtEx+" as  TotalAmt" +
                    ",SUM(XQty) as  XQty" +
                    ",SUM(XCount) as XCount " +
                    "FROM ExtraQtyFieldsCart efq LEFT JOIN ItemMaster i2 ON efq.ItemID=i2.ID and efq.CompanyId=i2.CompanyId " +
                    "GROUP BY " +
                    " efq.CompanyId,LID,ItemID )" +
                    " GROUP BY CompanyId,LID,ItemID)" +
                    " GROUP BY CompanyId,LID,ItemID) xqty on im.ID=xqty.ItemID  and im.CompanyId=xqty.CompanyId  AND xqty.LID=? " +
                    "  WHERE "+whereCondition+" and ic.CompanyID=? Order by minRateBlock desc" ,
                    new String[]{String.valueOf(LID),String.valueOf(LID),dbUtils.getCompanyId()});
            // Same create-once, swap-later pattern as the flat listing, using the grouped adapter.
            if (adapter1 == null) {
                adapter1 = new XFieldDialogEntryItemListRecycleAdapter(this, c, LID, ledgerIntraSate, ledgerisRegular, taxType, priceList,selectedVchType);
                adapter1.setOnCartDetailsListner(this);
                lvItems.setAdapter(adapter1);
            } else {
                lvItems.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter1.changeCursor(c);
                        lvItems.invalidate();
                    }
                });
            }

        }

        // Counts rows from the cursor just queried on this thread, not the one the adapter
        // currently shows.
        if(c!=null && c.getCount()>0) {

            tvItemCount.setText("Item Count : "+c.getCount());
        }else {

            tvItemCount.setText("Item Count : 0");
        }
        // Totals are recomputed after every list rebuild.
        updateTotal();
    }

    /*
    PUBLIC END   Print the list of invoice items
     */
    /**
     * Handles needed work after attempting to send the sales invoice.
     */
    private void postSendSalesx(boolean res, int id) {
        onSendSalesxPostExecute(res, id);
    }

    /**
     * Performs the background save for sales invoice.
     */
    private void runSendSalesx(int id) {
        // The save runs off the main thread. The result is handed back through mainHandler so
        // screen changes happen on the main thread.
        boolean ok = doSendSalesx(id);
        mainHandler.post(() -> postSendSalesx(ok, id));
    }

    /**
     * Called after the sales invoice save attempt has finished on the background thread.
     */
    private void onSendSalesxPostExecute(boolean isSend, int id) {
        // The screen is reset whether or not the send succeeded.
        if(isSend) {
            resetScreen(id);
        }else{
            resetScreen(id);
        }
        hideProgressDialog();
    }

    private void resetScreen(int id){
        // Both cart tables are cleared for this ledger and company, covering either entry mode.
        db.delete("ItemDetailsCart", "PartyID=? And CompanyId=?", new String[]{String.valueOf(LID),dbUtils.getCompanyId()});
        db.delete("ExtraQtyFieldsCart", "LID=? And CompanyId=?", new String[]{String.valueOf(LID),dbUtils.getCompanyId()});

        // When CSL is nonzero and LID is 0, the screen is either reopened for another sale or the
        // report is opened for a result. Otherwise the report is opened and this screen closes.
        if(userMenuSettings.CSL!=0 && LID==0) {

            String IPLSettings=dbUtils.getIPLSettings();
            if(IPLSettings.equals("Yes")){
                Intent intent=new Intent(this,TransactionsReportDetailsActivity.class);
                intent.putExtra("REQUEST","SALES");
                intent.putExtra("ID",id);
                // Launched for a result so that respondsAfterPrint handles what follows the
                // report.
                respondsAfterPrint.launch(intent);

            }else {
                // Reuses the launching intent so its other extras are kept, while LID and LNAME
                // are overwritten.
                Intent intent = getIntent();
                Bundle b = new Bundle();
                b.putInt("LID", LID);
                b.putString("LNAME", LName);
                intent.putExtras(b);
                // Transitions are suppressed on both sides of finish and restart so the reload
                // shows no animation.
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
            }
        }else{
            // Unlike the CSL branch, this closes the sales screen after opening the report.
            Intent intent = new Intent(this, TransactionsReportDetailsActivity.class);
            intent.putExtra("REQUEST","SALES");
            intent.putExtra("ID",id);
            startActivity(intent);
            finish();
        }

    }
}
