/*
 * Shows a searchable list of items for one party and keeps that party's cart in the
 * ItemDetailsCart table. FillListView and FillDataBackup each build one SQL query that joins
 * ItemMaster to the party's cart rows, godown stock, a price source and counts from the party's
 * recent vouchers. The resulting cursor goes to SItemListRecycleAdapter, whose callbacks re-run
 * the query, refresh the totals or delete cart rows. The voucher type, party, update mode,
 * category and search filter are held in fields and read by every query. onCreate must read the
 * intent extras and bind the views before the first query runs.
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
import com.velletec.pos.sale.adapters.newmpos.SItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.fragment.CSLItemListFragment;
import com.velletec.pos.sale.helper.Utils;

import java.util.ArrayList;

/**
 * Acts as its own listener for the adapter's cart callbacks, button clicks, the recent-items
 * switch and the filter spinner. Each handler re-queries or re-totals through the shared fields.
 */
public class AddSalesItemListActivity extends BaseActivity implements SItemListRecycleAdapter.OnCartDetailsListner, View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    private EditText etSearch;
    private RecyclerView lvItems;
    private TextView tvAmount, tvItemCount, tvSelecedCategory;
    /**
     * Party id from the LID extra. It is bound as the cart PartyID, joined against ip.PartyId, and
     * used to delete and insert cart rows.
     */
    private int LID = 0;
    private String LNAME = "", sMode = "", priceList = "";
    private View btnGotoEntry, vwReturnHeading, btnClear;
    private Switch swRecentItems;
    /**
     * Both values are computed once in onCreate from the party and handed to the adapter when it
     * is first created.
     */
    private boolean ledgerIntraSate, ledgerisRegular;
    /**
     * selectedCategory is pasted straight into the SQL in(...) list, so it holds text whose quotes
     * are already doubled; "All" turns the category clause off.
     */
    private String selectedCategory, taxType;
    private SItemListRecycleAdapter adapter;
    /**
     * Holds the cursor from the latest query; onDestroy closes the one still held.
     */
    private Cursor currentCursor = null;
    /**
     * Picks the detail and master tables and the stock columns; "SALES" and "SALEORDER" are the
     * two values the queries test, and onCreate replaces it with the VCHTYPE extra.
     */
    private String vchType = "SALES";
    private int masterID;
    /**
     * In update mode, masterID names the voucher being edited, so its own lines can be added back
     * to stock; refresh is set in onPause and read in onResume.
     */
    private boolean isUpdate, refresh = false;
    /**
     * Decimal places used both in SQL round(...) calls and in the amount's display format.
     */
    private int currencyNOD = 2;
    private ApplicationPermissions permissions;
    /**
     * Must equal one of the filterMenu strings to match a switch case; anything else, including
     * "Any", falls to the contains match.
     */
    private String selectedFilter;
    private String[] filterMenu = {"Any", "Start With", "End With"};
    private Spinner spinnerFilter;
    private ArrayAdapter<String> adapterFilter;
    private UserMenuSettings userPermission;

    /**
     * Builds the item query from the current fields and runs it. The first call creates and
     * attaches the adapter; later calls hand it the new cursor. Either way it then refreshes the
     * totals.
     */
    private void FillListView() {
        String searchText;

        // For a multi-select value like Soap','Tea this becomes in('Soap','Tea'); a single name
        // becomes a one-element list.
        String CategoryFilter = selectedCategory.equals("All") ? " " : " and im.Category in('"+selectedCategory+"')";


        if (selectedFilter==null)selectedFilter= Utils.getDefaultSearchFieldFilter();
        // With the text "ab": Start With gives "ab%", End With gives "%ab", and any other filter
        // gives "%ab%". The same pattern is bound to the name, code and Aleas LIKE clauses.
        switch (selectedFilter) {

            case "Start With":
                searchText = etSearch.getText().toString()+"%";
                break;
            case "End With":
                searchText = "%"+etSearch.getText().toString();
                break;
            default:
                searchText = "%" + etSearch.getText().toString() +"%";
                break;
        }

        String advStockQuery = "";
        // These expressions are aliased CLQty1 and ACLQty1 in the select list, which is why
        // advStockQuery can filter on those alias names.
        String stockFieldsCurrent = "ifnull(ism.CLQty,0)";
        String stockFieldsAlt = "ifnull(ism.ACLQty,0)";
        String freeStockJoin = " ";
        // Only the last-rate and recent-items subqueries read these table names; they switch to
        // the order tables for SALEORDER.
        String tbl = "SalesDetails";
        String tblM = "SalesMaster";
        //SALES
        if (vchType.equals("SALES")) {
            if (BaseActivity.dbUtils.isNegativeStock()==false) {
                // When negative stock is not allowed, items with neither current nor alternate
                // stock above zero are hidden.
                advStockQuery = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
                // When editing, the voucher's own line for each item is joined and its converted
                // and free quantities are added back. For example, stock 0 with a line of ConvQty
                // 5 and FConvQty 1 gives CLQty1 6, so an item already on the voucher stays listed.
                if(isUpdate) {freeStockJoin = " LEFT JOIN SalesDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID+" ";
                stockFieldsCurrent = "ifnull(ism.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)"; stockFieldsAlt = "ifnull(ism.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";}
            }
        }

        //SALE ORDER
        if (vchType.equals("SALEORDER")) {
            tbl = "SalesOrderDetails";
            tblM = "SalesOrderMaster";
            // Sale orders read the MLSTKQty columns instead of CLQty and use isOrderNegStk as
            // their stock setting.
            stockFieldsCurrent = "ifnull(ism.MLSTKQty,0)";
            stockFieldsAlt = "ifnull(ism.AMLSTKQty,0)";

            if (BaseActivity.dbUtils.isOrderNegStk()==false) {
                advStockQuery = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";

                if(isUpdate) {freeStockJoin = " LEFT JOIN SalesOrderDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID+" ";
                    stockFieldsCurrent = "ifnull(ism.MLSTKQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)"; stockFieldsAlt = "ifnull(ism.AMLSTKQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";}
            }
        }


        // Default price source is the ItemPrice row for the intent's price list, matched
        // case-insensitively with quotes doubled. The quantity conditions keep only slabs with
        // FromQty zero or below and ToQty zero or above.
        String advPriceQuery=" LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList='"+ (priceList == null ? null : priceList.replace("'","''")) +"' COLLATE NOCASE and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";

        // Rate and discount from the latest saved line of each item, matched to this party
        if(Utils.getApplicationFeatures().LBR==1 && LID>0){
            // In SQLite, when MAX() is the only aggregate, the bare columns come from the row
            // holding that maximum. Rate, Discount and Unit therefore come from the line with the
            // highest MID per company, item and party.
            String lastRateTable = "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit  from "+tbl+" sd LEFT JOIN "+tblM+" sm "
                +"On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)";
            // Replaces the price-list join but keeps the alias ip, so the ip.Rate, ip.Discount and
            // ip.Unit expressions below work for either source.
            advPriceQuery="LEFT JOIN "+lastRateTable+" ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId="+LID;}

        String iprateFld;
        // With exclusive rates, ipRate is shown tax-added. For example, Rate 100, IGST 18 and CESS
        // 1 (when the CESS feature is on) with 2 decimals gives round(100+19, 2) = 119.00.
        if (BaseActivity.dbUtils.getInclusiveRate().equals("No")) {
            String appendCESSKFC = "";
            if (permissions.CESS == 1) appendCESSKFC = "+im.CESS";
            if (BaseActivity.dbUtils.isLegacyRounding()) appendCESSKFC += "+im.KFC";
            // The tiny addend nudges values stored just below a half, such as 2.67499... for
            // 2.675, so round() goes up.
            iprateFld = "round((ip.Rate+(ip.Rate*(im.IGST" + appendCESSKFC + ")/100))+0.00000000000009,"+currencyNOD+")";
        } else {
            // With inclusive rates the stored price is used as is, and it becomes 0 when no price
            // row matched.
            iprateFld = "ifnull(ip.Rate,0)";
        }

        // The Utils-built name condition is ORed with the three bound LIKE matches, so a row
        // qualifies if any of them hits.
        String searchCondition = Utils.getReplaceSpecialCharacterForSearch("im.ItemName", etSearch.getText().toString().trim(), selectedFilter);

        // Item counts from the party's last three vouchers
        String recentItemsJoin = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID FROM "
                +tblM+" WHERE companyId="+BaseActivity.dbUtils.getCompanyId()+" and PartyID="+LID+"  Order By _id desc limit 3) smm LEFT JOIN "+tbl+" sdd on smm.CompanyId=sdd.companyId "
                +"and smm._id=sdd.MID  GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";
        // When the switch is on, only items found in the party's last three vouchers (the three
        // highest _id values) are kept.
        String recentFilter = swRecentItems.isChecked() ? " and RecCount>0 " : " ";

        String rateFld;
        String totalAmtFld;
        // Entered rate and a total including IGST, CESS and KFC
        if (BaseActivity.dbUtils.isEListWithIncRate() && BaseActivity.dbUtils.getInclusiveRate().equals("Yes")) {
            // With TotalAMT 200, IGST 18 and no CESS or KFC, this gives round(200*118/100, 2) =
            // 236.00.
            totalAmtFld = "Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ")";
            rateFld = "ifnull(ic.ERate,0)";
        } else {
            rateFld = "ifnull(ic.Rate,0)";
            totalAmtFld = "ifnull(ic.TotalAMT,0)";
        }

        // The cart is joined on this party only, so each item row carries this party's cart
        // values, or the ifnull defaults when it is not in the cart. The four ? placeholders fix
        // the order of the bind array below.
        String queryItems = " SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,"
                + "im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit," +
                rateFld + " Rate," +
                "ifnull(ic.Qty,0) Qty,"+stockFieldsCurrent+" CLQty1,ifnull(ic.EDisc,0) EDisc," +
                "ifnull(ic.DiscType,'" + BaseActivity.dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc,"
                + totalAmtFld + " TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty," +
                "ifnull(ic.DiscAmt,0) DiscAmt,"+iprateFld+" ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount," +
                "im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId ,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,"+
                "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,"+
                "ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty," +
                "ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit,"+stockFieldsAlt+" ACLQty1,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit," +
                "ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,"
                +"ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(im.Excise,0) as Excise,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,"
                +"ifnull(im.LocalName,'') as LocalName"
                +" FROM ItemMaster im LEFT JOIN ItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? LEFT JOIN ItemMasterStock ism on "
                +"im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE "
                +freeStockJoin+advPriceQuery+recentItemsJoin
                +" WHERE  im.CompanyID=? AND im.UpdateStatus=0 and ("+searchCondition+" OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) "
                +advStockQuery+recentFilter+CategoryFilter+" Order by im.ItemName";

        // The bind order must stay PartyID, godown, CompanyID, then searchText three times,
        // matching the ? marks in the query.
        currentCursor = BaseActivity.db.rawQuery(queryItems, new String[]{String.valueOf(LID), BaseActivity.dbUtils.getGodown(),
                BaseActivity.dbUtils.getCompanyId(), searchText, searchText, searchText});
        // Party and tax settings are passed only at creation; later calls keep the first adapter
        // and change only its cursor.
        if(adapter==null){
            adapter = new SItemListRecycleAdapter(AddSalesItemListActivity.this, currentCursor, LID, ledgerIntraSate, ledgerisRegular, taxType, priceList,vchType);
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        }else
        {
            // The cursor swap is posted to the list's queue, so it runs after the current layout
            // or input event instead of inside it.
            lvItems.post (new Runnable () {
                @Override public void run() {
                    adapter.changeCursor(currentCursor);
                    lvItems.invalidate();
                }
            });
        }

        // Runs on every fill, so totals follow any cart change made before the re-query.
        updateTotalField();
    }

    /***Replaces the CSL item list fragment for the current party**/
    private void refreshFragmentList(){
        // The fragment is rebuilt with the current party only when the user setting CSL is 1;
        // otherwise nothing is shown or replaced.
        if(userPermission.CSL==1){
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, CSLItemListFragment.newInstance(LID)).commit();
        }
    }


    /**
     * Sums TotalAMT and counts the cart rows for this party and company, then writes both to the
     * footer. If either cursor returns no row, its value stays 0.
     */
    private void updateTotalField() {
        double total = 0;
        int itemCount = 0;
        Cursor cTotal = BaseActivity.db.rawQuery("SELECT"
                + " SUM(ifnull(ic.TotalAMT,0)) subTotal,"
                + "SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) subTotal2 "
                + " FROM ItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId "
                + "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE " +
                " WHERE  ic.PartyID=?  and ic.CompanyID=? ", new String[]{BaseActivity.dbUtils.getGodown(), String.valueOf(LID), BaseActivity.dbUtils.getCompanyId()});
        Cursor cItemCount = BaseActivity.db.rawQuery("SELECT COUNT(*) FROM ItemDetailsCart ic WHERE  ic.PartyID=? AND ic.CompanyID=? ", new String[]{String.valueOf(LID), BaseActivity.dbUtils.getCompanyId()});
        if (cTotal != null) {
            if (cTotal.getCount() > 0) {
                cTotal.moveToPosition(0);
                total = cTotal.getDouble(0);
            }
            cTotal.close();
        }
        if (cItemCount != null) {
            if (cItemCount.getCount() > 0) {
                cItemCount.moveToPosition(0);
                itemCount = cItemCount.getInt(0);
            }
            cItemCount.close();
        }
        // With currencyNOD 2 the format is "%.2f", so 1234.5 is shown as 1234.50.
        tvAmount.setText(String.format("%." + currencyNOD + "f", total));
        tvItemCount.setText(String.valueOf(itemCount));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the recent-items switch is handled; FillListView reads its checked state when it
        // builds recentFilter.
        switch (buttonView.getId()) {
            case R.id.swRecentItems:
                FillListView();
                break;

            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        if (v == btnGotoEntry) {
            // Cart edits are written to the database as they happen, so closing needs no save
            // step.
            finish();
        } else if(v==tvSelecedCategory)
        {
            // Opens the category picker in group mode from the Primary group; the choice comes
            // back through activityResultforGroupList.
            Intent intentGroupList = new Intent(AddSalesItemListActivity.this, GroupListingActivity.class);
            intentGroupList.putExtra("FILTER", "ITEMCATEGORYLIST");
            intentGroupList.putExtra("GROUPMODE", true);
            intentGroupList.putExtra("GROUPNAME", "Primary");
            activityResultforGroupList.launch(intentGroupList);
        }
        else
            if(v==btnClear)
            {
                // Clearing the text fires the watcher, which hides this button and re-queries.
                etSearch.setText("");
            }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentCursor != null) {
            currentCursor.close();
        }
        // Stores an empty list as the last category list through Utils when the screen goes away.
        ArrayList<String>categoty=new ArrayList<>();
        categoty.clear();
        Utils.setLastCategoryList(categoty);
    }

    @Override
    public void onItemQtyEnetered(SItemListDataHolder Data) {

        // Uses the cursor-only swap rather than FillListView; the totals and fragment are
        // refreshed separately after it.
        FillDataBackup();

        updateTotalField();

        refreshFragmentList();
    }

    @Override
    public void onRemoveItem(SItemListDataHolder Data) {
        // Deletes the removed item's cart row for this party and company.
        BaseActivity.db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemID=?", new String[]{String.valueOf(LID), BaseActivity.dbUtils.getCompanyId(), String.valueOf(Data.ItemId)});
        // Remove the linked cart row and scheme rows of the removed item, then re-add the linked item if needed
        if (BaseActivity.dbUtils.isFreeItemScheme()) {
            // Deletes the scheme-linked item's cart row only when its entered and free quantities
            // are both zero or less, so a line the user entered for that item stays. Then the
            // scheme rows for the removed item are deleted.
            BaseActivity.db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0", new String[]{String.valueOf(LID), BaseActivity.dbUtils.getCompanyId(), String.valueOf(BaseActivity.dbUtils.getSchemeItemId(LID, Data.ItemId))});
            BaseActivity.db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?", new String[]{String.valueOf(LID), BaseActivity.dbUtils.getCompanyId(), String.valueOf(Data.ItemId)});
            // If a scheme in the cart still needs this item, a zero-quantity placeholder row is
            // added back, with its units taken from the removed row's data.
            if (BaseActivity.dbUtils.hasSchemeInCart(LID, Data.ItemId, 0)) {
                ContentValues vals = new ContentValues();
                vals.clear();
                vals.put("CompanyId", BaseActivity.dbUtils.getCompanyId());
                vals.put("PartyID", LID);
                vals.put("ItemId", Data.ItemId);
                vals.put("EQty", 0.0);
                vals.put("ERate", 0.0);
                vals.put("Unit", Data.Unit);
                vals.put("Rate", 0.0);
                vals.put("Qty", 0.0);
                vals.put("Disc", 0.0);
                vals.put("DiscAmt", 0.0);
                vals.put("TotalAMT", 0.0);
                vals.put("EDisc", 0.0);
                vals.put("DiscType", BaseActivity.dbUtils.getItemWiseDiscount());
                vals.put("EFQty", 0.0);
                vals.put("FQty", 0.0);
                vals.put("STKNegPermission", "No");
                vals.put("PriceList", "");
                vals.put("ServerMId", 0);
                vals.put("IPLRate", 0.0);
                vals.put("IPLUnit", Data.ipUnit);
                vals.put("ConvQty", 0.0);
                vals.put("FConvQty", 0.0);
                vals.put("QtyString", "");
                vals.put("FQtyString", "");
                vals.put("FUnit", Data.Unit);
                vals.put("AConvQty", 0);
                vals.put("AFConvQty", 0);
                vals.put("RateUnit", Data.RateUnit);
                vals.put("SBUnit", Data.Unit);
                vals.put("SFUnit", Data.Unit);
                vals.put("TConvQty", 0);
                vals.put("TFConvQty", 0);
                // MRApplication.db is the same database as BaseActivity.db, because onCreate
                // assigns one to the other.
                MRApplication.db.insert("ItemDetailsCart", null, vals);
            }
        }

        // A full fill runs here, so the removed item shows its defaults again and the totals are
        // recomputed.
        FillListView();

        refreshFragmentList();
    }

    @Override
    public void onUpdateTotal() {
        updateTotalField();
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(parent.getId()==R.id.spinnerFilter){
            // The spinner's shown text is used as the filter, so it must match the filterMenu
            // strings exactly for the switch in the queries.
            selectedFilter = ((TextView) view).getText().toString().trim();
            FillListView();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if(parent.getId()==R.id.spinnerFilter){
            // If nothing is selected, the spinner returns to the default filter from Utils.
            spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu,Utils.getDefaultSearchFieldFilter()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salesfentry_v1);
        // The static db references used by every query are set here, before any query runs.
        BaseActivity.dbUtils = MRApplication.dbUtils;
        BaseActivity.db = MRApplication.db;

        permissions = Utils.getApplicationFeatures();
        userPermission = Utils.getUserSettings();
        currencyNOD=BaseActivity.dbUtils.getCurrencyDecimals();
        refresh = false;
        // Missing int extras default to 0, and ISUPDATE defaults to false.
        LID = getIntent().getIntExtra("LID", 0);
        LNAME = getIntent().getStringExtra("LNAME");
        sMode = getIntent().getStringExtra("SMODE");
        priceList = getIntent().getStringExtra("PRICELIST");
        vchType = getIntent().getStringExtra("VCHTYPE");
        isUpdate = getIntent().getBooleanExtra("ISUPDATE", false);
        masterID = getIntent().getIntExtra("MASTERID", 0);
        ledgerIntraSate = BaseActivity.dbUtils.isPartyStateValid(LID, LNAME, sMode);
        ledgerisRegular = BaseActivity.dbUtils.hasPartyGstin(LID, LNAME);
        taxType = "NA";
        taxType = Utils.gettaxType().trim();
        // A screen without a party id and with a blank name is closed. finish() does not return
        // from onCreate, so the setup below still runs.
        if (LID == 0 && LNAME.trim().isEmpty()) {
            Utils.showToast("Internal Error",1);
            finish();
        }
        // Must be set before the first FillListView, which calls equals on it.
        selectedCategory = "All";
        etSearch = (EditText) findViewById(R.id.etSearch);
        lvItems = (RecyclerView) findViewById(R.id.lvItems);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvItemCount = (TextView) findViewById(R.id.tvItemCount);
        btnGotoEntry = findViewById(R.id.btnGotoEntry);
        swRecentItems = (Switch) findViewById(R.id.swRecentItems);
        vwReturnHeading = findViewById(R.id.vwReturnHeading);
        tvSelecedCategory=(TextView)findViewById(R.id.tvSelecedCategory);
        btnClear=findViewById(R.id.btnClear);
        spinnerFilter=(Spinner)findViewById(R.id.spinnerFilter);
        adapterFilter=new ArrayAdapter<String>(this,R.layout.custom_spinner_item,filterMenu);
        spinnerFilter.setAdapter(adapterFilter);
        // Starts the spinner on the default filter, which is the same value the queries use while
        // selectedFilter is null.
        spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu,Utils.getDefaultSearchFieldFilter()));
        spinnerFilter.setVisibility(Utils.getisSearchFieldFilter()?View.VISIBLE:View.GONE);

        if(BaseActivity.dbUtils.isCategoryFilter()==true)tvSelecedCategory.setVisibility(View.VISIBLE);
        tvSelecedCategory.setText("Cat : "+selectedCategory);

        lvItems.setLayoutManager(new LinearLayoutManager(this));
        lvItems.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Every text change, including the programmatic clears, re-runs the full query and toggles
        // the clear button.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().trim().length()>0)btnClear.setVisibility(View.VISIBLE);
                else  btnClear.setVisibility(View.GONE);

                FillListView();
            }
        });

        // The first query needs the views, the extras and selectedCategory assigned above.
        FillListView();

        btnGotoEntry.setOnClickListener(this);
        tvSelecedCategory.setOnClickListener(this);

        swRecentItems.setOnCheckedChangeListener(this);
        btnClear.setOnClickListener(this);

        spinnerFilter.setOnItemSelectedListener(this);
    }




    /** Re-runs the item query and swaps the adapter's cursor without the list refresh of FillListView. */
    private void FillDataBackup() {
        String searchText;

        String CategoryFilter = selectedCategory.equals("All") ? " " : " and im.Category in('"+selectedCategory+"')";


        // Same pattern rules as FillListView: Start With adds a trailing %, End With a leading %,
        // and anything else both.
        if (selectedFilter==null)selectedFilter=Utils.getDefaultSearchFieldFilter();
        switch (selectedFilter) {

            case "Start With":
                searchText = etSearch.getText().toString()+"%";
                break;
            case "End With":
                searchText = "%"+etSearch.getText().toString();
                break;
            default:
                searchText = "%" + etSearch.getText().toString() +"%";
                break;
        }
        String advStockQuery = "";
        String stockFieldsCurrent = "ifnull(ism.CLQty,0)";
        String stockFieldsAlt="ifnull(ism.ACLQty,0)";
        String freeStockJoin= " ";
        String tbl="SalesDetails";
        String tblM="SalesMaster";
        //SALES
        if (vchType.equals("SALES")) {

            if (BaseActivity.dbUtils.isNegativeStock()==false) {
                // Hides items with no stock when negative stock is off; in update mode the
                // voucher's own quantities are added back below.
                advStockQuery = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
                if(isUpdate){freeStockJoin=" LEFT JOIN SalesDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID="+masterID+" ";
                stockFieldsCurrent = "ifnull(ism.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";
                stockFieldsAlt = "ifnull(ism.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";}
            }
        }

        //SALE ORDER
        if (vchType.equals("SALEORDER")) {
            tbl="SalesOrderDetails";
            tblM="SalesOrderMaster";
            stockFieldsCurrent = "ifnull(ism.MLSTKQty,0)";
            stockFieldsAlt="ifnull(ism.AMLSTKQty,0)";

            if (BaseActivity.dbUtils.isOrderNegStk()==false) {
                advStockQuery = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
                // The order table's own lines are added back when a sale order is being edited.
                if(isUpdate){freeStockJoin=" LEFT JOIN SalesOrderDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID="+masterID+" ";
                stockFieldsCurrent = "ifnull(ism.MLSTKQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";
                stockFieldsAlt = "ifnull(ism.AMLSTKQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";}
            }
        }

        String advPriceQuery=" LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList='"+ (priceList == null ? null : priceList.replace("'","''")) +"' COLLATE NOCASE and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";

        // Rate and discount from the latest saved line of each item, matched to this party
        if(Utils.getApplicationFeatures().LBR==1 && LID>0){
            // Same latest-line lookup as in FillListView, grouped per company, item and party.
            String lastRateTable="(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit  from "+tbl+" sd LEFT JOIN "+tblM+" sm "
                    +"On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)";
            advPriceQuery="LEFT JOIN "+lastRateTable+" ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId="+LID;}

        String iprateFld;
        if (BaseActivity.dbUtils.getInclusiveRate().equals("No")) {
            String appendCESSKFC = "";
            if (permissions.CESS==1) appendCESSKFC = "+im.CESS";
            if (BaseActivity.dbUtils.isLegacyRounding()) appendCESSKFC+="+im.KFC";
            // Same tax-added rate as in FillListView; for example, 100 with IGST 18 gives 118.00
            // at 2 decimals.
            iprateFld = "round((ip.Rate+(ip.Rate*(im.IGST" + appendCESSKFC + ")/100))+0.00000000000009,"+currencyNOD+")";
        } else {
            iprateFld = "ifnull(ip.Rate,0)";
        }

        String searchCondition = Utils.getReplaceSpecialCharacterForSearch("im.ItemName", etSearch.getText().toString().trim(), selectedFilter);

        // Item counts from the party's last three vouchers
        String recentItemsJoin = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID FROM "
                +tblM+" WHERE companyId="+BaseActivity.dbUtils.getCompanyId()+" and PartyID="+LID+"  Order By _id desc limit 3) smm LEFT JOIN "+tbl+" sdd on smm.CompanyId=sdd.companyId "
                +"and smm._id=sdd.MID  GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";
        String recentFilter = swRecentItems.isChecked() ? " and RecCount>0 " : " ";

        String rateFld;
        String totalAmtFld;
        // Entered rate and a total including IGST, CESS and KFC
        if (BaseActivity.dbUtils.isEListWithIncRate() && BaseActivity.dbUtils.getInclusiveRate().equals("Yes")) {
            totalAmtFld = "Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ")";
            rateFld = "ifnull(ic.ERate,0)";
        } else {
            rateFld = "ifnull(ic.Rate,0)";
            totalAmtFld = "ifnull(ic.TotalAMT,0)";
        }

        // The column set must stay aligned with FillListView, since the same adapter reads cursors
        // from both.
        String queryItems = " SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,"
                + "im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,im.Unit) Unit," +
                rateFld + " Rate," +
                "ifnull(ic.Qty,0) Qty,"+stockFieldsCurrent+" CLQty1,ifnull(ic.EDisc,0) EDisc," +
                "ifnull(ic.DiscType,'" + BaseActivity.dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc,"
                + totalAmtFld + " TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty," +
                "ifnull(ic.DiscAmt,0) DiscAmt,"+iprateFld+" ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount," +
                "im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,"+
                "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,"+
                "ifnull(ic.QtyString,'') as QtyString,"+
                "ifnull(ic.FQtyString,'') as FQtyString,"+
                "ifnull(ic.FUnit,im.Unit) as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty," +
                "ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit,"+stockFieldsAlt+" ACLQty1,ifnull(ic.SBUnit,im.Unit) as SBUnit,"
                +"ifnull(ic.SFUnit,im.Unit) as SFUnit,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,"
                +"ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,"
                +"ifnull(im.Excise,0) as Excise,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName"
                +" FROM ItemMaster im LEFT JOIN ItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? LEFT JOIN ItemMasterStock ism on "
                +"im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE "
                +freeStockJoin+advPriceQuery+recentItemsJoin
                +" WHERE  im.CompanyID=? AND im.UpdateStatus=0 and ("+searchCondition+" OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) "
                +advStockQuery+recentFilter+CategoryFilter+ "Order by im.ItemName";

        // Bind order is PartyID, godown, CompanyID, then the pattern three times.
        currentCursor = BaseActivity.db.rawQuery(queryItems, new String[]{String.valueOf(LID), BaseActivity.dbUtils.getGodown(),
                BaseActivity.dbUtils.getCompanyId(), searchText, searchText, searchText});
        // Does nothing when no adapter exists yet, so this depends on FillListView having run
        // first, as it does in onCreate.
        if(adapter!=null){
            adapter.changeCursorOnly(currentCursor);
        }
    }


    @Override
    protected void onResume() {
        System.out.println("#### @ onResume");
        // refresh is set only in onPause, so the first resume after onCreate skips this query, and
        // a return from another screen re-reads the cart.
        if (refresh) {
            refresh = false;
            FillDataBackup();
        }

        // The fragment is rebuilt on every resume, including the first one.
        refreshFragmentList();

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Marks the list as possibly stale while another screen can change the cart.
        refresh = true;
        System.out.println("#### @ onPause");
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        System.out.println("#### @ onPostResume");
    }
    
    /**
     * Registered as a field initializer, so it exists before the activity starts, which AndroidX
     * requires for registerForActivityResult.
     */
    ActivityResultLauncher<Intent> activityResultforGroupList=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    if(result.getResultCode()==Activity.RESULT_OK) {
                        Intent resultIntent = result.getData();
                        switch (resultIntent.getStringExtra("FILTER")) {
                            case "ITEMCATEGORYLIST":
                                // A negative ID marks a multi-select. For example, Soap','Men's
                                // becomes Soap'',''Men''s after doubling and then Soap','Men''s
                                // once the separators are restored.
                                if (resultIntent.getIntExtra("ID", 0) < 0) {
                                    // names joined by ',' go into the SQL text: their quotes are doubled, the separators kept
                                    selectedCategory = resultIntent.getStringExtra("NAME").trim().replace("'", "''").replace("'',''", "','");
                                    // The category is assigned before the text is cleared, so the
                                    // query fired by the text watcher already uses it.
                                    etSearch.setText("");
                                    tvSelecedCategory.setText("Cat : Selected");
                                } else {
                                    // ID 0 means all categories. Otherwise the label shows the raw
                                    // name while the query gets the doubled-quote form, so Men's
                                    // is shown as Cat : Men's and stored as Men''s.
                                    String categoryName = resultIntent.getIntExtra("ID", 0) == 0 ? "All" : resultIntent.getStringExtra("NAME").trim();
                                    selectedCategory = categoryName.replace("'", "''");
                                    etSearch.setText("");
                                    tvSelecedCategory.setText("Cat : " + categoryName);
                                }
                                break;
                        }

                        // Runs for every OK result, even when FILTER matched no case above.
                        FillListView();

                    }
                }
            });
}
