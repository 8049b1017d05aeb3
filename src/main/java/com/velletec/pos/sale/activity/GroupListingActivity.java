package com.velletec.pos.sale.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.selections.ListViewSingleRowItemAdapter;
import com.velletec.pos.sale.adapters.newmpos.selections.ListViewSingleRowItemWithCheckBoxAdapter;
import com.velletec.pos.sale.helper.Utils;

import java.util.ArrayList;

public class GroupListingActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ListViewSingleRowItemWithCheckBoxAdapter.OnCartDetailsListner {
    private ListView listView;
    private EditText etSearch;
    private TextView btnPrimaryGroup, btnFilter;
    private String filter, query, groupName;
    private ListViewSingleRowItemAdapter adapater = null;
    private ListViewSingleRowItemWithCheckBoxAdapter adapter2 = null;

    private View bottomField;
    private ArrayList<String> categoryFilter;
    boolean groupMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_listing);
        BaseActivity.db = MRApplication.db;
        BaseActivity.dbUtils = MRApplication.dbUtils;

        categoryFilter = new ArrayList<>();
        categoryFilter = Utils.getLastCategoryList();

        etSearch = (EditText) findViewById(R.id.etSearch);
        listView = (ListView) findViewById(R.id.listView);
        btnPrimaryGroup = (TextView) findViewById(R.id.btnPrimaryGroup);
        btnFilter = (TextView) findViewById(R.id.btnFilter);

        bottomField = findViewById(R.id.bottomField);

        filter = getIntent().getStringExtra("FILTER");
        switch (filter) {
            case "ITEMGROUPLIST":
                getSupportActionBar().setTitle("All Item Groups");
                String parent = getIntent().getStringExtra("PARENT");
                query = "SELECT ID as _id,ID,GroupName as Name FROM " + (dbUtils.isCategoryAsGroup() ? "StockCategoryMaster" : "StockGroupMaster") + " WHERE CompanyId=? and GroupName like ? Order by GroupName";
                fillListView();
                break;
            case "ITEMCATEGORYLIST":
                if (dbUtils.isMultipleCategoryFilter())
                    bottomField.setVisibility(View.VISIBLE);
                groupMode = getIntent().getBooleanExtra("GROUPMODE", false);
                groupName = getIntent().getStringExtra("GROUPNAME");
                btnPrimaryGroup.setText("All");

                if (groupMode) {
                    query = "SELECT 1 as _id,1 as ID,Category FROM(Select  distinct Category from ItemMaster Where CompanyId=?) cat WHERE not Category='\u0004 Not Applicable' and Category like ? ORDER BY Category ";
                    getSupportActionBar().setTitle("All Item Category ");
                } else {
                    query = "SELECT 1 as _id,1 as ID,Category FROM(Select  distinct Category from ItemMaster Where CompanyId=? and Parent=? ) cat WHERE not Category='\u0004 Not Applicable' and Category like ? ORDER BY Category ";
                    getSupportActionBar().setTitle("Category under " + groupName);
                }
                fillListView();
                break;
        }

        listView.setOnItemClickListener(this);
        btnPrimaryGroup.setOnClickListener(this);
        btnFilter.setOnClickListener(this);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                fillListView();
            }
        });

        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.setLastCategoryList(categoryFilter);
        if (adapater != null)
            adapater.changeCursor(null);
        if (adapter2 != null)
            adapter2.changeCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        ListViewSingleRowItemAdapter.DataHolder dataHolder = (ListViewSingleRowItemAdapter.DataHolder) view.getTag(R.id.entry);
        Intent intent = new Intent();
        intent.putExtra("FILTER", filter);
        intent.putExtra("ID", dataHolder.id);
        intent.putExtra("NAME", dataHolder.displayName);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == btnPrimaryGroup) {
            Intent intent = new Intent();
            intent.putExtra("FILTER", filter);
            intent.putExtra("ID", 0);
            intent.putExtra("NAME", "Primary");
            setResult(RESULT_OK, intent);
            categoryFilter.clear();
            finish();
        }

        if (view == btnFilter) {
            String pareString = "";

            if (categoryFilter.size() > 0) {
                for (int i = 0; i < categoryFilter.size(); i++) {
                    pareString = pareString + (pareString.isEmpty() ? "" : "','") + categoryFilter.get(i).trim() + "";
                }
            }

            Intent intent = new Intent();
            intent.putExtra("FILTER", filter);
            intent.putExtra("ID", pareString.isEmpty() ? 0 : -1);
            intent.putExtra("NAME", pareString);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void fillListView() {
        Cursor cursor = null;
        switch (filter) {
            case "ITEMCATEGORYLIST":
                if (groupMode)
                    cursor = BaseActivity.db.rawQuery(query, new String[]{BaseActivity.dbUtils.getCompanyId(), "%" + etSearch.getText().toString().trim() + "%"});
                else
                    cursor = BaseActivity.db.rawQuery(query, new String[]{BaseActivity.dbUtils.getCompanyId(), groupName, "%" + etSearch.getText().toString().trim() + "%"});
                break;
            default:
                cursor = BaseActivity.db.rawQuery(query, new String[]{BaseActivity.dbUtils.getCompanyId(), "%" + etSearch.getText().toString().trim() + "%"});
                break;
        }

        if (filter.equals("ITEMCATEGORYLIST")) {
            if (dbUtils.isMultipleCategoryFilter()) {
                if (adapter2 == null) {
                    adapter2 = new ListViewSingleRowItemWithCheckBoxAdapter(this, cursor, categoryFilter);
                    adapter2.setOnCartDetailsListner(this);
                    listView.setAdapter(adapter2);
                } else {
                    adapter2.changeCursor(cursor);
                    listView.invalidate();
                }
            } else {
                if (adapater == null) {
                    adapater = new ListViewSingleRowItemAdapter(this, cursor);
                    listView.setAdapter(adapater);
                } else {
                    adapater.changeCursor(cursor);
                    listView.invalidate();
                }
            }
        } else {
            if (adapater == null) {
                adapater = new ListViewSingleRowItemAdapter(this, cursor);
                listView.setAdapter(adapater);
            } else {
                adapater.changeCursor(cursor);
                listView.invalidate();
            }
        }

    }


    @Override
    public void onItemSelect(String catName) {
        if (!categoryFilter.contains(catName))
            categoryFilter.add(catName);
    }

    @Override
    public void onItemUnSelect(String catName) {
        categoryFilter.remove(catName);
    }

    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (dbUtils.isMultipleCategoryFilter() && filter.equals("ITEMCATEGORYLIST")) {
                String parString = "";

                if (categoryFilter.size() > 0) {
                    for (int i = 0; i < categoryFilter.size(); i++) {
                        parString = parString + (parString.isEmpty() ? "" : "','") + categoryFilter.get(i).trim() + "";
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("FILTER", filter);
                intent.putExtra("ID", parString.isEmpty()?0:-1);
                intent.putExtra("NAME", parString);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                finish();
            }

        }
    };
}
