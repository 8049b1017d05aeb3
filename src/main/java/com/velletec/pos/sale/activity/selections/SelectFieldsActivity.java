/*
 * Shows a searchable list of rows from the local SQLite database and returns the row the user
 * picks to the calling screen. The FILTER extra picks one SQL query in onCreate, and fillListView
 * re-runs that query with the search box text each time the text changes. For the ROUTE and
 * ROUTEFORSWITCHING filters, a background server call first replaces the cached GodownMaster rows
 * for the current company, then re-fills the list on the main thread. A tap returns the row's id
 * and name, and Back returns id 0 with an empty name.
 */
package com.velletec.pos.sale.activity.selections;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.adapters.newmpos.selections.ListViewSingleRowItemAdapter;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.io.IOException;
import java.util.ArrayList;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Generic "select a row" screen. Each caller passes a "FILTER" string extra and a parent context
 * (e.g. COUNTRYID, DATE, PARENT...). onBackPressed sets RESULT_CANCELED; any item click sets
 * RESULT_OK with the picked id/name back in the result Intent.
 */
public class SelectFieldsActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private EditText etSearch;
    private ListView listView;
    private ListViewSingleRowItemAdapter adapater = null;
    private String filter;
    private String query;
    /**
     * Handles Back for this screen. It still echoes FILTER so the caller can tell which selection
     * was cancelled, and it sends ID 0 and an empty NAME, which the caller must treat as no
     * choice.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            Intent intent = new Intent();
            intent.putExtra("FILTER", filter);
            intent.putExtra("ID", 0);
            intent.putExtra("NAME", "");
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    // Doubles single quotes so a value can be placed inside a quoted SQL literal.
    private static String escapeSql(String value) {
        // For example, O'Brien becomes O''Brien, so the quote stays part of the literal. A null
        // value stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Re-runs the current query with the search box text. The first call creates the adapter, and
     * later calls only swap in the new cursor.
     */
    private void fillListView() {
        // The trimmed text is wrapped for LIKE, so "ab" becomes "%ab%". An empty box gives "%%",
        // which matches every non-null name.
        String searchText = "%" + etSearch.getText().toString().trim() + "%";
        Cursor cursor;

        // The listed filters build queries with a single placeholder, which is the search text.
        // EXPENSECATEGORY joins the company id into its SQL, and the others have no company
        // condition. All other queries bind the company id first and the search text second, so
        // the argument order must match the placeholder order.
        if (!filter.equals("COUNTRY") && !filter.equals("STATE") && !filter.equals("TRIP") && !filter.equals("EXPENSECATEGORY") && !filter.equals("REGULARFORMAT")) {
            cursor = MRApplication.db.rawQuery(query, new String[]{MRApplication.dbUtils.getCompanyId(), searchText});
        } else {
            cursor = MRApplication.db.rawQuery(query, new String[]{searchText});
        }

        if (adapater == null) {
            adapater = new ListViewSingleRowItemAdapter(this, cursor);
            listView.setAdapter(adapater);
        } else {
            adapater.changeCursor(cursor);
            listView.invalidate();
        }
    }

    /**
     * Runs on a worker thread because call.execute() blocks. It returns true whenever the server
     * reports success, even if no rows came back. It returns false on an HTTP failure, an empty
     * body, a server-side failure or an IOException.
     */
    private boolean doGetGodownMaster() {
        APIRequest params = new APIRequest("");
        params.put("type", "Android_MPOS_GetGodownMaster1");
        params.put("customerId", dbUtils.getCustomerId());
        params.put("companyId", dbUtils.getCompanyId());
        Call<APIResponse> call = MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), params);
        try {
            Response<APIResponse> response = call.execute();
            if (response.isSuccessful() && (response.body() != null)) {
                if (response.body().d.isSuccess()) {
                    // Only the first result set of DATA is read.
                    ArrayList<Object> rows = response.body().d.DATA.get(0);
                    if (rows != null && rows.size() > 0) {
                        // The company's cached rows are deleted only when the server sent at least
                        // one row, so an empty reply keeps the old cache.
                        db.delete("GodownMaster", "CompanyId=?", new String[]{dbUtils.getCompanyId()});
                        cvMaster = new ContentValues();
                        String key;
                        for (int i = 0; i < rows.size(); i++) {
                            LinkedTreeMap row = (LinkedTreeMap) rows.get(i);
                            if (row != null && row.size() > 0) {
                                // A single ContentValues is reused, so it is cleared for each row
                                // and keys from the previous row do not leak into this insert.
                                cvMaster.clear();
                                for (Object obj : row.keySet()) {
                                    key = obj.toString().trim();
                                    // Every JSON field is stored as a trimmed string under its own
                                    // key, and null becomes "". The keys must therefore match
                                    // GodownMaster column names.
                                    cvMaster.put(key, row.get(obj) == null ? "" : row.get(obj).toString().trim());
                                }
                                db.insert("GodownMaster", null, cvMaster);
                            }
                        }
                    }
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The list is re-queried whether the sync worked or not, so after a failure it still shows the
     * cached rows.
     */
    private void onGetGodownMasterPostExecute(boolean success) {
        fillListView();
    }

    private void refreshFromServer() {
        if (Utils.isNetworkAvailable()) {
            getGodownMaster();
        } else {
            Utils.showNoNetworkToast();
        }
    }

    public void getGodownMaster() {
        // The network call runs on the executor, and the result is posted back through mainHandler
        // because fillListView touches views.
        executorService.submit(() -> {
            boolean success = doGetGodownMaster();
            mainHandler.post(() -> onGetGodownMasterPostExecute(success));
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_selection);
        dbUtils = MRApplication.dbUtils;
        etSearch = findViewById(R.id.etSearch);
        listView = findViewById(R.id.listView);
        filter = getIntent().getStringExtra("FILTER");
        // FILTER is a required extra. The sync starts before the switch sets the query, but its
        // result is posted to the main thread and cannot run until onCreate returns, so by then
        // the query is already set.
        if (filter.equals("ROUTE") || filter.equals("ROUTEFORSWITCHING")) {
            refreshFromServer();
        }
        switch (filter) {
            case "ROUTEWITHALL":
                // Adds a synthetic first row with id 0 named ALL. It also leaves out the current
                // godown, matched without regard to case because of COLLATE NOCASE.
                query = "SELECT 0 as _id,0 as ID,'ALL' as GodownName UNION ALL SELECT ID as _id,ID,GodownName FROM GodownMaster WHERE CompanyId=? and not GodownName='" + escapeSql(MRApplication.dbUtils.getGodown()) + "' COLLATE NOCASE and GodownName like ?";
                fillListView();
                break;
            case "ITEM_FOR_PRODUCTION":
                query = "SELECT ID _id,ID,ItemName FROM ItemMaster WHERE CompanyId=? and ItemName like ? and hasBOM='Yes'";
                fillListView();
                break;
            case "REGULARFORMAT":
                query = "SELECT _id,ServerId,FormatName||' ('||PaperType||')' FROM RegularPrintFormatMaster WHERE Active='Yes' and FormatName like ?";
                fillListView();
                break;
            case "ROUTE":
                query = "SELECT ID as _id,ID,GodownName FROM GodownMaster WHERE CompanyId=? and not GodownName='" + escapeSql(MRApplication.dbUtils.getGodown()) + "' COLLATE NOCASE and GodownName like ?";
                fillListView();
                break;
            case "ROUTEFORSWITCHING":
                query = "SELECT ID as _id,ID,GodownName FROM GodownMaster WHERE CompanyId=? and not GodownName='" + escapeSql(MRApplication.dbUtils.getGodown()) + "' COLLATE NOCASE and GodownName like ?";
                // When the app user has godown mappings, the list is narrowed to mapped godowns.
                // The LEFT JOIN gives userComp 0 for unmapped godowns, and userComp>0 drops them.
                // getAppUser must hold an integer string for parseInt.
                if (dbUtils.hasUserMapping("GODOWN", 0, Integer.parseInt(dbUtils.getAppUser()))) {
                    query = "SELECT cm.ID as _id,cm.ID,cm.GodownName,ifnull(umt.companyId,0) as userComp FROM GodownMaster cm LEFT JOIN  UserGodownMapping umt on cm.companyId=umt.companyId and cm.GodownName=umt.GodownName COLLATE NOCASE WHERE cm.CompanyId=? and not cm.GodownName='" + escapeSql(MRApplication.dbUtils.getGodown()) + "' COLLATE NOCASE  and userComp>0 and cm.GodownName like ?";
                }
                fillListView();
                break;
            case "PRICELIST":
                query = "SELECT _id,_id as ID,PriceList FROM PriceList WHERE CompanyId=? and not PriceList='Select' COLLATE NOCASE and PriceList like ?";
                fillListView();
                break;
            case "MULTIPRICELIST":
                String pricelist = getIntent().getStringExtra("MAINPRICELIST");
                // MAINPRICELIST is required. When it is non-empty, the main price list itself is
                // shown first as row id 0, followed by the price lists linked to it.
                query = (pricelist.isEmpty() ? "" : "SELECT 0 as _id,0 as ID,'" + escapeSql(pricelist) + "' as PriceList UNION ALL ") + "SELECT ServerID as _id,ServerID as ID,LinkedPriceList as PriceList FROM PriceLevelLinkGroup WHERE CompanyId=? AND MainPriceList='" + escapeSql(pricelist) + "' and not LinkedPriceList='Select' COLLATE NOCASE and LinkedPriceList like ?";
                fillListView();
                break;
            case "HOLDLIST":
                query = "SELECT _id,_id,VoucherNo FROM SalesHoldMaster WHERE CompanyId=? and VoucherNo like ?";
                fillListView();
                // Only the hold list reacts to a long press.
                listView.setOnItemLongClickListener(this);
                break;
            case "TRIP":
                // Lists trips that started on the date passed in DATE. A trip with an empty
                // endTime is shown as "start - NA".
                query = "SELECT _id,TripId as ID,(startTime||' - '||CASE WHEN endTime='' THEN 'NA' ELSE endTime END) as TripName From TripManagement WHERE DATE(startTime)='" + escapeSql(getIntent().getStringExtra("DATE")) + "' and TripName like ?";
                fillListView();
                break;
            case "COUNTRY":
                query = "SELECT _id,countryId as ID,countryName FROM countryMaster WHERE  countryName like ?";
                fillListView();
                break;
            case "STATE":
                // COUNTRYID is joined into the SQL as an integer and defaults to 0 when the extra
                // is missing.
                query = "SELECT _id,_id as ID,stateName FROM state WHERE countryId=" + getIntent().getIntExtra("COUNTRYID", 0) + " and stateName like ?";
                fillListView();
                break;
            case "COSTCENTER":
                query = "SELECT ServerID as _id,ServerID as ID,CostCenterName FROM CostCenterMaster WHERE CompanyId=? and CostCenterName like ?";
                fillListView();
                break;
            case "ITEMGROUPLIST":
                query = "SELECT ID as _id,ID,GroupName FROM StockGroupMaster WHERE CompanyId=? and parent='" + escapeSql(getIntent().getStringExtra("PARENT")) + "' and GroupName like ? Order by GroupName";
                fillListView();
                break;
            case "BANK":
                query = "SELECT ID as _id,ID,BankName FROM BankLedger WHERE CompanyId=? and BankName like ?";
                fillListView();
                break;
            case "LEDGERSELECT":
                query = "SELECT ID as _id,OrderNo,Party FROM PartyMaster WHERE CompanyId=? and Party like ? and IsExpense='No' ORDER BY OrderNo";
                fillListView();
                break;
            case "BOM_FOR_PRODUCTION":
                // Every row gets the constant _id 1. GROUP BY gives one row per distinct BOM name
                // for the item passed in ITEMID.
                query = "Select distinct 1 _id,1,BOM FROM ItemBOMDetails Where CompanyId=? and BOM like ? and BOMItemID=" + getIntent().getIntExtra("ITEMID", 0) + " GROUP BY BOMItemID,BOM";
                fillListView();
                break;
            case "EXPENSECATEGORY":
                query = "SELECT ID as _id,ID,MailingName FROM PartyMaster WHERE CompanyId=" + dbUtils.getCompanyId() + " AND IsExpense='Yes' AND MailingName like ?";
                fillListView();
                break;
            default:
                break;
        }

        listView.setOnItemClickListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                fillListView();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Tying the callback to this activity's lifecycle makes Back run handleOnBackPressed
        // instead of just finishing.
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Returns the tapped row's id and display name with RESULT_OK and closes the screen.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the DataHolder the adapter stored on the row view under R.id.entry.
        ListViewSingleRowItemAdapter.DataHolder holder = (ListViewSingleRowItemAdapter.DataHolder) view.getTag(R.id.entry);
        Intent intent = new Intent();
        intent.putExtra("FILTER", filter);
        intent.putExtra("ID", holder.id);
        intent.putExtra("NAME", holder.displayName);
        setResult(RESULT_OK, intent);
        finish();
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ListViewSingleRowItemAdapter.DataHolder holder = (ListViewSingleRowItemAdapter.DataHolder) view.getTag(R.id.entry);
        // Returning true consumes the long press, so the list does not also treat it as a normal
        // tap.
        return true;
    }
}
