/*
 * Shows sales orders awaiting approval, pulled from a server into a local table and filtered on
 * screen. Each resume, swipe or date change fetches the date range on a background thread,
 * replaces the rows of OrderApprovalMaster in one transaction, then re-queries on the main thread.
 * Godown, status spinner and search box only re-query the local table. Screen state lives in
 * static fields so the static DatePickerFragment and the static query methods can reach the
 * current views and dates; onCreate must set them before any refresh or query runs.
 */
package com.velletec.pos.sale.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.selections.SelectFieldsActivity;
import com.velletec.pos.sale.adapters.newmpos.OrderApprovalListRecycleAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.OADataHolder;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.internal.LinkedTreeMap;

import retrofit2.Call;
import retrofit2.Response;

public class OrderApprovalActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemSelectedListener {
    /**
     * Static so that the static query, refresh and picker code can reach the views of the live
     * instance; each onCreate overwrites these.
     */
    private static RecyclerView listView;

    static TextView btnFromDate, btnToDate;
    private static String fromDate, toDate;

    /**
     * Set to 1 for the From button and 2 for the To button before the picker opens, so the shared
     * onDateSet knows which date to fill.
     */
    private static int dateSelectionFlag = 0;

    private static LinearLayout FieldView;
    private static LayoutInflater minFlater;

    /**
     * Godown name used as a filter; the value "ALL" drops the Godown condition from the query.
     */
    private static String SelectedGodown;

    static EditText etGodown;
    static EditText etSearch;

    /**
     * crMaster holds the cursor behind the list and is swapped on every search; the total cursors
     * are only read by UpdateTotalLayout.
     */
    private static Cursor crMaster = null, crTotalMaster = null;
    private static Cursor crItemsTotal = null, crSalesModeTotal = null;
    /**
     * Decimal places for amounts, default 2, replaced in onCreate by the company's currency
     * setting.
     */
    private static int currecyNOD = 2;

    private static SwipeRefreshLayout swipeRefresh;

    private static OrderApprovalListRecycleAdapter adapter;

    /**
     * One of the oaFilter entries, taken from the spinner's selected text and matched in the
     * switch of searchTrasactions.
     */
    private static String SelectedFilter;
    private final String[] oaFilter = {"ALL", "PENDING", "APPROVED", "REJECTED"};
    private ArrayAdapter<String> adapterFilter;
    private static Spinner spinnerFilter;

    private static Context mContext;
    private static ApplicationPermissions permissions;

    /**
     * Registered as a field initializer so it exists before the activity starts, which the result
     * API requires.
     */
    ActivityResultLauncher<Intent> activityResultforGodown = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        // There are no request codes
                        Intent data = result.getData();
                        // Only a result tagged with the same FILTER value sent by onClick is
                        // applied; the chosen godown then re-filters local rows without a network
                        // call.
                        if (data.getStringExtra("FILTER").equals("ROUTEWITHALL")) {
                            SelectedGodown = data.getStringExtra("NAME");
                            etGodown.setText(SelectedGodown);
                            searchTrasactions();
                        }
                    }
                }
            });

    /**
     * Rebuilds the totals panel: a header row, a grand total row from crTotalMaster (amount in
     * column 0, count in column 1), then one row per sales mode. Nothing is drawn when
     * crTotalMaster is null, but the panel is still cleared first.
     */
    private static void UpdateTotalLayout() {

        FieldView.removeAllViews();

        minFlater = (LayoutInflater) MRApplication.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View objHeader, objTotal, objSalesMode;
        TextView lblTxtHNo, lblVchHNo, lblAmtHNo;
        TextView lblTxtCNo, lblVchCNo, lblAmtCNo;

        if (crTotalMaster != null) {
            objHeader = minFlater.inflate(R.layout.rep_sale_fieldvalue, null, false);
            lblTxtCNo = objHeader.findViewById(R.id.lblTxtCNo);
            lblVchCNo = objHeader.findViewById(R.id.lblVchCNo);
            lblAmtCNo = objHeader.findViewById(R.id.lblAmtCNo);
            lblTxtCNo.setText("");
            lblVchCNo.setText("Count");
            lblAmtCNo.setText("Amount");

            FieldView.addView(objHeader);
            crTotalMaster.moveToPosition(0);
            objTotal = minFlater.inflate(R.layout.rep_sale_fieldvalue, null, false);
            lblTxtCNo = objTotal.findViewById(R.id.lblTxtCNo);
            lblVchCNo = objTotal.findViewById(R.id.lblVchCNo);
            lblAmtCNo = objTotal.findViewById(R.id.lblAmtCNo);
            lblTxtCNo.setText("Total");
            lblVchCNo.setText(crTotalMaster.getString(1));
            // The precision is built into the pattern, so with currecyNOD 2 the pattern is "%.2f"
            // and 1234.5 prints as 1234.50.
            String aStr = String.format("%." + currecyNOD + "f", crTotalMaster.getDouble(0));
            lblAmtCNo.setText(aStr);
            FieldView.addView(objTotal);
            if (crSalesModeTotal != null) {

                for (int cntSalesMode = 0; cntSalesMode < crSalesModeTotal.getCount(); cntSalesMode++) {
                    crSalesModeTotal.moveToPosition(cntSalesMode);
                    objSalesMode = minFlater.inflate(R.layout.rep_sale_fieldvalue, null, false);
                    lblTxtHNo = objSalesMode.findViewById(R.id.lblTxtCNo);
                    lblVchHNo = objSalesMode.findViewById(R.id.lblVchCNo);
                    lblAmtHNo = objSalesMode.findViewById(R.id.lblAmtCNo);
                    // Unless setting CD2 is 1 or sales modes are grouped, every mode row shows
                    // name, count and amount; otherwise rows whose column 3 is nonzero become
                    // sub-rows, indented two spaces and without a count.
                    if (Utils.getUserSettings().CD2 != 1 && !dbUtils.isSalesModeGrouped()) {

                        lblTxtHNo.setText(crSalesModeTotal.getString(0));
                        lblVchHNo.setText(crSalesModeTotal.getString(2));
                        String aStr1 = String.format("%." + currecyNOD + "f", crSalesModeTotal.getDouble(1));
                        lblAmtHNo.setText(aStr1);

                    } else if (crSalesModeTotal.getInt(3) == 0) {
                        lblTxtHNo.setText(crSalesModeTotal.getString(0));
                        lblVchHNo.setText(crSalesModeTotal.getString(2));
                        String aStr1 = String.format("%." + currecyNOD + "f", crSalesModeTotal.getDouble(1));
                        lblAmtHNo.setText(aStr1);

                    } else {
                        lblTxtHNo.setText("  " + crSalesModeTotal.getString(0));
                        String aStr1 = String.format("%." + currecyNOD + "f", crSalesModeTotal.getDouble(1));
                        lblAmtHNo.setText(aStr1);
                    }

                    FieldView.addView(objSalesMode);
                }
            }

        }
    }

    /**
     * Runs on a worker thread and blocks on the HTTP call. It returns null on any failure and the
     * server's master rows on success. DATA[0] carries the INSERT statement and DATA[1] one
     * "insertValues" fragment per order.
     */
    private static ArrayList<Object> doGetOrderApprovalData() {
        String dsString = "", insertSQL = "";
        APIRequest request = new APIRequest("");

        request.put("type", "Android_MPOS_GetSalesOrderApprovalList");
        request.put("customerId", dbUtils.getCustomerId());
        request.put("companyId", dbUtils.getCompanyId());
        request.put("userId", dbUtils.getAppUser());
        request.put("FromDate", fromDate);
        request.put("ToDate", toDate);

        Call<APIResponse> call = MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request);
        try {
            Response<APIResponse> response = call.execute();
            // A transport error, empty body or server-side failure flag all leave the local table
            // untouched.
            if (!response.isSuccessful() || response.body() == null || !response.body().d.isSuccess()) {
                return null;
            }

            // The delete and the inserts share one transaction, so a failed insert rolls back and
            // the previous rows survive.
            db.beginTransaction();
            db.delete("OrderApprovalMaster", null,
                    null);

            ArrayList<Object> tableManager = response.body().d.DATA.get(0);
            ArrayList<Object> tableMaster = response.body().d.DATA.get(1);

            if (tableManager != null && tableManager.size() > 0) {
                LinkedTreeMap rowManager;
                rowManager = (LinkedTreeMap) tableManager.get(0);
                insertSQL = (String) rowManager.get("insertString");
            }

            if (tableMaster != null && tableMaster.size() > 0) {
                for (int cnt = 0; cnt < tableMaster.size(); cnt++) {

                    LinkedTreeMap rowMaster;
                    rowMaster = (LinkedTreeMap) tableMaster.get(cnt);

                    // Joins fragments with commas and no leading comma, so fragments A, B and C
                    // become "A,B,C" for a single multi-row insert.
                    if (dsString.trim().length() <= 0) {
                        dsString = dsString + (String) rowMaster.get("insertValues");
                    } else {
                        dsString = dsString + "," + rowMaster.get("insertValues");
                    }
                }
            } else {
                // An empty master list is committed, leaving the table empty. A null list commits
                // too, but returns null, so the caller still shows the failure toast.
                db.setTransactionSuccessful();
                return tableMaster;
            }

            try {
                Utils.insertServerRows(db, "OrderApprovalMaster", insertSQL, dsString);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.toString();
                return null;
            }

            return tableMaster;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Guarded because an IOException from execute() arrives before beginTransaction, when
            // no transaction is open; on the paths that never marked success, ending it rolls the
            // delete back.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        return null;
    }

    /**
     * A fresh single-thread executor per refresh; shutdown() only stops new tasks, so the
     * submitted fetch still finishes and posts its result to the main looper.
     */
    private static void getOrderApprovalData() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.submit(() -> {
            ArrayList<Object> response = doGetOrderApprovalData();
            handler.post(() -> onGetOrderApprovalDataPostExecute(response));
        });
        executorService.shutdown();
    }

    /**
     * Runs on the main thread. It re-queries even after a failure, so the list then shows whatever
     * rows the local table still holds, then stops the refresh spinner.
     */
    private static void onGetOrderApprovalDataPostExecute(ArrayList<Object> response) {
        if (response == null) {
            Toast.makeText(MRApplication.mContext, "Unable to refresh order approvals", Toast.LENGTH_SHORT).show();
        }
        searchTrasactions();

        swipeRefresh.setRefreshing(false);

    }

    /**
     * Entry point for every network refresh; with no connection it only shows a toast and the list
     * keeps its local rows.
     */
    private static void requestLedgerStatements() {
        if (Utils.isNetworkAvailable()) {
            swipeRefresh.setRefreshing(true);
            getOrderApprovalData();
        } else {
            Utils.showNoNetworkToast();
        }
    }

    /**
     * Queries the local table for the chosen date range, company, search text, godown and status,
     * then binds the result to the list.
     */
    private static void searchTrasactions() {
        // The godown condition is appended after the LIKE clause, so its argument must come last
        // in queryArgs.
        String filterStr = !SelectedGodown.equals("ALL") ? " AND Godown=? COLLATE NOCASE " : "";
        String appryFilter = "";
        // "ALL" matches no case and leaves the status filter empty; the three statuses map to
        // TImportStatus values 'No', 'Yes' and 'X'.
        switch (SelectedFilter) {
            case "PENDING":
                appryFilter = " AND TImportStatus='No' ";
                break;
            case "APPROVED":
                appryFilter = " AND TImportStatus='Yes' ";
                break;
            case "REJECTED":
                appryFilter = " AND TImportStatus='X' ";
                break;

        }
        // User input is bound as arguments, in the order of the placeholders
        String searchText = "%" + etSearch.getText().toString().trim() + "%";
        // Placeholder order: from, to, company, search twice (OrderNo and Party), then godown only
        // when a godown is chosen. With godown "ALL" there are five placeholders and five
        // arguments.
        String[] queryArgs = !SelectedGodown.equals("ALL")
                ? new String[]{fromDate, toDate, dbUtils.getCompanyId(), searchText, searchText, SelectedGodown}
                : new String[]{fromDate, toDate, dbUtils.getCompanyId(), searchText, searchText};
        // Kept so it can be closed when the new result is empty.
        Cursor oldMaster = crMaster;
        // date(VchDate) is compared with the yyyy-MM-dd strings built by setDates and onDateSet;
        // an empty search box becomes "%%" and matches every non-null OrderNo.
        crMaster = db.rawQuery("SELECT _id,"
                        + "ServerId,"
                        + "OrderNo,"
                        + "VchDate,"
                        + "Party,"
                        + "Address,"
                        + "Address2,"
                        + "Address3,"
                        + "Amount,"
                        + "TImportStatus,"
                        + "ApprovedBy,"
                        + "ApprovedOn,"
                        + "Godown "
                        + "FROM OrderApprovalMaster "
                        + "WHERE date(VchDate)>=? and date(VchDate)<=? and "
                        + "CompanyID=?and (OrderNo like ? "
                        + "OR Party like ?) " + filterStr + appryFilter
                        + " ORDER BY OrderNo ",
                queryArgs);

        if (crMaster != null) {
            if (crMaster.getCount() > 0) {


                // The first non-empty result creates the adapter and its click handler; later
                // results reuse it through changeCursor.
                if (adapter == null) {
                    adapter = new OrderApprovalListRecycleAdapter(MRApplication.mContext, crMaster);
                    adapter.setOnOrderApprovalListner(new OrderApprovalListRecycleAdapter.OnOrderApprovalListner() {
                        @Override
                        public void onItemClick(OADataHolder data) {
                            // Opens the detail screen with the row's server id and its data
                            // holder; mContext is the activity, since the application context is
                            // not used to start it.
                            Intent i = new Intent(MRApplication.mContext, OrderApprovalDetailsActivity.class);
                            i.putExtra("SERVERID", data.ServerId);
                            i.putExtra("DATA", data);
                            mContext.startActivity(i);
                        }
                    });
                    listView.setAdapter(adapter);
                } else {
                    adapter.changeCursor(crMaster);
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                }

            } else {
                // With no rows the adapter is dropped, so the next non-empty result builds a fresh
                // one.
                adapter = null;
                listView.setAdapter(null);
                if (oldMaster != null) {
                    oldMaster.close();
                }
                crMaster.close();
            }


        }
    }

    /**
     * Sets both dates to today as yyyy-MM-dd. The month from Calendar or Time starts at 0, so it
     * is raised by one and zero-padded: month 2 and day 5 give -03-05.
     */
    private void setDates() {

        int year, month, day;

        // The legacy Time class serves API levels below N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            Time tdy = new Time();
            tdy.setToNow();
            year = tdy.year;
            month = tdy.month;
            day = tdy.monthDay;
        }

        btnFromDate.setText(new StringBuilder().append(year).append("-").append((month + 1) < 10 ? "0" + (month + 1) : (month + 1)).append("-").append(day < 10 ? "0" + day : day).toString());
        btnToDate.setText(new StringBuilder().append(year).append("-").append((month + 1) < 10 ? "0" + (month + 1) : (month + 1)).append("-").append(day < 10 ? "0" + day : day).toString());
        fromDate = new StringBuilder().append(year).append("-").append((month + 1) < 10 ? "0" + (month + 1) : (month + 1)).append("-").append(day < 10 ? "0" + day : day).toString();
        toDate = new StringBuilder().append(year).append("-").append((month + 1) < 10 ? "0" + (month + 1) : (month + 1)).append("-").append(day < 10 ? "0" + day : day).toString();
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity to pick the action; the flag must be set before the
        // dialog shows.
        if (v == btnFromDate) {
            dateSelectionFlag = 1;
            DialogFragment dateFragment = new DatePickerFragment();
            dateFragment.show(getSupportFragmentManager(), "From Date");
        } else if (v == btnToDate) {
            dateSelectionFlag = 2;
            DialogFragment dateFragment1 = new DatePickerFragment();
            dateFragment1.show(getSupportFragmentManager(), "To Date");
        } else if (v == etGodown) {
            Intent i = new Intent(OrderApprovalActivity.this, SelectFieldsActivity.class);
            // Asks the selection screen for the godown list that includes an ALL entry; the
            // callback above checks for this tag.
            i.putExtra("FILTER", "ROUTEWITHALL");
            activityResultforGodown.launch(i);
        }
    }

    /**
     * Fills the static fields before any listener can fire, since the query and refresh methods
     * read them. The network fetch is left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pendencies);
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        currecyNOD = dbUtils.getCurrencyDecimals();


        getSupportActionBar().setTitle("Order Approval Summary");

        SelectedGodown = "ALL";
        SelectedFilter = "ALL";
        mContext = OrderApprovalActivity.this;

        btnFromDate = findViewById(R.id.btnFromDate);
        btnToDate = findViewById(R.id.btnToDate);
        listView = findViewById(R.id.listView);
        etSearch = findViewById(R.id.etSearch);
        FieldView = findViewById(R.id.llDisp);
        etGodown = findViewById(R.id.etGodown);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        spinnerFilter = findViewById(R.id.sbRP2);
        listView.setLayoutManager(new LinearLayoutManager(this));

        adapterFilter = new ArrayAdapter<>(this, R.layout.spinner_layout, oaFilter);
        spinnerFilter.setAdapter(adapterFilter);
        setDates();

        btnFromDate.setOnClickListener(this);
        btnToDate.setOnClickListener(this);

        swipeRefresh.setOnRefreshListener(this);
        etGodown.setOnClickListener(this);
        spinnerFilter.setOnItemSelectedListener(this);


        etSearch.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


            }


            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }


            // Re-queries on every edit, reading the box directly instead of the Editable passed
            // in.
            public void afterTextChanged(Editable s) {


                searchTrasactions();

            }

        });


    }

    /**
     * Dropping the static adapter stops a later instance from reusing one whose click handler
     * points at this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter = null;
        if (crMaster != null) {
            crMaster.close();
        }
    }


    /**
     * The selected view is the spinner_layout row, so its trimmed text is one of the oaFilter
     * strings.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        SelectedFilter = ((TextView) view).getText().toString().trim();
        searchTrasactions();
    }

    /**
     * Restores the spinner to the entry matching the current filter.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        spinnerFilter.setSelection(Utils.getPositionOfArrayString(oaFilter, SelectedFilter));
    }

    @Override
    public void onRefresh() {
        requestLedgerStatements();
    }

    /**
     * Refreshes on every return to the screen, for example after the details screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestLedgerStatements();
    }

    /**
     * Static nested fragment, so it can be recreated by the fragment manager; it talks to the
     * screen only through the static fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Opens on today rather than the current From or To value.
         */
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year;
            int month;
            int day;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // Use the current date as the default date in the picker
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            } else {
                final Time c = new Time();
                c.setToNow();
                year = c.year;
                month = c.month;
                day = c.monthDay;
            }

            // Create a new instance of DatePickerDialog and return it
            final DatePickerDialog d = new DatePickerDialog(getActivity(), this, year, month, day);
            // Dates after now cannot be chosen.
            d.getDatePicker().setMaxDate(System.currentTimeMillis());
            return d;
        }

        /**
         * Writes the padded date to the field chosen by dateSelectionFlag and fetches again,
         * because the server request is limited to the From and To dates.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {

            switch (dateSelectionFlag) {

                case 1:
                    fromDate = new StringBuilder().append(year).append("-").append((month + 1) < 10 ? "0" + (month + 1) : (month + 1)).append("-").append(day < 10 ? "0" + day : day).toString();
                    btnFromDate.setText(fromDate);
                    requestLedgerStatements();
                    break;
                case 2:
                    toDate = new StringBuilder().append(year).append("-").append((month + 1) < 10 ? "0" + (month + 1) : (month + 1)).append("-").append(day < 10 ? "0" + day : day).toString();
                    btnToDate.setText(toDate);
                    requestLedgerStatements();
                    break;
            }
        }
    }
}
