/*
 * Shows a party's items in a two-column grid for sales or sale-order entry, beside a panel of
 * child stock groups, with a search box, a match-mode spinner, a category picker and a
 * recent-items switch. Each of these controls ends in FillListView, which queries SQLite for a
 * group cursor and an item cursor and gives them to the two adapters. The item query joins cart,
 * stock, price and recent-voucher data. The item adapter reports cart edits back: a quantity entry
 * reloads only the item cursor through FillDataBackup, a removal reloads everything, and both
 * refresh the total amount and item count read from ItemDetailsCart. The groups the user has
 * opened are kept as a stack that starts at "Primary"; picking a group pushes onto it, and back
 * first clears the search, then pops the stack, and closes the activity only at the root.
 * Group-list mode, stored through Utils, hides the group panel and drops the group condition, so
 * items of every group are listed.
 */
package com.velletec.pos.sale.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.GroupNameListRecycleAdapter;
import com.velletec.pos.sale.adapters.newmpos.SItemWithImageListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.GroupDataHolder;
import com.velletec.pos.sale.datatypes.newmpos.SItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Acts as the listener for the item adapter's cart callbacks, the group adapter's taps, button
 * clicks, both switches and the filter spinner, so every refresh starts in a method of this class.
 */
public class AddSalesGroupWiseItemWithImageListActivity extends BaseActivity implements SItemWithImageListRecycleAdapter.OnCartDetailsListner, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, GroupNameListRecycleAdapter.OnItemDetailsListner, AdapterView.OnItemSelectedListener {

    /**
     * Item grid adapter; the first FillListView creates it, and after that it is only given new
     * cursors, so its listener and its party and tax values are set once.
     */
    private SItemWithImageListRecycleAdapter adapter;
    /**
     * Group panel adapter; like the item adapter, it is created once and then given each new group
     * cursor.
     */
    private GroupNameListRecycleAdapter gadapter;

    private RecyclerView lvItems, lvGrpItems;
    private EditText etSearch;
    private TextView tvAmount, tvItemCount, tvSelecedCategory,tvSelecGrpName;
    private View btnGotoEntry, btnClear;
    private Switch swGroupItem, swRecentItems;

    /**
     * Latest cursors from the item and group queries; each refresh reassigns them, and onDestroy
     * closes whichever ones are current.
     */
    private Cursor itemCursor, groupCr;
    private ApplicationPermissions permissions;
    private UserMenuSettings userPermission;

    /**
     * Party id bound into the cart join, the recent-voucher subquery and the last-rate join; when
     * it is 0 and the party name is blank, onCreate shows an error and calls finish.
     */
    private int LID = 0;
    private int masterID;
    private String LNAME = "", sMode = "", priceList = "";
    /**
     * Voucher type from the intent; "SALES" and "SALEORDER" select different stock columns and
     * voucher tables in the queries, and any other value leaves out the stock filter.
     */
    private String vchType = "SALES";

    /**
     * selectedGroup is bound as the group parameter of the item query and as Parent in the group
     * query; selectedCategory is either "All" or text that categoryInList splits; once set,
     * selectedFilter is one of the filterMenu labels.
     */
    private String selectedGroup, lastSelectedGroup, selectedCategory, selectedFilter;
    /**
     * Last entry matches selectedGroup after each push or pop; back pops one entry only while more
     * than one remains.
     */
    private LinkedList<String> selectedGroups;
    /**
     * isUpdate together with masterID marks a voucher being edited; that voucher's own line
     * quantities are added back to stock so its items still pass the stock filter.
     */
    private boolean ledgerIntraSate, ledgerisRegular, isUpdate;
    private String taxType;
    /**
     * Decimal places for the SQL round calls and for the total text; it is 2 until onCreate reads
     * the value from the database.
     */
    private int currencyNOD = 2;

    private Spinner spinnerFilter;
    /**
     * These labels are both the spinner entries and the values the filter switch compares against,
     * so renaming one also needs the matching case changed.
     */
    private final String[] filterMenu = {"Any", "Start With", "End With"};
    private ArrayAdapter<String> adapterFilter;
    /**
     * Clearing a non-empty search reloads the lists through the TextWatcher; otherwise back steps
     * up one group.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (etSearch.getText().toString().trim().length() > 0) {
                etSearch.setText("");
            } else {
                // Example: the stack [Primary, A, B] becomes [Primary, A] and selectedGroup
                // becomes A before the reload; with only [Primary] left, the activity finishes.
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
     * On RESULT_OK with FILTER "ITEMGROUPLIST", appends the returned name to the group stack
     * without checking for a duplicate, clears the search and reloads; other results are ignored.
     */
    ActivityResultLauncher<Intent> activityResultforPriceList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data.getStringExtra("FILTER").equals("ITEMGROUPLIST")) {
                    selectedGroup = data.getStringExtra("NAME").trim();
                    selectedGroups.add(selectedGroup);
                    etSearch.setText("");
                    tvSelecGrpName.setText(selectedGroup);
                    FillListView();
                }
            }
        }
    });

    /**
     * Receives GroupListingActivity results for both the group picker and the category picker,
     * told apart by the FILTER extra that comes back; every RESULT_OK ends in a full reload.
     */
    ActivityResultLauncher<Intent> activityResultforGroupList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();

                switch (data.getStringExtra("FILTER")) {
                    case "ITEMCATEGORYLIST":
                        // A negative ID keeps the returned NAME text unchanged as the category
                        // filter, and the label shows "Cat : Selected" instead of the text.
                        if (data.getIntExtra("ID", 0) < 0) {
                            selectedCategory = data.getStringExtra("NAME").trim();
                            etSearch.setText("");
                            tvSelecedCategory.setText("Cat : Selected");
                        } else {
                            // ID 0 means no particular category; it is stored as "All", so the
                            // category clause is left out of the item query.
                            selectedCategory = data.getIntExtra("ID", 0) != 0 ? data.getStringExtra("NAME").trim() : "All";
                            etSearch.setText("");
                            tvSelecedCategory.setText("Cat : " + selectedCategory);
                        }

                        break;
                    default:
                        // ID 0 maps to the root group "Primary". A group not yet on the stack is
                        // pushed and resets the category to "All"; a group already on the stack
                        // only becomes current and leaves the stack and category as they are.
                        selectedGroup = data.getIntExtra("ID", 0) != 0 ? data.getStringExtra("NAME").trim() : "Primary";
                        if (!selectedGroups.contains(selectedGroup)) {
                            selectedGroups.add(selectedGroup);
                            selectedCategory = "All";
                            tvSelecedCategory.setText("Cat : " + selectedCategory);
                        }

                        etSearch.setText("");
                        tvSelecGrpName.setText(selectedGroup);

                        break;
                }
                FillListView();
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sales_group_wise_item_with_image_list);
        // db and dbUtils come from the application object and must be set before any query; every
        // setup step below reads through them.
        dbUtils = MRApplication.dbUtils;
        db = MRApplication.db;
        permissions = Utils.getApplicationFeatures();
        userPermission = Utils.getUserSettings();
        currencyNOD = dbUtils.getCurrencyDecimals();

        // Intent extras: party id and name, SMODE for the state check, the price list, the voucher
        // type, and the edit flag with the master id of the voucher being edited.
        LID = getIntent().getIntExtra("LID", 0);
        LNAME = getIntent().getStringExtra("LNAME");
        sMode = getIntent().getStringExtra("SMODE");
        priceList = getIntent().getStringExtra("PRICELIST");
        vchType = getIntent().getStringExtra("VCHTYPE");
        isUpdate = getIntent().getBooleanExtra("ISUPDATE", false);
        masterID = getIntent().getIntExtra("MASTERID", 0);

        // Party tax facts are worked out once here and passed to the item adapter when it is
        // created.
        ledgerIntraSate = dbUtils.isPartyStateValid(LID, LNAME, sMode);
        ledgerisRegular = dbUtils.hasPartyGstin(LID, LNAME);
        taxType = "NA";
        taxType = Utils.gettaxType().trim();

        // Cart rows are keyed by PartyID, so a party with neither id nor name ends the screen with
        // an error toast.
        if (LID == 0 && LNAME.trim().isEmpty()) {
            Utils.showToast("Internal Error", Toast.LENGTH_LONG);
            finish();
        }

        // The stack and category must exist before the TextWatcher or FillListView runs, because
        // both read them.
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

        adapterFilter = new ArrayAdapter<>(this, R.layout.item_spinner_layout, filterMenu);
        spinnerFilter.setAdapter(adapterFilter);
        // The spinner starts on the stored default label and is hidden unless the
        // search-field-filter setting is on.
        spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
        spinnerFilter.setVisibility(Utils.getisSearchFieldFilter() ? View.VISIBLE : View.GONE);

        // The category picker is shown only when categories act as a separate filter and are not
        // already used as the group hierarchy.
        if(!dbUtils.isCategoryAsGroup() && dbUtils.isCategoryFilter()){
            tvSelecedCategory.setVisibility(View.VISIBLE);
        }

        tvSelecGrpName.setText(selectedGroup);
        tvSelecedCategory.setText("Cat : " + selectedCategory);

        // Items use a two-column grid, and the group panel uses a two-column staggered grid.
        GridLayoutManager grid = new GridLayoutManager(this, 2);
        grid.setOrientation(StaggeredGridLayoutManager.VERTICAL);

        lvItems.setLayoutManager(grid);
        lvGrpItems.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // Every change to the search text reloads groups and items through afterTextChanged,
        // including setText("") from the clear button, back and group changes.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    btnClear.setVisibility(View.VISIBLE);
                } else {
                    btnClear.setVisibility(View.GONE);
                }

                FillListView();
            }
        });

        // The group-list switch is restored before its listener is attached, so this setChecked
        // does not start an extra reload.
        swGroupItem.setChecked(Utils.getLastGroupListMode());
        // First load; it must come after the layout managers are set and after selectedGroups
        // exists.
        FillListView();

        btnGotoEntry.setOnClickListener(this);
        tvSelecGrpName.setOnClickListener(this);
        tvSelecedCategory.setOnClickListener(this);
        swGroupItem.setOnCheckedChangeListener(this);
        swRecentItems.setOnCheckedChangeListener(this);
        btnClear.setOnClickListener(this);
        spinnerFilter.setOnItemSelectedListener(this);

        // Registered with this activity as lifecycle owner, so the back callback is active only
        // while the activity is started.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    // Re-runs the item query and swaps the cursor without rebuilding the group list
    private void FillDataBackup() {

        // Re-runs only the item query and keeps the group panel as it is. The recent-items switch
        // applies here as in FillListView. "All" skips the category clause entirely.
        String selCategory = selectedCategory.equals("All") ? " " : " and im.Category in(" + categoryInList(selectedCategory) + ")";

        // A null filter, which happens before the spinner reports a choice, falls back to the
        // stored default; "Any" and unknown labels use the default case. Example: search "ab"
        // gives "ab%" for Start With, "%ab" for End With and "%ab%" otherwise.
        selectedFilter = selectedFilter == null ? Utils.getDefaultSearchFieldFilter() : selectedFilter;
        String categorySearchString;

        switch (selectedFilter) {
            case "Start With":
                categorySearchString = etSearch.getText().toString() + "%";
                break;
            case "End With":
                categorySearchString = "%" + etSearch.getText().toString();
                break;
            default:
                categorySearchString = "%" + etSearch.getText().toString() + "%";
        }

        // The stock filter starts on. It is removed when SALES allows negative stock, when a
        // SALEORDER allows negative order stock, and for any other voucher type. CLQty1 and
        // ACLQty1 are select-list aliases, which SQLite lets the WHERE clause use.
        String whereClauseString = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
        String cLQty = "ifnull(ism.CLQty,0)";
        String aCLQty = "ifnull(ism.ACLQty,0)";
        String detailTableName = "SalesDetails";
        String masterTableName = "SalesMaster";

        String tableQada = " ";
        if (vchType.equals("SALES")) {
            if (dbUtils.isNegativeStock()) {
                whereClauseString = "";
            } else if (isUpdate) {
                // When editing, the voucher's own lines are joined by MID so their quantities add
                // to stock. Example: stock 0 and an existing line with ConvQty 5 give CLQty1 5, so
                // the item stays listed.
                tableQada = " LEFT JOIN SalesDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";
                cLQty = "ifnull(ism.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";
                aCLQty = "ifnull(ism.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";
            }
        } else if (vchType.equals("SALEORDER")) {
            // Sale orders read MLSTKQty and AMLSTKQty instead of CLQty and ACLQty in every branch.
            if (dbUtils.isOrderNegStk()) {
                whereClauseString = "";
                cLQty = "ifnull(ism.MLSTKQty,0)";
                aCLQty = "ifnull(ism.AMLSTKQty,0)";
            } else if (isUpdate) {
                tableQada = " LEFT JOIN SalesOrderDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";
                cLQty = "ifnull(ism.MLSTKQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0)";
                aCLQty = "ifnull(ism.AMLSTKQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0)";
            } else {
                cLQty = "ifnull(ism.MLSTKQty,0)";
                aCLQty = "ifnull(ism.AMLSTKQty,0)";
            }
            detailTableName = "SalesOrderDetails";
            masterTableName = "SalesOrderMaster";
        } else {
            whereClauseString = "";
        }

        // The default rate source is the ItemPrice row for this price list, matched
        // case-insensitively. sqlEscapeString wraps the name in single quotes and doubles any
        // quotes inside it.
        String ipJoin = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID " +
                "and ip.PriceList=" + DatabaseUtils.sqlEscapeString(String.valueOf(priceList)) + " COLLATE NOCASE and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";

        if (Utils.getApplicationFeatures().LBR == 1 && LID > 0) {
            // The bare Rate, Discount, PartyId and Unit columns beside MAX(sd.MID) come from the
            // row holding the highest MID, which is SQLite's rule for bare columns with MAX. Lines
            // are grouped per party too, and the join keeps this party's newest line for the item.
            String returnDataSql = "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit  from " +
                    detailTableName + " sd LEFT JOIN " + masterTableName + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)";

            ipJoin = "LEFT JOIN " + returnDataSql + " ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID;
        }

        // ipRate is the joined rate, or 0 when no price row matched. When rates are exclusive, tax
        // is added and the result is rounded. Example: Rate 100, IGST 18, no CESS and currencyNOD
        // 2 give round(118.00000000000009, 2) = 118.
        String RoundLevel = "ifnull(ip.Rate,0)";
        if (dbUtils.getInclusiveRate().equals("No")) {
            // CESS is added to the tax sum only when the CESS feature flag is 1, and KFC only
            // under legacy rounding.
            String taxStrString = permissions.CESS == 1 ? "im.IGST+im.CESS" : "im.IGST";
            if (dbUtils.isLegacyRounding()) taxStrString += "+im.KFC";

            RoundLevel = "round((ip.Rate+(ip.Rate*(" + taxStrString + ")" + "/100))+0.00000000000009," + currencyNOD + ")";
        }

        // The helper builds the ItemName condition from the search text and filter; the three LIKE
        // parameters below add matches on ItemName, ItemCode and Aleas.
        String sItemWhere = Utils.getReplaceSpecialCharacterForSearch("im.ItemName", etSearch.getText().toString().trim(), selectedFilter);
        // RecCount counts an item's lines in this party's three newest vouchers by _id; items not
        // in them get 0 through ifnull.
        String sRecentJoin = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount " +
                " from (SELECT _id,companyId,PartyID FROM " + masterTableName + " " +
                "WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + "  Order By _id desc limit 3) smm " +
                "LEFT JOIN " + detailTableName + " sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID  " +
                "GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";
        String sWhereRecent = swRecentItems.isChecked() ? " and RecCount>0 " : " ";

        // Despite its name, Qty holds the expression for the Rate column. With inclusive-rate
        // listing, it switches to ERate and TotalAMT is grossed up by all tax columns; for
        // example, 100 at IGST 18 becomes 118.
        String Qty = "ifnull(ic.Rate,0)", tAmount = "ifnull(ic.TotalAMT,0)";

        if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
            tAmount = "Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ")";
            Qty = "ifnull(ic.ERate,0)";
        }

        // When categories act as groups, the item's Category is compared to selectedGroup;
        // otherwise its Parent is.
        String condGrp = dbUtils.isCategoryAsGroup() ? " and Category=? " : " and Parent=? ";

        // Bound values follow the order of the ? marks: party, godown, company, the search pattern
        // three times, then the group. The group must stay last so that it lines up with condGrp.
        itemCursor = db.rawQuery(" SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit," +
                Qty + " Rate,ifnull(ic.Qty,0) Qty," + cLQty + " CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc," +
                tAmount + " TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt," +
                RoundLevel + " ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission," +
                "ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate" +
                ",ifnull(ic.ServerMId,0) as ServerMId ,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD," +
                "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) " +
                "as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) " +
                "SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) " +
                "as AFConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit," + aCLQty + " ACLQty1" +
                ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,"
                + "ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,"
                + "ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,"
                + "ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,"
                + "ifnull(im.Excise,0) as Excise,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName"
                + " FROM ItemMaster im LEFT JOIN ItemDetailsCart ic " +
                " on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? " +
                "LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE " +
                tableQada + ipJoin + sRecentJoin +
                " WHERE  im.CompanyID=? AND im.UpdateStatus=0 " +
                "and (" + sItemWhere + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) " + whereClauseString + sWhereRecent + condGrp + selCategory + " Order by im.ItemName"

                , new String[]{String.valueOf(LID), dbUtils.getGodown(), dbUtils.getCompanyId(), categorySearchString, categorySearchString, categorySearchString, selectedGroup});

        // Group-list mode discards the first result and reruns the query without condGrp and its
        // parameter, so items from every group are listed.
        if (Utils.getLastGroupListMode()) {
            itemCursor.close();

            itemCursor = db.rawQuery(" SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit," +
                    Qty + " Rate,ifnull(ic.Qty,0) Qty," + cLQty + " CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc," +
                    tAmount + " TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt," +
                    RoundLevel + " ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission," +
                    "ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate" +
                    ",ifnull(ic.ServerMId,0) as ServerMId,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD," +
                    "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) " +
                    "as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) " +
                    "SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) " +
                    "as AFConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit," + aCLQty + " ACLQty1" +
                    ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,"
                    + "ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto,"
                    + "ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom,"
                    + "ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty,"
                    + "ifnull(im.Excise,0) as Excise,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName"
                    + " FROM ItemMaster im LEFT JOIN ItemDetailsCart ic " +
                    " on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? " +
                    "LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE " +
                    tableQada + ipJoin + sRecentJoin +
                    " WHERE  im.CompanyID=? AND im.UpdateStatus=0 " +
                    "and (" + sItemWhere + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) " + whereClauseString + sWhereRecent + selCategory + " Order by im.ItemName"

                    , new String[]{String.valueOf(LID), dbUtils.getGodown(), dbUtils.getCompanyId(), categorySearchString, categorySearchString, categorySearchString});
        }

        // Only the item cursor is swapped and the group panel is left as it is; before the first
        // FillListView there is no adapter, so the new cursor is only kept in itemCursor.
        if (adapter != null) {
            adapter.changeCursorOnly(itemCursor);
        }
    }

    /**
     * Full refresh: sets panel visibility from the stored group-list mode, builds the same item
     * query as FillDataBackup plus a child-group query, gives both cursors to their adapters and
     * updates the totals.
     */
    private void FillListView() {

        // Visibility follows the stored mode, not the switch, which is why onCheckedChanged saves
        // the mode before calling this.
        if (!Utils.getLastGroupListMode()) {
            tvSelecGrpName.setVisibility(View.VISIBLE);
            lvGrpItems.setVisibility(View.VISIBLE);
        } else {
            tvSelecGrpName.setVisibility(View.GONE);
            lvGrpItems.setVisibility(View.GONE);
        }

        // Example: "A','B" becomes in('A','B') through categoryInList.
        String selCategory = selectedCategory.equals("All") ? " " : " and im.Category in(" + categoryInList(selectedCategory) + ")";

        selectedFilter = selectedFilter == null ? Utils.getDefaultSearchFieldFilter() : selectedFilter;
        String categorySearchString = "";

        switch (selectedFilter) {
            case "Any":
                categorySearchString = "%" + etSearch.getText().toString() + "%";
                break;
            case "Start With":
                categorySearchString = etSearch.getText().toString() + "%";
                break;
            case "End With":
                categorySearchString = "%" + etSearch.getText().toString();
                break;
            default:
                categorySearchString = "%" + etSearch.getText().toString() + "%";
        }

        String whereClauseString = "";
        String cLQty = " ifnull(ism.CLQty,0) ";
        String aCLQty = " ifnull(ism.ACLQty,0) ";
        String detailTableName = "SalesDetails";
        String masterTableName = "SalesMaster";

        String tableQada = " ";
        if (vchType.equals("SALES")) {
            if (dbUtils.isNegativeStock()) {
                whereClauseString = "";
            } else {
                // Unlike FillDataBackup, the stock filter starts empty and is set only in the
                // branches that keep it.
                whereClauseString = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
                if (isUpdate) {
                    tableQada = " LEFT JOIN SalesDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";
                    cLQty = " ifnull(ism.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0) ";
                    aCLQty = " ifnull(ism.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0) ";
                }
            }
        } else if (vchType.equals("SALEORDER")) {
            if (dbUtils.isOrderNegStk()) {
                whereClauseString = "";
                cLQty = " ifnull(ism.MLSTKQty,0) ";
                aCLQty = " ifnull(ism.AMLSTKQty,0) ";
            } else {
                whereClauseString = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
                if (isUpdate) {
                    tableQada = " LEFT JOIN SalesOrderDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";
                    cLQty = " ifnull(ism.MLSTKQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.FConvQty,0) ";
                    aCLQty = " ifnull(ism.AMLSTKQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.AFConvQty,0) ";
                } else {
                    cLQty = " ifnull(ism.MLSTKQty,0) ";
                    aCLQty = " ifnull(ism.AMLSTKQty,0) ";
                }
            }
            detailTableName = "SalesOrderDetails";
            masterTableName = "SalesOrderMaster";
        } else {
            whereClauseString = "";
        }

        String ipJoin = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID " +
                "and ip.PriceList=" + DatabaseUtils.sqlEscapeString(String.valueOf(priceList)) + " COLLATE NOCASE and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";

        if (Utils.getApplicationFeatures().LBR == 1 && LID > 0) {
            // SQLite takes the bare columns from the row with MAX(sd.MID), the newest voucher line
            // per item and party. ip.PartyId=LID then keeps this party's.
            String returnDataSql = "(Select MAX(sd.MID),sd.CompanyId,sd.ItemID,sd.enteredRate as Rate,sd.enteredDisc as Discount,sm.PartyId,sd.Unit  from " +
                    detailTableName + " sd LEFT JOIN " + masterTableName + " sm On sd.MID=sm._id and sd.CompanyId=sm.CompanyId Group By sd.CompanyId,sd.ItemID,sm.PartyId)";

            ipJoin = "LEFT JOIN " + returnDataSql + " ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID and ip.PartyId=" + LID;
        }

        String RoundLevel = "ifnull(ip.Rate,0)";
        if (dbUtils.getInclusiveRate().equals("No")) {
            String taxStrString = permissions.CESS == 1 ? "im.IGST+im.CESS" : "im.IGST";
            if (dbUtils.isLegacyRounding()) taxStrString += "+im.KFC";

            RoundLevel = "round((ip.Rate+(ip.Rate*(" + taxStrString + ")" + "/100))+0.00000000000009," + currencyNOD + ")";
        }

        // condGrp applies only to items; the group query below always matches on Parent, whichever
        // table is chosen.
        String tableGrp = "StockGroupMaster", condGrp = " and Parent=? ";
        if (dbUtils.isCategoryAsGroup()) {
            tableGrp = "StockCategoryMaster";
            condGrp = " and Category=? ";
        }

        // Lists the child groups of the current group whose names match the same search pattern,
        // so typing narrows groups and items together.
        groupCr = db.rawQuery("SELECT ID as _id,ID,GroupName FROM " + tableGrp + " WHERE CompanyId=? and Parent=?" +
                " and GroupName like ? Order by GroupName", new String[]{dbUtils.getCompanyId(), selectedGroup, categorySearchString});

        String sItemWhere = Utils.getReplaceSpecialCharacterForSearch("im.ItemName", etSearch.getText().toString().trim(), selectedFilter);
        String sRecentJoin = " LEFT JOIN (Select sdd.companyId,sdd.itemID,Count(1) as RecCount " +
                " from (SELECT _id,companyId,PartyID  FROM " + masterTableName + " " +
                "WHERE companyId=" + dbUtils.getCompanyId() + " and PartyID=" + LID + "  Order By _id desc limit 3) smm " +
                "LEFT JOIN " + detailTableName + " sdd on smm.CompanyId=sdd.companyId and smm._id=sdd.MID  " +
                "GROUP BY sdd.companyId,sdd.itemID) sdrc on im.companyId=sdrc.companyId and im.ID=sdrc.itemID ";

        String sWhereRecent = "";
        if (swRecentItems.isChecked()) {
            sWhereRecent = " and RecCount>0 ";
        } else {
            sWhereRecent = " ";
        }

        String Qty = "ifnull(ic.Rate,0) ", tAmount = "ifnull(ic.TotalAMT,0) ";

        if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
            tAmount = "Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ") ";
            Qty = "ifnull(ic.ERate,0) ";
        }

        itemCursor = db.rawQuery(" SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit," +
                Qty + " Rate,ifnull(ic.Qty,0) Qty," + cLQty + " CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc," +
                tAmount + " TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt," +
                RoundLevel + " ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission," +
                "ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate" +
                ",ifnull(ic.ServerMId,0) as ServerMId ,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD," +
                "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) " +
                "as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) " +
                "SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) " +
                "as AFConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit," + aCLQty + " ACLQty1" +
                ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,"
                + " ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto, "
                + " ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom, "
                + " ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty, "
                + " ifnull(im.Excise,0) as Excise,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName "
                + " FROM ItemMaster im LEFT JOIN ItemDetailsCart ic " +
                " on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? " +
                "LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE " +
                tableQada + ipJoin + sRecentJoin +
                " WHERE  im.CompanyID=? AND im.UpdateStatus=0 " +
                "and (" + sItemWhere + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) " + whereClauseString + sWhereRecent + condGrp + selCategory + " Order by im.ItemName"

                , new String[]{String.valueOf(LID), dbUtils.getGodown(), dbUtils.getCompanyId(), categorySearchString, categorySearchString, categorySearchString, selectedGroup});


        // Same group-list-mode rerun as in FillDataBackup; the group panel is hidden in this mode,
        // but its cursor is still built.
        if (Utils.getLastGroupListMode()) {
            itemCursor.close();

            itemCursor = db.rawQuery(" SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,im.HSN,im.IGST,im.SGST,im.CGST,im.CESS,im.KFC,ifnull(ic.EQty,0) EQty,ifnull(ic.ERate,0) ERate,ifnull(ic.Unit,'') Unit," +
                    Qty + " Rate,ifnull(ic.Qty,0) Qty," + cLQty + " CLQty1,ifnull(ic.EDisc,0) EDisc,ifnull(ic.DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(ic.Disc,0) Disc," +
                    tAmount + " TotalAMT,ifnull(ic.EFQty,0) EFQty,ifnull(ic.FQty,0) FQty,ifnull(ic.DiscAmt,0) DiscAmt," +
                    RoundLevel + " ipRate,ifnull(ip.Discount,0) ipDiscount,ifnull(ic.STKNegPermission,'No') as STKNegPermission," +
                    "ifnull(im.LocalLed,0) as minRate,ifnull(sdrc.RecCount,0) as RecCount,im.SalesRate" +
                    ",ifnull(ic.ServerMId,0) as ServerMId,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD," +
                    "ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ip.Unit,im.Unit) ipUnit,ifnull(ic.ConvQty,0) as ConvQty,ifnull(ic.FConvQty,0) " +
                    "as FConvQty,ifnull(ic.QtyString,'') as QtyString,ifnull(ic.FQtyString,'') as FQtyString,ifnull(ic.FUnit,'') as FUnit,ifnull(im.SRUnit,im.Unit) " +
                    "SRUnit,ifnull(im.MRUnit,im.Unit) as MRUnit,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.AFConvQty,0) " +
                    "as AFConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) as RateUnit," + aCLQty + " ACLQty1" +
                    ",ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(ic.SFUnit,im.Unit) as SFUnit,"
                    + " ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD,ifnull(TURelatedto,im.Unit) as TURelatedto, "
                    + " ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom, "
                    + " ifnull(ic.TConvQty,0) as TConvQty,ifnull(ic.TFConvQty,0) as TFConvQty, "
                    + " ifnull(im.Excise,0) as Excise,ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName "
                    + " FROM ItemMaster im LEFT JOIN ItemDetailsCart ic " +
                    " on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.PartyID=? " +
                    "LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE " +
                    tableQada + ipJoin + sRecentJoin +
                    " WHERE  im.CompanyID=? AND im.UpdateStatus=0 " +
                    "and (" + sItemWhere + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) " + whereClauseString + sWhereRecent + selCategory + " Order by im.ItemName"

                    , new String[]{String.valueOf(LID), dbUtils.getGodown(), dbUtils.getCompanyId(), categorySearchString, categorySearchString, categorySearchString});
        }


        // The first call creates and attaches the adapter; later calls post the cursor swap to the
        // view, so it runs on the UI thread after the current callback returns.
        if (gadapter == null) {
            gadapter = new GroupNameListRecycleAdapter(this, groupCr);
            gadapter.setOnItemDetailsListner(this);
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


        // The item adapter receives the party, tax, price list and voucher type only here; later
        // refreshes change only its cursor.
        if (adapter == null) {
            adapter = new SItemWithImageListRecycleAdapter(this, itemCursor, LID, ledgerIntraSate, ledgerisRegular, taxType, priceList, vchType);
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

        // Totals come from the cart table and not from the filtered list, so they include items
        // hidden by the search or group.
        updateTotalField();
    }

    /**
     * Splits on the separator ',' and quotes each part for an IN list; for example, "A','B" gives
     * 'A','B'. The -1 limit keeps empty parts, so "A','" gives 'A',''.
     */
    private static String categoryInList(String categories) {
        StringBuilder sb = new StringBuilder();
        for (String name : categories.split("','", -1)) {
            if (sb.length() > 0) sb.append(',');
            sb.append(DatabaseUtils.sqlEscapeString(name));
        }
        return sb.toString();
    }

    /**
     * Sums TotalAMT over this party's cart rows and counts those rows; only the first, unrounded
     * sum column is read.
     */
    private void updateTotalField() {
        double subTotal = 0;

        // The current godown is the first bound value because of the ItemMasterStock join; the sum
        // itself reads only cart columns.
        Cursor cr = db.rawQuery("SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD + ")) subTotal2 " +
                " FROM ItemDetailsCart ic LEFT JOIN ItemMaster im " +
                " on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE " +
                " WHERE  ic.PartyID=? " + " and ic.CompanyID=? ", new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
        Cursor cr2 = db.rawQuery("SELECT COUNT(*) FROM ItemDetailsCart ic" +
                        " WHERE  ic.PartyID=? AND ic.CompanyID=? ",
                new String[]{String.valueOf(LID), dbUtils.getCompanyId()});

        int totalItems = 0;
        if (cr != null) {
            if (cr.getCount() > 0) {
                cr.moveToPosition(0);
                subTotal = cr.getDouble(0);
            }
            cr.close();
        }

        if (cr2 != null) {
            if (cr2.getCount() > 0) {
                cr2.moveToPosition(0);
                totalItems = cr2.getInt(0);
            }
            cr2.close();
        }

        // Example: currencyNOD 2 and a sum of 12.5 give "12.50".
        tvAmount.setText(String.format("%." + currencyNOD + "f", subTotal));
        tvItemCount.setText(String.valueOf(totalItems));
    }

    @Override
    public void onUpdateTotal() {
        updateTotalField();
    }

    /**
     * After the cart row is deleted, the full refresh resets both the item's row and the totals.
     */
    @Override
    public void onRemoveItem(int itemID) {
        db.delete("ItemDetailsCart", "PartyID=? and ItemID=? and CompanyID=?", new String[]{String.valueOf(LID), String.valueOf(itemID), dbUtils.getCompanyId()});
        FillListView();
    }

    /**
     * A quantity entry reloads only the item cursor and then the totals, leaving the group panel
     * as it is.
     */
    @Override
    public void onItemQtyEnetered(SItemListDataHolder listDataHolder) {
        FillDataBackup();
        updateTotalField();
    }

    /**
     * swGroupItem stores its state in Utils before the reload because FillListView reads the
     * stored mode; the recent switch is read directly from the view during the query.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.swGroupItem:
                Utils.setLastGroupListMode(isChecked);
                FillListView();
                break;
            case R.id.swRecentItems:
                FillListView();
                break;
        }
    }

    /**
     * Both pickers open GroupListingActivity and return through activityResultforGroupList. The
     * category picker also passes the group mode and the current group.
     */
    @Override
    public void onClick(View view) {
        if (view == btnGotoEntry) {
            finish();
        } else if (view == tvSelecGrpName) {
            Intent gIntent = new Intent(this, GroupListingActivity.class);
            gIntent.putExtra("FILTER", "ITEMGROUPLIST");
            activityResultforGroupList.launch(gIntent);
        } else if (view == tvSelecedCategory) {
            Intent gIntent = new Intent(this, GroupListingActivity.class);
            gIntent.putExtra("FILTER", "ITEMCATEGORYLIST");
            gIntent.putExtra("GROUPMODE", Utils.getLastGroupListMode());
            gIntent.putExtra("GROUPNAME", selectedGroup);
            activityResultforGroupList.launch(gIntent);
        } else if (view == btnClear) {
            etSearch.setText("");
        }
    }

    /**
     * The tapped group becomes current before the search is cleared, so the reload started by
     * setText already uses it. It is pushed only if absent, so returning to a group already on the
     * stack leaves the stack unchanged.
     */
    @Override
    public void onGroupItemClick(GroupDataHolder groupDataHolder) {
        selectedGroup = groupDataHolder.displayName;
        if (!selectedGroups.contains(selectedGroup)) {
            selectedGroups.add(selectedGroup);
        }

        etSearch.setText("");
        tvSelecGrpName.setText(selectedGroup);
        FillListView();
    }

    /**
     * Closes the current cursors and stores an empty last-category list through Utils.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (itemCursor != null) itemCursor.close();
        if (groupCr != null) groupCr.close();
        ArrayList<String> lst = new ArrayList<>();
        lst.clear();
        Utils.setLastCategoryList(lst);
    }

    /**
     * The row's displayed text becomes the filter label, so it must match a filterMenu entry
     * exactly for its switch case to apply.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView.getId() == R.id.spinnerFilter) {
            selectedFilter = ((TextView) view).getText().toString().trim();
            FillListView();
        }
    }

    /**
     * With no selection, the spinner goes back to the stored default label.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        if (adapterView.getId() == R.id.spinnerFilter) {
            spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
        }
    }
}
