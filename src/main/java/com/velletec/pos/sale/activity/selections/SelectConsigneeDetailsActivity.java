/*
 * Lets the user pick one consignee address of a ledger for the current company and returns it to
 * the caller. onCreate builds the query for the FILTER extra, using the ledger id from the LID
 * extra, and loads it. Every edit of the search box reruns fillListView with the new name filter.
 * Tapping a row finishes with RESULT_OK and that row's LedgerConsigneeAddressData.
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
import com.velletec.pos.sale.adapters.newmpos.selections.ListViewConsigneeAddressDetailsAdapter;
import com.velletec.pos.sale.adapters.newmpos.selections.ListViewSingleRowItemAdapter;
import com.velletec.pos.sale.datatypes.LedgerConsigneeAddressData;

public class SelectConsigneeDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	private ListViewConsigneeAddressDetailsAdapter adapater = null;
	private EditText etSearch;
	private ListView listView;
	private int CompanyId = 0;
	private String query, filter;

	private void fillListView() {
		// Binds the company id and the trimmed search text wrapped in %, e.g. " ram " becomes
		// "%ram%"; empty text gives "%%", which matches every non-null name.
		Cursor cursor = MRApplication.db.rawQuery(query, new String[] {String.valueOf(CompanyId), "%" + etSearch.getText().toString().trim() + "%"});
		// The first call creates and attaches the adapter, and later calls swap its cursor.
		if (adapater == null) {
			adapater = new ListViewConsigneeAddressDetailsAdapter(this, cursor);
			listView.setAdapter(adapater);
		} else {
			adapater.changeCursor(cursor);
			listView.invalidate();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_list_dummy);
		dbUtils = MRApplication.dbUtils;
		// dbUtils.getCompanyId() must be a decimal integer string, or parseInt throws NumberFormatException.
		CompanyId = Integer.parseInt(dbUtils.getCompanyId());
		etSearch = (EditText) findViewById(R.id.searchedittext);
		listView = (ListView) findViewById(R.id.listview);
		filter = getIntent().getStringExtra("FILTER");
		// Only "CONSIGNEE" sets a query; that query filters by CompanyId, the LID extra and
		// ConsigneeName.
		switch (filter) {			
			case "CONSIGNEE":
				query = "SELECT ServerId as _id,ServerId,ConsigneeName,Address1,Address2,Address3,City,Country,State,PinCode,Email,ContactNo,ifnull(GSTIN,'') as GSTIN FROM LedgerConsigneeAddress WHERE CompanyId=? AND LID=" + getIntent().getIntExtra("LID", 0) + " AND ConsigneeName like ?";
				fillListView();
				break;
		}
		listView.setOnItemClickListener(this);
		// Requeries after each change to the search text.
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {				
				fillListView();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row data is read from the clicked view's R.id.entry tag; FILTER is echoed back so the
		// caller knows which selection this result answers.
		LedgerConsigneeAddressData data = ((LedgerConsigneeAddressData)view.getTag(R.id.entry));
		Intent intent = new Intent();
		intent.putExtra("FILTER", filter);
		intent.putExtra("DATA", data);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ListViewSingleRowItemAdapter.DataHolder data = ((ListViewSingleRowItemAdapter.DataHolder)view.getTag(R.id.txtLedgerName));
		// Returning true marks the long press as handled.
		return true;
	}
}
