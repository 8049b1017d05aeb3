/*
 * Shows a searchable list of stock items for one party's sales or sales-order voucher, browsed by
 * drilling down through stock groups (or categories), with a running cart total. onCreate reads
 * the party, price list, voucher type and edit mode from the intent. FillListView then runs two
 * SQLite queries: a child-group grid, and an item list joined with the cart, godown stock, price
 * and recent-voucher data. It hands the new cursors to the two adapters. Search text, the filter
 * spinner, both switches, group taps, results from GroupListingActivity and back presses all
 * change the shared state (selectedGroup, selectedGroups, selectedCategory, selectedFilter) and
 * call FillListView again. Adapter callbacks refresh the totals and the CSL fragment, and item
 * removal deletes cart rows here directly.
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
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.GroupNameListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.SItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.GroupDataHolder;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.fragment.CSLItemListFragment;
import com.velletec.pos.sale.helper.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public class AddSalesGroupWiseItemListNewActivity extends BaseActivity
        implements SItemListRecycleAdapter.OnCartDetailsListner,
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        GroupNameListRecycleAdapter.OnItemDetailsListner, AdapterView.OnItemSelectedListener {
    /**
     * Party ledger id from the intent. It is bound as the cart PartyID argument and concatenated
     * into the last-rate and recent-voucher joins. A value of 0 with a blank LNAME ends the
     * activity in onCreate.
     */
    private int LID = 0;
    private String LNAME = "";
    /**
     * Passed only to dbUtils.isPartyStateValid together with the party id and name.
     */
    private String sMode = "";
    /**
     * Id of the voucher being edited. It is read only when isUpdate holds, to join that voucher's
     * own detail lines into the stock figures.
     */
    private int masterID;
    /**
     * selectedGroup is the current group name: the parent for the group grid and the Parent or
     * Category argument of the item query. priceList is bound to ItemPrice.PriceList.
     * selectedCategory is "All" for no category filter; otherwise it holds one name or several
     * joined by "','".
     */
    private String selectedGroup, priceList = "", selectedCategory;
    /**
     * Holds one of the filterMenu labels. It stays null until FillListView falls back to the
     * stored default or the spinner reports a pick.
     */
    private String selectedFilter;
    private EditText etSearch;
    private RecyclerView lvItems, lvGrpItems;
    private TextView tvAmount, tvItemCount, tvSelecGrpName, tvSelecedCategory;
    private View btnGotoEntry;
    /**
     * When swGroupItem is checked, the stored group-list mode drops the group condition and hides
     * the grid. When swRecentItems is checked, only items with RecCount above zero remain.
     */
    private Switch swGroupItem, swRecentItems;
    /**
     * Cursors currently handed to the item and group adapters; onDestroy closes whichever is set.
     */
    private Cursor cursor = null, groupCr = null;
    private SItemListRecycleAdapter adapter;
    private UserMenuSettings userPermission;
    private ApplicationPermissions permissions;
    private GroupNameListRecycleAdapter gadapter;
    /**
     * ledgerIntraSate comes from isPartyStateValid and ledgerisRegular from hasPartyGstin. Both
     * are given to the item adapter once, when it is created. isUpdate comes from the ISUPDATE
     * extra.
     */
    private boolean ledgerIntraSate, isUpdate;
    private boolean ledgerisRegular;
    /**
     * Replaced by the VCHTYPE extra in onCreate. "SALES" and "SALEORDER" pick the detail and
     * master tables and the stock rule; any other value lists items without a stock filter.
     */
    private String vchType = "SALES";
    private String taxType;
    /**
     * Decimal places used both in the SQL round() calls and in the amount text. onCreate replaces
     * it with dbUtils.getCurrencyDecimals().
     */
    private int currencyNOD = 2;
    private View btnClear;
    /**
     * Breadcrumb of visited group names, starting with "Primary". Back pops the last entry, and a
     * name already present is not pushed again.
     */
    private LinkedList<String> selectedGroups;
    private Spinner spinnerFilter;
    private ArrayAdapter<String> adapterFilter;
    /**
     * These labels are matched literally in FillListView's switch and passed to Utils for the name
     * condition. Any other text takes the contains ("%text%") branch.
     */
    private String[] filterMenu = {"Any", "Start With", "End With"};
    private String lastSelectedGroup;
    /**
     * Back first clears non-empty search text, and the text watcher then refills the list.
     * Otherwise it pops one group level. It finishes only when the breadcrumb is down to the root
     * entry.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (etSearch.getText().toString().trim().length() > 0) {
                etSearch.setText("");
            } else {
                // Example: [Primary, Drinks, Soda] becomes [Primary, Drinks], and Drinks becomes
                // the shown and queried group.
                if (selectedGroups.size() > 1) {
                    lastSelectedGroup = selectedGroups.getLast();
                    selectedGroups.remove(selectedGroups.size() - 1);
                    selectedGroup = selectedGroups.getLast();
                    tvSelecGrpName.setText(selectedGroup);
                    FillListView();
                } else {
                    finish();
                }
            }
        }
    };
    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires. One launcher serves both group and category picks, told apart by the
     * FILTER extra in the result.
     */
    ActivityResultLauncher<Intent> activityResultforGroupList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent in = result.getData();
                        String action = in.getStringExtra("FILTER");
                        switch (action) {
                            case "ITEMCATEGORYLIST":
                                // A negative ID keeps NAME as the whole category value and shows a
                                // generic label. FillListView later splits that value on "','", so
                                // it can carry several names.
                                if (in.getIntExtra("ID", 0) < 0) {
                                    selectedCategory = in.getStringExtra("NAME").trim();
                                    etSearch.setText("");
                                    tvSelecedCategory.setText("Cat : Selected");
                                } else {
                                    // ID 0 maps to "All", which removes the category condition.
                                    selectedCategory = in.getIntExtra("ID", 0) == 0 ? "All" : in.getStringExtra("NAME").trim();
                                    etSearch.setText("");
                                    tvSelecedCategory.setText("Cat : " + selectedCategory);
                                }
                                break;
                            default:
                                // ID 0 maps to the root "Primary". A group not yet in the
                                // breadcrumb is pushed, and the category resets to "All". A group
                                // already present leaves both the breadcrumb and the category
                                // unchanged.
                                selectedGroup = in.getIntExtra("ID", 0) == 0 ? "Primary" : in.getStringExtra("NAME").trim();
                                if (!selectedGroups.contains(selectedGroup)) {
                                    selectedGroups.add(selectedGroup);
                                    selectedCategory = "All";
                                    tvSelecedCategory.setText("Cat : " + selectedCategory);
                                }
                                etSearch.setText("");
                                tvSelecGrpName.setText(selectedGroup);
                                break;
                        }
                        // Runs after both branches so the list reflects the new group or category,
                        // even when the search text was already empty.
                        FillListView();
                    }
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_item_list_gr);
        // Shared database helper and handle from the application object; every query and delete
        // here goes through them.
        dbUtils = MRApplication.dbUtils;
        db = MRApplication.db;
        permissions = Utils.getApplicationFeatures();
        userPermission = Utils.getUserSettings();
        currencyNOD = dbUtils.getCurrencyDecimals();
        LID = getIntent().getIntExtra("LID", 0);
        LNAME = getIntent().getStringExtra("LNAME");
        sMode = getIntent().getStringExtra("SMODE");
        priceList = getIntent().getStringExtra("PRICELIST");
        vchType = getIntent().getStringExtra("VCHTYPE");
        isUpdate = getIntent().getBooleanExtra("ISUPDATE", false);
        masterID = getIntent().getIntExtra("MASTERID", 0);
        // Both party flags are computed once here and passed to the item adapter.
        ledgerIntraSate = dbUtils.isPartyStateValid(LID, LNAME, sMode);
        ledgerisRegular = dbUtils.hasPartyGstin(LID, LNAME);
        taxType = "NA";
        taxType = Utils.gettaxType().trim();
        // finish() does not return from onCreate, so the view setup below still runs for this
        // case.
        if (LID == 0 && LNAME.trim().isEmpty()) {
            Utils.showToast("Internal Error", Toast.LENGTH_LONG);
            finish();
        }
        // Initial state: root group, a one-entry breadcrumb (so back finishes), and no category
        // filter.
        selectedGroup = "Primary";
        selectedGroups = new LinkedList<>();
        selectedGroups.add(selectedGroup);
        selectedCategory = "All";
        etSearch = findViewById(R.id.edtSearch);
        lvItems = findViewById(R.id.listView);
        lvGrpItems = findViewById(R.id.lvGList);
        tvSelecGrpName = findViewById(R.id.tvSelecGrpName);
        tvAmount = findViewById(R.id.tvAmount);
        tvItemCount = findViewById(R.id.tVItemCount);
        btnGotoEntry = findViewById(R.id.btnGotoEntry);
        swGroupItem = findViewById(R.id.swGroupItem);
        swRecentItems = findViewById(R.id.swRecentItems);
        tvSelecedCategory = findViewById(R.id.tvSelecedCategory);
        btnClear = findViewById(R.id.ibtnClear);
        spinnerFilter = findViewById(R.id.spFilter);
        adapterFilter = new ArrayAdapter<String>(this, R.layout.spinner_item_solid, filterMenu);
        spinnerFilter.setAdapter(adapterFilter);
        // Starts on the stored default filter label and shows the spinner only when the
        // search-filter setting is on.
        spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
        spinnerFilter.setVisibility(Utils.getisSearchFieldFilter() ? View.VISIBLE : View.GONE);

        // The category label is made visible only when categories are not used as groups and the
        // category filter setting is on.
        if (!dbUtils.isCategoryAsGroup()) {

            if (dbUtils.isCategoryFilter()) {
                tvSelecedCategory.setVisibility(View.VISIBLE);
            }

        }

        tvSelecGrpName.setText(selectedGroup);
        tvSelecedCategory.setText("Cat : " + selectedCategory);
        lvItems.setLayoutManager(new LinearLayoutManager(this));
        // Group names are laid out in a two-column vertical staggered grid.
        lvGrpItems.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        lvItems.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button appears only for non-blank text. Every change, including
                // setText("") elsewhere, rebuilds both lists.
                if (!s.toString().trim().isEmpty())
                    btnClear.setVisibility(View.VISIBLE);
                else
                    btnClear.setVisibility(View.GONE);
                FillListView();
            }
        });
        // Set before the listener is attached below, so restoring the stored mode does not fire
        // onCheckedChanged; FillListView then does the first fill.
        swGroupItem.setChecked(Utils.getLastGroupListMode());
        FillListView();
        btnGotoEntry.setOnClickListener(this);
        tvSelecGrpName.setOnClickListener(this);
        tvSelecedCategory.setOnClickListener(this);
        swGroupItem.setOnCheckedChangeListener(this);
        swRecentItems.setOnCheckedChangeListener(this);
        btnClear.setOnClickListener(this);
        spinnerFilter.setOnItemSelectedListener(this);
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Rebuilds both cursors from the shared state. On the first call it creates the adapters;
     * later calls post cursor swaps. Each call ends by refreshing the totals.
     */
    private void FillListView() {
        // The stored flag, not the switch, decides this. In group-list mode the label and grid are
        // hidden because the item query below drops the group condition.
        if (!Utils.getLastGroupListMode()) {
            tvSelecGrpName.setVisibility(View.VISIBLE);
            lvGrpItems.setVisibility(View.VISIBLE);
        } else {
            tvSelecGrpName.setVisibility(View.GONE);
            lvGrpItems.setVisibility(View.GONE);
        }
        // The limit -1 keeps empty trailing pieces. Example: "A','B" gives ["A","B"], which
        // categoryCondition turns into " and im.Category in(?,?)" with both names as arguments.
        String[] categoryNames = selectedCategory.equals("All") ? new String[0] : selectedCategory.split("','", -1);
        String categoryQuery = categoryCondition(categoryNames);
        String joinQuery = " ";
        if (selectedFilter == null) {
            selectedFilter = Utils.getDefaultSearchFieldFilter();
        }
        String searchFilter = "";
        // Example for "abc": Start With gives "abc%", End With gives "%abc", and anything else
        // gives "%abc%". The pattern is bound as an
        // argument, so quotes stay as typed. The same pattern filters group names and item name, code and alias.
        switch (selectedFilter) {
            case "Start With":
                searchFilter = etSearch.getText().toString() + "%";
                break;
            case "End With":
                searchFilter = "%" + etSearch.getText().toString();
                break;
            default:
                searchFilter = "%" + etSearch.getText().toString() + "%";
                break;
        }
        // Items show only with positive stock in the main or alternate unit. The filter is dropped
        // when dbUtils.isNegativeStock() or dbUtils.isOrderNegStk() holds, and for voucher types other than SALES and
        // SALEORDER.
        String stockquery = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
        // Expressions for main-unit and alternate-unit stock, exposed as CLQty1 and ACLQty1, which
        // stockquery tests.
        String SQty = "ifnull(ism.CLQty,0)", ASQty = "ifnull(ism.ACLQty,0)";
        String dTable = "SalesDetails", mTable = "SalesMaster";

        if (vchType.equals("SALES")) {
            if (dbUtils.isNegativeStock())
                stockquery = "";
            else {
                // While editing, this voucher's own detail lines are joined so their quantities
                // count as available. Example: stock 2 with 3 already on the voucher gives CLQty1
                // 5, so the item still shows.
                if (isUpdate) {
                    joinQuery = " LEFT JOIN SalesDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";
                    SQty = "ifnull(ism.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";
                    ASQty = "ifnull(ism.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";
                }

            }
        } else if (vchType.equals("SALEORDER")) {
            // Sale orders read the order tables and the MLSTKQty and AMLSTKQty stock columns
            // instead of the closing stock.
            dTable = "SalesOrderDetails";
            mTable = "SalesOrderMaster";
            if (dbUtils.isOrderNegStk()) {
                stockquery = "";
                ASQty = "ifnull(ism.AMLSTKQty,0)";
                SQty = "ifnull(ism.MLSTKQty,0)";
            } else {
                if (isUpdate) {
                    joinQuery = " LEFT JOIN " + dTable + " sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";
                    ASQty = "ifnull(ism.AMLSTKQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";
                    SQty = "ifnull(ism.MLSTKQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";
                } else {
                    ASQty = "ifnull(ism.AMLSTKQty,0)";
                    SQty = "ifnull(ism.MLSTKQty,0)";
                }
            }
        } else {
            // For any other voucher type, the stock columns stay as plain closing stock.
            stockquery = "";
        }
        // Default price source: the ItemPrice row for the price list, compared case-insensitively
        // and bound as a ? argument. Only rows with FromQty at most 0 and ToQty 0 or more match.
        String joinPrice = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList=? COLLATE NOCASE and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";
        String[] priceArgs = new String[]{String.valueOf(priceList)};
        // The last-rate join takes the party id by concatenation, so priceArgs is emptied. This
        // keeps the argument list in step with the placeholders.
        if (Utils.getApplicationFeatures().LBR == 1) {
            if (LID > 0) {
                // SQLite takes the bare columns (Rate, Discount, PartyId, Unit) from the row
                // holding MAX(sd.MID) in each item and party group. They therefore come from the
                // latest voucher line of this party for that item.
                String lastRateTable = "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit  from " + dTable + " sd LEFT JOIN " + mTable + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)";
                joinPrice = "LEFT JOIN " + lastRateTable + " ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID;
                priceArgs = new String[0];
            }

        }
        // Becomes the ipRate column. When the inclusive-rate setting is "No", tax is added and the
        // result rounded. Example: Rate 100, IGST 18, CESS counted and 0, KFC not counted,
        // currencyNOD 2: 118.00.
        String rateQuery = "ifnull(ip.Rate,0)";
        if (dbUtils.getInclusiveRate().equals("No")) {
            // CESS joins the tax only when permissions.CESS is 1, and KFC only when dbUtils.isLegacyRounding()
            // holds.
            String taxQ = permissions.CESS == 1 ? "im.IGST+im.CESS" : "im.IGST";
            if (dbUtils.isLegacyRounding())
                taxQ = taxQ + "+im.KFC";
            rateQuery = "round((ip.Rate+(ip.Rate*(" + taxQ + ")/100))+0.00000000000009," + currencyNOD + ")";
        }
        // groupQuery and groupBy are chosen together, so the grid and the item condition use the
        // same hierarchy.
        String groupQuery = "", groupBy = "";
        if (dbUtils.isCategoryAsGroup()) {
            groupQuery = "SELECT ID as _id,ID,GroupName FROM StockCategoryMaster WHERE CompanyId=? and Parent=? and GroupName like ? Order by GroupName";
            groupBy = " and Category=? ";
        } else {
            groupQuery = "SELECT ID as _id,ID,GroupName FROM StockGroupMaster WHERE CompanyId=? and Parent=? and GroupName like ? Order by GroupName";
            groupBy = " and Parent=? ";
        }
        // The group grid lists children of selectedGroup whose names match the search pattern. It
        // reads the category master or the group master depending on dbUtils.isCategoryAsGroup(), and groupBy must
        // use the matching link column.
        groupCr = db.rawQuery(groupQuery, new String[]{dbUtils.getCompanyId(), selectedGroup, searchFilter});
        // An extra name condition built by Utils from the trimmed text and the filter label. It is
        // ORed with plain LIKE tests on name, code and alias.
        String strNewFilter = Utils.getReplaceSpecialCharacterForSearch("im.ItemName", etSearch.getText().toString().trim(), selectedFilter);
        // How often each item appears in the party's last three vouchers
        String recentJoin = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID FROM " + mTable + " WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + "  Order By _id desc limit 3) smm LEFT JOIN " + dTable + " sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID  GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";
        // Keeps only items that occur in at least one of the party's last three vouchers.
        String recentQuery = swRecentItems.isChecked() ? " and RecCount>0 " : " ";
        // Cart Rate and TotalAMT are shown as stored. With the inclusive-rate list option and mode
        // "Yes", the rate comes from ERate and the total has IGST, CESS and KFC added. Example:
        // TotalAMT 100 with 5, 1 and 0 gives 106.00 at 2 decimals.
        String rateQuery2 = "ifnull(ic.Rate,0)", totalQuery = "ifnull(ic.TotalAMT,0)";
        if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
            totalQuery = "Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ")";
            rateQuery2 = "ifnull(ic.ERate,0)";
        }
        // One row per item of the company with UpdateStatus 0, with this party's cart values,
        // stock at the current godown, price and recent count. Placeholder order: party, godown,
        // price list (if bound), company, three search patterns, group, then categories.
        // itemQueryArgs builds its list in this same order.
        cursor = db.rawQuery(" SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit," + rateQuery2 + " Rate,ifnull(ic.Qty,0) Qty," + SQty + " CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc," + totalQuery + " TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt," + rateQuery + " ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate," +
                        "ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId," +
                        "im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD," + "ifnull(ip.Unit,im.Unit) ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty," + "ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit," +
                        "ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit," +
                        ASQty + " ACLQty1,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit," +
                        "ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty," +
                        "ifnull(im.Excise,0) as Excise,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName FROM ItemMaster im LEFT JOIN ItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE " +
                        joinQuery + joinPrice + recentJoin + " WHERE  im.CompanyID=? AND im.UpdateStatus=0 and (" + strNewFilter + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) " + stockquery + recentQuery + groupBy + categoryQuery + " Order by im.ItemName", itemQueryArgs(priceArgs, searchFilter, selectedGroup, categoryNames));
        // In group-list mode the first cursor is closed and the same query is reissued without
        // groupBy. A null group is passed so that no argument is added for the missing
        // placeholder.
        if (Utils.getLastGroupListMode()) {
            cursor.close();
            cursor = db.rawQuery(" SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit," + rateQuery2 + " Rate,ifnull(ic.Qty,0) Qty," + SQty + " CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc," + totalQuery + " TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt," + rateQuery + " ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate," +
                            "ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId," +
                            "im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD," + "ifnull(ip.Unit,im.Unit) ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty," + "ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit," +
                            "ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit," +
                            ASQty + " ACLQty1,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit," +
                            "ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty," +
                            "ifnull(im.Excise,0) as Excise,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName FROM ItemMaster im LEFT JOIN ItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " +
                            joinQuery + joinPrice + recentJoin + " WHERE  im.CompanyID=? AND im.UpdateStatus=0 and (" + strNewFilter + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) " + stockquery + recentQuery + categoryQuery + " Order by im.ItemName", itemQueryArgs(priceArgs, searchFilter, null, categoryNames));
        }
        // The first call builds the group adapter. Later swaps are posted to the view's message
        // queue. The final local keeps this call's cursor even if a later call replaces groupCr
        // before the post runs.
        if (gadapter == null) {
            gadapter = new GroupNameListRecycleAdapter(AddSalesGroupWiseItemListNewActivity.this, groupCr);
            gadapter.setOnItemDetailsListner(AddSalesGroupWiseItemListNewActivity.this);
            lvGrpItems.setAdapter(gadapter);
        } else {
            final Cursor newGroupCr = groupCr;
            lvGrpItems.post(new Runnable() {
                @Override
                public void run() {
                    gadapter.changeCursor(newGroupCr);
                    lvGrpItems.invalidate();
                }
            });
        }
        // Same pattern for the item list. The party and tax values reach the adapter only through
        // this constructor.
        if (adapter == null) {
            adapter = new SItemListRecycleAdapter(AddSalesGroupWiseItemListNewActivity.this, cursor, LID, ledgerIntraSate, ledgerisRegular, taxType, priceList, vchType);
            adapter.setOnCartDetailsListner(AddSalesGroupWiseItemListNewActivity.this);
            lvItems.setAdapter(adapter);
        } else {
            final Cursor newCursor = cursor;
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(newCursor);
                    lvItems.invalidate();
                }
            });
        }
        // Totals are read directly from the cart table, independent of the list filters.
        updateTotalField();
    }

    /**
     * Rebuilds only the item cursor, using the same query text and arguments as FillListView, and
     * swaps it in at once through changeCursorOnly. It leaves the group grid and the totals alone.
     * Any change to the query in one method needs the same change in the other.
     */
    private void FillDataBackup() {
        String[] categoryNames = selectedCategory.equals("All") ? new String[0] : selectedCategory.split("','", -1);
        String categoryQuery = categoryCondition(categoryNames);
        String joinQuery = " ";
        if (selectedFilter == null) {
            selectedFilter = Utils.getDefaultSearchFieldFilter();
        }
        String searchFilter = "";
        switch (selectedFilter) {
            case "Start With":
                searchFilter = etSearch.getText().toString() + "%";
                break;
            case "End With":
                searchFilter = "%" + etSearch.getText().toString();
                break;
            default:
                searchFilter = "%" + etSearch.getText().toString() + "%";
                break;
        }
        String stockquery = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
        String SQty = "ifnull(ism.CLQty,0)", ASQty = "ifnull(ism.ACLQty,0)";
        String dTable = "SalesDetails", mTable = "SalesMaster";
        if (vchType.equals("SALES")) {
            if (dbUtils.isNegativeStock())
                stockquery = "";
            else {
                if (isUpdate) {
                    joinQuery = " LEFT JOIN SalesDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";
                    SQty = "ifnull(ism.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";
                    ASQty = "ifnull(ism.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";
                }
            }
        } else if (vchType.equals("SALEORDER")) {
            dTable = "SalesOrderDetails";
            mTable = "SalesOrderMaster";
            if (dbUtils.isOrderNegStk()) {
                stockquery = "";
                ASQty = "ifnull(ism.AMLSTKQty,0)";
                SQty = "ifnull(ism.MLSTKQty,0)";
            } else {
                if (isUpdate) {
                    joinQuery = " LEFT JOIN " + dTable + " sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";
                    ASQty = "ifnull(ism.AMLSTKQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";
                    SQty = "ifnull(ism.MLSTKQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";
                } else {
                    ASQty = "ifnull(ism.AMLSTKQty,0)";
                    SQty = "ifnull(ism.MLSTKQty,0)";
                }
            }
        } else {
            stockquery = "";
        }
        String joinPrice = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList=? COLLATE NOCASE and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";
        String[] priceArgs = new String[]{String.valueOf(priceList)};
        if (Utils.getApplicationFeatures().LBR == 1) {
            if (LID > 0) {
                String lastRateTable = "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit  from " + dTable + " sd LEFT JOIN " + mTable + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)";
                joinPrice = "LEFT JOIN " + lastRateTable + " ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID;
                priceArgs = new String[0];
            }
        }
        String rateQuery = "ifnull(ip.Rate,0)";
        if (dbUtils.getInclusiveRate().equals("No")) {
            String taxQ = permissions.CESS == 1 ? "im.IGST+im.CESS" : "im.IGST";
            if (dbUtils.isLegacyRounding())
                taxQ = taxQ + "+im.KFC";
            rateQuery = "round((ip.Rate+(ip.Rate*(" + taxQ + ")/100))+0.00000000000009," + currencyNOD + ")";
        }
        String strNewFilter = Utils.getReplaceSpecialCharacterForSearch("im.ItemName", etSearch.getText().toString().trim(), selectedFilter);
        // How often each item appears in the party's last three vouchers
        String recentJoin = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID FROM " + mTable + " WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + "  Order By _id desc limit 3) smm LEFT JOIN " + dTable + " sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID  GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";
        String rateQuery2 = "ifnull(ic.Rate,0)", totalQuery = "ifnull(ic.TotalAMT,0)";
        if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
            totalQuery = "Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ")";
            rateQuery2 = "ifnull(ic.ERate,0)";
        }
        // Same link column choice as FillListView: Category when categories act as groups,
        // otherwise Parent.
        String groupBy = dbUtils.isCategoryAsGroup() ? " and Category=? " : " and Parent=? ";
        String recentQuery = swRecentItems.isChecked() ? " and RecCount>0 " : " ";
        cursor = db.rawQuery(" SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit," + rateQuery2 + " Rate,ifnull(ic.Qty,0) Qty," + SQty + " CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc," + totalQuery + " TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt," + rateQuery + " ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate," +
                        "ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId ," +
                        "im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD," + "ifnull(ip.Unit,im.Unit) ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty," + "ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit," +
                        "ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit," +
                        ASQty + " ACLQty1,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit," +
                        "ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty," +
                        "ifnull(im.Excise,0) as Excise,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName FROM ItemMaster im LEFT JOIN ItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE " +
                        joinQuery + joinPrice + recentJoin + " WHERE  im.CompanyID=? AND im.UpdateStatus=0 and (" + strNewFilter + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) " + stockquery + recentQuery + groupBy + categoryQuery + " Order by im.ItemName", itemQueryArgs(priceArgs, searchFilter, selectedGroup, categoryNames));
        if (Utils.getLastGroupListMode()) {
            cursor.close();
            cursor = db.rawQuery(" SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit," + rateQuery2 + " Rate,ifnull(ic.Qty,0) Qty," + SQty + " CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc," + totalQuery + " TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt," + rateQuery + " ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate," +
                            "ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId," +
                            "im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD," + "ifnull(ip.Unit,im.Unit) ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty," + "ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit," +
                            "ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit," +
                            ASQty + " ACLQty1,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit," +
                            "ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty," +
                            "ifnull(im.Excise,0) as Excise,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName FROM ItemMaster im LEFT JOIN ItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE " +
                            joinQuery + joinPrice + recentJoin + " WHERE  im.CompanyID=? AND im.UpdateStatus=0 and (" + strNewFilter + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) " + stockquery + recentQuery + categoryQuery + " Order by im.ItemName", itemQueryArgs(priceArgs, searchFilter, null, categoryNames));
        }
        // Without an adapter the new cursor only stays in the field.
        if (adapter != null) {
            adapter.changeCursorOnly(cursor);
        }
    }

    /**
     * Returns one placeholder per name so category names are bound, not concatenated. An empty
     * array gives a single space, which keeps the SQL concatenation valid. Example: three names
     * give " and im.Category in(?,?,?)".
     */
    private static String categoryCondition(String[] categoryNames) {
        if (categoryNames.length == 0) {
            return " ";
        }
        StringBuilder sb = new StringBuilder(" and im.Category in(");
        for (int i = 0; i < categoryNames.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")").toString();
    }

    /**
     * Builds the argument list in the item query's placeholder order. Example: LID 5, price-list
     * join, search "ab" with Any, group "Primary", no categories gives ["5", godown, priceList,
     * company, "%ab%", "%ab%", "%ab%", "Primary"].
     */
    private String[] itemQueryArgs(String[] priceArgs, String searchFilter, String group, String[] categoryNames) {
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(LID));
        args.add(dbUtils.getGodown());
        Collections.addAll(args, priceArgs);
        args.add(dbUtils.getCompanyId());
        args.add(searchFilter);
        args.add(searchFilter);
        args.add(searchFilter);
        // A null group is passed only for the group-list query, which has no group placeholder.
        if (group != null) {
            args.add(group);
        }
        Collections.addAll(args, categoryNames);
        return args.toArray(new String[0]);
    }

    /**
     * Rebuilds the CSL fragment on every resume, before super.onResume, so it reflects the current
     * cart for this party.
     */
    @Override
    protected void onResume() {
        refreshFragmentList();
        super.onResume();
    }

    /**
     * Closes the last cursors held in the fields and stores an empty category list through Utils.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
        if (groupCr != null) {
            groupCr.close();
        }
        ArrayList<String> clist = new ArrayList<>();
        clist.clear();
        Utils.setLastCategoryList(clist);
    }

    /**
     * Runs only when the user's CSL setting is 1. It replaces whatever is in frame_container with
     * a new fragment for this party; commit() schedules the transaction rather than running it
     * immediately.
     */
    private void refreshFragmentList() {
        if (userPermission.CSL == 1) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, CSLItemListFragment.newInstance(LID)).commit();
        }
    }

    /**
     * Column 0 of the first query is the raw sum of TotalAMT over this party's cart rows. The
     * second query counts those rows. SUM over no rows yields NULL, which getDouble reads as 0, so
     * an empty cart shows 0 and a count of 0.
     */
    private void updateTotalField() {
        Cursor cursor = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal," +
                        "SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) subTotal2 " +
                        " FROM ItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                        "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE " +
                        " WHERE  ic.PartyID=?  and ic.CompanyID=? ",
                new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
        Cursor cursor1 = db.rawQuery("SELECT COUNT(*) FROM ItemDetailsCart ic" +
                        " WHERE  ic.PartyID=? AND ic.CompanyID=? ",
                new String[]{String.valueOf(LID), dbUtils.getCompanyId()});
        double Amount = 0.0;
        int iCount = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                Amount = cursor.getDouble(0);
            }
            cursor.close();
        }
        if (cursor1 != null) {
            if (cursor1.getCount() > 0) {
                cursor1.moveToPosition(0);
                iCount = cursor1.getInt(0);
            }
            cursor1.close();
        }
        // The format width follows currencyNOD. Example: 2 gives "%.2f", so 1234.5 shows as
        // 1234.50.
        tvAmount.setText(String.format("%." + currencyNOD + "f", Amount));
        tvItemCount.setText(String.valueOf(iCount));
    }

    @Override
    public void onUpdateTotal() {
        updateTotalField();
    }

    @Override
    public void onRemoveItem(SItemListDataHolder dholder) {
        db.delete("ItemDetailsCart", "PartyID=? and CompanyId=? and ItemID=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dholder.ItemId)});
        // When dbUtils.isFreeItemScheme() holds, this also drops the zero-quantity cart row for the item id from
        // dbUtils.getSchemeItemId, plus scheme rows whose SchemeFor is this item.
        if (dbUtils.isFreeItemScheme()) {
            db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dbUtils.getSchemeItemId(LID, dholder.ItemId))});
            db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dholder.ItemId)});
            // When dbUtils.hasSchemeInCart holds, a cart row for the item is inserted again with every
            // quantity, rate and amount at zero, keeping its units.
            if (dbUtils.hasSchemeInCart(LID, dholder.ItemId, 0)) {
                ContentValues values = new ContentValues();
                values.clear();
                values.put("CompanyId", dbUtils.getCompanyId());
                values.put("PartyID", LID);
                values.put("ItemId", dholder.ItemId);
                values.put("EQty", 0.0);
                values.put("ERate", 0.0);
                values.put("Unit", dholder.Unit);
                values.put("Rate", 0.0);
                values.put("Qty", 0.0);
                values.put("Disc", 0.0);
                values.put("DiscAmt", 0.0);
                values.put("TotalAMT", 0.0);
                values.put("EDisc", 0.0);
                values.put("DiscType", dbUtils.getItemWiseDiscount());
                values.put("EFQty", 0.0);
                values.put("FQty", 0.0);
                values.put("STKNegPermission", "No");
                values.put("PriceList", "");
                values.put("ServerMId", 0);
                values.put("IPLRate", 0.0);
                values.put("IPLUnit", dholder.ipUnit);
                values.put("ConvQty", 0.0);
                values.put("FConvQty", 0.0);
                values.put("QtyString", "");
                values.put("FQtyString", "");
                values.put("FUnit", dholder.Unit);
                values.put("AConvQty", 0);
                values.put("AFConvQty", 0);
                values.put("RateUnit", dholder.RateUnit);
                // MRApplication.db is the same handle onCreate stored in db.
                MRApplication.db.insert("ItemDetailsCart", null, values);
            }
        }
        FillListView();
        refreshFragmentList();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.swRecentItems:
                FillListView();
                break;
            case R.id.swGroupItem:
                Utils.setLastGroupListMode(isChecked);
                FillListView();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnGotoEntry) {
            finish();
        } else if (v == tvSelecGrpName) {
            Intent intent = new Intent(this, GroupListingActivity.class);
            intent.putExtra("FILTER", "ITEMGROUPLIST");
            activityResultforGroupList.launch(intent);
        } else if (v == tvSelecedCategory) {
            Intent intent = new Intent(this, GroupListingActivity.class);
            intent.putExtra("FILTER", "ITEMCATEGORYLIST");
            intent.putExtra("GROUPMODE", Utils.getLastGroupListMode());
            intent.putExtra("GROUPNAME", selectedGroup);
            activityResultforGroupList.launch(intent);
        } else if (v == btnClear) {
            etSearch.setText("");
        }
    }

    @Override
    public void onGroupItemClick(GroupDataHolder dholder) {
        selectedGroup = dholder.displayName;
        if (!selectedGroups.contains(selectedGroup)) {
            selectedGroups.add(selectedGroup);
        }
        etSearch.setText("");
        tvSelecGrpName.setText(selectedGroup);
        FillListView();
    }

    @Override
    public void onItemQtyEnetered(SItemListDataHolder sdata) {
        FillDataBackup();
        updateTotalField();
        refreshFragmentList();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spFilter:
                selectedFilter = ((TextView) view).getText().toString().trim();
                FillListView();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        switch (parent.getId()) {
            case R.id.spFilter:
                spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
                break;
        }
    }
}
