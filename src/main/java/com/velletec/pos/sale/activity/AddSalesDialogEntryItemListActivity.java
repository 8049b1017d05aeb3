/*
 * Lists a company's items so they can be picked for one party's sales or sale-order entry. For
 * each item it shows the party's cart row, stock, a price-list or last-billed rate, and a
 * tax-adjusted rate. Any change to the search text, match mode, category, recent-items switch or
 * cart, and each return to the screen, rebuilds one SQL query in FillListView, hands the new
 * cursor to the recycler adapter, and then lets updateTotalField total the party's ItemDetailsCart
 * rows. Cart rows are keyed by party, item and company. Editing a row opens
 * UpdateItemDialogEntryActivity, and category picks come back from GroupListingActivity through a
 * launcher registered as a field, before the activity starts.
 */
package com.velletec.pos.sale.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.DialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

import java.util.ArrayList;

/**
 * Every listener interface here ends in FillListView, so the list always reflects the current
 * search, filter, category and cart state.
 */
public class AddSalesDialogEntryItemListActivity extends BaseActivity implements DialogEntryItemListRecycleAdapter.OnCartDetailsListner, View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Party id read from the intent; 0 together with a blank name closes the screen in onCreate.
     */
    private int LID =0;
    private String LNAME ="" ,sMode="",priceList="";
    private RecyclerView lvItems;
    private EditText etSearch;
    private TextView tvAmount,tvItemCount,tvSelecedCategory;
    private View btnGotoEntry;
    private Switch swRecentItems;
    private DialogEntryItemListRecycleAdapter adapter;
    /**
     * The two party flags are computed once from the party and passed unchanged to the adapter and
     * to the item editor.
     */
    private boolean isUpdate,ledgerIntraSate,ledgerisRegular ;
    private int masterID;
    private String vchType,taxType ;
    private final String srQuery ="";
    private final String srQueryTemp ="";
    /**
     * Holds the most recent query cursor, which onDestroy closes.
     */
    private Cursor itemCursor=null;
    private View btnClear;
    private UserMenuSettings userPermission;
    /**
     * selectedCategory is "All" or quote-doubled text pasted into an IN clause; selectedFilter
     * stays null until the spinner reports a choice.
     */
    private String selectedCategory,selectedFilter;
    private boolean refresh = false;
    /**
     * Decimal digits used both in SQL round() calls and in the amount format; onCreate replaces
     * the default of 2.
     */
    private int currencyNOD =2;
    /**
     * These labels are shown in the spinner and also matched literally by the switch in
     * FillListView, so a renamed label falls through to the "Any" pattern.
     */
    private String[] filterMenu     = {"Any","Start With","End With"};
    private ArrayAdapter<String> adapterFilter;
    private Spinner  spinnerFilter;
    private ApplicationPermissions permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salesdialog_entryitems);
        dbUtils = MRApplication.dbUtils;
        db = MRApplication.db;
        // Read before any FillListView call, because the query text embeds this digit count.
        currencyNOD = dbUtils.getCurrencyDecimals();
        permissions = Utils.getApplicationFeatures();
        userPermission = Utils.getUserSettings();
        refresh = false;

        LID = getIntent().getIntExtra("LID", 0);
        LNAME = getIntent().getStringExtra("LNAME");
        sMode = getIntent().getStringExtra("SMODE");
        priceList = getIntent().getStringExtra("PRICELIST");
        isUpdate = getIntent().getBooleanExtra("ISUPDATE", false);
        masterID = getIntent().getIntExtra("MASTERID", 0);
        vchType = getIntent().getStringExtra("VCHTYPE");
        ledgerIntraSate = dbUtils.isPartyStateValid(LID,LNAME,sMode);
        ledgerisRegular = dbUtils.hasPartyGstin(LID,LNAME);
        taxType = "NA";
        taxType = Utils.gettaxType().trim();


        // finish() only schedules closing, so the view setup below still runs before the activity
        // goes away.
        if (LID == 0 && LNAME.trim().isEmpty()){
            Utils.showToast("Internal Error",1);
            finish();
        }

        selectedCategory = "All";
        etSearch = (EditText) findViewById(R.id.etSearch);
        lvItems = (RecyclerView) findViewById(R.id.lvItems);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvItemCount = (TextView) findViewById(R.id.tvItemCount);
        btnGotoEntry = findViewById(R.id.btnGotoEntry);
        swRecentItems = (Switch) findViewById(R.id.swRecentItems);
        tvSelecedCategory = (TextView) findViewById(R.id.tvSelecedCategory);
        btnClear = findViewById(R.id.btnClear);
        spinnerFilter = (Spinner) findViewById(R.id.spinnerFilter);

        adapterFilter = new ArrayAdapter<String>(this, R.layout.spinner_layout, filterMenu);
        spinnerFilter.setAdapter(adapterFilter);
        // Preselects the configured default mode by finding its index in filterMenu.
        spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu,Utils.getDefaultSearchFieldFilter()));
        spinnerFilter.setVisibility(Utils.getisSearchFieldFilter()?View.VISIBLE:View.GONE);


        // The category label starts hidden unless category filtering is enabled, and tapping it
        // opens the category picker.
        if (dbUtils.isCategoryFilter()){
            tvSelecedCategory.setVisibility(View.VISIBLE);
        }
        tvSelecedCategory.setText("Cat : "+ selectedCategory);

        lvItems.setLayoutManager(new LinearLayoutManager(this));
        lvItems.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().trim().length() > 0){
                    btnClear.setVisibility(View.VISIBLE);
                }else{
                    btnClear.setVisibility(View.GONE);
                }
                FillListView();
            }
        });
        btnGotoEntry.setOnClickListener(this);
        tvSelecedCategory.setOnClickListener(this);
        swRecentItems.setOnCheckedChangeListener(this);
        btnClear.setOnClickListener(this);
        spinnerFilter.setOnItemSelectedListener(this);
    }

    @Override
    protected void onDestroy() {
        // Closes the last cursor and stores an empty list through Utils.setLastCategoryList.
        super.onDestroy();
        if (itemCursor != null){
            itemCursor.close();
        }
        ArrayList<String> projects = new ArrayList<>();
        projects.clear();
        Utils.setLastCategoryList(projects);
    }

    /**
     * Registered as a field initializer because an activity result launcher must be registered
     * before the activity is started.
     */
    ActivityResultLauncher<Intent> activityResultforGroupList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() ==  Activity.RESULT_OK){
                Intent data = result.getData();
                    // Only ITEMCATEGORYLIST is handled, but any OK result still refreshes the list
                    // below.
                    switch (data.getStringExtra("FILTER")){
                        case "ITEMCATEGORYLIST":
                            // A negative ID means several names joined into one string; for
                            // example "Men's','Toys" becomes "Men''s','Toys", which yields
                            // IN('Men''s','Toys').
                            if (data.getIntExtra("ID",0) < 0){
                                // names joined by ',' go into the SQL text: their quotes are doubled, the separators kept
                                selectedCategory = data.getStringExtra("NAME").trim().replace("'","''").replace("'',''","','");
                                etSearch.setText("");
                                tvSelecedCategory.setText("Cat : Selected");
                            }else{
                                // ID 0 selects every category. Otherwise a single name is used
                                // with its apostrophes doubled, while the label shows the raw
                                // name.
                                selectedCategory = data.getIntExtra("ID",0)== 0 ? "All": data.getStringExtra("NAME").trim().replace("'","''");
                                etSearch.setText("");
                                tvSelecedCategory.setText("Cat : "+ (data.getIntExtra("ID",0)== 0 ? "All": data.getStringExtra("NAME").trim()));
                            }
                            break;
                    }
                FillListView();
            }
        }
    });


    private void FillListView() {
        // Starts as a blank filter, so when the category is "All" no category clause is added.
        String selectedCatFilter =" ";
        if (!selectedCategory.equals("All")){
            selectedCatFilter = " and im.Category in('"+ selectedCategory +"')";
        }

        String searchFilterTxt = "";

        if (selectedFilter == null){
            selectedFilter = Utils.getDefaultSearchFieldFilter();
        }

        // Turns the search text into the LIKE pattern bound three times below. For example, "tea"
        // gives "tea%" for Start With, "%tea" for End With, and "%tea%" for Any or any other
        // label.
        switch (selectedFilter){
            case "Start With":
                searchFilterTxt = etSearch.getText().toString() +"%";
                break;

            case "End With":
                searchFilterTxt = "%" + etSearch.getText().toString();
                break;
            default: //"Any":
                searchFilterTxt = "%" + etSearch.getText().toString()+"%";
                break;
        }



        String joindoc = "";
        String  updateTbl,StockQtyCol,StockAQtyCol;
        // By default only items with a positive primary or alternate stock quantity are listed;
        // the branches below clear this when negative stock is allowed.
        String stockFlter =" AND ((CLQty1)>0 OR (ACLQty1)>0) ";
        if (vchType.equals("SALES")){
            updateTbl = "SalesDetails";
            if (dbUtils.isNegativeStock()) {
                StockQtyCol = " ifnull(ism.CLQty,0) ";
                StockAQtyCol = " ifnull(ism.ACLQty,0) ";
                stockFlter ="";
            } else {
                // When editing voucher masterID, its own lines already reduced stock, so their
                // converted and free quantities are added back. For example, CLQty 2 plus ConvQty
                // 3 plus FConvQty 1 shows 6.
                if (isUpdate) {
                    joindoc = " LEFT JOIN SalesDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";
                    StockQtyCol = " ifnull(ism.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0) ";
                    StockAQtyCol = " ifnull(ism.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0) ";
                } else {
                    StockQtyCol = " ifnull(ism.CLQty,0) ";
                    StockAQtyCol = " ifnull(ism.ACLQty,0) ";
                }
            }
        }else if (vchType.equals("SALEORDER")){
            updateTbl = "SalesOrderDetails";
            if (dbUtils.isOrderNegStk()){
                StockQtyCol = " ifnull(ism.MLSTKQty,0) ";
                StockAQtyCol = " ifnull(ism.AMLSTKQty,0) ";
                stockFlter ="";
            }else{
                if (isUpdate){
                    joindoc = " LEFT JOIN SalesOrderDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID="+ masterID +" ";
                    StockQtyCol = " ifnull(ism.MLSTKQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0) ";
                    StockAQtyCol = " ifnull(ism.AMLSTKQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0) ";
                }else{
                    StockQtyCol = " ifnull(ism.MLSTKQty,0) ";
                    StockAQtyCol = " ifnull(ism.AMLSTKQty,0) ";
                }
            }
        }else{
            StockQtyCol = " ifnull(ism.CLQty,0) ";
            StockAQtyCol = " ifnull(ism.ACLQty,0) ";
            updateTbl = "SalesDetails";
            stockFlter ="";
        }

        // Matches the party's price list ignoring case, keeping only price rows whose FromQty is
        // at most 0 and whose ToQty is at least 0. The list name has its apostrophes doubled
        // before it is embedded.
        String joinPrice = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList='"+ priceList.replace("'","''") +"' COLLATE NOCASE and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";

        // This replaces the price source with the party's own history, one row per company, item
        // and party. SQLite takes the bare columns from the row holding MAX(sd.MID), so the rate,
        // discount and unit come from the latest voucher line. Aliasing them as ip keeps the rest
        // of the query unchanged.
        if (Utils.getApplicationFeatures().LBR == 1 && LID > 0){
            String tbl = "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit from "+updateTbl+" sd LEFT JOIN "+(updateTbl.equals("SalesDetails") ? "SalesMaster" :"SalesOrderMaster")+ " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)";
            joinPrice = " LEFT JOIN "+ tbl +" ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId="+ LID +" ";
        }
        String taxCol;
        // With exclusive rates, ipRate adds the tax percent and rounds to currency digits. For
        // example, Rate 100 with IGST 18 gives 118.00. The tiny constant pushes values sitting at
        // a half upward past binary error.
        if (dbUtils.getInclusiveRate().equals("No")){
            String TXN =  permissions.CESS == 1?"im.IGST+im.CESS":"im.IGST";
            taxCol = "round((ip.Rate+(ip.Rate*("+(dbUtils.isLegacyRounding() ? TXN+"+im.KFC":TXN )+")/100))+0.00000000000009,"+ currencyNOD +") " ;
        }else{
            taxCol = "ifnull(ip.Rate,0)";
        }
        // Utils builds the ItemName condition for the chosen mode, which is ORed with the plain
        // LIKE matches on name, code and alias.
        String searchQry = Utils.getReplaceSpecialCharacterForSearch("im.ItemName",etSearch.getText().toString().trim(),selectedFilter);

        // Counts, for each item, how many of the party's three highest-_id vouchers in this
        // company contain it. For example, an item on two of them gets RecCount 2.
        String joinRecentItems = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID FROM "+ (updateTbl.equals("SalesDetails") ? "SalesMaster" :"SalesOrderMaster") + " WHERE companyId="+ dbUtils.getCompanyId() +" and PartyID="+ LID +"  Order By _id desc limit 3) smm LEFT JOIN "+ (updateTbl.equals("SalesDetails") ? "SalesDetails" :"SalesOrderDetails") +" sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";
        String RecentItems = "";
        // The recent-items switch keeps only items that appear on at least one of those three
        // vouchers.
        if (swRecentItems.isChecked()){
            RecentItems = " and RecCount>0 ";
        }
        String enterAmtCol,enterRateCol;
        // When the list shows inclusive rates, the cart's stored amount is grossed up by
        // IGST+CESS+KFC. For example, 100 with 18, 0 and 1 gives 119.00, and the entered rate
        // ERate is shown.
        if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")){
            enterRateCol = "ifnull(ic.ERate,0)";
            enterAmtCol = "Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009,"+ currencyNOD +")";
        }else{
            enterRateCol ="ifnull(ic.Rate,0)";
            enterAmtCol ="ifnull(ic.TotalAMT,0)";
        }


        // The placeholders are bound in this order: cart party, godown, company, then the three
        // search patterns, so the array below must follow the same order.
        String query = " SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,im.Unit) Unit,"+ enterRateCol +" Rate,ifnull(ic.Qty,0) Qty,"+ StockQtyCol +" CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'"+ dbUtils.getItemWiseDiscount() +"') DiscType,ifnull(ic.Disc,0) Disc,"+ enterAmtCol +" TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt,"+ taxCol +" ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit,"+ StockAQtyCol +" ACLQty1,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(im.Excise,0) as Excise,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName FROM ItemMaster im LEFT JOIN ItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE "+ joindoc + joinPrice + joinRecentItems +" WHERE  im.CompanyID=? AND im.UpdateStatus=0 and ("+ searchQry +" OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) "+ stockFlter + RecentItems + selectedCatFilter +" Order by im.ItemName" ;
        itemCursor = db.rawQuery(query,new String[]{String.valueOf(LID),dbUtils.getGodown(),dbUtils.getCompanyId(),searchFilterTxt,searchFilterTxt,searchFilterTxt});
        // The first call builds the adapter. Later calls post the cursor swap to the
        // RecyclerView's queue, so the new rows appear on a following UI pass.
        if (adapter == null) {
            adapter = new DialogEntryItemListRecycleAdapter(this, itemCursor,LID,ledgerIntraSate,ledgerisRegular,taxType,priceList,vchType);
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        }else{
            final Cursor newCursor = itemCursor;
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(newCursor);
                    lvItems.invalidate();
                }
            });
        }
        // Totals are recomputed after every list rebuild, so cart edits and removals show up right
        // away.
        updateTotalField();
    }


    private void updateTotalField() {
        double Total = 0.0;
        int totalItmes=0;
        // Sums TotalAMT over the party's cart rows in this company; only the first column is read
        // into Total.
        Cursor ttlcur  = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009,"+ currencyNOD +")) subTotal2  FROM ItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE  WHERE  ic.PartyID=?  and ic.CompanyID=? ",new String[]{dbUtils.getGodown(),String.valueOf(LID),dbUtils.getCompanyId()});
        // Counts every cart row for the party, including zero-quantity rows such as those
        // reinserted by onRemoveItem.
        Cursor cur  = db.rawQuery("SELECT COUNT(*) FROM ItemDetailsCart ic WHERE  ic.PartyID=? AND ic.CompanyID=? ",new String[]{String.valueOf(LID),dbUtils.getCompanyId()});
        if (ttlcur != null){
            if (ttlcur.getCount() > 0){
                ttlcur.moveToPosition(0);
                Total =  ttlcur.getDouble(0);
            }
            ttlcur.close();
        }
        if (cur != null){
            if (cur.getCount() > 0){
                cur.moveToPosition(0);
                totalItmes =  cur.getInt(0);
            }
            cur.close();
        }

        // Formats the total with the currency digit count; for example, 2 digits turn 118.5 into
        // "118.50".
        tvAmount.setText(String.format("%."+ currencyNOD  +"f",Total));
        tvItemCount.setText(String.valueOf(totalItmes));

    }

    @Override
    public void onItemClick(SItemListDataHolder cartItemsData) {
        // Opens the row editor with the party, tax flags, price list and the clicked row. On
        // return, onResume rebuilds the list.
        Intent updtaeitem = new Intent(this,UpdateItemDialogEntryActivity.class);
        updtaeitem.putExtra("FROM",vchType);
        updtaeitem.putExtra("LID",LID);
        updtaeitem.putExtra("INTRASTATE",ledgerIntraSate);
        updtaeitem.putExtra("REGULARSTATUS",ledgerisRegular);
        updtaeitem.putExtra("TAXTTYPE",taxType);
        updtaeitem.putExtra("PRICELIST",priceList);
        updtaeitem.putExtra("VCHTYPE",vchType);
        updtaeitem.putExtra("DATA",cartItemsData);
        startActivity(updtaeitem);
    }

    @Override
    public void onRemoveItem(SItemListDataHolder cartItemsData) {
        // Deletes the item's cart row for this party and company, then applies the free-item
        // scheme cleanup when schemes are enabled.
        MRApplication.db.delete("ItemDetailsCart","PartyID=? and ItemID=? and CompanyId=?",new String[]{String.valueOf(LID),String.valueOf(cartItemsData.ItemId),dbUtils.getCompanyId()});
        if (dbUtils.isFreeItemScheme()) {
            // The scheme's free item row is removed only if nothing was entered on it (EQty and
            // EFQty at most 0), and the scheme rows whose SchemeFor is this item are cleared.
            db.delete("ItemDetailsCart","PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0",new String[]{String.valueOf(LID),dbUtils.getCompanyId(),String.valueOf(dbUtils.getSchemeItemId(LID, cartItemsData.ItemId))});
            db.delete("SchemeDetailsCart","PartyID=? And CompanyId=? and SchemeFor=?",new String[]{String.valueOf(LID),dbUtils.getCompanyId(),String.valueOf(cartItemsData.ItemId)});
            // If the cart still holds a scheme involving this item, a zero-quantity row is
            // reinserted using the listed row's units.
            if (dbUtils.hasSchemeInCart(LID,cartItemsData.ItemId, 0)){
                ContentValues cv = new ContentValues();
                cv.clear();
                cv.put("CompanyId",dbUtils.getCompanyId());
                cv.put("PartyID",LID);
                cv.put("ItemId",cartItemsData.ItemId);
                cv.put("EQty",0.0);
                cv.put("ERate",0.0);
                cv.put("Unit",cartItemsData.Unit);
                cv.put("Rate",0.0);
                cv.put("Qty",0.0);
                cv.put("Disc",0.0);
                cv.put("DiscAmt",0.0);
                cv.put("TotalAMT",0.0);
                cv.put("EDisc",0.0);
                cv.put("DiscType",dbUtils.getItemWiseDiscount());
                cv.put("EFQty",0.0);
                cv.put("FQty",0.0);
                cv.put("STKNegPermission","No");
                cv.put("PriceList","");
                cv.put("ServerMId",0);
                cv.put("IPLRate",0.0);
                cv.put("IPLUnit",cartItemsData.ipUnit);
                cv.put("ConvQty",0.0);
                cv.put("FConvQty",0.0);
                cv.put("QtyString","");
                cv.put("FQtyString","");
                cv.put("FUnit",cartItemsData.Unit);
                cv.put("AConvQty",0);
                cv.put("AFConvQty",0);
                cv.put("RateUnit",cartItemsData.RateUnit);
                MRApplication.db.insert("ItemDetailsCart",null,cv);
            }
        }
        FillListView();
    }

    @Override
    protected void onPause() {
        // Marks that the screen was left; refresh is reset to false in onCreate.
        refresh = true;
        System.out.println("#### @ onPause");
        super.onPause();
    }
    @Override
    protected void onResume() {
        System.out.println("#### @ onResume");
        // Runs on first start as well as on return from the item editor, so the list is filled
        // even though the text watcher has not fired yet.
        FillListView();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // The entry button closes the list and returns to the caller.
        if(view == btnGotoEntry){
            finish();
        }else if (view == tvSelecedCategory){
            // Opens the category picker in group mode, rooted at "Primary", and the result is
            // handled by activityResultforGroupList.
            Intent getprode = new Intent(this,GroupListingActivity.class);
            getprode.putExtra("FILTER", "ITEMCATEGORYLIST");
            getprode.putExtra("GROUPMODE",true);
            getprode.putExtra("GROUPNAME","Primary");
            activityResultforGroupList.launch(getprode );
        }else if(view == btnClear){
            // Clearing the text refreshes the list through the text watcher.
            etSearch.setText("");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Toggling the switch adds or drops the RecCount condition on the next rebuild.
        if (compoundButton.getId() == R.id.swRecentItems){
            FillListView();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
        if (parent.getId() == R.id.spinnerFilter) {
            // The selected view's label becomes the match mode, so it must equal one of the
            // filterMenu strings used by FillListView.
            selectedFilter = ((TextView) view).getText().toString().trim();
            FillListView();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (parent.getId() == R.id.spinnerFilter) {
            // With no selection, the spinner returns to the configured default mode.
            spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu,Utils.getDefaultSearchFieldFilter()));
        }
    }
}
