/*
 * Lets the user pick items for a sales or sale-order voucher of one party by browsing a stack of
 * stock groups (or categories), with an optional category filter, a search box with a match-mode
 * spinner and a recent-items switch. Every change to these inputs ends in FillListView. It builds
 * two SQLite queries: one for the child group tiles, and one for items with stock, price,
 * recent-bill count and the party's extra-quantity cart lines packed as a JSON string. The cursors
 * go to two recycler adapters, which are created on the first fill and swapped on later fills;
 * then the cart total and line count are re-read. Tapping an item opens an entry screen for it,
 * and onResume refills the list so changes made there show on return. Group and category picks
 * come back through an activity result launcher, which updates the shared selection fields before
 * refilling.
 */
package com.velletec.pos.sale.activity;

import android.app.Activity;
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
import com.velletec.pos.sale.adapters.newmpos.XFieldDialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.GroupDataHolder;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.fragment.CSLItemListFragment;
import com.velletec.pos.sale.helper.Utils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Acts as its own listener for the item and group adapters, clicks, both switches and the filter
 * spinner. Each callback therefore works on the same selection fields and calls FillListView where
 * the list must change.
 */
public class AddSalesGroupWiseXFieldDialogEntryItemListNewActivity extends BaseActivity implements XFieldDialogEntryItemListRecycleAdapter.OnCartDetailsListner, View.OnClickListener, CompoundButton.OnCheckedChangeListener, GroupNameListRecycleAdapter.OnItemDetailsListner, AdapterView.OnItemSelectedListener
{
    private EditText etSearch;
    private RecyclerView lvItems;
    private RecyclerView lvGrpItems;
    private TextView tvSelecGrpName;
    private TextView tvSelecedCategory;
    private TextView tvAmount;
    private TextView tvItemCount;
    private View btnGotoEntry;
    private View btnClear;
    private Switch swGroupItem;
    private Switch swRecentItems;

    /**
     * Item cursor from the latest FillListView. Each refill replaces it and swaps the adapter to
     * the new one, and onDestroy closes whichever cursor is current.
     */
    private Cursor cursor = null;
    /**
     * Party ledger id from the LID extra. It scopes the cart, cart total and recent-bill queries,
     * and a positive value is required for the last-bill rate join.
     */
    private int LID = 0;
    private String LNAME = "";
    private String selectedGroup;
    private String lastSelectedGroup;
    /**
     * Breadcrumb of groups entered, oldest first. It starts as ["Primary"], and back pops only
     * while more than one entry remains, so "Primary" always stays at its head. A group already
     * present is never added twice.
     */
    private LinkedList<String> selectedGroups;
    /**
     * Either "All", meaning no category filter, or one or more category names joined by "','".
     * FillListView splits that form into one placeholder per name.
     */
    private String selectedCategory;
    /**
     * Cursor of child group tiles. It is reassigned by each FillListView and closed in onDestroy.
     */
    private Cursor groupCr = null;
    /**
     * Voucher type. "SALES" and "SALEORDER" choose the stock columns and bill tables in
     * FillListView, and any other value drops the stock filter. onCreate replaces it with the
     * VCHTYPE extra.
     */
    private String vchType = "SALES";
    private ApplicationPermissions permissions;
    private UserMenuSettings userPermission;
    private String sMode = "";
    private boolean ledgerIntraSate;
    private boolean ledgerisRegular;
    private String taxType;
    private String priceList = "";
    private boolean isUpdate;
    /**
     * Id of the saved voucher being edited. It is read only when isUpdate is set, to add that
     * voucher's own quantities back to closing stock.
     */
    private int masterID;
    private XFieldDialogEntryItemListRecycleAdapter adapter;
    private GroupNameListRecycleAdapter gadapter;
    /**
     * Money decimal places, read from the database in onCreate. Used in the SQL round() calls and
     * in the total's format string.
     */
    private int currencyNOD = 2;
    /**
     * Match-mode label from the spinner. It stays null until the first fill or a spinner
     * selection, and then takes the stored default.
     */
    private String selectedFilter;
    /**
     * These labels are compared literally in FillListView's switch, so renaming one changes which
     * LIKE pattern it produces. Any label other than "Start With" or "End With" acts as Any.
     */
    private String [] filterMenu = {"Any","Start With","End With"};
    private ArrayAdapter<String> adapterFilter;
    private Spinner spinnerFilter;

    /**
     * Back steps out one level at a time. A non-empty search is cleared first, then the group
     * breadcrumb is popped, and the screen closes only at the root group.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true)
    {
        @Override
        public void handleOnBackPressed()
        {
            // Clearing the text fires the search watcher, which refreshes the list, so this branch
            // needs no FillListView call of its own.
            if(etSearch.getText().toString().trim().length()>0)
                etSearch.setText("");

            else
            {
                // Popping makes the new last entry current and resets the category to All before
                // refilling. Example: [Primary, Foods, Snacks] becomes [Primary, Foods], and Foods
                // is shown.
                if(selectedGroups.size()>1)
                {
                    lastSelectedGroup = selectedGroups.getLast();
                    selectedGroups.remove(selectedGroups.size()-1);
                    selectedGroup = selectedGroups.getLast();
                    tvSelecGrpName.setText(selectedGroup);

                    selectedCategory = "All";
                    tvSelecedCategory.setText("Cat : "+selectedCategory);
                    FillListView();
                }
                else
                    finish();

            }
        }
    };

    /**
     * Receives choices from GroupListingActivity, which is launched for either groups or
     * categories. The returned FILTER extra picks which branch handles the choice, and non-OK
     * results change nothing.
     */
    ActivityResultLauncher<Intent> activityResultforGroupList = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>()
            {
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    if (result.getResultCode() == Activity.RESULT_OK)
                    {
                        Intent data = result.getData();
                        String filter = data.getStringExtra("FILTER");
                        if (!filter.equals("ITEMCATEGORYLIST"))
                        {
                            // ID 0 stands for the root "Primary"; otherwise the trimmed NAME is
                            // used. Only a group not yet in the breadcrumb is pushed and resets
                            // the category. Picking one already present just makes it current and
                            // leaves the breadcrumb and category as they are.
                            selectedGroup = data.getIntExtra("ID", 0) == 0 ? "Primary" : data.getStringExtra("NAME").trim();
                            if(!selectedGroups.contains(selectedGroup))
                            {
                                selectedGroups.add(selectedGroup);
                                selectedCategory = "All";
                                tvSelecedCategory.setText("Cat : " + selectedCategory);
                            }

                            etSearch.setText("");
                            tvSelecGrpName.setText(selectedGroup);
                        }
                        else
                        {
                            // A negative ID means NAME is used whole as selectedCategory, which
                            // FillListView splits on "','". The label then reads "Selected"
                            // instead of the names.
                            if(data.getIntExtra("ID",0)<0)
                            {
                                selectedCategory = data.getStringExtra("NAME").trim();
                                etSearch.setText("");
                                tvSelecedCategory.setText("Cat : Selected");
                            }
                            else
                            {
                                // ID 0 clears the filter to All, and any other ID filters on the
                                // single returned name.
                                selectedCategory = data.getIntExtra("ID", 0) == 0 ? "All" : data.getStringExtra("NAME").trim();
                                etSearch.setText("");
                                tvSelecedCategory.setText("Cat : " + selectedCategory);
                            }
                        }
                        // Refills once for either branch, after the selection fields are settled.
                        FillListView();
                    }
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_sales_group_wise_x_field_dialog_entry_item_list);

        // The base activity's database helpers come from the application object and must be set
        // before any query below runs.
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
        isUpdate = getIntent().getBooleanExtra("ISUPDATE",false);
        masterID  = getIntent().getIntExtra("MASTERID", 0);
        // Party state validity and GSTIN status are computed once here. They are passed on to the
        // item adapter and the item entry screen.
        ledgerIntraSate = dbUtils.isPartyStateValid(LID, LNAME, sMode);
        ledgerisRegular = dbUtils.hasPartyGstin(LID, LNAME);
        taxType = "NA";
        taxType = Utils.gettaxType().trim();


        // With neither an id nor a name the party cannot be identified. finish() only schedules
        // the close, so the rest of onCreate still runs.
        if (LID == 0 && LNAME.trim().isEmpty())
        {
            Utils.showToast("Internal Error",1);
            finish();
        }

        // Browsing starts at the root group with no category filter, and the breadcrumb holds only
        // that root.
        selectedGroup = "Primary";
        selectedGroups = new LinkedList<>();
        selectedGroups.add(selectedGroup);
        selectedCategory = "All";

        etSearch = findViewById(R.id.etSearch);
        lvItems = findViewById(R.id.lvItems);
        lvGrpItems = findViewById(R.id.lvGrpItems);
        tvSelecGrpName = findViewById(R.id.tvSelecGrpName);
        tvAmount = findViewById(R.id.tvAmount);
        tvItemCount = findViewById(R.id.tvItemCount);
        btnGotoEntry = findViewById(R.id.btnGotoEntry);
        swGroupItem = findViewById(R.id.swGroupItem);
        swRecentItems = findViewById(R.id.swRecentItems);
        tvSelecedCategory = findViewById(R.id.tvSelecedCategory);
        btnClear = findViewById(R.id.btnClear);
        spinnerFilter = findViewById(R.id.spinnerFilter);

        // The spinner lists filterMenu and starts at the stored default mode. It is shown only
        // when the search-field filter setting is on.
        adapterFilter = new ArrayAdapter<String>(AddSalesGroupWiseXFieldDialogEntryItemListNewActivity.this, R.layout.custom_spinnertext, filterMenu);
        spinnerFilter.setAdapter(adapterFilter);
        spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
        spinnerFilter.setVisibility(Utils.getisSearchFieldFilter()?View.VISIBLE:View.GONE);

        // The category label appears only when categories are not already used as the group tree
        // and category filtering is enabled.
        if (!dbUtils.isCategoryAsGroup() && dbUtils.isCategoryFilter())
        {
            tvSelecedCategory.setVisibility(View.VISIBLE);
        }

        tvSelecGrpName.setText(selectedGroup);
        tvSelecedCategory.setText("Cat : " + selectedCategory);

        // Items show as a single divided column, and group tiles as a two-column vertical grid.
        lvItems.setLayoutManager(new LinearLayoutManager(this));
        lvGrpItems.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        lvItems.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable et)
            {

                // Every edit refreshes the list, including the setText("") calls elsewhere in this
                // class. The clear button shows only while the trimmed text is non-empty.
                if(et.toString().trim().length()>0)btnClear.setVisibility(View.VISIBLE);
                else btnClear.setVisibility(View.GONE);
                FillListView();
            }

        });

        // The switch is set from the stored mode before its listener is attached, so this does not
        // reach onCheckedChanged. FillListView reads the stored mode itself.
        swGroupItem.setChecked(Utils.getLastGroupListMode());
        FillListView();

        // Click and change listeners are attached only after the first fill.
        btnGotoEntry.setOnClickListener(this);
        tvSelecGrpName.setOnClickListener(this);
        tvSelecedCategory.setOnClickListener(this);
        swGroupItem.setOnCheckedChangeListener(this);
        swRecentItems.setOnCheckedChangeListener(this);
        btnClear.setOnClickListener(this);
        spinnerFilter.setOnItemSelectedListener(this);

        // Routes system back to the callback above, bound to this activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, callback);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Only the latest item and group cursors are still referenced here.
        if (cursor != null)
            cursor.close();

        if (groupCr != null)
            groupCr.close();

        // Stores an empty list as the last category list when the screen is destroyed.
        ArrayList<String> selectedCategories = new ArrayList<String>();
        selectedCategories.clear();

        Utils.setLastCategoryList(selectedCategories);
    }

    @Override
    protected void onResume()
    {
        // Runs on every return to the screen, including after the item entry screen, so the list,
        // the fragment and the totals are re-read from the database.
        refreshFragmentList();
        super.onResume();
    }

    @Override
    public void onRemoveItem(SItemListDataHolder itemData)
    {
        // Removing a cart item changes both the item rows and the total, so the whole list is
        // refilled.
        FillListView();
    }

    @Override
    public void onGroupItemClick(GroupDataHolder groupdata) {
        // Tapping a tile enters that group: it is pushed onto the breadcrumb unless already there,
        // and the search is cleared. Unlike the result path, the category filter is kept.
        selectedGroup = groupdata.displayName;
        if(!selectedGroups.contains(selectedGroup))
        {
            selectedGroups.add(selectedGroup);
        }
        etSearch.setText("");
        tvSelecGrpName.setText(selectedGroup);

        FillListView();
    }

    @Override
    public void onItemClick(SItemListDataHolder itemData) {
        // The entry screen receives the party, its tax status, the price list, the voucher type
        // and the tapped row's data.
        Intent intent = new Intent(this, UpdateItemXFieldDialogEntryActivity.class);

        // dbUtils.isXfSingleEntryView() also switches the details query to the consolidated form with total
        // objects.
        if(dbUtils.isXfSingleEntryView())
        {
            intent = new Intent(this, UpdateItemXFieldDialogForConsolidatedEntryActivity.class);
        }

        intent.putExtra("FROM", vchType);
        intent.putExtra("LID", LID);
        intent.putExtra("INTRASTATE", ledgerIntraSate);
        intent.putExtra("REGULARSTATUS", ledgerisRegular);
        intent.putExtra("TAXTTYPE", taxType);
        intent.putExtra("PRICELIST", priceList);
        intent.putExtra("VCHTYPE", vchType);
        intent.putExtra("DATA", itemData);
        startActivity(intent);
    }

    private void refreshFragmentList()
    {
        // The recent-order fragment is placed, and replaced on each resume, only when the user's
        // CSL setting is 1.
        if(userPermission.CSL ==1)getSupportFragmentManager().beginTransaction().replace(R.id.flRecentCustomerOrderList, CSLItemListFragment.newInstance(LID)).commit();
        FillListView();
    }

    /**
     * Rebuilds both cursors from the current selection fields, swaps them into the adapters and
     * refreshes the totals. SQL fragments are chosen by settings. The search pattern, group,
     * categories and several ids go through placeholders, and their order must match the argument
     * lists built at the end.
     */
    private void FillListView() {

        // With group-list mode on, the group name and tiles are hidden and items come from every
        // group.
        if (!Utils.getLastGroupListMode())
        {
            tvSelecGrpName.setVisibility(View.VISIBLE);
            lvGrpItems.setVisibility(View.VISIBLE);
        }
        else
        {
            tvSelecGrpName.setVisibility(View.GONE);
            lvGrpItems.setVisibility(View.GONE);
        }

        String CatClause = " ";
        ArrayList<String> catArgs = new ArrayList<String>();
        // Example: "Dairy','Bakery" splits into two values and yields " and im.Category in(?,?)",
        // while a single name gives in(?). The -1 limit keeps empty pieces, and each still gets
        // its own placeholder.
        if (!selectedCategory.equals("All"))
        {
            StringBuilder catPlaceholders = new StringBuilder();
            for (String cat : selectedCategory.split("','", -1))
            {
                if (catPlaceholders.length() > 0)
                    catPlaceholders.append(",");
                catPlaceholders.append("?");
                catArgs.add(cat);
            }
            CatClause = " and im.Category in(" + catPlaceholders + ")";
        }

        if(selectedFilter==null) selectedFilter = Utils.getDefaultSearchFieldFilter();

        // For the text "ab": Start With gives "ab%". End With gives "%ab", which also matches a
        // name of just "ab". Any gives "%ab%".
        // An empty search under Any gives "%%", which matches every non-null name.
        String parameter = "";
        switch (selectedFilter)
        {
            case "Start With":
                parameter = etSearch.getText().toString() + "%";
                break;

            case "End With":
                parameter = "%" + etSearch.getText().toString();
                break;

            default:
                parameter = "%" + etSearch.getText().toString() + "%";
        }

        // By default, tiles come from StockGroupMaster and items match their group on Parent.
        String itemTAble = "StockGroupMaster";
        String groupClause = " and Parent=? ";

        if (dbUtils.isCategoryAsGroup())
        {
            itemTAble = "StockCategoryMaster";
            groupClause = " and Category=? ";
        }

        // Group tiles are children of the current group whose names match the same search pattern.
        // Arguments are company, group, pattern. When dbUtils.isCategoryAsGroup() is true, tiles come from
        // StockCategoryMaster and items are filtered by Category instead of Parent.
        groupCr = db.rawQuery("SELECT ID as _id,ID,GroupName FROM " + itemTAble + " WHERE CompanyId=? and Parent=? and GroupName like ? Order by GroupName", new String[]{dbUtils.getCompanyId(), selectedGroup,parameter});

        // Default stock columns are the godown's closing quantities, or 0 when the item has no
        // stock row.
        String aclQtyClause = "ifnull(ism.ACLQty,0)";
        String clQtyClause = "ifnull(ism.CLQty,0)";
        String itemTAble1 = "SalesDetails";
        String itemTAble2 = "SalesMaster";
        String joinClause = " ";
        // By default, items with no positive closing quantity in either unit are hidden. This is
        // cleared when dbUtils.isNegativeStock() is true for sales, when dbUtils.isOrderNegStk() is true for orders, and
        // for any other voucher type.
        String stockCLQtyClause = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";


        // For sales, negative-stock mode lists every item. Otherwise, when editing a saved
        // voucher, that voucher's main and free quantities are added back. Example: closing 5 with
        // 3 plus 1 free on the bill gives CLQty1 9.
        if (vchType.equals("SALES"))
        {
            if(dbUtils.isNegativeStock())
            {
                clQtyClause = "ifnull(ism.CLQty,0)";
                stockCLQtyClause = "";
            }

            else if (isUpdate)
            {
                    aclQtyClause = "ifnull(ism.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";
                    clQtyClause = "ifnull(ism.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";
                    itemTAble1 = "SalesDetails";
                    itemTAble2 = "SalesMaster";
                    joinClause = " LEFT JOIN SalesDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";

                    // The summed subquery joins at most one row per item and company, so an item
                    // with several lines on the voucher appears once, with all its lines added
                    // back.
                    if(dbUtils.hasXQtyEntry() || permissions.MPLG==1)
                        joinClause = " LEFT JOIN (SELECT ItemID,CompanyId,SUM(ConvQty) as ConvQty,SUM(FConvQty) as FConvQty,SUM(AConvQty) as AConvQty,SUM(AFConvQty) as AFConvQty FROM SalesDetails WHERE MID=" + masterID + " GROUP BY ItemID,CompanyId) sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId ";

            }
        }
        else if (vchType.equals("SALEORDER"))
        {
            // Orders read the MLSTK stock columns and use the order tables, which the last-bill
            // rate and recent-count joins below also follow.
            aclQtyClause = "ifnull(ism.AMLSTKQty,0)";
            clQtyClause = "ifnull(ism.MLSTKQty,0)";
            itemTAble1 = "SalesOrderDetails";
            itemTAble2 = "SalesOrderMaster";

            // When isOrderNegStk() is true, every item is listed. Otherwise an edited order's own
            // quantities are added back, as for sales.
            if (dbUtils.isOrderNegStk())
            {
                stockCLQtyClause = "";
            }
            else if (isUpdate)
            {
                aclQtyClause = "ifnull(ism.AMLSTKQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";
                clQtyClause = "ifnull(ism.MLSTKQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";
                joinClause = " LEFT JOIN SalesOrderDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";
                if (dbUtils.hasXQtyEntry() || permissions.MPLG == 1)
                    joinClause = " LEFT JOIN (SELECT ItemID,CompanyId,SUM(ConvQty) as ConvQty,SUM(FConvQty) as FConvQty,SUM(AConvQty) as AConvQty,SUM(AFConvQty) as AFConvQty FROM SalesOrderDetails WHERE MID=" + masterID + " GROUP BY ItemID,CompanyId) sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId ";
            }
        }
        else
        {
            // Other voucher types list items regardless of stock, with the default columns and no
            // add-back.
            stockCLQtyClause = "";
        }

        //  ItemPrice
        String contains = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList=? COLLATE NOCASE and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";
        // The default price join binds the price list through a placeholder and keeps rows with
        // FromQty not above 0 and ToQty not below 0. priceListBound records that this placeholder
        // is present, so its argument is added.
        boolean priceListBound = true;


        // Here the rate comes from the party's earlier bills instead of ItemPrice. This join has
        // no placeholder, so priceListBound drops the PriceList argument. With a lone MAX, SQLite
        // takes the bare columns from the row holding the highest sd.MID for each company, item
        // and party.
        if (Utils.getApplicationFeatures().LBR == 1 && LID > 0)
        {
            priceListBound = false;
            // itemTAble1 and itemTAble2 select sales or order bills, so the party's last rate
            // comes from the same voucher kind.
            String itemPrice = "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit from " + itemTAble1 + " sd LEFT JOIN " + itemTAble2 + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)";
            contains = "LEFT JOIN " + itemPrice  + " ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID;
        }

        // By default the rate stays as stored, or 0 when no price row matched.
        String IPRateClause = "ifnull(ip.Rate,0)";

        // For tax-exclusive rates, the shown price adds IGST, plus CESS when permitted and KFC
        // under legacy rounding, then rounds to currencyNOD places. Example: Rate 100, IGST 18 and
        // CESS 2 give 120.00. This form has no ifnull, so an item with no price row gets a null
        // ipRate.
        if (dbUtils.getInclusiveRate().equals("No"))
        {
            String taxRate = "im.IGST";
            if (permissions.CESS == 1)
                taxRate += "+im.CESS";

            if (dbUtils.isLegacyRounding())
                taxRate += "+im.KFC";

            IPRateClause = "round((ip.Rate+(ip.Rate*(" + taxRate + ")/100))+0.00000000000009," + currencyNOD + ")";
        }

        // Utils builds the item-name condition from the trimmed text and match mode. It is ORed
        // with plain LIKE tests of name, code and alias against parameter, which uses the
        // untrimmed text.
        String searchClause = Utils.getReplaceSpecialCharacterForSearch("im.ItemName",etSearch.getText().toString().trim(), selectedFilter);

        // RecCount counts detail lines per item across at most the three newest bills of this
        // party in the current voucher kind. Items on none of those bills get no sdrc row.
        contains = contains + " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID FROM " + itemTAble2 + " WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + "  Order By _id desc limit 3) smm LEFT JOIN " + itemTAble1 + " sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";
        String recentClause = " ";

        // With Recent on, only items with a positive RecCount remain. A missing count is null, the
        // comparison is not true, and the row is dropped.
        if (swRecentItems.isChecked())
            recentClause = " and RecCount>0 ";

        String columnName = "Rate";
        String amtColumn = "TotalAmt";

        // When the list shows inclusive rates and rates are inclusive, each cart line's amount is
        // grossed up by all three tax columns and the rate comes from ERate. Example: TotalAmt 200
        // with IGST 18, CESS 0 and KFC 0 shows 236.
        if (dbUtils.isEListWithIncRate())
        {
            if (dbUtils.getInclusiveRate().equals("Yes"))
            {
                amtColumn = "Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + ")";
                columnName = "ERate";
            }
        }

        // Packs this party's ExtraQtyFieldsCart lines for each item into one JSON array string:
        // the inner query joins one object per line, and the outer query adds the brackets.
        // Example: two lines give '[{...},{...}]'. Items without cart lines get null details. Text
        // fields are quoted and numeric ones are inserted bare.
        String detailsClause = " LEFT JOIN (SELECT  CompanyId,LID,ItemID,'['||group_Concat(jsonObj)||']' as details FROM(SELECT efq.CompanyId,LID,ItemID,group_Concat('{\"XField\":\"'||XField||'\",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||" + columnName + "||',\"TotalAmt\":'||" + amtColumn + "||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"ERate\":'||ERate||',\"RateUnit\":\"'||RateUnit||'\",\"_id\":'||_id||',\"EDisc\":'||EDisc||',\"XFField\":\"'||XFField||'\",\"XFQty\":'||XFQty||',\"XFCount\":'||XFCount||',\"FConvQty\":'||FConvQty||',\"AFConvQty\":'||AFConvQty||'}') as  jsonObj FROM ExtraQtyFieldsCart efq LEFT JOIN ItemMaster i1 ON efq.ItemID=i1.ID and efq.CompanyId=i1.CompanyId GROUP BY efq.CompanyId,LID,ItemID) GROUP BY CompanyId,LID,ItemID) xqty on im.ID=xqty.ItemID  and im.CompanyId=xqty.CompanyId  AND xqty.LID=? ";

        // The consolidated view adds, through UNION ALL, one "Total " object per item marked
        // TotalStatus 1, while line objects carry TotalStatus 0. Its quantities add main and free
        // amounts, TotalAmt sums the lines, and Rate divides that sum by the summed main ConvQty.
        // Example: 2 at 100 and 3 at 50 give 150, quantity 5 and Rate 30.
        if (dbUtils.isXfSingleEntryView())
        {
            //For Grouping Consolidated
            String totalRateColumn = "round((SUM(TotalAmt)/SUM(ConvQty))+0.00000000000009," + currencyNOD + ")";
            String totalAmtColumn = "SUM(TotalAmt)";

            if (dbUtils.isEListWithIncRate())
            {
                if (dbUtils.getInclusiveRate().equals("Yes"))
                {
                    // The inclusive variant rounds each line's grossed-up amount before summing,
                    // in the same way as the per-line amtColumn, so the total agrees with the line
                    // amounts shown.
                    totalRateColumn = "round((SUM(Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + "))/SUM(ConvQty))+0.00000000000009," + currencyNOD + ")";
                    totalAmtColumn = "SUM(Round(TotalAmt*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + "))";
                }
            }

            detailsClause = " LEFT JOIN (SELECT  CompanyId,LID,ItemID,'['||group_Concat(jsonObj)||']' as details FROM ( SELECT efq.CompanyId,LID,ItemID,group_Concat('{\"XField\":\"'||XField||'\",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||" + columnName + "||',\"TotalAmt\":'||" + amtColumn + "||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"TotalStatus\":0'||',\"ERate\":'||ERate||',\"RateUnit\":\"'||RateUnit||'\",\"_id\":'||_id||',\"EDisc\":'||EDisc||',\"XFField\":\"'||XFField||'\",\"XFQty\":'||XFQty||',\"XFCount\":'||XFCount||',\"FConvQty\":'||FConvQty||',\"AFConvQty\":'||AFConvQty||'}') as  jsonObj FROM ExtraQtyFieldsCart efq LEFT JOIN ItemMaster i1 ON efq.ItemID=i1.ID and efq.CompanyId=i1.CompanyId  GROUP BY efq.CompanyId,LID,ItemID UNION ALL SELECT CompanyId,LID,ItemID,group_Concat('{\"XField\":\"Total \",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||Rate||',\"TotalAmt\":'||TotalAmt||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"TotalStatus\":1'||',\"ERate\":0'||',\"RateUnit\":\"\"'||',\"_id\":'||_id||',\"EDisc\":0'||',\"XFField\":\"\"'||',\"XFQty\":0'||',\"XFCount\":0'||',\"FConvQty\":0'||',\"AFConvQty\":0'||'}') as  jsonObj FROM ( SELECT  efq._id,efq.CompanyId,LID,ItemID,(ifnull(SUM(ConvQty),0)+ifnull(SUM(FConvQty),0)) as ConvQty,(ifnull(SUM(AConvQty),0)+ifnull(SUM(AFConvQty),0)) as AConvQty," + totalRateColumn + " as Rate," + totalAmtColumn + " as  TotalAmt,SUM(XQty) as  XQty,SUM(XCount) as XCount FROM ExtraQtyFieldsCart efq LEFT JOIN ItemMaster i2 ON efq.ItemID=i2.ID and efq.CompanyId=i2.CompanyId GROUP BY  efq.CompanyId,LID,ItemID ) GROUP BY CompanyId,LID,ItemID) GROUP BY CompanyId,LID,ItemID) xqty on im.ID=xqty.ItemID  and im.CompanyId=xqty.CompanyId  AND xqty.LID=? ";
        }

        // One row per item of the company with UpdateStatus 0 that matches the search. Each row
        // carries closing quantities, price, recent count, unit settings and the details string.
        // The stock, recent, group and category clauses then narrow the rows.
        String query = " SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC," + clQtyClause + " CLQty1," + IPRateClause + " ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit," + aclQtyClause + " ACLQty1,xqty.details,im.Unit as SBUnit,im.Unit as SFUnit,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(im.Excise,0) as Excise,ifnull(XFieldApplicable,'No') as XFieldApplicable,ifnull(XFieldMainUnitName,'') as XFieldMainUnitName,ifnull(XFieldAlterUnit,'') as XFieldAlterUnit,ifnull(XFieldMUValue,0) as XFieldMUValue,ifnull(XFieldConversion,1) as XFieldConversion,ifnull(XFieldCoversionUnit,im.FirstUnit) as XFieldCoversionUnit,ifnull(XFieldWidth,1.0) as XFieldWidth,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName FROM ItemMaster im LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE " + joinClause + contains + detailsClause + " WHERE  im.CompanyID=? AND im.UpdateStatus=0 and (" + searchClause + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) " + stockCLQtyClause+ recentClause + "  " + groupClause + CatClause + " Order by im.ItemName";

        // Arguments follow placeholder order in the SQL: godown in the stock join, the price list
        // only when bound, LID in the details join, company in WHERE, then the three LIKE
        // patterns.
        ArrayList<String> queryArgs = new ArrayList<String>();
        queryArgs.add(dbUtils.getGodown());
        if (priceListBound)
            queryArgs.add(String.valueOf(priceList));
        queryArgs.add(String.valueOf(LID));
        queryArgs.add(dbUtils.getCompanyId());
        queryArgs.add(parameter);
        queryArgs.add(parameter);
        queryArgs.add(parameter);

        // groupQueryArgs places the group before the categories, matching groupClause before
        // CatClause. queryArgs leaves the group out for the query that has no groupClause.
        ArrayList<String> groupQueryArgs = new ArrayList<String>(queryArgs);
        groupQueryArgs.add(selectedGroup);
        groupQueryArgs.addAll(catArgs);
        queryArgs.addAll(catArgs);

        // Without group-list mode, items are limited to the current group.
        if(!Utils.getLastGroupListMode())
            cursor = db.rawQuery(query, groupQueryArgs.toArray(new String[0]));

        // With group-list mode on, the cursor comes from the same query without groupClause,
        // so items of every group show. The grouped query above is then skipped.
        if(Utils.getLastGroupListMode())
        {
             query = " SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC," + clQtyClause + " CLQty1," + IPRateClause + " ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit," + aclQtyClause + " ACLQty1,xqty.details,im.Unit as SBUnit,im.Unit as SFUnit,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(im.Excise,0) as Excise,ifnull(XFieldApplicable,'No') as XFieldApplicable,ifnull(XFieldMainUnitName,'') as XFieldMainUnitName,ifnull(XFieldAlterUnit,'') as XFieldAlterUnit,ifnull(XFieldMUValue,0) as XFieldMUValue,ifnull(XFieldConversion,1) as XFieldConversion,ifnull(XFieldCoversionUnit,im.FirstUnit) as XFieldCoversionUnit,ifnull(XFieldWidth,1.0) as XFieldWidth,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName FROM ItemMaster im LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE " + joinClause + contains + detailsClause + " WHERE  im.CompanyID=? AND im.UpdateStatus=0 and (" + searchClause + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) " + stockCLQtyClause+ recentClause + CatClause + "  Order by im.ItemName";
             cursor = db.rawQuery(query, queryArgs.toArray(new String[0]));
        }

        // The first fill creates the tile adapter with its cursor, and later fills post a cursor
        // swap to the view's queue.
        if (gadapter == null)
        {
            gadapter = new GroupNameListRecycleAdapter(this, groupCr);
            gadapter.setOnItemDetailsListner(this);
            lvGrpItems.setAdapter(gadapter);
        }
        else
        {
            // A final local copy pins this fill's cursor, because another fill may reassign the
            // field before the posted task runs.
            final Cursor postedGroupCr = groupCr;
            lvGrpItems.post(new Runnable() {
                @Override
                public void run()
                {
                    gadapter.changeCursor(postedGroupCr);
                    lvGrpItems.invalidate();
                }
            });
        }

        if (adapter == null)
        {
            // The party, tax, price-list and voucher context is given to the adapter only at
            // creation, and later fills swap only its cursor.
            adapter = new XFieldDialogEntryItemListRecycleAdapter(this, cursor, LID, ledgerIntraSate, ledgerisRegular, taxType, priceList, vchType);
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        }
        else
        {
            final Cursor postedCursor = cursor;
            lvItems.post(new Runnable() {
                @Override
                public void run()
                {
                    adapter.changeCursor(postedCursor);
                    lvItems.invalidate();
                }
            });
        }

        // Each refill also re-reads the totals, since the list changes may follow cart changes.
        updateTotalField();
    }

    /**
     * Shows the cart total and line count for this party and company, taken from ItemDetailsCart.
     */
    private void updateTotalField()
    {
        double totalamountSum = 0;
        int CartItemCount=0;
        // Only the first column, the unrounded sum, is read. The count is of cart rows, not of
        // quantities.
        Cursor tcur = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) subTotal2  FROM ItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE  WHERE  ic.PartyID=?  and ic.CompanyID=? ", new String[]{dbUtils.getGodown(), String.valueOf(LID),dbUtils.getCompanyId()});
        Cursor CartItemcursor = db.rawQuery("SELECT COUNT(*) FROM ItemDetailsCart ic WHERE  ic.PartyID=? AND ic.CompanyID=? ", new String[]{String.valueOf(LID),dbUtils.getCompanyId()});

        if (tcur != null)
        {
            if (tcur.getCount() > 0)
            {
                tcur.moveToPosition(0);
                totalamountSum = tcur.getDouble(0);
            }

            tcur.close();
        }

        if (CartItemcursor != null)
        {
            if (CartItemcursor.getCount() > 0)
            {
                CartItemcursor.moveToPosition(0);
                CartItemCount = CartItemcursor.getInt(0);
            }
            CartItemcursor.close();
        }

        // Example: currencyNOD 2 and a total of 12.5 show "12.50".
        tvAmount.setText(String.format("%." + currencyNOD + "f", totalamountSum));
        tvItemCount.setText(String.valueOf(CartItemCount));
    }

    @Override
    public void onClick(View v)
    {
        if (v == btnGotoEntry)
        {
            // The entry button closes this screen and returns to the activity that started it.
            finish();
        }
        else if (v == tvSelecGrpName)
        {
            // Both labels open GroupListingActivity through the same launcher, and the returned
            // FILTER extra decides which branch handles the result.
            Intent intent = new Intent(this, GroupListingActivity.class);
            intent.putExtra("FILTER", "ITEMGROUPLIST");
            activityResultforGroupList.launch(intent);
        }
        else if (v == tvSelecedCategory)
        {
            Intent intent = new Intent(this, GroupListingActivity.class);
            intent.putExtra("FILTER", "ITEMCATEGORYLIST");
            // The category picker receives the group mode and the current group.
            intent.putExtra("GROUPMODE", Utils.getLastGroupListMode());
            intent.putExtra("GROUPNAME", selectedGroup);
            activityResultforGroupList.launch(intent);
        }
        else if(v==btnClear)
        {
            etSearch.setText("");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId())
        {
            case R.id.swGroupItem:
                // Group-list mode is stored because FillListView and the category picker read the
                // stored value. Changing it also resets the category to All.
                Utils.setLastGroupListMode(isChecked);
                selectedCategory = "All";
                tvSelecedCategory.setText("Cat : " + selectedCategory);
                FillListView();
                break;

            case R.id.swRecentItems:
                FillListView();
                break;
        }
    }

    //for Spinner
    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id)
    {
        if (parentView.getId() == R.id.spinnerFilter)
        {
            // The shown label becomes selectedFilter and must match one of the switch cases in
            // FillListView.
            selectedFilter = ((TextView) selectedItemView).getText().toString().trim();
            FillListView();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView)
    {
        if (parentView.getId() == R.id.spinnerFilter)
        {
            // If the spinner loses its selection, it is put back to the stored default mode.
            spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
        }

    }
}
