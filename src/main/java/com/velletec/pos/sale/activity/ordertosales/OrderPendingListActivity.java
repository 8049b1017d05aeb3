/*
 * Lists one party's pending sales orders from the local OrderToSalesPendingMaster table and syncs
 * that table with the server in pages. onResume chooses the path: when LID is set, O2S is 1 and
 * the network is up, it syncs; otherwise it only requeries. A sync runs
 * doGetOrderPendingDataslocal on executorService, upserting master and detail rows. It then posts
 * the returned id to the main thread, which either fetches the next page or stores the sync time
 * and requeries. Selecting or removing an order writes SalesSOrderDetailsCart, which the list
 * query joins to mark selected rows.
 */
package com.velletec.pos.sale.activity.ordertosales;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.adapters.ordertosales.OrderPendingListAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.OrdertoSalesDataHolder;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Response;

public class OrderPendingListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OrderPendingListAdapter.OnOrderDetailsListner {

    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private OrderPendingListAdapter adapter;
    /**
     * Current list cursor; a later requery swaps it into the existing adapter with changeCursor.
     */
    private Cursor cr;
    /**
     * Party id from the intent; while it stays 0, onResume loads nothing.
     */
    private int LID =0;
    private String LName="";
    private EditText etSearch;
    private ApplicationPermissions permissions;
    private int refServerID = 0;
    private String refStatus="No";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pending_list);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();


        if (getIntent() != null) {
            LID = getIntent().getIntExtra("LID",0);
            LName = getIntent().getStringExtra("LNAME");
            refServerID = getIntent().getIntExtra("SERVERID",0);
            refStatus = getIntent().getStringExtra("REFSTATUS");
        }
        getSupportActionBar().setTitle(LName);
        listView = findViewById(R.id.list_view);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        etSearch = findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshListView();
            }
        });
        swipeRefresh.setOnRefreshListener(this);
        getOnBackPressedDispatcher().addCallback(this, callback);
    }
    /**
     * Back always returns RESULT_OK with UPDATESTATUS "YES", whether or not anything changed.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            Intent intent = new Intent();
            intent.putExtra("UPDATESTATUS","YES");
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    };

    @Override
    public void onRefresh() {
        // The spinner is cleared by the post-execute step or by the no-network branch of
        // refreshFromServer.
        swipeRefresh.setRefreshing(true);
        refreshFromServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without network, or without the O2S permission, only the local rows are shown.
        if (LID != 0) {
            if(permissions.O2S == 1){
                if(Utils.isNetworkAvailable()){
                    refreshFromServer();
                }else {
                    refreshListView();
                }
            }else {
                refreshListView();
            }
        }
    }



    /**
     * Starts paging at id 0, sending the stored sync time as lastSyncTime. The device's current
     * local time, formatted "yyyy-MM-dd HH:mm:ss", becomes the new sync time.
     */
    public void refreshFromServer() {
        if (Utils.isNetworkAvailable()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            String syncTime = dateFormat.format(calendar.getTime());
            // The new time is taken before the first request and carried unchanged through every
            // page until it is stored.
            refreshOrderPendingDataslocal(0, dbUtils.getOrderToSalesPendingSyncTime(), syncTime);
        } else {
            Utils.showNoNetworkToast();
            refreshListView();
            swipeRefresh.setRefreshing(false);
        }
    }


    /**
     * Runs on the main thread through mainHandler. For example, a reply with ID 57 fetches the
     * next page with lastMId 57, and a reply with 0 stores the new time. A failure (-100)
     * requeries but keeps the old time, so the next sync repeats the same window.
     */
    private void onGetOrderPendingDataslocalPostExecute(int nextId, String syncTime, String newSyncTime) {
        // A positive id requests the next page with the same pair of times. Any non-positive id
        // ends paging and requeries. newSyncTime is stored unless the id is -100.
        if (nextId > 0) {
            refreshOrderPendingDataslocal(nextId, syncTime, newSyncTime);
        } else {
            if (nextId != -100) {
                dbUtils.setOpdSyncTime(newSyncTime);
            }
            refreshListView();
        }
        // Cleared after every page, including pages that lead to another request.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Blocking network call, so it must run off the main thread; getOrderPendingDataslocal runs it
     * on executorService. It returns the server's ID on success. It returns -100 for an
     * unsuccessful HTTP status, an empty body, a reply not marked success, or an IOException.
     */
    private int doGetOrderPendingDataslocal(int lastMId, String syncTime, String newSyncTime) {
        APIRequest apiRequest = new APIRequest("");
        apiRequest.put("type", "Android_MPOS_GetOrderVoucher3");
        apiRequest.put("customerId", dbUtils.getCustomerId());
        apiRequest.put("companyId", dbUtils.getCompanyId());
        apiRequest.put("userId", dbUtils.getAppUser());
        apiRequest.put("filterPermission", String.valueOf(Utils.getApplicationFeatures().LFltr));
        apiRequest.put("lastMId", String.valueOf(lastMId));
        apiRequest.put("lastSyncTime", syncTime);
        apiRequest.put("sourceMode", dbUtils.isMobileOrderToSale() ? "DEVICE" : "TALLY");
        // With O2S set to 1, the sales-order partial-conversion setting is sent; otherwise the
        // delivery-note one is sent. RequestFor follows the same O2S check.
        apiRequest.put("PartialDetailsStatus",Utils.getApplicationFeatures().O2S==1?dbUtils.isSosPartialConversion()?"Yes":"No":dbUtils.isSodvPartialConversion()?"Yes":"No");
        apiRequest.put("RequestFor",Utils.getApplicationFeatures().O2S==1?"SALES":"DELIVERYNOTE");

        Call<APIResponse> orderCall = MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), apiRequest);
        try {
            Response<APIResponse> response = orderCall.execute();
            int nextId = 0;
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    if (response.body().d.isSuccess()) {
                        nextId = response.body().d.ID;
                        // DATA is read as two lists, master rows at index 0 and detail rows at
                        // index 1.
                        ArrayList<ArrayList<Object>> responseDataArray = response.body().d.DATA;
                        ArrayList<Object> pendingOrderMaster = responseDataArray.get(0);
                        ArrayList<Object> pendingOrderItems = response.body().d.DATA.get(1);
                        if (pendingOrderMaster != null && pendingOrderMaster.size() > 0) {
                            for (int i = 0; i < (pendingOrderMaster.size()); i++) {
                                // Each row arrives as a Gson LinkedTreeMap. Every trimmed key
                                // becomes a column name, and each value becomes its trimmed
                                // string, with null stored as "". The server's keys must therefore
                                // match the table's columns.
                                LinkedTreeMap rowMaster = (LinkedTreeMap) pendingOrderMaster.get(i);
                                if (rowMaster != null && rowMaster.size() > 0) {
                                    // cvMaster is shared across rows, so it is cleared first to
                                    // keep one row's keys out of the next.
                                    cvMaster.clear();
                                    for (Object o : rowMaster.keySet()) {
                                        cvMaster.put(o.toString().trim(), rowMaster.get(o) != null ? rowMaster.get(o).toString().trim() : "");
                                    }
                                    // Upsert keyed by ServerID. For example, ServerID "123" that
                                    // already exists is updated only where ServerID is 123 and
                                    // CompanyId is the current company; otherwise the row is
                                    // inserted.
                                    if (dbUtils.hasOrderToSalesPendingMaster(dbUtils.getIntFromExpression(rowMaster.get("ServerID").toString().trim()))) {
                                        db.update("OrderToSalesPendingMaster", cvMaster, "ServerID=? AND CompanyId=?", new String[]{String.valueOf(dbUtils.getIntFromExpression(rowMaster.get("ServerID").toString().trim())), dbUtils.getCompanyId()});
                                    } else {
                                        db.insert("OrderToSalesPendingMaster", null, cvMaster);
                                    }

                                }
                            }
                        }
                        // Detail rows are upserted the same way into OrderToSalesPendingDetails,
                        // using hasOrderToSalesPending for the existence check.
                        if (pendingOrderItems != null && pendingOrderItems.size() > 0) {
                            for (int i = 0; i < (pendingOrderItems.size()); i++) {
                                LinkedTreeMap rowItems1 = (LinkedTreeMap) pendingOrderItems.get(i);
                                if (rowItems1 != null && rowItems1.size() > 0) {
                                    cvMaster.clear();
                                    for (Object o : rowItems1.keySet()) {
                                        cvMaster.put(o.toString().trim(), rowItems1.get(o) != null ? rowItems1.get(o).toString().trim() : "");
                                    }
                                    if (dbUtils.hasOrderToSalesPending(dbUtils.getIntFromExpression(rowItems1.get("ServerID").toString().trim()))) {
                                        db.update("OrderToSalesPendingDetails", cvMaster, "ServerID=? AND CompanyId=?", new String[]{String.valueOf(dbUtils.getIntFromExpression(rowItems1.get("ServerID").toString().trim())), dbUtils.getCompanyId()});
                                    } else {
                                        db.insert("OrderToSalesPendingDetails", null, cvMaster);
                                    }
                                }
                            }
                        }
                        return nextId;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -100;
    }

    /**
     * nextId is sent as lastMId. A fresh cvMaster is created before the background task is
     * submitted, and the result is posted back to the main thread.
     */
    public void getOrderPendingDataslocal(int nextId, String syncTime, String newSyncTime) {
        hasItemDetails = false;
        cvMaster = new ContentValues();
        executorService.submit(() -> {
            int nextID = doGetOrderPendingDataslocal(nextId, syncTime, newSyncTime);
            mainHandler.post(() -> onGetOrderPendingDataslocalPostExecute(nextID, syncTime, newSyncTime));
        });
    }

    public void refreshOrderPendingDataslocal(int nextId, String syncTime, String newSyncTime) {
        getOrderPendingDataslocal(nextId,syncTime,newSyncTime);
    }

    /**
     * Selects rows for the current company and party that are approved (SOtoSApproval 'Yes'), not
     * yet converted (SOtoSStatus 'No') and not deleted (TallyDeleteStatus 'No'). The LEFT JOIN on
     * active cart rows sets SelectedId to the cart ServerId, or 0 when the order is not in the
     * cart.
     */
    private void refreshListView()
    {
        String srch =etSearch.getText().toString().trim();
        String sql = "SELECT opm._id,opm.ServerID,opm.AndroidId,opm.PartyID,opm.Party,opm.VchNo,opm.VchAmount," +
                "opm.VchDate,ifnull(soc.ServerId,0) as SelectedId" +
                " FROM OrderToSalesPendingMaster opm LEFT JOIN SalesSOrderDetailsCart soc ON opm.ServerId=soc.ServerId and soc.Active='Yes'" +
                " WHERE opm.companyId=? and opm.PartyID=? and opm.SOtoSApproval='Yes' "+
                " and opm.SOtoSStatus='No' and TallyDeleteStatus='No' and opm.VchNo like?"+" ";
        // The search text is wrapped as a substring match; typing "45" gives the pattern "%45%".
        cr = db.rawQuery(sql, new String[]{dbUtils.getCompanyId(), String.valueOf(LID),"%"+srch+"%"});
        // The first call creates and attaches the adapter; later calls only swap its cursor.
        if (adapter == null) {
            adapter = new OrderPendingListAdapter(this, cr);
            adapter.setOnOrderDetailsListner(this);
            listView.setAdapter(adapter);
        } else {
            adapter.changeCursor(cr);
            listView.invalidate();
        }
    }

    @Override
    public void onOrderSelectEnetered(OrdertoSalesDataHolder mList) {
        // Inserts a new active cart row on each call; the join in refreshListView then reports
        // this ServerID as selected.
        ContentValues cv = new ContentValues();
        cv.put("ServerID",mList.serverId);
        cv.put("AndroidId",mList.AndroidId);
        cv.put("VchNumber",mList.vchNo);
        cv.put("Active","Yes");
        db.insert("SalesSOrderDetailsCart",null,cv);
    }

    @Override
    public void onRemoveItem(int mSrvId) {
        // Marks every cart row with this ServerID inactive instead of deleting it, so the join
        // stops matching them.
        ContentValues cv = new ContentValues();
        cv.put("Active","No");
        db.update("SalesSOrderDetailsCart",cv,"ServerID=?",new String[]{String.valueOf(mSrvId)});
    }
}
