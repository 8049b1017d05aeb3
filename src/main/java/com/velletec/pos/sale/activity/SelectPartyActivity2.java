/*
 * Lets the user pick a party from a searchable list. Depending on the caller, the pick either
 * opens the transaction screen named by the "FROM" extra or, in counter mode, is handed back as
 * the activity result. onCreate loads the permissions, company and ledger group.
 * generateQueryString then builds the SQL from the search text and match mode, and fillListView
 * runs it into the RecyclerView adapter; each keystroke and filter change repeats this path. A
 * party can also be found by scanning a barcode matched against its alias. For sales and orders,
 * blocking rules can stop the pick and offer to send or refresh an unblocking request, whose reply
 * is stored locally before the screen continues.
 */
package com.velletec.pos.sale.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.LedgerListAdaptor2;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.util.ArrayList;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectPartyActivity2 extends BaseActivity implements LedgerListAdaptor2.OnItemSelectListner, AdapterView.OnItemSelectedListener {
    private String CompanyID;
    private RecyclerView listView;
    private EditText etSearch;
    private Cursor listCursor;
    private LedgerListAdaptor2 adapter = null;
    /**
     * from holds the "FROM" extra and picks the target screen. query is rebuilt by
     * generateQueryString before every fillListView call. ledgerGroup1 is the optional SQL
     * fragment that limits results to one parent group.
     */
    private String from, query, ledgerGroup1;
    private ApplicationPermissions permissions;
    private UserMenuSettings userMenuSettings;
    /**
     * When true, a tapped party is returned with setResult instead of opening a transaction
     * screen.
     */
    private boolean isCounter2 = false;

    private String ledgerGroupName = "";
    /**
     * These labels must match the cases in generateQueryString; any other value falls through to
     * the "Any" (contains) pattern.
     */
    private String[] filterMenu = new String[]{"Any", "Start With", "End With"};
    /**
     * Stays null until the spinner reports a selection; generateQueryString then falls back to the
     * stored default filter.
     */
    private String selectedFilter;
    private Spinner spinnerFilter;
    private ArrayAdapter<String> adapterFilter;

    /**
     * Binds the six placeholders in query order: the company id twice (outstanding subquery, then
     * outer WHERE), then the same pattern for the mobile, party, alias and mailing-name LIKE
     * tests. The fragment from Utils is inlined, so the six arguments cover only the placeholders
     * written in generateQueryString.
     */
    private void fillListView(String searchStr1) {
        listCursor = MRApplication.db.rawQuery(query, new String[]{CompanyID, CompanyID, searchStr1, searchStr1, searchStr1, searchStr1});

        // The first call creates the adapter and registers this activity as its click listener;
        // later calls reuse it and only hand it the new cursor.
        if (adapter == null) {
            adapter = new LedgerListAdaptor2(this, listCursor);
            adapter.setOnItemDetailsListner(this);
            listView.setAdapter(adapter);
        } else {
            adapter.changeCursor(listCursor);
            listView.invalidate();
        }
    }

    /**
     * Rebuilds the query and refreshes the list. For the text "ab", "Start With" gives "ab%", "End
     * With" gives "%_ab" (at least one character must come before ab), and "Any" gives "%ab%".
     */
    private void generateQueryString() {
        ledgerGroup1 = "";

        // The group limit applies only when the LG feature is on and the stored group is not
        // "All". Single quotes are doubled so a group name containing an apostrophe stays inside
        // the SQL string literal.
        if (permissions.LG == 1 && !ledgerGroupName.equals("All")) {
            ledgerGroup1 = " AND pm.parent in('" + ledgerGroupName.replace("'", "''") + "')";
        }
        // Needed because onCreate calls this before the spinner listener is attached.
        if (selectedFilter == null) {
            selectedFilter = Utils.getDefaultSearchFieldFilter();
        }
        String searchStr1;
        switch (selectedFilter) {
            case "Start With":
                searchStr1 = etSearch.getText().toString() + "%";
                break;
            case "End With":
                searchStr1 = "%_" + etSearch.getText().toString();
                break;
            default:
                searchStr1 = "%" + etSearch.getText().toString() + "%";
                break;
        }
        // This condition gets the trimmed text, while the LIKE patterns above use the text
        // untrimmed.
        String specialCharacterSearch = Utils.getReplaceSpecialCharacterForSearch("pm.Party", etSearch.getText().toString().trim(), selectedFilter);
        // Outstanding is summed per party from BillWiseOutstanding for this company, skipping
        // PartyID 0. A sum of 0 or more shows 'Cr' and a negative sum 'Dr'. With the LEFT JOIN, a
        // party with no bills gets a null OutStand, the CASE falls to ELSE, and it shows 'Dr'.
        // Expense parties are excluded.
        query = "SELECT ID as _id,ID,pm.Party,Address,Mob,Phone,bwo.OutStand,CASE WHEN bwo.OutStand>=0 THEN 'Cr' ELSE 'Dr' END as TYPE,ifnull(OrderNo,0) as OrderNo,IFNULL(GSTIN,'') AS GSTIN FROM PartyMaster pm " +
                "LEFT JOIN (SELECT CompanyId,PartyID,SUM(AMOUNT) OutStand FROM BillWiseOutstanding WHERE CompanyId=? and not PartyID=0 GROUP BY CompanyId,PartyID) bwo on pm.ID=bwo.PartyID " +
                " WHERE pm.CompanyID=?" + ledgerGroup1 +
                " AND (" + specialCharacterSearch + " OR pm.Mob like?" +
                " OR pm.Party like ? OR pm.Alias like ? OR pm.MailingName like ? ) AND pm.IsExpense='No' ";
        fillListView(searchStr1);
    }

    /**
     * Maps the FROM value to a screen. For SALES, CD2 = 0 picks SalesActivity, or
     * SalesCombinedActivity when SRR is 1; any other CD2 picks SalesDesign2Activity. A FROM value
     * with no case leaves intent null.
     */
    private void openTransactionActivity(int LId, String LName) {
        Intent intent = null;

        switch (from) {
            case "RECEIPT":
                intent = new Intent(this, ReceiptActivity.class);
                break;
            case "PAYMENT":
                intent = new Intent(this, PaymentActivity.class);
                break;
            case "SALES":
                if (userMenuSettings.CD2 == 0) {
                    intent = new Intent(this, SalesActivity.class);
                    if (permissions.SRR == 1)
                        intent = new Intent(this, SalesCombinedActivity.class);
                } else
                    intent = new Intent(this, SalesDesign2Activity.class);
                break;
            case "SALESRETURN":
                intent = new Intent(this, SalesReturnActivity.class);
                break;
            case "REPLACERETURN":
                intent = new Intent(this, SalesActivity.class);
                break;
            case "ORDER":
                intent = new Intent(this, SalesOrderActivity.class);
                break;
            case "DELIVERYNOTE":
                intent = new Intent(this, DeliverNoteActivity.class);
                break;
            case "GRN/GRV":
                intent = new Intent(this, GoodsReceiveActivity.class);
                break;
        }
        // A sale is blocked only when bill blocking for sales is on, cash sales are not allowed
        // and global blocking is on, and at least one enabled rule trips. Since && binds tighter
        // than ||, each rule's enable flag pairs only with its own test: overdue bill count,
        // credit limit (checked with 0 passed) or overdue days.
        if (from.equals("SALES") && dbUtils.isBillBlockInSales() && !dbUtils.isAllowCashSales() && dbUtils.isBillBlocking() && (dbUtils.isOverDueBillsBlocking() && dbUtils.isOverBillCount(LId) || dbUtils.isCreditLimitBlocking() && dbUtils.isOverCreditLimit(LId, 0) || dbUtils.isOverDueDaysBlocking() && dbUtils.isOverDue(LId))) {
            showApprovalMessageForBlocking(LId, "Overdue Bill exists for " + LName, LName, intent);
        } else if (from.equals("ORDER") && dbUtils.isBillBlockInOrder() && dbUtils.isBillBlocking() && (dbUtils.isOverDueBillsBlocking() && dbUtils.isOverBillCount(LId) || dbUtils.isCreditLimitBlocking() && dbUtils.isOverCreditLimit(LId, 0) || dbUtils.isOverDueDaysBlocking() && dbUtils.isOverDue(LId))) {
            showApprovalMessageForBlocking(LId, "Overdue Bill exists for " + LName, LName, intent);
        } else {
            // The selection screen closes even when no target matched.
            if (intent != null) {
                intent.putExtra("LID", LId);
                intent.putExtra("LNAME", LName);
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * RequestId is 0 for a new request and the stored id for a refresh. It is sent with status "0"
     * and lastReqId 0.
     */
    private void sendRequestforApproval(final int RequestId, final int LID, final String LNAME, final Intent intent) {
        if (Utils.isNetworkAvailable()) {
            showProgressDialog();
            APIRequest apiRequest = new APIRequest("");
            apiRequest.put("type", "Android_MPOS_CreateLedgerUnblockingRequest");
            apiRequest.put("customerId", dbUtils.getCustomerId());
            apiRequest.put("companyId", dbUtils.getCompanyId());
            apiRequest.put("userId", dbUtils.getAppUser());
            apiRequest.put("LID", String.valueOf(LID));
            apiRequest.put("LName", LNAME);
            apiRequest.put("RequestStatus", "0");
            apiRequest.put("RequestId", String.valueOf(RequestId));
            apiRequest.put("lastReqId", String.valueOf(0));
            MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), apiRequest).enqueue(new Callback<APIResponse>() {
                @Override
                public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {


                    // On success, each row of the first DATA table is copied into
                    // LedgerUnblockingRequest with every value as trimmed text and nulls as "".
                    // Rows whose ServerId equals the response ID are deleted before each insert.
                    if (response.isSuccessful() && response.body().d.isSuccess()) {
                        Utils.showToast(response.body().d.Message, 1);

                        ArrayList<ArrayList<Object>> arrayListArrayList = response.body().d.DATA;

                        ArrayList<Object> data1 = arrayListArrayList.get(0);
                        ContentValues cv;
                        if (data1 != null && data1.size() > 0) {
                            for (int h = 0; h < data1.size(); h++) {
                                LinkedTreeMap data = (LinkedTreeMap) data1.get(h);
                                if (data != null && data.size() > 0) {
                                    cv = new ContentValues();
                                    for (Object key : data.keySet()) {
                                        cv.put(key.toString().trim(), (data.get(key) == null) ? "" : data.get(key).toString().trim());
                                    }
                                    db.delete("LedgerUnblockingRequest", "ServerId=?", new String[]{String.valueOf(response.body().d.ID)});
                                    db.insert("LedgerUnblockingRequest", null, cv);
                                }
                            }
                        }
                        // Only a refresh of an existing request can continue to the transaction
                        // screen, and only the overdue-bill-count rule is checked again here.
                        if (RequestId != 0 && !dbUtils.isOverBillCount(LID)) {
                            if (intent != null) {
                                intent.putExtra("LID", LID);
                                intent.putExtra("LNAME", LNAME);
                                startActivity(intent);
                            }
                            finish();
                        }
                    }
                    // Runs for both successful and unsuccessful responses, so the progress dialog
                    // never stays open after a reply.
                    hideProgressDialog();
                }

                @Override
                public void onFailure(Call<APIResponse> call, Throwable t) {
                    hideProgressDialog();
                    Utils.showNetworkErrorToast();
                }
            });
        } else
            Utils.showNoNetworkToast();
    }

    /**
     * A RequestId of 0 means no request is stored locally, so the second button reads "Request";
     * otherwise it reads "Refresh" and resends with that id. The dialog cannot be cancelled, and
     * OK only dismisses it, leaving the user on the list.
     */
    private void showApprovalMessageForBlocking(final int LID, String message, final String LNAME, final Intent intent) {

        final int RequestId = dbUtils.getUnblockingRequestId(LID);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle("Billing blocked!");
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(RequestId == 0 ? "Request" : "Refresh",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendRequestforApproval(RequestId, LID, LNAME, intent);
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner; those
        // go to super.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {

            if (scanResult.getContents() == null) {
                Log.d("MainActivity", "Cancelled scan");

                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                Log.d("MainActivity", "Scanned");
                // The scanned text is trimmed and looked up as a party alias; an id of 0 means no
                // party matched.
                int LID = dbUtils.getPartyIdByAlias(scanResult.getContents().trim());
                String LNAME = dbUtils.getPartyByAlias(scanResult.getContents().trim());

                if (LID == 0)
                    Utils.showToast("No Details Found", 1);
                else
                    openTransactionActivity(LID, LNAME);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * The order of steps matters: db, dbUtils, permissions, the company id and the ledger group
     * must all be set, and the views found, before the first generateQueryString call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_party_activity);
        getOnBackPressedDispatcher().addCallback(this, callback);
        permissionCheck();
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;

        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();

        CompanyID = dbUtils.getCompanyId();
        ledgerGroupName = dbUtils.getLedgerGroupName();

        from = getIntent().getStringExtra("FROM");
        getSupportActionBar().setTitle(from + ": Select Customer");
        isCounter2 = getIntent().getBooleanExtra("COUNTER2", false);

        etSearch = findViewById(R.id.etSearch);
        listView = findViewById(R.id.listView);
        spinnerFilter = (Spinner) findViewById(R.id.spinnerFilter);
        adapterFilter = new ArrayAdapter<String>(this, R.layout.spinner_text_view_row_item, filterMenu);
        spinnerFilter.setAdapter(adapterFilter);
        spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
        // When the spinner is hidden, selectedFilter stays at the stored default.
        spinnerFilter.setVisibility(Utils.getisSearchFieldFilter() ? View.VISIBLE : View.GONE);


        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        generateQueryString();

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every text change rebuilds the query and runs it again.
                generateQueryString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        spinnerFilter.setOnItemSelectedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_party_menu, menu);
        // The item at index 1 is shown only for SALES and SALESRETURN, and only when cash sale is
        // enabled and SRR is 0. This depends on the item order in select_party_menu.
        if (from.equals("SALES") || from.equals("SALESRETURN"))
            menu.getItem(1).setVisible(dbUtils.isCashSale() && permissions.SRR == 0);
        else
            menu.getItem(1).setVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listCursor != null)
            listCursor.close();
    }

    @Override
    public void onItemClick(LedgerListAdaptor2.DataHolder dataHolder) {
        // In counter mode the pick goes back to the caller with FILTER, ID and NAME under
        // RESULT_OK.
        if (!isCounter2)
            openTransactionActivity(dataHolder.lId, dataHolder.fullName);
        else {
            Intent intent = new Intent();
            intent.putExtra("FILTER", from);
            intent.putExtra("ID", dataHolder.lId);
            intent.putExtra("NAME", dataHolder.fullName);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.scanAddLedgers) {
            IntentIntegrator scanBuilder = new IntentIntegrator(this);
            scanBuilder.setCaptureActivity(AnyOrientationCaptureActivity.class);
            scanBuilder.setPrompt("Place a barcode inside the rectangle to scan it.");
            scanBuilder.setBeepEnabled(true);
            scanBuilder.setOrientationLocked(false);
            scanBuilder.initiateScan();
            return true;
        } else if (item.getItemId() == R.id.newCustomer) {
            // Opens a cash sale (or a cash sales return) with LID 0 and LNAME "Cash". This screen
            // stays open, and the call still falls through to super.
            Intent intent = new Intent(this, SalesActivity.class);
            if (from.equals("SALESRETURN"))
                intent = new Intent(this, SalesReturnActivity.class);
            intent.putExtra("LID", 0);
            intent.putExtra("LNAME", "Cash");
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinnerFilter:
                // The filter is read from the text of the selected row view, so it must equal one
                // of the filterMenu labels.
                selectedFilter = ((TextView) view).getText().toString().trim();
                generateQueryString();
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        switch (parent.getId()) {
            case R.id.spinnerFilter:
                spinnerFilter.setSelection(Utils.getPositionOfArrayString(filterMenu, Utils.getDefaultSearchFieldFilter()));
                break;
        }
    }

    /**
     * Back returns RESULT_CANCELED with FILTER, so the caller can tell which flow was abandoned.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {

        @Override
        public void handleOnBackPressed() {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("FILTER", from);
            setResult(RESULT_CANCELED, resultIntent);
            finish();
        }
    };
}
