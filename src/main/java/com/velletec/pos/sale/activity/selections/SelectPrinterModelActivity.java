/*
 * Shows a searchable list of printer models from the local PrinterMasterDetails table and returns
 * the tapped model to the caller. The FILTER extra must be PRINTER for a query to be set. DEVICEID
 * is put into the query as a constant column, so every row carries the caller's current device id.
 * Each change in the search box re-runs the query, filtered by manufacturer.
 */
package com.velletec.pos.sale.activity.selections;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.adapters.newmpos.selections.ListViewPrinterModelSingleRowItemAdapter;
import com.velletec.pos.sale.datatypes.newmpos.PrinterModelDataHolder;

public class SelectPrinterModelActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private EditText etSearch;
    private ListView listView;
    private ListViewPrinterModelSingleRowItemAdapter adapater = null;
    private String filter;
    private String query;
    /**
     * This comes from the DEVICEID extra and defaults to 0 when it is absent.
     */
    private int SelectedServerId = 0;

    private void fillListView() {
        String searchText = "%" + etSearch.getText().toString().trim() + "%";
        // The query has one placeholder, so only the LIKE pattern is bound. For example, typing
        // "ep" matches any manufacturer containing "ep".
        Cursor cursor = MRApplication.db.rawQuery(query, new String[]{searchText});
        if (adapater == null) {
            adapater = new ListViewPrinterModelSingleRowItemAdapter(this, cursor);
            listView.setAdapter(adapater);
        } else {
            adapater.changeCursor(cursor);
            listView.invalidate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_selection);
        dbUtils = MRApplication.dbUtils;
        etSearch = findViewById(R.id.etSearch);
        listView = findViewById(R.id.listView);
        filter = getIntent().getStringExtra("FILTER");
        SelectedServerId = getIntent().getIntExtra("DEVICEID", 0);
        switch (filter) {
            case "PRINTER":
                // The id is an int, so it is joined into the SQL as a number. The list is sorted
                // by manufacturer and then by paper size.
                query = "SELECT ServerID as _id,ServerID,PrinterManufacture,PrinterModel,PrinterSize,ConnectionType,Drawer,SecondScreen," + SelectedServerId + " as SelectedId FROM PrinterMasterDetails WHERE  PrinterManufacture like ? ORDER BY PrinterManufacture,PrinterSize";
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
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PrinterModelDataHolder holder = (PrinterModelDataHolder) view.getTag(R.id.entry);
        Intent intent = new Intent();
        intent.putExtra("FILTER", filter);
        // The whole holder goes back as a single extra, so PrinterModelDataHolder must be a type
        // putExtra accepts, such as Parcelable or Serializable.
        intent.putExtra("PRINTERDATA", holder);
        setResult(RESULT_OK, intent);
        finish();
    }
}
