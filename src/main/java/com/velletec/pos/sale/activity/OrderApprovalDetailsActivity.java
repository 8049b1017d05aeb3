/*
 * Shows one order-approval record from the server, with its items and ledger lines, and lets the
 * user accept or reject it. Every onResume starts a background request that clears the local
 * OrderApproval tables and refills them from six result sets in the response. Back on the main
 * thread, setOrderApprovalDetails reads the tables and fills the header, then calls setItemDetails
 * for the item list and setLedgerDetails for the ledger rows. Accept and reject send the decision
 * on the same executor and write it into TImportStatus. The screen is then re-read, so the buttons
 * hide once the status is no longer "No". ServerID comes from the intent and keys every query and
 * request.
 */
package com.velletec.pos.sale.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.TransactionsReportDetailsAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.datatypes.newmpos.OADataHolder;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Response;

public class OrderApprovalDetailsActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvVchDate, tvVchNo, tvParty, tvItems, tvTotAmt;
    private ListView listView;
    private View btnCancel, btnReject,btnAccept;
    private LinearLayout llTaxField;

    /**
     * Intent extra "DATA"; only its OrderNo is read, in the reject prompt.
     */
    private OADataHolder data;

    private LayoutInflater minFlater;
    /**
     * cr stays open because the list adapter reads from it and is closed in onDestroy; crLedger is
     * read into the ledger map and closed at once.
     */
    private Cursor cr,crLedger;
    private TransactionsReportDetailsAdapter adapter=null;

    /**
     * currencyNOD is the number of decimal places used for every amount shown; ServerID is 0 when
     * the intent carries no "SERVERID".
     */
    private int currencyNOD = 2, ServerID = 0;

    private ApplicationPermissions permissions;
    private UserMenuSettings userMenuSettings;

    /**
     * A LinkedHashMap keeps ledger rows in cursor order; a repeated ledger name overwrites the
     * earlier entry, so its last amount is shown.
     */
    private LinkedHashMap<String, Double> ledger = null;

    Calendar cal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_approval_details);

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;

        cal = Calendar.getInstance();

        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();

        currencyNOD = dbUtils.getCurrencyDecimals();
        // Every local query and server request below is keyed by this id.
        ServerID = getIntent().getIntExtra("SERVERID", 0);
        data = (OADataHolder) getIntent().getSerializableExtra("DATA");

        tvVchNo = findViewById(R.id.tvVchNo);
        tvVchDate = findViewById(R.id.tvVchDate);
        tvItems = findViewById(R.id.tvItems);
        tvTotAmt = findViewById(R.id.tvTotAmt);
        listView = findViewById(R.id.listView);
        btnCancel = findViewById(R.id.btnCancel);
        btnReject = findViewById(R.id.btnReject);
        tvParty = findViewById(R.id.tvParty);
        llTaxField = findViewById(R.id.llTaxField);
        btnAccept=findViewById(R.id.btnAccept);

        ledger = new LinkedHashMap<>();

        // Both action buttons start hidden; setOrderApprovalDetails shows them only for a record
        // whose status is "No", so nothing can be decided before the data has loaded.
        btnReject.setVisibility(View.GONE);
        btnAccept.setVisibility(View.GONE);

        btnCancel.setOnClickListener(this);
        btnReject.setOnClickListener(this);
        btnAccept.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (cr != null)
            cr.close();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen downloads the record again and
        // rebuilds the local rows.
        getOrderApprovalDetails();
    }

    @SuppressLint("Recycle")
    private void setItemDetails() {
        // Builds the column set the item adapter reads. Fixed values such as '' , 0 as cnt, XID,
        // XField and '[]' fill columns this screen has no data for. AQty adds free quantity to
        // quantity, and FConvQty and AFConvQty add the matching converted quantities. The ifnull
        // calls give defaults: 3 decimals for units, a "Simple" unit type, and the line's own Unit
        // when the rate unit or first unit is missing.
        String query = "select ItemId as _id,ItemId,'',a.ItemName,Qty,a.Unit,Rate,total,0 as cnt,(FQty+Qty) as AQty" +
                ",a.Tax as tax,discPer  as discPer,ifnull(im.UnitType,'Simple'),ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,'') as SecondUnit" +
                ",ifnull(a.ConvQty,0) as ConvQty,(ifnull(a.FConvQty,0)+ifnull(a.ConvQty,0)) as FConvQty" +
                ",ifnull(a.AConvQty,0) as AConvQty,(ifnull(a.AFConvQty,0)+ifnull(a.AConvQty,0)) as AFConvQty" +
                ",ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(a.RateUnit,a.Unit) as RateUnit,0 as XID,'' as XField,0 as XQty,0 as XCount" +
                ",'[]' as xDetails,'No' as XFieldApplicable " +
                "FROM OrderApprovalDetails a LEFT JOIN  ItemMaster im on a.itemID=im.ID WHERE MasterId=?";


        cr = db.rawQuery(query, new String[]{String.valueOf(ServerID)});
        // When the record has no item rows, the count label and any earlier list are left
        // unchanged.
        if (cr != null && cr.getCount() > 0) {
            tvItems.setText("Items :" + cr.getCount());

            // The adapter is created on the first load only; later loads swap in the new cursor.
            if (adapter == null) {
                adapter = new TransactionsReportDetailsAdapter(this, cr);
                listView.setAdapter(adapter);
            } else {
                adapter.changeCursor(cr);
                adapter.notifyDataSetChanged();
                listView.invalidate();
            }
        }
    }

    private void setLedgerDetails(){
        // Unlike the master query, this one is filtered only by MasterId, with no company check.
        crLedger = db.rawQuery("select Ledger,Amount from OrderApprovalLedgerDetails a WHERE MasterId=? ", new String[]{String.valueOf(ServerID)});
        if (crLedger != null) {
            // The map is cleared first so that a reload shows no ledger names from an earlier
            // load.
            ledger.clear();
            for(int i=0;i<crLedger.getCount();i++){
                crLedger.moveToPosition(i);
                ledger.put(crLedger.getString(0), crLedger.getDouble(1));
            }
            crLedger.close();
        }

        // Runs even when the cursor is null, redrawing from whatever the map holds.
        updateLedgerView();
    }


    @SuppressLint("StringFormatInvalid")
    private void setOrderApprovalDetails() {

        // A header is found only when the record belongs to the current company; if it is missing,
        // nothing on the screen is touched.
        String query="SELECT ServerId as ID,OrderNo ,VchDate,Party,Amount,TImportStatus,ApprovedBy,ApprovedOn FROM OrderApprovalMaster sm WHERE ServerId=? AND sm.CompanyId=?";
        Cursor cr = db.rawQuery(query, new String[]{String.valueOf(ServerID),dbUtils.getCompanyId()});
        if (cr != null) {
            if (cr.getCount() > 0) {
                cr.moveToPosition(0);
                tvVchNo.setText("# : " + cr.getString(1));
                tvVchDate.setText(cr.getString(2));
                tvParty.setText("Party: "+ cr.getString(3));
                // The pattern is built at run time; with currencyNOD 2 and an amount of 1234.5 it
                // becomes "%.2f" and shows "1234.50".
                tvTotAmt.setText(String.format("%." + currencyNOD + "f", cr.getDouble(4)));

                // "No" marks an undecided record. Accepting stores "Yes" and rejecting stores "X",
                // and either value hides both buttons on the next read.
                if(cr.getString(5).trim().equals("No")) {
                    btnReject.setVisibility(View.VISIBLE);
                    btnAccept.setVisibility(View.VISIBLE);
                }else{
                    btnReject.setVisibility(View.GONE);
                    btnAccept.setVisibility(View.GONE);
                }

                // Items and ledger are loaded only after a header row was found.
                setItemDetails();
                setLedgerDetails();
            }

            cr.close();
        }
    }

    private void updateLedgerView() {
        // Old rows are removed first, so a refresh does not stack duplicate ledger lines.
        llTaxField.removeAllViews();

        minFlater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (String s : ledger.keySet()) {
            @SuppressLint("InflateParams")
            View view = minFlater.inflate(R.layout.note_entry_lv_tax_cell, null, false);
            TextView tvTax = view.findViewById(R.id.tvTax);
            TextView tvAmount = view.findViewById(R.id.tvAmount);

            tvTax.setText(s);
            tvAmount.setText(String.format("%." + currencyNOD + "f", ledger.get(s)));
            llTaxField.addView(view);
        }
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            // Only rejection asks for confirmation; accept sends at once.
            case R.id.btnReject: {
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderApprovalDetailsActivity.this);
                builder.setMessage("Do you want to Reject Order: " + data.OrderNo + "?");
                builder.setTitle("Alert");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(Utils.isNetworkAvailable()){
                            // "X" is both the ApproveMsg sent to the server and the value later
                            // stored in TImportStatus for a rejected order.
                            getApproveOrder("X");
                        }else{
                            Utils.showNoNetworkToast();
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            }
            break;
            case R.id.btnAccept:
                if(Utils.isNetworkAvailable()){
                    // "Yes" is sent and stored for an accepted order.
                    getApproveOrder("Yes");
                }else{
                    Utils.showNoNetworkToast();
                }
                break;
        }
    }

    private void getOrderApprovalDetails() {
        getOrderApprovalData();
    }

    private void getApproveOrder(String remark) {
        // The network call blocks, so it runs on the executor; the result is posted back through
        // mainHandler because the follow-up step touches views.
        showProgressDialog();
        executorService.submit(() -> {
            boolean isSuccess = doGetApproveOrder(remark);
            mainHandler.post(() -> onGetApproveOrderPostExecute(isSuccess));
        });
    }

    private boolean doGetApproveOrder(String remark){

        APIRequest request = new APIRequest("");
        request.put("type", "Android_MPOS_CreateOrderApproval");
        request.put("customerId", dbUtils.getCustomerId());
        request.put("companyId", dbUtils.getCompanyId());
        request.put("ServerId", String.valueOf(ServerID));
        request.put("UserId", dbUtils.getAppUser());
        request.put("ApproveMsg", remark);

        Call<APIResponse> responseCall = MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request);
        try {
            // execute() is synchronous, which is why this method is only called from the executor.
            Response<APIResponse> response = responseCall.execute();
            if (response.isSuccessful() && response.body() != null) {
                if (response.body().d.isSuccess()) {
                    // The local status row is picked by the ID in the response body, not by
                    // ServerID, so the buttons hide only when the two match.
                    db.execSQL("UPDATE OrderApprovalMaster SET TImportStatus=? WHERE ServerId=?",new String[]{remark, String.valueOf(response.body().d.ID)});

                    return true;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns false for a failed HTTP call, a response whose d reports no success, or an
        // IOException; the caller shows a toast and re-reads the screen either way.
        return false;
    }

    private void getOrderApprovalData() {
        showProgressDialog();
        executorService.submit(() -> {
            ArrayList<Object> data = doGetOrderApprovalData();
            mainHandler.post(() -> onGetOrderApprovalDataPostExecute(data));
        });
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Object> doGetOrderApprovalData(){

        // insertString holds the INSERT prefix of the current table, and strInsertValues holds the
        // joined value rows for it.
        String insertString = "", strInsertValues;

        APIRequest request = new APIRequest("");
        request.put("type", "Android_MPOS_GetSalesOrderApprovalDetails");
        request.put("customerId", dbUtils.getCustomerId());
        request.put("companyId", dbUtils.getCompanyId());
        request.put("ServerId", String.valueOf(ServerID));

        Call<APIResponse> responseCall = MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request);
        try {
            Response<APIResponse> response = responseCall.execute();
            if (response.isSuccessful() && response.body() != null) {
                if (response.body().d.isSuccess()) {
                    // The master row is deleted only for this ServerID, while the detail and
                    // ledger tables are emptied in full, so after the inserts they hold only the
                    // rows from this response.
                    db.delete("OrderApprovalMaster", "ServerId=?", new String[]{String.valueOf(this.ServerID)});
                    db.delete("OrderApprovalDetails",null,null);
                    db.delete("OrderApprovalLedgerDetails",null,null);

                    // Result sets come in pairs: an INSERT statement prefix followed by its value rows
                    ArrayList<Object> data = response.body().d.DATA.get(0);
                    // Indexes 0 and 1 feed OrderApprovalMaster, 2 and 3 OrderApprovalDetails, and
                    // 4 and 5 OrderApprovalLedgerDetails.
                    ArrayList<Object> data2 = response.body().d.DATA.get(1);
                    ArrayList<Object> data3 = response.body().d.DATA.get(2);
                    ArrayList<Object> data4 = response.body().d.DATA.get(3);
                    ArrayList<Object> data5 = response.body().d.DATA.get(4);
                    ArrayList<Object> data6 = response.body().d.DATA.get(5);


                    if (data != null && data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            // Each pass reads row 0, so the prefix always comes from the first row
                            // of the set.
                            LinkedTreeMap row = (LinkedTreeMap) data.get(0);

                            insertString = (String) row.get("insertString");

                        }
                    }

                    strInsertValues = "";

                    if (data2 != null && data2.size() > 0) {
                        for (int i = 0; i < data2.size(); i++) {
                            LinkedTreeMap row = (LinkedTreeMap) data2.get(i);
                            // Value rows are joined with commas, with no comma before the first;
                            // rows "A" and "B" become "A,B". While the text so far trims to empty,
                            // the next value is added without a comma.
                            if (strInsertValues.trim().length() <= 0)
                                strInsertValues = strInsertValues + ((String) row.get("insertValues"));
                            else
                                strInsertValues = strInsertValues + "," + (String) row.get("insertValues");
                        }

                        try {
                            // A failed insert is caught here, so the method still goes on to the
                            // next table and reports success.
                            Utils.insertServerRows(db, "OrderApprovalMaster", insertString, strInsertValues);
                        } catch (Exception ex) {
                            ex.toString();
                        }
                    }

                    // The prefix is reset so that an empty detail prefix set cannot reuse the
                    // master's INSERT prefix.
                    insertString = "";
                    if (data3 != null && data3.size() > 0) {
                        for (int i = 0; i < data3.size(); i++) {
                            LinkedTreeMap row = (LinkedTreeMap) data3.get(0);

                            insertString = (String) row.get("insertString");

                        }
                    }

                    strInsertValues ="";
                    if (data4 != null && data4.size() > 0) {
                        for (int i = 0; i < data4.size(); i++) {
                            LinkedTreeMap row = (LinkedTreeMap) data4.get(i);
                            if (strInsertValues.trim().length() <= 0)
                                strInsertValues = strInsertValues + ((String) row.get("insertValues"));
                            else
                                strInsertValues = strInsertValues + "," + (String) row.get("insertValues");
                        }

                        try {
                            Utils.insertServerRows(db, "OrderApprovalDetails", insertString, strInsertValues);
                        } catch (Exception ex) {
                            ex.toString();
                        }
                    }

                    insertString = "";
                    if (data5 != null && data5.size() > 0) {
                        for (int i = 0; i < data5.size(); i++) {
                            LinkedTreeMap row = (LinkedTreeMap) data5.get(0);

                            insertString = (String) row.get("insertString");

                        }
                    }

                    strInsertValues ="";
                    if (data6 != null && data6.size() > 0) {
                        for (int i = 0; i < data6.size(); i++) {
                            LinkedTreeMap row = (LinkedTreeMap) data6.get(i);
                            if (strInsertValues.trim().length() <= 0)
                                strInsertValues = strInsertValues + ((String) row.get("insertValues"));
                            else
                                strInsertValues = strInsertValues + "," + (String) row.get("insertValues");
                        }

                        try {
                            Utils.insertServerRows(db, "OrderApprovalLedgerDetails", insertString, strInsertValues);
                        } catch (Exception ex) {
                            ex.toString();
                        }
                    }

                    // Returns the master value rows on success and null otherwise; the caller uses
                    // neither and reads the local tables instead.
                    return data2;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void onGetApproveOrderPostExecute(boolean isSuccess){

        // Even after a failure the screen is re-read, so it shows whatever status is stored
        // locally.
        if (!isSuccess)
            Toast.makeText(this, "Order approval could not be saved", Toast.LENGTH_SHORT).show();
        setOrderApprovalDetails();
        hideProgressDialog();
    }

    private void onGetOrderApprovalDataPostExecute(ArrayList<Object> data){

        // The result is not used; the screen is drawn from the local tables whether or not the
        // download succeeded.
        setOrderApprovalDetails();
        hideProgressDialog();
    }
}
