/*
 * Keeps a local copy of the pending-order tables in step with the server and shows it as a
 * searchable list. onCreate queries the local tables at once, then starts a sync through onRefresh
 * when a network is available. syncPage runs downloadPage on executorService and posts each result
 * back to mainHandler, so saveRows writes to the database off the main thread while the requery
 * and spinner reset run on it. Each request carries the id the previous page returned, always with
 * the same old sync time, and every sync starts from lastMId 0. Both the search box and each
 * finished sync rebuild the cursor through refreshListView.
 */
package com.velletec.pos.sale.activity.ordertosales;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.adapters.ordertosales.OrderPendingListReportAdapter;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Response;

/**
 * Report of the sales orders still pending conversion to sales (the Reports tab entry
 * "ORDERTOSALEPENDING"). It lists the same OrderToSalesPendingMaster rows as
 * OrderPendingListActivity, for every party or, when opened from a ledger (XFROM 1), for that
 * party only, without selection. Column 8 is TallyMasterID, which the report adapter shows as the
 * source of the order. Opening it (when online) and a swipe pull the pending orders from the
 * server first, with the same request as OrderPendingListActivity.
 */
public class OrderPendingListReportActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private EditText etSearch;
    private OrderPendingListReportAdapter adapter;
    /**
     * Party filter for the query: 0 drops the PartyID clause, so the query takes three arguments
     * instead of four.
     */
    private int LID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pending_list_report);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        // LID is only sent by a ledger's report tab (XFROM 1); 0 lists every party.
        if (getIntent().getIntExtra("XFROM", 0) == 1) {
            LID = getIntent().getIntExtra("LID", 0);
            getSupportActionBar().setSubtitle(getIntent().getStringExtra("LNAME"));
        }
        listView = findViewById(R.id.activity_order_pending_list_report_list);
        swipeRefresh = findViewById(R.id.activity_order_pending_list_report_swipe);
        etSearch = findViewById(R.id.activity_order_pending_list_report_search);
        // Every change to the search text requeries the whole list at once, with no delay or
        // batching.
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
        swipeRefresh.setOnRefreshListener(this);
        // The stored rows are shown first, so the list is filled even when no sync runs or before
        // it ends.
        refreshListView();
        if (Utils.isNetworkAvailable()) {
            // onRefresh sets the spinner itself, because starting a refresh from code does not
            // show it.
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Offline, the spinner that a swipe gesture started is stopped here; otherwise it would
        // keep spinning.
        if (!Utils.isNetworkAvailable()) {
            Utils.showNoNetworkToast();
            swipeRefresh.setRefreshing(false);
            return;
        }
        swipeRefresh.setRefreshing(true);
        // Taken before the first request, so rows the server changes while paging are newer than
        // the stored time and come again on the next sync.
        String newSyncTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        // lastMId 0 makes the server start paging from the beginning.
        syncPage(0, dbUtils.getOrderToSalesPendingSyncTime(), newSyncTime);
    }

    /**
     * Pages by the id the server returns, as OrderPendingListActivity does; a non-positive id ends
     * the sync, stores the new sync time and requeries.
     */
    private void syncPage(int lastMId, String syncTime, String newSyncTime) {
        executorService.submit(() -> {
            int nextId = downloadPage(lastMId, syncTime);
            mainHandler.post(() -> {
                // For example, a returned id of 57 asks again with lastMId 57, 0 stores the sync
                // time, and -100 keeps the old time so the next refresh repeats the same range.
                if (nextId > 0) {
                    syncPage(nextId, syncTime, newSyncTime);
                    return;
                }
                if (nextId == 0) {
                    // Only a sync that ended normally moves the sync time forward; a failed page
                    // leaves it where it was.
                    dbUtils.setOpdSyncTime(newSyncTime);
                }
                refreshListView();
                swipeRefresh.setRefreshing(false);
            });
        });
    }

    /**
     * Returns the next page id, or -100 when the request fails.
     */
    private int downloadPage(int lastMId, String syncTime) {
        APIRequest apiRequest = new APIRequest("");
        apiRequest.put("type", "Android_MPOS_GetOrderVoucher3");
        apiRequest.put("customerId", dbUtils.getCustomerId());
        apiRequest.put("companyId", dbUtils.getCompanyId());
        apiRequest.put("userId", dbUtils.getAppUser());
        apiRequest.put("filterPermission", String.valueOf(Utils.getApplicationFeatures().LFltr));
        apiRequest.put("lastMId", String.valueOf(lastMId));
        apiRequest.put("lastSyncTime", syncTime);
        apiRequest.put("sourceMode", dbUtils.isMobileOrderToSale() ? "DEVICE" : "TALLY");
        // When O2S is 1 the sales-order partial setting is sent, otherwise the delivery-note one;
        // either way the value is "Yes" or "No".
        apiRequest.put("PartialDetailsStatus", Utils.getApplicationFeatures().O2S == 1 ? dbUtils.isSosPartialConversion() ? "Yes" : "No" : dbUtils.isSodvPartialConversion() ? "Yes" : "No");
        apiRequest.put("RequestFor", Utils.getApplicationFeatures().O2S == 1 ? "SALES" : "DELIVERYNOTE");
        try {
            Response<APIResponse> response = MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), apiRequest).execute();
            // An HTTP error, an empty body, d.isSuccess() being false and an IOException all end
            // in -100, which stops the paging.
            if (response.isSuccessful() && response.body() != null && response.body().d.isSuccess()) {
                // DATA[0] holds master rows and DATA[1] detail rows; both are upserted by ServerID.
                saveRows(response.body().d.DATA.get(0), "OrderToSalesPendingMaster", true);
                saveRows(response.body().d.DATA.get(1), "OrderToSalesPendingDetails", false);
                // The server's ID becomes the lastMId of the next request.
                return response.body().d.ID;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -100;
    }

    private void saveRows(ArrayList<Object> rows, String table, boolean master) {
        // A missing DATA list skips that table but still lets the page count as successful.
        if (rows == null) {
            return;
        }
        for (Object r : rows) {
            LinkedTreeMap row = (LinkedTreeMap) r;
            // Null or empty rows are skipped, so they never insert blank records.
            if (row == null || row.size() == 0) {
                continue;
            }
            ContentValues cv = new ContentValues();
            // Every key of the server row becomes a column, with its value trimmed and a null
            // stored as "".
            for (Object o : row.keySet()) {
                cv.put(o.toString().trim(), row.get(o) != null ? row.get(o).toString().trim() : "");
            }
            int serverId = dbUtils.getIntFromExpression(row.get("ServerID").toString().trim());
            // Masters and details use separate existence checks; the update then matches both
            // ServerID and the current CompanyId.
            if (master ? dbUtils.hasOrderToSalesPendingMaster(serverId) : dbUtils.hasOrderToSalesPending(serverId)) {
                db.update(table, cv, "ServerID=? AND CompanyId=?", new String[]{String.valueOf(serverId), dbUtils.getCompanyId()});
            } else {
                db.insert(table, null, cv);
            }
        }
    }

    private void refreshListView() {
        // The % wrapping makes empty text match every row; "INV" matches any VchNo or Party
        // containing INV.
        String srch = "%" + etSearch.getText().toString().trim() + "%";
        // Same nine columns and filters as OrderPendingListActivity; column 8 is the Tally id.
        String sql = "SELECT opm._id,opm.ServerID,opm.AndroidId,opm.PartyID,opm.Party,opm.VchNo,opm.VchAmount," +
                "opm.VchDate,ifnull(opm.TallyMasterID,0) as TallyMasterID FROM OrderToSalesPendingMaster opm" +
                " WHERE opm.CompanyId=?" + (LID > 0 ? " and opm.PartyID=?" : "") + " and opm.SOtoSApproval='Yes' and opm.SOtoSStatus='No'" +
                " and ifnull(opm.TallyDeleteStatus,'No')='No' and (opm.VchNo like ? or opm.Party like ?) ORDER BY opm.VchDate DESC,opm._id DESC";
        // The argument order must follow the placeholders: company, then the party only when LID
        // is set, then the search text twice.
        String[] args = LID > 0 ? new String[]{dbUtils.getCompanyId(), String.valueOf(LID), srch, srch} : new String[]{dbUtils.getCompanyId(), srch, srch};
        Cursor cr = db.rawQuery(sql, args);
        if (adapter == null) {
            adapter = new OrderPendingListReportAdapter(this, cr);
            listView.setAdapter(adapter);
        } else {
            // Later calls reuse the adapter made on the first call and only hand it the new
            // cursor.
            adapter.changeCursor(cr);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Detaches the last query cursor from the adapter as the screen goes away.
            adapter.changeCursor(null);
        }
    }
}
