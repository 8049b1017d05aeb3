/*
 * Lists a company's items so the user can build a cart for one party. Each item row is joined with
 * that party's cart row, its godown stock, a price-list or last-sale rate, and a count of recent
 * sales to the party. FillListView is the one refresh path: search edits, the filter spinner, the
 * recent-items switch, a category pick, item removal and onResume all call it. It rebuilds the
 * SQL, gives the new cursor to the adapter, and then recounts the cart total and item count.
 * onCreate must fill the fields from the intent and the database helpers before any refresh runs.
 */
package com.velletec.pos.sale.activity;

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
import com.velletec.pos.sale.adapters.newmpos.DialogEntryItemWithImageListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

import java.util.ArrayList;

public class AddSalesDialogEntryItemWithImageListActivity extends BaseActivity implements DialogEntryItemWithImageListRecycleAdapter.OnCartDetailsListner, View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    private View btnGotoEntry,btnClear;
    private RecyclerView lvItems;
    private TextView tvSelecedCategory,tvAmount,tvItemCount;
    private Switch swRecentItems;
    /**
     * LID is the party id used in the cart joins and in the recent-sales and last-rate subqueries.
     * masterID is read only when isUpdate is true, to join the voucher's own detail rows.
     */
    private int LID=0,masterID;
    private String LNAME="",sMode="";
    private EditText etSearch;
    private DialogEntryItemWithImageListRecycleAdapter adapter;
    private final String srQuery = "", srQueryTemp = "";
    /**
     * Holds the list cursor from the latest FillListView call. onDestroy closes the one held last.
     */
    private Cursor c = null;
    private boolean refresh = false;
    /**
     * Sets the decimal places used in the SQL round() calls and in the total shown by
     * updateTotalField. onCreate replaces the default with the currency setting.
     */
    private int currencyNOD = 2;
    private boolean ledgerIntraSate, ledgerisRegular;
    private String taxType;
    /**
     * Holds "All" or the category name text from GroupListingActivity. FillListView puts it into
     * an IN clause.
     */
    private String priceList = "",selectedCategory;
    private boolean isUpdate=false;
    private ApplicationPermissions permissions;
    private UserMenuSettings userPermission;
    /**
     * These labels are the values FillListView switches on. Any other text falls to the
     * contains-match pattern.
     */
    private String[] filterMenu = {"Any", "Start With", "End With"};
    /**
     * selectedFilter stays null until the spinner reports a choice. FillListView then falls back
     * to the default filter. vchType selects the stock and detail tables.
     */
    private String selectedFilter,vchType;
    private Spinner spinnerFilter;
    private ArrayAdapter<String> adapterFilter;
    /**
     * Registered as a field initializer because an activity must register result launchers before
     * it is started. The callback picks up the category chosen in GroupListingActivity.
     */
    ActivityResultLauncher<Intent> activityResultforGroupList= registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // A cancelled pick returns another result code and leaves the current category and
            // list unchanged.
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                String sGroupSource;
                sGroupSource = data.getStringExtra("FILTER");
                switch (sGroupSource) {
                    case "ITEMCATEGORYLIST":
                        // A negative ID keeps NAME as given for the IN clause, and the label shows
                        // only "Selected" instead of the names.
                        if (data.getIntExtra("ID", 0) < 0) {
                            selectedCategory = data.getStringExtra("NAME").trim();
                            // selectedCategory is set before the search text is cleared. Clearing
                            // it fires the text watcher, which already refreshes with the new
                            // category; the call below refreshes again.
                            etSearch.setText("");
                            tvSelecedCategory.setText("Cat : Selected");
                        } else {
                            // ID 0 stands for no category, which FillListView treats as "All" and
                            // so drops the category condition.
                            selectedCategory = data.getIntExtra("ID", 0) == 0 ? "All" : data.getStringExtra("NAME").trim();
                            etSearch.setText("");
                            tvSelecedCategory.setText("Cat : " + selectedCategory);
                        }
                        break;
                }
                FillListView();
            }
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sales_dialog_entry_item_list_with_image);
        // dbUtils and db must be set before the currency, party and stock lookups below, which all
        // query through them.
        dbUtils = MRApplication.dbUtils;
        db = MRApplication.db;
        currencyNOD = dbUtils.getCurrencyDecimals();
        permissions = Utils.getApplicationFeatures();
        userPermission = Utils.getUserSettings();
        refresh=false;
        LID= getIntent().getIntExtra("LID",0);
        LNAME= getIntent().getStringExtra("LNAME");
        sMode= getIntent().getStringExtra("SMODE");
        priceList = getIntent().getStringExtra("PRICELIST");
        isUpdate=getIntent().getBooleanExtra("ISUPDATE",false);
        masterID=getIntent().getIntExtra("MASTERID",0);
        vchType=getIntent().getStringExtra("VCHTYPE");

        // These two party flags and taxType are passed on unchanged to the adapter and to
        // UpdateItemDialogEntryActivity.
        ledgerIntraSate = dbUtils.isPartyStateValid(LID, LNAME, sMode);
        ledgerisRegular = dbUtils.hasPartyGstin(LID, LNAME); //Load Regular Status
        taxType = "NA";
        taxType = Utils.gettaxType().trim();

        // A call with neither a party id nor a party name is rejected here.
        if (LID==0&&LNAME.trim().isEmpty()) {
            Utils.showToast("Internal Error",1);
            finish();
        }
        // Must be set before the label text below and before the first FillListView, whose
        // category check calls equals on it.
        selectedCategory="All";

        etSearch=findViewById(R.id.etSearch);
        lvItems=findViewById(R.id.lvItems);

        tvAmount=findViewById(R.id.tvAmount);
        tvItemCount=findViewById(R.id.tvItemCount);
        btnGotoEntry=findViewById(R.id.btnGotoEntry);
        swRecentItems=findViewById(R.id.swRecentItems);
        tvSelecedCategory=findViewById(R.id.tvSelecedCategory);
        btnClear=findViewById(R.id.btnClear);

        spinnerFilter = (Spinner)findViewById(R.id.spinnerFilter);
        adapterFilter = new ArrayAdapter<String>(this, R.layout.spinner_item_small_next, filterMenu);
        spinnerFilter.setAdapter(adapterFilter);
        // Starts the spinner on the configured default filter, found by its label in filterMenu.
        spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
        spinnerFilter.setVisibility(Utils.getisSearchFieldFilter()?View.VISIBLE:View.GONE);

        // The category label is made visible only when the category filter setting is on. Tapping
        // it opens the category picker.
        if(dbUtils.isCategoryFilter()){
            tvSelecedCategory.setVisibility(View.VISIBLE);
        }
        tvSelecedCategory.setText("Cat : " + selectedCategory);

        lvItems.setLayoutManager(new LinearLayoutManager(this));
        lvItems.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));

        // Each edit of the search text re-runs the whole list query.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the search text has non-blank content.
                if (!s.toString().trim().isEmpty()) {
                    btnClear.setVisibility(View.VISIBLE);
                } else {
                    btnClear.setVisibility(View.GONE);
                }
                FillListView();
            }
        });

        // Listeners are attached last, once every view field has been found.
        btnGotoEntry.setOnClickListener(this);
        tvSelecedCategory.setOnClickListener(this);
        swRecentItems.setOnCheckedChangeListener(this);
        btnClear.setOnClickListener(this);
        spinnerFilter.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closing returns to the caller. Cart changes are already stored in ItemDetailsCart, so
        // nothing is handed back.
        if(v==btnGotoEntry){
            finish();
        }
        else if (v == tvSelecedCategory) {
            // Opens the group list for item categories, starting at the "Primary" group. The
            // result arrives in activityResultforGroupList.
            Intent intent = new Intent(this, GroupListingActivity.class);
            intent.putExtra("FILTER", "ITEMCATEGORYLIST");
            intent.putExtra("GROUPMODE", true);
            intent.putExtra("GROUPNAME", "Primary");
            activityResultforGroupList.launch(intent);

        }
        else if(v==btnClear){
            // Setting empty text fires the watcher, which hides this button and refreshes the
            // list.
            etSearch.setText("");
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Switching on limits the list to items with RecCount above zero.
        if(compoundButton.getId()==R.id.swRecentItems){
            FillListView();
        }

    }

    private void FillListView() {
        String sqLiteQuery;
        // The category name is written into the SQL text, not bound, so apostrophes are doubled
        // and the ',' separators of several names kept.
        // "All" drops the category condition altogether.
        String sf = (selectedCategory.equals("All")) ? " " : " and im.Category in('" + selectedCategory.replace("'", "''").replace("'',''", "','") + "')";
        String sp = " ";
        // Used until the spinner first reports a selection.
        if(selectedFilter == null) selectedFilter = Utils.getDefaultSearchFieldFilter();
        String searchKey;
        switch (selectedFilter) {
            case "Start With":
                // Builds a LIKE pattern from the typed text. For example, "ab" gives "ab%" here,
                // "%ab" for End With and "%ab%" for any other filter.
                searchKey = etSearch.getText().toString() + "%";
                break;
            case "End With":
                searchKey = "%" + etSearch.getText().toString() ;
                break;
            default:
                searchKey = "%" + etSearch.getText().toString() + "%";
        }
        // Only items with stock are listed unless the voucher type allows otherwise
        String itemFilter = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
       // By default only items with stock above zero in either quantity are listed. When isNegativeStock is
       // true for SALES, every item is listed.
       String CLQTYCol="ifnull(ism.CLQty,0)",ACLQtyCol="ifnull(ism.ACLQty,0)", CLQtyJoin = " ", detailsTable="SalesDetails", mastertable="SalesMaster";
        // For SALES with negative stock disallowed, an edited voucher adds its own saved
        // quantities back to stock, so items already in it still pass the stock filter. For
        // example, CLQty 0 plus ConvQty 5 gives CLQty1 5.
        if(vchType.equals("SALES")){
           if(!dbUtils.isNegativeStock()) {
               CLQtyJoin = (isUpdate) ? " LEFT JOIN SalesDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " " : " ";
               CLQTYCol=(isUpdate) ?"ifnull(ism.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)":"ifnull(ism.CLQty,0)";
               ACLQtyCol=(isUpdate) ?"ifnull(ism.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)":"ifnull(ism.ACLQty,0)";
           }
           else itemFilter="";

       }else if(vchType.equals("SALEORDER")){
           detailsTable="SalesOrderDetails"; mastertable="SalesOrderMaster";
           if(!dbUtils.isOrderNegStk()) {
               CLQtyJoin = (isUpdate) ? " LEFT JOIN SalesOrderDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " " : " ";
               ACLQtyCol=(isUpdate) ?"ifnull(ism.AMLSTKQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)":"ifnull(ism.AMLSTKQty,0)";
               CLQTYCol=(isUpdate) ?"ifnull(ism.MLSTKQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)":"ifnull(ism.MLSTKQty,0)";
           }
           else{
               itemFilter="";
               ACLQtyCol="ifnull(ism.AMLSTKQty,0)";
               CLQTYCol="ifnull(ism.MLSTKQty,0)";
           }

       }else{
           itemFilter="";
       }


        // Joins the price-list row whose FromQty is zero or less and whose ToQty is zero or at
        // least zero. Its '?' is bound to priceList.
        String IPJoin=" LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList=? COLLATE NOCASE and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";
        boolean ipJoinUsesPriceList = true;
        // With LBR on and a real party, the last rate given to this party replaces the price list.
        // This join has no placeholder, so the flag keeps priceList out of the bound arguments.
        if(Utils.getApplicationFeatures().LBR==1&&LID>0){
            ipJoinUsesPriceList = false;
            // The row with the highest MID for each company, item and party supplies Rate, Discount
            // and Unit, because SQLite takes bare columns from the row holding the MAX. The join then
            // keeps the row whose PartyId equals LID.
            String lastsql="(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit from "+ detailsTable +" sd LEFT JOIN "+ mastertable +" sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)";
            IPJoin="LEFT JOIN "+lastsql+" ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId="+LID;
        }
        String ipRateCol;

        ipRateCol="ifnull(ip.Rate,0)";

        // With exclusive rates, the list shows the price grossed up by the item's tax percentages.
        // For example, Rate 100 with IGST 18 and no CESS or KFC gives round(118, 2) = 118.00.
        if (dbUtils.getInclusiveRate().equals("No")) {
            String gstCol="im.IGST";
            if (permissions.CESS == 1) {gstCol= gstCol+"+im.CESS";}
            if (dbUtils.isLegacyRounding()) { gstCol= gstCol+"+im.KFC";}
            ipRateCol="round((ip.Rate+(ip.Rate*("+gstCol+")/100))+0.00000000000009,"+currencyNOD+")";
        }

        // Utils builds this item-name search condition from the typed text and the chosen filter.
        // It is ORed with plain LIKE checks on the name, code and alias.
        String searchCol = Utils.getReplaceSpecialCharacterForSearch("im.ItemName",etSearch.getText().toString().trim(),selectedFilter);
        // Takes the party's last three vouchers in this company, by highest _id, and counts detail
        // rows per item. An item on two of those vouchers with one row each gets RecCount 2.
        String recentCountJoin = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID FROM "+ mastertable +" WHERE companyId="+ dbUtils.getCompanyId() +" and PartyID="+LID+"  Order By _id desc limit 3) smm LEFT JOIN "+detailsTable+" sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";
        String hasRecentCount = swRecentItems.isChecked()?" and RecCount>0 ":" ";
        String subTotal = "ifnull(ic.TotalAMT,0)";
        String eRateCol = "ifnull(ic.Rate,0)";
        // When the list shows inclusive rates, the cart total is grossed up by IGST, CESS and KFC,
        // and the entered rate replaces the stored one. For example, TotalAMT 100 with 18% in all
        // gives 118.00.
        if(dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
            subTotal = "Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009,"+ currencyNOD +")";
            eRateCol = "ifnull(ic.ERate,0)";
        }

        // The cart, stock and price joins are LEFT JOINs, so every active item of the company
        // appears, with zero cart values when it is not in the cart. The column aliases are the
        // names the adapter reads.
        sqLiteQuery = " SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,"+
                "im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,im.Unit) Unit,"+
                eRateCol +" Rate,ifnull(ic.Qty,0) Qty,"+CLQTYCol+" CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'"+
                dbUtils.getItemWiseDiscount()+"') DiscType,ifnull(ic.Disc,0) Disc," +
                subTotal+" TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,"+
                "ifnull(ic.DiscAmt,0) DiscAmt,"+(ipRateCol)+" ipRate,ifnull(ip.Discount,0) ipDiscount,"+
                "ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId,im.UnitType,im.FirstUnit,im.SecondUnit,"+
                "im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit,ifnull(ic.ConvQty,0) as ConvQty,"+
                "ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,"+
                "ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit,"+ACLQtyCol+" ACLQty1,"+
                "ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(im.Excise,0) as Excise,"+
                "ifnull(im.ItemCode,'') as ItemCode,"+
                "ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName"+
                " FROM ItemMaster im LEFT JOIN ItemDetailsCart ic" +
                "  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? " +
                "LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID" +
                "  and im.CompanyId=ism.CompanyId  " +
                "AND godown=? COLLATE NOCASE "+
                CLQtyJoin+IPJoin+
                recentCountJoin +
                " WHERE  im.CompanyID=? AND im.UpdateStatus=0 and ("+
                searchCol+" OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) "+
                itemFilter+hasRecentCount+sf+" Order by im.ItemName";
        // Arguments must follow the order of '?' in the text: cart party, godown, price list (only
        // with the price-list join), company, then the three LIKE patterns.
        ArrayList<String> queryArgs = new ArrayList<String>();
        queryArgs.add(String.valueOf(LID));
        queryArgs.add(dbUtils.getGodown());
        if (ipJoinUsesPriceList) {
            queryArgs.add(String.valueOf(priceList));
        }
        queryArgs.add(dbUtils.getCompanyId());
        queryArgs.add(searchKey);
        queryArgs.add(searchKey);
        queryArgs.add(searchKey);
        // Every call opens a new cursor and stores it in c.
        c = db.rawQuery(sqLiteQuery,
                queryArgs.toArray(new String[0]));
        final Cursor newCursor = c;
        // The first call creates the adapter around the cursor. Later calls swap the cursor into
        // the existing adapter.
        if (adapter == null) {
            adapter=new DialogEntryItemWithImageListRecycleAdapter(this,c,LID,ledgerIntraSate,ledgerisRegular,taxType,priceList,vchType);
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        } else {
            // The swap is posted to the RecyclerView's queue and runs after the current UI work
            // has finished.
            lvItems.post(new Runnable() {
                @Override
                public void run () {
                        // Each runnable swaps in the cursor captured when it was posted, so every
                        // cursor reaches the adapter in order.
                        adapter.changeCursor(newCursor);
                    lvItems.invalidate();
                }
            });

        }
        // The totals are recounted on every list refresh, so removals and edits show at once.
        updateTotalField();


    }

    private void updateTotalField() {
        // Sums TotalAMT over the party's cart rows in this company. Only the first column,
        // subTotal, is read below.
        String sqLiteQuery = "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) subTotal2 " +
                " FROM ItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE " +
                " WHERE  ic.PartyID=?  and ic.CompanyID=? ";

        // This local cursor shadows the field c, so closing it here leaves the list cursor open
        // for the adapter.
        Cursor c = db.rawQuery(sqLiteQuery, new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
        String sqLiteQuery1 = "SELECT COUNT(*) FROM ItemDetailsCart ic WHERE  ic.PartyID=? AND ic.CompanyID=? ";

        // The count of cart rows for the party is shown as the number of products.
        Cursor c1 = db.rawQuery(sqLiteQuery1, new String[]{String.valueOf(LID), dbUtils.getCompanyId()});
        double dTotalAmount = 0;
        int products=0;
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                dTotalAmount = c.getDouble(0);
            }
            c.close();
        }
        if (c1 != null) {
            if (c1.getCount() > 0) {
                c1.moveToPosition(0);
                products = c1.getInt(0);
            }
            c1.close();
        }

        // Prints the total with currencyNOD decimals. For example, 1234.5 with 2 decimals gives
        // "1234.50".
        tvAmount.setText(String.format("%." + currencyNOD + "f", dTotalAmount));
        tvItemCount.setText(String.valueOf(products));
    }

    @Override
    public void onRemoveItem(SItemListDataHolder thisSDataHolder) {
        // This deletes this party's cart row for the item. When isFreeItemScheme holds, it also removes the
        // scheme rows tied to it. When hasSchemeInCart also holds, a zeroed row for the same item is inserted
        // after the delete.
        MRApplication.db.delete("ItemDetailsCart", "PartyID=? and ItemID=? and CompanyId=?", new String[]{String.valueOf(LID),String.valueOf(thisSDataHolder.ItemId),dbUtils.getCompanyId()});
        //REMOVE FREE ITEM
        if(dbUtils.isFreeItemScheme()){
            // The row for the item id from getSchemeItemId is removed only when both its entered quantity and
            // entered free quantity are zero or less.
            BaseActivity.db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dbUtils.getSchemeItemId(LID,thisSDataHolder.ItemId))});
            //REMOVE RELATED SCHEME ITEM
            BaseActivity.db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?",new String[]{String.valueOf(LID),dbUtils.getCompanyId(),String.valueOf(thisSDataHolder.ItemId)});
            // The replacement row keeps the item in the cart with every quantity, rate and amount
            // at zero. Units come from the removed row's data holder.
            if(dbUtils.hasSchemeInCart(LID, thisSDataHolder.ItemId, 0)){
                ContentValues itemdetailscart = new ContentValues();
                itemdetailscart.clear();
                itemdetailscart.put("CompanyId", dbUtils.getCompanyId());
                itemdetailscart.put("PartyID", LID);
                itemdetailscart.put("ItemId", thisSDataHolder.ItemId);
                itemdetailscart.put("EQty", 0.0);
                itemdetailscart.put("ERate", 0.0);
                itemdetailscart.put("Unit", thisSDataHolder.Unit);
                itemdetailscart.put("Rate", 0.0);
                itemdetailscart.put("Qty", 0.0);
                itemdetailscart.put("Disc", 0.0);
                itemdetailscart.put("DiscAmt", 0.0);
                itemdetailscart.put("TotalAMT", 0.0);
                itemdetailscart.put("EDisc", 0.0);
                itemdetailscart.put("DiscType", dbUtils.getItemWiseDiscount());
                itemdetailscart.put("EFQty",0.0);
                itemdetailscart.put("FQty", 0.0);
                itemdetailscart.put("STKNegPermission", "No");
                itemdetailscart.put("PriceList", "");
                itemdetailscart.put("ServerMId", 0);
                itemdetailscart.put("IPLRate", 0.0);
                itemdetailscart.put("IPLUnit", thisSDataHolder.ipUnit);
                itemdetailscart.put("ConvQty",0.0);
                itemdetailscart.put("FConvQty",0.0);
                itemdetailscart.put("QtyString","");
                itemdetailscart.put("FQtyString","");
                itemdetailscart.put("FUnit", thisSDataHolder.Unit);
                itemdetailscart.put("AConvQty",0);
                itemdetailscart.put("AFConvQty",0);
                itemdetailscart.put("RateUnit", thisSDataHolder.RateUnit);
                MRApplication.db.insert("ItemDetailsCart", null, itemdetailscart);
            }
        }
        // Re-reads the list and totals so the deleted and inserted rows show.
        FillListView();
    }

    @Override
    public void onItemClick(SItemListDataHolder thisSDataHolder) {
        // The editor receives the party, the tax flags, the price list and the tapped row's data.
        // Edits made there show up through onResume's refresh on return.
        Intent intent = new Intent(this, UpdateItemDialogEntryActivity.class);
        intent.putExtra("FROM", vchType);
        intent.putExtra("LID",LID);
        intent.putExtra("INTRASTATE", ledgerIntraSate);
        intent.putExtra("REGULARSTATUS", ledgerisRegular);
        intent.putExtra("TAXTTYPE", taxType);
        intent.putExtra("PRICELIST", priceList);
        intent.putExtra("VCHTYPE",vchType);
        intent.putExtra("DATA", thisSDataHolder);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the list cursor held last.
        if(c!=null) c.close();
        // Passes an empty list so no category selection is left stored in Utils once this screen
        // closes.
        ArrayList<String> list = new ArrayList<String>();
        list.clear();
        Utils.setLastCategoryList(list);
    }

    @Override
    protected void onPause() {
        refresh=true;
        System.out.println("#### @ onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        System.out.println("#### @ onResume");
        // onCreate runs no query, so this call fills the list on first show. It also re-reads cart
        // changes made in UpdateItemDialogEntryActivity on return.
        FillListView();
        super.onResume();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if(adapterView.getId() == R.id.spinnerFilter){
            // The visible label of the chosen row becomes the filter. It matches one of
            // filterMenu's strings.
            selectedFilter = ((TextView)view).getText().toString().trim();
            FillListView();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        if(adapterView.getId() == R.id.spinnerFilter){
            // With nothing selected, the spinner goes back to the configured default filter.
            spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
        }
    }
}
