/*
 * Lists the company's items with the quantities already entered in the goods-receive cart for one
 * LID, so the user can choose lines to add or change. Each search edit or filter change re-runs
 * the ItemMaster query left-joined to GoodsReceiveNoteDetailsCart. onResume re-runs it too, so
 * changes made in UpdateGRNGRVItemDialogEntryActivity show on return. Tapping a row opens that
 * entry screen with the row's data. Removing a row deletes its cart line and refreshes the list
 * and the entered-item count.
 */
package com.velletec.pos.sale.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.GRNGRVEntryItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.GRNGRVItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

public class AddGRNGRVItemListActivity extends BaseActivity implements GRNGRVEntryItemListRecycleAdapter.OnCartDetailsListner,View.OnClickListener,AdapterView.OnItemSelectedListener {
	
	/**
	 * Cart key from the intent; it scopes the join, the count and the delete.
	 */
	private int LID = 0;
	private EditText etSearch;
	private RecyclerView lvItems;
	private View btnGotoEntry;
	private View btnClear;
	private boolean refresh;	

    /**
     * Cursor from the latest query; it is handed to the adapter and closed in onDestroy.
     */
    private Cursor c=null;
	private TextView tvAmount;	
	private GRNGRVEntryItemListRecycleAdapter adapter;
	private ApplicationPermissions permissions;
	private UserMenuSettings userPermission;
	private TextView tvItemCount;
	private Spinner spinnerFilter;
	private ArrayAdapter<String> adapterFilter;
	/**
	 * These labels must match the cases in FillListView's switch. "Any" is handled by its default
	 * branch.
	 */
	private String[] filterMenu = {"Any", "Start With","End With"};
	private String selectedFilter;
	private String LNAME = "";
	private boolean isUpdate;
	private int masterID;
	private int currencyNOD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grn_grv_item_list_entry);
		
		dbUtils=MRApplication.dbUtils;	
		db=MRApplication.db;
		currencyNOD =  dbUtils.getCurrencyDecimals();	
		
		permissions = Utils.getApplicationFeatures();
		userPermission = Utils.getUserSettings();		
		
		refresh =false;
		
		LID = getIntent().getIntExtra("LID", 0);
		LNAME = getIntent().getStringExtra("LNAME");

		isUpdate = getIntent().getBooleanExtra("ISUPDATE", false);
		masterID = getIntent().getIntExtra("MASTERID", 0);

		// The screen closes with an error when neither an LID nor a name was supplied.
		if(LID == 0 && LNAME.trim().isEmpty()){
			Utils.showToast("Internal Error",1);
			finish();
		}
		
		etSearch = (EditText)findViewById(R.id.etSearch);
		lvItems = (RecyclerView) findViewById(R.id.lvItems);
		tvAmount = (TextView)findViewById(R.id.tvAmount);
		tvItemCount = (TextView)findViewById(R.id.tvNoOfItem);
		btnGotoEntry = findViewById(R.id.btnGotoEntry);
		btnClear = findViewById(R.id.btnClear);
		spinnerFilter = (Spinner)findViewById(R.id.spinnerFilter);
		
		adapterFilter = new ArrayAdapter<String>(this,R.layout.spinner_item_view, filterMenu);
		
		spinnerFilter.setAdapter(adapterFilter);
		
		// The spinner starts on the position of the user's default search filter.
		spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu,Utils.getDefaultSearchFieldFilter()));
		
		spinnerFilter.setVisibility(Utils.getisSearchFieldFilter() ? View.VISIBLE  : View.GONE);		
			
    	lvItems.setLayoutManager(new LinearLayoutManager(this));
    	    	
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			// The clear button shows only for non-blank text, and every edit re-queries the list.
			@Override
			public void afterTextChanged(Editable s) {
				
				if(!s.toString().trim().isEmpty())
				{
					btnClear.setVisibility(View.VISIBLE);
				}else
				{
					btnClear.setVisibility(View.GONE);
				}
				
				FillListView();
				
			}
		});
		
		btnGotoEntry.setOnClickListener(this);
		btnClear.setOnClickListener(this);
		spinnerFilter.setOnItemSelectedListener(this);		
		
	}	
	
	
	/**
	 * Builds a LIKE pattern from the search text and the chosen filter. For example, "ri" becomes
	 * "ri%" for Start With, "%ri" for End With and "%ri%" otherwise. The pattern is matched
	 * against both ItemName and ItemCode, alongside the clause from Utils.
	 */
	private void FillListView()
	{

		// selectedFilter stays null until the spinner reports a selection, so the user default is
		// used until then.
		if(selectedFilter == null)
			selectedFilter = Utils.getDefaultSearchFieldFilter();
		
		
		String filterString = "";
		
		switch (selectedFilter) {
		case "Start With":
			filterString = etSearch.getText().toString() + "%" ;
			break;
		case "End With":
			filterString = "%" + etSearch.getText().toString();
			break;
		default:
			filterString = "%" + etSearch.getText().toString() + "%" ;
			break;
		}
		
			

		// The ifnull defaults give items with no cart line zero quantities and the item's own
		// unit, so every item still lists.
		String where ="  SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,ifnull(ic.eneteredQty,0) " +
				"EQty,ifnull(ic.Unit,im.Unit) SelectedUnit,ifnull(ic.Qty,0) Qty,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion," +
				"im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.ConvQty,0) as ConvQty," +
				"ifnull(ic.QtyString,'') as QtyString,ifnull(ic.AConvQty,0) as AConvQty," +
				"ifnull(ic.SBUnit,im.Unit) as SBUnit,ifnull(im.TUnit,'') as ThirdUnit,ifnull(im.TUNOD,0) as TUNOD," +
				"ifnull(TURelatedto,im.Unit) as TURelatedto,ifnull(im.TConversion,0) as TConversion,ifnull(im.TDenom,1) as TDenom," +
				"ifnull(ic.TConvQty,0) as TConvQty,ifnull(im.LocalName,'') as LItemName  FROM ItemMaster im " ;

		where = where + " LEFT JOIN GoodsReceiveNoteDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId and  ic.LID=? ";


		where = where + " WHERE  im.CompanyID=? and ("+ Utils.getReplaceSpecialCharacterForSearch("im.ItemName",etSearch.getText().toString().trim(),  selectedFilter)+" OR im.ItemName like ? OR im.ItemCode like ? )  Order by im.ItemName";

		
		// Bind order follows the placeholders in the text: LID (in the JOIN), company, then the
		// pattern twice.
		c= db.rawQuery(where, new String[]{String.valueOf(LID), dbUtils.getCompanyId(), filterString, filterString});
			
		// The first call creates the adapter. Later calls post the cursor swap to the list's
		// message queue.
		if(adapter == null){
			adapter = new GRNGRVEntryItemListRecycleAdapter(this, c,LID);
			adapter.setOnCartDetailsListner(this);
			lvItems.setAdapter(adapter);
		}else{
			final Cursor newCursor = c;
			lvItems.post(new Runnable() {
				@Override
				public void run() {
					adapter.changeCursor(newCursor);
					lvItems.invalidate();
				}
			});
		}

		updateTotalField();
		
	}
	
	private void updateTotalField()
	{
		// Counts cart lines with an entered quantity above zero, not the listed items.
		String where = "SELECT COUNT(*) FROM GoodsReceiveNoteDetailsCart ic WHERE  ic.LID=? AND ic.CompanyID=? and eneteredQty>0";
		Cursor amtCursor = db.rawQuery(where,new String[]{String.valueOf(LID),dbUtils.getCompanyId()});
		int count = 0;
		if (amtCursor != null) {
			if(amtCursor.getCount()>0){
				amtCursor.moveToPosition(0);
				count = amtCursor.getInt(0);
			}
			amtCursor.close();			
		}		
		
		tvItemCount.setText(String.valueOf(count));
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(c!=null)
		c.close();
	}

	/**
	 * This re-query also produces the first fill after onCreate.
	 */
	@Override
	protected void onResume() {
		System.out.println("#### @ onResume");
		FillListView();
		super.onResume();
	}

	@Override
	protected void onPause() {
		refresh = true;
		System.out.println("#### @ onPause");
		super.onPause();
	}	

	@Override
	public void onClick(View view) {
		
		if(view == btnGotoEntry)
		{
			// Closing returns to the screen that opened this list.
			finish();
		}else if(view ==btnClear)
		{
			etSearch.setText("");
		}
		
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		if(parent.getId() == R.id.spinnerFilter)
		{
			// The filter is read from the selected row's text, trimmed, so it must equal a switch
			// label to take effect.
			selectedFilter= ((TextView)view).getText().toString().trim();
			FillListView();
		}
		
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		if(parent.getId() == R.id.spinnerFilter)
		{
			// When nothing is selected, the spinner resets to the default filter.
			spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu,Utils.getDefaultSearchFieldFilter()));
		}
		
	}


	@Override
	public void onItemClick(GRNGRVItemListDataHolder cart) {
		Intent addMoreDlg = new Intent(AddGRNGRVItemListActivity.this,UpdateGRNGRVItemDialogEntryActivity.class);
		addMoreDlg.putExtra("LID", LID);
		addMoreDlg.putExtra("DATA", cart);
		startActivity(addMoreDlg);

	}

	@Override
	public void onRemoveItem(GRNGRVItemListDataHolder cart) {
		// Deletes only this item's line in this cart for the current company, then refreshes the
		// list and count.
		MRApplication.db.delete("GoodsReceiveNoteDetailsCart","LID=? and ItemID=? and CompanyId=?",new String[]{String.valueOf(LID),String.valueOf(cart.ItemId),dbUtils.getCompanyId()});
		FillListView();

	}

}
