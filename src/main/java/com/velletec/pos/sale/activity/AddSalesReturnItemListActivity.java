/*
 * Lets the user pick items for a sales return against one party. It lists the company's items,
 * left-joined to that party's SRItemDetailsCart rows, the current godown's stock and the chosen
 * price list, and filters them by search text, a match mode and a category. onCreate reads the
 * party and voucher extras and wires the views. FillListView then rebuilds the query and cursor
 * whenever the text, match mode or category changes, an item is removed, or the screen resumes,
 * and updateTotalField refreshes the cart total and line count. Adapter callbacks either open
 * AddSalesReturnItemActivity for a row or delete its cart row and refill.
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
import android.widget.EditText;
import android.widget.Spinner;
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
import com.velletec.pos.sale.adapters.newmpos.SRItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.newmpos.SRItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

import java.util.ArrayList;

public class AddSalesReturnItemListActivity extends BaseActivity implements
        SRItemListRecycleAdapter.OnCartDetailsListner, View.OnClickListener, AdapterView.OnItemSelectedListener {
    private EditText etSearch;
    private TextView tvAmount, tvItemCount, tvSelecedCategory;
    private View btnGotoEntry, vwReturnHeading, btnClear;
    private String selectedCategory, priceList = "";
    private RecyclerView lvItems;
    /**
     * Party ledger id from the intent; bound as PartyID in every cart query and the delete, so it
     * selects whose cart is shown and totalled.
     */
    private int LID = 0;
    private boolean isUpdate, ledgerIntraSate, ledgerisRegular;
    private String LNAME = "", sMode = "", taxType, vchType;
    /**
     * Id of the saved return being edited; it only matters when isUpdate is true, where it limits
     * the SalesReturnDetails join.
     */
    private int masterID;

    private String srQuery = "";
    private final String srQueryTemp = "";
    /**
     * Cursor most recently built by FillListView and handed to the adapter; onDestroy closes it.
     */
    private Cursor currentCursor = null;
    private boolean refresh = false;
    /**
     * Number of currency decimals; it is spliced into the SQL Round calls and the format string
     * for the total.
     */
    private int currencyNOD = 2;
    /**
     * These labels are also the case labels FillListView switches on, so renaming one changes the
     * search pattern it builds.
     */
    private String[] filterMenu = {"Any", "Start With", "End With"};
    private SRItemListRecycleAdapter adapter;
    private ArrayAdapter<String> adapterFilter;
    private Spinner spinnerFilter;
    /**
     * Null until the spinner reports a selection; FillListView then falls back to the stored
     * default filter.
     */
    private String selectedFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sales_return_item_list);
        dbUtils = MRApplication.dbUtils;
        db = MRApplication.db;
        // Read before any query runs, because FillListView and updateTotalField both embed it.
        currencyNOD = dbUtils.getCurrencyDecimals();
        refresh = false;
        LID = getIntent().getIntExtra("LID", 0);
        LNAME = getIntent().getStringExtra("LNAME");
        sMode = getIntent().getStringExtra("SMODE");
        priceList = getIntent().getStringExtra("PRICELIST");
        isUpdate = getIntent().getBooleanExtra("ISUPDATE", false);
        masterID = getIntent().getIntExtra("MASTERID", 0);
        vchType=getIntent().getStringExtra("VCHTYPE");
        // Both tax flags are worked out once per screen and passed on to the adapter and the item
        // entry screen.
        ledgerIntraSate = dbUtils.isPartyStateValid(LID, LNAME, sMode);
        ledgerisRegular = dbUtils.hasPartyGstin(LID, LNAME);
        taxType = "NA";
        taxType = Utils.gettaxType().trim();
        // An id of 0 together with a blank name means no party was supplied; the screen shows a
        // message and closes.
        if (LID == 0 && LNAME.trim().isEmpty()) {
            Utils.showToast("Internal Error", Toast.LENGTH_LONG);
            finish();
        }
        selectedCategory = "All";
        etSearch = (EditText) findViewById(R.id.etSearch);
        lvItems = findViewById(R.id.lvItems);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvItemCount = (TextView) findViewById(R.id.tvItemCount);
        btnGotoEntry = findViewById(R.id.btnGotoEntry);
        vwReturnHeading = findViewById(R.id.vwReturnHeading);
        tvSelecedCategory = (TextView) findViewById(R.id.tvSelecedCategory);
        btnClear = findViewById(R.id.btnClear);
        spinnerFilter = (Spinner) findViewById(R.id.spinnerGodown);
        adapterFilter = new ArrayAdapter<>(this, R.layout.spinner_item_one_line,
                filterMenu);
        spinnerFilter.setAdapter(adapterFilter);
        // Starts the spinner on the stored default mode, found by its position in filterMenu.
        spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu,
                Utils.getDefaultSearchFieldFilter()));
        spinnerFilter.setVisibility(Utils.getisSearchFieldFilter() ? View.VISIBLE : View.GONE);
         // The category chip is hidden unless category filtering is enabled in settings; without
         // it, selectedCategory stays "All".
         if (dbUtils.isCategoryFilter())
            tvSelecedCategory.setVisibility(View.VISIBLE);
        tvSelecedCategory.setText("Cat : " + selectedCategory);
        vwReturnHeading.setVisibility(View.VISIBLE);
        lvItems.setLayoutManager(new LinearLayoutManager(this));
        lvItems.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while there is non-blank text. The list is
                // refilled on every edit, including when the text is cleared.
                if (s.toString().trim().length() > 0) {
                    btnClear.setVisibility(View.VISIBLE);
                } else {
                    btnClear.setVisibility(View.GONE);
                }
                FillListView();

            }
        });
        btnGotoEntry.setOnClickListener(this);
        tvSelecedCategory.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        spinnerFilter.setOnItemSelectedListener(this);
    }

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity starts, as the AndroidX result API requires.
     */
    ActivityResultLauncher<Intent> activityResultforGroupList = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult activityResult) {
            int resultCode = activityResult.getResultCode();
            Intent data = activityResult.getData();
            if (resultCode == Activity.RESULT_OK) {
                switch (data.getStringExtra("FILTER")) {
                    case "ITEMCATEGORYLIST":
                        // A negative ID marks a multi-selection whose NAME holds several names; ID
                        // 0 means all categories.
                        if (data.getIntExtra("ID", 0) < 0) {
                            // names joined by ',' go into the SQL text: their quotes are doubled, the separators kept
                            selectedCategory = data.getStringExtra("NAME").trim().replace("'", "''").replace("'',''", "','");
                            etSearch.setText("");
                            tvSelecedCategory.setText("Cat : Selected");
                        } else {
                            // ID 0 maps to "All", which FillListView treats as no category clause;
                            // any other single name has its quotes doubled for the SQL text.
                            String categoryName = data.getIntExtra("ID", 0) == 0 ? "All" : data.getStringExtra("NAME").trim();
                            selectedCategory = categoryName.replace("'", "''");
                            etSearch.setText("");
                            tvSelecedCategory.setText("Cat : " + categoryName);
                        }
                        break;

                }
                FillListView();

            }
        }
    });


    /**
     * Closes the last list cursor, then stores an empty list through Utils.setLastCategoryList.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentCursor != null)
            currentCursor.close();
        ArrayList<String> selectedManufacturerList = new ArrayList<>();
        selectedManufacturerList.clear();
        Utils.setLastCategoryList(selectedManufacturerList);
    }

    /**
     * Rebuilds the whole item query from the current text, filter, category and settings, then
     * queries and either creates the adapter or swaps its cursor. It finishes by refreshing the
     * totals.
     */
    private void FillListView() {
        String colQuery = "";
        String colQuery2 = "";
        String manufaturerString = " ";

        // With selectedCategory "A','B", this yields " and im.Category in('A','B')"; with "All",
        // no clause is added.
        String groupQuery = selectedCategory.equals("All") ? " " : " and im.Category in('" + selectedCategory + "')";
        String priceListTemp = priceList;

        selectedFilter = selectedFilter == null ? Utils.getDefaultSearchFieldFilter() : selectedFilter;
        String searchString = "";
        // For the text "pen", Start With gives "pen%", End With gives "%pen", and Any or an
        // unknown label gives "%pen%". The same pattern is bound for ItemName, ItemCode and Aleas.
        switch (selectedFilter) {
            case "Start With":
                searchString = etSearch.getText().toString() + "%";
                break;
            case "End With":
                searchString = "%" + etSearch.getText().toString();
                break;
            case "Any":
            default:
                searchString = "%" + (etSearch.getText().toString()) + "%";
                break;
        }
        // The saved return quantities are added back only when negative stock is disallowed and a
        // saved return is being edited. In every other case, the plain closing stock columns are
        // used and the SalesReturnDetails join is left out.
        if (!dbUtils.isNegativeStock()) {
            if (isUpdate) {
                // When editing, add back the quantities already saved in this return
                colQuery = "ifnull(ism.CLQty,0)+ifnull(sd.ConvQty,0)+ifnull(sd.RDConvQty,0)";
                colQuery2 = "ifnull(ism.ACLQty,0)+ifnull(sd.AConvQty,0)+ifnull(sd.ARDConvQty,0)";
                manufaturerString = " LEFT JOIN SalesReturnDetails sd on im.ID=sd.ItemID  and im.CompanyId=sd.CompanyId AND MID=" + masterID + " ";
            } else {
                colQuery = "ifnull(ism.CLQty,0)";
                colQuery2 = "ifnull(ism.ACLQty,0)";
            }
        } else {

            colQuery = "ifnull(ism.CLQty,0)";
            colQuery2 = "ifnull(ism.ACLQty,0)";
        }

        // Joins the item's rate for the bound price list, matched case-insensitively; it is bound
        // as the third parameter.
        String queryForPriceList = " LEFT JOIN ItemPrice ip on im.ID=ip.ItemID and im.CompanyID=ip.CompanyID " +
                "and ip.PriceList=? COLLATE NOCASE and (FromQty=0 or FromQty <=0) And (ToQty=0 Or ToQty >=0) ";

        // Utils builds an extra ItemName match for the trimmed text and mode; it is ORed with the
        // three like patterns.
        String SpecialCharacterReplaceString = Utils.getReplaceSpecialCharacterForSearch("im.ItemName", etSearch.getText().toString().trim(), selectedFilter);

        String roundTotalAmount;
        String additionalQuery;
        // When inclusive-rate lists are on and the inclusive rate is "Yes", Rate comes from ERate
        // and TotalAMT gains IGST+CESS+KFC. For example, TotalAMT 100 with IGST 18 and nothing
        // else at 2 decimals gives Round(118.00000000000009,2), which is 118.00. The tiny addend
        // pushes exact halves upward before rounding.
        if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
            additionalQuery = "ifnull(ic.ERate,0)";
            roundTotalAmount = "Round(ifnull(ic.TotalAMT,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ")";

        } else {
            roundTotalAmount = "ifnull(ic.TotalAMT,0)";
            additionalQuery = "ifnull(ic.Rate,0)";

        }
        srQuery = "SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,HSN,IGST,SGST,CGST,CESS,KFC,ifnull(EQty,0) EQty,ifnull(ERate,0)" +
                " ERate,ifnull(ic.Unit,'') Unit,"
                + additionalQuery + " Rate,ifnull(Qty,0) Qty," + colQuery + " CLQty,ifnull(EDisc,0)" +
                " EDisc,ifnull(DiscType,'" + dbUtils.getItemWiseDiscount() + "') DiscType,ifnull(Disc,0) Disc,"
                + roundTotalAmount + " as TotalAMT,ifnull(EFQty,0) EFQty,ifnull(FQty,0) FQty,ifnull(DiscAmt,0) DiscAmt,ifnull(ERPQty,0)" +
                " ERPQty,ifnull(RPQty,0) RPQty,ifnull(EDQty,0) EDQty,ifnull(ic.DQty,0) DQty," +
                "ifnull(ic.PriceList,'') PriceList,ifnull(ic.RTDisc,0) RTDisc,ifnull(ic.RTDiscval,0) " +
                " RTDiscval,ifnull(ic.RTTotalAMT,0) RTTotalAMT,ifnull(ic.DDisc,0) DDisc,ifnull(ic.DDiscval,0) DDiscval,ifnull(ic.DTotalAMT,0) DTotalAMT," +
                "im.SalesRate,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3)" +
                " as ALTUNOD,ifnull(ip.Rate,0) IPLRate,ifnull(ip.Unit,im.Unit) IPLUnit," +
                "ifnull(ic.ConvQty,0) ConvQty,ifnull(ic.DConvQty,0) DConvQty,ifnull(ic.RPConvQty,0) RPConvQty,ifnull(ic.RDConvQty,0) RDConvQty" +
                ",ifnull(ic.QtyString,'') QtyString,ifnull(ic.DQtyString,'') DQtyString,ifnull(ic.RPQtyString,'') RPQtyString," +
                "ifnull(ic.RDQtyString,'') RDQtyString,ifnull(ic.DUnit,im.Unit) DUnit,ifnull(ic.RPUnit,im.Unit) RPUnit,ifnull(ic.RDUnit,im.Unit) " +
                "RDUnit,ifnull(ic.AConvQty,0) AConvQty,ifnull(ic.ADConvQty,0) ADConvQty,ifnull(ic.ARPConvQty,0) ARPConvQty," +
                "ifnull(ic.ARDConvQty,0) ARDConvQty,ifnull(ic.RateUnit,ifnull(ip.Unit,im.Unit)) RateUnit," +
                colQuery2 + " ACLQty1,ifnull(ic.SRTUnit,im.Unit) as SRTUnit,ifnull(ic.SDUnit,im.Unit) as SDUnit" +
                ",ifnull(ic.SRPUnit,im.Unit) as SRPUnit,ifnull(ic.SRDUnit,im.Unit) as SRDUnit,ifnull(im.Excise,0) as Excise" +
                ",ifnull(im.ItemCode,'') as ItemCode,ifnull(im.Aleas,'') as Aleas,ifnull(im.LocalName,'') as LocalName FROM ItemMaster im " +
                "LEFT JOIN  SRItemDetailsCart ic on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  PartyID=? " +
                "LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId " +
                " AND godown=? COLLATE NOCASE " + manufaturerString + queryForPriceList
                + " WHERE  im.CompanyID=? AND im.UpdateStatus=0 and (" + SpecialCharacterReplaceString + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) " + groupQuery + "Order by im.ItemName";
        // The bind order must follow the placeholders: PartyID, godown, PriceList, CompanyID, then
        // the search pattern three times.
        currentCursor = db.rawQuery(srQuery, new String[]{String.valueOf(LID), dbUtils.getGodown(), String.valueOf(priceListTemp), dbUtils.getCompanyId(), searchString, searchString, searchString});
        // A final copy is taken so the posted Runnable swaps in this cursor, even if a later call
        // replaces currentCursor first.
        final Cursor newCursor = currentCursor;
        // The first call creates the adapter with the party's tax flags. Later calls post the
        // cursor swap to the RecyclerView's message queue instead of swapping it immediately.
        if (adapter == null) {
            adapter = new SRItemListRecycleAdapter(AddSalesReturnItemListActivity.this, currentCursor, LID, ledgerIntraSate, ledgerisRegular, taxType, priceList);
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);
        } else {
            lvItems.post(new Runnable() {
                public void run() {
                    adapter.changeCursor(newCursor);
                    lvItems.invalidate();
                }
            });
        }
        updateTotalField();
    }

    @Override
    public void onClick(View v) {
        // Going back to entry just closes the screen; the cart rows stay in SRItemDetailsCart for
        // the caller to read.
        if (v == btnGotoEntry) {
            finish();
        } else if (v == tvSelecedCategory) {
            // Opens the group list in category mode; the chosen category comes back through
            // activityResultforGroupList.
            Intent intent = new Intent(this, GroupListingActivity.class);
            intent.putExtra("FILTER", "ITEMCATEGORYLIST");
            intent.putExtra("GROUPMODE", true);
            intent.putExtra("GROUPNAME", "Primary");
            activityResultforGroupList.launch(intent);
        } else if (v == btnClear) {
            // Clearing the text fires the TextWatcher, which hides this button and refills the
            // list.
            etSearch.setText("");
        }
    }

    /**
     * Computes the footer from two queries over this party's cart rows for the current company:
     * the summed TotalAMT and the number of cart lines.
     */
    private void updateTotalField() {
        double subTotalLocal = 0.00;

        String query;
        query = "SELECT SUM(ifnull(ic.TotalAMT,0)) subTotal,SUM(round((ifnull(TotalAMT,0))+0.00000000000009," + currencyNOD +
                ")) subTotal2  FROM SRItemDetailsCart ic " +
                "LEFT JOIN ItemMaster im  on ic.ItemID=im.ID and ic.CompanyId=im.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on iC.ItemID=ism.ItemID  and ic.CompanyId=ism.CompanyId " +
                " AND godown=? COLLATE NOCASE  WHERE  ic.PartyID=?  and ic.CompanyID=? ";
        Cursor cur = db.rawQuery(query, new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
        int totalRecords = 0;

        if (cur != null) {
            totalRecords = cur.getCount();
            if (totalRecords > 0) {
                cur.moveToPosition(0);
                // Shows the raw summed TotalAMT from the first column.
                subTotalLocal = cur.getDouble(0);
            }
            cur.close();
        }

        // Counts cart lines, one per item row, not quantities; COUNT always returns a single row,
        // which holds the number.
        query = "SELECT COUNT(*) FROM SRItemDetailsCart ic " +
                "WHERE  ic.PartyID=? AND ic.CompanyID=? ";
        cur = db.rawQuery(query, new String[]{String.valueOf(LID), dbUtils.getCompanyId()});

        totalRecords = 0;
        if (cur != null) {
            totalRecords = cur.getCount();
            if (totalRecords > 0) {
                cur.moveToPosition(0);
                totalRecords = cur.getInt(0);
            }
            cur.close();
        }

        // With currencyNOD 2, the format is "%.2f", so 118.5 is shown as "118.50".
        tvAmount.setText(String.format("%." + currencyNOD + "f", subTotalLocal));
        tvItemCount.setText(String.valueOf(totalRecords));
    }


    /**
     * Opens the item entry screen with the party's tax context and the tapped row's holder.
     * Changes saved there reach this list through onResume, which refills it.
     */
    @Override
    public void onItemQtyEnetered(SRItemListDataHolder holder) {

        Intent intent = new Intent(this, AddSalesReturnItemActivity.class);
        intent.putExtra("LID", LID);
        intent.putExtra("INTRASTATE", ledgerIntraSate);
        intent.putExtra("REGULARSTATUS", ledgerisRegular);
        intent.putExtra("TAXTTYPE", taxType);
        intent.putExtra("PRICELIST", priceList);
        intent.putExtra("VCHTYPE", vchType);
        intent.putExtra("DATA", holder);
        startActivity(intent);
    }

    /**
     * Deletes only this party's cart row for the item in the current company, then refills so the
     * row and the totals show the removal.
     */
    @Override
    public void onRemoveItem(SRItemListDataHolder holder) {
        MRApplication.db.delete("SRItemDetailsCart", "PartyID=? and ItemID=? and CompanyId=?",
                new String[]{String.valueOf(LID), String.valueOf(holder.ItemID), dbUtils.getCompanyId()});
        FillListView();
    }

    /**
     * Refills every time the screen comes to the front, including right after onCreate, so the
     * first fill and any changes from the item entry screen appear.
     */
    @Override
    protected void onResume() {
        System.out.println("#### " + "@ onResume");
        FillListView();
        super.onResume();

    }

    @Override
    protected void onPause() {
        refresh = true;
        System.out.println("#### " + "@ onPause");
        super.onPause();
    }

    /**
     * Reacts only to the filter spinner. The label text of the chosen view becomes the match mode
     * for the next fill.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinnerGodown:
                selectedFilter = ((TextView) view).getText().toString().trim();
                FillListView();
                break;
        }
    }

    /**
     * If the spinner loses its selection, it is reset to the stored default mode.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        switch (parent.getId()) {
            case R.id.spinnerGodown:
                spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
                break;
        }
    }

}
