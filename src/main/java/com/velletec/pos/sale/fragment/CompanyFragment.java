/*
 * Lists companies from the local CompanyMaster table and keeps that table in step with the server.
 * refreshListView runs on view creation, on resume and on swipe. When a network is available it
 * calls getCompanyMaster, which replaces the table from the response. The list is then requeried
 * through refreshCompanyList. The search box filters the list by company name, and tapping a row
 * opens CompanyCreation with that row's ID.
 */
package com.velletec.pos.sale.fragment;

import app.data.AppDataStore;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.CompanyCreation;
import com.velletec.pos.sale.adapters.newmpos.CompanyListAdaptor;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.util.ArrayList;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompanyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private AppDataStore dbUtils;
    private ListView listView;
    private EditText etSearch;
    private SQLiteDatabase db;
    private CompanyListAdaptor adaptor = null;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Latest list cursor; replaced on every requery and closed in onDestroy.
     */
    private Cursor cur;

    private String AppURL = "";

    /**
     * The request is sent asynchronously, so the stored rows are updated only when the callback
     * runs. Every outcome, including failure, stops the refresh spinner and requeries the local
     * table.
     */
    private void getCompanyMaster() {
        APIRequest cbRequest = new APIRequest("");
        cbRequest.put("type", "Android_MPOS_GetCompanyDetails6");
        cbRequest.put("customerId", dbUtils.getCustomerId());

        MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), cbRequest).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().d.isSuccess()) {

                        // Replace the local company table with the rows sent by the server
                        ArrayList<Object> table = response.body().d.DATA.get(0);
                        // A null or empty first table also clears CompanyMaster, so a server with
                        // no companies leaves the list empty. The delete and the inserts run one
                        // by one, not in a transaction.
                        if (table != null && table.size() > 0) {
                            db.delete("CompanyMaster", null, null);
                            for (int i = 0; i < table.size(); i++) {

                                LinkedTreeMap row = (LinkedTreeMap) table.get(i);
                                if (row != null && row.size() > 0) {
                                    ContentValues values = new ContentValues();
                                    for (Object s : row.keySet()) {
                                        // Each JSON key, trimmed, becomes a column name, and each
                                        // value is stored as trimmed text. A null value is stored
                                        // as an empty string. For example, {"CompanyName":" North
                                        // Store "} is stored as CompanyName = "North Store".
                                        values.put(s.toString().trim(), row.get(s) == null ? "" : row.get(s).toString().trim());
                                    }
                                    db.insert("CompanyMaster", null, values);
                                }
                            }
                        } else {
                            db.delete("CompanyMaster", null, null);
                        }
                        swipeRefresh.setRefreshing(false);

                    } else {
                        // The server reported failure, so its message is shown and the stored rows
                        // are left unchanged.
                        Utils.showToast(response.body().d.Message, 1);
                        swipeRefresh.setRefreshing(false);
                    }
                } else {
                    // For a non-success HTTP status the body may be null, so the message is shown
                    // only when one was parsed.
                    if (response.body() != null) {
                        Utils.showToast(response.body().d.Message, 1);
                    }
                    swipeRefresh.setRefreshing(false);
                }

                // Requeries in every response branch so the list always matches the table.
                refreshCompanyList();
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                Utils.showNetworkErrorToast();
                swipeRefresh.setRefreshing(false);
                refreshCompanyList();
            }
        });
    }

    public static CompanyFragment newInstance() {
        CompanyFragment fragment = new CompanyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        AppURL = dbUtils.getAppUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        etSearch = (EditText) view.findViewById(R.id.etSearch);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        // etSearch must be found before this call, because refreshCompanyList reads its text.
        refreshListView();
        swipeRefresh.setOnRefreshListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit requeries the local table; no server request is made here.
                refreshCompanyList();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the adapter having set a DataHolder under the R.id.Holder2 tag on each
                // row view.
                CompanyListAdaptor.DataHolder holder = (CompanyListAdaptor.DataHolder) view.getTag(R.id.Holder2);
                Intent intent = new Intent(getActivity(), CompanyCreation.class);
                intent.putExtra("ID", holder.Id);
                startActivity(intent);
            }
        });
        return view;
    }

    private void refreshCompanyList() {
        try {
            // The trimmed search text is wrapped as %text%, so an empty box matches every non-null
            // name. Rows come back in descending ID order.
            cur = db.rawQuery("Select ID _id,companyId,CompanyName,Address1,Address2,Address3,Mobile From " +
                    "CompanyMaster where CompanyName like ? order by ID desc",
                    new String[]{"%" + etSearch.getText().toString().trim() + "%"});
            if (adaptor == null) {
                adaptor = new CompanyListAdaptor(getActivity(), cur, 0);
                listView.setAdapter(adaptor);

            } else {
                adaptor.changeCursor(cur);
                // Sets the adapter again if the list holds a different one. The cursor swap alone
                // would not show up in that case.
                if (listView.getAdapter() != adaptor) {
                    listView.setAdapter(adaptor);
                }
                listView.invalidate();
            }
        } catch (Exception ignored) {

        }
    }

    private void refreshListView() {

        // The server is asked only when a network is available. Otherwise the spinner stops, a
        // toast is shown, and the list is requeried from the rows already stored.
        if (Utils.isNetworkAvailable()) {
            getCompanyMaster();
        } else {
            swipeRefresh.setRefreshing(false);
            Toast.makeText(getActivity(), "No Network Connection", Toast.LENGTH_SHORT).show();
            refreshCompanyList();
        }
    }

    @Override
    public void onRefresh() {
        refreshListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView as well, so each return to this screen asks the server again
        // when a network is available.
        refreshListView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed in onDestroy, not onDestroyView, so the cursor outlives the view until the
        // fragment itself is destroyed.
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
    }
}
