/*
 * Lists expense categories from the local ExpenseCategoryMaster table, filtered by the search box.
 * The list is kept current with the server. Each time the screen resumes it asks the server for
 * categories changed since lastUpdateTime. It replaces those rows locally by EID and re-queries
 * the list. Tapping a row opens the editor with that row's EID; the add button opens it with no
 * ID, which creates a new category. Returning from the editor resumes this screen, so the sync and
 * refresh run again.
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

import com.google.gson.internal.LinkedTreeMap;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.CategoryExpensesAdapter;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.util.ArrayList;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateExpenseCategoryListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * query holds the SQL that fillListView runs; lastUpdateTime is the point from which the next
     * sync asks for changes.
     */
    private String query, lastUpdateTime, AppURL;
    private ListView listView;
    private EditText etSearch;
    private View btnAddNew;
    private CategoryExpensesAdapter adapater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_expense_category_list);

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        AppURL = dbUtils.getAppUrl();
        calendar = MRApplication.calender;
        // Starts from a fixed timestamp, so the first sync after the activity is created requests
        // all changes since then.
        lastUpdateTime = "2023-01-01 00:00:00";

        query = "";

        listView = (ListView) findViewById(R.id.listView);
        etSearch = (EditText) findViewById(R.id.etSearch);
        btnAddNew = findViewById(R.id.btnAddNew);

        // Shows the local rows at once, before the server sync in onResume replies.
        refreshListView();

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit to the search text re-runs the query.
                refreshListView();
            }
        });
        btnAddNew.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    private void refreshListView(){
        // The search text is wrapped in % on both sides, so "tra" matches any category containing
        // it, such as "Travel" or "Extras".
        query = "Select * From ExpenseCategoryMaster WHERE ExpenseCategory like?";
        fillListView();
    }

    private void fillListView() {
        Cursor c = MRApplication.db.rawQuery(query,
                new String[]{"%" + etSearch.getText().toString() + "%"});

        // The adapter is built on the first fill; later fills only swap in the new cursor.
        if (adapater == null) {
            adapater = new CategoryExpensesAdapter(this, c);
            listView.setAdapter(adapater);
        } else {
            adapater.changeCursor(c);
            listView.invalidate();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The holder tagged under R.id.Holder2 carries the row's EID, which the editor reads as
        // its ID extra.
        CategoryExpensesAdapter.DataHolder holder = (CategoryExpensesAdapter.DataHolder) view.getTag(R.id.Holder2);
        Intent intent = new Intent(CreateExpenseCategoryListActivity.this, CreateExpenseCategoryActivity.class);
        intent.putExtra("ID", holder.EID);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if(v==btnAddNew){
            // No ID extra is sent, so the editor sees 0 and creates a new category.
            Intent intent = new Intent(CreateExpenseCategoryListActivity.this, CreateExpenseCategoryActivity.class);
            startActivity(intent);
        }
    }

    private void searchCategoryUpdatesFromServer() {
        if (Utils.isNetworkAvailable()) {
            showProgressDialog();
            APIRequest request = new APIRequest("");
            request.put("type", "Android_MPOS_GeExpenseCategory");
            request.put("customerId", dbUtils.getCustomerId());
            request.put("lastUpdateTime", lastUpdateTime);
            // The send time is recorded here and becomes the timestamp only after a successful
            // reply, so changes from a failed call are requested again on the next sync.
            final String requestTime = MRApplication.dateFormat.format(calendar.getTime());

            MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request).enqueue(new Callback<APIResponse>() {
                @Override
                public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                    if(response.isSuccessful()){
                        if(response.body().d.isSuccess()){
                            ArrayList<ArrayList<Object>> list = response.body().d.DATA;
                            ArrayList<Object> list2 = list.get(0);
                            if(list2!=null && list2.size()>0) {
                                // Replace each returned category row in the local table
                                for (int i = 0; i < list2.size(); i++) {
                                    LinkedTreeMap resultRow = (LinkedTreeMap) list2.get(i);
                                    db.delete("ExpenseCategoryMaster", "EID=?",
                                            new String[]{String.valueOf(dbUtils.getIntFromExpression(resultRow.get("EID").toString().trim()))});
                                    if (resultRow.size() > 0) {
                                        ContentValues cv = new ContentValues();
                                        Set<Object> keys = resultRow.keySet();

                                        for (Object k : keys) {
                                            cv.put(k.toString().trim(), resultRow.get(k) == null ? "" : resultRow.get(k).toString().trim());
                                        }
                                        db.insert("ExpenseCategoryMaster", null, cv);
                                    }
                                }
                            }
                            lastUpdateTime = requestTime;
                            refreshListView();
                            hideProgressDialog();
                        }else{
                            Utils.showToast(response.body().d.Message, 1);
                            // After an error reply the list is still re-queried, so it shows
                            // whatever the local table holds.
                            refreshListView();
                            hideProgressDialog();
                        }
                    }else{
                        Utils.showNetworkErrorToast();
                        refreshListView();
                        hideProgressDialog();
                    }
                }
                @Override
                public void onFailure(Call<APIResponse> call, Throwable t) {
                    Utils.showNetworkErrorToast();
                    // A transport failure leaves both the list and lastUpdateTime unchanged.
                    hideProgressDialog();
                }
            });
        } else {
            Utils.showNoNetworkToast();
            hideProgressDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchCategoryUpdatesFromServer();
    }
}
