/*
 * Lists the ledger groups used by the company's non-expense parties, filtered by the search text,
 * with a synthetic "All" entry, and returns the tapped group as LGID and NAME. refreshList
 * re-queries on every text change and on each resume, and swaps each new cursor into a single
 * CompanyListAdapter. That adapter is given selectedParentId, taken from getLedgerGroupId, when it
 * is first created.
 */
package com.velletec.pos.sale.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AppDataStore;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.weekendadapter.CompanyListAdapter;

public class LedgerParentActivity extends AppCompatActivity {
   private ListView listView;
   private EditText searchEditText;
   private CompanyListAdapter adapter = null;
    /**
     * Latest query cursor, closed in onDestroy.
     */
    private Cursor cur;
    private String query;
    private int selectedParentId;

    private SQLiteDatabase db;
    private AppDataStore dbUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger_parent);

        this.db = MRApplication.db;
        this.dbUtils = MRApplication.dbUtils;

        this.listView = (ListView) findViewById(R.id.listView);

        searchEditText = (EditText) findViewById(R.id.etSearch);

        selectedParentId=dbUtils.getLedgerGroupId();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the full query with the new search text.
                refreshList();
            }
        });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row data is read from the view tag stored under the R.id.myCombobox key, so the
                // adapter must set that tag on each row.
                CompanyListAdapter.DataHolder dataHolder = (CompanyListAdapter.DataHolder) view.getTag(R.id.myCombobox);

                Intent mIntent = new Intent();
                mIntent.putExtra("LGID", dataHolder.id);
                mIntent.putExtra("NAME", dataHolder.weekName);
                setResult(Activity.RESULT_OK, mIntent);
                finish();
            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }
    @Override
    protected void onDestroy() {
        if (cur != null && !cur.isClosed()) {
            cur.close();
        }
        super.onDestroy();
    }
    public void refreshList() {

        // The UNION adds an "All" row with _id 0, and ORDER BY _id sorts it ahead of positive IDs.
        // The search is trimmed and wrapped as %text%, so typing "deb" matches any group
        // containing "deb", while the "All" row appears whatever is typed.
        query="select 0 as _id ,'All' as Groupname,'' as DayAllocation Union select ID as _id ,Groupname,DayAllocation  From LedgerGroup where Groupname in (select distinct parent from PartyMaster  where CompanyId=? AND IsExpense='No') AND CompanyId=? AND Groupname like ? ORDER BY _id";
        // The company ID is bound twice, once for each of the two placeholders.
        cur = db.rawQuery(query,new String[]{dbUtils.getCompanyId(),dbUtils.getCompanyId(),"%"+searchEditText.getText().toString().trim()+"%"});

        if (cur != null) {
            if (adapter == null) {
                // selectedParentId reaches the adapter only here; later refreshes keep the same
                // adapter and change only its cursor.
                adapter = new CompanyListAdapter(this, cur, selectedParentId);
                listView.setAdapter(adapter);
            } else {
                adapter.changeCursor(cur);
                listView.invalidate();
            }
        } else {
            adapter = null;
            listView.setAdapter(null);
        }
    }
}
