/*
 * Lists stock items for one party's voucher so items can be picked into that party's cart, with
 * browsing by stock group or category, search, a category filter, a recent-items switch and a
 * running cart total. FillListView is the hub: it builds SQL from the voucher type, stock and
 * price settings and the current filters, queries the group tiles and the items, hands both
 * cursors to their adapters and refreshes the totals. Browsing state is a stack of group names,
 * pushed by tile taps and chooser results and popped by Back. Search edits, switches, spinner
 * picks, chooser results, cart removals and onResume all reload through FillListView.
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
import com.velletec.pos.sale.adapters.newmpos.DialogEntryItemListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.GroupNameListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.GroupDataHolder;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.fragment.CSLItemListFragment;
import com.velletec.pos.sale.helper.Utils;

import java.util.ArrayList;
import java.util.LinkedList;

public class AddSalesGroupWiseDialogEntryItemListNewActivity extends BaseActivity implements DialogEntryItemListRecycleAdapter.OnCartDetailsListner, View.OnClickListener, Switch.OnCheckedChangeListener, GroupNameListRecycleAdapter.OnItemDetailsListner, AdapterView.OnItemSelectedListener {
    /**
     * Party id from the "LID" extra; it scopes every cart read and write, and with LBR enabled a
     * value above 0 switches pricing to the party's own last rates.
     */
    private int LID = 0;
    private String LNAME = "", sMode = "";
    private String priceList = "";

    private EditText etSearch;
    private RecyclerView lvItems;
    private TextView tvAmount, tvItemCount, tvSelecGrpName;
    private RecyclerView lvGrpItems;
    private View btnGotoEntry;
    private Switch swGroupItem;
    private Switch swRecentItems;
    private View btnClear;
    private TextView tvSelecedCategory;

    /**
     * Both flags come from dbUtils once in onCreate and are only passed on to the item adapter and
     * the edit screen.
     */
    private boolean ledgerIntraSate, ledgerisRegular;
    private String taxType;
    /**
     * Group whose children are listed; always equals the last entry of selectedGroups after a push
     * or a Back pop.
     */
    private String selectedGroup;
    private Cursor itemCursor = null;
    private Cursor groupCr = null;
    private String vchType = "SALES";
    /**
     * Navigation stack of group names, seeded with "Primary"; Back pops it until one entry is
     * left, then closes the screen.
     */
    private LinkedList<String> selectedGroups;
    private String lastSelectedGroup;
    /**
     * "All" means no category condition; otherwise a single name, or a pre-quoted list when
     * categorySelection is true.
     */
    private String selectedCategory;
    /**
     * True when selectedCategory holds several names already escaped for inlining in the SQL;
     * false when it is one name bound as a parameter.
     */
    private boolean categorySelection;
    private GroupNameListRecycleAdapter gadapter;
    private DialogEntryItemListRecycleAdapter adapter;
    private ApplicationPermissions permissions;
    private UserMenuSettings userPermission;
    /**
     * Decimal places used both in SQL round() calls and in the total's format string; 2 until
     * onCreate reads the setting.
     */
    private int currencyNOD = 2;
    /**
     * These exact strings are what FillListView switches on, since the spinner's shown text
     * becomes selectedFilter.
     */
    private String[] filterMenu = new String[]{"Any", "Start With", "End With"};
    private Spinner spinnerFilter;
    private String selectedFilter;
    private ArrayAdapter<String> adapterFilter;
    /**
     * With isUpdate set, masterID names the voucher being edited so its own quantities count back
     * into available stock.
     */
    private boolean isUpdate;
    private int masterID;

    /**
     * Enabled from construction, so it replaces the default Back action for the whole life of the
     * screen.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // First Back only clears a non-empty search; the text watcher then reloads the list.
            if (etSearch.getText().toString().trim().length() > 0) {
                etSearch.setText("");
            } else {
                // Pops one level: the current group is dropped, its parent becomes selected and
                // the category filter resets to "All" before reloading.
                if (selectedGroups.size() > 1) {
                    lastSelectedGroup = selectedGroups.getLast();
                    selectedGroups.remove(selectedGroups.size() - 1);
                    selectedGroup = selectedGroups.getLast();
                    tvSelecGrpName.setText(selectedGroup);
                    selectedCategory = "All";
                    tvSelecedCategory.setText("Cat : " + selectedCategory);
                    FillListView();
                } else {
                    finish();
                }
            }

        }
    };
    /**
     * Receives the pick from GroupListingActivity for both the group chooser and the category
     * chooser, told apart by the "FILTER" extra sent back.
     */
    ActivityResultLauncher<Intent> activityResultforGroupList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                String filterFor = data.getStringExtra("FILTER");
                switch (filterFor) {
                    // Any FILTER other than ITEMCATEGORYLIST is handled as a group pick; ID 0 maps
                    // to the root "Primary".
                    default:
                        selectedGroup = data.getIntExtra("ID", 0) == 0 ? "Primary" : data.getStringExtra("NAME").trim();
                        // A group already on the stack is not pushed again, and the category
                        // filter then keeps its current value.
                        if (!selectedGroups.contains(selectedGroup)) {
                            selectedGroups.add(selectedGroup);
                            selectedCategory = "All";
                            tvSelecedCategory.setText("Cat : " + selectedCategory);
                        }
                        etSearch.setText("");
                        tvSelecGrpName.setText(selectedGroup);
                        break;
                    case "ITEMCATEGORYLIST":
                        // A negative ID marks a multi-pick; for example incoming Tea','Men's
                        // becomes Tea','Men''s, which later sits inside in('...') as two names.
                        if (data.getIntExtra("ID", 0) < 0) {
                            // names joined by ',' go into the SQL text: their quotes are doubled, the separators kept
                            selectedCategory = data.getStringExtra("NAME").trim().replace("'", "''").replace("'',''", "','");
                            categorySelection = true;
                            etSearch.setText("");
                            tvSelecedCategory.setText("Cat : Selected");
                        } else {
                            // ID 0 means "All", which drops the category condition entirely.
                            selectedCategory = data.getIntExtra("ID", 0) == 0 ? "All" : data.getStringExtra("NAME").trim();
                            categorySelection = false;
                            etSearch.setText("");
                            tvSelecedCategory.setText("Cat : " + selectedCategory);
                        }
                        break;
                }
                // Reached only for RESULT_OK; a cancelled chooser leaves filters and list
                // untouched.
                FillListView();
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newmpos_activity_sales_groupwise_dialogentryitemlist);

        // dbUtils and db are inherited fields; they must be set here before any query below runs.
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

        // The extras must be read before these lookups, which depend on LID, LNAME and sMode.
        ledgerIntraSate = dbUtils.isPartyStateValid(LID, LNAME, sMode);
        ledgerisRegular = dbUtils.hasPartyGstin(LID, LNAME);
        taxType = "NA";

        taxType = Utils.gettaxType().trim();
        // Needs either a party id or a name; with neither the screen reports an error and closes.
        if (LID == 0 && LNAME.trim().isEmpty()) {
            Utils.showToast("Internal Error", 1);
            finish();
        }

        // The stack starts at the root group so Back has a floor entry that is never popped.
        selectedGroup = "Primary";
        selectedGroups = new LinkedList<String>();
        selectedGroups.add(selectedGroup);
        selectedCategory = "All";

        //find resources

        etSearch = findViewById(R.id.et_query_search_box);
        lvItems = findViewById(R.id.rv_items_details);
        lvGrpItems = findViewById(R.id.rlv_stock_group);
        tvSelecGrpName = findViewById(R.id.tv_fabric_width);
        tvAmount = findViewById(R.id.tv_amount);
        tvItemCount = findViewById(R.id.tv_countitem);
        btnGotoEntry = findViewById(R.id.fabMain);
        swGroupItem = findViewById(R.id.fabMain_sw_groupItem);
        swRecentItems = findViewById(R.id.fabMain_sw_recentItems);
        tvSelecedCategory = findViewById(R.id.tv_fabricModel);
        btnClear = findViewById(R.id.btn_search_clear);
        spinnerFilter = findViewById(R.id.spinnerFilter);
        adapterFilter = new ArrayAdapter<String>(this, R.layout.supportsimpledropdown, filterMenu);
        spinnerFilter.setAdapter(adapterFilter);
        // Starts the spinner on the saved default filter, looked up by its text in filterMenu.
        spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));

        spinnerFilter.setVisibility(Utils.getisSearchFieldFilter() ? View.VISIBLE : View.GONE);

        //chk for menu view
        if (!dbUtils.isCategoryAsGroup() && dbUtils.isCategoryFilter()) {
            // The category label shows only when categories are used as a filter and not as the
            // group tree itself.
            tvSelecedCategory.setVisibility(View.VISIBLE);
        }

        tvSelecGrpName.setText(selectedGroup);
        tvSelecedCategory.setText("Cat : " + selectedCategory);

        lvItems.setLayoutManager(new LinearLayoutManager(this));
        // Group tiles are laid out two per row in a vertical staggered grid.
        lvGrpItems.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        //add decoration
        lvItems.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The clear button is visible only while the search holds non-blank text; every
                // edit also reloads both lists.
                if (editable.toString().trim().length() > 0) {
                    btnClear.setVisibility(View.VISIBLE);
                } else {
                    btnClear.setVisibility(View.GONE);
                }
                FillListView();
            }
        });

        // Restored before the listener is attached on the lines below, so this does not fire
        // onCheckedChanged.
        swGroupItem.setChecked(Utils.getLastGroupListMode());
        FillListView();

        //BUTTONS
        btnGotoEntry.setOnClickListener(this);
        tvSelecGrpName.setOnClickListener(this);
        tvSelecedCategory.setOnClickListener(this);
        swGroupItem.setOnCheckedChangeListener(this);
        swRecentItems.setOnCheckedChangeListener(this);
        btnClear.setOnClickListener(this);
        spinnerFilter.setOnItemSelectedListener(this);

        // Registered with this activity as owner, so the callback is tied to its lifecycle.
        getOnBackPressedDispatcher().addCallback(this, callback);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both cursors are left open while their adapters show them, so they are closed only here.
        if (itemCursor != null) {
            itemCursor.close();
        }
        if (groupCr != null) {
            groupCr.close();
        }
        // Stores an empty list as the last category list so a later screen does not inherit this
        // session's picks.
        ArrayList<String> cate = new ArrayList<String>();
        cate.clear();
        Utils.setLastCategoryList(cate);
    }

    private void FillListView() {
        // In all-items mode the group tiles and group name are hidden and items are not limited to
        // one group.
        if (!Utils.getLastGroupListMode()) {
            tvSelecGrpName.setVisibility(View.VISIBLE);
            lvGrpItems.setVisibility(View.VISIBLE);
        } else {
            tvSelecGrpName.setVisibility(View.GONE);
            lvGrpItems.setVisibility(View.GONE);
        }

        // Until the spinner reports a pick, the saved default filter is used.
        selectedFilter = selectedFilter == null ? Utils.getDefaultSearchFieldFilter() : selectedFilter;

        String searchKEY = "";
        // Builds the LIKE pattern; for search "tea", Start With gives "tea%", End With gives
        // "%tea", and Any (default) gives "%tea%".
        switch (selectedFilter) {
            case "Start With":
                searchKEY = etSearch.getText().toString() + "%";
                break;
            case "End With":
                searchKEY = "%" + etSearch.getText().toString();
                break;
            default:
                searchKEY = "%" + etSearch.getText().toString() + "%";
                break;
        }
        String wheregrpCatText = " ";
        boolean categoryArg = false;
        // A multi-pick is inlined as an in(...) list of quoted names; a single name goes in as the
        // last bound argument.
        if (!selectedCategory.equals("All")) {
            if (categorySelection) {
                wheregrpCatText = " and im.Category in('" + selectedCategory + "')";
            } else {
                wheregrpCatText = " and im.Category in(?)";
                categoryArg = true;
            }
        }

        // By default only items with stock in the main or alternate unit are listed; the branches
        // below drop this when negative stock is allowed or for other voucher types.
        String addiFilter = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
        String LBRField = "";
        String AvailbleColumn = "ifnull(ism.CLQty,0)";
        String AAvailbleColumn = "ifnull(ism.ACLQty,0)";
        String vTypeTable = "SalesDetails";
        String vTypeMTable = "SalesMaster";

        // Only SALES and SALEORDER apply stock rules; any other voucher type lists every item
        // regardless of stock.
        if (vchType.equals("SALES")) {
            if (dbUtils.isNegativeStock()) {
                LBRField = "";
                addiFilter = "";
            } else {
                LBRField = " ";
                // When editing a saved voucher, its own lines are joined back so their quantities
                // count as available; for example CLQty 0 with 5 already on the voucher gives
                // CLQty1 5, which still passes the stock filter.
                if (isUpdate) {
                    LBRField = " LEFT JOIN SalesDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";
                    AvailbleColumn = "ifnull(ism.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";
                    AAvailbleColumn = "ifnull(ism.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";

                }

            }
        } else if (vchType.equals("SALEORDER")) {
            // Sale orders read their history from the order tables, which also feed the LBR rates
            // and the recent-items join below.
            vTypeTable = "SalesOrderDetails";
            vTypeMTable = "SalesOrderMaster";
            // Orders measure stock with the MLSTKQty columns; with negative order stock allowed,
            // no filter is applied but those columns still fill CLQty1.
            if (dbUtils.isOrderNegStk()) {
                LBRField = "";
                addiFilter = "";
                AvailbleColumn = "ifnull(ism.MLSTKQty,0)";
                AAvailbleColumn = "ifnull(ism.AMLSTKQty,0)";

            } else {
                LBRField = " ";
                if (isUpdate) {
                    LBRField = " LEFT JOIN SalesOrderDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";
                    AvailbleColumn = "ifnull(ism.MLSTKQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";
                    AAvailbleColumn = "ifnull(ism.AMLSTKQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";
                } else {
                    AvailbleColumn = "ifnull(ism.MLSTKQty,0)";
                    AAvailbleColumn = "ifnull(ism.AMLSTKQty,0)";
                }
            }
        } else {
            LBRField = "";
            addiFilter = "";
        }
        // Price rows come from the chosen price list, matched without case, limited to slabs that
        // cover a quantity of 0 (both bounds 0 or spanning 0).
        String RTSTEMPLATE = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PriceList=? COLLATE NOCASE and " +
                "(FromQty=0 or FromQty <=" + 0 + ") And (ToQty=0 Or ToQty >=" + 0 + ") ";
        boolean priceListArg = true;

        // With LBR on and a real party, rates come from the party's earlier lines grouped per
        // item, and the price-list placeholder disappears, so its bound argument must be left out
        // too.
        if (Utils.getApplicationFeatures().LBR == 1) {
            if (LID > 0) {
                priceListArg = false;
                //check LBR
                RTSTEMPLATE = "LEFT JOIN (Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit " +
                        " from " + vTypeTable + " sd LEFT JOIN " + vTypeMTable + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)" +
                        " ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID;
            }
        }

        String ItemRateColumn = "";
        // When rates are exclusive, ipRate is grossed up by tax; for example rate 100 with IGST 18
        // and CESS 1 gives 100+100*19/100 = 119, rounded to currencyNOD places.
        if (dbUtils.getInclusiveRate().equals("No")) {
            String GSTColumn = "im.IGST";
            if (permissions.CESS == 1) {
                GSTColumn = GSTColumn + "+im.CESS";
            }
            // The tiny constant nudges values stored just below a half upward so round() does not
            // drop them.
            ItemRateColumn = "round((ip.Rate+(ip.Rate*(" + (dbUtils.isLegacyRounding() ? GSTColumn + "+im.KFC" : GSTColumn) + ")/100))+0.00000000000009," + currencyNOD + ")";
        } else
            ItemRateColumn = "ifnull(ip.Rate,0)";

        String sParentField, sGCategory;
        sParentField = " and Parent=? ";
        // When categories act as groups, the tiles come from the category table and items are
        // matched on Category instead of Parent.
        if (dbUtils.isCategoryAsGroup()) {
            sParentField = " and Category=? ";
            sGCategory = "StockCategoryMaster";
        } else {
            // The group query lists children of selectedGroup whose names match the same search
            // pattern, so searching filters the tiles too.
            sGCategory = "StockGroupMaster";
        }
        //GET GROUPLIST
        groupCr = db.rawQuery("SELECT ID as _id,ID,GroupName FROM " + sGCategory + " WHERE CompanyId=? and Parent=? and GroupName like ? Order by GroupName",
                new String[]{dbUtils.getCompanyId(), selectedGroup, searchKEY});

        // This search condition is OR-ed with LIKE tests on name, code and Aleas, so an item
        // matches if any of them does.
        String itemwhereText = Utils.getReplaceSpecialCharacterForSearch("im.ItemName", etSearch.getText().toString().trim(), selectedFilter);
        // count of each item in the party's last three vouchers
        String srJoin = " LEFT JOIN (" +
                "Select sdd.companyId,sdd.itemID,Count(1) as RecCount  from (SELECT _id,companyId,PartyID " +
                "FROM " + vTypeMTable + " " +
                "WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + " " +
                " Order By _id desc limit 3) smm LEFT JOIN " + vTypeTable + " sdd " +
                "on smm.CompanyId=sdd.companyId and smm._id=sdd.MID " +
                " GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";

        // The recent-items switch keeps only items that appeared at least once in the counted
        // vouchers.
        String recentQuery = swRecentItems.isChecked() ? " and RecCount>0 " : " ";

        String mtplyWithQty = "";
        String STotalAMT = "", SRate = "";
        // When the list shows tax-inclusive rates, the cart total is grossed up; for example
        // TotalAMT 200 with IGST 12 and no CESS or KFC gives 224.
        if (dbUtils.isEListWithIncRate() && (dbUtils.getInclusiveRate().equals("Yes"))) {
            mtplyWithQty = "ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100";

            mtplyWithQty = "Round(" + mtplyWithQty + "+0.00000000000009," + currencyNOD + ")";
            STotalAMT = mtplyWithQty;
            SRate = "ifnull(ic.ERate,0)";
        } else {
            SRate = "ifnull(ic.Rate,0)";
            mtplyWithQty = "ifnull(ic.TotalAMT,0)";
            STotalAMT = mtplyWithQty;
        }

        // Each cart column defaults through ifnull, so items not yet in the party's cart still
        // appear with zero quantities and amounts.
        String query = " SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit," + SRate + " Rate,ifnull(ic.Qty,0) Qty,(" + AvailbleColumn + ") CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc," + STotalAMT + " TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt," + (ItemRateColumn) + " ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit, " +
                "ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit," +
                "ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit,(" + AAvailbleColumn + ") ACLQty1,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit," +
                "ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(im.Excise,0) as Excise,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName" +
                " FROM ItemMaster im LEFT JOIN ItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=?" +
                " LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId " +
                " AND godown=? COLLATE NOCASE " + LBRField + RTSTEMPLATE + srJoin +
                " WHERE  im.CompanyID=?" +
                " AND im.UpdateStatus=0 and (" + itemwhereText + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) " + addiFilter + recentQuery + sParentField + wheregrpCatText +
                " Order by im.ItemName";

        // Bind order must follow the placeholders in the SQL: party, godown, price list (only when
        // used), company, then the three LIKE patterns.
        ArrayList<String> baseArgs = new ArrayList<String>();
        baseArgs.add(String.valueOf(LID));
        baseArgs.add(dbUtils.getGodown());
        if (priceListArg) {
            baseArgs.add(String.valueOf(priceList));
        }
        baseArgs.add(dbUtils.getCompanyId());
        baseArgs.add(searchKEY);
        baseArgs.add(searchKEY);
        baseArgs.add(searchKEY);

        // The grouped query adds the parent or category value after the shared arguments, then the
        // single category name when one is bound.
        ArrayList<String> itemArgs = new ArrayList<String>(baseArgs);
        itemArgs.add(selectedGroup);
        if (categoryArg) {
            itemArgs.add(selectedCategory);
        }
        String[] param = itemArgs.toArray(new String[0]);
        // In grouped mode the item cursor comes from the query filtered by selectedGroup.
        if (!Utils.getLastGroupListMode()) {
            itemCursor = db.rawQuery(query, param);
        }

        // In all-items mode the group argument is left out because this SQL has no parent
        // placeholder.
        if (Utils.getLastGroupListMode()) {
            // same query without the parent condition
            query = " SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit," + SRate + " Rate,ifnull(ic.Qty,0) Qty,(" + AvailbleColumn + ") CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc," + STotalAMT + " TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt," + (ItemRateColumn) + " ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission,ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate,ifnull(ic.ServerMId,0) as ServerMId,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit, " +
                    "ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit," +
                    "ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) as AFConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit,(" + AAvailbleColumn + ") ACLQty1,ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit," +
                    "ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,ifnull(im.Excise,0) as Excise,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName" +
                    " FROM ItemMaster im LEFT JOIN ItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=?" +
                    " LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId AND godown=? COLLATE NOCASE " + LBRField + RTSTEMPLATE + srJoin +
                    " WHERE  im.CompanyID=?" +
                    " AND im.UpdateStatus=0 and (" + itemwhereText + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) " + addiFilter + recentQuery + wheregrpCatText +
                    " Order by im.ItemName";
            ArrayList<String> allArgs = new ArrayList<String>(baseArgs);
            if (categoryArg) {
                allArgs.add(selectedCategory);
            }
            param = allArgs.toArray(new String[0]);
            itemCursor = db.rawQuery(query, param);
        }


        // Adapters are created on the first load; later loads swap in the new cursors instead.
        if (gadapter == null) {
            gadapter = new GroupNameListRecycleAdapter(this, groupCr);
            gadapter.setOnItemDetailsListner(this);
            lvGrpItems.setAdapter(gadapter);
        } else {
            // Cursor swaps are posted to run on the view's message queue; the final locals pin the
            // cursor built in this call even if the fields change before the post runs.
            final Cursor newGroupCr = groupCr;
            lvGrpItems.post(new Runnable() {
                @Override
                public void run() {
                    gadapter.changeCursor(newGroupCr);
                    lvGrpItems.invalidate();
                }
            });

        }

        if (adapter == null) {
            adapter = new DialogEntryItemListRecycleAdapter(this, itemCursor, LID, ledgerIntraSate, ledgerisRegular, taxType, priceList, vchType);
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        } else {
            final Cursor newItemCursor = itemCursor;
            lvItems.post(new Runnable() {
                @Override
                public void run() {
                    adapter.changeCursor(newItemCursor);
                    lvItems.invalidate();
                }
            });

        }

        // Totals are recomputed on every reload, so cart changes made through the list show
        // immediately.
        updateTotalField();
    }

    private void refreshFragmentList() {
        // When the CSL setting is on, the cart fragment is rebuilt for this party before the list
        // reloads.
        if (userPermission.CSL == 1) {
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_cart_items, CSLItemListFragment.newInstance(LID)).commit();
        }
        FillListView();

    }

    private void updateTotalField() {
        // Sums this party's cart rows for the current company; the stock join is filtered on the
        // current godown.
        Cursor cartSumcr = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) subTotal2  FROM ItemDetailsCart ic LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId " +
                " AND godown=? COLLATE NOCASE  WHERE  ic.PartyID=? " +
                " and ic.CompanyID=? ", new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
        Cursor cartcountcr = db.rawQuery("SELECT COUNT(*) FROM ItemDetailsCart ic WHERE  ic.PartyID=? " +
                " AND ic.CompanyID=? ", new String[]{String.valueOf(LID), dbUtils.getCompanyId()});


        // With no rows the total and count stay 0.
        double subTot = 0;
        int countItem = 0;
        if (cartSumcr != null) {
            if (cartSumcr.getCount() > 0) {
                cartSumcr.moveToPosition(0);
                subTot = cartSumcr.getDouble(0);
            }
            cartSumcr.close();
        }
        if (cartcountcr != null) {
            if (cartcountcr.getCount() > 0) {
                cartcountcr.moveToPosition(0);
                countItem = cartcountcr.getInt(0);
            }
            cartcountcr.close();
        }


        // For example, with currencyNOD 2 and a sum of 119.5 the label shows "119.50".
        tvAmount.setText(String.format("%." + currencyNOD + "f", subTot));
        tvItemCount.setText(String.valueOf(countItem));
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.fabMain_sw_groupItem:
                // The mode is stored through Utils, so FillListView and the next visit both read
                // it; switching mode also resets the category filter.
                Utils.setLastGroupListMode(b);
                selectedCategory = "All";
                tvSelecedCategory.setText("Cat : " + selectedCategory);
                FillListView();
                break;
            case R.id.fabMain_sw_recentItems:
                FillListView();
                break;
        }

    }

    @Override
    public void onClick(View view) {
        // Returning to entry just closes this screen; cart changes are already in the database.
        if (view == btnGotoEntry) {
            finish();
        } else if (view == tvSelecGrpName) {
            Intent intent = new Intent(this, GroupListingActivity.class);
            intent.putExtra("FILTER", "ITEMGROUPLIST");
            activityResultforGroupList.launch(intent);
        } else if (view == tvSelecedCategory) {
            // The category chooser gets the current mode and group so it can offer the matching
            // categories.
            Intent intent = new Intent(this, GroupListingActivity.class);
            intent.putExtra("FILTER", "ITEMCATEGORYLIST");
            intent.putExtra("GROUPMODE", Utils.getLastGroupListMode());
            intent.putExtra("GROUPNAME", selectedGroup);
            activityResultforGroupList.launch(intent);
        } else if (view == btnClear) {
            etSearch.setText("");
        }
    }

    @Override
    public void onGroupItemClick(GroupDataHolder item) {
        // A tapped tile becomes the current group and goes on the stack, unless that name is
        // already there.
        selectedGroup = item.displayName;
        if (!selectedGroups.contains(selectedGroup)) {
            selectedGroups.add(selectedGroup);
        }
        etSearch.setText("");
        tvSelecGrpName.setText(selectedGroup);
        FillListView();
    }

    @Override
    public void onItemClick(SItemListDataHolder item) {
        // Editing happens in a separate screen; this list reloads in onResume when that screen
        // returns.
        Intent intent = new Intent(this, UpdateItemDialogEntryActivity.class);
        intent.putExtra("FROM", vchType);
        intent.putExtra("LID", LID);
        intent.putExtra("INTRASTATE", ledgerIntraSate);
        intent.putExtra("REGULARSTATUS", ledgerisRegular);
        intent.putExtra("TAXTTYPE", taxType);
        intent.putExtra("PRICELIST", priceList);
        intent.putExtra("VCHTYPE", vchType);
        intent.putExtra("DATA", item);
        startActivity(intent);
    }

    @Override
    public void onRemoveItem(SItemListDataHolder data) {
        // Removes the item's cart row for this party and company before any scheme cleanup.
        MRApplication.db.delete("ItemDetailsCart", "PartyID=? and ItemID=? and CompanyId=?", new String[]{String.valueOf(LID), String.valueOf(data.ItemId), dbUtils.getCompanyId()});

        // With free-item schemes, the linked free item's row is removed only when it has no
        // entered or free quantity of its own.
        if (dbUtils.isFreeItemScheme()) {
            db.delete("ItemDetailsCart", "PartyID=? And CompanyId=? and ItemId=? and EQty<=0.0 and EFQty<=0.0",
                    new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(dbUtils.getSchemeItemId(LID, data.ItemId))});
            //delete scheme items of this item from cart
            db.delete("SchemeDetailsCart", "PartyID=? And CompanyId=? and SchemeFor=?",
                    new String[]{String.valueOf(LID), dbUtils.getCompanyId(), String.valueOf(data.ItemId)});

            //Add empty cart item to keep the ledger in the cart
            if (dbUtils.hasSchemeInCart(LID, data.ItemId, 0)) {
                // The placeholder row keeps the item with zero amounts so its remaining scheme
                // link stays in the cart.
                ContentValues values = new ContentValues();
                values.clear();
                values.put("CompanyId", dbUtils.getCompanyId());
                values.put("PartyID", LID);
                values.put("ItemId", data.ItemId);
                values.put("EQty", 0.0);
                values.put("ERate", 0.0);
                values.put("Unit", data.Unit);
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
                values.put("IPLRate", 0.00);
                values.put("IPLUnit", data.ipUnit);
                values.put("ConvQty", 0.00);
                values.put("FConvQty", 0.00);
                values.put("QtyString", "");
                values.put("FQtyString", "");
                values.put("FUnit", data.Unit);
                values.put("AConvQty", 0);
                values.put("AFConvQty", 0);
                values.put("RateUnit", data.RateUnit);
                MRApplication.db.insert("ItemDetailsCart", null, values);
            }
        }

        // Reloads so the removed item's quantities and the totals update.
        FillListView();

    }

    @Override
    protected void onResume() {
        // Runs on first show as well as after returning from the edit screen, so the list and cart
        // fragment reflect the latest cart.
        refreshFragmentList();
        super.onResume();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.spinnerFilter:
                // The shown text becomes the filter key, so it must match the cases in
                // FillListView.
                selectedFilter = ((TextView) view).getText().toString().trim();
                FillListView();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        switch (adapterView.getId()) {
            case R.id.spinnerFilter:
                // If the spinner loses its selection, it is put back on the saved default filter.
                spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
                break;
        }
    }
}
