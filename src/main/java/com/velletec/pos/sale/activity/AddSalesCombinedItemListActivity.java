/*
 * Shows a searchable list of items for one party's sales entry, with each item's stock, price and
 * any quantities already in that party's cart. onCreate reads the party and voucher settings from
 * the intent and wires the views. The search box, filter spinner, category picker, recent-items
 * switch, item removal and onResume each call FillListView. FillListView rebuilds one SQL query
 * from all of these, hands the cursor to the adapter, then refreshes the cart total and item
 * count. Tapping an item opens AddSalesCombinedItemActivity, and the list is filled again when
 * this screen resumes.
 */
package com.velletec.pos.sale.activity;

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
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.SCItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.newmpos.SCombinedItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

import java.util.ArrayList;

/**
 * The activity is its own listener for adapter callbacks, button clicks, the recent-items switch
 * and the filter spinner, so each handler checks which view called it.
 */
public class AddSalesCombinedItemListActivity extends BaseActivity implements SCItemListRecycleAdapter.OnCartDetailsListner, View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    /**
     * Replaced in onCreate by the LID extra, then used as the cart's PartyID and in the price,
     * recent-items and removal queries.
     */
    private int LID = 0;
    private String LNAME = "";
    private String sMode = "";
    private String priceList = "";
    private EditText etSearch;
    private RecyclerView lvItems;
    private TextView tvAmount;
    private TextView tvItemCount;
    private View btnGotoEntry;
    private Cursor c = null;
    private String selectedCategory;
    private boolean multipleCategories;
    private String vchType = "SALES";
    private Switch swRecentItems;
    private boolean ledgerIntraSate;
    private boolean ledgerisRegular;
    private boolean refresh = false;
    /**
     * Holds 2 until onCreate reads dbUtils.getCurrencyDecimals(); it sets the digits for SQL
     * Round() and for the total's format, so 3 turns 12.5 into "12.500".
     */
    private int currencyNOD=2;
    private String taxType;
    private boolean isUpdate;
    private int masterID;
    private SCItemListRecycleAdapter adapter;
    private TextView tvSelecedCategory;
    private View btnClear;
    /**
     * These labels are matched as text in FillListView, so renaming "Start With" or "End With"
     * there drops back to the contains-style "%text%" pattern.
     */
    private String[] filterMenu = {"Any", "Start With", "End With"};
    private ArrayAdapter<String> adapterFilter;
    private Spinner spinnerFilter;
    private String selectedFilter;
    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * AndroidX requires of registerForActivityResult.
     */
    ActivityResultLauncher<Intent> activityResultforGroupList = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled picker changes nothing and does not refill the list.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        switch (data.getStringExtra("FILTER")) {
                            case "ITEMCATEGORYLIST":
                                // A negative ID marks a multi-pick whose NAME holds names joined
                                // as Tea','Men's; after quoting it becomes Tea','Men''s, which
                                // FillListView pastes into in('...').
                                if (data.getIntExtra("ID", 0) < 0) {
                                    // names joined by ',' go into the SQL text: their quotes are doubled, the separators kept
                                    selectedCategory = data.getStringExtra("NAME").trim().replace("'", "''").replace("'',''", "','");
                                    multipleCategories = true;
                                    etSearch.setText("");
                                    tvSelecedCategory.setText("Cat : Selected");
                                } else {
                                    // ID 0 stands for every category, and FillListView adds no
                                    // category clause for "All".
                                    selectedCategory = data.getIntExtra("ID", 0) == 0 ? "All" : data.getStringExtra("NAME").trim();
                                    multipleCategories = false;
                                    etSearch.setText("");
                                    tvSelecedCategory.setText("Cat : " + selectedCategory);
                                }
                                break;
                        }
                        // Refills after either branch so the new category takes effect even if the
                        // search box was already empty.
                        FillListView();
                    }
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_combine_item_list);

        // Both handles must be set before FillListView runs, because every query goes through
        // them.
        dbUtils = MRApplication.dbUtils;
        db = MRApplication.db;
        currencyNOD = dbUtils.getCurrencyDecimals();

        refresh = false;
        LID = getIntent().getIntExtra("LID", 0);
        LNAME = getIntent().getStringExtra("LNAME");
        sMode = getIntent().getStringExtra("SMODE");
        priceList = getIntent().getStringExtra("PRICELIST");
        vchType = getIntent().getStringExtra("VCHTYPE");
        isUpdate = getIntent().getBooleanExtra("ISUPDATE", false);
        masterID = getIntent().getIntExtra("MASTERID", 0);


        // Both flags are worked out once per screen and passed unchanged to the adapter and to
        // AddSalesCombinedItemActivity.
        ledgerIntraSate = dbUtils.isPartyStateValid(LID, LNAME, sMode);
        ledgerisRegular = dbUtils.hasPartyGstin(LID, LNAME);
        taxType = "NA";
        taxType = Utils.gettaxType().trim();

        if (LID == 0 && LNAME.trim().isEmpty()) {
            Utils.showToast("Internal Error", Toast.LENGTH_LONG);
            finish();
        }

        // FillListView calls selectedCategory.equals, so this default must be set before the first
        // fill.
        selectedCategory = "All";

        etSearch = (EditText) findViewById(R.id.etSearch_salesCombineItemList);
        lvItems = (RecyclerView) findViewById(R.id.lvItems_salesCombineItemList);
        tvAmount = (TextView) findViewById(R.id.tvAmount_salesCombineItemList);
        tvItemCount = (TextView) findViewById(R.id.tvItemCount_salesCombineItemList);
        btnGotoEntry = findViewById(R.id.btnGotoEntry_salesCombineItemList);
        swRecentItems = findViewById(R.id.swRecentItems_salesCombineItemList);
        tvSelecedCategory = findViewById(R.id.tvSelectedcat_salesCombineItemList);
        btnClear = findViewById(R.id.btnClearText_salesCombineItemList);
        spinnerFilter = findViewById(R.id.spinnerFilter_salesCombineItemList);
        adapterFilter = new ArrayAdapter<String>(this, R.layout.spinner_item_black, filterMenu);
        spinnerFilter.setAdapter(adapterFilter);
        // Once the spinner lays out, it reports this position through onItemSelected, which stores
        // the label and fills the list again.
        spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
        // When the spinner is hidden, FillListView still uses the default filter, because
        // selectedFilter is then taken from Utils.getDefaultSearchFieldFilter().
        spinnerFilter.setVisibility(Utils.getisSearchFieldFilter() ? View.VISIBLE : View.GONE);
        // When this is false, the label keeps the visibility the layout gives it.
        if(dbUtils.isCategoryFilter()) {
            tvSelecedCategory.setVisibility(View.VISIBLE);
        }

        tvSelecedCategory.setText("Cat : " + selectedCategory);

        lvItems.setLayoutManager(new LinearLayoutManager(this));
        lvItems.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only for text that is not blank after trimming.
                if (s.toString().trim().length() > 0) {
                    btnClear.setVisibility(View.VISIBLE);
                } else {
                    btnClear.setVisibility(View.GONE);
                }
                // Every edit queries again, so typing "ab" runs the full query after each
                // character.
                FillListView();
            }
        });

        // The first fill creates the adapter; the listeners are attached only after it.
        FillListView();
        btnGotoEntry.setOnClickListener(this);
        tvSelecedCategory.setOnClickListener(this);
        swRecentItems.setOnCheckedChangeListener(this);
        btnClear.setOnClickListener(this);
        spinnerFilter.setOnItemSelectedListener(this);
    }

    /**
     * Builds and runs the item query from the current search text, filter, category, switch and
     * settings, then updates the totals.
     */
    private void FillListView() {
        // One chosen category is bound; several are pasted as the picker joined them.
        boolean categoryBound = !selectedCategory.equals("All") && !multipleCategories;
        String categoryFilter = selectedCategory.equals("All") ? " " : categoryBound ? " and im.Category in(?) " : " and im.Category in('" + selectedCategory + "') ";

        // Null until the spinner first reports a selection, so the first fill uses the saved
        // default.
        if (selectedFilter == null) {
            selectedFilter = Utils.getDefaultSearchFieldFilter();
        }

        // "Any", and any label that is not matched below, searches anywhere in the text: "ab"
        // becomes "%ab%", "Start With" gives "ab%" and "End With" gives "%ab".
        String filterString = "%" + etSearch.getText().toString() + "%";

        switch (selectedFilter) {
            case "Start With":
                filterString = etSearch.getText().toString() + "%";
                break;
            case "End With":
                filterString = "%" + etSearch.getText().toString();
                break;
        }
        // Both pieces stay blank unless the stock rule below applies, so by default the query has
        // no extra join and no stock condition.
        String sqlFilterClRef = " ", sqlFilterAclRef = "";

        String sqlQtyClstring = "ifnull(ism.CLQty,0)", sqlQtyAClstring = "ifnull(ism.ACLQty,0)";
        // For sales that may not take stock negative, only items with a positive main or alternate
        // closing quantity are listed.
        if (!dbUtils.isNegativeStock() && vchType.equals("SALES")) {
            sqlFilterAclRef = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
            if (isUpdate) {
                // When editing, add back the quantities already on this voucher
                sqlFilterClRef = " LEFT JOIN SalesDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";
                // Example: 5 in stock plus 2 already on the edited voucher gives CLQty1 = 7, so
                // that item stays listed and can be sold again.
                sqlQtyClstring="ifnull(ism.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";
                sqlQtyAClstring="ifnull(ism.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";
            }
        }

        // Quotes are doubled before pasting, so a price list called Dealer's becomes 'Dealer''s'
        // in the SQL.
        String safePriceList = priceList == null ? null : priceList.replace("'", "''");
        // The FromQty and ToQty tests reduce to FromQty <= 0 and ToQty >= 0, so only price slabs
        // that start at or below zero are joined.
        String sqlPriceRate = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList='" + safePriceList + "' COLLATE NOCASE and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";

        // With the LBR feature on and a party chosen, the price comes from that party's last sale
        // instead of the price list. SQLite takes the bare columns from the row with MAX(sd.MID),
        // which gives the rate, discount and unit of the newest voucher per item.
        if (Utils.getApplicationFeatures().LBR == 1 && LID > 0) {
            sqlPriceRate = "LEFT JOIN " + "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit from "
                    + "SalesDetails" + " sd LEFT JOIN " + "SalesMaster" + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)" + " ip on im.ID=ip.ItemID "
                    + "and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID;
        }

        // The phrase built by Utils is ORed with the plain LIKE tests on name, code and alias, so
        // a match on any one of them lists the item.
        String phrase = Utils.getReplaceSpecialCharacterForSearch("im.ItemName", etSearch.getText().toString().trim(), selectedFilter);

        // Counts how many of the party's three newest sales, by _id, contain each item. An item on
        // two of them gets RecCount 2, and items on none get a null count that the select turns
        // into 0.
        String sqlRecentItems = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID FROM " + "SalesMaster" + " WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + "  Order By _id desc limit 3) smm LEFT JOIN " + "SalesDetails" + " sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID  GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";
        String sqlRecentCond = " ";
        // The switch lists only items bought in those three sales.
        if (swRecentItems.isChecked()) {
            sqlRecentCond = " and RecCount>0 ";
        }

        String priceCol = "ifnull(ic.Rate,0)";
        String stotalCol="ifnull(ic.STotalAMT,0)";
        String rrateCol="ifnull(ic.RRate,0)";
        String rtdTotalCol="ifnull(ic.RTDTotalAMT,0)";
        // In inclusive-rate mode, the totals are grossed up by the item's taxes. STotalAMT 100
        // with IGST 18 and no CESS or KFC gives Round(118.00000000000009, 2) = 118.00. The tiny
        // addend nudges binary values such as 5.00499… so that they round up to 5.01.
        if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
            priceCol = "ifnull(ic.ERate,0)";
            stotalCol = "Round(ifnull(ic.STotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ")";
            rrateCol = "ifnull(ic.RERate,0)";
            rtdTotalCol = "Round(ifnull(ic.RTDTotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ")";
        }

        // The bind values must follow placeholder order: party, godown, company, the search
        // pattern three times for name, code and alias, then a bound category. The LEFT JOIN on
        // the cart keeps items that are not in it, with their cart columns defaulting to zero.
        c = db.rawQuery(" SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,"+
                "ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,im.Unit) Unit," +
                priceCol+" Rate," +
                "ifnull(ic.Qty,0) Qty,"+sqlQtyClstring+" CLQty1,"+
                "ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'"+dbUtils.getItemWiseDiscount() +"') DiscType,ifnull(ic.Disc,0) Disc,"+
                stotalCol+" STotalAMT,"+
                "ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt,"+
                "ifnull(ip.Rate,0) ipRate,ifnull(ip.Discount,0) ipDiscount," +
                "ifnull(ic.ERTQty,0) ERTQty,ifnull(ic.RTQty,0) RTQty,ifnull(ic.ERPQty,0) ERPQty,ifnull(ic.RPQty,0) RPQty,ifnull(ic.EDQty,0) EDQty,ifnull(ic.DQty,0) DQty,"+
                "ifnull(ic.RUnit,'') RUnit,ifnull(ic.RERate,0) RERate,"+rrateCol+" RRate,"+
                "ifnull(ic.RDiscType,'"+dbUtils.getItemWiseDiscount() +"') RDiscType,ifnull(ic.REDisc,0) REDisc,ifnull(ic.RDisc,0) RDisc,ifnull(ic.RDiscAmt,0) RDiscAmt,ifnull(ic.RRTDisc,0) RRTDisc,"+
                "ifnull(ic.RRTDiscAmt,0) RRTDiscAmt,ifnull(ic.RDDisc,0) RDDisc,ifnull(ic.RDDiscAmt,0) RDDiscAmt,"+
                rtdTotalCol+" RTDTotalAMT,"+
                "ifnull(ic.RTTotalAMT,0) RTTotalAMT,ifnull(ic.DTotalAMT,0) DTotalAMT,"+"ifnull(sdrc.RecCount,0) as RecCount,"+
                "im.SalesRate,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,"+
                "ifnull(ip.Unit,im.Unit) ipUnit,"+
                "ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,"+
                "ifnull(ic.FConvQty,ifnull(ic.FQty,0)) as FConvQty,"+
                "ifnull(ic.RTConvQty,ifnull(ic.RTQty,0)) as RTConvQty,"+
                "ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty,"+
                "ifnull(ic.RPConvQty,0) as RPConvQty ,"+
                "ifnull(ic.RDConvQty,ifnull(ic.RPQty,0)) as RDConvQty,"+
                "ifnull(ic.QtyString,'') as QtyString,"+
                "ifnull(ic.FQtyString,'') as FQtyString,"+
                "ifnull(ic.RTQtyString,'') as RTQtyString,"+
                "ifnull(ic.DQtyString,'') as DQtyString,"+
                "ifnull(ic.RPQtyString,'') as RPQtyString,"+
                "ifnull(ic.RDQtyString,'') as RDQtyString,"+
                "ifnull(ic.FUnit,im.Unit) as FUnit,"+"ifnull(ic.RTUnit,im.Unit) as RTUnit,"+
                "ifnull(ic.DUnit,im.Unit) as DUnit,"+"ifnull(ic.RPUnit,im.Unit) as RPUnit,"+"ifnull(ic.RDUnit,im.Unit) as RDUnit,"+
                "ifnull(im.SRUnit,im.Unit) SRUnit,"+
                "ifnull(im.MRUnit,im.Unit) as MRUnit,"+
                "ifnull(ic.AConvQty,0) as AConvQty,"+
                "ifnull(ic.AFConvQty,0) as AFConvQty,"+"ifnull(ic.ARTConvQty,0) as ARTConvQty," +
                "ifnull(ic.ADConvQty,0) as ADConvQty,"+
                "ifnull(ic.ARPConvQty,0) as ARPConvQty,"+"ifnull(ic.ARDConvQty,0) as ARDConvQty," +
                "ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit,"+
                "ifnull(ic.RTRateUnit,ifnull(ip.Unit,im.Unit)) as RTRateUnit,"+
                sqlQtyAClstring+" ACLQty1,"+
                "ifnull(ic.SBUnit,im.Unit) as SBUnit," +"ifnull(ic.SFUnit,im.Unit) as SFUnit," +"ifnull(ic.SRTUnit,im.Unit) as SRTUnit," +"ifnull(ic.SDUnit,im.Unit) as SDUnit," +
                "ifnull(ic.SRPUnit,im.Unit) as SRPUnit," +"ifnull(ic.SRDUnit,im.Unit) as SRDUnit," +
                "ifnull(im.TUnit,'') as ThirdUnit," +
                "ifnull(im.TUNOD,0) as TUNOD," +
                "ifnull(TURelatedto,im.Unit) as TURelatedto," +
                "ifnull(im.TConversion,0) as TConversion," +
                "ifnull(im.TDenom,1) as TDenom," +
                "ifnull(ic.TConvQty,0) as TConvQty," +
                "ifnull(ic.TFConvQty,0) as TFConvQty," +
                "ifnull(im.Excise,0) as Excise," +
                "ifnull(im.ItemCode,'') as ItemCode," +
                "ifnull(im.Aleas,'') as Aleas," +
                "ifnull(im.LocalName,'') as LocalName" +
                " FROM ItemMaster im LEFT JOIN CombinedItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? " +
                "LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE "+
                sqlFilterClRef + sqlPriceRate + sqlRecentItems + " WHERE  im.CompanyID=? AND im.UpdateStatus=0 and ("+phrase+" OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ? ) "+sqlFilterAclRef + sqlRecentCond + categoryFilter + "Order by im.ItemName", java.util.Arrays.copyOf(new String[] { LID + "", dbUtils.getGodown(), dbUtils.getCompanyId(), filterString, filterString, filterString, selectedCategory }, categoryBound ? 7 : 6));
        
        // The adapter is created only on the first fill. Later fills swap the cursor inside a
        // post, and each runnable passes the cursor queried for it, so posts apply in order and
        // end on the newest query.
        if (adapter == null) {
            // The adapter gets the party, tax flags, price list and voucher type once; later fills
            // only swap its cursor.
            adapter = new SCItemListRecycleAdapter(this, c, LID, ledgerIntraSate, ledgerisRegular, taxType, priceList, vchType);
            // Item taps and removals come back to onItemClick and onRemoveItem.
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        } else {
            final Cursor newCursor = c;
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(newCursor);
                    lvItems.invalidate();
                }
            });
        }

        // The totals read the whole party cart, so search, category and switch filters never
        // change them.
        updateTotalField();

    }

    /**
     * Sums the party's cart rows and counts them for the footer.
     */
    private void updateTotalField() {
        // Columns 1 and 3 sum each row after rounding it, so rows of 10.004 and 5.005 give 10.00 +
        // 5.01 = 15.01, not the unrounded 15.009.
        Cursor cr = db.rawQuery("SELECT SUM(ifnull(ic.STotalAMT,0)) SsubTotal,SUM(round((ifnull(STotalAMT,0))+0.00000000000009,"+currencyNOD+")) SsubTotal2,SUM(ifnull(ic.RTDTotalAMT,0)) RTDsubTotal, SUM(round((ifnull(RTDTotalAMT,0))+0.00000000000009,"+currencyNOD+")) RTDsubTotal2  FROM CombinedItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE  WHERE  ic.PartyID=?  and ic.CompanyID=? ", new String[]{dbUtils.getGodown(), LID + "", dbUtils.getCompanyId()});
        // Counts cart rows, so one item with several quantity kinds still counts once, and an
        // empty cart shows 0.
        Cursor crTemp = db.rawQuery("SELECT COUNT(*) FROM CombinedItemDetailsCart ic WHERE  ic.PartyID=? AND ic.CompanyID=? ", new String[]{LID + "", dbUtils.getCompanyId()});
        double ItemAmountTotal = 0;
        // If a cursor is null or empty, the footer keeps 0, and each cursor is closed once it is
        // read.
        if (cr != null) {
            if (cr.getCount() > 0) {
                cr.moveToPosition(0);
                // The amount shown is the rounded sales subtotal minus the rounded RTD subtotal,
                // for example 15.01 - 2.00 = 13.01.
                ItemAmountTotal = cr.getDouble(1)-cr.getDouble(3);
            }
            cr.close();
        }
        int ItemCount = 0;
        if (crTemp != null) {
            if (crTemp.getCount() > 0) {
                crTemp.moveToPosition(0);
                ItemCount = crTemp.getInt(0);
            }
            crTemp.close();
        }
        tvAmount.setText(String.format("%." + currencyNOD + "f", ItemAmountTotal));
        tvItemCount.setText(String.valueOf(ItemCount));
    }

    @Override
    public void onItemClick(SCombinedItemListDataHolder selectedItem) {

        // Opened with startActivity, not for a result, so changes made there show up through the
        // refill in onResume.
        Intent intent = new Intent(this, AddSalesCombinedItemActivity.class);
        intent.putExtra("LID", LID);
        intent.putExtra("INTRASTATE", ledgerIntraSate);
        intent.putExtra("REGULARSTATUS", ledgerisRegular);
        intent.putExtra("TAXTTYPE", taxType);
        intent.putExtra("PRICELIST", priceList);
        intent.putExtra("VCHTYPE",vchType);
        intent.putExtra("DATA", selectedItem);
        startActivity(intent);
           
    }

    @Override
    public void onRemoveItem(int itemid) {
        // Deletes the cart row only for this party, item and company, then refills so the row's
        // quantities and the totals reset.
        db.delete("CombinedItemDetailsCart","PartyID=? and ItemID=? and CompanyID=?", new String[]{String.valueOf(LID),String.valueOf(itemid),dbUtils.getCompanyId()});
        FillListView();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the recent-items switch triggers a refill.
        if (buttonView.getId() == R.id.swRecentItems_salesCombineItemList) {
            FillListView();
        }
    }

    @Override
    public void onClick(View v) {
        // Leaving this screen keeps the cart rows; only onRemoveItem deletes them.
        if (v == btnGotoEntry) {
            finish();
        } else if (v == tvSelecedCategory) {
            // The category picker starts at group "Primary", and its answer comes back through
            // activityResultforGroupList.
            Intent intent = new Intent(this, GroupListingActivity.class);
            intent.putExtra("FILTER", "ITEMCATEGORYLIST");
            intent.putExtra("GROUPMODE", true);
            intent.putExtra("GROUPNAME", "Primary");
            activityResultforGroupList.launch(intent);

        } else if (v == btnClear) {
            // Clearing the text goes through the text watcher, which hides this button and refills
            // the list.
            etSearch.setText("");
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.spinnerFilter_salesCombineItemList) {
            // The label text of the chosen row becomes the filter, so it must equal one of the
            // filterMenu strings that FillListView tests.
            selectedFilter = ((TextView) view).getText().toString().trim();
            FillListView();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (parent.getId() == R.id.spinnerFilter_salesCombineItemList) {
            // Puts the spinner back on the saved default filter.
            spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursor from the latest fill.
        if (c != null) {
            c.close();
        }
        ArrayList<String> StringList = new ArrayList<>();
        StringList.clear();
        // Passes an empty list to Utils.setLastCategoryList when the screen is destroyed.
        Utils.setLastCategoryList(StringList);

    }

    @Override
    protected void onResume() {
        // Refills before super.onResume, so quantities edited on the item screen appear when the
        // user comes back; on the first start this follows the fill in onCreate.
        FillListView();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Only sets refresh; nothing in this class reads it.
        refresh = true;
        super.onPause();
    }
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Writes a marker line to standard output each time the screen finishes resuming.
        System.out.println("#### @ onPostResume");
    }
}
