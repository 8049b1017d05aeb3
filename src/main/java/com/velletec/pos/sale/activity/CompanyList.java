/*
 * Lets the user pick a company and returns its id and name to the caller. On resume and on
 * pull-to-refresh it downloads the company list when the network is up, replaces the local
 * CompanyMaster table with it, then redraws the list from that table. Without network, or after a
 * failed call, it redraws from whatever the table already holds. The search box filters by name on
 * each edit, and the list is limited to companies mapped to the current user unless a LISTFILTER
 * extra asks otherwise. Back finishes with RESULT_CANCELED and a row tap finishes with RESULT_OK.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.CompanyListAdaptor;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.util.ArrayList;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompanyList extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private CompanyListAdaptor adaptor;
    private ListView listView;
    private EditText etSearch;
    private Cursor cur;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Any non-zero LISTFILTER value shows all companies regardless of user mappings.
     */
    private int ListTypeFilter;
    /**
     * Replaces the default back handling so the caller always receives RESULT_CANCELED.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            Intent returnData = new Intent();
            setResult(RESULT_CANCELED, returnData);
            finish();
        }
    };

    @Override
    public void onRefresh() {
        refreshListView();
    }

    //region Refresh ListView & Search Filter
    private void getCompanyMaster() {
        APIRequest apiRequest = new APIRequest("");
        apiRequest.put("type", "Android_MPOS_GetCompanyDetails6");
        apiRequest.put("customerId", dbUtils.getCustomerId());
        Call<APIResponse> callRequest = MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), apiRequest);
        callRequest.enqueue(new Callback<APIResponse>() {
            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                // On a transport failure the local table is left unchanged and redrawn.
                Utils.showNetworkErrorToast();
                swipeRefresh.setRefreshing(false);
                refreshCompanyList();
            }

            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().d.isSuccess()) {
                        ArrayList<Object> allData = response.body().d.DATA.get(0);
                        if (allData != null && allData.size() > 0) {
                            // The table is cleared only after a successful reply that has rows,
                            // then refilled with each column stored as trimmed text and null
                            // stored as an empty string.
                            db.delete("CompanyMaster", null, null);
                            for (int i = 0; i < allData.size(); i++) {
                                LinkedTreeMap rowData = (LinkedTreeMap) allData.get(i);
                                if (rowData != null && rowData.size() > 0) {
                                    ContentValues insertRow = new ContentValues();
                                    for (Object colName : rowData.keySet()) {
                                        insertRow.put(colName.toString().trim(), rowData.get(colName) == null ? "" : rowData.get(colName).toString().trim());
                                    }
                                    db.insert("CompanyMaster", null, insertRow);
                                }
                            }
                        } else {
                            // A successful reply with no rows leaves the table empty.
                            db.delete("CompanyMaster", null, null);
                        }
                        swipeRefresh.setRefreshing(false);
                    } else {
                        // A server-side failure shows its message and keeps the old table
                        // contents.
                        Utils.showToast(response.body().d.Message, Toast.LENGTH_LONG);
                        swipeRefresh.setRefreshing(false);
                    }
                } else {
                    Utils.showToast(response.message(), Toast.LENGTH_LONG);
                    swipeRefresh.setRefreshing(false);
                }
                // Runs after every response, success or not, so the list matches the table.
                refreshCompanyList();
            }

        });
    }

    /**
     * Redraws the list from the local table using the search text; for example, typing "ab" binds
     * the pattern "%ab%".
     */
    private void refreshCompanyList() {
        try {
            String filtercon = "";
            // When hasUserMapping reports company mappings for the current user, only companies
            // with a mapping row are kept. A missing mapping makes userComp 0 through ifnull.
            if (dbUtils.hasUserMapping("COMPANY", 0, Integer.parseInt(dbUtils.getAppUser()))) {
                filtercon = " and userComp>0";
            }
            // search text is bound as a parameter instead of being concatenated into the query
            String searchPattern = "%" + etSearch.getText().toString().trim() + "%";
            cur = db.rawQuery("Select ID _id,cm.companyId,CompanyName,Address1,Address2,Address3,Mobile,ifnull(ucm.companyId,0) as userComp From CompanyMaster cm LEFT JOIN UserCompanyMapping ucm on cm.companyId=ucm.companyId where CompanyName like ? " + filtercon + " order by ID desc", new String[]{searchPattern});
            // With a non-zero filter, the first cursor is closed and replaced by a query with no
            // join, so userComp is fixed at 0.
            if (ListTypeFilter != 0) {
                cur.close();
                cur = db.rawQuery("Select ID _id,cm.companyId,CompanyName,Address1,Address2,Address3,Mobile,0 as userComp From CompanyMaster cm  where CompanyName like ? order by ID desc", new String[]{searchPattern});
            }
            // The adapter is created on the first redraw only; later redraws swap in the new
            // cursor.
            if (adaptor == null) {
                adaptor = new CompanyListAdaptor(this, cur, 0);
                listView.setAdapter(adaptor);
            } else {
                adaptor.changeCursor(cur);
                listView.invalidate();
            }
        } catch (Exception ignored) {
        }
    }

    private void refreshListView() {
        if (Utils.isNetworkAvailable()) {
            getCompanyMaster();
        } else {
            // Without network, the spinner stops and the list is redrawn from the local table.
            swipeRefresh.setRefreshing(false);
            Utils.showNoNetworkToast();
            refreshCompanyList();
        }
    }
    //endregion


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        listView = findViewById(R.id.lvItems);
        etSearch = findViewById(R.id.etSearchItems);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        ListTypeFilter = getIntent().getIntExtra("LISTFILTER", 0);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-queries only the local table and does not contact the server.
                refreshCompanyList();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the DataHolder CompanyListAdaptor stores in the row view's tag under R.id.Holder2.
                CompanyListAdaptor.DataHolder dataHolder = (CompanyListAdaptor.DataHolder) view.getTag(R.id.Holder2);
                Intent retData = new Intent();
                // The caller receives CompanyID and NAME from the tapped row.
                retData.putExtra("CompanyID", dataHolder.CmpId);
                retData.putExtra("NAME", dataHolder.CompanyName);
                setResult(RESULT_OK, retData);
                finish();
            }
        });
        swipeRefresh.setOnRefreshListener(this);
        getOnBackPressedDispatcher().addCallback(this, callback);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume means that coming back to this screen triggers a new download
        // when online.
        refreshListView();
    }

}
