/*
 * Shows one received stock-transfer voucher, passed in the intent extra "DATA", and on save asks
 * the server to accept it and then books it into local stock. onCreate binds the views and fills
 * the header and item list from StockTransferReceiveDetails through the cursor kept in the field
 * cr, which onDestroy closes. Save checks the network, shows a progress dialog and posts an
 * Android_MPOS_StockInRequest. On a successful reply the callback copies the pending receive
 * master and its details into StockTransferInMaster and StockTransferInDetails, adds the
 * quantities to ItemMasterStock for the user's godown, marks the receive row Status 1 and
 * finishes.
 */
package com.velletec.pos.sale.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.StockInDetailsAdapter;
import com.velletec.pos.sale.datatypes.newmpos.StockInData;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StockReceiveDetailsActivity extends BaseActivity implements View.OnClickListener {

    TextView tvVchNo, tvVchDate;
    TextView tvItems;
    TextView tvTrays;
    TextView tvSource;
    ListView listView;
    View btnSave, btnCancel;
    StockInDetailsAdapter adapter = null;
    /**
     * Cursor behind the item list; it is handed to the adapter, so it stays open while the screen
     * lives and is closed in onDestroy. The server callback declares its own local cr, which hides
     * this field there.
     */
    Cursor cr;
    /**
     * Voucher read from the intent; when it is null, setStockInDetails is skipped and the header
     * and list stay empty.
     */
    StockInData dataHolder;
    /**
     * Captured once in onCreate, so new stock rows are dated when the screen opened, not when Save
     * was pressed.
     */
    Calendar cal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_in_details_screen_one);
        cal = Calendar.getInstance();
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        tvVchNo = findViewById(R.id.tv_vch_no);
        tvVchDate = findViewById(R.id.tv_vch_date);
        tvItems = findViewById(R.id.tv_item_count);
        tvTrays = findViewById(R.id.tv_tray_count);
        listView = findViewById(R.id.listView);
        btnSave = findViewById(R.id.btnSave);
        btnCancel = findViewById(R.id.btn_cancel);
        tvSource = findViewById(R.id.tv_src_route);
        // The caller must put a serializable StockInData under the key "DATA".
        dataHolder = (StockInData) getIntent().getSerializableExtra("DATA");
        if (dataHolder != null) setStockInDetails();
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * The only path to the server; without a network only a toast is shown and no local table
     * changes.
     */
    private void saveStockJournalEntry() {
        if (Utils.isNetworkAvailable()) {
            showProgressDialog();
            sendRequestForUnload();
        } else {
            Utils.showNoNetworkToast();
        }
    }

    private void sendRequestForUnload() {
        // ServerId and AndroidId identify the voucher on the server and on the device; the reply's
        // d.ID is then used as the local _id of the receive master.
        APIRequest apiRequest = new APIRequest("");
        apiRequest.put("type", "Android_MPOS_StockInRequest");
        apiRequest.put("customerId", dbUtils.getCustomerId());
        apiRequest.put("companyId", dbUtils.getCompanyId());
        apiRequest.put("userId", dbUtils.getAppUser());
        apiRequest.put("ServerId", String.valueOf(dataHolder.ServerId));
        apiRequest.put("AndroidId", String.valueOf(dataHolder.id));
        apiRequest.put("TripId", String.valueOf(dbUtils.getActiveTripId()));
        apiRequest.put("godownSwitchPermission", String.valueOf(Utils.getApplicationFeatures().GSW));
        apiRequest.put("userGodown", dbUtils.getGodown());


        // The call is asynchronous. The progress dialog shown before it stays up until one of the
        // two callbacks hides it.
        MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), apiRequest).enqueue(new Callback<APIResponse>() {
            @Override
            public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                hideProgressDialog();
                // A non-2xx HTTP reply only hides the dialog; no message is shown and nothing is
                // written.
                if (response.isSuccessful()) {
                    if (response.body().d.isSuccess()) {

                        // Only a pending row (Status=0) is copied. If none matches, id stays 0 and
                        // the detail rows and stock updates below are skipped.
                        Cursor cursor = db.rawQuery("Select ServerID,VchID,VchNo,Date,Narration,Status,CompanyId,SGodown,ItemCount  from StockTransferReceiveMaster Where CompanyId=? and Status=0 and _id=?", new String[]{dbUtils.getCompanyId(), String.valueOf(response.body().d.ID)});
                        // insert returns -1 on error, so the id <= 0 test below treats a failed
                        // insert like a missing row.
                        long id = 0;

                        if (cursor != null) {
                            if (cursor.getCount() > 0) {

                                cursor.moveToPosition(0);
                                ContentValues values = new ContentValues();
                                values.put("UserId", dbUtils.getAppUser());
                                values.put("ServerID", cursor.getInt(0));
                                values.put("VchID", cursor.getInt(1));
                                values.put("VchNo", cursor.getString(2));
                                values.put("Date", cursor.getString(3));
                                values.put("Narration", cursor.getString(4));
                                values.put("Status", 1);
                                values.put("CompanyId", cursor.getString(6));
                                values.put("SGodown", cursor.getString(7));
                                values.put("ItemCount", cursor.getInt(8));
                                id = db.insert("StockTransferInMaster", null, values);
                            }
                            cursor.close();
                        }
                        // Column 5 is the quantity in the item's first unit and column 8 in its
                        // second. Example: Conversion 12, Denom 1, Unit equal to FirstUnit, Qty 2
                        // gives column 5 = 2 and column 8 = 2*12/1 = 24, rounded to ALTUNOD
                        // places. Otherwise Qty*Denom/Conversion is rounded to MUNOD places. The
                        // tiny added constant lifts halves that floating error leaves just below
                        // .5. Without an ItemMaster match the CASE tests compare with NULL and
                        // take the ELSE branch.
                        Cursor cr = id <= 0 ? null : db.rawQuery("Select str.MID,str.ServerMID,str.VchId, str.ItemID,str.ItemName,CASE WHEN str.Unit=im.FirstUnit THEN str.Qty ELSE round((str.Qty*im.Denom/im.Conversion)+0.00000000000009,im.MUNOD) END ,str.CompanyId,str.Unit,CASE WHEN str.Unit=im.FirstUnit THEN round((str.Qty*im.Conversion/im.Denom)+0.00000000000009,im.ALTUNOD)ELSE str.Qty END,im.FirstUnit,im.SecondUnit  From StockTransferReceiveDetails str LEFT JOIN  ItemMaster im on str.ItemID=im.ID and str.CompanyId=im.CompanyId where MID=? and str.CompanyId=?", new String[]{String.valueOf(response.body().d.ID), dbUtils.getCompanyId()});
                        // Gives the "yyyy-MM-dd HH:mm:ss" text stored in the Date column of newly
                        // created stock rows.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String curDate = simpleDateFormat.format(cal.getTime());
                        if (cr != null) {
                            ContentValues values = new ContentValues();

                            // One pass per received detail row: copy it, then move its quantities
                            // into stock.
                            for (int i = 0; i < cr.getCount(); i++) {
                                cr.moveToPosition(i);
                                values.clear();
                                // Links the copied detail to the StockTransferInMaster row just
                                // inserted.
                                values.put("MID", id);
                                values.put("ServerMID", cr.getInt(1));
                                values.put("VchId", cr.getInt(2));
                                values.put("ItemID", cr.getInt(3));
                                values.put("ItemName", cr.getString(4));
                                // Stores the first-unit quantity from column 5, while Unit keeps
                                // the detail's own unit.
                                values.put("Qty", cr.getDouble(5));
                                values.put("CompanyId", cr.getString(6));
                                values.put("Unit", cr.getString(7));
                                db.insert("StockTransferInDetails", null, values);

                                // Existing stock row: add the received quantities, otherwise create a new row
                                if (dbUtils.hasItemGodownStock(cr.getInt(3))) {
                                    // The first-unit amount is added to STINQty and CLQty, the
                                    // second-unit amount to ASTINQty and ACLQty. The godown is
                                    // matched without regard to case.
                                    db.execSQL(
                                            "UPDATE ItemMasterStock " +
                                                    "SET STINQty=STINQty+" + cr.getDouble(5) + ",CLQty=CLQty+" + cr.getDouble(5) +
                                                    ",ASTINQty=ASTINQty+" + cr.getDouble(8) + ",ACLQty=ACLQty+" + cr.getDouble(8) +
                                                    " WHERE ItemID=? AND  CompanyId=? AND godown=? COLLATE NOCASE ",
                                            new String[]{cr.getString(3), dbUtils.getCompanyId(), dbUtils.getGodown()}
                                    );
                                } else {
                                    // The new stock row starts every other movement at 0, so
                                    // closing quantity equals the quantity just received.
                                    values.clear();
                                    values.put("ItemID", cr.getInt(3));
                                    values.put("ItemName", cr.getString(4).trim());
                                    values.put("CompanyId", dbUtils.getCompanyId());
                                    values.put("OpeningQty", 0);
                                    values.put("SQty", 0);
                                    values.put("SRQty", 0);
                                    values.put("PQty", 0);
                                    values.put("PRQty", 0);
                                    values.put("STINQty", cr.getDouble(5));
                                    values.put("STOUT", 0);
                                    values.put("CLQty", cr.getDouble(5));
                                    values.put("MLSTKQty", 0);
                                    values.put("Date", curDate);
                                    // When the detail row has no unit, the item's FirstUnit from
                                    // column 9 is used.
                                    values.put("Unit", (cr.getString(7) == null) ? cr.getString(9).trim() : cr.getString(7).trim());
                                    values.put("DQty", 0);
                                    values.put("RPDQty", 0);
                                    values.put("TripId", dbUtils.getActiveTripId());
                                    values.put("AOpeningQty", 0);
                                    values.put("ASQty", 0);
                                    values.put("ASRQty", 0);
                                    values.put("APQty", 0);
                                    values.put("APRQty", 0);
                                    values.put("ASTINQty", cr.getDouble(8));
                                    values.put("ASTOUT", 0);
                                    values.put("ACLQty", cr.getDouble(8));
                                    values.put("AMLSTKQty", 0);
                                    // The alternate unit always comes from ItemMaster's SecondUnit
                                    // in column 10.
                                    values.put("AUnit", cr.getString(10).trim());
                                    values.put("ADQty", 0);
                                    values.put("ARPDQty", 0);
                                    values.put("Godown", dbUtils.getGodown());
                                    db.insert("ItemMasterStock", null, values);
                                }
                            }
                            cr.close();
                        }
                        // Runs whenever the server reports success, even if no pending row was
                        // copied. The Status=0 filter above then keeps a later save from copying
                        // this voucher again.
                        db.execSQL("Update StockTransferReceiveMaster set Status = 1  where CompanyId=? and _id=?", new String[]{dbUtils.getCompanyId(), String.valueOf(response.body().d.ID)});
                        Toast.makeText(StockReceiveDetailsActivity.this, "Stock Transfer Received Successfully.", Toast.LENGTH_LONG).show();
                        // Closes the screen only after all local writes have run.
                        finish();
                    } else
                        Utils.showToast("Failed To Receive Stock", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<APIResponse> call, Throwable t) {
                // On a transport failure nothing is written locally, so the voucher stays pending
                // and Save can be retried.
                Utils.showNetworkErrorToast();
                hideProgressDialog();
            }
        });

    }

    /**
     * Save is offered only while the voucher is pending (Status 0). The date text is cut at its
     * first space, so only the part before the time is shown.
     */
    private void setStockInDetails() {
        if (dataHolder.Status == 0) {
            btnSave.setVisibility(View.VISIBLE);
        } else
            btnSave.setVisibility(View.GONE);
        tvVchNo.setText("# " + dataHolder.vchNo);
        tvVchDate.setText((dataHolder.vchDate.split(" "))[0]);
        tvItems.setText("Items : " + dataHolder.itemCount);
        tvSource.setText("Source : " + dataHolder.FromRoute);
        // ItemID is aliased as _id to give the cursor an _id column, and cnt is a constant 0
        // column. LEFT JOIN keeps detail rows whose item is missing from ItemMaster.
        String GetQuery = "select ItemID as _id,a.ItemID,im.ItemCode,a.ItemName,a.Qty,a.Unit,im.Unit as mUnit,0 as cnt from StockTransferReceiveDetails a LEFT JOIN ItemMaster im on a.CompanyId=im.CompanyId and a.ItemID=im.ID WHERE MID=? and a.CompanyId=?";
        cr = db.rawQuery(GetQuery, new String[]{String.valueOf(dataHolder.id), dbUtils.getCompanyId()});
        // With no detail rows the list gets no adapter and stays blank.
        if (cr != null && cr.getCount() > 0) {
            // Called only from onCreate, where adapter is still null, so the first branch is the
            // one taken.
            if (adapter == null) {
                adapter = new StockInDetailsAdapter(this, cr);
                listView.setAdapter(adapter);
            } else {
                BaseAdapter baseAdapter = adapter;
                baseAdapter.notifyDataSetChanged();
                listView.invalidate();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel just closes the screen. Save starts the server request, and its button is hidden
        // for vouchers that are not pending.
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btnSave:
                saveStockJournalEntry();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the list cursor that the adapter was reading.
        if (cr != null) cr.close();
    }
}
