/*
 * Shows every active company (status 1) for one user, with a search box that filters by name and a
 * per-row selection flag read from UserCompanyMappingTemp. onCreate reads the user id from the
 * launching Intent and runs the first query. Each search edit re-queries, and each item click
 * re-reads the flags. All rows come from the local database that MRApplication hands out.
 */
package com.velletec.pos.sale.activity.usercompany;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.adapters.newmpos.usercompany.UserCompanyListRecycleAdapter;
import com.velletec.pos.sale.datatypes.newmpos.UserCompanyMappingDataHolder;

public class UserCompanyListActivity extends BaseActivity implements UserCompanyListRecycleAdapter.OnItemDetailsListner, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;
    private EditText etSearch;
    private RecyclerView lvItems;
    private UserCompanyListRecycleAdapter adapter;
    private Cursor currentCursor;

    /**
     * User whose mappings are shown; 0 when the USERID extra is absent.
     */
    private int UserID;

    /**
     * Runs after an item click so SelectStatus reflects the current temp rows; it applies no name
     * filter and only swaps the cursor on an adapter that already exists.
     */
    private void refreshBankEnd(){
        // The LEFT JOIN keeps every active company; SelectStatus is the mapped companyId when this
        // user has a temp row, else 0, e.g. mapped company 7 gives 7, unmapped gives 0.
        currentCursor = db.rawQuery("SELECT cm.ID as _id,cm.companyId,cm.CompanyName,ifnull(umt.companyId,0) as SelectStatus FROM CompanyMaster cm LEFT JOIN  " +
                "UserCompanyMappingTemp umt on cm.companyId=umt.companyId and umt.userId=? where  cm.status=1", new String[]{String.valueOf(UserID)});
        if(adapter !=null){
            adapter.changeCursorOnly(currentCursor);
        }
    }

    private void refreshListView(){
        // The search text is wrapped in % so LIKE matches it anywhere in the name; empty text
        // matches every active company.
        currentCursor = db.rawQuery("SELECT cm.ID as _id,cm.companyId,cm.CompanyName,ifnull(umt.companyId,0) as SelectStatus FROM CompanyMaster cm LEFT JOIN  " +
                "UserCompanyMappingTemp umt on cm.companyId=umt.companyId and umt.userId=? where  cm.status=1 and cm.CompanyName like?",
                new String[]{String.valueOf(UserID),"%"+etSearch.getText().toString()+"%"});
        // The adapter is built once, on the call from onCreate; later calls reuse it.
        if(adapter == null){
            adapter = new UserCompanyListRecycleAdapter(this, currentCursor, UserID, "COMPANY");
            adapter.setOnItemDetailsListner(this);
            lvItems.setAdapter(adapter);
        }else {
            // Posted to the list's message queue so the swap runs on the UI thread after the
            // current text callback returns.
            lvItems.post(new Runnable() {
                public void run() {
                    adapter.changeCursor(currentCursor);
                    lvItems.invalidate();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_list_with_search);

        getSupportActionBar().setTitle("User Company Mapping");

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        etSearch = (EditText) findViewById(R.id.etSearch);
        lvItems = (RecyclerView) findViewById(R.id.lvItems);

        lvItems.setLayoutManager(new LinearLayoutManager(this));

        Intent intent = getIntent();
        UserID = intent.getIntExtra("USERID", 0);

        refreshListView();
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
    }

    @Override
    public void onItemClick(UserCompanyMappingDataHolder item) {
        refreshBankEnd();
    }

    @Override
    public void onRefresh() {
        // Only stops the spinner; nothing is reloaded.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
