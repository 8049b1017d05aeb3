/*
 * Shows a searchable list of items for a stock transfer or stock request, with each item's cart
 * quantities and its stock in the current godown. Rows come from a query that joins ItemMaster
 * with the STItemDetailsCart cart table and ItemMasterStock, and are filtered by the search box
 * and the spinner's match mode. Typing, changing the spinner mode, removing an item and resuming
 * the screen all run the query again and swap the new cursor into the adapter. When a quantity is
 * entered, the adapter calls back here, which either refreshes the list in place or opens
 * UpdateSTItemDialogEntryActivity, depending on the AUT setting. The label counts every cart row
 * for the company.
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
import com.velletec.pos.sale.adapters.newmpos.STItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.STItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

/**
 * Acts as its adapter's cart listener, the click listener for the clear button and the selection
 * listener for the filter spinner, so all three send their events back into this activity.
 */
public class AddSTItemListActivity extends BaseActivity implements STItemListRecycleAdapter.OnCartDetailsListner, View.OnClickListener, AdapterView.OnItemSelectedListener {   private EditText etSearch;

 private RecyclerView lvItems;

 private TextView tvItemCount;

 private Cursor itemCursor = null;

 private STItemListRecycleAdapter adapter;

 private View btnGotoEntry, btnClear;

 private ApplicationPermissions permissions;

 /**
  * Kept as "TRANSFER" unless the screen opens in update mode; only "DAMAGETRANSFER" changes which
  * stock columns the query adds back.
  */
 private String TransferType = "TRANSFER";

 /**
  * Replaced in onCreate by the trimmed REQUEST extra; "STOCKREQUEST" turns off the stock filter
  * and is also passed on to the adapter and the entry dialog.
  */
 private String Request = "STOCKREQUEST";

 private boolean isUpdate;

 /**
  * Id of the stored transfer being edited; it is only used in the StockTransferDetails join in
  * update mode.
  */
 private int masterID;

 private Spinner spinnerFilter;

 private ArrayAdapter<String> adapterFilter;

 /**
  * These strings must match the case labels in the search switch and the text read back in
  * onItemSelected.
  */
 private String[] filterMenu = new String[]{"Any", "Start With", "End With"};

 /**
  * Null until the spinner reports a choice; the query methods then fall back to the configured
  * default.
  */
 private String selectedFilter;


 @Override
    protected void onCreate(Bundle savedInstanceState) {       super.onCreate(savedInstanceState);

     setContentView(R.layout.activity_add_st_item_list);       dbUtils = MRApplication.dbUtils;

     db = MRApplication.db;
     permissions = Utils.getApplicationFeatures();


     Intent intent = getIntent();
     isUpdate = intent.getBooleanExtra("ISUPDATE", false);
     masterID = getIntent().getIntExtra("MASTERID", 0);
     Request = getIntent().getStringExtra("REQUEST").trim();

     if (isUpdate) {
         TransferType = getIntent().getStringExtra("TRANSFERTYPE");
     }

     etSearch = findViewById(R.id.etSearch);
     lvItems = findViewById(R.id.lvItems);
     tvItemCount = findViewById(R.id.tvItemCount);

     btnGotoEntry = findViewById(R.id.btnGotoEntry);
     btnClear = findViewById(R.id.btnClear);

     spinnerFilter = findViewById(R.id.spinnerFilter);

     adapterFilter = new ArrayAdapter<String>(this, R.layout.simple_textview, filterMenu);

     spinnerFilter.setAdapter(adapterFilter);

     spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));

     // When the spinner is hidden, selectedFilter is only set if the spinner still reports a
     // selection; otherwise the queries use the configured default.
     spinnerFilter.setVisibility(Utils.getisSearchFieldFilter() ? View.VISIBLE : View.GONE);

     btnGotoEntry.setVisibility(View.GONE);


     lvItems.setLayoutManager(new LinearLayoutManager(this));     etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Clear is shown only for non-blank text, but the list is queried again on every
                // edit, including one that empties the box.
                if (!s.toString().trim().isEmpty()) {
                    btnClear.setVisibility(View.VISIBLE);
                } else {
                    btnClear.setVisibility(View.GONE);
                }
                FillListView();
            }
        });

        // With AUT on and isAutInTransfer true, onCreate skips loading and onResume loads the list
        // instead; in every other case the list loads here at once.
        if (permissions.AUT == 0 || !dbUtils.isAutInTransfer()) {
            FillListView();
        }       btnClear.setOnClickListener(this);

     spinnerFilter.setOnItemSelectedListener(this);


    }

    /**
     * In AUT mode, entry goes through a separate activity, and onResume reloads the list when this
     * screen returns to the front.
     */
    @Override
    public void onItemQtyEnetered(STItemListDataHolder data) {        if (permissions.AUT == 0 || !dbUtils.isAutInTransfer()) {
            FillDataBackup();
            updateTotalField();
        } else {
            Intent intetn = new Intent(AddSTItemListActivity.this, UpdateSTItemDialogEntryActivity.class);
            intetn.putExtra("REQUEST", Request);
            intetn.putExtra("DATA", data);
            startActivity(intetn);
        }

    }


    /**
     * Deletes the item's cart row for the current company and then queries again, so its
     * quantities show as zero, or the row disappears if the stock filter no longer lets it
     * through.
     */
    @Override
    public void onRemoveItem(int itemID) {        db.delete("STItemDetailsCart","CompanyId=? and ItemID=?",new String[]{dbUtils.getCompanyId(),String.valueOf(itemID)});
        FillListView();
    }


    @Override
    public void onUpdateItem() {
        updateTotalField();
    }


    /**
     * Uses the same query as FillListView without the DUnit column, but only gives the new cursor
     * to an adapter that already exists; it never creates the adapter or updates the count itself.
     */
    private void FillDataBackup() {        String QueryString = "";
        String sltCLQty = "ifnull(ism.CLQty,0)";
        String sltACLQty = "ifnull(ism.ACLQty,0)";
        String joinQuery = " ";

        // Stock is filtered only for transfers when negative stock is not allowed. When a saved
        // transfer is edited, the quantity it already moved is added back to closing stock. For
        // example, CLQty 0 plus a stored ConvQty of 5 gives CLQty1 = 5, so the item is still
        // listed.
        if (!Request.equals("STOCKREQUEST") && !dbUtils.isTransferNegStk()) {
            if (isUpdate) {
                if (TransferType.equals("DAMAGETRANSFER")) {
                    sltCLQty = "ifnull(ism.CLQty,0)+ifnull(std.DConvQty,ifnull(ic.DQty,0))";
                    sltACLQty = "ifnull(ism.ACLQty,0)+ifnull(std.ADConvQty,0)";
                } else {
                    sltCLQty = "ifnull(ism.CLQty,0)+ifnull(std.ConvQty,ifnull(ic.Qty,0))";
                    sltACLQty = "ifnull(ism.ACLQty,0)+ifnull(std.AConvQty,0)";
                }

                // MID is not prefixed with a table alias. The join keeps at most this transfer's
                // details, because masterID is matched.
                joinQuery = " LEFT JOIN StockTransferDetails std on im.ID=std.ItemID  and im.CompanyId=std.CompanyId and MID=" + masterID + " ";
                QueryString = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
            } else {
                QueryString = " AND (ism.CLQty>0 OR ism.ACLQty>0) ";
            }

        }


        if (selectedFilter == null) selectedFilter = Utils.getDefaultSearchFieldFilter();

        String searchKeyword;

        // The untrimmed text becomes the LIKE pattern: "ab" gives "ab%" for Start With, "%ab" for
        // End With, and "%ab%" otherwise. Empty text with Any gives "%%", which matches any
        // non-null name.
        switch (selectedFilter) {
            case "Start With":
                searchKeyword = "" + etSearch.getText().toString() + "%";
                break;
            case "End With":
                searchKeyword = "%" + etSearch.getText().toString();
                break;
            case "Any":
            default:
                searchKeyword = "%" + etSearch.getText().toString() + "%";
                break;
        }

        String searchQuery = Utils.getReplaceSpecialCharacterForSearch("im.ItemName", etSearch.getText().toString().trim(), selectedFilter);

        // The godown binds to the first ?, inside the stock join, and the company id to the
        // second. The same pattern is then bound to the name, code and Aleas LIKE clauses, next to
        // the extra name condition built by Utils.
        itemCursor = db.rawQuery(" SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit," +
                "ifnull(ic.EQty,0) EQty,ifnull(ic.Unit,im.Unit) Unit,ifnull(ic.Qty,0) Qty," + sltCLQty + " CLQty1," +
                "ifnull(ic.EDQty,0) as EDQty,ifnull(ic.DQty,0) as DQty," +
                "im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD," +
                "ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty," +
                "ifnull(ic.QtyString,'') as QtyString,ifnull(ic.DQtyString,'') as DQtyString,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.ADConvQty,0) as ADConvQty," + sltACLQty + " as ACLQty1" +
                " FROM ItemMaster im " +
                "LEFT JOIN STItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE " + joinQuery +
                " WHERE  im.CompanyID=? AND im.UpdateStatus=0 and (" + searchQuery + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) " + QueryString + " Order by im.ItemName", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), searchKeyword, searchKeyword, searchKeyword});        if (adapter != null) {
            adapter.changeCursorOnly(itemCursor);
        }


    }

    /**
     * Runs the item query again from the current search text, mode and stock rules, then either
     * creates the adapter on the first call or swaps in the new cursor, and always refreshes the
     * count.
     */
    private void FillListView() {          String QueryString = "";
        String sltCLQty = "ifnull(ism.CLQty,0)";
        String sltACLQty = "ifnull(ism.ACLQty,0)";
        String joinQuery = " ";

        if (!Request.equals("STOCKREQUEST") && !dbUtils.isTransferNegStk()) {
            if (isUpdate) {
                if (TransferType.equals("DAMAGETRANSFER")) {
                    sltCLQty = "ifnull(ism.CLQty,0)+ifnull(std.DConvQty,ifnull(ic.DQty,0))";
                    sltACLQty = "ifnull(ism.ACLQty,0)+ifnull(std.ADConvQty,0)";
                } else {
                    sltCLQty = "ifnull(ism.CLQty,0)+ifnull(std.ConvQty,ifnull(ic.Qty,0))";
                    sltACLQty = "ifnull(ism.ACLQty,0)+ifnull(std.AConvQty,0)";
                }

                // The filter uses the CLQty1 and ACLQty1 aliases, so the added-back quantities
                // count toward the stock check.
                joinQuery = " LEFT JOIN StockTransferDetails std on im.ID=std.ItemID  and im.CompanyId=std.CompanyId and MID=" + masterID + " ";
                QueryString = " AND ((CLQty1)>0 OR (ACLQty1)>0) ";
            } else {
                QueryString = " AND (ism.CLQty>0 OR ism.ACLQty>0) ";
            }

        }


        if (selectedFilter == null) selectedFilter = Utils.getDefaultSearchFieldFilter();

        String searchKeyword;

        switch (selectedFilter) {
            case "Start With":
                searchKeyword = "" + etSearch.getText().toString() + "%";
                break;
            case "End With":
                searchKeyword = "%" + etSearch.getText().toString();
                break;
            case "Any":
            default:
                searchKeyword = "%" + etSearch.getText().toString() + "%";
                break;
        }

        String searchQuery = Utils.getReplaceSpecialCharacterForSearch("im.ItemName", etSearch.getText().toString().trim(), selectedFilter);

        // Unlike FillDataBackup, this query also selects DUnit, using the item's unit when the
        // cart has none.
        itemCursor = db.rawQuery(" SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit," +
                "ifnull(ic.EQty,0) EQty,ifnull(ic.Unit,im.Unit) Unit,ifnull(ic.Qty,0) Qty," + sltCLQty + " CLQty1," +
                "ifnull(ic.EDQty,0) as EDQty,ifnull(ic.DQty,0) as DQty," +
                "im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(ic.DUnit,im.Unit) DUnit," +
                "ifnull(ic.ConvQty,ifnull(ic.Qty,0)) as ConvQty,ifnull(ic.DConvQty,ifnull(ic.DQty,0)) as DConvQty," +
                "ifnull(ic.QtyString,'') as QtyString,ifnull(ic.DQtyString,'') as DQtyString,ifnull(ic.AConvQty,0) as AConvQty,ifnull(ic.ADConvQty,0) as ADConvQty," + sltACLQty + " as ACLQty1" +
                " FROM ItemMaster im " +
                "LEFT JOIN STItemDetailsCart ic  on im.ID=ic.ItemID and im.CompanyId=ic.CompanyId " +
                "LEFT JOIN ItemMasterStock ism on im.ID=ism.ItemID  and im.CompanyId=ism.CompanyId  AND godown=? COLLATE NOCASE " + joinQuery +
                " WHERE  im.CompanyID=? AND im.UpdateStatus=0 and (" + searchQuery + " OR im.ItemName like ? OR im.ItemCode like ? OR im.Aleas like ?) " + QueryString + " Order by im.ItemName", new String[]{dbUtils.getGodown(), dbUtils.getCompanyId(), searchKeyword, searchKeyword, searchKeyword});        if (adapter == null) {

            // First load: the adapter receives the cursor and the request type and registers this
            // activity for its callbacks.
            adapter = new STItemListRecycleAdapter(this, itemCursor, Request);
            adapter.setOnCartDetailsListner(this);
            lvItems.setAdapter(adapter);

       } else {
            // The swap is posted to the view's queue, so it runs after the current call returns.
            // The final copy keeps this call's cursor even if itemCursor is reassigned before the
            // runnable runs.
            final Cursor newCursor = itemCursor;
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


    /**
     * Counts every cart row for the company, whatever the search. If the cursor is null or empty,
     * the label shows 0.
     */
    private void updateTotalField() {

       int totalItems = 0;
       Cursor cur = db.rawQuery("SELECT COUNT(*) FROM STItemDetailsCart ic WHERE ic.CompanyID=? ", new String[]{dbUtils.getCompanyId()});
       if (cur != null) {
           if (cur.getCount() > 0) {
               cur.moveToPosition(0);
               totalItems = cur.getInt(0);
           }
           cur.close();
       }
       tvItemCount.setText(String.valueOf(totalItems));
   }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the latest cursor is held in a field, so this is the one closed here.
        if (itemCursor != null) itemCursor.close();
    }


    @Override
    public void onClick(View v) {        if (v == btnClear) {
            etSearch.setText("");
        }
    }

    /**
     * The selected row's text is the filter name, one of the filterMenu strings, which the next
     * query's switch uses.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.spinnerFilter) {
            selectedFilter = ((TextView) view).getText().toString().trim();
            FillListView();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Restores the configured default position, so the spinner always shows a valid mode.
        if (parent.getId() == R.id.spinnerFilter)
            spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
    }

    @Override
    protected void onResume() {
        // The reload runs only when AUT is 1, which covers returning from the entry activity.
        if (permissions.AUT == 1) {
            FillListView();
        }
        super.onResume();
    }

}
