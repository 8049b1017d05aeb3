/*
 * Lists the item lines of a party's most recent sale or sales order in the current company and
 * godown, with a search box that filters by item name or code. onCreate reads the party and
 * voucher type from the intent and works out the party's tax flags. checLastBillDetails then finds
 * the voucher with the highest _id, shows its number and date, and calls FillListView.
 * FillListView builds one SQL query whose tables, stock column and price source depend on the
 * voucher type and feature flags, then feeds the cursor to the adapter. Each search change reruns
 * the query. The newest cursor is kept in c and closed in onDestroy.
 */
package com.velletec.pos.sale.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.LastItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.LastBillItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

public class LastBillDetailsActivity extends BaseActivity implements LastItemListRecycleAdapter.OnLastBillDetailsListner, View.OnClickListener {

    private EditText etSearch;
    /**
     * Party ID from the "LID" extra, 0 when absent. The party-specific price subquery is used only
     * when this is above 0.
     */
    private int LID = 0;
    private String LName = "", taxType;
    private RecyclerView lvItems;
    private View btnCancel, btnAddItems;
    private LinearLayout llInvDetails;
    private boolean ledgerIntraSate, ledgerisRegular;
    private ApplicationPermissions permissions;
    private String vchType = "", sMode = "";
    private final String priceList = "";
    private Cursor c = null;
    private LastItemListRecycleAdapter adapter;
    private int currencyNOD = 2;
    private LayoutInflater minFlater;

    /**
     * Any vchType other than "SALEORDER" selects the sales tables; onCreate overwrites this
     * default from the "REQUEST" extra.
     */
    public LastBillDetailsActivity() {
        vchType = "SALES";
    }
    private void FillListView() {
        String FQtyColumn, tblDetails, tblMaster, FnegItems = "";
        if (vchType.equals("SALEORDER")) {
            tblDetails = "SalesOrderDetails";
            tblMaster = "SalesOrderMaster";
            FQtyColumn = "ifnull(ism.MLSTKQty,0)";
            if (!dbUtils.isOrderNegStk()) {
                FnegItems = " ";
            }
        } else {
            tblDetails = "SalesDetails";
            tblMaster = "SalesMaster";
            FQtyColumn = "ifnull(ism.CLQty,0)";
        }
        String ItemPriceOn = "";
        // With the LBR feature on and a party set, rate and discount come from that party's
        // vouchers, grouped per company, item and party. SQLite takes the bare columns from the
        // row holding MAX(sd.MID), so each item gets the values from its latest voucher.
        if (Utils.getApplicationFeatures().LBR == 1 && LID > 0) {
            ItemPriceOn = "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId from "+tblDetails+" sd LEFT JOIN "+tblMaster+ " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)";
            ItemPriceOn = "LEFT JOIN " + ItemPriceOn + " ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID;
        } else {
            // Otherwise prices come from ItemPrice rows with an empty price list. With the literal
            // 0 as the quantity, the range test accepts FromQty at or below 0 and ToQty of 0 or
            // more.
            ItemPriceOn = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList='' COLLATE NOCASE and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=" + 0 + ") ";
        }

        String Rate = "";
        // Exclusive rates get tax added on top. For example, a rate of 100 with IGST 18 and CESS 1
        // (CESS permission on) becomes 100 + 100*19/100 = 119, rounded to currencyNOD decimals
        // after a tiny constant is added. Inclusive rates are used as stored, with null read as 0.
        if (dbUtils.getInclusiveRate().equals("No")) {
            String TaxSlab = "im.IGST";
            if (permissions.CESS == 1) {
                TaxSlab = TaxSlab + "+im.CESS";
            }
            if (dbUtils.isLegacyRounding()) {
                TaxSlab = TaxSlab + "+im.KFC";
            }
            Rate = "round((ip.Rate+(ip.Rate*(" + TaxSlab + ")/100))+0.00000000000009," + currencyNOD + ")";
        } else {
            Rate = "ifnull(ip.Rate,0)";
        }

        String Qry = "";
        // The search matches the helper's name condition or a LIKE on name or code. The two LIKE
        // placeholders get "%text%".
        String itemName = Utils.getReplaceSpecialCharacterForSearch("im.ItemName", etSearch.getText().toString().trim());
        String sItemFilter = "and (" + itemName + " OR im.ItemName like ? OR im.ItemCode like ? ) ";

        // The derived table smm keeps the highest _id per company, godown and party, so only lines
        // from each party's latest voucher appear. cartId is 1 when the item already sits in
        // ItemDetailsCart for this party.
        Qry = " SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(sdd.eneteredQty,0) EQty," +
                "ifnull(sdd.enteredRate,0) ERate,ifnull(sdd.Unit,'') Unit,ifnull(sdd.Rate,0) Rate,ifnull(sdd.Qty,0) Qty," + FQtyColumn + " CLQty1," +
                "ifnull(sdd.EnteredDisc,0) EDisc,ifnull(sdd.DiscType,'"+dbUtils.getItemWiseDiscount()+"') DiscType,ifnull(sdd.Disc,0) Disc," +
                "ifnull(sdd.total,0) TotalAMT,ifnull(sdd.enteredFQty,0) EFQty,ifnull(sdd.FQty,0) FQty," +
                "ifnull(sdd.discval,0) DiscAmt," + Rate + " ipRate,ifnull(ip.Discount,0) ipDiscount,'No' as STKNegPermission,ifnull(im.LocalLed,0) as minRate," +
                "CASE WHEN ifnull(ic.itemID,0)>0 THEN 1 ELSE 0 END as cartId," +
                "sdd.IPLUnit,sdd.ConvQty,sdd.FConvQty,sdd.QtyString,sdd.FQtyString,sdd.FUnit,sdd.AConvQty,sdd.AFConvQty,sdd.RateUnit" +
                " FROM " +
                " (SELECT IFNULL(MAX(_id),0) as _id,companyId,Godown,PartyID FROM "+tblMaster+" Group By companyId,Godown,PartyID) smm"
                +" LEFT JOIN " + tblDetails + " sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID" +
                " LEFT JOIN ItemMaster im on sdd.ItemId=im.ID and sdd.companyId=im.companyId " +
                "LEFT JOIN ItemDetailsCart ic"
                + "  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=?"
                + " LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId AND ism.Godown=? COLLATE NOCASE  " + ItemPriceOn +
                " WHERE  smm.CompanyId=?  and smm.PartyID=? AND smm.Godown=? COLLATE NOCASE " + sItemFilter + FnegItems + "Order by im.ItemName";

        // Values are bound by position and must stay in step with the placeholder order: cart
        // party, stock godown, company, party, godown, then the name and code patterns.
        c = db.rawQuery(Qry, new String[]{ String.valueOf(LID), dbUtils.getGodown(), dbUtils.getCompanyId(),  String.valueOf(LID), dbUtils.getGodown(), "%" + etSearch.getText().toString().trim() + "%", "%" + etSearch.getText().toString().trim() + "%"});

        // The first call creates the adapter and hooks up the listener. Later calls post the
        // cursor swap to the RecyclerView's message queue.
        if (adapter == null) {
            adapter = new LastItemListRecycleAdapter(LastBillDetailsActivity.this, c, LID, ledgerIntraSate, ledgerisRegular, taxType, priceList, vchType);
            adapter.setOnLastBillDetailsListner(this);
            lvItems.setAdapter(adapter);
        } else {
            // A final local is captured because field c may be reassigned by another search before
            // the posted Runnable runs.
            final Cursor newCursor = c;
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(newCursor);
                    lvItems.invalidate();
                }
            });
        }
    }
    /**
     * Finds the highest voucher _id for this party in the current company and godown. With no
     * matching rows the cursor is empty and MID stays 0, so the header is cleared and the list is
     * not loaded.
     */
    private void checLastBillDetails() {

        Cursor itemCursor = null;
        String tableName = "";
        if (vchType.equals("SALEORDER")) {
            tableName = "SalesOrderMaster";
        } else {
            tableName = "SalesMaster";
        }
        String sQry = "SELECT IFNULL(MAX(_id),0) as _id,companyId,PartyID FROM "+tableName+" WHERE CompanyId=? AND PartyID=? AND Godown=? COLLATE NOCASE  Group By companyId,PartyID";
        itemCursor = BaseActivity.db.rawQuery(sQry,new String[]{dbUtils.getCompanyId(), String.valueOf(LID), dbUtils.getGodown() });
        int MID=0;
        if(itemCursor!=null){
            if(itemCursor.getCount()>0){
                itemCursor.moveToPosition(0);
                MID = itemCursor.getInt(0);
            }
            itemCursor.close();
        }

        if(MID>0) {
            //last Bill Details
            llInvDetails.removeAllViews();
            minFlater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // STRFTIME('%d-%m-%Y') turns the stored voucher date into day-month-year text for the
            // header row.
            Cursor cItem = BaseActivity.db.rawQuery("SELECT VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,companyId,PartyID FROM "+tableName+" WHERE _id=?",
                    new String[]{String.valueOf(MID)});
            if (cItem != null) {
                if (cItem.getCount() > 0) {
                    cItem.moveToPosition(0);
                    View view1 = minFlater.inflate(R.layout.last_bill_details_filed, null, false);
                    TextView tvLastBillName = view1.findViewById(R.id.tvLastBillName);
                    TextView tvLastBillDate = view1.findViewById(R.id.tvLastBillDate);
                    tvLastBillName.setText(cItem.getString(0).trim());
                    tvLastBillDate.setText(cItem.getString(1).trim());
                    llInvDetails.addView(view1);
                }
                cItem.close();
            }

            FillListView();
        } else {
            llInvDetails.removeAllViews();
        }
    }
    @Override
    public void onClick(View view) {
        // Only the cancel button has this listener attached, so this is the only id that needs
        // handling.
        if (view.getId() == R.id.btnCancle) {
            finish();
        }
    }
    /**
     * These adapter callbacks do nothing; entering a quantity or removing an item has no effect on
     * this screen.
     */
    @Override
    public void onItemQtyEnetered(LastBillItemListDataHolder holder) {
    }
    @Override
    public void onRemoveItem(int position) {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_bill_details);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        currencyNOD = dbUtils.getCurrencyDecimals();
        etSearch = findViewById(R.id.prdsearch);
        lvItems = findViewById(R.id.lvItems);
        btnAddItems = findViewById(R.id.addItems);
        btnCancel = findViewById(R.id.btnCancle);
        llInvDetails = findViewById(R.id.llLastInvDetails);
        Intent intent = getIntent();
        LID = intent.getIntExtra("LID", 0);
        LName = intent.getStringExtra("LNAME");
        vchType = intent.getStringExtra("REQUEST");
        sMode = intent.getStringExtra("SMODE");
        // Both tax flags, plus the fixed taxType "NA", are passed to the adapter when FillListView
        // first creates it.
        ledgerIntraSate = dbUtils.isPartyStateValid(LID, LName, sMode);
        ledgerisRegular = dbUtils.hasPartyGstin(LID, LName);
        taxType = "NA";
        lvItems.setLayoutManager(new LinearLayoutManager(LastBillDetailsActivity.this));
        // Runs before the search watcher is attached, so the first load does not pass through the
        // watcher.
        checLastBillDetails();
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns the full query on the UI thread. Unlike the first load, this
                // happens even when no last voucher was found.
                FillListView();
            }
        });
        btnCancel.setOnClickListener(this);
    }
    @Override
    protected void onDestroy() {
        // Only the newest cursor held in c is closed here.
        if (c != null && !c.isClosed()) {
            c.close();
        }
        super.onDestroy();
    }
}
