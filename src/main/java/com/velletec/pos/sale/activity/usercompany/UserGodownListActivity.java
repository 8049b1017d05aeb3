/*
 * Lists the godowns of one chosen company for a user, marks each one found in
 * UserGodownMappingTemp, and keeps the local GodownMaster table in step with the server. Tapping
 * the company field opens CompanyList, and its result sets or clears the company before a fetch or
 * a local re-query. Fetches run on executorService and write GodownMaster on that thread. They
 * then post back through mainHandler to stop the spinner and reload from the local table. Search
 * edits and item clicks only re-query locally; resume and pull-to-refresh fetch again.
 */
package com.velletec.pos.sale.activity.usercompany;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.activity.CompanyList;
import com.velletec.pos.sale.adapters.newmpos.usercompany.UserCompanyListRecycleAdapter;
import com.velletec.pos.sale.datatypes.newmpos.UserCompanyMappingDataHolder;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.io.IOException;
import java.util.ArrayList;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Response;

public class UserGodownListActivity extends BaseActivity implements UserCompanyListRecycleAdapter.OnItemDetailsListner, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout swipeRefresh;
    private EditText etSearch;
    private EditText etCompany;
    private RecyclerView lvItems;
    private UserCompanyListRecycleAdapter adapter;
    private Cursor currentCursor;

    private int UserID;
    /**
     * Company whose godowns are listed; 0 means none is picked, and both queries then filter on
     * CompanyId 0.
     */
    private int selectCompanyId=0;

    /**
     * Created as a field initializer so it is registered before the activity starts, as
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> activityforResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if(result.getResultCode() == Activity.RESULT_OK){
                Intent data = result.getData();
                // Picking the company already selected keeps the selection; a cancelled pick
                // clears it.
                if(selectCompanyId != data.getIntExtra("CompanyID", 0)){
                    int companyID = data.getIntExtra("CompanyID", 0);
                    selectCompanyId = companyID;
                    String CompanyName = data.getStringExtra("NAME");
                    etCompany.setText(CompanyName);
                }
            }else {
                selectCompanyId=0;
                etCompany.setText("");
            }
            // Any picked company triggers a server fetch, including one picked again; with none
            // picked, the list is only re-queried locally.
            if(selectCompanyId>0){
                requestFromServer();
            }else {
                refreshListView();
            }
        }
    });


    /**
     * Must run off the UI thread because execute() blocks on the network. It returns true whenever
     * the server reports success, even with no rows; an IOException is only logged and yields
     * false.
     */
    private boolean doGetGodownMaster() {
        boolean isPass = false;

        try {
            APIRequest apiRequest = new APIRequest("");
            apiRequest.put("type","Android_MPOS_GetGodownMaster1");
            apiRequest.put("customerId", dbUtils.getCustomerId());
            apiRequest.put("companyId", String.valueOf(selectCompanyId));


            Call<APIResponse> responseCall = MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), apiRequest);

            Response<APIResponse> response = responseCall.execute();

            if (response.isSuccessful() && response.body() != null) {
                APIResponse apiResponse = response.body();
                if (apiResponse.d.isSuccess()) {
                    isPass = true;
                    // Only the first result table is read.
                    ArrayList<Object> rows = apiResponse.d.DATA.get(0);
                    if (rows != null && rows.size() > 0) {
                        // Cached rows for this company are deleted only when at least one row
                        // arrives, so an empty reply keeps the old godowns.
                        db.delete("GodownMaster","CompanyId=?",new String[]{String.valueOf(selectCompanyId)});

                        // One ContentValues is reused and cleared per row, so columns from one row
                        // never carry into the next.
                        cvMaster = new ContentValues();
                        for (int i = 0; i < rows.size(); i++) {
                            LinkedTreeMap row = (LinkedTreeMap) rows.get(i);
                            if (row != null && row.size() > 0) {
                                cvMaster.clear();
                                for(Object key: row.keySet()) {
                                    // Each trimmed JSON key becomes a column name; null values are
                                    // stored as empty strings and the rest as their trimmed string
                                    // form.
                                    cvMaster.put(key.toString().trim(), row.get(key)==null?"":row.get(key).toString().trim());
                                }
                                db.insert("GodownMaster", null, cvMaster);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isPass;
    }

    /**
     * The flag is ignored: after a failed fetch, the list still reloads whatever GodownMaster
     * already holds.
     */
    private void onGetGodownMasterPostExecute(boolean isSucess) {
        swipeRefresh.setRefreshing(false);
        refreshListView();
    }

    /**
     * Same query as refreshListView, but it only swaps the cursor on an existing adapter, so an
     * item click refreshes the SelectStatus flags without rebuilding the list.
     */
    private void refreshBankEnd(){
        // A godown counts as mapped when this user's temp row has the same companyId and a name
        // equal ignoring case; SelectStatus is then that companyId, else 0.
        currentCursor = db.rawQuery("SELECT cm.ID as _id,cm.companyId,cm.GodownName,ifnull(umt.companyId,0) as SelectStatus FROM GodownMaster cm LEFT JOIN  " +
                "UserGodownMappingTemp umt on cm.companyId=umt.companyId and cm.GodownName=umt.GodownName COLLATE NOCASE and umt.userId=? where  " +
                "cm.CompanyId=? and cm.GodownName like? COLLATE NOCASE",
                new String[]{String.valueOf(UserID),String.valueOf(selectCompanyId),"%"+etSearch.getText().toString()+"%"});
        if(adapter !=null){
            adapter.changeCursorOnly(currentCursor);
        }
    }

    private void refreshListView(){
        currentCursor = db.rawQuery("SELECT cm.ID as _id,cm.companyId,cm.GodownName,ifnull(umt.companyId,0) as SelectStatus FROM GodownMaster cm LEFT JOIN  " +
                "UserGodownMappingTemp umt on cm.companyId=umt.companyId and cm.GodownName=umt.GodownName COLLATE NOCASE and umt.userId=? where  " +
                "cm.CompanyId=? and cm.GodownName like? COLLATE NOCASE",
                new String[]{String.valueOf(UserID),String.valueOf(selectCompanyId),"%"+etSearch.getText().toString()+"%"});
        // First reached after a fetch or the offline check, since onCreate loads nothing itself.
        if(adapter == null){
            adapter = new UserCompanyListRecycleAdapter(this, currentCursor, UserID, "GODOWN");
            adapter.setOnItemDetailsListner(this);
            lvItems.setAdapter(adapter);
        }else {
            // Posted so the cursor swap runs on the UI thread after the current callback returns.
            lvItems.post(new Runnable() {
                public void run() {
                    adapter.changeCursor(currentCursor);
                    lvItems.invalidate();
                }
            });
        }
    }

    /**
     * When offline, the spinner is cleared and the cached rows for the company are shown.
     */
    private void requestFromServer(){
        if(Utils.isNetworkAvailable()){
            getGodownMaster();
        }else {
            swipeRefresh.setRefreshing(false);
            refreshListView();
        }
    }

    public void getGodownMaster() {
        swipeRefresh.setRefreshing(true);
        executorService.submit(() -> {
            boolean isSuccess = doGetGodownMaster();
            mainHandler.post(() -> {
                onGetGodownMasterPostExecute(isSuccess);
            });
        });
    }


    @Override
    public void onClick(View v) {
        if(v==etCompany){
            Intent intent = new Intent(this, CompanyList.class);
            intent.putExtra("LISTFILTER",1);
            activityforResult.launch(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_list_with_search_company);

        getSupportActionBar().setTitle("User Godown Mapping");

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        etSearch = (EditText) findViewById(R.id.etSearch);
        etCompany = (EditText) findViewById(R.id.etCompany);
        lvItems = (RecyclerView) findViewById(R.id.lvItems);

        lvItems.setLayoutManager(new LinearLayoutManager(this));

        Intent intent = getIntent();
        UserID = intent.getIntExtra("USERID", 0);

        swipeRefresh.setOnRefreshListener(this);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshListView();
            }
        });
        etCompany.setOnClickListener(this);
    }

    @Override
    public void onItemClick(UserCompanyMappingDataHolder item) {
        refreshBankEnd();
    }

    @Override
    public void onRefresh() {
        requestFromServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate, so the first load always goes
        // through the network check, sending companyId 0 until a company is picked.
        requestFromServer();
    }


}
